/*
 * Renders a lazy-list card where the user types a training kind and a length in minutes and adds
 * it as a completed session. Both text fields read and write the MutableState holders passed in by
 * the caller, so typed text survives recomposition and belongs to the caller. The button parses
 * the minutes and, only for a non-blank kind with a positive count, hands both to
 * modell.trainingNachtragen.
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
 * Ein tatsächlich gemachtes Training nachtragen.
 */
class NachtragItem(
    private val modell: KoerperModell,
    private val trainingArt: MutableState<String>,
    private val trainingMin: MutableState<String>,
) {
    /**
     * Declared on LazyItemScope, so it can only be called inside a lazy list item block.
     */
    @Composable
    fun LazyItemScope.Item() {
            Karte {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top) {
                    // Weights 1.4 to 1 give this field about 58% of the row width.
                    OutlinedTextField(
                        trainingArt.value,
                        { trainingArt.value = it },
                        modifier = Modifier.weight(1.4f),
                        label = { Text("Art, z. B. Krafttraining") },
                        singleLine = true,
                    )
                    // The number keyboard only shapes the soft keyboard, so any text can still
                    // arrive here.
                    OutlinedTextField(
                        trainingMin.value,
                        { trainingMin.value = it },
                        modifier = Modifier.weight(1f),
                        label = { Text("Min.") },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        singleLine = true,
                    )
                }
                Luft(8.dp)
                OutlinedButton(
                    onClick = {
                        val min = trainingMin.value.toIntOrNull() ?: 0
                        if (trainingArt.value.isNotBlank() && min > 0) {
                            modell.trainingNachtragen(trainingArt.value, min, 3)
                            // Only the kind is cleared, so the minutes keep their value for the
                            // next entry.
                            trainingArt.value = ""
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                ) { Text("Training hinzufügen") }
            }
    }
}
