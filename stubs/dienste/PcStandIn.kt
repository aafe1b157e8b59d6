// Steht fuer den PC-Dienst des Nutzers (Bild- und Sprachmodell), den net/PcClient.kt anspricht.
// Kein Modell: jede Antwort ist aus der Anfrage und dem Gelernten einfach ausgerechnet.
// Start:  val pc = PcStandIn("geheimnis"); Einstellungen pc_adresse = pc.start(), pc_geheimnis = "geheimnis"; Ende: pc.stop().
// Jeder POST braucht den Kopf X-Vorsatz-Token = geheimnis (sonst 401); GET /gesundheit antwortet {"ok":true}.
// Regeln:
//  /pruefe     bestanden, wenn der Auftrag nicht leer ist, das Bild (JPEG/PNG) lesbar ist, seine mittlere Helligkeit
//              (Luma 0..255) >= HELL_MIN (60) und seine Streuung (Kontrast, Standardabweichung der Luma) >= KONTRAST_MIN (12);
//              durchgefallen sind also schwarze/dunkle und einfarbige Bilder. Der Grund steht in stoerung/begruendung.
//  /mahlzeit   die Notiz wird an , ; + "und" "mit" geteilt; je Teil "200 g Reis" (g, kg, ml, l; ohne Menge 100 g) und
//              mit den per /lebensmittel gelernten Werten je 100 g gerechnet; Unbekanntes zaehlt 0 und senkt die konfidenz.
//  /befund     liest Zeilen "Name Wert Einheit (von-bis)" und ein Datum (TT.MM.JJJJ) aus dem Text: bei JPEG aus den
//              Kommentar-Segmenten (FF FE, Laenge 2 Byte, UTF-8-Text direkt nach FF D8), sonst aus den Bytes.
//  /fortschritt vergleicht den Anteil dunkler Pixel (Luma < 128) beider Bilder: weniger / gleich (< 1 Prozentpunkt) / mehr.
package com.dravivel.vorsatz.stubs

import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.util.Base64
import javax.imageio.ImageIO
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.math.sqrt
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.add
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

class PcStandIn(private val token: String) : StandIn() {

    private class Naehrwert(val name: String, val kcal: Double, val eiweiss: Double, val kh: Double, val fett: Double)
    private val lebensmittel = linkedMapOf<String, Naehrwert>()   // Name klein -> Werte je 100 g

    override fun antworte(a: Anfrage): Antwort {
        if (a.pfad == "/gesundheit") return if (a.methode == "GET") Antwort(200, """{"ok":true}""") else fehler(405, "fehler", "nur GET")
        if (a.methode != "POST") return fehler(405, "fehler", "nur POST")
        if (a.kopf.getFirst("X-Vorsatz-Token") != token) return fehler(401, "fehler", "falsches Token")
        val k = a.objekt()
        return Antwort(200, buildJsonObject {
            when (a.pfad) {
                "/pruefe" -> pruefe(k)
                "/mahlzeit" -> mahlzeit(k)
                "/lebensmittel" -> lerne(k)
                "/fortschritt" -> fortschritt(k)
                "/befund" -> befund(k)
                "/plan" -> plan(k)
                "/wochenplan" -> wochenplan(k)
                "/projekt" -> projekt(k)
                "/mahlzeit_vorschlag" -> vorschlag(k)
                "/ziel" -> ziel(k)
                "/erinnerung" -> erinnerung(k)
                else -> return fehler(404, "fehler", "unbekannt: ${a.pfad}")
            }
        }.toString())
    }

    // ---- Bilder ----

    private class Messung(val bild: BufferedImage, val hell: Double, val kontrast: Double, val dunkel: Double)

    private fun bytes(b64: String) = runCatching { Base64.getDecoder().decode(b64) }.getOrDefault(ByteArray(0))

    private fun messe(b64: String): Messung? {
        val b = runCatching { ImageIO.read(ByteArrayInputStream(bytes(b64))) }.getOrNull() ?: return null
        var s = 0.0; var q = 0.0; var d = 0
        for (y in 0 until b.height) for (x in 0 until b.width) {
            val p = b.getRGB(x, y)
            val l = 0.299 * (p shr 16 and 255) + 0.587 * (p shr 8 and 255) + 0.114 * (p and 255)
            s += l; q += l * l; if (l < 128) d++
        }
        val n = b.width * b.height
        return Messung(b, s / n, sqrt((q / n - (s / n) * (s / n)).coerceAtLeast(0.0)), d.toDouble() / n)
    }

