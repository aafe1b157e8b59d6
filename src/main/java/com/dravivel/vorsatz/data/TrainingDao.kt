/*
 * Room access to training entries: inserts return the new id, deletes match by primary key, and
 * queries list recent entries or all entries from a timestamp on.
 */
package com.dravivel.vorsatz.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface TrainingDao {

    @Insert
    suspend fun sichern(eintrag: TrainingEintrag): Long

    @Delete
    suspend fun loeschen(eintrag: TrainingEintrag)

    /** Die neuesten zuerst. */
    @Query("SELECT * FROM training ORDER BY ts DESC, id DESC LIMIT :grenze")
    fun letzte(grenze: Int = 60): Flow<List<TrainingEintrag>>

    /** Alles seit einem Zeitpunkt. */
    @Query("SELECT * FROM training WHERE ts >= :von")
    suspend fun seit(von: Long): List<TrainingEintrag>

    /**
     * Counts entries with this quelleId; zero means none are stored yet.
     */
    @Query("SELECT COUNT(*) FROM training WHERE quelleId = :quelle")
    suspend fun zaehleQuelle(quelle: String): Int
}
