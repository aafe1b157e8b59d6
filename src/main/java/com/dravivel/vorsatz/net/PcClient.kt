package com.dravivel.vorsatz.net

import android.util.Base64
import android.util.Log
import com.dravivel.vorsatz.data.Einstellungen
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Die Leine zum PC. Reicht der Dienst keine Hand, wird ein ehrlicher Grund
 * zurückgegeben, statt zu raten.
 *
 * Die Adresse und der Schlüssel kommen aus den Einstellungen. Wer sie nicht
 * eingerichtet hat, bekommt einen klaren Hinweis statt eines Absturzes.
 */
class PcClient(private val einstellungen: Einstellungen) {

    /**
     * Unknown keys from the PC are skipped, so new answer fields don't break decoding. Lenient
     * mode also accepts loosely formed JSON such as unquoted strings.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
    }

    /**
     * Connecting fails after 6 s when the PC is off, but a started answer may take up to 240 s.
     * With retryOnConnectionFailure, OkHttp may send a POST again after a connection fault.
     */
    private val klient = OkHttpClient.Builder()
        .connectTimeout(6, TimeUnit.SECONDS)
        .readTimeout(240, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .build()

    private val typ = "application/json; charset=utf-8".toMediaType()

    /** Ob der PC-Dienst überhaupt eingerichtet ist. */
    val eingerichtet: Boolean get() = einstellungen.pcEingerichtet

    /** Die Adresse, an die sich die Blicke richten. */
    private fun url(pfad: String): String =
        einstellungen.pcAdresse.trimEnd('/') + pfad

    /**
     * Das eine gemeinsame Rufen. Liefert den Rohtext der Antwort oder einen
     * Schlecht-Grund, wenn der Dienst fehlt, scheitert oder nicht erreichbar ist.
     */
    private suspend fun ruf(pfad: String, koerper: JsonObject): Ruf<String> =
        withContext(Dispatchers.IO) {
            // Checked before any request is built, so nothing is sent to an address that isn't
            // set.
            if (!eingerichtet)
                return@withContext Ruf.Schlecht("Der PC-Dienst ist noch nicht eingerichtet.", false)

            val anfrage = Request.Builder()
                .url(url(pfad))
                .addHeader("X-Vorsatz-Token", einstellungen.pcGeheimnis)
                .post(koerper.toString().toRequestBody(typ))
                .build()

            try {
                klient.newCall(anfrage).execute().use { antwort ->
                    val roh = antwort.body?.string().orEmpty()
                    if (!antwort.isSuccessful) {
                        Log.w(TAG, "Aufruf $pfad fehlgeschlagen: ${antwort.code}")
                        // Any HTTP status means the PC did answer, so this failure is marked as
                        // possibly justified. That sets it apart from the unreachable case below.
                        return@withContext Ruf.Schlecht(
                            "Der PC antwortete mit ${antwort.code}.",
                            retry = antwort.code != 0,
                        )
                    }
                    Ruf.Gut(roh)
                }
            } catch (schlupf: IOException) {
                // Only IOException is caught here, which covers refused connections and timeouts.
                // Other exceptions reach the caller.
                Log.i(TAG, "PC nicht erreichbar: ${schlupf.message}")
                Ruf.Schlecht("Der PC ist gerade nicht erreichbar.", retry = false)
            }
        }

    /** Löst eine rohe Antwort in das gewünschte Wesen auf — oder bekennt die Schuld. */
    private inline fun <reified T> deute(roh: Ruf<String>): Ruf<T> = when (roh) {
        is Ruf.Schlecht -> roh
        is Ruf.Gut -> try {
            // An empty or malformed text throws here and turns into Schlecht with
            // retry = true.
            Ruf.Gut(json.decodeFromString<T>(roh.wert))
        } catch (schlupf: Exception) {
            Log.w(TAG, "Antwort unlesbar: ${schlupf.message}")
            // Der PC antwortete, aber der Bericht war unbrauchbar.
            Ruf.Schlecht("Die Antwort des PCs war unlesbar.", retry = true)
        }
    }

    /** Ein kurzer Puls, ob der PC überhaupt antwortet. */
    suspend fun erreichbar(): Boolean = withContext(Dispatchers.IO) {
        // If the service isn't set up, this returns false without touching the network.
        if (!eingerichtet) return@withContext false
        try {
            // Für den Puls ein kurzer Atem genügt.
            val knapper = klient.newBuilder()
                .connectTimeout(3, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .build()
            // This is a plain GET without the token header, unlike every call through ruf.
            val antwort = knapper.newCall(Request.Builder().url(url("/gesundheit")).build()).execute()
            antwort.use {
                // Erreichbar nur, wenn der Dienst "ok":true meldet.
                it.isSuccessful && (it.body?.string()?.contains("\"ok\":true") == true)
            }
        } catch (_: IOException) {
            false
        }
    }

    /** Lässt den PC anhand eines Bildes prüfen, ob die Pflicht erfüllt wurde. */
    suspend fun pruefeBeweis(
        auftrag: String,
        ritualSchluessel: String,
        bild: ByteArray,
        hinweis: String = "",
    ): Ruf<AbnahmeErgebnis> {
        val koerper = buildJsonObject {
            put("auftrag", auftrag)
            put("ritual", ritualSchluessel)
            // NO_WRAP keeps the Base64 text on one line inside the JSON string.
            put("bild_b64", b64(bild))
            put("hinweis", hinweis)
        }
        // A Schlecht from ruf passes through deute unchanged. Only a Gut is decoded.
        return deute(ruf("/pruefe", koerper))
    }

    /** Lässt den PC eine Mahlzeit anhand eines Bildes bewerten. */
    suspend fun werteMahlzeit(bild: ByteArray, notiz: String = ""): Ruf<MahlzeitErgebnis> {
        val koerper = buildJsonObject {
            put("bild_b64", b64(bild))
            put("notiz", notiz)
        }
        return deute(ruf("/mahlzeit", koerper))
    }

    /** Übergibt dem PC die Nährwerte eines Lebensmittels je 100 g. */
    suspend fun lebensmittelLernen(
        name: String,
        kcal100: Double,
        eiweiss100: Double,
        kohlenhydrate100: Double,
        fett100: Double,
    ): Ruf<GemerktErgebnis> {
        val koerper = buildJsonObject {
            put("name", name)
            put("kcal_100", kcal100)
            put("eiweiss_100", eiweiss100)
            put("kohlenhydrate_100", kohlenhydrate100)
            put("fett_100", fett100)
        }
        return deute(ruf("/lebensmittel", koerper))
    }

    /** Lässt den PC zwei Bilder vergleichen und die Wandlung beschreiben. */
    suspend fun vergleicheFortschritt(
        alt: ByteArray,
        neu: ByteArray,
        pose: String,
        tage: Int,
    ): Ruf<FortschrittErgebnis> {
        val koerper = buildJsonObject {
            put("alt_b64", b64(alt))
            put("neu_b64", b64(neu))
            put("pose", pose)
            put("tage", tage)
        }
        return deute(ruf("/fortschritt", koerper))
    }

    /** Lässt den PC einen Befund aus einem Bild lesen. */
    suspend fun liesBefundBild(bild: ByteArray): Ruf<BefundErgebnis> {
        val koerper = buildJsonObject { put("bild_b64", b64(bild)) }
        return deute(ruf("/befund", koerper))
    }

    /** Wie [liesBefundBild], doch für ein Pdf. */
    suspend fun liesBefundPdf(pdf: ByteArray): Ruf<BefundErgebnis> {
        // This uses the same endpoint as the image variant. Only the key pdf_b64 instead of
        // bild_b64 differs.
        val koerper = buildJsonObject { put("pdf_b64", b64(pdf)) }
        return deute(ruf("/befund", koerper))
    }

    // ── Tagesplan ──────────────────────────────────────────────────────
    /** Lässt den PC aus Profil, Zielen, Gesundheit und Historie einen Tagesplan erstellen. */
    suspend fun tagesplan(
        profil: Map<String, Any>,
        ziele: List<Map<String, Any>>,
        gesundheit: List<Map<String, Any>>,
        historie: Map<String, Any>,
    ): Ruf<PlanErgebnis> {
        // Each map is converted only one level deep. A nested map or list value is sent as its
        // toString text, not as JSON structure.
        val koerper = buildJsonObject {
            put("profil", karte(profil))
            put("ziele", listeVonKarten(ziele))
            put("gesundheit", listeVonKarten(gesundheit))
            put("historie", karte(historie))
        }
        return deute(ruf("/plan", koerper))
    }

    // ── Wochenplan ─────────────────────────────────────────────────────
    /** Lässt den PC einen Wochenplan zu den Kalorien- und Eiweißzielen erstellen. */
    suspend fun wochenplan(
        profil: Map<String, Any>,
        gesundheit: List<Map<String, Any>>,
        praeparate: List<Map<String, Any>>,
        kcalZiel: Int,
        eiweissZielG: Int,
    ): Ruf<WochenplanErgebnis> {
        val koerper = buildJsonObject {
            put("profil", karte(profil))
            put("gesundheit", listeVonKarten(gesundheit))
            put("praeparate", listeVonKarten(praeparate))
            put("kcal_ziel", kcalZiel)
            put("eiweiss_ziel_g", eiweissZielG)
        }
        return deute(ruf("/wochenplan", koerper))
    }

    // ── Projekte ───────────────────────────────────────────────────────
    /** Lässt den PC ein Projekt in Schritte gliedern. */
    suspend fun zerlegeProjekt(titel: String, beschreibung: String, fristTage: Int): Ruf<ProjektErgebnis> {
        val koerper = buildJsonObject {
            put("titel", titel)
            put("beschreibung", beschreibung)
            put("frist_tage", fristTage)
        }
        return deute(ruf("/projekt", koerper))
    }

    // ── Mahlzeit-Vorschlag ─────────────────────────────────────────────
    /** Lässt den PC die nächste Mahlzeit für den Rest des Tagesbedarfs vorschlagen. */
    suspend fun naechsteMahlzeit(
        restKcal: Int,
        restEiweissG: Int,
        tageszeit: String,
        hinweise: String = "",
    ): Ruf<Vorschlag> {
        val koerper = buildJsonObject {
            put("rest_kcal", restKcal)
            put("rest_eiweiss_g", restEiweissG)
            put("tageszeit", tageszeit)
            put("hinweise", hinweise)
        }
        return deute(ruf("/mahlzeit_vorschlag", koerper))
    }

    // ── Ziele ──────────────────────────────────────────────────────────
    /** Lässt den PC ein Ziel in kleine Schritte zerlegen. */
    suspend fun zerlegeZiel(
        ziel: String,
        profil: Map<String, Any>,
        einschraenkungen: String = "",
    ): Ruf<ZielErgebnis> {
        val koerper = buildJsonObject {
            put("ziel", ziel)
            put("profil", karte(profil))
            put("einschraenkungen", einschraenkungen)
        }
        return deute(ruf("/ziel", koerper))
    }

    // ── Erinnerungen ───────────────────────────────────────────────────
    /** Lässt den PC eine Erinnerung zu einer Aufgabe formulieren. */
    suspend fun erinnerung(
        aufgabe: String,
        stufe: Int,
        ton: String,
        verzugMin: Int,
        kontext: String = "",
    ): Ruf<ErinnerungErgebnis> {
        val koerper = buildJsonObject {
            put("aufgabe", aufgabe)
            put("stufe", stufe)
            put("ton", ton)
            put("verzug_min", verzugMin)
            put("kontext", kontext)
        }
        return deute(ruf("/erinnerung", koerper))
    }

    // ── kleine Hilfen ──────────────────────────────────────────────────

    private fun b64(daten: ByteArray): String =
        Base64.encodeToString(daten, Base64.NO_WRAP)

    /**
     * Values go through wert: numbers and booleans stay JSON primitives, and anything else becomes
     * text. For example, listOf("a", "b") becomes the string "[a, b]".
     */
    private fun karte(m: Map<String, Any>): JsonObject = buildJsonObject {
        m.forEach { (schluessel, wert) -> put(schluessel, wert(wert)) }
    }

    /**
     * The order of the list is kept, and an empty list gives [].
     */
    private fun listeVonKarten(l: List<Map<String, Any>>): JsonArray = buildJsonArray {
        l.forEach { add(karte(it)) }
    }

    /** Wandelt einen Wert in ein JSON-Primitiv: Zahl, Wahrheitswert oder sonst Text. */
    private fun wert(v: Any): JsonPrimitive = when (v) {
        is Number -> JsonPrimitive(v)
        is Boolean -> JsonPrimitive(v)
        else -> JsonPrimitive(v.toString())
    }

    companion object {
        private const val TAG = "VorsatzPc"
    }
}
