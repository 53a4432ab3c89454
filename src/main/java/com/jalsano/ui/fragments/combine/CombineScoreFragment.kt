/*
 * Shows and edits the score of one hole in a round: strokes, putts, drive position across three
 * fairway zones and approach position around the green, along with the player's profile and a
 * running total against par. Hole changes arrive as ViewerViewModel live data, which set holeIndex
 * and holePar and redraw the form from the round record held in roundDetailsModel. Saving copies
 * the selections kept by the click handlers into a ScoreDataModel and hands it to
 * RealmDataBaseProvider. Its UPDATE callback reloads the round, posts it back through the view
 * model to trigger a redraw, and shows a ScoreSaveDialog. A reconnect banner follows device
 * connection states posted to the same view model.
 */
package com.jalsano.ui.fragments.combine

import android.annotation.SuppressLint
import android.content.Context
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
import coil.Coil
import coil.request.ImageRequest
import com.jalsano.R
import com.jalsano.data.GlobalParams
import com.jalsano.data.HoleParLiveDataModel
import com.jalsano.data.ReconnectStatus
import com.jalsano.data.ScoreDataModel
import com.jalsano.data.UserProfileResponseModel
import com.jalsano.realm.OnRealmDataSetChangeListener
import com.jalsano.realm.RealmDataBaseProvider
import com.jalsano.realm.RealmRoundDetailsModel
import com.jalsano.realm.RealmTransactionType
import com.jalsano.realm.RealmUserProfileModel
import com.jalsano.ui.custom.CustomProgressDialog
import com.jalsano.ui.custom.ScoreSaveDialog
import com.jalsano.ui.custom.view.TriangleViewBottom
import com.jalsano.ui.custom.view.TriangleViewLeft
import com.jalsano.ui.custom.view.TriangleViewRight
import com.jalsano.ui.custom.view.TriangleViewTop
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.jalsano.utils.checkSymbolAccordingToScore
import com.jalsano.utils.showToast
import com.jalsano.utils.toProfileName
import com.google.android.material.imageview.ShapeableImageView
import kotlin.math.min

/**
 * Screen-level state lives in plain fields rather than in the view model, so everything here is
 * lost when the fragment instance is destroyed; only the observers registered with observeForever
 * reach outside it, and onDestroy removes them.
 */
class CombineScoreFragment : Fragment() {

    /**
     * Created in initView from ctx, so ctx must already be set by onAttach before the view is
     * inflated.
     */
    private lateinit var progressBar: CustomProgressDialog

    /**
     * Set in onAttach before anything else runs; every color lookup, dialog and toast in this
     * class depends on it.
     */
    private lateinit var ctx: Context

    //DB REALM
    private var realmDataBaseProvider: RealmDataBaseProvider? = null
    /**
     * Replaced in two places: the Realm UPDATE callback reads it back from the database, and the
     * scoreUpdateLiveData observer overwrites it with whatever was posted. Either way,
     * setUpUiAccordingToHoleChange reads roundData at holeIndex from it.
     */
    private var roundDetailsModel: RealmRoundDetailsModel? = null

    //View Model
    private var viewModel: ViewerViewModel? = null

    //View
    private lateinit var tvProfileName: TextView
    private lateinit var ivProfileImg: ImageView
    private lateinit var tvProfileCity: TextView
    private lateinit var tvTotalCalculatedScore: TextView
    private lateinit var rlMinusStrokes: RelativeLayout
    private lateinit var rlPlusStrokes: RelativeLayout
    private lateinit var rlMinusPutts: RelativeLayout
    private lateinit var rlPlusPutts: RelativeLayout
    private lateinit var ivStrokes: ShapeableImageView
    private lateinit var tvStrokes: TextView
    private lateinit var tvPutts: TextView
    private lateinit var llFairways: LinearLayout
    private lateinit var clLeftFairway: ConstraintLayout
    private lateinit var ivLeftIcon: ImageView
    private lateinit var tvLeftFairway: TextView
    private lateinit var clCenterFairway: ConstraintLayout
    private lateinit var ivCenterIcon: ImageView
    private lateinit var tvCenterFairway: TextView
    private lateinit var clRightFairway: ConstraintLayout
    private lateinit var ivRightIcon: ImageView
    private lateinit var tvRightFairway: TextView
    private lateinit var cardApproachPosition: LinearLayout
    private lateinit var clApproachGreen: ConstraintLayout
    private lateinit var tvGreen: TextView
    private lateinit var tvLeft: TextView
    private lateinit var tvRight: TextView
    private lateinit var tvTop: TextView
    private lateinit var tvBottom: TextView
    private lateinit var btnSaveScore: AppCompatButton
    private lateinit var scoreCardText: TextView
    private lateinit var drivePositionText: TextView
    private lateinit var approachPositionText: TextView
    private lateinit var scoreText: TextView
    private lateinit var puttsText: TextView
    private lateinit var rlTopActive: TriangleViewTop
    private lateinit var rlBottomActive: TriangleViewBottom
    private lateinit var rlLeftActive: TriangleViewLeft
    private lateinit var rlRightActive: TriangleViewRight
    private lateinit var nsvScore: NestedScrollView
    /**
     * These views are nullable and accessed with safe calls, so a layout without the reconnect
     * block or the scorecard titles still works; the lateinit views above must exist in
     * fragment_score or findViewById assignment fails at first use.
     */
    private var clReconnectBlock: ConstraintLayout? = null
    private var ivReconnectCross: ImageView? = null
    private var btnReconnect: AppCompatButton? = null
    private var tvScorecardHole: TextView? = null
    private var tvScorecardPar: TextView? = null
    private var tvScorecardHole1: TextView? = null
    private var tvScorecardPar1: TextView? = null

