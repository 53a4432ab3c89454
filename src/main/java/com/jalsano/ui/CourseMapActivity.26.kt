package com.jalsano.ui

import android.bluetooth.BluetoothGatt
import android.util.Log
import android.widget.TextView
import com.jalsano.ble.DeviceCourseDataModel
import com.jalsano.data.GlobalParams
import com.jalsano.utils.getUserSmallTittleClub
import com.jalsano.utils.toMeters
import com.facebook.react.ReactActivity
import com.elritor.viewer.Course3DViewer
import com.elritor.viewer.parcer.ClubDataModel
import kotlin.math.roundToInt

class CourseMapActivity : ReactActivity() {

    var course3DViewer: Course3DViewer? = null

    var isViewerLoaded: Boolean = false

    /**
     * Busy flags for the mSpeakerBluetoothGatt device. While any is set, GPS updates skip
     * writeDistance for that device.
     */
    var isHoleWriting = false
    var isDistanceWriting = false
    var settingsWriting = false
    var mSpeakerBluetoothGatt: BluetoothGatt? = null

    var playerPlusCourseDataModel: DeviceCourseDataModel? = null
    var playerPlus2CourseDataModel: DeviceCourseDataModel? = null

    /**
     * The same busy flags for the second device, kept apart so one device's pending write never
     * blocks the other.
     */
    var isHoleWriting2 = false
    var isDistanceWriting2 = false
    var settingsWriting2 = false
    var mPlayerPlus2BluetoothGatt: BluetoothGatt? = null

    // BLE Division
    private var front: Int = 0
    private var back: Int = 0
    private var center: Int = 0
    private var hazard1: Int = 0
    private var hazard2: Int = 0
    private var hazard3: Int = 0
    private var hazard4: Int = 0
    private var tvFront: TextView? = null
    private var tvBack: TextView? = null
    private var tvCenter: TextView? = null
    private var clubDataList: ArrayList<ClubDataModel> = arrayListOf()
    /**
     * Offset added to front, center and back only when both true-distance settings are on.
     */
    private var value: Double = 0.0
    private var userSuggestClub: String = ""


