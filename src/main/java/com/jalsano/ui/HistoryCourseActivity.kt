/*
 * Shows a past golf round in a 3D course viewer hosted by a React Native activity, with a bottom
 * sheet for hole selection and menu pages and a drawer of mostly read-only settings. onCreate
 * binds views, applies labels and starts two request chains: club list then round details, and
 * user profile then elevation then score card. loadDataViewer turns the stored response strings
 * into par, handicap, tee and outline lists before it builds the viewer and hole lists. State is
 * shared through GlobalParams and HistoryViewerViewModel LiveData. Hole choices go to the viewer,
 * and its hole-changed callback updates indices, labels and selection.
 */
package com.jalsano.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.Insets
import androidx.core.view.GravityCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.jalsano.BleReactModule
import com.jalsano.R
import com.jalsano.data.CourseGpsModel
import com.jalsano.data.GolfClubModel
import com.jalsano.data.GpsVectorDetailsResponseModel
import com.jalsano.data.LatLng
import com.jalsano.data.MenuDataModel
import com.jalsano.data.NumberDataModel
import com.jalsano.data.RoundDetailsModel
import com.jalsano.data.UserProfileResponseModel
import com.jalsano.ui.adapter.HoleViewAdapter
import com.jalsano.ui.adapter.MenuAdapter
import com.jalsano.ui.adapter.MenuViewPagerAdapter
import com.jalsano.ui.adapter.SelectHoleNumberAdapter
import com.jalsano.ui.custom.CustomBottomSheetBehavior
import com.jalsano.ui.custom.CustomProgressDialog
import com.jalsano.ui.custom.CustomSwitch
import com.jalsano.ui.viewmodel.HistoryViewerViewModel
import com.facebook.react.ReactActivity
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.navigation.NavigationView
import com.google.android.material.radiobutton.MaterialRadioButton
import com.elritor.viewer.Course3DRendererBase
import com.elritor.viewer.Course3DViewer
import java.util.ArrayList
import com.jalsano.data.CourseDetailsModel
import com.jalsano.data.GlobalParams
import com.jalsano.utils.MyUtils
import com.jalsano.utils.showToast
import com.google.android.material.bottomsheet.BottomSheetBehavior
import android.widget.CompoundButton
import androidx.lifecycle.lifecycleScope
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.google.gson.JsonObject
import com.elritor.viewer.Course3DRendererBase.NavigationMode
import com.elritor.viewer.Course3DRendererBase.ViewerMode
import kotlinx.coroutines.launch
import com.jalsano.ui.custom.SimpleSpacingItemDecoration
import androidx.fragment.app.Fragment
import com.jalsano.apiService.CustomApiCall
import com.jalsano.data.GlobalConstants
import com.jalsano.ui.fragments.history.HistoryDevicesFragment
import com.jalsano.ui.fragments.history.HistoryDistancesFragment
import com.jalsano.ui.fragments.history.HistoryScoreCardFragment
import com.jalsano.ui.fragments.history.HistoryScoreFragment
import com.jalsano.ui.fragments.history.HistorySummeryFragment
import com.jalsano.utils.UrlBuilder
import java.io.UnsupportedEncodingException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import org.json.JSONException
import org.json.JSONObject
import com.jalsano.apiService.CustomApiCallWithHeader
import java.net.HttpURLConnection
import com.jalsano.data.HoleParLiveDataModel
import com.jalsano.data.ScorecardDetailsResponseModel
import android.location.Location
import android.util.Log
import com.elritor.viewer.HoleWithinCourse
import com.elritor.viewer.common.Viewer
import io.invertase.firebase.common.SharedUtils
import android.content.Context
import android.content.res.Configuration
import android.widget.RadioButton
import com.jalsano.data.LanguageModel
import com.jalsano.data.LanguageModelExtras
import kotlin.math.min

/**
 * A React-hosted screen with one statically tracked instance, which lets native code bring it back
 * to the front.
 *
 * Shows a course passed in as JSON in the "course" extra. It stores the parsed model in
 * GlobalParams for other code to read, and binds the 3D viewer, header, bottom sheet and drawer
 * settings views.
 *
 * Screen showing a past round: a 3D course viewer with flyover and green-view shortcuts, plus a
 * bottom sheet holding the hole selector, the hole grid and the page menu.
 *
 * Remote calls are chained: club list, then round details, and user profile followed by elevation
 * details. The access token for every request comes from GlobalParams.courseDetailsModel.
 */
class HistoryCourseActivity : ReactActivity() {
    /**
     * Zero-based index of the hole the viewer shows, counted over the whole course. The viewer's
     * hole-changed callback sets it, so hole 12 gives 11 whichever nine the round covered. It
     * stays 0 until the first callback arrives.
     */
    private var courseCurrentHoleIndex = 0

    //local var
    private var isHoleViewVisible = false
    /**
     * True while the green view panel is shown. The green shortcut toggles on this flag. The
     * flyover shortcut and the close button clear it.
     */
    private var isGreenViewEnabled = false

    internal var course3DViewer: Course3DViewer? = null
    var userProfileResponseModel: UserProfileResponseModel? = null
    private var viewerViewModel: HistoryViewerViewModel? = null
    private var golfClubModel: GolfClubModel? = null
    private var roundDetailsModel: RoundDetailsModel? = null
    private var gpsVectorModel: GpsVectorDetailsResponseModel? = null
    private var bottomSheetBehavior: CustomBottomSheetBehavior<LinearLayout>? = null
    private var viewPagerAdapter: MenuViewPagerAdapter? = null
    private var selectHoleAdapter: SelectHoleNumberAdapter? = null
    private var selectMenuAdapter: MenuAdapter? = null
    private lateinit var holeViewAdapter1: HoleViewAdapter
    private lateinit var holeViewAdapter2: HoleViewAdapter
    /**
     * Tells the pause button whether the running flyover is paused. That decides which navigation
     * mode the next tap switches to and which icon it shows.
     */
    internal var isPauseFlyOver = false
    /**
     * Colour scheme passed to initWithMode when the course loads and when the mode changes.
     * setUpUIAccordingToMode sets it from the profile's personalize_experince value; until the
     * profile arrives it stays classic.
     */
    private var viewerMode = Course3DRendererBase.ViewerMode.classic

    // views
    private var clHoleView: ConstraintLayout? = null
    /** Bottom Content **/
    private var nsvBottomSheet: LinearLayout? = null
    private var llFlyOver: LinearLayout? = null
    private var clMenu: ConstraintLayout? = null
    private var clHeaderBackground: ConstraintLayout? = null
    private var clIncompleteIndicator: ConstraintLayout? = null
    private lateinit var navView: NavigationView
    private var headerIcon: ShapeableImageView? = null
    private var motionFlyoverGreenShortcut: MotionLayout? = null
    private var motionScoreShortcut: MotionLayout? = null

    private var tvFront: TextView? = null
    private var tvGreenText: TextView? = null
    private var tvFlyoverText: TextView? = null
    private lateinit var middleText: TextView
    private var tvCenter: TextView? = null
    private var tvBack: TextView? = null
    private lateinit var backText: TextView
    private lateinit var frontText: TextView
    private var tvHcp: TextView? = null
    private var tvPar: TextView? = null
    private var tvReportBug: TextView? = null
    private lateinit var rvHoleView1: RecyclerView
    private lateinit var rvHoleView2: RecyclerView
    private var rvHoleNumber: RecyclerView? = null
    private var rvSelectMenu: RecyclerView? = null
    private var ivDrawer: ShapeableImageView? = null
    private var tvHeaderTotalScore: TextView? = null
    private var tvHeaderCalculatedScore: TextView? = null

    private lateinit var metersText: MaterialRadioButton
    private lateinit var yardsText: MaterialRadioButton
    private lateinit var metricsText: TextView
    private lateinit var chooseYourDistance: TextView
    private lateinit var dualDistanceText: TextView
    private lateinit var flyoverWidgetText: TextView
    private lateinit var showSideWidgetText: TextView
    private lateinit var showTotalScoreText: TextView
    private lateinit var scoreDisplayText: TextView
    private lateinit var flyoverWidgetSwitch: CustomSwitch
    private lateinit var scoreDisplaySwitch: CustomSwitch
    private lateinit var clubSuggestionSwitch: CustomSwitch
    private lateinit var clubSuggestionText: TextView
    private lateinit var approachAssistSwitch: CustomSwitch
    private lateinit var approachAssistText: TextView
    private lateinit var autoHoleSwitch: CustomSwitch
    private lateinit var autoHoleText: TextView
    private lateinit var autoHoleDescText: TextView
    private lateinit var dynamicShortcutsSwitch: CustomSwitch
    private lateinit var dynamicShortcutsText: TextView
    private lateinit var showDynamicShortcutsText: TextView
    internal var ivPauseFlyOver: ImageView? = null
    private var ivCrossFlyOver: ImageView? = null
    private var ivReloadFlyOver: ImageView? = null
    /** Top Content **/
    internal var progressBar: CustomProgressDialog? = null
    private lateinit var showClubText: TextView
    /**
     * Strokes minus par summed over completed holes, rebuilt from zero on each score update.
     * totalScore below holds the raw stroke total from the same update.
     */
    private var avgScore: Int? = null
    private var totalScore: Int = 0
    private var tvCourseName: TextView? = null
    private var tvCourseName1: TextView? = null

    private var tvUnitSmallMiddle: TextView? = null
    private var tvUnitSmallFront: TextView? = null
    private var tvUnitSmallBack: TextView? = null

    private var viewPager: ViewPager2? = null
    private var rgHoleView: RadioGroup? = null
    private lateinit var rgMetrics: RadioGroup
    private var rlGreenView: RelativeLayout? = null
    private var rlFlyover: RelativeLayout? = null
    private var drawerLayout: DrawerLayout? = null
    private var rlDrawer: RelativeLayout? = null
    private var rlDrawer2: RelativeLayout? = null
    private var cardBottomSheet: CardView? = null
    private var btnSubscribeToPremium: AppCompatButton? = null
    private lateinit var btnEndRound: AppCompatButton
    private var rlNoSubscription: RelativeLayout? = null
    /**
     * Per-hole GPS entries from the GPS details response. List order gives hole numbers (index 0
     * is hole 1), and the list size is used as the course's hole count throughout.
     */
    private val courseGpsList = ArrayList<CourseGpsModel.GPS>()
    // par data
    private var parData = ArrayList<Int>()
    /**
     * Handicap per hole from the first scorecard of the round's gender. loadDataViewer fills it
     * together with parData.
     */
    private var hcpData = ArrayList<Int>()
    /**
     * Maps the course id to its par array, the form the viewer's initWithMode takes.
     * loadDataViewer fills it once, and changeViewerMode reuses it.
     */
    private val parDataMap = HashMap<String, Array<Int>>()
    /**
     * One tee location per hole for the chosen tee box. addDataToTeeBoxList builds it, and
     * setTeeBox reads it at courseCurrentHoleIndex.
     */
    private val teeBoxLocationList: ArrayList<LatLng> = ArrayList()
    /**
     * One outline per vector hole, each a list of points parsed from that hole's perimeter shape.
     * An empty shape string still adds an empty list, so indices stay aligned with the holes.
     */
    private val perimeterArrayList = ArrayList<ArrayList<LatLng>>()
    /**
     * Points of the first background shape of the vector data. addDataToCourseBackgroundList also
     * publishes them as GlobalParams.courseDetailsModel.backgroundList.
     */
    private val backgroundList = ArrayList<LatLng>()
    private var latLngString: String = ""
    private var perimeterLatLngString: String = ""
    /**
     * Raw response strings. They are internal so code outside this class can store the responses.
     * loadDataViewer, getVectorObj and getVectorObjForCourseElevation parse them, and the two map
     * builders throw if a string they need is still null.
     */
    internal var strCourseScoreCardApiResponse: String? = null
    internal var strCourseGPSVectorDetailsApiResponse: String? = null
    internal var strCourseGPSDetailsAPIResponse: String? = null
    /**
     * Elevation JSON downloaded from the URL in the elevation response. It stays null when any
     * elevation step fails, and the viewer is then initialised without elevation data.
     */
    private var strElevationJSON: String? = null
    private lateinit var incompleteIndicatorText: TextView
    private lateinit var incompleteIndicatorDescText: TextView
    private lateinit var settingText: TextView
    private var viewScoreShortcut: View? = null
    private var viewGreenView: View? = null
    private var viewFlyover: View? = null
    private lateinit var ivDark: ShapeableImageView
    private lateinit var ivLight: ShapeableImageView
    private lateinit var ivClassic: ShapeableImageView
    private lateinit var ivDarkSmall: ShapeableImageView
    private lateinit var ivLightSmall: ShapeableImageView
    private lateinit var ivClassicSmall: ShapeableImageView
    private lateinit var colorModeText: TextView
    private lateinit var darkModeText: TextView
    private lateinit var lightModeText: TextView
    private lateinit var classicModeText: TextView
    private lateinit var onText2: TextView
    private lateinit var offText2: TextView
    private lateinit var onText3: TextView
    private lateinit var offText3: TextView
    private lateinit var onText4: TextView
    private lateinit var offText4: TextView
    private lateinit var onText5: TextView
    private lateinit var offText5: TextView
    private lateinit var onText6: TextView
    private lateinit var offText6: TextView
    private lateinit var onText7: TextView
    private lateinit var offText7: TextView
    private lateinit var onText8: TextView
    private lateinit var offText8: TextView
    /**
     * Position of the current hole inside the shown hole list, not on the course. For a back-nine
     * round on an 18-hole course, hole 14 gives 4; otherwise it equals courseCurrentHoleIndex.
     */
    private var holeNumberIndex: Int = 0
    /**
     * The selector shows holes holeStart+1 through holeLast. setHoleType sets both, for example 9
     * and 18 for a back-nine round on 18 holes.
     */
    private var holeStart = 0
    private var holeLast = 0
    /**
     * Theme index read from the isDarkMode extra. It is also copied into
     * courseDetailsModel.isDarkMode, which every menu entry receives.
     */
    private var mode = 0
    /**
     * Entries of the horizontal hole selector. Only the current hole carries isClicked;
     * setUpUiAccordingOnHoleChange moves that flag.
     */
    private val holeNumberList = ArrayList<NumberDataModel>()
    /**
     * Bottom menu entries. The index of each entry is its page index in the view pager, so this
     * order must match the fragment order in initBottomViewPager.
     */
    private val menuItemList = ArrayList<MenuDataModel>()
    /**
     * Hole grid split into groups of up to nine holes: [0] holds holes 1-9, [1] holds 10-18, and
     * so on. addDataToHoleView builds it once.
     */
    private val viewPagerHoleList = ArrayList<ArrayList<NumberDataModel>>()
    /**
     * Each flag suppresses the write-back to user settings for its MotionLayout's first completed
     * transition. Both are cleared after that completion.
     */
    private var initialTransition = true
    private var initialTransitionFlyover = true