    private fun JsonObjectBuilder.pruefe(k: JsonObject) {
        val beginn = System.nanoTime()
        val auftrag = k.s("auftrag")
        val m = messe(k.s("bild_b64"))
        val stoerung = when {
            auftrag.isBlank() -> "kein Auftrag genannt"
            m == null -> "Bild nicht lesbar"
            m.hell < HELL_MIN -> "zu dunkel (Helligkeit ${m.hell.roundToInt()} unter $HELL_MIN)"
            m.kontrast < KONTRAST_MIN -> "einfarbig, nichts zu erkennen (Kontrast ${m.kontrast.roundToInt()} unter $KONTRAST_MIN)"
            else -> ""
        }
        put("erfuellt", stoerung.isEmpty())
        put("gesehen", m?.let { "Bild ${it.bild.width}×${it.bild.height}, Helligkeit ${it.hell.roundToInt()}, Kontrast ${it.kontrast.roundToInt()}" }.orEmpty())
        put("merkmal", "Helligkeit und Kontrast")
        put("stoerung", stoerung)
        // je weiter von den Schwellen, desto sicherer
        put("konfidenz", m?.let { (0.5 + minOf(abs(it.hell - HELL_MIN) / HELL_MIN, abs(it.kontrast - KONTRAST_MIN) / KONTRAST_MIN) / 2).coerceAtMost(1.0) } ?: 1.0)
        put("begruendung", if (stoerung.isEmpty()) "„$auftrag“ (${k.s("ritual")}) belegt: das Bild ist hell und deutlich genug."
            else "„$auftrag“ nicht belegt: $stoerung.")
        put("dauer_s", (System.nanoTime() - beginn) / 1e9)
    }

    private fun JsonObjectBuilder.fortschritt(k: JsonObject) {
        val alt = messe(k.s("alt_b64"))
        val neu = messe(k.s("neu_b64"))
        if (alt == null || neu == null) {
            put("fortschritt", "unklar"); put("einschaetzung", "Ein Bild ist nicht lesbar."); return
        }
        val diff = (neu.dunkel - alt.dunkel) * 100
        put("fortschritt", when { abs(diff) < 1 -> "gleich"; diff < 0 -> "weniger"; else -> "mehr" })
        put("einschaetzung", "Pose ${k.s("pose")}: die dunkle Fläche ging in ${k.i("tage")} Tagen von " +
            "%.1f %% auf %.1f %% des Bildes.".format(alt.dunkel * 100, neu.dunkel * 100))
        put("kfa_spanne", "")
    }

    private fun JsonObjectBuilder.befund(k: JsonObject) {
        val roh = bytes(k.s("bild_b64"))
        val text = when {
            roh.size > 2 && roh[0] == 0xFF.toByte() && roh[1] == 0xD8.toByte() -> kommentare(roh)
            else -> roh.decodeToString()
        }
        val zahl = { s: String -> s.replace(',', '.').toDouble() }
        val werte = text.lines().mapNotNull { WERT.matchEntire(it.trim()) }
        putJsonArray("werte") {
            for (w in werte) addJsonObject {
                val (name, wert, einheit, von, bis) = w.destructured
                put("name", name); put("wert", zahl(wert)); put("einheit", einheit)
                put("referenz_von", von.ifEmpty { null }?.let(zahl)); put("referenz_bis", bis.ifEmpty { null }?.let(zahl))
                put("auffaellig", von.isNotEmpty() && (zahl(wert) < zahl(von) || zahl(wert) > zahl(bis)))
            }
        }
        put("datum", DATUM.find(text)?.destructured?.let { (t, m, j) -> "$j-${m.padStart(2, '0')}-${t.padStart(2, '0')}" }.orEmpty())
        put("hinweis", if (werte.isEmpty()) "Keine Werte erkannt: erwartet werden Zeilen „Name Wert Einheit (von-bis)“." else "${werte.size} Werte gelesen.")
    }

