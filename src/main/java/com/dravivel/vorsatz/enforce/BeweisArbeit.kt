package com.dravivel.vorsatz.enforce

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.dravivel.vorsatz.data.Speicher
import com.dravivel.vorsatz.proof.BeweisAblauf
import com.dravivel.vorsatz.proof.BeweisSpeicher

/**
 * Nimmt offene Beweise ab und räumt anschließend die Beweisfotos auf.
 * Scheitert der Lauf, wird er erneut versucht.
 */
class BeweisArbeit(context: Context, parameter: WorkerParameters) :
    CoroutineWorker(context, parameter) {

    override suspend fun doWork(): Result {
        return try {
            val abgenommen = BeweisAblauf(applicationContext).verarbeiteOffene()
            Log.i(TAG, "Beweise abgenommen: $abgenommen")
            // Cleanup runs only after all open proofs were processed. An error in either step
            // retries the whole run.
            raeumeFotosAuf()
            Result.success()
        } catch (e: Exception) {
            Log.w(TAG, "Beweislauf gescheitert: ${e.message}")
            // Retry lets WorkManager schedule the run again with its backoff.
            Result.retry()
        }
    }

    /**
     * Sammelt alle Dateinamen, die von Beweisen, Fortschritt oder Mahlzeiten noch
     * referenziert werden, und übergibt sie dem Aufräumen (60 Tage).
     */
    private suspend fun raeumeFotosAuf() {
        val db = Speicher(applicationContext).db
        // A file referenced by any of the three tables is kept.
        val referenziert = buildSet {
            addAll(db.beweise().alleDateinamen())
            addAll(db.fortschritt().alleDateinamen())
            addAll(db.mahlzeiten().alleBilddateien())
        }
        BeweisSpeicher(applicationContext).raeumeAuf(60, referenziert)
    }

    companion object { private const val TAG = "VorsatzArbeit" }
}
