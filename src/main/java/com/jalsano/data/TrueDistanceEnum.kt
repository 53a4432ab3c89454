/*
 * Names the six condition kinds that the slug field of TrueDistanceDataModel can refer to.
 */
package com.jalsano.data

enum class TrueDistanceEnum {
    WIND,
    WIND_DIRECTION,
    ELEVATION,
    HUMIDITY,
    SLOPE,
    TEMPERATURE
}
