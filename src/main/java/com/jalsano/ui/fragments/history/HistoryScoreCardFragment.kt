/*
 * Shows the scorecard of a finished round as a read-only screen. Round details come from a view
 * model shared with the activity, and the chosen range of holes becomes summary rows in a
 * RecyclerView. Those rows are then totalled into score, par, putts, fairway and
 * green-in-regulation counts. The lifecycle callbacks set things up in order: onAttach keeps the
 * context, onCreate fetches the view model, onCreateView binds the views, and onViewCreated sets
 * labels, starts observing, wires the radio group and builds the adapter. Each new round value
 * resets the hole range from the course settings and rebuilds the list, and the radio buttons
 * rebuild it for front nine, back nine or all holes.
 */
package com.jalsano.ui.fragments.history

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.jalsano.R
import com.jalsano.data.GlobalParams
import com.jalsano.data.RoundDetailsModel
import com.jalsano.data.ScoreCardSummeryModel
import com.jalsano.ui.ReportProblemActivity
import com.jalsano.ui.adapter.ScorecardSummeryAdapter
import com.jalsano.ui.viewmodel.HistoryViewerViewModel

/**
 * Implements the adapter's row-selection listener, so a tapped row comes back through
 * onSelectScorecard with its position in summeryList.
 */
class HistoryScoreCardFragment : Fragment(),ScorecardSummeryAdapter.OnSelectScorecardHoleListener  {
    /**
     * Kept from onAttach and used for the adapter (with !!), the report-problem Intent and the
     * Toast, so it must be set before onViewCreated runs.
     */
    private var ctx: Context? = null
    private var rgScoreCardHoleType: RadioGroup? = null
    private var rvScoreCardSummery: RecyclerView? = null
    private var tvCourseName1: TextView? = null
    private var tvCourseName2: TextView? = null
    private var tvTotalOutPar: TextView? = null
    private var tvTotalOutScore: TextView? = null
    private var tvTotalOutPutts: TextView? = null
    private var tvTotalOutHoleFairway: TextView? = null
    private var tvTotalOutFairway: TextView? = null
    private var tvTotalOutHoleGir: TextView? = null
    private var tvTotalOutGir: TextView? = null

    private var tvTotalCalculatedScore: TextView? = null
    private var tvTotalStrokes: TextView? = null

    private var tvReportBug: TextView? = null
    private var btnEndRound: AppCompatButton? = null
    private var btnContinueRound: AppCompatButton? = null
    private var rdFront9: RadioButton? = null
    private var rdBAck9: RadioButton? = null
    private var rd18Holes: RadioButton? = null

    private var scorecardSummeryAdapter: ScorecardSummeryAdapter? = null
    /**
     * The adapter receives this same list instance, so filterSummeryList clears and refills it in
     * place rather than replacing it; assigning a new list would leave the adapter showing the old
     * one.
     */
    private var summeryList: ArrayList<ScoreCardSummeryModel> = ArrayList()

    /**
     * Together with end, a half-open range of indices into roundData, written by setUpUIFirstTime
     * and consumed by setUpUI; for example start 0 and end 18 shows every entry of an 18-entry
     * round.
     */
    private var start = 0
    private var end = 0
    private var viewModel: HistoryViewerViewModel? = null
    /**
     * Latest value from scoreUpdateLiveData; null until the first emission, and while null
     * filterSummeryList leaves the list untouched.
     */
    private var roundDetailsModel: RoundDetailsModel? = null

    override fun onAttach(context: Context) {
        ctx = context
        super.onAttach(context)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate; the fragment is already attached here, so the view model
        // normally exists by the time onViewCreated registers the observer.
        initViewModel()
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(
            R.layout.fragment_scorecard,
            container, false
        )
        initView(view)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // LiveData delivers to a new observer only once the view lifecycle is started, which is
        // after this method returns, so the adapter created below exists before the first
        // filterSummeryList call notifies it.
        setUpLanguage()
        onScoreUpdateListener()

        onClicks()
        initAdapter()
        super.onViewCreated(view, savedInstanceState)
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
        // Both round-control buttons are found and hidden; this screen never makes them visible
        // again.
        btnEndRound?.visibility=View.GONE
        btnContinueRound?.visibility=View.GONE


        tvTotalOutPar = view?.findViewById(R.id.tv_total_par)
        tvTotalOutScore = view?.findViewById(R.id.tv_total_out_score)

        tvTotalOutPutts = view?.findViewById(R.id.tv_total_out_putts)
        tvTotalOutHoleFairway = view?.findViewById(R.id.tv_total_hole_fairway)
        tvTotalOutFairway = view?.findViewById(R.id.tv_total_fairway)

        tvTotalOutHoleGir = view?.findViewById(R.id.tv_total_hole_gir)
        tvTotalOutGir = view?.findViewById(R.id.tv_total_gir)
        rdFront9 = view?.findViewById(R.id.rd_front9)
        rdBAck9 = view?.findViewById(R.id.rd_back9)
        rd18Holes = view?.findViewById(R.id.rd_all_holes)

    }


