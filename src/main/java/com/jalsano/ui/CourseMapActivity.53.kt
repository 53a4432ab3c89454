package com.jalsano.ui

import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jalsano.R
import com.jalsano.data.TournamentLeaderBoardDataModel
import com.jalsano.data.TournamentTypesEnum
import com.jalsano.realm.RealmAllRoundDataModel
import com.jalsano.ui.adapter.TournamentLeaderBoardAdapter
import com.jalsano.utils.calculateAvgScore
import com.jalsano.utils.isGrossCheck
import com.jalsano.utils.isPtsCheck
import com.jalsano.utils.sortLeaderData
import com.jalsano.utils.sortPTSLeaderData
import com.facebook.react.ReactActivity
import kotlin.math.abs

class CourseMapActivity : ReactActivity() {

    companion object {
        /**
         * Held in the companion object, so every instance of this activity shares one tournament
         * type instead of keeping its own.
         */
        private var tournamentTypes: TournamentTypesEnum = TournamentTypesEnum.gross
    }

    internal var holeLast: Int = 0
    private var i1: Int = 0
    private var i2: Int = 0
    private var rvLeaderBoard: RecyclerView? = null
    private var tournamentLeaderBoardAdapter: TournamentLeaderBoardAdapter? = null
    private var value: Double = 0.toDouble()

    private var leaderBoardDataList = ArrayList<TournamentLeaderBoardDataModel>()

    internal fun addDataToLeaderBoardSection(realmAllRoundDataModel: RealmAllRoundDataModel) {
        val roundModelList = ArrayList<TournamentLeaderBoardDataModel>()
        if (realmAllRoundDataModel.roundList?.size ?: 0 > 0) {
            // The list is cleared only when roundList has entries. A null or empty list leaves the
            // previous rows and adapter in place.
            leaderBoardDataList.clear()
            realmAllRoundDataModel.roundList?.forEachIndexed { index, roundDataRealm ->
                val resultData = calculateAvgScore(
                    roundDataRealm,
                    isGrossCheck(tournamentTypes)
                )

                // The label comes from the position in roundList before sorting, with a leading
                // zero: the first round becomes "01".
                val roundModel = TournamentLeaderBoardDataModel(
                    index = "0${index + 1}",
                    profileImage = roundDataRealm.user_profile?.profile_image ?: "",
                    leaderBoardSection = R.drawable.arrow_up,
                    upDownCount = 1,
                    playerName = "${roundDataRealm.user_profile?.first_name} ${if ((roundDataRealm.user_profile?.last_name?.length ?: 0) > 0) roundDataRealm.user_profile?.last_name?.first()!! + "." else ""}",
                    parIndex = if (tournamentTypes == TournamentTypesEnum.gross) "" else if ((roundDataRealm.user_profile?.handicap ?: 0.0) >= 0) "${roundDataRealm.user_profile?.handicap ?: 0.0}" else "+${abs(roundDataRealm.user_profile?.handicap ?: 0.0)}",
                    totalStroke = resultData.first ?: 0,
                    totalCount = resultData.first ?: 0,
                    totalHole = if (resultData.third == holeLast) "F" else "${resultData.third}",
                    onThruHole = resultData.second,
                    isStarted = roundDataRealm.totalStrokes > 0,
                    displayThruCount = resultData.third,
                    userId = roundDataRealm.userId,
                    rankChange = 0,
                    ptsValue = when (tournamentTypes) {
                        // Only the four Stableford types carry points; every other type gets 0.
                        TournamentTypesEnum.stableford_gross -> roundDataRealm.total_scoring_value?.stableford_gross
                            ?: 0
                        TournamentTypesEnum.stableford_net -> roundDataRealm.total_scoring_value?.stableford_net
                            ?: 0
                        TournamentTypesEnum.modified_stableford_gross -> roundDataRealm.total_scoring_value?.modified_stableford_gross
                            ?: 0
                        TournamentTypesEnum.modified_stableford_net -> roundDataRealm.total_scoring_value?.modified_stableford_net
                            ?: 0
                        else -> {
                            0
                        }
                    },
                    isPTS = isPtsCheck(tournamentTypes)
                )
                roundModelList.add(roundModel)
            }

            val sortedList = if (isPtsCheck(tournamentTypes))
                sortPTSLeaderData(roundModelList)
            else
                sortLeaderData(roundModelList)
            leaderBoardDataList.addAll(sortedList)
            // The new adapter wraps the same leaderBoardDataList that was just refilled.
            tournamentLeaderBoardAdapter = TournamentLeaderBoardAdapter(leaderBoardDataList)
            rvLeaderBoard?.adapter = tournamentLeaderBoardAdapter

            // Show at most four rows
            val maxHeight =
                if (leaderBoardDataList.size < 4) leaderBoardDataList.size else 4
            // With fewer than four entries the list shrinks to fit them; with more, it stays four
            // rows tall.
            rvLeaderBoard?.let { setRecyclerViewHeight(it, maxHeight) }
        }
    }

    /**
     * The list height comes from one inflated row measured at its natural size, so every row is
     * assumed to be that tall. For example, a 60 px row and 4 rows give 240 px.
     */
    private fun setRecyclerViewHeight(recyclerView: RecyclerView, numberOfItems: Int) {
        val itemView = LayoutInflater.from(this)
            .inflate(R.layout.leader_board_dialog_single_block, null)
        val itemViewHolder = TournamentLeaderBoardAdapter.ViewHolder(itemView)
        itemViewHolder.itemView.measure(
            View.MeasureSpec.UNSPECIFIED,
            View.MeasureSpec.UNSPECIFIED
        )
        val itemHeight = itemViewHolder.itemView.measuredHeight

        val layoutParams = recyclerView.layoutParams
        layoutParams.height = itemHeight * numberOfItems
        recyclerView.layoutParams = layoutParams
    }

}
