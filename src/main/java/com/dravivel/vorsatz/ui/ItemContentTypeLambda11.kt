package com.dravivel.vorsatz.ui

/**
 * Maps a list index to the content type of items[i] via contentType.
 */
class ItemContentTypeLambda11(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
