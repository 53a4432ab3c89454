/*
 * Drives score entry for one hole of a golf round: the player edits strokes, putts, drive position
 * and approach position, and the save button turns them into a score record written through the
 * Realm provider. Hole changes and round reloads arrive as LiveData from an activity-scoped
 * ViewModel, and each one ends in setUpUiAccordingToHoleChange, which repaints the screen from the
 * stored hole. A successful Realm update reloads the round and posts it back through the same
 * LiveData. It also shows a summary dialog, may move the selection to the next player in a group,
 * and pushes the hole over the socket. Editing is locked or unlocked per player in group rounds,
 * and a banner reacts to device reconnect states.
 */
package com.jalsano.ui.fragments.main

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.HtmlCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.ImageRequest
import com.jalsano.R
import com.jalsano.data.GlobalParams
import com.jalsano.data.HoleParLiveDataModel
import com.jalsano.data.ReconnectStatus
import com.jalsano.data.ScoreDataModel
import com.jalsano.realm.OnRealmDataSetChangeListener
import com.jalsano.realm.RealmDataBaseProvider
import com.jalsano.realm.RealmRoundDetailsModel
import com.jalsano.realm.RealmTransactionType
import com.jalsano.realm.RealmUserProfileModel
import com.jalsano.socket.SocketManager
import com.jalsano.ui.FriendsActivity
import com.jalsano.ui.adapter.MultiPlayerUserAdapter
import com.jalsano.ui.custom.CustomProgressDialog
import com.jalsano.ui.custom.ScoreSaveDialog
import com.jalsano.ui.custom.view.TriangleViewBottom
import com.jalsano.ui.custom.view.TriangleViewLeft
import com.jalsano.ui.custom.view.TriangleViewRight
import com.jalsano.ui.custom.view.TriangleViewTop
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.jalsano.utils.checkSymbolAccordingToScore
import com.jalsano.utils.isCurrentHoleCompletedForAll
import com.jalsano.utils.isUserInteractionEnabled
import com.jalsano.utils.showToast
import com.jalsano.utils.toJson
import com.jalsano.utils.toProfileName
import com.jalsano.utils.toTrackJson
import com.google.android.material.imageview.ShapeableImageView
import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * The Realm listener is registered in onAttach right after ctx is set. Its handler touches views
 * such as nsvScore, which exist only once onCreateView has bound them.
 */
class ScoreFragment : Fragment() {

    /**
     * block1 and block2 are dimmed and have their input switched off together by
     * setUpAccordingUser when the shown round is not editable.
     */
    private lateinit var block1: ConstraintLayout
    private lateinit var block2: ConstraintLayout
    private lateinit var tvProfileName: TextView
    /**
     * Shows the symbol for strokes against par chosen by setScoreSymbolToUI, or a transparent
     * colour when no symbol applies.
     */
    private lateinit var ivStrokes: ShapeableImageView
    private lateinit var ivProfileImg: ImageView
    private lateinit var tvProfileCity: TextView
    /**
     * Filled by calculateAvgScore: the total over par of completed holes, "E" when even, and "--"
     * when no hole is completed.
     */
    private lateinit var tvTotalCalculatedScore: TextView
    /**
     * The four hole and par labels are nullable and updated with safe calls; each hole/par pair
     * gets the same HTML text.
     */
    private var tvScorecardHole: TextView? = null
    private var tvScorecardPar: TextView? = null
    private var tvScorecardHole1: TextView? = null
    private var tvScorecardPar1: TextView? = null
    private lateinit var scoreCardText: TextView
    private lateinit var drivePositionText: TextView
    private lateinit var approachPositionText: TextView
    private lateinit var scoreText: TextView
    private lateinit var puttsText: TextView
    private lateinit var tvDeviceReconnectText: TextView
    private lateinit var tvDescReconnect: TextView

    /**
     * Created in onAttach. The UPDATE branch of its listener reloads the round and does the
     * follow-up work after a save.
     */
    private var realmDataBaseProvider: RealmDataBaseProvider? = null
    private var progressBar: CustomProgressDialog? = null
    /**
     * The round currently shown. The score-update observer and the Realm UPDATE handler set it,
     * and the UI refresh reads it, as does updateScore for the hole id and the handicap allowance.
     */
    private var roundDetailsModel: RealmRoundDetailsModel? = null
    /**
     * Both observers are attached with observeForever. They are kept here so they can be removed
     * before re-registering and again in onDestroy.
     */
    private var holeChangeObserve: Observer<HoleParLiveDataModel>? = null
    private var scoreUpdateObserver: Observer<RealmRoundDetailsModel>? = null
    /**
     * Zero-based index into roundData for the current hole; the displayed hole number is holeIndex
     * + 1.
     */
    private var holeIndex = 0
    /**
     * Par of the current hole. It sets default strokes, decides whether the fairway row is usable
     * (par above 3), and is stored as the par of a saved score.
     */
    private var holePar = 0
    private lateinit var btnSaveScore: AppCompatButton
    /**
     * Strokes currently entered. It mirrors tvStrokes after each change and must be above zero
     * before a save is allowed.
     */
    private var strokes = 0
    private lateinit var ctx: Context
    private lateinit var nsvScore: NestedScrollView
    private var ivReconnectCross: ImageView? = null
    private lateinit var tvPLayerText: TextView
    private var btnReconnect: AppCompatButton? = null


    //Scorecard Block
    private lateinit var rlMinusStrokes: RelativeLayout
    private lateinit var rlPlusStrokes: RelativeLayout
    private lateinit var rlMinusPutts: RelativeLayout
    private lateinit var rlPlusPutts: RelativeLayout
    private lateinit var tvStrokes: TextView
    private lateinit var tvPutts: TextView

    //DrivingBlock
    private lateinit var llFairways: LinearLayout
    private lateinit var clLeftFairway: ConstraintLayout
    private lateinit var clCenterFairway: ConstraintLayout
    private lateinit var clRightFairway: ConstraintLayout


    private lateinit var ivLeftIcon: ImageView
    private lateinit var ivCenterIcon: ImageView
    private lateinit var ivRightIcon: ImageView


    private lateinit var tvLeftFairway: TextView
    private lateinit var tvCenterFairway: TextView
    private lateinit var tvRightFairway: TextView

    private lateinit var rlLeftActive: TriangleViewLeft
    private lateinit var rlTopActive: TriangleViewTop
    private lateinit var rlBottomActive: TriangleViewBottom
    private lateinit var rlRightActive: TriangleViewRight
    /**
     * Fairway and approach flags are 0 or 1, and at most one per group is set because each select
     * method clears all of them first. They are copied straight into the saved score.
     */
    private var fairwayLeft = 0
    private var fairwayCenter = 0
    private var fairwayRight = 0
    private var approachPositionGreen = 0
    private var approachPositionLeft = 0
    private var approachPositionRight = 0
    private var approachPositionShort = 0
    private var approachPositionLong = 0

    private lateinit var cardApproachPosition: LinearLayout
    private lateinit var tvLeft: TextView
    private lateinit var tvRight: TextView
    private lateinit var tvGreen: TextView
    private lateinit var tvTop: TextView
    private lateinit var tvBottom: TextView

    private lateinit var clApproachGreen: ConstraintLayout
    /**
     * Null until initViewModel runs, and it stays null without an activity; every use goes through
     * a safe call.
     */
    private var viewModel: ViewerViewModel? = null
    private var clReconnectBlock: ConstraintLayout? = null

