/*
 * Keeps the state behind the body and training screen and runs every database, settings, watch and
 * PC call for it in viewModelScope coroutines. Derived figures such as the weekly count, the
 * streak, records and pace are put into one immutable KoerperStand that is replaced through
 * copy(). Raw lists come straight from the database queries. Methods that write trainings, runs or
 * sets call lade() and ladeStats() afterwards so the derived figures follow the new rows. A
 * workout has a required order: starteWorkout sets the active day and start time, and
 * schliesseWorkout or brichWorkoutAb clears them.
 */
package com.dravivel.vorsatz.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.dravivel.vorsatz.data.Bereich
import com.dravivel.vorsatz.data.FortschrittFoto
import com.dravivel.vorsatz.data.Gesundheitswert
import com.dravivel.vorsatz.data.LaufLog
import com.dravivel.vorsatz.data.MedEinnahme
import com.dravivel.vorsatz.data.Medikament
import com.dravivel.vorsatz.data.SatzLog
import com.dravivel.vorsatz.data.Speicher
import com.dravivel.vorsatz.data.TrainingEintrag
import com.dravivel.vorsatz.data.Trainingsplan
import com.dravivel.vorsatz.data.Uebungen
import com.dravivel.vorsatz.data.UhrVerbindung
import com.dravivel.vorsatz.data.Zeit
import com.dravivel.vorsatz.net.BefundErgebnis
import com.dravivel.vorsatz.net.PcClient
import com.dravivel.vorsatz.net.Ruf
import com.dravivel.vorsatz.proof.BeweisSpeicher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import java.time.LocalDate

class KoerperModell(anwendung: Application) : AndroidViewModel(anwendung) {

    /**
     * Storage for proof images, used here both to rotate lab photos and to hold progress photos
     * under a file name.
     */
    private val speicher = Speicher(anwendung)
    private val beweise = BeweisSpeicher(anwendung)
    /** Die Uhr über Health Connect; ihre [UhrVerbindung.rechte] erbittet der Bildschirm. */
    val uhr = UhrVerbindung(anwendung)

    /**
     * Every change replaces the whole value with copy(), so collectors always see a consistent
     * snapshot; the screen reads only the read-only view below.
     */
    private val _stand = MutableStateFlow(KoerperStand())
    val stand = _stand.asStateFlow()

    /**
     * These query results go to the screen as they are and are not mirrored into stand.
     */
    val werte = speicher.db.gesundheit().alle()
    val unbestaetigte = speicher.db.gesundheit().unbestaetigte()
    val medikamente = speicher.db.medikamente().alle()
    val trainings = speicher.db.training().letzte()
    val fortschrittFotos = speicher.db.fortschritt().alle()

    /**
     * Loads the plan, the week and the stats once, so the screen has figures before any user
     * action.
     */
    init {
        lade()
        ladeStats()
    }

    /** Plan aus den Einstellungen und die Trainingszahlen der laufenden Woche. */
    fun lade() {
        viewModelScope.launch {
            val plan = Trainingsplan.ausText(speicher.einstellungen.jetzt().trainingsplan)
            // The week starts at today's day number minus the weekday index; if today is day 100
            // with index 2, all trainings from the start of day 98 count.
            val woche = speicher.db.training().seit(Zeit.beginnVonTag(Zeit.heuteTag() - Zeit.wochentagIndex()))
            _stand.value = _stand.value.copy(
                plan = plan,
                trainingsWoche = woche.size,
                trainingsMinutenWoche = woche.sumOf { it.dauerMin },
            )
        }
    }

