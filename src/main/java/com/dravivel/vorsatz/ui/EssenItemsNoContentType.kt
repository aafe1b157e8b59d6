package com.dravivel.vorsatz.ui

/** Default content type for list items: none. */
object EssenItemsNoContentType : (Any?) -> Nothing? {
    /**
     * Nothing? allows only null, so every item shares one default content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
