/*
 * Builds the parts of the work screen: a monthly header that compares earnings with the usable
 * cap, section titles, forms for shifts and jobs, and rows for single shifts and jobs. Values the
 * caller holds arrive with change callbacks, and durchgereicht wraps them into MutableState so the
 * item classes can read and write them without owning them. Each row helper wraps one shift or job
 * in a one-element list and renders index 0. Money stays in cents throughout and becomes euro text
 * only for display or input.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.dravivel.vorsatz.data.Bereich
import com.dravivel.vorsatz.data.Job
import com.dravivel.vorsatz.data.Schicht
import com.dravivel.vorsatz.data.Zeit
import com.dravivel.vorsatz.data.euro
import java.time.LocalDate
import kotlin.math.roundToInt

/**
 * Monatsübersicht: Verdienst gegen die nutzbare Grenze (Limit minus Puffer), Zeit und Schichten
 * des Monats; darunter lassen sich Limit und Puffer ändern.
 */
@Composable
internal fun ArbeitScreenHeader(
    z: Zusatzfarben,
    anteil: Float,
    nutzCap: Int,
    stand: ArbeitStand,
    schichten: List<Schicht>,
    modell: ArbeitModell,
) {
    val heute = LocalDate.now()
    // monat is the inclusive epoch-day range from the first to the last day of the current month,
    // e.g. 1 to 28 in a 28-day February; shifts whose epochTag falls inside it are counted below.
    val monat = heute.withDayOfMonth(1).toEpochDay()..heute.withDayOfMonth(heute.lengthOfMonth()).toEpochDay()
    var aendern by remember { mutableStateOf(false) }
    // The input text is keyed on the stored cents, so when the saved limit or buffer changes the
    // field restarts from the new value; otherwise an unsaved edit survives recomposition.
    var limit by remember(stand.limitCents) { mutableStateOf(euroEingabe(stand.limitCents)) }
    var puffer by remember(stand.pufferCents) { mutableStateOf(euroEingabe(stand.pufferCents)) }
    Karte(Modifier.padding(top = 12.dp)) {
        Text(stand.monatTitel, style = MaterialTheme.typography.labelMedium, color = z.textLeise)
        Luft(8.dp)
        Text(euro(stand.monatCents), style = MaterialTheme.typography.headlineMedium)
        Text("von ${euro(nutzCap)} nutzbar", style = MaterialTheme.typography.bodySmall, color = z.textLeise)
        Luft(10.dp)
        // Über der nutzbaren Grenze hart, ab 90 % warnend.
        Balken(anteil, if (anteil > 1f) z.hart else if (anteil > 0.9f) z.warnung else z.fuer(Bereich.ARBEIT))
        Luft(12.dp)
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
            Kennzahl(Zeit.dauer(stand.monatMinuten), "Zeit")
            Kennzahl(schichten.count { it.epochTag in monat }.toString(), "Schichten")
            // Rest goes negative once this month's earnings pass nutzCap.
            Kennzahl(euro(nutzCap - stand.monatCents), "Rest")
        }
        Luft(8.dp)
        Text(
            "Limit ${euro(stand.limitCents)} · Puffer ${euro(stand.pufferCents)}",
            style = MaterialTheme.typography.bodySmall,
            color = z.textLeise,
        )
        TextButton(onClick = { aendern = !aendern }) { Text(if (aendern) "Schließen" else "Grenzen ändern") }
        if (aendern) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = limit, onValueChange = { limit = it }, modifier = Modifier.weight(1f),
                    label = { Text("Limit €") }, singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                )
                OutlinedTextField(
                    value = puffer, onValueChange = { puffer = it }, modifier = Modifier.weight(1f),
                    label = { Text("Puffer €") }, singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                )
            }
            Luft(8.dp)
            // Komma als Dezimaltrenner zulassen; ein unlesbarer Betrag speichert nichts.
            OutlinedButton(onClick = {
                val l = limit.replace(",", ".").toDoubleOrNull()
                val p = puffer.replace(",", ".").toDoubleOrNull()
                if (l != null && p != null) {
                    // A value is stored only when both fields parse, and only then does the panel
                    // close. Rounding matters here: "603,5" becomes 603.5 and then 60350 cents,
                    // and 0.29 * 100 is 28.999… as a double, which roundToInt turns into 29.
                    modell.setzeGrenzen((l * 100).roundToInt(), (p * 100).roundToInt())
                    aendern = false
                }
            }, modifier = Modifier.fillMaxWidth()) { Text("Grenzen speichern") }
        }
    }
}

/** Cent als Eingabetext in Euro: 60300 → „603,00“. */
private fun euroEingabe(cents: Int): String = "${cents / 100},${(cents % 100).toString().padStart(2, '0')}"

@Composable
internal fun ArbeitScreenEintragenTitel() = Abschnitt("Schicht eintragen")

@Composable
internal fun ArbeitScreenSchichtenTitel() = Abschnitt("Schichten")

@Composable
internal fun ArbeitScreenBerufeTitel() = Abschnitt("Berufe")

