/*
 * Chains the course-data requests for HistoryCourseActivity: each 200 reply is stored on the
 * activity and starts the next request, from scorecard to GPS details to GPS vector details, and
 * the last one loads the viewer. A non-200 code, a request failure or an exception while loading
 * the viewer all end the same way: the progress dialog is dismissed, the localized load-error text
 * (or an English fallback) is shown, and the activity finishes.
 */
package com.jalsano.ui

import com.jalsano.apiService.CustomApiCall
import com.jalsano.data.GlobalConstants
import com.jalsano.data.GlobalParams
import com.jalsano.utils.showToast

internal class RestApiResponseCallback(
        private val actionCode: GlobalConstants,
        private val activity: HistoryCourseActivity
) : CustomApiCall.ResponseCallback {

    override fun onSuccess(response: String, code: Int) {

        // Only exactly 200 counts as success; any other code, including other 2xx codes, takes the
        // error path below.
        if (code == 200) {
            when (actionCode) {
                GlobalConstants.COURSE_SCORECARD_DETAILS -> {

                    activity.strCourseScoreCardApiResponse = response

                    activity.callGpsDetailsApi()

                }

                GlobalConstants.COURSE_GPS_DETAILS -> {
                    activity.strCourseGPSDetailsAPIResponse = response
                    activity.callGpsVectorDetailsAPI()
                }

                GlobalConstants.COURSE_GPS_VECTOR_DETAILS -> {
                    activity.strCourseGPSVectorDetailsApiResponse = response
                    // An exception while loading the viewer is caught so that the screen closes
                    // with the error toast and does not crash.
                    try {
                        activity.loadDataViewer()
                    } catch (ex: Exception) {
                        activity.progressBar?.dismiss()
                        ex.printStackTrace()
                        activity.showToast(GlobalParams.languageModel?.unable_to_load ?: "Something went wrong!")
                        activity.finish()
                    }
                }

                else -> {}

            }

        } else {
            activity.progressBar?.dismiss()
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
