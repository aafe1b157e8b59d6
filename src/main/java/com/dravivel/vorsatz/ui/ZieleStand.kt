package com.dravivel.vorsatz.ui

/**
 * laeuft is true while a goal request runs; meldung holds its result text, fehler a problem with
 * the goal input, vorschlaege the suggested split per goal id.
 */
data class ZieleStand(
    val laeuft: Boolean = false,
    val meldung: String = "",
    val fehler: String? = null,
    val vorschlaege: Map<Long, String> = emptyMap(),
)
