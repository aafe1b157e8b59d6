/*
 * Talks to a remote account and database service over HTTP: it signs users up, logs them in and
 * refreshes sessions, writes and reads public score profiles, and manages friendship rows and
 * short "Stups" messages. Every public method builds its request through bau, which sets the
 * address, the apikey header and the bearer token, then hands it to rufe, which runs it on the IO
 * dispatcher and turns the outcome into a Ruf. Successful bodies are then decoded with the shared
 * Json instance into row types, and decode failures become a retryable Ruf.Schlecht. The class
 * keeps no mutable state, only the reused HTTP client and the JSON settings.
 */
package com.dravivel.vorsatz.net

import android.util.Log
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Der Account-Client.
 *
 * Spricht GoTrue (Konto) und PostgREST direkt mit okhttp + kotlinx-json.
 * Eingebaut ist nur der Publishable-Schluessel; mit Sitzung wird das
 * Zugriffs-Token des Nutzers mitgesandt.
 */
class KontoClient {

    /**
     * ignoreUnknownKeys lets responses carry fields the row classes do not declare without failing
     * the decode, and isLenient also accepts JSON that is not strictly formatted.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
    }
    /**
     * One media type is used for every request body the client sends.
     */
    private val typ = "application/json; charset=utf-8".toMediaType()

