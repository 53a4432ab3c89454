package com.jalsano.apiService

import android.content.Context
import com.jalsano.apiService.ApiRequest.accessToken

/**
 * Weather in two steps: generateWeatherKitToken asks the app's API (with the user's access token) for a
 * WeatherKit token; the constructor with a URL then GETs WeatherKit with that token as Bearer.
 */
class WeatherApiCall() {

    constructor(context: Context?, url: String, bearerToken: String?, callback: ResponseCallback) : this() {
        ApiRequest.send(url, callback) {
            if (bearerToken != null) header("Authorization", "Bearer $bearerToken")
        }
    }

    fun generateWeatherKitToken(context: Context?, url: String, token: String?, callback: ResponseCallback) {
        ApiRequest.send(url, callback) { accessToken(token) }
    }

    interface ResponseCallback : ApiResponseCallback
}
