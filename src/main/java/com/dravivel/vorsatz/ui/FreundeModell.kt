package com.dravivel.vorsatz.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.dravivel.vorsatz.data.Freund
import com.dravivel.vorsatz.data.Speicher
import com.dravivel.vorsatz.data.Zeit
import com.dravivel.vorsatz.game.Punkte
import com.dravivel.vorsatz.net.KontoClient
import com.dravivel.vorsatz.net.KontoDienst
import com.dravivel.vorsatz.net.Ruf
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlin.text.contains
import kotlin.text.isBlank
import kotlin.text.trim

/** Nickname + Freundesliste + Punkte-Abgleich. */
class FreundeModell(anwendung: Application) : AndroidViewModel(anwendung) {

    /**
     * Single store for settings, points, streak and the local database; every method reads and
     * writes through it.
     */
    private val speicher = Speicher(anwendung)

    /**
     * The one mutable screen state. Every update uses copy so that fields set by other methods
     * survive, for example a running sync keeps the nickname set by lade.
     */
    private val _stand = MutableStateFlow(FreundeStand())
    val stand: StateFlow<FreundeStand> = _stand.asStateFlow()

    /** Die letzte lokale Freundesliste — offline sichtbar. */
    val freunde: Flow<List<Freund>> = speicher.db.freunde().alle()

    /**
     * Loading starts as soon as the model is created, so the screen gets points and nickname
     * without waiting for user input.
     */
    init { lade() }

    /**
     * Takes a one-time snapshot of settings and points, derives the level from the points, and
     * then runs both server fetches one after the other in the same coroutine.
     */
    fun lade() {
        viewModelScope.launch {
            val einst = speicher.einstellungen.jetzt()
            val pkt = speicher.punkteStandEinmal()
            _stand.value = _stand.value.copy(
                meinePunkte = pkt,
                meinLevel = Punkte.level(pkt),
                meineSerie = speicher.serieJetzt(),
                nickname = einst.nickname,
                eskalation = einst.eskalationAnFreunde,
            )
            // Requests are fetched before pokes. Each fetch returns quietly when there is no
            // session or the call fails, so offline the local values stay as they are.
            holeAnfragen()
            holeStupse()
        }
    }

    /** Eskalations-Schalter; danach wird sofort abgeglichen. */
    fun setzeEskalation(an: Boolean) {
        viewModelScope.launch {
            // The switch is persisted before abgleichen runs, because abgleichen reads the
            // escalation flag from the settings, not from the screen state.
            speicher.einstellungen.setzeEskalationAnFreunde(an)
            _stand.value = _stand.value.copy(eskalation = an)
            abgleichen()
        }
    }

    /** Stupst einen Freund an. */
    fun stupsSenden(freund: Freund, text: String) {
        viewModelScope.launch {
            // A friend without a server id cannot be poked. The method then returns without any
            // message.
            if (freund.userId.isBlank()) return@launch
            val sitz = KontoDienst.frischeSitzung(speicher.einstellungen) ?: return@launch
            // The session pair holds the token first and the own account id second; stupsGelesen
            // uses sitz.first as the token.
            val (token, meineId) = sitz
            val ruf = KontoClient().stupsSenden(
                token, meineId, freund.userId,
                text.ifBlank { "Mach mal jetzt! ${freund.nickname}, auf geht's." },
            )
            // The success notice also goes into the fehler field. The field carries status
            // messages for the screen, not only errors.
            _stand.value = _stand.value.copy(
                fehler = when (ruf) {
                    is Ruf.Gut -> "${freund.nickname} wurde angestupst."
                    is Ruf.Schlecht -> ruf.grund
                },
            )
        }
    }

    /** Stupse an mich holen. */
    private suspend fun holeStupse() {
        val sitz = KontoDienst.frischeSitzung(speicher.einstellungen) ?: return
        val (token, meineId) = sitz
        // On failure the previously loaded pokes stay in the state unchanged.
        when (val ruf = KontoClient().stupseLesen(token, meineId)) {
            is Ruf.Gut -> _stand.value = _stand.value.copy(stupse = ruf.wert)
            is Ruf.Schlecht -> Unit   // Stupse sind optional — still bleiben
        }
    }

