/*
 * Checks the receiver for training sessions that arrive as a broadcast carrying a JSON payload.
 * sende posts the broadcast and blocks until the receiver's background work has logged. The tests
 * then read the training, set and run tables. The first test traces how one session maps to rows;
 * the second covers value limits and the one-time import per session id.
 */
package com.dravivel.vorsatz.bruecke

import android.content.Intent
import android.os.Looper
import com.dravivel.vorsatz.AppStart
import com.dravivel.vorsatz.data.VorsatzDb
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** N2: GJ-Trainer schickt eine Einheit als Broadcast; der Empfänger legt sie einmal je Session an. */
@RunWith(RobolectricTestRunner::class)
class TransferReceiverTest {
    @get:Rule val start = AppStart()
    private val db get() = VorsatzDb.hole(start.kontext)
    /**
     * Getters, so each read queries the database again after the latest broadcast.
     */
    private val saetze get() = runBlocking { db.workout().alleSaetze() }
    private val trainings get() = runBlocking { db.training().seit(0) }

    /** Sendet wie GJ-Trainer und wartet, bis die Arbeit nach goAsync ihr Schlusswort geloggt hat. */
    private fun sende(nutzlast: String) {
        // The log count is the only signal that the asynchronous work has finished. Every
        // broadcast, including rejected repeats, must therefore log under this tag, or the loop
        // fails after 30 seconds.
        val vorher = ShadowLog.getLogsForTag("VorsatzTransfer").size
        start.kontext.sendBroadcast(
            Intent("com.dravivel.gjtrainer.TRANSFER_SESSION").setPackage(start.kontext.packageName).putExtra("payload_json", nutzlast)
        )
        val ende = System.currentTimeMillis() + 30_000
        while (ShadowLog.getLogsForTag("VorsatzTransfer").size == vorher) {
            check(System.currentTimeMillis() < ende) { "Der Empfänger hat nichts getan" }
            // Idling the main looper delivers the broadcast and runs posted work; the sleep gives
            // background threads time between checks.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test fun eineSessionWirdTrainingMitSaetzenUndLauf() {
        sende("""{"sessionId":7,"ts":1700000000000,"disziplin":"KRAFT",
            "uebungen":[{"rpe":8,"dauerSek":600,"rundenDauerSek":60,"runden":3,"gewichtKg":60,"wiederholungen":8,"uebungSchluessel":"kniebeuge"}],
            "laufTrack":{"startTs":1700000000000,"endeTs":1700001800000,"gesamtDistanzM":5012.6}}""")
        val t = trainings.single()
        // 13 minutes = (600 s + 3 × 60 s) / 60 = 780 s / 60; intensity 4 = ceil(8 / 2); the source
        // id is built from sessionId 7.
        assertEquals(listOf(1700000000000, "GJ-Trainer: KRAFT", 13, 4, "gjtrainer_session_7"), listOf(t.ts, t.art, t.dauerMin, t.intensitaet, t.quelleId))
        assertEquals(listOf(Triple("kniebeuge", 60.0, 8)), saetze.map { Triple(it.uebung, it.gewichtKg, it.wiederholungen) })
        val lauf = runBlocking { db.workout().alleLaeufe() }.single()
        // 5012.6 m rounds to 5013, and the 1,800,000 ms between start and end give 1800 s.
        assertEquals(listOf(5013, 1800, "gjtrainer_session_7"), listOf(lauf.distanzM, lauf.dauerSek, lauf.quelleId))
    }

    @Test fun unplausibleWerteFallenWegUndJedeSessionZaehltNurEinmal() {
        val uebungen = """[
            {"rpe":3,"dauerSek":120,"gewichtKg":500,"wiederholungen":200,"uebungSchluessel":"grenze"},
            {"rpe":11,"dauerSek":-300,"gewichtKg":501,"wiederholungen":5,"uebungSchluessel":"zu_schwer"},
            {"rpe":0,"gewichtKg":20,"wiederholungen":201,"uebungSchluessel":"zu_oft"},
            {"gewichtKg":20,"wiederholungen":5,"uebungSchluessel":" "},
            {"gewichtKg":null,"wiederholungen":5,"uebungSchluessel":"ohne_gewicht"}]"""
        sende("""{"sessionId":8,"ts":1700000000000,"uebungen":$uebungen,"laufTrack":{"gesamtDistanzM":200001}}""")
        // 500 kg and 200 repetitions are still accepted. A set with 501 kg, 201 repetitions, a
        // blank key or a null weight is dropped.
        assertEquals(listOf("grenze"), saetze.map { it.uebung })
        // nur die gültige RPE 3 zählt: ceil(3 / 2) = 2; die Dauer ohne die negative: 120 s = 2 min
        assertEquals(listOf(2, 2), trainings.single().let { listOf(it.intensitaet, it.dauerMin) })
        // The 200001 m run is discarded, so no run row exists.
        assertTrue(runBlocking { db.workout().alleLaeufe() }.isEmpty())

        // A repeat of sessionId 8 with another disziplin, and a payload with no sessionId at all,
        // both store nothing.
        sende("""{"sessionId":8,"ts":1700000000000,"disziplin":"NOCHMAL","uebungen":$uebungen}""")
        sende("""{"ts":1700000000000,"uebungen":$uebungen}""")
        assertEquals(1, trainings.size)
        assertEquals(1, saetze.size)
    }
}
