/*
 * Once the countdown ends, checks whether the current location lies inside a hole perimeter in the
 * allowed range and, if auto hole advance is on, moves the map to that hole; otherwise it still
 * syncs the activity's auto-advance flag with the setting.
 */
package com.jalsano.ui

import android.os.CountDownTimer
import com.jalsano.data.GlobalParams

class CombineCourseMapActivityAutoHoleTimer(time: Long, private val activity: CombineCourseMapActivity) :
    CountDownTimer(time, 1000) {
    /**
     * Ticks are ignored; only the end of the countdown matters.
     */
    override fun onTick(millisUntilFinished: Long) {
    }

    /**
     * Each perimeter index i maps to hole i + 1. Without currentLocation no hole matches.
     */
    override fun onFinish() {
        for (i in 0 until activity.perimeterArrayList.size) {
            val location = activity.currentLocation
            // Accepts only indexes from holeStart up to holeLast - 1, other than the current hole,
            // and only while the score section is closed; e.g. holeStart 9 and holeLast 18 admit
            // indexes 9 to 17.
            if (location != null && activity.isInThePerimeter(location.latitude, location.longitude, i)
                && i < activity.holeLast && activity.holeStart <= i && i != activity.courseCurrentHoleIndex && !activity.isScoreSectionOpened) {

                if (GlobalParams.userSettingModel.autoHoleAdvance) {
                    activity.setCurrentHole(i + 1, true)
                    activity.isAutoAdvancedEnable = GlobalParams.userSettingModel.autoHoleAdvance
                    return
                }
            }
            // Reached after a full scan with no advance; with an empty perimeter list the flag is
            // never set.
            if (i == activity.perimeterArrayList.lastIndex)
                activity.isAutoAdvancedEnable = GlobalParams.userSettingModel.autoHoleAdvance
        }

    }
}
