package com.jalsano.ui

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.cardview.widget.CardView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentContainerView
import androidx.recyclerview.widget.RecyclerView
import com.jalsano.BleReactModule
import com.jalsano.R
import com.jalsano.data.CourseDetailsModel
import com.jalsano.data.DeviceDetailsModel
import com.jalsano.data.DeviceSlug
import com.jalsano.data.GlobalParams
import com.jalsano.data.TournamentRoundDataModel
import com.jalsano.data.TournamentTypesEnum
import com.jalsano.data.TrueDistanceEnum
import com.jalsano.realm.RealmDataBaseProvider
import com.jalsano.socket.SocketManager
import com.jalsano.ui.adapter.ScoreMemberAdapter
import com.jalsano.ui.adapter.ScorecardSummeryAdapter
import com.jalsano.ui.adapter.SelectClubViewPagerAdapter
import com.jalsano.ui.adapter.TournamentRoundAdapter
import com.jalsano.ui.adapter.TrueDistanceDataAdapter
import com.jalsano.ui.custom.CustomBottomSheetBehavior
import com.jalsano.ui.custom.CustomProgressDialog
import com.jalsano.ui.custom.GridSpacingItemDecoration
import com.jalsano.utils.MyUtils
import com.jalsano.utils.UserSpeedCalculator
import com.jalsano.utils.isPtsCheck
import com.jalsano.utils.showToast
import com.facebook.react.ReactActivity
import com.facebook.react.ReactInstanceManager
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.navigation.NavigationView
import com.google.android.material.radiobutton.MaterialRadioButton
import com.elritor.viewer.Course3DViewer
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Screen for a round in progress. It hosts the 3D course viewer and the distance, score,
 * scorecard, leaderboard and true-distance panels. Most round state lives in GlobalParams rather
 * than in this instance, so a new instance picks up and overwrites what an earlier one left.
 */
class CourseMapActivity : ReactActivity() {

