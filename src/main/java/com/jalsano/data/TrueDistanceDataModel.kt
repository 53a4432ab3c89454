/*
 * Holds one distance-adjustment entry with both a true-distance and a straight-line value.
 */
package com.jalsano.data

/**
 * Numbers default to zero and booleans to false; isThird and slug are val, so they are fixed once
 * constructed.
 */
data class TrueDistanceDataModel(
    var name: String? = null,
    var valueForTrueDistance: Double=0.0,
    var valueForStraightLineDistance: Double=0.0,
    var icon: Int=0,
    var bgColor: Int=0,
    val isThird: Boolean =false,
    var unit1: String? = null,
    var unit2: String? = null,
    var isSelectedTrueDistance: Boolean=false,
    var isSelectedStraightLine: Boolean =false,
    var rotation: Double=0.0,
    val slug: TrueDistanceEnum? = null

)
