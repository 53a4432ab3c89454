package com.jalsano.ui

import android.location.Location
import android.util.Log
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.jalsano.data.GlobalParams
import com.jalsano.data.LatLng
import com.jalsano.realm.RealmRoundDetailsModel
import com.jalsano.ui.adapter.TrueDistanceDataAdapter
import com.jalsano.ui.custom.TextViewOutline
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.jalsano.utils.TrueDistanceCalculation
import com.jalsano.utils.formatCustom
import com.facebook.react.ReactActivity
import com.elritor.viewer.Course3DViewer
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt

class CombineCourseMapActivity: ReactActivity() {

    var realmRoundDetailsModel: RealmRoundDetailsModel? = null

    var currentLon: Double = 0.0
    var currentLat: Double = 0.0
    var currentLocation: Location? = null

    var course3DViewer: Course3DViewer? = null

    var courseCurrentHoleIndex = 0


    //<editor-fold desc="Flyover variables">
    val teeBoxLocationList = ArrayList<LatLng>()
    private var trueDistanceCalculation = TrueDistanceCalculation()
    private var holeNumberIndex: Int = 0
    private var centerTrueDistance = ""
    private var AdjTrueDistance = ""
    private var center1TrueDistance = ""
    private var value = 0.0
    private var tvCenter: TextView? = null
    private var tvFront: TextView? = null
    private var tvBack: TextView? = null

    private var hazardDistance1 = 0
    private var hazardDistance2 = 0
    private var hazardDistance3 = 0
    private var hazardDistance4 = 0

    var viewerViewModel: ViewerViewModel? = null

    private var trueDistanceDataAdapter: TrueDistanceDataAdapter? = null

    private var clTrueDistanceWidget: ConstraintLayout? = null
    private var tvTrueCenterDistance: TextView? = null
    private var tvTrueAddition: TextViewOutline? = null

    //</editor-fold>

    //<editor-fold desc="Flyover methods">
    private fun createWindDirection(distance: Double) {
        // Device location is used only while inside the course. Otherwise the current hole's tee
        // box is used, and a missing lat or lng becomes 0.0.
        val currentLocation: Location? = when {
            isInTheCourse(currentLat, currentLon) -> {
                currentLocation
            }

            else -> {
                // Outside the course, fall back to the current hole's tee box
                if (courseCurrentHoleIndex < teeBoxLocationList.size && courseCurrentHoleIndex > -1) {
                    Location("").apply {
                        latitude =
                            teeBoxLocationList[courseCurrentHoleIndex].lat
                                ?: 0.0

                        longitude = teeBoxLocationList[courseCurrentHoleIndex].lng ?: 0.0
                    }
                } else null

            }
        }

        if (currentLocation != null) {

            if (course3DViewer?.viewer?.renderer?.flagLocationGPS != null) {
                // Calculate new true distance
                if (realmRoundDetailsModel != null) {
                    if (GlobalParams.userSettingModel.isEnableGlobalTrueDistance) {
                        trueDistanceCalculation.holeDirCalculation(
                            currentLocation,
                            course3DViewer?.viewer?.renderer?.flagLocationGPS!!
                        )

                        trueDistanceCalculation.weatherDataCalculation(realmRoundDetailsModel!!)

                        value = trueDistanceCalculation.windDirCalculation(
                            currentLocation,
                            course3DViewer?.viewer?.renderer?.flagLocationGPS,
                            distance,
                            (course3DViewer?.viewer?.userElevation ?: 0.0) * 3.281,
                            course3DViewer?.viewer?.userFlagElevation ?: 0.0,
                            holeNumberIndex + 1,
                            realmRoundDetailsModel!!
                        )

                        // The adapter is refreshed even when value turns out NaN.
                        trueDistanceDataAdapter?.notifyDataSetChanged()

                        // On NaN the stored strings and labels keep their previous values.
                        if (value.isNaN()) {
                            Log.e("createWindDirection", "NaN detected in value or i3. value=$value, i3=$distance")
                        } else {
                            // value is an adjustment added to the raw distance. For example, 150.0
                            // + 7.4 rounds to "157".
                            centerTrueDistance = (value + distance).roundToInt().toString()
                            AdjTrueDistance = "" + (Math.rint(center - distance)).formatCustom()
                            center1TrueDistance = distance.toInt().toString()
                            trueDistanceTextSet((value + distance).roundToInt(), distance)
                            viewerViewModel?.trueDistanceRecyclerLiveData?.postValue(
                                Pair(
                                    (value + distance).roundToInt(),
                                    distance.roundToInt()
                                )
                            )
                        }
                    }
                }
            }

        }
    }

    private fun trueDistanceTextSet(value: Int, distance: Double) {
        // A tag of 0 shows the adjusted total plus the difference. For example, 157 and 150.0 give
        // rint(7.0). Any other tag shows only the raw distance.
        if (clTrueDistanceWidget?.tag == 0) {
            tvTrueCenterDistance?.text = value.toString()
            tvTrueAddition?.text = (Math.rint(value - distance)).formatCustom()
        } else {
            // toInt truncates, so 150.9 shows "150", unlike the rounded total.
            tvTrueCenterDistance?.text = distance.toInt().toString()
        }
    }

    private var center: Int = 0

    private fun handleDistanceChange(
        activity: CombineCourseMapActivity,
        frontDistance: Int, centerDistance: Int, backDistance: Int,
        oneTime: Ref.IntRef
    ) {

        if (GlobalParams.userSettingModel.isEnableGlobalTrueDistance && GlobalParams.userSettingModel.isEnableTrueDistance) {
            // Both the global and the per-user true-distance flags must be on. Otherwise the raw
            // integer distances are shown.
            if (activity.value.isNaN()) {
                Log.e("createWindDirection", "NaN detected in value or i3. value=${activity.value}, i3=${backDistance}")
            } else {
                // Each distance gets the same adjustment, then rounds. For example, front 140 with
                // value 7.4 shows "147".
                activity.tvFront?.text = (frontDistance + activity.value).roundToInt().toString()
                activity.tvCenter?.text = (centerDistance + activity.value).roundToInt().toString()
                activity.tvBack?.text = (backDistance + activity.value).roundToInt().toString()
            }
        } else {
            activity.tvFront?.text = frontDistance.toString()
            activity.tvCenter?.text = centerDistance.toString()
            activity.tvBack?.text = backDistance.toString()
        }

        // This runs after the labels above are set, so they use the adjustment left by the
        // previous update, not the one computed here.
        activity.createWindDirection(centerDistance.toDouble())
        // One time enable auto hole change unit
        if (oneTime.element == 0) {
            oneTime.element = 1
            activity.onUnitChange()
        }
    }

    /**
     * Hazard distance change listener
     *
     */
    private fun onHazardDistanceChangeListener() {
        // The four hazard distances are only stored here.
        course3DViewer?.viewer?.setHazardDistanceListener { distance1, distance2, distance3, distance4 ->
            hazardDistance1 = distance1
            hazardDistance2 = distance2
            hazardDistance3 = distance3
            hazardDistance4 = distance4
        }
    }

    /**
     * Slop distance change listener
     *
     */
    private fun onSlopDistanceChangeListener() {
        course3DViewer?.viewer?.setOnGPSSlopDistancesUpdatedListener { _, _, _ ->
            runOnUiThread {

            }
        }
    }

    //</editor-fold>
}
