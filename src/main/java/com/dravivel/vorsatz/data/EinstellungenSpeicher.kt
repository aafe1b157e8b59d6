/*
 * Keeps the app's settings in a Preferences DataStore, reached through
 * context.einstellungenSpeicher, and exposes them as one flow. Reads go through strom, which
 * EinstellungenFlow builds from the DataStore's data, and jetzt takes a single snapshot of it.
 * Each setter runs one edit transaction that writes only its own keys, so values stored by other
 * setters stay untouched, and keys written in the same block change together. The key object S
 * lists every stored name and its value type, and the setters use those keys.
 */
package com.dravivel.vorsatz.data

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

/** Alle App-Einstellungen als ein Strom; die Setzer schreiben einzelne Werte in den DataStore. */
class EinstellungenSpeicher(private val context: Context) {

    /**
     * Every read builds a complete Einstellungen from the current preferences, so any single
     * setter makes this flow emit again. Missing keys get the defaults of Einstellungen.
     */
    val strom: Flow<Einstellungen> = EinstellungenFlow(context.einstellungenSpeicher.data, this)

    /**
     * first() collects strom only until its first emission and then cancels, so the result is a
     * snapshot that does not follow later edits.
     */
    suspend fun jetzt(): Einstellungen = strom.first()

    suspend fun setzeVerbindung(adresse: String, geheimnis: String) {
        // Address and secret are written in one edit transaction, so a collector of strom never
        // sees a new address paired with the old secret.
        context.einstellungenSpeicher.edit { p ->
            p[S.pcAdresse] = adresse
            p[S.pcGeheimnis] = geheimnis
        }
    }

    suspend fun setzeNickname(name: String) {
        context.einstellungenSpeicher.edit { p -> p[S.nickname] = name }
    }

    /**
     * Writes the same nickname key as setzeNickname, so whichever of the two runs last decides the
     * stored nickname.
     */
    suspend fun setzeWolke(adresse: String, nickname: String, geheimnis: String) {
        context.einstellungenSpeicher.edit { p ->
            p[S.wolkeAdresse] = adresse
            p[S.nickname] = nickname
            p[S.geraeteGeheimnis] = geheimnis
        }
    }

    suspend fun setzeTon(t: Ton) {
        // Stores the name of t as a string, so the stored value depends on the constant's name
        // rather than on the object.
        context.einstellungenSpeicher.edit { p -> p[S.ton] = t.name }
    }

    suspend fun setzeDesign(name: String) {
        context.einstellungenSpeicher.edit { p -> p[S.design] = name }
    }

    suspend fun setzeAufbau(name: String) {
        context.einstellungenSpeicher.edit { p -> p[S.aufbau] = name }
    }

    /**
     * All five values go into one transaction. appsCsv is stored as one string exactly as given,
     * and nothing here splits or checks it.
     */
    suspend fun setzeSpass(an: Boolean, budgetMin: Int, wiederholungen: Int, gutschriftMin: Int, appsCsv: String) {
        context.einstellungenSpeicher.edit { p ->
            p[S.spassAn] = an
            p[S.spassBudget] = budgetMin
            p[S.spassWdh] = wiederholungen
            p[S.spassGutschrift] = gutschriftMin
            p[S.spassApps] = appsCsv
        }
    }

    /**
     * The plan JSON and the locked-exercise list are replaced in the same transaction, so both
     * always come from one call.
     */
    suspend fun setzeTrainingsplan(planJson: String, gesperrtCsv: String) {
        context.einstellungenSpeicher.edit { p ->
            p[S.trainingsplan] = planJson
            p[S.uebungenGesperrt] = gesperrtCsv
        }
    }

    suspend fun setzeKonto(zugang: String, auffrischung: String, userId: String, email: String) {
        context.einstellungenSpeicher.edit { p ->
            p[S.kontoZugang] = zugang
            p[S.kontoAuffrischung] = auffrischung
            p[S.kontoUserId] = userId
            p[S.kontoEmail] = email
        }
    }

    /** Leert die Kontodaten und die Lebensziele. */
    suspend fun abmelden() {
        // The keys are overwritten with empty strings, not removed, so they stay present in the
        // preferences afterwards. Only the account keys and lebensziele are cleared. Connection,
        // cloud, profile and plan values survive a sign-out.
        context.einstellungenSpeicher.edit { preferences ->
            preferences[S.kontoZugang] = ""
            preferences[S.kontoAuffrischung] = ""
            preferences[S.kontoUserId] = ""
            preferences[S.kontoEmail] = ""
            preferences[S.lebensziele] = ""
        }
    }

    suspend fun setzeSperrenErlaubt(an: Boolean) {
        context.einstellungenSpeicher.edit { p -> p[S.sperrenErlaubt] = an }
    }

    suspend fun setzeKalender(schreiben: Boolean, id: Long) {
        // The write flag and the calendar id are set together, so every change of the flag also
        // replaces the stored id.
        context.einstellungenSpeicher.edit { p ->
            p[S.kalenderSchreiben] = schreiben
            p[S.kalenderId] = id
        }
    }

    suspend fun setzeTagesziele(kcal: Int, eiweiss: Int, wasser: Int) {
        context.einstellungenSpeicher.edit { p ->
            p[S.kcalZiel] = kcal
            p[S.eiweissZiel] = eiweiss
            p[S.wasserZiel] = wasser
        }
    }

