package com.dravivel.vorsatz.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** Eine einmalige Aufgabe mit optionaler Frist; prioritaet 1 = hoch, 3 = niedrig. */
@Entity(tableName = "aufgabe", indices = [Index("faelligTs")])
data class Aufgabe(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val titel: String,
    val notiz: String = "",
    val faelligTs: Long? = null,      // null = ohne Frist
    val erledigt: Boolean = false,
    val erledigtTs: Long? = null,
    val prioritaet: Int = 2,
    val bereich: Bereich = Bereich.SONSTIGES,
    val kalenderId: Long? = null,     // Kalender, in den sie eingetragen wurde
)
