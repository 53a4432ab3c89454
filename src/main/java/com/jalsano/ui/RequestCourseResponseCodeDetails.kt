/*
 * Posts a course-details request for courseId, at detail level "2", to the
 * COURSE_RESPONSE_CODE_DETAILS endpoint. CourseIdResponseCallback handles the reply and loads
 * details for the returned id.
 */
package com.jalsano.ui

import com.jalsano.apiService.CustomApiCall
import com.jalsano.data.GlobalConstants
import com.jalsano.utils.UrlBuilder
import com.google.gson.JsonObject

internal fun CourseMapActivity.requestCourseResponseCodeDetails(courseId: String) {
        val jsonObjectReq = JsonObject()
        jsonObjectReq.addProperty("id_courseInt", courseId)
        jsonObjectReq.addProperty("detailLevel", "2")

        val endPoint = UrlBuilder().buildUrl(GlobalConstants.COURSE_RESPONSE_CODE_DETAILS)

        CustomApiCall(this, endPoint, jsonObjectReq, CourseIdResponseCallback(this))

    }
