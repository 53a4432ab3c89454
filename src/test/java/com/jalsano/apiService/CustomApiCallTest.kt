package com.jalsano.apiService

import com.jalsano.data.GlobalConstants
import com.jalsano.data.GlobalParams
import com.jalsano.utils.UrlBuilder
import com.google.gson.JsonObject
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.net.ConnectException

/** The signed course-data API as UrlBuilder addresses it, through CustomApiCall. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CustomApiCallTest {
    private val servers = startStandIns()

    @After
    fun stop() = servers.stopAll()

    @Test
    fun signedCourseListRequestIsAcceptedAndAnswered() {
        var answer: Pair<String, Int>? = null
        val body = JsonObject().apply { addProperty("courseName", "links") }
        CustomApiCall(RuntimeEnvironment.getApplication(), UrlBuilder().buildUrl(GlobalConstants.COURSE_LIST), body,
            object : CustomApiCall.ResponseCallback {
                override fun onSuccess(response: String, statusCode: Int) {
                    answer = response to statusCode
                }

                override fun onFailure(e: Exception) = throw e
            })
        awaitMain { answer != null }
        assertEquals(200, answer!!.second)
        val courses = JSONObject(answer!!.first).getJSONArray("courseList")
        assertEquals(1, courses.length())
        assertEquals("SL0001", courses.getJSONObject(0).getString("id_course"))
    }

    @Test
    fun refusedConnectionReachesOnFailure() {
        GlobalParams.BASE_URL = closedPortUrl()
        GlobalParams.API_HOST = GlobalParams.BASE_URL
        var failure: Exception? = null
        CustomApiCall(RuntimeEnvironment.getApplication(), UrlBuilder().buildUrl(GlobalConstants.COURSE_GPS_DETAILS),
            JsonObject(), object : CustomApiCall.ResponseCallback {
                override fun onSuccess(response: String, statusCode: Int) = throw AssertionError("answered $statusCode")
                override fun onFailure(e: Exception) {
                    failure = e
                }
            })
        awaitMain { failure != null }
        assertTrue(failure is ConnectException)
    }
}
