package com.dravivel.vorsatz.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import kotlinx.coroutines.flow.Flow

@Dao
interface RitualLogDao {
    /**
     * Nothing stops a second entry for the same ritualId and epochTag; callers check eintrag
     * first, and loeschen removes all entries of that day.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun sichern(l: RitualLog): Long

    @androidx.room.Query("DELETE FROM ritual_log WHERE ritualId = :ritualId AND epochTag = :tag")
    suspend fun loeschen(ritualId: Long, tag: Long)

    @androidx.room.Query("SELECT * FROM ritual_log WHERE ritualId = :ritualId AND epochTag = :tag LIMIT 1")
    suspend fun eintrag(ritualId: Long, tag: Long): RitualLog?

    @androidx.room.Query("SELECT * FROM ritual_log WHERE epochTag = :tag")
    fun vomTag(tag: Long): Flow<List<RitualLog>>

    @androidx.room.Query("SELECT * FROM ritual_log WHERE epochTag = :tag")
    suspend fun vomTagEinmal(tag: Long): List<RitualLog>

    @androidx.room.Query("SELECT * FROM ritual_log WHERE epochTag >= :vonTag ORDER BY epochTag DESC")
    suspend fun seit(vonTag: Long): List<RitualLog>

    /** Zählt die verpassten Einträge ab vonTag. */
    @androidx.room.Query("SELECT COUNT(*) FROM ritual_log WHERE ausgang = 'VERPASST' AND epochTag >= :vonTag")
    suspend fun verpassteSeit(vonTag: Long): Int
}
