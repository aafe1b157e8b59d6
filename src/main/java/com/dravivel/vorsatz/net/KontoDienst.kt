/*
 * Keeps an account session usable and syncs the friends ranking through KontoClient.
 * frischeSitzung returns the stored access token and user id while the token's exp claim is more
 * than a minute away. Otherwise it trades the refresh token for new tokens and saves them through
 * setzeKonto. abgleichen builds on that session: it writes the own profile, collects accepted
 * friends, and loads their profiles together with the own one.
 */
package com.dravivel.vorsatz.net

import android.util.Base64
import com.dravivel.vorsatz.data.EinstellungenSpeicher
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

/**
 * Haelt die Kontositzung fuer ihre Aufrufer frisch und gleicht die
 * Freundes-Rangliste ab.
 */
object KontoDienst {

    /**
     * (Zugangs-Token, Nutzer-Id) mit gueltigem Token; ein abgelaufenes wird
     * ueber das Refresh-Token erneuert und gespeichert. Null ohne Anmeldung
     * oder wenn das Erneuern scheitert.
     */
    suspend fun frischeSitzung(einstellungen: EinstellungenSpeicher): Pair<String, String>? {
        val e = einstellungen.jetzt()
        if (!e.angemeldet || e.kontoUserId.isBlank()) return null
        // A token whose expiry cannot be read counts as still valid and is returned unchanged.
        if (!abgelaufen(e.kontoZugang)) return e.kontoZugang to e.kontoUserId
        val neu = KontoClient().auffrischen(e.kontoAuffrischung)
        if (neu !is Ruf.Gut || neu.wert.zugang.isBlank()) return null
        // A blank or missing user id in the refresh answer falls back to the stored one; the email
        // is carried over as stored.
        val userId = neu.wert.user?.id?.ifBlank { null } ?: e.kontoUserId
        einstellungen.setzeKonto(neu.wert.zugang, neu.wert.auffrischung, userId, e.kontoEmail)
        return neu.wert.zugang to userId
    }

    /** Das exp des JWT (Sekunden); eine Minute Luft, damit das Token den Aufruf ueberlebt */
    private fun abgelaufen(token: String): Boolean {
        val exp = runCatching {
            // A missing second dot-separated part, bad Base64 or a non-JSON payload throws, which
            // runCatching turns into null.
            val nutzlast = String(Base64.decode(token.split('.')[1], Base64.URL_SAFE or Base64.NO_WRAP))
            Json.parseToJsonElement(nutzlast).jsonObject["exp"]?.jsonPrimitive?.longOrNull
        }.getOrNull() ?: return false
        // Integer seconds: with exp 1000, the token counts as expired from second 940 on, since
        // 1000 - 60 <= 940.
        return exp - 60 <= System.currentTimeMillis() / 1000
    }

    /**
     * Eigenes Profil schreiben (Haenger nur bei Eskalation), angenommene
     * Freundschaften holen und deren Profile samt dem eigenen laden.
     * Null, wenn ein Schritt scheitert.
     */
    suspend fun abgleichen(
        einstellungen: EinstellungenSpeicher, nickname: String,
        punkte: Int, level: Int, serie: Int, haenger: Int, eskalation: Boolean,
    ): List<ProfilZeile>? {
        val (token, ich) = frischeSitzung(einstellungen) ?: return null
        val client = KontoClient()
        val geschrieben = client.profilSchreiben(
            token, ich, nickname, punkte, level, serie, haenger = haenger, eskalation = eskalation
        )
        if (geschrieben !is Ruf.Gut) return null
        val fs = client.freundschaften(token, ich)
        if (fs !is Ruf.Gut) return null
        val freunde = fs.wert.filter { it.status == "accepted" }
            .map { if (it.vonId == ich) it.zuId else it.vonId }
        // distinct drops repeats after the own id is added, so that example loads A, B and ich
        // once each.
        val profile = client.profile(token, (freunde + ich).distinct())
        return (profile as? Ruf.Gut)?.wert
    }
}
