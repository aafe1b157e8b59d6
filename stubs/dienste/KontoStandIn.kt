// Steht fuer den Account-Dienst, den net/KontoClient.kt anspricht: GoTrue-Anmeldung (/auth/v1) und
// PostgREST-Daten (/rest/v1: profiles, friendships, stups, rpc/profil_nach_nickname), alles im Speicher.
// Konten sind sofort bestaetigt (autoconfirm): signup liefert gleich eine volle Sitzung.
// Start:  val konto = KontoStandIn("schluessel")
//         System.setProperty("vorsatz.konto.adresse", konto.start()); System.setProperty("vorsatz.konto.schluessel", "schluessel")
// Ende:   konto.stop().  Zugangs-Token sind HS256-JWTs (sub = Nutzer-Id, exp), gueltig gueltigSek Sekunden.
package com.dravivel.vorsatz.stubs

import java.security.MessageDigest
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

class KontoStandIn(private val schluessel: String, private val gueltigSek: Long = 3600) : StandIn() {

    private val geheim = UUID.randomUUID().toString().toByteArray()
    private class Nutzer(val id: String, val email: String, val passwort: String)
    private val nutzer = mutableMapOf<String, Nutzer>()          // nach E-Mail
    private val auffrischungen = mutableMapOf<String, Nutzer>()  // Refresh-Token -> Nutzer, je Token einmal
    private var folge = 0L

    /** Primaerschluessel, eine eindeutige Spalte (leere Werte zaehlen nicht) und die Spaltenvorgaben */
    private class Tabelle(val schluessel: List<String>, val eindeutig: String?, val vorgaben: () -> Map<String, JsonElement>)
    private val tabellen = mapOf(
        "profiles" to Tabelle(listOf("id"), "nickname") {
            mapOf("nickname" to JsonPrimitive(""), "punkte" to JsonPrimitive(0), "level" to JsonPrimitive(1), "serie" to JsonPrimitive(0),
                "tarif" to JsonPrimitive("free"), "haenger" to JsonPrimitive(0), "eskalation" to JsonPrimitive(false))
        },
        "friendships" to Tabelle(listOf("user_id", "friend_id"), null) {
            mapOf("status" to JsonPrimitive("pending"), "created_at" to JsonPrimitive(jetzt()))
        },
        "stups" to Tabelle(listOf("id"), null) {
            mapOf("id" to JsonPrimitive(++folge), "text" to JsonPrimitive(""), "gelesen" to JsonPrimitive(false), "created_at" to JsonPrimitive(jetzt()))
        },
    )
    private val zeilen = tabellen.keys.associateWith { mutableListOf<Map<String, JsonElement>>() }

    override fun antworte(a: Anfrage): Antwort {
        if (a.kopf.getFirst("apikey") != schluessel) return fehler(401, "message", "Invalid API key")
        return when {
            a.pfad.startsWith("/auth/v1/") -> anmeldung(a)
            !a.pfad.startsWith("/rest/v1/") -> fehler(404, "message", "Not found: ${a.pfad}")
            nutzerId(a.kopf.getFirst("Authorization")?.removePrefix("Bearer ")) == null -> fehler(401, "message", "JWT expired or invalid")
            else -> daten(a, a.pfad.removePrefix("/rest/v1/"))
        }
    }

    // ---- GoTrue ----

    private fun anmeldung(a: Anfrage): Antwort {
        if (a.methode != "POST") return fehler(405, "msg", "Method not allowed")
        val k = a.objekt()
        val email = k.s("email").trim().lowercase()
        val passwort = k.s("password")
        return when {
            a.pfad == "/auth/v1/signup" -> when {
                !email.contains('@') -> fehler(400, "msg", "Unable to validate email address: invalid format")
                passwort.length < 6 -> fehler(422, "msg", "Password should be at least 6 characters.")
                email in nutzer -> fehler(422, "msg", "User already registered")
                else -> sitzung(Nutzer(UUID.randomUUID().toString(), email, passwort).also { nutzer[email] = it })
            }
            a.pfad != "/auth/v1/token" -> fehler(404, "msg", "Not found: ${a.pfad}")
            a.abfrage["grant_type"] == "password" ->
                nutzer[email]?.takeIf { it.passwort == passwort }?.let(::sitzung) ?: fehler(400, "msg", "Invalid login credentials")
            a.abfrage["grant_type"] == "refresh_token" ->
                auffrischungen.remove(k.s("refresh_token"))?.let(::sitzung) ?: fehler(400, "msg", "Invalid Refresh Token: Refresh Token Not Found")
            else -> fehler(400, "msg", "unsupported_grant_type")
        }
    }

