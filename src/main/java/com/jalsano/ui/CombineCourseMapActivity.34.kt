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

class CombineCourseMapActivity : ReactActivity() {

    private var playerPlusBleWrite: PlayerPlusBleWrite?=null
    private  var realmRoundDetailsModel: RealmRoundDetailsModel? = null
    private var playerPlusCourseDataModel: DeviceCourseDataModel? = null
    private var isDistanceWriting = false
    private var isHoleWriting = false
    private var writeDistanceJob: Job? = null
    private var holeWriteJob: Job? = null
    private var courseCurrentHoleIndex=0
    private var front=0
    private var center=0
    private var back=0
    private var parData:ArrayList<Int> = ArrayList()
    private var hcpData:ArrayList<Int> = ArrayList()
    private var mSpeakerBluetoothGatt: BluetoothGatt? = null

    // Cancels pending writes and sends the hole number, par, handicap, hazards,
    // average score and distances to the speaker, pausing between each write.
    fun writeOnHoleChange(){
        isHoleWriting = true
        // Cancelling both jobs keeps an older write sequence from interleaving with this one.
        // Cancellation takes effect at the next delay, so a write already in progress still
        // finishes.
        writeDistanceJob?.cancel()
        holeWriteJob?.cancel()
        holeWriteJob = GlobalScope.launch(Dispatchers.IO) {
            delay(80)
            mSpeakerBluetoothGatt?.let {
                // The hole number is sent as the index plus 10, so index 0 is sent as 10.
                playerPlusBleWrite?.writeHoleNumber(courseCurrentHoleIndex+10, it)
            }
            delay(45)
            // Round data is read at the index plus 9. With 18 entries, index 8 reads entry 17 and
            // index 9 skips par and handicap. Null round data counts as size 0 and is skipped.
            if (!(courseCurrentHoleIndex + 9 >= realmRoundDetailsModel?.roundData?.size?:0
                    || courseCurrentHoleIndex <= -1)
            ) {
                val parValue = realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex+9)?.par
                val hcpValue = realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex+9)?.hcp

                mSpeakerBluetoothGatt?.let {
                    // A null par or handicap falls back to parData or hcpData at the unshifted
                    // index.
                    playerPlusBleWrite?.writePar(it, parValue ?: parData[courseCurrentHoleIndex])
                }
                delay(45)
                mSpeakerBluetoothGatt?.let {
                    playerPlusBleWrite?.writeHcp(it, hcpValue ?:hcpData[courseCurrentHoleIndex] )
                }

                delay(45)
            }

            // Hazards that are zero or missing are skipped along with their pause.
            if ((playerPlusCourseDataModel?.hazard1?:0)>0){
                mSpeakerBluetoothGatt?.let {
                    playerPlusBleWrite?.writeHazard1(it, playerPlusCourseDataModel?.hazard1?:0)
                }
                delay(90)
            }

            if ((playerPlusCourseDataModel?.hazard2?:0)>0){
                mSpeakerBluetoothGatt?.let {
                    playerPlusBleWrite?.writeHazard2(it, playerPlusCourseDataModel?.hazard2?:0)
                }
                delay(90)
            }
            if ((playerPlusCourseDataModel?.hazard3?:0)>0){
                mSpeakerBluetoothGatt?.let {
                    playerPlusBleWrite?.writeHazard3(it, playerPlusCourseDataModel?.hazard3?:0)
                }
                delay(90)
            }
            if ((playerPlusCourseDataModel?.hazard4?:0)>0){
                mSpeakerBluetoothGatt?.let {
                    playerPlusBleWrite?.writeHazard4(it, playerPlusCourseDataModel?.hazard4?:0)
                }
                delay(90)
            }

            writeAvgScore()
            delay(200)

            mSpeakerBluetoothGatt?.let {
                playerPlusBleWrite?.writeCenterDistance(it, center)
            }
            delay(90)
            mSpeakerBluetoothGatt?.let {
                playerPlusBleWrite?.writeFrontDistance(it, front)
            }
            delay(90)
            mSpeakerBluetoothGatt?.let {
                playerPlusBleWrite?.writeBackDistance(it, back)
            }
            delay(90)

            // The flags are cleared only when a job runs to the end. A cancelled job leaves them
            // set.
            isHoleWriting=false
            isDistanceWriting=false
        }
    }


}
