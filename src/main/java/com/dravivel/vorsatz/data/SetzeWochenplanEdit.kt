/*
 * Builds an edit block that writes the week plan JSON together with its timestamp ts.
 */
package com.dravivel.vorsatz.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun setzeWochenplanEdit(json: String, ts: Long): suspend (MutablePreferences) -> Unit = { p ->
    p[EinstellungenSpeicher.S.wochenplan] = json
    p[EinstellungenSpeicher.S.wochenplanTs] = ts
}
