/*
 * Shows the current golf round's scorecard. It lists per-hole rows filtered to the front nine,
 * back nine or all holes, writes footer totals, and in group play shows a leaderboard that can
 * switch to another player's round. A round arrives through the activity-scoped ViewerViewModel's
 * scoreUpdateLiveData. setUpUI then sets the buttons and hole range, refreshes the leaderboard and
 * rebuilds summeryList, whose totals calculateAvgScore writes out. Layout flags come from the
 * shared GlobalParams.courseDetailsModel, and most buttons act by posting to view-model LiveData
 * or the socket. The start and end fields carry the chosen range between setup, the radio listener
 * and hole-change refreshes.
 */
package com.jalsano.ui.fragments.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.jalsano.R
import com.jalsano.apiService.CustomApiCallWithHeader
import com.jalsano.data.GlobalParams
import com.jalsano.data.LeaderBoardDataModel
import com.jalsano.data.ReconnectStatus
import com.jalsano.data.ScoreCardSummeryModel
import com.jalsano.realm.OnRealmDataSetChangeListener
import com.jalsano.realm.RealmDataBaseProvider
import com.jalsano.realm.RealmRoundDetailsModel
import com.jalsano.socket.SocketManager
import com.jalsano.ui.FriendsActivity
import com.jalsano.ui.ReportProblemActivity
import com.jalsano.ui.adapter.LeaderBoardAdapter
import com.jalsano.ui.adapter.ScorecardSummeryAdapter
import com.jalsano.ui.custom.CustomProgressDialog
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.jalsano.utils.showToast
import com.google.android.material.imageview.ShapeableImageView
import com.google.gson.JsonObject

import kotlin.comparisons.nullsLast

/**
 * Relies on onAttach running before onViewCreated, because initAdapter dereferences ctx with !!.
 * It shares the activity-scoped ViewerViewModel, so values posted here reach every observer of
 * that activity's model.
 */
@Suppress("DEPRECATION")
class ScoreCardFragment : Fragment() {
    private var ctx: Context? = null
    private var viewModel: ViewerViewModel? = null
    private var rgScoreCardHoleType: RadioGroup? = null
    private var rdFront9: RadioButton? = null
    private var rdBack9: RadioButton? = null
    private var rd18Holes: RadioButton? = null
    private var rvScoreCardSummery: RecyclerView? = null
    private var btnEndRound: AppCompatButton? = null
    private var btnContinueRound: AppCompatButton? = null
    private var nsvScorecard: NestedScrollView? = null
    private var tvReportBug: TextView? = null
    private var tvTotalStrokes: TextView? = null
    private var tvTotalCalculatedScore: TextView? = null
    private var tvCourseName1: TextView? = null
    private var tvCourseName2: TextView? = null
    private var tvTotalOutPar: TextView? = null
    private var tvTotalOutScore: TextView? = null
    private var tvTotalOutPutts: TextView? = null
    private var tvTotalOutHoleFairway: TextView? = null
    private var tvTotalOutFairway: TextView? = null
    private var tvTotalOutHoleGir: TextView? = null
    private var tvTotalOutGir: TextView? = null
    private var rvLeaderBoard: RecyclerView? = null
    private var clPlayer: ConstraintLayout? = null
    private var btnAddPlayer: ConstraintLayout? = null
    private var ivReconnectCross: ImageView? = null
    private var clReconnectBlock: ConstraintLayout? = null
    private var btnReconnect: AppCompatButton? = null
    /**
     * Rows for the selected hole range. The summary adapter is built on this same list instance,
     * so the list is cleared and refilled in place and never reassigned.
     */
    private var summeryList: ArrayList<ScoreCardSummeryModel> = arrayListOf()
    /**
     * Sorted copy of GlobalParams.leaderBoardList holding the same model objects, so isSelected
     * changes made on the global list show up here. It is refilled in place because the adapter
     * keeps this instance.
     */
    private val leaderBoardList: ArrayList<LeaderBoardDataModel> = arrayListOf()
    private var realmDataBaseProvider: RealmDataBaseProvider? = null
    /**
     * Round currently displayed. It is set from scoreUpdateLiveData and re-read from Realm on each
     * hole change; while it is null the summary list is not rebuilt.
     */
    private var roundDetailsModel: RealmRoundDetailsModel? = null
    /**
     * Hole range as roundData indices, start inclusive and end exclusive. Front nine is 0 until 9,
     * back nine is 9 until totalHole, and all holes is 0 until totalHole.
     */
    private var start: Int = 0
    private var end: Int = 0
    private var leaderBoardAdapter: LeaderBoardAdapter? = null
    private var tvLeaderboardText: TextView? = null
    private var tvAddPlayerText: TextView? = null
    /**
     * Kept so the same observer can be removed later, because it is registered with observeForever
     * and no lifecycle clears it.
     */
    private var reconnectObserver: Observer<ReconnectStatus>? = null
    private var scorecardSummeryAdapter: ScorecardSummeryAdapter? = null
    var icCheckbox: ShapeableImageView? = null
    var rlPostRound: RelativeLayout? = null
    private var tvPostRoundText: TextView? = null
    /**
     * Shown while the post-round email setting is sent. It is created at the end of onViewCreated.
     */
    var progressBar: CustomProgressDialog? = null
    private var rlUsga: RelativeLayout? = null
    private var tvUsga: TextView? = null


