package com.dravivel.vorsatz.data

/** Ein Termin aus dem Kalender. Keine Datenbank-Entität. */
data class Termin(
    val id: Long,
    val titel: String,
    val beginn: Long,
    val ende: Long,
    val ort: String,
    val ganztags: Boolean,
    val kalender: String,
)
