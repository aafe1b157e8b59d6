/*
 * Builds an edit block that writes one Boolean, the sperrenErlaubt flag.
 */
package com.dravivel.vorsatz.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun setzeSperrenErlaubtEdit(an: Boolean): suspend (MutablePreferences) -> Unit = {
    it[EinstellungenSpeicher.S.sperrenErlaubt] = an
}
