package com.jalsano.ui

import android.app.Dialog
import android.util.Log
import com.jalsano.apiService.CustomApiCallWithHeader
import com.jalsano.data.GlobalParams
import com.jalsano.realm.RealmDataBaseProvider
import com.jalsano.realm.RealmRoundDetailsModel
import com.jalsano.socket.SocketManager
import com.jalsano.ui.custom.CustomProgressDialog
import com.jalsano.utils.PrefUtils
import com.jalsano.utils.showToast
import com.jalsano.utils.toJson
import com.facebook.react.ReactActivity
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.concurrent.TimeUnit

class CourseMapActivity : ReactActivity() {

    private var isPreviousRoundAvailable = false
    var realmDataBaseProvider: RealmDataBaseProvider? = null
    var realmRoundDetailsModel: RealmRoundDetailsModel? = null
    private var progressBar: CustomProgressDialog? = null

    /**
     * Sends the current user's stored round, marked finished, and ends the round only after a 200
     * response.
     */
    private fun endRoundApiCall() {
        try {
            progressBar?.show()
            var time = System.currentTimeMillis()
            // With no round creation time, the elapsed time is measured from 0.
            var minute = time - (realmRoundDetailsModel?.roundCreatedTimeMillis ?: 0L)
            // TimeUnit.convert truncates, so 5,400,000 ms gives 90 minutes and 119,999 ms gives 1.
            var totalMinute = TimeUnit.MINUTES.convert(minute, TimeUnit.MILLISECONDS)
            var realmJson =
                realmDataBaseProvider?.getCurrentUserRoundDetails(GlobalParams.courseDetailsModel.userId)
                    ?.toJson()
            // finishScorecard and totalTime are added to the stored round before it is sent.
            realmJson?.addProperty("finishScorecard", true)
            realmJson?.addProperty("totalTime", totalMinute.toInt())

            // The multiple-round endpoint takes a list, so the single round is sent as {"data":
            // [round]}.
            var array = JsonArray()
            array.add(realmJson)
            var jsonMain = JsonObject()
            jsonMain.add("data", array)
            Log.d("realmJson", realmJson.toString())
            CustomApiCallWithHeader(
                this,
                "https://api.example/api/user-golf-round/multiple-round",
                jsonMain,
                GlobalParams.courseDetailsModel?.accessToken,
                CustomApiCallWithHeader.RESTActions.POST,
                object : CustomApiCallWithHeader.ResponseCallback {
                    override fun onSuccess(response: String, statusCode: Int) {
                        // Only 200 counts as saved; any other status, including other 2xx codes,
                        // shows unable_to_save and leaves the round open.
                        if (statusCode == 200) {
                            progressBar?.dismiss()
                            this@CourseMapActivity.showToast(
                                GlobalParams.languageModel?.round_end_successfully!!
                            )
                            // The || short-circuits: showPostRoundDialog is not called when
                            // showSurveyDialog returns true. The extra true, false arguments are
                            // passed whenever either dialog is to be shown.
                            if (showSurveyDialog() || showPostRoundDialog()) {
                                onRoundEnding(GlobalParams.courseDetailsModel.roundId, true, false)
                            } else {
                                onRoundEnding(GlobalParams.courseDetailsModel.roundId)
                            }
                        } else {
                            progressBar?.dismiss()
                            this@CourseMapActivity.showToast(
                                GlobalParams.languageModel?.unable_to_save!!
                            )
                        }
                    }

                    override fun onFailure(e: Exception) {
                        progressBar?.dismiss()
                        this@CourseMapActivity.showToast(
                            GlobalParams.languageModel?.unable_to_save!!
                        )
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Posts a caller-built group end-round body to the given endpoint, then ends the group or
     * member round depending on is_creator.
     */
    private fun multiUserEndRoundApiCall(obj: JsonObject, endPoint: String) {
        try {
            progressBar?.show()
            CustomApiCallWithHeader(
                this,
                endPoint,
                obj,
                GlobalParams.courseDetailsModel?.accessToken,
                CustomApiCallWithHeader.RESTActions.POST,
                object : CustomApiCallWithHeader.ResponseCallback {
                    override fun onSuccess(response: String, statusCode: Int) {
                        if (statusCode == 200) {
                            // Socket listeners are removed before the disconnect, and only once
                            // the server has accepted the end of the round.
                            offSocket()
                            SocketManager.disconnect()
                            progressBar?.dismiss()
                            if (showSurveyDialog() || showPostRoundDialog()) {
                                // The creator ends the whole group round; any other player ends
                                // only their own part of it.
                                if (GlobalParams.courseDetailsModel.is_creator) {
                                    this@CourseMapActivity.showToast(
                                        GlobalParams.languageModel?.game_end_successfully!!
                                    )
                                    // With no teamId, no group ending call is made, though the
                                    // progress dialog is already dismissed.
                                    GlobalParams.courseDetailsModel.teamId?.let {
                                        onGroupEndRound(
                                            it,
                                            true,
                                            false
                                        )
                                    }
                                } else {
                                    this@CourseMapActivity.showToast(
                                        GlobalParams.languageModel?.round_end_successfully!!
                                    )
                                    GlobalParams.courseDetailsModel.teamId?.let {
                                        onGroupCandidateEndRound(
                                            it,
                                            true,
                                            false
                                        )
                                    }
                                }
                            } else {
                                if (GlobalParams.courseDetailsModel.is_creator) {
                                    GlobalParams.courseDetailsModel.teamId?.let {
                                        onGroupEndRound(it)
                                    }
                                } else {
                                    GlobalParams.courseDetailsModel.teamId?.let {
                                        onGroupCandidateEndRound(it)
                                    }
                                }
                            }
                        } else {
                            progressBar?.dismiss()
                            this@CourseMapActivity.showToast(
                                GlobalParams.languageModel?.unable_to_save!!
                            )
                        }
                    }

                    override fun onFailure(e: Exception) {
                        progressBar?.dismiss()
                        this@CourseMapActivity.showToast(
                            GlobalParams.languageModel?.unable_to_save!!
                        )
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Restores the stored round matching the saved round id before loading the profile, or closes
     * the screen if it cannot be found.
     */
    private fun userPreviousRoundApiCall() {
        if (isPreviousRoundAvailable) {
            val roundList = realmDataBaseProvider?.getAllRoundDetails()
            if (!roundList.isNullOrEmpty()) {
                // A missing stored round id becomes the empty string, which the next check treats
                // as no round to resume.
                GlobalParams.courseDetailsModel.roundId = PrefUtils().getRoundId(this) ?: ""
                if (GlobalParams.courseDetailsModel.roundId != "") {
                    try {
                        realmRoundDetailsModel =
                            roundList.single { it._id == GlobalParams.courseDetailsModel.roundId }
                        userProfileApiCall()
                    } catch (e: Exception) {
                        progressBar?.dismiss()
                        e.printStackTrace()
                        showToast(
                            GlobalParams.languageModel?.unable_to_load ?: "Unable to find round"
                        )
                        finish()
                    }
                } else {
                    progressBar?.dismiss()
                    showToast(
                        GlobalParams.languageModel?.unable_to_load ?: "Unable to find round"
                    )
                    finish()
                }
            } else {
                // With no stored rounds, the flag is cleared and the screen loads as a fresh
                // round.
                isPreviousRoundAvailable = false
                userProfileApiCall()
            }
        } else {
            userProfileApiCall()
        }
    }

    private var dialog: Dialog? = null
}
