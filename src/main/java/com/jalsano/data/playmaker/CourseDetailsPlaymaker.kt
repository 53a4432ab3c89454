/*
 * Holds one course's location record; all fields have defaults, and the coordinates stay null when
 * unknown.
 */
package com.jalsano.data.playmaker

data class CourseDetailsPlaymaker(
    val id_course: String = "",
    val city: String = "",
    val courseName: String = "",
    val latitude: Double? = null,
    val longitude: Double? = null,
    val otherState: String = "",
    val zipCode: String = ""
)
