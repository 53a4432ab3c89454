package com.jalsano.ui.fragments.tournament

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.jalsano.R
import com.google.android.material.imageview.ShapeableImageView

/**
 * Holds references to the views of this screen. Non-null lateinit fields must exist in the layout.
 * Nullable fields may be absent, so every use of them has to null-check. Reading any lateinit
 * field before initView has assigned it throws UninitializedPropertyAccessException.
 */
class TournamentDevicesFragment : Fragment() {
    private lateinit var deviceDescText: TextView
    /**
     * Bound to R.id.device_text as a ShapeableImageView. The cast in initView follows this
     * declared type, so the layout view must be that class or a subclass.
     */
    private lateinit var deviceText: ShapeableImageView
    private var ivDeviceImage: ShapeableImageView? = null
    private lateinit var osVersion: TextView
    private lateinit var rd24H: RadioButton
    private var rgTimeFormat: RadioGroup? = null
    private lateinit var chooseYourDisplayTimeText: TextView
    private lateinit var chooseYourTimeUpperDivider: View
    private var clShotTracking: ConstraintLayout? = null
    private var clChooseYourScoring: ConstraintLayout? = null
    private var clStatusBar: ConstraintLayout? = null
    private var clScoreDisplay: ConstraintLayout? = null
    private var clActivityDisplay: ConstraintLayout? = null
    private var rlLanguageSpinner: RelativeLayout? = null
    private var rlLanguageSpinnerPlayMaker: RelativeLayout? = null
    private var languageSpinnerIcon: ImageView? = null
    private var layoutActionIconHolder: LinearLayout? = null
    private var rlActionButtonSpinner: RelativeLayout? = null
    private var actionButtonSpinnerIcon: ImageView? = null
    private var rlActionButtonType: RelativeLayout? = null
    private var actionButtonTypeSpinnerIcon: ImageView? = null
    private var layoutDevice: LinearLayout? = null
    private var layoutNoDevice: ConstraintLayout? = null
    private lateinit var clBluetooth: ConstraintLayout
    private lateinit var clWatchFaces: ConstraintLayout
    private lateinit var clWeight: ConstraintLayout
    private lateinit var clHeight: ConstraintLayout

    private lateinit var rdGenderMale: RadioButton
    private lateinit var rdGenderFemale: RadioButton
    private lateinit var rdGenderRatherNotSay: RadioButton


    private lateinit var rgBluetooth: RadioGroup
    private lateinit var clSyncHealthInformation: ConstraintLayout
    private var clUpdate: ConstraintLayout? = null
    private var clLanguageAndTimeFormat: ConstraintLayout? = null
    private var clLanguage: ConstraintLayout? = null
    private var clScreenBrightness: ConstraintLayout? = null
    private var clLiveSync: ConstraintLayout? = null
    private var clPlaySoundBlock: ConstraintLayout? = null
    private var clDayLight: ConstraintLayout? = null
    private var recViewWatchFaces: RecyclerView? = null
    private var rgDayLight: RadioGroup? = null
    private var rgWatchFaceShotCut: RadioGroup? = null
    private lateinit var clWatchFaceShortcuts: ConstraintLayout
    private var rgChooseMapColor: RadioGroup? = null
    private var rgChooseDynamicDisplay: RadioGroup? = null
    private lateinit var clChooseMapColor: ConstraintLayout
    private lateinit var clChooseDynamicDisplay: ConstraintLayout
    private var deviceText2: ShapeableImageView? = null
    private var deviceImage2: ImageView? = null
    private var deviceDesc2: TextView? = null
    private var ivDark: ImageView? = null
    private lateinit var clGender: ConstraintLayout
    private lateinit var clWeightHeight: ConstraintLayout
    private var ivLight: ImageView? = null
    private var rlDark: RelativeLayout? = null
    private var rlLight: RelativeLayout? = null
    private lateinit var darkModeText: TextView
    private lateinit var lightModeText: TextView
    private var iconDark: ImageView? = null
    private var iconLight: ImageView? = null
    private var rlBatteryBackground: RelativeLayout? = null
    private var rgUnit: RadioGroup? = null
    private var rgLowPower: RadioGroup? = null
    private lateinit var rgLiveSync: RadioGroup
    private var rgCenterDistance: RadioGroup? = null
    private var rgCenterDistancePlayMaker: RadioGroup? = null
    private var rgShotTrack: RadioGroup? = null
    private var rgDST: RadioGroup? = null
    private var rgIdle: RadioGroup? = null
    private var rgHazardScreen: RadioGroup? = null
    private var rdScoringSimple: RadioButton? = null
    private var rdScoringAdvance: RadioButton? = null
    private var rdScoringOff: RadioButton? = null
    private var clTimeChange: ConstraintLayout? = null
    private var clIdleMode: ConstraintLayout? = null
    private var clHazard: ConstraintLayout? = null
    private lateinit var rlBT: RelativeLayout
    private lateinit var rlNotification: RelativeLayout
    private lateinit var btnUpdate: AppCompatButton
    private lateinit var btnRegister: AppCompatButton
    private lateinit var btnGetYours: AppCompatButton
    /**
     * Internal so other classes in the module can reach the button. Reading it before initView
     * runs still throws UninitializedPropertyAccessException.
     */
    internal lateinit var btnPlaySound: AppCompatButton
    internal lateinit var btnDisconnect: AppCompatButton

