/*
 * Stores friend rows; alle streams them with the player's own row first, then by points
 * descending.
 */
package com.dravivel.vorsatz.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface FreundDao {
    @Query("SELECT * FROM freund ORDER BY ichSelbst DESC, punkte DESC")
    fun alle(): Flow<List<Freund>>

    /**
     * REPLACE overwrites any row that shares a nickname, the primary key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun sichern(liste: List<Freund>)

    @Query("DELETE FROM freund")
    suspend fun leeren()
}
