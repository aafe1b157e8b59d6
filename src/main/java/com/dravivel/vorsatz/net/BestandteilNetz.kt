package com.dravivel.vorsatz.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Ein Bestandteil mit Menge, Nährwerten und Quelle. */
@Serializable
data class BestandteilNetz(
    val name: String = "",
    @SerialName("menge_g") val mengeG: Double = 0.0,
    val kcal: Double = 0.0,
    @SerialName("eiweiss_g") val eiweissG: Double = 0.0,
    @SerialName("kohlenhydrate_g") val kohlenhydrateG: Double = 0.0,
    @SerialName("fett_g") val fettG: Double = 0.0,
    val quelle: String = "",
)
