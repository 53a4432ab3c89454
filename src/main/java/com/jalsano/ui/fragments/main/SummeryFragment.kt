/*
 * Shows a round summary screen: drive distances, a nine-row score breakdown, fairway and
 * approach-position percentages with the largest share highlighted, the player's profile header,
 * and a reconnect banner. Everything comes from an activity-scoped ViewerViewModel:
 * scoreUpdateLiveData delivers a RealmRoundDetailsModel that setUpUI spreads across the views, and
 * profileSetUpLiveData redraws distance units. deviceReconnectLiveData drives the banner, and the
 * banner's own buttons post back into that same LiveData. Views are bound in onCreateView before
 * onViewCreated registers observers, and styling branches throughout on
 * GlobalParams.courseDetailsModel.isDarkMode (0, 1, 2 or other). Highlights are drawn by first
 * resetting a whole group and then marking each entry that equals the group's maximum.
 */
package com.jalsano.ui.fragments.main

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import coil.load

import com.jalsano.R
import com.jalsano.data.GlobalParams
import com.jalsano.data.ReconnectStatus
import com.jalsano.data.ScoreCardDataModel
import com.jalsano.realm.RealmRoundDataModel
import com.jalsano.realm.RealmRoundDetailsModel
import com.jalsano.realm.RealmUserProfileModel
import com.jalsano.ui.adapter.ScoreBoardAdapter
import com.jalsano.ui.custom.view.TriangleViewBottom
import com.jalsano.ui.custom.view.TriangleViewLeft
import com.jalsano.ui.custom.view.TriangleViewRight
import com.jalsano.ui.custom.view.TriangleViewTop
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.jalsano.utils.toPercentageString
import com.jalsano.utils.toProfileName
import com.jalsano.utils.toYards

import io.realm.RealmList

import java.util.ArrayList

import kotlin.math.roundToInt

/**
 * Keeps its view references as fields because the LiveData callbacks and the selection helpers
 * update them long after init. The selection helpers also depend on ctx for every color lookup.
 */
class SummeryFragment : Fragment() {

    /**
     * Shared with the host activity through ViewModelProvider(requireActivity()), so anything else
     * in that activity posting to these LiveData reaches this screen. It stays null if no activity
     * was present in onCreate. Every use is a safe call, so the observers and click handlers then
     * simply never register or fire.
     */
    private var viewModel: ViewerViewModel? = null
    private lateinit var scoreBoardText:TextView
    /**
     * Set in onAttach and never cleared. The color lookups below use ctx!!, so they rely on the
     * fragment having been attached.
     */
    private var ctx: Context? = null
    private lateinit var longestDriveText: TextView
    private lateinit var avgDriveText: TextView
    private lateinit var distancesText: TextView
    private lateinit var avgFairwayText: TextView
    private lateinit var avgGreenText: TextView
    private lateinit var tvLong: TextView
    private lateinit var tvRight: TextView
    private lateinit var tvShort: TextView
    private lateinit var tvLeft: TextView
    private lateinit var tvGreen: TextView
    private lateinit var ivProfileImg: ImageView
    private lateinit var tvProfileName: TextView
    private lateinit var tvProfileCity: TextView
    private var rvScoreCard: RecyclerView? = null
    private lateinit var tvAvgDrive: TextView
    private lateinit var tvLongestDrive: TextView
    private lateinit var tvTotalCalculatedScore: TextView
    private lateinit var tvTotalStrokes: TextView
    private lateinit var tvUnit2:TextView
    private lateinit var tvUnit1: TextView
    private lateinit var ivLeftIcon: ImageView
    private lateinit var tvLeftFairway: TextView
    private lateinit var clLeftFairway: ConstraintLayout
    private lateinit var ivCenterIcon: ImageView
    private lateinit var tvCenterFairway: TextView
    private lateinit var clCenterFairway: ConstraintLayout
    private lateinit var ivRightIcon: ImageView
    private lateinit var tvRightFairway: TextView
    private lateinit var clRightFairway: ConstraintLayout
    private lateinit var tvGreenFairwayPercentReg: TextView
    private lateinit var tvLeftFairwayPercentReg: TextView
    private lateinit var tvRightFairwayPercentReg: TextView
    private lateinit var tvLongFairwayPercentReg: TextView
    private lateinit var tvShortFairwayPercentReg: TextView
    private lateinit var clApproachGreen: ConstraintLayout
    /**
     * The cl_avg_regulation background as inflated. It is captured in init before any highlight
     * changes it, so the reset branch of onSelectApproachPosition can restore it for dark mode 1
     * and unknown modes.
     */
    private var approachGreenDefaultBackground: Drawable? = null

    /**
     * Four triangle markers around the green box. onSelectApproachPosition colors one per side to
     * mark the largest approach miss, and init pre-colors them for dark mode 1.
     */
    private lateinit var rlTopActive:TriangleViewTop
    private lateinit var rlRightActive: TriangleViewRight
    private lateinit var rlBottomActive:TriangleViewBottom
    private lateinit var rlLeftActive: TriangleViewLeft

    /**
     * Nullable, unlike most other views, so every use in the reconnect callbacks is a safe call.
     */
    private var btnReconnect: AppCompatButton? = null
    private var ivReconnectCross: ImageView? = null
    private var clReconnectBlock: ConstraintLayout? = null