/** Luft nach der letzten Karte, damit sie nicht am unteren Rand klebt. */
@Composable
internal fun ArbeitScreenLuftUnten() = Luft(24.dp)

@Composable
internal fun ArbeitScreenEmpty() = Leerhinweis("Noch keine Schichten eingetragen.")

/** Schicht eintragen: [gewaehlterJob] hält die Id des gewählten Jobs, [stunden] die Stunden. */
@Composable
internal fun ArbeitScreenForm(
    modell: ArbeitModell,
    jobs: List<Job>,
    gewaehlterJob: Long,
    onGewaehlterJobChange: (Long) -> Unit,
    stunden: String,
    onStundenChange: (String) -> Unit,
) {
    // rememberUpdatedState keeps one State across recompositions and updates its value to the
    // latest jobs list, so the item always reads the current jobs.
    ArbeitScreenItem(
        modell = modell,
        jobs = rememberUpdatedState(jobs),
        gewaehlterJob = durchgereicht(gewaehlterJob, onGewaehlterJobChange),
        stunden = durchgereicht(stunden, onStundenChange),
    )
}

/** Neuer Beruf: [jobName] hält den Namen, [jobLohn] den Stundenlohn. */
@Composable
internal fun LazyItemScope.ArbeitScreenBottom(
    modell: ArbeitModell,
    jobName: String,
    onJobNameChange: (String) -> Unit,
    jobLohn: String,
    onJobLohnChange: (String) -> Unit,
) {
    // The name and wage texts stay owned by the caller; typing reaches the caller only through the
    // change callbacks.
    with(NeuerJobItem(modell, durchgereicht(jobName, onJobNameChange), durchgereicht(jobLohn, onJobLohnChange))) {
        Content()
    }
}

@Composable
internal fun LazyItemScope.ArbeitScreenSchichtRow(
    schicht: Schicht,
    jobs: List<Job>,
    modell: ArbeitModell,
    z: Zusatzfarben,
) {
    // The single shift is wrapped in a one-element list so SchichtCardItem can render it as item
    // 0.
    with(SchichtCardItem(listOf(schicht), rememberUpdatedState(jobs), modell, z)) {
        Content(0)
    }
}

@Composable
internal fun LazyItemScope.ArbeitScreenJobRow(
    job: Job,
    modell: ArbeitModell,
    z: Zusatzfarben,
) {
    // JobCardItem is invoked with this scope and index 0, the only job in its list.
    JobCardItem(listOf(job), modell, z)(this, 0)
}

@Composable
internal fun ArbeitScreenJobLabel(job: Job) = Text(job.name)

/** Eine Schicht: Job, Tag, Dauer und Verdienst; ohne bekannten Job ohne Verdienst. */
@Composable
internal fun SchichtContent(
    modell: ArbeitModell,
    s: Schicht,
    job: Job?,
    zusatz: Zusatzfarben,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(job?.name ?: "Unbekannter Job", style = MaterialTheme.typography.bodyLarge)
            // Earnings are centsProStunde * minutes / 60 in Long arithmetic, e.g. 1250 cents an
            // hour for 90 minutes gives 1875 cents. Integer division drops any fraction of a cent,
            // and Long keeps the product from overflowing Int. Without a known job the earnings
            // part is left out.
            Text(
                "${Zeit.kurzesDatum(s.epochTag)} · ${Zeit.dauer(s.minuten)}" +
                    (job?.let { " · ${euro(it.centsProStunde.toLong() * s.minuten / 60L)}" } ?: ""),
                style = MaterialTheme.typography.labelMedium,
                color = zusatz.textLeise,
            )
        }
        IconButton(onClick = DeleteSchichtAction(modell, s)) {
            Icon(Icons.Filled.Close, contentDescription = "Löschen", tint = zusatz.textLeise)
        }
    }
}

/** Ein Beruf mit Stundenlohn. */
@Composable
internal fun JobContent(
    modell: ArbeitModell,
    job: Job,
    zusatz: Zusatzfarben,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(job.name, style = MaterialTheme.typography.bodyLarge)
            Text("${euro(job.centsProStunde)} pro Stunde", style = MaterialTheme.typography.labelMedium, color = zusatz.textLeise)
        }
        // The job is deleted right away, with no confirmation step.
        IconButton(onClick = { modell.jobLoeschen(job) }) {
            Icon(Icons.Filled.Close, contentDescription = "Löschen", tint = zusatz.textLeise)
        }
    }
}

/** Reicht einen Wert, den der Aufrufer hält, mit seiner Änderung als MutableState weiter. */
private fun <T> durchgereicht(wert: T, aendern: (T) -> Unit): MutableState<T> = object : MutableState<T> {
    // A read returns the value captured at creation, not a live one; a write only calls aendern,
    // so the new value shows up after the caller recomposes and passes it back in.
    override var value: T
        get() = wert
        set(neu) = aendern(neu)
    // Destructuring yields the same captured value and the change callback that setting value
    // uses.
    override fun component1() = wert
    override fun component2() = aendern
}
