/*
 * Converts between epoch-millisecond timestamps, epoch days of the local date and German display
 * strings. Every conversion uses the device zone as it is at call time. Day bounds come from
 * beginnVonTag, and the formatters turn minutes or days into short labels.
 */
package com.dravivel.vorsatz.data

import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Einheitliche Zeitrechnung: alle Zeitpunkte sind Epoch-Millisekunden (Long),
 * alle Tage sind Epoch-Tage des lokalen Datums in der Gerätezone (Long).
 */
object Zeit {
    /**
     * Read anew on each access, so a changed device zone applies to the next call rather than
     * being cached.
     */
    val zone: ZoneId get() = ZoneId.systemDefault()

    fun jetzt(): Long = System.currentTimeMillis()
    fun heuteTag(): Long = LocalDate.now(zone).toEpochDay()
    fun tagVon(ts: Long): Long = Instant.ofEpochMilli(ts).atZone(zone).toLocalDate().toEpochDay()

    /** Start und Ende eines Kalendertags (lokal) als Epoch-Millis. */
    fun beginnVonTag(tag: Long): Long =
        LocalDate.ofEpochDay(tag).atStartOfDay(zone).toInstant().toEpochMilli()
    /**
     * Exclusive bound: the start of the next day. On a daylight-saving switch the span is 23 or 25
     * hours rather than 24.
     */
    fun endeVonTag(tag: Long): Long = beginnVonTag(tag + 1)

    /** Heute um hh:mm (lokal). */
    fun heuteUm(minutenSeitMitternacht: Int): Long =
        beginnVonTag(heuteTag()) + minutenSeitMitternacht * 60_000L

    /**
     * Seconds are dropped; 14:35:59 gives 14 × 60 + 35 = 875.
     */
    fun minutenSeitMitternacht(ts: Long = jetzt()): Int {
        val z = Instant.ofEpochMilli(ts).atZone(zone)
        return z.hour * 60 + z.minute
    }

    /** Montag = 0 … Sonntag = 6. */
    fun wochentagIndex(tag: Long = heuteTag()): Int =
        LocalDate.ofEpochDay(tag).dayOfWeek.value - 1

    /**
     * Out-of-range input is clamped rather than wrapped: 1500 gives hour 25 → 23 and minute 0, so
     * "23:00".
     */
    fun uhrzeit(minuten: Int): String =
        "${(minuten / 60).coerceIn(0, 23).toString().padStart(2, '0')}:" +
            "${(minuten % 60).coerceIn(0, 59).toString().padStart(2, '0')}"

    fun uhrzeitVon(ts: Long): String =
        LocalDateTime.ofInstant(Instant.ofEpochMilli(ts), zone).format(DateTimeFormatter.ofPattern("HH:mm"))

    /**
     * Index 0 is Monday, matching dayOfWeek.value - 1 below.
     */
    private val WOCHENTAGE = listOf("Mo", "Di", "Mi", "Do", "Fr", "Sa", "So")
    private val MONATE = listOf("Januar", "Februar", "März", "April", "Mai", "Juni",
        "Juli", "August", "September", "Oktober", "November", "Dezember")

    /**
     * Epoch day 0 (1970-01-01, a Thursday) gives "Do, 1. Januar".
     */
    fun langesDatum(tag: Long = heuteTag()): String {
        val d = LocalDate.ofEpochDay(tag)
        return "${WOCHENTAGE[d.dayOfWeek.value - 1]}, ${d.dayOfMonth}. ${MONATE[d.monthValue - 1]}"
    }
    /**
     * Epoch day 0 gives "Do 01.01.", with no year.
     */
    fun kurzesDatum(tag: Long): String {
        val d = LocalDate.ofEpochDay(tag)
        return "${WOCHENTAGE[d.dayOfWeek.value - 1]} ${d.dayOfMonth.toString().padStart(2, '0')}." +
            "${d.monthValue.toString().padStart(2, '0')}."
    }
    /**
     * Epoch day 0 gives "Januar 1970".
     */
    fun monatName(tag: Long): String {
        val d = LocalDate.ofEpochDay(tag)
        return "${MONATE[d.monthValue - 1]} ${d.year}"
    }

    /** „1 Std 30 Min“ / „2 Std“ / „45 Min“. */
    fun dauer(minuten: Int): String {
        // Whole hours and the remainder: 90 gives "1 Std 30 Min", 120 gives "2 Std", 0 gives "0
        // Min".
        val h = minuten / 60
        val m = minuten % 60
        return when {
            h > 0 && m > 0 -> "$h Std $m Min"
            h > 0 -> "$h Std"
            else -> "$m Min"
        }
    }

    /** Verzugs-Anzeige: „3 Stunden“, „2 Tagen“ … */
    fun verzug(minuten: Int): String = when {
        // Negative minutes show as "0 Minuten"; only this branch clamps.
        minuten < 60 -> "${minuten.coerceAtLeast(0)} Minuten"
        minuten < 60 * 24 -> {
            // Truncates: 150 minutes gives "2 Stunden".
            val stunden = minuten / 60
            "$stunden ${if (stunden == 1) "Stunde" else "Stunden"}"
        }
        else -> {
            // Truncates as well: 1440 gives "1 Tag", 2879 still gives "1 Tag".
            val tage = minuten / (60 * 24)
            "$tage ${if (tage == 1) "Tag" else "Tagen"}"
        }
    }
}
