/*
 * Shows a bottom sheet that summarises one golf round over a window of hole indices: each row
 * carries the hole's par, strokes, putts, fairway and GIR icons and score-category counts, and
 * totals of par, strokes and putts sit below. setupDialog wires everything once, and then the list
 * and totals are rebuilt by the pair addDataToSummeryList and setUpUI. That pair runs at setup, on
 * every live score update from the activity-scoped ViewerViewModel, and after a hole is edited in
 * ScoreMissingFragment. Edits are written straight into the shared round object. Posting dismisses
 * the sheet and signals endRoundLiveData.
 */
package com.jalsano.ui.fragments.bottomsheet

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.jalsano.R
import com.jalsano.data.GlobalParams
import com.jalsano.data.ScoreCardSummeryModel
import com.jalsano.data.ScoreDataModel
import com.jalsano.realm.RealmRoundDetailsModel
import com.jalsano.ui.adapter.ScorecardVerifyAdapter
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * The round passed in is replaced by each value from scoreUpdateLiveData, so every later rebuild
 * and edit works on the latest round object.
 */
class VerifyScorecardFragment(private var tournamentRoundDetails: RealmRoundDetailsModel?) :
    BottomSheetDialogFragment() {

    private var btnClose: AppCompatButton? = null
    private var rvScorecard: RecyclerView? = null
    private var ctx: Context? = null

    /**
     * start is inclusive and end is exclusive; together they are the roundData index window used
     * by every loop here. Both stay 0 until setUpHoleType runs.
     */
    private var start: Int = 0
    private var end: Int = 0

    private var tvTotalPutts: TextView? = null
    private var tvTotalPar: TextView? = null
    private var tvTotalScore: TextView? = null

    /**
     * The same list instance is handed to the adapter, and it is cleared and refilled in place
     * rather than replaced.
     */
    private var summeryList: ArrayList<ScoreCardSummeryModel>

    private var scorecardVerifyAdapter: ScorecardVerifyAdapter? = null
    private var viewerViewModel: ViewerViewModel? = null

    private var btnPostScore: AppCompatButton? = null
    private var tvHeader: TextView? = null
    private var tvHole: TextView? = null
    private var tvPar: TextView? = null
    private var tvScore: TextView? = null
    private var tvTotal: TextView? = null

    private var scoreMissingFragment: ScoreMissingFragment? = null


    init {
        summeryList = ArrayList()
    }

    override fun onAttach(context: Context) {
        this.ctx = context
        super.onAttach(context)
    }

    /**
     * The order of these calls matters. setUpHoleType must set start and end before the first
     * rebuild. init must bind views before labels and totals are written. initAdapter needs ctx
     * from onAttach and must exist before the rebuild calls notifyDataSetChanged. The view model
     * must be fetched before it is observed.
     */
    override fun setupDialog(dialog: Dialog, style: Int) {
        val contentView = View.inflate(context, R.layout.fragment_verify_scorecard, null)
        dialog.setContentView(contentView)
        (contentView.parent as View).setBackgroundColor(Color.TRANSPARENT)

        initViewModel()
        setUpHoleType()
        init(contentView)
        setUpLanguage()
        initAdapter()

        addDataToSummeryList()
        setUpUI()

        onClicks()
        // Observe live score updates from the ViewModel
        observeAllScoreChange()
        super.setupDialog(dialog, style)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    private fun observeAllScoreChange() {
        // The fragment is the lifecycle owner, so updates only arrive while it is active. Each
        // emission swaps the round and redoes the list and the totals.
        viewerViewModel?.scoreUpdateLiveData?.observe(this, fun(it: RealmRoundDetailsModel?) {
            tournamentRoundDetails = it
            addDataToSummeryList()
            setUpUI()
        })
    }

    private fun setUpLanguage() {
        tvHeader?.text = GlobalParams.languageModel?.verify_scorecard
        tvHole?.text = GlobalParams.languageModel?.hole
        tvPar?.text = GlobalParams.languageModel?.par
        tvScore?.text = GlobalParams.languageModel?.score
        tvTotal?.text = GlobalParams.languageModel?.total

        btnClose?.text = GlobalParams.languageModel?.back
        btnPostScore?.text = GlobalParams.languageModel?.post_round
    }

    /**
     * Example: window 0 to 9 with par 4 on every hole, holes 0 to 7 completed with 5 strokes each,
     * and hole 8 marked not completed. That gives a par total of 36 and a score of 40. Putts come
     * only from the eight completed holes, and the post button is disabled.
     */
    private fun setUpUI() {
        var totalPar = 0
        var totalScore = 0
        var totalPutts = 0
        var isValid = true
        tournamentRoundDetails?.let { details ->
            details.roundData!!.forEachIndexed { index, holeModel ->
                if (index < end && index >= start) {
                    // Par counts for every hole in the window, completed or not.
                    totalPar += holeModel?.par ?: 0
                    // Only an explicit false counts as incomplete. A null isCompleted is summed as
                    // if the hole were completed.
                    if(holeModel.isCompleted != false){
                        totalScore += holeModel?.strokes ?: 0
                        totalPutts += holeModel?.putts ?: 0
                    } else {
                        //Enable disable post button
                        isValid = false
                    }
                }
            }
        }
        // Alpha only dims the button, so clickable and enabled are also set to actually block
        // taps.
        if(isValid){
            btnPostScore?.alpha = 1.0f
            btnPostScore?.isClickable = true
            btnPostScore?.isEnabled = true
        } else {
            btnPostScore?.alpha = 0.5f
            btnPostScore?.isClickable = false
            btnPostScore?.isEnabled = false
        }
        tvTotalPar?.text = totalPar.toString()
        tvTotalScore?.text = totalScore.toString()
        tvTotalPutts?.text = totalPutts.toString()
    }

    private fun init(contentView: View?) {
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

    /**
     * Scoping to the activity shares one ViewerViewModel with the activity's other fragments.
     * Without an activity it stays null, every viewerViewModel call is skipped, no live updates
     * arrive, and posting only dismisses.
     */
    private fun initViewModel() {
        if (this.activity != null) {
            viewerViewModel = ViewModelProvider(requireActivity())[ViewerViewModel::class.java]
        } else {
            Toast.makeText(ctx, "Null Activity", Toast.LENGTH_SHORT).show()
        }
    }

    private fun initAdapter() {
        scorecardVerifyAdapter = ScorecardVerifyAdapter(
            summeryList,
            ctx!!,
            object : ScorecardVerifyAdapter.OnSelectScorecardHoleListener {
                override fun onSelectScorecard(position: Int) {
                    // The bounds check ignores stale positions. Any hole sheet opened earlier from
                    // here is dismissed before a new one opens for the tapped row's hole number.
                    if (position < summeryList.size && position > -1) {
                        scoreMissingFragment?.dismiss()
                        scoreMissingFragment = ScoreMissingFragment(tournamentRoundDetails, summeryList[position].hole, listener)
                        scoreMissingFragment?.show(childFragmentManager, "")
                    }
                }
            },
            true
        )
        rvScorecard?.adapter = scorecardVerifyAdapter
    }

    /**
     * Example: a nine-hole round on an 18-hole course. FRONT 9 gives indices 0 to 8. BACK 9 gives
     * indices 9 to 17, which are holes 10 to 18. Any other roundType leaves both values at 0, so
     * the window is empty. Otherwise the window spans all of roundData, or totalHole when there is
     * no round.
     */
    private fun setUpHoleType(){
        if(GlobalParams.courseDetailsModel.isNineHole == true && GlobalParams.courseDetailsModel.totalHole > 9){
            val roundType = GlobalParams.courseDetailsModel.roundType
            if (roundType == "FRONT 9") {
                start = 0; end = 9
            } else if (roundType == "BACK 9") {
                start = 9
                end = tournamentRoundDetails?.roundData?.size ?: GlobalParams.courseDetailsModel.totalHole
            }
        } else {
            start = 0
            end = tournamentRoundDetails?.roundData?.size ?: GlobalParams.courseDetailsModel.totalHole
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun addDataToSummeryList() {
        // With no round, the previous rows are kept as they were.
        if (tournamentRoundDetails != null) {
            summeryList.clear()
            tournamentRoundDetails?.roundData!!.forEachIndexed { index, holeModel ->
                if (index < end && index >= start) {
                    // The dash icon stays when no GIR was recorded.
                    var leftImg = R.drawable.gir_dash_mark
                    // Category counts are taken only from completed holes. Incomplete holes
                    // contribute 0 to every category.
                    val aceHole = if(holeModel?.isCompleted == true){
                        holeModel?.user_ace ?: 0
                    } else {
                        0
                    }
                    val albatrossHole = if(holeModel?.isCompleted == true){
                        holeModel?.user_albatross ?: 0
                    } else {
                        0
                    }
                    val birdieHole = if(holeModel?.isCompleted == true){
                        holeModel?.user_birdie ?: 0
                    } else {
                        0
                    }
                    val bogoyHole = if(holeModel?.isCompleted == true){
                        holeModel?.user_bogey ?: 0
                    } else {
                        0
                    }
                    val doubleBogoyHole = if(holeModel?.isCompleted == true){
                        holeModel?.user_double_bogey ?: 0
                    } else {
                        0
                    }
                    val eagleHole = if(holeModel?.isCompleted == true){
                        holeModel?.user_eagle ?: 0
                    } else {
                        0
                    }
                    val overHole = if(holeModel?.isCompleted == true){
                        holeModel?.user_over ?: 0
                    } else {
                        0
                    }
                    val parHole = if(holeModel?.isCompleted == true){
                        holeModel?.user_par ?: 0
                    } else {
                        0
                    }
                    val tripleBogoyHole = if(holeModel?.isCompleted == true){
                        holeModel?.user_triple_bogey ?: 0
                    } else {
                        0
                    }
                    var middleText = R.drawable.gir_dash_mark
                    // If more than one fairway flag is 1, right wins over left and left over
                    // centre. The dash stays when fairways were not given or no flag is set.
                    if(holeModel?.isFairwaysGiven == true){
                        when {
                            holeModel?.fairwayRight == 1 -> {
                                middleText = R.drawable.fairway_right_svg
                            }
                            holeModel?.fairwayLeft == 1 -> {
                                middleText = R.drawable.fairway_left_svg
                            }
                            holeModel?.fairwayCenter == 1 -> {
                                middleText = R.drawable.fairway_center_svg
                            }
                        }
                    }
                    if(holeModel?.isGirGiven == true){
                        // When GIR was recorded, an approach_position_green of 1 shows the tick,
                        // and any other value shows the cross.
                        leftImg = if(holeModel?.approach_position_green == 1){
                            R.drawable.gir_thik_mark
                        } else {
                            R.drawable.cross_icon
                        }
                    }
                    // -1 marks putts on an incomplete hole. A completed hole must have non-null
                    // putts, or the !! throws.
                    val userPutt =
                        if(holeModel?.isCompleted == true){
                            holeModel?.putts!!
                        } else {
                            -1
                        }
                    summeryList.add(
                        ScoreCardSummeryModel(
                            holeModel?.hole ?: 0,
                            holeModel?.par ?: 0,
                            holeModel?.strokes ?: 0,
                            fairway = middleText, gir = leftImg, putts = userPutt,
                            user_ace = aceHole,
                            user_albatross = albatrossHole,
                            user_birdie = birdieHole,
                            user_bogey = bogoyHole,
                            user_double_bogey = doubleBogoyHole,
                            user_eagle = eagleHole,
                            user_over = overHole,
                            user_par = parHole,
                            user_triple_bogey = tripleBogoyHole,
                            isHoleVisited = holeModel?.isHoleVisited ?: false,
                            isHoleCompleted = holeModel?.isCompleted ?: false
                        )
                    )
                }

            }
            // Every row may have changed, so the whole list is refreshed.
            scorecardVerifyAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * The sheet opens fully expanded, and skipCollapsed makes a downward drag hide it instead of
     * stopping at the collapsed height. The design_bottom_sheet view only exists once the dialog
     * is shown, which is why this runs from the show listener.
     */
    @SuppressLint("RestrictedApi")
    private fun setupFullHeight(bottomSheetDialog: BottomSheetDialog) {
        val bottomSheet =
            bottomSheetDialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
        val behavior = BottomSheetBehavior.from<View?>(bottomSheet!!)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        behavior.skipCollapsed = true
    }

    override fun onStart() {
        // The listener is attached before super.onStart, because DialogFragment shows the dialog
        // there. Attaching it later would miss the first show.
        val dialog = dialog
        // handle dialog null.
        dialog?.setOnShowListener { dialog: DialogInterface? ->
            setupFullHeight(dialog as BottomSheetDialog)
        }
        super.onStart()
    }

    private fun onClicks() {
        btnClose?.setOnClickListener {
            dialog?.dismiss()
        }
        btnPostScore?.setOnClickListener {
            // The sheet only signals the end of the round; whatever observes endRoundLiveData acts
            // on it. postValue delivers the value on the main thread later.
            dialog?.dismiss()
            viewerViewModel?.endRoundLiveData?.postValue(true)
        }
    }

    /**
     * This is initialised with the fragment, so it already exists when row taps create
     * ScoreMissingFragment. It copies the edit onto the first round hole with the same hole
     * number, marks that hole visited, and stops. Fairway and GIR fields are not copied. When no
     * hole matches, nothing changes, but the rebuild below still runs.
     */
    private val listener = object : ScoreMissingFragment.OnItemChangeListener {
        override fun onItemChanged(scoreDataModel: ScoreDataModel) {
            // It changes the round object in place, so any other holder of that object sees the
            // edited values too.
            for (roundDataModel in tournamentRoundDetails?.roundData!!) {
                if (roundDataModel != null && roundDataModel.hole == scoreDataModel.hole) {
                    roundDataModel.strokes = scoreDataModel.strokes
                    roundDataModel.putts = scoreDataModel.putts
                    roundDataModel.isHoleVisited = true
                    roundDataModel.isCompleted = scoreDataModel.isCompleted
                    roundDataModel.user_ace = scoreDataModel.user_ace
                    roundDataModel.user_par = scoreDataModel.user_par
                    roundDataModel.user_eagle = scoreDataModel.user_eagle
                    roundDataModel.user_bogey = scoreDataModel.user_bogey
                    roundDataModel.user_double_bogey = scoreDataModel.user_double_bogey
                    roundDataModel.user_triple_bogey = scoreDataModel.user_triple_bogey
                    roundDataModel.user_over = scoreDataModel.user_over
                    roundDataModel.user_albatross = scoreDataModel.user_albatross
                    roundDataModel.user_birdie = scoreDataModel.user_birdie
                    break
                }
            }
            // The rows and totals are rebuilt from the changed round, which can also enable or
            // disable the post button.
            addDataToSummeryList()
            setUpUI()
        }

    }
}
