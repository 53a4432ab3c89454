/*
 * Shows a round summary from history: the player's profile, drive distances, total strokes, score
 * to par, a nine-row scoreboard, and which fairway and approach directions were hit most often.
 * Views are bound in onCreateView; onViewCreated then applies language labels, fills the
 * scoreboard with zeros and observes two LiveData streams from a view model scoped to the host
 * activity. Each round update caches the round, rewrites the numbers and redraws the highlights by
 * first clearing every choice and then selecting every side tied for the highest percentage. Each
 * profile update loads the avatar and rewrites the drive distances and unit letters from the
 * cached round. Colors depend on GlobalParams.courseDetailsModel.isDarkMode, with separate
 * branches for 0, for 2 and for any other value.
 */
package com.jalsano.ui.fragments.history

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.ImageRequest
import com.jalsano.R
import com.jalsano.data.GlobalParams
import com.jalsano.data.RoundDetailsModel
import com.jalsano.data.ScoreCardDataModel
import com.jalsano.data.UserProfileResponseModel
import com.jalsano.ui.adapter.HistoryScoreBoardAdapter
import com.jalsano.ui.custom.view.TriangleViewBottom
import com.jalsano.ui.custom.view.TriangleViewLeft
import com.jalsano.ui.custom.view.TriangleViewRight
import com.jalsano.ui.custom.view.TriangleViewTop
import com.jalsano.ui.viewmodel.HistoryViewerViewModel
import com.jalsano.utils.toPercentageString
import com.jalsano.utils.toProfileName
import com.jalsano.utils.toYards
import kotlin.math.roundToInt

/**
 * Implements the scoreboard adapter's click listener so that it can pass itself when building the
 * adapter in init.
 */
class HistorySummeryFragment : Fragment(), HistoryScoreBoardAdapter.OnScoreBoardClickListener {

    /**
     * Each fairway side has a box, an icon and a percentage text, and onSelectFairway recolors all
     * three together.
     */
    private lateinit var clLeftFairway: ConstraintLayout
    private lateinit var ivLeftIcon: ImageView
    private lateinit var tvLeftFairway: TextView
    private lateinit var clCenterFairway: ConstraintLayout
    private lateinit var ivCenterIcon: ImageView
    private lateinit var tvCenterFairway: TextView
    private lateinit var clRightFairway: ConstraintLayout
    private lateinit var ivRightIcon: ImageView
    private lateinit var tvRightFairway: TextView
    private lateinit var clApproachGreen: ConstraintLayout
    /**
     * Holds the background the green approach box had when it was inflated. When isDarkMode is
     * neither 0 nor 2, the clear case of onSelectApproachPosition restores it, because the green
     * selection case replaces it with a drawable.
     */
    private var approachGreenDefaultBackground: Drawable? = null

    /**
     * Percentage texts for the five approach directions. onSelectApproachPosition recolors them
     * together with the matching label fields below.
     */
    private lateinit var tvGreenFairwayPercentReg: TextView
    private lateinit var tvLeftFairwayPercentReg: TextView
    private lateinit var tvLongFairwayPercentReg: TextView
    private lateinit var tvShortFairwayPercentReg: TextView
    private lateinit var tvRightFairwayPercentReg: TextView

    private lateinit var ivProfileImg: ImageView
    private lateinit var tvProfileName: TextView
    private lateinit var tvProfileCity: TextView
    private lateinit var tvTotalStrokes: TextView
    private lateinit var tvTotalCalculatedScore: TextView
    private lateinit var tvLongestDrive: TextView
    private lateinit var tvAvgDrive: TextView

    private lateinit var longestDriveText: TextView
    private lateinit var scoreBoardText: TextView
    private lateinit var avgFairwayText: TextView
    private lateinit var avgGreenText: TextView
    private lateinit var tvLong: TextView
    private lateinit var tvShort: TextView
    private lateinit var tvLeft: TextView
    private lateinit var tvRight: TextView
    private lateinit var tvGreen: TextView

    /**
     * Unit letters beside the two drive distances. Only setUpProfile sets them.
     */
    private lateinit var tvUnit1: TextView
    private lateinit var tvUnit2: TextView

