/*
 * Shows a progress-photo card with a status text based on the age of the first list entry, a
 * comparison button per pose, and the model's praise and body-fat estimate when present. Photos
 * and status arrive as State, so the card recomposes when they change. A pose button calls
 * modell.vergleicheFortschritt, and its results are read back from stand.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.unit.dp
import com.dravivel.vorsatz.data.FortschrittFoto
import com.dravivel.vorsatz.data.Zeit

@Composable
fun LazyItemScope.FotoVergleichKarte(
    fortschritt: State<List<FortschrittFoto>>,
    zusatz: Zusatzfarben,
    modell: KoerperModell,
    stand: State<KoerperStand>,
) {
    val neuste = fortschritt.value.firstOrNull()
    // Elapsed milliseconds are integer-divided by 86,400,000, so an age of 13.9 days gives 13. The
    // value is null for an empty list or a null ts.
    val tageHer = neuste?.ts?.let { ((Zeit.jetzt() - it) / 86_400_000L).toInt() }
    Karte {
        Text(
            when {
                // This branch is checked first and covers an empty list too.
                neuste?.ts == null ->
                    "Alle zwei Wochen drei Fotos in festen Posen — nur verschlüsselt auf " +
                        "deinem Handy. Der PC vergleicht alt und neu und sagt dir ehrlich, " +
                        "was sich tut."
                // A timestamp 20 days old gives 20 and the reminder, while 13 days falls through
                // to the summary.
                tageHer != null && tageHer >= 14 ->
                    "Die letzten Aufnahmen sind $tageHer Tage her — Zeit für neue Fotos."
                else -> "Letzte Aufnahmen vor $tageHer Tagen · ${fortschritt.value.size} Fotos insgesamt."
            },
            color = zusatz.textLeise,
            style = MaterialTheme.typography.bodyMedium,
        )
        // Vergleich nur ab zwei Fotos je Pose verfügbar.
        if (fortschritt.value.count { it.pose == "FRONT" } >= 2) {
            Luft(10.dp)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each pose needs two photos of its own, but the FRONT check above gates the whole
                // row.
                Pose.entries.forEach { pose ->
                    if (fortschritt.value.count { it.pose == pose.name } >= 2) {
                        OutlinedButton(onClick = { modell.vergleicheFortschritt(pose) }) {
                            // While a comparison runs, every visible button reads "läuft".
                            Text(if (stand.value.fortschrittLaeuft) "läuft" else pose.anzeige)
                        }
                    }
                }
            }
        }
        val lob = stand.value.fortschrittLob
        if (lob.isNotBlank()) {
            Luft(10.dp)
            Karte(farbe = MaterialTheme.colorScheme.primary) {
                Text(lob, style = MaterialTheme.typography.bodyMedium)
                val kfa = stand.value.fortschrittKfa
                // The estimate appears only inside the praise card, so a kfa without lob stays
                // hidden.
                if (kfa.isNotBlank()) {
                    Luft(4.dp)
                    Text(
                        "Grobe Körperfett-Schätzung: $kfa % — Modell-Eindruck, kein Messwert.",
                        color = zusatz.textLeise,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
        }
    }
}
