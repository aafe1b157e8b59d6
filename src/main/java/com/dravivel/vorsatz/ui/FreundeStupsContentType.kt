/*
 * Turns a per-item content-type function into the index-based form a lazy list asks for, reading
 * the item from items.
 */
package com.dravivel.vorsatz.ui

class FreundeStupsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) {
    /**
     * Throws IndexOutOfBoundsException when index lies outside items.
     */
    operator fun invoke(index: Int): Any? = contentType(items[index])
}
