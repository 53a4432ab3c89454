package com.jalsano.ui

import android.bluetooth.BluetoothGatt
import com.jalsano.ble.DeviceCourseDataModel
import com.jalsano.ble.PlayerPlusBleWrite
import com.jalsano.data.GlobalParams
import com.facebook.react.ReactActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

class CombineCourseMapActivity : ReactActivity() {

    var mSpeakerBluetoothGatt: BluetoothGatt? = null
    var writeDistanceJob: Job? = null
    var playerPlusBleWrite: PlayerPlusBleWrite? = null
    var playerPlusCourseDataModel: DeviceCourseDataModel? = null
    var drivingDistance = 0f
    var courseCurrentHoleIndex = 0
    var isDistanceWriting = false

    var parData: ArrayList<Int> = ArrayList()
    var hcpData: ArrayList<Int> = ArrayList()


    private var hazard1 = 0
    private var hazard2 = 0
    private var hazard3 = 0
    private var hazard4 = 0

    private var isModeWriteCompleted = false
    private var isHoleWriteCompleted = false
    private var isParWriteCompleted = false
    private var isHcpWriteCompleted = false

    // Sends distance, hazard, mode, hole, par and handicap values to the speaker
    // one after another, pausing between the writes.
    private fun writeDistance() {
        // The job is kept in writeDistanceJob so it can be cancelled. On GlobalScope it is not
        // tied to the activity's lifecycle and keeps running after the activity finishes.
        writeDistanceJob = GlobalScope.launch(Dispatchers.IO) {
            try {

                // This flag stays true until the final step of the try block. Any exception,
                // including a cancellation, skips that reset.
                this@CombineCourseMapActivity.isDistanceWriting = true

                // center
                mSpeakerBluetoothGatt?.apply {
                    playerPlusBleWrite?.writeCenterDistance(
                        this,
                        this@CombineCourseMapActivity.playerPlusCourseDataModel?.center ?: 0
                    )
                }
                // Android's BluetoothGatt handles one pending operation at a time, so the writes
                // are spaced apart.
                delay(90)


                // front
                mSpeakerBluetoothGatt?.apply {
                    playerPlusBleWrite?.writeFrontDistance(
                        this,
                        this@CombineCourseMapActivity.playerPlusCourseDataModel?.front ?: 0
                    )
                }
                delay(90)

                // back
                mSpeakerBluetoothGatt?.apply {
                    playerPlusBleWrite?.writeBackDistance(
                        this,
                        this@CombineCourseMapActivity.playerPlusCourseDataModel?.back ?: 0
                    )
                }
                delay(90)

                // driving
                mSpeakerBluetoothGatt?.apply {
                    // The distance is rounded before conversion, so 152.6 becomes 153. A NaN
                    // distance makes roundToInt throw, which ends the whole sequence.
                    playerPlusBleWrite?.writeDrivingDistance(
                        this, getDeviceUnitDistance(
                            drivingDistance.roundToInt(),
                            GlobalParams.mPlayerPlus2Device
                        )
                    )
                }
                delay(90)

                // hazard1

                if (hazard1 > 0) {
                    mSpeakerBluetoothGatt?.apply {
                        playerPlusBleWrite?.writeHazard1(this, hazard1)
                    }
                    delay(90)
                }


                if (hazard2 > 0) {
                    // hazard2
                    mSpeakerBluetoothGatt?.apply {
                        playerPlusBleWrite?.writeHazard2(this, hazard2)
                    }
                    delay(90)
                }

                if (hazard3 > 0) {
                    // hazard3
                    mSpeakerBluetoothGatt?.apply {
                        playerPlusBleWrite?.writeHazard3(this, hazard3)
                    }
                    delay(90)
                }

                if (hazard4 > 0) {
                    // hazard4
                    mSpeakerBluetoothGatt?.apply {
                        playerPlusBleWrite?.writeHazard4(this, hazard4)
                    }
                    delay(90)
                }


                // Each of the four steps below runs only while its completed flag is false.
                if (!isModeWriteCompleted) {
                    // mode
                    mSpeakerBluetoothGatt?.apply {
                        playerPlusBleWrite?.changeDeviceMode(
                            this,
                            GlobalParams.courseDetailsModel.golfMode ?: 2
                        )
                    }
                    delay(35)
                }

                if (!isHoleWriteCompleted) {
                    // holenumber
                    mSpeakerBluetoothGatt?.apply {
                        // The hole number sent is the index plus 10, so index 0 goes out as 10.
                        playerPlusBleWrite?.writeHoleNumber(courseCurrentHoleIndex + 10, this)
                    }
                    delay(40)
                }

                // An index past the list skips the write. With 18 entries, index 18 sends nothing.
                if (!isParWriteCompleted && (courseCurrentHoleIndex) < parData.size) {
                    // par
                    mSpeakerBluetoothGatt?.apply {
                        playerPlusBleWrite?.writePar(this, parData[courseCurrentHoleIndex])
                    }
                    delay(45)
                }

                if (!isHcpWriteCompleted && (courseCurrentHoleIndex) < hcpData.size) {
                    // hcp
                    mSpeakerBluetoothGatt?.apply {
                        playerPlusBleWrite?.writeHcp(this, hcpData[courseCurrentHoleIndex])
                    }
                    delay(45)
                }


                this@CombineCourseMapActivity.isDistanceWriting = false

            } catch (ex: Exception) {
                // Cancelling the job during a delay throws CancellationException, which this catch
                // also takes.
                ex.printStackTrace()
            }
        }
    }

}
