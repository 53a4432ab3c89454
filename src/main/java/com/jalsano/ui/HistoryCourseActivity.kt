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

/**
 * A React-hosted screen with one statically tracked instance, which lets native code bring it back
 * to the front.
 */
class HistoryCourseActivity : ReactActivity() {
    private var courseCurrentHoleIndex = 0

    //local var
    private var isHoleViewVisible = false
    private var isGreenViewEnabled = false

    internal var course3DViewer: Course3DViewer? = null
    var userProfileResponseModel: UserProfileResponseModel? = null
    private var viewerViewModel: HistoryViewerViewModel? = null
    private var golfClubModel: GolfClubModel? = null
    private var roundDetailsModel: RoundDetailsModel? = null
    private var gpsVectorModel: GpsVectorDetailsResponseModel? = null
    private var bottomSheetBehavior: CustomBottomSheetBehavior<View?>? = null
    private var viewPagerAdapter: MenuViewPagerAdapter? = null
    private var selectHoleAdapter: SelectHoleNumberAdapter? = null
    private var selectMenuAdapter: MenuAdapter? = null
    private var holeViewAdapter1: HoleViewAdapter? = null
    private var holeViewAdapter2: HoleViewAdapter? = null
    internal var isPauseFlyOver = false
    private var viewerMode: Course3DRendererBase.ViewerMode? = null


    // views
    private var clHoleView: ConstraintLayout? = null
    private var nsvBottomSheet: LinearLayout? = null
    private var llFlyOver: LinearLayout? = null
    private var clMenu: ConstraintLayout? = null
    private var clHeaderBackground: ConstraintLayout? = null
    private var clIncompleteIndicator: ConstraintLayout? = null
    private var navView: NavigationView? = null
    private var headerIcon: ShapeableImageView? = null
    private var motionFlyoverGreenShortcut: MotionLayout? = null
    private var motionScoreShortcut: MotionLayout? = null

    private var tvFront: TextView? = null
    private var tvGreenText: TextView? = null
    private var tvFlyoverText: TextView? = null
    private var middleText: TextView? = null
    private var tvCenter: TextView? = null
    private var tvBack: TextView? = null
    private var backText: TextView? = null
    private var frontText: TextView? = null
    private var tvHcp: TextView? = null
    private var tvPar: TextView? = null
    private var tvReportBug: TextView? = null
    private var rvHoleView1: RecyclerView? = null
    private var rvHoleView2: RecyclerView? = null
    private var rvHoleNumber: RecyclerView? = null
    private var rvSelectMenu: RecyclerView? = null
    private var ivDrawer: ShapeableImageView? = null
    private var tvHeaderTotalScore: TextView? = null
    private var tvHeaderCalculatedScore: TextView? = null

    private var metersText: MaterialRadioButton? = null
    private var yardsText: MaterialRadioButton? = null
    private var metricsText: TextView? = null
    private var chooseYourDistance: TextView? = null
    private var dualDistanceText: TextView? = null
    private var flyoverWidgetText: TextView? = null
    private var showSideWidgetText: TextView? = null
    private var showTotalScoreText: TextView? = null
    private var scoreDisplayText: TextView? = null
    private var flyoverWidgetSwitch: CustomSwitch? = null
    private var scoreDisplaySwitch: CustomSwitch? = null
    private var clubSuggestionSwitch: CustomSwitch? = null
    private var clubSuggestionText: TextView? = null
    private var approachAssistSwitch: CustomSwitch? = null
    private var approachAssistText: TextView? = null
    private var autoHoleSwitch: CustomSwitch? = null
    private var autoHoleText: TextView? = null
    private var autoHoleDescText: TextView? = null
    private var dynamicShortcutsSwitch: CustomSwitch? = null
    private var dynamicShortcutsText: TextView? = null
    private var showDynamicShortcutsText: TextView? = null
    internal var ivPauseFlyOver: ImageView? = null
    private var ivCrossFlyOver: ImageView? = null
    private var ivReloadFlyOver: ImageView? = null
    internal var progressBar: CustomProgressDialog? = null
    private var showClubText: TextView? = null
    private var avgScore: Int? = null
    private var totalScore: Int = 0
    private var tvCourseName: TextView? = null
    private var tvCourseName1: TextView? = null

