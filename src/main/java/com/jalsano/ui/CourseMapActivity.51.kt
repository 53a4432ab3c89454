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
class CourseMapActivity : ReactActivity() {

    var progressBar: CustomProgressDialog? = null

    var viewerViewModel: ViewerViewModel? = null

    private var reconnectObserver: Observer<ReconnectStatus>? = null
    private var reconnectJob: Job? = null

    var btnShortcutReconnect: AppCompatButton? = null
    private var clShortcutReconnect: ConstraintLayout? = null

    private var surveyAdapter: SurveyAdapter? = null
    private var surveyDataModel: CourseSurveyDataModel? = null
    /**
     * Holds one inner list per question, indexed by question position and then option position,
     * matching surveyDataModel.data.
     */
    private var answerDataModel = ArrayList<ArrayList<AnswerDataModel>>()

    /**
     * When true, a group member ends the round the same way the creator does.
     */
    var isEndGame = false

    private fun observeReconnectionAll() {
        reconnectObserver = Observer<ReconnectStatus> { onChange ->
            when (onChange) {
                ReconnectStatus.CONNECTED -> {
                    // A pending reconnect attempt is no longer needed once connected.
                    reconnectJob?.cancel()
                    // The button is reset only if the banner was showing, restoring its click
                    // state and label.
                    if (clShortcutReconnect?.visibility == View.VISIBLE) {
                        clShortcutReconnect?.visibility = View.GONE
                        btnShortcutReconnect?.isClickable = true
                        btnShortcutReconnect?.isEnabled = true
                        btnShortcutReconnect?.text =
                            GlobalParams.languageModel?.reconnect ?: getString(R.string.reconnect)
                    }
                }
                ReconnectStatus.DISCONNECTED -> clShortcutReconnect?.visibility = View.VISIBLE
                ReconnectStatus.RECONNECT -> {
                    // Cancel any earlier attempt first so that only one reconnect coroutine runs
                    // at a time.
                    reconnectJob?.cancel()
                    // lifecycleScope cancels this job when the activity is destroyed.
                    reconnectJob = lifecycleScope.launch {
                        reconnectCoroutine(this@CourseMapActivity)
                    }
                }
                ReconnectStatus.TIMEOUT -> {
                    btnShortcutReconnect?.isClickable = true
                    btnShortcutReconnect?.isEnabled = true
                    btnShortcutReconnect?.text =
                        GlobalParams.languageModel?.reconnect ?: getString(R.string.reconnect)
                }
                else -> {}
            }
        }
        // observeForever keeps delivering while the activity is stopped, so the observer is kept
        // in a field; the same instance is needed to remove it with removeObserver.
        viewerViewModel?.deviceReconnectLiveData?.observeForever(reconnectObserver!!)
    }

