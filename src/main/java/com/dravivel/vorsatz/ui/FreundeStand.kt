package com.dravivel.vorsatz.ui

import com.dravivel.vorsatz.net.ProfilZeile
import com.dravivel.vorsatz.net.StupsZeile

/** Der Stand der Freunde. */
data class FreundeStand(
    val meinePunkte: Int = 0,
    val meinLevel: Int = 1,
    val meineSerie: Int = 0,
    val nickname: String = "",
    val laedt: Boolean = false,
    val fehler: String = "",
    val anfragen: List<ProfilZeile> = emptyList(),
    val stupse: List<StupsZeile> = emptyList(),
    val eskalation: Boolean = false,
)
