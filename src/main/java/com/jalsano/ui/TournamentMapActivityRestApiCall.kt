/*
 * Receives REST responses for the tournament map. A 200 response stores its body on the activity
 * under its action code and posts true to onPrepareViewerLiveData. Any other code, or a failure,
 * dismisses the progress bar, shows a toast and finishes the activity.
 */
package com.jalsano.ui

import com.jalsano.apiService.CustomApiCall
import com.jalsano.data.CourseGpsModel
import com.jalsano.data.GlobalConstants
import com.jalsano.data.GlobalParams
import com.jalsano.utils.MyUtils
import com.jalsano.utils.showToast

class TournamentMapActivityRestApiCall internal constructor(
    private val actionCode: GlobalConstants,
    private val activity: TournamentMapActivity
) : CustomApiCall.ResponseCallback {
    override fun onSuccess(response: String, code: Int) {
        if (code == 200) {
            when (actionCode) {
                // The scorecard and vector responses are kept only as raw strings; no parsing
                // happens in this callback.
                GlobalConstants.COURSE_SCORECARD_DETAILS -> {
                    activity.strCourseScoreCardApiResponse = response
                    activity.onPrepareViewerLiveData.postValue(true)
                }
                GlobalConstants.COURSE_GPS_DETAILS -> {
                    activity.strCourseGPSDetailsAPIResponse = response
                    val objectFromJson = MyUtils().getObjectFromJson(
                        activity.strCourseGPSDetailsAPIResponse,
                        CourseGpsModel::class.java
                    )
                    // GPS entries are appended to courseGpsList, not replacing what is there.
                    // totalHole is then taken from the whole list, so a repeated response would
                    // also count the earlier entries.
                    if (objectFromJson.gpsList
                            ?.isNotEmpty() == true
                    ) activity.courseGpsList.addAll(objectFromJson.gpsList!!)
                    GlobalParams.courseDetailsModel.totalHole =
                        activity.courseGpsList.size
                    activity.onPrepareViewerLiveData.postValue(true)
                }
                GlobalConstants.COURSE_GPS_VECTOR_DETAILS -> {
                    activity.strCourseGPSVectorDetailsApiResponse = response
                    activity.onPrepareViewerLiveData.postValue(true)
                }
                else -> {}
            }
        } else {
            activity.progressBar?.dismiss()
            // The localized text is used when languageModel is loaded; otherwise the fixed English
            // fallback is shown.
            activity.showToast(GlobalParams.languageModel?.unable_to_load ?: "Something went wrong!")
            activity.finish()
        }
    }

    override fun onFailure(e: Exception) {
        activity.progressBar?.dismiss()
        activity.showToast(GlobalParams.languageModel?.unable_to_load ?: "Something went wrong!")
        activity.finish()
    }

}
