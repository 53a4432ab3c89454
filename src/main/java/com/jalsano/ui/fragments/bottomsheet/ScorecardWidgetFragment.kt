/*
 * Shows a bottom sheet with a per-hole scorecard for the current round, cut to a front-nine,
 * back-nine or all-holes range, with totals under it. onAttach creates the Realm provider.
 * setupDialog then binds the views, loads the round details, takes the activity-scoped
 * ViewerViewModel, wires clicks, builds the adapters and registers two forever-observers. Each
 * radio change sets the half-open range start/end and calls filterSummeryList, which rebuilds the
 * shared summeryList from roundData; calculateAvgScore then writes the totals. Score and hole
 * events from the ViewModel re-filter with the last range, and onDestroy removes both observers.
 */
package com.jalsano.ui.fragments.bottomsheet

import android.annotation.SuppressLint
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
import com.jalsano.realm.OnRealmDataSetChangeListener
import com.jalsano.realm.RealmDataBaseProvider
import com.jalsano.realm.RealmRoundDetailsModel
import com.jalsano.realm.RealmTransactionType
import com.jalsano.ui.adapter.ScoreMemberAdapter
import com.jalsano.ui.adapter.ScorecardSummeryAdapter
import com.jalsano.ui.custom.CustomProgressDialog
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * listener receives the radio button id that ends up checked after each change, and holeType is
 * the radio button id first passed to check().
 */
