/*
 * Shows the Health Connect status and today's steps from one KoerperStand snapshot, and offers a
 * button that either asks for read permissions or triggers a sync. Reading stand.value makes the
 * card recompose when the state changes. The permission request goes through uhrLauncher with
 * modell.uhr.rechte, so whoever registered the launcher handles the granted set. When already
 * connected, the button calls modell.uhrAbgleichen directly.
 */
package com.dravivel.vorsatz.ui

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Die Uhr-Karte: Health Connect verbinden, Schritte von heute, Trainings übernehmen. */
internal class UhrKarte(
    val zusatz: Zusatzfarben,
    val uhrLauncher: ManagedActivityResultLauncher<Set<String>, Set<String>>,
    val modell: KoerperModell,
    val stand: State<KoerperStand>
) {

    @Composable
    fun ColumnScope.Content() {
        // --- Uhr ---
        val s = stand.value
        // The branches are checked in order. A missing Health Connect wins over the connection
        // flag, and the step count appears only when the service is both available and connected.
        Text(
            when {
                !s.uhrVerfuegbar -> "Health Connect fehlt auf diesem Gerät — ohne es liest Vorsatz keine Uhr."
                !s.uhrVerbunden -> "Erlaube Vorsatz, Schritte und Trainings aus Health Connect zu lesen."
                else -> "Heute ${s.schritte} Schritte."
            },
            style = MaterialTheme.typography.bodyMedium
        )
        // A blank uhrMeldung, including one of only spaces, hides both the extra line and its
        // spacer.
        if (s.uhrMeldung.isNotBlank()) {
            Luft(4.dp)
            Text(s.uhrMeldung, color = zusatz.textLeise, style = MaterialTheme.typography.labelSmall)
        }
        // Without Health Connect no button is emitted, so that state offers only the text.
        if (s.uhrVerfuegbar) {
            Luft(8.dp)
            // Ohne Rechte fragt der Knopf erst danach; der Rückruf gleicht dann ab.
            OutlinedButton(
                { if (s.uhrVerbunden) modell.uhrAbgleichen() else uhrLauncher.launch(modell.uhr.rechte) },
                Modifier.fillMaxWidth()
            ) { Text(if (s.uhrVerbunden) "Trainings der Uhr übernehmen" else "Uhr verbinden") }
        }
    }
}
