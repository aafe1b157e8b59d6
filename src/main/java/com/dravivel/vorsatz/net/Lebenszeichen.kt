package com.dravivel.vorsatz.net

import kotlinx.serialization.Serializable

//  Lebenszeichen des Backends
@Serializable
data class Lebenszeichen(
    val ok: Boolean = false,
    val dienst: String = "",
    val version: String = "",
    val backend: String = ""
)
