package com.jalsano.apiService

import android.location.Location
import com.jalsano.data.CurrentWeatherDataModel
import com.jalsano.data.GlobalParams
import com.jalsano.utils.WeatherProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** WeatherProvider: WeatherKit token from the app API, then the current weather for the location. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class WeatherApiCallTest {
    private val servers = startStandIns()

    @After
    fun stop() = servers.stopAll()

    @Test
    fun currentWeatherOfTheNearestStationReachesTheListener() {
        GlobalParams.courseDetailsModel.accessToken = "token-alex"
        val location = Location("test").apply { latitude = 40.004; longitude = -74.996 }
        var weather: CurrentWeatherDataModel? = null
        // A separate flag, so that a null result also ends the wait.
        var answered = false
        WeatherProvider().processWeatherApiCall(RuntimeEnvironment.getApplication(), location, CoroutineScope(Dispatchers.Main)) {
            weather = it
            answered = true
        }
        awaitMain { answered }
        assertEquals(18.5, weather!!.currentWeather.temperature, 0.0)
        assertEquals(40.004, weather!!.currentWeather.metadata.latitude, 0.0)
    }
}
