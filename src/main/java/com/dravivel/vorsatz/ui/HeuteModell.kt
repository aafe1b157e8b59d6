/*
 * Builds the screen state for the current day and publishes it as one StateFlow. It pulls the
 * state together from storage, the weekly meal plan stored as JSON, medication intervals, training
 * entries, the watch's step count and the fun-time budget. After setting up base data, it reloads
 * once a minute while the scope is active. User actions write to storage first and then call lade
 * again. Each reload replaces the whole state but keeps pcErreichbar and neueVersion, because
 * other coroutines set those two fields.
 */
package com.dravivel.vorsatz.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.dravivel.vorsatz.data.Ritual
import com.dravivel.vorsatz.data.Speicher
import com.dravivel.vorsatz.data.Trainingsplan
import com.dravivel.vorsatz.data.UhrVerbindung
import com.dravivel.vorsatz.data.UpdatePruefer
import com.dravivel.vorsatz.data.WasserEintrag
import com.dravivel.vorsatz.data.Zeit
import com.dravivel.vorsatz.enforce.Benachrichtigung
import com.dravivel.vorsatz.enforce.Planer
import com.dravivel.vorsatz.enforce.SpassRegeln
import com.dravivel.vorsatz.game.Punkte
import com.dravivel.vorsatz.net.PcClient
import com.dravivel.vorsatz.net.WochenplanErgebnis
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

class HeuteModell(anwendung: Application) : AndroidViewModel(anwendung) {

    private val speicher = Speicher(anwendung)
    private val _stand = MutableStateFlow(HeuteStand())
    val stand: StateFlow<HeuteStand> = _stand.asStateFlow()

    init {
        viewModelScope.launch {
            speicher.grundausstattung()
            // grundausstattung finishes before the first lade because both run in this one
            // coroutine. The loop ends when viewModelScope is cancelled.
            while (isActive) { lade(); delay(60_000) } // jede Minute neu laden
        }
        // This runs alongside the load loop. A null result leaves the state unchanged.
        viewModelScope.launch { UpdatePruefer.neueVersion()?.let { neu -> _stand.value = _stand.value.copy(neueVersion = neu) } }
    }

    private val json = Json { ignoreUnknownKeys = true; isLenient = true }

    fun lade() {
        viewModelScope.launch {
            val config = speicher.einstellungen.jetzt()
            val punkte = speicher.punkteStandEinmal()
            val heute = Zeit.heuteTag()
            // A blank plan skips parsing. A parse error or a missing entry for today's weekday
            // index gives an empty list instead of failing the whole load.
            val mahlzeiten = runCatching {
                if (config.wochenplan.isBlank()) emptyList()
                else json.decodeFromString(WochenplanErgebnis.serializer(), config.wochenplan)
                    .tage.getOrNull(Zeit.wochentagIndex())?.mahlzeiten.orEmpty()
            }.getOrElse { emptyList() }
            val medSachen = speicher.db.medikamente().aktiveEinmal()
            // The Long.MIN_VALUE check comes first, so the subtraction never runs for a medication
            // that has never been taken. Example: last intake on day 10, today is day 12, interval
            // 2, so 12 - 10 = 2 >= 2 and it is due.
            val faelligeMeds = medSachen.filter { med ->
                val letzteTag = speicher.db.medikamente().letzteEinnahmeTs(med.id)
                    ?.let { Zeit.tagVon(it) } ?: Long.MIN_VALUE
                // noch nie genommen oder Intervall abgelaufen
                letzteTag == Long.MIN_VALUE || heute - letzteTag >= med.intervallTage
            }.map { it.name }
            // This counts from the start of the week. If today's weekday index is 2, counting
            // starts at the beginning of the day two days earlier.
            val trainingsWoche = speicher.db.training().seit(Zeit.beginnVonTag(heute - Zeit.wochentagIndex()))
            val plan = Trainingsplan.ausText(config.trainingsplan)
            val uhr = UhrVerbindung(getApplication())
            // -1 means the watch permission is missing, not zero steps.
            val schritte = if (!uhr.rechteDa()) -1L else uhr.schritteHeute()
            val pflichten = speicher.pflichtenHeute()
            // spassUebrigMin turns milliseconds into whole minutes by integer division and is -1
            // when fun time is off.
            _stand.value = HeuteStand(
                pflichten = pflichten,
                punkte = punkte,
                level = Punkte.level(punkte),
                serie = speicher.serieJetzt(),
                wasserMl = speicher.db.wasser().summeEinmal(Zeit.beginnVonTag(heute), Zeit.endeVonTag(heute)),
                essen = speicher.essensbilanz(),
                offeneBeweise = speicher.db.beweise().offene().size,
                pcErreichbar = _stand.value.pcErreichbar,
                einstellungen = config,
                spassUebrigMin = if (config.spassAn)
                    (SpassRegeln.uebrigMs(getApplication(), config.spassBudgetMin) / 60_000).toInt() else -1,
                trainingsWoche = trainingsWoche.size,
                trainingsPlanTage = plan.tage.size,
                praeparateFaellig = faelligeMeds,
                aufgabenHeute = speicher.db.aufgaben().faelligBis(Zeit.endeVonTag(heute)),
                wochenplanHeute = mahlzeiten,
                schritte = schritte,
                laedt = false,
                neueVersion = _stand.value.neueVersion
            )
        }
    }

    fun pruefeVerbindung() {
        viewModelScope.launch {
            val client = PcClient(speicher.einstellungen.jetzt())
            // Only pcErreichbar changes here. lade keeps this value on later reloads.
            _stand.value = _stand.value.copy(pcErreichbar = client.erreichbar())
        }
    }

    /** Erledigt ein Ritual ohne Beweis. */
    fun erledigeOhneBeweis(ritual: Ritual, menge: Int? = null) {
        viewModelScope.launch {
            // The ritual is recorded before its notification is withdrawn and the state is
            // reloaded.
            speicher.erledige(ritual, menge = menge)
            Benachrichtigung.nimmZurueck(getApplication(), ritual.id)
            lade()
        }
    }

    /** Trägt getrunkene Milliliter nach. */
    fun wasserNachtragen(ml: Int) {
        viewModelScope.launch {
            // The entry is stamped with the current time, so the reload counts it in today's water
            // total.
            speicher.db.wasser().sichern(WasserEintrag(ts = Zeit.jetzt(), ml = ml))
            lade()
        }
    }

    /** Stößt die Beweisprüfung sofort an. */
    fun beweisePruefenAnstossen() {
        // This is called directly, not launched in a coroutine, and the state is not reloaded
        // here.
        Planer.jetztBeweisePruefen(getApplication())
    }
}
