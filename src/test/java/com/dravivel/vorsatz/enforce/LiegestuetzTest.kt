/*
 * Tests the push-up buyout screen and PoseZaehler without real images. A front camera is
 * registered on the camera shadow so CameraX can bind, and gib calls the pose result listener kept
 * in PoseLandmarker.lastOptions with synthetic landmarks built by pose. Each angle is one frame,
 * so 170, 80, 170 is one push-up. The settings written in an give the on-screen rule of five
 * push-ups for ten minutes, and aus shuts the camera provider down after each test.
 */
package com.dravivel.vorsatz.enforce

import android.Manifest
import android.app.Application
import android.content.Intent
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.util.Size
import androidx.camera.camera2.Camera2Config
import androidx.camera.lifecycle.ProcessCameraProvider
import org.junit.After
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.StreamConfigurationMapBuilder
import java.util.concurrent.TimeUnit
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.dravivel.vorsatz.AppStart
import com.dravivel.vorsatz.data.VorsatzDb
import com.dravivel.vorsatz.proof.PoseZaehler
import com.google.mediapipe.tasks.components.containers.NormalizedLandmark
import com.google.mediapipe.tasks.vision.poselandmarker.PoseLandmarker
import com.google.mediapipe.tasks.vision.poselandmarker.PoseLandmarkerResult
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import kotlin.math.cos
import kotlin.math.sin

/** Der Liegestütz-Freikauf (L3): Zählbildschirm, PoseZaehler und ihre Regel. */
@RunWith(RobolectricTestRunner::class)
class LiegestuetzTest {
    @get:Rule(order = 0) val start = AppStart(eingerichtet = true)
    @get:Rule(order = 1) val ui = createEmptyComposeRule()

    private val ctx get() = start.kontext

