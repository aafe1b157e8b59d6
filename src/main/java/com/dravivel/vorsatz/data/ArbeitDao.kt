/*
 * Declares the Room queries for jobs and shifts. Each table has a live list that re-emits when the
 * table changes, a one-shot read, and insert-or-replace and delete by primary key.
 */
package com.dravivel.vorsatz.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

/** Jobs und Schichten. */
@Dao
interface ArbeitDao {
    /**
     * With id 0 this inserts a new row; with an existing id it replaces that row. In both cases it
     * returns the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun jobSichern(j: Job): Long

    @Delete
    suspend fun jobLoeschen(j: Job)

    /** Aktive Jobs zuerst, dann nach Name. */
    @Query("SELECT * FROM job ORDER BY aktiv DESC, name")
    fun jobs(): Flow<List<Job>>

    /**
     * This query has no ORDER BY, so rows come back in whatever order SQLite yields.
     */
    @Query("SELECT * FROM job")
    suspend fun jobsEinmal(): List<Job>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun schichtSichern(s: Schicht): Long

    @Delete
    suspend fun schichtLoeschen(s: Schicht)

    /** Neueste Schichten zuerst. */
    @Query("SELECT * FROM schicht ORDER BY epochTag DESC, id DESC")
    fun schichten(): Flow<List<Schicht>>

    /** Schichten von epochTag [von] bis [bis], beide eingeschlossen. */
    @Query("SELECT * FROM schicht WHERE epochTag BETWEEN :von AND :bis ORDER BY epochTag")
    suspend fun schichtenImZeitraum(von: Long, bis: Long): List<Schicht>
}
