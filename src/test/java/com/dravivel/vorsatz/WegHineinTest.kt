/*
 * Drives the entry flow through the real MainActivity, with the account service started by
 * AppStart. It covers signing up, choosing a life goal, the setup screen, sign-in errors, resuming
 * an open lock and proof intents. Each test launches its activity through starte, waits for texts
 * with the local warteAuf, and checks results against the settings store and the database.
 */
package com.dravivel.vorsatz

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import com.dravivel.vorsatz.data.Bereich
import com.dravivel.vorsatz.data.Ritual
import com.dravivel.vorsatz.data.Sperre
import com.dravivel.vorsatz.net.KontoClient
import com.dravivel.vorsatz.net.Ruf
import com.dravivel.vorsatz.data.VorsatzDb
import com.dravivel.vorsatz.enforce.SperrActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Der Weg in die App: Anmelden, Registrieren, Lebensziele, Einrichtung, Sperre und Absicht. */
@RunWith(RobolectricTestRunner::class)
class WegHineinTest {
    @get:Rule(order = 0) val start = AppStart()
    @get:Rule(order = 1) val ui = createEmptyComposeRule()

    /**
     * Without an intent the activity starts as from the launcher; with one it receives the given
     * extras.
     */
    private fun starte(absicht: Intent? = null) =
        if (absicht == null) ActivityScenario.launch(MainActivity::class.java) else ActivityScenario.launch<MainActivity>(absicht)

