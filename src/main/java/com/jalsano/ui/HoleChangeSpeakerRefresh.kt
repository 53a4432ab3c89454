/*
 * On a hole change, cancels any pending speaker distance, hole and average-score writes and writes
 * the new hole's data. It then waits 600 ms, restarts background updates and marks the hole as
 * loaded, even when no speaker is connected.
 */
package com.jalsano.ui

import kotlinx.coroutines.delay

internal suspend fun TournamentMapActivity.refreshSpeakerOnHoleChange() {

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
