/*
 * Renders the settings card for the time budget: a switch that turns the budget on or off, three
 * number fields for budget, repetitions and credit, a scrollable row of app chips, and a save
 * button. Whoever builds the card holds the text in the three MutableState fields; the card only
 * reads and writes their values. Each action passes a full set of five values to
 * modell.setzeSpass, filling in the unchanged ones from the einstellungen snapshot. The card never
 * stores the result itself: the chips and the switch show whatever einstellungen and gewaehlt hold
 * when the card is next built.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.dravivel.vorsatz.data.Einstellungen
import com.dravivel.vorsatz.enforce.SpassRegeln

/**
 * The einstellungen and gewaehlt values passed in are read-only snapshots. A click that builds on
 * them only sees a new state once the caller builds the card again with fresh values.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal class EinstellungenKarte(
    private val modell: EinstellungenModell,
    private val einstellungen: Einstellungen,
    private val budget: MutableState<String>,
    private val wdh: MutableState<String>,
    private val gutschrift: MutableState<String>,
    private val zusatz: Zusatzfarben,
    private val verbrauchtMin: Long,
    private val gewaehlt: Set<String>,
) {
    /**
     * Because it is an extension on ColumnScope, it can only be called inside a Column. That
     * receiver is also what lets Modifier.weight be used in the rows below.
     */
    @Composable
    fun ColumnScope.Inhalt() {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text("Zeitbudget aktiv", style = MaterialTheme.typography.titleMedium)
                Text(
                    "Nach dem Tagesbudget legt sich der Liegestütz-Riegel über die gewählten Apps. " +
                            "Heute verbraucht: $verbrauchtMin min.",
                    color = zusatz.textLeise,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // Toggling sends the stored budget, repetitions, credit and apps, not the text in the
            // fields. For example, typing 30 into the budget field and then flipping the switch
            // keeps the old stored budget until the save button is pressed.
            Switch(
                checked = einstellungen.spassAn,
                onCheckedChange = { z ->
                    modell.setzeSpass(
                        z, einstellungen.spassBudgetMin, einstellungen.spassWiederholungen,
                        einstellungen.spassGutschriftMin, einstellungen.spassApps,
                    )
                },
            )
        }
        Luft(10.dp)

        Row(horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top) {
            // The number keyboard does not block other input. The fields can hold any text, and
            // they are only parsed when a chip or the save button is clicked.
            OutlinedTextField(
                value = budget.value, onValueChange = { budget.value = it },
                label = { Text("Budget min/Tag") }, modifier = Modifier.weight(1f),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
            )
            OutlinedTextField(
                value = wdh.value, onValueChange = { wdh.value = it },
                label = { Text("Wdh. pro min") }, modifier = Modifier.weight(1f),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
            )
            OutlinedTextField(
                value = gutschrift.value, onValueChange = { gutschrift.value = it },
                label = { Text("Gutschrift min") }, modifier = Modifier.weight(1f),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
            )
        }
        Luft(10.dp)

        // The horizontal scroll lets a long list of apps run past the edge of the card instead of
        // being squeezed.
        Row(
            modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            SpassRegeln.STANDARD_APPS.forEach { (pkg, name) ->
                val an = pkg in gewaehlt
                FilterChip(
                    selected = an,
                    onClick = {
                        val neu = if (pkg in gewaehlt) gewaehlt - pkg else gewaehlt + pkg
                        modell.setzeSpass(
                            einstellungen.spassAn,
                            budget.value.toIntOrNull() ?: einstellungen.spassBudgetMin,
                            wdh.value.toIntOrNull() ?: einstellungen.spassWiederholungen,
                            gutschrift.value.toIntOrNull() ?: einstellungen.spassGutschriftMin,
                            neu.joinToString(","),
                        )
                    },
                    label = { Text(name) },
                )
            }
        }
        Luft(10.dp)
        // This saves the three field values, parsed with the same fallback as the chips, while
        // keeping the stored on/off state and the stored app list.
        OutlinedButton(
            onClick = {
                modell.setzeSpass(
                    einstellungen.spassAn,
                    budget.value.toIntOrNull() ?: einstellungen.spassBudgetMin,
                    wdh.value.toIntOrNull() ?: einstellungen.spassWiederholungen,
                    gutschrift.value.toIntOrNull() ?: einstellungen.spassGutschriftMin,
                    einstellungen.spassApps,
                )
            },
            modifier = Modifier.fillMaxWidth(),
        ) { Text("Budget, Gutschrift & Einmal-pro-Minute sichern") }
        Luft(10.dp)
        Text(
            "Jeden Abend gibt es dafür Punkte — zweifach: für ein knapp gewähltes Budget UND für " +
                    "tatsächlich wenig genutzte Zeit, unabhängig voneinander. Wer sich 3 Stunden erlaubt, " +
                    "bekommt dafür keine Punkte, egal wie wenig er am Ende nutzt — am besten ist ein niedriges " +
                    "Budget, das auch eingehalten wird.",
            color = zusatz.textLeise,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}
