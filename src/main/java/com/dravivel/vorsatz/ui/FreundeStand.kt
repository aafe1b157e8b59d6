package com.dravivel.vorsatz.ui

import com.dravivel.vorsatz.net.ProfilZeile
import com.dravivel.vorsatz.net.StupsZeile

/** Der Stand der Freunde. */
data class FreundeStand(
    val eigenePunkte: Int = 0,
    val eigenesLevel: Int = 1,
    val eigeneSerie: Int = 0,
    val nickname: String = "",
    val laeuft: Boolean = false,
    val meldung: String = "",
    val anfragen: List<ProfilZeile> = emptyList(),
    val stupse: List<StupsZeile> = emptyList(),
    val eskalationAn: Boolean = false,
)
