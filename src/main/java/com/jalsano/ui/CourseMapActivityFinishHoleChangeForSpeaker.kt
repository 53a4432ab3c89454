/*
 * When mSpeakerBluetoothGatt is connected, this cancels its write jobs and resends hole-change
 * data; the 600 ms pause and background restart always run.
 */
package com.jalsano.ui

import kotlinx.coroutines.delay

suspend fun CourseMapActivity.finishHoleChangeForSpeaker() {
    mSpeakerBluetoothGatt?.let {
        writeDistanceJob?.cancel()
        holeWriteJob?.cancel()
        writeAvgScoreJob?.cancel()
        writeOnHoleChange()
    }

    delay(600)
    startBackgroundDataChange()
    isHoleLoaded = true
}
