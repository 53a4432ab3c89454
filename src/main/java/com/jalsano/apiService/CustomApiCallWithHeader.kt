package com.jalsano.apiService

import android.content.Context
import com.google.gson.JsonObject
import com.jalsano.apiService.ApiRequest.accessToken
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * A request to the app's API with the user's access token: GET sends no body, POST and PUT send body as
 * JSON. The reply reaches apiCalluser on the main thread.
 */
class CustomApiCallWithHeader(
    context: Context?,
    url: String,
    body: JsonObject,
    token: String?,
    action: RESTActions,
    apiCalluser: ResponseCallback
) {
    enum class RESTActions { GET, POST, PUT }

    interface ResponseCallback : ApiResponseCallback

    init {
        ApiRequest.send(url, apiCalluser) {
            accessToken(token)
            when (action) {
                RESTActions.GET -> get()
                RESTActions.POST -> post(body.toString().toRequestBody(ApiRequest.JSON))
                RESTActions.PUT -> put(body.toString().toRequestBody(ApiRequest.JSON))
            }
        }
    }
}
