package com.jalsano.ui.fragments.main

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.jalsano.R
import com.google.android.material.imageview.ShapeableImageView

/**
 * Holds references to the device settings screen's views. Nullable fields may stay null, while
 * every lateinit field must be assigned by initView before anything reads it.
 */
class DevicesFragment : Fragment() {


    /**
     * Nullable view fields are null until initView runs. They also stay null when the layout has
     * no view with the matching id, so every use needs a null check.
     */
    private var layoutDevice: LinearLayout? = null
    private var layoutNoDevice: ConstraintLayout? = null
    private var ivLight: ImageView? = null
    private var ivDark: ImageView? = null
    private var ivDeviceImage: ShapeableImageView? = null
    private var clShotTracking: ConstraintLayout? = null
    private var clChooseYourScoring: ConstraintLayout? = null
    private var clStatusBar: ConstraintLayout? = null
    private var clScoreDisplay: ConstraintLayout? = null
    private var clActivityDisplay: ConstraintLayout? = null
    private var languageSpinnerIcon: ImageView? = null
    private var layoutActionIconHolder: LinearLayout? = null
    /**
     * Internal, so other code in this module can read or replace it. It can still be null, like
     * the other nullable fields.
     */
    internal var imgChooseAcBtn: ImageView? = null
    private var actionButtonSpinnerIcon: ImageView? = null
    private var actionButtonTypeSpinnerIcon: ImageView? = null
    /**
     * Public and lateinit: reading btnDisconnect or btnPlaySound before initView assigns them
     * throws UninitializedPropertyAccessException rather than returning null.
     */
    lateinit var btnDisconnect: AppCompatButton
    lateinit var btnPlaySound: AppCompatButton
    /**
     * Private lateinit fields follow the same rule: any access before initView throws instead of
     * yielding null.
     */
    private lateinit var btnUpdate: AppCompatButton
    private lateinit var btnRegister: AppCompatButton
    private lateinit var btnGetYours: AppCompatButton
    private lateinit  var darkModeText: TextView
    private lateinit var lightModeText: TextView
    private lateinit var lowPowerText: TextView
    private var lowPowerUpperDivider: View? = null
    /**
     * Internal like imgChooseAcBtn, so code elsewhere in the module may hold or change this
     * divider reference.
     */
    internal var actionTypeUpperDivider: View? = null
    private lateinit var osVersion: TextView
    private lateinit  var rdOn: RadioButton
    private lateinit  var rdOff: RadioButton
    private lateinit  var chooseUnit: TextView
    private lateinit  var displayDistanceText: TextView
    private lateinit  var rdPast250: RadioButton
    private lateinit  var rdAlways: RadioButton
    private lateinit  var rdNever: RadioButton
    private lateinit  var chooseTheme: TextView
    private lateinit  var chooseYourTimeUpperDivider: View
    private lateinit  var chooseYourDisplayTimeText: TextView
    private lateinit var rdGenderFemale: RadioButton
    private lateinit var rdGenderMale: RadioButton
    private lateinit var rdGenderRatherNotSay: RadioButton
    private lateinit var rdYds: RadioButton
    private lateinit var rdMtr: RadioButton
    private var clTimeChange: ConstraintLayout? = null
    private var clHazard: ConstraintLayout? = null
    private var clIdleMode: ConstraintLayout? = null
    private var ivPlayerText2: ShapeableImageView? = null
    private lateinit var findPlayerPlus: TextView
    private var clDeviceSelectionSection: ConstraintLayout? = null
    private var clAddDevice: ConstraintLayout? = null
    private var ivPlayerImage: ImageView? = null
    private var ivRingerImage: ImageView? = null
    private var ivPlayerPlus: ShapeableImageView? = null
    internal var chooseActionTypeText: TextView? = null
    private lateinit var chooseLanguageText: TextView
    private var clAutoDisplayScore: ConstraintLayout? = null
    private lateinit var clBluetooth: ConstraintLayout
    private var clCenterOnly: ConstraintLayout? = null
    private lateinit var clChooseDynamicDisplay: ConstraintLayout
    private lateinit var clChooseMapColor: ConstraintLayout
    private var clDayLight: ConstraintLayout? = null
    private var clDynamicAudioIncrease: ConstraintLayout? = null
    private var clEqMode: ConstraintLayout? = null
    private lateinit var clGender: ConstraintLayout
    private lateinit var clHeight: ConstraintLayout
    private var clLanguage: ConstraintLayout? = null
    private var clLanguageAndTimeFormat: ConstraintLayout? = null
    private var clLiveSync: ConstraintLayout? = null
    private var clPlaySoundBlock: ConstraintLayout? = null
    private var clPlayerGo: ConstraintLayout? = null
    private var clRoundTimer: ConstraintLayout? = null
    private var clScreenBrightness: ConstraintLayout? = null
    private lateinit var clSyncHealthInformation: ConstraintLayout
    private var clThemeAndLow: ConstraintLayout? = null
    private var clUnitsAndCenterDistanceOnly: ConstraintLayout? = null
    private var clUpdate: ConstraintLayout? = null
    private var clVolume: ConstraintLayout? = null
    private lateinit var clWatchFaceShortcuts: ConstraintLayout
    private lateinit var clWatchFaces: ConstraintLayout
    private lateinit var clWeight: ConstraintLayout
    private lateinit var clWeightHeight: ConstraintLayout
    private var deviceDesc2: TextView? = null
    private lateinit var deviceDescText: TextView
    private var deviceImage2: ImageView? = null
    /**
     * Bound to R.id.device_text, so that view must be a ShapeableImageView in the layout, or the
     * cast in initView throws ClassCastException.
     */
    private lateinit var deviceText: ShapeableImageView
    private var deviceText2: ShapeableImageView? = null
    private var iconDark: ImageView? = null
    private var iconLight: ImageView? = null
    private var ivPlayMaker: ShapeableImageView? = null
    private var ivPlayerGo: ImageView? = null
    private lateinit var rd12H: RadioButton
    private lateinit var rd24H: RadioButton
    private var rdScoringAdvance: RadioButton? = null
    private var rdScoringOff: RadioButton? = null
    private var rdScoringSimple: RadioButton? = null
    /**
     * Declared as an AppCompatButton despite the rd prefix. The view behind
     * rd_sync_health_information must be that type for the binding cast to succeed.
     */
    private lateinit var rdSyncHealthInformation: AppCompatButton
    private var rdVolume2: RadioButton? = null
    private var rdVolume4: RadioButton? = null
    private var rdVolume6: RadioButton? = null
    private var rdVolume8: RadioButton? = null
    private var recViewWatchFaces: RecyclerView? = null
    private var rgAutoDisplayScore: RadioGroup? = null
    private lateinit var rgBluetooth: RadioGroup
    private var rgCenterDistance: RadioGroup? = null
    private var rgCenterDistancePlayMaker: RadioGroup? = null
    private var rgChooseDynamicDisplay: RadioGroup? = null
    private var rgChooseMapColor: RadioGroup? = null
    private var rgClubSuggestions: RadioGroup? = null
    private var rgDST: RadioGroup? = null
    private var rgDayLight: RadioGroup? = null
    private var rgDynamicAudioIncrease: RadioGroup? = null
    private var rgHazardScreen: RadioGroup? = null
    private var rgIdle: RadioGroup? = null
    private lateinit var rgLiveSync: RadioGroup
    private var rgLowPower: RadioGroup? = null
    private var rgShotTrack: RadioGroup? = null
    /**
     * Assigned near the end of initView, so it stays uninitialized if an earlier lookup throws.
     */
    private lateinit var tvDst: TextView


