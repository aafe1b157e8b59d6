package com.dravivel.vorsatz.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.dravivel.vorsatz.data.Bereich
import com.dravivel.vorsatz.data.BeweisArt
import com.dravivel.vorsatz.data.Ritual
import com.dravivel.vorsatz.data.Speicher
import com.dravivel.vorsatz.data.Zeit
import com.dravivel.vorsatz.data.Ziel
import com.dravivel.vorsatz.net.PcClient
import com.dravivel.vorsatz.net.Ruf
import com.dravivel.vorsatz.net.ZielPflicht
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Lebensziele und tägliche Pflichten. Der PC-Server zerlegt ein Ziel mit Profil
 * und Einschränkungen in tägliche Pflichten. Hat er keine Antwort, bleibt das
 * Ziel gespeichert, und die Pflichten lassen sich von Hand anlegen.
 */
class ZieleModell(anwendung: Application) : AndroidViewModel(anwendung) {
    private val speicher = Speicher(anwendung)
    private val _stand = MutableStateFlow(ZieleStand())
    val stand: StateFlow<ZieleStand> = _stand.asStateFlow()

    val ziele = speicher.db.ziele().alle()
    val rituale = speicher.ritualeStrom()

    /** Speichert das Ziel und lässt die KI tägliche Pflichten dazu anlegen. */
    fun neuesZiel(titel: String, beschreibung: String) {
        viewModelScope.launch {
            // Both outcomes replace the whole state, which clears this busy flag again.
            _stand.value = ZieleStand(laeuft = true)
            val einst = speicher.einstellungen.jetzt()
            // The goal is stored before the server call so it is kept even when decomposition
            // fails, and its id links the duties created below.
            val zielId = speicher.db.ziele().sichern(
                Ziel(
                    titel = titel.trim(),
                    beschreibung = beschreibung.trim(),
                    startTs = Zeit.jetzt(),
                    aktiv = true
                )
            )

            val ruf = PcClient(einst).zerlegeZiel(
                titel, einst.profilAlsKarte(), einst.einschraenkungen
            )
            when (ruf) {
                is Ruf.Gut -> {
                    var angelegt = 0
                    // At most six duties are stored; any further ones from the server are dropped.
                    for (p in ruf.wert.pflichten.take(6)) {
                        speicher.db.rituale().sichern(p.alsRitual(zielId))
                        angelegt++
                    }
                    // Messgröße ins bestehende Ziel schreiben
                    speicher.db.ziele().aktiveEinmal().firstOrNull { z -> z.id == zielId }?.let { ziel ->
                        speicher.db.ziele().aendern(ziel.copy(messgroesse = ruf.wert.messgroesse))
                    }
                    _stand.value = ZieleStand(
                        meldung = "$angelegt tägliche Pflichten angelegt."
                    )
                }
                is Ruf.Schlecht -> _stand.value = ZieleStand(
                    meldung = ruf.grund + " Das Ziel ist gespeichert, " +
                              "Pflichten musst du selbst anlegen."
                )
            }
        }
    }

    /** Legt ein Ziel aus der Eingabe an; ohne Text meldet es einen Fehler an der Eingabe. */
    fun zielAnlegen(text: String) {
        if (text.isBlank()) {
            _stand.value = _stand.value.copy(fehler = "Schreib zuerst dein Ziel auf.")
            return
        }
        neuesZiel(text, "")
    }

    /** Räumt den Fehler an der Zieleingabe, sobald sie sich ändert. */
    fun zielEingabeRaeumen() {
        _stand.value = _stand.value.copy(fehler = null)
    }