    /**
     * Keeps the context for adapters, intents and toasts; nothing in this class clears it on
     * detach.
     */
    override fun onAttach(context: Context) {
        this.ctx = context
        super.onAttach(context)
    }

    /**
     * The view model is fetched here so it exists before onViewCreated registers observers. With
     * no activity it stays null, and every viewModel?. call below does nothing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        initViewModel()
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_scorecard, container, false)
        // Binds the views and applies the visibility flags known before any round data arrives,
        // including the post-round row.
        initView(view)
        return view
    }

    /**
     * Order matters here. Views exist from onCreateView, Realm must be ready before the
     * hole-change observer re-reads rounds, and the adapters are created after the observers are
     * registered. Observers bound to viewLifecycleOwner are only called once that lifecycle is
     * started, after this method returns, so the adapters are in place before the first score
     * update reaches filterSummeryList.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setUpLanguage()
        initRealm()
        onScoreUpdateListener()
        onHoleChangeListener()
        onClicks()
        initAdapter()
        // Leaderboard data and its observers are only set up in group play. Solo rounds still get
        // a leaderboard refresh through setUpUI.
        if (GlobalParams.courseDetailsModel.is_group) {
            addDataToLeaderList()
            newUserAdded()
            onObserveUserChange()
        }
        // Registered for every round type, since the reconnect banner applies to solo and group
        // play alike.
        observeReconnectionAll()
        progressBar = CustomProgressDialog(context)
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * The row's tag mirrors the saved setting, 1 for on and 0 for off, and a tap sends the
     * opposite value. For example, with tag 0 a tap requests true.
     */
    private fun postRoundShow() {
        if (GlobalParams.userSettingModel.isPostRoundShow) {
            rlPostRound?.visibility = View.VISIBLE
            tvPostRoundText?.text = GlobalParams.languageModel?.to_receive_your_post_round
            if (GlobalParams.userSettingModel.postRoundEmail) {
                rlPostRound?.tag = 1
                icCheckbox?.setImageResource(R.drawable.tick_square)
            } else {
                rlPostRound?.tag = 0
                icCheckbox?.setImageResource(R.drawable.tick_square_empty)
            }
            // This listener never changes the tag or the icon itself; it only sends the request.
            rlPostRound?.setOnClickListener {
                if (rlPostRound?.tag == 0) {
                    userPostScoreUpdate(true)
                } else {
                    userPostScoreUpdate(false)
                }
            }
        } else {
            rlPostRound?.visibility = View.GONE
        }
    }


    /**
     * Sends the new post_round_email value under a dotted settings key with the round's access
     * token. ScoreCardPostScoreCallback gets the requested value and this fragment. The progress
     * dialog is dismissed here only when building or starting the call throws.
     */
    private fun userPostScoreUpdate(clickCheck: Boolean) {
        try {
            progressBar?.show()
            val jsonObject = JsonObject()
            jsonObject.addProperty(
                "customize_settings.post_round_email",
                clickCheck
            )
            CustomApiCallWithHeader(
                context,
                "https://api.scorecard.example/api/user/update-profile",
                jsonObject,
                GlobalParams.courseDetailsModel.accessToken,
                CustomApiCallWithHeader.RESTActions.POST,
                ScoreCardPostScoreCallback(clickCheck, this@ScoreCardFragment)
            )
        } catch (e: Exception) {
            progressBar?.dismiss()
            e.printStackTrace()
        }
    }

