/*
 * Builds an edit block that writes planJson and gesperrtCsv together, storing both strings as
 * given without parsing them.
 */
package com.dravivel.vorsatz.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun setzeTrainingsplanEdit(
    planJson: String,
    gesperrtCsv: String,
): suspend (MutablePreferences) -> Unit = { p ->
    p[EinstellungenSpeicher.S.trainingsplan] = planJson
    p[EinstellungenSpeicher.S.uebungenGesperrt] = gesperrtCsv
}
