package com.jalsano.ui

import android.Manifest
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.jalsano.jsAsCurrentContext
import com.jalsano.MainApplication
import com.jalsano.R
import com.jalsano.apiService.awaitMain
import com.jalsano.apiService.startStandIns
import com.jalsano.apiService.stopAll
import com.jalsano.realm.RealmRoundDetailsModel
import com.jalsano.ShadowArguments
import com.jalsano.ShadowSoLoader
import com.jalsano.TestReactModule
import com.jalsano.ui.fragments.main.DistancesFragment
import com.jalsano.ui.fragments.main.ScoreFragment
import com.jalsano.ui.fragments.main.SummeryFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import io.realm.Realm
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The round screen as JavaScript opens it: TestReactModule.reqOpenNew starts CourseMapActivity on a course. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowArguments::class, ShadowSoLoader::class],
    instrumentedPackages = ["com.facebook.react.bridge", "com.facebook.soloader"])
class CourseMapActivityTest {
    private val servers = startStandIns()

    /** The in-memory Realm outlives a test: a round left there would be offered for resuming. */
    @After
    fun stop() {
        servers.stopAll()
        Realm.getDefaultInstance().executeTransaction { it.deleteAll() }
    }

    @Test
    fun reqOpenNewShowsTheRoundTabsAndATabShowsItsPage() {
        val activity = openRound()
        val tabs = activity.findViewById<RecyclerView>(R.id.rv_menu)
        val pager = activity.findViewById<ViewPager2>(R.id.viewpager)

        val titles = (0 until 5).map { tabs.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.menu_title).text.toString() }
        assertEquals(listOf("DISTANCES", "SCORE", "SUMMARY", "SCORECARD", "DEVICES"), titles.map { it.uppercase() })
        assertTrue(shownPage(activity) is DistancesFragment)

        tabs.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, pager.currentItem)
        assertTrue(shownPage(activity) is SummeryFragment)
    }

    /** Opens the round screen as JavaScript does and waits until the round's tabs and pages are loaded. */
    private fun openRound(): CourseMapActivity {
        val app = RuntimeEnvironment.getApplication() as MainApplication
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val js = app.jsAsCurrentContext()
        val course = """{"courseId":"SL0001","courseName":"Stand-in Links","userId":"000000000000000000000001",
            "selectedHole":1,"isNineHole":false,"roundType":"18 HOLES","teeBoxName":"Blue","languageCode":"en_us","totalYardsHole":[352,418]}"""

        // reqOpenNew drops calls within 800 ms of the previous one, and the clock starts near 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        TestReactModule(js).reqOpenNew(course, """{"devices":[]}""", "token-alex", 2, true, 0)
        val intent = requireNotNull(shadowOf(app).nextStartedActivity)
        val activity = Robolectric.buildActivity(CourseMapActivity::class.java, intent).setup().get()
        val tabs = activity.findViewById<RecyclerView>(R.id.rv_menu)
        val pager = activity.findViewById<ViewPager2>(R.id.viewpager)
        // The tabs and pages come once the profile, the course and the new round have been loaded.
        awaitMain(20, Duration.ofMillis(100)) { tabs.adapter?.itemCount == 5 && pager.adapter != null }
        return activity
    }

    @Test
    fun drawersEndRoundButtonAsksWhetherToSaveTheRound() {
        val activity = openRound()
        // The round is stored once the app API has created it, after the weather has come.
        awaitMain(20, Duration.ofMillis(100)) { Realm.getDefaultInstance().where(RealmRoundDetailsModel::class.java).findFirst() != null }
        activity.findViewById<View>(R.id.rl_drawer).performClick()
        activity.findViewById<View>(R.id.btn_end_round).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertNotNull(dialog.findViewById<View>(R.id.btn_yes))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun aNewRoundUploadsItsCoursePicture() {
        openRound()
        val pictures = { synchronized(servers.appApi) { servers.appApi.posted["golfcourseimage/create"]?.deepCopy() } }
        // The viewer takes the picture on its next frame once the course is loaded; the upload runs off the main thread.
        awaitMain(20, Duration.ofMillis(100)) { pictures() != null }

        val picture = pictures()!!.single().asJsonObject
        assertEquals("SL0001", picture["courseId"].asString)
        assertTrue(picture["size"].asInt > 0)
    }

    @Test
    fun scoreShortcutOpensTheScoreSheetOnAFreshRound() {
        val activity = openRound()
        val shortcut = activity.findViewById<MotionLayout>(R.id.motion_score_shortcut)
        // The profile's score_suggestion moves the shortcut to its end state, where a tap is taken.
        awaitMain(20, Duration.ofMillis(100)) { shortcut.currentState == shortcut.endState }

        activity.findViewById<View>(R.id.view_score_onclick).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(activity.findViewById<View>(R.id.nsv_bottom_sheet)).state)
        assertTrue(shownPage(activity) is ScoreFragment)
    }

    private fun shownPage(activity: CourseMapActivity): Fragment? =
        activity.supportFragmentManager.fragments.singleOrNull { it.isResumed && it.view?.isShown == true && it.id != R.id.device_fragment_container }
}
