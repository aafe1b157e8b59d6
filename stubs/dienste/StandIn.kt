// Steht fuer nichts Eigenes: das gemeinsame Geruest der HTTP-Stand-ins (KontoStandIn, PcStandIn, UpdateStandIn),
// ein JDK-HttpServer auf 127.0.0.1 mit freiem Port; jede Antwort rechnet die Unterklasse aus.
package com.dravivel.vorsatz.stubs

import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.put

abstract class StandIn {

    /** Eine Anfrage, wie sie ankam; die Abfrage ist schon entschluesselt. */
    class Anfrage(val methode: String, val pfad: String, val abfrage: Map<String, String>, val kopf: Headers, val koerper: String) {
        fun element(): JsonElement = if (koerper.isBlank()) JsonObject(emptyMap()) else Json.parseToJsonElement(koerper)
        fun objekt(): JsonObject = element() as? JsonObject ?: throw IllegalArgumentException("JSON-Objekt erwartet")
    }

    class Antwort(val code: Int, val bytes: ByteArray) {
        constructor(code: Int, text: String = "") : this(code, text.toByteArray())
    }

    private var server: HttpServer? = null

    protected abstract fun antworte(a: Anfrage): Antwort

    /** Startet auf einem freien Port und liefert die Basis-Adresse, etwa http://127.0.0.1:40123 */
    fun start(): String {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        s.createContext("/") { ex ->
            val abfrage = ex.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
                it.substringBefore('=') to URLDecoder.decode(it.substringAfter('=', ""), Charsets.UTF_8)
            }
            val a = Anfrage(ex.requestMethod, ex.requestURI.path, abfrage, ex.requestHeaders, ex.requestBody.readBytes().toString(Charsets.UTF_8))
            // ein Fehler der Anfrage (unlesbares JSON, falscher Filter) ist 400, alles andere 500
            val antwort = try { antworte(a) } catch (e: IllegalArgumentException) { fehler(400, "message", e.message ?: "$e") }
                catch (e: Exception) { fehler(500, "message", "$e") }
            val bytes = antwort.bytes
            ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            ex.sendResponseHeaders(antwort.code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) }
            ex.close()
        }
        s.start()
        server = s
        return "http://127.0.0.1:${s.address.port}"
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    protected fun fehler(code: Int, feld: String, text: String) = Antwort(code, buildJsonObject { put(feld, text) }.toString())
}

internal fun JsonObject.s(k: String): String = (this[k] as? JsonPrimitive)?.contentOrNull.orEmpty()
internal fun JsonObject.d(k: String): Double = (this[k] as? JsonPrimitive)?.doubleOrNull ?: 0.0
internal fun JsonObject.i(k: String): Int = d(k).toInt()
internal fun JsonObject.obj(k: String): JsonObject = this[k] as? JsonObject ?: JsonObject(emptyMap())
internal fun JsonObject.liste(k: String): List<JsonObject> = (this[k] as? JsonArray)?.mapNotNull { it as? JsonObject }.orEmpty()
