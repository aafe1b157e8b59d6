package com.dravivel.vorsatz.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun LazyItemScope.FortschrittAbschnitt(posenIndex: MutableState<Int>) {
    Abschnitt("Fortschritt") {
        // Writing 0 replaces any earlier value of the index, including -1, with the first
        // position.
        OutlinedButton(onClick = { posenIndex.value = 0 }) { Text("Foto-Tagebuch verwalten") }
    }
}
