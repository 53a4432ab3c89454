/*
 * Holds one round's shots as immutable values, grouped per hole, each with a club number, time and
 * coordinates.
 */
package com.jalsano.data.playmaker

data class ShotHistoryDataOfARound(
    val courseID: String,
    val totalHoles: Int,
    val holeListOfARound: List<HoleDataOfARound>,
) {
    data class HoleDataOfARound(val totalShots: Int, val shotListOfAHole: List<Shot>) {
        data class Shot(
            val clubId: Int,
            val gpsTime: GpsTime,
            val lat: Double,
            val lng: Double,
        ) {
            /**
             * This type is distinct from ScoreHistoryDataOfARound.GpsTime despite equal fields, so
             * values convert only field by field.
             */
            data class GpsTime(
                val year: Int,
                val month: Int,
                val day: Int,
                val hour: Int,
                val minute: Int,
                val second: Int,
            )
        }
    }
}
