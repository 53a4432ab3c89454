/*
 * Wires the course map side drawer's buttons, switches and radio group to their actions. The pause
 * button runs a chain of checks: product mode, access token, subscription type, course id, score
 * sheet support and entry point. Only when these pass does it reach setGpsPauseButton; otherwise
 * it shows a toast, alert, sign-in dialog or bottom sheet. Most settings controls write the new
 * value into GlobalParams.userSettingModel and apply it to course3DViewer when it affects the
 * viewer. They then send a one-key JsonObject under a dotted "customize_settings." name to
 * userProfileUpdate.
 */
package com.jalsano.ui

import android.content.Intent
import android.os.CountDownTimer
import android.view.View
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.jalsano.R
import com.jalsano.data.GlobalParams
import com.jalsano.data.GolfClubModel
import com.jalsano.ui.custom.CustomSwitch
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.facebook.react.ReactActivity
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.google.android.material.imageview.ShapeableImageView
import com.google.gson.JsonObject
import com.elritor.viewer.Course3DRendererBase.ViewerMode
import com.elritor.viewer.Course3DViewer
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Extends ReactActivity, which lets the pause handler hand a WritableMap to emitEventToReactNative
 * for the React Native side.
 */
class CombineCourseMapActivity : ReactActivity() {


    /**
     * btnEndRound, btnPauseRound, the switches, rgMetrics, tvReportBug and the mode icons are
     * dereferenced without safe calls, so they must already be set when this runs;
     * btnSubscribeToPremium, drawerLayout and the other nullable views are optional.
     */
    private fun onClickNavView() {
        btnEndRound.setOnClickListener {
            // postValue delivers false to observers on the main thread later rather than at once;
            // if viewerViewModel or its LiveData is null the tap does nothing.
            viewerViewModel?.endRoundLiveData?.postValue(false)
        }

        btnPauseRound.setOnClickListener {
            // Runs in lifecycleScope, so the work is cancelled if the activity's lifecycle is
            // destroyed.
            lifecycleScope.launch {
                // Outside product mode every other check is skipped and the button goes straight
                // to setGpsPauseButton.
                if(isProductMode){
                    if (!GlobalParams.CURRENT_USER_ACCESS_TOKEN.isNullOrEmpty()) {
                        // A subscriptionType of 0 takes the else branch, which opens the
                        // subscription pages and still pauses.
                        if (GlobalParams.subscriptionType != 0) {
                            // The arcade course mode is matched by the enum constant's string
                            // form; in that mode marshallFareVillasId is used, in every other mode
                            // dbCourseId.
                            val id: String = if (selectedCourseMode == SELECTED_COURSE_MODE.ARCDE_MODE.toString()) {
                                GlobalParams.marshallFareVillasId
                            } else {
                                GlobalParams.dbCourseId
                            }
                            // An empty id means no course is known, so showCustomAlertForConnectTo
                            // is shown instead of pausing.
                            if (id.isNotEmpty()) {
                                // This flag only matters when the map was opened from search, my
                                // courses or the account section; there true shows the GPS bottom
                                // sheet instead of pausing.
                                val error = proViewerReactPreference.isEllipsesInfoVisible(id)
                                    // A null model counts as synced, so only an explicit false
                                    // blocks scoring.
                                    val isCourseScoreSheetSynced = model?.isCourseScoreSheetSynced ?: true

                                    if (combineCourseData?.copyright?.status == CourseStatus.notAvailable ||
                                        combineCourseData?.isScoreSheetAvailable == false ||
                                       !isCourseScoreSheetSynced
                                        ) {
                                        showToast(R.string.course_do_not_support_score_with_parameter,
                                                  R.color.gray,
                                                  Toast.LENGTH_LONG)
                                    }
                                    else if (GlobalParams.isFromSearch || GlobalParams.isFromMyCourses || GlobalParams.isFromAccountSection) {
                                    if (error) {
                                        binding.includeBottomSheetGps.root.visibility = View.VISIBLE
                                    } else {
                                        leftSideDrawer(View.GONE)
                                        setGpsPauseButton()
                                    }
                                } else {
                                    leftSideDrawer(View.GONE)
                                    setGpsPauseButton()
                                }
                            } else {
                                showCustomAlertForConnectTo()
                            }

                        } else {
                            // The label is reset from the language model, falling back to the
                            // literal "Pause" when no translation is loaded.
                            btnPauseRound.text = GlobalParams.languageModel?.pause ?: "Pause"

                            // The event carries a type of "subscriptionPages" and a JSON string
                            // naming "Course Map" as the origin screen.
                            val jsonData = JSONObject().apply {
                                put("originScreen", "Course Map")
                            }
                            // The map is built before the drawer closes, isNavigationTab is
                            // cleared and the pause button is set.
                            val data: WritableMap? = Arguments.createMap()
                            data?.putString("json", jsonData.toString())
                            data?.putString("type", "subscriptionPages")
                            emitEventToReactNative(data)
                            this@CombineCourseMapActivity.leftSideDrawer(View.GONE)
                            isNavigationTab = false
                            setGpsPauseButton()
                        }
                    } else {
                        if (isProductMode) {
                            standardAlertDialogSignIn()
                        } else {
                            setGpsPauseButton()
                        }
                    }
                } else {
                    setGpsPauseButton()
                }


            }
        }

        btnSubscribeToPremium?.setOnClickListener {
            lifecycleScope.launch {
                onClickNavViewPremium(this@CombineCourseMapActivity)
            }
        }


        /**
         * click listener for trueDistance
         */
        trueDistanceSwitch.setOnCheckedChangeListener { bView, isChecked ->
            if (isViewerLoaded) {
                GlobalParams.userSettingModel.isEnableTrueDistance = isChecked
                if (isChecked) {
                    trueDistanceFrontCenterBackUiSet()
                } else {
                    trueDistanceFrontCenterBackUiSet()
                }
                // The stored value is read back rather than using isChecked, so the sent value is
                // exactly what userSettingModel holds.
                val response: JsonObject = JsonObject().apply {
                    addProperty("customize_settings.true_distance", GlobalParams.userSettingModel.isEnableTrueDistance)
                }
                userProfileUpdate(response)
            }
        }
        /**
         * click listener for Metrics
         */
        rgMetrics.setOnCheckedChangeListener { group, checkedId ->
            if (isViewerLoaded) {
                // Yards passes false and meters passes true to setMeasurementSystem; any other
                // checked id leaves metrics unchanged, yet onUnitChange and the profile update
                // still run.
                when (checkedId) {
                    R.id.rd_yds -> {
                        GlobalParams.userSettingModel.metrics = "yards"
                        course3DViewer?.viewer?.setMeasurementSystem(false)
                    }

                    R.id.rd_meter -> {
                        GlobalParams.userSettingModel.metrics = "meters"
                        course3DViewer?.viewer?.setMeasurementSystem(true)
                    }
                }
                onUnitChange()
                val response: JsonObject = JsonObject().apply {
                    addProperty("customize_settings.metrics", GlobalParams.userSettingModel.metrics)
                }
                userProfileUpdate(response)

            }
        }
        /**
         * click listener for Approach Assist
         */
        approachAssistSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isViewerLoaded) {
                // Tap state, dot arrays, smooth lines and the distance marker are cleared before
                // the feature is toggled, so overlays drawn under the old setting don't remain.
                isTapPresentOnViewer = false
                course3DViewer?.viewer?.removeAllDotArrays()
                course3DViewer?.viewer?.removeAllSmoothLines()
                course3DViewer?.viewer?.removeDistanceMarker()
                course3DViewer?.viewer?.setApproachAssistEnabled(isChecked)
                GlobalParams.userSettingModel.approachAssist = isChecked

                val response: JsonObject = JsonObject().apply {
                    addProperty("customize_settings.approach_assist", GlobalParams.userSettingModel.approachAssist)
                }
                userProfileUpdate(response)
            }
        }
        /**
         * click listener for clubSuggestion
         */
        clubSuggestionSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isViewerLoaded) {
                // Clears the same viewer overlays as approach assist before switching club
                // suggestion on or off.
                isTapPresentOnViewer = false
                course3DViewer?.viewer?.removeAllDotArrays()
                course3DViewer?.viewer?.removeAllSmoothLines()
                course3DViewer?.viewer?.removeDistanceMarker()
                course3DViewer?.viewer?.setClubSuggestionEnabled(isChecked)
                GlobalParams.userSettingModel.clubSuggestion = isChecked

                val response: JsonObject = JsonObject().apply {
                    addProperty("customize_settings.club_suggestion", GlobalParams.userSettingModel.clubSuggestion)
                }
                userProfileUpdate(response)
            }
        }
        /**
         * click listener for scoreDisplay
         */
        scoreDisplaySwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isViewerLoaded) {
                // When isChangingFromUser is false, this change plays no animation and only
                // re-arms the flag, so the next change counts as the user's.
                if (isChangingFromUser) {
                    // The shortcut animates only when the switch disagrees with
                    // userSettingModel.scoreDisplay, for example checked while scoreDisplay is
                    // false runs transitionToEnd. This handler neither writes scoreDisplay nor
                    // sends it.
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

        /**
         * click listener for flyoverWidget
         */
        flyoverWidgetSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // Turning the widget on resets the arrow rotation and booleanValues, calls
                // leftSideDrawer with 2, applies the outlined capsule background and shows
                // clWidget.
                booleanValues = false
                imgArrow?.rotation = 0F
                leftSideDrawer(2)
                rlEditWidgets?.setBackgroundResource(R.drawable.capsule_34_with_outline)
                clWidget?.visibility = View.VISIBLE
            } else {
                clWidget?.visibility = View.GONE
            }
            GlobalParams.userSettingModel.flyoverWidget = isChecked
            val response: JsonObject = JsonObject().apply {
                addProperty("customize_settings.flyover_suggestion", GlobalParams.userSettingModel.flyoverWidget)
            }
            userProfileUpdate(response)

        }
        /**
         * click listener for dynamicShortcuts
         */
        dynamicShortcutsSwitch.setOnCheckedChangeListener { bView, isChecked ->
            if (isViewerLoaded) {
                GlobalParams.userSettingModel.dynamicShortcuts = isChecked
                if (isChecked) {
                    // Turning shortcuts on only sets oneTimeDynamicShortcutAnimation; no shortcut
                    // view is shown here.
                    oneTimeDynamicShortcutAnimation = true
                } else {
                    // Turning shortcuts off clears the selected shortcut and hides every view in
                    // listOfShortcuts. It then restores the default course text panel and club
                    // data, resets the track button's text and tag to 0, and swaps the club view
                    // pager for the distances row.
                    selectedShortCutCl = null

                    /** Hide all views**/
                    for (listOfView in listOfShortcuts) {
                        listOfView.visibility = View.GONE
                    }
                    /** Show default **/
                    findViewById<ConstraintLayout>(R.id.cl_course_text).visibility = View.VISIBLE
                    golfClubModel?.let { addClubData(it) }
                    btnShortcutTrack?.text = GlobalParams.languageModel?.track ?: "Track"

                    selectClubViewPager?.visibility = View.GONE
                    llDistances?.visibility = View.VISIBLE
                    btnShortcutTrack?.tag = 0
                }
                val response: JsonObject = JsonObject().apply {
                    addProperty("customize_settings.dynamic_shortcut", GlobalParams.userSettingModel.dynamicShortcuts)
                }
                userProfileUpdate(response)

            }
        }
        /**
         * click listener Auto Hole Advance
         */
        autoHoleSwitch.setOnCheckedChangeListener { bView, isChecked ->
            if (isViewerLoaded) {
                // Any running timer is cancelled first, so quick toggles never leave two auto-hole
                // timers alive.
                autoHoleTimer?.cancel()
                GlobalParams.userSettingModel.autoHoleAdvance = isChecked
                // isAutoAdvancedEnable is kept equal to the stored setting.
                isAutoAdvancedEnable = GlobalParams.userSettingModel.autoHoleAdvance

                val response: JsonObject = JsonObject().apply {
                    addProperty("customize_settings.auto_hole", GlobalParams.userSettingModel.autoHoleAdvance)
                }
                userProfileUpdate(response)

                // Enabling restarts the timer through setUpAutoHoleTimer with 2000.
                if (isChecked) {
                    setUpAutoHoleTimer(2000)
                } else {
                    autoHoleTimer?.cancel()
                }
            }
        }

        /**
         * click listener for score Indicator
         */
        scoreIndicatorSwitch.setOnCheckedChangeListener { bView, isChecked ->
            if (isViewerLoaded) {
                GlobalParams.userSettingModel.scoreIndicator = isChecked
                val response: JsonObject = JsonObject().apply {
                    addProperty("customize_settings.score_indicator", GlobalParams.userSettingModel.scoreIndicator)
                }
                userProfileUpdate(response)

                // Re-applies the UI for the current holeNumberIndex so the indicator change shows
                // without changing hole.
                setUpUiAccordingOnHoleChange(holeNumberIndex)
            }
        }

        tvReportBug.setOnClickListener {
            // The drawer is closed before the report screen starts, so it is already shut on
            // return.
            drawerLayout?.closeDrawer(GravityCompat.START)
            startActivity(Intent(this, ReportProblemActivity::class.java))
        }

        ivDark.setOnClickListener {
            // Each mode has a regular and a small icon with the same logic; setUpChangingModeType
            // runs only when the mode differs, so tapping the current mode does nothing.
            if (viewerMode != ViewerMode.dark) {
                setUpChangingModeType(ViewerMode.dark)
            }
        }
        ivDarkSmall.setOnClickListener {
            if (viewerMode != ViewerMode.dark) {
                setUpChangingModeType(ViewerMode.dark)
            }
        }
        ivLight.setOnClickListener {
            if (viewerMode != ViewerMode.light) {
                setUpChangingModeType(ViewerMode.light)
            }
        }
        ivLightSmall.setOnClickListener {
            if (viewerMode != ViewerMode.light) {
                setUpChangingModeType(ViewerMode.light)
            }
        }
        ivClassic.setOnClickListener {
            if (viewerMode != ViewerMode.classic) {
                setUpChangingModeType(ViewerMode.classic)
            }
        }
        ivClassicSmall.setOnClickListener {
            if (viewerMode != ViewerMode.classic) {
                setUpChangingModeType(ViewerMode.classic)
            }
        }

    }
}
