package com.jalsano.ui

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.DialogFragment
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
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A problem picked from the list the app API gives, its problem type picked, described and sent: the API holds the
 * report and the screen closes.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ReportProblemActivityTest {
    private val servers = startStandIns()

    @After
    fun stop() = servers.stopAll()

    @Test
    fun problemWithItsTypeFromTheListIsReported() {
        // The strings come from the app's own raw en_us resource, so the texts asserted below are
        // checked against the bundled English JSON.
        val english = RuntimeEnvironment.getApplication().resources.openRawResource(R.raw.en_us).bufferedReader().readText()
        GlobalParams.languageModel = MyUtils().getObjectFromJson(english, LanguageModel::class.java)
        // GlobalParams is static, so all three models are in place before buildActivity creates
        // the screen that reads them.
        GlobalParams.courseDetailsModel = CourseDetailsModel(accessToken = "token-alex", courseName = "Stand-in Links").apply { isDarkMode = 1 }
        GlobalParams.userSettingModel = UserSettingModel().apply { language = "en-US"; isEmailExist = true }
        val activity = Robolectric.buildActivity(ReportProblemActivity::class.java).setup().get()

        val list = activity.findViewById<RecyclerView>(R.id.rv_report)
        awaitMain { list.adapter!!.itemCount == 4 }
        // A fixed-size layout pass attaches the rows so getChildAt(0) returns the first one.
        list.measure(exactly(1080), exactly(1920)); list.layout(0, 0, 1080, 1920)
        val map = list.getChildAt(0)
        assertEquals("Course map", map.findViewById<TextView>(R.id.tv_report).text.toString())
        map.performClick()
        // The fragment count reaching two is taken as the detail page having been added.
        // fragments.last() below relies on that page coming after the fragment already present.
        awaitMain { activity.supportFragmentManager.fragments.size == 2 }

        val fragment = activity.supportFragmentManager.fragments.last()
        val child = fragment.requireView()
        assertEquals("Course map", child.findViewById<TextView>(R.id.h1).text.toString())
        // For the Course map problem, the description block is shown and the first spinner is
        // hidden.
        assertEquals(View.VISIBLE, child.findViewById<View>(R.id.rl_desc).visibility)
        assertEquals(View.GONE, child.findViewById<View>(R.id.rl_spinner1).visibility)
        // The problem type comes from the sheet of the problem's types.
        child.findViewById<View>(R.id.rl_spinner2).performClick()
        // Idling the main looper lets the dialog fragment's commit run, so the sheet exists as the
        // only child fragment.
        shadowOf(Looper.getMainLooper()).idle()
        // single() fails if the sheet is missing or if the detail fragment hosts any other child
        // fragment.
        val types = (fragment.childFragmentManager.fragments.single() as DialogFragment).requireDialog().findViewById<RecyclerView>(R.id.rv_spinner_item)
        // The sheet's list also needs its own layout pass before its first row can be clicked.
        types.measure(exactly(1080), exactly(1920)); types.layout(0, 0, 1080, 1920)
        types.getChildAt(0).performClick() // Hole layout is wrong
        shadowOf(Looper.getMainLooper()).idle()
        // The picked type's label is copied into the detail page's problem type field.
        assertEquals("Hole layout is wrong", child.findViewById<TextView>(R.id.tv_problem_type).text.toString())
        child.findViewById<AppCompatEditText>(R.id.edt_desc).setText("The green of hole 1 is off")
        child.findViewById<AppCompatButton>(R.id.btn_submit).performClick()
        awaitMain { activity.isFinishing }

        // posted groups recorded bodies by path; single() asserts that exactly one report was
        // sent.
        val report = servers.appApi.posted.getValue("problem/report").single().asJsonObject
        assertEquals("p11", report["problemId"].asString)
        assertEquals("The green of hole 1 is off", report["problem"].asString)
        // courseName is not typed anywhere in this flow; it is the one set in
        // GlobalParams.courseDetailsModel before the screen was built.
        assertEquals("Stand-in Links", report["courseName"].asString)
    }
}
