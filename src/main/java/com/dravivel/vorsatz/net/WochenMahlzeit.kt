/*
 * Serializable record; the JSON key eiweiss_g fills eiweissG, and absent keys fall back to
 * defaults.
 */
package com.dravivel.vorsatz.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class WochenMahlzeit(
    val zeit: String = "",
    val name: String = "",
    val kcal: Int = 0,
    @SerialName("eiweiss_g") val eiweissG: Double = 0.0,
)
