package com.jalsano.ui

import android.app.Dialog
import android.bluetooth.BluetoothGatt
import android.location.Location
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.lifecycleScope
import com.jalsano.apiService.CustomApiCallWithHeader
import com.jalsano.apiService.WeatherApiCall
import com.jalsano.data.GlobalParams
import com.jalsano.data.UserProfileResponseModel
import com.jalsano.data.playmaker.WeatherDataModel
import com.jalsano.realm.RealmRoundDetailsModel
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.jalsano.utils.MyUtils
import com.jalsano.utils.PrefUtils
import com.jalsano.utils.getByteArrayForPlayMaker
import com.facebook.react.ReactActivity
import com.google.gson.JsonObject
import com.elritor.viewer.Course3DViewer
import java.time.Duration
import java.time.LocalDateTime
import kotlinx.coroutines.launch
import org.json.JSONObject

class CourseMapActivity : ReactActivity() {

    private var btnEditScore: AppCompatButton? = null
    private var btnSaveScore: AppCompatButton? = null

    internal var course3DViewer: Course3DViewer? = null
    internal var currentUserRealmRoundDetailsModel: RealmRoundDetailsModel? = null
    private var isNewWeatherTokenGenerated = false
    internal var mPlayMakerBluetoothGatt: BluetoothGatt? = null
    internal var realmRoundDetailsModel: RealmRoundDetailsModel? = null

    private var rlMinusScore: RelativeLayout? = null
    private var rlPlusScore: RelativeLayout? = null
    private var rlMinusPutts: RelativeLayout? = null
    private var rlPlusPutts: RelativeLayout? = null

    private var tvStrokes: TextView? = null
    private var tvPutts: TextView? = null
    private var tvScorecardHole: TextView? = null
    private var tvScorecardPar: TextView? = null
    private var userProfileResponseModel: UserProfileResponseModel? = null
    internal var viewerViewModel: ViewerViewModel? = null
    private var widgetPutts: Int = 0
    private var widgetStrokes: Int = 0
    private var parData: ArrayList<Int> = arrayListOf()
    private var scoreSaveHoleIndex: Int? = null
    private var strokes: Int = 0

    private fun postRoundApiCall(dialog: Dialog) {
        val json = JsonObject()
        json.addProperty("round_id", currentUserRealmRoundDetailsModel?._id)

        CustomApiCallWithHeader(
            this,
            "https://api.scorecard.example/api/user-golf-round/post/round/mail",
            json,
            GlobalParams.courseDetailsModel.accessToken,
            CustomApiCallWithHeader.RESTActions.POST,
            PostRoundApiCallCallback(dialog, this)
        )
    }

    private fun generateWeatherKitToken(location: Location) {
        // This flag makes the non-200 retry loop between weatherApiCall and here end after one new
        // token per activity instance.
        if (isNewWeatherTokenGenerated) return
        val weatherApi = WeatherApiCall()
        weatherApi.generateWeatherKitToken(
            this,
            "https://api.scorecard.example/api/utils/ios/weather/token",
            GlobalParams.courseDetailsModel.accessToken,
            object : WeatherApiCall.ResponseCallback {
                override fun onSuccess(response: String?, statusCode: Int) {
                    if (statusCode == 200 && response != null) {
                        val responseJson = JSONObject(response)
                        if (responseJson.has("data")) {
                            val dataJson = responseJson.getJSONObject("data")
                            if (dataJson.has("token")) {
                                val token = dataJson.getString("token")
                                val prefUtils = PrefUtils()
                                // The token is stored before the forecast call so later calls in
                                // processWeatherApiCall reuse it.
                                prefUtils.saveWeatherToken(this@CourseMapActivity, token)
                                isNewWeatherTokenGenerated = true
                                weatherApiCall(token,location)
                            }
                        }
                    }
                }

                override fun onFailure(e: Exception) {
                }
            })
    }

    private fun weatherApiCall(bearerToken: String, location: Location, dataSets: String = "forecastHourly" , timeZone: String= ""){
        val url = "https://weatherkit.apple.com/api/v1/weather/en/${location.latitude}/${location.longitude}?dataSets=${dataSets}&timeZone=${timeZone}"
        WeatherApiCall(this,url, bearerToken,object : WeatherApiCall.ResponseCallback {
            override fun onSuccess(response: String?, statusCode: Int) {
                if (statusCode == 200) {
                    val prefUtils = PrefUtils()
                    prefUtils.saveWeatherData(this@CourseMapActivity, response!!)
                    // This timestamp is what shouldHitApi measures the 24-hour window from.
                    val currentDateTime = LocalDateTime.now()
                    prefUtils.saveCurrentDateTime(this@CourseMapActivity, currentDateTime)

                    val weatherDataModel: WeatherDataModel? =
                        MyUtils().getObjectFromJson(response, WeatherDataModel::class.java)

                    viewerViewModel?.weatherDataLiveData?.postValue(weatherDataModel)
                }else{
                    // A non-200 reply requests a new token, and that request calls back here once
                    // with the new token.
                    generateWeatherKitToken(location)
                }
            }

            override fun onFailure(e: Exception) {
            }
        })
    }

