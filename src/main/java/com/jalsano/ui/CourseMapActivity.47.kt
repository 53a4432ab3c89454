package com.jalsano.ui

import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatButton
import com.jalsano.data.GlobalParams
import com.jalsano.data.LeaderBoardDataModel
import com.jalsano.realm.RealmDataBaseProvider
import com.jalsano.ui.adapter.ScoreMemberAdapter
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.jalsano.utils.calculateAvgScore
import com.jalsano.utils.checkLastHoleScore
import com.facebook.react.ReactActivity

class CourseMapActivity : ReactActivity() {
    private var rlMember: RelativeLayout? = null
    private var rlMember2: RelativeLayout? = null
    private var rlMemberPrevious: RelativeLayout? = null
    private var rlMemberNext: RelativeLayout? = null
    /**
     * Must be initialised before addDataToLeaderBoard runs, since the current player's branch
     * writes to it.
     */
    private lateinit var btnEndRound: AppCompatButton
    private var scoreMemberAdapter: ScoreMemberAdapter? = null
    private var viewDividerMember: View? = null
    var viewerViewModel: ViewerViewModel? = null
    var realmDataBaseProvider: RealmDataBaseProvider? = null
    /*
     * Method used to set data in leaderboard Model.
     * */
    private fun addDataToLeaderBoard() {
        // get round data from realm
        val realmAllRoundDataModelCurrent =
            this.realmDataBaseProvider?.getCurrentTeamDetails(GlobalParams.courseDetailsModel.teamId ?: "")
        if (realmAllRoundDataModelCurrent != null) {
            // Clearing happens only when team details are found. A null lookup leaves the previous
            // leaderboard untouched.
            GlobalParams.leaderBoardList.clear()
            if (realmAllRoundDataModelCurrent.roundList != null) {
                for (arrayIndex in realmAllRoundDataModelCurrent.roundList!!.indices) {
                    // Computed once per round and shared by both branches. The second and third
                    // values are truncated by toInt().
                    val score = realmAllRoundDataModelCurrent.roundList?.get(arrayIndex).calculateAvgScore()
                    // Every round needs a non-null id, or this comparison throws before either
                    // branch runs.
                    if (GlobalParams.courseDetailsModel.roundId == realmAllRoundDataModelCurrent.roundList?.get(arrayIndex)?.get_id()!!) {
                        // Only the current player's round gets true in the sixth argument. It also
                        // counts as joined when its userId matches the course's userId.
                        GlobalParams.leaderBoardList.add(
                            LeaderBoardDataModel(realmAllRoundDataModelCurrent.roundList?.get(arrayIndex)?.get_id()
                                ?: "",
                                realmAllRoundDataModelCurrent.roundList?.get(arrayIndex)?.userId
                                    ?: "",
                                realmAllRoundDataModelCurrent.roundList?.get(arrayIndex)?.user_profile?.first_name
                                    ?: "",
                                realmAllRoundDataModelCurrent.roundList?.get(arrayIndex)?.user_profile?.last_name
                                    ?: "",
                                realmAllRoundDataModelCurrent.roundList?.get(arrayIndex)?.user_profile?.profile_image
                                    ?: "",
                                true,
                                realmAllRoundDataModelCurrent.roundList?.get(arrayIndex)?.user_profile?.is_creator()
                                    ?: false,
                                realmAllRoundDataModelCurrent.roundList?.get(arrayIndex)?.isRoundSave == true,
                                realmAllRoundDataModelCurrent.roundList?.get(arrayIndex)?.user_profile?.has_joined == true || realmAllRoundDataModelCurrent.roundList?.get(arrayIndex)?.user_profile?.is_creator() == true || realmAllRoundDataModelCurrent.roundList?.get(arrayIndex)?.userId == GlobalParams.courseDetailsModel.userId,
                                score.first,
                                score.second.toInt(),
                                false,
                                realmAllRoundDataModelCurrent.roundList?.get(arrayIndex)?.user_profile?.is_guest()
                                    ?: false,
                                score.third.toInt(),
                                realmAllRoundDataModelCurrent.roundList?.get(arrayIndex)?.checkLastHoleScore() == true
                            )
                        )
                        // Show the end round button to the current player unless creator or viewer
                        if (!GlobalParams.courseDetailsModel.is_creator) {
                            // The button is not touched for a creator, so its visibility stays
                            // whatever it already was.
                            if (!GlobalParams.courseDetailsModel.isViewer) {
                                btnEndRound.visibility=View.VISIBLE
                            } else {
                                btnEndRound.visibility=View.GONE
                            }
                        }
                    } else {
                        // Rounds of other players must carry an id, a user id and a profile image.
                        // A null in any of these throws here instead of falling back to an empty
                        // string.
                        GlobalParams.leaderBoardList.add(
                            LeaderBoardDataModel(
                                realmAllRoundDataModelCurrent.roundList?.get(arrayIndex)?.get_id()!!,
                                realmAllRoundDataModelCurrent.roundList?.get(arrayIndex)?.userId!!,
                                realmAllRoundDataModelCurrent.roundList?.get(arrayIndex)?.user_profile?.first_name
                                    ?: "",

                                realmAllRoundDataModelCurrent.roundList?.get(arrayIndex)?.user_profile?.last_name
                                    ?: "",

                                realmAllRoundDataModelCurrent.roundList?.get(arrayIndex)?.user_profile?.profile_image!!,

                                false,
                                realmAllRoundDataModelCurrent.roundList?.get(arrayIndex)?.user_profile?.is_creator()
                                    ?: false,
                                realmAllRoundDataModelCurrent.roundList?.get(arrayIndex)?.isRoundSave == true,
                                realmAllRoundDataModelCurrent.roundList?.get(arrayIndex)?.user_profile?.has_joined == true || realmAllRoundDataModelCurrent.roundList?.get(arrayIndex)?.user_profile?.is_creator() == true,
                                score.first,
                                score.second.toInt(),
                                false,
                                realmAllRoundDataModelCurrent.roundList?.get(arrayIndex)?.user_profile?.is_guest()
                                    ?: false,
                                score.third.toInt(),
                                (realmAllRoundDataModelCurrent.roundList?.get(
                                    arrayIndex
                                )?.checkLastHoleScore() == true))
                        )
                    }
                }
                if (!GlobalParams.leaderBoardList.isEmpty()) {

                    // The sort is stable, so players with equal lastHoleScoreFound keep their
                    // round-list order. Descending puts true before false.
                    val sortedListBoards = GlobalParams.leaderBoardList.sortedWith(compareByDescending<LeaderBoardDataModel> { it.lastHoleScoreFound })

                    // Sorting makes a copy, then the list is refilled in place so the same list
                    // object is kept.
                    GlobalParams.leaderBoardList.clear()

                    GlobalParams.leaderBoardList.addAll(sortedListBoards)

                    // The two member rows and the divider appear only with at least two entries.
                    // Nothing here hides them again when the count drops.
                    if (GlobalParams.leaderBoardList.size > 1) {
                        rlMember?.visibility = View.VISIBLE
                        rlMember2?.visibility = View.VISIBLE
                        viewDividerMember?.visibility = View.VISIBLE
                    }
                    // The paging arrows appear only with six or more entries.
                    if (GlobalParams.leaderBoardList.size > 5) {
                        rlMemberPrevious?.visibility = View.VISIBLE
                        rlMemberNext?.visibility = View.VISIBLE
                    }
                    scoreMemberAdapter?.notifyDataSetChanged()
                }
            }
            // This also runs when roundList is null.
            addDataToLeaderBoardSection(realmAllRoundDataModelCurrent)
        }
        // Posted even when no team details were found.
        viewerViewModel?.onNewUserAddObserver?.postValue(true)
    }

}
