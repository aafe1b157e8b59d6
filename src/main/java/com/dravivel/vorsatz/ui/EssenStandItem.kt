/*
 * Shows the EssenStand message in a Karte tinted with zusatz.warnung, as a lazy-list item.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

@Composable
fun LazyItemScope.EssenStandItem(zusatz: Zusatzfarben, stand: State<EssenStand>) {
    Karte(farbe = zusatz.warnung) { EssenStandInhalt(stand) }
}
