/*
 * Shows one player's hole-by-hole scorecard and running totals for a tournament round, with a
 * front 9 / back 9 / all holes switch, a leaderboard for group rounds and a reconnect banner. Data
 * arrives through an activity-scoped TournamentViewerViewModel. Each full-round update picks the
 * round whose id matches GlobalParams.courseDetailsModel.roundId, resets the hole range from the
 * course settings, rebuilds summeryList for the zero-based index range [start, end) and recomputes
 * the totals from it. Radio taps, leaderboard taps and hole-change events all lead back to that
 * same filter step. Course flags and the shared leaderboard list come from GlobalParams, which
 * must be set before the view is created because it is dereferenced with !!.
 */
package com.jalsano.ui.fragments.tournament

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
import com.jalsano.data.GlobalParams
import com.jalsano.data.ReconnectStatus
import com.jalsano.data.ScoreCardSummeryModel
import com.jalsano.data.TournamentRoundDetailsAllResponseModel
import com.jalsano.socket.SocketManager
import com.jalsano.ui.ReportProblemActivity
import com.jalsano.ui.adapter.LeaderBoardAdapter
import com.jalsano.ui.adapter.ScorecardSummeryAdapter
import com.jalsano.ui.custom.CustomProgressDialog
import com.jalsano.ui.viewmodel.TournamentViewerViewModel
import com.jalsano.utils.showToast
import com.google.android.material.imageview.ShapeableImageView
import com.google.gson.JsonObject

/**
 * Views are looked up once in initView and kept as nullable fields. The fields start and end hold
 * the current hole index range, and summeryList is the single list instance the summary adapter
 * displays.
 */
class TournamentScoreCardFragment : Fragment() {
    private var ctx: Context? = null
    private var tvCourseName1: TextView? = null
    private var tvCourseName2: TextView? = null
    private var tvTotalCalculatedScore: TextView? = null
    private var tvTotalStrokes: TextView? = null
    private var viewModel: TournamentViewerViewModel? = null
    private var rgScoreCardHoleType: RadioGroup? = null
    private var rdFront9: RadioButton? = null
    private var rdBack9: RadioButton? = null
    private var rd18Holes: RadioButton? = null
    private var rvScoreCardSummery: RecyclerView? = null
    private var btnEndRound: AppCompatButton? = null
    private var btnContinueRound: AppCompatButton? = null
    private var tvReportBug: TextView? = null
    private var tvTotalOutPar: TextView? = null
    private var tvTotalOutScore: TextView? = null
    private var tvTotalOutPutts: TextView? = null
    private var tvTotalOutHoleFairway: TextView? = null
    private var tvTotalOutFairway: TextView? = null
    private var tvTotalOutHoleGir: TextView? = null
    private var tvTotalOutGir: TextView? = null
    /**
     * The adapter keeps this same list object, so filterSummeryList clears and refills it in
     * place; assigning a new list here would leave the adapter showing old rows.
     */
    private var summeryList = ArrayList<ScoreCardSummeryModel>()
    private var scorecardSummeryAdapter: ScorecardSummeryAdapter? = null
    /**
     * The round picked from the latest update. It stays null until an update contains a round
     * matching the current roundId, and until then hole-change events are ignored.
     */
    private var roundDetailsModel: TournamentRoundDetailsAllResponseModel.Data? = null
    /**
     * start is inclusive and end exclusive, both indexing roundData. Front 9 is 0 to 9 and back 9
     * is 9 to totalHole, so on an 18-hole course the back nine covers indices 9 through 17.
     */
    private var start = 0
    private var end = 0
    /**
     * The last full update is kept so a leaderboard tap can post it again and make the score
     * observer pick a different player's round without waiting for new data.
     */
    private var roundAllDetailsModel: TournamentRoundDetailsAllResponseModel? = null
    private var nsvScorecard:NestedScrollView?=null
    private var btnAddPlayer: ConstraintLayout? = null
    private var clPlayer: ConstraintLayout? = null
    private var rvLeaderBoard: RecyclerView? = null
    private var leaderBoardAdapter: LeaderBoardAdapter? = null
    /**
     * Kept in a field because it is registered with observeForever and has to be removed by hand.
     */
    private var reconnectObserver: Observer<ReconnectStatus>? = null
    private var btnReconnect: AppCompatButton? = null
    private var ivReconnectCross: ImageView? = null
    private var clReconnectBlock: ConstraintLayout? = null
    private var tvLeaderboardText: TextView? = null
    private var tvAddPlayerText: TextView? = null
    private var rlPostRound: RelativeLayout? = null
    private var icCheckbox: ShapeableImageView? = null
    private var tvPostRoundText: TextView? = null
    private var progressBar: CustomProgressDialog? = null
    private var rlUsga:RelativeLayout?=null
    private var tvUsga:TextView?=null

