/*
 * Turns a per-item content-type function into the index-based form a lazy list asks for, reading
 * the item from items.
 */
package com.dravivel.vorsatz.ui

class FreundeAnfrageContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) {
    /**
     * Index must lie within items, or this throws IndexOutOfBoundsException.
     */
    operator fun invoke(index: Int): Any? = contentType(items[index])
}