    private var rvPlayer: RecyclerView ?=null
    private var clProfile:ConstraintLayout ?=null
    private var clPlayer:ConstraintLayout ?=null
    /**
     * Exists only for group rounds; it is created in initMultiUserAdapter and refreshed by the
     * new-user and user-change observers.
     */
    private var multiPlayerUserAdapter: MultiPlayerUserAdapter? = null
    private var rlAddPlayer:RelativeLayout ?=null
    /**
     * Attached with observeForever, so it is removed before re-registering and in onDestroy.
     */
    private var reconnectObserver : Observer<ReconnectStatus> ?=null

    /**
     * Pseudo selections for onSelectFairway outside the side codes 1–3. Both clear every fairway
     * flag; the first keeps the row at full alpha and the second dims it to half for holes of par
     * 3 or less.
     */
    private val fairwayClickableTAG = 20
    private val fairwayNotClickableTAG = 21

    /**
     * putts lives in the companion object, so one value is shared by every ScoreFragment instance;
     * -1 is its value before any hole sets it.
     */
    companion object {
        var putts = -1
    }

    override fun onAttach(context: Context) {
        ctx = context
        // initRealm runs before super.onAttach and needs nothing from the view, only ctx.
        initRealm()
        super.onAttach(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // initView also builds the progress dialog and applies dark-mode colours, so ctx must
        // already be set by onAttach.
        val view = inflater.inflate(R.layout.fragment_score, container, false)
        initView(view)
        return view

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // initViewModel must run before any observer is attached, because observers are attached
        // through viewModel with safe calls and silently skip when it is null.
        setUpLanguage()
        initViewModel()
        onClickScoreCard()
        onClickFairways()
        onClickApproachPositionGreen()
        onClickApproachPositionBox()
        holeChangeObserver()
        profileSetUpListener()
        onScoreUpdateListener()
        onClicks()
        // The player list, new-player and user-change observers exist only in group rounds; the
        // reconnect observer is attached for every round.
        if (GlobalParams.courseDetailsModel.is_group) {
            initMultiUserAdapter()
            onNewUserAdded()
            onObserveUserChange()
        }
        observeReconnectionAll()
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Builds the player list adapter over the shared leaderboard list. A tap passes its position
     * with flag 1, so a position equal to the list size opens the friends screen. With more than
     * one player the list is shown and the single profile block and add button are hidden;
     * otherwise the profile and add button are shown.
     */
    private fun initMultiUserAdapter() {
        multiPlayerUserAdapter = MultiPlayerUserAdapter(
            GlobalParams.leaderBoardList,
            ctx,
            object : MultiPlayerUserAdapter.OnPlayerSelectListener {
                override fun onPlayerSelect(position: Int) {
                    playerSelection(Pair(position, 1))
                }

            },
            isLeader = GlobalParams.courseDetailsModel.is_creator
        )
        rvPlayer?.adapter = multiPlayerUserAdapter

        if (GlobalParams.leaderBoardList.size > 1) {
            clPlayer?.visibility = View.VISIBLE
            clProfile?.visibility = View.GONE
            rlAddPlayer?.visibility = View.GONE
        } else {
            clProfile?.visibility = View.VISIBLE
            rlAddPlayer?.visibility = View.VISIBLE
        }
    }

    /**
     * Selects the player at position.first; position.second is 1 only for a direct tap. If that
     * player is already selected, it retries with the next index and flag 0, so the retry can walk
     * to the end of the list but never opens the friends screen. Example with 3 players and player
     * 1 selected: a tap on 1 calls (2,0), which selects player 2 if its round is found locally.
     */
    private fun playerSelection(position: Pair<Int, Int>) {

        if (position.first > -1 && position.first < GlobalParams.leaderBoardList.size) {
            if (!GlobalParams.leaderBoardList[position.first].isSelected) {
                // The round must exist locally. When it does not, the selection and roundId stay
                // unchanged, but the hole-completion check below still runs.
                val currentRoundDetails =
                    realmDataBaseProvider?.getCurrentRoundDetails(GlobalParams.leaderBoardList[position.first].roundId)
                if (currentRoundDetails != null) {
                    // roundId is global, so later Realm reloads and saves in updateScore follow
                    // the newly selected player.
                    GlobalParams.courseDetailsModel.roundId =
                        GlobalParams.leaderBoardList[position.first].roundId
                    // Clears every flag first, so exactly one entry is selected after this block.
                    GlobalParams.leaderBoardList.forEach {
                        it.isSelected = false
                    }
                    GlobalParams.leaderBoardList[position.first].isSelected = true
                    // For the creator, a round already saved becomes view-only; other users keep
                    // their current isViewer value.
                    if (GlobalParams.courseDetailsModel.is_creator) {
                        GlobalParams.courseDetailsModel.isViewer =
                            currentRoundDetails.isRoundSave ?: false
                    }
                    // Posting to both LiveData refreshes the hole UI through the score observer.
                    // It also reapplies edit locking and refreshes the list through the
                    // user-change observer.
                    viewModel?.scoreUpdateLiveData?.postValue(currentRoundDetails)
                    viewModel?.onUserChangeLiveData?.postValue(currentRoundDetails)
                }
                // When the team check for the current hole returns true, saveScoreLiveData
                // receives true. An empty team id is passed when teamId is null.
                if (realmDataBaseProvider?.getCurrentTeamDetails(GlobalParams.courseDetailsModel.teamId ?: "")
                        ?.isCurrentHoleCompletedForAll(holeIndex) == true
                ) {
                    viewModel?.saveScoreLiveData?.postValue(true)
                }
            } else {
                // Retries on the next index with flag 0, so running past the last player never
                // opens the friends screen.
                this.playerSelection(Pair(position.first + 1,0))
            }
        } else if (position.first > -1 && position.first == GlobalParams.leaderBoardList.size && position.second == 1) {
            startActivity(Intent(requireActivity(), FriendsActivity::class.java))
        }

    }

    /**
     * Scoped to the activity, so the same ViewerViewModel instance is shared with the activity and
     * with any fragment asking the same activity. Without an activity a toast shows and viewModel
     * stays null, which turns every later LiveData call into a no-op.
     */
    private fun initViewModel() {
        if (activity != null) {
            viewModel = ViewModelProvider(requireActivity()).get(
                ViewerViewModel::class.java
            )
        } else {
            Toast.makeText(ctx, "Null Activity", Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Removes a previous observer first, so a recreated view does not add a second one.
     * observeForever is not tied to a lifecycle, so onDestroy removes it as well.
     */
    private fun onScoreUpdateListener() {
        scoreUpdateObserver?.let { viewModel?.scoreUpdateLiveData?.removeObserver(it) }
        scoreUpdateObserver = Observer {
            roundDetailsModel = it
            if (roundDetailsModel != null) {
                // setUpUiAccordingToHoleChange expects the 1-based hole number, while data lookups
                // inside it use holeIndex.
                setUpUiAccordingToHoleChange(holeIndex + 1)
                roundDetailsModel?.user_profile?.let { it1 -> setUpProfile(it1) }
            }
        }
        viewModel?.scoreUpdateLiveData?.observeForever(scoreUpdateObserver!!)
    }

    /**
     * Sums strokes minus par over completed holes. integer stays null until a completed hole is
     * seen, which separates "--" from an even total. Example: 5 strokes on a par 4 and 3 on a par
     * 4 give i = 0 and show "E". A total of 120 over shows "+99", while totals under par are shown
     * uncapped, such as -3.
     */
    private fun calculateAvgScore(roundDetailsModel: RealmRoundDetailsModel) {
        var integer: Int? = null
        var i = 0
        roundDetailsModel.roundData!!.forEach {
            if (it.isCompleted == true) {
                integer = (it.strokes!! - it.par!!)
                i += integer!!
            }
        }
        if (integer != null) {
            if (i == 0) {
                tvTotalCalculatedScore.text = "E"
            } else {
                if (i > 0) {
                    tvTotalCalculatedScore.text = "+${99.coerceAtMost(i)}"
                } else {
                    tvTotalCalculatedScore.text = i.toString()
                }
            }

        } else {
            tvTotalCalculatedScore.text = "--"
        }


    }

    /**
     * Binds view fields by id and creates the progress dialog. It must run before any listener or
     * observer is set up in onViewCreated.
     */
    private fun initView(view: View) {
        block1 = view.findViewById(R.id.cl_scorecard_block_1)
        block2 = view.findViewById(R.id.cl_scorecard_block_2)
        tvProfileName = view.findViewById(R.id.tv_profile_name)
        ivProfileImg = view.findViewById(R.id.iv_profile)
        tvProfileCity = view.findViewById(R.id.tv_city)
        tvTotalCalculatedScore = view.findViewById(R.id.tv_calculated_score)
        progressBar = CustomProgressDialog(ctx)
        rlMinusStrokes = view.findViewById(R.id.rl_minus)
        rlPlusStrokes = view.findViewById(R.id.rl_plus)
        rlMinusPutts = view.findViewById(R.id.rl_minus1)
        rlPlusPutts = view.findViewById(R.id.rl_plus1)
        tvStrokes = view.findViewById(R.id.tv_strokes)
        tvPutts = view.findViewById(R.id.tv_putts)
        ivStrokes = view.findViewById(R.id.iv_strokes)

        llFairways = view.findViewById(R.id.ll_fairways)
        clLeftFairway = view.findViewById(R.id.cl_left_fairways)
        ivLeftIcon = view.findViewById(R.id.iv_left)
        tvLeftFairway = view.findViewById(R.id.tv_left_fairway)
        clCenterFairway = view.findViewById(R.id.cl_center_fairways)
        ivCenterIcon = view.findViewById(R.id.iv_center)
        tvCenterFairway = view.findViewById(R.id.tv_center_fairway)
        clRightFairway = view.findViewById(R.id.cl_right_fairways)
        ivRightIcon = view.findViewById(R.id.iv_right)
        tvRightFairway = view.findViewById(R.id.tv_right_fairway)
        cardApproachPosition = view.findViewById(R.id.card_approach_position)

        clApproachGreen = view.findViewById(R.id.cl_avg_regulation)
        tvGreen = view.findViewById(R.id.tv_green)
        tvLeft = view.findViewById(R.id.tv_left)
        tvRight = view.findViewById(R.id.tv_right)
        tvTop = view.findViewById(R.id.tv_long)
        tvBottom = view.findViewById(R.id.tv_short)
        btnSaveScore = view.findViewById(R.id.btn_save_score)
        scoreCardText = view.findViewById(R.id.scorecard_text)
        drivePositionText = view.findViewById(R.id.drive_position_text)
        approachPositionText = view.findViewById(R.id.approach_position_text)
        scoreText = view.findViewById(R.id.score_text)
        puttsText = view.findViewById(R.id.putts_text)
        rvPlayer = view.findViewById(R.id.rv_player)
        clPlayer = view.findViewById(R.id.cl_player)
        rlTopActive = view.findViewById(R.id.triangle_top)
        rlBottomActive = view.findViewById(R.id.triangle_bottom)
        rlLeftActive = view.findViewById(R.id.triangle_left)
        rlRightActive = view.findViewById(R.id.triangle_right)
        nsvScore = view.findViewById(R.id.nsv_score)
        ivReconnectCross = view.findViewById(R.id.iv_reconnect_cross)
        btnReconnect = view.findViewById(R.id.btn_reconnect)
        clReconnectBlock = view.findViewById(R.id.cl_reconnect_block)
        tvScorecardHole = view.findViewById(R.id.tv_scorecard_hole_no)
        tvScorecardPar = view.findViewById(R.id.tv_scorecard_par)
        tvScorecardHole1 = view.findViewById(R.id.tv_scorecard_hole_no_1)
        tvScorecardPar1 = view.findViewById(R.id.tv_scorecard_par_1)
        clProfile = view.findViewById(R.id.cl_profile)
        rlAddPlayer = view.findViewById(R.id.rl_add)
        tvDeviceReconnectText = view.findViewById(R.id.tv_device_reconnect_text)
        tvDescReconnect = view.findViewById(R.id.tv_desc_reconnect)
        tvPLayerText = view.findViewById(R.id.tv_header_shot)

        // In every mode except 0, the four approach triangles start with the c_E4 colour, and
        // requestLayout is called so they are laid out again.
        if (GlobalParams.courseDetailsModel.isDarkMode != 0) {
            rlTopActive.setBackgroundColor(ctx.getColor(R.color.c_E4))
            rlBottomActive.setBackgroundColor(ctx.getColor(R.color.c_E4))
            rlLeftActive.setBackgroundColor(ctx.getColor(R.color.c_E4))
            rlRightActive.setBackgroundColor(ctx.getColor(R.color.c_E4))
            rlTopActive.requestLayout()
            rlLeftActive.requestLayout()
            rlBottomActive.requestLayout()
            rlRightActive.requestLayout()
        }
    }

    /**
     * Creates the provider and registers its change listener. Only RealmTransactionType.UPDATE is
     * acted on, and failures are only logged.
     */
    private fun initRealm() {
        realmDataBaseProvider = RealmDataBaseProvider()
        realmDataBaseProvider?.init(object : OnRealmDataSetChangeListener {
            override fun onDataSetChangedSuccess(type: RealmTransactionType) {
                when (type) {
                    RealmTransactionType.UPDATE -> {
                        // Reloads the round by the global roundId, so after a group player switch
                        // it reads the newly selected round.
                        roundDetailsModel = realmDataBaseProvider?.getCurrentRoundDetails(
                            GlobalParams.courseDetailsModel.roundId
                        )
                        // The hole is captured before posting; it feeds the badge choice and the
                        // save dialog below.
                        val currentHole = roundDetailsModel?.roundData?.get(holeIndex)
                        viewModel?.scoreUpdateLiveData?.postValue(roundDetailsModel)
                        // Posts true for a solo round and false for a group round. For a group
                        // round, a non-creator gets true again further below.
                        viewModel?.saveScoreLiveData?.postValue(
                                !(roundDetailsModel?.is_group == true)
                        )
                        // Scrolls the score screen back to the top after each update.
                        nsvScore.smoothScrollTo(0, 0)
                        // Picks the dialog badge by checking the hole's result flags in this
                        // order: eagle, ace on a par 3, birdie, bogey, double bogey, triple bogey,
                        // over. Mode 2 takes one drawable set and every other mode takes the
                        // other, and 0 means no badge. Double bogey, triple bogey and over share
                        // the double-square drawables.
                        val eagleBack = if (currentHole?.user_eagle == 1) {
                            if (GlobalParams.courseDetailsModel.isDarkMode == 2) {
                                R.drawable.double_circle
                            } else {
                                R.drawable.double_circle_black
                            }
                        } else if (currentHole?.user_ace == 1 && currentHole.par == 3) {
                            if (GlobalParams.courseDetailsModel.isDarkMode == 2) {
                                R.drawable.double_circle
                            } else {
                                R.drawable.double_circle_black
                            }
                        } else if (currentHole?.user_birdie == 1) {
                            if (GlobalParams.courseDetailsModel.isDarkMode == 2) {
                                R.drawable.circle
                            } else {
                                R.drawable.circle_black
                            }
                        } else if (currentHole?.user_bogey == 1) {
                            if (GlobalParams.courseDetailsModel.isDarkMode == 2) {
                                R.drawable.square
                            } else {
                                R.drawable.square_black
                            }
                        } else if (currentHole?.user_double_bogey == 1) {
                            if (GlobalParams.courseDetailsModel.isDarkMode == 2) {
                                R.drawable.double_square
                            } else {
                                R.drawable.double_square_black
                            }
                        } else if (currentHole?.user_triple_bogey == 1) {
                            if (GlobalParams.courseDetailsModel.isDarkMode == 2) {
                                R.drawable.double_square
                            } else {
                                R.drawable.double_square_black
                            }
                        } else if (currentHole?.user_over == 1) {
                            if (GlobalParams.courseDetailsModel.isDarkMode == 2) {
                                R.drawable.double_square
                            } else {
                                R.drawable.double_square_black
                            }
                        } else {
                            0
                        }
                        // The dialog is always built but shown only when the leaderboard has at
                        // most one entry, so group rounds with several players skip it.
                        ScoreSaveDialog(ctx).apply {
                            setDataModel(
                                ScoreSaveDialog.ScoreDataModel(
                                    roundDetailsModel?.user_profile?.first_name ?: "",
                                    roundDetailsModel?.user_profile?.profile_image ?: "",
                                    currentHole?.hole ?: 0, currentHole?.strokes ?: 0,
                                    currentHole?.putts ?: 0, eagleBack, true
                                )
                            )
                            if (GlobalParams.leaderBoardList.size <= 1) {
                                this.show()
                            }
                        }

                        // In a multi-player round, only the creator moves the selection on: to the
                        // index after the selected player, wrapping to 0 after the last. Example
                        // with 3 players and player 2 selected: 2 is not below 2, so player 0 is
                        // selected.
                        if (GlobalParams.leaderBoardList.size > 1) {
                            if (GlobalParams.courseDetailsModel.is_creator) {
                                var index = GlobalParams.leaderBoardList.mapIndexedNotNull { index, pair ->
                                    if (pair.isSelected) {
                                        index
                                    } else {
                                        null
                                    }
                                }
                                // index holds the positions of all selected entries; only the
                                // first is used.
                                if (index[0] < GlobalParams.leaderBoardList.size - 1) {
                                    playerSelection(
                                        Pair(
                                            index[0] + 1,
                                            0
                                        )
                                    )
                                } else {
                                    playerSelection(Pair(0,0))
                                }
                            }
                        }

                        if (roundDetailsModel?.is_group == true) {
                            if (!GlobalParams.courseDetailsModel.is_creator) {
                                viewModel?.saveScoreLiveData?.postValue(true)
                            }
                        }

                        // Hole data goes to the socket only for team rounds. The hole's JSON gets
                        // a team_id property and is wrapped in a one-item array under roundData,
                        // then sent as holes-update.
                        if (GlobalParams.courseDetailsModel.teamId != null) {
                            if (SocketManager.isConnected()) {
                                // The size check keeps get(holeIndex) inside the round's hole
                                // list.
                                if (holeIndex < roundDetailsModel?.roundData?.size!!) {
                                    val jsonObject =
                                        roundDetailsModel?.roundData?.get(holeIndex)?.toJson()
                                    jsonObject?.addProperty(
                                        "team_id",
                                        GlobalParams.courseDetailsModel.teamId
                                    )
                                    val jsonArray = JsonArray()
                                    jsonArray.add(jsonObject)
                                    val json = JsonObject()
                                    json.add("roundData", jsonArray)
                                    if (jsonObject != null) {
                                        SocketManager.sendMessage("holes-update", json)
                                    }
                                }
                            }
                            // sendUserTrackDataToSocket checks the socket connection itself, so it
                            // is called even when the connection check above failed.
                            sendUserTrackDataToSocket()
                        }

                    }

                    else -> {

                    }
                }
            }

            override fun onDataSetChangedFailure(type: RealmTransactionType, e: Exception) {
                Log.e("realmError", e.toString())
            }
        })
    }

    /**
     * holeChangeLiveData supplies the zero-based hole and its par. Both are stored before the
     * refresh because setUpUiAccordingToHoleChange reads holePar for defaults and for the fairway
     * state.
     */
    private fun holeChangeObserver() {
        holeChangeObserve?.let { viewModel?.holeChangeLiveData?.removeObserver(it) }
        holeChangeObserve = Observer {
            holeIndex = it.hole
            holePar = it.par
            setUpUiAccordingToHoleChange(holeIndex + 1)
        }
        viewModel?.holeChangeLiveData?.observeForever(holeChangeObserve!!)
    }

    private fun profileSetUpListener() {
        viewModel?.profileSetUpLiveData?.observe(viewLifecycleOwner) { }
    }

    /**
     * Repaints the hole screen. The button label and the hole and par headers are always updated.
     * The score controls are updated only when a round is loaded and holeIndex is inside its hole
     * list.
     */
    @SuppressLint("SetTextI18n")
    private fun setUpUiAccordingToHoleChange(holeNo: Int) {
        // Without a language model, the button label falls back to fixed English text.
        btnSaveScore.text = if (GlobalParams.languageModel != null) {
            GlobalParams.languageModel?.save_hole + " $holeNo"
        } else {
            "SAVE HOLE $holeNo"
        }
        // The number is wrapped in bold tags and parsed with HtmlCompat in legacy mode, so only
        // the number renders bold.
        val scoreCardHole = "${GlobalParams.languageModel?.hole} <b>$holeNo</b>"
        val scoreCardPar = "${GlobalParams.languageModel?.par} <b>$holePar</b>"
        tvScorecardHole?.setText(HtmlCompat.fromHtml(scoreCardHole, HtmlCompat.FROM_HTML_MODE_LEGACY))
        tvScorecardPar?.setText(HtmlCompat.fromHtml(scoreCardPar, HtmlCompat.FROM_HTML_MODE_LEGACY))
        tvScorecardHole1?.setText(HtmlCompat.fromHtml(scoreCardHole, HtmlCompat.FROM_HTML_MODE_LEGACY))
        tvScorecardPar1?.setText(HtmlCompat.fromHtml(scoreCardPar, HtmlCompat.FROM_HTML_MODE_LEGACY))

        if (roundDetailsModel != null && holeIndex < roundDetailsModel?.roundData?.size!!) {
            // The total score label is recomputed on every refresh from all completed holes of the
            // round.
            calculateAvgScore(roundDetailsModel!!)
            // A hole with stored strokes shows its saved strokes and putts. An unplayed hole
            // starts at par strokes and 2 putts, or 0 putts when par is 0. Example: an unplayed
            // par 4 shows 4 strokes and 2 putts.
            if (roundDetailsModel?.roundData?.get(holeIndex)?.strokes!! > 0) {
                tvStrokes.text = roundDetailsModel?.roundData?.get(holeIndex)?.strokes?.toString()
                this.strokes = roundDetailsModel?.roundData?.get(holeIndex)?.strokes?: 0
                tvPutts.text = roundDetailsModel?.roundData?.get(holeIndex)?.putts?.toString()
                putts = roundDetailsModel?.roundData?.get(holeIndex)?.putts?: 0
            } else {
                this.strokes = holePar
                tvStrokes.text = this.strokes.toString()
                putts = if(holePar == 0) 0 else 2
                tvPutts.text = putts.toString()
            }
            // Must follow the strokes update, since the symbol is computed from strokes and
            // holePar.
            setScoreSymbolToUI()
            // A stored fairway is restored in the order center, left, right. With none stored, a
            // par above 3 leaves the row active and empty; otherwise it is dimmed.
            if(roundDetailsModel?.roundData?.get(holeIndex)?.fairwayCenter!!>0){
                onSelectFairway(2)
            }else{
                if(roundDetailsModel?.roundData?.get(holeIndex)?.fairwayLeft!!>0){
                    onSelectFairway(1)
                }else{
                    if(roundDetailsModel?.roundData?.get(holeIndex)?.fairwayRight!!>0){
                        onSelectFairway(3)
                    }else{
                        if(holePar > 3){
                            onSelectFairway(fairwayClickableTAG)
                        }else{
                            onSelectFairway(fairwayNotClickableTAG)
                        }
                    }
                }
            }

            // A stored approach position is restored in the order green, left, right, long, short.
            // Code 5 matches no highlight case in onSelectApproachPosition, so it only resets all
            // five flags and colours.
            if(roundDetailsModel?.roundData?.get(holeIndex)?.approach_position_green!!>0){
                onSelectApproachPosition(0)
            }else{
                if(roundDetailsModel?.roundData?.get(holeIndex)?.approach_position_left!!>0){
                    onSelectApproachPosition(1)
                }else{
                    if(roundDetailsModel?.roundData?.get(holeIndex)?.approach_position_right!!>0){
                        onSelectApproachPosition(2)
                    }else{
                        if(roundDetailsModel?.roundData?.get(holeIndex)?.approach_position_long!!>0){
                            onSelectApproachPosition(3)
                        }else{
                            if(roundDetailsModel?.roundData?.get(holeIndex)?.approach_position_short!!>0){
                                onSelectApproachPosition(4)
                            }else{
                                onSelectApproachPosition(5)
                            }
                        }
                    }
                }
            }
            // Edit locking applies only to group rounds. A creator can edit any player's hole
            // unless isViewer is set. Any other user can edit only when not a viewer and only the
            // round whose userId matches the course userId.
            if (GlobalParams.courseDetailsModel.is_group) {
                if (GlobalParams.courseDetailsModel.is_creator) {
                    if (GlobalParams.courseDetailsModel.isViewer) {
                        setUpAccordingUser(false)
                    } else {
                        setUpAccordingUser(true)
                    }
                } else {
                    if (GlobalParams.courseDetailsModel.isViewer) {
                        setUpAccordingUser(false)
                    } else {
                        setUpAccordingUser(GlobalParams.courseDetailsModel.userId == roundDetailsModel?.userId)
                    }
                }
            }
        }

    }

    /**
     * checkSymbolAccordingToScore returns a drawable id; a value of 0 or less clears the image
     * with a transparent colour.
     */
    private fun setScoreSymbolToUI() {
        val symbolView = checkSymbolAccordingToScore(strokes, holePar)
        if (symbolView > 0) {
            ivStrokes.setImageResource(symbolView)
        } else {
            ivStrokes.setImageResource(R.color.transparent)
        }
    }

    /**
     * Saving needs at least one stroke; otherwise a localized toast asks for strokes. The
     * reconnect button and the cross only post a status, which the reconnect observer turns into
     * UI changes.
     */
    private fun onClicks() {
        btnSaveScore.setOnClickListener {
            if (strokes > 0) {
                updateScore()
            } else {
                showToast(GlobalParams.languageModel?.please_enter_stroke)
            }

        }

        btnReconnect?.setOnClickListener {
            viewModel?.deviceReconnectLiveData?.postValue(
                ReconnectStatus.RECONNECT
            )
        }

        ivReconnectCross?.setOnClickListener {
            viewModel?.deviceReconnectLiveData?.postValue(
                ReconnectStatus.DISMISS
            )
        }

        rlAddPlayer?.setOnClickListener {
            startActivity(Intent(requireActivity(),FriendsActivity::class.java))
        }
    }

    /**
     * The shown text is the source of truth: each tap parses the displayed number, changes it, and
     * writes both the field and the text back.
     */
    private fun onClickScoreCard() {
        rlMinusStrokes.setOnClickListener {
            var strökesCount = tvStrokes.text.toString().toInt()
            // Strokes can go down only from 2..99, so they never fall below 1. If the new strokes
            // equal the shown putts, putts drop to strokes − 1 so putts stay below strokes.
            // Example: 3 strokes and 2 putts become 2 strokes and 1 putt.
            if (strökesCount in 2..99) {
                strökesCount -= 1
                strokes = strökesCount
                tvStrokes.text = strokes.toString()
                if (strokes == tvPutts.text.toString().toInt()) {
                    putts = strokes - 1
                    tvPutts.text = putts.toString()
                }
                setScoreSymbolToUI()
            }
        }

        rlPlusStrokes.setOnClickListener {
            var strökesCount = tvStrokes.text.toString().toInt()
            // Strokes can rise to at most 99; putts are left unchanged.
            if (strökesCount in 0..98) {
                strökesCount += 1
                strokes = strökesCount
                tvStrokes.text = strokes.toString()
                setScoreSymbolToUI()
            }
        }

        rlMinusPutts.setOnClickListener {
            val puttsCount = tvPutts.text.toString().toInt()
            // Putts can go down only from 1..98, so 0 is the lowest value.
            if (puttsCount in 1..98) {
                putts = puttsCount - 1
                tvPutts.text = putts.toString()
            }
        }

        // A putt is added only while the result stays below strokes; with 4 strokes and 3 putts
        // the tap is ignored.
        rlPlusPutts.setOnClickListener {
            val strökesCount = tvStrokes.text.toString().toInt()
            val puttsCount = tvPutts.text.toString().toInt() + 1
            if (puttsCount < strökesCount) {
                putts = puttsCount
                tvPutts.text = putts.toString()
            }
        }
    }



    /**
     * Fairway taps are ignored on holes of par 3 or less, matching the dimmed state set during the
     * refresh.
     */
    private fun onClickFairways() {
        clLeftFairway.setOnClickListener {
            if(holePar>3){
                onSelectFairway(1)
            }
        }

        clCenterFairway.setOnClickListener {

            if(holePar>3){
                onSelectFairway(2)
            }
        }

        clRightFairway.setOnClickListener {

            if(holePar>3){
                onSelectFairway(3)
            }
        }
    }

    private fun onClickApproachPositionGreen() {
        clApproachGreen.setOnClickListener {
            onSelectApproachPosition(0)
        }
    }

    /**
     * Box sides map to approach codes 1 left, 2 right, 3 long (top) and 4 short (bottom); the
     * green area uses 0.
     */
    private fun onClickApproachPositionBox() {
        tvLeft.setOnClickListener {
            onSelectApproachPosition(1)
        }
        tvRight.setOnClickListener {
            onSelectApproachPosition(2)
        }
        tvTop.setOnClickListener {
            onSelectApproachPosition(3)
        }
        tvBottom.setOnClickListener {
            onSelectApproachPosition(4)
        }
    }

    /**
     * Clears the three fairway flags and backgrounds, then highlights the chosen side (1 left, 2
     * center, 3 right) and sets its flag. In modes 0 and 2, all texts and icon tints are reset
     * first and the chosen side gets mode-specific colours. Other modes change only the chosen
     * background.
     */
    private fun onSelectFairway(i: Int) {
        fairwayLeft = 0
        fairwayRight = 0
        fairwayCenter = 0
        clLeftFairway.setBackgroundResource(R.color.transparent)
        clCenterFairway.setBackgroundResource(R.color.transparent)
        clRightFairway.setBackgroundResource(R.color.transparent)
        // Alpha is reset to full, so a dim left by the not-clickable tag is undone for any real
        // selection.
        llFairways.alpha = 1f
        if(GlobalParams.courseDetailsModel.isDarkMode == 0 || GlobalParams.courseDetailsModel.isDarkMode == 2){
            tvRightFairway.setTextColor(ctx.getColor(R.color.c_FF))
            tvCenterFairway.setTextColor(ctx.getColor(R.color.c_FF))
            tvLeftFairway.setTextColor(ctx.getColor(R.color.c_FF))
            ivRightIcon.backgroundTintList = AppCompatResources.getColorStateList(ctx, R.color.c_FF)
            ivCenterIcon.backgroundTintList = AppCompatResources.getColorStateList(ctx, R.color.c_FF)
            ivLeftIcon.backgroundTintList = AppCompatResources.getColorStateList(ctx, R.color.c_FF)
        }
        when (i) {
            1 -> {
                when(GlobalParams.courseDetailsModel.isDarkMode){
                    0 -> {
                        clLeftFairway.setBackgroundResource(R.color.c_FF)
                        tvLeftFairway.setTextColor(ctx.getColor(R.color.c_OD))
                        ivLeftIcon.backgroundTintList = AppCompatResources.getColorStateList(ctx, R.color.c_OD)

                    }
                    2 -> {
                        clLeftFairway.setBackgroundResource(R.color.c_FF)
                        tvLeftFairway.setTextColor(ctx.getColor(R.color.c_00))
                        ivLeftIcon.backgroundTintList = AppCompatResources.getColorStateList(ctx, R.color.c_00)

                    }
                    else -> {
                        clLeftFairway.setBackgroundResource(R.color.c_FF)
                    }
                }
                fairwayLeft = 1
            }

            2 -> {
                when(GlobalParams.courseDetailsModel.isDarkMode){
                    0 -> {
                        clCenterFairway.setBackgroundResource(R.color.c_FF)
                        tvCenterFairway.setTextColor(ctx.getColor(R.color.c_OD))
                        ivCenterIcon.backgroundTintList = AppCompatResources.getColorStateList(ctx, R.color.c_OD)

                    }
                    2 -> {
                        clCenterFairway.setBackgroundResource(R.color.c_FF)
                        tvCenterFairway.setTextColor(ctx.getColor(R.color.c_00))
                        ivCenterIcon.backgroundTintList = AppCompatResources.getColorStateList(ctx, R.color.c_00)

                    }
                    else -> {
                        clCenterFairway.setBackgroundResource(R.color.c_FF)
                    }
                }
                fairwayCenter = 1
            }

            3 -> {
                when(GlobalParams.courseDetailsModel.isDarkMode){
                    0 -> {
                        clRightFairway.setBackgroundResource(R.color.c_FF)
                        tvRightFairway.setTextColor(ctx.getColor(R.color.c_OD))
                        ivRightIcon.backgroundTintList = AppCompatResources.getColorStateList(ctx, R.color.c_OD)

                    }
                    2 -> {
                        clRightFairway.setBackgroundResource(R.color.c_FF)
                        tvRightFairway.setTextColor(ctx.getColor(R.color.c_00))
                        ivRightIcon.backgroundTintList = AppCompatResources.getColorStateList(ctx, R.color.c_00)

                    }
                    else -> {
                        clRightFairway.setBackgroundResource(R.color.c_FF)
                    }
                }
                fairwayRight = 1
            }

            // The two tags select nothing; they only set alpha, with the flags already cleared
            // above.
            fairwayClickableTAG -> {
                llFairways.alpha = 1f
                fairwayLeft = 0
                fairwayRight = 0
                fairwayCenter = 0
            }

            fairwayNotClickableTAG -> {
                llFairways.alpha = 0.5f
                fairwayLeft = 0
                fairwayRight = 0
                fairwayCenter = 0
            }
        }
    }

    /**
     * Repaints the approach card in two passes. First every triangle and text goes to the mode's
     * base colours and all five flags are cleared. Then the chosen position (0 green, 1 left, 2
     * right, 3 long, 4 short) is highlighted and its flag set. Any other value leaves nothing
     * highlighted, and in mode 1 the texts keep their current colour.
     */
    private fun onSelectApproachPosition(i: Int) {
        when (GlobalParams.courseDetailsModel.isDarkMode) {
            0 -> {
                rlTopActive.setBackgroundColor(ctx.getColor(R.color.c_OD))
                rlBottomActive.setBackgroundColor(ctx.getColor(R.color.c_OD))
                rlLeftActive.setBackgroundColor(ctx.getColor(R.color.c_OD))
                rlRightActive.setBackgroundColor(ctx.getColor(R.color.c_OD))
                tvGreen.setTextColor(ctx.getColor(R.color.c_FF))
                tvLeft.setTextColor(ctx.getColor(R.color.c_FF))
                tvRight.setTextColor(ctx.getColor(R.color.c_FF))
                tvTop.setTextColor(ctx.getColor(R.color.c_FF))
                tvBottom.setTextColor(ctx.getColor(R.color.c_FF))
            }
            2 -> {
                rlTopActive.setBackgroundColor(ctx.getColor(R.color.black))
                rlBottomActive.setBackgroundColor(ctx.getColor(R.color.black))
                rlLeftActive.setBackgroundColor(ctx.getColor(R.color.black))
                rlRightActive.setBackgroundColor(ctx.getColor(R.color.black))
                tvGreen.setTextColor(ctx.getColor(R.color.c_FF))
                tvLeft.setTextColor(ctx.getColor(R.color.c_FF))
                tvRight.setTextColor(ctx.getColor(R.color.c_FF))
                tvTop.setTextColor(ctx.getColor(R.color.c_FF))
                tvBottom.setTextColor(ctx.getColor(R.color.c_FF))
            }
            1 -> {
                rlTopActive.setBackgroundColor(ctx.getColor(R.color.c_E4))
                rlBottomActive.setBackgroundColor(ctx.getColor(R.color.c_E4))
                rlLeftActive.setBackgroundColor(ctx.getColor(R.color.c_E4))
                rlRightActive.setBackgroundColor(ctx.getColor(R.color.c_E4))
            }
        }
        // The green box returns to its plain drawable before the selection, so switching away from
        // green removes its highlight.
        clApproachGreen.setBackgroundResource(R.drawable.box_fill_dark_20)
        approachPositionGreen = 0
        approachPositionLeft = 0
        approachPositionRight = 0
        approachPositionShort = 0
        approachPositionLong = 0
        when (i) {
            0 -> {
                clApproachGreen.setBackgroundResource(R.drawable.box_fill_dark_2_20)
                approachPositionGreen = 1
                if (GlobalParams.courseDetailsModel.isDarkMode == 0) {
                    tvGreen.setTextColor(ctx.getColor(R.color.c_OD))
                } else if (GlobalParams.courseDetailsModel.isDarkMode == 2) {
                    tvGreen.setTextColor(ctx.getColor(R.color.c_00))
                }
            }
            1 -> {
                approachPositionLeft = 1
                when (GlobalParams.courseDetailsModel.isDarkMode) {
                    0 -> {
                        rlLeftActive.setBackgroundColor(ctx.getColor(R.color.c_FF))
                        tvLeft.setTextColor(ctx.getColor(R.color.c_OD))
                    }
                    2 -> {
                        rlLeftActive.setBackgroundColor(ctx.getColor(R.color.c_FF))
                        tvLeft.setTextColor(ctx.getColor(R.color.c_00))
                    }
                    else -> {
                        rlLeftActive.setBackgroundColor(ctx.getColor(R.color.c_FF))
                    }
                }

            }
            2 -> {
                approachPositionRight = 1
                when (GlobalParams.courseDetailsModel.isDarkMode) {
                    0 -> {
                        rlRightActive.setBackgroundColor(ctx.getColor(R.color.c_FF))
                        tvRight.setTextColor(ctx.getColor(R.color.c_OD))

                    }
                    2 -> {
                        rlRightActive.setBackgroundColor(ctx.getColor(R.color.c_FF))
                        tvRight.setTextColor(ctx.getColor(R.color.c_00))

                    }
                    else -> {
                        rlRightActive.setBackgroundColor(ctx.getColor(R.color.c_FF))
                    }

                }
            }
            3 -> {
                approachPositionLong = 1
                when (GlobalParams.courseDetailsModel.isDarkMode) {
                    0 -> {
                        rlTopActive.setBackgroundColor(ctx.getColor(R.color.c_FF))
                        tvTop.setTextColor(ctx.getColor(R.color.c_OD))
                    }
                    2 -> {
                        rlTopActive.setBackgroundColor(ctx.getColor(R.color.c_FF))
                        tvTop.setTextColor(ctx.getColor(R.color.c_00))
                    }
                    else -> {
                        rlTopActive.setBackgroundColor(ctx.getColor(R.color.c_FF))
                    }
                }
            }
            4 -> {
                approachPositionShort = 1
                when (GlobalParams.courseDetailsModel.isDarkMode) {
                    0 -> {
                        rlBottomActive.setBackgroundColor(ctx.getColor(R.color.c_FF))
                        tvBottom.setTextColor(ctx.getColor(R.color.c_OD))

                    }
                    2 -> {
                        rlBottomActive.setBackgroundColor(ctx.getColor(R.color.c_FF))
                        tvBottom.setTextColor(ctx.getColor(R.color.c_00))
                    }
                    else -> {
                        rlBottomActive.setBackgroundColor(ctx.getColor(R.color.c_FF))
                    }

                }
            }
        }
        // All four triangles are laid out again after the colour changes, as in the dark-mode
        // setup in initView.
        rlTopActive.requestLayout()
        rlLeftActive.requestLayout()
        rlBottomActive.requestLayout()
        rlRightActive.requestLayout()

    }

    /**
     * Loads the profile image with Coil's shared loader and a crossfade. An image string
     * containing a fixed prefix is used as it is; anything else is appended to a fixed media base
     * address. The name is first and last name, each trimmed, joined by one space and passed to
     * toProfileName. The city line is hidden when the city is null or empty.
     */
    private fun setUpProfile(userProfileResponseModel: RealmUserProfileModel) {
        if (userProfileResponseModel.profile_image?.contains(
                "https://ui-avatars.com/api/"
            ) == true
        ) {
            val loader = Coil.imageLoader(ivProfileImg.context)
            val req =
                ImageRequest.Builder(ivProfileImg.context).data(userProfileResponseModel.profile_image)
                    .target(ivProfileImg)
            req.crossfade(true)
            loader.enqueue(req.build())
        } else {
            val loader = Coil.imageLoader(ivProfileImg.context)
            val req = ImageRequest.Builder(ivProfileImg.context)
                .data("https://media.example/app-images/" + userProfileResponseModel.profile_image)
                .target(ivProfileImg)
            req.crossfade(true)
            loader.enqueue(req.build())
        }
        tvProfileName.text =
            ((userProfileResponseModel.first_name?.trim() ?: "") + " " + (userProfileResponseModel.last_name?.trim() ?: "")).toProfileName()
        if (!userProfileResponseModel.city.isNullOrEmpty()) {
            tvProfileCity.visibility = View.VISIBLE
            tvProfileCity.text = userProfileResponseModel.city ?: ""
        } else {
            tvProfileCity.visibility = View.GONE
        }

    }

    /**
     * Builds the ScoreDataModel from the current fields and writes it through insertOrUpdateScore
     * under the current hole's id. Any exception, including a missing hole id or index, is caught
     * and only printed, so nothing is shown to the user.
     */
    private fun updateScore() {
        try {
            val model = ScoreDataModel()
            model.strokes = this.strokes
            // Net strokes subtract the hole's handicap allowance, or 0 when it is missing;
            // example: 5 strokes with allowance 1 give net 4.
            model.net_strokes = this.strokes - (roundDetailsModel?.roundData?.get(holeIndex)?.handicap_allowances ?: 0)
            model.putts = putts
            model.par = holePar
            // Putts of 0 count as not given.
            model.isPuttsGiven = putts > 0
            model.fairwayRight = fairwayRight
            model.fairwayLeft = fairwayLeft
            model.fairwayCenter = fairwayCenter
            model.isFairwaysGiven = fairwayRight > 0 || fairwayCenter > 0 || fairwayLeft > 0
            model.approach_position_green = approachPositionGreen
            model.approach_position_left = approachPositionLeft
            model.approach_position_long = approachPositionLong
            model.approach_position_short = approachPositionShort
            model.approach_position_right = approachPositionRight
            // Any of the five approach flags marks isGirGiven.
            model.isGirGiven = approachPositionGreen > 0
                    || approachPositionLeft > 0
                    || approachPositionRight > 0
                    || approachPositionLong > 0
                    || approachPositionShort > 0
            // Result flags come from par − strokes: 0 par, 1 birdie, 2 eagle, 3 albatross, −1
            // bogey, −2 double, −3 triple, below −3 over. A single stroke is an ace and clears
            // every other flag. Example: par 4 with 3 strokes gives 1, a birdie, and par 4 with 8
            // gives −4, over. A value above 3 that is not an ace sets no flag.
            model.isCompleted = strokes > 0
            model.user_ace = if (strokes == 1) 1 else 0
            model.user_par = if (holePar - strokes == 0 && model.user_ace == 0) 1 else 0
            model.user_birdie = if (holePar - strokes == 1 && model.user_ace == 0) 1 else 0
            model.user_eagle = if (holePar - strokes == 2 && model.user_ace == 0) 1 else 0
            model.user_albatross = if (holePar - strokes == 3 && model.user_ace == 0) 1 else 0
            model.user_bogey = if (holePar - strokes == -1 && model.user_ace == 0) 1 else 0
            model.user_double_bogey = if (holePar - strokes == -2 && model.user_ace == 0) 1 else 0
            model.user_triple_bogey = if (holePar - strokes == -3 && model.user_ace == 0) 1 else 0
            model.user_over = if (holePar - strokes < -3 && model.user_ace == 0) 1 else 0

            // The same classification from net strokes, so a handicap can shift the result.
            // Example: par 4 with 5 strokes and allowance 1 gives net 4, a net par but a gross
            // bogey.
            model.net_user_ace = if (model.net_strokes == 1) 1 else 0
            model.net_user_par = if (holePar - model.net_strokes == 0 && model.net_user_ace == 0) 1 else 0
            model.net_user_birdie = if (holePar - model.net_strokes == 1 && model.net_user_ace == 0) 1 else 0
            model.net_user_eagle = if (holePar - model.net_strokes == 2 && model.net_user_ace == 0) 1 else 0
            model.net_user_albatross = if (holePar - model.net_strokes == 3 && model.net_user_ace == 0) 1 else 0
            model.net_user_bogey = if (holePar - model.net_strokes == -1 && model.net_user_ace == 0) 1 else 0
            model.net_user_double_bogey = if (holePar - model.net_strokes == -2 && model.net_user_ace == 0) 1 else 0
            model.net_user_triple_bogey = if (holePar - model.net_strokes == -3 && model.net_user_ace == 0) 1 else 0
            model.net_user_over = if (holePar - model.net_strokes < -3 && model.net_user_ace == 0) 1 else 0
            // With no approach position chosen, isGirGiven is inferred and approach_position_green
            // set in three cases: par with 2 putts, birdie with 1 putt, or birdie with 2 putts on
            // a par 5. Example: par 4 with 4 strokes and 2 putts marks the green.
            if (!model.isGirGiven) {
                if (model.user_par == 1 && model.putts == 2) {
                    model.approach_position_green = 1
                    model.isGirGiven = true
                } else {
                    if (model.user_birdie == 1 && model.putts == 1) {
                        model.approach_position_green = 1
                        model.isGirGiven = true
                    } else {
                        if (model.par == 5 && model.user_birdie == 1) {
                            if(model.putts == 2){
                                model.approach_position_green = 1
                                model.isGirGiven = true
                            }
                        }
                    }
                }
            }
            // Uses the global roundId, so in a group round the write targets whichever player was
            // selected last.
            realmDataBaseProvider?.insertOrUpdateScore(
                model, GlobalParams.courseDetailsModel.roundId,
                roundDetailsModel?.roundData?.get(holeIndex)?._id!!,
                GlobalParams.courseDetailsModel.isCombine
            )
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Applies localized labels only when a language model exists; otherwise the layout's own text
     * stays. Long goes to tvTop and short to tvBottom.
     */
    private fun setUpLanguage() {
        GlobalParams.languageModel?.let {
            scoreCardText.text = it.scorecard
            drivePositionText.text = it.drive_position
            approachPositionText.text = it.approach_position
            scoreText.text = it.score
            puttsText.text = it.putts
            tvLeftFairway.text = it.left
            tvRightFairway.text = it.right
            tvCenterFairway.text = it.fairway
            tvRight.text = it.right
            tvLeft.text = it.left
            tvGreen.text = it.green
            tvTop.text = it.lo
            tvBottom.text = it.sho
            tvDeviceReconnectText.text = it.player_plus_disconnect
            tvDescReconnect.text = it.you_are_far_away_from_player_plus
            btnReconnect?.text = it.reconnect
            tvPLayerText.text = it.players

        }
    }

    /**
     * The three observeForever observers are removed here because they are not bound to any
     * lifecycle; left in place they would keep running against this fragment after it is
     * destroyed. Observers added with viewLifecycleOwner need no removal.
     */
    override fun onDestroy() {
        if (holeChangeObserve != null)
            viewModel?.holeChangeLiveData?.removeObserver(holeChangeObserve!!)
        if (scoreUpdateObserver != null)
            viewModel?.scoreUpdateLiveData?.removeObserver(scoreUpdateObserver!!)
        if (reconnectObserver != null) {
            viewModel?.deviceReconnectLiveData?.removeObserver(reconnectObserver!!)
        }
        super.onDestroy()
    }

    /**
     * Runs only for group rounds. When a player is added it refreshes the list and repeats the
     * list/profile visibility rule from initMultiUserAdapter.
     */
    private fun onNewUserAdded() {
        viewModel?.onNewUserAddObserver?.observe(viewLifecycleOwner) {
            multiPlayerUserAdapter?.notifyDataSetChanged()
            if (GlobalParams.leaderBoardList.size > 1) {
                clPlayer?.visibility = View.VISIBLE
                clProfile?.visibility = View.GONE
                rlAddPlayer?.visibility = View.GONE
            } else {
                clProfile?.visibility = View.VISIBLE
                rlAddPlayer?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Reapplies edit locking when the selected player changes. View-only users, and the creator on
     * an already saved round, get a locked screen. Otherwise the creator keeps the current state,
     * and other users may edit only their own round.
     */
    private fun onObserveUserChange() {
        viewModel?.onUserChangeLiveData?.observe(viewLifecycleOwner) {
            multiPlayerUserAdapter?.notifyDataSetChanged()
            if (roundDetailsModel != null) {
                if(GlobalParams.courseDetailsModel.isViewer || (roundDetailsModel?.isRoundSave ==true && GlobalParams.courseDetailsModel.is_creator)){
                    setUpAccordingUser(false)
                }else{
                    if (GlobalParams.courseDetailsModel.is_creator) {
                        // The creator's lock state is left as the hole refresh set it.
                        return@observe
                    }
                    setUpAccordingUser(
                        GlobalParams.courseDetailsModel.userId == roundDetailsModel?.userId
                    )
                }
            }


        }
    }

    /**
     * true makes the score blocks, the approach card and the save button opaque and touchable,
     * with the fairway row enabled only above par 3. false dims all of them to half alpha and
     * switches their input off.
     */
    private fun setUpAccordingUser(isUser: Boolean) {
        if (isUser) {
            block1.alpha = 1f
            block2.alpha = 1f
            block1.isUserInteractionEnabled(true)
            block2.isUserInteractionEnabled(true)
            cardApproachPosition.alpha = 1f
            cardApproachPosition.isUserInteractionEnabled(true)
            if (holePar > 3) {
                llFairways.alpha = 1f
                llFairways.isUserInteractionEnabled(true)
            } else {
                llFairways.alpha = 0.5f
                llFairways.isUserInteractionEnabled(false)
            }
            btnSaveScore.alpha = 1f
            btnSaveScore.isClickable = true
            btnSaveScore.isEnabled = true

        } else {
            block1.alpha = 0.5f
            block2.alpha = 0.5f
            llFairways.alpha = 0.5f
            cardApproachPosition.alpha = 0.5f
            block1.isUserInteractionEnabled(false)
            block2.isUserInteractionEnabled(false)
            llFairways.isUserInteractionEnabled(false)
            cardApproachPosition.isUserInteractionEnabled(false)
            btnSaveScore.alpha = 0.5f
            btnSaveScore.isClickable = false
            btnSaveScore.isEnabled = false
        }
    }

    /**
     * Reconnect banner states: RECONNECT disables the button and shows the connecting text, and
     * DISCONNECTED shows the banner. DISMISS or CONNECTED hide a visible banner and restore the
     * button. TIMEOUT restores the button but keeps the banner, and other values are ignored.
     */
    private fun observeReconnectionAll() {
        reconnectObserver?.let { viewModel?.deviceReconnectLiveData?.removeObserver(it) }
        reconnectObserver = Observer<ReconnectStatus> {
            when (it) {
                ReconnectStatus.RECONNECT -> {
                    btnReconnect?.isClickable = false
                    btnReconnect?.isEnabled = false
                    btnReconnect?.text = getString(R.string.connecting)
                }

                ReconnectStatus.DISCONNECTED -> {
                    clReconnectBlock?.visibility = View.VISIBLE
                }

                ReconnectStatus.DISMISS, ReconnectStatus.CONNECTED -> {
                    // Acts only when the banner is shown, so CONNECTED without an earlier
                    // disconnect leaves the button as it is.
                    if (clReconnectBlock?.visibility == View.VISIBLE) {
                        clReconnectBlock?.visibility = View.GONE
                        btnReconnect?.isClickable = true
                        btnReconnect?.isEnabled = true
                        btnReconnect?.text = getString(R.string.reconnect)
                    }
                }

                ReconnectStatus.TIMEOUT -> {
                    btnReconnect?.isClickable = true
                    btnReconnect?.isEnabled = true
                    btnReconnect?.text = getString(R.string.reconnect)
                }

                else -> {

                }
            }
        }
        viewModel?.deviceReconnectLiveData?.observeForever(
            reconnectObserver!!
        )
    }

    /**
     * Uploads the current user's own round data for the current hole, not the selected player's,
     * as a one-item array under data with the store-trail event. Nothing is sent when the socket
     * is not connected or holeIndex is past the round's holes.
     */
    private fun sendUserTrackDataToSocket() {
        if (SocketManager.isConnected()) {
            val currentUserRoundDetails = realmDataBaseProvider?.getCurrentUserRoundDetails(
                GlobalParams.courseDetailsModel.userId
            )
            if (holeIndex < currentUserRoundDetails?.roundData?.size!!) {
                val jsonObject = currentUserRoundDetails.roundData?.get(holeIndex)?.toTrackJson()
                val jsonArray = JsonArray()
                jsonArray.add(jsonObject)
                val json = JsonObject()
                json.add("data", jsonArray)
                SocketManager.sendMessage("store-trail", json)
            }
        }
    }

}
