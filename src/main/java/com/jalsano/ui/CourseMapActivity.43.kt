package com.jalsano.ui

import android.bluetooth.BluetoothGatt
import com.jalsano.ble.DeviceCourseDataModel
import com.jalsano.ble.PlayerPlus2BleWrite
import com.jalsano.data.DeviceDetailsModel
import com.jalsano.data.GlobalParams
import com.jalsano.realm.RealmRoundDetailsModel
import com.jalsano.utils.calculateTime
import com.jalsano.utils.toByteArray
import com.facebook.react.ReactActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Lint's permission check is silenced, so Bluetooth permission must already be granted before any
 * GATT call here runs.
 */
@Suppress("MissingPermission")
class CourseMapActivity : ReactActivity() {

    var realmRoundDetailsModel: RealmRoundDetailsModel? = null

    /**
     * This index is zero-based: it is read directly from hcpData and gets 1 added to form a hole
     * number.
     */
    var courseCurrentHoleIndex: Int = 0
    var mPlayerPlus2BluetoothGatt: BluetoothGatt? = null
    var playerPlusBleWrite2: PlayerPlus2BleWrite? = null
    private var isParWriteCompleted2: Boolean = false
    private var isHcpWriteCompleted2: Boolean = false
    private var isHoleWriteCompleted2: Boolean = false
    private var isModeWriteCompleted2: Boolean = false
    var writeDistanceJob2: Job? = null
    var isDistanceWriting2: Boolean = false
    var playerPlus2CourseDataModel: DeviceCourseDataModel? = null
    private var isWriteRoundTimer: Boolean = false

    private var parData = ArrayList<Int>()
    private var hcpData = ArrayList<Int>()
    private var userSuggestClub = ""

