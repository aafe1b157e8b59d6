/*
 * Gathers the daily workflow on top of the Room DAOs and the settings store. pflichtenHeute builds
 * today's due rituals with their log entry, level and lateness, and sperrKandidat picks its
 * candidate from that list. erledige and sperreSchliessen first write a ritual log and then book
 * points through buche, and serieJetzt feeds the current streak into the award. Each DAO call is a
 * separate write, so a log entry and its booking are saved one after the other, not as one unit.
 */
package com.dravivel.vorsatz.data

import android.content.Context
import com.dravivel.vorsatz.game.Punkte
import kotlinx.coroutines.flow.Flow

/**
 * Der eine Zugang zu Datenbank und Einstellungen: Pflichten des Tages, Erledigen,
 * Punkte, Sperren und Essensbilanz.
 */
class Speicher(context: Context) {

    val db: VorsatzDb = VorsatzDb.hole(context)
    val einstellungen = EinstellungenSpeicher(context.applicationContext)

    /** Die heute fälligen aktiven Rituale mit Eintrag, Stufe und Verzug, nach Uhrzeit. */
    suspend fun pflichtenHeute(): List<Pflicht> {
        val heute = Zeit.heuteTag()
        val wochentag = Zeit.wochentagIndex(heute)
        val minute = Zeit.minutenSeitMitternacht()
        // associateBy keeps the last entry for each ritualId, so if a ritual has two logs on one
        // day, only one of them is seen.
        val logs = db.ritualLogs().vomTagEinmal(heute).associateBy { it.ritualId }
        // A ritual is kept when the bit for today's weekday index is set in tageMaske. With mask 5
        // (binary 101) and index 2, 5 shr 2 is 1 and the ritual stays; with index 1, 5 shr 1 is 2,
        // 2 and 1 is 0, and it is dropped.
        return db.rituale().aktiveEinmal()
            .filter { it.tageMaske shr wochentag and 1 == 1 }
            .sortedBy { it.uhrzeit }
            .map { r ->
                val verzug = minute - r.uhrzeit
                // verzug is the number of minutes past the ritual's time of day and is negative
                // before that time. Example: at 08:30 (minute 510), a ritual set for 480 is 30
                // minutes late.
                Pflicht(r, logs[r.id], Punkte.stufe(verzug, r.stufenAbstandMin, r.maxStufe), verzug)
            }
    }

    /**
     * Hakt das Ritual für heute ab und bucht die Punkte samt Serienbonus; [multiplikator] 0.5
     * gibt die halben. Ein schon erledigtes Ritual bleibt, wie es ist.
     */
    suspend fun erledige(ritual: Ritual, beweisId: Long? = null, menge: Int? = null, multiplikator: Double = 1.0) {
        val heute = Zeit.heuteTag()
        val alt = db.ritualLogs().eintrag(ritual.id, heute)
        // An entry already marked ERLEDIGT ends the call, so repeated calls book points only once;
        // an entry with any other outcome for today is deleted and replaced below.
        if (alt?.ausgang == Ausgang.ERLEDIGT) return
        if (alt != null) db.ritualLogs().loeschen(ritual.id, heute)
        // The award is scaled and truncated but never drops below 1. Example: a base of 7 with
        // multiplikator 0.5 gives 3.5, stored as 3; a base of 1 gives 0.5, which truncates to 0
        // and is raised to 1.
        val punkte = maxOf(1, (Punkte.fuerErledigt(ritual.punkte, serieJetzt()) * multiplikator).toInt())
        db.ritualLogs().sichern(
            RitualLog(ritualId = ritual.id, epochTag = heute, ts = Zeit.jetzt(), ausgang = Ausgang.ERLEDIGT,
                beweisId = beweisId, menge = menge, punkte = punkte)
        )
        // The booking carries the same points as the log entry and uses the ritual's title as its
        // reason.
        buche(ritual.titel, punkte, ritual.bereich)
    }

    suspend fun buche(grund: String, punkte: Int, bereich: Bereich = Bereich.SONSTIGES) {
        db.punkte().buchen(PunkteBuchung(ts = Zeit.jetzt(), grund = grund, punkte = punkte, bereich = bereich))
    }

    /** Die erste offene Pflicht, die sperren darf, sofern Sperren überhaupt erlaubt sind. */
    suspend fun sperrKandidat(): Pflicht? {
        if (!einstellungen.jetzt().sperrenErlaubt) return null
        // Takes the first duty in time order that has no entry today, whose time has been reached
        // (verzugMin not negative), and that may lock.
        return pflichtenHeute().firstOrNull { it.log == null && it.verzugMin >= 0 && it.darfSperren }
    }

    /**
     * Records a new lock for the duty, starting now at its current level, and returns what the
     * DAO's sichern returns. A blank proof instruction falls back to the ritual's title.
     */
    suspend fun sperreOeffnen(pflicht: Pflicht): Long = db.sperren().sichern(
        Sperre(
            ritualId = pflicht.ritual.id,
            ritualSchluessel = pflicht.ritual.schluessel,
            auftrag = pflicht.ritual.beweisAuftrag.ifBlank { pflicht.ritual.titel },
            beginnTs = Zeit.jetzt(),
            stufe = pflicht.stufe,
        )
    )

