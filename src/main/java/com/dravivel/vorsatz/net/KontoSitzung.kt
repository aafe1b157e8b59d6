package com.dravivel.vorsatz.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

//  Sitzung eines Kontos: Zugangs- und Auffrischungs-Token samt Gültigkeit in Sekunden
@Serializable
data class KontoSitzung(
    @SerialName("access_token") val zugang: String = "",
    @SerialName("refresh_token") val auffrischung: String = "",
    @SerialName("expires_in") val gueltigSek: Long = 3600,
    val user: KontoNutzer? = null
)
