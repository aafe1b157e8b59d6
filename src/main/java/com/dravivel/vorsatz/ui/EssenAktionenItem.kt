/*
 * Lays out two equal-width outlined buttons in one lazy-list row. Each click only writes to the
 * MutableState flags passed in, and whoever holds those states reacts to the change.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Both buttons take weight(1f), so they split what is left of the row after the 8dp gap evenly;
 * Alignment.Top lines them up at the top if their heights differ.
 */
@Composable
fun LazyItemScope.EssenAktionenItem(
    snackModus: MutableState<Boolean>,
    kamera: MutableState<Boolean>,
    feier: MutableState<Boolean>,
) = Row(
    horizontalArrangement = Arrangement.spacedBy(8.dp),
    verticalAlignment = Alignment.Top,
) {
    // Sets snackModus before kamera, so the camera opens in snack mode; EssenTellerButtonItem
    // clears it instead.
    OutlinedButton(
        onClick = { snackModus.value = true; kamera.value = true },
        modifier = Modifier.weight(1f),
        content = { SnackButtonInhalt() },
    )
    // Sets only feier and leaves snackModus and kamera as they are.
    OutlinedButton(
        onClick = { feier.value = true },
        modifier = Modifier.weight(1f),
        content = { FeierButtonInhalt() },
    )
}

/** Beschriftung des Snack-Knopfs: er öffnet die Kamera im Snack-Modus. */
@Composable
private fun SnackButtonInhalt() = Text("Snack")

@Composable
private fun FeierButtonInhalt() = Text("Feier")
