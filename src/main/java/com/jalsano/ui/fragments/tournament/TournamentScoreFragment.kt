/*
 * Shows and edits one golf hole's tournament score (strokes, putts, fairway side and approach
 * position) and sends the result to a shared view model. Two forever-observers feed it: the
 * hole-change event sets holeIndex and holePar, and the round emission picks the round whose _id
 * equals GlobalParams.courseDetailsModel.roundId; both then redraw the controls through
 * setUpUiAccordingToHoleChange. Taps change plain fields, and the save button packs them into a
 * ScoreDataModel posted to tournamentScoreUpdateLiveData. initView must run before the listeners,
 * and initViewModel must run before the observers, because a null viewModel silently skips every
 * registration. In group play a player list switches roundId and reposts the last round data, so
 * the same redraw path shows another player's card.
 */
package com.jalsano.ui.fragments.tournament

import android.content.Context
import android.os.Bundle
import android.text.Spanned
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
import com.jalsano.data.TournamentRoundDetailsAllResponseModel
import com.jalsano.data.UserProfileResponseModel
import com.jalsano.ui.adapter.MultiPlayerUserAdapter
import com.jalsano.ui.custom.CustomProgressDialog
import com.jalsano.ui.custom.view.TriangleViewBottom
import com.jalsano.ui.custom.view.TriangleViewLeft
import com.jalsano.ui.custom.view.TriangleViewRight
import com.jalsano.ui.custom.view.TriangleViewTop
import com.jalsano.ui.viewmodel.TournamentViewerViewModel
import com.jalsano.utils.checkSymbolAccordingToScore
import com.jalsano.utils.isUserInteractionEnabled
import com.jalsano.utils.showToast
import com.jalsano.utils.toProfileName
import com.google.android.material.imageview.ShapeableImageView

/**
 * Holds the hole's entry state as plain fields rather than in the view model, so the values shown
 * on screen and the values sent on save are kept in step only by the methods below.
 */
class TournamentScoreFragment() : Fragment() {

    private   var   block2:                     ConstraintLayout?                                   = null
    /**
     * block1 and block2 are always dimmed and locked or unlocked together in setUpAccordingUser.
     */
    private   var   block1:                     ConstraintLayout?                                   = null
    private   var   tvProfileCity:              TextView?                                           = null
    private   var   tvProfileName:              TextView?                                           = null
    private   var   ivProfileImg:               ImageView?                                          = null
    private   var   progressBar:                CustomProgressDialog?                               = null

    /**
     * Zero-based index into roundData; the hole number shown and saved is holeIndex + 1, so index
     * 0 appears as hole 1.
     */
    private   var   holeIndex                                                                       = 0

    /**
     * Par of the current hole from the hole-change event; it sets the default strokes, and fairway
     * entry is allowed only when it is greater than 3.
     */
    private   var   holePar                                                                         = 0

    /**
     * Strokes currently shown; the save button posts nothing unless this is above 0.
     */
    private   var   strokes                                                                         = 0

    /**
     * Each flag is 0 or 1. onSelectFairway clears all three before setting one, so at most one is
     * 1.
     */
    private   var   fairwayLeft                                                                     = 0
    private   var   fairwayRight                                                                    = 0
    private   var   fairwayCenter                                                                   = 0
    /**
     * Codes 20 and 21 lie outside the side codes 1 to 3, so onSelectFairway can tell "enabled,
     * nothing chosen" and "dimmed" apart from a chosen side.
     */
    private   val   fairwayClickableTAG                                                             = 20
    private   val   fairwayNotClickableTAG                                                          = 21

    /**
     * Each flag is 0 or 1. onSelectApproachPosition clears all five first, so at most one is 1
     * when saving.
     */
    private   var   approachPositionGreen                                                           = 0
    private   var   approachPositionLeft                                                            = 0
    private   var   approachPositionLong                                                            = 0
    private   var   approachPositionShort                                                           = 0
    private   var   approachPositionRight                                                           = 0

    /**
     * These are kept so the exact instances passed to observeForever can be removed in
     * onDestroyView and onDestroy.
     */
    private   var   holeChangeObserve:          Observer<HoleParLiveDataModel>?                     = null
    private   var   scoreUpdateObserver:        Observer<TournamentRoundDetailsAllResponseModel>?   = null



    /**
     * The entry of roundAllDetailsModel whose _id matches the current roundId. If a later emission
     * has no match, the earlier entry is kept.
     */
    private   var   roundDetailsModel:          TournamentRoundDetailsAllResponseModel.Data?        = null
    /**
     * The latest full emission, kept so a player switch can repost it and make the score observer
     * choose a different entry.
     */
    private   var   roundAllDetailsModel:       TournamentRoundDetailsAllResponseModel?             = null
    private   var   multiPlayerUserAdapter:     MultiPlayerUserAdapter?     = null

    /**
     * Set in onAttach; initView uses it for colors and the progress dialog, which works because
     * onCreateView always follows onAttach.
     */
    private   lateinit  var ctx:                Context

    private   lateinit  var scoreCardText:      TextView
    private   lateinit  var drivePositionText:  TextView
    private   lateinit  var approachPositionText: TextView
    private   lateinit  var scoreText:          TextView
    private   lateinit  var puttsText:          TextView
    private   lateinit  var tvPLayerText:       TextView

    private   lateinit var  btnSaveScore:       AppCompatButton

    private   lateinit var  tvTotalCalculatedScore:         TextView
    private   lateinit var  tvStrokes:                      TextView
    private   lateinit var  tvPutts: TextView

    private   lateinit var  ivStrokes:                      ShapeableImageView

    private   lateinit var  rlMinusStrokes:                  RelativeLayout
    private   lateinit var  rlPlusStrokes:                   RelativeLayout
    private   lateinit var  rlMinusPutts:                    RelativeLayout
    private   lateinit var  rlPlusPutts:                     RelativeLayout


    private   lateinit var  llFairways:         LinearLayout

    private   lateinit var  clLeftFairway:      ConstraintLayout
    private   lateinit var  tvLeftFairway:      TextView
    private   lateinit var  ivLeftIcon:         ImageView

