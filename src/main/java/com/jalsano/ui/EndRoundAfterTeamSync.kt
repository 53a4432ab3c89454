/*
 * Ends a team round the same way as a solo round. It also deletes the local team round record
 * before flagging the activity as ending and sending event 102 to React Native.
 */
package com.jalsano.ui

import com.jalsano.data.GlobalParams
import com.jalsano.socket.SocketManager
import com.facebook.react.bridge.Arguments

import kotlinx.coroutines.delay

suspend fun CourseMapActivity.endRoundAfterTeamSync() {
    offSocket()
    SocketManager.disconnect()
    run {
        btnPauseRound.isClickable = false
        btnPauseRound.isEnabled = false
        isHoleWriting = true
        writeDistanceJob?.cancel()
        holeWriteJob?.cancel()
    }
    delay(20)
    mSpeakerBluetoothGatt?.let {
        playerPlusBleWrite?.changeDeviceMode(
            it, 1
        )
    }
    mPlayerPlus2BluetoothGatt?.let {
        playerPlusBleWrite2?.changeDeviceMode(
            it, 1
        )
    }
    delay(40)
    // If there is no teamId or no database provider, nothing is deleted and the round still ends.
    GlobalParams.courseDetailsModel.teamId?.let {
        realmDataBaseProvider?.deleteTeamRound(
            it
        )
    }
    isRoundEnding = true
    isDestroyManually = true

    val params = Arguments.createMap()
    params.putInt("event", 102)
    navigateToReactNative(params)

}
