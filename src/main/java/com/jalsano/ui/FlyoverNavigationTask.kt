/*
 * Restarts the 3D flyover: it switches to an overall hole view, shows the pause icon and marks
 * playback active. After 10 ms it sets flyover mode.
 */
package com.jalsano.ui

import com.jalsano.R
import com.elritor.viewer.Course3DRendererBase
import kotlinx.coroutines.delay

internal class FlyoverNavigationTask(private val activity: TournamentMapActivity) {
    suspend fun run() {
        activity.course3DViewer?.viewer?.setNavigationMode(
            Course3DRendererBase.NavigationMode.OverallHole3
        )
        activity.ivPauseFlyOver?.setImageResource(R.drawable.pause_button)
        activity.isPauseFlyOver = false
        delay(10)
        activity.course3DViewer?.viewer?.setNavigationMode(
            Course3DRendererBase.NavigationMode.Flyover
        )
    }
}
