/*
 * Renders one health value as a card: GesundheitswertKarte puts KoerperKarteInhalt inside a Karte
 * with 14 dp padding on every side, and the content sets a text column beside a delete button tied
 * to the model and entry.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dravivel.vorsatz.data.Gesundheitswert
import com.dravivel.vorsatz.data.Zeit

@Composable
internal fun GesundheitswertKarte(
    eintrag: Gesundheitswert, modell: KoerperModell, zusatz: Zusatzfarben
) {
    Karte(innen = PaddingValues(14.dp)) {
        KoerperKarteInhalt(modell, eintrag, zusatz)
    }
}

/** Ein bestätigter Wert: Name, Zahl mit Referenz, Tag und Herkunft, rechts das Löschen. */
@Composable
internal fun KoerperKarteInhalt(modell: KoerperModell, eintrag: Gesundheitswert, zusatz: Zusatzfarben) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) gives the column all row width the icon button does not take.
        Column(Modifier.weight(1f)) {
            Text(eintrag.name, style = MaterialTheme.typography.titleMedium)
            // Ein auffälliger Wert steht in der Warnfarbe.
            Text(
                "${eintrag.wert} ${eintrag.einheit}" + referenzText(eintrag),
                color = if (eintrag.auffaellig) zusatz.warnung else zusatz.textLeise,
                style = MaterialTheme.typography.bodyMedium,
            )
            // The timestamp goes through Zeit.tagVon before Zeit.kurzesDatum, and the source
            // follows after a middle dot.
            Text(
                "${Zeit.kurzesDatum(Zeit.tagVon(eintrag.ts))} · ${eintrag.quelle}",
                color = zusatz.textLeise,
                style = MaterialTheme.typography.labelSmall,
            )
        }
        // LoescheAktion builds the click handler from the model and this entry, and LoeschenSymbol
        // draws the icon through its Content().
        IconButton(onClick = LoescheAktion(modell, eintrag)) {
            LoeschenSymbol(zusatz).Content()
        }
    }
}
