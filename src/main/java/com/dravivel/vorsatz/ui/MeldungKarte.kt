/*
 * Shows the current KoerperStand's meldung inside Karte, tinted with the warnung color from
 * zusatz.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

@Composable
internal fun LazyItemScope.MeldungKarte(stand: State<KoerperStand>, zusatz: Zusatzfarben) {
    Karte(farbe = zusatz.warnung) {
        // Reading stand.value here ties recomposition of this text to changes of stand.
        Text(stand.value.meldung, style = MaterialTheme.typography.bodyMedium)
    }
}