    /** Einen Stups abhaken; er verschwindet aus der Liste. */
    fun stupsGelesen(id: Long) {
        viewModelScope.launch {
            val sitz = KontoDienst.frischeSitzung(speicher.einstellungen) ?: return@launch
            // The call's result is not checked. The poke is then removed from the local list by
            // its id.
            KontoClient().stupsGelesen(sitz.first, id)
            val aktuell = _stand.value.stupse.filterNot { it.id == id }
            _stand.value = _stand.value.copy(stupse = aktuell)
        }
    }

    /** Schreibt den Nickname ins Profil auf dem Server und merkt ihn lokal;
     *  ein schon vergebener Nickname wird als Fehler gemeldet. */
    fun setzeNickname(name: String) {
        viewModelScope.launch {
            // The loading flag is set and the old message cleared before any network call, so the
            // screen shows progress right away.
            _stand.value = _stand.value.copy(laedt = true, fehler = "")
            val sitz = KontoDienst.frischeSitzung(speicher.einstellungen)
            if (sitz == null) {
                _stand.value = _stand.value.copy(
                    laedt = false, fehler = "Keine Verbindung zum Account-Dienst.")
                return@launch
            }
            val (token, meineId) = sitz
            // The profile write sends the name as typed, together with the current points, level
            // and streak. Only after success is the trimmed name stored locally and shown.
            val pkt = speicher.punkteStandEinmal()
            when (val t = KontoClient().profilSchreiben(
                token, meineId, name, pkt, Punkte.level(pkt), speicher.serieJetzt())) {
                is Ruf.Gut -> {
                    speicher.einstellungen.setzeNickname(name.trim())
                    _stand.value = _stand.value.copy(
                        nickname = name.trim(), laedt = false, fehler = "")
                    // The sync runs only after the nickname is stored, because abgleichen does
                    // nothing while the stored nickname is blank.
                    abgleichen()
                }
                is Ruf.Schlecht -> _stand.value = _stand.value.copy(
                    laedt = false,
                    fehler = if (t.grund.contains("duplicate", true) ||
                        t.grund.contains("unique", true)
                    ) "Dieser Nickname ist schon vergeben." else t.grund,
                )
            }
        }
    }

    /** Freundschaftsanfrage über den Nicknamen.
     *  Ablauf: Nickname → Konto → Anfrage. */
    fun freundAnfragen(nickname: String) {
        viewModelScope.launch {
            _stand.value = _stand.value.copy(laedt = true, fehler = "")
            val sitz = KontoDienst.frischeSitzung(speicher.einstellungen)
            if (sitz == null) {
                _stand.value = _stand.value.copy(
                    laedt = false, fehler = "Keine Verbindung zum Account-Dienst.")
                return@launch
            }
            val (token, meineId) = sitz
            val client = KontoClient()

            // There are three outcomes. A failed lookup shows the server reason, a successful
            // lookup with no profile shows the "no such name" hint, and only a found profile
            // continues to the request.
            val ziel = when (val t = client.profilNachNickname(token, nickname)) {
                is Ruf.Schlecht -> {
                    _stand.value = _stand.value.copy(laedt = false, fehler = t.grund)
                    return@launch
                }
                is Ruf.Gut -> t.wert
            } ?: run {
                _stand.value = _stand.value.copy(
                    laedt = false,
                    fehler = "Niemand heißt so. Nicknames beachten Groß-/Kleinschreibung.")
                return@launch
            }

            // The request goes from the own id to the found profile's id. A reason containing
            // "duplicate" is shown as "already running".
            when (val t = client.freundschaftAnfragen(token, meineId, ziel.id)) {
                is Ruf.Gut -> _stand.value = _stand.value.copy(
                    laedt = false, fehler = "Anfrage an ${ziel.nickname} gestellt.")
                is Ruf.Schlecht -> _stand.value = _stand.value.copy(
                    laedt = false,
                    fehler = if (t.grund.contains("duplicate", true))
                        "Die Anfrage läuft schon." else t.grund,
                )
            }
        }
    }

