/*
 * Tests the work section against a database and settings reset by AppStart, with an account
 * already set up. Fixtures are written straight into VorsatzDb, and the screen is driven by text
 * and content description. Results are checked in the database, the points table and the settings,
 * including how cents are rounded and summed for the month. The tall screen qualifier keeps more
 * of the list visible at once.
 */
package com.dravivel.vorsatz.bereiche

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.dravivel.vorsatz.AppStart
import com.dravivel.vorsatz.schliesseAlle
import com.dravivel.vorsatz.warteAuf
import com.dravivel.vorsatz.tippe
import com.dravivel.vorsatz.data.Bereich
import com.dravivel.vorsatz.data.Job
import com.dravivel.vorsatz.data.Schicht
import com.dravivel.vorsatz.data.VorsatzDb
import com.dravivel.vorsatz.data.Zeit
import java.time.LocalDate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Arbeit: Monatsübersicht (J1), Schichten (J2, J3), Berufe (J4, J5), Limit und Puffer (J6). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class ArbeitTest {
    @get:Rule(order = 0) val start = AppStart(eingerichtet = true)
    @get:Rule(order = 1) val ui = createEmptyComposeRule()
    /**
     * As a getter, this asks VorsatzDb.hole for the database of the current context on each use.
     */
    private val db get() = VorsatzDb.hole(start.kontext)
    @After fun zu() = schliesseAlle()
    /**
     * Returns what jobSichern returns, which is used below as the id a Schicht refers to.
     */
    private fun job(name: String, cents: Int) = runBlocking { db.arbeit().jobSichern(Job(name = name, centsProStunde = cents)) }
    private fun schichten() = runBlocking { db.arbeit().schichtenImZeitraum(0, Long.MAX_VALUE) }

    @Test fun berufAnlegenUndLoeschen() {
        ui.oeffne("Arbeit")
        ui.schreibe("Name", "Kellnern")
        ui.schreibe("Lohn €/h", "12,49")
        ui.tippe("Beruf speichern")
        // "12,49" is read as 12.49, stored as 1249 cents, and shown again with a comma.
        ui.warteAuf("12,49 € pro Stunde")
        val j = runBlocking { db.arbeit().jobsEinmal() }.single()
        assertEquals("Kellnern" to 1249, j.name to j.centsProStunde)
        ui.tippe(hasContentDescription("Löschen") and hasClickAction())
        ui.warteBis { db.arbeit().jobsEinmal().isEmpty() }
    }

    @Test fun schichtEintragenUndLoeschen() {
        val kellnern = job("Kellnern", 1200)
        ui.oeffne("Arbeit")
        ui.warteAuf("Kellnern")
        ui.tippe(hasText("Kellnern") and hasClickAction())
        ui.schreibe("Stunden", "1,5")
        ui.tippe("Eintragen")
        // 1,5 hours at 1200 cents per hour are 90 minutes and 1800 cents, shown as 18,00 €.
        ui.warteAuf("18,00 €")
        val s = schichten().single()
        assertEquals(Triple(kellnern, Zeit.heuteTag(), 90), Triple(s.jobId, s.epochTag, s.minuten))
        // Points are written separately from the shift, so the test waits for the entry before
        // reading it.
        ui.warteBis { db.punkte().letzte().first().any { it.grund == "Schicht erfasst" } }
        val p = runBlocking { db.punkte().letzte().first() }.single { it.grund == "Schicht erfasst" }
        assertEquals(5 to Bereich.ARBEIT, p.punkte to p.bereich)

        // Die Schichten stehen über den Berufen, ihr Löschen-Knopf kommt zuerst.
        ui.onAllNodes(hasContentDescription("Löschen") and hasClickAction()).onFirst().performScrollTo().performClick()
        ui.warteBis { db.arbeit().schichtenImZeitraum(0, Long.MAX_VALUE).isEmpty() }
        // With the only shift gone, the month total drops to 0,00 €, while the job itself remains.
        ui.warteAuf("0,00 €")
        assertEquals(1, runBlocking { db.arbeit().jobsEinmal() }.size)
    }

    @Test fun limitUndPufferSetzen() {
        ui.oeffne("Arbeit")
        ui.tippe("Grenzen ändern")
        ui.schreibe("Limit €", "viel")
        ui.tippe("Grenzen speichern")   // unlesbar: nichts gespeichert, die Felder bleiben offen
        ui.schreibe("Limit €", "520")
        ui.schreibe("Puffer €", "20,5")
        ui.tippe("Grenzen speichern")
        // A 520 € limit minus a 20,50 € buffer leaves 499,50 € usable; the settings hold 52 000
        // and 2 050 cents.
        ui.warteAuf("von 499,50 € nutzbar")
        val e = runBlocking { start.einstellungen.jetzt() }
        assertEquals(52_000 to 2_050, e.limitCents to e.pufferCents)
    }

    @Test fun monatsverdienstGegenLimitUndPuffer() {
        val heute = LocalDate.now()
        // These are the first and last day of the current month as epoch days, so both shifts fall
        // inside the month and erster − 1 falls into the month before.
        val erster = heute.withDayOfMonth(1).toEpochDay()
        val letzter = heute.withDayOfMonth(heute.lengthOfMonth()).toEpochDay()
        val a = job("Kellnern", 1250)
        val b = job("Nachhilfe", 1333)
        runBlocking {
            db.arbeit().schichtSichern(Schicht(jobId = a, epochTag = erster, minuten = 90))        // 18,75 €
            db.arbeit().schichtSichern(Schicht(jobId = b, epochTag = letzter, minuten = 50))       // 11,108… → 11,10 €
            db.arbeit().schichtSichern(Schicht(jobId = a, epochTag = erster - 1, minuten = 600))   // Vormonat
            db.arbeit().schichtSichern(Schicht(jobId = 999, epochTag = erster, minuten = 60))      // Job gelöscht: Zeit ja, Geld nein
            // These are a 30 € limit and a 10 € buffer, given in cents.
            start.einstellungen.setzeArbeitGrenzen(3_000, 1_000)
        }
        ui.oeffne("Arbeit")
        // 18,75 € plus 11,10 € make 29,85 €. The older shift lies outside the month, and the shift
        // of job 999 earns nothing.
        ui.warteAuf("29,85 €")
        // nutzbar ist Limit minus Puffer; der Rest darf negativ werden
        for (t in listOf("von 20,00 € nutzbar", "-9,85 €", "3 Std 20 Min", "3")) ui.onNodeWithText(t).assertExists()
    }
}
