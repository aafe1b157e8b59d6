/*
 * Room access to the aufgabe table: a live list sorted for display, a one-shot query of open tasks
 * due before a time, and insert-or-replace, update and delete by id. COALESCE with the largest
 * Long places tasks without a deadline behind every dated one.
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
interface AufgabeDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun sichern(aufgabe: Aufgabe): Long

    @Delete
    suspend fun loeschen(aufgabe: Aufgabe)

    /**
     * Matches by id and changes nothing if no row has that id; unlike sichern, it never inserts.
     */
    @Update
    suspend fun aendern(aufgabe: Aufgabe)

    /** Offene zuerst, dann nach Frist (ohne Frist zuletzt) und Priorität. */
    @Query("SELECT * FROM aufgabe ORDER BY erledigt, COALESCE(faelligTs, 9223372036854775807), prioritaet")
    fun alle(): Flow<List<Aufgabe>>

    /** Offene Aufgaben mit Frist vor [bis]. */
    @Query("SELECT * FROM aufgabe WHERE erledigt = 0 AND faelligTs IS NOT NULL AND faelligTs < :bis")
    suspend fun faelligBis(bis: Long): List<Aufgabe>
}