    /** Der Text aller Kommentar-Segmente eines JPEG bis zum Bildbeginn (SOS) */
    private fun kommentare(b: ByteArray): String {
        val text = StringBuilder()
        var i = 2
        while (i + 4 <= b.size && b[i] == 0xFF.toByte() && b[i + 1] != 0xDA.toByte()) {
            val laenge = (b[i + 2].toInt() and 255 shl 8) or (b[i + 3].toInt() and 255)
            if (b[i + 1] == 0xFE.toByte()) text.append(b.decodeToString(i + 4, minOf(b.size, i + 2 + laenge))).append('\n')
            i += 2 + laenge
        }
        return text.toString()
    }

    // ---- Essen ----

    private fun JsonObjectBuilder.lerne(k: JsonObject) {
        val name = k.s("name").trim()
        if (name.isNotEmpty()) lebensmittel[name.lowercase()] = Naehrwert(name, k.d("kcal_100"), k.d("eiweiss_100"), k.d("kohlenhydrate_100"), k.d("fett_100"))
        put("ok", name.isNotEmpty())
        put("gemerkt", if (name.isEmpty()) "" else "$name: ${k.d("kcal_100").roundToInt()} kcal, %.1f g Eiweiß je 100 g".format(k.d("eiweiss_100")))
    }

    /** Gelerntes Lebensmittel zum Namen: genau, sonst das laengste, das im Namen steckt oder ihn enthaelt */
    private fun finde(name: String): Naehrwert? = name.lowercase().let { n ->
        lebensmittel[n] ?: lebensmittel.entries.filter { n.contains(it.key) || it.key.contains(n) }.maxByOrNull { it.key.length }?.value
    }

    private fun JsonObjectBuilder.mahlzeit(k: JsonObject) {
        val teile = k.s("notiz").split(Regex("""[,;+\n]|\s+(und|mit)\s+""")).map { it.trim() }.filter { it.isNotEmpty() }
        class Teil(val name: String, val gramm: Double, val w: Naehrwert?)
        val liste = teile.map { t ->
            val m = MENGE.matchEntire(t)
            val gramm = m?.let { it.groupValues[1].replace(',', '.').toDouble() * if (it.groupValues[2].lowercase() in setOf("kg", "l")) 1000 else 1 } ?: 100.0
            val name = m?.groupValues?.get(3)?.trim() ?: t
            Teil(name, gramm, finde(name))
        }
        fun summe(f: (Naehrwert) -> Double) = liste.sumOf { t -> t.w?.let { f(it) * t.gramm / 100 } ?: 0.0 }
        val gesamt = liste.sumOf { it.gramm }
        val bekannt = liste.filter { it.w != null }.sumOf { it.gramm }
        val unbekannt = liste.filter { it.w == null }.map { it.name }
        val bildOk = messe(k.s("bild_b64")) != null
        put("gericht", liste.joinToString(", ") { it.name })
        putJsonArray("bestandteile") {
            for (t in liste) addJsonObject {
                put("name", t.name); put("menge_g", t.gramm)
                put("kcal", (t.w?.kcal ?: 0.0) * t.gramm / 100); put("eiweiss_g", (t.w?.eiweiss ?: 0.0) * t.gramm / 100)
                put("kohlenhydrate_g", (t.w?.kh ?: 0.0) * t.gramm / 100); put("fett_g", (t.w?.fett ?: 0.0) * t.gramm / 100)
                put("quelle", if (t.w != null) "gelernt" else "unbekannt")
            }
        }
        put("kcal", summe { it.kcal }.roundToInt())
        put("eiweiss_g", summe { it.eiweiss }); put("kohlenhydrate_g", summe { it.kh }); put("fett_g", summe { it.fett })
        put("menge_g", gesamt)
        put("konfidenz", (if (gesamt > 0) bekannt / gesamt else 0.0) * if (bildOk) 1.0 else 0.5)
        put("hinweis", listOfNotNull(
            "Ohne Beschreibung erkenne ich nichts, etwa: „200 g Reis, 150 g Hähnchen“.".takeIf { liste.isEmpty() },
            "Unbekannt (0 kcal gerechnet): ${unbekannt.joinToString()}.".takeIf { unbekannt.isNotEmpty() },
            "Foto nicht lesbar.".takeIf { !bildOk },
        ).joinToString(" "))
    }

