/*
 * Checks the Heute tab as the user sees it: which figures it shows from stored data, how it reacts
 * to a down PC, checking off and water buttons, the permission repair chain and the in-app update.
 * Data goes straight into the database or settings before MainActivity is opened with heute, then
 * the test waits for texts on screen. The update tests start a local UpdateStandIn and point the
 * app at it through a system property, which nachher clears again. The last test moves the default
 * time zone so it is exactly noon, then checks the stage of each duty and the points for
 * completing it.
 */
package com.dravivel.vorsatz.heute

import android.Manifest
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.work.WorkManager
import com.dravivel.vorsatz.AppStart
import com.dravivel.vorsatz.neuerProzess
import com.dravivel.vorsatz.oeffne
import com.dravivel.vorsatz.schliesseAlle
import com.dravivel.vorsatz.tippe
import com.dravivel.vorsatz.warteAuf
import com.dravivel.vorsatz.MainActivity
import com.dravivel.vorsatz.data.Aufgabe
import com.dravivel.vorsatz.data.Ausgang
import com.dravivel.vorsatz.data.Bereich
import com.dravivel.vorsatz.data.Beweis
import com.dravivel.vorsatz.data.Mahlzeit
import com.dravivel.vorsatz.data.Medikament
import com.dravivel.vorsatz.data.Ritual
import com.dravivel.vorsatz.data.RitualLog
import com.dravivel.vorsatz.data.Speicher
import com.dravivel.vorsatz.data.TrainingEintrag
import com.dravivel.vorsatz.data.UpdatePruefer
import com.dravivel.vorsatz.data.VorsatzDb
import com.dravivel.vorsatz.data.WasserEintrag
import com.dravivel.vorsatz.data.Zeit
import com.dravivel.vorsatz.stubs.UpdateStandIn
import java.io.File
import java.nio.file.Files
import java.time.Duration
import java.time.ZoneOffset
import java.util.TimeZone
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

/** Der Heute-Tab (B1–B8) und die Regeln für Stufe und Punkte einer Pflicht. */
@RunWith(RobolectricTestRunner::class)
class HeuteTest {
    /**
     * The set-up app must exist before the compose rule, hence the order.
     */
    @get:Rule(order = 0) val start = AppStart(eingerichtet = true)
    @get:Rule(order = 1) val ui = createEmptyComposeRule()
    private val db get() = VorsatzDb.hole(start.kontext)
    /**
     * The Robolectric shadow of the application, used to grant permissions and read started
     * activities.
     */
    private val app get() = shadowOf(start.kontext as Application)

    @Before fun vorher() = neuerProzess()

    private fun ritual(r: Ritual) = runBlocking { r.copy(id = db.rituale().sichern(r)) }
    private fun heute() = oeffne(MainActivity::class.java)

    @Test fun heuteZeigtDenTagUndLaedtJedeMinuteNeu() {
        ritual(Ritual(titel = "Zähne putzen", bereich = Bereich.SONSTIGES))
        val jetzt = Zeit.jetzt()
        runBlocking {
            // 150 points are booked at the start so the points tile has a known value.
            Speicher(start.kontext).buche("Start", 150)
            db.wasser().sichern(WasserEintrag(ts = jetzt, ml = 400))
            db.mahlzeiten().sichern(Mahlzeit(ts = jetzt, gericht = "Reis", kcal = 520, eiweissG = 10.0, kohlenhydrateG = 100.0, fettG = 2.0))
            db.medikamente().sichern(Medikament(name = "Vitamin D"))
            db.aufgaben().sichern(Aufgabe(titel = "Steuer abgeben", faelligTs = jetzt))
            db.training().sichern(TrainingEintrag(ts = jetzt, art = "Lauf", dauerMin = 30))
            db.beweise().sichern(Beweis(ts = jetzt, ritualSchluessel = "", auftrag = "Glas", dateiName = "b.enc"))
            start.einstellungen.setzeTagesziele(2000, 100, 2000)
            val tag = """{"tag":"x","mahlzeiten":[{"zeit":"07:30","name":"Haferbrei","kcal":400}]}"""
            // The same one-meal day repeated seven times, so Haferbrei is planned whatever weekday
            // it is.
            start.einstellungen.setzeWochenplan("""{"tage":[${List(7) { tag }.joinToString(",")}]}""", jetzt)
        }
        heute()
        listOf("Zähne putzen", "0/1", "150", "2", "520", "von 2000 kcal", "1/0", "15 min", "400 von 2000 ml", "Einnehmen: Vitamin D",
            "Ein Beweis wartet auf Abnahme.", "Haferbrei", "Der PC ist noch nicht verbunden.").forEach { ui.warteAuf(it) }
        ui.warteAuf("Steuer abgeben · bis", teil = true)
        // A booking made after the screen has loaded must show up only through the reload.
        runBlocking { Speicher(start.kontext).buche("Nachtrag", 50) }
        // Advancing the main looper by a minute triggers the periodic reload, after which 150 + 50
        // = 200 must show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        ui.warteAuf("200")
    }

