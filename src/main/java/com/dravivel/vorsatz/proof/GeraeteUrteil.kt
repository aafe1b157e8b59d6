/*
 * Decides on the device whether a photo shows what a ritual asks for. `konzepteFuer` turns the
 * ritual's text, or else its area, into concept keys. `urteile` first loads the ONNX session and
 * the concept table once through `lade`, which also sets `kante`. It then downsamples the JPEG,
 * crops a centred `kante` square and turns it into a unit-length image vector. `bewerte` compares
 * that vector with every concept's text vectors using a softmax. Any failure along this path ends
 * as null rather than an exception.
 */
package com.dravivel.vorsatz.proof

import ai.onnxruntime.OnnxTensor
import ai.onnxruntime.OrtEnvironment
import ai.onnxruntime.OrtSession
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import com.dravivel.vorsatz.data.Bereich
import com.dravivel.vorsatz.data.Ritual
import java.io.File
import java.nio.FloatBuffer
import kotlin.math.exp
import kotlin.math.roundToInt
import kotlin.math.sqrt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.float
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Lokales Pruefmodell auf dem Handy — MobileCLIP-S0-Bildencoder (ONNX, fp16)
 * mit Zero-Shot-Vergleich gegen die Konzept-Textvektoren aus konzepte.json.
 *
 * Betrugsfall ist ein eigenes Konzept: ein abfotografierter Bildschirm
 * oder ein Handy mit Foto.
 */
object GeraeteUrteil {

    private const val TAG = "VorsatzGeraet"
    private const val MODELL = "mobileclip_s0_vision_fp16.onnx"
    private const val KONZEPTE = "konzepte.json"

    /**
     * Overwritten from the `"kante"` field of konzepte.json inside `lade`, so `decodiere` and
     * `einbettung` must only run after `lade` has succeeded.
     */
    private var kante = 256
    private val umgebung: OrtEnvironment by lazy { OrtEnvironment.getEnvironment() }

    /**
     * Both fields are volatile so the lock-free fast path in `lade` sees values published inside
     * the lock; it uses them only when both are non-null.
     */
    @Volatile private var sitzung: OrtSession? = null
    @Volatile private var tabelle: Map<String, Array<FloatArray>>? = null

    data class Urteil(
        val erfuellt: Boolean,
        val konzept: String,
        val sicherheit: Float,        // 0..1 Wahrscheinlichkeit des erkannten Konzepts
        val gesehen: String,
        val begruendung: String,
        val betrug: Boolean,          // abfotografierter Bildschirm oder Handyfoto
    )

    /** Von welchen Konzepten haengt das Ritual ab? Daraus ergibt sich das Urteil. */
    fun konzepteFuer(ritual: Ritual): List<String>? {
        /**
         * Keywords are matched as substrings of the lowercased title plus proof task, so a stem
         * like "les" or "rad" also matches inside longer words.
         */
        val t = (ritual.titel + " " + ritual.beweisAuftrag).lowercase()
        val f = mutableListOf<String>()

        if (t.hat("wasser", "trink")) f += "wasser"
        if (t.hat("zahn", "zähne", "zaehne")) f += "zaehne"
        if (t.hat("dusch")) f += "dusche"
        if (t.hat("bett")) f += "bett"
        if (t.hat("spazier", "draußen", "draussen", "rausgehen", "lauf",
                "jogg", "rad")) f += "draussen"
        if (t.hat("kaffee")) f += "kaffee"
        if (t.hat("obst", "apfel", "banane")) f += "obst"
        if (t.hat("les", "buch", "lern")) f += "buch"
        if (t.hat("tablette", "kapsel", "vitamin", "kreatin", "präparat",
                "praeparat", "supplement", "medikament", "einnahme"))
            f += "medikament"
        if (t.hat("frühstück", "fruehstueck", "mittag", "abendessen",
                "essen", "mahlzeit", "snack")) { f += "essen"; f += "obst" }
        if (t.hat("training", "sport", "gym", "workout", "studio", "kraft"))
            f += "training"

        /**
         * For example, "Obst essen" collects obst, essen, obst, and `distinct()` keeps [obst,
         * essen] in first-seen order.
         */
        if (f.isNotEmpty()) return f.distinct()
        /**
         * The area fallback is used only when no keyword matched; SONSTIGES returns null, meaning
         * there is no concept to check.
         */
        return when (ritual.bereich) {
            Bereich.WASSER -> listOf("wasser")
            Bereich.ESSEN -> listOf("essen", "obst")
            Bereich.TRAINING -> listOf("training", "draussen")
            Bereich.MEDIZIN -> listOf("medikament")
            Bereich.LERNEN -> listOf("buch", "schreibtisch")
            Bereich.ARBEIT -> listOf("schreibtisch")
            Bereich.SONSTIGES -> null   // kein passendes Konzept
        }
    }

