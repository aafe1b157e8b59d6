/*
 * Serializable record holding a dish name, a list of BestandteilNetz items, kcal, gram values, a
 * konfidenz score and a hinweis text.
 */
package com.dravivel.vorsatz.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a key missing from the input decodes as an empty string, an
 * empty list or zero.
 */
@Serializable
data class MahlzeitErgebnis(
    val gericht: String = "",
    val bestandteile: List<BestandteilNetz> = emptyList(),
    val kcal: Int = 0,
    @SerialName("eiweiss_g") val eiweissG: Double = 0.0,
    @SerialName("kohlenhydrate_g") val kohlenhydrateG: Double = 0.0,
    @SerialName("fett_g") val fettG: Double = 0.0,
    @SerialName("menge_g") val mengeG: Double = 0.0,
    val konfidenz: Double = 0.0,
    val hinweis: String = "",
)
