package com.dravivel.vorsatz.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** Eine Punktebewegung (Karriere als Ledger). */
@Entity(tableName = "punkte_buchung", indices = [Index("ts")])
data class PunkteBuchung(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val ts: Long,
    val grund: String,
    val punkte: Int,
    // Bereich der Buchung; ohne Angabe SONSTIGES.
    val bereich: Bereich = Bereich.SONSTIGES,
)
