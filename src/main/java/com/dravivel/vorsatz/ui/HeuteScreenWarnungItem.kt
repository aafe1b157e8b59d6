/*
 * Composable list item that wraps HeuteScreenWarnungInhalt in a Karte tinted with the warnung
 * colour. It passes on the colours, model and state it was built with.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

class HeuteScreenWarnungItem(
    private val zusatz: Zusatzfarben,
    private val modell: HeuteModell,
    private val stand: State<HeuteStand>,
) {

    @Suppress("UnusedReceiverParameter")
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Karte(farbe = zusatz.warnung) {
            HeuteScreenWarnungInhalt(zusatz, modell, stand)
        }
    }
}
