/*
 * Runs one round trip per DAO on the application database under Robolectric: insert rows, read
 * them back through one-shot and Flow queries, then update or delete and check counts and sums.
 * Flows are read with first(), which takes the current result. The assertions fix range bounds,
 * sort orders and null results on empty tables, so a changed query fails here. The database is
 * closed after every test.
 */
package com.dravivel.vorsatz.data

import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Schreibt und liest über jedes DAO ohne eingechecktes _Impl; jede Abfrage läuft gegen das Schema. */
@RunWith(RobolectricTestRunner::class)
class DaoTest {
    /**
     * One database per test instance; zu closes it after each test.
     */
    private val db = VorsatzDb.hole(ApplicationProvider.getApplicationContext())

    @After fun zu() = VorsatzDb.schliesse()

    @Test fun ziele() = runBlocking {
        val id = db.ziele().sichern(Ziel(titel = "5 km", bereich = Bereich.TRAINING, endeTs = 9))
        // The update goes through a copy of the stored row, which keeps its id, so aendern changes
        // that row rather than adding one.
        db.ziele().aendern(db.ziele().aktiveEinmal().single().copy(istwert = 2.5))
        val z = db.ziele().alle().first().single()
        assertEquals(Triple(id, Bereich.TRAINING, 2.5), Triple(z.id, z.bereich, z.istwert))
        db.ziele().loeschen(z)
        assertEquals(0, db.ziele().alle().first().size)
    }

    @Test fun mahlzeiten() = runBlocking {
        val m = Mahlzeit(ts = 100, gericht = "Brot", kcal = 300, eiweissG = 9.0, kohlenhydrateG = 50.0, fettG = 4.0, bildDatei = "a.jpg")
        db.mahlzeiten().sichern(m)
        db.mahlzeiten().sichern(m.copy(ts = 150, bildDatei = null))
        // Both ends of the range are inclusive: ts 100 lies on the lower bound and ts 150 inside
        // it.
        assertEquals(2, db.mahlzeiten().imZeitraum(100, 200).first().size)
        // Only the row with an image file counts, so the copy with bildDatei null leaves 1 of 2.
        assertEquals(1, db.mahlzeiten().anzahlMitBild("Brot"))
        // The dish appears once, although two rows name it.
        assertEquals(listOf("Brot"), db.mahlzeiten().lieblingsGerichte(0))
        assertEquals(listOf("a.jpg"), db.mahlzeiten().alleBilddateien())
        db.mahlzeiten().loeschen(db.mahlzeiten().imZeitraumEinmal(0, 120).single())
        assertEquals(listOf(150L), db.mahlzeiten().imZeitraumEinmal(0, 200).map { it.ts })
    }

    @Test fun wasserUndTraining() = runBlocking {
        db.wasser().sichern(WasserEintrag(ts = 10, ml = 250))
        db.wasser().sichern(WasserEintrag(ts = 20, ml = 500, beweisId = 3))
        // 750 = 250 + 500, with ts 10 and ts 20 on the two bounds, so both bounds are inclusive;
        // from 15 on only the 500 ml entry remains.
        assertEquals(750, db.wasser().summeEinmal(10, 20))
        assertEquals(500, db.wasser().summe(15, 30).first())
        assertEquals(3L, db.wasser().imZeitraum(0, 30).first().first().beweisId)
        val id = db.training().sichern(TrainingEintrag(ts = 50, art = "Lauf", dauerMin = 30, quelleId = "q1"))
        assertEquals(1, db.training().zaehleQuelle("q1"))
        // seit(40) includes the entry at ts 50 and returns its generated id.
        assertEquals(listOf(id), db.training().seit(40).map { it.id })
        db.training().loeschen(db.training().letzte().first().single())
        assertEquals(0, db.training().seit(0).size)
    }

    @Test fun medikamente() = runBlocking {
        val id = db.medikamente().sichern(Medikament(name = "D3", zeiten = "08:00"))
        db.medikamente().aendern(db.medikamente().aktiveEinmal().single().copy(intervallTage = 2))
        assertEquals(2, db.medikamente().alle().first().single().intervallTage)
        // With no intake stored yet, the latest timestamp is null rather than 0.
        assertNull(db.medikamente().letzteEinnahmeTs(id))
        db.medikamente().einnahmeSichern(MedEinnahme(medId = id, ts = 70))
        assertEquals(70L, db.medikamente().letzteEinnahmeTs(id))
        assertEquals(1, db.medikamente().einnahmen(0, 100).first().size)
        db.medikamente().loeschen(db.medikamente().alle().first().single())
        assertEquals(0, db.medikamente().aktiveEinmal().size)
    }

