/*
 * Shows and edits one hole of a round history: strokes, putts, drive position (fairway left,
 * center or right) and approach position (green, left, right, long or short). An activity-scoped
 * HistoryViewerViewModel drives it. Hole-change events set holeIndex and holePar, score-update
 * events replace roundDetailsModel, and both then redraw the hole through
 * setUpUiAccordingToHoleChange. Profile events fill the header. Taps change the fields strokes,
 * putts and the fairway and approach flags, and keep the matching views in step. The save button
 * sends those fields as a PUT, parses the reply into a new RoundDetailsModel and posts it back to
 * scoreUpdateLiveData, which redraws the hole from what the server returned. Call order matters:
 * ctx is set in onAttach before onCreate and onCreateView use it, and initView binds every view
 * before onViewCreated attaches listeners and observers to them.
 */
package com.jalsano.ui.fragments.history

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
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

import coil.request.ImageRequest

import com.jalsano.R
import com.jalsano.apiService.CustomApiCallWithHeader
import com.jalsano.data.GlobalParams
import com.jalsano.data.RoundDetailsModel
import com.jalsano.data.UserProfileResponseModel
import com.jalsano.ui.custom.CustomProgressDialog
import com.jalsano.ui.custom.view.TriangleViewBottom
import com.jalsano.ui.custom.view.TriangleViewLeft
import com.jalsano.ui.custom.view.TriangleViewRight
import com.jalsano.ui.custom.view.TriangleViewTop
import com.jalsano.ui.viewmodel.HistoryViewerViewModel
import com.jalsano.utils.checkSymbolAccordingToScore
import com.jalsano.utils.toProfileName
import com.jalsano.utils.MyUtils
import com.google.android.material.imageview.ShapeableImageView
import com.google.gson.JsonObject

class HistoryScoreFragment : Fragment() {

    /**
     * Green box of the approach position. Tapping it selects approach position 0, and
     * onSelectApproachPosition switches its background between two drawables.
     */
    private var cl_avg_regulation: ConstraintLayout? = null
    private lateinit var tvProfileName: TextView
    private lateinit var ivProfileImg: ImageView
    private lateinit var tvProfileCity: TextView
    private lateinit var tvTotalCalculatedScore: TextView
    /**
     * Created in initView with ctx. It is shown when a save request starts and dismissed in the
     * success, non-200 and failure callbacks.
     */
    private var progressBar: CustomProgressDialog? = null

    // Fairways
    private var ll_fairways: LinearLayout? = null
    /**
     * Tappable fairway cells. Taps map to positions 1 (left), 2 (center) and 3 (right) in
     * onSelectFairway, but only on holes with par above 3.
     */
    private var cl_left_fairways: ConstraintLayout? = null
    private var cl_center_fairways: ConstraintLayout? = null
    private var cl_right_fairways: ConstraintLayout? = null
    /**
     * Stroke count of the hole being edited. Zero means no score was entered, and
     * callScoreUpdateAPI refuses to send anything while it is 0.
     */
    private var strokes: Int = 0
    /**
     * Starts at -1, which the save sends as 0 with isPuttsGiven false. Any hole render that
     * reaches the score-card step sets it to the stored value or to 0, so from then on it is never
     * negative.
     */
    private var putts: Int = -1
    /**
     * Shows the score symbol picked by setScoreSymbolToUI from strokes and holePar.
     */
    private lateinit var ivStrokes: ShapeableImageView

    // ScoreCard
    private var rl_minus1: RelativeLayout? = null
    /**
     * rl_minus and rl_plus step the strokes. rl_minus1, declared above, and rl_plus1 step the
     * putts. The rules for each are in onClickScoreCard.
     */
    private var rl_minus: RelativeLayout? = null
    private var rl_plus: RelativeLayout? = null
    private var rl_plus1: RelativeLayout? = null
    private var tv_strokes: TextView? = null
    private var tv_putts: TextView? = null

    // Fairway labels
    private var tv_right_fairway: TextView? = null
    private var tv_center_fairway: TextView? = null
    private var tv_left_fairway: TextView? = null

    private var iv_right: ImageView? = null
    private var iv_center: ImageView? = null
    private var iv_left: ImageView? = null

    // Approach Position
    private var tv_green: TextView? = null
    private var tv_left: TextView? = null
    private var tv_right: TextView? = null
    private var tv_top: TextView? = null
    private var tv_bottom: TextView? = null

    private var scorecard_text: TextView? = null
    private var drive_position_text: TextView? = null
    private var approach_position_text: TextView? = null
    private var score_text: TextView? = null
    private var putts_text: TextView? = null


    private var btn_save_score: AppCompatButton? = null

    /**
     * Values for onSelectFairway that lie outside the cell positions 1..3. Both clear the
     * selection; the first leaves the fairway row at full opacity and the second dims it to half.
     */
    private val fairwayClickableTAG = 20
    private val fairwayNotClickableTAG = 21

    /**
     * Stays null when no activity is attached. Every observer registration and the post after a
     * save use safe calls, so in that case they do nothing.
     */
    private var viewModel: HistoryViewerViewModel? = null
    /**
     * Replaced by each score-update event and by each successful save. data.roundData is indexed
     * by holeIndex.
     */
    var roundDetailsModel: RoundDetailsModel? = null
    /**
     * Par from the last hole-change event. It feeds the score symbol and the fairway fallback when
     * no fairway is stored.
     */
    private var holePar: Int = 0
    /**
     * Zero-based index into roundData. Labels and the save button show holeIndex + 1.
     */
    private var holeIndex: Int = 0
    /**
     * At most one of the three is 1 after onSelectFairway runs. The save sends all three and
     * derives isFairwaysGiven from them.
     */
    private var fairwayCenter: Int = 0
    private var fairwayRight: Int = 0
    private var fairwayLeft: Int = 0

