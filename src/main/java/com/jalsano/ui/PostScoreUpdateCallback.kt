/*
 * Handles the server reply to changing the post-round email setting. On status 200 it stores the
 * requested value and updates the checkbox tag and image to match. Any other status shows the
 * server's message, or a fallback, as a toast. The progress bar is dismissed on every path.
 */
package com.jalsano.ui

import android.widget.RelativeLayout

import com.jalsano.R
import com.jalsano.apiService.CustomApiCallWithHeader
import com.jalsano.data.GlobalParams
import com.jalsano.utils.showToast
import com.google.android.material.imageview.ShapeableImageView

import org.json.JSONObject

class PostScoreUpdateCallback(
    private val clickCheck: Boolean,
    private val rlPostRound: RelativeLayout?,
    private val ivPostRound: ShapeableImageView?,
    private val courseMap: CourseMapActivity
) :
    CustomApiCallWithHeader.ResponseCallback {


    override fun onSuccess(response: String?, statusCode: Int) {
        if (statusCode == 200) {
            // The setting changes only after the server accepts it, so a rejected request leaves
            // the old value in place.
            GlobalParams.userSettingModel.postRoundEmail = clickCheck
            if (clickCheck) {
                // The tag is 1 when checked and 0 when unchecked, mirroring clickCheck.
                rlPostRound?.tag = 1
                ivPostRound?.setImageResource(R.drawable.tick_square)

            } else {
                rlPostRound?.tag = 0
                ivPostRound?.setImageResource(R.drawable.tick_square_empty)

            }
            courseMap.progressBar?.dismiss()
        } else {
            // runCatching turns a body that is not JSON, or has no "message" field, into null, so
            // the fallback text is shown instead.
            courseMap.showToast(
                response?.let { runCatching { JSONObject(it).getString("message") }.getOrNull() } ?: "Unable to Post Score"
            )
            courseMap.progressBar?.dismiss()
        }
    }

    override fun onFailure(e: Exception?) {
        // If no language model is loaded, the toast text is empty.
        courseMap.showToast(
            GlobalParams.languageModel?.no_internet_connection ?: "",
        )
        courseMap.progressBar?.dismiss()
    }
}