    /**
     * All six profile values are replaced in one transaction. No argument is range-checked here,
     * so a zero or negative age, weight or height is stored as given.
     */
    suspend fun setzeProfil(
        alter: Int,
        gewichtKg: Int,
        groesseCm: Int,
        geschlecht: String,
        trainingsstand: String,
        einschraenkungen: String,
    ) {
        context.einstellungenSpeicher.edit { p ->
            p[S.alter] = alter
            p[S.gewicht] = gewichtKg
            p[S.groesse] = groesseCm
            p[S.geschlecht] = geschlecht
            p[S.trainingsstand] = trainingsstand
            p[S.einschraenkungen] = einschraenkungen
        }
    }

    /**
     * Both limits are stored as Int counts of cents, so callers must convert amounts before
     * calling.
     */
    suspend fun setzeArbeitGrenzen(limitCents: Int, pufferCents: Int) {
        context.einstellungenSpeicher.edit { p ->
            p[S.limitCents] = limitCents
            p[S.pufferCents] = pufferCents
        }
    }

    suspend fun merkePlan(ts: Long) {
        // Only the last timestamp is kept. Each call overwrites the previous one, and
        // merkeAbgleich does the same for its own key.
        context.einstellungenSpeicher.edit { p -> p[S.letzterPlan] = ts }
    }

    suspend fun merkeAbgleich(ts: Long) {
        context.einstellungenSpeicher.edit { p -> p[S.letzterAbgleich] = ts }
    }

    suspend fun onboardingFertig() {
        // Only ever writes true. No method here sets the onboarding key back to false.
        context.einstellungenSpeicher.edit { p -> p[S.onboarding] = true }
    }

    suspend fun setzeLebensziele(csv: String) {
        context.einstellungenSpeicher.edit { p -> p[S.lebensziele] = csv }
    }

    suspend fun setzeEskalationAnFreunde(an: Boolean) {
        context.einstellungenSpeicher.edit { p -> p[S.eskalationAnFreunde] = an }
    }

    suspend fun setzeEinrichtungFertig(an: Boolean) {
        // Unlike onboardingFertig, this takes the flag as a parameter, so the setup state can also
        // be reset to false.
        context.einstellungenSpeicher.edit { p -> p[S.einrichtung] = an }
    }

    /**
     * Only this method writes these two keys, and it writes them together, so wochenplanTs
     * always belongs to the stored plan.
     */
    suspend fun setzeWochenplan(json: String, ts: Long) {
        context.einstellungenSpeicher.edit { p ->
            p[S.wochenplan] = json
            p[S.wochenplanTs] = ts
        }
    }

    /** Schlüssel der einzelnen Einstellungen im DataStore. */
    internal object S {
        /**
         * The strings passed to the key factories are the names under which values are persisted.
         * Renaming one makes values stored under the old name unreachable through that key.
         */
        val pcAdresse = stringPreferencesKey("pc_adresse")
        val pcGeheimnis = stringPreferencesKey("pc_geheimnis")
        val wolkeAdresse = stringPreferencesKey("wolke_adresse")
        val nickname = stringPreferencesKey("nickname")
        val geraeteGeheimnis = stringPreferencesKey("geraete_geheimnis")
        val ton = stringPreferencesKey("ton")
        val design = stringPreferencesKey("design")
        val aufbau = stringPreferencesKey("aufbau")
        val kontoZugang = stringPreferencesKey("konto_zugang")
        val kontoAuffrischung = stringPreferencesKey("konto_auffrischung")
        val kontoUserId = stringPreferencesKey("konto_user_id")
        val kontoEmail = stringPreferencesKey("konto_email")
        val trainingsplan = stringPreferencesKey("trainingsplan")
        val uebungenGesperrt = stringPreferencesKey("uebungen_gesperrt")
        val spassAn = booleanPreferencesKey("spass_an")
        val spassBudget = intPreferencesKey("spass_budget_min")
        val spassWdh = intPreferencesKey("spass_wdh")
        val spassGutschrift = intPreferencesKey("spass_gutschrift_min")
        val spassApps = stringPreferencesKey("spass_apps")
        val sperrenErlaubt = booleanPreferencesKey("sperren_erlaubt")
        val kalenderSchreiben = booleanPreferencesKey("kalender_schreiben")
        val kalenderId = longPreferencesKey("kalender_id")
        val kcalZiel = intPreferencesKey("kcal_ziel")
        val eiweissZiel = intPreferencesKey("eiweiss_ziel")
        val wasserZiel = intPreferencesKey("wasser_ziel")
        val alter = intPreferencesKey("alter")
        val gewicht = intPreferencesKey("gewicht")
        val groesse = intPreferencesKey("groesse")
        val geschlecht = stringPreferencesKey("geschlecht")
        val trainingsstand = stringPreferencesKey("trainingsstand")
        val einschraenkungen = stringPreferencesKey("einschraenkungen")
        /**
         * limitCents and pufferCents are written only by setzeArbeitGrenzen, always as a pair.
         */
        val limitCents = intPreferencesKey("limit_cents")
        val pufferCents = intPreferencesKey("puffer_cents")
        /**
         * letzterPlan and letzterAbgleich are written only by merkePlan and merkeAbgleich
         * respectively.
         */
        val letzterPlan = longPreferencesKey("letzter_plan")
        val letzterAbgleich = longPreferencesKey("letzter_abgleich")
        val onboarding = booleanPreferencesKey("onboarding_fertig")
        /**
         * lebensziele is written by setzeLebensziele and cleared to an empty string by abmelden.
         */
        val lebensziele = stringPreferencesKey("lebensziele")
        val eskalationAnFreunde = booleanPreferencesKey("eskalation_an_freunde")
        val wochenplan = stringPreferencesKey("wochenplan")
        val wochenplanTs = longPreferencesKey("wochenplan_ts")
        /**
         * The einrichtung key is written only by setzeEinrichtungFertig.
         */
        val einrichtung = booleanPreferencesKey("einrichtung_fertig")
    }
}