    private var tvUnitSmallMiddle: TextView? = null
    private var tvUnitSmallFront: TextView? = null
    private var tvUnitSmallBack: TextView? = null

    private var viewPager: ViewPager2? = null
    private var rgHoleView: RadioGroup? = null
    private var rgMetrics: RadioGroup? = null
    private var rlGreenView: RelativeLayout? = null
    private var rlFlyover: RelativeLayout? = null
    private var drawerLayout: DrawerLayout? = null
    private var rlDrawer: RelativeLayout? = null
    private var rlDrawer2: RelativeLayout? = null
    private var cardBottomSheet: CardView? = null
    private var btnSubscribeToPremium: AppCompatButton? = null
    private var btnEndRound: AppCompatButton? = null
    private var rlNoSubscription: RelativeLayout? = null
    private var courseGpsList: ArrayList<CourseGpsModel.GPS?> = ArrayList<CourseGpsModel.GPS?>()
    private var parData: ArrayList<Int>? = ArrayList<Int>()
    private var hcpData: ArrayList<Int>? = ArrayList<Int>()
    private val parDataMap: java.util.HashMap<String?, Array<Int?>> =
        java.util.HashMap<String?, Array<Int?>>()
    private val teeBoxLocationList: ArrayList<LatLng?> = ArrayList<LatLng?>()
    private val perimeterArrayList: ArrayList<ArrayList<LatLng?>?> =
        ArrayList<ArrayList<LatLng?>?>()
    private val backgroundList: ArrayList<LatLng?> = ArrayList<LatLng?>()
    private var latLngString: String = ""
    private var perimeterLatLngString: String = ""
    internal var strCourseScoreCardApiResponse: String? = null
    internal var strCourseGPSVectorDetailsApiResponse: String? = null
    internal var strCourseGPSDetailsAPIResponse: String? = null
    private var strElevationJSON: String? = null
    private var incompleteIndicatorText: TextView? = null
    private var incompleteIndicatorDescText: TextView? = null
    private var settingText: TextView? = null
    private var viewScoreShortcut: View? = null
    private var viewGreenView: View? = null
    private var viewFlyover: View? = null
    private var ivDark: ShapeableImageView? = null
    private var ivLight: ShapeableImageView? = null
    private var ivClassic: ShapeableImageView? = null
    private var ivDarkSmall: ShapeableImageView? = null
    private var ivLightSmall: ShapeableImageView? = null
    private var ivClassicSmall: ShapeableImageView? = null
    private var colorModeText: TextView? = null
    private var darkModeText: TextView? = null
    private var lightModeText: TextView? = null
    private var classicModeText: TextView? = null
    private var onText2: TextView? = null
    private var offText2: TextView? = null
    private var onText3: TextView? = null
    private var offText3: TextView? = null
    private var onText4: TextView? = null
    private var offText4: TextView? = null
    private var onText5: TextView? = null
    private var offText5: TextView? = null
    private var onText6: TextView? = null
    private var offText6: TextView? = null
    private var onText7: TextView? = null
    private var offText7: TextView? = null
    private var onText8: TextView? = null
    private var offText8: TextView? = null
    private var holeNumberIndex: Int = 0
    private var holeStart = 0
    private var holeLast = 0
    private var mode = 0
    private val holeNumberList: ArrayList<NumberDataModel?> = ArrayList<NumberDataModel?>()
    private val menuItemList: ArrayList<MenuDataModel?> = ArrayList<MenuDataModel?>()
    private var viewPagerHoleList: ArrayList<ArrayList<NumberDataModel?>?> =
        ArrayList<ArrayList<NumberDataModel?>?>()
    private var initialTransition = true
    private var initialTransitionFlyover = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Published before any view setup, so bringToFront sees an instance as soon as onCreate
        // starts.
        instance = this
        //Define theme
        mode = getIntent()?.extras?.getInt("isDarkMode", 0) ?: 0
        // The theme must be set before setContentView so inflated views pick up its attributes. A
        // missing extra reads as 0. A value outside 0..2 sets no theme here, leaving the manifest
        // theme in place.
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
        // Inset handling is installed only when the launch intent marks a guest session. Other
        // launches keep the layout's own margins.
        if (intent?.extras != null && intent?.extras?.getBoolean("isFromGuest") == true) {
            ViewCompat.setOnApplyWindowInsetsListener(findViewById<DrawerLayout>(R.id.drawerLayout).rootView) { v, insets ->
                val systemBars: Insets = insets.getInsets(WindowInsetsCompat.Type.systemBars())

                val targetView: DrawerLayout? = findViewById(R.id.drawerLayout)
                targetView?.let {
                    // The cast assumes the drawer's parent is a FrameLayout, as the window content
                    // view is. Any other parent throws ClassCastException here.
                    val layoutParams = it.layoutParams as FrameLayout.LayoutParams
                    // Pushes the drawer below the status bar. For example, a 24px top inset gives
                    // a 24px top margin. The margin is reset on every insets pass rather than
                    // added to, so repeated passes do not grow it.
                    layoutParams.topMargin = systemBars.top
                    it.layoutParams = layoutParams
                }

                // Hands the insets on to the default handling, so the root view still applies them
                // after the margin is set.
                ViewCompat.onApplyWindowInsets(v, insets)
            }
        }

