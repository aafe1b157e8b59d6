/*
 * Draws one card per shift in a lazy list. The item index selects the Schicht from items, and the
 * matching Job is looked up by id in the observed job list. Both are passed, with the model and
 * colours, to SchichtContent inside a card with 14 dp inner padding.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

// itemContent von items(): Karte je Schicht mit dem zugehörigen Job
class SchichtCardItem(
    private val items: List<com.dravivel.vorsatz.data.Schicht>,
    private val jobs: androidx.compose.runtime.State<List<com.dravivel.vorsatz.data.Job>>,
    private val modell: ArbeitModell,
    private val zusatz: Zusatzfarben
) {
    /**
     * index must lie within items, since an index outside throws, so the list has to be built over
     * this same items list.
     */
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // Reading jobs.value here recomposes this row when the job list changes.
        val s = items[index]
        // This is null when no job has s.jobId, and that null is passed on as is.
        val job = jobs.value.firstOrNull { j -> j.id == s.jobId }
        Karte(
            innen = PaddingValues(14.dp)
        ) {
            SchichtContent(
                modell = modell,
                s = s,
                job = job,
                zusatz = zusatz
            )
        }
    }
}
