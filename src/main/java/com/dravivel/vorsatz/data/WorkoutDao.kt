/*
 * Room access to two tables: single sets in satz_log and whole sessions in lauf_log. Writes and
 * one-shot reads are suspend calls, while the Flow reads emit again whenever their table changes.
 */
package com.dravivel.vorsatz.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface WorkoutDao {
    // --- Einzelsätze -------------------------------------------------------
    @Insert
    suspend fun satzSichern(s: SatzLog): Long

    /**
     * Newest first by ts, capped at 200 rows unless the caller passes another limit.
     */
    @Query("SELECT * FROM satz_log ORDER BY ts DESC LIMIT :grenze")
    fun letzteSaetze(grenze: Int = 200): Flow<List<SatzLog>>

    /** Sätze einer Übung, neueste zuerst – für „diesmal“ gegen „letztes Mal”. */
    @Query("SELECT * FROM satz_log WHERE uebung = :uebung ORDER BY ts DESC LIMIT 40")
    suspend fun letzteFuer(uebung: String): List<SatzLog>

    /**
     * Whole table, oldest first and uncapped, so the cost grows with the history.
     */
    @Query("SELECT * FROM satz_log ORDER BY ts")
    suspend fun alleSaetze(): List<SatzLog>

    // --- Läufe (ganze Einheit) ----------------------------------------------
    @Insert
    suspend fun laufSichern(l: LaufLog): Long

    /**
     * Room matches the row to delete by the entity's primary key.
     */
    @Delete
    suspend fun laufLoeschen(l: LaufLog)

    @Query("SELECT * FROM lauf_log ORDER BY ts DESC")
    fun laeufe(): Flow<List<LaufLog>>

    @Query("SELECT * FROM lauf_log ORDER BY ts")
    suspend fun alleLaeufe(): List<LaufLog>

    /**
     * Zero means no session with this source id is stored yet.
     */
    @Query("SELECT COUNT(*) FROM lauf_log WHERE quelleId = :quelle")
    suspend fun zaehleLaufQuelle(quelle: String): Int
}
