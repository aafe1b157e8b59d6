/*
 * Checks, downloads and installs an update APK. erlaubt accepts only URLs under the update server
 * prefix that end in .apk. starte queues the download as unique background work. lade streams the
 * response into one cache file, and installiere hands that file to the package installer through a
 * content URI, so lade must return a file before installiere can run.
 */
package com.dravivel.vorsatz.data

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File

/** Lädt eine neue APK vom Update-Server und übergibt sie dem Paket-Installer. */
object AppUpdate {

    private val klient = OkHttpClient()

    /** Nur APKs vom eigenen Update-Server. */
    fun erlaubt(url: String): Boolean =
        url.startsWith(UpdatePruefer.adresse.trimEnd('/') + "/") && url.endsWith(".apk")

    /** Lädt und installiert im Hintergrund (UpdateArbeit). */
    fun starte(context: Context, url: String) {
        // REPLACE means a second call cancels any work still queued or running under the name
        // "update" and starts again with the new URL.
        WorkManager.getInstance(context).enqueueUniqueWork(
            "update", ExistingWorkPolicy.REPLACE,
            OneTimeWorkRequestBuilder<UpdateArbeit>().setInputData(workDataOf("url" to url)).build(),
        )
    }

    /** Die geladene APK im Cache, oder null, wenn das Laden scheitert. */
    suspend fun lade(context: Context, url: String): File? = withContext(Dispatchers.IO) {
        // Any exception, whether from the network, the file or a missing body, becomes null
        // instead of propagating.
        runCatching {
            klient.newCall(Request.Builder().url(url).build()).execute().use { r ->
                if (!r.isSuccessful) return@use null
                // The file name is always the same, so each download overwrites the previous APK.
                File(context.cacheDir, "update.apk").also { f -> f.outputStream().use { r.body!!.byteStream().copyTo(it) } }
            }
        }.getOrNull()
    }

    fun installiere(context: Context, apk: File) {
        // The authority must match a FileProvider registered for this package whose paths cover
        // the cache directory, or getUriForFile throws.
        val uri = FileProvider.getUriForFile(context, context.packageName + ".dateien", apk)
        // NEW_TASK is required when context is not an activity, and the read grant lets the
        // installer open the content URI.
        context.startActivity(
            Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        )
    }
}
