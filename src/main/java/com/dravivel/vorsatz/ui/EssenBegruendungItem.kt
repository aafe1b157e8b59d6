/*
 * Wraps EssenBegruendungInhalt in a Karte, so the hints and begruendung form one lazy-list card.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.dravivel.vorsatz.net.WochenplanErgebnis

@Composable
fun LazyItemScope.EssenBegruendungItem(plan: WochenplanErgebnis, zusatz: Zusatzfarben) {
    Karte { EssenBegruendungInhalt(plan, zusatz) }
}
