/*
 * Opens MainActivity as a launcher would, after the rule has prepared the environment. The system
 * property angemeldet set to ja decides whether an account is signed in. The test waits for a
 * start text, prints the semantics tree and renders the window to a PNG, which needs Robolectric's
 * native graphics mode to produce real pixels.
 */
package com.dravivel.vorsatz

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Der Start unter Robolectric, dem Host hier: Stand-ins an, MainActivity starten wie der Launcher,
 * die Texte des Bildschirms ausgeben und ihn als target/start.png sichern.
 * `mvn -B test -Dtest=Start` (nicht Teil des gewöhnlichen Testlaufs).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    /**
     * Order 0 makes AppStart run before the compose rule, so services and settings are ready when
     * the activity launches.
     */
    @get:Rule(order = 0) val start = AppStart(eingerichtet = System.getProperty("angemeldet") == "ja")
    @get:Rule(order = 1) val ui = createEmptyComposeRule()

    @Test fun starte() {
        ActivityScenario.launch(MainActivity::class.java).onActivity { aktivitaet ->
            ui.waitUntil(30_000) { ui.onAllNodesWithText("Vorsatz", substring = true).fetchSemanticsNodes().isNotEmpty() ||
                ui.onAllNodesWithText("Heute").fetchSemanticsNodes().isNotEmpty() }
            println(ui.onRoot(useUnmergedTree = true).printToString())
            // The decor view is drawn into a bitmap of its own size and saved as lossless PNG, for
            // which the quality value 100 has no effect.
            val fenster = aktivitaet.window.decorView
            val bild = Bitmap.createBitmap(fenster.width, fenster.height, Bitmap.Config.ARGB_8888)
            fenster.draw(Canvas(bild))
            File("target/start.png").outputStream().use { bild.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Bildschirm gesichert: target/start.png")
        }
    }
}
