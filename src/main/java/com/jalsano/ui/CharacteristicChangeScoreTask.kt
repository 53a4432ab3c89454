/*
 * Applies a score packet from the BLE device to the current round. Entry 0 picks strokes or putts,
 * and the other value is filled from saved round data. After 3 s the pair is saved and cleared,
 * and the map moves ahead.
 */
package com.jalsano.ui

import com.jalsano.ble.BleDeviceReadModel
import com.jalsano.data.GlobalParams
import kotlinx.coroutines.delay

internal class CharacteristicChangeScoreTask(
    private val model: BleDeviceReadModel,
    private val activity: TournamentMapActivity,
) {
    suspend fun run() {

        if ((model.value.size) >= 3)
            // Entry 1 is a one-based hole number. It must map to an index inside roundData, or the
            // packet is dropped.
            if (activity.currentUserRoundDetailsModel != null && (model.value[1] - 1) > -1 && (model.value[1] - 1) < (activity.currentUserRoundDetailsModel?.roundData?.size
                    ?: 0)
            ) {
                // Example: [0, 4, 5] sets strokes to 5 for index 3. If no putts are pending, putts
                // come from roundData[3].
                if (model.value[0].toInt() == 0) {
                    activity.playerPlusStroke = model.value[2].toInt() //strokes
                    if (activity.playerPlusPutts == null)
                        activity.playerPlusPutts =
                            activity.currentUserRoundDetailsModel?.roundData?.get(
                                model.value[1] - 1
                            )?.putts
                } else if (model.value[0].toInt() == 1) {
                    //putts
                    if (activity.playerPlusStroke == null)
                        activity.playerPlusStroke =
                            activity.currentUserRoundDetailsModel?.roundData?.get(
                                model.value[1] - 1
                            )?.strokes
                    activity.playerPlusPutts = model.value[2].toInt()
                }
            } else return
        else return
        // The score is saved after 3 s, with missing values as 0.
        delay(3000)

        GlobalParams.courseDetailsModel.isPromptToScoringScreen = true
        activity.isFromPlayerPLus2 = true
        activity.updateScore(
            activity.playerPlusStroke ?: 0,
            activity.playerPlusPutts ?: 0,
            model.value[1] - 1
        )
        // Pending values are cleared only after saving, so a value from an earlier packet is kept
        // until then.
        activity.playerPlusStroke = null
        activity.playerPlusPutts = null
        if (activity.holeStart <= activity.courseCurrentHoleIndex &&
            activity.courseCurrentHoleIndex < activity.holeLast &&
            activity.courseCurrentHoleIndex + 1 < activity.holeLast
        ) {
            // With holeStart 0, holeLast 9 and index 3, this calls setCurrentHole(5, true).
            activity.setCurrentHole(activity.courseCurrentHoleIndex + 2, true)
        }
    }
}
