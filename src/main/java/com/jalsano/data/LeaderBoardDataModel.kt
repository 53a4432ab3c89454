/*
 * Holds one leaderboard entry: the ids and names are fixed, while the flags and scores are
 * mutable.
 */
package com.jalsano.data

/**
 * Every field has a default, so a no-argument instance can be built; only calculatedScore may be
 * null.
 */
data class LeaderBoardDataModel(
    val roundId: String = "",
    val userId: String = "",
    val name: String = "",
    val lastName: String = "",
    val image: String = "",
    var isSelected:Boolean = false,
    var isLeader:Boolean = false,
    var isViewer :Boolean = false,
    var has_joined: Boolean = false,
    var calculatedScore :Int?=null,
    var totalScore:Int =0,
    var isAddProfile: Boolean = false,
    var isGuest: Boolean = false,
    var totalHoleVisited:Int = 0,
    var isLastHoleScoreGiven:Boolean = false
)