    /** Wertet alle Sätze, Einheiten und Läufe zu [WorkoutStats] aus. */
    fun ladeStats() {
        viewModelScope.launch {
            val saetze = speicher.db.workout().alleSaetze()
            val laeufe = speicher.db.workout().alleLaeufe()
            val einheiten = speicher.db.training().seit(0L)
            // Eine Woche zählt zur Serie, wenn sie mindestens eine Einheit hat; die laufende
            // Woche darf noch leer sein.
            val wochen = einheiten.map { (Zeit.tagVon(it.ts) - Zeit.wochentagIndex(Zeit.tagVon(it.ts))) / 7 }.toSet()
            val dieseWoche = (Zeit.heuteTag() - Zeit.wochentagIndex()) / 7
            // If this week has sessions, the streak counts from it; otherwise it counts from last
            // week. With sessions only in the two weeks before this one, the streak is 2, not 0.
            var woche = if (dieseWoche in wochen) dieseWoche else dieseWoche - 1
            var serie = 0
            while (woche in wochen) { serie++; woche-- }
            _stand.value = _stand.value.copy(
                stats = WorkoutStats(
                    serieWochen = serie,
                    einheitenGesamt = einheiten.size,
                    saetzeGesamt = saetze.size,
                    rekorde = saetze.groupBy { it.uebung }.map { (schluessel, liste) ->
                        val bester = liste.maxWith(compareBy({ it.gewichtKg }, { it.wiederholungen }))
                        // Catalog name if the key is known there, otherwise the stored key itself.
                        Rekord(Uebungen.nach(schluessel)?.name ?: schluessel, bester.gewichtKg, bester.wiederholungen)
                    },
                    laengsterLaufM = laeufe.maxOfOrNull { it.distanzM } ?: 0,
                    bestePaceSekProKm = laeufe.filter { it.distanzM > 0 }
                        .minOfOrNull { (it.dauerSek * 1000L / it.distanzM).toInt() } ?: 0,
                    laeufeGesamt = laeufe.size,
                )
            )
        }
    }

    fun laufEintragen(km: Double, minuten: Int) {
        viewModelScope.launch {
            // Nonpositive distance or time stores nothing and shows no message.
            if (km <= 0.0 || minuten <= 0) return@launch
            // Speichere als LaufLog
            speicher.db.workout().laufSichern(LaufLog(
                ts   = Zeit.jetzt(),
                distanzM = (km * 1000).toInt(),
                dauerSek = minuten * 60
            ))
            // Speichere als TrainingEintrag
            speicher.db.training().sichern(TrainingEintrag(
                ts = Zeit.jetzt(),
                art = "Lauf",
                dauerMin = minuten
            ))
            // Books 5 points in the training area. The label has one decimal place, so 5.25 km
            // reads as 5.3 km, while the run itself is stored as 5250 m and 1800 s for 30 minutes.
            speicher.buche("Lauf: %.1f km".format(km), 5, Bereich.TRAINING)
            _stand.value = _stand.value.copy(meldung = "Lauf gespeichert. +5 Punkte.")
            // Both reloads run after the writes above, so the new run shows up in the week and in
            // the stats.
            lade()
            ladeStats()
        }
    }

    fun neuerWert(name: String, wert: Double, einheit: String, von: Double?, bis: Double?) {
        viewModelScope.launch {
            // A missing bound skips that side of the check; with a range of 4 to 10, a value of 12
            // is flagged and 3 is flagged too.
            val auffaellig = (von != null && wert < von) || (bis != null && wert > bis)
            // Manual entries are stored as confirmed, unlike values read from a lab report.
            speicher.db.gesundheit().sichern(
                Gesundheitswert(ts = Zeit.jetzt(), name = name.trim(), wert = wert,
                    einheit = einheit.trim(), referenzVon = von, referenzBis = bis, auffaellig = auffaellig, quelle = "manuell", bestaetigt = true)
            )
        }
    }

    fun bestaetige(w: Gesundheitswert) {
        viewModelScope.launch { speicher.db.gesundheit().aendern(w.copy(bestaetigt = true)) }
    }

    fun loesche(w: Gesundheitswert) {
        viewModelScope.launch { speicher.db.gesundheit().loeschen(w) }
    }