    /** Offene Freundschaftsanfragen an mich holen und die Profile der
     *  Anfragenden auflösen. */
    private suspend fun holeAnfragen() {
        val sitz = KontoDienst.frischeSitzung(speicher.einstellungen) ?: return
        val (token, meineId) = sitz
        val client = KontoClient()
        val fs = client.freundschaften(token, meineId)
        // If the friendship list cannot be read, the current requests stay unchanged.
        if (fs !is Ruf.Gut) return
        // Only pending requests addressed to me are kept.
        val von = fs.wert.filter { it.status == "pending" && it.zuId == meineId }
            .map { it.vonId }
        // An empty result clears the shown requests explicitly, so an accepted request disappears,
        // and no profile lookup is made for an empty id list.
        if (von.isEmpty()) { _stand.value = _stand.value.copy(anfragen = emptyList()); return }
        when (val p = client.profile(token, von)) {
            is Ruf.Gut -> _stand.value = _stand.value.copy(anfragen = p.wert)
            is Ruf.Schlecht -> Unit   // Anfragen sind optional — still bleiben
        }
    }

    /** Eine Freundschaftsanfrage bestätigen. */
    fun annehmen(vonId: String) {
        viewModelScope.launch {
            val sitz = KontoDienst.frischeSitzung(speicher.einstellungen) ?: return@launch
            val (token, meineId) = sitz
            // The sender id comes before the own id here. The result is not checked before the
            // lists are refreshed.
            KontoClient().freundschaftAnnehmen(token, vonId, meineId)
            holeAnfragen()   // von den Anfragen weg
            // holeAnfragen finishes inside this coroutine, while abgleichen starts its own
            // coroutine.
            abgleichen()     // und gleich in der Rangliste
        }
    }

    /**
     * Sends the own points, level, streak, missed count and escalation flag to the server and
     * replaces the local ranking with the list the server returns. It needs a stored nickname.
     */
    fun abgleichen() {
        viewModelScope.launch {
            val einst = speicher.einstellungen.jetzt()
            // Without a nickname there is no sync, and the loading flag is not touched.
            if (einst.nickname.isBlank()) return@launch
            _stand.value = _stand.value.copy(laedt = true)
            val pkt = speicher.punkteStandEinmal()
            // Missed rituals are counted from two days before today. For example, if heuteTag
            // returns 100, the count covers day 98 onward.
            val verpasst = speicher.db.ritualLogs()
                .verpassteSeit(Zeit.heuteTag() - 2)
            when (val t = KontoDienst.abgleichen(
                speicher.einstellungen, einst.nickname, pkt,
                Punkte.level(pkt), speicher.serieJetzt(), verpasst,
                einst.eskalationAnFreunde,
            )) {
                // A null result from the service means the sync failed. The local ranking is then
                // kept and a notice is shown.
                null -> _stand.value = _stand.value.copy(
                    laedt = false, fehler = "Abgleich gerade nicht möglich.")
                else -> {
                    // Komplett-Rollout der Liste (Server ist die Quelle).
                    speicher.db.freunde().leeren()
                    // The list is sorted by points in descending order, and the place is the index
                    // plus one. Points 50, 80 and 20 become places 1, 2 and 3 for 80, 50 and 20.
                    // Equal points keep the server's order, because the sort is stable.
                    speicher.db.freunde().sichern(
                        t.sortedByDescending { it.punkte }.mapIndexed { i, e ->
                            Freund(
                                nickname = e.nickname,
                                punkte = e.punkte,
                                level = e.level,
                                streak = e.serie,
                                platz = i + 1,
                                ichSelbst = e.id == einst.kontoUserId,
                                standTs = Zeit.jetzt(),
                                // Hänger nur zeigen, wenn der Freund die
                                // Eskalation erlaubt hat.
                                haenger = if (e.eskalation) e.haenger else 0,
                                userId = e.id,
                            )
                        }
                    )
                    // The sync time is recorded only after the ranking has been written.
                    speicher.einstellungen.merkeAbgleich(Zeit.jetzt())
                    _stand.value = _stand.value.copy(laedt = false, fehler = "")
                    // Requests and pokes are refetched after each successful sync.
                    holeAnfragen()   // Anzeige bleibt frisch
                    holeStupse()
                }
            }
        }
    }
}
