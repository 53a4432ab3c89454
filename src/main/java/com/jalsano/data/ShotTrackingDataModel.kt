/*
 * Describes one tracked shot: club name, icons and distance, with mutable flags for selection,
 * unit and history origin.
 */
package com.jalsano.data

data class ShotTrackingDataModel(
    val id: String,
    val shotNo: Int,
    val clubIconDark: String = "",
    val clubIconLight: String = "",
    val clubName: String,
    val distance: Int,
    val isShot: Boolean = false,
    var isSelected: Boolean = false,
    var clubUnit: String = "",
    var isFromHistory: Boolean = false
)
