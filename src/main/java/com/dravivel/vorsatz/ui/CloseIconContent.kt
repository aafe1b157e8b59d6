/*
 * Draws the filled close icon, labelled "Löschen" for accessibility and tinted with
 * zusatz.textLeise.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
internal fun CloseIconContent(
    zusatz: Zusatzfarben
) {
    Icon(
        Icons.Filled.Close, "Löschen",
        tint = zusatz.textLeise
    )
}
