/*
 * Holds the details of one round as a tree of data classes. The outer model wraps a message string
 * and a type string around one Data record. Data carries round-wide totals, percentages, course,
 * tee box, player and weather fields, plus a roundData list of per-hole RoundData records, and
 * each RoundData has its own list of AllShot entries. There are no hand-written methods, so
 * equality, hashing and copy come from the data-class constructor properties.
 */
package com.jalsano.data

/**
 * All three properties are required and non-null, so building this wrapper needs a complete Data
 * instance.
 */
data class RoundDetailsModel(
    val data: Data,
    val message: String,
    val type: String
) {
    /**
     * The club and image fields default to null and can be left out; lat and lng are strings, so
     * any distance or map math must parse them first.
     */
    data class AllShot(
        val _id: String,
        val clubId: String? = null,
        val club_name: String? = null,
        val distance: Double,
        val lat: String,
        val lng: String,
        val short_title: String,

        val light_image: String? = null,
        val dark_image: String? = null
    )

    /**
     * Only courseTitle, courseSubtitle, avg_drive, hdcp_required and usga_sync have defaults;
     * every other property must be passed. courseTitle and courseSubtitle are var, and equals and
     * hashCode read them, so changing one on an instance held in a hash-based collection changes
     * its hash. layoutTotalHoles is typed Any, so its runtime type must be checked before use.
     */
    data class Data(
        val TotalScore: Int,
        val _id: String,
        val approach_position_green_percentage: Double,
        val approach_position_left_percentage: Double,
        val approach_position_long_percentage: Double,
        val approach_position_right_percentage: Double,
        val approach_position_short_percentage: Double,
        val courseCity: String,
        val courseId: String,
        val courseLatitude: String,
        val courseLongitude: String,
        val courseName: String,
        var courseTitle: String? = null,
        var courseSubtitle: String? = null,
        val courseState: String,
        val createdAt: String,
        val end_time: String,
        val finishScorecard: Boolean,
        val holeTotalPar: Double,
        val holeTotalPutts: Double,
        val isRoundComplete: Boolean,
        val isRoundSave: Boolean,
        val layoutTotalHoles: Any,
        val roundData: List<RoundData>,
        val roundType: String,
        val teeBox: String,
        val teeBoxLatitude: String,
        val teeBoxLongitude: String,
        val teeBoxOrder: Int,
        val totalHcp: Double,
        val totalHoleCountFairway: Double,
        val totalHoles: Double,
        val totalPar: Int,
        val totalPutts: Int,
        val totalStrokes: Int,
        val totalTime: Double,
        val total_ace: Int,
        val total_albatross: Int,
        val total_birdie: Int,
        val total_bogey: Int,
        val total_double_bogey: Int,
        val total_eagle: Int,
        val total_fairwayCenter: Double,
        val total_fairwayLeft: Double,
        val total_fairwayRight: Double,
        val total_over: Int,
        val total_par: Int,
        val total_triple_bogey: Int,
        val userId: String,
        val team_id: String,
        val longest_drive: Double,
        val avg_drive: Double = 0.0,
        val user_profile: UserProfile,
        val gender: String,
        val commute: String,
        val tournament_id: String,
        val hdcp_required: Boolean = false,
        val usga_sync: UsgaSync? = null,
        val weather_forecast: WeatherForecast
    )

    /**
     * isCompleted, putts and strokes are var, so a hole's score can be edited in place; the totals
     * in Data are separate vals that nothing here recomputes, so after such edits they can
     * disagree with the holes.
     */
    data class RoundData(
        val _id: String,
        val allShots: List<AllShot>,
        val approach_position_green: Int,
        val approach_position_left: Int,
        val approach_position_long: Int,
        val approach_position_right: Int,
        val approach_position_short: Int,
        val distance: Int,
        val fairwayCenter: Int,
        val fairwayLeft: Int,
        val fairwayRight: Int,
        val hcp: Int,
        val hole: Int,
        var isCompleted: Boolean,
        val isFairwaysGiven: Boolean,
        val isGirGiven: Boolean,
        val isGirHole: Int,
        val isPuttsGiven: Boolean,
        val par: Int,
        var putts: Int,
        val roundId: String? = null,
        var strokes: Int,
        val updatedAt: String,
        val user_ace: Double,
        val user_albatross: Double,
        val user_birdie: Double,
        val user_bogey: Double,
        val user_double_bogey: Double,
        val user_eagle: Double,
        val user_over: Double,
        val user_par: Double,
        val user_triple_bogey: Double
    )

    /**
     * city is typed Any, so its runtime type must be checked before it is read as text.
     */
    data class UserProfile(
        val _id: String,
        val city: Any,
        val first_name: String,
        val is_creator: Boolean,
        val last_name: String,
        val profile_image: String
    )

    /**
     * status defaults to null, so UsgaSync() carries no status at all.
     */
    data class UsgaSync(
        val status: String? = null
    )

    /**
     * Every property has a default, so WeatherForecast() gives empty sunrise and sunset, zero
     * readings, elevation "-" and isWeatherAvailable false; check that flag before showing values,
     * since a real 0.0 looks the same as a missing one.
     */
    data class WeatherForecast(
        val sunrise: String = "",
        val sunset: String = "",
        val temp: Double = 0.0,
        val feelsLike: Double = 0.0,
        val pressure: Double = 0.0,
        val humidity: Double = 0.0,
        val dewPoint: Double = 0.0,
        val visibility: Double = 0.0,
        val windSpeed: Double = 0.0,
        val windDeg: Double = 0.0,
        val elevation: String = "-",
        val isWeatherAvailable: Boolean = false
    )
}
