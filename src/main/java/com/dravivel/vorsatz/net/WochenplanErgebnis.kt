package com.dravivel.vorsatz.net

import kotlinx.serialization.Serializable

/** Ergebnis eines Wochenplans – ein Plan über mehrere Tage. */
@Serializable
data class WochenplanErgebnis(
    val tage: List<WochenTag> = emptyList(),
    val hinweise: List<String> = emptyList(),
    val begruendung: String = "",
    val fehler: String = ""
)
