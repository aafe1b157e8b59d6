package com.dravivel.vorsatz.data

import androidx.room.Entity
import androidx.room.PrimaryKey

// ── Medikamenten-Erinnerung: Name + Dosis frei eingetragen.
//    zeiten: Liste "HH:mm,HH:mm".
//    intervallTage: nur alle N Tage; 1 = taeglich, 2 = alle 2 Tage. ──

@Entity(tableName = "medikament")
data class Medikament(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val dosis: String = "",
    val zeiten: String = "",       // z.B. "07:30,20:00" -- Komma-getrennt
    val aktiv: Boolean = true,
    val hinweis: String = "",      // optionaler Freitext
    val intervallTage: Int = 1     // nur alle N Tage (1=taeglich, 2=alle 2)
)
