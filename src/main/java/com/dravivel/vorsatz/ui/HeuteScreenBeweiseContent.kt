/*
 * Shows how many proofs are waiting and whether the PC can be reached, both read from the
 * HeuteStand state, and gives a button that calls beweisePruefenAnstossen on the model.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

@Composable
internal fun ColumnScope.HeuteScreenBeweiseContent(
    zusatz: Zusatzfarben,
    modell: HeuteModell,
    stand: State<HeuteStand>,
) {
    // Only exactly 1 takes the singular; 0 and 3 both use the plural, e.g. "3 Beweise warten auf
    // Abnahme."
    Text(
        if (stand.value.offeneBeweise == 1) "Ein Beweis wartet auf Abnahme."
        else "${stand.value.offeneBeweise} Beweise warten auf Abnahme.",
        style = MaterialTheme.typography.titleMedium,
    )
    // Only an explicit false shows the unreachable text; any other value shows "Die Abnahme
    // läuft."
    Text(
        if (stand.value.pcErreichbar == false)
            "Der PC ist gerade nicht erreichbar. Sobald er wieder da ist, wird geprüft."
        else "Die Abnahme läuft.",
        style = MaterialTheme.typography.bodyMedium, color = zusatz.textLeise,
    )
    // Keyed on modell, so the click lambda is reused until the model instance changes.
    TextButton(onClick = remember(modell) { { modell.beweisePruefenAnstossen() } }) {
        Text("Jetzt prüfen")
    }
}
