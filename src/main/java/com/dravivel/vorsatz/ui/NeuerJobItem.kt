/*
 * Renders a list card where a job name and an hourly wage are typed and saved through
 * ArbeitModell.neuerJob. Both texts live in MutableStates passed in by the caller, so the fields
 * show and edit the caller's values. The save click reads those states, converts the wage to whole
 * cents and then empties them. The two fields share one row, followed by a spacer and the
 * full-width save button.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

/**
 * The states are owned by the caller, so clearing them here also clears the caller's values.
 */
class NeuerJobItem(
    private val modell: ArbeitModell,
    private val jobName: MutableState<String>,
    private val jobLohn: MutableState<String>
) {

    /**
     * Because this is an extension on LazyItemScope, it can only be called where such a receiver
     * is in scope, for example inside an item of a lazy list.
     */
    @Composable
    fun LazyItemScope.Content() {
        Karte {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The weights 1.4 and 1 split the space left after the 8 dp gap. The name field
                // gets 1.4/2.4 of it, about 58 %, and the wage field about 42 %.
                OutlinedTextField(value = jobName.value, singleLine = true, onValueChange = {
                    jobName.value = it
                }, modifier = Modifier.weight(1.4f), label = { Text("Name") })
                // The decimal keyboard is only a hint; any text can still arrive and is checked on
                // click.
                OutlinedTextField(
                    value = jobLohn.value,
                    singleLine = true,
                    onValueChange = { jobLohn.value = it },
                    modifier = Modifier.weight(1f),
                    label = { Text("Lohn €/h") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal)
                )
            }
            Luft(8.dp)
            // A blank name or a wage that is unparseable or not positive is ignored silently, and
            // the text stays.
            OutlinedButton(onClick = {
                // Komma als Dezimaltrenner zulassen; Lohn wird in Cent gespeichert
                val lohn = jobLohn.value.replace(",", ".").toDoubleOrNull() ?: 0.0
                if (jobName.value.isNotBlank() && lohn > 0) {
                    // Example: "12,49" becomes 12.49 and then 1249 cents. roundToInt keeps a float
                    // error like 1248.999… from losing a cent.
                    modell.neuerJob(
                        jobName.value,
                        (lohn * 100).roundToInt()
                    )
                    // The fields are cleared only after a save, so rejected input stays editable.
                    jobName.value = ""
                    // Both fields end up empty, so a second tap right after a save fails the
                    // blank-name check and creates no duplicate job.
                    jobLohn.value = ""
                }
            }, modifier = Modifier.fillMaxWidth()) { Text("Beruf speichern") }
        }
    }
}
