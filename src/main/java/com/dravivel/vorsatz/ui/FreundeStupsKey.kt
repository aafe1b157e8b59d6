/*
 * Turns a per-item key function into the index-based key a lazy list asks for, reading the item
 * from items.
 */
package com.dravivel.vorsatz.ui

class FreundeStupsKey(
    private val key: (Any?) -> Any,
    private val items: List<*>,
) {
    /**
     * Throws IndexOutOfBoundsException when index lies outside items.
     */
    operator fun invoke(index: Int): Any = key(items[index])
}