    /**
     * True if any part occurs anywhere in the string; an empty vararg gives false.
     */
    private fun String.hat(vararg teile: String) = teile.any { this.contains(it) }

    /**
     * Bewertet ein JPEG gegen die Zielkonzepte; null, wenn das Bild nicht
     * lesbar ist oder das Modell scheitert.
     */
    suspend fun urteile(context: Context, jpeg: ByteArray, ziele: List<String>): Urteil? =
        withContext(Dispatchers.Default) {
        try {
            // `lade` runs before `decodiere` because the downsampling there reads `kante`.
            val (s, tab) = lade(context)
            val roh = decodiere(jpeg) ?: return@withContext null
            val vektor = einbettung(s, roh)
            // `roh` can be recycled here because `einbettung` has already copied its pixels into
            // the tensor data.
            roh.recycle()
            bewerte(vektor, tab, ziele)
        } catch (e: Exception) {
            Log.w(TAG, "Handy-Urteil nicht moeglich: ${e.message}")
            null
        }
    }

    /**
     * Selbsttest: bewertet alle .jpg im Ordner gegen Wasser, Essen und
     * Training und loggt die Ergebnisse samt mittlerer Laufzeit.
     */
    suspend fun selbsttest(context: Context, ordner: String) {
        // `listFiles` gives null for a missing or unreadable folder; an empty folder simply logs
        // nothing.
        val dateien = File(ordner).listFiles { f -> f.name.endsWith(".jpg") } ?: run {
            Log.w(TAG, "Selbsttest: kein Ordner $ordner")
            return
        }
        for (f in dateien.sortedBy { it.name }) {
            val bytes = f.readBytes()
            val t0 = System.currentTimeMillis()
            val wasser = urteile(context, bytes, listOf("wasser"))
            val essen = urteile(context, bytes, listOf("essen", "obst"))
            val training = urteile(context, bytes, listOf("training", "draussen"))
            // Average time per `urteile` call across the three calls; each call decodes and embeds
            // the image again, and the first file also pays the model load.
            val ms = (System.currentTimeMillis() - t0) / 3
            Log.i(
                TAG,
                "SELBSTTEST ${f.name} ${ms}ms " +
                    "top=${wasser?.konzept ?: "?"} p=${"%.2f".format(wasser?.sicherheit ?: 0f)} " +
                    "wasser=${wasser?.erfuellt} essen=${essen?.erfuellt} " +
                    "training=${training?.erfuellt} betrug=${wasser?.betrug}",
            )
        }
    }

    // --- Modell & Konzepttabelle ---

