/*
 * Saves the chosen life-goal keys as one comma-joined string. It then derives new daily calorie
 * and protein targets from the current settings. `fertig` runs only after both writes have
 * happened in the coroutine.
 */
package com.dravivel.vorsatz.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.dravivel.vorsatz.data.Speicher
import kotlinx.coroutines.launch

/** Speichert die gewählten Lebensziele und passt die Tagesziele
 *  (Kalorienziel, Eiweißziel) daran an. */
class ZielWahlModell(anwendung: Application) : AndroidViewModel(anwendung) {
    private val speicher = Speicher(anwendung)

    fun speichere(schluessel: List<String>, fertig: () -> Unit) {
        viewModelScope.launch {
            val e = speicher.einstellungen.jetzt()
            speicher.einstellungen.setzeLebensziele(schluessel.joinToString(","))
            var kcal = e.kcalZiel
            var eiweiss = e.eiweissZielG
            // Each adjustment is checked separately: "definierter" together with "massiger"
            // subtracts 300 and adds 300, leaving calories unchanged.
            if ("abnehmen" in schluessel || "definierter" in schluessel) kcal -= 300
            if ("massiger" in schluessel) kcal += 300
            // Eiweißziel gewichtsbezogen (≈ 2 g/kg Körpergewicht, begrenzt auf 100–260 g).
            if ("definierter" in schluessel || "massiger" in schluessel || "staerker" in schluessel) {
                // At 70 kg the target becomes 140 g, while 40 kg gives 80, which is raised to 100.
                // A weight of 0 keeps the previous target.
                if (e.gewichtKg > 0) eiweiss = (e.gewichtKg * 2).coerceIn(100, 260)
            }
            // Calories are clamped after the adjustment, e.g. 1400 − 300 becomes 1200. The water
            // target is written back unchanged.
            speicher.einstellungen.setzeTagesziele(kcal.coerceIn(1200, 4500), eiweiss, e.wasserZielMl)
            fertig()
        }
    }
}
