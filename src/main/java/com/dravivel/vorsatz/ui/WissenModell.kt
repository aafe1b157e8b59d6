/*
 * Records study sessions and keeps this week's totals in a state flow. `nachtragen` and `loesche`
 * each launch a coroutine that writes to the database and then calls `lade`. `lade` reads the
 * sessions since the week's first day again and replaces the whole `WissenStand` value.
 * `einheiten` exposes the latest sessions straight from the DAO.
 */
package com.dravivel.vorsatz.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.dravivel.vorsatz.data.Bereich
import com.dravivel.vorsatz.data.Lerneinheit
import com.dravivel.vorsatz.data.Speicher
import com.dravivel.vorsatz.data.Zeit
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** Bereich „Wissen" – zeichnet Lerneinheiten auf und summiert Lernzeit,
 *  Einheiten und Seiten der laufenden Woche. */
class WissenModell(anwendung: Application) : AndroidViewModel(anwendung) {
    private val speicher = Speicher(anwendung)
    val einheiten = speicher.db.lernen().letzte()

    private val _stand = MutableStateFlow(WissenStand())
    val stand = _stand.asStateFlow()

    init {
        lade()
    }

    /** Kennzahlen der laufenden Woche zum Anzeigen. */
    fun lade() {
        viewModelScope.launch {
            // Erster Tag der laufenden Woche
            val start = Zeit.heuteTag() - Zeit.wochentagIndex()
            val dieseWoche = speicher.db.lernen().seit(Zeit.beginnVonTag(start))
            _stand.value = WissenStand(
                minutenWoche = dieseWoche.sumOf { it.minuten },
                einheitenWoche = dieseWoche.size,
                seitenWoche = dieseWoche.sumOf { it.seiten },
            )
        }
    }

    /** Trägt eine Lerneinheit ein und bucht Punkte dafür im Bereich Lernen. */
    fun nachtragen(thema: String, minuten: Int, seiten: Int, art: String) {
        viewModelScope.launch {
            val jetzt = Zeit.jetzt()
            // The topic is stored trimmed, but the booking title below uses the untrimmed text.
            val einheit = Lerneinheit(ts = jetzt, thema = thema.trim(), minuten = minuten, seiten = seiten, art = art)
            speicher.db.lernen().sichern(einheit)
            val titel = (if (art == "lesen") "Gelesen: " else "Gelernt: ") + thema
            // Points are 3 plus a quarter of the minutes, using integer division, so 30 minutes
            // gives 3 + 7 = 10.
            speicher.buche(titel, 3 + minuten / 4, Bereich.LERNEN)
            // Reloads after the insert in the same coroutine, so the totals include the new
            // session.
            lade()
        }
    }

    fun loesche(einheit: Lerneinheit) {
        viewModelScope.launch {
            speicher.db.lernen().loeschen(einheit)
            // Totals are recomputed after deletion, so a removed session drops out of this week's
            // sums.
            lade()
        }
    }
}