    /**
     * Set in onAttach, so it is ready before onCreate and view binding read colors or show
     * messages with it.
     */
    private lateinit var ctx: Context
    /**
     * Scoped to the host activity rather than to this fragment. It stays null when no activity was
     * present in onCreate, and then neither observer is registered.
     */
    private var viewModel: HistoryViewerViewModel? = null
    private var scoreBoardAdapter: HistoryScoreBoardAdapter? = null
    /**
     * Backing list handed to the adapter in init. It is always changed in place and followed by
     * notifyDataSetChanged, never replaced, so the adapter keeps reading this same instance.
     */
    private val scoreCardList = arrayListOf<ScoreCardDataModel>()
    /**
     * Latest value from scoreUpdateLiveData, which may be null. setUpProfile reads it to redraw
     * the drive distances in the unit it picks.
     */
    private var roundDetailsModel: RoundDetailsModel? = null

    private var rvScoreCard: RecyclerView? = null

    /**
     * Four direction markers around the green box: top is used for long, bottom for short, and
     * left and right for their sides, as selected by onSelectApproachPosition.
     */
    private lateinit var rlTopActive: TriangleViewTop
    private lateinit var rlLeftActive: TriangleViewLeft
    private lateinit var rlBottomActive: TriangleViewBottom
    private lateinit var rlRightActive: TriangleViewRight