    private lateinit var findPlayerPlus: TextView
    private lateinit var chooseTheme: TextView
    private lateinit var lowPowerText: TextView
    private lateinit var rdOn: RadioButton
    private lateinit var rdOff: RadioButton
    private lateinit var chooseUnit: TextView
    private lateinit var rdYds: RadioButton
    private lateinit var rdMtr: RadioButton
    private lateinit var displayDistanceText: TextView
    private lateinit var rdNever: RadioButton
    private lateinit var rdPast250: RadioButton
    private lateinit var rdAlways: RadioButton
    private lateinit var chooseLanguageText: TextView
    private lateinit var rd12H: RadioButton
    private var clDeviceSelectionSection: ConstraintLayout? = null
    private var clAddDevice: ConstraintLayout? = null
    private var ivPlayerImage: ImageView? = null
    private var ivRingerImage: ImageView? = null
    private var ivPlayerPlus: ShapeableImageView? = null
    private var lowPowerUpperDivider: View? = null
    private var actionTypeUpperDivider: View? = null
    private var clThemeAndLow: ConstraintLayout? = null
    private var clUnitsAndCenterDistanceOnly: ConstraintLayout? = null
    private var clCenterOnly: ConstraintLayout? = null
    private var clPlayerGo: ConstraintLayout? = null
    private var ivPlayerGo: ImageView? = null
    private var ivPlayMaker: ShapeableImageView? = null
    /**
     * Internal and nullable, so callers outside this class get null when the layout has no
     * img_choose_ac_btn.
     */
    internal var imgChooseAcBtn: ImageView? = null
    private var clRoundTimer: ConstraintLayout? = null
    private lateinit var rdSyncHealthInformation: AppCompatButton

    /**
     * Stays null until initView runs, and after it if the layout has no choose_action_button_type.
     */
    internal var chooseActionTypeText: TextView? = null

