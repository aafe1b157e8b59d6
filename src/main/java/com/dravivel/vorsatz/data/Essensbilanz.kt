package com.dravivel.vorsatz.data

/**
 * Summe der Essensaufnahme.
 */
data class Essensbilanz(
    val kcal: Int = 0,
    val eiweissG: Double = 0.0,
    val kohlenhydrateG: Double = 0.0,
    val fettG: Double = 0.0,
    val mahlzeiten: Int = 0,
)
