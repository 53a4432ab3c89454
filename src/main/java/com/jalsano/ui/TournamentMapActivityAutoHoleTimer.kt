/*
 * A one-shot countdown that ignores its ticks. When it finishes, it checks each hole perimeter in
 * turn against the activity's current location and, on a match, can move the activity to that
 * hole.
 */
package com.jalsano.ui

import android.os.CountDownTimer
import com.jalsano.data.GlobalParams

class TournamentMapActivityAutoHoleTimer internal constructor(
    millisInFuture: Long,
    private val activity: TournamentMapActivity
) : CountDownTimer(millisInFuture, 1000) {
    override fun onTick(millisUntilFinished: Long) {}
    override fun onFinish() {
        // detect user is inside which hole range
        for (index in 0 until activity.perimeterArrayList.size) {
            val location = activity.currentLocation
            if (location != null && activity.isInThePerimeter(
                    location.latitude,
                    location.longitude,
                    index
                )
            ) {
                // A hole qualifies only if its index is in [holeStart, holeLast) and differs from
                // the current index. The advance also needs the score section closed and
                // auto-advance on. setCurrentHole takes index + 1, so a match at index 3 selects
                // hole 4.
                if (index < activity.holeLast && index >= activity.holeStart && index != activity.courseCurrentHoleIndex) {
                    if (!activity.isScoreSectionOpened) {
                        if (GlobalParams.userSettingModel.autoHoleAdvance) {
                            activity.setCurrentHole(index + 1, true)
                            activity.isAutoAdvancedEnable = GlobalParams.userSettingModel.autoHoleAdvance
                            break
                        }
                    }
                }
            }
            // On the final pass the flag is still synced from the user setting, even when no
            // perimeter matched.
            if (index == activity.perimeterArrayList.size - 1) activity.isAutoAdvancedEnable =
                GlobalParams.userSettingModel.autoHoleAdvance
        }
    }

}
