/*
 * Ends a solo round by optionally switching connected devices to mode 1 and deleting the stored
 * round, then optionally sending event 101 with roundId.
 */
package com.jalsano.ui

import com.jalsano.data.GlobalParams
import com.facebook.react.bridge.Arguments
import kotlinx.coroutines.delay

/**
 * clearAllData gates teardown; sendEvent alone sends event 101.
 */
suspend fun CourseMapActivity.onRoundEndingBody(clearAllData: Boolean, sendEvent: Boolean, roundId: String) {
    if (clearAllData) {
        isHoleWriting = true
        writeDistanceJob?.cancel()
        holeWriteJob?.cancel()

        // There is a 20 ms pause before and a 40 ms pause after each mode write, speaker first.
        mSpeakerBluetoothGatt?.let {
            delay(20)
            playerPlusBleWrite?.changeDeviceMode(it, 1)
            delay(40)
        }
        mPlayerPlus2BluetoothGatt?.let {
            delay(20)
            playerPlusBleWrite2?.changeDeviceMode(it, 1)
            delay(40)
        }
        // This deletes by GlobalParams.courseDetailsModel.roundId, not the roundId parameter,
        // which only goes into the event.
        realmDataBaseProvider?.deleteRound(GlobalParams.courseDetailsModel.roundId)
        isRoundEnding = true
        isDestroyManually =true
        isViewerLoaded = false

    }

    if (sendEvent) {

        val writableMap = Arguments.createMap()
        writableMap.putInt("event", 101)
        writableMap.putString("roundId", roundId)

        navigateToReactNative(writableMap)
    }
}