    /**
     * Unlike the shared warteAuf, this one never scrolls, so the text must already be composed on
     * screen.
     */
    private fun warteAuf(text: String) = try {
        ui.waitUntil(30_000) { ui.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    } catch (e: Throwable) { println(ui.onRoot(useUnmergedTree = true).printToString()); throw e }

    private fun melde(email: String, passwort: String, knopf: String) {
        ui.onNodeWithText("E-Mail").performTextInput(email)
        ui.onNodeWithText("Passwort").performTextInput(passwort)
        ui.onNodeWithText(knopf).performClick()
    }

    @Test fun registrierenZielwahlUndEinrichtungFuehrenInDieApp() {
        starte()
        warteAuf("Melde dich an, um weiterzumachen.")
        ui.onNodeWithText("Neu hier? Konto anlegen").performClick()
        melde("neu@vorsatz.de", "geheim123", "Konto anlegen")
        warteAuf("Was soll aus dir werden?")
        ui.onNodeWithText("Abnehmen").performScrollTo().performClick()
        ui.onNodeWithText("Weiter").performScrollTo().performClick()
        warteAuf("Einrichten")
        // The calorie goal may be stored after the setup screen appears, so the test polls the
        // settings until kcalZiel is set before asserting on it.
        ui.waitUntil(30_000) { runBlocking { start.einstellungen.jetzt() }.kcalZiel != 0 }
        val e = runBlocking { start.einstellungen.jetzt() }
        assertEquals("abnehmen", e.lebensziele)
        assertEquals(1200, e.kcalZiel)   // 0 - 300, auf 1200 begrenzt
        ui.onNodeWithText("Später einrichten").performScrollTo().performClick()
        warteAuf("Heute")
        assertTrue(runBlocking { start.einstellungen.jetzt() }.einrichtungFertig)
    }

    @Test fun anmeldenMitFalschemUndRichtigemPasswort() {
        // This registers directly through KontoClient, so the account exists on the service while
        // the app's settings stay signed out.
        runBlocking { com.dravivel.vorsatz.net.KontoClient().registrieren("da@vorsatz.de", "richtig1") }
        starte()
        warteAuf("Melde dich an, um weiterzumachen.")
        melde("da@vorsatz.de", "falsch12", "Anmelden")
        warteAuf("E-Mail oder Passwort stimmen nicht.")
        // A rejected sign-in must leave angemeldet false.
        assertTrue(!runBlocking { start.einstellungen.jetzt() }.angemeldet)
    }

    @Test fun pruefungVorDemRufUndDieMeldungenDesDienstes() {
        starte()
        warteAuf("Melde dich an, um weiterzumachen.")
        // Both inputs are invalid, and the address is checked first, so only its message is
        // expected.
        melde("ohne-at.de", "kurz", "Anmelden")
        warteAuf("Das sieht nicht nach einer E-Mail-Adresse aus.")
        // The email field is found by the text it now holds. performTextInput adds to that text,
        // so the address gains an @ and passes, and the short password is reported next.
        ui.onNodeWithText("ohne-at.de").performTextInput("x@y.de")
        ui.onNodeWithText("Anmelden").performClick()
        warteAuf("Das Passwort braucht mindestens 6 Zeichen.")
        // Adding 1234 to kurz gives eight characters, so both checks pass and the call is actually
        // made.
        ui.onNodeWithText("Passwort").performTextInput("1234")
        // Stopping the account service before the click turns the call into a connection failure.
        start.konto.stop()
        ui.onNodeWithText("Anmelden").performClick()
        warteAuf("Keine Verbindung. Bist du online?")
    }

    /**
     * The lock is stored before launch, so the activity must find it on its own at start.
     */
    @Test fun eineOffeneSperreKommtBeimFortsetzenWieder() {
        runBlocking {
            VorsatzDb.hole(start.kontext).sperren().sichern(
                Sperre(ritualId = null, ritualSchluessel = "", auftrag = "Wasser", beginnTs = 1)
            )
        }
        starte()
        val app = shadowOf(start.kontext as android.app.Application)
        // Robolectric records started activities instead of running them, so the test polls the
        // shadow application for the next one.
        ui.waitUntil(30_000) { app.peekNextStartedActivity() != null }
        assertEquals(SperrActivity::class.java.name, app.nextStartedActivity.component?.className)
    }

    /**
     * The settings mark the user as signed in and set up, so MainActivity goes past the entry flow
     * and acts on the intent extras.
     */
    @Test fun nurEineAbsichtMitDerEigenenMarkeOeffnetDenBeweis() {
        runBlocking {
            start.einstellungen.setzeKonto("z", "a", "u", "e@vorsatz.de")
            start.einstellungen.setzeLebensziele("fitter")
            start.einstellungen.setzeEinrichtungFertig(true)
        }
        val id = runBlocking { VorsatzDb.hole(start.kontext).rituale().sichern(Ritual(titel = "Zähne putzen", bereich = Bereich.SONSTIGES)) }
        fun absicht(marke: String) = Intent(start.kontext, MainActivity::class.java)
            .putExtra(MainActivity.EXTRA_RITUAL, id).putExtra(MainActivity.EXTRA_BEWEIS, true).putExtra(MainActivity.EXTRA_MARKE, marke)
        // A wrong marke still opens the app at Pflichten, but without the proof camera. use closes
        // the scenario before the next launch.
        starte(absicht("fremd")).use {
            warteAuf("Pflichten")
            assertTrue(ui.onAllNodesWithText("Foto aufnehmen").fetchSemanticsNodes().isEmpty())
        }
        // Only the marke that MainActivity.marke computes for this context opens the proof screen.
        starte(absicht(MainActivity.marke(start.kontext))).use { warteAuf("Foto aufnehmen") }
    }

    @Test fun dieMeldungenDesKontodienstesWerdenUebersetzt() = runBlocking {
        val k = KontoClient()
        k.registrieren("zwei@vorsatz.de", "geheim123")
        assertEquals("Diese E-Mail-Adresse hat schon ein Konto. Melde dich an.",
            (k.registrieren("zwei@vorsatz.de", "geheim123") as Ruf.Schlecht).grund)
        assertEquals("Das Passwort braucht mindestens 6 Zeichen.", (k.registrieren("drei@vorsatz.de", "123") as Ruf.Schlecht).grund)
        // The same KontoClient instance fails once the property is cleared, so the address is read
        // on each call.
        System.clearProperty("vorsatz.konto.adresse")
        assertEquals("Der Account-Dienst ist noch nicht eingerichtet.", (k.anmelden("zwei@vorsatz.de", "geheim123") as Ruf.Schlecht).grund)
    }
}
