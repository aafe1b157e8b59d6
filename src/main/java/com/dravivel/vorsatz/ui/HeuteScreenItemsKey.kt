package com.dravivel.vorsatz.ui

import kotlin.jvm.internal.Lambda

// Schlüssel des Eintrags an der Position p1
class HeuteScreenItemsKey(private val key: (Any?) -> Any, private val items: List<Any?>) : Lambda<Any>(1),
    Function1<Int, Any> {
    override fun invoke(p1: Int): Any {
        // p1 must be a valid index into items, otherwise this throws.
        return key(items[p1])
    }
}
