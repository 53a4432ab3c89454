package com.jalsano.ui

import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.MutableLiveData
import com.jalsano.R
import com.jalsano.apiService.CustomApiCall
import com.jalsano.data.GlobalConstants
import com.jalsano.data.GlobalParams
import com.jalsano.realm.RealmRoundDetailsModel
import com.jalsano.ui.custom.CustomProgressDialog
import com.jalsano.utils.UrlBuilder
import com.facebook.react.ReactActivity
import com.google.gson.JsonObject
import java.io.UnsupportedEncodingException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import org.json.JSONException
import org.json.JSONObject

class CourseMapActivity : ReactActivity() {
    private lateinit var clendLayout: LinearLayout
    lateinit var btnPauseRound: AppCompatButton
    private lateinit var btnEndRound: AppCompatButton
    private var strElevationJSON = ""

    val onPrepareViewerLiveData = MutableLiveData<Boolean>()
    private var elevationApiResult = ""
    var progressBar: CustomProgressDialog? = null
    private var mode = 0

    /**
     * Touches the lateinit buttons and layout, so views must be bound first. Writes into the
     * shared GlobalParams model, overwriting any earlier round's state.
     */
    private fun patchCourseDetails(roundDetails: RealmRoundDetailsModel) {
        GlobalParams.courseDetailsModel.darkMode = mode
        GlobalParams.courseDetailsModel.roundId = roundDetails._id ?: ""
        GlobalParams.courseDetailsModel.courseId = roundDetails.courseId
        GlobalParams.courseDetailsModel.s1 = roundDetails.courseTitle
        GlobalParams.courseDetailsModel.s2 = roundDetails.courseSubtitle
        GlobalParams.courseDetailsModel.courseName = roundDetails.courseName
        GlobalParams.courseDetailsModel.set_group(true)
        GlobalParams.courseDetailsModel.playedBy = roundDetails.commute
        GlobalParams.courseDetailsModel.teeBoxOrder = roundDetails.teeBoxOrder?.toInt() ?: 0
        GlobalParams.courseDetailsModel.roundType = roundDetails.roundType ?: ""

        // A null user_profile means not the creator.
        GlobalParams.courseDetailsModel.set_creator(roundDetails.user_profile?.is_creator() == true)
        GlobalParams.courseDetailsModel.isPlayMakerRound =
            !roundDetails.playmaker_round_id.isNullOrBlank()
        // Creators of a PlayMaker round are always viewers; otherwise a null isRoundSave counts as
        // not saved.
        GlobalParams.courseDetailsModel.isViewer =
            if (GlobalParams.courseDetailsModel.is_creator() && GlobalParams.courseDetailsModel.isPlayMakerRound) true else roundDetails.isRoundSave == true
        GlobalParams.courseDetailsModel.USGA = roundDetails.hdcp_required
        // Falls back to "men" when no gender is stored.
        GlobalParams.courseDetailsModel.gender = roundDetails.gender ?: "men"
        GlobalParams.courseDetailsModel.combine = false
        if (GlobalParams.courseDetailsModel.is_creator()) {
            btnEndRound.text =
                GlobalParams.languageModel?.end_game ?: getString(R.string.end_game)
        }
        // The end button is hidden only when clendLayout is already shown and the user is a
        // viewer.
        if (clendLayout.visibility == View.VISIBLE) {
            if (GlobalParams.courseDetailsModel.isViewer) {
                btnEndRound.visibility = View.GONE
            }
        }
        // Never reset to the non-viewer text here, so a later non-viewer patch keeps "back" and
        // tag 1.
        if (GlobalParams.courseDetailsModel.isViewer) {
            btnPauseRound.text = getString(R.string.back)
            btnPauseRound.tag = 1
        }

        // Exact, case-sensitive match on the round type. A null round type arrives here as "",
        // which falls to the 18-hole branch.
        when (GlobalParams.courseDetailsModel.roundType) {
            "FRONT 9" -> {
                GlobalParams.courseDetailsModel.isNineHole = true
                GlobalParams.courseDetailsModel.selectedHole = 1
            }

            "BACK 9" -> {
                GlobalParams.courseDetailsModel.isNineHole = true
                // The back nine starts at hole 10.
                GlobalParams.courseDetailsModel.selectedHole = 10
            }

            else -> {
                GlobalParams.courseDetailsModel.isNineHole = false
                GlobalParams.courseDetailsModel.selectedHole = 1
            }
        }

        if (GlobalParams.courseDetailsModel.scoring_options == null) {
            GlobalParams.courseDetailsModel.scoring_options = arrayListOf()
        }
        // Cleared and refilled so options from a previous round never remain. A null source list
        // leaves it empty.
        GlobalParams.courseDetailsModel.scoring_options?.clear()
        roundDetails.scoring_options?.forEach {
            GlobalParams.courseDetailsModel.scoring_options?.add(it)
        }
    }

