package com.jalsano.ui

import android.app.Dialog
import android.util.Log
import android.view.View
import android.widget.RadioGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import com.jalsano.R
import com.jalsano.apiService.CustomApiCallWithHeader
import com.jalsano.data.EditWidgets
import com.jalsano.data.GlobalParams
import com.jalsano.data.UserProfileResponseModel
import com.jalsano.data.WidgetEnum
import com.jalsano.ui.custom.CustomProgressDialog
import com.jalsano.ui.fragments.bottomsheet.EditWidgetsFragment
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.jalsano.utils.listOfWidget
import com.jalsano.utils.showToast
import com.jalsano.utils.MyUtils
import com.facebook.react.ReactActivity
import com.google.gson.JsonObject

class CourseMapActivity : ReactActivity() {

    var rgScorecardHoleType:RadioGroup? = null
    private var dialog:Dialog? = null
    private var editWidgets:EditWidgetsFragment?=null
    var progressBar:CustomProgressDialog? = null
    private var rlLeaderBoardCross: RelativeLayout? = null
    private var btnViewAll:AppCompatButton? = null
    private var clLeaderBoardSection: ConstraintLayout ?= null
    private var llLeaderBordType:LinearLayoutCompat?=null
    private var rlCrossScore: RelativeLayout? = null
    private var clScoreSection: ConstraintLayout ?= null
    private var rlCrossScorecard:RelativeLayout?=null
    private var btnViewAllScorecard:AppCompatButton?=null
    private var clScorecardSection:ConstraintLayout?=null
    private var userProfileResponseModel: UserProfileResponseModel? = null
    var isScoreSectionOpened:Boolean = false //Flag to check if score section is visible or not
    private val clubSuggestionList  = arrayListOf<UserProfileResponseModel.Data.SelectedGolfclubId>()
    var viewerViewModel:ViewerViewModel? = null

    //List of sound URLs paired with their file names
    private var soundUrlList = arrayListOf<Pair<String,String>>()
    private var drawerItemList = arrayListOf<EditWidgets>()

    private fun userProfileApiCall() {
        try{
            val requestBody = JsonObject()
            CustomApiCallWithHeader(
                this,
                "https://api.service.example/api/user-details",
                requestBody,
                GlobalParams.courseDetailsModel.accessToken,
                CustomApiCallWithHeader.RESTActions.GET,
                object : CustomApiCallWithHeader.ResponseCallback {
                    override fun onSuccess(response: String, statusCode: Int) {
                        // A non-200 status is handled the same way as a transport failure: the
                        // progress dialog is dismissed, a toast is shown and the activity
                        // finishes.
                        if (statusCode == 200) {
                            try {

                                // Runs first because addDataToWidget reads the
                                // userProfileResponseModel field directly.
                                setUserProfileResponseModel(MyUtils().getObjectFromJson(response, UserProfileResponseModel::class.java))

                                //Add the Find Device sound URL and its file name to the soundUrl list
                                getUserProfileResponseModel()?.data?.settings?.find_device_sound_url?.let {
                                    // Keeps the text after the last slash as the file name. For
                                    // example, "a/b/beep.mp3" gives "beep.mp3", and a URL with no
                                    // slash is used whole.
                                    val soundName = it.split("/").last()
                                    soundUrlList.add(
                                        Pair(
                                            it,
                                            soundName
                                        )
                                    )

                                    //Also set the sound name to the device models
                                    GlobalParams.mPlayerPlusDevice?.soundName = soundName
                                    GlobalParams.mPlayerPlus2Device?.soundName = soundName
                                    GlobalParams.mPlayerGoDevice?.soundName = soundName
                                }

                                //To check if PlayerGO device has to visible to user or not
                                GlobalParams.courseDetailsModel.playerGoVisible =
                                    getUserProfileResponseModel()?.data?.controls?.display_player_go?.lowercase() == "yes"

                                getUserProfileResponseModel()?.data?.selected_golfclub_ids?.let {
                                    if (it.isNotEmpty()) {
                                        // Appends rather than replaces, so every successful
                                        // profile response adds its clubs to the list again.
                                        clubSuggestionList.addAll(
                                            getUserProfileResponseModel()?.data?.selected_golfclub_ids
                                                ?: listOf()
                                        )
                                    }
                                }

                                setUpUIAccordingToMode(getUserProfileResponseModel()?.data?.personalize_experince ?: "")

                                // If the parsed model is null, this throws. The catch below then
                                // closes the activity, but only after setUpUIAccordingToMode has
                                // already run.
                                setGlobalUserSettings(getUserProfileResponseModel()!!)

                                viewerViewModel?.profileSetUpLiveData?.postValue(getUserProfileResponseModel())

                                clubDetailsApiCall()
                                callCourseScoreCardDetailsApi()

                                callGpsDetailsApi()
                                callGpsVectorDetailsAPI()
                                callElevationDetailsApi()
                                addDataToWidget()
                            } catch (e: Exception) {
                                e.printStackTrace()
                                Log.e("Unable to fetch profile", response.toString())

                                progressBar?.dismiss()

                                // Falls back to English text when no language model is loaded.
                                showToast(this@CourseMapActivity,GlobalParams.languageModel?.fail_to_fetch_profile?:"Unable to fetch profile")

                                finish()
                            }


                        } else {
                            Log.e("Unable to fetch profile", response.toString())
                            progressBar?.dismiss()
                            showToast(this@CourseMapActivity,GlobalParams.languageModel?.fail_to_fetch_profile?:"Unable to fetch profile")

                            finish()
                        }
                    }

                    override fun onFailure(e: Exception) {
                        progressBar?.dismiss()

                        showToast(this@CourseMapActivity,GlobalParams.languageModel?.fail_to_fetch_profile?:"Unable to fetch profile")

                        finish()
                    }
                })
        } catch (e: Exception) {
            // Runs if building the request throws before any callback. The activity closes without
            // a toast.
            finish()
            e.printStackTrace()
        }
    }


