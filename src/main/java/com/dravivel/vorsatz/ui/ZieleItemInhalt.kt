/*
 * Renders a form card whose two text fields write directly into the caller's title and description
 * state holders, and whose button passes those values to modell.neuesZiel. Progress and feedback
 * come only from the read-only stand state. While laeuft is true, the button is disabled and shows
 * a spinner instead of its label. A non-blank meldung is shown under the button.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Eintrag in der Zieleliste: eine Karte, in der man ein neues Ziel anlegt.
@Composable
fun LazyItemScope.ZieleItemInhalt(
    modell: ZieleModell,
    zusatz: Zusatzfarben,
    titel: MutableState<String>,
    beschreibung: MutableState<String>,
    stand: State<ZieleStand>
) {
    Karte(Modifier.padding(top = 12.dp)) {
        Text("Neues Ziel", style = MaterialTheme.typography.titleMedium)
        Luft(8.dp)
        // Each keystroke replaces titel.value, so the caller sees the current input on every
        // recomposition.
        OutlinedTextField(
            value = titel.value,
            onValueChange = { titel.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Worum geht's?") },
            singleLine = true
        )
        Luft(8.dp)
        OutlinedTextField(
            value = beschreibung.value,
            onValueChange = { beschreibung.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("passende Beschreibung (optional)") }
        )
        Luft(12.dp)
        // A click with a blank title, such as "" or "   ", does nothing and gives no feedback; an
        // empty description is passed through unchanged.
        Button(
            onClick = {
                if (titel.value.isNotBlank()) {
                    modell.neuesZiel(titel.value, beschreibung.value)
                    // Both fields are reset once neuesZiel returns, so the next goal starts with
                    // an empty form.
                    titel.value = ""
                    beschreibung.value = ""
                }
            },
            modifier = Modifier.fillMaxWidth().height(50.dp),
            enabled = !stand.value.laeuft
        ) {
            // The same laeuft flag decides both the enabled state and this spinner, so they always
            // change together.
            if (stand.value.laeuft) {
                CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
            } else {
                Icon(Icons.Filled.Flag, contentDescription = null)
                Spacer(Modifier.width(6.dp))
                Text("Ziel anlegen + Begleitung einrichten")
            }
        }
        // A whitespace-only message is treated like no message, and its spacing is left out as
        // well.
        if (stand.value.meldung.isNotBlank()) {
            Luft(10.dp)
            Text(stand.value.meldung, color = zusatz.textLeise,
                style = MaterialTheme.typography.bodyMedium)
        }
    }
}
