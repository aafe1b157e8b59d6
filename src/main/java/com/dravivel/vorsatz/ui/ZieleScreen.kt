/*
 * Shows one scrollable screen where the user enters a large goal and new rituals, then lists the
 * active goals and existing rituals. Display data comes from three flows on the screen model:
 * stand carries the busy flag, the error, a status message and a per-goal suggestion map, while
 * ziele and rituale carry the lists. Text being typed is held locally and only handed to the model
 * when a button is pressed. Every button forwards to a model method, and stand.laeuft disables the
 * goal-related buttons while a split is running.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dravivel.vorsatz.data.Zeit

@Composable
fun ZieleScreen(modell: ZieleModell = viewModel()) {
    // stand is collected without an initial value, so its flow must already hold a current value.
    // ziele and rituale start as empty lists, so the empty-state texts can appear briefly until
    // their flows first emit.
    val stand by modell.stand.collectAsState()
    val ziele by modell.ziele.collectAsState(initial = emptyList())
    val rituale by modell.rituale.collectAsState(initial = emptyList())
    val zusatz = lokaleZusatzfarben.current

    // remember keeps the typed text across recompositions, but not across a configuration change,
    // since this is not rememberSaveable.
    var zielEingabe by remember { mutableStateOf("") }
    var ritualEingabe by remember { mutableStateOf("") }

    LazyColumn(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        item {
            Column {
                Text("Dein grosses Ziel", style = MaterialTheme.typography.headlineSmall)
                Text(
                    "Formuliere ein grosses Ziel. Vorsatzwerk zerlegt es in kleine Rituale, die du jeden Tag schaffen kannst.",
                    style = MaterialTheme.typography.bodyMedium,
                )
                OutlinedTextField(
                    value = zielEingabe,
                    onValueChange = { zielEingabe = it; modell.zielEingabeRaeumen() },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("z. B. Ich will mich in 3 Monaten 500 Euro besser anziehen.") },
                    minLines = 2,
                    isError = stand.fehler != null,
                )
                // The error text comes from the shared stand, not from this field, so it appears
                // for whatever zielAnlegen reported.
                stand.fehler?.let {
                    Text(it, color = zusatz.hart)
                }
                // The local field is emptied right after its text is handed to zielAnlegen,
                // without waiting for a result.
                Button(
                    onClick = { modell.zielAnlegen(zielEingabe); zielEingabe = "" },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !stand.laeuft,
                ) {
                    // While laeuft is true, this button is disabled and shows a small spinner in
                    // place of its label.
                    if (stand.laeuft) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(18.dp),
                            color = MaterialTheme.colorScheme.onPrimary,
                            strokeWidth = 2.dp,
                        )
                        Text("  Wird zerlegt ...")
                    } else {
                        Text("Ziel anlegen und zerlegen lassen")
                    }
                }
                // The status message takes no space when it is empty or only whitespace.
                if (stand.meldung.isNotBlank()) Text(stand.meldung, color = zusatz.textLeise, style = MaterialTheme.typography.bodyMedium)
                HorizontalDivider()
                OutlinedTextField(
                    value = ritualEingabe,
                    onValueChange = { ritualEingabe = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Neues Ritual (z. B. 10 Minuten lernen)") },
                    singleLine = true,
                )
                Button(
                    onClick = { modell.ritualAnlegen(ritualEingabe); ritualEingabe = "" },
                    modifier = Modifier.fillMaxWidth(),
                ) { Text("Ritual anlegen") }
            }
        }

        item {
            HorizontalDivider()
            Text("Aktive Ziele", style = MaterialTheme.typography.titleMedium)
        }
        if (ziele.isEmpty()) {
            item { Text("Noch keine Ziele.", style = MaterialTheme.typography.bodyMedium) }
        }
        // Keys get a "ziel" or "rit" prefix because both lists share one LazyColumn and keys must
        // be unique across all of it. Without the prefix, a goal and a ritual with the same id
        // would collide.
        items(ziele, key = { "ziel" + it.id }) { ziel ->
            val vorschlaege = stand.vorschlaege
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(12.dp)) {
                    Text(ziel.titel, style = MaterialTheme.typography.titleSmall)
                    // Blank suggestions count as missing, matching the check below, so the button
                    // label and the shown suggestion text always agree.
                    val hatVorschlag = vorschlaege[ziel.id]?.takeIf(String::isNotBlank) != null
                    Spacer(Modifier.height(6.dp))
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        OutlinedButton(
                            onClick = { modell.zielZerlegenVorschlagen(ziel.id) },
                            enabled = !stand.laeuft,
                        ) {
                            Text(if (hatVorschlag) "Neuer Vorschlag" else "Zerlegung vorschlagen")
                        }
                        IconButton(onClick = ZieleLoeschenAktion(modell, ziel)) { ZieleLoeschenIcon(zusatz) }
                    }
                    // Suggestions are looked up by goal id in one map in stand, so each card shows
                    // only its own goal's entry.
                    val vorschlag = vorschlaege[ziel.id]
                    if (!vorschlag.isNullOrBlank()) {
                        Spacer(Modifier.height(8.dp))
                        Text(
                            "Vorschlag dazu (nur zur Ansicht):\n$vorschlag",
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }
        }

        item {
            HorizontalDivider()
            Text("Deine Rituale", style = MaterialTheme.typography.titleMedium)
            Text(
                "Ein Ritual ist eine konkrete, wiederkehrende Handlung. Du kannst sie anlegen, an- und ausschalten, an feste Tage und eine Uhrzeit binden und loeschen.",
                style = MaterialTheme.typography.bodySmall,
            )
        }
        if (rituale.isEmpty()) {
            item { Text("Noch keine Rituale. Lege unten dein erstes an.", style = MaterialTheme.typography.bodyMedium) }
        }
        items(rituale, key = { "rit" + it.id }) { ritual ->
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(12.dp)) {
                    Text(ritual.titel, style = MaterialTheme.typography.titleSmall)
                    Text(
                        "Tage: ${tageText(ritual.tageMaske)}" +
                            "   Uhrzeit: ${Zeit.uhrzeit(ritual.uhrzeit)}",
                        style = MaterialTheme.typography.bodySmall,
                    )
                    // Paused rituals stay in the list and are only marked with this extra line.
                    if (!ritual.aktiv) {
                        Text("ruht", color = zusatz.textLeise, style = MaterialTheme.typography.bodySmall)
                    }
                    Spacer(Modifier.height(6.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Both branches call the same ritualUmschalten; only the label depends on
                        // the current aktiv value.
                        if (ritual.aktiv) {
                            OutlinedButton(onClick = { modell.ritualUmschalten(ritual) }) { Text("Pausieren") }
                        } else {
                            OutlinedButton(onClick = { modell.ritualUmschalten(ritual) }) { Text("Reaktivieren") }
                        }
                        TextButton(onClick = { modell.ritualLoeschen(ritual) }) { Text("Loeschen") }
                    }
                }
            }
        }

        item { Spacer(Modifier.height(24.dp)) }
    }
}

/**
 * The index of each abbreviation is the bit position it stands for in tageMaske, with bit 0 as Mo
 * and bit 6 as So.
 */
private val TAGE = listOf("Mo", "Di", "Mi", "Do", "Fr", "Sa", "So")

/**
 * Turns a weekday bit mask into readable text. Example: 5 has bits 0 and 2 set, giving "Mo Mi"; 0
 * gives "nie".
 */
private fun tageText(maske: Int): String {
    // 127 has exactly the seven low bits set, so every day is chosen. A mask with higher bits as
    // well, such as 255, misses this check and lists all seven abbreviations instead.
    if (maske == 127) return "täglich"
    // Only bits 0 to 6 are tested, so any higher bits are ignored and the output order is always
    // Monday to Sunday.
    val gewaehlt = (0..6).filter { (maske shr it) and 1 == 1 }.map { TAGE[it] }
    return if (gewaehlt.isEmpty()) "nie" else gewaehlt.joinToString(" ")
}
