/*
 * Draws one friend entry of a lazy list: invoke casts the element at the given index to Freund and
 * shows its content inside a Karte.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.dravivel.vorsatz.data.Freund

class FreundeFreundItem(
    private val items: List<*>,
    private val zusatz: Zusatzfarben,
    private val modell: FreundeModell,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val freund = items[index] as Freund
        Karte(
            innen = PaddingValues(14.dp),
            farbe = if (freund.ichSelbst) {
                MaterialTheme.colorScheme.primary
            } else {
                null
            },
        ) {
            FreundeKarteInhalt(freund, zusatz, modell)
        }
    }
}
