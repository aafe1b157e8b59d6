package com.dravivel.vorsatz.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** Gesundheitswert — ein erfasster Labor-/Messwert, z.B. aus einem Befundbericht. */
@Entity(tableName = "gesundheitswert", indices = [Index("ts"), Index("name")])
data class Gesundheitswert(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val ts: Long,             // Zeitpunkt der Erfassung (Entnahme/Befund)
    val name: String,         // z.B. "hsCRP", "PSA", "HDL"
    val wert: Double,
    val einheit: String = "",
    val referenzVon: Double? = null,
    val referenzBis: Double? = null,  // Referenzbereich, optional
    val auffaellig: Boolean = false,  // vom Labor als auffällig markiert
    val quelle: String = "manuell",   // Herkunft des Werts
    val bestaetigt: Boolean = true,   // erst nach Bestätigung true
    val notiz: String = ""
)
