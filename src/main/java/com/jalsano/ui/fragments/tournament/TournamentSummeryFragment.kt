/*
 * Shows one player's tournament round summary: drive distances, a nine-row score-type table, the
 * fairway split, the approach-position split, the score relative to par, profile details and a
 * device reconnect banner. Data comes from the activity-scoped TournamentViewerViewModel: the
 * all-scores LiveData is filtered to the entry whose userId matches the course user, stored in
 * roundDetailsModel, and pushed through setUpUI and the profile overload. Views are looked up in
 * init during onCreateView, so the setup steps in onViewCreated depend on that order. The
 * highlight helpers first reset every zone and then colour the largest ones, with colours chosen
 * by the course's isDarkMode value. The reconnect observer lives outside the view lifecycle and is
 * removed in onDestroy.
 */
package com.jalsano.ui.fragments.tournament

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
import coil.Coil
import coil.request.ImageRequest
import com.jalsano.R
import com.jalsano.data.GlobalParams
import com.jalsano.data.ReconnectStatus
import com.jalsano.data.ScoreCardDataModel
import com.jalsano.data.TournamentRoundDetailsAllResponseModel
import com.jalsano.ui.adapter.ScoreBoardAdapter
import com.jalsano.ui.custom.view.TriangleViewBottom
import com.jalsano.ui.custom.view.TriangleViewLeft
import com.jalsano.ui.custom.view.TriangleViewRight
import com.jalsano.ui.custom.view.TriangleViewTop
import com.jalsano.ui.viewmodel.TournamentViewerViewModel
import com.jalsano.utils.toPercentageString
import com.jalsano.utils.toProfileName
import com.jalsano.utils.toYards
import kotlin.math.roundToInt

/**
 * Reads the user id, unit setting, language labels and isDarkMode value from GlobalParams each
 * time a method runs, rather than keeping its own copies.
 */
class TournamentSummeryFragment : Fragment() {

    /**
     * Backing rows for the scoreboard RecyclerView; it is given to ScoreBoardAdapter in init, and
     * addDataToScoreCard refills it in place with nine rows.
     */
    private val scoreCardList = ArrayList<ScoreCardDataModel>()
    /**
     * Activity-scoped, so any other requester of the same type in the activity gets the same
     * instance; if onCreate found no activity it stays null, and every observer registration and
     * click post here becomes a no-op.
     */
    private var viewModel: TournamentViewerViewModel? = null
    /**
     * Set in onAttach before super; the many ctx!! calls assume the fragment has been attached.
     */
    private var ctx: Context? = null
    /**
     * Latest entry for the current user; it is kept across emissions and read again by the
     * no-argument setUpProfile when units are redrawn.
     */
    private var roundDetailsModel: TournamentRoundDetailsAllResponseModel.Data? = null
    private var scoreBoardAdapter: ScoreBoardAdapter? = null
    /**
     * Held so that the same instance can be removed from the activity-scoped LiveData before a new
     * one is registered and again in onDestroy.
     */
    private var reconnectObserver: androidx.lifecycle.Observer<ReconnectStatus>? = null

