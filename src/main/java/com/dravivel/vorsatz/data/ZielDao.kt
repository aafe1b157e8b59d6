/*
 * Room access to the ziel table. It offers a live Flow of all goals, a one-shot list of the active
 * ones, and insert, update and delete.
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
interface ZielDao {
    /**
     * Active goals come first (aktiv stored as 1), then the earliest end, with id as the
     * tie-break.
     */
    @Query("SELECT * FROM ziel ORDER BY aktiv DESC, endeTs ASC, id ASC")
    fun alle(): Flow<List<Ziel>>

    @Query("SELECT * FROM ziel WHERE aktiv = 1")
    suspend fun aktiveEinmal(): List<Ziel>

    /**
     * An existing id overwrites its row, while id 0 autogenerates a new one; the returned Long is
     * the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun sichern(z: Ziel): Long

    @Update
    suspend fun aendern(z: Ziel)

    @Delete
    suspend fun loeschen(z: Ziel)
}
