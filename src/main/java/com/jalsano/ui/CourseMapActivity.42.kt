package com.jalsano.ui

import android.bluetooth.BluetoothGatt
import com.jalsano.ble.DeviceCourseDataModel
import com.jalsano.ble.PlayerPlus2BleWrite
import com.jalsano.data.GlobalParams
import com.jalsano.realm.RealmRoundDetailsModel
import com.facebook.react.ReactActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CourseMapActivity : ReactActivity() {

    var realmRoundDetailsModel: RealmRoundDetailsModel? = null
    private val parData = ArrayList<Int>()
    var mPlayerPlus2BluetoothGatt: BluetoothGatt? = null
    var playerPlusBleWrite2: PlayerPlus2BleWrite? = null
    private val hcpData = ArrayList<Int>()
    var isHoleWriting2 = false
    var isDistanceWriting2 = false
    var courseCurrentHoleIndex = 0
    var writeAvgScoreJob2: Job? = null
    var writeDistanceJob2: Job? = null
    var holeWriteJob2: Job? = null
    var settingsWriting2 = false
    var playerPlus2CourseDataModel: DeviceCourseDataModel? = null

    /**
     * Pushes the current hole's screen state to the device as one ordered sequence of writes on
     * the IO dispatcher. A newer call cancels the older sequence and any pending average-score or
     * distance writes, so two sequences never interleave on the same gatt.
     */
    fun writeOnHoleChange2() {
        isHoleWriting2 = true
        writeAvgScoreJob2?.cancel()
        writeDistanceJob2?.cancel()
        holeWriteJob2?.cancel()
        holeWriteJob2 = GlobalScope.launch(Dispatchers.IO) {
            // This delay is also the first cancellation point. Rapid hole changes therefore end
            // older jobs before they write anything.
            delay(80)
            if (GlobalParams.courseDetailsModel.isPromptToScoringScreen && GlobalParams.mPlayerPlus2Device != null && GlobalParams.mPlayerPlus2Device?.scoredisplay != null && GlobalParams.mPlayerPlus2Device?.scoredisplay == 1) {
                // The prompt is one-shot and is cleared in both branches. It jumps to the scoring
                // screen only when scoredisplay is 1.
                GlobalParams.courseDetailsModel.isPromptToScoringScreen = false
                mPlayerPlus2BluetoothGatt?.let {
                    playerPlusBleWrite2?.writeActionButtonJumpScreen(it, 1)
                }
                delay(45)
            } else {
                GlobalParams.courseDetailsModel.isPromptToScoringScreen = false
            }

            mPlayerPlus2BluetoothGatt?.let {
                // The device numbers holes from 1, so index 0 is sent as hole 1.
                playerPlusBleWrite2?.writeHoleNumber(courseCurrentHoleIndex + 1, it)
            }
            delay(45)

            var holeRealHcp: Int? = null
            // Par and handicap are sent only for an index inside roundData. The stored per-hole
            // hcp wins, and hcpData is the fallback when it is null.
            if (courseCurrentHoleIndex < (realmRoundDetailsModel?.roundData?.size
                    ?: 0) && courseCurrentHoleIndex > -1
            ) {
                holeRealHcp = realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex)?.hcp
                mPlayerPlus2BluetoothGatt?.let {
                    playerPlusBleWrite2?.writePar(it, parData)
                }
                delay(90)
                mPlayerPlus2BluetoothGatt?.let {
                    playerPlusBleWrite2?.writeHcp(
                        it,
                        holeRealHcp ?: hcpData[courseCurrentHoleIndex]
                    )
                }
                delay(45)
            }

            // A positive count sends Pair(1, count). Zero or a null model sends Pair(0, 0), which
            // clears the icon left by the previous hole.
            if (playerPlus2CourseDataModel?.hazardIcon1?:0 > 0) {
                mPlayerPlus2BluetoothGatt?.let {
                    playerPlusBleWrite2?.writeHazardIcon1(
                        it,
                        Pair(1, playerPlus2CourseDataModel?.hazardIcon1?:0)
                    )
                }
                delay(90)
            } else {
                mPlayerPlus2BluetoothGatt?.let {
                    playerPlusBleWrite2?.writeHazardIcon1(it, Pair(0, 0))
                }
                delay(60)
            }
            if (playerPlus2CourseDataModel?.hazardIcon2?:0 > 0) {
                mPlayerPlus2BluetoothGatt?.let {
                    playerPlusBleWrite2?.writeHazardIcon2(
                        it,
                        Pair(1, playerPlus2CourseDataModel?.hazardIcon2?:0)
                    )
                }
                delay(90)
            } else {
                mPlayerPlus2BluetoothGatt?.let {
                    playerPlusBleWrite2?.writeHazardIcon2(it, Pair(0, 0))
                }
                delay(60)
            }
            if (playerPlus2CourseDataModel?.hazardIcon3?:0 > 0) {
                mPlayerPlus2BluetoothGatt?.let {
                    playerPlusBleWrite2?.writeHazardIcon3(
                        it,
                        Pair(1, playerPlus2CourseDataModel?.hazardIcon3?:0)
                    )
                }
                delay(90)
            } else {
                mPlayerPlus2BluetoothGatt?.let {
                    playerPlusBleWrite2?.writeHazardIcon3(it, Pair(0, 0))
                }
                delay(60)
            }
            if (playerPlus2CourseDataModel?.hazardIcon4?:0 > 0) {
                mPlayerPlus2BluetoothGatt?.let {
                    playerPlusBleWrite2?.writeHazardIcon4(
                        it,
                        Pair(1, playerPlus2CourseDataModel?.hazardIcon4?:0)
                    )
                }
                delay(90)
            } else {
                mPlayerPlus2BluetoothGatt?.let {
                    playerPlusBleWrite2?.writeHazardIcon4(
                        it, Pair(0, 0)
                    )
                }
                delay(60)
            }

            writeAvgScore2()

            delay(200)
            // A null model sends 0 for each distance.
            mPlayerPlus2BluetoothGatt?.let { playerPlusBleWrite2?.writeCenterDistance(it, playerPlus2CourseDataModel?.center?:0) }
            delay(90)
            mPlayerPlus2BluetoothGatt?.let {
                playerPlusBleWrite2?.writeFrontDistance(
                    it,
                    playerPlus2CourseDataModel?.front?:0
                )
            }
            delay(90)
            mPlayerPlus2BluetoothGatt?.let { playerPlusBleWrite2?.writeBackDistance(it, playerPlus2CourseDataModel?.back?:0) }
            delay(90)
            // These flags are cleared only when the whole sequence finishes. A cancelled job
            // leaves them set, and its replacement clears them.
            isHoleWriting2 = false
            isDistanceWriting2 = false
            settingsWriting2 = false
        }
    }
}
