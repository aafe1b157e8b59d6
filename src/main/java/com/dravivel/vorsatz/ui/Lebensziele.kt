/*
 * Holds the fixed list of life goals in display order and turns a stored comma-separated token
 * string back into their display names.
 */
package com.dravivel.vorsatz.ui

/** Die acht Lebensziele. */
object Lebensziele {
    val ALLE = listOf(
        Lebensziel("definierter", "Definierter werden", "Fett runter, Muskeln sichtbar — Kaloriendefizit mit viel Eiweiß."),
        Lebensziel("massiger", "Massiger werden", "Masse aufbauen — Kalorienüberschuss und schweres Training."),
        Lebensziel("staerker", "Stärker werden", "Mehr Kraft, mehr Gewicht auf der Stange."),
        Lebensziel("ausdauernder", "Ausdauernder werden", "Läufe und Kondition zählen mehr."),
        Lebensziel("abnehmen", "Abnehmen", "Gewicht runter, in kleinen haltbaren Schritten."),
        Lebensziel("gesuender", "Gesünder leben", "Wasser, Schlaf, Blutwerte — der Rundum-Blick."),
        Lebensziel("gebildeter", "Gebildeter werden", "Lesen und Lernen bekommen festen Platz im Tag."),
        Lebensziel("disziplinierter", "Disziplinierter werden", "Pflichten, Serie, keine Ausreden."),
    )

    fun namenFuer(csv: String): List<String> {
        // Tokens are trimmed and blank ones dropped, so " definierter, ,staerker" yields two
        // tokens; unknown tokens simply match nothing.
        val teile = csv.split(",").map { it.trim() }.filter { it.isNotBlank() }
        // The result follows the order of ALLE rather than the CSV, and a repeated token still
        // appears once, e.g. "staerker,definierter,staerker" gives "Definierter werden", "Stärker
        // werden".
        return ALLE.filter { it.schluessel in teile }.map { it.name }
    }
}
