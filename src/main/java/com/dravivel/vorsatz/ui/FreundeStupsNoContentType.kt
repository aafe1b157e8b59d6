package com.dravivel.vorsatz.ui

// Default content type: every item gets none.
object FreundeStupsNoContentType {
    /**
     * The item is ignored, so every input yields the same null.
     */
    operator fun invoke(item: Any?): Any? = null
}
