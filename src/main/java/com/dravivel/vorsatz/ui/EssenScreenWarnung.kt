/*
 * Shows a card in the warning colour that says how many days old the weekly plan is, read from the
 * observed state. Whether the card appears at all is not decided here.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue

@Composable
internal fun LazyItemScope.EssenWarnungKarte(stand: State<EssenStand>, zusatzfarben: Zusatzfarben) {
    val st by stand
    Karte(farbe = zusatzfarben.warnung) {
        Text(
            text = "Der Plan ist ${st.wochenplanAlterTage} Tage alt — Zeit für einen frischen.",
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
