package com.dravivel.vorsatz.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

/** List item with the "Vorschlag" section and its button that requests a new suggestion. */
internal class VorschlagAbschnitt(
    private val modell: EssenModell,
    private val stand: State<EssenStand>,
) {
    @Composable
        operator fun invoke(scope: LazyItemScope) {
            Abschnitt(titel = "Vorschlag") {
                // The State itself is handed on, so only the label reads it and recomposes when
                // the suggestion state changes.
                OutlinedButton(onClick = { modell.holeVorschlag() }) { EssenVorschlagLabel(stand) }
            }
        }
}
