/*
 * Room access for meal rows: sichern inserts or replaces by id and returns the row id, the two
 * range queries return the same half-open window newest first, one as a Flow that re-emits on
 * table changes and one as a single list, and the remaining queries count, rank or collect dishes
 * and image file names.
 */
package com.dravivel.vorsatz.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface MahlzeitDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun sichern(m: Mahlzeit): Long
    /**
     * Bounds are half-open, so a meal at exactly bis falls into the next window and adjacent day
     * ranges never count it twice.
     */
    @Query("SELECT * FROM Mahlzeit WHERE ts >= :von AND ts < :bis ORDER BY ts DESC")
    fun imZeitraum(von: Long, bis: Long): Flow<List<Mahlzeit>>
    @Query("SELECT * FROM Mahlzeit WHERE ts >= :von AND ts < :bis ORDER BY ts DESC")
    suspend fun imZeitraumEinmal(von: Long, bis: Long): List<Mahlzeit>
    /**
     * Matches the dish name exactly and counts only rows that have an image file.
     */
    @Query("SELECT COUNT(*) FROM Mahlzeit WHERE gericht = :name AND bildDatei IS NOT NULL")
    suspend fun anzahlMitBild(name: String): Int
    // Nur Mahlzeiten ab :von, die haeufigsten zuerst
    @Query("""SELECT gericht FROM Mahlzeit
        WHERE ts >= :von
        GROUP BY gericht ORDER BY COUNT(*) DESC, MAX(ts) DESC LIMIT 5""")
    /**
     * Equal counts are ordered by the latest ts; yields at most five names, or an empty list when
     * nothing lies after von.
     */
    suspend fun lieblingsGerichte(von: Long): List<String>
    @Query("SELECT bildDatei FROM Mahlzeit WHERE bildDatei IS NOT NULL") suspend fun alleBilddateien(): List<String>
    @Delete suspend fun loeschen(m: Mahlzeit)
}