    private   lateinit var  clCenterFairway:    ConstraintLayout
    private   lateinit var  tvCenterFairway:    TextView
    private   lateinit var  ivCenterIcon:       ImageView

    private   lateinit var  clRightFairway:     ConstraintLayout
    private   lateinit var  tvRightFairway:     TextView
    private   lateinit var  ivRightIcon:        ImageView

    private   lateinit var clApproachGreen:     ConstraintLayout
    private   lateinit var tvGreen:             TextView
    private   lateinit var tvLeft:              TextView
    private   lateinit var tvRight:             TextView
    private   lateinit var tvTop:               TextView
    private   lateinit var tvBottom:            TextView

    private   lateinit var cardApproachPosition: LinearLayout

    private   lateinit var rlTopActive:         TriangleViewTop
    private   lateinit var rlBottomActive:      TriangleViewBottom
    private   lateinit var rlLeftActive:        TriangleViewLeft
    private   lateinit var rlRightActive:       TriangleViewRight

    /**
     * Registered with observeForever in observeReconnectionAll, so it must be removed by hand in
     * onDestroyView and onDestroy.
     */
    private   var   reconnectObserver:         Observer<ReconnectStatus>?    = null
    private   var   nsvScore:                  NestedScrollView?              = null

    /**
     * Scoped to the activity, so other fragments in the same activity share it; when it is null,
     * every viewModel?. call here does nothing.
     */
    private   var   viewModel:                 TournamentViewerViewModel? = null

    private   var   ivReconnectCross:          ImageView?                    = null

    private   var   btnReconnect:              AppCompatButton?               = null

    private   var   clReconnectBlock:              ConstraintLayout?                        = null

    private   var   clPlayer:                  ConstraintLayout?             = null

    private   var   clProfile:                  ConstraintLayout?             = null

    private   var   rlAddPlayer:                RelativeLayout?           = null

    /**
     * Both hole/par pairs of text views receive the same two strings in
     * setUpUiAccordingToHoleChange.
     */
    private   var   tvScorecardHole:               TextView?                     = null
    private   var   tvScorecardPar:                TextView?                     = null

    private   var   tvScorecardPar1:               TextView?                     = null
    private   var   tvScorecardHole1:              TextView?                     = null

    private   var   rvPlayer:                  RecyclerView?                     = null

    private   lateinit  var  tvDeviceReconnectText:     TextView
    private   lateinit  var  tvDescReconnect:           TextView

    /**
     * The context is stored before super so that it is available to everything that runs later in
     * the lifecycle.
     */
    override fun onAttach(context: Context) {
        ctx =   context
        super.onAttach(context)
    }
    override fun onCreateView(
        inflater:           LayoutInflater,
        container:          ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        val view = inflater.inflate(R.layout.fragment_score, container, false)
        initView(view)
        return  view
    }
    /**
     * Order matters: setUpLanguage needs the views bound in initView, and initViewModel must come
     * before holeChangeObserver, onScoreUpdateListener, profileSetUpListener and
     * observeReconnectionAll, which all reach the view model through viewModel?.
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
        // The player list and its add-player listener exist only in group play; a single-player
        // view never creates the adapter.
        if (GlobalParams.courseDetailsModel.is_group) {
            initMultiUserAdapter()
            onNewUserAdded()
        }
        observeReconnectionAll()
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Builds the player list over the shared GlobalParams.leaderBoardList. Picking a player
     * changes the global roundId, moves the isSelected mark and reposts the cached round data, so
     * onScoreUpdateListener picks that player's round and redraws the current hole.
     */
    private fun initMultiUserAdapter() {
        multiPlayerUserAdapter = MultiPlayerUserAdapter(
            GlobalParams.leaderBoardList,
            ctx,
            object : MultiPlayerUserAdapter.OnPlayerSelectListener {
                override fun onPlayerSelect(position: Int) {
                    // Negative positions and positions past the end of the list are ignored.
                    if (position > -1 && position < GlobalParams.leaderBoardList.size) {
                        val model = GlobalParams.leaderBoardList[position]
                        // Tapping the player who is already selected does nothing.
                        if (!model.isSelected) {
                            GlobalParams.courseDetailsModel.roundId =
                                GlobalParams.leaderBoardList[position].roundId
                            // Runs only after at least one round emission has arrived. Before
                            // that, roundId changes but the selection marks and reposts are
                            // skipped.
                            roundAllDetailsModel?.let {
                                for (data in GlobalParams.leaderBoardList)
                                    data.isSelected = false
                                GlobalParams.leaderBoardList[position].isSelected =
                                    true
                                // Reposting the cached emission does not fetch anything; it only
                                // runs the existing score observer again with the new roundId.
                                viewModel?.tournamentAllScoreChangeLiveData?.postValue(
                                    roundAllDetailsModel
                                )
                                // Signals other observers of onUserChangeObserver that the shown
                                // player changed.
                                viewModel?.onUserChangeObserver?.postValue(true)
                            }
                        }
                    }
                }
            },
            false
        )
        rvPlayer?.adapter = multiPlayerUserAdapter
        // With more than one player the list replaces the profile card; with one or none the
        // profile card shows. In both cases the add-player row stays hidden.
        if (GlobalParams.leaderBoardList.size > 1) {
            clPlayer?.visibility = View.VISIBLE
            clProfile?.visibility = View.GONE
            rlAddPlayer?.visibility = View.GONE
        } else {
            clProfile?.visibility = View.VISIBLE
            rlAddPlayer?.visibility = View.GONE
        }
    }