    private lateinit var longestDriveText: TextView
    private lateinit var avgDriveText: TextView
    private lateinit var distancesText: TextView
    private lateinit var scoreBoardText: TextView
    private lateinit var avgFairwayText: TextView
    private lateinit var avgGreenText: TextView
    private lateinit var tvLong: TextView
    private lateinit var tvShort: TextView
    private lateinit var tvLeft: TextView
    private lateinit var tvRight: TextView
    private lateinit var tvGreen: TextView
    private lateinit var tvProfileName: TextView
    private lateinit var ivProfileImg: ImageView
    private lateinit var tvProfileCity: TextView
    private lateinit var tvTotalCalculatedScore: TextView
    private lateinit var tvTotalStrokes: TextView
    private lateinit var tvLongestDrive: TextView
    private lateinit var tvAvgDrive: TextView
    private lateinit var clLeftFairway: ConstraintLayout
    private lateinit var ivLeftIcon: ImageView
    private lateinit var tvLeftFairway: TextView
    private lateinit var clCenterFairway: ConstraintLayout
    private lateinit var ivCenterIcon: ImageView
    private lateinit var tvCenterFairway: TextView
    private lateinit var clRightFairway: ConstraintLayout
    private lateinit var ivRightIcon: ImageView
    private lateinit var tvRightFairway: TextView
    private lateinit var tvGreenFairwayPercentReg: TextView
    private lateinit var tvLeftFairwayPercentReg: TextView
    private lateinit var tvLongFairwayPercentReg: TextView
    private lateinit var tvShortFairwayPercentReg: TextView
    private lateinit var tvRightFairwayPercentReg: TextView
    private lateinit var clApproachGreen: ConstraintLayout
    /**
     * The green approach box's layout background, captured in init before any highlight replaces
     * it, so the reset branch for modes other than 0 and 2 can put it back.
     */
    private var approachGreenDefaultBackground: Drawable? = null
    private var rvScoreCard: RecyclerView? = null
    /**
     * Unit letters next to the longest and average drive; setUpProfile sets them to Y or M.
     */
    private lateinit var tvUnit1: TextView
    private lateinit var tvUnit2: TextView
    private var ivReconnectCross: ImageView? = null
    private var btnReconnect: AppCompatButton? = null
    private var clReconnectBlock: ConstraintLayout? = null

    /**
     * Triangles around the green box for the long (top), short (bottom), left and right approach
     * positions; their background colour marks which side is highlighted.
     */
    private lateinit var rlTopActive: TriangleViewTop
    private lateinit var rlBottomActive: TriangleViewBottom
    private lateinit var rlLeftActive: TriangleViewLeft
    private lateinit var rlRightActive: TriangleViewRight

    /**
     * Stores the context first, so later steps such as the fallback toast in initViewModel already
     * have it.
     */
    override fun onAttach(context: Context) {
        ctx = context
        super.onAttach(context)
    }