    private fun JsonObjectBuilder.vorschlag(k: JsonObject) {
        val tageszeit = k.s("tageszeit")
        // Anteil des Rests, den diese Mahlzeit deckt; abends der ganze Rest
        val anteil = when (tageszeit) { "Morgen" -> 0.35; "Mittag" -> 0.5; "Nachmittag" -> 0.25; else -> 1.0 }
        val kcal = k.i("rest_kcal") * anteil
        val eiweiss = k.i("rest_eiweiss_g") * anteil
        val eiweissQuelle = lebensmittel.entries.filter { it.value.kcal > 0 }.maxByOrNull { it.value.eiweiss / it.value.kcal }
        if (kcal <= 0 || eiweissQuelle == null) {
            put("warum", if (kcal <= 0) "Dein Tagesbedarf ist gedeckt." else "Ich kenne noch keine Lebensmittel; korrigiere eine Mahlzeit, dann lerne ich sie.")
            return
        }
        // so viel vom eiweissreichsten Lebensmittel, wie Eiweiss fehlt (ohne die kcal zu sprengen), den Rest mit dem energiereichsten
        val g1 = minOf(eiweiss / (eiweissQuelle.value.eiweiss / 100).coerceAtLeast(0.1), kcal / (eiweissQuelle.value.kcal / 100))
        val fuelle = lebensmittel.entries.filter { it.key != eiweissQuelle.key && it.value.kcal > 0 }.maxByOrNull { it.value.kcal }
        val g2 = fuelle?.let { (kcal - g1 * eiweissQuelle.value.kcal / 100) / (it.value.kcal / 100) }?.takeIf { it >= 10 } ?: 0.0
        val teile = listOfNotNull(eiweissQuelle.value to g1, fuelle?.takeIf { g2 > 0 }?.let { it.value to g2 })
        put("name", teile.joinToString(" mit ") { it.first.name })
        put("kcal", teile.sumOf { (w, g) -> w.kcal * g / 100 }.roundToInt())
        put("eiweiss_g", teile.sumOf { (w, g) -> w.eiweiss * g / 100 })
        putJsonArray("zutaten") { teile.forEach { (w, g) -> add("${g.roundToInt()} g ${w.name}") } }
        put("warum", "$tageszeit: ${(anteil * 100).roundToInt()} % deines Rests von ${k.i("rest_kcal")} kcal und ${k.i("rest_eiweiss_g")} g Eiweiß." +
            k.s("hinweise").let { if (it.isBlank()) "" else " Beachte: $it." })
    }

    // ---- Plaene ----

    private fun JsonObjectBuilder.plan(k: JsonObject) {
        val p = k.obj("profil")
        val kg = p.d("gewicht"); val cm = p.d("groesse"); val alter = p.d("alter")
        if (kg <= 0 || cm <= 0 || alter <= 0) { put("begruendung", "Für einen Plan fehlen Gewicht, Größe oder Alter im Profil."); return }
        val stand = p.s("trainingsstand").lowercase()
        val faktor = when { "anf" in stand -> 1.375; "fort" in stand -> 1.55; "prof" in stand || "leist" in stand -> 1.725; else -> 1.45 }
        val grund = 10 * kg + 6.25 * cm - 5 * alter + if (p.s("geschlecht").lowercase().take(1) in setOf("w", "f")) -161 else 5
        val ziele = k.liste("ziele").joinToString(" ") { it.s("titel") + " " + it.s("beschreibung") }.lowercase()
        val plus = when { "abnehm" in ziele || "fett" in ziele -> -400; "muskel" in ziele || "zunehm" in ziele -> 300; else -> 0 }
        val kcal = (grund * faktor + plus).roundToInt()
        val eiweiss = (kg * if (plus != 0) 2.0 else 1.6).roundToInt()
        put("kcal_ziel", kcal); put("eiweiss_ziel_g", eiweiss); put("wasser_ziel_ml", (kg * 35).roundToInt())
        putJsonArray("mahlzeiten") {
            for ((zeit, name, anteil) in MAHLZEITEN) addJsonObject {
                put("zeit", zeit); put("name", name); put("kcal", (kcal * anteil).roundToInt()); put("eiweiss_g", eiweiss * anteil)
                put("warum", "${(anteil * 100).roundToInt()} % des Tagesziels")
            }
        }
        putJsonArray("training") {
            for (tag in WOCHE.filterIndexed { i, _ -> i % 2 == 0 }.take(if (faktor < 1.4) 2 else if (faktor < 1.6) 3 else 4)) addJsonObject {
                put("tag", tag); put("einheit", if (plus < 0) "Ausdauer und Kraft" else "Ganzkörper-Kraft"); put("dauer_min", 45)
                put("warum", "Trainingsstand „${stand.ifBlank { "unbekannt" }}“")
            }
        }
        putJsonArray("hinweise") {
            k.liste("gesundheit").forEach { add("${it.s("name")} ${it.s("wert")} ${it.s("einheit")} ist auffällig: mit dem Arzt besprechen.") }
            k.obj("historie").i("kcal_heute").takeIf { it > 0 }?.let { add("Heute bisher $it von $kcal kcal.") }
        }
        put("begruendung", "Grundumsatz ${grund.roundToInt()} kcal (Mifflin-St Jeor) × Aktivität $faktor ${if (plus >= 0) "+" else ""}$plus kcal fürs Ziel; " +
            "Eiweiß ${if (plus != 0) "2,0" else "1,6"} g/kg, Wasser 35 ml/kg.")
    }

