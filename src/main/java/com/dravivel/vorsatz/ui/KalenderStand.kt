package com.dravivel.vorsatz.ui

import com.dravivel.vorsatz.data.Kalenderquelle
import com.dravivel.vorsatz.data.Termin

/** Alles, was der Bildschirm „Kalender" braucht. */
data class KalenderStand(
    val termine: List<Termin> = emptyList(),
    val darfLesen: Boolean = false,
    val darfSchreiben: Boolean = false,
    val kalender: List<Kalenderquelle> = emptyList(),
    val gewaehlterKalender: Long = -1L,
    val projektLaeuft: Boolean = false,
    val meldung: String = ""
)
