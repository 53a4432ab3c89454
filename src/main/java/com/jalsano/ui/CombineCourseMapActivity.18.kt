package com.jalsano.ui

import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.widget.RadioGroup
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.drawerlayout.widget.DrawerLayout
import com.jalsano.R
import com.jalsano.apiService.CustomApiCallWithHeader
import com.jalsano.data.GlobalParams
import com.jalsano.data.UserProfileResponseModel
import com.jalsano.ui.custom.CustomProgressDialog
import com.jalsano.ui.custom.CustomSwitch
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.jalsano.utils.MyUtils
import com.jalsano.utils.showToast
import com.facebook.react.ReactActivity
import com.google.android.material.imageview.ShapeableImageView
import com.google.gson.JsonObject
import com.henninghall.date_picker.DatePickerPackage
import com.elritor.viewer.Course3DRendererBase
import kotlin.text.equals

class CombineCourseMapActivity : ReactActivity() {

    var viewerViewModel: ViewerViewModel? = null
    private lateinit var rgMetrics: RadioGroup
    private lateinit var ivDarkSmall: ShapeableImageView
    private lateinit var ivLightSmall: ShapeableImageView
    private lateinit var ivClassicSmall: ShapeableImageView
    private lateinit var autoHoleSwitch: CustomSwitch
    private lateinit var approachAssistSwitch: CustomSwitch
    private lateinit var clubSuggestionSwitch: CustomSwitch
    private lateinit var scoreDisplaySwitch: CustomSwitch
    private lateinit var flyoverWidgetSwitch: CustomSwitch
    private lateinit var dynamicShortcutsSwitch: CustomSwitch
    private lateinit var scoreIndicatorSwitch: CustomSwitch
    private var motionScoreShortcut: MotionLayout? = null
    private var motionFlyoverGreenShortcut: MotionLayout? = null
    private var drawerLayout: DrawerLayout? = null
    private var clWidget: ConstraintLayout? = null
    private var clTrueDistance: ConstraintLayout? = null
    private var viewerMode: Course3DRendererBase.ViewerMode? = null
    private var viewFrontCenterBack: View? = null
    private var clClubSuggestion: ConstraintLayout? = null
    var isAutoAdvancedEnable: Boolean = false
    var progressBar: CustomProgressDialog? = null
    private var userProfileResponseModel: UserProfileResponseModel? = null
    private var dialog: Dialog? = null

    /**
     * Only the exact, case-sensitive strings "dark_mode" and "light_mode" match; any other value,
     * including an empty string, falls back to classic. Each branch marks exactly one of the three
     * images as selected.
     */
    private fun setUpUIAccordingToMode(mode: String) {
        when (mode) {
            "dark_mode" -> {
                viewerMode = Course3DRendererBase.ViewerMode.dark
                ivDarkSmall.setImageResource(R.drawable.radio_btn_selected)
                ivClassicSmall.setImageResource(R.drawable.radio_btn)
                ivLightSmall.setImageResource(R.drawable.radio_btn)
            }
            "light_mode" -> {
                viewerMode = Course3DRendererBase.ViewerMode.light
                ivDarkSmall.setImageResource(R.drawable.radio_btn)
                ivClassicSmall.setImageResource(R.drawable.radio_btn)
                ivLightSmall.setImageResource(R.drawable.radio_btn_selected)
            }
            else -> {
                viewerMode = Course3DRendererBase.ViewerMode.classic
                ivDarkSmall.setImageResource(R.drawable.radio_btn)
                ivClassicSmall.setImageResource(R.drawable.radio_btn_selected)
                ivLightSmall.setImageResource(R.drawable.radio_btn)
            }
        }
    }

