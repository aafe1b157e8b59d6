/*
 * Picks the label text from stand.value.vorschlagLaeuft: "läuft" while it is true, "Vorschlag
 * holen" otherwise, and it is re-read on each recomposition.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

@Composable
fun RowScope.EssenVorschlagLabel(stand: State<EssenStand>) {
    Text(
        if (stand.value.vorschlagLaeuft) {
            "läuft"
        } else {
            "Vorschlag holen"
        },
    )
}
