package com.jalsano.ui

import android.app.Dialog
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.jalsano.R
import com.jalsano.apiService.CustomApiCallWithHeader
import com.jalsano.data.CourseGpsModel
import com.jalsano.data.CurrentWeatherDataModel
import com.jalsano.data.GlobalParams
import com.jalsano.data.LatLng
import com.jalsano.data.RoundDetailsModel
import com.jalsano.data.UserProfileResponseModel
import com.jalsano.realm.RealmDataBaseProvider
import com.jalsano.socket.SocketManager
import com.jalsano.ui.custom.CustomProgressDialog
import com.jalsano.utils.MyUtils
import com.jalsano.utils.PrefUtils
import com.jalsano.utils.TrueDistanceCalculation
import com.jalsano.utils.getTournamentTypesString
import com.jalsano.utils.show
import com.jalsano.utils.showToast
import com.facebook.react.ReactActivity
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.elritor.viewer.Course3DViewer
import kotlinx.coroutines.launch
import org.json.JSONObject

class CourseMapActivity() : ReactActivity() {

    private lateinit var btnEndRound: AppCompatButton
    private var clTrueDistanceText: ConstraintLayout? = null
    var course3DViewer: Course3DViewer? = null
    var courseCurrentHoleIndex: Int = 0
    var isViewerLoaded: Boolean = false
    var progressBar: CustomProgressDialog? = null
    var realmDataBaseProvider: RealmDataBaseProvider? = null
    var userProfileResponseModel: UserProfileResponseModel? = null

    private var i1: Int = 0

    private var weatherDataModel: CurrentWeatherDataModel? = null
    private var trueDistanceCalculation = TrueDistanceCalculation()

    private lateinit var dialog: Dialog

    private var parData = arrayListOf<Int>()
    private var hcpData = arrayListOf<Int>()

    private var courseGpsList = arrayListOf<CourseGpsModel.GPS>()
    val teeBoxLocationList = arrayListOf<LatLng>()