    @Test fun pcAntwortetNichtUndNachDemNeuenPruefenWieder() {
        start.pcEinrichten()
        start.pc.stop()
        heute()
        ui.warteAuf("Der PC antwortet nicht.")
        // Restarts the fake server and stores its new address with the shared secret, so the retry
        // can reach it.
        runBlocking { start.einstellungen.setzeVerbindung(start.pc.start(), AppStart.GEHEIMNIS) }
        ui.tippe("Erneut prüfen")
        // Waits until the warning disappears, since the check runs in the background.
        ui.waitUntil(30_000) { ui.onAllNodesWithText("Der PC antwortet nicht.").fetchSemanticsNodes().isEmpty() }
    }

    @Test fun abhakenBuchtPunkteUndEssenFuehrtZumEssen() {
        // uhrzeit 0 and 1 put airing first and lunch second.
        val lueften = ritual(Ritual(titel = "Zimmer lüften", bereich = Bereich.SONSTIGES, uhrzeit = 0))
        val essen = ritual(Ritual(titel = "Mittagessen", bereich = Bereich.ESSEN, uhrzeit = 1))
        heute()
        // The tap completes the airing duty, as the log assertion below shows.
        ui.tippe("Erledigt")
        ui.warteAuf("00:00 · erledigt")
        val log = runBlocking { db.ritualLogs().eintrag(lueften.id, Zeit.heuteTag())!! }
        assertEquals(Ausgang.ERLEDIGT to 10, log.ausgang to log.punkte)
        assertEquals(10, runBlocking { db.punkte().standEinmal() })
        ui.tippe("Essen erfassen")
        ui.warteAuf("Mahlzeiten")
        // Lunch only opens the meals screen and writes no log.
        assertNull(runBlocking { db.ritualLogs().eintrag(essen.id, Zeit.heuteTag()) })
    }

    @Test fun wasserNachtragen() {
        heute()
        ui.warteAuf("Der PC ist noch nicht verbunden.")   // geladen: die Liste springt nicht mehr
        ui.tippe("+300 ml")
        ui.warteAuf("300 ml heute")
        // Sums water over today's start and end bounds.
        assertEquals(300, runBlocking { db.wasser().summeEinmal(Zeit.beginnVonTag(Zeit.heuteTag()), Zeit.endeVonTag(Zeit.heuteTag())) })
    }

    @Test fun jetztPruefenStoesstDieBeweisArbeitAn() {
        // A waiting proof makes the check button appear.
        runBlocking { db.beweise().sichern(Beweis(ts = Zeit.jetzt(), ritualSchluessel = "", auftrag = "Glas", dateiName = "b.enc")) }
        heute()
        ui.tippe("Jetzt prüfen")
        val wm = WorkManager.getInstance(start.kontext)
        ui.waitUntil(30_000) { wm.getWorkInfosForUniqueWork("vorsatz_beweise_sofort").get().isNotEmpty() }
        // The periodic work is registered once when the app starts; the tap must not add a second
        // one.
        assertEquals(1, wm.getWorkInfosForUniqueWork("vorsatz_beweise").get().size)   // dazu alle 15 Minuten, seit dem Start
    }

