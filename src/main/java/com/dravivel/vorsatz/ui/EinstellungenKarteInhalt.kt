/*
 * Draws the PC connection part of a settings card into the caller's Column. A clickable header
 * shows whether the PC is set up and toggles the section. When open, the section shows two text
 * fields, a save button and a check button, plus the model's latest message. All state comes in
 * through the constructor: the open flag and both field texts are MutableState held by the caller.
 * The Einstellungen value decides the header hint, and the read-only stand decides the message.
 * Save hands the typed texts to the model, while check is called with no arguments.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dravivel.vorsatz.data.Einstellungen

/**
 * Holds no state of its own, so a fresh instance per composition loses nothing as long as the
 * caller keeps the same states.
 */
internal class EinstellungenKarteInhalt(
    private val verbindungOffen: MutableState<Boolean>,
    private val zusatz: Zusatzfarben,
    private val adresse: MutableState<String>,
    private val geheimnis: MutableState<String>,
    private val e: Einstellungen,
    private val modell: EinstellungenModell,
    private val stand: State<EinstellungenStand>,
) {
    /**
     * Declared on ColumnScope so its children are stacked directly in the caller's column; it can
     * only be called from inside one.
     */
    @Composable
    fun ColumnScope.Inhalt() {
        // Die Kopfzeile klappt den Verbindungsbereich auf und zu.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { verbindungOffen.value = !verbindungOffen.value },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weight gives this column all width left over after the arrow, so long hints wrap
            // instead of pushing the arrow out.
            Column(modifier = Modifier.weight(1f)) {
                Text("Verbindung zum PC", style = MaterialTheme.typography.titleMedium)
                // Hint text and colour both follow e.pcEingerichtet, so they change only when the
                // caller passes a new Einstellungen.
                val hinweis = if (e.pcEingerichtet) "Eingerichtet. Zum Ändern antippen."
                else "Noch nicht eingerichtet. Zum Einrichten antippen."
                Text(
                    text = hinweis,
                    style = MaterialTheme.typography.bodyMedium,
                    color = if (e.pcEingerichtet) zusatz.textLeise else zusatz.warnung,
                )
            }
            Text(
                text = if (verbindungOffen.value) "▴" else "▾",
                color = zusatz.textLeise,
            )
        }
        // While collapsed, nothing below the header is composed, but typed text survives in the
        // caller's states.
        if (verbindungOffen.value) {
            Luft(12.dp)
            Text(
                text = "Adresse und Geheimnis stehen beim Start des Dienstes in dessen Fenster — im Heimnetz die Adresse des Rechners, zum Beispiel http://192.168.178.34:8770, unterwegs die Tailscale-Adresse.",
                style = MaterialTheme.typography.bodyMedium,
                color = zusatz.textLeise,
            )
            Luft(12.dp)
            OutlinedTextField(
                value = adresse.value,
                onValueChange = { adresse.value = it },
                label = { Text("Adresse") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            Luft(8.dp)
            OutlinedTextField(
                value = geheimnis.value,
                onValueChange = { geheimnis.value = it },
                label = { Text("Geheimnis") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            Luft(12.dp)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Saves exactly what is in the fields; neither field is cleared or reloaded from e
                // afterwards.
                Button(
                    onClick = { modell.setzeVerbindung(adresse.value, geheimnis.value) },
                    modifier = Modifier.weight(1f),
                ) { Text("Speichern") }
                // No field text is passed here, so the check does not receive unsaved edits
                // through this call.
                OutlinedButton(
                    onClick = { modell.pruefeVerbindung() },
                    modifier = Modifier.weight(1f),
                ) { PruefenLabel(stand)(this) }
            }
            // An empty or whitespace-only message hides both the text and the spacer above it,
            // leaving no gap.
            if (stand.value.meldung.isNotBlank()) {
                Luft(10.dp)
                Text(stand.value.meldung, style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}