    /**
     * Writes the course data (round timer, distances, club suggestion, hazards,
     * mode, hole, par, handicap) to the device over Bluetooth in timed steps.
     */
    private fun writeDistance2() {
        // The job is kept in writeDistanceJob2 so it can be cancelled, and it runs on the IO
        // dispatcher, off the main thread.
        writeDistanceJob2 = GlobalScope.launch(Dispatchers.IO) {
            try {
                // Set the flag to true to indicate distance writing is in progress
                isDistanceWriting2 = true

                delay(20L)
                // Set the round start time on the device once
                if (!isWriteRoundTimer) {
                    // The round timer is sent at most once per activity instance. The flag is set
                    // only when both the model and the GATT are present, and it is set before the
                    // write, so a write that throws is not retried.
                    realmRoundDetailsModel?.let { model ->
                        mPlayerPlus2BluetoothGatt?.let { gatt ->
                            isWriteRoundTimer = true
                            // If createdAt is null, every field falls back to 0, so the device
                            // receives 0, 0, 0.
                            val timeArray =
                                model.createdAt?.calculateTime()
                            playerPlusBleWrite2?.writeRoundTimer(
                                gatt, arrayListOf(
                                    timeArray?.first ?: 0,
                                    timeArray?.second ?: 0,
                                    timeArray?.third ?: 0
                                )
                            )
                            delay(90L)
                        }
                    }
                }

                // Write the center distance
                mPlayerPlus2BluetoothGatt?.let { gatt ->
                    playerPlusBleWrite2?.writeCenterDistance(
                        gatt,
                        playerPlus2CourseDataModel?.center ?: 0
                    )
                }
                // BluetoothGatt handles one operation at a time, so each write is followed by a
                // fixed pause before the next one is issued.
                delay(90L)

                // Write the front distance
                mPlayerPlus2BluetoothGatt?.let { gatt ->
                    playerPlusBleWrite2?.writeFrontDistance(
                        gatt,
                        playerPlus2CourseDataModel?.front ?: 0
                    )
                }
                delay(90L)

                // Write the back distance
                mPlayerPlus2BluetoothGatt?.let { gatt ->
                    playerPlusBleWrite2?.writeBackDistance(
                        gatt,
                        playerPlus2CourseDataModel?.back ?: 0
                    )
                }
                delay(90L)

                /*Club Suggestion*/
                val mDeviceModel: DeviceDetailsModel.Device? = GlobalParams.mPlayerPlus2Device
                // Suggestions are sent only when clubSuggestions is exactly 1. Null or any other
                // value sends the stop command with 0 instead.
                if (mDeviceModel != null && mDeviceModel.clubSuggestions != null && mDeviceModel.clubSuggestions == 1) {
                    mPlayerPlus2BluetoothGatt?.let { gatt ->
                        playerPlusBleWrite2?.writeUserSuggestedClub(
                            gatt,
                            userSuggestClub.toByteArray()
                        )
                    }
                    delay(90L)
                } else {
                    mPlayerPlus2BluetoothGatt?.let { gatt ->
                        playerPlusBleWrite2?.writeUserStopClubSuggestion(
                            gatt,
                            0
                        )
                    }
                    delay(40L)
                }

                // Write the driving distance
                mPlayerPlus2BluetoothGatt?.let { gatt ->
                    playerPlusBleWrite2?.writeDrivingDistance(
                        gatt,
                        getDeviceUnitDistance(
                            playerPlus2CourseDataModel?.drivingDistance ?: 0,
                            GlobalParams.mPlayerPlus2Device
                        )
                    )
                }
                delay(90L)

                // A hazard that is zero, negative or missing is not written at all, and its pause
                // is skipped too.
                if ((playerPlus2CourseDataModel?.hazard1 ?: 0) > 0) {
                    mPlayerPlus2BluetoothGatt?.let { gatt ->
                        playerPlusBleWrite2?.writeHazard1(
                            gatt,
                            playerPlus2CourseDataModel?.hazard1 ?: 0
                        )
                    }
                    delay(90L)
                }
                if ((playerPlus2CourseDataModel?.hazard2 ?: 0) > 0) {
                    mPlayerPlus2BluetoothGatt?.let { gatt ->
                        playerPlusBleWrite2?.writeHazard2(
                            gatt,
                            playerPlus2CourseDataModel?.hazard2 ?: 0
                        )
                    }
                    delay(90L)
                }
                if ((playerPlus2CourseDataModel?.hazard3 ?: 0) > 0) {
                    mPlayerPlus2BluetoothGatt?.let { gatt ->
                        playerPlusBleWrite2?.writeHazard3(
                            gatt,
                            playerPlus2CourseDataModel?.hazard3 ?: 0
                        )
                    }
                    delay(90L)
                }

                if ((playerPlus2CourseDataModel?.hazard4 ?: 0) > 0) {
                    mPlayerPlus2BluetoothGatt?.let { gatt ->
                        playerPlusBleWrite2?.writeHazard4(
                            gatt,
                            playerPlus2CourseDataModel?.hazard4 ?: 0
                        )
                    }
                    delay(90L)
                }

                // Mode, hole, par and handicap are written only while their completion flags are
                // false.
                if (!isModeWriteCompleted2) {
                    mPlayerPlus2BluetoothGatt?.let { gatt ->
                        playerPlusBleWrite2?.changeDeviceMode(
                            gatt,
                            playerPlus2CourseDataModel?.golfMode ?: 3
                        )
                    }
                    delay(35L)
                }

                // Without a hole from the model, the zero-based index is turned into a hole
                // number, so index 0 gives hole 1.
                if (!isHoleWriteCompleted2) {
                    mPlayerPlus2BluetoothGatt?.let { gatt ->
                        playerPlusBleWrite2?.writeHoleNumber(
                            playerPlus2CourseDataModel?.hole ?: (courseCurrentHoleIndex + 1),
                            gatt
                        )
                    }
                    delay(40)
                }

                // Without a model par list, the local parData is sent in its place.
                if (!isParWriteCompleted2) {
                    mPlayerPlus2BluetoothGatt?.let { gatt ->
                        playerPlusBleWrite2?.writePar(
                            gatt, playerPlus2CourseDataModel?.parList ?: parData
                        )
                    }
                    delay(90L)
                }
                // Without a model value, the handicap comes from hcpData at the current index. An
                // index past the end sends 0: index 5 with 4 entries gives 0.
                if (!isHcpWriteCompleted2) {
                    mPlayerPlus2BluetoothGatt?.let { gatt ->
                        playerPlusBleWrite2?.writeHcp(
                            gatt, playerPlus2CourseDataModel?.hcp
                                ?: (if (courseCurrentHoleIndex < hcpData.size) hcpData[courseCurrentHoleIndex] else 0)
                        )
                    }
                    delay(45L)
                }

                // Set the flag to false once the distance writing is complete
                isDistanceWriting2 = false
            } catch (exception: Exception) {
                // Cancelling writeDistanceJob2 during a delay also lands here, since
                // CancellationException is an Exception. Either way the reset above is skipped, so
                // isDistanceWriting2 stays true after a failed or cancelled run.
                exception.printStackTrace()
            }
        }
    }

}
