/*
 * When mPlayerPlus2BluetoothGatt is connected, this cancels its pending write jobs and sends
 * hole-change data, then resumes background updates after 600 ms.
 */
package com.jalsano.ui

import kotlinx.coroutines.delay

suspend fun CourseMapActivity.finishHoleChangeForPlayerPlus2() {
    mPlayerPlus2BluetoothGatt?.let {
        writeDistanceJob2?.cancel()
        holeWriteJob2?.cancel()
        writeAvgScoreJob2?.cancel()
        writeOnHoleChange2()
    }
    delay(600)
    startBackgroundDataChange()
    // Set last, so the hole counts as loaded only after the pause and the restart.
    isHoleLoaded = true
}
