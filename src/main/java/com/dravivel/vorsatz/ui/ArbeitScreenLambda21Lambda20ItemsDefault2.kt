/*
 * Turns a per-item key function into a lookup by index over the stored list.
 */
package com.dravivel.vorsatz.ui

// key-Lambda von items(): Index → key(items[index])
class ArbeitScreenLambda21Lambda20ItemsDefault2(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * An index outside 0 until items.size throws in the list lookup before key runs.
     */
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
