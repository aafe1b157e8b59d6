/*
 * Stores the given name under the design key as-is, without trimming or checking it.
 */
package com.dravivel.vorsatz.data

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun MutablePreferences.setzeDesign(name: String) {
    this[EinstellungenSpeicher.S.design] = name
}
