/*
 * Shows a card where the user picks one active job by chip, types a number of hours and records a
 * shift for today through the model. The chosen job id and the hours text live in state holders
 * passed in by the caller, so they survive recomposition and the caller sees them. The button
 * reads both and turns hours into minutes before calling the model.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.dravivel.vorsatz.data.Job
import com.dravivel.vorsatz.data.Zeit

/** Karte zum Eintragen einer neuen Schicht für einen der aktiven Jobs. */
@Composable
internal fun ArbeitScreenItem(
    modell: ArbeitModell,
    jobs: State<List<Job>>,
    gewaehlterJob: MutableState<Long>,
    stunden: MutableState<String>
) {
    Karte {
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Only active jobs get a chip. A chip shows as selected when its id equals the stored
            // selection.
            jobs.value.filter { it.aktiv }.forEach { job ->
                val selected = gewaehlterJob.value == job.id
                FilterChip(selected, onClick = {
                    gewaehlterJob.value = job.id
                }, label = { ArbeitScreenJobLabel(job) })
            }
        }
        Luft(groesse = 10.dp)
        OutlinedTextField(
            value = stunden.value, onValueChange = { stunden.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Stunden") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            singleLine = true
        )
        Luft(groesse = 10.dp)
        // Text that does not parse counts as 0.0, so it saves nothing, and neither does a job id
        // of 0 or below.
        OutlinedButton(
            onClick = {
                // Komma als Dezimaltrenner zulassen
                val h = stunden.value.replace(",", ".").toDoubleOrNull() ?: 0.0
                if (gewaehlterJob.value > 0 && h > 0) {
                    // Hours become whole minutes, cut off toward zero: "1,5" gives 1.5 and then
                    // 90.
                    modell.neueSchicht(
                        gewaehlterJob.value, Zeit.heuteTag(),
                        (h * 60).toInt()
                    )
                    // The field is cleared only after an entry is saved, so rejected input stays
                    // in place to be corrected.
                    stunden.value = ""
                }
            }, modifier = Modifier.fillMaxWidth()) { Text("Eintragen") }
    }
}
