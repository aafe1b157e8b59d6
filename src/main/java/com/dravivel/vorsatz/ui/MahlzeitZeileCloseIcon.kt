/*
 * Renders a filled close icon, announced to accessibility services as "Löschen" and tinted with
 * zusatz.textLeise.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal class MahlzeitZeileCloseIcon(
    private val zusatz: Zusatzfarben
) {

    /**
     * As an operator, an instance is called like a composable function, for example closeIcon().
     */
    @Composable
    operator fun invoke() {
        Icon(
            Icons.Filled.Close,
            "Löschen", tint = zusatz.textLeise
        )
    }
}