    private fun addDataToWidget() {
        // With no moduler_widget the method returns here. The drawer list stays empty,
        // leftSideDrawer is not called and no score popup appears.
        val modulerWidget = userProfileResponseModel?.data?.moduler_widget ?: return
        modulerWidget.forEach {
            // WidgetEnum.valueOf throws IllegalArgumentException for any slug not in the enum.
            // That exception reaches the catch in onSuccess, which dismisses the progress dialog,
            // shows a toast and finishes the activity.
            when (WidgetEnum.valueOf(it)) {
                WidgetEnum.leaderboard -> {
                    // The leaderboard entry is added only when the user setting allows it. A
                    // configured slug can therefore be dropped here.
                    if(GlobalParams.userSettingModel.isLeaderBoardWidget)
                        drawerItemList.add(
                            EditWidgets(
                                R.drawable.leaderboard_svg,
                                (GlobalParams.languageModel?.leaderboard?:"Leaderboard").uppercase(),
                                WidgetEnum.leaderboard
                            )
                        )
                }

                WidgetEnum.score -> {
                    drawerItemList.add(
                        EditWidgets(
                            R.drawable.score_svg,
                            (GlobalParams.languageModel?.score?:"Score").uppercase(),
                            WidgetEnum.score
                        )
                    )
                }

                WidgetEnum.greenView -> {
                    drawerItemList.add(
                        EditWidgets(
                            R.drawable.ic_greenview,
                            (GlobalParams.languageModel?.green_view?:"Green View").uppercase(),
                            WidgetEnum.greenView
                        )
                    )

                }

                WidgetEnum.scorecard -> {
                    drawerItemList.add(
                        EditWidgets(
                            R.drawable.scorecard_svg,
                            (GlobalParams.languageModel?.scorecard?:"Scorecard").uppercase(),
                            WidgetEnum.scorecard
                        )
                    )
                }

                WidgetEnum.flyover -> {
                    drawerItemList.add(
                        EditWidgets(
                            R.drawable.ic_flyover,
                            (GlobalParams.languageModel?.flyover?:"Flyover").uppercase(),
                            WidgetEnum.flyover
                        )
                    )
                }

                else -> {}
            }
        }


        //Default case if no widget was added from moduler_widget
        if(drawerItemList.isEmpty()){
            // Reached only when no slug produced an entry. Leaderboard and score become the
            // default pair.
            drawerItemList.add(
                EditWidgets(
                    R.drawable.leaderboard_svg,
                    GlobalParams.languageModel?.leaderboard?:"Leaderboard",
                    WidgetEnum.leaderboard
                )
            )

            drawerItemList.add(
                EditWidgets(
                    R.drawable.score_svg,
                    GlobalParams.languageModel?.score?:"Score",
                    WidgetEnum.score
                )
            )
        }
        else if(drawerItemList.size==1){
            //Add the first default widget that is not already in the list
            val list = GlobalParams.languageModel?.listOfWidget(
                GlobalParams.userSettingModel.isLeaderBoardWidget,
                isHighWay = true
            )

            // If languageModel is null, this throws and the activity finishes through the same
            // catch. Only the first widget not already listed is added, so a single configured
            // widget gets exactly one companion.
            for (widget in list!!) {
                if (!drawerItemList.contains(widget)) {
                    drawerItemList.add(widget)
                    break
                }
            }
        }

        // The edit entry is appended after all other widgets, so it is always the last item in the
        // drawer.
        drawerItemList.add(
            EditWidgets(
                R.drawable.ic_edit,
                (GlobalParams.languageModel?.edit_widgets?:"EDIT WIDGETS").uppercase(),
                WidgetEnum.editWidgets
            )
        )

        leftSideDrawer(2)

        //If widget score is selected and a subscription is available then show score popup
        if(drawerItemList.firstOrNull{it.slug == WidgetEnum.score}!=null && GlobalParams.courseDetailsModel.isSubscriptionAvailable)
            showScorePopUp()
    }

    /**
     * Function to show Score pop up
     */
    private fun showScorePopUp(){
        //Show the score section and hide the leaderboard and scorecard sections
        clScoreSection?.visibility = View.VISIBLE
        rlCrossScore?.visibility = View.VISIBLE
        clLeaderBoardSection?.visibility = View.GONE
        rlLeaderBoardCross?.visibility = View.GONE
        llLeaderBordType?.visibility = View.GONE
        btnViewAll?.visibility = View.GONE
        clScorecardSection?.visibility = View.GONE
        btnViewAllScorecard?.visibility = View.GONE
        rlCrossScorecard?.visibility = View.GONE
        rgScorecardHoleType?.visibility = View.GONE
        // Marks the score section as the visible one. Leaderboard and scorecard controls are
        // hidden above, so only one section shows at a time.
        isScoreSectionOpened = true
    }

}
