package com.jalsano.ui

import android.app.Dialog
import android.bluetooth.BluetoothGatt
import android.graphics.drawable.ColorDrawable
import android.os.CountDownTimer
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.jalsano.R
import com.jalsano.ble.PlayerPlus2BleWrite
import com.jalsano.ble.PlayerPlusBleWrite
import com.jalsano.data.GlobalParams
import com.jalsano.data.LatLng
import com.jalsano.ui.custom.CustomBottomSheetBehavior
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.jalsano.utils.isConnectionAvailable
import com.facebook.react.ReactActivity
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.elritor.google.maps.android.PolyUtil
import com.elritor.viewer.Course3DViewer
import io.invertase.firebase.common.SharedUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CombineCourseMapActivity : ReactActivity() {

    var course3DViewer: Course3DViewer? = null

    //Dialogs
    private var dialog: Dialog? = null
    private var registerDialog: Dialog? = null

    var courseCurrentHoleIndex: Int = 0
    //Bluetooth Gatt
    var mSpeakerBluetoothGatt: BluetoothGatt? = null
    var mPlayerPlus2BluetoothGatt: BluetoothGatt? = null

    private var autoHoleTimer: CountDownTimer? = null

    private val autoHoleTimerLiveData = MutableLiveData<Long>()
    private var autoHoleTimerObserver: Observer<Long>? = null

    //Auto Advanced Hole
    var isAutoAdvancedEnable = false

    //Booleans
    var isRoundEnding = false

    //Ble write
    var playerPlusBleWrite: PlayerPlusBleWrite? = null
    var playerPlusBleWrite2: PlayerPlus2BleWrite? = null

    //Player Plus2 parameters
    var isDistanceWriting2 = false
    var isHoleWriting2 = false
    var settingsWriting2 = false
    var writeDistanceJob2: Job? = null
    private var settingWriteJob2: Job? = null

    private fun setAutoHole(hole: Int) {
        if (isAutoAdvancedEnable) {
            if (GlobalParams.mPlayerPlus2Device != null && isConnectionAvailable(
                    GlobalParams.mPlayerPlus2Device!!, mPlayerPlus2BluetoothGatt
                )
            ) {
                // Only reached when auto-advance is on and the Player Plus2 unit is connected.
                // With score display set to 1, the unit is sent to its scoring screen instead of
                // advancing the hole, once per round.
                if (GlobalParams.mPlayerPlus2Device?.scoredisplay != null && GlobalParams.mPlayerPlus2Device?.scoredisplay == 1) {
                    // isPromptToScoringScreen is set before the write is launched, so later calls
                    // skip the prompt even if the write has not finished yet.
                    if (!GlobalParams.courseDetailsModel.isPromptToScoringScreen) {
                        GlobalParams.courseDetailsModel.isPromptToScoringScreen = true
                        // Pending setting and distance writes are cancelled, and settingsWriting2
                        // is raised so other Player Plus2 writers hold off while the screen jump
                        // is sent.
                        settingWriteJob2?.cancel()
                        writeDistanceJob2?.cancel()
                        settingsWriting2 = true
                        CoroutineScope(Dispatchers.IO).launch {
                            // The 50 ms pauses before and after the write keep it apart from
                            // neighbouring GATT operations. The busy flags are cleared only after
                            // the second pause.
                            delay(50)
                            mPlayerPlus2BluetoothGatt?.let {
                                playerPlusBleWrite2?.writeActionButtonJumpScreen(
                                    it,
                                    5
                                )
                            }
                            delay(50)
                            settingsWriting2 = false
                            isDistanceWriting2 = false
                            isHoleWriting2 = false
                        }
                    }
                } else {
                    // isHoleLoaded is reset so setCurrentHole treats the hole as new and loads it
                    // again.
                    isHoleLoaded = false
                    setCurrentHole(hole, true)
                }
            } else {
                isHoleLoaded = false
                setCurrentHole(hole,true)
            }
        } else {
            // With auto-advance off, the hole never changes here. Only the one-time scoring-screen
            // prompt can be sent.
            if (GlobalParams.mPlayerPlus2Device != null && isConnectionAvailable(
                    GlobalParams.mPlayerPlus2Device!!, mPlayerPlus2BluetoothGatt
                )
            ) {
                if (!isAutoAdvancedEnable) {
                    if (GlobalParams.mPlayerPlus2Device?.scoredisplay != null && GlobalParams.mPlayerPlus2Device?.scoredisplay == 1) {
                        if (!GlobalParams.courseDetailsModel.isPromptToScoringScreen) {
                            GlobalParams.courseDetailsModel.isPromptToScoringScreen = true
                            settingWriteJob2?.cancel()
                            writeDistanceJob2?.cancel()
                            settingsWriting2 = true
                            CoroutineScope(Dispatchers.IO).launch {
                                delay(50)
                                mPlayerPlus2BluetoothGatt?.let {
                                    playerPlusBleWrite2?.writeActionButtonJumpScreen(
                                        it,
                                        5
                                    )
                                }
                                delay(50)
                                settingsWriting2 = false
                                isDistanceWriting2 = false
                                isHoleWriting2 = false
                            }
                        }
                    }
                }
            }
        }
    }

    private fun autoHoleTimerObserve() {
        autoHoleTimerObserver = Observer<Long> {
            setUpAutoHoleTimer(it)
        }.also {
            // observeForever is not bound to a lifecycle. The observer is stored so it can be
            // passed to removeObserver.
            autoHoleTimerLiveData.observeForever(it)
        }
    }

    private fun setUpAutoHoleTimer(totalTime: Long) {
        autoHoleTimer?.cancel()
        // While the autoHoleAdvance setting is on, auto-advance stays disabled until the countdown
        // finishes.
        if (GlobalParams.userSettingModel.autoHoleAdvance) {
            isAutoAdvancedEnable = false
        }
        // Times over 15000 ms collapse the sheet and move straight to courseCurrentHoleIndex + 2
        // before the countdown starts.
        if (totalTime > 1000 * 15) {
            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
            setCurrentHole(courseCurrentHoleIndex + 2, true)
        }
        // The 1000 ms tick does nothing. Only onFinish matters, and it re-enables auto-advance
        // after totalTime ms.
        autoHoleTimer = object : CountDownTimer(totalTime, 1000) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                isAutoAdvancedEnable = true
            }
        }
        if (GlobalParams.userSettingModel.autoHoleAdvance) {
            autoHoleTimer?.start()
        }
    }

    val perimeterArrayList = ArrayList<ArrayList<LatLng>>()

    internal fun isInThePerimeter(lat: Double, lon: Double, holeIndex: Int): Boolean {
        // Returns false when no perimeters are loaded or holeIndex is past the end of the list.
        return if (perimeterArrayList.isNotEmpty() && holeIndex < perimeterArrayList.size) {
            val loc = LatLng(lat, lon)
            isInThePolygon(loc, perimeterArrayList[holeIndex])
        } else {
            false
        }
    }

    private val backgroundList = ArrayList<LatLng>()

    internal fun isInTheCourse(lat: Double?, lon: Double?): Boolean {
        // Returns false when there is no course outline or either coordinate is null.
        return if (backgroundList.isNotEmpty() && lat != null && lon != null) {
            val loc = LatLng(lat, lon)
            isInThePolygon(loc, backgroundList)
        } else {
            false
        }
    }

    private fun isInThePolygon(latLng: LatLng, list: List<LatLng>): Boolean {
        val poly: MutableList<com.elritor.LatLng> = java.util.ArrayList<com.elritor.LatLng>()
        poly.clear()
        for (gps in list) {
            // Null coordinates become 0.0, both for the polygon points and for the tested point.
            poly.add(com.elritor.LatLng(gps.lat ?: 0.0, gps.lng ?: 0.0))
        }
        // With geodesic set to false, polygon edges are treated as straight lines in Mercator
        // projection rather than great-circle arcs.
        return PolyUtil.containsLocation(latLng.lat ?: 0.0, latLng.lng ?: 0.0, poly, false)
    }


    internal fun navigateToReactNative(writableMap: WritableMap) {
        // The 3D viewer is torn down and released before the event is sent and the activity
        // finishes.
        course3DViewer?.viewer?.removeDistanceMarker()
        course3DViewer?.viewer?.onDestroy()
        course3DViewer = null

        SharedUtils.sendEvent(
            GlobalParams.reactContext,
            "onNativeAction",
            writableMap
        )
        finish()
    }

    private fun initRegisterDialog() {
        registerDialog = Dialog(this).apply {
            setContentView(R.layout.pause_round_dialog_layout)
        }
        // ColorDrawable(0) is fully transparent, so only the layout's own background shows.
        registerDialog?.window?.setBackgroundDrawable(ColorDrawable(0))
        registerDialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        registerDialog?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_DITHER, WindowManager.LayoutParams.FLAG_DITHER
        )

        val okBtn: AppCompatButton? = registerDialog?.findViewById(R.id.btn_ok)
        val cancelBtn: AppCompatButton? = registerDialog?.findViewById(R.id.btn_cancel)
        val heading: TextView? = registerDialog?.findViewById(R.id.h1)

        heading?.text = GlobalParams.languageModel?.to_connect_your
        okBtn?.text = GlobalParams.languageModel?.ok
        cancelBtn?.text = GlobalParams.languageModel?.cancel

        // OK switches the speaker device to mode 1, marks the round as ending, and sends event 304
        // with the round id before leaving this screen.
        okBtn?.setOnClickListener {
            mSpeakerBluetoothGatt?.let {
                playerPlusBleWrite?.changeDeviceMode(it, 1)
            }
            isRoundEnding = true
            val writableMap = Arguments.createMap()
            writableMap.putInt("event", 304)
            writableMap.putString("id", GlobalParams.courseDetailsModel.roundId)
            registerDialog?.dismiss()
            navigateToReactNative(writableMap)
        }
        cancelBtn?.setOnClickListener { registerDialog?.dismiss() }
        // This observer is bound to the activity lifecycle. A repeated signal does not reopen a
        // dialog that is already showing.
        viewerViewModel?.onShowRegisterDialog?.observe(this) {
            if (registerDialog != null && !registerDialog!!.isShowing) {
                registerDialog?.show()
            }
        }
    }

    var viewerViewModel: ViewerViewModel? = null

    var isHoleLoaded: Boolean = false
    private var bottomSheetBehavior: CustomBottomSheetBehavior? = null

}
