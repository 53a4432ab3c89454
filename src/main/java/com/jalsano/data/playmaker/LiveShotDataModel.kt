/*
 * Records one shot on a course hole with its club, time fields and coordinates.
 */
package com.jalsano.data.playmaker

/**
 * Only the three icon fields are mutable and optional, so they can be set after construction.
 */
data class LiveShotDataModel(
    val courseId: String,
    val clubName: String,
    val holeNo: Int,
    val clubID: String,
    val year: Int,
    val month: Int,
    val day: Int,
    val hour: Int,
    val minute: Int,
    val second: Int,
    val lat: Double,
    val lng: Double,
    var clubIcon: String? = null,
    var clubIconLight: String? = null,
    var clubIconDark: String? = null
)
