/*
 * Stores a Ton by its constant name, so renaming a constant changes what is stored.
 */
package com.dravivel.vorsatz.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun setzeTonEdit(t: Ton): suspend (MutablePreferences) -> Unit = {
    it[EinstellungenSpeicher.S.ton] = t.name
}
