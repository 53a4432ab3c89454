/*
 * Shows the running scorecard for a golf round that can combine up to four course names, and lets
 * the player switch between front nine, back nine and all holes. Score updates and hole changes
 * arrive as LiveData from an activity-scoped ViewerViewModel. Each one rebuilds summeryList from
 * the round's per-hole data for the selected hole range, refreshes the shared adapter, and
 * recomputes the totals row. The range is kept in start and end so that later refreshes reuse the
 * player's last choice. The fragment also handles device reconnect status, toggles the post-round
 * email setting through a profile update call, and posts end or continue round events back to the
 * view model.
 */
package com.jalsano.ui.fragments.combine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.jalsano.R
import com.jalsano.apiService.CustomApiCallWithHeader
import com.jalsano.data.GlobalParams
import com.jalsano.data.GlobalParams.Companion.courseDetailsModel
import com.jalsano.data.GlobalParams.Companion.isTournament
import com.jalsano.data.GlobalParams.Companion.languageModel
import com.jalsano.data.GlobalParams.Companion.userSettingModel
import com.jalsano.data.ReconnectStatus
import com.jalsano.data.ScoreCardSummeryModel
import com.jalsano.realm.OnRealmDataSetChangeListener
import com.jalsano.realm.RealmDataBaseProvider
import com.jalsano.realm.RealmRoundDetailsModel
import com.jalsano.realm.RealmTransactionType
import com.jalsano.ui.ReportProblemActivity
import com.jalsano.ui.adapter.ScorecardSummeryAdapter
import com.jalsano.ui.custom.CustomProgressDialog
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.jalsano.utils.showToast
import com.google.android.material.imageview.ShapeableImageView
import com.google.gson.JsonObject

import org.json.JSONObject

/**
 * Holds its views as nullable fields filled in initView. Shared round state lives in GlobalParams
 * companions such as courseDetailsModel and userSettingModel, so changes made here, like
 * isNineHole, are seen by other screens.
 */
class CombineScoreCardFragment : Fragment() {

    /**
     * Set in onAttach, so it is ready before onCreate and initViewModel use it for the fallback
     * toast.
     */
    private lateinit var ctx: Context

    private var tvTotalCalculatedScore: TextView? = null
    private var tvTotalStrokes: TextView? = null
    private var tvCourseName1: TextView? = null

    /**
     * Its adapter is created in initAdapter over summeryList.
     */
    private var rvScoreCardSummery: RecyclerView? = null

    private var rgScoreCardHoleType: RadioGroup? = null
    private var rdFront9: RadioButton? = null
    private var rdBack9: RadioButton? = null
    private var rd18Holes: RadioButton? = null

    private var scorecardSummeryAdapter: ScorecardSummeryAdapter? = null
    /**
     * The same list instance is handed to the adapter, so filterSummeryList clears and refills it
     * in place and then only notifies, without replacing it.
     */
    private val summeryList: ArrayList<ScoreCardSummeryModel> = arrayListOf()

    /**
     * start and end are zero-based indices into roundData, with end exclusive. For example, FRONT
     * 9 is 0 to 9, covering indices 0 through 8, and BACK 9 is 9 to 18.
     */
    private var start = 0
    private var end = 0

    private var tvAnd: TextView? = null
    private var tvCourseName2: TextView? = null
    private var tvCourseName3: TextView? = null
    private var tvCourseName4: TextView? = null
    private var btnEndRound: AppCompatButton? = null
    private var btnContinueRound: AppCompatButton? = null
    private var realmDataBaseProvider: RealmDataBaseProvider? = null
    private var tvReportBug: TextView? = null

    private var nsvScorecard: NestedScrollView? = null

    private var viewModel: ViewerViewModel? = null
    /**
     * Null until the first scoreUpdateLiveData value arrives. Hole changes and filtering do
     * nothing to the list while it is null.
     */
    private var roundDetailsModel: RealmRoundDetailsModel? = null

