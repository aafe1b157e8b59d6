/*
 * Tests the friends tab and AbgleichArbeit against the account service reached through
 * KontoClient, where each friend is a second account registered by the test. Helpers act for that
 * account directly: they register it with points, ask the app's user for friendship, get the
 * request accepted with the app's own token, send a stups, or look up a profile by nickname. The
 * UI side launches MainActivity, opens the Freunde tab and waits by idling the main looper,
 * printing the semantics tree on timeout. Other tests run the sync worker directly and check the
 * server and the local freunde table.
 */
package com.dravivel.vorsatz.freunde

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import com.dravivel.vorsatz.AppStart
import com.dravivel.vorsatz.MainActivity
import com.dravivel.vorsatz.data.Ausgang
import com.dravivel.vorsatz.data.Freund
import com.dravivel.vorsatz.data.RitualLog
import com.dravivel.vorsatz.data.Speicher
import com.dravivel.vorsatz.data.VorsatzDb
import com.dravivel.vorsatz.data.Zeit
import com.dravivel.vorsatz.enforce.AbgleichArbeit
import com.dravivel.vorsatz.net.KontoClient
import com.dravivel.vorsatz.net.Ruf
import java.util.Base64
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** Freunde (G1–G8) und der Abgleich im Hintergrund (M3) gegen den Konto-Stand-in; eine Freundin ist ein zweites Konto. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")   // die ganze Liste auf einmal: LazyColumn legt nur Sichtbares an
class FreundeTest {
    @get:Rule(order = 0) val start = AppStart(eingerichtet = true)
    @get:Rule(order = 1) val ui = createEmptyComposeRule()

    /**
     * One client serves both the friends' accounts and the checks of server state.
     */
    private val k = KontoClient()
    private val db get() = VorsatzDb.hole(start.kontext)
    /**
     * Re-reads the settings on every access, so each assertion sees what the app has just stored.
     */
    private val ich get() = runBlocking { start.einstellungen.jetzt() }

    private class Freundin(val token: String, val id: String)
    /**
     * Registers a new account named after the friend and writes its profile with the given points;
     * the returned token and id then act for her.
     */
    private fun freundin(name: String, punkte: Int = 0) = runBlocking {
        val s = (k.registrieren("$name@vorsatz.de", "geheim123") as Ruf.Gut).wert
        k.profilSchreiben(s.zugang, s.user!!.id, name, punkte, 1, 0)
        Freundin(s.zugang, s.user!!.id)
    }
    private fun Freundin.fragtMich() = runBlocking { k.freundschaftAnfragen(token, id, ich.kontoUserId) }
    /**
     * She asks first, then the app's own account accepts with its access token, leaving an
     * accepted friendship.
     */
    private fun Freundin.befreundet() = runBlocking { fragtMich(); k.freundschaftAnnehmen(ich.kontoZugang, id, ich.kontoUserId) }
    private fun Freundin.stupst(text: String) = runBlocking { k.stupsSenden(token, id, ich.kontoUserId, text) }
    private fun Freundin.profil(nickname: String) = runBlocking { (k.profilNachNickname(token, nickname) as Ruf.Gut).wert!! }
    private fun nickname(n: String) = runBlocking { start.einstellungen.setzeNickname(n) }
    private fun punkte(n: Int) = runBlocking { Speicher(start.kontext).buche("Test", n) }
    private fun liste() = runBlocking { db.freunde().alle().first() }

