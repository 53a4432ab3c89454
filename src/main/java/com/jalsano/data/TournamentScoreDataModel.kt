/*
 * Holds the score fields for two holes side by side: the second set repeats the first with a 2
 * suffix.
 */
package com.jalsano.data

/**
 * Every field is nullable and defaults to null, so an empty instance can be built and filled in
 * later.
 */
data class TournamentScoreDataModel(
        var hole: Int? = null,
        var holeId: String? = null,
        var par: Int? = null,
        var strokes: Int? = null,
        var putts: Int? = null,
        var isComplete: Boolean? = null,
        var isSelected: Boolean? = null,

        var hole2: Int? = null,
        var holeId2: String? = null,
        var par2: Int? = null,
        var strokes2: Int? = null,
        var putts2: Int? = null,
        var isComplete2: Boolean? = null,
        var isSelected2: Boolean? = null

)
