/*
 * Exercises SperrActivity, the screen shown while a lock row is open: back does nothing, leaving
 * relaunches it, a passed proof closes it, and the emergency exit closes it at a cost. Each test
 * stores a Sperre for ritual r, opens the activity through sperre, and reads the Robolectric queue
 * of started activities to see relaunches. Wachdienst's flag gesperrt is set by reflection to
 * model the guard noticing an open lock and is reset after every test. The last test checks that
 * SperrActivity.starte passes at most one start per 400 ms unless sofort is given.
 */
package com.dravivel.vorsatz.heute

import android.Manifest
import android.app.Application
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.platform.app.InstrumentationRegistry
import androidx.work.testing.TestListenableWorkerBuilder
import com.dravivel.vorsatz.AppStart
import com.dravivel.vorsatz.fotografiere
import com.dravivel.vorsatz.neuerProzess
import com.dravivel.vorsatz.oeffne
import com.dravivel.vorsatz.schliesseAlle
import com.dravivel.vorsatz.tippe
import com.dravivel.vorsatz.warteAuf
import com.dravivel.vorsatz.data.Ausgang
import com.dravivel.vorsatz.data.Bereich
import com.dravivel.vorsatz.data.Ritual
import com.dravivel.vorsatz.data.Sperre
import com.dravivel.vorsatz.data.VorsatzDb
import com.dravivel.vorsatz.data.Zeit
import com.dravivel.vorsatz.enforce.BeweisArbeit
import com.dravivel.vorsatz.enforce.SperrActivity
import com.dravivel.vorsatz.enforce.Wachdienst
import com.dravivel.vorsatz.ui.EinstellungenModell
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSystemClock

/** Der Sperrbildschirm (L1), sein Notausgang (L2) und der Schutz gegen doppelte Starts. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SperreTest {
    @get:Rule(order = 0) val start = AppStart(eingerichtet = true)
    @get:Rule(order = 1) val ui = createEmptyComposeRule()
    private val db get() = VorsatzDb.hole(start.kontext)
    private val app get() = shadowOf(start.kontext as Application)
    /**
     * Lazy, so the ritual is stored once per test on first use and its id stays fixed.
     */
    private val r by lazy { runBlocking { Ritual(titel = "Wasser trinken", bereich = Bereich.WASSER).let { it.copy(id = db.rituale().sichern(it)) } } }

    /** Was der Wächter bei offener Sperre merkt. */
    private fun gesperrt(an: Boolean) = Wachdienst::class.java.getDeclaredField("gesperrt").run { isAccessible = true; setBoolean(null, an) }
    @Before fun vorher() = neuerProzess()
    @After fun nachher() {
        schliesseAlle()
        gesperrt(false)
    }

    /**
     * Captured in sperre so tests can wait for the activity to finish.
     */
    private lateinit var aktivitaet: SperrActivity
    private fun sperre(): ActivityScenario<SperrActivity> {
        runBlocking { db.sperren().sichern(Sperre(ritualId = r.id, ritualSchluessel = "", auftrag = "Glas Wasser zeigen", beginnTs = Zeit.jetzt())) }
        // Waiting for the task text makes sure the screen has loaded before the test acts.
        return oeffne(SperrActivity::class.java).also { it.onActivity { a -> aktivitaet = a }; ui.warteAuf("Glas Wasser zeigen") }
    }
    /**
     * Pulls started activities until one is SperrActivity or the queue is empty; any stops at the
     * first match.
     */
    private fun neuGestartet(): Boolean = generateSequence { app.nextStartedActivity }.any { it.component?.className == SperrActivity::class.java.name }

    @Test fun zurueckTutNichtsSieKommtWiederUndEinBeweisSchliesstSie() {
        start.pcEinrichten()
        app.grantPermissions(Manifest.permission.CAMERA)
        gesperrt(true)
        val szene = sperre()
        // Back is swallowed: the activity does not start finishing.
        szene.onActivity { it.onBackPressedDispatcher.onBackPressed(); assertFalse(it.isFinishing) }
        // Leaving while gesperrt is set must launch the lock screen again.
        szene.onActivity { InstrumentationRegistry.getInstrumentation().callActivityOnUserLeaving(it) }
        assertTrue(neuGestartet())
        // Being stopped must launch it again too.
        szene.moveToState(Lifecycle.State.CREATED)
        assertTrue(neuGestartet())
        // Back to the front so the proof button can be tapped.
        szene.moveToState(Lifecycle.State.RESUMED)

        ui.tippe("Beweisen, dass die Aufgabe erledigt ist")
        ui.warteAuf("Beweis für die Sperre")
        ui.fotografiere(szene)
        // Waits for the proof row before running the worker, which would otherwise find nothing to
        // check.
        ui.waitUntil(30_000) { runBlocking { db.beweise().offene() }.isNotEmpty() }
        runBlocking { TestListenableWorkerBuilder<BeweisArbeit>(start.kontext).build().doWork() }
        // The PC's approval ends the lock, and the activity finishes.
        ui.waitUntil(30_000) { aktivitaet.isFinishing }
        assertNull(runBlocking { db.sperren().offeneSperreEinmal() })
        assertEquals(Ausgang.ERLEDIGT, runBlocking { db.ritualLogs().eintrag(r.id, Zeit.heuteTag()) }!!.ausgang)
    }

    @Test fun notausgangKostetPunkteUndStehtImVerlauf() {
        sperre()
        ui.tippe("Notausgang — kostet Punkte und bleibt sichtbar")
        ui.tippe("Trotzdem raus")
        ui.waitUntil(30_000) { aktivitaet.isFinishing }
        val log = runBlocking { db.ritualLogs().eintrag(r.id, Zeit.heuteTag()) }!!
        // das Dreifache der 10 Punkte, mindestens 20
        assertEquals(Ausgang.AUSGESTIEGEN to -30, log.ausgang to log.punkte)
        assertEquals(-30, runBlocking { db.punkte().letzte().first() }.single { it.grund == "Notausgang: Glas Wasser zeigen" }.punkte)
        // The lock history in the settings has this single lock, marked as exited and ended.
        val verlauf = runBlocking { EinstellungenModell(start.kontext as Application).sperren.first() }.single()
        assertTrue(verlauf.ausstieg && verlauf.beendetTs != null)
    }

    @Test fun neustartHoechstensAlle400ms() {
        // count drains the whole queue, so each call counts only starts since the previous one.
        fun starts() = generateSequence { app.nextStartedActivity }.count()
        // sofort starts at once and begins the 400 ms window.
        SperrActivity.starte(start.kontext, sofort = true)
        SperrActivity.starte(start.kontext)
        ShadowSystemClock.advanceBy(Duration.ofMillis(399))
        // Both ordinary calls inside the window, including the one at 399 ms, start nothing.
        SperrActivity.starte(start.kontext)
        assertEquals(1, starts())
        ShadowSystemClock.advanceBy(Duration.ofMillis(1))
        // At exactly 400 ms an ordinary start goes through again.
        SperrActivity.starte(start.kontext)
        // sofort starts even right after another start, so two are counted.
        SperrActivity.starte(start.kontext, sofort = true)
        assertEquals(2, starts())
    }
}
