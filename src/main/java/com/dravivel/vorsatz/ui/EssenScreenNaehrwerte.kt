/*
 * Draws the day's nutrition card from an observed EssenStand: a calorie ring with an animated
 * count, three macro bars, water and meal figures, and buttons that log water. Because the state
 * is read through delegation, the card recomposes whenever the state changes. The protein target
 * is taken from the state as it stands, while the carbohydrate and fat targets are worked out from
 * the calorie goal. Taps call modell.trage, and the updated amount comes back through the same
 * state.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.animation.core.animateIntAsState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.dravivel.vorsatz.data.Bereich

@Composable
internal fun LazyItemScope.EssenNaehrwertKarte(stand: State<EssenStand>, zusatzfarben: Zusatzfarben, modell: EssenModell) {
    val st by stand
    Karte(Modifier.padding(top = 12.dp)) {
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = androidx.compose.foundation.layout.Arrangement.Center,
            modifier = Modifier.fillMaxWidth(),
        ) {
            // The ring's fill is eaten kcal divided by the goal; a goal of zero or below gives 0
            // so no division by zero happens. For example, 1500 of 2000 gives 0.75, and eating
            // more than the goal gives a value above 1.
            Ring(
                faktor = if (st.kcalZiel > 0) st.bilanz.kcal.toFloat() / st.kcalZiel else 0f,
                farbe = MaterialTheme.colorScheme.primary,
                modifier = Modifier.size(170.dp),
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    AnimierteKcal(st.bilanz.kcal, "kcal")
                    Text(
                        "/ ${st.kcalZiel} kcal",
                        style = MaterialTheme.typography.labelLarge,
                        color = zusatzfarben.textLeise,
                    )
                }
            }
        }
        Luft(16.dp)
        // Unlike the two macros below, the protein target is not derived from kcal but taken
        // directly from eiweissZiel.
        Makro(
            "Eiweiß",
            st.bilanz.eiweissG,
            st.eiweissZiel.toDouble(),
            zusatzfarben.fuer(Bereich.TRAINING),
        )
        // With a 2000 kcal goal the target is 2000 × 0.45 / 4 = 225 g.
        Luft(10.dp)
        // 45 % of the calorie goal, 4 kcal per gram
        Makro(
            "Kohlenhydrate",
            st.bilanz.kohlenhydrateG,
            (st.kcalZiel * 0.45) / 4,
            zusatzfarben.fuer(Bereich.ESSEN),
        )
        // With a 2000 kcal goal the target is 2000 × 0.3 / 9 ≈ 66.7 g.
        Luft(10.dp)
        // 30 % of the calorie goal, 9 kcal per gram
        Makro(
            "Fett",
            st.bilanz.fettG,
            (st.kcalZiel * 0.3) / 9,
            zusatzfarben.fuer(Bereich.ARBEIT),
        )
        Luft(16.dp)
        Row(
            horizontalArrangement = androidx.compose.foundation.layout.Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top,
            modifier = Modifier.fillMaxWidth(),
        ) {
            val ml = st.wasserMl
            val ziel = st.wasserZiel
            Kennzahl(wert = "$ml ml", beschriftung = "Wasser heute")
            Kennzahl(wert = "$ziel ml", beschriftung = "Tagesziel")
            Kennzahl(wert = st.bilanz.mahlzeiten.toString(), beschriftung = "Mahlzeiten")
        }
        Luft(12.dp)
        Row(horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // The three amounts are fixed. remember is keyed on modell and menge, so each button
            // keeps the same click lambda across recompositions and only gets a new one when the
            // model changes.
            listOf(200, 300, 500).forEach { menge ->
                val trage = remember(modell, menge) { { modell.trage(menge) } }
                OutlinedButton(onClick = trage, content = { Text("+$menge ml") })
            }
        }
    }
}

/** Die Zahl in der Ringmitte zählt weich auf ihren neuen Stand. */
@Composable
private fun AnimierteKcal(wert: Int, einheit: String) {
    // On first composition this shows wert at once; later changes count up or down from the value
    // currently shown.
    val gezeigt by animateIntAsState(targetValue = wert, label = "kcal")
    Text("$gezeigt $einheit", style = MaterialTheme.typography.headlineMedium)
}
