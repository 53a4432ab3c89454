package com.jalsano.ui

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.jalsano.apiService.CustomApiCallWithHeader
import com.jalsano.apiService.CustomApiCallWithMultipart
import com.jalsano.ble.DeviceCourseDataModel
import com.jalsano.data.AnswerDataModel
import com.jalsano.data.CourseSurveyDataModel
import com.jalsano.data.GlobalParams
import com.jalsano.data.ScorecardDetailsResponseModel
import com.jalsano.data.UserProfileResponseModel
import com.jalsano.ui.custom.CustomProgressDialog
import com.jalsano.utils.MyUtils
import com.jalsano.utils.showToast
import com.facebook.react.ReactActivity
import com.google.gson.JsonObject
import java.io.File

class CourseMapActivity : ReactActivity() {
    private var i1 = 0
    private var surveyDataModel: CourseSurveyDataModel? = null
    private var answerDataModel: ArrayList<ArrayList<AnswerDataModel>> =
        ArrayList<ArrayList<AnswerDataModel>>()
    var progressBar: CustomProgressDialog? = null
    private var parData: ArrayList<Int> = ArrayList<Int>()
    private var hcpData: ArrayList<Int> = ArrayList<Int>()
    private var elevationApiResult: String? = null
    var playerPlusCourseDataModel: DeviceCourseDataModel? = null
    var playerPlus2CourseDataModel: DeviceCourseDataModel? = null
    var userProfileResponseModel: UserProfileResponseModel? = null
    var file: File? = null
    var scorecardDetailsResponseModel: ScorecardDetailsResponseModel? = null
    private val onPrepareViewerLiveData: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    private var prepareObserver: Observer<Boolean>? = null
    var strCourseScoreCardApiResponse: String? = null
    var strCourseGPSDetailsAPIResponse: String? = null
    var strCourseGPSVectorDetailsApiResponse: String? = null

