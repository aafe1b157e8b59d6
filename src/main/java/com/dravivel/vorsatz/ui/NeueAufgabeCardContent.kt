/*
 * Renders a one-field form that adds a single task through the model. Its text is a MutableState
 * owned by the caller, not remembered here, so how long the typed text lasts depends on where the
 * caller keeps it.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun ColumnScope.NeueAufgabeCardContent(
    modell: KalenderModell,
    neueAufgabe: MutableState<String>,
) {
    OutlinedTextField(
        value = neueAufgabe.value,
        onValueChange = { neueAufgabe.value = it },
        label = { Text("Neue Aufgabe") },
        singleLine = true,
        modifier = Modifier .fillMaxWidth(),
    )
    Luft(8.dp)
    OutlinedButton(
        onClick = {
            if (neueAufgabe.value.isNotBlank()) {
                // Blank input is ignored; otherwise the untrimmed text goes to the model with null
                // as the second argument.
                modell.neueAufgabe(neueAufgabe.value, null)
                // The field is cleared only after the model call returns.
                neueAufgabe.value = ""
            }
        },
        modifier = Modifier .fillMaxWidth(),
    ) { Text("Aufgabe anlegen") }
}
