/*
 * Pairs a changeable score with a fixed club name, compared by value.
 */
package com.jalsano.data

data class ScoreCardDataModel(
    var score: Int,
    val clubName: String,
)
