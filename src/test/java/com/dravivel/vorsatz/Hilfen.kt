/*
 * Shared test helpers: synthetic camera photos, waiting for and tapping texts in Compose lists,
 * answering the camera intent, resetting static state between tests, and tracking opened scenarios
 * so they can be closed before the database. Waits last up to 30 seconds, and on failure the
 * unmerged semantics tree is printed before the error is rethrown, so a failing test shows what
 * was on screen.
 */
package com.dravivel.vorsatz

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.core.content.FileProvider
import androidx.test.core.app.ActivityScenario
import com.dravivel.vorsatz.enforce.Eskalation
import com.dravivel.vorsatz.enforce.SperrActivity
import com.dravivel.vorsatz.enforce.Wachdienst
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf

/** Ein JPEG aus hellen und dunklen Streifen um [hell]; der PC-Stand-in nimmt es ab Helligkeit 60 an. */
fun foto(hell: Int = 150): ByteArray {
    val b = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
    // Stripes are 8 px wide: x/8 alternates between even and odd, giving hell+30 and hell−30,
    // clamped to 0..255. Multiplying by 0x10101 copies that grey into red, green and blue. With
    // the default 150 the stripes alternate 180 and 120.
    for (y in 0 until 64) for (x in 0 until 64) b.setRGB(x, y, (hell + if (x / 8 % 2 == 0) 30 else -30).coerceIn(0, 255) * 0x10101)
    return ByteArrayOutputStream().also { ImageIO.write(b, "jpg", it) }.toByteArray()
}

fun ComposeTestRule.warteAuf(text: String, teil: Boolean = false) = try {
    // Each poll succeeds as soon as a node with the text exists. Otherwise it tries to scroll the
    // first scrollable node to a match, first from where the list stands and then again from index
    // 0. A failed scroll just means another poll.
    waitUntil(30_000) {
        // Die Listen setzen nur Sichtbares zusammen: sonst dorthin rollen, wo der Text steht.
        onAllNodesWithText(text, substring = teil).fetchSemanticsNodes().isNotEmpty() ||
            onAllNodes(hasScrollToNodeAction()).onFirst().let { liste ->
                runCatching { liste.performScrollToNode(hasText(text, substring = teil)) }.isSuccess ||
                    runCatching { liste.performScrollToIndex(0).performScrollToNode(hasText(text, substring = teil)) }.isSuccess
            }
    }
} catch (e: Throwable) { println(onRoot(useUnmergedTree = true).printToString()); throw e }

/**
 * onNodeWithText needs exactly one match, so the text must be unique once it has appeared. The
 * scroll attempt is allowed to fail on screens that are not lists.
 */
fun ComposeTestRule.tippe(text: String) {
    warteAuf(text)
    // Nur in einer rollbaren Liste lässt sich hinrollen; die Vollbilder stehen ganz da.
    onNodeWithText(text).also { runCatching { it.performScrollTo() } }.performClick()
}

/** Die Kamera-App des Systems: nimmt die Aufnahme entgegen, die BeweisKamera gestartet hat, und liefert [jpeg] in deren Datei. */
fun kameraAntwortet(szene: ActivityScenario<*>, jpeg: ByteArray = foto()) = szene.onActivity { a ->
    val auftrag = shadowOf(a).nextStartedActivityForResult
    // This fails unless the last activity started for a result was an image capture, so the call
    // must follow the tap that launches the camera.
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, auftrag.intent.action)
    val ziel = auftrag.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
    File(a.cacheDir, ziel.lastPathSegment!!).writeBytes(jpeg)   // cache-path "." des FileProviders
    // RESULT_OK is delivered only after the bytes are written, so the requesting screen finds the
    // file complete when it handles the result.
    shadowOf(a).receiveResult(auftrag.intent, Activity.RESULT_OK, Intent())
}

fun ComposeTestRule.fotografiere(szene: ActivityScenario<*>, jpeg: ByteArray = foto()) {
    tippe("Foto aufnehmen")
    kameraAntwortet(szene, jpeg)
}

/**
 * Was nur im Speicher des Prozesses lebt, beginnt neu, wie nach einem Neustart der App; Robolectric behält es
 * von Test zu Test: FileProviders gemerkte Ordner (jeder Test hat einen neuen Datenordner), die Meldungen der
 * Eskalation, die Sperre des Wächters und den Zeitpunkt des letzten Sperr-Starts (jeder Test beginnt bei derselben Uhrzeit).
 */
fun neuerProzess() {
    // This reads private static fields by reflection; a renamed field makes getDeclaredField throw
    // NoSuchFieldException.
    fun feld(k: Class<*>, name: String) = k.getDeclaredField(name).apply { isAccessible = true }
    (feld(FileProvider::class.java, "sCache").get(null) as MutableMap<*, *>).clear()
    listOf("gemeldet", "gemeldetMed").forEach { (feld(Eskalation::class.java, it).get(null) as MutableMap<*, *>).clear() }
    listOf("aufgabenGemeldetTag", "proteinGemeldetTag").forEach { feld(Eskalation::class.java, it).setLong(null, 0L) }
    feld(Wachdienst::class.java, "gesperrt").setBoolean(null, false)
    feld(SperrActivity::class.java, "letzterStart").setLong(null, 0L)
}

/** Die im Test geöffneten Aktivitäten; [schliesseAlle] beendet sie samt ihren Modellen, bevor AppStart die Datenbank schließt. */
private val offen = mutableListOf<ActivityScenario<*>>()
/**
 * Every scenario launched here is remembered in offen until schliesseAlle runs.
 */
fun <A : Activity> oeffne(klasse: Class<A>): ActivityScenario<A> = ActivityScenario.launch(klasse).also { offen += it }
fun schliesseAlle() {
    offen.forEach { it.close() }
    offen.clear()
}
