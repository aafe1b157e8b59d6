/*
 * Keeps the daily food screen's state: today's calorie and protein balance against the goals,
 * water intake, the cached weekly plan and the status of the PC calls. Each action runs in
 * viewModelScope, writes through Speicher or calls PcClient, and then replaces the single
 * EssenStand value with a copy, so the UI only ever observes whole snapshots. Most writes end by
 * calling lade, which rebuilds the balance, the water total and the plan fields from storage. Meal
 * photos are first stored by BeweisSpeicher and are removed again only when the PC evaluation
 * fails or finds no food.
 */
package com.dravivel.vorsatz.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.dravivel.vorsatz.data.Bereich
import com.dravivel.vorsatz.data.Mahlzeit
import com.dravivel.vorsatz.data.Speicher
import com.dravivel.vorsatz.data.WasserEintrag
import com.dravivel.vorsatz.data.Zeit
import com.dravivel.vorsatz.enforce.Benachrichtigung
import com.dravivel.vorsatz.enforce.Planer
import com.dravivel.vorsatz.net.PcClient
import com.dravivel.vorsatz.net.Ruf
import com.dravivel.vorsatz.net.WochenplanErgebnis
import com.dravivel.vorsatz.proof.BeweisSpeicher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlin.math.abs

/**
 * [EssenModell] — Essen und Nahrhaltigkeit, alles zählt auf den Tag.
 *
 *  - Wasser: laufend mitzählen, gegen ein Tagesziel — kein Pflichten-Ritual.
 *  - Mahlzeiten: eintragen, fotografieren lassen, Hinweise lesen, korrigieren.
 *  - Wochenplan: der PC rechnet ihn, das Handy hält das Ergebnis.
 *  - Vorschlag: der PC schlägt die nächste Mahlzeit vor.
 */
class EssenModell(anwendung: Application) : AndroidViewModel(anwendung) {

    /**
     * Every setting, meal, water and duty read or write in this class goes through this one
     * instance.
     */
    private val speicher = Speicher(anwendung)

    /**
     * Only this class writes the state, and always via copy(), so fields a method does not touch
     * keep their last values.
     */
    private val _stand = MutableStateFlow(EssenStand())
    val stand: StateFlow<EssenStand> = _stand.asStateFlow()

    /**
     * Today's meals come straight from storage as a Flow; lade does not refresh this list, only
     * the numbers in stand.
     */
    val mahlzeiten: Flow<List<Mahlzeit>> = speicher.essenHeute()

    /**
     * Fills the goals, balance and water total as soon as the model is created, so the screen does
     * not start from EssenStand defaults.
     */
    init {
        lade()
    }

    /**
     * Unknown keys are ignored so that extra fields in the stored weekly plan JSON do not make
     * decoding fail.
     */
    private val json = Json { ignoreUnknownKeys = true; isLenient = true }

    /** Laufende Zahlen aus der Datenbank ziehen. */
    fun lade() {
        viewModelScope.launch {
            val e = speicher.einstellungen.jetzt()
            // A blank setting means no plan has been stored yet; a string that fails to decode is
            // also treated as no plan, because runCatching turns the exception into null.
            val gecacht = if (e.wochenplan.isBlank()) null
            else runCatching {
                json.decodeFromString(WochenplanErgebnis.serializer(), e.wochenplan)
            }.getOrNull()
            val bilanz = speicher.essensbilanz()
            // Sums the water entries between the start and end of today, so yesterday's intake
            // never counts toward today's goal.
            val wasserMl = speicher.db.wasser()
                .summeEinmal(Zeit.beginnVonTag(Zeit.heuteTag()), Zeit.endeVonTag(Zeit.heuteTag())).toInt()
            // The plan age is whole days by integer division by 86,400,000 ms: a plan stored 36
            // hours ago gives 1. A timestamp of 0 means no plan yet and gives 0.
            _stand.value = _stand.value.copy(
                bilanz = bilanz,
                kcalZiel = e.kcalZiel,
                eiweissZiel = e.eiweissZielG,
                wasserZiel = e.wasserZielMl,
                wasserMl = wasserMl,
                wochenplan = gecacht,
                // Der Lauf gilt nur so lange als offen, wie noch kein Ergebnis vorliegt.
                wochenplanLaeuft = _stand.value.wochenplanLaeuft && gecacht == null,
                wochenplanAlterTage = if (e.wochenplanTs > 0L) ((Zeit.jetzt() - e.wochenplanTs) / 86_400_000L).toInt() else 0,
            )
        }
    }

