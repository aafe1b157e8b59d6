/*
 * Draws the close icon tinted with zusatz.textLeise, with "Löschen" as its accessibility
 * description.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
internal fun ZieleLoeschenIcon(zusatz: Zusatzfarben) {
    Icon(
        Icons.Filled.Close,
        contentDescription = "Löschen",
        tint = zusatz.textLeise
    )
}
