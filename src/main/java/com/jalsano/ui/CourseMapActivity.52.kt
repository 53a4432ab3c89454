package com.jalsano.ui

import android.app.Dialog
import android.util.Log
import com.jalsano.apiService.CustomApiCallWithHeader
import com.jalsano.data.AnswerDataModel
import com.jalsano.data.CourseGpsModel
import com.jalsano.data.CourseSurveyDataModel
import com.jalsano.data.FriendsSearchModel
import com.jalsano.data.GlobalParams
import com.jalsano.realm.RealmDataBaseProvider
import com.jalsano.realm.RealmRoundDetailsModel
import com.jalsano.socket.SocketManager
import com.jalsano.ui.custom.CustomProgressDialog
import com.jalsano.utils.showToast
import com.facebook.react.ReactActivity
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.concurrent.TimeUnit

// This file holds one part of the CourseMapActivity class. It covers survey submission,
// the post-round score update, adding friends to a team, and handling a continued round.
// Members declared in other parts that this part uses:
//   fun onRoundEnding(s: String, z: Boolean = false, z1: Boolean = false)
//   fun onGroupEndRound(s: String, z: Boolean = false, z1: Boolean = false)
//   fun onGroupCandidateEndRound(s: String, z: Boolean = false, z1: Boolean = false)
//   private fun addDataToHoleNumber(currentHole: Int)
//   private fun addDataToHoleView(count: Int, currentHole: Int)
//   private fun setUpHoleTypeBeforeAutoHole()
//   private fun addDataToLeaderBoard()
//   private fun postRoundApiCall(dialog: Dialog)
class CourseMapActivity : ReactActivity() {

    var realmDataBaseProvider: RealmDataBaseProvider? = null
    var realmRoundDetailsModel: RealmRoundDetailsModel? = null


    var courseGpsList = ArrayList<CourseGpsModel.GPS>()

    private var dialog: Dialog? = null
    var progressBar: CustomProgressDialog? = null


    var isEndGame = false

    private var holeNumberIndex = 0
    var courseCurrentHoleIndex = 0
    var holeStart = 0
    var holeLast = 0


    private var surveyDataModel: CourseSurveyDataModel? = null
    private var answerDataModel = ArrayList<ArrayList<AnswerDataModel>>()


    private fun surveyCreateApiCall(dialog: Dialog) {
        progressBar?.show()



        // Elapsed round time in whole minutes, truncated. A round created 5,700,000 ms ago gives
        // 95.
        val minutes = TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - (realmRoundDetailsModel?.roundCreatedTimeMillis ?: 0L))
        val surveyFeedback = JsonObject()
        val surveyFeedbackList = JsonArray()


        surveyFeedback.addProperty("golfCourseId",GlobalParams.courseDetailsModel.courseId)
        surveyFeedback.addProperty("course_name",GlobalParams.courseDetailsModel.courseName)
        surveyFeedback.addProperty("roundTime",minutes.toInt())
        surveyFeedback.addProperty("totalScore",realmRoundDetailsModel?.totalStrokes?:0)


        // Survey questions must already be loaded. A null survey model or data list throws here.
        for (i in surveyDataModel?.data?.indices!!) {

            val answer = JsonObject()
            val surveyData = JsonObject()

            var textAnswer = ""
            var answerScore = 0.0

            // There may be fewer answer lists than questions. An unanswered question still gets
            // sent, with empty text, a 0.0 value and an empty answer object.
            if(answerDataModel.size > i) {
                for ((index, value) in answerDataModel[i].withIndex()) {

                    // For textbox questions the last entry's text is kept. Other questions send
                    // every option as option → selected, and take the value of the last selected
                    // option.
                    if (surveyDataModel?.data?.get(i)?.answer_type == "textbox") {
                        textAnswer = value.answerText
                    } else {
                        if (value.isSelected) {
                            answerScore = value.value
                        }
                        answer.addProperty(value.answer, value.isSelected)
                    }


                }
            }

            surveyData.addProperty("_id", surveyDataModel?.data?.get(i)?._id ?: "")
            surveyData.addProperty("question", surveyDataModel?.data?.get(i)?.question ?: "")
            surveyData.addProperty("questionType", surveyDataModel?.data?.get(i)?.answer_type ?: "")
            surveyData.addProperty("category", surveyDataModel?.data?.get(i)?.category ?: "")
            surveyData.addProperty("text_answer", textAnswer)
            surveyData.addProperty("value",answerScore)
            surveyData.add("answer", answer)

            surveyFeedbackList.add(surveyData)
        }



        surveyFeedback.add("surveyFeedback", surveyFeedbackList)

