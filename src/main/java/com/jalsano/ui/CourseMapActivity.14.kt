/*
 * Sends one POST-style request through CustomApiCall to the URL that UrlBuilder builds for an
 * action code, then uses the same action code in the callback to choose how to parse the reply.
 * Each branch writes its results into the shared GlobalParams state rather than returning them.
 * Some branches start the next request, which forms a chain. Auth stores device and user data,
 * then asks for the profile. Team sets teamId, then fetches team details or falls back to the
 * profile. Weather stores units and, for non-group play, issues the angle request whose reply sets
 * the distance unit.
 */
package com.jalsano.ui

import android.app.Dialog
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.jalsano.R
import com.jalsano.apiService.CustomApiCall
import com.jalsano.apiService.CustomApiCallWithHeader
import com.jalsano.data.DeviceDataModel
import com.jalsano.data.GlobalConstants
import com.jalsano.data.GlobalParams
import com.jalsano.data.MenuDataModel
import com.jalsano.realm.RealmDataBaseProvider
import com.jalsano.realm.RealmRoundDetailsModel
import com.jalsano.ui.adapter.MenuAdapter
import com.jalsano.ui.adapter.MenuViewPagerAdapter
import com.jalsano.ui.custom.CustomProgressDialog
import com.jalsano.ui.fragments.main.DistancesFragment
import com.jalsano.ui.fragments.main.ScoreCardFragment
import com.jalsano.ui.fragments.main.ScoreFragment
import com.jalsano.ui.fragments.main.SummeryFragment
import com.jalsano.utils.showToast
import com.jalsano.utils.UrlBuilder
import com.facebook.react.ReactActivity
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import org.json.JSONObject

// Left out of the build (on the pom's exclude list): this restApiCall is another app's version of
// the member. It branches on GlobalConstants.USER_AUTH_CODE, USER_TEAM_CODE, SAVE_WEATHER_CODE and
// SAVE_ANGLE_CODE and writes GlobalParams.deviceDataModel / jsonArray and CourseDetailsModel fields
// (images, userHandicap, userName, temperatureUnit, windSpeedUnit, clubId, distanceUnit) that exist
// nowhere in this project, while every caller asks for COURSE_SCORECARD_DETAILS, COURSE_GPS_DETAILS
// or COURSE_GPS_VECTOR_DETAILS. CourseMapActivity.kt builds the called version with the RestApiCall
// callback.
class CourseMapActivity : ReactActivity() {

