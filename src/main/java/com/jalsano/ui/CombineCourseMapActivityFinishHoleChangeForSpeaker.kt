/*
 * Cancels the speaker connection's distance and hole write jobs and rewrites hole data. After 600
 * ms it resumes background updates and marks the hole loaded.
 */
package com.jalsano.ui

import kotlinx.coroutines.delay

internal suspend fun CombineCourseMapActivity.finishHoleChangeForSpeaker() {
    mSpeakerBluetoothGatt?.apply {
        writeDistanceJob?.cancel()
        holeWriteJob?.cancel()
        writeOnHoleChange()
    }

    delay(600L)
    startBackgroundDataChange()
    isHoleLoaded = true
}
