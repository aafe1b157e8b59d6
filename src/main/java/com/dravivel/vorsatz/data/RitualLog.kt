package com.dravivel.vorsatz.data

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Eine Erledigung (oder bewusster Verzicht) einer Instanz — das Archiv.
 * Ein Eintrag je Ritual je epochTag; Wiederholungen sind verboten.
 */
@Entity(tableName = "ritual_log", foreignKeys = [ForeignKey(
    entity = Ritual::class, parentColumns = ["id"], childColumns = ["ritualId"],
    onDelete = ForeignKey.CASCADE)],
    indices = [Index("ritualId"), Index(value = ["ritualId", "epochTag"], unique = true)])
/**
 * The unique index keeps one entry per ritual per epochTag, and deleting a Ritual also deletes all
 * its entries through the cascading foreign key.
 */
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
