/*
 * A single shared function that returns null for every item, whatever it is.
 */
package com.dravivel.vorsatz.ui

object ItemsDefaultTypeLambda : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
