package com.dravivel.vorsatz.ui

import androidx.compose.ui.graphics.Color

/** Die Farben einer Oberfläche, hell oder dunkel. */
data class Farbwelt(
    val hintergrund: Color,
    val flaeche: Color,
    val flaecheLeise: Color,
    val text: Color,
    val textLeise: Color,
    val primaer: Color,
    val primaerLeise: Color,
    val aufPrimaer: Color,
    val warnung: Color,
    val hart: Color,
    val rand: Color,
    val dunkel: Boolean,
)
