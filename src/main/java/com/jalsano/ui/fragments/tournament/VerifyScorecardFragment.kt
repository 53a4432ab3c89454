/*
 * Shows the current player's tournament round as a bottom-sheet scorecard for one hole range. The
 * player can open any hole to correct its score, and posting is allowed only when every hole in
 * the range is completed. setupDialog sets things up in a fixed order: view model, views, hole
 * range, labels, adapter, list and totals, clicks, then the score observer. The
 * tournamentRoundDetails object is the one source of the sheet's data. The live-data observer
 * replaces it and the ScoreMissingFragment listener edits it in place, and each then rebuilds
 * summeryList and the totals. Posting is sent as a signal to the activity-scoped view model.
 */
package com.jalsano.ui.fragments.tournament

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.jalsano.R
import com.jalsano.data.GlobalParams
import com.jalsano.data.ScoreCardSummeryModel
import com.jalsano.data.ScoreDataModel
import com.jalsano.data.TournamentRoundDetailsAllResponseModel
import com.jalsano.ui.adapter.ScorecardVerifyAdapter
import com.jalsano.ui.viewmodel.TournamentViewerViewModel
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * tournamentRoundDetails may be null; then the list stays empty, all totals show 0, and Post stays
 * enabled because no hole counts as incomplete.
 */
