/*
 * Checks that Planer.richteEin registers three periodic unique WorkManager jobs, each with its
 * expected repeat interval and network requirement. Calling it a second time must still leave
 * exactly one job under each name.
 */
package com.dravivel.vorsatz.enforce

import androidx.work.NetworkType
import androidx.work.WorkManager
import com.dravivel.vorsatz.AppStart
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

/** Der Planer: die drei Uhrwerke stehen je einmal, mit Takt und Netzbedingung, auch nach jedem weiteren Start. */
@RunWith(RobolectricTestRunner::class)
class PlanerTest {
    @get:Rule val start = AppStart(eingerichtet = true)

    @Test fun dieUhrwerkeStehenEinmalMitTaktUndBedingung() {
        Planer.richteEin(start.kontext)
        // The second call checks that setting up again does not add another job under an existing
        // unique name.
        Planer.richteEin(start.kontext)
        val wm = WorkManager.getInstance(start.kontext)
        for ((name, takt, netz) in listOf(
            Triple("vorsatz_beweise", TimeUnit.MINUTES.toMillis(15), NetworkType.CONNECTED),
            Triple("vorsatz_eskalation", TimeUnit.MINUTES.toMillis(15), NetworkType.NOT_REQUIRED),
            Triple("vorsatz_abgleich", TimeUnit.HOURS.toMillis(3), NetworkType.CONNECTED),
        )) {
            // single() fails if a unique name has no job or has more than one.
            val w = wm.getWorkInfosForUniqueWork(name).get().single()
            // The job name is the assertion message, so a failure shows which of the three jobs
            // has the wrong interval or network requirement.
            assertEquals(name, takt to netz, w.periodicityInfo!!.repeatIntervalMillis to w.constraints.requiredNetworkType)
        }
    }
}
