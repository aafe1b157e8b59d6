/*
 * Shows one logged training as its kind in a title line above a small line with date and duration,
 * tinted with the training area colour from lokaleZusatzfarben.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.dravivel.vorsatz.data.Bereich
import com.dravivel.vorsatz.data.TrainingEintrag
import com.dravivel.vorsatz.data.Zeit

@Composable
fun TrainingEintragKarte(t: TrainingEintrag) {
    Column {
        Text(t.art, style = MaterialTheme.typography.titleMedium)
        Text(
            "${Zeit.kurzesDatum(Zeit.tagVon(t.ts))} · ${Zeit.dauer(t.dauerMin)}",
            color = lokaleZusatzfarben.current.fuer(Bereich.TRAINING),
            style = MaterialTheme.typography.labelSmall,
        )
    }
}
