package com.dravivel.vorsatz.koerper

import android.Manifest
import android.app.Application
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.health.connect.client.records.ExerciseSessionRecord
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.records.metadata.Metadata
import androidx.test.core.app.ActivityScenario
import androidx.work.testing.TestListenableWorkerBuilder
import com.dravivel.vorsatz.AppStart
import com.dravivel.vorsatz.kameraAntwortet
import com.dravivel.vorsatz.MainActivity
import com.dravivel.vorsatz.data.MedEinnahme
import com.dravivel.vorsatz.data.Medikament
import com.dravivel.vorsatz.data.Trainingsplan
import com.dravivel.vorsatz.data.UhrVerbindung
import com.dravivel.vorsatz.data.VorsatzDb
import com.dravivel.vorsatz.data.Zeit
import com.dravivel.vorsatz.enforce.AbgleichArbeit
import com.dravivel.vorsatz.stubs.HealthConnectStandIn
import com.dravivel.vorsatz.ui.KoerperModell
import com.dravivel.vorsatz.ui.Pose
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.Instant
import java.time.LocalDate
import javax.imageio.ImageIO

/** Der Körper-Reiter: Lauf, Werte, Befund, Fotos, Medikamente, Plan, Workout, Nachtrag, Uhr (E1–E12). */
@RunWith(RobolectricTestRunner::class)
class KoerperTest {
    /**
     * The order values fix the setup sequence: AppStart first, then the HealthConnectStandIn rule,
     * and the empty compose rule last, which only attaches to activities the tests launch
     * themselves.
     */
    @get:Rule(order = 0) val start = AppStart(eingerichtet = true)
    @get:Rule(order = 1) val uhr = HealthConnectStandIn()
    @get:Rule(order = 2) val ui = createEmptyComposeRule()
    /**
     * This is a getter, so every use fetches the database again through VorsatzDb.hole with the
     * current context.
     */
    private val db get() = VorsatzDb.hole(start.kontext)
    private val app get() = start.kontext as Application

    /**
     * Polls for up to 30 s. Each round first idles the main looper so that posted work runs, then
     * succeeds once any node contains the text as a substring.
     */
    private fun warte(text: String) =
        ui.waitUntil(30_000) { shadowOf(Looper.getMainLooper()).idle(); ui.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
    /**
     * Same polling as warte, but the condition is a suspend function, usually a database query,
     * run blocking on each round.
     */
    private fun bis(bedingung: suspend () -> Boolean) =
        ui.waitUntil(30_000) { shadowOf(Looper.getMainLooper()).idle(); runBlocking { bedingung() } }
    /** Zum Text scrollen: steht er schon in der Liste, nur so weit wie nötig (ein Sprung verwirft Eingaben weggescrollter Karten). */
    private fun zu(text: String) = ui.waitUntil(30_000) {
        // runCatching turns a failed lookup or scroll into a plain false, so waitUntil retries
        // until the list has composed far enough.
        runCatching {
            // A node with exactly this text that is already composed is scrolled into view
            // directly; otherwise the lazy list's scroll-to-index action searches for it.
            if (ui.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()) ui.onAllNodesWithText(text).onFirst().performScrollTo()
            else ui.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(text))
        }.isSuccess
    }
    /**
     * onNodeWithText expects exactly one match, so klick and tippe only suit texts that occur
     * once. Tests with repeated labels such as "Name", "Stimmt" or "Starten" pick a node with
     * onFirst or onLast instead.
     */
    private fun klick(text: String) { zu(text); ui.onNodeWithText(text).performScrollTo().performClick() }
    private fun tippe(feld: String, text: String) { zu(feld); ui.onNodeWithText(feld).performScrollTo().performTextInput(text) }

