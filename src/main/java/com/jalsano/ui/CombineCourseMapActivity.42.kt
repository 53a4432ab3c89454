package com.jalsano.ui

import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jalsano.R
import com.jalsano.data.GlobalParams
import com.jalsano.data.ScoreCardSummeryModel
import com.jalsano.data.TournamentLeaderBoardDataModel
import com.jalsano.realm.RealmRoundDetailsModel
import com.jalsano.ui.adapter.ScorecardSummeryAdapter
import com.jalsano.ui.adapter.TournamentLeaderBoardAdapter
import com.jalsano.utils.calculateAvgScore
import com.facebook.react.ReactActivity

class CombineCourseMapActivity : ReactActivity() {
    var realmRoundDetailsModel: RealmRoundDetailsModel? = null

    private var tournamentLeaderBoardAdapter: TournamentLeaderBoardAdapter? = null

    private var leaderBoardDataList = ArrayList<TournamentLeaderBoardDataModel>()

    private var rvLeaderBoard: RecyclerView? = null
    private var firstAvg = 0
    private var secondAvg = 0
    private var strokes = 0
    private var summeryList = ArrayList<ScoreCardSummeryModel>()

    private var scorecardSummeryAdapter: ScorecardSummeryAdapter? = null

    private fun addDataToLeaderBoardSectionForUser(data: RealmRoundDetailsModel) {

        // The list is cleared first, so it only ever holds this user's single entry ranked "1".
        leaderBoardDataList.clear()
        val mAvg = data.calculateAvgScore()

        var totalHole = GlobalParams.courseDetailsModel.totalHole
        if (GlobalParams.courseDetailsModel.isNineHole!!) {
            // When the round is nine holes, any course total of 9 or more becomes 9, and smaller
            // totals stay as they are. For example, 18 becomes 9 and 7 stays 7.
            totalHole = if ((GlobalParams.courseDetailsModel.roundType == "BACK 9" && GlobalParams.courseDetailsModel.totalHole > 9) || GlobalParams.courseDetailsModel.totalHole >= 9) {
                9
            } else {
                GlobalParams.courseDetailsModel.totalHole
            }
        }
        // The row shows "F" once the holes counted in mAvg.third equal totalHole, and otherwise
        // shows that count. For example, 9 of 9 shows "F" and 5 shows "5". Building playerName
        // throws if last_name is null; an empty last name shows "-" instead of an initial.
        leaderBoardDataList.add(
            TournamentLeaderBoardDataModel(
                rank = "1",
                userImage = data?.user_profile?.profile_image ?: "",
                onVector = R.drawable.arrow_up,
                totalScores = 1,
                playerName = "${data?.user_profile?.first_name} ${if (data?.user_profile?.last_name?.length!! > 0) data?.user_profile?.last_name?.first().toString() + "." else "-"}",
                thru = "",
                totalEGAScore = mAvg.first ?: 0,
                totalEGATwoScore = mAvg.first ?: 0,
                scoreLineThru = if (totalHole == mAvg.third) "F" else mAvg.third.toString(),
                statusColor = 0,
                rawHole = mAvg.third,
                isStarted = data.totalStrokes > 0,
                parScore = mAvg.second,
                userId = data.userId
            )
        )
        tournamentLeaderBoardAdapter =
            TournamentLeaderBoardAdapter(leaderBoardDataList)

        rvLeaderBoard?.adapter = tournamentLeaderBoardAdapter

        // No more than 4 rows are ever shown before scrolling. This method adds one entry, so the
        // height fits 1 row.
        val itemCount = if (leaderBoardDataList.size < 4) {
            leaderBoardDataList.size
        } else 4

        rvLeaderBoard?.let { setRecyclerViewHeight(it,itemCount) }
    }

