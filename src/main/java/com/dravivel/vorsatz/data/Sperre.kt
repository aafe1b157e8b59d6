package com.dravivel.vorsatz.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Eine Sperre zu einem Ritual. Offen, solange beendetTs null ist.
 */
@Entity(tableName = "sperre", indices = [Index("beendetTs")])
data class Sperre(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val ritualId: Long?,
    val ritualSchluessel: String,
    val auftrag: String,
    val beginnTs: Long,
    val beendetTs: Long? = null,
    val ausstieg: Boolean = false,
    val stufe: Int = 5,
)
