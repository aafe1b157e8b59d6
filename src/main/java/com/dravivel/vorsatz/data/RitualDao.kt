/*
 * Room access to the ritual table: active rituals come as a Flow that re-emits on table changes or
 * as a one-time suspend read, while alle also includes paused ones, ordered active first, then by
 * bereich and id.
 */
package com.dravivel.vorsatz.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface RitualDao {
    @Query("SELECT * FROM ritual WHERE aktiv = 1")
    fun aktive(): Flow<List<Ritual>>

    @Query("SELECT * FROM ritual WHERE aktiv = 1")
    suspend fun aktiveEinmal(): List<Ritual>

    @Query("SELECT * FROM ritual ORDER BY aktiv DESC, bereich, id")
    fun alle(): Flow<List<Ritual>>       // auch pausierte Rituale

    @Query("SELECT * FROM ritual WHERE id = :id")
    suspend fun nach(id: Long): Ritual?

    @Query("SELECT COUNT(*) FROM ritual")
    suspend fun anzahl(): Int

    /**
     * ABORT throws on a key conflict; with id 0 Room assigns the new id that is returned.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun sichern(r: Ritual): Long

    @Update
    suspend fun aendern(r: Ritual)

    @Delete
    suspend fun loeschen(r: Ritual)
}