    private fun JsonObjectBuilder.wochenplan(k: JsonObject) {
        val kcal = k.i("kcal_ziel"); val eiweiss = k.i("eiweiss_ziel_g")
        if (kcal <= 0) { put("fehler", "Kein Kalorienziel gesetzt."); return }
        val p = k.obj("profil")
        val lieblinge = p.s("lieblingsgerichte").split(',').map { it.trim() }.filter { it.isNotEmpty() }
        putJsonArray("tage") {
            WOCHE.forEachIndexed { t, tag ->
                addJsonObject {
                    put("tag", tag)
                    putJsonArray("mahlzeiten") {
                        MAHLZEITEN.forEachIndexed { j, (zeit, art, anteil) ->
                            addJsonObject {
                                put("zeit", zeit)
                                put("name", if (lieblinge.isEmpty()) art else "$art: ${lieblinge[(t + j) % lieblinge.size]}")
                                put("kcal", (kcal * anteil).roundToInt()); put("eiweiss_g", eiweiss * anteil)
                            }
                        }
                    }
                }
            }
        }
        putJsonArray("hinweise") {
            p.i("kcal_schnitt_7_tage").takeIf { it > 0 }?.let { add("Dein Schnitt der letzten 7 Tage: $it kcal, Ziel $kcal kcal.") }
            k.liste("praeparate").forEach { add("${it.s("name")} ${it.s("dosis")}, alle ${it.i("alle_tage")} Tage.") }
            k.liste("gesundheit").forEach { add("${it.s("name")} ${it.s("wert")} ${it.s("einheit")} beachten.") }
        }
        put("begruendung", "Jeder Tag trifft $kcal kcal und $eiweiss g Eiweiß: " + MAHLZEITEN.joinToString { "${it.second} ${(it.third * 100).roundToInt()} %" } + ".")
    }

    private fun JsonObjectBuilder.projekt(k: JsonObject) {
        val schritte = k.s("beschreibung").split(Regex("""[\n;.]+|,\s*|\s+dann\s+""")).map { it.trim() }.filter { it.isNotEmpty() }
        val frist = k.i("frist_tage").coerceAtLeast(1)
        if (schritte.isEmpty()) { put("fehler", "Die Beschreibung nennt keine Schritte für „${k.s("titel")}“."); return }
        // gleichmaessig bis zur Frist verteilt; das erste Drittel zuerst
        putJsonArray("aufgaben") {
            schritte.forEachIndexed { i, s ->
                addJsonObject { put("titel", s.take(80)); put("tage_bis_faellig", (frist * (i + 1) + schritte.size - 1) / schritte.size); put("prioritaet", 1 + i * 3 / schritte.size) }
            }
        }
    }

