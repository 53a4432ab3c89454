package com.jalsano.ui

import com.jalsano.R
import com.elritor.viewer.Course3DRendererBase
import kotlinx.coroutines.delay

/**
 * Must run in a coroutine; delay suspends without blocking the main thread.
 */
suspend fun HistoryCourseActivity.resumeFlyover() {
    // Switch to overall-hole navigation mode first, then back to flyover.
    course3DViewer?.viewer?.navigationMode = Course3DRendererBase.NavigationMode.OverallHole3
    ivPauseFlyOver?.setImageResource(R.drawable.pause_button)
    isPauseFlyOver = false
    // The 10 ms suspension keeps the two navigationMode assignments apart instead of back-to-back.
    delay(10)
    course3DViewer?.viewer?.navigationMode = Course3DRendererBase.NavigationMode.Flyover
}
