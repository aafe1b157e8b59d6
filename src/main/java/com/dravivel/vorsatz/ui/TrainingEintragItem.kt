/*
 * Renders the TrainingEintrag at index i of items with TrainingEintragKarte inside a Karte with 12
 * dp inner padding; the scope parameter is not read.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.dravivel.vorsatz.data.TrainingEintrag

internal class TrainingEintragItem(
    val items: List<TrainingEintrag>
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val e = items[i]
        Karte(innen = PaddingValues(12.dp)) {
            TrainingEintragKarte(e)
        }
    }
}
