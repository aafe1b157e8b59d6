/*
 * Drives the Wachdienst accessibility service under Robolectric and checks which activity it
 * starts. The test connects the service by hand, then feeds it window-change events for chosen
 * packages. The first test covers an open lock: foreign apps are sent back to SperrActivity with a
 * 400 ms pause, and the lock stops acting once it is closed or the service is gone. The second
 * test checks that time in a fun app is booked when the user leaves it, and that an empty budget
 * starts LiegestuetzActivity.
 */
package com.dravivel.vorsatz.enforce

import android.accessibilityservice.AccessibilityService
import android.app.Application
import android.view.accessibility.AccessibilityEvent
import com.dravivel.vorsatz.AppStart
import com.dravivel.vorsatz.neuerProzess
import com.dravivel.vorsatz.data.Bereich
import com.dravivel.vorsatz.data.Ritual
import com.dravivel.vorsatz.data.Sperre
import com.dravivel.vorsatz.data.Speicher
import com.dravivel.vorsatz.data.VorsatzDb
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** Der Wächter (N1): Sperre nach vorn, andere Apps zurück, Spaß-Zeit buchen, Liegestütze bei leerem Budget. */
@RunWith(RobolectricTestRunner::class)
class WachdienstTest {
    @get:Rule(order = 0) val start = AppStart(eingerichtet = true)
    @get:Rule(order = 1) val uhr = Geraeteuhr()

    private val ctx get() = start.kontext
    private val app get() = shadowOf(ctx as Application)
    /**
     * Holds the connected service's controller so that teardown can destroy it. It is null once a
     * test has destroyed the service itself.
     */
    private var dienst: ServiceController<Wachdienst>? = null

    @Before fun an() = neuerProzess()

    @After fun aus() {
        // The service is destroyed before neuerProzess runs, so no connected service outlives the
        // test.
        dienst?.destroy()
        neuerProzess()
    }

    /** Wie das System den Dienst nach dem Einschalten unter Bedienungshilfen verbindet. */
    private fun verbinde(): Wachdienst {
        val d = Robolectric.buildService(Wachdienst::class.java).also { dienst = it }.create().get()
        // onServiceConnected is protected in AccessibilityService, so it is called through
        // reflection.
        AccessibilityService::class.java.getDeclaredMethod("onServiceConnected").apply { isAccessible = true }.invoke(d)
        return d
    }

    /**
     * Every event is TYPE_WINDOW_STATE_CHANGED, and only the package name varies.
     */
    private fun Wachdienst.fenster(paket: String) =
        onAccessibilityEvent(AccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED).apply { packageName = paket })

    /**
     * Each call removes one started activity from the queue, so null means nothing further was
     * started.
     */
    private fun gestartet(): String? = app.nextStartedActivity?.component?.className

    @Test fun eineOffeneSperreHoltJedeFremdeAppZurueck() = runBlocking {
        // The ritual below is due at minute 660 and the clock stands at 720, so the ritual is
        // already overdue when the service connects.
        uhr.auf(12 * 60)
        start.einstellungen.setzeSperrenErlaubt(true)
        VorsatzDb.hole(ctx).rituale().sichern(Ritual(id = 41, titel = "Zähne", bereich = Bereich.SONSTIGES, uhrzeit = 11 * 60, maxStufe = 1, sperrenErlaubt = true))
        val d = verbinde()
        warte { Wachdienst.gesperrt && app.peekNextStartedActivity() != null }   // der Minutentakt öffnet die Sperre
        assertEquals(SperrActivity::class.java.name, gestartet())
        // Two events from the same foreign package produce only one SperrActivity start, because
        // the second event falls inside the 400 ms pause.
        d.fenster("com.instagram.android")
        d.fenster("com.instagram.android")
        assertEquals(SperrActivity::class.java.name, gestartet())
        assertNull("400 ms Atempause", gestartet())
        ShadowSystemClock.advanceBy(Duration.ofMillis(400))
        // After the pause, the dialer and the app's own package pass without a start, while the
        // next foreign package is sent back again.
        d.fenster("com.android.dialer")
        d.fenster(ctx.packageName)
        assertNull(gestartet())
        d.fenster("com.whatsapp")
        assertEquals(SperrActivity::class.java.name, gestartet())

        Speicher(ctx).sperreSchliessen(false)
        warte { !Wachdienst.gesperrt }
        // The extra second puts the next event well past the pause, so a start there could only
        // come from the lock.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        d.fenster("com.whatsapp")
        assertNull(gestartet())

        dienst!!.destroy()
        dienst = null
        // The service has been destroyed, so a newly written open lock must leave the static flag
        // false half a second later.
        VorsatzDb.hole(ctx).sperren().sichern(Sperre(ritualId = null, ritualSchluessel = "", auftrag = "Wasser", beginnTs = 1))
        Thread.sleep(500)
        assertFalse("ausgeschalteter Wächter sperrt nicht mehr", Wachdienst.gesperrt)
    }

    @Test fun spassZeitWirdBeimWechselGebuchtUndLeeresBudgetVerlangtLiegestuetze() = runBlocking {
        start.einstellungen.setzeSpass(true, 5, 10, 15, "")
        val d = verbinde()
        // konfig is private, so reflection reads it. The test waits for it to be set before
        // sending any window events.
        val konfig = Wachdienst::class.java.getDeclaredField("konfig").apply { isAccessible = true }
        warte { konfig.get(d) != null }
        // Timeline: a fun app for 2 minutes, then the system UI for 4 more, then the launcher ends
        // the session, so 2 + 4 = 6 minutes, or 360000 ms, are booked.
        d.fenster("com.instagram.android")
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2))
        d.fenster("com.android.systemui")   // die Benachrichtigungsleiste beendet die Sitzung nicht
        ShadowSystemClock.advanceBy(Duration.ofMinutes(4))
        d.fenster("com.android.launcher3")
        assertEquals(6 * 60_000L, SpassRegeln.verbrauchtMs(ctx))
        assertNull(gestartet())
        // With the budget spent, opening the next fun app starts LiegestuetzActivity instead of
        // nothing.
        d.fenster("com.zhiliaoapp.musically")
        assertEquals(LiegestuetzActivity::class.java.name, gestartet())
    }
}
