package com.jalsano.ui

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.jalsano.R
import com.jalsano.RealmReactModule
import com.jalsano.ble.BleProvider
import com.jalsano.data.AnswerDataModel
import com.jalsano.data.ClubSelectionModel
import com.jalsano.data.EditWidgets
import com.jalsano.data.GlobalParams
import com.jalsano.data.GolfClubModel
import com.jalsano.data.ScoreCardSummeryModel
import com.jalsano.data.TournamentLeaderBoardDataModel
import com.jalsano.data.UserProfileResponseModel
import com.jalsano.data.playmaker.CourseDetailsPlaymaker
import com.jalsano.ui.custom.CustomBottomSheetBehavior
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.jalsano.utils.HoleTrackProvider
import com.jalsano.utils.PlayMakerUtils
import com.jalsano.utils.TrueDistanceCalculation
import com.facebook.react.ReactActivity
import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CourseMapActivity : ReactActivity() {


    companion object {
        private var instance: CourseMapActivity? = null
    }

    private var bottomSheetBehavior: CustomBottomSheetBehavior<View>? = null

    private var drawerLayout: DrawerLayout? = null

    private var mode = 0

    private var rlDrawer: RelativeLayout? = null
    private var rlDrawer2: RelativeLayout? = null


     lateinit var viewerViewModel: ViewerViewModel
    


    var userProfileResponseModel: UserProfileResponseModel? = null


    var file: File? = null
    


    var golfClubModel: GolfClubModel? = null


    var availableLastGreenDialog = true

    val bleProvider = BleProvider

    private var userSuggestClub = ""
    var oneTimeDynamicShortcutAnimation = true
    private var isChangingFromUser = true

    var listOfShortcuts = ArrayList<ConstraintLayout>()


    private val clubList =
        ArrayList<ClubSelectionModel?>()
    private var initialTransition = true
    private var soundUrlList = ArrayList<Pair<String, String>>()
    var isRoundEnding = true
    var isConnectedSocket= true
    var isActivityRunning = true
    val onPrepareViewerLiveData =  MutableLiveData<Boolean>()

    private var answerDataModel = ArrayList<ArrayList<AnswerDataModel>>()

    private var drawerItemList = ArrayList<EditWidgets>()
    private var leaderBoardDataList = ArrayList<TournamentLeaderBoardDataModel>()
    private var summeryList = ArrayList<ScoreCardSummeryModel>()



    // playMaker variables.

    private val holeTrackProvider = HoleTrackProvider()

    private var startSShotReading = true
    private val playMakerUtils: PlayMakerUtils by lazy {
        PlayMakerUtils()
    }


    private val listOfCourseDetailsPlaymaker: ArrayList<CourseDetailsPlaymaker> by lazy {
        ArrayList<CourseDetailsPlaymaker>()
    }

    private var showScoreSaveDialog = true

    private var trueDistanceCalculation = TrueDistanceCalculation()
    private var centerTrueDistance = ""
    private var AdjTrueDistance = ""
    private var center1TrueDistance = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The companion holds this activity, and every new onCreate replaces it, so it always
        // points to the latest instance created.
        instance = this
        GlobalParams.isTournament = false
        //getting extras to check application is in light, dark or classic mode
        val extras = intent.extras
        // A missing extra or a missing bundle gives mode 0. A value outside 0..2 matches no
        // branch, so the manifest theme stays.
        mode = extras?.getInt("isDarkMode", 0)?:0
        when (mode) {
            0 -> {
                // setTheme has to run before setContentView, or the views are inflated with the
                // old theme.
                setTheme(R.style.AppTheme)
            }
            1 -> {
                setTheme(R.style.LightAppTheme)
            }
            2 -> {
                setTheme(R.style.ClassicAppTheme)
            }
        }
        // setting content view
        setContentView(R.layout.activity_course_map)
        // check whether the screen was opened as a guest.
        val bundle = intent.extras
        if (bundle != null && bundle.getBoolean("isFromGuest")){
            // observe the Window Insets for this view
            ViewCompat.setOnApplyWindowInsetsListener(findViewById<DrawerLayout>(R.id.drawerLayout).rootView) { v, insets ->

                // Get the insets for the system bars - status bar and navigation bar.
                // The insets contain information about the height (top, bottom, start, end)
                // of any part of the window that is covered by system UI elements.
                val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())

                // set the top margin of the drawer to prevent it being covered by the system bars.
                val drawer = findViewById<DrawerLayout>(R.id.drawerLayout)

                drawer?.let {
                    // This cast needs the drawer's parent to be a FrameLayout. Any other parent
                    // throws ClassCastException on the first insets pass.
                    val layoutParams = it.layoutParams as FrameLayout.LayoutParams
                    layoutParams.topMargin = systemBarsInsets.top
                    it.layoutParams = layoutParams
                }

                // Let the view apply the insets as usual.
                ViewCompat.onApplyWindowInsets(v, insets)
            }
        }
        //init objects
        initLocation()
        initRealm()
        init()
        initTTS()
        initNavView()
        setUpLanguage()
        // viewerViewModel is lateinit. The init calls above must not touch it, or they throw
        // UninitializedPropertyAccessException. The observers below rely on it being set here.
        initViewModel()
        initBottomSheet()
        initBLE()
        initDrawer()
        initRegisterDialog()

        // method to observe events
        onClickFlyoverSection()
        navigationModeChangeListener()
        onHoleChangeListener()
        onScoreUpdateListener()
        onEnterLastHoleGreenListener()
        setCalibrateTapChangeListener()
        drawerListener()
        autoHoleTimerObserve()
        onReceiveBroadcastFromViewer()
        addScoreCardHoleSelectListener()
        distanceChangeListener()
        onClicks()
        onShortcutMotionListener()
        registerLocationBroadcastReceiver()
        observeViewerResponseReady()
        addFriendsObserver()
        observeTrueDistanceRecycleClick()
        trueDistanceFrontCenterBackUiSet()
        // attach the device fragment, then load team details or the previous round after a short wait
        lifecycleScope.launch {
            attachDeviceFragment()
            // The API calls wait 2500 ms after the fragment is attached. Because this runs in
            // lifecycleScope, destroying the activity during the wait cancels them.
            delay(2500)
            // When teamId is null, the previous round is requested instead of team details.
            GlobalParams.courseDetailsModel.teamId?.let {
                userTeamDetailsApiCall(it)
            }?: userPreviousRoundApiCall()
        }
        scoreSyncFromRNObserver()
    }

    private fun initViewModel() {
        // ViewModelProvider returns the same instance across configuration changes, so the React
        // side keeps the same model after a rotation.
        viewerViewModel = ViewModelProvider(this).get(ViewerViewModel::class.java)
        RealmReactModule.setViewModel(viewerViewModel)
    }


    private fun initDrawer() {
        drawerLayout?.setScrimColor(Color.TRANSPARENT)
        // LOCKED_CLOSED stops the user from swiping the drawer open, but openDrawer still works.
        // That makes the two toggles below the only way to open it.
        drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        rlDrawer?.setOnClickListener {
            // The !! means drawerLayout must be assigned before either toggle is tapped, or the
            // tap throws NullPointerException.
            if (drawerLayout?.isDrawerOpen(Gravity.START)!!) {
                drawerLayout?.closeDrawer(Gravity.START);
            } else {
                // collapse the bottom sheet before opening the drawer
                bottomSheetBehavior?.state = 4
                drawerLayout?.openDrawer(Gravity.START);
            }
        }
        // This second toggle behaves exactly like rlDrawer, so any change to one should be made to
        // both.
        rlDrawer2?.setOnClickListener {
            if (drawerLayout?.isDrawerOpen(Gravity.START)!!) {
                drawerLayout?.closeDrawer(Gravity.START);
            } else {
                // collapse the bottom sheet before opening the drawer
                bottomSheetBehavior?.state = 4
                drawerLayout?.openDrawer(Gravity.START);
            }
        }
    }



}
