/*
 * Holds per-user round figures; every field has a default, and only hole_played and
 * total_scoring_value can change after construction.
 */
package com.jalsano.data

data class Pos(
    val TOT: Int? = null,
    val netTOT: Int? = null,
    val _id: String? = null,
    val avg_stroke: Int? = null,
    val playedHoles: Int? = null,
    val total_playedHoles: Int? = null,
    val tournament_round_sequence: Int? = null,
    val userId: String? = null,
    var hole_played: Boolean = false,
    var total_scoring_value: TournamentRoundDetailsAllResponseModel.Data.TotalScoringValue? = null
)
