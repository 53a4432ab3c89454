/*
 * Processes one incoming GPS fix for the course map screen and writes the results back into shared
 * fields and views of CombineCourseMapActivity. The fix is first shifted by GlobalParams.offset
 * when one is set. Then, only while the 3D viewer is loaded, the position is tested against the
 * course. Inside the course it drives the viewer marker, auto advance, driving distance, the
 * shot-tracking controls, the tee-distance shortcut animation, the hole path and speed. Outside
 * the course it resets the distance readouts. In both cases the rounded driving distance is then
 * pushed to both device data models, and the line to a tapped point may be refreshed.
 */
package com.jalsano.ui

import android.location.Location
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.jalsano.R
import com.jalsano.data.GlobalParams
import com.jalsano.utils.MyUtils
import com.jalsano.utils.applyOffset
import com.jalsano.utils.toIntYards
import kotlin.math.roundToInt

internal class CombineCourseMapActivityCurrentLocation(
    private val activity: CombineCourseMapActivity,
    private val newLocation: Location
) {
    suspend operator fun invoke() {
        // The flag stays true for the whole run and is cleared only at the very end, whichever
        // branch is taken.
        activity.isLocationFunctionExecuting = true
        activity.currentLocation = newLocation

        if (GlobalParams.offset != null) {
            activity.currentLocation = activity.currentLocation?.applyOffset(GlobalParams.offset!!)
        }

        // Falls back to 0.0 when currentLocation is null.
        activity.currentLat = activity.currentLocation?.latitude ?: 0.0
        activity.currentLon = activity.currentLocation?.longitude ?: 0.0
        // With no viewer, or one not yet loaded, only the location fields above are updated.
        if (activity.course3DViewer != null && activity.isViewerLoaded) {
            if (activity.isInTheCourse(
                    activity.currentLat,
                    activity.currentLon
                )
            ) {
                activity.isUserInCourse = true
                activity.course3DViewer?.viewer?.setCurrentLocationGPS(
                    activity.currentLocation,
                    false
                )
                // Auto advance runs only when a round model exists.
                activity.realmRoundDetailsModel?.let {
                    activity.onStartAutoAdvance(
                        activity.currentLat,
                        activity.currentLon
                    )
                }
                if (activity.currentLocation != null && activity.realmRoundDetailsModel != null) {
                    // The round entry read is courseCurrentHoleIndex + 9; for example, index 0
                    // reads entry 9.
                    val holeNumberFilteredCount = activity.courseCurrentHoleIndex + 9
                    // The size check guards the index: index 5 with 12 entries gives 14, which is
                    // not below 12, so the distance becomes 0.
                    if (holeNumberFilteredCount < activity.realmRoundDetailsModel?.roundData?.size!!) {
                        val holeData =
                            activity.realmRoundDetailsModel?.roundData?.get(activity.courseCurrentHoleIndex + 9)
                        // With recorded shots, distance is measured from the last shot; otherwise
                        // it is measured from the hole's start point. The first argument tells
                        // distanceBetween whether the setting is "meters".
                        if (holeData?.allShots?.size!! > 0) {
                            activity.drivingDistance = MyUtils().distanceBetween(
                                GlobalParams.userSettingModel.metrics == "meters",
                                holeData.allShots!!.last().lat!!.toDouble(),
                                holeData.allShots!!.last().lng!!.toDouble(),
                                activity.currentLocation!!.latitude,
                                activity.currentLocation!!.longitude
                            ).toFloat()
                        } else {
                            activity.drivingDistance = MyUtils().distanceBetween(
                                GlobalParams.userSettingModel.metrics == "meters",
                                holeData?.startLat!!,
                                holeData.startLon!!,
                                activity.currentLocation!!.latitude,
                                activity.currentLocation!!.longitude
                            ).toFloat()
                        }
                    } else {
                        activity.drivingDistance = 0f
                    }

                    // getOrNull yields null when the index is out of range, which sends control to
                    // the track-flow branch below.
                    val realmHoleDetail =
                        activity.realmRoundDetailsModel?.roundData?.getOrNull(activity.courseCurrentHoleIndex + 9)

                    if (realmHoleDetail != null && !realmHoleDetail.isCustomStartLocation) {
                        // Uses toIntYards when the setting is "meters" and plain rounding
                        // otherwise; the result is then compared against 50.
                        val calculatedDistance: Int =
                            if (GlobalParams.userSettingModel.metrics == "meters") {
                                activity.drivingDistance.toIntYards()
                            } else {
                                activity.drivingDistance.roundToInt()
                            }

                        // Beyond 50 shows the track panel; 50 or less shows the start-shot button.
                        // Visibility is changed only when the target view is hidden, so repeated
                        // fixes don't reapply it.
                        if (calculatedDistance > 50) {
                            //only set the text of log club
                            activity.tvTotalLogClub?.text =
                                (activity.totalLoggedClub + 1).toString()
                            if (activity.clTrack?.isVisible == false) {
                                activity.clTrack?.visibility = View.VISIBLE
                                activity.btnStartShot?.visibility = View.GONE
                            }
                        } else {
                            // Show the start shot button
                            if (activity.btnStartShot?.isVisible == false) {
                                activity.clTrack?.visibility = View.GONE
                                activity.btnStartShot?.visibility = View.VISIBLE
                            }
                        }
                    } else {
                        // A custom start location or a missing entry always leads to the track
                        // flow, which resets the shortcut tag to 0.
                        if (activity.clTrack?.isVisible == false) {
                            // Show the track shot flow
                            activity.clTrack?.visibility = View.VISIBLE
                            activity.btnStartShot?.visibility = View.GONE
                            activity.btnShortcutTrack?.apply {
                                text = GlobalParams.languageModel?.track ?: "Track"
                            }
                            activity.selectClubViewPager?.visibility = View.GONE
                            activity.llDistances?.visibility = View.VISIBLE
                            activity.btnShortcutTrack?.tag = 0
                        }
                    }
                    // Caps the readout at three digits: 1234.6 rounds to 1235 and is shown as 999.
                    activity.tvDrivingDistance?.text =
                        activity.drivingDistance.roundToInt().coerceAtMost(999).toString()
                    activity.tvTotalLogClub?.text = (activity.totalLoggedClub + 1).toString()
                    // The tee distance is computed only when a tee box exists for the current hole
                    // index.
                    if (activity.courseCurrentHoleIndex < activity.teeBoxLocationList.size) {
                        val teeLocation =
                            Location("").apply {
                                activity.teeBoxLocationList[activity.courseCurrentHoleIndex].let { location ->
                                    latitude = location.lat ?: 0.0
                                    longitude = location.lng ?: 0.0
                                }
                            }
                        // Gives 0 when there is no current location.
                        var distances =
                            activity.currentLocation?.distanceTo(teeLocation)
                                ?.toIntYards() ?: 0

                        if (GlobalParams.userSettingModel.dynamicShortcuts) {
                            // The flag is cleared before the transition, so the animation runs at
                            // most once, and only past 50 with a subscription.
                            if (distances > 50 && activity.oneTimeDynamicShortcutAnimation && GlobalParams.courseDetailsModel.isSubscriptionAvailable) {
                                activity.oneTimeDynamicShortcutAnimation = false
                                activity.startToEndShortcutTransition(
                                    activity.findViewById<ConstraintLayout>(
                                        R.id.cl_course_text
                                    ),
                                    activity.listOfShortcuts[1]
                                )
                            }
                        }
                    }
                }
                // These two calls run for every in-course fix, even without a round model.
                activity.updateHoleTrackPath()

                activity.calculateSpeedAndUpdateCommute(newLocation)
            } else {
                // Outside the course the readouts show "--" and the distance resets to 0.
                activity.drivingDistance = 0f
                activity.tvDrivingDistance?.text = "--"
                activity.tvTotalLogClub?.text = "--"
                activity.setTeeBox()
            }
            // Pass the driving distance on to the connected devices
            activity.playerPlusCourseDataModel?.drivingDistance =
                activity.drivingDistance.roundToInt()
            activity.playerPlus2CourseDataModel?.drivingDistance =
                activity.drivingDistance.roundToInt()
            activity.startBackgroundDataChange()

            // A smooth-line refresh is considered only when there is a tap on a running viewer
            // with a recorded start location.
            if (activity.isTapPresentOnViewer && activity.isActivityRunning && activity.course3DViewer?.viewer != null && activity.tapStartLocation != null) {
                if (activity.course3DViewer?.viewer?.renderer != null) {
                    val moved = (activity.currentLocation?.distanceTo(
                        activity.tapStartLocation!!
                    ) ?: 0f).roundToInt()

                    // This is false when extras is null, because null == 0 fails; it is true when
                    // "first" is 0 or absent.
                    val firstObj =
                        activity.tapStartLocation != null && activity.tapStartLocation!!.extras?.getInt(
                            "first",
                            0
                        ) == 0

                    // moved is a rounded integer in metres, so 1.6 m becomes 2 and passes, while
                    // 1.4 m becomes 1 and fails.
                    if (moved > 1.5 || firstObj) {
                        activity.course3DViewer?.viewer?.renderer?.needToUpdateSmoothLine = true

                        // tapStartLocation now refers to the same Location object as
                        // currentLocation, so the extras set next land on that shared object.
                        activity.tapStartLocation = activity.currentLocation
                        activity.tapStartLocation?.extras = Bundle().apply { putInt("first", 1) }
                    }
                }
            }
        }
        activity.isLocationFunctionExecuting = false
    }
}
