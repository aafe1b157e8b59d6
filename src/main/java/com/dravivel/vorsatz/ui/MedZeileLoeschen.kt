/*
 * Draws a close icon with the accessibility description "Löschen", tinted in the muted text
 * colour.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
internal fun MedZeileLoeschen(zusatz: Zusatzfarben) {
    Icon(Icons.Filled.Close, "Löschen", tint = zusatz.textLeise)
}