    /**
     * Same scheme as the fairway flags: onSelectApproachPosition leaves at most one of the five at
     * 1, and the save derives isGirGiven from them.
     */
    private var approachPositionGreen: Int = 0
    private var approachPositionLeft: Int = 0
    private var approachPositionRight: Int = 0
    private var approachPositionShort: Int = 0
    private var approachPositionLong: Int = 0

    /**
     * Marker backgrounds for the four approach directions. Top pairs with tv_top (long) and bottom
     * with tv_bottom (short); selection recolors the matching triangle.
     */
    private var rl_top_active: TriangleViewTop? = null
    private var rl_bottom_active: TriangleViewBottom? = null
    private var rl_left_active: TriangleViewLeft? = null
    private var rl_right_active: TriangleViewRight? = null

    /**
     * Set in onAttach and used for colors, toasts, dialogs and the API call.
     */
    private lateinit var ctx: Context
    private var nsvScore: NestedScrollView? = null

    /**
     * The hole and par labels exist twice, with this pair and the "1" pair below. Both pairs
     * always get the same text.
     */
    private var tvScorecardHole: TextView? = null
    private var tvScorecardPar: TextView? = null

    private var tvScorecardHole1: TextView? = null
    private var tvScorecardPar1: TextView? = null
    /**
     * Raw body of the last save that returned status 200.
     */
    private var strRoundCreatedResponse: String? = null


    /**
     * ctx is stored before anything else because onCreate (through initViewModel) and onCreateView
     * (through initView) both read it.
     */
    override fun onAttach(context: Context) {
        ctx = context
        super.onAttach(context)
    }

    /**
     * The view model is fetched before super.onCreate, so it is in place before onViewCreated
     * registers observers on it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        initViewModel()
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_score, container, false)
        initView(view)
        return view
    }

    /**
     * Labels are localized first, then click listeners are attached, then the LiveData observers
     * are registered. The observers use viewLifecycleOwner, so LiveData delivers any value the
     * view model already holds once the view is started, and the current hole renders without a
     * new event.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setUpLanguage()
        onClickScoreCard()
        onClickFairways()
        onClickApproachPositionGreen()
        onClickApproachPositionBox()
        holeChangeObserver()
        profileSetUpListener()
        onScoreUpdateListener()
        onClicks()
        super.onViewCreated(view, savedInstanceState)
    }



    /**
     * Scoped to the activity, so this fragment shares one HistoryViewerViewModel with anything
     * else that asks the same activity for it. Without an activity only a toast appears, and
     * viewModel stays null.
     */
    private fun initViewModel() {
        if (activity != null)
            viewModel = ViewModelProvider(requireActivity()).get(HistoryViewerViewModel::class.java)
        else
            Toast.makeText(ctx, "Null Activity", Toast.LENGTH_SHORT).show()
    }

    /**
     * Keeps holeIndex unchanged and redraws the current hole from the new model. That is how a
     * saved score, posted back by callScoreUpdateAPI, shows up on screen.
     */
    private fun onScoreUpdateListener() {
        viewModel?.scoreUpdateLiveData?.observe(viewLifecycleOwner, Observer {
            roundDetailsModel = it
            setUpUiAccordingToHoleChange(holeIndex + 1)
        })
    }


    /**
     * Total score relative to par over the completed holes:
     * "E" for even, "+n" (capped at 99) over par, "-n" under par, "-" when no hole is completed.
     */

