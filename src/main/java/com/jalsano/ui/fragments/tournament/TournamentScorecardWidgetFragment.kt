/*
 * Shows one player's tournament round as a scorecard in a bottom sheet, with a front 9, back 9 or
 * all-holes filter and, when there are several players, a strip for switching between them.
 * setupDialog binds the views, then gets the activity-scoped TournamentViewerViewModel, wires the
 * clicks, builds the adapters and finally subscribes to score and hole LiveData. Every path that
 * changes the data or the filter ends in filterSummeryList, which rebuilds summeryList from the
 * chosen round's holes in the half-open index range start until end. It then calls
 * calculateAvgScore to refresh the totals row. The observers are registered with observeForever
 * and are removed again in onDestroy.
 */
package com.jalsano.ui.fragments.tournament

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalsano.R
import com.jalsano.data.GlobalParams
import com.jalsano.data.HoleParLiveDataModel
import com.jalsano.data.ScoreCardSummeryModel
import com.jalsano.data.TournamentRoundDetailsAllResponseModel
import com.jalsano.realm.OnRealmDataSetChangeListener
import com.jalsano.realm.RealmDataBaseProvider
import com.jalsano.realm.RealmTransactionType
import com.jalsano.ui.adapter.ScoreMemberAdapter
import com.jalsano.ui.adapter.ScorecardSummeryAdapter
import com.jalsano.ui.custom.CustomProgressDialog
import com.jalsano.ui.viewmodel.TournamentViewerViewModel
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * The round data, the callback that receives the checked filter button id, and the id of the
 * button to check first are all taken through the constructor.
 */
