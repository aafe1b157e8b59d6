/*
 * Wraps the medication form as a lazy-list item. It holds the caller's input states and the model
 * and, on each composition, gives them to a new MedikamentEingabeKarte inside a Karte.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class MedikamentEingabeItem(
    val zusatz: Zusatzfarben,
    val medName: MutableState<String>,
    val medDosis: MutableState<String>,
    val modell: KoerperModell,
    val medIntervall: MutableState<String>
){
    @Composable
    fun LazyItemScope.Content() {
        // this@Karte passes the Karte content receiver, not the LazyItemScope, to the card's
        // extension Content.
        Karte(inhalt = {
            MedikamentEingabeKarte(zusatz, medName, medDosis, modell, medIntervall).run {
                this@Karte.Content()
            }
        })
    }
}
