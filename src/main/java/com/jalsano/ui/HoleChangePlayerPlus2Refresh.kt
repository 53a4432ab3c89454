/*
 * On a hole change, cancels any pending PlayerPlus2 distance, hole and average-score writes and
 * writes the new hole's data. It then waits 600 ms, restarts background updates and marks the hole
 * as loaded, even when no PlayerPlus2 is connected.
 */
package com.jalsano.ui

import kotlinx.coroutines.delay

internal suspend fun TournamentMapActivity.refreshPlayerPlus2OnHoleChange() {
    mPlayerPlus2BluetoothGatt?.let {
        writeDistanceJob2?.cancel()
        holeWriteJob2?.cancel()
        writeAvgScoreJob2?.cancel()
        writeOnHoleChange2()
    }


    delay(600)
    startBackgroundDataChange()
    isHoleLoaded = true
}