    /**
     * Looks up every view by id. The view parameter is nullable, so a null view leaves all fields
     * null and every later ?. call does nothing.
     */
    private fun initView(view: View?) {
        tvTotalCalculatedScore = view?.findViewById(R.id.tv_avg_score)
        tvTotalStrokes = view?.findViewById(R.id.tv_total_score)
        tvCourseName1 = view?.findViewById(R.id.tv_course_name1)
        tvCourseName2 = view?.findViewById(R.id.tv_course_name2)
        rgScoreCardHoleType = view?.findViewById(R.id.rg_scorecard_hole_type)
        rvScoreCardSummery = view?.findViewById(R.id.rv_scorecard_summery)
        btnEndRound = view?.findViewById(R.id.btn_end_round)
        btnContinueRound = view?.findViewById(R.id.btn_continue_round)
        tvReportBug = view?.findViewById(R.id.tv_report_bug)
        nsvScorecard = view?.findViewById(R.id.nsv_scorecard)
        tvTotalOutPar = view?.findViewById(R.id.tv_total_par)
        tvTotalOutScore = view?.findViewById(R.id.tv_total_out_score)
        tvTotalOutPutts = view?.findViewById(R.id.tv_total_out_putts)
        tvTotalOutHoleFairway = view?.findViewById(R.id.tv_total_hole_fairway)
        tvTotalOutFairway = view?.findViewById(R.id.tv_total_fairway)
        tvTotalOutHoleGir = view?.findViewById(R.id.tv_total_hole_gir)
        tvTotalOutGir = view?.findViewById(R.id.tv_total_gir)
        rvLeaderBoard = view?.findViewById(R.id.rv_leader_board)
        clPlayer = view?.findViewById(R.id.card_1)
        btnAddPlayer = view?.findViewById(R.id.btn_add_player)
        // The player card is only ever made visible here, never hidden, so solo play keeps the
        // layout's own visibility.
        if (GlobalParams.courseDetailsModel.is_group) {
            clPlayer?.visibility = View.VISIBLE
        }
        ivReconnectCross = view?.findViewById(R.id.iv_reconnect_cross)
        btnReconnect = view?.findViewById(R.id.btn_reconnect)
        clReconnectBlock = view?.findViewById(R.id.cl_reconnect_block)
        rdFront9 = view?.findViewById(R.id.rd_front9)
        rdBack9 = view?.findViewById(R.id.rd_back9)
        rd18Holes = view?.findViewById(R.id.rd_all_holes)
        tvLeaderboardText = view?.findViewById(R.id.scorecard_text)
        tvAddPlayerText = view?.findViewById(R.id.text_add_player)
        icCheckbox = view?.findViewById(R.id.iv_post_round)
        rlPostRound = view?.findViewById(R.id.rl_post_round)
        tvPostRoundText = view?.findViewById(R.id.tv_post_round_text)
        rlUsga = view?.findViewById(R.id.rl_usga)
        tvUsga = view?.findViewById(R.id.tv_usga)
        if (GlobalParams.courseDetailsModel.USGA)
            rlUsga?.visibility =View.VISIBLE

        // Runs after the post-round views are bound, since it reads and wires them.
        postRoundShow()
    }

    /**
     * Must run before onHoleChangeListener and the leaderboard click, because both read rounds
     * through this provider.
     */
    private fun initRealm() {
        realmDataBaseProvider = RealmDataBaseProvider()
        realmDataBaseProvider?.init(ScoreCardRealmListener())
    }

    private fun initAdapter() {
        // The summary click posts summeryList[position].hole rather than the position itself. In a
        // back-nine view, position 0 maps to the row built from roundData index 9.
        scorecardSummeryAdapter =
            ScorecardSummeryAdapter(
                summeryList,
                ctx!!,
                object : ScorecardSummeryAdapter.OnSelectScorecardHoleListener {
                    override fun onSelectScorecard(position: Int) {
                        // The bounds check ignores a position that no longer fits the list after a
                        // rebuild.
                        if (position < summeryList.size && position > -1) {
                            viewModel?.onSelectScorecardHoleLiveData?.postValue(summeryList[position].hole)
                        }
                    }

                })
        rvScoreCardSummery?.adapter = scorecardSummeryAdapter
        leaderBoardList.clear()
        // Lowest score first; nullsLast puts players without a score at the bottom.
        leaderBoardList.addAll(GlobalParams.leaderBoardList.sortedWith(compareBy(nullsLast()) { it.calculatedScore }))
        leaderBoardAdapter = LeaderBoardAdapter(leaderBoardList,
            object : LeaderBoardAdapter.OnLeaderSelectListener {
                override fun onSelectLeader(position: Int) {
                    // Tapping the player who is already selected does nothing.
                    if (position > -1 && position < leaderBoardList.size
                        && !leaderBoardList[position].isSelected
                    ) {
                        val realmRoundDetailsModel =
                            realmDataBaseProvider?.getCurrentRoundDetails(getLeaderBoardList()[position].roundId)
                        // Nothing changes, the round id included, unless the chosen round exists
                        // in Realm.
                        if (realmRoundDetailsModel != null) {
                            // Switches the globally active round before anything is posted, so
                            // observers that read courseDetailsModel see the new round.
                            GlobalParams.courseDetailsModel
                                .roundId = getLeaderBoardList()[position].roundId
                            // Selection is matched by userId on the global list: players with that
                            // id are marked and all others cleared. The sorted local list shares
                            // these objects, so it reflects the change.
                            for (model in GlobalParams.leaderBoardList) {
                                if (model.userId == getLeaderBoardList()[position].userId) {
                                    model.isSelected = true
                                } else {
                                    model.isSelected = false
                                }
                            }
                            run {
                                // Only a creator's viewer flag is recomputed. A round whose
                                // profile is a creator's and that has a playmaker round id is
                                // view-only; otherwise the round is view-only when it was saved.
                                // For other users isViewer keeps its value.
                                if (GlobalParams.courseDetailsModel.is_creator) {
                                    val userInfoModel = realmRoundDetailsModel.user_profile
                                    val playMakerId = realmRoundDetailsModel.playmaker_round_id
                                    if (userInfoModel?.is_creator == true && !playMakerId.isNullOrBlank()) {
                                        GlobalParams.courseDetailsModel.isViewer = true
                                    } else {
                                        GlobalParams.courseDetailsModel
                                            .isViewer = realmRoundDetailsModel.isRoundSave == true
                                    }
                                }
                            }
                            // The score update makes onScoreUpdateListener rebuild the whole
                            // screen for the chosen round. In group play, the user-change post
                            // also re-sorts the leaderboard through onObserveUserChange.
                            viewModel?.scoreUpdateLiveData?.postValue(realmRoundDetailsModel)
                            viewModel?.onUserChangeLiveData?.postValue(realmRoundDetailsModel)
                        }
                    }
                }

            }, ctx!!)
        rvLeaderBoard?.adapter = leaderBoardAdapter
    }

