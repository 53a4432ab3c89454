/*
 * Disables the pause button and cancels the pending hole and distance writes. If a speaker
 * connection exists, it switches the device to mode 1, marks the round as ending and sends event
 * 102 to React Native.
 */
package com.jalsano.ui

import com.facebook.react.bridge.Arguments
import kotlinx.coroutines.delay

suspend fun CombineCourseMapActivity.pauseRoundFromNavView() {
    this@pauseRoundFromNavView.btnPauseRound.isClickable = false
    this@pauseRoundFromNavView.btnPauseRound.isEnabled = false

    isHoleWriting = true
    writeDistanceJob?.cancel()
    holeWriteJob?.cancel()

    // Short pauses separate the job cancellation, the mode write and the hand-off.
    delay(20)
    // update device mode
    mSpeakerBluetoothGatt?.let {
        playerPlusBleWrite?.changeDeviceMode(
            it,
            1
        )
    }

    delay(35)
    isRoundEnding = true
    val event = Arguments.createMap()
    event.putInt("event", 102) // 102 pause round
    this@pauseRoundFromNavView.navigateToReactNative(event)
}
