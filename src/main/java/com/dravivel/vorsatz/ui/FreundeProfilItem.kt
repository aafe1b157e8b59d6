/*
 * Draws one profile row of a lazy list by showing the ProfilZeile at the given index inside a
 * padded Karte.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.dravivel.vorsatz.net.ProfilZeile

class FreundeProfilItem(
    private val items: List<*>,
    private val modell: FreundeModell,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An element of any other type throws ClassCastException here.
        val zeile = items[index] as ProfilZeile
        Karte(innen = PaddingValues(14.dp)) {
            FreundeProfilInhalt(zeile, modell)
        }
    }
}
