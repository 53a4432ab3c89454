/*
 * Ends a group round on the native side, with optional teardown of device writes and the stored
 * team round, then an optional React Native event whose code depends on the round's
 * playmaker_round_id.
 */
package com.jalsano.ui

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import kotlinx.coroutines.delay

/**
 * clearAllData gates local teardown, sendEvent the React Native event; either runs alone.
 */
suspend fun CourseMapActivity.onGroupCandidateEndRoundBody(clearAllData: Boolean, teamId: String, sendEvent: Boolean) {
    if (clearAllData) {
        isHoleWriting = true
        writeDistanceJob?.cancel()
        holeWriteJob?.cancel()

        // Each connected device gets changeDeviceMode(1) with a 20 ms pause before and 40 ms
        // after, speaker first.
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
        val writableMap: WritableMap = Arguments.createMap()
        // A non-blank playmaker_round_id sends event 169 with an empty team_id; a null or blank
        // one sends 143 with teamId.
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
