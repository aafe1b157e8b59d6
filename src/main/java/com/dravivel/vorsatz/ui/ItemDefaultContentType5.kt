package com.dravivel.vorsatz.ui

/**
 * Content-type function that returns null for every item it receives.
 */
object ItemDefaultContentType5 : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null
}
