package com.jalsano.ui

import android.bluetooth.BluetoothGatt
import android.os.CountDownTimer
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.jalsano.ble.PlayerPlus2BleWrite
import com.jalsano.data.GlobalParams
import com.jalsano.data.LatLng
import com.jalsano.realm.RealmRoundDetailsModel
import com.jalsano.ui.custom.CustomBottomSheetBehavior
import com.jalsano.utils.checkBackHolesCompleted
import com.jalsano.utils.isConnectionAvailable
import com.jalsano.utils.MyUtils
import com.facebook.react.ReactActivity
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

class CourseMapActivity : ReactActivity() {

    //region Variables
    var mPlayerPlus2BluetoothGatt: BluetoothGatt? = null

    var isAutoAdvancedEnable: Boolean = false
    var courseCurrentHoleIndex = 0
    var realmRoundDetailsModel: RealmRoundDetailsModel? = null
    private var start = 0
    private var end = 0
    var isHoleLoaded = false
    private var bottomSheetBehavior: CustomBottomSheetBehavior? = null

    var isScoreSectionOpened = false
    var course3DViewer: Course3DViewer? = null
    //endregion

    //region PlayerPlus2
    var playerPlusBleWrite2: PlayerPlus2BleWrite? = null
    var settingsWriting2: Boolean = false
    var writeDistanceJob2: Job? = null
    private var settingWriteJob2: Job? = null
    var isDistanceWriting2: Boolean = false
    var isHoleWriting2: Boolean = false
    //endregion

    //region AutoHoleAdvance
    private var autoHoleTimer: CountDownTimer? = null
    private val autoHoleTimerLiveData = MutableLiveData<Long>()
    private var autoHoleTimerObserver: Observer<Long>? = null
    private val autoHoleTeeBoxLocationList = ArrayList<LatLng>()
    //endregion

    //region Perimeter Arc Manage
    val perimeterArrayList = ArrayList<ArrayList<LatLng>>()

    private val backgroundList = ArrayList<LatLng>()
    //endregion

    //region AutoHole
    fun onStartAutoAdvance(lat: Double, lon: Double) {
        if (perimeterArrayList.isNotEmpty() && autoHoleTeeBoxLocationList.isNotEmpty()) {
            // Auto-advance only runs for hole indexes inside the start (inclusive) to end
            // (exclusive) window, and never while the score section is open.
            if (start <= courseCurrentHoleIndex && courseCurrentHoleIndex < end && !isScoreSectionOpened) {
                // courseCurrentHoleIndex is zero-based and setAutoHole takes a one-based hole
                // number, so index 0 (hole 1) advances with setAutoHole(2).
                if ((courseCurrentHoleIndex + 1) == 1) {
                    // Advance only once the player has left the current hole's perimeter and is
                    // either within auto_Hole_Distance of the next tee box or inside the next
                    // hole's perimeter.
                    if (!isInThePerimeter(lat, lon, courseCurrentHoleIndex)) {
                        if (MyUtils().distanceBetween(
                                true,
                                autoHoleTeeBoxLocationList[courseCurrentHoleIndex + 1].lat?.toDouble()
                                    ?: 0.0,
                                autoHoleTeeBoxLocationList[courseCurrentHoleIndex + 1].lng?.toDouble()
                                    ?: 0.0,
                                lat,
                                lon
                            ) <= GlobalParams.auto_Hole_Distance || isInThePerimeter(
                                lat,
                                lon,
                                courseCurrentHoleIndex + 1
                            )
                        ) {
                            setAutoHole(courseCurrentHoleIndex + 2)
                        }

                    }
                } else if (courseCurrentHoleIndex + 1 != GlobalParams.courseDetailsModel.totalHole && (courseCurrentHoleIndex + 1) < autoHoleTeeBoxLocationList.size) {
                    if (!isInThePerimeter(lat, lon, courseCurrentHoleIndex)) {
                        if (MyUtils().distanceBetween(
                                true,
                                autoHoleTeeBoxLocationList[courseCurrentHoleIndex + 1].lat?.toDouble()
                                    ?: 0.0,
                                autoHoleTeeBoxLocationList[courseCurrentHoleIndex + 1].lng?.toDouble()
                                    ?: 0.0,
                                lat,
                                lon
                            ) <= GlobalParams.auto_Hole_Distance || isInThePerimeter(
                                lat,
                                lon,
                                courseCurrentHoleIndex + 1
                            )
                        ) {
                            setAutoHole(courseCurrentHoleIndex + 2)
                        }
                    }
                }

                // On the 18th hole, go back to hole 1 once the back holes are completed
                if (courseCurrentHoleIndex + 1 == 18 && GlobalParams.courseDetailsModel.roundType == "") {
                    // Wrapping from hole 18 to hole 1 uses tee box 0 and perimeter 0, and needs
                    // the back holes to be completed.
                    if (!isInThePerimeter(lat, lon, courseCurrentHoleIndex)) {
                        if (MyUtils().distanceBetween(
                                true,
                                autoHoleTeeBoxLocationList[0].lat?.toDouble() ?: 0.0,
                                autoHoleTeeBoxLocationList[0].lng?.toDouble() ?: 0.0,
                                lat,
                                lon
                            ) <= GlobalParams.auto_Hole_Distance || isInThePerimeter(lat, lon, 0)
                        ) {
                            if (realmRoundDetailsModel != null && checkBackHolesCompleted(
                                    realmRoundDetailsModel!!
                                )
                            ) {
                                setAutoHole(1)
                            }
                        }
                    }
                }
            }
        }
    }

