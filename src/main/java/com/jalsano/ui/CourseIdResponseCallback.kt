/*
 * Handles the course-id lookup reply. On status 200 it parses the body as JSON and passes any
 * id_course string to activity.getCourseDetails. Other statuses, bad JSON and failures end
 * quietly.
 */
package com.jalsano.ui

import com.jalsano.apiService.CustomApiCall

import org.json.JSONException
import org.json.JSONObject

class CourseIdResponseCallback(private val activity: CourseMapActivity) : CustomApiCall.ResponseCallback {
    override fun onSuccess(response: String, statusCode: Int) {
        if (statusCode == 200) {
            try {
                println("response----> $response")
                val jsonObject = JSONObject(response)
                if (jsonObject.has("id_course")) {
                    activity.getCourseDetails(jsonObject.getString("id_course"))
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    override fun onFailure(e: Exception) {}
}
