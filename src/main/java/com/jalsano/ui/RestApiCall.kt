/*
 * Handles the course-loading requests, and actionCode tells which reply this instance receives. On
 * HTTP 200 it stores the raw body on the activity. A scorecard reply is parsed into par and
 * handicap data. A GPS reply adds holes, sets the hole count and sends the first-time BLE writes
 * again. A vector reply is only stored. Every one of the three then posts true to
 * onPrepareViewerLiveData. Any other status, or a network failure, closes the progress bar, shows
 * a toast and finishes the activity.
 */
package com.jalsano.ui

import com.jalsano.apiService.CustomApiCall
import com.jalsano.data.CourseGpsModel
import com.jalsano.data.GlobalConstants
import com.jalsano.data.GlobalParams
import com.jalsano.data.ScorecardDetailsResponseModel
import com.jalsano.utils.MyUtils
import com.jalsano.utils.showToast

class RestApiCall(
    private val actionCode: GlobalConstants,
    private val activity: CourseMapActivity
) : CustomApiCall.ResponseCallback {
    override fun onSuccess(response: String, code: Int) {
        if (code == 200) {
            when (actionCode) {
                GlobalConstants.COURSE_SCORECARD_DETAILS -> {
                    activity.strCourseScoreCardApiResponse = response
                    activity.scorecardDetailsResponseModel =
                        MyUtils().getObjectFromJson(
                            activity.strCourseScoreCardApiResponse,
                            ScorecardDetailsResponseModel::class.java
                        )
                    // Par and handicap data are built only when parsing gave a model, using the
                    // gender from the course details. The viewer signal is posted either way.
                    activity.scorecardDetailsResponseModel?.let {
                        activity.createParDataAndHcpData(GlobalParams.courseDetailsModel.gender)
                    }
                    activity.onPrepareViewerLiveData.postValue(true)
                }

                GlobalConstants.COURSE_GPS_DETAILS -> {
                    activity.strCourseGPSDetailsAPIResponse = response
                    val courseGpsModel: CourseGpsModel = MyUtils().getObjectFromJson(
                        activity.strCourseGPSDetailsAPIResponse,
                        CourseGpsModel::class.java
                    )
                    // addAll appends, so a second GPS reply adds its holes after the first. For
                    // example, 9 and then 9 gives totalHole 18. A null or empty list adds nothing,
                    // so the count stays at the existing size.
                    if (!courseGpsModel.gpsList.isNullOrEmpty()) {
                        activity.courseGpsList.addAll(courseGpsModel.gpsList)
                    }
                    GlobalParams.courseDetailsModel.totalHole = activity.courseGpsList.size
                    activity.setHoleType()
                    // PlayerPlus plus 1
                    activity.mSpeakerBluetoothGatt?.let {
                        // The first-time writes are sent again now that the hole list is known. A
                        // PlayerPlus connection that is still null gets no write.
                        activity.bleWriteFirstTime(
                            it, GlobalParams.mPlayerPlusDevice
                        )
                    }
                    // PlayerPlus plus 2
                    activity.mPlayerPlus2BluetoothGatt?.let {
                        activity.bleWriteFirstTime(
                            it, GlobalParams.mPlayerPlus2Device
                        )
                    }
                    activity.onPrepareViewerLiveData.postValue(true)
                }

                GlobalConstants.COURSE_GPS_VECTOR_DETAILS -> {
                    activity.strCourseGPSVectorDetailsApiResponse = response
                    activity.onPrepareViewerLiveData.postValue(true)
                }

                else -> {}
            }
        } else {
            // Any status other than 200 is handled the same way as a network failure.
            activity.progressBar?.dismiss()
            activity.showToast(
                GlobalParams.languageModel?.unable_to_load ?: "Unable to load!"
            )
            activity.finish()
        }
    }

    override fun onFailure(e: Exception) {
        activity.progressBar?.dismiss()
        activity.showToast(
            GlobalParams.languageModel?.unable_to_load ?: "Unable to load!"
        )
        activity.finish()
    }
}
