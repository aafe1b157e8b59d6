package com.dravivel.vorsatz.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface GesundheitDao {
    /** Newest first. */
    @Query("SELECT * FROM gesundheitswert ORDER BY ts DESC")
    fun alle(): Flow<List<Gesundheitswert>>

    @Query("SELECT * FROM gesundheitswert WHERE auffaellig = 1 AND bestaetigt = 1 ORDER BY ts DESC")
    suspend fun auffaellige(): List<Gesundheitswert>

    @Query("SELECT * FROM gesundheitswert WHERE bestaetigt = 0 ORDER BY ts DESC")
    fun unbestaetigte(): Flow<List<Gesundheitswert>>

    /**
     * Returns the generated row id; an id of 0 lets Room assign one, a known id replaces that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun sichern(g: Gesundheitswert): Long

    @Update
    suspend fun aendern(g: Gesundheitswert)

    @Delete
    suspend fun loeschen(g: Gesundheitswert)
}
