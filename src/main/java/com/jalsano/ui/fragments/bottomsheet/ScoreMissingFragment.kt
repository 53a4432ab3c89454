/*
 * Shows a bottom sheet where the player enters or edits strokes and putts for one hole of a round,
 * then saves them. The hole strip lists the round's holes, filtered to the front or back nine for
 * nine-hole rounds. Picking a hole reloads the working values from that hole's stored data. Saving
 * builds a ScoreDataModel with gross and net result flags and an inferred green-in-regulation
 * value, and passes it to the Realm provider and to the caller's listener. Each successful Realm
 * UPDATE reloads the round, pushes it through the shared ViewerViewModel LiveData to refresh this
 * sheet, shows a ScoreSaveDialog and, for team play with a live socket, broadcasts the hole over
 * the socket.
 */
package com.jalsano.ui.fragments.bottomsheet

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.jalsano.R
import com.jalsano.data.GlobalParams.Companion.courseDetailsModel
import com.jalsano.data.GlobalParams.Companion.languageModel
import com.jalsano.data.NumberDataModel
import com.jalsano.data.ScoreDataModel
import com.jalsano.realm.OnRealmDataSetChangeListener
import com.jalsano.realm.RealmDataBaseProvider
import com.jalsano.realm.RealmRoundDetailsModel
import com.jalsano.realm.RealmTransactionType
import com.jalsano.socket.SocketManager
import com.jalsano.ui.adapter.SelectHoleNumberAdapter
import com.jalsano.ui.custom.ScoreSaveDialog
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.jalsano.utils.showToast
import com.jalsano.utils.toJson
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.Locale

/**
 * selectHole is a 1-based hole number. It is matched against each entry's hole field, and it is
 * also used as the index selectHole - 1 into roundData. Both uses only agree while roundData is
 * ordered by hole starting at 1.
 */
