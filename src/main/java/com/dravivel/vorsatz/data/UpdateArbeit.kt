/*
 * A WorkManager job that downloads an app update from the "url" input and hands the file to
 * AppUpdate for installation. A download or installation failure posts a notification through
 * Benachrichtigung before the job returns failure.
 */
package com.dravivel.vorsatz.data

import android.content.Context
import android.util.Log

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import com.dravivel.vorsatz.enforce.Benachrichtigung

class UpdateArbeit(context: Context, parameter: WorkerParameters) :
    CoroutineWorker(context, parameter) {

    override suspend fun doWork(): Result {
        // Without a url the job fails silently, with no notification.
        val url = inputData.getString("url") ?: return Result.failure()

        // A null result from lade is treated as a failed download.
        val apk = AppUpdate.lade(applicationContext, url)
        if (apk == null) {
            Benachrichtigung.beweisErgebnis(
                applicationContext,
                false,
                "Update konnte nicht geladen werden — bitte später noch einmal.",
            )
            return Result.failure()
        }

        // Success is returned as soon as installiere returns without throwing. Any exception is
        // logged, shown to the user and ends the job as failure.
        return try {
            AppUpdate.installiere(applicationContext, apk)
            Result.success()
        } catch (e: Exception) {
            Log.w("VorsatzUpdate", "Installation nicht gestartet: ${e.message}")
            Benachrichtigung.beweisErgebnis(
                applicationContext,
                false,
                "Update konnte nicht gestartet werden: ${e.message ?: "unbekannt"}",
            )
            // Result.failure() ends this work without WorkManager retrying it.
            Result.failure()
        }
    }
}
