package com.dravivel.vorsatz.net

import kotlinx.serialization.Serializable

/** Ein in tägliche Pflichten zerlegtes Ziel samt seiner Messgröße. */
@Serializable
data class ZielErgebnis(
    val pflichten: List<ZielPflicht> = emptyList(),
    val messgroesse: String = "",
)
