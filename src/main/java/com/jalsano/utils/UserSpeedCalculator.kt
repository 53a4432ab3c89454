/*
 * Estimates speed from successive location fixes to flag driving. Each isUserDriving call measures
 * the straight-line distance and time since the previous fix, then remembers the new fix, so the
 * instance keeps state between calls and must get fixes in time order. The first call has no
 * earlier fix and returns false.
 */
package com.jalsano.utils

import android.location.Location
import kotlin.math.roundToInt

class UserSpeedCalculator {
    private var previousLocation: Location? = null
    private var previousTimestamp: Long? = null

    private fun calculateSpeed(currentLocation: Location): Int? {
        previousLocation?.let { prevLocation ->
            previousTimestamp?.let { prevTimestamp ->
                val timeInSeconds = (currentLocation.time - prevTimestamp) / 1000.0 // seconds
                val distance = prevLocation.distanceTo(currentLocation) // meters
                val speed = distance / timeInSeconds

                // Update previous values
                previousLocation = currentLocation
                previousTimestamp = currentLocation.time

                // NaN comes from zero distance over zero time and is reported as 0; 20 m over 5 s
                // gives 4.
                return if (speed.isNaN()) 0 else speed.roundToInt() // speed in meters/second
            }
        }

        // First point, no speed
        previousLocation = currentLocation
        previousTimestamp = currentLocation.time
        return null
    }

    fun isUserDriving(currentLocation: Location): Boolean {
        val speed = calculateSpeed(currentLocation)
        // The rounded Int is compared with 3.33, so 4 m/s and above counts as driving while 3 m/s
        // does not.
        return speed != null && speed > 3.33 // m/s (about 12 km/h)
    }
}
