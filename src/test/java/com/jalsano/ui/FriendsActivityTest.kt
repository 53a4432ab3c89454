package com.jalsano.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.ImageLoader
import com.jalsano.R
import com.jalsano.apiService.awaitMain
import com.jalsano.apiService.startStandIns
import com.jalsano.apiService.stopAll
import com.jalsano.data.CourseDetailsModel
import com.jalsano.data.FriendsSearchModel
import com.jalsano.data.GlobalParams
import io.realm.Realm
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Avatars load through an image loader that answers 404 itself, so no test reaches the hosts the adapters name. */
fun offlineImages() = Coil.setImageLoader(ImageLoader.Builder(RuntimeEnvironment.getApplication()).okHttpClient(
    OkHttpClient.Builder().addInterceptor { chain ->
        Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(404).message("offline")
            .body("".toResponseBody()).build()
    }.build()).build())

/**
 * Measure spec that forces a view to exactly px pixels. Measuring and laying out a RecyclerView
 * with it binds and attaches rows, so getChildAt can see them without waiting for a frame.
 */
fun exactly(px: Int) = View.MeasureSpec.makeMeasureSpec(px, View.MeasureSpec.EXACTLY)

/** The friends screen opens on "my friends" and lists the user's friends from the app API. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class FriendsActivityTest {
    private val servers = startStandIns()

    @After
    fun stop() = servers.stopAll()

    @Test
    fun myFriendsListsTheFriendsTheApiReturns() {
        // Coil's image loader is process-wide, so it is replaced before the activity binds any row
        // that loads an avatar.
        offlineImages()
        Realm.init(RuntimeEnvironment.getApplication()) // as MainApplication does
        // GlobalParams is static state shared by all tests in the process, so each test sets the
        // course model again before building the screen.
        GlobalParams.courseDetailsModel = CourseDetailsModel(accessToken = "token-alex").apply { isDarkMode = 1 }
        val activity = Robolectric.buildActivity(FriendsActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_friends)
        awaitMain { list.adapter!!.itemCount == 2 }
        // Rows are only attached after a layout pass, so measure and layout must come before
        // reading child views.
        list.measure(exactly(1080), exactly(1920)); list.layout(0, 0, 1080, 1920)
        // Children are read in attached order, which here follows adapter positions 0 and 1.
        val names = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_friends_name).text.toString() }
        assertEquals(listOf("Sam Green", "Kim Bunker"), names)
    }

    @Test
    fun sendHandsThePicksOnAndClosesTheScreen() {
        offlineImages()
        Realm.init(RuntimeEnvironment.getApplication())
        GlobalParams.courseDetailsModel = CourseDetailsModel(accessToken = "token-alex").apply { isDarkMode = 1 }
        val picked = ArrayList<String>()
        // addFriendListener is a static field on FriendsActivity, so it is set before the screen
        // is built and cleared again after the screen is destroyed.
        FriendsActivity.addFriendListener = object : FriendsActivity.AddFriendListener {
            override fun addFriend(friend: ArrayList<FriendsSearchModel.Data>) { friend.mapTo(picked) { it.name } }
        }
        val screen = Robolectric.buildActivity(FriendsActivity::class.java).setup()
        val list = screen.get().findViewById<RecyclerView>(R.id.rv_friends)
        awaitMain { list.adapter!!.itemCount == 2 }
        list.measure(exactly(1080), exactly(1920)); list.layout(0, 0, 1080, 1920)
        // Child 1 is the second row, which the first test shows to be Kim Bunker; only this row's
        // add button is tapped.
        list.getChildAt(1).findViewById<View>(R.id.btn_add_friends).performClick()
        screen.get().findViewById<View>(R.id.btn_done).performClick()
        assertTrue(screen.get().isFinishing)
        // picked is only checked after destroy, so the assertion covers everything the screen
        // hands to the listener up to and including its teardown.
        screen.destroy() // as the system does once the screen has finished
        // Clearing the static listener keeps later tests from calling into this test's list.
        FriendsActivity.addFriendListener = null
        assertEquals(listOf("Kim Bunker"), picked)
    }
}
