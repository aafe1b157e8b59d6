package com.dravivel.vorsatz.data

/** Ein Kalender-Konto im Gerät, in das Termine eingetragen werden können. */
data class Kalenderquelle(val id: Long, val name: String, val konto: String)
