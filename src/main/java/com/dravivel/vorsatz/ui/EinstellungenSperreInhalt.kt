/*
 * Renders one Sperre inside a card column, with its auftrag as a title and below it a small status
 * line giving the start day, the start time and how it ended. That line is coloured with
 * zusatz.hart when ausstieg is set and with zusatz.textLeise otherwise.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.dravivel.vorsatz.data.Sperre
import com.dravivel.vorsatz.data.Zeit

/** Inhalt der Sperren-Karte für eine einzelne [Sperre]. */
@Composable
internal fun ColumnScope.EinstellungenSperreInhalt(zusatz: Zusatzfarben, sperre: Sperre) {
    Text(sperre.auftrag, style = MaterialTheme.typography.titleMedium)
    Text(
        buildString {
            append(Zeit.kurzesDatum(Zeit.tagVon(sperre.beginnTs)))
            append(" ")
            append(Zeit.uhrzeitVon(sperre.beginnTs))
            append(" · ")
            // ausstieg is checked first, so a Sperre ended via the emergency exit reads that way
            // even if beendetTs is also set. Without ausstieg, a null beendetTs means the Sperre
            // is still open.
            append(when {
                sperre.ausstieg -> "per Notausgang beendet"
                sperre.beendetTs != null -> "durch Beweis beendet"
                else -> "noch offen"
            })
        },
        color = if (sperre.ausstieg) zusatz.hart else zusatz.textLeise,
        style = MaterialTheme.typography.labelSmall
    )
}
