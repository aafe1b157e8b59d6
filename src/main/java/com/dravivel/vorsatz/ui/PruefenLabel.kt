package com.dravivel.vorsatz.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

/** Beschriftung des Prüfen-Knopfs, solange eine Prüfung läuft wechselt sie. */
internal class PruefenLabel(
    private val stand: State<EinstellungenStand>,
) : @Composable (RowScope) -> Unit {

    @Composable
    override fun invoke(scope: RowScope) {
        // Reading stand.value here makes the label recompose whenever laedt changes.
        Text(if (stand.value.laedt) "Prüft ..." else "Prüfen")
    }
}
