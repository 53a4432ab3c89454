/*
 * Holds one leaderboard row: player identity, position, scores, round progress and optional
 * per-hole groups.
 */
package com.jalsano.data

/**
 * Only isClicked, position, userId, listOfHole and the round fields are var; listOfHole stays null
 * until hole data is attached.
 */
data class TournamentLeaderBoardDataModel(
    var position :String,
    val userImage:String,
    val positionProgressArrow:Int,
    val rank:Int,
    val userName:String,
    val handicap: String,
    val tot: Int,
    val net_tot:Int ,
    val pts:Int =0,
    val isPts:Boolean = false,
    val thru: String,
    val r1:Int,
    var isClicked: Boolean = false,
    var userId: String? ="",
    var listOfHole:ArrayList<TournamentHoleDataModel>? =null,
    var tournament_round_sequence : Int,
    var hole_played : Boolean = false,
    var total_all_hole_played : Int
)
