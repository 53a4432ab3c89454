/*
 * Turns a Player Plus BLE notification into a score for one hole, with one version for each map
 * activity. The value is read as three bytes: a kind (0 for strokes, 1 for putts), a 1-based hole
 * number and a count. When the other count is not set yet, it is filled from the stored round
 * data. After a 3 s pause, each version flags the scoring prompt, calls updateScore and may
 * advance the current hole.
 */
package com.jalsano.ui

import com.jalsano.ble.BleDeviceReadModel
import com.jalsano.data.GlobalParams
import kotlinx.coroutines.delay

suspend fun CombineCourseMapActivity.handleCharacteristicChange(model: BleDeviceReadModel) {
    // Rejects short packets and hole numbers outside 1..roundData.size. With no round data the
    // upper bound is 0, so every packet returns here. Example: value [0, 3, 5] with 18 holes
    // passes as index 2.
    if ((model.value.size >= 3)
        && ((model.value[1] - 1) > -1)
        && ((model.value[1] - 1) < (realmRoundDetailsModel?.roundData?.size ?: 0))
    ) {
        // A kind byte other than 0 or 1 still passes the check. It changes neither count but still
        // reaches updateScore after the delay.
        if (model.value[0].toInt() == 0) {// strokes
            this@handleCharacteristicChange.playerPlusStroke = model.value[2].toInt()
            if (this@handleCharacteristicChange.playerPlusPutts == null) {
                playerPlusPutts = realmRoundDetailsModel?.roundData?.get(model.value[1].toInt() - 1)?.putts
            }

        } else if (model.value[0].toInt() == 1) {// putts
            if (this@handleCharacteristicChange.playerPlusStroke == null) {
                playerPlusStroke = (realmRoundDetailsModel?.roundData?.get(model.value[1].toInt() - 1)?.strokes)
            }
            this@handleCharacteristicChange.playerPlusPutts = model.value[2].toInt()
        }
    } else return
    // Runs after 3 s; missing counts become 0.
    delay(3000)
    GlobalParams.courseDetailsModel.isPromptToScoringScreen = true
    this@handleCharacteristicChange.isFromPlayerPLus2 = true
    // The hole argument here is value[1] + 8, while the CourseMapActivity version passes the
    // 0-based index.
    updateScore(
        this@handleCharacteristicChange.playerPlusStroke ?: 0,
        this@handleCharacteristicChange.playerPlusPutts ?: 0,
        model.value[1] + 8
    )
    // Example: current index 4 with holeStart 0 and holeLast 9 calls setCurrentHole(6, true). At
    // index 8 the second test (9 < 9) fails, so nothing moves.
    if ((this@handleCharacteristicChange.holeStart <= this@handleCharacteristicChange.courseCurrentHoleIndex
                && this@handleCharacteristicChange.courseCurrentHoleIndex < this@handleCharacteristicChange.holeLast)
        && ((this@handleCharacteristicChange.courseCurrentHoleIndex + 1) < this@handleCharacteristicChange.holeLast)
    ) {
        setCurrentHole(this@handleCharacteristicChange.courseCurrentHoleIndex + 2, true)
    }
}

/**
 * Handle characteristic change
 *
 */
suspend fun CourseMapActivity.handleCharacteristicChange(bleDeviceReadModel: BleDeviceReadModel) {
    if (bleDeviceReadModel.value.size >= 3 && bleDeviceReadModel.value[1] - 0x01 > -1 && bleDeviceReadModel.value[1] - 0x01 < (currentUserRealmRoundDetailsModel?.roundData?.size
            ?: 0)
    ) {
        if (bleDeviceReadModel.value[0].toInt() == 0x00) {
            playerPlusStroke = bleDeviceReadModel.value[2].toInt()
            if (playerPlusPutts == null)
                playerPlusPutts =
                    currentUserRealmRoundDetailsModel?.roundData?.get(bleDeviceReadModel.value[1] - 0x01)?.putts
        } else if (bleDeviceReadModel.value[0].toInt() == 0x01) {
            if (playerPlusStroke == null)
                playerPlusStroke =
                    currentUserRealmRoundDetailsModel?.roundData?.get(bleDeviceReadModel.value[1] - 0x01)?.strokes
            playerPlusPutts = bleDeviceReadModel.value[2].toInt()
        }
    } else return
    // 3 seconds wait
    delay(3000)
    GlobalParams.courseDetailsModel.isPromptToScoringScreen = true
    isFromPlayerPLus2 = true
    //player plus add score
    updateScore(
        playerPlusStroke ?: 0,
        playerPlusPutts ?: 0,
        bleDeviceReadModel.value[1] - 0x01,
        currentUserRealmRoundDetailsModel
    )
    // Move on to the next hole after a Player Plus 2 score
    if (holeStart <= courseCurrentHoleIndex && courseCurrentHoleIndex < holeLast) {
        if ((courseCurrentHoleIndex + 1) < holeLast)
            setCurrentHole(courseCurrentHoleIndex + 2, true)
    }
}
