package com.dravivel.vorsatz.enforce

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

/**
 * Prüft die Eskalationsleiter für liegen gebliebene Pflichten. Auch ein
 * gescheiterter Lauf gilt als erledigt und wird nicht wiederholt.
 */
class EskalationsArbeit(context: Context, parameter: WorkerParameters) :
    CoroutineWorker(context, parameter) {

    override suspend fun doWork(): Result {
        return try {
            Eskalation.pruefe(applicationContext)
            Result.success()
        } catch (e: Exception) {
            Log.w(TAG, "Eskalation gescheitert: ${e.message}")
            // A failure is only logged. Returning success stops WorkManager from retrying, so this
            // check is skipped rather than repeated.
            Result.success()
        }
    }

    companion object { private const val TAG = "VorsatzEskalation" }
}
