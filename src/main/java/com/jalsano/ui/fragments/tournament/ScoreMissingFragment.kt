/*
 * Shows a bottom sheet where the viewer enters or edits the strokes and putts for one hole of a
 * tournament round. setupDialog inflates the layout, finds the views, builds the hole picker and
 * fills the counters from the round entry for selectHole. Picking another hole changes selectHole
 * and refreshes the counters. Saving writes the values into the matching round entry, builds a
 * ScoreDataModel with gross and net result flags, posts it to the activity-scoped view model and
 * the listener, and then closes the sheet. While the sheet is open, all-score updates from the
 * view model can replace the round data and reset the counters.
 */
package com.jalsano.ui.fragments.tournament

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.jalsano.R
import com.jalsano.data.GlobalParams
import com.jalsano.data.NumberDataModel
import com.jalsano.data.ScoreDataModel
import com.jalsano.data.TournamentRoundDetailsAllResponseModel
import com.jalsano.ui.adapter.SelectHoleNumberAdapter
import com.jalsano.ui.viewmodel.TournamentViewerViewModel
import com.jalsano.utils.showToast
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * The round data passed in is edited in place on save, and selectHole is the hole number to match
 * against each round entry's hole, not a list index.
 */
class ScoreMissingFragment(
    private var tournamentRoundDetails: TournamentRoundDetailsAllResponseModel.Data?,
    private var selectHole: Int,
    private val onItemChangeListener: OnItemChangeListener
) : BottomSheetDialogFragment() {
    private var rvHoleNumber: RecyclerView? = null
    private var btnSaveScore: AppCompatButton? = null
    private var selectHoleAdapter: SelectHoleNumberAdapter? = null
    private var rlMinusStrokes: RelativeLayout? = null
    private var rlPlusStrokes: RelativeLayout? = null
    private var rlPlusPutts: RelativeLayout? = null
    private var rlMinusPutts: RelativeLayout? = null
    private var tvStrokes: TextView? = null
    private var tvPar: TextView? = null
    private var tvDistance: TextView? = null
    private var tvHeader: TextView? = null
    private var tvScoreText: TextView? = null
    private var clScorecardBlock2 : ConstraintLayout? = null
    private var tvPutts: TextView? = null
    private var tvPuttsText: TextView? = null
    private lateinit var ctx: Context

    private var viewerViewModel: TournamentViewerViewModel? = null
    private val holeNumberList = ArrayList<NumberDataModel>()
    /**
     * The stroke and putt fields mirror the counter text views, but the plus and minus handlers
     * read their starting value back from the displayed text.
     */
    private var strokes = 0
    private var par = 0
    private var tDistance = 0
    private var putts = 0

    override fun onAttach(context: Context) {
        ctx = context
        super.onAttach(context)
    }

    /**
     * The order matters. The view model must exist before the observer is registered, the views
     * must be found before the texts, clicks and adapter are wired, and initAdapter must run
     * before addDataToHoleNumber attaches the adapter to the list.
     */
    override fun setupDialog(dialog: Dialog, style: Int) {
        val contentView: View = View.inflate(context, R.layout.fragment_score_missing, null)
        dialog.setContentView(contentView)
        (contentView.parent as View).setBackgroundColor(Color.TRANSPARENT)
        initViewModel()
        init(contentView)
        setUpLanguage()
        initAdapter()
        onClicks()
        addDataToHoleNumber()
        setUpUi()
        observeAllScoreChange()
        super.setupDialog(dialog, style)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Score changes are observed from setupDialog, since the content is set on the dialog
        // and this fragment has no view of its own.

        super.onViewCreated(view, savedInstanceState)
    }

    private fun setUpLanguage() {
        GlobalParams.languageModel?.let {
            tvHeader?.text=it.add_or_edit_score
            tvScoreText?.text=it.score
            btnSaveScore?.text=it.save
        }
    }

    private fun initViewModel() {
        viewerViewModel = ViewModelProvider(requireActivity())[TournamentViewerViewModel::class.java]
    }

    /**
     * Looks up the round entry whose hole equals selectHole and loads its values. When no strokes
     * are recorded, strokes default to par and putts to 2 if par is above 2. For example, an
     * unplayed par 4 shows 4 strokes and 2 putts. A hole with no matching entry leaves par at 0,
     * so it shows 0 strokes and 0 putts.
     */
    private fun setUpUi() {
        tournamentRoundDetails?.let { roundDetails ->

            strokes = 0
            par = 0
            tDistance=0
            for (holeData in roundDetails.roundData!!) {
                if (holeData != null && selectHole == holeData.hole) {
                    strokes = holeData.strokes ?: 0
                    putts = holeData.putts ?: 0
                    par = holeData.par ?: 0
                    tDistance = holeData.tBoxDistance ?: 0
                    break
                }
            }
            if (strokes == 0) {
                strokes = par
                putts = if (strokes > 2) 2 else 0
            }
            tvStrokes?.text = strokes.toString()
            tvPutts?.text= putts.toString()
            // The localised label is upper-cased, and "PAR" is used when no language model is
            // loaded.
            tvPar?.text = "${GlobalParams.languageModel?.par?.uppercase() ?: "PAR"} $par"
            tvDistance?.text =
                "${GlobalParams.languageModel?.yards?.uppercase() ?: "YARDS"} $tDistance"

        }
    }
    private fun init(contentView: View?) {
        rvHoleNumber = contentView?.findViewById(R.id.rv_hole_number)
        btnSaveScore = contentView?.findViewById(R.id.btn_save_score)
        rlMinusStrokes=contentView?.findViewById(R.id.rl_minus)
        rlPlusStrokes=contentView?.findViewById(R.id.rl_plus)
        tvStrokes = contentView?.findViewById(R.id.tv_strokes)
        tvPar = contentView?.findViewById(R.id.tv_scorecard_par)
        tvDistance = contentView?.findViewById(R.id.tv_scorecard_distance)
        tvHeader = contentView?.findViewById(R.id.tv_leaderboard_text)
        tvScoreText = contentView?.findViewById(R.id.score_text)
        clScorecardBlock2 = contentView?.findViewById(R.id.cl_scorecard_block_2)
        tvPutts = contentView?.findViewById(R.id.tv_putts)
        tvPuttsText = contentView?.findViewById(R.id.putts_text)
        rlPlusPutts=contentView?.findViewById(R.id.rl_plus2)
        rlMinusPutts=contentView?.findViewById(R.id.rl_minus2)
        // The second scorecard block, which holds the putts counter, is forced visible.
        clScorecardBlock2?.visibility=View.VISIBLE
    }

    private fun initAdapter() {
        selectHoleAdapter =
            SelectHoleNumberAdapter(holeNumberList, object : SelectHoleNumberAdapter.OnClickListenerOnHole {
                override fun onHoleNumberClick(position: Int) {
                    // Clicks outside the list bounds are ignored, and so is a click on the hole
                    // that is already selected. This avoids rebuilding the list for no change.
                    if (position < holeNumberList.size && position > -1 && !holeNumberList[position].isClicked) {
                        for (holeMod in holeNumberList)
                            holeMod.isClicked = false
                        // A hole entry with a null value selects hole 1.
                        selectHole = holeNumberList[position].value ?: 1
                        holeNumberList[position].isClicked = true

                        // Re-setting the adapter redraws every item so the new isClicked flags
                        // show. The list is then scrolled so the item before the picked one sits
                        // first.
                        rvHoleNumber?.adapter = selectHoleAdapter
                        rvHoleNumber?.scrollToPosition(position - 1)
                        setUpUi()
                    }
                }
            })
    }

    /**
     * Builds the hole picker from the round entries, keeping only the index window for the
     * course's round type.
     */
    private fun addDataToHoleNumber() {
        var scrollPos = 0
        holeNumberList.clear()

        val courseModel = GlobalParams.courseDetailsModel

        val totalHole = courseModel.totalHole

        // Falls back to the course hole count when no round data is available
        var roundCount = tournamentRoundDetails?.roundData?.size ?: totalHole

        var minVal = 0
        var maxVal = roundCount

        // On an 18-hole course played as nine holes, "FRONT 9" keeps indices 0 to 8 and "BACK 9"
        // keeps index 9 up to the round size. With 18 entries, that is indices 9 to 17. Any other
        // round type leaves the list empty.
        if (courseModel.isNineHole == true && totalHole > 9) {
            if (courseModel.roundType == "FRONT 9") {
                minVal = 0
                maxVal = 9
            } else if (courseModel.roundType == "BACK 9") {
                minVal = 9
                maxVal = roundCount
            } else {
                minVal = 0
                maxVal = 0
            }
        }

        for ((index, holeData) in tournamentRoundDetails?.roundData?.withIndex()!!) {

            if (index in minVal until maxVal) {
                if (holeData?.hole == selectHole) {
                    // This is read before the add, so it points at the entry just before the
                    // selected hole, or -1 when the selected hole is the first kept entry.
                    scrollPos = holeNumberList.size - 1
                }
                holeNumberList.add(
                    NumberDataModel(
                        holeData?.hole ?: 0,
                        holeData?.hole == selectHole,
                        false
                    )
                )
            }
        }
        rvHoleNumber?.adapter = selectHoleAdapter
        // The list is sized to show at most three hole blocks, whatever the number of holes.
        rvHoleNumber?.setRecyclerViewWidth(if (holeNumberList.size < 3) holeNumberList.size else 3)
        rvHoleNumber?.scrollToPosition(scrollPos)
    }

    /**
     * Opens the sheet fully expanded and skips the collapsed state, so dragging down dismisses it
     * instead of leaving it half open.
     */
    private fun setupFullHeight(bottomSheetDialog: BottomSheetDialog) {
        val bottomSheet =
            bottomSheetDialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)!!
        val behavior = BottomSheetBehavior.from(bottomSheet)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        behavior.skipCollapsed = true
    }

    override fun onStart() {
        val dialog = dialog
        if (dialog != null) {
            // The behaviour is set in the show listener because the sheet's container view is
            // looked up from the shown dialog.
            dialog.setOnShowListener { dialog1: DialogInterface ->
                val bottomSheetDialog = dialog1 as BottomSheetDialog
                setupFullHeight(bottomSheetDialog)
            }
        }
        super.onStart()
    }
    private fun onClicks() {
        rlMinusStrokes?.setOnClickListener {
            val scor = (tvStrokes?.text.toString().toInt())
            // The stroke count cannot go below 1. If the putts would equal the new stroke count,
            // putts drop by one so that putts stay below strokes. For example, 3 strokes and 2
            // putts become 2 strokes and 1 putt.
            if (scor >= 2 && scor < 100) {
                strokes = scor - 1
                tvStrokes?.text = (strokes).toString()
                if (putts == strokes){
                    putts --
                    tvPutts?.text=putts.toString()
                }
            }
        }
        rlPlusStrokes?.setOnClickListener {
            val scor = (tvStrokes?.text.toString().toInt())
            // The stroke count is capped at 99.
            if (scor >= 0 && scor < 99) {
                strokes = scor + 1
                tvStrokes?.text = (strokes).toString()
            }
        }
        btnSaveScore?.setOnClickListener {
            var getHoleGirValue = 0
            // Saving needs at least one stroke. Otherwise, a localised "Enter score" toast is
            // shown and nothing is written.
            if(strokes>0) {
                tournamentRoundDetails?.let { roundDetails ->
                    for (holeData in roundDetails.roundData!!) {
                        if (holeData != null && selectHole == holeData.hole) {
                            val holeAdvanceData = holeData
                            // The hole's handicap allowance is subtracted to get net strokes. For
                            // example, 5 strokes with an allowance of 1 gives a net score of 4.
                            getHoleGirValue = holeAdvanceData.handicap_allowances
                            holeData.strokes = strokes
                            holeData.net_strokes = strokes - getHoleGirValue
                            holeData.putts = putts
                            holeData.isCompleted = true
                            holeData.isHoleVisited = true
                            break
                        }
                    }
                    // The same values are copied into a fresh model, which carries the per-hole
                    // result flags to the listener and the view model.
                    val model = ScoreDataModel()
                    model.apply {
                        par = this@ScoreMissingFragment.par
                        hole = selectHole
                        strokes = this@ScoreMissingFragment.strokes
                        net_strokes = this@ScoreMissingFragment.strokes - getHoleGirValue
                        putts = this@ScoreMissingFragment.putts
                        isCompleted = true
                        isPuttsGiven = true
                        // An ace suppresses every other gross category. For example, 1 stroke on a
                        // par 3 would otherwise count as an eagle.
                        user_ace = if (this@ScoreMissingFragment.strokes == 1) 1 else 0
                        // Each gross flag compares par minus strokes: 0 is par, 1 birdie, 2 eagle,
                        // 3 albatross, -1 to -3 the bogeys, and anything below -3 is over.
                        user_par = if (this@ScoreMissingFragment.par - this@ScoreMissingFragment.strokes == 0 && user_ace == 0) 1 else 0
                        user_birdie = if (this@ScoreMissingFragment.par - this@ScoreMissingFragment.strokes == 1 && user_ace == 0) 1 else 0
                        user_eagle = if (this@ScoreMissingFragment.par - this@ScoreMissingFragment.strokes == 2 && user_ace == 0) 1 else 0
                        user_albatross =
                            if (this@ScoreMissingFragment.par - this@ScoreMissingFragment.strokes == 3 && user_ace == 0) 1 else 0
                        user_bogey = if (this@ScoreMissingFragment.par - this@ScoreMissingFragment.strokes == -1 && user_ace == 0) 1 else 0
                        user_double_bogey =
                            if (this@ScoreMissingFragment.par - this@ScoreMissingFragment.strokes == -2 && user_ace == 0) 1 else 0
                        user_triple_bogey =
                            if (this@ScoreMissingFragment.par - this@ScoreMissingFragment.strokes == -3 && user_ace == 0) 1 else 0
                        user_over = if (this@ScoreMissingFragment.par - this@ScoreMissingFragment.strokes < -3 && user_ace == 0) 1 else 0

                        // The net flags apply the same scale to net strokes. A net score of 1
                        // counts as a net ace and blocks the other net flags.
                        net_user_ace = if (net_strokes == 1) 1 else 0
                        net_user_par = if (this@ScoreMissingFragment.par - net_strokes == 0 && net_user_ace == 0) 1 else 0
                        net_user_birdie =
                            if (this@ScoreMissingFragment.par - net_strokes == 1 && net_user_ace == 0) 1 else 0
                        net_user_eagle =
                            if (this@ScoreMissingFragment.par - net_strokes == 2 && net_user_ace == 0) 1 else 0
                        net_user_albatross =
                            if (this@ScoreMissingFragment.par - net_strokes == 3 && net_user_ace == 0) 1 else 0
                        net_user_bogey =
                            if (this@ScoreMissingFragment.par - net_strokes == -1 && net_user_ace == 0) 1 else 0
                        net_user_double_bogey =
                            if (this@ScoreMissingFragment.par - net_strokes == -2 && net_user_ace == 0) 1 else 0
                        net_user_triple_bogey =
                            if (this@ScoreMissingFragment.par - net_strokes == -3 && net_user_ace == 0) 1 else 0
                        net_user_over =
                            if (this@ScoreMissingFragment.par - net_strokes < -3 && net_user_ace == 0) 1 else 0
                        // Marks the approach as on the green only when the model has not already
                        // set it. That happens for a gross par with 2 putts, a gross birdie with 1
                        // putt, or a birdie on a par 5 with 2 putts. Here, par and putts resolve
                        // to the model's own fields, which were just copied from the fragment.
                        if (!isGirGiven) {
                            if (user_par == 1 && putts == 2) {
                                approach_position_green = 1
                                isGirGiven = true
                            } else if (user_birdie == 1 && putts == 1) {
                                approach_position_green = 1
                                isGirGiven = true
                            } else if (par == 5 && user_birdie == 1) {
                                if (putts == 2) {
                                    approach_position_green = 1
                                    isGirGiven = true
                                }
                            }
                        }
                    }
                    // postValue delivers to observers later on the main thread, while the listener
                    // below is called at once.
                    viewerViewModel?.tournamentScoreUpdateLiveData?.postValue(model)
                    onItemChangeListener.onItemChanged(model)


                    // The sheet is dismissed only after both the view model and the listener have
                    // received the score.
                    dialog?.dismiss()
                }
            }else{
                showToast(GlobalParams.languageModel?.enter_score?:"Enter score")
            }
        }
        rlPlusPutts?.setOnClickListener {
            val putt = tvPutts?.text.toString().toInt()+ 1
            // Putts must stay below strokes. With 4 strokes, the highest putt count is 3.
            if (putt < strokes) {
                putts = putt
                tvPutts?.text = (putts).toString()
            }
        }
        rlMinusPutts?.setOnClickListener {
            val putt = tvPutts?.text.toString().toInt() - 1
            // Putts cannot go below 0.
            if (putt > -1) {
                putts = putt
                tvPutts?.text = (putts).toString()
            }
        }
    }

    /**
     * Measures one hole block with unconstrained specs and sets the list width to that width times
     * the count. For example, a 60 px block times 3 gives 180 px.
     */
    private fun RecyclerView.setRecyclerViewWidth(numberOfItems: Int) {
        val views: View = LayoutInflater.from(this@ScoreMissingFragment.context)
            .inflate(R.layout.rv_hole_number_single_block, null);
        // Define a ViewHolder to get one of the items
        val viewHolder: SelectHoleNumberAdapter.ViewHolder =
            SelectHoleNumberAdapter.ViewHolder(views)
        viewHolder.itemView.measure(0, 0)
        // Now you know the width of the one item
        val itemWidth: Int = viewHolder.itemView.measuredWidth
        val params: ViewGroup.LayoutParams = this.layoutParams
        params.width = itemWidth * numberOfItems
        this.layoutParams = params
    }


    /**
     * Receives the saved score for a hole. It is called after the view model has been posted the
     * same model and before the sheet is dismissed.
     */
    interface OnItemChangeListener {
        fun onItemChanged(scoreDataModel: ScoreDataModel)
    }

    /**
     * The observer is bound to this fragment's lifecycle. On each update, the round data is
     * replaced by the participant whose userId matches the course user, and the counters are
     * reloaded. Any unsaved counter changes are lost, and the hole list is not rebuilt.
     */
    private fun observeAllScoreChange() {
        viewerViewModel?.tournamentAllScoreChangeLiveData?.observe(
            this
        ) {
            for (participant in it?.data!!) {
                if (participant?.userId == GlobalParams.courseDetailsModel.userId) {
                    tournamentRoundDetails = participant
                    break
                }
            }
            setUpUi()
        }
    }
}