    /**
     * The call order matters. init and initNavView assign the lateinit views that setUpLanguage,
     * the mode setup and the settings code write to, and initBottomSheet creates the selector
     * adapters before any data arrives to fill them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Static pointer read by bringToFront; onDestroy clears it again.
        instance = this
        //Define theme
        mode = getIntent()?.extras?.getInt("isDarkMode", 0) ?: 0
        // setTheme runs before setContentView so the chosen theme applies to the inflated layout.
        // 0, 1 and 2 pick AppTheme, LightAppTheme and ClassicAppTheme; any other value keeps the
        // theme the activity started with.
        when (mode) {
            0 -> {
                setTheme(R.style.AppTheme)
            }

            1 -> {
                setTheme(R.style.LightAppTheme)
            }

            2 -> {
                setTheme(R.style.ClassicAppTheme)
            }
        }

        setContentView(R.layout.activity_history_course)
        // Only guest launches push the drawer below the system bars; other launches leave inset
        // handling unchanged.
        if (intent?.extras != null && intent?.extras?.getBoolean("isFromGuest") == true) {
            ViewCompat.setOnApplyWindowInsetsListener(findViewById<DrawerLayout>(R.id.drawerLayout).rootView) { v, insets ->
                val systemBars: Insets = insets.getInsets(WindowInsetsCompat.Type.systemBars())

                val targetView: DrawerLayout? = findViewById(R.id.drawerLayout)
                targetView?.let {
                    // The cast requires the drawer's layout params to be FrameLayout.LayoutParams.
                    // The top margin equals the top system-bar inset, so the drawer starts just
                    // below it.
                    val layoutParams = it.layoutParams as FrameLayout.LayoutParams
                    layoutParams.topMargin = systemBars.top
                    it.layoutParams = layoutParams
                }

                // Passing the insets on after setting the margin lets the root view still apply
                // its default inset handling.
                ViewCompat.onApplyWindowInsets(v, insets)
            }
        }

        //View functionality
        init()
        initNavView()

        setUpLanguage()
        initViewModel()
        initBottomSheet()
        // Starts the club list request. Its handlers go on to request round details.
        clubDetailsApiCall()
        // Starts the profile request. Its success handler applies settings and then starts the
        // elevation and score card requests, independently of the club request.
        userProfileApiCall()
        initDrawer()
        bottomSheetStateCallBack()
        navigationModeChangeListener()
        onHoleChangeListener()
        drawerListener()
        onScoreUpdateListener()
        onShortcutMotionListener()
        // Lets BleReactModule close this screen. The callback clears itself after one use, and
        // onDestroy clears it too, so it is not called for a screen that no longer exists.
        BleReactModule.finishCallback = object : BleReactModule.FinishCallback {
            override fun onFinished() {
                // Close this screen once and drop the one-shot callback
                this@HistoryCourseActivity.finish()
                BleReactModule.finishCallback = null
            }
        }

    }

    /**
     * The ViewModel is scoped to this activity, so anything that asks the provider with this
     * activity gets the same instance and its LiveData.
     */
    private fun initViewModel() {
        viewerViewModel =
            ViewModelProvider(this@HistoryCourseActivity).get(
                HistoryViewerViewModel::class.java
            )
    }

    private fun initDrawer() {
        // A transparent scrim leaves the 3D view unshaded while the drawer is open. Locking it
        // closed stops an edge swipe from opening it, so only the two drawer buttons can.
        drawerLayout?.setScrimColor(Color.TRANSPARENT)
        drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

        // Both drawer buttons share the same toggle. The bottom sheet is collapsed before the
        // drawer opens, so the sheet is not left expanded behind it.
        rlDrawer?.setOnClickListener {
            if (drawerLayout?.isDrawerOpen(GravityCompat.START)!!) {
                drawerLayout?.closeDrawer(GravityCompat.START)
            } else {
                bottomSheetBehavior?.state = CustomBottomSheetBehavior.STATE_COLLAPSED
                drawerLayout?.openDrawer(GravityCompat.START)
            }
        }

        rlDrawer2?.setOnClickListener {
            if (drawerLayout?.isDrawerOpen(GravityCompat.START)!!) {
                drawerLayout?.closeDrawer(GravityCompat.START)
            } else {
                bottomSheetBehavior?.state = CustomBottomSheetBehavior.STATE_COLLAPSED
                drawerLayout?.openDrawer(GravityCompat.START)
            }
        }

    }

    /**
     * Holds the instance pointer shared with bringToFront. It is assigned in onCreate.
     */
    companion object {
        /**
         * The most recently created instance, or null once that instance has been destroyed.
         */
        var instance: HistoryCourseActivity? = null

        @JvmStatic
        fun bringToFront(currentActivity: Activity?) {
            if (currentActivity == null) return
            if (instance != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val intent = Intent(currentActivity, HistoryCourseActivity::class.java)
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                currentActivity.startActivity(intent)

            }
        }
    }

    private fun init() {
        // Parses the course JSON into the shared GlobalParams.courseDetailsModel and copies the
        // token, subscription flag and theme index from the extras onto it. Every request here
        // reads its token from that model. When the extra is missing, the model GlobalParams
        // already holds is used as is.
        val json = intent.extras?.getString("course")
        if (json != null) {
            try {
                GlobalParams.courseDetailsModel = MyUtils().getObjectFromJson(json,CourseDetailsModel::class.java)
                GlobalParams.courseDetailsModel.accessToken = intent.extras?.getString("accessToken")
                GlobalParams.courseDetailsModel.isSubscriptionAvailable = intent.extras?.getBoolean("isSubscriptionAvailable") ?: false
                GlobalParams.courseDetailsModel.isDarkMode = mode
            } catch (e: Exception) {
                e.printStackTrace()
                showToast("Course details not found!")
                finish()
            }
        }

        motionScoreShortcut = findViewById(R.id.motion_score_shortcut)
        motionFlyoverGreenShortcut = findViewById(R.id.motion_layout_flyover_green)

        viewScoreShortcut = findViewById(R.id.view_score_onclick)
        viewFlyover = findViewById(R.id.view_flyover)
        viewGreenView = findViewById(R.id.view_green)

        rlNoSubscription = findViewById(R.id.rl_no_subscription)
        btnSubscribeToPremium = findViewById(R.id.btn_subscribe_to_premium)

        // Without a subscription, the no-subscription overlay is shown and the score shortcut is
        // removed. The bottom sheet callback and the hole selector check the same flag.
        if(!GlobalParams.courseDetailsModel.isSubscriptionAvailable){
            rlNoSubscription?.visibility = View.VISIBLE
            motionScoreShortcut?.visibility = View.GONE
        }

        /** Top Content **/
        progressBar = CustomProgressDialog(this)
        course3DViewer = findViewById(R.id.course_3d_viewer)
        tvFront = findViewById(R.id.tv_distance_front)
        tvCenter = findViewById(R.id.tv_distance_middle)
        tvBack = findViewById(R.id.tv_distance_back)

        tvUnitSmallMiddle = findViewById(R.id.tv_unit_small_middle)
        tvUnitSmallFront = findViewById(R.id.tv_unit_small_front)
        tvUnitSmallBack = findViewById(R.id.tv_unit_small_back)
        tvPar = findViewById(R.id.tv_par)
        tvCourseName = findViewById(R.id.tv_course_name)
        tvCourseName1 = findViewById(R.id.tv_course_name1)
        tvHcp = findViewById(R.id.tv_hcp)

        drawerLayout = findViewById(R.id.drawerLayout)
        rlDrawer = findViewById(R.id.rl_drawer)
        rlDrawer2 = findViewById(R.id.rl_drawer2)
        ivDrawer = findViewById(R.id.iv_drawer)
        navView = findViewById(R.id.nav_view)
        clMenu = findViewById(R.id.cl_menu)
        clHoleView = findViewById(R.id.cl_hole_view)

        /** Bottom Content **/
        nsvBottomSheet = findViewById(R.id.nsv_bottom_sheet)
        // The behavior is taken from the bottom sheet container here, before
        // bottomSheetStateCallBack and initDrawer run later in onCreate and use it.
        bottomSheetBehavior = CustomBottomSheetBehavior.from(nsvBottomSheet!!)
        llFlyOver = findViewById(R.id.ll_flyover)
        ivCrossFlyOver = findViewById(R.id.iv_cross_flyover)
        ivReloadFlyOver = findViewById(R.id.iv_reload_flyover)
        ivPauseFlyOver = findViewById(R.id.iv_pause_flyover)

        clHeaderBackground = findViewById(R.id.cl_header)
        headerIcon = findViewById(R.id.header_icon)

        frontText = findViewById(R.id.tv_text_front)
        middleText = findViewById(R.id.tv_text_middle)
        backText = findViewById(R.id.tv_text_back)

        settingText = findViewById(R.id.setting_text)
        colorModeText = findViewById(R.id.color_mode_text)
        darkModeText = findViewById(R.id.dark_mode_text)
        classicModeText = findViewById(R.id.classic_mode_text)
        lightModeText = findViewById(R.id.light_mode_text)
        metricsText = findViewById(R.id.choose_color_text)
        chooseYourDistance = findViewById(R.id.choose_your_distance_text)
        approachAssistText = findViewById(R.id.low_power_mode_text)
        dualDistanceText = findViewById(R.id.dual_distance_text)
        clubSuggestionText = findViewById(R.id.choose_your_unit_text)
        showClubText = findViewById(R.id.show_club_text)
        offText2 = findViewById(R.id.off_text2)
        onText2 = findViewById(R.id.on_text2)
        offText3 = findViewById(R.id.off_text3)
        onText3 = findViewById(R.id.on_text3)
        metersText = findViewById(R.id.rd_meter)
        yardsText = findViewById(R.id.rd_yds)

        // These settings views live inside the navigation drawer
        offText4 = navView.findViewById(R.id.off_text4)
        onText4 = navView.findViewById(R.id.on_text4)
        offText5 = navView.findViewById(R.id.off_text5)
        onText5 = navView.findViewById(R.id.on_text5)
        offText6 = navView.findViewById(R.id.off_text6)
        onText6 = navView.findViewById(R.id.on_text6)
        offText7 = navView.findViewById(R.id.off_text7)
        onText7 = navView.findViewById(R.id.on_text7)
        offText8 = navView.findViewById(R.id.off_text8)
        onText8 = navView.findViewById(R.id.on_text8)


        scoreDisplayText = navView.findViewById(R.id.score_display_text)
        showTotalScoreText = navView.findViewById(R.id.show_total_score_text)
        flyoverWidgetText = navView.findViewById(R.id.flyover_widget_text)
        showSideWidgetText = navView.findViewById(R.id.show_side_widget_text)
        dynamicShortcutsText = navView.findViewById(R.id.dynamic_shortcuts_text)
        showDynamicShortcutsText = navView.findViewById(R.id.show_dynamic_shortcuts_text)
        autoHoleText = navView.findViewById(R.id.auto_hole_text)
        autoHoleDescText = navView.findViewById(R.id.auto_hole_desc_text)
        incompleteIndicatorText = navView.findViewById(R.id.incomplete_indicator_text)
        incompleteIndicatorDescText = navView.findViewById(R.id.incomplete_indicator_desc_text)

        cardBottomSheet = findViewById(R.id.card_1)
        rlFlyover = findViewById(R.id.rl_flyover)
        rlGreenView = findViewById(R.id.rl_green_view)
        tvFlyoverText = findViewById(R.id.tv_flyover_text)
        tvGreenText = findViewById(R.id.tv_green_text)

        tvHeaderCalculatedScore = findViewById(R.id.tv_header_calculated_score)
        tvHeaderTotalScore = findViewById(R.id.tv_header_total_score)

        // The progress dialog stays up until loadDataViewer finishes or a request handler
        // dismisses it.
        progressBar?.show()
    }

