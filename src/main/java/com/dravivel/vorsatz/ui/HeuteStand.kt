package com.dravivel.vorsatz.ui

import com.dravivel.vorsatz.data.Aufgabe
import com.dravivel.vorsatz.data.Einstellungen
import com.dravivel.vorsatz.data.Essensbilanz
import com.dravivel.vorsatz.data.Pflicht
import com.dravivel.vorsatz.data.VersionInfo
import com.dravivel.vorsatz.net.WochenMahlzeit

/** Alles, was der Bildschirm „Heute" braucht. */
data class HeuteStand(
    val pflichten: List<Pflicht> = emptyList(),
    val punkte: Int = 0,
    val level: Int = 1,
    val serie: Int = 0,
    val wasserMl: Int = 0,
    val essen: Essensbilanz = Essensbilanz(),
    val offeneBeweise: Int = 0,
    val pcErreichbar: Boolean? = null,        // null = unbekannt
    val einstellungen: Einstellungen = Einstellungen(),
    val laedt: Boolean = true,
    val spassUebrigMin: Int = 0,               // Spielzeit heute noch frei
    val trainingsWoche: Int = 0,               // diese Woche erledigt
    val trainingsPlanTage: Int = 0,            // geplante Trainingstage pro Woche
    val praeparateFaellig: List<String> = emptyList(), // Namen offener Präparate
    val aufgabenHeute: List<Aufgabe> = emptyList(), // heute fällig
    val wochenplanHeute: List<WochenMahlzeit> = emptyList(), // Plan für heute
    val schritte: Long = -1,                   // Tagesschritte, -1 = unbekannt
    val neueVersion: VersionInfo? = null       // gesetzt, wenn eine neuere Version vorliegt
)
