package com.jalsano.ui

import android.view.View
import android.widget.RadioGroup
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.jalsano.R
import com.jalsano.apiService.CustomApiCallWithHeader
import com.jalsano.data.GlobalParams
import com.jalsano.data.GolfClubModel
import com.jalsano.data.UserProfileResponseModel
import com.jalsano.ui.custom.CustomSwitch
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.jalsano.utils.MyUtils
import com.jalsano.utils.showToast
import com.facebook.react.ReactActivity
import com.google.gson.JsonObject
import com.henninghall.date_picker.DatePickerPackage

class CourseMapActivity : ReactActivity() {
    private var clClubSuggestion: ConstraintLayout? = null
    private var clTrueDistance: ConstraintLayout? = null
    private var clWidget: ConstraintLayout? = null
    private var viewFrontCenterBack: View? = null
    private var motionScoreShortcut: MotionLayout? = null
    private lateinit var rgMetrics: RadioGroup
    private lateinit var clPostRoundSurvey: ConstraintLayout
    private lateinit var approachAssistSwitch: CustomSwitch
    private lateinit var autoHoleSwitch: CustomSwitch
    private lateinit var clubSuggestionSwitch: CustomSwitch
    private lateinit var flyoverWidgetSwitch: CustomSwitch
    private lateinit var trueDistanceSwitch: CustomSwitch
    private lateinit var scoreDisplaySwitch: CustomSwitch
    private lateinit var dynamicShortcutsSwitch: CustomSwitch
    private lateinit var scoreIndicatorSwitch: CustomSwitch
    private lateinit var switchPostRoundSurvey: CustomSwitch

    private lateinit var viewLastDivider2: View

    var isAutoAdvancedEnable: Boolean = false

    private var initialTransition = true
    var viewerViewModel: ViewerViewModel? = null


