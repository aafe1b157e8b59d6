/*
 * Builds an edit block that writes the three daily targets, kcal, eiweiss and wasser, unchanged
 * and unvalidated.
 */
package com.dravivel.vorsatz.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun setzeTageszieleEdit(
    kcal: Int,
    eiweiss: Int,
    wasser: Int,
): suspend (MutablePreferences) -> Unit = { p ->
    p[EinstellungenSpeicher.S.kcalZiel] = kcal
    p[EinstellungenSpeicher.S.eiweissZiel] = eiweiss
    p[EinstellungenSpeicher.S.wasserZiel] = wasser
}
