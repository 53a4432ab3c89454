/*
 * Fetches the weather for a device location with two chained requests: first it gets a bearer
 * token from a backend endpoint using the stored access token, then it calls the WeatherKit
 * endpoint with that token and the location's coordinates. processWeatherApiCall starts the chain
 * inside the caller's coroutine scope. Results reach the caller only through the listener, which
 * gets a parsed model on success or null when a status, a field or a request fails.
 */
package com.jalsano.utils

import android.content.Context
import android.location.Location

import com.jalsano.apiService.WeatherApiCall
import com.jalsano.data.CurrentWeatherDataModel
import com.jalsano.data.GlobalParams

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.json.JSONObject

class WeatherProvider {

    fun processWeatherApiCall(
        ctx: Context,
        location: Location,
        lifecycleScope: CoroutineScope,
        onSuccessListener: (CurrentWeatherDataModel?) -> Unit
    ){
        // The result comes back only through onSuccessListener, not as a return value of
        // processWeatherApiCall.
        lifecycleScope.launch {
            generateWeatherKitToken(location,ctx,onSuccessListener)
        }

    }
    private fun generateWeatherKitToken(
        location: Location,
        context: Context,
        onSuccessListener: (CurrentWeatherDataModel?) -> Unit
    ) {
        val apiCall = WeatherApiCall()

        // API URL and token
        val apiUrl = "https://api.weatherapp.example/api/utils/ios/weather/token"
        // GlobalParams.courseDetailsModel must already hold an access token before this runs.
        val token = GlobalParams.courseDetailsModel.accessToken

        apiCall.generateWeatherKitToken( context, apiUrl, token,object :
            WeatherApiCall.ResponseCallback {
            override fun onSuccess(response: String?, statusCode: Int) {


                // The expected body is {"data":{"token":...}}, and a missing level at any point
                // gives null.
                if(statusCode==200&&response!=null) {
                    val jsonObject=JSONObject(response)
                    if(jsonObject.has("data")){
                        val bearerTokenObject=jsonObject.getJSONObject("data")
                        //here get bearer Token

                        if(bearerTokenObject.has("token")){
                            // The token goes to weatherApiCall with the default dataSets, so only
                            // the currentWeather dataset is requested.
                            val bearerToken=bearerTokenObject.getString("token")

                            // WeatherKit API details
                            weatherApiCall(bearerToken,location, ctx=context, onSuccessListener = onSuccessListener)

                        }else{
                            onSuccessListener(null)
                        }

                    }else{
                        onSuccessListener(null)
                    }


                }else{
                    onSuccessListener(null)
                }
            }

            override fun onFailure(e: Exception) {
                // The exception is dropped, so the caller sees a failure here the same way as a
                // missing token.
                onSuccessListener(null)
            }
        })
    }

    private fun weatherApiCall(
        bearerToken: String,
        location: Location,
        dataSets:String="currentWeather",
        timeZone:String="",
        ctx: Context,
        onSuccessListener: (CurrentWeatherDataModel?) -> Unit
    ){
        // Construct the URL
        val url = "https://weatherkit.apple.com/api/v1/weather/en/${location.latitude}/${location.longitude}?dataSets=${dataSets}&timeZone=${timeZone}"

        // The latitude and longitude go into the path and the bearer token is passed along with
        // the request.
        WeatherApiCall( ctx, url, bearerToken,  object : WeatherApiCall.ResponseCallback {
            override fun onSuccess(response: String?, code: Int) {
                // Only status 200 is parsed into CurrentWeatherDataModel, and any other code gives
                // null.
                if(code==200){

                    val response1= MyUtils().getObjectFromJson(response,CurrentWeatherDataModel::class.java)
                    onSuccessListener(response1)
                }else{
                    onSuccessListener(null)
                }
            }
            override fun onFailure(e: Exception) {
                onSuccessListener(null)

            }
        })


    }


}
