package com.jalsano.ui

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.CountDownTimer
import android.view.Gravity
import android.view.View
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.jalsano.R
import com.jalsano.data.GlobalParams
import com.jalsano.data.GolfClubModel
import com.jalsano.realm.RealmDataBaseProvider
import com.jalsano.realm.RealmRoundDetailsModel
import com.jalsano.socket.SocketManager
import com.jalsano.ui.custom.CustomSwitch
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.jalsano.utils.showToast
import com.facebook.react.ReactActivity
import com.google.android.material.imageview.ShapeableImageView
import com.google.gson.JsonObject
import com.elritor.viewer.Course3DRendererBase.ViewerMode
import com.elritor.viewer.Course3DViewer
import kotlinx.coroutines.launch

// onClickNavView wires up the click and change listeners of the activity's controls: the round
// buttons, the settings switches, the unit radio group and the viewer mode icons.
class CourseMapActivity : ReactActivity() {

    internal lateinit var btnPauseRound: AppCompatButton
    private lateinit var btnEndRound: AppCompatButton

    private lateinit var ivDark: ShapeableImageView
    private lateinit var ivDarkSmall: ShapeableImageView
    private lateinit var ivLight:ShapeableImageView
    private lateinit var ivLightSmall:ShapeableImageView
    private lateinit var ivClassic: ShapeableImageView
    private lateinit var ivClassicSmall:ShapeableImageView

    private lateinit var rgMetrics: RadioGroup
    private lateinit var tvReportBug: TextView

    private lateinit var trueDistanceSwitch: CustomSwitch
    private lateinit var autoHoleSwitch: CustomSwitch
    private lateinit var dynamicShortcutsSwitch: CustomSwitch
    private lateinit var flyoverWidgetSwitch: CustomSwitch


    private lateinit var scoreIndicatorSwitch: CustomSwitch
    private lateinit var approachAssistSwitch: CustomSwitch
    private lateinit var clubSuggestionSwitch: CustomSwitch
    private lateinit var scoreDisplaySwitch: CustomSwitch
    private lateinit var switchPostRoundSurvey: CustomSwitch

    private var drawerLayout: DrawerLayout? = null

    private var dialog: Dialog? = null

    internal var isViewerLoaded = false
    private var golfClubModel: GolfClubModel? = null

    private var alertSync: AlertDialog? = null

    internal var llDistances: LinearLayoutCompat? = null

    internal var realmRoundDetailsModel: RealmRoundDetailsModel? = null

    internal var realmDataBaseProvider: RealmDataBaseProvider? = null

    private var holeNumberIndex = 0
    private var viewerMode: ViewerMode? = null

    private var i1 = 0
    private var i2 = 0

    private var i3 = 0
    private var viewFrontCenterBack: View? = null

    private var booleanValues: Boolean = false
    private var imgArrow: ShapeableImageView? = null

    private var rlEditWidgets: RelativeLayout? = null
    private var clWidget: ConstraintLayout? = null

    internal var btnShortcutTrack: AppCompatButton? = null
    internal var btnSubscribeToPremium: AppCompatButton? = null
    internal var course3DViewer: Course3DViewer? = null

    internal var isTapPresentOnViewer = false

    private var autoHoleTimer: CountDownTimer? = null
    internal var isAutoAdvancedEnable = false

    internal var oneTimeDynamicShortcutAnimation = true

    //region shortcut
    private var motionScoreShortcut: MotionLayout? = null

    internal var selectClubViewPager: ViewPager2? = null

    //endregion

    internal var listOfShortcuts = ArrayList<ConstraintLayout>()

    internal var viewerViewModel: ViewerViewModel? = null

    internal var selectedShortCutCl: ConstraintLayout? = null

    private var isChangingFromUser = true

