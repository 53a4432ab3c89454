/*
 * Ends a round once syncing is done: it detaches and disconnects the socket, blocks further
 * pausing and hole or distance writes, switches each connected device to mode 1, flags the
 * activity as ending, then sends event 102 to React Native.
 */
package com.jalsano.ui

import com.jalsano.socket.SocketManager
import com.facebook.react.bridge.Arguments

import kotlinx.coroutines.delay

suspend fun CourseMapActivity.endRoundAfterSync() {
    offSocket()
    SocketManager.disconnect()
    run {
        btnPauseRound.isClickable = false
        btnPauseRound.isEnabled = false
        // The flag is raised before both write jobs are cancelled, so it is already set when they
        // stop.
        isHoleWriting = true
        writeDistanceJob?.cancel()
        holeWriteJob?.cancel()
    }
    delay(20)
    mSpeakerBluetoothGatt?.let { playerPlusBleWrite?.changeDeviceMode(it, 1) }
    mPlayerPlus2BluetoothGatt?.let { playerPlusBleWrite2?.changeDeviceMode(it, 1) }
    delay(40)
    isRoundEnding = true
    isDestroyManually = true

    val params = Arguments.createMap()
    params.putInt("event", 102)
    navigateToReactNative(params)

}
