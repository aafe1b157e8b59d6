/*
 * Shows the meldung of the current EssenStand; because stand.value is read during composition, the
 * text recomposes whenever the state changes.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

@Composable
fun ColumnScope.EssenStandInhalt(stand: State<EssenStand>) {
    Text(stand.value.meldung, style = MaterialTheme.typography.bodyMedium)
}
