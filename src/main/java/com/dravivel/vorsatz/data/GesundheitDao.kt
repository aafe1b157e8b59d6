/*
 * Reads and edits health readings: alle streams the 300 newest, auffaellige fetches flagged ones
 * once, and sichern returns the new row id.
 */
package com.dravivel.vorsatz.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface GesundheitDao {
    @Query("SELECT * FROM gesundheit ORDER BY ts DESC LIMIT 300")
    fun alle(): Flow<List<Gesundheitswert>>

    @Query("SELECT * FROM gesundheit WHERE auffaellig = 1 ORDER BY ts DESC")
    suspend fun auffaellige(): List<Gesundheitswert>

    /**
     * The Flow re-emits when the table changes, so a reading drops out of this list once aendern
     * saves it with bestaetigt set to true.
     */
    @Query("SELECT * FROM gesundheit WHERE bestaetigt = 0 ORDER BY ts DESC")
    fun unbestaetigte(): Flow<List<Gesundheitswert>>

    @Insert
    suspend fun sichern(g: Gesundheitswert): Long

    @Update
    suspend fun aendern(g: Gesundheitswert)

    @Delete
    suspend fun loeschen(g: Gesundheitswert)
}
