package com.dravivel.vorsatz.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Eine erledigte Schicht zu einem Job an einem Tag, mit optionalem Beweis.
 */
@Entity(tableName = "schicht", indices = [Index("jobId"), Index("epochTag")])
data class Schicht(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val jobId: Long,
    val epochTag: Long,
    val minuten: Int,
    val beweisId: Long? = null,
)
