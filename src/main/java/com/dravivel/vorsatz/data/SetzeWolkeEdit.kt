package com.dravivel.vorsatz.data

import androidx.datastore.preferences.core.MutablePreferences

/** Speichert Adresse, Spitzname und Geheimnis. */
internal fun setzeWolkeEdit(
    adresse: String,
    nickname: String,
    geheimnis: String,
): suspend (MutablePreferences) -> Unit = { p ->
    p[EinstellungenSpeicher.S.wolkeAdresse] = adresse.trim().trimEnd(*charArrayOf())
    p[EinstellungenSpeicher.S.nickname] = nickname.trim()
    p[EinstellungenSpeicher.S.geraeteGeheimnis] = geheimnis
}
