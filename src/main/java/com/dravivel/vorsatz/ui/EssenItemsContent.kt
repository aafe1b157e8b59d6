/*
 * Looks up a meal by list index and passes it to MahlzeitZeile with a delete action built from the
 * model and a tap action that shares the korrektur state.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.dravivel.vorsatz.data.Mahlzeit

/** Renders one meal row of the list, with delete and correction actions. */
class EssenItemsContent(
    private val items: List<Mahlzeit>,
    private val modell: EssenModell,
    private val korrektur: MutableState<Mahlzeit?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if index lies outside items.
        val mahlzeit = items[index]
        MahlzeitZeile(
            mahlzeit, beiLoeschen = EssenLoeschenAktion(modell, mahlzeit),
            beiTipp = EssenKorrekturAktion(mahlzeit, korrektur),
        )
    }
}