    // ——— Wochenplan ———

    /** PC den Wochenplan im Hintergrund rechnen lassen. */
    fun holeWochenplan() {
        viewModelScope.launch {
            val e = speicher.einstellungen.jetzt()
            // Without PC setup nothing is scheduled and the running flag stays unchanged.
            if (!e.pcEingerichtet) {
                _stand.value = _stand.value.copy(meldung = "Dafür braucht es die Verbindung zum PC (Einstellungen).")
                return@launch
            }
            // Die Rechnung übernimmt der Planer im Hintergrund.
            Planer.jetztWochenplan(getApplication())
            // The flag is set only after the background job has been handed to Planer; lade clears
            // it again once it finds a decoded plan in the settings.
            _stand.value = _stand.value.copy(
                meldung = "Der Wochenplan wird gerechnet — das dauert ein paar Minuten. Du bekommst eine Benachrichtigung, sobald er steht.",
                wochenplanLaeuft = true,
            )
        }
    }

    // ——— Vorschlag ———

    fun holeVorschlag() {
        viewModelScope.launch {
            // Clears any old message before the call, so a later error text is never mixed up with
            // an earlier one.
            _stand.value = _stand.value.copy(vorschlagLaeuft = true, meldung = "")
            val e = speicher.einstellungen.jetzt()
            val bilanz = speicher.essensbilanz()
            val minuten = Zeit.minutenSeitMitternacht()
            // Buckets the current minute of the day: before 11:00 is morning, before 15:00 midday,
            // before 18:00 afternoon, otherwise evening. For example 14:30 is 870 minutes, which
            // is below 900, so it is midday.
            val tageszeit = when { minuten < 11 * 60 -> "Morgen"; minuten < 15 * 60 -> "Mittag"; minuten < 18 * 60 -> "Nachmittag"; else -> "Abend" }
            // Only health values that auffaellige returns are sent, joined as "name value unit"
            // and separated by commas.
            val gesundheit = speicher.db.gesundheit().auffaellige()
                .joinToString(", ") { "${it.name} ${it.wert} ${it.einheit}" }
            // Sends what is still missing today, clamped at zero: with a goal of 2000 kcal and
            // 2300 eaten it sends 0, not -300. Protein eaten is cut to whole grams before the
            // subtraction.
            when (val ruf = PcClient(e).naechsteMahlzeit(
                (e.kcalZiel - bilanz.kcal).coerceAtLeast(0),
                (e.eiweissZielG - bilanz.eiweissG.toInt()).coerceAtLeast(0),
                tageszeit,
                gesundheit,
            )) {
                is Ruf.Gut -> _stand.value = _stand.value.copy(vorschlag = ruf.wert, vorschlagLaeuft = false)
                is Ruf.Schlecht -> _stand.value = _stand.value.copy(vorschlagLaeuft = false, meldung = ruf.grund)
            }
        }
    }

    // ——— Feiern ———

    /** Ein Getränk mit seinen Nährwerten. */
    data class Getraenk(val name: String, val kcal: Int, val eiweissG: Double, val khG: Double, val fettG: Double)

    /**
     * Alles, was beim Feiern dazugekommen ist, auf einmal in den Tag tragen —
     * als EIN Eintrag, mit der genauen Addition darin.
     */
    fun feierEintragen(anzahl: Map<Getraenk, Int>) {
        /**
         * Counts of zero or below are dropped, and with nothing left no entry is written at all.
         */
        val clean = anzahl.filterValues { it > 0 }   // nur was dazugekommen ist
        if (clean.isEmpty()) return
        viewModelScope.launch {
            val dao = speicher.db.mahlzeiten()
            // One summed entry: 3 drinks of 150 kcal plus 2 of 100 kcal gives 650 kcal, and the
            // parts read "3x name, 2x name".
            dao.sichern(
                Mahlzeit(
                    ts = Zeit.jetzt(),
                    gericht = "Feiern",
                    kcal = clean.entries.sumOf { it.key.kcal * it.value }.toInt(),
                    eiweissG = clean.entries.sumOf { it.key.eiweissG * it.value },
                    kohlenhydrateG = clean.entries.sumOf { it.key.khG * it.value },
                    fettG = clean.entries.sumOf { it.key.fettG * it.value },
                    quelle = "feier",
                    bestandteile = clean.entries.joinToString(", ") { "${it.value}x ${it.key.name}" },
                ),
            )
            _stand.value = _stand.value.copy(meldung = "Eingetragen. Feiern gehört dazu — die Bilanz stimmt trotzdem.")
            // Refreshes the balance so the added kcal show up in the totals right away.
            lade()
        }
    }

