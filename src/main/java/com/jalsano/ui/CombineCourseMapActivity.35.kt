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

class CombineCourseMapActivity : ReactActivity() {
    private var realmRoundDetailsModel: RealmRoundDetailsModel? = null
    var playerPlusBleWrite2: PlayerPlus2BleWrite? = null
    var playerPlus2CourseDataModel: DeviceCourseDataModel? = null
    var mPlayerPlus2BluetoothGatt: BluetoothGatt? = null
    var courseCurrentHoleIndex = 0
    var hcpData:ArrayList<Int> = ArrayList()

    var isDistanceWriting2 = false
    var isHoleWriting2 = false
    var writeDistanceJob2: Job? = null
    var holeWriteJob2: Job? = null
    private var back = 0
    private var front = 0
    private var center = 0

    // Cancels pending writes, then sends the current hole's data to the device one write at a time.
    fun writeOnHoleChange2() {
        isHoleWriting2 = true
        writeDistanceJob2?.cancel()
        holeWriteJob2?.cancel()
        // Cancelling both jobs first means a new hole change never interleaves its writes with a
        // half-finished sequence for the previous hole or a pending distance update.
        holeWriteJob2 = GlobalScope.launch(Dispatchers.IO) {
            val skipNum = 80L
            // A change that arrives within this first pause cancels the job before anything is
            // written, so rapid hole switching only sends the last hole.
            delay(skipNum)
            if (GlobalParams.courseDetailsModel.isPromptToScoringScreen && GlobalParams.mPlayerPlus2Device?.scoredisplay == 1) {
                // The prompt flag is cleared on both branches, so the screen jump is sent at most
                // once per prompt.
                GlobalParams.courseDetailsModel.isPromptToScoringScreen = false
                mPlayerPlus2BluetoothGatt?.let {
                    playerPlusBleWrite2?.writeActionButtonJumpScreen(
                        it,
                        0x01
                    )
                }
                delay(45)
            } else {
                GlobalParams.courseDetailsModel.isPromptToScoringScreen = false
            }
            mPlayerPlus2BluetoothGatt?.let {
                playerPlusBleWrite2?.writeHoleNumber(
                    courseCurrentHoleIndex + 10,
                    it
                )
            }
            delay(45)
            // The round data is read at index + 9, e.g. index 8 reads entry 17, so with 18 entries
            // index 9 and above skip the handicap write. If that entry has no hcp, hcpData at the
            // plain index is sent instead.
            if (courseCurrentHoleIndex + 9 < (realmRoundDetailsModel?.roundData?.size
                    ?: 0) && courseCurrentHoleIndex > -1
            ) {
                val hcpValue = realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex + 9)?.hcp
                mPlayerPlus2BluetoothGatt?.let {
                    playerPlusBleWrite2?.writeHcp(
                        it,
                        hcpValue ?: hcpData[courseCurrentHoleIndex]
                    )
                }
                delay(45)
            }
            // With no icon, Pair(0, 0) is still written so the device replaces the previous hole's
            // icon. Each slot's write is skipped, though its delay still runs, when the GATT or
            // writer is null.
            if ((playerPlus2CourseDataModel?.hazardIcon1 ?: 0) > 0) {
                mPlayerPlus2BluetoothGatt?.let {
                    playerPlusBleWrite2?.writeHazardIcon1(
                        it,
                        Pair(1, playerPlus2CourseDataModel?.hazardIcon1 ?: 0)
                    )
                }
                delay(90)
            } else {
                mPlayerPlus2BluetoothGatt?.let {
                    playerPlusBleWrite2?.writeHazardIcon1(
                        it,
                        Pair(0, 0)
                    )
                }
                delay(40)
            }
            if ((playerPlus2CourseDataModel?.hazardIcon2 ?: 0) > 0) {
                mPlayerPlus2BluetoothGatt?.let {
                    playerPlusBleWrite2?.writeHazardIcon2(
                        it,
                        Pair(1, playerPlus2CourseDataModel?.hazardIcon2 ?: 0)
                    )
                }
                delay(90)
            } else {
                mPlayerPlus2BluetoothGatt?.let {
                    playerPlusBleWrite2?.writeHazardIcon2(
                        it,
                        Pair(0, 0)
                    )
                }
                delay(50)
            }
            if ((playerPlus2CourseDataModel?.hazardIcon3 ?: 0) > 0) {
                mPlayerPlus2BluetoothGatt?.let {
                    playerPlusBleWrite2?.writeHazardIcon3(
                        it,
                        Pair(1, playerPlus2CourseDataModel?.hazardIcon3 ?: 0)
                    )
                }
                delay(90)
            } else {
                mPlayerPlus2BluetoothGatt?.let {
                    playerPlusBleWrite2?.writeHazardIcon3(
                        it,
                        Pair(0, 0)
                    )
                }
                delay(50)
            }
            if ((playerPlus2CourseDataModel?.hazardIcon4 ?: 0) > 0) {
                mPlayerPlus2BluetoothGatt?.let {
                    playerPlusBleWrite2?.writeHazardIcon4(
                        it,
                        Pair(1, playerPlus2CourseDataModel?.hazardIcon4 ?: 0)
                    )
                }
                delay(90)
            } else {
                mPlayerPlus2BluetoothGatt?.let {
                    playerPlusBleWrite2?.writeHazardIcon4(
                        it,
                        Pair(0, 0)
                    )
                }
                delay(50)
            }
            writeAvgScore2()
            delay(200)

            // Distances go out last, using the current center, front and back fields.
            mPlayerPlus2BluetoothGatt?.let {
                playerPlusBleWrite2?.writeCenterDistance(
                    it,
                    center
                )
            }
            delay(90)

            mPlayerPlus2BluetoothGatt?.let {
                playerPlusBleWrite2?.writeFrontDistance(
                    it,
                    front
                )
            }
            delay(90)

            mPlayerPlus2BluetoothGatt?.let {
                playerPlusBleWrite2?.writeBackDistance(
                    it,
                    back
                )
            }
            delay(90)

            // Both flags are cleared only when the whole sequence finishes.
            isHoleWriting2 = false
            isDistanceWriting2 = false

        }
    }

}
