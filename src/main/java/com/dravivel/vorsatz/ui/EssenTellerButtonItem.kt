/*
 * Draws a full-width button, 56dp high with 16dp rounded corners, that sets kamera with snack mode
 * switched off.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * snackModus is set to false in the same click before kamera is set, so a true value left by the
 * snack button in EssenAktionenItem does not carry over.
 */
@Composable
fun LazyItemScope.EssenTellerButtonItem(
    snackModus: MutableState<Boolean>,
    kamera: MutableState<Boolean>,
) = Button(
    onClick = { snackModus.value = false; kamera.value = true },
    modifier = Modifier.fillMaxWidth().height(56.dp),
    shape = RoundedCornerShape(16.dp),
    content = { TellerButtonInhalt() },
)

/** Beschriftung des großen Knopfs: der Teller, nicht der Snack. */
@Composable
private fun TellerButtonInhalt() = Text("Teller fotografieren")
