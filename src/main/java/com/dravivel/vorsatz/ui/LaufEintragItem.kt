/*
 * Renders a lazy-list card where the user types a run's distance and duration as text. Pressing
 * the button parses both fields, hands the numbers to KoerperModell.laufEintragen and clears the
 * fields, so nothing reaches the model before then.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

/** Karte zum Eintragen eines Laufs: Distanz in km und Dauer in Minuten. */
@Composable
internal fun LazyItemScope.LaufEintragItem(modell: KoerperModell) {
    // The raw input text is kept in remembered local state, so it survives recomposition while
    // this item stays composed.
    var laufKm by remember { mutableStateOf("") }
    var laufMin by remember { mutableStateOf("") }

    Karte {
        Text("Lauf eintragen", style = MaterialTheme.typography.titleMedium)
        Luft(8.dp)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(value = laufKm, onValueChange = { laufKm = it }, modifier = Modifier.weight(1f),
                label = { Text("km") }, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
            OutlinedTextField(value = laufMin, onValueChange = { laufMin = it }, modifier = Modifier.weight(1f),
                label = { Text("min") }, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
            Button(
                onClick = {
                    val km = laufKm.replace(",", ".").toDoubleOrNull() ?: 0.0
                    val min = laufMin.toIntOrNull() ?: 0
                    modell.laufEintragen(km, min); laufKm = ""; laufMin = ""
                },
                enabled = laufKm.isNotBlank() && laufMin.isNotBlank(),
            ) { Text("Erfassen") }
        }
    }
}
