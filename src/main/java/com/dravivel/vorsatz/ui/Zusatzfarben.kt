package com.dravivel.vorsatz.ui

import androidx.compose.ui.graphics.Color
import com.dravivel.vorsatz.data.Bereich

/**
 * Zusatzfarben, die an das Schema gebunden sind (hell/dunkel,
 * neutral/verspielt): die festen Bereichsfarben, die wachsende
 * Warnskala der Rückfall-Stufen (warnung -> hart) und leise Flächen,
 * leiser Text und der Rand dazu.
 */
data class Zusatzfarben(
    val warnung: Color,
    val hart: Color,
    val flaecheLeise: Color,
    val textLeise: Color,
    val rand: Color,
    val dunkel: Boolean,
    val verspielt: Boolean = false
) {

    /** Farbe eines Bereichs, je nach Schema (neutral/verspielt) und hell/dunkel. */
    fun fuer(b: Bereich): Color = if (verspielt) {
        // Both when blocks are expressions over the enum, so a new Bereich will not compile until
        // it gets a colour in each schema.
        when (b) {
            // In every pair the dark-scheme colour comes first and the light one follows else.
            Bereich.TRAINING -> if (dunkel) Color(0xFF4DE3A0) else Color(0xFF0FA968)
            Bereich.ESSEN -> if (dunkel) Color(0xFFFF9D6E) else Color(0xFFF2600C)
            Bereich.MEDIZIN -> if (dunkel) Color(0xFFFF8FC0) else Color(0xFFDD3D8C)
            Bereich.LERNEN -> if (dunkel) Color(0xFFFFCE58) else Color(0xFFDD9500)
            Bereich.ARBEIT -> if (dunkel) Color(0xFFC9A88B) else Color(0xFF8A6644)
            Bereich.SONSTIGES -> if (dunkel) Color(0xFFA79BC2) else Color(0xFF6E6580)
            Bereich.WASSER -> if (dunkel) Color(0xFF56C8FF) else Color(0xFF0E9BE0)
        }
    } else {
        when (b) {
            Bereich.MEDIZIN -> if (dunkel) Color(0xFFB58BB0) else Color(0xFF6E4470)
            Bereich.WASSER -> if (dunkel) Color(0xFF5AA7C4) else Color(0xFF2A6F8E)
            Bereich.LERNEN -> if (dunkel) Color(0xFF8FA5C4) else Color(0xFF3D5A80)
            Bereich.ARBEIT -> if (dunkel) Color(0xFFB0A392) else Color(0xFF6B5D4C)
            Bereich.ESSEN -> if (dunkel) Color(0xFFC79A5B) else Color(0xFF8A6220)
            Bereich.TRAINING -> if (dunkel) Color(0xFF7FB069) else Color(0xFF3F6B2E)
            Bereich.SONSTIGES -> if (dunkel) Color(0xFF9AA39F) else Color(0xFF5C635F)
        }
    }

    /**
     * Farbe einer Rückfall-Stufe: eine wachsende Warnspur
     * (warnung -> hart). Bis Stufe 1 bleibt die übergebene Farbe.
     */
    fun stufenfarbe(stufe: Int, primaer: Color): Color = when {
        // Zero and negative stages also land here and keep the passed colour.
        stufe <= 1 -> primaer
        // Stages 2 to 4 step through warnung at 0.75 alpha, full warnung, then hart at 0.85; stage
        // 5 and above is full hart.
        stufe == 2 -> warnung.copy(alpha = 0.75f)
        stufe == 3 -> warnung
        stufe == 4 -> hart.copy(alpha = 0.85f)
        else -> hart
    }
}
