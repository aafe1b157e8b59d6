// Stand-in for MediaPipe (com.google.mediapipe:tasks-vision), which the build can't get.
// Only the members the app calls.
package com.google.mediapipe.tasks.components.containers

import java.util.Optional

/** Ein Gelenkpunkt, x und y normiert auf 0..1; [sicht] fehlt, wenn nicht geschätzt. */
class NormalizedLandmark(private val x: Float, private val y: Float, private val sicht: Float? = null) {
    fun x(): Float = x
    fun y(): Float = y
    fun visibility(): Optional<Float> = Optional.ofNullable(sicht)
}