    /**
     * Returns the live list, not a copy, so callers see and can change what the adapter shows.
     */
    fun getLeaderBoardList(): ArrayList<LeaderBoardDataModel> {
        return leaderBoardList
    }

    /**
     * Called on every score update through setUpUI, not only once. Each run re-applies the
     * end-button visibility, course names, the checked radio button and the hole range.
     */
    private fun setUpUIFirstTime() {
        if (GlobalParams.courseDetailsModel.isViewer) {
            btnEndRound?.visibility = View.GONE
        } else {
            btnEndRound?.visibility = View.VISIBLE
        }
        tvCourseName1?.text = GlobalParams.courseDetailsModel.s1
        // When s2 is missing, a long s1 is split after its third word: "Big Creek Links Course
        // Two" gives "Big Creek Links" and "Course Two". A lone "-" is dropped only as the fourth
        // word, so "Big Creek Links - Two" gives a second line of " Two" with a leading space.
        // Names of three words or fewer hide the second line.
        if (GlobalParams.courseDetailsModel.s2 != null) {
            tvCourseName2?.text = GlobalParams.courseDetailsModel.s2
        } else {
            val s1List = GlobalParams.courseDetailsModel.s1?.split(" ")
            if (s1List?.size!! > 3) {
                tvCourseName1?.text = "${s1List[0]} ${s1List[1]} ${s1List[2]}"
                var s2 = ""
                s1List.forEachIndexed { index, s ->
                    s2 = when {
                        index == 3 -> {
                            if (s1List[index] != "-") {
                                "${s2}${s1List[index]}"
                            } else {
                                s2
                            }
                        }
                        index > 3 -> {
                            "$s2 ${s1List[index]}"
                        }
                        else -> {
                            s2
                        }
                    }
                }
                tvCourseName2?.text = s2
            } else {
                tvCourseName2?.visibility = View.GONE
            }
        }
        // In a nine-hole round the range follows roundType, and any other value shows all holes.
        if (GlobalParams.courseDetailsModel.isNineHole == true) {
            if (GlobalParams.courseDetailsModel.roundType == "BACK 9") {
                rgScoreCardHoleType?.check(R.id.rd_back9)
                // The back nine covers indices 9 until totalHole, so an 18-hole course gives
                // indices 9 to 17.
                start = 9
                end = GlobalParams.courseDetailsModel.totalHole
            } else if (GlobalParams.courseDetailsModel.roundType == "FRONT 9") {
                rgScoreCardHoleType?.check(R.id.rd_front9)
                start = 0
                end = 9
            } else {
                start = 0
                end = GlobalParams.courseDetailsModel.totalHole
                rgScoreCardHoleType?.check(R.id.rd_all_holes)
            }
            // The continue button needs a course with more than nine holes, a solo player or group
            // creator, and a USGA_HOLE_COUNT other than 9. It is only ever shown here, never
            // hidden.
            if (GlobalParams.courseDetailsModel.totalHole > 9 && (!GlobalParams.courseDetailsModel
                    .is_group || GlobalParams.courseDetailsModel.is_creator)
                && GlobalParams.courseDetailsModel.USGA_HOLE_COUNT!=9)
                btnContinueRound?.visibility = View.VISIBLE
        } else {
            // Full rounds check the 18-holes button on longer courses and the front-nine button on
            // courses of nine holes or fewer. Either way the range is the whole course.
            if (GlobalParams.courseDetailsModel.totalHole > 9) {
                rgScoreCardHoleType?.check(R.id.rd_all_holes)
            } else {
                rgScoreCardHoleType?.check(R.id.rd_front9)
            }
            start = 0
            end = GlobalParams.courseDetailsModel.totalHole
        }
            // Combined rounds also get the continue button, but only in solo play and only when
            // USGA_HOLE_COUNT is not 9.
            if (GlobalParams.courseDetailsModel.isCombine
                && !GlobalParams.courseDetailsModel.is_group
                && GlobalParams.courseDetailsModel.USGA_HOLE_COUNT!=9
            ) btnContinueRound?.visibility = View.VISIBLE
    }

