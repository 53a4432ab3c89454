/*
 * Holds one round's score history as immutable values: round fields plus a timestamp and a score
 * record with one entry per hole.
 */
package com.jalsano.data.playmaker

data class ScoreHistoryDataOfARound(
    val courseID: String,
    val handicap: Int,
    val roundTime: Int,
    val distanceTravel: Int,
    val gpsTime: GpsTime,
    val scoreDataOfARound: ScoreDataOfARound
) {
    data class GpsTime(
        val year: Int,
        val month: Int,
        val day: Int,
        val hour: Int,
        val minute: Int,
        val second: Int
    )

    /**
     * totalHoles and totalScore are stored as given; nothing here derives them from holes or
     * checks them against its size.
     */
    data class ScoreDataOfARound(
        val totalHoles: Int,
        val totalScore: Int,
        val holes: List<Hole>
    ) {
        data class Hole(
            val par: Int,
            val handicap: Int,
            val score: Int,
            val putts: Int,
            val fairwayHit: Int,
            val driverDirection: Int,
            val advanceDriverDirection: Int
        )
    }
}
