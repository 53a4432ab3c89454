/*
 * Carries the result of Intersection.getIntersection back to its caller.
 */
package com.jalsano.utils

import com.jalsano.data.LatLng

/**
 * When no intersection exists the fields are LatLng(-1.0, -1.0), -1.0 and an empty side; otherwise
 * side is "left", "right", "center" or empty.
 */
data class IntersectionResult(
    val intersectionLatLng: LatLng,
    val distance: Double,
    val side: String
)
