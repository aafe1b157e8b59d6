package com.dravivel.vorsatz.ui

import kotlin.jvm.internal.Lambda

// Inhaltstyp des Eintrags an der Position index
class HeuteScreenItemsType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) :
    Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // index must be a valid index into items, otherwise this throws.
        return contentType(items[index])
    }
}
