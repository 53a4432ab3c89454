package com.jalsano.ui

import com.jalsano.ble.BleDeviceReadModel
import com.jalsano.data.GlobalParams
import kotlinx.coroutines.delay

suspend fun CombineCourseMapActivity.handleCharacteristicChange(model: BleDeviceReadModel) {
    // value[0] is the kind (0 strokes, 1 putts), value[1] a 1-based hole that must index
    // roundData, value[2] the count.
    if ((model.value.size >= 3)
        && ((model.value[1] - 1) > -1)
        && ((model.value[1] - 1) < (realmRoundDetailsModel?.roundData?.size ?: 0))
    ) {
        if (model.value[0].toInt() == 0) {// strokes
            this@handleCharacteristicChange.playerPlusStroke = model.value[2].toInt()
            // The count not in this packet is taken from stored round data.
            if (this@handleCharacteristicChange.playerPlusPutts == null) {
                playerPlusPutts = realmRoundDetailsModel?.roundData?.get(model.value[1].toInt() - 1)?.putts
            }

        } else if (model.value[0].toInt() == 1) {// putts
            if (this@handleCharacteristicChange.playerPlusStroke == null) {
                playerPlusStroke = (realmRoundDetailsModel?.roundData?.get(model.value[1].toInt() - 1)?.strokes)
            }
            this@handleCharacteristicChange.playerPlusPutts = model.value[2].toInt()
        }
    }
    // Runs after 3 s even when the packet check failed; missing counts become 0.
    delay(3000)
    GlobalParams.courseDetailsModel.promptToScoringScreen = true
    this@handleCharacteristicChange.isFromPlayerPLus2 = true
    // Byte plus Int gives Int: a hole byte of 1 passes 9.
    updateScore(
        this@handleCharacteristicChange.playerPlusStroke ?: 0,
        this@handleCharacteristicChange.playerPlusPutts ?: 0,
        model.value[1] + 8
    )
    // Example: holeStart 0, holeLast 9, index 7 gives 8 < 9, so setCurrentHole(9).
    if ((this@handleCharacteristicChange.holeStart <= this@handleCharacteristicChange.courseCurrentHoleIndex
                && this@handleCharacteristicChange.courseCurrentHoleIndex < this@handleCharacteristicChange.holeLast)
        && ((this@handleCharacteristicChange.courseCurrentHoleIndex + 1) < this@handleCharacteristicChange.holeLast)
    ) {
        setCurrentHole(this@handleCharacteristicChange.courseCurrentHoleIndex + 2, true)
    }
}
