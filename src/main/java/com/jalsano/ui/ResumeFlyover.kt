/*
 * Each activity's version restores the pause icon, clears the paused flag and resumes the flyover.
 * The viewer's navigation mode is first set to OverallHole3 and then, 10 ms later, to Flyover.
 */
package com.jalsano.ui

import com.jalsano.R
import com.elritor.viewer.Course3DRendererBase
import kotlinx.coroutines.delay

suspend fun CombineCourseMapActivity.resumeFlyover() {
    course3DViewer?.viewer?.navigationMode = Course3DRendererBase.NavigationMode.OverallHole3
    ivPauseFlyOver?.setImageResource(R.drawable.pause_button)
    isPauseFlyOver = false

    // The viewer therefore gets two separate mode assignments rather than a single one.
    delay(10)

    course3DViewer?.viewer?.navigationMode = Course3DRendererBase.NavigationMode.Flyover
}

/**
 * Resume flyover
 *
 */
suspend fun CourseMapActivity.resumeFlyover() {
    course3DViewer?.viewer?.navigationMode =
        Course3DRendererBase.NavigationMode.OverallHole3
    ivPauseFlyOver?.setImageResource(R.drawable.pause_button)
    isPauseFlyOver = false
    delay(10)
    course3DViewer?.viewer?.navigationMode = Course3DRendererBase.NavigationMode.Flyover
}