class VerifyScorecardFragment(
    private var tournamentRoundDetails: TournamentRoundDetailsAllResponseModel.Data?
) : BottomSheetDialogFragment() {
    /**
     * Stored in onAttach because initAdapter reads it with !!, so the adapter can only be built
     * once the fragment is attached.
     */
    private var ctx: Context? = null
    private var scoreMissingFragment: ScoreMissingFragment? = null
    private var viewerViewModel: TournamentViewerViewModel? = null

    /**
     * The adapter holds this same instance, so it is rebuilt in place with clear and add rather
     * than reassigned; assigning a new list would leave the adapter showing the old one.
     */
    private var summeryList: ArrayList<ScoreCardSummeryModel> =
        ArrayList<ScoreCardSummeryModel>()

    private var btnClose: AppCompatButton? = null

    private var btnPostScore: AppCompatButton? = null

    private var tvHeader: TextView? = null
    private var tvHole: TextView? = null
    private var tvPar: TextView? = null
    private var tvScore: TextView? = null
    private var tvTotal: TextView? = null

    private var tvTotalPar: TextView? = null
    private var tvTotalScore: TextView? = null
    private var tvTotalPutts: TextView? = null

    private var rvScorecard: RecyclerView? = null
    private var scorecardVerifyAdapter: ScorecardVerifyAdapter? = null

    // Range of hole indices [start, end) shown on the scorecard
    private var start: Int = 0
    /**
     * Stays 0 if setUpHoleType matches no branch, for example a nine-hole round on a course of
     * more than 9 holes whose roundType is neither "FRONT 9" nor "BACK 9"; then no index passes
     * the range check and the sheet is empty.
     */
    private var end: Int = 0

    override fun onAttach(context: Context) {
        ctx = context
        super.onAttach(context)
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        //pass custom layout of the bottom sheet view
        @SuppressLint("InflateParams") val view: View =
            View.inflate(context, R.layout.fragment_tournament_verify_scorecard, null)
        // The background of the view's parent is cleared next, which assumes setContentView has
        // already attached the view to a parent.
        dialog.setContentView(view)
        (view.parent as View).setBackgroundColor(Color.TRANSPARENT) // make corners transparent

        // The order matters: views must be found before labels and the adapter use them, and start
        // and end must be set before the list and totals filter by them.
        initViewModel()
        init(view)
        setUpHoleType()
        setUpLanguage()
        initAdapter()
        addDataToSummeryList()
        setUpUI()
        onClicks()
        observeAllScoreChange()
        super.setupDialog(dialog, style)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    private fun setUpHoleType() {
        // Example: an 18-hole course played as "BACK 9" with 18 roundData entries gives start 9
        // and end 18, so indices 9 to 17 are shown; if roundData is null, end falls back to
        // totalHole.
        if (GlobalParams.courseDetailsModel.isNineHole == true) {
            if (GlobalParams.courseDetailsModel.totalHole > 9) {
                if (GlobalParams.courseDetailsModel.roundType == "FRONT 9") {
                    start = 0
                    end = 9
                } else if (GlobalParams.courseDetailsModel.roundType == "BACK 9") {
                    start = 9
                    end = tournamentRoundDetails?.roundData?.size
                        ?: GlobalParams.courseDetailsModel.totalHole
                }
            } else {
                // A nine-hole round on a course of 9 holes or fewer shows every hole.
                start = 0
                end = tournamentRoundDetails?.roundData?.size
                    ?: GlobalParams.courseDetailsModel.totalHole
            }
        } else {
            // Any round not marked nine-hole shows the whole round.
            start = 0
            end = tournamentRoundDetails?.roundData?.size
                ?: GlobalParams.courseDetailsModel.totalHole
        }
    }

    private fun observeAllScoreChange() {
        // Tied to the fragment's lifecycle; takes the entry whose userId matches the current user,
        // and if none matches keeps the previous round data. A null payload or null data list
        // throws at the !!.
        viewerViewModel?.tournamentAllScoreChangeLiveData?.observe(this,
            androidx.lifecycle.Observer {
                for (item in it?.data!!) {
                    if (item?.userId == GlobalParams.courseDetailsModel.userId) {
                        this.tournamentRoundDetails = item
                        break
                    }
                }
                // Rebuilds from whichever round data is now held, so the list and totals stay in
                // step with the latest update.
                addDataToSummeryList()
                setUpUI()
            })
    }

    /**
     * Any label whose language entry is missing, or all of them when languageModel is null, gets
     * null text.
     */
    private fun setUpLanguage() {
        tvHeader?.text = GlobalParams.languageModel?.verify_scorecard
        tvHole?.text = GlobalParams.languageModel?.hole
        tvPar?.text = GlobalParams.languageModel?.par
        tvScore?.text = GlobalParams.languageModel?.score
        tvTotal?.text = GlobalParams.languageModel?.total

        btnClose?.text = GlobalParams.languageModel?.back
        btnPostScore?.text = GlobalParams.languageModel?.post_score
    }

    /**
     * Par is summed for every hole in range, but strokes and putts only for completed ones.
     * Example: holes 1 to 9, par 4 each, holes 1 to 8 completed at 4 strokes and hole 9 not:
     * totals are par 36, score 32, and Post is disabled.
     */
    private fun setUpUI(){
        var totalPar = 0
        var totalscore: Int = 0
        var totalPutts: Int = 0
        var isEnableButton: Boolean = true
        if (tournamentRoundDetails!=null) {
            for (i in tournamentRoundDetails?.roundData!!.indices) {
                if (i < end && start <= i) {
                    totalPar += tournamentRoundDetails?.roundData?.get(i)?.par ?: 0
                    // Only an explicit false disables Post; a null entry or null isCompleted goes
                    // to the else branch and adds 0, so it does not block posting.
                    if(tournamentRoundDetails?.roundData?.get(i)?.isCompleted == false){
                        isEnableButton = false
                    }else{
                        totalscore += tournamentRoundDetails?.roundData?.get(i)?.strokes ?: 0
                        totalPutts += tournamentRoundDetails?.roundData?.get(i)?.putts ?: 0
                    }
                }
            }
        }

        // Alpha, clickable and enabled are always changed together, so the button looks disabled
        // exactly when it ignores taps.
        if(isEnableButton){
            btnPostScore?.alpha = 1f
            btnPostScore?.isClickable = true
            btnPostScore?.isEnabled = true
        }else{
            btnPostScore?.alpha = 0.5f
            btnPostScore?.isClickable = false
            btnPostScore?.isEnabled = false
        }

        tvTotalPar?.text = totalPar.toString()
        tvTotalScore?.text = totalscore.toString()
        tvTotalPutts?.text = totalPutts.toString()

    }

    private fun init(contentView: View?) {
        // Set here and cleared in onDestroy, so the flag is true for as long as this sheet exists.
        GlobalParams.courseDetailsModel.isVerifyScoreCardVisible = true
        rvScorecard = contentView?.findViewById(R.id.rv_scorecard_summery)

        btnClose = contentView?.findViewById(R.id.btn_back)

        btnPostScore = contentView?.findViewById(R.id.btn_post_score)

        tvTotalPar = contentView?.findViewById(R.id.tv_total_par)

        tvTotalScore = contentView?.findViewById(R.id.tv_total_score)

        tvTotalPutts = contentView?.findViewById(R.id.tv_total_putts)


        tvHeader = contentView?.findViewById(R.id.tv_leaderboard_text)
        tvHole = contentView?.findViewById(R.id.tv_hole)
        tvPar = contentView?.findViewById(R.id.tv_par)
        tvScore = contentView?.findViewById(R.id.tv_score)
        tvTotal = contentView?.findViewById(R.id.tv_total)


    }

    private fun initViewModel() {
        // Scoped to the activity, so the live data observed and posted here is shared with other
        // fragments of the same activity.
        viewerViewModel = ViewModelProvider(requireActivity())[TournamentViewerViewModel::class.java]
    }

    private fun initAdapter() {
        scorecardVerifyAdapter = ScorecardVerifyAdapter(
            summeryList, ctx!!, object : ScorecardVerifyAdapter.OnSelectScorecardHoleListener {
                override fun onSelectScorecard(position: Int) {
                    // The range check keeps the index inside summeryList. Any open
                    // ScoreMissingFragment is dismissed first, so only one is showing. The hole
                    // number is passed, not the list index, and the listener matches on it.
                    if (position < summeryList.size && position > -1) {
                        if (scoreMissingFragment != null) {
                            scoreMissingFragment?.dismiss()
                        }
                        scoreMissingFragment = ScoreMissingFragment(
                            tournamentRoundDetails,
                            summeryList[position].hole,
                            listener
                        )
                        scoreMissingFragment?.show(childFragmentManager, "")
                    }
                }
            }
        )
        rvScorecard?.adapter = scorecardVerifyAdapter
    }

    private fun addDataToSummeryList() {
        // With null round data the previous list is left untouched and the adapter is not
        // refreshed.
        if (tournamentRoundDetails != null) {
            summeryList.clear()

            for (i in tournamentRoundDetails?.roundData!!.indices) {
                if (i < end && start <= i) {
                    // Fairway and green icons start as the dash and are kept when that statistic
                    // was not entered.
                    var fairwayDash = R.drawable.gir_dash_mark
                    var pDash = R.drawable.gir_dash_mark
                    var selectedAce: Int = 0
                    var selectedAlbatross: Int = 0
                    var selectedBirdie: Int = 0
                    var selectedBogey: Int = 0
                    var selectedDoubleBogey: Int = 0
                    var selectedEagle: Int = 0
                    var selectedOver: Int = 0
                    var selectedPar: Int = 0
                    var selectedTripleBogey: Int = 0

                    val isHoleCompleted: Boolean =
                        tournamentRoundDetails?.roundData?.get(i)?.isCompleted == true

                    // The score-type counters are copied only for completed holes; others stay 0.
                    if (isHoleCompleted) {
                        selectedAce = tournamentRoundDetails?.roundData?.get(i)?.user_ace ?: 0
                        selectedAlbatross =
                            tournamentRoundDetails?.roundData?.get(i)?.user_albatross ?: 0
                        selectedBirdie = tournamentRoundDetails?.roundData?.get(i)?.user_birdie ?: 0
                        selectedBogey = tournamentRoundDetails?.roundData?.get(i)?.user_bogey ?: 0
                        selectedDoubleBogey =
                            tournamentRoundDetails?.roundData?.get(i)?.user_double_bogey ?: 0
                        selectedEagle = tournamentRoundDetails?.roundData?.get(i)?.user_eagle ?: 0
                        selectedOver = tournamentRoundDetails?.roundData?.get(i)?.user_over ?: 0
                        selectedPar = tournamentRoundDetails?.roundData?.get(i)?.user_par ?: 0
                        selectedTripleBogey =
                            tournamentRoundDetails?.roundData?.get(i)?.user_triple_bogey ?: 0
                    }

                    val isFairwaysGiven: Boolean =
                        tournamentRoundDetails?.roundData?.get(i)?.isFairwaysGiven == true
                    if (isFairwaysGiven) {
                        // If more than one fairway flag is 1, right wins over left and left over
                        // center; if none is 1 the dash stays.
                        if (tournamentRoundDetails?.roundData?.get(i)?.fairwayRight == 1) {
                            fairwayDash = R.drawable.fairway_right_svg
                        } else if (tournamentRoundDetails?.roundData?.get(i)?.fairwayLeft == 1) {
                            fairwayDash = R.drawable.fairway_left_svg
                        } else if(tournamentRoundDetails?.roundData?.get(i)?.fairwayCenter == 1) {
                            fairwayDash = R.drawable.fairway_center_svg
                        }
                    }
                    val isGirGiven: Boolean =
                        tournamentRoundDetails?.roundData?.get(i)?.isGirGiven == true
                    if (isGirGiven) {
                        // Green hit gives the tick; any other value, including null, gives the
                        // cross.
                        if (tournamentRoundDetails?.roundData?.get(i)?.approach_position_green == 1) {
                            pDash = R.drawable.gir_thik_mark
                        } else {
                            pDash = R.drawable.cross_icon
                        }
                    }
                    // -1 marks a hole with no completed putt count.
                    val puttScore =
                        if (tournamentRoundDetails?.roundData?.get(i)?.isCompleted == true) tournamentRoundDetails?.roundData?.get(i)?.putts!! else -1
                    summeryList.add(
                        ScoreCardSummeryModel(
                            tournamentRoundDetails?.roundData?.get(i)?.hole ?: 0,
                            tournamentRoundDetails?.roundData?.get(i)?.par ?: 0,
                            tournamentRoundDetails?.roundData?.get(i)?.strokes ?: 0,
                            fairwayDash,
                            pDash,
                            puttScore,
                            selectedAce,
                            selectedAlbatross,
                            selectedBirdie,
                            selectedBogey,
                            selectedDoubleBogey,
                            selectedEagle,
                            selectedOver,
                            selectedPar,
                            selectedTripleBogey,
                            tournamentRoundDetails?.roundData?.get(i)?.isHoleVisited ?: false,
                            tournamentRoundDetails?.roundData?.get(i)?.isCompleted ?: false,
                        )
                    )
                }
            }
            // A full refresh, since the whole list is rebuilt each time.
            scorecardVerifyAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Opens the sheet fully expanded and skips the collapsed state, so dragging it down hides it
     * straight away.
     */
    private fun setupFullHeight(bottomSheetDialog: BottomSheetDialog) {
        val bottomSheet: View =
            bottomSheetDialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)!!
        val behavior: BottomSheetBehavior<*> = BottomSheetBehavior.from(bottomSheet)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        behavior.skipCollapsed = true
    }

    override fun onStart() {
        // The show listener is set before super.onStart, which shows the dialog, so
        // setupFullHeight runs on that first show.
        if (dialog != null) {
            dialog?.setOnShowListener { dialog ->
                setupFullHeight(dialog as BottomSheetDialog)
            }
        }
        super.onStart()
    }

    private fun onClicks() {
        btnClose?.setOnClickListener {
            // Only closes the sheet; edits already made to the round data stay in place.
            dialog?.dismiss()
        }

        btnPostScore?.setOnClickListener {
            // Only signals the view model; this sheet does not dismiss itself or check the round
            // here.
            viewerViewModel?.endRoundLiveData?.postValue(true)

        }
    }

    /**
     * Finds the round entry with the same hole number and copies strokes, completion and
     * score-type counters into it in place. It marks the hole visited and stops at the first
     * match. Putts and fairway or green data are not copied. Afterwards the list and totals are
     * rebuilt, so the Post button state updates.
     */
    private val listener : ScoreMissingFragment.OnItemChangeListener =
        object : ScoreMissingFragment.OnItemChangeListener {
            override fun onItemChanged(scoreDataModel: ScoreDataModel) {
                for (scoreData in tournamentRoundDetails?.roundData!!) {
                    if (scoreData?.hole == scoreDataModel.hole) {
                        scoreData?.strokes = scoreDataModel.strokes
                        scoreData?.isHoleVisited = true
                        scoreData?.isCompleted = scoreDataModel.isCompleted
                        scoreData?.user_ace = scoreDataModel.user_ace
                        scoreData?.user_par = scoreDataModel.user_par
                        scoreData?.user_eagle = scoreDataModel.user_eagle
                        scoreData?.user_bogey = scoreDataModel.user_bogey
                        scoreData?.user_double_bogey = scoreDataModel.user_double_bogey
                        scoreData?.user_triple_bogey = scoreDataModel.user_triple_bogey
                        scoreData?.user_over = scoreDataModel.user_over
                        scoreData?.user_albatross = scoreDataModel.user_albatross
                        scoreData?.user_birdie = scoreDataModel.user_birdie
                        break
                    }
                }
                addDataToSummeryList()
                setUpUI()
            }
        }

    override fun onDestroy() {
        // Clears the visibility flag that init set.
        GlobalParams.courseDetailsModel.isVerifyScoreCardVisible = false
        super.onDestroy()
    }


}
