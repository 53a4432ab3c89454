package com.jalsano.ui

import android.app.Dialog
import android.util.Log
import com.jalsano.R
import com.jalsano.apiService.CustomApiCallWithHeader
import com.jalsano.data.EditWidgets
import com.jalsano.data.GlobalParams
import com.jalsano.data.UserProfileResponseModel
import com.jalsano.data.WidgetEnum
import com.jalsano.realm.RealmRoundDetailsModel
import com.jalsano.ui.custom.CustomProgressDialog
import com.jalsano.ui.fragments.bottomsheet.EditWidgetsFragment
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.jalsano.utils.listOfWidget
import com.jalsano.utils.showToast
import com.jalsano.utils.toCombineJson
import com.jalsano.utils.MyUtils
import com.facebook.react.ReactActivity
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.concurrent.TimeUnit

public class CombineCourseMapActivity : ReactActivity() {
    var userProfileResponseModel: UserProfileResponseModel? = null
    private val clubSuggestionList = ArrayList<UserProfileResponseModel.Data.SelectedGolfclubId>()
    private var dialog: Dialog? = null
    private var editWidgets: EditWidgetsFragment? = null
    private var soundUrlList: ArrayList<Pair<String, String>> = ArrayList()
    var drawerItemList = ArrayList<EditWidgets>()
    var progressBar: CustomProgressDialog? = null
    var realmRoundDetailsModel: RealmRoundDetailsModel? = null
    var viewerViewModel: ViewerViewModel? = null

