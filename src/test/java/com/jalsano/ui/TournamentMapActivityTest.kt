package com.jalsano.ui

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.location.Location
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.jalsano.BleReactModule
import com.jalsano.JsContext
import com.jalsano.MainApplication
import com.jalsano.R
import com.jalsano.ShadowArguments
import com.jalsano.ShadowSoLoader
import com.jalsano.TestReactModule
import com.jalsano.apiService.awaitMain
import com.jalsano.apiService.startStandIns
import com.jalsano.apiService.stopAll
import com.jalsano.data.GlobalParams
import com.jalsano.ble.BleProvider
import com.jalsano.ble.FakePeripheral
import com.jalsano.ble.PlayerPlusBleWrite
import com.jalsano.jsAsCurrentContext
import com.jalsano.locationService.LocationUpdateService
import com.jalsano.ui.fragments.bottomsheet.EnterWeightHeightFragment
import com.jalsano.ui.fragments.tournament.TournamentDevicesFragment
import com.jalsano.ui.fragments.tournament.TournamentDistancesFragment
import com.jalsano.ui.fragments.tournament.TournamentLeaderBoardFragment
import com.jalsano.ui.fragments.tournament.TournamentScoreCardFragment
import com.jalsano.ui.fragments.tournament.TournamentScoreFragment
import com.jalsano.ui.fragments.tournament.TournamentScorecardWidgetFragment
import com.jalsano.utils.convertToByteArray
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import standin.StandInServers
import java.time.Duration
import java.util.UUID

/**
 * The React bridge and SoLoader packages are instrumented, so the listed shadows can stand in for
 * their classes during these tests.
 */
@RunWith(RobolectricTestRunner::class)
@Config(
    shadows = [ShadowArguments::class, ShadowSoLoader::class],
    instrumentedPackages = ["com.facebook.react.bridge", "com.facebook.soloader"]
)
class TournamentMapActivityTest {

    private lateinit var servers: StandInServers

    @Before
    fun setUp() {
        servers = startStandIns()
    }

    @After
    fun tearDown() {
        servers.stopAll()
    }

    @Test
    fun reqOpenTournamentOpensTheScreenWhichJoinsTheTournament() {
        // The first assertions check how the JavaScript arguments become intent extras. The round
        // is carried as a Serializable, so it is read back with getSerializableExtra.
        val intent = reqOpenTournament()
        assertEquals(TournamentMapActivity::class.java.name, intent.component?.className)
        assertEquals("TOUR01", intent.getStringExtra("tournament_id"))
        assertEquals("token-alex", intent.getStringExtra("accessToken"))
        assertEquals("en_us", intent.getStringExtra("language"))
        assertEquals("000000000000000000000001", intent.getStringExtra("userId"))
        assertEquals(2, intent.getSerializableExtra("round_sequence"))
        assertEquals("4242", intent.getStringExtra("passCode"))

        // no lat/lng: the screen joins at once, without the weather
        val activity = Robolectric.buildActivity(TournamentMapActivity::class.java, intent).setup().get()
        // The tournament flag in GlobalParams is already set once setup() returns, before any
        // network answer.
        assertTrue(GlobalParams.isTournament)
        // The round and its scorecard details arrive asynchronously, so both are awaited before
        // reading them.
        awaitMain { activity.roundDetailsModel != null && activity.roundDetailsAllResponseModel != null }

        assertEquals("TOUR01", activity.roundDetailsModel?.tournament_id)
        assertEquals(2, activity.roundDetailsModel?.tournament_round_sequence)
        assertEquals("SL0001", GlobalParams.courseDetailsModel.courseId)
        // the scorecard details of round 2 list this player, and the leader board is built from them
        assertEquals(listOf("000000000000000000000001"), activity.roundDetailsAllResponseModel?.data?.map { it?.userId })
        // single() asserts that the leader board holds exactly one entry, built from the one
        // player in the round 2 details.
        assertEquals("000000000000000000000001", GlobalParams.leaderBoardList.single().userId)
    }

