package com.jalsano.ui

import android.Manifest
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.jalsano.appPackages
import com.jalsano.jsAsCurrentContext
import com.jalsano.BleReactModule
import com.jalsano.MainApplication
import com.jalsano.R
import com.jalsano.data.GlobalParams
import com.jalsano.apiService.awaitMain
import com.jalsano.apiService.closedPortUrl
import com.jalsano.apiService.startStandIns
import com.jalsano.apiService.stopAll
import com.jalsano.locationService.LocationUpdateService
import com.jalsano.realm.RealmRoundDetailsModel
import com.jalsano.socket.SocketManager
import com.jalsano.ui.custom.CustomProgressDialog
import com.jalsano.ShadowArguments
import com.jalsano.ShadowSoLoader
import com.jalsano.TestReactModule
import com.jalsano.ui.fragments.bottomsheet.AddClubBottomSheetDialogFragment
import com.jalsano.ui.fragments.bottomsheet.EditWidgetsFragment
import com.jalsano.ui.fragments.main.DistancesFragment
import com.jalsano.ui.fragments.main.ScoreFragment
import com.jalsano.ui.fragments.main.SummeryFragment
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.jalsano.utils.PrefUtils
import com.facebook.react.bridge.ReactApplicationContext
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.henninghall.date_picker.DatePickerPackage
import com.sun.net.httpserver.HttpServer
import io.realm.Realm
import org.json.JSONArray
import org.json.JSONObject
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger

/** The round screen as JavaScript opens it: TestReactModule.reqOpenNew starts CourseMapActivity on a course. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowArguments::class, ShadowSoLoader::class],
    instrumentedPackages = ["com.facebook.react.bridge", "com.facebook.soloader"])
class CourseMapActivityTest {
    private val servers = startStandIns()
    private lateinit var screen: ActivityController<CourseMapActivity>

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
    private fun openRound(vararg more: Pair<String, Any?>): CourseMapActivity {
        val app = RuntimeEnvironment.getApplication() as MainApplication
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val js = app.jsAsCurrentContext()
        val course = JSONObject("""{"courseId":"SL0001","courseName":"Stand-in Links","userId":"000000000000000000000001",
            "selectedHole":1,"isNineHole":false,"roundType":"18 HOLES","teeBoxName":"Blue","languageCode":"en_us","totalYardsHole":[352,418]}""")
            .apply { more.forEach { (k, v) -> put(k, v) } }.toString()

        // reqOpenNew drops calls within 800 ms of the previous one, and the clock starts near 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        TestReactModule(js).reqOpenNew(course, """{"devices":[]}""", "token-alex", 2, true, 0)
        val intent = requireNotNull(shadowOf(app).nextStartedActivity)
        screen = Robolectric.buildActivity(CourseMapActivity::class.java, intent).setup()
        val activity = screen.get()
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
        awaitMain(20, Duration.ofMillis(100)) { storedRound() != null }
        activity.findViewById<View>(R.id.rl_drawer).performClick()
        activity.findViewById<View>(R.id.btn_end_round).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertNotNull(dialog.findViewById<View>(R.id.btn_yes))
        assertFalse(activity.isFinishing)
    }

    /** A member away from the screen when the leader ends the game is told once back, when the screen has resumed. */
    @Test
    fun gameEndedWhileTheScreenWasAwayIsShownOnReturn() {
        val activity = openRound("is_group" to true)
        awaitMain(20, Duration.ofMillis(100)) { storedRound() != null }
        GlobalParams.courseDetailsModel.is_creator = false // a member of the leader's team
        screen.pause()
        activity.isEndGame = true // as the team's gameover message sets it
        screen.resume()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        val titles = ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text.toString() }
        assertTrue(titles.toString(), "This Game is Ended by the Leader." in titles)
    }

    @Test
    fun destroyCourseMapActivityFromJsClosesTheRoundScreen() {
        val activity = openRound()
        BleReactModule((activity.application as MainApplication).jsAsCurrentContext()).destroyCourseMapActivity()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aNewLocationUpdatesTheDistancesPagesLongestDrive() {
        val activity = openRound()
        awaitMain(20, Duration.ofMillis(100)) { storedRound() != null }
        // 40.001 N is about 121 yards up hole 1 from its tee at 40.0 N, 75.0 W.
        LocationUpdateService.liveData.value = Location("gps").apply { latitude = 40.001; longitude = -75.0 }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("121", activity.findViewById<TextView>(R.id.tv_longest_drive).text.toString())
    }

    /** Score tab, + and save: Realm holds the hole, and in a team round the app API's round gets it over the socket. */
    @Test
    fun savedScoreIsStoredAndReachesTheTeamsRound() {
        val activity = openRound("is_group" to true)
        awaitMain(20, Duration.ofMillis(100)) { storedRound() != null }
        activity.findViewById<RecyclerView>(R.id.rv_menu).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val score = (shownPage(activity) as ScoreFragment).requireView()

        // Hole 1 is a par 4: the strokes start at par, + makes them 5.
        score.findViewById<View>(R.id.rl_plus).performClick()
        score.findViewById<View>(R.id.btn_save_score).performClick()
        val hole = { storedRound()!!.roundData!![0]!! }
        awaitMain(10, Duration.ofMillis(100)) { hole().strokes == 5 }
        assertEquals(1, hole().user_bogey)
        awaitMain { servers.appApi.rounds.values.single()["roundData"].asJsonArray[0].asJsonObject["strokes"].asInt == 5 }
    }

    /** Pausing a team round with a score the socket lost: Yes sends the team's scores again. */
    @Test
    fun pauseDialogsScoreSyncEndsWhenTheServerRefusesOrCannotBeReached() {
        val activity = openRound("is_group" to true)
        awaitMain(20, Duration.ofMillis(100)) { storedRound() != null && SocketManager.isConnected() }
        storedRound()!!.roundData!![0]!!.isSync = false // hole 1's score never reached the team
        activity.findViewById<View>(R.id.rl_drawer).performClick()
        drawFrames(activity)
        fun syncFromThePauseDialog() {
            val pause = activity.findViewById<View>(R.id.btn_pause_round)
            assertTrue(pause.isShown)
            pause.performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        fun progressShown() = ShadowDialog.getShownDialogs().any { it is CustomProgressDialog && it.isShowing }

        // A server that refuses them with a 400 is asked once more, and no more.
        val refusals = AtomicInteger()
        val refusing = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { refusals.incrementAndGet(); it.sendResponseHeaders(400, -1); it.close() }
            start()
        }
        try {
            GlobalParams.API_HOST = "http://127.0.0.1:${refusing.address.port}"
            syncFromThePauseDialog()
            awaitMain { refusals.get() >= 2 }
            val until = System.currentTimeMillis() + 1500
            awaitMain(5, Duration.ofMillis(100)) { System.currentTimeMillis() > until }
            assertEquals(2, refusals.get())
            assertFalse(progressShown())
        } finally {
            refusing.stop(0)
        }

        // A server that cannot be reached: the progress closes and the user is told.
        GlobalParams.API_HOST = closedPortUrl()
        syncFromThePauseDialog()
        awaitMain { !progressShown() }
        val toast = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.toast_text).text.toString()
        assertEquals(GlobalParams.languageModel?.no_internet_connection ?: "No Internet!", toast)
    }

    /** True Distance, added through Edit widgets, keeps its adjustment when switched to the straight line and back. */
    @Test
    fun trueDistanceWidgetKeepsItsAdjustmentWhenSwitchedBack() {
        val activity = openRound()
        awaitMain(20, Duration.ofMillis(100)) { storedRound() != null }
        // React hands its context to the app's packages as it starts; the widget's colours are read from it.
        val app = activity.application as MainApplication
        app.reactNativeHost.appPackages.filterIsInstance<DatePickerPackage>().single()
            .createNativeModules(app.reactNativeHost.reactInstanceManager.currentReactContext as ReactApplicationContext)
        fun tap(view: View) { assertTrue(view.isShown); view.performClick(); drawFrames(activity) }
        fun RecyclerView.item(title: String) = (0 until adapter!!.itemCount).map { findViewHolderForAdapterPosition(it)!!.itemView }
            .single { it.findViewById<TextView>(R.id.tv_edit_widgets_text).text.toString().equals(title, ignoreCase = true) }

        val widgets = activity.findViewById<RecyclerView>(R.id.rv_slide)
        tap(activity.findViewById(R.id.rl_arrow))
        tap(widgets.item("Edit widgets"))
        val sheet = activity.supportFragmentManager.fragments.single { it is EditWidgetsFragment } as EditWidgetsFragment
        val dialog = sheet.requireDialog()
        tap(dialog.findViewById<RecyclerView>(R.id.rv_add_widgets).item("True Distance"))
        tap(dialog.findViewById<RecyclerView>(R.id.rv_already_add).item("Leaderboard")) // two stay in the drawer's first row
        tap(dialog.findViewById(R.id.btn_save_score))
        tap(widgets.item("True Distance"))

        LocationUpdateService.liveData.value = Location("gps").apply { latitude = 40.001; longitude = -75.0 }
        drawFrames(activity)
        val adjustment = activity.findViewById<TextView>(R.id.tv_true_addition)
        val shown = adjustment.text.toString()
        assertTrue(shown.isNotEmpty())
        val modeSwitch = activity.findViewById<View>(R.id.view)
        tap(modeSwitch) // straight line
        tap(modeSwitch) // true distance
        assertEquals(shown, adjustment.text.toString())
    }

    /** Lets the main looper run 30 frames and draws each, as the screen does; drawers slide open on them. */
    private fun drawFrames(activity: CourseMapActivity) {
        val decor = activity.window.decorView
        val frame = Canvas(Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888))
        repeat(30) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); decor.draw(frame) }
    }

    @Test
    fun clubsPickedInTheAddClubSheetAreSaved() {
        val activity = openRound()
        val distances = shownPage(activity) as DistancesFragment
        // The add-club button opens the sheet once the user's club list has come.
        awaitMain(20, Duration.ofMillis(100)) { ViewModelProvider(activity)[ViewerViewModel::class.java].clubUpdateLiveData.value != null }
        distances.requireView().findViewById<View>(R.id.btn_add_club).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = distances.childFragmentManager.fragments.single { it is AddClubBottomSheetDialogFragment } as AddClubBottomSheetDialogFragment
        val clubs = sheet.requireDialog().findViewById<RecyclerView>(R.id.rv_dialog_club)
        clubs.measure(exactly(1080), exactly(1920)); clubs.layout(0, 0, 1080, 1920)

        clubs.getChildAt(0).performClick() // Driver
        clubs.getChildAt(1).performClick() // 7 Iron
        sheet.requireDialog().findViewById<View>(R.id.btn_save).performClick()
        awaitMain { !sheet.isAdded }
        val saved = servers.appApi.userFor("token-alex")!!["selected_golfclub_ids"].asJsonArray.map { it.asJsonObject }
        assertEquals(listOf("c1" to 230.0, "c2" to 150.0), saved.map { it["clubId"].asString to it["distance"].asDouble })
    }

    @Test
    fun continueRoundOnACombinedCourseStartsTheRoundOfItsSecondNine() {
        val nine = "SN0009" to "Stand-in Nine"
        val activity = openRound("courseId" to nine.first, "courseName" to nine.second, "s1" to nine.second, "city" to "Springfield",
            "isCombine" to true, "combineCourseId" to nine.first, "combineCourseName" to nine.second, "totalYardsHole" to JSONArray(List(9) { 350 }))
        awaitMain(20, Duration.ofMillis(100)) { storedRound() != null }
        activity.findViewById<RecyclerView>(R.id.rv_menu).findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        shownPage(activity)!!.requireView().findViewById<View>(R.id.btn_continue_round).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.button1).performClick() // Yes

        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val screen = Robolectric.buildActivity(CombineCourseMapActivity::class.java, intent).setup()
        // The combined round joins the nine holes played with the nine of the next course; once the screen has it,
        // a resume opens the combined screen.
        awaitMain(20, Duration.ofMillis(100)) { PrefUtils().getCourseDetails(activity)?.contains("\"isCombineActivated\":true") == true }
        val round = storedRound()!!
        assertEquals((1..9).toList() + (1..9), round.roundData!!.map { it.hole })
        assertEquals(round._id, servers.appApi.rounds.values.last()["_id"].asString)
        screen.pause().stop().destroy() // closes its socket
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

    /** The round stored in Realm, once the app API has created it. */
    private fun storedRound(): RealmRoundDetailsModel? = Realm.getDefaultInstance().where(RealmRoundDetailsModel::class.java).findFirst()

    private fun shownPage(activity: CourseMapActivity): Fragment? =
        activity.supportFragmentManager.fragments.singleOrNull { it.isResumed && it.view?.isShown == true && it.id != R.id.device_fragment_container }
}