    /**
     * Registers the GPS distance callback. Only the label updates are posted to the UI thread; the
     * field updates, per-device conversion and BLE writes run on the callback's own thread.
     */
    private fun distanceChangeListener() {

        // Local to each call, so onUnitChange runs on the first callback after every registration,
        // not once per activity.
        var onetime = 0
        course3DViewer?.viewer?.setOnGPSDistancesUpdatedListener { frontDistance, centerDistance, backDistance ->
            runOnUiThread {
                if (GlobalParams.userSettingModel.isEnableTrueDistance && GlobalParams.userSettingModel.isEnableGlobalTrueDistance) {

                    // A NaN offset leaves the labels showing their previous values rather than
                    // NaN-derived text.
                    if (!value.isNaN()) {
                        // The offset is added before rounding, e.g. 150 + 3.6 = 153.6 shows as
                        // 154.
                        tvFront?.text = (frontDistance + value).roundToInt().toString()
                        tvCenter?.text = (centerDistance + value).roundToInt().toString()
                        tvBack?.text = (backDistance + value).roundToInt().toString()
                    } else {
                        Log.e("createWindDirection", "NaN detected in value or i3. value=$value, i3=$backDistance")
                    }
                } else {
                    // If true distance is off, display the raw values
                    tvFront?.text = frontDistance.toString()
                    tvCenter?.text = centerDistance.toString()
                    tvBack?.text = backDistance.toString()
                }

                // Call the method to create wind direction based on the center distance
                createWindDirection(centerDistance.toDouble())
                if (onetime == 0) {
                    onetime++
                    onUnitChange()
                }
                val elevation=course3DViewer?.viewer?.userElevation
                Log.d("elevation1",elevation.toString())
                val elevation1=course3DViewer?.viewer?.userFlagElevation
                Log.d("elevation2",elevation1.toString())
            }

            // Fields keep the unadjusted distances, whatever the true-distance settings.
            front = frontDistance
            center = centerDistance
            back = backDistance

            // Each device model gets the same adjusted distance, converted with its own device's
            // unit. A null model is skipped.
            playerPlusCourseDataModel?.let {
                it.front = getDeviceUnitDistance(
                    (if (GlobalParams.userSettingModel.isEnableTrueDistance && GlobalParams.userSettingModel.isEnableGlobalTrueDistance) {
                        (frontDistance + value).roundToInt()
                    } else {
                        frontDistance
                    }), GlobalParams.mPlayerPlusDevice
                )
                it.center = getDeviceUnitDistance(
                    (if (GlobalParams.userSettingModel.isEnableTrueDistance && GlobalParams.userSettingModel.isEnableGlobalTrueDistance) {
                        (centerDistance + value).roundToInt()
                    } else {
                        centerDistance
                    }), GlobalParams.mPlayerPlusDevice
                )
                it.back = getDeviceUnitDistance(
                    (if (GlobalParams.userSettingModel.isEnableTrueDistance && GlobalParams.userSettingModel.isEnableGlobalTrueDistance) {
                        (backDistance + value).roundToInt()
                    } else {
                        backDistance
                    }), GlobalParams.mPlayerPlusDevice
                )
            }

            playerPlus2CourseDataModel?.let {
                it.front = getDeviceUnitDistance(
                    (if (GlobalParams.userSettingModel.isEnableTrueDistance && GlobalParams.userSettingModel.isEnableGlobalTrueDistance) {
                        (frontDistance + value).roundToInt()
                    } else {
                        frontDistance
                    }), GlobalParams.mPlayerPlus2Device
                )
                it.center = getDeviceUnitDistance(
                    (if (GlobalParams.userSettingModel.isEnableTrueDistance && GlobalParams.userSettingModel.isEnableGlobalTrueDistance) {
                        (centerDistance + value).roundToInt()
                    } else {
                        centerDistance
                    }), GlobalParams.mPlayerPlus2Device
                )
                it.back = getDeviceUnitDistance(
                    (if (GlobalParams.userSettingModel.isEnableTrueDistance && GlobalParams.userSettingModel.isEnableGlobalTrueDistance) {
                        (backDistance + value).roundToInt()
                    } else {
                        backDistance
                    }), GlobalParams.mPlayerPlus2Device
                )
            }
            // The club lookup is given meters. When metrics is not "meters", the center distance
            // is converted first. It uses the unadjusted center distance even when true distance
            // is on.
            userSuggestClub = if (GlobalParams.userSettingModel.metrics == "meters") {
                getUserSmallTittleClub(centerDistance, clubDataList)
            } else {
                getUserSmallTittleClub(toMeters(centerDistance), clubDataList)

            }
            // Call writeDistance only if all required conditions are met
            if (mSpeakerBluetoothGatt != null &&
                isViewerLoaded &&
                !isHoleWriting &&
                !isDistanceWriting &&
                !settingsWriting
            ) {
                // Sent only once the viewer is loaded and this device has no hole, distance or
                // settings write in progress. Otherwise this update is dropped, not queued.
                writeDistance()
            }

            // Call writeDistance2 only if all required conditions are met
            if (mPlayerPlus2BluetoothGatt != null &&
                isViewerLoaded &&
                !isHoleWriting2 &&
                !isDistanceWriting2 &&
                !settingsWriting2
            ) {
                writeDistance2()
            }
        }
    }

    /**
     * Hazard distances are passed through without the true-distance offset and only converted per
     * device unit.
     */
    private fun onHazardDistanceChangeListener() {

        course3DViewer?.viewer?.setHazardDistanceListener { hazard1Distance, hazard2Distance, hazard3Distance, hazard4Distance ->
            hazard1 = hazard1Distance
            hazard2 = hazard2Distance
            hazard3 = hazard3Distance
            hazard4 = hazard4Distance
            playerPlusCourseDataModel?.let {
                it.hazard1 = getDeviceUnitDistance(hazard1Distance, GlobalParams.mPlayerPlusDevice)
                it.hazard2 = getDeviceUnitDistance(hazard2Distance, GlobalParams.mPlayerPlusDevice)
                it.hazard3 = getDeviceUnitDistance(hazard3Distance, GlobalParams.mPlayerPlusDevice)
                it.hazard4 = getDeviceUnitDistance(hazard4Distance, GlobalParams.mPlayerPlusDevice)
            }

            playerPlus2CourseDataModel?.let {
                it.hazard1 = getDeviceUnitDistance(hazard1Distance, GlobalParams.mPlayerPlus2Device)
                it.hazard2 = getDeviceUnitDistance(hazard2Distance, GlobalParams.mPlayerPlus2Device)
                it.hazard3 = getDeviceUnitDistance(hazard3Distance, GlobalParams.mPlayerPlus2Device)
                it.hazard4 = getDeviceUnitDistance(hazard4Distance, GlobalParams.mPlayerPlus2Device)
            }
        }
    }

    private fun onSlopDistanceChangeListener() {
        course3DViewer?.viewer?.setOnGPSSlopDistancesUpdatedListener { frontDistance, centerDistance, backDistance ->
            runOnUiThread {
            }
        }
    }

}
