/*
 * Checks the escalation run and its notifications under Robolectric at a chosen local time.
 * Geraeteuhr shifts the default time zone so the app's clock reads a set minute. Each test
 * prepares rituals, medicines, tasks or fun-app use, calls Eskalation.pruefe directly or runs
 * EskalationsArbeit, then reads notifications back from the shadow NotificationManager by id. Many
 * tests run pruefe twice, or again after cancelAll, to show that a second run posts or books
 * nothing new. Notification permission is granted, and neuerProzess runs before and after each
 * test so state does not carry over.
 */
package com.dravivel.vorsatz.enforce

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import com.dravivel.vorsatz.AppStart
import com.dravivel.vorsatz.neuerProzess
import com.dravivel.vorsatz.schliesseAlle
import com.dravivel.vorsatz.tippe
import com.dravivel.vorsatz.warteAuf
import com.dravivel.vorsatz.bereiche.ZieleTest
import com.dravivel.vorsatz.bereiche.oeffne
import com.dravivel.vorsatz.bereiche.schreibe
import com.dravivel.vorsatz.MainActivity
import com.dravivel.vorsatz.data.Aufgabe
import com.dravivel.vorsatz.data.Ausgang
import com.dravivel.vorsatz.data.Bereich
import com.dravivel.vorsatz.data.Mahlzeit
import com.dravivel.vorsatz.data.MedEinnahme
import com.dravivel.vorsatz.data.Medikament
import com.dravivel.vorsatz.data.Ritual
import com.dravivel.vorsatz.data.RitualLog
import com.dravivel.vorsatz.data.Speicher
import com.dravivel.vorsatz.data.VorsatzDb
import com.dravivel.vorsatz.data.Zeit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Die Eskalationsleiter (O2) mit ihren Mitteilungen (O1): Stufen, Sperre, Verpasstes, Tageserinnerungen, Spaß-Abrechnung. */
@RunWith(RobolectricTestRunner::class)
class EskalationTest {
    @get:Rule(order = 0) val start = AppStart(eingerichtet = true)
    /**
     * Runs after the app setup; its after restores the time zone before Compose tears down.
     */
    @get:Rule(order = 1) val uhr = Geraeteuhr()
    @get:Rule(order = 2) val ui = createEmptyComposeRule()

    private val ctx get() = start.kontext
    private val db get() = VorsatzDb.hole(ctx)
    private val nm get() = ctx.getSystemService(NotificationManager::class.java)!!
    private val mitteilungen get() = shadowOf(nm)

