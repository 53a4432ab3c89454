/*
 * Cancels the second Player Plus connection's pending write jobs and rewrites hole data. After 600
 * ms it restarts background updates and marks the hole loaded.
 */
package com.jalsano.ui

import kotlinx.coroutines.delay

internal suspend fun CombineCourseMapActivity.finishHoleChangeForPlayerPlus2() {
    mPlayerPlus2BluetoothGatt?.apply {
        writeDistanceJob2?.cancel()
        holeWriteJob2?.cancel()
        writeAvgScoreJob2?.cancel()
        writeOnHoleChange2()
    }

    delay(600L)
    startBackgroundDataChange()
    isHoleLoaded = true
}