    private fun onClickNavView() {
        btnEndRound.setOnClickListener {
            viewerViewModel?.endRoundLiveData?.postValue(false)
        }

        btnPauseRound.setOnClickListener {

            // If the provider or the user's round details are null, this defaults to false, so the
            // scores count as synced and no warning is shown.
            val isAnyScoreNotSync = realmDataBaseProvider?.getCurrentUserRoundDetails(GlobalParams.courseDetailsModel.userId)?.roundData?.any { !it.isSync } ?: false
            val isScoreSync = !isAnyScoreNotSync

            // In a group round, unsynced scores have to be synced or dropped first
            if(GlobalParams.courseDetailsModel.is_group && isScoreSync.not()) {
                alertSync = AlertDialog.Builder(this@CourseMapActivity).create()
                alertSync?.setTitle(GlobalParams.languageModel?.sync_scores_warning ?: "Sync Scores Warning")
                alertSync?.setMessage(GlobalParams.languageModel?.some_of_your_scores_havent_been_synced ?: "Some of your scores haven't been synced due to a poor internet connection. Please ensure you have a stable internet connection and press \"Yes\" to try syncing the scores again. If you press \"No,\" the unsynced scores will be lost.")
                alertSync?.setButton(DialogInterface.BUTTON_POSITIVE, "Yes") { dialog, _ ->
                    if (SocketManager.isConnected()) {
                        alertSync?.dismiss()
                        syncMultipleUserData(true)
                    } else {
                        showToast(GlobalParams.languageModel?.no_internet_connection ?: "No Connection!")
                    }
                }
                alertSync?.setButton(DialogInterface.BUTTON_NEGATIVE, "No") { dialog, which ->
                    if (btnPauseRound.tag == 0) {
                        lifecycleScope.launch {
                            startRoundWithoutSyncAction(this@CourseMapActivity)
                        }
                    } else {
                        lifecycleScope.launch {
                            pauseRoundWithoutSyncAction(this@CourseMapActivity)
                        }
                    }
                }
                alertSync?.show()

            }
            else {
                // The button's tag picks the action: 0 runs the start action, any other value runs
                // the pause action.
                if (btnPauseRound.tag == 0) {
                    lifecycleScope.launch {
                        startRoundAction(this@CourseMapActivity)
                    }
                } else {
                    lifecycleScope.launch {
                        pauseRoundAction(this@CourseMapActivity)
                    }
                }
            }
        }

        switchPostRoundSurvey.setOnCheckedChangeListener { _, isChecked ->

            val jsonObject = JsonObject()
            jsonObject.addProperty("customize_settings.survey_popup", isChecked)
            userProfileUpdate(jsonObject)
        }

        btnSubscribeToPremium?.setOnClickListener {
            lifecycleScope.launch {
                subscribePremiumAction(this@CourseMapActivity)
            }
        }

        rgMetrics.setOnCheckedChangeListener { _, selectedId ->

            if (isViewerLoaded) {
                when (selectedId) {

                    R.id.rd_yds -> {
                        // The global setting is written before onUnitChange so that it reads the
                        // new unit. In setMeasurementSystem, false means yards and true means
                        // meters. If selectedId matches neither button, the previous value is sent
                        // again.
                        GlobalParams.userSettingModel.metrics = "yards"
                        course3DViewer?.viewer?.setMeasurementSystem(false)
                    }

                    R.id.rd_meter -> {
                        GlobalParams.userSettingModel.metrics = "meters"
                        course3DViewer?.viewer?.setMeasurementSystem(true)
                    }
                }

                onUnitChange()

                val jsonObject = JsonObject()
                jsonObject.addProperty("customize_settings.metrics", GlobalParams.userSettingModel.metrics)
                userProfileUpdate(jsonObject)
            }
        }

        approachAssistSwitch.setOnCheckedChangeListener { _, isChecked ->

            if (isViewerLoaded) {
                // Tap overlays and the distance marker are cleared before the feature is toggled,
                // so nothing drawn under the old setting stays on the viewer.
                isTapPresentOnViewer = false
                course3DViewer?.viewer?.removeAllDotArrays()
                course3DViewer?.viewer?.removeAllSmoothLines()
                course3DViewer?.viewer?.removeDistanceMarker()

                course3DViewer?.viewer?.setApproachAssistEnabled(isChecked)
                GlobalParams.userSettingModel.approachAssist = isChecked

                val jsonObject = JsonObject()
                jsonObject.addProperty("customize_settings.approach_assist", GlobalParams.userSettingModel.approachAssist)
                userProfileUpdate(jsonObject)
            }
        }

        clubSuggestionSwitch.setOnCheckedChangeListener { _, isChecked ->

            if (isViewerLoaded) {
                isTapPresentOnViewer = false
                course3DViewer?.viewer?.removeAllDotArrays()
                course3DViewer?.viewer?.removeAllSmoothLines()
                course3DViewer?.viewer?.removeDistanceMarker()

                course3DViewer?.viewer?.setClubSuggestionEnabled(isChecked)
                GlobalParams.userSettingModel.clubSuggestion = isChecked

                val jsonObject = JsonObject()
                jsonObject.addProperty("customize_settings.club_suggestion", GlobalParams.userSettingModel.clubSuggestion)
                userProfileUpdate(jsonObject)
            }

        }

        scoreDisplaySwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isViewerLoaded) {
                // A false flag suppresses the motion transition for exactly one callback, because
                // it is set back to true right after. The transition runs only when the switch
                // disagrees with the stored scoreDisplay value, so it never re-runs the current
                // state.
                if (isChangingFromUser) {
                    if (isChecked) {
                        if (!GlobalParams.userSettingModel.scoreDisplay) {
                            motionScoreShortcut?.transitionToEnd()
                        }
                    } else {
                        if (GlobalParams.userSettingModel.scoreDisplay) {
                            motionScoreShortcut?.transitionToStart()
                        }
                    }
                }
                isChangingFromUser = true
            }
        }

        flyoverWidgetSwitch.setOnCheckedChangeListener { _, isChecked ->

            if (isChecked) {
                booleanValues = false
                imgArrow?.rotation = 0f
                leftSideDrawer(2)
                rlEditWidgets?.setBackgroundResource(R.drawable.capsule_34_with_outline)
                clWidget?.visibility = View.VISIBLE
            } else {
                clWidget?.visibility = View.GONE
            }

            GlobalParams.userSettingModel.flyoverWidget = isChecked
            val jsonObject = JsonObject()
            jsonObject.addProperty("customize_settings.flyover_suggestion", GlobalParams.userSettingModel.flyoverWidget)
            userProfileUpdate(jsonObject)

        }

        dynamicShortcutsSwitch.setOnCheckedChangeListener { _, isChecked ->

            if (isViewerLoaded) {
                GlobalParams.userSettingModel.dynamicShortcuts = isChecked
                if (isChecked) {
                    // Turning shortcuts on re-arms the one-time shortcut animation.
                    oneTimeDynamicShortcutAnimation = true
                } else {
                    // Turning shortcuts off puts the shortcut UI back to its default: no selected
                    // shortcut, all shortcuts hidden, course text and distances shown, the club
                    // pager hidden, and the track button reset to tag 0.
                    selectedShortCutCl = null
                    listOfShortcuts.forEach { constraintLayout ->
                        constraintLayout.visibility = View.GONE
                    }
                    findViewById<ConstraintLayout>(R.id.cl_course_text).visibility = View.VISIBLE
                    golfClubModel?.let { addClubData(it) }
                    btnShortcutTrack?.text = GlobalParams.languageModel?.track
                    selectClubViewPager?.visibility = View.GONE
                    llDistances?.visibility = View.VISIBLE
                    btnShortcutTrack?.tag = 0


                }
                val jsonObject = JsonObject()
                jsonObject.addProperty("customize_settings.dynamic_shortcut", GlobalParams.userSettingModel.dynamicShortcuts)
                userProfileUpdate(jsonObject)
            }
        }


        autoHoleSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isViewerLoaded) {
                // Any running timer is cancelled first so that two auto-hole timers never run at
                // once. When enabled, a fresh timer is set up with 1000.
                autoHoleTimer?.cancel()
                GlobalParams.userSettingModel.autoHoleAdvance = isChecked
                isAutoAdvancedEnable = GlobalParams.userSettingModel.autoHoleAdvance
                val jsonObject = JsonObject()
                jsonObject.addProperty("customize_settings.auto_hole", GlobalParams.userSettingModel.autoHoleAdvance)
                userProfileUpdate(jsonObject)
                if (isChecked)
                    setUpAutoHoleTimer(1000)
                else
                    autoHoleTimer?.cancel()

            }
        }
        scoreIndicatorSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isViewerLoaded) {
                GlobalParams.userSettingModel.scoreIndicator = isChecked
                val jsonObject = JsonObject()
                jsonObject.addProperty("customize_settings.score_indicator", GlobalParams.userSettingModel.scoreIndicator)
                userProfileUpdate(jsonObject)
                // The hole UI is rebuilt for the current hole so the indicator change shows at
                // once.
                setUpUiAccordingOnHoleChange(holeNumberIndex)
            }
        }

        trueDistanceSwitch.setOnCheckedChangeListener { _, isChecked ->

            if (isViewerLoaded) {
                GlobalParams.userSettingModel.isEnableTrueDistance = isChecked
                course3DViewer?.viewer?.setTrueDistanceToViewer(GlobalParams.userSettingModel.isEnableGlobalTrueDistance)
                // Both states refresh the front/center/back UI, but only enabling also pushes the
                // round's weather data to the viewer.
                if (isChecked) {
                    trueDistanceFrontCenterBackUiSet()
                    setWeatherDataToViewer(realmRoundDetailsModel)
                } else {
                    trueDistanceFrontCenterBackUiSet()
                }
                val jsonObject = JsonObject()
                jsonObject.addProperty("customize_settings.true_distance", GlobalParams.userSettingModel.isEnableTrueDistance)
                userProfileUpdate(jsonObject)
            }
        }

        tvReportBug.setOnClickListener {
            // The drawer is closed before the report screen opens.
            drawerLayout?.closeDrawer(Gravity.START)
            val intent1 = Intent(this@CourseMapActivity, ReportProblemActivity::class.java)
            startActivity(intent1)
        }

        ivDark.setOnClickListener {
            // Each mode has a large and a small icon with identical handlers. The guard skips
            // re-applying the mode that is already active, while a null viewerMode lets any mode
            // through.
            if(viewerMode != ViewerMode.dark) {
                setUpChangingModeType(ViewerMode.dark)
            }
        }
        ivDarkSmall.setOnClickListener {
            if(viewerMode != ViewerMode.dark) {
                setUpChangingModeType(ViewerMode.dark)
            }
        }
        ivLight.setOnClickListener {
            if(viewerMode != ViewerMode.light) {
                setUpChangingModeType(ViewerMode.light)
            }
        }
        ivLightSmall.setOnClickListener {
            if(viewerMode != ViewerMode.light) {
                setUpChangingModeType(ViewerMode.light)
            }
        }
        ivClassic.setOnClickListener {
            if(viewerMode != ViewerMode.classic) {
                setUpChangingModeType(ViewerMode.classic)
            }
        }
        ivClassicSmall.setOnClickListener {
            if(viewerMode != ViewerMode.classic) {
                setUpChangingModeType(ViewerMode.classic)
            }
        }
    }

}