    override fun onAttach(context: Context) {
        // ctx is stored before super so initAdapter and the click handlers can use it; it is never
        // cleared.
        ctx = context
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The ViewModel comes from the host activity, so everything sharing that activity reads
        // and posts the same LiveData. With no activity a toast is shown and viewModel stays null,
        // and every later viewModel?. call then does nothing.
        initViewModel()
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_scorecard, container, false)
        initView(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Views already exist from initView, and viewLifecycleOwner is available from here on for
        // the observers. A value the LiveData already holds is delivered only once the view
        // lifecycle starts, by which time initAdapter below has run.
        setUpLanguage()
        onScoreUpdateListener()
        onHoleChangeListener()
        onClicks()
        initAdapter()
        // The leaderboard refresh and new-player updates are only wired for group rounds.
        if (GlobalParams.courseDetailsModel!!.is_group) {
            addDataToLeaderList()
            newUserAdded()
        }
        observeReconnectionAll()
        progressBar= CustomProgressDialog(context)
        super.onViewCreated(view, savedInstanceState)
    }

    private fun postRoundShow(){
        // Keeps the post-round row hidden; it runs at the end of initView.
        rlPostRound?.visibility = View.GONE
    }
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
        nsvScorecard=view?.findViewById(R.id.nsv_scorecard)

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
        // The player card keeps its layout visibility unless this is a group round; likewise the
        // USGA row below is shown only when the USGA flag is set.
        if (GlobalParams.courseDetailsModel!!.is_group) {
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
        tvPostRoundText=view?.findViewById(R.id.tv_post_round_text)
        rlUsga=view?.findViewById(R.id.rl_usga)
        tvUsga=view?.findViewById(R.id.tv_usga)
        if(GlobalParams.courseDetailsModel!!.USGA){
            rlUsga?.visibility=View.VISIBLE
        }
        postRoundShow()
    }

    private fun initAdapter() {
        // A tap posts that row's hole value, not its position, because the list may start at index
        // 9 for the back nine; positions outside the list are ignored.
        scorecardSummeryAdapter = ScorecardSummeryAdapter(summeryList, ctx!!, object : ScorecardSummeryAdapter.OnSelectScorecardHoleListener {
            override fun onSelectScorecard(position: Int) {
                if (position < summeryList.size && position > -1) {
                    viewModel?.onSelectScorecardHoleLiveData?.postValue(summeryList[position].hole)
                }
            }
        })
        rvScoreCardSummery?.adapter = scorecardSummeryAdapter
        leaderBoardAdapter = LeaderBoardAdapter(GlobalParams.leaderBoardList, object : LeaderBoardAdapter.OnLeaderSelectListener {
            override fun onSelectLeader(position: Int) {
                if (position > -1 && position < GlobalParams.leaderBoardList.size) {
                    // Tapping the player who is already selected does nothing. Otherwise roundId
                    // is switched first, so the reposted roundAllDetailsModel resolves to the
                    // tapped player's round in onScoreUpdateListener. If no update has arrived
                    // yet, roundId still changes but the selection flags do not.
                    if (!GlobalParams.leaderBoardList[position].isSelected) {
                        GlobalParams.courseDetailsModel!!.roundId = GlobalParams.leaderBoardList[position].roundId
                        if (roundAllDetailsModel != null) {
                            for (leaderBoardModel in GlobalParams.leaderBoardList) {
                                leaderBoardModel.isSelected = false
                            }
                            GlobalParams.leaderBoardList[position].isSelected = true
                            viewModel?.tournamentAllScoreChangeLiveData?.postValue(roundAllDetailsModel)
                            viewModel?.onUserChangeObserver?.postValue(true)
                        }
                    }
                }
            }
        }, ctx!!)
        rvLeaderBoard?.adapter = leaderBoardAdapter
    }

