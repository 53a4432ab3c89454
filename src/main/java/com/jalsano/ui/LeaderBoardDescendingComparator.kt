/*
 * Sorts leaderboard entries by isLeader, highest first.
 */
package com.jalsano.ui

import com.jalsano.data.LeaderBoardDataModel

internal class LeaderBoardDescendingComparator :
    Comparator<LeaderBoardDataModel> {
    override fun compare(
        o1: LeaderBoardDataModel,
        o2: LeaderBoardDataModel
    ): Int {
        // The arguments are swapped, so larger values come first: true precedes false, and nulls
        // sort last.
        return compareValues(o2.isLeader, o1.isLeader)
    }
}
