/*
 * Reads the suggestion from the shared EssenStand state each time the item composes, so a new
 * suggestion in that state redraws the card; while there is none, a hint shows instead.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.unit.dp

/** List item showing the current meal suggestion, or a hint while there is none. */
internal class VorschlagInhalt(
    private val stand: State<EssenStand>,
    private val zusatz: Zusatzfarben,
) {
    @Composable
        operator fun invoke(scope: LazyItemScope) {
            val vorschlag = stand.value.vorschlag
            if (vorschlag == null) {
                Leerhinweis("Der PC schlägt dir eine Mahlzeit vor, die zum Rest deines Tagesbudgets und zu deinen Werten passt.")
            } else {
                Karte {
                    Text(vorschlag.name, style = MaterialTheme.typography.titleMedium)
                    Luft(4.dp)
                    // If eiweissG is a fractional number, toInt drops the fraction, so 23.9 shows
                    // as 23 g.
                    Text(
                        "${vorschlag.kcal} kcal · ${vorschlag.eiweissG.toInt()} g Eiweiß",
                        style = MaterialTheme.typography.labelMedium, color = zusatz.textLeise,
                    )
                    // The ingredient block and its spacer appear only when there is at least one
                    // ingredient.
                    if (vorschlag.zutaten.isNotEmpty()) {
                        Luft(8.dp)
                        vorschlag.zutaten.forEach { zutat ->
                            Text("· $zutat", style = MaterialTheme.typography.bodyMedium)
                        }
                    }
                    // A reason made only of whitespace is skipped along with its spacer.
                    if (vorschlag.warum.isNotBlank()) {
                        Luft(8.dp)
                        Text(vorschlag.warum, style = MaterialTheme.typography.bodyMedium, color = zusatz.textLeise)
                    }
                }
            }
        }
}
