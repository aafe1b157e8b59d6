/*
 * Immutable snapshot of monthly pay, minutes, limit, buffer and title.
 */
package com.dravivel.vorsatz.ui

data class ArbeitStand(
    val monatCents: Long = 0,
    val monatMinuten: Int = 0,
    val limitCents: Int = 60_300,
    val pufferCents: Int = 4_000,
    val monatTitel: String = "",
)
