/*
 * Handles a tournament-type pick. It stores the chosen slug in the shared field and labels the
 * total column PTS for modified Stableford net, or TOT otherwise. It marks only the equal entry as
 * clicked. When round data is loaded, it rebuilds the leaderboard, header score and average-score
 * write before it refreshes the type list.
 */
package com.jalsano.ui

import com.jalsano.data.TournamentRoundDataModel
import com.jalsano.data.TournamentTypesEnum

internal class TournamentTypeSelectedListener(
    private val activity: TournamentMapActivity,
) : Function1<TournamentRoundDataModel, Unit> {
    override fun invoke(tournamentRoundDataModel: TournamentRoundDataModel) {
        // Throws if the picked entry has no slug.
        TournamentMapActivity.tournamentTypes = tournamentRoundDataModel.slug!!
        if (tournamentRoundDataModel.slug == TournamentTypesEnum.modified_stableford_net) {
            activity.tvTotText?.text = "PTS"
        } else {
            activity.tvTotText?.text = "TOT"
        }
        for (type in TournamentMapActivity.listOfTournamentTypes) {
            type.isClicked = type == tournamentRoundDataModel
        }
        activity.roundDetailsAllResponseModel?.also {
            activity.addDataToLeaderBoard(it)
            activity.calculateHeaderScore()
            activity.writeAvgScore()
        }
        activity.leaderBoardTypeAdapter?.notifyDataSetChanged()
    }

}