    // ——— Mahlzeit: Foto, Beschreibung, Korrektur ———

    /**
     * Ein Foto wird vom PC zur Mahlzeit ausgewertet; [notiz] geht als Hinweis
     * mit. Ein [snack] erledigt keine offene Essen-Pflicht.
     */
    fun erfasseMahlzeit(jpeg: ByteArray, drehung: Int, notiz: String = "", snack: Boolean = false) {
        viewModelScope.launch {
            _stand.value = _stand.value.copy(erfassungLaeuft = true, meldung = "")
            val e = speicher.einstellungen.jetzt()

            // Beweis sichern, bevor der PC rechnet.
            val beweis = BeweisSpeicher(getApplication())
            // The stored file name is kept in the meal entry and is deleted again on both failure
            // paths below.
            val datei = beweis.sichere(jpeg, drehung)
            val bild = beweis.lies(datei) ?: jpeg   // gesichertes Bild bevorzugt, sonst das Original

            when (val ruf = PcClient(e).werteMahlzeit(bild, notiz)) {
                is Ruf.Gut -> {
                    val wert = ruf.wert
                    if (wert.kcal <= 0) {
                        // Kein Essen erkannt -> kein Eintrag, kein Leer-Beweis.
                        _stand.value = _stand.value.copy(
                            erfassungLaeuft = false,
                            meldung = "Auf dem Foto war kein Essen zu erkennen.",
                        )
                        beweis.loesche(datei)
                        return@launch
                    }
                    // The quelle "snack" or "foto" records how the meal was taken; the grams of
                    // each part are cut to whole numbers in the text, e.g. "Reis 150 g".
                    speicher.db.mahlzeiten().sichern(
                        Mahlzeit(
                            ts = Zeit.jetzt(),
                            gericht = wert.gericht.ifBlank { "Mahlzeit" },
                            kcal = wert.kcal,
                            eiweissG = wert.eiweissG,
                            kohlenhydrateG = wert.kohlenhydrateG,
                            fettG = wert.fettG,
                            bildDatei = datei,
                            quelle = if (snack) "snack" else "foto",
                            notiz = wert.hinweis,
                            konfidenz = wert.konfidenz,
                            bestandteile = wert.bestandteile.joinToString(", ") { "${it.name} ${it.mengeG.toInt()} g" },
                            mengeG = wert.mengeG,
                        ),
                    )
                    // Offene Essen-Pflicht wird mit diesem Eintrag erledigt.
                    if (!snack) offeneEssensPflichtErledigen()
                    // The running flag is cleared only after the duty may have been completed,
                    // then lade recomputes the balance.
                    _stand.value = _stand.value.copy(erfassungLaeuft = false)
                    lade()
                }
                is Ruf.Schlecht -> {
                    beweis.loesche(datei)   // Foto wieder entfernen
                    _stand.value = _stand.value.copy(
                        erfassungLaeuft = false,
                        meldung = ruf.grund + " Die Mahlzeit wurde nicht erfasst.",
                    )
                }
            }
        }
    }

    /**
     * Completes at most one open duty in the ESSEN area: the one whose delay is closest to zero,
     * early or late alike. With delays of -30 and 45 minutes, the -30 duty is taken.
     */
    private suspend fun offeneEssensPflichtErledigen() {
        // Die Pflicht, die jetzt dran ist (offenes Essen-Ritual mit dem kleinsten Verzug).
        val offene = speicher.pflichtenHeute().filter { !it.erledigt && it.ritual.bereich == Bereich.ESSEN }
        offene.minByOrNull { abs(it.verzugMin) }?.let {
            speicher.erledige(it.ritual)
            Benachrichtigung.nimmZurueck(getApplication(), it.ritual.id)   // sonst bleibt liegen, was erledigt ist
        }
    }

    /**
     * Deleting removes only the database row; the stored photo file is left in place.
     */
    fun loesche(m: Mahlzeit) {
        viewModelScope.launch {
            speicher.db.mahlzeiten().loeschen(m)   // Foto bleibt als Beweisstück liegen
            lade()
        }
    }