    private lateinit var approachAssistText: TextView
    private lateinit var backText: TextView
    private var bottomSheetBehavior: CustomBottomSheetBehavior<View>? = null
    private var btnBatteryRestricted: AppCompatButton? = null
    private var btnCalibrate: AppCompatButton? = null
    private var btnCalibrateNo: AppCompatButton? = null
    private var btnCalibrateYes: AppCompatButton? = null
    private var btnEditScore: AppCompatButton? = null
    private var btnSaveScore: AppCompatButton? = null
    private var btnScoreShortcut: AppCompatButton? = null
    var btnShortcutReconnect: AppCompatButton? = null
    var btnShortcutTrack: AppCompatButton? = null
    var btnStartShot: AppCompatButton? = null
    var btnSubscribeToPremium: AppCompatButton? = null
    private var btnSummeryShortcutNext: AppCompatButton? = null
    private var btnViewAll: AppCompatButton? = null
    private var btnViewAllScorecard: AppCompatButton? = null
    private var cardBottomSheet: CardView? = null
    private lateinit var chooseYourDistance: TextView
    private var clCalibrate: ConstraintLayout? = null
    private var clHeaderBackground: ConstraintLayout? = null
    private var clHoleView: ConstraintLayout? = null
    private var clLeaderBoardSection: ConstraintLayout? = null
    private var clMenu: ConstraintLayout? = null
    private var clScoreSection: ConstraintLayout? = null
    private var clScorecardSection: ConstraintLayout? = null
    private var clShortcutReconnect: ConstraintLayout? = null
    var clTrack: ConstraintLayout? = null
    private var clTrueDistanceText: ConstraintLayout? = null
    private var clTrueDistanceWidget: ConstraintLayout? = null
    private var clViewer: ConstraintLayout? = null
    private var clWidget: ConstraintLayout? = null
    private lateinit var classicModeText: TextView
    private lateinit var clubSuggestionText: TextView
    private lateinit var colorModeText: TextView
    var course3DViewer: Course3DViewer? = null
    private lateinit var darkModeText: TextView
    private var deviceContainer: FragmentContainerView? = null
    private var dialog: Dialog? = null
    private var drawerLayout: DrawerLayout? = null
    private lateinit var dualDistanceText: TextView
    private lateinit var frontText: TextView
    private var headerIcon: ShapeableImageView? = null
    private var icDropDrown: ShapeableImageView? = null
    private var icTrueDistance: ShapeableImageView? = null
    private var imgArrow: ShapeableImageView? = null
    private var isCheckForLeftDrawer = false
    private var isPreviousRoundAvailable = false
    var isScoreSectionOpened = false
    private var isTeamResume = false
    private var ivCrossFlyOver: ImageView? = null
    private var ivDrawer: ShapeableImageView? = null
    var ivPauseFlyOver: ImageView? = null
    private var ivReloadFlyOver: ImageView? = null
    private var ivStrokes: ShapeableImageView? = null
    var leaderBoardTypeAdapter: TournamentRoundAdapter? = null
    private lateinit var lightModeText: TextView
    var llDistances: LinearLayoutCompat? = null
    private var llFlyOver: LinearLayout? = null
    private var llFlyoverWidget: LinearLayoutCompat? = null
    private var llLeaderBordType: LinearLayoutCompat? = null
    private lateinit var metersText: MaterialRadioButton
    private lateinit var metricsText: TextView
    private lateinit var middleText: TextView
    /**
     * Copied into courseDetailsModel.darkMode in init. It is 0 unless it is set before init runs.
     */
    private var mode: Int = 0
    private var motionScoreShortcut: MotionLayout? = null
    private lateinit var navView: NavigationView
    private var nsvBottomSheet: LinearLayout? = null
    private var nsvScorecard: NestedScrollView? = null
    private lateinit var offText2: TextView
    private lateinit var offText3: TextView
    private lateinit var onText2: TextView
    private lateinit var onText3: TextView
    var progressBar: CustomProgressDialog? = null
    private var puttsText1: TextView? = null
    var realmDataBaseProvider: RealmDataBaseProvider? = null
    private var recDrawer: RecyclerView? = null
    var rgScorecardHoleType: RadioGroup? = null
    private var rlArrow: RelativeLayout? = null
    private var rlCrossScore: RelativeLayout? = null
    private var rlCrossScorecard: RelativeLayout? = null
    private var rlCrossTrueDistanceWidget: RelativeLayout? = null
    private var rlDistances: RelativeLayout? = null
    private var rlDistancesBack: RelativeLayout? = null
    private var rlDrawer: RelativeLayout? = null
    private var rlDrawer2: RelativeLayout? = null
    private var rlEditWidgets: RelativeLayout? = null
    private var rlIconTrueDistance: RelativeLayout? = null
    private var rlLeaderBoardCross: RelativeLayout? = null
    private var rlMember: RelativeLayout? = null
    private var rlMember2: RelativeLayout? = null
    private var rlMemberNext: RelativeLayout? = null
    private var rlMemberPrevious: RelativeLayout? = null
    private var rlMenuDeviceShortcut: RelativeLayout? = null
    private var rlMenuDistanceShortcut: RelativeLayout? = null
    private var rlMenuScoreShortcut: RelativeLayout? = null
    private var rlMenuScorecardShortcut: RelativeLayout? = null
    private var rlMenuSummeryShortcut: RelativeLayout? = null
    private var rlMinusPutts: RelativeLayout? = null
    private var rlMinusScore: RelativeLayout? = null
    private var rlNoSubscription: RelativeLayout? = null
    private var rlPlusPutts: RelativeLayout? = null
    private var rlPlusScore: RelativeLayout? = null
    private var rlScore: RelativeLayout? = null
    private var rlScoreBack: RelativeLayout? = null
    private var rlScoreMinus: RelativeLayout? = null
    private var rlScorePlus: RelativeLayout? = null
    private var rlScorecardNext: RelativeLayout? = null
    private var scoreText1: TextView? = null

    /**
     * Companion values are shared by every instance and outlive a recreated activity, so init
     * resets them instead of trusting earlier contents.
     */
    companion object {
        //LEADERBOARD-SECTION
        var listOfTournamentTypes: ArrayList<TournamentRoundDataModel>? = null

        var tournamentTypes: TournamentTypesEnum = TournamentTypesEnum.gross
    }

