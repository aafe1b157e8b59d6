package com.dravivel.vorsatz.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.dravivel.vorsatz.data.PlanUebung
import com.dravivel.vorsatz.data.Uebung

/** Eine Körper-Übungskarte mit ihren Satzfeldern. */
internal class KoerperItem(
    private val pu: PlanUebung,
    private val u: Uebung,
    private val stand: State<KoerperStand>,
    private val zusatz: Zusatzfarben,
    private val eingaben: SnapshotStateMap<String, String>,
    private val ui: Int,
) {
    /**
     * Each satz row keeps its typed text in the shared eingaben map under "<ui>-<satz>-kg" and
     * "<ui>-<satz>-wdh", so the value outlives recomposition; for ui 2 the first set's weight is
     * stored under "2-0-kg". Reading stand.value here recomposes the card whenever KoerperStand
     * changes.
     */
    @Composable
    fun LazyItemScope.Content() {
        Karte {
            // The name's weight(1f) takes all free width and pushes the last values to the row's
            // end; a last weight of 0 shows only repetitions, so (0, 12) reads "Zuletzt: 12".
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(u.name, Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                // „Zuletzt: 60 kg × 8" — die letzten Werte dieser Übung, falls vorhanden.
                stand.value.letzteWerte[pu.schluessel]?.let { (kg, wdh) ->
                    Text(
                        "Zuletzt: " + if (kg > 0) "${kg.toInt()} kg × $wdh" else "$wdh",
                        color = zusatz.textLeise, style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
            // Steigerungshinweis für diese Übung, falls vorhanden.
            stand.value.steigerung[pu.schluessel]?.let {
                Luft(4.dp)
                Text(it, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelSmall)
            }
            Luft(8.dp)

            // Spaltenkopf für die Satzfelder.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // The weights 0.5, 1 and 1 are the same as in each input row, so the headings sit
                // above their columns.
                Text("SATZ", color = zusatz.textLeise, style = MaterialTheme.typography.labelSmall, modifier = Modifier.weight(0.5f))
                Text("KG", color = zusatz.textLeise, style = MaterialTheme.typography.labelSmall, modifier = Modifier.weight(1f))
                Text("WDH", color = zusatz.textLeise, style = MaterialTheme.typography.labelSmall, modifier = Modifier.weight(1f))
            }
            // Draws one row for each planned set, and a plan with 0 sets shows only the heading;
            // satz counts from 0 and is shown from 1.
            repeat(pu.saetze) { satz ->
                Luft(4.dp)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text("${satz + 1}", style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(0.5f))
                    // A missing key shows an empty field, and the text is stored exactly as typed
                    // without being parsed; the Number keyboard only changes the on-screen keys.
                    OutlinedTextField(
                        value = eingaben["$ui-$satz-kg"] ?: "",
                        onValueChange = { eingaben["$ui-$satz-kg"] = it },
                        modifier = Modifier.weight(1f),
                        placeholder = { KoerperKgPlaceholder(pu, stand) },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        singleLine = true,
                    )
                    OutlinedTextField(
                        value = eingaben["$ui-$satz-wdh"] ?: "",
                        onValueChange = { eingaben["$ui-$satz-wdh"] = it },
                        modifier = Modifier.weight(1f),
                        placeholder = { KoerperWdhPlaceholder(pu, stand) },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        singleLine = true,
                    )
                }
            }

        }
    }
}

/** Platzhalter im kg-Feld: das Gewicht vom letzten Mal, sonst „kg". */
@Composable
private fun KoerperKgPlaceholder(pu: PlanUebung, stand: State<KoerperStand>) {
    // takeIf turns a stored weight of 0 into null, so an exercise last done without weight falls
    // back to "kg".
    Text(stand.value.letzteWerte[pu.schluessel]?.first?.takeIf { it > 0 }?.toString() ?: "kg")
}

/** Platzhalter im Wiederholungsfeld: die Wiederholungen vom letzten Mal, sonst die Vorgabe des Plans. */
@Composable
private fun KoerperWdhPlaceholder(pu: PlanUebung, stand: State<KoerperStand>) {
    // Without last values, the plan's text after the first "× " is used, so "3 × 8-12" gives
    // "8-12"; if there is no "× ", substringAfter returns the whole string.
    Text(stand.value.letzteWerte[pu.schluessel]?.second?.toString() ?: pu.wiederholungen.substringAfter("× "))
}
