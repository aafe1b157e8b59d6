/*
 * Builds a settings list card that shows the signed-in account, saves and restores the local
 * database through the system document pickers, and offers sign-out. The class is itself a
 * composable function of LazyItemScope, so an instance can be passed directly as a list item body.
 * Each picker returns a URI that goes to modell.exportiere or modell.importiere. A cancelled
 * picker returns null, and then neither is called.
 */
package com.dravivel.vorsatz.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.dravivel.vorsatz.data.Einstellungen
import com.dravivel.vorsatz.data.Zeit

/** Konto-Karte: zeigt das angemeldete Konto, exportiert bzw. importiert die
 *  lokale Datenbank als Datei und bietet das Abmelden an. */
internal class EinstellungenExportItem(
    private val modell: EinstellungenModell,
    private val e: Einstellungen,
    private val zusatz: Zusatzfarben,
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope) {
        // The launchers are registered on every composition and remembered across recompositions,
        // so the click handlers below always launch an existing registration. The string passed to
        // launch becomes the suggested file name.
        val exportStarter = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/octet-stream")) { uri ->
            uri?.let { modell.exportiere(it) }
        }
        val importStarter = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
            uri?.let { modell.importiere(it) }
        }
        Karte {
            // A blank account email is shown as "—" instead of an empty name.
            Text(
                text = "Angemeldet als ${e.kontoEmail.ifBlank { "—" }}",
                style = MaterialTheme.typography.bodyMedium,
            )
            Luft(10.dp)
            // Both buttons use weight(1f), which comes from this Row's scope, so they split the
            // width equally.
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Every "." in the short date becomes "-". For example, a date text of 1.2.2024
                // gives vorsatz-sicherung-1-2-2024.db.
                OutlinedButton(
                    onClick = {
                        // Dateiname mit dem heutigen Datum, Punkte durch Bindestriche ersetzt
                        exportStarter.launch(
                            "vorsatz-sicherung-${Zeit.kurzesDatum(Zeit.heuteTag()).replace(".", "-")}.db",
                        )
                    },
                    modifier = Modifier.weight(1f),
                ) { Text("Sichern ...") }
                OutlinedButton(
                    onClick = { importStarter.launch(arrayOf("*/*")) },
                    modifier = Modifier.weight(1f),
                ) { Text("Wiederherstellen ...") }
            }
            Luft(6.dp)
            Text(
                text = "Der Export ist die komplette lokale Datenbank als unverschlüsselte Datei — Mahlzeiten, Befunde, Präparate, Verlauf. Nur an einem Ort ablegen, den sonst niemand liest. Beim Import ersetzt sie den aktuellen Stand (vorher wird eine Sicherung angelegt), danach startet die App neu.",
                style = MaterialTheme.typography.labelSmall,
                color = zusatz.textLeise,
            )
            Luft(10.dp)
            // Sign-out goes straight to the model with no confirmation step.
            OutlinedButton(onClick = { modell.abmelden() }, modifier = Modifier.fillMaxWidth()) {
                Text("Abmelden")
            }
        }
    }
}
