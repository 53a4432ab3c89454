/*
 * Orders leaderboard entries by calculatedScore, casting each element to LeaderBoardDataModel and
 * handing the two scores to the wrapped comparator.
 */
package com.jalsano.ui

import com.jalsano.data.LeaderBoardDataModel

class TournamentMapActivityAddDataToLeaderBoardComparator<T>(private val comparator: Comparator<Any>) :
    Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return comparator.compare(
            (o1 as LeaderBoardDataModel).calculatedScore,
            (o2 as LeaderBoardDataModel).calculatedScore
        )
    }
}
