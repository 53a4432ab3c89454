package com.jalsano.apiService

import java.io.File
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The course picture upload as the round screens send it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CustomApiCallWithMultipartTest {
    private val servers = startStandIns()

    @After
    fun stop() = servers.stopAll()

    @Test
    fun pictureAndItsFieldsArriveWithTheToken() {
        val context = RuntimeEnvironment.getApplication()
        // toByte wraps, so the content is 0..255 repeated; only its length, 2048, is checked on
        // the server side.
        val file = File(context.cacheDir, "course.jpeg").apply { writeBytes(ByteArray(2048) { it.toByte() }) }
        var answer: Pair<String, Int>? = null
        CustomApiCallWithMultipart(context, "https://api.fairway.example/api/golfcourseimage/create", "SL0001",
            "Stand-in Links", "3D", file, "token-kim", object : CustomApiCallWithMultipart.ResponseCallback {
                override fun onSuccess(response: String, statusCode: Int) {
                    answer = response to statusCode
                }

                override fun onFailure(e: Exception) = throw e
            })
        awaitMain { answer != null }
        assertEquals(200, answer!!.second)
        val image = JSONObject(answer!!.first).getJSONObject("data")
        assertEquals(2048, image.getInt("size"))
        assertEquals("SL0001", image.getString("courseId"))
        assertEquals("3D", image.getString("viewerMode"))
        assertEquals("000000000000000000000003", image.getString("userId"))
    }
}
