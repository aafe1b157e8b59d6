/*
 * Computes the current month's pay and worked minutes from stored shifts and job hourly rates,
 * adds the limit and buffer from the settings, and publishes the result as ArbeitStand through
 * stand. Each change method launches a coroutine on viewModelScope that writes to the database or
 * settings first and only then calls lade where it does, so the figures are recomputed after the
 * write. The jobs and schichten flows come straight from the database and update independently of
 * stand.
 */
package com.dravivel.vorsatz.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.dravivel.vorsatz.data.Bereich
import com.dravivel.vorsatz.data.Job
import com.dravivel.vorsatz.data.Schicht
import com.dravivel.vorsatz.data.Speicher
import com.dravivel.vorsatz.data.Zeit
import java.time.LocalDate
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** Arbeit: Jobs, Schichten und Verdienst im laufenden Monat,
 *  zusammen mit Limit und Puffer aus den Einstellungen. */
class ArbeitModell(anwendung: Application) : AndroidViewModel(anwendung) {
    private val speicher = Speicher(anwendung)

    /**
     * Holds the ArbeitStand defaults until the first lade run finishes.
     */
    private val _stand = MutableStateFlow(ArbeitStand())
    val stand: StateFlow<ArbeitStand> = _stand.asStateFlow()

    val jobs: Flow<List<Job>> = speicher.db.arbeit().jobs()
    val schichten: Flow<List<Schicht>> = speicher.db.arbeit().schichten()

    init {
        lade()
    }

    fun lade() {
        viewModelScope.launch {
            val e = speicher.einstellungen.jetzt()
            val heute = LocalDate.now()
            // Both bounds are epoch days, e.g. any date in a 30-day month gives that month's day 1
            // through day 30.
            val von = heute.withDayOfMonth(1).toEpochDay()
            val bis = heute.withDayOfMonth(heute.lengthOfMonth()).toEpochDay()
            // Keyed by id so each shift looks up its job directly.
            val jobs = speicher.db.arbeit().jobsEinmal().associateBy { it.id }
            val schichten = speicher.db.arbeit().schichtenImZeitraum(von, bis)
            // Schichten ohne bekannten Job zählen nicht zum Verdienst
            val monat = schichten.sumOf { s ->
                val job = jobs[s.jobId] ?: return@sumOf 0L
                // Multiplies before dividing so minutes are not cut to whole hours: 1250 cents per
                // hour for 90 minutes gives 112500 / 60 = 1875 cents, with any remainder
                // truncated.
                job.centsProStunde.toLong() * s.minuten / 60L
            }
            // Unlike the pay sum, this also counts shifts whose job is missing.
            val minuten = schichten.sumOf { it.minuten }
            _stand.value = ArbeitStand(
                monatCents = monat,
                monatMinuten = minuten,
                limitCents = e.limitCents,
                pufferCents = e.pufferCents,
                monatTitel = Zeit.monatName(Zeit.heuteTag()),
            )
        }
    }

    fun neueSchicht(jobId: Long, epochTag: Long, minuten: Int) {
        viewModelScope.launch {
            speicher.db.arbeit().schichtSichern(
                Schicht(jobId = jobId, epochTag = epochTag, minuten = minuten))
            speicher.buche("Schicht erfasst", 5, Bereich.ARBEIT)
            // Runs after the save in the same coroutine, so the recount sees the new shift.
            lade()
        }
    }

    fun loesche(s: Schicht) {
        viewModelScope.launch {
            speicher.db.arbeit().schichtLoeschen(s)
            lade()
        }
    }

    fun neuerJob(name: String, centsProStunde: Int) {
        viewModelScope.launch {
            speicher.db.arbeit().jobSichern(
                Job(name = name.trim(), centsProStunde = centsProStunde))
        }
    }

    fun jobLoeschen(j: Job) {
        viewModelScope.launch {
            speicher.db.arbeit().jobLoeschen(j)
            lade()
        }
    }

    fun setzeGrenzen(limitCents: Int, pufferCents: Int) {
        viewModelScope.launch {
            speicher.einstellungen.setzeArbeitGrenzen(limitCents, pufferCents)
            lade()
        }
    }
}
