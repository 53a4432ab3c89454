/*
 * Ends the round by raising the activity's ending flags and cancelling both write jobs. It then
 * switches the speaker device mode on IO, drops the socket and finishes the activity.
 */
package com.jalsano.ui

import com.jalsano.socket.SocketManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal suspend fun endGameCleanup(activity: TournamentMapActivity) {
    activity.isRoundEnding = true
    activity.isDestroyManually = true
    activity.isHoleWriting = true
    activity.writeDistanceJob?.cancel()
    activity.holeWriteJob?.cancel()
    CoroutineScope(Dispatchers.IO).launch {
        activity.mSpeakerBluetoothGatt?.let { gatt ->
            activity.playerPlusBleWrite?.changeDeviceMode(gatt, 1)
        }
    }
    // The IO launch is not awaited; this short pause only gives it a head start before teardown.
    delay(20)
    activity.offSocket()
    SocketManager.disconnect()
    activity.finish()
}
