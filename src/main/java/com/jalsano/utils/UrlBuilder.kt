/*
 * Turns a request type into a full signed URL for the service at GlobalParams.BASE_URL. buildUrl
 * picks the action name. getUrl stamps the current time, signs the request text with HMAC-SHA256
 * through MyUtils, and writes the same values as path segments. Request types not listed, and
 * null, give an empty string.
 */
package com.jalsano.utils

import com.jalsano.data.GlobalConstants
import com.jalsano.data.GlobalParams
import java.text.SimpleDateFormat
import java.util.Date

class UrlBuilder {
    fun buildUrl(type: GlobalConstants?): String {
        return when (type) {
            GlobalConstants.COURSE_LIST -> getUrl(actionCode = "CourseList")
            GlobalConstants.COURSE_DETAILS -> getUrl(actionCode = "CourseDetails")
            GlobalConstants.COURSE_GPS_DETAILS -> getUrl(actionCode = "CourseGPSDetails")
            GlobalConstants.COURSE_GPS_VECTOR_DETAILS -> getUrl(actionCode = "CourseGPSVectorDetails")
            GlobalConstants.COURSE_SCORECARD_DETAILS -> getUrl(actionCode = "CourseScorecardDetails")
            GlobalConstants.COUNTRY_LIST -> getUrl(actionCode = "CountryList")
            GlobalConstants.STATE_LIST -> getUrl(actionCode = "StateList")
            GlobalConstants.COURSE_TEE_DETAILS -> getUrl(actionCode = "CourseTeeDetails")
            GlobalConstants.COURSE_SCORECARD_LIST -> getUrl(actionCode = "CourseScorecardList")
            GlobalConstants.COURSE_ELEVATION_DATA_DETAILS -> getUrl(actionCode = "CourseElevationDataDetails")
            GlobalConstants.COURSE_ELEVATION_DATA_THREE_METER_DETAILS -> getUrl(actionCode = "CourseElevationDataThreeMeterDetails")
            GlobalConstants.COURSE_RESPONSE_CODE_DETAILS -> getUrl(actionCode = "CourseResponseCodeDetails")
            else -> {""}
        }
    }


    private fun getUrl(actionCode: String): String {
        // The timestamp is read once and used in both the signed text and the path, so the two
        // cannot differ; the pattern gives a two-digit year through seconds in the device zone,
        // followed by the zone offset.
        val timestamp = SimpleDateFormat("yyMMddHHmmssZZZZZ").format(Date())
        val textToSign = MyUtils().toSign(
            actionCode = actionCode,
            appApiKey = "YOUR_API_CLIENT_KEY",
            apiVersion = "1.1",
            sigVersion = "2.0",
            sigMethod = "HmacSHA256",
            timestampStr = timestamp,
            responseFormat = "JSON"
        )
        // The key, version and method literals here and in the returned path must match, because
        // the signature covers the values passed to toSign, not the ones written into the URL.
        val signature = MyUtils().calculateSignature(textToSign, "HmacSHA256", "YOUR_API_SECRET")
        val signature1 = signature?.replace("=", "")
        // Dropping the padding and the encoder's line break lets the signature fit in one path
        // segment.
        val sig = signature1?.replace("\n", "")

        // The path runs action/key/apiVersion/sigVersion/method/signature/timestamp/format: the
        // signed text with the signature put before the timestamp.
        return GlobalParams.BASE_URL + "/" +
                actionCode +
                "/" + "YOUR_API_CLIENT_KEY" +
                "/" + "1.1" +
                "/" + "2.0" +
                "/" + "HmacSHA256" +
                "/" + sig +
                "/" + timestamp +
                "/" + "JSON"
    }
}
