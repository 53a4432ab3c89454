/*
 * Response callback bound to one activity and an optional dialog. On success it closes both
 * progress views and ends the round by the id held in GlobalParams.
 */
package com.jalsano.ui

import android.app.Dialog
import com.jalsano.apiService.CustomApiCallWithHeader
import com.jalsano.data.GlobalParams
import com.jalsano.utils.showToast

class PostRoundApiCallback(
    private val dialog: Dialog?,
    private val activity: CombineCourseMapActivity,
) : CustomApiCallWithHeader.ResponseCallback {

    override fun onSuccess(response: String, statusCode: Int) {
        try {
            dialog?.dismiss()

            activity.progressBar?.dismiss()
            activity.onRoundEnding(GlobalParams.courseDetailsModel.roundId, false)

        } catch (e: Exception) {
            // Exceptions from dismissing or ending the round are only printed.
            e.printStackTrace()
        }
    }

    /**
     * Every failure shows the no-connection message. The English text is used when no language
     * model is loaded.
     */
    override fun onFailure(e: Exception) {
        activity.showToast(
            GlobalParams.languageModel?.no_internet_connection
                ?: "No Internet Connection!"
        )
    }
}
