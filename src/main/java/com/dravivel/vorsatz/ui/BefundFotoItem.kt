/*
 * Renders one list item: a full-width button for photographing a lab report, which sets the shared
 * kamera flag to true. The caller owns that MutableState, so only the caller can set the flag
 * back.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class BefundFotoItem(
    val kamera: MutableState<Boolean>
) {

    @Composable
    fun LazyItemScope.Content() {
        // Tapping sets kamera to true and never back to false.
        Button(
            { kamera.value = true }, Modifier.fillMaxWidth().height(52f.dp),
        ) { Text("Laborbefund fotografieren") }

    }
}