    private fun initAdapter() {
        // ctx!! throws if the fragment is not attached; at onViewCreated it always is.
        scorecardSummeryAdapter = ScorecardSummeryAdapter(summeryList, ctx!!, this)
        rvScoreCardSummery?.adapter = scorecardSummeryAdapter
    }

    /**
     * Writes the course names and picks start/end and the checked radio button; s2 is only written
     * when non-null, so otherwise the view keeps its existing text. Checking a button fires the
     * listener from onClicks when the checked id changes, which may filter the list itself before
     * setUpUI filters again with start and end.
     */
    private fun setUpUIFirstTime() {

        tvCourseName1?.text = GlobalParams.courseDetailsModel.s1
        if (GlobalParams.courseDetailsModel.s2 != null)
            tvCourseName2?.text = GlobalParams.courseDetailsModel.s2

        // Adjust as per the round type.
        if (GlobalParams.courseDetailsModel.isNineHole == true) {
            if (GlobalParams.courseDetailsModel.roundType == "BACK 9") {
                rgScoreCardHoleType?.check(R.id.rd_back9)
                start = 0
                end = 9
            } else if (GlobalParams.courseDetailsModel?.roundType == "FRONT 9") {
                rgScoreCardHoleType?.check(R.id.rd_front9)
                start = 0
                end = 9
            } else {
                start = 0
                end = roundDetailsModel?.data?.roundData?.size
                    ?: GlobalParams.courseDetailsModel.totalHole
                rgScoreCardHoleType?.check(R.id.rd_all_holes)

            }

        } else {
            // Without roundData the course hole count is used, e.g. 18 entries check all holes,
            // while 9 entries check front 9, both with the range 0 to end.
            end = roundDetailsModel?.data?.roundData?.size
                ?: GlobalParams.courseDetailsModel.totalHole
            if (end > 9)
                rgScoreCardHoleType?.check(R.id.rd_all_holes)
            else
                rgScoreCardHoleType?.check(R.id.rd_front9)
            start = 0
        }


    }