class TournamentScorecardWidgetFragment(
    private var model: TournamentRoundDetailsAllResponseModel? = null,
    private val listener: ((id: Int) -> Unit) = {},
    private var holeType: Int = 0,
) : BottomSheetDialogFragment() {

    companion object {
        fun newInstance(
            model: TournamentRoundDetailsAllResponseModel?,
            listener: ((id: Int) -> Unit),
            holeType: Int,
        ): TournamentScorecardWidgetFragment {
            return TournamentScorecardWidgetFragment(model, listener, holeType)
        }
    }

    // Set in onAttach, so every later use of it depends on the fragment being attached.
    private lateinit var ctx: Context
    private var clMember: ConstraintLayout? = null
    private var rlMemberNext: RelativeLayout? = null
    private var rlMemberPrevious: RelativeLayout? = null
    private var viewerViewModel: TournamentViewerViewModel? = null
    private lateinit var realmDataBaseProvider: RealmDataBaseProvider

    private var rvMember2: RecyclerView? = null
    private var rvScorecardSummery: RecyclerView? = null
    private var rgScorecardHoleType: RadioGroup? = null
    private var tvTotalOutPar: TextView? = null
    private var tvTotalOutScore: TextView? = null
    private var tvTotalOutFairway: TextView? = null
    private var tvTotalOutGir: TextView? = null
    private var tvTotalOutPutts: TextView? = null
    private var tvTotalOutHoleFairway: TextView? = null
    private var tvTotalOutHoleGir: TextView? = null
    private var progressBar: CustomProgressDialog? = null

    private var scoreMemberAdapter: ScoreMemberAdapter? = null
    private var scorecardSummeryAdapter: ScorecardSummeryAdapter? = null

    // Holds the round shown in the table. It starts as the entry whose userId matches the course
    // model and is later replaced by the entry whose _id matches the current roundId.
    private var realmRoundDetailsModel: TournamentRoundDetailsAllResponseModel.Data? = null
    private var observer: Observer<TournamentRoundDetailsAllResponseModel?>? = null
    private var holeObserver: Observer<HoleParLiveDataModel>? = null

    // start and end form the half-open range of roundData indices in the table, for example 9 and
    // 18 for the back nine of an 18-hole course. The observers reuse them when data changes.
    var start: Int = 0
    var end: Int = 0

    // The adapter is given this same list object, so it is cleared and refilled in place rather
    // than replaced.
    private val summeryList = ArrayList<ScoreCardSummeryModel>()

    override fun onAttach(context: Context) {
        this.ctx = context
        // The Realm provider is created before super.onAttach, with success and failure callbacks
        // that do nothing.
        initRealm()
        super.onAttach(context)
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        val contentView: View =
            View.inflate(context, R.layout.fragment_widget_scorecard, null)
        dialog.setContentView(contentView)
        (contentView.parent as View).setBackgroundColor(Color.TRANSPARENT)
        // The order matters: views must be bound before clicks and adapters use them. The view
        // model must exist before setUpUI posts to it and before the observers are registered on
        // it.
        init(contentView)
        initViewModel()
        setUpLanguage()
        onClicks()
        setUpUI()
        onScoreUpdateListener()
        holeChangeListener()
        super.setupDialog(dialog, style)
    }

    private fun init(contentView: View?) {
        progressBar = CustomProgressDialog(ctx)
        clMember = contentView?.findViewById(R.id.cl_member)
        rvMember2 = contentView?.findViewById(R.id.rv_member2)
        rvScorecardSummery = contentView?.findViewById(R.id.rv_scorecard_summery)
        rgScorecardHoleType = contentView?.findViewById(R.id.rg_scorecard_hole_type)
        tvTotalOutPar = contentView?.findViewById(R.id.tv_total_par)
        tvTotalOutScore = contentView?.findViewById(R.id.tv_total_out_score)
        tvTotalOutPutts = contentView?.findViewById(R.id.tv_total_out_putts)
        tvTotalOutHoleFairway = contentView?.findViewById(R.id.tv_total_hole_fairway)
        tvTotalOutFairway = contentView?.findViewById(R.id.tv_total_fairway)
        tvTotalOutHoleGir = contentView?.findViewById(R.id.tv_total_hole_gir)
        tvTotalOutGir = contentView?.findViewById(R.id.tv_total_gir)
        rlMemberPrevious = contentView?.findViewById(R.id.rl_member_previous)
        rlMemberNext = contentView?.findViewById(R.id.rl_member_next)
        // Picks the first data entry for the course model's user. If none matches,
        // filterSummeryList leaves the list empty until a score update supplies a round.
        realmRoundDetailsModel = model?.data?.find {
            it?.userId == GlobalParams.courseDetailsModel.userId
        }
    }

    private fun initRealm() {
        realmDataBaseProvider = RealmDataBaseProvider()
        realmDataBaseProvider.init(object : OnRealmDataSetChangeListener {
            override fun onDataSetChangedSuccess(type: RealmTransactionType) {
            }

            override fun onDataSetChangedFailure(
                type: RealmTransactionType,
                e: Exception
            ) {
            }

        })
    }

    private fun initViewModel() {
        // Without an activity no view model is obtained. Every later viewerViewModel call is then
        // skipped through the safe calls, so the table never receives score or hole updates.
        if (activity != null) {
            viewerViewModel =
                ViewModelProvider(requireActivity()).get(
                    TournamentViewerViewModel::class.java
                )
        } else {
            Toast.makeText(ctx, "Null Activity", Toast.LENGTH_SHORT).show()
        }
    }

    private fun setUpLanguage() {
        val languageModel = GlobalParams.languageModel
    }

    private fun onClicks() {

        // Scroll the member list back by one
        rlMemberPrevious?.setOnClickListener {
            // The cast assumes rv_member2 uses a LinearLayoutManager, and it fails if the layout
            // sets any other manager.
            val manager =
                (rvMember2?.layoutManager as LinearLayoutManager)
            rvMember2?.scrollToPosition(manager.findFirstVisibleItemPosition() - 1)
        }

        // Scroll the member list forward by one
        rlMemberNext?.setOnClickListener {
            val manager =
                (rvMember2?.layoutManager as LinearLayoutManager)
            rvMember2?.scrollToPosition(manager.findLastVisibleItemPosition() + 1)
        }

        // The front and back buttons may redirect themselves. For a nine-hole round on a longer
        // course, only the half given by roundType can stay checked. On a course of nine holes or
        // fewer, back and all fall back to front. A redirecting check() runs this listener again
        // before the outer call reaches listener.invoke, so the callback sees the redirected id
        // first and then the original one.
        rgScorecardHoleType?.setOnCheckedChangeListener { group, checkedId ->
            if (checkedId == R.id.rd_front9) {
                // If the round is a nine-hole "FRONT 9" round, the branch checks nothing and
                // filters nothing, so start, end and the table keep their previous values.
                if (GlobalParams.courseDetailsModel.isNineHole == true && GlobalParams.courseDetailsModel.totalHole > 9) {
                    if (GlobalParams.courseDetailsModel.roundType == "BACK 9") {
                        rgScorecardHoleType?.check(R.id.rd_back9)
                    }
                } else if (GlobalParams.courseDetailsModel.totalHole > 9) {
                    start = 0
                    end = 9
                    filterSummeryList(0, 9)
                } else {
                    start = 0
                    // With 9 or fewer holes, the front range covers the whole course, for example
                    // 0 until 6 for a six-hole course.
                    end = GlobalParams.courseDetailsModel.totalHole
                    filterSummeryList(0, end)
                }
            } else if (checkedId == R.id.rd_back9) {
                if (GlobalParams.courseDetailsModel.isNineHole == true && GlobalParams.courseDetailsModel.totalHole > 9) {
                    if (GlobalParams.courseDetailsModel.roundType == "FRONT 9") {
                        rgScorecardHoleType?.check(R.id.rd_front9)
                    }
                } else if (GlobalParams.courseDetailsModel.totalHole < 10) {
                    rgScorecardHoleType?.check(R.id.rd_front9)
                } else {
                    start = 9
                    end = GlobalParams.courseDetailsModel.totalHole
                    filterSummeryList(9, end)
                }
            } else if (checkedId == R.id.rd_all_holes) {
                // A nine-hole round never shows all holes. It is moved to the half named by
                // roundType, and with any other roundType nothing is refiltered.
                if (GlobalParams.courseDetailsModel.isNineHole == true) {
                    if (GlobalParams.courseDetailsModel.roundType == "BACK 9") {
                        rgScorecardHoleType?.check(R.id.rd_back9)
                    } else if (GlobalParams.courseDetailsModel.roundType == "FRONT 9") {
                        rgScorecardHoleType?.check(R.id.rd_front9)
                    }
                } else if (GlobalParams.courseDetailsModel.totalHole < 10) {
                    rgScorecardHoleType?.check(R.id.rd_front9)
                } else {
                    start = 0
                    end = GlobalParams.courseDetailsModel.totalHole
                    filterSummeryList(0, end)
                }
            }

            listener.invoke(checkedId)
        }

    }

    private fun setUpUI() {

        // The member strip is only shown when there is more than one entry in the leaderboard, and
        // the arrows only when there are more than five.
        if (GlobalParams.leaderBoardList.size > 1) {
            clMember?.visibility = View.VISIBLE
            scoreMemberAdapter =
                ScoreMemberAdapter(GlobalParams.leaderBoardList,
                    object : ScoreMemberAdapter.OnLeaderSelectListener {
                        override fun onSelectLeader(position: Int) {
                            // Out-of-range positions are ignored, and so is tapping the already
                            // selected player.
                            if (position > -1 && position < GlobalParams.leaderBoardList.size) {

                                if (!GlobalParams.leaderBoardList[position].isSelected) {
                                    // The new roundId is stored even when model is null, but the
                                    // selection flags and LiveData posts only happen when there is
                                    // a model.
                                    GlobalParams.courseDetailsModel.roundId =
                                        GlobalParams.leaderBoardList[position].roundId
                                    if (model != null) {
                                        for (leader in GlobalParams.leaderBoardList) {
                                            leader.isSelected = false
                                        }
                                        GlobalParams.leaderBoardList[position].isSelected = true
                                        // Posting the same model makes this fragment's own score
                                        // observer run. It then picks the data entry whose _id
                                        // equals the new roundId and rebuilds the table for the
                                        // chosen player.
                                        viewerViewModel?.tournamentAllScoreChangeLiveData?.postValue(
                                            model
                                        )
                                        viewerViewModel?.onUserChangeObserver?.postValue(true)
                                        scoreMemberAdapter?.notifyDataSetChanged()
                                    }
                                }
                            }
                        }
                    })
            scoreMemberAdapter?.setFromWidget()
            rvMember2?.adapter = scoreMemberAdapter
        }
        if (GlobalParams.leaderBoardList.size > 5) {
            rlMemberNext?.visibility = View.VISIBLE
            rlMemberPrevious?.visibility = View.VISIBLE
        } else {
            rlMemberNext?.visibility = View.GONE
            rlMemberPrevious?.visibility = View.GONE
        }

        scorecardSummeryAdapter =
            ScorecardSummeryAdapter(summeryList, ctx, object :
                ScorecardSummeryAdapter.OnSelectScorecardHoleListener {
                override fun onSelectScorecard(position: Int) {
                }
            })

        scorecardSummeryAdapter?.setIsFromScorecardFragment()
        rvScorecardSummery?.adapter = scorecardSummeryAdapter

        // If holeType differs from the currently checked button, check() runs the selector
        // listener, which also calls listener. The ranges below then follow the button that ended
        // up checked, e.g. back 9 → indices 9 until the course's hole count.
        rgScorecardHoleType?.check(holeType)
        // If the group has nothing checked, the constructor's holeType is used. An id that is none
        // of the three buttons leaves start and end at their current values.
        val checkedType = rgScorecardHoleType?.checkedRadioButtonId ?: holeType
        if (checkedType == R.id.rd_front9) {
            start = 0
            // Unlike the click handler, front 9 here always asks for 0 until 9. On shorter courses
            // this is the same, because filterSummeryList only visits existing roundData indices.
            end = 9
        } else if (checkedType == R.id.rd_back9) {
            start = 9
            end = GlobalParams.courseDetailsModel.totalHole
        } else if (checkedType == R.id.rd_all_holes) {
            start = 0
            end = GlobalParams.courseDetailsModel.totalHole
        }
        filterSummeryList(start, end)
    }

    private fun holeChangeListener() {
        // Hole changes carry no data that is used here; the table is simply rebuilt for the
        // current range once a round is known.
        holeObserver = Observer<HoleParLiveDataModel> {
            if (realmRoundDetailsModel != null) {
                filterSummeryList(start, end)
            }
        }
        if (holeObserver != null) {
            viewerViewModel?.holeChangeLiveData?.observeForever(holeObserver!!)
        }
    }

    private fun onScoreUpdateListener() {
        // LiveData hands the latest value to a new observeForever observer straight away, if one
        // was set. That can replace the userId-based round chosen in init as soon as this runs.
        observer = Observer<TournamentRoundDetailsAllResponseModel?> { res ->
            realmRoundDetailsModel =
                res?.data?.find { it?._id == GlobalParams.courseDetailsModel.roundId }
            if (realmRoundDetailsModel != null) {
                filterSummeryList(start, end)
            }
        }
        if (observer != null) {
            viewerViewModel?.tournamentAllScoreChangeLiveData?.observeForever(observer!!)
        }
    }

    // Expects roundData to be non-null. For every hole in range, it also expects hole, par,
    // strokes, isHoleVisited and isCompleted to be non-null, and putts to be non-null when
    // isPuttsGiven is true.
    private fun filterSummeryList(start: Int, end: Int) {
        if (realmRoundDetailsModel != null) {
            summeryList.clear()
            // Looping over the real indices keeps the range bounded by the round's length. For
            // example, 9 until 18 on 18 holes yields indices 9 to 17, while 9 until 18 on 12 holes
            // yields only 9 to 11.
            for (i in realmRoundDetailsModel?.roundData!!.indices) {
                if (i in start until end) {

                    var fairwayIcon = R.drawable.gir_dash_mark
                    var girIcon = R.drawable.gir_dash_mark
                    val currentHole = realmRoundDetailsModel?.roundData?.get(i)

                    // The score-type counts are only taken from completed holes; holes in progress
                    // report 0 for each of them.
                    val user_ace = if (currentHole?.isCompleted == true) {
                        currentHole?.user_ace ?: 0
                    } else 0

                    val user_albatross = if (currentHole?.isCompleted == true) {
                        currentHole?.user_albatross ?: 0
                    } else 0

                    val user_birdie = if (currentHole?.isCompleted == true) {
                        currentHole?.user_birdie ?: 0
                    } else 0

                    val user_bogey = if (currentHole?.isCompleted == true) {
                        currentHole?.user_bogey ?: 0
                    } else 0

                    val user_double_bogey = if (currentHole?.isCompleted == true) {
                        currentHole?.user_double_bogey ?: 0
                    } else 0

                    val user_eagle = if (currentHole?.isCompleted == true) {
                        currentHole?.user_eagle ?: 0
                    } else 0

                    val user_over = if (currentHole?.isCompleted == true) {
                        currentHole?.user_over ?: 0
                    } else 0

                    val user_par = if (currentHole?.isCompleted == true) {
                        currentHole?.user_par ?: 0
                    } else 0

                    val user_triple_bogey = if (currentHole?.isCompleted == true) {
                        currentHole?.user_triple_bogey ?: 0
                    } else 0

                    if (currentHole?.isFairwaysGiven == true) {
                        // Right is checked before left and center, so a hole flagged with more
                        // than one direction shows the first match. A hole with fairways given but
                        // no direction shows the dash.
                        fairwayIcon = if (currentHole.fairwayRight == 1) {
                            R.drawable.fairway_right_svg
                        } else if (currentHole.fairwayLeft == 1) {
                            R.drawable.fairway_left_svg
                        } else if (currentHole.fairwayCenter == 1) {
                            R.drawable.fairway_center_svg
                        } else {
                            R.drawable.gir_dash_mark
                        }
                    }
                    if (currentHole?.isGirGiven == true) {
                        // A GIR counts as hit only when approach_position_green equals 1. Any
                        // other value shows the cross, and a hole with no GIR given keeps the
                        // dash.
                        girIcon = if (currentHole?.approach_position_green == 1) {
                            R.drawable.gir_thik_mark
                        } else R.drawable.cross_icon
                    }
                    // A putt count of -1 marks holes with no putts given, so the totals can skip
                    // them.
                    val putts = if (currentHole?.isPuttsGiven == true) {
                        currentHole.putts!!
                    } else -1
                    summeryList.add(
                        ScoreCardSummeryModel(
                            currentHole!!.hole!!,
                            currentHole.par!!,
                            currentHole.strokes!!,
                            fairwayIcon,
                            girIcon,
                            putts,
                            user_ace,
                            user_albatross,
                            user_birdie,
                            user_bogey,
                            user_double_bogey,
                            user_eagle,
                            user_over,
                            user_par,
                            user_triple_bogey,
                            currentHole.isHoleVisited!!,
                            currentHole.isCompleted!!
                        ))
                }
            }
            // The adapter is refreshed only when a round exists. calculateAvgScore still runs
            // either way, on whatever the list holds.
            scorecardSummeryAdapter?.notifyDataSetChanged()
        }
        calculateAvgScore()
    }

    // Despite the name, this sums values over the completed rows of summeryList and writes
    // whole-number totals to the footer. Incomplete holes add nothing. For three completed holes
    // of par 4, 3 and 5, the par total is 12, the GIR column shows 3 and the fairway column shows
    // 2.
    private fun calculateAvgScore() {
        var totalScoreOut = 0
        var totalScore = 0
        var totalPutts = 0
        var girHoles = 0
        var fairwayHoles = 0
        var hole_fairway = 0
        var hole_gir = 0

        for (item in summeryList) {
            if (item.isHoleCompleted) {

                val total = item.score + item.par

                // Here score is the model's third constructor argument, which filterSummeryList
                // fills with the hole's strokes.
                totalScore += item.score
                if (item.putts >= 0) {
                    totalPutts += item.putts
                }

                // Every completed hole counts as a GIR chance, so the GIR column shows the number
                // of completed holes.
                girHoles++
                // Only holes longer than par 3 count towards fairways
                if (item.par > 3) {
                    fairwayHoles++
                }

                // Only a center fairway counts as hit. Left and right icons are treated as misses,
                // and so is the dash.
                if (item.fairway == R.drawable.fairway_center_svg) {
                    hole_fairway++
                }
                if (item.gir == R.drawable.gir_thik_mark) {
                    hole_gir++
                }

                totalScoreOut += item.par
            }
        }

        tvTotalOutPar?.text = totalScoreOut.toString()
        tvTotalOutScore?.text = totalScore.toString()
        tvTotalOutPutts?.text = totalPutts.toString()
        tvTotalOutHoleFairway?.text = hole_fairway.toString()
        // The fairway and GIR views get the number of chances, while the hole_ views get the
        // number of hits.
        tvTotalOutFairway?.text = fairwayHoles.toString()
        tvTotalOutHoleGir?.text = hole_gir.toString()
        tvTotalOutGir?.text = girHoles.toString()

    }

    // Opens the sheet fully expanded. skipCollapsed makes a downward drag go straight to hidden
    // instead of stopping at the collapsed height.
    private fun setupFullHeight(bottomSheet: BottomSheetDialog) {
        val bottomSheetDis =
            bottomSheet.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)!!
        val behavior = BottomSheetBehavior.from(bottomSheetDis)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        behavior.skipCollapsed = true
    }

    override fun onStart() {
        val dialog = dialog

        // The show listener is set here so the sheet's view exists inside the dialog when
        // setupFullHeight looks it up.
        if (dialog != null) {
            dialog.setOnShowListener { dialog ->
                setupFullHeight(dialog as BottomSheetDialog)
            }
        }
        super.onStart()
    }

    override fun onDestroy() {
        // observeForever observers are not bound to a lifecycle, so they must be removed here.
        // Otherwise they would keep rebuilding this fragment's list after it is destroyed.
        if (observer != null) {
            viewerViewModel?.tournamentAllScoreChangeLiveData?.removeObserver(observer!!)
        }
        if (holeObserver != null) {
            viewerViewModel?.holeChangeLiveData?.removeObserver(holeObserver!!)
        }
        super.onDestroy()
    }
}
