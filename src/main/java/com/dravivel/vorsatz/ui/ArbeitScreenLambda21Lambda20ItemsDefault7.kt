/*
 * Turns a per-item contentType function into a lookup by index, reading the stored list at each
 * call.
 */
package com.dravivel.vorsatz.ui

// contentType-Lambda von items(): Index → contentType(items[index])
class ArbeitScreenLambda21Lambda20ItemsDefault7(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * An index outside 0 until items.size throws in the list lookup, so contentType never sees it.
     */
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
