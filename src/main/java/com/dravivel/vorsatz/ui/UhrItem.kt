/*
 * Wraps the health-data card for a lazy list. Content puts a Karte into the item and, inside it,
 * builds a UhrKarte from the same four values and draws its content.
 */
package com.dravivel.vorsatz.ui

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class UhrItem(
    val zusatz: Zusatzfarben,
    val uhrLauncher: ManagedActivityResultLauncher<Set<String>, Set<String>>,
    val modell: KoerperModell,
    val stand: State<KoerperStand>
) {

    /**
     * A new UhrKarte is built each time this recomposes; it holds no state of its own, only the
     * references passed through.
     */
    @Composable
    fun LazyItemScope.Content() {
        // Content on the card class is an extension, so this@Karte hands it the receiver Karte
        // gives its content lambda, not the LazyItemScope.
        Karte(inhalt = {
            UhrKarte(zusatz, uhrLauncher, modell, stand).run {
                this@Karte.Content()
            }
        })
    }
}