    /**
     * Expects the fragment's inflated root, and must run before any lateinit field is read. The
     * fields are reassigned on every call, so a new root replaces all earlier references. With a
     * null view, the nullable fields up to action_button_type_spinner_icon are set to null before
     * the throw below. Every lateinit field after that point stays unassigned.
     */
    private fun initView(view: View?) {
        // The safe call means a null view or a missing id both leave these nullable fields null
        // rather than failing.
        layoutDevice = view?.findViewById(R.id.layout_player)
        layoutNoDevice = view?.findViewById(R.id.cl_no_device)
        ivLight = view?.findViewById(R.id.iv_light_mode)
        ivDark = view?.findViewById(R.id.iv_dark_mode)
        rlDark = view?.findViewById(R.id.rl_dark)
        rlLight = view?.findViewById(R.id.rl_light)
        ivDeviceImage = view?.findViewById(R.id.device_image)
        clShotTracking = view?.findViewById(R.id.cl_shot_tracking)
        clChooseYourScoring = view?.findViewById(R.id.cl_choose_your_scoring)
        clStatusBar = view?.findViewById(R.id.cl_status_bar)
        clScoreDisplay = view?.findViewById(R.id.cl_score_display)
        clActivityDisplay = view?.findViewById(R.id.cl_activity_display)
        rlLanguageSpinner = view?.findViewById(R.id.rl_language_spinner)
        rlLanguageSpinnerPlayMaker = view?.findViewById(R.id.rl_language_spinner_playmaker)
        tvLanguage = view?.findViewById(R.id.tv_language)
        tvLanguagePlaymaker = view?.findViewById(R.id.tv_language_playmaker)
        languageSpinnerIcon = view?.findViewById(R.id.language_spinner_icon)
        layoutActionIconHolder = view?.findViewById(R.id.layout_action_icon_holder)
        imgChooseAcBtn = view?.findViewById(R.id.img_choose_ac_btn)
        rlActionButtonSpinner = view?.findViewById(R.id.rl_action_button)
        tvActionButton = view?.findViewById(R.id.tv_action_button)
        actionButtonSpinnerIcon = view?.findViewById(R.id.action_button_spinner_icon)
        rlActionButtonType = view?.findViewById(R.id.rl_action_button_type)
        tvActionButtonType = view?.findViewById(R.id.tv_action_button_type)
        actionButtonTypeSpinnerIcon = view?.findViewById(R.id.action_button_type_spinner_icon)
        // Throws when view is null; past this line view is smart-cast to non-null
        deviceDescText = view?.findViewById<TextView>(R.id.tv_device_desc)!!
        // This line and all later plain calls on view compile only because the !! above
        // smart-casts view to non-null. Moving any of them above that line breaks the build. The
        // type argument sets the unchecked cast, so a view of another class under this id throws
        // ClassCastException here.
        deviceText = view.findViewById<ShapeableImageView>(R.id.device_text)!!
        // The element type is inferred from the field's declared type, so changing a field's type
        // changes the cast performed on the looked-up view.
        serialNoText = view.findViewById(R.id.tv_serial_no)
        osVersion = view.findViewById(R.id.tv_os_version)
        updateOsVersionText = view.findViewById(R.id.tv_device_update_desc)
        btnUpdate = view.findViewById(R.id.btn_update)
        // The explicit !! throws NullPointerException when this id is missing from the layout. A
        // lookup result assigned without !! to a non-null lateinit field fails at assignment as
        // well.
        findPlayerPlus = view.findViewById<TextView>(R.id.tv_find_your_player)!!
        btnPlaySound = view.findViewById(R.id.btn_play_sound)
        chooseTheme = view.findViewById<TextView>(R.id.choose_color_text)!!
        darkModeText = view.findViewById<TextView>(R.id.tv_dark_mode)!!
        lightModeText = view.findViewById<TextView>(R.id.tv_light_mode)!!
        lowPowerText = view.findViewById<TextView>(R.id.low_power_mode_text)!!
        rdOn = view.findViewById<RadioButton>(R.id.rd_low_power_on)!!
        rdOff = view.findViewById<RadioButton>(R.id.rd_low_power_off)!!
        chooseUnit = view.findViewById<TextView>(R.id.choose_your_unit_text)!!
        // No !! here, yet rdYds is a non-null lateinit. A missing rd_yard still fails at this
        // assignment instead of leaving the field null.
        rdYds = view.findViewById(R.id.rd_yard)
        rdMtr = view.findViewById(R.id.rd_mtr)
        displayDistanceText = view.findViewById<TextView>(R.id.display_distance_text)!!
        rdPast250 = view.findViewById<RadioButton>(R.id.rd_past_250)!!
        rdAlways = view.findViewById(R.id.rd_always)
        rdNever = view.findViewById<RadioButton>(R.id.rd_never)!!
        chooseYourDisplayTimeText = view.findViewById<TextView>(R.id.choose_how_time_text)!!
        tvChooseMapColor = view.findViewById(R.id.tv_choose_map_color)
        tvChooseDynamicDisplay = view.findViewById(R.id.tv_choose_dynamic_display)
        chooseLanguageText = view.findViewById<TextView>(R.id.choose_language_text)!!
        rd12H = view.findViewById<RadioButton>(R.id.rd_12h)!!
        rd24H = view.findViewById(R.id.rd_24h)
        btnDisconnect = view.findViewById(R.id.btn_disconnect)
        tvLearnMore = view.findViewById(R.id.tv_learn_more)
        tvReportBug = view.findViewById(R.id.tv_report_bug)
        iconDark = view.findViewById(R.id.icon_dark)
        iconLight = view.findViewById(R.id.icon_light)
        tvBattery = view.findViewById(R.id.tv_battery)
        // The field is a RelativeLayout, so the view with id card_battery_background must be a
        // RelativeLayout or a subclass despite the id's wording.
        rlBatteryBackground = view.findViewById(R.id.card_battery_background)
        rgUnit = view.findViewById(R.id.rg_units)
        rgLowPower = view.findViewById(R.id.rg_low_power)
        rgCenterDistance = view.findViewById(R.id.rg_center_distance)
        rgCenterDistancePlayMaker = view.findViewById(R.id.rg_center_distance_playmaker)
        rgTimeFormat = view.findViewById(R.id.rg_time_format)
        rgShotTrack = view.findViewById(R.id.rg_shot_track)
        rgDST = view.findViewById(R.id.rg_dst)
        rgIdle = view.findViewById(R.id.rg_idle_mode)
        rgHazardScreen = view.findViewById(R.id.rg_hazard_screen)
        rdScoringSimple = view.findViewById(R.id.rd_choose_your_scoring_simple)
        rdScoringAdvance = view.findViewById(R.id.rd_choose_your_scoring_advanced)
        rdScoringOff = view.findViewById(R.id.rd_choose_your_scoring_off)
        clTimeChange = view.findViewById(R.id.cl_time_change)
        clIdleMode = view.findViewById(R.id.cl_idle_mode)
        clHazard = view.findViewById(R.id.cl_hazard_screen)
        rlBT = view.findViewById(R.id.rl_bt_icon)
        rlNotification = view.findViewById(R.id.rl_notification_icon)
        btnGetYours = view.findViewById(R.id.btn_get_yours)
        updateIndicatorView = view.findViewById(R.id.update_indicator_view)
        // This field is bound to the layout id cl_1. Renaming either side has to keep the id in
        // R.id and the lookup in step.
        clDeviceSelectionSection = view.findViewById(R.id.cl_1)
        rlRinger = view.findViewById(R.id.rl_ringer)
        rlPlayer = view.findViewById(R.id.rl_player)
        clAddDevice = view.findViewById(R.id.cl_add_device)
        // Divider fields are bound by numbered ids: view_divider3 here, view_divider2 and
        // dvdr_scrn_b_nd_lw_pwr_mde below, then view_divider and view_divider4. Reordering
        // dividers in the layout changes which one each field controls.
        chooseYourTimeUpperDivider = view.findViewById(R.id.view_divider3)
        unitsAndCenterDistanceDivider = view.findViewById(R.id.view_divider2)
        screenBAndLowPowerDivider = view.findViewById(R.id.dvdr_scrn_b_nd_lw_pwr_mde)
        ivPlayerImage = view.findViewById(R.id.iv_player_image)
        ivRingerImage = view.findViewById(R.id.iv_ringer_image)
        tvPlayerText = view.findViewById(R.id.tv_player_text)
        tvRingerText = view.findViewById(R.id.tv_ringer_text)
        ivPlayerPlus = view.findViewById(R.id.iv_player_plus)
        btnRegister = view.findViewById(R.id.btn_register)
        // The nullable divider fields tolerate a layout that omits view_divider or view_divider4.
        // chooseYourTimeUpperDivider, being lateinit, does not.
        lowPowerUpperDivider = view.findViewById(R.id.view_divider)
        actionTypeUpperDivider = view.findViewById(R.id.view_divider4)
        clThemeAndLow = view.findViewById(R.id.cl_theme_and_low_power)
        clUnitsAndCenterDistanceOnly = view.findViewById(R.id.cl_units_and_center_distance_only)
        clCenterOnly = view.findViewById(R.id.cl_center_only)
        clLanguageAndTimeFormat = view.findViewById(R.id.cl_language_and_time_format)
        clLanguage = view.findViewById(R.id.cl_language)
        clLiveSync = view.findViewById(R.id.cl_live_sync)
        clScreenBrightness = view.findViewById(R.id.cl_screen_brightness)
        clDayLight = view.findViewById(R.id.cl_day_light)
        clPlaySoundBlock = view.findViewById(R.id.cl_play_sound_block)
        clUpdate = view.findViewById(R.id.cl_update)
        deviceImage2 = view.findViewById(R.id.device_image2)
        deviceText2 = view.findViewById(R.id.player_text2)
        deviceDesc2 = view.findViewById(R.id.tv_device_desc2)
        clPlayerGo = view.findViewById(R.id.cl_player_go)
        tvPlayerGoText = view.findViewById(R.id.tv_player_go_text)
        rlPlayerGo = view.findViewById(R.id.rl_player_go)
        tvGo = view.findViewById(R.id.tv_go)
        ivPlayerGo = view.findViewById(R.id.iv_player_go_image)
        chooseActionTypeText = view.findViewById(R.id.choose_action_button_type)
        tvChooseActionButtonText = view.findViewById(R.id.choose_action_button)
        tvAddPlayerText = view.findViewById(R.id.text_add_player)
        seekbarBrightness = view.findViewById(R.id.seekbar_brightness)
        // The id keeps the layout's camel case, recViewWatchFaces, unlike the snake_case ids
        // around it.
        recViewWatchFaces = view.findViewById(R.id.recViewWatchFaces)
        clRoundTimer = view.findViewById(R.id.cl_round_timer)
        rgWatchFaceShotCut = view.findViewById(R.id.rg_watch_face_shortcuts)
        rgChooseMapColor = view.findViewById(R.id.rg_choose_map_color)
        rgChooseDynamicDisplay = view.findViewById(R.id.rg_choose_dynamic_display)
        rgDayLight = view.findViewById(R.id.rg_day_light)
        rlPlayMaker = view.findViewById(R.id.rl_play_maker)
        tvPlayMakerText = view.findViewById(R.id.tv_play_maker_text)
        ivPlayMaker = view.findViewById(R.id.iv_play_maker)
        tvLiveSync = view.findViewById(R.id.tv_live_sync)
        tvSyncHealthInformation = view.findViewById(R.id.tv_sync_health_information)
        tvBluetooth = view.findViewById(R.id.tv_bluetooth)
        tvChooseCourScoring = view.findViewById(R.id.tv_choose_your_scoring)
        tvDst = view.findViewById(R.id.tv_dst)
        tvIdleMode = view.findViewById(R.id.tv_idle_mode)
        tvHazardScreen = view.findViewById(R.id.tv_hazard_screen)
        tvWatchFacesButton = view.findViewById(R.id.tv_watch_faces_button)
        tvScoreDisplay = view.findViewById(R.id.tv_score_display)
        tvStatusBar = view.findViewById(R.id.tv_status_bar)
        tvActivityDisplay = view.findViewById(R.id.tv_activity_display)
        tvRoundTimer = view.findViewById(R.id.tv_round_timer)
        tvWatchFaceShortcuts = view.findViewById(R.id.tv_watch_face_shortcuts)
        clWatchFaceShortcuts = view.findViewById(R.id.cl_watch_face_shortcuts)
        clChooseMapColor = view.findViewById(R.id.cl_choose_map_color)
        clChooseDynamicDisplay = view.findViewById(R.id.cl_choose_dynamic_display)
        tvBattery2 = view.findViewById(R.id.tv_battery2)
        // Declared as an AppCompatButton despite the rd_ prefix, so the layout view under
        // rd_sync_health_information must be an AppCompatButton or a subclass.
        rdSyncHealthInformation = view.findViewById(R.id.rd_sync_health_information)
        // rgLiveSync and rgBluetooth are lateinit, so layouts used with this fragment must contain
        // both groups, even though clLiveSync is nullable.
        rgLiveSync = view.findViewById(R.id.rg_live_sync)
        rgBluetooth = view.findViewById(R.id.rg_bluetooth)
        clSyncHealthInformation = view.findViewById(R.id.cl_sync_health_information)
        // These containers are lateinit, so layouts used with this fragment must contain
        // cl_bluetooth, cl_watch_faces, cl_gender, cl_weight_height, cl_weight and cl_height.
        clBluetooth = view.findViewById(R.id.cl_bluetooth)
        clWatchFaces = view.findViewById(R.id.cl_watch_faces)
        clGender = view.findViewById(R.id.cl_gender)
        clWeightHeight = view.findViewById(R.id.cl_weight_height)
        clWeight = view.findViewById(R.id.cl_weight)
        clHeight = view.findViewById(R.id.cl_height)

        tvWeight = view.findViewById(R.id.tv_weight)
        tvWeightTitle = view.findViewById(R.id.tv_weight_title)


        tvHeight = view.findViewById(R.id.tv_height)
        tvHeightTitle = view.findViewById(R.id.tv_height_title)


        // The three gender buttons are lateinit, so rd_gender_male, rd_gender_female and
        // rd_gender_rather_not_say must all be present. Binding them last means any earlier
        // failure leaves them unassigned too.
        rdGenderMale = view.findViewById(R.id.rd_gender_male)
        rdGenderFemale = view.findViewById(R.id.rd_gender_female)
        rdGenderRatherNotSay = view.findViewById(R.id.rd_gender_rather_not_say)
    }
}
