/*
 * Tests the food tab in two ways: through Compose UI tests on MainActivity, and through
 * EssenModell without a screen. Meals, water, rituals and settings are written straight into
 * VorsatzDb beforehand. The tests cover the daily balance against goals, turning a camera photo
 * into a meal, party meals, corrections and re-evaluation, deletion, the water buttons, the
 * weekly-plan worker and its display on Heute, and suggestions. lehre teaches PcClient a food, and
 * pcWertet asks how a description is rated, so a test can check what the PC has learned. Model
 * results arrive on the main loop, so every wait idles the main looper while it polls.
 */
package com.dravivel.vorsatz.essen

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import com.dravivel.vorsatz.AppStart
import com.dravivel.vorsatz.kameraAntwortet
import com.dravivel.vorsatz.MainActivity
import com.dravivel.vorsatz.data.Ausgang
import com.dravivel.vorsatz.data.Bereich
import com.dravivel.vorsatz.data.Essensbilanz
import com.dravivel.vorsatz.data.Mahlzeit
import com.dravivel.vorsatz.data.Medikament
import com.dravivel.vorsatz.data.Ritual
import com.dravivel.vorsatz.data.RitualLog
import com.dravivel.vorsatz.data.VorsatzDb
import com.dravivel.vorsatz.data.WasserEintrag
import com.dravivel.vorsatz.data.Zeit
import com.dravivel.vorsatz.enforce.WochenplanArbeit
import com.dravivel.vorsatz.net.MahlzeitErgebnis
import com.dravivel.vorsatz.net.PcClient
import com.dravivel.vorsatz.net.Ruf
import com.dravivel.vorsatz.proof.BeweisSpeicher
import com.dravivel.vorsatz.ui.EssenModell
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Der Essen-Tab: Tagesbilanz, Foto zur Mahlzeit, Feier, Korrektur, Wasser, Wochenplan, Vorschlag (Issue 8). */
@RunWith(RobolectricTestRunner::class)
class EssenTest {
    @get:Rule(order = 0) val start = AppStart(eingerichtet = true)
    @get:Rule(order = 1) val ui = createEmptyComposeRule()

    /** Die Fabrik der AndroidViewModels merkt sich statisch die erste Application; jeder Test hat eine neue. */
    @Before fun frischeViewModelFabrik() = ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
        .run { isAccessible = true; set(null, null) }
    /**
     * The Application type is needed by shadowOf(...).grantPermissions and by EssenModell.
     */
    private val ctx get() = start.kontext as Application
    private val db get() = VorsatzDb.hole(ctx)
    /**
     * Reads every meal over the range 0 to Long.MAX_VALUE, whatever its day.
     */
    private fun mahlzeiten() = runBlocking { db.mahlzeiten().imZeitraumEinmal(0, Long.MAX_VALUE) }
    /**
     * Each meal carries a fixed 10 g of carbs and 5 g of fat, so every meal adds exactly that to
     * the balance. The call returns the saved meal's id, which neuAuswertenMitBeschreibung
     * compares later.
     */
    private fun mahlzeit(gericht: String, kcal: Int, eiweiss: Double, ts: Long = Zeit.jetzt(), bild: String? = null) =
        runBlocking { db.mahlzeiten().sichern(Mahlzeit(ts = ts, gericht = gericht, kcal = kcal, eiweissG = eiweiss, kohlenhydrateG = 10.0, fettG = 5.0, bildDatei = bild)) }
    /**
     * Teaches kcal and protein per 100 g, with carbs and fat set to 0, over the connection in the
     * current settings.
     */
    private fun lehre(name: String, kcal: Double, eiweiss: Double) =
        runBlocking { PcClient(start.einstellungen.jetzt()).lebensmittelLernen(name, kcal, eiweiss, 0.0, 0.0) }
    /** Was der PC-Stand-in aus einer Beschreibung rechnet: so prüft der Test, was er gelernt hat. */
    private fun pcWertet(notiz: String) =
        (runBlocking { PcClient(start.einstellungen.jetzt()).werteMahlzeit(jpeg(), notiz) } as Ruf.Gut<MahlzeitErgebnis>).wert

