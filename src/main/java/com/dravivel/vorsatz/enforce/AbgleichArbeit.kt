/*
 * Runs as a background WorkManager job that syncs the leaderboard. It first imports watch units,
 * then reports the own score, streak and recently missed rituals through KontoDienst and mirrors
 * the returned entries as ranked Freund rows. With a fresh session it then reads the nudges and
 * posts one reminder for the first one.
 */
package com.dravivel.vorsatz.enforce

import android.content.Context
import android.util.Log

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import com.dravivel.vorsatz.data.Freund
import com.dravivel.vorsatz.data.Speicher
import com.dravivel.vorsatz.data.UhrVerbindung
import com.dravivel.vorsatz.data.Zeit
import com.dravivel.vorsatz.game.Punkte
import com.dravivel.vorsatz.net.KontoClient
import com.dravivel.vorsatz.net.KontoDienst
import com.dravivel.vorsatz.net.Ruf

/**
 * Gleicht die Bestenliste ab: meldet den eigenen Stand, spiegelt die Stände
 * der Freunde lokal, liest die Stupse und erinnert an den neuesten.
 */
class AbgleichArbeit(
    context: Context,
    parameter: WorkerParameters,
) : CoroutineWorker(context, parameter) {

    override suspend fun doWork(): Result {
        val speicher = Speicher(applicationContext)
        val e = speicher.einstellungen.jetzt()

        // Uhr-Einheiten übernehmen; ein Fehler dabei hält den Abgleich nicht auf.
        runCatching {
            val einheiten = speicher.uhrEinheitenUebernehmen(UhrVerbindung(applicationContext))
            if (einheiten > 0) Log.i(TAG, "Uhr-Einheiten uebernommen: $einheiten")
        }

        // Without a login or nickname there is nothing to report, so the job ends as success and
        // is not retried.
        if (!e.angemeldet || e.nickname.isBlank()) return Result.success()

        val punkte = speicher.punkteStandEinmal()
        // Counts the rituals missed since the day value two below today's.
        val verpasst = speicher.db.ritualLogs()
            .verpassteSeit(Zeit.heuteTag() - 2)
        // A null list means the leaderboard is unreachable; the job still reports success instead
        // of asking for a retry.
        val liste = KontoDienst.abgleichen(
            speicher.einstellungen, e.nickname, punkte, Punkte.level(punkte), speicher.serieJetzt(), verpasst,
            e.eskalationAnFreunde,
        ) ?: run {
            Log.i(TAG, "Bestenliste gerade nicht erreichbar.")
            return Result.success()
        }

        // Stände der Freunde nach Punkten sortiert in den lokalen Spiegel.
        speicher.db.freunde().leeren()
        // Ranks are 1-based after sorting by points descending, so scores 50 and 80 give the 80
        // entry platz 1.
        speicher.db.freunde().sichern(liste.sortedByDescending { it.punkte }
            .mapIndexed { i, r -> Freund(
                nickname = r.nickname,
                punkte = r.punkte,
                level = r.level,
                streak = r.serie,
                platz = i + 1,
                ichSelbst = r.id == e.kontoUserId,
                standTs = Zeit.jetzt(),
                haenger = if (r.eskalation) r.haenger else 0,
                userId = r.id,
            ) })
        // The sync time is recorded only after the mirror has been written.
        speicher.einstellungen.merkeAbgleich(Zeit.jetzt())

        // Stupse lesen, mit frischer Sitzung.
        val sitzung = KontoDienst.frischeSitzung(speicher.einstellungen) ?: return Result.success()
        val stupse = KontoClient().stupseLesen(sitzung.first, sitzung.second)
        if (stupse is Ruf.Gut && stupse.wert.isNotEmpty()) {
            val namen = liste.associate { it.id to it.nickname }
            // With three nudges the first is shown and the text gets " (+2 weitere)".
            val neu = stupse.wert.first()
            val von = namen[neu.vonId] ?: "Ein Freund"
            Benachrichtigung.erinnere(
                applicationContext,
                899997L,
                "$von stupst dich an",
                (neu.text.ifBlank { "Mach mal jetzt!" }) +
                    (if (stupse.wert.size > 1) " (+${stupse.wert.size - 1} weitere)" else ""),
                2,
                false,
            )
        }
        return Result.success()
    }

    companion object {
        private const val TAG = "VorsatzAbgleich"
    }
}
