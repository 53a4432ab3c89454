package com.jalsano.ui

import android.widget.RadioGroup
import android.widget.TextView
import com.jalsano.R
import com.jalsano.data.GlobalParams
import com.jalsano.data.ScoreCardSummeryModel
import com.jalsano.realm.RealmRoundDetailsModel
import com.jalsano.ui.adapter.ScorecardSummeryAdapter
import com.facebook.react.ReactActivity

class CourseMapActivity : ReactActivity() {

    //----------------------- Global Variable Declaration ----------------
    var realmRoundDetailsModel: RealmRoundDetailsModel? = null
    var rgScorecardHoleType: RadioGroup? = null
    private var summeryList = ArrayList<ScoreCardSummeryModel>()
    private var scorecardSummeryAdapter: ScorecardSummeryAdapter? = null
    private var i1 = 0
    private var i2 = 0
    private var strokes = 0

    private var tvTotalOutHoleFairway: TextView? = null
    private var tvTotalOutFairway: TextView? = null
    private var tvTotalOutHoleGir: TextView? = null
    private var tvTotalOutGir: TextView? = null
    private var tvTotalOutPutts: TextView? = null
    private var tvTotalOutScore: TextView? = null
    private var tvTotalOutPar: TextView? = null

    //--------------------------------------------------------------------


    // Rebuilds the summary rows for holes with index in [start, end) and refreshes the totals.
    private fun filterSummeryList(start: Int, end: Int) {
        if (realmRoundDetailsModel != null) {
            summeryList.clear()
            // The !! throws if roundData is null even though the model itself is present.
            for (i in realmRoundDetailsModel?.roundData?.indices!!) {
                // The range is half-open: start 9 and end 18 keep indices 9 through 17, which are
                // the back nine.
                if (i in start until end) {
                    var fairway: Int
                    var gir: Int
                    var fairway_right: Int?
                    var fairway_left: Int?
                    var fairway_center: Int?
                    var approach_position_green: Int?
                    val realmHoleData = realmRoundDetailsModel?.roundData?.get(i)
                    // Only completed holes feed the outcome counters (ace, birdie, par and so on);
                    // a visited but unfinished hole contributes zero to each.
                    val isCompleted: Boolean = realmHoleData?.isCompleted == true

                    val user_ace: Int =
                        if (isCompleted) realmHoleData?.user_ace ?: 0 else 0
                    val user_albatross: Int =
                        if (isCompleted) realmHoleData?.user_albatross ?: 0 else 0
                    val user_birdie: Int =
                        if (isCompleted) realmHoleData?.user_birdie ?: 0 else 0
                    val user_bogey: Int =
                        if (isCompleted) realmHoleData?.user_bogey ?: 0 else 0
                    val user_double_bogey: Int =
                        if (isCompleted) realmHoleData?.user_double_bogey ?: 0 else 0
                    val user_eagle: Int =
                        if (isCompleted) realmHoleData?.user_eagle ?: 0 else 0
                    val user_over: Int =
                        if (isCompleted) realmHoleData?.user_over ?: 0 else 0
                    val user_par: Int =
                        if (isCompleted) realmHoleData?.user_par ?: 0 else 0
                    val user_triple_bogey: Int =
                        if (isCompleted) realmHoleData?.user_triple_bogey ?: 0 else 0

                    if (realmHoleData?.isFairwaysGiven == true) {
                        fairway_right = realmHoleData?.fairwayRight
                        fairway_left = realmHoleData?.fairwayLeft
                        fairway_center = realmHoleData?.fairwayCenter
                        // Precedence is right, then left, then center; a hole with several flags
                        // set shows only the first match, and a hole with none set shows the dash.
                        fairway = if (fairway_right == 1) {
                            R.drawable.fairway_right_svg

                        } else {
                            if (fairway_left == 1) {
                                R.drawable.fairway_left_svg
                            } else {
                                if (fairway_center == 1) {
                                    R.drawable.fairway_center_svg
                                } else {
                                    R.drawable.gir_dash_mark
                                }
                            }
                        }
                    } else {
                        fairway = R.drawable.gir_dash_mark
                    }

                    if (realmHoleData?.isGirGiven == true) {
                        approach_position_green = realmHoleData?.approach_position_green
                        gir = if (approach_position_green == 1) R.drawable.gir_thik_mark
                        else R.drawable.cross_icon
                    } else {
                        gir = R.drawable.gir_dash_mark
                    }
                    // -1 marks putts as not recorded, because zero is a valid putt count.
                    val putts: Int = if (realmHoleData?.isPuttsGiven == true) realmHoleData?.putts!! else -1

                    // Each !! here throws if the stored hole lacks that field, so every row in
                    // range needs hole, par, strokes, isHoleVisited and isCompleted set.
                    summeryList.add(
                        ScoreCardSummeryModel(

                            realmHoleData?.hole!!, realmHoleData?.par!!, realmHoleData?.strokes!!,
                            fairway, gir, putts, user_ace, user_albatross, user_birdie,
                            user_bogey, user_double_bogey, user_eagle, user_over, user_par,
                            user_triple_bogey, realmHoleData?.isHoleVisited!!, realmHoleData?.isCompleted!!
                        )
                    )

                }
            }
            scorecardSummeryAdapter?.notifyDataSetChanged()
        }
        // Totals are recomputed even when there is no round model, so they then reflect whatever
        // rows summeryList already holds.
        calculateAvgScore()
    }

