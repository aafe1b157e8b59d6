package com.dravivel.vorsatz.ui

import com.dravivel.vorsatz.data.Einstellungen

/** Gesamtstand des Einstellungen-Bereichs. */
data class EinstellungenStand(
    val einstellungen: Einstellungen = Einstellungen(),
    val laedt: Boolean = false,
    val meldung: String = "",
    val wachdienstAn: Boolean = false,
    val overlayErlaubt: Boolean = false,
)
