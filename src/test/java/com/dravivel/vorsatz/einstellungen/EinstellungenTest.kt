/*
 * Drives the settings screen end to end under Robolectric. oeffne launches MainActivity, taps the
 * settings button and waits for the PC section. The helpers knoten, klicke, tippe and schalter
 * then find rows in the lazily built list by their text, scroll to them and act on them. Results
 * are checked in stored state rather than on screen: e rereads the settings store on every access,
 * and db is the app database. Waits poll for up to 30 s, and warteBis also idles the main looper
 * so queued saving work runs between polls. The system file picker is answered through the
 * activity shadow, so export and import work on real files in the cache directory.
 */
package com.dravivel.vorsatz.einstellungen

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.Settings
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.core.view.WindowCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ActivityScenario
import com.dravivel.vorsatz.AppStart
import com.dravivel.vorsatz.MainActivity
import com.dravivel.vorsatz.data.Beweis
import com.dravivel.vorsatz.data.BeweisStand
import com.dravivel.vorsatz.data.Einstellungen
import com.dravivel.vorsatz.data.Sperre
import com.dravivel.vorsatz.data.Ton
import com.dravivel.vorsatz.data.VorsatzDb
import com.dravivel.vorsatz.enforce.Wachdienst
import com.dravivel.vorsatz.ui.EinstellungenModell
import java.io.File
import java.security.Permission
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import kotlin.math.abs

/** Die Einstellungen (K1–K13): über den Knopf oben in der App, mit dem PC-Stand-in. */
@RunWith(RobolectricTestRunner::class)
class EinstellungenTest {
    /**
     * Order 0 sets the app up as already configured before the Compose rule exists. Tests also use
     * its context, settings store, PC address, secret and pcEinrichten.
     */
    @get:Rule(order = 0) val start = AppStart(eingerichtet = true)
    /**
     * Launches nothing itself; it attaches to whatever activity oeffne starts through
     * ActivityScenario.
     */
    @get:Rule(order = 1) val ui = createEmptyComposeRule()

    /**
     * Assigned only in oeffne, so waehle and the status-bar check in k3 need oeffne to have run
     * first.
     */
    private lateinit var szenario: ActivityScenario<MainActivity>
    /**
     * A getter, not a snapshot: every use blocks on a fresh read, so two reads in one assertion
     * may each see a newer stored state.
     */
    private val e: Einstellungen get() = runBlocking { start.einstellungen.jetzt() }
    private val db get() = VorsatzDb.hole(start.kontext)

    /**
     * Returns only once the settings screen shows its PC section. Data that must be visible on
     * first load, as in k5, is written before calling it.
     */
    private fun oeffne() {
        // Die Fabrik der AndroidViewModels hält sonst die Application des ersten Tests (ein Gerät hat nur eine).
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        szenario = ActivityScenario.launch(MainActivity::class.java)
        // The settings entry is found by content description, not text. If it does not appear
        // within 30 s, waitUntil fails the test.
        ui.waitUntil(30_000) { ui.onAllNodesWithContentDescription("Einstellungen").fetchSemanticsNodes().isNotEmpty() }
        ui.onNodeWithContentDescription("Einstellungen").performClick()
        // The PC section's heading is the sign that the settings screen, not the home screen, is
        // composed.
        warteAuf("Verbindung zum PC")
    }

    /**
     * Substring match, so a prefix such as "Für einen Plan fehlen" finds a longer message.
     */
    private fun warteAuf(text: String) =
        ui.waitUntil(30_000) { ui.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Idling the main looper inside the poll lets queued main-thread work run between checks; the
     * condition then sees the stored settings through e.
     */
    private fun warteBis(bedingung: (Einstellungen) -> Boolean) = ui.waitUntil(30_000) { ShadowLooper.idleMainLooper(); bedingung(e) }

    /** Scrollt die Liste zu [text], sobald es ihn gibt (die Liste legt nur Sichtbares an). */
    private fun knoten(text: String): SemanticsNodeInteraction {
        // The list only composes visible rows, so it is scrolled until a child with the text
        // exists. runCatching turns the failure while data is still loading into another poll;
        // more than one scrollable list would also make onNode throw and end in a timeout.
        ui.waitUntil(30_000) { runCatching { ui.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(text)) }.isSuccess }
        // Exact text match that must hit a single node. performScrollTo then brings the whole row
        // into view before the caller acts on it.
        return ui.onNodeWithText(text).performScrollTo()
    }