    /**
     * Each poll idles the main looper so that posted results arrive. On timeout the unmerged
     * semantics tree is printed before the error is rethrown.
     */
    private fun warte(was: String, bedingung: () -> Boolean) = try { ui.waitUntil(30_000) { ShadowLooper.idleMainLooper(); bedingung() } }
        catch (e: Throwable) { println("DUMP $was\n" + ui.onRoot(useUnmergedTree = true).printToString()); throw e }
    private fun warteAuf(text: String) = warte(text) { ui.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    /**
     * Waiting first and scrolling before clicking lets the helper reach targets that load late or
     * sit below the visible area.
     */
    private fun klick(text: String) { warteAuf(text); ui.onNodeWithText(text).performScrollTo().performClick() }
    private fun tippe(feld: String, text: String) { warteAuf(feld); ui.onNodeWithText(feld).performScrollTo().performTextReplacement(text) }
    private fun freundeTab() {
        ActivityScenario.launch(MainActivity::class.java)
        warteAuf("Freunde"); ui.onNodeWithText("Freunde").performClick()
        warteAuf("Dein Stand")
    }

    /** Wartet das Ende eines Abgleichs der App ab: zuletzt merkt er die Zeit im DataStore. */
    private fun abgeglichen() = warte("Abgleich") { ich.letzterAbgleichTs > 0 }

    /**
     * Runs AbgleichArbeit once, directly, and returns its Result.
     */
    private fun arbeite() = runBlocking { TestListenableWorkerBuilder<AbgleichArbeit>(start.kontext).build().doWork() }

    @Test fun g1_standAnfragenUndStupseLaden() {
        // The 37 points, bea's pending request and her stups must all appear on the tab.
        punkte(37); nickname("ich")
        freundin("bea").run { fragtMich(); stupst("Lauf los!") }
        freundeTab()
        warteAuf("37"); warteAuf("Lauf los!"); warteAuf("bea")
    }

    @Test fun g2_nicknameSetzenVergebenerWirdGemeldet() {
        val bea = freundin("bea")
        freundeTab()
        tippe("Nickname", "bea"); klick("Namen vergeben")
        warteAuf("Dieser Nickname ist schon vergeben.")
        // A taken nickname is reported and not stored locally.
        assertEquals("", ich.nickname)
        tippe("Nickname", "ich"); klick("Namen vergeben")
        // After a free name, a sync runs and the own row shows as first place.
        abgeglichen(); warteAuf("1. ich")
        assertEquals("ich", ich.nickname)
        // The server resolves the new nickname to the app's own user id.
        assertEquals(ich.kontoUserId, bea.profil("ich").id)
    }

    @Test fun g3_freundAnfragenNurGenauUndEinmal() {
        nickname("ich"); val bea = freundin("bea")
        freundeTab()
        tippe("Nickname eines Freundes", "Bea"); klick("Anfragen")
        // Lookup is case-sensitive, so "Bea" does not find "bea".
        warteAuf("Niemand heißt so. Nicknames beachten Groß-/Kleinschreibung.")
        tippe("Nickname eines Freundes", "bea"); klick("Anfragen")
        warteAuf("Anfrage an bea gestellt.")
        klick("Anfragen")
        warteAuf("Die Anfrage läuft schon.")
        // Asking a second time still leaves a single pending row on the server.
        assertEquals(listOf(KontoClient.FreundschaftZeile(ich.kontoUserId, bea.id, "pending")),
            runBlocking { (k.freundschaften(bea.token, bea.id) as Ruf.Gut).wert })
    }

    @Test fun g4_anfrageAnnehmen() {
        nickname("ich"); val bea = freundin("bea", 50).apply { fragtMich() }
        freundeTab()
        klick("Annehmen")
        abgeglichen(); warteAuf("1. bea")
        // The server status turns to accepted, and the Annehmen button disappears.
        assertEquals("accepted", runBlocking { (k.freundschaften(bea.token, bea.id) as Ruf.Gut).wert.single().status })
        assertTrue(ui.onAllNodesWithText("Annehmen").fetchSemanticsNodes().isEmpty())
    }

    @Test fun g5_freundAnstupsenHoechstens200Zeichen() {
        nickname("ich"); val bea = freundin("bea")
        runBlocking { db.freunde().sichern(listOf(Freund("bea", 0, 1, 0, 1, userId = bea.id))) }
        freundeTab()
        // 250 characters are typed, but only the first 200 are sent.
        tippe("Stups (bis 200 Zeichen)", "x".repeat(250)); klick("Anstupsen")
        warteAuf("bea wurde angestupst.")
        val s = runBlocking { (k.stupseLesen(bea.token, bea.id) as Ruf.Gut).wert.single() }
        assertEquals(ich.kontoUserId to "x".repeat(200), s.vonId to s.text)
    }

    @Test fun g6_stupsAlsGelesenMarkieren() {
        freundin("bea").stupst("Lauf los!")
        freundeTab()
        klick("Gelesen")
        warte("gelesen") { ui.onAllNodesWithText("Lauf los!").fetchSemanticsNodes().isEmpty() }
        // Marking the stups as read empties the app account's stups list on the server.
        assertEquals(0, runBlocking { (k.stupseLesen(ich.kontoZugang, ich.kontoUserId) as Ruf.Gut).wert.size })
    }

    @Test fun g7_eskalationAnFreundeErlauben() {
        nickname("ich"); val bea = freundin("bea")
        freundeTab()
        // onNode needs exactly one toggleable node on the tab, and that node is the escalation
        // switch.
        warteAuf("Eskalation an Freunde"); ui.onNode(isToggleable()).performScrollTo().performClick()
        abgeglichen()
        assertTrue(ich.eskalationAnFreunde)
        // Both the local setting and the profile that the friend sees have changed.
        assertTrue(bea.profil("ich").eskalation)
    }

    /** Platz nach Punkten; Gleichstand bekommt verschiedene Plätze; die eigene Zeile steht oben; Fremde fehlen. */
    @Test fun g8_ranglisteNachPunktenMitGleichstand() {
        nickname("ich"); punkte(80)
        // bea with 120 and cem with 80 become friends. dan with 500 does not, and must be missing
        // despite the highest score.
        freundin("bea", 120).befreundet(); freundin("cem", 80).befreundet(); freundin("dan", 500)
        freundeTab()
        klick("Jetzt abgleichen")
        abgeglichen(); warteAuf("1. bea")
        val l = liste()
        // The own row comes first even though it ranks behind bea.
        assertEquals(listOf("ich", "bea", "cem"), l.map { it.nickname })
        assertEquals(listOf(true, false, false), l.map { it.ichSelbst })
        assertEquals(1, l[1].platz)
        // ich and cem tie at 80 and get places 2 and 3 in either order.
        assertEquals(setOf(2, 3), setOf(l[0].platz, l[2].platz))
    }

    @Test fun m3_abgleichArbeitSpiegeltRanglisteUndMeldetStupse() {
        shadowOf(start.kontext as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        nickname("ich")
        // Two stupse from bea, with "Zweiter" sent last.
        freundin("bea", 120).run { befreundet(); stupst("Erster"); stupst("Zweiter") }
        assertEquals(ListenableWorker.Result.success(), arbeite())
        // The app's user has no points, so bea with 120 takes place 1.
        assertEquals(listOf("ich" to 2, "bea" to 1), liste().map { it.nickname to it.platz })
        // Both stupse arrive as one notification, whose text is the latest stups plus a count of
        // the rest.
        val n = shadowOf(start.kontext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.single()
        assertEquals("bea stupst dich an", n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Zweiter (+1 weitere)", n.extras.getString(Notification.EXTRA_TEXT))
    }

    /** Ein (fast) abgelaufenes Token wird erneuert, ein frisches nicht; scheitert das Erneuern, bleibt die alte Liste. */
    @Test fun tokenWirdVorAblaufErneuert() {
        nickname("ich")
        val alt = ich
        // Rewrites the exp claim in the token's middle, base64url-encoded section and keeps the
        // first and last sections as they are.
        fun mitExp(token: String, exp: Long) = token.split('.').let { t ->
            val last = String(Base64.getUrlDecoder().decode(t[1])).replace(Regex("\"exp\":\\d+"), "\"exp\":$exp")
            "${t[0]}.${Base64.getUrlEncoder().withoutPadding().encodeToString(last.toByteArray())}.${t[2]}"
        }
        // exp is given in seconds since the epoch, hence the division by 1000.
        val jetzt = System.currentTimeMillis() / 1000
        // An expiry 30 s away counts as about to expire, so the worker refreshes: the refresh
        // token changes and the list still loads.
        runBlocking { start.einstellungen.setzeKonto(mitExp(alt.kontoZugang, jetzt + 30), alt.kontoAuffrischung, alt.kontoUserId, alt.kontoEmail) }
        arbeite()
        val neu = ich
        assertNotEquals(alt.kontoAuffrischung, neu.kontoAuffrischung)
        assertEquals(listOf("ich"), liste().map { it.nickname })
        // A fresh token is left untouched on the second run.
        arbeite()
        assertEquals(neu.kontoZugang, ich.kontoZugang)
        runBlocking {
            // This token expired 10 s ago and is paired with the refresh token already used above,
            // so refreshing fails. The nickname "neu" never reaches the list, which keeps "ich".
            start.einstellungen.setzeKonto(mitExp(neu.kontoZugang, jetzt - 10), alt.kontoAuffrischung, alt.kontoUserId, alt.kontoEmail)
            start.einstellungen.setzeNickname("neu")
        }
        arbeite()
        assertEquals(listOf("ich"), liste().map { it.nickname })
    }

    /** Verpasste Pflichten von heute und den zwei Tagen davor gehen nur mit Eskalation hinaus. */
    @Test fun derAbgleichSendetVerpasstePflichtenNurMitEskalation() {
        nickname("ich")
        val heute = Zeit.heuteTag()
        runBlocking {
            // Missed duties today and at today − 2 fall inside the three-day window. today − 3
            // lies outside it and today − 1 was done, so 2 count.
            for ((tag, a) in listOf(heute to Ausgang.VERPASST, heute - 2 to Ausgang.VERPASST, heute - 3 to Ausgang.VERPASST, heute - 1 to Ausgang.ERLEDIGT))
                db.ritualLogs().sichern(RitualLog(ritualId = 1, epochTag = tag, ts = 0, ausgang = a))
        }
        val bea = freundin("bea")
        arbeite()
        // Without escalation, the profile reports 0 missed duties.
        assertEquals(0, bea.profil("ich").haenger)
        runBlocking { start.einstellungen.setzeEskalationAnFreunde(true) }
        arbeite()
        assertEquals(2, bea.profil("ich").haenger)
        // The local list holds only the own row, with the same count of 2.
        assertEquals(2, liste().single().haenger)
    }
}