    /**
     * Applies the user settings from the server's profile response to the global settings
     * and to the settings screen.
     * @param userProfileResponseModel User Profile Response
     * */
    private fun setGlobalUserSettings(userProfileResponseModel: UserProfileResponseModel?) {
        userProfileResponseModel?.let {
            GlobalParams.userSettingModel.enableGlobalTrueDistance =
                it.data.enable_true_distance == true
            GlobalParams.userSettingModel.emailExist = it.data.email.isNotEmpty()
            GlobalParams.userSettingModel.metrics = it.data.customize_settings.metrics
            // The double-bang throws if the profile carries no metrics value, so that value must
            // be present before the device unit is set from it.
            GlobalParams.mPlayerGoDevice?.deviceUnit = GlobalParams.userSettingModel.metrics!!
            GlobalParams.userSettingModel.activeSlope =
                it.data.customize_settings.active_slope
            GlobalParams.userSettingModel.approachAssist =
                it.data.customize_settings.approach_assist
            GlobalParams.userSettingModel.clubSuggestion =
                it.data.customize_settings.club_suggestion
            GlobalParams.userSettingModel.viewerMode = it.data.personalize_experince
            GlobalParams.userSettingModel.scoreDisplay =
                it.data.customize_settings.score_suggestion
            GlobalParams.userSettingModel.flyoverWidget =
                it.data.customize_settings.flyover_suggestion
            GlobalParams.userSettingModel.enableTrueDistance =
                it.data.customize_settings.true_distance
            GlobalParams.userSettingModel.dynamicShortcuts =
                it.data.customize_settings.dynamic_shortcut
            GlobalParams.userSettingModel.autoHoleAdvance =
                it.data.customize_settings.auto_hole
            GlobalParams.userSettingModel.scoreIndicator =
                it.data.customize_settings.score_indicator
            GlobalParams.userSettingModel.postRoundEmail = it.data.customize_settings.post_round_email
            // Matching is case-insensitive, so "YES" also counts as "yes". A null or any other
            // value hides the survey row.
            val showSurvey = it.data.controls.enable_post_round_survey?.equals("yes",true) == true
            if (showSurvey) {
                clPostRoundSurvey.visibility = View.VISIBLE
                viewLastDivider2.visibility = View.VISIBLE
            } else {
                clPostRoundSurvey.visibility = View.GONE
                viewLastDivider2.visibility = View.GONE
            }
            val isActive = it.data.customize_settings.survey_popup
            switchPostRoundSurvey.isChecked = isActive
            // The survey shows only when the server control allows it and the user's own
            // survey_popup setting is also on.
            GlobalParams.userSettingModel.surveyShow = showSurvey && isActive
            GlobalParams.userSettingModel.postRoundShow =
                it.data.controls.post_round_email_analytics?.equals("yes",true)==true
            // The leaderboard widget stays off for combined courses, whatever the server control
            // says.
            GlobalParams.userSettingModel.leaderBoardWidget =
                it.data.controls.display_leaderboard_widget?.equals("yes",true)==true &&
                        !GlobalParams.courseDetailsModel.isCombine
            isAutoAdvancedEnable = GlobalParams.userSettingModel.autoHoleAdvance
            GlobalParams.userSettingModel.view3D =
                it.data.customize_settings.view_3D
            GlobalParams.userSettingModel.language = it.data.language

            // Only the exact string "meters" selects meters. Null or any other value falls back to
            // yards.
            if (GlobalParams.userSettingModel.metrics == "meters") {
                rgMetrics.check(R.id.rd_meter)
            } else {
                rgMetrics.check(R.id.rd_yds)
            }

            // This block only turns switches on, never off, so a switch that is already checked
            // stays checked when its setting is false. The double-bang requires approachAssist to
            // be non-null.
            if (GlobalParams.userSettingModel.approachAssist!!) {
                approachAssistSwitch.isChecked = true
            }
            // On USGA courses club suggestion is forced to false in the global model too, not just
            // hidden in the UI.
            if (GlobalParams.userSettingModel.clubSuggestion == true
                && !GlobalParams.courseDetailsModel.USGA
            ) {
                clubSuggestionSwitch.isChecked = true

            }else{
                GlobalParams.userSettingModel.clubSuggestion = false
            }
            if (GlobalParams.userSettingModel.scoreDisplay) {
                scoreDisplaySwitch.isChecked = true
            }
            if (GlobalParams.userSettingModel.flyoverWidget) {
                flyoverWidgetSwitch.isChecked = true
            }
            if (GlobalParams.userSettingModel.dynamicShortcuts) {
                dynamicShortcutsSwitch.isChecked = true
            }
            if (GlobalParams.userSettingModel.autoHoleAdvance) {
                autoHoleSwitch.isChecked = true
            }
            if (GlobalParams.userSettingModel.scoreIndicator) {
                scoreIndicatorSwitch.isChecked = true
            }
            if (GlobalParams.userSettingModel.scoreDisplay) {
                motionScoreShortcut?.transitionToEnd()
            } else {
                motionScoreShortcut?.transitionToStart()
            }
            clWidget?.visibility = View.VISIBLE

            // if Course Is USGA
            if (GlobalParams.courseDetailsModel.USGA) {
                clClubSuggestion?.alpha = 0.5F
                clubSuggestionSwitch.isClickable = false
                clubSuggestionSwitch.isEnabled = false
                clubSuggestionSwitch.isChecked = false

            }
            // Both the user's true distance choice and the account-level flag must be on for the
            // switch to start checked.
            if (GlobalParams.userSettingModel.isEnableTrueDistance &&
                GlobalParams.userSettingModel.isEnableGlobalTrueDistance
            ) {
                trueDistanceSwitch.isChecked = true
                trueDistanceFrontCenterBackUiSet()
            }

            GlobalParams.courseDetailsModel.device_sound_url =
                it.data.settings.find_device_sound_url
            GlobalParams.courseDetailsModel.player_plus_url =
                it.data.settings.player_plus_webpage_url
            GlobalParams.courseDetailsModel.ringer_url =
                it.data.settings.ringer_webpage_url
            GlobalParams.courseDetailsModel.player_go_url =
                it.data.settings.player_go_webpage_url
            GlobalParams.courseDetailsModel.playmaker_plus_url =
                it.data.settings.playmaker_plus_webpage_url
            if (userProfileResponseModel.data.enable_true_distance == false) {
                clTrueDistance?.visibility = View.GONE
                GlobalParams.userSettingModel.enableTrueDistance = false
                viewFrontCenterBack?.setBackgroundColor(
                    MyUtils().getColorFromTheme(
                        DatePickerPackage.context!!, R.attr.c_1A_F3_FF
                    )
                )
            } else {
                clTrueDistance?.visibility = View.VISIBLE
            }
        }
        // This runs even when the response is null, so the nav view is still wired up after a
        // failed profile load.
        initialTransition = false
        onClickNavView()
    }

    /**
     * Fetches the user's golf club list and posts it to the viewer model
     * */
    private fun clubDetailsApiCall() {
        try {
            val jsonObject = JsonObject()
            // A GET with an empty JSON body, authorised with the stored course access token.
            CustomApiCallWithHeader(
                this,
                "https://api.fairway.example/api/user/golfclub/list",
                jsonObject,
                GlobalParams.courseDetailsModel.accessToken,
                CustomApiCallWithHeader.RESTActions.GET,
                apiCalluser = object : CustomApiCallWithHeader.ResponseCallback {
                    override fun onSuccess(response: String, statusCode: Int) {
                        // Only status 200 is parsed. Any other status shows the localised "unable
                        // to load" text, or a fixed English fallback when no language model is
                        // loaded.
                        when (statusCode) {
                            200 -> {
                                golfClubModel = MyUtils().getObjectFromJson(
                                    response,
                                    GolfClubModel::class.java
                                )
                                // postValue hands the value to the main thread, so this callback
                                // may run on any thread. Nothing is posted when no view model is
                                // attached.
                                viewerViewModel?.let {
                                    it.clubUpdateLiveData?.postValue(golfClubModel)
                                }

                            }
                            else -> {
                                showToast(
                                    this@CourseMapActivity,
                                    GlobalParams.languageModel?.unable_to_load
                                        ?: "Unable To Fetch Clubs"
                                )
                            }
                        }
                    }

                    override fun onFailure(e: Exception) {
                        // Network failures always show fixed English text and never the localised
                        // message.
                        showToast(this@CourseMapActivity, "Unable To Fetch Clubs")
                    }

                })
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }


}