    private fun klicke(text: String) = knoten(text).performClick()

    private fun tippe(feld: String, wert: String) {
        // Clearing first replaces the old value instead of appending to it, so in k11 "2400"
        // replaces 2000.
        knoten(feld).performTextClearance()
        // The field is found again by its label, which stays a node text after clearing.
        ui.onNodeWithText(feld).performTextInput(wert)
    }

    /** Der Schalter in der Zeile von [neben]: der mit der nächsten Höhe. */
    private fun schalter(neben: String) {
        // Vertical centre of the label row in root coordinates, the same space the toggles are
        // measured in.
        val y = knoten(neben).fetchSemanticsNode().boundsInRoot.center.y
        val alle = ui.onAllNodes(isToggleable())
        // Picks the toggleable node whose centre lies closest in height. With the label at y 400
        // and toggles at 380 and 520, the distances 20 and 120 choose the first. minBy throws if
        // no toggle is composed.
        alle[alle.fetchSemanticsNodes().withIndex().minBy { abs(it.value.boundsInRoot.center.y - y) }.index].performClick()
    }

    /** Beantwortet den Dateiwähler des Systems (Export wie Import) mit [datei]. */
    private fun waehle(knopf: String, aktion: String, datei: File) {
        // The click must start the picker for a result on the activity, since the activity shadow
        // is where it is recorded.
        klicke(knopf)
        szenario.onActivity { a ->
            val ruf = shadowOf(a).nextStartedActivityForResult
            // Export must ask with ACTION_CREATE_DOCUMENT and import with ACTION_OPEN_DOCUMENT.
            assertEquals(aktion, ruf.intent.action)
            // Returns RESULT_OK with a file Uri, so the app writes or reads the real file in the
            // cache directory.
            shadowOf(a).receiveResult(ruf.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(datei)))
        }
    }

    /**
     * Writes an SQLite file with a single one-column table and the given user_version for the
     * import checks, and returns the file for waehle.
     */
    private fun sqlite(name: String, tabelle: String, version: Int) = File(start.kontext.cacheDir, name).also { f ->
        SQLiteDatabase.openOrCreateDatabase(f, null).use { it.execSQL("CREATE TABLE $tabelle (id INTEGER)"); it.version = version }
    }

    /**
     * Inserts a finished lock directly through the DAO, with no ritual and fixed timestamps 1000
     * and 2000. ausstieg true is listed as "per Notausgang beendet" in k13.
     */
    private fun sperre(auftrag: String, ausstieg: Boolean = false) = runBlocking {
        db.sperren().sichern(Sperre(ritualId = null, ritualSchluessel = "", auftrag = auftrag, beginnTs = 1_000, beendetTs = 2_000, ausstieg = ausstieg))
    }

    @Test fun k1RechteStandUndDerWegZumFehlenden() {
        val cr = start.kontext.contentResolver
        // Both secure settings are needed: the global switch, and the service list naming this
        // app's component as package/class.
        Settings.Secure.putInt(cr, Settings.Secure.ACCESSIBILITY_ENABLED, 1)
        Settings.Secure.putString(cr, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "${start.kontext.packageName}/${Wachdienst::class.java.name}")
        oeffne()
        knoten("Anzeige über anderen Apps")
        // Der Wächter ist an, die Anzeige fehlt: nur sie hat den Knopf in die Systemseite.
        ui.onNodeWithText("an").assertExists()
        klicke("Einschalten")
        val app = shadowOf(start.kontext as Application)
        // Activities started from the app context are recorded on the application shadow. The
        // sequence drains that queue until null and stops at the first overlay-settings intent.
        assertTrue(generateSequence { app.nextStartedActivity }.any { it.action == Settings.ACTION_MANAGE_OVERLAY_PERMISSION })
    }

    /**
     * A public address is refused with a message and nothing is stored. The start address is then
     * accepted, answered by the health check, and saved together with the secret.
     */
    @Test fun k2PcVerbindenNurImHeimnetzDannGesundheit() {
        oeffne()
        klicke("Verbindung zum PC")
        tippe("Adresse", "8.8.8.8:8770")
        tippe("Geheimnis", AppStart.GEHEIMNIS)
        klicke("Speichern")
        warteAuf("Nur Adressen im Heimnetz")
        assertEquals("", e.pcAdresse)
        tippe("Adresse", start.pcAdresse)
        klicke("Speichern")
        warteAuf("Der PC antwortet.")
        assertEquals(start.pcAdresse to AppStart.GEHEIMNIS, e.pcAdresse to e.pcGeheimnis)
    }

    /**
     * Tests the address rule on EinstellungenModell directly, without the screen, against lists of
     * allowed addresses and of refused neighbours.
     */
    @Test fun erlaubtSindNurHeimnetzUndTailscaleAdressen() {
        val app = start.kontext as Application
        // Gespeichert wird nur, was die Liste erlaubt; sonst steht die Ablehnung in der Meldung.
        fun erlaubt(adresse: String): Boolean {
            val m = EinstellungenModell(app)
            m.setzeVerbindung(adresse, "g")
            // Ends on a refusal message or on the stored address. Idling the main looper lets the
            // model's work finish between polls.
            ui.waitUntil(30_000) { ShadowLooper.idleMainLooper(); m.stand.value.meldung.isNotEmpty() || e.pcAdresse == "http://$adresse" }
            // The model sits in no ViewModelStore, so nothing clears it. Cancelling its scope
            // stops work left over from this address from running during the next call.
            m.viewModelScope.cancel()
            return e.pcAdresse == "http://$adresse"
        }
        // Allowed: localhost, 10.x, 192.168.x, both ends of 172.16–172.31, both ends of
        // 100.64–100.127, and a host under ts.net, each with or without a port.
        for (a in listOf("localhost:8770", "10.0.0.2", "192.168.178.34:8770", "172.16.0.1", "172.31.255.1", "100.64.0.1", "100.127.255.1", "pc.tail1234.ts.net"))
            assertTrue(a, erlaubt(a))
        // Refused: a public address, the neighbours just outside each range (172.15, 172.32,
        // 100.63, 100.128, 192.169), a name that only contains ts.net, and a bare scheme.
        for (a in listOf("8.8.8.8", "172.15.0.1", "172.32.0.1", "100.63.0.1", "100.128.0.1", "192.169.0.1", "ts.net.example.com", "http://"))
            assertFalse(a, erlaubt(a))
        // Refusals never overwrite: the last allowed address in the list is still the stored one
        // after all the refused ones.
        assertEquals("http://pc.tail1234.ts.net", e.pcAdresse)
    }

    /**
     * The default design gives a light status bar. Picking Espresso must flip that flag on the
     * live window, and layout and tone choices must be stored at once.
     */
    @Test fun k3DesignAufbauUndTonGeltenSofort() {
        oeffne()
        // Reads the flag on the main thread through onActivity, which runs synchronously, into a
        // local that the lambda returns.
        val helleLeiste = { var hell = false; szenario.onActivity { hell = WindowCompat.getInsetsController(it.window, it.window.decorView).isAppearanceLightStatusBars }; hell }
        assertTrue(helleLeiste())
        klicke("Espresso")
        warteBis { it.design == "ESPRESSO" }
        // Polled because the window flag changes only after the new design is composed.
        ui.waitUntil(30_000) { !helleLeiste() }
        klicke("Kantig")
        klicke("Sachlich")
        warteBis { it.aufbau == "KANTIG" && it.ton == Ton.SACHLICH }
    }

    /**
     * Logout clears the account access and the life goals, and leads to the sign-in screen.
     */
    @Test fun k4AbmeldenFuehrtZurAnmeldung() {
        oeffne()
        klicke("Abmelden")
        warteAuf("Melde dich an, um weiterzumachen.")
        assertEquals("" to "", e.kontoZugang to e.lebensziele)
    }

    /**
     * With a single goal, its chip is disabled so the last one can't be removed. Goals are stored
     * comma-separated in selection order, e.g. "abnehmen,staerker".
     */
    @Test fun k5LebenszieleAendernDasLetzteBleibt() {
        runBlocking { start.einstellungen.setzeLebensziele("abnehmen") }
        oeffne()
        knoten("Abnehmen").assertIsNotEnabled()
        klicke("Stärker werden")
        warteBis { it.lebensziele == "abnehmen,staerker" }
        // Polled because the chip becomes enabled only after the screen recomposes from the stored
        // two-goal list.
        ui.waitUntil(30_000) { runCatching { knoten("Abnehmen").assertIsEnabled() }.isSuccess }
        klicke("Abnehmen")
        warteBis { it.lebensziele == "staerker" }
    }

    /**
     * The budget switch starts on, and one tap turns it off. The budget minutes are saved by the
     * shared button. Tapping an app chip stores an explicit list without that package, while
     * another default package stays in it.
     */
    @Test fun k6SpassBudgetUndApps() {
        oeffne()
        schalter("Zeitbudget aktiv")
        warteBis { !it.spassAn }
        tippe("Budget min/Tag", "20")
        klicke("Budget, Gutschrift & Einmal-pro-Minute sichern")
        warteBis { it.spassBudgetMin == 20 }
        klicke("Instagram")
        warteBis { it.spassApps.isNotEmpty() }
        assertFalse("com.instagram.android" in e.spassApps)
        assertTrue("com.zhiliaoapp.musically" in e.spassApps)
    }

    /**
     * Export, then one more lock, then import of the export. The import must move the live
     * database aside as vorsatz.db.bak holding both locks, and leave only the exported lock in
     * use.
     */
    @Test fun k7k8ExportSpieltSichWiederEinAlteDateiAlsBak() {
        sperre("vor dem Export")
        oeffne()
        val sicherung = File(start.kontext.cacheDir, "sicherung.db")
        waehle("Sichern ...", Intent.ACTION_CREATE_DOCUMENT, sicherung)
        warteAuf("Daten exportiert")
        sperre("nach dem Export")
        // Der Import endet mit exitProcess(0): das Beenden wird hier verweigert, alles davor geschieht.
        val vorher = System.getSecurityManager()
        // Turns the exitProcess at the end of the import into a SecurityException whose message
        // the screen shows. The empty checkPermission overrides let every other check pass, so
        // only exiting is blocked.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkPermission(perm: Permission, context: Any?) {}
            override fun checkExit(status: Int) { throw SecurityException("Neustart") }
        })
        try {
            waehle("Wiederherstellen ...", Intent.ACTION_OPEN_DOCUMENT, sicherung)
            warteAuf("Import fehlgeschlagen: Neustart")
        } finally {
            // Restored in finally, so the JVM can exit normally again even if the wait times out.
            System.setSecurityManager(vorher)
        }
        val datei = start.kontext.getDatabasePath("vorsatz.db")
        // Opens the backup read-only and reads the lock orders by id, collecting rows until the
        // cursor is exhausted.
        val bak = SQLiteDatabase.openDatabase("${datei.path}.bak", null, SQLiteDatabase.OPEN_READONLY).use { d ->
            d.rawQuery("SELECT auftrag FROM sperre ORDER BY id", null).use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }
        }
        assertEquals(listOf("vor dem Export", "nach dem Export"), bak)
        assertEquals(listOf("vor dem Export"), runBlocking { db.sperren().verlauf().first() }.map { it.auftrag })
    }

    /**
     * Three refused imports: an SQLite file without a ritual table, a text file that is not SQLite
     * at all, and a file with a ritual table but user_version 10. None may create a .bak or touch
     * the live data.
     */
    @Test fun importPrueftDatenbankRitualTabelleUndVersion() {
        sperre("bleibt")
        oeffne()
        val fremd = "Das ist eine SQLite-Datei, aber keine Vorsatz-Sicherung"
        waehle("Wiederherstellen ...", Intent.ACTION_OPEN_DOCUMENT, sqlite("ohne-ritual.db", "notiz", 9))
        warteAuf(fremd)
        waehle("Wiederherstellen ...", Intent.ACTION_OPEN_DOCUMENT, File(start.kontext.cacheDir, "text.db").apply { writeText("kein SQLite") })
        warteAuf("Das ist keine Vorsatz-Sicherung.")
        waehle("Wiederherstellen ...", Intent.ACTION_OPEN_DOCUMENT, sqlite("neuer.db", "ritual", 10))
        warteAuf(fremd)
        assertFalse(File(start.kontext.getDatabasePath("vorsatz.db").path + ".bak").exists())
        assertEquals(listOf("bleibt"), runBlocking { db.sperren().verlauf().first() }.map { it.auftrag })
    }

    /**
     * Locks start disallowed; one tap on the switch must store true.
     */
    @Test fun k9SperrenErlauben() {
        oeffne()
        schalter("Sperren erlauben")
        warteBis { it.sperrenErlaubt }
    }

    /**
     * All profile fields are saved by the one button, so once alter is stored the rest must
     * already be stored too.
     */
    @Test fun k10Profil() {
        oeffne()
        tippe("Alter", "30")
        tippe("Gewicht kg", "80")
        tippe("Grösse cm", "180")
        tippe("Geschlecht/Identität", "m")
        tippe("Trainingsstand", "Anfänger")
        tippe("Einschränkungen", "Knie")
        klicke("Persönliche Risikohinweise aktualisieren")
        warteBis { it.alter == 30 }
        assertEquals(listOf(80, 180), listOf(e.gewichtKg, e.groesseCm))
        assertEquals(listOf("m", "Anfänger", "Knie"), listOf(e.geschlecht, e.trainingsstand, e.einschraenkungen))
    }

    /**
     * A readable kcal value replaces its goal, while the unreadable protein entry keeps 100. The
     * water goal, left untouched, stays 2500.
     */
    @Test fun k11TageszieleUnlesbaresBleibt() {
        runBlocking { start.einstellungen.setzeTagesziele(2000, 100, 2500) }
        oeffne()
        tippe("kcal", "2400")
        tippe("Eiweiß (g)", "abc")
        klicke("Ziele übernehmen")
        warteBis { it.kcalZiel == 2400 }
        assertEquals(100 to 2500, e.eiweissZielG to e.wasserZielMl)
    }

    /**
     * Without PC setup the fetch fails with a message. With setup but no profile, the PC gives no
     * calorie goal, yet the fetch time is recorded and kcal stays 0. With a profile, the goals
     * come from the plan.
     */
    @Test fun k12PlanVomPcSetztDieZiele() {
        oeffne()
        klicke("Plan holen")
        warteAuf("Der PC-Dienst ist noch nicht eingerichtet.")
        start.pcEinrichten()
        // Ohne Profil liefert der PC kein Kalorienziel: die Ziele bleiben, der Plan gilt als geholt.
        klicke("Plan holen")
        warteAuf("Für einen Plan fehlen")
        assertTrue(e.letzterPlanTs > 0)
        assertEquals(0, e.kcalZiel)
        runBlocking { start.einstellungen.setzeProfil(30, 80, 180, "m", "Anfänger", "") }
        klicke("Plan holen")
        // 1780 × 1.375 = 2447.5 is stored as 2448, so the calorie goal is rounded, not cut off;
        // 1.6 × 80 = 128 and 35 × 80 = 2800.
        warteAuf("Grundumsatz 1780 kcal")
        // Mifflin-St Jeor: 10·80 + 6,25·180 − 5·30 + 5 = 1780, × 1,375; Eiweiß 1,6 g/kg, Wasser 35 ml/kg
        assertEquals(listOf(2448, 128, 2800), listOf(e.kcalZiel, e.eiweissZielG, e.wasserZielMl))
    }

    /**
     * Both empty-state texts show first. A lock and a refused proof written straight into the
     * database must then appear without reopening the screen, with their end reason and verdict.
     */
    @Test fun k13SperrenUndBeweiseImVerlauf() {
        oeffne()
        knoten("— Keine Sperren —")
        knoten("Noch keine Beweise vermerkt.")
        sperre("Wasser trinken", ausstieg = true)
        runBlocking {
            db.beweise().sichern(Beweis(ts = 3_000, ritualSchluessel = "", auftrag = "Liegestütze", dateiName = "b.jpg",
                stand = BeweisStand.ABGELEHNT, urteil = "zu dunkel"))
        }
        // knoten keeps polling, so this also waits for the list to pick up the new rows.
        knoten("Wasser trinken")
        ui.onNodeWithText("per Notausgang beendet", substring = true).assertExists()
        knoten("zu dunkel")
        ui.onNodeWithText("abgelehnt", substring = true).assertExists()
    }
}
