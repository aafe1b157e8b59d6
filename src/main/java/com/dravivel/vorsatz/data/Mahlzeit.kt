package com.dravivel.vorsatz.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

// ── Essen erfassen: Mahlzeit mit Naehrwerten, optional mit Bild.
//    bildDatei = interner Dateiname des Bildes, sonst null. ──

@Entity(tableName = "mahlzeit", indices = [Index("ts")])
data class Mahlzeit(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val ts: Long,
    val gericht: String,    // die Mahlzeit, z.B. "Kaesebrot mit Salat"
    val kcal: Int,
    val eiweissG: Double,
    val kohlenhydrateG: Double,
    val fettG: Double,
    val bildDatei: String? = null, // interner Dateiname
    val quelle: String = "foto",   // Herkunft des Eintrags
    val notiz: String = "",
    val konfidenz: Double = 0.0,   // 0.0 = nicht erfasst
    val bestandteile: String = "", // "" wenn nicht geliefert
    val mengeG: Double = 0.0 // Menge in Gramm; 0.0 wenn nicht erfasst
)
