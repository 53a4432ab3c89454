/*
 * Waits out a countdown, then moves the course map to the hole after the first eligible perimeter
 * that contains the current location, and refreshes the auto-advance flag from the user settings.
 */
package com.jalsano.ui

import android.os.CountDownTimer

import com.jalsano.data.GlobalParams

/**
 * timeLeft is in milliseconds. Ticks arrive every second but do nothing; only onFinish acts.
 */
class HoleAutoAdvanceTimer(
    timeLeft: Long,
    private val courseMap: CourseMapActivity
) : CountDownTimer(timeLeft, 1000) {

    override fun onTick(millisUntilFinished: Long) {}

    override fun onFinish() {

        // Advance to the first hole whose perimeter contains the current location
        for (holeIndex in courseMap.perimeterArrayList.indices) {

            // The location is read again for each hole, and a null location means no perimeter
            // matches.
            val location = courseMap.currentLocation
            val isInsidePerimeter = location != null && courseMap.isInThePerimeter(
                location.latitude,
                location.longitude,
                holeIndex
            )

            if (isInsidePerimeter) {

                val startHole = courseMap.holeStart
                val finalHole = courseMap.holeLast

                // Example: holeStart 0, holeLast 9, the location inside perimeter 4 and current
                // hole 2 give setCurrentHole(5, true). Index 9 itself is never advanced from.
                if (holeIndex < finalHole &&
                    startHole <= holeIndex &&
                    holeIndex != courseMap.courseCurrentHoleIndex &&
                    !courseMap.isScoreSectionOpened &&
                    GlobalParams.userSettingModel.autoHoleAdvance
                ) {
                    courseMap.setCurrentHole(holeIndex + 1, true)
                    courseMap.isAutoAdvancedEnable =
                        GlobalParams.userSettingModel.autoHoleAdvance
                    break
                }
            }

            // This runs when the last perimeter is reached without a break. An empty perimeter
            // list skips the whole body, so the flag stays unchanged.
            if (holeIndex == courseMap.perimeterArrayList.lastIndex) {
                courseMap.isAutoAdvancedEnable =
                    GlobalParams.userSettingModel.autoHoleAdvance
            }
        }
    }
}
