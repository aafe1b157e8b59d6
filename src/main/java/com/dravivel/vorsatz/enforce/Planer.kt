/*
 * Registers the app's background work with WorkManager. richteEin sets up three unique periodic
 * jobs, and three one-time jobs can be started on demand. Every job is enqueued under a unique
 * name, so repeated calls keep or replace an existing request instead of piling up duplicates. The
 * one-time jobs use names different from the periodic ones, so an immediate run leaves the
 * recurring schedule untouched.
 */
package com.dravivel.vorsatz.enforce

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

/**
 * Plant die Hintergrundarbeiten. Drei Uhrwerke: die Beweisprüfung (alle 15 Minuten,
 * sobald es Netz gibt), die Eskalation (alle 15 Minuten) und der Netzabgleich
 * (alle 3 Stunden, mit Netz). Dazu einmalige Aufträge für sofortige Beweisprüfung,
 * Wochenplan und Abgleich.
 */
object Planer {
    /**
     * These are unique work names. Renaming one leaves the job scheduled under the old name
     * running alongside the new one.
     */
    private const val BEWEIS = "vorsatz_beweise"
    private const val ESKALATION = "vorsatz_eskalation"
    private const val ABGLEICH = "vorsatz_abgleich"

    fun richteEin(context: Context) {
        val wm = WorkManager.getInstance(context)
        // KEEP leaves an already scheduled job and its timing untouched, so calling richteEin
        // repeatedly does not reset the periods.
        wm.enqueueUniquePeriodicWork(
            BEWEIS,
            ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<BeweisArbeit>(15, TimeUnit.MINUTES)
                .setConstraints(
                    Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
                )
                .build()
        )
        // Alle 15 Minuten: WorkManager erlaubt keine kürzeren periodischen Intervalle.
        wm.enqueueUniquePeriodicWork(
            ESKALATION,
            ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<EskalationsArbeit>(15, TimeUnit.MINUTES).build()
        )
        wm.enqueueUniquePeriodicWork(
            ABGLEICH,
            ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<AbgleichArbeit>(3, TimeUnit.HOURS)
                .setConstraints(
                    Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
                )
                .build()
        )
    }

    /** Sofort prüfen lassen. */
    fun jetztBeweisePruefen(context: Context) {
        // REPLACE cancels a still pending or running immediate check and queues a fresh one, so
        // repeated calls collapse into the latest request.
        WorkManager.getInstance(context).enqueueUniqueWork(
            "vorsatz_beweise_sofort",
            ExistingWorkPolicy.REPLACE,
            OneTimeWorkRequestBuilder<BeweisArbeit>()
                .setConstraints(
                    Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
                )
                .build()
        )
    }

    /** Der Wochenplaner, einmalig, sobald es Netz gibt. */
    fun jetztWochenplan(context: Context) {
        // KEEP ignores this call while an earlier plan request is still pending or running.
        WorkManager.getInstance(context).enqueueUniqueWork(
            "vorsatz_wochenplan",
            ExistingWorkPolicy.KEEP,
            OneTimeWorkRequestBuilder<WochenplanArbeit>()
                .setConstraints(
                    Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
                )
                .build()
        )
    }

    /** Der Netzabgleich, sofort. */
    fun jetztAbgleichen(context: Context) {
        // Unlike the periodic sync, this request has no network constraint, so it may run right
        // away even offline.
        WorkManager.getInstance(context).enqueueUniqueWork(
            "vorsatz_abgleich_sofort",
            ExistingWorkPolicy.REPLACE,
            OneTimeWorkRequestBuilder<AbgleichArbeit>().build()
        )
    }
}