    private fun sitzung(n: Nutzer): Antwort {
        val exp = System.currentTimeMillis() / 1000 + gueltigSek
        val kopf = b64("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
        val last = b64(buildJsonObject { put("sub", n.id); put("email", n.email); put("role", "authenticated"); put("exp", exp) }.toString().toByteArray())
        val auffrischung = UUID.randomUUID().toString().also { auffrischungen[it] = n }
        return Antwort(200, buildJsonObject {
            put("access_token", "$kopf.$last.${signatur("$kopf.$last")}")
            put("token_type", "bearer")
            put("expires_in", gueltigSek)
            put("expires_at", exp)
            put("refresh_token", auffrischung)
            putJsonObject("user") { put("id", n.id); put("email", n.email) }
        }.toString())
    }

    /** Die Nutzer-Id eines gueltigen, nicht abgelaufenen Zugangs-Tokens, sonst null */
    private fun nutzerId(token: String?): String? {
        val t = token?.split('.')?.takeIf { it.size == 3 } ?: return null
        if (!MessageDigest.isEqual(signatur("${t[0]}.${t[1]}").toByteArray(), t[2].toByteArray())) return null
        val last = Json.parseToJsonElement(String(Base64.getUrlDecoder().decode(t[1]))).jsonObject
        return last.s("sub").takeIf { (last["exp"]?.jsonPrimitive?.longOrNull ?: 0) > System.currentTimeMillis() / 1000 }
    }

    private fun signatur(text: String) = b64(Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(geheim, "HmacSHA256")) }.doFinal(text.toByteArray()))
    private fun b64(b: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(b)

    // ---- PostgREST ----

    private fun daten(a: Anfrage, name: String): Antwort {
        if (name == "rpc/profil_nach_nickname" && a.methode == "POST") {
            val gesucht = a.objekt().s("name")
            return json(zeilen.getValue("profiles").filter { text(it["nickname"]) == gesucht })
        }
        val t = tabellen[name] ?: return fehler(404, "message", "relation \"public.$name\" does not exist")
        val liste = zeilen.getValue(name)
        val prefer = a.kopf["Prefer"].orEmpty().joinToString(",")
        val kopie = liste.toMutableList()
        val geschrieben = mutableListOf<Map<String, JsonElement>>()
        when (a.methode) {
            "GET" -> {
                // Any select parameter is passed over, so every column of each row comes back,
                // while PostgREST returns only the columns the parameter names.
                var r = liste.filter { passt(it, a.abfrage) }
                a.abfrage["order"]?.let { o ->
                    val spalte = o.substringBefore('.')
                    val cmp = Comparator<Map<String, JsonElement>> { x, y -> vergleiche(x[spalte], y[spalte]) }
                    // absteigend: bei Gleichstand die juengere Zeile zuerst
                    r = if (o.endsWith(".desc")) r.reversed().sortedWith(cmp.reversed()) else r.sortedWith(cmp)
                }
                // A Range header is not read, unlike PostgREST, which pages results by it. An
                // offset parameter is treated as a filter: for offset=10 its value becomes the
                // operator "10", so gilt throws.
                a.abfrage["limit"]?.let { r = r.take(it.toInt()) }
                return json(r)
            }
            "POST" -> {
                val neu = a.element().let { if (it is JsonArray) it.map { e -> e.jsonObject } else listOf(it.jsonObject) }
                val konflikt = a.abfrage["on_conflict"]?.split(',') ?: t.schluessel
                for (z in neu) {
                    // Prefer resolution=ignore-duplicates is not handled, so such a duplicate
                    // still fails with 409, where PostgREST would skip the row.
                    val alt = if ("resolution=merge-duplicates" !in prefer) -1
                        else kopie.indexOfFirst { k -> konflikt.all { z[it] != null && text(k[it]) == text(z[it]) } }
                    val zeile = if (alt >= 0) kopie[alt] + z else t.vorgaben() + z
                    verletzt(t, name, kopie, zeile, alt)?.let { return it }
                    if (alt >= 0) kopie[alt] = zeile else kopie += zeile
                    geschrieben += zeile
                }
            }
            "PATCH" -> {
                val aenderung = a.objekt()
                for (i in kopie.indices) if (passt(kopie[i], a.abfrage)) {
                    val zeile = kopie[i] + aenderung
                    verletzt(t, name, kopie, zeile, i)?.let { return it }
                    kopie[i] = zeile
                    geschrieben += zeile
                }
            }
            else -> return fehler(405, "message", "Method not allowed")
        }
        liste.clear()
        liste += kopie
        return when {
            "return=representation" in prefer -> json(geschrieben, if (a.methode == "POST") 201 else 200)
            else -> Antwort(if (a.methode == "POST") 201 else 204)
        }
    }

    /** Filter col=eq.x, col=in.(x,y) und or=(col.eq.x,col.eq.y); select/order/limit/on_conflict filtern nicht */
    private fun passt(z: Map<String, JsonElement>, abfrage: Map<String, String>) = abfrage.all { (k, v) ->
        when (k) {
            "select", "order", "limit", "on_conflict" -> true
            "or" -> v.removeSurrounding("(", ")").split(',').any { teil ->
                val (spalte, op, wert) = teil.split('.', limit = 3)
                gilt(z, spalte, op, wert)
            }
            else -> gilt(z, k, v.substringBefore('.'), v.substringAfter('.'))
        }
    }

    /**
     * Operators other than eq and in, such as gt, lt, like or is, throw here, while PostgREST
     * applies them.
     */
    private fun gilt(z: Map<String, JsonElement>, spalte: String, op: String, wert: String) = when (op) {
        "eq" -> text(z[spalte]) == wert
        "in" -> text(z[spalte]) in wert.removeSurrounding("(", ")").split(',')
        else -> throw IllegalArgumentException("unknown operator $op")
    }

    private fun verletzt(t: Tabelle, name: String, liste: List<Map<String, JsonElement>>, zeile: Map<String, JsonElement>, ausser: Int): Antwort? {
        val andere = liste.filterIndexed { i, _ -> i != ausser }
        val regel = when {
            andere.any { z -> t.schluessel.all { text(z[it]) == text(zeile[it]) } } -> "${name}_pkey"
            t.eindeutig != null && text(zeile[t.eindeutig]).orEmpty().isNotEmpty() &&
                andere.any { text(it[t.eindeutig]) == text(zeile[t.eindeutig]) } -> "${name}_${t.eindeutig}_key"
            else -> return null
        }
        return Antwort(409, buildJsonObject { put("code", "23505"); put("message", "duplicate key value violates unique constraint \"$regel\"") }.toString())
    }

    private fun text(e: JsonElement?) = (e as? JsonPrimitive)?.content

    private fun vergleiche(x: JsonElement?, y: JsonElement?): Int {
        val a = (x as? JsonPrimitive)?.doubleOrNull
        val b = (y as? JsonPrimitive)?.doubleOrNull
        return if (a != null && b != null) a.compareTo(b) else text(x).orEmpty().compareTo(text(y).orEmpty())
    }

    private fun json(r: List<Map<String, JsonElement>>, code: Int = 200) = Antwort(code, JsonArray(r.map(::JsonObject)).toString())

    private fun jetzt() = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSSxxx").withZone(ZoneOffset.UTC).format(Instant.now())
}
