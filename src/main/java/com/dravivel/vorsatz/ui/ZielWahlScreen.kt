/*
 * Shows a scrollable list of every entry in Lebensziele.ALLE as a tappable card and lets the user
 * pick any number of them. The picked keys live in a remembered snapshot state list, so each tap
 * triggers recomposition and the card border, icon and tint follow the selection. The continue
 * button stays disabled until at least one key is picked, and then it hands a copy of the keys to
 * the view model's speichere.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.RadioButtonUnchecked
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

@Composable
fun ZielWahlScreen(modell: ZielWahlModell = viewModel()) {
    val z = lokaleZusatzfarben.current
    // Holds schluessel values in tap order. A key is added only when it is absent, so the list
    // never holds duplicates. For example, tapping A, then B, then A again leaves [B].
    val gewaehlt = remember { mutableStateListOf<String>() }

    Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Luft(24.dp)
            Text("Was soll aus dir werden?", style = MaterialTheme.typography.headlineMedium)
            Text(
                "Wähle alles, was zählt — die App richtet Essen, Training und Pflichten danach aus. Änderbar jederzeit in den Einstellungen.",
                color = z.textLeise,
                style = MaterialTheme.typography.bodyMedium
            )
            Luft(8.dp)

            // Reading gewaehlt here subscribes the composition to it, so a toggle recomposes every
            // card with a fresh value of an.
            Lebensziele.ALLE.forEach { ziel ->
                val an = ziel.schluessel in gewaehlt
                // Selected goals get the primary colour as border
                Karte(
                    Modifier.clickable {
                        // Uses the an captured at the last composition. Each toggle recomposes, so
                        // this value matches the list state when the next tap arrives.
                        if (an) gewaehlt.remove(ziel.schluessel) else gewaehlt.add(ziel.schluessel)
                    },
                    if (an) MaterialTheme.colorScheme.primary else z.rand
                ) {
                    Row(verticalAlignment = Alignment.Top) {
                        Icon(
                            if (an) Icons.Outlined.CheckCircle else Icons.Outlined.RadioButtonUnchecked,
                            null,
                            tint = if (an) MaterialTheme.colorScheme.primary else z.textLeise
                        )
                        Spacer(Modifier.width(10.dp))
                        Column {
                            Text(ziel.name, fontWeight = FontWeight.Bold)
                            Text(ziel.hinweis, color = z.textLeise, style = MaterialTheme.typography.bodyMedium)
                        }
                    }
                }
            }

            Luft(8.dp)
            // toList hands speichere a fixed copy, so later taps do not change what was passed.
            // The enabled flag below means the button cannot fire with an empty selection.
            Button(
                onClick = { modell.speichere(gewaehlt.toList()) {} },
                enabled = gewaehlt.isNotEmpty(),
                modifier = Modifier.fillMaxWidth().height(56.dp),
                shape = RoundedCornerShape(16.dp)
            ) { Text("Weiter", fontWeight = FontWeight.SemiBold) }
            Luft(24.dp)
        }
    }
}
