/*
 * Holds everything the body screen shows as one immutable snapshot, which KoerperModell replaces
 * through copy().
 */
package com.dravivel.vorsatz.ui

import com.dravivel.vorsatz.data.Wochenplan

data class KoerperStand(
        val befundLaeuft: Boolean = false,
        val meldung: String = "",
        val trainingsWoche: Int = 0,
        val trainingsMinutenWoche: Int = 0, // Minuten in der Woche
        val plan: Wochenplan = Wochenplan(),
        val fortschrittLaeuft: Boolean = false,
        val fortschrittLob: String = "",
        val fortschrittKfa: String = "",
        val aktivesWorkout: Int? = null, // wenn ein Workout aktiv gespeichert ist
        val workoutStartTs: Long = 0L, // Start des aktiven Workouts
        val letzteWerte: Map<String, Pair<Double, Int>> = emptyMap(),
        val steigerung: Map<String, String> = emptyMap(),
        val stats: WorkoutStats = WorkoutStats(),
        // Uhr-Daten
        val uhrVerfuegbar: Boolean = false,
        val uhrVerbunden: Boolean = false,
        val schritte: Long = 0L,
        val schlafMin: Int = 0,
        val uhrMeldung: String = ""
)
