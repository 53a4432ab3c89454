/*
 * Finishes a group round with two independent steps: local teardown of Bluetooth writes and the
 * stored team round, and a React Native navigation event.
 */
package com.jalsano.ui

import com.facebook.react.bridge.Arguments
import kotlinx.coroutines.delay

/**
 * Teardown needs clearAllData; the event needs only sendEvent.
 */
suspend fun CourseMapActivity.onGroupEndRoundBody(clearAllData: Boolean, teamId: String, sendEvent: Boolean) {
    // The teardown stops the write jobs, switches each connected device to mode 1, then deletes
    // the team round and sets the ending flags.
    if (clearAllData) {
        isHoleWriting = true
        writeDistanceJob?.cancel()
        holeWriteJob?.cancel()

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
        realmDataBaseProvider?.deleteTeamRound(teamId)
        isRoundEnding = true
        isDestroyManually = true
        isViewerLoaded = false
    }

    if (sendEvent) {
        val writableMap = Arguments.createMap()
        // A null or blank playmaker_round_id falls to event 143, which carries teamId; otherwise
        // event 169 goes with an empty team_id.
        if (!currentUserRealmRoundDetailsModel?.playmaker_round_id.isNullOrBlank()) {
            writableMap.putInt("event", 169)
            writableMap.putString("team_id", "")
        } else {
            writableMap.putInt("event", 143)
            writableMap.putString("team_id", teamId)
        }
        navigateToReactNative(writableMap)
    }
}
