/*
 * Provides small building blocks for entering a learning unit: a chooser between the two kinds of
 * unit with a matching topic field, a single-line numeric field, and a full-width bold button with
 * a spacer above it. None of them keeps state. Each shows the values it is given and reports
 * changes through its callbacks, so the caller owns and updates modus, thema and the field texts.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

/** Die Arten einer Lerneinheit, wie sie in Lerneinheit.art stehen, mit ihrer Anzeige. */
private val ARTEN = listOf("lesen" to "Lesen", "kurs" to "Kurs")

/** Art der Einheit (Lesen oder Kurs) und was gelernt wurde: Buch oder Kurs-Bezeichnung. */
@Composable
internal fun KursErfassungFelder(
    modus: String,
    thema: String,
    onModusGeaendert: (String) -> Unit,
    onThemaGeaendert: (String) -> Unit,
) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // There is one FilterChip per ARTEN pair, selected when modus equals its stored key. A tap
        // only reports that key, so the selection moves only once the caller passes the new modus
        // back.
        ARTEN.forEach { (art, anzeige) ->
            FilterChip(modus == art, onClick = { onModusGeaendert(art) }, label = { Text(anzeige) })
        }
    }
    // Only the key "lesen" labels the field Buch; "kurs" and any other modus value give Kurs.
    OutlinedTextField(
        value = thema,
        onValueChange = onThemaGeaendert,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(if (modus == "lesen") "Buch" else "Kurs") },
        singleLine = true,
    )
}

/** Einzeiliges Eingabefeld für eine Zahl der Einheit. */
@Composable
internal fun ParamFeld(
    wert: String,
    onWertGeaendert: (String) -> Unit,
    beschriftung: String,
    modifier: Modifier = Modifier,
) {
    // The Number keyboard is only a hint: any text can still arrive through onWertGeaendert, and
    // checking it is left to the caller.
    OutlinedTextField(
        value = wert,
        onValueChange = onWertGeaendert,
        modifier = modifier,
        label = { Text(beschriftung) },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        singleLine = true,
    )
}

/** Breiter Knopf, der eine Buchung auslöst. */
@Composable
internal fun PunktKnopf(text: String, onClick: () -> Unit) {
    // The spacer is emitted before the button, so every PunktKnopf sits 8 dp apart from whatever
    // precedes it in the parent layout.
    Luft(8.dp)
    Button(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        Text(text, fontWeight = FontWeight.Bold)
    }
}