    private fun calculateAvgScore(roundDetailsModel: RoundDetailsModel) {
        try {
            var netHoleScore = 0
            // Stays null unless at least one hole is completed. This lets an empty round show "-"
            // while a net of zero shows "E".
            var caluculatedScoreFlage:Int?=null
            for (holeDetail in roundDetailsModel.data.roundData) {
                if (holeDetail.isCompleted == true) {
                    // Adds strokes minus par for each completed hole. Example: par 4 in 5 and par
                    // 3 in 3 give 1 + 0 = 1, so the label reads "+1".
                    netHoleScore += (holeDetail.strokes)?.minus(holeDetail.par)!!
                    caluculatedScoreFlage = netHoleScore
                }
            }

            if (caluculatedScoreFlage != null) {
                if (netHoleScore == 0) {
                    this.tvTotalCalculatedScore.text = "E"
                } else if (netHoleScore > 0) {
                    // Only the over-par display is capped. A net of 105 shows "+99".
                    this.tvTotalCalculatedScore.text = "+" + netHoleScore.coerceAtMost(99)
                } else {
                    // Under par already carries its sign, so -2 shows as "-2".
                    this.tvTotalCalculatedScore.text = netHoleScore.toString()
                }
            } else {
                this.tvTotalCalculatedScore.text = "-"
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * Binds every view the other methods use, which is why it runs inside onCreateView before
     * onViewCreated. tv_top is bound to R.id.tv_long and tv_bottom to R.id.tv_short.
     */
    private fun initView(view: View) {
        tvProfileName = view.findViewById(R.id.tv_profile_name)
        ivProfileImg = view.findViewById(R.id.iv_profile)
        tvProfileCity = view.findViewById(R.id.tv_city)

        tvTotalCalculatedScore = view.findViewById(R.id.tv_calculated_score)

        progressBar = CustomProgressDialog(ctx)
        // Score Card
        rl_minus = view.findViewById(R.id.rl_minus)
        rl_plus = view.findViewById(R.id.rl_plus)
        rl_minus1 = view.findViewById(R.id.rl_minus1)
        rl_plus1 = view.findViewById(R.id.rl_plus1)
        tv_strokes = view.findViewById(R.id.tv_strokes)
        tv_putts = view.findViewById(R.id.tv_putts)
        ivStrokes = view.findViewById(R.id.iv_strokes)

        // Fairways
        ll_fairways = view.findViewById(R.id.ll_fairways)
        cl_left_fairways = view.findViewById(R.id.cl_left_fairways)
        iv_left = view.findViewById(R.id.iv_left)
        tv_left_fairway = view.findViewById(R.id.tv_left_fairway)
        cl_center_fairways = view.findViewById(R.id.cl_center_fairways)
        iv_center = view.findViewById(R.id.iv_center)
        tv_center_fairway = view.findViewById(R.id.tv_center_fairway)
        cl_right_fairways = view.findViewById(R.id.cl_right_fairways)
        iv_right = view.findViewById(R.id.iv_right)
        tv_right_fairway = view.findViewById(R.id.tv_right_fairway)

        // Approach position
        cl_avg_regulation = view.findViewById(R.id.cl_avg_regulation)
        tv_green = view.findViewById(R.id.tv_green)
        tv_left = view.findViewById(R.id.tv_left)
        tv_right = view.findViewById(R.id.tv_right)
        tv_top = view.findViewById(R.id.tv_long)
        tv_bottom = view.findViewById(R.id.tv_short)


        btn_save_score = view.findViewById(R.id.btn_save_score)

        scorecard_text = view.findViewById(R.id.scorecard_text)
        drive_position_text = view.findViewById(R.id.drive_position_text)
        approach_position_text = view.findViewById(R.id.approach_position_text)
        score_text = view.findViewById(R.id.score_text)
        putts_text = view.findViewById(R.id.putts_text)


        rl_top_active = view.findViewById(R.id.triangle_top)
        rl_bottom_active = view.findViewById(R.id.triangle_bottom)
        rl_left_active = view.findViewById(R.id.triangle_left)
        rl_right_active = view.findViewById(R.id.triangle_right)


        nsvScore = view.findViewById(R.id.nsv_score)

        tvScorecardHole = view.findViewById(R.id.tv_scorecard_hole_no)
        tvScorecardPar = view.findViewById(R.id.tv_scorecard_par)

        tvScorecardHole1 = view.findViewById(R.id.tv_scorecard_hole_no_1)
        tvScorecardPar1 = view.findViewById(R.id.tv_scorecard_par_1)

        // Dark Mode UI Manage


        if (GlobalParams.courseDetailsModel.isDarkMode != 0) {
            // When isDarkMode is nonzero, the four triangles start with color c_E4.
            // onSelectApproachPosition recolors them later.
            rl_top_active!!.setBackgroundColor(ctx.getColor(R.color.c_E4))
            rl_bottom_active!!.setBackgroundColor(ctx.getColor(R.color.c_E4))
            rl_left_active!!.setBackgroundColor(ctx.getColor(R.color.c_E4))
            rl_right_active!!.setBackgroundColor(ctx.getColor(R.color.c_E4))
            rl_top_active!!.requestLayout()
            rl_left_active!!.requestLayout()
            rl_bottom_active!!.requestLayout()
            rl_right_active!!.requestLayout()
        }

    }


    /**
     * A hole change sets the index and par from the event, then renders. Example: event hole 0
     * shows "Hole 1".
     */
    private fun holeChangeObserver() {
        viewModel?.holeChangeLiveData?.observe(viewLifecycleOwner, Observer {
            holeIndex = it.hole
            holePar = it.par
            setUpUiAccordingToHoleChange(holeIndex + 1)
        })
    }

    /**
     *  Setting Up Profile
     */

    private fun profileSetUpListener() {
        // The `!!` means a null value posted to this LiveData throws inside the observer.
        viewModel?.profileSetUpLiveData?.observe(viewLifecycleOwner, Observer {
            setUpProfile(it!!)
        })
    }

    /**
     *  HOLE CHANGE UI MANAGE
     */
    private fun setUpUiAccordingToHoleChange(hole: Int) {


        // For nine-hole rounds whose roundType is "BACK 9", the button adds 9: hole 1 reads "SAVE
        // HOLE 10". Otherwise it shows the hole number as given. The `!!` throws if isNineHole is
        // null.
        if (GlobalParams.courseDetailsModel.isNineHole!!) {
            if (GlobalParams.courseDetailsModel.roundType.equals("BACK 9"))
                btn_save_score!!.text = "SAVE HOLE ${hole + 9}"
            else
                btn_save_score!!.text = "SAVE HOLE $hole"
        } else
            btn_save_score!!.text = "SAVE HOLE $hole"


        // The hole number is bolded through HTML, and the same Spanned is placed in both hole
        // labels.
        val holeNumber =
            HtmlCompat.fromHtml(
                "${GlobalParams.languageModel?.hole} <b>$hole</b>",
                HtmlCompat.FROM_HTML_MODE_LEGACY
            )
        val par =
            HtmlCompat.fromHtml(
                "${GlobalParams.languageModel?.par} <b>$holePar</b>",
                HtmlCompat.FROM_HTML_MODE_LEGACY
            )

        tvScorecardHole?.text = holeNumber
        tvScorecardPar?.text = par

        tvScorecardHole1?.text = holeNumber
        tvScorecardPar1?.text = par

        // Everything below the labels is skipped when the model has no data or holeIndex is past
        // the end of roundData. In that case strokes, putts and the selection flags keep their
        // earlier values.
        if (roundDetailsModel?.data != null) {
            // Par above 3 enables the fairway row and par 3 or less dims it, using the roundData
            // par here. The stored-fairway step below may then select a cell.
            if (holeIndex < roundDetailsModel?.data!!.roundData.size) {
                /**
                 * This is for par 3 hole manage
                 */
                if (roundDetailsModel?.data!!.roundData[holeIndex].par > 3)
                    onSelectFairway(fairwayClickableTAG)
                else
                    onSelectFairway(fairwayNotClickableTAG)

                // Recomputed over the whole round on every hole render, not just for the current
                // hole.
                calculateAvgScore(roundDetailsModel!!)

                /**
                 * Score Card Value update
                 */
                if (roundDetailsModel?.data!!.roundData[holeIndex].strokes > 0) {
                    // A stored stroke count above 0 means the hole has a score, so strokes and
                    // putts are copied from it. Otherwise both reset to 0, which means a later
                    // save sends isPuttsGiven true with 0 putts.
                    strokes = roundDetailsModel?.data!!.roundData[holeIndex].strokes

                    putts = roundDetailsModel?.data!!.roundData[holeIndex].putts
                    tv_putts!!.text = putts.toString()

                    tv_strokes!!.text = strokes.toString()
                } else {
                    strokes = 0
                    putts = 0
                    tv_strokes!!.text = "0"
                    tv_putts!!.text = "0"
                }
                // The symbol uses holePar from the hole-change event, not the par stored in
                // roundData.
                setScoreSymbolToUI()
                /**
                 * Fairways update
                 */
                if (roundDetailsModel?.data!!.roundData[holeIndex].fairwayCenter > 0) {
                    // Stored flags are checked in the order center, left, right, so center wins if
                    // more than one is set. With none set, holePar picks the clickable or dimmed
                    // sentinel.
                    onSelectFairway(2)
                } else if (roundDetailsModel?.data!!.roundData[holeIndex].fairwayLeft > 0) {
                    onSelectFairway(1)
                } else if (
                    roundDetailsModel?.data!!.roundData[holeIndex].fairwayRight > 0
                ) {
                    onSelectFairway(3)
                } else {
                    if (holePar > 3)
                        onSelectFairway(fairwayClickableTAG)
                    else
                        onSelectFairway(fairwayNotClickableTAG)
                }

                /**
                 * ApproachPosition Update
                 */
                if (roundDetailsModel?.data!!.roundData[holeIndex].approach_position_green > 0) {
                    // Checks green, left, right, long, short in that order and maps them to codes
                    // 0 to 4. Code 5 matches no branch in onSelectApproachPosition, so all flags
                    // end cleared and only the default colors are applied.
                    onSelectApproachPosition(0)
                } else if (roundDetailsModel?.data!!.roundData[holeIndex].approach_position_left > 0) {
                    onSelectApproachPosition(1)
                } else if (roundDetailsModel?.data!!.roundData[holeIndex].approach_position_right > 0) {
                    onSelectApproachPosition(2)
                } else if (roundDetailsModel?.data!!.roundData[holeIndex].approach_position_long > 0) {
                    onSelectApproachPosition(3)
                } else if (roundDetailsModel?.data!!.roundData[holeIndex].approach_position_short > 0) {
                    onSelectApproachPosition(4)
                } else {
                    onSelectApproachPosition(5)
                }

            }
        }

    }

    /**
     * A positive resource id from checkSymbolAccordingToScore is shown. Anything else sets the
     * transparent color resource, which blanks the image.
     */
    private fun setScoreSymbolToUI() {

        val symbolResource = checkSymbolAccordingToScore(strokes, holePar)
        if (symbolResource > 0) {
            ivStrokes.setImageResource(symbolResource)
        } else {
            ivStrokes.setImageResource(R.color.transparent)
        }
    }

    /**
     * Saving only happens on this tap; edits to strokes, putts or positions are not sent until
     * then.
     */
    private fun onClicks() {
        btn_save_score!!.setOnClickListener {
            callScoreUpdateAPI()
        }
    }


    /**
     *  ScoreCard Manage
     */
    private fun onClickScoreCard() {
        // Reads the displayed value and only acts for 2..99, so strokes never drop below 1 this
        // way. If the new strokes equal the displayed putts, putts drop to strokes - 1. Example:
        // strokes 3 and putts 2 become strokes 2 and putts 1.
        rl_minus!!.setOnClickListener {
            val score = tv_strokes!!.text.toString().toInt()
            if (score in 2..99) {
                strokes = tv_strokes!!.text.toString().toInt()
                strokes -= 1
                tv_strokes!!.text = strokes.toString()

                if (strokes == tv_putts!!.text.toString().toInt()) {
                    putts = strokes - 1
                    tv_putts!!.text = putts.toString()
                }
                setScoreSymbolToUI()
            }
        }
        // Acts only for 0..98, so strokes top out at 99.
        rl_plus!!.setOnClickListener {
            val score = tv_strokes!!.text.toString().toInt()

            if (score in 0..98) {
                strokes = tv_strokes!!.text.toString().toInt()
                strokes += 1
                tv_strokes!!.text = strokes.toString()
                setScoreSymbolToUI()
            }
        }
        // Acts only when putts are 1..10, so putts never drop below 0.
        rl_minus1!!.setOnClickListener {
            val score = tv_putts!!.text.toString().toInt()
            if (score in 1..10) {
                putts = tv_putts!!.text.toString().toInt() - 1
                tv_putts!!.text = putts.toString()
            }

        }
        // A putt is added only while the result stays below strokes. Example: strokes 4 with putts
        // 3 stays at 3, and with 0 strokes putts can never rise. The local putts shadows the
        // field, so the field is written through this.putts.
        rl_plus1!!.setOnClickListener {
            val strokeScoreForPutts = tv_strokes!!.text.toString().toInt()
            val putts = tv_putts!!.text.toString().toInt() + 1
            if (putts < strokeScoreForPutts) {
                this.putts = putts
                tv_putts!!.text = this.putts.toString()
            }

        }
    }

    /**
     *  FairWays Manage
     */
    private fun onClickFairways() {
        // Taps are ignored on holes with par 3 or less, checked against roundData par. The `!!`
        // throws if no model has arrived yet.
        cl_left_fairways!!.setOnClickListener {
            if (roundDetailsModel!!.data.roundData[holeIndex].par > 3)
                onSelectFairway(1)
        }
        cl_center_fairways!!.setOnClickListener {
            if (roundDetailsModel!!.data.roundData[holeIndex].par > 3)
                onSelectFairway(2)
        }
        cl_right_fairways!!.setOnClickListener {
            if (roundDetailsModel!!.data.roundData[holeIndex].par > 3)
                onSelectFairway(3)
        }
    }

    /**
     *  ApproachPosition box Manage
     */
    private fun onClickApproachPositionGreen() {
        // Position 0 means green.
        cl_avg_regulation!!.setOnClickListener {
            onSelectApproachPosition(0)
        }
    }

    /**
     *  Approach Position Manage
     */
    private fun onClickApproachPositionBox() {
        // Codes: left 1, right 2, top (long) 3, bottom (short) 4. They match the stored-flag
        // mapping in setUpUiAccordingToHoleChange.
        tv_left!!.setOnClickListener {
            onSelectApproachPosition(1)
        }
        tv_right!!.setOnClickListener {
            onSelectApproachPosition(2)
        }
        tv_top!!.setOnClickListener {
            onSelectApproachPosition(3)

        }
        tv_bottom!!.setOnClickListener {
            onSelectApproachPosition(4)
        }
    }


    /***
     * Select Colour Manage For FairWays
     */


    private fun onSelectFairway(position: Int) {
        // All three flags are cleared first, so after the when below at most one is 1.
        fairwayLeft = 0
        fairwayRight = 0
        fairwayCenter = 0

        // Opacity is restored on every call; only fairwayNotClickableTAG dims it again.
        ll_fairways!!.alpha = (1F)

        // All three cells lose their highlight before the chosen one is set.
        cl_left_fairways!!.setBackgroundResource(R.color.transparent)
        cl_center_fairways!!.setBackgroundResource(R.color.transparent)
        cl_right_fairways!!.setBackgroundResource(R.color.transparent)

        // Default text and tint are reset only in modes 0 and 2. In other modes the label and icon
        // colors stay as they were.
        if (GlobalParams.courseDetailsModel.isDarkMode == 0 || GlobalParams.courseDetailsModel.isDarkMode == 2) {
            tv_right_fairway!!.setTextColor(ctx.getColor(R.color.c_FF))
            tv_center_fairway!!.setTextColor(ctx.getColor(R.color.c_FF))
            tv_left_fairway!!.setTextColor(ctx.getColor(R.color.c_FF))

            iv_right!!.backgroundTintList =
                AppCompatResources.getColorStateList(ctx, R.color.c_FF)
            iv_center!!.backgroundTintList =
                AppCompatResources.getColorStateList(ctx, R.color.c_FF)
            iv_left!!.backgroundTintList =
                AppCompatResources.getColorStateList(ctx, R.color.c_FF)
        }

        // Positions 1, 2 and 3 are left, center and right. The chosen cell gets background c_FF in
        // every mode, and text and icon tint c_OD in mode 0, c_00 in mode 2, unchanged otherwise.
        // Any value not listed leaves everything cleared.
        when (position) {
            1 -> {
                when (GlobalParams.courseDetailsModel.isDarkMode) {

                    2 -> {
                        cl_left_fairways!!.setBackgroundResource(R.color.c_FF)
                        tv_left_fairway!!.setTextColor(ctx.getColor(R.color.c_00))
                        iv_left!!.backgroundTintList =
                            AppCompatResources.getColorStateList(ctx, R.color.c_00)
                    }
                    0 -> {
                        cl_left_fairways!!.setBackgroundResource(R.color.c_FF)
                        tv_left_fairway!!.setTextColor(ctx.getColor(R.color.c_OD))
                        iv_left!!.backgroundTintList =
                            AppCompatResources.getColorStateList(ctx, R.color.c_OD)
                    }
                    else -> {
                        cl_left_fairways!!.setBackgroundResource(R.color.c_FF)
                    }
                }
                fairwayLeft = 1

            }
            2 -> {

                when (GlobalParams.courseDetailsModel.isDarkMode) {
                    0 -> {
                        cl_center_fairways!!.setBackgroundResource(R.color.c_FF)
                        tv_center_fairway!!.setTextColor(ctx.getColor(R.color.c_OD))
                        iv_center!!.backgroundTintList =
                            AppCompatResources.getColorStateList(ctx, R.color.c_OD)
                    }
                    2 -> {
                        cl_center_fairways!!.setBackgroundResource(R.color.c_FF)
                        tv_center_fairway!!.setTextColor(ctx.getColor(R.color.c_00))
                        iv_center!!.backgroundTintList =
                            AppCompatResources.getColorStateList(ctx, R.color.c_00)
                    }
                    else -> {
                        cl_center_fairways!!.setBackgroundResource(R.color.c_FF)

                    }
                }
                fairwayCenter = 1
            }
            3 -> {
                when (GlobalParams.courseDetailsModel.isDarkMode) {
                    0 -> {
                        cl_right_fairways!!.setBackgroundResource(R.color.c_FF)
                        tv_right_fairway!!.setTextColor(ctx.getColor(R.color.c_OD))
                        iv_right!!.backgroundTintList =
                            AppCompatResources.getColorStateList(ctx, R.color.c_OD)
                    }
                    2 -> {
                        cl_right_fairways!!.setBackgroundResource(R.color.c_FF)
                        tv_right_fairway!!.setTextColor(ctx.getColor(R.color.c_00))
                        iv_right!!.backgroundTintList =
                            AppCompatResources.getColorStateList(ctx, R.color.c_00)
                    }
                    else -> {
                        cl_right_fairways!!.setBackgroundResource(R.color.c_FF)
                    }
                }
                fairwayRight = 1
            }
            // Sentinel branches repeat the flag reset. Only the not-clickable one changes opacity,
            // down to 0.5.
            fairwayClickableTAG -> {
                ll_fairways!!.alpha = (1F)
                fairwayLeft = 0
                fairwayRight = 0
                fairwayCenter = 0
            }
            fairwayNotClickableTAG -> {
                ll_fairways!!.alpha = (0.5F)
                fairwayLeft = 0
                fairwayRight = 0
                fairwayCenter = 0
            }
        }
    }

    private fun onSelectApproachPosition(position: Int) {

        // Default colors are applied before the selection. Mode 1 recolors only the triangles
        // (c_E4). Modes 2 and 0 recolor the triangles (black or c_OD) and set every label to c_FF.
        // Any other mode skips this step.
        when (GlobalParams.courseDetailsModel.isDarkMode) {
            1 -> {
                rl_top_active!!.setBackgroundColor(ctx.getColor(R.color.c_E4))
                rl_bottom_active!!.setBackgroundColor(ctx.getColor(R.color.c_E4))
                rl_left_active!!.setBackgroundColor(ctx.getColor(R.color.c_E4))
                rl_right_active!!.setBackgroundColor(ctx.getColor(R.color.c_E4))
            }
            2 -> {
                rl_top_active!!.setBackgroundColor(ctx.getColor(R.color.black))
                rl_bottom_active!!.setBackgroundColor(ctx.getColor(R.color.black))
                rl_left_active!!.setBackgroundColor(ctx.getColor(R.color.black))
                rl_right_active!!.setBackgroundColor(ctx.getColor(R.color.black))

                tv_green!!.setTextColor(ctx.getColor(R.color.c_FF))
                tv_left!!.setTextColor(ctx.getColor(R.color.c_FF))
                tv_right!!.setTextColor(ctx.getColor(R.color.c_FF))
                tv_top!!.setTextColor(ctx.getColor(R.color.c_FF))
                tv_bottom!!.setTextColor(ctx.getColor(R.color.c_FF))
            }
            0 -> {
                rl_top_active!!.setBackgroundColor(ctx.getColor(R.color.c_OD))
                rl_bottom_active!!.setBackgroundColor(ctx.getColor(R.color.c_OD))
                rl_left_active!!.setBackgroundColor(ctx.getColor(R.color.c_OD))
                rl_right_active!!.setBackgroundColor(ctx.getColor(R.color.c_OD))

                tv_green!!.setTextColor(ctx.getColor(R.color.c_FF))
                tv_left!!.setTextColor(ctx.getColor(R.color.c_FF))
                tv_right!!.setTextColor(ctx.getColor(R.color.c_FF))
                tv_top!!.setTextColor(ctx.getColor(R.color.c_FF))
                tv_bottom!!.setTextColor(ctx.getColor(R.color.c_FF))
            }
        }



        // The green box goes back to its unselected drawable. Branch 0 below swaps in the selected
        // one.
        cl_avg_regulation!!.setBackgroundResource(R.drawable.box_fill_dark_20)

        // All five flags are cleared, so at most one is set by the when below, and an unmatched
        // code such as 5 leaves none set.
        approachPositionGreen = 0
        approachPositionLeft = 0
        approachPositionRight = 0
        approachPositionShort = 0
        approachPositionLong = 0
        when (position) {
            // Green has no triangle. Its selection is shown by the box drawable and, in modes 0
            // and 2, by the label color.
            0 -> {
                cl_avg_regulation!!.setBackgroundResource(R.drawable.box_fill_dark_2_20)
                approachPositionGreen = 1
                when (GlobalParams.courseDetailsModel.isDarkMode) {
                    0 -> tv_green!!.setTextColor(ctx.getColor(R.color.c_OD))
                    2 -> tv_green!!.setTextColor(ctx.getColor(R.color.c_00))
                }
            }
            1 -> {
                approachPositionLeft = 1
                when (GlobalParams.courseDetailsModel.isDarkMode) {
                    2 -> {
                        rl_left_active!!.setBackgroundColor(ctx.getColor(R.color.c_FF))
                        tv_left!!.setTextColor(ctx.getColor(R.color.c_00))
                    }
                    0 -> {
                        rl_left_active!!.setBackgroundColor(ctx.getColor(R.color.c_FF))
                        tv_left!!.setTextColor(ctx.getColor(R.color.c_OD))
                    }
                    else -> rl_left_active!!.setBackgroundColor(ctx.getColor(R.color.c_FF))
                }
            }
            2 -> {
                approachPositionRight = 1
                when (GlobalParams.courseDetailsModel.isDarkMode) {
                    2 -> {
                        rl_right_active!!.setBackgroundColor(ctx.getColor(R.color.c_FF))
                        tv_right!!.setTextColor(ctx.getColor(R.color.c_00))
                    }
                    0 -> {
                        rl_right_active!!.setBackgroundColor(ctx.getColor(R.color.c_FF))
                        tv_right!!.setTextColor(ctx.getColor(R.color.c_OD))
                    }
                    else -> rl_right_active!!.setBackgroundColor(ctx.getColor(R.color.c_FF))
                }
            }
            3 -> {
                approachPositionLong = 1
                when (GlobalParams.courseDetailsModel.isDarkMode) {
                    2 -> {
                        rl_top_active!!.setBackgroundColor(ctx.getColor(R.color.c_FF))
                        tv_top!!.setTextColor(ctx.getColor(R.color.c_00))
                    }
                    0 -> {
                        rl_top_active!!.setBackgroundColor(ctx.getColor(R.color.c_FF))
                        tv_top!!.setTextColor(ctx.getColor(R.color.c_OD))
                    }
                    else -> {
                        rl_top_active!!.setBackgroundColor(ctx.getColor(R.color.c_FF))
                    }
                }
            }
            4 -> {
                approachPositionShort = 1
                when (GlobalParams.courseDetailsModel.isDarkMode) {
                    2 -> {
                        rl_bottom_active!!.setBackgroundColor(ctx.getColor(R.color.c_FF))
                        tv_bottom!!.setTextColor(ctx.getColor(R.color.c_00))
                    }
                    0 -> {
                        rl_bottom_active!!.setBackgroundColor(ctx.getColor(R.color.c_FF))
                        tv_bottom!!.setTextColor(ctx.getColor(R.color.c_OD))
                    }
                    else -> rl_bottom_active!!.setBackgroundColor(ctx.getColor(R.color.c_FF))
                }

            }
        }

        // Each triangle is asked to lay out again after its background changes, as initView also
        // does after recoloring them.
        rl_top_active!!.requestLayout()
        rl_left_active!!.requestLayout()
        rl_bottom_active!!.requestLayout()
        rl_right_active!!.requestLayout()
    }


    /**
     *  Call Score Update Api
     */
    private var firstTimeShowUsga = true
    /**
     * Sends the current hole only when a model is loaded and strokes are above 0; otherwise it
     * shows the "please enter stroke" toast. The flag declared above keeps the warning dialog to
     * at most one showing per fragment instance.
     */
    private fun callScoreUpdateAPI() {
        try {
            if (roundDetailsModel?.data != null && strokes > 0) {
                progressBar?.show()
                val data = roundDetailsModel
                val jsonObject = JsonObject()
                jsonObject.addProperty(
                    "holeId",
                    data!!.data.roundData[holeIndex]._id
                )
                jsonObject.addProperty("strokes", strokes)
                // A putts value of -1 is sent as 0.
                jsonObject.addProperty("putts", if (this.putts > -1) this.putts else 0)
                jsonObject.addProperty("fairwayRight", fairwayRight)
                jsonObject.addProperty("fairwayCenter", fairwayCenter)
                jsonObject.addProperty("fairwayLeft", fairwayLeft)

                jsonObject.addProperty("approach_position_green", approachPositionGreen)
                jsonObject.addProperty("approach_position_left", approachPositionLeft)
                jsonObject.addProperty("approach_position_long", approachPositionLong)
                jsonObject.addProperty("approach_position_right", approachPositionRight)
                jsonObject.addProperty("approach_position_short", approachPositionShort)

                // False only while putts is still -1, which is only before any hole has been
                // rendered.
                jsonObject.addProperty("isPuttsGiven", if (this.putts > -1) true else false)
                // False when a sentinel (fairwayClickableTAG or fairwayNotClickableTAG) cleared the fairways, for example on par 3
                // holes.
                jsonObject.addProperty(
                    "isFairwaysGiven",
                    if (fairwayRight > 0 || fairwayCenter > 0 || fairwayLeft > 0) true else false
                )
                // True when any approach flag is set. Code 5, or no render yet, leaves it false.
                jsonObject.addProperty(
                    "isGirGiven",
                    if (approachPositionGreen > 0 || approachPositionLeft > 0 || approachPositionRight > 0 || approachPositionLong > 0 || approachPositionShort > 0) true else false
                )

                // PUT request with the round's _id appended to the path, the access token from
                // courseDetailsModel, and the JSON body built above. holeId comes from
                // roundData[holeIndex].
                CustomApiCallWithHeader(
                    ctx,
                    "https://api.scoreapp.example/api/user-golf-round/score-update/" + data.data._id,
                    jsonObject,
                    GlobalParams.courseDetailsModel.accessToken,
                    CustomApiCallWithHeader.RESTActions.PUT,
                    object : CustomApiCallWithHeader.ResponseCallback {
                        // Only status 200 counts as saved; any other code shows the unable-to-save
                        // toast.
                        override fun onSuccess(result: String, statusCode: Int) {
                            if (statusCode == 200) {
                                strRoundCreatedResponse = result
                                roundDetailsModel =
                                    MyUtils().getObjectFromJson(
                                        strRoundCreatedResponse,
                                        RoundDetailsModel::class.java
                                    )
                                // Posting the parsed reply fires onScoreUpdateListener, which
                                // redraws the same hole and the round total from the server's
                                // copy.
                                viewModel?.scoreUpdateLiveData?.postValue(roundDetailsModel)

                                Toast.makeText(
                                    ctx,
                                    GlobalParams.languageModel?.score_saved_successfully,
                                    Toast.LENGTH_SHORT
                                ).show()
                                progressBar?.dismiss()
                                nsvScore!!.smoothScrollTo(0, 0)



                                // Shown once, and only when both the user's USGA setting and the
                                // course sync flag are on.
                                if (firstTimeShowUsga && GlobalParams.userSettingModel.usgaSettings == true && GlobalParams.courseDetailsModel.isUsgaSync) {
                                    firstTimeShowUsga = false
                                    showUsgaWarningDialog()
                                }

                            } else {
                                progressBar?.dismiss()
                                Toast.makeText(
                                    ctx,
                                    GlobalParams.languageModel?.unable_to_save,
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }

                        // Network failure: the dialog is dismissed and a fixed-text toast is
                        // shown.
                        override fun onFailure(e: Exception) {
                            progressBar?.dismiss()
                            Toast.makeText(ctx, "Unable To Connect", Toast.LENGTH_SHORT).show()
                        }
                    })
            } else {
                Toast.makeText(ctx, GlobalParams.languageModel?.please_enter_stroke, Toast.LENGTH_SHORT)
                    .show()
            }
        } catch (e: Exception) {
            // An exception while building the request, such as a bad holeIndex, is only printed.
            e.printStackTrace()
        }

    }


    /**
     * Full-width, wrap-height dialog with a transparent window background, so only the inflated
     * layout is drawn. Its texts come from languageModel, and OK only dismisses it.
     */
    private fun showUsgaWarningDialog() {
        val dialog = Dialog(ctx).apply {
            setContentView(R.layout.usga_score_edit_warning_dialog)
            window?.setBackgroundDrawable(
                ColorDrawable(
                    Color.TRANSPARENT
                )
            )
            window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            window?.setFlags(4, 4)
        }
        val h1 = dialog.findViewById<TextView>(R.id.h1)
        val btn_ok = dialog.findViewById<AppCompatButton>(R.id.btn_ok)
        h1.text = GlobalParams.languageModel?.scores_can_only_be_edited
        btn_ok.text = GlobalParams.languageModel?.ok
        btn_ok.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     *  Setting Profile according to UI Requirements
     */
    private fun setUpProfile(userProfileResponseModel: UserProfileResponseModel) {
        // A path that does not already contain the avatar-service address is treated as relative
        // and appended to the media base. Otherwise it is loaded as is. Both branches load into
        // ivProfileImg through Coil's shared loader with crossfade.
        if (!userProfileResponseModel.data.profile_image.contains("https://ui-avatars.com/api/")) {
            val imageUrl =
                "https://media.scoreapp.example/app/" + userProfileResponseModel.data.profile_image

            val imageLoader = coil.Coil.imageLoader(ivProfileImg.context)

            val request = ImageRequest.Builder(ivProfileImg.context)
                .data(imageUrl)
                .target(ivProfileImg)
                .apply {
                    crossfade(true)
                }.build()
            imageLoader.enqueue(request)
        } else {
            val imageUrl = userProfileResponseModel.data.profile_image

            val imageLoader = coil.Coil.imageLoader(ivProfileImg!!.context)

            val request = ImageRequest.Builder(ivProfileImg!!.context)
                .data(imageUrl)
                .target(ivProfileImg!!)
                .apply {
                    crossfade(true)
                }.build()
            imageLoader.enqueue(request)
        }




        // First and last names are trimmed, joined with one space and passed through
        // toProfileName.
        val pName =
            userProfileResponseModel.data.first_name.trim()
                .toString() + " " + userProfileResponseModel.data.last_name.trim()
                .toString()
        tvProfileName.text = pName.toProfileName()
        try {
            // City is assigned inside try, so an exception here is printed and the name set above
            // stays.
            val gNum = userProfileResponseModel.data.city
            tvProfileCity.text = gNum
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    /**
     * Runs only when a language model exists; otherwise the layout's own texts stay. The center
     * fairway cell gets the fairway string, and the long and short labels get the lo and sho
     * strings.
     */
    private fun setUpLanguage() {
        if (GlobalParams.languageModel != null) {
            scorecard_text!!.text = GlobalParams.languageModel?.scorecard
            drive_position_text!!.text = GlobalParams.languageModel?.drive_position
            approach_position_text!!.text = GlobalParams.languageModel?.approach_position
            score_text!!.text = GlobalParams.languageModel?.score
            putts_text!!.text = GlobalParams.languageModel?.putts

            tv_left_fairway!!.text = GlobalParams.languageModel?.left
            tv_right_fairway!!.text = GlobalParams.languageModel?.right
            tv_center_fairway!!.text = GlobalParams.languageModel?.fairway

            tv_right!!.text = GlobalParams.languageModel?.right
            tv_left!!.text = GlobalParams.languageModel?.left
            tv_green!!.text = GlobalParams.languageModel?.green
            tv_top!!.text = GlobalParams.languageModel?.lo
            tv_bottom!!.text = GlobalParams.languageModel?.sho
        }
    }

}