    /**
     * Ends the current round by posting it as finished, along with its elapsed minutes.
     */
    private fun endRoundApiCall() {
        try {
            progressBar?.show()
            val time = System.currentTimeMillis()
            // If the round has no creation time, the fallback 0L yields minutes since the epoch.
            // Otherwise 5,459,999 ms elapsed truncates to 90 minutes.
            val totalTime =
                TimeUnit.MILLISECONDS.toMinutes(time - (realmRoundDetailsModel?.roundCreatedTimeMillis ?: 0L))
            val realmJson: JsonObject? = realmRoundDetailsModel?.toCombineJson()
            realmJson?.addProperty("finishScorecard", true)
            realmJson?.addProperty("totalTime", totalTime.toInt())
            val jsonArray = JsonArray()
            // The server takes a list of rounds, so this single round is sent as a one-element
            // "data" array.
            jsonArray.add(realmJson)
            val jsonParam = JsonObject()
            jsonParam.add("data", jsonArray)
            Log.d("realmJson", realmJson.toString())
            CustomApiCallWithHeader(
                this,
                "https://api.golfapp.example/api/user-golf-round/multiple-round",
                jsonParam,
                GlobalParams.courseDetailsModel.accessToken,
                CustomApiCallWithHeader.RESTActions.POST,
                object : CustomApiCallWithHeader.ResponseCallback {
                    override fun onSuccess(response: String, statusCode: Int) {
                        // Only 200 counts as success. Any other status, 201 included, shows the
                        // unable-to-save toast.
                        if (statusCode == 200) {
                            progressBar?.dismiss()
                            this@CombineCourseMapActivity.showToast(GlobalParams.languageModel?.round_end_successfully!!)
                            // If the survey dialog is shown, showPostRoundDialog is never
                            // evaluated. The alternate onRoundEnding call runs whenever either
                            // dialog was shown.
                            if (!showSurveyDialog() && !showPostRoundDialog()) {
                                onRoundEnding(GlobalParams.courseDetailsModel.roundId)
                            } else {
                                onRoundEnding(GlobalParams.courseDetailsModel.roundId, true, false)
                            }
                        } else {
                            progressBar?.dismiss()
                            this@CombineCourseMapActivity.showToast(GlobalParams.languageModel?.unable_to_save!!)
                        }
                    }

                    override fun onFailure(e: Exception) {
                        progressBar?.dismiss()
                        this@CombineCourseMapActivity.showToast(GlobalParams.languageModel?.unable_to_save!!)
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Loads the user profile, applies its settings, and then starts the dependent course calls and
     * builds the widget drawer.
     */
    private fun userProfileApiCall() {
        try {
            val jsonParam = JsonObject()
            CustomApiCallWithHeader(
                this,
                "https://api.golfapp.example/api/user-details",
                jsonParam,
                GlobalParams.courseDetailsModel.accessToken,
                CustomApiCallWithHeader.RESTActions.GET,
                object : CustomApiCallWithHeader.ResponseCallback {
                    override fun onSuccess(response: String, statusCode: Int) {
                        if (statusCode == 200) {
                            try {
                                userProfileResponseModel = MyUtils().getObjectFromJson(response, UserProfileResponseModel::class.java)
                                val findDeviceSoundURl = userProfileResponseModel?.data?.settings?.find_device_sound_url
                                if (findDeviceSoundURl != null) {
                                    // The sound name is the text after the last "/", so
                                    // ".../sounds/ping.mp3" gives "ping.mp3". A URL with no "/" is
                                    // used whole.
                                    soundUrlList.add(Pair(findDeviceSoundURl, findDeviceSoundURl.split("/").last()))
                                    GlobalParams.mPlayerPlusDevice?.soundName = findDeviceSoundURl.split("/").last()
                                    GlobalParams.mPlayerGoDevice?.soundName = findDeviceSoundURl.split("/").last()

                                }
                                if (!userProfileResponseModel?.data?.selected_golfclub_ids.isNullOrEmpty()) {
                                    // Clubs are appended to the existing list, not replacing it.
                                    clubSuggestionList.addAll( userProfileResponseModel?.data?.selected_golfclub_ids?:emptyList())
                                }

                                // A missing mode is passed as an empty string.
                                setUpUIAccordingToMode(userProfileResponseModel?.data?.personalize_experince ?: "")
                                setGlobalUserSettings(userProfileResponseModel)
                                userProfileResponseModel?.data?.city = GlobalParams.courseDetailsModel.city!!
                                viewerViewModel?.profileSetUpLiveData?.postValue(userProfileResponseModel)

                                // These follow-up calls run only after the profile has parsed. The
                                // survey call is given the profile language, or "" if none is set.
                                clubDetailsApiCall()
                                courseSurveyApiCall(userProfileResponseModel?.data?.language?:"")
                                callElevationDetailsApi()

                                addDataToWidget()
                            } catch (e: Exception) {
                                progressBar?.dismiss()
                                this@CombineCourseMapActivity.showToast(GlobalParams.languageModel?.fail_to_fetch_profile ?: "Unable to fetch profile")
                                finish()
                                e.printStackTrace()
                            }
                        } else {
                            progressBar?.dismiss()
                            this@CombineCourseMapActivity.showToast(GlobalParams.languageModel?.fail_to_fetch_profile ?: "Unable to fetch profile")
                            finish()

                        }
                    }

                    override fun onFailure(e: Exception) {
                        progressBar?.dismiss()
                        this@CombineCourseMapActivity.showToast(GlobalParams.languageModel?.fail_to_fetch_profile ?: "Unable to fetch profile")
                        finish()
                    }
                })
        } catch (e: Exception) {
            finish()

            e.printStackTrace()
        }
    }

    private fun addDataToWidget() {
        // Without a widget list from the profile, the drawer is not built and the score popup is
        // never offered.
        val modulerWidget = userProfileResponseModel?.data?.moduler_widget ?: return
        modulerWidget.forEach { it ->
            when (WidgetEnum.valueOf(it!!)) {
                WidgetEnum.flyover -> {
                    drawerItemList.add(EditWidgets(R.drawable.ic_flyover, (GlobalParams.languageModel?.flyover?:"Flyover").uppercase(),WidgetEnum.flyover))
                }
                WidgetEnum.score -> {
                    drawerItemList.add(EditWidgets(R.drawable.score_svg, (GlobalParams.languageModel?.score?:"Score").uppercase(),WidgetEnum.score))
                }
                WidgetEnum.greenView -> {
                    drawerItemList.add(EditWidgets(R.drawable.ic_greenview, (GlobalParams.languageModel?.green_view?:"Green View").uppercase(),WidgetEnum.greenView))
                }
                WidgetEnum.scorecard -> {
                    drawerItemList.add(EditWidgets(R.drawable.scorecard_svg, (GlobalParams.languageModel?.scorecard?:"Scorecard").uppercase(),WidgetEnum.scorecard))
                }
                WidgetEnum.trueDistance -> {
                    drawerItemList.add(EditWidgets(R.drawable.ic_true_distances, "True Distance",WidgetEnum.trueDistance))
                }
                else -> {

                }
            }
        }

        // An empty result falls back to Leaderboard plus Score.
        if (drawerItemList.isEmpty()) {
            drawerItemList.add(EditWidgets(R.drawable.leaderboard_svg, "Leaderboard",WidgetEnum.leaderboard))
            drawerItemList.add(EditWidgets(R.drawable.score_svg, "Score",WidgetEnum.score))
        } else if (drawerItemList.size == 1) {
            // Add the first available widget that is not yet in the drawer
            for (widget in GlobalParams.languageModel?.listOfWidget(GlobalParams.userSettingModel.isLeaderBoardWidget)!!) {
                if (!drawerItemList.contains(widget)) {
                    drawerItemList.add(widget)
                    break
                }
            }
        }
        // The edit entry is added after the padding, so it always comes last.
        drawerItemList.add(EditWidgets(R.drawable.ic_edit, (GlobalParams.languageModel?.edit_widgets?:"EDIT WIDGETS").uppercase(),WidgetEnum.editWidgets))
        leftSideDrawer(2)
        val findModel = drawerItemList.find { it.slug == WidgetEnum.score }
        // The score popup needs both a Score entry in the drawer and an active subscription.
        if (findModel != null && GlobalParams.courseDetailsModel.isSubscriptionAvailable) {
            showScorePopUp()
        }
    }
}
