/*
 * Provides the cards of the training area: the header of a running workout, one card per plan day
 * with start and swap buttons, the home or gym switch, the training summary, and a divider. All of
 * them are stateless. They read PlanTag or KoerperStand values and send taps either to
 * KoerperModell, using the plan day's index, or to a callback. The index passed to PlanTagKarte is
 * the only link between a card and the day the model acts on.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dravivel.vorsatz.data.PlanTag
import com.dravivel.vorsatz.data.Uebungen

/** Kopf des laufenden Workouts: der Tag und seine Übungen. */
@Composable
internal fun PlanTagKopf(tag: PlanTag, zusatz: Zusatzfarben) {
    Column(Modifier.padding(top = 12.dp)) {
        Text(tag.name, style = MaterialTheme.typography.headlineSmall)
        // The exercise count comes from the size of tag.uebungen.
        Text(
            "${tag.uebungen.size} Übungen · pro Satz Gewicht und Wiederholungen eintragen",
            color = zusatz.textLeise,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

/** Ein Tag des Trainingsplans: seine Übungen, jede tauschbar, und der Start des Workouts. */
@Composable
internal fun PlanTagKarte(tag: PlanTag, modell: KoerperModell, index: Int, zusatz: Zusatzfarben) {
    Karte {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(tag.name, Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
            // Starting passes only this day's index to the model.
            Button(onClick = { modell.starteWorkout(index) }) { Text("Starten") }
        }
        tag.uebungen.forEach { pu ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    // The exercise name is looked up by its key; an unknown key shows the raw key
                    // rather than failing.
                    Text(Uebungen.nach(pu.schluessel)?.name ?: pu.schluessel, style = MaterialTheme.typography.bodyMedium)
                    // wiederholungen is already text and is shown as is.
                    Text(pu.wiederholungen, color = zusatz.textLeise, style = MaterialTheme.typography.labelSmall)
                }
                // Tauschen sperrt die Übung und setzt eine derselben Muskelgruppe ein.
                TextButton(onClick = { modell.ersetzeUebung(index, pu.schluessel) }) { Text("Tauschen") }
            }
        }
    }
}

/** Die Wahl für den nächsten Plan: zuhause ohne Geräte oder im Studio. */
@Composable
internal fun ZuhauseSchalter(zuhause: Boolean, onWechsel: (Boolean) -> Unit) {
    Karte {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                if (zuhause) "Zuhause, ohne Geräte" else "Im Studio, mit Geräten",
                Modifier.weight(1f),
                style = MaterialTheme.typography.bodyMedium,
            )
            // The switch is controlled: every change goes through onWechsel, and it flips only
            // when the caller passes a new zuhause.
            Switch(checked = zuhause, onCheckedChange = onWechsel)
        }
    }
}

/** Die Trainingsbilanz: Wochenserie, Einheiten, Sätze, Läufe und persönliche Bestwerte. */
@Composable
internal fun ZeitraumKarte(stand: KoerperStand, zusatz: Zusatzfarben) {
    val s = stand.stats
    Karte {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
            // Three figures in equal space: weekly streak, total sessions and total sets.
            Kennzahl(s.serieWochen.toString(), "Wochen in Serie")
            Kennzahl(s.einheitenGesamt.toString(), "Einheiten")
            Kennzahl(s.saetzeGesamt.toString(), "Sätze")
        }
        // The run line appears only once at least one run exists.
        if (s.laeufeGesamt > 0) {
            Luft(8.dp)
            // Example: 12340 m gives "12.3 km", and a pace of 330 s/km gives "5:30". %02d pads the
            // seconds, so 305 shows as "5:05". format uses the default locale, so the decimal mark
            // may be a comma.
            Text(
                "${s.laeufeGesamt} Läufe · längster %.1f km · beste Pace %d:%02d min/km"
                    .format(s.laengsterLaufM / 1000.0, s.bestePaceSekProKm / 60, s.bestePaceSekProKm % 60),
                color = zusatz.textLeise,
                style = MaterialTheme.typography.labelSmall,
            )
        }
        // The gap is added once before the record list, and only when records exist.
        if (s.rekorde.isNotEmpty()) Luft(8.dp)
        // „Bankdrücken · 40.0 kg × 6"; ohne Gewicht nur die Wiederholungen.
        s.rekorde.forEach { r ->
            Text(
                r.uebungName + " · " + (if (r.gewichtKg > 0) "${r.gewichtKg} kg × " else "× ") + r.wiederholungen,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

/** Eine leise Linie zwischen den Blöcken. */
@Composable
internal fun Trennlinie() {
    // A divider in the border colour with 8dp above and below it.
    HorizontalDivider(Modifier.padding(vertical = 8.dp), color = lokaleZusatzfarben.current.rand)
}
