/*
 * Runs a tournament round, starting from the launch extras, which onCreate copies into
 * GlobalParams before it binds the views and wires the view-model observers for scores, shots, BLE
 * callbacks and reconnection. Loading is a chain: profile, then weather and the tournament join,
 * then the course's scorecard, GPS and vector data; once all three strings exist, loadDataViewer
 * builds the tee, course and perimeter lists and starts the 3D viewer. Scores from the pages or
 * from a device are written into roundDetailsModel in place and sent as the whole round.
 * fetchTournamentDetails reloads every member's round, and from it the leaderboard, the header
 * score and the device score writes. Viewer distance callbacks feed the Player+ and the Player+ 2
 * through cancellable IO jobs, which the isHoleWriting, isDistanceWriting and settingsWriting
 * flags keep from overlapping. The companion's instance, listener and type list are cleared in
 * onDestroy, but tournamentTypes keeps its value.
 */
package com.jalsano.ui

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothProfile
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.elritor.google.maps.android.PolyUtil
import com.elritor.viewer.Course3DRendererBase
import com.elritor.viewer.Course3DViewer
import com.elritor.viewer.HoleWithinCourse
import com.elritor.viewer.common.Viewer
import com.facebook.react.ReactActivity
import com.facebook.react.bridge.Arguments
import com.google.gson.JsonObject
import com.jalsano.BleReactModule
import com.jalsano.R
import com.jalsano.apiService.CustomApiCall
import com.jalsano.apiService.CustomApiCallWithHeader
import com.jalsano.apiService.EndPoints
import com.jalsano.ble.BleDeviceReadModel
import com.jalsano.ble.BleProvider
import com.jalsano.ble.DeviceConnectionGattModel
import com.jalsano.ble.DeviceCourseDataModel
import com.jalsano.ble.PlayerPlus2BleWrite
import com.jalsano.ble.PlayerPlusBleWrite
import com.jalsano.data.CourseDetailsModel
import com.jalsano.data.CourseGpsModel
import com.jalsano.data.CurrentWeatherDataModel
import com.jalsano.data.DeviceDetailsModel
import com.jalsano.data.DeviceSlug
import com.jalsano.data.GlobalConstants
import com.jalsano.data.GlobalParams
import com.jalsano.data.GolfClubModel
import com.jalsano.data.GpsVectorDetailsResponseModel
import com.jalsano.data.HoleParLiveDataModel
import com.jalsano.data.LanguageModel
import com.jalsano.data.LanguageModelExtras
import com.jalsano.data.LatLng
import com.jalsano.data.LeaderBoardDataModel
import com.jalsano.data.MenuDataModel
import com.jalsano.data.ReconnectStatus
import com.jalsano.data.RoundDetailsModel
import com.jalsano.data.ScoreDataModel
import com.jalsano.data.TournamentRoundDataModel
import com.jalsano.data.TournamentRoundDetailsAllResponseModel
import com.jalsano.data.TournamentTypesEnum
import com.jalsano.data.UserProfileResponseModel
import com.jalsano.locationService.LocationUpdateService
import com.jalsano.socket.SocketManager
import com.jalsano.socket.SocketManager.SocketStatus
import com.jalsano.ui.adapter.MenuAdapter
import com.jalsano.ui.adapter.MenuViewPagerAdapter
import com.jalsano.ui.adapter.TournamentRoundAdapter
import com.jalsano.ui.custom.CustomProgressDialog
import com.jalsano.ui.fragments.tournament.TournamentDevicesFragment
import com.jalsano.ui.fragments.tournament.TournamentDistancesFragment
import com.jalsano.ui.fragments.tournament.TournamentLeaderBoardFragment
import com.jalsano.ui.fragments.tournament.TournamentScoreCardFragment
import com.jalsano.ui.fragments.tournament.TournamentScoreFragment
import com.jalsano.ui.fragments.tournament.TournamentScorecardWidgetFragment
import com.jalsano.ui.fragments.tournament.TournamentSummeryFragment
import com.jalsano.ui.viewmodel.TournamentViewerViewModel
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.jalsano.utils.MyUtils
import com.jalsano.utils.TrueDistanceCalculation
import com.jalsano.utils.UrlBuilder
import com.jalsano.utils.WeatherProvider
import com.jalsano.utils.getPosModel
import com.jalsano.utils.isPtsCheck
import com.jalsano.utils.metersToYards
import com.jalsano.utils.showToast
import com.jalsano.utils.toJson
import com.jalsano.utils.toMeters
import io.invertase.firebase.common.SharedUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.roundToInt
import org.json.JSONObject

/**
 * The tournament round screen: CourseMapActivity's viewer, location, BLE and socket work, with
 * scores kept on the server (tournament join, hole updates, scorecard details) instead of Realm.
 */
class TournamentMapActivity : ReactActivity() {

    var course3DViewer: Course3DViewer? = null
    var llDistances: LinearLayoutCompat? = null
    var tvFront: TextView? = null
    var tvCenter: TextView? = null
    var tvBack: TextView? = null
    var tvDrivingDistance: TextView? = null
    var tvTotalLogClub: TextView? = null
    var tvTotText: TextView? = null
    var clTrack: ConstraintLayout? = null
    var btnStartShot: AppCompatButton? = null
    var btnShortcutTrack: AppCompatButton? = null
    /**
     * Bound in init. onClicks and any other access must come after init, or the lateinit read
     * throws.
     */
    lateinit var btnPauseRound: AppCompatButton
    internal var ivPauseFlyOver: ImageView? = null
    var selectClubViewPager: ViewPager2? = null
    var rgScorecardHoleType: RadioGroup? = null
    var leaderBoardTypeAdapter: TournamentRoundAdapter? = null
    var selectedShortCutCl: ConstraintLayout? = null
    /**
     * init fills this with the course-text layout and then the distance layout. The track button
     * cycles through them in that order, and selectedShortCutCl starts at the first.
     */
    var listOfShortcuts = ArrayList<ConstraintLayout>()
    var progressBar: CustomProgressDialog? = null
    private var viewPager: ViewPager2? = null
    private var deviceContainer: FragmentContainerView? = null
    private var btnViewAllScorecard: AppCompatButton? = null
    private var rvSelectMenu: RecyclerView? = null
    private var selectMenuAdapter: MenuAdapter? = null
    private val menuItemList: ArrayList<MenuDataModel> = ArrayList()
    /**
     * The theme index from the isDarkMode extra: 0 selects AppTheme, 1 LightAppTheme and 2
     * ClassicAppTheme. It is also copied into courseDetailsModel.isDarkMode, which the menu items
     * read.
     */
    private var mode = 0

    var viewerViewModel: TournamentViewerViewModel? = null
    /**
     * Used only as a signal. Its observer ignores the Boolean and checks whether all three course
     * response strings below are present.
     */
    val onPrepareViewerLiveData = MutableLiveData<Boolean>()
    /**
     * Each of these three strings stays null until its course endpoint has answered, and
     * loadDataViewer needs all three of them.
     */
    var strCourseScoreCardApiResponse: String? = null
    var strCourseGPSDetailsAPIResponse: String? = null
    var strCourseGPSVectorDetailsApiResponse: String? = null
    /**
     * One entry per hole of the course, indexed like courseCurrentHoleIndex. Its size sets
     * holeLast, and its front, center and back points are used when the user is away from the
     * course.
     */
    var courseGpsList: ArrayList<CourseGpsModel.GPS> = ArrayList()
    var weatherDataModel: CurrentWeatherDataModel? = null
    private val trueDistanceCalculation = TrueDistanceCalculation()
    // True-Distance's offset to the last center distance
    private var value = 0.0

    // tournament round of this user, the copy scores are written to
    var roundDetailsModel: TournamentRoundDetailsAllResponseModel.Data? = null
    // every member's round of the last scorecard details, and this user's entry in it
    var roundDetailsAllResponseModel: TournamentRoundDetailsAllResponseModel? = null
    /**
     * This user's entry in the latest details answer, replaced on every fetch.
     * calculateHeaderScore prefers it, whereas score writes go to roundDetailsModel.
     */
    var currentUserRoundDetailsModel: TournamentRoundDetailsAllResponseModel.Data? = null
    /**
     * R1 up to the current round sequence, built by applyTournamentCourse for the leaderboard
     * sheet.
     */
    private val roundSequenceList = ArrayList<TournamentRoundDataModel>()

    /**
     * One tee per hole, at the tee order the round uses, with tee 1 where that tee is missing.
     * Distances and the tee-based viewer position read it by courseCurrentHoleIndex.
     */
    val teeBoxLocationList: ArrayList<LatLng> = ArrayList()
    /**
     * Tee 1 of each hole, whatever tee order the round uses. Only auto-advance uses it, to test
     * nearness to the next hole.
     */
    private val autoHoleTeeBoxLocationList: ArrayList<LatLng> = ArrayList()
    /**
     * One outline per hole in the vector data's hole order. A hole without a perimeter keeps an
     * empty list, so the index still matches the hole index.
     */
    val perimeterArrayList: ArrayList<ArrayList<LatLng>> = ArrayList()
    /**
     * The course outline. While it is empty, isInTheCourse returns false, so the user counts as
     * off the course until the vector data has loaded.
     */
    private val backgroundList: ArrayList<LatLng> = ArrayList()
    /**
     * Par per hole index, taken from this user's round. It is handed to the viewer and serves as
     * the fallback par for device writes and for updateScore.
     */
    private var parData: ArrayList<Int> = ArrayList()

    var currentLocation: Location? = null
    var currentLat = 0.0
    var currentLon = 0.0
    var tapStartLocation: Location? = null
    /**
     * The viewer's raw green distances, stored without the True-Distance offset that the labels
     * and the device models get.
     */
    var front = 0
    var center = 0
    var back = 0
    /**
     * Read by writeDistances at write time, then rounded and converted to each device's unit.
     */
    var drivingDistance = 0.0F
    var currentUserDrivingDistance = 0.0F
    var totalLoggedClub = 0
    /**
     * 0-based and set by the viewer's hole-change listener, so hole 1 is index 0. roundData,
     * parData, the tee lists and courseGpsList are all read at this index.
     */
    var courseCurrentHoleIndex = 0
    /**
     * holeStart and holeLast form a half-open range of hole indices. A back nine of 18 gives 9 and
     * 18, and a front nine gives 0 and 9.
     */
    var holeStart = 0
    var holeLast = 0
    var isUserInCourse = false
    var isViewerLoaded = false
    var isHoleLoaded = false
    var isTapPresentOnViewer = false
    /**
     * While this is true, the location observer drops new fixes instead of queuing them. onDestroy
     * sets it to true so that no fix is handled after teardown.
     */
    var isLocationFunctionExecuting = false
    /**
     * Set by onResume and onPause. startBackgroundDataChange works only while this is false.
     */
    var isActivityRunning = true
    /**
     * Copied from the autoHoleAdvance setting. onStartAutoAdvance clears it when it starts the
     * confirmation timer, so further fixes cannot start a second timer.
     */
    var isAutoAdvancedEnable = false
    var isScoreSectionOpened = false
    var isPauseFlyOver = false
    /**
     * Set again on each hole change, so the dynamic shortcut transition can play once per hole.
     */
    var oneTimeDynamicShortcutAnimation = true
    var isRoundEnding = false
    /**
     * When this is true, onDestroy skips the device mode change and the socket teardown.
     */
    var isDestroyManually = false
    var isConnectedSocket = true
    /**
     * Set the first time the socket drops, so onAllSocketObserver starts only one reconnect. This
     * class never clears it.
     */
    var connection = false