    @Test
    fun aScoreSavedOnTheScorePageIsPostedAndShownOnTheLeaderBoard() {
        val activity = Robolectric.buildActivity(TournamentMapActivity::class.java, reqOpenTournament()).setup().get()
        // The 3D viewer takes longer than the default wait, so this awaitMain gets its own count
        // and step.
        awaitMain(20, Duration.ofMillis(100)) { activity.isViewerLoaded }
        // Page 1 of the pager is the score page; idling afterwards lets the fragment be created
        // and resumed.
        activity.findViewById<ViewPager2>(R.id.viewpager).currentItem = 1
        shadowOf(Looper.getMainLooper()).idle()
        val page = activity.supportFragmentManager.fragments.filterIsInstance<TournamentScoreFragment>().single().requireView()

        // hole 1 is a par 4: the page starts at 4 strokes; one more and save
        assertEquals("Save hole 1", page.findViewById<TextView>(R.id.btn_save_score).text.toString())
        // One plus on a par 4 gives 5 strokes.
        page.findViewById<View>(R.id.rl_plus).performClick()
        // After the save, TOT becomes 1, which is 5 strokes minus par 4, and the leader board
        // below shows it as +1.
        page.findViewById<View>(R.id.btn_save_score).performClick()
        // the stand-in keeps the posted hole, and the refreshed scorecard details carry it
        awaitMain(20, Duration.ofMillis(100)) { activity.currentUserRoundDetailsModel?.TOT == 1 }

        // Tapping the total text opens the leader board as a dialog fragment, so its fields are
        // read from board.dialog.
        activity.findViewById<TextView>(R.id.tv_tot_text).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val board = activity.supportFragmentManager.fragments.filterIsInstance<TournamentLeaderBoardFragment>().single()
        assertEquals("+1", board.dialog!!.findViewById<TextView>(R.id.tv_tot).text.toString())
    }

    @Test
    fun theLaunchsPlayMakerIsOnTheDevicesPageAndItsWeightReachesJavaScript() {
        // The launch lists one PlayMaker with units 1 and is not connected; its _id is what the
        // JavaScript event must carry.
        val devices = """{"devices":[{"_id":"dev-pm-1","slug":"playmaker_plus","androidSerialNumber":"22:33:44:55:66:77",
            "serialNumber":"PM0077","connected":false,"units":1}]}"""
        val activity = Robolectric.buildActivity(TournamentMapActivity::class.java, reqOpenTournament(devices)).setup().get()
        awaitMain(20, Duration.ofMillis(100)) { activity.isViewerLoaded }
        // the devices page is the menu's entry 4
        tab(activity, 4).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<TournamentDevicesFragment>().single()
        val page = fragment.requireView()

        // With a PlayMaker among the launch's devices, tapping it shows the player layout and
        // leaves the no-device block hidden.
        page.findViewById<View>(R.id.rl_play_maker).performClick()
        assertTrue(page.findViewById<View>(R.id.layout_player).isShown)
        assertEquals(View.GONE, page.findViewById<View>(R.id.cl_no_device).visibility)

        // units 1: kilograms, sent on in pounds
        page.findViewById<View>(R.id.cl_weight).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The weight sheet is a child of the devices fragment, not of the activity, so it is found
        // in that fragment's childFragmentManager.
        val sheet = fragment.childFragmentManager.fragments.filterIsInstance<EnterWeightHeightFragment>().single().dialog!!
        // 70 kg is about 154.3 lb; the event below expects 154.
        sheet.findViewById<EditText>(R.id.edt_weight).setText("70")
        sheet.findViewById<View>(R.id.btn_save).performClick()
        // js records every event sent to JavaScript, so this waits until a playmaker_weight action
        // is among them.
        awaitMain(10, Duration.ofMillis(100)) { js.events("onNativeAction").any { it.getString("action") == "playmaker_weight" } }
        val sent = js.events("onNativeAction").single { it.getString("action") == "playmaker_weight" }
        // The id is the device's _id from the launch JSON, not its serial number.
        assertEquals("dev-pm-1", sent.getString("id"))
        assertEquals(154, sent.getInt("data"))
    }