    @Test fun fehlendeRechteFuehrenDerReiheNachInIhreEinstellung() {
        heute()
        // The list gives the order in which the repair button walks through the missing rights.
        ui.warteAuf("Es fehlt: Benachrichtigungen, Kamera, Anzeige über anderen Apps, Wächter (Bedienungshilfe).", teil = true)
        fun richte(): String? {
            ui.tippe("Richten lassen")
            // Starting the settings page can lag behind the tap, so the test waits for it.
            ui.waitUntil(30_000) { app.peekNextStartedActivity() != null }
            // nextStartedActivity removes the intent, so the next call sees only the following
            // start.
            return app.nextStartedActivity.action
        }
        // The first missing right, notifications, comes first; granting each one moves the button
        // to the next.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, richte())
        app.grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, richte())
        app.grantPermissions(Manifest.permission.CAMERA)
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, richte())
        ShadowSettings.setCanDrawOverlays(true)
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, richte())
    }

    /**
     * Kept so nachher can stop the server after each test.
     */
    private var update: UpdateStandIn? = null
    @After fun nachher() {
        schliesseAlle()
        update?.stop()
        // Clearing the property keeps a later test from reaching a stopped server.
        System.clearProperty("vorsatz.update.adresse")
    }

    /** Der Update-Server mit vorsatz.apk, vorsatz-2.apk und einer Versionsdatei, deren url [url] aus seiner Adresse macht. */
    private fun updateServer(code: Int, url: (String) -> String): File {
        val ordner = Files.createTempDirectory("update").toFile()
        // vorsatz.apk is the file a download falls back to in the foreign-host case below.
        File(ordner, "vorsatz.apk").writeText("PK alt")
        // 3000 bytes with a simple pattern, so a byte comparison shows the right file was saved.
        File(ordner, "vorsatz-2.apk").writeBytes(ByteArray(3000) { (it * 7).toByte() })
        val adresse = UpdateStandIn(ordner).also { update = it }.start()
        System.setProperty("vorsatz.update.adresse", adresse)
        // version.json is written after the server starts because its url needs the server's
        // address; version_name becomes "1.$code", so code 2 shows as 1.2.
        File(ordner, "version.json").writeText("""{"version_code":$code,"version_name":"1.$code","url":"${url(adresse)}","url_neo":""}""")
        return ordner
    }

    /** Tippt im Heute-Tab auf „Aktualisieren“ und liefert, was dem Paket-Installer übergeben wurde. */
    private fun aktualisiere(): ByteArray {
        heute()
        ui.warteAuf("Vorsatz 1.2 ist da.", teil = true)
        ui.tippe("Aktualisieren")
        // die Arbeit läuft im Hintergrund und übergibt den Start an den Hauptfaden
        ui.waitUntil(20_000) { shadowOf(Looper.getMainLooper()).idle(); app.peekNextStartedActivity() != null }
        val installer = app.nextStartedActivity
        // The download is passed on as a package archive through ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW to "application/vnd.android.package-archive", installer.action to installer.type)
        // The cached update.apk holds what the installer was given.
        return File(start.kontext.cacheDir, "update.apk").readBytes()
    }

    @Test fun neueVersionWirdAngebotenUndGeladen() {
        val ordner = updateServer(2) { "$it/vorsatz-2.apk" }
        // A newer code with a URL on the same server downloads exactly that file.
        assertArrayEquals(File(ordner, "vorsatz-2.apk").readBytes(), aktualisiere())
    }

    @Test fun nurNeuereVersionenUndNurApksVomEigenenServer() {
        val ordner = updateServer(1) { "$it/vorsatz-2.apk" }
        // Version code 1 is not offered as new.
        assertNull(runBlocking { UpdatePruefer.neueVersion() })
        updateServer(2) { "http://anderswo.example/vorsatz-2.apk" }
        // A URL on another host is not followed; the bytes fetched are those of vorsatz.apk on the
        // update server.
        assertArrayEquals("PK alt".toByteArray(), aktualisiere())
    }

    /** Stellt die Gerätezone so, dass es jetzt 12:00 Uhr ist. */
    private fun mittag(): TimeZone {
        val alt = TimeZone.getDefault()
        // Minutes since UTC midnight, in the range 0 to 1439.
        val utcMin = (System.currentTimeMillis() / 60_000 % 1440).toInt()
        // Offsetting by 720 - utcMin minutes makes local time 12:00; at 10:00 UTC utcMin is 600
        // and the offset +2 h, and across the whole day the offset stays between +12 h and -11:59.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds((720 - utcMin) * 60)))
        return alt
    }

    @Test fun stufeUndPunkteEinerPflicht() {
        val alt = mittag()
        // The finally block restores the zone even when an assertion fails.
        try { runBlocking {
            val speicher = Speicher(start.kontext)
            val a = ritual(Ritual(titel = "A", bereich = Bereich.SONSTIGES, uhrzeit = 11 * 60, stufenAbstandMin = 30))
            val b = ritual(Ritual(titel = "B", bereich = Bereich.SONSTIGES, uhrzeit = 10 * 60, stufenAbstandMin = 10, maxStufe = 4))
            // C is 10 minutes late; its 1-minute spacing is raised to 5, so it reaches stage 3
            // like A.
            ritual(Ritual(titel = "C", bereich = Bereich.SONSTIGES, uhrzeit = 11 * 60 + 50, stufenAbstandMin = 1))
            // D lies an hour ahead, so its stage is 0 and it is not overdue.
            ritual(Ritual(titel = "D", bereich = Bereich.SONSTIGES, uhrzeit = 13 * 60))
            // The mask leaves out exactly today's weekday bit, so E does not appear today.
            ritual(Ritual(titel = "E", bereich = Bereich.SONSTIGES, tageMaske = 0x7F xor (1 shl Zeit.wochentagIndex())))
            // 60 min zu spät bei 30 min Abstand: Stufe 3; 120 min bei 10: 13, höchstens 4; der Abstand ist mindestens 5 min
            val p = speicher.pflichtenHeute()
            assertEquals(listOf("B" to 4, "A" to 3, "C" to 3, "D" to 0), p.map { it.ritual.titel to it.stufe })
            assertEquals(listOf(true, true, true, false), p.map { it.ueberfaellig })
            // drei Tage Serie: 10 Punkte mal 1,1
            val heute = Zeit.heuteTag()
            // Three completed days before today for A alone.
            for (t in 1..3) db.ritualLogs().sichern(RitualLog(ritualId = a.id, epochTag = heute - t, ts = 0, ausgang = Ausgang.ERLEDIGT))
            speicher.erledige(a)
            // The second completion on the same day must add no further points.
            speicher.erledige(a)
            // Half of B's 10 points gives 5.
            speicher.erledige(b, multiplikator = 0.5)
            assertEquals(listOf(11, 5), listOf(a, b).map { db.ritualLogs().eintrag(it.id, heute)!!.punkte })
            // 11 for A and 5 for B make 16.
            assertEquals(16, speicher.punkteStandEinmal())
        } } finally { TimeZone.setDefault(alt) }
    }
}
