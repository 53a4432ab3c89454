package com.jalsano.ui

import android.app.Dialog
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.jalsano.R
import com.jalsano.apiService.CustomApiCallWithHeader
import com.jalsano.apiService.CustomApiCallWithHeader.RESTActions
import com.jalsano.apiService.CustomApiCallWithHeader.ResponseCallback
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
import com.elritor.viewer.Course3DRendererBase

/**
 * Keeps the course viewer mode, the settings drawer controls and the profile-update requests that
 * feed viewerViewModel and GlobalParams.
 */
class CourseMapActivity : ReactActivity() {
    var progressBar: CustomProgressDialog? = null
    private var viewerMode: Course3DRendererBase.ViewerMode? = null
    var viewerViewModel: ViewerViewModel? = null
    var userProfileResponseModel: UserProfileResponseModel? = null
    private lateinit var frontText: TextView
    private lateinit var middleText: TextView
    private lateinit var backText: TextView
    private lateinit var ivClassicSmall: ShapeableImageView
    private lateinit var ivDarkSmall: ShapeableImageView
    private lateinit var ivLightSmall: ShapeableImageView

    private var tvUnitSmallMiddle: TextView? = null
    private var tvFront: TextView? = null
    private var tvBack: TextView? = null
    private var tvCenter: TextView? = null
    private var viewNotch: ShapeableImageView? = null
    private var viewCenterBack: View? = null
    private var viewFontCenter: View? = null
    private var viewFrontCenterBack: View? = null
    private var drawerLayout: DrawerLayout? = null
    private lateinit var clPostRoundSurvey: ConstraintLayout

    private lateinit var switchPostRoundSurvey: CustomSwitch
    private lateinit var viewLastDivider2: View
    private var dialog: Dialog? = null

    /**
     * Any mode other than "dark_mode" or "light_mode", including an empty string, falls back to
     * classic. Exactly one of the three radio images ends up selected.
     */
    private fun setUpUIAccordingToMode(mode: String) {
        if (mode == "dark_mode") {
            viewerMode = Course3DRendererBase.ViewerMode.dark
            ivDarkSmall.setImageResource(R.drawable.radio_btn_selected)
            ivClassicSmall.setImageResource(R.drawable.radio_btn)
            ivLightSmall.setImageResource(R.drawable.radio_btn)
        } else if (mode == "light_mode") {
            viewerMode = Course3DRendererBase.ViewerMode.light
            ivDarkSmall.setImageResource(R.drawable.radio_btn)
            ivClassicSmall.setImageResource(R.drawable.radio_btn)
            ivLightSmall.setImageResource(R.drawable.radio_btn_selected)
        } else {
            viewerMode = Course3DRendererBase.ViewerMode.classic
            ivDarkSmall.setImageResource(R.drawable.radio_btn)
            ivClassicSmall.setImageResource(R.drawable.radio_btn_selected)
            ivLightSmall.setImageResource(R.drawable.radio_btn)
        }
    }

