package com.dravivel.vorsatz.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** Eine Trainingseinheit. */
@Entity(tableName = "training", indices = [Index("ts")])
data class TrainingEintrag(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val ts: Long,
    val art: String,
    val dauerMin: Int,
    val intensitaet: Int = 3,
    val notiz: String = "",
    val beweisId: Long? = null,
    val quelleId: String = "",
)
