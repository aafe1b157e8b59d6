/*
 * Shows one scrolling screen with the week's totals, a form for booking a new unit, and the
 * history of booked units with a delete button on each. The weekly figures come from the model's
 * stand state and the history from its einheiten flow, both collected as Compose state so the
 * screen redraws when they change. The form fields live only in local remembered state until the
 * booking button hands them to modell.nachtragen and resets them. Deleting calls modell.loesche.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.dravivel.vorsatz.data.Zeit

/**
 * Wissen: Wochenübersicht, Erfassung neuer Einheiten und ihre Historie.
 */
@Composable
fun WissenScreen(modell: WissenModell = viewModel()) {
    val stand by modell.stand.collectAsState()
    // einheiten needs a starting value, so the list is empty until the first emission, and the
    // empty hint can show briefly before data arrives.
    val einheiten by modell.einheiten.collectAsState(initial = emptyList())
    val zusatz = lokaleZusatzfarben.current

    // remember keeps the form values across recompositions only, so they fall back to these
    // defaults whenever the screen leaves composition.
    var thema by remember { mutableStateOf("") }
    // Pages and minutes stay strings so the fields can be empty while typing; they are converted
    // when booking, an empty field counting as 0.
    var seiten by remember { mutableStateOf("20") }
    var minuten by remember { mutableStateOf("30") }
    // These defaults must match the values restored after booking, or a fresh form and a reset
    // form would differ.
    var modus by remember { mutableStateOf("lesen") }

    LazyColumn(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Kopf
        item {
            Karte(Modifier.padding(top = 12.dp)) {
                Text("Diese Woche", style = MaterialTheme.typography.labelMedium, color = zusatz.textLeise)
                Luft(12.dp)
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.Top,
                ) {
                    // Only the weekly minutes are formatted through Zeit.dauer, while the unit and
                    // page counts are shown as plain numbers.
                    Kennzahl(Zeit.dauer(stand.minutenWoche), "Zeit")
                    Kennzahl(stand.einheitenWoche.toString(), "Einheiten")
                    Kennzahl(stand.seitenWoche.toString(), "Seiten")
                }
            }
        }

        // Neue Einheit
        item { Abschnitt("Neue Einheit") }
        item {
            Karte {
                KursErfassungFelder(
                    modus = modus,
                    thema = thema,
                    onModusGeaendert = { modus = it },
                    onThemaGeaendert = { thema = it },
                )
                // Dropping non-digits on every change means a minus sign or letters never reach
                // the field, so typing "2a5" leaves "25" and values can never be negative.
                ParamFeld(seiten, { seiten = it.filter { c -> c.isDigit() } }, "Seiten", Modifier.width(120.dp))
                ParamFeld(minuten, { minuten = it.filter { c -> c.isDigit() } }, "Minuten", Modifier.width(120.dp))
                // The model takes minutes before pages, which is the reverse of the field order. A
                // digit string beyond Int range, such as "99999999999", makes toIntOrNull return
                // null, so 0 is booked.
                PunktKnopf(
                    "Einheit verbuchen",
                    onClick = {
                        modell.nachtragen(thema, minuten.toIntOrNull() ?: 0, seiten.toIntOrNull() ?: 0, modus)
                        thema = ""
                        seiten = "20"
                        minuten = "30"
                        modus = "lesen"
                    },
                )
            }
        }

        // Historie
        item {
            Abschnitt("Einheiten", Modifier.padding(top = 4.dp))
        }
        // The hint is an extra item, so the section header still shows above it.
        if (einheiten.isEmpty()) {
            item { Leerhinweis("Noch keine Einheiten verbucht.") }
        }
        // Keying by id keeps row identity when units are added or removed, but Compose throws if
        // two units share an id.
        items(einheiten, key = { it.id }) { einheit ->
            Karte {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                        Column(Modifier.weight(1f)) {
                            Text(einheit.thema, style = MaterialTheme.typography.titleSmall)
                            // A unit with 0 minutes and 12 pages reads as its short date, then
                            // "ohne Zeit · 12 Seiten".
                            Text(
                                "${Zeit.kurzesDatum(Zeit.tagVon(einheit.ts))} · ${if (einheit.minuten > 0) Zeit.dauer(einheit.minuten) else "ohne Zeit"} · ${einheit.seiten} Seiten",
                                style = MaterialTheme.typography.labelMedium,
                                color = zusatz.textLeise,
                            )
                        }
                        // Deletion runs at once, without confirmation.
                        IconButton(
                            onClick = { modell.loesche(einheit) },
                            modifier = Modifier.size(20.dp),
                        ) { Icon(Icons.Rounded.Close, null, Modifier.size(14.dp), zusatz.textLeise) }
                    }
                }
            }
        }

        // This footer follows the history in every state, including when the history is empty.
        item {
            Luft()
            Leerhinweis(
                "Kurse kommen als HTML-Import (offizielle Übungen bleiben ungewertet). " +
                    "Im Subjektiven Modus zählt ein Tag ohne Buchung zuerst als Wahl, nicht als Fehlschlag.",
            )
        }
    }
}
