/*
 * Composable list item that draws one clickable Karte listing the day's meals from the shared
 * HeuteStand state, one row per entry in wochenplanHeute. A click anywhere on the card calls
 * beiEssen. Because stand.value is read during composition, the card recomposes when that state
 * changes.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class HeuteScreenEssenItem(
        private val beiEssen: () -> Unit,
        private val stand: State<HeuteStand>,
        private val zusatz: Zusatzfarben,
    ) {

        @Composable
        operator fun invoke(scope: LazyItemScope) {
            Karte(
                modifier = Modifier.clickable { beiEssen() },
            ) {
                // Rows follow the order of wochenplanHeute; an empty list leaves the card with no
                // rows.
                for (mahlzeit in stand.value.wochenplanHeute) {
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .padding(vertical = 2.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // A fixed 90 dp width keeps the time column aligned across all rows.
                        Text(
                            mahlzeit.zeit,
                            style = MaterialTheme.typography.labelMedium,
                            color = zusatz.textLeise,
                            modifier = Modifier.width(90.dp),
                        )
                        // weight(1f) gives the name all remaining width, which pushes the kcal
                        // text to the right edge.
                        Text(
                            mahlzeit.name,
                            style = MaterialTheme.typography.bodyMedium,
                            modifier = Modifier.weight(1f),
                        )
                        // The unit is appended to the number, so 450 is shown as "450 kcal".
                        Text(
                            "${mahlzeit.kcal} kcal",
                            style = MaterialTheme.typography.labelSmall,
                            color = zusatz.textLeise,
                        )
                    }
                }
            }
        }
    }
