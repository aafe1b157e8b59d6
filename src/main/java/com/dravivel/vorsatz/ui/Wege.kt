/*
 * Route strings for navigation; beweis(ritualId) fills BEWEIS's {ritualId} placeholder.
 */
package com.dravivel.vorsatz.ui

object Wege {
    const val ZIELE = "ziele"
    const val ARBEIT = "arbeit"
    const val KALENDER = "kalender"
    const val BEWEIS = "beweis/{ritualId}"
    const val EINSTELLUNGEN = "einstellungen"

    fun beweis(ritualId: Long) = "beweis/$ritualId"
}
