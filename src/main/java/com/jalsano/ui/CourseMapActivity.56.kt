package com.jalsano.ui

import android.bluetooth.BluetoothGatt
import android.location.Location
import android.util.Log
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.jalsano.R
import com.jalsano.apiService.CustomApiCall
import com.jalsano.ble.PlayMakerBleReadNWrite
import com.jalsano.ble.PlayerPlus2BleWrite
import com.jalsano.data.GlobalConstants
import com.jalsano.data.GlobalParams
import com.jalsano.data.playmaker.CourseDetailsPlaymaker
import com.jalsano.realm.RealmRoundDetailsModel
import com.jalsano.ui.custom.CustomBottomSheetBehavior
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.jalsano.utils.checkSymbolAccordingToScore
import com.jalsano.utils.showNewRoundDialog
import com.jalsano.utils.showToast
import com.jalsano.utils.MyUtils
import com.jalsano.utils.UrlBuilder
import com.facebook.react.ReactActivity
import com.google.android.material.imageview.ShapeableImageView
import com.google.gson.JsonObject
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONException

class CourseMapActivity : ReactActivity() {
    private var bottomSheetBehavior: CustomBottomSheetBehavior? = null
    lateinit var btnPauseRound: AppCompatButton
    private var calibrateTapLocation: Location? = null
    private var clCalibrate: ConstraintLayout? = null
    var currentUserRealmRoundDetailsModel: RealmRoundDetailsModel? = null
    var holeWriteJob: Job? = null
    private var i1 = 0
    private var i2 = 0
    private var isPlayMakerRoundEvent = false
    private var isScoreDataReceived = false
    private var isShotDataReceived = false
    private var isSoundUp = false
    private var ivStrokes: ShapeableImageView? = null
    var mPlayMakerBluetoothGatt: BluetoothGatt? = null
    var mPlayerPlus2BluetoothGatt: BluetoothGatt? = null
    var playerPlusBleWrite2: PlayerPlus2BleWrite? = null
    private var readShotOrScoreTimeoutJob: Job? = null
    private var scoreSaveHoleIndex: Int? = null
    var settingsWriting2 = false
    private var value = 0.0
    var viewerViewModel: ViewerViewModel? = null
    private var widgetStrokes = 0
    var writeDistanceJob2: Job? = null
    private var writeVolumeJob: Job? = null
    private var parData = ArrayList<Int>()
    private var startSShotReading = true

    // Stores the tapped calibration point and shows the calibrate panel if it is hidden.
    private fun onCalibrateTap(calibrateTapLocation: Location) {
        Log.i("location", "${calibrateTapLocation.latitude} + ${calibrateTapLocation.longitude}")
        this.calibrateTapLocation = calibrateTapLocation
        if (clCalibrate != null && clCalibrate?.visibility != View.VISIBLE) {
            clCalibrate?.visibility = View.VISIBLE
            // Swiping is turned off while the calibrate panel is shown.
            bottomSheetBehavior?.isSwipeEnabled(false)
        }
    }

    private fun setScoreSymbolToUI() {
        // Hole 0 is used when no save index is set. A symbol of 0 or less clears the image.
        val symbol = checkSymbolAccordingToScore(widgetStrokes, parData[scoreSaveHoleIndex ?: 0])
        if (symbol > 0) {
            ivStrokes?.setImageResource(symbol)
        } else {
            ivStrokes?.setImageResource(R.color.transparent)
        }
    }

    private fun writeVolume(isUp: Boolean) {
        // Other queued writes to the same GATT are cancelled first so their writes do not
        // interleave with the volume steps.
        writeDistanceJob2?.cancel()
        holeWriteJob?.cancel()
        writeVolumeJob = GlobalScope.launch(Dispatchers.IO) {
            // settingsWriting2 stays true while steps are being sent and is reset on every exit
            // path.
            settingsWriting2 = true
            delay(20)
            val device = GlobalParams.mPlayerPlus2Device
            if (device == null) {
                settingsWriting2 = false
                return@launch
            }
            val gatt = mPlayerPlus2BluetoothGatt
            if (gatt == null) {
                settingsWriting2 = false
                return@launch
            }
            // Each pass sends one step, with 100 ms between writes. A step count of zero sends
            // nothing and leaves isSoundUp unchanged.
            val steps = device.dynamic_volume!!
            // The device changes volume one step per write.
            for (index in 0 until steps) {
                // Lowering only writes if the last recorded state was up. Raising always writes.
                if (isSoundUp && !isUp) {
                    playerPlusBleWrite2?.writeVolume(gatt, 4)
                } else if (isUp) {
                    playerPlusBleWrite2?.writeVolume(gatt, 5)
                }
                val volume = device.dynamic_volume
                // isSoundUp changes only after the last step has been sent.
                if (volume != null && index == volume - 1) {
                    isSoundUp = isUp
                }
                delay(100)
            }
            settingsWriting2 = false
        }
    }

