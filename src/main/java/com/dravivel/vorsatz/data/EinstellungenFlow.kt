/*
 * Turns each Preferences snapshot from an upstream DataStore flow into one complete Einstellungen
 * value, reading keys from S. Any key with no stored value falls back to the matching field of a
 * freshly built default Einstellungen. EinstellungenFlow implements Flow itself, so nothing is
 * read until a collector calls collect. Every upstream emission then produces exactly one
 * downstream emission, in the same order.
 */
package com.dravivel.vorsatz.data

import androidx.datastore.preferences.core.Preferences
import com.dravivel.vorsatz.data.EinstellungenSpeicher.S
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Setzt die gespeicherten Schlüssel-Wert-Paare wieder zu einem Einstellungen-Objekt zusammen.
 * Fehlt ein Wert, springt er auf die Grundeinstellung.
 */
internal class EinstellungenFlow(
    private val upstream: Flow<Preferences>,
    private val speicher: EinstellungenSpeicher,
) : Flow<Einstellungen> {
    /**
     * Cold: each call to collect starts a separate collection of upstream, and cancelling the
     * collector also stops that upstream collection.
     */
    override suspend fun collect(collector: FlowCollector<Einstellungen>) {
        // Runs once per stored snapshot; an exception thrown by upstream propagates out of collect
        // unchanged.
        upstream.collect { storedPreferences ->
            val defaults = Einstellungen()
            // Defaults are rebuilt for every snapshot and each key falls back on its own, so a
            // partly written store gives a mix. For example, if only S.nickname is stored, the
            // result equals Einstellungen() with just nickname replaced.
            val verbindung = storedPreferences[S.pcAdresse] ?: defaults.pcAdresse
            val secret = storedPreferences[S.pcGeheimnis] ?: defaults.pcGeheimnis
            val wolkeAdresse = storedPreferences[S.wolkeAdresse] ?: defaults.wolkeAdresse
            val nick = storedPreferences[S.nickname] ?: defaults.nickname
            val deviceSecret = storedPreferences[S.geraeteGeheimnis] ?: defaults.geraeteGeheimnis
            // Unbekannte gespeicherte Namen fallen ebenfalls auf HART zurück
            val gespeicherterTon =
                runCatching { storedPreferences[S.ton]?.let { Ton.valueOf(it) } ?: Ton.HART }
                    .getOrDefault(Ton.HART)
            // Unlike ton, design is taken as stored, with no parsing or validation of its value.
            val design = storedPreferences[S.design] ?: defaults.design
            val aufbau = storedPreferences[S.aufbau] ?: defaults.aufbau
            val konto = storedPreferences[S.kontoZugang] ?: defaults.kontoZugang
            // Both the key and its default share the wrapped expression, so the value is null only
            // if the default itself is null.
            val auffrischung = storedPreferences[S.kontoAuffrischung]
                ?: defaults.kontoAuffrischung
            val userId = storedPreferences[S.kontoUserId] ?: defaults.kontoUserId
            val email = storedPreferences[S.kontoEmail] ?: defaults.kontoEmail
            val plan = storedPreferences[S.trainingsplan] ?: defaults.trainingsplan
            val gesperrt = storedPreferences[S.uebungenGesperrt]
                ?: defaults.uebungenGesperrt
            val spassAktiv = storedPreferences[S.spassAn] ?: defaults.spassAn
            // Key names in S do not always match the field names: spassBudget fills
            // spassBudgetMin, and spassWdh and spassGutschrift likewise feed differently named
            // fields. A rename on either side must keep this pairing intact.
            val spassMin = storedPreferences[S.spassBudget]
                ?: defaults.spassBudgetMin
            val spassWh = storedPreferences[S.spassWdh]
                ?: defaults.spassWiederholungen
            val spassMehr = storedPreferences[S.spassGutschrift]
                ?: defaults.spassGutschriftMin
            val spassLst = storedPreferences[S.spassApps] ?: defaults.spassApps
            val darfSperren = storedPreferences[S.sperrenErlaubt]
                ?: defaults.sperrenErlaubt
            val kalSchreiben = storedPreferences[S.kalenderSchreiben]
                ?: defaults.kalenderSchreiben
            val kalId = storedPreferences[S.kalenderId] ?: defaults.kalenderId
            val kcal = storedPreferences[S.kcalZiel] ?: defaults.kcalZiel
            // Here too the key name differs from the field: eiweissZiel is stored without the G
            // suffix that eiweissZielG carries.
            val protein = storedPreferences[S.eiweissZiel] ?: defaults.eiweissZielG
            val wasser = storedPreferences[S.wasserZiel] ?: defaults.wasserZielMl
            val alter = storedPreferences[S.alter] ?: defaults.alter
            val gewicht = storedPreferences[S.gewicht] ?: defaults.gewichtKg
            val groesse = storedPreferences[S.groesse] ?: defaults.groesseCm
            val geschlecht = storedPreferences[S.geschlecht] ?: defaults.geschlecht
            val trainingsstand = storedPreferences[S.trainingsstand] ?: defaults.trainingsstand
            val einschraenkungen = storedPreferences[S.einschraenkungen] ?: defaults.einschraenkungen
            // Amounts are kept as whole cents in both the key and the field, so no rounding
            // happens while they are read.
            val limit = storedPreferences[S.limitCents] ?: defaults.limitCents
            val puffer = storedPreferences[S.pufferCents] ?: defaults.pufferCents
            // The keys letzterPlan and letzterAbgleich fill the fields ending in Ts.
            val letzterPlan = storedPreferences[S.letzterPlan] ?: defaults.letzterPlanTs
            val letzterAbgleich = storedPreferences[S.letzterAbgleich] ?: defaults.letzterAbgleichTs
            val onboarding = storedPreferences[S.onboarding] ?: defaults.onboardingFertig
            val ziele = storedPreferences[S.lebensziele] ?: defaults.lebensziele
            val eskFreunde = storedPreferences[S.eskalationAnFreunde]
                ?: defaults.eskalationAnFreunde
            // wochenplan and its timestamp wochenTs are read independently, so either one can fall
            // back to its default while the other stays stored.
            val wochenplan = storedPreferences[S.wochenplan] ?: defaults.wochenplan
            val wochenTs = storedPreferences[S.wochenplanTs] ?: defaults.wochenplanTs
            val eingerichtet = storedPreferences[S.einrichtung] ?: defaults.einrichtungFertig
            // emit suspends until the downstream collector has handled the value. Named arguments
            // keep fields of the same type, such as the many Int or String values, from being
            // swapped by their position.
            collector.emit(
                Einstellungen(
                    pcAdresse = verbindung,
                    pcGeheimnis = secret,
                    wolkeAdresse = wolkeAdresse,
                    nickname = nick,
                    geraeteGeheimnis = deviceSecret,
                    ton = gespeicherterTon,
                    design = design,
                    aufbau = aufbau,
                    kontoZugang = konto,
                    kontoAuffrischung = auffrischung,
                    kontoUserId = userId,
                    kontoEmail = email,
                    trainingsplan = plan,
                    uebungenGesperrt = gesperrt,
                    spassAn = spassAktiv,
                    spassBudgetMin = spassMin,
                    spassWiederholungen = spassWh,
                    spassGutschriftMin = spassMehr,
                    spassApps = spassLst,
                    sperrenErlaubt = darfSperren,
                    kalenderSchreiben = kalSchreiben,
                    kalenderId = kalId,
                    kcalZiel = kcal,
                    eiweissZielG = protein,
                    wasserZielMl = wasser,
                    alter = alter,
                    gewichtKg = gewicht,
                    groesseCm = groesse,
                    geschlecht = geschlecht,
                    trainingsstand = trainingsstand,
                    einschraenkungen = einschraenkungen,
                    limitCents = limit,
                    pufferCents = puffer,
                    letzterPlanTs = letzterPlan,
                    letzterAbgleichTs = letzterAbgleich,
                    onboardingFertig = onboarding,
                    lebensziele = ziele,
                    eskalationAnFreunde = eskFreunde,
                    wochenplan = wochenplan,
                    wochenplanTs = wochenTs,
                    einrichtungFertig = eingerichtet,
                ),
            )
        }
    }
}
