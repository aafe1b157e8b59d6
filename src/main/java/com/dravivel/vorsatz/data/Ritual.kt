package com.dravivel.vorsatz.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Ein wiederkehrendes Ritual, nur die Plan-Gestalt; Erledigungen stehen in RitualLog.
 * Trainings-Ritual: zielId + einheit + zielMenge.
 */
@Entity(tableName = "ritual")
data class Ritual(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val titel: String,
    val bereich: Bereich,
    val beweisArt: BeweisArt = BeweisArt.FOTO,
    /** Auftrag, was als Beweis abzuliefern ist; leer = kein eigener Auftrag. */
    val beweisAuftrag: String = "",
    val uhrzeit: Int = 8 * 60,        // Minuten seit Mitternacht
    val tageMaske: Int = 0x7F,        // Bitmaske der Wochentage, 0x7F = jeden Tag
    val aktiv: Boolean = true,
    /** Disziplin-Punkte für eine Erledigung. */
    val punkte: Int = 10,
    /** Erlaubt Sperren für dieses Ritual. */
    val sperrenErlaubt: Boolean = false,
    // Höchste Stufe, bis zu der das Ritual wachsen kann.
    val maxStufe: Int = 5,
    /** Verknüpftes Ziel; null, wenn keines. */
    val zielId: Long? = null,
    /** Einheit der Tagesmenge (z.B. "Kapitel"). */
    val einheit: String = "",
    /** Die Tagesmenge selbst. */
    val zielMenge: Int = 0,
    /** Mindestabstand zwischen zwei Stufenschritten. */
    val stufenAbstandMin: Int = 30,
    /** Stabiler Seed-Schlüssel; leer = nutzer-eigene Anlage. */
    val schluessel: String = "",
    val erstelltTs: Long = 0,
)
