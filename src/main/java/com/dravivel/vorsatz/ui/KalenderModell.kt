/*
 * View model for a calendar screen that publishes a KalenderStand through a StateFlow and forwards
 * user actions to the database, calendar access and a PC client, each inside its own
 * viewModelScope coroutine. lade rebuilds the calendar part of the state from the next seven days
 * of events, the calendar permissions and the saved calendar choice. Calendar selection, project
 * decomposition and scheduling all finish by calling lade so the screen state catches up. The task
 * list is not part of the state; it comes straight from the database flow.
 */
package com.dravivel.vorsatz.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.dravivel.vorsatz.data.Aufgabe
import com.dravivel.vorsatz.data.KalenderZugriff
import com.dravivel.vorsatz.data.Speicher
import com.dravivel.vorsatz.data.Zeit
import com.dravivel.vorsatz.net.PcClient
import com.dravivel.vorsatz.net.Ruf
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class KalenderModell(anwendung: Application) : AndroidViewModel(anwendung) {

    internal val speicher = Speicher(anwendung)
    private val zugriff = KalenderZugriff(anwendung)

    private val _stand = MutableStateFlow(KalenderStand())
    val stand: StateFlow<KalenderStand> = _stand.asStateFlow()

    /** Alle Aufgaben. */
    val aufgaben: Flow<List<Aufgabe>> = speicher.db.aufgaben().alle()

    /**
     * Until this first load completes, observers see a default KalenderStand.
     */
    init { lade() }

    fun lade() {
        viewModelScope.launch {
            // Settings are read on every load, so gewaehlterKalender reflects a choice saved just
            // before.
            val einst = speicher.einstellungen.jetzt()
            val von = Zeit.beginnVonTag(Zeit.heuteTag())
            // Covers today through today + 6, seven whole days in all.
            val bis = Zeit.endeVonTag(Zeit.heuteTag() + 6)
            // Keeps the project fields, so a reload does not wipe the message of a finished split.
            _stand.value = _stand.value.copy(
                termine = zugriff.termine(von, bis),
                darfLesen = zugriff.darfLesen(),
                darfSchreiben = zugriff.darfSchreiben(),
                kalender = zugriff.schreibbareKalender(),
                gewaehlterKalender = einst.kalenderId,
            )
        }
    }

    fun waehleKalender(id: Long) {
        viewModelScope.launch {
            speicher.einstellungen.setzeKalender(true, id)
            // This runs after setzeKalender has finished in the same coroutine, so the reload sees
            // the new calendar id.
            lade()
        }
    }

    fun neueAufgabe(titel: String, faelligTs: Long?) {
        viewModelScope.launch {
            speicher.db.aufgaben().sichern(
                Aufgabe(titel = titel.trim(), faelligTs = faelligTs)
            )
        }
    }

    /**
     * Projekt-Zerlegung: Titel und Beschreibung zerlegen lassen, die
     * abgeleiteten Aufgaben als echte Aufgaben speichern.
     */
    fun projektZerlegen(titel: String, beschreibung: String, fristTage: Int) {
        viewModelScope.launch {
            // Marks a decomposition as running and clears the old message; every outcome below
            // sets projektLaeuft back to false.
            _stand.value = _stand.value.copy(projektLaeuft = true, meldung = "")
            val einst = speicher.einstellungen.jetzt()
            // The deadline is clamped to 1..365 days, so 0 becomes 1 and 500 becomes 365.
            val r = PcClient(einst).zerlegeProjekt(titel.trim(), beschreibung.trim(), fristTage.coerceIn(1, 365))
            when (r) {
                is Ruf.Gut -> {
                    // Entries with blank titles are dropped. If nothing remains, the client's own
                    // fehler text is shown, or a default message when that text is blank.
                    val neu = r.wert.aufgaben.filter { it.titel.isNotBlank() }
                    if (neu.isEmpty()) {
                        _stand.value = _stand.value.copy(projektLaeuft = false,
                            meldung = r.wert.fehler.ifBlank { "Aus dem Projekt ließen sich keine Aufgaben ableiten." })
                    } else {
                        for (a in neu) {
                            speicher.db.aufgaben().sichern(Aufgabe(
                                titel = a.titel,
                                notiz = "Projekt: ${titel.trim()}",
                                faelligTs = Zeit.endeVonTag(Zeit.heuteTag() + a.tageBisFaellig.coerceIn(0, fristTage.coerceIn(1, 365))) - 1,
                                prioritaet = a.prioritaet.coerceIn(1, 3),
                            ))
                        }
                        _stand.value = _stand.value.copy(projektLaeuft = false,
                            meldung = "${neu.size} Aufgaben angelegt — sie stehen unten in der Liste.")
                        // This refreshes only the calendar fields; the new tasks reach the UI
                        // through the aufgaben flow.
                        lade()
                    }
                }
                is Ruf.Schlecht -> _stand.value = _stand.value.copy(projektLaeuft = false, meldung = r.grund)
            }
        }
    }

    /**
     * Schaltet den Erledigt-Zustand um; beim Erledigen wird ein Beleg mit dem
     * Titel der Aufgabe gebucht.
     */
    fun umschalten(a: Aufgabe) {
        viewModelScope.launch {
            // The completion timestamp is set when the task becomes done and cleared when it is
            // reopened.
            val neu = a.copy(erledigt = !a.erledigt,
                erledigtTs = if (!a.erledigt) Zeit.jetzt() else null)
            speicher.db.aufgaben().aendern(neu)
            // A booking happens only when the task goes from open to done, so reopening and
            // completing again books a second time.
            if (neu.erledigt) {
                speicher.buche("Aufgabe: ${a.titel}", 5, a.bereich)
            }
        }
    }

    fun loesche(a: Aufgabe) {
        viewModelScope.launch { speicher.db.aufgaben().loeschen(a) }
    }

    /**
     * Einsortieren in den Kalender: trägt die Aufgabe als Termin in den
     * gewählten Kalender ein.
     */
    fun planeEin(titel: String, beginn: Long, dauerMin: Int) {
        viewModelScope.launch {
            val einst = speicher.einstellungen.jetzt()
            // The event goes into the saved calendar, and the reload afterwards shows it if it
            // falls within the seven-day window.
            zugriff.trageEin(einst.kalenderId, titel, beginn, dauerMin, "Von Vorsatz geplant")
            lade()
        }
    }
}