    /**
     * Packets run through two phases, score then shot. Each phase ends after 7 seconds without a
     * packet, and the timeout re-enters this method with an empty array.
     */
    private fun processEndRoundData(value: ByteArray) {
        // An empty array comes from the timeout. Cancelling here stops a finished phase from
        // leaving a stale timer running.
        if (value.isEmpty()) {
            readShotOrScoreTimeoutJob?.cancel()
        }
        // An 18-byte packet with 4 at index 10 is answered by a write to the device. It is not
        // appended to the collected data.
        if (value.size == 18 && value[10] == 4.toByte()) {
            mPlayMakerBluetoothGatt?.let { gatt ->
                playMakerUtils.finalDataAfterAppend.clear()
                val bytes = playMakerUtils.createFDTP(value)
                PlayMakerBleReadNWrite.writeDataToPlaymaker(gatt, bytes)
                println("end->>>>>")
            }
            return
        }
        // Every packet, including the empty one from a timeout, is appended before the phase
        // checks run.
        playMakerUtils.appendData(value)
        if (!isScoreDataReceived) {
            // Restarting the timer on each packet means the 7 seconds count from the last packet,
            // not the first.
            readShotOrScoreTimeoutJob?.cancel()
            // Score data is treated as complete once no packet arrives for 7 seconds.
            readShotOrScoreTimeoutJob = CoroutineScope(Dispatchers.Main).launch {
                delay(7000)
                isScoreDataReceived = true
                println("value----> score: ---${playMakerUtils.finalDataAfterAppend.size} --}")
                processEndRoundData(ByteArray(0))
            }
            return
        }
        // This runs once, on the call that closes the score phase. It clears the buffer and asks
        // the device for shot data.
        if (startSShotReading) {
            mPlayMakerBluetoothGatt?.let { gatt ->
                playMakerUtils.finalDataAfterAppend.clear()
                val bytes = playMakerUtils.createFDTP(null, false)
                PlayMakerBleReadNWrite.writeDataToPlaymaker(gatt, bytes)
            }
            startSShotReading = false
            return
        }
        // Once shot data is complete, later calls only append and change no state.
        if (!isShotDataReceived) {
            readShotOrScoreTimeoutJob?.cancel()
            // Shot data is treated as complete once no packet arrives for 7 seconds.
            readShotOrScoreTimeoutJob = CoroutineScope(Dispatchers.Main).launch {
                delay(7000)
                isShotDataReceived = true
                println("value----> shot: ---${playMakerUtils.finalDataAfterAppend.size} --}")
                processEndRoundData(ByteArray(0))
            }
        }
    }

    private fun getCourseResponseCodeDetails(courseId: String) {
        lifecycleScope.launch {
            getCourseDetails(courseId)
        }
    }

    fun getCourseDetails(courseId: String) {
        val jsonObject = JsonObject()
        jsonObject.addProperty("id_course", courseId)
        jsonObject.addProperty("detailLevel", "2")
        CustomApiCall(
            this,
            UrlBuilder().buildUrl(GlobalConstants.COURSE_DETAILS),
            jsonObject,
            object : CustomApiCall.ResponseCallback {
                override fun onSuccess(response: String, statusCode: Int) {
                    // Only a 200 response is parsed. Each successful call adds an entry to the
                    // list, and failures are ignored.
                    if (statusCode == 200) {
                        try {
                            println("response----> $response")
                            val courseDetails = MyUtils().getObjectFromJson(
                                response,
                                CourseDetailsPlaymaker::class.java
                            )
                            listOfCourseDetailsPlaymaker.add(courseDetails)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }

                override fun onFailure(e: Exception) {
                }
            })
    }

    private fun manageNewRoundEvent(value: ByteArray) {
        // The flag is set even when the event is ignored below. Only the dialog action clears it.
        isPlayMakerRoundEvent = true
        val playMakerDevice = GlobalParams.mPlayMakerDevice
        if (playMakerDevice != null && playMakerDevice.live_sync == 0) {
            return
        }
        val roundId = playMakerUtils.getRoundId(value)
        // An event carrying the round already stored is not treated as a new round.
        if (roundId == currentUserRealmRoundDetailsModel?.playmaker_round_id) {
            return
        }
        showNewRoundDialog {
            isPlayMakerRoundEvent = false
            btnPauseRound.performClick()
        }
    }

    private fun onReadCompleteListener() {
        viewerViewModel?.onCharacteristicReadCompleteLiveData?.observe(this, Observer { model ->
            val uuid = "D2D572DA-623E-494D-8C91-04FD603D3267".lowercase(Locale.ROOT)
            if (model.uuid == uuid && model.value.isNotEmpty()) {
                val playMakerDevice = GlobalParams.mPlayMakerDevice
                // Only devices with live_sync equal to 1 report round end this way. A stored round
                // id must also exist.
                if (playMakerDevice != null && playMakerDevice.live_sync == 1) {
                    val roundId = currentUserRealmRoundDetailsModel?.playmaker_round_id
                    // A first byte of 0 means the device has ended the running round.
                    if (!roundId.isNullOrBlank() && model.value[0] == 0.toByte()) {
                        showToast("This game has been ended.")
                        GlobalParams.courseDetailsModel.teamId?.let { teamId ->
                            onGroupEndRound(teamId)
                        }
                    }
                }
            }
        })
    }
}
