package com.dravivel.vorsatz.ui

// Standard-contentType von items(): liefert immer null
object ArbeitScreenLambda21Lambda20ItemsDefault5 : (Any?) -> Nothing? {
    /**
     * Null puts every item in the same default content type.
     */
    override fun invoke(item: Any?): Nothing? =
        null
}
