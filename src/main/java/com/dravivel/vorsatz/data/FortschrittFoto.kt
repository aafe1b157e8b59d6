package com.dravivel.vorsatz.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Ein Fortschrittsfoto.
 */
@Entity(tableName = "fortschritt_foto", indices = [Index("ts")])
data class FortschrittFoto(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val ts: Long,
    val pose: String,
    val dateiName: String,
    val einschaetzung: String = "",
)
