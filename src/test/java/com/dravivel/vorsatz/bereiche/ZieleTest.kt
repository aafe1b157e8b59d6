/*
 * Tests the goals screen. A typed goal is saved and, when the PC service is set up, split into
 * rituals; each ritual's weekday bitmask, time, proof type and points are checked in the rituals
 * table and in the day's duty list from Speicher. Without the service the goal is saved alone.
 * Further tests cover the empty-input error, a view-only proposal, deleting goals, and pausing,
 * reactivating, deleting and creating rituals by hand.
 */
package com.dravivel.vorsatz.bereiche

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.dravivel.vorsatz.AppStart
import com.dravivel.vorsatz.schliesseAlle
import com.dravivel.vorsatz.warteAuf
import com.dravivel.vorsatz.tippe
import com.dravivel.vorsatz.data.Bereich
import com.dravivel.vorsatz.data.BeweisArt
import com.dravivel.vorsatz.data.Ritual
import com.dravivel.vorsatz.data.Speicher
import com.dravivel.vorsatz.data.VorsatzDb
import com.dravivel.vorsatz.data.Zeit
import com.dravivel.vorsatz.data.Ziel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Ziele und Rituale (H1–H6); die Wochentage der Rituale. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class ZieleTest {
    @get:Rule(order = 0) val start = AppStart(eingerichtet = true)
    @get:Rule(order = 1) val ui = createEmptyComposeRule()
    private val db get() = VorsatzDb.hole(start.kontext)
    @After fun zu() = schliesseAlle()
    private fun rituale() = runBlocking { db.rituale().alle().first() }
    /**
     * single() throws unless exactly one active goal exists.
     */
    private fun ziel() = runBlocking { db.ziele().aktiveEinmal() }.single()

    @Test fun derPcZerlegtDasZielInPflichtenAnFestenWochentagen() {
        start.pcEinrichten()
        ui.oeffne("Ziele")
        ui.schreibe(EINGABE, "3 mal pro Woche laufen und Wasser trinken")
        ui.tippe("Ziel anlegen und zerlegen lassen")
        ui.warteAuf("3 tägliche Pflichten angelegt.")
        val z = ziel()
        assertEquals("3 mal pro Woche laufen und Wasser trinken" to "Einheiten pro Woche", z.titel to z.messgroesse)
        val r = rituale().filter { it.zielId == z.id }.associateBy { it.titel }
        // Bit 0 ist Montag: dreimal die Woche Mo Mi Fr, einmal Mi, täglich alle sieben.
        assertEquals(mapOf("3 mal pro Woche laufen" to 0b10101, "Wasser trinken" to 0x7F, "Fortschritt messen: Stand notieren" to 0b100),
            r.mapValues { it.value.tageMaske })
        val lauf = r.getValue("3 mal pro Woche laufen")
        // 18 * 60 = 1080 minutes after midnight, shown on the card as 18:00.
        assertEquals(listOf(Bereich.TRAINING, 18 * 60, BeweisArt.FOTO, 20), listOf(lauf.bereich, lauf.uhrzeit, lauf.beweisArt, lauf.punkte))
        ui.warteAuf("Tage: Mo Mi Fr   Uhrzeit: 18:00")

        // Only rituals whose mask contains today's bit are due, so the expected set depends on the
        // weekday. On Tuesday (index 1) only Wasser trinken is due; on Wednesday (index 2) all
        // three are. takeIf yields null on the other days and setOfNotNull drops it.
        val tag = Zeit.wochentagIndex()
        // Filtering by goal id keeps other goals' rituals out of the comparison.
        val faellig = runBlocking { Speicher(start.kontext).pflichtenHeute() }.filter { it.ritual.zielId == z.id }.map { it.ritual.titel }
        assertEquals(setOfNotNull("Wasser trinken", "3 mal pro Woche laufen".takeIf { tag in setOf(0, 2, 4) },
            "Fortschritt messen: Stand notieren".takeIf { tag == 2 }), faellig.toSet())
    }

    @Test fun ohnePcBleibtDasZielOhnePflichten() {
        ui.oeffne("Ziele")
        ui.schreibe(EINGABE, "Mehr lesen")
        ui.tippe("Ziel anlegen und zerlegen lassen")
        ui.warteAuf("Der PC-Dienst ist noch nicht eingerichtet. Das Ziel ist gespeichert, Pflichten musst du selbst anlegen.")
        // The goal is still saved without the PC service; only the rituals are left out.
        assertTrue(rituale().none { it.zielId == ziel().id })
    }

    @Test fun vorschlagNurZurAnsichtUndDerFehlerDerLeerenEingabe() {
        start.pcEinrichten()
        val id = runBlocking { db.ziele().sichern(Ziel(titel = "Wasser trinken")) }
        ui.oeffne("Ziele")
        // Tapping with an empty field must show the error, and the first typed letter must clear
        // it.
        ui.tippe("Ziel anlegen und zerlegen lassen")
        ui.warteAuf("Schreib zuerst dein Ziel auf.")
        ui.schreibe(EINGABE, "M")
        ui.onNodeWithText("Schreib zuerst dein Ziel auf.").assertDoesNotExist()

        // The proposal is shown as text only; no ritual may be stored for the saved goal.
        ui.tippe("Zerlegung vorschlagen")
        ui.warteAuf("Vorschlag dazu (nur zur Ansicht):\n• Wasser trinken (10:00 Uhr)\n• Fortschritt messen: Stand notieren (09:00 Uhr)")
        ui.onNodeWithText("Neuer Vorschlag").assertExists()
        assertTrue(rituale().none { it.zielId == id })
    }

    @Test fun zielLoeschen() {
        runBlocking { db.ziele().sichern(Ziel(titel = "Marathon")) }
        ui.oeffne("Ziele")
        ui.warteAuf("Marathon")
        ui.tippe(hasContentDescription("Löschen") and hasClickAction())
        ui.warteBis { db.ziele().aktiveEinmal().isEmpty() }
    }

    @Test fun ritualPausierenReaktivierenUndLoeschen() {
        val id = runBlocking { db.rituale().sichern(Ritual(titel = "Zähne putzen", bereich = Bereich.SONSTIGES)) }
        ui.oeffne("Ziele")
        ui.warteAuf("Zähne putzen")
        // neben ties each button to the card with the ritual title, since the same button text can
        // appear on several cards.
        ui.tippe(neben("Zähne putzen", hasText("Pausieren")))
        // nach gives null for a missing row; null == false is false, so the wait goes on instead
        // of throwing.
        ui.warteBis { db.rituale().nach(id)?.aktiv == false }
        ui.warteAuf("ruht")
        ui.tippe(neben("Zähne putzen", hasText("Reaktivieren")))
        ui.warteBis { db.rituale().nach(id)?.aktiv == true }
        ui.tippe(neben("Zähne putzen", hasText("Loeschen")))
        ui.warteBis { db.rituale().nach(id) == null }
    }

    @Test fun ritualVonHandAnlegen() {
        ui.oeffne("Ziele")
        // The field is found by its placeholder; the surrounding spaces are expected to be trimmed
        // away.
        ui.schreibe("Neues Ritual (z. B. 10 Minuten lernen)", " Vokabeln ")
        ui.tippe("Ritual anlegen")
        ui.warteAuf("Vokabeln")
        val r = rituale().single { it.titel == "Vokabeln" }
        // A hand-made ritual defaults to SONSTIGES, all seven days (0x7F = 127), active and
        // without a goal.
        assertEquals(listOf(Bereich.SONSTIGES, 0x7F, true, null), listOf(r.bereich, r.tageMaske, r.aktiv, r.zielId))
    }

    companion object {
        /**
         * Placeholder text of the goal field; schreibe and the other steps find the field by it.
         */
        const val EINGABE = "z. B. Ich will mich in 3 Monaten 500 Euro besser anziehen."
    }
}