    private fun userProfileUpdate(jsonObject: JsonObject) {
        try {
            progressBar?.show()
            CustomApiCallWithHeader(
                this,
                "https://api.service.example/api/user/update-profile",
                jsonObject,
                GlobalParams.courseDetailsModel.accessToken,
                CustomApiCallWithHeader.RESTActions.POST,
                object : CustomApiCallWithHeader.ResponseCallback {
                    override fun onSuccess(response: String?, responseCode: Int) {

                        // Only 200 counts as success; any other code, including other 2xx codes,
                        // takes the error path and shows a toast.
                        if (responseCode == 200) {
                            setUserProfileResponseModel(
                                MyUtils().getObjectFromJson(
                                    response,
                                    UserProfileResponseModel::class.java
                                )
                            )

                            //Previous city value set to current profile response
                            getUserProfileResponseModel()?.data?.city =
                                GlobalParams.courseDetailsModel.city!!

                            // The city was reapplied from the course details just above, so
                            // observers see the previous city rather than whatever the response
                            // carried.
                            viewerViewModel?.profileSetUpLiveData?.postValue(
                                getUserProfileResponseModel()
                            )

                            progressBar?.dismiss()
                            drawerLayout?.closeDrawer(Gravity.START)

                        } else {
                            // A non-200 reply reposts the model held before this request, so
                            // observers can restore the controls to the last accepted values.
                            viewerViewModel?.profileSetUpLiveData?.postValue(
                                getUserProfileResponseModel()
                            )
                            progressBar?.dismiss()
                            this@CombineCourseMapActivity.showToast(
                                GlobalParams.languageModel?.unable_to_update_profile!!
                            )
                        }

                    }

                    override fun onFailure(e: Exception?) {
                        viewerViewModel?.profileSetUpLiveData?.postValue(getUserProfileResponseModel())
                        progressBar?.dismiss()

                        this@CombineCourseMapActivity.showToast(
                            GlobalParams.languageModel?.unable_to_update_profile!!
                        )
                    }

                }

            )


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Silent variant: no progress dialog, no toast, and nothing is posted to observers. A failure
     * or a non-200 reply leaves the stored model unchanged.
     */
    internal fun userProfileUpdateWithOutProgressBar(jsonObject: JsonObject) {
        try {

            CustomApiCallWithHeader(
                this,
                "https://api.service.example/api/user/update-profile",
                jsonObject,
                GlobalParams.courseDetailsModel.accessToken,
                CustomApiCallWithHeader.RESTActions.POST,
                object : CustomApiCallWithHeader.ResponseCallback {
                    override fun onSuccess(response: String?, responseCode: Int) {

                        if (responseCode == 200) {
                            setUserProfileResponseModel(
                                MyUtils().getObjectFromJson(
                                    response,
                                    UserProfileResponseModel::class.java
                                )
                            )
                        }

                    }

                    // Failures are ignored here, so the caller gets no signal that the update did
                    // not go through.
                    override fun onFailure(e: Exception?) {}

                }

            )


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    private var initialTransition = true
    private var initialTransitionFlyover = true

    /**
     * A null model skips all settings and UI updates, but the transition flags are still cleared
     * and the navigation click handlers still attached.
     */
    private fun setGlobalUserSettings(userProfileResponseModel: UserProfileResponseModel?) {
        userProfileResponseModel?.let {
            //Global settings for email check

            GlobalParams.userSettingModel.emailExist = it.data.email.isNotEmpty()

            GlobalParams.userSettingModel.metrics = it.data.customize_settings.metrics
            // This must run after metrics is assigned, since it copies the new global value to the
            // device.
            GlobalParams.mPlayerGoDevice?.deviceUnit = GlobalParams.userSettingModel.metrics!!
            GlobalParams.userSettingModel.activeSlope =
                it.data.customize_settings.active_slope
            GlobalParams.userSettingModel.approachAssist =
                it.data.customize_settings.approach_assist
            GlobalParams.userSettingModel.clubSuggestion =
                it.data.customize_settings.club_suggestion
            GlobalParams.userSettingModel.viewerMode =
                it.data.personalize_experince
            GlobalParams.userSettingModel.scoreDisplay =
                it.data.customize_settings.score_suggestion
            GlobalParams.userSettingModel.flyoverWidget =
                it.data.customize_settings.flyover_suggestion
            GlobalParams.userSettingModel.dynamicShortcuts =
                it.data.customize_settings.dynamic_shortcut
            GlobalParams.userSettingModel.autoHoleAdvance =
                it.data.customize_settings.auto_hole
            GlobalParams.userSettingModel.scoreIndicator =
                it.data.customize_settings.score_indicator
            GlobalParams.userSettingModel.postRoundEmail =
                it.data.customize_settings.post_round_email
            // A case-insensitive "yes" enables it; null or any other value leaves it off.
            GlobalParams.userSettingModel.surveyShow =
                it.data.controls.enable_post_round_survey?.equals("yes", true) ?: false
            GlobalParams.userSettingModel.postRoundShow =
                it.data.controls.post_round_email_analytics?.equals("yes", true) ?: false
            // The leaderboard widget is always off, whatever the profile says.
            GlobalParams.userSettingModel.leaderBoardWidget =
                false
            isAutoAdvancedEnable = GlobalParams.userSettingModel.autoHoleAdvance
            GlobalParams.userSettingModel.view3D =
                it.data.customize_settings.view_3D
            GlobalParams.userSettingModel.language =
                it.data.language

            // Any value other than "meters", including null, selects yards.
            if (GlobalParams.userSettingModel.metrics == "meters") {
                rgMetrics.check(R.id.rd_meter)
            } else {
                rgMetrics.check(R.id.rd_yds)
            }

            // These blocks only switch controls on. A control that is already checked stays
            // checked when the profile value is false.
            if (GlobalParams.userSettingModel.approachAssist == true) {
                approachAssistSwitch.isChecked = true
            }

            // USGA courses always turn club suggestion off, overriding the saved profile value in
            // the global settings as well.
            if (GlobalParams.userSettingModel.clubSuggestion == true && !GlobalParams.courseDetailsModel.USGA) {
                clubSuggestionSwitch.isChecked = true
            } else {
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

            // The flyover shortcut always moves to its end state, whether or not the flyover
            // widget setting is on.
            motionFlyoverGreenShortcut?.transitionToEnd()
            clWidget?.visibility = View.VISIBLE

            GlobalParams.courseDetailsModel.device_sound_url =
                it.data.settings.find_device_sound_url
            GlobalParams.courseDetailsModel.player_plus_url =
                it.data.settings.player_plus_webpage_url
            GlobalParams.courseDetailsModel.ringer_url = it.data.settings.ringer_webpage_url
            GlobalParams.courseDetailsModel.player_go_url = it.data.settings.player_go_webpage_url
            GlobalParams.courseDetailsModel.playmaker_plus_url =
                it.data.settings.playmaker_plus_webpage_url

            // The controls are disabled as well as unchecked, so the user cannot re-enable club
            // suggestion on a USGA course.
            if (GlobalParams.courseDetailsModel.USGA) {
                //Disable club suggestion for usga courses

                clClubSuggestion?.alpha = 0.5F

                clubSuggestionSwitch.isClickable = false
                clubSuggestionSwitch.isEnabled = false

                //Remove club suggestion
                clubSuggestionSwitch.isChecked = false
            }

            // Only an explicit false hides true distance. A null value keeps it visible, and the
            // global flag is not set in that case.
            if (it.data.enable_true_distance == false) {
                clTrueDistance?.visibility = View.GONE
                GlobalParams.userSettingModel.enableTrueDistance = false
                val color =
                    MyUtils().getColorFromTheme(DatePickerPackage.context!!, R.attr.c_1A_F3_FF)
                viewFrontCenterBack?.setBackgroundColor(color)
            } else {
                clTrueDistance?.visibility = View.VISIBLE
            }
        }

        // After the first pass, later calls treat transitions as non-initial.
        initialTransition = false
        initialTransitionFlyover = false

        onClickNavView()
    }

}