    /**
     * Calling the course scorecard details
     */
    private fun callCourseScoreCardDetailsApi() {
        val hashMap = JsonObject()
        // detailLevel is always sent. id_course is omitted when courseId is null.
        hashMap.addProperty("detailLevel", 1)
        if (GlobalParams.courseDetailsModel.courseId != null) {
            hashMap.addProperty("id_course", GlobalParams.courseDetailsModel.courseId)
        }
        // Only these three checked exceptions are caught and logged. Any others propagate to the
        // caller.
        try {
            restApiCall(GlobalConstants.COURSE_SCORECARD_DETAILS, hashMap)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
        }
    }

    /**
     * Calling the course elevation details
     */
    private fun callElevationDetailsApi() {
        progressBar?.show()
        val hashMap = JsonObject()
        if (GlobalParams.courseDetailsModel.courseId != null) {
            hashMap.addProperty("id_course", GlobalParams.courseDetailsModel.courseId)
        }
        try {
            CustomApiCall(
                applicationContext,
                UrlBuilder().buildUrl(GlobalConstants.COURSE_ELEVATION_DATA_DETAILS),
                hashMap,
                object : CustomApiCall.ResponseCallback {
                    override fun onSuccess(response: String, code: Int) {
                        // Only a 200 reply leads on to the second fetch. Any other code still
                        // releases onPrepareViewerLiveData.
                        if (code == 200) reqCurseElevationJSON(response)
                        else {
                            elevationApiResult = ""
                            onPrepareViewerLiveData.postValue(true)
                        }
                    }

                    override fun onFailure(e: Exception) {
                        elevationApiResult = ""
                        onPrepareViewerLiveData.postValue(true)
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun reqCurseElevationJSON(response: String) {
        try {
            val jsonObject = JSONObject(response)
            // Two-step fetch where the first reply only carries jsonFullUrl, and this call loads
            // that URL. A missing key yields an empty URL.
            CustomApiCall(this,
                jsonObject.optString("jsonFullUrl"),
                object : CustomApiCall.ResponseCallback {
                    // Every outcome posts true, so observers are released either way. An empty
                    // strElevationJSON is the only sign that no data came back.
                    override fun onSuccess(response: String, code: Int) {
                        if (code == 200) {
                            // Set only on a 200 reply, so any other result keeps the previous
                            // value, initially "".
                            strElevationJSON = response
                            elevationApiResult = ""
                            onPrepareViewerLiveData.postValue(true)
                        } else {
                            elevationApiResult = ""
                            onPrepareViewerLiveData.postValue(true)
                        }
                    }

                    override fun onFailure(e: Exception) {
                        elevationApiResult = ""
                        onPrepareViewerLiveData.postValue(true)
                    }

                })
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Calling the course gps vector details
     */
    private fun callGpsVectorDetailsAPI() {
        val hashMap = JsonObject()
        if (GlobalParams.courseDetailsModel.courseId != null) {
            hashMap.addProperty("id_course", GlobalParams.courseDetailsModel.courseId)
        }
        try {
            restApiCall(GlobalConstants.COURSE_GPS_VECTOR_DETAILS, hashMap)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
        }
    }

    /**
     * Calling the course gps details
     */
    private fun callGpsDetailsApi() {
        val hashMap = JsonObject()
        if (GlobalParams.courseDetailsModel.courseId != null) {
            hashMap.addProperty("id_course", GlobalParams.courseDetailsModel.courseId)
        }
        try {
            restApiCall(GlobalConstants.COURSE_GPS_DETAILS, hashMap)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
        }
    }
}
