/*
 * Handles each new GPS fix for the course map as an extension on CourseMapActivity, reading and
 * writing that activity's fields. The fix is shifted by any global offset, then used only when the
 * 3D viewer is loaded. Inside the course it moves the viewer marker and measures driving distance
 * from the last logged shot, or from the hole start when none is logged. That distance switches
 * between the tracking panel and the start-shot button and may trigger a one-time shortcut
 * animation. In group rounds it also measures the current user's own distance. Both distances go
 * into the player data models before path, commute, weather, background and smooth-line updates
 * run.
 */
package com.jalsano.ui

import android.location.Location
import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import com.jalsano.R
import com.jalsano.data.GlobalParams
import com.jalsano.utils.MyUtils
import com.jalsano.utils.applyOffset
import com.jalsano.utils.toIntYards
import kotlin.math.roundToInt

/**
 * isLocationFunctionExecuting is true while the body runs and is set back to false at the end.
 */
internal fun CourseMapActivity.onCurrentLocation(location: Location) {
    isLocationFunctionExecuting = true

    currentLocation = location

    // The offset is applied before currentLat and currentLon are copied, so every later distance
    // in this function uses the shifted position.
    val offset = GlobalParams.offset
    if (offset != null) {
        currentLocation = currentLocation?.applyOffset(offset)
    }

    currentLat = currentLocation?.latitude ?: 0.0
    currentLon = currentLocation?.longitude ?: 0.0

    // If the viewer is missing or not yet loaded, the fix is stored but nothing else in the UI
    // changes.
    if (course3DViewer != null && isViewerLoaded) {
        if (currentLocation != null) {
            if (isInTheCourse(currentLat, currentLon)) {
                isUserInCourse = true
                course3DViewer?.viewer?.setCurrentLocationGPS(currentLocation, false)

                // Auto-advance runs only when a round record exists, before this hole's distance
                // is read, so courseCurrentHoleIndex may already point at the new hole.
                if (realmRoundDetailsModel != null) {
                    onStartAutoAdvance(currentLat, currentLon)
                }

                if (currentLocation != null) {
                    if (realmRoundDetailsModel != null) {
                        // The index check guards the roundData lookup; a hole past the end of the
                        // list falls through to a distance of 0.
                        if (courseCurrentHoleIndex < realmRoundDetailsModel?.roundData?.size!!) {
                            val model = realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex)
                            // The distance is measured from the last logged shot if there is one,
                            // otherwise from the hole's start coordinates. The boolean tells
                            // distanceBetween whether the user chose meters.
                            if (model?.allShots?.size!! > 0) {
                                drivingDistance = MyUtils().distanceBetween(
                                    GlobalParams.userSettingModel.metrics == "meters",
                                    model.allShots?.last()?.lat?.toDouble() ?: 0.0,
                                    model.allShots?.last()?.lng?.toDouble() ?: 0.0,
                                    currentLocation?.latitude ?: 0.0,
                                    currentLocation?.longitude ?: 0.0
                                ).toFloat()
                            } else {
                                drivingDistance = MyUtils().distanceBetween(
                                    GlobalParams.userSettingModel.metrics == "meters",
                                    model.startLat!!,
                                    model.startLon!!,
                                    currentLocation!!.latitude,
                                    currentLocation!!.longitude
                                ).toFloat()
                            }

                            // With the normal start location, the panel depends on distance: in
                            // meters mode the value goes through toIntYards, otherwise it is
                            // rounded. For example, 60.4 in non-meters mode gives dis = 60, which
                            // is over 50, so the tracking panel is shown.
                            if (!model.isCustomStartLocation) {
                                val dis =
                                    if (GlobalParams.userSettingModel.metrics == "meters")
                                        drivingDistance.toIntYards()
                                    else
                                        drivingDistance.roundToInt()

                                if (dis > 50) {
                                    tvTotalLogClub?.text = "${totalLoggedClub + 1}"

                                    // Visibility is only flipped when the views are currently in
                                    // the other state, so repeated fixes don't reset them.
                                    if (clTrack?.isVisible == false) {
                                        clTrack?.visibility = View.VISIBLE
                                        btnStartShot?.visibility = View.GONE
                                    }
                                } else {
                                    if (btnStartShot?.isVisible == false) {
                                        clTrack?.visibility = View.GONE
                                        btnStartShot?.visibility = View.VISIBLE
                                    }
                                }
                            } else {
                                // A custom start location always shows the tracking panel, and it
                                // resets the shortcut button to the track label with tag 0 and the
                                // distance list instead of the club pager.
                                if (clTrack?.isVisible == false) {
                                    clTrack?.visibility = View.VISIBLE
                                    btnStartShot?.visibility = View.GONE

                                    btnShortcutTrack?.text = GlobalParams.languageModel?.track
                                    selectClubViewPager?.visibility = View.GONE
                                    llDistances?.visibility = View.VISIBLE
                                    btnShortcutTrack?.tag = 0
                                }
                            }
                        } else {
                            drivingDistance = 0f
                        }

                        // The label is capped at 999; for example, 1234.6 rounds to 1235 and shows
                        // 999.
                        tvDrivingDistance?.text = "${999.coerceAtMost(drivingDistance.roundToInt())}"
                        tvTotalLogClub?.text = "${totalLoggedClub + 1}"
                        if (courseCurrentHoleIndex < teeBoxLocationList.size) {
                            // The empty provider name doesn't matter here: the Location only
                            // carries the tee box coordinates for distanceTo.
                            val endLocation = Location("")
                            endLocation.latitude = teeBoxLocationList[courseCurrentHoleIndex].lat ?: 0.0
                            endLocation.longitude = teeBoxLocationList[courseCurrentHoleIndex].lng ?: 0.0
                            // distanceTo gives meters, which are turned into whole yards for the
                            // 50 test below.
                            val distance = currentLocation?.distanceTo(endLocation)?.toIntYards() ?: 0

                            // Dynamic shortcuts show once the player is more than 50 yards from the tee box
                            if (GlobalParams.userSettingModel.dynamicShortcuts
                                && distance > 50
                                && oneTimeDynamicShortcutAnimation
                            ) {
                                // Clearing oneTimeDynamicShortcutAnimation keeps this transition
                                // from running on later fixes while the flag stays false.
                                if (GlobalParams.courseDetailsModel.isSubscriptionAvailable) {
                                    oneTimeDynamicShortcutAnimation = false
                                    startToEndShortcutTransition(
                                        findViewById(R.id.cl_course_text),
                                        listOfShortcuts[1]
                                    )

                                    // In group rounds the blank overlay is visible for viewers. A
                                    // non-creator who is not a viewer sees it only when the
                                    // displayed round belongs to a different user.
                                    if (GlobalParams.courseDetailsModel.is_group) {
                                        if (GlobalParams.courseDetailsModel.is_creator) {
                                            if (GlobalParams.courseDetailsModel.isViewer)
                                                viewBlank.visibility = View.VISIBLE else viewBlank.visibility =
                                                View.GONE
                                        } else {
                                            if (GlobalParams.courseDetailsModel.isViewer) {
                                                viewBlank.visibility = View.VISIBLE
                                            } else {
                                                viewBlank.visibility =
                                                    if (GlobalParams.courseDetailsModel.userId == realmRoundDetailsModel?.userId) View.GONE else View.VISIBLE
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // In group rounds the current user's own round is measured separately, using the
                // same last-shot-or-start rule, so the player models can show that user's
                // distance.
                if (GlobalParams.courseDetailsModel.is_group == true
                    && currentLocation != null && currentUserRealmRoundDetailsModel != null
                ) {
                    if (courseCurrentHoleIndex < currentUserRealmRoundDetailsModel?.roundData?.size!!) {
                        val model = currentUserRealmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex)
                        if (model?.allShots?.size!! > 0) {
                            currentUserDrivingDistance = MyUtils().distanceBetween(
                                GlobalParams.userSettingModel.metrics == "meters",
                                model.allShots?.last()?.lat?.toDouble() ?: 0.0,
                                model.allShots?.last()?.lng?.toDouble() ?: 0.0,
                                currentLocation?.latitude ?: 0.0,
                                currentLocation?.longitude ?: 0.0
                            ).toFloat()
                        } else {
                            currentUserDrivingDistance = MyUtils().distanceBetween(
                                GlobalParams.userSettingModel.metrics == "meters",
                                model.startLat!!,
                                model.startLon!!,
                                currentLocation!!.latitude,
                                currentLocation!!.longitude
                            ).toFloat()
                        }
                    } else {
                        currentUserDrivingDistance = 0f
                    }
                }

                // The commute and weather steps receive the raw location argument, not the
                // offset-adjusted currentLocation.
                updateHoleTrackPath()

                //Note : Commute
                calculateSpeedAndUpdateCommute(location)

                //Note : Weather
                processWeatherApiCall(location)
            } else {
                // Outside the course both distances are zeroed and the labels show placeholders
                // until the player is back inside.
                drivingDistance = 0f
                currentUserDrivingDistance = 0f
                tvDrivingDistance?.text = "--"
                tvTotalLogClub?.text = "--"

                setTeeBox()
            }

            // Group rounds report the current user's distance to both player models; single rounds
            // report the distance for the displayed round.
            if (GlobalParams.courseDetailsModel.is_group == true) {
                playerPlusCourseDataModel?.drivingDistance = currentUserDrivingDistance.roundToInt()
                playerPlus2CourseDataModel?.drivingDistance = currentUserDrivingDistance.roundToInt()
            } else {
                playerPlusCourseDataModel?.drivingDistance = drivingDistance.roundToInt()
                playerPlus2CourseDataModel?.drivingDistance = drivingDistance.roundToInt()
            }

            // This runs after the player models receive their new distance.
            startBackgroundDataChange()

            if (isTapPresentOnViewer && isActivityRunning) {
                if (course3DViewer?.viewer != null && tapStartLocation != null) {
                    if (course3DViewer?.viewer?.renderer != null) {
                        // The distance is in meters and already rounded, so the check below passes
                        // from 2 upward, which covers raw distances of 1.5 m or more (1.4 gives 1,
                        // 1.6 gives 2).
                        val distance = if (currentLocation != null) currentLocation!!.distanceTo(tapStartLocation!!).roundToInt() else 0
                        val isGreaterThanDefault = distance.toDouble() > 1.5
                        // A Bundle without the key returns 0, so an unmarked tap location counts
                        // as first; if extras is null the result is null and does not.
                        val isFirstTime = tapStartLocation?.extras?.getInt("first") == 0
                        if (isGreaterThanDefault || isFirstTime) {
                            course3DViewer?.viewer?.renderer?.needToUpdateSmoothLine = true
                            // The anchor moves to the current fix and is marked with first = 1, so
                            // later fixes must move past the threshold again to trigger another
                            // smooth-line update.
                            tapStartLocation = currentLocation
                            tapStartLocation?.extras = Bundle().apply {
                                putInt("first", 1)
                            }
                        }
                    }
                }
            }
        }
    }
    isLocationFunctionExecuting = false
}
