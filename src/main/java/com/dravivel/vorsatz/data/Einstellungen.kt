/*
 * Settings live in a preferences DataStore named "vorsatz" and are carried as one immutable value
 * whose defaults stand in for unset keys. Derived flags treat an account, PC or cloud link as set
 * up only when its string holds non-whitespace text. profilAlsKarte sends the body profile
 * unchanged, so an unset profile goes out as alter 0, gewicht 0, groesse 0 and empty text, not as
 * missing keys.
 */
package com.dravivel.vorsatz.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * As a top-level delegate this gives one DataStore for the "vorsatz" file per process, shared by
 * every Context that reads it; a second DataStore on the same file is not allowed.
 */
val Context.einstellungenSpeicher: DataStore<Preferences> by preferencesDataStore(name = "vorsatz")

/** Alle Einstellungen als ein Wert; ein fehlender Schlüssel liest sich als die Grundeinstellung hier. */
data class Einstellungen(
    val pcAdresse: String = "",
    val pcGeheimnis: String = "",
    val wolkeAdresse: String = "",
    val nickname: String = "",
    val geraeteGeheimnis: String = "",
    val ton: Ton = Ton.HART,
    val design: String = "",
    val aufbau: String = "",
    val kontoZugang: String = "",
    val kontoAuffrischung: String = "",
    val kontoUserId: String = "",
    val kontoEmail: String = "",
    val trainingsplan: String = "",
    val uebungenGesperrt: String = "",
    val spassAn: Boolean = true,
    val spassBudgetMin: Int = 15,
    val spassWiederholungen: Int = 15,
    val spassGutschriftMin: Int = 30,
    val spassApps: String = "",
    val sperrenErlaubt: Boolean = false,
    val kalenderSchreiben: Boolean = false,
    val kalenderId: Long = 0L,
    val kcalZiel: Int = 0,
    val eiweissZielG: Int = 0,
    val wasserZielMl: Int = 0,
    val alter: Int = 0,
    val gewichtKg: Int = 0,
    val groesseCm: Int = 0,
    val geschlecht: String = "",
    val trainingsstand: String = "",
    val einschraenkungen: String = "",
    val limitCents: Int = 60_300,
    val pufferCents: Int = 4_000,
    val letzterPlanTs: Long = 0L,
    val letzterAbgleichTs: Long = 0L,
    val onboardingFertig: Boolean = false,
    val lebensziele: String = "",
    val eskalationAnFreunde: Boolean = false,
    val wochenplan: String = "",
    val wochenplanTs: Long = 0L,
    val einrichtungFertig: Boolean = false,
) {
    /** Angemeldet, solange ein Zugang des Kontos gespeichert ist; abmelden leert ihn. */
    val angemeldet: Boolean get() = kontoZugang.isNotBlank()
    // isNotBlank also rejects whitespace, so an address of "  " counts as not set up.
    val pcEingerichtet: Boolean get() = pcAdresse.isNotBlank()
    // The same blank rule applies to the cloud address.
    val wolkeEingerichtet: Boolean get() = wolkeAdresse.isNotBlank()

    /** Das Profil, wie es die PC-Aufrufe als Karte mitschicken. */
    fun profilAlsKarte(): Map<String, Any> = mapOf(
        "alter" to alter,
        "gewicht" to gewichtKg,
        "groesse" to groesseCm,
        "geschlecht" to geschlecht,
        "trainingsstand" to trainingsstand,
        "einschraenkungen" to einschraenkungen,
    )
}