    private fun onClicks() {
        // In a nine-hole round on a longer course the switch cannot leave the half being played.
        // Choosing the other half calls check again, which reruns this listener for the played
        // half, where it does nothing. So start and end stay as setUpUIFirstTime set them.
        rgScoreCardHoleType?.setOnCheckedChangeListener { _, i ->
            if (i == R.id.rd_front9) {
                if (GlobalParams.courseDetailsModel.isNineHole == true && GlobalParams.courseDetailsModel
                        .totalHole > 9
                ) {
                    if (GlobalParams.courseDetailsModel.roundType == "BACK 9") {
                        rgScoreCardHoleType?.check(R.id.rd_back9)
                    }
                } else if (GlobalParams.courseDetailsModel.totalHole > 9) {
                    start = 0
                    end = 9
                    filterSummeryList(0, 9)
                } else {
                    start = 0
                    end = GlobalParams.courseDetailsModel.totalHole
                    filterSummeryList(start, end)
                }
            } else if (i == R.id.rd_back9) {
                if (GlobalParams.courseDetailsModel.isNineHole == true && GlobalParams.courseDetailsModel
                        .totalHole > 9
                ) {
                    if (GlobalParams.courseDetailsModel.roundType == "FRONT 9") {
                        rgScoreCardHoleType?.check(R.id.rd_front9)
                    }
                } else if (GlobalParams.courseDetailsModel.totalHole < 10) {
                    rgScoreCardHoleType?.check(R.id.rd_front9)
                } else {
                    start = 9
                    end = GlobalParams.courseDetailsModel.totalHole
                    filterSummeryList(start, end)
                }
            } else if (i == R.id.rd_all_holes) {
                if (GlobalParams.courseDetailsModel.isNineHole == true) {
                    if (GlobalParams.courseDetailsModel.roundType == "BACK 9") {
                        rgScoreCardHoleType?.check(R.id.rd_back9)
                    } else if (GlobalParams.courseDetailsModel.roundType == "FRONT 9") {
                        rgScoreCardHoleType?.check(R.id.rd_front9)
                    }
                } else if (GlobalParams.courseDetailsModel.totalHole < 10) {
                    rgScoreCardHoleType?.check(R.id.rd_front9)
                } else {
                    start = 0
                    end = GlobalParams.courseDetailsModel.totalHole
                    filterSummeryList(start, end)
                }
            }
        }
        btnEndRound?.setOnClickListener {
            // Only posts false to endRoundLiveData; nothing here changes the round.
            viewModel?.endRoundLiveData?.postValue(false)
        }
        btnContinueRound?.setOnClickListener {
            if (GlobalParams.courseDetailsModel.isNineHole == true) {
                // Group nine-hole rounds ask to continue over the socket with the team id, or an
                // empty string when there is none. With no connection, only a toast is shown and
                // nothing changes.
                if (GlobalParams.courseDetailsModel.is_group) {
                    if (SocketManager.isConnected()) {
                        val jsonObject = JsonObject()
                        jsonObject.addProperty(
                            "team_id",
                            GlobalParams.courseDetailsModel.teamId ?: ""
                        )
                        SocketManager.sendMessage(
                            "continue-round",
                            jsonObject
                        )
                        btnContinueRound?.visibility = View.GONE
                        rgScoreCardHoleType?.check(R.id.rd_all_holes)
                    } else {
                        ctx?.showToast("No Socket Connection!")
                    }
                } else {
                    // Clearing isNineHole before checking all holes lets the radio listener take
                    // its full-round branch. It then filters 0 until totalHole instead of bouncing
                    // back to a half.
                    btnContinueRound?.visibility = View.GONE
                    GlobalParams.courseDetailsModel.isNineHole = false
                    rgScoreCardHoleType?.check(R.id.rd_all_holes)
                    viewModel?.continueRoundLiveData?.postValue(true)
                }
            } else {
                // Combined and other full rounds only post the continue request.
                viewModel?.continueRoundLiveData?.postValue(true)
            }
        }
        tvReportBug?.setOnClickListener {
            startActivity(Intent(ctx, ReportProblemActivity::class.java))
        }
        btnAddPlayer?.setOnClickListener {
            startActivity(Intent(requireActivity(), FriendsActivity::class.java))
        }
        // Both reconnect controls post to deviceReconnectLiveData, which observeReconnectionAll
        // also observes, so the button's state changes come back through that observer.
        btnReconnect?.setOnClickListener {
            viewModel?.deviceReconnectLiveData?.postValue(ReconnectStatus.RECONNECT)
        }

        ivReconnectCross?.setOnClickListener {
            viewModel?.deviceReconnectLiveData?.postValue(ReconnectStatus.DISMISS)
        }
    }