    private fun setUpUIFirstTime() {
        // This runs on every score update through setUpUI. The names, the checked radio button and
        // start/end are reset to the course defaults each time, replacing any range chosen with
        // the tabs.
        tvCourseName1?.text = GlobalParams.courseDetailsModel!!.s1
        if (GlobalParams.courseDetailsModel!!.s2 != null) {
            tvCourseName2?.text = GlobalParams.courseDetailsModel!!.s2
        } else {
            // With no second name, a name of more than three words is split. The first three words
            // go on line one and the rest on line two, and a lone "-" in fourth place is dropped.
            // Example: "A B C - D E" gives "A B C" and " D E", with a leading space. A name of
            // three words or fewer hides line two.
            val temp = GlobalParams.courseDetailsModel!!.s1!!.split(" ")
            if (temp.size > 3) {
                tvCourseName1?.text = temp[0] + " " + temp[1] + " " + temp[2]
                var s2nd = ""
                for (i in temp.indices) {
                    if (i == 3 && temp[i] != "-") s2nd += temp[i]
                    else if (i > 3) s2nd += " " + temp[i]
                }
                tvCourseName2?.text = s2nd
            } else {
                tvCourseName2?.visibility = View.GONE
            }
        }

        // For a nine-hole round the range follows roundType: "BACK 9" is 9 to totalHole, "FRONT 9"
        // is 0 to 9, and anything else covers every hole. A full round checks all holes when there
        // are more than 9 and front 9 otherwise, and always spans 0 to totalHole.
        when (GlobalParams.courseDetailsModel!!.isNineHole) {
            true -> {
                when {
                    GlobalParams.courseDetailsModel!!.roundType == "BACK 9" -> {
                        rgScoreCardHoleType?.check(R.id.rd_back9)
                        start = 9
                        end = GlobalParams.courseDetailsModel!!.totalHole
                    }
                    GlobalParams.courseDetailsModel!!.roundType == "FRONT 9" -> {
                        rgScoreCardHoleType?.check(R.id.rd_front9)
                        start = 0
                        end = 9
                    }
                    else -> {
                        start = 0
                        end = GlobalParams.courseDetailsModel!!.totalHole
                        rgScoreCardHoleType?.check(R.id.rd_all_holes)
                    }
                }

//                show continue btn for courses over 9 holes, when not in a group or when creator
                if(GlobalParams.courseDetailsModel!!.totalHole > 9 &&  (!GlobalParams.courseDetailsModel!!.is_group || GlobalParams.courseDetailsModel!!.is_creator) && GlobalParams.courseDetailsModel!!.USGA_HOLE_COUNT != 9) {
                    btnContinueRound?.visibility = View.VISIBLE
                }
            }
            else -> {
                if (GlobalParams.courseDetailsModel!!.totalHole > 9) rgScoreCardHoleType?.check(R.id.rd_all_holes)
                else rgScoreCardHoleType?.check(R.id.rd_front9)
                start = 0
                end = GlobalParams.courseDetailsModel!!.totalHole
            }
        }
        // A combined course played solo also offers continue, unless the USGA hole count is 9;
        // this can show the button even when the nine-hole branch above did not.
        if (GlobalParams.courseDetailsModel!!.isCombine && !GlobalParams.courseDetailsModel!!.is_group && GlobalParams.courseDetailsModel!!.USGA_HOLE_COUNT!=9) {
            btnContinueRound?.visibility = View.VISIBLE
        }
    }