    @Test
    fun aHoleTappedOnTheScorecardPageBecomesCurrentOnTheScorePageAndTheSheetShowsAllScorecards() {
        val activity = Robolectric.buildActivity(TournamentMapActivity::class.java, reqOpenTournament()).setup().get()
        // The scorecard rows are built from the round details, so those must be present as well as
        // the viewer.
        awaitMain(20, Duration.ofMillis(100)) { activity.isViewerLoaded && activity.roundDetailsAllResponseModel != null }
        tab(activity, 3).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val rows = activity.supportFragmentManager.fragments.filterIsInstance<TournamentScoreCardFragment>().single()
            .requireView().findViewById<RecyclerView>(R.id.rv_scorecard_summery)
        // Rows appear asynchronously after the page opens, so the wait is on the attached child
        // count.
        awaitMain { rows.childCount == 2 }

        // Tapping the row at index 1 makes hole index 1 current and moves the pager to the score
        // page, as the next three checks show.
        rows.getChildAt(1).performClick()
        awaitMain { activity.courseCurrentHoleIndex == 1 }
        assertEquals(1, activity.findViewById<ViewPager2>(R.id.viewpager).currentItem)
        assertTrue(activity.isScoreSectionOpened)

        // The view-all button opens every scorecard in a TournamentScorecardWidgetFragment dialog.
        activity.findViewById<View>(R.id.btn_view_all_scorecard).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.fragments.filterIsInstance<TournamentScorecardWidgetFragment>().single().dialog!!.isShowing)
    }

    @Test
    fun theStandInsProfileShowsOnTheScorePageAndItsUnitsAreTheUsers() {
        servers.appApi.userFor("token-alex")!!["customize_settings"].asJsonObject.addProperty("metrics", "meters")
        val activity = Robolectric.buildActivity(TournamentMapActivity::class.java, reqOpenTournament()).setup().get()
        awaitMain(20, Duration.ofMillis(100)) { activity.isViewerLoaded }
        tab(activity, 1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val page = activity.supportFragmentManager.fragments.filterIsInstance<TournamentScoreFragment>().single().requireView()

        assertEquals("Alex F.", page.findViewById<TextView>(R.id.tv_profile_name).text.toString())
        // The units are checked in GlobalParams, which the screen fills from the user's settings.
        assertEquals("meters", GlobalParams.userSettingModel.metrics)
    }

    @Test
    fun aShotStartedLoggedAndResetOnTheDistancesPageReachesTheTournamentRound() {
        // the stand-in user plays with the driver
        servers.appApi.userFor("token-alex")!!.add("selected_golfclub_ids", JsonParser.parseString("""[{"clubId":"c1"}]"""))
        val activity = Robolectric.buildActivity(TournamentMapActivity::class.java, reqOpenTournament()).setup().get()
        awaitMain(20, Duration.ofMillis(100)) { activity.isViewerLoaded && activity.roundDetailsAllResponseModel != null }
        val page = activity.supportFragmentManager.fragments.filterIsInstance<TournamentDistancesFragment>().single().requireView()
        val hole = { synchronized(servers.appApi) { servers.appApi.tournamentRounds.values.single()["roundData"].asJsonArray[0].asJsonObject.deepCopy() } }

        // Start shot near hole 1's tee, then about 90 yards up the hole a club and Log
        fix(40.0002, -75.0)
        // Start shot is tapped with the fix near hole 1's tee, so that position becomes the custom
        // start.
        page.findViewById<View>(R.id.btn_start_shot).performClick()
        awaitMain(10, Duration.ofMillis(100)) { hole()["isCustomStartLocation"]?.asBoolean == true && activity.currentUserRoundDetailsModel?.roundData?.get(0)?.isCustomStartLocation == true }
        assertEquals(40.0002, hole()["startLat"].asDouble, 1e-9)
        // The second fix is 0.0008 degrees of latitude north of the start, about 89 m.
        fix(40.001, -75.0)
        val clubs = page.findViewById<ViewPager2>(R.id.viewpager_select_club)
        // Club cards are created asynchronously inside the club pager, so the first card is
        // awaited before it is tapped.
        awaitMain(10, Duration.ofMillis(100)) { clubs.findViewById<View>(R.id.cl_1) != null }
        clubs.findViewById<View>(R.id.cl_1).performClick()
        val logClub = page.findViewById<View>(R.id.btn_log_club)
        // The Log button is checked to be on screen once a club has been picked.
        assertTrue(logClub.isShown)
        logClub.performClick()
        awaitMain(10, Duration.ofMillis(100)) { hole()["allShots"].asJsonArray.size() == 1 }
        val shot = hole()["allShots"].asJsonArray[0].asJsonObject
        assertEquals("c1", shot["clubId"].asString)
        // A shot logged between two different fixes has a positive distance.
        assertTrue(shot["distance"].asDouble > 0)

        // the refreshed round lists the shot on the page; its reset removes it
        val rows = page.findViewById<RecyclerView>(R.id.rv_shot_tracking)
        // The logged shot for club c1 is listed on the page as Driver once the refreshed round
        // arrives.
        awaitMain(10, Duration.ofMillis(100)) { rows.getChildAt(0)?.findViewById<TextView>(R.id.tv_club_name)?.text?.toString() == "Driver" }
        rows.getChildAt(0).findViewById<View>(R.id.btn_reset).performClick()
        awaitMain(10, Duration.ofMillis(100)) { hole()["allShots"].asJsonArray.size() == 0 }
    }

    @Test
    fun aFixOnHole1ShowsTheDistancesToTheGreenSendsTheCenterToThePlayerPlusAndGivesTheTrueDistance() {
        // The pair is the screen after the Player+ has been connected and set up, and the fake
        // peripheral behind it.
        val (activity, player) = withConnectedPlayerPlus()
        val distances = PlayerPlusBleWrite.GolfDistanceDisplayServiceUUID

        // The fix is kept, so the expected middle distance can be computed from the same position.
        val at = fix(40.001, -75.0)
        val labels = listOf(R.id.tv_distance_front, R.id.tv_distance_middle, R.id.tv_distance_back).map { activity.findViewById<TextView>(it).text.toString().toInt() }
        // The middle label must equal the renderer's distance from the fix to the flag, truncated
        // by toInt.
        assertEquals(activity.course3DViewer!!.viewer.renderer.let { it.distance(at, it.flagLocationGPS).toInt() }, labels[1])
        // Front, middle and back labels must be in strictly increasing order.
        assertTrue(labels[0] < labels[1] && labels[1] < labels[2])
        // middle reads the last value written to the Player+'s middle-distance characteristic on
        // the fake GATT.
        val middle = { player.gatt!!.getService(UUID.fromString(distances)).getCharacteristic(UUID.fromString(PlayerPlusBleWrite.MiddleDistWriteCharacterUUID)).value }
        awaitMain { middle() != null }
        // The bytes written are the middle label passed through convertToByteArray, so the device
        // gets the same number the screen shows.
        assertArrayEquals(labels[1].convertToByteArray(), middle())
        val trueDistance = activity.supportFragmentManager.fragments.filterIsInstance<TournamentDistancesFragment>().single()
            .requireView().findViewById<TextView>(R.id.tv_true_center_distance)
        // The true center distance fills in later than the labels, so this waits until it parses
        // as a whole number.
        awaitMain { trueDistance.text.toString().toIntOrNull() != null }
    }

    @Test
    fun aDroppedPlayerPlusShowsTheReconnectBlockWhoseReconnectConnectsAgain() {
        val (activity, player) = withConnectedPlayerPlus()
        val page = activity.supportFragmentManager.fragments.filterIsInstance<TournamentDistancesFragment>().single().requireView()
        // The dropped GATT is kept so the reconnect can be told apart by identity below.
        val block = page.findViewById<View>(R.id.cl_reconnect_block)
        val dropped = player.gatt!!

        // The shadow's disconnection notice stands for the Player+ dropping; the screen shows the
        // reconnect block in answer.
        shadowOf(dropped).notifyDisconnection(player.address)
        awaitMain { block.visibility == View.VISIBLE }
        // The next wait requires a different GATT object than the dropped one and the block hidden
        // again.
        page.findViewById<View>(R.id.btn_reconnect).performClick()
        // a new connection to the Player+, and the block goes once it is connected
        awaitMain(10, Duration.ofMillis(100)) { player.gatt !== dropped && block.visibility == View.GONE }
    }

    @Test
    fun theDevicesPagesRegisterRequestShowsTheDialogWhoseOkSendsEvent304() {
        val activity = Robolectric.buildActivity(TournamentMapActivity::class.java, reqOpenTournament()).setup().get()
        // Only the round model is needed here, since the register request uses its _id.
        awaitMain(20, Duration.ofMillis(100)) { activity.roundDetailsModel != null }
        activity.supportFragmentManager.fragments.filterIsInstance<TournamentDevicesFragment>().single()
            .requireView().findViewById<View>(R.id.cl_add_device).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The dialog is the most recent one shown, taken from ShadowDialog rather than from a
        // fragment.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)

        // OK sends event 304 to JavaScript with the round's _id and then finishes the screen.
        dialog.findViewById<View>(R.id.btn_ok).performClick()
        val sent = js.events("onNativeAction").single { it.getInt("event") == 304 }
        assertEquals(activity.roundDetailsModel?._id, sent.getString("id"))
        assertTrue(activity.isFinishing)
    }

    /**
     * The screen opened at the course's position (the stand-in's weather comes with it) with a Player+ among the
     * launch's devices, the Player+ connected and set up by the screen.
     */
    private fun withConnectedPlayerPlus(): Pair<TournamentMapActivity, FakePeripheral> {
        // The Bluetooth permissions and an enabled adapter are prerequisites for the screen and
        // BleProvider to scan and connect.
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        val adapter = app.getSystemService(BluetoothManager::class.java).adapter
        shadowOf(adapter).setEnabled(true)
        // The fake Player+ offers the distance display service with the middle-distance
        // characteristic, which the distance test reads back.
        val player = FakePeripheral(adapter, "Player+ LE", "66:55:44:33:22:11", "PP1234",
            mapOf(PlayerPlusBleWrite.GolfDistanceDisplayServiceUUID to listOf(PlayerPlusBleWrite.MiddleDistWriteCharacterUUID)))
        // The device entry's androidSerialNumber is the fake's address, and the lat/lng passed
        // with it open the screen at the course's position.
        val intent = reqOpenTournament("""{"devices":[{"_id":"dev-pp-1","slug":"player_p","androidSerialNumber":"${player.address}",
            "serialNumber":"PP1234","units":0}]}""", 40.0035, -74.997)
        // The BLE module is bound to the same JsContext before the screen is built.
        BleReactModule(js).apply { initBLE(); setReactContext() }
        val activity = Robolectric.buildActivity(TournamentMapActivity::class.java, intent).setup().get()
        awaitMain(20, Duration.ofMillis(100)) { activity.isViewerLoaded }
        // The connect is started only after the viewer has loaded.
        BleProvider.connect(app, player.address, false)
        // the screen takes the Player+ 3 s after its services are found, then writes the hole to it
        awaitMain(20, Duration.ofMillis(100)) {
            // The wait ends once the speaker GATT is set, the hole write job has completed and no
            // settings or distance write is in progress, so later writes come from the test's own
            // fixes.
            activity.mSpeakerBluetoothGatt != null && activity.holeWriteJob?.isCompleted == true && !activity.settingsWriting && !activity.isDistanceWriting
        }
        return activity to player
    }

    /**
     * Posts a GPS fix to the location LiveData and idles the main looper, so observers have
     * handled it before the fix is returned.
     */
    private fun fix(latitude: Double, longitude: Double): Location {
        val location = Location("gps").apply { this.latitude = latitude; this.longitude = longitude }
        LocationUpdateService.liveData.value = location
        shadowOf(Looper.getMainLooper()).idle()
        return location
    }

    /** The menu's entry at that position, once a frame has laid the menu out. */
    private fun tab(activity: TournamentMapActivity, position: Int): View {
        // Idling 100 ms lets a frame lay the menu out; without it findViewHolderForAdapterPosition
        // can return null and the !! fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return activity.findViewById<RecyclerView>(R.id.rv_menu).findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Set by reqOpenTournament, so js.events is only valid in tests that have already called it.
     */
    private lateinit var js: JsContext

    /** TestReactModule.reqOpenTournament as JavaScript calls it: round 2 of TOUR01 with its pass code. */
    private fun reqOpenTournament(devices: String = "{\"devices\":[]}", lat: Double? = null, lng: Double? = null): Intent {
        // This class does not override the application in its Config, so the app is
        // MainApplication and the cast holds.
        val app = RuntimeEnvironment.getApplication() as MainApplication
        // Location permissions are granted before the screen starts, so its location handling is
        // not stopped by a permission check.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        js = app.jsAsCurrentContext()
        // The first test above checks how these arguments arrive as extras: TOUR01, token-alex,
        // en_us, the user id, round 2 and pass code 4242.
        TestReactModule(js).reqOpenTournament(
            "TOUR01", devices, "token-alex", 2, true, "en_us", "000000000000000000000001", 0, 2, "4242", lat, lng
        )
        // nextStartedActivity takes the intent the JavaScript call started, so each call is
        // consumed by exactly one read.
        return shadowOf(app).nextStartedActivity
    }
}
