/*
 * Shows the settings screen as one scrolling list of section headings and cards, driven by an
 * `EinstellungenModell` obtained through `viewModel()`. The model's state and its two lists of
 * locks and proofs are collected as Compose state, so any emission recomposes the list. Each card
 * receives the current settings plus the model, which it calls to make changes.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dravivel.vorsatz.data.Beweis
import com.dravivel.vorsatz.data.Sperre

@Composable
fun EinstellungenScreen(modell: EinstellungenModell = viewModel()) {
    // `collectAsState()` without an initial value only works on a `StateFlow`, so `stand` always
    // has a current value to read.
    val stand = modell.stand.collectAsState()
    // These flows need a starting value; both lists stay empty until the first emission, so the
    // empty placeholders can flash briefly.
    val beweise = modell.beweise.collectAsState(emptyList<Beweis>())
    val sperren = modell.sperren.collectAsState(emptyList<Sperre>())
    val kontext = LocalContext.current
    val zusatzfarben = lokaleZusatzfarben.current
    val einst = stand.value.einstellungen

    // Keyed on `Unit`, so `lade()` runs once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { modell.lade() }

    LazyColumn(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        item { Text("Allgemein", style = MaterialTheme.typography.titleMedium) }
        item { AllgemeinKarte(zusatzfarben, einst, modell) }

        item { Text("Darstellung", style = MaterialTheme.typography.titleMedium) }
        item { DarstellungKarte(zusatzfarben, einst, modell) }

        item { Text("Erinnerungen", style = MaterialTheme.typography.titleMedium) }
        item { ErinnerungKarte(kontext, zusatzfarben, einst, modell, stand.value) }

        item { Text("Benachrichtigungen", style = MaterialTheme.typography.titleMedium) }
        item { BenachrichtigungKarte(einst, kontext, modell, zusatzfarben) }

        item { Text("Coaching", style = MaterialTheme.typography.titleMedium) }
        item { CoachingKarte(einst, modell) }

        item { Text("Aktuelle Sperren", style = MaterialTheme.typography.labelLarge) }

        // Without this placeholder, an empty list would add no rows at all.
        if (sperren.value.isEmpty()) item { Text("— Keine Sperren —", style = MaterialTheme.typography.bodySmall) }
        // Shows at most 15 locks; the `sp` and `bw` prefixes keep keys unique in this column even
        // when a lock and a proof share an id.
        items(sperren.value.take(15), key = { "sp${it.id}" }) { sperre -> SperreEintrag(sperre, zusatzfarben) }

        item { Text("Beweise", style = MaterialTheme.typography.labelLarge) }

        if (beweise.value.isEmpty()) item { Text("Noch keine Beweise vermerkt.", style = MaterialTheme.typography.bodySmall) }
        // Capped at 20 entries.
        items(beweise.value.take(20), key = { "bw${it.id}" }) { beweis -> BeweisEintrag(beweis, zusatzfarben) }

        item { Text("Sicherung", style = MaterialTheme.typography.titleMedium) }
        item { SicherungKarte(modell, einst, zusatzfarben) }

        item { Spacer(Modifier.height(24.dp)) }
    }
}
