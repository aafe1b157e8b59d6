/*
 * Builds the lazy-list key for a week-plan row from both its position and the element at that
 * position.
 */
package com.dravivel.vorsatz.ui

class EssenWochenplanKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<*>
) : (Int) -> Any {

    override fun invoke(index: Int): Any {
        // Both the index and its element go to key; an index outside items throws before key runs.
        return key(index, items[index])
    }
}
