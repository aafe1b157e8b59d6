/*
 * Builds an edit block that stores the Spass settings, clamping the three numeric values before
 * writing.
 */
package com.dravivel.vorsatz.data

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Clamping example: budgetMin 1000 becomes 600, wiederholungen 2 becomes 5; the CSV string is
 * stored unchanged.
 */
internal fun setzeSpassEdit(
    an: Boolean,
    budgetMin: Int,
    wiederholungen: Int,
    gutschriftMin: Int,
    appsCsv: String,
): suspend (MutablePreferences) -> Unit = { p ->
    p[EinstellungenSpeicher.S.spassAn] = an
    p[EinstellungenSpeicher.S.spassBudget] = budgetMin.coerceIn(5, 600)
    p[EinstellungenSpeicher.S.spassWdh] = wiederholungen.coerceIn(5, 100)
    p[EinstellungenSpeicher.S.spassGutschrift] = gutschriftMin.coerceIn(5, 120)
    p[EinstellungenSpeicher.S.spassApps] = appsCsv
}
