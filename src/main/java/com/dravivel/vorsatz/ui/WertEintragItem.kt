/*
 * Lays out a list card for entering a named measurement by hand: a name field, then a row with the
 * number and its unit, then a button. The three texts are MutableStates handed in by the caller,
 * so typing writes straight into the caller's state. The button calls speichern, which accepts a
 * comma as decimal separator and passes name, number and unit to KoerperModell.neuerWert. It
 * empties all three fields only when the entry was accepted.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

/** Die Karte, mit der von Hand eingetragene Werte angelegt werden. */
internal class WertEintragItem(
    private val zusatz: Zusatzfarben,
    private val modell: KoerperModell,
    private val wertName: MutableState<String>,
    private val wertZahl: MutableState<String>,
    private val wertEinheit: MutableState<String>,
) {

    /**
     * Being an extension on LazyItemScope, this is meant to be called from within a lazy list
     * item.
     */
    @Composable
    internal fun LazyItemScope.Content() {
        Karte {
            Text(
                "Wert von Hand eintragen",
                style = MaterialTheme.typography.labelMedium,
                color = zusatz.textLeise,
            )
            Luft(8.dp)
            // Any text, blank or not, is accepted while typing; blankness is checked only when
            // saving.
            OutlinedTextField(
                value = wertName.value,
                onValueChange = { wertName.value = it },
                label = { Text("Name") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            Luft(8.dp)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Value and unit fields split the row in equal halves.
                OutlinedTextField(
                    value = wertZahl.value,
                    onValueChange = { wertZahl.value = it },
                    label = { Text("Wert") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    modifier = Modifier.weight(1f),
                )
                OutlinedTextField(
                    value = wertEinheit.value,
                    onValueChange = { wertEinheit.value = it },
                    label = { Text("Einheit") },
                    singleLine = true,
                    modifier = Modifier.weight(1f),
                )
            }
            Luft(8.dp)
            // ::speichern is a reference bound to this instance, so each click reads the three
            // states as they are at that moment, not as they were when the card was composed.
            OutlinedButton(onClick = ::speichern, modifier = Modifier.fillMaxWidth()) {
                Text("Eintragen")
            }
        }
    }

    // Legt den Wert nur an, wenn ein Name da ist und die Zahl (auch mit Komma) lesbar ist.
    private fun speichern() {
        // Comma becomes dot so "72,5" reads as 72.5; empty or otherwise unreadable text yields
        // null.
        val zahl = wertZahl.value.replace(",", ".").toDoubleOrNull()
        // On a blank name or a null number nothing is saved, and the fields keep their text for
        // correction.
        if (wertName.value.isNotBlank() && zahl != null) {
            // The unit is passed as typed and may be empty.
            modell.neuerWert(
                wertName.value,
                zahl,
                wertEinheit.value,
                null,
                null,
            )
            // Cleared only after saving; the states come from outside, so their holder sees the
            // reset too.
            wertName.value = ""
            // Resetting the number as well means an immediate second tap finds a blank name and
            // saves nothing again.
            wertZahl.value = ""
            wertEinheit.value = ""
        }
    }
}
