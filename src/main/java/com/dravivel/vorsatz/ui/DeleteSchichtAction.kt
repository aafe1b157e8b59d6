/*
 * Binds one shift to the model as a no-argument callback that calls loesche when invoked.
 */
package com.dravivel.vorsatz.ui

import com.dravivel.vorsatz.data.Schicht

/** Löscht die übergebene Schicht. */
internal class DeleteSchichtAction(
    private val modell: ArbeitModell,
    private val s: Schicht
) : () -> Unit {
    override fun invoke() {
        modell.loesche(s)
    }
}