    private var tvTotalOutPar: TextView? = null
    private var tvTotalOutScore: TextView? = null
    private var tvTotalOutPutts: TextView? = null
    private var tvTotalOutHoleFairway: TextView? = null
    private var tvTotalOutFairway: TextView? = null
    private var tvTotalOutHoleGir: TextView? = null
    private var tvTotalOutGir: TextView? = null

    private var ivReconnectCross: ImageView? = null
    private var btnReconnect: AppCompatButton? = null
    private var clReconnectBlock: ConstraintLayout? = null
    /**
     * Kept so the exact same instance can be removed before re-registering and again in onDestroy,
     * because it is attached with observeForever and has no lifecycle owner.
     */
    private var reconnectObserver: Observer<ReconnectStatus>? = null

    internal var icCheckbox: ShapeableImageView? = null
    internal var progressBar: CustomProgressDialog? = null

    /**
     * Its tag holds 1 when post-round email is on and 0 when it is off. The click handler reads
     * the tag to decide which value to send.
     */
    internal var rlPostRound: RelativeLayout? = null
    private var tvPostRoundText: TextView? = null

    override fun onAttach(context: Context) {
        ctx = context
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate. The activity is already attached at this point, so
        // requireActivity can scope the view model to it. The isTournament flag is also reset
        // globally for this screen.
        initViewModel()
        isTournament = false
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // initView runs here, which also wires the post-round toggle. Everything that depends on
        // the view lifecycle owner is left to onViewCreated.
        val view: View = inflater.inflate(R.layout.fragment_scorecard, container, false)
        initView(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The order here matters. The Realm provider must exist before hole-change events can
        // reload the round. The progress dialog is created last, but it is only used from user
        // clicks, which cannot happen before this method returns.
        initRealm()
        setUpLanguage()
        onScoreUpdateListener()
        onHoleChangeListener()
        onClicks()
        initAdapter()
        observeReconnectionAll()
        progressBar = CustomProgressDialog(context)
        super.onViewCreated(view, savedInstanceState)
    }

    private fun initView(view: View) {
        tvTotalCalculatedScore = view.findViewById(R.id.tv_avg_score)
        tvTotalStrokes = view.findViewById(R.id.tv_total_score)
        tvCourseName1 = view.findViewById(R.id.tv_course_name1)
        tvCourseName2 = view.findViewById(R.id.tv_course_name2)
        tvAnd = view.findViewById(R.id.tv_and)
        tvCourseName3 = view.findViewById(R.id.tv_course_name1_1)
        tvCourseName4 = view.findViewById(R.id.tv_course_name2_2)
        rgScoreCardHoleType = view.findViewById(R.id.rg_scorecard_hole_type)
        rvScoreCardSummery = view.findViewById(R.id.rv_scorecard_summery)
        btnEndRound = view.findViewById(R.id.btn_end_round)
        btnContinueRound = view.findViewById(R.id.btn_continue_round)
        tvReportBug = view.findViewById(R.id.tv_report_bug)
        nsvScorecard = view.findViewById(R.id.nsv_scorecard)

        tvTotalOutPar = view.findViewById(R.id.tv_total_par)
        tvTotalOutScore = view.findViewById(R.id.tv_total_out_score)
        tvTotalOutPutts = view.findViewById(R.id.tv_total_out_putts)
        tvTotalOutHoleFairway = view.findViewById(R.id.tv_total_hole_fairway)
        tvTotalOutFairway = view.findViewById(R.id.tv_total_fairway)
        tvTotalOutHoleGir = view.findViewById(R.id.tv_total_hole_gir)
        tvTotalOutGir = view.findViewById(R.id.tv_total_gir)

        ivReconnectCross = view.findViewById(R.id.iv_reconnect_cross)
        btnReconnect = view.findViewById(R.id.btn_reconnect)
        clReconnectBlock = view.findViewById(R.id.cl_reconnect_block)

        // These extra course-name views are always shown on this screen, because it can display up
        // to four course names.
        tvAnd?.visibility = View.VISIBLE
        tvCourseName3?.visibility = View.VISIBLE
        tvCourseName4?.visibility = View.VISIBLE

        rdFront9 = view.findViewById(R.id.rd_front9)
        rdBack9 = view.findViewById(R.id.rd_back9)
        rd18Holes = view.findViewById(R.id.rd_all_holes)

        icCheckbox = view.findViewById(R.id.iv_post_round)
        rlPostRound = view.findViewById(R.id.rl_post_round)
        tvPostRoundText = view.findViewById(R.id.tv_post_round_text)

        // Applies the stored post-round preference to the checkbox now. It also installs the
        // toggle's click handler.
        postRoundShow()
    }

    private fun initAdapter() {

        // A tapped row is mapped back to a hole number through summeryList. Only holes above 9
        // post anything, and they post the hole minus 9. For example, hole 12 posts 3, while a tap
        // on hole 5 posts nothing.
        val listeners = object : ScorecardSummeryAdapter.OnSelectScorecardHoleListener
        {
            override fun onSelectScorecard(position: Int) {

                // Guards against positions that are stale after the list was refilled with a
                // shorter range.
                if (position < summeryList.size && position > -1) {
                    if (summeryList[position].hole > 9)
                        viewModel?.onSelectScorecardHoleLiveData?.postValue(summeryList[position].hole - 9)

                }

            }
        }
        scorecardSummeryAdapter = ScorecardSummeryAdapter(summeryList, ctx, listeners)
        rvScoreCardSummery?.adapter = scorecardSummeryAdapter
    }

    private fun postRoundShow() {
        // When the setting is off, the whole row is hidden and no click handler is installed.
        if (userSettingModel.isPostRoundShow) {
            rlPostRound?.visibility = View.VISIBLE
            tvPostRoundText?.text = languageModel?.to_receive_your_post_round
            if (userSettingModel.postRoundEmail) {
                rlPostRound?.tag = 1
                icCheckbox?.setImageResource(R.drawable.tick_square)
            } else {
                rlPostRound?.tag = 0
                icCheckbox?.setImageResource(R.drawable.tick_square_empty)
            }

            rlPostRound?.setOnClickListener {
                // The request sends the opposite of the current state. A tag of 0 (off) sends
                // true, and any other tag sends false.
                if (rlPostRound?.tag == 0) {
                    userPostScoreUpdate(true)
                } else {
                    userPostScoreUpdate(false)
                }
            }
        } else {
            rlPostRound?.visibility = View.GONE
        }
    }

    /**
     * Sends the new post-round email flag to the profile update endpoint. Only after a 200
     * response does it change the global userSettingModel, the tag and the checkbox icon, so a
     * failed call leaves the UI showing the old state. The progress dialog is dismissed on every
     * path, including exceptions thrown while building the call.
     */
    private fun userPostScoreUpdate(clickCheck: Boolean) {
        try {
            progressBar?.show()

            val settingsBody = JsonObject()

            // The key is a single dotted string naming the nested customize_settings field. It is
            // not a nested JSON object.
            settingsBody.addProperty("customize_settings.post_round_email", clickCheck)

            // Authenticates with the access token kept on the global courseDetailsModel.
            CustomApiCallWithHeader(
                context,
                "https://golf-api.example/api/user/update-profile",
                settingsBody,
                courseDetailsModel.accessToken,
                CustomApiCallWithHeader.RESTActions.POST,
                object : CustomApiCallWithHeader.ResponseCallback {
                    override fun onSuccess(response: String?, statusCode: Int) {
                        if (statusCode == 200) { // settings updated successfully

                            userSettingModel.postRoundEmail = clickCheck

                            if (clickCheck) {
                                rlPostRound?.tag = 1
                                icCheckbox?.setImageResource(R.drawable.tick_square)
                            } else {
                                rlPostRound?.tag = 0
                                icCheckbox?.setImageResource(R.drawable.tick_square_empty)
                            }

                            progressBar?.dismiss()
                        } else { // error updating settings
                            // For a non-200 reply, the code tries to read a "message" field from a
                            // JSON body. A body that does not parse gives null, so the generic
                            // text is shown instead.
                            val errorMsg = if (response != null) {
                                runCatching { JSONObject(response.toString()).getString("message") }.getOrNull()
                            } else {
                                null
                            }
                            this@CombineScoreCardFragment.showToast(
                                errorMsg
                                    ?: "Unable to Post Score"
                            )
                            progressBar?.dismiss()
                        }
                    }

                    // updating settings failed
                    override fun onFailure(e: Exception) {
                        // Network-level failures show the localized no-connection text, or an
                        // empty string when no language model is loaded.
                        this@CombineScoreCardFragment.showToast(
                            GlobalParams.languageModel?.no_internet_connection ?: ""
                        )
                        progressBar?.dismiss()
                    }
                }
            )
        } catch (e: Exception) {
            e.printStackTrace()
            progressBar?.dismiss()
        }
    }


    /**
     * Despite its name, this runs on every score update through setUpUI. It rewrites the course
     * names and resets the radio selection and range from courseDetailsModel each time.
     */
    private fun setUpUIFirstTime() {

        tvCourseName1?.text = courseDetailsModel.s1
        tvCourseName2?.text = courseDetailsModel.s2

        tvCourseName3?.text = courseDetailsModel.s3
        tvCourseName4?.text = courseDetailsModel.s4

        // Nine-hole rounds are pinned to the half that was played. Any other roundType value falls
        // back to all 18 holes. Full rounds always reset to all holes.
        if (courseDetailsModel.isNineHole == true) {


            when (courseDetailsModel.roundType) {
                "BACK 9" -> {
                    // Calling check here can fire the radio listener in onClicks before start and
                    // end are set. For nine-hole rounds that listener does not filter, and setUpUI
                    // filters again with the final range in any case.
                    rgScoreCardHoleType?.check(R.id.rd_back9)
                    start = 9
                    end = 18
                }

                "FRONT 9" -> {
                    rgScoreCardHoleType?.check(R.id.rd_front9)
                    start = 0
                    end = 9
                }

                else -> {
                    start = 0
                    end = 18
                    rgScoreCardHoleType?.check(R.id.rd_all_holes)
                }
            }

        } else {
            rgScoreCardHoleType?.check(R.id.rd_all_holes)
            start = 0
            end = 18
        }
    }

    private fun onClicks() {

        // Only full rounds actually refilter when the selection changes. For nine-hole rounds, a
        // tap on the other half or on all holes is snapped back to the played half. That snap-back
        // check fires this listener once more with the matching id, which then takes no further
        // action, so it does not loop.
        rgScoreCardHoleType?.setOnCheckedChangeListener { _, i ->

            if (i == R.id.rd_front9) {
                if (courseDetailsModel.isNineHole == true) {
                    if (courseDetailsModel.roundType == "BACK 9") {
                        rgScoreCardHoleType?.check(R.id.rd_back9)
                    }
                } else {
                    filterSummeryList(0, 9)
                }
            } else if (i == R.id.rd_back9) {

                if (courseDetailsModel.isNineHole == true) {
                    if (courseDetailsModel.roundType == "FRONT 9") {
                        rgScoreCardHoleType?.check(R.id.rd_front9)
                    }
                } else {
                    filterSummeryList(9, 18)
                }

            } else if (i == R.id.rd_all_holes) {
                // If a nine-hole round has a roundType other than FRONT 9 or BACK 9, this tap
                // changes nothing and the list keeps its last range.
                if (courseDetailsModel.isNineHole == true) {

                    if (courseDetailsModel.roundType == "BACK 9") {
                        rgScoreCardHoleType?.check(R.id.rd_back9)
                    } else if (courseDetailsModel.roundType == "FRONT 9") {
                        rgScoreCardHoleType?.check(R.id.rd_front9)
                    }

                } else {
                    filterSummeryList(0, 18)
                }
            }
        }


        btnEndRound?.setOnClickListener {
            // Posts false through the shared view model. What ending the round does is left to
            // that LiveData's observers.
            viewModel?.endRoundLiveData?.postValue(false)
        }

        btnContinueRound?.setOnClickListener {
            // isNineHole must be cleared before the check call. Otherwise the radio listener would
            // treat the round as nine-hole and snap back instead of filtering all 18 holes.
            btnContinueRound?.visibility = View.GONE
            courseDetailsModel.isNineHole = false
            viewModel?.continueRoundLiveData?.postValue(true)
            rgScoreCardHoleType?.check(R.id.rd_all_holes)
        }

        tvReportBug?.setOnClickListener {
            startActivity(
                Intent(
                    ctx,
                    ReportProblemActivity::class.java
                )
            )
        }

    }

    private fun initRealm() {
        // Used here only to re-read the current round when the hole changes. The change callbacks
        // take no action.
        realmDataBaseProvider = RealmDataBaseProvider()
        realmDataBaseProvider?.init(object : OnRealmDataSetChangeListener {
            override fun onDataSetChangedSuccess(transactionType: RealmTransactionType) {

            }

            override fun onDataSetChangedFailure(
                transactionType: RealmTransactionType,
                e: Exception
            ) {

            }
        })
    }

    private fun initViewModel() {
        // Scopes the view model to the host activity, so this fragment shares LiveData with the
        // activity and its other fragments. Without an activity, only a toast is shown and
        // viewModel stays null, which makes every later observer and post a no-op.
        if (activity != null) {
            viewModel = ViewModelProvider(requireActivity())[ViewerViewModel::class.java]
        } else {
            Toast.makeText(
                ctx,
                "Null Activity",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun onHoleChangeListener() {
        // Ignored until a score update has supplied a round. After that, it reloads the round from
        // Realm by its _id and rebuilds the list with the player's current start and end.
        viewModel?.holeChangeLiveData?.observe(viewLifecycleOwner) {

            if (roundDetailsModel != null) {
                roundDetailsModel =
                    realmDataBaseProvider?.getCurrentRoundDetails(roundDetailsModel?._id ?: "")
                filterSummeryList(start, end)
            }
        }
    }

    private fun onScoreUpdateListener() {
        // Every emitted round replaces the stored one, including null. A null round skips the UI
        // refresh and leaves the shown list as it was.
        viewModel?.scoreUpdateLiveData?.observe(viewLifecycleOwner) {
            roundDetailsModel = it

            if (roundDetailsModel != null) {
                setUpUI()
            }

        }
    }

    private fun setUpUI() {
        setUpUIFirstTime()
        filterSummeryList(start, end)
    }

    /**
     * Totals only holes marked completed in the filtered list. A null total score means no
     * completed hole, which shows "--". Otherwise the relative score shows "E" at zero, a capped
     * "+" value when over par, or the signed value when under par. For example, 5 on a par 4 plus
     * 3 on a par 4 gives 0, which shows "E", and a total of 120 over shows "+99".
     */
    private fun calculateAvgScore() {

        var totalScore: Int? = null
        var strokes = 0
        var putts = 0

        var holeFairWay = 0
        var fairWay = 0

        var holeGir = 0
        var gir = 0

        var totalPar = 0

        summeryList.forEach {

            if (it.isHoleCompleted) {
                totalScore = (totalScore ?: 0) + (it.score - it.par)

                strokes += it.score
                // Putts of -1 mark holes with no putts entered, so they are left out of the sum.
                if (it.putts >= 0) putts += it.putts

                // gir counts completed holes and fairWay counts completed holes with par above 3.
                // These serve as the denominators shown next to the hit counts.
                gir++
                if (it.par > 3) {
                    fairWay++
                }

                // Only a center fairway counts as hit. Left or right misses and the dash icon do
                // not.
                if (it.fairway == R.drawable.fairway_center_svg) {
                    holeFairWay += 1
                }

                if (it.gir == R.drawable.gir_thik_mark) {
                    holeGir += 1
                }

                totalPar += it.par
            }
        }

        // The non-null assertions below are safe, because this branch is only reached when the
        // local var is already known to be non-null.
        if (totalScore != null) {
            if (totalScore == 0) {
                tvTotalCalculatedScore?.text = "E"
            } else if (totalScore!! > 0) {
                tvTotalCalculatedScore?.text = "+${totalScore!!.coerceAtMost(99)}"
            } else {
                tvTotalCalculatedScore?.text = "$totalScore"
            }
        } else {
            tvTotalCalculatedScore?.text = "--"
        }

        // Zero strokes shows "--" in the header, while the totals row below still prints 0.
        if (strokes > 0) {
            tvTotalStrokes?.text = "$strokes"
        } else {
            tvTotalStrokes?.text = "--"
        }

        tvTotalOutPar?.text = "$totalPar"
        tvTotalOutScore?.text = "$strokes"
        tvTotalOutPutts?.text = "$putts"

        tvTotalOutHoleFairway?.text = "$holeFairWay"
        tvTotalOutFairway?.text = "$fairWay"

        tvTotalOutHoleGir?.text = "$holeGir"
        tvTotalOutGir?.text = "$gir"
    }

    /**
     * Rebuilds summeryList with one entry per roundData index in [start, end), then notifies the
     * adapter and recomputes totals. When no round is loaded, the list is left untouched, but
     * totals are still recomputed from whatever it holds.
     */
    private fun filterSummeryList(start: Int, end: Int) {

        if (roundDetailsModel != null) {

            summeryList.clear()

            roundDetailsModel?.roundData?.indices!!.let {
                for (index in it) {

                    if (start <= index && index < end) {

                        var fairway: Int = R.drawable.gir_dash_mark
                        var gir: Int = R.drawable.gir_dash_mark

                        // Holes that are not completed yield null here, so every user_* result
                        // count below falls back to 0 for them.
                        val completedRoundData =
                            roundDetailsModel?.roundData?.get(index)
                                ?.takeIf { it.isCompleted == true }

                        val completedRoundDataUserAce = completedRoundData?.user_ace ?: 0
                        val completedRoundDataUserAlbatross = completedRoundData?.user_albatross ?: 0
                        val completedRoundDataUserBirdie = completedRoundData?.user_birdie ?: 0
                        val completedRoundDataUserBogey = completedRoundData?.user_bogey ?: 0
                        val completedRoundDataUserDoubleBogey =
                            completedRoundData?.user_double_bogey ?: 0
                        val completedRoundDataUserEagle = completedRoundData?.user_eagle ?: 0
                        val completedRoundDataUserOver = completedRoundData?.user_over ?: 0
                        val completedRoundDataUserPar = completedRoundData?.user_par ?: 0
                        val completedRoundDataUserTripleBogey =
                            completedRoundData?.user_triple_bogey ?: 0

                        // Fairway icon precedence is right, then left, then center. If fairway
                        // data was given but no flag equals 1, the icon is a dash.
                        if (roundDetailsModel?.roundData?.get(index)?.isFairwaysGiven == true) {
                            fairway =
                                if (roundDetailsModel?.roundData?.get(index)?.fairwayRight == 1) {
                                    R.drawable.fairway_right_svg
                                } else if (roundDetailsModel?.roundData?.get(index)?.fairwayLeft == 1) {
                                    R.drawable.fairway_left_svg
                                } else if (roundDetailsModel?.roundData?.get(index)?.fairwayCenter == 1) {
                                    R.drawable.fairway_center_svg
                                } else {
                                    R.drawable.gir_dash_mark
                                }
                        }

                        // When GIR data is given, approach_position_green equal to 1 shows a tick
                        // and any other value shows a cross. When no GIR data is given, the icon
                        // stays as a dash.
                        if (roundDetailsModel?.roundData?.get(index)?.isGirGiven == true) {
                            gir =
                                if (roundDetailsModel?.roundData?.get(index)?.approach_position_green == 1) {
                                    R.drawable.gir_thik_mark
                                } else {
                                    R.drawable.cross_icon
                                }

                        }

                        // The value -1 stands for putts not entered. calculateAvgScore relies on
                        // this and skips negative putts.
                        val holePutt: Int =
                            if (roundDetailsModel?.roundData?.get(index)?.isPuttsGiven == true) {
                                roundDetailsModel?.roundData?.get(index)?.putts!!
                            } else {
                                -1
                            }

                        summeryList.add(
                            ScoreCardSummeryModel(
                                roundDetailsModel?.roundData?.get(index)?.hole!!,
                                roundDetailsModel?.roundData?.get(index)?.par!!,
                                roundDetailsModel?.roundData?.get(index)?.strokes!!,
                                fairway,
                                gir,
                                holePutt,
                                completedRoundDataUserAce,
                                completedRoundDataUserAlbatross,
                                completedRoundDataUserBirdie,
                                completedRoundDataUserBogey,
                                completedRoundDataUserDoubleBogey,
                                completedRoundDataUserEagle,
                                completedRoundDataUserOver,
                                completedRoundDataUserPar,
                                completedRoundDataUserTripleBogey,
                                roundDetailsModel?.roundData?.get(index)?.isHoleVisited!!,
                                roundDetailsModel?.roundData?.get(index)?.isCompleted!!
                            )
                        )

                    }
                }
            }

            // A full refresh is needed because the list was cleared and refilled in place.
            scorecardSummeryAdapter?.notifyDataSetChanged()
        }
        calculateAvgScore()
    }

    /**
     * Uses observeForever, so status changes are handled even while the view is not active. Any
     * previous observer is removed first, so calling this again, for example when the view is
     * recreated, does not stack duplicate handlers.
     */
    private fun observeReconnectionAll() {

        reconnectObserver?.let { viewModel?.deviceReconnectLiveData?.removeObserver(it) }
        reconnectObserver = Observer { status ->
            when (status) {
                // While a reconnect attempt runs, the button is disabled and shows the connecting
                // text.
                ReconnectStatus.RECONNECT -> {

                    btnReconnect?.isClickable = false
                    btnReconnect?.isEnabled = false
                    btnReconnect?.text = getString(R.string.connecting)
                }

                // After a timeout, the button is enabled again so the player can retry.
                ReconnectStatus.TIMEOUT -> {
                    btnReconnect?.isClickable = true
                    btnReconnect?.isEnabled = true
                    btnReconnect?.text = getString(R.string.reconnect)
                }

                // CONNECTED and DISMISS both hide the block and reset the button, but only if the
                // block is currently shown.
                ReconnectStatus.CONNECTED -> {
                    clReconnectBlock?.let { clReconnectBlock ->
                        if (clReconnectBlock.visibility == View.VISIBLE) {
                            clReconnectBlock.visibility = View.GONE
                            btnReconnect?.isClickable = true
                            btnReconnect?.isEnabled = true
                            btnReconnect?.text = getString(R.string.reconnect)
                        }
                    }
                }

                // Only shows the block. The button keeps whatever state the last RECONNECT or
                // TIMEOUT set.
                ReconnectStatus.DISCONNECTED -> {
                    clReconnectBlock?.visibility = View.VISIBLE
                }

                ReconnectStatus.DISMISS -> {
                    clReconnectBlock?.let { clReconnectBlock ->
                        if (clReconnectBlock.visibility == View.VISIBLE) {
                            clReconnectBlock.visibility = View.GONE
                            btnReconnect?.isClickable = true
                            btnReconnect?.isEnabled = true
                            btnReconnect?.text = getString(R.string.reconnect)
                        }
                    }
                }

                else -> {

                }
            }
        }

        reconnectObserver?.let { viewModel?.deviceReconnectLiveData?.observeForever(it) }
    }

    /**
     * The forever observer is removed here, not in onDestroyView, so it stays attached for the
     * fragment's whole life.
     */
    override fun onDestroy() {
        reconnectObserver?.let { viewModel?.deviceReconnectLiveData?.removeObserver(it) }
        super.onDestroy()
    }

    private fun setUpLanguage() {
        // Without a loaded language model, the radio buttons, report link and end button keep
        // their layout text.
        languageModel?.let {
            rdFront9?.text = it.front_9
            rdBack9?.text = it.back_9
            rd18Holes?.text = it.`18_holes`
            tvReportBug?.text = it.report_a_problem
            btnEndRound?.text = it.end_round
        }
    }


}
