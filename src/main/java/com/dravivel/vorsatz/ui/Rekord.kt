package com.dravivel.vorsatz.ui

/**
 * Ein erreichter Bestwert: „Bankdrücken · 40 kg × 6".
 */
data class Rekord(
    val uebungName: String,
    val gewichtKg: Double,
    val wiederholungen: Int,
)
