/*
 * Handles one location fix for DistancesFragment by reading and writing the fragment's fields
 * directly. It stores the fix, shifted by the global offset when one is set, and measures the
 * distance from the current hole's last shot, or from the hole's start point if there are no
 * shots. It then switches between the club-selection and start-shot blocks and shows the distance
 * in tvLongestDrive while inside the course. isLocationFunctionExecuting is set to true for the
 * duration of update().
 */
package com.jalsano.ui.fragments.main

import android.location.Location
import android.view.View
import com.jalsano.data.GlobalParams
import com.jalsano.utils.MyUtils
import com.jalsano.utils.applyOffset
import com.jalsano.utils.toIntYards
import kotlin.math.min

internal class DistancesLocationUpdater(
    private val fragment: DistancesFragment,
    private val location: Location,

) {
    internal fun update() {
        // The flag is raised before any work and is cleared only on the last line of update().
        fragment.isLocationFunctionExecuting = true
        fragment.currentLocation = location
        // When an offset is set, it shifts the raw fix before any distance is computed, so every
        // distance below is measured from the shifted location.
        if (GlobalParams.offset != null) {
            fragment.currentLocation = fragment.currentLocation?.applyOffset(GlobalParams.offset!!)
        }
        if (fragment.currentLocation != null) {
            if (fragment.holeIndex != null && fragment.realmRoundDetailsModel != null) {
                // A holeIndex past the end of roundData takes the else branch and gives distance
                // 0, which then selects the club-selection block below.
                if (fragment.holeIndex!! < fragment.realmRoundDetailsModel!!.roundData!!.size) {
                    // When the hole has shots, the distance is measured from the latest shot, and
                    // a missing lat or lng on that shot falls back to 0.0. The first argument is
                    // true only when the metrics setting equals "meters".
                    if (fragment.realmRoundDetailsModel?.roundData?.get(fragment.holeIndex!!)!!.allShots!!.size > 0) {
                        val myUtils =
                            MyUtils()
                        fragment.distance = myUtils.distanceBetween(
                            GlobalParams.userSettingModel.metrics.equals("meters"),
                            fragment.realmRoundDetailsModel?.roundData?.get(fragment.holeIndex!!)?.allShots
                                ?.last()?.lat?.toDouble() ?: 0.0,
                            fragment.realmRoundDetailsModel?.roundData?.get(
                                fragment.holeIndex!!
                            )?.allShots?.last()?.lng
                                ?.toDouble() ?: 0.0,
                            fragment.currentLocation?.latitude!!,
                            fragment.currentLocation?.longitude!!
                        )
                    } else {
                        // With no shots yet, the distance is taken from the hole's start
                        // coordinates, which must be non-null here.
                        val myUtils =
                            MyUtils()
                        fragment.distance = myUtils.distanceBetween(
                            GlobalParams.userSettingModel.metrics.equals("meters"),
                            fragment.realmRoundDetailsModel!!.roundData!![fragment.holeIndex!!].startLat!!,
                            fragment.realmRoundDetailsModel!!.roundData!![fragment.holeIndex!!].startLon!!,
                            fragment.currentLocation!!.latitude,
                            fragment.currentLocation!!.longitude
                        )
                    }
                } else {
                    fragment.distance = 0
                }
                // More than 50 yards from the start shows club selection, closer shows the start-shot block
                if (fragment.realmRoundDetailsModel?.roundData?.getOrNull(
                        fragment.holeIndex!!
                    ) == null || fragment.realmRoundDetailsModel?.roundData?.get(fragment.holeIndex!!)
                        ?.isCustomStartLocation!! || fragment.distance!! <= 0
                ) {
                    // This branch is reached when the hole is missing, uses a custom start
                    // location, or has a distance of zero or less. Views change only when the
                    // block is not already visible, so repeated fixes do not reset them.
                    if (fragment.clClubSelectionBlock != null && fragment.clClubSelectionBlock!!.visibility != View.VISIBLE) {
                        fragment.clClubSelectionBlock?.visibility = View.VISIBLE
                        fragment.clStartShot?.visibility = View.GONE
                    }
                } else if ((GlobalParams.userSettingModel.metrics.equals("meters") && (fragment.distance!!.toIntYards() > 50)) || (fragment.distance!! > 50 && !GlobalParams.userSettingModel.metrics.equals(
                        "meters"
                    ))
                ) {
                    // In meters mode the distance goes through toIntYards before the comparison
                    // with 50; otherwise the raw value is compared. For example, a raw distance of
                    // 51 shows club selection.
                    if (fragment.clClubSelectionBlock != null && fragment.clClubSelectionBlock!!.visibility != View.VISIBLE) {
                        fragment.clClubSelectionBlock?.visibility = View.VISIBLE
                        fragment.clStartShot?.visibility = View.GONE
                    }
                } else if ((GlobalParams.userSettingModel.metrics.equals("meters") && (fragment.distance!!.toIntYards() < 50)) || (fragment.distance!! < 50 && !GlobalParams.userSettingModel.metrics.equals(
                        "meters"
                    ))
                ) {
                    // In the start-shot branch, a distance of 49 shows the start-shot block. A
                    // distance of exactly 50 matches neither this test nor the one above, so both
                    // blocks keep their current visibility.
                    if (fragment.clStartShot != null && fragment.clStartShot!!.visibility != View.VISIBLE) {
                        fragment.clClubSelectionBlock?.visibility = View.GONE
                        fragment.clStartShot?.visibility = View.VISIBLE
                    }
                }
            }
            // The course check uses the raw location passed in, not the offset currentLocation.
            if (fragment.holeIndex != null && GlobalParams.courseDetailsModel.teeBoxList != null && fragment.isInTheCourse(
                    location.latitude,
                    location.longitude
                )
            ) {
                // The display is capped at 999, so a distance of 1200 shows "999", and a null
                // distance shows 0.
                fragment.tvLongestDrive?.text =
                    min(999, fragment.distance ?: 0).toString()
            } else if (!fragment.isInTheCourse(location.latitude, location.longitude)) {
                fragment.tvLongestDrive?.text = "--"
            }
        }
        // The flag is also cleared when currentLocation ended up null and all distance work was
        // skipped.
        fragment.isLocationFunctionExecuting = false
    }
}