    private fun lade(context: Context): Pair<OrtSession, Map<String, Array<FloatArray>>> {
        // Double-checked locking: the unlocked read serves every call after the first, and the
        // re-check inside `synchronized` stops two threads from both building a session.
        val s = sitzung
        val t = tabelle
        if (s != null && t != null) return s to t
        synchronized(this) {
            val s2 = sitzung
            val t2 = tabelle
            if (s2 != null && t2 != null) return s2 to t2

            val start = System.currentTimeMillis()
            val json = Json.parseToJsonElement(
                context.assets.open(KONZEPTE).bufferedReader().use { it.readText() },
            ).jsonObject
            kante = json["kante"]?.jsonPrimitive?.int ?: 256
            // Each concept maps to several text vectors, one per inner array. A missing
            // `"konzepte"` key throws here before anything is cached, so a later call tries again.
            val konzepte = json["konzepte"]!!.jsonObject.mapValues { (_, arr) ->
                arr.jsonArray.map { sprache ->
                    sprache.jsonArray.map { it.jsonPrimitive.float }.toFloatArray()
                }.toTypedArray()
            }
            val bytes = context.assets.open(MODELL).use { it.readBytes() }
            val opts = OrtSession.SessionOptions().apply { setIntraOpNumThreads(2) }
            val neu = umgebung.createSession(bytes, opts)
            // Both fields are assigned only after session and table were built without error.
            sitzung = neu
            tabelle = konzepte
            Log.i(TAG, "Modell geladen in ${System.currentTimeMillis() - start} ms")
            return neu to konzepte
        }
    }

    // --- Bild vorbereiten: kurze Kante auf kante px, Mitte ausschneiden ---

    private fun decodiere(jpeg: ByteArray): Bitmap? {
        // erst nur die Abmessungen lesen, dann um eine Zweierpotenz verkleinert einlesen
        val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // With `inJustDecodeBounds` only `outWidth`/`outHeight` are filled. For unreadable bytes
        // they stay negative, the loop below never runs and the second decode returns null.
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size, opts)
        var rest = 1
        // Doubles the sample size while the short edge would still be at least `kante`. For
        // example, 3000x4000 with `kante` 256 stops at 8, giving about 375x500.
        while ((minOf(opts.outWidth, opts.outHeight) / (rest * 2)) >= kante) rest *= 2

