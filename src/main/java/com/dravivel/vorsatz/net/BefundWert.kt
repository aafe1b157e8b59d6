/*
 * Serializable entry holding a name, a numeric value, a unit, an optional range and a flag; the
 * flag is stored as given, not computed from the range.
 */
package com.dravivel.vorsatz.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BefundWert(
    val name: String = "",
    val wert: Double = 0.0,
    val einheit: String = "",
    @SerialName("referenz_von") val referenzVon: Double? = null,
    @SerialName("referenz_bis") val referenzBis: Double? = null,
    val auffaellig: Boolean = false,
)
