/*
 * Per-hole summary whose six leading numbers are required, while the user_ counters default to
 * zero and both hole flags default to false.
 */
package com.jalsano.data

/**
 * Counters and flags are constructor vars, so changing them changes equals and hashCode.
 */
data class ScoreCardSummeryModel(
    val hole: Int,
    val par: Int,
    val score: Int,
    val fairway: Int,
    val gir: Int,
    val putts: Int,
    var user_ace: Int = 0,
    var user_albatross: Int = 0,
    var user_birdie: Int = 0,
    var user_bogey: Int = 0,
    var user_double_bogey: Int = 0,
    var user_eagle: Int = 0,
    var user_over: Int = 0,
    var user_par: Int = 0,
    var user_triple_bogey: Int = 0,
    var isHoleVisited: Boolean = false,
    var isHoleCompleted: Boolean = false
)
