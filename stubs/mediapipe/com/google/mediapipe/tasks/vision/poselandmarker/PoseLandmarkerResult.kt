// Stand-in for MediaPipe (com.google.mediapipe:tasks-vision), which the build can't get.
// Only the members the app calls.
package com.google.mediapipe.tasks.vision.poselandmarker

import com.google.mediapipe.tasks.components.containers.NormalizedLandmark

/** Die Gelenkpunkte je erkannter Person. */
class PoseLandmarkerResult(private val landmarks: List<List<NormalizedLandmark>>) {
    fun landmarks(): List<List<NormalizedLandmark>> = landmarks
}
