package com.dravivel.vorsatz.ui

/** Die drei Posen für Fotos, jeweils mit Anzeigename und Anleitung. */
enum class Pose(val anzeige: String, val auftrag: String) {
    /**
     * Declaration order fixes the ordinals and the order of values().
     */
    FRONT("Vorderseite", "Von vorn zur Kamera, beide Arme angespannt"),
    RUECKEN("Rückseite", "Mit dem Rücken zur Kamera, Rücken und Arme angespannt"),
    SEITE("Seite", "Seitlich zur Kamera, aufrecht und natürlich stehen"),
}
