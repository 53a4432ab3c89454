package com.jalsano.ui

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.RecyclerView
import com.jalsano.R
import com.jalsano.apiService.CustomApiCallWithHeader
import com.jalsano.data.AnswerDataModel
import com.jalsano.data.CourseSurveyDataModel
import com.jalsano.data.GlobalParams
import com.jalsano.realm.RealmRoundDetailsModel
import com.jalsano.ui.adapter.SurveyAdapter
import com.jalsano.ui.custom.CustomProgressDialog
import com.jalsano.ui.custom.RecyclerViewItemDecoration
import com.jalsano.utils.isAllAnswered
import com.jalsano.utils.showToast
import com.facebook.react.ReactActivity
import com.google.android.material.imageview.ShapeableImageView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.json.JSONObject
import java.util.concurrent.TimeUnit

class CombineCourseMapActivity : ReactActivity() {

    //Survey and Post Round
    private var dialog: Dialog? = null
    var progressBar: CustomProgressDialog? = null
    private var surveyAdapter: SurveyAdapter? = null
    private var surveyDataModel: CourseSurveyDataModel? = null
    var realmRoundDetailsModel: RealmRoundDetailsModel? = null

    /**
     * Outer index is the question position, inner index the option position; the adapter and
     * surveyCreateApiCall both read it this way.
     */
    private var answerDataModel = ArrayList<ArrayList<AnswerDataModel>>()


