// Stand-in for MediaPipe (com.google.mediapipe:tasks-vision), which the build can't get.
// Only the members the app calls.
package com.google.mediapipe.tasks.vision.core

enum class RunningMode { LIVE_STREAM }
