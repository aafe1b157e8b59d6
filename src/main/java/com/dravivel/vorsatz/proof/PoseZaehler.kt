/*
 * Counts push-ups from camera frames. fuettere rotates each frame upright, records its aspect
 * ratio and hands it to the MediaPipe pose model in live-stream mode. The model reports back
 * asynchronously to werte, which checks whether the body is in a support position, counts
 * repetitions from the elbow angle and passes the state to beiStand. The count, the down state and
 * the lost-support counter persist across frames. Call schliesse when finished.
 */
package com.dravivel.vorsatz.proof

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.SystemClock
import android.util.Log
import androidx.camera.core.ImageProxy
import com.google.mediapipe.framework.image.BitmapImageBuilder
import com.google.mediapipe.tasks.components.containers.NormalizedLandmark
import com.google.mediapipe.tasks.core.BaseOptions
import com.google.mediapipe.tasks.vision.core.RunningMode
import com.google.mediapipe.tasks.vision.poselandmarker.PoseLandmarker
import com.google.mediapipe.tasks.vision.poselandmarker.PoseLandmarkerResult
import kotlin.math.abs
import kotlin.math.atan2

/**
 * Zählt Liegestütze aus den Kamerabildern mit dem MediaPipe
 * PoseLandmarker und meldet nach jedem ausgewerteten Bild den Stand.
 */
