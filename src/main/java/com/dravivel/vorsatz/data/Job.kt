package com.dravivel.vorsatz.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Ein Job mit festem Stundenlohn (in Cent). Mehrere Jobs möglich. */
@Entity(tableName = "job")
data class Job(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val centsProStunde: Int,
    val aktiv: Boolean = true
)
