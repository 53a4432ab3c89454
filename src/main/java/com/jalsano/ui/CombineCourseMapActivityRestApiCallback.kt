/*
 * Drives a chain of three course loads for the map screen. The scorecard reply stores the par and
 * handicap lists and starts the GPS details call. The GPS reply fills the hole list and starts the
 * vector call, and the vector reply loads the map view. Each raw reply is kept on the activity. A
 * non-200 status, a transport failure or an exception while loading the map dismisses the progress
 * dialog, shows an unable-to-load toast and closes the activity.
 */
package com.jalsano.ui

import com.jalsano.apiService.CustomApiCall
import com.jalsano.data.CourseGpsModel
import com.jalsano.data.GlobalConstants
import com.jalsano.data.GlobalParams
import com.jalsano.data.ScorecardDetailsResponseModel
import com.jalsano.utils.MyUtils
import com.jalsano.utils.showToast

class CombineCourseMapActivityRestApiCallback(
    private val actionCode: GlobalConstants,
    private val activity: CombineCourseMapActivity
) : CustomApiCall.ResponseCallback {
    override fun onSuccess(response: String, code: Int) {
        if (code == 200) {
            when (actionCode) {
                // Par and handicap come only from the first men's scorecard. With an empty list,
                // parData and hcpData keep their earlier values, yet the GPS call still runs.
                GlobalConstants.COURSE_SCORECARD_DETAILS -> {
                    activity.strCourseScoreCardApiResponse = response
                    val scorecardDetailsResponseModel =
                        MyUtils().getObjectFromJson(
                            activity.strCourseScoreCardApiResponse,
                            ScorecardDetailsResponseModel::class.java
                        )
                    if (scorecardDetailsResponseModel.menScorecardList.isNotEmpty()) {
                        activity.parData = scorecardDetailsResponseModel.menScorecardList[0].parHole as ArrayList<Int>
                        activity.hcpData = scorecardDetailsResponseModel.menScorecardList[0].hcpHole as ArrayList<Int>

                        // The player models get the same par list the activity now holds.
                        activity.playerPlusCourseDataModel?.parList = activity.parData
                        activity.playerPlus2CourseDataModel?.parList = activity.parData
                    }

                    activity.callGpsDetailsApi()
                }

                GlobalConstants.COURSE_GPS_DETAILS -> {
                    activity.strCourseGPSDetailsAPIResponse = response

                    val courseGpsModel =
                        MyUtils().getObjectFromJson(
                            activity.strCourseGPSDetailsAPIResponse,
                            CourseGpsModel::class.java
                        )

                    // A null or empty gpsList adds nothing. totalHole then counts whatever
                    // courseGpsList already held, including entries added by an earlier reply.
                    if (courseGpsModel.gpsList?.isNotEmpty() == true) {
                        activity.courseGpsList.addAll(courseGpsModel.gpsList)
                    }

                    GlobalParams.courseDetailsModel.totalHole = activity.courseGpsList.size
                    // totalHole is set before setHoleType runs, and the vector request starts only
                    // after both steps.
                    activity.setHoleType()
                    activity.callGpsVectorDetailsAPI()
                }

                GlobalConstants.COURSE_GPS_VECTOR_DETAILS -> {
                    activity.strCourseGPSVectorDetailsApiResponse = response
                    try {
                        activity.loadDataViewer()
                    } catch (e: Exception) {
                        activity.showToast(
                            GlobalParams.languageModel?.unable_to_load ?: "Something went wrong!"
                        )
                        activity.progressBar?.dismiss()
                        activity.finish()
                        e.printStackTrace()
                    }
                }
                else->{}
            }
        } else {
            activity.progressBar?.dismiss()
            activity.showToast(
                GlobalParams.languageModel?.unable_to_load ?: "Something went wrong!"
            )
            activity.finish()
        }
    }

    override fun onFailure(e: Exception) {
        activity.progressBar?.dismiss()
        activity.showToast(
            GlobalParams.languageModel?.unable_to_load ?: "Something went wrong!"
        )
        activity.finish()
    }

}