    /**
     * Scoped to the activity, so this fragment shares one ViewerViewModel with everything else
     * using the same activity.
     */
    private fun initViewModel() {
        if (activity != null) {
            viewModel =
                ViewModelProvider(requireActivity())[ViewerViewModel::class.java]
        } else {
            Toast.makeText(ctx, "Null Activity", Toast.LENGTH_SHORT).show()
        }
    }

    private fun onScoreUpdateListener() {
        // Every non-null round posted rebuilds the whole screen. A null post only clears
        // roundDetailsModel, which stops later hole changes from refreshing.
        viewModel?.scoreUpdateLiveData?.observe(viewLifecycleOwner) {
            roundDetailsModel = it
            if (roundDetailsModel != null) {
                setUpUI()
            }
        }
    }

    private fun onHoleChangeListener() {
        // Ignores the posted value, re-reads the current round from Realm by its _id and refilters
        // with the stored range. Nothing happens before the first round arrives.
        viewModel?.holeChangeLiveData?.observe(viewLifecycleOwner) {
            if (roundDetailsModel != null) {
                roundDetailsModel =
                    realmDataBaseProvider?.getCurrentRoundDetails(roundDetailsModel?._id ?: "")
                filterSummeryList(start, end)
            }
        }
    }

    private fun setUpUI() {
        // setUpUIFirstTime must set start and end before filterSummeryList reads them. The
        // explicit filter also rebuilds the rows when check did not change the radio selection and
        // so fired no listener.
        setUpUIFirstTime()
        addDataToLeaderList()
        filterSummeryList(start, end)
    }

    /**
     * Totals only the completed holes of the rows in summeryList, so the footer follows the
     * selected range. Example: a par 4 scored 5 with 2 putts, centre fairway and a GIR tick, plus
     * a par 3 scored 3 with no putts recorded. This gives +1 relative, 8 strokes, 2 putts, a par
     * sum of 7, two holes counted, one fairway hole, one centre fairway and one GIR.
     */
    private fun calculateAvgScore() {
        // Stays null until a completed hole is found, which is how "--" is told apart from an even
        // "E".
        var totalParCalculated: Int? = null
        var totalStrokes = 0
        var totalParStrokes = 0
        var totalPutts = 0
        var totalFairway = 0
        var totalHoleFairway = 0
        var totalGir = 0
        var totalHoleGir = 0
        summeryList.forEach { scorecardModel ->
            if (scorecardModel.isHoleCompleted) {
                totalParCalculated = (totalParCalculated ?: 0) + (scorecardModel.score.minus(
                    scorecardModel.par
                ))
                totalStrokes += scorecardModel.score
                // Putts of -1 mean not recorded and are skipped.
                if (scorecardModel.putts >= 0) totalPutts += scorecardModel.putts
                totalParStrokes += 1
                // Holes with par above 3 are counted as fairway holes.
                if (scorecardModel.par > 3) totalHoleFairway += 1
                if (scorecardModel.fairway == R.drawable.fairway_center_svg) totalFairway++
                if (scorecardModel.gir == R.drawable.gir_thik_mark) totalHoleGir++
                totalGir += scorecardModel.par
            }
        }

        if (totalParCalculated != null) {
            // Over par is capped at +99 for display, while under par is not: +120 shows "+99" and
            // -3 shows "-3".
            when {
                totalParCalculated == 0 -> {
                    tvTotalCalculatedScore?.text = "E"
                }
                totalParCalculated!! > 0 -> {
                    tvTotalCalculatedScore?.text =
                        "+${minOf(99, totalParCalculated!!)}"
                }
                else -> {
                    tvTotalCalculatedScore?.text = totalParCalculated.toString()
                }
            }
        } else {
            tvTotalCalculatedScore?.text = "--"
        }
        // Zero strokes shows "--" in the header while the footer still shows 0.
        if (totalStrokes > 0) {
            tvTotalStrokes?.text = totalStrokes.toString()
        } else {
            tvTotalStrokes?.text = "--"
        }
        // Footer fields get the counters as paired here. tvTotalOutPar gets the par sum kept in
        // totalGir, tvTotalOutHoleFairway the centre-fairway count and tvTotalOutFairway the
        // par-above-3 count. tvTotalOutHoleGir gets the GIR ticks and tvTotalOutGir the number of
        // completed holes.
        tvTotalOutPar?.text = totalGir.toString()
        tvTotalOutScore?.text = totalStrokes.toString()
        tvTotalOutPutts?.text = totalPutts.toString()
        tvTotalOutHoleFairway?.text = totalFairway.toString()
        tvTotalOutFairway?.text = totalHoleFairway.toString()
        tvTotalOutHoleGir?.text = totalHoleGir.toString()
        tvTotalOutGir?.text = totalParStrokes.toString()
    }