    private fun onClicks() {
        // The handler also acts as a guard. When a choice is not allowed it calls check on the
        // allowed button, and that call runs this listener again with the new id. Example: 18
        // holes, nine-hole round, roundType "BACK 9". Tapping front 9 re-checks back 9, whose
        // branch does nothing more, so start and end stay 9 and 18.
        rgScoreCardHoleType?.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rd_front9 -> {
                    // In a nine-hole round on a course over 9 holes, the front 9 tab never changes
                    // the range itself; it only redirects to back 9 when that is the half being
                    // played.
                    when (GlobalParams.courseDetailsModel!!.isNineHole == true && GlobalParams.courseDetailsModel!!.totalHole > 9) {
                        true -> {
                            // back 9
                            if (GlobalParams.courseDetailsModel!!.roundType == "BACK 9") {
                                rgScoreCardHoleType?.check(R.id.rd_back9)
                            }
                        }
                        else -> {
                            // Otherwise, a course of 10 or more holes shows indices 0 to 9, and a
                            // course of 9 or fewer shows all of its holes.
                            if (GlobalParams.courseDetailsModel!!.totalHole > 9) {
                                start = 0
                                end = 9
                                filterSummeryList(0, 9)
                            } else {
                                start = 0
                                end = GlobalParams.courseDetailsModel!!.totalHole
                                filterSummeryList(start, end)
                            }
                        }
                    }
                }
                R.id.rd_back9 -> {
                    when (GlobalParams.courseDetailsModel!!.isNineHole == true && GlobalParams.courseDetailsModel!!.totalHole > 9) {
                        true -> {
                            // front 9
                            if (GlobalParams.courseDetailsModel!!.roundType == "FRONT 9") {
                                rgScoreCardHoleType?.check(R.id.rd_front9)
                            }
                        }
                        else -> {
                            // A course of fewer than 10 holes has no back nine, so the selection
                            // moves to front 9, and that branch then sets the range.
                            if (GlobalParams.courseDetailsModel!!.totalHole < 10) rgScoreCardHoleType?.check(R.id.rd_front9)
                            else {
                                start = 9
                                end = GlobalParams.courseDetailsModel!!.totalHole
                                filterSummeryList(start, end)
                            }
                        }
                    }
                }
                R.id.rd_all_holes -> {
                    // In a nine-hole round the all-holes tab is moved back to the half being
                    // played. With any other roundType it stays checked, but the range is left
                    // unchanged.
                    when (GlobalParams.courseDetailsModel!!.isNineHole == true) {
                        true -> {
                            if (GlobalParams.courseDetailsModel!!.roundType == "BACK 9") {
                                rgScoreCardHoleType?.check(R.id.rd_back9)
                            } else if (GlobalParams.courseDetailsModel!!.roundType == "FRONT 9") {
                                rgScoreCardHoleType?.check(R.id.rd_front9)
                            }
                        }
                        else -> {
                            // A full round on a short course is redirected to front 9 in the same
                            // way.
                            if (GlobalParams.courseDetailsModel!!.totalHole < 10) rgScoreCardHoleType?.check(R.id.rd_front9)
                            else {
                                start = 0
                                end = GlobalParams.courseDetailsModel!!.totalHole
                                filterSummeryList(start, end)
                            }
                        }
                    }
                }
            }
        }
        btnEndRound?.setOnClickListener {
            // Only false is posted to endRoundLiveData; this fragment changes nothing else on the
            // tap.
            viewModel?.endRoundLiveData?.postValue(false)
        }
        btnContinueRound?.setOnClickListener {
            // In a group nine-hole round the request goes out as a continue-round socket message
            // carrying the team id, or an empty string when the id is null. The button hides only
            // if the socket was connected at the tap; otherwise a toast is shown and the button
            // stays.
            if (GlobalParams.courseDetailsModel!!.isNineHole == true) {
                if (GlobalParams.courseDetailsModel!!.is_group) {
                    if (SocketManager.isConnected()) {
                        val jsonObject = JsonObject()
                        jsonObject.addProperty("team_id", GlobalParams.courseDetailsModel!!.teamId ?: "")
                        SocketManager.sendMessage("continue-round", jsonObject)
                        btnContinueRound?.visibility = View.GONE
                    } else {
                        ctx?.showToast("No Socket Connection!")
                    }
                } else {
                    // In solo play, isNineHole is cleared before check, so the radio listener
                    // takes its full-round branch and sets the range to all holes instead of
                    // snapping back to a half.
                    btnContinueRound?.visibility = View.GONE
                    GlobalParams.courseDetailsModel?.isNineHole = false
                    rgScoreCardHoleType?.check(R.id.rd_all_holes)
                    viewModel?.continueRoundLiveData?.postValue(true)
                }
            } else {
                // When the round is not nine-hole, only the ViewModel is told and the button stays
                // visible.
                viewModel?.continueRoundLiveData?.postValue(true)
            }
        }
        tvReportBug?.setOnClickListener {
            val intent = Intent(ctx, ReportProblemActivity::class.java)
            startActivity(intent)
        }
        btnAddPlayer?.setOnClickListener {
        }
        btnReconnect?.setOnClickListener {
            // The posted RECONNECT also reaches reconnectObserver, which disables this button
            // while connecting. The DISMISS posted below hides the banner through the same
            // observer.
            viewModel?.deviceReconnectLiveData?.postValue(ReconnectStatus.RECONNECT)
        }
        ivReconnectCross?.setOnClickListener {
            viewModel?.deviceReconnectLiveData?.postValue(ReconnectStatus.DISMISS)
        }
    }

    private fun initViewModel() {
        if (activity != null) {
            viewModel = ViewModelProvider(requireActivity())[TournamentViewerViewModel::class.java]
        } else {
            Toast.makeText(ctx, "Null Activity", Toast.LENGTH_SHORT).show()
        }
    }

    private fun onScoreUpdateListener() {
        // Each update replaces roundAllDetailsModel, then scans data, which must be non-null, for
        // the round whose _id equals the current roundId. If none matches, roundDetailsModel keeps
        // the previous round, and the screen is redrawn from that round.
        viewModel?.tournamentAllScoreChangeLiveData?.observe(viewLifecycleOwner) {
            roundAllDetailsModel = it
            for (model in it.data!!) {
                if (model?._id == GlobalParams.courseDetailsModel!!.roundId) {
                    this.roundDetailsModel = model
                    break
                }
            }
            if (roundDetailsModel != null) {
                setUpUI()
            }
        }
    }

    private fun onHoleChangeListener() {
        // Hole changes only re-filter with the current start and end; unlike a score update, they
        // do not re-read the course settings.
        viewModel?.holeChangeLiveData?.observe(viewLifecycleOwner) {
            if (roundDetailsModel != null) {
                filterSummeryList(start, end)
            }
        }
    }

    private fun setUpUI() {
        // setUpUIFirstTime sets start and end, so it has to run before the filter that uses them.
        setUpUIFirstTime()
        filterSummeryList(start, end)
    }

    private fun calculateAvgScore() {
        // score is strokes minus par, summed over completed holes only. It stays null until a
        // completed hole is found, so "--" can be told apart from even par ("E"). Example: a par 4
        // in 5 and a par 3 in 3 give score +1, strokes 8, par 7. Anything above +99 shows as
        // "+99", and negative scores print with their minus sign.
        var score: Int? = null
        var totalHole = 0
        var par = 0
        var strokes = 0
        var totalPutts = 0
        var totalPar4Above = 0
        var totalHoleFairway = 0
        var totalGir = 0
        // Fairway and GIR hits are counted by comparing the drawable ids chosen in
        // filterSummeryList, so changing those drawables changes these totals. Fairways are
        // counted out of completed holes with par above 3, and GIR out of all completed holes.
        for (model in summeryList) {
            if (model.isHoleCompleted!!) {
                score = when (score) {
                    null -> {
                        model.score - model.par!!
                    }
                    else -> {
                        score + (model.score - model.par!!)
                    }
                }
                strokes += model.score
                // A putts value of -1 marks a hole with no putts recorded, and it is skipped.
                if (model.putts!! >= 0) totalPutts += model.putts!!
                totalHole++
//                count par 4 or greater holes for the fairway total
                if (model.par!! > 3) {
                    totalPar4Above++
                }
//                total fairway
                if (model.fairway == R.drawable.fairway_center_svg) totalHoleFairway++
//                total gir
                if (model.gir == R.drawable.gir_thik_mark) totalGir++
                par += model.par!!
            }
        }
        if (score != null) {
            if (score == 0) {
                tvTotalCalculatedScore?.text = "E"
            } else if (score > 0) {
                score = if (score > 99) 99 else score
                tvTotalCalculatedScore?.text = "+$score"
            } else {
                tvTotalCalculatedScore?.text = score.toString()
            }
        } else {
            tvTotalCalculatedScore?.text = "--"
        }
//        total strokes
        if (strokes > 0) {
            tvTotalStrokes?.text = strokes.toString()
        } else {
            tvTotalStrokes?.text = "--"
        }
//        par
        tvTotalOutPar?.text = par.toString()
//        total out score
        tvTotalOutScore?.text = strokes.toString()
//        total out putts
        tvTotalOutPutts?.text = totalPutts.toString()
//        total hole fairway
        tvTotalOutHoleFairway?.text = totalHoleFairway.toString()
//        total fairway
        tvTotalOutFairway?.text = totalPar4Above.toString()
//        total in hole gir
        tvTotalOutHoleGir?.text = totalGir.toString()
//        total gir
        tvTotalOutGir?.text = totalHole.toString()
    }

    private fun filterSummeryList(start: Int, end: Int) {
        // Rows are built only for roundData indices in [start, end). Per-type counts such as ace
        // and birdie are zero for holes not yet completed. With no round yet the list is left as
        // it is, but the totals are still recalculated from it.
        if (roundDetailsModel != null) {
            summeryList.clear()
            for (i in roundDetailsModel?.roundData?.indices!!) {
                if (start <= i && i < end) {
                    // Both default to the dash mark. Fairway changes only when fairways are
                    // recorded and right, left or center is 1, checked in that order. GIR becomes
                    // a tick when approach_position_green is 1 and a cross otherwise.
                    var fairway = R.drawable.gir_dash_mark
                    var gir = R.drawable.gir_dash_mark
                    val data = roundDetailsModel?.roundData!![i]
                    val isCompleted = data?.isCompleted ?: false
                    val eagle = if (isCompleted) data?.user_eagle ?: 0 else 0
                    val ace = if (isCompleted) data?.user_ace ?: 0 else 0
                    val birdie = if (isCompleted) data?.user_birdie ?: 0 else 0
                    val par = if (isCompleted) data?.user_par ?: 0 else 0
                    val tripleBogey = if (isCompleted) data?.user_triple_bogey ?: 0 else 0
                    val albatross = if (isCompleted) data?.user_albatross ?: 0 else 0
                    val bogey = if (isCompleted) data?.user_bogey ?: 0 else 0
                    val over = if (isCompleted) data?.user_over ?: 0 else 0
                    val doubleBogey = if (isCompleted) data?.user_double_bogey ?: 0 else 0
                    if (data?.isFairwaysGiven == true) {
                        if (data.fairwayRight == 1) {
                            fairway = R.drawable.fairway_right_svg
                        } else if (data.fairwayLeft == 1) {
                            fairway = R.drawable.fairway_left_svg
                        } else if (data.fairwayCenter == 1) {
                            fairway = R.drawable.fairway_center_svg
                        }
                    }
                    if (data?.isGirGiven == true) {
                        gir = if (data.approach_position_green == 1) R.drawable.gir_thik_mark else R.drawable.cross_icon
                    }
                    // -1 stands for no putts recorded; calculateAvgScore skips it.
                    val putts = when (data?.isPuttsGiven == true) {
                        true -> data?.putts!!
                        else -> -1
                    }
                    // hole, par, strokes, isHoleVisited and isCompleted must be non-null for every
                    // hole in range.
                    this.summeryList.add(ScoreCardSummeryModel(data?.hole!!, data?.par!!, data?.strokes!!,
                            fairway, gir, putts,
                            ace, albatross, birdie, bogey, doubleBogey, eagle, over, par, tripleBogey,data?.isHoleVisited!!, data?.isCompleted!!))
                }
            }
            // The whole list is rebuilt, so a full data-set notification is used.
            scorecardSummeryAdapter?.notifyDataSetChanged()
        }
        // calculateAvgScore runs whether or not a round was found.
        calculateAvgScore()
    }

    private fun addDataToLeaderList() {
        // The leaderboard adapter reads GlobalParams.leaderBoardList directly, so this only
        // redraws the shared list. For a creator, the end-round text is also set to the localized
        // back label, falling back to the string resource. In both branches the add-player and
        // end-round buttons end up hidden.
        leaderBoardAdapter?.notifyDataSetChanged()
        if (GlobalParams.courseDetailsModel!!.is_creator) {
            btnEndRound?.text = GlobalParams.languageModel?.back ?: getString(R.string.back)

            btnAddPlayer?.visibility = View.GONE
            btnEndRound?.visibility = View.GONE
        } else {
            btnEndRound?.visibility = View.GONE
            btnAddPlayer?.visibility = View.GONE
        }
    }

    private fun newUserAdded() {
        // Runs once for each new-player notification while the view exists.
        viewModel?.onNewUserAddObserver?.observe(viewLifecycleOwner) {
            addDataToLeaderList()
        }
    }

    override fun onDestroyView() {
        // The observer writes to banner and button fields, so it is removed along with the view.
        // Clearing the field lets a later observeReconnectionAll register a fresh one.
        if (reconnectObserver != null) viewModel?.deviceReconnectLiveData?.removeObserver(reconnectObserver!!)
        reconnectObserver = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        if (reconnectObserver != null) viewModel?.deviceReconnectLiveData?.removeObserver(reconnectObserver!!)
        super.onDestroy()
    }

    private fun observeReconnectionAll() {
        // One observer handles every state. RECONNECT disables the button and shows the connecting
        // text, and TIMEOUT enables it again. DISCONNECTED shows the banner, while CONNECTED and
        // DISMISS hide it and reset the button, but only when the banner is currently visible.
        // Other values are ignored.
        reconnectObserver = Observer {
            when (it) {
                ReconnectStatus.RECONNECT -> {
                    btnReconnect?.isClickable = false
                    btnReconnect?.isEnabled = false
                    btnReconnect?.text = getString(R.string.connecting)
                }
                ReconnectStatus.TIMEOUT -> {
                    btnReconnect?.isClickable = true
                    btnReconnect?.isEnabled = true
                    btnReconnect?.text = getString(R.string.reconnect)
                }
                ReconnectStatus.CONNECTED -> {
                    if (clReconnectBlock?.visibility == View.VISIBLE) {
                        clReconnectBlock?.visibility = View.GONE
                        btnReconnect?.isClickable = true
                        btnReconnect?.isEnabled = true
                        btnReconnect?.text = getString(R.string.reconnect)
                    }
                }
                ReconnectStatus.DISCONNECTED -> {
                    clReconnectBlock?.visibility = View.VISIBLE
                }
                ReconnectStatus.DISMISS -> {
                    if (clReconnectBlock?.visibility == View.VISIBLE) {
                        clReconnectBlock?.visibility = View.GONE
                        btnReconnect?.isClickable = true
                        btnReconnect?.isEnabled = true
                        btnReconnect?.text = getString(R.string.reconnect)
                    }
                }
                else -> {}
            }
        }
        // observeForever is not tied to the view lifecycle, so this observer stays active until
        // onDestroyView removes it.
        viewModel?.deviceReconnectLiveData?.observeForever(reconnectObserver!!)
    }

    private fun setUpLanguage(){
        // Without a language model the layout's own texts remain; otherwise each view takes its
        // entry from the model.
        if(GlobalParams.languageModel!=null){
            if(rdFront9!=null) rdFront9?.text = GlobalParams.languageModel?.front_9
            if(rdBack9!=null) rdBack9?.text = GlobalParams.languageModel?.back_9
            if(rd18Holes!=null) rd18Holes?.text = GlobalParams.languageModel?.get18_holes()
            if(tvReportBug!=null) tvReportBug?.text = GlobalParams.languageModel?.report_a_problem
            if(btnEndRound!=null) btnEndRound?.text = GlobalParams.languageModel?.back
            if(btnContinueRound!=null) btnContinueRound?.text = GlobalParams.languageModel?.continue_round
            if(tvLeaderboardText!=null) tvLeaderboardText?.text = GlobalParams.languageModel?.leaderboard
            if(tvAddPlayerText!=null) tvAddPlayerText?.text = GlobalParams.languageModel?.add_player
            if(tvUsga!=null) tvUsga?.text = GlobalParams.languageModel?.your_score_will_post_automatically
        }
    }
}
