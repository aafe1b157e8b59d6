package com.dravivel.vorsatz.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dravivel.vorsatz.data.Bereich
import com.dravivel.vorsatz.data.Gesundheitswert
import com.dravivel.vorsatz.data.LaufLog
import com.dravivel.vorsatz.data.Speicher
import com.dravivel.vorsatz.data.TrainingEintrag
import com.dravivel.vorsatz.data.Zeit
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class KoerperModell(private val speicher: Speicher) : ViewModel() {

    private val _stand = MutableStateFlow(KoerperStand())

    fun laufEintragen(km: Double, minuten: Int) {
        viewModelScope.launch {
            // Non-positive input returns before anything is stored or booked. Meters are
            // truncated, so 2.3456 km becomes 2345.
            if (km <= 0.0 || minuten <= 0) return@launch
            // Speichere als LaufLog
            speicher.db.workout().laufSichern(LaufLog(
                ts   = Zeit.jetzt(),
                meter = (km * 1000).toInt(),
                sekunden = minuten * 60
            ))
            // Speichere als TrainingEintrag
            speicher.db.training().sichern(TrainingEintrag(
                ts = Zeit.jetzt(),
                typ = "Lauf",
                dauerMinuten = minuten
            ))
            // These 5 points must match the "+5" shown in the message below.
            speicher.buche("Lauf: %.1f km".format(km), 5, Bereich.TRAINING)
            _stand.value = _stand.value.copy(meldung = "Lauf gespeichert. +5 Punkte.")
            lade()
            ladeStats()
        }
    }

    fun neuerWert(von: Double?, bis: Double?, wert: Double, name: String, einheit: String) {
        viewModelScope.launch {
            // Only a value strictly outside a given bound is flagged, and a null bound is not
            // checked. For example, 5.0 with von = 5.0 counts as normal.
            val auffaellig = (von != null && wert < von) || (bis != null && wert > bis)
            speicher.db.gesundheit().sichern(
                Gesundheitswert(ts = Zeit.jetzt(), name = name.trim(), wert = wert,
                    einheit = einheit.trim(), min = von, max = bis, auffaellig = auffaellig, quelle = "manuell", diagnose = true)
            )
        }
    }
}