    // Builds the round-creation request from the course, weather and player data and posts it.
    private fun createRoundDetailsAPI() {
        try {
            val requestBodyJsonObject = JsonObject()

            val courseDetailsModel = GlobalParams.courseDetailsModel
            requestBodyJsonObject.addProperty("courseId", courseDetailsModel.courseId)
            requestBodyJsonObject.addProperty("courseName", courseDetailsModel.courseName)
            requestBodyJsonObject.addProperty("courseTitle", courseDetailsModel.s1)
            requestBodyJsonObject.addProperty("courseSubtitle",  courseDetailsModel.s2)
            requestBodyJsonObject.addProperty("courseLatitude", courseDetailsModel.lat)
            requestBodyJsonObject.addProperty("courseLongitude",  courseDetailsModel.lng)
            requestBodyJsonObject.addProperty("teeBox", courseDetailsModel.teeBoxName)
            requestBodyJsonObject.addProperty("gender", courseDetailsModel.gender)
            requestBodyJsonObject.addProperty("teeBoxOrder", courseDetailsModel.teeBoxOrder)
            // teeBoxLocationList must hold an entry at courseCurrentHoleIndex; otherwise the
            // exception lands in the catch below and no request is sent.
            requestBodyJsonObject.addProperty(
                "teeBoxLatitude",
                teeBoxLocationList[courseCurrentHoleIndex].lat
            )
            requestBodyJsonObject.addProperty(
                "teeBoxLongitude",
                teeBoxLocationList[courseCurrentHoleIndex].lng
            )
            // totalTime, commute and the top-level elevation are fixed values at round creation.
            requestBodyJsonObject.addProperty("totalTime", "")
            // The hole count comes from the course GPS list, which also bounds the roundData loop
            // below.
            requestBodyJsonObject.addProperty("totalHoles", courseGpsList.size)
            requestBodyJsonObject.addProperty("courseCity", courseDetailsModel.city)
            requestBodyJsonObject.addProperty("courseState", courseDetailsModel.stateShort)
            requestBodyJsonObject.addProperty("roundType", courseDetailsModel.roundType)
            requestBodyJsonObject.addProperty(
                "commute",
                "WALKING"
            )
            requestBodyJsonObject.addProperty("isCombine", courseDetailsModel.isCombine)
            requestBodyJsonObject.addProperty("is_group", courseDetailsModel.is_group)
            requestBodyJsonObject.addProperty("hdcp_required", courseDetailsModel.USGA)
            requestBodyJsonObject.addProperty(
                "invitation_code",
                courseDetailsModel.invitation_code ?: ""
            )
            requestBodyJsonObject.addProperty("elevation", 0)

            val usgaDetails = JsonObject()
            usgaDetails.addProperty(
                "courseId",
                courseDetailsModel.USGADetails?.courseId ?: ""
            )
            usgaDetails.addProperty(
                "course_name",
                courseDetailsModel.USGADetails?.course_name ?: ""
            )
            usgaDetails.addProperty(
                "facility_id",
                courseDetailsModel.USGADetails?.facility_id ?: ""
            )
            usgaDetails.addProperty(
                "gender",
                courseDetailsModel.USGADetails?.gender ?: ""
            )
            usgaDetails.addProperty(
                "golferId",
                courseDetailsModel.USGADetails?.golferId ?: ""
            )
            usgaDetails.addProperty(
                "state",
                courseDetailsModel.USGADetails?.state ?: ""
            )
            usgaDetails.addProperty(
                "teeSetId",
                courseDetailsModel.USGADetails?.teeSetId ?: ""
            )
            usgaDetails.addProperty(
                "igolfCourseId",
                courseDetailsModel.USGADetails?.igolfCourseId ?: ""
            )
            usgaDetails.addProperty(
                "scoreType",
                courseDetailsModel.USGADetails?.scoreType ?: ""
            )

            requestBodyJsonObject.add("USGADetails", usgaDetails)

            val weatherForecast = JsonObject()
            weatherForecast.addProperty(
                "temp",
                trueDistanceCalculation.celsiusToFahrenheit(
                    Math.rint(weatherDataModel?.currentWeather?.temperature ?: 0.0)
                )
            )
            weatherForecast.addProperty(
                "feels_like",
                weatherDataModel?.currentWeather?.temperatureApparent ?: 0.0
            )
            weatherForecast.addProperty("pressure", weatherDataModel?.currentWeather?.pressure ?: 0.0)
            // Humidity arrives as a fraction and is sent as a percentage, so 0.65 becomes 65.0.
            weatherForecast.addProperty("humidity", (weatherDataModel?.currentWeather?.humidity ?: 0.0) * 100.0)
            weatherForecast.addProperty("dew_point", weatherDataModel?.currentWeather?.temperatureDewPoint ?: 0.0)
            weatherForecast.addProperty("visibility", weatherDataModel?.currentWeather?.visibility ?: 0.0)
            weatherForecast.addProperty("wind_speed", weatherDataModel?.currentWeather?.windSpeed ?: 0.0)
            weatherForecast.addProperty("wind_deg", weatherDataModel?.currentWeather?.windDirection ?: 0.0)
            weatherForecast.addProperty(
                "elevation",
                course3DViewer?.viewer?.userElevation.toString()
            )
            // Without weather data every weather field above falls back to 0, and this flag lets
            // the receiver tell that apart from real zero readings.
            weatherForecast.addProperty("isWeatherAvailable", weatherDataModel != null)
            weatherForecast.addProperty(
                "compassDirection",
                trueDistanceCalculation.getWindDirection(weatherDataModel?.currentWeather?.windDirection ?: 0)
            )
            requestBodyJsonObject.add("weather_forecast", weatherForecast)


            // Members and guests are left out of the request when their lists are null or empty.
            if (!courseDetailsModel.members.isNullOrEmpty()) {
                val members = JsonArray()
                for (member in courseDetailsModel.members!!) {
                    members.add(member)
                }
                requestBodyJsonObject.add("members", members)
            }


            if (!courseDetailsModel.guest.isNullOrEmpty()) {
                val guest = JsonArray()
                for (guestModelItem in courseDetailsModel.guest!!) {
                    val guestObject = JsonObject()
                    guestObject.addProperty("name", guestModelItem.name)
                    guestObject.addProperty("country_code", guestModelItem.country_code)
                    guestObject.addProperty("phone", guestModelItem.phone)
                    guest.add(guestObject)
                }
                requestBodyJsonObject.add("guest", guest)
            }

            // Unlike members and guests, scoring_options is sent even when its list is empty.
            if (courseDetailsModel.scoring_options != null) {

                val guest = JsonArray()
                courseDetailsModel.scoring_options?.forEach {
                    val guestObject = JsonObject()
                    // Each scoring option is sent as its slug plus the label derived from it.
                    guestObject.addProperty("slug", it)
                    guestObject.addProperty("label", it.getTournamentTypesString())
                    guest.add(guestObject)
                }
                requestBodyJsonObject.add("scoring_options", guest)
            }

            val roundData = JsonArray()
            // Index i covers hole i + 1 in every per-hole list, so parData and hcpData must hold
            // at least courseGpsList.size entries or this throws and no request is sent.
            for (i in courseGpsList.indices) {
                val gpsObject = JsonObject()
                gpsObject.addProperty("hole", i + 1)
                gpsObject.addProperty("par", parData[i])
                // The hcp from courseDetailsModel.hcpList wins when it has an entry for this hole
                // and that entry is non-null; otherwise hcpData supplies it.
                if (courseDetailsModel.hcpList != null && i < courseDetailsModel.hcpList?.size!!) {
                    gpsObject.addProperty("hcp", courseDetailsModel.hcpList?.get(i) ?: hcpData[i])
                } else
                    gpsObject.addProperty("hcp", hcpData[i])
                // When totalYardsHole is null, Gson stores this field as JSON null.
                gpsObject.addProperty("tBoxDistance", courseDetailsModel.totalYardsHole?.get(i))

                // Holes with no tee box location are sent with start coordinates 0, 0.
                if (i < teeBoxLocationList.size) {
                    gpsObject.addProperty("startLat", teeBoxLocationList[i].lat)
                    gpsObject.addProperty("startLon", teeBoxLocationList[i].lng)
                } else {
                    gpsObject.addProperty("startLat", 0)
                    gpsObject.addProperty("startLon", 0)
                }
                roundData.add(gpsObject)
            }
            requestBodyJsonObject.add("roundData", roundData)

            CustomApiCallWithHeader(
                this,
                "https://api.roundtracker.example/api/user-golf-round/create",
                requestBodyJsonObject,
                courseDetailsModel.accessToken,
                CustomApiCallWithHeader.RESTActions.POST,
                object : CustomApiCallWithHeader.ResponseCallback {

                    override fun onSuccess(response: String?, statusCode: Int) {

                        // Only status 200 counts as success; any other code shows the failure
                        // toast and closes the screen.
                        if (statusCode == 200) {
                            val apiResponse = MyUtils().getObjectFromJson(
                                response,
                                RoundDetailsModel::class.java
                            ) as RoundDetailsModel
                            GlobalParams.courseDetailsModel.roundId = apiResponse.data._id
                            GlobalParams.courseDetailsModel.userId = apiResponse.data.userId
                            // Local round data is cleared before the new round is inserted, so
                            // only the round just created is kept.
                            realmDataBaseProvider?.deleteAll()
                            val responseObject = if (response != null) JSONObject(response) else null
                            val getDataObject = responseObject?.getJSONObject("data")
                            if (getDataObject != null) {
                                if (GlobalParams.courseDetailsModel.is_group) {
                                    GlobalParams.courseDetailsModel.teamId = apiResponse.data.team_id
                                    GlobalParams.courseDetailsModel.is_creator = apiResponse.data.user_profile.is_creator
                                    // Only the round's creator gets the end-game label on this
                                    // button.
                                    if (GlobalParams.courseDetailsModel.is_creator) {
                                        btnEndRound.text = GlobalParams.languageModel?.end_game
                                            ?: getString(R.string.end_game)
                                    }

                                    // A group round needs a team id both for its local storage key
                                    // and for the observers below; without one the round is
                                    // abandoned.
                                    if (GlobalParams.courseDetailsModel.teamId != null) {
                                        realmDataBaseProvider?.insertMultiRoundDetails(GlobalParams.courseDetailsModel.teamId!!, getDataObject)
                                        observeNewUserJoin()
                                        observeScoreChange()
                                        observeGameOver()
                                        onUserChangeListener()
                                        observeUserEndRound()
                                        observeContinueRound()
                                        observeTrailLine()
                                    } else {
                                        progressBar?.dismiss()
                                        showToast(
                                            GlobalParams.languageModel?.fail_to_create_round!!
                                        )
                                        finish()
                                    }
                                } else {
                                    realmDataBaseProvider?.insertRoundDetails(getDataObject)
                                }
                                // Runs for both group and solo rounds.
                                observeFleetDevices()

                            } else {
                                progressBar?.dismiss()
                                showToast(GlobalParams.languageModel?.fail_to_create_round!!)
                                finish()
                            }
                            bottomSheetStateCallBack()
                            if (GlobalParams.userSettingModel.isEnableGlobalTrueDistance) {
                                val trueDistanceCount =
                                    PrefUtils().getTrueDistanceCount(this@CourseMapActivity)
                                // The true-distance hint is shown at most three times: stored
                                // counts 0, 1 and 2 show it and save 1, 2 and 3.
                                if (trueDistanceCount < 3) {
                                    PrefUtils().saveTrueDistanceCount(
                                        trueDistanceCount + 1,
                                        this@CourseMapActivity
                                    )
                                    clTrueDistanceText.show()
                                }
                            }
                            progressBar?.dismiss()
                            // Set only after the round is created and stored.
                            isViewerLoaded = true
                            courseSurveyApiCall(userProfileResponseModel?.data?.language ?: "")
                            lifecycleScope.launch {
                                roundSuccessSetup()
                            }

                            // Team members are asked for the team details only after the team id
                            // from the response has been stored.
                            if (GlobalParams.courseDetailsModel.is_group) {
                                val newRoundCreateRequestBody = JsonObject()
                                newRoundCreateRequestBody.addProperty(
                                    "team_id",
                                    GlobalParams.courseDetailsModel.teamId
                                )
                                SocketManager.sendMessage(
                                    "team-details",
                                    newRoundCreateRequestBody
                                )
                            }
                        } else {
                            progressBar?.dismiss()
                            showToast(GlobalParams.languageModel?.fail_to_create_round!!)
                            finish()
                        }
                    }

                    // A transport failure is handled the same way as a non-200 response.
                    override fun onFailure(e: Exception) {
                        progressBar?.dismiss()
                        showToast(GlobalParams.languageModel?.fail_to_create_round!!)
                        finish()
                    }
                }
            )
        } catch (e: Exception) {
            // Any exception while building the request is only printed and no request is sent.
            e.printStackTrace()
        }
    }

}