    override fun onAttach(context: Context) {
        ctx = context
        super.onAttach(ctx)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before the view exists, so the observers registered in onViewCreated find viewModel
        // already set.
        initViewModel()
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_summery, container, false)
        // Binds every view and creates the adapter before onViewCreated touches them, since the
        // lateinit fields would throw if read earlier.
        init(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setUpLanguage()

        // Called with all defaults, so the scoreboard shows nine rows of zeros until a round
        // arrives and the observer replaces them.
        addDataToScoreCard()

        // Registered before the profile observer. If a profile arrives while no round is cached,
        // only the unit letters change.
        onScoreUpdateListener()
        profileSetUpListener()

        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * initViewModel()
     * */
    private fun initViewModel() {
        // ViewModelProvider(requireActivity()) would throw without an activity, so this checks
        // first and otherwise only shows a short message.
        if (activity != null) {
            viewModel = ViewModelProvider(requireActivity()).get(HistoryViewerViewModel::class.java)
        } else {
            Toast.makeText(ctx, "Null Activity", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * init(view: View)
     * */
    private fun init(view: View) {
        longestDriveText = view.findViewById(R.id.driving_distance_text)
        scoreBoardText = view.findViewById(R.id.scoreboard_text)
        avgFairwayText = view.findViewById(R.id.drive_position_text)
        avgGreenText = view.findViewById(R.id.avg_green_reg_text)
        tvLong = view.findViewById(R.id.tv_long)
        tvShort = view.findViewById(R.id.tv_short)
        tvLeft = view.findViewById(R.id.tv_left)
        tvRight = view.findViewById(R.id.tv_right)
        tvGreen = view.findViewById(R.id.tv_green)

        ivProfileImg = view.findViewById(R.id.iv_profile)
        tvProfileName = view.findViewById(R.id.tv_profile_name)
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
        // Captured right after binding, before any highlight has changed it.
        approachGreenDefaultBackground = clApproachGreen.background
        rvScoreCard = view.findViewById(R.id.rv_scorecard)
        // The adapter holds scoreCardList itself, which is why addDataToScoreCard edits that list
        // instead of building a new one.
        scoreBoardAdapter = HistoryScoreBoardAdapter(scoreCardList, this)
        rvScoreCard?.adapter = scoreBoardAdapter

        tvUnit1 = view.findViewById(R.id.tv_unit_1)
        tvUnit2 = view.findViewById(R.id.tv_unit_2)

        rlTopActive = view.findViewById(R.id.triangle_top)
        rlBottomActive = view.findViewById(R.id.triangle_bottom)
        rlLeftActive = view.findViewById(R.id.triangle_left)
        rlRightActive = view.findViewById(R.id.triangle_right)

        // When isDarkMode is 1, the triangles start in c_E4, the same color the clear case of
        // onSelectApproachPosition uses for modes other than 0 and 2.
        if (GlobalParams.courseDetailsModel.isDarkMode == 1) {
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
     * addDataToScoreCard()
     * */
    private fun addDataToScoreCard(
        ace: Int = 0,
        albatross: Int = 0,
        eagles: Int = 0,
        birdies: Int = 0,
        pars: Int = 0,
        bogey: Int = 0,
        doubleBogey: Int = 0,
        triple: Int = 0,
        over: Int = 0
    ) {
        // Clearing first keeps the list at exactly nine rows on every call; without it, each round
        // update would append another nine.
        scoreCardList.clear()
        // Labels come from languageModel when it is set, and each of the nine label properties
        // must then be non-null, because !! throws otherwise. Without a language model, fixed
        // English labels are used. Both branches keep the same row order: aces, albatross, eagles,
        // birdies, pars, bogey, double, triple, over.
        if (GlobalParams.languageModel != null) {
            scoreCardList.add(
                ScoreCardDataModel(
                    ace,
                    GlobalParams.languageModel?.aces!!
                )
            )
            scoreCardList.add(
                ScoreCardDataModel(
                    albatross,
                    GlobalParams.languageModel?.albatross!!
                )
            )
            scoreCardList.add(
                ScoreCardDataModel(
                    eagles,
                    GlobalParams.languageModel?.eagles!!
                )
            )
            scoreCardList.add(
                ScoreCardDataModel(
                    birdies,
                    GlobalParams.languageModel?.birdies!!
                )
            )
            scoreCardList.add(
                ScoreCardDataModel(
                    pars,
                    GlobalParams.languageModel?.pars!!
                )
            )
            scoreCardList.add(
                ScoreCardDataModel(
                    bogey,
                    GlobalParams.languageModel?.bogies!!
                )
            )
            scoreCardList.add(
                ScoreCardDataModel(
                    doubleBogey,
                    GlobalParams.languageModel?.double!!
                )
            )
            scoreCardList.add(
                ScoreCardDataModel(
                    triple,
                    GlobalParams.languageModel?.triple!!
                )
            )
            scoreCardList.add(
                ScoreCardDataModel(
                    over,
                    GlobalParams.languageModel?.over!!
                )
            )
            // One full refresh after all nine rows are in place.
            scoreBoardAdapter?.notifyDataSetChanged()
        } else {
            scoreCardList.add(ScoreCardDataModel(ace, "ACES"))
            scoreCardList.add(ScoreCardDataModel(albatross, "ALBATROSS"))
            scoreCardList.add(ScoreCardDataModel(eagles, "EAGLES"))
            scoreCardList.add(ScoreCardDataModel(birdies, "BIRDIES"))
            scoreCardList.add(ScoreCardDataModel(pars, "PARS"))
            scoreCardList.add(ScoreCardDataModel(bogey, "BOGEY"))
            scoreCardList.add(ScoreCardDataModel(doubleBogey, "DOUBLE"))
            scoreCardList.add(ScoreCardDataModel(triple, "TRIPLE"))
            scoreCardList.add(ScoreCardDataModel(over, "OVER"))
            scoreBoardAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * profileSetUpListener()
     * */
    private fun profileSetUpListener() {
        // Bound to viewLifecycleOwner, so the observer stops with the view and is not added twice
        // when the view is recreated.
        viewModel?.profileSetUpLiveData?.observe(viewLifecycleOwner) { userProfile ->
            setUpProfile(userProfile)
        }
    }

    /**
     * onScoreUpdateListener()
     * */
    private fun onScoreUpdateListener() {
        viewModel?.scoreUpdateLiveData?.observe(viewLifecycleOwner) { roundDetails ->
            roundDetailsModel = roundDetails
            if (roundDetails != null) {
                setUpUI(roundDetails)
            }
        }
    }

    /**
     * setUpUI(data)
     * */
    @SuppressLint("SetTextI18n")
    private fun setUpUI(data: RoundDetailsModel) {
        // Only the exact string meters shows rounded raw values; any other setting goes through
        // toYards. Example: 245.6 becomes 246 via roundToInt.
        if (GlobalParams.userSettingModel.metrics == "meters") {
            tvLongestDrive.text = data.data.longest_drive.roundToInt().toString()
            tvAvgDrive.text = data.data.avg_drive.roundToInt().toString()
        } else {
            tvLongestDrive.text = data.data.longest_drive.toYards()
            tvAvgDrive.text = data.data.avg_drive.toYards()
        }

        // Rebuilds the nine scoreboard rows from this round's totals in the fixed row order.
        addDataToScoreCard(
            ace = data.data.total_ace,
            albatross = data.data.total_albatross,
            eagles = data.data.total_eagle,
            birdies = data.data.total_birdie,
            pars = data.data.total_par,
            bogey = data.data.total_bogey,
            doubleBogey = data.data.total_double_bogey,
            triple = data.data.total_triple_bogey,
            over = data.data.total_over
        )

        // A stroke total of zero is shown as -- instead of 0.
        tvTotalStrokes.text = if (data.data.totalStrokes == 0) {
            "--"
        } else {
            data.data.totalStrokes.toString()
        }

        tvLeftFairway.text = data.data.total_fairwayLeft.toPercentageString()
        tvRightFairway.text = data.data.total_fairwayRight.toPercentageString()
        tvCenterFairway.text = data.data.total_fairwayCenter.toPercentageString()

        // Highlight every fairway side that shares the highest percentage
        if (data.data.total_fairwayRight > 0 || data.data.total_fairwayCenter > 0 || data.data.total_fairwayLeft > 0) {
            // Clears all three sides before highlighting, because the selection cases only add a
            // highlight and never remove one. Example: left 30, center 50, right 20 gives a max of
            // 50 at index 1, so only center (code 2) is selected; with 40, 40, 20, both left and
            // center are selected.
            onSelectFairway(4)
            val list = listOf(
                data.data.total_fairwayLeft,
                data.data.total_fairwayCenter,
                data.data.total_fairwayRight
            )

            val max = list.max()
            for (i in list.indices) {
                if (max == list[i]) {
                    // Adding one maps list order left, center, right onto onSelectFairway codes 1,
                    // 2 and 3.
                    onSelectFairway(i + 1)
                }
            }
        } else {
            // When no side is above zero, the boxes are only cleared and nothing is highlighted.
            onSelectFairway(4)
        }

        // Cleared unconditionally, so when every approach percentage is zero the view stays in its
        // cleared state.
        onSelectApproachPosition(5)
        if ((data.data.approach_position_green_percentage > 0) || (data.data.approach_position_short_percentage > 0) || (data.data.approach_position_long_percentage > 0) || (data.data.approach_position_left_percentage > 0) || (data.data.approach_position_right_percentage > 0)) {
            // List order must match the onSelectApproachPosition codes (index 0 green, 1 left, 2
            // right, 3 long, 4 short), since the index is passed unchanged. Example: green 20,
            // left 35, right 10, long 35, short 0 gives a max of 35, which selects left (1) and
            // long (3).
            val list = listOf(
                data.data.approach_position_green_percentage,
                data.data.approach_position_left_percentage,
                data.data.approach_position_right_percentage,
                data.data.approach_position_long_percentage,
                data.data.approach_position_short_percentage
            )

            val max = list.max()
            for (i in list.indices) {
                if (max == list[i]) {

                    onSelectApproachPosition(i)
                }
            }
        }

        tvGreenFairwayPercentReg.text =
            data.data.approach_position_green_percentage.toPercentageString()
        tvShortFairwayPercentReg.text =
            data.data.approach_position_short_percentage.toPercentageString()
        tvLongFairwayPercentReg.text =
            data.data.approach_position_long_percentage.toPercentageString()
        tvLeftFairwayPercentReg.text =
            data.data.approach_position_left_percentage.toPercentageString()
        tvRightFairwayPercentReg.text =
            data.data.approach_position_right_percentage.toPercentageString()
        // Runs last and only writes the score-to-par text.
        calculateAvgScore(data)
    }

    /**
     * calculateAvgScore(scoreCard: RoundDetailsModel?)
     * */
    private fun calculateAvgScore(scoreCard: RoundDetailsModel?) {
        // A null round leaves the score text unchanged.
        if (scoreCard != null) {
            // total stays null until at least one completed hole is found, which separates having
            // no completed holes from a sum of zero.
            var total: Int? = null
            var dumyTotal = 0
            for (i in scoreCard.data.roundData) {
                if (i.isCompleted) {
                    // Incomplete holes are skipped entirely. Example: completed holes of 5 on par
                    // 4, 3 on par 4 and 6 on par 4 add 1, -1 and 2, giving +2.
                    dumyTotal += i.strokes - i.par
                    total = dumyTotal
                }
            }

            if (total != null) {
                // Zero shows as E. Positive sums get a plus sign and are capped at 99, so 120
                // shows as +99. Negative sums are shown as they are, with no cap.
                if (dumyTotal == 0) {
                    tvTotalCalculatedScore.text = "E"
                } else if (dumyTotal > 0) {
                    dumyTotal = dumyTotal.coerceAtMost(99)
                    tvTotalCalculatedScore.text = "+$dumyTotal"
                } else {
                    tvTotalCalculatedScore.text = "$dumyTotal"
                }
            } else {
                // When no hole is completed, the score shows a single dash.
                tvTotalCalculatedScore.text = "-"
            }
        }
    }

    /**
     * setUpProfile()
     * */
    @SuppressLint("SetTextI18n")
    private fun setUpProfile(userData: UserProfileResponseModel) {
        val imageUrl = userData.data.profile_image
        // Values containing that prefix are used as the image address unchanged; any other value
        // is appended to a fixed base address. Both branches build the same Coil request with a
        // crossfade into ivProfileImg and differ only in the address.
        if (imageUrl.contains("https://ui-avatars.com/api/")) {
            Coil.imageLoader(ivProfileImg.context).enqueue(
                ImageRequest.Builder(ivProfileImg.context)
                    .data(imageUrl)
                    .crossfade(true)
                    .target(ivProfileImg)
                    .build()
            )
        } else {
            val url = "https://media.example/app-images/$imageUrl"
            Coil.imageLoader(ivProfileImg.context).enqueue(
                ImageRequest.Builder(ivProfileImg.context)
                    .data(url)
                    .crossfade(true)
                    .target(ivProfileImg)
                    .build()
            )
        }
        // Each name part is trimmed before the two are joined with one space, and the result is
        // passed through toProfileName.
        val name = "${userData.data.first_name.trim()} ${userData.data.last_name.trim()}"
        tvProfileName.text = name.toProfileName()
        tvProfileCity.text = userData.data.city
        // Redraws the drive distances from the cached round so that they agree with the unit
        // letters set here, because setUpUI sets the numbers but never the unit letters. The yards
        // branch runs only when metrics is not meters and the longest-drive text is non-empty; an
        // empty text falls through to the meters branch and sets M.
        if (GlobalParams.userSettingModel.metrics != "meters" && tvLongestDrive.text.toString() != "") {
            if (roundDetailsModel != null) {
                tvLongestDrive.text = roundDetailsModel?.data?.let { it.longest_drive.toYards() } ?: "0"
                tvAvgDrive.text = (roundDetailsModel?.data?.let { it.avg_drive.toYards() } ?: 0).toString()
            }
            tvUnit1.text = "Y"
            tvUnit2.text = "Y"
        } else {
            // With no round cached, only the unit letters change and the distance texts stay as
            // they were.
            if (roundDetailsModel != null) {
                tvLongestDrive.text = roundDetailsModel?.data?.longest_drive?.roundToInt().toString()
                tvAvgDrive.text = roundDetailsModel?.data?.avg_drive?.roundToInt().toString()
            }
            tvUnit1.text = "M"
            tvUnit2.text = "M"
        }
    }

    /**
     * setUpLanguage()
     * */
    private fun setUpLanguage() {
        // Without a language model, the labels keep the text from the layout.
        if (GlobalParams.languageModel != null) {
            // Joins the longest and drive words with a single space.
            longestDriveText.text =
                "${GlobalParams.languageModel?.longest} ${GlobalParams.languageModel?.drive}"
            scoreBoardText.text = GlobalParams.languageModel?.scoreboard
            avgFairwayText.text = GlobalParams.languageModel?.average_fairways
            avgGreenText.text = GlobalParams.languageModel?.average_greens_in_regulations
            tvLong.text = GlobalParams.languageModel?.lo
            tvShort.text = GlobalParams.languageModel?.sho
            tvLeft.text = GlobalParams.languageModel?.left
            tvRight.text = GlobalParams.languageModel?.right
            tvGreen.text = GlobalParams.languageModel?.green

        }
    }

    /**
     * onSelectFairway(position: Int)
     * 1 = left, 2 = center, 3 = right, anything else clears the selection.
     * */
    private fun onSelectFairway(position: Int) {
        // Each selection case colors only its own box, so callers clear first with an out-of-range
        // code. Modes 0 and 2 also tint the text and icon, with c_OD or c_00; any other mode
        // changes only the background.
        when (position) {
            1 -> {
                if (GlobalParams.courseDetailsModel.isDarkMode == 0) {
                    clLeftFairway.setBackgroundColor(ctx.getColor(R.color.c_FF))
                    tvLeftFairway.setTextColor(ctx.getColor(R.color.c_OD))
                    ivLeftIcon.setColorFilter(
                        ContextCompat.getColor(ctx, R.color.c_OD),
                        android.graphics.PorterDuff.Mode.SRC_IN
                    )

                } else if (GlobalParams.courseDetailsModel.isDarkMode == 2) {
                    clLeftFairway.setBackgroundColor(ctx.getColor(R.color.c_FF))
                    tvLeftFairway.setTextColor(ctx.getColor(R.color.c_00))
                    ivLeftIcon.setColorFilter(
                        ContextCompat.getColor(ctx, R.color.c_00),
                        android.graphics.PorterDuff.Mode.SRC_IN
                    )
                } else {
                    clLeftFairway.setBackgroundColor(ctx.getColor(R.color.c_FF))
                }
            }
            2 -> {
                if (GlobalParams.courseDetailsModel.isDarkMode == 0) {
                    clCenterFairway.setBackgroundColor(ctx.getColor(R.color.c_FF))
                    tvCenterFairway.setTextColor(ctx.getColor(R.color.c_OD))
                    ivCenterIcon.setColorFilter(
                        ContextCompat.getColor(ctx, R.color.c_OD),
                        android.graphics.PorterDuff.Mode.SRC_IN
                    )
                } else if (GlobalParams.courseDetailsModel.isDarkMode == 2) {
                    clCenterFairway.setBackgroundColor(ctx.getColor(R.color.c_FF))
                    tvCenterFairway.setTextColor(ctx.getColor(R.color.c_00))
                    ivCenterIcon.setColorFilter(
                        ContextCompat.getColor(ctx, R.color.c_00),
                        android.graphics.PorterDuff.Mode.SRC_IN
                    )
                } else {
                    clCenterFairway.setBackgroundColor(ctx.getColor(R.color.c_FF))
                }
            }
            3 -> {
                if (GlobalParams.courseDetailsModel.isDarkMode == 0) {
                    clRightFairway.setBackgroundColor(ctx.getColor(R.color.c_FF))
                    tvRightFairway.setTextColor(ctx.getColor(R.color.c_OD))
                    ivRightIcon.setColorFilter(
                        ContextCompat.getColor(ctx, R.color.c_OD),
                        android.graphics.PorterDuff.Mode.SRC_IN
                    )

                } else if (GlobalParams.courseDetailsModel.isDarkMode == 2) {

                    clRightFairway.setBackgroundColor(ctx.getColor(R.color.c_FF))
                    tvRightFairway.setTextColor(ctx.getColor(R.color.c_00))
                    ivRightIcon.setColorFilter(
                        ContextCompat.getColor(ctx, R.color.c_00),
                        android.graphics.PorterDuff.Mode.SRC_IN
                    )

                } else {
                    clRightFairway.setBackgroundColor(ctx.getColor(R.color.c_FF))
                }
            }
            else -> {
                // Backgrounds are cleared in every mode. Text and icon colors return to c_FF only
                // in modes 0 and 2; in other modes they are left alone, just as the selection
                // cases never change them there.
                clLeftFairway.setBackgroundResource(R.color.transparent)
                clCenterFairway.setBackgroundResource(R.color.transparent)
                clRightFairway.setBackgroundResource(R.color.transparent)
                if (GlobalParams.courseDetailsModel.isDarkMode == 0 || GlobalParams.courseDetailsModel.isDarkMode == 2) {
                    tvLeftFairway.setTextColor(ctx.getColor(R.color.c_FF))
                    ivLeftIcon.setColorFilter(
                        ContextCompat.getColor(ctx, R.color.c_FF),
                        android.graphics.PorterDuff.Mode.SRC_IN
                    )
                    tvCenterFairway.setTextColor(ctx.getColor(R.color.c_FF))
                    ivCenterIcon.setColorFilter(
                        ContextCompat.getColor(ctx, R.color.c_FF),
                        android.graphics.PorterDuff.Mode.SRC_IN
                    )
                    tvRightFairway.setTextColor(ctx.getColor(R.color.c_FF))
                    ivRightIcon.setColorFilter(
                        ContextCompat.getColor(ctx, R.color.c_FF),
                        android.graphics.PorterDuff.Mode.SRC_IN
                    )
                }
            }
        }
    }

    /**
     * onSelectApproachPosition(position: Int)
     * 0 = green, 1 = left, 2 = right, 3 = long, 4 = short, anything else clears the selection.
     * */
    private fun onSelectApproachPosition(position: Int) {
        // Follows the same pattern as onSelectFairway: each case adds only its own highlight, and
        // the caller clears first with an out-of-range code.
        when (position) {
            0 -> {
                // Green is marked with a drawable on its box rather than a triangle, and the
                // drawable is set in every mode. Only modes 0 and 2 also recolor its label and
                // percentage.
                clApproachGreen.setBackgroundResource(R.drawable.box_fill_dark_3_20)
                if (GlobalParams.courseDetailsModel.isDarkMode == 0) {
                    tvGreen.setTextColor(ctx.getColor(R.color.c_OD))
                    tvGreenFairwayPercentReg.setTextColor(ctx.getColor(R.color.c_OD))
                } else if (GlobalParams.courseDetailsModel.isDarkMode == 2) {
                    tvGreen.setTextColor(ctx.getColor(R.color.c_00))
                    tvGreenFairwayPercentReg.setTextColor(ctx.getColor(R.color.c_00))
                }
            }
            1 -> {
                if (GlobalParams.courseDetailsModel.isDarkMode == 0) {
                    rlLeftActive.setBackgroundColor(ctx.getColor(R.color.c_FF))
                    tvLeft.setTextColor(ctx.getColor(R.color.c_OD))
                    tvLeftFairwayPercentReg.setTextColor(ctx.getColor(R.color.c_OD))
                } else if (GlobalParams.courseDetailsModel.isDarkMode == 2) {
                    rlLeftActive.setBackgroundColor(ctx.getColor(R.color.c_FF))
                    tvLeft.setTextColor(ctx.getColor(R.color.c_00))
                    tvLeftFairwayPercentReg.setTextColor(ctx.getColor(R.color.c_00))
                } else {
                    rlLeftActive.setBackgroundColor(ctx.getColor(R.color.c_FF))
                }
            }
            2 -> {
                if (GlobalParams.courseDetailsModel.isDarkMode == 0) {
                    rlRightActive.setBackgroundColor(ctx.getColor(R.color.c_FF))
                    tvRight.setTextColor(ctx.getColor(R.color.c_OD))
                    tvRightFairwayPercentReg.setTextColor(ctx.getColor(R.color.c_OD))
                } else if (GlobalParams.courseDetailsModel.isDarkMode == 2) {
                    rlRightActive.setBackgroundColor(ctx.getColor(R.color.c_FF))
                    tvRight.setTextColor(ctx.getColor(R.color.c_00))
                    tvRightFairwayPercentReg.setTextColor(ctx.getColor(R.color.c_00))
                } else {
                    rlRightActive.setBackgroundColor(ctx.getColor(R.color.c_FF))
                }
            }
            3 -> {
                if (GlobalParams.courseDetailsModel.isDarkMode == 0) {
                    rlTopActive.setBackgroundColor(ctx.getColor(R.color.c_FF))
                    tvLong.setTextColor(ctx.getColor(R.color.c_OD))
                    tvLongFairwayPercentReg.setTextColor(ctx.getColor(R.color.c_OD))
                } else if (GlobalParams.courseDetailsModel.isDarkMode == 2) {
                    rlTopActive.setBackgroundColor(ctx.getColor(R.color.c_FF))
                    tvLong.setTextColor(ctx.getColor(R.color.c_00))
                    tvLongFairwayPercentReg.setTextColor(ctx.getColor(R.color.c_00))
                } else {
                    rlTopActive.setBackgroundColor(ctx.getColor(R.color.c_FF))
                }
            }
            4 -> {
                if (GlobalParams.courseDetailsModel.isDarkMode == 0) {
                    rlBottomActive.setBackgroundColor(ctx.getColor(R.color.c_FF))
                    tvShort.setTextColor(ctx.getColor(R.color.c_OD))
                    tvShortFairwayPercentReg.setTextColor(ctx.getColor(R.color.c_OD))

                } else if (GlobalParams.courseDetailsModel.isDarkMode == 2) {
                    rlBottomActive.setBackgroundColor(ctx.getColor(R.color.c_FF))
                    tvShort.setTextColor(ctx.getColor(R.color.c_00))
                    tvShortFairwayPercentReg.setTextColor(ctx.getColor(R.color.c_00))
                } else {
                    rlBottomActive.setBackgroundColor(ctx.getColor(R.color.c_FF))
                }
            }
            else -> {
                // In dark modes 0 and 2, clearing resets the triangles, every label, every
                // percentage and the green box drawable. In any other mode, only the triangle
                // colors and the green box drawable are reset.
                if (GlobalParams.courseDetailsModel.isDarkMode == 0) {
                    rlTopActive.setBackgroundColor(ctx.getColor(R.color.c_OD))
                    rlBottomActive.setBackgroundColor(ctx.getColor(R.color.c_OD))
                    rlLeftActive.setBackgroundColor(ctx.getColor(R.color.c_OD))
                    rlRightActive.setBackgroundColor(ctx.getColor(R.color.c_OD))
                    tvGreen.setTextColor(ctx.getColor(R.color.c_FF))
                    tvGreenFairwayPercentReg.setTextColor(ctx.getColor(R.color.c_FF))
                    tvLeft.setTextColor(ctx.getColor(R.color.c_FF))
                    tvLeftFairwayPercentReg.setTextColor(ctx.getColor(R.color.c_FF))
                    tvRight.setTextColor(ctx.getColor(R.color.c_FF))
                    tvRightFairwayPercentReg.setTextColor(ctx.getColor(R.color.c_FF))
                    tvLong.setTextColor(ctx.getColor(R.color.c_FF))
                    tvLongFairwayPercentReg.setTextColor(ctx.getColor(R.color.c_FF))
                    tvShort.setTextColor(ctx.getColor(R.color.c_FF))
                    tvShortFairwayPercentReg.setTextColor(ctx.getColor(R.color.c_FF))
                    clApproachGreen.setBackgroundResource(R.drawable.box_fill_dark_20_3)

                } else if (GlobalParams.courseDetailsModel.isDarkMode == 2) {

                    rlTopActive.setBackgroundColor(ctx.getColor(R.color.c_00))
                    rlBottomActive.setBackgroundColor(ctx.getColor(R.color.c_00))
                    rlLeftActive.setBackgroundColor(ctx.getColor(R.color.c_00))
                    rlRightActive.setBackgroundColor(ctx.getColor(R.color.c_00))
                    tvGreen.setTextColor(ctx.getColor(R.color.c_FF))
                    tvGreenFairwayPercentReg.setTextColor(ctx.getColor(R.color.c_FF))
                    tvLeft.setTextColor(ctx.getColor(R.color.c_FF))
                    tvLeftFairwayPercentReg.setTextColor(ctx.getColor(R.color.c_FF))
                    tvRight.setTextColor(ctx.getColor(R.color.c_FF))
                    tvRightFairwayPercentReg.setTextColor(ctx.getColor(R.color.c_FF))
                    tvLong.setTextColor(ctx.getColor(R.color.c_FF))
                    tvLongFairwayPercentReg.setTextColor(ctx.getColor(R.color.c_FF))
                    tvShort.setTextColor(ctx.getColor(R.color.c_FF))
                    tvShortFairwayPercentReg.setTextColor(ctx.getColor(R.color.c_FF))
                    clApproachGreen.setBackgroundResource(R.drawable.box_fill_dark_20_3)

                } else {
                    rlTopActive.setBackgroundColor(ctx.getColor(R.color.c_E4))
                    rlBottomActive.setBackgroundColor(ctx.getColor(R.color.c_E4))
                    rlLeftActive.setBackgroundColor(ctx.getColor(R.color.c_E4))
                    rlRightActive.setBackgroundColor(ctx.getColor(R.color.c_E4))
                    clApproachGreen.background = approachGreenDefaultBackground
                }
            }
        }
        // Runs after every case, including green and clear, and requests a new layout pass on all
        // four triangle views.
        rlTopActive.requestLayout()
        rlLeftActive.requestLayout()
        rlBottomActive.requestLayout()
        rlRightActive.requestLayout()
    }

    override fun onClickScoreBoard(position: Int) {

    }
}
