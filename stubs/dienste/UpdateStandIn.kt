// Steht fuer den Update-Server der App (data/UpdatePruefer.kt, data/AppUpdate.kt): ein JDK-HttpServer auf
// 127.0.0.1, der die Dateien eines ihm gegebenen Ordners ausliefert, etwa version.json und die APK; sonst 404.
// Start: val s = UpdateStandIn(ordner); System-Eigenschaft vorsatz.update.adresse = s.start(); Ende: s.stop().
package com.dravivel.vorsatz.stubs

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

class UpdateStandIn(private val ordner: File) {
    private var server: HttpServer? = null

    fun start(): String {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        s.createContext("/") { ex ->
            val datei = File(ordner, ex.requestURI.path.trimStart('/')).takeIf { it.isFile }
            val bytes = datei?.readBytes() ?: ByteArray(0)
            ex.sendResponseHeaders(if (datei == null) 404 else 200, if (bytes.isEmpty()) -1 else bytes.size.toLong())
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
}
