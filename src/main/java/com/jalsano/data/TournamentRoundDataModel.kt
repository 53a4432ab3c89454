/*
 * Describes one round entry, with optional id and type and a mutable click flag.
 */
package com.jalsano.data

data class TournamentRoundDataModel(
    val round: String,
    val roundId: String? = null,
    var isClicked: Boolean,
    val slug: TournamentTypesEnum? = null
)
