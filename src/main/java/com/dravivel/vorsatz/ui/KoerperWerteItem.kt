/*
 * Renders one lazy-list row with three weekly figures side by side. It reads both State holders
 * during composition, so the row is redrawn when either the body state or the list of health
 * values changes.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dravivel.vorsatz.data.Gesundheitswert
import com.dravivel.vorsatz.data.Zeit

/** KÖRPER-Screen: Wochenzähler (Einheiten, Trainingszeit, auffällige Werte; Laufen siehe LaufEintragItem). */
@Composable
internal fun LazyItemScope.KoerperWerteItem(stand: State<KoerperStand>, werte: State<List<Gesundheitswert>>) {
    Karte(Modifier.padding(top = 12.dp)) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
            Kennzahl(stand.value.trainingsWoche.toString(), "Einheiten diese Woche")
            Kennzahl(Zeit.dauer(stand.value.trainingsMinutenWoche), "Trainingszeit")
            // Counts only entries that are both auffaellig and bestaetigt, so a flagged but
            // unconfirmed value is left out; an empty list shows 0.
            Kennzahl(werte.value.count { it.auffaellig && it.bestaetigt }.toString(), "auffällige Werte")
        }
    }
}