    //Const data members
    private val fairwayClickableTAG = 20
    private val fairwayNotClickableTAG = 21

    /**
     * Kept as fields so that each register method can remove the previous observer before adding a
     * new one, and so that onDestroy can detach them; observeForever ties them to no lifecycle.
     */
    private var holeChangeObserve: Observer<HoleParLiveDataModel>? = null
    private var scoreUpdateObserver: Observer<RealmRoundDetailsModel>? = null
    private var reconnectObserver: Observer<ReconnectStatus>? = null

    //Data members
    private var holeIndex = 0
    /**
     * Par from the hole-change live data. It drives the default strokes, whether fairway taps are
     * accepted (above 3 only), and every score-type flag in updateScore.
     */
    private var holePar = 0
    /**
     * Each approach and fairway field is a 0/1 flag. onSelectApproachPosition and onSelectFairway
     * clear all of their group first, so at most one flag per group is 1 when updateScore reads
     * them.
     */
    private var approachPositionRight = 0
    private var approachPositionLeft = 0
    private var approachPositionLong = 0
    private var approachPositionShort = 0
    private var approachPositionGreen = 0
    private var fairwayRight = 0
    private var fairwayLeft = 0
    private var fairwayCenter = 0

    companion object {
        /**
         * Because it sits in the companion object, this value is shared by every instance of the
         * fragment and can be read or written from other classes. It starts at -1 and is only
         * given a real count once a hole is drawn or a putts button is tapped.
         */
        var putts = -1
    }

    /**
     * Working stroke count for the current hole, kept in step with tvStrokes. The save button
     * refuses to save while it is 0.
     */
    private var strokes = 0

    /**
     * Realm is set up here, before the view exists, so its change listener is registered for the
     * whole time the fragment is attached.
     */
    override fun onAttach(context: Context) {
        ctx = context
        initRealm()
        super.onAttach(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_score, container, false)
        initView(view)
        return view
    }

