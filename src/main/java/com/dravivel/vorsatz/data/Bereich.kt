/*
 * Defines seven fixed areas. Renaming a constant no longer matches names already stored; changing
 * anzeige only alters the displayed text.
 */
package com.dravivel.vorsatz.data

/**
 * Lebensbereich eines Rituals, einer Aufgabe oder Buchung; geht als Name in die Datenbank.
 * anzeige: Name fuer die Oberflaeche und fuer den PC.
 */
enum class Bereich(val anzeige: String) {
    WASSER("Wasser"),
    ESSEN("Essen"),
    TRAINING("Training"),
    MEDIZIN("Medizin"),
    LERNEN("Lernen"),
    ARBEIT("Arbeit"),
    SONSTIGES("Sonstiges")
}
