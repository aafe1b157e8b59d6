package com.dravivel.vorsatz.ui

/**
 * Private, so only code in this file can name these states.
 */
private enum class Zustand { KAMERA, FRAGE, OFFLINE, WARTET, ERGEBNIS }
