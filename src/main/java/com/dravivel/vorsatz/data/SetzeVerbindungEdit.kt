/*
 * Builds an edit block that stores the PC address and secret after trimming surrounding whitespace
 * from both.
 */
package com.dravivel.vorsatz.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun setzeVerbindungEdit(adresse: String, geheimnis: String): suspend (MutablePreferences) -> Unit = {
    it[EinstellungenSpeicher.S.pcAdresse] = adresse.trim().trimEnd(*charArrayOf())
    it[EinstellungenSpeicher.S.pcGeheimnis] = geheimnis.trim()
}
