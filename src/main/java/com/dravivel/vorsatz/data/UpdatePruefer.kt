/*
 * Fetches version.json from adresse on the IO dispatcher and decodes it into VersionInfo. A
 * network, HTTP or parsing failure yields null, as does a versionCode not greater than
 * VERSION_CODE. Callers therefore see only a strictly newer version.
 */
package com.dravivel.vorsatz.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.TimeUnit

/** Fragt den Update-Server nach der neuesten Version. */
object UpdatePruefer {

    /** Gleich dem versionCode im AndroidManifest. */
    const val VERSION_CODE = 1

    /** Die Adresse des Update-Servers; die Einstellung `vorsatz.update.adresse` lenkt sie um. */
    val adresse: String get() = System.getProperty("vorsatz.update.adresse") ?: "https://updates.example"

    /**
     * ignoreUnknownKeys tolerates extra server fields. Missing fields take VersionInfo's defaults,
     * so an absent version_code becomes 0 and never counts as newer.
     */
    private val json = Json { ignoreUnknownKeys = true; isLenient = true }
    private val klient = OkHttpClient.Builder().connectTimeout(8, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).build()

    /** Die Version vom Server, wenn sie neuer ist; sonst oder ohne Antwort null. */
    suspend fun neueVersion(): VersionInfo? = withContext(Dispatchers.IO) {
        runCatching {
            // trimEnd('/') means the address gives the same single-slash path whether or not it
            // ends in '/'. use closes the response in every case.
            klient.newCall(Request.Builder().url(adresse.trimEnd('/') + "/version.json").build()).execute().use { r ->
                if (!r.isSuccessful) null else json.decodeFromString(VersionInfo.serializer(), r.body!!.string())
            }
        }.getOrNull()?.takeIf { it.versionCode > VERSION_CODE }
    }
}
