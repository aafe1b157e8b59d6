package com.dravivel.vorsatz.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Eine Erledigung (oder bewusster Verzicht) einer Instanz — das Archiv.
 * Ein Eintrag je Ritual je epochTag; Wiederholungen sind verboten.
 */
@Entity(tableName = "ritual_log", indices = [Index("ritualId"), Index("epochTag")])
data class RitualLog(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val ritualId: Long,
    val epochTag: Long,
    val ts: Long,
    val ausgang: Ausgang,
    val beweisId: Long? = null,   // zugehöriger Beweis, falls vorhanden
    /** Erledigte Menge; null, wenn nicht erfasst. */
    val menge: Int? = null,
    /** Disziplin-Punkte, die dieser Eintrag bringt. */
    val punkte: Int = 0,
)
