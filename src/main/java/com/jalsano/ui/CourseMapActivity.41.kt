package com.jalsano.ui

import android.bluetooth.BluetoothGatt
import com.jalsano.ble.DeviceCourseDataModel
import com.jalsano.ble.PlayerPlusBleWrite
import com.jalsano.data.GlobalParams
import com.facebook.react.ReactActivity
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CourseMapActivity : ReactActivity() {
    var drivingDistance = 0F
    private var hazard1 = 0
    private var hazard2 = 0
    private var hazard3 = 0
    private var hazard4 = 0
    var courseCurrentHoleIndex = 0
    var currentUserDrivingDistance = 0f
    private var parData = ArrayList<Int>()
    private var hcpData = ArrayList<Int>()

    var mSpeakerBluetoothGatt: BluetoothGatt? = null
    private var isModeWriteCompleted: Boolean = false
    private var isHoleWriteCompleted: Boolean = false
    private var isParWriteCompleted: Boolean = false
    private var isHcpWriteCompleted: Boolean = false
    var playerPlusCourseDataModel: DeviceCourseDataModel? = null
    var isDistanceWriting: Boolean = false
    var writeDistanceJob: Job? = null

    var playerPlusBleWrite: PlayerPlusBleWrite? =  null

    // Sends the distance, hazard, mode, hole, par and handicap values to the
    // speaker device one after another, pausing between the writes.
    private fun writeDistance() {
        // The launched job is kept in writeDistanceJob so callers can cancel it. Each delay is a
        // point where cancellation takes effect.
        writeDistanceJob = GlobalScope.launch(Dispatchers.IO) {
            try {
                isDistanceWriting = true
                mSpeakerBluetoothGatt?.let {
                    // When no course model is set, center, front and back are each sent as 0.
                    playerPlusBleWrite?.writeCenterDistance(it, playerPlusCourseDataModel?.center ?: 0)
                }
                // Android GATT handles one operation at a time, so each write is followed by a
                // pause before the next starts. The pause is taken even when the GATT or writer is
                // null and the write is skipped.
                delay(90)
                mSpeakerBluetoothGatt?.let {
                    playerPlusBleWrite?.writeFrontDistance(it, playerPlusCourseDataModel?.front ?: 0)
                }
                delay(90)
                mSpeakerBluetoothGatt?.let {
                    playerPlusBleWrite?.writeBackDistance(it, playerPlusCourseDataModel?.back ?: 0)
                }
                delay(90)
                mSpeakerBluetoothGatt?.let {
                    // Group rounds send currentUserDrivingDistance, and other rounds send
                    // drivingDistance. Both are rounded to whole numbers, so 245.6 is sent as 246
                    // before unit conversion.
                    if (GlobalParams.courseDetailsModel.is_group)
                        playerPlusBleWrite?.writeDrivingDistance(
                            it,
                            getDeviceUnitDistance(
                                currentUserDrivingDistance.roundToInt(),
                                GlobalParams.mPlayerPlus2Device
                            ))
                    else
                        playerPlusBleWrite?.writeDrivingDistance(
                            it,
                            getDeviceUnitDistance(
                                drivingDistance.roundToInt(),
                                GlobalParams.mPlayerPlus2Device
                            ))
                }
                delay(90)
                // Only positive hazard values are sent. A zero or negative value skips both the
                // write and its pause.
                if (hazard1 > 0) {
                    mSpeakerBluetoothGatt?.let {
                        playerPlusBleWrite?.writeHazard1(it, hazard1)
                    }
                    delay(90)
                }
                if(hazard2 >0) {
                    mSpeakerBluetoothGatt?.let {
                        playerPlusBleWrite?.writeHazard2(it, hazard2)
                    }
                    delay(90)
                }
                if(hazard3 >0) {
                    mSpeakerBluetoothGatt?.let {
                        playerPlusBleWrite?.writeHazard3(it, hazard3)
                    }
                    delay(90)
                }
                if(hazard4 >0) {
                    mSpeakerBluetoothGatt?.let {
                        playerPlusBleWrite?.writeHazard4(it, hazard4)
                    }
                    delay(90)
                }


                //Send the Mode command
                if (!isModeWriteCompleted) {
                    mSpeakerBluetoothGatt?.let {
                        playerPlusBleWrite?.changeDeviceMode(
                            it,
                            GlobalParams.courseDetailsModel.golfMode ?: 2
                        )
                    }
                    delay(45)
                }

                //Send the Hole command (just after mode)
                if (!isHoleWriteCompleted) {
                    mSpeakerBluetoothGatt?.let {
                        // The index is 0-based, but the hole number sent is 1-based, so index 0 is
                        // sent as hole 1.
                        playerPlusBleWrite?.writeHoleNumber(
                            courseCurrentHoleIndex + 1,
                            it
                        )
                    }
                    delay(40)
                }

                //Send the par of the current hole
                if (!isParWriteCompleted && courseCurrentHoleIndex < parData.size

                ) {
                    mSpeakerBluetoothGatt?.let {
                        playerPlusBleWrite?.writePar(
                            it,
                            parData[courseCurrentHoleIndex]
                        )
                    }
                    delay(45)
                }

                //Send the handicap of the current hole
                if (!isHcpWriteCompleted && courseCurrentHoleIndex < hcpData.size
                ) {
                    mSpeakerBluetoothGatt?.let {
                        playerPlusBleWrite?.writeHcp(
                            it,
                            hcpData[courseCurrentHoleIndex]
                        )
                    }
                    delay(45)
                }

                isDistanceWriting = false
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