    /**
     * The height is one row measured unconstrained, multiplied by the count, so every row is
     * assumed to be the same height. For example, a 60px row with 3 items gives 180px.
     */
    private fun setRecyclerViewHeight(recyclerView: RecyclerView, numberOfItems: Int) {
        val inflater = LayoutInflater.from(this)
        val itemView =
            inflater.inflate(R.layout.leader_board_dialog_single_block, null)

        val viewHolder = TournamentLeaderBoardAdapter.ViewHolder(itemView)
        viewHolder.itemView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val itemHeight = viewHolder.itemView.measuredHeight

        val layoutParams = recyclerView.layoutParams
        layoutParams.height = itemHeight * numberOfItems

        recyclerView.layoutParams = layoutParams
    }
    /**
     * from is inclusive and to is exclusive, and both are indices into roundData, not hole
     * numbers. For example, (0, 9) takes indices 0 to 8. This throws if roundData is null.
     */
    private fun filterSummeryList(from: Int, to: Int) {
        if (realmRoundDetailsModel != null) {
            summeryList.clear()
            realmRoundDetailsModel?.roundData?.indices!!.forEach { it ->
                if (from <= it && it < to) {
                    // set initial stat for all
                    val girIcon = R.drawable.gir_dash_mark

                    val girThickIcon = R.drawable.gir_dash_mark

                    // Score-type counts are reported only for completed holes; every other hole
                    // contributes 0.
                    val usrAce =
                        if (realmRoundDetailsModel?.roundData?.get(it)?.isCompleted == true) realmRoundDetailsModel?.roundData?.get(
                            it
                        )?.user_ace ?: 0
                        else 0

                    val usrAlbatross =
                        if (realmRoundDetailsModel?.roundData?.get(it)?.isCompleted == true) realmRoundDetailsModel?.roundData?.get(
                            it
                        )?.user_albatross ?: 0
                        else 0

                    val usrBirdie =
                        if (realmRoundDetailsModel?.roundData?.get(it)?.isCompleted == true) realmRoundDetailsModel?.roundData?.get(
                            it
                        )?.user_birdie ?: 0
                        else 0

                    val usrBogey =
                        if (realmRoundDetailsModel?.roundData?.get(it)?.isCompleted == true) realmRoundDetailsModel?.roundData?.get(
                            it
                        )?.user_bogey ?: 0
                        else 0

                    val usrDoubleBogey =
                        if (realmRoundDetailsModel?.roundData?.get(it)?.isCompleted == true) realmRoundDetailsModel?.roundData?.get(
                            it
                        )?.user_double_bogey ?: 0
                        else 0

                    val usrEagle =
                        if (realmRoundDetailsModel?.roundData?.get(it)?.isCompleted == true) realmRoundDetailsModel?.roundData?.get(
                            it
                        )?.user_eagle ?: 0
                        else 0

                    val usrOver =
                        if (realmRoundDetailsModel?.roundData?.get(it)?.isCompleted == true) realmRoundDetailsModel?.roundData?.get(
                            it
                        )?.user_over ?: 0
                        else 0

                    val usrPar =
                        if (realmRoundDetailsModel?.roundData?.get(it)?.isCompleted == true) realmRoundDetailsModel?.roundData?.get(
                            it
                        )?.user_par ?: 0
                        else 0

                    val usrTripleBogey =
                        if (realmRoundDetailsModel?.roundData?.get(it)?.isCompleted == true) realmRoundDetailsModel?.roundData?.get(
                            it
                        )?.user_triple_bogey ?: 0
                        else 0

                    // If more than one fairway flag is 1, right wins over left, and left wins over
                    // center. With no flag set, or fairways not given, the dash mark is used.
                    val girData =
                        if (realmRoundDetailsModel?.roundData?.get(it)?.isFairwaysGiven == true) when {
                            realmRoundDetailsModel?.roundData?.get(it)?.fairwayRight == 1 -> R.drawable.fairway_right_svg
                            realmRoundDetailsModel?.roundData?.get(it)?.fairwayLeft == 1 -> R.drawable.fairway_left_svg
                            realmRoundDetailsModel?.roundData?.get(it)?.fairwayCenter == 1 -> R.drawable.fairway_center_svg
                            else -> girIcon
                        } else girIcon

                    // handle with gir
                    val girThinData =
                        if (realmRoundDetailsModel?.roundData?.get(it)?.isGirGiven == true) {
                            // A given GIR shows the thick mark only when approach_position_green
                            // is 1, and a cross for any other value.
                            if (realmRoundDetailsModel?.roundData?.get(it)?.approach_position_green == 1) R.drawable.gir_thik_mark else R.drawable.cross_icon
                        } else girThickIcon
                    val puttsData =
                        if (realmRoundDetailsModel?.roundData?.get(it)?.isPuttsGiven == true) {
                            // A value of -1 marks putts as not given. When putts are given, they
                            // must be non-null.
                            realmRoundDetailsModel?.roundData?.get(it)?.putts!!
                        } else -1
                    summeryList.add(
                        ScoreCardSummeryModel(
                            hole = realmRoundDetailsModel?.roundData?.get(it)?.hole!!,
                            par = realmRoundDetailsModel?.roundData?.get(it)?.par!!,
                            strokes = realmRoundDetailsModel?.roundData?.get(it)?.strokes!!,
                            gir = girData,
                            girThin = girThinData,
                            putts = puttsData,
                            usrAce = usrAce,
                            usrAlbatross = usrAlbatross,
                            usrBirdie = usrBirdie,
                            usrBogey = usrBogey,
                            usrDoubleBogey = usrDoubleBogey,
                            usrEagle = usrEagle,
                            usrOver = usrOver,
                            usrPar = usrPar,
                            usrTripleBogey = usrTripleBogey,
                            isVisible = realmRoundDetailsModel?.roundData?.get(it)?.isHoleVisited!!,
                            isCompleted = realmRoundDetailsModel?.roundData?.get(it)?.isCompleted!!
                        )
                    )
                }
            }

            scorecardSummeryAdapter?.notifyDataSetChanged()

        }
        calculateAvgScore()
    }

}
