/*
 * Ends a round. When clearing is asked, it stops pending writes, switches the speaker device to
 * mode 1, deletes the stored team or single round and resets the viewer flags. When notifying is
 * asked, it sends event 101 with the round id to React Native. With both flags false it does
 * nothing.
 */
package com.jalsano.ui

import com.jalsano.data.GlobalParams
import com.facebook.react.bridge.Arguments
import kotlinx.coroutines.delay

internal suspend fun CombineCourseMapActivity.endRound(clearAllData: Boolean, sendRnEvent: Boolean, roundId: String) {

    if(clearAllData) {
        isHoleWriting = true

        writeDistanceJob?.cancel()
        holeWriteJob?.cancel()

        delay(20L)

        mSpeakerBluetoothGatt?.let {
            playerPlusBleWrite?.changeDeviceMode(it, 1)
        }

        delay(35L)

        // A group round with a team id is deleted by team. Every other case deletes by the
        // GlobalParams round id, not by the roundId parameter, and that includes a group round
        // without a team id.
        if(GlobalParams.courseDetailsModel.is_group
            && GlobalParams.courseDetailsModel.teamId != null) {
            realmDataBaseProvider?.deleteTeamRound(GlobalParams.courseDetailsModel.teamId!!)
        }
        else {
            realmDataBaseProvider?.deleteRound(GlobalParams.courseDetailsModel.roundId)
        }

        isRoundEnding = true
        isViewerLoaded = false
    }

    if(sendRnEvent) {
        val map = Arguments.createMap()
        map.putInt("event", 101)
        map.putString("roundId", roundId)
        navigateToReactNative(map)
    }
}
