/*
 * Handles the reply to the post-round email setting request. On status 200 it saves clickCheck in
 * GlobalParams and updates the checkbox tag and icon. Otherwise it toasts the server's message,
 * and every path dismisses the progress bar.
 */
package com.jalsano.ui.fragments.main

import com.jalsano.R
import com.jalsano.apiService.CustomApiCallWithHeader
import com.jalsano.data.GlobalParams
import com.jalsano.utils.showToast
import org.json.JSONObject

internal class ScoreCardPostScoreCallback(
    private val clickCheck: Boolean,
    private val scoreCardFragment: ScoreCardFragment
) : CustomApiCallWithHeader.ResponseCallback {
    override fun onSuccess(response: String?, statusCode: Int) {
        // Any status other than 200, including other 2xx codes, is treated as an error.
        if (statusCode == 200) {
            GlobalParams.userSettingModel.postRoundEmail = clickCheck
            if (clickCheck) {
                // The tag 1 or 0 on rlPostRound records the checked state shown by the icon.
                scoreCardFragment.rlPostRound?.setTag(1)
                scoreCardFragment.icCheckbox?.setImageResource(R.drawable.tick_square)
            } else {
                scoreCardFragment.rlPostRound?.setTag(0)
                scoreCardFragment.icCheckbox?.setImageResource(R.drawable.tick_square_empty)
            }
            scoreCardFragment.progressBar?.dismiss()
        } else {
            val errorMessage = if (response != null) {
                // A body that is not JSON, or has no "message" key, gives null and falls back to
                // the generic text.
                runCatching { JSONObject(response).getString("message") }.getOrNull()
            } else {
                null
            }
            scoreCardFragment.showToast(
                errorMessage ?: "Unable to Post Score"
            )
            scoreCardFragment.progressBar?.dismiss()
        }
    }

    override fun onFailure(e: java.lang.Exception?) {
        // If languageModel is null, the toast text is empty.
        scoreCardFragment.progressBar?.dismiss()
        scoreCardFragment.showToast(
            GlobalParams.languageModel?.no_internet_connection ?: ""
        )
    }
}
