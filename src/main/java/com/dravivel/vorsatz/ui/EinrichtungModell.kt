/*
 * Stores the finished-setup flag through Speicher's settings when fertig is called.
 */
package com.dravivel.vorsatz.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.dravivel.vorsatz.data.Speicher
import kotlinx.coroutines.launch

/** Nur der Abschluss des Einrichtungs-Assistenten. */
class EinrichtungModell(anwendung: Application) : AndroidViewModel(anwendung) {

    private val speicher = Speicher(anwendung)

    fun fertig() {
        // The write is asynchronous, so fertig returns before it completes, and clearing the view
        // model cancels a pending write.
        viewModelScope.launch { speicher.einstellungen.setzeEinrichtungFertig(true) }
    }
}
