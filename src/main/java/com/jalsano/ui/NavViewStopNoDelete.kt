/*
 * Ends the round like NavViewStopAndDeleteTeam but keeps the team's stored round. It detaches and
 * disconnects the socket, disables the pause button, raises isHoleWriting and cancels the write
 * jobs. It then switches each connected device to mode 1 between 20 ms and 40 ms pauses, flags the
 * round as ending and manually destroyed, and sends event 102 to React Native.
 */
package com.jalsano.ui

import com.jalsano.socket.SocketManager
import com.facebook.react.bridge.Arguments
import kotlinx.coroutines.delay

internal class NavViewStopNoDelete(private val activity: CourseMapActivity) {

    suspend fun run() {
        activity.offSocket()
        SocketManager.disconnect()

        activity.btnPauseRound.isClickable = false
        activity.btnPauseRound.isEnabled = false
        activity.isHoleWriting = true

        activity.writeDistanceJob?.cancel()
        activity.holeWriteJob?.cancel()

        delay(20)
        activity.mSpeakerBluetoothGatt?.let {
            activity.playerPlusBleWrite?.changeDeviceMode(it, 1)
        }
        activity.mPlayerPlus2BluetoothGatt?.let {
            activity.playerPlusBleWrite2?.changeDeviceMode(it, 1)
        }
        // Round data is left in place here.
        delay(40)

        activity.isRoundEnding = true
        activity.isDestroyManually = true

        val event = Arguments.createMap().apply {
            putInt("event", 102)
        }
        activity.navigateToReactNative(event)
    }
}
