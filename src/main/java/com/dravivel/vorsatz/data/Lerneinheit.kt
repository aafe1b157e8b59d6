package com.dravivel.vorsatz.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

// ── Lernfortschritt: Erfassung einer Lerneinheit, optional mit Beweis-Datensatz.
//    Art: "lesen" (Standard); die Lernzeit wird in minuten erfasst. ──

@Entity(tableName = "lerneinheit", indices = [Index("ts")])
data class Lerneinheit(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val ts: Long,
    val thema: String,        // was gelernt wurde (Buch oder Kurs-Bezeichnung)
    val minuten: Int,         // Lern-Zeit in Minuten
    val seiten: Int = 0,      // 0 = nicht erhoben
    val art: String = "lesen",
    val beweisId: Long? = null // verlinkt auf Beweis-Datensatz, sonst null
)
