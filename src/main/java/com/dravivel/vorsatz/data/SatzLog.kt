package com.dravivel.vorsatz.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Jede eingetragene Serie als eigene Zeile — das Trainingstagebuch selbst.
 * Gewicht in Kilogramm; die Uebung steht als Name an der Zeile.
 */
@Entity(tableName = "satz_log", indices = [Index("ts"), Index("uebung")])
data class SatzLog(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val ts: Long,
    val uebung: String,
    val gewichtKg: Double,
    val wiederholungen: Int,
    /** Einheit der Serie; leer, wenn nicht angegeben. */
    val einheit: String = "",
)
