/*
 * Room access to ritual_log, addressed by ritualId and epochTag: eintrag reads and loeschen
 * removes one ritual's entry for a day, vomTag streams a whole day, and seit reads everything from
 * a given day onward.
 */
package com.dravivel.vorsatz.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import kotlinx.coroutines.flow.Flow

@Dao
interface RitualLogDao {
    /**
     * ABORT only fails on a conflicting id, since ritual_log has no unique index on ritualId and
     * epochTag.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun sichern(l: RitualLog): Long

    @androidx.room.Query("DELETE FROM ritual_log WHERE ritualId = :ritualId AND epochTag = :tag")
    suspend fun loeschen(ritualId: Long, tag: Long)

    @androidx.room.Query("SELECT * FROM ritual_log WHERE ritualId = :ritualId AND epochTag = :tag")
    suspend fun eintrag(ritualId: Long, tag: Long): RitualLog?

    @androidx.room.Query("SELECT * FROM ritual_log WHERE epochTag = :tag")
    fun vomTag(tag: Long): Flow<List<RitualLog>>

    @androidx.room.Query("SELECT * FROM ritual_log WHERE epochTag = :tag")
    suspend fun vomTagEinmal(tag: Long): List<RitualLog>

    @androidx.room.Query("SELECT * FROM ritual_log WHERE epochTag >= :vonTag")
    suspend fun seit(vonTag: Long): List<RitualLog>

    /** Zählt die verpassten Einträge aktiver Rituale ab vonTag. */
    @androidx.room.Query("SELECT COUNT(*) FROM ritual JOIN ritual_log ON ritual_log.ritualId = ritual.id" +
        " WHERE ritual.aktiv = 1 AND ritual_log.epochTag >= :vonTag AND ritual_log.ausgang = 'verpasst'")
    /**
     * The join leaves out log rows whose ritual is paused or no longer exists.
     */
    suspend fun verpassteSeit(vonTag: Long): Int
}
