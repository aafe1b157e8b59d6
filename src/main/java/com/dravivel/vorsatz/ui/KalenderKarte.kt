/*
 * Draws one task row: a checkbox, the title with an optional due date, and a delete button.
 * Toggling and deleting go through KalenderModell, and the row shows whatever aufgabe it is given.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextDecoration
import com.dravivel.vorsatz.data.Aufgabe
import com.dravivel.vorsatz.data.Zeit

@Composable
internal fun ColumnScope.KalenderAufgabeInhalt(
    aufgabe: Aufgabe,
    modell: KalenderModell,
    zusatzfarben: Zusatzfarben,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The box shows aufgabe.erledigt and ignores the value passed to onCheckedChange, so it
        // only flips once the model supplies an updated aufgabe.
        Checkbox(
            checked = aufgabe.erledigt,
            onCheckedChange = { modell.umschalten(aufgabe) },
        )
        // weight(1f) gives the text column the width left after the checkbox and delete button,
        // which keeps the button at the row's end.
        Column(Modifier.weight(1f)) {
            // Done tasks are struck through and dimmed to textLeise, while open ones use
            // onSurface.
            Text(
                text = aufgabe.titel,
                style = MaterialTheme.typography.bodyLarge,
                textDecoration = if (aufgabe.erledigt) TextDecoration.LineThrough else TextDecoration.None,
                color = if (aufgabe.erledigt) zusatzfarben.textLeise else MaterialTheme.colorScheme.onSurface,
            )
            // The due line appears only when faelligTs is non-null, and Zeit.tagVon reduces the
            // timestamp to its day before formatting.
            aufgabe.faelligTs?.let { faellig ->
                Text(
                    text = "fällig ${Zeit.kurzesDatum(Zeit.tagVon(faellig))}",
                    style = MaterialTheme.typography.labelSmall,
                    color = zusatzfarben.textLeise,
                )
            }
        }
        // Deletion calls the model directly, with no confirmation step.
        IconButton(onClick = { modell.loesche(aufgabe) }) {
            Icon(
                Icons.Filled.Close,
                contentDescription = "Löschen",
                tint = zusatzfarben.textLeise,
            )
        }
    }
}
