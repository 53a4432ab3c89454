package com.jalsano.apiService

import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReadableMap
import com.jalsano.JsContext
import com.jalsano.ShadowArguments
import com.jalsano.TestReactModule
import com.jalsano.data.GlobalParams
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** JS asks for the course list: TestReactModule signs the request with UrlBuilder and sends it through CustomApiCall. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, shadows = [ShadowArguments::class],
    instrumentedPackages = ["com.facebook.react.bridge"])
class CustomApiCallTest {
    /**
     * Each test instance starts its own servers on a port taken from a fresh ServerSocket.
     */
    private val servers = startStandIns()
    private val module = TestReactModule(JsContext(RuntimeEnvironment.getApplication()))
    private var success: ReadableMap? = null
    private var error: String? = null

    @After
    fun stop() = servers.stopAll()

    private fun requestCourseList() = module.reqCourseList("""{"courseName":"links"}""",
        Callback { error = it[0] as String }, Callback { success = it[0] as ReadableMap })

    @Test
    fun signedCourseListReachesTheSuccessCallback() {
        requestCourseList()
        // Either callback ends the wait, and the assertions then show which one ran.
        awaitMain { success != null || error != null }
        val courses = success!!.getArray("courseList")!!
        assertEquals(1, courses.size())
        assertEquals("SL0001", courses.getMap(0).getString("id_course"))
    }

    @Test
    fun refusedConnectionReachesTheErrorCallback() {
        // Both hosts point at a port where nothing listens, so the connection is refused; stopAll
        // later resets them to empty.
        GlobalParams.BASE_URL = closedPortUrl()
        GlobalParams.API_HOST = GlobalParams.BASE_URL
        requestCourseList()
        awaitMain { success != null || error != null }
        assertTrue(error!!.startsWith("I am course list response error:"))
    }
}
