/*
 * Writes the limit and buffer amounts, both in cents, into the same preferences object, with no
 * range check on either.
 */
package com.dravivel.vorsatz.data

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun MutablePreferences.setzeArbeitGrenzen(limitCents: Int, pufferCents: Int) {
    this[EinstellungenSpeicher.S.limitCents] = limitCents
    this[EinstellungenSpeicher.S.pufferCents] = pufferCents
}
