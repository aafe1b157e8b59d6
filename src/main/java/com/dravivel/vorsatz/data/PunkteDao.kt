/*
 * Stores point movements as appended ledger rows and derives the balance by summing them, either
 * as a live Flow, once, or only from a start timestamp on.
 */
package com.dravivel.vorsatz.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface PunkteDao {
    @Insert
    suspend fun buchen(p: PunkteBuchung): Long

    /**
     * COALESCE turns the null sum of an empty table into 0.
     */
    @Query("SELECT COALESCE(SUM(punkte), 0) FROM punkte_buchung")
    fun stand(): Flow<Int>

    @Query("SELECT * FROM punkte_buchung ORDER BY ts DESC LIMIT :grenze")
    fun letzte(grenze: Int = 60): Flow<List<PunkteBuchung>>

    // Einmalige Abfrage des Punktestands, ohne Flow.
    @Query("SELECT COALESCE(SUM(punkte), 0) FROM punkte_buchung")
    suspend fun standEinmal(): Int

    /**
     * The bound is inclusive: with von = 1000, a row with ts 1000 counts.
     */
    @Query("SELECT COALESCE(SUM(punkte), 0) FROM punkte_buchung WHERE ts >= :von")
    fun standSeit(von: Long): Flow<Int>
}
