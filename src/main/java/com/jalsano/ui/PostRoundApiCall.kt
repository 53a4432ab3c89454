/*
 * Handles the reply to the end-of-round request. On success it closes the dialog and the progress
 * bar, then runs group or solo round ending on the activity. On failure it shows a no-connection
 * toast.
 */
package com.jalsano.ui

import android.app.Dialog
import com.jalsano.apiService.CustomApiCallWithHeader
import com.jalsano.data.GlobalParams
import com.jalsano.utils.showToast

class PostRoundApiCall(
    private val dialog: Dialog?,
    private val activity: CourseMapActivity
) : CustomApiCallWithHeader.ResponseCallback {
    override fun onSuccess(response: String?, statusCode: Int) {
        try {
            dialog?.dismiss()
            activity.progressBar?.dismiss()
            if (GlobalParams.courseDetailsModel.is_group) {
                // In a group round, the creator, or any member once isEndGame is set, ends the
                // team's round. Other members take the candidate path. Both paths are skipped when
                // teamId is null, and neither clears all data.
                if (GlobalParams.courseDetailsModel.is_creator || activity.isEndGame) {
                    GlobalParams.courseDetailsModel.teamId?.let {
                        activity.onGroupEndRound(it, clearAllData = false)
                    }
                } else {
                    GlobalParams.courseDetailsModel.teamId?.let {
                        activity.onGroupCandidateEndRound(
                            it,
                            clearAllData = false
                        )
                    }
                }
            } else {
                activity.onRoundEnding(GlobalParams.courseDetailsModel.roundId, false)
            }
        } catch (e: Exception) {
            // An exception from a dismiss or a handler is only printed, so round ending stops
            // silently.
            e.printStackTrace()
        }
    }

    /**
     * The dialog and progress bar stay open on failure.
     */
    override fun onFailure(e: java.lang.Exception?) {
        activity.showToast(
            GlobalParams.languageModel?.no_internet_connection ?: "No Internet Connection!"
        )
    }
}
