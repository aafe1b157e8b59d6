/*
 * Checks that a fresh start with emptied settings and no account shows the sign-in prompt within
 * 30 seconds.
 */
package com.dravivel.vorsatz

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule(order = 0) val start = AppStart()
    /**
     * createAndroidComposeRule launches MainActivity itself, so AppStart at order 0 must come
     * first to prepare what the activity reads.
     */
    @get:Rule(order = 1) val regel = createAndroidComposeRule<MainActivity>()

    @Test fun ohneKontoZeigtDieAnmeldung() {
        regel.waitUntil(30_000) {
            regel.onAllNodesWithText("Melde dich an, um weiterzumachen.").fetchSemanticsNodes().isNotEmpty()
        }
    }
}
