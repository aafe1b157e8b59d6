/*
 * Builds a weekly training plan from the exercise catalog and turns plans into JSON text and back.
 * erstelle derives sets and repetition ranges from the goal keys, lays out one to five days with a
 * fixed group order, and asks waehle for one exercise per group, using the day index as a rotation
 * offset. ersatzFuer later swaps a single exercise using the same group, blocked-key and home
 * filters. Text that cannot be decoded comes back as a default Wochenplan() instead of an error.
 */
package com.dravivel.vorsatz.data

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Baut einen Wochenplan aus dem Katalog — nach Tagen und Muskelgruppen geordnet.
 */
object Trainingsplan {

    /**
     * ignoreUnknownKeys lets stored plan text that has extra fields still decode.
     */
    private val json = Json { ignoreUnknownKeys = true }

    fun alsText(plan: Wochenplan): String = json.encodeToString(plan)

    /**
     * Any decoding failure, including malformed text, yields Wochenplan() rather than throwing.
     */
    fun ausText(text: String): Wochenplan =
        runCatching { json.decodeFromString<Wochenplan>(text) }.getOrDefault(Wochenplan())

    /**
     * Erzeugt einen Plan für [tage] Trainingstage.
     *
     * @param zuhause  ohne Fitnessstudio-Geräte
     * @param gesperrt Übungen, die der Nutzer für sich ausgeschlossen hat
     * @param ziele    Zielschlüssel wie "staerker"; beeinflusst Sätze und Wiederholungen
     */
    fun erstelle(
        tage: Int = 3,
        zuhause: Boolean = true,
        gesperrt: Set<String> = emptySet(),
        ziele: Set<String> = emptySet(),
    ): Wochenplan {
        // Five names match the upper bound of anzahl, so feste[i] cannot go out of range.
        val feste = listOf("Einheit A", "Einheit B", "Einheit C", "Einheit D", "Einheit E")
        // "abnehmen" counts as definiert, and definiert also switches on ausdauer, so that goal
        // alone adds a cardio slot to every day.
        val definiert = "definierter" in ziele || "abnehmen" in ziele
        val staerker = "staerker" in ziele
        val ausdauer = "ausdauernder" in ziele || definiert

        // Example: ziele = {"staerker"} gives saetze 4 and wdhBein "5–8", so leg, chest and back
        // entries read "4× 5–8"; staerker wins over massiger because the when checks it first.
        val saetze = if (staerker || "massiger" in ziele) 4 else 3
        val wdhBein = when {
            staerker -> "5–8"
            "massiger" in ziele -> "8–12"
            definiert -> "12–15"
            else -> "8–12"
        }

        // tage 0 or below becomes one day, and 7 becomes five.
        val anzahl = tage.coerceIn(1, 5)
        val einheiten = (0 until anzahl).map { i ->
            val gruppen = buildList {
                add(Muskelgruppe.BEINE)
                add(Muskelgruppe.BRUST)
                add(Muskelgruppe.RUECKEN)
                // Schultern oder Arme wechseln pro Tag
                add(if (i % 2 == 0) Muskelgruppe.SCHULTERN else Muskelgruppe.ARME)
                add(Muskelgruppe.RUMPF)
                if (ausdauer) add(Muskelgruppe.AUSDAUER)
            }
            // mapNotNull drops a group when waehle finds no match, so a day can have fewer than
            // five or six exercises.
            val uebungen = gruppen.mapNotNull { g ->
                waehle(g, zuhause, gesperrt, versatz = i)?.let { u ->
                    PlanUebung(
                        u.schluessel,
                        when (u.gruppe) {
                            // Core and cardio keep three sets whatever the goal.
                            Muskelgruppe.RUMPF -> 3
                            Muskelgruppe.AUSDAUER -> 3
                            else -> saetze
                        },
                        when (u.gruppe) {
                            // Of the catalog's core keys, plank and seitstuetz match and get timed
                            // holds, while crunch, beinheben and russian_twist get "3× 15".
                            Muskelgruppe.RUMPF ->
                                if (u.schluessel.contains("plank") || u.schluessel.contains("stuetz"))
                                    "3× 30–60 s" else "3× 15"
                            Muskelgruppe.AUSDAUER -> if (definiert) "15–20 min locker" else "20–30 min"
                            else -> "$saetze× $wdhBein"
                        },
                    )
                }
            }
            PlanTag(feste[i], uebungen)
        }
        return Wochenplan(einheiten, zuhause)
    }

    /** Wählt pro Gruppe eine passende Übung, rotiert mit dem Tag, respektiert Ausschlüsse. */
    private fun waehle(
        gruppe: Muskelgruppe,
        zuhause: Boolean,
        gesperrt: Set<String>,
        versatz: Int,
    ): Uebung? {
        val passend = Uebungen.KATALOG.filter { u ->
            u.gruppe == gruppe && u.schluessel !in gesperrt &&
                    (!zuhause || u.zuhause)
        }
        if (passend.isEmpty()) return null
        // The day index rotates the choice: home BEINE has four matches, so day i = 4 wraps back
        // to the first one.
        return passend[versatz % passend.size]
    }

    /** Sucht für [abgewaehlt] eine Übung derselben Gruppe, bevorzugt eine noch nicht im Plan stehende. */
    fun ersatzFuer(abgewaehlt: String, plan: Wochenplan, gesperrt: Set<String>): Uebung? {
        val original = Uebungen.nach(abgewaehlt) ?: return null
        // All keys used on any day, so the first pass can prefer an exercise that is not yet in
        // the plan.
        val schonImPlan = plan.tage.flatMap { it.uebungen.map { u -> u.schluessel } }.toSet()
        // If every other match is already in the plan, the second pass drops that condition; the
        // result is null only if the group has no other allowed exercise.
        return Uebungen.KATALOG.firstOrNull { u ->
            u.gruppe == original.gruppe && u.schluessel != abgewaehlt &&
                    u.schluessel !in gesperrt && u.schluessel !in schonImPlan &&
                    !(plan.zuhause && !u.zuhause)
        } ?: Uebungen.KATALOG.firstOrNull { u ->
            u.gruppe == original.gruppe && u.schluessel != abgewaehlt &&
                    u.schluessel !in gesperrt && (!plan.zuhause || u.zuhause)
        }
    }
}
