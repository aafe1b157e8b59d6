/*
 * Places the project-entry content inside a Karte as one lazy-list item, passing colours, model
 * and state straight through.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

@Composable
internal fun LazyItemScope.KalenderScreenKarteItem(
    zusatz: Zusatzfarben,
    modell: KalenderModell,
    stand: State<KalenderStand>,
) {
    Karte {
        KalenderScreenCardContent(zusatz, modell, stand)
    }
}