    /**
     * ViewModelProvider keyed on the activity returns the same instance to every fragment of that
     * activity. Without an activity the toast shows and viewModel stays null.
     */
    private fun initViewModel() {
        activity?.let {
            viewModel =
                ViewModelProvider(it)[TournamentViewerViewModel::class.java]
        } ?: Toast.makeText(
            ctx,
            "Null Activity", Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * Stores each round emission, finds the entry for the current roundId and redraws the current
     * hole from it.
     */
    private fun onScoreUpdateListener() {
        scoreUpdateObserver = Observer {
            roundAllDetailsModel = it
            // Expects data to be non-null; a null list throws inside the observer.
            for (data in it.data!!)
                // The loop stops at the first match. With no match, roundDetailsModel keeps the
                // value from an earlier emission.
                if (data?._id == GlobalParams.courseDetailsModel.roundId) {
                    roundDetailsModel = data
                    break
                }

            // Redraws only once an entry is known. Before any hole event, holeIndex is still 0, so
            // hole 1 is shown.
            if (roundDetailsModel != null)
                setUpUiAccordingToHoleChange(holeIndex + 1)
        }
        scoreUpdateObserver?.let {
            // An observeForever observer keeps receiving updates while the view is stopped. It is
            // removed in onDestroyView.
            viewModel?.tournamentAllScoreChangeLiveData?.observeForever(
                it
            )
        }
    }

    /**
     * Upper cap for the shown over-par total: a total of 120 shows as "+99". Negative totals are
     * not capped.
     */
    private val WORST_SCORE = 99

    /**
     * Despite the name, this sums strokes minus par over completed holes and shows the result
     * against par. Example: completed holes (5, par 4) and (3, par 4) give +1 - 1 = 0 and show
     * "E"; (6, par 4) alone shows "+2"; (3, par 4) alone shows "-1".
     */
    private fun calculateAvgScore(roundDetailsModel: TournamentRoundDetailsAllResponseModel.Data) {
        var total = 0
        var hasCalculatedRound = false

        for (data in roundDetailsModel.roundData!!) {
            // Only holes marked completed count, so saved holes contribute and holes without a
            // saved score do not.
            if (data != null && data.isCompleted == true) {
                hasCalculatedRound = true
                // A completed hole must carry both strokes and par; a null in either throws.
                total += data.strokes?.minus(data.par!!)!!
            }
        }

        if (hasCalculatedRound) {

            when {
                total == 0 -> tvTotalCalculatedScore.text = "E"
                total > 0 -> tvTotalCalculatedScore.text = "+${total.coerceAtMost(WORST_SCORE)}"
                else -> tvTotalCalculatedScore.text = "$total"
            }
        } else
            tvTotalCalculatedScore.text = "--"
    }

    /**
     * Binds every view field. Each lateinit field must be assigned here before onViewCreated's
     * methods read it.
     */
    private fun initView(view: View) {
        block1                      =   view.findViewById(R.id.cl_scorecard_block_1)
        block2                      =   view.findViewById(R.id.cl_scorecard_block_2)

        tvProfileName               =   view.findViewById(R.id.tv_profile_name)
        ivProfileImg                =   view.findViewById(R.id.iv_profile)
        tvProfileCity               =   view.findViewById(R.id.tv_city)
        tvTotalCalculatedScore      =   view.findViewById(R.id.tv_calculated_score)

        progressBar                 =   CustomProgressDialog(ctx)

        rlMinusStrokes              =   view.findViewById(R.id.rl_minus)
        rlPlusStrokes               =   view.findViewById(R.id.rl_plus)
        rlMinusPutts                =   view.findViewById(R.id.rl_minus1)
        rlPlusPutts                 =   view.findViewById(R.id.rl_plus1)

        tvStrokes                   =   view.findViewById(R.id.tv_strokes)
        tvPutts                     =   view.findViewById(R.id.tv_putts)
        ivStrokes                   =   view.findViewById(R.id.iv_strokes)

        llFairways                  =   view.findViewById(R.id.ll_fairways)

        clLeftFairway               =   view.findViewById(R.id.cl_left_fairways)
        ivLeftIcon                  =   view.findViewById(R.id.iv_left)
        tvLeftFairway               =   view.findViewById(R.id.tv_left_fairway)

        clCenterFairway             =   view.findViewById(R.id.cl_center_fairways)
        ivCenterIcon                =   view.findViewById(R.id.iv_center)
        tvCenterFairway             =   view.findViewById(R.id.tv_center_fairway)

        clRightFairway              =   view.findViewById(R.id.cl_right_fairways)
        ivRightIcon                 =   view.findViewById(R.id.iv_right)
        tvRightFairway              =   view.findViewById(R.id.tv_right_fairway)

        cardApproachPosition        =   view.findViewById(R.id.card_approach_position)

        clApproachGreen             =   view.findViewById(R.id.cl_avg_regulation)
        tvGreen                     =   view.findViewById(R.id.tv_green)
        tvLeft                      =   view.findViewById(R.id.tv_left)
        tvRight                     =   view.findViewById(R.id.tv_right)
        tvTop                       =   view.findViewById(R.id.tv_long)
        tvBottom                    =   view.findViewById(R.id.tv_short)

        btnSaveScore                =   view.findViewById(R.id.btn_save_score)

        scoreCardText               =   view.findViewById(R.id.scorecard_text)
        drivePositionText           =   view.findViewById(R.id.drive_position_text)
        approachPositionText        =   view.findViewById(R.id.approach_position_text)
        scoreText                   =   view.findViewById(R.id.score_text)
        puttsText                   =   view.findViewById(R.id.putts_text)
        rvPlayer                    =   view.findViewById(R.id.rv_player)
        clPlayer                    =   view.findViewById(R.id.cl_player)

        rlTopActive                 =   view.findViewById(R.id.triangle_top)
        rlBottomActive              =   view.findViewById(R.id.triangle_bottom)
        rlLeftActive                =   view.findViewById(R.id.triangle_left)
        rlRightActive               =   view.findViewById(R.id.triangle_right)

        nsvScore                    =   view.findViewById(R.id.nsv_score)
        ivReconnectCross            =   view.findViewById(R.id.iv_reconnect_cross)
        btnReconnect                =   view.findViewById(R.id.btn_reconnect)
        clReconnectBlock            =   view.findViewById(R.id.cl_reconnect_block)
        tvScorecardHole             =   view.findViewById(R.id.tv_scorecard_hole_no)
        tvScorecardPar              =   view.findViewById(R.id.tv_scorecard_par)
        tvScorecardHole1            =   view.findViewById(R.id.tv_scorecard_hole_no_1)
        tvScorecardPar1             =   view.findViewById(R.id.tv_scorecard_par_1)
        clProfile                   =   view.findViewById(R.id.cl_profile)
        rlAddPlayer                 =   view.findViewById(R.id.rl_add)

        tvDeviceReconnectText       =   view.findViewById(R.id.tv_device_reconnect_text)
        tvDescReconnect             =   view.findViewById(R.id.tv_desc_reconnect)
        tvPLayerText                =   view.findViewById(R.id.tv_header_shot)

        // When isDarkMode is not 0, the four triangles start with the c_E4 color;
        // onSelectApproachPosition repaints them for each mode when a hole is loaded.
        if(GlobalParams.courseDetailsModel.isDarkMode!=0){
            rlTopActive.setBackgroundColor(ctx.getColor(R.color.c_E4))
            rlBottomActive.setBackgroundColor(ctx.getColor(R.color.c_E4))
            rlLeftActive.setBackgroundColor(ctx.getColor(R.color.c_E4))
            rlRightActive.setBackgroundColor(ctx.getColor(R.color.c_E4))
            rlTopActive.requestLayout()
            rlLeftActive.requestLayout()
            rlBottomActive.requestLayout()
            rlRightActive.requestLayout()
        }

    // The add-player row starts hidden, and the group visibility rules keep it hidden.
    rlAddPlayer?.visibility = View.GONE
    }

    /**
     * Each hole event sets holeIndex and holePar before the redraw, because the default strokes,
     * the fairway enabling and the score symbol all read holePar.
     */
    private fun holeChangeObserver() {
        holeChangeObserve = Observer {
            holeIndex = it.hole
            holePar = it.par
            setUpUiAccordingToHoleChange(holeIndex + 1)
        }
        holeChangeObserve?.let {
            viewModel?.holeChangeLiveData?.observeForever(
                it
            )
        }
    }

    /**
     * hole is the 1-based label only; the data lookups below use the holeIndex field. The method
     * writes the labels, then fills strokes, putts, fairway and approach from the round entry,
     * then applies group edit rights.
     */
    private fun setUpUiAccordingToHoleChange(hole: Int) {
        GlobalParams.languageModel?.let {
            btnSaveScore.text   =   "${it.save_hole} $hole"
        }?:run{
            // English fallback used when no language model is loaded.
            btnSaveScore.text   =   "SAVE HOLE $hole"
        }
        // HtmlCompat renders the number in bold after the localized prefix.
        val holeStr: Spanned = HtmlCompat.fromHtml(
            "${GlobalParams.languageModel?.hole} <b>${hole}</b>",
            HtmlCompat.FROM_HTML_MODE_LEGACY
        )
        val parStr: Spanned = HtmlCompat.fromHtml(
            "${GlobalParams.languageModel?.par} <b>${holePar}</b>",
            HtmlCompat.FROM_HTML_MODE_LEGACY
        )
        tvScorecardHole?.text       =   holeStr
        tvScorecardPar?.text        =   parStr
        tvScorecardHole1?.text       =   holeStr
        tvScorecardPar1?.text        =   parStr

        // Nothing below runs until a round entry is known and holeIndex is inside roundData; for
        // example, holeIndex 18 with 18 entries skips the whole block and leaves the previous
        // values on screen.
        roundDetailsModel?.let { data ->
            if (holeIndex < data.roundData?.size!!) {
                // The running total is recalculated on every hole change and every round emission.
                calculateAvgScore(data)
                // Strokes above 0 mean the hole was saved, so the saved strokes and putts are
                // restored. Otherwise the defaults are strokes equal to par and 2 putts, or 0
                // putts when par is 0. Example: an unsaved par 4 shows 4 strokes and 2 putts.
                if (data.roundData?.get(holeIndex)?.strokes!! > 0) {
                    tvStrokes.text =
                        data.roundData?.get(holeIndex)?.strokes?.toString()
                    strokes     =   data.roundData?.get(holeIndex)?.strokes ?: 0
                    tvPutts.text    =   data.roundData?.get(holeIndex)?.putts?.toString()
                    putts       =   data.roundData?.get(holeIndex)?.putts ?: 0
                } else {
                    strokes             =   holePar
                    tvStrokes.text      =   strokes.toString()
                    putts               =   if(holePar==0) 0 else 2  // default is 2 if par is not 0
                    tvPutts.text        =   putts.toString()
                }
                // Must run after strokes is set, because the symbol compares strokes with holePar.
                setScoreSymbolToUI()

                when {
                    // Checked in the order center, left, right, so center wins if more than one
                    // flag is saved. With none saved, par above 3 gives an enabled blank row and
                    // par 3 or less gives a dimmed row.
                    data.roundData?.get(holeIndex)?.fairwayCenter!! > 0 -> {
                        onSelectFairway(2)
                    }
                    data.roundData?.get(holeIndex)?.fairwayLeft!! > 0 -> {
                        onSelectFairway(1)
                    }
                    data.roundData?.get(holeIndex)?.fairwayRight!! > 0 -> {
                        onSelectFairway(3)
                    }
                    holePar > 3 -> {
                        onSelectFairway(fairwayClickableTAG)
                    }
                    else -> {
                        onSelectFairway(fairwayNotClickableTAG)
                    }
                }

                when {
                    // Checked in the order green, left, right, long, short. Code 5 matches no
                    // selection branch and leaves every position cleared.
                    data.roundData?.get(holeIndex)?.approach_position_green!! > 0 -> {
                        onSelectApproachPosition(0)
                    }
                    data.roundData?.get(holeIndex)?.approach_position_left!! > 0 -> {
                        onSelectApproachPosition(1)
                    }
                    data.roundData?.get(holeIndex)?.approach_position_right!! > 0 -> {
                        onSelectApproachPosition(2)
                    }
                    data.roundData?.get(holeIndex)?.approach_position_long!! > 0 -> {
                        onSelectApproachPosition(3)
                    }
                    data.roundData?.get(holeIndex)?.approach_position_short!! > 0 -> {
                        onSelectApproachPosition(4)
                    }
                    else -> {
                        onSelectApproachPosition(5)
                    }
                }

                // Edit rights in group play: a creator may edit unless also a viewer, a viewer
                // never may, and any other player may edit only a round whose userId equals their
                // own. Outside group play setUpAccordingUser is not called here.
                if (GlobalParams.courseDetailsModel.is_group) {
                    if (GlobalParams.courseDetailsModel.is_creator) {
                        setUpAccordingUser(!GlobalParams.courseDetailsModel.isViewer)
                    } else if (GlobalParams.courseDetailsModel.isViewer) {
                        setUpAccordingUser(false)
                    } else  {
                        setUpAccordingUser(GlobalParams.courseDetailsModel.userId ==  roundDetailsModel?.userId)
                    }
                }
            }
        }
    }

    /**
     * checkSymbolAccordingToScore returns a drawable id; a result of 0 or below clears the image
     * to transparent.
     */
    private fun setScoreSymbolToUI() {
        val symbol = checkSymbolAccordingToScore(strokes, holePar)

        if (symbol > 0)
            ivStrokes.setImageResource(symbol)
        else
            ivStrokes.setImageResource(R.color.transparent)
    }

    private fun onClicks() {
        // Saving needs at least one stroke; otherwise the localized prompt is shown.
        btnSaveScore.setOnClickListener {
            if (strokes > 0)
                updateScore()
            else
                showToast(GlobalParams.languageModel?.please_enter_stroke)
        }

        // The posted status also reaches this fragment's own reconnect observer; RECONNECT there
        // disables the button and shows the connecting text.
        btnReconnect?.setOnClickListener {
            viewModel?.deviceReconnectLiveData?.postValue(ReconnectStatus.RECONNECT)
        }

        // DISMISS hides the reconnect banner through the same observer.
        ivReconnectCross?.setOnClickListener {
            viewModel?.deviceReconnectLiveData?.postValue(ReconnectStatus.DISMISS)
        }

        rlAddPlayer?.setOnClickListener {
        }
    }

    /**
     * The steppers read the current numbers from the text views, not from the fields, so those
     * views must always hold plain integers. Strokes stay within 1 to 99, putts within 0 to 99,
     * and putts are kept below strokes.
     */
    private fun onClickScoreCard() {
        rlMinusStrokes.setOnClickListener {
            var entersStroke = (tvStrokes.text.toString()).toInt()
            // Decrement is allowed only from 2 to 99, so strokes never drop below 1.
            if (entersStroke in 2..99) {
                entersStroke--
                strokes     =   entersStroke
                tvStrokes.text = strokes.toString()
                // If lowering strokes makes it equal to putts, putts are pulled down to one less.
                // Example: strokes 3 and putts 2; minus gives strokes 2, which equals putts, so
                // putts become 1.
                if(strokes == (tvPutts.text.toString()).toInt()){
                    putts   =   strokes - 1 // putts must stay below strokes
                    tvPutts.text    =   putts.toString()
                }
                setScoreSymbolToUI()
            }
        }

        // Increment is allowed only from 0 to 98, so strokes stop at 99. Raising strokes cannot
        // break the rule that putts stay below strokes, so putts are left as they are.
        rlPlusStrokes.setOnClickListener {
            var entersStroke = (tvStrokes.text.toString()).toInt()
            if (entersStroke in 0..98){
                entersStroke++
                strokes     =   entersStroke
                tvStrokes.text = strokes.toString()
                setScoreSymbolToUI()
            }
        }

        // Decrement is allowed only from 1 to 98, so putts stop at 0.
        rlMinusPutts.setOnClickListener {
            var entersPutts = (tvPutts.text.toString()).toInt()
            if (entersPutts in 1..98) {
                entersPutts--
                putts       =   entersPutts
                tvPutts.text = putts.toString()
            }
        }

        // Putts go up only while the new value stays below strokes. Example: strokes 4 and putts
        // 3; plus would give 4, which is not below 4, so nothing changes.
        rlPlusPutts.setOnClickListener {
            val entersStroke = (tvStrokes.text.toString()).toInt()
            var entersPutts = (tvPutts.text.toString()).toInt()
            entersPutts++
            if (entersPutts < entersStroke){
                putts   =   entersPutts
                tvPutts.text =putts.toString()
            }
        }

    }

    /**
     * Taps are ignored on par 3 or lower, which matches the dimmed row shown for such holes.
     */
    private fun onClickFairways() {
        clLeftFairway.setOnClickListener {
            if(holePar > 3) onSelectFairway(1)
        }

        clCenterFairway.setOnClickListener {
            if(holePar > 3) onSelectFairway(2)
        }

        clRightFairway.setOnClickListener {
            if(holePar > 3) onSelectFairway(3)
        }
    }

    /**
     * Code 0 selects the green; the same code is used when a saved hole is restored.
     */
    private fun onClickApproachPositionGreen() {
        clApproachGreen.setOnClickListener {
            onSelectApproachPosition(0)
        }
    }

    /**
     * Codes: 1 left, 2 right, 3 long (tvTop), 4 short (tvBottom). These match the restore order in
     * setUpUiAccordingToHoleChange and the flags in onSelectApproachPosition.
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
     * Clears all three flags and backgrounds first, so at most one side ends up selected. Sides 1,
     * 2 and 3 then highlight one cell and set its flag. Tag 20 leaves the row enabled with nothing
     * chosen, tag 21 dims it, and any other code leaves everything cleared at full alpha.
     */
    private fun onSelectFairway(position: Int) {

        fairwayLeft     =   0
        fairwayRight    =   0
        fairwayCenter   =   0

        clLeftFairway.setBackgroundResource(R.color.transparent)
        clCenterFairway.setBackgroundResource(R.color.transparent)
        clRightFairway.setBackgroundResource(R.color.transparent)
        // Alpha is restored before the branches, so only tag 21 leaves the row dimmed.
        llFairways.alpha    =       1f

        // Only modes 0 and 2 reset the text and icon colors, because only those modes recolor the
        // selected cell's text and icon below; the other modes change only its background.
        if(GlobalParams.courseDetailsModel.isDarkMode==0 || GlobalParams.courseDetailsModel.isDarkMode==2){
            tvRightFairway.setTextColor(ctx.getColor(R.color.c_FF))
            tvCenterFairway.setTextColor(ctx.getColor(R.color.c_FF))
            tvLeftFairway.setTextColor(ctx.getColor(R.color.c_FF))
            ivRightIcon.setBackgroundTintList(AppCompatResources.getColorStateList(ctx,R.color.c_FF))
            ivCenterIcon.setBackgroundTintList(AppCompatResources.getColorStateList(ctx,R.color.c_FF))
            ivLeftIcon.setBackgroundTintList(AppCompatResources.getColorStateList(ctx,R.color.c_FF))
        }

        when (position) {
            1   ->   {
                when (GlobalParams.courseDetailsModel.isDarkMode) {
                    0 -> {
                        clLeftFairway.setBackgroundResource(R.color.c_FF)
                        tvLeftFairway.setTextColor(ctx.getColor(R.color.c_OD))
                        ivLeftIcon.setBackgroundTintList(AppCompatResources.getColorStateList(ctx,R.color.c_OD))
                    }
                    2 -> {
                        clLeftFairway.setBackgroundResource(R.color.c_FF)
                        tvLeftFairway.setTextColor(ctx.getColor(R.color.c_00))
                        ivLeftIcon.setBackgroundTintList(AppCompatResources.getColorStateList(ctx,R.color.c_00))
                    }
                    else -> {
                        clLeftFairway.setBackgroundResource(R.color.c_FF)
                    }
                }
                fairwayLeft     =   1
            }
            2   ->   {
                when (GlobalParams.courseDetailsModel.isDarkMode) {
                    0 -> {
                        clCenterFairway.setBackgroundResource(R.color.c_FF)
                        tvCenterFairway.setTextColor(ctx.getColor(R.color.c_OD))
                        ivCenterIcon.setBackgroundTintList(AppCompatResources.getColorStateList(ctx,R.color.c_OD))
                    }
                    2 -> {
                        clCenterFairway.setBackgroundResource(R.color.c_FF)
                        tvCenterFairway.setTextColor(ctx.getColor(R.color.c_00))
                        ivCenterIcon.setBackgroundTintList(AppCompatResources.getColorStateList(ctx,R.color.c_00))
                    }
                    else -> {
                        clCenterFairway.setBackgroundResource(R.color.c_FF)
                    }
                }
                fairwayCenter   =   1
            }
            3   ->   {
                when (GlobalParams.courseDetailsModel.isDarkMode) {
                    0 -> {
                        clRightFairway.setBackgroundResource(R.color.c_FF)
                        tvRightFairway.setTextColor(ctx.getColor(R.color.c_OD))
                        ivRightIcon.setBackgroundTintList(AppCompatResources.getColorStateList(ctx,R.color.c_OD))
                    }
                    2 -> {
                        clRightFairway.setBackgroundResource(R.color.c_FF)
                        tvRightFairway.setTextColor(ctx.getColor(R.color.c_00))
                        ivRightIcon.setBackgroundTintList(AppCompatResources.getColorStateList(ctx,R.color.c_00))
                    }
                    else -> {
                        clRightFairway.setBackgroundResource(R.color.c_FF)
                    }
                }
                fairwayRight    =   1
            }
            fairwayClickableTAG ->{
                llFairways.alpha    =       1f
                fairwayLeft         =       0
                fairwayRight        =       0
                fairwayCenter       =       0
            }
            fairwayNotClickableTAG ->{
                llFairways.alpha    =       0.5f
                fairwayLeft         =       0
                fairwayRight        =       0
                fairwayCenter       =       0
            }
        }
    }

    /**
     * Resets the triangles to the current mode's base color, resets the green box to its
     * unselected drawable and clears all five flags, then highlights the chosen position. Mode 1
     * resets only the triangles, and a mode outside 0 to 2 resets none of them. Code 5 or any
     * other unlisted code leaves nothing selected.
     */
    private fun onSelectApproachPosition(position: Int){

        when (GlobalParams.courseDetailsModel.isDarkMode) {
            1 -> {
                rlTopActive.setBackgroundColor(ctx.getColor(R.color.c_E4))
                rlBottomActive.setBackgroundColor(ctx.getColor(R.color.c_E4))
                rlLeftActive.setBackgroundColor(ctx.getColor(R.color.c_E4))
                rlRightActive.setBackgroundColor(ctx.getColor(R.color.c_E4))
            }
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
        }
        // The green box is set back to its unselected drawable on every call; only code 0 sets it
        // to the selected drawable again.
        clApproachGreen.setBackgroundResource(R.drawable.box_fill_dark_20)

        approachPositionGreen   =   0
        approachPositionLeft    =   0
        approachPositionRight   =   0
        approachPositionShort   =   0
        approachPositionLong    =   0

        when (position) {
            0   ->   {
                clApproachGreen.setBackgroundResource(R.drawable.box_fill_dark_2_20)
                approachPositionGreen   =   1
                // Only modes 0 and 2 change the green label color; other modes keep their current
                // text color.
                if(GlobalParams.courseDetailsModel.isDarkMode==0)  tvGreen.setTextColor(ctx.getColor(R.color.c_OD)) else if(GlobalParams.courseDetailsModel.isDarkMode==2)  tvGreen.setTextColor(ctx.getColor(R.color.c_00))
            }
            1   ->   {
                approachPositionLeft    =   1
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
            2   ->   {
                approachPositionRight   =   1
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
            3   ->   {
                approachPositionLong    =   1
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
            4   ->   {
                approachPositionShort   =   1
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
        // Each of the four triangle views is asked to lay out again after its color changes.
        rlTopActive.requestLayout()
        rlLeftActive.requestLayout()
        rlBottomActive.requestLayout()
        rlRightActive.requestLayout()
    }

    /** SETUP PROFILE SECTION*/
    private fun profileSetUpListener() {
        // Tied to viewLifecycleOwner, so unlike the forever-observers it stops by itself when the
        // view is destroyed.
        viewModel?.profileSetUpLiveData?.observe(viewLifecycleOwner) {
            setUpProfile(it)
        }
    }
    /**
     * Loads the avatar asynchronously with Coil and fills the name and city. A profile_image that
     * already contains the generated-avatar service address is loaded as given; any other value is
     * appended to a fixed base address.
     */
    private fun setUpProfile(userProfileResponseModel: UserProfileResponseModel?) {
        if (userProfileResponseModel?.data?.profile_image != null && userProfileResponseModel.data?.profile_image?.contains("https://ui-avatars.com/api/") == true) {
            // Relies on initView having found iv_profile; the !! calls throw if it did not.
            val imageLoader = Coil.imageLoader(ivProfileImg!!.context)
            val request = ImageRequest.Builder(ivProfileImg!!.context)
                .data("${userProfileResponseModel.data?.profile_image}")
                .target(ivProfileImg!!)
                .apply {
                    crossfade(true)
                }
            imageLoader.enqueue(request.build())
        } else {
            val imageLoader = Coil.imageLoader(ivProfileImg!!.context)
            val request = ImageRequest.Builder(ivProfileImg!!.context)
                .data("https://profile-images.example/app/${userProfileResponseModel?.data?.profile_image}")
                .target(ivProfileImg!!)
                .apply {
                    crossfade(true)
                }
            imageLoader.enqueue(request.build())
        }

        // Each name part is trimmed and a missing part becomes empty before the joined string is
        // passed to toProfileName.
        tvProfileName?.text = "${userProfileResponseModel?.data?.first_name?.trim() ?: ""} ${userProfileResponseModel?.data?.last_name?.trim() ?: ""}".toProfileName()

        // The city line is hidden when the city is null or empty.
        if (!userProfileResponseModel?.data?.city.isNullOrEmpty()) {
            tvProfileCity?.text = userProfileResponseModel?.data?.city
            tvProfileCity?.visibility = View.VISIBLE
        } else
            tvProfileCity?.visibility = View.GONE
    }

    /**
     * Packs the current on-screen entry into a ScoreDataModel, derives gross and net result flags,
     * may infer a green-in-regulation hit, and posts the model. Any exception is printed and
     * swallowed, so in that case nothing is posted.
     */
    private fun updateScore() {
        try {
            val model = ScoreDataModel()

            // Converts the zero-based index to the 1-based hole number.
            model.hole = holeIndex + 1
            model.strokes    =  strokes
            // Net strokes subtract this hole's handicap allowance, or 0 if it is missing: 5
            // strokes with allowance 1 give 4. An index outside roundData throws and is caught
            // below.
            model.net_strokes = strokes - (roundDetailsModel?.roundData?.get(holeIndex)?.handicap_allowances?:0)

            // Reads the shared companion value, which every instance of this fragment also writes.
            model.putts     =   putts

            model.par       =   holePar
            // Both isPuttsGiven and isCompleted come from strokes > 0, which is always true here
            // because the save button checks it first.
            model.isPuttsGiven = strokes > 0

            model.fairwayRight  =   fairwayRight
            model.fairwayLeft   =   fairwayLeft
            model.fairwayCenter =   fairwayCenter
            // Each "given" flag is true when any of its group's flags is 1.
            model.isFairwaysGiven   =   fairwayRight > 0 || fairwayCenter > 0 || fairwayLeft > 0

            model.approach_position_green  =   approachPositionGreen
            model.approach_position_left   =   approachPositionLeft
            model.approach_position_long   =   approachPositionLong
            model.approach_position_short  =   approachPositionShort
            model.approach_position_right  =   approachPositionRight
            model.isGirGiven    =   approachPositionGreen > 0 || approachPositionLeft > 0 || approachPositionRight > 0  || approachPositionLong > 0 || approachPositionShort > 0
            model.isCompleted = strokes > 0

            /* Score Related (User)*/
            model.user_ace         =   if(strokes == 1) 1 else 0
            // A single stroke is an ace and clears every other flag. Otherwise exactly one flag is
            // set from holePar minus strokes: 0 par, 1 birdie, 2 eagle, 3 albatross, -1 bogey, -2
            // double, -3 triple. Example: par 4 with 3 strokes gives a difference of 1, so birdie.
            model.user_par         =   if(holePar - strokes == 0 && model.user_ace == 0) 1 else 0
            model.user_birdie      =   if(holePar - strokes == 1 && model.user_ace == 0) 1 else 0
            model.user_eagle       =   if(holePar - strokes == 2 && model.user_ace == 0) 1 else 0
            model.user_albatross   =   if(holePar - strokes == 3 && model.user_ace == 0) 1 else 0
            model.user_bogey       =   if(holePar - strokes == -1 && model.user_ace == 0) 1 else 0
            model.user_double_bogey  =   if(holePar - strokes == -2 && model.user_ace == 0) 1 else 0
            model.user_triple_bogey  =   if(holePar - strokes == -3 && model.user_ace == 0) 1 else 0
            // Any result worse than triple bogey counts as over; for example, par 4 with 8 strokes
            // gives a difference of -4.
            model.user_over        =   if(holePar - strokes < -3 && model.user_ace == 0) 1 else 0

            /* Net Score Related (User)*/
            model.net_user_ace         =   if(model.net_strokes == 1) 1 else 0
            // The same classification uses net strokes. Example: par 4, 5 strokes and allowance 1
            // give net 4, so net_user_par; net 1 marks a net ace.
            model.net_user_par         =   if(holePar - model.net_strokes == 0 && model.net_user_ace == 0) 1 else 0
            model.net_user_birdie      =   if(holePar - model.net_strokes == 1 && model.net_user_ace == 0) 1 else 0
            model.net_user_eagle       =   if(holePar - model.net_strokes == 2 && model.net_user_ace == 0) 1 else 0
            model.net_user_albatross   =   if(holePar - model.net_strokes == 3 && model.net_user_ace == 0) 1 else 0
            model.net_user_bogey       =   if(holePar - model.net_strokes == -1 && model.net_user_ace == 0) 1 else 0
            model.net_user_double_bogey  =   if(holePar - model.net_strokes == -2 && model.net_user_ace == 0) 1 else 0
            model.net_user_triple_bogey  =   if(holePar - model.net_strokes == -3 && model.net_user_ace == 0) 1 else 0
            model.net_user_over        =   if(holePar - model.net_strokes < -3 && model.net_user_ace == 0) 1 else 0

            // With no approach position entered, a green hit is inferred from the gross result:
            // par with 2 putts, birdie with 1 putt, or birdie with 2 putts on a par 5. Example:
            // par 4, 4 strokes and 2 putts sets approach_position_green to 1.
            if(!model.isGirGiven){
                if(model.user_par == 1 && model.putts == 2){
                    model.approach_position_green = 1
                    model.isGirGiven =   true
                }else if (model.user_birdie == 1 && model.putts == 1){
                    model.approach_position_green = 1
                    model.isGirGiven =   true
                }else if (model.par == 5 && model.user_birdie == 1 && model.putts == 2){
                    model.approach_position_green = 1
                    model.isGirGiven =   true
                }
            }
            // postValue hands the model to observers on the main thread later, not during this
            // call.
            viewModel?.tournamentScoreUpdateLiveData?.postValue(model)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * When no language model is loaded, the texts from the layout stay as they are.
     */
    private fun setUpLanguage() {
        GlobalParams.languageModel?.let {
            scoreCardText.text              =   it.scorecard
            drivePositionText.text          =   it.drive_position
            approachPositionText.text       =   it.approach_position
            scoreText.text                  =   it.score
            puttsText.text                  =   it.putts
            tvLeftFairway.text              =   it.left
            tvRightFairway.text             =   it.right
            tvCenterFairway.text            =   it.fairway
            tvRight.text                    =   it.right
            tvLeft.text                     =   it.left
            tvGreen.text                    =   it.green
            tvTop.text                      =   it.lo
            tvBottom.text                   =   it.sho
            tvDeviceReconnectText.text      =   it.player_plus_disconnect
            tvDescReconnect.text            =   it.you_are_far_away_from_player_plus
            btnReconnect?.text              =   it.reconnect
            tvPLayerText.text               =   it.players
        }
    }

    /**
     * Removes the same observer instances again; removing an observer that onDestroyView already
     * removed has no effect in LiveData.
     */
    override fun onDestroy() {
        holeChangeObserve?.let {
            viewModel?.holeChangeLiveData?.removeObserver(
                it
            )
        }
        scoreUpdateObserver?.let {
            viewModel?.tournamentAllScoreChangeLiveData?.removeObserver(
                it
            )
        }
        reconnectObserver?.let {
            viewModel?.deviceReconnectLiveData?.removeObserver(
                it
            )
        }
        super.onDestroy()
    }

    /**
     * The forever-observers are registered again in onViewCreated, so each view's instances are
     * removed when that view goes away.
     */
    override fun onDestroyView() {
        holeChangeObserve?.let {
            viewModel?.holeChangeLiveData?.removeObserver(it)
        }
        scoreUpdateObserver?.let {
            viewModel?.tournamentAllScoreChangeLiveData?.removeObserver(it)
        }
        reconnectObserver?.let {
            viewModel?.deviceReconnectLiveData?.removeObserver(it)
        }
        super.onDestroyView()
    }

    /**
     * Refreshes the whole player list when a player is added and applies the same visibility rule
     * as initMultiUserAdapter.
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
                rlAddPlayer?.visibility = View.GONE
            }
        }
    }

    /**
     * true restores full alpha and input on both blocks, the approach card and the save button,
     * while fairways open only when par is above 3; false dims all of them to half alpha and
     * blocks input, including the save button.
     */
    private fun setUpAccordingUser(isUser: Boolean) {
        if (isUser) {
            block1?.let {
                it.alpha = 1f
                it.isUserInteractionEnabled(true)
            }
            block2?.let {
                it.alpha = 1f
                it.isUserInteractionEnabled(true)
            }
            cardApproachPosition.alpha = 1f
            cardApproachPosition.isUserInteractionEnabled(true)
            // Keeps the same par rule as onClickFairways and the fairway tags, so a par 3 stays
            // dimmed even for a player allowed to edit.
            if (holePar > 3) {
                llFairways.alpha = 1f
                llFairways.isUserInteractionEnabled(true)
            } else {
                llFairways.alpha = 0.5f
                llFairways.isUserInteractionEnabled(false)
            }
            btnSaveScore.let {
                it.alpha = 1f
                it.isClickable = true
                it.isEnabled = true
            }
        } else {
            block1?.let {
                it.alpha = 0.5f
                it.isUserInteractionEnabled(false)
            }
            block2?.let {
                it.alpha = 0.5f
                it.isUserInteractionEnabled(false)
            }
            llFairways.alpha = 0.5f
            cardApproachPosition.alpha = 0.5f
            cardApproachPosition.isUserInteractionEnabled(false)
            llFairways.isUserInteractionEnabled(false)
            btnSaveScore.let {
                it.alpha = 0.5f
                it.isClickable = false
                it.isEnabled = false
            }
        }
    }

    /**
     * Drives the reconnect banner from deviceReconnectLiveData. DISCONNECTED shows it; CONNECTED
     * and DISMISS hide it and reset the button only when it is visible; RECONNECT locks the button
     * with the connecting text; TIMEOUT unlocks it again. Any other status is ignored.
     */
    private fun observeReconnectionAll() {
        reconnectObserver = Observer {
            when (it) {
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
                ReconnectStatus.DISMISS -> {
                    if (clReconnectBlock?.visibility == View.VISIBLE) {
                        clReconnectBlock?.visibility = View.GONE
                        btnReconnect?.isClickable = true
                        btnReconnect?.isEnabled = true
                        btnReconnect?.text = getString(R.string.reconnect)
                    }
                }
                else -> {
                }
            }
        }
        // Registers only when a view model exists; the observer instance is kept in
        // reconnectObserver so the same object can be removed later.
        viewModel?.run {
            reconnectObserver?.let {
                deviceReconnectLiveData?.observeForever(
                    it
                )
            }
        }
    }

    /**
     * putts lives in the companion object, so every instance of this fragment reads and writes one
     * shared value, and the value survives when the view is recreated. It stays -1 until a hole is
     * loaded or a putts button is pressed.
     */
    companion object{
        var putts                                                                    =   -1
    }
}
