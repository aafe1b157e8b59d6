/*
 * Builds a deferred Preferences DataStore edit that writes six profile values under
 * EinstellungenSpeicher.S keys.
 */
package com.dravivel.vorsatz.data

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Values are stored unchanged, with no range checks, once the returned block runs.
 */
internal fun setzeProfilEdit(
    alter: Int,
    gewichtKg: Int,
    groesseCm: Int,
    geschlecht: String,
    trainingsstand: String,
    einschraenkungen: String,
): suspend (MutablePreferences) -> Unit = { p ->
    p[EinstellungenSpeicher.S.alter] = alter
    p[EinstellungenSpeicher.S.gewicht] = gewichtKg
    p[EinstellungenSpeicher.S.groesse] = groesseCm
    p[EinstellungenSpeicher.S.geschlecht] = geschlecht
    p[EinstellungenSpeicher.S.trainingsstand] = trainingsstand
    p[EinstellungenSpeicher.S.einschraenkungen] = einschraenkungen
}
