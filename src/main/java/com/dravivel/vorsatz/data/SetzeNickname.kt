/*
 * Stores the nickname after trim(), so an all-blank name is saved as an empty string.
 */
package com.dravivel.vorsatz.data

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun MutablePreferences.setzeNickname(name: String) {
    this[EinstellungenSpeicher.S.nickname] = name.trim()
}
