package com.dravivel.vorsatz.data

/**
 * Eine Übung aus dem Katalog.
 */
data class Uebung(
    val schluessel: String,
    val name: String,
    val gruppe: Muskelgruppe,
    /** Kommt ohne Fitnessstudio-Geräte aus. */
    val zuhause: Boolean,
    val hinweis: String,
)
