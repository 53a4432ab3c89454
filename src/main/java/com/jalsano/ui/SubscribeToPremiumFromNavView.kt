/*
 * Mirrors the pause flow. It disables the subscribe button, cancels the pending writes and sets
 * the speaker device to mode 1 when it is connected. It then marks the round as ending and sends
 * event 111 to React Native.
 */
package com.jalsano.ui

import com.facebook.react.bridge.Arguments
import kotlinx.coroutines.delay

suspend fun CombineCourseMapActivity.subscribeToPremiumFromNavView() {
    btnSubscribeToPremium?.isClickable = false
    btnSubscribeToPremium?.isEnabled = false

    isHoleWriting = true
    writeDistanceJob?.cancel()
    holeWriteJob?.cancel()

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
    event.putInt("event", 111)
    this@subscribeToPremiumFromNavView.navigateToReactNative(event)
}
