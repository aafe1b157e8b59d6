/*
 * Composable list item that shows a fixed notice in a Karte with the warnung colour. The notice
 * has a title line and a body text drawn in the quieter textLeise colour.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

class HeuteScreenFehlerItem(
        private val zusatz: Zusatzfarben,
    ) {

        @Composable
        operator fun invoke(scope: LazyItemScope) {
            Karte(farbe = zusatz.warnung) {
                Text("Der PC ist noch nicht verbunden.", style = MaterialTheme.typography.titleMedium)
                Text(
                    "Ohne Verbindung können Beweisfotos nicht abgenommen und Pläne nicht berechnet werden. " +
                        "Die Verbindung steht in den Einstellungen.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = zusatz.textLeise,
                )
            }
        }
    }
