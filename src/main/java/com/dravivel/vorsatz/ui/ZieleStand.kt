package com.dravivel.vorsatz.ui

/**
 * laeuft is true while a goal request runs; meldung holds its result text.
 */
data class ZieleStand(val laeuft: Boolean = false, val meldung: String = "")
