/*
 * Room row for one intake of the medication medId at time ts, indexed on both columns for
 * per-medication and time-range lookups.
 */
package com.dravivel.vorsatz.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "med_einnahme", indices = [Index("medId"), Index("ts")])
data class MedEinnahme(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val medId: Long,
    val ts: Long,                  // Zeitstempel der Einnahme
    val beweisId: Long? = null     // verlinkter Beweis, sonst null
)