    /**
     * Reads the launch extras into GlobalParams, binds views and wires adapters. findViewById
     * returns null until the content view is set, so this must run after it.
     */
    private fun init() {
        // GlobalParams and the companion outlive this activity, so the leaderboard and tournament
        // types are emptied before the new round fills them.
        GlobalParams.leaderBoardList.clear()
        listOfTournamentTypes = ArrayList()
        val reactInstanceManager: ReactInstanceManager = getReactInstanceManager()
        // currentReactContext can still be null if the React context has not been created yet.
        GlobalParams.reactContext = reactInstanceManager.currentReactContext

        //INTENT-TYPE
        val courseJson = intent.extras?.getString("course")
        if (courseJson != null) {
            try {
                // If parsing throws, courseDetailsModel keeps whatever value it held before, and
                // the activity is finished after the toast.
                GlobalParams.courseDetailsModel = MyUtils().getObjectFromJson(courseJson, CourseDetailsModel::class.java)
                GlobalParams.courseDetailsModel.accessToken = intent.extras?.getString("accessToken")
                // Bundle.getInt returns 0 for a missing key, so the fallback of 2 applies only
                // when the intent has no extras at all.
                GlobalParams.courseDetailsModel.golfMode = intent.extras?.getInt("golfMode") ?: 2
                GlobalParams.courseDetailsModel.isSubscriptionAvailable =
                    intent.extras?.getBoolean("isSubscriptionAvailable") ?: false
                GlobalParams.courseDetailsModel.darkMode = mode
            } catch (e: Exception) {
                e.printStackTrace()
                showToast(GlobalParams.languageModel?.unable_to_load ?: "Unable to load course")
                finish()
            }
        } else {
            // No course JSON means a fresh model built from the separate team, user and language
            // extras.
            GlobalParams.courseDetailsModel = CourseDetailsModel()
            GlobalParams.courseDetailsModel.accessToken = intent.extras?.getString("accessToken")
            GlobalParams.courseDetailsModel.golfMode = intent.extras?.getInt("golfMode") ?: 2
            GlobalParams.courseDetailsModel.isSubscriptionAvailable =
                intent.extras?.getBoolean("isSubscriptionAvailable") ?: false
            GlobalParams.courseDetailsModel.teamId = intent.extras?.getString("team_id")
            GlobalParams.courseDetailsModel.userId = intent.extras?.getString("user_id")
            // The intent's language code is used only when the new model does not already carry
            // one.
            if (GlobalParams.courseDetailsModel.languageCode == null) {
                GlobalParams.courseDetailsModel.languageCode = intent.extras?.getString("languageCode")
            }
            // A round counts as a group round only when both a team id and an access token are
            // present.
            if (GlobalParams.courseDetailsModel.teamId != null && GlobalParams.courseDetailsModel.accessToken != null) {
                GlobalParams.courseDetailsModel.is_group = true
            }
            GlobalParams.courseDetailsModel.darkMode = mode
        }

        val devicesJson = intent.extras?.getString("devices")
        if (devicesJson != null) {
            try {
                // Every device slot is cleared first, so a device missing from this launch's list
                // is not carried over from an earlier round.
                GlobalParams.mPlayerPlusDevice = null
                GlobalParams.mPlayerGoDevice = null
                GlobalParams.mRingerDevice = null
                GlobalParams.mPlayMakerDevice = null
                GlobalParams.mPlayerPlus2Device = null
                GlobalParams.deviceDetailsModel = MyUtils().getObjectFromJson(devicesJson, DeviceDetailsModel::class.java)
                if (!GlobalParams.deviceDetailsModel?.devices.isNullOrEmpty()) {
                    for (device in GlobalParams.deviceDetailsModel?.devices!!) {
                        // A null slug throws here. So does a slug with no DeviceSlug constant,
                        // because valueOf throws for unknown names. Either way the outer catch
                        // ends the loop, and devices later in the list are not assigned while
                        // earlier assignments stay.
                        when (DeviceSlug.valueOf(device.slug!!)) {
                            DeviceSlug.player_p -> {
                                GlobalParams.mPlayerPlusDevice = device
                            }

                            DeviceSlug.ringer -> {
                                GlobalParams.mRingerDevice = device
                            }

                            DeviceSlug.player_go -> {
                                GlobalParams.mPlayerGoDevice = device
                                // Without a subscription, actionButton 1 sets announcementType 1
                                // and actionButton 2 sets it to 0. Any other actionButton leaves
                                // announcementType as it came in the JSON.
                                if (!GlobalParams.courseDetailsModel.isSubscriptionAvailable) {
                                    when (GlobalParams.mPlayerGoDevice?.actionButton) {
                                        1 -> GlobalParams.mPlayerGoDevice?.announcementType = 1
                                        2 -> GlobalParams.mPlayerGoDevice?.announcementType = 0
                                    }
                                }
                            }

                            DeviceSlug.player_p2 -> {
                                GlobalParams.mPlayerPlus2Device = device
                            }

                            else -> {}
                        }
                        // Checked outside the when above, which ignores playmaker_plus through its
                        // empty else branch.
                        if (DeviceSlug.valueOf(device.slug) == DeviceSlug.playmaker_plus) {
                            GlobalParams.mPlayMakerDevice = device
                            GlobalParams.mPlayMakerDevice?.let {
                                // Units other than 0: convert pounds to kilograms and inches to centimetres
                                it.weight = if (it.units == 0) it.weight else (it.weight / 2.20462).roundToInt()
                                it.height = if (it.units == 0) it.height else (it.height * 2.54).roundToInt()
                            }
                            // True only when the playmaker device reports connected. A missing or
                            // null flag gives false.
                            GlobalParams.roundDataReceivedFromRN = GlobalParams.mPlayMakerDevice?.connected == true
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // A new calculator per init, so speed state from an earlier round is not reused.
        userSpeedCalculator = UserSpeedCalculator()
        rlNoSubscription = findViewById(R.id.rl_no_subscription)
        btnSubscribeToPremium = findViewById(R.id.btn_subscribe_to_premium)
        motionScoreShortcut = findViewById(R.id.motion_score_shortcut)
        // Without a subscription the score widgets are replaced by the subscribe prompt
        if (!GlobalParams.courseDetailsModel.isSubscriptionAvailable) {
            rlNoSubscription?.visibility = View.VISIBLE
            motionScoreShortcut?.visibility = View.GONE
            // These two fields are assigned further down in this method, so here they hold
            // whatever an earlier assignment left.
            clScoreSection?.visibility = View.GONE
            rlCrossScore?.visibility = View.GONE
            isScoreSectionOpened = false
        }
        isPreviousRoundAvailable = intent.extras?.getBoolean("isPreviousRoundAvailable") ?: false
        isTeamResume = intent.extras?.getBoolean("isTeamResume") ?: false
        // getBoolean returns false for a missing key, so the elvis fallback only matters when
        // extras are null.
        isCheckForLeftDrawer = intent.extras?.getBoolean("checkForLeftDrawer") ?: false
        // The progress dialog is shown at once while the course and views load.
        progressBar = CustomProgressDialog(this).apply { show() }

        course3DViewer = findViewById(R.id.course_3d_viewer)
        tvFront = findViewById(R.id.tv_distance_front)
        tvCenter = findViewById(R.id.tv_distance_middle)
        tvBack = findViewById(R.id.tv_distance_back)
        tvUnitSmallMiddle = findViewById(R.id.tv_unit_small_middle)
        tvUnitSmallFront = findViewById(R.id.tv_unit_small_front)
        tvUnitSmallBack = findViewById(R.id.tv_unit_small_back)
        tvPar = findViewById(R.id.tv_par)
        tvCourseName = findViewById(R.id.tv_course_name)
        tvCourseName1 = findViewById(R.id.tv_course_name1)
        tvHcp = findViewById(R.id.tv_hcp)
        drawerLayout = findViewById(R.id.drawerLayout)
        rlDrawer = findViewById(R.id.rl_drawer)
        rlDrawer2 = findViewById(R.id.rl_drawer2)
        ivDrawer = findViewById(R.id.iv_drawer)
        navView = findViewById(R.id.nav_view)
        clMenu = findViewById(R.id.cl_menu)
        clHoleView = findViewById(R.id.cl_hole_view)
        nsvBottomSheet = findViewById(R.id.nsv_bottom_sheet)
        // Throws if the layout has no nsv_bottom_sheet, because the bottom-sheet behaviour needs
        // that view.
        bottomSheetBehavior = CustomBottomSheetBehavior.from(nsvBottomSheet!!)
        llFlyOver = findViewById(R.id.ll_flyover)
        ivCrossFlyOver = findViewById(R.id.iv_cross_flyover)
        ivReloadFlyOver = findViewById(R.id.iv_reload_flyover)
        ivPauseFlyOver = findViewById(R.id.iv_pause_flyover)
        clHeaderBackground = findViewById(R.id.cl_header)
        headerIcon = findViewById(R.id.header_icon)
        viewPager = findViewById(R.id.viewpager)
        frontText = findViewById(R.id.tv_text_front)
        middleText = findViewById(R.id.tv_text_middle)
        backText = findViewById(R.id.tv_text_back)
        settingText = findViewById(R.id.setting_text)
        colorModeText = findViewById(R.id.color_mode_text)
        darkModeText = findViewById(R.id.dark_mode_text)
        classicModeText = findViewById(R.id.classic_mode_text)
        lightModeText = findViewById(R.id.light_mode_text)
        metricsText = findViewById(R.id.choose_color_text)
        chooseYourDistance = findViewById(R.id.choose_your_distance_text)
        approachAssistText = findViewById(R.id.low_power_mode_text)
        dualDistanceText = findViewById(R.id.dual_distance_text)
        clubSuggestionText = findViewById(R.id.choose_your_unit_text)
        showClubText = findViewById(R.id.show_club_text)
        offText2 = findViewById(R.id.off_text2)
        onText2 = findViewById(R.id.on_text2)
        offText3 = findViewById(R.id.off_text3)
        onText3 = findViewById(R.id.on_text3)
        metersText = findViewById(R.id.rd_meter)
        yardsText = findViewById(R.id.rd_yds)
        cardBottomSheet = findViewById(R.id.card_1)
        llDistances = findViewById(R.id.ll_distances)
        viewFrontCenterBack = findViewById(R.id.view_front_center_back)
        viewNotch = findViewById(R.id.view_notch)
        viewFontCenter = findViewById(R.id.view_font_center)
        viewCenterBack = findViewById(R.id.view_center_back)
        viewFlyover = findViewById(R.id.view_flyover)
        viewGreenView = findViewById(R.id.view_green)
        deviceContainer = findViewById(R.id.device_fragment_container)
        llFlyoverWidget = findViewById(R.id.ll_flyover_widget)

        // The end-round dialog is built once here and reused. A transparent window background lets
        // the layout's own shape show, and the width fills the screen.
        dialog = Dialog(this).apply { setContentView(R.layout.end_round_dialog_layout) }
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
            WindowManager.LayoutParams.FLAG_BLUR_BEHIND
        )

        btnShortcutReconnect = findViewById(R.id.btn_device_reconnect)
        clShortcutReconnect = findViewById(R.id.cl_device_reconnect)
        rlShortcutReconnectDevice = findViewById(R.id.rl_device_reconnect)
        viewScoreShortcut = findViewById(R.id.view_score_onclick)
        rlDistances = findViewById(R.id.rl_distance)
        rlDistancesBack = findViewById(R.id.rl_distance_back)
        rlScoreBack = findViewById(R.id.rl_score_back)
        rlSummeryBack = findViewById(R.id.rl_summery_back)
        rlScore = findViewById(R.id.rl_score)
        rlSummery = findViewById(R.id.rl_summery)
        listOfShortcuts = arrayListOf(
            findViewById<ConstraintLayout>(R.id.cl_menu_shortcut),
            findViewById<ConstraintLayout>(R.id.cl_distance),
            findViewById<ConstraintLayout>(R.id.cl_score),
            findViewById<ConstraintLayout>(R.id.cl_summery)
        )
        tvDrivingDistance = findViewById(R.id.tv_driving_distance)
        tvDrivingUnit = findViewById(R.id.tv_driving_unit)
        tvTotalLogClub = findViewById(R.id.tv_shot_number)
        rlScoreMinus = findViewById(R.id.rl_minus)
        rlScorePlus = findViewById(R.id.rl_plus)
        tvHoleStrokes = findViewById(R.id.tv_strokes)
        tvTotalScore = findViewById(R.id.tv_total_score)
        tvTotalPutts = findViewById(R.id.tv_total_putts)
        tvCenterFairway = findViewById(R.id.tv_center_fairway)
        tvCenterGreens = findViewById(R.id.tv_total_greens)
        tvhStrokes = findViewById(R.id.tv_h_strokes)
        tvhPutts = findViewById(R.id.tv_h_putts)
        tvhFairway = findViewById(R.id.tv_h_fairway)
        tvhGreens = findViewById(R.id.tv_h_greens)
        btnSummeryShortcutNext = findViewById(R.id.btn_summery_shortcut_next)
        btnScoreShortcut = findViewById(R.id.btn_score)
        btnShortcutTrack = findViewById(R.id.btn_track)
        btnStartShot = findViewById(R.id.btn_start_shot)
        clTrack = findViewById(R.id.cl_track)
        // The tag holds the button's current state, starting at 0.
        btnScoreShortcut?.tag = 0
        btnSummeryShortcutNext?.tag = 0
        btnShortcutTrack?.tag = 0
        tvHeaderCalculatedScore = findViewById(R.id.tv_header_calculated_score)
        tvHeaderTotalScore = findViewById(R.id.tv_header_total_score)
        tvScoreShortcutText = findViewById(R.id.score_text)
        selectClubViewPager = findViewById(R.id.viewpager_select_club)
        selectClubViewPagerAdapter = SelectClubViewPagerAdapter(
            clubList,
            object : SelectClubViewPagerAdapter.OnClubSelectedListener {
                // At most one club can be selected across the whole list. Every flag is cleared
                // first and then only the tapped slot is set. A subPosition outside 1 to 3 leaves
                // all flags cleared and the selected club fields unchanged.
                override fun onSelectClub(position: Int, subPosition: Int) {
                    for (model in clubList) {
                        model.isFirst = false
                        model.isSecond = false
                        model.isThird = false
                    }
                    when (subPosition) {
                        1 -> {
                            clubList[position].isFirst = true
                            selectedClubID = clubList[position].id1
                            selectedTittle = clubList[position].clubText1
                            selectedShortTittle = clubList[position].clubName1
                            selectedClubIconLight = clubList[position].lightImage1
                            selectedClubIconDark = clubList[position].darkImage1
                        }

                        2 -> {
                            clubList[position].isSecond = true
                            selectedClubID = clubList[position].id2
                            selectedTittle = clubList[position].clubText2
                            selectedShortTittle = clubList[position].clubName2
                            selectedClubIconLight = clubList[position].lightImage2
                            selectedClubIconDark = clubList[position].darkImage2
                        }

                        3 -> {
                            clubList[position].isThird = true
                            selectedClubID = clubList[position].id3
                            selectedTittle = clubList[position].clubText3
                            selectedShortTittle = clubList[position].clubName3
                            selectedClubIconLight = clubList[position].lightImage3
                            selectedClubIconDark = clubList[position].darkImage3
                        }
                    }
                    // A full refresh is needed because the previous selection may sit on a
                    // different page than the new one.
                    selectClubViewPagerAdapter?.notifyDataSetChanged()
                }
            },
            true,
            this
        )
        selectClubViewPager?.adapter = selectClubViewPagerAdapter
        rlMenuDistanceShortcut = findViewById(R.id.rl_menu_distance)
        rlMenuScoreShortcut = findViewById(R.id.rl_menu_score)
        rlMenuSummeryShortcut = findViewById(R.id.rl_menu_summery)
        rlMenuScorecardShortcut = findViewById(R.id.rl_menu_scorecard)
        rlMenuDeviceShortcut = findViewById(R.id.rl_menu_device)

        // Cleared first so that running init again does not append duplicate entries.
        soundUrlList.clear()
        val soundArray: Array<String> = resources.getStringArray(R.array.sound_array)
        for (sound in soundArray) {
            // Each sound is paired with the last path segment of its URL
            soundUrlList.add(Pair(sound, sound.split("/").last()))
        }
        viewBlank = findViewById(R.id.view_blank)
        btnBatteryRestricted = findViewById(R.id.btn_battery_restricted)
        // A missing access token is passed as an empty string.
        SocketManager.initSocket(GlobalParams.courseDetailsModel.accessToken ?: "")
        SocketManager.connect()
        // The status listeners are registered after connect has been called.
        onSocketConnectionChange()
        onInternetConnectionStatusChange()
        tvFlyoverText = findViewById(R.id.tv_flyover_text)
        tvGreenText = findViewById(R.id.tv_green_text)
        rlEditWidgets = findViewById(R.id.rl_widget)
        clWidget = findViewById(R.id.cl_widget)
        recDrawer = findViewById(R.id.rv_slide)
        rlArrow = findViewById(R.id.rl_arrow)
        imgArrow = findViewById(R.id.img_arrow)
        clViewer = findViewById(R.id.cl_viewer)
        scoreText1 = findViewById(R.id.score_text_1)
        puttsText1 = findViewById(R.id.putts_text_1)
        clScoreSection = findViewById(R.id.cl_score_section)
        rlCrossScore = findViewById(R.id.rl_cross_score)
        rlMinusScore = findViewById(R.id.rl_minus_score)
        rlPlusScore = findViewById(R.id.rl_plus_score)
        tvStrokes = findViewById(R.id.tv_strokes_1)
        tvPutts = findViewById(R.id.tv_putts_1)
        rlMinusPutts = findViewById(R.id.rl_minus_putts)
        rlPlusPutts = findViewById(R.id.rl_plus_putts)
        rlScorecardPrevious = findViewById(R.id.rl_scorecard_previous)
        rlScorecardNext = findViewById(R.id.rl_scorecard_next)
        tvScorecardPar = findViewById(R.id.tv_scorecard_par)
        tvScorecardHole = findViewById(R.id.tv_scorecard_hole)
        btnSaveScore = findViewById(R.id.btn_save_score)
        btnEditScore = findViewById(R.id.btn_edit_score)
        rvMember = findViewById(R.id.rv_member)
        ivStrokes = findViewById(R.id.iv_strokes)
        rlMember = findViewById(R.id.rl_member)
        viewDividerMember = findViewById(R.id.view_divider)

        // Sorted by calculatedScore, highest first. The sort is stable, so equal scores keep their
        // order. The list is refilled in place because the adapters below hold this same list
        // object. An empty list stays empty.
        val sortedLeaderBoard = GlobalParams.leaderBoardList.sortedWith(compareByDescending { it.calculatedScore })
        GlobalParams.leaderBoardList.clear()
        GlobalParams.leaderBoardList.addAll(sortedLeaderBoard)
        scoreMemberAdapter = ScoreMemberAdapter(
            GlobalParams.leaderBoardList,
            object : ScoreMemberAdapter.OnLeaderSelectListener {
                override fun onSelectLeader(position: Int) {
                    // Both member lists share this adapter, so a selection made in either one goes
                    // through the same handler.
                    scoreWidgetMemberSelection(position)
                }
            }
        )
        rvMember?.adapter = scoreMemberAdapter

        clLeaderBoardSection = findViewById(R.id.cl_leaderboard)
        rvLeaderBoard = findViewById(R.id.rv_leader_board)
        tvTotText = findViewById(R.id.tv_tot_text)
        rlLeaderBoardCross = findViewById(R.id.rl_cross_leaderboard)
        btnViewAll = findViewById(R.id.btn_view_all)
        tvPlayerText = findViewById(R.id.tv_player_text)
        tvThruText = findViewById(R.id.tv_thru_text)
        llLeaderBordType = findViewById(R.id.ll_leader_board_type)
        rvLeaderBoardType = findViewById(R.id.rv_leader_board_type)
        // listOfTournamentTypes was set to a new list at the start of init, so the non-null
        // assertion holds here.
        leaderBoardTypeAdapter = TournamentRoundAdapter(
            listOfTournamentTypes!!,
            object : TournamentRoundAdapter.OnItemClickListener {
                override fun onItemClick(position: Int) {
                    val clickedType = listOfTournamentTypes?.get(position)
                    // Tapping the type that is already selected does nothing. Otherwise the tapped
                    // slug becomes the only clicked type.
                    if (clickedType != null && !clickedType.isClicked) {
                        listOfTournamentTypes?.let { types ->
                            for (type in types) {
                                type.isClicked = clickedType.slug == type.slug
                            }
                        }
                        // Throws if the tapped type has no slug.
                        tournamentTypes = clickedType.slug!!
                        // A null team id is looked up as an empty string. When no team is found,
                        // the leaderboard rows are left as they were.
                        val teamDetails = realmDataBaseProvider?.getCurrentTeamDetails(
                            GlobalParams.courseDetailsModel.teamId ?: ""
                        )
                        if (teamDetails != null) {
                            addDataToLeaderBoardSection(teamDetails)
                        }
                        leaderBoardTypeAdapter?.notifyDataSetChanged()
                        // Points-based types label the total column PTS and the others TOT.
                        if (tournamentTypes.isPtsCheck()) {
                            tvTotText?.text = getString(R.string.pts).uppercase(Locale.ROOT)
                        } else {
                            tvTotText?.text = getString(R.string.tot).uppercase(Locale.ROOT)
                        }
                        rvLeaderBoardType?.scrollToPosition(position)
                    }
                }
            },
            2
        )
        rvLeaderBoardType?.adapter = leaderBoardTypeAdapter
        // Set back to gross after the adapter is built, so a new screen always starts on gross
        // whatever type was picked last time.
        tournamentTypes = TournamentTypesEnum.gross

        rvMember2 = findViewById(R.id.rv_member2)
        clScorecardSection = findViewById(R.id.cl_scorecard_section)
        rvScorecardSummery = findViewById(R.id.rv_scorecard_summery)
        rlMember2 = findViewById(R.id.rl_member2)
        rlMemberPrevious = findViewById(R.id.rl_member_previous)
        rlCrossScorecard = findViewById(R.id.rl_cross_scorecard)
        rlMemberNext = findViewById(R.id.rl_member_next)
        btnViewAllScorecard = findViewById(R.id.btn_view_all_scorecard)
        rgScorecardHoleType = findViewById(R.id.rg_scorecard_hole_type)
        nsvScorecard = findViewById(R.id.nsv_scorecard)
        tvTotalOutPar = findViewById(R.id.tv_total_par)
        tvTotalOutScore = findViewById(R.id.tv_total_out_score)
        tvTotalOutPutts = findViewById(R.id.tv_total_out_putts)
        tvTotalOutHoleFairway = findViewById(R.id.tv_total_hole_fairway)
        tvTotalOutFairway = findViewById(R.id.tv_total_fairway)
        tvTotalOutHoleGir = findViewById(R.id.tv_total_hole_gir)
        tvTotalOutGir = findViewById(R.id.tv_total_gir)
        // Uses the same adapter and list as rvMember, so both member strips always show the same
        // players and selection.
        rvMember2?.adapter = scoreMemberAdapter
        scorecardSummeryAdapter = ScorecardSummeryAdapter(
            summeryList,
            this,
            object : ScorecardSummeryAdapter.OnSelectScorecardHoleListener {
                override fun openHoleView(position: Int) {
                    // Jumps to the hole page without animation.
                    viewPager?.setCurrentItem(position, false)
                }
            }
        ).apply { setShortcut() }
        rvScorecardSummery?.adapter = scorecardSummeryAdapter

        // The scorecard list shows three summary rows at a time
        val summaryRow: View = LayoutInflater.from(this).inflate(R.layout.scorecard_summery_single_block_2, null)
        val holder = ScorecardSummeryAdapter.ViewHolder(summaryRow)
        holder.itemView.measure(0, 0)
        val measuredHeight = holder.itemView.measuredHeight
        val params = nsvScorecard?.layoutParams
        params?.height = measuredHeight * 3
        nsvScorecard?.layoutParams = params

        clCalibrate = findViewById(R.id.cl_calibrate)
        btnCalibrate = findViewById(R.id.btn_calibrate)
        btnCalibrate?.tag = 0
        btnCalibrateYes = findViewById(R.id.btn_calibrate_yes)
        btnCalibrateNo = findViewById(R.id.btn_calibrate_no)
        // Set as soon as the screen is initialised, so BleReactModule treats a round as ongoing
        // from here on.
        BleReactModule.ongoingRoundAvailable = true

        clTrueDistanceText = findViewById(R.id.cl_true_distance_text)
        rlTrueDistanceCross = findViewById(R.id.rl_true_distance_cross)
        rvTrueDistance = findViewById(R.id.rv_true_distance)
        clTrueDistanceWidget = findViewById(R.id.cl_true_distance_widget)
        rlCrossTrueDistanceWidget = findViewById(R.id.rl_cross_true_distance_widget)
        // The tag holds the widget's state, starting at 0.
        clTrueDistanceWidget?.tag = 0
        icDropDrown = findViewById(R.id.ic_drop_drown)
        viewRootsTrueDistance = findViewById(R.id.view)
        rlIconTrueDistance = findViewById(R.id.rl_true_icon)
        icTrueDistance = findViewById(R.id.ic_true_distance)
        tvTrueTitle = findViewById(R.id.tv_true)
        tvTrueSubTitle = findViewById(R.id.tv_distance)
        tvTrueCenterDistance = findViewById(R.id.tv_true_center_distance)
        tvCenterText = findViewById(R.id.tv_center_text)
        tvTrueUnit = findViewById(R.id.tv_true_unit)
        tvTrueUnit2 = findViewById(R.id.tv_true_unit_2)
        tvTrueAddition = findViewById(R.id.tv_true_addition)
        tvAdj = findViewById(R.id.tv_adj)
        viewTrueDivider = findViewById(R.id.view_true_divider)
        rvTrueDistance?.addItemDecoration(GridSpacingItemDecoration(2, 32, false))
        // Toggles the tapped true-distance factor and its background colour
        trueDistanceDataAdapter = TrueDistanceDataAdapter(GlobalParams.listTureDistance, false) { trueDistanceEnum, i ->
            when (trueDistanceEnum) {
                TrueDistanceEnum.WIND -> {
                    if (GlobalParams.listTureDistance[i].isSelectedTrueDistance) {
                        GlobalParams.listTureDistance[i].isSelectedTrueDistance = false
                        GlobalParams.listTureDistance[i].bgColor = R.color.c_D8
                    } else {
                        GlobalParams.listTureDistance[i].isSelectedTrueDistance = true
                        GlobalParams.listTureDistance[i].bgColor = R.color.c_D8
                    }
                }

                TrueDistanceEnum.SLOPE -> {
                    if (GlobalParams.listTureDistance[i].isSelectedTrueDistance) {
                        GlobalParams.listTureDistance[i].isSelectedTrueDistance = false
                        GlobalParams.listTureDistance[i].bgColor = R.color.c_FF_10
                    } else {
                        GlobalParams.listTureDistance[i].isSelectedTrueDistance = true
                        GlobalParams.listTureDistance[i].bgColor = R.color.c_OD_10
                    }
                }

                TrueDistanceEnum.HUMIDITY -> {
                    if (GlobalParams.listTureDistance[i].isSelectedTrueDistance) {
                        GlobalParams.listTureDistance[i].isSelectedTrueDistance = false
                        GlobalParams.listTureDistance[i].bgColor = R.color.c_FF_10
                    } else {
                        GlobalParams.listTureDistance[i].isSelectedTrueDistance = true
                        GlobalParams.listTureDistance[i].bgColor = R.color.c_OD_10
                    }
                }

                TrueDistanceEnum.ELEVATION -> {
                    if (GlobalParams.listTureDistance[i].isSelectedTrueDistance) {
                        GlobalParams.listTureDistance[i].isSelectedTrueDistance = false
                        GlobalParams.listTureDistance[i].bgColor = R.color.c_FF_10
                    } else {
                        GlobalParams.listTureDistance[i].isSelectedTrueDistance = true
                        GlobalParams.listTureDistance[i].bgColor = R.color.c_OD_10
                    }
                }

                TrueDistanceEnum.TEMPERATURE -> {
                    if (GlobalParams.listTureDistance[i].isSelectedTrueDistance) {
                        GlobalParams.listTureDistance[i].isSelectedTrueDistance = false
                        GlobalParams.listTureDistance[i].bgColor = R.color.c_FF_10
                    } else {
                        GlobalParams.listTureDistance[i].isSelectedTrueDistance = true
                        GlobalParams.listTureDistance[i].bgColor = R.color.c_OD_10
                    }
                }

                else -> {}
            }
            // Only the tapped cell is redrawn, because selection of one factor does not affect the
            // others.
            trueDistanceDataAdapter?.notifyItemChanged(i)
        }
        rvTrueDistance?.adapter = trueDistanceDataAdapter
    }
}
