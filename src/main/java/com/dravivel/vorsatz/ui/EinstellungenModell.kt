/*
 * Backs the settings screen by holding one EinstellungenStand in a StateFlow for the UI, next to
 * three database flows with recent proofs, lock history and point bookings. Most actions launch a
 * coroutine in viewModelScope, write through Speicher and then call lade, which rebuilds stand
 * from the stored settings, the Wachdienst switch and the overlay permission. A PC address is
 * saved only if its host lies in a home or Tailscale range, and is then probed through PcClient.
 * Export and import copy the raw database file on the IO dispatcher, and import validates the file
 * before replacing it and ending the process.
 */
package com.dravivel.vorsatz.ui

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.Settings
import android.util.Base64
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.dravivel.vorsatz.data.Beweis
import com.dravivel.vorsatz.data.PunkteBuchung
import com.dravivel.vorsatz.data.Sperre
import com.dravivel.vorsatz.data.Speicher
import com.dravivel.vorsatz.data.Ton
import com.dravivel.vorsatz.data.VorsatzDb
import com.dravivel.vorsatz.data.Zeit
import com.dravivel.vorsatz.enforce.Wachdienst
import com.dravivel.vorsatz.net.PcClient
import com.dravivel.vorsatz.net.Ruf
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import java.io.File
import java.security.SecureRandom
import kotlin.system.exitProcess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class EinstellungenModell(anwendung: Application) : AndroidViewModel(anwendung) {

    private val speicher = Speicher(anwendung)

    /**
     * Every writer does a read-copy-write on _stand.value, so each update keeps the fields it does
     * not name, such as a pending meldung or the laedt flag.
     */
    private val _stand = MutableStateFlow(EinstellungenStand())
    val stand: StateFlow<EinstellungenStand> = _stand.asStateFlow()

    // Beobachtete Datenströme für die Anzeige der Beweise, Sperren und Punktebuchungen.
    val beweise: Flow<List<Beweis>> = speicher.db.beweise().letzte(40)
    /**
     * Unlike beweise and buchungen, the lock history is not capped at 40 entries here.
     */
    val sperren: Flow<List<Sperre>> = speicher.db.sperren().verlauf()
    val buchungen: Flow<List<PunkteBuchung>> = speicher.db.punkte().letzte(40)

    init {
        // Fills stand once when the model is created; until that coroutine runs, the UI sees the
        // default EinstellungenStand.
        lade()
    }

    /**
     * Rebuilds only einstellungen, wachdienstAn and overlayErlaubt, and leaves meldung and laedt
     * as they are, so a reload never hides a message set just before.
     */
    fun lade() {
        viewModelScope.launch {
            val einstellungen = speicher.einstellungen.jetzt()
            _stand.value = _stand.value.copy(
                einstellungen = einstellungen,
                wachdienstAn = Wachdienst.eingeschaltet(getApplication()),
                overlayErlaubt = Settings.canDrawOverlays(getApplication()),
            )
        }
    }

    /** Verbindung zum PC merken und direkt prüfen. */
    fun setzeVerbindung(adresse: String, geheimnis: String) {
        viewModelScope.launch {
            // Nur das Heimnetz oder Tailscale, niemals das offene Internet.
            val a = if (adresse.startsWith("http")) adresse.trim() else "http://${adresse.trim()}"
            // Unparsable input yields no host and ends here with the same message as a rejected
            // host, without saving anything.
            val host = a.toHttpUrlOrNull()?.host ?: run {
                _stand.value = _stand.value.copy(meldung = "Nur Adressen im Heimnetz oder " +
                    "Tailscale-Netz sind erlaubt (z. B. 100.x.x.x, 192.168.x.x oder *.ts.net).")
                return@launch
            }
            val heim = host == "localhost" || host.startsWith("127.") || host.startsWith("10.") ||
                host.startsWith("192.168.") || host.matches(Regex("^172\\.(1[6-9]|2[0-9]|3[01])\\..*")) ||
                host.matches(Regex("^100\\.(6[4-9]|[7-9][0-9]|1[01][0-9]|12[0-7])\\..*")) ||
                host.endsWith(".ts.net")
            if (!heim) {
                _stand.value = _stand.value.copy(meldung = "Nur Adressen im Heimnetz oder " +
                    "Tailscale-Netz sind erlaubt (z. B. 100.x.x.x, 192.168.x.x oder *.ts.net).")
                return@launch
            }
            // The normalized URL a is stored, not the raw input, so later PcClient instances
            // always see a scheme.
            speicher.einstellungen.setzeVerbindung(a, geheimnis)
            lade()
            // Runs as its own coroutine after the save call returns, so the probe reads the newly
            // stored address.
            pruefeVerbindung()
        }
    }

    fun pruefeVerbindung() {
        viewModelScope.launch {
            // Clears the old message and sets laedt so the UI can show progress while erreichbar
            // is pending.
            _stand.value = _stand.value.copy(laedt = true, meldung = "")
            val s = speicher.einstellungen.jetzt()
            // Only a true/false result is used, so the message cannot tell a wrong secret from an
            // unreachable host.
            val antwort = PcClient(s).erreichbar()
            _stand.value = _stand.value.copy(
                laedt = false,
                meldung = if (antwort) "Der PC antwortet." else
                    "Keine Antwort. Läuft der Dienst, und sind beide Geräte im selben Tailscale-Netz?",
            )
        }
    }

    fun setzeTon(t: Ton) {
        viewModelScope.launch {
            // lade follows only after the setter call returns, so the reload reads the settings
            // afterward; the same order holds in the other setters below.
            speicher.einstellungen.setzeTon(t)
            lade()
        }
    }

    fun setzeDesign(name: String) {
        viewModelScope.launch {
            speicher.einstellungen.setzeDesign(name)
            lade()
        }
    }

    fun setzeAufbau(name: String) {
        viewModelScope.launch {
            speicher.einstellungen.setzeAufbau(name)
            lade()
        }
    }

    fun abmelden() {
        viewModelScope.launch {
            // No lade follows here, so stand keeps the previous einstellungen until something else
            // reloads.
            speicher.einstellungen.abmelden()
        }
    }

    fun setzeLebensziele(csv: String) {
        viewModelScope.launch {
            speicher.einstellungen.setzeLebensziele(csv)
            lade()
        }
    }

    /** Einstellungen der Spaß-Belohnung speichern. */
    fun setzeSpass(an: Boolean, budgetMin: Int, wdh: Int, gutschriftMin: Int, appsCsv: String) {
        viewModelScope.launch {
            speicher.einstellungen.setzeSpass(an, budgetMin, wdh, gutschriftMin, appsCsv)
            lade()
        }
    }

    /**
     * Die ganze Datenbank in eine frei wählbare Datei sichern.
     */
    fun exportiere(uri: Uri) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val app = getApplication<Application>()
                // Flushing first matters because the file is copied byte for byte; pending changes
                // outside the main file would be missing from the copy.
                VorsatzDb.schreibeAlles(app) // vor dem Kopieren alles in die Datenbankdatei schreiben
                val datei = app.getDatabasePath("vorsatz.db")
                // If the resolver returns no stream, nothing is written, yet the success message
                // below is still set.
                app.contentResolver.openOutputStream(uri)?.use { out ->
                    datei.inputStream().use { it.copyTo(out) }
                }
                // Integer division: a 500-byte file is reported as 0 kB, a 2,560-byte file as 2
                // kB.
                _stand.value = _stand.value.copy(meldung = "Daten exportiert (${datei.length() / 1024} kB).")
            } catch (e: Exception) {
                _stand.value = _stand.value.copy(meldung = "Export fehlgeschlagen: ${e.message}")
            }
        }
    }

    /**
     * Eine Sicherung wiederherstellen. Ersetzt die Datenbank und beendet danach den Prozess.
     */
    fun importiere(uri: Uri) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val app = getApplication<Application>()
                val ziel = app.getDatabasePath("vorsatz.db")
                // Erst als Probe in den App-Speicher kopieren und prüfen.
                val probe = File(ziel.parentFile, "import_probe.db")
                // A null stream turns into an exception via error, which the catch at the end
                // reports as an import failure.
                app.contentResolver.openInputStream(uri)?.use { ins ->
                    probe.outputStream().use { ins.copyTo(it) }
                } ?: error("Datei nicht lesbar.")
                // SQLite-Dateien beginnen mit "SQLite format 3".
                val header = ByteArray(16)
                // A file shorter than 16 bytes leaves the rest of header zeroed, so the prefix
                // check below fails instead of throwing.
                probe.inputStream().use { it.read(header) }
                if (!String(header, 0, 15, Charsets.US_ASCII).startsWith("SQLite format 3")) {
                    probe.delete()
                    _stand.value = _stand.value.copy(meldung = "Das ist keine Vorsatz-Sicherung.")
                    return@launch
                }
                // The probe is opened read-only, so checking it never changes the file that may
                // replace the database.
                val gueltig = SQLiteDatabase.openDatabase(probe.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
                    val version = db.compileStatement("PRAGMA user_version").simpleQueryForLong()
                    // moveToFirst is true only if a table named ritual exists; version 0, meaning
                    // user_version was never set, also fails the range check.
                    val vorsatz = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name='ritual'", null)
                        .use { it.moveToFirst() }
                    // Die Ritual-Tabelle muss vorhanden sein und die Schemaversion zwischen 1 und 9 liegen;
                    // höhere Versionen stammen aus einer neueren App-Version.
                    vorsatz && version in 1L..9L
                }
                if (!gueltig) {
                    probe.delete()
                    _stand.value = _stand.value.copy(meldung = "Das ist eine SQLite-Datei, aber keine Vorsatz-Sicherung " +
                        "(oder aus einer neueren App-Version).")
                    return@launch
                }
                // Offene Datenbankverbindung schließen, bevor die Datei ersetzt wird.
                VorsatzDb.schliesse()
                // Sicherheitskopie der alten Datei, bevor sie ersetzt wird.
                ziel.copyTo(File(ziel.path + ".bak"), overwrite = true)
                // Die WAL-/SHM-Begleitdateien der alten Datenbank entfernen.
                File(ziel.path + "-wal").delete()
                // Without this, leftover WAL/SHM files of the old database could be applied to the
                // newly copied file on the next open.
                File(ziel.path + "-shm").delete()
                probe.copyTo(ziel, overwrite = true)
                // On success no message is set, since the process ends on the next line and stand
                // is lost anyway.
                probe.delete()
                // Prozess beenden; beim nächsten Start wird die neue Datei geöffnet.
                exitProcess(0)
            } catch (e: Exception) {
                // Also reached when the close, backup or copy steps throw, with the probe file
                // possibly left behind.
                _stand.value = _stand.value.copy(meldung = "Import fehlgeschlagen: ${e.message}")
            }
        }
    }

    fun setzeSperren(an: Boolean) {
        viewModelScope.launch {
            speicher.einstellungen.setzeSperrenErlaubt(an)
            lade()
        }
    }

    /** Körperdaten für die Tagesplanung. */
    fun setzeProfil(
        alter: Int, gewicht: Int, groesse: Int,
        geschlecht: String, stand: String, einschraenkungen: String,
    ) {
        viewModelScope.launch {
            speicher.einstellungen.setzeProfil(
                alter, gewicht, groesse, geschlecht, stand, einschraenkungen,
            )
            lade()
        }
    }

    /** Tagesziele von Hand setzen. */
    fun setzeZiele(kcal: Int, eiweiss: Int, wasser: Int) {
        viewModelScope.launch {
            speicher.einstellungen.setzeTagesziele(kcal, eiweiss, wasser)
            lade()
        }
    }

    /**
     * Tagesplan vom PC holen: Tagesziele und Begründung aus Profil, offenen Zielen,
     * auffälligen Gesundheitswerten und dem Ess-Stand.
     */
    fun planHolen() {
        viewModelScope.launch {
            _stand.value = _stand.value.copy(laedt = true, meldung = "")
            // Settings are read once here and reused for the profile map and the fallback goals
            // below.
            val s = speicher.einstellungen.jetzt()
            // Nur Einmal-Ziele gehen in den Tagesplan.
            val ziele = speicher.db.ziele().aktiveEinmal()
                .map { mapOf<String, Any>("titel" to it.titel, "beschreibung" to it.beschreibung) }
            val gesundheit = speicher.db.gesundheit().auffaellige()
                .map { mapOf<String, Any>("name" to it.name, "wert" to it.wert, "einheit" to it.einheit, "auffaellig" to true) }
            val b = speicher.essensbilanz()
            // Only today's calories from the balance are sent, together with the current streak in
            // days.
            val essen = mapOf<String, Any>("kcal_heute" to b.kcal, "serie_tage" to speicher.serieJetzt())
            val pc = PcClient(s)
            when (val r = pc.tagesplan(s.profilAlsKarte(), ziele, gesundheit, essen)) {
                is Ruf.Gut -> {
                    val p = r.wert
                    // Ziele nur übernehmen, wenn der Plan plausible Werte liefert.
                    if (p.kcalZiel > 800) {
                        speicher.einstellungen.setzeTagesziele(
                            p.kcalZiel,
                            if (p.eiweissZielG > 20) p.eiweissZielG else s.eiweissZielG,
                            if (p.wasserZielMl > 500) p.wasserZielMl else s.wasserZielMl,
                        )
                    }
                    // The plan time is recorded on any successful reply, even when the values were
                    // not plausible enough to be stored.
                    speicher.einstellungen.merkePlan(Zeit.jetzt())
                    // laedt is cleared before lade, and lade keeps the meldung set here.
                    _stand.value = _stand.value.copy(
                        laedt = false,
                        meldung = p.begruendung.ifBlank { "Plan übernommen." })
                    lade()
                }
                is Ruf.Schlecht -> _stand.value = _stand.value.copy(laedt = false, meldung = r.grund)
            }
        }
    }

    companion object {
        /** Ein neues, zufälliges Kopplungs-Geheimnis erzeugen. */
        fun neuesGeheimnis(): String {
            // 18 bytes is a multiple of 3, so the URL-safe Base64 result is exactly 24 characters
            // without padding or line breaks.
            val bytes = ByteArray(18)
            SecureRandom().nextBytes(bytes)
            return Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_WRAP)
        }
    }
}
