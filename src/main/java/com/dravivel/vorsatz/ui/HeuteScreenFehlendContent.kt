/*
 * Lists the missing required rights by their titel and offers a button that runs
 * Rechte.eskaliereSofern in a coroutine started in the caller's scope.
 */
package com.dravivel.vorsatz.ui

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import com.dravivel.vorsatz.enforce.Recht
import com.dravivel.vorsatz.enforce.Rechte

/** Ohne diese Rechte laufen Erinnerung, Beweis und Sperre nicht. */
@Composable
internal fun ColumnScope.HeuteScreenFehlendContent(
    fehlend: List<Recht>,
    zusatz: Zusatzfarben,
    bereich: CoroutineScope,
    kontext: Context,
) {
    Text("Einrichtung unvollständig", style = MaterialTheme.typography.titleMedium)
    // Titles are joined with ", ", so rights titled A and B give "Es fehlt: A, B.";
    // HeuteScreenFehlendItem returns before calling this when the list is empty.
    Text(
        "Es fehlt: ${fehlend.joinToString(", ") { it.titel }}. Ohne diese Rechte " +
            "laufen Erinnerung, Beweis und Sperre nicht.",
        style = MaterialTheme.typography.bodyMedium, color = zusatz.textLeise,
    )
    Luft(8.dp)
    // The call runs inside a coroutine launched in bereich rather than directly in the click
    // handler.
    OutlinedButton(onClick = { bereich.launch { Rechte.eskaliereSofern(kontext) } }) {
        Text("Richten lassen")
    }
}
