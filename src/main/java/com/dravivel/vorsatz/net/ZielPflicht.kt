/*
 * Holds one goal's title, area, frequency, time, proof type and points for kotlinx.serialization,
 * which fills any field absent from the input with its default.
 */
package com.dravivel.vorsatz.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Three properties take snake_case keys via SerialName, such as wie_oft for wieOft; all others use
 * their property names.
 */
@Serializable
data class ZielPflicht(
    val titel: String = "",
    val bereich: String = "sonstiges",
    @SerialName("wie_oft") val wieOft: String = "taeglich",
    @SerialName("anzahl_pro_woche") val anzahlProWoche: Int = 7,
    val uhrzeit: String = "18:00",
    val beweis: String = "foto",
    @SerialName("beweis_auftrag") val beweisAuftrag: String = "",
    val punkte: Int = 10
)
