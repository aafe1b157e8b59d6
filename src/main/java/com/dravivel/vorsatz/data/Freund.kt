package com.dravivel.vorsatz.data

import androidx.room.Entity

/** Freund — ein anderer Spieler mit Level, Punkten, Streak und Rang. */
@Entity(tableName = "freund", primaryKeys = ["nickname"])
data class Freund(
    val nickname: String,
    val punkte: Int,
    val level: Int,
    val streak: Int,
    val platz: Int,
    val ichSelbst: Boolean = false,
    val standTs: Long = 0L,
    val haenger: Int = 0,
    val userId: String = ""      // User-ID des Freundes
)