    private fun onClicks() {

        // Some choices are redirected by checking another button, which re-enters this listener
        // with the new id and does the filtering there.
        rgScoreCardHoleType?.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.rd_front9) {
                // On a nine-hole round of a course with more than nine holes, front 9 is refused
                // for a BACK 9 round and is not filtered here, so the range set by setUpUI stays.
                if (GlobalParams.courseDetailsModel.isNineHole == true && GlobalParams.courseDetailsModel.totalHole > 9) {

                    // Check only for back 9 allowed
                    if (GlobalParams.courseDetailsModel.roundType == "BACK 9") {
                        rgScoreCardHoleType?.check(R.id.rd_back9)
                    }
                } else {

                    // Shows at most the first nine entries; a round of nine or fewer uses the
                    // course hole count as end, and indices past roundData are never visited.
                    if ((roundDetailsModel?.data?.roundData?.size
                            ?: GlobalParams.courseDetailsModel.totalHole) > 9
                    ) {
                        filterSummeryList(0, 9)
                    } else {
                        filterSummeryList(0, GlobalParams.courseDetailsModel.totalHole)
                    }
                }
            } else if (checkedId == R.id.rd_back9) {
                if (GlobalParams.courseDetailsModel.isNineHole == true && GlobalParams.courseDetailsModel.totalHole > 9) {

                    // Check only for front 9 allowed
                    if (GlobalParams.courseDetailsModel.roundType == "FRONT 9") {
                        rgScoreCardHoleType?.check(R.id.rd_front9)
                    }
                } else {

                    // A round of 18 entries shows indices 9 to 17; with fewer than 10 entries
                    // there is no back nine, so front 9 is checked instead.
                    var totalHoles = roundDetailsModel?.data?.roundData?.size
                        ?: GlobalParams.courseDetailsModel.totalHole
                    if (totalHoles < 10) {
                        rgScoreCardHoleType?.check(R.id.rd_front9)
                    } else {
                        filterSummeryList(9, totalHoles)
                    }

                }
            } else if (checkedId == R.id.rd_all_holes) {
                // A nine-hole round is sent back to its own half; if its roundType is neither
                // label, nothing is filtered.
                if (GlobalParams.courseDetailsModel.isNineHole == true) {
                    if (GlobalParams.courseDetailsModel.roundType == "BACK 9") {
                        rgScoreCardHoleType?.check(R.id.rd_back9)
                    } else if (GlobalParams.courseDetailsModel.roundType == "FRONT 9") {
                        rgScoreCardHoleType?.check(R.id.rd_front9)
                    }
                } else {

                    var totalHoles = roundDetailsModel?.data?.roundData?.size
                        ?: GlobalParams.courseDetailsModel.totalHole
                    if (totalHoles < 10) {
                        rgScoreCardHoleType?.check(R.id.rd_front9)
                    } else {
                        filterSummeryList(0, totalHoles)
                    }

                }
            }
        }

        tvReportBug?.setOnClickListener {
            startActivity(Intent(ctx, ReportProblemActivity::class.java))
        }

    }


    private fun initViewModel() {

        // If the activity is missing, viewModel stays null, no observer is registered and the
        // scorecard stays empty apart from the toast.
        if (activity != null) {
            viewModel = ViewModelProvider(requireActivity()).get(HistoryViewerViewModel::class.java)

        } else {
            Toast.makeText(ctx, "Null Activity", Toast.LENGTH_SHORT).show()
        }

    }

    private fun onScoreUpdateListener() {
        // Tied to the view lifecycle so the observer goes away with the view; every emission
        // replaces the round and redoes the whole setup.
        viewModel?.scoreUpdateLiveData?.observe(viewLifecycleOwner) {
            roundDetailsModel = it
            setUpUI()
        }
    }

    private fun setUpUI() {
        // Must come first because it sets the start and end fields that the filter call reads.
        setUpUIFirstTime()
        filterSummeryList(start, end)
    }

    /**
     * Only rows marked completed count toward the totals. holesPlayed stays null when none are
     * completed, which shows "-" instead of a score.
     */
    private fun calculateAvgScore() {
        var pts = 0
        var pr = 0
        var holesPlayed: Int? = null
        var holes4Plus = 0 // holes more than 3 par
        var holesFairways = 0
        var holesGirs = 0
        var total_out_score = 0
        var total_out_putts = 0
        for (summary in summeryList) {
            if (summary.isHoleCompleted) {
                holesPlayed = (holesPlayed ?: 0).plus(1)
                // Running score relative to par: pars 4 and 4 played in 5 and 3 give 0, shown as
                // "E"; a total of +2 shows "+2", anything above +99 shows "+99", and negatives
                // such as -3 show unchanged.
                pts = pts.plus(summary.score - summary.par)
                pr = pr.plus(summary.par)
                total_out_score = total_out_score.plus(summary.score ?: 0)

                total_out_putts = total_out_putts.plus(summary.putts)

                // Holes with par above 3 are counted as fairway chances and shown beside the
                // fairways hit.
                if (summary.par > 3) {
                    holes4Plus = holes4Plus.plus(1)
                }
                // Only the center fairway icon counts as a fairway hit; left and right misses do
                // not.
                if (summary?.fairway == R.drawable.fairway_center_svg)
                    holesFairways = holesFairways.plus(1)

                if (summary.gir == R.drawable.gir_thik_mark)
                    holesGirs = holesGirs.plus(1)

            }


        }


        if (holesPlayed != null) {
            if (pts == 0)
                tvTotalCalculatedScore?.text = "E"
            else if (pts > 0)
                tvTotalCalculatedScore?.text = "+${99.coerceAtMost(pts)}"
            else
                tvTotalCalculatedScore?.text = "$pts"
        } else
            tvTotalCalculatedScore?.text = "-"

        // Total strokes and the out score show the same sum over completed holes.
        tvTotalStrokes?.text = total_out_score.toString()
        tvTotalOutPar?.text = pr.toString()
        tvTotalOutScore?.text = total_out_score.toString()
        tvTotalOutPutts?.text = total_out_putts.toString()
        tvTotalOutHoleFairway?.text = holesFairways.toString()
        // Fairway chances go into the fairway total view and completed holes into the GIR total
        // view, each beside its hit count.
        tvTotalOutFairway?.text = holes4Plus.toString()
        tvTotalOutHoleGir?.text = holesGirs.toString()
        tvTotalOutGir?.text = (holesPlayed ?: 0).toString()

    }

    private fun filterSummeryList(start: Int, end: Int) {
        // Rebuilds the list only when a round is present; calculateAvgScore still runs when it is
        // null and totals whatever the list already holds.
        roundDetailsModel?.run {

            summeryList.clear()
            for (index in roundDetailsModel?.data?.roundData?.indices!!) {
                // Half-open range, so start 9 and end 18 keeps indices 9 through 17, and an end
                // larger than roundData simply stops at the last index.
                if (index in start until end) {
                    val twoHoleModel = roundDetailsModel?.data?.roundData?.get(index)
                            var mHole1UserAce = 0
                            var mHole1UserAlbatross = 0
                            var mHole1UserBirdie = 0
                            var mHole1UserBogey = 0
                            var mHole1UserDoubleBogey = 0
                            var mHole1UserEagle = 0
                            var mHole1UserOver = 0
                            var mHole1UserPar = 0
                            var mHole1UserTripleBogey = 0
                            var mHole1Fairway = R.drawable.gir_dash_mark
                            var mHole1Gir = R.drawable.gir_dash_mark
                            // Outcome counts are copied only for completed holes; unfinished holes
                            // keep zeros.
                            if(twoHoleModel?.isCompleted ?: false) {
                              mHole1UserAce =
                                  twoHoleModel?.user_ace?.toInt() ?: mHole1UserAce
                              mHole1UserAlbatross =
                                  twoHoleModel?.user_albatross?.toInt() ?: mHole1UserAlbatross
                              mHole1UserBirdie =
                                  twoHoleModel?.user_birdie?.toInt() ?: mHole1UserBirdie
                              mHole1UserBogey =
                                  twoHoleModel?.user_bogey?.toInt() ?: mHole1UserBogey
                              mHole1UserDoubleBogey =
                                  twoHoleModel?.user_double_bogey?.toInt() ?: mHole1UserDoubleBogey
                              mHole1UserEagle =
                                  twoHoleModel?.user_eagle?.toInt() ?: mHole1UserEagle
                              mHole1UserOver = twoHoleModel?.user_over?.toInt() ?: mHole1UserOver
                              mHole1UserPar = twoHoleModel?.user_par?.toInt() ?: mHole1UserPar
                              mHole1UserTripleBogey =
                                  twoHoleModel?.user_triple_bogey?.toInt() ?: mHole1UserTripleBogey
                            }

                            // Right is checked before left and center, so the first flag equal to
                            // 1 wins; when fairways are given but no flag is 1, the dash icon
                            // stays.
                            if (twoHoleModel?.isFairwaysGiven ?: false) {
                              if (twoHoleModel?.fairwayRight == 1)
                                mHole1Fairway = R.drawable.fairway_right_svg
                              else if (twoHoleModel?.fairwayLeft == 1)
                                mHole1Fairway = R.drawable.fairway_left_svg
                              else if (twoHoleModel?.fairwayCenter == 1)
                                mHole1Fairway = R.drawable.fairway_center_svg

                            }

                            // Green hit shows a tick, otherwise a cross; when GIR is not given,
                            // the dash icon stays.
                            if (twoHoleModel?.isGirGiven ?: false) {
                              mHole1Gir = if (twoHoleModel?.approach_position_green == 1)
                                R.drawable.gir_thik_mark
                              else R.drawable.cross_icon

                            }

                            summeryList?.add(
                                ScoreCardSummeryModel(
                                    hole = twoHoleModel?.hole ?: 0,
                                    par = twoHoleModel?.par ?: 0,
                                    score = twoHoleModel?.strokes ?: 0,
                                    fairway = mHole1Fairway, // as acc to indicator
                                    gir = mHole1Gir, // as acc to indicator
                                    // -1 marks a hole that is not completed yet
                                    putts = if(twoHoleModel?.isCompleted == true) twoHoleModel?.putts ?: 0 else -1,
                                    user_ace = mHole1UserAce,
                                    user_albatross = mHole1UserAlbatross,
                                    user_birdie = mHole1UserBirdie,
                                    user_bogey = mHole1UserBogey,
                                    user_double_bogey = mHole1UserDoubleBogey,
                                    user_eagle = mHole1UserEagle,
                                    user_over = mHole1UserOver,
                                    user_par = mHole1UserPar,
                                    user_triple_bogey = mHole1UserTripleBogey,
                                    isHoleCompleted = twoHoleModel?.isCompleted!!
                                )
                            )

                }

            }
            // The adapter holds summeryList itself, so a full notify is enough after the in-place
            // rebuild.
            scorecardSummeryAdapter?.notifyDataSetChanged()
        }
        calculateAvgScore()

    }

    override fun onSelectScorecard(position: Int) {
        // Positions outside the current list are ignored; the hole number, not the row position,
        // is posted, and postValue hands it to observers later on the main thread.
        if(position < summeryList.size&&position > -1)
        viewModel?.onSelectScorecardHoleLiveData?.postValue(summeryList[position].hole)
    }

    private fun setUpLanguage() {
        // Labels change only when a language model exists; otherwise the layout's own texts
        // remain, and the hidden end-round button is labelled too.
        if (GlobalParams.languageModel != null) {
            rdFront9?.text = GlobalParams.languageModel?.front_9
            rdBAck9?.text = GlobalParams.languageModel?.back_9
            tvReportBug?.text = GlobalParams.languageModel?.report_a_problem
            btnEndRound?.text = GlobalParams.languageModel?.end_round
            rd18Holes?.text = GlobalParams.languageModel?.get18_holes()

        }
    }

}
