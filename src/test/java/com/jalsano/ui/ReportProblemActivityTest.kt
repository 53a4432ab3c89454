package com.jalsano.ui

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.RecyclerView
import com.jalsano.R
import com.jalsano.apiService.awaitMain
import com.jalsano.apiService.startStandIns
import com.jalsano.apiService.stopAll
import com.jalsano.data.CourseDetailsModel
import com.jalsano.data.GlobalParams
import com.jalsano.data.LanguageModel
import com.jalsano.data.UserSettingModel
import com.jalsano.utils.MyUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** A problem picked from the list the app API gives, described and sent: the API holds the report and the screen closes. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ReportProblemActivityTest {
    private val servers = startStandIns()

    @After
    fun stop() = servers.stopAll()

    @Test
    fun problemFromTheListIsReported() {
        val english = RuntimeEnvironment.getApplication().resources.openRawResource(R.raw.en_us).bufferedReader().readText()
        GlobalParams.languageModel = MyUtils().getObjectFromJson(english, LanguageModel::class.java)
        GlobalParams.courseDetailsModel = CourseDetailsModel(accessToken = "token-alex").apply { isDarkMode = 1 }
        GlobalParams.userSettingModel = UserSettingModel().apply { language = "en-US"; isEmailExist = true }
        val activity = Robolectric.buildActivity(ReportProblemActivity::class.java).setup().get()

        val list = activity.findViewById<RecyclerView>(R.id.rv_report)
        awaitMain { list.adapter!!.itemCount == 2 }
        list.measure(exactly(1080), exactly(1920)); list.layout(0, 0, 1080, 1920)
        val crash = list.getChildAt(1)
        assertEquals("App crashed", crash.findViewById<TextView>(R.id.tv_report).text.toString())
        crash.performClick()
        awaitMain { activity.supportFragmentManager.fragments.size == 2 }

        val child = activity.supportFragmentManager.fragments.last().requireView()
        assertEquals("App crashed", child.findViewById<TextView>(R.id.h1).text.toString())
        assertEquals(View.VISIBLE, child.findViewById<View>(R.id.rl_desc).visibility)
        assertEquals(View.GONE, child.findViewById<View>(R.id.rl_spinner1).visibility)
        child.findViewById<AppCompatEditText>(R.id.edt_desc).setText("It closed on hole 3")
        child.findViewById<AppCompatButton>(R.id.btn_submit).performClick()
        awaitMain { activity.isFinishing }

        val report = servers.appApi.posted.getValue("problem/report").single().asJsonObject
        assertEquals("p2", report["problemId"].asString)
        assertEquals("It closed on hole 3", report["problem"].asString)
        assertTrue(!report.has("courseName"))
    }
}
