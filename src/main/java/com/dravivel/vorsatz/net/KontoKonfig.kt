/*
 * Reads the account service address and key from system properties on every access, so a later
 * change is seen; eingerichtet needs both to be non-blank.
 */
package com.dravivel.vorsatz.net

/**
 * Adresse und Publishable-Schluessel des Account-Dienstes, gesetzt ueber die
 * Einstellungen vorsatz.konto.adresse und vorsatz.konto.schluessel.
 * Fehlt eins davon, bleibt der Dienst "nicht eingerichtet".
 */
object KontoKonfig {
    val ADRESSE: String get() = System.getProperty("vorsatz.konto.adresse").orEmpty()
    val SCHLUESSEL: String get() = System.getProperty("vorsatz.konto.schluessel").orEmpty()
    val eingerichtet: Boolean get() = ADRESSE.isNotBlank() && SCHLUESSEL.isNotBlank()
}
