/*
 * Gives a lazy list the content type for each week-plan index: it is always null, but the element
 * is read first so that a bad index fails.
 */
package com.dravivel.vorsatz.ui

/**
 * Every index yields null, so all rows share one content type.
 */
class EssenWochenplanContentType(
    private val items: List<*>
) : (Int) -> Any? {

    // No content type; the element is still read so an invalid index fails here.
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
