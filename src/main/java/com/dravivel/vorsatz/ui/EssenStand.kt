package com.dravivel.vorsatz.ui

import com.dravivel.vorsatz.data.Essensbilanz
import com.dravivel.vorsatz.net.Vorschlag
import com.dravivel.vorsatz.net.WochenplanErgebnis

/**
 * Gesamtstand des Essen-Bereichs.
 */
data class EssenStand(
    val bilanz: Essensbilanz = Essensbilanz(),
    val kcalZiel: Int = 2200,
    val eiweissZiel: Int = 130,
    val wasserZiel: Int = 2500,
    val wasserMl: Int = 0,
    val vorschlag: Vorschlag? = null,
    val vorschlagLaeuft: Boolean = false,
    val erfassungLaeuft: Boolean = false,
    val meldung: String = "",
    val wochenplan: WochenplanErgebnis? = null,
    val wochenplanLaeuft: Boolean = false,
    /** Alter des Wochenplans in Tagen. */
    val wochenplanAlterTage: Int = 0,
)
