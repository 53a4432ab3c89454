/*
 * Orders leaderboard entries by casting each one to LeaderBoardDataModel and letting the wrapped
 * comparator compare their calculatedScore values.
 */
package com.jalsano.ui.fragments.main

import com.jalsano.data.LeaderBoardDataModel

internal class AddDataToLeaderListComparator <T>(private val comparator: java.util.Comparator<Any?>) :  java.util.Comparator<T> {
    override fun compare(
        o1: T,
        o2: T
    ) = comparator.compare((o1 as LeaderBoardDataModel).calculatedScore, (o2 as LeaderBoardDataModel).calculatedScore)
}
