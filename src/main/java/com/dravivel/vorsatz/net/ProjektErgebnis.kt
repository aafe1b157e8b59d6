package com.dravivel.vorsatz.net

import kotlinx.serialization.Serializable

/** Ein in Aufgaben zerlegtes Projekt; fehler erklärt, warum keine kamen. */
@Serializable
data class ProjektErgebnis(
    val aufgaben: List<ProjektAufgabe> = emptyList(),
    val fehler: String = "",
)