    // BLE
    val bleProvider = BleProvider
    var playerPlusBleWrite: PlayerPlusBleWrite? = null
    var playerPlusBleWrite2: PlayerPlus2BleWrite? = null
    var mSpeakerBluetoothGatt: BluetoothGatt? = null
    var mPlayerPlus2BluetoothGatt: BluetoothGatt? = null
    var mRingerBluetoothGatt: BluetoothGatt? = null
    var mSpeakerGoBluetoothGatt: BluetoothGatt? = null
    var playerPlusCourseDataModel: DeviceCourseDataModel? = null
    var playerPlus2CourseDataModel: DeviceCourseDataModel? = null
    /**
     * Cleared on every hole change.
     */
    var playerPlusStroke: Int? = null
    var playerPlusPutts: Int? = null
    var isFromPlayerPLus2 = false
    /**
     * The hole, distance and settings flags keep distance writes from interleaving with hole and
     * score writes. settingsWriting guards only the Player+, because writeDistance2 checks just
     * the hole and distance flags of the second device.
     */
    var isHoleWriting = false
    var isHoleWriting2 = false
    var isDistanceWriting = false
    var isDistanceWriting2 = false
    var settingsWriting = false
    /**
     * Each job is kept so that a newer write of the same kind, or a hole change, can cancel it
     * before it launches its own.
     */
    var holeWriteJob: Job? = null
    var holeWriteJob2: Job? = null
    var writeDistanceJob: Job? = null
    var writeDistanceJob2: Job? = null
    var writeAvgScoreJob: Job? = null
    var writeAvgScoreJob2: Job? = null
    /**
     * Lets a newer service discovery cancel a setup that is still running.
     */
    private var serviceDiscoveredJob: Job? = null
    /**
     * The pending reconnect attempt with its 10 s timeout. CONNECTED cancels it so that no TIMEOUT
     * follows.
     */
    private var reconnectJob: Job? = null
    private var registerDialog: Dialog? = null
    private var locationJob: Job? = null
    private var serviceIntent: Intent? = null
    private var observer: Observer<Location>? = null
    private var prepareObserver: Observer<Boolean>? = null
    /**
     * The auto-advance confirmation timer. A new one cancels the previous one, and onDestroy
     * cancels it as well.
     */
    private var autoHoleTimer: TournamentMapActivityAutoHoleTimer? = null
    private var animationStart: Animation? = null
    private var animationEnd: Animation? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // instance is set first and cleared in onDestroy, and the companion's bringToFront acts
        // only while it is set.
        instance = this
        GlobalParams.isTournament = true
        // The theme has to be applied before setContentView to affect the inflated views. A value
        // outside 0 to 2 applies no theme here.
        mode = intent.extras?.getInt("isDarkMode", 0) ?: 0
        when (mode) {
            0 -> setTheme(R.style.AppTheme)
            1 -> setTheme(R.style.LightAppTheme)
            2 -> setTheme(R.style.ClassicAppTheme)
        }
        setContentView(R.layout.activity_tournament)
        // The order matters. init binds the views and fills GlobalParams before anything reads
        // them, and initViewModel must run before initBLE, initRegisterDialog and the listeners,
        // because they all observe viewerViewModel.
        init()
        initViewModel()
        initBLE()
        initRegisterDialog()
        onContinueRoundListener()
        initLocation()
        observeViewerResponseReady()
        onHoleChangeListener()
        distanceChangeListener()
        onHazardDistanceChangeListener()
        onClicks()
        lifecycleScope.launch { connectSocketAfterDelay() }
        // The device page is attached and the progress dialog is shown before the profile request
        // starts the load chain. loadDataViewer dismisses the dialog, and so do the failure paths.
        lifecycleScope.launch {
            attachDeviceFragment()
            progressBar?.show()
            userProfileApiCall()
        }
        // The React side can close the screen through this callback. It clears itself after
        // finish, and onDestroy clears it again.
        BleReactModule.finishCallback = object : BleReactModule.FinishCallback {
            override fun onFinished() {
                finish()
                BleReactModule.finishCallback = null
            }
        }
    }

    /** Reads the extras TestReactModule.reqOpenTournament writes into GlobalParams and binds the views. */
    private fun init() {
        // listOfTournamentTypes lives in the companion, so it is replaced here to drop the entries
        // an earlier screen added.
        GlobalParams.leaderBoardList.clear()
        listOfTournamentTypes = ArrayList()
        GlobalParams.reactContext = reactInstanceManager.currentReactContext
        val extras = intent.extras
        // A fresh model on every launch. The course fields are filled later by
        // applyTournamentCourse from the join answer.
        GlobalParams.courseDetailsModel = CourseDetailsModel()
        GlobalParams.courseDetailsModel.apply {
            tournamentId = extras?.getString("tournament_id") ?: ""
            accessToken = extras?.getString("accessToken")
            // golfMode defaults to 2, and roundSequence defaults to 1 when the extra is missing or
            // is not an Int.
            golfMode = extras?.getInt("golfMode") ?: 2
            isSubscriptionAvailable = extras?.getBoolean("isSubscriptionAvailable") ?: false
            languageCode = extras?.getString("language")
            userId = extras?.getString("userId")
            roundSequence = extras?.getSerializable("round_sequence") as? Int ?: 1
            passCode = extras?.getString("passCode")
            // lat and lng are null when the extra is missing or is not a Double, and
            // weatherThenJoin then joins without weather.
            lat = extras?.getSerializable("lat") as? Double
            lng = extras?.getSerializable("lng") as? Double
            isDarkMode = mode
        }
        // The language file the code names, as the other round screens load it for their fragments.
        GlobalParams.courseDetailsModel.languageCode?.let { code ->
            val json = resources.openRawResource(resources.getIdentifier(code, "raw", packageName)).bufferedReader().use { it.readText() }
            // Both label models are parsed from the same language file. Labels that LanguageModel
            // lacks, such as the stableford types, are read from the extras.
            GlobalParams.languageModel = MyUtils().getObjectFromJson(json, LanguageModel::class.java)
            GlobalParams.languageModelExtras = MyUtils().getObjectFromJson(json, LanguageModelExtras::class.java)
        }
        val devicesJson = extras?.getString("devices")
        if (devicesJson != null) {
            try {
                // Every device global is cleared first, so a device missing from this launch's
                // list cannot linger from an earlier screen.
                GlobalParams.mPlayerPlusDevice = null
                GlobalParams.mPlayerGoDevice = null
                GlobalParams.mRingerDevice = null
                GlobalParams.mPlayerPlus2Device = null
                GlobalParams.mPlayMakerDevice = null
                GlobalParams.deviceDetailsModel = MyUtils().getObjectFromJson(devicesJson, DeviceDetailsModel::class.java)
                // Each slug has to be the name of a DeviceSlug constant. A null or unknown slug
                // throws, the catch prints it, and the devices after it in the list stay
                // unassigned.
                GlobalParams.deviceDetailsModel?.devices?.forEach { device ->
                    when (DeviceSlug.valueOf(device.slug!!)) {
                        DeviceSlug.player_p -> GlobalParams.mPlayerPlusDevice = device
                        DeviceSlug.ringer -> GlobalParams.mRingerDevice = device
                        DeviceSlug.player_go -> GlobalParams.mPlayerGoDevice = device
                        DeviceSlug.player_p2 -> GlobalParams.mPlayerPlus2Device = device
                        DeviceSlug.playmaker_plus -> GlobalParams.mPlayMakerDevice = device
                        else -> {}
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        progressBar = CustomProgressDialog(this)
        course3DViewer = findViewById(R.id.course_3d_viewer)
        tvTotText = findViewById(R.id.tv_tot_text)
        llDistances = findViewById(R.id.ll_distances)
        tvFront = findViewById(R.id.tv_distance_front)
        tvCenter = findViewById(R.id.tv_distance_middle)
        tvBack = findViewById(R.id.tv_distance_back)
        tvDrivingDistance = findViewById(R.id.tv_driving_distance)
        tvTotalLogClub = findViewById(R.id.tv_shot_number)
        clTrack = findViewById(R.id.cl_track)
        btnStartShot = findViewById(R.id.btn_start_shot)
        btnShortcutTrack = findViewById(R.id.btn_track)
        btnPauseRound = findViewById(R.id.btn_pause_round)
        ivPauseFlyOver = findViewById(R.id.iv_pause_flyover)
        selectClubViewPager = findViewById(R.id.viewpager_select_club)
        rgScorecardHoleType = findViewById(R.id.rg_scorecard_hole_type)
        viewPager = findViewById(R.id.viewpager)
        deviceContainer = findViewById(R.id.device_fragment_container)
        btnViewAllScorecard = findViewById(R.id.btn_view_all_scorecard)
        rvSelectMenu = findViewById(R.id.rv_menu)
        selectMenuAdapter = MenuAdapter(menuItemList, object : MenuAdapter.MenuOnClickListener {
            override fun onMenuClick(position: Int) {
                // Entry 4 shows the devices page in place of the pager; entries below 4 go to selectMenu.
                if (position > -1 && position < menuItemList.size && !menuItemList[position].isClicked) {
                    // Clearing isScoreSectionOpened here lets auto-advance run again while the
                    // devices page is showing. Taps on the entry that is already selected, or on
                    // positions out of range, do nothing.
                    if (position == 4) {
                        isScoreSectionOpened = false
                        viewPager?.visibility = View.GONE
                        deviceContainer?.visibility = View.VISIBLE
                        menuItemList.forEachIndexed { index, item -> item.isClicked = index == position }
                        selectMenuAdapter?.notifyDataSetChanged()
                    } else if (position < 4) {
                        selectMenu(position)
                    }
                }
            }
        })
        rvSelectMenu?.adapter = selectMenuAdapter
        // The order sets the track button's cycle: course text first, then distances.
        listOfShortcuts.add(findViewById(R.id.cl_course_text))
        listOfShortcuts.add(findViewById(R.id.cl_distance))
        selectedShortCutCl = listOfShortcuts[0]
    }

    /**
     * The observers are bound to this activity's lifecycle. The start-shot, shot-log and reset
     * observers all change this user's round in place and then send it through holesUpdateApiCall.
     */
    private fun initViewModel() {
        viewerViewModel = ViewModelProvider(this)[TournamentViewerViewModel::class.java]
        viewerViewModel?.tournamentScoreUpdateLiveData?.observe(this) { holesUpdateApiCall(it) }
        // Shots of the distances page (and this screen's Start shot) change this user's round; the
        // changed hole, marked unsynced, goes to the tournament.
        viewerViewModel?.tournamentStartShotLiveData?.observe(this) { index ->
            val hole = roundDetailsModel?.roundData?.getOrNull(index) ?: return@observe
            val location = currentLocation ?: return@observe
            hole.startLat = location.latitude
            hole.startLon = location.longitude
            hole.isCustomStartLocation = true
            hole.is_sync = false
            holesUpdateApiCall(hole)
        }
        viewerViewModel?.tournamentShotLogLiveData?.observe(this) { shot ->
            val hole = roundDetailsModel?.roundData?.firstOrNull { it._id == shot.holeId } ?: return@observe
            hole.allShots.add(
                RoundDetailsModel.AllShot(
                    shot._id!!, shot.clubId, shot.club_name, (shot.distance ?: 0).toDouble(), shot.lat!!, shot.lng!!,
                    shot.short_title ?: "", shot.clubIconLight, shot.clubIconDark
                )
            )
            hole.is_sync = false
            holesUpdateApiCall(hole)
        }
        viewerViewModel?.tournamentShotResetLiveData?.observe(this) { index ->
            val hole = roundDetailsModel?.roundData?.getOrNull(index) ?: return@observe
            // Only the last shot is removed, and a hole with no shots sends nothing.
            if (hole.allShots.isNotEmpty()) {
                hole.allShots.removeAt(hole.allShots.lastIndex)
                hole.is_sync = false
                holesUpdateApiCall(hole)
            }
        }
        // A hole tapped on the scorecard page becomes the current hole, with the score entry selected.
        viewerViewModel?.onSelectScorecardHoleLiveData?.observe(this) {
            // it is a 1-based hole number. With courseCurrentHoleIndex 2 (hole 3), a tap on hole 3
            // leaves the viewer alone and only opens the score page.
            if (courseCurrentHoleIndex + 1 != it) setCurrentHole(it, false)
            selectMenu(1)
        }
        // false (End Round on the scorecard) opens the verify sheet; true (its Post Score) ends the round.
        viewerViewModel?.endRoundLiveData?.observe(this) {
            lifecycleScope.launch { if (it) endGameCleanup(this@TournamentMapActivity) else UserScoreVerifyTask(this@TournamentMapActivity).run() }
        }
        viewerViewModel?.onServiceDiscoveredLiveData?.observe(this) { data ->
            if (data.status == BluetoothProfile.STATE_CONNECTED) {
                // A new discovery cancels a setup that is still running, so only the latest
                // connection is set up.
                serviceDiscoveredJob?.cancel()
                serviceDiscoveredJob = lifecycleScope.launch { setUpBleAfterServiceDiscovered() }
            }
        }
        viewerViewModel?.onCharacteristicChangedLiveData?.observe(this) { model ->
            if (model.uuid == PlayerPlus2BleWrite.ScoreSaveCharacterUUID.lowercase()) {
                lifecycleScope.launch { CharacteristicChangeScoreTask(model, this@TournamentMapActivity).run() }
            }
        }
    }

    /**
     * BleProvider reports GATT callbacks into a ViewerViewModel; they are passed on to the
     * tournament view model that TournamentDevicesFragment and this screen observe.
     */
    private fun initBLE() {
        // These listeners observe the tournament view model. The forwarding below is what fills
        // those live data from BleProvider's callbacks.
        onDeviceConnectedListener()
        onBluetoothStateChangeListener()
        observeReconnectionAll()
        playerPlusBleWrite = PlayerPlusBleWrite()
        playerPlusBleWrite2 = PlayerPlus2BleWrite()
        // A course data model exists only for a device the launch named. deviceCourseDataModels
        // and calculateHeaderScore therefore skip devices that are absent.
        GlobalParams.mPlayerPlusDevice?.let { playerPlusCourseDataModel = DeviceCourseDataModel() }
        GlobalParams.mPlayerPlus2Device?.let { playerPlus2CourseDataModel = DeviceCourseDataModel() }
        // When BleProvider is not initialized, no forwarding is set up, and the BLE observers
        // above get nothing from BleProvider.
        if (bleProvider.isInitialized) {
            val bleViewModel = ViewModelProvider(this)[ViewerViewModel::class.java]
            bleProvider.setViewModel(bleViewModel)
            // Each callback re-posts the value with setValue. This is allowed because LiveData
            // observers run on the main thread.
            bleViewModel.deviceConnectedLiveData.observe(this) { viewerViewModel?.deviceConnectedLiveData?.value = it }
            bleViewModel.onServiceDiscoveredLiveData.observe(this) { viewerViewModel?.onServiceDiscoveredLiveData?.value = it }
            bleViewModel.onCharacteristicWriteCompleteLiveData.observe(this) { viewerViewModel?.onCharacteristicWriteCompleteLiveData?.value = it }
            bleViewModel.onCharacteristicReadCompleteLiveData.observe(this) { viewerViewModel?.onCharacteristicReadCompleteLiveData?.value = it }
            bleViewModel.onClassicStateChangeLiveData.observe(this) { viewerViewModel?.onClassicStateChangeLiveData?.value = it }
            bleViewModel.onCharacteristicChangedLiveData.observe(this) { viewerViewModel?.onCharacteristicChangedLiveData?.value = it }
            // Only the Player+ 2's existing GATT is looked up here, and its writer is bound to
            // that connection right away.
            GlobalParams.mPlayerPlus2Device?.androidSerialNumber?.let {
                mPlayerPlus2BluetoothGatt = bleProvider.findGattInstance(it, 0)
            }
            mPlayerPlus2BluetoothGatt?.let { playerPlusBleWrite2?.initBleServicesAndCharacteristic(it) }
        }
    }

    /** A device that drops forgets its connection; the Player+ dropping or coming back shows or hides the pages' reconnect block. */
    private fun onDeviceConnectedListener() {
        viewerViewModel?.deviceConnectedLiveData?.observe(this) { model ->
            val address = model.gatt.device.address
            when (model.status) {
                BluetoothGatt.STATE_DISCONNECTED -> {
                    // The address is compared with each known device's serial in turn, and the
                    // first match clears only that device's GATT. An unknown address clears
                    // nothing but still shows the toast.
                    when (address) {
                        GlobalParams.mPlayerPlusDevice?.androidSerialNumber -> {
                            mSpeakerBluetoothGatt = null
                            viewerViewModel?.deviceReconnectLiveData?.postValue(ReconnectStatus.DISCONNECTED)
                        }
                        GlobalParams.mRingerDevice?.androidSerialNumber -> mRingerBluetoothGatt = null
                        GlobalParams.mPlayerGoDevice?.androidSerialNumber -> mSpeakerGoBluetoothGatt = null
                        GlobalParams.mPlayerPlus2Device?.androidSerialNumber -> mPlayerPlus2BluetoothGatt = null
                    }
                    showToast(GlobalParams.languageModel?.disconnected ?: "Disconnected")
                }
                BluetoothGatt.STATE_CONNECTED -> {
                    // CONNECTED is posted only for the Player+. observeReconnectionAll uses it to
                    // cancel a pending reconnect timeout.
                    if (GlobalParams.mPlayerPlusDevice != null && address == GlobalParams.mPlayerPlusDevice?.androidSerialNumber) {
                        viewerViewModel?.deviceReconnectLiveData?.postValue(ReconnectStatus.CONNECTED)
                    }
                    showToast(GlobalParams.languageModel?.connected ?: "Connected")
                }
            }
        }
    }

    /** Bluetooth turned off drops every connection, and the Player+ counts as disconnected. */
    private fun onBluetoothStateChangeListener() {
        viewerViewModel?.onClassicStateChangeLiveData?.observe(this) { state ->
            if (state == BluetoothAdapter.STATE_OFF) {
                mSpeakerBluetoothGatt = null
                mRingerBluetoothGatt = null
                mSpeakerGoBluetoothGatt = null
                mPlayerPlus2BluetoothGatt = null
                if (GlobalParams.mPlayerPlusDevice != null) viewerViewModel?.deviceReconnectLiveData?.postValue(ReconnectStatus.DISCONNECTED)
                // The toast appears only when both a Player+ and a Ringer are known. With either
                // one missing, the state change is silent.
                if (GlobalParams.mPlayerPlusDevice != null && GlobalParams.mRingerDevice != null) {
                    showToast(GlobalParams.languageModel?.disconnected ?: "Disconnected")
                }
            }
        }
    }

    /** A page's Reconnect connects the Player+ again and gives up (TIMEOUT) after 10 s unless it is back. */
    private fun observeReconnectionAll() {
        viewerViewModel?.deviceReconnectLiveData?.observe(this) { status ->
            when (status) {
                // CONNECTED cancels the pending job, so no TIMEOUT follows. RECONNECT replaces any
                // earlier job, so at most one timeout is pending. Other statuses are not acted on
                // here.
                ReconnectStatus.CONNECTED -> reconnectJob?.cancel()
                ReconnectStatus.RECONNECT -> {
                    reconnectJob?.cancel()
                    reconnectJob = lifecycleScope.launch {
                        GlobalParams.mPlayerPlusDevice?.androidSerialNumber?.let { address ->
                            if (address.isNotEmpty()) bleProvider.connect(this@TournamentMapActivity, address, true)
                        }
                        delay(10000)
                        viewerViewModel?.deviceReconnectLiveData?.postValue(ReconnectStatus.TIMEOUT)
                    }
                }
                else -> {}
            }
        }
    }

    /** The devices page's request to register a device first: OK sends event 304 with the round id to JavaScript and leaves the round. */
    private fun initRegisterDialog() {
        registerDialog = Dialog(this).apply { setContentView(R.layout.pause_round_dialog_layout) }
        registerDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        registerDialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val ok = registerDialog?.findViewById<AppCompatButton>(R.id.btn_ok)
        val cancel = registerDialog?.findViewById<AppCompatButton>(R.id.btn_cancel)
        registerDialog?.findViewById<TextView>(R.id.h1)?.text = GlobalParams.languageModel?.to_connect_your
        ok?.text = GlobalParams.languageModel?.ok
        cancel?.text = GlobalParams.languageModel?.cancel
        ok?.setOnClickListener {
            // The round id is sent so the React side can act on this round, and the screen closes
            // right after.
            isRoundEnding = true
            registerDialog?.dismiss()
            val map = Arguments.createMap().apply {
                putInt("event", 304)
                putString("id", GlobalParams.courseDetailsModel.roundId)
            }
            SharedUtils.sendEvent(GlobalParams.reactContext, "onNativeAction", map)
            finish()
        }
        cancel?.setOnClickListener { registerDialog?.dismiss() }
        viewerViewModel?.onShowRegisterDialog?.observe(this) {
            // The dialog opens only when it is not already showing, so repeated requests don't
            // stack dialogs.
            if (registerDialog?.isShowing == false) registerDialog?.show()
        }
    }

    /** Continue round on the scorecard page: the round spans every hole, and a connected Player+ gets the new total-hole code. */
    private fun onContinueRoundListener() {
        viewerViewModel?.continueRoundLiveData?.observe(this) {
            GlobalParams.courseDetailsModel.isNineHole = false
            GlobalParams.courseDetailsModel.roundType = ""
            holeStart = 0
            // The round now covers every hole of the course. The Player+ gets code 1 for more than
            // nine holes and 0 otherwise, so 18 holes send 1.
            holeLast = courseGpsList.size
            mSpeakerBluetoothGatt?.let { playerPlusBleWrite?.writeTotalHole(it, if (holeLast > 9) 1 else 0) }
        }
    }

    private fun attachDeviceFragment() {
        supportFragmentManager.beginTransaction()
            .replace(R.id.device_fragment_container, TournamentDevicesFragment()).commit()
    }

    private fun initLocation() {
        // Both location permissions are required. Without either one, the location settings screen
        // opens and this screen closes.
        if (checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
            || checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
        ) {
            progressBar?.dismiss()
            showToast("Location Permission is denied.")
            startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            finish()
        } else {
            try {
                LocationUpdateService.objClass = javaClass
                serviceIntent = Intent(this, LocationUpdateService::class.java)
                // A foreground service is started so that fixes keep arriving in the background.
                // If it cannot start, the screen closes.
                ContextCompat.startForegroundService(this, serviceIntent!!)
            } catch (e: Exception) {
                showToast("Unable to start location service")
                finish()
                e.printStackTrace()
            }
            observer = Observer {
                // While isLocationFunctionExecuting is true, a new fix is dropped, not queued. The
                // job runs on Main outside lifecycleScope, so onDestroy cancels it itself.
                if (!isLocationFunctionExecuting) {
                    locationJob = CoroutineScope(Dispatchers.Main).launch { updateCurrentLocation(it) }
                }
            }
            // observeForever is not tied to the lifecycle, so onDestroy removes this observer.
            LocationUpdateService.liveData.observeForever(observer!!)
        }
    }

    private fun onClicks() {
        btnPauseRound.setOnClickListener {
            val alert = AlertDialog.Builder(this)
                .setMessage(GlobalParams.languageModel?.end_round ?: "End round")
                .setNegativeButton(android.R.string.cancel, null)
                .create()
            // OK hands the dialog to NavViewDismissTask, and Cancel only closes it.
            alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok)) { _, _ ->
                lifecycleScope.launch { NavViewDismissTask(alert, this@TournamentMapActivity).run() }
            }
            alert.show()
        }
        ivPauseFlyOver?.setOnClickListener {
            lifecycleScope.launch { FlyoverNavigationTask(this@TournamentMapActivity).run() }
        }
        tvTotText?.setOnClickListener {
            // The sheet gets the last details answer and the R1 to Rn list. Before the first
            // fetch, the answer is still null.
            TournamentLeaderBoardFragment(
                roundDetailsAllResponseModel,
                roundSequenceList,
                TournamentTypeSelectedListener(this)
            ).show(supportFragmentManager, "")
        }
        btnViewAllScorecard?.setOnClickListener {
            TournamentScorecardWidgetFragment(
                roundDetailsAllResponseModel, ScorecardHoleTypeListener(this), rgScorecardHoleType?.checkedRadioButtonId ?: 0
            ).show(supportFragmentManager, "")
        }
        btnStartShot?.setOnClickListener {
            // The views switch even when the start-shot post is skipped for lack of a round or a
            // fix.
            btnStartShot?.visibility = View.GONE
            clTrack?.visibility = View.VISIBLE
            // the same path as the distances page's Start shot
            if (roundDetailsModel != null && currentLocation != null) {
                viewerViewModel?.tournamentStartShotLiveData?.postValue(courseCurrentHoleIndex)
            }
        }
        btnShortcutTrack?.setOnClickListener {
            selectedShortCutCl?.let { active ->
                val next = listOfShortcuts[(listOfShortcuts.indexOf(active) + 1) % listOfShortcuts.size]
                if (next != active) startToEndShortcutTransition(active, next)
            }
        }
    }

    //region tournament API
    /**
     * The user's profile, as the other round screens load it first: its settings go to
     * GlobalParams and the pages, then the clubs load and the tournament is joined.
     */
    private fun userProfileApiCall() {
        CustomApiCallWithHeader(
            this, EndPoints.USER_PROFILE, JsonObject(), GlobalParams.courseDetailsModel.accessToken,
            CustomApiCallWithHeader.RESTActions.GET,
            object : CustomApiCallWithHeader.ResponseCallback {
                override fun onSuccess(response: String?, statusCode: Int) {
                    try {
                        // A non-200 status is thrown into the catch. Like a parse error, it
                        // reaches onFailure, which closes the screen.
                        if (statusCode != 200) throw IllegalStateException("profile $statusCode")
                        val model = MyUtils().getObjectFromJson(response, UserProfileResponseModel::class.java)
                        setGlobalUserSettings(model)
                        viewerViewModel?.profileSetUpLiveData?.postValue(model)
                        // The clubs and the weather-then-join step start together, so a failed
                        // club load does not stop the join.
                        clubDetailsApiCall()
                        weatherThenJoin()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        onFailure(e)
                    }
                }

                override fun onFailure(e: Exception) {
                    progressBar?.dismiss()
                    showToast(GlobalParams.languageModel?.fail_to_fetch_profile ?: "Unable to fetch profile")
                    finish()
                }
            })
    }

    /** The profile's settings, as setGlobalUserSettings applies them on the other round screens (this screen has no settings drawer). */
    private fun setGlobalUserSettings(model: UserProfileResponseModel) {
        val settings = model.data.customize_settings
        GlobalParams.userSettingModel.apply {
            isEnableGlobalTrueDistance = model.data.enable_true_distance == true
            isEmailExist = model.data.email.isNotEmpty()
            metrics = settings.metrics
            activeSlope = settings.active_slope
            approachAssist = settings.approach_assist
            clubSuggestion = settings.club_suggestion
            viewerMode = model.data.personalize_experince
            scoreDisplay = settings.score_suggestion
            flyoverWidget = settings.flyover_suggestion
            isEnableTrueDistance = settings.true_distance
            dynamicShortcuts = settings.dynamic_shortcut
            autoHoleAdvance = settings.auto_hole
            scoreIndicator = settings.score_indicator
            postRoundEmail = settings.post_round_email
            view3D = settings.view_3D
            language = model.data.language
        }
        GlobalParams.mPlayerGoDevice?.deviceUnit = settings.metrics
        // The Player Go control shows when the flag is "yes" in any letter case.
        GlobalParams.courseDetailsModel.isPlayerGoVisible = model.data.controls.display_player_go.lowercase() == "yes"
        // Auto-advance follows the profile's setting from here on. loadDataViewer copies it again.
        isAutoAdvancedEnable = GlobalParams.userSettingModel.autoHoleAdvance
    }

    /** The user's clubs, for the distances page. */
    private fun clubDetailsApiCall() {
        CustomApiCallWithHeader(
            this, EndPoints.GOLF_CLUB_LIST, JsonObject(), GlobalParams.courseDetailsModel.accessToken,
            CustomApiCallWithHeader.RESTActions.GET,
            object : CustomApiCallWithHeader.ResponseCallback {
                override fun onSuccess(response: String?, statusCode: Int) {
                    // A failed club load only shows a toast, and the round carries on.
                    if (statusCode == 200) {
                        viewerViewModel?.clubUpdateLiveData?.postValue(MyUtils().getObjectFromJson(response, GolfClubModel::class.java))
                    } else {
                        showToast(GlobalParams.languageModel?.unable_to_load ?: "Unable To Fetch Clubs")
                    }
                }

                override fun onFailure(e: Exception) {
                    showToast("Unable To Fetch Clubs")
                }
            })
    }

    /** The weather goes with the join request; without a position the tournament is joined at once. */
    private fun weatherThenJoin() {
        // Only the launch extras' position can be present here, because applyTournamentCourse
        // fills lat and lng from the course only after the join.
        val lat = GlobalParams.courseDetailsModel.lat
        val lng = GlobalParams.courseDetailsModel.lng
        if (lat != null && lng != null) {
            WeatherProvider().processWeatherApiCall(
                this@TournamentMapActivity,
                Location("").apply { latitude = lat; longitude = lng },
                lifecycleScope,
                TournamentMapActivityWeatherCallback(this@TournamentMapActivity)
            )
        } else {
            joinTournamentApiCall()
        }
    }

    /**
     * Joins the tournament round (and, with a pass code, its leaderboard); the answer names the
     * course and this user's round, after which the course data and the scorecard details load.
     */
    internal fun joinTournamentApiCall() {
        val body = JsonObject()
        body.addProperty("tournament_id", GlobalParams.courseDetailsModel.tournamentId)
        body.addProperty("round_sequence", GlobalParams.courseDetailsModel.roundSequence)
        GlobalParams.courseDetailsModel.lat?.let { body.addProperty("lat", it) }
        GlobalParams.courseDetailsModel.lng?.let { body.addProperty("lng", it) }
        // The round's weather as the solo round sends it (temperature in whole °F, humidity in %).
        val weather = weatherDataModel?.currentWeather
        body.add("weather_forecast", JsonObject().apply {
            // The temperature is rounded to whole degrees before conversion, so 21.6 becomes 22.0.
            // Humidity comes as a fraction, so 0.62 is sent as 62.0.
            addProperty("temp", trueDistanceCalculation.celsiusToFahrenheit(Math.rint(weather?.temperature ?: 0.0)))
            addProperty("feels_like", weather?.temperatureApparent ?: 0.0)
            addProperty("pressure", weather?.pressure ?: 0.0)
            addProperty("humidity", (weather?.humidity ?: 0.0) * 100.0)
            addProperty("dew_point", weather?.temperatureDewPoint ?: 0.0)
            addProperty("visibility", weather?.visibility ?: 0.0)
            addProperty("wind_speed", weather?.windSpeed ?: 0.0)
            addProperty("wind_deg", weather?.windDirection ?: 0)
            addProperty("elevation", course3DViewer?.viewer?.userElevation.toString())
            // Without weather, every value above is sent as 0 and this flag is false.
            addProperty("isWeatherAvailable", weatherDataModel != null)
            addProperty("compassDirection", trueDistanceCalculation.getWindDirection(weather?.windDirection ?: 0))
        })
        CustomApiCallWithHeader(
            this, EndPoints.TOURNAMENT_JOIN, body, GlobalParams.courseDetailsModel.accessToken,
            CustomApiCallWithHeader.RESTActions.POST,
            object : CustomApiCallWithHeader.ResponseCallback {
                override fun onSuccess(response: String?, statusCode: Int) {
                    try {
                        // A non-200 status, an empty answer or any parse error below goes to
                        // onFailure and closes the screen.
                        if (statusCode != 200 || response == null) throw IllegalStateException("join $statusCode")
                        val data = JSONObject(response).getJSONObject("data")
                        roundDetailsModel = MyUtils().getObjectFromJson(data.toString(), TournamentRoundDetailsAllResponseModel.Data::class.java)
                        // The round id is what the register dialog sends, and it stays empty when
                        // the answer has no _id.
                        GlobalParams.courseDetailsModel.roundId = roundDetailsModel?._id ?: ""
                        // The course has to be applied first: addDataToLeaderboardTypes reads
                        // scoring_options, and callCourseDataApis reads courseId.
                        data.optJSONObject("course")?.let { applyTournamentCourse(MyUtils().getObjectFromJson(it.toString(), CourseDetailsModel::class.java)) }
                        if (!GlobalParams.courseDetailsModel.passCode.isNullOrEmpty()) joinLeaderBoardApiCall()
                        addDataToLeaderboardTypes()
                        // The leaderboard request and the three course requests start together.
                        // The viewer waits only for the course answers.
                        fetchTournamentDetails(false)
                        callCourseDataApis()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        onFailure(e)
                    }
                }

                override fun onFailure(e: Exception) {
                    progressBar?.dismiss()
                    showToast(GlobalParams.languageModel?.unable_to_load ?: "Unable to load course")
                    finish()
                }
            })
    }

    private fun joinLeaderBoardApiCall() {
        val body = JsonObject()
        body.addProperty("tournament_id", GlobalParams.courseDetailsModel.tournamentId)
        body.addProperty("passCode", GlobalParams.courseDetailsModel.passCode)
        CustomApiCallWithHeader(
            this, EndPoints.TOURNAMENT_LEADERBOARD_JOIN, body, GlobalParams.courseDetailsModel.accessToken,
            CustomApiCallWithHeader.RESTActions.POST,
            object : CustomApiCallWithHeader.ResponseCallback {
                override fun onSuccess(response: String?, statusCode: Int) {
                    // The leaderboard join is fire-and-forget. Failures are only logged, and the
                    // round goes on.
                    if (statusCode != 200) Log.e("TournamentLeaderBoard", "join $statusCode")
                }

                override fun onFailure(e: Exception) {
                    e.printStackTrace()
                }
            })
    }

    /** Course fields of the joined round; the launch extras (token, mode, user) stay. */
    private fun applyTournamentCourse(course: CourseDetailsModel) {
        GlobalParams.courseDetailsModel.apply {
            courseId = course.courseId
            courseName = course.courseName
            s1 = course.s1
            s2 = course.s2
            roundType = course.roundType
            isNineHole = course.isNineHole
            teeBoxOrder = course.teeBoxOrder
            teeBoxName = course.teeBoxName
            gender = course.gender
            scoring_options = course.scoring_options
            // A position from the launch extras takes precedence, and the course's position only
            // fills a missing one.
            if (lat == null) lat = course.lat
            if (lng == null) lng = course.lng
        }
        roundSequenceList.clear()
        // For round sequence 3 this builds R1, R2 and R3 with R3 selected. A sequence below 1
        // leaves the list empty.
        for (sequence in 1..GlobalParams.courseDetailsModel.roundSequence) {
            roundSequenceList.add(TournamentRoundDataModel("R$sequence", isClicked = sequence == GlobalParams.courseDetailsModel.roundSequence))
        }
    }

    private fun addDataToLeaderboardTypes() {
        GlobalParams.courseDetailsModel.scoring_options?.forEach {
            // valueOf throws for an option the enum lacks. Called from the join's try, that ends
            // in onFailure and closes the screen.
            val slug = TournamentTypesEnum.valueOf(it)
            val label = when (slug) {
                TournamentTypesEnum.gross -> GlobalParams.languageModel?.gross ?: "Gross"
                TournamentTypesEnum.net -> GlobalParams.languageModel?.net ?: "Net"
                TournamentTypesEnum.modified_stableford_net -> GlobalParams.languageModel?.modified_stableford_net ?: ""
                TournamentTypesEnum.modified_stableford_gross -> GlobalParams.languageModelExtras?.modified_stableford_gross ?: ""
                TournamentTypesEnum.stableford_gross -> GlobalParams.languageModelExtras?.stableford_gross ?: ""
                TournamentTypesEnum.stableford_net -> GlobalParams.languageModelExtras?.stableford_net ?: ""
            }
            // Entries are appended, not replaced. init resets the list for each screen, and the
            // entry matching the selected type is marked.
            listOfTournamentTypes.add(TournamentRoundDataModel(label, isClicked = slug == tournamentTypes, slug = slug))
        }
        leaderBoardTypeAdapter?.notifyDataSetChanged()
    }

    /**
     * Loads every member's round of this sequence (the leaderboard); isRefresh runs it without the
     * progress dialog after a score was sent.
     */
    internal fun fetchTournamentDetails(isRefresh: Boolean) {
        if (!isRefresh) progressBar?.show()
        val body = JsonObject()
        body.addProperty("tournament_id", GlobalParams.courseDetailsModel.tournamentId)
        // The request always names gross. The other types' scores come from the pos fields copied
        // below.
        body.addProperty("type", "gross")
        body.addProperty("round_sequence", GlobalParams.courseDetailsModel.roundSequence)
        CustomApiCallWithHeader(
            this, EndPoints.TOURNAMENT_DETAILS, body, GlobalParams.courseDetailsModel.accessToken,
            CustomApiCallWithHeader.RESTActions.POST,
            object : CustomApiCallWithHeader.ResponseCallback {
                override fun onSuccess(response: String?, statusCode: Int) {
                    if (!isRefresh) progressBar?.dismiss()
                    if (statusCode != 200 || response == null) return
                    try {
                        val model = MyUtils().getObjectFromJson(response, TournamentRoundDetailsAllResponseModel::class.java)
                        // When pos is missing or empty, every member's TOT, net TOT, hole counts
                        // and scoring values are null, and hole_played is false.
                        val pos = JSONObject(response).optString("pos", "")
                        model.data?.forEach { item ->
                            val posModel = if (pos.isNotEmpty()) pos.getPosModel(item?.userId ?: "") else null
                            item?.TOT = posModel?.TOT
                            item?.netTOT = posModel?.netTOT
                            item?.total_playedHoles = posModel?.total_playedHoles
                            item?.playedHoles = posModel?.playedHoles
                            item?.hole_played = posModel?.hole_played == true
                            item?.total_scoring_value = posModel?.total_scoring_value
                        }
                        roundDetailsAllResponseModel = model
                        currentUserRoundDetailsModel = model.data?.firstOrNull { it?.userId == GlobalParams.courseDetailsModel.userId }
                        // The join's copy stays the one that scores are written to. The fetched
                        // entry is used only when the join gave none.
                        if (roundDetailsModel == null) roundDetailsModel = currentUserRoundDetailsModel
                        addDataToLeaderBoard(model)
                        // The header score must be computed before the score writes, which read
                        // the device models it fills.
                        calculateHeaderScore()
                        leaderBoardUpdateListener?.onUpdate(model)
                        viewerViewModel?.tournamentAllScoreChangeLiveData?.postValue(model)
                        writeAvgScore()
                        writeAvgScore2()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(e: Exception) {
                    if (!isRefresh) progressBar?.dismiss()
                    e.printStackTrace()
                }
            })
    }

    /** One leaderboard row per member, ordered by the score of the selected tournament type. */
    internal fun addDataToLeaderBoard(model: TournamentRoundDetailsAllResponseModel) {
        // The list is rebuilt from scratch on every fetch, so members who left the answer drop
        // out.
        GlobalParams.leaderBoardList.clear()
        model.data?.forEach { item ->
            item ?: return@forEach
            GlobalParams.leaderBoardList.add(
                LeaderBoardDataModel(
                    roundId = item._id ?: "",
                    userId = item.userId ?: "",
                    name = item.members_details?.first_name ?: "",
                    lastName = item.members_details?.last_name ?: "",
                    image = item.members_details?.profile_image ?: "",
                    isSelected = item.userId == GlobalParams.courseDetailsModel.userId,
                    has_joined = true,
                    calculatedScore = item.scoreFor(tournamentTypes),
                    totalScore = item.totalStrokes ?: 0,
                    totalHoleVisited = item.playedHoles ?: 0
                )
            )
        }
        // The scores are compared as Ints. Points types, which isPtsCheck accepts, get the
        // reversed comparator and all others the ascending one.
        val byScore = Comparator<Any> { a, b -> (a as Int).compareTo(b as Int) }
        val sorted = GlobalParams.leaderBoardList.sortedWith(
            TournamentMapActivityAddDataToLeaderBoardComparator(if (tournamentTypes.isPtsCheck()) byScore.reversed() else byScore)
        )
        GlobalParams.leaderBoardList.clear()
        GlobalParams.leaderBoardList.addAll(sorted)
        viewerViewModel?.onNewUserAddObserver?.postValue(true)
    }

    /**
     * A missing score counts as 0. A member without pos data reads 0 under every type.
     */
    private fun TournamentRoundDetailsAllResponseModel.Data.scoreFor(type: TournamentTypesEnum): Int = when (type) {
        TournamentTypesEnum.gross -> TOT
        TournamentTypesEnum.net -> netTOT
        TournamentTypesEnum.stableford_gross -> total_scoring_value?.stableford_gross
        TournamentTypesEnum.stableford_net -> total_scoring_value?.stableford_net
        TournamentTypesEnum.modified_stableford_gross -> total_scoring_value?.modified_stableford_gross
        TournamentTypesEnum.modified_stableford_net -> total_scoring_value?.modified_stableford_net
    } ?: 0

    /**
     * This user's score against par, strokes and completed holes over the round, for the header
     * and the devices' score screens.
     */
    internal fun calculateHeaderScore() {
        // Only completed holes count. Par 4 with 5 strokes and par 3 with 3 strokes give avgScore
        // 1, totalScore 8 and two holes visited.
        var avgScore = 0
        var totalScore = 0
        var totalHoleVisited = 0
        val strokesList = ArrayList<Int>()
        val puttsList = ArrayList<Int>()
        (currentUserRoundDetailsModel ?: roundDetailsModel)?.roundData?.forEach { hole ->
            if (hole.isCompleted == true) {
                avgScore += (hole.strokes ?: 0) - (hole.par ?: 0)
                totalScore += hole.strokes ?: 0
                totalHoleVisited += 1
            }
            // The strokes and putts lists take every hole, with 0 for a missing value, so their
            // positions match the hole indices.
            strokesList.add(hole.strokes ?: 0)
            puttsList.add(hole.putts ?: 0)
        }
        // For points types, the header shows the member's points total instead of the score
        // against par.
        if (tournamentTypes.isPtsCheck()) avgScore = currentUserRoundDetailsModel?.scoreFor(tournamentTypes) ?: 0
        // Only the models of devices the launch named are filled.
        listOfNotNull(playerPlusCourseDataModel, playerPlus2CourseDataModel).forEach {
            it.avgScore = avgScore
            it.totalScore = totalScore
            it.totalHoleVisited = totalHoleVisited
            it.strokesList = strokesList
            it.puttsList = puttsList
        }
    }

    /** A device's score for hole index: kept in the round and sent like the score screen's. */
    fun updateScore(strokes: Int, putts: Int, index: Int) {
        try {
            // get throws on an index outside roundData. The catch below prints it, and nothing is
            // sent.
            val hole = roundDetailsModel?.roundData?.get(index) ?: return
            // The hole's own par wins, and parData is the fallback.
            val par = hole.par ?: parData[index]
            val model = ScoreDataModel()
            model.hole = index + 1
            model.par = par
            model.strokes = strokes
            // Net strokes subtract the hole's handicap allowance: 5 strokes with an allowance of 1
            // give 4.
            model.net_strokes = strokes - hole.handicap_allowances
            // -1 means no putts were given and is stored as 0. Putts must stay below the strokes,
            // so 4 strokes with 5 putts store 3.
            model.putts = if (putts == -1) 0 else if (putts < strokes) putts else strokes - 1
            model.isPuttsGiven = true
            model.isCompleted = strokes > 0
            // A hole in one counts only as an ace. The par-relative flags are set only when it is
            // not one: par 4 with 3 strokes gives par - strokes = 1, which sets birdie.
            model.user_ace = if (strokes == 1) 1 else 0
            model.user_par = if (par - strokes == 0 && model.user_ace == 0) 1 else 0
            model.user_birdie = if (par - strokes == 1 && model.user_ace == 0) 1 else 0
            model.user_eagle = if (par - strokes == 2 && model.user_ace == 0) 1 else 0
            model.user_albatross = if (par - strokes == 3 && model.user_ace == 0) 1 else 0
            model.user_bogey = if (par - strokes == -1 && model.user_ace == 0) 1 else 0
            model.user_double_bogey = if (par - strokes == -2 && model.user_ace == 0) 1 else 0
            model.user_triple_bogey = if (par - strokes == -3 && model.user_ace == 0) 1 else 0
            // Anything worse than triple bogey counts as over; for example, par 4 with 8 strokes
            // gives -4.
            model.user_over = if (par - strokes < -3 && model.user_ace == 0) 1 else 0
            holesUpdateApiCall(model)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Writes the score into this user's round, sends the changed holes to the tournament and,
     * once stored, to the other players through the socket's scoreAdd.
     */
    private fun holesUpdateApiCall(model: ScoreDataModel) {
        val round = roundDetailsModel ?: return
        // The hole is matched by its hole number, not its index. If no hole matches, nothing is
        // written or sent, and the hole's par is left as it was.
        val hole = round.roundData?.firstOrNull { it.hole == model.hole } ?: return
        hole.strokes = model.strokes
        hole.net_strokes = model.net_strokes
        hole.putts = model.putts
        hole.isCompleted = model.isCompleted
        hole.user_ace = model.user_ace
        hole.user_albatross = model.user_albatross
        hole.user_eagle = model.user_eagle
        hole.user_birdie = model.user_birdie
        hole.user_par = model.user_par
        hole.user_bogey = model.user_bogey
        hole.user_double_bogey = model.user_double_bogey
        hole.user_triple_bogey = model.user_triple_bogey
        hole.user_over = model.user_over
        holesUpdateApiCall(hole)
    }

    /**
     * Sends this user's round with that hole as the last updated one and, once stored, to the
     * other players through the socket's scoreAdd.
     */
    private fun holesUpdateApiCall(hole: TournamentRoundDetailsAllResponseModel.Data.RoundData) {
        val round = roundDetailsModel ?: return
        val body = JsonObject()
        body.addProperty("tournament_id", GlobalParams.courseDetailsModel.tournamentId)
        // The index passed is the hole number minus one, so hole 1 is index 0.
        body.add("roundData", round.toJson((hole.hole ?: 0) - 1))
        CustomApiCallWithHeader(
            this, EndPoints.TOURNAMENT_HOLES_UPDATE, body, GlobalParams.courseDetailsModel.accessToken,
            CustomApiCallWithHeader.RESTActions.POST,
            object : CustomApiCallWithHeader.ResponseCallback {
                override fun onSuccess(response: String?, statusCode: Int) {
                    // The refresh runs only on 200. Any other answer, or a failure, leaves the
                    // change only in memory.
                    if (statusCode == 200) lifecycleScope.launch { sendScoreAddThenRefresh() }
                }

                override fun onFailure(e: Exception) {
                    e.printStackTrace()
                }
            })
    }
    //endregion

    //region course data and viewer
    private fun restApiCall(actionCode: GlobalConstants, reqBody: JsonObject) {
        try {
            // The answer is handled by TournamentMapActivityRestApiCall for that action code, and
            // errors while building the call are only printed.
            CustomApiCall(applicationContext, UrlBuilder().buildUrl(type = actionCode), reqBody,
                TournamentMapActivityRestApiCall(actionCode, this))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun callCourseDataApis() {
        for (actionCode in listOf(GlobalConstants.COURSE_SCORECARD_DETAILS, GlobalConstants.COURSE_GPS_DETAILS, GlobalConstants.COURSE_GPS_VECTOR_DETAILS)) {
            val hashMap = JsonObject()
            // Only the scorecard request asks for detail level 1. Without a courseId, the requests
            // are sent without id_course.
            if (actionCode == GlobalConstants.COURSE_SCORECARD_DETAILS) hashMap.addProperty("detailLevel", 1)
            GlobalParams.courseDetailsModel.courseId?.let { hashMap.addProperty("id_course", it) }
            restApiCall(actionCode, hashMap)
        }
    }

    private fun observeViewerResponseReady() {
        prepareObserver = Observer<Boolean> {
            // Signals that arrive before all three strings exist are ignored. Any error while
            // loading closes the screen.
            if (strCourseScoreCardApiResponse != null && strCourseGPSDetailsAPIResponse != null && strCourseGPSVectorDetailsApiResponse != null) {
                runOnUiThread {
                    try {
                        // This can run again on a later signal. addMenuItemData's early return
                        // keeps the menu from being duplicated.
                        loadDataViewer()
                    } catch (e: Exception) {
                        Log.e("unable_to_load", e.message.toString())
                        showToast(GlobalParams.languageModel?.unable_to_load ?: "Unable to load course")
                        progressBar?.dismiss()
                        finish()
                    }
                }
            }
        }
        onPrepareViewerLiveData.observeForever(prepareObserver!!)
    }

    private fun loadDataViewer() {
        addDataToTeeBoxList()
        val gpsVectorModel = MyUtils().getObjectFromJson(strCourseGPSVectorDetailsApiResponse, GpsVectorDetailsResponseModel::class.java)
        addDataToCourseBackgroundList(gpsVectorModel)
        addDataPerimeterList(gpsVectorModel)
        // Without a round, every hole gets par 0, one per entry of courseGpsList.
        val pars: List<Int> = roundDetailsModel?.roundData?.map { it.par ?: 0 } ?: courseGpsList.map { 0 }
        parData = ArrayList(pars)
        holeStart = 0
        holeLast = courseGpsList.size
        // On an 18-hole course, "BACK 9" gives holes 10 to 18 (indices 9 to 18), and any other
        // nine-hole type gives holes 1 to 9. A course of nine holes or fewer always starts at 0.
        if (GlobalParams.courseDetailsModel.isNineHole == true) {
            if (GlobalParams.courseDetailsModel.roundType == "BACK 9" && courseGpsList.size > 9) holeStart = 9
            else holeLast = minOf(9, courseGpsList.size)
        }
        val vectorObj = HashMap<String, String>()
        // courseId and both response strings must be non-null here.
        vectorObj[GlobalParams.courseDetailsModel.courseId!!] = strCourseGPSVectorDetailsApiResponse!!
        vectorObj["GPS_DETAILS"] = strCourseGPSDetailsAPIResponse!!
        vectorObj["COURSE_ID"] = GlobalParams.courseDetailsModel.courseId!!
        val parDataMap = HashMap<String, Array<Int>>()
        parDataMap[GlobalParams.courseDetailsModel.courseId!!] = parData.toTypedArray()
        course3DViewer?.viewer?.initWithMode(vectorObj, false, true, parDataMap, null, null)
        course3DViewer?.viewer?.measurementSystem = GlobalParams.userSettingModel.metrics == "meters"
        currentLocation?.let { course3DViewer?.viewer?.setCurrentLocationGPS(it, false) }
        isAutoAdvancedEnable = GlobalParams.userSettingModel.autoHoleAdvance
        addMenuItemData()
        initMenuViewPager()
        // The viewer takes a 1-based hole, so the back nine opens on hole 10.
        setCurrentHole(holeStart + 1, false)
        progressBar?.dismiss()
        // This flag is set last, so distance writes to the devices start only after the viewer and
        // the pages exist.
        isViewerLoaded = true
    }

    private fun initMenuViewPager() {
        val fragments = arrayListOf<Fragment>(
            TournamentDistancesFragment(), TournamentScoreFragment(), TournamentSummeryFragment(), TournamentScoreCardFragment()
        )
        viewPager?.adapter = MenuViewPagerAdapter(fragments, supportFragmentManager, lifecycle)
        // Pages change only through the menu.
        viewPager?.isUserInputEnabled = false
    }

    /** The tab menu, once: distances, score, summary, scorecard, devices (the pages' order, then the devices page). */
    private fun addMenuItemData() {
        // The menu is built only once per screen, even when loadDataViewer runs again.
        if (menuItemList.isNotEmpty()) return
        val labels = GlobalParams.languageModel
        val mode = GlobalParams.courseDetailsModel.isDarkMode
        menuItemList.add(MenuDataModel(labels?.distances ?: "DISTANCES", R.drawable.distance_svg, true, R.drawable.distance_svg_selected, mode))
        menuItemList.add(MenuDataModel(labels?.score ?: "SCORE", R.drawable.score_svg, false, R.drawable.score_svg_selected, mode))
        menuItemList.add(MenuDataModel(labels?.summary ?: "SUMMARY", R.drawable.summery_svg, false, R.drawable.summery_svg_selected, mode))
        menuItemList.add(MenuDataModel(labels?.scorecard ?: "SCORECARD", R.drawable.leaderboard_svg, false, R.drawable.leaderboard_svg_selected, mode))
        menuItemList.add(MenuDataModel(labels?.devices ?: "DEVICES", R.drawable.device_svg, false, R.drawable.device_svg_selected, mode))
        selectMenuAdapter?.notifyDataSetChanged()
    }

    /** Shows the pager at that page in place of the devices page; the score page counts as opened. */
    private fun selectMenu(position: Int) {
        // Opening the score page pauses auto-advance, which checks isScoreSectionOpened.
        isScoreSectionOpened = position == 1
        if (position < menuItemList.size) {
            deviceContainer?.visibility = View.GONE
            viewPager?.visibility = View.VISIBLE
            viewPager?.setCurrentItem(position, false)
            menuItemList.forEachIndexed { index, item -> item.isClicked = index == position }
            selectMenuAdapter?.notifyDataSetChanged()
        }
    }

    private fun addDataToTeeBoxList() {
        autoHoleTeeBoxLocationList.clear()
        teeBoxLocationList.clear()
        for (gps in courseGpsList) {
            // The auto-advance tee is always tee 1.
            autoHoleTeeBoxLocationList.add(LatLng(gps.teeLat1 ?: 0.0, gps.teeLon1 ?: 0.0))
            // The chosen tee (order 0..4); a missing or 0,0 tee falls back to tee 1.
            val tee = when (GlobalParams.courseDetailsModel.teeBoxOrder + 1) {
                // teeBoxOrder is 0-based, so order 2 selects tee 3, and an order outside 1 to 4
                // selects tee 1.
                2 -> Pair(gps.teeLat2, gps.teeLon2)
                3 -> Pair(gps.teeLat3, gps.teeLon3)
                4 -> Pair(gps.teeLat4, gps.teeLon4)
                5 -> Pair(gps.teeLat5, gps.teeLon5)
                else -> Pair(gps.teeLat1, gps.teeLon1)
            }
            if (tee.first == null || tee.second == null || (tee.first == 0.0 && tee.second == 0.0)) {
                teeBoxLocationList.add(LatLng(gps.teeLat1 ?: 0.0, gps.teeLon1 ?: 0.0))
            } else {
                teeBoxLocationList.add(LatLng(tee.first, tee.second))
            }
        }
        GlobalParams.courseDetailsModel.autoHoleTeeBoxLocationList1 = autoHoleTeeBoxLocationList
        // The global list is replaced only when the course has holes.
        if (teeBoxLocationList.isNotEmpty()) GlobalParams.courseDetailsModel.teeBoxList = teeBoxLocationList
    }

    private fun addDataToCourseBackgroundList(gpsVectorModel: GpsVectorDetailsResponseModel?) {
        backgroundList.clear()
        // Only the first background shape is used. If it is missing, the list stays empty.
        val points = gpsVectorModel?.vectorGPSObject?.background?.shapes?.shape?.get(0)?.points ?: return
        // Points are comma-separated "lon lat" pairs.
        points.split(",").forEach {
            val latLng = it.trim().split(" ")
            // Each pair is split on a space into lon and lat. A malformed pair throws, and
            // loadDataViewer's caller then closes the screen.
            backgroundList.add(LatLng(latLng[1].toDouble(), latLng[0].toDouble()))
        }
        if (backgroundList.isNotEmpty()) GlobalParams.courseDetailsModel.backgroundList = backgroundList
    }

    private fun addDataPerimeterList(gpsVectorModel: GpsVectorDetailsResponseModel?) {
        perimeterArrayList.clear()
        for (holes in gpsVectorModel?.vectorGPSObject?.holes?.hole ?: return) {
            val latLongList: ArrayList<LatLng> = ArrayList()
            // A hole without a perimeter still adds an empty list, which keeps later holes at
            // their own index.
            val points = holes.perimeter?.shapes?.shape?.get(0)?.points ?: ""
            if (points != "") {
                points.split(",").forEach {
                    val latLng = it.trim().split(" ")
                    latLongList.add(LatLng(latLng[1].toDouble(), latLng[0].toDouble()))
                }
            }
            perimeterArrayList.add(latLongList)
        }
    }

    private fun onHoleChangeListener() {
        course3DViewer?.viewer?.setCurrentHoleChangedListener(object : Viewer.CurrentHoleChangedListener {
            override fun onHoleChanged(hole: HoleWithinCourse?, isSaveScore: Boolean) {
                // Per-hole state is reset before it is read again. The logged-club count comes
                // from the new hole's shots, and the pages get the new index with its par.
                playerPlusStroke = null
                playerPlusPutts = null
                totalLoggedClub = 0
                courseCurrentHoleIndex = hole?.holeNumber?.minus(1) ?: 0
                playerPlusCourseDataModel?.hole = courseCurrentHoleIndex + 1
                playerPlus2CourseDataModel?.hole = courseCurrentHoleIndex + 1
                totalLoggedClub = roundDetailsModel?.roundData?.getOrNull(courseCurrentHoleIndex)?.allShots?.size ?: 0
                viewerViewModel?.holeChangeLiveData?.postValue(
                    HoleParLiveDataModel(courseCurrentHoleIndex, parData.getOrNull(courseCurrentHoleIndex) ?: 0)
                )
                oneTimeDynamicShortcutAnimation = true
                // isHoleLoaded stays false while the two device refreshes for the new hole run.
                isHoleLoaded = false
                lifecycleScope.launch { refreshSpeakerOnHoleChange() }
                lifecycleScope.launch { refreshPlayerPlus2OnHoleChange() }
            }

            override fun onHoleFailed() {}
        })
    }

    /**
     * The viewer's distances to the green: the labels (with True-Distance's offset when the user's
     * settings turn it on), the device models in each device's unit, and the writes to a Player+
     * or Player+ 2 that has no other write running.
     */
    private fun distanceChangeListener() {
        course3DViewer?.viewer?.setOnGPSDistancesUpdatedListener { frontDistance, centerDistance, backDistance ->
            val isTrueDistance = GlobalParams.userSettingModel.isEnableTrueDistance && GlobalParams.userSettingModel.isEnableGlobalTrueDistance
            // A NaN offset is skipped. With an offset of 7.6, a center distance of 150 shows as
            // 158.
            val adjusted = { distance: Int -> if (isTrueDistance && !value.isNaN()) (distance + value).roundToInt() else distance }
            runOnUiThread {
                tvFront?.text = adjusted(frontDistance).toString()
                tvCenter?.text = adjusted(centerDistance).toString()
                tvBack?.text = adjusted(backDistance).toString()
                createWindDirection(centerDistance.toDouble())
            }
            // The raw distances are kept without the offset.
            front = frontDistance
            center = centerDistance
            back = backDistance
            for ((model, device) in deviceCourseDataModels()) {
                // The device models get the same adjusted value in each device's unit.
                model.front = getDeviceUnitDistance(adjusted(frontDistance), device)
                model.center = getDeviceUnitDistance(adjusted(centerDistance), device)
                model.back = getDeviceUnitDistance(adjusted(backDistance), device)
            }
            // A device is written only when it is connected, the viewer has loaded and none of its
            // own writes is running. Otherwise this update is skipped, and the next one tries
            // again.
            if (mSpeakerBluetoothGatt != null && isViewerLoaded && !isHoleWriting && !isDistanceWriting && !settingsWriting) writeDistance()
            if (mPlayerPlus2BluetoothGatt != null && isViewerLoaded && !isHoleWriting2 && !isDistanceWriting2) writeDistance2()
        }
    }

    /** The viewer's hazard distances, in each device's unit, for the device models. */
    private fun onHazardDistanceChangeListener() {
        course3DViewer?.viewer?.setHazardDistanceListener { hazard1, hazard2, hazard3, hazard4 ->
            for ((model, device) in deviceCourseDataModels()) {
                model.hazard1 = getDeviceUnitDistance(hazard1, device)
                model.hazard2 = getDeviceUnitDistance(hazard2, device)
                model.hazard3 = getDeviceUnitDistance(hazard3, device)
                model.hazard4 = getDeviceUnitDistance(hazard4, device)
            }
        }
    }

    private fun deviceCourseDataModels() = listOfNotNull(
        playerPlusCourseDataModel?.let { it to GlobalParams.mPlayerPlusDevice },
        playerPlus2CourseDataModel?.let { it to GlobalParams.mPlayerPlus2Device }
    )

    /** The distance in the device's units where they differ from the user's; the device's deviceUnit follows. */
    private fun getDeviceUnitDistance(distance: Int, device: DeviceDetailsModel.Device?): Int {
        // Without a device record, the distance is returned unchanged.
        device ?: return distance
        // deviceUnit is reset to the user's metric on every call and changed only when a
        // conversion happens.
        device.deviceUnit = GlobalParams.userSettingModel.metrics.toString()
        if (device.units == 1 && GlobalParams.userSettingModel.metrics == "yards") {
            device.deviceUnit = "meters"
            return distance.toMeters()
        }
        if (device.units == 0 && GlobalParams.userSettingModel.metrics == "meters") {
            device.deviceUnit = "yards"
            return distance.metersToYards()
        }
        return distance
    }

    /**
     * True-Distance of the center distance from the player (outside the course, from the hole's
     * tee) with this user's tournament round's weather: the offset stays for the labels, and the
     * pair (adjusted, straight) goes to the distances page.
     */
    private fun createWindDirection(distance: Double) {
        // Off the course, the distance is measured from the current hole's tee. With no tee at
        // that index, nothing is computed.
        val source = if (isInTheCourse(currentLat, currentLon)) currentLocation
        else teeBoxLocationList.getOrNull(courseCurrentHoleIndex)?.let { tee -> Location("").apply { latitude = tee.lat ?: 0.0; longitude = tee.lng ?: 0.0 } }
        val flag = course3DViewer?.viewer?.renderer?.flagLocationGPS
        // Nothing is computed without the global True-Distance switch, a flag position or a round,
        // and value keeps its previous offset.
        if (source == null || flag == null || roundDetailsModel == null || !GlobalParams.userSettingModel.isEnableGlobalTrueDistance) return
        val forecast = roundDetailsModel?.weather_forecast
        trueDistanceCalculation.weatherDataCalculation(forecast)
        if (GlobalParams.courseDetailsModel.isSubscriptionAvailable) course3DViewer?.viewer?.setCurrentHoleInWeather()
        value = trueDistanceCalculation.windDirCalculation(
            source, flag, distance, course3DViewer?.viewer?.userElevation ?: 0.0, course3DViewer?.viewer?.userFlagElevation ?: 0.0,
            courseCurrentHoleIndex + 1, forecast
        )
        // The distances page gets the adjusted and the straight distance, for example 157 and 150
        // for an offset of 7.4.
        if (!value.isNaN() && !distance.isNaN()) {
            viewerViewModel?.trueDistanceRecyclerLiveData?.postValue(Pair((value + distance).roundToInt(), distance.roundToInt()))
        }
    }

    internal fun setTeeBox() {
        // An index outside the tee list leaves the viewer's position unchanged.
        if (courseCurrentHoleIndex < teeBoxLocationList.size && courseCurrentHoleIndex > -1) {
            val location = Location("")
            location.latitude = teeBoxLocationList[courseCurrentHoleIndex].lat ?: 0.0
            location.longitude = teeBoxLocationList[courseCurrentHoleIndex].lng ?: 0.0
            course3DViewer?.viewer?.setCurrentLocationGPS(location, false)
        }
    }

    internal fun setCurrentHole(hole: Int, isSaveScore: Boolean) {
        // The overall hole view is used when there is no fix or the user is off the course.
        val isOverall = currentLocation == null || !(isInTheCourse(currentLocation?.latitude, currentLocation?.longitude))
        // isSaveScore marks the hole being left, not the new one, as visited.
        if (isSaveScore && courseCurrentHoleIndex < (roundDetailsModel?.roundData?.size ?: 0)) {
            roundDetailsModel?.roundData?.get(courseCurrentHoleIndex)?.isHoleVisited = true
        }
        course3DViewer?.viewer?.setCurrentHole(
            hole, Course3DRendererBase.NavigationMode.OverallHole3, isOverall,
            GlobalParams.courseDetailsModel.teeBoxOrder, isSaveScore
        )
    }

    /** Sends the viewer's distances from the tee box while the user is outside the course. */
    fun startBackgroundDataChange() {
        // This runs only while the activity is paused. onPause clears isActivityRunning, and
        // onResume sets it again.
        if (!isActivityRunning) {
            var centerLocation = currentLocation
            // Off the course, distances are measured from the current hole's tee instead of the
            // fix.
            if (!isInTheCourse(currentLocation?.latitude, currentLocation?.longitude) && courseCurrentHoleIndex < teeBoxLocationList.size) {
                centerLocation = Location("")
                centerLocation.latitude = teeBoxLocationList[courseCurrentHoleIndex].lat ?: 0.0
                centerLocation.longitude = teeBoxLocationList[courseCurrentHoleIndex].lng ?: 0.0
            }
            if (courseCurrentHoleIndex < courseGpsList.size && currentLocation != null) {
                val gps = courseGpsList[courseCurrentHoleIndex]
                val front = Location("").apply { latitude = gps.frontLat; longitude = gps.frontLon }
                val back = Location("").apply { latitude = gps.backLat; longitude = gps.backLon }
                val center = Location("").apply { latitude = gps.centerLat; longitude = gps.centerLon }
                val renderer = course3DViewer?.viewer?.renderer
                // The viewer's own listener is called here, so the labels and the device writes in
                // distanceChangeListener run as they do for a viewer update.
                course3DViewer?.viewer?.onGPSDistancesUpdatedListener?.onGPSDistancesUpdated(
                    renderer?.distance(centerLocation, front)?.toInt(),
                    renderer?.distance(centerLocation, center)?.toInt(),
                    renderer?.distance(centerLocation, back)?.toInt()
                )
            }
        }
    }

    /**
     * Moves to the next hole once the player has left the current hole's perimeter and is near the
     * next tee or inside the next perimeter; the timer confirms the position before changing.
     */
    fun onStartAutoAdvance(lat: Double, lon: Double) {
        if (perimeterArrayList.isEmpty() || autoHoleTeeBoxLocationList.isEmpty() || !isAutoAdvancedEnable) return
        // The player must be inside the round's hole range with a next hole, off the score page
        // and outside the current hole's perimeter. Only then is the next hole checked.
        if (holeStart <= courseCurrentHoleIndex && courseCurrentHoleIndex + 1 < holeLast && !isScoreSectionOpened &&
            courseCurrentHoleIndex + 1 < autoHoleTeeBoxLocationList.size && !isInThePerimeter(lat, lon, courseCurrentHoleIndex)
        ) {
            val nextTee = autoHoleTeeBoxLocationList[courseCurrentHoleIndex + 1]
            if (MyUtils().distanceBetween(true, nextTee.lat ?: 0.0, nextTee.lng ?: 0.0, lat, lon) <= GlobalParams.Auto_Hole_Distance ||
                isInThePerimeter(lat, lon, courseCurrentHoleIndex + 1)
            ) {
                // Auto-advance is turned off before the 3000 ms timer starts, so later fixes
                // cannot restart it.
                isAutoAdvancedEnable = false
                autoHoleTimer?.cancel()
                autoHoleTimer = TournamentMapActivityAutoHoleTimer(3000, this)
                autoHoleTimer?.start()
            }
        }
    }

    fun isInThePerimeter(lat: Double, lon: Double, holeIndex: Int): Boolean {
        // An empty perimeter list, or an index past its end, counts as outside.
        return if (perimeterArrayList.isNotEmpty() && holeIndex < perimeterArrayList.size) isInThePolygon(
            LatLng(lat, lon), perimeterArrayList[holeIndex]
        ) else false
    }

    fun isInTheCourse(lat: Double?, lon: Double?): Boolean {
        // Without a course outline or a position, the user counts as off the course.
        return if (backgroundList.isNotEmpty() && lat != null && lon != null) isInThePolygon(LatLng(lat, lon), backgroundList)
        else false
    }

    private fun isInThePolygon(latLng: LatLng, list: MutableList<LatLng>): Boolean {
        val polygonCoordinates: MutableList<com.elritor.LatLng> = java.util.ArrayList()
        for (latLngItem in list) {
            polygonCoordinates.add(com.elritor.LatLng(latLngItem.lat ?: 0.0, latLngItem.lng ?: 0.0))
        }
        // Null coordinates become 0.0 before the test.
        return PolyUtil.containsLocation(latLng.lat ?: 0.0, latLng.lng ?: 0.0, polygonCoordinates, false)
    }

    internal fun startToEndShortcutTransition(activeLayout: ConstraintLayout, inactiveLayout: ConstraintLayout) {
        // The selection moves at once, before either animation ends, so the next tap cycles from
        // the new layout.
        selectedShortCutCl = inactiveLayout
        animationStart = AnimationUtils.loadAnimation(this, R.anim.exit_to_left)
        animationEnd = AnimationUtils.loadAnimation(this, R.anim.enter_from_right)
        animationStart?.setAnimationListener(TournamentMapActivityShortcutStartListener(activeLayout))
        animationEnd?.setAnimationListener(TournamentMapActivityShortcutEndListener(inactiveLayout, this, activeLayout))
        activeLayout.startAnimation(animationStart)
        inactiveLayout.startAnimation(animationEnd)
    }
    //endregion

    //region BLE writes
    fun writeAvgScore() {
        writeDistanceJob?.cancel()
        writeAvgScoreJob?.cancel()
        // The job runs in GlobalScope on IO, so it is not tied to this screen's lifecycle. The
        // stored job is what lets later writes cancel it.
        writeAvgScoreJob = GlobalScope.launch(Dispatchers.IO) {
            // settingsWriting is set first so that distance updates skip the Player+ during the
            // score writes.
            settingsWriting = true
            mSpeakerBluetoothGatt?.let { playerPlusBleWrite?.writeScore(it, playerPlusCourseDataModel?.avgScore ?: 0) }
            delay(50)
            mSpeakerBluetoothGatt?.let { playerPlusBleWrite?.writeTotalScore(it, playerPlusCourseDataModel?.totalScore ?: 0) }
            delay(50)
            mSpeakerBluetoothGatt?.let { playerPlusBleWrite?.writeHoleCompleted(it, playerPlusCourseDataModel?.totalHoleVisited ?: 0) }
            delay(50)
            // Both flags are cleared after the last 50 ms pause, which lets distance writes
            // resume.
            isDistanceWriting = false
            settingsWriting = false
        }
    }

    /** Center, front and back, the driving distance and the hazards over 0 to the Player+, one write after another. */
    private fun writeDistance() {
        val writer = playerPlusBleWrite ?: return
        writeDistanceJob = GlobalScope.launch(Dispatchers.IO) {
            // The busy flag is set inside the job and cleared when all the writes are done.
            isDistanceWriting = true
            writeDistances({ mSpeakerBluetoothGatt }, playerPlusCourseDataModel, GlobalParams.mPlayerPlusDevice, listOf(
                writer::writeCenterDistance, writer::writeFrontDistance, writer::writeBackDistance, writer::writeDrivingDistance,
                writer::writeHazard1, writer::writeHazard2, writer::writeHazard3, writer::writeHazard4
            ))
            isDistanceWriting = false
        }
    }

    /** The same for the Player+ 2. */
    private fun writeDistance2() {
        val writer = playerPlusBleWrite2 ?: return
        writeDistanceJob2 = GlobalScope.launch(Dispatchers.IO) {
            isDistanceWriting2 = true
            writeDistances({ mPlayerPlus2BluetoothGatt }, playerPlus2CourseDataModel, GlobalParams.mPlayerPlus2Device, listOf(
                writer::writeCenterDistance, writer::writeFrontDistance, writer::writeBackDistance, writer::writeDrivingDistance,
                writer::writeHazard1, writer::writeHazard2, writer::writeHazard3, writer::writeHazard4
            ))
            isDistanceWriting2 = false
        }
    }

    /**
     * The writes of center, front, back, driving distance and hazards 1 to 4 (a hazard only when
     * over 0), 90 ms apart; the connection is read for each write, as it may drop meanwhile.
     */
    private suspend fun writeDistances(
        gatt: () -> BluetoothGatt?, model: DeviceCourseDataModel?, device: DeviceDetailsModel.Device?,
        writes: List<(BluetoothGatt, Int) -> Unit>
    ) {
        // The order of values matches the order of the writes list: center, front, back, driving
        // distance, then hazards 1 to 4.
        val values = listOf(
            model?.center ?: 0, model?.front ?: 0, model?.back ?: 0, getDeviceUnitDistance(drivingDistance.roundToInt(), device),
            model?.hazard1 ?: 0, model?.hazard2 ?: 0, model?.hazard3 ?: 0, model?.hazard4 ?: 0
        )
        values.forEachIndexed { index, value ->
            if (index < 4 || value > 0) {
                gatt()?.let { writes[index](it, value) }
                // The pause runs even when the connection has dropped and the write was skipped. A
                // full set takes at least 8 × 90 = 720 ms.
                delay(90)
            }
        }
    }

    internal fun writeAvgScore2() {
        writeDistanceJob2?.cancel()
        writeAvgScoreJob2?.cancel()
        writeAvgScoreJob2 = GlobalScope.launch(Dispatchers.IO) {
            // Unlike writeAvgScore, this sets no settings flag. Only isDistanceWriting2 is cleared
            // at the end.
            mPlayerPlus2BluetoothGatt?.let { playerPlusBleWrite2?.writeScore(it, playerPlus2CourseDataModel?.avgScore ?: 0) }
            delay(50)
            mPlayerPlus2BluetoothGatt?.let { playerPlusBleWrite2?.writeTotalScore(it, playerPlus2CourseDataModel?.totalScore ?: 0) }
            delay(50)
            mPlayerPlus2BluetoothGatt?.let { playerPlusBleWrite2?.writeHoleCompleted(it, playerPlus2CourseDataModel?.totalHoleVisited ?: 0) }
            delay(50)
            // The Player+ 2 also gets the strokes and putts of every hole, with a longer 90 ms
            // pause after each list.
            mPlayerPlus2BluetoothGatt?.let { playerPlusBleWrite2?.writeStrokesData(it, playerPlus2CourseDataModel?.strokesList ?: arrayListOf()) }
            delay(90)
            mPlayerPlus2BluetoothGatt?.let { playerPlusBleWrite2?.writePuttsData(it, playerPlus2CourseDataModel?.puttsList ?: arrayListOf()) }
            delay(90)
            isDistanceWriting2 = false
        }
    }

    internal fun bleWriteFirstTime(mDBluetoothGatt: BluetoothGatt, deviceDetail: DeviceDetailsModel.Device?) {
        // The first-connection writes run off the main thread, in GlobalScope.
        GlobalScope.launch(Dispatchers.IO) {
            bleWriteFirstTimeBody(deviceDetail, mDBluetoothGatt)
        }
    }

    /** Hole number, par and handicap of the current hole, then the score, to the Player+. */
    internal fun writeOnHoleChange() {
        // isHoleWriting is set before the jobs are cancelled, so the distance listener skips the
        // Player+ from this point on.
        isHoleWriting = true
        writeAvgScoreJob?.cancel()
        writeDistanceJob?.cancel()
        holeWriteJob?.cancel()
        holeWriteJob = GlobalScope.launch(Dispatchers.IO) {
            // The 80 ms wait comes before the first write after the cancellations.
            delay(80L)
            mSpeakerBluetoothGatt?.let { playerPlusBleWrite?.writeHoleNumber(courseCurrentHoleIndex + 1, it) }
            delay(45)
            roundDetailsModel?.roundData?.getOrNull(courseCurrentHoleIndex)?.let { hole ->
                mSpeakerBluetoothGatt?.let { playerPlusBleWrite?.writePar(it, hole.par ?: parData.getOrElse(courseCurrentHoleIndex) { 0 }) }
                delay(45L)
                mSpeakerBluetoothGatt?.let { playerPlusBleWrite?.writeHcp(it, hole.hcp ?: 0) }
                delay(45)
            }
            writeAvgScore()
            // The 200 ms wait outlasts writeAvgScore's three 50 ms pauses before every flag is
            // cleared.
            delay(200L)
            isHoleWriting = false
            isDistanceWriting = false
            settingsWriting = false
        }
    }

    /** The same for the Player+ 2, which takes the whole par list. */
    fun writeOnHoleChange2() {
        isHoleWriting2 = true
        writeAvgScoreJob2?.cancel()
        writeDistanceJob2?.cancel()
        holeWriteJob2?.cancel()
        holeWriteJob2 = GlobalScope.launch(Dispatchers.IO) {
            delay(80L)
            mPlayerPlus2BluetoothGatt?.let { playerPlusBleWrite2?.writeHoleNumber(courseCurrentHoleIndex + 1, it) }
            delay(45)
            // The Player+ 2 takes the whole par list at once.
            mPlayerPlus2BluetoothGatt?.let { playerPlusBleWrite2?.writePar(it, parData) }
            delay(90)
            // The handicap is written only when the round knows it.
            roundDetailsModel?.roundData?.getOrNull(courseCurrentHoleIndex)?.hcp?.let { hcp ->
                mPlayerPlus2BluetoothGatt?.let { playerPlusBleWrite2?.writeHcp(it, hcp) }
                delay(45)
            }
            writeAvgScore2()
            delay(200L)
            isHoleWriting2 = false
            isDistanceWriting2 = false
        }
    }
    //endregion

    //region socket
    internal fun onAllSocketObserver() {
        SocketManager.onConnectionStatusChange {
            when (it) {
                // Connected is applied on the UI thread. A drop or an error clears the flag
                // directly.
                SocketStatus.Connected -> runOnUiThread { isConnectedSocket = true }
                SocketStatus.Disconnected, SocketStatus.Error -> {
                    isConnectedSocket = false
                    // Only the first drop closes the socket and starts reconnectSocket. This class
                    // never clears connection.
                    if (!connection) {
                        connection = true
                        SocketManager.socketClose()
                        lifecycleScope.launch { reconnectSocket(this@TournamentMapActivity) }
                    }
                }
                else -> {}
            }
        }
    }

    internal fun offSocket() {
        // Removes the three connection listeners from the socket.
        SocketManager.onSocketOff("connect")
        SocketManager.onSocketOff("disconnect")
        SocketManager.onSocketOff("connect_error")
    }
    //endregion

    override fun onResume() {
        super.onResume()
        isActivityRunning = true
    }

    override fun onPause() {
        super.onPause()
        isActivityRunning = false
    }

    override fun onDestroy() {
        if (progressBar != null && progressBar!!.isShowing) progressBar!!.dismiss()
        listOfTournamentTypes.clear()
        leaderBoardUpdateListener = null
        instance = null
        GlobalParams.isTournament = false
        BleReactModule.isOngoingRoundAvailable = false
        BleReactModule.finishCallback = null
        if (serviceIntent != null) stopService(serviceIntent)
        GlobalParams.leaderBoardList.clear()
        // Setting this to true makes the location observer drop any fix that arrives during
        // teardown.
        isLocationFunctionExecuting = true
        isViewerLoaded = false
        locationJob?.cancel()
        autoHoleTimer?.cancel()
        // The devices go back to their other mode and the socket is closed, unless a round-ending
        // path set isDestroyManually.
        if (!isDestroyManually) {
            changeSpeakerDeviceModeOnEndRound()
            offSocket()
            SocketManager.disconnect()
        }
        course3DViewer?.viewer?.onDestroy()
        // Both observers were attached with observeForever, so they are removed here by hand.
        observer?.let { LocationUpdateService.liveData.removeObserver(it) }
        prepareObserver?.let { onPrepareViewerLiveData.removeObserver(it) }
        super.onDestroy()
    }

    /**
     * Back does nothing on this screen. The round is left only through the end-round and register
     * paths.
     */
    override fun onBackPressed() {
    }

    companion object {
        /**
         * Set in onCreate and cleared in onDestroy.
         */
        var instance: TournamentMapActivity? = null

        //tournament leaderBoard
        var listOfTournamentTypes: ArrayList<TournamentRoundDataModel> = ArrayList()
        /**
         * Cleared in onDestroy, so the leaderboard sheet has to register again for each screen.
         */
        private var leaderBoardUpdateListener: TournamentLeaderBoardFragment.LeaderBoardUpdateListener? = null
        /**
         * This is not reset in init or onDestroy, so the selected type carries over to the next
         * tournament screen in the same process.
         */
        var tournamentTypes = TournamentTypesEnum.gross

        fun setLeaderBoardUpdateListener(listener: TournamentLeaderBoardFragment.LeaderBoardUpdateListener?) {
            leaderBoardUpdateListener = listener
        }

        fun bringToFront(currentActivity: Activity?) {
            // The screen is brought to front only on API 30 or later and while an instance exists.
            // REORDER_TO_FRONT brings an existing instance forward instead of creating a new one.
            if (currentActivity != null && Build.VERSION.SDK_INT >= 30 && instance != null) {
                val activityIntent = Intent(currentActivity, TournamentMapActivity::class.java)
                activityIntent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                currentActivity.startActivity(activityIntent)
            }
        }
    }
}
