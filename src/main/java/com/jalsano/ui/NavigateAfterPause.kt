/*
 * Ends the round from the pause action by closing the socket, disabling the pause button and
 * cancelling both write jobs. It then switches each connected device with changeDeviceMode 0x01
 * and sends event 102 to React Native.
 */
package com.jalsano.ui

import com.jalsano.socket.SocketManager
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap

import kotlinx.coroutines.delay

/**
 * Navigate after pause
 *
 */
suspend fun CourseMapActivity.navigateAfterPause() {
    offSocket()
    SocketManager.disconnect()
    btnPauseRound.isClickable = false
    btnPauseRound.isEnabled = false
    isHoleWriting = true
    if (writeDistanceJob != null) {
        writeDistanceJob?.cancel()
    }
    if (holeWriteJob != null) {
        holeWriteJob?.cancel()
    }
    delay(20L)
    // A device gets the mode write only when both its GATT and its writer are non-null. A missing
    // device is skipped.
    if (mSpeakerBluetoothGatt != null && playerPlusBleWrite != null) playerPlusBleWrite?.changeDeviceMode(
        mSpeakerBluetoothGatt!!,
        0x01
    )
    if (mPlayerPlus2BluetoothGatt != null && playerPlusBleWrite2 != null)
        playerPlusBleWrite2?.changeDeviceMode(mPlayerPlus2BluetoothGatt!!, 0x01)

    // Pauses 40 ms after the mode writes, before the flags are set and navigation starts.
    delay(40L)
    isRoundEnding = true
    val writableMap: WritableMap = Arguments.createMap()
    isDestroyManually = true
    writableMap.putInt("event", 102)
    navigateToReactNative(writableMap)
}
