/*
 * Sets the einrichtung flag to the given value, so passing false clears it.
 */
package com.dravivel.vorsatz.data

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun MutablePreferences.setzeEinrichtungFertig(an: Boolean) {
    this[EinstellungenSpeicher.S.einrichtung] = an
}
