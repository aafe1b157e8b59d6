package com.dravivel.vorsatz.ui

import com.dravivel.vorsatz.data.Einstellungen

/** Gesamtstand des Einstellungen-Bereichs. */
data class EinstellungenStand(
    val einstellungen: Einstellungen = Einstellungen(),
    val pruefLaeuft: Boolean = false,
    val meldung: String = "",
    val waechterAn: Boolean = false,
    val overlayAn: Boolean = false,
)
