package com.dravivel.vorsatz.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.dravivel.vorsatz.data.Job

// Item content of the job list: shows the job at the given index inside a card.
internal class JobCardItem(
    private val items: List<Job>,
    private val modell: ArbeitModell,
    private val zusatz: Zusatzfarben,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or this throws IndexOutOfBoundsException, so the list's
        // item count must equal items.size.
        val job = items[index]
        // Every side of the card gets the same 14.dp padding.
        Karte(innen = PaddingValues(14.dp)) {
            JobContent(
                modell = modell,
                job = job,
                zusatz = zusatz,
            )
        }
    }
}
