/*
 * Shows a profile form as a card inside a lazy list item, with one text field for each
 * caller-owned MutableState and a button that hands the values to the model. Typing only updates
 * those states. The model receives values only when the button is clicked, which converts the
 * three numeric texts to integers. The numeric fields ask for a number keyboard but accept
 * whatever text arrives through onValueChange.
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

/**
 * Holds no state of its own: every field's text lives in the caller's MutableState objects, so the
 * caller decides how long entered text lasts and can read it directly.
 */
internal class EinstellungenItem(
    private val einschraenkungen: MutableState<String>,
    private val modell: EinstellungenModell,
    private val alter: MutableState<String>,
    private val gewicht: MutableState<String>,
    private val groesse: MutableState<String>,
    private val geschlecht: MutableState<String>,
    private val trainingsstand: MutableState<String>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Karte {
            // Equal weights split the row's width evenly among the three numeric fields.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // The number keyboard is only a hint, so the state can still hold letters or
                // decimals.
                OutlinedTextField(
                    value = alter.value,
                    onValueChange = { alter.value = it },
                    label = { Text("Alter") },
                    singleLine = true,
                    modifier = Modifier.weight(1f),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                )
                OutlinedTextField(
                    value = gewicht.value,
                    onValueChange = { gewicht.value = it },
                    label = { Text("Gewicht kg") },
                    singleLine = true,
                    modifier = Modifier.weight(1f),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                )
                OutlinedTextField(
                    value = groesse.value,
                    onValueChange = { groesse.value = it },
                    label = { Text("Grösse cm") },
                    singleLine = true,
                    modifier = Modifier.weight(1f),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                )
            }

            Luft(8.dp)

            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                OutlinedTextField(
                    value = geschlecht.value,
                    onValueChange = { geschlecht.value = it },
                    label = { Text("Geschlecht/Identität") },
                    singleLine = true,
                    modifier = Modifier.weight(1f),
                )
                OutlinedTextField(
                    value = trainingsstand.value,
                    onValueChange = { trainingsstand.value = it },
                    label = { Text("Trainingsstand") },
                    singleLine = true,
                    modifier = Modifier.weight(1.4f),
                )
            }

            Luft(8.dp)

            // Not single-line, so longer text can wrap onto several lines.
            OutlinedTextField(
                value = einschraenkungen.value,
                onValueChange = { einschraenkungen.value = it },
                label = { Text("Einschränkungen") },
                modifier = Modifier.fillMaxWidth(),
            )

            Luft(10.dp)

            OutlinedButton(
                // Empty or non-numeric inputs are stored as 0
                onClick = { modell.setzeProfil(
                    alter.value.toIntOrNull() ?: 0,
                    gewicht.value.toIntOrNull() ?: 0,
                    groesse.value.toIntOrNull() ?: 0,
                    geschlecht.value,
                    trainingsstand.value,
                    einschraenkungen.value,
                ) },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text("Persönliche Risikohinweise aktualisieren")
            }
        }
    }
}
