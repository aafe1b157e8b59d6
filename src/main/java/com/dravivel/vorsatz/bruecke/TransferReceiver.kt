/*
 * Turns a broadcast carrying a JSON session payload into database records: one training entry, its
 * weight sets and, optionally, one run log. onReceive filters by action and extra, then hands the
 * payload to a coroutine on the IO dispatcher and keeps the broadcast open until that work ends.
 * verarbeite parses the payload, checks the source key, sums duration and RPE over the exercises,
 * and writes the entry, then the sets, then the run. The plausibility helpers at the end bound
 * every parsed number before it is stored.
 */
package com.dravivel.vorsatz.bruecke

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.dravivel.vorsatz.data.LaufLog
import com.dravivel.vorsatz.data.SatzLog
import com.dravivel.vorsatz.data.TrainingEintrag
import com.dravivel.vorsatz.data.VorsatzDb
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * onReceive compares the incoming action against this string and returns at once on any other
 * action, without doing any work.
 */
private const val AKTION = "com.dravivel.gjtrainer.TRANSFER_SESSION"
private const val EXTRA_PAYLOAD = "payload_json"
private const val TAG = "VorsatzTransfer"

/**
 * Empfaenger der Bruecke: nimmt den Transfer-Intent von GJ-Trainer entgegen
 * und protokolliert Vorsatz-seitig einen TrainingEintrag plus die
 * SatzLog-Saetze und, falls vorhanden, einen LaufLog.
 *
 * Idempotenz: die `quelle`-ID je Session macht erneute Transfers
 * tolerant. Vor dem Sichern wird ueber `zaehleQuelle` geprueft, ob der
 * Eintrag schon existiert; ist das der Fall, wird nur ein Hinweis
 * geloggt und weder TrainingEintrag noch SatzLog-Satz angelegt.
 */
class TransferReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != AKTION) return
        val payload = intent.getStringExtra(EXTRA_PAYLOAD) ?: run {
            Log.w(TAG, "Transfer-Broadcast ohne Payload verworfen")
            return
        }
        // pending is captured here so the coroutine can call finish() once the database work has
        // completed.
        val pending = goAsync()
        // The application context is passed on instead of the receiver's own, since the work keeps
        // running after onReceive has returned.
        val appContext = context.applicationContext
        // goAsync() haelt den Broadcast offen; finish() laeuft erst nach
        // vollstaendigem Persistieren (oder Fehler).
        CoroutineScope(Dispatchers.IO).launch {
            try {
                verarbeite(appContext, payload)
            } catch (e: JSONException) {
                Log.e(TAG, "Transfer-Payload konnte nicht gelesen werden", e)
            } catch (e: Exception) {
                Log.e(TAG, "Transfer-Übernahme fehlgeschlagen", e)
            } finally {
                pending.finish()
            }
        }
    }

    private suspend fun verarbeite(context: Context, payload: String) {
        val root = JSONObject(payload)

        // A missing or negative sessionId stops processing before the database is touched, because
        // the source key is built from it.
        val sessionId = root.optLong("sessionId", -1L)
        if (sessionId < 0L) {
            Log.w(TAG, "Transfer ohne gültige sessionId verworfen")
            return
        }
        val quelle = "gjtrainer_session_$sessionId"
        // A missing ts falls back to the time of receipt; this one timestamp is shared by the
        // entry and every set.
        val ts = root.optLong("ts", System.currentTimeMillis())
        val disziplin = root.optString("disziplin", "TRAINING")
        val uebungen = root.optJSONArray("uebungen")

        val db = VorsatzDb.hole(context)
        val dao = db.training()

        if (dao.zaehleQuelle(quelle) > 0) {
            Log.i(TAG, "Session $sessionId bereits übernommen, überspringe")
            return
        }

        val saetze = mutableListOf<SatzLog>()
        var dauerSumme = 0
        var rpeSumme = 0
        var rpeAnzahl = 0

        if (uebungen != null) {
            for (i in 0 until uebungen.length()) {
                val u = uebungen.optJSONObject(i) ?: continue
                val rpe = u.optInt("rpe", -1)
                if (plausibelRpe(rpe)) {
                    rpeSumme += rpe
                    rpeAnzahl++
                }
                // Each exercise adds its set time plus round time multiplied by rounds, with
                // negatives clamped to zero: dauerSek 30, rundenDauerSek 60 and runden 3 add 210
                // seconds.
                val setDauer = u.optInt("dauerSek", 0)
                val rundenDauer = u.optInt("rundenDauerSek", 0)
                val runden = u.optInt("runden", 0)
                dauerSumme += max(0, setDauer) + max(0, rundenDauer) * max(0, runden)

                // The weight is null when the key is absent or JSON null; a non-numeric value
                // yields NaN, which then fails the range check.
                val gewicht = if (u.has("gewichtKg") && !u.isNull("gewichtKg")) {
                    u.optDouble("gewichtKg")
                } else null
                val wdh = if (u.has("wiederholungen") && !u.isNull("wiederholungen")) {
                    u.optInt("wiederholungen")
                } else null
                val schluessel = u.optString("uebungSchluessel", "")

                // A set is kept only if weight and reps are present and in range and the exercise
                // key is non-blank; its duration and RPE have already been counted either way.
                if (gewicht != null && wdh != null && plausibelGewicht(gewicht) && plausibelWiederholungen(wdh)) {
                    if (schluessel.isNotBlank()) {
                        saetze += SatzLog(
                            ts = ts,
                            uebung = schluessel,
                            gewichtKg = gewicht,
                            wiederholungen = wdh,
                        )
                    }
                }
            }
        }

        // Integer division truncates, so 210 seconds gives 3 minutes; anything under 120 seconds,
        // including no exercises, gives 1.
        val dauerMinuten = max(1, (dauerSumme / 60))
        // Maps the average RPE onto 1..5: RPEs 7 and 8 average 7.5, halved to 3.75, which rounds
        // up to 4; with no valid RPE the value is 3.
        val intensitaet = if (rpeAnzahl > 0) {
            plausibelIntensitaet(ceil(rpeSumme.toDouble() / rpeAnzahl / 2.0).roundToInt())
        } else {
            3
        }

        // TrainingEintrag mit quelle-Idempotenz sichern
        val eintrag = TrainingEintrag(
            ts = ts,
            art = "GJ-Trainer: $disziplin",
            dauerMin = dauerMinuten,
            intensitaet = intensitaet,
            notiz = "Automatisch übertragen aus GJ-Trainer (Session $sessionId)",
            quelleId = quelle
        )
        // The entry is written first and the sets follow one call each, with no shared transaction
        // in this method.
        db.training().sichern(eintrag)

        for (satz in saetze) {
            db.workout().satzSichern(satz)
        }

        val laufTrack = root.optJSONObject("laufTrack")
        if (laufTrack != null) {
            // The run has its own source check, separate from the training-entry check above.
            if (db.workout().zaehleLaufQuelle(quelle) == 0) {
                val startTs = laufTrack.optLong("startTs", ts)
                val endeTs = if (laufTrack.has("endeTs") && !laufTrack.isNull("endeTs")) {
                    laufTrack.optLong("endeTs")
                } else null
                val distanz = laufTrack.optDouble("gesamtDistanzM", 0.0).roundToInt()
                // Without endeTs the duration is 0; otherwise the millisecond gap is divided by
                // 1000, so a start of 1_000_000 and an end of 1_600_000 give 600 seconds.
                val dauerSek = if (endeTs != null) {
                    max(0, ((endeTs - startTs) / 1000).toInt())
                } else 0

                // The distance is rounded to whole metres, and the run is skipped outside
                // 0..200000.
                if (plausibelDistanz(distanz)) {
                    db.workout().laufSichern(
                        LaufLog(
                            ts = startTs,
                            distanzM = distanz,
                            dauerSek = dauerSek,
                            notiz = "Automatisch übertragen aus GJ-Trainer (Session $sessionId)",
                            quelleId = quelle
                        )
                    )
                }
            }
        }

        Log.i(TAG, "Session $sessionId übernommen: ${saetze.size} Sätze, dauerMin=$dauerMinuten, intensitaet=$intensitaet")
    }

    // --- Plausibilitaetsgrenzen ---
    private fun plausibelDistanz(m: Int): Boolean = m in 0..200_000
    private fun plausibelRpe(rpe: Int): Boolean = rpe in 1..10
    private fun plausibelGewicht(kg: Double): Boolean = kg in 0.0..500.0
    private fun plausibelWiederholungen(wdh: Int): Boolean = wdh in 0..200
    /**
     * Clamps the value into 1..5 instead of rejecting it.
     */
    private fun plausibelIntensitaet(i: Int): Int = min(5, max(1, i))
}
