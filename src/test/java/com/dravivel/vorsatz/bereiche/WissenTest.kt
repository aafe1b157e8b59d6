/*
 * Drives the knowledge screen under Robolectric. Entries are made either through the form or
 * written straight into the learning table. Assertions then check the stored rows, the point
 * bookings and the weekly summary labels.
 */
package com.dravivel.vorsatz.bereiche

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.dravivel.vorsatz.AppStart
import com.dravivel.vorsatz.schliesseAlle
import com.dravivel.vorsatz.warteAuf
import com.dravivel.vorsatz.tippe
import com.dravivel.vorsatz.data.Bereich
import com.dravivel.vorsatz.data.Lerneinheit
import com.dravivel.vorsatz.data.VorsatzDb
import com.dravivel.vorsatz.data.Zeit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Wissen: Lerneinheiten verbuchen und löschen (F1, F2), die Wochensummen (F3). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class WissenTest {
    @get:Rule(order = 0) val start = AppStart(eingerichtet = true)
    @get:Rule(order = 1) val ui = createEmptyComposeRule()
    private val db get() = VorsatzDb.hole(start.kontext)
    @After fun zu() = schliesseAlle()

    @Test fun einheitVerbuchenUndLoeschen() {
        ui.oeffne("Wissen")
        ui.schreibe("Buch", "Faust")
        ui.schreibe("Minuten", "45")
        ui.tippe("Einheit verbuchen")
        ui.warteBis { db.lernen().seit(0).isNotEmpty() }
        // 45 minutes of the default type "lesen" are stored with 20 pages, although the test
        // enters no page count.
        val e = runBlocking { db.lernen().seit(0) }.single()
        assertEquals(listOf("Faust", 45, 20, "lesen"), listOf(e.thema, e.minuten, e.seiten, e.art))
        ui.warteBis { db.punkte().letzte().first().any { it.grund == "Gelesen: Faust" } }
        val p = runBlocking { db.punkte().letzte().first() }.single { it.grund == "Gelesen: Faust" }
        // Points are 3 plus a quarter of the minutes in integer division: 3 + 45 / 4 = 3 + 11 =
        // 14, booked to LERNEN.
        assertEquals(3 + 45 / 4 to Bereich.LERNEN, p.punkte to p.bereich)
        ui.warteAuf("45 Min")   // die Wochensumme ist neu geladen

        // Der Lösch-Knopf einer Einheit trägt weder Text noch Beschreibung.
        ui.tippe(hasClickAction() and SemanticsMatcher("ohne Beschriftung") {
            // EditableText is excluded as well, because text fields are clickable and would
            // otherwise match too; onNode fails unless exactly one node is left.
            SemanticsProperties.Text !in it.config && SemanticsProperties.ContentDescription !in it.config && SemanticsProperties.EditableText !in it.config
        })
        ui.warteBis { db.lernen().seit(0).isEmpty() }
        ui.warteAuf("Noch keine Einheiten verbucht.")
    }

    @Test fun dieWocheBeginntMontagsUmMitternacht() {
        // wochentagIndex is 0 on Monday, so subtracting it from today's epoch day gives this
        // week's Monday, and beginnVonTag gives its midnight.
        val montag = Zeit.beginnVonTag(Zeit.heuteTag() - Zeit.wochentagIndex())
        runBlocking {
            // One millisecond before Monday midnight belongs to the previous week and must not
            // count.
            db.lernen().sichern(Lerneinheit(ts = montag - 1, thema = "Vorwoche", minuten = 60, seiten = 50))
            db.lernen().sichern(Lerneinheit(ts = montag, thema = "Montag", minuten = 15, seiten = 10, art = "kurs"))
            db.lernen().sichern(Lerneinheit(ts = Zeit.jetzt(), thema = "Jetzt", minuten = 80))
        }
        ui.oeffne("Wissen")
        // 15 + 80 = 95 minutes, shown as 1 Std 35 Min; counting the previous week's 60 minutes
        // would give 2 Std 35 Min.
        ui.warteAuf("1 Std 35 Min")
        ui.onNodeWithText("2").assertExists()    // Einheiten
        ui.onNodeWithText("10").assertExists()   // Seiten
    }
}