class ScorecardWidgetFragment(private val listener: (Int) -> Unit = {}, private var holeType: Int = 0) :
    BottomSheetDialogFragment() {

    companion object{
        /**
         * Forwards both arguments to the constructor unchanged.
         */
        fun newInstance(listener: (Int) -> Unit, holeType: Int): ScorecardWidgetFragment {
            return ScorecardWidgetFragment(listener,holeType)
        }
    }
    // Set in onAttach; the progress dialog, the toast and the summary adapter (through ctx!!) rely
    // on it being set before setupDialog.
    private var ctx: Context? = null
    private var rlMemberPrevious: RelativeLayout? = null
    private var rlMemberNext: RelativeLayout? = null
    private var clMember: ConstraintLayout? = null
    private var rvMember2: RecyclerView? = null
    private var rvScorecardSummery: RecyclerView? = null
    private var rgScorecardHoleType: RadioGroup? = null
    private var tvTotalOutPar: TextView? = null
    private var tvTotalOutScore: TextView? = null
    private var tvTotalOutPutts: TextView? = null
    private var tvTotalOutHoleFairway: TextView? = null
    private var tvTotalOutFairway: TextView? = null
    private var tvTotalOutHoleGir: TextView? = null
    private var tvTotalOutGir: TextView? = null
    // One list instance is handed to the adapter, and filterSummeryList clears and refills it in
    // place so the adapter keeps seeing the same object.
    private var summeryList: ArrayList<ScoreCardSummeryModel> = arrayListOf()
    private var scorecardSummeryAdapter: ScorecardSummeryAdapter? = null
    private var scoreMemberAdapter: ScoreMemberAdapter? = null
    // Created in onAttach, so init can already use it to load round details when setupDialog runs.
    private var realmDataBaseProvider: RealmDataBaseProvider? = null
    private var progressBar: CustomProgressDialog? = null
    // Null until round details load; while null, filterSummeryList leaves summeryList as it is.
    private var realmRoundDetailsModel: RealmRoundDetailsModel? = null
    // Both observers are kept in fields so onDestroy can remove the exact instances given to
    // observeForever, which are not tied to any lifecycle.
    private var observer: Observer<RealmRoundDetailsModel?>? = null
    private var holeObserver: Observer<HoleParLiveDataModel>? = null
    private var viewerViewModel: ViewerViewModel? = null
    // start and end form a half-open range of indices into roundData; for example 9 and 18 cover
    // indices 9 to 17.
    var start = 0
    var end: Int = 0
    // When true, the radio buttons map to fixed 18-hole ranges and ignore the course's hole count
    // and round type; it is read at each check change.
    private var isFromCombine = false
    fun setIsFromCombine() {
        isFromCombine = true
    }
    // initRealm runs here, before setupDialog, so that the provider exists when init reads the
    // current round.
    override fun onAttach(context: Context) {
        ctx = context
        initRealm()
        super.onAttach(context)
    }

    @SuppressLint("InflateParams")
    override fun setupDialog(dialog: Dialog, style: Int) {
        val contentView = View.inflate(context, R.layout.fragment_widget_scorecard, null)
        dialog.setContentView(contentView)
        (contentView.parent as View).setBackgroundColor(Color.TRANSPARENT)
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
        clMember =  contentView?.findViewById(R.id.cl_member)
        rvMember2 =  contentView?.findViewById(R.id.rv_member2)
        rvScorecardSummery =  contentView?.findViewById(R.id.rv_scorecard_summery)
        rgScorecardHoleType =  contentView?.findViewById(R.id.rg_scorecard_hole_type)
        tvTotalOutPar =  contentView?.findViewById(R.id.tv_total_par)
        tvTotalOutScore =  contentView?.findViewById(R.id.tv_total_out_score)
        tvTotalOutPutts =  contentView?.findViewById(R.id.tv_total_out_putts)
        tvTotalOutHoleFairway =  contentView?.findViewById(R.id.tv_total_hole_fairway)
        tvTotalOutFairway =  contentView?.findViewById(R.id.tv_total_fairway)
        tvTotalOutHoleGir =  contentView?.findViewById(R.id.tv_total_hole_gir)
        tvTotalOutGir =  contentView?.findViewById(R.id.tv_total_gir)
        rlMemberPrevious =  contentView?.findViewById(R.id.rl_member_previous)
        rlMemberNext =  contentView?.findViewById(R.id.rl_member_next)
        // Loads the round for the global roundId; if this yields null the list stays empty until
        // the score observer supplies a round.
        realmRoundDetailsModel = realmDataBaseProvider?.getCurrentRoundDetails(GlobalParams.courseDetailsModel.roundId)
    }

    // Both transaction callbacks are empty, so success or failure of Realm transactions has no
    // effect here.
    private fun initRealm() {
        realmDataBaseProvider = RealmDataBaseProvider().also {
            it.init(object : OnRealmDataSetChangeListener {
                override fun onDataSetChangedSuccess(type: RealmTransactionType) {

                }

                override fun onDataSetChangedFailure(type: RealmTransactionType, e: Exception) {

                }

            })
        }

    }

    // Scoped to the activity, so the LiveData is shared with the activity and its other fragments;
    // with no activity, viewerViewModel stays null and no observer is registered.
    private fun initViewModel() {
        if(activity != null){
            viewerViewModel = ViewModelProvider(requireActivity()).get(ViewerViewModel::class.java)
        }else{
            Toast.makeText(ctx , "Null Activity" , Toast.LENGTH_SHORT).show()
        }
    }

    private fun setUpLanguage() {
        val languageModel = GlobalParams.languageModel

    }

    private fun onClicks() {
        rlMemberPrevious?.setOnClickListener {
            // Scrolls one item before the first visible member; the cast requires rvMember2 to use
            // a LinearLayoutManager.
            val layoutManager = rvMember2?.layoutManager as LinearLayoutManager
            rvMember2?.scrollToPosition(layoutManager.findFirstVisibleItemPosition() - 1)
        }
        rlMemberNext?.setOnClickListener {
            val layoutManager = rvMember2?.layoutManager as LinearLayoutManager
            rvMember2?.scrollToPosition(layoutManager.findLastVisibleItemPosition() + 1)
        }
        // A redirect below calls check() on another button, which re-enters this listener with
        // that id before the outer call finishes.
        rgScorecardHoleType?.setOnCheckedChangeListener { _, checkedId ->
            if (isFromCombine) {
                // Combined mode uses fixed ranges: 0..9, 9..18 or 0..18.
                when (checkedId) {
                    R.id.rd_front9 -> {
                        start = 0
                        end = 9
                        filterSummeryList(start, end)
                    }
                    R.id.rd_back9 -> {
                        start = 9
                        end = 18
                        filterSummeryList(start, end)
                    }
                    R.id.rd_all_holes -> {
                        start = 0
                        end = 18
                        filterSummeryList(start, end)
                    }
                }
            } else {
                when (checkedId) {
                    R.id.rd_front9 -> {
                        // A nine-hole round on a longer course: if the round is the back nine,
                        // selection is moved to back9; if it is the front nine, start/end are left
                        // unchanged here.
                        if(GlobalParams.courseDetailsModel.isNineHole == true && GlobalParams.courseDetailsModel.totalHole > 9){
                            if(GlobalParams.courseDetailsModel.roundType == "BACK 9"){
                                rgScorecardHoleType?.check(R.id.rd_back9)
                            }
                        }else {
                            // On a course of 9 or fewer holes the range ends at the hole count,
                            // for example 0..6 on a 6-hole course.
                            if (GlobalParams.courseDetailsModel.totalHole > 9){
                                start = 0
                                end = 9
                                filterSummeryList(start, end)
                            } else {
                                start = 0
                                end = GlobalParams.courseDetailsModel.totalHole
                                filterSummeryList(start, end)
                            }
                        }
                    }
                    R.id.rd_back9 -> {
                        // Mirror of the front9 case: a front-nine round on a longer course is
                        // moved back to front9.
                        if(GlobalParams.courseDetailsModel.isNineHole == true && GlobalParams.courseDetailsModel.totalHole > 9){
                            if(GlobalParams.courseDetailsModel.roundType == "FRONT 9"){
                                rgScorecardHoleType?.check(R.id.rd_front9)
                            }
                        } else {
                            // Courses with fewer than 10 holes have no back nine, so the selection
                            // falls back to front9.
                            if (GlobalParams.courseDetailsModel.totalHole < 10){
                                rgScorecardHoleType?.check(R.id.rd_front9)
                            } else {
                                // The back range ends at the hole count, for example 9..18 on an
                                // 18-hole course.
                                start = 9
                                end = GlobalParams.courseDetailsModel.totalHole
                                filterSummeryList(start, end)
                            }
                        }
                    }
                    R.id.rd_all_holes -> {
                        // A nine-hole round shows only the nine it played, so all holes redirects
                        // to that nine; any other roundType leaves the range as it was.
                        if(GlobalParams.courseDetailsModel.isNineHole == true){
                            if (GlobalParams.courseDetailsModel.roundType == "BACK 9") {
                                rgScorecardHoleType?.check(R.id.rd_back9)
                            } else if (GlobalParams.courseDetailsModel.roundType == "FRONT 9") {
                                rgScorecardHoleType?.check(R.id.rd_front9)
                            }
                        }
                        else{
                            // Courses under 10 holes redirect to front9; otherwise the range is 0
                            // to the hole count.
                            if (GlobalParams.courseDetailsModel.totalHole < 10){
                                rgScorecardHoleType?.check(R.id.rd_front9)
                            } else {
                                start = 0
                                end = GlobalParams.courseDetailsModel.totalHole
                                filterSummeryList(start, end)
                            }
                        }
                    }
                }
            }
            // Reports the id checked after any redirect, so after a redirect the callback runs
            // twice with the redirected id: once from the nested call and once here.
            listener.invoke(rgScorecardHoleType?.checkedRadioButtonId ?: checkedId)
        }
    }

    private fun setUpUI() {

        // The member strip appears only when the leaderboard has more than one entry.
        if(GlobalParams.leaderBoardList.size >1){
            clMember?.visibility = View.VISIBLE
            scoreMemberAdapter = ScoreMemberAdapter(GlobalParams.leaderBoardList , object  :
                ScoreMemberAdapter.OnLeaderSelectListener{
                override fun onSelectLeader(position: Int) {
                    // Ignores positions out of bounds and taps on the entry that is already
                    // selected.
                    if (position > -1 && position < GlobalParams.leaderBoardList.size) {
                        if (!GlobalParams.leaderBoardList[position].isSelected) {
                            val roundDetailsModel = realmDataBaseProvider?.getCurrentRoundDetails(
                                GlobalParams.leaderBoardList[position].roundId
                            )
                            // The selection flags and the roundId change only when the round
                            // details for the new roundId load.
                            if (roundDetailsModel != null) {
                                // Switches the global round to this member and leaves exactly one
                                // entry selected.
                                GlobalParams.courseDetailsModel.roundId =
                                    GlobalParams.leaderBoardList[position].roundId
                                for (model in GlobalParams.leaderBoardList) {
                                    model.isSelected = false
                                }
                                GlobalParams.leaderBoardList[position].isSelected = true
                                // For the round creator, viewer mode follows whether the chosen
                                // round is saved.
                                if (GlobalParams.courseDetailsModel.is_creator) {
                                    GlobalParams.courseDetailsModel.isViewer =
                                        roundDetailsModel.isRoundSave == true
                                }
                                scoreMemberAdapter?.notifyDataSetChanged()
                                // postValue delivers on the main thread later, and this fragment's
                                // own score observer then takes the new round and refilters the
                                // list.
                                viewerViewModel?.scoreUpdateLiveData?.postValue(roundDetailsModel)
                                viewerViewModel?.onUserChangeLiveData?.postValue(roundDetailsModel)
                            }
                        }
                    }
                }
            }).also { it.setFromWidget() }
            rvMember2?.adapter = scoreMemberAdapter
        }
        // Scroll arrows are shown only when there are more than five members.
        if(GlobalParams.leaderBoardList.size >5){
            rlMemberNext?.visibility = View.VISIBLE
            rlMemberPrevious?.visibility = View.VISIBLE
        }else{
            rlMemberNext?.visibility = View.GONE
            rlMemberPrevious?.visibility = View.GONE
        }

        // The ctx!! here requires onAttach to have run; the hole-select callback is empty, so
        // tapping a summary row does nothing here.
        scorecardSummeryAdapter = ScorecardSummeryAdapter(summeryList, ctx!! , object : ScorecardSummeryAdapter.OnSelectScorecardHoleListener{
            override fun onSelectScorecard(position: Int) {

            }
        }).also { it.setIsFromScorecardFragment() }
        rvScorecardSummery?.adapter = scorecardSummeryAdapter

        // check() fires the listener when the id differs from the current one. The when block
        // below then sets the range of the button that ended up checked and filters again.
        rgScorecardHoleType?.check(holeType)
        // Falls back to holeType when there is no radio group. An id matching none of the buttons
        // leaves start/end at their earlier values, initially 0 and 0, which gives an empty list.
        when (rgScorecardHoleType?.checkedRadioButtonId ?: holeType) {
            R.id.rd_front9 -> {
                start = 0
                end = 9
            }
            R.id.rd_back9 -> {
                start = 9
                end = 18
            }
            R.id.rd_all_holes -> {
                start = 0
                end = 18
            }
        }
        // Builds the list and totals for the range that was finally selected.
        filterSummeryList(start , end)
    }

    // On a hole change, reloads the current round from Realm and refilters with the last range. It
    // does nothing if no round was loaded before.
    private fun holeChangeListener() {
        holeObserver = Observer<HoleParLiveDataModel> {
            if (realmRoundDetailsModel != null) {
                realmRoundDetailsModel =
                    realmDataBaseProvider?.getCurrentRoundDetails(GlobalParams.courseDetailsModel.roundId)
                if (realmRoundDetailsModel != null)
                    filterSummeryList(start, end)
            }
        }
        if (viewerViewModel != null) {
            // observeForever keeps delivering while the sheet is not started; onDestroy removes
            // it.
            viewerViewModel?.holeChangeLiveData?.observeForever(holeObserver!!)
        }
    }

    private fun onScoreUpdateListener() {
        // Takes any posted round, including another member's round posted by the member strip. A
        // null value clears the field, so later hole events are ignored until a round arrives.
        observer = Observer<RealmRoundDetailsModel?> {
                realmRoundDetailsModel = it
                if(realmRoundDetailsModel != null){
                    filterSummeryList(start, end)
                }
        }
        viewerViewModel?.scoreUpdateLiveData?.observeForever(observer!!)
    }

    // Keeps roundData entries whose index lies in the range; the index is the position in
    // roundData, not the hole number. When no round is loaded, the list stays unchanged but the
    // totals are still recomputed.
    private fun filterSummeryList(start: Int, end: Int) {
        if (realmRoundDetailsModel != null) {
            summeryList.clear()
            var isCompleted: Boolean
            val size = realmRoundDetailsModel!!.roundData!!.size
            for (i in 0 until size) {
                if (start <= i && i < end) {
                    val roundData = realmRoundDetailsModel!!.roundData!![i]
                    isCompleted = roundData!!.isCompleted == true
                    // Score-type counts are kept only for completed holes; unfinished holes carry
                    // zeros.
                    val score_user_ace = if (isCompleted) roundData.user_ace ?: 0 else 0
                    val score_user_albatross = if (isCompleted) roundData.user_albatross ?: 0 else 0
                    val score_user_birdie = if (isCompleted) roundData.user_birdie ?: 0 else 0
                    val score_user_bogey = if (isCompleted) roundData.user_bogey ?: 0 else 0
                    val score_user_double_bogey = if (isCompleted) roundData.user_double_bogey ?: 0 else 0
                    val score_user_eagle = if (isCompleted) roundData.user_eagle ?: 0 else 0
                    val score_user_over = if (isCompleted) roundData.user_over ?: 0 else 0
                    val user_par = if (isCompleted) roundData.user_par ?: 0 else 0
                    val triple_bogey = if (isCompleted) roundData.user_triple_bogey ?: 0 else 0
                    // The fairway icon is chosen in the order right, left, center, so a hole with
                    // both fairwayRight and fairwayCenter set to 1 shows the right icon; no
                    // direction, or fairways not given, shows a dash.
                    val is_fairway = if (roundData.isFairwaysGiven == true) {
                        if (roundData.fairwayRight == 1) {
                            R.drawable.fairway_right_svg
                        } else if (roundData.fairwayLeft == 1) {
                            R.drawable.fairway_left_svg
                        } else if (roundData.fairwayCenter == 1) {
                            R.drawable.fairway_center_svg
                        } else {
                            R.drawable.gir_dash_mark
                        }
                    } else R.drawable.gir_dash_mark
                    // GIR shows a tick when approach_position_green is 1, a cross otherwise, and a
                    // dash when GIR was not given.
                    val is_gir = if (roundData.isGirGiven == true) {
                        if (roundData.approach_position_green == 1) {
                            R.drawable.gir_thik_mark
                        } else R.drawable.cross_icon
                    } else R.drawable.gir_dash_mark

                    // -1 means no putts were recorded; calculateAvgScore skips negative putts.
                    val putts = if (roundData.isPuttsGiven == true) roundData.putts!! else -1

                    summeryList.add(
                        ScoreCardSummeryModel(
                            roundData.hole!!,
                            roundData.par!!,
                            roundData.strokes!!,
                            is_fairway,
                            is_gir,
                            putts,
                            score_user_ace,
                            score_user_albatross,
                            score_user_birdie,
                            score_user_bogey,
                            score_user_double_bogey,
                            score_user_eagle,
                            score_user_over,
                            user_par,
                            triple_bogey,
                            roundData.isHoleVisited!!,
                            roundData.isCompleted!!
                        )
                    )
                }
            }
            // The adapter is notified once, after the whole list has been rebuilt.
            scorecardSummeryAdapter?.notifyDataSetChanged()
        }
        // Totals are recomputed on every call, whether or not the list was rebuilt.
        calculateAvgScore()
    }

    // Totals count completed holes only. For example, a par 4 scored 5 with 2 putts, a center
    // fairway and GIR, plus a par 3 scored 3 with no putts, gives par 7, score 8, putts 2, fairway
    // 1 of 1 and GIR 1 of 2.
    private fun calculateAvgScore() {
        var totalPar = 0
        var totalScore = 0
        var totalPutts = 0
        var totalHoles = 0
        var totalFairway = 0
        var fairwayHit = 0
        var girHit = 0
        for (scorecard in summeryList) {
            if (scorecard.isHoleCompleted) {
                val score = scorecard.score
                val par = scorecard.par
                totalPar += scorecard.par
                totalScore += score
                if (scorecard.putts >= 0) totalPutts += scorecard.putts
                totalHoles++
                // Holes longer than par 3 count as fairway holes
                if (scorecard.par > 3) totalFairway++
                if (scorecard.fairway == R.drawable.fairway_center_svg) fairwayHit++
                if (scorecard.gir == R.drawable.gir_thik_mark) girHit++
            }
        }
        tvTotalOutPar?.text = totalPar.toString()
        tvTotalOutScore?.text = totalScore.toString()
        tvTotalOutPutts?.text = totalPutts.toString()
        tvTotalOutHoleFairway?.text = fairwayHit.toString()
        tvTotalOutFairway?.text = totalFairway.toString()
        tvTotalOutHoleGir?.text = girHit.toString()
        // The GIR denominator is the count of completed holes, while the fairway denominator
        // counts only completed holes above par 3, and only a center fairway counts as a hit.
        tvTotalOutGir?.text = totalHoles.toString()
    }

    // Finds the Material bottom sheet container and opens it fully expanded; skipCollapsed makes a
    // downward drag hide the sheet without stopping at the collapsed height.
    private fun setupFullHeight(bottomSheetDialog: BottomSheetDialog) {
        val bottomSheet = bottomSheetDialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
        val behavior = BottomSheetBehavior.from(bottomSheet!!)

        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        behavior.skipCollapsed = true
    }

    override fun onStart() {
        // The show listener is set again on each onStart, so the sheet opens expanded each time it
        // is shown.
        dialog?.setOnShowListener {
            setupFullHeight(it as BottomSheetDialog)
        }
        super.onStart()
    }

    // The forever-observers are removed here because observeForever does not detach on its own
    // when the fragment is destroyed.
    override fun onDestroy() {
        if(observer != null){
            viewerViewModel?.scoreUpdateLiveData?.removeObserver(observer!!)
        }

        if(holeObserver != null){
           viewerViewModel?.holeChangeLiveData?.removeObserver(holeObserver!!)
        }
        super.onDestroy()
    }
}
