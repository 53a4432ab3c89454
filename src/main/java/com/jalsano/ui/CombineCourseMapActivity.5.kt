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
import com.jalsano.ble.DeviceCourseDataModel
import com.jalsano.ble.PlayerPlus2BleWrite
import com.jalsano.ble.PlayerPlusBleWrite
import com.jalsano.data.CourseDetailsModel
import com.jalsano.data.DeviceDetailsModel
import com.jalsano.data.DeviceSlug
import com.jalsano.data.GlobalParams
import com.jalsano.data.TrueDistanceEnum
import com.jalsano.realm.RealmDataBaseProvider
import com.jalsano.socket.SocketManager
import com.jalsano.ui.adapter.ScorecardSummeryAdapter
import com.jalsano.ui.adapter.SelectClubViewPagerAdapter
import com.jalsano.ui.adapter.TrueDistanceDataAdapter
import com.jalsano.ui.custom.CustomBottomSheetBehavior
import com.jalsano.ui.custom.CustomProgressDialog
import com.jalsano.ui.custom.GridSpacingItemDecoration
import com.jalsano.utils.MyUtils
import com.jalsano.utils.UserSpeedCalculator
import com.jalsano.utils.showToast
import com.jalsano.utils.toJson
import com.facebook.react.ReactActivity
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.navigation.NavigationView
import com.google.android.material.radiobutton.MaterialRadioButton
import com.elritor.viewer.Course3DViewer

/**
 * This ReactActivity hosts a round: the 3D course viewer, the distance, score, summary and
 * scorecard shortcuts, the club picker and the true-distance widget. Round and device data are
 * published through GlobalParams.
 */
class CombineCourseMapActivity : ReactActivity() {
    /**
     * Each BLE writer and course data model is created only when a device with the matching slug
     * is present in the "devices" extra, and stays null otherwise.
     */
    internal var playerPlusBleWrite: PlayerPlusBleWrite? = null
    internal var playerPlusBleWrite2: PlayerPlus2BleWrite? = null
    internal var playerPlusCourseDataModel: DeviceCourseDataModel? = null
    internal var playerPlus2CourseDataModel: DeviceCourseDataModel? = null
    private var headerIcon: ShapeableImageView? = null
    internal var realmDataBaseProvider: RealmDataBaseProvider? = null
    internal var progressBar: CustomProgressDialog? = null

    private var dialog: Dialog? = null

    private var rlDrawer: RelativeLayout? = null
    private var rlDrawer2: RelativeLayout? = null
    private var ivDrawer: ShapeableImageView? = null
    private var drawerLayout: DrawerLayout? = null
    private lateinit var navView: NavigationView
    private var clMenu: ConstraintLayout? = null
    private var bottomSheetBehavior: CustomBottomSheetBehavior? = null
    private var nsvBottomSheet: LinearLayout? = null

    private var llFlyOver: LinearLayout? = null
    private var ivCrossFlyOver: ImageView? = null
    private var ivReloadFlyOver: ImageView? = null
    internal var ivPauseFlyOver: ImageView? = null
    private var clHeaderBackground: ConstraintLayout? = null
    private var clHoleView: ConstraintLayout? = null
    private lateinit var frontText: TextView
    private lateinit var middleText: TextView
    private lateinit var backText: TextView
    private lateinit var colorModeText: TextView
    private lateinit var darkModeText: TextView
    private lateinit var classicModeText: TextView
    private lateinit var lightModeText: TextView
    private lateinit var metricsText: TextView
    private lateinit var chooseYourDistance: TextView
    private lateinit var approachAssistText: TextView
    private lateinit var dualDistanceText: TextView
    private lateinit var clubSuggestionText: TextView
    private lateinit var offText2: TextView
    private lateinit var onText2: TextView
    private lateinit var offText3: TextView
    private lateinit var onText3: TextView
    private lateinit var metersText: MaterialRadioButton

    private var cardBottomSheet: CardView? = null
    internal var llDistances: LinearLayoutCompat? = null
    private var llFlyoverWidget: LinearLayoutCompat? = null


