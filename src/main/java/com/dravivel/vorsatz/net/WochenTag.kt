package com.dravivel.vorsatz.net

import kotlinx.serialization.Serializable

/** Ein Tag des Wochenplans mit seinen Mahlzeiten. */
@Serializable
data class WochenTag(
    val tag: String = "",
    val mahlzeiten: List<WochenMahlzeit> = emptyList()
)
