/*
 * Holds a call's outcome as a value or a failure reason with a retry hint; Schlecht fits any Ruf
 * type through Nothing.
 */
package com.dravivel.vorsatz.net

/**
 * Ergebnis eines Aufrufs: Gut mit dem Wert oder Schlecht mit einem ehrlichen Grund.
 * retry sagt, ob ein neuer Versuch lohnen kann.
 */
sealed class Ruf<out T> {
    data class Gut<out T>(val wert: T) : Ruf<T>()
    data class Schlecht(val grund: String, val retry: Boolean) : Ruf<Nothing>()
}