    internal var imgArrow: ShapeableImageView? = null
    private var clViewer: ConstraintLayout? = null
    private var icDropDrown: ShapeableImageView? = null
    private var icTrueDistance: ShapeableImageView? = null
    private var ivStrokes: ShapeableImageView? = null

    private var deviceContainer: FragmentContainerView? = null

    private var btnCalibrate: AppCompatButton? = null
    private var btnCalibrateYes: AppCompatButton? = null
    private var btnCalibrateNo: AppCompatButton? = null
    private var btnSaveScore: AppCompatButton? = null
    private var btnEditScore: AppCompatButton? = null
    private var btnViewAll: AppCompatButton? = null
    private var btnViewAllScorecard: AppCompatButton? = null
    private var btnBatteryRestricted: AppCompatButton? = null
    private var btnScoreShortcut: AppCompatButton? = null
    private var btnSummeryShortcutNext: AppCompatButton? = null
    internal var btnShortcutReconnect: AppCompatButton? = null
    internal var btnShortcutTrack: AppCompatButton? = null
    internal var btnSubscribeToPremium: AppCompatButton? = null

    /**
     * Set by the club picker in init from the slot that was tapped; it is null until a club is
     * chosen.
     */
    private var selectedClubID: String? = null


    internal var btnStartShot: AppCompatButton? = null

    private var isPreviousRoundAvailable: Boolean = false

    private var clCalibrate: ConstraintLayout? = null
    private var clLeaderBoardSection: ConstraintLayout? = null
    private var clScoreSection: ConstraintLayout? = null
    private var clScorecardSection: ConstraintLayout? = null
    private var clShortcutReconnect: ConstraintLayout? = null
    private var clWidget: ConstraintLayout? = null
    internal var clTrack: ConstraintLayout? = null

    private var clTrueDistanceWidget: ConstraintLayout? = null
    private var clTrueDistanceText: ConstraintLayout? = null

    private var motionFlyoverGreenShortcut: MotionLayout? = null
    private var motionScoreShortcut: MotionLayout? = null
    private var nsvScorecard: NestedScrollView? = null
    private var recDrawer: RecyclerView? = null
    private var rgLeaderBoardType: RadioGroup? = null
    internal var rgScorecardHoleType: RadioGroup? = null

    private var rlArrow: RelativeLayout? = null
    private var rlCrossScore: RelativeLayout? = null
    private var rlCrossScorecard: RelativeLayout? = null
    private var rlCrossTrueDistanceWidget: RelativeLayout? = null
    private var rlDistances: RelativeLayout? = null
    private var rlDistancesBack: RelativeLayout? = null
    private var rlEditWidgets: RelativeLayout? = null
    private var rlIconTrueDistance: RelativeLayout? = null
    private var rlLeaderBoardCross: RelativeLayout? = null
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
    private var rlScorecardPrevious: RelativeLayout? = null
    private var rlShortcutReconnectDevice: RelativeLayout? = null

    internal var course3DViewer: Course3DViewer? = null

    /**
     * Copied into courseDetailsModel.darkMode during init.
     */
    private var mode: Int = 0