    @Before fun an() {
        shadowOf(ctx as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        neuerProzess()
    }

    @After fun aus() = neuerProzess()

    private fun pruefe() = runBlocking { Eskalation.pruefe(ctx) }
    /**
     * Escalation notifications use 2000 plus the ritual id, e.g. ritual 31 is looked for under
     * 2031. Null when none is posted or it was cancelled.
     */
    private fun mitteilung(rid: Long): Notification? = mitteilungen.getNotification(2000 + rid.toInt())
    /**
     * On a missing extra, toString of null gives the text "null" instead of throwing.
     */
    private fun Notification.titel() = extras.getCharSequence(Notification.EXTRA_TITLE).toString()
    private fun Notification.text() = extras.getCharSequence(Notification.EXTRA_TEXT).toString()

    /**
     * The worker path: doWork must succeed and post the escalation with the text from the PC
     * service that pcEinrichten sets up.
     */
    @Test fun dieArbeitErinnertMitDemTextVomPc() = runBlocking {
        start.pcEinrichten()
        uhr.auf(12 * 60)
        // Due at 10:55 while the clock reads 12:00:30, so 65 minutes late.
        db.rituale().sichern(Ritual(id = 31, titel = "Laufen", bereich = Bereich.TRAINING, uhrzeit = 12 * 60 - 65))
        assertEquals(ListenableWorker.Result.success(), TestListenableWorkerBuilder<EskalationsArbeit>(ctx).build().doWork())
        val n = mitteilung(31)!!   // 65 min Verzug, je 30 min eine Stufe: Stufe 3
        assertEquals(Benachrichtigung.KANAL_ESKALATION, n.channelId)
        assertEquals("Jetzt wird es Zeit", n.titel())
        assertEquals("„Laufen“ (Training) ist seit 65 Minuten überfällig. Mach es jetzt!!!", n.text())
    }

    @Test fun stufeFuenfMahntLautUndDerTippFuehrtZumBeweis() {
        uhr.auf(12 * 60)
        // Due at 09:50, 130 minutes late. Steps of 30 minutes give stage 1 + 130/30 = 5, as 1 +
        // 65/30 = 3 does above.
        val ritual = Ritual(id = 32, titel = "Wasser", bereich = Bereich.WASSER, beweisAuftrag = "Foto vom vollen Glas", uhrzeit = 12 * 60 - 130)
        runBlocking { db.rituale().sichern(ritual) }
        pruefe()
        val n = mitteilung(32)!!
        assertEquals(Benachrichtigung.KANAL_ESKALATION, n.channelId)
        assertEquals(Notification.CATEGORY_ALARM, n.category)
        // The top stage is an ongoing alarm with a full-screen intent to SperrActivity and a
        // single proof action.
        assertTrue(n.flags and Notification.FLAG_ONGOING_EVENT != 0)
        assertEquals(SperrActivity::class.java.name, shadowOf(n.fullScreenIntent).savedIntent.component?.className)
        assertEquals("Beweis aufnehmen", n.actions.single().title)

        // Launching the content intent's saved Intent must open the app on the proof task, shown
        // by its instruction text.
        ActivityScenario.launch<MainActivity>(shadowOf(n.contentIntent).savedIntent)
        ui.waitUntil(30_000) { ui.onAllNodesWithText("Foto vom vollen Glas").fetchSemanticsNodes().isNotEmpty() }

        runBlocking { Speicher(ctx).erledige(ritual) }
        pruefe()
        // Once the ritual is done, the next check cancels its notification.
        assertNull(mitteilung(32))
    }

    /**
     * At 10:10:30 the ritual due at 10:00 is 10 minutes late, stage 1. Thirty more minutes give
     * stage 2, and ninety more, 130 in all, give the last stage. That stage locks the phone only
     * because locks are allowed.
     */
    @Test fun stufenFolgenDemVerzugUndDieLetzteSperrt() {
        start.pcEinrichten()
        uhr.auf(10 * 60 + 10)
        runBlocking { start.einstellungen.setzeSperrenErlaubt(true) }
        // Der PC zerlegt das Ziel: „Wasser trinken“ täglich um 10:00, Wasser darf sperren; Lesen und Messen nicht.
        ui.oeffne("Ziele")
        ui.schreibe(ZieleTest.EINGABE, "Mehr lesen und Wasser trinken")
        ui.tippe("Ziel anlegen und zerlegen lassen")
        ui.warteAuf("3 tägliche Pflichten angelegt.")
        schliesseAlle()
        // single fails unless the goal yielded exactly one such ritual.
        val id = runBlocking { db.rituale().alle().first() }.single { it.titel == "Wasser trinken" && it.zielId != null }.id
        pruefe()
        assertEquals(Benachrichtigung.KANAL_PFLICHT to "Erinnerung", mitteilung(id)!!.let { it.channelId to it.titel() })
        nm.cancelAll()
        pruefe()
        // After cancelAll, a check at the same stage posts nothing again, so each stage is
        // announced once.
        assertNull("gleiche Stufe bleibt still", mitteilung(id))
        uhr.weiter(30)
        pruefe()
        assertEquals(Benachrichtigung.KANAL_PFLICHT to "Immer noch offen", mitteilung(id)!!.let { it.channelId to it.titel() })
        // No lock exists before the last stage.
        assertNull(runBlocking { db.sperren().offeneSperreEinmal() })
        uhr.weiter(90)   // 130 min: Stufe 5, die letzte
        pruefe()
        // Run twice, the lock list must still hold one entry for the ritual.
        pruefe()
        assertEquals("Handy gesperrt", mitteilung(id)!!.titel())
        assertEquals(listOf(id), runBlocking { db.sperren().verlauf().first() }.map { it.ritualId })
        assertTrue(generateSequence { shadowOf(ctx as Application).nextStartedActivity }.any { it.component?.className == SperrActivity::class.java.name })
    }

    /**
     * Only ritual 34 counts as missed yesterday: 35 has a done log, 36 was created today, and 37's
     * day mask leaves out yesterday. Its 10 points cost −5, booked once in both the log and the
     * points list despite two runs.
     */
    @Test fun gestrigesVersaeumnisKostetEinmal() = runBlocking {
        val gestern = Zeit.heuteTag() - 1
        // Start of the day before yesterday in milliseconds, so these rituals existed for all of
        // yesterday.
        val alt = Zeit.beginnVonTag(gestern) - 86_400_000L
        db.rituale().sichern(Ritual(id = 34, titel = "Dehnen", bereich = Bereich.TRAINING, punkte = 10, uhrzeit = 24 * 60 - 1, erstelltTs = alt))
        db.rituale().sichern(Ritual(id = 35, titel = "Erledigt", bereich = Bereich.TRAINING, uhrzeit = 24 * 60 - 1, erstelltTs = alt))
        db.rituale().sichern(Ritual(id = 36, titel = "Neu", bereich = Bereich.TRAINING, uhrzeit = 24 * 60 - 1, erstelltTs = Zeit.jetzt()))
        db.rituale().sichern(Ritual(id = 37, titel = "Nicht gestern", bereich = Bereich.TRAINING, uhrzeit = 24 * 60 - 1,
            erstelltTs = alt, tageMaske = 0x7F xor (1 shl Zeit.wochentagIndex(gestern))))
        db.ritualLogs().sichern(RitualLog(ritualId = 35, epochTag = gestern, ts = alt, ausgang = Ausgang.ERLEDIGT))
        pruefe()
        pruefe()
        val logs = db.ritualLogs().vomTagEinmal(gestern).filter { it.ausgang == Ausgang.VERPASST }
        assertEquals(listOf(34L to -5), logs.map { it.ritualId to it.punkte })
        assertEquals(listOf("Verpasst: Dehnen" to -5), db.punkte().letzte().first().map { it.grund to it.punkte })
    }

    /**
     * At 08:30 nothing is due. At 19:30 the daily medicine is due; the two-day one taken a day ago
     * is not; the one with times 21:00,20:00 waits for its earliest time, 20:00. Protein shows 120
     * − 85 = 35 g missing. A second run after cancelAll posts nothing.
     */
    @Test fun praeparateAufgabenUndEiweissMeldenSichEinmalAmTag() = runBlocking {
        start.einstellungen.setzeTagesziele(2000, 120, 2000)
        val taeglich = db.medikamente().sichern(Medikament(name = "Vitamin D"))
        val jedenZweiten = db.medikamente().sichern(Medikament(name = "Eisen", intervallTage = 2))
        val abends = db.medikamente().sichern(Medikament(name = "Melatonin", zeiten = "21:00,20:00"))
        db.medikamente().einnahmeSichern(MedEinnahme(medId = jedenZweiten, ts = Zeit.jetzt() - 86_400_000L))
        db.aufgaben().sichern(Aufgabe(titel = "Steuer", faelligTs = Zeit.jetzt()))
        db.mahlzeiten().sichern(Mahlzeit(ts = Zeit.jetzt(), gericht = "Quark", kcal = 300, eiweissG = 85.0, kohlenhydrateG = 10.0, fettG = 1.0))
        uhr.auf(8 * 60 + 30)
        pruefe()
        assertEquals(0, mitteilungen.allNotifications.size)
        uhr.auf(19 * 60 + 30)
        pruefe()
        // Medicine reminders use 900000 plus the medicine id; 899998 holds the task reminder and
        // 899999 the protein reminder.
        assertEquals("Einnahme fällig: Vitamin D", mitteilung(900_000L + taeglich)!!.titel())
        assertNull(mitteilung(900_000L + jedenZweiten))
        assertNull("erst ab 20:00", mitteilung(900_000L + abends))
        assertEquals("Heute fällig" to "Steuer", mitteilung(899_998L)!!.let { it.titel() to it.text() })
        assertTrue(mitteilung(899_999L)!!.text().startsWith("Dir fehlen heute noch 35 g Eiweiß."))
        nm.cancelAll()
        pruefe()
        assertEquals(0, mitteilungen.allNotifications.size)
    }

    /**
     * At 23:50:30, 40 minutes used against 30 of budget and 10 of credit leave 30 + 10 − 40 = 0.
     * Twenty minutes later the new day restores the full budget. Two checks book the past day
     * once, with the two shares 8 + 7 = 15 points.
     */
    @Test fun spassKontoWirdNachMitternachtEinmalAbgerechnet() = runBlocking {
        start.einstellungen.setzeSpass(true, 30, 10, 15, "")
        uhr.auf(23 * 60 + 50)
        SpassRegeln.buche(ctx, 40 * 60_000L)
        SpassRegeln.schreibeGut(ctx, 10 * 60_000L)
        assertEquals(0L, SpassRegeln.uebrigMs(ctx, 30))
        uhr.weiter(20)
        assertEquals(30 * 60_000L, SpassRegeln.uebrigMs(ctx, 30))   // neuer Tag, Gutschrift verfällt
        pruefe()
        pruefe()
        // knappes Budget: (1 - 30/180) * 10 = 8; wenig genutzt: (1 - 40/180) * 10 = 7
        assertEquals(listOf("Spaß-Apps: Zurückhaltung (40 min genutzt)" to 15), db.punkte().letzte().first().map { it.grund to it.punkte })
    }
}