    /** Ein Foto des Laborbefunds lesen lassen; [drehung] wird beim Verkleinern eingerechnet. */
    fun befundEinlesen(jpeg: ByteArray, drehung: Int) {
        viewModelScope.launch {
            // Clears any old message while the PC reads the report; befundUebernehmen sets the
            // busy flag back in both of its branches.
            _stand.value = _stand.value.copy(befundLaeuft = true, meldung = "")
            // Ungedreht geht das Foto unverändert hinaus; sonst dreht es der Beweis-Speicher, ohne
            // dass der Befund liegen bleibt.
            val bild = if (drehung == 0) jpeg else {
                // Round trip through storage that applies the rotation; if reading back fails, the
                // unrotated bytes are sent instead, and the temporary file is deleted either way.
                val datei = beweise.sichere(jpeg, drehung)
                (beweise.lies(datei) ?: jpeg).also { beweise.loesche(datei) }
            }
            befundUebernehmen(PcClient(speicher.einstellungen.jetzt()).liesBefundBild(bild))
        }
    }

    /** Die gelesenen Werte kommen unbestätigt an und warten auf „Stimmt". */
    private suspend fun befundUebernehmen(ruf: Ruf<BefundErgebnis>) {
        when (ruf) {
            is Ruf.Gut -> {
                // Zeitpunkt ist das Datum des Befunds (JJJJ-MM-TT), ohne lesbares Datum der jetzige.
                val ts = runCatching { Zeit.beginnVonTag(LocalDate.parse(ruf.wert.datum).toEpochDay()) }.getOrDefault(Zeit.jetzt())
                // Every value of a report shares the same timestamp and is stored unconfirmed, so
                // it waits for bestaetige.
                ruf.wert.werte.forEach { w ->
                    speicher.db.gesundheit().sichern(
                        Gesundheitswert(ts = ts, name = w.name.trim(), wert = w.wert, einheit = w.einheit.trim(),
                            referenzVon = w.referenzVon, referenzBis = w.referenzBis, auffaellig = w.auffaellig,
                            quelle = "befund", bestaetigt = false)
                    )
                }
                _stand.value = _stand.value.copy(
                    befundLaeuft = false,
                    meldung = if (ruf.wert.werte.isEmpty()) ruf.wert.hinweis.ifBlank { "Im Befund war kein Wert zu lesen." }
                    else "${ruf.wert.werte.size} Werte gelesen. Bitte prüfe sie unten.",
                )
            }
            is Ruf.Schlecht -> _stand.value = _stand.value.copy(befundLaeuft = false, meldung = ruf.grund)
        }
    }

    /** Ein Fortschrittsfoto einer Pose verschlüsselt sichern, wie ein Beweis. */
    fun sichereFortschritt(pose: Pose, jpeg: ByteArray, drehung: Int) {
        viewModelScope.launch {
            // The table keeps only the file name returned here; the image bytes stay with the
            // proof storage.
            val datei = beweise.sichere(jpeg, drehung)
            speicher.db.fortschritt().sichern(FortschrittFoto(ts = Zeit.jetzt(), pose = pose.name, dateiName = datei))
        }
    }

    /** Das erste und das neueste Foto einer Pose vom PC vergleichen lassen. */
    fun vergleicheFortschritt(pose: Pose) {
        viewModelScope.launch {
            val fotos = speicher.db.fortschritt().nachPose(pose.name)
            // Fewer than two photos ends the call without any message or busy flag.
            if (fotos.size < 2) return@launch
            // The first and last entries in the order nachPose returns are treated as the oldest
            // and newest photo.
            val alt = fotos.first()
            val neu = fotos.last()
            val altBild = beweise.lies(alt.dateiName)
            val neuBild = beweise.lies(neu.dateiName)
            if (altBild == null || neuBild == null) {
                _stand.value = _stand.value.copy(meldung = "Ein Foto dieser Pose ist nicht mehr lesbar.")
                return@launch
            }
            _stand.value = _stand.value.copy(fortschrittLaeuft = true, fortschrittLob = "", fortschrittKfa = "")
            // Whole days between the two photos, truncated; 10.9 days of milliseconds becomes 10.
            val tage = ((neu.ts - alt.ts) / 86_400_000L).toInt()
            when (val ruf = PcClient(speicher.einstellungen.jetzt()).vergleicheFortschritt(altBild, neuBild, pose.name, tage)) {
                is Ruf.Gut -> {
                    // The assessment is stored on the newer photo, so it belongs to the latest
                    // state.
                    speicher.db.fortschritt().aendern(neu.copy(einschaetzung = ruf.wert.einschaetzung))
                    _stand.value = _stand.value.copy(
                        fortschrittLaeuft = false,
                        fortschrittLob = ruf.wert.einschaetzung,
                        fortschrittKfa = ruf.wert.kfaSpanne,
                    )
                }
                is Ruf.Schlecht -> _stand.value = _stand.value.copy(fortschrittLaeuft = false, meldung = ruf.grund)
            }
        }
    }

