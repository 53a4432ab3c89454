package com.jalsano.utils

import android.location.Location
import kotlin.random.Random

/**
 * Emits yellow trail dots spaced 8–11 m apart, and a red dot after about a minute without moving.
 */
class HoleTrackProvider {
  // Previous dot location state
  private var latestLocationYellow: Location? = null
  private var lastLocation: Location? = null
  private var stationaryStartTime: Long? = null
  /**
   * The upper bound is exclusive, so spacing is 8 to 11 metres.
   */
  private var yellowDotDistance = Random.nextInt(8,12)

  // Constants
  private val stationaryThreshold = 5.0 // meters
  private val stationaryDuration = 1 * 60 * 1000 // 1 minute in milliseconds

  data class DotTypeDataModel(
    val location: Location? = null,
    val dotType: String? = null,
  )
  fun handlingLocations(currentLocation: Location, shouldStartRed: Boolean): DotTypeDataModel {
    // Decide whether to draw a yellow dot
    var currentDot = DotTypeDataModel()
    if (latestLocationYellow == null) {
      // It's the first yellow dot
      latestLocationYellow = currentLocation
      currentDot = DotTypeDataModel(currentLocation, "yellow")
      yellowDotDistance = Random.nextInt(8,12)
    } else {
      // Check if we should draw a dot based on the distance
      val distanceToLatest = currentLocation.distanceTo(latestLocationYellow!!)
      if (distanceToLatest >= yellowDotDistance) {
        latestLocationYellow = currentLocation
        currentDot = DotTypeDataModel(currentLocation, "yellow")
        // Spacing is re-rolled after every dot, so the gaps vary.
        yellowDotDistance = Random.nextInt(8,12)
      }
    }

    // Check for a red dot if the RED flag is enabled
    return if (shouldStartRed && checkIfStationary(currentLocation)) {
      DotTypeDataModel(currentLocation, "red")
    } else {
      currentDot
    }
  }


  // Function to check if the player is stationary
  private fun checkIfStationary(currentLocation: Location): Boolean {
    if (lastLocation == null) {
      // Initialize if this is the first check
      lastLocation = currentLocation
      stationaryStartTime = System.currentTimeMillis()
      return false
    }

    val distanceMoved = lastLocation!!.distanceTo(currentLocation)
    val currentTime = System.currentTimeMillis()
    // Distance is measured from the anchor, not the previous fix, so drift within 5 m never resets
    // the timer.
    return if (distanceMoved <= stationaryThreshold) {
      if (stationaryStartTime == null) {
        // Start tracking stationary time
        stationaryStartTime = currentTime
        false
      } else if (currentTime - stationaryStartTime!! >= stationaryDuration) {
        // Stationary for the specified duration
        lastLocation = currentLocation
        // Clearing the timer means the next red dot needs another full minute, since the next
        // check only restarts timing.
        stationaryStartTime = null
        true
      } else {
        // Not yet exceeded stationary duration
        false
      }
    } else {
      // Moved significantly, reset stationary tracking
      lastLocation = currentLocation
      stationaryStartTime = null
      false
    }
  }



  /**
   * With lastLocation null, the next stationary check re-seeds both the anchor and the timer.
   */
  fun invalidateLocations() {
    latestLocationYellow = null
    lastLocation = null
  }
}