    private fun calculateAvgScore() {
        var par = 0
        var scrored = 0
        var total_putts = 0
        var Total_GIR = 0
        var Total_PAR3 = 0
        var fairway = 0
        var plusPar3 = 0
        for (i in summeryList.indices) {

            val model = summeryList[i]
            if (model.isHoleCompleted) {
                val score = model.score
                val par1 = model.par
                scrored += score
                total_putts += model.putts
                // This counter ends up as the number of completed holes, which is shown as the GIR
                // total.
                Total_GIR++
                if (par1 > 3) {
                    Total_PAR3++
                }
                val fairway1 = model.fairway
                val gir_mark = model.gir
                // A fairway hit is read back from the drawable id, so only the center icon counts,
                // while left and right count as misses.
                fairway += if (fairway1 == R.drawable.fairway_center_svg) 1 else 0
                // A green in regulation is likewise read from the tick icon.
                plusPar3 += if (gir_mark == R.drawable.gir_thik_mark) 1 else 0
                par += model.par


            }
        }
        tvTotalOutPar?.text = par.toString()
        tvTotalOutScore?.text = scrored.toString()
        tvTotalOutPutts?.text = total_putts.toString()
        tvTotalOutHoleFairway?.text = fairway.toString()
        tvTotalOutFairway?.text = Total_PAR3.toString()
        tvTotalOutHoleGir?.text = plusPar3.toString()
        tvTotalOutGir?.text = Total_GIR.toString()
    }


    //This function have data to be filter according to FRONT 9 and BACK 9
    private fun setUpScorecardWidget() {

        var start = 0
        var end = GlobalParams.courseDetailsModel.totalHole
        if (GlobalParams.courseDetailsModel.isNineHole == true) {
            // roundType is matched against exact upper-case strings; any other value falls through
            // to all holes.
            if ("BACK 9" == GlobalParams.courseDetailsModel.roundType) {
                start = 9
                end = GlobalParams.courseDetailsModel.totalHole
                rgScorecardHoleType?.check(R.id.rd_back9)
            } else if ("FRONT 9" == GlobalParams.courseDetailsModel.roundType) {
                start = 0
                end = 9
                rgScorecardHoleType?.check(R.id.rd_front9)
            } else {
                start = 0
                end = GlobalParams.courseDetailsModel.totalHole
                rgScorecardHoleType?.check(R.id.rd_all_holes)
            }
        } else {
            // A combined course shows only the first nine holes.
            if (GlobalParams.courseDetailsModel.isCombine) {
                rgScorecardHoleType?.check(R.id.rd_front9)
                start = 0
                end = 9
            } else {
                start = 0
                // Here end keeps totalHole, so short courses check the front 9 button but still
                // list every hole.
                if (GlobalParams.courseDetailsModel.totalHole < 10) {
                    rgScorecardHoleType?.check(R.id.rd_front9)
                }
            }
        }

        filterSummeryList(start, end)
    }
}
