/*
 * Serializable record whose defaults let any absent JSON key decode to an empty or zero value.
 */
package com.dravivel.vorsatz.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Vorschlag(
    val name: String = "",
    val kcal: Int = 0,
    @SerialName("eiweiss_g") val eiweissG: Double = 0.0,
    val zutaten: List<String> = emptyList(),
    val warum: String = "",
)
