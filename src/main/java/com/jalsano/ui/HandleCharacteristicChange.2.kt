package com.jalsano.ui

import com.jalsano.ble.BleDeviceReadModel
import com.jalsano.data.GlobalParams

import kotlinx.coroutines.delay

/**
 * Handle characteristic change
 *
 */
suspend fun CourseMapActivity.handleCharacteristicChange(bleDeviceReadModel: BleDeviceReadModel) {
    // Byte 1 is a 1-based hole number that must hit an existing roundData index, e.g. 3 maps to
    // index 2.
    if (bleDeviceReadModel.value.size >= 3 && bleDeviceReadModel.value[1] - 0x01 > -1 && bleDeviceReadModel.value[1] - 0x01 < (currentUserRealmRoundDetailsModel?.roundData?.size
            ?: 0)
    ) {
        // Byte 0 picks the field: 0x00 sets strokes from byte 2, and putts are filled from the
        // stored hole only if still null.
        if (bleDeviceReadModel.value[0].toInt() == 0x00) {
            // toInt keeps the sign, so byte values above 127 come out negative.
            playerPlusStroke = bleDeviceReadModel.value[2].toInt()
            if (playerPlusPutts == null)
                playerPlusPutts =
                    currentUserRealmRoundDetailsModel?.roundData?.get(bleDeviceReadModel.value[1] - 0x01)?.putts
        } else if (bleDeviceReadModel.value[0].toInt() == 0x01) {
            // 0x01 sets putts and fills strokes from the stored hole only if still null.
            if (playerPlusStroke == null)
                playerPlusStroke =
                    currentUserRealmRoundDetailsModel?.roundData?.get(bleDeviceReadModel.value[1] - 0x01)?.strokes
            playerPlusPutts = bleDeviceReadModel.value[2].toInt()
        }
    }
    // 3 seconds wait
    delay(3000)
    GlobalParams.courseDetailsModel.promptToScoringScreen = true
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
        // Passes courseCurrentHoleIndex + 2, e.g. index 4 gives 6; skipped when the next index
        // reaches holeLast.
        if ((courseCurrentHoleIndex + 1) < holeLast)
            setCurrentHole(courseCurrentHoleIndex + 2, true)
    }
}
