package com.dravivel.vorsatz.game

import com.dravivel.vorsatz.data.Ausgang
import com.dravivel.vorsatz.data.RitualLog

/**
 * Bewusst einfache, vorhersagbare Punktelogik – Zahlen ohne Rätsel.
 */
object Punkte {

    const val PUNKTE_JE_LEVEL_SCHRITT = 100

    /** Gesamtpunkte, bei denen ein Level beginnt. Level 1 = 0. */
    fun schwelle(level: Int): Int {
        val n = level.coerceAtLeast(1)
        // Each level needs 100 more points than the one before it. Level 2 starts at 100, level 3
        // at 300 and level 4 at 600.
        return ((n - 1) * PUNKTE_JE_LEVEL_SCHRITT) * n / 2
    }

    fun level(punkte: Int): Int {
        var level = 1
        // Negative totals count as 0, so they stay at level 1.
        while (schwelle(level + 1) <= punkte.coerceAtLeast(0)) level++
        return level
    }

    fun fortschritt(punkte: Int): Float {
        val level = level(punkte)
        val von = schwelle(level)
        val bis = schwelle(level + 1)
        if (bis <= von) return 1f
        // Example: 150 points is level 2 (100 to 300), so progress is 0.25.
        return ((punkte - von).toFloat() / (bis - von)).coerceIn(0f, 1f)
    }

    fun bisNaechstesLevel(punkte: Int): Int {
        val level = level(punkte)
        return (schwelle(level + 1) - punkte).coerceAtLeast(0)
    }

    fun rang(level: Int): String = when {
        level <= 1 -> "Vorsatz"
        level <= 3 -> "Anfang"
        level <= 5 -> "Gewohnheit"
        level <= 8 -> "Disziplin"
        level <= 12 -> "Haltung"
        level <= 18 -> "Kurs"
        level <= 25 -> "Standfest"
        else -> "Unbeirrt"
    }

    /** Erledigt: Grundpunkte plus Serienbonus, mindestens 1 Punkt. */
    fun fuerErledigt(grundpunkte: Int, serie: Int): Int {
        val faktor = when {
            serie >= 30 -> 1.5
            serie >= 14 -> 1.3
            serie >= 7 -> 1.2
            serie >= 3 -> 1.1
            else -> 1.0
        }
        // toInt truncates. 10 base points with a 7-day streak give 12, and a result of 0 is raised
        // to 1.
        return maxOf(1, (grundpunkte * faktor).toInt())
    }

    fun fuerVerpasst(grundpunkte: Int): Int = -maxOf(1, grundpunkte / 2)

    fun fuerAusstieg(grundpunkte: Int): Int = -maxOf(20, grundpunkte * 3)

    /** Abzug für ein abgelehntes Ritual: ein Viertel der Grundpunkte, mindestens 2. */
    fun fuerAbgelehnt(grundpunkte: Int): Int = -maxOf(2, grundpunkte / 4)

    /**
     * Serie = zusammenhängende Tage bis heute mit mindestens einer Erledigung
     * und nicht mehr Ausfällen als Erledigungen.
     */
    fun serie(logs: List<RitualLog>, heuteTag: Long): Int {
        if (logs.isEmpty()) return 0
        val proTag = logs.groupBy { it.epochTag }
        // Heute darf noch offen sein – die Serie zählt dann ab dem gestrigen Tag.
        var tag = heuteTag
        val heute = proTag[tag].orEmpty()
        // Only a missing completion moves the start back. A today with a completion is judged in
        // the loop like any other day.
        if (heute.none { it.ausgang == Ausgang.ERLEDIGT }) tag -= 1

        var serie = 0
        while (true) {
            // A day with no entries at all ends the streak.
            val eintraege = proTag[tag] ?: break
            val erledigt = eintraege.count { it.ausgang == Ausgang.ERLEDIGT }
            val verpasst = eintraege.count {
                it.ausgang == Ausgang.VERPASST || it.ausgang == Ausgang.AUSGESTIEGEN
            }
            if (erledigt == 0 || verpasst > erledigt) break
            serie++
            tag -= 1
        }
        return serie
    }

    /**
     * Eskalationsstufe: je abstandMin (mindestens 5) Minuten Verzug eine Stufe
     * höher, begrenzt auf maxStufe. Ohne Verzug 0.
     */
    fun stufe(verzugMin: Int, abstandMin: Int, maxStufe: Int): Int {
        if (verzugMin < 0) return 0
        val intervall = abstandMin.coerceAtLeast(5)
        // A delay of zero already gives stage 1. Example: 25 minutes late with an interval of 10
        // gives 1 + 2 = stage 3.
        return (1 + verzugMin / intervall).coerceIn(1, maxStufe.coerceAtLeast(1))
    }
}
