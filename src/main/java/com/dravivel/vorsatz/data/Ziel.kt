package com.dravivel.vorsatz.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Menschenlesbares Ziel – „in 12 Wochen 5 kg weniger“, „bis End-Juni 5 km
 * am Stück“.
 */
@Entity(tableName = "ziel")
data class Ziel(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val titel: String,
    val beschreibung: String = "",
    val bereich: Bereich = Bereich.SONSTIGES,
    /** Freie Bezeichnung der Messgröße: „Gewicht“, „Laufstrecke am Stück“. */
    val messgroesse: String = "",
    val startwert: Double = 0.0,
    val zielwert: Double = 0.0,
    val istwert: Double = 0.0,
    /** Anzeigeeinheit: „kg“, „km“, „×“. */
    val einheit: String = "",
    val startTs: Long = 0L,
    val endeTs: Long = 0L,
    val aktiv: Boolean = true
)