    private fun showSurveyDialog(): Boolean {
        // Returns false without showing anything when no survey is loaded, so the caller can take
        // another path.
        if (surveyDataModel == null) {
            return false
        }
        val mContext = this
        val dialog = Dialog(mContext)
        dialog.setContentView(R.layout.course_survey_dialog_layout)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // The user cannot dismiss the dialog with back or an outside tap and must choose a button.
        dialog.setCancelable(false)
        val rvQuestionSurvey: RecyclerView = dialog.findViewById(R.id.rv_survey_question)
        val tvTitle = dialog.findViewById<TextView>(R.id.h1)
        val tvTitle2 = dialog.findViewById<TextView>(R.id.h2)
        val relPostRound = dialog.findViewById<RelativeLayout>(R.id.rl_post_round)
        val tvPostRoundText = dialog.findViewById<TextView>(R.id.tv_post_round_text)
        val ivPostRound = dialog.findViewById<ShapeableImageView>(R.id.iv_post_round)
        if (!GlobalParams.userSettingModel.postRoundEmail && GlobalParams.userSettingModel.isPostRoundShow) {

            relPostRound?.visibility = View.VISIBLE
            tvPostRoundText?.text = GlobalParams.languageModel?.to_receive_your_post_round
            // The tag mirrors the checkbox: 1 checked, 0 unchecked
            if (!GlobalParams.userSettingModel.postRoundEmail) {
                relPostRound?.tag = 1
                ivPostRound?.setImageResource(R.drawable.tick_square)

                // Opening the dialog already sends post_round_email = true, so the box starts
                // checked on the server as well as on screen.
                userPostScoreUpdate(true, dialog)
            } else {
                relPostRound?.tag = 0
                ivPostRound?.setImageResource(R.drawable.tick_square_empty)

            }
            relPostRound?.setOnClickListener {
                // Tag 0 requests true and tag 1 requests false. The tag and icon change only after
                // a successful response, so a failed request leaves the box as it was.
                if (relPostRound.tag == 0) {
                    userPostScoreUpdate(true, dialog)
                } else {
                    userPostScoreUpdate(false, dialog)
                }
            }

        } else {
            relPostRound?.visibility = View.GONE
        }

        tvTitle.text = GlobalParams.languageModel?.how_was_the_course
        tvTitle2.text = GlobalParams.languageModel?.were_on_a_mission_to_help_golfers
        val btnDidNotPlay = dialog.findViewById<AppCompatButton>(R.id.btn_did_not_play)
        val btnSubmit = dialog.findViewById<AppCompatButton>(R.id.btn_submit)
        btnSubmit.text = GlobalParams.languageModel?.submit
        btnDidNotPlay.text = GlobalParams.languageModel?.didnt_play_today
        val listQuestions: java.util.ArrayList<CourseSurveyDataModel.Data> =
            surveyDataModel?.data!!
        // This is the same list object, not a copy, so the adapter and the click handler below
        // read and write shared answer state.
        val listAnswer = answerDataModel
        surveyAdapter = SurveyAdapter(
            listQuestions,
            listAnswer,
            mContext,
            object : SurveyAdapter.SurveyClickListener {
                override fun onClickSurvey(
                    main: Int,
                    sub: Int,
                    text: String,
                    isSelected: Boolean
                ) {

                    // main and sub index answerDataModel directly, so the answers must line up
                    // with the questions. Unknown answer types are ignored.
                    when (surveyDataModel?.data?.get(main)?.answer_type) {
                        "single" -> {
                            // A deselect is ignored, so a single-choice question always keeps one
                            // selected option once it has one.
                            if (isSelected) {
                                answerDataModel[main].forEach {
                                    it.selected = false
                                }
                                answerDataModel[main][sub].selected = true
                                surveyAdapter?.notifyDataSetChanged()
                            }
                        }
                        "multi" -> {
                            answerDataModel[main][sub].selected = isSelected
                            surveyAdapter?.notifyDataSetChanged()
                        }
                        "textbox" -> {
                            // Unlike the other types, this does not refresh the adapter, so the
                            // row being typed in is not rebound.
                            answerDataModel[main][sub].answerText = text
                            answerDataModel[main][sub].selected = isSelected
                        }
                    }
                }
            })
        rvQuestionSurvey.addItemDecoration(
            RecyclerViewItemDecoration(
                mContext,
                R.drawable.divider
            )
        )
        rvQuestionSurvey.adapter = surveyAdapter

        btnDidNotPlay.setOnClickListener {

            if (GlobalParams.userSettingModel.postRoundEmail && GlobalParams.userSettingModel.isPostRoundShow) {

                userPostScoreUpdate(dialog)
            } else {

                dialog.dismiss()
                // A group creator, or any member when isEndGame is set, ends the group round.
                // Other members end only their own part. If teamId is null, nothing is ended.
                if (GlobalParams.courseDetailsModel.is_group()) {
                    if (GlobalParams.courseDetailsModel.is_creator() || isEndGame) {
                        GlobalParams.courseDetailsModel.teamId?.let {
                            onGroupEndRound(it, false)
                        }
                    } else {
                        GlobalParams.courseDetailsModel.teamId?.let {
                            onGroupCandidateEndRound(it, false)
                        }
                    }

                } else {
                    // A solo round is ended by roundId.
                    onRoundEnding(
                        GlobalParams.courseDetailsModel.roundId,
                        false
                    )
                }

            }
        }
        btnSubmit.setOnClickListener {
            // Submission needs every question answered.
            if (isAllAnswered(answerDataModel)) {
                if (GlobalParams.userSettingModel.postRoundEmail && GlobalParams.userSettingModel.isPostRoundShow) {
                    var json: JsonObject = JsonObject()
                    // This settings update is sent without a progress bar and does not wait for a
                    // result. The survey is created alongside it.
                    json.addProperty("customize_settings.post_round_email", true)
                    userProfileUpdateWithOutProgressBar(json)
                }
                surveyCreateApiCall(dialog)

            } else {
                showToast(
                    GlobalParams.languageModel?.please_answer_all_the_questions ?: "Please, answer all the questions."
                )
            }
        }
        dialog.show()
        return true
    }