    private fun userProfileUpdate(jsonObject: JsonObject) {
        try {

            // Every outcome below (200, any other status, or failure) dismisses this dialog, so a
            // new path must dismiss it too.
            progressBar?.show()

            CustomApiCallWithHeader(
                this@CourseMapActivity,
                "https://api.course-viewer.example/api/user/update-profile",
                jsonObject,
                GlobalParams.courseDetailsModel.accessToken,
                RESTActions.POST,
                object :
                    ResponseCallback {
                    override fun onSuccess(response: String, statusCode: Int) {
                        if (statusCode == 200) {
                            userProfileResponseModel = MyUtils().getObjectFromJson(
                                response,
                                UserProfileResponseModel::class.java
                            )
                            // Observers get the freshly parsed model before the drawer closes and
                            // the survey controls are updated.
                            viewerViewModel?.profileSetUpLiveData?.postValue(userProfileResponseModel)
                            progressBar?.dismiss()
                            drawerLayout?.closeDrawer(GravityCompat.START)
                            // A null at any level or any value other than "yes" (case ignored)
                            // counts as disabled. For example, "YES" enables it.
                            val enablePostRoundSurvey =
                                userProfileResponseModel?.data?.controls?.enable_post_round_survey?.equals(
                                    "yes",
                                    ignoreCase = true
                                ) == true
                            // The survey row and its divider are always shown or hidden together.
                            if (enablePostRoundSurvey) {
                                clPostRoundSurvey.visibility = View.VISIBLE
                                viewLastDivider2.visibility = View.VISIBLE
                            } else {
                                clPostRoundSurvey.visibility = View.GONE
                                viewLastDivider2.visibility = View.GONE
                            }
                            val surveyPopup =
                                userProfileResponseModel?.data?.customize_settings?.survey_popup == true
                            switchPostRoundSurvey.isChecked = surveyPopup
                            // The survey is shown only when it is enabled and the user turned the popup on
                            GlobalParams.userSettingModel.surveyShow =
                                enablePostRoundSurvey && surveyPopup
                        } else {
                            // On a non-200 status the previous model, possibly null, is posted
                            // again so observers still get a value and can restore their state.
                            viewerViewModel?.profileSetUpLiveData?.postValue(
                                userProfileResponseModel
                            )
                            progressBar?.dismiss()
                            this@CourseMapActivity.showToast(
                                GlobalParams.languageModel?.unable_to_update_profile!!
                            )
                            // The switch is turned off whenever the update does not succeed,
                            // whatever it showed before.
                            switchPostRoundSurvey.isChecked = false
                        }

                    }

                    override fun onFailure(e: Exception) {
                        // Same handling as a non-200 status: repost the last model, dismiss, toast
                        // and turn the switch off.
                        viewerViewModel?.profileSetUpLiveData?.postValue(userProfileResponseModel)
                        progressBar?.dismiss()
                        this@CourseMapActivity.showToast(
                            GlobalParams.languageModel?.unable_to_update_profile!!
                        )
                        switchPostRoundSurvey.isChecked = false

                    }

                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun trueDistanceFrontCenterBackUiSet() {
        // Both the per-user and the global true-distance flags must be on. If either is off, the
        // colours come from the course's isDarkMode value.
        if (GlobalParams.userSettingModel.isEnableTrueDistance && GlobalParams.userSettingModel.isEnableGlobalTrueDistance) {

            viewNotch?.setBackgroundColor(getColor(R.color.c_FF_10))
            viewCenterBack?.setBackgroundColor(getColor(R.color.c_FF_10))
            viewFontCenter?.setBackgroundColor(getColor(R.color.c_FF_10))
            viewFrontCenterBack?.setBackgroundColor(getColor(R.color.blue))
            frontText.setTextColor(getColor(R.color.c_FF))
            middleText.setTextColor(getColor(R.color.c_FF))
            backText.setTextColor(getColor(R.color.c_FF))

            tvFront?.setTextColor(getColor(R.color.c_FF))
            tvBack?.setTextColor(getColor(R.color.c_FF))
            tvCenter?.setTextColor(getColor(R.color.c_FF))
            tvUnitSmallMiddle?.setTextColor(getColor(R.color.c_FF))


        } else {
            // These three separators get the same colour for every isDarkMode value.
            viewNotch?.setBackgroundColor(getColor(R.color.c_36))
            viewCenterBack?.setBackgroundColor(getColor(R.color.c_36))
            viewFontCenter?.setBackgroundColor(getColor(R.color.c_36))

            // Only 0, 1 and 2 are handled. Any other value leaves the panel background and the
            // text colours as they were.
            when (GlobalParams.courseDetailsModel.isDarkMode) {
                // Values 1 and 2 both use black text and differ only in panel background. Value 0
                // uses light text on a dark panel.
                1 -> {
                    viewFrontCenterBack?.setBackgroundColor(getColor(R.color.c_F3))
                    frontText.setTextColor(getColor(R.color.black))
                    middleText.setTextColor(getColor(R.color.black))
                    backText.setTextColor(getColor(R.color.black))

                    tvFront?.setTextColor(getColor(R.color.black))
                    tvBack?.setTextColor(getColor(R.color.black))
                    tvCenter?.setTextColor(getColor(R.color.black))
                    tvUnitSmallMiddle?.setTextColor(getColor(R.color.black))

                }

                2 -> {
                    viewFrontCenterBack?.setBackgroundColor(getColor(R.color.c_FF))
                    frontText.setTextColor(getColor(R.color.black))
                    middleText.setTextColor(getColor(R.color.black))
                    backText.setTextColor(getColor(R.color.black))

                    tvFront?.setTextColor(getColor(R.color.black))
                    tvBack?.setTextColor(getColor(R.color.black))
                    tvCenter?.setTextColor(getColor(R.color.black))
                    tvUnitSmallMiddle?.setTextColor(getColor(R.color.black))

                }

                0 -> {
                    viewFrontCenterBack?.setBackgroundColor(getColor(R.color.c_1A))
                    frontText.setTextColor(getColor(R.color.c_FF))
                    middleText.setTextColor(getColor(R.color.c_FF))
                    backText.setTextColor(getColor(R.color.c_FF))

                    tvFront?.setTextColor(getColor(R.color.c_FF))
                    tvBack?.setTextColor(getColor(R.color.c_FF))
                    tvCenter?.setTextColor(getColor(R.color.c_FF))
                    tvUnitSmallMiddle?.setTextColor(getColor(R.color.c_FF))

                }
            }

        }
    }

    /**
     * Silent variant: it only replaces userProfileResponseModel on a 200 response. It shows no
     * dialog, posts nothing to viewerViewModel, changes no views and ignores failures.
     */
    private fun userProfileUpdateWithOutProgressBar(jsonObject: JsonObject) {
        try {


            CustomApiCallWithHeader(
                this@CourseMapActivity,
                "https://api.course-viewer.example/api/user/update-profile",
                jsonObject,
                GlobalParams.courseDetailsModel.accessToken,
                RESTActions.POST,
                object :
                    ResponseCallback {
                    override fun onSuccess(response: String, statusCode: Int) {
                        // On a non-200 status the last stored model is kept.
                        if (statusCode == 200) {
                            userProfileResponseModel = MyUtils().getObjectFromJson(
                                response,
                                UserProfileResponseModel::class.java
                            )
                        }
                    }

                    override fun onFailure(e: Exception) {

                    }

                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