    /** [zeiten] wie bei [Medikament.zeiten]: "HH:mm,HH:mm". */
    fun neuesMedikament(name: String, dosis: String, zeiten: String, intervallTage: Int) {
        viewModelScope.launch {
            // Name and dose are trimmed; the time list is stored exactly as given.
            speicher.db.medikamente().sichern(
                Medikament(name = name.trim(), dosis = dosis.trim(), zeiten = zeiten, intervallTage = intervallTage)
            )
        }
    }

    fun einnahmeBuchen(m: Medikament) {
        viewModelScope.launch {
            speicher.db.medikamente().einnahmeSichern(MedEinnahme(medId = m.id, ts = Zeit.jetzt()))
            _stand.value = _stand.value.copy(meldung = "Einnahme von ${m.name} gebucht.")
        }
    }

    fun medikamentLoeschen(m: Medikament) {
        viewModelScope.launch { speicher.db.medikamente().loeschen(m) }
    }

    /** Einen neuen Plan aus dem Katalog bauen, nach Lebenszielen und gesperrten Übungen. */
    fun erstellePlan(zuhause: Boolean) {
        viewModelScope.launch {
            val e = speicher.einstellungen.jetzt()
            val plan = Trainingsplan.erstelle(zuhause = zuhause, gesperrt = csvMenge(e.uebungenGesperrt), ziele = csvMenge(e.lebensziele))
            // Stores the new plan as text and passes the lock list back unchanged.
            speicher.einstellungen.setzeTrainingsplan(Trainingsplan.alsText(plan), e.uebungenGesperrt)
            _stand.value = _stand.value.copy(plan = plan)
        }
    }

    /** Eine Übung eines Plantags abwählen: sie wird gesperrt und durch eine derselben Gruppe ersetzt. */
    fun ersetzeUebung(tagIndex: Int, schluessel: String) {
        viewModelScope.launch {
            val e = speicher.einstellungen.jetzt()
            val plan = _stand.value.plan
            // The dropped exercise is locked together with the earlier locks, so ersatzFuer cannot
            // offer it back.
            val gesperrt = csvMenge(e.uebungenGesperrt) + schluessel
            val ersatz = Trainingsplan.ersatzFuer(schluessel, plan, gesperrt)
            if (ersatz == null) {
                _stand.value = _stand.value.copy(meldung = "Für diese Übung gibt es keinen Ersatz.")
                return@launch
            }
            // Only the day at tagIndex changes, and every occurrence of the key on that day is
            // replaced. With an index outside the plan no day changes, but the lock is still
            // saved.
            val neu = plan.copy(tage = plan.tage.mapIndexed { i, tag ->
                if (i != tagIndex) tag
                else tag.copy(uebungen = tag.uebungen.map { if (it.schluessel == schluessel) it.copy(schluessel = ersatz.schluessel) else it })
            })
            // Plan and lock list are saved together so the stored settings match the plan in
            // stand.
            speicher.einstellungen.setzeTrainingsplan(Trainingsplan.alsText(neu), gesperrt.joinToString(","))
            _stand.value = _stand.value.copy(plan = neu)
        }
    }

    /**
     * Splits on commas and drops blank parts; " a, ,b" gives {a, b} and "" gives an empty set.
     */
    private fun csvMenge(csv: String): Set<String> = csv.split(",").map { it.trim() }.filter { it.isNotBlank() }.toSet()

