/*
 * Holds a response envelope: a list of Data entries alongside message and type strings.
 */
package com.jalsano.data

data class GolfClubModel(
    val data: List<Data>,
    val message: String,
    val type: String
) {
    data class Data(
        val _id: String,
        val isSelected: Boolean,
        val distance: Double,
        val short_image: String,
        val short_title: String,
        val announcement_name: String,
        val title: String,
        val dark_image: String? = null,
        val light_image: String? = null

    )

}
