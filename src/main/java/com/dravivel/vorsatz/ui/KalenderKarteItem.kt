/*
 * Wraps the Aufgabe at a given index in a Karte with uniform padding and fills it with
 * KalenderAufgabeInhalt.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.dravivel.vorsatz.data.Aufgabe

private class KalenderKarteItem(
    private val items: List<Aufgabe>,
    private val modell: KalenderModell,
    private val zusatzfarben: Zusatzfarben,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val aufgabe = items[index]
        // 4 dp padding on every side.
        Karte(
            innen = PaddingValues(
                start = 4.dp,
                top = 4.dp,
                end = 4.dp,
                bottom = 4.dp
            )
        ) {
            // Every card receives the same modell and zusatzfarben; only aufgabe varies by index.
            KalenderAufgabeInhalt(
                aufgabe = aufgabe,
                modell = modell,
                zusatzfarben = zusatzfarben
            )
        }
    }
}
