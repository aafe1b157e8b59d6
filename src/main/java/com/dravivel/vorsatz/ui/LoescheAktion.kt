package com.dravivel.vorsatz.ui

import com.dravivel.vorsatz.data.Gesundheitswert

/** Die Löschen-Aktion eines einzelnen Eintrags, ausgeführt über das [KoerperModell]. */
internal class LoescheAktion(
    private val modell: KoerperModell,
    private val w: Gesundheitswert,
) : () -> Unit {

    /**
     * Deletes exactly the entry given at construction.
     */
    override fun invoke() {
        modell.loesche(w)
    }
}
