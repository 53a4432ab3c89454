/*
 * Holds one round's hole, par, round and points rows as ScoreDataModel lists, with out, in and
 * points flags.
 */
package com.jalsano.data

data class TournamentHoleDataModel(
    var holeList: ArrayList<ScoreDataModel>,
    var parList: ArrayList<ScoreDataModel>,
    var roundList: ArrayList<ScoreDataModel>,
    var ptsList: ArrayList<ScoreDataModel>,
    var isOut: Boolean = false,
    var isIn: Boolean = false,
    var round: String,
    var isPts: Boolean = false,
)