    /** Lässt den PC ein gespeichertes Ziel zerlegen und zeigt die Pflichten nur als Vorschlag. */
    fun zielZerlegenVorschlagen(zielId: Long) {
        viewModelScope.launch {
            val ziel = ziele.first().firstOrNull { it.id == zielId } ?: return@launch
            _stand.value = _stand.value.copy(laeuft = true)
            val einst = speicher.einstellungen.jetzt()
            val ruf = PcClient(einst).zerlegeZiel(ziel.titel, einst.profilAlsKarte(), einst.einschraenkungen)
            _stand.value = when (ruf) {
                is Ruf.Gut -> _stand.value.copy(
                    laeuft = false,
                    vorschlaege = _stand.value.vorschlaege + (zielId to
                        ruf.wert.pflichten.take(6).joinToString("\n") { "• ${it.titel} (${it.uhrzeit} Uhr)" })
                )
                is Ruf.Schlecht -> _stand.value.copy(laeuft = false, meldung = ruf.grund)
            }
        }
    }

    fun loesche(z: Ziel) {
        viewModelScope.launch { speicher.db.ziele().loeschen(z) }
    }

    /** Legt ein Ritual von Hand an: täglich, ohne Ziel, sonst mit den Vorgaben eines Rituals. */
    fun ritualAnlegen(titel: String) {
        if (titel.isBlank()) return
        viewModelScope.launch {
            speicher.db.rituale().sichern(Ritual(titel = titel.trim(), bereich = Bereich.SONSTIGES, erstelltTs = Zeit.jetzt()))
        }
    }

    fun ritualUmschalten(r: Ritual) {
        viewModelScope.launch { speicher.db.rituale().aendern(r.copy(aktiv = !r.aktiv)) }
    }

    fun ritualLoeschen(r: Ritual) {
        viewModelScope.launch { speicher.db.rituale().loeschen(r) }
    }
}

/** Übersetzt eine KI-Pflicht in ein gelabeltes Ritual. */
private fun ZielPflicht.alsRitual(zielId: Long): Ritual {
    // Matched after uppercasing; an unknown name falls back to SONSTIGES.
    val bereich = try { Bereich.valueOf(bereich.uppercase()) }
                  catch (e: Throwable) { Bereich.SONSTIGES }
    // Uhrzeit "HH:MM" in Minuten seit Mitternacht
    val teile = uhrzeit.split(":")
    val h = teile.getOrNull(0)?.toIntOrNull() ?: 18
    val m = teile.getOrNull(1)?.toIntOrNull() ?: 0
    // Example: "07:30" gives 450. A missing or unreadable hour defaults to 18, minutes to 0; the
    // result stays within one day, 0 to 1439.
    val minute = (h * 60 + m).coerceIn(0, 1439)
    // wöchentliche Pflichten an festen Tagen, sonst jeden Tag
    val maske = when {
        // Weekly counts are clamped to 1..7; any other frequency means all seven bits set.
        wieOft.startsWith("woech") -> maskeAus(anzahlProWoche.coerceIn(1, 7))
        else -> 0b1111111
    }
    // Title is cut to 60 characters, points to 1..100; the source tag combines goal id and title
    // hash.
    return Ritual(
        titel = titel.take(60),
        bereich = bereich,
        beweisArt = when (beweis) {
            "foto" -> BeweisArt.FOTO
            "zahl" -> BeweisArt.ZAHL
            else   -> BeweisArt.KEINER
        },
        beweisAuftrag = beweisAuftrag.ifBlank { titel },
        uhrzeit = minute,
        tageMaske = maske,
        punkte = punkte.coerceIn(1, 100),
        sperrenErlaubt = bereich in setOf(Bereich.WASSER, Bereich.TRAINING),
        zielId = zielId,
        erstelltTs = Zeit.jetzt(),
        schluessel = "ziel_${zielId}_${titel.hashCode()}"
    )
}

/** Bitmaske der Wochentage für eine Anzahl Termine pro Woche. */
private fun maskeAus(pro: Int): Int {
    val tage = when (pro) {
        1 -> listOf(2)
        2 -> listOf(1, 4)
        3 -> listOf(0, 2, 4)
        4 -> listOf(0, 2, 4, 6)
        5 -> listOf(0, 1, 2, 3, 4)
        6 -> listOf(0, 1, 2, 3, 4, 5)
        else -> (0..6).toList()
    }
    var m = 0
    // Bit i is set for day index i, e.g. three per week gives days 0, 2, 4, so 0b10101 = 21.
    tage.forEach { m = m or (1 shl it) }
    return m
}
