package com.dravivel.vorsatz.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.dravivel.vorsatz.data.Gesundheitswert

@Composable
private fun GesundheitswertKarte(
    eintrag: Gesundheitswert, modell: KoerperModell, zusatz: Zusatzfarben
) {
    Karte(innen = PaddingValues(14.dp)) {
        // Arguments go in KoerperKarteInhalt's order, modell before eintrag, not this function's
        // order.
        KoerperKarteInhalt(modell, eintrag, zusatz)
    }
}
