/*
 * Stores the given ts value under the letzterPlan key, replacing any earlier value.
 */
package com.dravivel.vorsatz.data

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun MutablePreferences.merkePlan(ts: Long) {
    this[EinstellungenSpeicher.S.letzterPlan] = ts
}
