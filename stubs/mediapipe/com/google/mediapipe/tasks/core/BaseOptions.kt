// Stand-in for MediaPipe (com.google.mediapipe:tasks-vision), which the build can't get.
// Only the members the app calls.
package com.google.mediapipe.tasks.core

class BaseOptions private constructor(val modelAssetPath: String) {
    class Builder {
        private var pfad = ""
        fun setModelAssetPath(pfad: String): Builder = apply { this.pfad = pfad }
        fun build(): BaseOptions = BaseOptions(pfad)
    }

    companion object {
        @JvmStatic fun builder(): Builder = Builder()
    }
}