    /**
     * Rebuilds summeryList from roundData indices in [start, end) and notifies the adapter. Totals
     * are recalculated even when no round is loaded, using whatever the list already holds.
     */
    private fun filterSummeryList(start: Int, end: Int) {
        if (roundDetailsModel != null) {
            summeryList.clear()
            for (j in roundDetailsModel?.roundData?.indices!!) {
                // With start 9 and end 18 on an 18-entry roundData, indices 9 to 17 are kept.
                if (start <= j && j < end) {
                    // Both markers default to the dash drawable when nothing was recorded.
                    var trackFairway = R.drawable.gir_dash_mark
                    var trackGir = R.drawable.gir_dash_mark
                    var user_ace = 0
                    var user_albatross = 0
                    var user_birdie = 0
                    var user_bogey = 0
                    var user_double_bogey = 0
                    var user_eagle = 0
                    var user_over = 0
                    var user_par = 0
                    var user_triple_bogey = 0
                    // Per-hole score counters are only read for completed holes; other holes show
                    // zeros.
                    if (roundDetailsModel?.roundData!![j].isCompleted == true) {
                        user_ace = roundDetailsModel?.roundData!![j].user_ace ?: 0
                        user_albatross = roundDetailsModel?.roundData!![j].user_albatross ?: 0
                        user_birdie = roundDetailsModel?.roundData!![j].user_birdie ?: 0
                        user_bogey = roundDetailsModel?.roundData!![j].user_bogey ?: 0
                        user_double_bogey = roundDetailsModel?.roundData!![j].user_double_bogey ?: 0
                        user_eagle = roundDetailsModel?.roundData!![j].user_eagle ?: 0
                        user_over = roundDetailsModel?.roundData!![j].user_over ?: 0
                        user_par = roundDetailsModel?.roundData!![j].user_par ?: 0
                        user_triple_bogey = roundDetailsModel?.roundData!![j].user_triple_bogey ?: 0
                    }
                    if (roundDetailsModel?.roundData!![j].isFairwaysGiven == true) {
                        // When several flags are set, right wins over left and left over centre.
                        // No flag keeps the dash.
                        trackFairway = when {
                            roundDetailsModel?.roundData!![j].fairwayRight == 1 -> {
                                R.drawable.fairway_right_svg
                            }
                            roundDetailsModel?.roundData!![j].fairwayLeft == 1 -> {
                                R.drawable.fairway_left_svg
                            }
                            roundDetailsModel?.roundData!![j].fairwayCenter == 1 -> {
                                R.drawable.fairway_center_svg
                            }
                            else -> {
                                trackFairway
                            }
                        }
                    }
                    if (roundDetailsModel?.roundData!![j].isGirGiven == true) {
                        // A recorded GIR is a tick only when approach_position_green is 1; any
                        // other value gives a cross.
                        trackGir = if (roundDetailsModel?.roundData!![j].approach_position_green == 1) {
                            R.drawable.gir_thik_mark
                        } else {
                            R.drawable.cross_icon
                        }
                    }
                    // -1 marks putts as not recorded, and calculateAvgScore skips it.
                    val putt =
                        if (roundDetailsModel?.roundData!![j].isPuttsGiven == true) {
                            roundDetailsModel?.roundData!![j].putts!!
                        } else {
                            -1
                        }
                    summeryList.add(
                        ScoreCardSummeryModel(
                            roundDetailsModel?.roundData!![j].hole!!,
                            roundDetailsModel?.roundData!![j].par!!,
                            roundDetailsModel?.roundData!![j].strokes!!,
                            trackFairway,
                            trackGir,
                            putt,
                            user_ace,
                            user_albatross,
                            user_birdie,
                            user_bogey,
                            user_double_bogey,
                            user_eagle,
                            user_over,
                            user_par,
                            user_triple_bogey,
                            roundDetailsModel?.roundData!![j].isHoleVisited!!,
                            roundDetailsModel?.roundData!![j].isCompleted!!
                        )
                    )
                }
            }
            // A full refresh, since the list is rebuilt from scratch each time.
            scorecardSummeryAdapter?.notifyDataSetChanged()
        }
        calculateAvgScore()
    }

