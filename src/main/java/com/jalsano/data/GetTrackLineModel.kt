package com.jalsano.data

/**
 * The socket message "{userId}trail_logged": the trails the server has logged, in the shape the
 * app sends them with "store-trail" (RealmRoundDataModel.toTrackJson).
 */
data class GetTrackLineModel(
    var data: ArrayList<Data> = arrayListOf()
) {
    data class Data(
        var hole_id: String? = null,
        var trail_line: ArrayList<TrailPoint> = arrayListOf()
    )

    data class TrailPoint(
        var lat: Double? = null,
        var lng: Double? = null,
        var dotType: String? = null,
        var createdAt: String? = null
    )
}