    @Test fun arbeit() = runBlocking {
        val job = db.arbeit().jobSichern(Job(name = "Café", centsProStunde = 1250))
        db.arbeit().schichtSichern(Schicht(jobId = job, epochTag = 5, minuten = 90))
        db.arbeit().schichtSichern(Schicht(jobId = job, epochTag = 9, minuten = 30))
        // Day 5 lies on the upper bound and is included; day 9 falls outside.
        assertEquals(listOf(90), db.arbeit().schichtenImZeitraum(1, 5).map { it.minuten })
        // Shifts come newest day first, so first() below deletes the shift of day 9.
        assertEquals(listOf(9L, 5L), db.arbeit().schichten().first().map { it.epochTag })
        db.arbeit().schichtLoeschen(db.arbeit().schichten().first().first())
        assertEquals(1, db.arbeit().schichten().first().size)
        assertEquals(listOf("Café"), db.arbeit().jobs().first().map { it.name })
        db.arbeit().jobLoeschen(db.arbeit().jobsEinmal().single())
        assertEquals(0, db.arbeit().jobsEinmal().size)
    }

    @Test fun lernenUndFortschritt() = runBlocking {
        db.lernen().sichern(Lerneinheit(ts = 10, thema = "Kotlin", minuten = 25, seiten = 12))
        db.lernen().sichern(Lerneinheit(ts = 20, thema = "Room", minuten = 20))
        // 25 + 20 = 45, because ts 10 lies on the lower bound and counts.
        assertEquals(45, db.lernen().minutenSeit(10).first())
        assertEquals(listOf("Room"), db.lernen().seit(15).map { it.thema })
        db.lernen().loeschen(db.lernen().letzte().first().first())
        assertEquals(1, db.lernen().letzte().first().size)
        db.fortschritt().sichern(FortschrittFoto(ts = 30, pose = "front", dateiName = "f.jpg"))
        db.fortschritt().aendern(db.fortschritt().nachPose("front").single().copy(einschaetzung = "gut"))
        assertEquals(30L, db.fortschritt().letzterTs())
        assertEquals("gut", db.fortschritt().alle().first().single().einschaetzung)
        assertEquals(listOf("f.jpg"), db.fortschritt().alleDateinamen())
        db.fortschritt().loeschen(db.fortschritt().alleEinmal().single())
        // Once the last photo is deleted, the latest timestamp is null.
        assertNull(db.fortschritt().letzterTs())
    }

    @Test fun workout() = runBlocking {
        db.workout().satzSichern(SatzLog(ts = 1, uebung = "kniebeuge", gewichtKg = 60.0, wiederholungen = 8))
        db.workout().satzSichern(SatzLog(ts = 2, uebung = "kniebeuge", gewichtKg = 65.0, wiederholungen = 6))
        // Newest first for one exercise, while alleSaetze returns timestamps in ascending order.
        assertEquals(listOf(65.0, 60.0), db.workout().letzteFuer("kniebeuge").map { it.gewichtKg })
        assertEquals(listOf(1L, 2L), db.workout().alleSaetze().map { it.ts })
        assertEquals(2, db.workout().letzteSaetze().first().size)
        db.workout().laufSichern(LaufLog(ts = 3, distanzM = 5000, dauerSek = 1800, quelleId = "q2"))
        assertEquals(1, db.workout().zaehleLaufQuelle("q2"))
        assertEquals(5000, db.workout().alleLaeufe().single().distanzM)
        db.workout().laufLoeschen(db.workout().laeufe().first().single())
        assertEquals(0, db.workout().alleLaeufe().size)
    }

    @Test fun punkteUndFreunde() = runBlocking {
        db.punkte().buchen(PunkteBuchung(ts = 10, grund = "a", punkte = 10, bereich = Bereich.WASSER))
        db.punkte().buchen(PunkteBuchung(ts = 20, grund = "b", punkte = -3))
        // 10 + (-3) = 7; standSeit(20) keeps only the booking at ts 20.
        assertEquals(7, db.punkte().standEinmal())
        assertEquals(7, db.punkte().stand().first())
        assertEquals(-3, db.punkte().standSeit(20).first())
        // Newest first; the booking made without a bereich reads back as SONSTIGES.
        assertEquals(listOf(Bereich.SONSTIGES, Bereich.WASSER), db.punkte().letzte().first().map { it.bereich })
        db.freunde().sichern(listOf(Freund("ana", 50, 2, 3, 2), Freund("ich", 20, 1, 1, 1, ichSelbst = true)))
        // Saving the same nickname again replaces that row instead of adding one: two friends
        // remain, and the repeated one now has 60 points.
        db.freunde().sichern(listOf(Freund("ana", 60, 2, 4, 1)))
        assertEquals(listOf("ich" to 20, "ana" to 60), db.freunde().alle().first().map { it.nickname to it.punkte })
        db.freunde().leeren()
        assertEquals(0, db.freunde().alle().first().size)
    }
}
