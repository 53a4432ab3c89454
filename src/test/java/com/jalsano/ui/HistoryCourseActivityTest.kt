package com.jalsano.ui

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.gson.Gson
import com.jalsano.JsContext
import com.jalsano.R
import com.jalsano.ShadowSoLoader
import com.jalsano.TestReactModule
import com.jalsano.apiService.awaitMain
import com.jalsano.apiService.startStandIns
import com.jalsano.apiService.stopAll
import com.jalsano.data.CourseDetailsModel
import com.jalsano.ui.fragments.history.HistoryScoreCardFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** JS opens a played round's history: the history screen loads the course and shows its tabs; a tab shows its page. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowSoLoader::class], instrumentedPackages = ["com.facebook.soloader"])
class HistoryCourseActivityTest {
    private val servers = startStandIns()

    @After
    fun stop() = servers.stopAll()

    @Test
    fun reqOpenHistoryShowsTheTabsAndTheChosenPage() {
        val app = RuntimeEnvironment.getApplication()
        offlineImages()
        val course = CourseDetailsModel(courseId = "SL0001", courseName = "Stand-in Links", city = "Springfield",
            isNineHole = false, roundId = "r1", totalHole = 2, languageCode = "en_us")
        // reqOpenHistory drops calls within 800 ms of the previous one, and the clock starts near 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        TestReactModule(JsContext(app)).reqOpenHistory(Gson().toJson(course), "token-alex", true, 0)

        val intent = shadowOf(app).nextStartedActivity
        assertEquals(HistoryCourseActivity::class.java.name, intent.component?.className)
        val activity = Robolectric.buildActivity(HistoryCourseActivity::class.java, intent).setup().get()
        // The course requests (scorecard, GPS, vector) answer on the main looper; the tabs come with the last one.
        val menu = activity.findViewById<RecyclerView>(R.id.rv_menu)
        awaitMain { (menu.adapter?.itemCount ?: 0) == 5 }
        shadowOf(Looper.getMainLooper()).idle()
        val tabs = (0 until menu.childCount).map { menu.getChildAt(it).findViewById<TextView>(R.id.menu_title).text.toString() }
        assertEquals(listOf("Distances", "Score", "Summary", "Scorecard", "Devices"), tabs)

        menu.getChildAt(3).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3, activity.findViewById<ViewPager2>(R.id.viewpager).currentItem)
        val page = activity.supportFragmentManager.fragments.single { it is HistoryScoreCardFragment }
        assertTrue(page.isResumed && page.requireView().isShown)
    }
}
