package com.jalsano.apiService

import android.content.Context
import com.google.gson.JsonObject
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * A request without a token (the signed course-data API, files by URL): with a body a JSON POST, without
 * one a GET. The reply reaches mCallback on the main thread.
 */
class CustomApiCall private constructor(mUrl: String, mJsonObject: JsonObject?, mCallback: ResponseCallback) {

    constructor(mContext: Context?, mUrl: String, mJsonObject: JsonObject, mCallback: ResponseCallback) :
            this(mUrl, mJsonObject, mCallback)

    constructor(mContext: Context?, mUrl: String, mCallback: ResponseCallback) : this(mUrl, null, mCallback)

    interface ResponseCallback : ApiResponseCallback

    init {
        ApiRequest.send(mUrl, mCallback) {
            if (mJsonObject != null) post(mJsonObject.toString().toRequestBody(ApiRequest.JSON))
        }
    }
}
