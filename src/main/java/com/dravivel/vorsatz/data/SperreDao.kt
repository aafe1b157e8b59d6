/*
 * Room access to locks: inserts return the new row id, updates match rows by primary key, and
 * queries pick the newest open lock, the latest closed one, or recent history.
 */
package com.dravivel.vorsatz.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface SperreDao {

    @Insert
    suspend fun sichern(sperre: Sperre): Long

    @Update
    suspend fun aendern(sperre: Sperre)

    /**
     * The Flow emits again on table changes, and emits null when no lock is open.
     */
    @Query("SELECT * FROM sperren WHERE beendetTs IS NULL ORDER BY beginnTs DESC LIMIT 1")
    fun offeneSperre(): Flow<Sperre?>

    @Query("SELECT * FROM sperren WHERE beendetTs IS NULL ORDER BY beginnTs DESC LIMIT 1")
    suspend fun offeneSperreEinmal(): Sperre?

    @Query("SELECT * FROM sperren WHERE beendetTs IS NOT NULL ORDER BY beendetTs DESC LIMIT 1")
    suspend fun letzteBeendete(): Sperre?

    @Query("SELECT * FROM sperren ORDER BY beginnTs DESC LIMIT :grenze")
    fun verlauf(grenze: Int = 50): Flow<List<Sperre>>
}