    private fun JsonObjectBuilder.ziel(k: JsonObject) {
        val ziel = k.s("ziel")
        val teile = ziel.split(Regex("""[,;]|\s+und\s+""")).map { it.trim() }.filter { it.isNotEmpty() }.take(5)
        val einheit = Regex("""\d+\s*(kg|km|min|Minuten|Seiten|ml|l)\b""", RegexOption.IGNORE_CASE).find(ziel)?.groupValues?.get(1)
        putJsonArray("pflichten") {
            for (t in teile) addJsonObject {
                val b = bereich(t)
                put("titel", t.take(60)); put("bereich", b)
                put("wie_oft", if (b == "training") "woechentlich" else "taeglich"); put("anzahl_pro_woche", if (b == "training") 3 else 7)
                put("uhrzeit", UHRZEIT[b] ?: "18:00")
                put("beweis", if (b == "lernen" || b == "arbeit") "zahl" else "foto")
                put("beweis_auftrag", "Zeige: $t" + k.s("einschraenkungen").let { if (it.isBlank() || b != "training") "" else " (Rücksicht: $it)" })
                put("punkte", if (b == "training") 20 else 10)
            }
            if (teile.isNotEmpty()) addJsonObject {
                put("titel", "Fortschritt messen: ${einheit ?: "Stand notieren"}".take(60)); put("bereich", bereich(teile[0]))
                put("wie_oft", "woechentlich"); put("anzahl_pro_woche", 1); put("uhrzeit", "09:00"); put("beweis", "zahl")
                put("beweis_auftrag", "Trage den Stand zu „$ziel“ ein."); put("punkte", 5)
            }
        }
        put("messgroesse", einheit ?: MESSGROESSE[bereich(teile.firstOrNull().orEmpty())] ?: "erledigte Tage")
    }

    private fun bereich(text: String): String = text.lowercase().let { t -> BEREICHE.entries.firstOrNull { (_, w) -> w.any { it in t } }?.key ?: "sonstiges" }

    private fun JsonObjectBuilder.erinnerung(k: JsonObject) {
        val aufgabe = k.s("aufgabe"); val stufe = k.i("stufe").coerceAtLeast(1); val min = k.i("verzug_min")
        val verzug = if (min > 0) "seit $min Minuten überfällig" else "jetzt dran"
        val bereich = k.s("kontext").let { if (it.isBlank()) "" else " ($it)" }
        put("text", when (k.s("ton")) {
            "sachlich" -> "Erinnerung$bereich: „$aufgabe“ ist $verzug. Stufe $stufe."
            "trainer" -> "Komm, „$aufgabe“$bereich ist $verzug. Du schaffst das" + "!".repeat(stufe.coerceAtMost(3))
            else -> "„$aufgabe“$bereich ist $verzug. " + (if (stufe >= 4) "KEINE AUSREDEN MEHR" else "Mach es jetzt") + "!".repeat(stufe.coerceAtMost(5))
        })
        put("quelle", "pc")
    }

    companion object {
        const val HELL_MIN = 60
        const val KONTRAST_MIN = 12
        private val MENGE = Regex("""(\d+(?:[.,]\d+)?)\s*(kg|g|ml|l)\s+(.+)""", RegexOption.IGNORE_CASE)
        private val WERT = Regex("""(\p{L}[^:]*?):?\s+(-?\d+(?:[.,]\d+)?)\s*([\p{L}%µ/][^\s()]*)?\s*(?:\(\s*(\d+(?:[.,]\d+)?)\s*[-–]\s*(\d+(?:[.,]\d+)?)\s*\))?""")
        private val DATUM = Regex("""\b(\d{1,2})\.(\d{1,2})\.(\d{4})\b""")
        private val WOCHE = listOf("Montag", "Dienstag", "Mittwoch", "Donnerstag", "Freitag", "Samstag", "Sonntag")
        private val MAHLZEITEN = listOf(Triple("07:30", "Frühstück", 0.25), Triple("12:30", "Mittagessen", 0.35), Triple("16:00", "Snack", 0.1), Triple("19:00", "Abendessen", 0.3))
        private val BEREICHE = mapOf(
            "wasser" to listOf("wasser", "trink"), "medizin" to listOf("medikament", "tablette", "blutdruck"),
            "training" to listOf("lauf", "kraft", "muskel", "sport", "fit", "train", "km", "liegest"),
            "essen" to listOf("abnehm", "ess", "ernähr", "kcal", "kg", "zucker", "eiweiß"),
            "lernen" to listOf("lern", "sprach", "prüfung", "lese", "buch", "seiten"), "arbeit" to listOf("arbeit", "projekt", "job", "bewerb"),
        )
        private val UHRZEIT = mapOf("wasser" to "10:00", "medizin" to "08:00", "training" to "18:00", "essen" to "12:00", "lernen" to "19:00", "arbeit" to "09:00")
        private val MESSGROESSE = mapOf("wasser" to "ml pro Tag", "training" to "Einheiten pro Woche", "essen" to "kg Körpergewicht", "lernen" to "Lernminuten", "arbeit" to "erledigte Schritte")
    }
}
