/*
 * Builds a weekly meal plan on the PC as a WorkManager coroutine job and stores it on the device.
 * When a PC is configured, it collects flagged health values, active medications, the last seven
 * days of meals and favourite dishes from the database. These are merged with the stored profile
 * and sent through PcClient. A non-empty result is serialized to JSON, saved in the settings with
 * the current time, and announced by a notification. Each return path reports success, so failed
 * or empty results are only logged.
 */
package com.dravivel.vorsatz.enforce

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.dravivel.vorsatz.data.Speicher
import com.dravivel.vorsatz.data.Trainingsplan
import com.dravivel.vorsatz.data.Zeit
import com.dravivel.vorsatz.net.PcClient
import com.dravivel.vorsatz.net.Ruf
import com.dravivel.vorsatz.net.WochenplanErgebnis
import kotlinx.serialization.json.Json

/**
 * Vorsatz — der Wochenplan-Lauf.
 *
 * Sammelt auffällige Gesundheitswerte, aktive Medikamente, die Mahlzeiten der letzten sieben Tage
 * und die Lieblingsgerichte, lässt den PC daraus einen Wochenplan erstellen, speichert ihn und
 * benachrichtigt, sobald er steht.
 */
class WochenplanArbeit(context: Context, parameter: WorkerParameters) :
    CoroutineWorker(context, parameter) {

    override suspend fun doWork(): Result {
        val speicher = Speicher(applicationContext)
        val einstellungen = speicher.einstellungen.jetzt()
        // Without a configured PC the run ends at once as a success, so WorkManager does not retry
        // it.
        if (!einstellungen.pcEingerichtet) return Result.success()

        // Nur auffällige Gesundheitswerte gehen mit.
        val gesundheit = speicher.db.gesundheit().auffaellige()
            .map { mapOf("name" to it.name, "wert" to it.wert, "einheit" to it.einheit) }
        // The interval in days is sent under the key "alle_tage".
        val medikamente = speicher.db.medikamente().aktiveEinmal()
            .map { mapOf("name" to it.name, "dosis" to it.dosis, "alle_tage" to it.intervallTage) }

        // Die echten Mahlzeiten der letzten Woche und die Lieblingsgerichte der letzten 30 Tage.
        val woche = speicher.db.mahlzeiten().imZeitraumEinmal(
            Zeit.jetzt() - 7 * 24 * 3_600_000L, Zeit.jetzt()
        )
        // The averages divide by the number of days that actually have a meal, not by seven. For
        // example, 10,500 kcal over 5 logged days gives 2,100. The minimum of 1 keeps an empty
        // week from dividing by zero, so its averages become 0.
        val tage = woche.map { Zeit.tagVon(it.ts) }.distinct().size.coerceAtLeast(1)
        // The entries "Feiern" and "Mahlzeit" are removed from the favourites before they are
        // joined into one string.
        val lieblinge = speicher.db.mahlzeiten()
            .lieblingsGerichte(Zeit.jetzt() - 30L * 24 * 3_600_000L)
            .filter { it != "Feiern" && it != "Mahlzeit" }

        val plan = Trainingsplan.ausText(einstellungen.trainingsplan)

        // These derived values are added to the profile map below, where they replace any profile
        // entries with the same keys.
        val bogen = mapOf(
            "kcal_schnitt_7_tage" to woche.sumOf { it.kcal } / tage,
            "eiweiss_schnitt_7_tage_g" to (woche.sumOf { it.eiweissG } / tage).toInt(),
            "lieblingsgerichte" to lieblinge.joinToString(", "),
            "trainingstage_pro_woche" to plan.tage.size
        )

        return when (
            val erg = PcClient(einstellungen).wochenplan(
                profil = einstellungen.profilAlsKarte() + bogen,
                gesundheit = gesundheit,
                praeparate = medikamente,
                kcalZiel = einstellungen.kcalZiel,
                eiweissZielG = einstellungen.eiweissZielG,
            )
        ) {
            is Ruf.Schlecht -> {
                Log.w(TAG, "Wochenplan fehlgeschlagen: ${erg.grund}")
                // A failed call is logged but still returned as success, so it is not retried.
                Result.success()
            }
            is Ruf.Gut -> if (erg.wert.tage.isEmpty()) {
                // Ein leerer Plan wird nicht gespeichert.
                Log.w(TAG, "Wochenplan fehlgeschlagen: leer: ${erg.wert.fehler.ifBlank { "keine Tage" }}")
                Result.success()
            } else {
                // The plan is saved with its timestamp before the notification, so the user is
                // only notified once the plan exists.
                speicher.einstellungen.setzeWochenplan(
                    serialisiereErgebnis(erg.wert), Zeit.jetzt()
                )
                Benachrichtigung.erinnere(
                    applicationContext, 899_996L,
                    "Dein Wochenplan steht",
                    "Der Essensplan für die Woche ist fertig — unter Essen.",
                    1, false,
                )
                Log.i(TAG, "Wochenplan gespeichert (${erg.wert.tage.size} Tage)")
                Result.success()
            }
        }
    }

    /** Serialisiert das Ergebnis zu JSON für die Einstellungen. */
    private fun serialisiereErgebnis(ergebnis: WochenplanErgebnis): String {
        // ignoreUnknownKeys only affects decoding, so it has no effect on this encoding.
        val json = Json { ignoreUnknownKeys = true }
        return json.encodeToString(WochenplanErgebnis.serializer(), ergebnis)
    }

    companion object {
        private const val TAG = "VorsatzWochenplan"
    }
}