        //View functionality
        init()
        initNavView()

        setUpLanguage()
        initViewModel()
        initBottomSheet()
        clubDetailsApiCall()
        userProfileApiCall()
        // Runs after the view setup above. If drawerLayout or the handles are still null, the safe
        // calls make the drawer setup a no-op.
        initDrawer()
        bottomSheetStateCallBack()
        navigationModeChangeListener()
        onHoleChangeListener()
        drawerListener()
        onScoreUpdateListener()
        onShortcutMotionListener()
        // The callback captures this activity, so the activity stays reachable from BleReactModule
        // until the callback fires and clears itself.
        BleReactModule.setFinishCallback(object : BleReactModule.FinishCallback {
            override fun onFinished() {
                // Close this screen once and drop the one-shot callback
                this@HistoryCourseActivity.finish()
                BleReactModule.setFinishCallback(null)
            }
        })

    }





    private fun initViewModel() {
        // Scoping the view model to this activity keeps the same instance across configuration
        // changes.
        viewerViewModel =
            ViewModelProvider(this@HistoryCourseActivity).get(
                HistoryViewerViewModel::class.java
            )
    }

    private fun initDrawer() {
        // A transparent scrim keeps the content behind the open drawer from being dimmed.
        drawerLayout?.scrimColor = Color.TRANSPARENT
        // Locking closed blocks opening by swipe only. openDrawer and closeDrawer below still
        // work, so the drawer opens only from the two handles.
        drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

        rlDrawer?.setOnClickListener {
            // The `!!` throws if drawerLayout is null when the handle is tapped, so drawerLayout
            // must be bound whenever rlDrawer is.
            if (drawerLayout?.isDrawerOpen(GravityCompat.START)!!) {
                drawerLayout?.closeDrawer(GravityCompat.START)
            } else {
                // The bottom sheet is collapsed every time the drawer opens from this handle.
                bottomSheetBehavior?.state = CustomBottomSheetBehavior.STATE_COLLAPSED
                drawerLayout?.openDrawer(GravityCompat.START)
            }
        }

        // The second handle toggles the drawer exactly like the first, including collapsing the
        // bottom sheet.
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
     * Holds the instance pointer shared with bringToFront. It is assigned in onCreate and is not
     * cleared anywhere in this class.
     */
    companion object {
        var instance: HistoryCourseActivity? = null

        @JvmStatic
        fun bringToFront(currentActivity: Activity?) {
            if (currentActivity == null) return
            if (instance != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val intent = Intent(currentActivity, HistoryCourseActivity::class.java)
                // REORDER_TO_FRONT moves an existing instance in the task to the top instead of
                // stacking a new one. If the task holds none, Android starts a new instance.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                currentActivity.startActivity(intent)

            }
        }
    }
}
