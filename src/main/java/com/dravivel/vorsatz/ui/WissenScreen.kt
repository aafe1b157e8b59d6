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
    // The empty initial list means the first frame shows the "no units" hint until the flow emits.
    val einheiten by modell.einheiten.collectAsState(initial = emptyList())
    val zusatz = lokaleZusatzfarben.current

    var filter by remember { mutableStateOf("") }
    // Pages stay a string so the field can be empty while typing; conversion is left to
    // einheitVerbuchen.
    var seiten by remember { mutableStateOf("20") }
    var notiz by remember { mutableStateOf("") }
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
                    Kennzahl(Zeit.dauer(stand.minutenWoche), "Zeit")
                    Kennzahl(stand.einheitenWoche.toString(), "Einheiten")
                    Kennzahl(stand.seitenWoche.toString(), "Seiten")
                }
            }
        }

        // Neue Einheit
        item { UeberschriftZart("Neue Einheit") }
        item {
            Karte {
                KursErfassungFelder(
                    modus = modus,
                    filter = filter,
                    onModusGeaendert = { modus = it },
                    onFilterGeaendert = { filter = it },
                )
                // Only digits survive, so a pasted "1,5" becomes "15", and deleting everything
                // leaves an empty string that is still passed on when booking.
                ParamFeld(seiten, { seiten = it.filter { c -> c.isDigit() } }, "Seiten", Modifier.width(120.dp))
                ParamFeld(notiz, { notiz = it }, "Notiz (optional)")
                PunktKnopf(
                    "Einheit verbuchen",
                    onClick = {
                        modell.einheitVerbuchen(filter, seiten, notiz)
                        filter = ""
                        seiten = "20"
                        notiz = ""
                        modus = "lesen"
                    },
                )
            }
        }

        // Historie
        item {
            UeberschriftZart("Einheiten", Modifier.padding(top = 4.dp))
        }
        if (einheiten.isEmpty()) {
            item { HinweisZart("Noch keine Einheiten verbucht.") }
        }
        // Keying by id keeps each card's state attached to its unit when another is deleted; ids
        // must be unique, since LazyColumn rejects duplicate keys.
        items(einheiten, key = { it.id }) { einheit ->
            Karte {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                        Column(Modifier.weight(1f)) {
                            Text(einheit.kurs, style = MaterialTheme.typography.titleSmall)
                            // A unit with zero or negative minutes shows "ohne Zeit" instead of a
                            // duration, e.g. minuten = 0 gives "… · ohne Zeit · 20 Seiten".
                            Text(
                                "${Zeit.datum(einheit.am)} · ${if (einheit.minuten > 0) Zeit.dauer(einheit.minuten) else "ohne Zeit"} · ${einheit.seiten} Seiten",
                                style = MaterialTheme.typography.labelMedium,
                                color = zusatz.textLeise,
                            )
                        }
                        // A single tap deletes the unit; there is no confirmation step.
                        IconButton(
                            onClick = { modell.loeschen(einheit) },
                            modifier = Modifier.size(20.dp),
                        ) { Icon(Icons.Rounded.Close, null, Modifier.size(14.dp), Stufe.dezent) }
                    }
                    // A note of only whitespace counts as absent and is not shown.
                    if (einheit.notiz.isNotBlank()) HinweisZart(einheit.notiz)
                }
            }
        }

        item {
            Luft(MaterialTheme.spacing.mittel)
            HinweisZart(
                "Kurse kommen als HTML-Import (offizielle Übungen bleiben ungewertet). " +
                    "Im Subjektiven Modus zählt ein Tag ohne Buchung zuerst als Wahl, nicht als Fehlschlag.",
            )
        }
    }
}
