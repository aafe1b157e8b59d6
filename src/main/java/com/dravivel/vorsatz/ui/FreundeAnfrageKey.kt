/*
 * Turns a per-item key function into the index-based key a lazy list asks for, reading the item
 * from items.
 */
package com.dravivel.vorsatz.ui

class FreundeAnfrageKey(
    private val key: (Any?) -> Any,
    private val items: List<*>,
) {
    /**
     * Index must lie within items, or this throws IndexOutOfBoundsException.
     */
    operator fun invoke(index: Int): Any = key(items[index])
}