    // Binds the layout's views to their fields.
    private fun initView(view: View?) {
        // Every lookup down to the actionButtonTypeSpinnerIcon line uses a safe call. With a null
        // view these assignments store null instead of throwing, and the first failure comes only
        // at the tv_device_desc lookup.
        layoutDevice = view?.findViewById(R.id.layout_player)
        layoutNoDevice = view?.findViewById(R.id.cl_no_device)
        ivLight = view?.findViewById(R.id.iv_light_mode)
        ivDark = view?.findViewById(R.id.iv_dark_mode)
        rlDark = view?.findViewById(R.id.rl_dark)
        rlLight = view?.findViewById(R.id.rl_light)
        ivDeviceImage=view?.findViewById(R.id.device_image)
        clShotTracking=view?.findViewById(R.id.cl_shot_tracking)
        clChooseYourScoring=view?.findViewById(R.id.cl_choose_your_scoring)
        clStatusBar=view?.findViewById(R.id.cl_status_bar)
        clScoreDisplay=view?.findViewById(R.id.cl_score_display)
        clActivityDisplay=view?.findViewById(R.id.cl_activity_display)
        rlLanguageSpinner=view?.findViewById(R.id.rl_language_spinner)
        rlLanguageSpinnerPlayMaker=view?.findViewById(R.id.rl_language_spinner_playmaker)
        tvLanguage=view?.findViewById(R.id.tv_language)
        tvLanguagePlaymaker=view?.findViewById(R.id.tv_language_playmaker)
        languageSpinnerIcon=view?.findViewById(R.id.language_spinner_icon)
        layoutActionIconHolder=view?.findViewById(R.id.layout_action_icon_holder)
        imgChooseAcBtn=view?.findViewById(R.id.img_choose_ac_btn)
        rlActionButtonSpinner=view?.findViewById(R.id.rl_action_button)
        tvActionButton=view?.findViewById(R.id.tv_action_button)
        actionButtonSpinnerIcon=view?.findViewById(R.id.action_button_spinner_icon)
        rlActionButtonType=view?.findViewById(R.id.rl_action_button_type)
        tvActionButtonType=view?.findViewById(R.id.tv_action_button_type)
        actionButtonTypeSpinnerIcon=view?.findViewById(R.id.action_button_type_spinner_icon)
        // This is where a null view fails: the !! throws NullPointerException if view is null or
        // has no tv_device_desc. Because that throw happens whenever view is null, Kotlin
        // smart-casts view to non-null from here on. Every later line can therefore call
        // view.findViewById without a safe call. Moving any of the following lines above this one
        // would bring back the need for ?.
        deviceDescText = view?.findViewById(R.id.tv_device_desc)!!
        // No safe call needed here: the smart cast from the line above applies.
        deviceText =
            view.findViewById(R.id.device_text)!!
        serialNoText = view.findViewById(R.id.tv_serial_no)
        osVersion = view.findViewById(R.id.tv_os_version)
        updateOsVersionText = view.findViewById(R.id.tv_device_update_desc)
        btnUpdate = view.findViewById(R.id.btn_update)
        // The explicit !! makes a missing id fail on this line, naming this field, rather than
        // leaving the failure for a later read.
        findPlayerPlus = view.findViewById(R.id.tv_find_your_player)!!
        btnPlaySound = view.findViewById(R.id.btn_play_sound)
        chooseTheme = view.findViewById(R.id.choose_color_text)!!
        darkModeText = view.findViewById(R.id.tv_dark_mode)!!
        lightModeText = view.findViewById(R.id.tv_light_mode)!!
        lowPowerText = view.findViewById(R.id.low_power_mode_text)!!
        rdOn = view.findViewById(R.id.rd_low_power_on)!!
        rdOff = view.findViewById(R.id.rd_low_power_off)!!
        chooseUnit = view.findViewById(R.id.choose_your_unit_text)!!
        rdYds = view.findViewById(R.id.rd_yard)
        rdMtr = view.findViewById(R.id.rd_mtr)
        displayDistanceText = view.findViewById(R.id.display_distance_text)!!
        // If rd_past_250 is missing, the binding stops here. Fields assigned further down keep
        // their earlier values, or stay uninitialized.
        rdPast250 = view.findViewById(R.id.rd_past_250)!!
        rdAlways = view.findViewById(R.id.rd_always)
        rdNever = view.findViewById(R.id.rd_never)!!
        chooseYourDisplayTimeText = view.findViewById(R.id.choose_how_time_text)!!
        tvChooseMapColor = view.findViewById(R.id.tv_choose_map_color)
        tvChooseDynamicDisplay = view.findViewById(R.id.tv_choose_dynamic_display)

        chooseLanguageText = view.findViewById(R.id.choose_language_text)!!
        rd12H = view.findViewById(R.id.rd_12h)!!
        rd24H = view.findViewById(R.id.rd_24h)
        btnDisconnect = view.findViewById(R.id.btn_disconnect)
        tvLearnMore = view.findViewById(R.id.tv_learn_more)
        tvReportBug = view.findViewById(R.id.tv_report_bug)
        iconDark = view.findViewById(R.id.icon_dark)
        iconLight = view.findViewById(R.id.icon_light)
        tvBattery = view.findViewById(R.id.tv_battery)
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
        // The section container is found under the generic id cl_1, not an id matching the field
        // name.
        clDeviceSelectionSection=view.findViewById(R.id.cl_1)
        rlRinger=view.findViewById(R.id.rl_ringer)
        rlPlayer=view.findViewById(R.id.rl_player)
        rlPlayer2=view.findViewById(R.id.rl_player_2)
        clAddDevice=view.findViewById(R.id.cl_add_device)
        // Divider ids are numbered independently of the field names. view_divider3 goes to
        // chooseYourTimeUpperDivider, view_divider2 and dvdr_scrn_b_nd_lw_pwr_mde go to the next
        // two lines, view_divider goes to lowPowerUpperDivider and view_divider4 goes to
        // actionTypeUpperDivider.
        chooseYourTimeUpperDivider=view.findViewById(R.id.view_divider3)
        unitsAndCenterDistanceDivider=view.findViewById(R.id.view_divider2)
        screenBAndLowPowerDivider=view.findViewById(R.id.dvdr_scrn_b_nd_lw_pwr_mde)
        ivPlayerImage=view.findViewById(R.id.iv_player_image)
        ivRingerImage=view.findViewById(R.id.iv_ringer_image)
        tvPlayerText=view.findViewById(R.id.tv_player_text)
        tvRingerText=view.findViewById(R.id.tv_ringer_text)
        ivPlayerPlus=view.findViewById(R.id.iv_player_plus)
        btnRegister=view.findViewById(R.id.btn_register)
        // The unnumbered view_divider id belongs to the low-power divider, not to the first
        // divider in the layout's numbering.
        lowPowerUpperDivider=view.findViewById(R.id.view_divider)
        actionTypeUpperDivider=view.findViewById(R.id.view_divider4)
        clThemeAndLow=view.findViewById(R.id.cl_theme_and_low_power)
        clUnitsAndCenterDistanceOnly=view.findViewById(R.id.cl_units_and_center_distance_only)
        clCenterOnly=view.findViewById(R.id.cl_center_only)
        clLanguageAndTimeFormat=view.findViewById(R.id.cl_language_and_time_format)
        clLanguage=view.findViewById(R.id.cl_language)
        clLiveSync=view.findViewById(R.id.cl_live_sync)
        clScreenBrightness=view.findViewById(R.id.cl_screen_brightness)
        clDayLight=view.findViewById(R.id.cl_day_light)
        clPlaySoundBlock=view.findViewById(R.id.cl_play_sound_block)
        clUpdate=view.findViewById(R.id.cl_update)
        deviceImage2=view.findViewById(R.id.device_image2)
        deviceText2=view.findViewById(R.id.player_text2)
        deviceDesc2=view.findViewById(R.id.tv_device_desc2)
        clPlayerGo=view.findViewById(R.id.cl_player_go)
        tvPlayerGoText=view.findViewById(R.id.tv_player_go_text)
        rlPlayerGo=view.findViewById(R.id.rl_player_go)
        tvGo=view.findViewById(R.id.tv_go)
        ivPlayerGo=view.findViewById(R.id.iv_player_go_image)
        chooseActionTypeText=view.findViewById(R.id.choose_action_button_type)
        tvChooseActionButtonText=view.findViewById(R.id.choose_action_button)
        tvAddPlayerText=view.findViewById(R.id.text_add_player)
        // Each lookup casts the found view to the field's declared type. A layout change that
        // swaps a widget class makes binding fail here with ClassCastException.
        seekbarBrightness=view.findViewById(R.id.seekbar_brightness)
        recViewWatchFaces=view.findViewById(R.id.recViewWatchFaces)
        clRoundTimer=view.findViewById(R.id.cl_round_timer)
        rgWatchFaceShotCut=view.findViewById(R.id.rg_watch_face_shortcuts)
        rgChooseMapColor=view.findViewById(R.id.rg_choose_map_color)
        rgChooseDynamicDisplay=view.findViewById(R.id.rg_choose_dynamic_display)
        rgDayLight=view.findViewById(R.id.rg_day_light)
        rlPlayMaker=view.findViewById(R.id.rl_play_maker)
        tvPlayMakerText=view.findViewById(R.id.tv_play_maker_text)
        ivPlayMaker=view.findViewById(R.id.iv_play_maker)
        tvLiveSync=view.findViewById(R.id.tv_live_sync)
        tvSyncHealthInformation=view.findViewById(R.id.tv_sync_health_information)
        tvBluetooth=view.findViewById(R.id.tv_bluetooth)
        tvChooseCourScoring=view.findViewById(R.id.tv_choose_your_scoring)
        tvDst=view.findViewById(R.id.tv_dst)
        tvIdleMode=view.findViewById(R.id.tv_idle_mode)
        tvHazardScreen=view.findViewById(R.id.tv_hazard_screen)
        tvWatchFacesButton=view.findViewById(R.id.tv_watch_faces_button)
        tvScoreDisplay=view.findViewById(R.id.tv_score_display)
        tvStatusBar=view.findViewById(R.id.tv_status_bar)
        tvActivityDisplay=view.findViewById(R.id.tv_activity_display)
        tvRoundTimer=view.findViewById(R.id.tv_round_timer)
        tvWatchFaceShortcuts=view.findViewById(R.id.tv_watch_face_shortcuts)
        clWatchFaceShortcuts=view.findViewById(R.id.cl_watch_face_shortcuts)
        clChooseMapColor=view.findViewById(R.id.cl_choose_map_color)
        clChooseDynamicDisplay=view.findViewById(R.id.cl_choose_dynamic_display)
        tvBattery2=view.findViewById(R.id.tv_battery2)
        // The sync-health view is bound as a button even though the neighbouring groups are
        // RadioGroups. Its click handling therefore cannot rely on RadioGroup checked-state
        // callbacks.
        rdSyncHealthInformation=view.findViewById(R.id.rd_sync_health_information)
        rgLiveSync=view.findViewById(R.id.rg_live_sync)
        rgBluetooth=view.findViewById(R.id.rg_bluetooth)
        clSyncHealthInformation=view.findViewById(R.id.cl_sync_health_information)
        clBluetooth=view.findViewById(R.id.cl_bluetooth)
        clWatchFaces=view.findViewById(R.id.cl_watch_faces)
        ivPlayerText2=view.findViewById(R.id.iv_player_text_2)
        clAutoDisplayScore=view.findViewById(R.id.cl_auto_display_score)
        rgAutoDisplayScore=view.findViewById(R.id.rg_auto_display_score)
        clDynamicAudioIncrease=view.findViewById(R.id.cl_dynamic_audio_increase)
        rgDynamicAudioIncrease=view.findViewById(R.id.rg_dynamic_audio_increase)
        rdVolume2=view.findViewById(R.id.volume_2)
        rdVolume4=view.findViewById(R.id.volume_4)
        rdVolume6=view.findViewById(R.id.volume_6)
        rdVolume8=view.findViewById(R.id.volume_8)
        clEqMode=view.findViewById(R.id.cl_eq_mode)
        tvHowMuchVolume=view.findViewById(R.id.tv_how_much_volume)
        clVolume=view.findViewById(R.id.cl_volume)
        rgClubSuggestions=view.findViewById(R.id.rg_club_suggestions)
        // The gender, weight and height containers are lateinit, so the layout must contain
        // cl_gender, cl_weight_height, cl_weight and cl_height. Otherwise any later read of these
        // fields fails.
        clGender=view.findViewById(R.id.cl_gender)
        clWeightHeight=view.findViewById(R.id.cl_weight_height)
        clWeight=view.findViewById(R.id.cl_weight)
        clHeight=view.findViewById(R.id.cl_height)
        tvWeight=view.findViewById(R.id.tv_weight)
        tvWeightTitle=view.findViewById(R.id.tv_weight_title)
        tvHeight=view.findViewById(R.id.tv_height)
        tvHeightTitle=view.findViewById(R.id.tv_height_title)
        // The three gender buttons are lateinit, so any read before these assignments throws
        // UninitializedPropertyAccessException rather than returning null.
        rdGenderMale=view.findViewById(R.id.rd_gender_male)
        rdGenderFemale=view.findViewById(R.id.rd_gender_female)
        rdGenderRatherNotSay=view.findViewById(R.id.rd_gender_rather_not_say)

    }


}