    /**
     * A single client serves every call, so its connections are reused. A timeout throws an
     * IOException subclass, which rufe reports as having no connection.
     */
    private val klient = OkHttpClient.Builder()
        .connectTimeout(8, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .build()

    /**
     * The builder is returned unfinished so each caller can add the HTTP method, the body and
     * extra headers such as Prefer before calling build.
     */
    private fun bau(pfad: String, token: String? = null): Request.Builder {
        val b = Request.Builder()
            // ohne Adresse nur ein gueltiger Platzhalter: rufe schickt dann nichts ab
            .url(KontoKonfig.ADRESSE.ifBlank { "https://vorsatz-konto.example" } + pfad)
            .addHeader("apikey", KontoKonfig.SCHLUESSEL)
        // Ohne Sitzung gilt der Publishable-Schluessel als Bearer,
        // mit Sitzung das Nutzer-Token
        b.addHeader("Authorization", "Bearer ${token ?: KontoKonfig.SCHLUESSEL}")
        return b
    }

    /**
     * Runs the blocking execute on the IO dispatcher, so callers may suspend from the main thread.
     */
    private suspend fun rufe(anfrage: Request): Ruf<String> = withContext(Dispatchers.IO) {
        // Without configuration no request is sent at all, and the result is marked as not worth
        // retrying.
        if (!KontoKonfig.eingerichtet) return@withContext Ruf.Schlecht(
            "Der Account-Dienst ist noch nicht eingerichtet.", retry = false
        )
        try {
            // use closes the response even on the early return below. The body is read before the
            // status check so that a failure's JSON error text is still available.
            klient.newCall(anfrage).execute().use { antwort ->
                val koerper = antwort.body?.string().orEmpty()
                // Only the path and status code are logged, never the body. Every non-2xx status
                // is marked retryable, and its message comes from fehlerText.
                if (!antwort.isSuccessful) {
                    Log.w(TAG, "Konto ${anfrage.url.encodedPath}: ${antwort.code}")
                    return@withContext Ruf.Schlecht(fehlerText(antwort.code, koerper), retry = true)
                }
                Ruf.Gut(koerper)
            }
        } catch (e: IOException) {
            // Covers unreachable hosts, refused connections and timeouts alike.
            Ruf.Schlecht("Keine Verbindung. Bist du online?", retry = false)
        }
    }

    /** GoTrue und PostgREST melden Fehler als eigenes JSON, msg/message/error_description je Dienst */
    private fun fehlerText(code: Int, koerper: String): String {
        // Takes the first present field in the order msg, message, error_description. A body that
        // is not a JSON object, or that is empty, fails inside runCatching and leaves rohtext
        // blank.
        val rohtext = runCatching {
            val obj = json.parseToJsonElement(koerper).jsonObject
            obj["msg"]?.jsonPrimitive?.content
                ?: obj["message"]?.jsonPrimitive?.content
                ?: obj["error_description"]?.jsonPrimitive?.content
        }.getOrNull().orEmpty()
        // die Plattform-Saetze bekommen eine ehrliche deutsche Zunge
        return when {
            // The matches ignore case and the first matching branch wins, so a 400 with
            // {"msg":"Invalid login credentials"} yields the German wrong-credentials sentence.
            rohtext.contains("already registered", true) ->
                "Diese E-Mail-Adresse hat schon ein Konto. Melde dich an."
            rohtext.contains("Invalid login", true) ->
                "E-Mail oder Passwort stimmen nicht."
            rohtext.contains("at least 6 characters", true) ||
                rohtext.contains("Password should", true) ->
                "Das Passwort braucht mindestens 6 Zeichen."
            rohtext.contains("not confirmed", true) ->
                "Bitte bestätige zuerst die E-Mail, die wir dir geschickt haben."
            // A 429 status maps to the rate-limit sentence even when the body has no matching
            // text.
            rohtext.contains("rate limit", true) || code == 429 ->
                "Zu viele Versuche. Warte kurz und probiere es noch einmal."
            // Unrecognised server text is passed on unchanged; only when no text could be
            // extracted does the status code appear, for example "antwortete mit 500".
            rohtext.isNotBlank() -> rohtext
            else -> "Der Account-Dienst antwortete mit $code."
        }
    }

    // ---- Konto -------------------------------------------------------

    /** Neues Konto anlegen */
    suspend fun registrieren(email: String, passwort: String): Ruf<KontoSitzung> {
        // The email is trimmed but the password is sent exactly as typed, so leading or trailing
        // spaces stay part of it.
        val koerper = buildJsonObject {
            put("email", email.trim())
            put("password", passwort)
        }
        val anfrage = bau("/auth/v1/signup")
            .post(koerper.toString().toRequestBody(typ))
            .build()
        return deuteSitzung(rufe(anfrage))
    }

    /** Bestehendes Konto anmelden */
    suspend fun anmelden(email: String, passwort: String): Ruf<KontoSitzung> {
        val koerper = buildJsonObject {
            put("email", email.trim())
            put("password", passwort)
        }
        // The password grant exchanges email and password for a session.
        val anfrage = bau("/auth/v1/token?grant_type=password")
            .post(koerper.toString().toRequestBody(typ))
            .build()
        return deuteSitzung(rufe(anfrage))
    }

    /** Sitzung mit dem Refresh-Token erneuern */
    suspend fun auffrischen(refreshToken: String): Ruf<KontoSitzung> {
        val koerper = buildJsonObject { put("refresh_token", refreshToken) }
        // The refresh grant trades the stored refresh token for a new session, with no user token
        // in the header.
        val anfrage = bau("/auth/v1/token?grant_type=refresh_token")
            .post(koerper.toString().toRequestBody(typ))
            .build()
        return deuteSitzung(rufe(anfrage))
    }

    /**
     * Shared by all three auth calls: errors from rufe pass through untouched, and a successful
     * body that does not fit KontoSitzung becomes a retryable failure.
     */
    private fun deuteSitzung(roh: Ruf<String>): Ruf<KontoSitzung> = when (roh) {
        is Ruf.Gut -> try {
            // Ohne Zugangs-Token (E-Mail noch unbestaetigt) bleibt es ein Gut; die Aufrufer
            // speichern dann keine Sitzung.
            Ruf.Gut(json.decodeFromString(KontoSitzung.serializer(), roh.wert))
        } catch (e: Exception) {
            Ruf.Schlecht("Die Antwort des Account-Dienstes war unlesbar.", retry = true)
        }
        is Ruf.Schlecht -> roh
    }

    // ---- Profil (Spielstand) -----------------------------------------

    /**
     * Oeffentlicher Spielstand nach oben: Punkte, Level, Serie.
     * Der Haengerzaehler geht NUR mit eskalation=true raus;
     * sonst bleibt die Zeile auf 0. Niemals Vorsatzinhalte.
     */
    suspend fun profilSchreiben(
        token: String, userId: String, nickname: String,
        punkte: Int, level: Int, serie: Int,
        haenger: Int = 0, eskalation: Boolean = false
    ): Ruf<String> {
        // All seven columns are always sent. For example, haenger = 3 with eskalation = false is
        // stored as 0.
        val zeile = buildJsonObject {
            put("id", userId)
            put("nickname", nickname.trim())
            put("punkte", punkte)
            put("level", level)
            put("serie", serie)
            // Haenger nur bei Eskalation
            put("haenger", if (eskalation) haenger else 0)
            put("eskalation", eskalation)
        }
        // Upsert: merge-duplicates ueberschreibt eine schon vorhandene Zeile,
        // statt an der Primaerschluessel-Pruefung zu scheitern
        val anfrage = bau("/rest/v1/profiles?on_conflict=id", token)
            .addHeader("Prefer", "resolution=merge-duplicates")
            .post("[$zeile]".toRequestBody(typ))
            .build()
        // Success carries the raw response body unparsed; the row travels as a one-element JSON
        // array.
        return rufe(anfrage)
    }

    /** Dein eigenes Profil (liest deine einzige Zeile, kommt sie nicht, ist sie null) */
    suspend fun eigenesProfil(token: String, userId: String): Ruf<ProfilZeile?> {
        // The id filter matches at most one row, but the service still answers with a JSON array.
        // It is therefore decoded as a list, and an empty list yields null.
        val anfrage = bau("/rest/v1/profiles?id=eq.$userId&select=*", token).get().build()
        return when (val roh = rufe(anfrage)) {
            is Ruf.Gut -> try {
                Ruf.Gut(json.decodeFromString(ListSerializer(ProfilZeile.serializer()), roh.wert).firstOrNull())
            } catch (e: Exception) {
                Ruf.Schlecht("Profil unlesbar.", retry = true)
            }
            is Ruf.Schlecht -> roh
        }
    }

    /**
     * Ein Profil per Nickname finden, ueber die Funktion profil_nach_nickname.
     * Liefert den ersten Treffer oder null.
     */
    suspend fun profilNachNickname(token: String, nickname: String): Ruf<ProfilZeile?> {
        // Calls the server function with a single named argument, name. The reply is decoded as a
        // list of profile rows and only the first is kept.
        val koerper = buildJsonObject { put("name", nickname.trim()) }
        val anfrage = bau("/rest/v1/rpc/profil_nach_nickname", token)
            .post(koerper.toString().toRequestBody(typ))
            .build()
        return when (val roh = rufe(anfrage)) {
            is Ruf.Gut -> try {
                Ruf.Gut(json.decodeFromString(ListSerializer(ProfilZeile.serializer()), roh.wert).firstOrNull())
            } catch (e: Exception) {
                Ruf.Schlecht("Antwort unlesbar.", retry = true)
            }
            is Ruf.Schlecht -> roh
        }
    }

    // ---- Freunde: anfragen, annehmen, Feld -----

    /** Freundschaft anfragen */
    suspend fun freundschaftAnfragen(token: String, vonId: String, zuId: String): Ruf<String> {
        val koerper = buildJsonObject {
            put("user_id", vonId)
            put("friend_id", zuId)
        }
        // return=minimal asks the server not to echo the inserted row. No status is sent here;
        // freundschaftAnnehmen later sets it to accepted.
        val anfrage = bau("/rest/v1/friendships", token)
            .addHeader("Prefer", "return=minimal")
            .post(koerper.toString().toRequestBody(typ))
            .build()
        return rufe(anfrage)
    }

    /**
     * Eine offene Anfrage annehmen: der Anfrager ist user_id, du bist das
     * Gegenueber in friend_id (genau wie anfragen es angelegt hat).
     */
    suspend fun freundschaftAnnehmen(token: String, vonId: String, meineId: String): Ruf<String> {
        // Both filters must match, so the arguments must keep the direction of the request: vonId
        // is the asker's user_id and meineId the friend_id.
        val koerper = buildJsonObject { put("status", "accepted") }
        val anfrage = bau(
            "/rest/v1/friendships?user_id=eq.$vonId&friend_id=eq.$meineId", token
        ).addHeader("Prefer", "return=minimal")
            .patch(koerper.toString().toRequestBody(typ))
            .build()
        return rufe(anfrage)
    }

    /** Alle eigenen Freundschaftszeilen (du als user ODER als friend) */
    suspend fun freundschaften(token: String, meineId: String): Ruf<List<FreundschaftZeile>> {
        // The or filter returns rows in either direction, both pending and accepted. Callers must
        // tell them apart by status and by which id is theirs.
        val anfrage = bau(
            "/rest/v1/friendships?or=(user_id.eq.$meineId,friend_id.eq.$meineId)&select=*",
            token
        ).get().build()
        return when (val roh = rufe(anfrage)) {
            is Ruf.Gut -> try {
                Ruf.Gut(json.decodeFromString(ListSerializer(FreundschaftZeile.serializer()), roh.wert))
            } catch (e: Exception) {
                Ruf.Schlecht("Antwort unlesbar.", retry = true)
            }
            is Ruf.Schlecht -> roh
        }
    }

    // ---- Stupse -----------------------------------

    /** Stups absenden; der Text wird auf 200 Zeichen gekuerzt */
    suspend fun stupsSenden(token: String, vonId: String, zuId: String, text: String): Ruf<String> {
        val zeile = buildJsonObject {
            put("von_id", vonId)
            put("zu_id", zuId)
            // take(200) counts UTF-16 chars, and shorter texts are sent unchanged.
            put("text", text.take(200))
        }
        val anfrage = bau("/rest/v1/stups", token)
            .addHeader("Prefer", "return=minimal")
            .post(zeile.toString().toRequestBody(typ))
            .build()
        return rufe(anfrage)
    }

    /** Ungelesene Stupse, die mich ansprechen (frischeste zuerst) */
    suspend fun stupseLesen(token: String, meineId: String): Ruf<List<StupsZeile>> {
        // Returns at most 20 unread rows, newest first. Older unread ones appear only after newer
        // ones are marked read through stupsGelesen.
        val anfrage = bau(
            "/rest/v1/stups?zu_id=eq.$meineId&gelesen=eq.false&select=*&order=created_at.desc&limit=20",
            token
        ).get().build()
        return when (val roh = rufe(anfrage)) {
            is Ruf.Gut -> try {
                Ruf.Gut(json.decodeFromString(ListSerializer(StupsZeile.serializer()), roh.wert))
            } catch (e: Exception) {
                Ruf.Schlecht("Antwort unlesbar.", retry = true)
            }
            is Ruf.Schlecht -> roh
        }
    }

    /** Einen Stups als gelesen markieren */
    suspend fun stupsGelesen(token: String, id: Long): Ruf<String> {
        // Updates the single row with this id, and the response body is not echoed back.
        val anfrage = bau("/rest/v1/stups?id=eq.$id", token)
            .addHeader("Prefer", "return=minimal")
            .patch(buildJsonObject { put("gelesen", true) }.toString().toRequestBody(typ))
            .build()
        return rufe(anfrage)
    }

    /** Die Profile mehrerer Leute auf einmal (Ranglisten-Rohstoff) */
    suspend fun profile(token: String, ids: List<String>): Ruf<List<ProfilZeile>> {
        // An empty id list returns at once without a request, which would otherwise send an empty
        // in filter.
        if (ids.isEmpty()) return Ruf.Gut(emptyList())
        // The ids are joined into the in filter, so ["a","b"] becomes in.(a,b), and the server
        // sorts the rows by punkte in descending order.
        val anfrage = bau(
            "/rest/v1/profiles?id=in.(${ids.joinToString(",")})" +
                "&select=*&order=punkte.desc", token
        ).get().build()
        return when (val roh = rufe(anfrage)) {
            is Ruf.Gut -> try {
                Ruf.Gut(json.decodeFromString(ListSerializer(ProfilZeile.serializer()), roh.wert))
            } catch (e: Exception) {
                Ruf.Schlecht("Antwort unlesbar.", retry = true)
            }
            is Ruf.Schlecht -> roh
        }
    }

    /**
     * Maps the wire names user_id and friend_id to vonId and zuId. The defaults let a missing
     * field decode as an empty string instead of failing the whole list.
     */
    @Serializable
    data class FreundschaftZeile(
        @SerialName("user_id") val vonId: String = "",
        @SerialName("friend_id") val zuId: String = "",
        val status: String = ""
    )

    companion object {
        /**
         * The log tag rufe uses when a call fails.
         */
        private const val TAG = "VorsatzKonto"
    }
}
