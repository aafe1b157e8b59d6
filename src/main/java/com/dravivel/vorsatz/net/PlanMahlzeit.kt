/*
 * Serializable record; eiweissG uses the key eiweiss_g, and absent keys decode as empty or zero.
 */
package com.dravivel.vorsatz.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PlanMahlzeit(
    val zeit: String = "",
    val name: String = "",
    val kcal: Int = 0,
    @SerialName("eiweiss_g") val eiweissG: Double = 0.0,
    val warum: String = ""
)
