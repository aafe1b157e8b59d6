package com.dravivel.vorsatz.data

import kotlinx.serialization.Serializable

/** Eine geplante Übung: [schluessel] verweist auf eine [Uebung]-Zeile, plus konkrete
 *  Sätze und eine frei formulierte Wiederholungsangabe (z. B. „15–20"). */
@Serializable
data class PlanUebung(val schluessel: String, val saetze: Int, val wiederholungen: String)
