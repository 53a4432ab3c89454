package com.jalsano.ui

import android.bluetooth.BluetoothGatt
import com.jalsano.ble.DeviceCourseDataModel
import com.jalsano.ble.PlayerPlusBleWrite
import com.jalsano.realm.RealmRoundDetailsModel
import com.facebook.react.ReactActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CourseMapActivity : ReactActivity() {

    // Fallback par and handicap values per hole
    private val parData = ArrayList<Int>()
    private val hcpData = ArrayList<Int>()

    // State variables
    private var courseCurrentHoleIndex = 0
    private var isDistanceWriting = false
    private var isHoleWriting = false
    private var settingsWriting = false

    // BLE & Data references
    private var mSpeakerBluetoothGatt: BluetoothGatt? = null
    private var playerPlusBleWrite: PlayerPlusBleWrite? = null
    private var realmRoundDetailsModel: RealmRoundDetailsModel? = null
    private var playerPlusCourseDataModel: DeviceCourseDataModel? = null


    private var writeAvgScoreJob: Job? = null
    private var writeDistanceJob: Job? = null
    private var holeWriteJob: Job? = null

    /**
     * Write values on hole change: cancels pending write jobs, then sends hole, par,
     * handicap, hazard and distance values to the speaker device in timed steps.
     */
    private fun writeOnHoleChange() {
        isHoleWriting = true
        writeAvgScoreJob?.cancel()
        writeDistanceJob?.cancel()
        // A previous hole sequence still running stops at its next delay, so its values for the
        // old hole are not sent after this one starts.
        holeWriteJob?.cancel()
        // Runs off the main thread. Every delay is a cancellation point, so a later hole change
        // that cancels this job stops it before its next write.
        holeWriteJob = GlobalScope.launch(Dispatchers.IO) {
            // The pauses space the writes apart. A full run waits about 0.9 s (80 + 3×45 + 4×50 +
            // 200 + 3×90 = 885 ms), or 90 ms less when the par and handicap step is skipped.
            delay(80L)
            mSpeakerBluetoothGatt?.let {
                // The hole number sent is one-based: index 0 is sent as hole 1.
                playerPlusBleWrite?.writeHoleNumber(courseCurrentHoleIndex + 1, it)
            }
            delay(45)
            // Par and handicap are sent only for an index inside roundData. A null par or hcp in
            // that entry falls back to parData or hcpData at the same index.
            if (courseCurrentHoleIndex < (realmRoundDetailsModel?.roundData?.size
                    ?: 0) && courseCurrentHoleIndex > -1
            ) {
                val par =
                    realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex)?.par
                val handicap =
                    realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex)?.hcp
                mSpeakerBluetoothGatt?.let {
                    playerPlusBleWrite?.writePar(it, par ?: parData[courseCurrentHoleIndex])
                }
                delay(45L)
                mSpeakerBluetoothGatt?.let {
                    playerPlusBleWrite?.writeHcp(
                        it,
                        handicap ?: hcpData[courseCurrentHoleIndex]
                    )
                }
                delay(45)
            }

            // A positive icon is sent as (1, icon). Otherwise (0, 0) is written, so all four
            // hazard slots are rewritten on every hole change.
            if ((playerPlusCourseDataModel?.hazardIcon1 ?: 0) > 0) {
                mSpeakerBluetoothGatt?.let {
                    playerPlusBleWrite?.writeHazardIcon1(
                        it, Pair(
                            1,
                            playerPlusCourseDataModel?.hazardIcon1 ?: 0
                        )
                    )
                }
                delay(50L)
            } else {
                mSpeakerBluetoothGatt?.let { playerPlusBleWrite?.writeHazardIcon1(it, Pair(0, 0)) }
                delay(40L)
            }

            if ((playerPlusCourseDataModel?.hazardIcon2 ?: 0) > 0) {
                mSpeakerBluetoothGatt?.let {
                    playerPlusBleWrite?.writeHazardIcon2(
                        it, Pair(
                            1,
                            playerPlusCourseDataModel?.hazardIcon2 ?: 0
                        )
                    )
                }
                delay(50L)
            } else {
                mSpeakerBluetoothGatt?.let { playerPlusBleWrite?.writeHazardIcon2(it, Pair(0, 0)) }
                delay(50L)
            }

            if ((playerPlusCourseDataModel?.hazardIcon3 ?: 0) > 0) {
                mSpeakerBluetoothGatt?.let {
                    playerPlusBleWrite?.writeHazardIcon3(
                        it, Pair(
                            1,
                            playerPlusCourseDataModel?.hazardIcon3 ?: 0
                        )
                    )
                }
                delay(50L)
            } else {
                mSpeakerBluetoothGatt?.let { playerPlusBleWrite?.writeHazardIcon3(it, Pair(0, 0)) }
                delay(50L)
            }

            if ((playerPlusCourseDataModel?.hazardIcon4 ?: 0) > 0) {
                mSpeakerBluetoothGatt?.let {
                    playerPlusBleWrite?.writeHazardIcon4(
                        it, Pair(
                            1,
                            playerPlusCourseDataModel?.hazardIcon4 ?: 0
                        )
                    )
                }
                delay(50L)
            } else {
                mSpeakerBluetoothGatt?.let { playerPlusBleWrite?.writeHazardIcon4(it, Pair(0, 0)) }
                delay(50L)
            }



            writeAvgScore()
            delay(200L)

            // Distances absent from the course model are sent as 0.
            mSpeakerBluetoothGatt?.let {
                playerPlusBleWrite?.writeCenterDistance(
                    it,
                    playerPlusCourseDataModel?.center ?: 0
                )
            }
            delay(90L)

            mSpeakerBluetoothGatt?.let {
                playerPlusBleWrite?.writeFrontDistance(
                    it,
                    playerPlusCourseDataModel?.front ?: 0
                )
            }
            delay(90L)
            mSpeakerBluetoothGatt?.let {
                playerPlusBleWrite?.writeBackDistance(
                    it,
                    playerPlusCourseDataModel?.back ?: 0
                )
            }
            delay(90L)
            // Reached only when the sequence completes, so a cancelled run leaves these flags set
            // until a later run finishes. This also clears isDistanceWriting and settingsWriting,
            // which this method never sets.
            isHoleWriting = false
            isDistanceWriting = false
            settingsWriting = false
        }

    }
}