    /**
     * Re-sorts the global leaderboard into the local list and sets the creator or participant
     * controls. It runs on each score update and, in group play, on new-user and user-change
     * events.
     */
    private fun addDataToLeaderList() {
        leaderBoardList.clear()
        leaderBoardList.addAll(GlobalParams.leaderBoardList.sortedWith(compareBy(nullsLast()) { it.calculatedScore }))
        // The adapter is only notified when the round has a team id; otherwise the list changes
        // without a redraw.
        if (GlobalParams.courseDetailsModel.teamId != null) {
            leaderBoardAdapter?.notifyDataSetChanged()
        }
        // Creators get the end-game label and the add-player button. Others see the end button
        // only when they are not viewers.
        if (GlobalParams.courseDetailsModel.is_creator) {
            if (btnEndRound != null) {
                btnEndRound?.text = GlobalParams.languageModel?.end_game ?: getString(R.string.end_game)
            }
            btnAddPlayer?.visibility = View.VISIBLE
        } else {
            if (GlobalParams.courseDetailsModel.isViewer) {
                btnEndRound?.visibility = View.GONE
            } else {
                btnEndRound?.visibility = View.VISIBLE
            }
            btnAddPlayer?.visibility = View.GONE
        }
    }

    private fun newUserAdded() {
        // Each new-user event re-sorts the leaderboard from GlobalParams.
        viewModel?.onNewUserAddObserver?.observe(viewLifecycleOwner) {
            addDataToLeaderList()
        }
    }

    override fun onDestroy() {
        // Removes the forever observer when the fragment is destroyed, since observeForever is
        // tied to no lifecycle.
        if (reconnectObserver != null) {
            viewModel?.deviceReconnectLiveData?.removeObserver(reconnectObserver!!)
        }
        super.onDestroy()
    }

    private fun observeReconnectionAll() {
        // Any earlier observer is removed first, so a recreated view does not register a second
        // one.
        reconnectObserver?.let { viewModel?.deviceReconnectLiveData?.removeObserver(it) }
        reconnectObserver = Observer {
            when (it) {
                // CONNECTED and DISMISS act only while the banner is showing: they hide it and
                // restore the reconnect button.
                ReconnectStatus.CONNECTED -> {
                    if (clReconnectBlock != null && clReconnectBlock?.visibility == View.VISIBLE) {
                        clReconnectBlock?.visibility = View.GONE
                        btnReconnect?.isClickable = true
                        btnReconnect?.isEnabled = true
                        btnReconnect?.text = getString(R.string.reconnect)
                    }
                }
                // Only the banner is shown; the button keeps whatever state it had.
                ReconnectStatus.DISCONNECTED -> {
                    clReconnectBlock?.visibility = View.VISIBLE
                }
                ReconnectStatus.DISMISS -> {
                    if (clReconnectBlock != null && clReconnectBlock?.visibility == View.VISIBLE) {
                        clReconnectBlock?.visibility = View.GONE
                        btnReconnect?.isClickable = true
                        btnReconnect?.isEnabled = true
                        btnReconnect?.text = getString(R.string.reconnect)
                    }
                }
                // Disables the button while a reconnect is in progress, so repeated taps post
                // nothing more.
                ReconnectStatus.RECONNECT -> {
                    btnReconnect?.isClickable = false
                    btnReconnect?.isEnabled = false
                    btnReconnect?.text = getString(R.string.connecting)
                }
                // Re-enables the button but leaves the banner visible so the user can retry.
                ReconnectStatus.TIMEOUT -> {
                    btnReconnect?.isClickable = true
                    btnReconnect?.isEnabled = true
                    btnReconnect?.text = getString(R.string.reconnect)
                }
            }
        }
        viewModel?.deviceReconnectLiveData?.observeForever(reconnectObserver!!)
    }

    private fun onObserveUserChange() {
        // User changes, including a leaderboard pick, refresh the order and the creator controls.
        viewModel?.onUserChangeLiveData?.observe(viewLifecycleOwner) {
            addDataToLeaderList()
        }
    }

    /**
     * Replaces layout labels with the loaded language strings; without a language model the layout
     * text stays. For creators, addDataToLeaderList later swaps the end-round label for end_game.
     */
    private fun setUpLanguage() {
        if (GlobalParams.languageModel != null) {
            rdFront9?.text = GlobalParams.languageModel?.front_9
            rdBack9?.text = GlobalParams.languageModel?.back_9
            rd18Holes?.text = GlobalParams.languageModel?.get18_holes()
            tvReportBug?.text = GlobalParams.languageModel?.report_a_problem
            btnEndRound?.text = GlobalParams.languageModel?.end_round
            btnContinueRound?.text = GlobalParams.languageModel?.continue_round
            tvLeaderboardText?.text = GlobalParams.languageModel?.leaderboard
            tvAddPlayerText?.text = GlobalParams.languageModel?.add_player
            tvUsga?.text = GlobalParams.languageModel?.your_score_will_post_automatically
        }
    }

}
