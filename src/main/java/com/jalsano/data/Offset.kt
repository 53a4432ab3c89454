/*
 * Holds a distance in meters and a bearing in degrees as read-only values.
 */
package com.jalsano.data

data class Offset(val distanceMeters: Double, val bearingDegrees: Float)
