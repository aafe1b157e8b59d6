package com.dravivel.vorsatz.bereiche

import android.Manifest.permission.READ_CALENDAR
import android.Manifest.permission.WRITE_CALENDAR
import android.app.Application
import android.content.ContentUris
import android.content.ContentValues
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.provider.CalendarContract
import android.provider.CalendarContract.Calendars
import android.provider.CalendarContract.Events
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import com.dravivel.vorsatz.AppStart
import com.dravivel.vorsatz.schliesseAlle
import com.dravivel.vorsatz.warteAuf
import com.dravivel.vorsatz.tippe
import com.dravivel.vorsatz.data.Aufgabe
import com.dravivel.vorsatz.data.Bereich
import com.dravivel.vorsatz.data.VorsatzDb
import com.dravivel.vorsatz.data.Zeit
import com.dravivel.vorsatz.stubs.KalenderStandIn
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Kalender und Aufgaben (I1–I8) gegen den Kalender-Stand-in; die Fristen zerlegter Projekte. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class KalenderTest {
    /**
     * Order 0 makes AppStart the outer rule, so the app state exists before the compose rule
     * starts and is still there when it ends.
     */
    @get:Rule(order = 0) val start = AppStart(eingerichtet = true)
    @get:Rule(order = 1) val ui = createEmptyComposeRule()
    private val db get() = VorsatzDb.hole(start.kontext)
    @After fun zu() = schliesseAlle()
    private val cr get() = start.kontext.contentResolver
    /**
     * Fixed when the test instance is created; all day offsets below count from this epoch day.
     */
    private val heute = Zeit.heuteTag()

    @Before fun kalenderProvider() {
        Robolectric.buildContentProvider(KalenderStandIn::class.java).create(CalendarContract.AUTHORITY)
    }

    private fun erlaube() = shadowOf(start.kontext as Application).grantPermissions(READ_CALENDAR, WRITE_CALENDAR)
    /**
     * Returns the row id parsed from the inserted URI; the !! throws if the insert yields no URI.
     * zugriff decides whether the screen offers the calendar: owner access yes, read-only no.
     */
    private fun kalender(name: String, zugriff: Int) = ContentUris.parseId(cr.insert(Calendars.CONTENT_URI, ContentValues().apply {
        put(Calendars.CALENDAR_DISPLAY_NAME, name); put(Calendars.ACCOUNT_NAME, "ich@vorsatz.de"); put(Calendars.CALENDAR_ACCESS_LEVEL, zugriff)
    })!!)
    /**
     * Every event lasts exactly one hour, which is why a 10:00 start is shown as 10:00–11:00.
     */
    private fun termin(kalender: Long, titel: String, beginn: Long, ganztags: Boolean = false) = cr.insert(Events.CONTENT_URI, ContentValues().apply {
        put(Events.CALENDAR_ID, kalender); put(Events.TITLE, titel); put(Events.DTSTART, beginn); put(Events.DTEND, beginn + STUNDE)
        put(Events.ALL_DAY, if (ganztags) 1 else 0); put(Events.EVENT_TIMEZONE, "Europe/Berlin")
    })
    private fun aufgaben() = runBlocking { db.aufgaben().alle().first() }
    /**
     * Due dates as whole days from today; for example, a task due on day heute+9 gives 9. The !!
     * throws for a task without a due date.
     */
    private fun faelligInTagen() = aufgaben().map { it.titel to Zeit.tagVon(it.faelligTs!!) - heute }
    /**
     * Produces the day format that the TT.MM.JJJJ field parses.
     */
    private fun datum(tag: Long) = LocalDate.ofEpochDay(tag).format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))

    @Test fun dieNaechstenSiebenTageAusDemGeraetekalender() {
        erlaube()
        val privat = kalender("Privat", Calendars.CAL_ACCESS_OWNER)
        termin(privat, "Zahnarzt", Zeit.beginnVonTag(heute + 2) + 10 * STUNDE)
        termin(privat, "Urlaub", Zeit.beginnVonTag(heute + 6), ganztags = true)
        // Yesterday's event and the 01:00 event on day heute+7 must both stay hidden, so the list
        // covers today through day heute+6 even though the second one is less than seven full days
        // away.
        termin(privat, "Gestern", Zeit.beginnVonTag(heute - 1) + 10 * STUNDE)
        termin(privat, "In einer Woche", Zeit.beginnVonTag(heute + 7) + STUNDE)
        ui.oeffne("Kalender und Aufgaben")
        ui.warteAuf("Zahnarzt")
        ui.onNodeWithText("${Zeit.kurzesDatum(heute + 2)} · 10:00–11:00").assertExists()
        ui.onNodeWithText("${Zeit.kurzesDatum(heute + 6)} · ganztags").assertExists()
        ui.onNodeWithText("Gestern").assertDoesNotExist()
        ui.onNodeWithText("In einer Woche").assertDoesNotExist()
    }

    @Test fun ohneFreigabeBittetDerBildschirmDarum() {
        termin(kalender("Privat", Calendars.CAL_ACCESS_OWNER), "Zahnarzt", Zeit.jetzt() + STUNDE)
        val szene = ui.oeffne("Kalender und Aufgaben")
        ui.warteAuf("Kalender ist noch nicht freigegeben.")
        ui.onNodeWithText("Zahnarzt").assertDoesNotExist()
        ui.tippe("Kalender freigeben")
        // The request must name both read and write. Granting on the shadow application before
        // delivering the result means any check of the real permission state after the callback
        // already succeeds.
        szene.onActivity { a ->
            val bitte = shadowOf(a).lastRequestedPermission
            assertEquals(listOf(READ_CALENDAR, WRITE_CALENDAR), bitte.requestedPermissions.toList())
            erlaube()
            a.onRequestPermissionsResult(bitte.requestCode, bitte.requestedPermissions, intArrayOf(PERMISSION_GRANTED, PERMISSION_GRANTED))
        }
        ui.warteAuf("Zahnarzt")
        ui.onNodeWithText("Kalender ist noch nicht freigegeben.").assertDoesNotExist()
    }

    @Test fun aufgabeAnlegenUndLoeschen() {
        ui.oeffne("Kalender und Aufgaben")
        // The surrounding spaces are typed on purpose; the stored title is expected trimmed and
        // without a due date.
        ui.schreibe("Neue Aufgabe", " Steuer machen ")
        ui.tippe("Aufgabe anlegen")
        ui.warteAuf("Steuer machen")
        val a = aufgaben().single()
        assertEquals("Steuer machen" to null, a.titel to a.faelligTs)
        ui.tippe(hasContentDescription("Löschen") and hasClickAction())
        ui.warteBis { db.aufgaben().alle().first().isEmpty() }
    }

    @Test fun aufgabeAbhakenBuchtFuenfPunkte() {
        runBlocking { db.aufgaben().sichern(Aufgabe(titel = "Steuer machen", bereich = Bereich.ARBEIT)) }
        ui.oeffne("Kalender und Aufgaben")
        ui.warteAuf("Steuer machen")
        // The checkbox is the only toggleable node while a single task exists.
        ui.tippe(isToggleable())
        // Filtering on the booking reason keeps bookings from other sources out of the count.
        fun buchungen() = runBlocking { db.punkte().letzte().first() }.filter { it.grund == "Aufgabe: Steuer machen" }
        ui.warteBis { buchungen().isNotEmpty() }
        assertNotNull(aufgaben().single().erledigtTs)
        assertEquals(listOf(5 to Bereich.ARBEIT), buchungen().map { it.punkte to it.bereich })
        ui.tippe(isToggleable())   // wieder offen: kein Abzug, keine zweite Buchung
        ui.warteBis { !db.aufgaben().alle().first().single().erledigt }
        assertNull(aufgaben().single().erledigtTs)
        assertEquals(1, buchungen().size)
    }

    @Test fun kalenderWaehlenUndAufgabeEintragen() {
        erlaube()
        val privat = kalender("Privat", Calendars.CAL_ACCESS_OWNER)
        kalender("Feiertage", Calendars.CAL_ACCESS_READ)
        runBlocking { db.aufgaben().sichern(Aufgabe(titel = "Steuer machen")) }
        ui.oeffne("Kalender und Aufgaben")
        ui.warteAuf("Privat")
        ui.onNodeWithText("Feiertage").assertDoesNotExist()   // nur lesbar: nicht zur Wahl
        ui.onNodeWithText("In den Kalender eintragen").assertDoesNotExist()
        // neben picks the radio option in the row of the calendar name. Choosing it must store
        // both the write flag and this calendar's id in the settings.
        ui.tippe(neben("Privat", isSelectable()))
        ui.warteBis { start.einstellungen.jetzt().let { it.kalenderSchreiben && it.kalenderId == privat } }

        // Taken before the tap, so the exported start time can be bounded from below.
        val vorher = Zeit.jetzt()
        ui.warteAuf("In den Kalender eintragen")
        ui.tippe("In den Kalender eintragen")
        // Waiting for a second node with the task title marks the end of the export before the
        // provider is queried.
        ui.waitUntil(30_000) { ui.onAllNodesWithText("Steuer machen").fetchSemanticsNodes().size == 2 }
        cr.query(Events.CONTENT_URI, arrayOf(Events.CALENDAR_ID, Events.TITLE, Events.DESCRIPTION, Events.DTSTART, Events.DTEND), null, null, null)!!.use { c ->
            assertTrue(c.moveToFirst())
            assertEquals(listOf(privat, "Steuer machen", "Von Vorsatz geplant"), listOf(c.getLong(0), c.getString(1), c.getString(2)))
            // Example: a tap at 14:20 gives a start of 15:00. At exactly 14:00:00.000 the strict
            // greater-than still forces 15:00.
            val beginn = c.getLong(3)
            // ab der nächsten vollen Stunde eine Stunde lang
            assertTrue(beginn > vorher && beginn <= vorher + STUNDE && Zeit.minutenSeitMitternacht(beginn) % 60 == 0)
            assertEquals(STUNDE, c.getLong(4) - beginn)
        }
    }

    @Test fun projektAmPcInAufgabenBisZumFaelligkeitstagZerlegen() {
        start.pcEinrichten()
        ui.oeffne("Kalender und Aufgaben")
        ui.schreibe("Vorhaben", "Kisten packen, Wohnung putzen, Schlüssel abgeben")
        // Nine days split over three parts gives deadlines on days 3, 6 and 9, each a third of the
        // span further out.
        ui.schreibe("Fällig am (TT.MM.JJJJ)", datum(heute + 9))
        ui.tippe("Zerlegen")
        ui.warteAuf("3 Aufgaben angelegt — sie stehen unten in der Liste.")
        assertEquals(listOf("Kisten packen" to 3L, "Wohnung putzen" to 6L, "Schlüssel abgeben" to 9L), faelligInTagen())
        val a = aufgaben()
        // Priority follows the order of the parts in the input.
        assertEquals(listOf(1, 2, 3), a.map { it.prioritaet })
        assertTrue(a.all { it.notiz == "Projekt: Kisten packen, Wohnung putzen, Schlüssel abgeben" })
        assertTrue(a.all { Zeit.tagVon(it.faelligTs!! + 1) == Zeit.tagVon(it.faelligTs!!) + 1 })   // fällig bis Tagesende
    }

    @Test fun ohneLesbaresDatumZaehltDieDauerUndEinVergangenesDatumGiltAlsKuerzesteFrist() {
        start.pcEinrichten()
        ui.oeffne("Kalender und Aufgaben")
        ui.schreibe("Vorhaben", "Angebot schreiben dann abschicken")
        ui.schreibe("Fällig am (TT.MM.JJJJ)", "bald")
        // The unreadable date falls back to the duration. Four days over two parts split at "dann"
        // gives days 2 and 4.
        ui.schreibe("Dauer in Tagen", "4")
        ui.tippe("Zerlegen")
        ui.warteAuf("2 Aufgaben angelegt — sie stehen unten in der Liste.")
        assertEquals(listOf("Angebot schreiben" to 2L, "abschicken" to 4L), faelligInTagen())

        ui.schreibe("Vorhaben", "Rechnung zahlen")
        // A date three days in the past becomes the shortest deadline, one day from today.
        ui.schreibe("Fällig am (TT.MM.JJJJ)", datum(heute - 3))
        ui.tippe("Zerlegen")
        ui.warteAuf("1 Aufgaben angelegt — sie stehen unten in der Liste.")
        assertEquals("Rechnung zahlen" to 1L, faelligInTagen().first())
    }

    companion object {
        /**
         * One hour in milliseconds, used to build event times and to check the exported event.
         */
        const val STUNDE = 3_600_000L
    }
}
