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
     * An id of 0 lets Room generate a new id; an existing id replaces that row. Returns the row
     * id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun sichern(b: Beweis): Long

    @Update
    suspend fun aendern(b: Beweis)

    @Delete
    suspend fun loeschen(b: Beweis)

    /**
     * Null when no row has this id.
     */
    @Query("SELECT * FROM beweis WHERE id = :id")
    suspend fun nach(id: Long): Beweis?

    /** Wartende Beweise, älteste zuerst. */
    @Query("SELECT * FROM beweis WHERE stand = 'WARTET' ORDER BY ts")
    suspend fun offene(): List<Beweis>

    /** Am Gerät bestandene Beweise, die zur erneuten Prüfung vorgemerkt sind, älteste zuerst. */
    @Query("SELECT * FROM beweis WHERE nachpruefung = 1 AND stand = 'BESTANDEN' ORDER BY ts")
    suspend fun zurNachpruefung(): List<Beweis>

    /**
     * Re-emits whenever beweis changes, holding only the newest grenze rows, 100 by default.
     */
    @Query("SELECT * FROM beweis ORDER BY ts DESC LIMIT :grenze")
    fun letzte(grenze: Int = 100): Flow<List<Beweis>>

    @Query("SELECT COUNT(*) FROM beweis WHERE stand = 'WARTET'")
    fun anzahlOffen(): Flow<Int>

    /** Alle referenzierten Bilddateinamen. */
    @Query("SELECT dateiName FROM beweis")
    suspend fun alleDateinamen(): List<String>
}
