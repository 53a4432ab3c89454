/*
 * After 300 ms, clears the settings, distance and hole write flags together.
 */
package com.jalsano.ui

import kotlinx.coroutines.delay

internal class SettingWriteResetTask(private val activity: TournamentMapActivity) {
    suspend fun run() {
        delay(300)
        activity.settingsWriting = false
        activity.isDistanceWriting = false
        activity.isHoleWriting = false
    }
}
