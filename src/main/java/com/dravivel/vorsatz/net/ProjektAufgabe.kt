/*
 * Holds one serializable project task; the serialized key tage_bis_faellig maps to tageBisFaellig,
 * and absent fields take defaults, e.g. prioritaet 2.
 */
package com.dravivel.vorsatz.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ProjektAufgabe(
    val titel: String = "",
    @SerialName("tage_bis_faellig") val tageBisFaellig: Int = 0,
    val prioritaet: Int = 2,
)
