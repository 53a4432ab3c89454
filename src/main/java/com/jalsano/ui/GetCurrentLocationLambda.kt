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

/**
 * Handles one GPS fix for the course map: it applies the offset, updates the in-course state, the
 * distance readouts, the shot-tracking controls and the viewer's smoothing line.
 */
internal class GetCurrentLocationLambda(
    private val outer: CombineCourseMapActivity,
    private val newLocation: Location
) {
    suspend operator fun invoke() {
        outer.isLocationFunctionExecuting = true
        outer.currentLocation = newLocation

        // The offset is applied before lat/lon are read, so every distance below uses the shifted
        // position.
        if (GlobalParams.offset != null) {
            outer.currentLocation = outer.currentLocation?.applyOffset(GlobalParams.offset!!)
        }

        outer.currentLat = outer.currentLocation?.latitude ?: 0.0
        outer.currentLon = outer.currentLocation?.longitude ?: 0.0
        // Everything below is skipped until the 3D viewer exists and has loaded. The busy flag is
        // still cleared at the end.
        if (outer.course3DViewer != null && outer.isViewerLoaded) {
            if (outer.isInTheCourse(
                    outer.currentLat,
                    outer.currentLon
                )
            ) {
                outer.isUserInCourse = true
                outer.course3DViewer?.viewer?.setCurrentLocationGPS(
                    outer.currentLocation,
                    false
                )
                outer.realmRoundDetailsModel?.let {
                    outer.onStartAutoAdvance(
                        outer.currentLat,
                        outer.currentLon
                    )
                }
                if (outer.currentLocation != null && outer.realmRoundDetailsModel != null) {
                    // roundData is indexed at courseCurrentHoleIndex + 9, so index 0 reads entry
                    // 9. If that is past the end, the distance becomes 0.
                    val holeNumberFilteredCount = outer.courseCurrentHoleIndex + 9
                    if (holeNumberFilteredCount < outer.realmRoundDetailsModel?.roundData?.size!!) {
                        val holeData =
                            outer.realmRoundDetailsModel?.roundData?.get(outer.courseCurrentHoleIndex + 9)
                        // Distance is measured from the last logged shot when the hole has one,
                        // and otherwise from the hole's start point.
                        if (holeData?.allShots?.size!! > 0) {
                            outer.drivingDistance = MyUtils().distanceBetween(
                                GlobalParams.userSettingModel.metrics == "meters",
                                holeData.allShots!!.last().lat!!.toDouble(),
                                holeData.allShots!!.last().lng!!.toDouble(),
                                outer.currentLocation!!.latitude,
                                outer.currentLocation!!.longitude
                            ).toFloat()
                        } else {
                            outer.drivingDistance = MyUtils().distanceBetween(
                                GlobalParams.userSettingModel.metrics == "meters",
                                holeData?.startLat!!,
                                holeData.startLon!!,
                                outer.currentLocation!!.latitude,
                                outer.currentLocation!!.longitude
                            ).toFloat()
                        }
                    } else {
                        outer.drivingDistance = 0f
                    }

                    val realmHoleDetail =
                        outer.realmRoundDetailsModel?.roundData?.getOrNull(outer.courseCurrentHoleIndex + 9)

                    // Over 50 whole units from the start, the track layout is shown; otherwise the
                    // start-shot button is shown. Views only change when the target is hidden, so
                    // repeated fixes don't keep toggling them.
                    if (realmHoleDetail != null && !realmHoleDetail.isCustomStartLocation) {
                        val calculatedDistance: Int =
                            if (GlobalParams.userSettingModel.metrics == "meters") {
                                outer.drivingDistance.toIntYards()
                            } else {
                                outer.drivingDistance.roundToInt()
                            }

                        if (calculatedDistance > 50) {
                            //only set the text of log club
                            outer.tvTotalLogClub?.text =
                                (outer.totalLoggedClub + 1).toString()
                            if (outer.clTrack?.isVisible == false) {
                                outer.clTrack?.visibility = View.VISIBLE
                                outer.btnStartShot?.visibility = View.GONE
                            }
                        } else {
                            // Show the start shot button
                            if (outer.btnStartShot?.isVisible == false) {
                                outer.clTrack?.visibility = View.GONE
                                outer.btnStartShot?.visibility = View.VISIBLE
                            }
                        }
                    } else {
                        // A custom start location always gets the track flow, which resets the
                        // shortcut text, hides the club pager and sets the tag back to 0.
                        if (outer.clTrack?.isVisible == false) {
                            // Show the track shot flow
                            outer.clTrack?.visibility = View.VISIBLE
                            outer.btnStartShot?.visibility = View.GONE
                            outer.btnShortcutTrack?.apply {
                                text = GlobalParams.languageModel?.track ?: "Track"
                            }
                            outer.selectClubViewPager?.visibility = View.GONE
                            outer.llDistances?.visibility = View.VISIBLE
                            outer.btnShortcutTrack?.tag = 0
                        }
                    }
                    // The readout is capped at 999, e.g. 1234.6 shows "999".
                    outer.tvDrivingDistance?.text =
                        outer.drivingDistance.roundToInt().coerceAtMost(999).toString()
                    outer.tvTotalLogClub?.text = (outer.totalLoggedClub + 1).toString()
                    // The tee box list is indexed by courseCurrentHoleIndex with no +9 shift.
                    if (outer.courseCurrentHoleIndex < outer.teeBoxLocationList.size) {
                        val teeLocation =
                            Location("").apply {
                                outer.teeBoxLocationList[outer.courseCurrentHoleIndex].let { location ->
                                    latitude = location.lat ?: 0.0
                                    longitude = location.lng ?: 0.0
                                }
                            }
                        var distances =
                            outer.currentLocation?.distanceTo(teeLocation)
                                ?.toIntYards() ?: 0

                        if (GlobalParams.userSettingModel.dynamicShortcuts) {
                            // The shortcut transition plays once per true
                            // oneTimeDynamicShortcutAnimation, and only more than 50 yards from
                            // the tee. It needs at least two entries in listOfShortcuts.
                            if (distances > 50 && outer.oneTimeDynamicShortcutAnimation && GlobalParams.courseDetailsModel.isSubscriptionAvailable) {
                                outer.oneTimeDynamicShortcutAnimation = false
                                outer.startToEndShortcutTransition(
                                    outer.findViewById<ConstraintLayout>(
                                        R.id.cl_course_text
                                    ),
                                    outer.listOfShortcuts[1] as ConstraintLayout
                                )
                            }
                        }
                    }
                }
                outer.updateHoleTrackPath()

                outer.calculateSpeedAndUpdateCommute(newLocation)
            } else {
                // Outside the course the readouts show "--", and a distance of 0 is what gets
                // passed on to the devices.
                outer.drivingDistance = 0f
                outer.tvDrivingDistance?.text = "--"
                outer.tvTotalLogClub?.text = "--"
                outer.setTeeBox()
            }
            // Pass the driving distance on to the connected devices
            outer.playerPlusCourseDataModel?.drivingDistance =
                outer.drivingDistance.roundToInt()
            outer.playerPlus2CourseDataModel?.drivingDistance =
                outer.drivingDistance.roundToInt()
            outer.startBackgroundDataChange()

            if (outer.isTapPresentOnViewer && outer.isActivityRunning && outer.course3DViewer?.viewer != null && outer.tapStartLocation != null) {
                if (outer.course3DViewer?.viewer?.renderer != null) {
                    val moved = (outer.currentLocation?.distanceTo(
                        outer.tapStartLocation!!
                    ) ?: 0f).roundToInt()

                    // This is true while the tap start has no "first" extra or it is 0, meaning it
                    // has not yet been replaced by a GPS fix.
                    val firstObj =
                        outer.tapStartLocation != null && outer.tapStartLocation!!.extras?.getInt(
                            "first",
                            0
                        ) == 0

                    // moved is rounded to whole metres, so this needs at least 2 m; 1.4 m rounds
                    // to 1 and does not refresh.
                    if (moved > 1.5 || firstObj) {
                        outer.course3DViewer?.viewer?.renderer?.needToUpdateSmoothLine = true

                        // The tap start becomes the current fix, marked first=1, so later fixes
                        // refresh only after moving.
                        outer.tapStartLocation = outer.currentLocation
                        outer.tapStartLocation?.extras = Bundle().apply { putInt("first", 1) }
                    }
                }
            }
        }
        // This is reached on every path that returns normally.
        outer.isLocationFunctionExecuting = false
    }
}
