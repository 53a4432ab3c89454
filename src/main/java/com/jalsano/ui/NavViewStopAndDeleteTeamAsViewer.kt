/*
 * Runs the same teardown as NavViewStopAndDeleteTeam, step for step, for the viewer case. It stops
 * the socket, disables the pause button, raises isHoleWriting and cancels the write jobs. It then
 * puts each connected device into mode 1 between 20 ms and 40 ms pauses, deletes the team's stored
 * round when a team id exists, sets the ending flags and sends event 102 to React Native.
 */
package com.jalsano.ui

import com.jalsano.data.GlobalParams
import com.jalsano.socket.SocketManager
import com.facebook.react.bridge.Arguments
import kotlinx.coroutines.delay

internal class NavViewStopAndDeleteTeamAsViewer(private val activity: CourseMapActivity) {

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
        delay(40)

        // Deletion is skipped when no team id is set; the round still ends and navigation still
        // happens.
        GlobalParams.courseDetailsModel.teamId?.let {
            activity.realmDataBaseProvider?.deleteTeamRound(it)
        }
        activity.isRoundEnding = true
        activity.isDestroyManually = true

        val event = Arguments.createMap().apply {
            putInt("event", 102)
        }
        activity.navigateToReactNative(event)
    }
}