    /**
     * Returns false without showing anything when no survey has been loaded; true once the dialog
     * is shown.
     */
    private fun showSurveyDialog(): Boolean {
        if (surveyDataModel == null) {
            return false
        }
        val surveyDialog = Dialog(this).apply {
            setContentView(R.layout.course_survey_dialog_layout)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Back press and outside taps cannot close the dialog; it closes only through the skip
            // or submit paths.
            setCancelable(false)
        }
        val surveyRecyclerView =
            surveyDialog.findViewById<RecyclerView>(R.id.rv_survey_question)

        val skip = surveyDialog.findViewById<AppCompatButton>(R.id.btn_did_not_play)
        val submit = surveyDialog.findViewById<AppCompatButton>(R.id.btn_submit)

        //PostRound


        val rl_post_round: RelativeLayout? =
            surveyDialog.findViewById(R.id.rl_post_round)

        val tv_post_round_text: TextView? = surveyDialog.findViewById(R.id.tv_post_round_text)
        val iv_post_round: ShapeableImageView? =
            surveyDialog.findViewById(R.id.iv_post_round)

        when {
            !GlobalParams.userSettingModel.postRoundEmail && GlobalParams.userSettingModel.isPostRoundShow -> {
                rl_post_round?.visibility = View.VISIBLE
                tv_post_round_text?.text = GlobalParams.languageModel?.to_receive_your_post_round
                if (GlobalParams.userSettingModel.postRoundEmail) {
                    rl_post_round?.tag = 1
                    iv_post_round?.setImageResource(R.drawable.tick_square)
                    userPostScoreUpdate(true, surveyDialog)
                } else {
                    rl_post_round?.tag = 0
                    iv_post_round?.setImageResource(R.drawable.tick_square_empty)
                }
                rl_post_round?.setOnClickListener {
                    // Tag 0 means unchecked, so a click asks for the opposite state; the tag and
                    // icon only change after a 200 response.
                    if (rl_post_round.tag == 0) {
                        userPostScoreUpdate(true, surveyDialog)
                    } else {
                        userPostScoreUpdate(false, surveyDialog)
                    }
                }
            }
            else -> {
                rl_post_round?.visibility = View.GONE
            }
        }

        val h1 = surveyDialog.findViewById<TextView>(R.id.h1)
        val h2 = surveyDialog.findViewById<TextView>(R.id.h2)
        h1.text = GlobalParams.languageModel?.how_was_the_course
        h2.text = GlobalParams.languageModel?.were_on_a_mission_to_help_golfers
        submit.text = GlobalParams.languageModel?.submit
        skip.text = GlobalParams.languageModel?.didnt_play_today

        val data = surveyDataModel?.data!!

        //Internal Function
        val setAnswerData = { mainPosition: Int, subPosition: Int, text: String, isChecked: Boolean ->
            when (surveyDataModel?.data?.get(mainPosition)?.answer_type) {
                "single" -> {
                    // Single-choice: clear every option of the question first, so at most one
                    // stays selected.
                    answerDataModel[mainPosition].map { it.isSelected = false }
                    answerDataModel[mainPosition][subPosition].isSelected = isChecked
                    surveyAdapter?.notifyDataSetChanged()
                }
                "multi" -> {
                    answerDataModel[mainPosition][subPosition].isSelected = isChecked
                    surveyAdapter?.notifyDataSetChanged()
                }
                "textbox" -> {
                    // No notifyDataSetChanged here, so the list is not rebound on each text
                    // change.
                    answerDataModel[mainPosition][subPosition].answerText = text
                    answerDataModel[mainPosition][subPosition].isSelected = isChecked
                }
            }
        }


        surveyAdapter = SurveyAdapter(data,
            answerDataModel, this, object : SurveyAdapter.SurveyClickListener {
                override fun onClickSurvey(
                    mainPosition: Int,
                    subPosition: Int,
                    text: String,
                    isChecked: Boolean
                ) {
                    setAnswerData(mainPosition, subPosition, text, isChecked)
                }
            })
        surveyRecyclerView.addItemDecoration(
            RecyclerViewItemDecoration(
                this, R.drawable.divider
            )
        )
        surveyRecyclerView.adapter = surveyAdapter

        skip.setOnClickListener {
            when {
                // With post-round email on and shown, skipping saves the setting and goes on to
                // postRoundApiCall; otherwise the round ends here.
                GlobalParams.userSettingModel.postRoundEmail && GlobalParams.userSettingModel.isPostRoundShow -> {
                    userPostScoreUpdate(surveyDialog)
                }
                else -> {
                    surveyDialog.dismiss()
                    onRoundEnding(GlobalParams.courseDetailsModel.roundId, false)
                }
            }
        }
        submit.setOnClickListener {

            // Nothing is sent until every question counts as answered.
            if (answerDataModel.isAllAnswered()) {
                if (GlobalParams.userSettingModel.postRoundEmail && GlobalParams.userSettingModel.isPostRoundShow) {
                    val jsonObject = JsonObject()
                    jsonObject.addProperty(
                        "customize_settings.post_round_email",
                        GlobalParams.userSettingModel.postRoundEmail
                    )
                    // The setting is saved without waiting for it; the survey is sent straight
                    // after.
                    userProfileUpdateWithOutProgressBar(jsonObject)
                }
                surveyCreateApiCall(surveyDialog)

            } else {
                showToast("Please, answer all the questions.")
            }
        }
        surveyDialog.show()

        return true
    }
    /**
     * Returns false when post-round is not shown or the email is already on; true once the dialog
     * is shown.
     */
    private fun showPostRoundDialog(): Boolean {
        if (!GlobalParams.userSettingModel.isPostRoundShow) {
            return false
        }
        if (GlobalParams.userSettingModel.postRoundEmail) {
            return false
        }
        val postRoundDialog = Dialog(this).apply {
            setContentView(R.layout.post_round_survey_dialog_layout)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Not cancelable, so the dialog only closes through Not now or Send to me.
            setCancelable(false)
        }
        val btnSkip = postRoundDialog.findViewById<AppCompatButton>(R.id.btn_not_now)
        val btnSendToMe = postRoundDialog.findViewById<AppCompatButton>(R.id.btn_send_to_me)
        val postRoundText = postRoundDialog.findViewById<TextView>(R.id.tv_post_round_text)

        postRoundText.text = GlobalParams.languageModel?.to_receive_your_post_round
        btnSendToMe.text = GlobalParams.languageModel?.send_to_me
        btnSkip.text = GlobalParams.languageModel?.not_now

        btnSkip.setOnClickListener {
            // Ends the round with the third argument true, then closes the dialog.
            onRoundEnding(
                GlobalParams.courseDetailsModel.roundId,
                false,
                true
            )
            postRoundDialog.dismiss()
        }
        btnSendToMe.setOnClickListener {
            // Set the flag before the call, because userPostScoreUpdate(dialog) reads it from
            // GlobalParams.
            GlobalParams.userSettingModel.postRoundEmail = true
            userPostScoreUpdate(postRoundDialog)
        }
        postRoundDialog.show()
        return true
    }
    /**
     * Sends clickCheck as the post-round email setting. Only a 200 response moves the checkbox to
     * tag 1 with a ticked icon, or tag 0 with an empty one; otherwise it stays as it was.
     */
    private fun userPostScoreUpdate(
        clickCheck: Boolean,
        dialog: Dialog?
    ) {

        val rl_post_round: RelativeLayout? = dialog?.findViewById(R.id.rl_post_round)
        val iv_post_round: ShapeableImageView? = dialog?.findViewById(R.id.iv_post_round)

        try {
            progressBar?.show()

            val inputJsonObject = JsonObject()
            inputJsonObject.addProperty("customize_settings.post_round_email", clickCheck)

            CustomApiCallWithHeader(
                this,
                "https://api.scorecard.example/api/user/update-profile",
                inputJsonObject,
                GlobalParams.courseDetailsModel.accessToken,
                CustomApiCallWithHeader.RESTActions.POST,
                object : CustomApiCallWithHeader.ResponseCallback {
                    override fun onSuccess(response: String?, statusCode: Int) {
                        if (statusCode == 200) {
                            if (clickCheck) {
                                showToast("You've successfully activated post round email")
                                rl_post_round?.tag = 1
                                iv_post_round?.setImageResource(R.drawable.tick_square)
                            } else {
                                rl_post_round?.tag = 0
                                iv_post_round?.setImageResource(R.drawable.tick_square_empty)
                            }
                        }
                        progressBar?.dismiss()
                    }

                    override fun onFailure(e: java.lang.Exception?) {
                        showToast(GlobalParams.languageModel?.no_internet_connection.toString())
                        progressBar?.dismiss()
                    }
                })

        } catch (e: Exception) {
            e.printStackTrace()
            progressBar?.dismiss()
        }
    }
    /**
     * Unlike the overload above, this sends the current GlobalParams flag, so callers must set it
     * first.
     */
    private fun userPostScoreUpdate(dialog: Dialog) {
        try {
            progressBar?.show()
            val input = JsonObject()
            input.addProperty(
                "customize_settings.post_round_email",
                GlobalParams.userSettingModel.postRoundEmail
            )
            CustomApiCallWithHeader(
                this,
                "https://api.scorecard.example/api/user/update-profile",
                input,
                GlobalParams.courseDetailsModel.accessToken,
                CustomApiCallWithHeader.RESTActions.POST,
                object :
                    CustomApiCallWithHeader.ResponseCallback {
                    override fun onSuccess(response: String?, statusCode: Int) {
                        if (statusCode == 200) {
                            // On 200 the progress bar is left showing and the dialog is handed on
                            // to postRoundApiCall.
                            postRoundApiCall(dialog)
                        } else {
                            showToast(response?.let { JSONObject(it).getString("message") } ?: "Unable to Post Score")
                            progressBar?.dismiss()
                        }
                    }

                    override fun onFailure(e: Exception?) {
                        showToast(GlobalParams.languageModel?.no_internet_connection ?: "")
                        progressBar?.dismiss()
                    }
                })

        } catch (e: Exception) {
            e.printStackTrace()
            progressBar?.dismiss()
        }

    }
    private fun surveyCreateApiCall(
        dialog: Dialog
    ) {
        progressBar?.show()
        // Minutes elapsed since the round was created, rounded down; a round started 5,400,000 ms
        // ago gives 90.
        val roundTime = TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis()- (realmRoundDetailsModel?.roundCreatedTimeMillis ?: 0L))

