package com.jalsano.ui

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.jalsano.JsContext
import com.jalsano.R
import com.jalsano.ShadowSoLoader
import com.jalsano.TestReactModule
import com.jalsano.apiService.awaitMain
import com.jalsano.apiService.startStandIns
import com.jalsano.apiService.stopAll
import com.jalsano.data.CourseDetailsModel
import com.jalsano.ui.fragments.history.HistoryScoreCardFragment
import com.jalsano.ui.fragments.history.HistoryScoreFragment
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
import standin.Exchange
import java.time.Duration

/**
 * JS opens a played round's history: the history screen loads the course and shows its tabs; a tab shows its page; a
 * score edited on the Score tab is saved to the round.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowSoLoader::class], instrumentedPackages = ["com.facebook.soloader"])
class HistoryCourseActivityTest {
    private val servers = startStandIns()

    @After
    fun stop() = servers.stopAll()

    @Test
    fun reqOpenHistoryShowsTheTabsAndTheChosenPageAndSavesAnEditedScore() {
        val app = RuntimeEnvironment.getApplication()
        offlineImages()
        // An ended round of the app API, its holes unscored, as a round screen posts it at its end.
        val ended = servers.appApi.handle(Exchange("POST", "/api/user-golf-round/multiple-round", emptyMap(), mapOf("x-access-token" to "token-alex"),
            """{"data":[{"courseId":"SL0001","courseName":"Stand-in Links","totalTime":30,"roundData":[{"hole":1,"par":4},{"hole":2,"par":3}]}]}"""))
        val roundId = JsonParser.parseString(ended.body).asJsonObject["data"].asJsonArray[0].asJsonObject["_id"].asString
        val course = CourseDetailsModel(courseId = "SL0001", courseName = "Stand-in Links", city = "Springfield",
            isNineHole = false, roundId = roundId, totalHole = 2, languageCode = "en_us")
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

        // Score tab: hole 1 scored with 2 strokes and saved.
        menu.getChildAt(1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val score = activity.supportFragmentManager.fragments.single { it is HistoryScoreFragment }.requireView()
        repeat(2) { score.findViewById<View>(R.id.rl_plus).performClick() }
        score.findViewById<View>(R.id.btn_save_score).performClick()
        awaitMain { servers.appApi.rounds.getValue(roundId)["roundData"].asJsonArray[0].asJsonObject["strokes"].asInt == 2 }
    }
}
