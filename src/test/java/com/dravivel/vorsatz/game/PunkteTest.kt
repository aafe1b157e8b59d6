/*
 * Pins the point rules by writing ritual logs straight into the database and calling Speicher and
 * Punkte: the streak bonus on completion, when a day breaks the streak, and the level thresholds
 * with the progress between them.
 */
package com.dravivel.vorsatz.game

import com.dravivel.vorsatz.AppStart
import com.dravivel.vorsatz.data.Ausgang
import com.dravivel.vorsatz.data.Bereich
import com.dravivel.vorsatz.data.Ritual
import com.dravivel.vorsatz.data.RitualLog
import com.dravivel.vorsatz.data.Speicher
import com.dravivel.vorsatz.data.VorsatzDb
import com.dravivel.vorsatz.data.Zeit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Punkte (O4): Serienbonus beim Erledigen, was eine Serie bricht, Level-Schwellen. */
@RunWith(RobolectricTestRunner::class)
class PunkteTest {
    @get:Rule val start = AppStart(eingerichtet = true)

    /**
     * The fixed ritual id 99 differs from the id of the ritual completed below, yet the expected
     * bonus of 12 shows these logs still count toward its streak.
     */
    private fun log(tag: Long, ausgang: Ausgang) = RitualLog(ritualId = 99, epochTag = tag, ts = 0, ausgang = ausgang)

    @Test fun serieBonusUndLevel() = runBlocking {
        val db = VorsatzDb.hole(start.kontext)
        val heute = Zeit.heuteTag()
        for (t in 1..7) db.ritualLogs().sichern(log(heute - t, Ausgang.ERLEDIGT))
        val id = db.rituale().sichern(Ritual(titel = "Laufen", bereich = Bereich.TRAINING, punkte = 10))
        Speicher(start.kontext).erledige(db.rituale().nach(id)!!)
        assertEquals("10 × 1,2 nach 7 Tagen Serie", 12, db.ritualLogs().eintrag(id, heute)!!.punkte)
        assertEquals(12, db.punkte().standEinmal())

        // One completed, one missed and one exited entry on heute - 3 let the failures outnumber
        // the success, so only heute, heute - 1 and heute - 2 count.
        val logs = db.ritualLogs().seit(heute - 30) + log(heute - 3, Ausgang.VERPASST) + log(heute - 3, Ausgang.AUSGESTIEGEN)
        assertEquals("mehr verpasst als erledigt bricht die Serie", 3, Punkte.serie(logs, heute))
        assertEquals(listOf(1, 2, 2, 3, 1), listOf(99, 100, 299, 300, -50).map { Punkte.level(it) })
        // 150 lies a quarter of the way from the level-2 threshold 100 to the level-3 threshold
        // 300.
        assertEquals(0.25f, Punkte.fortschritt(150), 0f)
    }
}
