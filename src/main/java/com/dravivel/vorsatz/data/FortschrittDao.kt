package com.dravivel.vorsatz.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

/**
 * Zugriff auf die Fortschrittsfotos.
 */
@Dao
interface FortschrittDao {
    /**
     * With id 0, Room generates a new id; a known id replaces that row. Returns the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun sichern(f: FortschrittFoto): Long

    /**
     * Matches the row by id; if no such row exists, nothing is written.
     */
    @Update
    suspend fun aendern(f: FortschrittFoto)

    /** Zeitstempel des jüngsten Fotos. */
    @Query("SELECT ts FROM fortschritt_foto ORDER BY ts DESC LIMIT 1")
    suspend fun letzterTs(): Long?

    /** Alle Fotos einer Pose, nach der Zeit aufsteigend. */
    @Query("SELECT * FROM fortschritt_foto WHERE pose = :pose ORDER BY ts ASC")
    suspend fun nachPose(pose: String): List<FortschrittFoto>

    /**
     * Newest first; the Flow emits again whenever the fortschritt_foto table changes.
     */
    @Query("SELECT * FROM fortschritt_foto ORDER BY ts DESC")
    fun alle(): Flow<List<FortschrittFoto>>

    /**
     * One entry per row, so a name shared by several rows appears more than once.
     */
    @Query("SELECT dateiName FROM fortschritt_foto")
    suspend fun alleDateinamen(): List<String>

    /** Einmaliger Schnappschuss aller Fotos. */
    @Query("SELECT * FROM fortschritt_foto")
    suspend fun alleEinmal(): List<FortschrittFoto>

    /**
     * Removes only the row matched by id; this call does not touch the file named by dateiName.
     */
    @Delete
    suspend fun loeschen(f: FortschrittFoto)
}
