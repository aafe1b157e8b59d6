// Steht fuer den Update-Server der App (data/UpdatePruefer.kt, data/AppUpdate.kt): ein JDK-HttpServer auf
// 127.0.0.1, der die Dateien eines ihm gegebenen Ordners ausliefert, etwa version.json und die APK; sonst 404.
// Start: val s = UpdateStandIn(ordner); System-Eigenschaft vorsatz.update.adresse = s.start(); Ende: s.stop().
package com.dravivel.vorsatz.stubs

import java.io.File

class UpdateStandIn(private val ordner: File) : StandIn() {
    override fun antworte(a: Anfrage): Antwort =
        File(ordner, a.pfad.trimStart('/')).takeIf { it.isFile }?.let { Antwort(200, it.readBytes()) } ?: Antwort(404)
}