    @Before fun an() {
        shadowOf(ctx as Application).grantPermissions(Manifest.permission.CAMERA)
        // These values yield the rule text "5 Liegestütze = +10 Minuten" that starte waits for.
        runBlocking { start.einstellungen.setzeSpass(true, 15, 5, 10, "") }
        // Das Gerät hat eine Frontkamera. CameraX bekommt Camera2, wie es auf dem Gerät der
        // MetadataHolderService aus dem Manifest von camera-camera2 angibt.
        val merkmale = ShadowCameraCharacteristics.newCameraCharacteristics()
        // Camera id "1" facing front, limited hardware level, sensor turned 270°, with 320×240
        // outputs in PRIVATE and YUV_420_888.
        shadowOf(merkmale).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT)
        shadowOf(merkmale).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED)
        shadowOf(merkmale).set(CameraCharacteristics.SENSOR_ORIENTATION, 270)
        shadowOf(merkmale).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
            .addOutputSize(ImageFormat.PRIVATE, Size(320, 240)).addOutputSize(ImageFormat.YUV_420_888, Size(320, 240)).build())
        shadowOf(ctx.getSystemService(CameraManager::class.java)).addCamera("1", merkmale)
        // Configured before any getInstance, which is when CameraX takes its configuration.
        ProcessCameraProvider.configureInstance(Camera2Config.defaultConfig())
    }

    @After fun aus() {
        // Each step waits at most 10 s and throws TimeoutException beyond that.
        ProcessCameraProvider.getInstance(ctx).get(10, TimeUnit.SECONDS).shutdownAsync().get(10, TimeUnit.SECONDS)
    }

    /**
     * Gelenkpunkte von der Seite: im Stütz liegen Schultern, Hüfte und Füße fast waagerecht, die
     * Hände unter den Schultern; stehend alles senkrecht. [grad] ist der Winkel im Ellbogen.
     */
    private fun pose(grad: Double, liegend: Boolean = true): PoseLandmarkerResult {
        // 33 landmarks, all in the middle, so only the points set below shape the pose.
        val p = MutableList(33) { NormalizedLandmark(0.5f, 0.5f, 0.9f) }
        fun setze(a: Int, b: Int, x: Double, y: Double) {
            // Left and right of each joint get the same point, so both sides agree.
            p[a] = NormalizedLandmark(x.toFloat(), y.toFloat(), 0.9f); p[b] = p[a]
        }
        val w = Math.toRadians(grad)
        setze(11, 12, 0.3, 0.5)
        setze(13, 14, 0.3, 0.6)
        // Shoulders at (0.3, 0.5) and elbows 0.1 below; the wrist sits 0.1 from the elbow at angle
        // w, so the elbow angle equals grad. At 180 the wrist lands at (0.3, 0.7), a straight arm;
        // at 90 it lands at (0.4, 0.6).
        setze(15, 16, 0.3 + 0.1 * sin(w), 0.6 - 0.1 * cos(w))
        // Lying: hips, knees and ankles at heights 0.52 to 0.56, almost level with the shoulders.
        // Standing: all of them straight below the shoulders.
        if (liegend) { setze(23, 24, 0.55, 0.52); setze(25, 26, 0.7, 0.54); setze(27, 28, 0.85, 0.56) }
        else { setze(23, 24, 0.3, 0.9); setze(25, 26, 0.3, 0.95); setze(27, 28, 0.3, 0.99) }
        return PoseLandmarkerResult(listOf(p))
    }

    /**
     * Each angle is delivered in order as one result, with null as the second argument. The !!
     * fails unless a detector was set up first by the screen or by a PoseZaehler.
     */
    private fun gib(vararg grad: Double, liegend: Boolean = true) =
        grad.forEach { PoseLandmarker.lastOptions!!.resultListener!!(pose(it, liegend), null) }

    private fun starte(): ActivityScenario<LiegestuetzActivity> {
        val s = ActivityScenario.launch(LiegestuetzActivity::class.java)
        // Waits until the camera screen shows its rule text.
        ui.waitUntil(30_000) { ui.onAllNodesWithText("5 Liegestütze = +10 Minuten", substring = true).fetchSemanticsNodes().isNotEmpty() }
        return s
    }

    /**
     * Five rounds of straight, bent, straight must finish the screen, credit ten minutes and book
     * −3 points.
     */
    @Test fun fuenfLiegestuetzeKaufenZehnMinutenFrei() {
        val s = starte()
        repeat(5) { gib(170.0, 80.0, 170.0) }
        ui.waitUntil(30_000) { var fertig = false; s.onActivity { fertig = it.isFinishing }; fertig }
        assertEquals(10 * 60_000L, SpassRegeln.gutschriftMs(ctx))
        val b = runBlocking { VorsatzDb.hole(ctx).punkte().letzte().first() }
        assertEquals(listOf("Freigekauft: 5 Liegestütze" to -3), b.map { it.grund to it.punkte })
    }

    /**
     * A single push-up followed by "zurück" must go to the home screen with no credit and no
     * points.
     */
    @Test fun zurueckFuehrtOhneGutschriftHeim() {
        starte()
        gib(170.0, 80.0, 170.0)
        ui.onNodeWithText("zurück").performClick()
        val heim = shadowOf(ctx as Application).nextStartedActivity
        assertTrue(heim.action == Intent.ACTION_MAIN && heim.hasCategory(Intent.CATEGORY_HOME))
        assertEquals(0L, SpassRegeln.gutschriftMs(ctx))
        assertEquals(0, runBlocking { VorsatzDb.hole(ctx).punkte().standEinmal() })
    }

    /**
     * Counts only when the angle drops below 100 and then rises above 140 while lying. 101 and 139
     * never count; 141 after 99 counts; a rise to 120 between dips adds nothing; standing frames
     * add nothing.
     */
    @Test fun gezaehltWirdErstUnter100UndWiederUeber140ImStuetz() {
        var zahl = 0
        // No screen runs here, so gib reaches this counter's listener. The first callback value is
        // the count.
        PoseZaehler(ctx) { n, _, _, _, _ -> zahl = n }
        gib(170.0, 101.0, 170.0)
        assertEquals("nie unter 100", 0, zahl)
        gib(99.0, 139.0)
        assertEquals("noch nicht über 140", 0, zahl)
        gib(120.0, 141.0)
        assertEquals(1, zahl)
        gib(80.0, 120.0, 90.0, 150.0)
        assertEquals("Zittern dazwischen zählt nicht doppelt", 2, zahl)
        gib(*DoubleArray(12) { 170.0 }, liegend = false)
        gib(80.0, 170.0, liegend = false)
        assertEquals("ohne Stütz zählt nichts", 2, zahl)
    }
}
