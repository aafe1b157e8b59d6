/*
 * Draws one Stups row of a lazy list by showing the StupsZeile at the given index inside a padded
 * Karte.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.dravivel.vorsatz.net.StupsZeile

class FreundeStupsItem(
    private val items: List<*>,
    private val modell: FreundeModell,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An element of any other type throws ClassCastException here.
        val zeile = items[index] as StupsZeile
        Karte(
            innen = PaddingValues(14.dp),
            farbe = MaterialTheme.colorScheme.primary,
        ) {
            FreundeStupsInhalt(zeile, modell)
        }
    }
}
