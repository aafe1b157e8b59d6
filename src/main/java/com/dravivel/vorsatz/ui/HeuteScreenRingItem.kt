/*
 * List item that reads stand.value here, so it recomposes on each change, and passes it and
 * beiEssen to RingKarte.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

@Composable
fun LazyItemScope.HeuteScreenRingItem(
    stand: State<HeuteStand>,
    beiEssen: () -> Unit,
) {
    RingKarte(
        stand = stand.value,
        beiEssen = beiEssen,
    )
}