    /**
     * fetches the course survey and prepares the default answers for each question
     */
    private fun courseSurveyApiCall(preferredLanguage: String) {
        try {
            // Hyphens are removed from the language code, so "en-US" is sent as "enUS".
            CustomApiCallWithHeader(
                this,
                "https://api.fairway.example/api/survey-master/list?lang=" + preferredLanguage.replace(
                    "-",
                    ""
                ) + "&courseId=" + GlobalParams.courseDetailsModel.courseId,
                JsonObject(),
                GlobalParams.courseDetailsModel.accessToken,
                CustomApiCallWithHeader.RESTActions.GET,
                object : CustomApiCallWithHeader.ResponseCallback {
                    override fun onSuccess(response: String, statusCode: Int) {
                        // Responses with any status other than 200 are ignored and leave
                        // surveyDataModel unchanged.
                        if (statusCode ==200) {
                            try {
                                //bind survey data to model
                                surveyDataModel = MyUtils().getObjectFromJson(
                                    response, CourseSurveyDataModel::class.java
                                )

                                if (surveyDataModel != null) {
                                    // An empty question list clears the model as if no survey had
                                    // been returned.
                                    if ((surveyDataModel?.data?.size ?: 0) > 0) {
                                        //pre init answer data
                                        for (i in surveyDataModel?.data?.indices!!) {
                                            val answerList: ArrayList<AnswerDataModel> =
                                                ArrayList<AnswerDataModel>()

                                            //questions without answers get one empty placeholder answer
                                            val isAnswered: Boolean =
                                                surveyDataModel?.data?.get(i)?.answer != null && !surveyDataModel?.data?.get(
                                                    i
                                                )?.answer.isNullOrEmpty()
                                            if (isAnswered) {
                                                for (answer in surveyDataModel?.data?.get(i)?.answer!!) {
                                                    answerList.add(
                                                        AnswerDataModel(
                                                            answer?.option ?: "", "", false, answer?.value ?: 1.0
                                                        )
                                                    )
                                                }
                                            } else {
                                                answerList.add(
                                                    AnswerDataModel("", "", false, 0.0)
                                                )
                                            }
                                            // The answer list for question i is inserted at index
                                            // i, matching the question order.
                                            answerDataModel.add(i, answerList)
                                        }
                                    } else {
                                        surveyDataModel = null
                                    }

                                    // Setting survey_popup to false discards the survey. With no
                                    // profile, profile data or settings, the survey is kept.
                                    var defaultLanguage = false
                                    if (userProfileResponseModel != null && userProfileResponseModel!!.data!=null && userProfileResponseModel!!.data!!.customize_settings != null) {
                                        defaultLanguage =
                                            !userProfileResponseModel!!.data!!.customize_settings!!.survey_popup
                                    }
                                    if (defaultLanguage) {
                                        surveyDataModel = null
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }

                    override fun onFailure(e: Exception) {
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * uploads the course picture and deletes the local file afterwards
     */
    private fun sendCoursePictureApiCall() {
        try {
            if (file != null) {
                CustomApiCallWithMultipart(
                    this,
                    "https://api.fairway.example/api/golfcourseimage/create",
                    GlobalParams.courseDetailsModel.courseId,
                    GlobalParams.courseDetailsModel.courseName,
                    GlobalParams.userSettingModel.viewerMode,
                    file,
                    GlobalParams.courseDetailsModel.accessToken,
                    object : CustomApiCallWithMultipart.ResponseCallback {
                        override fun onSuccess(response: String, statusCode: Int) {
                            // The local file is deleted on success and on failure, so a failed
                            // upload cannot be resent from the same file.
                            file?.delete()
                        }

                        override fun onFailure(e: Exception) {
                            file?.delete()
                        }
                    })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * function to show viewer when all data is ready
     */
    private fun observeViewerResponseReady() {
        prepareObserver = Observer<Boolean> {
            // The Boolean value is ignored; each emission re-checks all four responses, so the
            // viewer loads only once the last of them has arrived.
            if (strCourseScoreCardApiResponse != null && strCourseGPSDetailsAPIResponse != null && strCourseGPSVectorDetailsApiResponse != null && elevationApiResult != null) {
                // loadDataViewer always runs on the UI thread.
                runOnUiThread {
                    try {
                        loadDataViewer()
                    } catch (e: Exception) {
                        // If the viewer cannot load, the user sees a toast, the progress dialog is
                        // closed, and the activity finishes.
                        Log.e("unable_to_load", e.message.toString())
                        showToast(
                            GlobalParams.languageModel?.unable_to_load!!
                        )
                        progressBar?.dismiss()
                        finish()
                        e.printStackTrace()
                    }
                }
            }
        }
        // observeForever is not tied to the lifecycle, so the observer stays registered until it
        // is removed through the stored prepareObserver.
        onPrepareViewerLiveData.observeForever(
            prepareObserver!!
        )
    }

    /**
     * builds the par and hcp lists from the scorecard and passes the par list to the device course data models
     */
    internal fun createParDataAndHcpData(selectedYardPosition: String) {
        // Only the first scorecard entry is used. "wmn" picks the women's list and any other value
        // falls back to men's. A null scorecard, empty list or null parHole makes the cast throw.
        parData = if (selectedYardPosition == "men")
            scorecardDetailsResponseModel?.menScorecardList?.get(0)?.parHole as ArrayList<Int>
        else if (selectedYardPosition == "wmn")
            scorecardDetailsResponseModel?.wmnScorecardList?.get(0)?.parHole as ArrayList<Int>
        else  //for men
            scorecardDetailsResponseModel?.menScorecardList?.get(0)?.parHole as ArrayList<Int>

        // Handicap uses the course gender rather than selectedYardPosition, so par and handicap
        // can come from different scorecard lists.
        hcpData = if (GlobalParams.courseDetailsModel.gender == "men")
            scorecardDetailsResponseModel?.menScorecardList?.get(0)?.hcpHole as ArrayList<Int>
        else if (GlobalParams.courseDetailsModel.gender == "wmn")
            scorecardDetailsResponseModel?.wmnScorecardList?.get(0)?.hcpHole as ArrayList<Int>
        else  //for men
            scorecardDetailsResponseModel?.menScorecardList?.get(0)?.hcpHole as ArrayList<Int>

        // Only the par list is passed to the device models; the handicap list stays in this
        // activity.
        if (playerPlusCourseDataModel != null) {
            playerPlusCourseDataModel?.parList = parData
        }
        if (playerPlus2CourseDataModel != null) {
            playerPlus2CourseDataModel?.parList = parData
        }
    }
}
