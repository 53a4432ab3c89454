package com.jalsano.ui

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.jalsano.BleReactModule
import com.jalsano.JsContext
import com.jalsano.R
import com.jalsano.apiService.startStandIns
import com.jalsano.apiService.stopAll
import com.jalsano.ShadowSoLoader
import com.jalsano.TestReactModule
import com.jalsano.data.CourseDetailsModel
import com.jalsano.realm.RealmRoundDetailsModel
import com.jalsano.ui.fragments.combine.CombineScoreCardFragment
import com.jalsano.ui.fragments.combine.CombineScoreFragment
import com.jalsano.utils.PrefUtils
import com.google.gson.Gson
import io.realm.Realm
import java.time.Duration
import org.json.JSONArray
import org.json.JSONObject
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
import org.robolectric.shadows.ShadowSystemClock

/** JS resumes a combined round: the combined-course screen opens with the saved course and shows its tabs. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowSoLoader::class], instrumentedPackages = ["com.facebook.soloader"])
class CombineCourseMapActivityTest {
    private val servers = startStandIns()

    @After
    fun stopStandIns() = servers.stopAll()

    /** JavaScript closes the combined screen before its location service starts, 2.5 s after create. */
    @Test
    fun combinedScreenClosedBeforeItsLocationServiceStartsIsDestroyed() {
        val screen = Robolectric.buildActivity(CombineCourseMapActivity::class.java).setup()
        BleReactModule(JsContext(RuntimeEnvironment.getApplication())).destroyCombineCourseMapActivity()
        assertTrue(screen.get().isFinishing)
        screen.pause().stop().destroy()
        assertTrue(screen.get().isDestroyed)
    }

    @Test
    fun reqResumeOfACombinedRoundOpensTheCombinedScreenWithItsTabs() {
        val app = RuntimeEnvironment.getApplication()
        val course = CourseDetailsModel(
            courseId = "SL0001", combineCourseId = "SL0001", courseName = "Stand-in Links", city = "Springfield",
            lat = 40.0035, lng = -74.997, isNineHole = false,
            roundId = "r1", totalHole = 2, isCombine = true, isCombineActivated = true, isSubscriptionAvailable = true
        )
        PrefUtils().saveCourseDetails(Gson().toJson(course), app)
        // The saved round as the app API gives it: nine holes of the first course, then the two of the combined one.
        val holes = JSONArray((1..11).map { n ->
            JSONObject(mapOf("_id" to "h$n", "roundId" to "r1", "hole" to n, "par" to 4, "isCompleted" to false, "allShots" to JSONArray())
                + (listOf("strokes", "putts", "fairwayLeft", "fairwayCenter", "fairwayRight")
                    + listOf("green", "left", "right", "long", "short").map { "approach_position_$it" }).associateWith { 0 })
        })
        // The first hole is played: par in four, its drive left of the fairway.
        holes.getJSONObject(0).put("isCompleted", true).put("strokes", 4).put("putts", 2).put("isFairwaysGiven", true).put("fairwayLeft", 1)
        Realm.getDefaultInstance().executeTransaction {
            it.createObjectFromJson(RealmRoundDetailsModel::class.java, JSONObject(mapOf("_id" to "r1", "roundData" to holes,
                "user_profile" to JSONObject(mapOf("first_name" to "Alex", "last_name" to "Fairway")))
                + (listOf("ace", "albatross", "eagle", "birdie", "par", "bogey", "double_bogey", "triple_bogey", "over",
                    "fairwayLeft", "fairwayCenter", "fairwayRight").map { "total_$it" }
                    + listOf("green", "left", "right", "long", "short").map { "approach_position_${it}_percentage" })
                    .associateWith { 0 }))
        }
        PrefUtils().saveRoundId("r1", app)

        // reqResume drops calls within 800 ms of the last one (uptime starts near 0 on the JVM)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        TestReactModule(JsContext(app)).reqResume("{\"devices\":[]}", "token-alex", 0, true, "en_us", 0)

        val intent = shadowOf(app).nextStartedActivity
        assertEquals(CombineCourseMapActivity::class.java.name, intent.component?.className)
        val screen = Robolectric.buildActivity(CombineCourseMapActivity::class.java, intent).setup()
        val activity = screen.get()
        // After 2.5 s the screen asks for the profile, then the course (elevation, scorecard, GPS, vector); the answers
        // come on the main looper and the tabs with the last one.
        val menu = activity.findViewById<RecyclerView>(R.id.rv_menu)
        val until = System.currentTimeMillis() + 10_000
        while ((menu.adapter?.itemCount ?: 0) == 0 && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val tabs = (0 until menu.childCount).map { menu.getChildAt(it).findViewById<TextView>(R.id.menu_title).text.toString() }
        assertEquals(listOf("Distances", "Score", "Summary", "Scorecard", "Devices"), tabs)

        // The Score tab shows the score page.
        menu.getChildAt(1).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val pager = activity.findViewById<ViewPager2>(R.id.viewpager)
        assertEquals(1, pager.currentItem)
        assertTrue(activity.supportFragmentManager.fragments.single { it is CombineScoreFragment }.view!!.isShown)

        // The Scorecard tab counts no fairway hit for a drive left of it.
        menu.getChildAt(3).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val scorecard = activity.supportFragmentManager.fragments.single { it is CombineScoreCardFragment }.view!!
        assertTrue(scorecard.isShown)
        assertEquals("1", scorecard.findViewById<TextView>(R.id.tv_total_fairway).text.toString())
        assertEquals("0", scorecard.findViewById<TextView>(R.id.tv_total_hole_fairway).text.toString())
        screen.pause().stop().destroy() // closes its socket
    }
}