class ScoreMissingFragment(
    private var tournamentRoundDetails: RealmRoundDetailsModel?,
    private var selectHole: Int,
    private val onItemChangeListener: OnItemChangeListener
) : BottomSheetDialogFragment() {

    /**
     * Captured in onAttach so the Toast and the ScoreSaveDialog have a context to use.
     */
    private var ctx: Context? = null

    private var rvHoleNumber: RecyclerView? = null
    /**
     * Items for the hole strip. At most one item has isClicked set at a time, and that item is the
     * hole in selectHole.
     */
    private val holeNumberList = ArrayList<NumberDataModel>()
    private var selectHoleAdapter: SelectHoleNumberAdapter? = null

    private var tvStrokes: TextView? = null
    private var tvPutts: TextView? = null
    private var tvPar: TextView? = null
    private var tvDistance: TextView? = null
    /**
     * Working values for the selected hole, mirrored in tvPar, tvStrokes, tvPutts and tvDistance.
     * The +/- handlers read the displayed text and then write both the field and the view, so the
     * two must stay in step.
     */
    private var par: Int = 0
    private var strokes: Int = 0
    private var putts: Int = 0
    private var tDistance: Int = 0
    private var btnSaveScore: AppCompatButton? = null
    private var rlMinusStrokes: RelativeLayout? = null
    private var rlPlusStrokes: RelativeLayout? = null
    private var rlMinusPutts: RelativeLayout? = null
    private var rlPlusPutts: RelativeLayout? = null

    private var tvHeader: TextView? = null
    private var tvScoreText: TextView? = null
    private var clScorecardBlock2: ConstraintLayout? = null
    private var tvPuttsText: TextView? = null

    private var realmDataBaseProvider: RealmDataBaseProvider? = null
    private var viewerViewModel: ViewerViewModel? = null

    override fun onAttach(context: Context) {
        ctx = context
        super.onAttach(context)
    }

    /**
     * The order matters. Views must be found before they are labelled, wired or filled. The
     * adapter must exist before addDataToHoleNumber attaches it. The view model must be fetched
     * before observeAllScoreChange subscribes to it.
     */
    override fun setupDialog(dialog: Dialog, style: Int) {
        val contentView = View.inflate(context, R.layout.fragment_score_missing, null)
        dialog.setContentView(contentView)
        (contentView.parent as View).setBackgroundColor(Color.TRANSPARENT)
        initViewModel()
        init(contentView)
        setUpLanguage()
        initAdapter()
        onClicks()
        addDataToHoleNumber()
        setUpUi()
        initRealm()
        observeAllScoreChange()
        super.setupDialog(dialog, style)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    private fun initRealm() {
        realmDataBaseProvider = RealmDataBaseProvider()
        // Registers a single listener for this provider's transaction results. Its UPDATE branch
        // is where a saved score is read back and announced.
        realmDataBaseProvider?.init(object : OnRealmDataSetChangeListener {
            override fun onDataSetChangedSuccess(realmTransactionType: RealmTransactionType) {
                when (realmTransactionType) {
                    RealmTransactionType.UPDATE -> {

                        // Reloads the round from Realm instead of using the cached copy, so the
                        // popup and the broadcast show the values just written.
                        tournamentRoundDetails =
                            realmDataBaseProvider?.getCurrentUserRoundDetails(
                                courseDetailsModel.userId
                            )

                        val updatedModel =
                            tournamentRoundDetails?.roundData?.get(selectHole - 1)

                        // The LiveData post reaches observeAllScoreChange, which refreshes this
                        // sheet, and any other observer of the activity-scoped view model. The
                        // post only happens when the reloaded round is the one in
                        // courseDetailsModel.roundId.
                        if (tournamentRoundDetails?._id == courseDetailsModel.roundId) viewerViewModel?.scoreUpdateLiveData?.postValue(tournamentRoundDetails)

                        // The result flags are checked in a fixed order: eagle, then an ace on a
                        // par 3, then birdie, bogey, double bogey, triple bogey and over. The
                        // first match picks the symbol. isDarkMode == 2 selects the plain
                        // drawables and any other value selects the _black ones. Par and albatross
                        // fall through to 0. For example, a 6 on a par 4 is stored as a double
                        // bogey and gets double_square or double_square_black.
                        val avatar = if (updatedModel?.user_eagle == 1) {
                            if (courseDetailsModel.isDarkMode == 2) R.drawable.double_circle else {
                                R.drawable.double_circle_black
                            }
                        } else if (updatedModel?.user_ace == 1 && updatedModel.par == 3) {
                            if (courseDetailsModel.isDarkMode == 2) R.drawable.double_circle else {
                                R.drawable.double_circle_black
                            }
                        } else if (updatedModel?.user_birdie == 1) {
                            if (courseDetailsModel.isDarkMode == 2) R.drawable.circle else R.drawable.circle_black
                        } else if (updatedModel?.user_bogey == 1) {
                            if (courseDetailsModel.isDarkMode == 2) R.drawable.square else R.drawable.square_black
                        } else if (updatedModel?.user_double_bogey == 1) {
                            if (courseDetailsModel.isDarkMode == 2) R.drawable.double_square else {
                                R.drawable.double_square_black
                            }
                        } else if (updatedModel?.user_triple_bogey == 1) {
                            if (courseDetailsModel.isDarkMode == 2) R.drawable.double_square else {
                                R.drawable.double_square_black
                            }
                        } else if (updatedModel?.user_over == 1) {
                            if (courseDetailsModel.isDarkMode == 2) R.drawable.double_square else {
                                R.drawable.double_square_black
                            }
                        } else {
                            0
                        }

                        // Shows the saved hole with the player's first name and profile image.
                        // Missing fields fall back to empty strings or 0.
                        ScoreSaveDialog(ctx).apply {
                            this.setDataModel(
                                ScoreSaveDialog.ScoreDataModel(
                                    tournamentRoundDetails?.user_profile?.first_name ?: "",
                                    tournamentRoundDetails?.user_profile?.profile_image ?: "",
                                    updatedModel?.hole ?: 0,
                                    updatedModel?.strokes ?: 0,
                                    updatedModel?.putts ?: 0,
                                    avatar,
                                    true
                                )
                            )
                            this.show()
                        }

                        // The hole is only broadcast for team rounds and only while the socket is
                        // connected. No broadcast is queued for later when the socket is down.
                        if (courseDetailsModel.teamId != null && SocketManager.isConnected()) {
                            var data: JsonObject? = null
                            // Bounds check so get(selectHole - 1) cannot run past the end of
                            // roundData.
                            if ((selectHole - 1) < (tournamentRoundDetails?.roundData!!.size)) {
                                data =
                                    tournamentRoundDetails?.roundData?.get(selectHole - 1)
                                        ?.toJson()
                                // The payload is {"roundData": [hole JSON with team_id added]},
                                // sent under the "holes-update" event.
                                data?.addProperty(
                                    "team_id",
                                    courseDetailsModel.teamId
                                )

                                val array = JsonArray()
                                array.add(data)

                                val jsonObject = JsonObject()
                                jsonObject.add("roundData", array)

                                if (data != null) {
                                    SocketManager.sendMessage(
                                        "holes-update",
                                        jsonObject
                                    )
                                }
                            }
                        }

                    }

                    else -> {

                    }
                }


            }

            override fun onDataSetChangedFailure(
                realmTransactionType: RealmTransactionType,
                exception: Exception
            ) {
                // Failures are only logged. The sheet stays open and no feedback is shown to the
                // user.
                Log.e("realmError", exception.toString())
            }

        })
    }

    private fun setUpLanguage() {
        // When languageModel is null, the labels keep the text from the layout.
        languageModel?.let {

            tvHeader?.text = it.add_or_edit_score
            tvScoreText?.text = it.score
            tvPuttsText?.text = it.putts
            btnSaveScore?.text = it.save
        }
    }

    private fun initViewModel() {
        // Without an activity there is no shared view model. The LiveData post and the observer
        // then both do nothing, and only the toast signals the problem.
        if (activity != null) {
            viewerViewModel =
                ViewModelProvider(requireActivity())[ViewerViewModel::class.java]
        } else {
            Toast.makeText(ctx, "Null Activity", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Loads the selected hole's stored values into the working fields and the views. It runs at
     * startup, after each hole pick and on every LiveData update, so unsaved +/- edits are
     * replaced each time it runs.
     */
    private fun setUpUi() {
        if (tournamentRoundDetails != null) {
            // The values are reset first so a hole with no matching entry shows zeros instead of
            // the previous hole's numbers.
            strokes = 0
            par = 0
            putts = 0
            tDistance = 0
            for (scoreData in tournamentRoundDetails?.roundData!!) {
                // Finds the entry by hole number, not by index, and stops at the first match.
                if (scoreData == null || selectHole != scoreData.hole) continue
                strokes = scoreData.strokes ?: 0
                putts = scoreData.putts ?: 0
                par = scoreData.par ?: 0
                tDistance = scoreData.tBoxDistance
                break
            }

            // No score entered yet: default to par
            if (strokes == 0) {
                strokes = par
                putts = if (strokes > 2) 2 else 0
            }
            tvStrokes?.text = strokes.toString()
            tvPutts?.text = putts.toString()

            // Builds labels such as "PAR 4" and "YARDS 380". Locale.ROOT keeps the uppercasing
            // independent of the device locale.
            tvPar?.text =
                ((languageModel?.par?.uppercase(Locale.ROOT)
                    ?: "PAR") + " " + par)
            tvDistance?.text =
                ((languageModel?.yards?.uppercase(Locale.ROOT)
                    ?: "YARDS") + " " + tDistance)

        }
    }

    private fun init(contentView: View?) {
        rvHoleNumber = contentView?.findViewById(R.id.rv_hole_number)
        btnSaveScore = contentView?.findViewById(R.id.btn_save_score)
        rlMinusStrokes = contentView?.findViewById(R.id.rl_minus)
        rlPlusStrokes = contentView?.findViewById(R.id.rl_plus)
        tvStrokes = contentView?.findViewById(R.id.tv_strokes)
        tvPar = contentView?.findViewById(R.id.tv_scorecard_par)
        tvDistance = contentView?.findViewById(R.id.tv_scorecard_distance)

        tvHeader = contentView?.findViewById(R.id.tv_leaderboard_text)
        tvScoreText = contentView?.findViewById(R.id.score_text)
        clScorecardBlock2 = contentView?.findViewById(R.id.cl_scorecard_block_2)
        tvPutts = contentView?.findViewById(R.id.tv_putts)
        tvPuttsText = contentView?.findViewById(R.id.putts_text)
        rlPlusPutts = contentView?.findViewById(R.id.rl_plus2)
        rlMinusPutts = contentView?.findViewById(R.id.rl_minus2)

        // Makes sure the putts block is visible whatever the layout's default is.
        clScorecardBlock2?.visibility = View.VISIBLE
    }

    private fun initAdapter() {
        selectHoleAdapter = SelectHoleNumberAdapter(
            holeNumberList,
            object : SelectHoleNumberAdapter.OnClickListenerOnHole {
                // Clicks outside the list, or on the hole that is already selected, are ignored.
                // Otherwise every item is cleared, the tapped one is marked, and selectHole takes
                // its value (1 if the value is null).
                override fun onHoleNumberClick(position: Int) {

                    if (position < holeNumberList.size && position > -1) {
                        if (!holeNumberList[position].isClicked) {
                            holeNumberList.forEach {
                                it.isClicked = false
                            }
                            selectHole = holeNumberList[position].value ?: 1
                            holeNumberList[position].isClicked = true
                            // Setting the adapter again makes the RecyclerView rebind every item,
                            // so the highlight moves to the tapped hole.
                            rvHoleNumber?.adapter = selectHoleAdapter
                            // Scrolls so the item before the selection becomes the first visible
                            // item. This keeps the selected hole off the left edge, matching the
                            // scroll position used in addDataToHoleNumber.
                            rvHoleNumber?.scrollToPosition(position - 1)
                            setUpUi()
                        }
                    }
                }
            })
    }

    /**
     * Rebuilds the hole strip from roundData, taking the list indices in the half-open range
     * [startHole, lastHole).
     */
    private fun addDataToHoleNumber() {
        holeNumberList.clear()
        var startHole = 0
        // By default every roundData entry is included. totalHole is used only when roundData is
        // null, and the later roundData!! requires it to be present.
        var lastHole = tournamentRoundDetails?.roundData?.size
            ?: courseDetailsModel.totalHole
        // Applies only to nine-hole play on a course with more than nine holes. "FRONT 9" keeps
        // indices 0-8. "BACK 9" keeps index 9 to the end. Any other roundType sets lastHole to 0,
        // which leaves the strip empty.
        if (courseDetailsModel.isNineHole == true && courseDetailsModel.totalHole > 9) {
            val roundType = courseDetailsModel.roundType
            if (roundType == "FRONT 9") {
                lastHole = 9
            } else if (roundType == "BACK 9") {
                startHole = 9
                lastHole = tournamentRoundDetails?.roundData?.size
                    ?: courseDetailsModel.totalHole
            } else {
                lastHole = 0
            }
        }

        // The value is the list size before the add, so it points at the item just before the
        // selected hole. For example, in a FRONT 9 round with selectHole 5, four items already
        // precede it, giving 3. If the selected hole is the first item, the value is -1.
        var scrollPosition = 0
        tournamentRoundDetails?.roundData!!.forEachIndexed { index, holeData ->
            if (index in startHole until lastHole) { // Filter based on startHole and lastHole
                if (holeData?.hole == selectHole) {
                    scrollPosition = holeNumberList.size - 1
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
        rvHoleNumber?.let {
            // The strip is sized to show at most three holes at once. A round with only two listed
            // holes is sized to two.
            setRecyclerViewWidth(
                it,
                if (holeNumberList.size < 3) holeNumberList.size else 3
            )
        }
        rvHoleNumber?.scrollToPosition(scrollPosition)
    }

    /**
     * Opens the sheet fully expanded. Setting skipCollapsed means dragging it down dismisses it
     * instead of stopping at the peek height.
     */
    private fun setupFullHeight(bottomSheetDialog: BottomSheetDialog) {
        val bottomSheet =
            bottomSheetDialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)!!
        val behavior = BottomSheetBehavior.from(bottomSheet)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        behavior.skipCollapsed = true
    }

    override fun onStart() {
        // The listener is set before super.onStart(), which is the call that shows the dialog, so
        // it is in place when the show event fires.
        dialog?.setOnShowListener { dialogInterface ->
            setupFullHeight(dialogInterface as BottomSheetDialog)
        }
        super.onStart()
    }

    /**
     * All four steppers keep strokes between 1 and 99, putts at 0 or more, and putts strictly less
     * than strokes.
     */
    private fun onClicks() {
        rlMinusStrokes?.setOnClickListener {
            val tvStrokes = tvStrokes?.text.toString().toInt()
            // A minus press is only allowed from 2 to 99, so strokes never drop below 1.
            if (tvStrokes in 2..99) {
                strokes = tvStrokes - 1
                this.tvStrokes?.text = strokes.toString()
                // Lowering strokes pulls putts down with it. For example, 3 strokes with 2 putts
                // becomes 2 strokes with 1 putt.
                if (putts >= strokes) {
                    putts = strokes - 1
                    tvPutts?.text = putts.toString()
                }
            }
        }

        rlPlusStrokes?.setOnClickListener {
            val tvStrokes = tvStrokes?.text.toString().toInt()
            // A plus press is only allowed from 0 to 98, so strokes top out at 99.
            if (tvStrokes in 0..98) {
                strokes = tvStrokes + 1
                this.tvStrokes?.text = strokes.toString()
                if (putts >= strokes) {
                    putts = strokes - 1
                    tvPutts?.text = putts.toString()
                }
            }
        }

        rlPlusPutts?.setOnClickListener {
            val tvPutts = tvPutts?.text.toString().toInt()
            val temPutts = tvPutts + 1
            // A putt is only added while the new count stays below strokes. With 1 stroke, putts
            // are fixed at 0.
            if (temPutts < strokes) {
                putts = temPutts
                this.tvPutts?.text = putts.toString()
            }
        }

        rlMinusPutts?.setOnClickListener {
            val tvPutts = tvPutts?.text.toString().toInt()
            val temPutts = tvPutts - 1
            // Putts stop at 0.
            if (temPutts > -1) {
                putts = temPutts
                this.tvPutts?.text = putts.toString()
            }
        }

        btnSaveScore?.setOnClickListener {
            // Zero strokes means nothing was entered, so only the localized "enter score" toast is
            // shown.
            if (strokes > 0) {

                val currentRoundDetails = tournamentRoundDetails

                if (currentRoundDetails != null) {

                    val scoreDataModel = ScoreDataModel()


                    scoreDataModel.par = par

                    scoreDataModel.hole = selectHole
                    scoreDataModel.strokes = strokes
                    scoreDataModel.putts = putts
                    // Net strokes subtract the handicap allowance stored on the hole entry at
                    // index selectHole - 1. For example, 6 strokes with an allowance of 1 gives 5.
                    scoreDataModel.net_strokes =
                        strokes - (currentRoundDetails.roundData?.get(selectHole - 1)?.handicap_allowances
                            ?: 0)
                    scoreDataModel.isCompleted = true
                    // An ace (1 stroke) blocks every other gross flag. Otherwise exactly one flag
                    // is set from par - strokes: 0 par, 1 birdie, 2 eagle, 3 albatross, -1 bogey,
                    // -2 double bogey, -3 triple bogey, below -3 over. For example, par 4 and 6
                    // strokes gives -2, a double bogey.
                    scoreDataModel.user_ace =
                        if (strokes == 1) 1 else 0
                    scoreDataModel.user_par =
                        if (par - strokes == 0 && scoreDataModel.user_ace == 0) 1 else 0
                    scoreDataModel.user_birdie =
                        if (par - strokes == 1 && scoreDataModel.user_ace == 0) 1 else 0
                    scoreDataModel.user_eagle =
                        if (par - strokes == 2 && scoreDataModel.user_ace == 0) 1 else 0
                    scoreDataModel.user_albatross =
                        if (par - strokes == 3 && scoreDataModel.user_ace == 0) 1 else 0
                    scoreDataModel.user_bogey =
                        if (par - strokes == -1 && scoreDataModel.user_ace == 0) 1 else 0
                    scoreDataModel.user_double_bogey =
                        if (par - strokes == -2 && scoreDataModel.user_ace == 0) 1 else 0
                    scoreDataModel.user_triple_bogey =
                        if (par - strokes == -3 && scoreDataModel.user_ace == 0) 1 else 0
                    scoreDataModel.user_over =
                        if (par - strokes < -3 && scoreDataModel.user_ace == 0) 1 else 0
                    // Fairway and approach values are copied from the stored hole, so saving from
                    // this sheet keeps whatever was recorded there. The "Given" flags are true if
                    // any of the copied values is above 0.
                    scoreDataModel.isPuttsGiven = putts > 0
                    scoreDataModel.fairwayRight =
                        currentRoundDetails.roundData?.get(selectHole - 1)?.fairwayRight ?: 0
                    scoreDataModel.fairwayLeft =
                        currentRoundDetails.roundData?.get(selectHole - 1)?.fairwayLeft ?: 0
                    scoreDataModel.fairwayCenter =
                        currentRoundDetails.roundData?.get(selectHole - 1)?.fairwayCenter ?: 0
                    scoreDataModel.isFairwaysGiven =
                        scoreDataModel.fairwayRight > 0 || scoreDataModel.fairwayCenter > 0 || scoreDataModel.fairwayLeft > 0

                    scoreDataModel.approach_position_green =
                        currentRoundDetails.roundData?.get(selectHole - 1)?.approach_position_green
                            ?: 0
                    scoreDataModel.approach_position_left =
                        currentRoundDetails.roundData?.get(selectHole - 1)?.approach_position_left
                            ?: 0
                    scoreDataModel.approach_position_long =
                        currentRoundDetails.roundData?.get(selectHole - 1)?.approach_position_long
                            ?: 0
                    scoreDataModel.approach_position_short =
                        currentRoundDetails.roundData?.get(selectHole - 1)?.approach_position_short
                            ?: 0
                    scoreDataModel.approach_position_right =
                        currentRoundDetails.roundData?.get(selectHole - 1)?.approach_position_right
                            ?: 0

                    scoreDataModel.isGirGiven =
                        scoreDataModel.approach_position_green > 0 ||
                                scoreDataModel.approach_position_left > 0 ||
                                scoreDataModel.approach_position_long > 0 ||
                                scoreDataModel.approach_position_short > 0 ||
                                scoreDataModel.approach_position_right > 0

                    scoreDataModel.isCompleted = strokes > 0
                    scoreDataModel.user_ace =
                        if (strokes == 1) 1 else 0
                    scoreDataModel.user_par =
                        if (par - strokes == 0 && scoreDataModel.user_ace == 0) 1 else 0
                    scoreDataModel.user_birdie =
                        if (par - strokes == 1 && scoreDataModel.user_ace == 0) 1 else 0
                    scoreDataModel.user_eagle =
                        if (par - strokes == 2 && scoreDataModel.user_ace == 0) 1 else 0
                    scoreDataModel.user_albatross =
                        if (par - strokes == 3 && scoreDataModel.user_ace == 0) 1 else 0
                    scoreDataModel.user_bogey =
                        if (par - strokes == -1 && scoreDataModel.user_ace == 0) 1 else 0
                    scoreDataModel.user_double_bogey =
                        if (par - strokes == -2 && scoreDataModel.user_ace == 0) 1 else 0
                    scoreDataModel.user_triple_bogey =
                        if (par - strokes == -3 && scoreDataModel.user_ace == 0) 1 else 0
                    scoreDataModel.user_over =
                        if (par - strokes < -3 && scoreDataModel.user_ace == 0) 1 else 0
                    // The net flags follow the same rules applied to net_strokes. For example, par
                    // 4, 6 strokes and an allowance of 1 gives net 5, a net bogey, while the gross
                    // flag says double bogey.
                    scoreDataModel.net_user_ace =
                        if (scoreDataModel.net_strokes == 1) 1 else 0
                    scoreDataModel.net_user_par =
                        if (par - scoreDataModel.net_strokes == 0 && scoreDataModel.net_user_ace == 0) 1 else 0
                    scoreDataModel.net_user_birdie =
                        if (par - scoreDataModel.net_strokes == 1 && scoreDataModel.net_user_ace == 0) 1 else 0
                    scoreDataModel.net_user_eagle =
                        if (par - scoreDataModel.net_strokes == 2 && scoreDataModel.net_user_ace == 0) 1 else 0
                    scoreDataModel.net_user_albatross =
                        if (par - scoreDataModel.net_strokes == 3 && scoreDataModel.net_user_ace == 0) 1 else 0
                    scoreDataModel.net_user_bogey =
                        if (par - scoreDataModel.net_strokes == -1 && scoreDataModel.net_user_ace == 0) 1 else 0
                    scoreDataModel.net_user_double_bogey =
                        if (par - scoreDataModel.net_strokes == -2 && scoreDataModel.net_user_ace == 0) 1 else 0
                    scoreDataModel.net_user_triple_bogey =
                        if (par - scoreDataModel.net_strokes == -3 && scoreDataModel.net_user_ace == 0) 1 else 0
                    scoreDataModel.net_user_over =
                        if (par - scoreDataModel.net_strokes < -3 && scoreDataModel.net_user_ace == 0) 1 else 0

                    // GIR LOGIC
                    if (!scoreDataModel.isGirGiven) {
                        if (scoreDataModel.user_par == 1 && scoreDataModel.putts == 2) {
                            scoreDataModel.approach_position_green = 1
                            scoreDataModel.isGirGiven = true
                        } else if (scoreDataModel.user_birdie == 1 && scoreDataModel.putts == 1) {
                            scoreDataModel.approach_position_green = 1
                            scoreDataModel.isGirGiven = true
                        } else if (scoreDataModel.par == 5 && scoreDataModel.user_birdie == 1 && scoreDataModel.putts == 2) {
                            scoreDataModel.approach_position_green = 1
                            scoreDataModel.isGirGiven = true
                        }
                    }

                    // Writes the score under the round's _id and the _id of the hole entry at
                    // index selectHole - 1, passing courseDetailsModel.isCombine. A successful
                    // UPDATE comes back through the listener set up in initRealm.
                    realmDataBaseProvider?.insertOrUpdateScore(
                        scoreDataModel,
                        tournamentRoundDetails?._id ?: "",
                        tournamentRoundDetails?.roundData?.get(selectHole - 1)?._id!!,
                        courseDetailsModel.isCombine
                    )

                    // The caller gets the model as soon as the write is requested, without waiting
                    // for the Realm callback. The sheet is not dismissed here.
                    onItemChangeListener.onItemChanged(scoreDataModel)
                }
            } else showToast(languageModel?.enter_score ?: "Enter score")
        }
    }

    /**
     * Inflates one hole item outside any parent and measures it with no size limits to get its
     * natural width. The RecyclerView is then set to exactly numberOfItems of those widths.
     */
    private fun setRecyclerViewWidth(recyclerView: RecyclerView, numberOfItems: Int) {
        val itemView = LayoutInflater.from(context)
            .inflate(R.layout.rv_hole_number_single_block, null)
        val viewHolder = SelectHoleNumberAdapter.ViewHolder(itemView)

        viewHolder.itemView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val itemWidth = viewHolder.itemView.measuredWidth

        val layoutParams = recyclerView.layoutParams
        layoutParams.width = itemWidth * numberOfItems
        recyclerView.layoutParams = layoutParams
    }

    /**
     * Implemented by whoever opens the sheet. It receives each ScoreDataModel built when Save is
     * pressed.
     */
    interface OnItemChangeListener {
        fun onItemChanged(scoreDataModel: ScoreDataModel)
    }

    private fun observeAllScoreChange() {
        // Observes with the fragment as lifecycle owner, so updates stop when the fragment is
        // destroyed. Each update replaces the cached round and reloads the selected hole's values
        // into the views.
        viewerViewModel?.scoreUpdateLiveData?.observe(this) { listOfPlayer ->
            tournamentRoundDetails = listOfPlayer

            setUpUi()
        }
    }

}
