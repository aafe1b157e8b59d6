package com.dravivel.vorsatz.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** Bewegung. */
@Entity(tableName = "lauf_log", indices = [Index("ts")])
data class LaufLog(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val ts: Long,
    val distanzM: Int,             // Meter
    val dauerSek: Int,             // Sekunden
    val notiz: String = "",
    val quelleId: String = ""
)