    /**
     * Lässt den PC das Foto einer Mahlzeit mit [beschreibung] als Hinweis
     * erneut auswerten und übernimmt die neuen Werte in den Eintrag.
     */
    fun neuAuswerten(m: Mahlzeit, beschreibung: String) {
        viewModelScope.launch {
            _stand.value = _stand.value.copy(erfassungLaeuft = true, meldung = "")
            val e = speicher.einstellungen.jetzt()
            val beweis = BeweisSpeicher(getApplication())
            // A meal without a file name, or one whose file can no longer be read, cannot be
            // evaluated again, so the user is sent to correct it by hand.
            val bild = m.bildDatei?.let { beweis.lies(it) }
                ?: run {
                    _stand.value = _stand.value.copy(erfassungLaeuft = false,
                        meldung = "Zu dieser Mahlzeit liegt kein Foto mehr vor — korrigiere die Werte von Hand.")
                    return@launch
                }
            when (val ruf = PcClient(e).werteMahlzeit(bild, beschreibung)) {
                is Ruf.Gut -> {
                    val w = ruf.wert
                    if (w.kcal <= 0) {
                        _stand.value = _stand.value.copy(erfassungLaeuft = false,
                            meldung = "Auch mit der Beschreibung wurde kein Essen erkannt.")
                        return@launch
                    }
                    // The copy keeps the original timestamp, photo and quelle, and a blank dish
                    // name from the PC falls back to the old one. Unlike the first capture, no
                    // duty is completed here.
                    speicher.db.mahlzeiten().sichern(
                        m.copy(
                            gericht = w.gericht.ifBlank { m.gericht },
                            kcal = w.kcal,
                            eiweissG = w.eiweissG,
                            kohlenhydrateG = w.kohlenhydrateG,
                            fettG = w.fettG,
                            notiz = w.hinweis,
                            konfidenz = w.konfidenz,
                            bestandteile = w.bestandteile.joinToString(", ") { "${it.name} ${it.mengeG.toInt()} g" },
                            mengeG = w.mengeG,
                        ),
                    )
                    _stand.value = _stand.value.copy(erfassungLaeuft = false)
                    lade()
                }
                is Ruf.Schlecht -> _stand.value = _stand.value.copy(erfassungLaeuft = false, meldung = ruf.grund)
            }
        }
    }

    /**
     * Hand-entered values are clamped to fixed ranges, e.g. kcal to 0 to 5000, and "+korrigiert"
     * is appended to quelle only once, however often the meal is corrected.
     */
    fun korrigiere(m: Mahlzeit, gericht: String, mengeG: Double, kcal: Int, eiweissG: Double, kohlenhydrateG: Double, fettG: Double) {
        viewModelScope.launch {
            val neu = m.copy(
                gericht = gericht.ifBlank { m.gericht },
                kcal = kcal.coerceIn(0, 5000),
                eiweissG = eiweissG.coerceIn(0.0, 400.0),
                kohlenhydrateG = kohlenhydrateG.coerceIn(0.0, 900.0),
                fettG = fettG.coerceIn(0.0, 500.0),
                quelle = if (m.quelle.endsWith("+korrigiert")) m.quelle else m.quelle + "+korrigiert",
                mengeG = mengeG.coerceIn(0.0, 5000.0),
            )
            // Saves the entry and starts the refresh before the PC call, so the UI shows the
            // corrected values even if the PC is unreachable.
            speicher.db.mahlzeiten().sichern(neu)
            lade()
            // Die korrigierten Werte gehen je 100 g an den PC, damit er das Lebensmittel lernt.
            val gr = neu.mengeG
            val g = neu.gericht
            // Teaches the PC only with at least 10 g, some kcal and a name. Values are scaled to
            // 100 g: 250 kcal in 200 g are sent as 125 kcal per 100 g. The result of the call is
            // not used.
            if (gr >= 10 && neu.kcal > 0 && g.isNotBlank()) {
                val e = speicher.einstellungen.jetzt()
                PcClient(e).lebensmittelLernen(
                    g,
                    neu.kcal * 100.0 / gr,
                    neu.eiweissG * 100.0 / gr,
                    neu.kohlenhydrateG * 100.0 / gr,
                    neu.fettG * 100.0 / gr,
                )
            }
        }
    }

    // ——— Wasser ———

    fun trage(ml: Int) {
        // Stores the amount as one timestamped entry; the shown total is the sum that lade
        // computes over today's entries.
        viewModelScope.launch {
            speicher.db.wasser().sichern(WasserEintrag(ts = Zeit.jetzt(), ml = ml))
            lade()
        }
    }
}
