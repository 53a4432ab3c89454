package com.jalsano.ui

import android.bluetooth.BluetoothGatt
import com.jalsano.ble.DeviceCourseDataModel
import com.jalsano.ble.PlayerPlus2BleWrite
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

class CombineCourseMapActivity : ReactActivity() {
    var realmRoundDetailsModel: RealmRoundDetailsModel? = null
    private var userSuggestClub: String = ""
    private var isWriteRoundTimer = false
    private var hazard1 = 0
    private var hazard2 = 0
    private var hazard3 = 0
    private var hazard4 = 0

    private var isModeWriteCompleted2 = false
    private var isHoleWriteCompleted2 = false
    private var isParWriteCompleted2 = false
    private var isHcpWriteCompleted2 = false
    var playerPlus2CourseDataModel: DeviceCourseDataModel? = null
    var playerPlusBleWrite2: PlayerPlus2BleWrite? = null
    var mPlayerPlus2BluetoothGatt: BluetoothGatt? = null
    var writeDistanceJob2: Job? = null
    var isDistanceWriting2 = false
    var courseCurrentHoleIndex = 0
    var parData = ArrayList<Int>()
    var hcpData = ArrayList<Int>()

    // Writes the round timer, distances, club suggestion, hazards, mode, hole, par and
    // handicap values to the device one after another on a background coroutine and
    // prints any failure.
    private fun writeDistance2() {
        // Each call starts a new coroutine on the IO dispatcher and stores it in
        // writeDistanceJob2.
        writeDistanceJob2 = GlobalScope.launch(Dispatchers.IO) {
            try {
                isDistanceWriting2 = true
                // The delays space out the GATT writes, because Android runs one GATT operation at
                // a time on a connection.
                delay(20)

                // The round timer is sent at most once per activity instance. The flag is set
                // before the write, so a throwing write is not retried.
                if (!isWriteRoundTimer && realmRoundDetailsModel != null && mPlayerPlus2BluetoothGatt != null) {
                    isWriteRoundTimer = true

                    // A null createdAt gives a null triple, so hours, minutes and seconds are all
                    // sent as 0.
                    val triple = realmRoundDetailsModel?.createdAt?.calculateTime()
                    playerPlusBleWrite2?.writeRoundTimer(
                        mPlayerPlus2BluetoothGatt!!,
                        arrayListOf(triple?.first ?: 0, triple?.second ?: 0, triple?.third ?: 0)
                    )
                    delay(90)
                }

                // With no course data model, center, front and back are each sent as 0.
                if (mPlayerPlus2BluetoothGatt != null) {
                    playerPlusBleWrite2?.writeCenterDistance(
                        mPlayerPlus2BluetoothGatt!!,
                        playerPlus2CourseDataModel?.center ?: 0
                    )
                }

                delay(90)

                if (mPlayerPlus2BluetoothGatt != null) {
                    playerPlusBleWrite2?.writeFrontDistance(
                        mPlayerPlus2BluetoothGatt!!,
                        playerPlus2CourseDataModel?.front ?: 0
                    )
                }

                delay(90)

                if (mPlayerPlus2BluetoothGatt != null) {
                    playerPlusBleWrite2?.writeBackDistance(
                        mPlayerPlus2BluetoothGatt!!,
                        playerPlus2CourseDataModel?.back ?: 0
                    )
                }

                delay(90)

                // Only a value of exactly 1 sends the club text. A null device or any other value
                // sends the stop command with 0, followed by a shorter 40 ms wait.
                if (GlobalParams.mPlayerPlus2Device?.clubSuggestions == 1) {
                    if (mPlayerPlus2BluetoothGatt != null) {
                        playerPlusBleWrite2?.writeUserSuggestedClub(
                            mPlayerPlus2BluetoothGatt!!,
                            userSuggestClub.toByteArray()
                        )
                    }
                    delay(90)
                } else {
                    if (mPlayerPlus2BluetoothGatt != null) {
                        playerPlusBleWrite2?.writeUserStopClubSuggestion(
                            mPlayerPlus2BluetoothGatt!!,
                            0
                        )
                    }
                    delay(40)
                }


                if (mPlayerPlus2BluetoothGatt != null) {
                    playerPlusBleWrite2?.writeDrivingDistance(
                        mPlayerPlus2BluetoothGatt!!,
                        playerPlus2CourseDataModel?.drivingDistance ?: 0
                    )
                }

                delay(90)

                // A hazard of 0 or less sends nothing and adds no delay, so the sequence gets
                // shorter.
                if (hazard1 > 0) {
                    if (mPlayerPlus2BluetoothGatt != null) {
                        playerPlusBleWrite2?.writeHazard1(mPlayerPlus2BluetoothGatt!!, hazard1)
                    }
                    delay(90)
                }

                if (hazard2 > 0) {
                    if (mPlayerPlus2BluetoothGatt != null) {
                        playerPlusBleWrite2?.writeHazard2(mPlayerPlus2BluetoothGatt!!, hazard2)
                    }
                    delay(90)
                }

                if (hazard3 > 0) {
                    if (mPlayerPlus2BluetoothGatt != null) {
                        playerPlusBleWrite2?.writeHazard3(mPlayerPlus2BluetoothGatt!!, hazard3)
                    }
                    delay(90)
                }

                if (hazard4 > 0) {
                    if (mPlayerPlus2BluetoothGatt != null) {
                        playerPlusBleWrite2?.writeHazard4(mPlayerPlus2BluetoothGatt!!, hazard4)
                    }
                    delay(90)
                }



                // This method only reads the completion flags, so each of these writes repeats on
                // every call while its flag is false.
                if (!isModeWriteCompleted2) {
                    if (mPlayerPlus2BluetoothGatt != null) {
                        playerPlusBleWrite2?.changeDeviceMode(
                            mPlayerPlus2BluetoothGatt!!,
                            GlobalParams.courseDetailsModel.golfMode ?: 2
                        )
                    }
                    delay(35)
                }

                if (!isHoleWriteCompleted2) {
                    if (mPlayerPlus2BluetoothGatt != null) {
                        playerPlusBleWrite2?.writeHoleNumber(
                            courseCurrentHoleIndex + 10,
                            mPlayerPlus2BluetoothGatt!!
                        )
                    }
                    delay(40)
                }

                if (!isParWriteCompleted2) {
                    if (mPlayerPlus2BluetoothGatt != null) {
                        playerPlusBleWrite2?.writePar(
                            mPlayerPlus2BluetoothGatt!!,
                            parData
                        )
                    }
                    delay(90)
                }

                // The bound check avoids IndexOutOfBoundsException when hcpData has fewer entries
                // than the current hole index. par is sent as the whole list, so it needs no such
                // check.
                if (!isHcpWriteCompleted2 && courseCurrentHoleIndex < hcpData.size) {
                    if (mPlayerPlus2BluetoothGatt != null) {
                        playerPlusBleWrite2?.writeHcp(
                            mPlayerPlus2BluetoothGatt!!,
                            hcpData[courseCurrentHoleIndex]
                        )
                    }
                    delay(45)
                }

                isDistanceWriting2 = false
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }

        }
    }
}
