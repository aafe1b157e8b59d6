/*
 * Wraps deleting one fixed goal as a no-argument function object.
 */
package com.dravivel.vorsatz.ui

import com.dravivel.vorsatz.data.Ziel

internal class ZieleLoeschenAktion(
    private val modell: ZieleModell,
    private val ziel: Ziel
) : () -> Unit {
    override fun invoke() {
        modell.loesche(ziel)
    }
}
