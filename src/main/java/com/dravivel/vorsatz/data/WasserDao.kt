/*
 * Inserts water entries and reads them within an inclusive timestamp range, either as a one-shot
 * sum or as Flows that re-emit on change.
 */
package com.dravivel.vorsatz.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface WasserDao {
    /**
     * Returns the new row id.
     */
    @Insert suspend fun sichern(w: WasserEintrag): Long

    /**
     * COALESCE turns the NULL sum of an empty range into 0, and BETWEEN includes both `von` and
     * `bis`.
     */
    @Query("SELECT COALESCE(SUM(ml),0) FROM wasser WHERE ts BETWEEN :von AND :bis")
    suspend fun summeEinmal(von: Long, bis: Long): Int

    /**
     * This Flow emits again whenever the `wasser` table changes.
     */
    @Query("SELECT COALESCE(SUM(ml),0) FROM wasser WHERE ts BETWEEN :von AND :bis")
    fun summe(von: Long, bis: Long): Flow<Int>

    @Query("SELECT * FROM wasser WHERE ts BETWEEN :von AND :bis ORDER BY ts DESC")
    fun imZeitraum(von: Long, bis: Long): Flow<List<WasserEintrag>>
}
