/*
 * Runs a chain of three REST requests for the course history screen, one per action code, and
 * routes each reply by the code that made it. Each reply is decrypted with GlobalParams.token on a
 * background thread. The scorecard reply is parsed and stored before callGpsDetailsApi is called,
 * and the GPS details reply is parsed and stored before callGpsVectorDetailsAPI. The vector reply
 * ends the chain by opening HistoryCourseMapActivity. Steps share data only through GlobalParams,
 * so the order of the calls matters.
 */
package com.jalsano.ui

import android.content.Intent
import com.jalsano.R
import com.jalsano.apiService.CustomApiCall
import com.jalsano.data.CourseScoreCardModel
import com.jalsano.data.GlobalConstants
import com.jalsano.data.GlobalParams
import com.jalsano.data.GpsDetailsModel
import com.jalsano.utils.AES
import com.jalsano.utils.UrlBuilder
import com.facebook.react.ReactActivity
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.UnsupportedEncodingException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import org.jetbrains.anko.doAsync

// Left out of the build: another app's version of restApiCall (AES-decrypted responses, GlobalParams
// token/courseScoreCardModel/gpsDetailsModel/elevationJSON, HistoryCourseMapActivity). The class in
// HistoryCourseActivity.kt uses RestApiResponseCallback instead.
class HistoryCourseActivity : ReactActivity() {
    /**
     * actionCode picks both the URL from UrlBuilder().buildUrl and the branch that handles the
     * reply, so one request gets one matching handler.
     */
    private fun restApiCall(actionCode: GlobalConstants, reqBody: JsonObject) {
        try {
            com.jalsano.apiService.CustomApiCall(
                applicationContext,
                UrlBuilder().buildUrl(actionCode),
                reqBody,
                object : CustomApiCall.ResponseCallback {
                    override fun onSuccess(strResponse: String, responseCode: Int) {
                        // doAsync keeps decryption and Gson parsing off the callback thread, so
                        // any later UI work must go through runOnUiThread.
                        doAsync {
                            // Holds the plaintext returned by AES().decrypt keyed with
                            // GlobalParams.token; the branches below read it as JSON or keep it as
                            // text.
                            val base64DecodedResponse =
                                AES().decrypt(strResponse, GlobalParams.token)
                            when (actionCode) {
                                GlobalConstants.COURSE_SCORECARD_DETAILS -> {
                                    val courseCardModel = Gson().fromJson(
                                        base64DecodedResponse,
                                        CourseScoreCardModel::class.java
                                    )
                                    // Stored globally before the next call, so the scorecard is in
                                    // place when the chain moves on.
                                    GlobalParams.courseScoreCardModel = courseCardModel
                                    callGpsDetailsApi()
                                }
                                GlobalConstants.COURSE_GPS_DETAILS -> {
                                    val gpsDetailsModel = Gson().fromJson(
                                        base64DecodedResponse,
                                        GpsDetailsModel::class.java
                                    )
                                    GlobalParams.gpsDetailsModel = gpsDetailsModel
                                    // Call Gps coordinates Vector Api
                                    callGpsVectorDetailsAPI()
                                }
                                GlobalConstants.COURSE_GPS_VECTOR_DETAILS -> {
                                    // The vector reply is kept as the raw decrypted string and is
                                    // not parsed.
                                    GlobalParams.elevationJSON = base64DecodedResponse
                                    GlobalParams.gpsDetailsModel = null
                                    GlobalParams.courseDetailsModel.selectedHole = holeNumberIndex
                                    // Hiding the progress bar and starting the activity are UI
                                    // actions, so they leave the background thread here.
                                    runOnUiThread {
                                        progressBar?.hide()
                                        finish()
                                        startActivity(
                                            Intent(
                                                applicationContext,
                                                HistoryCourseMapActivity::class.java
                                            )
                                        )
                                        // This applies to the transition just started, so it must
                                        // follow startActivity.
                                        overridePendingTransition(
                                            R.anim.fade_out,
                                            R.anim.fade_in
                                        )
                                    }
                                }

                                else -> {}
                            }
                        }
                    }

                    // Only the progress bar is hidden, so the chain stops at the step that failed.
                    override fun onFailure(e: Exception) {
                        runOnUiThread { progressBar?.hide() }
                    }
                })
        } catch (e: UnsupportedEncodingException) {
            // Only exceptions raised while building the request reach these handlers, because
            // errors inside the doAsync block are thrown later on another thread.
            e.printStackTrace()
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
    }
}