        val response = JsonObject()
        val jsonArray = JsonArray()

        response.addProperty("golfCourseId", GlobalParams.courseDetailsModel.courseId)
        response.addProperty("course_name", GlobalParams.courseDetailsModel.courseName)
        response.addProperty("roundTime", roundTime.toInt())
        response.addProperty("totalScore", realmRoundDetailsModel?.totalStrokes ?: 0)
        // Questions and answers are matched by index, so answerDataModel must be in the same order
        // as surveyDataModel.data.
        surveyDataModel?.data?.indices!!.let {

            for (index in it) {
                var text = ""
                var value = 0.0
                var answerObject = JsonObject()
                answerDataModel.let {
                    // A question with no answer list is still sent, with an empty text_answer,
                    // value 0.0 and an empty answer object.
                    if (answerDataModel.size > index) {
                        answerDataModel[index].forEach { model ->
                            if (surveyDataModel?.data?.get(index)?.answer_type == "textbox") {
                                text = model.answerText
                            } else {
                                // If several options are selected, value holds the last selected
                                // option's value.
                                if (model.isSelected) {
                                    value = model.value
                                }
                                // Every option is listed under its label, selected or not, e.g.
                                // {"Good": true, "Poor": false}.
                                answerObject.addProperty(model.answer, model.isSelected)
                            }
                        }
                    }
                }
                val jsonObject = JsonObject()
                jsonObject.addProperty("_id", surveyDataModel?.data?.get(index)?._id ?: "")
                jsonObject.addProperty(
                    "question",
                    surveyDataModel?.data?.get(index)?.question ?: ""
                )
                jsonObject.addProperty(
                    "questionType",
                    surveyDataModel?.data?.get(index)?.answer_type ?: ""
                )
                jsonObject.addProperty(
                    "category",
                    surveyDataModel?.data?.get(index)?.category ?: ""
                )
                jsonObject.addProperty("text_answer", text)
                jsonObject.addProperty("value", value)

                jsonObject.add("answer", answerObject)
                jsonArray.add(jsonObject)
            }
        }
        response.add("surveyFeedback", jsonArray)
        CustomApiCallWithHeader(
            this,
            "https://api.scorecard.example/api/user-survey/create",
            response,
            GlobalParams.courseDetailsModel.accessToken,
            CustomApiCallWithHeader.RESTActions.POST,
            object : CustomApiCallWithHeader.ResponseCallback {
                override fun onSuccess(response: String?, statusCode: Int) {
                    // When post-round email is on, the dialog and progress bar are passed on to
                    // postRoundApiCall; otherwise the round ends here.
                    if (GlobalParams.userSettingModel.postRoundEmail && GlobalParams.userSettingModel.isPostRoundShow) {
                        postRoundApiCall(dialog)
                    } else {
                        dialog.dismiss()
                        progressBar?.dismiss()
                        onRoundEnding(GlobalParams.courseDetailsModel.roundId, false)
                    }

                }

                // The dialog stays open so the survey can be submitted again.
                override fun onFailure(e: Exception?) {
                    progressBar?.dismiss()
                    showToast("No Internet!")
                }
            })

    }
  }
