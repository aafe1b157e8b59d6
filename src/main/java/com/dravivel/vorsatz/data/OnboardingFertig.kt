/*
 * Marks onboarding as done; with no argument, it can only set true.
 */
package com.dravivel.vorsatz.data

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun MutablePreferences.onboardingFertig() {
    this[EinstellungenSpeicher.S.onboarding] = true
}