    private fun showPostRoundDialog(): Boolean {
        // Shown only when the post-round feature is on and email is not already enabled. Returns
        // true only when the dialog is shown.
        if (!GlobalParams.userSettingModel.isPostRoundShow) {
            return false
        }
        if (GlobalParams.userSettingModel.postRoundEmail) {
            return false
        }
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.post_round_survey_dialog_layout)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog.setCancelable(false)
        val btnNotNow = dialog.findViewById<AppCompatButton>(R.id.btn_not_now)
        val btnSend = dialog.findViewById<AppCompatButton>(R.id.btn_send_to_me)
        val tvPostRoundText = dialog.findViewById<TextView>(R.id.tv_post_round_text)
        tvPostRoundText.text = GlobalParams.languageModel?.to_receive_your_post_round
        btnSend.text = GlobalParams.languageModel?.send_to_me
        btnNotNow.text = GlobalParams.languageModel?.not_now
        btnNotNow.setOnClickListener {
            dialog.dismiss()
            if (GlobalParams.courseDetailsModel.is_group()) {
                if (GlobalParams.courseDetailsModel.is_creator() || isEndGame) {
                    GlobalParams.courseDetailsModel.teamId?.let {
                        onGroupEndRound(it, false)
                    }
                } else {
                    GlobalParams.courseDetailsModel.teamId?.let {
                        onGroupCandidateEndRound(it, false)
                    }
                }

            } else {
                onRoundEnding(
                    GlobalParams.courseDetailsModel.roundId,
                    false
                )
            }
        }
        btnSend.setOnClickListener {
            // This is set locally before the request is sent and is not reverted if the request
            // fails.
            GlobalParams.userSettingModel.postRoundEmail = true
            userPostScoreUpdate(dialog)
        }
        dialog.show()
        return true
    }

    private fun userPostScoreUpdate(clickCheck: Boolean, dialog: Dialog?) {
        var relPostRound: RelativeLayout? = null
        var ivPostRound: ShapeableImageView? = null

        relPostRound = dialog?.findViewById(R.id.rl_post_round)
        ivPostRound = dialog?.findViewById(R.id.iv_post_round)
        try {
            // The progress bar is dismissed on response, on error and on an exception thrown while
            // building the call.
            progressBar?.show()
            val json = JsonObject()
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
                        if (response is UserLoginDataModel) {
                            if (response.isSuccess) {
                                // The whole settings model is replaced with the server copy, which
                                // changes the postRoundEmail and isPostRoundShow checks used by
                                // the dialog buttons.
                                GlobalParams.userSettingModel = response.data.customize_settings
                                if (clickCheck) {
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
            e.printStackTrace()
            progressBar?.dismiss()
        }
    }


}