    /**
     * The action code does two jobs: it picks the endpoint and it picks the parsing branch, so
     * reqBody must match what that endpoint expects. Results reach callers only through
     * GlobalParams.courseDetailsModel and follow-up calls.
     */
    private fun restApiCall(actionCode: GlobalConstants, reqBody: JsonObject) {
        try {
            CustomApiCall(applicationContext, UrlBuilder().buildUrl(actionCode = actionCode), reqBody,
                    object : CustomApiCall.ResponseCallback {
                        override fun onSuccess(response: String, httpRetCode: Int) {

                            // Any action code without its own branch lands in the empty else, so
                            // its reply is read and then ignored.
                            when (actionCode) {

                                GlobalConstants.USER_AUTH_CODE -> {
                                    // For a non-200 status or an empty body, this branch does
                                    // nothing: no toast, no state change and no follow-up call.
                                    if (httpRetCode == 200) {
                                        if (response.isNotEmpty()) {

                                            val jsonObject = JSONObject(response)

                                            val gson = GsonBuilder().setPrettyPrinting().create()
                                            // optString returns an empty string when "device_data"
                                            // is absent, so Gson parses that empty input instead
                                            // of this line throwing.
                                            val deviceDataJson = jsonObject.optString("device_data")
                                            val deviceDataModelData = gson.fromJson(deviceDataJson, DeviceDataModel::class.java)

                                            GlobalParams.deviceDataModel = deviceDataModelData

                                            // getJSONObject and getString throw JSONException if
                                            // "details" or "images" is missing, and this branch
                                            // has no handler of its own for that.
                                            val userDetails = jsonObject.getJSONObject("details")
                                            GlobalParams.courseDetailsModel.images = userDetails.getString("images")

                                            // Each field follows three cases. If the key is
                                            // absent, the field becomes an empty string. If the
                                            // key holds JSON null, the previous value is kept, so
                                            // {"user_id": null} leaves an earlier userId in place.
                                            // Otherwise optString stores the value as text, so a
                                            // numeric user_id of 42 becomes "42".
                                            userDetails.let {
                                                if (it.has("user_id")) {
                                                    if (!it.isNull("user_id")) {
                                                        GlobalParams.courseDetailsModel.userId = it.optString("user_id")
                                                    }
                                                } else {
                                                    GlobalParams.courseDetailsModel.userId = ""
                                                }

                                                if (it.has("hcp_withouthph")) {
                                                    if (!it.isNull("hcp_withouthph")) {
                                                        GlobalParams.courseDetailsModel.userHandicap = it.optString("hcp_withouthph")
                                                    }
                                                } else {
                                                    GlobalParams.courseDetailsModel.userHandicap = ""
                                                }

                                                if (it.has("name")) {
                                                    if (!it.isNull("name")) {
                                                        GlobalParams.courseDetailsModel.userName = it.optString("name")
                                                    }
                                                } else {
                                                    GlobalParams.courseDetailsModel.userName = ""
                                                }
                                            }

                                            // Each successful auth reply appends one more details
                                            // object to the shared array. Repeated logins
                                            // therefore grow it rather than replace its contents.
                                            GlobalParams.jsonArray!!.put(userDetails)

                                            // The profile request starts only after userId and the
                                            // other fields are stored, so it runs against the
                                            // updated model.
                                            userProfileApiCall()
                                        }
                                    }
                                }

                                GlobalConstants.USER_TEAM_CODE -> {
                                    // Only this branch wraps its parsing in a try. A malformed
                                    // reply shows a generic toast and dismisses the progress
                                    // dialog instead of propagating.
                                    try {
                                        if (httpRetCode == 200) {
                                            if (response.isNotEmpty()) {
                                                val jsonObject = JSONObject(response)
                                                val data = jsonObject.getJSONObject("data")
                                                // org.json's isNull is true both when golf_round_id
                                                // is missing and when it is JSON null. Both cases
                                                // count as "no team": teamId is cleared, the
                                                // single-round profile path runs, and the toast
                                                // explains it.
                                                if (data.isNull("golf_round_id")) {
                                                    GlobalParams.courseDetailsModel.teamId = ""
                                                    userProfileApiCall()
                                                    showToast(
                                                            GlobalParams.languageModel?.there_is_no_team_lock_yet
                                                                    ?: "There is no team lock yet. Single round will be opened",
                                                            false
                                                    )
                                                } else {
                                                    // On Android, getString coerces non-string values,
                                                    // so a numeric id such as 17 becomes "17". It is
                                                    // stored as teamId and passed on to the team details
                                                    // request.
                                                    data.getString("golf_round_id")
                                                        .let {
                                                            GlobalParams.courseDetailsModel.teamId = it

                                                            userTeamDetailsApiCall(it)
                                                        }
                                                }
                                            }
                                        } else if (httpRetCode == 400) {
                                            GlobalParams.courseDetailsModel.teamId = ""
                                            userProfileApiCall()
                                            showToast(
                                                    GlobalParams.languageModel?.there_is_no_team_lock_yet
                                                            ?: "There is no team lock yet. Single round will be opened",
                                                    false
                                            )
                                        }
                                    } catch (e: Exception) {
                                        showToast("..Something went wrong!", false)
                                        e.printStackTrace()

                                        progressBar?.dismiss()
                                    }
                                }

                                GlobalConstants.SAVE_WEATHER_CODE -> {

                                    if (httpRetCode == 200) {

                                        if (response.isNotEmpty()) {

                                            val jsonObject = JSONObject(response)
                                            // Units are matched by substring of "type". A type
                                            // containing "TEMP" sets temperature, one containing
                                            // "WIND" sets wind speed, and anything else is
                                            // skipped. Because TEMP is tested first, a type
                                            // containing both words sets only temperature. If two
                                            // entries match the same unit, the later one wins.
                                            jsonObject.getJSONObject("data").getJSONArray("units").let { weatherJson ->
                                                for (i in 0 until weatherJson.length()) {
                                                    val angleJson = weatherJson.getJSONObject(i)
                                                    if (angleJson.getString("type").contains("TEMP")) {
                                                        GlobalParams.courseDetailsModel.temperatureUnit = angleJson.getString("value")
                                                    } else if (angleJson.getString("type").contains("WIND")) {
                                                        GlobalParams.courseDetailsModel.windSpeedUnit = angleJson.getString("value")
                                                    }
                                                }
                                            }

                                            // Group rounds stop the chain here. Otherwise this
                                            // method calls itself with SAVE_ANGLE_CODE, and that
                                            // reply is handled by the branch below. The weather
                                            // units are therefore already stored before the
                                            // distance unit arrives.
                                            if (!GlobalParams.courseDetailsModel.is_group) {
                                                restApiCall(
                                                        GlobalConstants.SAVE_ANGLE_CODE,
                                                        hashMapOf("club_id" to GlobalParams.courseDetailsModel.clubId, "user_id" to GlobalParams.courseDetailsModel.userId).toJson().asJsonObject()
                                                )
                                            }
                                        }
                                    }
                                }

                                GlobalConstants.SAVE_ANGLE_CODE -> {
                                    // The reply's top-level "value" string becomes distanceUnit. A
                                    // missing key throws JSONException, which this branch does not
                                    // catch itself.
                                    if (httpRetCode == 200 && response.isNotEmpty()) {
                                        GlobalParams.courseDetailsModel.distanceUnit = JSONObject(response).getString("value")
                                    }
                                }

                                else -> {
                                }
                            }
                        }

                        // A failed request leaves every GlobalParams field as it was and starts no
                        // follow-up call, so any chain in progress ends at this step.
                        override fun onFailure(e: Exception) {
                            e.printStackTrace()
                            showToast(GlobalParams.languageModel?.oops_something_went_wrong ?: "OOPS! Something went wrong!", false)
                        }
                    })

        } catch (e: Exception) {
            // This only covers exceptions thrown while building the URL or the call. They are
            // printed, with no toast shown to the user.
            e.printStackTrace()
        }
    }
}