    private var scoreBoardAdapter: ScoreBoardAdapter? = null
    /**
     * The same list instance is handed to ScoreBoardAdapter in init, so addDataToScoreCard mutates
     * it in place and then notifies the adapter. Assigning a new list here would leave the adapter
     * showing the old one.
     */
    private val scoreCardList = ArrayList<ScoreCardDataModel>()
    /**
     * Latest round details from scoreUpdateLiveData. Kept so the no-argument setUpProfile can
     * redraw drive distances when only the profile or unit setting changes. Null until the first
     * emission.
     */
    private var roundDetailsModel: RealmRoundDetailsModel? = null



    /**
     * initViewModel runs before super.onCreate. The fragment is already attached at this point, so
     * activity is normally non-null here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        initViewModel()
        super.onCreate(savedInstanceState)
    }

    /**
     * Inflates fragment_summery and binds every view field through init before returning, so all
     * of them are ready by onViewCreated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_summery, container, false)
        init(view)
        return view
    }

    /**
     * Order matters: setUpLanguage and addDataToScoreCard need the views bound in init, and the
     * zero-filled scorecard is drawn before scoreUpdateLiveData can deliver its latest value into
     * setUpUI. Every observer here uses viewLifecycleOwner except the reconnect one, which
     * observeReconnectionAll registers forever.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setUpLanguage()
        addDataToScoreCard()
        onScoreUpdateListener()
        profileSetUpListener()
        onClicks()
        observeReconnectionAll()

        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Both buttons feed the same deviceReconnectLiveData that observeReconnectionAll listens to,
     * so a tap updates this screen through that observer (RECONNECT disables the button, DISMISS
     * hides the banner) and any other observer sees the same status. postValue hands the value to
     * the main thread for later delivery, not synchronously.
     */
    private fun onClicks() {

        btnReconnect?.setOnClickListener {
            viewModel?.deviceReconnectLiveData?.postValue(ReconnectStatus.RECONNECT)
        }

        ivReconnectCross?.setOnClickListener {
            viewModel?.deviceReconnectLiveData?.postValue(ReconnectStatus.DISMISS)
        }

    }

    /**
     * Scopes ViewerViewModel to the activity. If no activity is present, it shows a toast and
     * leaves viewModel null.
     */
    private fun initViewModel() {
        if (activity != null) {
            viewModel = ViewModelProvider(requireActivity())[ViewerViewModel::class.java]
        } else Toast.makeText(ctx, "Null Activity", Toast.LENGTH_SHORT).show()
    }

    override fun onAttach(context: Context) {
        ctx = context
        super.onAttach(context)
    }

    /**
     * Binds every view field by id, so any lateinit field left unbound here would throw on first
     * access from the observers. Also attaches the adapter. In dark mode 1 it gives the four
     * triangles the c_E4 color that the mode-1 reset branch of onSelectApproachPosition also uses,
     * so the unselected look matches before and after the first update.
     */
    private fun init(view: View) {
        longestDriveText = view.findViewById(R.id.driving_distance_text)
        avgDriveText = view.findViewById(R.id.avg_distance_text)
        distancesText = view.findViewById(R.id.distances_text)
        scoreBoardText = view.findViewById(R.id.scoreboard_text)
        avgFairwayText = view.findViewById(R.id.drive_position_text)
        avgGreenText = view.findViewById(R.id.avg_green_reg_text)
        tvLong = view.findViewById(R.id.tv_long)
        tvShort = view.findViewById(R.id.tv_short)
        tvLeft = view.findViewById(R.id.tv_left)
        tvRight = view.findViewById(R.id.tv_right)
        tvGreen = view.findViewById(R.id.tv_green)
        tvProfileName = view.findViewById(R.id.tv_profile_name)
        ivProfileImg = view.findViewById(R.id.iv_profile)
        tvProfileCity = view.findViewById(R.id.tv_city)
        tvTotalCalculatedScore = view.findViewById(R.id.tv_calculated_score)
        tvTotalStrokes = view.findViewById(R.id.tv_total_score)
        tvLongestDrive = view.findViewById(R.id.tv_longest_drive)
        tvAvgDrive = view.findViewById(R.id.tv_avg_drive)
        clLeftFairway = view.findViewById(R.id.cl_left_fairways)
        ivLeftIcon = view.findViewById(R.id.iv_left)
        tvLeftFairway = view.findViewById(R.id.tv_left_fairway)
        clCenterFairway = view.findViewById(R.id.cl_center_fairways)
        ivCenterIcon = view.findViewById(R.id.iv_center)
        tvCenterFairway = view.findViewById(R.id.tv_center_fairway)
        clRightFairway = view.findViewById(R.id.cl_right_fairways)
        ivRightIcon = view.findViewById(R.id.iv_right)
        tvRightFairway = view.findViewById(R.id.tv_right_fairway)
        tvGreenFairwayPercentReg = view.findViewById(R.id.tv_green_percentage)
        tvLeftFairwayPercentReg = view.findViewById(R.id.tv_left_percentage)
        tvLongFairwayPercentReg = view.findViewById(R.id.tv_long_percentage)
        tvShortFairwayPercentReg = view.findViewById(R.id.tv_short_percentage)
        tvRightFairwayPercentReg = view.findViewById(R.id.tv_right_percentage)
        clApproachGreen = view.findViewById(R.id.cl_avg_regulation)
        approachGreenDefaultBackground = clApproachGreen.background
        rvScoreCard = view.findViewById(R.id.rv_scorecard)
        scoreBoardAdapter = ScoreBoardAdapter(scoreCardList, SummeryScoreBoardListener())

        rvScoreCard?.adapter = scoreBoardAdapter

        tvUnit1 = view.findViewById(R.id.tv_unit_1)
        tvUnit2 = view.findViewById(R.id.tv_unit_2)

        ivReconnectCross = view.findViewById(R.id.iv_reconnect_cross)
        btnReconnect = view.findViewById(R.id.btn_reconnect)
        clReconnectBlock = view.findViewById(R.id.cl_reconnect_block)



        rlTopActive = view.findViewById(R.id.triangle_top)
        rlBottomActive = view.findViewById(R.id.triangle_bottom)
        rlLeftActive = view.findViewById(R.id.triangle_left)
        rlRightActive = view.findViewById(R.id.triangle_right)

        if(GlobalParams.courseDetailsModel.isDarkMode ==1){
            rlTopActive.setBackgroundColor(ctx!!.getColor(R.color.c_E4))
            rlBottomActive.setBackgroundColor(ctx!!.getColor(R.color.c_E4))
            rlLeftActive.setBackgroundColor(ctx!!.getColor(R.color.c_E4))
            rlRightActive.setBackgroundColor(ctx!!.getColor(R.color.c_E4))
            rlTopActive.requestLayout()
            rlLeftActive.requestLayout()
            rlBottomActive.requestLayout()
            rlRightActive.requestLayout()
        }
    }