    /**
     * Sets the range of selectable holes from the round type. On an 18-hole course: a full round
     * gives 0..18, a nine-hole "BACK 9" round gives 9..18, and any other nine-hole round gives
     * 0..9. On a 7-hole course a front-nine round gives 0..7. isNineHole must not be null, or this
     * throws.
     */
    private fun setHoleType() {
        holeStart = 0
        holeLast = courseGpsList.size

        if (GlobalParams.courseDetailsModel.isNineHole!!) {
            if (GlobalParams.courseDetailsModel.roundType == "BACK 9") {
                holeStart = 9
            } else {
                holeStart = 0
                holeLast = if (courseGpsList.size < 9) courseGpsList.size else 9
            }
        }
    }

    // Sets up the front and back nine hole lists, their adapters and the radio group
    // that switches between them, and shows the list matching the round type.
    private fun initBottomHoleView() {

        rgHoleView = findViewById(R.id.rg_hole_view)
        rvHoleView1 = findViewById(R.id.rv_hole_view1)
        rvHoleView2 = findViewById(R.id.rv_hole_view2)
        // A tap in the front list maps position 0 to hole 1. All grid flags are cleared before the
        // tapped cell is set, so one cell stays highlighted, and the sheet collapses to reveal the
        // viewer.
        holeViewAdapter1 =
            HoleViewAdapter(this, viewPagerHoleList[0], object : HoleViewAdapter.OnHoleViewClickListener {
                override fun onHoleViewClick(position: Int) {
                    setCurrentHole(position + 1)
                    viewPagerHoleList.forEach {
                        it.forEach { model: NumberDataModel ->
                            model.isClicked = false
                        }
                    }
                    viewPagerHoleList[0][position].isClicked = true
                    holeViewAdapter1.notifyDataSetChanged()
                    holeViewAdapter2.notifyDataSetChanged()
                    bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
                }
            })
        rvHoleView1.adapter = holeViewAdapter1

        // With more than nine holes, the second list shows group [1], and position 0 maps to hole
        // 10, so position 3 gives hole 13.
        if (courseGpsList.size > 9) {
            holeViewAdapter2 =
                HoleViewAdapter(this, viewPagerHoleList[1], object : HoleViewAdapter.OnHoleViewClickListener {
                    override fun onHoleViewClick(position: Int) {
                        setCurrentHole(position + 10)
                        viewPagerHoleList.forEach {
                            it.forEach { model: NumberDataModel ->
                                model.isClicked = false
                            }
                        }
                        viewPagerHoleList[1][position].isClicked = true
                        holeViewAdapter1.notifyDataSetChanged()
                        holeViewAdapter2.notifyDataSetChanged()
                        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
                    }
                })

        } else {
            // With nine holes or fewer there is no second group, so this adapter is built on the
            // first group.
            holeViewAdapter2 =
                HoleViewAdapter(this, viewPagerHoleList[0], object : HoleViewAdapter.OnHoleViewClickListener {
                    override fun onHoleViewClick(position: Int) {
                        holeNumberIndex = position
                        setCurrentHole(position + 10)
                        viewPagerHoleList.forEach {
                            it.forEach { model: NumberDataModel ->
                                model.isClicked = false
                            }
                        }
                        viewPagerHoleList[1][position].isClicked = true
                        holeViewAdapter1.notifyDataSetChanged()
                        holeViewAdapter2.notifyDataSetChanged()
                    }
                })
        }
        rvHoleView2.adapter = holeViewAdapter2

        // For nine-hole rounds only the half matching roundType can be shown. Choosing the other
        // half checks the matching button, which re-enters this listener and shows the right list.
        // Full rounds on courses of nine holes or fewer bounce back to the front nine the same
        // way.
        rgHoleView?.setOnCheckedChangeListener { _, i ->
            if (i == R.id.rd_front_9) {
                if (GlobalParams.courseDetailsModel.isNineHole!!) {
                    if (GlobalParams.courseDetailsModel.roundType == "FRONT 9") {
                        rvHoleView2.visibility = View.GONE
                        rvHoleView1.visibility = View.VISIBLE
                    } else {
                        rgHoleView?.check(R.id.rd_back_9)
                    }
                } else {
                    rvHoleView2.visibility = View.GONE
                    rvHoleView1.visibility = View.VISIBLE
                }
            } else if (i == R.id.rd_back_9) {
                if (GlobalParams.courseDetailsModel.isNineHole!!) {
                    if (GlobalParams.courseDetailsModel.roundType == "BACK 9") {
                        rvHoleView1.visibility = View.GONE
                        rvHoleView2.visibility = View.VISIBLE
                    } else {
                        rgHoleView?.check(R.id.rd_front_9)
                    }
                } else {
                    if (courseGpsList.size > 9) {
                        rvHoleView1.visibility = View.GONE
                        rvHoleView2.visibility = View.VISIBLE
                    } else {
                        rgHoleView?.check(R.id.rd_front_9)
                    }
                }
            }
        }
        // The initial list follows the same rule. A "BACK 9" round checks the back button, and the
        // listener above then shows the second list.
        if (GlobalParams.courseDetailsModel.isNineHole!!) {
            if (GlobalParams.courseDetailsModel.roundType == "FRONT 9") {
                rvHoleView2.visibility = View.GONE
                rvHoleView1.visibility = View.VISIBLE
            } else {
                rgHoleView?.check(R.id.rd_back_9)
            }
        } else {
            rvHoleView2.visibility = View.GONE
            rvHoleView1.visibility = View.VISIBLE
        }
    }

    /**
     * Binds the views of the navigation view and hides the controls that do not apply
     * to a round from the history.
     */
    private fun initNavView() {
        // Retrieve and initialize views from the navigation view

        btnEndRound = navView.findViewById(R.id.btn_end_round)
        // This placeholder label is replaced by the language file's text in setUpLanguage when a
        // language code is set.
        btnEndRound.text = "back"

        rgMetrics = navView.findViewById(R.id.rg_metrics)

        approachAssistSwitch = navView.findViewById(R.id.switch_approach_assist)

        clubSuggestionSwitch = navView.findViewById(R.id.switch_club_suggestion)
        scoreDisplaySwitch = navView.findViewById(R.id.switch_score_display)
        flyoverWidgetSwitch = navView.findViewById(R.id.switch_flyover_widget)
        dynamicShortcutsSwitch = navView.findViewById(R.id.switch_dynamic_shortcuts)
        autoHoleSwitch = navView.findViewById(R.id.switch_auto_hole_advance)
        clIncompleteIndicator = navView.findViewById(R.id.cl_incomplete_indicator)

        tvReportBug = navView.findViewById(R.id.tv_report_bug)

        ivClassic = navView.findViewById(R.id.iv_classic)
        ivClassicSmall = navView.findViewById(R.id.viewer_classic)
        ivDark = navView.findViewById(R.id.iv_dark)
        ivDarkSmall = navView.findViewById(R.id.viewer_dark)
        ivLight = navView.findViewById(R.id.iv_light)
        ivLightSmall = navView.findViewById(R.id.viewer_light)

        // Controls for pausing a round and the missed-score indicator do not apply to a past
        // round, so they and the final divider are hidden.
        navView.findViewById<AppCompatButton>(R.id.btn_pause_round).visibility = View.GONE
        clIncompleteIndicator?.visibility = View.GONE
        navView.findViewById<View>(R.id.view_last_divider)?.visibility = View.GONE
    }

    /**
     * Adds a [DrawerLayout.DrawerListener] to the [DrawerLayout]. The listener unlocks the drawer
     * when it is opened and locks it closed when it is closed.
     */
    private fun drawerListener() {
        drawerLayout?.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                // No action needed here
            }

            override fun onDrawerOpened(drawerView: View) {
                // Unlocking while the drawer is open lets the user swipe it shut. Relocking on
                // close stops an edge swipe from reopening it.
                drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            }

            override fun onDrawerClosed(drawerView: View) {
                drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            }

