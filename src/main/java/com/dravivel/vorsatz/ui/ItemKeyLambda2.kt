package com.dravivel.vorsatz.ui

/**
 * Maps a list index to the key that key computes for items[i].
 */
class ItemKeyLambda2(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