    /**
     * Beendet die offene Sperre. [ausstieg] heißt Notausgang: das Ritual gilt heute als
     * ausgestiegen und kostet [Punkte.fuerAusstieg].
     */
    suspend fun sperreSchliessen(ausstieg: Boolean) {
        // Nothing happens when no lock is open.
        val sperre = db.sperren().offeneSperreEinmal() ?: return
        // The lock is closed in both cases before any points are handled.
        db.sperren().aendern(sperre.copy(beendetTs = Zeit.jetzt(), ausstieg = ausstieg))
        if (!ausstieg) return
        // ritual is null when the lock has no ritualId or that ritual cannot be found. The
        // deduction is then based on 0 points, no log is written, and the booking falls back to
        // SONSTIGES.
        val ritual = sperre.ritualId?.let { db.rituale().nach(it) }
        val abzug = Punkte.fuerAusstieg(ritual?.punkte ?: 0)
        // An existing entry for today, such as ERLEDIGT, is left as it is; only a missing entry is
        // filled with AUSGESTIEGEN.
        if (ritual != null && db.ritualLogs().eintrag(ritual.id, Zeit.heuteTag()) == null) {
            db.ritualLogs().sichern(
                RitualLog(ritualId = ritual.id, epochTag = Zeit.heuteTag(), ts = Zeit.jetzt(),
                    ausgang = Ausgang.AUSGESTIEGEN, punkte = abzug)
            )
        }
        // The deduction is booked even when no log entry was written.
        buche("Notausgang: ${sperre.auftrag}", abzug, ritual?.bereich ?: Bereich.SONSTIGES)
    }

    fun offeneSperre(): Flow<Sperre?> = db.sperren().offeneSperre()
    suspend fun offeneSperreEinmal(): Sperre? = db.sperren().offeneSperreEinmal()

    suspend fun punkteStandEinmal(): Int = db.punkte().standEinmal()

    /** Die Serie aus den Einträgen des letzten Jahres. */
    suspend fun serieJetzt(): Int {
        val heute = Zeit.heuteTag()
        // Reads the logs of the past 366 days, a span that covers a full calendar year even in a
        // leap year.
        return Punkte.serie(db.ritualLogs().seit(heute - 366), heute)
    }

    suspend fun essensbilanz(tag: Long = Zeit.heuteTag()): Essensbilanz {
        // Collects the meals between the start and end of the given day; a day without meals gives
        // zero for every sum and for mahlzeiten.
        val m = db.mahlzeiten().imZeitraumEinmal(Zeit.beginnVonTag(tag), Zeit.endeVonTag(tag))
        return Essensbilanz(
            kcal = m.sumOf { it.kcal },
            eiweissG = m.sumOf { it.eiweissG },
            kohlenhydrateG = m.sumOf { it.kohlenhydrateG },
            fettG = m.sumOf { it.fettG },
            mahlzeiten = m.size,
        )
    }

    /**
     * The day's bounds are computed once, at the call, so the Flow keeps covering that day even
     * after midnight.
     */
    fun essenHeute(): Flow<List<Mahlzeit>> =
        db.mahlzeiten().imZeitraum(Zeit.beginnVonTag(Zeit.heuteTag()), Zeit.endeVonTag(Zeit.heuteTag()))

    fun ritualeStrom(): Flow<List<Ritual>> = db.rituale().alle()

    /** Legt beim ersten Start die Grund-Pflichten an: drei Mahlzeiten und Wasser. */
    suspend fun grundausstattung() {
        // Runs only while the ritual table is empty, so calling it again never adds duplicates.
        if (db.rituale().anzahl() > 0) return
        val jetzt = Zeit.jetzt()
        // uhrzeit counts minutes since midnight, so 8 * 60 is 08:00 and 19 * 60 is 19:00, the same
        // scale pflichtenHeute compares against.
        listOf(
            Ritual(titel = "Frühstück", bereich = Bereich.ESSEN, beweisAuftrag = "Foto vom Frühstück",
                uhrzeit = 8 * 60, schluessel = "fruehstueck", erstelltTs = jetzt),
            Ritual(titel = "Wasser trinken", bereich = Bereich.WASSER, beweisAuftrag = "Foto vom vollen Glas",
                uhrzeit = 10 * 60, schluessel = "wasser", erstelltTs = jetzt),
            Ritual(titel = "Mittagessen", bereich = Bereich.ESSEN, beweisAuftrag = "Foto vom Mittagessen",
                uhrzeit = 13 * 60, schluessel = "mittagessen", erstelltTs = jetzt),
            Ritual(titel = "Abendessen", bereich = Bereich.ESSEN, beweisAuftrag = "Foto vom Abendessen",
                uhrzeit = 19 * 60, schluessel = "abendessen", erstelltTs = jetzt),
        ).forEach { db.rituale().sichern(it) }
    }

    /** Übernimmt die Trainingseinheiten der Uhr der letzten 7 Tage, jede nur einmal. */
    suspend fun uhrEinheitenUebernehmen(uhr: UhrVerbindung): Int {
        // Without the needed rights, nothing is read and 0 is returned.
        if (!uhr.rechteDa()) return 0
        var neu = 0
        // The window starts at the beginning of the day seven days before today.
        for (e in uhr.einheitenSeit(Zeit.beginnVonTag(Zeit.heuteTag() - 7))) {
            // The source key ties each entry to the session's metadata id; a key already stored
            // means the session was imported before, so it is skipped.
            val quelle = "uhr_" + e.metadata.id
            if (db.training().zaehleQuelle(quelle) > 0) continue
            // The duration is stored in whole minutes and truncated, so a session of 45 minutes 59
            // seconds becomes 45.
            db.training().sichern(
                TrainingEintrag(
                    ts = e.startTime.toEpochMilli(),
                    art = e.title ?: "Uhr-Training",
                    dauerMin = ((e.endTime.toEpochMilli() - e.startTime.toEpochMilli()) / 60_000L).toInt(),
                    quelleId = quelle,
                )
            )
            neu++
        }
        // Returns the number of sessions newly stored by this call.
        return neu
    }
}
