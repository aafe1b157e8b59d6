/*
 * Drives proof photos end to end, from the Heute tab through the camera, the encrypted store, the
 * database row and BeweisArbeit, and checks what follows for state, log, points, locks, meals and
 * notifications. Most tests open the UI with zumBeweis, wait for eingereicht to see the row, then
 * run the worker once by hand through arbeite instead of waiting for WorkManager. The PC is the
 * fake server set up by start.pcEinrichten; stopping it or pointing at a silent socket models an
 * unreachable or slow PC. The worker also deletes old proof files that nothing references, which
 * the last test checks.
 */
package com.dravivel.vorsatz.heute

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import com.dravivel.vorsatz.AppStart
import com.dravivel.vorsatz.foto
import com.dravivel.vorsatz.neuerProzess
import com.dravivel.vorsatz.fotografiere
import com.dravivel.vorsatz.oeffne
import com.dravivel.vorsatz.schliesseAlle
import com.dravivel.vorsatz.tippe
import com.dravivel.vorsatz.warteAuf
import com.dravivel.vorsatz.MainActivity
import com.dravivel.vorsatz.data.Ausgang
import com.dravivel.vorsatz.data.Bereich
import com.dravivel.vorsatz.data.Beweis
import com.dravivel.vorsatz.data.BeweisStand
import com.dravivel.vorsatz.data.FortschrittFoto
import com.dravivel.vorsatz.data.Mahlzeit
import com.dravivel.vorsatz.data.Ritual
import com.dravivel.vorsatz.data.Speicher
import com.dravivel.vorsatz.data.Sperre
import com.dravivel.vorsatz.data.VorsatzDb
import com.dravivel.vorsatz.data.Zeit
import com.dravivel.vorsatz.enforce.BeweisArbeit
import com.dravivel.vorsatz.net.PcClient
import com.dravivel.vorsatz.proof.BeweisAblauf
import com.dravivel.vorsatz.proof.BeweisSpeicher
import java.io.File
import java.net.ServerSocket
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Beweisfotos (C1–C4), ihre Abnahme am PC (M1) und was dabei mit Stand, Punkten und Fotos geschieht. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BeweisTest {
    /**
     * The app must be set up before the compose rule starts, hence the explicit rule order.
     */
    @get:Rule(order = 0) val start = AppStart(eingerichtet = true)
    @get:Rule(order = 1) val ui = createEmptyComposeRule()
    /**
     * A getter, so every access asks VorsatzDb.hole again rather than holding one instance.
     */
    private val db get() = VorsatzDb.hole(start.kontext)
    private val wasser = Ritual(titel = "Wasser trinken", bereich = Bereich.WASSER, beweisAuftrag = "Foto vom vollen Glas", schluessel = "wasser")
    // ohne Stichwort und Bereich urteilt das Gerät nicht, der Bildschirm fragt vorab nach dem PC
    private val giessen = Ritual(titel = "Blumen gießen", bereich = Bereich.SONSTIGES)

    @After fun nachher() = schliesseAlle()
    @Before fun vorher() {
        neuerProzess()
        // Granting camera and notifications up front keeps permission prompts out of the flow and
        // lets meldungen see posted notifications.
        shadowOf(start.kontext as Application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS)
    }

    /**
     * The returned copy carries the generated id, which the lock, the log and the proof rows refer
     * to.
     */
    private fun ritual(r: Ritual) = runBlocking { r.copy(id = db.rituale().sichern(r)) }
    private fun sperre(r: Ritual) = runBlocking { db.sperren().sichern(Sperre(ritualId = r.id, ritualSchluessel = r.schluessel, auftrag = r.titel, beginnTs = Zeit.jetzt())) }
    /**
     * Calls doWork directly and blocks until it returns, so the result is known before the next
     * assertion.
     */
    private fun arbeite() = runBlocking { TestListenableWorkerBuilder<BeweisArbeit>(start.kontext).build().doWork() }
    private fun log(r: Ritual) = runBlocking { db.ritualLogs().eintrag(r.id, Zeit.heuteTag()) }
    /**
     * Keyed by reason, so two bookings with the same reason collapse into one entry and only the
     * last is kept.
     */
    private fun buchungen() = runBlocking { db.punkte().letzte().first() }.associate { it.grund to it.punkte }
    /**
     * Reads each notification's title extra, which is where Notification.Builder puts the title.
     */
    private fun meldungen() = shadowOf(start.kontext.getSystemService(NotificationManager::class.java)).allNotifications
        .map { it.extras.getString("android.title") }
    /** Der eingereichte Beweis, sobald er in der Datenbank steht. */
    private fun eingereicht(): Beweis {
        // Waits up to 30 s, because submission runs in the background after the shutter.
        ui.waitUntil(30_000) { runBlocking { db.beweise().alleDateinamen() }.isNotEmpty() }
        // single fails if more or fewer than one proof was stored.
        return runBlocking { db.beweise().letzte().first() }.single()
    }
    /** Vom Heute-Tab zum Beweis der einzigen Pflicht. */
    private fun zumBeweis() = oeffne(MainActivity::class.java).also { ui.tippe("Beweis") }

    @Test fun fotoBeweisVonHeuteBisZurAbnahmeAmPc() {
        start.pcEinrichten()
        val r = ritual(wasser)
        sperre(r)
        val szene = zumBeweis()
        ui.warteAuf("Foto vom vollen Glas")
        ui.fotografiere(szene)
        ui.warteAuf("Der Beweis wird geprüft.")
        val b = eingereicht()
        assertEquals(BeweisStand.WARTET to r.id, b.stand to b.ritualId)
        val datei = File(start.kontext.filesDir, "beweise/" + b.dateiName).readBytes()
        // 0xFF 0xD8 is the JPEG start-of-image marker.
        assertFalse(datei[0] == 0xFF.toByte() && datei[1] == 0xD8.toByte())   // verschlüsselt, kein JPEG
        // Submitting also enqueues the immediate unique work; the test only checks that it was
        // queued and then runs the worker itself.
        ui.waitUntil(30_000) { WorkManager.getInstance(start.kontext).getWorkInfosForUniqueWork("vorsatz_beweise_sofort").get().isNotEmpty() }

        assertEquals(ListenableWorker.Result.success(), arbeite())
        ui.warteAuf("Angenommen.", teil = true)
        assertEquals(BeweisStand.BESTANDEN to "pc", runBlocking { db.beweise().nach(b.id)!! }.let { it.stand to it.quelle })
        // The day's log is completed, points to this proof and carries the full 10 points.
        assertEquals(Triple(Ausgang.ERLEDIGT, b.id, 10), log(r)!!.let { Triple(it.ausgang, it.beweisId, it.punkte) })
        assertEquals(mapOf("Wasser trinken" to 10), buchungen())   // die Sperre geht ohne Notausgang-Abzug zu
        assertNull(runBlocking { db.sperren().offeneSperreEinmal() })
        // ausstieg false means the lock was closed by the proof and not by the emergency exit.
        assertFalse(runBlocking { db.sperren().letzteBeendete()!! }.ausstieg)
        assertTrue("Beweis angenommen" in meldungen())
    }

    @Test fun mahlzeitMitBeschreibungWirdAbgenommenUndAusgewertet() {
        start.pcEinrichten()
        // Teaches the PC a food; 200 g at 130 kcal per 100 g gives the 260 kcal expected below.
        runBlocking { PcClient(start.einstellungen.jetzt()).lebensmittelLernen("Reis", 130.0, 2.7, 28.0, 0.3) }
        val r = ritual(Ritual(titel = "Mittagessen", bereich = Bereich.ESSEN, beweisAuftrag = "Foto vom Mittagessen"))
        val szene = zumBeweis()
        ui.fotografiere(szene)
        ui.warteAuf("Das ist kein Urteil über deinen Ernährungsplan.")
        // The optional note is the only thing the PC gets to work out dish and amount.
        ui.onNodeWithText("Was ist es, wo hast du es gekauft? (freiwillig)").performTextInput("200 g Reis")
        ui.tippe("Foto einreichen")
        val b = eingereicht()
        assertEquals("200 g Reis", b.notiz)
        arbeite()
        val m = runBlocking { db.mahlzeiten().imZeitraumEinmal(0, Long.MAX_VALUE) }.single()
        // The meal row reuses the proof's file name as its picture.
        assertEquals(Triple("Reis", 260, b.dateiName), Triple(m.gericht, m.kcal, m.bildDatei))
        assertEquals(Ausgang.ERLEDIGT, log(r)!!.ausgang)
    }

    @Test fun aufEhrenwortHalbePunkteUndDieSperreDieserPflichtGehtZu() {
        start.pcEinrichten()
        // With the PC down, the honour button is the only way to finish the duty.
        start.pc.stop()
        val r = ritual(giessen)
        sperre(r)
        zumBeweis()
        ui.tippe("Auf mein Ehrenwort")
        ui.warteAuf("Auf Ehrenwort erledigt — halbe Punkte.", teil = true)
        // Half of the ritual's 10 points, rounded to 5.
        assertEquals(Ausgang.ERLEDIGT to 5, log(r)!!.let { it.ausgang to it.punkte })
        assertEquals(mapOf("Blumen gießen" to 5), buchungen())
        assertFalse(runBlocking { db.sperren().letzteBeendete()!! }.ausstieg)
        // No lock stays open after the honour claim.
        assertNull(runBlocking { db.sperren().offeneSperreEinmal() })
    }

    @Test fun ohnePcWartetDerBeweisInDerWarteschlange() {
        start.pcEinrichten()
        start.pc.stop()
        // No lock is opened here, so the screen just waits and can be left.
        val r = ritual(giessen)
        val szene = zumBeweis()
        ui.warteAuf("Dein PC ist gerade nicht erreichbar.")
        ui.tippe("Ich mache trotzdem ein Foto")
        ui.fotografiere(szene)
        ui.warteAuf("Der Beweis wird geprüft.")
        val b = eingereicht()
        assertEquals(ListenableWorker.Result.success(), arbeite())
        val danach = runBlocking { db.beweise().nach(b.id)!! }
        // One failed attempt leaves the proof waiting, with the count and error text kept for the
        // next run.
        assertEquals(Triple(BeweisStand.WARTET, 1, "Der PC ist gerade nicht erreichbar."), Triple(danach.stand, danach.versuche, danach.letzterFehler))
        // No log is written while the proof is still waiting.
        assertNull(log(r))
        ui.tippe("In den Hintergrund")
        ui.warteAuf("PFLICHTEN HEUTE")
    }

    @Test fun einLangsamerPcNimmtDerLaufendenEinreichungNichtDenBildschirm() {
        // Port 0 lets the system pick a free port.
        val stumm = ServerSocket(0)   // nimmt Verbindungen an und schweigt
        start.pcAdresse = "http://localhost:${stumm.localPort}"
        start.pcEinrichten()
        ritual(giessen)
        val szene = zumBeweis()
        ui.fotografiere(szene)
        ui.warteAuf("Der Beweis wird geprüft.")
        Thread.sleep(6_000)   // der Puls gibt nach 5 s auf
        ui.waitForIdle()
        // The submission screen must still be showing after the slow PC gave up.
        ui.onNodeWithText("Der Beweis wird geprüft.").assertExists()
        // Closing the socket frees the port for later tests.
        stumm.close()
    }

    @Test fun abgelehnteUndVerloreneBeweise() {
        start.pcEinrichten()
        val r = ritual(wasser)
        val ablauf = BeweisAblauf(start.kontext)
        // Brightness 20 yields a dark photo; the last argument is passed as 0 in every call here.
        val dunkel = runBlocking { ablauf.einreichen(r, "Glas", "wasser", foto(hell = 20), 0) }
        // A proof with no ritual and an empty key.
        val verloren = runBlocking { ablauf.einreichen(null, "Zettel", "", foto(), 0) }
        // Removing the encrypted file before the worker runs models a lost photo.
        runBlocking { BeweisSpeicher(start.kontext).loesche(db.beweise().nach(verloren)!!.dateiName) }
        arbeite()
        val d = runBlocking { db.beweise().nach(dunkel)!! }
        assertEquals(BeweisStand.ABGELEHNT to "pc", d.stand to d.quelle)
        assertTrue(d.urteil, "zu dunkel" in d.urteil)
        assertEquals(BeweisStand.ABGELEHNT to "Das Foto ist nicht mehr auffindbar.", runBlocking { db.beweise().nach(verloren)!! }.let { it.stand to it.urteil })
        // ein Viertel der Punkte, mindestens 2; das verlorene Foto kostet nichts
        assertEquals(mapOf("Beweis abgelehnt: Glas" to -2), buchungen())
        // A rejected proof writes no log for the ritual.
        assertNull(log(r))
        assertTrue("Beweis abgelehnt" in meldungen())
    }

    @Test fun nachpruefungDerGeraeteUrteile() {
        start.pcEinrichten()
        val pc = PcClient(runBlocking { start.einstellungen.jetzt() })
        runBlocking { pc.lebensmittelLernen("Reis", 130.0, 2.7, 28.0, 0.3) }
        val r = ritual(wasser)
        val essen = ritual(Ritual(titel = "Mittagessen", bereich = Bereich.ESSEN))
        val abend = ritual(Ritual(titel = "Abendessen", bereich = Bereich.ESSEN))
        // so, wie einreichenMitUrteil ein am Gerät bestandenes Foto ablegt
        fun amGeraetBestanden(r: Ritual, jpeg: ByteArray) = runBlocking {
            val id = BeweisAblauf(start.kontext).einreichen(r, r.titel, r.schluessel, jpeg, 0, "200 g Reis")
            // Marks the row as passed on the device and flags it for a second check on the PC.
            val b = db.beweise().nach(id)!!.copy(stand = BeweisStand.BESTANDEN, urteil = "erkannt", quelle = "geraet", geprueftTs = Zeit.jetzt(), nachpruefung = true)
            db.beweise().aendern(b)
            // Completing the ritual with the proof id books its points before the PC has seen the
            // photo.
            Speicher(start.kontext).erledige(r, id)
            b
        }
        val falsch = amGeraetBestanden(r, foto(hell = 20))
        val schonErfasst = amGeraetBestanden(essen, foto())
        val neu = amGeraetBestanden(abend, foto())
        // A meal already tied to this proof's file, so the re-check must not add a second one.
        runBlocking { db.mahlzeiten().sichern(Mahlzeit(ts = Zeit.jetzt(), gericht = "Suppe", kcal = 300, eiweissG = 5.0, kohlenhydrateG = 30.0, fettG = 9.0, bildDatei = schonErfasst.dateiName)) }
        assertEquals(3, runBlocking { db.beweise().zurNachpruefung() }.size)
        arbeite()
        val f = runBlocking { db.beweise().nach(falsch.id)!! }
        // The PC overrules the device: the source becomes "geraet-pc" and the re-check flag is
        // cleared.
        assertEquals(Triple(BeweisStand.ABGELEHNT, "geraet-pc", false), Triple(f.stand, f.quelle, f.nachpruefung))
        // die vergebenen 10 zurück und ein Viertel Abzug
        assertEquals(-12, buchungen()["Nachprüfung: Wasser trinken nicht bestätigt"])
        // A confirmed device verdict is kept with the source "geraet+pc".
        assertEquals("geraet+pc" to false, runBlocking { db.beweise().nach(schonErfasst.id)!! }.let { it.quelle to it.nachpruefung })
        // After one worker run no proof is left waiting for a re-check.
        assertTrue(runBlocking { db.beweise().zurNachpruefung() }.isEmpty())
        // die schon erfasste Mahlzeit kommt nicht doppelt, die neue wird ausgewertet
        val m = runBlocking { db.mahlzeiten().imZeitraumEinmal(0, Long.MAX_VALUE) }.associate { it.bildDatei to it.gericht }
        assertEquals(mapOf(schonErfasst.dateiName to "Suppe", neu.dateiName to "Reis"), m)
    }

    @Test fun fotosOhneBezugGehenNach60Tagen() {
        // The same directory the submission path writes proof files into.
        val ordner = File(start.kontext.filesDir, "beweise").apply { mkdirs() }
        val tag = 86_400_000L
        // Backdates the modification time by the given number of days, which is what the cleanup
        // looks at.
        fun datei(name: String, tage: Int) = File(ordner, name).apply { writeText("x"); setLastModified(System.currentTimeMillis() - tage * tag) }
        // Only los.enc is both older than 60 days and unreferenced; jung.enc is young, and the
        // other three are referenced by a proof, a progress photo and a meal.
        val dateien = listOf(datei("los.enc", 61), datei("jung.enc", 59), datei("beweis.enc", 61), datei("fortschritt.enc", 61), datei("mahlzeit.enc", 61))
        runBlocking {
            // ts = 1 makes the rows as old as possible, so the files are kept only because a row
            // refers to them.
            db.beweise().sichern(Beweis(ts = 1, ritualSchluessel = "", auftrag = "alt", dateiName = "beweis.enc", stand = BeweisStand.BESTANDEN))
            db.fortschritt().sichern(FortschrittFoto(ts = 1, pose = "vorne", dateiName = "fortschritt.enc"))
            db.mahlzeiten().sichern(Mahlzeit(ts = 1, gericht = "Brot", kcal = 200, eiweissG = 6.0, kohlenhydrateG = 40.0, fettG = 1.0, bildDatei = "mahlzeit.enc"))
        }
        assertEquals(ListenableWorker.Result.success(), arbeite())
        // Only the first file, los.enc, must be gone.
        assertEquals(listOf(false, true, true, true, true), dateien.map { it.exists() })
    }
}
