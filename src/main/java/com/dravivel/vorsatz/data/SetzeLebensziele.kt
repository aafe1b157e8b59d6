/*
 * Stores the given csv string unchanged under the lebensziele key, without parsing or checking it.
 */
package com.dravivel.vorsatz.data

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun MutablePreferences.setzeLebensziele(csv: String) {
    this[EinstellungenSpeicher.S.lebensziele] = csv
}