    /**
     * The ViewModel is fetched before super.onCreate; the activity is reachable here because
     * onAttach has already run.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        initViewModel()
        super.onCreate(savedInstanceState)
    }

    /**
     * Inflates without attaching to the container, because the fragment manager adds the returned
     * view. init must finish here, because the steps in onViewCreated write to the lateinit views
     * that init binds.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_summery, container, false)
        init(rootView)
        return rootView
    }

    /**
     * Order matters: labels first, then nine zero rows so the table is filled before any data
     * arrives, then the data observers, which deliver any stored value once the view lifecycle
     * starts and replace those zeros.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setUpLanguage()
        addDataToScoreCard()
        onScoreUpdateListener()
        profileSetUpListener()
        onClicks()
        // Unlike the other observers, this one is not bound to viewLifecycleOwner. It is detached
        // in onDestroy, or before a new one is registered.
        observeReconnectionAll()
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Both buttons only post a status to the shared reconnect LiveData, and the visible change
     * comes back through observeReconnectionAll. postValue hands the value to the main thread, so
     * the banner reacts after the click handler returns.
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
     * Uses requireActivity as the ViewModelStoreOwner, so the instance outlives this fragment. If
     * activity is null, only a toast is shown and viewModel stays null.
     */
    private fun initViewModel() {
        if (activity != null) {
            viewModel = ViewModelProvider(requireActivity())[TournamentViewerViewModel::class.java]
        } else {
            Toast.makeText(ctx, "Null Activity", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Binds the views and attaches the adapter for each newly inflated layout, so after every
     * onCreateView the fields point at that layout's views.
     */
    private fun init(view: View) {
        longestDriveText = view.findViewById(R.id.driving_distance_text)
        avgDriveText = view.findViewById(R.id.avg_distance_text)
        distancesText = view.findViewById<TextView>(R.id.distances_text)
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
        // Must run before onSelectApproachPosition first swaps the box background.
        approachGreenDefaultBackground = clApproachGreen.background
        rvScoreCard = view.findViewById(R.id.rv_scorecard)
        // The adapter is given scoreCardList; later score updates refill that list and call
        // notifyDataSetChanged instead of building a new adapter.
        scoreBoardAdapter = ScoreBoardAdapter(scoreCardList, object : ScoreBoardAdapter.OnScoreBoardClickListener {
            override fun onClickScoreBoard(position: Int) {
            }
        })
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
        // For mode value 1 the triangles start in c_E4, the same colour the approach reset uses
        // for modes other than 0 and 2; requestLayout schedules a new layout pass for each
        // triangle.
        if (GlobalParams.courseDetailsModel.isDarkMode == 1) {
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
     * Rebuilds the scoreboard rows in a fixed order: aces, albatross, eagles, birdies, pars,
     * bogeys, doubles, triples, over. Every argument defaults to 0, so the call from onViewCreated
     * yields nine rows of 0. setUpUI calls it again with the round totals; for example, birdies =
     * 3 puts 3 in the fourth row.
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
        // Clearing first keeps the list at nine rows however many times the scores update.
        scoreCardList.clear()
        // Labels come from the language model when one is loaded; each label is force-unwrapped,
        // so a loaded model missing any of these nine strings throws here.
        if (GlobalParams.languageModel != null) {
            scoreCardList.add(ScoreCardDataModel(ace, GlobalParams.languageModel?.aces!!))
            scoreCardList.add(ScoreCardDataModel(albatross, GlobalParams.languageModel?.albatross!!))
            scoreCardList.add(ScoreCardDataModel(eagles, GlobalParams.languageModel?.eagles!!))
            scoreCardList.add(ScoreCardDataModel(birdies, GlobalParams.languageModel?.birdies!!))
            scoreCardList.add(ScoreCardDataModel(pars, GlobalParams.languageModel?.pars!!))
            scoreCardList.add(ScoreCardDataModel(bogey, GlobalParams.languageModel?.bogies!!))
            scoreCardList.add(ScoreCardDataModel(doubles, GlobalParams.languageModel?.double!!))
            scoreCardList.add(ScoreCardDataModel(triple, GlobalParams.languageModel?.triple!!))
            scoreCardList.add(ScoreCardDataModel(over, GlobalParams.languageModel?.over!!))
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
     * Each emission on profileSetUpLiveData only re-applies distances and unit letters through the
     * no-argument setUpProfile; it does not reload the photo or name.
     */
    private fun profileSetUpListener() {
        viewModel?.profileSetUpLiveData?.observe(viewLifecycleOwner) {
            Log.e("profile", "called")
            setUpProfile()
        }
    }

    /**
     * Observed with viewLifecycleOwner, so updates stop when the view is destroyed, and the next
     * view adds a fresh observer.
     */
    private fun onScoreUpdateListener() {
        viewModel?.tournamentAllScoreChangeLiveData?.observe(viewLifecycleOwner, Observer {
            // Picks the first entry whose userId equals the course user id and stops. If none
            // matches, roundDetailsModel keeps the entry from an earlier emission, or stays null,
            // and the UI is redrawn from that. A null data list throws.
            for (data in it.data!!) {
                if (data?.userId == GlobalParams.courseDetailsModel.userId) {
                    roundDetailsModel = data
                    break
                }
            }
            // Statistics are filled first and the profile second; the profile overload runs only
            // when members_details is present.
            roundDetailsModel?.let { setUpUI(it) }
            roundDetailsModel?.members_details?.let { setUpProfile(it) }
        })
    }

    /**
     * Fills all the statistics from one player entry. Most fields are force-unwrapped, so the
     * entry must carry every score total, the fairway totals, the approach percentages and
     * roundData.
     */
    private fun setUpUI(roundDetailsModel: TournamentRoundDetailsAllResponseModel.Data) {
        // The unit setting is compared with the exact string "meters"; any other value takes the
        // yards path through toYards.
        if (GlobalParams.userSettingModel.metrics == "meters") {
            tvLongestDrive.text = roundDetailsModel.longest_drive.toString()
            // The average drive is rounded to a whole number in meters; when it is null the view
            // shows 0.
            tvAvgDrive.text = roundDetailsModel.avg_drive?.roundToInt()?.toString() ?: "0"
        } else {
            tvLongestDrive.text = roundDetailsModel.longest_drive?.toYards()
            tvAvgDrive.text = roundDetailsModel.avg_drive?.toYards() ?: "0"
        }
        // Replaces the default zero rows with this player's totals, in the same order as the
        // parameter list.
        addDataToScoreCard(
            roundDetailsModel.total_ace!!,
            roundDetailsModel.total_albatross!!,
            roundDetailsModel.total_eagle!!,
            roundDetailsModel.total_birdie!!,
            roundDetailsModel.total_par!!,
            roundDetailsModel.total_bogey!!,
            roundDetailsModel.total_double_bogey!!,
            roundDetailsModel.total_triple_bogey!!,
            roundDetailsModel.total_over!!
        )
        tvLeftFairway.text = roundDetailsModel.total_fairwayLeft?.toPercentageString()
        tvRightFairway.text = roundDetailsModel.total_fairwayRight?.toPercentageString()
        tvCenterFairway.text = roundDetailsModel.total_fairwayCenter?.toPercentageString()

        // When no fairway total is above zero, position 4 only clears the three fairway boxes.
        if (!(roundDetailsModel.total_fairwayRight!! > 0 || roundDetailsModel.total_fairwayCenter!! > 0 || roundDetailsModel.total_fairwayLeft!! > 0)) {
            onSelectFairway(4)
        } else {
            // Clearing first is needed because the highlight branches of onSelectFairway colour
            // one box and never undo a highlight left by the previous update.
            onSelectFairway(4)
            // The array order fixes the mapping: index 0 is left, 1 is center and 2 is right, so
            // index + 1 gives the 1, 2 and 3 that onSelectFairway expects.
            val list = arrayOf(
                roundDetailsModel.total_fairwayLeft!!,
                roundDetailsModel.total_fairwayCenter!!,
                roundDetailsModel.total_fairwayRight!!
            )
            val maxOfFairway = list.max()
            // Every box equal to the maximum is highlighted, so ties light up more than one.
            // Example: left 40, center 40 and right 20 give a max of 40, so positions 1 and 2 are
            // coloured.
            list.forEachIndexed { index, fl ->
                if (maxOfFairway == fl) {
                    onSelectFairway(index + 1)
                }
            }
        }

        // If none of the five approach percentages is above zero, position 5 falls to the reset
        // branch and nothing is highlighted.
        if (!(roundDetailsModel.approach_position_green_percentage!! > 0 || roundDetailsModel.approach_position_short_percentage!! > 0 || roundDetailsModel.approach_position_long_percentage!! > 0 || roundDetailsModel.approach_position_left_percentage!! > 0 || roundDetailsModel.approach_position_right_percentage!! > 0)) {
            onSelectApproachPosition(5)
        } else {
            // This order (green, left, right, long, short) matches indexes 0 to 4 in
            // onSelectApproachPosition. It differs from the order of the check above, so
            // reordering this array changes which zone lights up.
            val listofpositions = arrayOf(
                roundDetailsModel.approach_position_green_percentage!!,
                roundDetailsModel.approach_position_left_percentage!!,
                roundDetailsModel.approach_position_right_percentage!!,
                roundDetailsModel.approach_position_long_percentage!!,
                roundDetailsModel.approach_position_short_percentage!!
            )
            // Reset first, for the same reason as the fairways: a highlight branch never clears a
            // previous one.
            onSelectApproachPosition(5)
            val maxOfApproach = listofpositions.max()
            // Each zone equal to the maximum is highlighted. Example: green 50, left 10, right 10,
            // long 30 and short 0 give a max of 50, so only index 0, the green box, is lit.
            listofpositions.forEachIndexed { index, value ->
                if (value == maxOfApproach) {
                    onSelectApproachPosition(index)
                }
            }
        }
        // The percentages are written after highlighting; which zones are lit does not change the
        // text shown.
        tvGreenFairwayPercentReg.text = roundDetailsModel.approach_position_green_percentage!!.toPercentageString()
        tvShortFairwayPercentReg.text = roundDetailsModel.approach_position_short_percentage!!.toPercentageString()
        tvLongFairwayPercentReg.text = roundDetailsModel.approach_position_long_percentage!!.toPercentageString()
        tvLeftFairwayPercentReg.text = roundDetailsModel.approach_position_left_percentage!!.toPercentageString()
        tvRightFairwayPercentReg.text = roundDetailsModel.approach_position_right_percentage!!.toPercentageString()

        calculateAvgScore(roundDetailsModel)
    }

    /**
     * Sums the score relative to par and the raw strokes over completed holes only. avgScore holds
     * just the last completed difference; after the loop it serves only as a flag that at least
     * one hole was completed.
     */
    private fun calculateAvgScore(roundDetailsModel: TournamentRoundDetailsAllResponseModel.Data?) {
        var total = 0
        var strokes = 0
        var avgScore: Int? = null
        // A completed entry must have strokes and par, or the force-unwraps throw. Entries that
        // are null or not completed are skipped.
        roundDetailsModel?.roundData!!.forEach {
            it?.let { it1 ->
                if (it1.isCompleted == true) {
                    avgScore = it1.strokes?.minus(it1.par!!)!!
                    avgScore?.let { it2 ->
                        total += it2
                    }
                    avgScore?.let { _ ->
                        strokes += it1.strokes ?: 0
                    }
                }
            }
        }
        // Example: completed holes of 5 on par 4 and 3 on par 4 give a total of 0, so E is shown
        // with 8 strokes. A total of 120 shows +99 because positive totals are capped at 99. A
        // total of -3 shows -3, with the sign coming from the number itself. No completed hole
        // shows --.
        if (avgScore != null) {
            if (total == 0) {
                tvTotalCalculatedScore.text = "E"
            } else {
                if (total > 0) {
                    tvTotalCalculatedScore.text = "+" + minOf(99, total)
                } else {
                    tvTotalCalculatedScore.text = "$total"
                }
            }
        } else {
            tvTotalCalculatedScore.text = "--"
        }
        // A stroke sum of 0 shows --, whether or not any hole counted as completed.
        tvTotalStrokes.text = if (strokes == 0) "--" else "$strokes"
    }

    /**
     * Re-applies the drive distances and unit letters from the stored roundDetailsModel. The yards
     * path needs both a setting other than meters and a longest-drive text that is not empty.
     * While that view is empty, the else branch runs and the units show M whatever the setting.
     */
    private fun setUpProfile() {
        if (GlobalParams.userSettingModel.metrics != "meters" && tvLongestDrive.text.toString() != "") {
            roundDetailsModel?.let {
                tvLongestDrive.text = it.longest_drive?.toYards()
                tvAvgDrive.text = it.avg_drive?.toYards()
            }
            tvUnit1.text = "Y"
            tvUnit2.text = "Y"
        } else {
            // Meters path: the longest drive is shown as stored and the average is rounded. If no
            // entry has arrived yet, only the unit letters change.
            if (roundDetailsModel != null) {
                tvLongestDrive.text = roundDetailsModel?.longest_drive.toString()
                tvAvgDrive.text = roundDetailsModel?.avg_drive?.roundToInt().toString()
            }
            tvUnit1.text = "M"
            tvUnit2.text = "M"
        }
    }

    /**
     * Loads the photo and fills in the name and city from members_details. Coil's enqueue loads
     * the image asynchronously and sets it on ivProfileImg with a crossfade.
     */
    private fun setUpProfile(userProfileResponseModel: TournamentRoundDetailsAllResponseModel.Data.MembersDetails) {
        // An image value that already holds the avatar service's full URL is loaded as it is; any
        // other value is treated as a file name and appended to the app's image base URL.
        if (userProfileResponseModel.profile_image?.contains("https://ui-avatars.com/api/") == true) {
            val imageLoader = Coil.imageLoader(ivProfileImg.context)
            val request = ImageRequest.Builder(ivProfileImg.context)
                .data(userProfileResponseModel.profile_image)
                .target(ivProfileImg)
                .apply {
                    crossfade(true)
                }
                .build()
            imageLoader.enqueue(request)
        } else {
            val url = "https://media.example/app-images/" + userProfileResponseModel.profile_image
            val imageLoader = Coil.imageLoader(ivProfileImg.context)
            val request = ImageRequest.Builder(ivProfileImg.context)
                .data(url)
                .target(ivProfileImg)
                .apply {
                    crossfade(true)
                }
                .build()
            imageLoader.enqueue(request)
        }

        // First and last names are trimmed and joined by one space. A missing part becomes empty,
        // so a lone first name leaves a trailing space before toProfileName formats the text.
        val profileName = (userProfileResponseModel.first_name?.trim()?.toString() ?: "") + " " + (userProfileResponseModel.last_name?.trim()?.toString() ?: "")
        tvProfileName.text = profileName.toProfileName()
        // The city is hidden with GONE when it is null or empty, so it takes no space in the
        // layout.
        if (!userProfileResponseModel.city.isNullOrEmpty()) {
            tvProfileCity.visibility = View.VISIBLE
            tvProfileCity.text = userProfileResponseModel.city
        } else {
            tvProfileCity.visibility = View.GONE
        }
    }

    /**
     * Replaces the layout texts with translated labels only when a language model is loaded;
     * otherwise the layout's own texts stay. The longest-drive heading joins two labels with a
     * space.
     */
    private fun setUpLanguage() {
        if (GlobalParams.languageModel != null) {
            longestDriveText.text = "${GlobalParams.languageModel?.longest} ${GlobalParams.languageModel?.drive}"
            avgDriveText.text = GlobalParams.languageModel?.average_drive
            scoreBoardText.text = GlobalParams.languageModel?.scoreboard
            avgFairwayText.text = GlobalParams.languageModel?.average_fairways
            avgGreenText.text = GlobalParams.languageModel?.average_greens_in_regulations
            distancesText.text = GlobalParams.languageModel?.distances
            tvLong.text = GlobalParams.languageModel?.lo
            tvShort.text = GlobalParams.languageModel?.sho
            tvLeft.text = GlobalParams.languageModel?.left
            tvRight.text = GlobalParams.languageModel?.right
            tvGreen.text = GlobalParams.languageModel?.green
            btnReconnect?.text = GlobalParams.languageModel?.reconnect
        }
    }

    /**
     * Highlights one fairway box: 1 is left, 2 center, 3 right. Mode values 0 and 2 also recolour
     * that box's text and icon, each mode with its own colour; other modes change only the
     * background. Any other position, such as the 4 used by setUpUI, makes all three boxes
     * transparent and, in modes 0 and 2 only, resets their text and icons to c_FF.
     */
    private fun onSelectFairway(position: Int) {
        when (position) {
            1 -> {
                when (GlobalParams.courseDetailsModel.isDarkMode) {
                    0 -> {
                        clLeftFairway.setBackgroundColor(ctx!!.getColor(R.color.c_FF))
                        tvLeftFairway.setTextColor(ctx!!.getColor(R.color.c_OD))
                        // SRC_IN tints the icon with a single colour while keeping its own shape.
                        ivLeftIcon.setColorFilter(ContextCompat.getColor(ctx!!, R.color.c_OD), PorterDuff.Mode.SRC_IN)
                    }
                    2 -> {
                        clLeftFairway.setBackgroundColor(ctx!!.getColor(R.color.c_FF))
                        tvLeftFairway.setTextColor(ctx!!.getColor(R.color.c_00))
                        ivLeftIcon.setColorFilter(ContextCompat.getColor(ctx!!, R.color.c_00), PorterDuff.Mode.SRC_IN)
                    }
                    else -> {
                        clLeftFairway.setBackgroundColor(ctx!!.getColor(R.color.c_FF))
                    }
                }
            }
            2 -> {
                when (GlobalParams.courseDetailsModel.isDarkMode) {
                    0 -> {
                        clCenterFairway.setBackgroundColor(ctx!!.getColor(R.color.c_FF))
                        tvCenterFairway.setTextColor(ctx!!.getColor(R.color.c_OD))
                        ivCenterIcon.setColorFilter(ContextCompat.getColor(ctx!!, R.color.c_OD), PorterDuff.Mode.SRC_IN)
                    }
                    2 -> {
                        clCenterFairway.setBackgroundColor(ctx!!.getColor(R.color.c_FF))
                        tvCenterFairway.setTextColor(ctx!!.getColor(R.color.c_00))
                        ivCenterIcon.setColorFilter(ContextCompat.getColor(ctx!!, R.color.c_00), PorterDuff.Mode.SRC_IN)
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
                        ivRightIcon.setColorFilter(ContextCompat.getColor(ctx!!, R.color.c_OD), PorterDuff.Mode.SRC_IN)
                    }
                    2 -> {
                        clRightFairway.setBackgroundColor(ctx!!.getColor(R.color.c_FF))
                        tvRightFairway.setTextColor(ctx!!.getColor(R.color.c_00))
                        ivRightIcon.setColorFilter(ContextCompat.getColor(ctx!!, R.color.c_00), PorterDuff.Mode.SRC_IN)
                    }
                    else -> {
                        clRightFairway.setBackgroundColor(ctx!!.getColor(R.color.c_FF))
                    }
                }
            }
            else -> {
                // setBackgroundResource with a colour resource replaces the whole background
                // drawable, not just its colour.
                clLeftFairway.setBackgroundResource(R.color.transparent)
                clCenterFairway.setBackgroundResource(R.color.transparent)
                clRightFairway.setBackgroundResource(R.color.transparent)
                if (GlobalParams.courseDetailsModel.isDarkMode == 0 || GlobalParams.courseDetailsModel.isDarkMode == 2) {
                    tvLeftFairway.setTextColor(ctx!!.getColor(R.color.c_FF))
                    ivLeftIcon.setColorFilter(ContextCompat.getColor(ctx!!, R.color.c_FF), PorterDuff.Mode.SRC_IN)
                    tvCenterFairway.setTextColor(ctx!!.getColor(R.color.c_FF))
                    ivCenterIcon.setColorFilter(ContextCompat.getColor(ctx!!, R.color.c_FF), PorterDuff.Mode.SRC_IN)
                    tvRightFairway.setTextColor(ctx!!.getColor(R.color.c_FF))
                    ivRightIcon.setColorFilter(ContextCompat.getColor(ctx!!, R.color.c_FF), PorterDuff.Mode.SRC_IN)
                }
            }
        }
    }

    /**
     * Highlights one approach zone: 0 is the green box, 1 left, 2 right, 3 long (top triangle) and
     * 4 short (bottom triangle). Any other value, such as the 5 from setUpUI, resets the four
     * triangles and the green box for the current mode. A highlight branch does not touch the
     * other zones, so callers reset first.
     */
    private fun onSelectApproachPosition(position: Int) {
        when (position) {
            0 -> {
                // The green highlight swaps the box drawable in every mode. Only modes 0 and 2
                // also change its text colours; other modes leave them as they were.
                clApproachGreen.setBackgroundResource(R.drawable.box_fill_dark_3_20)
                if (GlobalParams.courseDetailsModel.isDarkMode == 0) {
                    tvGreen.setTextColor(ctx!!.getColor(R.color.c_OD))
                    tvGreenFairwayPercentReg.setTextColor(ctx!!.getColor(R.color.c_OD))
                } else if (GlobalParams.courseDetailsModel.isDarkMode == 2) {
                    tvGreen.setTextColor(ctx!!.getColor(R.color.c_00))
                    tvGreenFairwayPercentReg.setTextColor(ctx!!.getColor(R.color.c_00))
                }
            }
            1 -> {
                when (GlobalParams.courseDetailsModel.isDarkMode) {
                    0 -> {
                        rlLeftActive.setBackgroundColor(ctx!!.getColor(R.color.c_FF))
                        tvLeft.setTextColor(ctx!!.getColor(R.color.c_OD))
                        tvLeftFairwayPercentReg.setTextColor(ctx!!.getColor(R.color.c_OD))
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
            else -> {
                // The reset for modes 0 and 2 recolours all four triangles and all ten labels and
                // puts a separate drawable on the green box, undoing whichever highlights were
                // applied.
                when (GlobalParams.courseDetailsModel.isDarkMode) {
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
                        // Other modes get only the c_E4 triangle colour, matching init for mode 1.
                        // Text colours are not touched here; the green box gets its layout drawable back.
                        rlTopActive.setBackgroundColor(ctx!!.getColor(R.color.c_E4))
                        rlBottomActive.setBackgroundColor(ctx!!.getColor(R.color.c_E4))
                        rlLeftActive.setBackgroundColor(ctx!!.getColor(R.color.c_E4))
                        rlRightActive.setBackgroundColor(ctx!!.getColor(R.color.c_E4))
                        clApproachGreen.background = approachGreenDefaultBackground
                    }
                }
            }
        }
        // Runs after every call, whether highlight or reset, so the custom triangle views lay out
        // again with their new background.
        rlTopActive.requestLayout()
        rlLeftActive.requestLayout()
        rlBottomActive.requestLayout()
        rlRightActive.requestLayout()
    }

    /**
     * onViewCreated runs again for each new view, and without the removal each run would add one
     * more observer. observeForever also delivers the current value at once if one was set, so the
     * banner shows the last status when the view comes back.
     */
    private fun observeReconnectionAll() {
        reconnectObserver?.let { viewModel?.deviceReconnectLiveData?.removeObserver(it) }
        reconnectObserver = androidx.lifecycle.Observer {
            // DISCONNECTED shows the banner. RECONNECT disables the button and shows the
            // connecting text. DISMISS and CONNECTED hide the banner and re-enable the button only
            // if the banner is showing. TIMEOUT re-enables the button but leaves the banner up for
            // another try. Other values are ignored.
            when (it) {
                ReconnectStatus.DISCONNECTED -> {
                    clReconnectBlock?.visibility = View.VISIBLE
                }
                ReconnectStatus.RECONNECT -> {
                    btnReconnect?.let { v ->
                        v.isClickable = false
                        v.isEnabled = false
                        // getString reads resources through the fragment's context, so the
                        // fragment must be attached when the status arrives.
                        v.text = getString(R.string.connecting)
                    }
                }
                ReconnectStatus.DISMISS -> {
                    // The button's text and state are restored only when the banner was visible;
                    // if the banner was already hidden, the button is left as it is.
                    if (clReconnectBlock != null) {
                        if (clReconnectBlock?.visibility == View.VISIBLE) {
                            clReconnectBlock?.visibility = View.GONE
                            btnReconnect?.let { v ->
                                v.isClickable = true
                                v.isEnabled = true
                                v.text = getString(R.string.reconnect)
                            }
                        }
                    }
                }
                ReconnectStatus.CONNECTED -> {
                    if (clReconnectBlock != null) {
                        if (clReconnectBlock?.visibility == View.VISIBLE) {
                            clReconnectBlock?.visibility = View.GONE
                            btnReconnect?.let { v ->
                                v.isClickable = true
                                v.isEnabled = true
                                v.text = getString(R.string.reconnect)
                            }
                        }
                    }
                }
                ReconnectStatus.TIMEOUT -> {
                    btnReconnect?.let { v ->
                        v.isClickable = true
                        v.isEnabled = true
                        v.text = getString(R.string.reconnect)
                    }
                }
                else -> {
                    // do nothing
                }
            }
        }
        reconnectObserver?.let { viewModel?.deviceReconnectLiveData?.observeForever(it) }
    }

    /**
     * The ViewModel belongs to the activity and outlives this fragment, so the forever observer
     * must be removed here, or the LiveData keeps calling into this fragment.
     */
    override fun onDestroy() {
        reconnectObserver?.let { viewModel?.deviceReconnectLiveData?.removeObserver(it) }
        super.onDestroy()
    }
}
