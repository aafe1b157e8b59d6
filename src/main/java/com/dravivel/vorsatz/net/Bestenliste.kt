package com.dravivel.vorsatz.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Einträge der Bestenliste und der eigene Platz. */
@Serializable
data class Bestenliste(
    val eintraege: List<BestenlisteEintrag> = emptyList(),
    @SerialName("eigener_platz") val eigenerPlatz: Int = 0,
)
