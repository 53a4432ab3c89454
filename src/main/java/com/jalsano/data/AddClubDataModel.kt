/*
 * Mutable data class for one club: id, selection flag, distance, image strings (dark and light
 * nullable, default null) and titles.
 */
package com.jalsano.data

data class AddClubDataModel (
    var _id: String,
    var isSelected: Boolean,
    var distance: Double,
    var short_image: String,
    var dark_image: String? = null,
    var light_image: String? = null,
    var short_title: String,
    var title: String,

    )
