/*
 * Renders a WochenplanErgebnis in a column: each hint as a dotted line, then begruendung smaller
 * and in zusatz.textLeise.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.dravivel.vorsatz.net.WochenplanErgebnis

@Composable
fun ColumnScope.EssenBegruendungInhalt(plan: WochenplanErgebnis, zusatz: Zusatzfarben) {
    plan.hinweise.forEach { hinweis ->
        Text("· $hinweis", style = MaterialTheme.typography.bodyMedium)
    }
    // A blank begruendung skips the spacer as well as the text, so no gap is left under the hints.
    if (plan.begruendung.isNotBlank()) {
        Luft(6.dp)
        Text(plan.begruendung, style = MaterialTheme.typography.bodySmall, color = zusatz.textLeise)
    }
}
