// Stand-in for MediaPipe (com.google.mediapipe:tasks-vision), which the build can't get.
// Only the members the app calls. It detects no poses: without the model and a device there
// is nothing to run. Creating a landmarker fails like the real one when the model asset is
// missing; the options of the last attempt stay in [PoseLandmarker.lastOptions], so a caller
// can hand landmarks to their result listener.
package com.google.mediapipe.tasks.vision.poselandmarker

import android.content.Context
import com.google.mediapipe.framework.image.MPImage
import com.google.mediapipe.tasks.core.BaseOptions
import com.google.mediapipe.tasks.vision.core.RunningMode
import java.io.IOException

class PoseLandmarker private constructor() {

    class PoseLandmarkerOptions private constructor(
        val baseOptions: BaseOptions,
        val runningMode: RunningMode,
        val resultListener: ((PoseLandmarkerResult, MPImage?) -> Unit)?,
        val errorListener: ((RuntimeException) -> Unit)?,
    ) {
        class Builder {
            private var baseOptions = BaseOptions.builder().build()
            /**
             * This builder starts in live-stream mode, while MediaPipe's builder starts in image
             * mode.
             */
            private var runningMode = RunningMode.LIVE_STREAM
            private var resultListener: ((PoseLandmarkerResult, MPImage?) -> Unit)? = null
            private var errorListener: ((RuntimeException) -> Unit)? = null
            fun setBaseOptions(o: BaseOptions): Builder = apply { baseOptions = o }
            fun setRunningMode(m: RunningMode): Builder = apply { runningMode = m }
            fun setResultListener(l: (PoseLandmarkerResult, MPImage?) -> Unit): Builder = apply { resultListener = l }
            fun setErrorListener(l: (RuntimeException) -> Unit): Builder = apply { errorListener = l }
            /**
             * Live-stream options without a result listener build fine here, while MediaPipe's
             * build throws IllegalArgumentException.
             */
            fun build(): PoseLandmarkerOptions = PoseLandmarkerOptions(baseOptions, runningMode, resultListener, errorListener)
        }

        companion object {
            @JvmStatic fun builder(): Builder = Builder()
        }
    }

    private var geschlossen = false

    /** Die Erkennung selbst fehlt dem Stand-in. */
    fun detectAsync(image: MPImage, timestampMs: Long) {
        check(!geschlossen) { "PoseLandmarker is closed" }
        throw UnsupportedOperationException("Stand-in for MediaPipe: no pose detection")
    }

    fun close() {
        geschlossen = true
    }

    companion object {
        @Volatile var lastOptions: PoseLandmarkerOptions? = null

        @JvmStatic
        fun createFromOptions(context: Context, options: PoseLandmarkerOptions): PoseLandmarker {
            lastOptions = options
            val pfad = options.baseOptions.modelAssetPath
            try {
                // This only checks that the asset opens and loads nothing as a model.
                context.assets.open(pfad).close()
            } catch (e: IOException) {
                throw RuntimeException("Unable to open file at $pfad", e)
            }
            return PoseLandmarker()
        }
    }
}