    /**
     * Waits until a clickable "Körper" node exists, since plain text alone could match other
     * nodes. It taps it and treats the label "Laborbefund fotografieren" as the sign that the tab
     * has loaded. The scenario is returned so camera tests can answer the camera on the same
     * activity.
     */
    private fun koerper(): ActivityScenario<MainActivity> {
        val s = ActivityScenario.launch(MainActivity::class.java)
        ui.waitUntil(30_000) { ui.onAllNodes(hasText("Körper") and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        ui.onNode(hasText("Körper") and hasClickAction()).performClick()
        warte("Laborbefund fotografieren")
        return s
    }

    /** Ein JPEG mit [dunkel] von 40 Zeilen dunkel, davor ein Kommentar-Segment mit [text]. */
    private fun bild(dunkel: Int, text: String = ""): ByteArray {
        val b = BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB)
        // Rows above dunkel are dark and the rest light: bild(4) darkens 4 of 40 rows and bild(20)
        // darkens half the picture, while bild(0) is fully light.
        for (y in 0 until 40) for (x in 0 until 40) b.setRGB(x, y, if (y < dunkel) 0x202020 else 0xE0E0E0)
        val roh = ByteArrayOutputStream().also { ImageIO.write(b, "jpg", it) }.toByteArray()
        val t = text.toByteArray()
        // The two length bytes are big-endian and count themselves plus the text, so a 20-byte
        // text writes 0 and 22. An empty text adds no segment at all.
        val kommentar = if (t.isEmpty()) t else byteArrayOf(-1, -2, ((t.size + 2) shr 8).toByte(), (t.size + 2).toByte()) + t
        // The segment is spliced in after the first two bytes of the encoded image, so it comes
        // before every segment the encoder wrote.
        return roh.copyOfRange(0, 2) + kommentar + roh.copyOfRange(2, roh.size)
    }

    private fun kamera() = shadowOf(app).grantPermissions(Manifest.permission.CAMERA)

    /**
     * The shutter button is clicked first, then kameraAntwortet receives the scenario and the
     * bytes.
     */
    private fun fotografiere(s: ActivityScenario<MainActivity>, jpeg: ByteArray) {
        ui.onNodeWithText("Foto aufnehmen").performClick()
        kameraAntwortet(s, jpeg)
    }

    /**
     * Start of today, taken from Zeit as epoch milliseconds, turned into an Instant for Health
     * Connect records.
     */
    private fun beginnHeute() = Instant.ofEpochMilli(Zeit.beginnVonTag(Zeit.heuteTag()))
    /**
     * A manual-entry biking session with the given id, ending minuten × 60 seconds after beginn;
     * for example 40 minutes ends 2400 s later. A null titel is passed through unchanged.
     */
    private fun einheit(id: String, beginn: Instant, minuten: Long, titel: String?) = ExerciseSessionRecord(
        beginn, null, beginn.plusSeconds(minuten * 60), null, Metadata.manualEntryWithId(id), ExerciseSessionRecord.EXERCISE_TYPE_BIKING, titel, exerciseRoute = null,
    )

    @Test fun laufEintragenSpeichertLaufEinheitUndPunkte() {   // E1
        koerper()
        // The input uses a decimal comma: "5,2" km must come out as 5200 m, and 30 min as 1800 s,
        // as the assertion below checks.
        tippe("km", "5,2")
        tippe("min", "30")
        klick("Erfassen")
        // Waits for both the run and the points, so the single() reads below each see one row.
        bis { db.workout().alleLaeufe().isNotEmpty() && db.punkte().standEinmal() > 0 }
        val lauf = runBlocking { db.workout().alleLaeufe() }.single()
        assertEquals(5200 to 1800, lauf.distanzM to lauf.dauerSek)
        val t = runBlocking { db.training().seit(0) }.single()
        assertEquals("Lauf" to 30, t.art to t.dauerMin)
        val b = runBlocking { db.punkte().letzte().first() }.single()
        // A 5.2 km run in 30 minutes is expected to earn 5 points in the TRAINING area.
        assertEquals(5 to "TRAINING", b.punkte to b.bereich.name)
    }

    @Test fun wertVonHandEintragen() {   // E2
        koerper()
        zu("Wert von Hand eintragen")
        // "Name" appears in more than one form on the tab, so the first one is taken here. The
        // medication test takes the last one.
        ui.onAllNodesWithText("Name").onFirst().performScrollTo().performTextInput("Gewicht")
        tippe("Wert", "72,5")
        tippe("Einheit", "kg")
        klick("Eintragen")
        // The value was typed with a comma but is shown with a point, as "72.5 kg".
        zu("72.5 kg")
        val w = runBlocking { db.gesundheit().alle().first() }.single()
        // A hand-entered value is stored with source "manuell", already confirmed, and not
        // flagged, since no range was given.
        assertEquals(listOf("Gewicht", 72.5, "kg", "manuell", true, false), listOf(w.name, w.wert, w.einheit, w.quelle, w.bestaetigt, w.auffaellig))
    }

    /**
     * neuerWert receives the value followed by the lower and upper bound. Values on a bound stay
     * unflagged: 5.0 with bounds 5–10 is fine, while 4.9 and 10.1 are flagged. With only an upper
     * bound of 2, the value 3.0 is flagged; with no bounds, even −99 is not.
     */
    @Test fun auffaelligIstNurEinWertAusserhalbSeinerSpanne() {   // Regel der Spanne
        val m = KoerperModell(app)
        m.neuerWert("Grenze", 5.0, "", 5.0, 10.0)
        m.neuerWert("Drunter", 4.9, "", 5.0, 10.0)
        m.neuerWert("Drueber", 10.1, "", 5.0, 10.0)
        m.neuerWert("NurBis", 3.0, "", null, 2.0)
        m.neuerWert("Offen", -99.0, "", null, null)
        bis { db.gesundheit().alle().first().size == 5 }
        assertEquals(
            mapOf("Grenze" to false, "Drunter" to true, "Drueber" to true, "NurBis" to true, "Offen" to false),
            runBlocking { db.gesundheit().alle().first() }.associate { it.name to it.auffaellig },
        )
    }

    @Test fun befundFotoLiefertWerteZumBestaetigenOderLoeschen() {   // E3, E6
        start.pcEinrichten()
        kamera()
        val s = koerper()
        klick("Laborbefund fotografieren")
        warte("Foto aufnehmen")
        // bild(0) gives a fully light image; the report text travels in the comment segment.
        // Ferritin 15 lies below 30–400 and Hb 14.2 lies inside 13.5–17.5, which gives the
        // expected flags true and false.
        fotografiere(s, bild(0, "Befund vom 03.02.2025\nFerritin 15 ng/ml (30-400)\nHb 14,2 g/dl (13,5-17,5)"))
        bis { db.gesundheit().unbestaetigte().first().size == 2 }
        val werte = runBlocking { db.gesundheit().alle().first() }.associateBy { it.name }
        assertEquals(listOf(true, false), listOf(werte["Ferritin"]!!.auffaellig, werte["Hb"]!!.auffaellig))
        // The time stamp comes from the "Befund vom 03.02.2025" line: it is the start of that day,
        // not the moment the photo was taken.
        assertEquals(Zeit.beginnVonTag(LocalDate.of(2025, 2, 3).toEpochDay()), werte["Hb"]!!.ts)
        assertEquals("befund", werte["Hb"]!!.quelle)

        zu("Stimmt")
        // Two "Stimmt" buttons exist, one per value, so the first is taken. Which value that
        // confirms is not checked; only that one unconfirmed value remains.
        ui.onAllNodesWithText("Stimmt").onFirst().performScrollTo().performClick()
        bis { db.gesundheit().unbestaetigte().first().size == 1 }
        klick("Löschen")
        // Deleting the remaining unconfirmed value must leave only the confirmed one, as the next
        // assertion checks.
        bis { db.gesundheit().alle().first().size == 1 }
        assertTrue(runBlocking { db.gesundheit().alle().first() }.single().bestaetigt)
    }

    /**
     * Native graphics mode makes Robolectric decode the JPEG bytes into real pixels, so the dark
     * area in the pictures can actually be measured.
     */
    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun fortschrittsfotosInDreiPosenUndIhrVergleich() {   // E4, E5
        start.pcEinrichten()
        kamera()
        val s = koerper()
        // Two rounds, each with one photo per pose: the first round darkens 4 rows, the second 20.
        // The stored count must reach 3, then 6, before the next round starts.
        for (runde in 0..1) {
            klick("Foto-Tagebuch verwalten")
            for (i in Pose.entries.indices) {
                warte("Pose ${i + 1} von 3")
                fotografiere(s, bild(if (runde == 0) 4 else 20))
            }
            bis { db.fortschritt().alleEinmal().size == 3 * (runde + 1) }
        }
        // Each of the three poses must end up with exactly two photos.
        assertEquals(Pose.entries.map { it.name to 2 }.toMap(), runBlocking { db.fortschritt().alleEinmal() }.groupingBy { it.pose }.eachCount())

        klick(Pose.FRONT.anzeige)
        warte("Pose FRONT: die dunkle Fläche")
        // The newest FRONT entry must carry the comparison text that the screen shows.
        assertTrue(runBlocking { db.fortschritt().nachPose("FRONT") }.last().einschaetzung.startsWith("Pose FRONT"))
    }

    @Test fun medikamentAnlegenEinnehmenUndLoeschen() {   // E7
        koerper()
        zu("Hinzufügen")
        // The medication form's "Name" field is the later of the two on the tab.
        ui.onAllNodesWithText("Name").onLast().performScrollTo().performTextInput("Vitamin D")
        tippe("Dosis", "1000 IE")
        // The interval field is replaced rather than typed into, so "2" stands alone in the field.
        ui.onNodeWithText("Alle … Tage").performScrollTo().performTextReplacement("2")
        klick("Hinzufügen")
        zu("alle 2 Tage")
        // An interval of 2 must be stored as intervallTage 2 and shown as "alle 2 Tage".
        val m = runBlocking { db.medikamente().aktiveEinmal() }.single()
        assertEquals(listOf("Vitamin D", "1000 IE", 2), listOf(m.name, m.dosis, m.intervallTage))
        klick("Einnahme")
        bis { db.medikamente().letzteEinnahmeTs(m.id) != null }
        // The delete icon is found by its content description, since it shows no text.
        ui.onNodeWithContentDescription("Löschen").performScrollTo().performClick()
        bis { db.medikamente().aktiveEinmal().isEmpty() }
    }

    @Test fun heuteZeigtNurDieFaelligenMedikamente() {   // E7 auf Heute, Regel der Einnahmetage
        val tag = Zeit.heuteTag()
        runBlocking {
            val m = db.medikamente()
            // Each intake is stored one hour after the start of the day it was taken, so a value
            // of vorTagen = 1 means yesterday at 01:00.
            suspend fun genommen(name: String, intervall: Int, vorTagen: Long) = m.einnahmeSichern(
                MedEinnahme(medId = m.sichern(Medikament(name = name, intervallTage = intervall)), ts = Zeit.beginnVonTag(tag - vorTagen) + 3_600_000)
            )
            m.sichern(Medikament(name = "Nie genommen"))
            m.sichern(Medikament(name = "Abgesetzt", aktiv = false))
            genommen("Heute genommen", 1, 0)
            genommen("Gestern genommen", 1, 1)
            genommen("Alle zwei, gestern", 2, 1)
            // Expected outcome: every-day taken today is not due, every-day taken yesterday is
            // due. Every-two-days taken yesterday is not yet due, but taken two days ago is due.
            // An inactive medication never shows.
            genommen("Alle zwei, vorgestern", 2, 2)
        }
        // The activity is launched without switching to the body tab, so the due list is read from
        // the first screen.
        ActivityScenario.launch(MainActivity::class.java)
        zu("Einnehmen: Nie genommen")
        // A node's text is a list of parts; joinToString turns each node into one string for the
        // set comparison.
        val faellig = ui.onAllNodesWithText("Einnehmen: ", substring = true).fetchSemanticsNodes()
            .map { it.config[SemanticsProperties.Text].joinToString() }.toSet()
        assertEquals(setOf("Einnehmen: Nie genommen", "Einnehmen: Gestern genommen", "Einnehmen: Alle zwei, vorgestern"), faellig)
    }

    @Test fun planErstellenUndUebungTauschen() {   // E8
        koerper()
        klick("Plan erstellen")
        zu("Einheit A")
        // The plan is kept as text in the settings; ausText parses it back into units and
        // exercises.
        val plan = Trainingsplan.ausText(runBlocking { start.einstellungen.jetzt() }.trainingsplan)
        assertEquals(listOf("Einheit A", "Einheit B", "Einheit C"), plan.tage.map { it.name })
        assertEquals("kniebeuge", plan.tage[0].uebungen[0].schluessel)
        ui.onAllNodesWithText("Tauschen").onFirst().performScrollTo().performClick()
        // Swapping the first exercise must add kniebeuge to the blocked list, and its replacement
        // becomes wadenheben.
        bis { start.einstellungen.jetzt().uebungenGesperrt == "kniebeuge" }
        warte("Wadenheben")
        assertEquals("wadenheben", Trainingsplan.ausText(runBlocking { start.einstellungen.jetzt() }.trainingsplan).tage[0].uebungen[0].schluessel)
    }

    @Test fun gesperrteUebungenUndIhrErsatz() {   // Regel: Ersatz für gesperrte Übungen
        // The plan text starts empty, with three exercises already blocked before the tab opens.
        runBlocking { start.einstellungen.setzeTrainingsplan("", "ausfallschritt,wandsitz,wadenheben") }
        koerper()
        klick("Plan erstellen")
        zu("Einheit A")
        val plan = Trainingsplan.ausText(runBlocking { start.einstellungen.jetzt() }.trainingsplan)
        // With those exercises blocked, every unit must still start with kniebeuge.
        assertEquals(List(3) { "kniebeuge" }, plan.tage.map { it.uebungen[0].schluessel })
        ui.onAllNodesWithText("Tauschen").onFirst().performScrollTo().performClick()
        zu("Für diese Übung gibt es keinen Ersatz.")
        // When no replacement exists, the blocked list must stay unchanged, so kniebeuge is not
        // added.
        assertEquals("ausfallschritt,wandsitz,wadenheben", runBlocking { start.einstellungen.jetzt() }.uebungenGesperrt)

        // Zuerst eine Übung, die noch nicht im Plan steht; sonst eine aus dem Plan; nie eine gesperrte oder eine fürs Studio.
        val zuhause = Trainingsplan.erstelle(zuhause = true)
        // The third argument is the set of exercises already in the plan. With only kniebeuge in
        // it, wadenheben is chosen; once wadenheben is in the plan too, the choice falls to
        // ausfallschritt.
        assertEquals("wadenheben", Trainingsplan.ersatzFuer("kniebeuge", zuhause, setOf("kniebeuge"))?.schluessel)
        assertEquals("ausfallschritt", Trainingsplan.ersatzFuer("kniebeuge", zuhause, setOf("kniebeuge", "wadenheben"))?.schluessel)
    }

    @Test fun workoutAbbrechenUndAbschliessen() {   // E10, E9, Trainingsbilanz
        koerper()
        klick("Plan erstellen")
        zu("Einheit A")
        zu("Starten")
        ui.onAllNodesWithText("Starten").onFirst().performScrollTo().performClick()
        warte("pro Satz Gewicht")
        klick("Abbrechen")
        warte("Neu erstellen")
        // Cancelling must store neither a training nor any sets.
        assertTrue(runBlocking { db.training().seit(0).isEmpty() && db.workout().alleSaetze().isEmpty() })

        zu("Einheit A")
        ui.onAllNodesWithText("Starten").onFirst().performScrollTo().performClick()
        warte("pro Satz Gewicht")
        val felder = ui.onAllNodes(hasSetTextAction())
        // The first four text fields are filled in screen order: 40 and 10, then 50 and 8. That
        // gives sets of 40 kg × 10 and 50 kg × 8, so the order of the fields on screen matters.
        listOf("40", "10", "50", "8").forEachIndexed { i, t -> felder[i].performScrollTo().performTextInput(t) }
        klick("Tag abschließen  ·  Training speichern")
        zu("Einheit A gespeichert: 2 Sätze.")
        // Sorting by weight makes the check independent of the order in which alleSaetze returns
        // rows.
        assertEquals(listOf("kniebeuge" to 40.0, "kniebeuge" to 50.0), runBlocking { db.workout().alleSaetze() }.map { it.uebung to it.gewichtKg }.sortedBy { it.second })
        assertEquals("Einheit A", runBlocking { db.training().seit(0) }.single().art)
        zu("Kniebeugen · 50.0 kg × 8")
    }

    @Test fun trainingNachtragen() {   // E11
        koerper()
        tippe("Art, z. B. Krafttraining", "Yoga")
        klick("Training hinzufügen")
        bis { db.training().seit(0).isNotEmpty() }
        val t = runBlocking { db.training().seit(0) }.single()
        // Only the type is typed in, so 45 minutes and intensity 3 are the values the form
        // supplies unchanged.
        assertEquals(listOf("Yoga", 45, 3), listOf(t.art, t.dauerMin, t.intensitaet))
    }

    @Test fun uhrVerbindenLiestSchritteUndUebernimmtEinheiten() {   // E12
        val heute = beginnHeute()
        // This record starts 60 s after midnight and counts for today. The next one starts an hour
        // before midnight and must not count, so the screen shows only 4321 steps.
        uhr.schritte += StepsRecord(heute.plusSeconds(60), null, heute.plusSeconds(3600), null, 4321, Metadata.manualEntry())
        uhr.schritte += StepsRecord(heute.minusSeconds(3600), null, heute.minusSeconds(60), null, 999, Metadata.manualEntry())
        uhr.einheiten += einheit("rad", heute.plusSeconds(60), 40, "Radfahren")
        val s = koerper()
        klick("Uhr verbinden")
        s.onActivity { a ->
            val anfrage = shadowOf(a).lastRequestedPermission
            assertEquals(UhrVerbindung(a).rechte, anfrage.requestedPermissions.toSet())
            shadowOf(app).grantPermissions(*anfrage.requestedPermissions)
            // An all-zero result array reports every permission as granted, since
            // PERMISSION_GRANTED is 0, just after the same permissions were granted on the
            // application.
            a.onRequestPermissionsResult(anfrage.requestCode, anfrage.requestedPermissions, IntArray(anfrage.requestedPermissions.size))
        }
        warte("1 neue Einheiten von der Uhr übernommen.")
        warte("Heute 4321 Schritte.")
        val t = runBlocking { db.training().seit(0) }.single()
        // The imported session keeps its title and 40 minutes, and its source id is the record id
        // with the prefix "uhr_".
        assertEquals(listOf("Radfahren", 40, "uhr_rad"), listOf(t.art, t.dauerMin, t.quelleId))
    }

    @Test fun abgleichNimmtUhrEinheitenErstMitRechtenUndJedeNurEinmal() {   // E12 im Hintergrund
        uhr.einheiten += einheit("neu", beginnHeute().plusSeconds(60), 30, null)
        uhr.einheiten += einheit("alt", Instant.ofEpochMilli(Zeit.beginnVonTag(Zeit.heuteTag() - 8)), 30, "Alt")
        // The worker is built and its doWork called directly, so each call is one complete sync.
        val abgleich = { runBlocking { TestListenableWorkerBuilder<AbgleichArbeit>(start.kontext).build().doWork() } }
        abgleich()
        // Without Health Connect permissions, a sync must import nothing.
        assertTrue(runBlocking { db.training().seit(0) }.isEmpty())
        shadowOf(app).grantPermissions(*UhrVerbindung(app).rechte.toTypedArray())
        abgleich()
        // The second sync after the grant must not import "neu" again. The session from eight days
        // ago is never imported, and the untitled one gets the name "Uhr-Training".
        abgleich()
        val t = runBlocking { db.training().seit(0) }.single()
        assertEquals(listOf("Uhr-Training", 30, "uhr_neu"), listOf(t.art, t.dauerMin, t.quelleId))
    }
}
