/*
 * Refreshes the course map's leaderboard section. It loads the current team's stored details by
 * the global team id, hands them to the activity and redraws the type list. It then sets the
 * header label to the uppercased PTS or TOT string, depending on the tournament types, and scrolls
 * the type list to the selected entry.
 */
package com.jalsano.ui

import com.jalsano.R
import com.jalsano.data.GlobalParams
import com.jalsano.utils.isPtsCheck
import java.util.Locale

internal class LeaderBoardRefresh(private val activity: CourseMapActivity) : () -> Unit {

    override fun invoke() {

        // An unset team id is passed as a blank string; a null lookup result skips the leaderboard
        // update but still redraws the list.
        val teamDetails = activity.realmDataBaseProvider?.getCurrentTeamDetails(GlobalParams.courseDetailsModel.teamId.orEmpty())
        teamDetails?.let { activity.addDataToLeaderBoardSection(it) }

        activity.leaderBoardTypeAdapter?.notifyDataSetChanged()
        if (CourseMapActivity.tournamentTypes.isPtsCheck()) {
            activity.tvTotText?.text = activity.getString(R.string.pts).uppercase(Locale.ROOT)
        } else {
            activity.tvTotText?.text = activity.getString(R.string.tot).uppercase(Locale.ROOT)
        }
        // Position of the selected tournament type; -1 when none is selected, 0 when there is no list
        val mSelectedItem = CourseMapActivity.listOfTournamentTypes?.indexOfFirst { item -> item.isClicked == true } ?: 0
        activity.rvLeaderBoardType?.scrollToPosition(mSelectedItem)
    }
}
