package com.dravivel.vorsatz.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** Eine Trinkmenge. */
@Entity(tableName = "wasser", indices = [Index("ts")])
data class WasserEintrag(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val ts: Long,
    val ml: Int,
    /** NULL = ohne zugehörigen Beweis. */
    val beweisId: Long? = null,
)
