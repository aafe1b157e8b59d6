/*
 * Builds the calendar screen from the state of a KalenderModell: stand is observed as state and
 * aufgaben is collected from a flow, starting as an empty list. modell.lade() runs when the screen
 * first enters composition, again after the user answers the permission request, and whenever
 * "Kalender aktualisieren" is tapped. Each section of the LazyColumn is emitted only when the
 * current stand or aufgaben allows it. User actions go straight to the model: neueAufgabe creates
 * tasks and planeEin writes an open task into the chosen calendar.
 */
package com.dravivel.vorsatz.ui

import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dravivel.vorsatz.data.Zeit

@Composable
fun KalenderScreen(modell: KalenderModell = viewModel()) {
    val stand by modell.stand.collectAsState()
    // collectAsState needs an initial value here because aufgaben is collected as a flow, so the
    // list is empty until the first emission arrives.
    val aufgaben by modell.aufgaben.collectAsState(initial = emptyList())
    val zusatz = lokaleZusatzfarben.current
    var neueAufgabe by remember { mutableStateOf("") }
    // Reload once the user has answered the permission request
    val berechtigungen = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { modell.lade() }

    // The Unit key makes this load run once when the screen enters composition and not again on
    // recomposition.
    LaunchedEffect(Unit) { modell.lade() }

    LazyColumn(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // This warning card is emitted while stand.darfLesen is false and disappears once a reload
        // reports that reading is allowed.
        if (!stand.darfLesen) item {
            Karte(Modifier.padding(top = 12.dp), farbe = zusatz.warnung) {
                Text("Kalender ist noch nicht freigegeben.", style = MaterialTheme.typography.titleMedium)
                Text(
                    "Ohne Freigabe sieht Vorsatz deine Termine nicht und kann keine Trainings- oder Lernzeiten eintragen.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = zusatz.textLeise,
                )
                Luft(10.dp)
                // Read and write permissions are requested together in one dialog, and the result
                // callback above ignores which of them were granted.
                OutlinedButton(
                    onClick = {
                        berechtigungen.launch(
                            arrayOf(
                                Manifest.permission.READ_CALENDAR,
                                Manifest.permission.WRITE_CALENDAR,
                            )
                        )
                    },
                    modifier = Modifier.fillMaxWidth(),
                ) { Text("Kalender freigeben", fontWeight = FontWeight.Bold) }
            }
        }

        // The heading and TermineKopf appear only when at least one calendar is known.
        if (stand.kalender.isNotEmpty()) {
            item { Abschnitt("Kalender") }
            item { TermineKopf(stand, modell) }
        }

        item { Abschnitt("Die nächsten sieben Tage") }
        if (stand.termine.isEmpty()) item {
            Karte { Text("Gerade keine Termine in deinem Kalender.", style = MaterialTheme.typography.bodyMedium) }
        }
        // At most 40 appointments are listed, so with 55 only the first 40 appear. The key joins
        // id and beginn so that entries sharing an id but starting at different times still get
        // distinct keys, which LazyColumn requires.
        items(stand.termine.take(40), key = { "${it.id}${it.beginn}" }) { termin ->
            TerminEintrag(termin, zusatz)
        }

        item { Abschnitt("Aufgaben für Vorsatz") }
        item {
            Text(
                "Was du hier anlegst, bleibt im geschützten Vorsatz-Aufgabenbereich. In deinen Google- oder Gerätekalender kommt eine Aufgabe nur, wenn du sie selbst in den oben gewählten Kalender einträgst.",
                style = MaterialTheme.typography.bodySmall,
                color = zusatz.textLeise,
            )
            // This references the same lade used on first load and after the permission dialog.
            TextButton(onClick = modell::lade, modifier = Modifier.fillMaxWidth()) {
                Text("Kalender aktualisieren")
            }
        }
        item {
            OutlinedTextField(
                value = neueAufgabe,
                onValueChange = { neueAufgabe = it },
                label = { Text("Neue Aufgabe") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
        }
        item {
            // The button is disabled for blank input, so only non-blank text reaches
            // neueAufgabe. The field is cleared right after the text is handed over.
            Button(
                onClick = {
                    modell.neueAufgabe(neueAufgabe, null)
                    neueAufgabe = ""
                },
                enabled = neueAufgabe.isNotBlank(),
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Aufgabe anlegen", fontWeight = FontWeight.Bold) }
        }
        // rememberUpdatedState hands over a State that always holds the latest stand instead of a
        // snapshot from this composition.
        item { KalenderScreenKarteItem(zusatz, modell, rememberUpdatedState(stand)) }
        if (aufgaben.isEmpty()) item { Text("Noch keine Vorsatz-Aufgaben vorhanden.", style = MaterialTheme.typography.bodyMedium) }
        // The "auf" prefix keeps task keys apart from appointment keys in the same list.
        items(aufgaben, key = { "auf${it.id}" }) { aufgabe ->
            Karte(innen = PaddingValues(4.dp)) {
                KalenderAufgabeInhalt(aufgabe, modell, zusatz)
                // An open task can be written into the chosen calendar, from the next full hour
                // for one hour.
                if (!aufgabe.erledigt && stand.darfSchreiben && stand.gewaehlterKalender > 0) {
                    // For example, at 14:37 minutenSeitMitternacht() is 877, integer division
                    // gives 14, plus one is 15, and 15 × 60 = 900 minutes is passed with a length
                    // of 60.
                    TextButton(onClick = {
                        modell.planeEin(aufgabe.titel, Zeit.heuteUm((Zeit.minutenSeitMitternacht() / 60 + 1) * 60), 60)
                    }) { Text("In den Kalender eintragen") }
                }
            }
        }
        // Adds empty space below the last task.
        item { Luft(24.dp) }
    }
}
