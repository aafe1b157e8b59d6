/*
 * Stores all four account values under their own keys in one call, each overwriting any earlier
 * entry, with no check that any of them is non-blank.
 */
package com.dravivel.vorsatz.data

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun MutablePreferences.setzeKonto(
    zugang: String, auffrischung: String, userId: String, email: String,
) {
    this[EinstellungenSpeicher.S.kontoZugang] = zugang
    this[EinstellungenSpeicher.S.kontoAuffrischung] = auffrischung
    this[EinstellungenSpeicher.S.kontoUserId] = userId
    this[EinstellungenSpeicher.S.kontoEmail] = email
}
