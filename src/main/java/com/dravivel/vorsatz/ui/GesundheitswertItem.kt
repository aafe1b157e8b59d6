/*
 * Renders the Gesundheitswert at index i of items inside a Karte tinted with zusatz.warnung,
 * passing the entry, colors and model to WertKarte; scope is unused.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dravivel.vorsatz.data.Gesundheitswert

internal class GesundheitswertItem(
    val items: List<Gesundheitswert>,
    val zusatz: Zusatzfarben,
    val modell: KoerperModell
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val g = items[i]
        Karte(farbe = zusatz.warnung) {
            WertKarte(g, zusatz, modell)
        }
    }
}
