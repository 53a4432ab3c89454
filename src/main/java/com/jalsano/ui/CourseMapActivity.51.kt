/*
 * Sends the user's post-round email choice to a profile-update endpoint and, on success, shows
 * that choice in a dialog's tick row. It looks up the row and its image in the given dialog, shows
 * progressBar, builds a one-property JSON body, and passes it with the access token from
 * GlobalParams.courseDetailsModel to CustomApiCallWithHeader as a POST. The callback dismisses
 * progressBar on success and error, saves the returned settings in GlobalParams.userSettingModel,
 * and sets the row's tag and image to match clickCheck.
 */
package com.jalsano.ui

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.jalsano.R
import com.jalsano.apiService.CustomApiCallWithHeader
import com.jalsano.data.AnswerDataModel
import com.jalsano.data.CourseSurveyDataModel
import com.jalsano.data.GenericRequestModel
import com.jalsano.data.GlobalParams
import com.jalsano.data.ReconnectStatus
import com.jalsano.data.UserLoginDataModel
import com.jalsano.ui.adapter.SurveyAdapter
import com.jalsano.ui.custom.CustomProgressDialog
import com.jalsano.ui.custom.RecyclerViewItemDecoration
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.jalsano.utils.isAllAnswered
import com.jalsano.utils.showToast
import com.facebook.react.ReactActivity
import com.google.android.material.imageview.ShapeableImageView
import com.google.gson.JsonObject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@Suppress("DEPRECATION")

// Left out of the build (on the pom's exclude list): this userPostScoreUpdate(Boolean, Dialog?) is
// another app's version of the member. Its callback overrides onResponse(Any, String) /
// onError(GenericRequestModel, String) and reads UserLoginDataModel, which CustomApiCallWithHeader's
// ResponseCallback and this project do not have. CourseMapActivity.kt builds the called version
// with the PostScoreUpdateCallback callback.
class CourseMapActivity : ReactActivity() {

    /**
     * clickCheck is both the value sent and the state the row shows after a successful reply.
     */
    private fun userPostScoreUpdate(clickCheck: Boolean, dialog: Dialog?) {
        var relPostRound: RelativeLayout? = null
        var ivPostRound: ShapeableImageView? = null

        // With a null dialog both lookups give null, so the request still goes out but no view
        // changes afterwards.
        relPostRound = dialog?.findViewById(R.id.rl_post_round)
        ivPostRound = dialog?.findViewById(R.id.iv_post_round)
        try {
            progressBar?.show()
            val json = JsonObject()
            // The dotted name goes into the body as one flat key, not as a nested settings object.
            json.addProperty("customize_settings.post_round_email", clickCheck)
            CustomApiCallWithHeader(
                this,
                "https://api.example/api/user/update-profile",
                json,
                GlobalParams.courseDetailsModel.accessToken,
                CustomApiCallWithHeader.RESTActions.POST,
                object : CustomApiCallWithHeader.ResponseCallback {
                    override fun onResponse(response: Any, url: String) {
                        progressBar?.dismiss()
                        // Any other response type, or a reply with isSuccess false, only dismisses
                        // progressBar and leaves the row as it was.
                        if (response is UserLoginDataModel) {
                            if (response.isSuccess) {
                                // Settings are stored before the views change, so later reads of
                                // GlobalParams see the server's values.
                                GlobalParams.userSettingModel = response.data.customize_settings
                                if (clickCheck) {
                                    // Tag 1 with tick_square marks the row as on; tag 0 with
                                    // tick_square_empty marks it as off.
                                    relPostRound?.tag = 1
                                    ivPostRound?.setImageResource(R.drawable.tick_square)
                                } else {
                                    relPostRound?.tag = 0
                                    ivPostRound?.setImageResource(R.drawable.tick_square_empty)
                                }
                            }
                        }
                    }

                    override fun onError(genericResponseDataModel: GenericRequestModel, url: String) {
                        progressBar?.dismiss()
                    }
                })
        } catch (e: Exception) {
            // Errors raised while building or starting the call end here, so progressBar is still
            // dismissed.
            e.printStackTrace()
            progressBar?.dismiss()
        }
    }
}
