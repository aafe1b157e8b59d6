package com.dravivel.vorsatz.ui

// --- Workout-Statistiken ---

/** Auswertung der Workout- und Lauf-Historie: Wochenserie, Einheiten/Sätze,
 *  persönliche Bestleistungen, längster Lauf, beste Pace und Anzahl der Läufe. */
data class WorkoutStats(
    val serieWochen: Int = 0,
    val einheitenGesamt: Int = 0,
    val saetzeGesamt: Int = 0,
    val rekorde: List<Rekord> = emptyList(),
    val laengsterLaufM: Int = 0,
    val bestePaceSekProKm: Int = 0,
    val laeufeGesamt: Int = 0,
)
