/*
 * Holds the tournament round details payload. Every property has a default, most of them null, so
 * code that reads it must handle absent values. TournamentMapActivity parses it in two ways: the
 * join answer's data object becomes a single Data, and the details answer becomes the full member
 * list. After parsing, the activity copies TOT, netTOT, the played-hole counts, hole_played and
 * total_scoring_value into each member from the response's pos string. The leaderboard rows and
 * the header score then read those fields. The RoundData entries of this user's Data are changed
 * in place as scores and shots arrive, and the whole round is then sent back.
 */
package com.jalsano.data

/**
 * The rounds of every member of a tournament round, as the tournament round details endpoint
 * returns them. Property names are the payload's keys.
 */
data class TournamentRoundDetailsAllResponseModel(
    val data: ArrayList<Data?>? = null,
    val message: String? = null,
    val type: String? = null
) {
    /** One member's round. */
    data class Data(
        val _id: String? = null,
        val userId: String? = null,
        val tournament_id: String? = null,
        var tournament_round_sequence: Int? = null,
        val roundType: String? = null,
        val isRoundSave: Boolean? = null,
        val roundData: ArrayList<RoundData>? = null,
        val members_details: MembersDetails? = null,
        var total_scoring_value: TotalScoringValue? = null,
        // filled from the response's "pos" string after parsing
        var TOT: Int? = null,
        var netTOT: Int? = null,
        var playedHoles: Int? = null,
        var total_playedHoles: Int? = null,
        var hole_played: Boolean = false,
        val totalStrokes: Int? = null,
        val net_totalStrokes: Int? = null,
        val weather_forecast: WeatherForecast? = null,
        val avg_drive: Double? = null,
        val longest_drive: Double? = null,
        val approach_position_green_percentage: Double? = null,
        val approach_position_left_percentage: Double? = null,
        val approach_position_long_percentage: Double? = null,
        val approach_position_right_percentage: Double? = null,
        val approach_position_short_percentage: Double? = null,
        val total_ace: Int? = null,
        val total_albatross: Int? = null,
        val total_birdie: Int? = null,
        val total_bogey: Int? = null,
        val total_double_bogey: Int? = null,
        val total_eagle: Int? = null,
        val total_over: Int? = null,
        val total_par: Int? = null,
        val total_triple_bogey: Int? = null,
        val total_fairwayCenter: Double? = null,
        val total_fairwayLeft: Double? = null,
        val total_fairwayRight: Double? = null
    ) {
        /** One hole of the round; the score screens update it in place. */
        data class RoundData(
            val _id: String? = null,
            var hole: Int? = null,
            val par: Int? = null,
            val hcp: Int? = null,
            var strokes: Int? = null,
            var net_strokes: Int? = null,
            var putts: Int? = null,
            val allShots: ArrayList<RoundDetailsModel.AllShot?> = ArrayList(),
            var startLat: Double? = null,
            var startLon: Double? = null,
            var isCustomStartLocation: Boolean = false,
            var isCompleted: Boolean? = null,
            var isHoleVisited: Boolean = false,
            val isFairwaysGiven: Boolean? = null,
            val isGirGiven: Boolean? = null,
            val isPuttsGiven: Boolean? = null,
            var is_sync: Boolean = true,
            val fairwayCenter: Int? = null,
            val fairwayLeft: Int? = null,
            val fairwayRight: Int? = null,
            val approach_position_green: Int? = null,
            val approach_position_left: Int? = null,
            val approach_position_long: Int? = null,
            val approach_position_right: Int? = null,
            val approach_position_short: Int? = null,
            var user_ace: Int? = null,
            var user_albatross: Int? = null,
            var user_birdie: Int? = null,
            var user_bogey: Int? = null,
            var user_double_bogey: Int? = null,
            var user_eagle: Int? = null,
            var user_over: Int? = null,
            var user_par: Int? = null,
            var user_triple_bogey: Int? = null,
            val net_user_ace: Int = 0,
            val net_user_birdie: Int = 0,
            val net_user_bogey: Int = 0,
            val net_user_double_bogey: Int = 0,
            val net_user_eagle: Int = 0,
            val net_user_over: Int = 0,
            val net_user_triple_bogey: Int = 0,
            val handicap_allowances: Int = 0,
            val tBoxDistance: Int = 0,
            val scoring_value: TotalScoringValue? = null
        )

        // The member's display fields. Leaderboard rows take first_name, last_name and
        // profile_image from here and use an empty string wherever a field or the whole object is
        // null.
        data class MembersDetails(
            val first_name: String? = null,
            val last_name: String? = null,
            val profile_image: String? = null,
            val team_name: String? = null,
            val tournament_handicap: Double? = null,
            val city: String? = null
        )

        // Stableford totals for the four points scoring types. TournamentMapActivity.scoreFor
        // picks one field by the selected tournament type and counts a null field, or a null
        // object, as 0. A RoundData entry carries the same shape per hole in scoring_value.
        data class TotalScoringValue(
            val stableford_gross: Int? = null,
            val stableford_net: Int? = null,
            val modified_stableford_gross: Int? = null,
            val modified_stableford_net: Int? = null
        )

        // The weather stored with this user's tournament round. createWindDirection passes it to
        // the True-Distance calculation. The join request sends more keys than this type holds,
        // such as feels_like, pressure, dew_point, visibility and elevation.
        data class WeatherForecast(
            val isWeatherAvailable: Boolean? = null,
            val temp: Double? = null,
            val humidity: Double? = null,
            val wind_speed: Double? = null,
            val wind_deg: Double? = null,
            val compassDirection: String? = null
        )
    }
}
