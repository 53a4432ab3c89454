/*
 * Handles the reply to a request that changes the post-round email setting. On a 200 status it
 * stores the chosen value in the global settings and makes the row's tag and tick image match it;
 * any other status shows an error toast. Both reply paths and a transport failure dismiss the
 * activity's progress dialog.
 */
package com.jalsano.ui

import android.widget.RelativeLayout
import com.jalsano.R
import com.jalsano.apiService.CustomApiCallWithHeader
import com.jalsano.data.GlobalParams
import com.jalsano.utils.showToast
import com.google.android.material.imageview.ShapeableImageView
import org.json.JSONObject

class CombineCourseMapActivityPostScoreCallback(
    private val clickCheck: Boolean,
    private val rlPostRound: RelativeLayout?,
    private val ivPostRound: ShapeableImageView?,
    private val activity: CombineCourseMapActivity
) : CustomApiCallWithHeader.ResponseCallback {

    override fun onSuccess(response: String?, statusCode: Int) {
        if (statusCode == 200) {
            GlobalParams.userSettingModel.postRoundEmail = clickCheck
            if (clickCheck) {
                // Tag 1 marks the row as checked and 0 as unchecked, so later code can read the
                // state from the view.
                rlPostRound?.tag = 1
                ivPostRound?.setImageResource(R.drawable.tick_square)
            } else {
                rlPostRound?.tag = 0
                ivPostRound?.setImageResource(R.drawable.tick_square_empty)
            }

            activity.progressBar?.dismiss()
        } else {
            // Uses the server's "message" field as the error text, falling back to a fixed text
            // when the body is null, not JSON or has no message.
            val message = if (response != null) {
                // runCatching turns a parse error or a missing "message" key into null.
                runCatching { JSONObject(response).getString("message") }.getOrNull()
            } else {
                null
            }
            activity.showToast(message ?: "Unable to Post Score")
            activity.progressBar?.dismiss()
        }
    }

    override fun onFailure(e: Exception?) {
        // With no language model loaded, the toast text is empty.
        activity.showToast(GlobalParams.languageModel?.no_internet_connection ?: "")
        activity.progressBar?.dismiss()
    }

}
