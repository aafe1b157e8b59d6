/*
 * Renders the card where a large project is entered with either a due date or a duration and
 * handed to the model to be split into tasks. The three input texts live in state remembered here.
 * The button's enabled flag, its label and the message line all read the shared KalenderStand,
 * which the model is expected to update while it works. After a hand-off the name and the date are
 * cleared, but the duration is kept for the next entry.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dravivel.vorsatz.data.Zeit
import java.time.LocalDate
import java.time.format.DateTimeFormatter

@Composable
internal fun ColumnScope.KalenderScreenCardContent(
    zusatz: Zusatzfarben,
    modell: KalenderModell,
    stand: State<KalenderStand>,
) {
    // remember keeps these texts across recompositions only, so they start empty again whenever
    // the card re-enters composition.
    val projektName = remember { mutableStateOf("") }
    val faelligkeit = remember { mutableStateOf("") }
    // The default "30" matches the fallback used for non-numeric input, so an untouched field and
    // an emptied one both mean 30 days.
    val dauerTage = remember { mutableStateOf("30") }
    Text(
        "Trag ein großes Vorhaben ein — dein PC zerlegt es in einzelne Aufgaben mit Fälligkeiten, und die App erinnert daran.",
        style = MaterialTheme.typography.bodyMedium,
        color = zusatz.textLeise,
    )
    Luft(10.dp)
    OutlinedTextField(
        value = projektName.value,
        onValueChange = { projektName.value = it },
        label = { Text("Vorhaben") },
        singleLine = true,
        modifier = Modifier .fillMaxWidth(),
    )
    Luft(6.dp)
    OutlinedTextField(
        value = faelligkeit.value,
        onValueChange = { faelligkeit.value = it },
        label = { Text("Fällig am (TT.MM.JJJJ)") },
        modifier = Modifier .fillMaxWidth(),
    )
    Luft(6.dp)
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
        OutlinedTextField(
            value = dauerTage.value,
            onValueChange = { dauerTage.value = it },
            label = { Text("Dauer in Tagen") },
            singleLine = true,
            modifier = Modifier .weight(1f),
        )
        // A blank or whitespace-only name makes the click do nothing. The date pattern accepts a
        // day or month written with one or two digits, and a date in the past gives a negative day
        // count that is passed on unchanged.
        OutlinedButton(
            onClick = {
                if (projektName.value.isNotBlank()) {
                    // The project text is also what the PC splits. A readable due date sets the
                    // deadline in days from today; otherwise the duration counts, where text that is
                    // not a number falls back to 30 days ("" or "abc" gives 30), but "-5" passes
                    // through as -5.
                    modell.projektZerlegen(projektName.value, projektName.value, tageBis(faelligkeit.value) ?: dauerTage.value.toIntOrNull()?: 30)
                    // The fields are cleared right after the call, whether or not the model later
                    // succeeds; dauerTage is deliberately left as it is.
                    projektName.value = ""
                    faelligkeit.value = ""
                }
            },
            modifier = Modifier .weight(1f),
            enabled = !(stand.value.projektLaeuft),
        ) {
            // While projektLaeuft is true the button is disabled and shows the working label,
            // which blocks a second submission until the model clears the flag.
            Text(if (stand.value.projektLaeuft) "Arbeitet …" else "Zerlegen")
        }
    }
    // The message and its spacer appear only when meldung holds non-whitespace text, so an empty
    // message takes no room.
    if (!stand.value.meldung.isBlank()) {
        Luft(8.dp)
        Text(stand.value.meldung, style = MaterialTheme.typography.bodyMedium)
    }
}

/** Tage von heute bis zu einem Datum „TT.MM.JJJJ“; null, wenn der Text kein solches Datum ist. */
private fun tageBis(datum: String): Int? = runCatching {
    (LocalDate.parse(datum.trim(), DateTimeFormatter.ofPattern("d.M.uuuu")).toEpochDay() - Zeit.heuteTag()).toInt()
}.getOrNull()
