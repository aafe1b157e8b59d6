/*
 * Renders a delete symbol as a filled close icon, tinted with the textLeise colour of the given
 * Zusatzfarben.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal class LoeschenSymbol(
    private val zusatz: Zusatzfarben,
) {

    @Composable
    internal fun Content() {
        // Screen readers announce this icon as "Löschen".
        Icon(
            Icons.Filled.Close,
            contentDescription = "Löschen",
            tint = zusatz.textLeise,
        )
    }
}
