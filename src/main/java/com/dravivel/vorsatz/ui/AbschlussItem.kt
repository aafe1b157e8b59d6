/*
 * Builds the closing block of a workout list: a full-width save button and an outlined cancel
 * button. Typed values sit in a SnapshotStateMap shared with the input fields, and speichern reads
 * it only when save is clicked, turning each filled set into a Triple that goes to
 * modell.schliesseWorkout together with the day name. Cancel just calls modell.brichWorkoutAb, and
 * both labels go through Ziffer with font padding turned off.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dravivel.vorsatz.data.PlanTag
import kotlin.Triple

internal class AbschlussItem(
    val tag: PlanTag,
    val eingaben: SnapshotStateMap<String, String>,
    val modell: KoerperModell
) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Button(
            onClick = { speichern(tag, modell, eingaben) },
            modifier = Modifier.fillMaxWidth().height(52.dp)
        ) {
            Ziffer("Tag abschließen  ·  Training speichern", 15.sp, FontWeight.SemiBold, MaterialTheme.colorScheme.onPrimary,
                keinPolster = true)
        }
        Luft(6.dp)
        OutlinedButton(onClick = { modell.brichWorkoutAb() },
            modifier = Modifier.fillMaxWidth()) {
            Ziffer("Abbrechen", 14.sp, FontWeight.Medium, lokaleZusatzfarben.current.hart,
                keinPolster = true)
        }
        Luft(24.dp)
    }
}

// Sammelt alle Sätze mit Wiederholungen > 0 aus den Eingaben
// (Schlüssel: "<Übungsindex>-<Satzindex>-wdh" bzw. "-kg").
private fun speichern(
    tag: PlanTag,
    modell: KoerperModell,
    eingaben: SnapshotStateMap<String, String>
) {
    val sets = mutableListOf<Triple<String, Double, Int>>()
    // ui and si are zero-based and must match the keys the inputs were written under; for example
    // "0-1-wdh"="8" and "0-1-kg"="62,5" give Triple(schluessel, 62.5, 8).
    tag.uebungen.forEachIndexed { ui, uebung ->
        repeat(uebung.saetze) { si ->
            val wdh = (eingaben["$ui-$si-wdh"] ?: "").toIntOrNull() ?: 0
            val kg = (eingaben["$ui-$si-kg"] ?: "").replace(",", ".")
                .toDoubleOrNull() ?: 0.0
            // Sets with missing, non-numeric or zero reps are skipped even if a weight was
            // entered.
            if (wdh > 0) sets.add(Triple(uebung.schluessel, kg, wdh))
        }
    }
    modell.schliesseWorkout(sets, tag.name)
}

/** Ein Text in fester Größe und Stärke; [keinPolster] lässt den Innenabstand der Schrift weg. */
@Composable
private fun Ziffer(text: String, groesse: TextUnit, gewicht: FontWeight, farbe: Color, keinPolster: Boolean = false) {
    Text(
        text, color = farbe, fontSize = groesse, fontWeight = gewicht,
        style = LocalTextStyle.current.copy(platformStyle = PlatformTextStyle(includeFontPadding = !keinPolster)),
    )
}