    /**
     * teil = true matches the text as a substring, while false needs the node's whole text.
     */
    private fun warteAuf(text: String, teil: Boolean = true) = warteBis { ui.onAllNodesWithText(text, substring = teil).fetchSemanticsNodes().isNotEmpty() }
    // waitUntil allein lässt die Hauptschleife nicht laufen; ohne waitForIdle käme kein Ergebnis des Modells an
    private fun warteBis(bis: () -> Boolean) = ui.waitUntil(30_000) { ui.waitForIdle(); bis() }
    /** Für Modell-Tests ohne Bildschirm: die Hauptschleife laufen lassen, bis [bis] gilt. */
    private fun warte(bis: () -> Boolean) {
        // A 30-second deadline on wall time, the same limit that warteBis uses.
        val ende = System.currentTimeMillis() + 30_000
        while (!bis()) {
            check(System.currentTimeMillis() < ende) { "Zeit abgelaufen" }
            // Idling the main looper delivers posted results, and the 20 ms sleep gives background
            // work time between checks.
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20)
        }
    }

    /**
     * Requiring a click action selects the tab itself rather than other nodes that carry the same
     * text.
     */
    private fun tab(name: String) = ui.onNode(hasText(name) and hasClickAction()).performClick()
    private fun essen(): ActivityScenario<MainActivity> =
        ActivityScenario.launch(MainActivity::class.java).also { warteAuf("Heute"); tab("Essen"); warteAuf("Wasser heute") }
    /** Die Liste des Tabs bis zu [text] rollen (nur sichtbare Zeilen einer LazyColumn gibt es). */
    private fun zu(text: String, teil: Boolean = true): SemanticsNodeInteraction {
        // Scrolling to the row fails until its data has loaded, so it is retried until it
        // succeeds; the found node is then scrolled fully into view.
        warteBis { runCatching { ui.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(text, teil)) }.isSuccess }
        return ui.onNodeWithText(text, teil).performScrollTo()
    }

    private fun jpeg(): ByteArray {
        val b = BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB)
        // Draws a 64×48 checkerboard of 8-pixel squares in two colours, so the JPEG holds a real,
        // non-uniform image.
        for (x in 0 until 64) for (y in 0 until 48) b.setRGB(x, y, if ((x / 8 + y / 8) % 2 == 0) 0xE0C080 else 0x604020)
        return ByteArrayOutputStream().also { ImageIO.write(b, "jpg", it) }.toByteArray()
    }

    // D1
    @Test fun derTagStehtGegenDieZiele() {
        runBlocking {
            // Goals: 2000 kcal, 120 g protein and 2500 ml of water.
            start.einstellungen.setzeTagesziele(2000, 120, 2500)
            db.wasser().sichern(WasserEintrag(ts = Zeit.jetzt(), ml = 300))
        }
        mahlzeit("Reis", 600, 25.0)
        mahlzeit("Quark", 200, 15.5)
        essen()
        warteAuf("800 kcal")
        // Worked example: 600 + 200 = 800 kcal, and 25 + 15.5 = 40.5 g of protein shown as 40.
        // Carbs are 2 × 10 = 20 g and fat 2 × 5 = 10 g, shown against targets of 225 g and 66 g.
        // Water is 300 ml of 2500 ml.
        for (t in listOf("/ 2000 kcal", "40 / 120 g", "20 / 225 g", "10 / 66 g", "300 ml", "2500 ml")) warteAuf(t, teil = false)
    }

    // D2 über die Kamera-App des Systems
    @Test fun tellerFotoWirdZurMahlzeitUndHaktDieEssenPflichtAb() {
        start.pcEinrichten()
        // The camera permission is granted up front so that capturing does not stop at a
        // permission request.
        shadowOf(ctx).grantPermissions(Manifest.permission.CAMERA)
        lehre("Reis", 130.0, 2.5)
        // An ESSEN ritual due at the current minute is the open meal duty that the photo must tick
        // off.
        val mittag = runBlocking { db.rituale().sichern(Ritual(titel = "Mittagessen", bereich = Bereich.ESSEN, uhrzeit = Zeit.minutenSeitMitternacht())) }
        val s = essen()
        zu("Teller fotografieren").performClick()
        warteAuf("Dein Teller")
        ui.onNodeWithText("Foto aufnehmen").performClick()
        kameraAntwortet(s, jpeg())
        warteAuf("Foto beschreiben")
        ui.onNodeWithText("Beschreibung (optional)").performTextInput("200 g Reis")
        ui.onNodeWithText("Auswerten").performClick()
        // Reis was taught at 130 kcal and 2.5 g protein per 100 g, so 200 g give 260 kcal and 5.0
        // g of protein.
        warteAuf("260 kcal")
        val m = mahlzeiten().single()
        assertEquals(listOf("Reis", 260, 5.0, 200.0, "foto"), listOf(m.gericht, m.kcal, m.eiweissG, m.mengeG, m.quelle))
        // The photo must be readable from BeweisSpeicher under the meal's bildDatei.
        assertNotNull(runBlocking { BeweisSpeicher(ctx).lies(m.bildDatei!!) })
        assertEquals(Ausgang.ERLEDIGT, runBlocking { db.ritualLogs().eintrag(mittag, Zeit.heuteTag()) }?.ausgang)
    }

    // D3
    @Test fun feiernWirdEineMahlzeit() {
        essen()
        zu("Feier").performClick()
        warteAuf("Was hattest du?")
        val plus = ui.onAllNodesWithText("+")
        // plus[0] is clicked twice, making two beers, and plus[5] once for the shot; together they
        // give the 520 kcal checked next.
        plus[0].performScrollTo().performClick()
        plus[0].performClick()
        plus[5].performScrollTo().performClick()   // Shot 4 cl
        warteAuf("Zusammen: 520 kcal")
        ui.onNodeWithText("Eintragen").performClick()
        // Waiting for the saved "Feiern" row makes sure the meal is stored before the database is
        // read.
        zu("Feiern", teil = false)
        val m = mahlzeiten().single()
        // The order of bestandteile is not fixed, so the parts are compared as a set after
        // splitting on ", ".
        assertEquals(listOf("Feiern", 520, 5.0, 38.0, "feier", setOf("2x Bier 0,5 l", "1x Shot 4 cl")),
            listOf(m.gericht, m.kcal, m.eiweissG, m.kohlenhydrateG, m.quelle, m.bestandteile.split(", ").toSet()))
    }

    // D4
    @Test fun korrekturSpeichertUndLehrtDenPc() {
        start.pcEinrichten()
        mahlzeit("Suppe", 300, 5.0)
        essen()
        // Clicking the meal's row opens the correction dialog.
        zu("Suppe", teil = false).performClick()
        warteAuf("Mahlzeit korrigieren")
        ui.onNodeWithText("Gericht").performTextReplacement("Linsen")
        ui.onNodeWithText("Menge (g)").performTextInput("250")
        ui.onNodeWithText("kcal").performTextReplacement("290")
        ui.onNodeWithText("Eiweiss g").performTextReplacement("22.5")
        ui.onNodeWithText("Speichern").performClick()
        // Checks that the list row shows the corrected name together with the entered weight.
        warteAuf("Linsen · 250 g")
        val m = mahlzeiten().single()
        assertEquals(listOf("Linsen", 290, 22.5, 250.0, "foto+korrigiert"), listOf(m.gericht, m.kcal, m.eiweissG, m.mengeG, m.quelle))
        // The PC learns per 100 g, so 290 kcal and 22.5 g of protein for 250 g become 116 kcal and
        // 9.0 g. Learning happens asynchronously, hence the poll.
        warteBis { pcWertet("100 g Linsen").kcal == 116 }
        assertEquals(9.0, pcWertet("100 g Linsen").eiweissG, 1e-9)
    }

    // D5
    @Test fun neuAuswertenMitBeschreibung() {
        start.pcEinrichten()
        lehre("Quark", 70.0, 12.0)
        // The stored photo is attached to a meal with 0 kcal, which the re-evaluation then has to
        // fill in.
        val bild = runBlocking { BeweisSpeicher(ctx).sichere(jpeg()) }
        val ts = Zeit.jetzt()
        val id = mahlzeit("Teller", 0, 0.0, ts, bild)
        essen()
        zu("Teller", teil = false).performClick()
        ui.onNodeWithText("Was war es?").performTextInput("300 g Quark")
        ui.onNodeWithText("Neu auswerten lassen").performClick()
        // 300 g of Quark at 70 kcal and 12 g per 100 g must come out as 210 kcal and 36.0 g of
        // protein.
        warteBis { mahlzeiten().single().kcal > 0 }
        val m = mahlzeiten().single()
        // The same id, ts and bildDatei show that the meal was updated in place rather than stored
        // as a new row.
        assertEquals(listOf(id, ts, bild, "Quark", 210, 36.0), listOf(m.id, m.ts, m.bildDatei, m.gericht, m.kcal, m.eiweissG))
    }

    // D6
    @Test fun mahlzeitLoeschen() {
        mahlzeit("Brot", 250, 8.0)
        essen()
        zu("Brot", teil = false)
        // The delete button has no text, so it is found by its content description.
        ui.onNodeWithContentDescription("Löschen").performScrollTo().performClick()
        warteAuf("Noch nichts eingetragen.")
        assertTrue(mahlzeiten().isEmpty())
    }

    // D7
    @Test fun wasserKnoepfeTragenEin() {
        essen()
        zu("+200 ml").performClick()
        zu("+500 ml").performClick()
        warteAuf("700 ml", teil = false)
        // 200 + 500 = 700 ml, checked both on screen and as the database sum.
        assertEquals(700, runBlocking { db.wasser().summeEinmal(0, Long.MAX_VALUE) })
    }

    // D8 und M4
    @Test fun wochenplanVomPcStehtImEssenUndHeute() {
        start.pcEinrichten()
        shadowOf(ctx).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        runBlocking {
            start.einstellungen.setzeTagesziele(2000, 120, 2500)
            // A medication taken every 2 days, which the plan text below must mention.
            db.medikamente().sichern(Medikament(name = "D3", dosis = "1000 IE", intervallTage = 2))
        }
        val gestern = Zeit.jetzt() - 86_400_000L
        mahlzeit("Porridge", 500, 20.0)
        // Meals on two days: 500 kcal today, and 900 + 600 kcal yesterday.
        mahlzeit("Porridge", 900, 30.0, gestern)
        mahlzeit("Linsen", 600, 30.0, gestern)
        essen()
        zu("Neu erstellen").performClick()
        zu("Der Wochenplan wird gerechnet")
        // Clicking "Neu erstellen" enqueues the unique work "vorsatz_wochenplan". The test then
        // runs WochenplanArbeit itself to get the result at once.
        assertTrue(WorkManager.getInstance(ctx).getWorkInfosForUniqueWork("vorsatz_wochenplan").get().isNotEmpty())

        val arbeit = TestListenableWorkerBuilder<WochenplanArbeit>(ctx).build()
        assertEquals(ListenableWorker.Result.success(), runBlocking { arbeit.doWork() })
        // A wochenplanTs above 0 shows that the worker stored the plan.
        assertTrue(runBlocking { start.einstellungen.jetzt() }.wochenplanTs > 0)
        val nm = ctx.getSystemService(NotificationManager::class.java)
        assertTrue(shadowOf(nm).allNotifications.any { it.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString() == "Dein Wochenplan steht" })

        // Index 0 is Montag, matching the list of day names below.
        val t = Zeit.wochentagIndex()
        zu("Aktualisieren").performClick()
        zu(listOf("Montag", "Dienstag", "Mittwoch", "Donnerstag", "Freitag", "Samstag", "Sonntag")[t] + " · heute")
        // The average divides by the days that have meals, not by 7: 2000 kcal / 2 days = 1000
        // kcal.
        zu("Dein Schnitt der letzten 7 Tage: 1000 kcal, Ziel 2000 kcal.")   // 2000 kcal an 2 Tagen
        zu("D3 1000 IE, alle 2 Tage.")
        // Tag 0 ist Montag auf beiden Schirmen: heute zeigt Heute dieselben Mahlzeiten wie die Karte "· heute"
        val fruehstueck = "Frühstück: " + if (t % 2 == 0) "Porridge" else "Linsen"
        // The expected breakfast alternates with the weekday index: Porridge on even days, Linsen
        // on odd days.
        zu(fruehstueck, teil = false)
        // Switching to Heute checks that the same plan shows up on the other screen.
        tab("Heute")
        // Heute lädt jede Minute neu; der Plan kam nach dem ersten Laden
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61))
        zu("ESSENSPLAN HEUTE")
        zu(fruehstueck, teil = false)
    }

    // D9
    @Test fun vorschlagAusDemRestDesTages() {
        start.pcEinrichten()
        runBlocking { start.einstellungen.setzeTagesziele(2000, 120, 2500) }
        lehre("Quark", 68.0, 12.0)
        lehre("Reis", 130.0, 2.7)
        mahlzeit("Nudeln", 600, 30.4)
        essen()
        zu("Vorschlag holen").performClick()
        // Rest for the day: 2000 − 600 = 1400 kcal, and 120 − 30.4 = 89.6 g of protein, shown as
        // 90 g.
        zu("deines Rests von 1400 kcal und 90 g Eiweiß.")
        // The suggestion must combine the two foods taught above.
        zu("Quark mit Reis")
    }

    // Regel: die Tagesbilanz zählt genau den heutigen Kalendertag
    @Test fun dieBilanzZaehltNurHeute() {
        // heute0 is the first instant of today, and it counts.
        val heute0 = Zeit.beginnVonTag(Zeit.heuteTag())
        mahlzeit("Früh", 700, 30.5, heute0)
        mahlzeit("Jetzt", 500, 25.0)
        // The meal at heute0 − 1 and the one stamped exactly at Zeit.endeVonTag of today must both
        // stay out, as must yesterday's 999 ml of water.
        mahlzeit("Gestern", 999, 99.0, heute0 - 1)
        mahlzeit("Morgen", 999, 99.0, Zeit.endeVonTag(Zeit.heuteTag()))
        runBlocking {
            db.wasser().sichern(WasserEintrag(ts = heute0, ml = 250))
            db.wasser().sichern(WasserEintrag(ts = heute0 - 1, ml = 999))
        }
        // The model is used without a screen, and warte runs the main loop until its first balance
        // has loaded.
        val m = EssenModell(ctx)
        warte { m.stand.value.bilanz.mahlzeiten > 0 }
        // 700 + 500 = 1200 kcal, 30.5 + 25.0 = 55.5 g of protein, 2 × 10 g of carbs, 2 × 5 g of
        // fat, and 2 meals.
        assertEquals(Essensbilanz(1200, 55.5, 20.0, 10.0, 2), m.stand.value.bilanz)
        assertEquals(250, m.stand.value.wasserMl)
    }

    // Regel: nur die offene Essen-Pflicht mit dem kleinsten Verzug (egal ob vor oder nach), kein Snack, kein leeres Foto
    @Test fun einTellerHaktNurDieNaechsteOffeneEssenPflichtAb() {
        start.pcEinrichten()
        lehre("Reis", 130.0, 2.5)
        val jetzt = Zeit.minutenSeitMitternacht()
        fun ritual(bereich: Bereich, verzug: Int) =
            runBlocking { db.rituale().sichern(Ritual(titel = "R$verzug", bereich = bereich, uhrzeit = jetzt - verzug)) }
        // Candidates: a TRAINING ritual due now, and an ESSEN ritual 5 minutes late that is
        // already done. The open ESSEN rituals are 30 minutes late, 120 minutes early and 200
        // minutes late, and 30 is the smallest gap.
        ritual(Bereich.TRAINING, 0)
        val erledigt = ritual(Bereich.ESSEN, 5)
        runBlocking { db.ritualLogs().sichern(RitualLog(ritualId = erledigt, epochTag = Zeit.heuteTag(), ts = 1, ausgang = Ausgang.ERLEDIGT)) }
        val naechste = ritual(Bereich.ESSEN, 30)
        ritual(Bereich.ESSEN, -120)
        ritual(Bereich.ESSEN, 200)
        fun erledigte() = runBlocking { db.ritualLogs().vomTagEinmal(Zeit.heuteTag()) }.map { it.ritualId }.toSet()
        val beweise = File(ctx.filesDir, "beweise")

        val m = EssenModell(ctx)
        // A snack is stored as a meal but ticks off no duty.
        m.erfasseMahlzeit(jpeg(), 0, "100 g Reis", snack = true)
        // Waiting until capture has finished, and not only until the meal exists, makes sure any
        // log write has happened before the check.
        warte { mahlzeiten().size == 1 && !m.stand.value.erfassungLaeuft }
        assertEquals(setOf(erledigt), erledigte())
        // A photo described as no food yields only a message: no meal is stored, and the photo
        // directory keeps its single file.
        m.erfasseMahlzeit(jpeg(), 0, "ein Stein")
        warte { m.stand.value.meldung == "Auf dem Foto war kein Essen zu erkennen." }
        assertEquals(1, mahlzeiten().size)
        assertEquals(1, beweise.list()!!.size)
        // A proper meal ticks off naechste and nothing else.
        m.erfasseMahlzeit(jpeg(), 0, "100 g Reis")
        warte { mahlzeiten().size == 2 && !m.stand.value.erfassungLaeuft }
        assertEquals(setOf(erledigt, naechste), erledigte())
    }

    // Regel: der PC lernt je 100 g, erst ab 10 g, nur mit kcal und Namen
    @Test fun gelerntWirdJe100gErstAb10Gramm() {
        start.pcEinrichten()
        val m = EssenModell(ctx)
        mahlzeit("Mahlzeit", 100, 1.0)
        val alt = mahlzeiten().single()
        // Nuss at 9.9 g falls below the 10 g minimum, and Brot has 0 kcal. Reis at 10 g with 13
        // kcal and 0.25 g of protein becomes 130 kcal and 2.5 g per 100 g, so only Reis is
        // learned.
        m.korrigiere(alt, "Nuss", 9.9, 60, 2.0, 1.0, 5.0)
        m.korrigiere(alt, "Brot", 100.0, 0, 8.0, 40.0, 1.0)
        m.korrigiere(alt, "Reis", 10.0, 13, 0.25, 2.8, 0.0)
        warte { pcWertet("100 g Reis").kcal == 130 }
        assertEquals(2.5, pcWertet("100 g Reis").eiweissG, 1e-9)
        // Foods that were never learned are named in the hint and counted as 0 kcal.
        assertEquals("Unbekannt (0 kcal gerechnet): Nuss, Brot.", pcWertet("100 g Nuss, 100 g Brot").hinweis)
    }

    // Regel: ein Plan, den die App nicht lesen kann, hinterlässt nichts
    @Test fun einUnlesbarerPlanHinterlaesstNichts() {
        shadowOf(ctx).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val kaputt = """{"tage":"kaputt"}"""   // etwa aus einer älteren Fassung
        // A stored plan whose tage field is a string, so the app cannot read it.
        runBlocking { start.einstellungen.setzeWochenplan(kaputt, Zeit.jetzt()) }
        essen()
        // An unreadable plan is shown as no plan at all.
        zu("Noch kein Wochenplan.")
        zu("Neu erstellen").performClick()
        // Before the PC has been set up, "Neu erstellen" only shows this message and enqueues
        // nothing.
        zu("Dafür braucht es die Verbindung zum PC")
        assertTrue(WorkManager.getInstance(ctx).getWorkInfosForUniqueWork("vorsatz_wochenplan").get().isEmpty())

        val arbeit = TestListenableWorkerBuilder<WochenplanArbeit>(ctx).build()
        runBlocking { start.einstellungen.setzeVerbindung(start.pcAdresse, "falsch") }   // PC antwortet 401
        // A call rejected with a wrong token still ends the worker with success.
        assertEquals(ListenableWorker.Result.success(), runBlocking { arbeit.doWork() })
        start.pcEinrichten()   // ohne Kalorienziel antwortet der PC mit einem Plan ohne Tage
        assertEquals(ListenableWorker.Result.success(), runBlocking { arbeit.doWork() })
        // Neither the rejected call nor a plan without days replaced the stored text, and no
        // notification was posted.
        assertEquals(kaputt, runBlocking { start.einstellungen.jetzt() }.wochenplan)
        assertTrue(shadowOf(ctx.getSystemService(NotificationManager::class.java)).allNotifications.isEmpty())
    }
}
