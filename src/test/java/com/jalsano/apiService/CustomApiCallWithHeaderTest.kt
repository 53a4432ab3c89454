package com.jalsano.apiService

import android.os.Looper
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

/** The app API with the user's token: a setting posted, then read back; a wrong token's 401 reaches onSuccess. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CustomApiCallWithHeaderTest {
    private val servers = startStandIns()

    @After
    fun stop() = servers.stopAll()

    /**
     * Waits until the answer arrives; body defaults to an empty JsonObject for requests such as
     * GET that send none.
     */
    private fun call(url: String, token: String, action: CustomApiCallWithHeader.RESTActions, body: JsonObject = JsonObject()): Pair<String?, Int> {
        var answer: Pair<String?, Int>? = null
        CustomApiCallWithHeader(RuntimeEnvironment.getApplication(), url, body, token, action,
            object : CustomApiCallWithHeader.ResponseCallback {
                override fun onSuccess(response: String?, statusCode: Int) {
                    // Fails unless the answer is delivered on the main thread.
                    assertTrue(Looper.myLooper() == Looper.getMainLooper())
                    answer = response to statusCode
                }

                // e!! turns a failure without an exception into a NullPointerException, which
                // still fails the test.
                override fun onFailure(e: Exception?) = throw e!!
            })
        awaitMain { answer != null }
        return answer!!
    }

    @Test
    fun postedSettingIsReadBackWithTheSameToken() {
        val setting = JsonObject().apply { addProperty("customize_settings.post_round_email", true) }
        assertEquals(200, call("https://api.example/api/user/update-profile", "token-sam", CustomApiCallWithHeader.RESTActions.POST, setting).second)
        val (profile, status) = call("https://api.service.example/api/user-details", "token-sam", CustomApiCallWithHeader.RESTActions.GET)
        assertEquals(200, status)
        val data = JSONObject(profile!!).getJSONObject("data")
        assertEquals("Sam", data.getString("first_name"))
        // The dotted property name that was posted comes back as a nested customize_settings
        // object with post_round_email set to true.
        assertTrue(data.getJSONObject("customize_settings").getBoolean("post_round_email"))
        assertEquals(401, call("https://api.service.example/api/user-details", "no-such-token", CustomApiCallWithHeader.RESTActions.GET).second)
    }
}
