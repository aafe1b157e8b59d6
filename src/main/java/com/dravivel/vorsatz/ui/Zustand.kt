package com.dravivel.vorsatz.ui

/**
 * Die Zustände des Beweis-Bildschirms.
 */
enum class Zustand { KAMERA, FRAGE, OFFLINE, WARTET, ERGEBNIS }
