package com.dravivel.vorsatz.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Ergebnis der Vorsatz-Abnahme. */
@Serializable
data class AbnahmeErgebnis(
    val erfuellt: Boolean = false,
    val gesehen: String = "",
    val merkmal: String = "",
    val stoerung: String = "",
    val konfidenz: Double = 0.0,
    val begruendung: String = "",
    @SerialName("dauer_s") val dauerS: Double = 0.0,
)
