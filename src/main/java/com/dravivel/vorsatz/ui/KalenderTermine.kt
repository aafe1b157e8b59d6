/*
 * Renders device calendar appointments and the choice of which calendar receives tasks.
 * TerminEintrag wraps KalenderTerminInhalt in a card with 14dp padding. The content builds a
 * title, a date and time line, and an optional calendar name from the Termin fields, using the
 * Zeit helpers. TermineKopf lists stand.kalender as radio rows and reports a pick to the model by
 * the calendar's id.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dravivel.vorsatz.data.Termin
import com.dravivel.vorsatz.data.Zeit

/** Ein Termin aus dem Gerätekalender in seiner Karte. */
@Composable
internal fun TerminEintrag(termin: Termin, zusatz: Zusatzfarben) {
    Karte(innen = PaddingValues(14.dp)) {
        KalenderTerminInhalt(termin, zusatz)
    }
}

/** Titel, Tag mit Uhrzeit (oder ganztags), Ort und Kalender eines Termins. */
@Composable
internal fun KalenderTerminInhalt(termin: Termin, zusatzfarben: Zusatzfarben) {
    // All-day appointments show "ganztags". Any other appointment shows its start and end times
    // joined by an en dash.
    val zeit = if (termin.ganztags) "ganztags"
               else "${Zeit.uhrzeitVon(termin.beginn)}–${Zeit.uhrzeitVon(termin.ende)}"
    Text(termin.titel, style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.SemiBold)
    // The date comes only from the start, so an appointment that runs past midnight shows its
    // first day. The place is added only when it is not blank.
    Text(
        "${Zeit.kurzesDatum(Zeit.tagVon(termin.beginn))} · $zeit" +
            (if (termin.ort.isNotBlank()) " · ${termin.ort}" else ""),
        style = MaterialTheme.typography.labelMedium,
        color = zusatzfarben.textLeise,
    )
    // The calendar-name line is left out when the name is blank.
    if (termin.kalender.isNotBlank()) {
        Text(termin.kalender, style = MaterialTheme.typography.labelSmall, color = zusatzfarben.textLeise)
    }
}

/** Wahl des Kalenders, in den Vorsatz Aufgaben einträgt. */
@Composable
internal fun TermineKopf(stand: KalenderStand, modell: KalenderModell) {
    Karte {
        Text(
            "Aufgaben trägt Vorsatz in diesen Kalender ein:",
            style = MaterialTheme.typography.bodySmall,
            color = lokaleZusatzfarben.current.textLeise,
        )
        stand.kalender.forEach { k ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Selection is worked out by comparing each id with gewaehlterKalender, so at most
                // one row is marked when ids are unique. A click only asks the model to change the
                // selection.
                RadioButton(selected = stand.gewaehlterKalender == k.id, onClick = { modell.waehleKalender(k.id) })
                Column {
                    Text(k.name, style = MaterialTheme.typography.bodyLarge)
                    // The account line appears only for a non-blank account.
                    if (k.konto.isNotBlank()) {
                        Text(k.konto, style = MaterialTheme.typography.labelSmall, color = lokaleZusatzfarben.current.textLeise)
                    }
                }
            }
        }
    }
}
