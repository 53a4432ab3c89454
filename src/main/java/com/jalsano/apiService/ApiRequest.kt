package com.jalsano.apiService

import android.os.Handler
import android.os.Looper
import com.jalsano.data.GlobalParams
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * What the four clients share: one OkHttp client, the host setting and the hand-over of each reply to the
 * main thread.
 */
internal object ApiRequest {

    private val client = OkHttpClient()

    private val mainHandler = Handler(Looper.getMainLooper())

    val JSON = "application/json; charset=utf-8".toMediaType()

    /** The header in which the app's server takes the user's access token (the socket sends it likewise). */
    const val TOKEN_HEADER = "x-access-token"

    /**
     * With GlobalParams.API_HOST set, the URL's scheme and host are replaced by it and path and query kept;
     * empty, the URL is returned unchanged.
     */
    fun routedUrl(url: String): String {
        val host = GlobalParams.API_HOST
        if (host.isEmpty()) return url
        val parsed = url.toHttpUrlOrNull() ?: return url
        return host.trimEnd('/') + parsed.encodedPath + (parsed.encodedQuery?.let { "?$it" } ?: "")
    }

    /**
     * Builds the request for url (routed) with setUp, runs it on OkHttp's threads and calls back on the
     * main thread with the body and status, or the exception (also when the URL can't be used).
     */
    fun send(url: String, callback: ApiResponseCallback, setUp: Request.Builder.() -> Unit) {
        val request = try {
            Request.Builder().url(routedUrl(url)).apply(setUp).build()
        } catch (e: IllegalArgumentException) {
            mainHandler.post { callback.onFailure(e) }
            return
        }
        client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                val body = try {
                    response.use { it.body?.string() ?: "" }
                } catch (e: IOException) {
                    onFailure(call, e)
                    return
                }
                mainHandler.post { callback.onSuccess(body, response.code) }
            }

            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post { callback.onFailure(e) }
            }
        })
    }

    fun Request.Builder.accessToken(token: String?): Request.Builder =
        if (token == null) this else header(TOKEN_HEADER, token)
}
