/*
 * Handles each location fix for the tournament map. It shifts the fix by the global offset. If the
 * 3D viewer is loaded and the fix is inside the course, it passes the fix to the viewer, runs auto
 * hole advance, and measures the distance from the last logged shot (or the hole start) to the
 * player. That distance decides whether the track panel or the start-shot button is shown, fills
 * the distance and club-count labels, and can trigger a one-time shortcut animation. Outside the
 * course the labels reset to "--". A busy flag brackets the whole call.
 */
package com.jalsano.ui

import android.location.Location
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.jalsano.R
import com.jalsano.data.GlobalParams
import com.jalsano.utils.MyUtils
import com.jalsano.utils.applyOffset
import com.jalsano.utils.toIntYards
import kotlin.math.min
import kotlin.math.roundToInt

internal fun TournamentMapActivity.updateCurrentLocation(lastLocation: Location?) {

    // The busy flag stays true for the whole call and is cleared on both exits: the early return
    // and the end of the function.
    isLocationFunctionExecuting = true

    currentLocation = lastLocation

    // The offset is applied before any coordinate is read, so the course check, the viewer and
    // every distance below use the shifted position.
    GlobalParams.offset?.let {offset ->

        currentLocation=currentLocation?.applyOffset(offset)

    }

    // A null fix gives 0.0, 0.0 here, but the viewer block below is skipped anyway because it
    // requires a non-null currentLocation.
    currentLat = currentLocation?.latitude ?: 0.0
    currentLon = currentLocation?.longitude ?: 0.0

    if (course3DViewer != null && isViewerLoaded && currentLocation != null && currentLocation?.latitude != null && currentLocation?.longitude != null) {

        if (isInTheCourse(currentLat, currentLon)) {

            isUserInCourse = true

            course3DViewer?.getViewer()?.setCurrentLocationGPS(currentLocation, false)

            if (GlobalParams.userSettingModel.autoHoleAdvance) {

                if (roundDetailsModel != null) {
                    onStartAutoAdvance(currentLat, currentLon)
                }

            }

            if (currentLocation != null && currentUserRoundDetailsModel != null) {
                // A hole index past the end of the round data zeroes the distance instead of
                // reading a hole.
                if (courseCurrentHoleIndex < (currentUserRoundDetailsModel?.roundData?.size)!!) {
                    val ccurrentHoleModel = currentUserRoundDetailsModel?.roundData?.get(
                        courseCurrentHoleIndex
                    )

                    val ccurrentHoleClubsList = ccurrentHoleModel?.allShots

                    // When shots are logged, the distance runs from the last shot's lat/lng to the
                    // player. When none are logged, it runs from the hole's start point. A failure
                    // in the shot branch sets the distance to 0.
                    if ((ccurrentHoleClubsList?.size ?: 0) > 0) {

                        try {
                            currentUserDrivingDistance = MyUtils().distanceBetween(
                                isMetersMetricsSelected = GlobalParams.userSettingModel.metrics == "meters",
                                startLat = ccurrentHoleClubsList?.last()?.lat?.toDouble() ?: 0.0,
                                startLon = ccurrentHoleClubsList?.last()?.lng?.toDouble() ?: 0.0,
                                endLat = currentLocation?.latitude ?: 0.0,
                                endLon = currentLocation?.longitude ?: 0.0
                            ).toFloat()
                        } catch (ex: Exception) {
                            currentUserDrivingDistance = 0F
                            ex.printStackTrace()
                        }

                    } else {

                        currentUserDrivingDistance = MyUtils().distanceBetween(
                            isMetersMetricsSelected = GlobalParams.userSettingModel.metrics == "meters",
                            startLat = ccurrentHoleModel?.startLat!!,
                            startLon = ccurrentHoleModel?.startLon!!,
                            endLat = currentLocation?.latitude!!,
                            endLon = currentLocation?.longitude!!
                        ).toFloat()

                    }
                } else {
                    currentUserDrivingDistance = 0F
                }
            }

            // This repeats the computation against roundDetailsModel. Its result, drivingDistance,
            // is the value that drives the track UI and labels; currentUserDrivingDistance above
            // is only stored.
            if (currentLocation != null && roundDetailsModel != null) {

                if (courseCurrentHoleIndex < (roundDetailsModel?.roundData?.size)!!) {

                    val ccurrentHoleModel = roundDetailsModel?.roundData?.get(
                        courseCurrentHoleIndex
                    )

                    val ccurrentHoleClubsList = ccurrentHoleModel?.allShots

                    if ((ccurrentHoleClubsList?.size ?: 0) > 0) {
                        try {
                            drivingDistance = MyUtils().distanceBetween(
                                isMetersMetricsSelected = GlobalParams.userSettingModel.metrics == "meters",
                                startLat = ccurrentHoleModel?.allShots?.last()?.lat?.toDouble() ?: 0.0,
                                startLon = ccurrentHoleModel?.allShots?.last()?.lng?.toDouble() ?: 0.0,
                                endLat = currentLocation?.latitude ?: 0.0,
                                endLon = currentLocation?.longitude ?: 0.0
                            ).toFloat()
                        } catch (ex: Exception) {
                            drivingDistance = 0F
                            ex.printStackTrace()
                        }
                    } else {

                        drivingDistance = MyUtils().distanceBetween(
                            isMetersMetricsSelected = GlobalParams.userSettingModel.metrics == "meters",
                            startLat = ccurrentHoleModel?.startLat!!,
                            startLon = ccurrentHoleModel?.startLon!!,
                            endLat = currentLocation?.latitude!!,
                            endLon = currentLocation?.longitude!!
                        ).toFloat()
                    }

                } else {
                    drivingDistance = 0F
                }

                // This is true only when the hole entry exists and isCustomStartLocation is false.
                // A missing hole yields null, which is not equal to false, so control goes to the
                // custom-start branch.
                var showingTrackUI =
                    roundDetailsModel?.roundData?.getOrNull(courseCurrentHoleIndex)?.isCustomStartLocation == false

                if (showingTrackUI) {
                    // With the meters setting the distance passes through toIntYards; otherwise it
                    // is only rounded. Either way it is then compared against 50.
                    val newDriving = if (GlobalParams.userSettingModel.metrics == "meters") {
                        drivingDistance.toIntYards()
                    } else {
                        drivingDistance.roundToInt()
                    }

                    if (newDriving > 50) {
                        tvTotalLogClub?.text = (totalLoggedClub + 1).toString()
                        // Visibility is checked before it is set, so the views change only when
                        // the state actually flips, not on every fix.
                        if (clTrack != null && clTrack?.visibility != View.VISIBLE) {

                            clTrack?.visibility = View.VISIBLE
                            btnStartShot?.visibility = View.GONE
                        }

                    } else {

                        if (btnStartShot != null && btnStartShot?.visibility != View.VISIBLE) {
                            clTrack?.visibility = View.GONE
                            btnStartShot?.visibility = View.VISIBLE
                        }

                    }

                } else {

                    // For a custom start location the track panel is forced visible, and the
                    // shortcut button is reset to its track label with tag 0. This happens only on
                    // the transition from hidden.
                    if (clTrack != null && clTrack?.visibility != View.VISIBLE) {

                        clTrack?.visibility = View.VISIBLE
                        btnStartShot?.visibility = View.GONE


                        btnShortcutTrack?.text = GlobalParams.languageModel?.track
                        selectClubViewPager?.visibility = View.GONE
                        llDistances?.visibility = View.VISIBLE
                        btnShortcutTrack?.tag = 0
                    }
                }

                // The label is capped at three digits. For example, 1234.6 rounds to 1235 and is
                // shown as 999.
                tvDrivingDistance?.text = min(999, drivingDistance.roundToInt()).toString()
                tvTotalLogClub?.text = (totalLoggedClub + 1).toString()


                if (courseCurrentHoleIndex < teeBoxLocationList.size) {
                    var teeBoxLoc = Location("")
                    teeBoxLoc.latitude = teeBoxLocationList[courseCurrentHoleIndex].lat ?: 0.0
                    teeBoxLoc.longitude = teeBoxLocationList[courseCurrentHoleIndex].lng ?: 0.0

                    // Location.distanceTo gives the distance to the tee box in float meters, which
                    // is then passed through toIntYards.
                    var distanceFromTerr = if (currentLocation != null) {
                        (currentLocation?.distanceTo(teeBoxLoc) ?: 0F).toIntYards()
                    } else {
                        0
                    }

                    if (GlobalParams.userSettingModel.dynamicShortcuts && distanceFromTerr > 50 && oneTimeDynamicShortcutAnimation && GlobalParams.courseDetailsModel.isSubscriptionAvailable == true) {

                        // The flag is cleared before the transition starts, so later fixes skip
                        // the animation until the flag is set true again elsewhere.
                        oneTimeDynamicShortcutAnimation = false

                        startToEndShortcutTransition(
                            findViewById<ConstraintLayout?>(R.id.cl_course_text) as ConstraintLayout,
                            listOfShortcuts[1]
                        )

                    }
                }
            }

        } else {
            // When the player is outside the course, both distances are zeroed, the labels show
            // "--" and the tee box is reset.
            drivingDistance = 0f
            currentUserDrivingDistance = 0f
            tvDrivingDistance?.text = "--"
            tvTotalLogClub?.text = "--"
            setTeeBox()
        }

        // This runs whenever the viewer block is entered, whether the player is inside or outside
        // the course.
        startBackgroundDataChange()

        if (isTapPresentOnViewer) {

            if (isActivityRunning && course3DViewer?.viewer != null && tapStartLocation != null && course3DViewer?.viewer?.renderer != null) {

                // Refresh the smooth line only after the user moved or on the first fix
                if (!((currentLocation?.distanceTo(tapStartLocation!!)?.roundToInt() ?: 0) > 1.5 || tapStartLocation?.extras?.getInt(
                        "first"
                    ) == 0)
                ) {
                    // The busy flag must be cleared here because the early return skips the reset
                    // at the end of the function.
                    isLocationFunctionExecuting = false

                    return
                }

                course3DViewer?.viewer?.renderer?.needToUpdateSmoothLine = true


                // The current fix becomes the new reference and is marked first=1. From then on
                // only movement away from it triggers a smooth-line refresh.
                tapStartLocation = currentLocation
                tapStartLocation?.extras = Bundle().apply {
                    putInt("first", 1)
                }

            }

        }
    }

    isLocationFunctionExecuting = false

}
