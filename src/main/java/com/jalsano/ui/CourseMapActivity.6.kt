package com.jalsano.ui

import android.app.Dialog
import android.bluetooth.BluetoothGatt
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2
import com.jalsano.R
import com.jalsano.data.GlobalParams
import com.jalsano.data.GolfClubModel
import com.jalsano.data.HoleParLiveDataModel
import com.jalsano.data.RoundDetailsModel
import com.jalsano.realm.OnRealmDataSetChangeListener
import com.jalsano.realm.RealmDataBaseProvider
import com.jalsano.realm.RealmRoundDataModel
import com.jalsano.realm.RealmRoundDetailsModel
import com.jalsano.realm.RealmTransactionType
import com.jalsano.socket.SocketManager
import com.jalsano.ui.custom.ScoreSaveDialog
import com.jalsano.ui.fragments.main.ScoreFragment
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.jalsano.utils.PrefUtils
import com.jalsano.utils.showToast
import com.jalsano.utils.toJson
import com.facebook.react.ReactActivity
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.elritor.viewer.Course3DViewer

class CourseMapActivity : ReactActivity() {

    private var clScoreSection: ConstraintLayout? = null
    private var rlCrossScore: RelativeLayout? = null
    private var btnScoreShortcut: AppCompatButton? = null
    var btnShortcutTrack: AppCompatButton? = null
    var selectClubViewPager: ViewPager2? = null
    var llDistances: LinearLayoutCompat? = null
    private var tvHoleStrokes: TextView? = null
    var course3DViewer: Course3DViewer? = null

    private var dialog: Dialog? = null

    var isViewerLoaded = false
    var isFromPlayerPLus2 = false
    private var strokes = 0
    var playerPlusStroke: Int? = null
    var playerPlusPutts: Int? = null
    private var scoreSaveHoleIndex: Int? = null
    var currentUserRealmRoundDetailsModel: RealmRoundDetailsModel? = null
    private var isScoreSaveFromWidget = false

    var realmDataBaseProvider: RealmDataBaseProvider? = null
    var realmRoundDetailsModel: RealmRoundDetailsModel? = null
    private var realmRoundDataModel: RealmRoundDataModel? = null
    var viewerViewModel: ViewerViewModel? = null
    var courseCurrentHoleIndex = 0
    private var parData = ArrayList<Int>()
    private var holeData: RoundDetailsModel.RoundData? = null
    private var golfClubModel: GolfClubModel? = null
    var mSpeakerBluetoothGatt: BluetoothGatt? = null
    private var i1 = 0
    private var i2 = 0
    private var i3 = 0
    private var i4 = 0