    /**
     * The order matters: initViewModel must run before the observer methods, because they all
     * reach viewModel through safe calls and would silently register nothing if it were still
     * null.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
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
        observeReconnectionAll()
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Scoping the ViewModel to the activity makes it shared with the activity and any other
     * fragment that asks for it the same way; that is how hole changes and reconnect states reach
     * this fragment. If there is no activity, viewModel stays null and every later viewModel?.
     * call does nothing.
     */
    private fun initViewModel() {
        if (activity != null) {
            viewModel = ViewModelProvider(requireActivity()).get(ViewerViewModel::class.java)
        } else {
            val toast = Toast.makeText(ctx, "Null Activity", Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    /**
     * Any roundDetailsModel posted here, including the one posted by this fragment's own Realm
     * UPDATE callback, redraws the current hole and refreshes the profile. A null value still
     * replaces roundDetailsModel but skips the redraw.
     */
    private fun onScoreUpdateListener() {
        scoreUpdateObserver?.let { viewModel?.scoreUpdateLiveData?.removeObserver(it) }
        scoreUpdateObserver = Observer<RealmRoundDetailsModel> { roundDetails ->
            // Update the UI
            roundDetailsModel = roundDetails
            roundDetails?.let {
                setUpUiAccordingToHoleChange(holeIndex + 1)
                it.user_profile?.let { setUpProfile(it) }
            }
        }
        viewModel?.scoreUpdateLiveData?.observeForever(scoreUpdateObserver!!)
    }

    /**
     * Shows the sum of (strokes - par) over completed holes rather than a mean. For example,
     * completed holes of 5 on a par 4 and 3 on a par 4 total 0 and show "E"; a total of 120 shows
     * "+99" because positives are capped. sum stays null until at least one hole is completed,
     * which gives "-".
     */
    @SuppressLint("SetTextI18n")
    private fun calculateAvgScore(roundDetailsModel: RealmRoundDetailsModel) {
        var total = 0
        var sum: Int? = null
        for (i in roundDetailsModel.roundData!!) {
            if (i.isCompleted == true) {
                // For each completed hole, strokes and par must both be non-null, or the !! throws
                // and the caller's redraw stops.
                total += i.strokes?.let { it - i.par!! }!!
                sum = total
            }
        }
        if (sum != null) {
            if (total == 0) {
                tvTotalCalculatedScore.text = "E"
            } else if (total > 0) {
                tvTotalCalculatedScore.text = "+" + min(99, total).toString()
            } else {
                tvTotalCalculatedScore.text = total.toString()
            }
        } else {
            tvTotalCalculatedScore.text = "-"
        }
    }

    /**
     * Binds every view once per view creation. The later handlers assume all the lateinit views
     * here are set.
     */
    private fun initView(view: View) {
        // -----------> PROFILE <-----------
        tvProfileName = view.findViewById(R.id.tv_profile_name)
        ivProfileImg = view.findViewById(R.id.iv_profile)
        tvProfileCity = view.findViewById(R.id.tv_city)
        tvTotalCalculatedScore = view.findViewById(R.id.tv_calculated_score)
        progressBar = CustomProgressDialog(ctx)

        // -----------> SCORE CARD <-----------
        rlMinusStrokes = view.findViewById(R.id.rl_minus)
        rlPlusStrokes = view.findViewById(R.id.rl_plus)
        rlMinusPutts = view.findViewById(R.id.rl_minus1)
        rlPlusPutts = view.findViewById(R.id.rl_plus1)
        tvStrokes = view.findViewById(R.id.tv_strokes)
        tvPutts = view.findViewById(R.id.tv_putts)
        ivStrokes = view.findViewById(R.id.iv_strokes)

        // -----------> FAIRWAYS <-----------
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

        // -----------> APPROACH POSITION <-----------
        cardApproachPosition = view.findViewById(R.id.card_approach_position)
        clApproachGreen = view.findViewById(R.id.cl_avg_regulation)
        tvGreen = view.findViewById(R.id.tv_green)
        tvLeft = view.findViewById(R.id.tv_left)
        tvRight = view.findViewById(R.id.tv_right)
        tvTop = view.findViewById(R.id.tv_long)
        tvBottom = view.findViewById(R.id.tv_short)
        btnSaveScore = view.findViewById(R.id.btn_save_score)

        // -----------> TEXT CONTENT <-----------
        scoreCardText = view.findViewById(R.id.scorecard_text)
        drivePositionText = view.findViewById(R.id.drive_position_text)
        approachPositionText = view.findViewById(R.id.approach_position_text)
        scoreText = view.findViewById(R.id.score_text)
        puttsText = view.findViewById(R.id.putts_text)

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
        // Any non-zero isDarkMode gives the four triangles the c_E4 background at start;
        // onSelectApproachPosition then recolors them per mode on every selection.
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
     * The listener is the only path by which a save shows its result: onSelectApproachPosition and
     * the rest only change fields, and nothing here redraws after insertOrUpdateScore until the
     * provider reports an UPDATE.
     */
    private fun initRealm() {
        realmDataBaseProvider = RealmDataBaseProvider()
        realmDataBaseProvider!!.init(object : OnRealmDataSetChangeListener {
            @SuppressLint("SetTextI18n")
            override fun onDataSetChangedSuccess(type: RealmTransactionType) {
                when (type) {
                    RealmTransactionType.UPDATE -> {
                        Log.d("realm", type.toString())
                        // Reloads the whole round from the database by the global roundId, so the
                        // redraw below reflects what was stored rather than the fields on screen.
                        roundDetailsModel = realmDataBaseProvider?.getCurrentRoundDetails(
                            GlobalParams.courseDetailsModel.roundId
                        )

                        // Picks the record of the hole just shown; it is null when there is no
                        // round or no round data, and the dialog then falls back to its default
                        // values.
                        val roundData = if (roundDetailsModel != null) {
                            if (roundDetailsModel?.roundData != null) {
                                roundDetailsModel?.roundData?.get(holeIndex)
                            } else null
                        } else null

                        // postValue delivers on the main thread later, so the redraw by
                        // scoreUpdateObserver happens after this callback returns;
                        // saveScoreLiveData lets other observers of the shared view model know a
                        // save went through.
                        viewModel?.scoreUpdateLiveData?.postValue(roundDetailsModel)
                        viewModel?.saveScoreLiveData?.postValue(true)

                        nsvScore.smoothScrollTo(0, 0)

                        //DIALOG BOX
                        val type = if (roundData != null && roundData.user_eagle != null && roundData.user_eagle == 1) {
                            if(GlobalParams.courseDetailsModel.isDarkMode==2) R.drawable.double_circle else R.drawable.double_circle_black

                        } else if (roundData != null && roundData.user_ace == 1 && roundData.par == 3) {
                            if(GlobalParams.courseDetailsModel.isDarkMode==2) R.drawable.double_circle else R.drawable.double_circle_black

                        } else if (roundData != null && roundData.user_birdie == 1) {
                            if(GlobalParams.courseDetailsModel.isDarkMode==2) R.drawable.circle else R.drawable.circle_black

                        } else if (roundData != null && roundData.user_bogey == 1) {
                            if(GlobalParams.courseDetailsModel.isDarkMode==2) R.drawable.square else R.drawable.square_black

                        } else if (roundData != null && roundData.user_double_bogey == 1) {
                            if(GlobalParams.courseDetailsModel.isDarkMode==2) R.drawable.double_square else R.drawable.double_square_black

                        } else if (roundData != null && roundData.user_triple_bogey == 1) {
                            if(GlobalParams.courseDetailsModel.isDarkMode==2) R.drawable.double_square else R.drawable.double_square_black

                        } else if (roundData != null && roundData.user_over == 1) {
                            if(GlobalParams.courseDetailsModel.isDarkMode==2) R.drawable.double_square else R.drawable.double_square_black

                        } else {
                            // Zero is passed to the dialog when no flag is set, which includes a
                            // par score.
                            0 // no symbol
                        }
                        val scoreSaveDialog = ScoreSaveDialog(ctx)
                        scoreSaveDialog.setDataModel(
                            ScoreSaveDialog.ScoreDataModel(
                                roundDetailsModel?.user_profile?.first_name ?: "",
                                roundDetailsModel?.user_profile?.profile_image ?: "",
                                roundData?.hole ?: 0,
                                roundData?.strokes ?: 0,
                                roundData?.putts ?: 0,
                                type,
                                true
                            )
                        )
                        scoreSaveDialog.show()
                    }

                    else -> {
                    }
                }
            }

            // A failed transaction is only logged; the form keeps its current values and no dialog
            // is shown.
            override fun onDataSetChangedFailure(type: RealmTransactionType, e: Exception) {
                Log.d("realmError", e.toString())
            }
        })
    }

    /**
     * Each hole change recomputes holeIndex and holePar and redraws. For example, a posted hole of
     * 0 gives holeIndex 9, reads roundData[9], and labels the hole 10.
     */
    private fun holeChangeObserver() {
        holeChangeObserve?.let { viewModel?.holeChangeLiveData?.removeObserver(it) }
        holeChangeObserve = Observer<HoleParLiveDataModel> { holeParLiveDataModel ->
            //REDRAW UI
            holeIndex = holeParLiveDataModel.hole + 9
            holePar = holeParLiveDataModel.par
            setUpUiAccordingToHoleChange(holeIndex + 1)
        }
        viewModel?.holeChangeLiveData?.observeForever(holeChangeObserve!!)
    }

    /**
     * Tied to viewLifecycleOwner, so this observer is removed automatically when the view is
     * destroyed; the callback does nothing with the value.
     */
    private fun profileSetUpListener() {

        viewModel?.profileSetUpLiveData?.observe(
            viewLifecycleOwner
        ) { _: UserProfileResponseModel? ->
            // No-op observer
        }
    }

    /**
     * hole is the one-based number shown to the user, while the round data is read with holeIndex.
     * The labels are redrawn even when there is no round yet, but the score controls below are
     * only set when roundDetailsModel exists and holeIndex is inside roundData.
     */
    @SuppressLint("SetTextI18n")
    private fun setUpUiAccordingToHoleChange(hole: Int) {
        if (GlobalParams.languageModel != null) {
            btnSaveScore.text = "${GlobalParams.languageModel?.save_hole} $hole"
        } else {
            btnSaveScore.text = "SAVE HOLE $hole"
        }
        // The word comes from the language model and the number is wrapped in <b>, so HtmlCompat
        // renders only the number in bold; the same Spanned text goes to both pairs of scorecard
        // labels.
        val titleHole = HtmlCompat.fromHtml(
            (GlobalParams.languageModel?.hole ?: "null") + " <b>" + hole.toString() + "</b>",
            HtmlCompat.FROM_HTML_MODE_LEGACY
        )

        val titlePar = HtmlCompat.fromHtml(
            (GlobalParams.languageModel?.par ?: "null") + " <b>" + holePar.toString() + "</b>",
            HtmlCompat.FROM_HTML_MODE_LEGACY
        )
        tvScorecardHole?.text = titleHole
        tvScorecardPar?.text = titlePar
        tvScorecardHole1?.text = titleHole
        tvScorecardPar1?.text = titlePar
        // The !! on the size means a round with null roundData throws here instead of skipping.
        if (roundDetailsModel != null && holeIndex < roundDetailsModel?.roundData?.size!!) {
            // Sets the fairway row's enabled look from the stored par; the block further down may
            // then replace it with a stored selection.
            if (roundDetailsModel?.roundData?.get(holeIndex)?.par!! > 3) {
                onSelectFairway(fairwayClickableTAG)
            } else {
                onSelectFairway(fairwayNotClickableTAG)
            }

            calculateAvgScore(roundDetailsModel!!)

            //SCORE
            if (roundDetailsModel?.roundData?.get(holeIndex)?.strokes!! > 0) {
                tvStrokes.text = roundDetailsModel?.roundData?.get(holeIndex)?.strokes?.toString()
                strokes = roundDetailsModel?.roundData?.get(holeIndex)?.strokes ?: 0
                tvPutts.text = roundDetailsModel?.roundData?.get(holeIndex)?.putts?.toString()
                putts = roundDetailsModel?.roundData?.get(holeIndex)?.putts ?: 0
            } else {
                strokes = holePar
                tvStrokes.text = strokes.toString()
                putts = if (holePar == 0) 0 else 2
                tvPutts.text = putts.toString()
            }

            // Must run after strokes is set, since the symbol is chosen from strokes and holePar.
            setScoreSymbolToUI()

            //FAIRWAYS
            if (roundDetailsModel?.roundData?.get(holeIndex)?.fairwayCenter!! > 0) {
                onSelectFairway(2)
            } else if (roundDetailsModel?.roundData?.get(holeIndex)?.fairwayLeft!! > 0) {
                onSelectFairway(1)
            } else if (roundDetailsModel?.roundData?.get(holeIndex)?.fairwayRight!! > 0) {
                onSelectFairway(3)
            } else if (holePar > 3) {
                onSelectFairway(fairwayClickableTAG)
            } else {
                onSelectFairway(fairwayNotClickableTAG)
            }

            //APPROACH POSITION
            if (roundDetailsModel?.roundData?.get(holeIndex)?.approach_position_green!! > 0) {
                onSelectApproachPosition(0)
            } else if (roundDetailsModel?.roundData?.get(holeIndex)?.approach_position_left!! > 0) {
                onSelectApproachPosition(1)
            } else if (roundDetailsModel?.roundData?.get(holeIndex)?.approach_position_right!! > 0) {
                onSelectApproachPosition(2)
            } else if (roundDetailsModel?.roundData?.get(holeIndex)?.approach_position_long!! > 0) {
                onSelectApproachPosition(3)
            } else if (roundDetailsModel?.roundData?.get(holeIndex)?.approach_position_short!! > 0) {
                onSelectApproachPosition(4)
            } else {
                onSelectApproachPosition(5)
            }
        }
    }

    /**
     * checkSymbolAccordingToScore returns a drawable id for this strokes/par pair; a non-positive
     * result clears the image to transparent so the previous hole's symbol does not linger.
     */
    private fun setScoreSymbolToUI() {
        val symbolId = checkSymbolAccordingToScore(strokes, holePar)
        if (symbolId > 0) {
            ivStrokes.setImageResource(symbolId)
        } else {
            ivStrokes.setImageResource(R.color.transparent)
        }
    }

    private fun onClicks() {
        // Saving only goes ahead with at least one stroke; otherwise the localized prompt is shown
        // and nothing is written.
        btnSaveScore.setOnClickListener {
            if (strokes > 0) {
                updateScore()
            } else {
                showToast(GlobalParams.languageModel?.please_enter_stroke)
            }
        }

        // Both buttons only post a status. The actual reaction, including the UI change, comes
        // back through the deviceReconnectLiveData observer set in observeReconnectionAll and
        // through any other observer of the shared view model.
        btnReconnect?.setOnClickListener {
            viewModel?.deviceReconnectLiveData?.postValue(ReconnectStatus.RECONNECT)
        }
        ivReconnectCross?.setOnClickListener {
            viewModel?.deviceReconnectLiveData?.postValue(ReconnectStatus.DISMISS)
        }
    }

    /**
     * The counters read their current value back from the TextViews, so the text must always hold
     * a plain integer; the fields are updated in step with the text.
     */
    private fun onClickScoreCard() {
        rlMinusStrokes.setOnClickListener {
            val str = tvStrokes.text.toString().toInt()
            // Strokes stay within 1..99. Putts are kept below strokes: for example, at 3 strokes
            // and 2 putts, a minus tap gives 2 strokes, which equals the putts, so putts drop to
            // 1.
            if (str in 2..99) {
                strokes = str - 1
                tvStrokes.text = strokes.toString()
                setScoreSymbolToUI()
                if (strokes == tvPutts.text.toString().toInt()) {
                    putts = strokes - 1
                    tvPutts.text = putts.toString()
                }
            }
        }
        rlPlusStrokes.setOnClickListener {
            val str = tvStrokes.text.toString().toInt()
            // Values of 0 to 98 can be raised, so 99 is the highest count reachable; putts need no
            // change since raising strokes cannot make them equal.
            if (str in 0..98) {
                strokes = str + 1
                tvStrokes.text = strokes.toString()
                setScoreSymbolToUI()
            }
        }
        rlMinusPutts.setOnClickListener {
            val str = tvPutts.text.toString().toInt()
            // Putts cannot go below 0.
            if (str in 1..98) {
                putts = str - 1
                tvPutts.text = putts.toString()
            }
        }
        rlPlusPutts.setOnClickListener {
            // This local strokes shadows the field and is read from the text; the new putt count
            // is accepted only if it stays below it. For example, at 4 strokes and 3 putts, a plus
            // tap would give 4 and is ignored.
            val strokes = tvStrokes.text.toString().toInt()
            val str = tvPutts.text.toString().toInt() + 1
            if (str < strokes) {
                putts = str
                tvPutts.text = putts.toString()
            }
        }
    }

    /**
     * Fairway zones only respond on holes with par above 3; on a par 3 the taps are ignored and
     * the row stays at the 0.5 alpha set by the redraw.
     */
    private fun onClickFairways() {
        clLeftFairway.setOnClickListener {
            if (holePar > 3) {
                onSelectFairway(1)
            }
        }

        clCenterFairway.setOnClickListener {
            if (holePar > 3) {
                onSelectFairway(2)
            }
        }

        clRightFairway.setOnClickListener {
            if (holePar > 3) {
                onSelectFairway(3)
            }
        }
    }

    /**
     * The five approach targets map to the codes used by onSelectApproachPosition: 0 green, 1
     * left, 2 right, 3 long, 4 short.
     */
    private fun onClickApproachPositionGreen() {
        clApproachGreen.setOnClickListener {
            onSelectApproachPosition(0)
        }
    }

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
     * Codes: 1 left, 2 center, 3 right, fairwayClickableTAG for none with full alpha,
     * fairwayNotClickableTAG for none at half alpha. Everything is reset first, so exactly one
     * zone or none ends up highlighted and flagged; any other code also leaves none selected at
     * full alpha.
     */
    private fun onSelectFairway(position: Int) {
        //FAIRWAYS IN INT[0-NONE, 1-YES]
        fairwayLeft = 0
        fairwayRight = 0
        fairwayCenter = 0

        clLeftFairway.setBackgroundResource(R.color.transparent)
        clCenterFairway.setBackgroundResource(R.color.transparent)
        clRightFairway.setBackgroundResource(R.color.transparent)
        llFairways.alpha = 1.0f

        // Only modes 0 and 2 reset the text and icon colors; in other modes only the background is
        // changed, both here and in the selection branches below.
        if (GlobalParams.courseDetailsModel.isDarkMode == 0 ||
            GlobalParams.courseDetailsModel.isDarkMode == 2
        ) {
            tvRightFairway.setTextColor(ctx.getColor(R.color.c_FF))
            tvCenterFairway.setTextColor(ctx.getColor(R.color.c_FF))
            tvLeftFairway.setTextColor(ctx.getColor(R.color.c_FF))
            ivRightIcon.backgroundTintList =
                AppCompatResources.getColorStateList(ctx, R.color.c_FF)
            ivCenterIcon.backgroundTintList =
                AppCompatResources.getColorStateList(ctx, R.color.c_FF)
            ivLeftIcon.backgroundTintList =
                AppCompatResources.getColorStateList(ctx, R.color.c_FF)
        }

        if (position == 1) {
            //YES LEFT
            when (GlobalParams.courseDetailsModel.isDarkMode) {
                0 -> {
                    clLeftFairway.setBackgroundResource(R.color.c_FF)
                    tvLeftFairway.setTextColor(ctx.getColor(R.color.c_OD))
                    ivLeftIcon.backgroundTintList =
                        AppCompatResources.getColorStateList(ctx, R.color.c_OD)
                }

                2 -> {
                    clLeftFairway.setBackgroundResource(R.color.c_FF)
                    tvLeftFairway.setTextColor(ctx.getColor(R.color.c_00))
                    ivLeftIcon.backgroundTintList =
                        AppCompatResources.getColorStateList(ctx, R.color.c_00)
                }

                else -> {
                    clLeftFairway.setBackgroundResource(R.color.c_FF)
                }
            }

            fairwayLeft = 1
        } else if (position == 2) {
            //YES CENTER
            when (GlobalParams.courseDetailsModel.isDarkMode) {
                0 -> {
                    clCenterFairway.setBackgroundResource(R.color.c_FF)
                    tvCenterFairway.setTextColor(ctx.getColor(R.color.c_OD))
                    ivCenterIcon.backgroundTintList =
                        AppCompatResources.getColorStateList(ctx, R.color.c_OD)
                }

                2 -> {
                    clCenterFairway.setBackgroundResource(R.color.c_FF)
                    tvCenterFairway.setTextColor(ctx.getColor(R.color.c_00))
                    ivCenterIcon.backgroundTintList =
                        AppCompatResources.getColorStateList(ctx, R.color.c_00)
                }

                else -> {
                    clCenterFairway.setBackgroundResource(R.color.c_FF)
                }
            }

            fairwayCenter = 1
        } else if (position == 3) {
            //YES RIGHT
            when (GlobalParams.courseDetailsModel.isDarkMode) {
                0 -> {
                    clRightFairway.setBackgroundResource(R.color.c_FF)
                    tvRightFairway.setTextColor(ctx.getColor(R.color.c_OD))
                    ivRightIcon.backgroundTintList =
                        AppCompatResources.getColorStateList(ctx, R.color.c_OD)
                }

                2 -> {
                    clRightFairway.setBackgroundResource(R.color.c_FF)
                    tvRightFairway.setTextColor(ctx.getColor(R.color.c_00))
                    ivRightIcon.backgroundTintList =
                        AppCompatResources.getColorStateList(ctx, R.color.c_00)
                }

                else -> {
                    clRightFairway.setBackgroundResource(R.color.c_FF)
                }
            }

            fairwayRight = 1
        } else if (position == fairwayClickableTAG) {
            // NONE SELECTED AND CLICKABLE
            llFairways.alpha = 1.0f
            fairwayLeft = 0
            fairwayRight = 0
            fairwayCenter = 0
        } else if (position == fairwayNotClickableTAG) {
            // NONE SELECTED AND NOT CLICKABLE
            llFairways.alpha = 0.5f
            fairwayLeft = 0
            fairwayRight = 0
            fairwayCenter = 0
        }
    }

    /**
     * The first when restores every triangle and label to its unselected color for the current
     * isDarkMode; mode 1 changes the triangles only and no other value changes either. The green
     * box is then reset and all five flags cleared before the chosen code is applied.
     */
    private fun onSelectApproachPosition(position: Int) {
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

            1 -> {
                rlTopActive.setBackgroundColor(ctx.getColor(R.color.c_E4))
                rlBottomActive.setBackgroundColor(ctx.getColor(R.color.c_E4))
                rlLeftActive.setBackgroundColor(ctx.getColor(R.color.c_E4))
                rlRightActive.setBackgroundColor(ctx.getColor(R.color.c_E4))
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
        }
        clApproachGreen.setBackgroundResource(R.drawable.box_fill_dark_20)


        approachPositionGreen = 0
        approachPositionLeft = 0
        approachPositionRight = 0
        approachPositionShort = 0
        approachPositionLong = 0

        // Codes outside 0..4, such as the 5 used by the redraw, match no branch and leave nothing
        // selected.
        when (position) {
            0 -> {
                //GREEN
                clApproachGreen.setBackgroundResource(R.drawable.box_fill_dark_2_20)
                approachPositionGreen = 1
                if (GlobalParams.courseDetailsModel.isDarkMode == 0) {
                    tvGreen.setTextColor(ctx.getColor(R.color.c_OD))
                } else if (GlobalParams.courseDetailsModel.isDarkMode == 2) {
                    tvGreen.setTextColor(ctx.getColor(R.color.c_00))
                }
            }

            1 -> {
                //LEFT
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
                //RIGHT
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
                //LONG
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
                //SHORT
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
        // Layout is requested on all four triangles after their backgrounds change, as initView
        // also does.
        rlTopActive.requestLayout()
        rlLeftActive.requestLayout()
        rlBottomActive.requestLayout()
        rlRightActive.requestLayout()
    }

    /**
     * Loads the avatar and fills in the name and city from the profile stored with the round.
     */
    private fun setUpProfile(userProfileResponseModel: RealmUserProfileModel) {

        /** USER PROFILE IMAGE */
        if (userProfileResponseModel.profile_image?.contains("https://ui-avatars.com/api/") == true) {
            var imageUrl = userProfileResponseModel.profile_image
            val imageLoader = Coil.imageLoader(ivProfileImg.context)
            val imageRequest = ImageRequest.Builder(ivProfileImg.context)
                .data(imageUrl)
                .target(ivProfileImg)
            imageRequest.crossfade(true)
            imageLoader.enqueue(imageRequest.build())
        } else {
            var imageUrl = "https://media-store.example/app-images/${userProfileResponseModel.profile_image}"
            val imageLoader = Coil.imageLoader(ivProfileImg.context)
            val imageRequest = ImageRequest.Builder(ivProfileImg.context)
                .data(imageUrl)
                .target(ivProfileImg)
            imageRequest.crossfade(true)
            imageLoader.enqueue(imageRequest.build())
        }


        // First and last names are trimmed and joined by one space, with a missing part replaced
        // by nothing, before toProfileName formats the result.
        val name =
            "${userProfileResponseModel.first_name?.trim() ?: ""} ${userProfileResponseModel.last_name?.trim() ?: ""}"
        tvProfileName.text = name.toProfileName()

        try {
            tvProfileCity.text = userProfileResponseModel.city ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds the saved record entirely from the fields kept by the click handlers and holePar, not
     * from the text on screen.
     */
    private fun updateScore() {
        try {
            val scoreDataModel = ScoreDataModel()
            scoreDataModel.strokes = strokes
            // Net strokes subtract the hole's handicap allowance, taken as 0 when missing. For
            // example, 5 strokes with an allowance of 1 give 4 net strokes.
            scoreDataModel.net_strokes =
                strokes - (roundDetailsModel?.roundData?.get(holeIndex)?.handicap_allowances ?: 0)
            scoreDataModel.putts = putts
            scoreDataModel.par = holePar
            scoreDataModel.isPuttsGiven = putts > 0
            scoreDataModel.fairwayRight = fairwayRight
            scoreDataModel.fairwayLeft = fairwayLeft
            scoreDataModel.fairwayCenter = fairwayCenter
            scoreDataModel.isFairwaysGiven = fairwayRight > 0 || fairwayCenter > 0 || fairwayLeft > 0
            scoreDataModel.approach_position_green = approachPositionGreen
            scoreDataModel.approach_position_left = approachPositionLeft
            scoreDataModel.approach_position_long = approachPositionLong
            scoreDataModel.approach_position_short = approachPositionShort
            scoreDataModel.approach_position_right = approachPositionRight
            scoreDataModel.isGirGiven =
                approachPositionGreen > 0 || approachPositionLeft > 0 || approachPositionRight > 0 || approachPositionLong > 0 || approachPositionShort > 0
            scoreDataModel.isCompleted = strokes > 0
            // Gross flags: a score of 1 is an ace, and every other flag needs user_ace to be 0, so
            // at most one flag is set. The flag comes from holePar - strokes: 0 par, 1 birdie, 2
            // eagle, 3 albatross, -1 bogey, -2 double, -3 triple, below -3 over. For example, 5 on
            // a par 4 gives -1, a bogey.
            scoreDataModel.user_ace = if (strokes == 1) 1 else 0
            scoreDataModel.user_par =
                if (holePar - strokes == 0 && scoreDataModel.user_ace == 0) 1 else 0
            scoreDataModel.user_birdie =
                if (holePar - strokes == 1 && scoreDataModel.user_ace == 0) 1 else 0
            scoreDataModel.user_eagle =
                if (holePar - strokes == 2 && scoreDataModel.user_ace == 0) 1 else 0
            scoreDataModel.user_albatross =
                if (holePar - strokes == 3 && scoreDataModel.user_ace == 0) 1 else 0
            scoreDataModel.user_bogey =
                if (holePar - strokes == -1 && scoreDataModel.user_ace == 0) 1 else 0
            scoreDataModel.user_double_bogey =
                if (holePar - strokes == -2 && scoreDataModel.user_ace == 0) 1 else 0
            scoreDataModel.user_triple_bogey =
                if (holePar - strokes == -3 && scoreDataModel.user_ace == 0) 1 else 0
            scoreDataModel.user_over =
                if (holePar - strokes < -3 && scoreDataModel.user_ace == 0) 1 else 0

            // The net flags repeat the same rules on net_strokes. For example, 5 strokes on a par
            // 4 with an allowance of 1 give 4 net strokes, which sets net_user_par while the gross
            // flag is a bogey.
            scoreDataModel.net_user_ace = if (scoreDataModel.net_strokes == 1) 1 else 0
            scoreDataModel.net_user_par =
                if (holePar - scoreDataModel.net_strokes == 0 && scoreDataModel.net_user_ace == 0) 1 else 0
            scoreDataModel.net_user_birdie =
                if (holePar - scoreDataModel.net_strokes == 1 && scoreDataModel.net_user_ace == 0) 1 else 0
            scoreDataModel.net_user_eagle =
                if (holePar - scoreDataModel.net_strokes == 2 && scoreDataModel.net_user_ace == 0) 1 else 0
            scoreDataModel.net_user_albatross =
                if (holePar - scoreDataModel.net_strokes == 3 && scoreDataModel.net_user_ace == 0) 1 else 0
            scoreDataModel.net_user_bogey =
                if (holePar - scoreDataModel.net_strokes == -1 && scoreDataModel.net_user_ace == 0) 1 else 0
            scoreDataModel.net_user_double_bogey =
                if (holePar - scoreDataModel.net_strokes == -2 && scoreDataModel.net_user_ace == 0) 1 else 0
            scoreDataModel.net_user_triple_bogey =
                if (holePar - scoreDataModel.net_strokes == -3 && scoreDataModel.net_user_ace == 0) 1 else 0
            scoreDataModel.net_user_over =
                if (holePar - scoreDataModel.net_strokes < -3 && scoreDataModel.net_user_ace == 0) 1 else 0
            // Infer green in regulation from score and putts when no approach position was given
            if (!scoreDataModel.isGirGiven) {
                // Only used when no approach position was chosen. Par with 2 putts, or birdie with
                // 1 putt, counts as reaching the green; for example, 4 strokes on a par 4 with 2
                // putts sets approach_position_green to 1. A par-5 birdie with 2 putts also
                // counts.
                if (scoreDataModel.user_par == 1 && scoreDataModel.putts == 2) {
                    scoreDataModel.approach_position_green = 1
                    scoreDataModel.isGirGiven = true
                } else if (scoreDataModel.user_birdie == 1 && scoreDataModel.putts == 1) {
                    scoreDataModel.approach_position_green = 1
                    scoreDataModel.isGirGiven = true
                } else if (scoreDataModel.par == 5 && scoreDataModel.user_birdie == 1) {
                    if (scoreDataModel.putts == 2) {
                        scoreDataModel.approach_position_green = 1
                        scoreDataModel.isGirGiven = true
                    }
                }
            }
            // Written against the global roundId and the hole's _id. If that _id is null, the !!
            // throws and the catch below drops the save with only a stack trace, so no UPDATE
            // callback and no dialog follow.
            realmDataBaseProvider?.insertOrUpdateScore(
                scoreDataModel,
                GlobalParams.courseDetailsModel.roundId,
                roundDetailsModel?.roundData?.get(holeIndex)?._id!!,
                true
            )
        } catch (
            e: Exception
        ) {
            e.printStackTrace()
        }
    }

    /** This Function is use to set the text according to language for whole fragment*/
    private fun setUpLanguage() {
        if (GlobalParams.languageModel != null) {
            scoreCardText.text = GlobalParams.languageModel?.scorecard
            drivePositionText.text = GlobalParams.languageModel?.drive_position
            approachPositionText.text = GlobalParams.languageModel?.approach_position
            scoreText.text = GlobalParams.languageModel?.score
            puttsText.text = GlobalParams.languageModel?.putts
            tvLeftFairway.text = GlobalParams.languageModel?.left
            tvRightFairway.text = GlobalParams.languageModel?.right
            tvCenterFairway.text = GlobalParams.languageModel?.fairway
            tvRight.text = GlobalParams.languageModel?.right
            tvLeft.text = GlobalParams.languageModel?.left
            tvGreen.text = GlobalParams.languageModel?.green
            tvTop.text = GlobalParams.languageModel?.lo
            tvBottom.text = GlobalParams.languageModel?.sho
        }
    }

    /**
     * Observers added with observeForever are not removed by any lifecycle, so each one is
     * detached here; otherwise they would keep this fragment reachable from the activity-scoped
     * view model and keep receiving updates.
     */
    override fun onDestroy() {
        holeChangeObserve?.let {
            viewModel?.holeChangeLiveData?.removeObserver(it)
        }
        scoreUpdateObserver?.let {
            viewModel?.scoreUpdateLiveData?.removeObserver(it)
        }
        reconnectObserver?.let { viewModel?.deviceReconnectLiveData?.removeObserver(it) }

        super.onDestroy()
    }

    /**
     * Follows device states posted to deviceReconnectLiveData: RECONNECT disables the button and
     * shows the connecting text, TIMEOUT enables it again, DISCONNECTED shows the block, and both
     * CONNECTED and DISMISS hide a visible block and reset the button. A status with no branch is
     * ignored.
     */
    private fun observeReconnectionAll() {
        reconnectObserver?.let { viewModel?.deviceReconnectLiveData?.removeObserver(it) }
        reconnectObserver = Observer { status ->
            when (status) {
                ReconnectStatus.RECONNECT -> {
                    btnReconnect?.isClickable = false
                    btnReconnect?.isEnabled = false
                    // getString needs the fragment attached. This observer stays registered until
                    // onDestroy, so it can also run while the view is gone.
                    btnReconnect?.text = getString(R.string.connecting)
                }

                ReconnectStatus.TIMEOUT -> {
                    //reconnect failed
                    //change text
                    btnReconnect?.isClickable = true
                    btnReconnect?.isEnabled = true
                    btnReconnect?.text = getString(R.string.reconnect)
                }

                ReconnectStatus.CONNECTED -> {
                    //reconnected
                    // remove block
                    if (clReconnectBlock != null && clReconnectBlock?.visibility == View.VISIBLE) {
                        clReconnectBlock?.visibility = View.GONE
                        btnReconnect?.isClickable = true
                        btnReconnect?.isEnabled = true
                        btnReconnect?.text = getString(R.string.reconnect)
                    }
                }

                ReconnectStatus.DISCONNECTED -> {
                    //disconnected
                    // show block
                    clReconnectBlock?.visibility = View.VISIBLE
                }

                ReconnectStatus.DISMISS -> {
                    if (clReconnectBlock != null && clReconnectBlock?.visibility == View.VISIBLE) {
                        clReconnectBlock?.visibility = View.GONE
                        btnReconnect?.isClickable = true
                        btnReconnect?.isEnabled = true
                        btnReconnect?.text = getString(R.string.reconnect)
                    }
                    // enable button, remove block
                }

                else -> {}
            }
        }
        viewModel?.deviceReconnectLiveData?.observeForever(reconnectObserver!!)

    }
}
