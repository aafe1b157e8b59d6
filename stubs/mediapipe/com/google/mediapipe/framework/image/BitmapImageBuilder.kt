// Stand-in for MediaPipe (com.google.mediapipe:tasks-vision), which the build can't get.
// Only the members the app calls.
package com.google.mediapipe.framework.image

import android.graphics.Bitmap

/** Ein Bild für MediaPipe; hier trägt es nur die Bitmap. */
class MPImage(val bitmap: Bitmap)

class BitmapImageBuilder(private val bitmap: Bitmap) {
    fun build(): MPImage = MPImage(bitmap)
}
