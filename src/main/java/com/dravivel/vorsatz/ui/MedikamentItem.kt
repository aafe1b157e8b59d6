/*
 * Picks the Medikament at index i from items and renders it through MedZeile with the model; the
 * scope goes unused.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dravivel.vorsatz.data.Medikament

internal class MedikamentItem(
    val items: List<Medikament>,
    val modell: KoerperModell
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val m = items[i]
        MedZeile(m, modell)
    }
}
