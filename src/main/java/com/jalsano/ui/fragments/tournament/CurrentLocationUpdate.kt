/*
 * Updates the tournament distances screen for a new device location. It shifts the fix by the
 * user's offset and measures the distance from the current hole's last recorded shot, or from the
 * hole start when no shot exists. It then toggles between the club selection block and the start
 * shot control, and writes the capped distance into tvLongestDrive. The fragment's
 * isLocationFunctionExecuting flag is set on entry and cleared when the function returns normally.
 */
package com.jalsano.ui.fragments.tournament

import android.location.Location
import android.view.View
import com.jalsano.data.GlobalParams
import com.jalsano.utils.MyUtils
import com.jalsano.utils.applyOffset
import com.jalsano.utils.toIntYards

internal suspend fun TournamentDistancesFragment.updateCurrentLocation(location: Location) {
    isLocationFunctionExecuting = true
    currentLocation = location

    //applying the user's offset to the current location
    val offset = GlobalParams.offset
    // The offset is applied only when GlobalParams.offset is non-null; otherwise the raw fix stays
    // in currentLocation.
    if (offset != null)
        currentLocation = currentLocation?.applyOffset(offset)

    if (currentLocation != null) {
        if (holeIndex != null && realmRoundDetailsModel != null) {
            // Distance from the last shot, or from the hole's start when no shot was taken yet
            run {
                // A holeIndex past the end of roundData gives a distance of 0, so the check below
                // falls through to showing club selection.
                if (holeIndex!! < realmRoundDetailsModel?.roundData?.size!!) {
                    if (realmRoundDetailsModel?.roundData?.get(holeIndex!!)?.allShots?.size!! > 0) {
                        try {
                            // The unit passed to distanceBetween comes from metrics == "meters". A
                            // missing lat or lng on the last shot falls back to 0.0, and any
                            // exception resets the distance to 0.
                            distance = MyUtils().distanceBetween(GlobalParams.userSettingModel.metrics == "meters",
                                realmRoundDetailsModel?.roundData?.get(holeIndex!!)?.allShots!!.last()?.lat?.toDouble() ?: 0.0,
                                realmRoundDetailsModel?.roundData?.get(holeIndex!!)?.allShots!!.last()?.lng?.toDouble() ?: 0.0,
                                currentLocation!!.latitude,
                                currentLocation!!.longitude
                            )
                        } catch (e: Exception) {
                            distance = 0
                            e.printStackTrace()
                        }
                    }
                    else
                    {
                        distance = MyUtils().distanceBetween(GlobalParams.userSettingModel.metrics == "meters",
                                realmRoundDetailsModel?.roundData?.get(holeIndex!!)?.startLat!!,
                                realmRoundDetailsModel?.roundData?.get(holeIndex!!)?.startLon!!,
                                currentLocation!!.latitude,
                                currentLocation!!.longitude
                        )                    }
                } else {
                    distance = 0
                }
            }


                //show club selection when away from the start location, start shot when near it
                 if(realmRoundDetailsModel?.roundData?.getOrNull(holeIndex!!)?.isCustomStartLocation == false && distance!! > 0)
                 {
                     when {
                         (GlobalParams.userSettingModel.metrics == "meters" && distance!!.toIntYards() > 50) || (distance!! > 50 && (GlobalParams.userSettingModel.metrics != "meters")) -> {
                             // The views are touched only when the target is not already visible,
                             // so repeated fixes do not rewrite the same state.
                             if (clClubSelectionBlock != null && clClubSelectionBlock?.visibility != View.VISIBLE) {
                                 clClubSelectionBlock?.visibility = View.VISIBLE
                                 clStartShot?.visibility = View.GONE
                             }
                         }
                         (GlobalParams.userSettingModel.metrics == "meters" && (distance!!.toIntYards() < 50)) || (distance!! < 50 && (GlobalParams.userSettingModel.metrics != "meters")) -> {
                             if (clStartShot != null && clStartShot?.visibility != View.VISIBLE) {
                                 clClubSelectionBlock?.visibility = View.GONE
                                 clStartShot?.visibility = View.VISIBLE
                             }
                         }
                         else -> {
                         }
                     }
                 }
                else {
                     if (clClubSelectionBlock != null && clClubSelectionBlock?.visibility != View.VISIBLE) {
                         clClubSelectionBlock?.visibility = View.VISIBLE
                         clStartShot?.visibility = View.GONE
                     }
                 }
        }

        // The course check uses the raw location rather than the offset one. The text is left
        // untouched when the point is inside the course but no hole or tee box list is set.
        if(holeIndex!=null && GlobalParams.courseDetailsModel.teeBoxList!=null && isInTheCourse(location.latitude,location.longitude))
        {
            // A null distance shows as 0, and values above 999 are clipped to 999.
            tvLongestDrive?.text = "${(distance ?: 0).coerceAtMost(999)}"
        }
        else if(!isInTheCourse(location.latitude,location.longitude))
            tvLongestDrive?.text = "--"
    }

    isLocationFunctionExecuting = false
}