        val einlesen = BitmapFactory.Options().apply {
            inSampleSize = rest
            inPreferredConfig = Bitmap.Config.ARGB_8888
        }
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size, einlesen)
    }

    private fun einbettung(s: OrtSession, roh: Bitmap): FloatArray {
        // Scales the short edge to `kante`. For example, 375x500 gives f≈0.683, so 256x341, which
        // is cropped at x=0, y=42. `maxOf` keeps rounding from dropping below `kante`, so the
        // `getPixels` window stays inside the bitmap.
        val f = kante.toFloat() / minOf(roh.width, roh.height)
        val breit = maxOf(kante, (roh.width * f).roundToInt())
        val hoch = maxOf(kante, (roh.height * f).roundToInt())
        val skaliert = Bitmap.createScaledBitmap(roh, breit, hoch, true)
        val x = (breit - kante) / 2
        val y = (hoch - kante) / 2

        val px = IntArray(kante * kante)
        skaliert.getPixels(px, 0, kante, x, y, kante, kante)
        // `createScaledBitmap` may hand back the same bitmap when the size is unchanged; recycling
        // it then would destroy `roh`, which the caller still owns.
        if (skaliert !== roh) skaliert.recycle()

        // NCHW: Kanaele R, G, B nacheinander, Werte 0..1
        val daten = FloatArray(3 * kante * kante)
        val flaeche = kante * kante
        for (i in px.indices) {
            val c = px[i]
            // Red comes from bits 16–23, green from 8–15 and blue from 0–7; alpha is dropped, and
            // the values are only divided by 255.
            daten[i] = ((c shr 16) and 0xFF) / 255f
            daten[flaeche + i] = ((c shr 8) and 0xFF) / 255f
            daten[2 * flaeche + i] = (c and 0xFF) / 255f
        }

        // Tensor shape [1, 3, kante, kante] is fed to the model's first input; `use` closes both
        // the input tensor and the run result.
        OnnxTensor.createTensor(
            umgebung, FloatBuffer.wrap(daten),
            longArrayOf(1, 3, kante.toLong(), kante.toLong()),
        ).use { input ->
            (s.run(mapOf(s.inputNames.first() to input))).use { ergebnis ->
                // Ausgang: [1, dim]
                @Suppress("UNCHECKED_CAST")
                val vektor = (ergebnis[0].value as Array<FloatArray>)[0]
                // L2-normieren
                val norm = sqrt(vektor.fold(0f) { a, v -> a + v * v })
                // After scaling to unit length, the dot products in `bewerte` depend only on the
                // direction of the image vector.
                return FloatArray(vektor.size) { vektor[it] / norm }
            }
        }
    }

    // --- Zero-Shot-Mathematik ---

    private fun bewerte(
        v: FloatArray,
        tabelle: Map<String, Array<FloatArray>>,
        ziele: List<String>,
    ): Urteil {
        // This fixed key order lines up the indices of `staerke`, `p` and `rangfolge` with the
        // concept names.
        val namenListe = tabelle.keys.toList()
        // Staerke = bester Treffer unter den Textvektoren des Konzepts, *100
        val staerke = FloatArray(namenListe.size) { i ->
            val beste = tabelle.getValue(namenListe[i])
                .fold(-1f) { bisher, text ->
                    val treffer = v.indices.fold(0f) { a, j -> a + v[j] * text[j] }
                    if (treffer > bisher) treffer else bisher
                }
            beste * 100f
        }
        val max = staerke.max()
        // Subtracting the maximum keeps `exp` from overflowing; the top concept always gets
        // exp(0)=1.
        val soft = FloatArray(staerke.size) { exp((staerke[it] - max).toDouble()).toFloat() }
        val summe = soft.sum()
        val p = FloatArray(soft.size) { soft[it] / summe }

        // `sortedByDescending` is stable, so on ties the earlier key in the table wins first
        // place.
        val rangfolge = p.indices.sortedByDescending { p[it] }
        val top = namenListe[rangfolge[0]]
        val sicherheitTop = p[rangfolge[0]]

        // Betrugsfall: Bildschirm oder Handyfoto als Top-Konzept mit mindestens 50 %
        val bildschirm = top == "_bildschirm" || top == "_handybild"
        val betrug = bildschirm && sicherheitTop >= 0.5f

        // Wahrscheinlichkeiten aller Ziele zusammenrechnen
        val summeZiele = ziele.sumOf { namenListe.indexOf(it).takeIf { i -> i >= 0 }?.let { i -> p[i] }?.toDouble() ?: 0.0 }

        // Met when a target is itself the top concept with at least 0.45, or when the targets
        // together reach 0.6 and the top concept is not a "_" concept. For example, essen 0.35
        // plus obst 0.30 passes, but the same sum under a top "_leer" at 0.38 does not.
        val erfuellt = !betrug && (ziele.any { namenListe.indexOf(it) == rangfolge[0] && p[rangfolge[0]] >= 0.45f } ||
            (summeZiele >= 0.6 && !top.startsWith("_")))

        // Shows the summed target probability when met, otherwise the top concept's own
        // probability.
        val gesehen = "Erkannt: ${namen[top] ?: top} " +
            "(${((if (erfuellt) summeZiele else sicherheitTop.toDouble()) * 100).roundToInt()} %)"

        if (betrug) return Urteil(false, top, p[rangfolge[0]], gesehen,
            "Das sieht nach einem abfotografierten Bildschirm aus — bitte das Original zeigen.",
            true)

        // Targets with no display name are left out of the text.
        val benannt = ziele.mapNotNull { namen[it] }.distinct().joinToString(" / ")
        val begruendung = if (erfuellt) "Am Handy erkannt: $benannt"
            else "Am Handy nicht erkannt: $benannt — gesehen wurde eher ${namen[top] ?: top}."

        return Urteil(erfuellt, top, sicherheitTop, gesehen, begruendung, false)
    }

    // Anzeigenamen fuer die Urteilstexte
    private val namen = mapOf(
        "wasser" to "Wasser", "essen" to "Essen", "training" to "Training",
        "zaehne" to "Zahnbürste", "buch" to "Buch", "kaffee" to "Kaffee",
        "obst" to "Obst", "medikament" to "Präparat", "draussen" to "draußen",
        "bett" to "gemachtes Bett", "schreibtisch" to "Arbeitsplatz",
        "dusche" to "Dusche",
        "_bildschirm" to "ein Bildschirm", "_leer" to "nichts Erkennbares",
        "_alkohol" to "Alkohol", "_person" to "ein Gesicht",
        "_handybild" to "ein Handy mit Foto",
    )
}
