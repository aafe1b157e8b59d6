/*
 * Room access for medications and their intake records, with both tables served by this one DAO.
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
interface MedikamentDao {
    /**
     * aktiv is stored as 1 or 0, so DESC puts active medications first, each group sorted by name.
     */
    @Query("SELECT * FROM Medikament ORDER BY aktiv DESC, name")
    fun alle(): Flow<List<Medikament>>
    @Query("SELECT * FROM Medikament WHERE aktiv = 1")
    suspend fun aktiveEinmal(): List<Medikament>
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun sichern(m: Medikament): Long
    @Update suspend fun aendern(m: Medikament)
    @Delete suspend fun loeschen(m: Medikament)
    /**
     * Unlike sichern, this insert has no REPLACE strategy, so a conflicting id is not overwritten.
     */
    @Insert suspend fun einnahmeSichern(e: MedEinnahme): Long
    @Query("SELECT * FROM med_einnahme WHERE ts >= :von AND ts < :bis ORDER BY ts DESC")
    fun einnahmen(von: Long, bis: Long): Flow<List<MedEinnahme>>
    /**
     * MAX over no rows gives NULL, so the result is null for a medication that has never been
     * taken.
     */
    @Query("SELECT MAX(ts) FROM med_einnahme WHERE medId = :medId")
    suspend fun letzteEinnahmeTs(medId: Long): Long?
}
