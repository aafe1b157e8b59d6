/*
 * Places the task-entry form inside a Karte as one lazy-list item, forwarding the model and the
 * caller-owned text.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun LazyItemScope.NeueAufgabeKarteItem(
    modell: KalenderModell,
    neueAufgabe: MutableState<String>,
) {
    Karte {
        NeueAufgabeCardContent(modell, neueAufgabe)
    }
}