            override fun onDrawerStateChanged(newState: Int) {
                // No action needed here
            }
        })
    }

    /**
     * Sets up a [BottomSheetBehavior.BottomSheetCallback] on the bottom sheet behavior.
     * Without a subscription the sheet is kept collapsed when dragged; once collapsed,
     * the related UI components are shown again.
     */
    private fun bottomSheetStateCallBack() {
        bottomSheetBehavior?.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    // Non-subscribers cannot drag the sheet open: as soon as a drag starts it is
                    // forced back to collapsed.
                    BottomSheetBehavior.STATE_DRAGGING -> {
                        if (!GlobalParams.courseDetailsModel.isSubscriptionAvailable) {
                            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
                        }
                    }
                    // Each collapse resets the sheet to the menu and pager. That closes the hole
                    // grid opened from the hole selector, so the next tap on the current hole
                    // opens it again.
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        // Show the view pager and the main layout
                        viewPager?.visibility = View.VISIBLE
                        clMenu?.visibility = View.VISIBLE
                        clHoleView?.visibility = View.GONE
                        // Scroll the bottom sheet to the top
                        nsvBottomSheet?.scrollTo(0, 0)
                        isHoleViewVisible = false
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // No action needed here
            }

        })
    }

    /**
     * Only setGlobalUserSettings calls this, after it has applied the stored settings to the radio
     * group and switches. Those programmatic changes therefore fire none of these listeners and
     * send no profile updates.
     */
    private fun onClickNavView() {
        // The back button sends event code 201 to the React side and closes the screen, the same
        // as the system back press.
        btnEndRound.setOnClickListener {
            val params: WritableMap = Arguments.createMap()
            params.putInt("event", 201)
            navigateToReactNative(params)
        }

        // A unit change updates the shared setting, the viewer (true means meters), and the small
        // unit labels. It then saves only the metrics field of the profile through
        // userProfileUpdate.
        rgMetrics.setOnCheckedChangeListener { _: RadioGroup?, i: Int ->
            if (i == R.id.rd_yds) {
                GlobalParams.userSettingModel.metrics = "yards"
                course3DViewer?.viewer?.setMeasurementSystem(false)
            } else if (i == R.id.rd_meter) {
                GlobalParams.userSettingModel.metrics = "meters"
                course3DViewer?.viewer?.setMeasurementSystem(true)
            }
            onUnitChange()
            //Update the value in the user profile
            val jsonObject: JsonObject = JsonObject()
            jsonObject.addProperty(
                "customize_settings.metrics",
                GlobalParams.userSettingModel.metrics
            )
            userProfileUpdate(jsonObject)
        }


        // These switches are read-only here. Each listener puts the switch back to the stored
        // setting and shows a toast; a null approachAssist or clubSuggestion counts as off.
        approachAssistSwitch.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            var toggleValue = false
            if (GlobalParams.userSettingModel.approachAssist == true) {
                toggleValue = true
            }
            approachAssistSwitch.isChecked = toggleValue
            showToast("Approach Assist is disabled in history mode.")
        }
        clubSuggestionSwitch.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            var toggleValue = false
            if (GlobalParams.userSettingModel.clubSuggestion == true) {
                toggleValue = true
            }
            clubSuggestionSwitch.isChecked = toggleValue
            showToast("Club Suggestion is disabled in history mode.")
        }


        scoreDisplaySwitch.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            val toggleValue = GlobalParams.userSettingModel.scoreDisplay
            scoreDisplaySwitch.isChecked = toggleValue
            showToast("Score Display is disabled in history mode.")
        }
        flyoverWidgetSwitch.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            val toggleValue = GlobalParams.userSettingModel.flyoverWidget
            flyoverWidgetSwitch.isChecked = toggleValue
            showToast("Flyover Widget is disabled in history mode.")
        }
        dynamicShortcutsSwitch.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            val toggleValue = GlobalParams.userSettingModel.dynamicShortcuts
            dynamicShortcutsSwitch.isChecked = toggleValue
            showToast("Dynamic Shortcuts is disabled in history mode.")
        }
        autoHoleSwitch.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            val toggleValue = GlobalParams.userSettingModel.autoHoleAdvance
            autoHoleSwitch.isChecked = toggleValue
            showToast("Auto Hole Advance is disabled in history mode.")

        }
        // The drawer is closed before ReportProblemActivity starts, so it is shut when the user
        // comes back.
        tvReportBug?.setOnClickListener {
            val drawer = drawerLayout
            drawer?.closeDrawer(GravityCompat.START)
            startActivity(Intent(this@HistoryCourseActivity, ReportProblemActivity::class.java))
        }
        // Each colour-mode image calls setUpChangingModeType only when the mode differs from
        // viewerMode. Tapping the current mode neither rebuilds the viewer nor posts a profile
        // update.
        ivDark.setOnClickListener {
            if (viewerMode == ViewerMode.classic) {
                setUpChangingModeType(ViewerMode.dark)
            } else {
                if (viewerMode != ViewerMode.dark) {
                    setUpChangingModeType(ViewerMode.dark)
                }
            }
        }

        ivDarkSmall.setOnClickListener {
            if (viewerMode != ViewerMode.dark) setUpChangingModeType(ViewerMode.dark)
        }

        ivLight.setOnClickListener {
            if (viewerMode != ViewerMode.light) setUpChangingModeType(ViewerMode.light)
        }

        ivLightSmall.setOnClickListener {
            if (viewerMode != ViewerMode.light) setUpChangingModeType(ViewerMode.light)
        }

        ivClassic.setOnClickListener {
            if (viewerMode != ViewerMode.classic) setUpChangingModeType(ViewerMode.classic)
        }

        ivClassicSmall.setOnClickListener {
            if (viewerMode != ViewerMode.classic) setUpChangingModeType(ViewerMode.classic)
        }

        // The button is disabled before the event is sent, so a quick second tap cannot send event
        // 111 again. navigateToReactNative then closes the screen.
        btnSubscribeToPremium?.setOnClickListener {
            btnSubscribeToPremium?.isClickable = false
            btnSubscribeToPremium?.setEnabled(false)
            val params: WritableMap = Arguments.createMap()
            params.putInt("event", 111)
            navigateToReactNative(params)
        }
    }

    /**
     * A mode switch first updates the small radio images and viewerMode through
     * setUpUIAccordingToMode, which treats any value other than dark or light as classic. It then
     * rebuilds the viewer and saves the choice under personalize_experince.
     */
    private fun setUpChangingModeType(viewerMode: ViewerMode?) {
        when (viewerMode) {
            ViewerMode.classic -> {
                setUpUIAccordingToMode("")
                changeViewerMode(ViewerMode.classic)
                GlobalParams.userSettingModel.viewerMode = "clasic_mode"
                val jsonObject = JsonObject()
                jsonObject.addProperty(
                    "personalize_experince",
                    GlobalParams.userSettingModel.viewerMode
                )
                userProfileUpdate(jsonObject)
            }

            ViewerMode.light -> {
                setUpUIAccordingToMode("light_mode")
                changeViewerMode(ViewerMode.light)
                GlobalParams.userSettingModel.viewerMode = "light_mode"
                val jsonObject = JsonObject()
                jsonObject.addProperty(
                    "personalize_experince",
                    GlobalParams.userSettingModel.viewerMode
                )
                userProfileUpdate(jsonObject)
                this.viewerMode = ViewerMode.light
            }

            ViewerMode.dark -> {
                setUpUIAccordingToMode("dark_mode")
                changeViewerMode(ViewerMode.dark)
                GlobalParams.userSettingModel.viewerMode = "dark_mode"
                val jsonObject = JsonObject()
                jsonObject.addProperty(
                    "personalize_experince",
                    GlobalParams.userSettingModel.viewerMode
                )
                userProfileUpdate(jsonObject)

            }

            else -> {}
        }
    }

    /**
     * Changes the viewer mode.
     *
     * @param viewerMode The viewer mode to set.
     */
    private fun changeViewerMode(viewerMode: ViewerMode) {
        // initWithMode rebuilds the viewer from the same vector and par maps, so getVectorObj
        // needs the GPS and vector responses already stored. Afterwards the current hole is
        // selected again with the course's tee order, so the same hole stays in view after the
        // switch.
        course3DViewer?.viewer?.initWithMode(
            getVectorObj(),
            false,
            true,
            parDataMap,
            null,
            viewerMode
        )

        // Set the course elevation data if available
        if (strCourseGPSDetailsAPIResponse != null && strCourseGPSVectorDetailsApiResponse != null && strElevationJSON != null) {
            course3DViewer?.viewer?.setCourseVectorElevationData(
                getVectorObjForCourseElevation(),
                true
            )
        }

        // Set the current hole
        course3DViewer?.viewer?.setCurrentHole(
            courseCurrentHoleIndex + 1,
            NavigationMode.OverallHole3,
            true,
            GlobalParams.courseDetailsModel.teeBoxOrder,
            false
        )

    }

    /**
     * Click listeners for the Flyover Section buttons
     *
     */
    private fun onClickFlyoverSection() {
        // Click Listener for Reload Flyover button
        ivReloadFlyOver?.setOnClickListener {
            // lifecycleScope ties the coroutine to this activity, so it is cancelled when the
            // activity is destroyed.
            lifecycleScope.launch {
                resumeFlyover()
            }
        }

        // Click Listener for Cross Flyover button
        ivCrossFlyOver?.setOnClickListener {
            // Closing the panel returns the viewer to the overall hole view and resets the pause
            // icon and both flags, so the next flyover starts unpaused.
            llFlyOver?.visibility = View.GONE
            course3DViewer?.viewer?.setNavigationMode(NavigationMode.OverallHole3)
            ivPauseFlyOver?.setImageResource(R.drawable.pause_button)
            isPauseFlyOver = false
            isGreenViewEnabled = false
        }

        // Click Listener for Pause Flyover button
        ivPauseFlyOver?.setOnClickListener {
            // The pause button toggles between FlyoverPause and Flyover and swaps the icon to show
            // the action of the next tap.
            if (!isPauseFlyOver) {
                // Pause the flyover
                course3DViewer?.viewer?.setNavigationMode(NavigationMode.FlyoverPause)
                ivPauseFlyOver?.setImageResource(R.drawable.play_button)
                isPauseFlyOver = true
            } else {
                // Resume the flyover
                course3DViewer?.viewer?.setNavigationMode(NavigationMode.Flyover)
                ivPauseFlyOver?.setImageResource(R.drawable.pause_button)
                isPauseFlyOver = false
            }
        }
    }

    private fun onClickFlyoverAndGreen() {
        // The flyover shortcut acts as a toggle. In any mode other than OverallHole3 and
        // GreenView, a tap ends the running flyover. From the overall or green view, a tap starts
        // a flyover with the pause and reload controls visible.
        viewFlyover?.setOnClickListener {
            // A flyover is running: stop it and return to the overall hole view
            if (course3DViewer?.viewer?.navigationMode != NavigationMode.OverallHole3) {
                if (course3DViewer?.viewer?.navigationMode != NavigationMode.GreenView) {
                    course3DViewer?.viewer?.navigationMode = NavigationMode.OverallHole3
                    ivPauseFlyOver?.setImageResource(R.drawable.pause_button)
                    llFlyOver?.visibility = View.GONE
                    return@setOnClickListener
                }
            }
            isGreenViewEnabled = false
            course3DViewer?.viewer?.navigationMode = NavigationMode.Flyover
            ivPauseFlyOver?.setImageResource(R.drawable.pause_button)
            ivReloadFlyOver?.visibility = View.VISIBLE
            ivPauseFlyOver?.visibility = View.VISIBLE
            llFlyOver?.visibility = View.VISIBLE
        }
        // Green view uses the same panel but hides reload and pause, which only apply to flyovers.
        // A second tap hides the panel and returns to the overall hole view.
        viewGreenView?.setOnClickListener {
            if (!isGreenViewEnabled) {
                course3DViewer?.viewer?.navigationMode = NavigationMode.GreenView
                isGreenViewEnabled = true
                llFlyOver?.visibility = View.VISIBLE
                ivReloadFlyOver?.visibility = View.GONE
                ivPauseFlyOver?.visibility = View.GONE
            } else {
                isGreenViewEnabled = false
                llFlyOver?.visibility = View.GONE
                course3DViewer?.viewer?.navigationMode = NavigationMode.OverallHole3
            }
        }
    }

    private fun onShortcutMotionListener() {
        // The tap-target view over each shortcut is hidden while its MotionLayout animates. It is
        // shown again only when the transition ends in the end state, so the shortcut can be
        // tapped only when fully shown.
        motionScoreShortcut?.setTransitionListener(object : MotionLayout.TransitionListener {
            override fun onTransitionStarted(
                motionLayout: MotionLayout?,
                startId: Int,
                endId: Int
            ) {
                viewScoreShortcut?.visibility = View.GONE
            }

            override fun onTransitionChange(
                motionLayout: MotionLayout?,
                startId: Int,
                endId: Int,
                progress: Float
            ) {
            }

            override fun onTransitionCompleted(motionLayout: MotionLayout?, currentId: Int) {
                // The first completion comes from the initial layout, not from the user
                if (!initialTransition) {
                    // After the first completion, the shortcut's resting state becomes the setting
                    // (ending at endState means on), and the drawer switch is set to match.
                    GlobalParams.userSettingModel.scoreDisplay =
                        motionLayout != null && currentId == motionLayout.endState
                    scoreDisplaySwitch.isChecked = GlobalParams.userSettingModel.scoreDisplay
                }
                initialTransition = false
                if (motionLayout != null && motionLayout.endState == currentId) {
                    viewScoreShortcut?.visibility = View.VISIBLE
                }
            }

            override fun onTransitionTrigger(
                motionLayout: MotionLayout?,
                triggerId: Int,
                positive: Boolean,
                progress: Float
            ) {
            }
        })
        motionFlyoverGreenShortcut?.setTransitionListener(object : MotionLayout.TransitionListener {
            override fun onTransitionStarted(
                motionLayout: MotionLayout?,
                startId: Int,
                endId: Int
            ) {
                viewFlyover?.visibility = View.GONE
                viewGreenView?.visibility = View.GONE
            }

            override fun onTransitionChange(
                motionLayout: MotionLayout?,
                startId: Int,
                endId: Int,
                progress: Float
            ) {
            }

            override fun onTransitionCompleted(motionLayout: MotionLayout?, currentId: Int) {
                if (!initialTransitionFlyover) {
                    GlobalParams.userSettingModel.flyoverWidget =
                        motionLayout != null && currentId == motionLayout.endState
                    flyoverWidgetSwitch.isChecked = GlobalParams.userSettingModel.flyoverWidget
                }
                initialTransitionFlyover = false
                if (motionLayout != null && motionLayout.endState == currentId) {
                    viewFlyover?.visibility = View.VISIBLE
                    viewGreenView?.visibility = View.VISIBLE
                }
            }

            override fun onTransitionTrigger(
                motionLayout: MotionLayout?,
                triggerId: Int,
                positive: Boolean,
                progress: Float
            ) {
            }
        })
    }

    private fun initBottomSheet() {
        rvHoleNumber = findViewById(R.id.rv_hole_number)
        selectHoleAdapter =
            SelectHoleNumberAdapter(holeNumberList, object : SelectHoleNumberAdapter.OnClickListenerOnHole {
                override fun onHoleNumberClick(position: Int) {
                    // Positions outside the list are ignored.
                    if (position > -1 && position < holeNumberList.size) {
                        // Tapping the hole already selected toggles the hole grid, for subscribers
                        // only. The first tap hides the pager and menu, shows the half holding
                        // that hole (above 9 means the back list) and expands the sheet. The next
                        // tap collapses it, and the collapse callback restores the menu.
                        if (holeNumberList[position].isClicked) {
                            if (GlobalParams.courseDetailsModel.isSubscriptionAvailable) {
                                if (!isHoleViewVisible) {
                                    viewPager?.visibility = View.GONE
                                    clMenu?.visibility = View.GONE
                                    clHoleView?.visibility = View.VISIBLE
                                    if (holeNumberList[position].value!! > 9) {
                                        rvHoleView1.visibility = View.GONE
                                        rvHoleView2.visibility = View.VISIBLE
                                    } else {
                                        rvHoleView2.visibility = View.GONE
                                        rvHoleView1.visibility = View.VISIBLE
                                    }
                                    bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
                                    isHoleViewVisible = true
                                } else {
                                    bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
                                }
                            }
                        } else {
                            // Tapping another hole moves the viewer there. The selector's own
                            // highlight is not changed here; onHoleChangeListener moves it. The
                            // grid flag and front/back radio are set from courseCurrentHoleIndex:
                            // index 11 marks back list position 2.
                            holeNumberIndex = position
                            setCurrentHole(holeNumberList[position].value!!)
                            if (holeNumberList[position].value!! > 9) {
                                for (i in 0 until viewPagerHoleList.size) {
                                    for (item in viewPagerHoleList[i]) {
                                        item.isClicked = false
                                    }
                                }
                                viewPagerHoleList[1][courseCurrentHoleIndex - 9].isClicked = true
                                holeViewAdapter1.notifyDataSetChanged()
                                holeViewAdapter2.notifyDataSetChanged()
                                rgHoleView?.check(R.id.rd_back_9)
                            } else {
                                for (i in 0 until viewPagerHoleList.size) {
                                    for (item in viewPagerHoleList[i]) {
                                        item.isClicked = false
                                    }
                                }
                                viewPagerHoleList[0][courseCurrentHoleIndex].isClicked = true
                                holeViewAdapter1.notifyDataSetChanged()
                                holeViewAdapter2.notifyDataSetChanged()
                                rgHoleView?.check(R.id.rd_front_9)
                            }
                        }
                    }
                }
            })
        rvHoleNumber?.adapter = selectHoleAdapter
        rvSelectMenu = findViewById(R.id.rv_menu)
        rvSelectMenu?.isNestedScrollingEnabled = false
        selectMenuAdapter = MenuAdapter(menuItemList, object : MenuAdapter.MenuOnClickListener {
            override fun onMenuClick(position: Int) {
                if (position > -1 && position < menuItemList.size) {
                    if (!menuItemList[position].isClicked) {
                        // The devices page is not available while viewing history
                        if (position == 4) {
                            this@HistoryCourseActivity.showToast(
                                "Devices Option is disabled in history mode."
                            )
                            return
                        }
                        // The menu keeps a single selection: all flags are cleared before the
                        // pager scrolls to the same index and that entry is marked.
                        for (i in menuItemList.indices) {
                            menuItemList[i].isClicked = false
                        }
                        viewPager?.setCurrentItem(position, true)
                        menuItemList[position].isClicked = true
                        selectMenuAdapter?.notifyDataSetChanged()
                    }
                }
            }
        })
        rvSelectMenu?.addItemDecoration(SimpleSpacingItemDecoration(5, 18, true))
        rvSelectMenu?.adapter = selectMenuAdapter
    }

    // Course history screen: bottom menu pager, hole number lists and the API calls
    // that load course score card, elevation and GPS data.
    private fun initBottomViewPager() {
        viewPager = findViewById(R.id.viewpager)
        // The fragment order fixes the page indices the menu uses: 0 distances, 1 score, 2
        // summary, 3 scorecard, 4 devices.
        val fragments = arrayListOf<Fragment>(
            HistoryDistancesFragment(),
            HistoryScoreFragment(),
            HistorySummeryFragment(),
            HistoryScoreCardFragment(),
            HistoryDevicesFragment(),
        )
        viewPagerAdapter = MenuViewPagerAdapter(fragments, supportFragmentManager, lifecycle)

        viewPager?.adapter = viewPagerAdapter
        // Swiping is disabled, so the page changes only through the menu and the scorecard hole
        // observer.
        viewPager?.isUserInputEnabled =
            false // to disable scroll
        // Opens on page 1, the score page, which matches the score menu entry created with
        // isClicked true.
        viewPager?.setCurrentItem(1)
    }

    /**
     * Rebuilds the selector from holeStart+1 through holeLast and marks currentHole. For example,
     * holeStart 9, holeLast 18 and currentHole 12 give holes 10-18 with the third entry marked.
     * setHoleType must run first. The adapter is set again before notifying, which rebinds the
     * list.
     */
    private fun addDataToHoleNumber(currentHole: Int) {
        holeNumberList.clear()
        for (i in holeStart + 1..holeLast) {
            if (i == currentHole) {
                holeNumberList.add(NumberDataModel(i, true))
            } else {
                holeNumberList.add(NumberDataModel(i, false))
            }
        }

        rvHoleNumber?.adapter = selectHoleAdapter
        rvHoleNumber?.scrollToPosition(holeNumberIndex - 1)
        selectHoleAdapter?.notifyDataSetChanged()
    }

    private fun addDataToHoleView(count: Int, currentHole: Int) {
        // Runs once, while the grid is still empty, and ends by building the grid lists and their
        // adapters.
        if (viewPagerHoleList.isEmpty()) {
            // Splits the hole count into full groups of nine plus a short last group. 18 gives
            // [1-9], [10-18]; 9 gives [1-9]; 12 gives [1-9], [10-12]; 27 gives three full groups.
            val quotient = count / 9
            val remainder = count % 9
            if (quotient > 0) {
                // One full group is built here. The loop below only handles two or more,
                // offsetting each group by a further nine holes through tmpNum.
                if (quotient == 1) {
                    val _holeList = ArrayList<NumberDataModel>()
                    _holeList.clear()
                    for (i in 1..9) {
                        if (i == currentHole) {
                            _holeList.add(NumberDataModel(i, true))
                        } else {
                            _holeList.add(NumberDataModel(i, false))
                        }
                    }
                    viewPagerHoleList.add(_holeList)
                }
                var tmpNum = 0
                if (quotient > 1) {
                    for (i in 1..quotient) {
                        val _holeList = ArrayList<NumberDataModel>()
                        _holeList.clear()
                        for (element in 1..9) {
                            val tmpHole = element + tmpNum
                            if (tmpHole == currentHole) {
                                _holeList.add(NumberDataModel(tmpHole, true))
                            } else {
                                _holeList.add(NumberDataModel(tmpHole, false))
                            }
                        }
                        tmpNum += 9
                        viewPagerHoleList.add(_holeList)
                    }
                }
            }
            if (remainder > 0) {
                // The short group starts after the full groups. With 12 holes, rHole is 9 and the
                // group holds 10, 11 and 12.
                var rHole: Int = quotient * 9
                val _holeList = ArrayList<NumberDataModel>()
                _holeList.clear()
                for (i in 1..remainder) {
                    val tmpHole = rHole + i
                    if (tmpHole == currentHole) {
                        _holeList.add(NumberDataModel(tmpHole, true))
                    } else {
                        _holeList.add(NumberDataModel(tmpHole, false))
                    }
                }
                viewPagerHoleList.add(_holeList)
            }
            // initBottomHoleView reads group [0], so the count passed in must be at least one
            // hole.
            initBottomHoleView()
        }
    }

    /**
     * Builds five entries once, in page order: distances, score (pre-selected), summary, scorecard
     * or leaderboard, and devices. Labels come from the loaded language model when there is one
     * and are fixed English otherwise.
     */
    private fun addMenuItemData() {
        if (menuItemList.isEmpty()) {
            if (GlobalParams.languageModel != null) {
                menuItemList.add(
                    MenuDataModel(
                        GlobalParams.languageModel?.distances!!,
                        R.drawable.distance_svg,
                        false,
                        R.drawable.distance_svg_selected,
                        GlobalParams.courseDetailsModel.isDarkMode
                    )
                )
                menuItemList.add(
                    MenuDataModel(
                        GlobalParams.languageModel?.score!!,
                        R.drawable.score_svg,
                        true,
                        R.drawable.score_svg_selected,
                        GlobalParams.courseDetailsModel.isDarkMode
                    )
                )
                menuItemList.add(
                    MenuDataModel(
                        GlobalParams.languageModel?.summary!!,
                        R.drawable.summery_svg,
                        false,
                        R.drawable.summery_svg_selected,
                        GlobalParams.courseDetailsModel.isDarkMode
                    )
                )

                // Group rounds, and rounds with a teamId, get the leaderboard label, which is
                // fixed text even when a language model is loaded. Both variants use the same
                // icons and the same page.
                if (GlobalParams.courseDetailsModel.is_group || GlobalParams.courseDetailsModel.teamId != null) {
                    menuItemList.add(
                        MenuDataModel(
                            "LEADERBOARD",
                            R.drawable.leaderboard_svg,
                            false,
                            R.drawable.leaderboard_svg_selected,
                            GlobalParams.courseDetailsModel.isDarkMode
                        )
                    )
                } else {
                    menuItemList.add(
                        MenuDataModel(
                            GlobalParams.languageModel?.scorecard!!,
                            R.drawable.leaderboard_svg,
                            false,
                            R.drawable.leaderboard_svg_selected,
                            GlobalParams.courseDetailsModel.isDarkMode
                        )
                    )
                }
                menuItemList.add(
                    MenuDataModel(
                        GlobalParams.languageModel?.devices!!,
                        R.drawable.device_svg,
                        false,
                        R.drawable.device_svg_selected,
                        GlobalParams.courseDetailsModel.isDarkMode
                    )
                )
                selectMenuAdapter?.notifyDataSetChanged()
            } else {
                menuItemList.add(
                    MenuDataModel(
                        "DISTANCES", R.drawable.distance_svg,
                        false,
                        R.drawable.distance_svg_selected,
                        GlobalParams.courseDetailsModel.isDarkMode
                    )
                )
                menuItemList.add(
                    MenuDataModel(
                        "SCORE",
                        R.drawable.score_svg,
                        true,
                        R.drawable.score_svg_selected,
                        GlobalParams.courseDetailsModel.isDarkMode
                    )
                )
                menuItemList.add(
                    MenuDataModel(
                        "SUMMARY",
                        R.drawable.summery_svg,
                        false,
                        R.drawable.summery_svg_selected,
                        GlobalParams.courseDetailsModel.isDarkMode
                    )
                )
                if (GlobalParams.courseDetailsModel.is_group || GlobalParams.courseDetailsModel.teamId != null) {
                    menuItemList.add(
                        MenuDataModel(
                            "LEADERBOARD",
                            R.drawable.leaderboard_svg,
                            false,
                            R.drawable.leaderboard_svg_selected,
                            GlobalParams.courseDetailsModel.isDarkMode
                        )
                    )
                } else {
                    menuItemList.add(
                        MenuDataModel(
                            "SCORECARD",
                            R.drawable.leaderboard_svg,
                            false,
                            R.drawable.leaderboard_svg_selected,
                            GlobalParams.courseDetailsModel.isDarkMode
                        )
                    )
                }

                menuItemList.add(
                    MenuDataModel(
                        "DEVICES",
                        R.drawable.device_svg,
                        false,
                        R.drawable.device_svg_selected,
                        GlobalParams.courseDetailsModel.isDarkMode
                    )
                )
                selectMenuAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * The requests run in a chain: score card details, then GPS details, then GPS vector details,
     * and then the viewer loads. RestApiResponseCallback stores each response and starts the next
     * request; a failure at any step closes the screen.
     */
    private fun restApiCall(actionCode: GlobalConstants, reqBody: JsonObject) {
        try {
            // Only the listed exceptions from building the request are caught here; others reach
            // the caller. The response is handed to a RestApiResponseCallback tagged with the
            // action code, and that callback holds this activity.
            com.jalsano.apiService.CustomApiCall(
                applicationContext,
                UrlBuilder().buildUrl(actionCode),
                reqBody,
                RestApiResponseCallback(actionCode, this)
            )
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
    }

    /**
     * The body asks for detail level 1 and adds id_course only when the course id is set.
     */
    private fun callCourseScoreCardDetailsApi() {
        val reqBodyUser = JsonObject()
        reqBodyUser.addProperty("detailLevel", 1)
        if(GlobalParams.courseDetailsModel.courseId!= null){
            reqBodyUser.addProperty("id_course", GlobalParams.courseDetailsModel.courseId)
        }
        try {
            restApiCall(GlobalConstants.COURSE_SCORECARD_DETAILS, reqBodyUser)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
        }
    }

    /**
     * Elevation data is optional. A non-200 reply or a failure goes straight on to the score card
     * request, and the course then loads without elevation.
     */
    private fun callElevationDetailsApi() {
        progressBar?.show();
        val reqBody = JsonObject()
        if(GlobalParams.courseDetailsModel.courseId!= null){
            reqBody.addProperty("id_course", GlobalParams.courseDetailsModel.courseId)
        }
        try {
            com.jalsano.apiService.CustomApiCall(
                applicationContext,
                UrlBuilder().buildUrl(GlobalConstants.COURSE_ELEVATION_DATA_DETAILS),
                reqBody,
                object : CustomApiCall.ResponseCallback {
                    override fun onSuccess(strResponse: String, responseCode: Int) {
                        if (responseCode == 200) {
                            reqCurseElevationJSON(strResponse)
                        } else {
                            callCourseScoreCardDetailsApi()
                        }
                    }

                    override fun onFailure(e: Exception) {
                        callCourseScoreCardDetailsApi()
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The first reply holds a jsonFullUrl from which the elevation JSON itself is fetched.
     * strElevationJSON is stored only on a 200. Whether that download succeeds or fails, or the
     * first reply is not valid JSON, the score card request follows.
     */
    private fun reqCurseElevationJSON(response: String) {
        try {
            val invoiceObj = JSONObject(response)
            println("I am json url:" + invoiceObj.optString("jsonFullUrl"))
            CustomApiCall(this, invoiceObj.optString("jsonFullUrl"), object : CustomApiCall.ResponseCallback {
                override fun onSuccess(strResponse: String, responseCode: Int) {
                    if (responseCode == 200){
                        strElevationJSON = strResponse
                    }
                    callCourseScoreCardDetailsApi()
                }

                override fun onFailure(e: Exception) {
                    callCourseScoreCardDetailsApi()
                }

            })

        } catch (e: JSONException) {
            e.printStackTrace()
            callCourseScoreCardDetailsApi()
        }
    }

    /**
     * The body holds only id_course, and only when set. RestApiResponseCallback receives the reply
     * under COURSE_GPS_VECTOR_DETAILS.
     */
    fun callGpsVectorDetailsAPI() {
        val reqBodyUser = JsonObject()
        if(GlobalParams.courseDetailsModel.courseId!= null){
            reqBodyUser.addProperty("id_course", GlobalParams.courseDetailsModel.courseId)
        }
        try {
            restApiCall(GlobalConstants.COURSE_GPS_VECTOR_DETAILS, reqBodyUser)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
        }
    }

    /**
     * Same body as the vector request; the reply is handled under COURSE_GPS_DETAILS.
     */
    fun callGpsDetailsApi() {
        val reqBodyUser = JsonObject()
        if(GlobalParams.courseDetailsModel.courseId!= null){
            reqBodyUser.addProperty("id_course", GlobalParams.courseDetailsModel.courseId)
        }
        try {
            restApiCall(GlobalConstants.COURSE_GPS_DETAILS, reqBodyUser)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
        }
    }

    /**
     * Get the round's details and store its gender and USGA sync state in the course details
     */
    private fun roundDetailsApiCall(roundId: String) {
        try {
            val formBody = JsonObject()
            val uri =
                "https://api.fairway.example/api/user-golf-round/" + roundId
            CustomApiCallWithHeader(
                this@HistoryCourseActivity,
                uri,
                formBody,
                GlobalParams.courseDetailsModel.accessToken,
                CustomApiCallWithHeader.RESTActions.GET,
                object : CustomApiCallWithHeader.ResponseCallback {
                    override fun onSuccess(response: String, statusCode: Int) {
                        if (statusCode == HttpURLConnection.HTTP_OK) {
                            try {
                                roundDetailsModel = MyUtils().getObjectFromJson(
                                    response, RoundDetailsModel::class.java
                                )
                                // A missing gender becomes "men", which loadDataViewer uses to
                                // choose the scorecard. The USGA flag keeps its old value when the
                                // reply has no status.
                                GlobalParams.courseDetailsModel.gender =
                                    roundDetailsModel?.data?.gender ?: "men"
                                if (roundDetailsModel?.data?.usga_sync?.status != null) {
                                    // Synced unless the status is an empty string
                                    GlobalParams.courseDetailsModel.isUsgaSync =
                                        roundDetailsModel?.data?.usga_sync?.status?.isEmpty() != true
                                }
                            } catch (e: Exception) {
                                // A reply that cannot be parsed closes the screen. A non-200 reply
                                // or a network failure only shows a toast and leaves
                                // roundDetailsModel null, so the round's par and handicap labels
                                // and the score header are not filled.
                                progressBar?.dismiss()
                                this@HistoryCourseActivity.showToast(
                                    GlobalParams.languageModel?.unable_to_load ?: "Something went wrong!"
                                )
                                finish()
                            }
                        } else {
                            progressBar?.dismiss()
                            this@HistoryCourseActivity.showToast(
                                GlobalParams.languageModel?.unable_to_load ?: "Something went wrong!"
                            )
                        }
                    }

                    override fun onFailure(e: Exception) {
                        progressBar?.dismiss()
                        this@HistoryCourseActivity.showToast(GlobalParams.languageModel?.unable_to_load ?: "Something went wrong!")
                    }

                })
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Get the user's profile details so that we can check which viewer mode they prefer
     */
    private fun userProfileApiCall() {
        try {
            val formBody = JsonObject()
            val uri = "https://api.fairway.example/api/user-details"
            CustomApiCallWithHeader(
                this@HistoryCourseActivity,
                uri,
                formBody,
                GlobalParams.courseDetailsModel.accessToken,
                CustomApiCallWithHeader.RESTActions.GET,
                object : CustomApiCallWithHeader.ResponseCallback {
                    override fun onSuccess(response: String, statusCode: Int) {
                        if (statusCode == HttpURLConnection.HTTP_OK) {
                            try {
                                userProfileResponseModel = MyUtils().getObjectFromJson(
                                    response, UserProfileResponseModel::class.java
                                )
                                // The profile's viewer mode is applied before the elevation
                                // request starts at the end of this block. personalize_experince
                                // and the course city are forced non-null; if either is missing,
                                // the catch block closes the screen.
                                setUpUIAccordingToMode(userProfileResponseModel?.data?.personalize_experince!!)
                                userProfileResponseModel?.data?.city =
                                    GlobalParams.courseDetailsModel.city!!

                                // The posted profile carries the course's city in place of the one
                                // returned.
                                viewerViewModel?.profileSetUpLiveData?.postValue(
                                    userProfileResponseModel
                                )

                                setGlobalUserSettings(userProfileResponseModel)
                                callElevationDetailsApi()
                            } catch (e: Exception) {
                                e.printStackTrace()

                                progressBar?.dismiss()
                                this@HistoryCourseActivity.showToast(
                                    GlobalParams.languageModel?.fail_to_fetch_profile!!
                                )
                                finish()
                            }
                        } else {
                            progressBar?.dismiss()


                            this@HistoryCourseActivity.showToast(
                                GlobalParams.languageModel?.fail_to_fetch_profile!!
                            )
                            finish()
                        }
                    }

                    override fun onFailure(e: Exception) {
                        progressBar?.dismiss()

                        this@HistoryCourseActivity.showToast(GlobalParams.languageModel?.fail_to_fetch_profile!!)
                        finish()
                    }

                })
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only "dark_mode" and "light_mode" are recognised, and any other value selects classic. This
     * sets viewerMode and the three small radio images but does not touch the viewer itself.
     */
    private fun setUpUIAccordingToMode(mode: String) {
        if (mode == "dark_mode") {
            viewerMode = Course3DRendererBase.ViewerMode.dark
            ivDarkSmall.setImageResource(R.drawable.radio_btn_selected)
            ivClassicSmall.setImageResource(R.drawable.radio_btn)
            ivLightSmall.setImageResource(R.drawable.radio_btn)
        } else if (mode == "light_mode") {
            viewerMode = Course3DRendererBase.ViewerMode.light
            ivDarkSmall.setImageResource(R.drawable.radio_btn)
            ivClassicSmall.setImageResource(R.drawable.radio_btn)
            ivLightSmall.setImageResource(R.drawable.radio_btn_selected)

        } else {
            viewerMode = Course3DRendererBase.ViewerMode.classic
            ivDarkSmall.setImageResource(R.drawable.radio_btn)
            ivClassicSmall.setImageResource(R.drawable.radio_btn_selected)
            ivLightSmall.setImageResource(R.drawable.radio_btn)
        }

    }

    /**
     * POSTs only the given fields and shows the progress dialog meanwhile. On success the returned
     * profile, with the course city, replaces userProfileResponseModel and is posted. On a non-200
     * reply or a failure, the previous model is posted again so observers keep the last known
     * profile.
     */
    private fun userProfileUpdate(formBody: JsonObject) {

        try {
            progressBar?.show()
            val uri =
                "https://api.fairway.example/api/user/update-profile"
            CustomApiCallWithHeader(
                this@HistoryCourseActivity,
                uri,
                formBody,
                GlobalParams.courseDetailsModel.accessToken,
                CustomApiCallWithHeader.RESTActions.POST,
                object : CustomApiCallWithHeader.ResponseCallback {
                    override fun onSuccess(response: String, statusCode: Int) {

                        if (statusCode == HttpURLConnection.HTTP_OK) {
                            progressBar?.dismiss()
                            userProfileResponseModel = MyUtils().getObjectFromJson(
                                response, UserProfileResponseModel::class.java
                            )
                            userProfileResponseModel?.data?.city =
                                GlobalParams.courseDetailsModel.city!!

                            viewerViewModel?.profileSetUpLiveData?.postValue(
                                userProfileResponseModel
                            )
                            this@HistoryCourseActivity.showToast(
                                GlobalParams.languageModel?.profile_updated_successfully!!
                            )

                        } else {
                            viewerViewModel?.profileSetUpLiveData?.postValue(
                                userProfileResponseModel
                            )

                            progressBar?.dismiss()


                            this@HistoryCourseActivity.showToast(
                                GlobalParams.languageModel?.unable_to_update_profile!!
                            )

                        }


                    }

                    override fun onFailure(e: Exception) {
                        viewerViewModel?.profileSetUpLiveData?.postValue(
                            userProfileResponseModel
                        )
                        progressBar?.dismiss()


                        this@HistoryCourseActivity.showToast(GlobalParams.languageModel?.unable_to_update_profile!!)

                    }

                })
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

    }

    /**
     * A non-200 reply shows a toast and still goes on to round details, with golfClubModel left
     * null. A network failure closes the screen without requesting the round. loadDataViewer posts
     * club data only when golfClubModel is set.
     */
    private fun clubDetailsApiCall() {
        try {
            val formBody = JsonObject()

            val uri = "https://api.fairway.example/api/user/golfclub/list"
            CustomApiCallWithHeader(
                this@HistoryCourseActivity,
                uri,
                formBody,
                GlobalParams.courseDetailsModel.accessToken,
                CustomApiCallWithHeader.RESTActions.GET,
                object : CustomApiCallWithHeader.ResponseCallback {
                    override fun onSuccess(response: String, statusCode: Int) {


                        if (statusCode == HttpURLConnection.HTTP_OK) {

                            golfClubModel = MyUtils().getObjectFromJson(
                                response, GolfClubModel::class.java
                            )

                            roundDetailsApiCall(GlobalParams.courseDetailsModel.roundId)
                        } else {
                            this@HistoryCourseActivity.showToast(
                                "Unable To Fetch Clubs"
                            )
                            roundDetailsApiCall(GlobalParams.courseDetailsModel.roundId)
                        }


                    }

                    override fun onFailure(e: Exception) {
                        this@HistoryCourseActivity.showToast(
                            "Unable To Fetch Clubs"
                        )

                        finish()

                    }

                })
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Copies the profile's settings into the shared userSettingModel and sets the drawer controls
     * to match. The flyover widget is always on, whatever the profile says. Switches are only
     * turned on here, so an off setting relies on the switch's initial unchecked state. A null
     * profile skips all of this but still attaches the drawer listeners.
     */
    private fun setGlobalUserSettings(userProfileResponseModel: UserProfileResponseModel?) {
        if (userProfileResponseModel != null) {
            GlobalParams.userSettingModel.isEmailExist = userProfileResponseModel.data.email.isNotEmpty()
            GlobalParams.userSettingModel.metrics = userProfileResponseModel.data.customize_settings.metrics
            GlobalParams.userSettingModel.activeSlope = userProfileResponseModel.data.customize_settings.active_slope
            GlobalParams.userSettingModel.approachAssist = userProfileResponseModel.data.customize_settings.approach_assist
            GlobalParams.userSettingModel.clubSuggestion = userProfileResponseModel.data.customize_settings.club_suggestion
            GlobalParams.userSettingModel.viewerMode = userProfileResponseModel.data.personalize_experince
            GlobalParams.userSettingModel.scoreDisplay = userProfileResponseModel.data.customize_settings.score_suggestion
            GlobalParams.userSettingModel.flyoverWidget = true
            GlobalParams.userSettingModel.dynamicShortcuts = userProfileResponseModel.data.customize_settings.dynamic_shortcut
            GlobalParams.userSettingModel.autoHoleAdvance = userProfileResponseModel.data.customize_settings.auto_hole
            GlobalParams.userSettingModel.language = userProfileResponseModel.data.language
            if (GlobalParams.userSettingModel.metrics == "meters") {
                rgMetrics.check(R.id.rd_meter)
            } else {
                rgMetrics.check(R.id.rd_yds)
            }

            if(GlobalParams.userSettingModel.approachAssist == true){
                approachAssistSwitch.isChecked = true
            }
            if(GlobalParams.userSettingModel.clubSuggestion == true){
                clubSuggestionSwitch.isChecked = true
            }
            if(GlobalParams.userSettingModel.scoreDisplay){
                scoreDisplaySwitch.isChecked = true
            }
            if(GlobalParams.userSettingModel.flyoverWidget){
                flyoverWidgetSwitch.isChecked = true
            }
            // An enabled shortcut is animated to its end state only when it rests at its start
            // state. A disabled one is sent back to start. The transition listeners then record
            // the result.
            if(GlobalParams.userSettingModel.scoreDisplay){
                if(motionScoreShortcut?.currentState == motionScoreShortcut?.startState){
                    motionScoreShortcut?.transitionToEnd()
                }
            } else{
                motionScoreShortcut?.transitionToStart()
            }
            if(GlobalParams.userSettingModel.flyoverWidget){
                if(motionFlyoverGreenShortcut?.currentState == motionFlyoverGreenShortcut?.startState){
                    motionFlyoverGreenShortcut?.transitionToEnd()
                }
            } else{
                motionFlyoverGreenShortcut?.transitionToStart()
            }
            if(GlobalParams.userSettingModel.dynamicShortcuts){
                dynamicShortcutsSwitch.isChecked = true
            }
            if(GlobalParams.userSettingModel.autoHoleAdvance){
                autoHoleSwitch.isChecked = true
            }
            // usgaSettings is true only for "yes", compared case-insensitively; a null value gives
            // false.
            GlobalParams.userSettingModel.usgaSettings = userProfileResponseModel.data.controls.usga_settings?.equals("yes", true) ?: false
            GlobalParams.courseDetailsModel.device_sound_url = userProfileResponseModel.data.device_sound_url
            GlobalParams.courseDetailsModel.player_plus_url = userProfileResponseModel.data.player_plus_url
        }
        //user can not change mode
        motionScoreShortcut?.setInteractionEnabled(false)
        motionFlyoverGreenShortcut?.setInteractionEnabled(false)

        onClickNavView()
    }

    /**
     * Parses the stored responses and brings up the viewer and bottom sheet. The steps depend on
     * each other: setHoleType before addDataToHoleNumber, addDataToTeeBoxList before setTeeBox,
     * addDataToHoleView before any grid tap, addMenuItemData before initBottomViewPager.
     * courseGpsList is appended to without clearing, so a second call would add the holes again.
     */
    internal fun loadDataViewer() {
        val scoreCardPojo = MyUtils().getObjectFromJson(
            strCourseScoreCardApiResponse,
            ScorecardDetailsResponseModel::class.java
        )

        val courseGpsModel = MyUtils().getObjectFromJson(strCourseGPSDetailsAPIResponse, CourseGpsModel::class.java)
        if (courseGpsModel.gpsList?.isNotEmpty()!!) {
            courseGpsList.addAll(courseGpsModel.gpsList)
        }
        if (courseGpsList.isNotEmpty()) {
            GlobalParams.courseDetailsModel.totalHole = courseGpsList.size
        }

        // "wmn" selects the women's scorecard; "men" and any other value select the men's. Only
        // the first scorecard of that list is used, for par here and for handicap below.
        when (GlobalParams.courseDetailsModel.gender) {
            "men" -> {
                val list = scoreCardPojo.menScorecardList[0].parHole
                parData = list as ArrayList<Int>
            }
            "wmn" -> {
                val list = scoreCardPojo.wmnScorecardList[0].parHole
                parData = list as ArrayList<Int>
            }
            else -> {
                val list = scoreCardPojo.menScorecardList[0].parHole
                parData = list as ArrayList<Int>
            }

        }

        when (GlobalParams.courseDetailsModel.gender) {
            "men" -> {
                val list = scoreCardPojo.menScorecardList[0].hcpHole
                hcpData = list as ArrayList<Int>
            }
            "wmn" -> {
                val list = scoreCardPojo.wmnScorecardList[0].hcpHole
                hcpData = list as ArrayList<Int>
            }
            else -> {
                val list = scoreCardPojo.menScorecardList[0].hcpHole
                hcpData = list as ArrayList<Int>
            }
        }

        // The background and hole outlines are parsed only when the vector response is non-empty
        // and contains a vectorGPSObject.
        if (strCourseGPSVectorDetailsApiResponse!!.isNotEmpty()) {
            gpsVectorModel = MyUtils().getObjectFromJson(strCourseGPSVectorDetailsApiResponse, GpsVectorDetailsResponseModel::class.java)
            if(gpsVectorModel?.vectorGPSObject != null){
                addDataToCourseBackgroundList()
                addDataPerimeterList()
            }
        }

        val courseID = GlobalParams.courseDetailsModel.courseId
        // The par array is keyed by course id, so a null courseId throws here.
        parDataMap[courseID!!] = parData.toTypedArray()

        // The peek height is taken from measured view heights, which are 0 before layout.
        setDynamicBottomSheetPeekHeight()

        course3DViewer?.viewer?.initWithMode(
            getVectorObj(),
            false,
            true,
            parDataMap,
            null,
            viewerMode
        )

        // Elevation is added only when the GPS, vector and elevation strings are all present,
        // because getVectorObjForCourseElevation force-reads all three.
        if (strCourseGPSDetailsAPIResponse != null && strCourseGPSVectorDetailsApiResponse != null && strElevationJSON != null) {
            course3DViewer?.viewer?.setCourseVectorElevationData(getVectorObjForCourseElevation(), true)
        }

        // A "BACK 9" round on a course of more than nine holes counts from hole 10, so
        // selectedHole 13 gives 3. Every other case gives selectedHole minus one, so 13 gives 12.
        holeNumberIndex = if (GlobalParams.courseDetailsModel.isNineHole!!) {
            if ((GlobalParams.courseDetailsModel.roundType == "BACK 9" && courseGpsList.size > 9)) {
                GlobalParams.courseDetailsModel.selectedHole - 10
            } else{
                GlobalParams.courseDetailsModel.selectedHole - 1
            }
        } else {
            GlobalParams.courseDetailsModel.selectedHole - 1
        }

        // The viewer opens at selectedHole in the overall hole view with tee index 0.
        course3DViewer?.viewer?.setCurrentHole(
            GlobalParams.courseDetailsModel.selectedHole,
            Course3DRendererBase.NavigationMode.OverallHole3,
            true,
            0,
            false
        )

        course3DViewer?.viewer?.setAutoZoomEnabled(true)

        course3DViewer?.viewer?.setLocationVisible(true)

        setHoleType()

        distanceChangeListener()
        flyoverFinishListener()
        if (courseGpsList.isNotEmpty()) {
            addDataToTeeBoxList()
        }

        setTeeBox()

        // Both lists are built around courseCurrentHoleIndex, which is whatever the hole-changed
        // callback last set, or 0 before any callback.
        addDataToHoleNumber(courseCurrentHoleIndex + 1)
        addDataToHoleView(courseGpsList.size, courseCurrentHoleIndex + 1)

        onClickFlyoverSection()

        onClickFlyoverAndGreen()

        addScoreCardHoleSelectListener()
        // Posts the round details for score observers. onScoreUpdateListener skips the value when
        // the round details have not arrived.
        viewerViewModel?.scoreUpdateLiveData?.postValue(roundDetailsModel)
        addMenuItemData()
        initBottomViewPager()

        if (golfClubModel != null) {
            viewerViewModel?.clubUpdateLiveData?.postValue(golfClubModel)
        }

        // Posts the index within the shown list together with the par of courseCurrentHoleIndex,
        // read from the scorecard's par list.
        viewerViewModel?.holeChangeLiveData?.postValue(HoleParLiveDataModel(holeNumberIndex, parData[courseCurrentHoleIndex]))
        progressBar?.dismiss()
    }

    // Course-view logic of the history course screen: the 3D viewer listeners,
    // bottom sheet sizing, unit labels, par and hole updates, and the
    // vector and elevation request maps.
    private fun setDynamicBottomSheetPeekHeight() {
        // The peek height is the card height minus the menu height, and the viewer's bottom margin
        // is 120 px less. A 700 px card with a 250 px menu gives a peek of 450 and a margin of
        // 330.
        bottomSheetBehavior?.peekHeight = cardBottomSheet?.height?.minus((clMenu?.height!!))!!
        val params1 =RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        val margin = cardBottomSheet?.height?.minus((clMenu?.height!!))!!-120
        params1.setMargins(0,0,0,(margin))
        course3DViewer?.viewer?.layoutParams =params1

    }

    /**
     * Any metrics value other than "meters" shows the yard label.
     */
    private fun onUnitChange() {
        if (GlobalParams.userSettingModel.metrics == "meters") {
            tvUnitSmallMiddle?.text = "M"
            tvUnitSmallFront?.text = "M"
            tvUnitSmallBack?.text = "M"
        } else {
            tvUnitSmallMiddle?.text = "Y"
            tvUnitSmallFront?.text = "Y"
            tvUnitSmallBack?.text = "Y"
        }
    }

    /**
     * Moves the viewer's location marker to the tee of the current hole, so distances are measured
     * from the tee. Nothing happens when the tee list has no entry for that index. Null
     * coordinates become 0.0.
     */
    private fun setTeeBox() {
        val defaultLocation = Location("")
        if (courseCurrentHoleIndex < teeBoxLocationList.size) {
            defaultLocation.latitude = teeBoxLocationList[courseCurrentHoleIndex].lat ?: 0.0
            defaultLocation.longitude =
                teeBoxLocationList[courseCurrentHoleIndex].lng ?: 0.0
            course3DViewer?.viewer?.setCurrentLocationGPS(defaultLocation, true)
        }
    }

    private fun navigationModeChangeListener() {
        // Every navigation mode change puts the location back on the tee. The work is moved to the
        // UI thread before setTeeBox runs.
        course3DViewer?.viewer?.setNavigationModeChangedListener(object :
            Viewer.NavigationModeChangedListener {
            override fun onNavigationModeChanged(p0: Int) {
                runOnUiThread {
                    setTeeBox()
                }
            }
        })
    }

    //Set current hole in viewer
    private fun setCurrentHole(hole: Int) {
        // Always opens the overall hole view with tee index 0. The selector, labels and indices
        // follow when the viewer reports the hole change.
        course3DViewer?.viewer?.setCurrentHole(
            hole,
            Course3DRendererBase.NavigationMode.OverallHole3,
            true,
            0,
            false
        );
    }

    /**
     * index is the position in the shown hole list, used directly into roundData: on a back-nine
     * round, hole 12 reads roundData[2]. The par and handicap labels keep their old text when
     * there are no round details or the index is out of range. A null second name hides its label.
     */
    private fun setUpPar(index: Int) {
        tvCourseName?.text = GlobalParams.courseDetailsModel.s1
        if (GlobalParams.courseDetailsModel.s2 != null) tvCourseName1?.text =
            GlobalParams.courseDetailsModel.s2 else tvCourseName1?.visibility = View.GONE

        if (roundDetailsModel != null && roundDetailsModel?.data != null && index < roundDetailsModel?.data?.roundData!!.size) {
            tvPar?.text =
                "PAR ${roundDetailsModel?.data?.roundData?.get(index)?.par}"
            tvHcp?.text =
                "HCP ${roundDetailsModel?.data?.roundData?.get(index)?.hcp}"
        }
    }

    private fun distanceChangeListener() {
        var oneTime = 0
        course3DViewer?.viewer?.setOnGPSDistancesUpdatedListener(object :
            Viewer.OnGPSDistancesUpdatedListener {
            // The three values are the front, middle and back distances. oneTime is captured by
            // the listener, so the flag lasts across updates.
            override fun OnGPSDistancesUpdated(f: Int, f2: Int, f3: Int) {
                runOnUiThread {
                    tvFront?.text = "$f"
                    tvCenter?.text = "$f2"
                    tvBack?.text = "$f3"
                    // Unit labels are set once, on the first distance update
                    if (oneTime == 0) {
                        oneTime = 1
                        onUnitChange()
                    }
                }
            }

        })
    }

    private fun onHoleChangeListener() {
        course3DViewer?.viewer?.setCurrentHoleChangedListener(object :
            Viewer.CurrentHoleChangedListener {
            override fun onHoleChanged(p0: HoleWithinCourse?, isScoreSave: Boolean) {
                runOnUiThread {
                    // Any hole change ends a flyover or green view panel.
                    llFlyOver?.visibility = View.GONE

                    Log.d("Hole", p0?.holeNumber.toString())
                    // The viewer's hole number is 1-based. A null hole here throws.
                    courseCurrentHoleIndex = p0!!.holeNumber - 1

                    // A list starting after hole 8 is a back-nine list, so hole 14 (index 13)
                    // becomes 4. A list starting at 0 keeps the course index.
                    holeNumberIndex = if (holeStart == 0) courseCurrentHoleIndex
                    else if (holeStart > 8) courseCurrentHoleIndex - 9
                    else courseCurrentHoleIndex

                    // Par is posted only once round details exist; the selection update below
                    // needs the index to fit the shown list.
                    if (roundDetailsModel != null) viewerViewModel?.holeChangeLiveData?.postValue(
                        HoleParLiveDataModel(
                            holeNumberIndex,
                            parData[courseCurrentHoleIndex]
                        )
                    )
                    if (holeNumberList.isNotEmpty() && (holeNumberIndex < holeNumberList.size)) {
                        setUpUiAccordingOnHoleChange(holeNumberIndex)
                    }

                    setUpPar(holeNumberIndex)
                }
            }

            override fun onHoleFailed() {
            }

        })
    }

    private fun flyoverFinishListener() {
        // Hides the panel when a flyover finishes on its own.
        course3DViewer?.viewer?.setFlyoverFinishListener {
            runOnUiThread {
                llFlyOver?.visibility = View.GONE
            }
        }
    }

    private fun setUpUiAccordingOnHoleChange(indexHole: Int) {

        // The selector keeps a single selection: every flag is cleared before the new one is set.
        // Setting the adapter again rebinds the list.
        for (i in 0 until holeNumberList.size) holeNumberList[i].isClicked = false
        holeNumberList[indexHole].isClicked = true

        rvHoleNumber?.adapter = selectHoleAdapter
        rvHoleNumber?.scrollToPosition(indexHole - 1)
        selectHoleAdapter?.notifyDataSetChanged()

    }

    /**
     * Builds the map initWithMode takes: the course id maps to the vector JSON, GPS_DETAILS to the
     * GPS JSON, and COURSE_ID to the id again. A null id or response throws.
     */
    private fun getVectorObj(): MutableMap<String, String> {
        val vectorObj: MutableMap<String, String> = HashMap()
        vectorObj[GlobalParams.courseDetailsModel.courseId!!] =
            strCourseGPSVectorDetailsApiResponse!!
        vectorObj["GPS_DETAILS"] = strCourseGPSDetailsAPIResponse!!
        vectorObj["COURSE_ID"] = GlobalParams.courseDetailsModel.courseId!!
        return vectorObj
    }

    /**
     * The same layout plus ELEVATION, keyed by courseId.toString(). Callers first check that all
     * three strings are present.
     */
    private fun getVectorObjForCourseElevation(): MutableMap<String, String> {
        val vectorObj: MutableMap<String, String> = HashMap()
        vectorObj[GlobalParams.courseDetailsModel.courseId.toString()] =
            strCourseGPSVectorDetailsApiResponse!!
        vectorObj["GPS_DETAILS"] = strCourseGPSDetailsAPIResponse!!
        vectorObj["ELEVATION"] = strElevationJSON!!
        return vectorObj
    }

    /**
     * teeBoxOrder+1 picks tee 1 to 4, and the else branch takes tee 5 and any other value. A tee
     * stored as 0.0, 0.0 counts as missing and falls back to the next lower tee: with tee 3 chosen
     * and tees 3 and 2 both zero, hole data uses tee 1. A null tee falls back one step without the
     * zero check.
     */
    private fun addDataToTeeBoxList() {
        when (GlobalParams.courseDetailsModel.teeBoxOrder + 1) {
            1 -> {
                //tee box 1
                teeBoxLocationList.clear()
                for (i in courseGpsList.indices) {
                    teeBoxLocationList.add(
                        LatLng(
                            courseGpsList[i].teeLat1 ?: 0.0,
                            courseGpsList[i].teeLon1 ?: 0.0
                        )
                    )
                }
                if (teeBoxLocationList.isNotEmpty()) {
                    GlobalParams.courseDetailsModel.teeBoxList = teeBoxLocationList
                }
            }

            2 -> {
                //tee box 2
                teeBoxLocationList.clear()
                for (i in courseGpsList.indices) {
                    if (courseGpsList[i].teeLat2 != null && courseGpsList[i].teeLon2 != null) {
                        if (courseGpsList[i].teeLat2 == 0.0 && courseGpsList[i].teeLon2 == 0.0) {
                            teeBoxLocationList.add(
                                LatLng(
                                    courseGpsList[i].teeLat1 ?: 0.0,
                                    courseGpsList[i].teeLon1 ?: 0.0
                                )
                            )
                        } else {
                            teeBoxLocationList.add(
                                LatLng(
                                    courseGpsList[i].teeLat2,
                                    courseGpsList[i].teeLon2
                                )
                            )
                        }
                    } else {
                        teeBoxLocationList.add(
                            LatLng(
                                courseGpsList[i].teeLat1 ?: 0.0,
                                courseGpsList[i].teeLon1 ?: 0.0
                            )
                        )
                    }
                }
                if (teeBoxLocationList.isNotEmpty()) {
                    GlobalParams.courseDetailsModel.teeBoxList = teeBoxLocationList
                }
            }

            3 -> {
                //tee box 3
                teeBoxLocationList.clear()
                for (i in courseGpsList.indices) {
                    if (courseGpsList[i].teeLat3 != null && courseGpsList[i].teeLon3 != null) {
                        if (courseGpsList[i].teeLat3 == 0.0 && courseGpsList[i].teeLon3 == 0.0) {
                            if (courseGpsList[i].teeLat2 == 0.0 && courseGpsList[i].teeLon2 == 0.0) {
                                teeBoxLocationList.add(
                                    LatLng(
                                        courseGpsList[i].teeLat1 ?: 0.0,
                                        courseGpsList[i].teeLon1 ?: 0.0
                                    )
                                )
                            } else {
                                teeBoxLocationList.add(
                                    LatLng(
                                        courseGpsList[i].teeLat2 ?: 0.0,
                                        courseGpsList[i].teeLon2 ?: 0.0
                                    )
                                )
                            }
                        } else {
                            teeBoxLocationList.add(
                                LatLng(
                                    courseGpsList[i].teeLat3,
                                    courseGpsList[i].teeLon3
                                )
                            )
                        }
                    } else {
                        teeBoxLocationList.add(
                            LatLng(
                                courseGpsList[i].teeLat2 ?: 0.0,
                                courseGpsList[i].teeLon2 ?: 0.0
                            )
                        )
                    }
                }
                if (teeBoxLocationList.isNotEmpty()) {
                    GlobalParams.courseDetailsModel.teeBoxList = teeBoxLocationList
                }
            }

            4 -> {
                //tee box 4
                teeBoxLocationList.clear()
                for (i in courseGpsList.indices) {
                    if (courseGpsList[i].teeLat4 != null && courseGpsList[i].teeLon4 != null) {
                        if (courseGpsList[i].teeLat4 == 0.0 && courseGpsList[i].teeLon4 == 0.0) {
                            if (courseGpsList[i].teeLat3 == 0.0 && courseGpsList[i].teeLon3 == 0.0) {
                                if (courseGpsList[i].teeLat2 == 0.0 && courseGpsList[i].teeLon2 == 0.0) {
                                    teeBoxLocationList.add(
                                        LatLng(
                                            courseGpsList[i].teeLat1 ?: 0.0,
                                            courseGpsList[i].teeLon1 ?: 0.0
                                        )
                                    )
                                } else {
                                    teeBoxLocationList.add(
                                        LatLng(
                                            courseGpsList[i].teeLat2 ?: 0.0,
                                            courseGpsList[i].teeLon2 ?: 0.0
                                        )
                                    )
                                }
                            } else {
                                teeBoxLocationList.add(
                                    LatLng(
                                        courseGpsList[i].teeLat3 ?: 0.0,
                                        courseGpsList[i].teeLon3 ?: 0.0
                                    )
                                )
                            }
                        } else {
                            teeBoxLocationList.add(
                                LatLng(
                                    courseGpsList[i].teeLat4,
                                    courseGpsList[i].teeLon4
                                )
                            )
                        }
                    } else {
                        teeBoxLocationList.add(
                            LatLng(
                                courseGpsList[i].teeLat3 ?: 0.0,
                                courseGpsList[i].teeLon3 ?: 0.0
                            )
                        )
                    }
                }
                if (teeBoxLocationList.isNotEmpty()) {
                    GlobalParams.courseDetailsModel.teeBoxList = teeBoxLocationList
                }
            }


            else -> {
                //tee box 5
                teeBoxLocationList.clear()
                for (i in courseGpsList.indices) {
                    if (courseGpsList[i].teeLat5 != null && courseGpsList[i].teeLon5 != null) {
                        if (courseGpsList[i].teeLat5 == 0.0 && courseGpsList[i].teeLon5 == 0.0) {
                            if (courseGpsList[i].teeLat4 == 0.0 && courseGpsList[i].teeLon4 == 0.0) {
                                if (courseGpsList[i].teeLat3 == 0.0 && courseGpsList[i].teeLon3 == 0.0) {
                                    if (courseGpsList[i].teeLat2 == 0.0 && courseGpsList[i].teeLon2 == 0.0) {
                                        teeBoxLocationList.add(
                                            LatLng(
                                                courseGpsList[i].teeLat1 ?: 0.0,
                                                courseGpsList[i].teeLon1 ?: 0.0
                                            )
                                        )
                                    } else {
                                        teeBoxLocationList.add(
                                            LatLng(
                                                courseGpsList[i].teeLat2 ?: 0.0,
                                                courseGpsList[i].teeLon2 ?: 0.0
                                            )
                                        )
                                    }
                                } else {
                                    teeBoxLocationList.add(
                                        LatLng(
                                            courseGpsList[i].teeLat3 ?: 0.0,
                                            courseGpsList[i].teeLon3 ?: 0.0
                                        )
                                    )
                                }
                            } else {
                                teeBoxLocationList.add(
                                    LatLng(
                                        courseGpsList[i].teeLat4 ?: 0.0,
                                        courseGpsList[i].teeLon4 ?: 0.0
                                    )
                                )
                            }
                        } else {
                            teeBoxLocationList.add(
                                LatLng(
                                    courseGpsList[i].teeLat5,
                                    courseGpsList[i].teeLon5
                                )
                            )
                        }
                    } else {
                        teeBoxLocationList.add(
                            LatLng(
                                courseGpsList[i].teeLat4 ?: 0.0,
                                courseGpsList[i].teeLon4 ?: 0.0
                            )
                        )
                    }
                }
                if (teeBoxLocationList.isNotEmpty()) {
                    GlobalParams.courseDetailsModel.teeBoxList = teeBoxLocationList
                }
            }
        }
    }

    private fun addDataToCourseBackgroundList() {
        backgroundList.clear()
        // Only the first background shape is read; a missing one gives an empty string and leaves
        // backgroundList empty.
        latLngString = gpsVectorModel?.vectorGPSObject?.background?.shapes?.shape?.get(0)?.points ?: ""
        if(latLngString.isNotEmpty()){
            // points are comma-separated "lon lat" pairs
            val latLngArray = latLngString.split(",")
            for (ls in latLngArray){
                val latLngSeparateArray = ls.split(" ")
                val latLng = LatLng(
                    latLngSeparateArray[1].toDouble(),
                    latLngSeparateArray[0].toDouble()
                )
               backgroundList.add(latLng)
            }
            GlobalParams.courseDetailsModel.backgroundList = backgroundList
        }
    }

    private fun addDataPerimeterList() {
        perimeterArrayList.clear()
        // Builds one entry per vector hole, in the same pair format as the background. Every hole
        // needs a perimeter with at least one shape, because the forced reads throw otherwise.
        for(obj in gpsVectorModel?.vectorGPSObject?.holes?.hole!!){
            obj.perimeter.let { perimeterLatLngString = it!!.shapes!!.shape!![0].points!!
                val latLngDataArrayList = ArrayList<LatLng>()

                if(perimeterLatLngString.isNotEmpty()){
                    val latLngArray = perimeterLatLngString.split(",")
                    for (ls in latLngArray){
                        val latLngSeparateArray = ls.split(" ")
                        val latLng = LatLng(
                            latLngSeparateArray[1].toDouble(),
                            latLngSeparateArray[0].toDouble()
                        )
                        latLngDataArrayList.add(latLng)
                    }
                }
                perimeterArrayList.add(latLngDataArrayList)
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val map = Arguments.createMap()
        map.putInt("event", 201)
        navigateToReactNative(map)
    }

    override fun onDestroy() {
        // Clearing the static pointer stops bringToFront from reordering to a destroyed instance.
        // The viewer is released and the finish callback dropped before the superclass tears down
        // the activity.
        instance = null
        course3DViewer?.let {
            it.viewer?.onDestroy()
        }
        BleReactModule.finishCallback = null
        super.onDestroy()
    }

    /**
     * Sends the event through the React context that is current now, then closes this screen.
     */
    private fun navigateToReactNative(params: WritableMap) {
        SharedUtils.sendEvent(
            reactInstanceManager.currentReactContext,
            "onNativeAction", params
        )
        finish()
    }

    // Loads the course's language JSON from raw resources and applies the labels
    private fun setUpLanguage() {
        // languageCode must name a raw resource. getIdentifier returns 0 for an unknown name, and
        // openRawResource then throws. The file is parsed into two models stored in GlobalParams
        // for other screens and messages. When no code is set, layout texts stay and the menu
        // falls back to fixed English labels.
        GlobalParams.courseDetailsModel.run {
            if(languageCode!=null){
                val id = resources.getIdentifier(languageCode, "raw", packageName)
                val inputStream = resources.openRawResource(id)
                val json = inputStream.bufferedReader().use { it.readText() }
                val mModel = MyUtils().getObjectFromJson(json, LanguageModel::class.java)
                val mModelExtras = MyUtils().getObjectFromJson(json, LanguageModelExtras::class.java)
                GlobalParams.languageModel = mModel
                GlobalParams.languageModelExtras = mModelExtras
                frontText.text = mModel.front
                middleText.text = mModel.middle
                backText.text = mModel.back
                settingText.text = mModel.settings
                colorModeText.text = mModel.color_mode
                darkModeText.text = mModel.dark_mode
                classicModeText.text = mModel.classic_mode
                lightModeText.text = mModel.light_mode
                metricsText.text = mModel.metrics
                chooseYourDistance.text = mModel.choose_how_your_distances_are_displayed
                approachAssistText.text = mModel.approach_assist
                dualDistanceText.text = mModel.dual_distances_with_guide_lines_to_plan_approach_shots
                clubSuggestionText.text = mModel.club_suggestion
                showClubText.text = mModel.show_club_recommendations_for_each_distance
                offText2.text = mModel.off
                onText2.text = mModel.on
                offText3.text = mModel.off
                onText3.text = mModel.on
                metersText.text = mModel.meters
                yardsText.text = mModel.yards
                btnEndRound.text = mModel.back
                tvReportBug?.text = mModel.report_a_problem
                findViewById<RadioButton>(R.id.rd_front_9).text = mModel.front_9
                findViewById<RadioButton>(R.id.rd_back_9).text = mModel.back_9
                offText4.text = mModel.off
                onText4.text = mModel.on
                offText5.text = mModel.off
                onText5.text = mModel.on
                offText6.text = mModel.off
                onText6.text = mModel.on
                offText7.text = mModel.off
                onText7.text = mModel.on
                offText8.text = mModel.off
                onText8.text = mModel.on

                scoreDisplayText.text = mModel.score_display
                showTotalScoreText.text = mModel.show_total_score
                flyoverWidgetText.text = mModel.flyover_widget
                showSideWidgetText.text = mModel.show_side_widget_for_flyover_and_greenview
                dynamicShortcutsText.text = mModel.dynamic_shortcuts
                showDynamicShortcutsText.text = mModel.show_dynamic_shortcut
                autoHoleText.text = mModel.auto_hole_advance
                autoHoleDescText.text = mModel.automatically_identify_and_navigate
                incompleteIndicatorText.text = mModel.missed_score_indicator
                incompleteIndicatorDescText.text = mModel.highlight_incomplete_holes_with_red_indicators
                tvFlyoverText?.setText(mModel.flyover)
                tvGreenText?.setText(mModel.green_view)
            }
        }
    }

    private fun addScoreCardHoleSelectListener() {
        // Scorecard hole picks up to the course's hole count are followed. The viewer moves only
        // when the hole differs from the current one. The sheet scroll is posted so it runs after
        // pending layout. The menu and pager then return to the score page.
        viewerViewModel?.onSelectScorecardHoleLiveData?.observe(this) { hole ->
            if(hole <=  GlobalParams.courseDetailsModel.totalHole) {
                if(courseCurrentHoleIndex + 1 != hole){
                    setCurrentHole(hole)
                }
                nsvBottomSheet?.post {
                    nsvBottomSheet?.scrollTo(0, 0)
                }
                for (index in 0 until menuItemList.size){
                    menuItemList[index].isClicked = false
                }
                viewPager?.setCurrentItem(1, true)
                menuItemList[1].isClicked = true
                selectMenuAdapter?.notifyDataSetChanged()
            }
        }
    }

    override fun attachBaseContext(newBase: Context?) {
        // Ignore the system font size setting
        val config = Configuration(newBase?.resources?.configuration)
        config.fontScale = 1.0f
        applyOverrideConfiguration(config)

        super.attachBaseContext(newBase)
    }

    private fun onScoreUpdateListener() {
        // The total comes straight from totalStrokes. The header score is strokes minus par summed
        // over completed holes: holes of (5,4), (3,4) and (6,4) give +1, -1 and +2, so "+2". When
        // no hole is completed, that label is left unchanged.
        viewerViewModel?.scoreUpdateLiveData?.observe(this) { scoreData ->
            if (scoreData == null) return@observe

            totalScore = scoreData.data.totalStrokes

            // Score relative to par over the completed holes
            avgScore = 0
            var counter = false
            for (i in scoreData.data.roundData.indices) {
                if (scoreData.data.roundData[i].isCompleted) {
                    counter = true
                    avgScore = avgScore?.plus((scoreData.data.roundData[i].strokes - scoreData.data.roundData[i].par))
                }
            }


            if (counter && avgScore != null) {
                // A sum of 0 shows "E". Positive sums are capped at 99, so 120 shows "+99".
                // Negative sums print as they are, for example "-3".
                var scoreString = "E"
                if (avgScore != 0) {
                    scoreString = if (avgScore!! > 0) {
                        "+" + min(99, avgScore!!)
                    } else {
                        avgScore.toString()
                    }
                }


                tvHeaderCalculatedScore?.text = scoreString
            }

            tvHeaderTotalScore?.text = totalScore.toString()

        }

    }
}
