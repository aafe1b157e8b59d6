/*
 * Stores the given name under the aufbau key as-is, without trimming or checking it.
 */
package com.dravivel.vorsatz.data

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun MutablePreferences.setzeAufbau(name: String) {
    this[EinstellungenSpeicher.S.aufbau] = name
}
