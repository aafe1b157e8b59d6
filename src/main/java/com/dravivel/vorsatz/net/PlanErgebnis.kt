/*
 * Holds a decoded plan: daily calorie, protein and water targets, plus meals, training, notes and
 * a justification, read from snake_case JSON keys.
 */
package com.dravivel.vorsatz.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so missing JSON keys decode as zero or empty instead of failing.
 */
@Serializable
data class PlanErgebnis(
    @SerialName("kcal_ziel") val kcalZiel: Int = 0,
    @SerialName("eiweiss_ziel_g") val eiweissZielG: Int = 0,
    @SerialName("wasser_ziel_ml") val wasserZielMl: Int = 0,
    val mahlzeiten: List<PlanMahlzeit> = emptyList(),
    val training: List<PlanTraining> = emptyList(),
    val hinweise: List<String> = emptyList(),
    val begruendung: String = "",
)