    /**
     * Rebuilds the nine scorecard rows in a fixed order (aces, albatross, eagles, birdies, pars,
     * bogeys, doubles, triples, over) from the given counts. Called with no arguments from
     * onViewCreated, it shows all zeros. Labels come from GlobalParams.languageModel when that is
     * set, and each label there is read with !!, so a language model missing any of them throws;
     * otherwise upper-case English labels are used.
     */
    private fun addDataToScoreCard(
        ace: Int = 0,
        albatross: Int = 0,
        eagles: Int = 0,
        birdies: Int = 0,
        pars: Int = 0,
        bogey: Int = 0,
        doubles: Int = 0,
        triple: Int = 0,
        over: Int = 0
    ) {
        // Clearing first keeps the list at exactly nine rows no matter how many updates arrive.
        scoreCardList.clear()
        if (GlobalParams.languageModel != null) {
            val languageModel = GlobalParams.languageModel
            scoreCardList.add(ScoreCardDataModel(ace, languageModel!!.aces!!))
            scoreCardList.add(ScoreCardDataModel(albatross, languageModel.albatross!!))
            scoreCardList.add(ScoreCardDataModel(eagles, languageModel.eagles!!))
            scoreCardList.add(ScoreCardDataModel(birdies, languageModel.birdies!!))
            scoreCardList.add(ScoreCardDataModel(pars, languageModel.pars!!))
            scoreCardList.add(ScoreCardDataModel(bogey, languageModel.bogies!!))
            scoreCardList.add(ScoreCardDataModel(doubles, languageModel.double!!))
            scoreCardList.add(ScoreCardDataModel(triple, languageModel.triple!!))
            scoreCardList.add(ScoreCardDataModel(over, languageModel.over!!))
            scoreBoardAdapter?.notifyDataSetChanged()
        } else {
            scoreCardList.add(ScoreCardDataModel(ace, "ACES"))
            scoreCardList.add(ScoreCardDataModel(albatross, "ALBATROSS"))
            scoreCardList.add(ScoreCardDataModel(eagles, "EAGLES"))
            scoreCardList.add(ScoreCardDataModel(birdies, "BIRDIES"))
            scoreCardList.add(ScoreCardDataModel(pars, "PARS"))
            scoreCardList.add(ScoreCardDataModel(bogey, "BOGEY"))
            scoreCardList.add(ScoreCardDataModel(doubles, "DOUBLE"))
            scoreCardList.add(ScoreCardDataModel(triple, "TRIPLE"))
            scoreCardList.add(ScoreCardDataModel(over, "OVER"))
            scoreBoardAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Any emission on profileSetUpLiveData, whatever its value, only redraws distance text and
     * unit labels through the no-argument setUpProfile. The emitted value itself is not read.
     */
    private fun profileSetUpListener() {
        viewModel?.profileSetUpLiveData?.observe(viewLifecycleOwner) {
            Log.e("profile", "called")
            setUpProfile()
        }
    }

    /**
     * Each round update is cached in roundDetailsModel and drawn by setUpUI. The embedded
     * user_profile, when present, then fills the header image, name and city. A null emission sets
     * the cache to null and draws nothing.
     */
    private fun onScoreUpdateListener() {
        viewModel?.scoreUpdateLiveData?.observe(viewLifecycleOwner) {
            roundDetailsModel = it
            roundDetailsModel?.let { centerModel ->
                setUpUI(centerModel)
                centerModel.user_profile?.let { profileModel ->
                    setUpProfile(profileModel)
                }

            }

        }
    }

    /**
     * Fills drive distances, scorecard, fairway and approach percentages and the score totals from
     * one round model. The score totals, all three fairway shares, all five approach shares and
     * roundData are read with !!, so a model with any of those null throws here. When metrics is
     * exactly "meters" the raw values are shown, otherwise toYards is applied; the unit labels
     * themselves are set in setUpProfile.
     */
    private fun setUpUI(roundDetailsModel: RealmRoundDetailsModel) {
        val metrics = GlobalParams.userSettingModel.metrics == "meters"
        if (metrics) {
            tvLongestDrive.text = roundDetailsModel.longest_drive.toString()
            // avg_drive is rounded to the nearest whole number, and a null average shows as 0.
            tvAvgDrive.text = (roundDetailsModel.avg_drive?.roundToInt() ?: 0).toString()
        } else {
            tvLongestDrive.text = roundDetailsModel.longest_drive.toYards()
            tvAvgDrive.text = roundDetailsModel.avg_drive?.let { it.toYards() } ?: "0"
        }

        addDataToScoreCard(roundDetailsModel.total_ace!!, roundDetailsModel.total_albatross!!,
            roundDetailsModel.total_eagle!!,
            roundDetailsModel.total_birdie!!,
            roundDetailsModel.total_par!!,
            roundDetailsModel.total_bogey!!,
            roundDetailsModel.total_double_bogey!!,
            roundDetailsModel.total_triple_bogey!!,
            roundDetailsModel.total_over!!
        )

        tvLeftFairway.text = roundDetailsModel.total_fairwayLeft?.let { it.toPercentageString() }
        tvRightFairway.text = roundDetailsModel.total_fairwayRight?.let { it.toPercentageString() }

        tvCenterFairway.text = roundDetailsModel.total_fairwayCenter?.let { it.toPercentageString() }

        val total_fairwayLeft = roundDetailsModel.total_fairwayLeft!!
        val total_fairwayCenter = roundDetailsModel.total_fairwayCenter!!
        val total_fairwayRight = roundDetailsModel.total_fairwayRight!!

        // 4 clears every fairway highlight before the largest share is marked
        onSelectFairway(4)

        // Highlights every fairway whose share equals the maximum, so ties mark several blocks.
        // Index i maps to position i+1 (0 left, 1 center, 2 right). Example: left 20, center 50,
        // right 50 gives max 50 and marks positions 2 and 3. With all three at zero nothing is
        // marked and the reset above stays.
        if (total_fairwayRight > 0f || total_fairwayCenter > 0f || total_fairwayLeft > 0f) {
            val arrayList = listOf(total_fairwayLeft, total_fairwayCenter, total_fairwayRight)
            val maxNumber = arrayList.max()
            for (i in arrayList.indices) {
                if (maxNumber == arrayList[i]) {
                    onSelectFairway(i + 1)
                }
            }
        }
        val green = roundDetailsModel.approach_position_green_percentage!!
        val short = roundDetailsModel.approach_position_short_percentage!!
        val long = roundDetailsModel.approach_position_long_percentage!!
        val left = roundDetailsModel.approach_position_left_percentage!!
        val right = roundDetailsModel.approach_position_right_percentage!!

        // The list order green, left, right, long, short matches onSelectApproachPosition
        // positions 0 to 4 (green box, left, right, top and bottom triangles), so the index is
        // passed directly. All markers are reset with 5 first, then every entry equal to the
        // maximum is marked. Example: green 40, left 40, long 20 marks the green box and the left
        // triangle.
        if (green > 0f || short > 0f || long > 0f || left > 0f || right > 0f) {
            val arrayList = listOf(green, left, right, long, short)
            onSelectApproachPosition(5)
            val maxNumber = arrayList.max()

            for (i in arrayList.indices) {
                if (arrayList[i] == maxNumber) {
                    onSelectApproachPosition(i)
                }
            }
        } else {
            // No positive share, so only the reset is applied and nothing appears highlighted.
            onSelectApproachPosition(5)
        }

        tvGreenFairwayPercentReg.text = roundDetailsModel.approach_position_green_percentage?.let { it.toPercentageString() }
        tvShortFairwayPercentReg.text = roundDetailsModel.approach_position_short_percentage?.let { it.toPercentageString() }
        tvLongFairwayPercentReg.text = roundDetailsModel.approach_position_long_percentage?.let { it.toPercentageString() }
        tvLeftFairwayPercentReg.text = roundDetailsModel.approach_position_left_percentage?.let { it.toPercentageString() }
        tvRightFairwayPercentReg.text = roundDetailsModel.approach_position_right_percentage?.let { it.toPercentageString() }
        calculateAvgScore(roundDetailsModel)
    }

    /**
     * No average is taken. It sums strokes minus par over holes whose isCompleted is true for the
     * relative score, and sums strokes for the stroke total; incomplete holes are skipped
     * entirely. A completed hole with null strokes makes the let yield null and the !! throw, and
     * a null par with non-null strokes throws as well.
     */
    private fun calculateAvgScore(roundDetailsModel: RealmRoundDetailsModel) {

        val data: RealmList<RealmRoundDataModel> = roundDetailsModel.roundData!!
        // Stays null until a completed hole is seen. This separates "no completed holes" (shown as
        // --) from an even score of 0 (shown as E).
        var score: Int? = null
        var scoreDiff = 0
        var totalScore = 0
        for (holeData in data) {
            if (holeData.isCompleted == true) {
                scoreDiff += holeData.strokes?.let { strokes -> strokes - holeData.par!! }!!
                score = scoreDiff

                totalScore += holeData.strokes ?: 0

            }
        }
        // Example: completed holes of par 4 with 5 strokes, par 3 with 3 and par 5 with 4 give 1 +
        // 0 - 1 = 0, shown as E, with 12 total strokes. A positive score is capped at 99 and
        // prefixed with +, so 120 shows +99. A negative score prints its own minus sign, for
        // example -3.
        if (score != null) {
            if (score == 0) {
                tvTotalCalculatedScore.text = "E"
            } else if (score > 0) {
                val scorePrint = 99.coerceAtMost(score)
                tvTotalCalculatedScore.text = "+$scorePrint"
            }
            else {
                tvTotalCalculatedScore.text = "$score"
            }
        } else {
            tvTotalCalculatedScore.text = "--"
        }
        // A stroke total of zero, including when no hole is completed, shows -- rather than 0.
        if (totalScore == 0) {
            tvTotalStrokes.text = "--"
        } else {
            tvTotalStrokes.text = "$totalScore"
        }

    }

    /**
     * Redraws drive distances and unit labels from the cached roundDetailsModel. The meters branch
     * is also taken while tvLongestDrive's text is empty, so until a distance has been written the
     * labels read M whatever the unit setting. If no round is cached, only the unit labels change.
     */
    private fun setUpProfile() {
        val metrics = GlobalParams.userSettingModel.metrics == "meters"
        if (metrics || tvLongestDrive.text.toString() == "") {
            roundDetailsModel?.let {
                tvLongestDrive.text = it.longest_drive.toString()
                tvAvgDrive.text = it.avg_drive?.roundToInt().toString()
            }
            tvUnit1.text = "M"
            tvUnit2.text = "M"
        } else {
            roundDetailsModel?.let {
                tvLongestDrive.text = it.longest_drive.toYards()
                // A null average drive clears the text here, whereas setUpUI shows 0 in that case.
                tvAvgDrive.text = it.avg_drive?.let { it1 -> it1.toYards() }
            }
            tvUnit1.text = "Y"
            tvUnit2.text = "Y"
        }
    }

    /**
     * Fills the header from a profile. An image value already containing the avatar URL prefix in
     * the check is loaded as is; anything else is appended to the media base path. Both are loaded
     * with Coil's crossfade. The name is first and last name, trimmed and joined by one space,
     * then formatted by toProfileName, with missing parts becoming empty strings. The city row is
     * set to GONE when the city is null or empty.
     */
    private fun setUpProfile(userProfileResponseModel: RealmUserProfileModel) {
        val profileImg = userProfileResponseModel.profile_image
        if (profileImg != null && profileImg.contains("https://ui-avatars.com/api/")) {
            ivProfileImg.load(profileImg) { crossfade(true) }
        } else {
            val currentProfileImg =
                "https://media.golfapp.example/app/" + userProfileResponseModel.profile_image
            ivProfileImg.load(currentProfileImg) { crossfade(true) }
        }
        val firstName = userProfileResponseModel.first_name?.trim() ?: ""
        val lastName = userProfileResponseModel.last_name?.trim() ?: ""
        val name = firstName + " " + lastName
        tvProfileName.text = name.toProfileName()
        val city = userProfileResponseModel.city ?: ""
        tvProfileCity.visibility = if (city.isNotEmpty()) View.VISIBLE else View.GONE
        tvProfileCity.text = city
    }

    /**
     * Replaces static labels with GlobalParams.languageModel strings, and when that model is null
     * the layout's own texts stay. The reconnect button text set here is overwritten with
     * R.string.reconnect whenever the reconnect observer re-enables the button.
     */
    @SuppressLint("SetTextI18n")
    private fun setUpLanguage() {
        if (GlobalParams.languageModel != null) {
            // The longest-drive heading is built from two separate entries joined by a space.
            longestDriveText.text =
                GlobalParams.languageModel?.longest + " " + GlobalParams.languageModel?.drive
            avgDriveText.text =
                GlobalParams.languageModel?.average_drive
            scoreBoardText.text =
                GlobalParams.languageModel?.scoreboard
            avgFairwayText.text =
                GlobalParams.languageModel?.average_fairways
            avgGreenText.text =
                GlobalParams.languageModel?.average_greens_in_regulations
            distancesText.text =
                GlobalParams.languageModel?.distances
            tvLong.text = GlobalParams.languageModel?.lo
            tvShort.text = GlobalParams.languageModel?.sho
            tvLeft.text = GlobalParams.languageModel?.left
            tvRight.text = GlobalParams.languageModel?.right
            tvGreen.text = GlobalParams.languageModel?.green
            btnReconnect?.text = GlobalParams.languageModel?.reconnect
        }
    }

    /**
     * Marks one fairway block: 1 left, 2 center, 3 right; any other value (4 is used) clears all
     * three. Highlighting sets the block background to c_FF in every mode. Dark modes 0 and 2 also
     * recolor that block's text and icon (c_OD in mode 0, c_00 in mode 2), while mode 1 and
     * unknown modes leave text and icon alone. Marks accumulate, so callers reset first.
     */
    private fun onSelectFairway(position: Int) {
        when (position) {
            1 -> {
               when(GlobalParams.courseDetailsModel.isDarkMode){
                   0->{
                       clLeftFairway.setBackgroundColor(ctx!!.getColor(R.color.c_FF))
                       tvLeftFairway.setTextColor(ctx!!.getColor(R.color.c_OD))
                       ivLeftIcon.setColorFilter(
                           ContextCompat.getColor(ctx!!, R.color.c_OD),
                           PorterDuff.Mode.SRC_IN
                       )
                   }
                   1->{
                       clLeftFairway.setBackgroundColor(ctx!!.getColor(R.color.c_FF))
                   }
                   2->{
                       clLeftFairway.setBackgroundColor(ctx!!.getColor(R.color.c_FF))
                       tvLeftFairway.setTextColor(ctx!!.getColor(R.color.c_00))
                       ivLeftIcon.setColorFilter(
                           ContextCompat.getColor(ctx!!, R.color.c_00),
                           PorterDuff.Mode.SRC_IN
                       )
                   }
                   else->{
                       clLeftFairway.setBackgroundColor(ctx!!.getColor(R.color.c_FF))
                   }
               }

            }
            2 -> {
               when (GlobalParams.courseDetailsModel.isDarkMode) {
                   0 -> {
                       clCenterFairway.setBackgroundColor(ctx!!.getColor(R.color.c_FF))
                       tvCenterFairway.setTextColor(ctx!!.getColor(R.color.c_OD))
                       ivCenterIcon.setColorFilter(
                           ContextCompat.getColor(ctx!!, R.color.c_OD),
                           PorterDuff.Mode.SRC_IN
                       )
                   }
                   1 -> {
                       clCenterFairway.setBackgroundColor(ctx!!.getColor(R.color.c_FF))
                   }
                   2 -> {
                       clCenterFairway.setBackgroundColor(ctx!!.getColor(R.color.c_FF))
                       tvCenterFairway.setTextColor(ctx!!.getColor(R.color.c_00))
                       ivCenterIcon.setColorFilter(
                           ContextCompat.getColor(ctx!!, R.color.c_00),
                           PorterDuff.Mode.SRC_IN
                       )
                   }
                   else -> {
                       clCenterFairway.setBackgroundColor(ctx!!.getColor(R.color.c_FF))
                   }
               }
            }
            3 -> {
                when (GlobalParams.courseDetailsModel.isDarkMode) {
                    0 -> {
                        clRightFairway.setBackgroundColor(ctx!!.getColor(R.color.c_FF))
                        tvRightFairway.setTextColor(ctx!!.getColor(R.color.c_OD))
                        ivRightIcon.setColorFilter(
                            ContextCompat.getColor(ctx!!, R.color.c_OD),
                            PorterDuff.Mode.SRC_IN
                        )
                    }
                    1 -> {
                        clRightFairway.setBackgroundColor(ctx!!.getColor(R.color.c_FF))
                    }
                    2 -> {
                        clRightFairway.setBackgroundColor(ctx!!.getColor(R.color.c_FF))
                        tvRightFairway.setTextColor(ctx!!.getColor(R.color.c_00))
                        ivRightIcon.setColorFilter(
                            ContextCompat.getColor(ctx!!, R.color.c_00),
                            PorterDuff.Mode.SRC_IN
                        )
                    }
                    else -> {
                        clRightFairway.setBackgroundColor(ctx!!.getColor(R.color.c_FF))
                    }
                }
            }
            else -> {

                    // Reset: all three blocks go transparent. Text and icon return to c_FF only in
                    // modes 0 and 2, the only modes whose highlighting changes them.
                    clLeftFairway.setBackgroundResource(R.color.transparent)
                    clCenterFairway.setBackgroundResource(R.color.transparent)
                    clRightFairway.setBackgroundResource(R.color.transparent)

                if(GlobalParams.courseDetailsModel.isDarkMode ==0||GlobalParams.courseDetailsModel.isDarkMode ==2) {

                        tvLeftFairway.setTextColor(ctx!!.getColor(R.color.c_FF))
                        ivLeftIcon.setColorFilter(
                            ContextCompat.getColor(ctx!!, R.color.c_FF),
                            PorterDuff.Mode.SRC_IN
                        )

                        tvCenterFairway.setTextColor(ctx!!.getColor(R.color.c_FF))
                        ivCenterIcon.setColorFilter(
                            ContextCompat.getColor(ctx!!, R.color.c_FF),
                            PorterDuff.Mode.SRC_IN
                        )

                        tvRightFairway.setTextColor(ctx!!.getColor(R.color.c_FF))
                        ivRightIcon.setColorFilter(
                            ContextCompat.getColor(ctx!!, R.color.c_FF),
                            PorterDuff.Mode.SRC_IN
                        )
                    }

            }
        }
    }

    /**
     * Marks one approach direction: 0 green box, 1 left, 2 right, 3 top (long), 4 bottom (short);
     * any other value (5 is used) resets all. Marking a side gives its triangle c_FF, and modes 0
     * and 2 also recolor the matching label and percentage (c_OD or c_00). Marks accumulate until
     * a reset.
     */
    private fun onSelectApproachPosition(position: Int) {
        when (position) {
            1 -> {
                when (GlobalParams.courseDetailsModel.isDarkMode) {
                    0 -> {
                        rlLeftActive.setBackgroundColor(ctx!!.getColor(R.color.c_FF))
                        tvLeft.setTextColor(ctx!!.getColor(R.color.c_OD))
                        tvLeftFairwayPercentReg.setTextColor(ctx!!.getColor(R.color.c_OD))
                    }
                    1 -> {
                        rlLeftActive.setBackgroundColor(ctx!!.getColor(R.color.c_FF))
                    }
                    2 -> {
                        rlLeftActive.setBackgroundColor(ctx!!.getColor(R.color.c_FF))
                        tvLeft.setTextColor(ctx!!.getColor(R.color.c_00))
                        tvLeftFairwayPercentReg.setTextColor(ctx!!.getColor(R.color.c_00))
                    }
                    else -> {
                        rlLeftActive.setBackgroundColor(ctx!!.getColor(R.color.c_FF))
                    }
                }
            }
            2 -> {
                when (GlobalParams.courseDetailsModel.isDarkMode) {
                    0 -> {
                        rlRightActive.setBackgroundColor(ctx!!.getColor(R.color.c_FF))
                        tvRight.setTextColor(ctx!!.getColor(R.color.c_OD))
                        tvRightFairwayPercentReg.setTextColor(ctx!!.getColor(R.color.c_OD))
                    }
                    1 -> {
                        rlRightActive.setBackgroundColor(ctx!!.getColor(R.color.c_FF))
                    }
                    2 -> {
                        rlRightActive.setBackgroundColor(ctx!!.getColor(R.color.c_FF))
                        tvRight.setTextColor(ctx!!.getColor(R.color.c_00))
                        tvRightFairwayPercentReg.setTextColor(ctx!!.getColor(R.color.c_00))
                    }
                    else -> {
                        rlRightActive.setBackgroundColor(ctx!!.getColor(R.color.c_FF))
                    }
                }

            }
            3 -> {
                when (GlobalParams.courseDetailsModel.isDarkMode) {
                    0 -> {
                        rlTopActive.setBackgroundColor(ctx!!.getColor(R.color.c_FF))
                        tvLong.setTextColor(ctx!!.getColor(R.color.c_OD))
                        tvLongFairwayPercentReg.setTextColor(ctx!!.getColor(R.color.c_OD))
                    }
                    1 -> {
                        rlTopActive.setBackgroundColor(ctx!!.getColor(R.color.c_FF))
                    }
                    2 -> {
                        rlTopActive.setBackgroundColor(ctx!!.getColor(R.color.c_FF))
                        tvLong.setTextColor(ctx!!.getColor(R.color.c_00))
                        tvLongFairwayPercentReg.setTextColor(ctx!!.getColor(R.color.c_00))
                    }
                    else -> {
                        rlTopActive.setBackgroundColor(ctx!!.getColor(R.color.c_FF))
                    }
                }

            }
            4 -> {
            when (GlobalParams.courseDetailsModel.isDarkMode) {
                0 -> {
                    rlBottomActive.setBackgroundColor(ctx!!.getColor(R.color.c_FF))
                    tvShort.setTextColor(ctx!!.getColor(R.color.c_OD))
                    tvShortFairwayPercentReg.setTextColor(ctx!!.getColor(R.color.c_OD))
                }
                1 -> {
                    rlBottomActive.setBackgroundColor(ctx!!.getColor(R.color.c_FF))
                }
                2 -> {
                    rlBottomActive.setBackgroundColor(ctx!!.getColor(R.color.c_FF))
                    tvShort.setTextColor(ctx!!.getColor(R.color.c_00))
                    tvShortFairwayPercentReg.setTextColor(ctx!!.getColor(R.color.c_00))
                }
                else -> {
                    rlBottomActive.setBackgroundColor(ctx!!.getColor(R.color.c_FF))
                }

            }

            }
            0 ->{
                // The green box is marked with a drawable rather than a color in every mode. Only
                // modes 0 and 2 recolor its label and percentage, and mode 1 keeps its text
                // unchanged.
                clApproachGreen.setBackgroundResource(R.drawable.box_fill_dark_3_20)
                        if(GlobalParams.courseDetailsModel.isDarkMode ==0) {
                            tvGreen.setTextColor(ctx!!.getColor(R.color.c_OD))
                            tvGreenFairwayPercentReg.setTextColor(ctx!!.getColor(R.color.c_OD))
                        }
                else if(GlobalParams.courseDetailsModel.isDarkMode ==2) {
                            tvGreen.setTextColor(ctx!!.getColor(R.color.c_00))
                            tvGreenFairwayPercentReg.setTextColor(ctx!!.getColor(R.color.c_00))
                        }
                 }
            else -> {
                // Any other position resets all approach markers
                when (GlobalParams.courseDetailsModel.isDarkMode) {
                    // Modes 0 and 2 both restore c_FF text on every approach label and percentage,
                    // because their highlighting changed them, and both swap the green box to
                    // box_fill_dark_20_3. They differ only in the triangle color (c_OD versus
                    // c_00).
                    0 -> {
                        rlTopActive.setBackgroundColor(ctx!!.getColor(R.color.c_OD))
                        rlBottomActive.setBackgroundColor(ctx!!.getColor(R.color.c_OD))
                        rlLeftActive.setBackgroundColor(ctx!!.getColor(R.color.c_OD))
                        rlRightActive.setBackgroundColor(ctx!!.getColor(R.color.c_OD))

                        tvGreen.setTextColor(ctx!!.getColor(R.color.c_FF))
                        tvGreenFairwayPercentReg.setTextColor(ctx!!.getColor(R.color.c_FF))
                        tvLeft.setTextColor(ctx!!.getColor(R.color.c_FF))
                        tvLeftFairwayPercentReg.setTextColor(ctx!!.getColor(R.color.c_FF))
                        tvRight.setTextColor(ctx!!.getColor(R.color.c_FF))
                        tvRightFairwayPercentReg.setTextColor(ctx!!.getColor(R.color.c_FF))
                        tvLong.setTextColor(ctx!!.getColor(R.color.c_FF))
                        tvLongFairwayPercentReg.setTextColor(ctx!!.getColor(R.color.c_FF))
                        tvShort.setTextColor(ctx!!.getColor(R.color.c_FF))
                        tvShortFairwayPercentReg.setTextColor(ctx!!.getColor(R.color.c_FF))

                        clApproachGreen.setBackgroundResource(R.drawable.box_fill_dark_20_3)
                    }
                    // Mode 1 resets the triangle colors and the green box and leaves text colors as
                    // they are.
                    1 -> {
                        rlTopActive.setBackgroundColor(ctx!!.getColor(R.color.c_E4))
                        rlBottomActive.setBackgroundColor(ctx!!.getColor(R.color.c_E4))
                        rlLeftActive.setBackgroundColor(ctx!!.getColor(R.color.c_E4))
                        rlRightActive.setBackgroundColor(ctx!!.getColor(R.color.c_E4))
                        clApproachGreen.background = approachGreenDefaultBackground
                    }
                    2 -> {
                        rlTopActive.setBackgroundColor(ctx!!.getColor(R.color.c_00))
                        rlBottomActive.setBackgroundColor(ctx!!.getColor(R.color.c_00))
                        rlLeftActive.setBackgroundColor(ctx!!.getColor(R.color.c_00))
                        rlRightActive.setBackgroundColor(ctx!!.getColor(R.color.c_00))
                        tvGreen.setTextColor(ctx!!.getColor(R.color.c_FF))
                        tvGreenFairwayPercentReg.setTextColor(ctx!!.getColor(R.color.c_FF))
                        tvLeft.setTextColor(ctx!!.getColor(R.color.c_FF))
                        tvLeftFairwayPercentReg.setTextColor(ctx!!.getColor(R.color.c_FF))
                        tvRight.setTextColor(ctx!!.getColor(R.color.c_FF))
                        tvRightFairwayPercentReg.setTextColor(ctx!!.getColor(R.color.c_FF))
                        tvLong.setTextColor(ctx!!.getColor(R.color.c_FF))
                        tvLongFairwayPercentReg.setTextColor(ctx!!.getColor(R.color.c_FF))
                        tvShort.setTextColor(ctx!!.getColor(R.color.c_FF))
                        tvShortFairwayPercentReg.setTextColor(ctx!!.getColor(R.color.c_FF))
                        clApproachGreen.setBackgroundResource(R.drawable.box_fill_dark_20_3)
                    }
                    else -> {
                        // Unknown modes reset exactly like mode 1.
                        rlTopActive.setBackgroundColor(ctx!!.getColor(R.color.c_E4))
                        rlBottomActive.setBackgroundColor(ctx!!.getColor(R.color.c_E4))
                        rlLeftActive.setBackgroundColor(ctx!!.getColor(R.color.c_E4))
                        rlRightActive.setBackgroundColor(ctx!!.getColor(R.color.c_E4))
                        clApproachGreen.background = approachGreenDefaultBackground
                    }
                }
            }
        }
        // Sits outside the when, so all four triangles are laid out again after every call,
        // whichever position was passed.
        rlTopActive.requestLayout()
        rlLeftActive.requestLayout()
        rlBottomActive.requestLayout()
        rlRightActive.requestLayout()
    }

    /**
     * Registered with observeForever, so it is tied to no lifecycle and must be removed by hand.
     * It is kept in a field so both observeReconnectionAll and onDestroy remove the same instance.
     */
    private var reconnectObserver: Observer<ReconnectStatus>? = null
    private fun observeReconnectionAll() {
        // Removes any earlier instance first, so when the view is recreated and onViewCreated runs
        // again, two observers do not both update the banner.
        reconnectObserver?.let { viewModel?.deviceReconnectLiveData?.removeObserver(it) }
        reconnectObserver = Observer { status ->
            when(status) {
                // Only this status shows the banner. CONNECTED and DISMISS hide it, and they reset
                // the button only when the banner is visible, so a CONNECTED with no banner shown
                // leaves the button as it is.
                ReconnectStatus.DISCONNECTED -> {
                    clReconnectBlock?.visibility = View.VISIBLE
                }
                ReconnectStatus.CONNECTED -> {
                    if(clReconnectBlock != null && clReconnectBlock?.visibility == View.VISIBLE) {
                        clReconnectBlock?.visibility = View.GONE
                        btnReconnect?.isClickable = true
                        btnReconnect?.isEnabled = true
                        btnReconnect?.text = getString(R.string.reconnect)
                    }
                }
                ReconnectStatus.DISMISS -> {
                    if(clReconnectBlock != null && clReconnectBlock?.visibility == View.VISIBLE) {
                        clReconnectBlock?.visibility = View.GONE
                        btnReconnect?.isClickable = true
                        btnReconnect?.isEnabled = true
                        btnReconnect?.text = getString(R.string.reconnect)
                    }
                }
                // Re-enables the button without hiding the banner, so the user can tap reconnect
                // again.
                ReconnectStatus.TIMEOUT -> {
                    btnReconnect?.isClickable = true
                    btnReconnect?.isEnabled = true
                    btnReconnect?.text = getString(R.string.reconnect)
                }
                // Posted by the button's own click. Disabling it stops repeated taps from posting
                // more RECONNECT values while connecting.
                ReconnectStatus.RECONNECT -> {
                    btnReconnect?.isClickable = false
                    btnReconnect?.isEnabled = false
                    btnReconnect?.text = getString(R.string.connecting)
                }
                else -> {}
            }
        }

        // Because it observes forever, a status posted while the fragment is stopped is handled at
        // once rather than when the fragment resumes.
        viewModel?.deviceReconnectLiveData?.observeForever(reconnectObserver!!)

    }

    /**
     * Removes the forever observer here because no lifecycle will. Without this, the LiveData in
     * the activity-scoped view model would keep this fragment reachable after it is destroyed.
     */
    override fun onDestroy() {

        reconnectObserver?.let {
            viewModel?.deviceReconnectLiveData?.removeObserver(it)
        }

        super.onDestroy()
    }
}
