/*
 * Renders one Gesundheitswert as its name over a line of value, unit and referenzText in
 * zusatz.textLeise, followed by two buttons that pass the same value to modell.bestaetige or
 * modell.loesche.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment

import com.dravivel.vorsatz.data.Gesundheitswert

@Composable
internal fun WertKarte(w: Gesundheitswert, zusatz: Zusatzfarben, modell: KoerperModell) {
    Column {
        Text(w.name, style = MaterialTheme.typography.titleMedium)
        Text(
            "${w.wert} ${w.einheit}" + referenzText(w),
            style = MaterialTheme.typography.bodyMedium,
            color = zusatz.textLeise,
        )
        Row(verticalAlignment = Alignment.Top) {
            TextButton(onClick = { modell.bestaetige(w) }) { Text("Stimmt") }
            TextButton(onClick = { modell.loesche(w) }) { Text("Löschen") }
        }
    }
}