     internal fun processWeatherApiCall(location: Location){

        // Weather is skipped once already written, without a PlayMaker connection or profile, or
        // when the profile data disables PlayMaker Plus. Profile data that is null does not block
        // it.
        if (GlobalParams.isWeatherDataWritten || mPlayMakerBluetoothGatt == null || userProfileResponseModel == null
            || (userProfileResponseModel?.data != null && !userProfileResponseModel!!.data!!.enable_playmaker_plus)
        ) {
            return
        }

        val prefUtils = PrefUtils()

        // The observer is registered before any value is posted, so both cached and fetched data
        // reach the PlayMaker.
        observeWeatherData()
        val isWeatherApiCallRequired = shouldHitApi(prefUtils, this)

        // Recent saved data is reused without a network call. If nothing was saved, this falls
        // through to a fetch.
        if (!isWeatherApiCallRequired) {
            val weatherData = prefUtils.getWeatherData(this)
            if (weatherData != null) {
                viewerViewModel?.weatherDataLiveData?.postValue(
                    MyUtils().getObjectFromJson(
                        weatherData,
                        WeatherDataModel::class.java
                    )
                )
                return
            }
        }
        val weatherToken = prefUtils.getWeatherToken(this)
        // With a stored token the forecast call is made with it. Because launch returns a Job, the
        // right-hand check is always false, so a new token is requested only when none is stored,
        // or later by weatherApiCall after a non-200 reply.
        if (weatherToken == null || lifecycleScope.launch { weatherApiCall(weatherToken, location) } == null) {
            lifecycleScope.launch { generateWeatherKitToken(location) }
        }
    }

    // Weather data is refetched when none was saved yet or the saved copy is older than 24 hours.
    private fun shouldHitApi(prefUtils: PrefUtils, activity: CourseMapActivity): Boolean {
        var isWeatherApiCallRequired = true
        val previousDateTime = prefUtils.getDateTime(activity)
        if (previousDateTime != null) {
            val currentDateTime = LocalDateTime.now()
            val duration = Duration.between(previousDateTime, currentDateTime)
            val hours = duration.toHours()
            // toHours truncates, so 24h59m gives 24 and does not refetch, while 25h0m gives 25 and
            // does. A saved time in the future gives a negative value and never refetches.
            isWeatherApiCallRequired = hours > 24L
        }
        return isWeatherApiCallRequired
    }

    private fun setUpScoreWidgetUI() {
        // Any failure, such as a hole index outside roundData, is printed and leaves the widget
        // showing its previous values.
        try {
            val currentRoundData = realmRoundDetailsModel?.roundData?.get(scoreSaveHoleIndex ?: 0)
            widgetStrokes = currentRoundData?.strokes ?: 0
            widgetPutts = currentRoundData?.putts ?: 0
            // Zero strokes means no score yet, so par and 2 putts are suggested. For example, par
            // 4 shows 4 and 2, and a hole past the end of parData shows 0 and 0.
            if (widgetStrokes == 0) {
                widgetStrokes = if (scoreSaveHoleIndex!! < parData.size) {
                    parData[scoreSaveHoleIndex!!]
                } else {
                    0
                }
                widgetPutts = if (widgetStrokes > 0) 2 else 0
            }
            tvStrokes?.text = widgetStrokes.toString()
            tvPutts?.text = widgetPutts.toString()
            // The hole number is shown 1-based, so index 2 shows hole 3.
            tvScorecardHole?.text = "${GlobalParams.languageModel?.hole?.uppercase()} ${(scoreSaveHoleIndex?.plus(1)).toString()}"
            tvScorecardPar?.text = "${GlobalParams.languageModel?.par ?: "PAR"} ${currentRoundData?.par}"

            // Completed holes are read-only until Edit is used. The steppers are dimmed to 0.2 and
            // stop taking clicks.
            if (currentRoundData?.isCompleted == true) {
                btnEditScore?.visibility = View.VISIBLE
                btnSaveScore?.visibility = View.INVISIBLE
                rlMinusScore?.alpha = 0.2f
                rlPlusScore?.alpha = 0.2f
                rlMinusPutts?.alpha = 0.2f
                rlPlusPutts?.alpha = 0.2f
                rlMinusScore?.isClickable = false
                rlPlusScore?.isClickable = false
                rlMinusPutts?.isClickable = false
                rlPlusPutts?.isClickable = false
            } else {
                btnEditScore?.visibility = View.INVISIBLE
                btnSaveScore?.visibility = View.VISIBLE
                rlMinusScore?.alpha = 1f
                rlPlusScore?.alpha = 1f
                rlMinusPutts?.alpha = 1f
                rlPlusPutts?.alpha = 1f
                rlMinusScore?.isClickable = true
                rlPlusScore?.isClickable = true
                rlMinusPutts?.isClickable = true
                rlPlusPutts?.isClickable = true
            }

            setScoreSymbolToUI()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    private fun observeWeatherData() {
        viewerViewModel?.weatherDataLiveData?.observe(this) { response ->
            val weatherDataModel = response
            // The course city is preferred. Otherwise the city is looked up from the forecast's
            // coordinates.
            val cityName = GlobalParams.courseDetailsModel.city?:getPlayMakerUtils().getCityName(this,weatherDataModel.forecastHourly.metadata.latitude,weatherDataModel.forecastHourly.metadata.longitude)
            val byteArrayForWeatherData =
                getByteArrayForPlayMaker(
                    weatherDataModel.forecastHourly, city = cityName
                )

            // A null payload sends nothing to the PlayMaker.
            if (byteArrayForWeatherData != null) {
                lifecycleScope.launch {
                    updatePlayMakerWeatherData(byteArrayForWeatherData, this@CourseMapActivity)
                }
            }
        }
    }

    private fun setCalibrateTapChangeListener() {
        course3DViewer?.viewer?.setCalibrateTapListener {
            // The handler runs on the UI thread whatever thread the viewer calls back on.
            runOnUiThread {
                setCalibrateTapChangeListenerLambda(it, this)
            }
        }
    }

}
