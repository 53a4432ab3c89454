/*
 * Lists twelve named kinds of course, location and elevation data as plain enum constants with no
 * values.
 */
package com.jalsano.data

enum class GlobalConstants {
    COURSE_LIST,
    COURSE_DETAILS,
    COURSE_GPS_DETAILS,
    COURSE_GPS_VECTOR_DETAILS,
    COURSE_SCORECARD_DETAILS,
    COUNTRY_LIST,
    STATE_LIST,
    COURSE_TEE_DETAILS,
    COURSE_SCORECARD_LIST,
    COURSE_ELEVATION_DATA_DETAILS,
    COURSE_ELEVATION_DATA_THREE_METER_DETAILS,
    COURSE_RESPONSE_CODE_DETAILS,
}
