/*
 * Builds the medication form: name, dose and interval fields bound to MutableState values owned by
 * the caller, an add button, and a note on what reminders do. Typing writes straight into those
 * states. The add button runs saveMedikament, which reads the states, gives one new entry to
 * KoerperModell and resets the fields. Because the states come from outside, the caller decides
 * how long typed text lives.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

internal class MedikamentEingabeKarte(
    val zusatz: Zusatzfarben,
    val medName: MutableState<String>,
    val medDosis: MutableState<String>,
    val modell: KoerperModell,
    val medIntervall: MutableState<String>
) {

    /**
     * This must run in a ColumnScope, such as the Karte content, so the two rows and the spacers
     * stack vertically. The weights apply within each Row.
     */
    @Composable
    fun ColumnScope.Content() {
        // --- Medikamente ---
        Row(horizontalArrangement = Arrangement.spacedBy(8f.dp)) {
            // With weights 1.4 and 1, the name field takes 1.4/2.4, about 58% of the width left
            // after the 8dp gap.
            OutlinedTextField(
                medName.value, { medName.value = it },
                Modifier.weight(1.4f),
                label = { Text("Name") },
                singleLine = true
            )
            // The dose is free text, and nothing checks its form.
            OutlinedTextField(
                medDosis.value, { medDosis.value = it },
                Modifier.weight(1f),
                label = { Text("Dosis") },
                singleLine = true
            )
        }
        Luft(8f.dp)
        Row(
            horizontalArrangement = Arrangement.spacedBy(8f.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The interval field accepts any text; only saveMedikament turns it into a number.
            OutlinedTextField(
                medIntervall.value, { medIntervall.value = it },
                Modifier.weight(1f),
                label = { Text("Alle … Tage") },
                singleLine = true
            )
            // With weight 1 on both, the button and the interval field split the row evenly. The
            // button is always enabled, and with a blank name a tap does nothing.
            OutlinedButton(
                { saveMedikament(modell, medName, medDosis, medIntervall) },
                Modifier.weight(1f),
                content = { Text("Hinzufügen") }
            )
        }
        Luft(8f.dp)
        // A fixed note in the muted colour and small label style; it holds no state.
        Text(
            "Für alles, was du nimmst: Medikamente, Kreatin, Protein oder ärztlich begleitete Präparate. " +
                    "Vorsatz erinnert im gewählten Abstand, zählt die Einnahmen und berücksichtigt alles im Essens- " +
                    "und Trainingsplan — etwa mehr Wasser und schonende Kost, wo es passt. " +
                    "Es ersetzt keine ärztliche Beratung und gibt keine Dosierungen vor; " +
                    "regelmäßige Blutwerte sind bei allem, was in den Hormonhaushalt eingreift, Pflicht.",
            color = zusatz.textLeise, style = MaterialTheme.typography.labelSmall
        )
    }

    /**
     * The states passed in are the class's own properties, so the resets below clear the fields on
     * screen as well.
     */
    private fun saveMedikament(
        modell: KoerperModell,
        medName: MutableState<String>,
        medDosis: MutableState<String>,
        medIntervall: MutableState<String>
    ) {
        // A blank or whitespace-only name saves nothing and leaves all three fields as typed.
        if (medName.value.isNotBlank()) {
            // The dose goes on as free text. The interval must parse as an Int: "8" gives 8, while
            // "", "abc" or "1.5" fall back to 1. A signed value such as "-3" still parses to -3.
            // The third argument is always empty.
            modell.neuesMedikament(
                medName.value, medDosis.value, "", medIntervall.value.toIntOrNull() ?: 1
            )
            // Fields reset only after a save is handed to the model.
            medName.value = ""
            medDosis.value = ""
            // The interval goes back to "1", the same value the parse falls back to.
            medIntervall.value = "1"
        }
    }
}
