package com.dravivel.vorsatz.data

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/** Eine Trinkmenge. */
@Entity(
    tableName = "wasser",
    foreignKeys = [
        ForeignKey(BeweisEintrag::class, ["id"], ["beweisId"], onDelete = ForeignKey.SET_NULL),
    ],
    indices = [Index("ts"), Index("beweisId")],
)
/**
 * Deleting the referenced proof keeps this entry and sets beweisId to NULL; the beweisId index
 * serves that lookup.
 */
data class WasserEintrag(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val ts: Long,
    val ml: Int,
    /** NULL = ohne zugehörigen Beweis. */
    val beweisId: Long? = null,
)
