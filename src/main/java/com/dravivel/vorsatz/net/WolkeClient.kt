/*
 * Sends sign-up, score and leaderboard requests to a configured server over OkHttp and maps their
 * outcomes to a Ruf. The three public calls build an HttpUrl and a Request, then pass it to
 * fuehreAus, which runs it and decodes the JSON reply. Sign-up takes its address as a parameter.
 * Score and leaderboard read the address, nickname and secret from Einstellungen, and return a
 * failure without any request while eingerichtet is false.
 */
package com.dravivel.vorsatz.net

import android.util.Log
import com.dravivel.vorsatz.data.Einstellungen
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Redet mit der Bestenliste. Ohne eingerichtete Bestenliste liefern
 * [meldeStand] und [bestenliste] sofort einen Fehler, ohne das Netz zu
 * benutzen. Jeder Aufruf liefert ein [Ruf] und läuft auf dem IO-Dispatcher.
 */
class WolkeClient(private val einstellungen: Einstellungen) {

    /**
     * Unknown keys in a reply are ignored, and lenient parsing accepts loosely formed JSON, so
     * extra server fields do not make decoding fail.
     */
    private val json = Json { ignoreUnknownKeys = true; isLenient = true }
    /**
     * A connect taking over 8 seconds or a read taking over 20 seconds throws an IOException,
     * which fuehreAus reports as the server being unreachable.
     */
    private val klient = OkHttpClient.Builder()
        .connectTimeout(8, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .build()
    private val typ = "application/json; charset=utf-8".toMediaType()

    val eingerichtet: Boolean get() = einstellungen.wolkeEingerichtet

    /**
     * Trailing slashes are stripped before the path is added, so an address ending in "/" still
     * yields a single slash before "stand".
     */
    private fun url(pfad: String): String =
        einstellungen.wolkeAdresse.trimEnd('/') + pfad

    /** `POST /anmelden` – Nickname und Gruppe melden.
     *
     *  Die Adresse wird vom Aufrufer mitgegeben statt aus [einstellungen]
     *  gelesen. Eine leere Gruppe wird als "offen" gemeldet. */
    suspend fun anmelden(
        adresse: String,
        nickname: String,
        gruppe: String,
    ): Ruf<AnmeldeErgebnis> = withContext(Dispatchers.IO) {
        val rumpf = buildJsonObject {
            put("nickname", nickname.trim())
            // A blank group such as "   " is sent as "offen".
            put("gruppe", gruppe.trim().ifBlank { "offen" })
        }.toString()
        // A malformed or non-http(s) address gives null here, so the call returns a failure with
        // false instead of throwing.
        val ziel = (adresse.trimEnd('/') + "/anmelden").toHttpUrlOrNull()
            ?: return@withContext Ruf.Schlecht("Die Adresse der Bestenliste ist ungueltig.", false)
        val anfrage = Request.Builder()
            .url(ziel)
            .post(rumpf.toRequestBody(typ))
            .build()
        fuehreAus(anfrage)
    }

    /** `POST /stand` – den Stand melden. */
    suspend fun meldeStand(
        punkte: Int, level: Int, streak: Int,
    ): Ruf<AnmeldeErgebnis> = withContext(Dispatchers.IO) {
        if (!eingerichtet) return@withContext Ruf.Schlecht("Bestenliste ist nicht eingerichtet.", false)
        val rumpf = buildJsonObject {
            put("nickname", einstellungen.nickname)
            put("geheimnis", einstellungen.geraeteGeheimnis)
            put("punkte", punkte)
            put("level", level)
            put("streak", streak)
        }.toString()
        val ziel = url("/stand").toHttpUrlOrNull()
            ?: return@withContext Ruf.Schlecht("Die Adresse der Bestenliste ist ungueltig.", false)
        val anfrage = Request.Builder().url(ziel).post(rumpf.toRequestBody(typ)).build()
        fuehreAus<AnmeldeErgebnis>(anfrage)
    }

    /** `GET /bestenliste` – die Bestenliste holen, mit dem eigenen Nickname als Parameter. */
    suspend fun bestenliste(): Ruf<Bestenliste> = withContext(Dispatchers.IO) {
        if (!eingerichtet) return@withContext Ruf.Schlecht("Bestenliste ist nicht eingerichtet.", false)
        val adresse = url("/bestenliste").toHttpUrlOrNull()
            ?: return@withContext Ruf.Schlecht("Die Adresse der Bestenliste ist ungueltig.", false)
        // addQueryParameter percent-encodes the nickname, so spaces or "&" in it cannot break the
        // query.
        val mitNickname = adresse.newBuilder()
            .addQueryParameter("nickname", einstellungen.nickname)
            .build()
        fuehreAus(Request.Builder().url(mitNickname).build())
    }

    /**
     * Blocks on execute(), so callers must already be on a background dispatcher; all three do
     * this through withContext. T is reified so that decodeFromString can find its serializer. The
     * body is read in full before the status is checked, and use closes the response afterwards.
     */
    private inline fun <reified T> fuehreAus(anfrage: Request): Ruf<T> = try {
        klient.newCall(anfrage).execute().use { antwort ->
            val text = antwort.body?.string().orEmpty()
            // HTTP errors and unreadable bodies pass true as the second argument, while network
            // and setup failures pass false.
            if (!antwort.isSuccessful) {
                Ruf.Schlecht("Bestenliste antwortete mit ${antwort.code}.", true)
            } else {
                try {
                    Ruf.Gut(json.decodeFromString<T>(text))
                } catch (e: Exception) {
                    Log.w(TAG, "Bestenliste unlesbar: ${e.message}")
                    Ruf.Schlecht("Die Antwort der Bestenliste war unlesbar.", true)
                }
            }
        }
    } catch (e: IOException) {
        // Netzfehler: die Bestenliste gilt als nicht erreichbar.
        Ruf.Schlecht("Die Bestenliste ist gerade nicht erreichbar.", false)
    }

    companion object { private const val TAG = "VorsatzWolke" }
}