        CustomApiCallWithHeader(
            this,
            "https://api.golfapp.example/api/user-survey/create",
            surveyFeedback,
            GlobalParams.courseDetailsModel.accessToken,
            CustomApiCallWithHeader.RESTActions.POST,
            object : CustomApiCallWithHeader.ResponseCallback {
                // Any response that reaches onSuccess moves on, whatever the status code. When the
                // post-round email is on and shown, postRoundApiCall takes over the dialog and
                // progress bar.
                override fun onSuccess(response: String?, statusCode: Int) {
                    if (GlobalParams.userSettingModel.postRoundEmail && GlobalParams.userSettingModel.isPostRoundShow) {
                        postRoundApiCall(dialog)
                    } else {
                        // Both are dismissed before the round-ending call starts.
                        dialog.dismiss()
                        progressBar?.dismiss()
                        if (GlobalParams.courseDetailsModel.is_group()) {
                            // A group member who is not the creator, with the game not being
                            // ended, takes the candidate path. The creator, or anyone once
                            // isEndGame is set, ends the whole group round. Nothing runs if teamId
                            // is null.
                            if (!GlobalParams.courseDetailsModel.is_creator() && !isEndGame) {
                                GlobalParams.courseDetailsModel.teamId?.let {
                                    onGroupCandidateEndRound(it, false)
                                }
                            } else {
                                GlobalParams.courseDetailsModel.teamId?.let {
                                    onGroupEndRound(it, false)
                                }
                            }
                        } else {
                            onRoundEnding(GlobalParams.courseDetailsModel.roundId, false)
                        }
                    }
                }

                // The survey dialog stays open on failure, so it can be submitted again.
                override fun onFailure(error: Exception) {
                    progressBar?.dismiss()
                    showToast(GlobalParams.languageModel?.no_internet_connection ?: "No Internet!")
                }
            })

    }





    /**
     * Stores the current post-round email choice on the profile, then continues with
     * postRoundApiCall using the same dialog.
     */
    private fun userPostScoreUpdate(dialog: Dialog) {
        try {
            progressBar?.show()
            val userPostRoundObj = JsonObject()
            // The dotted name is sent as one literal JSON key.
            userPostRoundObj.addProperty(
                "customize_settings.post_round_email",
                GlobalParams.userSettingModel.postRoundEmail
            )

            CustomApiCallWithHeader(
                this,
                "https://api.golfapp.example/api/user/update-profile",
                userPostRoundObj,
                GlobalParams.courseDetailsModel.accessToken,
                CustomApiCallWithHeader.RESTActions.POST,
                object : CustomApiCallWithHeader.ResponseCallback {
                    override fun onSuccess(response: String?, statusCode: Int) {
                        postRoundApiCall(dialog)
                    }

                    override fun onFailure(error: Exception) {
                        progressBar?.dismiss()
                        showToast(
                            GlobalParams.languageModel?.no_internet_connection
                                ?: ""
                        )
                    }
                })

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }





    private fun addFriendsObserver() {
        // Registers this screen as the receiver of friend selections. An empty selection makes no
        // request.
        FriendsActivity.setAddFriendListener(object : FriendsActivity.AddFriendListener {
            override fun addFriend(friend: ArrayList<FriendsSearchModel.Data>) {
                if (friend.isNotEmpty()) {
                    addFriendsApiCall(friend)
                }
            }
        })
    }


    private fun observeContinueRound() {
        SocketManager.onMessageReceived(
            GlobalParams.courseDetailsModel.teamId + "continued"
        ) {
            // The steps below rebuild hole views and the leaderboard, so they run on the UI
            // thread.
            runOnUiThread {

                val roundDetails = realmDataBaseProvider?.getCurrentTeamDetails(GlobalParams.courseDetailsModel.teamId ?: "")

                // The team continues past nine holes: clear the round type and rebuild the full-course holes
                roundDetails?.let {
                    // Throws if the stored team has no round list.
                    for (round in it.roundList!!) {
                        realmDataBaseProvider?.changeRoundType("",round._id?:"",)
                    }
                    GlobalParams.courseDetailsModel.nineHole = false
                    GlobalParams.courseDetailsModel.roundType = ""
                    // The hole range is widened to the whole course, from 0 to the number of GPS
                    // holes.
                    holeStart = 0
                    holeLast = courseGpsList.size
                    // Keeps the hole index in step with the current course hole, so the view stays
                    // on the same hole.
                    holeNumberIndex = courseCurrentHoleIndex
                    // Hole numbers are 1-based. Index 8 shows as hole 9.
                    addDataToHoleNumber(courseCurrentHoleIndex+1)
                    addDataToHoleView(courseGpsList.size, courseCurrentHoleIndex+1)
                    setUpHoleTypeBeforeAutoHole()
                    addDataToLeaderBoard()
                }

            }
        }
    }


    private fun addFriendsApiCall(selectedFriends: ArrayList<FriendsSearchModel.Data>) {

        val addFriend = JsonObject()
        val members = JsonArray()

        for (friends in selectedFriends) {
            // A friend's user_id is sent when present, and _id otherwise.
            if (friends.user_id == null) {
                members.add(friends._id)
            } else {
                members.add(friends.user_id)
            }
        }
        addFriend.addProperty("team_id", GlobalParams.courseDetailsModel.teamId)
        addFriend.add("members", members)

        CustomApiCallWithHeader(
            this,
            "https://api.golfapp.example/api/team/add/members",
            addFriend,
            GlobalParams.courseDetailsModel.accessToken,
            CustomApiCallWithHeader.RESTActions.POST,
            object : CustomApiCallWithHeader.ResponseCallback {
                override fun onSuccess(response: String?, statusCode: Int) {
                    try {
                        // Only 200 counts as added. Any other code shows a toast.
                        if (statusCode == 200) {
                            Log.d("FriendsAdd", statusCode.toString())
                        } else {
                            showToast("Unable to add friends")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(error: Exception) {
                    showToast(
                        GlobalParams.languageModel?.no_internet_connection
                            ?: "No Internet Connection!"
                    )
                }
            })

    }







}
