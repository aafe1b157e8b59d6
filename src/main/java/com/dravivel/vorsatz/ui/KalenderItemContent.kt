/*
 * Adds one lazy-list row per Termin to the enclosing list, wrapping each in a Karte with 14 dp
 * inner padding.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.ui.unit.dp
import com.dravivel.vorsatz.data.Termin

// Each appointment is shown in its own card.
internal fun LazyListScope.kalenderTermine(
    termine: List<Termin>,
    zusatzfarben: Zusatzfarben,
) {
    // No key is given, so rows are tracked by position, and an empty list adds no rows.
    items(termine) { termin ->
        Karte(innen = PaddingValues(14.dp)) {
            // Every card receives the same zusatzfarben.
            KalenderTerminInhalt(termin, zusatzfarben)
        }
    }
}
