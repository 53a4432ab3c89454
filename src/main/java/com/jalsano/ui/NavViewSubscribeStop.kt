/*
 * Leaves the course map for the premium subscription flow. It disables the subscribe button,
 * raises isHoleWriting and cancels the write jobs. It switches each connected device to mode 1
 * between 20 ms and 35 ms pauses, then sets the ending flags and sends event 111 to React Native.
 * The socket stays connected and no stored data is deleted.
 */
package com.jalsano.ui

import com.facebook.react.bridge.Arguments
import kotlinx.coroutines.delay

internal class NavViewSubscribeStop(private val activity: CourseMapActivity) {

    suspend fun run() {
        // The button may be null here, unlike btnPauseRound in the stop flows.
        activity.btnSubscribeToPremium?.isClickable = false
        activity.btnSubscribeToPremium?.isEnabled = false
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
        delay(35)

        activity.isRoundEnding = true
        activity.isDestroyManually = true

        val event = Arguments.createMap().apply {
            putInt("event", 111)
        }
        activity.navigateToReactNative(event)
    }
}