    /** Startet das Workout eines Plantags mit den letzten Werten je Übung. */
    fun starteWorkout(tagIndex: Int) {
        viewModelScope.launch {
            // An index outside the plan leaves no workout started.
            val tag = _stand.value.plan.tage.getOrNull(tagIndex) ?: return@launch
            val letzte = mutableMapOf<String, Pair<Double, Int>>()
            val steigerung = mutableMapOf<String, String>()
            tag.uebungen.forEach { pu ->
                val saetze = speicher.db.workout().letzteFuer(pu.schluessel)
                // The first set returned is taken as the newest; exercises with no history get no
                // entry in either map.
                val neuester = saetze.firstOrNull() ?: return@forEach
                letzte[pu.schluessel] = neuester.gewichtKg to neuester.wiederholungen
                // Erreichten alle Sätze des letzten Mals das obere Ende der Spanne, darf es mehr sein.
                val oben = Regex("\\d+").findAll(pu.wiederholungen).lastOrNull()?.value?.toInt()
                // The last session is every set sharing the newest timestamp. That works because
                // schliesseWorkout writes all sets of one workout with one timestamp.
                if (oben != null && saetze.filter { it.ts == neuester.ts }.all { it.wiederholungen >= oben })
                    steigerung[pu.schluessel] = "Letztes Mal alle Sätze geschafft — heute etwas mehr."
            }
            _stand.value = _stand.value.copy(
                aktivesWorkout = tagIndex, workoutStartTs = Zeit.jetzt(),
                letzteWerte = letzte, steigerung = steigerung,
            )
        }
    }

    /** Schließt das Workout ab: jeder Satz ins Tagebuch, die Einheit als Training. */
    fun schliesseWorkout(saetze: List<Triple<String, Double, Int>>, tagName: String) {
        viewModelScope.launch {
            // One timestamp for every set, which starteWorkout relies on to find the last session.
            val jetzt = Zeit.jetzt()
            saetze.forEach { (schluessel, kg, wdh) ->
                speicher.db.workout().satzSichern(SatzLog(ts = jetzt, uebung = schluessel, gewichtKg = kg, wiederholungen = wdh))
            }
            // Relies on the start time that starteWorkout set; a start at 10:00 and an end at
            // 10:47 store 47 minutes, rounded down.
            val start = _stand.value.workoutStartTs
            speicher.db.training().sichern(
                TrainingEintrag(ts = start, art = tagName, dauerMin = ((jetzt - start) / 60_000L).toInt())
            )
            _stand.value = _stand.value.copy(
                aktivesWorkout = null, workoutStartTs = 0L,
                meldung = "$tagName gespeichert: ${saetze.size} Sätze.",
            )
            lade()
            ladeStats()
        }
    }

    fun brichWorkoutAb() {
        // Runs synchronously and writes nothing, so the sets entered so far are dropped.
        _stand.value = _stand.value.copy(aktivesWorkout = null, workoutStartTs = 0L)
    }

    /** Ein Training ohne Plan nachtragen. */
    fun trainingNachtragen(art: String, minuten: Int, intensitaet: Int) {
        viewModelScope.launch {
            speicher.db.training().sichern(
                TrainingEintrag(ts = Zeit.jetzt(), art = art.trim(), dauerMin = minuten, intensitaet = intensitaet)
            )
            lade()
            ladeStats()
        }
    }

    /** Ob die Uhr (Health Connect) da ist und lesen darf; dann auch die Schritte von heute. */
    fun pruefeUhr() {
        viewModelScope.launch {
            // Steps are only read when the permissions are there; otherwise they are stored as 0.
            val verbunden = uhr.rechteDa()
            _stand.value = _stand.value.copy(
                uhrVerfuegbar = uhr.verfuegbar(),
                uhrVerbunden = verbunden,
                schritte = if (verbunden) uhr.schritteHeute() else 0L,
            )
        }
    }

    /** Übernimmt die Einheiten der Uhr als Trainings. */
    fun uhrAbgleichen() {
        viewModelScope.launch {
            val neu = speicher.uhrEinheitenUebernehmen(uhr)
            _stand.value = _stand.value.copy(
                uhrMeldung = if (uhr.rechteDa()) "$neu neue Einheiten von der Uhr übernommen."
                else "Ohne Leserechte kann Vorsatz die Uhr nicht lesen.",
            )
            // Refreshes the watch status, the week and the stats after the import.
            pruefeUhr()
            lade()
            ladeStats()
        }
    }
}
