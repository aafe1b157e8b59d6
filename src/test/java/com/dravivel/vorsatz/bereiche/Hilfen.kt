/*
 * Shared Compose test steps for the area screens. oeffne starts MainActivity and taps into one
 * area. tippe and schreibe scroll a node into view before acting on it. warteBis polls a suspend
 * condition. neben builds a matcher that picks out one button among several with the same label.
 */
package com.dravivel.vorsatz.bereiche

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.dravivel.vorsatz.MainActivity
import com.dravivel.vorsatz.oeffne
import kotlinx.coroutines.runBlocking

/** Startet die App und öffnet den Bereich hinter dem Tab oder Kopfleisten-Symbol [bereich]. */
fun ComposeTestRule.oeffne(bereich: String): ActivityScenario<MainActivity> {
    val szene = oeffne(MainActivity::class.java)
    // The matcher accepts either a visible label or a content description, so one call reaches
    // both tabs and icon-only top-bar entries; hasClickAction keeps plain text with the same words
    // from matching.
    val ziel = (hasText(bereich) or hasContentDescription(bereich)) and hasClickAction()
    waitUntil(30_000) { onAllNodes(ziel).fetchSemanticsNodes().isNotEmpty() }
    onAllNodes(ziel).onFirst().performClick()
    return szene
}

/** Wartet auf gespeicherte Werte; der Hauptthread läuft dabei weiter (DataStore verwandelt auf ihm). */
fun ComposeTestRule.warteBis(bedingung: suspend () -> Boolean) = waitUntil(30_000) { waitForIdle(); runBlocking { bedingung() } }

/**
 * performScrollTo comes first because the target may lie outside the visible part of the
 * scrollable screen; onNode fails unless exactly one node matches.
 */
fun ComposeTestRule.tippe(knoten: SemanticsMatcher) = onNode(knoten).performScrollTo().performClick()

fun ComposeTestRule.schreibe(feld: String, text: String) = onNodeWithText(feld).performScrollTo().performTextReplacement(text)

/** Der Knopf [knopf] neben dem Text [text], etwa „Pausieren“ in der Karte eines Rituals. */
fun neben(text: String, knopf: SemanticsMatcher) = knopf and hasClickAction() and hasAnySibling(hasText(text))
