/*
 * Returns a handler that stores m in korrektur only when invoked.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.runtime.MutableState

import com.dravivel.vorsatz.data.Mahlzeit

fun EssenKorrekturAktion(m: Mahlzeit, korrektur: MutableState<Mahlzeit?>): () -> Unit = {
    korrektur.value = m
}
