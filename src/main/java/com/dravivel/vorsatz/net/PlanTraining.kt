/*
 * Serializable record; dauerMin uses the key dauer_min, and absent keys decode as empty or zero.
 */
package com.dravivel.vorsatz.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PlanTraining(
    val tag: String = "",
    val einheit: String = "",
    @SerialName("dauer_min") val dauerMin: Int = 0,
    val warum: String = ""
)
