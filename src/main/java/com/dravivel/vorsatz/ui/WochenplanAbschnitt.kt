package com.dravivel.vorsatz.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

/** List item with the "Wochenplan" section; the button label shows while the plan is being computed. */
internal class WochenplanAbschnitt(
    private val modell: EssenModell,
    private val stand: State<EssenStand>,
) {
    @Composable
        operator fun invoke(scope: LazyItemScope) {
            Abschnitt(titel = "Wochenplan") {
                OutlinedButton(onClick = { modell.holeWochenplan() }) {
                    // Only the label follows wochenplanLaeuft. The button stays clickable while
                    // the plan is being computed.
                    Text(if (stand.value.wochenplanLaeuft) "rechnet …" else "Neu erstellen")
                }
            }
        }
}
