/*
 * Room access to stored proof records. Suspend calls insert, replace, update, delete and read rows
 * once, while two Flow queries re-emit whenever the table changes, so a screen can follow the
 * newest entries and the number still waiting. Filters compare the stand column with enum names
 * written as text, such as 'WARTET'.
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
interface BeweisDao {
    /**
     * REPLACE overwrites any row with the same id; with id 0 Room generates a key, and the
     * returned Long is the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun sichern(b: Beweis): Long

    /**
     * Update and Delete find the row by its primary key id alone.
     */
    @Update
    suspend fun aendern(b: Beweis)

    @Delete
    suspend fun loeschen(b: Beweis)

    /**
     * Yields null when no row has this id.
     */
    @Query("SELECT * FROM beweise WHERE id = :id")
    suspend fun nach(id: Long): Beweis?

    /** Wartende Beweise, jüngste zuerst. */
    @Query("SELECT * FROM beweise WHERE stand = 'WARTET' ORDER BY ts DESC")
    suspend fun offene(): List<Beweis>

    /** Abgelehnte Beweise, die zur erneuten Prüfung vorgemerkt sind. */
    @Query("SELECT * FROM beweise WHERE stand = 'ABGELEHNT' AND nachpruefung = 1 ORDER BY ts DESC")
    suspend fun zurNachpruefung(): List<Beweis>

    /**
     * Newest first by ts, at most 100 rows unless a limit is given.
     */
    @Query("SELECT * FROM beweise ORDER BY ts DESC LIMIT :grenze")
    fun letzte(grenze: Int = 100): Flow<List<Beweis>>

    /**
     * Counts only WARTET rows.
     */
    @Query("SELECT COUNT(*) FROM beweise WHERE stand = 'WARTET'")
    fun anzahlOffen(): Flow<Int>

    /** Alle referenzierten Bilddateinamen. */
    @Query("SELECT dateiName FROM beweise")
    suspend fun alleDateinamen(): List<String>
}