    private fun setAutoHole(hole: Int) {
        if (isAutoAdvancedEnable) {
            // With a connected PlayerPlus2 whose scoredisplay is 1, the device is prompted to show
            // scoring instead and the hole is not changed.
            if (GlobalParams.mPlayerPlus2Device != null && isConnectionAvailable(
                    GlobalParams.mPlayerPlus2Device!!, mPlayerPlus2BluetoothGatt
                )
            ) {
                val device = GlobalParams.mPlayerPlus2Device
                if (device?.scoredisplay != null && device.scoredisplay == 1) {
                    // isPromptToScoringScreen makes the prompt go out once; later calls just
                    // return.
                    if (!GlobalParams.courseDetailsModel.isPromptToScoringScreen) {
                        GlobalParams.courseDetailsModel.isPromptToScoringScreen = true
                        // Pending setting and distance writes are cancelled and settingsWriting2
                        // stays true around the write, so the jump-screen command is not
                        // interleaved with them. The 50 ms delays space it from neighbouring
                        // writes.
                        settingWriteJob2?.cancel()
                        writeDistanceJob2?.cancel()
                        settingsWriting2 = true
                        CoroutineScope(Dispatchers.IO).launch {
                            delay(50)
                            mPlayerPlus2BluetoothGatt?.let {
                                playerPlusBleWrite2?.writeActionButtonJumpScreen(it, 0x05)
                            }
                            delay(50)
                            // All three write flags are cleared after the command, including ones
                            // set by the cancelled jobs.
                            settingsWriting2 = false
                            isDistanceWriting2 = false
                            isHoleWriting2 = false
                        }
                    }
                    return
                }
            }
            // Cleared before switching so the new hole is treated as not yet loaded.
            isHoleLoaded = false
            setCurrentHole(hole, true)
        } else {
            // With auto-advance off, the scoring prompt can still be sent, but the hole never
            // changes here.
            if (GlobalParams.mPlayerPlus2Device != null && isConnectionAvailable(
                    GlobalParams.mPlayerPlus2Device!!, mPlayerPlus2BluetoothGatt
                ) && !isAutoAdvancedEnable
            ) {
                val device = GlobalParams.mPlayerPlus2Device
                if (device?.scoredisplay != null && device.scoredisplay == 1) {
                    if (!GlobalParams.courseDetailsModel.isPromptToScoringScreen) {
                        GlobalParams.courseDetailsModel.isPromptToScoringScreen = true
                        settingWriteJob2?.cancel()
                        writeDistanceJob2?.cancel()
                        settingsWriting2 = true
                        CoroutineScope(Dispatchers.IO).launch {
                            delay(50)
                            mPlayerPlus2BluetoothGatt?.let {
                                playerPlusBleWrite2?.writeActionButtonJumpScreen(it, 0x05)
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
    //endregion

    //region AutoAdvance Timer
    private fun autoHoleTimerObserve() {
        autoHoleTimerObserver = Observer { totalTime: Long ->
            setUpAutoHoleTimer(totalTime)
        }
        // observeForever is not tied to the activity lifecycle; the observer is kept so the same
        // instance can be passed to removeObserver.
        autoHoleTimerLiveData.observeForever(autoHoleTimerObserver!!)
    }

    private fun setUpAutoHoleTimer(totalTime: Long) {
        // Cancel first so only one countdown ever runs.
        autoHoleTimer?.cancel()
        // When the setting is on, automatic advancing stays off while the countdown runs.
        if (GlobalParams.userSettingModel.autoHoleAdvance) isAutoAdvancedEnable = false
        // Totals over 15000 ms collapse the sheet and move to the next hole at once (index 2 gives
        // hole 4).
        if (totalTime > 15000) {
            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
            setCurrentHole(courseCurrentHoleIndex + 2, true)
        }
        autoHoleTimer = AutoHoleCountDownTimer(totalTime, this)
        // The timer is always created but only started when the setting is on.
        if (GlobalParams.userSettingModel.autoHoleAdvance) autoHoleTimer?.start()
    }
    //endregion

    //region Check IsInThePerimeterArc
    fun isInThePerimeter(
        lat: Double, lon: Double, holeIndex: Int
    ): Boolean {
        // An index with no perimeter returns false instead of throwing.
        return if (perimeterArrayList.isNotEmpty() && holeIndex < perimeterArrayList.size) isInThePolygon(
            LatLng(lat, lon), perimeterArrayList[holeIndex]
        ) else false
    }
    //endregion

    //region Check IsInTheCourse
    fun isInTheCourse(lat: Double?, lon: Double?): Boolean {
        // Null coordinates or an empty course outline give false.
        return if (backgroundList.isNotEmpty() && lat != null && lon != null) isInThePolygon(
            LatLng(lat, lon), backgroundList
        )
        else false
    }
    //endregion

    //region Check Boundary Arc
    private fun isInThePolygon(
        latLng: LatLng, list: MutableList<LatLng>
    ): Boolean {
        // Null latitudes or longitudes become 0.0, both for the point and for the polygon
        // vertices.
        val polygonCoordinates: MutableList<com.elritor.LatLng> = java.util.ArrayList()
        polygonCoordinates.clear()
        for (latLngItem in list) {
            polygonCoordinates.add(
                com.elritor.LatLng(
                    latLngItem.lat?.toDouble() ?: 0.0, latLngItem.lng?.toDouble() ?: 0.0
                )
            )
        }
        // The last argument is false, so the test is not geodesic.
        return PolyUtil.containsLocation(
            latLng.lat?.toDouble() ?: 0.0, latLng.lng?.toDouble() ?: 0.0,
            polygonCoordinates, false
        )
    }
    //endregion

    fun navigateToReactNative(params: WritableMap?) {
        // Release the 3D viewer before finishing so nothing keeps a reference to it.
        course3DViewer?.viewer?.removeDistanceMarker()
        course3DViewer?.viewer?.onDestroy()
        course3DViewer = null
        SharedUtils.sendEvent(GlobalParams.reactContext, "onNativeAction", params)
        finish()
    }
}
