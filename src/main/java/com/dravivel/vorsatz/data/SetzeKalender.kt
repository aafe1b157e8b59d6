/*
 * Sets the calendar write flag and the calendar id together; the id is stored even when writing is
 * switched off.
 */
package com.dravivel.vorsatz.data

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun MutablePreferences.setzeKalender(schreiben: Boolean, id: Long) {
    this[EinstellungenSpeicher.S.kalenderSchreiben] = schreiben
    this[EinstellungenSpeicher.S.kalenderId] = id
}
