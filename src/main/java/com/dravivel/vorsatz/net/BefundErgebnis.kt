/*
 * Serializable holder of BefundWert entries and two strings; fields missing from the input decode
 * to empty defaults.
 */
package com.dravivel.vorsatz.net

import kotlinx.serialization.Serializable

@Serializable
data class BefundErgebnis(
    val werte: List<BefundWert> = emptyList(),
    val datum: String = "",
    val hinweis: String = "",
)
