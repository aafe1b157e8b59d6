/*
 * Room DAO for the lerneinheit table, with insert-or-replace, delete and time-window reads. letzte
 * and minutenSeit return Flows that emit again whenever the table changes, while seit is a
 * one-shot query.
 */
package com.dravivel.vorsatz.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface LernDao {

    /**
     * On a primary-key conflict the existing row is replaced, and the returned value is the row
     * id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun sichern(eintrag: Lerneinheit): Long

    @Delete
    suspend fun loeschen(eintrag: Lerneinheit)

    @Query("SELECT * FROM lerneinheit ORDER BY ts DESC LIMIT :grenze")
    fun letzte(grenze: Int = 100): Flow<List<Lerneinheit>>

    @Query("SELECT * FROM lerneinheit WHERE ts >= :von ORDER BY ts DESC")
    suspend fun seit(von: Long): List<Lerneinheit>

    /** Summe der Lernminuten seit einem Zeitpunkt. */
    @Query("SELECT COALESCE(SUM(minuten), 0) FROM lerneinheit WHERE ts >= :von")
    fun minutenSeit(von: Long): Flow<Int>
}
