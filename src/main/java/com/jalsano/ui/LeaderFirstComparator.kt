/*
 * Sorts leaderboard entries so those with isLeader true come first, comparing b before a.
 */
package com.jalsano.ui

import com.jalsano.data.LeaderBoardDataModel

import kotlin.comparisons.compareValues

class LeaderFirstComparator<T> :
        Comparator<LeaderBoardDataModel> {
    override fun compare(a: LeaderBoardDataModel, b: LeaderBoardDataModel): Int =
            compareValues(b.isLeader, a.isLeader)
}
