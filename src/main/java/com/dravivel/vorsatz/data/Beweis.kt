package com.dravivel.vorsatz.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Ein Beweis zu einem Ritual: ein Foto oder ein Zählerstand samt Prüfstand.
 * Die [auftrag]-Zeile hält fest, was zu tun war.
 */
@Entity(tableName = "beweis", indices = [Index("stand"), Index("ts")])
data class Beweis(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val ts: Long,
    val ritualId: Long? = null,
    val ritualSchluessel: String,
    val auftrag: String,              // was zu tun war
    val dateiName: String,            // nur der Bildname
    val stand: BeweisStand = BeweisStand.WARTET,
    val urteil: String = "",
    val gesehen: String = "",
    val konfidenz: Double = 0.0,      // Konfidenz des letzten Urteils
    val versuche: Int = 0,
    val letzterFehler: String = "",
    val geprueftTs: Long? = null,
    val notiz: String = "",
    val quelle: String = "",
    val nachpruefung: Boolean = false // zur erneuten Prüfung vorgemerkt
)
