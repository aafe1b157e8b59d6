/*
 * Reads the missing required rights from Rechte.fehlendePflichten into remembered state and
 * recomputes them on each resume. It shows a warning card with HeuteScreenFehlendContent only
 * while that list is non-empty.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import com.dravivel.vorsatz.enforce.Rechte

/** Zeigt einen Hinweis, solange Pflichtrechte fehlen. */
@Composable
fun LazyItemScope.HeuteScreenFehlendItem(
    zusatz: Zusatzfarben,
) {
    val kontext = LocalContext.current
    // The check reruns whenever the screen resumes, e.g. back from the system page of a right.
    var fehlend by remember { mutableStateOf(Rechte.fehlendePflichten(kontext)) }
    // The remember value covers the first composition. Each ON_RESUME then writes fehlend again,
    // and that state write triggers a recomposition.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { fehlend = Rechte.fehlendePflichten(kontext) }
    // With nothing missing this item emits no UI, so the card disappears once the last right has
    // been granted and the screen resumes.
    if (fehlend.isEmpty()) return

    // This scope is created only when a card is shown, and it is handed on for the escalation
    // coroutine.
    val bereich = rememberCoroutineScope()
    Karte(farbe = zusatz.warnung) {
        HeuteScreenFehlendContent(
            fehlend = fehlend,
            zusatz = zusatz,
            bereich = bereich,
            kontext = kontext,
        )
    }
}
