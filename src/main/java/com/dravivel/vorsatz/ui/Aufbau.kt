/*
 * Defines two card styles by corner radius, padding and border width; von maps a stored name back
 * to an entry, matching case exactly and falling back to WEICH.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Der Triebkraft-Aufbau: Eckradien, Innenabstand und Rand von Karten und Feldern.
 * WEICH zeichnet Karten mit Schatten, KANTIG mit feinem Rand.
 */
enum class Aufbau(val kartenRadius: Dp, val feldRadius: Dp, val kartenPolster: Dp, val randBreite: Dp) {
    WEICH(20.dp, 12.dp, 16.dp, 0.dp),
    KANTIG(6.dp, 4.dp, 14.dp, 1.dp);

    companion object {
        /**
         * Unknown or stale names fall back to WEICH.
         */
        fun von(name: String) = entries.find { it.name == name } ?: WEICH
    }
}