    // Refreshes round, hole, club and leaderboard state whenever a Realm transaction completes.
    private fun initRealm() {
        // Each call creates a new provider and listener, replacing the previous provider
        // reference.
        realmDataBaseProvider = RealmDataBaseProvider()
        realmDataBaseProvider?.init(object : OnRealmDataSetChangeListener {
            override fun onDataSetChangedSuccess(type: RealmTransactionType) {
                when (type) {
                    RealmTransactionType.INSERT -> {
                        try {
                            realmRoundDetailsModel = realmDataBaseProvider?.getCurrentRoundDetails(
                                    GlobalParams.courseDetailsModel.roundId
                                )
                            currentUserRealmRoundDetailsModel = realmRoundDetailsModel

                            // The bounds check keeps get() from throwing. When the round has fewer
                            // holes, realmRoundDataModel keeps its previous value.
                            if (courseCurrentHoleIndex < (realmRoundDetailsModel?.roundData?.size
                                    ?: 0)) {
                                realmRoundDataModel =
                                    realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex)
                            }
                            viewerViewModel?.scoreUpdateLiveData?.postValue(realmRoundDetailsModel)
                            // parData must have an entry for the current hole. If it doesn't, this
                            // throws, and the preference saves and widget setup below are skipped.
                            viewerViewModel?.holeChangeLiveData?.postValue(
                                HoleParLiveDataModel(
                                    courseCurrentHoleIndex,
                                    parData[courseCurrentHoleIndex]
                                )
                            )

                            // teamId and userId are copied into the global model before it is
                            // serialized below, so the saved course details include them.
                            GlobalParams.courseDetailsModel.teamId =
                                realmRoundDetailsModel?.team_id
                            GlobalParams.courseDetailsModel.userId =
                                realmRoundDetailsModel?.userId

                            PrefUtils().saveRoundId(
                                GlobalParams.courseDetailsModel.roundId,
                                this@CourseMapActivity
                            )
                            Gson().toJson(GlobalParams.courseDetailsModel).let { data ->
                                PrefUtils().saveCourseDetails(data, this@CourseMapActivity)
                            }
                            setUpScorecardWidget()
                            setUpScoreWidgetUI()
                            // Hole visits are recorded only once a round exists in Realm.
                            if (realmRoundDetailsModel != null) {
                                updateUserHoleVisit(courseCurrentHoleIndex)
                            }

                            // The true-distance setting and weather are pushed to the viewer only
                            // when the global true-distance option is on.
                            if (GlobalParams.userSettingModel.isEnableGlobalTrueDistance) {
                                course3DViewer?.viewer?.setTrueDistanceToViewer(
                                    GlobalParams.userSettingModel.isEnableTrueDistance
                                )
                                setWeatherDataToViewer(realmRoundDetailsModel)

                            }

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    RealmTransactionType.UPDATE -> {
                        try {
                            // Player-plus stroke and putt overrides are cleared on every update,
                            // so they apply to a single save only.
                            playerPlusPutts = null
                            playerPlusStroke = null

                            realmRoundDetailsModel = realmDataBaseProvider?.getCurrentRoundDetails(GlobalParams.courseDetailsModel.roundId
                                )
                            // Unlike the INSERT path, this read has no bounds check. A hole index
                            // past roundData throws here, and the dialog and leaderboard steps are
                            // skipped.
                            realmRoundDataModel =
                                realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex)
                            if (!isFromPlayerPLus2) {
                                isFromPlayerPLus2 = false

                                // When the save came from the widget, scoreSaveHoleIndex must
                                // already be set. Otherwise this throws, the catch below swallows
                                // it, and no dialog or socket update happens for this save.
                                var index = if (isScoreSaveFromWidget) scoreSaveHoleIndex!! else courseCurrentHoleIndex
                                val size = realmRoundDetailsModel?.roundData?.size ?: 0
                                if (index < size) {
                                    val data: RealmRoundDataModel? = realmRoundDetailsModel?.roundData?.get(index)
                                    // An eagle flag always earns the double circle, but an ace
                                    // only does when the hole is a par 3. An ace on a par 4 falls
                                    // through to the birdie and bogey checks below.
                                    val isScore = if (data?.user_eagle == 1) true else if (data?.user_ace == 1) data.par == 3 else false
                                    // A dark mode value of 2 picks the light drawable, and any
                                    // other value picks the black variant. A result of 0 means no
                                    // score marker is drawn.
                                    val scoreDrawable = if (isScore) if (GlobalParams.courseDetailsModel.isDarkMode == 2) R.drawable.double_circle else R.drawable.double_circle_black else if (data?.user_birdie == 1) if (GlobalParams.courseDetailsModel.isDarkMode == 2) R.drawable.circle else R.drawable.circle_black else if (data?.user_bogey == 1) if (GlobalParams.courseDetailsModel.isDarkMode == 2) R.drawable.square else R.drawable.square_black else if (data?.user_double_bogey == 1 || data?.user_triple_bogey == 1 || data?.user_over == 1) if (GlobalParams.courseDetailsModel.isDarkMode == 2) R.drawable.double_square else R.drawable.double_square_black else 0

                                    // Check if the score section is visible
                                    val isScoreSectionVisible = clScoreSection?.visibility == View.VISIBLE
                                    // Hide the score section and cross score if visible
                                    if (isScoreSectionVisible) {
                                        clScoreSection?.visibility = View.GONE
                                        rlCrossScore?.visibility = View.GONE
                                    }


                                    // Prepare the ScoreSaveDialog
                                    val scoreSaveDialog = ScoreSaveDialog(this@CourseMapActivity)

                                    scoreSaveDialog.setDataModel(
                                        ScoreSaveDialog.ScoreDataModel(
                                            firstName = realmRoundDetailsModel?.user_profile?.first_name ?: "",
                                            profileImage = realmRoundDetailsModel?.user_profile?.profile_image ?: "",
                                            hole = data?.hole ?: 0,
                                            strokes = data?.strokes ?: 0,
                                            putts = data?.putts ?: 0,
                                            scoreDrawable = scoreDrawable,
                                            isAnimateScoreShow = true
                                        )
                                    )

                                    // Handle the logic based on the number of players
                                    if (GlobalParams.leaderBoardList.size <= 1) {
                                        scoreSaveDialog.show()
                                    } else {
                                        scoreInsertDismissListener(isScoreSectionVisible)
                                    }
                                    // Send user data
                                    sendUserDataToSocket(if (isScoreSaveFromWidget) scoreSaveHoleIndex!! else courseCurrentHoleIndex)
                                    sendUserTrackDataToSocket(if (isScoreSaveFromWidget) scoreSaveHoleIndex!! else courseCurrentHoleIndex)


                                    // Attaching the listener after show() still works because
                                    // dismissal happens later, on user action. In the multi-player
                                    // case it never fires, since the dialog stays hidden.
                                    scoreSaveDialog.setOnDismissListener{
                                        scoreInsertDismissListener(isScoreSectionVisible)
                                    }
                                }
                            }
                            viewerViewModel?.scoreUpdateLiveData?.postValue(realmRoundDetailsModel)
                            // The leaderboard is rebuilt only for group rounds that already have a
                            // team.
                            if (GlobalParams.courseDetailsModel.is_group && GlobalParams.courseDetailsModel.teamId != null) {
                                addDataToLeaderBoard()

                            }
                            if (GlobalParams.leaderBoardList.size>1) {
                                if(GlobalParams.courseDetailsModel.is_creator) {
                                    // Only the round creator advances the selection. It moves to
                                    // the next leaderboard member and wraps around: with 3 members
                                    // and index 2 selected, index 0 is selected next.
                                    val indexOfSelected =
                                        GlobalParams.leaderBoardList.mapIndexedNotNull { index, item ->
                                            index.takeIf {
                                                item.isSelected
                                            }
                                        }

                                    // If no member is selected, indexOfSelected is empty and this
                                    // throws. The catch then ends the update with the selection
                                    // unchanged.
                                    if (indexOfSelected[0] < GlobalParams.leaderBoardList.size - 1) {
                                        scoreWidgetMemberSelection(indexOfSelected[0] + 1)
                                    } else {
                                        scoreWidgetMemberSelection(0)
                                    }
                                }
                            }

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    RealmTransactionType.VISIT -> {
                        // Visit events that arrive before the 3D viewer has loaded are ignored
                        // entirely.
                        if (isViewerLoaded){
                        try {
                            realmRoundDetailsModel = realmDataBaseProvider?.getCurrentRoundDetails(GlobalParams.courseDetailsModel.roundId)
                            if (courseCurrentHoleIndex < (realmRoundDetailsModel?.roundData?.size ?: 0)
                            ) {
                                realmRoundDataModel = realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex)
                            }
                            viewerViewModel?.scoreUpdateLiveData?.postValue(realmRoundDetailsModel)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        }
                    }

                    RealmTransactionType.CLUB_UPDATE -> {
                        println("club updated")
                        try {
                            realmRoundDetailsModel = realmDataBaseProvider?.getCurrentRoundDetails(GlobalParams.courseDetailsModel.roundId
                                )
                            viewerViewModel?.scoreUpdateLiveData?.postValue(realmRoundDetailsModel)
                            getGolfClubModel()?.let {
                                addClubData(it)
                            }
                            btnShortcutTrack?.text = GlobalParams.languageModel?.track
                            selectClubViewPager?.visibility = View.GONE
                            llDistances?.visibility = View.VISIBLE
                            // Tag 0 marks the shortcut button as back in its track state, matching
                            // the text set above.
                            btnShortcutTrack?.tag = 0
                            this@CourseMapActivity.showToast(
                                GlobalParams.languageModel?.club_logged_successfully!!
                            )
                            sendUserDataToSocket(courseCurrentHoleIndex)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    RealmTransactionType.CLUB_DELETE -> {
                        try {
                            realmRoundDetailsModel = realmDataBaseProvider?.getCurrentRoundDetails(GlobalParams.courseDetailsModel.roundId
                                )
                            viewerViewModel?.scoreUpdateLiveData?.postValue(realmRoundDetailsModel)
                            getGolfClubModel()?.let {
                                addClubData(it)
                            }
                            sendUserDataToSocket(courseCurrentHoleIndex)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    RealmTransactionType.SET_START_LOCATION -> {
                        try {
                            realmRoundDetailsModel = realmDataBaseProvider?.getCurrentRoundDetails(GlobalParams.courseDetailsModel.roundId
                                )
                            viewerViewModel?.scoreUpdateLiveData?.postValue(realmRoundDetailsModel)
                            sendUserDataToSocket(courseCurrentHoleIndex)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    RealmTransactionType.INSERT_MULTI -> {
                        try {
                            Log.d("roundId", GlobalParams.courseDetailsModel.roundId)
                            realmRoundDetailsModel = realmDataBaseProvider?.getCurrentRoundDetails(GlobalParams.courseDetailsModel.roundId
                                )
                            currentUserRealmRoundDetailsModel = realmRoundDetailsModel
                            if (courseCurrentHoleIndex < (realmRoundDetailsModel?.roundData?.size
                                    ?: 0)
                            ) {
                                realmRoundDataModel =
                                    realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex)
                            }
                            viewerViewModel?.scoreUpdateLiveData?.postValue(realmRoundDetailsModel)
                            viewerViewModel?.holeChangeLiveData?.postValue(
                                HoleParLiveDataModel(
                                    courseCurrentHoleIndex,
                                    parData[courseCurrentHoleIndex]
                                )
                            )

                            // Only teamId is refreshed here. userId keeps whatever value the
                            // global model already had.
                            GlobalParams.courseDetailsModel.teamId =
                                realmRoundDetailsModel?.team_id


                            // The round id and the course JSON are saved together, so the stored
                            // preferences describe the same round.
                            Gson().toJson(GlobalParams.courseDetailsModel).let { data ->

                                PrefUtils().saveRoundId(
                                    GlobalParams.courseDetailsModel.roundId,
                                    this@CourseMapActivity
                                )

                                PrefUtils().saveCourseDetails(data, this@CourseMapActivity)
                            }



                            addDataToLeaderBoard()
                            setUpScorecardWidget()
                            setUpScoreWidgetUI()

                            if (realmRoundDetailsModel != null) {
                                updateUserHoleVisit(courseCurrentHoleIndex)
                            }

                            if (GlobalParams.userSettingModel.isEnableGlobalTrueDistance) {
                                course3DViewer?.viewer?.setTrueDistanceToViewer(
                                    GlobalParams.userSettingModel.isEnableTrueDistance
                                )
                                setWeatherDataToViewer(realmRoundDetailsModel)
                            }

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    RealmTransactionType.HOLE_UPDATE -> {
                        try {
                            // Only refresh the hole score when the loaded hole belongs to the current round
                            if (holeData?.roundId == GlobalParams.courseDetailsModel.roundId) {
                                val realmDetails = realmDataBaseProvider?.getCurrentRoundDetails(
                                        GlobalParams.courseDetailsModel.roundId
                                    )

                                viewerViewModel?.scoreUpdateLiveData?.postValue(realmDetails)

                                val roundData =
                                    realmDetails?.roundData?.get(courseCurrentHoleIndex)
                                strokes = roundData?.strokes ?: 0
                                ScoreFragment.putts = roundData?.putts ?: 0

                                // A stroke count of 0 means no score has been entered yet. The
                                // display then defaults to par with 2 putts, so an unplayed par 4
                                // shows 4 strokes and 2 putts. A par of 0 gives 0 putts.
                                if (strokes == 0) {
                                    strokes = parData[courseCurrentHoleIndex]
                                    if (strokes > 0) {
                                        ScoreFragment.putts = 2
                                    } else
                                        ScoreFragment.putts = 0
                                }

                                // A shortcut tag of 0 shows strokes in the hole counter, and any
                                // other tag shows putts.
                                if (btnScoreShortcut != null && btnScoreShortcut!!.tag == 0) {
                                    tvHoleStrokes?.text = strokes.toString()
                                } else {
                                    tvHoleStrokes?.text = ScoreFragment.putts.toString()
                                }
                            }

                            addDataToLeaderBoard()

                            // With no team id, the lookup uses an empty id. The listener is
                            // notified only when team details are found.
                            val data =
                                realmDataBaseProvider?.getCurrentTeamDetails(
                                    GlobalParams.courseDetailsModel.teamId ?: ""
                                )
                            if (data != null) {
                                leaderBoardUpdateListener?.onUpdate(data)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    RealmTransactionType.COMMUTE_UPDATE -> {
                        try {
                            realmRoundDetailsModel = realmDataBaseProvider?.getCurrentUserRoundDetails(
                                    GlobalParams.courseDetailsModel.userId
                                )

                            currentUserRealmRoundDetailsModel = realmRoundDetailsModel
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // The API call sits outside the try block, so it runs even when reading
                        // the user's round from Realm failed.
                        commuteUpdateApiCall()
                    }

                    RealmTransactionType.HOLE_UPDATE_PLAYMAKER -> {
                        try {

                            val realmDetails = realmDataBaseProvider?.getCurrentRoundDetails(
                                    GlobalParams.courseDetailsModel.roundId
                                )

                            viewerViewModel?.scoreUpdateLiveData?.postValue(realmDetails)


                            val roundData =
                                realmDetails?.roundData?.get(courseCurrentHoleIndex)
                            strokes = roundData?.strokes ?: 0
                            ScoreFragment.putts = roundData?.putts ?: 0

                            if (strokes == 0) {
                                // Same default as the hole update above: an unscored hole shows
                                // par strokes and 2 putts.
                                strokes = parData[courseCurrentHoleIndex]
                                if (strokes > 0) {
                                    ScoreFragment.putts = 2
                                } else
                                    ScoreFragment.putts = 0
                            }

                            if (btnScoreShortcut != null && btnScoreShortcut!!.tag == 0) {
                                tvHoleStrokes?.text = strokes.toString()
                            } else {
                                tvHoleStrokes?.text = ScoreFragment.putts.toString()
                            }

                            addDataToLeaderBoard()

                            var data =
                                realmDataBaseProvider?.getCurrentTeamDetails(
                                    GlobalParams.courseDetailsModel.teamId ?: ""
                                )
                            if (data != null) {
                                leaderBoardUpdateListener?.onUpdate(data!!)
                            }


                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    RealmTransactionType.SHORTCUT_UPDATE -> {
                        try {
                            if (GlobalParams.courseDetailsModel.is_group) {
                                currentUserRealmRoundDetailsModel = realmDataBaseProvider?.getCurrentUserRoundDetails(
                                        GlobalParams.courseDetailsModel.userId
                                    )
                                // The displayed round is refreshed only when it is the current
                                // user's own round. When another player's round is shown and a
                                // speaker is connected, the average scores are written to the
                                // speaker instead.
                                if (currentUserRealmRoundDetailsModel?._id == realmRoundDetailsModel?._id) {
                                    realmRoundDetailsModel = realmDataBaseProvider?.getCurrentRoundDetails(
                                            GlobalParams.courseDetailsModel.roundId
                                        )

                                    if (courseCurrentHoleIndex < (realmRoundDetailsModel?.roundData?.size
                                            ?: 0)
                                    ) {
                                        realmRoundDataModel =
                                            realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex)
                                    }
                                    viewerViewModel?.scoreUpdateLiveData?.postValue(
                                        realmRoundDetailsModel
                                    )
                                } else if (mSpeakerBluetoothGatt != null) {
                                    writeAvgScore()
                                    writeAvgScore2()
                                }


                                // Hole updates are sent only when a team exists and the socket is
                                // connected. Otherwise only the local leaderboard is refreshed.
                                if (GlobalParams.courseDetailsModel.teamId != null && SocketManager.isConnected()) {
                                    // The hole index must be within the current user's rounds on
                                    // both ends. A null round makes the size check throw, and the
                                    // catch skips the socket send.
                                    if (courseCurrentHoleIndex < currentUserRealmRoundDetailsModel?.roundData?.size!!
                                        && courseCurrentHoleIndex > -1
                                    ) {
                                        val roundData =
                                            currentUserRealmRoundDetailsModel?.roundData?.get(
                                                courseCurrentHoleIndex
                                            )

                                        // The hole record is sent as {"roundData":[hole fields
                                        // plus team_id and round_id]} under the "holes-update"
                                        // event. round_id is the current user's round id.
                                        roundData?.toJson()?.apply {
                                            addProperty(
                                                "team_id",
                                                GlobalParams.courseDetailsModel.teamId
                                            )
                                            addProperty(
                                                "round_id",
                                                currentUserRealmRoundDetailsModel?._id
                                            )
                                        }?.let {
                                            val array = JsonArray().apply {
                                                add(it)
                                            }
                                            val data = JsonObject().apply {
                                                add("roundData", array)
                                            }
                                            SocketManager.sendMessage("holes-update", data)
                                        }
                                    }
                                }
                                addDataToLeaderBoard()
                            } else {

                                // Solo rounds skip the socket and speaker steps and only refresh
                                // the local view. The hole read here has no bounds check, so an
                                // out-of-range index ends this branch in the catch.
                                realmRoundDetailsModel = realmDataBaseProvider?.getCurrentRoundDetails(GlobalParams.courseDetailsModel.roundId
                                    )


                                realmRoundDataModel =
                                    realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex)

                                viewerViewModel?.scoreUpdateLiveData?.postValue(realmRoundDetailsModel)

                            }


                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    else -> {}
                }
            }

            // Failed transactions are only logged. Round, hole and widget state keep their
            // previous values.
            override fun onDataSetChangedFailure(type: RealmTransactionType, e: Exception) {
                val realmError=e.toString()
                Log.d("realmError",realmError)
            }
        })
    }



}