    // Reads the round and device extras, binds the views and sets up the shortcut widgets.
    private fun init() {
        // ReactInstanceManager.currentReactContext is null until the React context has been
        // created, so GlobalParams.reactContext can be null here.
        GlobalParams.reactContext = reactInstanceManager.currentReactContext
        try {
            // If the "course" extra is missing or parsing throws, GlobalParams.courseDetailsModel
            // keeps whatever value it already held. Later reads in this method, such as the
            // subscription check and the round lookup, then use that value.
            val courseDetailsJson = intent?.extras?.getString("course")
            courseDetailsJson?.let {
                GlobalParams.courseDetailsModel = (MyUtils().getObjectFromJson(
                    courseDetailsJson,
                    CourseDetailsModel::class.java
                ))
                GlobalParams.courseDetailsModel.accessToken =
                    intent?.extras?.getString("accessToken")
                // Bundle.getInt returns 0 when the key is absent, so the fallback of 2 applies
                // only when the intent has no extras at all. A missing "golfMode" key gives 0, not
                // 2.
                GlobalParams.courseDetailsModel.golfMode =
                    intent?.extras?.getInt("golfMode") ?: 2
                // Bundle.getBoolean returns false for a missing key, so the elvis fallback matters
                // only when extras is null.
                GlobalParams.courseDetailsModel.isSubscriptionAvailable =
                    intent?.extras?.getBoolean("isSubscriptionAvailable")
                        ?: false
                // This copies the value mode holds when init runs. That is 0 unless it was
                // assigned earlier.
                GlobalParams.courseDetailsModel.darkMode =
                    mode
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            val devicesJson = intent?.extras?.getString("devices")
            devicesJson?.let {
                GlobalParams.deviceDetailsModel = (MyUtils().getObjectFromJson(
                    devicesJson,
                    DeviceDetailsModel::class.java
                ))
                GlobalParams.deviceDetailsModel?.let { deviceDetailsModel ->
                    deviceDetailsModel.devices?.let { devices ->
                        if (devices.isNotEmpty()) {
                            // The !! holds because the list was just checked to be non-null and
                            // non-empty. When two devices share a slug, the later one in the list
                            // replaces the earlier one.
                            GlobalParams.deviceDetailsModel?.devices!!.forEach { device ->
                                if (DeviceSlug.valueOf(device.slug!!) == DeviceSlug.player_p) {
                                    GlobalParams.mPlayerPlusDevice = device
                                    playerPlusBleWrite = PlayerPlusBleWrite()
                                    playerPlusCourseDataModel = DeviceCourseDataModel()
                                }
                                if (DeviceSlug.valueOf(device.slug) == DeviceSlug.ringer)
                                    GlobalParams.mRingerDevice = device
                                if (DeviceSlug.valueOf(device.slug) == DeviceSlug.player_go) {
                                    GlobalParams.mPlayerGoDevice = device
                                    // The announcement type is adjusted only when there is no
                                    // subscription. actionButton 1 maps to 1 and 2 maps to 0, and
                                    // any other value leaves the device unchanged.
                                    if (!GlobalParams.courseDetailsModel.isSubscriptionAvailable) {
                                        when (GlobalParams.mPlayerGoDevice?.actionButton) {
                                            1 -> {
                                                GlobalParams.mPlayerGoDevice?.setAnnouncementType(1)
                                            }

                                            2 -> {
                                                GlobalParams.mPlayerGoDevice?.setAnnouncementType(0)
                                            }
                                        }
                                    }
                                }
                                if (DeviceSlug.valueOf(device.slug) == DeviceSlug.playmaker_plus)
                                    GlobalParams.mPlayMakerDevice = device

                                // Both player_p and player_p2 assign playerPlusBleWrite, so
                                // whichever comes later in the list leaves the instance in place.
                                // Only player_p2 also creates the PlayerPlus2BleWrite writer.
                                if (DeviceSlug.valueOf(device.slug) == DeviceSlug.player_p2) {
                                    GlobalParams.mPlayerPlus2Device = device
                                    playerPlusBleWrite = PlayerPlusBleWrite()
                                    playerPlusBleWrite2 = PlayerPlus2BleWrite()
                                    playerPlus2CourseDataModel = DeviceCourseDataModel()
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        userSpeedCalculator = UserSpeedCalculator()
        rlNoSubscription = findViewById(R.id.rl_no_subscription)
        btnSubscribeToPremium = findViewById(R.id.btn_subscribe_to_premium)
        motionScoreShortcut = findViewById(R.id.motion_score_shortcut)

        // Without a subscription, the no-subscription panel is shown and the score shortcut is
        // hidden for the rest of this setup.
        if (GlobalParams.courseDetailsModel.isSubscriptionAvailable.not()) {
            rlNoSubscription?.visibility = View.VISIBLE
            motionScoreShortcut?.visibility = View.GONE
        }

        // Same Bundle rule: a missing key already yields false, and the elvis covers only absent
        // extras.
        isPreviousRoundAvailable =
            intent?.extras?.getBoolean("isPreviousRoundAvailable") ?: false

        rlNoSubscription = findViewById(R.id.rl_no_subscription)
        btnSubscribeToPremium = findViewById(R.id.btn_subscribe_to_premium)
        motionScoreShortcut = findViewById(R.id.motion_score_shortcut)

        if (GlobalParams.courseDetailsModel.isSubscriptionAvailable.not()) {
            rlNoSubscription?.visibility = View.VISIBLE
            motionScoreShortcut?.visibility = View.GONE
        }

        // The progress dialog is shown before any view lookups, so it is already visible while the
        // rest of init runs.
        progressBar = CustomProgressDialog(this)
        progressBar?.show()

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
        // CustomBottomSheetBehavior.from needs the bottom sheet view to exist, so the !! fails
        // fast if R.id.nsv_bottom_sheet is missing from the layout.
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
        deviceContainer = findViewById(R.id.device_fragment_container)
        llFlyoverWidget = findViewById(R.id.ll_flyover_widget)

        // The dialog is built once here and reused. A transparent window background lets the
        // layout draw its own shape, and the width fills the screen while the height wraps the
        // content.
        dialog = Dialog(this)
        dialog?.setContentView(R.layout.end_round_dialog_layout)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // FLAG_BLUR_BEHIND is passed as both value and mask, which sets only that flag and leaves
        // the window's other flags untouched.
        dialog?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
            WindowManager.LayoutParams.FLAG_BLUR_BEHIND
        )

        btnShortcutReconnect = findViewById(R.id.btn_device_reconnect)
        clShortcutReconnect = findViewById(R.id.cl_device_reconnect)
        rlShortcutReconnectDevice = findViewById(R.id.rl_device_reconnect)
        motionFlyoverGreenShortcut = findViewById(R.id.motion_layout_flyover_green)

        viewScoreShortcut = findViewById(R.id.view_score_onclick)

        rlDistances = findViewById(R.id.rl_distance)
        rlScore = findViewById(R.id.rl_score)
        rlSummery = findViewById(R.id.rl_summery)

        rlDistancesBack = findViewById(R.id.rl_distance_back)
        rlScoreBack = findViewById(R.id.rl_score_back)
        rlSummeryBack = findViewById(R.id.rl_summery_back)

        // The shortcut containers are stored by index in this order: 0 menu, 1 distance, 2 score,
        // 3 summery.
        listOfShortcuts = arrayListOf(
            findViewById(R.id.cl_menu_shortcut),
            findViewById(R.id.cl_distance),
            findViewById(R.id.cl_score),
            findViewById(R.id.cl_summery)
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

        // Each button's tag is seeded with the Int 0 here, before any listener can read it.
        btnScoreShortcut?.tag = 0
        btnSummeryShortcutNext?.tag = 0
        btnShortcutTrack?.tag = 0
        tvHeaderCalculatedScore = findViewById(R.id.tv_header_calculated_score)
        tvHeaderTotalScore = findViewById(R.id.tv_header_total_score)
        tvScoreShortcutText = findViewById(R.id.score_text)

        selectClubViewPager = findViewById(R.id.viewpager_select_club)
        selectClubViewPagerAdapter = SelectClubViewPagerAdapter(
            clubList = clubList,
            listener = object : SelectClubViewPagerAdapter.OnClubSelectedListener {
                // Every club's three flags are cleared first, so at most one slot in the whole
                // list is marked after a tap. A subPosition outside 1..3 clears every flag but
                // leaves the previous selectedClubID, titles and icons as they were.
                override fun onSelectClub(position: Int, subPosition: Int) {

                    for (item in clubList) {
                        item.isFirst = false
                        item.isSecond = false
                        item.isThird = false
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

                    // A full refresh is used because the tap can unset a flag on a different page,
                    // not only on the tapped position.
                    selectClubViewPagerAdapter?.notifyDataSetChanged()
                }
            },
            context = this,
            isFrom = true
        )
        selectClubViewPager?.adapter = selectClubViewPagerAdapter

        rlMenuDistanceShortcut = findViewById(R.id.rl_menu_distance)
        rlMenuScoreShortcut = findViewById(R.id.rl_menu_score)
        rlMenuSummeryShortcut = findViewById(R.id.rl_menu_summery)
        rlMenuScorecardShortcut = findViewById(R.id.rl_menu_scorecard)
        rlMenuDeviceShortcut = findViewById(R.id.rl_menu_device)
        // The list is cleared first so that running init again does not append duplicates. Each
        // entry pairs the full string with its last "/"-separated segment. For example,
        // "a/b/chime.mp3" becomes ("a/b/chime.mp3", "chime.mp3"), and a string with no "/" is
        // paired with itself.
        soundUrlList.clear()
        resources.getStringArray(R.array.sound_array).forEach {
            soundUrlList.add(Pair(it, it.split("/").last()))
        }

        // When isPreviousRoundAvailable is false, the saved round for the current roundId is read
        // from Realm and serialised to previousRoundJson. If no saved round is found, the user
        // sees a toast and the activity is finished.
        val savedRoundDetailsModel =
            realmDataBaseProvider?.getCurrentRoundDetails(GlobalParams.courseDetailsModel.roundId)
        if (isPreviousRoundAvailable.not()) {
            if (savedRoundDetailsModel != null) {
                previousRoundJson = toJson(savedRoundDetailsModel)
            } else {
                showToast("Unable to find round")
                finish()
            }
        }

        btnBatteryRestricted = findViewById(R.id.btn_battery_restricted)
        tvFlyoverText = findViewById(R.id.tv_flyover_text)
        tvGreenText = findViewById(R.id.tv_green_text)

        rlEditWidgets = findViewById(R.id.rl_widget)

        clWidget = findViewById(R.id.cl_widget)
        recDrawer = findViewById(R.id.rv_slide)

        rlArrow = findViewById(R.id.rl_arrow)
        imgArrow = findViewById(R.id.img_arrow)

        clViewer = findViewById(R.id.cl_viewer)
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
        ivStrokes = findViewById(R.id.iv_strokes)

        clLeaderBoardSection = findViewById(R.id.cl_leaderboard)
        rgLeaderBoardType = findViewById(R.id.rg_leaderboard_type)
        rvLeaderBoard = findViewById(R.id.rv_leader_board)
        rlLeaderBoardCross = findViewById(R.id.rl_cross_leaderboard)
        btnViewAll = findViewById(R.id.btn_view_all)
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

        scorecardSummeryAdapter =
            ScorecardSummeryAdapter(
                summeryList, this,
                object : ScorecardSummeryAdapter.OnSelectScorecardHoleListener {
                    override fun onSelectScorecardHole(position: Int) {
                    }
                }
            )
        scorecardSummeryAdapter?.setShortcut()
        rvScorecardSummery?.adapter = scorecardSummeryAdapter

        // A single summary row is inflated without a parent and measured with UNSPECIFIED to get
        // its natural height. The scorecard scroll view is then fixed at exactly three rows. For
        // example, a row measuring 120 px makes the view 360 px tall.
        val singleItemView = LayoutInflater.from(this).inflate(
            R.layout.scorecard_summery_single_block_2, null
        )
        val singleItemViewHolder = ScorecardSummeryAdapter.ViewHolder(view = singleItemView)

        singleItemViewHolder.itemView.measure(
            View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED
        )

        val itemHeight = singleItemViewHolder.itemView.measuredHeight

        val params = nsvScorecard?.layoutParams

        // The params are null-safe. If nsvScorecard is not in the layout, nothing is resized.
        params?.height = itemHeight * 3

        nsvScorecard?.layoutParams = params

        // A missing access token is passed as an empty string, so the socket is always initialised
        // and connect is always attempted.
        SocketManager.initSocket(GlobalParams.courseDetailsModel.accessToken ?: "")
        SocketManager.connect()

        clCalibrate = findViewById(R.id.cl_calibrate)
        btnCalibrate = findViewById(R.id.btn_calibrate)
        // The calibrate button's tag starts at 0 in the same way as the shortcut buttons.
        btnCalibrate?.tag = 0
        btnCalibrateYes = findViewById(R.id.btn_calibrate_yes)
        btnCalibrateNo = findViewById(R.id.btn_calibrate_no)

        // The ongoing-round flag is set on BleReactModule once the socket has been started.
        BleReactModule.ongoingRoundAvailable = true

        viewNotch = findViewById(R.id.view_notch)
        viewFontCenter = findViewById(R.id.view_font_center)
        viewCenterBack = findViewById(R.id.view_center_back)

        clTrueDistanceText = findViewById(R.id.cl_true_distance_text)
        rlTrueDistanceCross = findViewById(R.id.rl_true_distance_cross)
        rvTrueDistance = findViewById(R.id.rv_true_distance)
        clTrueDistanceWidget = findViewById(R.id.cl_true_distance_widget)
        rlCrossTrueDistanceWidget = findViewById(R.id.rl_cross_true_distance_widget)
        // The true-distance widget's tag starts at 0.
        clTrueDistanceWidget?.tag = 0
        icDropDrown = findViewById(R.id.ic_drop_drown)

        //True Distance data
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

        rvTrueDistance?.addItemDecoration(
            GridSpacingItemDecoration(
                2, 32, false
            )
        )
        // Each tap toggles isSelectedTrueDistance on the tapped entry of
        // GlobalParams.listTureDistance. This is the same list the adapter displays, so position
        // indexes both.
        trueDistanceDataAdapter =
            TrueDistanceDataAdapter(
                arrayList = GlobalParams.listTureDistance, mIsForDialog = false
            ) { enum, position ->

                when (enum) {
                    TrueDistanceEnum.WIND -> {
                        if (GlobalParams.listTureDistance[position].isSelectedTrueDistance) {
                            GlobalParams.listTureDistance[position].isSelectedTrueDistance =
                                false
                            GlobalParams.listTureDistance[position].bgColor = R.color.c_D8
                        } else {
                            GlobalParams.listTureDistance[position].isSelectedTrueDistance = true
                            GlobalParams.listTureDistance[position].bgColor = R.color.c_D8
                        }
                    }

                    // For SLOPE, HUMIDITY, ELEVATION and TEMPERATURE, a selected entry gets
                    // c_OD_10 and a deselected one gets c_FF_10.
                    TrueDistanceEnum.SLOPE -> {
                        if (GlobalParams.listTureDistance[position].isSelectedTrueDistance) {
                            GlobalParams.listTureDistance[position].isSelectedTrueDistance =
                                false
                            GlobalParams.listTureDistance[position].bgColor = R.color.c_FF_10
                        } else {
                            GlobalParams.listTureDistance[position].isSelectedTrueDistance = true
                            GlobalParams.listTureDistance[position].bgColor = R.color.c_OD_10
                        }
                    }

                    TrueDistanceEnum.HUMIDITY -> {
                        if (GlobalParams.listTureDistance[position].isSelectedTrueDistance) {
                            GlobalParams.listTureDistance[position].isSelectedTrueDistance =
                                false
                            GlobalParams.listTureDistance[position].bgColor = R.color.c_FF_10
                        } else {
                            GlobalParams.listTureDistance[position].isSelectedTrueDistance = true
                            GlobalParams.listTureDistance[position].bgColor = R.color.c_OD_10
                        }
                    }

                    TrueDistanceEnum.ELEVATION -> {
                        if (GlobalParams.listTureDistance[position].isSelectedTrueDistance) {
                            GlobalParams.listTureDistance[position].isSelectedTrueDistance =
                                false
                            GlobalParams.listTureDistance[position].bgColor = R.color.c_FF_10
                        } else {
                            GlobalParams.listTureDistance[position].isSelectedTrueDistance = true
                            GlobalParams.listTureDistance[position].bgColor = R.color.c_OD_10
                        }
                    }

                    TrueDistanceEnum.TEMPERATURE -> {
                        if (GlobalParams.listTureDistance[position].isSelectedTrueDistance) {
                            GlobalParams.listTureDistance[position].isSelectedTrueDistance =
                                false
                            GlobalParams.listTureDistance[position].bgColor = R.color.c_FF_10
                        } else {
                            GlobalParams.listTureDistance[position].isSelectedTrueDistance = true
                            GlobalParams.listTureDistance[position].bgColor = R.color.c_OD_10
                        }
                    }

                    else -> {}
                }

                // Only the tapped entry changes, so rebinding that single row is enough.
                trueDistanceDataAdapter?.notifyItemChanged(position)
            }
        rvTrueDistance?.adapter = trueDistanceDataAdapter
    }

}