class PoseZaehler(
    context: Context,
    private val beiStand: (wiederholungen: Int, unten: Boolean, ganzerKoerper: Boolean, aufrecht: Boolean, skelett: Skelett?) -> Unit
) {
    private var landmarker: PoseLandmarker? = null
    private var startTs = 0L
    private var wiederholungen = 0
    /**
     * Stays true from a bend below 100 degrees until the arms straighten past 140 degrees.
     */
    private var istUnten = false
    /**
     * Counts consecutive frames without a detected support position and resets to 0 on a good
     * frame.
     */
    private var stuetzVerloren = 0
    private var bildAspekt = 3f / 4f   // nur ein erster Wert, gleich gesetzt

    init {
        try {
            landmarker = PoseLandmarker.createFromOptions(
                context,
                PoseLandmarker.PoseLandmarkerOptions.builder()
                    .setBaseOptions(BaseOptions.builder().setModelAssetPath("pose_landmarker_lite.task").build())
                    .setRunningMode(RunningMode.LIVE_STREAM)
                    .setResultListener { ergebnis, _ -> werte(ergebnis) }
                    .setErrorListener { Log.w(TAG, "Pose: ${it.message}") }
                    .build()
            )
        } catch (e: Exception) {
            Log.e(TAG, "Pose-Modell nicht ladbar: ${e.message}")
        }
    }

    val bereit: Boolean get() = landmarker != null

    /** Gibt das Bild IMMER frei — auch wenn es nichts taugt. */
    fun fuettere(bild: ImageProxy) {
        // Without a model the frame is only released, so nothing is ever reported.
        val landmarker = this.landmarker ?: run { bild.close(); return }
        try {
            val drehung = bild.imageInfo.rotationDegrees
            var bitmap = bild.toBitmap()
            if (drehung != 0) {
                val m = Matrix().apply { postRotate(drehung.toFloat()) }
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, m, true)
            }
            bildAspekt = bitmap.width.toFloat() / bitmap.height
            if (startTs == 0L) startTs = SystemClock.uptimeMillis()
            // immer echte Zeit, nie aus Bildern erfunden
            landmarker.detectAsync(BitmapImageBuilder(bitmap).build(), SystemClock.uptimeMillis())
        } catch (e: Exception) {
            Log.w(TAG, "Bild nicht auswertbar: ${e.message}")
        } finally {
            bild.close()   // frei, ob ein Mensch drauf war oder nicht
        }
    }

    /**
     * Runs on each model result. It reports after every result, including those with no person.
     */
    private fun werte(ergebnis: PoseLandmarkerResult) {
        val lm = ergebnis.landmarks().firstOrNull()
        // Landmarks up to index 28 are read below. With no person or fewer points, the count and
        // down state are passed on unchanged and no skeleton is given.
        if (lm == null || lm.size < 29) {
            beiStand(wiederholungen, istUnten, false, false, null)
            return
        }
        // Gelenkpunkte fürs Live-Bild, x und y abwechselnd.
        val punkte = FloatArray(lm.size * 2)
        for (i in lm.indices) {
            punkte[i * 2] = lm[i].x()
            punkte[i * 2 + 1] = lm[i].y()
        }
        val skelett = Skelett(punkte, bildAspekt)

        // The elbow angle is the average of both arms, so one badly tracked arm shifts the result
        // by only half its error.
        val ellbogen = (winkel(lm, 11, 13, 15) + winkel(lm, 12, 14, 16)) / 2.0
        val ganzerKoerper = listOf(11, 12, 23, 24).all { sicht(lm, it) > 0.4f }
        val beine = listOf(25, 26, 27, 28).any { sicht(lm, it) > 0.3f }

        // Stütze gemessen von der Mitte der Schultern aus
        val schulterX = (lm[11].x() + lm[12].x()) / 2f
        val schulterY = (lm[11].y() + lm[12].y()) / 2f
        // der am besten sichtbare Fuß- oder Kniepunkt
        val besser = listOf(27, 28, 25, 26)
            .maxByOrNull { sicht(lm, it) } ?: 27
        val unterX = lm[besser].x()
        // For the lying test, take shoulder (0.5, 0.4) and foot (0.9, 0.6). The horizontal gap of
        // 0.4 exceeds the vertical gap of 0.2, so the body counts as lying.
        val unterY = lm[besser].y()
        // der Körper liegt eher waagerecht als senkrecht
        val darunter = abs(schulterX - unterX) > abs(schulterY - unterY)
            || abs(schulterY - unterY) < 0.35f
        // Normalized y grows downward. The hands must be no more than 0.05 above the shoulder
        // height.
        val haendeUnten = (lm[15].y() + lm[16].y()) / 2f > schulterY - 0.05f
        // die Hüfte liegt im Bild nicht weit unter den Schultern
        val rumpfGerade = (lm[23].y() + lm[24].y()) / 2f - schulterY <= 0.22f
        val aufrecht = ganzerKoerper && beine && darunter && haendeUnten && rumpfGerade

        if (aufrecht) stuetzVerloren = 0 else stuetzVerloren++
        // bis zu 11 Bilder in Folge ohne erkannte Stütze werden überbrückt
        val stuetzt = aufrecht || stuetzVerloren < 12

        // Hysteresis example: angles 160, 95, 120, 150 set down at 95, keep it at 120 and count
        // one repetition at 150.
        if (stuetzt) {
            if (!istUnten && ellbogen < 100) istUnten = true
            else if (istUnten && ellbogen > 140) { istUnten = false; wiederholungen++ }
        } else {
            istUnten = false   // ohne Stütze beginnt die Wiederholung neu
        }
        // The callback's upright flag receives stuetzt, so bridged frames also report support.
        beiStand(wiederholungen, istUnten, true, stuetzt, skelett)
    }

    private fun winkel(lm: List<NormalizedLandmark>, a: Int, mitte: Int, b: Int): Double {
        val r = Math.toDegrees(
            abs(
                atan2((lm[a].y() - lm[mitte].y()).toDouble(), (lm[a].x() - lm[mitte].x()).toDouble()) -
                        atan2((lm[b].y() - lm[mitte].y()).toDouble(), (lm[b].x() - lm[mitte].x()).toDouble())
            )
        )
        // The raw difference can reach 360 degrees. With 170 and -170 it is 340, which folds to
        // 20.
        return if (r > 180) 360 - r else r
    }

    /**
     * A missing visibility value counts as 0, so that point fails every visibility threshold.
     */
    private fun sicht(lm: List<NormalizedLandmark>, i: Int): Float = lm[i].visibility().orElse(0f)

    /**
     * After this, bereit is false and fuettere only releases frames.
     */
    fun schliesse() { landmarker?.close(); landmarker = null }

    companion object { private const val TAG = "VorsatzPose" }
}
