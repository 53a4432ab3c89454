package com.jalsano.ui

import android.app.Activity
import android.app.Dialog
import android.bluetooth.BluetoothGatt
import android.content.Intent
import android.location.Location
import android.media.MediaPlayer
import android.os.Build
import android.os.CountDownTimer
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.cardview.widget.CardView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.jalsano.ble.BleDeviceReadModel
import com.jalsano.ble.BleProvider
import com.jalsano.ble.BleWriteCompleteModel
import com.jalsano.ble.DeviceConnectionGattModel
import com.jalsano.ble.DeviceCourseDataModel
import com.jalsano.ble.PlayerPlus2BleWrite
import com.jalsano.ble.PlayerPlusBleWrite
import com.jalsano.data.AnswerDataModel
import com.jalsano.data.ClubSelectionModel
import com.jalsano.data.CourseGpsModel
import com.jalsano.data.CourseSurveyDataModel
import com.jalsano.data.CurrentWeatherDataModel
import com.jalsano.data.EditWidgets
import com.jalsano.data.GolfClubModel
import com.jalsano.data.GpsVectorDetailsResponseModel
import com.jalsano.data.LatLng
import com.jalsano.data.MenuDataModel
import com.jalsano.data.NumberDataModel
import com.jalsano.data.ReconnectStatus
import com.jalsano.data.ScoreCardSummeryModel
import com.jalsano.data.TournamentLeaderBoardDataModel
import com.jalsano.data.TrueDistanceDataModel
import com.jalsano.data.UserProfileResponseModel
import com.jalsano.realm.RealmDataBaseProvider
import com.jalsano.realm.RealmRoundDataModel
import com.jalsano.realm.RealmRoundDetailsModel
import com.jalsano.ui.adapter.HoleViewAdapter
import com.jalsano.ui.adapter.LeftSideDrawerAdapter
import com.jalsano.ui.adapter.MenuAdapter
import com.jalsano.ui.adapter.MenuViewPagerAdapter
import com.jalsano.ui.adapter.ScorecardSummeryAdapter
import com.jalsano.ui.adapter.SelectClubViewPagerAdapter
import com.jalsano.ui.adapter.SelectHoleNumberAdapter
import com.jalsano.ui.adapter.SurveyAdapter
import com.jalsano.ui.adapter.TournamentLeaderBoardAdapter
import com.jalsano.ui.adapter.TrueDistanceDataAdapter
import com.jalsano.ui.custom.CustomBottomSheetBehavior
import com.jalsano.ui.custom.CustomProgressDialog
import com.jalsano.ui.custom.CustomSwitch
import com.jalsano.ui.custom.TextViewOutline
import com.jalsano.ui.fragments.bottomsheet.EditWidgetsFragment
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.jalsano.utils.HoleTrackProvider
import com.jalsano.utils.MyTtsUtils
import com.jalsano.utils.TrueDistanceCalculation
import com.jalsano.utils.UserSpeedCalculator
import com.facebook.react.ReactActivity
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.navigation.NavigationView
import com.google.android.material.radiobutton.MaterialRadioButton
import com.google.gson.JsonObject
import com.elritor.viewer.Course3DRendererBase
import com.elritor.viewer.Course3DViewer
import com.elritor.viewer.parcer.ClubDataModel
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import kotlin.Pair
import kotlinx.coroutines.Job
import android.content.Context
import android.os.Bundle
import android.widget.FrameLayout
import androidx.annotation.RequiresApi
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import com.jalsano.BleReactModule
import com.jalsano.R
import com.jalsano.data.GlobalParams
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.jalsano.data.WidgetEnum
import com.jalsano.locationService.LocationUpdateService
import com.jalsano.utils.isUserInteractionEnabled
import com.jalsano.utils.listOfWidget
import kotlin.math.roundToInt
import android.graphics.Color
import android.view.LayoutInflater
import androidx.core.view.GravityCompat
import androidx.lifecycle.ViewModelProvider
import com.jalsano.utils.PrefUtils
import com.jalsano.utils.showToast
import com.google.android.material.bottomsheet.BottomSheetBehavior
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.view.WindowManager
import com.jalsano.data.CourseDetailsModel
import com.jalsano.data.DeviceDetailsModel
import com.jalsano.data.DeviceSlug
import com.jalsano.data.TrueDistanceEnum
import com.jalsano.socket.SocketManager
import com.jalsano.ui.custom.GridSpacingItemDecoration
import com.jalsano.utils.MyUtils
import com.jalsano.utils.toJson
import androidx.fragment.app.FragmentManager
import com.jalsano.ble.PlayerGoBleWrite
import com.jalsano.ble.RingerBleWrite
import com.jalsano.ui.fragments.main.DevicesFragment
import kotlinx.coroutines.Dispatchers
import android.util.Log
import com.jalsano.data.HoleParLiveDataModel
import com.jalsano.realm.OnRealmDataSetChangeListener
import com.jalsano.realm.RealmTransactionType
import com.jalsano.ui.custom.ScoreSaveDialog
import com.google.gson.Gson
import androidx.core.content.ContextCompat
import com.jalsano.apiService.CustomApiCallWithHeader
import kotlinx.coroutines.CoroutineScope
import android.widget.Toast
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.elritor.viewer.Course3DRendererBase.ViewerMode
import org.json.JSONObject
import com.jalsano.ui.fragments.bottomsheet.VerifyScorecardFragment
import com.jalsano.ui.custom.SimpleSpacingItemDecoration
import androidx.fragment.app.Fragment
import com.jalsano.R.drawable
import com.jalsano.apiService.CustomApiCall
import com.jalsano.data.GlobalConstants
import com.jalsano.ui.fragments.combine.CombineDistancesFragment
import com.jalsano.ui.fragments.combine.CombineScoreCardFragment
import com.jalsano.ui.fragments.combine.CombineScoreFragment
import com.jalsano.ui.fragments.main.SummeryFragment
import com.jalsano.utils.UrlBuilder
import com.google.gson.JsonArray
import java.io.UnsupportedEncodingException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import org.json.JSONException
import androidx.recyclerview.widget.LinearLayoutManager
import com.jalsano.data.ScoreAllShortsDataModel
import com.jalsano.realm.RealmAllRoundDataModel
import com.jalsano.ui.custom.SingleClickListener
import com.jalsano.ui.fragments.bottomsheet.LeaderBoardFragment
import com.jalsano.ui.fragments.bottomsheet.ScorecardWidgetFragment
import com.jalsano.ui.fragments.combine.CombineScoreFragment.Companion.putts
import com.jalsano.utils.Intersection
import com.jalsano.utils.calculateOffset
import com.jalsano.utils.gone
import io.realm.RealmList
import java.util.Locale
import org.bson.codecs.ObjectIdGenerator
import android.annotation.SuppressLint
import com.jalsano.utils.show
import com.jalsano.utils.toCombineJson
import java.util.concurrent.TimeUnit
import android.view.Gravity
import com.henninghall.date_picker.DatePickerPackage
import kotlin.text.equals
import com.jalsano.apiService.CustomApiCallWithMultipart
import com.jalsano.utils.getUserSmallTittleClub
import com.jalsano.utils.toMeters
import com.jalsano.utils.formatCustom
import kotlin.jvm.internal.Ref
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.elritor.viewer.HoleWithinCourse
import com.elritor.viewer.common.Viewer
import kotlin.math.max
import kotlinx.coroutines.GlobalScope
import android.view.MotionEvent
import androidx.appcompat.content.res.AppCompatResources
import com.jalsano.utils.isConnectionAvailable
import com.elritor.google.maps.android.PolyUtil
import io.invertase.firebase.common.SharedUtils
import android.content.BroadcastReceiver
import android.content.IntentFilter
import android.graphics.Bitmap
import com.jalsano.utils.toClubMaxDistance
import com.jalsano.utils.toClubMinDistance
import java.io.ByteArrayOutputStream
import java.io.FileOutputStream
import android.widget.RadioButton
import com.jalsano.data.LanguageModel
import com.jalsano.data.LanguageModelExtras
import android.Manifest
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import com.jalsano.utils.isIgnoreBatteryOptimization
import com.jalsano.utils.calculateTime
import com.jalsano.utils.getFullForm
import com.jalsano.utils.getUserClub
import com.jalsano.utils.toHazardIconValue
import kotlinx.coroutines.DelicateCoroutinesApi
import android.bluetooth.BluetoothProfile
import java.util.UUID
import android.media.AudioAttributes
import android.net.Uri
import com.jalsano.utils.toByteArray
import android.bluetooth.BluetoothAdapter
import android.content.res.Configuration
import com.jalsano.utils.metersToYards
import android.view.animation.AnimationUtils
import com.jalsano.data.ScoreDataModel
import android.provider.Settings
import com.jalsano.ui.custom.RecyclerViewItemDecoration
import com.jalsano.utils.isAllAnswered
import com.jalsano.utils.calculateAvgScore
import com.jalsano.utils.checkSymbolAccordingToScore
import androidx.core.view.isVisible

class CombineCourseMapActivity : ReactActivity(){

    companion object {
        /**
         * This process-wide reference is read by bringToFront, which takes any non-null value to
         * mean the activity exists.
         */
        var instance: CombineCourseMapActivity? = null

        /**
         * Brings the existing screen back to the top of its task instead of opening a second copy.
         * It does nothing when the caller is null, when instance is null, or on API levels below
         * 30 (Build.VERSION_CODES.R).
         */
        fun bringToFront(currentActivity: Activity?) {
            if (currentActivity == null) return
            // The instance check matters. With FLAG_ACTIVITY_REORDER_TO_FRONT and no running copy,
            // startActivity would launch a new activity rather than reorder one.
            if (instance != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val intent = Intent(currentActivity, CombineCourseMapActivity::class.java)
                // Assigning flags replaces any flags already on this Intent rather than adding to
                // them.
                intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                currentActivity.startActivity(intent)
            }
        }
    }

    //region Global variable
    var isActivityRunning: Boolean = true
    /**
     * The unsuffixed field writes through PlayerPlusBleWrite and the one ending in 2 through
     * PlayerPlus2BleWrite. The flags and jobs below with a trailing 2 pair up with their
     * unsuffixed counterparts.
     */
    var playerPlusBleWrite: PlayerPlusBleWrite? = null
    var playerPlusBleWrite2: PlayerPlus2BleWrite? = null
    //region ========== variables ==========
    //---------------------------------------------------------------------------------------------------------
    var settingsWriting = false
    var settingsWriting2 = false
    /**
     * Holding each Job is the only way to cancel the running coroutine later or to check whether
     * it is still active before another one starts.
     */
    private var settingWriteJob: Job? = null
    private var settingWriteJob2: Job? = null
    var isDistanceWriting = false
    //Player Plus2 parameters
    var isDistanceWriting2 = false
    var isHoleWriting = false
    var isHoleWriting2 = false
    var holeWriteJob: Job? = null
    var holeWriteJob2: Job? = null
    var isLocationFunctionExecuting = false
    /**
     * There is one course data model for each of the two write paths above, in the same order.
     */
    var playerPlusCourseDataModel: DeviceCourseDataModel? = null
    var playerPlus2CourseDataModel: DeviceCourseDataModel? = null
    private var avgScore: Int = 0
    /**
     * Nullable, so drawerListener() does nothing if this is still null when it runs.
     */
    private var drawerLayout: DrawerLayout? = null
    /**
     * Must be assigned before initNavView(), otherwise the first lookup throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var navView: NavigationView
    private var rlDrawer2: RelativeLayout? = null
    private var rlEditWidgets: RelativeLayout? = null
    private var rvSelectMenu: RecyclerView? = null
    private var rlSummeryBack: RelativeLayout? = null
    private var rlDrawer: RelativeLayout? = null
    private var rvLeaderBoard: RecyclerView? = null
    private var clLeaderBoardSection: ConstraintLayout? = null
    private var rlLeaderBoardCross: RelativeLayout? = null
    private var clScoreSection: ConstraintLayout? = null
    private var rlCrossScore: RelativeLayout? = null
    private var rlScoreBack: RelativeLayout? = null
    private var rlCrossScorecard: RelativeLayout? = null
    private var clScorecardSection: ConstraintLayout? = null
    private var rvTrueDistance: RecyclerView? = null
    private var clTrueDistanceWidget: ConstraintLayout? = null
    private var rlCrossTrueDistanceWidget: RelativeLayout? = null

    private var ivStrokes: ShapeableImageView? = null
    private var viewNotch: ShapeableImageView? = null

    /**
     * Stays null until a previous hole index is stored, which keeps "none yet" apart from index 0.
     */
    private var previousHoleIndex: Int? = null

    var golfClubModel: GolfClubModel? = null
        /**
         * Other classes can read this value, but only this class can replace the model.
         */
        private set
    private var clubDataList = ArrayList<ClubDataModel>()

    /**
     * This is a val, so the list object stays the same for the activity's lifetime and only its
     * contents change. java.util.ArrayList and Kotlin's ArrayList name the same type.
     */
    private val greenCenterArrayList = java.util.ArrayList<Location>()
    //Vector gps model
    private var gpsVectorModel: GpsVectorDetailsResponseModel? = null

    var strCourseGPSDetailsAPIResponse: String? = null
    var strCourseScoreCardApiResponse: String? = null
    var strCourseGPSVectorDetailsApiResponse: String? = null

    private var selectedClubIconLight: String? = null
    private var selectedClubIconDark: String? = null
    private lateinit var clubSuggestionText: TextView
    private lateinit var classicModeText: TextView
    private lateinit var lightModeText: TextView
    private lateinit var darkModeText: TextView
    private lateinit var colorModeText: TextView
    var hcpData: java.util.ArrayList<Int> = java.util.ArrayList()

    var parData: java.util.ArrayList<Int> = java.util.ArrayList()
    /**
     * Each value is keyed by a String and is an array whose individual slots may be null, so
     * readers must handle a missing entry per slot.
     */
    private val parDataMap = HashMap<String, Array<Int>>()

    /**
     * These start as empty strings, not null, so string operations on them need no null checks.
     */
    private var centerTrueDistance = ""
    private var AdjTrueDistance = ""
    private var center1TrueDistance = ""
    private var clHeaderBackground: ConstraintLayout? = null
    private var headerIcon: ShapeableImageView? = null
    private var tvFront: TextView? = null
    private var tvCenterText: TextView? = null
    private var tvBack: TextView? = null
    private var tvUnitSmallBack: TextView? = null
    private var tvUnitSmallMiddle: TextView? = null
    private var tvUnitSmallFront: TextView? = null
    private var rvScorecardSummery: RecyclerView? = null
    private var rlScorecardPrevious: RelativeLayout? = null
    private var rlScorecardNext: RelativeLayout? = null
    private var ivDrawer: ShapeableImageView? = null
    private var viewScoreShortcut: View? = null
    private var rlMenuDistanceShortcut: RelativeLayout? = null
    private var rlMenuScoreShortcut: RelativeLayout? = null
    private var rlMenuScorecardShortcut: RelativeLayout? = null
    private var rlMenuSummeryShortcut: RelativeLayout? = null
    private var rlMenuDeviceShortcut: RelativeLayout? = null
    private var clShortcutReconnect: ConstraintLayout? = null
    var selectedShortCutCl: ConstraintLayout? = null
    var clTrack: ConstraintLayout? = null
    private var rlShortcutReconnectDevice: RelativeLayout? = null
    var llDistances: LinearLayoutCompat? = null
    private var rlDistances: RelativeLayout? = null
    private var rlDistancesBack: RelativeLayout? = null
    private var clViewer: ConstraintLayout? = null
    private var viewerMode: Course3DRendererBase.ViewerMode? = null
    private var selectClubViewPagerAdapter: SelectClubViewPagerAdapter? = null
    var isTapPresentOnViewer = false
    var tapStartLocation: Location? = null
    var course3DViewer: Course3DViewer? = null
    var currentLocation: Location? = null
    var currentLat = 0.0
    var currentLon = 0.0

    var realmRoundDetailsModel: RealmRoundDetailsModel? = null
    private var realmRoundDataModel: RealmRoundDataModel? = null
    var realmDataBaseProvider: RealmDataBaseProvider? = null
    /**
     * Null means no value has been set, as distinct from a count of zero.
     */
    var playerPlusStroke: Int? = null
    var playerPlusPutts: Int? = null
    private lateinit var flyoverWidgetSwitch: CustomSwitch
    var isFromPlayerPLus2: Boolean = false
    private var isFromShortcut = false
    /**
     * Read by the scorecard observer: when true, the score section is never treated as already
     * opened.
     */
    private var isPreviousHole = false
    var isUserInCourse: Boolean = false
    private var totalHoleCompleted = 0
    private var isPreviousRoundAvailable = false
    var isHoleLoaded = false
    var isViewerLoaded = false
    private var isScoreSaveFromWidget = false
    private var scoreSaveJob: Job? = null
    /**
     * Null when no pending score save is tied to a hole index.
     */
    private var scoreSaveHoleIndex: Int? = null
    /**
     * Starts at 0, so before any hole change this points at the first entry of any list indexed by
     * it.
     */
    var courseCurrentHoleIndex: Int = 0
    private var previousRoundJson = JsonObject()
    var userProfileResponseModel: UserProfileResponseModel? = null
    private var autoHoleTimer: CountDownTimer? = null
    private var autoHoleTimerObserver: Observer<Long>? = null
    private var observer: Observer<Location>? = null
    private var scoreUpdateObserver: Observer<RealmRoundDetailsModel>? = null
    private lateinit var autoHoleText: TextView
    private lateinit var autoHoleDescText: TextView
    /**
     * This LiveData is created once with the activity. The observers are kept in fields so the
     * same instances can be passed back to removeObserver, which matches by identity.
     */
    private val autoHoleTimerLiveData = MutableLiveData<Long>()
    var courseGpsList: ArrayList<CourseGpsModel.GPS> = ArrayList()
    private var viewFontCenter: View? = null
    private lateinit var frontText: TextView
    private lateinit var backText: TextView
    private lateinit var middleText: TextView
    private var viewCenterBack: View? = null
    private var viewFrontCenterBack: View? = null
    var tvTotalLogClub: TextView? = null
    var totalLoggedClub: Int = 0
    var drivingDistance = 0.0f
    private var loggedClubDrivingDistance: Int = 0
    private var strRoundCreatedResponse: String? = null
    //Auto Advanced Hole
    var isAutoAdvancedEnable: Boolean = false
    private lateinit var metersText: MaterialRadioButton
    private lateinit var yardsText: MaterialRadioButton
    private var viewTrueDivider: View? = null
    private lateinit var autoHoleSwitch: CustomSwitch
    private var viewRootsTrueDistance: View? = null
    private var dropDownTrueDistance: RelativeLayout? = null
    private lateinit var incompleteIndicatorText: TextView
    private lateinit var incompleteIndicatorDescText: TextView
    private lateinit var scoreIndicatorSwitch: CustomSwitch
    private lateinit var clubSuggestionSwitch: CustomSwitch
    /**
     * These two are nullable, unlike the lateinit views, so their absence from the drawer layout
     * can be tolerated.
     */
    private var clClubSuggestion: ConstraintLayout? = null
    private lateinit var trueDistanceSwitch: CustomSwitch
    private lateinit var chooseYourDistance: TextView
    private lateinit var rgMetrics: RadioGroup
    private var tvGreenText: TextView? = null
    private lateinit var scoreDisplaySwitch: CustomSwitch
    private lateinit var showTotalScoreText: TextView
    private lateinit var showClubText: TextView
    private lateinit var settingText: TextView
    private var totalScore: Int = 0

    private var isModeWriteCompleted2 = false
    private var isParWriteCompleted = false
    private var isParWriteCompleted2 = false
    private var isHcpWriteCompleted2 = false
    /**
     * These flags are reset on every hole change and set true when the matching write finishes.
     */
    private var isHoleWriteCompleted = false
    private var isHoleWriteCompleted2 = false

    //AutoHoleFeature
    val teeBoxLocationList = ArrayList<LatLng>()
    private val autoHoleTeeBoxLocationList = ArrayList<LatLng>()
    val perimeterArrayList = ArrayList<java.util.ArrayList<LatLng>>()
    private val backgroundList = ArrayList<LatLng>()
    private var backgroundLatLngString = ""
    private var perimeterLatLngString = ""
    private var isGreenCenterMatch = false
    private var ivReloadFlyOver: ImageView? = null
    private var ivCrossFlyOver: ImageView? = null
    var ivPauseFlyOver: ImageView? = null
    // FlyOver State
    var isPauseFlyOver = false
    private var tvFlyoverText: TextView? = null
    private var tvTrueTitle: TextView? = null
    private var clTrueDistance: ConstraintLayout? = null
    private var clTrueDistanceText: ConstraintLayout? = null
    private var tvTrueSubTitle: TextView? = null
    private var tvTrueUnit: TextView? = null
    private var tvTrueAddition: TextViewOutline? = null
    private var rlIconTrueDistance: RelativeLayout? = null
    private var tvTrueCenterDistance: TextView? = null
    private var icTrueDistance: ShapeableImageView? = null
    private var icDropDrown: ShapeableImageView? = null
    private var clHoleView: ConstraintLayout? = null
    private var rlScore: RelativeLayout? = null
    private var rlSummery: RelativeLayout? = null
    private var rlTrueDistanceCross: RelativeLayout? = null
    private var rgHoleView: RadioGroup? = null
    private lateinit var rvHoleView1: RecyclerView
    /**
     * This is the same RecyclerView type as rvHoleView1, written fully qualified.
     */
    private lateinit var rvHoleView2: RecyclerView
    private var viewPagerAdapter: MenuViewPagerAdapter? = null
    private var selectMenuAdapter: MenuAdapter? = null
    private var viewPager: ViewPager2? = null
    var selectClubViewPager: ViewPager2? = null
    private var tournamentLeaderBoardAdapter: TournamentLeaderBoardAdapter? = null
    private lateinit var holeViewAdapter1: HoleViewAdapter
    private lateinit var holeViewAdapter2: HoleViewAdapter
    private var selectHoleAdapter: SelectHoleNumberAdapter? = null
    var holeStart = 0
    var holeLast = 0
    private val holeNumberList = ArrayList<NumberDataModel>()
    private val menuItemList = ArrayList<MenuDataModel>()
    private var viewPagerHoleList = ArrayList<ArrayList<NumberDataModel>>()
    // Calibrate Course Feature
    private var clCalibrate: ConstraintLayout? = null
    private var btnCalibrateYes: AppCompatButton? = null
    private var calibrateTapLocation: Location? = null
    var progressBar: CustomProgressDialog? = null
    /**
     * Strokes for the score shortcut panel. They are kept apart from widgetStrokes and
     * widgetPutts, which belong to the scorecard widget, so that the two editors never overwrite
     * each other.
     */
    private var strokes = 0
    private var widgetStrokes = 0
    private var widgetPutts = 0
    private var tvHoleStrokes: TextView? = null
    private var tvPutts: TextView? = null
    private var tvStrokes: TextView? = null
    private var tvHeaderTotalScore: TextView? = null
    private var tvHeaderCalculatedScore: TextView? = null
    private var btnSaveScore: AppCompatButton? = null
    private var rlPlusScore: RelativeLayout? = null
    private var rlMinusScore: RelativeLayout? = null
    private var rlPlusPutts: RelativeLayout? = null
    private var rlMinusPutts: RelativeLayout? = null
    private var rlScorePlus: RelativeLayout? = null
    private var rlScoreMinus: RelativeLayout? = null
    /**
     * Copied into courseDetailsModel.isDarkMode during init.
     */
    private var mode: Int = 0
    private lateinit var showDynamicShortcutsText: TextView
    private lateinit var dynamicShortcutsSwitch: CustomSwitch
    private var isHoleViewVisible = false
    private var isSoundUp = false
    private var holeChangeWriteJob: Job? = null
    private var holeChangeWriteJob2: Job? = null
    private var writeAvgScoreJob: Job? = null
    var writeAvgScoreJob2: Job? = null
    var writeDistanceJob: Job? = null
    var writeDistanceJob2: Job? = null
    private var locationJob: Job? = null
    private var serviceDiscoveredJob: Job? = null
    private var holeNumberIndex: Int = 0
    private var availableLastGreenDialog = true
    private var registerDialog: Dialog? = null
    private lateinit var ivClassic: ShapeableImageView
    private lateinit var ivClassicSmall: ShapeableImageView
    private lateinit var ivLight: ShapeableImageView
    private lateinit var ivLightSmall: ShapeableImageView
    private lateinit var ivDark: ShapeableImageView
    private lateinit var ivDarkSmall: ShapeableImageView
    /**
     * BleProvider is referenced without a constructor call, so it is a Kotlin object. Every holder
     * of bleProvider shares the same single instance and its state.
     */
    val bleProvider = BleProvider
    private lateinit var tvReportBug: TextView
    //Dialogs
    private var dialog: Dialog? = null
    private var popupWindow: PopupWindow? = null
    private val clubSuggestionList = ArrayList<UserProfileResponseModel.Data.SelectedGolfclubId>()
    private var userSuggestClub: String = ""
    /**
     * Set by the club picker in init from the slot that was tapped; it is null until a club is
     * chosen.
     */
    private var selectedClubID: String? = null
    var oneTimeDynamicShortcutAnimation = true
    /**
     * Order matters: index 0 is the shortcut menu, 1 distances, 2 score, 3 summary. The click
     * handlers below look panels up by these positions.
     */
    var listOfShortcuts = ArrayList<ConstraintLayout>()
    var imgArrow: ShapeableImageView? = null
    private var rlArrow: RelativeLayout? = null
    /**
     * Starts true, so changes are treated as user-made until this flag is cleared.
     */
    private var isChangingFromUser = true
    private var booleanValues = false
    private var isGreenViewEnabled = false

    private var file: File? = null
    /**
     * There is one GATT handle per device kind. Each is null while that device has no handle, so
     * callers must check before use.
     */
    var mRingerBluetoothGatt: BluetoothGatt? = null
    //Bluetooth Gatt
    var mSpeakerBluetoothGatt: BluetoothGatt? = null
    var mSpeakerGoBluetoothGatt: BluetoothGatt? = null
    var mPlayerPlus2BluetoothGatt: BluetoothGatt? = null
    private val clubList = ArrayList<ClubSelectionModel>()
    /**
     * Both start true, so the first transition of each kind can be told apart from later ones.
     */
    private var initialTransition = true
    private var initialTransitionFlyover = true
    private var tvCourseName: TextView? = null
    private var tvCourseName1: TextView? = null
    private var editWidgets: EditWidgetsFragment? = null
    private lateinit var dualDistanceText: TextView
    private lateinit var metricsText: TextView
    private lateinit var flyoverWidgetText: TextView
    private var tvTrueUnit2: TextView? = null
    private lateinit var dynamicShortcutsText: TextView
    private var drawerAdapter: LeftSideDrawerAdapter? = null
    private var recDrawer: RecyclerView? = null

    private var rlNoSubscription: RelativeLayout? = null
    /// Viewer View Model
    var viewerViewModel: ViewerViewModel? = null
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Typed on CardView? to match cardBottomSheet, which is itself nullable.
     */
    private var bottomSheetBehavior: CustomBottomSheetBehavior<CardView?>? = null
    private var cardBottomSheet: CardView? = null
    private var btnEditScore: AppCompatButton? = null
    var btnShortcutTrack: AppCompatButton? = null
    private lateinit var btnEndRound: AppCompatButton
    private var btnBatteryRestricted: AppCompatButton? = null
    // RecyclerViews
    private var rvHoleNumber: RecyclerView? = null
    private var userSpeedCalculator: UserSpeedCalculator? = null

    private var serialNo: String? = null

    private var selectedTittle: String? = null
    private var selectedShortTittle: String? = null

    private var tvTotalScore: TextView? = null
    private var tvHcp: TextView? = null
    private var tvPar: TextView? = null
    private var nsvScorecard: NestedScrollView? = null
    private var rlMember2: RelativeLayout? = null
    private var rvMember2: RecyclerView? = null
    private var rlMemberPrevious: RelativeLayout? = null
    private var rlMemberNext: RelativeLayout? = null
    private var tvScorecardHole: TextView? = null
    private var tvScorecardPar: TextView? = null
    var rgScorecardHoleType: RadioGroup? = null
    private var tvhPutts: TextView? = null
    private var tvhFairway: TextView? = null
    private var tvhGreens: TextView? = null
    private var tvhStrokes: TextView? = null
    private var tvTotalOutScore: TextView? = null
    private var tvTotalOutPar: TextView? = null
    private var tvTotalOutPutts: TextView? = null
    private var tvTotalOutFairway: TextView? = null
    private var tvTotalOutGir: TextView? = null
    var tvDrivingDistance: TextView? = null
    private var tvDrivingUnit: TextView? = null
    private var surveyAdapter: SurveyAdapter? = null
    private var trueDistanceDataAdapter: TrueDistanceDataAdapter? = null
    private var btnCalibrate: androidx.appcompat.widget.AppCompatButton? = null
    private var btnCalibrateNo: androidx.appcompat.widget.AppCompatButton? = null
    private var tvAdj: TextView? = null
    private var isCalibrate = false
    private var isHcpWriteCompleted = false
    /**
     * Null until initLocation starts the location service, 2.5 s after create.
     */
    private var serviceIntent: Intent? = null
    private var i1: Int = 0
    private var i3: Int = 0
    private var i2: Int = 0
    private var i4: Int = 0
    private var btnViewAll: androidx.appcompat.widget.AppCompatButton? = null
    private var btnViewAllScorecard: AppCompatButton? = null
    private var trueDistanceDataModel: TrueDistanceDataModel? = null
    private var tvCenter: TextView? = null
    private var tvCenterFairway: TextView? = null
    private var start = 0
    private var end = 0
    //endregion
    private var isWriteRoundTimer: Boolean = false
    private var tvCenterGreens: TextView? = null
    private var surveyDataModel: CourseSurveyDataModel? = null
    private var writeVolumeJob: Job? = null
    private var tvScoreShortcutText: TextView? = null
    private var btnScoreShortcut: AppCompatButton? = null
    private var motionScoreShortcut: MotionLayout? = null
    private var motionFlyoverGreenShortcut: MotionLayout? = null
    private var value = 0.0
    private var btnSummeryShortcutNext: AppCompatButton? = null
    private var nsvBottomSheet: LinearLayout? = null
    private var animationEnd: Animation? = null
    private var animationStart: Animation? = null
    private var checkFirstCombine: Boolean = false
    var btnStartShot: AppCompatButton? = null
    // UI
    private var llFlyOver: LinearLayout? = null
    private var llFlyoverWidget: LinearLayoutCompat? = null
    private var weatherDataModel: CurrentWeatherDataModel? = null
    lateinit var btnPauseRound: AppCompatButton
    var btnSubscribeToPremium: AppCompatButton? = null
    var btnShortcutReconnect: AppCompatButton? = null
    //hole variables
    var isScoreSectionOpened: Boolean = false
    private var rgLeaderBoardType: RadioGroup? = null
    private var tvTotalPutts: TextView? = null
    private var oneTimeScoreAnimation: Boolean = false
    private var deviceContainer: FragmentContainerView? = null
    private var clWidget: ConstraintLayout? = null
    // Score Card Summary
    private var tvTotalOutHoleFairway: TextView? = null
    private var tvTotalOutHoleGir: TextView? = null
    private var bleWriteObserver: Observer<BleWriteCompleteModel>? = null
    /**
     * Outer index is the question position, inner index the option position; the adapter and
     * surveyCreateApiCall both read it this way.
     */
    private var answerDataModel = ArrayList<ArrayList<AnswerDataModel>>()
    private var isModeWriteCompleted = false
    private var reconnectObserver: Observer<ReconnectStatus>? = null
    //Booleans
    var isRoundEnding: Boolean = false
    private var front: Int = 0
    private var center: Int = 0
    private var back: Int = 0
    private lateinit var showSideWidgetText: TextView
    private var soundUrlList = ArrayList<Pair<String, String>>()
    private var serviceObserver: Observer<DeviceConnectionGattModel>? = null
    private var myTtsUtils: MyTtsUtils? = null
    private var ttsJob: Job? = null
    private lateinit var scoreDisplayText: TextView
    private var bleCharacterChangeObserver: Observer<BleDeviceReadModel>? = null
    private var activityJob: Job? = null
    private var reconnectJob: Job? = null
    /**
     * Holds the current drawer order; after an edit its last item is the edit-widgets entry.
     */
    var drawerItemList = ArrayList<EditWidgets>()
    private var summeryList = java.util.ArrayList<ScoreCardSummeryModel>()
    private var scorecardSummeryAdapter: ScorecardSummeryAdapter? = null
    private var totalHoleVisited: Int = 0

    private var leaderBoardDataList = ArrayList<TournamentLeaderBoardDataModel>()
    private var scoreSaveFromShortCut: Boolean = false
    /**
     * Both are built with the activity, so neither is ever null. Any state they hold lasts for the
     * lifetime of this screen.
     */
    private val holeTrackProvider = HoleTrackProvider()
    private var trueDistanceCalculation: TrueDistanceCalculation = TrueDistanceCalculation()
    private lateinit var approachAssistSwitch: CustomSwitch
    private lateinit var approachAssistText: TextView
    // Bottom Sheet
    private var clMenu: ConstraintLayout? = null
    private var strElevationJSON: String? = null
    private lateinit var offText8: TextView
    private lateinit var offText7: TextView
    private lateinit var offText6: TextView
    private lateinit var offText5: TextView
    private lateinit var offText4: TextView
    private lateinit var offText3: TextView
    private lateinit var offText2: TextView
    private lateinit var onText8: TextView
    private lateinit var onText7: TextView
    private lateinit var onText6: TextView
    private lateinit var onText5: TextView
    private lateinit var onText4: TextView
    private lateinit var onText3: TextView
    private lateinit var onText2: TextView
    private var drawableRes = 0

    // Adapters
    private var selectHoleNumberAdapter: SelectHoleNumberAdapter? = null

    private var hazardDistance1 = 0
    private var hazardDistance2 = 0
    private var hazardDistance3 = 0
    private var hazardDistance4 = 0

    private var hazard1 = 0
    private var hazard2 = 0
    private var hazard3 = 0
    private var hazard4 = 0
    private var firstAvg = 0
    private var secondAvg = 0

    //endregion

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // bringToFront only acts once this is set, so it must be assigned before any other setup
        // runs.
        instance = this
        // The theme must be applied before setContentView so inflated views use it; values other
        // than 0, 1 or 2 keep the manifest theme.
        mode = intent?.extras?.getInt("isDarkMode", 0) ?: 0
        // The extra key is read exactly as spelled, so the sender must use the same spelling.
        checkFirstCombine = intent?.extras?.getBoolean("fistTimeStart") ?: false
        when (mode) {
            0 -> setTheme(R.style.AppTheme)
            1 -> setTheme(R.style.LightAppTheme)
            2 -> setTheme(R.style.ClassicAppTheme)
        }
        setContentView(R.layout.activity_course_map)
        val rootView = findViewById<DrawerLayout>(R.id.drawerLayout).rootView
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { view, insets ->
            val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())

            // Push the drawer layout below the system bars with a top margin
            findViewById<DrawerLayout>(R.id.drawerLayout)?.apply drawer@{
                (layoutParams as FrameLayout.LayoutParams).apply {
                    // Reassigning layoutParams is what triggers the relayout; the cast requires
                    // the drawer's parent to be a FrameLayout.
                    topMargin = systemBarsInsets.top
                    this@drawer.layoutParams = this
                }
            }

            // Pass insets to other views
            ViewCompat.onApplyWindowInsets(view, insets)
        }

        initRealm()
        init()
        initTTS()
        initNavView()
        setUpLanguage()
        initViewModel()
        initBottomSheet()
        initBLE()
        initDrawer()
        initRegisterDialog()
        onClickFlyoverSection()
        navigationModeChangeListener()
        onHoleChangeListener()
        onEnterLastHoleGreenListener()
        setCalibrateTapChangeListener()
        drawerListener()
        autoHoleTimerObserve()
        onReceiveBroadcastFromViewer()
        addScoreCardHoleSelectListener()
        distanceChangeListener()
        onClicks()
        onShortcutMotionListener()

      // The fragment is attached first, then location and the previous-round request wait 2500 ms.
      lifecycleScope.launch {
            attachDeviceFragment()
            delay(2500)
            initLocation()
            userPreviousRoundApiCall()
        }
        // The score popup opens automatically only on a first start when the course has a
        // subscription.
        if (checkFirstCombine && GlobalParams.courseDetailsModel.isSubscriptionAvailable) {
            showScorePopUp()
        }

        BleReactModule.finishCallback = object : BleReactModule.FinishCallback {
            override fun onFinished() {
                finish()
                // The callback clears itself so it can finish this activity only once.
                BleReactModule.finishCallback = null // Clean up callback
            }
        }
    }

    private fun showScorePopUp() {
        // Cleared so a later toggle is never treated as the first-start popup.
        checkFirstCombine = false
        // A null section counts as closed, so the else branch runs and opens it.
        if (clScoreSection!=null && clScoreSection!!.visibility == View.VISIBLE) {
            clScoreSection?.visibility = View.GONE
            rlCrossScore?.visibility = View.GONE
            isScoreSectionOpened=false
        } else {
            // Opening the score section hides the leaderboard and scorecard sections so only one
            // panel shows.
            clScoreSection?.visibility = View.VISIBLE
            rlCrossScore?.visibility = View.VISIBLE
            clLeaderBoardSection?.visibility = View.GONE
            rlLeaderBoardCross?.visibility = View.GONE
            rgLeaderBoardType?.visibility = View.GONE
            btnViewAll?.visibility = View.GONE
            clScorecardSection?.visibility = View.GONE
            btnViewAllScorecard?.visibility = View.GONE
            rlCrossScorecard?.visibility = View.GONE
            rgScorecardHoleType?.visibility = View.GONE
            isScoreSectionOpened=true
        }

    }

    /**
     * Rebuilds the drawer adapter on every call. size is both handed to the adapter and used below
     * to choose the drawer width.
     */
    fun leftSideDrawer(size: Int) {
        drawerAdapter = LeftSideDrawerAdapter(drawerItemList, size) slug@{ slug ->
            if (booleanValues) {
                leftSideDrawer(2)
                imgArrow?.rotation = 0f
                rlEditWidgets?.setBackgroundResource(R.drawable.capsule_34_with_outline)
            }

            when (slug) {
                WidgetEnum.flyover -> {
                    // From the overview or green view this starts a flyover. From any other mode,
                    // such as a running flyover, it returns to OverallHole3. Green view is cleared
                    // so the next green view tap enters it.
                    if (course3DViewer?.viewer?.navigationMode == Course3DRendererBase.NavigationMode.OverallHole3 || course3DViewer?.viewer?.navigationMode == Course3DRendererBase.NavigationMode.GreenView) {
                        isGreenViewEnabled = false
                        course3DViewer?.viewer?.navigationMode =
                            Course3DRendererBase.NavigationMode.Flyover
                        ivPauseFlyOver?.setImageResource(R.drawable.pause_button)
                        ivReloadFlyOver?.visibility = View.VISIBLE
                        ivPauseFlyOver?.visibility = View.VISIBLE
                        llFlyOver?.visibility = View.VISIBLE
                    } else {
                        course3DViewer?.viewer?.navigationMode =
                            Course3DRendererBase.NavigationMode.OverallHole3
                        ivPauseFlyOver?.setImageResource(R.drawable.pause_button)
                        llFlyOver?.visibility = View.GONE
                    }
                }

                WidgetEnum.greenView -> {
                    // Green view is tracked by its own flag rather than by the viewer's mode. The
                    // flyover bar stays visible but its pause and reload controls are hidden.
                    if (!isGreenViewEnabled) {
                        course3DViewer?.viewer?.navigationMode =
                            Course3DRendererBase.NavigationMode.GreenView
                        isGreenViewEnabled = true
                        llFlyOver?.visibility = View.VISIBLE
                        ivReloadFlyOver?.visibility = View.GONE
                        ivPauseFlyOver?.visibility = View.GONE
                    } else {
                        isGreenViewEnabled = false
                        llFlyOver?.visibility = View.GONE
                        course3DViewer?.viewer?.navigationMode =
                            Course3DRendererBase.NavigationMode.OverallHole3
                    }
                }

                WidgetEnum.editWidgets -> {
                    // Refreshes the drawer with the widgets chosen in the editor
                    val listCallBack: (ArrayList<EditWidgets>) -> Unit = { updatedList ->
                        drawerItemList.clear()
                        drawerItemList.addAll(updatedList)
                        drawerAdapter?.notifyDataSetChanged()
                    }

                    // The editWidgets entry is kept out of the editable list, so the editor cannot
                    // remove the button that opens it.
                    val getEnabledItem = ArrayList<EditWidgets>().apply {
                        addAll(drawerItemList.filter { it.slug != WidgetEnum.editWidgets })
                    }

                    // Offers every widget not already in the drawer. Leaderboard is included only
                    // when the user setting allows it.
                    val getAvailableWidgetList =
                        GlobalParams.languageModel?.listOfWidget(
                            leaderboard = GlobalParams.userSettingModel.isLeaderBoardWidget
                        )?.filter { it1 -> drawerItemList.none { it.slug == it1.slug } }

                    editWidgets = EditWidgetsFragment(
                        listCallBack, getEnabledItem, getAvailableWidgetList as ArrayList<EditWidgets>
                    )
                    // A new editor fragment is created and shown on each tap. The callback above
                    // replaces the drawer contents with the edited list.
                    editWidgets?.show(supportFragmentManager, "")
                }

                WidgetEnum.calibrate -> {
                    // Toggling calibration clears the stored offset. It then re-posts the last
                    // known location so observers recompute positions without the old offset.
                    isCalibrate = !isCalibrate
                    btnCalibrate?.visibility = View.GONE
                    clCalibrate?.visibility = View.GONE
                    GlobalParams.offset = null
                    LocationUpdateService.myLocation?.let {
                        LocationUpdateService.liveData.postValue(it)
                    }
                    bottomSheetBehavior?.isSwipeEnabled(true)
                    course3DViewer?.viewer?.setCalibrateToViewer(isCalibrate)
                }

                // The scorecard, score and leaderboard panels are mutually exclusive. Opening one
                // hides the other two, and isScoreSectionOpened is true only while the score panel
                // is open.
                WidgetEnum.scorecard -> {
                    if (clScorecardSection?.visibility == View.VISIBLE) {
                        clScorecardSection?.visibility = View.GONE
                        btnViewAllScorecard?.visibility = View.GONE
                        rlCrossScorecard?.visibility = View.GONE
                        rgScorecardHoleType?.visibility = View.GONE
                    } else {
                        clScorecardSection?.visibility = View.VISIBLE
                        btnViewAllScorecard?.visibility = View.VISIBLE
                        rlCrossScorecard?.visibility = View.VISIBLE
                        rgScorecardHoleType?.visibility = View.VISIBLE

                        clLeaderBoardSection?.visibility = View.GONE
                        rlLeaderBoardCross?.visibility = View.GONE
                        rgLeaderBoardType?.visibility = View.GONE
                        btnViewAll?.visibility = View.GONE

                        clScoreSection?.visibility = View.GONE
                        rlCrossScore?.visibility = View.GONE
                        isScoreSectionOpened = false
                    }
                }

                WidgetEnum.score -> {
                    if (clScoreSection?.visibility == View.VISIBLE) {
                        clScoreSection?.visibility = View.GONE
                        rlCrossScore?.visibility = View.GONE

                        isScoreSectionOpened = false
                    } else {
                        clScoreSection?.visibility = View.VISIBLE
                        rlCrossScore?.visibility = View.VISIBLE

                        clLeaderBoardSection?.visibility = View.GONE
                        rlLeaderBoardCross?.visibility = View.GONE
                        rgLeaderBoardType?.visibility = View.GONE
                        btnViewAll?.visibility = View.GONE

                        clScorecardSection?.visibility = View.GONE
                        btnViewAllScorecard?.visibility = View.GONE
                        rlCrossScorecard?.visibility = View.GONE
                        rgScorecardHoleType?.visibility = View.GONE

                        isScoreSectionOpened = true
                    }
                }

                WidgetEnum.leaderboard -> {
                    if (clLeaderBoardSection?.visibility == View.VISIBLE) {
                        clLeaderBoardSection?.visibility = View.GONE
                        rlLeaderBoardCross?.visibility = View.GONE
                        rgLeaderBoardType?.visibility = View.GONE
                        btnViewAll?.visibility = View.GONE
                    } else {
                        clLeaderBoardSection?.visibility = View.VISIBLE
                        rlLeaderBoardCross?.visibility = View.VISIBLE
                        rgLeaderBoardType?.visibility = View.VISIBLE
                        btnViewAll?.visibility = View.VISIBLE

                        clScoreSection?.visibility = View.GONE
                        rlCrossScore?.visibility = View.GONE

                        clScorecardSection?.visibility = View.GONE
                        btnViewAllScorecard?.visibility = View.GONE
                        rlCrossScorecard?.visibility = View.GONE
                        rgScorecardHoleType?.visibility = View.GONE

                        isScoreSectionOpened = false
                    }
                }

                else -> null
            }

            // Runs for every slug, including ones not handled above.
            selectWidget(slug)
        }
        recDrawer?.adapter = drawerAdapter

        // Expanded with more than 6 items, the width argument is capped at 3 and scrolling is
        // turned on. Otherwise it is half the size rounded, e.g. 5 gives 2.5, which rounds to 3.
        // Collapsed always passes 1 with scrolling off.
        if (booleanValues) {
            if (size > 6) {
                recDrawer?.let { setRecyclerViewWidth(it, 3, true) }
                recDrawer?.isNestedScrollingEnabled = true
                recDrawer?.isUserInteractionEnabled(true)
            } else {
                recDrawer?.let { setRecyclerViewWidth(it, (size / 2.0).roundToInt()) }
                recDrawer?.isNestedScrollingEnabled = false
                recDrawer?.isUserInteractionEnabled(false)
            }
        } else {
            recDrawer?.let { setRecyclerViewWidth(it, 1) }
            recDrawer?.isNestedScrollingEnabled = false
            recDrawer?.isUserInteractionEnabled(false)
        }
    }

    private fun setRecyclerViewWidth(recyclerView: RecyclerView, numberOfItems: Int, addHalf: Boolean = false) {
        val inflatedView = LayoutInflater.from(this).inflate(R.layout.item_edit_widgets_layout, null)
        val viewH = LeftSideDrawerAdapter.ViewH(inflatedView)

        // Measuring with 0,0 is an UNSPECIFIED spec, so measuredWidth is the item's natural width,
        // which is used as the width of every item.
        viewH.itemView.measure(0, 0)
        val singleWidth = viewH.itemView.measuredWidth

        var params = recyclerView.layoutParams
        // With 4 items at 100 px the width is 400, or 450 with addHalf.
        params.width = (if (!addHalf) numberOfItems * singleWidth else (numberOfItems * singleWidth) + (singleWidth / 2))
        recyclerView.layoutParams = params
    }

    private fun userPreviousRoundApiCall() {
        if (isPreviousRoundAvailable) {
            val listRoundDetails = realmDataBaseProvider?.getAllRoundDetails()

            if (listRoundDetails.isNullOrEmpty()) {
                // Cleared so later calls skip the Realm lookup and go straight to the profile
                // call.
                isPreviousRoundAvailable = false
                userProfileApiCall()
            } else {
                // A missing saved round id becomes "", which takes the failure branch below.
                GlobalParams.courseDetailsModel.roundId = PrefUtils().getRoundId(this@CombineCourseMapActivity) ?: ""

                if (GlobalParams.courseDetailsModel.roundId != "") {
                    try {
                        // single throws when no stored round or more than one has this id; the
                        // catch treats both cases as a missing round and closes the screen.
                        realmRoundDetailsModel = listRoundDetails.single {
                            it._id == GlobalParams.courseDetailsModel.roundId
                        }

                        userProfileApiCall()
                    } catch (e: Exception) {
                        progressBar?.dismiss()
                        e.printStackTrace()
                        showToast("Unable to find round")
                        finish()
                    }
                } else {
                    progressBar?.dismiss()
                    showToast("Unable to find round")
                    finish()
                }
            }
        } else {
            userProfileApiCall()
        }
    }

    private fun initViewModel() {
        viewerViewModel = ViewModelProvider(this@CombineCourseMapActivity).get(ViewerViewModel::class.java)
    }

    private fun initDrawer() {
        drawerLayout?.setScrimColor(Color.TRANSPARENT)
        // Swipes can't open the drawer, so it opens only from the two click handlers below.
        drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        rlDrawer?.setOnClickListener {
            // Throws if drawerLayout is still null when clicked.
            if (drawerLayout?.isDrawerOpen(GravityCompat.START)!!) {
                drawerLayout?.closeDrawer(GravityCompat.START)
            } else {
                // The bottom sheet is collapsed before the drawer opens.
                bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
                drawerLayout?.openDrawer(GravityCompat.START)
            }
        }
        rlDrawer2?.setOnClickListener {
            if (drawerLayout?.isDrawerOpen(GravityCompat.START)!!) {
                drawerLayout?.closeDrawer(GravityCompat.START)
            } else {
                bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
                drawerLayout?.openDrawer(GravityCompat.START)
            }
        }
    }

    /*
     * This ReactActivity hosts a round: the 3D course viewer, the distance, score, summary and
     * scorecard shortcuts, the club picker and the true-distance widget. Round and device data are
     * published through GlobalParams.
     */

    // Reads the round and device extras, binds the views and sets up the shortcut widgets.
    private fun init() {
        // ReactInstanceManager.currentReactContext is null until the React context has been
        // created, so GlobalParams.reactContext can be null here.
        GlobalParams.reactContext = reactInstanceManager.currentReactContext
        try {
            // If the "course" extra is missing or parsing throws, GlobalParams.courseDetailsModel
            // keeps whatever value it already held. Later reads in this method, such as the
            // subscription check and the round lookup, then use that value.
            val courseDetailsJson = intent?.extras?.getString("course")
            courseDetailsJson?.let {
                GlobalParams.courseDetailsModel = (MyUtils().getObjectFromJson(
                    courseDetailsJson,
                    CourseDetailsModel::class.java
                ))
                GlobalParams.courseDetailsModel.accessToken =
                    intent?.extras?.getString("accessToken")
                // Bundle.getInt returns 0 when the key is absent, so the fallback of 2 applies
                // only when the intent has no extras at all. A missing "golfMode" key gives 0, not
                // 2.
                GlobalParams.courseDetailsModel.golfMode =
                    intent?.extras?.getInt("golfMode") ?: 2
                // Bundle.getBoolean returns false for a missing key, so the elvis fallback matters
                // only when extras is null.
                GlobalParams.courseDetailsModel.isSubscriptionAvailable =
                    intent?.extras?.getBoolean("isSubscriptionAvailable")
                        ?: false
                // This copies the value mode holds when init runs. That is 0 unless it was
                // assigned earlier.
                GlobalParams.courseDetailsModel.isDarkMode =
                    mode
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            val devicesJson = intent?.extras?.getString("devices")
            devicesJson?.let {
                GlobalParams.deviceDetailsModel = (MyUtils().getObjectFromJson(
                    devicesJson,
                    DeviceDetailsModel::class.java
                ))
                GlobalParams.deviceDetailsModel?.let { deviceDetailsModel ->
                    deviceDetailsModel.devices?.let { devices ->
                        if (devices.isNotEmpty()) {
                            // The !! holds because the list was just checked to be non-null and
                            // non-empty. When two devices share a slug, the later one in the list
                            // replaces the earlier one.
                            GlobalParams.deviceDetailsModel?.devices!!.forEach { device ->
                                if (DeviceSlug.valueOf(device.slug!!) == DeviceSlug.player_p) {
                                    GlobalParams.mPlayerPlusDevice = device
                                    playerPlusBleWrite = PlayerPlusBleWrite()
                                    playerPlusCourseDataModel = DeviceCourseDataModel()
                                }
                                if (DeviceSlug.valueOf(device.slug) == DeviceSlug.ringer)
                                    GlobalParams.mRingerDevice = device
                                if (DeviceSlug.valueOf(device.slug) == DeviceSlug.player_go) {
                                    GlobalParams.mPlayerGoDevice = device
                                    // The announcement type is adjusted only when there is no
                                    // subscription. actionButton 1 maps to 1 and 2 maps to 0, and
                                    // any other value leaves the device unchanged.
                                    if (!GlobalParams.courseDetailsModel.isSubscriptionAvailable) {
                                        when (GlobalParams.mPlayerGoDevice?.actionButton) {
                                            1 -> {
                                                GlobalParams.mPlayerGoDevice?.announcementType = 1
                                            }

                                            2 -> {
                                                GlobalParams.mPlayerGoDevice?.announcementType = 0
                                            }
                                        }
                                    }
                                }
                                if (DeviceSlug.valueOf(device.slug) == DeviceSlug.playmaker_plus)
                                    GlobalParams.mPlayMakerDevice = device

                                // Both player_p and player_p2 assign playerPlusBleWrite, so
                                // whichever comes later in the list leaves the instance in place.
                                // Only player_p2 also creates the PlayerPlus2BleWrite writer.
                                if (DeviceSlug.valueOf(device.slug) == DeviceSlug.player_p2) {
                                    GlobalParams.mPlayerPlus2Device = device
                                    playerPlusBleWrite = PlayerPlusBleWrite()
                                    playerPlusBleWrite2 = PlayerPlus2BleWrite()
                                    playerPlus2CourseDataModel = DeviceCourseDataModel()
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        userSpeedCalculator = UserSpeedCalculator()
        rlNoSubscription = findViewById(R.id.rl_no_subscription)
        btnSubscribeToPremium = findViewById(R.id.btn_subscribe_to_premium)
        motionScoreShortcut = findViewById(R.id.motion_score_shortcut)

        // Without a subscription, the no-subscription panel is shown and the score shortcut is
        // hidden for the rest of this setup.
        if (GlobalParams.courseDetailsModel.isSubscriptionAvailable.not()) {
            rlNoSubscription?.visibility = View.VISIBLE
            motionScoreShortcut?.visibility = View.GONE
        }

        // Same Bundle rule: a missing key already yields false, and the elvis covers only absent
        // extras.
        isPreviousRoundAvailable =
            intent?.extras?.getBoolean("isPreviousRoundAvailable") ?: false

        rlNoSubscription = findViewById(R.id.rl_no_subscription)
        btnSubscribeToPremium = findViewById(R.id.btn_subscribe_to_premium)
        motionScoreShortcut = findViewById(R.id.motion_score_shortcut)

        if (GlobalParams.courseDetailsModel.isSubscriptionAvailable.not()) {
            rlNoSubscription?.visibility = View.VISIBLE
            motionScoreShortcut?.visibility = View.GONE
        }

        // The progress dialog is shown before any view lookups, so it is already visible while the
        // rest of init runs.
        progressBar = CustomProgressDialog(this)
        progressBar?.show()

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
        nsvBottomSheet = findViewById(R.id.nsv_bottom_sheet)
        // CustomBottomSheetBehavior.from needs the bottom sheet view to exist, so the !! fails
        // fast if R.id.nsv_bottom_sheet is missing from the layout.
        bottomSheetBehavior = CustomBottomSheetBehavior.from(nsvBottomSheet!!)

        llFlyOver = findViewById(R.id.ll_flyover)
        ivCrossFlyOver = findViewById(R.id.iv_cross_flyover)
        ivReloadFlyOver = findViewById(R.id.iv_reload_flyover)
        ivPauseFlyOver = findViewById(R.id.iv_pause_flyover)
        clHeaderBackground = findViewById(R.id.cl_header)
        headerIcon = findViewById(R.id.header_icon)
        viewPager = findViewById(R.id.viewpager)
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

        cardBottomSheet = findViewById(R.id.card_1)
        llDistances = findViewById(R.id.ll_distances)

        viewFrontCenterBack = findViewById(R.id.view_front_center_back)
        deviceContainer = findViewById(R.id.device_fragment_container)
        llFlyoverWidget = findViewById(R.id.ll_flyover_widget)

        // The dialog is built once here and reused. A transparent window background lets the
        // layout draw its own shape, and the width fills the screen while the height wraps the
        // content.
        dialog = Dialog(this)
        dialog?.setContentView(R.layout.end_round_dialog_layout)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // FLAG_BLUR_BEHIND is passed as both value and mask, which sets only that flag and leaves
        // the window's other flags untouched.
        dialog?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
            WindowManager.LayoutParams.FLAG_BLUR_BEHIND
        )

        btnShortcutReconnect = findViewById(R.id.btn_device_reconnect)
        clShortcutReconnect = findViewById(R.id.cl_device_reconnect)
        rlShortcutReconnectDevice = findViewById(R.id.rl_device_reconnect)
        motionFlyoverGreenShortcut = findViewById(R.id.motion_layout_flyover_green)

        viewScoreShortcut = findViewById(R.id.view_score_onclick)

        rlDistances = findViewById(R.id.rl_distance)
        rlScore = findViewById(R.id.rl_score)
        rlSummery = findViewById(R.id.rl_summery)

        rlDistancesBack = findViewById(R.id.rl_distance_back)
        rlScoreBack = findViewById(R.id.rl_score_back)
        rlSummeryBack = findViewById(R.id.rl_summery_back)

        // The shortcut containers are stored by index in this order: 0 menu, 1 distance, 2 score,
        // 3 summery.
        listOfShortcuts = arrayListOf(
            findViewById(R.id.cl_menu_shortcut),
            findViewById(R.id.cl_distance),
            findViewById(R.id.cl_score),
            findViewById(R.id.cl_summery)
        )

        tvDrivingDistance = findViewById(R.id.tv_driving_distance)
        tvDrivingUnit = findViewById(R.id.tv_driving_unit)

        tvTotalLogClub = findViewById(R.id.tv_shot_number)

        rlScoreMinus = findViewById(R.id.rl_minus)
        rlScorePlus = findViewById(R.id.rl_plus)
        tvHoleStrokes = findViewById(R.id.tv_strokes)
        tvTotalScore = findViewById(R.id.tv_total_score)
        tvTotalPutts = findViewById(R.id.tv_total_putts)
        tvCenterFairway = findViewById(R.id.tv_center_fairway)
        tvCenterGreens = findViewById(R.id.tv_total_greens)
        tvhStrokes = findViewById(R.id.tv_h_strokes)
        tvhPutts = findViewById(R.id.tv_h_putts)
        tvhFairway = findViewById(R.id.tv_h_fairway)
        tvhGreens = findViewById(R.id.tv_h_greens)
        btnSummeryShortcutNext = findViewById(R.id.btn_summery_shortcut_next)
        btnScoreShortcut = findViewById(R.id.btn_score)
        btnShortcutTrack = findViewById(R.id.btn_track)
        btnStartShot = findViewById(R.id.btn_start_shot)
        clTrack = findViewById(R.id.cl_track)

        // Each button's tag is seeded with the Int 0 here, before any listener can read it.
        btnScoreShortcut?.tag = 0
        btnSummeryShortcutNext?.tag = 0
        btnShortcutTrack?.tag = 0
        tvHeaderCalculatedScore = findViewById(R.id.tv_header_calculated_score)
        tvHeaderTotalScore = findViewById(R.id.tv_header_total_score)
        tvScoreShortcutText = findViewById(R.id.score_text)

        selectClubViewPager = findViewById(R.id.viewpager_select_club)
        selectClubViewPagerAdapter = SelectClubViewPagerAdapter(
            list = clubList,
            listener = object : SelectClubViewPagerAdapter.OnClubSelectedListener {
                // Every club's three flags are cleared first, so at most one slot in the whole
                // list is marked after a tap. A subPosition outside 1..3 clears every flag but
                // leaves the previous selectedClubID, titles and icons as they were.
                override fun onSelectClub(position: Int, subPosition: Int) {

                    for (item in clubList) {
                        item.isFirst = false
                        item.isSecond = false
                        item.isThird = false
                    }

                    when (subPosition) {
                        1 -> {
                            clubList[position].isFirst = true
                            selectedClubID = clubList[position].id1
                            selectedTittle = clubList[position].clubText1
                            selectedShortTittle = clubList[position].clubName1
                            selectedClubIconLight = clubList[position].lightImage1
                            selectedClubIconDark = clubList[position].darkImage1
                        }

                        2 -> {
                            clubList[position].isSecond = true
                            selectedClubID = clubList[position].id2
                            selectedTittle = clubList[position].clubText2
                            selectedShortTittle = clubList[position].clubName2
                            selectedClubIconLight = clubList[position].lightImage2
                            selectedClubIconDark = clubList[position].darkImage2
                        }

                        3 -> {
                            clubList[position].isThird = true
                            selectedClubID = clubList[position].id3
                            selectedTittle = clubList[position].clubText3
                            selectedShortTittle = clubList[position].clubName3
                            selectedClubIconLight = clubList[position].lightImage3
                            selectedClubIconDark = clubList[position].darkImage3
                        }
                    }

                    // A full refresh is used because the tap can unset a flag on a different page,
                    // not only on the tapped position.
                    selectClubViewPagerAdapter?.notifyDataSetChanged()
                }
            },
            ctx = this,
            isFromHeader = true
        )
        selectClubViewPager?.adapter = selectClubViewPagerAdapter

        rlMenuDistanceShortcut = findViewById(R.id.rl_menu_distance)
        rlMenuScoreShortcut = findViewById(R.id.rl_menu_score)
        rlMenuSummeryShortcut = findViewById(R.id.rl_menu_summery)
        rlMenuScorecardShortcut = findViewById(R.id.rl_menu_scorecard)
        rlMenuDeviceShortcut = findViewById(R.id.rl_menu_device)
        // The list is cleared first so that running init again does not append duplicates. Each
        // entry pairs the full string with its last "/"-separated segment. For example,
        // "a/b/chime.mp3" becomes ("a/b/chime.mp3", "chime.mp3"), and a string with no "/" is
        // paired with itself.
        soundUrlList.clear()
        resources.getStringArray(R.array.sound_array).forEach {
            soundUrlList.add(Pair(it, it.split("/").last()))
        }

        // When isPreviousRoundAvailable is false, the saved round for the current roundId is read
        // from Realm and serialised to previousRoundJson. If no saved round is found, the user
        // sees a toast and the activity is finished.
        val savedRoundDetailsModel =
            realmDataBaseProvider?.getCurrentRoundDetails(GlobalParams.courseDetailsModel.roundId)
        if (isPreviousRoundAvailable.not()) {
            if (savedRoundDetailsModel != null) {
                previousRoundJson = savedRoundDetailsModel.toJson()
            } else {
                showToast("Unable to find round")
                finish()
            }
        }

        btnBatteryRestricted = findViewById(R.id.btn_battery_restricted)
        tvFlyoverText = findViewById(R.id.tv_flyover_text)
        tvGreenText = findViewById(R.id.tv_green_text)

        rlEditWidgets = findViewById(R.id.rl_widget)

        clWidget = findViewById(R.id.cl_widget)
        recDrawer = findViewById(R.id.rv_slide)

        rlArrow = findViewById(R.id.rl_arrow)
        imgArrow = findViewById(R.id.img_arrow)

        clViewer = findViewById(R.id.cl_viewer)
        clScoreSection = findViewById(R.id.cl_score_section)

        rlCrossScore = findViewById(R.id.rl_cross_score)
        rlMinusScore = findViewById(R.id.rl_minus_score)
        rlPlusScore = findViewById(R.id.rl_plus_score)
        tvStrokes = findViewById(R.id.tv_strokes_1)
        tvPutts = findViewById(R.id.tv_putts_1)
        rlMinusPutts = findViewById(R.id.rl_minus_putts)
        rlPlusPutts = findViewById(R.id.rl_plus_putts)

        rlScorecardPrevious = findViewById(R.id.rl_scorecard_previous)
        rlScorecardNext = findViewById(R.id.rl_scorecard_next)
        tvScorecardPar = findViewById(R.id.tv_scorecard_par)
        tvScorecardHole = findViewById(R.id.tv_scorecard_hole)
        btnSaveScore = findViewById(R.id.btn_save_score)
        btnEditScore = findViewById(R.id.btn_edit_score)
        ivStrokes = findViewById(R.id.iv_strokes)

        clLeaderBoardSection = findViewById(R.id.cl_leaderboard)
        rgLeaderBoardType = findViewById(R.id.rg_leaderboard_type)
        rvLeaderBoard = findViewById(R.id.rv_leader_board)
        rlLeaderBoardCross = findViewById(R.id.rl_cross_leaderboard)
        btnViewAll = findViewById(R.id.btn_view_all)
        rvMember2 = findViewById(R.id.rv_member2)

        clScorecardSection = findViewById(R.id.cl_scorecard_section)
        rvScorecardSummery = findViewById(R.id.rv_scorecard_summery)
        rlMember2 = findViewById(R.id.rl_member2)
        rlMemberPrevious = findViewById(R.id.rl_member_previous)
        rlCrossScorecard = findViewById(R.id.rl_cross_scorecard)
        rlMemberNext = findViewById(R.id.rl_member_next)
        btnViewAllScorecard = findViewById(R.id.btn_view_all_scorecard)
        rgScorecardHoleType = findViewById(R.id.rg_scorecard_hole_type)
        nsvScorecard = findViewById(R.id.nsv_scorecard)

        tvTotalOutPar = findViewById(R.id.tv_total_par)
        tvTotalOutScore = findViewById(R.id.tv_total_out_score)
        tvTotalOutPutts = findViewById(R.id.tv_total_out_putts)
        tvTotalOutHoleFairway = findViewById(R.id.tv_total_hole_fairway)
        tvTotalOutFairway = findViewById(R.id.tv_total_fairway)
        tvTotalOutHoleGir = findViewById(R.id.tv_total_hole_gir)
        tvTotalOutGir = findViewById(R.id.tv_total_gir)

        scorecardSummeryAdapter =
            ScorecardSummeryAdapter(
                summeryList, this,
                object : ScorecardSummeryAdapter.OnSelectScorecardHoleListener {
                    override fun onSelectScorecard(position: Int) {
                    }
                }
            )
        scorecardSummeryAdapter?.setShortcut()
        rvScorecardSummery?.adapter = scorecardSummeryAdapter

        // A single summary row is inflated without a parent and measured with UNSPECIFIED to get
        // its natural height. The scorecard scroll view is then fixed at exactly three rows. For
        // example, a row measuring 120 px makes the view 360 px tall.
        val singleItemView = LayoutInflater.from(this).inflate(
            R.layout.scorecard_summery_single_block_2, null
        )
        val singleItemViewHolder = ScorecardSummeryAdapter.ViewHolder(itemView = singleItemView)

        singleItemViewHolder.itemView.measure(
            View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED
        )

        val itemHeight = singleItemViewHolder.itemView.measuredHeight

        val params = nsvScorecard?.layoutParams

        // The params are null-safe. If nsvScorecard is not in the layout, nothing is resized.
        params?.height = itemHeight * 3

        nsvScorecard?.layoutParams = params

        // A missing access token is passed as an empty string, so the socket is always initialised
        // and connect is always attempted.
        SocketManager.initSocket(GlobalParams.courseDetailsModel.accessToken ?: "")
        SocketManager.connect()

        clCalibrate = findViewById(R.id.cl_calibrate)
        btnCalibrate = findViewById(R.id.btn_calibrate)
        // The calibrate button's tag starts at 0 in the same way as the shortcut buttons.
        btnCalibrate?.tag = 0
        btnCalibrateYes = findViewById(R.id.btn_calibrate_yes)
        btnCalibrateNo = findViewById(R.id.btn_calibrate_no)

        // The ongoing-round flag is set on BleReactModule once the socket has been started.
        BleReactModule.isOngoingRoundAvailable = true

        viewNotch = findViewById(R.id.view_notch)
        viewFontCenter = findViewById(R.id.view_font_center)
        viewCenterBack = findViewById(R.id.view_center_back)

        clTrueDistanceText = findViewById(R.id.cl_true_distance_text)
        rlTrueDistanceCross = findViewById(R.id.rl_true_distance_cross)
        rvTrueDistance = findViewById(R.id.rv_true_distance)
        clTrueDistanceWidget = findViewById(R.id.cl_true_distance_widget)
        rlCrossTrueDistanceWidget = findViewById(R.id.rl_cross_true_distance_widget)
        // The true-distance widget's tag starts at 0.
        clTrueDistanceWidget?.tag = 0
        icDropDrown = findViewById(R.id.ic_drop_drown)

        //True Distance data
        viewRootsTrueDistance = findViewById(R.id.view)
        rlIconTrueDistance = findViewById(R.id.rl_true_icon)
        icTrueDistance = findViewById(R.id.ic_true_distance)
        tvTrueTitle = findViewById(R.id.tv_true)
        tvTrueSubTitle = findViewById(R.id.tv_distance)
        tvTrueCenterDistance = findViewById(R.id.tv_true_center_distance)
        tvCenterText = findViewById(R.id.tv_center_text)
        tvTrueUnit = findViewById(R.id.tv_true_unit)
        tvTrueUnit2 = findViewById(R.id.tv_true_unit_2)
        tvTrueAddition = findViewById(R.id.tv_true_addition)
        tvAdj = findViewById(R.id.tv_adj)
        viewTrueDivider = findViewById(R.id.view_true_divider)

        rvTrueDistance?.addItemDecoration(
            GridSpacingItemDecoration(
                2, 32, false
            )
        )
        // Each tap toggles isSelectedTrueDistance on the tapped entry of
        // GlobalParams.listTureDistance. This is the same list the adapter displays, so position
        // indexes both.
        trueDistanceDataAdapter =
            TrueDistanceDataAdapter(
                itemList = GlobalParams.listTureDistance, pageCheck = false
            ) { enum, position ->

                when (enum) {
                    TrueDistanceEnum.WIND -> {
                        if (GlobalParams.listTureDistance[position].isSelectedTrueDistance) {
                            GlobalParams.listTureDistance[position].isSelectedTrueDistance =
                                false
                            GlobalParams.listTureDistance[position].bgColor = R.color.c_D8
                        } else {
                            GlobalParams.listTureDistance[position].isSelectedTrueDistance = true
                            GlobalParams.listTureDistance[position].bgColor = R.color.c_D8
                        }
                    }

                    // For SLOPE, HUMIDITY, ELEVATION and TEMPERATURE, a selected entry gets
                    // c_OD_10 and a deselected one gets c_FF_10.
                    TrueDistanceEnum.SLOPE -> {
                        if (GlobalParams.listTureDistance[position].isSelectedTrueDistance) {
                            GlobalParams.listTureDistance[position].isSelectedTrueDistance =
                                false
                            GlobalParams.listTureDistance[position].bgColor = R.color.c_FF_10
                        } else {
                            GlobalParams.listTureDistance[position].isSelectedTrueDistance = true
                            GlobalParams.listTureDistance[position].bgColor = R.color.c_OD_10
                        }
                    }

                    TrueDistanceEnum.HUMIDITY -> {
                        if (GlobalParams.listTureDistance[position].isSelectedTrueDistance) {
                            GlobalParams.listTureDistance[position].isSelectedTrueDistance =
                                false
                            GlobalParams.listTureDistance[position].bgColor = R.color.c_FF_10
                        } else {
                            GlobalParams.listTureDistance[position].isSelectedTrueDistance = true
                            GlobalParams.listTureDistance[position].bgColor = R.color.c_OD_10
                        }
                    }

                    TrueDistanceEnum.ELEVATION -> {
                        if (GlobalParams.listTureDistance[position].isSelectedTrueDistance) {
                            GlobalParams.listTureDistance[position].isSelectedTrueDistance =
                                false
                            GlobalParams.listTureDistance[position].bgColor = R.color.c_FF_10
                        } else {
                            GlobalParams.listTureDistance[position].isSelectedTrueDistance = true
                            GlobalParams.listTureDistance[position].bgColor = R.color.c_OD_10
                        }
                    }

                    TrueDistanceEnum.TEMPERATURE -> {
                        if (GlobalParams.listTureDistance[position].isSelectedTrueDistance) {
                            GlobalParams.listTureDistance[position].isSelectedTrueDistance =
                                false
                            GlobalParams.listTureDistance[position].bgColor = R.color.c_FF_10
                        } else {
                            GlobalParams.listTureDistance[position].isSelectedTrueDistance = true
                            GlobalParams.listTureDistance[position].bgColor = R.color.c_OD_10
                        }
                    }

                    else -> {}
                }

                // Only the tapped entry changes, so rebinding that single row is enough.
                trueDistanceDataAdapter?.notifyItemChanged(position)
            }
        rvTrueDistance?.adapter = trueDistanceDataAdapter
    }

    /*
     * React-hosted screen that binds the already-connected BLE devices listed in GlobalParams to their
     * writers and sets up text-to-speech.
     */

    /**
     * Replaces whatever is in device_fragment_container with a new DevicesFragment.
     */
    private fun attachDeviceFragment() {
        val fragment = DevicesFragment()
        val fragmentManager: FragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
            .replace(R.id.device_fragment_container, fragment)

        fragmentTransaction.commit()
        fragmentTransaction.addToBackStack(null)
    }

    /**
     * Looks up a GATT handle for each device present in GlobalParams. A handle stays null when its
     * device or MAC is absent, so later null checks skip that device.
     */
    private fun initBLE() {
        mSpeakerBluetoothGatt = null
        mRingerBluetoothGatt = null
        mSpeakerGoBluetoothGatt = null
        // Only an initialized provider holds GATT instances to look up. Otherwise it is
        // initialized here and no device is bound on this call.
        if (bleProvider.isInitialized) {
                bleProvider.setViewModel(viewerViewModel!!)

                //in case of playerPlus device
                if(GlobalParams.mPlayerPlusDevice!= null) {
                    playerPlusBleWrite = PlayerPlusBleWrite()
                    playerPlusCourseDataModel = DeviceCourseDataModel()

                    val playerPlusMac =
                        GlobalParams.mPlayerPlusDevice?.androidSerialNumber

                    mSpeakerBluetoothGatt = playerPlusMac?.let { mac ->
                        bleProvider.findGattInstance(
                            mac,
                            0
                        )
                    }

                    // findGattInstance can return null, so setup runs only when a handle was
                    // found.
                    if ((mSpeakerBluetoothGatt != null)) {
                        playerPlusBleWrite?.initBleServicesAndCharacteristic(mSpeakerBluetoothGatt!!)
                    }
                }

                //in case of ringer device
                if(GlobalParams.mRingerDevice != null) {
                    val ringerMac =
                        GlobalParams.mRingerDevice?.androidSerialNumber
                    mRingerBluetoothGatt = ringerMac?.let { mac ->
                        bleProvider.findGattInstance(
                            mac,
                            0
                        )
                    }

                    if ((mRingerBluetoothGatt != null)) {
                        RingerBleWrite.initServicesCharacteristic(mRingerBluetoothGatt!!)
                    }

                    // Runs on IO so the 50 ms pause does not block the main thread. The coroutine
                    // is tied to the activity lifecycle and is cancelled with it.
                    lifecycleScope.launch(Dispatchers.IO) {
                        mRingerBluetoothGatt?.let { gatt ->
                            RingerBleWrite.setRingerSettingNotification(gatt)
                            // small delay between two notifications
                            delay(50)
                            RingerBleWrite.setRingerAnnouncementNotification(gatt)
                        }
                    }

                }

                //in case of playerGo device
                if(GlobalParams.mPlayerGoDevice!= null) {
                    val playerGoMac =
                        GlobalParams.mPlayerGoDevice?.androidSerialNumber

                    mSpeakerGoBluetoothGatt = playerGoMac?.let { mac ->
                        bleProvider.findGattInstance(
                            mac,
                            0
                        )
                    }

                    if ((mSpeakerGoBluetoothGatt != null)) {
                        PlayerGoBleWrite.setNotification(mSpeakerGoBluetoothGatt!!)
                    }
                }

                //in case of playerPlus2 device
                if(GlobalParams.mPlayerPlus2Device!= null) {
                    // If a PlayerPlus device was also set, this replaces the writer created above.
                    // Both writers are then set up on the PlayerPlus2 handle.
                    playerPlusBleWrite = PlayerPlusBleWrite()
                    playerPlusBleWrite2 = PlayerPlus2BleWrite()
                    playerPlus2CourseDataModel = DeviceCourseDataModel()

                    val playerPlus2Mac =
                        GlobalParams.mPlayerPlus2Device?.androidSerialNumber

                    mPlayerPlus2BluetoothGatt = playerPlus2Mac?.let { mac ->
                        bleProvider.findGattInstance(
                            mac,
                            0
                        )
                    }

                    if ((mPlayerPlus2BluetoothGatt != null)) {
                        playerPlusBleWrite?.initBleServicesAndCharacteristic(mPlayerPlus2BluetoothGatt!!)
                        playerPlusBleWrite2?.initBleServicesAndCharacteristic(mPlayerPlus2BluetoothGatt!!)
                    }
                }
        } else {
            // check if react context is init or not
            val reactContext = GlobalParams.reactContext

            // With no React context the provider stays uninitialized, but the listeners below are
            // still registered.
            if (reactContext != null) {
                bleProvider.init(reactContext)
                bleProvider.setViewModel(viewerViewModel!!)
            }
        }

        // Registered on every call, whichever branch ran above.
        onDeviceConnectedListener()
        onServiceDiscovered()
        onWriteCompleteListener()
        onCharacteristicChangeListener()
        onScoreUpdateListener()
        onBluetoothStateChangeListener()
        observeSettingWrite()
        observeReconnectionAll()
    }

    /**
     * MyTtsUtils is initialized only once. The PlayerPlus device's language is applied on every
     * call, so a changed language takes effect on the next call.
     */
    private fun initTTS() {
        myTtsUtils = MyTtsUtils
        if (myTtsUtils != null && !myTtsUtils!!.isInitialized) {
            myTtsUtils?.init(this)

            //language setting
            if (GlobalParams.mPlayerPlusDevice != null) {
                myTtsUtils?.setUpTTsLanguage(GlobalParams.mPlayerPlusDevice?.language!!)
            }

        }else{
            //language setting
            if (GlobalParams.mPlayerPlusDevice != null) {
                myTtsUtils?.setUpTTsLanguage(GlobalParams.mPlayerPlusDevice?.language!!)
            }
        }
    }

    /*
     * Course map screen for a combined round that reacts to Realm writes by refreshing the round
     * model, the score widgets and the connected BLE devices.
     */

    /**
     * Each transaction type refreshes only what that write changed; every branch except
     * COMMUTE_UPDATE reloads the round by GlobalParams.courseDetailsModel.roundId.
     */
    private fun initRealm() {
        realmDataBaseProvider = RealmDataBaseProvider()
        realmDataBaseProvider?.init(object : OnRealmDataSetChangeListener {
            override fun onDataSetChangedSuccess(type: RealmTransactionType) {
                when (type) {
                    RealmTransactionType.INSERT -> {
                        Log.d("roundId", GlobalParams.courseDetailsModel.roundId)
                        PrefUtils().saveRoundId(GlobalParams.courseDetailsModel.roundId, this@CombineCourseMapActivity)
                        realmRoundDetailsModel = realmDataBaseProvider?.getCurrentRoundDetails(GlobalParams.courseDetailsModel.roundId)
                        if (realmRoundDetailsModel != null) {
                            // Cleared before refilling so repeated INSERT events don't append a
                            // second copy of the pars; a null par is stored as 0.
                            parData.clear()
                            realmRoundDetailsModel?.roundData!!.forEach { courseHolesModel ->
                                parData.add(courseHolesModel.par ?: 0)
                            }
                        }

                        // roundData is read at courseCurrentHoleIndex + 9, so hole index 0 maps to
                        // roundData[9]; roundData needs at least courseCurrentHoleIndex + 10
                        // entries or get throws.
                        realmRoundDataModel = realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex + 9)
                        viewerViewModel?.scoreUpdateLiveData?.postValue(realmRoundDetailsModel)
                        // parData keeps roundData's order and is read without the +9 offset; it is
                        // empty when the round was not found, and then this lookup throws.
                        viewerViewModel?.holeChangeLiveData?.postValue(HoleParLiveDataModel(courseCurrentHoleIndex, parData[courseCurrentHoleIndex]))

                        // The flag is set before serializing so the saved course JSON carries
                        // combineActivated = true.
                        GlobalParams.courseDetailsModel.isCombineActivated = true
                        val jsonObject = Gson().toJson(GlobalParams.courseDetailsModel)
                        PrefUtils().saveCourseDetails(jsonObject, this@CombineCourseMapActivity)

                        realmRoundDetailsModel?.let { roundDetailsModel ->
                            addDataToLeaderBoardSectionForUser(roundDetailsModel)
                        }

                        setUpScorecardWidget()
                        setUpScoreWidgetUI()

                        // Only gatts that are currently set get the initial write.
                        mSpeakerBluetoothGatt?.let { bluetoothGatt ->
                            bleWriteFirstTime(bluetoothGatt, GlobalParams.mPlayerPlusDevice)
                        }

                        mPlayerPlus2BluetoothGatt?.let { bluetoothGatt ->
                            bleWriteFirstTime(bluetoothGatt, GlobalParams.mPlayerPlus2Device)
                        }

                    }
                    RealmTransactionType.UPDATE -> {
                        // Pending PlayerPlus stroke and putt values are dropped once a score
                        // update has been written.
                        playerPlusStroke = null
                        playerPlusPutts = null
                        realmRoundDetailsModel = realmDataBaseProvider?.getCurrentRoundDetails(GlobalParams.courseDetailsModel.roundId)
                        realmRoundDataModel = realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex + 9)
                        viewerViewModel?.scoreUpdateLiveData?.postValue(realmRoundDetailsModel)
                        // The save dialog is shown only when the update did not come from
                        // PlayerPlus2.
                        if (!isFromPlayerPLus2) {
                            isFromPlayerPLus2 = false
                            // When the save came from the widget, scoreSaveHoleIndex must already
                            // be set; otherwise the current hole is used. Both get the same +9
                            // offset.
                            val index = if (isScoreSaveFromWidget) scoreSaveHoleIndex!! else courseCurrentHoleIndex
                            val roundModel = realmRoundDetailsModel?.roundData?.get(index + 9)
                            // Score marker drawable for the saved hole's result
                            val drawableRes = when {
                                // The first matching branch wins, so eagle takes precedence over
                                // every later result. isDarkMode == 2 picks the non-black variant;
                                // no match gives 0.
                                roundModel?.user_eagle == 1 -> {
                                    if (GlobalParams.courseDetailsModel.isDarkMode == 2)
                                        R.drawable.double_circle
                                    else
                                        R.drawable.double_circle_black
                                }
                                // An ace only gets the double circle on a par 3; on other pars it
                                // falls through to the later checks.
                                roundModel != null && roundModel.user_ace == 1 && roundModel.par == 3 -> {
                                    if (GlobalParams.courseDetailsModel.isDarkMode == 2)
                                        R.drawable.double_circle
                                    else
                                        R.drawable.double_circle_black
                                }
                                roundModel != null && roundModel.user_birdie == 1 -> {
                                    if (GlobalParams.courseDetailsModel.isDarkMode == 2)
                                        R.drawable.circle
                                    else
                                        R.drawable.circle_black
                                }
                                roundModel != null && roundModel.user_bogey == 1 -> {
                                    if (GlobalParams.courseDetailsModel.isDarkMode == 2)
                                        R.drawable.square
                                    else
                                        R.drawable.square_black
                                }
                                // Double bogey, triple bogey and over all share the double square
                                // marker.
                                roundModel != null && roundModel.user_double_bogey == 1 -> {
                                    if (GlobalParams.courseDetailsModel.isDarkMode == 2)
                                        R.drawable.double_square
                                    else
                                        R.drawable.double_square_black
                                }
                                roundModel != null && roundModel.user_triple_bogey == 1 -> {
                                    if (GlobalParams.courseDetailsModel.isDarkMode == 2)
                                        R.drawable.double_square
                                    else
                                        R.drawable.double_square_black
                                }
                                roundModel != null && roundModel.user_over == 1 -> {
                                    if (GlobalParams.courseDetailsModel.isDarkMode == 2)
                                        R.drawable.double_square
                                    else
                                        R.drawable.double_square_black
                                }
                                else -> 0
                            }
                            // The visibility is captured before hiding, so the dismiss listener
                            // restores the score section only if it was open.
                            val isLayoutVisible = clScoreSection != null && clScoreSection!!.visibility == View.VISIBLE
                            if (isLayoutVisible) {
                                clScoreSection?.visibility = View.GONE
                                rlCrossScore?.visibility = View.GONE
                            }

                            ScoreSaveDialog(this@CombineCourseMapActivity).apply {
                                setDataModel(
                                    ScoreSaveDialog.ScoreDataModel(
                                        name = realmRoundDetailsModel?.user_profile?.first_name ?: "",
                                        img = realmRoundDetailsModel?.user_profile?.profile_image
                                            ?: "",
                                        roundModel?.hole ?: 0,
                                        roundModel?.strokes ?: 0,
                                        roundModel?.putts ?: 0,
                                        drawableRes,
                                        true
                                    )
                                )
                                show()
                                setOnDismissListener {
                                    // Moves to the next hole after a widget save unless the saved
                                    // hole is the last one; for example holeLast 9 and
                                    // scoreSaveHoleIndex 8 stays put.
                                    if (!(scoreSaveHoleIndex != null && holeLast == scoreSaveHoleIndex!! + 1)) {
                                        if (isScoreSaveFromWidget) {
                                            rlScorecardNext?.performClick()
                                        }
                                    }
                                    if (isLayoutVisible) {
                                        clScoreSection?.visibility = View.VISIBLE
                                        rlCrossScore?.visibility = View.VISIBLE
                                    }
                                    // Both flags are reset on dismiss so the next update is
                                    // treated as a normal save from the current hole.
                                    scoreSaveFromShortCut = false
                                    isScoreSaveFromWidget = false
                                }
                            }
                        }
                    }
                    // VISIT refreshes the round and current hole without showing any dialog.
                    RealmTransactionType.VISIT -> {
                        realmRoundDetailsModel = realmDataBaseProvider?.getCurrentRoundDetails(GlobalParams.courseDetailsModel.roundId)
                        realmRoundDataModel = realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex + 9)
                        viewerViewModel?.scoreUpdateLiveData?.postValue(realmRoundDetailsModel)
                    }
                    RealmTransactionType.CLUB_UPDATE -> {
                        realmRoundDetailsModel = realmDataBaseProvider?.getCurrentRoundDetails(GlobalParams.courseDetailsModel.roundId)
                        viewerViewModel?.scoreUpdateLiveData?.postValue(realmRoundDetailsModel)
                        // Club data is added only when a club model is available.
                        golfClubModel?.let { clubModel ->
                            addClubData(clubModel!!)
                        }
                        // After a club is logged the shortcut button returns to its Track state
                        // (tag 0), the club picker is hidden and distances are shown again.
                        btnShortcutTrack?.text = GlobalParams.languageModel?.track ?: "Track"
                        selectClubViewPager?.visibility = View.GONE
                        llDistances?.visibility = View.VISIBLE
                        btnShortcutTrack?.tag = 0
                        // club_logged_successfully must be non-null here, or this throws.
                        showToast(GlobalParams.languageModel?.club_logged_successfully!!)
                    }
                    RealmTransactionType.CLUB_DELETE -> {
                        realmRoundDetailsModel = realmDataBaseProvider?.getCurrentRoundDetails(GlobalParams.courseDetailsModel.roundId)
                        viewerViewModel?.scoreUpdateLiveData?.postValue(realmRoundDetailsModel)
                        golfClubModel?.let { clubModel ->
                            addClubData(clubModel!!)
                        }
                    }
                    RealmTransactionType.SET_START_LOCATION -> {
                        realmRoundDetailsModel = realmDataBaseProvider?.getCurrentRoundDetails(GlobalParams.courseDetailsModel.roundId)
                        viewerViewModel?.scoreUpdateLiveData?.postValue(realmRoundDetailsModel)
                    }
                    RealmTransactionType.SHORTCUT_UPDATE -> {
                        realmRoundDetailsModel = realmDataBaseProvider?.getCurrentRoundDetails(GlobalParams.courseDetailsModel.roundId)
                        realmRoundDataModel =
                            realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex + 9)
                        realmRoundDetailsModel = realmDataBaseProvider?.getCurrentRoundDetails(GlobalParams.courseDetailsModel.roundId)
                        viewerViewModel?.scoreUpdateLiveData?.postValue(realmRoundDetailsModel)
                    }
                    RealmTransactionType.COMMUTE_UPDATE -> {
                        // This branch loads the round by userId instead of roundId; a failed
                        // lookup is only logged, and the API call still runs with whatever model
                        // is held.
                        try {
                            realmRoundDetailsModel = realmDataBaseProvider?.getCurrentUserRoundDetails(GlobalParams.courseDetailsModel.userId)
                        } catch (e: Exception){
                            e.printStackTrace()
                        }
                        commuteUpdateApiCall()
                    }

                    else -> {

                    }
                }
            }

            // Failures are only logged; no model or UI is refreshed for that transaction.
            override fun onDataSetChangedFailure(type: RealmTransactionType, e: Exception) {
                Log.d("realmError", e.toString())
            }
        })
    }

    /*
     * This a react-space activity where Below code, It contains the 3D-mapping logic
     */

    private fun commuteUpdateApiCall(isEndRound: Boolean = false) {
        realmRoundDetailsModel?.also { roundData ->
            if (roundData.isUpdatedCommute == null || roundData.isUpdatedCommute != -1) {
                // A null id or commute makes the !! below throw. The catch then dismisses the
                // progress dialog and nothing is sent.
                try {
                    progressBar?.show()
                    val body = JsonObject().apply {
                        addProperty("round_id", roundData._id!!)
                        addProperty("commute", roundData.commute!!)
                    }
                    CustomApiCallWithHeader(
                        this,
                        "https://api.courseapp.example/api/user-golf-round/commute/update",
                        body,
                        GlobalParams.courseDetailsModel.accessToken,
                        CustomApiCallWithHeader.RESTActions.PUT,
                        object : CustomApiCallWithHeader.ResponseCallback{
                            override fun onSuccess(data: String?, code: Int) {
                                progressBar?.dismiss()
                                // Only 200 counts as success. Any other code leaves the flag
                                // pending and does not end the round.
                                if (code == 200) {
                                    if (isEndRound)
                                        endRoundApiCall()
                                    realmRoundDetailsModel?.let {
                                        // Marking the round -1 stops
                                        // calculateSpeedAndUpdateCommute from rewriting the
                                        // commute and makes later calls skip the upload.
                                        realmDataBaseProvider?.updateSyncCommute(it._id!!, null, -1)
                                    }
                                }
                            }

                            override fun onFailure(exception: Exception?) {
                                progressBar?.dismiss()
                            }

                        }
                    )
                }catch (e:Exception){
                    progressBar?.dismiss()
                    e.printStackTrace()
                }
            }else if(isEndRound){
                endRoundApiCall()
            }
        }
    }

    /**
     * Check Hole Type if its Nine hole
     */
    internal fun setHoleType(){
        // holeStart..holeLast is a half-open range. With 18 holes, BACK 9 gives 9..18. The front
        // nine gives 0..9, and a 7-hole list gives 0..7.
        holeStart = 0
        holeLast = courseGpsList.size
        if (GlobalParams.courseDetailsModel.isNineHole!!){
            // BACK 9 on a list of nine holes or fewer falls through to the front-nine range.
            if (GlobalParams.courseDetailsModel.roundType == "BACK 9" && courseGpsList.size > 9){
                holeStart = 9
            }else{
                holeStart = 0
                holeLast = if (courseGpsList.size < 9){
                    courseGpsList.size
                }else{
                    9
                }
            }
        }
    }

    /**
     *
     * Enabling location service here for updating the location of user
     */
    private fun initLocation(){
        try {
            LocationUpdateService.objClass = this::class.java
            serviceIntent = Intent(this@CombineCourseMapActivity, LocationUpdateService::class.java)
            ContextCompat.startForegroundService(this, serviceIntent!!)
        }catch (e: Exception){
            showToast("Unable to start location service")
            finish()
            e.printStackTrace()
        }
        // Observation starts even when the service failed to start and finish() was called.
        getCurrentLocation()
    }

    private fun getCurrentLocation() {
        observer = Observer { location ->
            if (!isLocationFunctionExecuting)
                locationJob = CoroutineScope(Dispatchers.Main).launch {
                    CombineCourseMapActivityCurrentLocation(this@CombineCourseMapActivity, location)()
                }
        }
        // observeForever is not tied to the activity lifecycle. It stays registered until
        // removeObserver is called with this same instance, which is why the instance is kept in a
        // field.
        LocationUpdateService.liveData.observeForever(observer!!)
    }

    internal fun calculateSpeedAndUpdateCommute(userLocation: Location) {
        realmRoundDetailsModel?.let { roundData ->
            if (roundData.isUpdatedCommute == null || roundData.isUpdatedCommute != -1) {
                userSpeedCalculator?.let { calculator ->
                    val isDriving = calculator.isUserDriving(userLocation)
                    if (isDriving) {
                        // Flag 1 marks the new DRIVING value as not yet uploaded.
                        realmDataBaseProvider?.updateSyncCommute(roundData._id!!, "DRIVING", 1)
                    }
                }
            }
        }
    }

    internal fun updateHoleTrackPath() {
        //Here updating the path of user tracking while playing
        if (isInThePerimeter(currentLat, currentLon, courseCurrentHoleIndex)) {
            course3DViewer?.getViewer()?.renderer?.let {
                if (!it.isInTheGreen(currentLocation)) {
                    // The index must be within the auto-hole tee box list before it is read.
                    if (autoHoleTeeBoxLocationList.isNotEmpty() && courseCurrentHoleIndex < autoHoleTeeBoxLocationList.size)
                    {
                        val location = Location("").apply {
                            latitude = autoHoleTeeBoxLocationList[courseCurrentHoleIndex].lat?.toDouble()
                                ?: 0.0
                            longitude = autoHoleTeeBoxLocationList[courseCurrentHoleIndex].lng?.toDouble()
                                ?: 0.0
                        }
                        realmRoundDetailsModel?.let { roundModel ->
                            val holeRoundData =
                                roundModel.roundData?.get(courseCurrentHoleIndex + 9)
                            // Comparing with false skips both completed holes and a missing entry,
                            // so no track points are stored for either.
                            if (holeRoundData?.isCompleted == false) {
                                // distanceTo gives metres. More than 50 m from the hole's tee box
                                // the point is passed to handlingLocations with true; at 50 m or
                                // closer it is passed with false.
                                if ((currentLocation?.distanceTo(location)?.roundToInt() ?: 0) > 50) {
                                    val model =
                                        holeTrackProvider.handlingLocations(currentLocation!!, true)
                                    model.location?.let {
                                        realmDataBaseProvider?.insertTrackDataInHole(
                                            realmRoundDetailsModel?.roundData?.get(
                                                courseCurrentHoleIndex + 9
                                            )?._id ?: "",
                                            it.latitude,
                                            it.longitude,
                                            model.dotType ?: ""
                                        )
                                    }
                                } else {
                                    val model = holeTrackProvider.handlingLocations(currentLocation!!, false)
                                    model.location?.let {
                                        realmDataBaseProvider?.insertTrackDataInHole(
                                            realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex + 9)?._id ?: "",
                                            it.latitude,
                                            it.longitude,
                                            model.dotType ?: ""
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Computes the green and hazard distances from the golfer's position while the activity is not running
     */
    internal fun startBackgroundDataChange() {
        // This only runs while isActivityRunning is false.
        if (!isActivityRunning) {
            var pin: Location? = currentLocation
            // Outside the course the distances are measured from the hole's tee box
            if (!isInTheCourse(pin?.latitude, pin?.longitude)) {
                if (courseCurrentHoleIndex < teeBoxLocationList.size) {
                    pin = Location("")
                    pin.latitude = teeBoxLocationList[courseCurrentHoleIndex].lat?.toDouble() ?: 0.0
                    pin.longitude = teeBoxLocationList[courseCurrentHoleIndex].lng?.toDouble() ?: 0.0
                } else {
                    pin = Location("")
                    pin.latitude = autoHoleTeeBoxLocationList[courseCurrentHoleIndex].lat
                        ?.toDouble() ?: 0.0
                    pin.longitude = autoHoleTeeBoxLocationList[courseCurrentHoleIndex].lng
                        ?.toDouble() ?: 0.0
                }
            }
            // This needs a valid hole index and a known location, even when the pin was replaced
            // by the tee box.
            if (courseCurrentHoleIndex < courseGpsList.size && currentLocation != null) {
                val front = Location("")
                front.latitude = courseGpsList[courseCurrentHoleIndex].frontLat ?: 0.0
                front.longitude = courseGpsList[courseCurrentHoleIndex].frontLon ?: 0.0
                val back = Location("")
                back.latitude = courseGpsList[courseCurrentHoleIndex].backLat ?: 0.0
                back.longitude = courseGpsList[courseCurrentHoleIndex].backLon ?: 0.0
                val center = Location("")
                center.latitude = courseGpsList[courseCurrentHoleIndex].centerLat ?: 0.0
                center.longitude = courseGpsList[courseCurrentHoleIndex].centerLon ?: 0.0
                // Renderer distances are truncated toward zero by toInt. They are null when the
                // viewer or renderer is absent.
                val f = course3DViewer?.getViewer()?.renderer
                    ?.distance(pin, front)?.toInt()
                val b = course3DViewer?.getViewer()?.renderer
                    ?.distance(pin, back)?.toInt()
                val c = course3DViewer?.getViewer()?.renderer
                    ?.distance(pin, center)?.toInt()
                // The listener takes the values in front, center, back order.
                course3DViewer?.getViewer()?.getOnGPSDistancesUpdatedListener()
                    ?.onGPSDistancesUpdated(f, c, b)
                // Each custom distance stays 0 when either coordinate is null or 0.0, or when
                // there is no renderer, so 0 stands for "not available".
                var distance1 = 0
                if (courseGpsList[courseCurrentHoleIndex].customLat1 != null && courseGpsList[courseCurrentHoleIndex].customLon1 != null) {
                    val customPosition1 = Location("")
                    customPosition1.latitude =
                        courseGpsList[courseCurrentHoleIndex].customLat1?.toDouble()
                            ?: 0.0
                    customPosition1.longitude =
                        courseGpsList[courseCurrentHoleIndex].customLon1?.toDouble()
                            ?: 0.0
                    val customPositionRender1 = course3DViewer?.getViewer()?.renderer
                    if (customPosition1.latitude != 0.0 && customPosition1.longitude != 0.0 && customPositionRender1 != null) {
                        distance1 = customPositionRender1.distance(pin, customPosition1)
                            .toInt()
                    }
                }
                var distance2 = 0
                if (courseGpsList[courseCurrentHoleIndex].customLat2 != null && courseGpsList[courseCurrentHoleIndex].customLon2 != null) {
                    val customPosition2 = Location("")
                    customPosition2.latitude =
                        courseGpsList[courseCurrentHoleIndex].customLat2?.toDouble()
                            ?: 0.0
                    customPosition2.longitude =
                        courseGpsList[courseCurrentHoleIndex].customLon2?.toDouble()
                            ?: 0.0
                    val customPositionRender2 = course3DViewer?.getViewer()?.renderer
                    if (customPosition2.latitude != 0.0 && customPosition2.longitude != 0.0 && customPositionRender2 != null) {
                        distance2 = customPositionRender2.distance(pin, customPosition2)
                            .toInt()
                    }
                }
                var distance3 = 0
                if (courseGpsList[courseCurrentHoleIndex].customLat3 != null && courseGpsList[courseCurrentHoleIndex].customLon3 != null) {
                    val customPosition3 = Location("")
                    customPosition3.latitude =
                        courseGpsList[courseCurrentHoleIndex].customLat3?.toDouble()
                            ?: 0.0
                    customPosition3.longitude =
                        courseGpsList[courseCurrentHoleIndex].customLon3?.toDouble()
                            ?: 0.0
                    val customPositionRender3 = course3DViewer?.getViewer()?.renderer
                    if (customPosition3.latitude != 0.0 && customPosition3.longitude != 0.0 && customPositionRender3 != null) {
                        distance3 = customPositionRender3.distance(pin, customPosition3)
                            .toInt()
                    }
                }
                var distance4 = 0
                if (courseGpsList[courseCurrentHoleIndex].customLat4 != null && courseGpsList[courseCurrentHoleIndex].customLon4 != null) {
                    val customPosition4 = Location("")
                    customPosition4.latitude =
                        courseGpsList[courseCurrentHoleIndex].customLat4?.toDouble()
                            ?: 0.0
                    customPosition4.longitude =
                        courseGpsList[courseCurrentHoleIndex].customLon4?.toDouble()
                            ?: 0.0
                    if (customPosition4.latitude != 0.0 && customPosition4.longitude != 0.0) {
                        val customPositionRender4 = course3DViewer?.getViewer()?.renderer
                        if (customPositionRender4 != null) {
                            distance4 = customPositionRender4.distance(pin, customPosition4)
                                .toInt()
                        }
                    }
                }
                // All four hazard distances are reported together, with 0 in place of any missing
                // position.
                course3DViewer?.getViewer()?.getOnHazardDistanceChangeListener()
                    ?.onHazardDistanceChange(distance1, distance2, distance3, distance4)
            }
        }
    }

    private fun initBottomHoleView() {
        rgHoleView = findViewById(R.id.rg_hole_view)
        rvHoleView1 = findViewById(R.id.rv_hole_view1)
        rvHoleView2 = findViewById(R.id.rv_hole_view2)
        // viewPagerHoleList must already hold at least two lists by this point. Index 0 feeds
        // rvHoleView1 and index 1 feeds rvHoleView2; an empty list throws
        // IndexOutOfBoundsException.
        holeViewAdapter1 = HoleViewAdapter(
            this,
            viewPagerHoleList[0],
            object : HoleViewAdapter.OnHoleViewClickListener {
                override fun onHoleViewClick(position: Int) {
                    // The adapter position is zero-based, so position 0 selects hole 1.
                    setCurrentHole(position + 1, false)
                    // Flags are cleared in both lists so that only one hole stays highlighted
                    // across both recycler views.
                    for (list in viewPagerHoleList) {
                        for (data in list) {
                            data.isClicked = false
                        }
                    }
                    viewPagerHoleList[0][position].isClicked = true
                    // Both adapters are refreshed because the flag that was cleared may belong to
                    // the other list.
                    holeViewAdapter1.notifyDataSetChanged()
                    holeViewAdapter2.notifyDataSetChanged()
                    // The sheet collapses after a pick so the chosen hole is in view.
                    bottomSheetBehavior?.setState(BottomSheetBehavior.STATE_COLLAPSED)
                }
            })
        rvHoleView1.adapter = holeViewAdapter1
        holeViewAdapter2 = HoleViewAdapter(
            this,
            viewPagerHoleList[1],
            object : HoleViewAdapter.OnHoleViewClickListener {
                override fun onHoleViewClick(position: Int) {
                    setCurrentHole(position + 1, false)
                    for (list in viewPagerHoleList) {
                        for (data in list) {
                            data.isClicked = false
                        }
                    }
                    viewPagerHoleList[1][position].isClicked = true
                    holeViewAdapter1.notifyDataSetChanged()
                    holeViewAdapter2.notifyDataSetChanged()
                    bottomSheetBehavior?.setState(BottomSheetBehavior.STATE_COLLAPSED)
                }
            })
        rvHoleView2.adapter = holeViewAdapter2
        rgHoleView?.setOnCheckedChangeListener { group, id ->
            if (id == R.id.rd_front_9) {
                rgHoleView?.check(R.id.rd_back_9)
            } else if (id == R.id.rd_back_9) {
                // Throws NullPointerException when isNineHole is null.
                if (GlobalParams.courseDetailsModel.isNineHole!!) {
                    if (GlobalParams.courseDetailsModel.roundType == "BACK 9") {
                        rvHoleView1.visibility = View.GONE
                        rvHoleView2.visibility = View.VISIBLE
                    } else {
                        rgHoleView?.check(R.id.rd_front_9)
                    }
                } else {
                    rvHoleView1.visibility = View.GONE
                    rvHoleView2.visibility = View.VISIBLE
                }
            }
        }
    }

    /*
     * Activity hosting the React screen plus a settings drawer whose controls are looked up inside
     * navView.
     */

    /**
     * Lookups are scoped to navView, so every id here must sit inside the drawer's own view
     * hierarchy. Call once, before any of these fields is read.
     */
    private fun initNavView() {
        btnEndRound = navView.findViewById(R.id.btn_end_round)
        btnPauseRound = navView.findViewById(R.id.btn_pause_round)
        rgMetrics = navView.findViewById(R.id.rg_metrics)
        approachAssistSwitch = navView.findViewById(R.id.switch_approach_assist)
        clubSuggestionSwitch = navView.findViewById(R.id.switch_club_suggestion)
        scoreDisplaySwitch = navView.findViewById(R.id.switch_score_display)
        flyoverWidgetSwitch = navView.findViewById(R.id.switch_flyover_widget)
        dynamicShortcutsSwitch = navView.findViewById(R.id.switch_dynamic_shortcuts)
        autoHoleSwitch = navView.findViewById(R.id.switch_auto_hole_advance)
        scoreIndicatorSwitch = navView.findViewById(R.id.switch_incomplete_indicator)
        clClubSuggestion = navView.findViewById(R.id.cl_club_suggestion)
        clTrueDistance = navView.findViewById(R.id.cl_true_distance)
        tvReportBug = navView.findViewById(R.id.tv_report_bug)

        ivClassic = navView.findViewById(R.id.iv_classic)
        // Each large theme preview is paired with a small viewer of the same theme.
        ivClassicSmall = navView.findViewById(R.id.viewer_classic)
        ivDark = navView.findViewById(R.id.iv_dark)
        ivDarkSmall = navView.findViewById(R.id.viewer_dark)
        ivLight = navView.findViewById(R.id.iv_light)
        ivLightSmall = navView.findViewById(R.id.viewer_light)
        // On/off labels are numbered 4 to 8 and match by suffix.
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
        trueDistanceSwitch = navView.findViewById(R.id.switch_true_distance)

    }

    // Unlocks the drawer while open and locks it closed again once it is dismissed.
    private fun drawerListener() {
        // Each call adds another listener; calling this twice runs both callbacks on every open
        // and close.
        drawerLayout?.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerOpened(drawerView: View) {
                // Unlocked while open so the user can swipe or tap the scrim to dismiss it.
                drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            }

            override fun onDrawerClosed(drawerView: View) {
                // LOCKED_CLOSED blocks the edge-swipe gesture, so the drawer only opens through
                // openDrawer() calls.
                drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            }

            // Required by the DrawerListener interface; drag and slide progress are ignored.
            override fun onDrawerStateChanged(newState: Int) {}

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}
        })
    }

    private fun onClickNavView() {
        btnEndRound.setOnClickListener {
            // postValue hands false to endRoundLiveData observers on the main thread.
            viewerViewModel?.endRoundLiveData?.postValue(false)
        }

        btnPauseRound.setOnClickListener {
            lifecycleScope.launch {
                pauseRoundFromNavView()
            }
        }

        btnSubscribeToPremium?.setOnClickListener {
            lifecycleScope.launch {
                subscribeToPremiumFromNavView()
            }
        }

        /**
         * click listener for trueDistance
         */
        trueDistanceSwitch.setOnCheckedChangeListener { bView, isChecked ->
            if (isViewerLoaded) {
                GlobalParams.userSettingModel.isEnableTrueDistance = isChecked
                if (isChecked) {
                    trueDistanceFrontCenterBackUiSet()
                } else {
                    trueDistanceFrontCenterBackUiSet()
                }
                // Each setting is sent as one dotted "customize_settings.<name>" property, so only
                // that field is updated.
                val response: JsonObject = JsonObject().apply {
                    addProperty("customize_settings.true_distance", GlobalParams.userSettingModel.isEnableTrueDistance)
                }
                userProfileUpdate(response)
            }
        }
        /**
         * click listener for Metrics
         */
        rgMetrics.setOnCheckedChangeListener { group, checkedId ->
            if (isViewerLoaded) {
                // Any other checkedId leaves the metrics unchanged, but onUnitChange and the
                // profile update still run.
                when (checkedId) {
                    R.id.rd_yds -> {
                        GlobalParams.userSettingModel.metrics = "yards"
                        // setMeasurementSystem takes false for yards and true for meters.
                        course3DViewer?.viewer?.setMeasurementSystem(false)
                    }

                    R.id.rd_meter -> {
                        GlobalParams.userSettingModel.metrics = "meters"
                        course3DViewer?.viewer?.setMeasurementSystem(true)
                    }
                }
                // The unit change is applied to the viewer before the profile update is sent.
                onUnitChange()
                val response: JsonObject = JsonObject().apply {
                    addProperty("customize_settings.metrics", GlobalParams.userSettingModel.metrics)
                }
                userProfileUpdate(response)

            }
        }
        /**
         * click listener for Approach Assist
         */
        approachAssistSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isViewerLoaded) {
                // Tap overlays are cleared before the mode changes, so no dots, lines or distance
                // marker from the previous mode stay on screen. isTapPresentOnViewer is kept in
                // step with that.
                isTapPresentOnViewer = false
                course3DViewer?.viewer?.removeAllDotArrays()
                course3DViewer?.viewer?.removeAllSmoothLines()
                course3DViewer?.viewer?.removeDistanceMarker()
                course3DViewer?.viewer?.setApproachAssistEnabled(isChecked)
                GlobalParams.userSettingModel.approachAssist = isChecked

                val response: JsonObject = JsonObject().apply {
                    addProperty("customize_settings.approach_assist", GlobalParams.userSettingModel.approachAssist)
                }
                userProfileUpdate(response)
            }
        }
        /**
         * click listener for clubSuggestion
         */
        clubSuggestionSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isViewerLoaded) {
                // Same clearing as Approach Assist, so overlays from the old suggestion state
                // don't remain.
                isTapPresentOnViewer = false
                course3DViewer?.viewer?.removeAllDotArrays()
                course3DViewer?.viewer?.removeAllSmoothLines()
                course3DViewer?.viewer?.removeDistanceMarker()
                course3DViewer?.viewer?.setClubSuggestionEnabled(isChecked)
                GlobalParams.userSettingModel.clubSuggestion = isChecked

                val response: JsonObject = JsonObject().apply {
                    addProperty("customize_settings.club_suggestion", GlobalParams.userSettingModel.clubSuggestion)
                }
                userProfileUpdate(response)
            }
        }
        /**
         * click listener for scoreDisplay
         */
        scoreDisplaySwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isViewerLoaded) {
                // isChangingFromUser lets other code set this switch without triggering the
                // animation. While it is false, the change is ignored here, and the flag is turned
                // back on below. The stored scoreDisplay setting is not written in this listener.
                if (isChangingFromUser) {
                    if (isChecked) {
                        // The score shortcut only animates when the switch disagrees with the
                        // stored scoreDisplay value, so a matching state never replays the
                        // transition.
                        if (!GlobalParams.userSettingModel.scoreDisplay) {
                            motionScoreShortcut?.transitionToEnd()
                        }
                    } else {
                        if (GlobalParams.userSettingModel.scoreDisplay) {
                            motionScoreShortcut?.transitionToStart()
                        }
                    }
                }
                // The flag is reset after every change, so turning it off silences exactly one
                // callback.
                isChangingFromUser = true
            }
        }

        /**
         * click listener for flyoverWidget
         */
        flyoverWidgetSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // Showing the widget resets booleanValues and the arrow rotation to 0, and
                // restores the outlined background before the panel appears.
                booleanValues = false
                imgArrow?.rotation = 0F
                leftSideDrawer(2)
                rlEditWidgets?.setBackgroundResource(R.drawable.capsule_34_with_outline)
                clWidget?.visibility = View.VISIBLE
            } else {
                clWidget?.visibility = View.GONE
            }
            GlobalParams.userSettingModel.flyoverWidget = isChecked
            val response: JsonObject = JsonObject().apply {
                addProperty("customize_settings.flyover_suggestion", GlobalParams.userSettingModel.flyoverWidget)
            }
            userProfileUpdate(response)

        }
        /**
         * click listener for dynamicShortcuts
         */
        dynamicShortcutsSwitch.setOnCheckedChangeListener { bView, isChecked ->
            if (isViewerLoaded) {
                GlobalParams.userSettingModel.dynamicShortcuts = isChecked
                if (isChecked) {
                    oneTimeDynamicShortcutAnimation = true
                } else {
                    // Turning shortcuts off clears the selected shortcut, hides every shortcut
                    // view and shows the default course text, club data and Track label.
                    selectedShortCutCl = null

                    /** Hide all views**/
                    for (listOfView in listOfShortcuts) {
                        listOfView.visibility = View.GONE
                    }
                    /** Show default **/
                    findViewById<ConstraintLayout>(R.id.cl_course_text).visibility = View.VISIBLE
                    golfClubModel?.let { addClubData(it) }
                    btnShortcutTrack?.text = GlobalParams.languageModel?.track ?: "Track"

                    selectClubViewPager?.visibility = View.GONE
                    llDistances?.visibility = View.VISIBLE
                    // The track button tag is reset to 0 together with its default Track label.
                    btnShortcutTrack?.tag = 0
                }
                val response: JsonObject = JsonObject().apply {
                    addProperty("customize_settings.dynamic_shortcut", GlobalParams.userSettingModel.dynamicShortcuts)
                }
                userProfileUpdate(response)

            }
        }
        /**
         * click listener Auto Hole Advance
         */
        autoHoleSwitch.setOnCheckedChangeListener { bView, isChecked ->
            if (isViewerLoaded) {
                // Any running timer is cancelled first, so turning the switch on again never
                // leaves two timers counting at once.
                autoHoleTimer?.cancel()
                GlobalParams.userSettingModel.autoHoleAdvance = isChecked
                isAutoAdvancedEnable = GlobalParams.userSettingModel.autoHoleAdvance

                val response: JsonObject = JsonObject().apply {
                    addProperty("customize_settings.auto_hole", GlobalParams.userSettingModel.autoHoleAdvance)
                }
                userProfileUpdate(response)

                if (isChecked) {
                    // The first auto-advance check is scheduled 2000 ms after the switch is turned
                    // on.
                    setUpAutoHoleTimer(2000)
                } else {
                    autoHoleTimer?.cancel()
                }
            }
        }

        /**
         * click listener for score Indicator
         */
        scoreIndicatorSwitch.setOnCheckedChangeListener { bView, isChecked ->
            if (isViewerLoaded) {
                GlobalParams.userSettingModel.scoreIndicator = isChecked
                val response: JsonObject = JsonObject().apply {
                    addProperty("customize_settings.score_indicator", GlobalParams.userSettingModel.scoreIndicator)
                }
                userProfileUpdate(response)

                // The current hole's UI is redrawn straight away, so the indicator change shows
                // without moving to another hole.
                setUpUiAccordingOnHoleChange(holeNumberIndex)
            }
        }

        tvReportBug.setOnClickListener {
            // The drawer is closed before the report screen opens, so it is already shut when the
            // user comes back.
            drawerLayout?.closeDrawer(GravityCompat.START)
            startActivity(Intent(this, ReportProblemActivity::class.java))
        }

        ivDark.setOnClickListener {
            // The mode is only changed when it differs from the current viewerMode, so tapping the
            // active mode does nothing. Large and small icons behave the same way.
            if (viewerMode != ViewerMode.dark) {
                setUpChangingModeType(ViewerMode.dark)
            }
        }
        ivDarkSmall.setOnClickListener {
            if (viewerMode != ViewerMode.dark) {
                setUpChangingModeType(ViewerMode.dark)
            }
        }
        ivLight.setOnClickListener {
            if (viewerMode != ViewerMode.light) {
                setUpChangingModeType(ViewerMode.light)
            }
        }
        ivLightSmall.setOnClickListener {
            if (viewerMode != ViewerMode.light) {
                setUpChangingModeType(ViewerMode.light)
            }
        }
        ivClassic.setOnClickListener {
            if (viewerMode != ViewerMode.classic) {
                setUpChangingModeType(ViewerMode.classic)
            }
        }
        ivClassicSmall.setOnClickListener {
            if (viewerMode != ViewerMode.classic) {
                setUpChangingModeType(ViewerMode.classic)
            }
        }

    }

    /**
     * With true distance on, the front/center/back view gets the highlight color. Otherwise a dark
     * mode value outside 0 to 2 leaves its color unchanged.
     */
    private fun trueDistanceFrontCenterBackUiSet() {
        if (GlobalParams.userSettingModel.isEnableTrueDistance) {
            viewNotch?.setBackgroundColor(getColor(R.color.c_FF_10))
            viewCenterBack?.setBackgroundColor(getColor(R.color.c_FF_10))
            viewFontCenter?.setBackgroundColor(getColor(R.color.c_FF_10))
            viewFrontCenterBack?.setBackgroundColor(getColor(R.color.blue))
        } else {
            viewNotch?.setBackgroundColor(getColor(R.color.c_36))
            viewCenterBack?.setBackgroundColor(getColor(R.color.c_36))
            viewFontCenter?.setBackgroundColor(getColor(R.color.c_36))
            when (GlobalParams.courseDetailsModel.isDarkMode) {
                0 -> viewFrontCenterBack?.setBackgroundColor(getColor(R.color.c_1A))
                1 -> viewFrontCenterBack?.setBackgroundColor(getColor(R.color.c_F3))
                2 -> viewFrontCenterBack?.setBackgroundColor(getColor(R.color.c_FF))
            }
        }
    }

    private fun onShortcutMotionListener() {
        motionScoreShortcut?.setTransitionListener(object : MotionLayout.TransitionListener {
            override fun onTransitionStarted(motionLayout: MotionLayout?, startId: Int, endId: Int) {
                viewScoreShortcut?.visibility = View.GONE
            }

            override fun onTransitionChange(motionLayout: MotionLayout?, startId: Int, endId: Int, progress: Float) {

            }

            override fun onTransitionCompleted(motionLayout: MotionLayout?, currentId: Int) {
                // The first completed transition only records that it happened; the score-display
                // setting is saved and uploaded only from the second completion on.
                if (!initialTransition) {
                    // Cleared while the switch is set from code below, so that update is marked as
                    // not coming from the user; set back to true once the switch matches.
                    isChangingFromUser = false
                    // Score display is on exactly when the transition ended in the layout's end
                    // state, and off for any other state.
                    GlobalParams.userSettingModel.scoreDisplay = motionLayout?.endState == currentId
                    scoreDisplaySwitch.setChecked(GlobalParams.userSettingModel.scoreDisplay)
                    // The profile is updated only once the viewer has loaded; before that, the
                    // value is kept only in GlobalParams.
                    if (isViewerLoaded) {
                        val jsonObject = JsonObject().apply {
                            addProperty(
                                "customize_settings.score_suggestion",
                                GlobalParams.userSettingModel.scoreDisplay
                            )
                        }
                        userProfileUpdateWithOutProgressBar(jsonObject)
                    }
                    isChangingFromUser = true
                }
                initialTransition = false
                // The shortcut view is hidden when any transition starts and shown again only when
                // one ends in the end state.
                if (motionLayout?.endState == currentId) {
                    viewScoreShortcut?.visibility = View.VISIBLE
                }
            }

            override fun onTransitionTrigger(motionLayout: MotionLayout?, triggerId: Int, positive: Boolean, progress: Float) {

            }
        })
    }

    private fun setUpChangingModeType(mode: Course3DRendererBase.ViewerMode) {
        when (mode) {
            Course3DRendererBase.ViewerMode.classic -> {
                setUpUIAccordingToMode("")
                changeViewerMode(Course3DRendererBase.ViewerMode.classic)
                // This value is stored as spelled here, and code that compares the viewer mode
                // must use the same spelling. The classic branch passes an empty string to the UI
                // setup.
                GlobalParams.userSettingModel.viewerMode = "clasic_mode"
                val jsonObject = JsonObject().apply {
                    addProperty("personalize_experince", GlobalParams.userSettingModel.viewerMode)
                }
                userProfileUpdate(jsonObject)
            }

            Course3DRendererBase.ViewerMode.light -> {
                setUpUIAccordingToMode("light_mode")
                changeViewerMode(Course3DRendererBase.ViewerMode.light)
                GlobalParams.userSettingModel.viewerMode = "light_mode"
                val jsonObject = JsonObject().apply {
                    addProperty("personalize_experince", GlobalParams.userSettingModel.viewerMode)
                }
                userProfileUpdate(jsonObject)
                viewerMode = Course3DRendererBase.ViewerMode.light
            }

            Course3DRendererBase.ViewerMode.dark -> {
                setUpUIAccordingToMode("dark_mode")
                changeViewerMode(Course3DRendererBase.ViewerMode.dark)
                GlobalParams.userSettingModel.viewerMode = "dark_mode"
                val jsonObject = JsonObject().apply {
                    addProperty("personalize_experince", GlobalParams.userSettingModel.viewerMode)
                }
                userProfileUpdate(jsonObject)
            }

            else -> {}
        }
    }

    private fun changeViewerMode(viewerMode: Course3DRendererBase.ViewerMode) {
        popupWindow?.dismiss()
        // Re-initialises the viewer for the new mode, with meters as the unit only when the
        // metrics setting is exactly "meters".
        course3DViewer?.viewer?.initWithMode(
            getVectorObj(),
            false,
            GlobalParams.userSettingModel.metrics == "meters",
            parDataMap,
            null,
            viewerMode
        )
        // Elevation data is applied only when all three responses are present.
        if (strCourseGPSDetailsAPIResponse != null && strCourseGPSVectorDetailsApiResponse != null && strElevationJSON != null) {
            course3DViewer?.viewer?.setCourseVectorElevationData(getVectorObjForCourseElevation(), true)
        }
        // The stored hole index starts at 0 and the hole number passed here starts at 1, so index
        // 0 selects hole 1.
        setCurrentHole(courseCurrentHoleIndex + 1, false)
        course3DViewer?.viewer?.setMeasurementSystem(GlobalParams.userSettingModel.metrics == "meters")
    }

    private fun showEndRoundDialog() {
        // Only an existing dialog that is not already on screen is filled in and shown; if none
        // exists, nothing is shown.
        if (dialog != null && dialog?.isShowing == false) {
            val h1View: TextView? = dialog?.findViewById(R.id.h1)
            val h2View: TextViewOutline? = dialog?.findViewById(R.id.h2)
            val yesView: AppCompatButton? = dialog?.findViewById(R.id.btn_yes)
            val noView: AppCompatButton? = dialog?.findViewById(R.id.btn_no)
            h1View?.text = GlobalParams.languageModel?.do_you_want_to
            h2View?.text = GlobalParams.languageModel?.save_your_score
            yesView?.text = GlobalParams.languageModel?.yes
            noView?.text = GlobalParams.languageModel?.no
            yesView?.setOnClickListener {
                dialog?.dismiss()
                endRoundApiCall()
            }
            noView?.setOnClickListener {
                dialog?.dismiss()
                // The !! throws if the language model or this string is null.
                showToast(GlobalParams.languageModel?.round_end_successfully!!)
                onRoundEnding("")
            }
            dialog?.show()
        }
    }

    private fun showIncompleteRoundDialog() {
        // A new dialog is built on every call, unlike the end-round dialog, which is reused.
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.incomplete_round_dialog_layout)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog.window?.setFlags(
            WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
            WindowManager.LayoutParams.FLAG_BLUR_BEHIND
        )
        val currentRoundInComplete = dialog.findViewById<TextView>(R.id.h1)
        val postMissingScoreButton = dialog.findViewById<AppCompatButton>(R.id.btn_input_missing_score)
        val postAndRoundButton = dialog.findViewById<AppCompatButton>(R.id.btn_post_round_anyway)
        currentRoundInComplete.text = GlobalParams.languageModel?.your_current_round_is_incomplete
        postMissingScoreButton.text = GlobalParams.languageModel?.input_Missing_scores
        postAndRoundButton.text = GlobalParams.languageModel?.post_round_anyway

        postAndRoundButton.setOnClickListener {
            dialog.dismiss()
            endRoundApiCall()
        }
        postMissingScoreButton.setOnClickListener {
            dialog.dismiss()
            val fragment = VerifyScorecardFragment(
                realmDataBaseProvider?.getCurrentUserRoundDetails(
                    GlobalParams.courseDetailsModel.userId
                )
            )
            fragment.show(supportFragmentManager, "")
        }
        dialog.show()
    }

    private fun showDialogAccordingToRoundComplete() {
        // A hole whose completion flag is unset counts as completed here
        val isAllRoundsCompleted =
            realmRoundDetailsModel?.roundData?.withIndex()!!.all { it.value.isCompleted != false }
        // Only indices from start up to end, excluding end, are checked; with start 0 and end 9,
        // indices 0 to 8 are checked.
        val isAnyRoundCompleted = realmRoundDetailsModel?.roundData?.withIndex()!!
            .any { (index, round) ->
                index in start until end && round.isCompleted != false
            }
        // The incomplete-round dialog appears only when the round has an unfinished hole, a
        // subscription is available, and some hole in that range is completed; otherwise the
        // end-round dialog is shown.
        if (!isAllRoundsCompleted && GlobalParams.courseDetailsModel.isSubscriptionAvailable) {
            if (isAnyRoundCompleted) {
                showIncompleteRoundDialog()
            } else {
                showEndRoundDialog()
            }
        } else {
            showEndRoundDialog()
        }
    }

    /**
     * By default clearAllData and sendEvent are both true.
     */
    internal fun onRoundEnding(roundId: String, clearAllData: Boolean = true, sendEvent: Boolean = true) {
        lifecycleScope.launch {
            endRound(clearAllData, sendRnEvent = sendEvent, roundId = roundId)
        }
    }

    private fun onEndRoundListener() {
        // True ends the round directly. False ends with a toast and closes the screen when there
        // are no round details; otherwise it asks the user how to end the round.
        viewerViewModel?.endRoundLiveData?.observe(this) {
            if (it) {
                endRoundApiCall()
            } else {
                if (realmRoundDetailsModel == null) {
                    showToast(GlobalParams.languageModel?.unable_to_save!!)
                    finish()
                } else {
                    showDialogAccordingToRoundComplete()
                }
            }
        }
    }

    private fun onClickFlyoverSection() {

        ivReloadFlyOver?.setOnClickListener {
            // Launched in lifecycleScope so the reload is cancelled if the activity is destroyed.
            lifecycleScope.launch {
                resumeFlyover()
            }
        }

        ivCrossFlyOver?.setOnClickListener {
            llFlyOver?.visibility = View.GONE
            // Closing the flyover returns to the overall hole view and resets the pause icon and
            // state, so the next flyover starts playing.
            course3DViewer?.viewer?.navigationMode = Course3DRendererBase.NavigationMode.OverallHole3

            ivPauseFlyOver?.setImageResource(R.drawable.pause_button)
            isPauseFlyOver = false
            isGreenViewEnabled = false
        }

        ivPauseFlyOver?.setOnClickListener {
            // The icon shows the action the next tap performs: play while paused, pause while
            // flying.
            if (!isPauseFlyOver) {
                course3DViewer?.viewer?.navigationMode = Course3DRendererBase.NavigationMode.FlyoverPause
                ivPauseFlyOver?.setImageResource(R.drawable.play_button)
                isPauseFlyOver = true
            } else {
                course3DViewer?.viewer?.navigationMode = Course3DRendererBase.NavigationMode.Flyover
                ivPauseFlyOver?.setImageResource(R.drawable.pause_button)
                isPauseFlyOver = false
            }
        }
    }

    /** INIT BOTTOM SHEET **/

    private fun initBottomSheet() {

        rvHoleNumber = findViewById(R.id.rv_hole_number)

        selectHoleNumberAdapter = SelectHoleNumberAdapter(holeNumberList, object : SelectHoleNumberAdapter.OnClickListenerOnHole {
            override fun onHoleNumberClick(position: Int) {
                if (position > -1 && position < holeNumberList.size) {
                    if (holeNumberList[position].isClicked) {

                        if (GlobalParams.courseDetailsModel.isSubscriptionAvailable) {
                            // Tapping the selected hole toggles: the first tap swaps the pager and
                            // menu for the hole view and expands the sheet, and a second tap
                            // collapses it. The collapse callback then restores the views.
                            if (!isHoleViewVisible) {
                                viewPager?.visibility = View.GONE
                                clMenu?.visibility = View.GONE
                                clHoleView?.visibility = View.VISIBLE

                                // Hole values above 9 belong to the back nine, so the second hole
                                // list is shown and the back-9 tab is checked. Otherwise the
                                // front-9 list is shown.
                                if (holeNumberList[position].value!! > 9) {
                                    rvHoleView1.visibility = View.GONE
                                    rvHoleView2.visibility = View.VISIBLE
                                    rgHoleView?.check(R.id.rd_back_9)
                                } else {
                                    rvHoleView2.visibility = View.GONE
                                    rvHoleView1.visibility = View.VISIBLE
                                    rgHoleView?.check(R.id.rd_front_9)
                                }
                                isHoleViewVisible = true

                                if (deviceContainer?.visibility == View.VISIBLE) {
                                    deviceContainer?.visibility = View.GONE
                                }

                                bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
                            } else {
                                bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
                            }
                        }

                    } else {
                        // Adapter positions are zero-based and hole numbers start at 1.
                        setCurrentHole(position + 1, false)
                        if (holeNumberList[position].value!! > 9) {
                            // Flags in both nines are cleared before one is set, so exactly one
                            // hole stays marked across the two lists.
                            for (list in viewPagerHoleList) {
                                for (data in list) data.isClicked = false
                            }
                            // The second list holds holes 10–18, and its slots line up with
                            // positions in the hole-number strip.
                            viewPagerHoleList[1][position].isClicked = true

                            // Both adapters are refreshed because flags in either list may have
                            // changed.
                            holeViewAdapter1.notifyDataSetChanged()
                            holeViewAdapter2.notifyDataSetChanged()
                            rgHoleView?.check(R.id.rd_back_9)
                        } else {
                            for (list in viewPagerHoleList) {
                                for (data in list) data.isClicked = false
                            }
                            viewPagerHoleList[0][position].isClicked = true

                            holeViewAdapter1.notifyDataSetChanged()
                            holeViewAdapter2.notifyDataSetChanged()
                            rgHoleView?.check(R.id.rd_front_9)
                        }
                    }
                }
            }
        })
        rvHoleNumber?.adapter = selectHoleNumberAdapter

        /** MENU **/

        rvSelectMenu = findViewById(R.id.rv_menu)
        rvSelectMenu?.isNestedScrollingEnabled = false
        selectMenuAdapter = MenuAdapter(menuItemList, object : MenuAdapter.MenuOnClickListener {
            override fun onMenuClick(position: Int) {
                // A position of -1 or a stale index past the list end is ignored. Tapping an
                // already selected item does nothing.
                if (position > -1 && position < menuItemList.size) {
                    if (!menuItemList[position].isClicked) {

                        // Item 4 is handled here: it hides the pager, shows the device container
                        // and marks only itself. Items 0–3 go through selectMenu, and higher
                        // positions are ignored.
                        if (position == 4) {
                            isScoreSectionOpened = false
                            viewPager?.visibility = View.GONE
                            deviceContainer?.visibility = View.VISIBLE

                            for (i in menuItemList.indices) {
                                menuItemList[i].isClicked = (i == position)
                            }
                            selectMenuAdapter?.notifyDataSetChanged()
                        } else if (position < 4) {
                            selectMenu(position)
                        }
                    }
                }
            }
        })

        rvSelectMenu?.addItemDecoration(SimpleSpacingItemDecoration(5, 18, true))
        rvSelectMenu?.adapter = selectMenuAdapter
    }

    private fun bottomSheetStateCallBack() {
        bottomSheetBehavior?.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {

                when (newState) {

                    // Without a subscription, a drag snaps the sheet back to collapsed, so it
                    // cannot be opened by dragging.
                    BottomSheetBehavior.STATE_DRAGGING -> if (!GlobalParams.courseDetailsModel.isSubscriptionAvailable) bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED

                    BottomSheetBehavior.STATE_EXPANDED -> {
                        // The score section counts as open only when the sheet is expanded on
                        // pager page 1 and the previous hole is not being shown.
                        isScoreSectionOpened = !isPreviousHole && viewPager != null && viewPager!!.currentItem == 1
                    }

                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        isScoreSectionOpened = false
                        // This undoes the hole-view swap made on hole click. It clears the flag so
                        // the next tap on the selected hole expands again.
                        if (isHoleViewVisible) {

                            viewPager?.visibility = View.VISIBLE
                            clMenu?.visibility = View.VISIBLE
                            clHoleView?.visibility = View.GONE
                            isHoleViewVisible = false
                        }
                        isFromShortcut = false
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
    }

    private fun setUpUserBottomSheetAccordingToUserLocation() {
        var distance = 0.0f
        // Without a tee box for the current hole index, the menu selection is left unchanged.
        if (teeBoxLocationList.isNotEmpty() && courseCurrentHoleIndex < teeBoxLocationList.size) {
            val location = Location("").apply {
                latitude = teeBoxLocationList[courseCurrentHoleIndex].lat ?: 0.0
                longitude = teeBoxLocationList[courseCurrentHoleIndex].lng ?: 0.0
            }
            distance = course3DViewer?.viewer?.renderer?.currentLocationGPS?.distanceTo(location) ?: 0.0f
            // distanceTo returns metres. For example, 25 m from the tee or viewing the previous
            // hole gives selectMenu(1), and 4 m gives selectMenu(2). With no GPS fix the distance
            // stays 0, so menu 2 is chosen.
            if (isPreviousHole || distance > 10.0f) selectMenu(1) else selectMenu(2)
        }
    }

    /** ADD HOLE NUMBER **/
    private fun addDataToHoleNumber(currentHole: Int) {
        holeNumberList.clear()
        // The strip lists holes 10–18, and only the entry equal to currentHole is flagged.
        for (hole in 10..18) {
            if (hole == currentHole) holeNumberList.add(NumberDataModel(hole, true))
            else holeNumberList.add(NumberDataModel(hole, false))
        }
        rvHoleNumber?.adapter = selectHoleNumberAdapter
        // holeNumberIndex is one-based, so 1 is subtracted to get the adapter position.
        rvHoleNumber?.scrollToPosition(holeNumberIndex - 1)
        selectHoleNumberAdapter?.notifyDataSetChanged()
    }

    private fun addDataToHoleView(currentHole: Int) {
        viewPagerHoleList.clear()
        if (viewPagerHoleList.isEmpty()) {
            var s = 0
            var listIndex = 1

            while (true) {
                val list = ArrayList<NumberDataModel>()
                list.clear()
                var start = 1
                var end = 9
                for (i in start until end + 1) {
                    val hole = i + s
                    if (i == currentHole) {
                        list.add(NumberDataModel(hole, true))
                    } else {
                        list.add(NumberDataModel(hole, false))
                    }
                }
                // s offsets the second pass, so the lists hold holes 1–9 and then 10–18.
                s += 9
                viewPagerHoleList.add(list)

                // Exactly two lists are built, front nine and back nine.
                if (listIndex == 2) break
                listIndex++
            }
        }
        // The bottom hole view is set up only after both lists are filled.
        initBottomHoleView()
    }

    private fun addMenuItemData() {
        // Items are added only while the list is empty, so repeated calls do not duplicate the
        // menu.
        if (menuItemList.isEmpty()) {
            // Without a language model the menu falls back to fixed English labels. With one, each
            // label is force-unwrapped and throws if it is null.
            if (GlobalParams.languageModel != null) {
                // Order is distances, score, summary, leaderboard or scorecard, devices. Only the
                // first entry starts selected.
                menuItemList.add(
                    MenuDataModel(
                        GlobalParams.languageModel?.distances!!,
                        drawable.distance_svg,
                        true,
                        drawable.distance_svg_selected,
                        GlobalParams.courseDetailsModel.isDarkMode
                    )
                )
                menuItemList.add(
                    MenuDataModel(
                        GlobalParams.languageModel?.score!!,
                        drawable.score_svg,
                        false,
                        drawable.score_svg_selected,
                        GlobalParams.courseDetailsModel.isDarkMode
                    )
                )
                menuItemList.add(
                    MenuDataModel(
                        GlobalParams.languageModel?.summary!!,
                        drawable.summery_svg,
                        false,
                        drawable.summery_svg_selected,
                        GlobalParams.courseDetailsModel.isDarkMode
                    )
                )
                // Group or team rounds show a leaderboard in the fourth slot, and other rounds
                // show a scorecard. Both use the leaderboard icons.
                if (GlobalParams.courseDetailsModel.is_group || GlobalParams.courseDetailsModel.teamId != null) {
                    menuItemList.add(
                        MenuDataModel(
                            "LEADERBOARD",
                            drawable.leaderboard_svg,
                            false,
                            drawable.leaderboard_svg_selected,
                            GlobalParams.courseDetailsModel.isDarkMode
                        )
                    )
                } else {
                    menuItemList.add(
                        MenuDataModel(
                            GlobalParams.languageModel?.scorecard!!,
                            drawable.leaderboard_svg,
                            false,
                            drawable.leaderboard_svg_selected,
                            GlobalParams.courseDetailsModel.isDarkMode
                        )
                    )
                }
                menuItemList.add(
                    MenuDataModel(
                        GlobalParams.languageModel?.devices!!,
                        drawable.device_svg,
                        false,
                        drawable.device_svg_selected,
                        GlobalParams.courseDetailsModel.isDarkMode
                    )
                )

                // The adapter may not exist yet. In that case it picks up the filled list when it
                // is created.
                if (selectMenuAdapter != null) {
                    selectMenuAdapter!!.notifyDataSetChanged()
                }
            } else {
                menuItemList.add(
                    MenuDataModel(
                        "DISTANCES",
                        drawable.distance_svg,
                        true,
                        drawable.distance_svg_selected,
                        GlobalParams.courseDetailsModel.isDarkMode
                    )
                )
                menuItemList.add(
                    MenuDataModel(
                        "SCORE",
                        drawable.score_svg,
                        false,
                        drawable.score_svg_selected,
                        GlobalParams.courseDetailsModel.isDarkMode
                    )
                )
                menuItemList.add(
                    MenuDataModel(
                        "SUMMARY",
                        drawable.summery_svg,
                        false,
                        drawable.summery_svg_selected,
                        GlobalParams.courseDetailsModel.isDarkMode
                    )
                )
                if (GlobalParams.courseDetailsModel.is_group || GlobalParams.courseDetailsModel.teamId != null) {
                    menuItemList.add(
                        MenuDataModel(
                            "LEADERBOARD",
                            drawable.leaderboard_svg,
                            false,
                            drawable.leaderboard_svg_selected,
                            GlobalParams.courseDetailsModel.isDarkMode
                        )
                    )
                } else {
                    menuItemList.add(
                        MenuDataModel(
                            "SCORECARD",
                            drawable.leaderboard_svg,
                            false,
                            drawable.leaderboard_svg_selected,
                            GlobalParams.courseDetailsModel.isDarkMode
                        )
                    )
                }
                menuItemList.add(
                    MenuDataModel(
                        "DEVICES",
                        drawable.device_svg,
                        false,
                        drawable.device_svg_selected,
                        GlobalParams.courseDetailsModel.isDarkMode
                    )
                )

                if (selectMenuAdapter != null) {
                    selectMenuAdapter!!.notifyDataSetChanged()
                }
            }

        }
    }

    private fun initMenuViewPager() {
        // Pager positions 0 to 3 follow the first four menu entries in the same order.
        val viewPagerArrayList: ArrayList<Fragment> = arrayListOf(
            CombineDistancesFragment(), CombineScoreFragment(), SummeryFragment(),
            CombineScoreCardFragment()
        )

        viewPagerAdapter = MenuViewPagerAdapter(
            viewPagerArrayList,
            supportFragmentManager,
            lifecycle
        )

        viewPager?.adapter = viewPagerAdapter

        // Swiping is disabled, so the page changes only when code sets it.
        viewPager?.isUserInputEnabled = false
    }
    /**
     * Errors from building the request are caught and printed here. The response is handled by
     * CombineCourseMapActivityRestApiCallback, keyed by actionCode.
     */
    private fun restApiCall(actionCode: GlobalConstants, reqBody: JsonObject) {
        try {
            CustomApiCall(
                applicationContext,
                UrlBuilder().buildUrl(actionCode), reqBody,
                CombineCourseMapActivityRestApiCallback(actionCode, this)
            )
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
    }

    private fun callCourseScoreCardDetailsApi() {
        val requestObject = JsonObject()
        // The scorecard request asks for detail level 1.
        requestObject.addProperty("detailLevel", 1)
        // id_course is left out of the body when combineCourseId is null.
        if (GlobalParams.courseDetailsModel.combineCourseId != null) {
            requestObject.addProperty(
                "id_course",
                GlobalParams.courseDetailsModel.combineCourseId
            )
        }

        try {
            restApiCall(GlobalConstants.COURSE_SCORECARD_DETAILS, requestObject)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
        }
    }

    private fun callElevationDetailsApi() {
        // The progress dialog shown here is dismissed in the round-creation callbacks below.
        progressBar?.show()
        val requestObject = JsonObject()
        if (GlobalParams.courseDetailsModel.combineCourseId != null) {
            requestObject.addProperty(
                "id_course",
                GlobalParams.courseDetailsModel.combineCourseId
            )
        }
        try {
            CustomApiCall(
                applicationContext, UrlBuilder().buildUrl(GlobalConstants.COURSE_ELEVATION_DATA_DETAILS),
                requestObject, object : CustomApiCall.ResponseCallback {
                    // Elevation data is optional. Every outcome except a thrown exception still
                    // moves on to the scorecard details request.
                    override fun onSuccess(response: String, code: Int) {
                        if (code == 200) {
                            reqCurseElevationJSON(response)
                        } else {
                            callCourseScoreCardDetailsApi()
                        }
                    }

                    override fun onFailure(e: java.lang.Exception) {
                        callCourseScoreCardDetailsApi()
                    }
                })
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Elevation takes two fetches: this response only carries jsonFullUrl, and the second request
     * downloads the data from that URL.
     */
    private fun reqCurseElevationJSON(response: String) {
        try {
            val jsonObject = JSONObject(response)
            CustomApiCall(
                this, jsonObject.optString("jsonFullUrl"),
                object : CustomApiCall.ResponseCallback {
                    override fun onSuccess(response: String, code: Int) {
                        // A non-200 reply leaves strElevationJSON unchanged, and the scorecard
                        // request still follows.
                        if (code == 200) {
                            strElevationJSON = response
                        }
                        callCourseScoreCardDetailsApi()
                    }

                    override fun onFailure(e: java.lang.Exception) {
                        callCourseScoreCardDetailsApi()
                    }
                })

        } catch (e: JSONException) {
            e.printStackTrace()
            callCourseScoreCardDetailsApi()
        }
    }

    fun callGpsVectorDetailsAPI() {
        val requestObject = JsonObject()
        if (GlobalParams.courseDetailsModel.combineCourseId != null) {
            requestObject.addProperty(
                "id_course",
                GlobalParams.courseDetailsModel.combineCourseId
            )
        }

        try {
            restApiCall(GlobalConstants.COURSE_GPS_VECTOR_DETAILS, requestObject)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
        }
    }

    fun callGpsDetailsApi() {
        val requestObject = JsonObject()
        if (GlobalParams.courseDetailsModel.combineCourseId != null) {
            requestObject.addProperty(
                "id_course",
                GlobalParams.courseDetailsModel.combineCourseId
            )
        }

        try {
            restApiCall(GlobalConstants.COURSE_GPS_DETAILS, requestObject)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
        }
    }

    private fun createRoundDetailsAPI() {
        try {
            val courseDetails = JsonObject()
            courseDetails.addProperty(
                "courseId",
                GlobalParams.courseDetailsModel.combineCourseId
            )
            courseDetails.addProperty(
                "courseName",
                GlobalParams.courseDetailsModel.combineCourseName
            )
            courseDetails.addProperty("courseTitle", GlobalParams.courseDetailsModel.s3)
            courseDetails.addProperty("courseSubtitle", GlobalParams.courseDetailsModel.s4)
            courseDetails.addProperty("courseLatitude", GlobalParams.courseDetailsModel.lat)
            courseDetails.addProperty("courseLongitude", GlobalParams.courseDetailsModel.lng)
            courseDetails.addProperty("teeBox", GlobalParams.courseDetailsModel.teeBoxName)
            courseDetails.addProperty("teeBoxOrder", GlobalParams.courseDetailsModel.teeBoxOrder)
            // Indexing teeBoxLocationList needs courseCurrentHoleIndex to be within the list. An
            // empty list throws here, before any request is built, and the outer catch only prints
            // it.
            courseDetails.addProperty(
                "teeBoxLatitude",
                teeBoxLocationList[courseCurrentHoleIndex].lat
            )
            courseDetails.addProperty(
                "teeBoxLongitude",
                teeBoxLocationList[courseCurrentHoleIndex].lng
            )
            // totalTime is always sent as an empty string.
            courseDetails.addProperty("totalTime", "")
            // totalHoles is the number of GPS holes, for example 18 for an 18-entry courseGpsList.
            courseDetails.addProperty("totalHoles", courseGpsList.size)
            courseDetails.addProperty("courseCity", GlobalParams.courseDetailsModel.city)
            courseDetails.addProperty("courseState", GlobalParams.courseDetailsModel.stateShort)
            courseDetails.addProperty("roundType", GlobalParams.courseDetailsModel.roundType)
            // A null playedBy is sent as an empty string rather than JSON null.
            courseDetails.addProperty(
                "commute",
                GlobalParams.courseDetailsModel.playedBy ?: ""
            )

            // payload roundData hole array
            val jsonArrayOfHole = JsonArray()
            // Each index i reads parData[i] and hcpData[i], so both lists must hold at least
            // courseGpsList.size entries. A shorter list throws, the outer catch only prints it,
            // and no request is sent.
            for (i in 0 until courseGpsList.size) {
                val holeData = JsonObject()
                // Hole numbers are 1-based, so index 0 is sent as hole 1.
                holeData.addProperty("hole", i + 1)
                holeData.addProperty("par", parData[i])
                holeData.addProperty("hcp", hcpData[i])
                // Gson stores a null Number as JSON null, so a null totalYardsHole sends null for
                // every hole. A non-null list shorter than courseGpsList throws on get(i).
                holeData.addProperty("tBoxDistance", GlobalParams.courseDetailsModel.totalYardsHole?.get(i))
                // Holes past the end of teeBoxLocationList still get an entry, with 0 for both
                // start coordinates instead of being skipped.
                if (i < teeBoxLocationList.size) {
                    holeData.addProperty("startLat", teeBoxLocationList[i].lat)
                    holeData.addProperty("startLon", teeBoxLocationList[i].lng)
                } else {
                    holeData.addProperty("startLat", 0)
                    holeData.addProperty("startLon", 0)
                }

                jsonArrayOfHole.add(holeData)
            }
            courseDetails.add("roundData", jsonArrayOfHole)

            // payload roundData main
            val payloadJsonObj = JsonObject()
            // previousRoundJson starts as an empty object, so "data" is sent as {} unless it is
            // assigned first.
            payloadJsonObj.add("data", previousRoundJson)
            payloadJsonObj.add("roundInfo", courseDetails)

            val urlBuilder =
                "https://api.roundtracker.example/api/user-golf-round/combined-round"
            CustomApiCallWithHeader(
                this,
                urlBuilder, payloadJsonObj,
                GlobalParams.courseDetailsModel.accessToken,
                CustomApiCallWithHeader.RESTActions.POST,
                object : CustomApiCallWithHeader.ResponseCallback {
                    // Only status 200 counts as success. Any other code shows the same failure
                    // toast and closes the activity.
                    override fun onSuccess(response: String?, statusCode: Int) {
                        if (statusCode == 200) {
                            try {
                                // The stored round is deleted before the response body is parsed.
                                // If parsing or the insert then throws, the catch shows the toast
                                // and finishes the activity with the delete already done.
                                realmDataBaseProvider?.deleteRound(
                                    GlobalParams.courseDetailsModel.roundId
                                )

                                val jsonObject1 = org.json.JSONObject(
                                    response!!
                                ).getJSONObject("data")
                                realmDataBaseProvider?.insertCombineRoundDetails(
                                    jsonObject1
                                )

                                strRoundCreatedResponse = response
                                // The response is stored before the callback runs, so the callback
                                // can read strRoundCreatedResponse.
                                bottomSheetStateCallBack()

                                progressBar?.dismiss()
                                // The viewer is marked loaded only after the local store has been
                                // updated with the combined round.
                                isViewerLoaded = true
                            } catch (e: java.lang.Exception) {
                                progressBar?.dismiss()
                                this@CombineCourseMapActivity.showToast(
                                    "failed to combine round"
                                )
                                finish()
                            }
                        } else {
                            progressBar?.dismiss()
                            this@CombineCourseMapActivity.showToast(
                                "failed to combine round"
                            )
                            finish()
                        }
                    }

                    // Every transport error is reported as no connection, and the activity is
                    // closed.
                    override fun onFailure(e: java.lang.Exception?) {
                        progressBar?.dismiss()
                        this@CombineCourseMapActivity.showToast("No Internet!")
                        finish()
                    }
                })
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /*
     * Course map screen that combines the 3D viewer, the bottom sheet menu and the shortcut panels.
     * View fields stay null until bound, so every handler reaches them through safe calls and skips
     * any view that is not present.
     */

    private fun onClicks() {
        rlMemberNext?.setOnClickListener {
            // Jumps one item past the last visible member. The cast assumes the list was given a
            // LinearLayoutManager.
            val linearLayoutManager = rvMember2?.layoutManager as LinearLayoutManager
            rvMember2?.scrollToPosition(linearLayoutManager.findLastVisibleItemPosition() + 1)
        }
        rlMemberPrevious?.setOnClickListener {
            val linearLayoutManager = rvMember2?.layoutManager as LinearLayoutManager
            rvMember2?.scrollToPosition(linearLayoutManager.findFirstVisibleItemPosition() - 1)
        }
        btnViewAllScorecard?.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(v: View) {
                val fragment = ScorecardWidgetFragment(
                    { _ -> setUpScoreWidgetUI() },
                    rgScorecardHoleType?.checkedRadioButtonId ?: 0
                )
                fragment.setIsFromCombine()
                fragment.show(supportFragmentManager, "")
            }

        })
        rgScorecardHoleType?.setOnCheckedChangeListener { radioGroup, selectedId ->
            when (selectedId) {
                // Hole bounds are zero-based, and the back nine begins at 9, where the front nine
                // ends. These values must match how filterSummeryList reads start and end.
                R.id.rd_front9 -> {
                    start = 0
                    end = 9
                    filterSummeryList(start, end)
                }

                R.id.rd_back9 -> {
                    start = 9
                    end = 18
                    filterSummeryList(start, end)
                }

                R.id.rd_all_holes -> {
                    start = 0
                    end = 18
                    filterSummeryList(start, end)
                }
            }
        }
        rlCrossScorecard?.setOnClickListener {
            clScorecardSection?.visibility = View.GONE
            btnViewAllScorecard?.visibility = View.GONE
            rlCrossScorecard?.visibility = View.GONE
            rgScorecardHoleType?.visibility = View.GONE
        }
        btnViewAll?.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(v: View) {
                val leaderBoardFragment =
                    LeaderBoardFragment(RealmAllRoundDataModel().apply {
                        roundList = RealmList()
                        roundList?.add(realmRoundDetailsModel)
                    }, {})
                leaderBoardFragment.show(supportFragmentManager, "")
            }
        })
        rlLeaderBoardCross?.setOnClickListener {
            clLeaderBoardSection?.visibility = View.GONE
            rlLeaderBoardCross?.visibility = View.GONE
        }
        rlScorecardPrevious?.setOnClickListener {
            // Previous wraps around: on the first hole (holeStart) it jumps to holeLast - 1. With
            // holeStart 0 and holeLast 18, index 0 goes to 17.
            if (scoreSaveHoleIndex?.plus(1)!! > (holeStart.plus(1))) {
                scoreSaveHoleIndex = scoreSaveHoleIndex?.minus(1)
            } else {
                if (scoreSaveHoleIndex?.plus(1) == holeStart.plus(1)) {
                    scoreSaveHoleIndex = holeLast.minus(1)
                }
            }
            setUpScoreWidgetUI()
        }
        rlScorecardNext?.setOnClickListener {
            // Next wraps around: on the last hole (holeLast - 1) it returns to holeStart. With
            // holeStart 0 and holeLast 18, index 17 goes to 0.
            if (scoreSaveHoleIndex?.plus(1)!! < holeLast) {
                scoreSaveHoleIndex = scoreSaveHoleIndex?.plus(1)
            } else {
                if ((scoreSaveHoleIndex?.plus(1)) == holeLast) {
                    scoreSaveHoleIndex = holeStart
                }
            }
            setUpScoreWidgetUI()
        }

        btnSaveScore?.setOnClickListener {
            // A hole with 0 strokes is never saved. The flag is set before updateScore so the save
            // can be traced to the widget rather than the shortcut.
            if (widgetStrokes > 0) {
                isScoreSaveFromWidget = true
                updateScore(widgetStrokes, widgetPutts, scoreSaveHoleIndex!!)
            }
        }
        btnEditScore?.setOnClickListener {
            // Edit mode swaps Edit for Save and makes the four steppers fully opaque and clickable
            // again.
            btnEditScore?.visibility = View.INVISIBLE
            btnSaveScore?.visibility = View.VISIBLE
            rlMinusScore?.alpha = 1.0f
            rlPlusScore?.alpha = 1.0f
            rlPlusPutts?.alpha = 1.0f
            rlMinusPutts?.alpha = 1.0f
            rlMinusScore?.isClickable = true
            rlPlusScore?.isClickable = true
            rlPlusPutts?.isClickable = true
            rlMinusPutts?.isClickable = true
        }

        rlMinusPutts?.setOnClickListener {
            val strokes = widgetStrokes
            // Putts stay between 0 and strokes - 1. With 4 strokes, minus works only while putts
            // are 1 to 3.
            if (widgetPutts in 1..strokes.minus(1)) {
                widgetPutts -= 1
                tvPutts?.text = widgetPutts.toString()
            }
        }
        rlPlusPutts?.setOnClickListener {
            // Plus is allowed only up to strokes - 2, so after the increment putts are at most
            // strokes - 1. With 4 strokes, putts stop at 3.
            if (widgetPutts in 0..widgetStrokes.minus(2)) {
                widgetPutts += 1
                tvPutts?.text = widgetPutts.toString()
            }
        }
        rlMinusScore?.setOnClickListener {
            // Strokes never drop below 1. Putts are pulled down to strokes - 1 when they would
            // equal or exceed strokes: 3 strokes with 2 putts becomes 2 strokes with 1 putt.
            if (widgetStrokes in 2..99) {
                widgetStrokes -= 1
                tvStrokes?.text = widgetStrokes.toString()
                if (widgetPutts >= widgetStrokes) {
                    widgetPutts = widgetStrokes - 1
                    tvPutts?.text = widgetPutts.toString()
                }
                setScoreSymbolToUI()
            }
        }
        rlPlusScore?.setOnClickListener {
            // Strokes are capped at 99. The same putts clamp runs afterwards, although raising
            // strokes alone can never push putts over the limit.
            if (widgetStrokes in 0..98) {
                widgetStrokes += 1
                tvStrokes?.text = widgetStrokes.toString()
                if (widgetPutts >= widgetStrokes) {
                    widgetPutts = widgetStrokes - 1
                    tvPutts?.text = widgetPutts.toString()
                }
                setScoreSymbolToUI()
            }
        }
        rlArrow?.setOnClickListener {
            // A rotation of 0 means the drawer is collapsed. Expanding shows every drawer item;
            // collapsing shows only the first 2.
            if (imgArrow?.rotation?.toInt() == 0) {
                booleanValues = true
                imgArrow?.rotation = 180f
                leftSideDrawer(drawerItemList.size)
                rlEditWidgets?.setBackgroundResource(R.drawable.capsule_10_with_outline)
            } else {
                booleanValues = false
                imgArrow?.rotation = 0f
                leftSideDrawer(2)
                rlEditWidgets?.setBackgroundResource(R.drawable.capsule_34_with_outline)
            }

        }

        rlCrossScore?.setOnClickListener {
            clScoreSection?.visibility = View.GONE
            rlCrossScore?.visibility = View.GONE
        }
        rlDistancesBack?.setOnClickListener {
            // Back buttons reuse the forward handler, which runs the reverse transition to the
            // menu. The click still passes through SingleClickListener.
            rlDistances?.performClick()
        }
        rlScoreBack?.setOnClickListener {
            rlScore?.performClick()
        }
        rlSummeryBack?.setOnClickListener {
            rlSummery?.performClick()
        }
        // Shortcut button tag 0 edits strokes, tag 1 edits putts
        rlScoreMinus?.setOnClickListener {
            if (btnScoreShortcut?.tag == 0) {
                if (strokes in 2..99) {
                    strokes -= 1
                    tvHoleStrokes?.text = strokes.toString()
                    // putts is the companion field shared with CombineScoreFragment, so this clamp
                    // also changes the value that fragment sees.
                    if (putts >= strokes) {
                        putts = strokes - 1
                    }
                }
            } else {
                // Shortcut putts follow the same bounds as the widget: 0 to strokes - 1.
                if (putts in 1..strokes.minus(1)) {
                    putts -= 1
                    tvHoleStrokes?.text = putts.toString()
                }
            }
        }
        rlScorePlus?.setOnClickListener {
            if (btnScoreShortcut?.tag == 0) {
                if (strokes in 0..98) {
                    strokes += 1
                    tvHoleStrokes?.text = strokes.toString()
                    if (putts >= strokes) {
                        putts = strokes - 1
                    }
                }
            } else {
                if (putts in 0..strokes.minus(2)) {
                    putts += 1
                    tvHoleStrokes?.text = putts.toString()
                }

            }
        }
        rlDistances?.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(v: View) {
                val layoutFrom = listOfShortcuts[0]
                val layoutTo = listOfShortcuts[1]
                endToStartShortcutTransition(layoutTo, layoutFrom)
                val model = golfClubModel
                if (model != null) {
                    addClubData(model)
                }
                btnShortcutTrack?.text = GlobalParams.languageModel?.track ?: "Track"
                selectClubViewPager?.visibility = View.GONE
                llDistances?.visibility = View.VISIBLE
                btnShortcutTrack?.tag = 0
            }
        })
        rlScore?.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(v: View) {
                val layoutFrom = listOfShortcuts[0]
                val layoutTo = listOfShortcuts[2]
                endToStartShortcutTransition(layoutTo, layoutFrom)
                // Reset first so a previous hole's strokes never show when the round has no entry
                // for this hole.
                strokes = 0
                if (realmRoundDetailsModel != null && courseCurrentHoleIndex + 9 < realmRoundDetailsModel?.roundData?.size!!) {
                    realmRoundDataModel = realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex + 9)
                    strokes = realmRoundDataModel?.strokes ?: 0
                    putts = realmRoundDataModel?.putts ?: 0
                }
                // 0 strokes means nothing has been recorded yet. The panel then starts at par with
                // 2 putts, or 0 putts when par is 0.
                if (strokes == 0) {
                    strokes = parData[courseCurrentHoleIndex]
                    if (strokes > 0) {
                        putts = 2
                    } else {
                        putts = 0
                    }
                }
                btnScoreShortcut?.text = GlobalParams.languageModel?.score ?: "Score"
                btnScoreShortcut?.tag = 0
                // This label ignores the language model and uses a fixed word, unlike the button
                // text above it.
                tvScoreShortcutText?.text = "Score".uppercase()
                tvHoleStrokes?.text = strokes.toString()
            }
        })
        rlSummery?.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(v: View) {
                val layoutFrom = listOfShortcuts[0]
                val layoutTo = listOfShortcuts[3]
                endToStartShortcutTransition(layoutTo, layoutFrom)
                tvhFairway?.visibility = View.VISIBLE
                tvhGreens?.visibility = View.VISIBLE
                tvCenterFairway?.visibility = View.VISIBLE
                tvCenterGreens?.visibility = View.VISIBLE
                btnSummeryShortcutNext?.tag = 0
                tvhStrokes?.visibility = View.GONE
                tvhPutts?.visibility = View.GONE
                tvTotalScore?.visibility = View.GONE
                tvTotalPutts?.visibility = View.GONE
            }
        })
        viewScoreShortcut?.setOnClickListener {
            // The sheet toggles only when no calibration prompt is showing, a subscription is
            // active and the shortcut motion has finished at its end state.
            if (clCalibrate != null && clCalibrate?.visibility != View.VISIBLE && GlobalParams.courseDetailsModel.isSubscriptionAvailable) {
                if (motionScoreShortcut?.currentState == motionScoreShortcut?.endState) {
                    if (bottomSheetBehavior != null && bottomSheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED) {
                        // Scrolling to the top before collapsing makes the next expansion start at
                        // the top of the sheet.
                        nsvBottomSheet?.scrollTo(0, 0)
                        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
                    } else {
                        isFromShortcut = true
                        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
                        selectMenu(1)
                    }
                }
            }
        }

        rlMenuDistanceShortcut?.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(v: View) {
                val layoutFrom = listOfShortcuts[0]
                val layoutTo = listOfShortcuts[1]
                startToEndShortcutTransition(layoutFrom, layoutTo)
            }
        })

        rlMenuScoreShortcut?.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(v: View) {
                val layoutFrom = listOfShortcuts[0]
                val layoutTo = listOfShortcuts[2]
                startToEndShortcutTransition(layoutFrom, layoutTo)
            }
        })
        rlMenuSummeryShortcut?.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(v: View) {
                val layoutFrom = listOfShortcuts[0]
                val layoutTo = listOfShortcuts[3]
                startToEndShortcutTransition(layoutFrom, layoutTo)
            }
        })
        rlMenuScorecardShortcut?.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(v: View) {
                if (isHoleViewVisible) {
                    clHoleView?.visibility = View.GONE
                    clMenu?.visibility = View.VISIBLE
                    isHoleViewVisible = false
                }
                isFromShortcut = true
                if (bottomSheetBehavior?.state != BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
                }
                selectMenu(3)
            }
        })
        rlMenuDeviceShortcut?.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(v: View) {
                if (isHoleViewVisible) {
                    clHoleView?.visibility = View.GONE
                    clMenu?.visibility = View.VISIBLE
                    isHoleViewVisible = false
                }
                isFromShortcut = true
                if (bottomSheetBehavior?.state != BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
                }
                viewPager?.visibility = View.GONE
                deviceContainer?.visibility = View.VISIBLE
                isScoreSectionOpened = false
                // Index 4 is the device entry. Only that item is marked as selected, and the score
                // section flag is cleared because the device container replaces the pager.
                for (i in 0 until menuItemList.size) {
                    if (i == 4) {
                        menuItemList[i].isClicked = true
                        continue
                    }
                    menuItemList[i].isClicked = false
                }
                selectMenuAdapter?.notifyDataSetChanged()
            }
        })
        // Tag 0 shows the fairway and greens view, tag 1 shows the strokes and putts totals. Each
        // tap flips between them.
        btnSummeryShortcutNext?.setOnClickListener {
            if (btnSummeryShortcutNext?.tag == 0) {
                tvTotalScore?.visibility = View.VISIBLE
                tvTotalPutts?.visibility = View.VISIBLE
                tvhStrokes?.visibility = View.VISIBLE
                tvhPutts?.visibility = View.VISIBLE
                tvCenterFairway?.visibility = View.GONE
                tvCenterGreens?.visibility = View.GONE
                tvhFairway?.visibility = View.GONE
                tvhGreens?.visibility = View.GONE
                btnSummeryShortcutNext?.tag = 1
            } else {
                tvhFairway?.visibility = View.VISIBLE
                tvhGreens?.visibility = View.VISIBLE
                tvCenterFairway?.visibility = View.VISIBLE
                tvCenterGreens?.visibility = View.VISIBLE
                btnSummeryShortcutNext?.tag = 0
                tvhStrokes?.visibility = View.GONE
                tvhPutts?.visibility = View.GONE
                tvTotalScore?.visibility = View.GONE
                tvTotalPutts?.visibility = View.GONE
            }
        }
        btnScoreShortcut?.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(v: View) {
                // Every switch between strokes and putts saves both values for the current hole,
                // so nothing typed is lost when the mode changes.
                scoreSaveFromShortCut = true
                if (btnScoreShortcut?.tag == 0) {
                    btnScoreShortcut?.text = "Putts"
                    btnScoreShortcut?.tag = 1
                    tvScoreShortcutText?.text = "Putts".uppercase(Locale.ROOT)
                    tvHoleStrokes?.text = putts.toString()
                    updateScore(strokes, putts, courseCurrentHoleIndex)
                } else {
                    btnScoreShortcut?.text = GlobalParams.languageModel?.score ?: "Score"
                    btnScoreShortcut?.tag = 0
                    tvScoreShortcutText?.text = "Score".uppercase(Locale.ROOT)
                    tvHoleStrokes?.text = strokes.toString()
                    updateScore(strokes, putts, courseCurrentHoleIndex)
                }
            }

        })
        btnStartShot?.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(v: View) {
                btnStartShot?.visibility = View.GONE
                clTrack?.visibility = View.VISIBLE
                // Records the player's position as this hole's custom start point. Nothing happens
                // without both a location and a round.
                if (realmRoundDetailsModel != null && currentLocation != null) {
                    realmDataBaseProvider?.setCustomStartLocation(
                        currentLocation!!,
                        realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex + 9)?._id!!
                    )
                }
            }

        })
        btnShortcutTrack?.setOnClickListener {
            // This button works in two steps. With tag 0 it opens the club picker; with tag 1 it
            // logs a shot at the current location.
            if (btnShortcutTrack?.tag == 0) {
                llDistances?.visibility = View.INVISIBLE
                selectClubViewPager?.visibility = View.VISIBLE
                btnShortcutTrack?.tag = 1
                btnShortcutTrack?.text = GlobalParams.languageModel?.log ?: "Log"
            } else {
                // A shot is logged only when a round exists, the location is inside the course and
                // tee box data is loaded. Otherwise the panel falls back to the distance view.
                currentLocation?.takeIf { realmRoundDetailsModel != null }?.let { it ->
                    if (this@CombineCourseMapActivity.isInTheCourse(
                            it.latitude,
                            it.longitude
                        ) && GlobalParams.courseDetailsModel.teeBoxList != null
                    ) {
                        if (selectedClubID != null) {
                            if (courseCurrentHoleIndex < GlobalParams.courseDetailsModel.teeBoxList?.size!!) {
                                // Each hole keeps at most 9 shots. Once the limit is reached, the
                                // club data is reloaded and a toast is shown instead.
                                if (realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex + 9)?.allShots?.size!! < 9) {
                                    val scoreAllShortsDataModel = ScoreAllShortsDataModel()
                                    var distance = 0
                                    // Distance stays 0 when roundData has no entry for this hole,
                                    // and a shot with 0 distance is refused further down.
                                    if (courseCurrentHoleIndex + 9 < realmRoundDetailsModel?.roundData?.size!!) {
                                        val holeRoundData =
                                            realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex + 9)
                                        // Distance is measured from the previous shot, or from the
                                        // hole's start point for the first shot.
                                        if (holeRoundData?.allShots?.size!! > 0) {
                                            val allShotsData2 =
                                                holeRoundData.allShots?.last()
                                            distance = MyUtils().distanceBetween(
                                                true,
                                                allShotsData2?.lat?.toDouble()!!,
                                                allShotsData2?.lng?.toDouble()!!,
                                                currentLocation?.latitude!!,
                                                currentLocation?.longitude!!
                                            )
                                        } else {
                                            distance = MyUtils().distanceBetween(
                                                true,
                                                holeRoundData.startLat!!,
                                                holeRoundData.startLon!!,
                                                currentLocation?.latitude!!,
                                                currentLocation?.longitude!!
                                            )
                                        }
                                    }
                                    // Stored distance is capped at 999. A measured 1200 is saved
                                    // as 999.
                                    scoreAllShortsDataModel.distance = 999.coerceAtMost(distance)
                                    scoreAllShortsDataModel.clubId = selectedClubID
                                    scoreAllShortsDataModel.lat = currentLocation?.latitude.toString()
                                    scoreAllShortsDataModel.lng = currentLocation?.longitude.toString()
                                    scoreAllShortsDataModel.roundId = GlobalParams.courseDetailsModel.roundId
                                    scoreAllShortsDataModel.holeId = realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex + 9)?._id
                                    scoreAllShortsDataModel._id =
                                        ObjectIdGenerator().generate().toString()
                                    scoreAllShortsDataModel.club_name = selectedTittle
                                    scoreAllShortsDataModel.short_title =selectedShortTittle
                                    scoreAllShortsDataModel.clubIcon = selectedClubIconLight
                                    scoreAllShortsDataModel.clubIconLight = selectedClubIconLight
                                    scoreAllShortsDataModel.clubIconDark = selectedClubIconDark
                                    // Side and center-line intersection are filled in only when a
                                    // central path exists for this hole, so these fields can stay
                                    // unset.
                                    if (courseCurrentHoleIndex < GlobalParams.centralPathList.size) {
                                        val result = Intersection().getIntersection(
                                            GlobalParams.centralPathList[courseCurrentHoleIndex],
                                            LatLng(
                                                currentLocation!!.latitude,
                                                currentLocation!!.longitude
                                            ),
                                            LatLng(
                                                GlobalParams.courseDetailsModel.autoHoleTeeBoxLocationList1!![courseCurrentHoleIndex].lat!!,
                                                GlobalParams.courseDetailsModel.autoHoleTeeBoxLocationList1!![courseCurrentHoleIndex].lng!!
                                            )
                                        )
                                        scoreAllShortsDataModel.side = result.side
                                        scoreAllShortsDataModel.centerIntersectDistance = result.distance
                                        scoreAllShortsDataModel.intersectionLat = result.intersectionLatLng.lat
                                        scoreAllShortsDataModel.intersectionLng = result.intersectionLatLng.lng
                                    }
                                    // 0 means the player has not moved since the last shot, or no
                                    // distance could be measured. Such a shot is rejected.
                                    if (distance > 0) {
                                        realmDataBaseProvider?.insertClub(scoreAllShortsDataModel)
                                    } else {
                                        showToast(
                                            GlobalParams.languageModel?.you_cant_log_0_track_distance
                                                ?: "You can't log 0 track distance"
                                        )
                                    }
                                } else {
                                    val model = golfClubModel
                                    if (model != null) {
                                        addClubData(model)
                                    }
                                    showToast(
                                        GlobalParams.languageModel?.you_have_reached_the_maximum_shot_limit
                                            ?: "You have reached the maximum shot limit"
                                    )
                                }
                            } else {
                                showToast(
                                    GlobalParams.languageModel?.please_select_a_club ?: "Please select a club"
                                )
                            }
                        } else {
                            showToast(
                                GlobalParams.languageModel?.please_select_a_club ?: "Please select a club"
                            )
                        }
                    } else {
                        showToast(
                            GlobalParams.languageModel?.your_location_is_outside_of_the_course ?: "Your location is outside of the course"
                        )
                        val model = golfClubModel
                        if (model != null) {
                            addClubData(model)
                        }
                        btnShortcutTrack?.text = GlobalParams.languageModel?.track ?: "Track"
                        selectClubViewPager?.visibility = View.GONE
                        llDistances?.visibility = View.VISIBLE
                        btnShortcutTrack?.tag = 0
                    }
                }
            }
        }
        btnShortcutReconnect?.setOnClickListener {
            // postValue lets the reconnect request be delivered through LiveData to its observer
            // on the main thread.
            viewerViewModel?.deviceReconnectLiveData?.postValue(ReconnectStatus.RECONNECT)
        }
        rlShortcutReconnectDevice?.setOnClickListener {
            // Closing the reconnect panel restores the button to its clickable, enabled state and
            // its original label.
            if (clShortcutReconnect?.visibility == View.VISIBLE) {
                clShortcutReconnect?.visibility = View.GONE
                btnShortcutReconnect?.isClickable = true
                btnShortcutReconnect?.isEnabled = true
                btnShortcutReconnect?.text = getString(R.string.reconnect)
            }
        }
        btnBatteryRestricted?.setOnClickListener {
            setUpBatteryOptimizationDialog()
        }
        btnCalibrate?.setOnClickListener {
            // Removing the offset and reposting the last known fix redraws the map right away with
            // the uncorrected position.
            GlobalParams.offset = null
            if (LocationUpdateService.myLocation != null) {
                LocationUpdateService.liveData.postValue(LocationUpdateService.myLocation!!)
            }
            bottomSheetBehavior?.isSwipeEnabled(true)
            btnCalibrate?.visibility = View.GONE
            isCalibrate = false
            course3DViewer?.viewer?.setCalibrateToViewer(false)
        }
        btnCalibrateYes?.setOnClickListener {
            if (calibrateTapLocation != null) {
                // Both the player's position and the tapped point must lie inside the course
                // before an offset is stored.
                if (isInTheCourse(
                        currentLocation?.latitude,
                        currentLocation?.longitude
                    ) && isInTheCourse(
                        calibrateTapLocation?.latitude,
                        calibrateTapLocation?.longitude
                    )
                ) {
                    // The offset is computed between the current fix and the tapped point. It
                    // stays null when there is no current location.
                    GlobalParams.offset =
                        currentLocation?.let { it1 -> it1.calculateOffset(calibrateTapLocation!!) }
                    // Reposting the last fix applies the new offset at once instead of waiting for
                    // the next location update.
                    if (LocationUpdateService.myLocation != null) {
                        LocationUpdateService.liveData.postValue(LocationUpdateService.myLocation!!)
                    }
                    bottomSheetBehavior?.isSwipeEnabled(true)
                    btnCalibrate?.visibility = View.VISIBLE
                    clCalibrate?.visibility = View.GONE
                    course3DViewer?.viewer?.setCalibrateToViewer(false)
                    isCalibrate = false
                } else {
                    showToast(
                        GlobalParams.languageModel?.your_location_is_outside_of_the_course ?: "",
                        true
                    )
                }
            } else {
                showToast("Tap Location is Empty.")
            }
        }
        btnCalibrateNo?.setOnClickListener {
            // Declining leaves any existing offset in place and only ends calibration mode.
            clCalibrate?.visibility = View.GONE
            bottomSheetBehavior?.isSwipeEnabled(true)
            course3DViewer?.viewer?.setCalibrateToViewer(false)
            isCalibrate = false
        }
        rlTrueDistanceCross?.setOnClickListener {
            clTrueDistanceText?.gone()
        }
        rlCrossTrueDistanceWidget?.setOnClickListener {
            selectWidget(WidgetEnum.reset)
        }
        viewFrontCenterBack?.setOnClickListener {
            // Menu index 0 opens only with an active subscription.
            if (GlobalParams.courseDetailsModel.isSubscriptionAvailable) {
                selectMenu(0)
                bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }

    // Shows or hides the score, leaderboard, scorecard, true distance and calibrate sections,
    // switches the 3D navigation mode and opens the edit widgets sheet for the selected widget.
    private fun selectWidget(type: WidgetEnum) {
        when (type) {
            WidgetEnum.reset -> {}

            // Toggles between Flyover and OverallHole3. Coming from GreenView also lands on
            // Flyover and clears the green-view flag, so the next playerGPS tap enters GreenView
            // again.
            WidgetEnum.cross -> {
                if(course3DViewer?.viewer?.navigationMode == Course3DRendererBase.NavigationMode.OverallHole3 || course3DViewer?.viewer?.navigationMode == Course3DRendererBase.NavigationMode.GreenView){
                    isGreenViewEnabled=false
                    course3DViewer?.viewer?.navigationMode = Course3DRendererBase.NavigationMode.Flyover
                    ivPauseFlyOver?.setImageResource(R.drawable.pause_button)
                    ivReloadFlyOver?.show()
                    ivPauseFlyOver?.show()
                    llFlyOver?.show()
                }else{
                    course3DViewer?.viewer?.navigationMode = Course3DRendererBase.NavigationMode.OverallHole3
                    ivPauseFlyOver?.setImageResource(R.drawable.pause_button)
                    llFlyOver?.gone()
                }
            }

            WidgetEnum.score -> {
                selectWidget(WidgetEnum.reset)
                clScoreSection?.show()
                rlCrossScore?.show()
                isScoreSectionOpened = true
            }

            // GreenView toggle. The fly-over row stays visible but without its reload and pause
            // buttons; leaving green view hides the row and returns to OverallHole3.
            WidgetEnum.playerGPS -> {
                if(!isGreenViewEnabled){
                    course3DViewer?.viewer?.navigationMode = Course3DRendererBase.NavigationMode.GreenView
                    isGreenViewEnabled=true
                    llFlyOver?.show()
                    ivReloadFlyOver?.gone()
                    ivPauseFlyOver?.gone()
                }else{
                    isGreenViewEnabled=false
                    llFlyOver?.gone()
                    course3DViewer?.viewer?.navigationMode = Course3DRendererBase.NavigationMode.OverallHole3
                }
            }

            WidgetEnum.matchScoreboard -> {}

            WidgetEnum.leaderboard -> {
                selectWidget(WidgetEnum.reset)
                clLeaderBoardSection?.visibility = View.VISIBLE
                rlLeaderBoardCross?.visibility = View.VISIBLE
                rgLeaderBoardType?.visibility = View.VISIBLE
                btnViewAll?.visibility = View.VISIBLE
            }

            WidgetEnum.scorecard -> {
                selectWidget(WidgetEnum.reset)
                clScorecardSection?.visibility = View.VISIBLE
                btnViewAllScorecard?.visibility = View.VISIBLE
                rlCrossScorecard?.visibility = View.VISIBLE
                rgScorecardHoleType?.visibility = View.VISIBLE
            }

            WidgetEnum.trueDistance -> {
                selectWidget(WidgetEnum.reset)
                clTrueDistanceWidget.show()
                rlCrossTrueDistanceWidget.show()
            }

            WidgetEnum.advertising -> {}

            WidgetEnum.calibrate -> {
                // Each tap flips calibration mode, and the viewer receives the new state at the
                // end of this branch.
                isCalibrate = !isCalibrate
                btnCalibrate?.visibility = View.GONE
                clCalibrate?.visibility = View.GONE

                // Clearing the offset and reposting the last known location lets observers
                // recompute positions without the old offset. When no location is known yet,
                // nothing is posted.
                GlobalParams.offset = null

                LocationUpdateService.myLocation?.let { loc ->
                    LocationUpdateService.liveData.postValue(loc)
                }

                bottomSheetBehavior?.isSwipeEnabled(true)
                course3DViewer?.viewer?.setCalibrateToViewer(isCalibrate)
            }

            WidgetEnum.editWidgets -> {
                // Runs when the sheet returns the new drawer order. The slug names are saved to
                // the profile under "moduler_widget", then the edit-widgets entry is appended
                // again so it always stays last.
                val updateDrawerList = { drawerList: ArrayList<EditWidgets> ->
                    val setCourse = JsonObject()
                    val widgetArray = JsonArray()
                    drawerList.forEach { drawer ->
                        widgetArray.add(drawer.slug?.name)
                    }
                    setCourse.add("moduler_widget", widgetArray)
                    userProfileUpdateWithOutProgressBar(setCourse)

                    this.drawerItemList = drawerList
                    drawerItemList.add(
                        EditWidgets(
                            R.drawable.ic_edit,
                            GlobalParams.languageModel?.edit_widgets ?: "EDIT WIDGETS",
                            WidgetEnum.editWidgets
                        )
                    )
                    if (imgArrow?.rotation?.toInt() == 0) {
                        // With the arrow unrotated the drawer is collapsed and shows only two
                        // items; otherwise it shows the whole list.
                        leftSideDrawer(2)
                    } else {
                        leftSideDrawer(drawerItemList.size)
                    }
                }

                // The edit-widgets entry is left out so the sheet cannot move or remove it.
                val itemListInUse = ArrayList(drawerItemList.filter { it.slug != WidgetEnum.editWidgets })
                // Offered widgets are the full list for this user, minus every slug already in the
                // drawer, so no widget appears in both lists.
                val listItemsNotInUse = GlobalParams.languageModel?.listOfWidget(GlobalParams.userSettingModel.isLeaderBoardWidget)
                    ?.filter { widget -> drawerItemList.none { widget.slug == it.slug } } as ArrayList
                editWidgets = EditWidgetsFragment(
                    updateDrawerList,
                    itemListInUse,
                    listItemsNotInUse
                )

                editWidgets?.show(supportFragmentManager, "")
            }

            // Hides every section opened by the branches above and marks the score section closed.
            WidgetEnum.None -> {
                clScoreSection?.visibility = View.GONE
                rlCrossScore?.visibility = View.GONE
                isScoreSectionOpened = false

                rlLeaderBoardCross?.visibility = View.GONE
                rgLeaderBoardType?.visibility = View.GONE
                btnViewAll?.visibility = View.GONE
                clLeaderBoardSection?.visibility = View.GONE

                rlCrossScorecard?.visibility = View.GONE
                btnViewAllScorecard?.visibility = View.GONE
                clScorecardSection?.visibility = View.GONE
                rgScorecardHoleType?.visibility = View.GONE

                clTrueDistanceWidget.gone()
                rlCrossTrueDistanceWidget.gone()

                // When true distance is disabled, the front/center/back view falls back to the
                // theme colour. isDarkMode() values other than 0, 1 or 2 leave the current colour
                // unchanged.
                if (!GlobalParams.userSettingModel.isEnableTrueDistance) {
                    when (GlobalParams.courseDetailsModel.isDarkMode) {
                        0 -> viewFrontCenterBack?.setBackgroundColor(getColor(R.color.c_1A))
                        1 -> viewFrontCenterBack?.setBackgroundColor(getColor(R.color.c_F3))
                        2 -> viewFrontCenterBack?.setBackgroundColor(getColor(R.color.c_FF))
                    }
                }
            }

            else -> {}
        }
    }

    /**
     * Ends the current round by posting it as finished, along with its elapsed minutes.
     */
    private fun endRoundApiCall() {
        try {
            progressBar?.show()
            val time = System.currentTimeMillis()
            // If the round has no creation time, the fallback 0L yields minutes since the epoch.
            // Otherwise 5,459,999 ms elapsed truncates to 90 minutes.
            val totalTime =
                TimeUnit.MILLISECONDS.toMinutes(time - (realmRoundDetailsModel?.roundCreatedTimeMillis ?: 0L))
            val realmJson: JsonObject? = realmRoundDetailsModel?.toCombineJson()
            realmJson?.addProperty("finishScorecard", true)
            realmJson?.addProperty("totalTime", totalTime.toInt())
            val jsonArray = JsonArray()
            // The server takes a list of rounds, so this single round is sent as a one-element
            // "data" array.
            jsonArray.add(realmJson)
            val jsonParam = JsonObject()
            jsonParam.add("data", jsonArray)
            Log.d("realmJson", realmJson.toString())
            CustomApiCallWithHeader(
                this,
                "https://api.golfapp.example/api/user-golf-round/multiple-round",
                jsonParam,
                GlobalParams.courseDetailsModel.accessToken,
                CustomApiCallWithHeader.RESTActions.POST,
                object : CustomApiCallWithHeader.ResponseCallback {
                    override fun onSuccess(response: String, statusCode: Int) {
                        // Only 200 counts as success. Any other status, 201 included, shows the
                        // unable-to-save toast.
                        if (statusCode == 200) {
                            progressBar?.dismiss()
                            this@CombineCourseMapActivity.showToast(GlobalParams.languageModel?.round_end_successfully!!)
                            // If the survey dialog is shown, showPostRoundDialog is never
                            // evaluated. The alternate onRoundEnding call runs whenever either
                            // dialog was shown.
                            if (!showSurveyDialog() && !showPostRoundDialog()) {
                                onRoundEnding(GlobalParams.courseDetailsModel.roundId)
                            } else {
                                onRoundEnding(GlobalParams.courseDetailsModel.roundId, true, false)
                            }
                        } else {
                            progressBar?.dismiss()
                            this@CombineCourseMapActivity.showToast(GlobalParams.languageModel?.unable_to_save!!)
                        }
                    }

                    override fun onFailure(e: Exception) {
                        progressBar?.dismiss()
                        this@CombineCourseMapActivity.showToast(GlobalParams.languageModel?.unable_to_save!!)
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Loads the user profile, applies its settings, and then starts the dependent course calls and
     * builds the widget drawer.
     */
    private fun userProfileApiCall() {
        try {
            val jsonParam = JsonObject()
            CustomApiCallWithHeader(
                this,
                "https://api.golfapp.example/api/user-details",
                jsonParam,
                GlobalParams.courseDetailsModel.accessToken,
                CustomApiCallWithHeader.RESTActions.GET,
                object : CustomApiCallWithHeader.ResponseCallback {
                    override fun onSuccess(response: String, statusCode: Int) {
                        if (statusCode == 200) {
                            try {
                                userProfileResponseModel = MyUtils().getObjectFromJson(response, UserProfileResponseModel::class.java)
                                val findDeviceSoundURl = userProfileResponseModel?.data?.settings?.find_device_sound_url
                                if (findDeviceSoundURl != null) {
                                    // The sound name is the text after the last "/", so
                                    // ".../sounds/ping.mp3" gives "ping.mp3". A URL with no "/" is
                                    // used whole.
                                    soundUrlList.add(Pair(findDeviceSoundURl, findDeviceSoundURl.split("/").last()))
                                    GlobalParams.mPlayerPlusDevice?.soundName = findDeviceSoundURl.split("/").last()
                                    GlobalParams.mPlayerGoDevice?.soundName = findDeviceSoundURl.split("/").last()

                                }
                                if (!userProfileResponseModel?.data?.selected_golfclub_ids.isNullOrEmpty()) {
                                    // Clubs are appended to the existing list, not replacing it.
                                    clubSuggestionList.addAll( userProfileResponseModel?.data?.selected_golfclub_ids?:emptyList())
                                }

                                // A missing mode is passed as an empty string.
                                setUpUIAccordingToMode(userProfileResponseModel?.data?.personalize_experince ?: "")
                                setGlobalUserSettings(userProfileResponseModel)
                                userProfileResponseModel?.data?.city = GlobalParams.courseDetailsModel.city!!
                                viewerViewModel?.profileSetUpLiveData?.postValue(userProfileResponseModel)

                                // These follow-up calls run only after the profile has parsed. The
                                // survey call is given the profile language, or "" if none is set.
                                clubDetailsApiCall()
                                courseSurveyApiCall(userProfileResponseModel?.data?.language?:"")
                                callElevationDetailsApi()

                                addDataToWidget()
                            } catch (e: Exception) {
                                progressBar?.dismiss()
                                this@CombineCourseMapActivity.showToast(GlobalParams.languageModel?.fail_to_fetch_profile ?: "Unable to fetch profile")
                                finish()
                                e.printStackTrace()
                            }
                        } else {
                            progressBar?.dismiss()
                            this@CombineCourseMapActivity.showToast(GlobalParams.languageModel?.fail_to_fetch_profile ?: "Unable to fetch profile")
                            finish()

                        }
                    }

                    override fun onFailure(e: Exception) {
                        progressBar?.dismiss()
                        this@CombineCourseMapActivity.showToast(GlobalParams.languageModel?.fail_to_fetch_profile ?: "Unable to fetch profile")
                        finish()
                    }
                })
        } catch (e: Exception) {
            finish()

            e.printStackTrace()
        }
    }

    private fun addDataToWidget() {
        // Without a widget list from the profile, the drawer is not built and the score popup is
        // never offered.
        val modulerWidget = userProfileResponseModel?.data?.moduler_widget ?: return
        modulerWidget.forEach { it ->
            when (WidgetEnum.valueOf(it!!)) {
                WidgetEnum.flyover -> {
                    drawerItemList.add(EditWidgets(R.drawable.ic_flyover, (GlobalParams.languageModel?.flyover?:"Flyover").uppercase(),WidgetEnum.flyover))
                }
                WidgetEnum.score -> {
                    drawerItemList.add(EditWidgets(R.drawable.score_svg, (GlobalParams.languageModel?.score?:"Score").uppercase(),WidgetEnum.score))
                }
                WidgetEnum.greenView -> {
                    drawerItemList.add(EditWidgets(R.drawable.ic_greenview, (GlobalParams.languageModel?.green_view?:"Green View").uppercase(),WidgetEnum.greenView))
                }
                WidgetEnum.scorecard -> {
                    drawerItemList.add(EditWidgets(R.drawable.scorecard_svg, (GlobalParams.languageModel?.scorecard?:"Scorecard").uppercase(),WidgetEnum.scorecard))
                }
                WidgetEnum.trueDistance -> {
                    drawerItemList.add(EditWidgets(R.drawable.ic_true_distances, "True Distance",WidgetEnum.trueDistance))
                }
                else -> {

                }
            }
        }

        // An empty result falls back to Leaderboard plus Score.
        if (drawerItemList.isEmpty()) {
            drawerItemList.add(EditWidgets(R.drawable.leaderboard_svg, "Leaderboard",WidgetEnum.leaderboard))
            drawerItemList.add(EditWidgets(R.drawable.score_svg, "Score",WidgetEnum.score))
        } else if (drawerItemList.size == 1) {
            // Add the first available widget that is not yet in the drawer
            for (widget in GlobalParams.languageModel?.listOfWidget(GlobalParams.userSettingModel.isLeaderBoardWidget)!!) {
                if (!drawerItemList.contains(widget)) {
                    drawerItemList.add(widget)
                    break
                }
            }
        }
        // The edit entry is added after the padding, so it always comes last.
        drawerItemList.add(EditWidgets(R.drawable.ic_edit, (GlobalParams.languageModel?.edit_widgets?:"EDIT WIDGETS").uppercase(),WidgetEnum.editWidgets))
        leftSideDrawer(2)
        val findModel = drawerItemList.find { it.slug == WidgetEnum.score }
        // The score popup needs both a Score entry in the drawer and an active subscription.
        if (findModel != null && GlobalParams.courseDetailsModel.isSubscriptionAvailable) {
            showScorePopUp()
        }
    }

    /**
     * Only the exact, case-sensitive strings "dark_mode" and "light_mode" match; any other value,
     * including an empty string, falls back to classic. Each branch marks exactly one of the three
     * images as selected.
     */
    private fun setUpUIAccordingToMode(mode: String) {
        when (mode) {
            "dark_mode" -> {
                viewerMode = Course3DRendererBase.ViewerMode.dark
                ivDarkSmall.setImageResource(R.drawable.radio_btn_selected)
                ivClassicSmall.setImageResource(R.drawable.radio_btn)
                ivLightSmall.setImageResource(R.drawable.radio_btn)
            }
            "light_mode" -> {
                viewerMode = Course3DRendererBase.ViewerMode.light
                ivDarkSmall.setImageResource(R.drawable.radio_btn)
                ivClassicSmall.setImageResource(R.drawable.radio_btn)
                ivLightSmall.setImageResource(R.drawable.radio_btn_selected)
            }
            else -> {
                viewerMode = Course3DRendererBase.ViewerMode.classic
                ivDarkSmall.setImageResource(R.drawable.radio_btn)
                ivClassicSmall.setImageResource(R.drawable.radio_btn_selected)
                ivLightSmall.setImageResource(R.drawable.radio_btn)
            }
        }
    }

    private fun userProfileUpdate(jsonObject: JsonObject) {
        try {
            progressBar?.show()
            CustomApiCallWithHeader(
                this,
                "https://api.service.example/api/user/update-profile",
                jsonObject,
                GlobalParams.courseDetailsModel.accessToken,
                CustomApiCallWithHeader.RESTActions.POST,
                object : CustomApiCallWithHeader.ResponseCallback {
                    override fun onSuccess(response: String?, responseCode: Int) {

                        // Only 200 counts as success; any other code, including other 2xx codes,
                        // takes the error path and shows a toast.
                        if (responseCode == 200) {
                            userProfileResponseModel = (
                                MyUtils().getObjectFromJson(
                                    response,
                                    UserProfileResponseModel::class.java
                                )
                            )

                            //Previous city value set to current profile response
                            userProfileResponseModel?.data?.city =
                                GlobalParams.courseDetailsModel.city!!

                            // The city was reapplied from the course details just above, so
                            // observers see the previous city rather than whatever the response
                            // carried.
                            viewerViewModel?.profileSetUpLiveData?.postValue(
                                userProfileResponseModel
                            )

                            progressBar?.dismiss()
                            drawerLayout?.closeDrawer(Gravity.START)

                        } else {
                            // A non-200 reply reposts the model held before this request, so
                            // observers can restore the controls to the last accepted values.
                            viewerViewModel?.profileSetUpLiveData?.postValue(
                                userProfileResponseModel
                            )
                            progressBar?.dismiss()
                            this@CombineCourseMapActivity.showToast(
                                GlobalParams.languageModel?.unable_to_update_profile!!
                            )
                        }

                    }

                    override fun onFailure(e: Exception?) {
                        viewerViewModel?.profileSetUpLiveData?.postValue(userProfileResponseModel)
                        progressBar?.dismiss()

                        this@CombineCourseMapActivity.showToast(
                            GlobalParams.languageModel?.unable_to_update_profile!!
                        )
                    }

                }

            )

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Silent variant: no progress dialog, no toast, and nothing is posted to observers. A failure
     * or a non-200 reply leaves the stored model unchanged.
     */
    internal fun userProfileUpdateWithOutProgressBar(jsonObject: JsonObject) {
        try {

            CustomApiCallWithHeader(
                this,
                "https://api.service.example/api/user/update-profile",
                jsonObject,
                GlobalParams.courseDetailsModel.accessToken,
                CustomApiCallWithHeader.RESTActions.POST,
                object : CustomApiCallWithHeader.ResponseCallback {
                    override fun onSuccess(response: String?, responseCode: Int) {

                        if (responseCode == 200) {
                            userProfileResponseModel = (
                                MyUtils().getObjectFromJson(
                                    response,
                                    UserProfileResponseModel::class.java
                                )
                            )
                        }

                    }

                    // Failures are ignored here, so the caller gets no signal that the update did
                    // not go through.
                    override fun onFailure(e: Exception?) {}

                }

            )

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A null model skips all settings and UI updates, but the transition flags are still cleared
     * and the navigation click handlers still attached.
     */
    private fun setGlobalUserSettings(userProfileResponseModel: UserProfileResponseModel?) {
        userProfileResponseModel?.let {
            //Global settings for email check

            GlobalParams.userSettingModel.isEmailExist = it.data.email.isNotEmpty()

            GlobalParams.userSettingModel.metrics = it.data.customize_settings.metrics
            // This must run after metrics is assigned, since it copies the new global value to the
            // device.
            GlobalParams.mPlayerGoDevice?.deviceUnit = GlobalParams.userSettingModel.metrics!!
            GlobalParams.userSettingModel.activeSlope =
                it.data.customize_settings.active_slope
            GlobalParams.userSettingModel.approachAssist =
                it.data.customize_settings.approach_assist
            GlobalParams.userSettingModel.clubSuggestion =
                it.data.customize_settings.club_suggestion
            GlobalParams.userSettingModel.viewerMode =
                it.data.personalize_experince
            GlobalParams.userSettingModel.scoreDisplay =
                it.data.customize_settings.score_suggestion
            GlobalParams.userSettingModel.flyoverWidget =
                it.data.customize_settings.flyover_suggestion
            GlobalParams.userSettingModel.dynamicShortcuts =
                it.data.customize_settings.dynamic_shortcut
            GlobalParams.userSettingModel.autoHoleAdvance =
                it.data.customize_settings.auto_hole
            GlobalParams.userSettingModel.scoreIndicator =
                it.data.customize_settings.score_indicator
            GlobalParams.userSettingModel.postRoundEmail =
                it.data.customize_settings.post_round_email
            // A case-insensitive "yes" enables it; null or any other value leaves it off.
            GlobalParams.userSettingModel.isSurveyShow =
                it.data.controls.enable_post_round_survey?.equals("yes", true) ?: false
            GlobalParams.userSettingModel.isPostRoundShow =
                it.data.controls.post_round_email_analytics?.equals("yes", true) ?: false
            // The leaderboard widget is always off, whatever the profile says.
            GlobalParams.userSettingModel.isLeaderBoardWidget =
                false
            isAutoAdvancedEnable = GlobalParams.userSettingModel.autoHoleAdvance
            GlobalParams.userSettingModel.view3D =
                it.data.customize_settings.view_3D
            GlobalParams.userSettingModel.language =
                it.data.language

            // Any value other than "meters", including null, selects yards.
            if (GlobalParams.userSettingModel.metrics == "meters") {
                rgMetrics.check(R.id.rd_meter)
            } else {
                rgMetrics.check(R.id.rd_yds)
            }

            // These blocks only switch controls on. A control that is already checked stays
            // checked when the profile value is false.
            if (GlobalParams.userSettingModel.approachAssist == true) {
                approachAssistSwitch.isChecked = true
            }

            // USGA courses always turn club suggestion off, overriding the saved profile value in
            // the global settings as well.
            if (GlobalParams.userSettingModel.clubSuggestion == true && !GlobalParams.courseDetailsModel.USGA) {
                clubSuggestionSwitch.isChecked = true
            } else {
                GlobalParams.userSettingModel.clubSuggestion = false
            }

            if (GlobalParams.userSettingModel.scoreDisplay) {
                scoreDisplaySwitch.isChecked = true
            }

            if (GlobalParams.userSettingModel.flyoverWidget) {
                flyoverWidgetSwitch.isChecked = true
            }

            if (GlobalParams.userSettingModel.dynamicShortcuts) {
                dynamicShortcutsSwitch.isChecked = true
            }

            if (GlobalParams.userSettingModel.autoHoleAdvance) {
                autoHoleSwitch.isChecked = true
            }
            if (GlobalParams.userSettingModel.scoreIndicator) {
                scoreIndicatorSwitch.isChecked = true
            }

            if (GlobalParams.userSettingModel.scoreDisplay) {
                motionScoreShortcut?.transitionToEnd()
            } else {
                motionScoreShortcut?.transitionToStart()
            }

            // The flyover shortcut always moves to its end state, whether or not the flyover
            // widget setting is on.
            motionFlyoverGreenShortcut?.transitionToEnd()
            clWidget?.visibility = View.VISIBLE

            GlobalParams.courseDetailsModel.device_sound_url =
                it.data.settings.find_device_sound_url
            GlobalParams.courseDetailsModel.player_plus_url =
                it.data.settings.player_plus_webpage_url
            GlobalParams.courseDetailsModel.ringer_url = it.data.settings.ringer_webpage_url
            GlobalParams.courseDetailsModel.player_go_url = it.data.settings.player_go_webpage_url
            GlobalParams.courseDetailsModel.playmaker_plus_url =
                it.data.settings.playmaker_plus_webpage_url

            // The controls are disabled as well as unchecked, so the user cannot re-enable club
            // suggestion on a USGA course.
            if (GlobalParams.courseDetailsModel.USGA) {
                //Disable club suggestion for usga courses

                clClubSuggestion?.alpha = 0.5F

                clubSuggestionSwitch.isClickable = false
                clubSuggestionSwitch.isEnabled = false

                //Remove club suggestion
                clubSuggestionSwitch.isChecked = false
            }

            // Only an explicit false hides true distance. A null value keeps it visible, and the
            // global flag is not set in that case.
            if (it.data.enable_true_distance == false) {
                clTrueDistance?.visibility = View.GONE
                GlobalParams.userSettingModel.isEnableTrueDistance = false
                val color =
                    MyUtils().getColorFromTheme(DatePickerPackage.context!!, R.attr.c_1A_F3_FF)
                viewFrontCenterBack?.setBackgroundColor(color)
            } else {
                clTrueDistance?.visibility = View.VISIBLE
            }
        }

        // After the first pass, later calls treat transitions as non-initial.
        initialTransition = false
        initialTransitionFlyover = false

        onClickNavView()
    }

    private fun clubDetailsApiCall() {
        try {
            val strRequestModel = JsonObject()
            val strApiUrl = "https://api.appservice.example/api/user/golfclub/list"
            CustomApiCallWithHeader(this@CombineCourseMapActivity, strApiUrl, strRequestModel, GlobalParams.courseDetailsModel.accessToken, CustomApiCallWithHeader.RESTActions.GET, object : CustomApiCallWithHeader.ResponseCallback {
                override fun onSuccess(response: String?, statusCode: Int) {
                    // Only a 200 status posts the parsed clubs to observers. Any other status only
                    // shows a toast.
                    if (statusCode == 200) {
                        golfClubModel = MyUtils().getObjectFromJson<GolfClubModel>(response, GolfClubModel::class.java)
                        viewerViewModel?.clubUpdateLiveData?.postValue(golfClubModel)
                    } else {
                        showToast("Unable To Fetch Clubs")
                    }
                }

                override fun onFailure(e: Exception?) {
                    showToast("Unable To Fetch Clubs")
                }
            })

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun sendCoursePictureApiCall() {
        try {
            // Without a captured file nothing is uploaded.
            if (file != null) {
                val strUserName = GlobalParams.courseDetailsModel.combineCourseId
                val courseName = GlobalParams.courseDetailsModel.courseName
                val courseImage = GlobalParams.userSettingModel.viewerMode
                val strCourseImageApi = "https://api.appservice.example/api/golfcourseimage/create"
                CustomApiCallWithMultipart(this@CombineCourseMapActivity, strCourseImageApi, strUserName, courseName, courseImage, file, GlobalParams.courseDetailsModel.accessToken, object : CustomApiCallWithMultipart.ResponseCallback {
                    override fun onSuccess(response: String?, statusCode: Int) {
                        Log.d("strPictureResponse", response.toString())
                        // The image is deleted after the upload on both success and failure, so
                        // the same capture is never sent twice.
                        file?.delete()
                    }

                    override fun onFailure(e: Exception?) {
                        file?.delete()
                    }
                })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun loadDataViewer() {
        // Read string data for courseGPSList object and courseGPSVectorDetailsApiResponse objects
        if (courseGpsList.isNotEmpty()) {
            addDataToTeeBoxList()
        }
        // A null response string throws here. An empty string skips all vector parsing, so the
        // viewer is initialised with tee boxes only.
        if (strCourseGPSVectorDetailsApiResponse!!.isNotEmpty()) {
            gpsVectorModel = MyUtils().getObjectFromJson(strCourseGPSVectorDetailsApiResponse, GpsVectorDetailsResponseModel::class.java)
            if (gpsVectorModel?.vectorGPSObject != null) {
                addDataToCourseBackgroundList()
                addDataPerimeterList()
                addDataToGreenCenterList()
                checkingIsGreenCenterMatch()
                addDataToCourseCentralPathList()
            }
        }
        // toTypedArray copies parData, so the array in the map keeps the original pars when
        // parData is later rebuilt from the saved round. A null combineCourseId throws.
        parDataMap[GlobalParams.courseDetailsModel.combineCourseId!!] = parData.toTypedArray()
        addMenuItemData()
        setDynamicBottomSheetPeekHeight()
        course3DViewer?.viewer?.initWithMode(getVectorObj(), false, true, parDataMap, null, viewerMode)
        // Elevation data is applied only when the GPS, vector and elevation strings are all
        // present.
        if (strCourseGPSDetailsAPIResponse != null && strCourseGPSVectorDetailsApiResponse != null && strElevationJSON != null) {
            course3DViewer?.viewer?.setCourseVectorElevationData(getVectorObjForCourseElevation(), true)
        }

        var i = GlobalParams.courseDetailsModel.selectedHole
        i = if (GlobalParams.courseDetailsModel.isNineHole!!) {
            // This turns the 1-based selectedHole into an index. On the back nine of a course with
            // more than nine holes, 10 is subtracted, so hole 13 gives 3. Otherwise 1 is
            // subtracted, so hole 13 gives 12.
            if (GlobalParams.courseDetailsModel.roundType == "BACK 9" && courseGpsList.size > 9) i - 10 else i - 1
        } else i - 1

        holeNumberIndex = i

        calculateClubData()
        course3DViewer?.viewer?.approachAssistEnabled = GlobalParams.userSettingModel.approachAssist
        course3DViewer?.viewer?.setActiveSlopEnabled(false)
        course3DViewer?.viewer?.clubSuggestionEnabled = GlobalParams.userSettingModel.clubSuggestion
        currentLocation?.let { course3DViewer?.viewer?.setCurrentLocationGPS(currentLocation, false) }
        if (GlobalParams.userSettingModel.metrics == "meters") {
            course3DViewer?.viewer?.measurementSystem = true
        } else {
            course3DViewer?.viewer?.measurementSystem = false
        }
        setCurrentHoleFirstTime()
        checkTeeBoxIsValid()
        onHazardDistanceChangeListener()
        onSlopDistanceChangeListener()
        flyoverFinishListener()
        captureCourseImage()
        setUpPar(courseCurrentHoleIndex)
        onClubListUpdateListener()
        addDataToHoleNumber(courseCurrentHoleIndex + 9)
        addDataToHoleView(courseCurrentHoleIndex + 9)
        onSaveScoreListener()
        onEndRoundListener()
        initMenuViewPager()
        initMenuViewPager()
        observeFleetDevices()
        if (isPreviousRoundAvailable) {
            bottomSheetStateCallBack()
            setUpScorecardWidget()
            if (realmRoundDetailsModel != null) {
                parData.clear()
                realmRoundDetailsModel?.roundData.apply {
                    for (data in this!!) {
                        // A missing par is stored as 0, so parData keeps one entry per round hole.
                        parData.add(data.par ?: 0)
                    }
                }
            }
            mSpeakerBluetoothGatt?.let { bleWriteFirstTime(it, GlobalParams.mPlayerPlusDevice) }
            mPlayerPlus2BluetoothGatt?.let { bleWriteFirstTime(it, GlobalParams.mPlayerPlus2Device) }
            lifecycleScope.launch {
                realmRoundDetailsModel?.let {
                    viewerViewModel?.scoreUpdateLiveData?.postValue(it)
                }
                // The 50 ms pause lets the score update go out before the hole change. The hole
                // change reads parData, which was rebuilt above.
                delay(50)
                // parData[courseCurrentHoleIndex] throws if the saved round has fewer entries than
                // the current index.
                viewerViewModel?.holeChangeLiveData?.postValue(HoleParLiveDataModel(courseCurrentHoleIndex, parData[courseCurrentHoleIndex]))
                progressBar?.dismiss()
                // isViewerLoaded is set only on this branch, after the progress dialog is
                // dismissed.
                isViewerLoaded = true
            }
        } else {
            createRoundDetailsAPI()
        }
    }

    private fun setDynamicBottomSheetPeekHeight() {
        // The peek height is the card height minus the menu height, and the viewer's bottom margin
        // is 100 less than that. For example, a card of 900 and a menu of 300 give a peek of 600
        // and a margin of 500. A null card or menu throws.
        bottomSheetBehavior?.peekHeight = cardBottomSheet?.height?.minus(clMenu?.height!!)!!
        val layoutParams = clViewer?.layoutParams as ConstraintLayout.LayoutParams
        val margin = cardBottomSheet?.height?.minus(clMenu?.height!!)?.minus(100)!!
        layoutParams.setMargins(0, 0, 0, margin)
        clViewer?.layoutParams = layoutParams
    }

    private fun setCurrentHoleFirstTime() {
        var lastHoleWithPerimeterMatch = 0
        // The selected hole is kept unless the location is inside the course and matches a
        // perimeter or, on a resumed round, a nearest tee box.
        var index = GlobalParams.courseDetailsModel.selectedHole
        if (currentLocation != null) {
            if (isInTheCourse(currentLocation!!.latitude, currentLocation!!.longitude)) {
                for (i in perimeterArrayList.indices) {
                    if (isInThePerimeter(currentLocation!!.latitude, currentLocation!!.longitude, i) && i < holeLast && holeStart <= i) {//checks whether location fall within the polygon.
                        // Only a hole at or after the selected one is taken
                        if (i + 1 >= index) {
                            lastHoleWithPerimeterMatch = i + 1
                            index = lastHoleWithPerimeterMatch
                            break
                        }
                    } else if (i == perimeterArrayList.size - 1 && isPreviousRoundAvailable) {
                        val distanceToTeeBoxCord = mutableListOf<Pair<Int, Float>>()
                        for (a in teeBoxLocationList.indices) {
                            if (holeStart <= a && a < holeLast) {
                                // Only the coordinates of this Location are used for distanceTo.
                                // Missing tee coordinates default to 0.0.
                                val endLocation = Location("")
                                endLocation.latitude = teeBoxLocationList[a].lat ?: 0.0
                                endLocation.longitude = teeBoxLocationList[a].lng ?: 0.0
                                if (distanceToTeeBoxCord.isEmpty()) {
                                    distanceToTeeBoxCord.add(Pair(a + 1, currentLocation!!.distanceTo(endLocation)))
                                } else {
                                    val previousDistance = distanceToTeeBoxCord[0].second
                                    val newDistance = currentLocation!!.distanceTo(endLocation)
                                    // With <=, a tie in distance goes to the later hole.
                                    if (newDistance <= previousDistance) {
                                        distanceToTeeBoxCord[0] = Pair(a + 1, currentLocation!!.distanceTo(endLocation))
                                    }
                                }
                            }
                        }
                        if (distanceToTeeBoxCord.isNotEmpty()) {
                            // The result is a 1-based hole number within holeStart..holeLast-1,
                            // and it replaces the selected hole.
                            index = distanceToTeeBoxCord[0].first
                        }
                    }
                }
            }
        }
        setCurrentHole(index, true)
    }

    private fun onUnitChange() {
        if (GlobalParams.userSettingModel.metrics == "meters") {

            tvUnitSmallMiddle?.text = "M"
            tvUnitSmallFront?.text = "M"
            tvUnitSmallBack?.text = "M"
            tvDrivingUnit?.text = "M"
        } else {
            tvUnitSmallMiddle?.text = "Y"
            tvUnitSmallFront?.text = "Y"
            tvUnitSmallBack?.text = "Y"
            tvDrivingUnit?.text = "Y"
        }
        // Hole rows in `roundData` are read at `courseCurrentHoleIndex + 9`. The driving distance
        // label is updated only when that row exists.
        val model = realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex + 9)
        totalLoggedClub = model?.allShots?.size ?: 0
        if (model != null) {
            tvDrivingDistance?.text = drivingDistance.roundToInt().toString()
        }

        // Throws if `metrics` is null. The device unit then follows the same setting as the
        // labels.
        GlobalParams.mPlayerGoDevice?.deviceUnit = GlobalParams.userSettingModel.metrics!!
    }

    private fun checkTeeBoxIsValid() {
        // An empty tee box list, or a first tee box at 0,0, closes the screen after dismissing the
        // progress dialog.
        if (teeBoxLocationList.isNotEmpty()) {
            if (teeBoxLocationList[0].lat == 0.0 && teeBoxLocationList[0].lng == 0.0) {
                progressBar?.dismiss()
                showToast(GlobalParams.languageModel?.there_is_no_such_teeBox!!)
                finish()
            }
        } else {
            progressBar?.dismiss()
            showToast(GlobalParams.languageModel?.there_is_no_such_teeBox!!)
            finish()
        }
    }

    internal fun setTeeBox() {
        // Out-of-range indexes leave the viewer unchanged. A missing lat or lng becomes 0.0.
        if (courseCurrentHoleIndex < teeBoxLocationList.size && courseCurrentHoleIndex > -1) {
            val location = Location("")
            location.latitude = teeBoxLocationList[courseCurrentHoleIndex].lat ?: 0.0
            location.longitude = teeBoxLocationList[courseCurrentHoleIndex].lng ?: 0.0
            course3DViewer?.viewer?.setCurrentLocationGPS(location, false)

        }
    }

    internal fun setCurrentHole(hole: Int, isSaveScore: Boolean) {
        // The viewer is told to ignore location when there is no fix yet or the fix lies outside
        // the course.
        val isIgnoreLocation = currentLocation == null || !isInTheCourse(
            currentLocation?.latitude ?: 0.0, currentLocation?.longitude ?: 0.0
        )
        if (isSaveScore) {
            // A hole visit is recorded only when the round holds an entry at
            // `courseCurrentHoleIndex + 9`.
            if (realmRoundDetailsModel != null &&
                (courseCurrentHoleIndex + 9) < (realmRoundDetailsModel?.roundData?.size ?: 0) &&
                realmDataBaseProvider != null
            ) {
                realmDataBaseProvider?.changeIsHoleVisitFromAutoHole(
                    roundId = GlobalParams.courseDetailsModel.roundId,
                    holeId = realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex + 9)?._id
                        ?: ""
                )
            }
        }
        course3DViewer?.viewer?.setCurrentHole(
            hole,
            Course3DRendererBase.NavigationMode.OverallHole3,
            isIgnoreLocation,
            GlobalParams.courseDetailsModel.teeBoxOrder,
            isSaveScore
        )
    }

    private fun setUpPar(index: Int) {
        tvCourseName?.text = GlobalParams.courseDetailsModel.s3
        // With no second course name, its line is hidden.
        if (GlobalParams.courseDetailsModel.s4 != null) {
            tvCourseName1?.text = GlobalParams.courseDetailsModel.s4
        } else {
            tvCourseName1?.visibility = View.GONE
        }

        // Display rows use `index + 9`, while the device models below read `roundData` at `index`.
        if (realmRoundDetailsModel != null && (index + 9) < realmRoundDetailsModel?.roundData?.size!! && index > -1
        ) {
            tvPar?.text =
                (GlobalParams.languageModel?.par ?: "PAR") + " ${
                    realmRoundDetailsModel?.roundData?.get(
                        index + 9
                    )?.par
                }"

            tvHcp?.text =
                (GlobalParams.languageModel?.hcp ?: "HCP") + " ${
                    realmRoundDetailsModel?.roundData?.get(
                        index + 9
                    )?.hcp
                }"

            //playerType
            playerPlusCourseDataModel?.par = realmRoundDetailsModel?.roundData?.get(index)?.par ?: 0
            playerPlusCourseDataModel?.hcp = realmRoundDetailsModel?.roundData?.get(index)?.hcp ?: 0

            playerPlus2CourseDataModel?.par =
                realmRoundDetailsModel?.roundData?.get(index)?.par ?: 0
            playerPlus2CourseDataModel?.hcp = realmRoundDetailsModel?.roundData?.get(index)?.hcp ?: 0
        }

    }

    private fun navigationModeChangeListener() {
        course3DViewer?.viewer?.setNavigationModeChangedListener {
            runOnUiThread {
                try {
                    if (currentLocation != null) {
                        // Tests `currentLat` and `currentLon`, not the coordinates inside
                        // `currentLocation`. Outside the course, the view snaps to the tee box
                        // instead.
                        if (isInTheCourse(currentLat, currentLon)) {
                            course3DViewer?.viewer?.setCurrentLocationGPS(currentLocation, false)
                        } else {
                            setTeeBox()
                        }
                    }
                } catch (e: Exception) {
                    // Any failure while applying the GPS fix falls back to the tee box view.
                    setTeeBox()
                    e.printStackTrace()
                }
            }
        }
    }

    private fun distanceChangeListener() {
        // Distances, club suggestion and device writes run on the listener's own thread. The `!!`
        // below throws if the viewer reports a null distance.
        course3DViewer?.viewer?.setOnGPSDistancesUpdatedListener { mFront, mCenter, mBack ->

            front = mFront!!
            center = mCenter!!
            back = mBack!!

            //playerTypeChanges
            playerPlusCourseDataModel?.apply {

                // True distance needs both the user and global switches on. It adds `value` to the
                // raw distance before rounding. Example: center 150 with `value` 3.4 gives 153.4,
                // so 153 before device unit conversion.
                if (GlobalParams.userSettingModel.isEnableTrueDistance && GlobalParams.userSettingModel.isEnableGlobalTrueDistance) {
                    front = getDeviceUnitDistance(
                        (mFront + value).roundToInt(),
                        GlobalParams.mPlayerPlusDevice
                    )
                    center = getDeviceUnitDistance(
                        (mCenter + value).roundToInt(),
                        GlobalParams.mPlayerPlusDevice
                    )
                    back = getDeviceUnitDistance(
                        (mBack + value).roundToInt(),
                        GlobalParams.mPlayerPlusDevice
                    )
                } else {
                    front = getDeviceUnitDistance(mFront, GlobalParams.mPlayerPlusDevice)
                    center = getDeviceUnitDistance(mCenter, GlobalParams.mPlayerPlusDevice)
                    back = getDeviceUnitDistance(mBack, GlobalParams.mPlayerPlusDevice)
                }
            }

            //plyaerPlus2Changes
            playerPlus2CourseDataModel?.apply {

                if (GlobalParams.userSettingModel.isEnableTrueDistance && GlobalParams.userSettingModel.isEnableGlobalTrueDistance) {
                    front = getDeviceUnitDistance(
                        (mFront + value).roundToInt(),
                        GlobalParams.mPlayerPlus2Device
                    )
                    center = getDeviceUnitDistance(
                        (mCenter + value).roundToInt(),
                        GlobalParams.mPlayerPlus2Device
                    )
                    back = getDeviceUnitDistance(
                        (mBack + value).roundToInt(),
                        GlobalParams.mPlayerPlus2Device
                    )
                } else {
                    front = getDeviceUnitDistance(mFront, GlobalParams.mPlayerPlus2Device)
                    center = getDeviceUnitDistance(mCenter, GlobalParams.mPlayerPlus2Device)
                    back = getDeviceUnitDistance(mBack, GlobalParams.mPlayerPlus2Device)
                }
            }

            // `clubDataList` is matched against meters, so the distance is converted first when
            // the user shows yards.
            if (GlobalParams.userSettingModel.metrics == "meters") {
                userSuggestClub = mCenter.getUserSmallTittleClub(clubDataList)!!
            } else {
                userSuggestClub = mCenter.toMeters().getUserSmallTittleClub(clubDataList)!!
            }

            //playertype Changes
            if (mSpeakerBluetoothGatt != null && !isHoleWriting && !isDistanceWriting && !settingsWriting) {
                writeDistance()
            }
            if (mPlayerPlus2BluetoothGatt != null && !isHoleWriting2 && !isDistanceWriting2 && !settingsWriting2) {
                writeDistance2()
            }
        }
    }

    //</editor-fold>

    //<editor-fold desc="Flyover methods">
    private fun createWindDirection(distance: Double) {
        // Device location is used only while inside the course. Otherwise the current hole's tee
        // box is used, and a missing lat or lng becomes 0.0.
        val currentLocation: Location? = when {
            isInTheCourse(currentLat, currentLon) -> {
                currentLocation
            }

            else -> {
                // Outside the course, fall back to the current hole's tee box
                if (courseCurrentHoleIndex < teeBoxLocationList.size && courseCurrentHoleIndex > -1) {
                    Location("").apply {
                        latitude =
                            teeBoxLocationList[courseCurrentHoleIndex].lat
                                ?: 0.0

                        longitude = teeBoxLocationList[courseCurrentHoleIndex].lng ?: 0.0
                    }
                } else null

            }
        }

        if (currentLocation != null) {

            if (course3DViewer?.viewer?.renderer?.flagLocationGPS != null) {
                // Calculate new true distance
                if (realmRoundDetailsModel != null) {
                    if (GlobalParams.userSettingModel.isEnableGlobalTrueDistance) {
                        trueDistanceCalculation.holeDirCalculation(
                            currentLocation,
                            course3DViewer?.viewer?.renderer?.flagLocationGPS!!
                        )

                        trueDistanceCalculation.weatherDataCalculation(realmRoundDetailsModel!!)

                        value = trueDistanceCalculation.windDirCalculation(
                            currentLocation,
                            course3DViewer?.viewer?.renderer?.flagLocationGPS,
                            distance,
                            (course3DViewer?.viewer?.userElevation ?: 0.0) * 3.281,
                            course3DViewer?.viewer?.userFlagElevation ?: 0.0,
                            holeNumberIndex + 1,
                            realmRoundDetailsModel!!
                        )

                        // The adapter is refreshed even when value turns out NaN.
                        trueDistanceDataAdapter?.notifyDataSetChanged()

                        // On NaN the stored strings and labels keep their previous values.
                        if (value.isNaN()) {
                            Log.e("createWindDirection", "NaN detected in value or i3. value=$value, i3=$distance")
                        } else {
                            // value is an adjustment added to the raw distance. For example, 150.0
                            // + 7.4 rounds to "157".
                            centerTrueDistance = (value + distance).roundToInt().toString()
                            AdjTrueDistance = "" + (Math.rint((value + distance).roundToInt() - distance)).formatCustom()
                            center1TrueDistance = distance.toInt().toString()
                            trueDistanceTextSet((value + distance).roundToInt(), distance)
                            viewerViewModel?.trueDistanceRecyclerLiveData?.postValue(
                                Pair(
                                    (value + distance).roundToInt(),
                                    distance.roundToInt()
                                )
                            )
                        }
                    }
                }
            }

        }
    }

    private fun trueDistanceTextSet(value: Int, distance: Double) {
        // A tag of 0 shows the adjusted total plus the difference. For example, 157 and 150.0 give
        // rint(7.0). Any other tag shows only the raw distance.
        if (clTrueDistanceWidget?.tag == 0) {
            tvTrueCenterDistance?.text = value.toString()
            tvTrueAddition?.text = (Math.rint(value - distance)).formatCustom()
        } else {
            // toInt truncates, so 150.9 shows "150", unlike the rounded total.
            tvTrueCenterDistance?.text = distance.toInt().toString()
        }
    }

    private fun handleDistanceChange(
        activity: CombineCourseMapActivity,
        frontDistance: Int, centerDistance: Int, backDistance: Int,
        oneTime: Ref.IntRef
    ) {

        if (GlobalParams.userSettingModel.isEnableGlobalTrueDistance && GlobalParams.userSettingModel.isEnableTrueDistance) {
            // Both the global and the per-user true-distance flags must be on. Otherwise the raw
            // integer distances are shown.
            if (activity.value.isNaN()) {
                Log.e("createWindDirection", "NaN detected in value or i3. value=${activity.value}, i3=${backDistance}")
            } else {
                // Each distance gets the same adjustment, then rounds. For example, front 140 with
                // value 7.4 shows "147".
                activity.tvFront?.text = (frontDistance + activity.value).roundToInt().toString()
                activity.tvCenter?.text = (centerDistance + activity.value).roundToInt().toString()
                activity.tvBack?.text = (backDistance + activity.value).roundToInt().toString()
            }
        } else {
            activity.tvFront?.text = frontDistance.toString()
            activity.tvCenter?.text = centerDistance.toString()
            activity.tvBack?.text = backDistance.toString()
        }

        // This runs after the labels above are set, so they use the adjustment left by the
        // previous update, not the one computed here.
        activity.createWindDirection(centerDistance.toDouble())
        // One time enable auto hole change unit
        if (oneTime.element == 0) {
            oneTime.element = 1
            activity.onUnitChange()
        }
    }

    /**
     * Hazard distance change listener
     *
     */
    private fun onHazardDistanceChangeListener() {
        // The four hazard distances are only stored here.
        course3DViewer?.viewer?.setHazardDistanceListener { distance1, distance2, distance3, distance4 ->
            hazardDistance1 = distance1
            hazardDistance2 = distance2
            hazardDistance3 = distance3
            hazardDistance4 = distance4
        }
    }

    /**
     * Slop distance change listener
     *
     */
    private fun onSlopDistanceChangeListener() {
        course3DViewer?.viewer?.setOnGPSSlopDistancesUpdatedListener { _, _, _ ->
            runOnUiThread {

            }
        }
    }

    //</editor-fold>

    /**
     * This registers the hole-change listener on the 3D viewer. If the viewer or its inner viewer
     * is not ready, it returns without registering, so hole changes go unobserved until it is
     * called again.
     */
    private fun onHoleChangeListener() {
        if (course3DViewer == null || course3DViewer?.viewer == null) {
            return
        }

        course3DViewer?.viewer?.setCurrentHoleChangedListener(object :
            Viewer.CurrentHoleChangedListener {
            override fun onHoleChanged(holeWithinCourse: HoleWithinCourse?, isSaveScore: Boolean) {

                // Per-hole state is cleared before stored data for the new hole is read back
                // below.
                oneTimeScoreAnimation = false
                isHoleWriteCompleted = false
                isParWriteCompleted = false
                isHcpWriteCompleted = false
                playerPlusStroke = null
                playerPlusPutts = null

                strokes = 0 // score
                totalLoggedClub = 0 // club limit
                availableLastGreenDialog = true
                loggedClubDrivingDistance = 0
                totalHoleVisited = 0

                // holeNumber is 1-based, and the index is 0-based. A null hole falls back to index
                // 0.
                courseCurrentHoleIndex = if (holeWithinCourse != null) holeWithinCourse.holeNumber - 1 else 0
                // This is set only on the first hole change and kept afterwards.
                if (scoreSaveHoleIndex == null) {
                    scoreSaveHoleIndex = courseCurrentHoleIndex
                }
                // Both device models receive the 1-based hole number.
                playerPlusCourseDataModel?.hole = (courseCurrentHoleIndex + 1)
                playerPlus2CourseDataModel?.hole = (courseCurrentHoleIndex + 1)

                // With holeStart 0 the course index is used as is. Otherwise indexes 9–17 map to
                // 0–8, so index 12 gives 3, and any index below 9 falls to 0.
                holeNumberIndex = if (holeStart == 0) courseCurrentHoleIndex else if (courseCurrentHoleIndex > 8) (courseCurrentHoleIndex - 9) else 0
                setUpHoleTypeBeforeAutoHole()
                setHazardIconToDataModel()

                runOnUiThread {

                    if (realmRoundDetailsModel != null) {
                        // The round details are reloaded only when a copy was already loaded. A
                        // null copy skips the whole refresh.
                        realmRoundDetailsModel = realmDataBaseProvider?.getCurrentRoundDetails(GlobalParams.courseDetailsModel.roundId)

                        // roundData is read at courseCurrentHoleIndex + 9. For example, index 17
                        // needs slot 26, so roundData must hold at least 27 entries, and any other
                        // index skips the whole refresh.
                        if (realmRoundDetailsModel != null && courseCurrentHoleIndex + 9 > -1 && (courseCurrentHoleIndex + 9) < realmRoundDetailsModel?.roundData!!.size) {
                            realmRoundDataModel = realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex + 9)
                            if (realmRoundDataModel != null) {
                                isPreviousHole = realmRoundDataModel?.isCompleted == true

                                // update variable of scoring and club
                                isScoreSectionOpened =
                                    !isPreviousHole && (viewPager?.currentItem == 1) && (bottomSheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED)
                                strokes = realmRoundDataModel?.strokes ?: 0
                                totalLoggedClub = realmRoundDataModel?.allShots?.size ?: 0

                                // selected location start then hide the start button
                                if (realmRoundDataModel?.isCustomStartLocation == true) {
                                    clTrack?.visibility = View.VISIBLE
                                    btnStartShot?.visibility = View.GONE
                                }

                                // first add old data
                                strokes = realmRoundDataModel?.strokes ?: 0
                                CombineScoreFragment.putts = realmRoundDataModel?.putts ?: 0

                                // When no strokes are stored, the score defaults to the hole's
                                // par, with 2 putts if par is positive and 0 otherwise. parData
                                // must have an entry for this hole at that point.
                                if (strokes == 0) {
                                    // get hole par
                                    strokes = parData[courseCurrentHoleIndex]
                                    if (strokes > 0)
                                        CombineScoreFragment.putts = 2
                                    else
                                        CombineScoreFragment.putts = 0
                                }

                                btnScoreShortcut?.text = (GlobalParams.languageModel?.score ?: "Score")
                                btnScoreShortcut?.tag = 0
                                tvHoleStrokes?.text = strokes.toString()

                                // The branches below compare by equality against
                                // listOfShortcuts[1], [2], [3] and [0] in that order. Each index
                                // is read only when earlier branches did not match, so a list
                                // shorter than four entries can throw.
                                if (listOfShortcuts.isNotEmpty() && GlobalParams.userSettingModel.dynamicShortcuts) {
                                    // select club shortcut show stroke and putt where add data and plus
                                    // and update the club data in view if total club is exceeded than previous
                                    golfClubModel?.let { addClubData(it) }
                                    when (selectedShortCutCl) {

                                        // if shortcut club then set club data
                                        listOfShortcuts[1] -> {
                                            golfClubModel?.let { addClubData(it) }
                                            btnShortcutTrack?.text =
                                                (GlobalParams.languageModel?.track ?: "Track")
                                            selectClubViewPager?.visibility = View.GONE
                                            llDistances?.visibility = View.VISIBLE
                                            btnShortcutTrack?.tag = 0
                                        }

                                        // if strokes and putt then set data
                                        listOfShortcuts[2] -> {

                                            // The shortcut panel moves back from the score card to
                                            // the club card.
                                            endToStartShortcutTransition(listOfShortcuts[2], listOfShortcuts[1])

                                            btnScoreShortcut?.text =
                                                (GlobalParams.languageModel?.score ?: "Score")
                                            btnScoreShortcut?.tag = 0
                                            tvScoreShortcutText?.text =
                                                "Score".uppercase(Locale.ROOT)
                                            tvHoleStrokes?.text = strokes.toString()
                                        }

                                        listOfShortcuts[3] -> {
                                            // summery stroke and putt data view
                                            endToStartShortcutTransition(listOfShortcuts[3], listOfShortcuts[1])

                                            tvhFairway?.visibility = View.VISIBLE
                                            tvhGreens?.visibility = View.VISIBLE
                                            tvCenterFairway?.visibility = View.VISIBLE
                                            tvCenterGreens?.visibility = View.VISIBLE

                                            btnSummeryShortcutNext?.tag = 0

                                            tvhStrokes?.visibility = View.GONE
                                            tvhPutts?.visibility = View.GONE
                                            tvTotalScore?.visibility = View.GONE
                                            tvTotalPutts?.visibility = View.GONE
                                        }

                                        // This reuses the distance shortcut's own click handler to
                                        // refresh its data.
                                        listOfShortcuts[0] -> {  // if distance shortcut then set distance data
                                            rlMenuDistanceShortcut?.performClick()
                                        }
                                    }
                                }
                            }

                            // totalHoleVisited was reset to 0 above, so this recount reflects only
                            // holes currently marked completed.
                            for (i in realmRoundDetailsModel?.roundData?.indices!!) {
                                if (realmRoundDetailsModel?.roundData?.get(i)?.isCompleted == true) {
                                    totalHoleVisited += 1
                                }
                            }
                        }
                    }

                    // The auto-advance timer is 15000 ms (15 s). It starts only when the change
                    // did not come from saving a score, a location is known, the player is inside
                    // the course, and the setting is on.
                    if (!isSaveScore && currentLocation != null && isInTheCourse(currentLat, currentLon) && GlobalParams.userSettingModel.autoHoleAdvance) {
                        autoHoleTimerLiveData.value = 15000L
                    }
                    popupWindow?.let {
                        if (it.isShowing) {
                            popupWindow?.dismiss()
                        }
                    }

                    // setUpUiAccordingOnHoleChange is called only with an index inside
                    // holeNumberList.
                    if (holeNumberList.isNotEmpty()) {
                        if(holeNumberIndex < holeNumberList.size)
                            setUpUiAccordingOnHoleChange(holeNumberIndex)
                    }
                    llFlyOver?.visibility = View.GONE
                    setUpPar(courseCurrentHoleIndex)
                    // The label shows one more than the logged club count, so 2 logged shows "3".
                    tvTotalLogClub?.text =
                        (totalLoggedClub + 1).toString()
                }

                // postValue is used because this part of the listener runs outside the
                // runOnUiThread block.
                if (parData.isNotEmpty()) {
                    viewerViewModel?.holeChangeLiveData?.postValue(
                        HoleParLiveDataModel(
                            courseCurrentHoleIndex,
                            parData[courseCurrentHoleIndex]
                        )
                    )
                }

                // Cancelling first keeps quick hole changes from stacking writes. Only the latest
                // change is meant to write.
                holeChangeWriteJob?.cancel()
                holeChangeWriteJob = GlobalScope.launch(
                    Dispatchers.IO
                ) {
                    finishHoleChangeForSpeaker()
                }
                holeChangeWriteJob2?.cancel()
                holeChangeWriteJob2 =
                    CoroutineScope(Dispatchers.IO).launch {
                        finishHoleChangeForPlayerPlus2()
                    }

                // previousHoleIndex and the visit update both depend on round details being
                // loaded. A null hole passes null rather than an index.
                if (realmRoundDetailsModel != null) {
                    previousHoleIndex = courseCurrentHoleIndex
                    runOnUiThread {
                        updateUserHoleVisit(if (holeWithinCourse != null) holeWithinCourse.holeNumber - 1 else null)
                    }
                }

            }

            // A failed hole load changes no state here.
            override fun onHoleFailed() {

            }
        })
    }

    private fun flyoverFinishListener() {
        course3DViewer?.viewer?.setFlyoverFinishListener {
            // Viewer callbacks are switched to the UI thread before views are touched.
            runOnUiThread {
                llFlyOver?.visibility = View.GONE
                isGreenViewEnabled = false
            }

        }
    }

    /**  function used for observe the live data if the score is saved */
    private fun onSaveScoreListener() {
        viewerViewModel?.saveScoreLiveData?.observe(this@CombineCourseMapActivity) {
            if (it) {
                // courseCurrentHoleIndex is zero-based and holeLast is a count, so index 8 with
                // holeLast 9 is the last hole and opens menu 3. Any earlier hole cancels the
                // running timer before posting 60000 to restart it.
                if (courseCurrentHoleIndex + 1 != holeLast) {
                    autoHoleTimer?.cancel()
                    autoHoleTimerLiveData.value = 60000
                } else if (courseCurrentHoleIndex + 1 == holeLast) {
                    selectMenu(3)

                }
            }
        }
    }
    /**  function used for show the last hole pop up when you enter last hole green for the first time */
    private fun onEnterLastHoleGreenListener() {
        course3DViewer?.viewer?.setGPSInLastHoleGreenListener {
            runOnUiThread {
                // The flag is cleared before showing, so the popup appears once per activity
                // instance. An open drawer skips it without clearing the flag, so a later callback
                // can still show it.
                if (availableLastGreenDialog && (drawerLayout?.isOpen == false)) {
                    availableLastGreenDialog = false
                    showLastHoleGreenPopUp()
                }
            }

        }
    }
    /** function used for initialize and show the last hole pop up window*/
    private fun showLastHoleGreenPopUp() {
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
        val popupView: View = layoutInflater.inflate(R.layout.last_hole_pop_up_window, null, false)
        popupWindow =
            PopupWindow(
                popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

        val ivClose = popupView.findViewById<ShapeableImageView>(R.id.iv_close)
        val h1 = popupView.findViewById<TextView>(R.id.h1)
        val cl = popupView.findViewById<ConstraintLayout>(R.id.cl1)

        // Any mode other than light, including a null mode, gets a white card, black text and the
        // drawer close icon.
        if (viewerMode != Course3DRendererBase.ViewerMode.light) {
            cl.backgroundTintList = AppCompatResources.getColorStateList(
                this@CombineCourseMapActivity,
                R.color.white
            )

            h1.setTextColor(getColor(R.color.black))
            ivClose.background = AppCompatResources.getDrawable(this@CombineCourseMapActivity,
                R.drawable.drawer_cross_icon)

        }
        ivClose.setOnClickListener {
            popupWindow?.dismiss()
        }
        popupWindow?.showAsDropDown(clHeaderBackground, 0, 100, Gravity.CENTER_HORIZONTAL)

        popupWindow?.isOutsideTouchable = true
        popupWindow?.isFocusable = true
        // ACTION_OUTSIDE dismisses the popup, and returning false lets the touch continue to
        // normal handling.
        popupWindow?.setTouchInterceptor { _, event ->
            // Check if the touch event is outside of the popup window
            if (event.action == MotionEvent.ACTION_OUTSIDE) {
                // Dismiss the popup window
                popupWindow?.dismiss()
            }
            false // Do not consume the event
        }

    }

    /** function used for when the hole is changing then set the hole indicator */
    private fun setUpUiAccordingOnHoleChange(indexHole: Int) {
        // An index at or past the list size leaves the selection and the flags unchanged.
        if (indexHole < holeNumberList.size) {
            // ind is only recomputed when the round, previousHoleIndex and the score indicator
            // setting are all present. Otherwise it stays false for every row, so at most the
            // previous hole is marked incomplete.
            var ind = false
            for (i in 0 until holeNumberList.size) {
                if (realmRoundDetailsModel != null && previousHoleIndex != null) {
                    if (GlobalParams.userSettingModel.scoreIndicator) {

                        // Reads roundData[i + 9], so row 0 reads entry 9, and only for the row
                        // equal to previousHoleIndex. An index past the end of roundData gives
                        // null, and the row is then not flagged.
                        val roundDataIndex = i + 9
                        val roundData =
                            realmRoundDetailsModel!!.roundData
                        val roundDataSize = roundData!!.size
                        val roundDataModel: RealmRoundDataModel? =
                            if (roundDataIndex < roundDataSize && i == previousHoleIndex) {
                                roundData[roundDataIndex]
                            } else {
                                null
                            }
                        ind = if (roundDataModel == null) false else {
                            roundDataModel.isCompleted == false
                        }
                    }

                }

                holeNumberList[i].isClicked = false
                holeNumberList[i].isHoleIncomplete = ind

            }
            holeNumberList[indexHole].isClicked = true
            rvHoleNumber?.adapter = selectHoleAdapter
            // Scrolls to the row before the selected hole so that hole is not pinned to the edge.
            rvHoleNumber?.scrollToPosition(indexHole - 1)
            selectHoleAdapter?.notifyDataSetChanged()
        }

    }

    /** function used for observe if any club is updated */
    private fun onClubListUpdateListener() {
        viewerViewModel?.clubUpdateLiveData?.observe(this@CombineCourseMapActivity) {
            // The club model is set first because calculateClubData runs after it.
            golfClubModel = it
            calculateClubData()

        }
    }

    /** function used for only to get the gps data of the course */
    private fun getVectorObj(): Map<String, String> {
        val obj = java.util.HashMap<String, String>()
        // Throws if the course id or either GPS response is still null, so call only after both
        // responses are stored.
        obj.put(
            GlobalParams.courseDetailsModel.combineCourseId!!,
            strCourseGPSVectorDetailsApiResponse!!
        )
        obj.put("GPS_DETAILS", strCourseGPSDetailsAPIResponse!!)
        obj.put("COURSE_ID", GlobalParams.courseDetailsModel.combineCourseId!!)
        return obj
    }

    /** function used for only to get the gps data and elevation data of the course */
    private fun getVectorObjForCourseElevation(): Map<String, String> {
        val obj = HashMap<String, String>()
        // toString() turns a null id into the key "null" instead of throwing, but strElevationJSON
        // must already be set.
        obj.put(
            GlobalParams.courseDetailsModel.combineCourseId.toString(),
            strCourseGPSVectorDetailsApiResponse!!
        )
        obj.put("GPS_DETAILS", strCourseGPSDetailsAPIResponse!!)
        obj.put("ELEVATION", strElevationJSON!!)
        return obj
    }

    // Builds the tee box, background, central path, perimeter and green centre lists from the
    // GPS vector data, and runs the auto hole advance check.

    private fun addDataToTeeBoxList() {
        // Holds tee 1 for every hole whatever tee order is chosen, one entry per hole index, with
        // a missing coordinate as 0.0; onStartAutoAdvance measures against it.
        autoHoleTeeBoxLocationList.clear()
        courseGpsList.forEach { gps ->
            autoHoleTeeBoxLocationList.add(
                LatLng(
                    gps.teeLat1 ?: 0.0,
                    gps.teeLon1 ?: 0.0
                )
            )
        }
        GlobalParams.courseDetailsModel.autoHoleTeeBoxLocationList1 = autoHoleTeeBoxLocationList

        // teeBoxOrder is zero based; adding 1 gives the tee slot number, with anything above 4
        // taking tee 5.
        when (GlobalParams.courseDetailsModel.teeBoxOrder + 1) {
            1 -> {
                teeBoxLocationList.clear()
                courseGpsList.forEach { gps ->
                    teeBoxLocationList.add(
                        LatLng(
                            gps.teeLat1 ?: 0.0,
                            gps.teeLon1 ?: 0.0
                        )
                    )
                }
                // An empty course list leaves teeBoxList unassigned here.
                if (teeBoxLocationList.isNotEmpty()) {
                    GlobalParams.courseDetailsModel.teeBoxList = teeBoxLocationList
                }
            }
            2 -> {
                teeBoxLocationList.clear()
                courseGpsList.forEach { gps ->
                    if (gps.teeLat2 != null && gps.teeLon2 != null) {
                        // Tee 2 is used when both its values are present and not both 0.0; a pair
                        // with only one value at 0.0 still counts. Otherwise tee 1 is used.
                        if (gps.teeLat2 != 0.0 || gps.teeLon2 != 0.0) teeBoxLocationList.add(
                            LatLng(
                                gps.teeLat2 ?: 0.0,
                                gps.teeLon2 ?: 0.0
                            )
                        )
                        else teeBoxLocationList.add(
                            LatLng(
                                gps.teeLat1 ?: 0.0,
                                gps.teeLon1 ?: 0.0
                            )
                        )
                    } else {
                        teeBoxLocationList.add(
                            LatLng(
                                gps.teeLat1 ?: 0.0,
                                gps.teeLon1 ?: 0.0
                            )
                        )
                    }
                }
                if (teeBoxLocationList.isNotEmpty()) {
                    GlobalParams.courseDetailsModel.teeBoxList = teeBoxLocationList
                }
            }
            3 -> {
                teeBoxLocationList.clear()
                courseGpsList.forEach { gps ->
                    if (gps.teeLat3 != null && gps.teeLon3 != null) {
                        // Falls back from tee 3 to tee 2, then tee 1, skipping any pair whose
                        // values are both 0.0. Example: tee 3 at (0.0, 0.0) and tee 2 at (41.2,
                        // -81.5) gives tee 2.
                        if (gps.teeLat3 != 0.0 || gps.teeLon3 != 0.0) {
                            teeBoxLocationList.add(
                                LatLng(
                                    gps.teeLat3 ?: 0.0,
                                    gps.teeLon3 ?: 0.0
                                )
                            )
                        } else {
                            // A null tee 2 value compares unequal to 0.0, so such a pair is taken
                            // with the null as 0.0.
                            if (gps.teeLat2 != 0.0 || gps.teeLon2 != 0.0) {
                                teeBoxLocationList.add(
                                    LatLng(
                                        gps.teeLat2 ?: 0.0,
                                        gps.teeLon2 ?: 0.0
                                    )
                                )
                            } else {
                                teeBoxLocationList.add(
                                    LatLng(
                                        gps.teeLat1 ?: 0.0,
                                        gps.teeLon1 ?: 0.0
                                    )
                                )
                            }
                        }
                    } else {
                        // When either tee 3 value is null, tee 2 is used as is, with a missing
                        // value as 0.0 and no step to tee 1.
                        teeBoxLocationList.add(
                            LatLng(
                                gps.teeLat2 ?: 0.0,
                                gps.teeLon2 ?: 0.0
                            )
                        )
                    }
                }
                if (teeBoxLocationList.isNotEmpty()) {
                    GlobalParams.courseDetailsModel.teeBoxList = teeBoxLocationList
                }
            }
            4 -> {
                teeBoxLocationList.clear()
                courseGpsList.forEach { gps ->
                    if (gps.teeLat4 != null && gps.teeLon4 != null) {
                        if (gps.teeLat4 != 0.0 || gps.teeLon4 != 0.0) {
                            teeBoxLocationList.add(
                                LatLng(
                                    gps.teeLat4 ?: 0.0,
                                    gps.teeLon4 ?: 0.0
                                )
                            )
                        } else {
                            // Same fallback as for tee 3, one level deeper: tee 4, then 3, 2, 1.
                            if (gps.teeLat3 != 0.0 || gps.teeLon3 != 0.0) {
                                teeBoxLocationList.add(
                                    LatLng(
                                        gps.teeLat3 ?: 0.0,
                                        gps.teeLon3 ?: 0.0
                                    )
                                )
                            } else {
                                if (gps.teeLat2 != 0.0 || gps.teeLon2 != 0.0) {
                                    teeBoxLocationList.add(
                                        LatLng(
                                            gps.teeLat2 ?: 0.0,
                                            gps.teeLon2 ?: 0.0
                                        )
                                    )
                                } else {
                                    teeBoxLocationList.add(
                                        LatLng(
                                            gps.teeLat1 ?: 0.0,
                                            gps.teeLon1 ?: 0.0
                                        )
                                    )
                                }
                            }
                        }
                    } else {
                        // When either tee 4 value is null, tee 3 is used as is.
                        teeBoxLocationList.add(
                            LatLng(
                                gps.teeLat3 ?: 0.0,
                                gps.teeLon3 ?: 0.0
                            )
                        )
                    }
                }
                if (teeBoxLocationList.isNotEmpty()) {
                    GlobalParams.courseDetailsModel.teeBoxList = teeBoxLocationList
                }
            }
            else -> {
                // Tee 5 falls back through 4, 3, 2 and 1; when either tee 5 value is null, tee 4
                // is used as is.
                teeBoxLocationList.clear()
                courseGpsList.forEach { gps ->
                    if (gps.teeLat5 != null && gps.teeLon5 != null) {
                        if (gps.teeLat5 != 0.0 || gps.teeLon5 != 0.0) {
                            teeBoxLocationList.add(
                                LatLng(
                                    gps.teeLat5 ?: 0.0,
                                    gps.teeLon5 ?: 0.0
                                )
                            )
                        } else {
                            if (gps.teeLat4 != 0.0 || gps.teeLon4 != 0.0) {
                                teeBoxLocationList.add(
                                    LatLng(
                                        gps.teeLat4 ?: 0.0,
                                        gps.teeLon4 ?: 0.0
                                    )
                                )
                            } else {
                                if (gps.teeLat3 != 0.0 || gps.teeLon3 != 0.0) {
                                    teeBoxLocationList.add(
                                        LatLng(
                                            gps.teeLat3 ?: 0.0,
                                            gps.teeLon3 ?: 0.0
                                        )
                                    )
                                } else {
                                    if (gps.teeLat2 != 0.0 || gps.teeLon2 != 0.0) {
                                        teeBoxLocationList.add(
                                            LatLng(
                                                gps.teeLat2 ?: 0.0,
                                                gps.teeLon2 ?: 0.0
                                            )
                                        )
                                    } else {
                                        teeBoxLocationList.add(
                                            LatLng(
                                                gps.teeLat1 ?: 0.0,
                                                gps.teeLon1 ?: 0.0
                                            )
                                        )
                                    }
                                }
                            }
                        }
                    } else {
                        teeBoxLocationList.add(
                            LatLng(
                                gps.teeLat4 ?: 0.0,
                                gps.teeLon4 ?: 0.0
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
        // Only the first background shape is read.
        backgroundLatLngString = gpsVectorModel?.vectorGPSObject?.background?.shapes?.shape?.get(0)?.points.toString()
        if (backgroundLatLngString != "") {
            // Points come as "lon lat" pairs separated by commas, so index 1 of each pair is
            // latitude. Example: "-81.5 41.2,-81.6 41.3" gives (41.2, -81.5) and (41.3, -81.6).
            val arr = backgroundLatLngString.split(",")
            for (i in arr.indices) {
                val split = arr[i].split(" ")
                backgroundList.add(
                    LatLng(
                        split[1].toDouble(), split[0].toDouble()
                    )
                )
            }
            if (backgroundList.isNotEmpty()) {
                GlobalParams.courseDetailsModel.backgroundList = backgroundList
            }
        }
    }

    private fun addDataToCourseCentralPathList() {
        GlobalParams.centralPathList.clear()
        // Adds one raw points string per hole in hole order; a hole without central path points
        // adds the text "null". Throws when holes are missing.
        gpsVectorModel?.vectorGPSObject?.holes?.hole!!.forEach { holeList ->
            GlobalParams.centralPathList.add(holeList.centralpath?.shapes?.shape?.get(0)?.points.toString())
        }
    }

    private fun addDataPerimeterList() {
        perimeterArrayList.clear()
        // Throws when holes or a hole's perimeter points are missing. Every hole adds a list,
        // empty for an empty points string, so list index matches the hole index used by
        // onStartAutoAdvance.
        gpsVectorModel?.vectorGPSObject?.holes?.hole!!.forEach { holeList ->
            perimeterLatLngString = holeList.perimeter?.shapes?.shape?.get(0)?.points!!
            val latLngList = ArrayList<LatLng>()
            if (perimeterLatLngString != "") {
                val arr: Array<String> =
                    perimeterLatLngString.split(",").toTypedArray()
                for (i in arr.indices) {
                    val split = arr[i].split(" ")
                    latLngList.add(
                        LatLng(
                            split[1].toDouble(), split[0].toDouble()
                        )
                    )
                }
            }
            perimeterArrayList.add(latLngList)
        }
    }

    private fun addDataToGreenCenterList() {
        greenCenterArrayList.clear()

        // A green centre is a single "lon lat" pair; a hole without one throws.
        gpsVectorModel?.vectorGPSObject?.holes?.hole!!.forEach { holeList ->
            val points = holeList.greencenter?.shapes?.shape?.get(0)?.points?.split(" ")
            val location = Location("")
            location.latitude = points?.get(1)?.toDouble()!!
            location.longitude = points[0].toDouble()
            greenCenterArrayList.add(location)
        }
    }

    /**
     * Limits the auto advance range to the current nine holes when the first and the tenth hole
     * share the same green centre.
     */

    private fun setUpHoleTypeBeforeAutoHole() {
        start = holeStart
        end = holeLast

        // Throws when isNineHole is null.
        if (!GlobalParams.courseDetailsModel.isNineHole!!) {
            // Example: holeStart 0, holeLast 18 and a shared green give the range 0 until 9 at
            // index 4, and 9 until 18 at index 12.
            if (holeLast > 9 && isGreenCenterMatch) {
                if (courseCurrentHoleIndex >= 0 && courseCurrentHoleIndex < 9) {
                    start = holeStart
                    end = 9
                } else {
                    start = 9
                    end = holeLast
                }
            }
        }
    }

    /**
     * setUpHoleTypeBeforeAutoHole reads the flag set here, so this has to run after
     * addDataToGreenCenterList and before that method for a shared green to count.
     */
    private fun checkingIsGreenCenterMatch() {
        // Needs at least ten green centres, as index 9 is the tenth hole.
        if (holeLast > 9 && 9 < greenCenterArrayList.size) {
            // Location.distanceTo gives metres, so the first and tenth greens count as one shared
            // green when their centres lie under 15 m apart. The flag is only ever set to true
            // here and is never cleared.
            if (greenCenterArrayList[0].distanceTo(greenCenterArrayList[9]) < 15) {
                isGreenCenterMatch = true
            }
        }
    }

    internal fun onStartAutoAdvance(lat: Double, lon: Double) {

        // Nothing happens until perimeters and auto hole tee boxes have been loaded.
        if (perimeterArrayList.isNotEmpty()) {
            if (autoHoleTeeBoxLocationList.isNotEmpty()) {
                // Acts only while the current index lies in the half-open range start until end
                // set by setUpHoleTypeBeforeAutoHole, and only while the score section is closed.
                if (start <= courseCurrentHoleIndex && end > courseCurrentHoleIndex) {
                    if (!isScoreSectionOpened) {
                        // The first hole skips the totalHole check made for later holes.
                        if (courseCurrentHoleIndex + 1 == 1) {
                            if (!isInThePerimeter(
                                    lat,
                                    lon,
                                    courseCurrentHoleIndex
                                )
                            ) {
                                // Although named distanceToGreenCenter, this is the distance from
                                // the player to the next hole's tee box, taken from the tee 1
                                // list.
                                val distanceToGreenCenter: Float = MyUtils().distanceBetween(
                                    true,
                                    autoHoleTeeBoxLocationList[courseCurrentHoleIndex + 1]?.lat
                                        ?: 0.0,
                                    autoHoleTeeBoxLocationList[courseCurrentHoleIndex + 1]?.lng
                                        ?: 0.0,
                                    lat,
                                    lon
                                ).toFloat()
                                // Advances when the player, already outside the current hole's
                                // perimeter, is within auto_Hole_Distance of the next tee or
                                // inside the next hole's perimeter.
                                if (distanceToGreenCenter <= GlobalParams.Auto_Hole_Distance || isInThePerimeter(
                                        lat,
                                        lon,
                                        courseCurrentHoleIndex + 1
                                    )
                                ) {
                                    // courseCurrentHoleIndex is zero based, so index + 2 is the
                                    // number of the next hole: at index 0 (hole 1) this asks for
                                    // hole 2.
                                    setAutoHole(courseCurrentHoleIndex + 2)
                                }
                            }
                        } else {
                            // The last hole is not advanced automatically.
                            if (!isInThePerimeter(
                                    lat,
                                    lon,
                                    courseCurrentHoleIndex
                                )
                            ) {
                                // courseCurrentHoleIndex + 1 is the current hole number.
                                if (courseCurrentHoleIndex + 1 != GlobalParams.courseDetailsModel.totalHole) {
                                    // Skips when the tee list has no entry for the next hole.
                                    if (courseCurrentHoleIndex + 1 < autoHoleTeeBoxLocationList.size) {
                                        val distanceToGreenCenter: Float = MyUtils().distanceBetween(
                                            true,
                                            autoHoleTeeBoxLocationList[courseCurrentHoleIndex + 1]?.lat
                                                ?: 0.0,
                                            autoHoleTeeBoxLocationList[courseCurrentHoleIndex + 1]?.lng
                                                ?: 0.0,
                                            lat,
                                            lon
                                        ).toFloat()
                                        if (distanceToGreenCenter <= GlobalParams.Auto_Hole_Distance || isInThePerimeter(
                                                lat,
                                                lon,
                                                courseCurrentHoleIndex + 1
                                            )
                                        ) {
                                            setAutoHole(courseCurrentHoleIndex + 2)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private fun setAutoHole(hole: Int) {
        if (isAutoAdvancedEnable) {
            if (GlobalParams.mPlayerPlus2Device != null && GlobalParams.mPlayerPlus2Device!!.isConnectionAvailable(
                    mPlayerPlus2BluetoothGatt
                )
            ) {
                // Only reached when auto-advance is on and the Player Plus2 unit is connected.
                // With score display set to 1, the unit is sent to its scoring screen instead of
                // advancing the hole, once per round.
                if (GlobalParams.mPlayerPlus2Device?.scoredisplay != null && GlobalParams.mPlayerPlus2Device?.scoredisplay == 1) {
                    // isPromptToScoringScreen is set before the write is launched, so later calls
                    // skip the prompt even if the write has not finished yet.
                    if (!GlobalParams.courseDetailsModel.isPromptToScoringScreen) {
                        GlobalParams.courseDetailsModel.isPromptToScoringScreen = true
                        // Pending setting and distance writes are cancelled, and settingsWriting2
                        // is raised so other Player Plus2 writers hold off while the screen jump
                        // is sent.
                        settingWriteJob2?.cancel()
                        writeDistanceJob2?.cancel()
                        settingsWriting2 = true
                        CoroutineScope(Dispatchers.IO).launch {
                            // The 50 ms pauses before and after the write keep it apart from
                            // neighbouring GATT operations. The busy flags are cleared only after
                            // the second pause.
                            delay(50)
                            mPlayerPlus2BluetoothGatt?.let {
                                playerPlusBleWrite2?.writeActionButtonJumpScreen(
                                    it,
                                    5
                                )
                            }
                            delay(50)
                            settingsWriting2 = false
                            isDistanceWriting2 = false
                            isHoleWriting2 = false
                        }
                    }
                } else {
                    // isHoleLoaded is reset so setCurrentHole treats the hole as new and loads it
                    // again.
                    isHoleLoaded = false
                    setCurrentHole(hole, true)
                }
            } else {
                isHoleLoaded = false
                setCurrentHole(hole,true)
            }
        } else {
            // With auto-advance off, the hole never changes here. Only the one-time scoring-screen
            // prompt can be sent.
            if (GlobalParams.mPlayerPlus2Device != null && GlobalParams.mPlayerPlus2Device!!.isConnectionAvailable(
                    mPlayerPlus2BluetoothGatt
                )
            ) {
                if (!isAutoAdvancedEnable) {
                    if (GlobalParams.mPlayerPlus2Device?.scoredisplay != null && GlobalParams.mPlayerPlus2Device?.scoredisplay == 1) {
                        if (!GlobalParams.courseDetailsModel.isPromptToScoringScreen) {
                            GlobalParams.courseDetailsModel.isPromptToScoringScreen = true
                            settingWriteJob2?.cancel()
                            writeDistanceJob2?.cancel()
                            settingsWriting2 = true
                            CoroutineScope(Dispatchers.IO).launch {
                                delay(50)
                                mPlayerPlus2BluetoothGatt?.let {
                                    playerPlusBleWrite2?.writeActionButtonJumpScreen(
                                        it,
                                        5
                                    )
                                }
                                delay(50)
                                settingsWriting2 = false
                                isDistanceWriting2 = false
                                isHoleWriting2 = false
                            }
                        }
                    }
                }
            }
        }
    }

    private fun autoHoleTimerObserve() {
        autoHoleTimerObserver = Observer<Long> {
            setUpAutoHoleTimer(it)
        }.also {
            // observeForever is not bound to a lifecycle. The observer is stored so it can be
            // passed to removeObserver.
            autoHoleTimerLiveData.observeForever(it)
        }
    }

    private fun setUpAutoHoleTimer(totalTime: Long) {
        autoHoleTimer?.cancel()
        // While the autoHoleAdvance setting is on, auto-advance stays disabled until the countdown
        // finishes.
        if (GlobalParams.userSettingModel.autoHoleAdvance) {
            isAutoAdvancedEnable = false
        }
        // Times over 15000 ms collapse the sheet and move straight to courseCurrentHoleIndex + 2
        // before the countdown starts.
        if (totalTime > 1000 * 15) {
            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
            setCurrentHole(courseCurrentHoleIndex + 2, true)
        }
        // The 1000 ms tick does nothing. Only onFinish matters, and it re-enables auto-advance
        // after totalTime ms.
        autoHoleTimer = object : CountDownTimer(totalTime, 1000) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                isAutoAdvancedEnable = true
            }
        }
        if (GlobalParams.userSettingModel.autoHoleAdvance) {
            autoHoleTimer?.start()
        }
    }

    internal fun isInThePerimeter(lat: Double, lon: Double, holeIndex: Int): Boolean {
        // Returns false when no perimeters are loaded or holeIndex is past the end of the list.
        return if (perimeterArrayList.isNotEmpty() && holeIndex < perimeterArrayList.size) {
            val loc = LatLng(lat, lon)
            isInThePolygon(loc, perimeterArrayList[holeIndex])
        } else {
            false
        }
    }

    internal fun isInTheCourse(lat: Double?, lon: Double?): Boolean {
        // Returns false when there is no course outline or either coordinate is null.
        return if (backgroundList.isNotEmpty() && lat != null && lon != null) {
            val loc = LatLng(lat, lon)
            isInThePolygon(loc, backgroundList)
        } else {
            false
        }
    }

    private fun isInThePolygon(latLng: LatLng, list: List<LatLng>): Boolean {
        val poly: MutableList<com.elritor.LatLng> = java.util.ArrayList<com.elritor.LatLng>()
        poly.clear()
        for (gps in list) {
            // Null coordinates become 0.0, both for the polygon points and for the tested point.
            poly.add(com.elritor.LatLng(gps.lat ?: 0.0, gps.lng ?: 0.0))
        }
        // With geodesic set to false, polygon edges are treated as straight lines in Mercator
        // projection rather than great-circle arcs.
        return PolyUtil.containsLocation(latLng.lat ?: 0.0, latLng.lng ?: 0.0, poly, false)
    }

    internal fun navigateToReactNative(writableMap: WritableMap) {
        // The 3D viewer is torn down and released before the event is sent and the activity
        // finishes.
        course3DViewer?.viewer?.removeDistanceMarker()
        course3DViewer?.viewer?.onDestroy()
        course3DViewer = null

        SharedUtils.sendEvent(
            GlobalParams.reactContext,
            "onNativeAction",
            writableMap
        )
        finish()
    }

    private fun initRegisterDialog() {
        registerDialog = Dialog(this).apply {
            setContentView(R.layout.pause_round_dialog_layout)
        }
        // ColorDrawable(0) is fully transparent, so only the layout's own background shows.
        registerDialog?.window?.setBackgroundDrawable(ColorDrawable(0))
        registerDialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        registerDialog?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_DITHER, WindowManager.LayoutParams.FLAG_DITHER
        )

        val okBtn: AppCompatButton? = registerDialog?.findViewById(R.id.btn_ok)
        val cancelBtn: AppCompatButton? = registerDialog?.findViewById(R.id.btn_cancel)
        val heading: TextView? = registerDialog?.findViewById(R.id.h1)

        heading?.text = GlobalParams.languageModel?.to_connect_your
        okBtn?.text = GlobalParams.languageModel?.ok
        cancelBtn?.text = GlobalParams.languageModel?.cancel

        // OK switches the speaker device to mode 1, marks the round as ending, and sends event 304
        // with the round id before leaving this screen.
        okBtn?.setOnClickListener {
            mSpeakerBluetoothGatt?.let {
                playerPlusBleWrite?.changeDeviceMode(it, 1)
            }
            isRoundEnding = true
            val writableMap = Arguments.createMap()
            writableMap.putInt("event", 304)
            writableMap.putString("id", GlobalParams.courseDetailsModel.roundId)
            registerDialog?.dismiss()
            navigateToReactNative(writableMap)
        }
        cancelBtn?.setOnClickListener { registerDialog?.dismiss() }
        // This observer is bound to the activity lifecycle. A repeated signal does not reopen a
        // dialog that is already showing.
        viewerViewModel?.onShowRegisterDialog?.observe(this) {
            if (registerDialog != null && !registerDialog!!.isShowing) {
                registerDialog?.show()
            }
        }
    }

    /**
     * Hides the location marker and raises the renderer's screenshot flag, waits for a frame, then
     * writes the shot as a JPEG named by the current millis into cacheDir.
     */
    private fun captureCourseImage() {
        CoroutineScope(Dispatchers.Main).launch {

            course3DViewer?.viewer?.setAutoZoomEnabled(false)
            course3DViewer?.viewer?.renderer?.screenShot = true
            course3DViewer?.viewer?.setLocationVisible(false)
            // Give the renderer time to produce the screenshot
            delay(50)
            if (course3DViewer?.viewer?.renderer?.courseScreenshot != null) {
                val bitmap =
                    Bitmap.createBitmap(course3DViewer?.viewer?.renderer?.courseScreenshot!!)
                file = File(cacheDir, "${System.currentTimeMillis()}.jpeg")
                file?.createNewFile()

                val bos = ByteArrayOutputStream()
                // A quality of 60 on the 0–100 scale keeps the cached file small.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bos)
                val bitmapdata = bos.toByteArray()

                val fos = FileOutputStream(file!!)
                fos.write(bitmapdata)
                fos.flush()
                fos.close()

            }
            course3DViewer?.viewer?.setLocationVisible(true)
            // Runs even when no screenshot was available, so the file may be null or still point
            // at an earlier capture.
            sendCoursePictureApiCall()

        }
    }

    private fun updateUserHoleVisit(index: Int?) {

        try {
            // Hole entries are read at hole index + 9. Any failure, such as an out-of-range index
            // or a null id, is caught and only logged, so the visit is not recorded.
            if (index != null && (realmRoundDetailsModel?.roundData?.get(index + 9)
                    ?.isHoleVisited == false)
            ) {
                realmDataBaseProvider?.changeIsHoleVisit(
                    realmRoundDetailsModel?._id ?: "",
                    realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex + 9)?._id!!
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onReceiveBroadcastFromViewer() {

        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                try {
                    if (intent?.action == "ViewerTapIntent") {

                        // Fall back to the current hole's tee box when no location is known
                        tapStartLocation = currentLocation ?: Location("").also {

                            // A missing tee-box coordinate becomes 0.0. An out-of-range hole index
                            // throws and is caught below.
                            it.latitude =
                                autoHoleTeeBoxLocationList[courseCurrentHoleIndex].lat ?: 0.0
                            it.longitude =
                                autoHoleTeeBoxLocationList[courseCurrentHoleIndex].lng ?: 0.0

                        }

                        tapStartLocation?.also {
                            it.extras = Bundle().also { bundle ->
                                bundle.putInt("first", 0)
                            }
                        }
                        isTapPresentOnViewer = true

                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // Registered as exported, so this action is accepted from outside the app as well.
        // The export flag exists from API 33 (androidx.core 1.6 has no registerReceiver with flags).
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(
            receiver,
            IntentFilter("ViewerTapIntent"),
            Context.RECEIVER_EXPORTED
        ) else registerReceiver(receiver, IntentFilter("ViewerTapIntent"))
    }

    private fun calculateClubData() {
        if (golfClubModel?.data != null && golfClubModel?.data?.isNotEmpty() == true) {
            // Both lists are cleared first so repeated calls don't duplicate clubs. When data is
            // null or empty they are kept, and the viewer is given the previous list.
            clubDataList.clear()
            clubList.clear()
            golfClubModel?.data!!.forEach { club ->
                if (club.isSelected) {

                    val model = ClubDataModel().also {
                        it.clubTittle = club.title
                        it.clubName = club.short_title
                        it.announcementName = club.announcement_name
                        it.distance = club.distance.roundToInt()
                        it.minDistance = club.distance
                            .toClubMinDistance(club.title).roundToInt()
                        it.maxDistance = club.distance
                            .toClubMaxDistance(club.title).roundToInt()
                    }
                    clubDataList.add(model)
                }

            }
            addClubData(golfClubModel!!)
        }
        course3DViewer?.viewer?.setClubData(clubDataList)
    }

    /*
     * Activity that hosts the React screen alongside a Course3DViewer, a ViewPager2 of sections and a
     * bottom sheet of settings; the sheet, pager and menu list are kept in step by the scorecard
     * observer.
     */

    // Loads the raw JSON file named by the course language code and applies its strings to the UI.
    private fun setUpLanguage() {
        // With no language code the UI keeps its existing texts. If no raw resource has this name,
        // getIdentifier returns 0 and openRawResource throws.
        if (GlobalParams.courseDetailsModel.languageCode != null) {
            val resourceId =
                resources.getIdentifier(GlobalParams.courseDetailsModel.languageCode, "raw", this.packageName)
            // use closes the reader even when reading fails.
            val json = resources.openRawResource(resourceId).bufferedReader().use { it.readText() }
            // The same JSON is parsed into two models, and both are stored globally for other
            // screens.
            val model = MyUtils().getObjectFromJson(json, LanguageModel::class.java)
            val modelExtras = MyUtils().getObjectFromJson(json, LanguageModelExtras::class.java)
            GlobalParams.languageModel = model
            GlobalParams.languageModelExtras = modelExtras
            frontText.setText(model.front)
            middleText.setText(model.middle)
            backText.setText(model.back)
            settingText.setText(model.settings)
            colorModeText.text = model.color_mode
            darkModeText.text = model.dark_mode
            classicModeText.text = model.classic_mode
            lightModeText.text = model.light_mode
            metricsText.text = model.metrics
            chooseYourDistance.text = model.choose_how_your_distances_are_displayed
            approachAssistText.text = model.approach_assist
            dualDistanceText.text = model.dual_distances_with_guide_lines_to_plan_approach_shots
            clubSuggestionText.text = model.club_suggestion
            showClubText.text = model.show_club_recommendations_for_each_distance
            // One off/on pair of strings is shared by every toggle row.
            offText2.text = model.off
            onText2.text = model.on
            offText3.text = model.off
            onText3.text = model.on
            metersText.text = model.meters
            yardsText.text = model.yards
            btnEndRound.text = model.end_round
            btnPauseRound.text = model.pause_round
            tvReportBug.text = model.report_a_problem
            findViewById<RadioButton>(R.id.rd_front_9).text = model.front_9
            findViewById<RadioButton>(R.id.rd_back_9).text = model.back_9
            offText4.text = model.off
            onText4.text = model.on
            offText5.text = model.off
            onText5.text = model.on
            offText6.text = model.off
            onText6.text = model.on
            offText7.text = model.off
            onText7.text = model.on
            offText8.text = model.off
            onText8.text = model.on
            scoreDisplayText.text = model.score_display
            showTotalScoreText.text = model.show_total_score
            flyoverWidgetText.text = model.flyover_widget
            showSideWidgetText.text = model.show_side_widget_for_flyover_and_greenview
            dynamicShortcutsText.text = model.dynamic_shortcuts
            showDynamicShortcutsText.text = model.show_dynamic_shortcut
            autoHoleText.text = model.auto_hole_advance
            autoHoleDescText.text = model.automatically_identify_and_navigate
            incompleteIndicatorText.text = model.missed_score_indicator
            incompleteIndicatorDescText.text = model.highlight_incomplete_holes_with_red_indicators

            // These views are nullable, so a view that is not bound is skipped instead of failing.
            tvFlyoverText?.text = model.flyover
            tvGreenText?.text = model.green_view
            tvhFairway?.text = model.fairway
            tvhGreens?.text = model.greens
            tvhStrokes?.text = model.score
            tvhPutts?.text = model.putts

            btnShortcutTrack?.text = model.track
            btnStartShot?.text = model.start_shot

        }
    }

    private fun addScoreCardHoleSelectListener(){
        viewerViewModel?.onSelectScorecardHoleLiveData?.observe(this, Observer {
            // LiveData values are 1-based hole numbers, while courseCurrentHoleIndex is 0-based.
            // With index 2, a value of 3 means the hole is already current and setCurrentHole is
            // skipped.
            if (it == null || ((courseCurrentHoleIndex + 1) != it)) setCurrentHole(it!!, false)
            // Posted so the scroll runs after the pending layout from the hole change, not before
            // it.
            nsvBottomSheet?.post {
                nsvBottomSheet?.scrollTo(0, 0)
            }

            (0 until menuItemList.size).forEach {
                menuItemList[it].isClicked = false
            }

            // Score section counts as opened only when it was already showing with the sheet expanded
            isScoreSectionOpened = !isPreviousHole && viewPager?.currentItem == 1 && bottomSheetBehavior?.state == 3
            // Pager page 1 and menuItemList[1] must be the same section, and the list needs at
            // least two items by this point.
            viewPager?.setCurrentItem(1, true)
            menuItemList[1].isClicked = true
            selectMenuAdapter?.notifyDataSetChanged()
        })
    }
    override fun onPause() {
        // Cancels pending work before the running flag is cleared, so callers checking the flag
        // see the paused state.
        activityJob?.cancel()
        isActivityRunning = false
        // Leaves the sheet at state 4, so the next score selection is not seen as already opened
        // with state 3.
        bottomSheetBehavior?.state = 4
        // Sets the renderer pause flag only when the viewer and renderer both exist and the flag
        // is not already true.
        if (course3DViewer?.viewer != null && course3DViewer?.viewer?.renderer != null && course3DViewer?.viewer?.renderer?.isActivityPause != true) {
            course3DViewer?.viewer?.renderer?.isActivityPause = true
        }
        // The superclass call comes last, after local work is stopped.
        super.onPause()
    }

    // Resume and destroy handling of the course map: resumes the 3D viewer's renderer after a delay,
    // updates the battery-restriction button, and releases the viewer, media, service, observers
    // and Bluetooth connections.

    override fun onResume() {
        // The renderer is un-paused two seconds after resume, not at once; lifecycleScope cancels
        // this job if the activity is destroyed before the delay ends.
        activityJob = lifecycleScope.launch {
            delay(2000)
            // isActivityRunning only becomes true after the delay, so during those two seconds it
            // keeps its previous value.
            isActivityRunning = true
            if (course3DViewer != null && course3DViewer?.viewer != null)
                if (course3DViewer?.viewer?.renderer?.isActivityPause == true) {
                    course3DViewer?.viewer?.renderer?.isActivityPause = false
                }
        }

        // The button shows while the app is still under battery optimization and hides once it is
        // exempt; nothing happens if the button was never assigned.
        if (!isIgnoreBatteryOptimization()) {
            if (btnBatteryRestricted != null && btnBatteryRestricted?.visibility != View.VISIBLE)
                btnBatteryRestricted?.visibility = View.VISIBLE
        } else {
            if (btnBatteryRestricted != null && btnBatteryRestricted?.visibility == View.VISIBLE)
                btnBatteryRestricted?.visibility = View.GONE
        }
        if(serialNo!=null)
        {
            removeFleetDevices()
        }
        super.onResume()

    }

    override fun onDestroy() {
        // The static instance is cleared first so it does not keep a destroyed activity reachable.
        instance = null
        BleReactModule.isOngoingRoundAvailable = false
        super.onDestroy()
        locationJob?.cancel()
        SocketManager.disconnect()
        BleReactModule.finishCallback = null
        GlobalParams.centralPathList.clear()
        isLocationFunctionExecuting = true
        isViewerLoaded = false
        isHoleLoaded = false
        realmRoundDetailsModel = null
        course3DViewer?.viewer?.onDestroy()
        // Stop, then reset, then release; after release the player cannot be reused, and the field
        // still points to it.
        mediaPlayer?.stop()
        mediaPlayer?.reset()
        mediaPlayer?.release()
        // serviceIntent is still null when the screen closes before the location service starts.
        if (serviceIntent != null) stopService(serviceIntent)

        // These devices are process-wide and would otherwise keep this round's references after
        // the activity is gone.
        GlobalParams.mPlayerPlusDevice=null
        GlobalParams.mPlayerPlus2Device=null
        GlobalParams.mRingerDevice=null
        GlobalParams.mPlayerGoDevice=null
        GlobalParams.mPlayMakerDevice=null

        autoHoleTimer?.cancel()
        // Each observer is removed only if it was created; a null view model skips its removals.
        observer?.let { LocationUpdateService.liveData.removeObserver(it) }

        serviceObserver?.let { viewerViewModel?.onServiceDiscoveredLiveData?.removeObserver(it) }
        autoHoleTimerObserver?.let { autoHoleTimerLiveData.removeObserver(it) }

        scoreUpdateObserver?.let { viewerViewModel?.scoreUpdateLiveData?.removeObserver(it) }
        bleWriteObserver?.let { viewerViewModel?.onCharacteristicWriteCompleteLiveData?.removeObserver(it) }
        bleCharacterChangeObserver?.let { viewerViewModel?.onCharacteristicChangedLiveData?.removeObserver(it) }
        reconnectObserver?.let { viewerViewModel?.deviceReconnectLiveData?.removeObserver(it) }

        // GATT connections are only disconnected, not closed, and only when no round end is in
        // progress and BLUETOOTH_CONNECT is granted.
        if (!isRoundEnding) {
            if (ActivityCompat.checkSelfPermission(
                    this,
                    Manifest.permission.BLUETOOTH_CONNECT
                ) == PackageManager.PERMISSION_GRANTED
            ) {

                mSpeakerBluetoothGatt?.disconnect()
                mRingerBluetoothGatt?.disconnect()
                mSpeakerGoBluetoothGatt?.disconnect()
            }
        }
        // This only requests a collection; the runtime may ignore it.
        Runtime.getRuntime().gc()
    }

    // Stops any current audio and speaks a summary of the device data,
    // chosen by the device's announcement type.
    private fun startTtsForPlayerPlus(device: DeviceDetailsModel.Device?, dataModel: DeviceCourseDataModel?) {

        // Only one announcement may run at a time, so a pending one is cancelled before the new
        // one starts.
        ttsJob?.cancel() // Cancel previous job, if any
        ttsJob = CoroutineScope(Dispatchers.IO).launch {
            // Any clip still playing is stopped and reset so it does not overlap the spoken
            // message.
            if (mediaPlayer?.isPlaying == true) {

                mediaPlayer?.stop()
                mediaPlayer?.reset()
            }
            if (myTtsUtils?.isTtsActive() == true) {
                myTtsUtils?.stopTts()
            }
            if (device != null) {
                // The language is set only when a device is given, and that device's language must
                // then be non-null.
                myTtsUtils?.setUpTTsLanguage(device.language!!)
            }
            // Announcement types not listed below, and a null device, fall back to the front,
            // center and back summary.
            var message = "Front ${dataModel?.front} Center ${dataModel?.center} ${device?.deviceUnit} Back ${dataModel?.back}"
            when (device?.announcementType) {
                1 -> {
                    message = "Center ${dataModel?.center} ${device?.deviceUnit}"
                }

                2 -> {
                    // Club lookup takes meters, so a yard distance is converted before matching a
                    // club.
                    var clubDetails: String? = dataModel?.let { it.center.getUserClub(clubDataList) }
                    if (device?.deviceUnit == "yards") {
                        clubDetails = dataModel?.let { it.center.toMeters().getUserClub(clubDataList) }
                    }
                    message = if (clubDetails != "") {
                        "Center ${dataModel?.center} ${device?.deviceUnit} , ${clubDetails}"
                    } else {
                        "Center ${dataModel?.center} ${device?.deviceUnit} , ${"No Club"}"
                    }
                }

                3 -> {
                    var userClub = dataModel?.let { it.center.getUserClub(clubDataList) } ?: ""
                    if (device?.deviceUnit == "yards") {
                        userClub = dataModel?.let { it.center.toMeters().getUserClub(clubDataList) } ?: ""
                    }
                    message = if (userClub == "") {

                        "No Club"
                    } else
                        userClub
                }

                4 -> {
                    message = "Driving Distance ${(dataModel?.drivingDistance)} ${device?.deviceUnit}"
                }

                5 -> {
                    var playerStrokes: Int = 0
                    var playerPar: Int = 0
                    // Only completed holes count, and a missing stroke or par adds 0.
                    realmRoundDetailsModel?.roundData?.forEach {
                        if (it.isCompleted == true) {
                            playerStrokes += it.strokes ?: 0
                            playerPar += it.par ?: 0
                        }
                    }
                    // With 40 strokes over holes of par 36 this is 4, read as "4 over par". With
                    // 34 it is -2, read as "2 under par".
                    val totalScore = playerStrokes - playerPar
                    // Zero strokes means no completed hole has a score yet.
                    message = if (playerStrokes == 0) {
                        "No Score"
                    } else if (totalScore > 0) {
                        "Current Score - $totalScore over par"
                    } else if (totalScore < 0) {
                        "Current Score - ${totalScore * -1} under par"
                    } else {
                        "Current Score - Even par"
                    }
                }

                6 -> {
                    // Types 6 and 7 apply only to player_p2; other devices keep the default
                    // message. The slug must exactly match a DeviceSlug name.
                    if (DeviceSlug.valueOf(device?.slug!!) == DeviceSlug.player_p2) {
                        val playedTime = realmRoundDetailsModel?.createdAt.calculateTime()
                        // Hours are spoken only when at least one has passed, otherwise just
                        // minutes.
                        message = if (playedTime.first > 0) {
                            "${playedTime.first} hours and ${playedTime.second} minutes"
                        } else {
                            "${playedTime.second} minutes"
                        }
                    }
                }

                7 -> {
                    if (DeviceSlug.valueOf(device?.slug!!) == DeviceSlug.player_p2) {
                        // Four slots of type and distance joined by commas, with a missing value
                        // left empty, e.g. ",0,,0,,0,,0" when nothing is set.
                        val hazardDetails = StringBuilder()
                        hazardDetails.append(
                            dataModel?.hazardType1?.let { it.getFullForm() } ?: ""
                        ).append(",").append(dataModel?.hazard1 ?: "").append(",")
                            .append(dataModel?.hazardType2?.let { it.getFullForm() } ?: "")
                            .append(",").append(dataModel?.hazard2 ?: "").append(",")
                            .append(dataModel?.hazardType3?.let { it.getFullForm() } ?: "")
                            .append(",").append(dataModel?.hazard3 ?: "").append(",")
                            .append(dataModel?.hazardType4?.let { it.getFullForm() } ?: "")
                            .append(",").append(dataModel?.hazard4 ?: "")

                        // Only separators and zero distances means there is no hazard to announce
                        message = if (hazardDetails.toString().trim(',').replace(",", "")
                                .replace("0", "").isBlank()
                        ) {
                            "No Hazard"
                        } else {
                            hazardDetails.toString()
                        }
                    }
                }
            }
            // Music state is read just before speaking so it reflects what is playing at
            // announcement time.
            myTtsUtils?.isMusicPlaying = myTtsUtils?.audioManager?.isMusicActive ?: false
            myTtsUtils?.say(message)
        }
    }

    /**
     * Copies hazard names and icons for the current hole into both device models. Each of the four
     * slots is handled the same way, and both models always end up with identical values.
     */
    private fun setHazardIconToDataModel() {
        // The bounds check makes this a no-op when the list is empty or the index is out of range,
        // so the models keep whatever they held before.
        if (courseGpsList.isNotEmpty() && courseCurrentHoleIndex < courseGpsList.size && courseCurrentHoleIndex > -1) {
            // A null name clears both the type and the icon, so a hole with fewer hazards doesn't
            // keep the previous hole's entries.
            if (courseGpsList[courseCurrentHoleIndex].customName1 != null) {
                playerPlusCourseDataModel?.hazardType1 =
                    courseGpsList[courseCurrentHoleIndex].customName1 ?: ""
                // Zero or negative icon values are stored as 0. For example, -1 becomes 0 and 3
                // stays 3.
                playerPlusCourseDataModel?.hazardIcon1 =
                    if ((courseGpsList[courseCurrentHoleIndex].customName1?.toHazardIconValue()
                            ?: 0) > 0
                    ) {
                        (courseGpsList[courseCurrentHoleIndex].customName1?.toHazardIconValue()
                            ?: 0)
                    } else {
                        0
                    }
                playerPlus2CourseDataModel?.hazardType1 =
                    courseGpsList[courseCurrentHoleIndex].customName1 ?: ""
                playerPlus2CourseDataModel?.hazardIcon1 =
                    if ((courseGpsList[courseCurrentHoleIndex].customName1?.toHazardIconValue()
                            ?: 0) > 0
                    ) {
                        (courseGpsList[courseCurrentHoleIndex].customName1?.toHazardIconValue()
                            ?: 0)
                    } else {
                        0
                    }
            } else {
                playerPlusCourseDataModel?.hazardType1 = ""
                playerPlusCourseDataModel?.hazardIcon1 = 0
                playerPlus2CourseDataModel?.hazardType1 = ""
                playerPlus2CourseDataModel?.hazardIcon1 = 0
            }

            if (courseGpsList[courseCurrentHoleIndex].customName2 != null) {
                playerPlusCourseDataModel?.hazardType2 =
                    courseGpsList[courseCurrentHoleIndex].customName2 ?: ""
                playerPlusCourseDataModel?.hazardIcon2 =
                    if ((courseGpsList[courseCurrentHoleIndex].customName2?.toHazardIconValue()
                            ?: 0) > 0
                    ) {
                        (courseGpsList[courseCurrentHoleIndex].customName2?.toHazardIconValue()
                            ?: 0)
                    } else {
                        0
                    }
                playerPlus2CourseDataModel?.hazardType2 =
                    courseGpsList[courseCurrentHoleIndex].customName2 ?: ""
                playerPlus2CourseDataModel?.hazardIcon2 =
                    if ((courseGpsList[courseCurrentHoleIndex].customName2?.toHazardIconValue()
                            ?: 0) > 0
                    ) {
                        (courseGpsList[courseCurrentHoleIndex].customName2?.toHazardIconValue()
                            ?: 0)
                    } else {
                        0
                    }
            } else {
                playerPlusCourseDataModel?.hazardType2 = ""
                playerPlusCourseDataModel?.hazardIcon2 = 0
                playerPlus2CourseDataModel?.hazardType2 = ""
                playerPlus2CourseDataModel?.hazardIcon2 = 0
            }

            if (courseGpsList[courseCurrentHoleIndex].customName3 != null) {
                playerPlusCourseDataModel?.hazardType3 =
                    courseGpsList[courseCurrentHoleIndex].customName3 ?: ""
                playerPlusCourseDataModel?.hazardIcon3 =
                    if ((courseGpsList[courseCurrentHoleIndex].customName3?.toHazardIconValue()
                            ?: 0) > 0
                    ) {
                        (courseGpsList[courseCurrentHoleIndex].customName3?.toHazardIconValue()
                            ?: 0)
                    } else {
                        0
                    }
                playerPlus2CourseDataModel?.hazardType3 =
                    courseGpsList[courseCurrentHoleIndex].customName3 ?: ""
                playerPlus2CourseDataModel?.hazardIcon3 =
                    if ((courseGpsList[courseCurrentHoleIndex].customName3?.toHazardIconValue()
                            ?: 0) > 0
                    ) {
                        (courseGpsList[courseCurrentHoleIndex].customName3?.toHazardIconValue()
                            ?: 0)
                    } else {
                        0
                    }
            } else {
                playerPlusCourseDataModel?.hazardType3 = ""
                playerPlusCourseDataModel?.hazardIcon3 = 0
                playerPlus2CourseDataModel?.hazardType3 = ""
                playerPlus2CourseDataModel?.hazardIcon3 = 0
            }

            if (courseGpsList[courseCurrentHoleIndex].customName4 != null) {
                playerPlusCourseDataModel?.hazardType4 =
                    courseGpsList[courseCurrentHoleIndex].customName4 ?: ""
                playerPlusCourseDataModel?.hazardIcon4 =
                    if ((courseGpsList[courseCurrentHoleIndex].customName4?.toHazardIconValue()
                            ?: 0) > 0
                    ) {
                        (courseGpsList[courseCurrentHoleIndex].customName4?.toHazardIconValue()
                            ?: 0)
                    } else {
                        0
                    }
                playerPlus2CourseDataModel?.hazardType4 =
                    courseGpsList[courseCurrentHoleIndex].customName4 ?: ""
                playerPlus2CourseDataModel?.hazardIcon4 =
                    if ((courseGpsList[courseCurrentHoleIndex].customName4?.toHazardIconValue()
                            ?: 0) > 0
                    ) {
                        (courseGpsList[courseCurrentHoleIndex].customName4?.toHazardIconValue()
                            ?: 0)
                    } else {
                        0
                    }
            } else {
                playerPlusCourseDataModel?.hazardType4 = ""
                playerPlusCourseDataModel?.hazardIcon4 = 0
                playerPlus2CourseDataModel?.hazardType4 = ""
                playerPlus2CourseDataModel?.hazardIcon4 = 0
            }
        }
    }

    /**
     * Builds and speaks one distance announcement for the PlayerGo device, replacing any
     * announcement still in progress.
     */
    private fun startTtsForPlayerGo() {
        // Cancelling the previous job keeps quick repeated calls from speaking over each other.
        ttsJob?.cancel()
        ttsJob = CoroutineScope(Dispatchers.IO).launch {
            // Playback is stopped and reset before the announcement, so it never plays under the
            // speech.
            if (mediaPlayer != null && (mediaPlayer?.isPlaying == true)) {
                mediaPlayer?.stop()
                mediaPlayer?.reset()
            }
            if (myTtsUtils != null && myTtsUtils?.isTtsActive() == true) {
                myTtsUtils?.stopTts()
            }
            // The language is set only when a device is present; a null language code falls back
            // to "en_us".
            if (GlobalParams.mPlayerGoDevice != null) {
                myTtsUtils?.setUpTTsLanguage(
                    GlobalParams.courseDetailsModel.languageCode ?: "en_us"
                )
            }

            // This center-only text is what gets spoken when the announcement type is null,
            // unmatched, or type 3 whose guard fails.
            var speakText: String =
                "Center ${getDeviceUnitDistance(center, GlobalParams.mPlayerGoDevice)} ${GlobalParams.mPlayerGoDevice?.deviceUnit}"
            // Without a subscription the device's announcement type is overwritten with 1. The
            // change stays on the shared device object, not just this call.
            if (GlobalParams.courseDetailsModel.isSubscriptionAvailable==false) {
                GlobalParams.mPlayerGoDevice?.announcementType = 1
            }
            // The spoken text depends on the device's announcement type
            when (GlobalParams.mPlayerGoDevice?.announcementType) {
                // The unit word follows only the center value, e.g. "Front 120 Center 135 yards
                // Back 150".
                1 -> {
                    speakText =
                        "Front ${
                            getDeviceUnitDistance(
                                front,
                                GlobalParams.mPlayerGoDevice
                            )
                        }" + " Center ${
                            getDeviceUnitDistance(
                                center,
                                GlobalParams.mPlayerGoDevice
                            )
                        }" + " ${GlobalParams.mPlayerGoDevice?.deviceUnit}" + " Back ${
                            getDeviceUnitDistance(
                                back,
                                GlobalParams.mPlayerGoDevice
                            )
                        }"
                }

                // Speaks the center distance plus the club picked for that distance.
                2 -> {
                    var clubvalue =
                        getDeviceUnitDistance(
                                center,
                                GlobalParams.mPlayerGoDevice
                            ).getUserClub(
                            clubDataList
                        )

                    // For "yards" the club is looked up again with the distance converted to
                    // meters, and the first lookup result is discarded.
                    if (GlobalParams.mPlayerGoDevice?.deviceUnit == "yards") {
                        clubvalue = getDeviceUnitDistance(center, GlobalParams.mPlayerGoDevice).toMeters().getUserClub(
                            clubDataList
                        )
                    }

                    // An empty club string means no club matched, and the text says "No Club"
                    // instead.
                    if (clubvalue != "") {
                        speakText =
                            "Center ${
                                getDeviceUnitDistance(
                                    center,
                                    GlobalParams.mPlayerGoDevice
                                )
                            }" + " ${GlobalParams.mPlayerGoDevice?.deviceUnit}" + " , " + clubvalue
                    } else {
                        speakText =
                            "Center ${
                                getDeviceUnitDistance(
                                    center,
                                    GlobalParams.mPlayerGoDevice
                                )
                            }" + " ${GlobalParams.mPlayerGoDevice?.deviceUnit}" + " , No Club"
                    }
                }

                3 -> {
                    // The guard checks only the current position and the tee-box list bounds. The
                    // spoken value is the drivingDistance field, rounded to the nearest whole
                    // number.
                    if (currentLocation != null && teeBoxLocationList.isNotEmpty() && courseCurrentHoleIndex < teeBoxLocationList.size) {
                        speakText =
                            "Driving Distance ${
                                drivingDistance.roundToInt()
                            } ${GlobalParams.mPlayerGoDevice?.deviceUnit}"
                    }
                }

                4 -> {
                    // Unlike type 2, this passes the raw center value rather than the device-unit
                    // distance. The result is the club name alone.
                    var clubvalue = center.getUserClub(clubDataList)
                    if (GlobalParams.mPlayerGoDevice?.deviceUnit == "yards") {
                        clubvalue = center.toMeters().getUserClub(clubDataList)
                    }
                    speakText = clubvalue ?: ""
                    if (speakText == "") {
                        speakText = "No Club"
                    }
                }
            }
            // Reports whether other audio is playing just before speaking. The non-null assertions
            // run only after the null check on audioManager passes.
            myTtsUtils?.isMusicPlaying = (
                myTtsUtils?.audioManager != null && (myTtsUtils!!.audioManager!!.isMusicActive)
            )
            myTtsUtils?.say(speakText)
        }
    }

    private fun onScoreUpdateListener() {
        scoreUpdateObserver = Observer {
            realmRoundDetailsModel = it
            if (it != null) {
                // The current hole's row in roundData sits 9 past courseCurrentHoleIndex, while
                // parData (used below) takes the index directly. For example, index 0 reads
                // roundData[9] and parData[0].
                realmRoundDataModel = it.roundData?.get(courseCurrentHoleIndex + 9)
                // Every total is rebuilt from the full round on each update, so the counters
                // restart at zero.
                totalScore = 0
                totalHoleCompleted = it.totalHoleCompleted
                avgScore = 0
                totalLoggedClub = 0
                totalHoleVisited = 0

                var isAnyHoleComplete = false
                // Throws if roundData is null. Completed holes must also have non-null par,
                // strokes and, for the current hole, allShots.
                for (i in realmRoundDetailsModel?.roundData?.indices!!) {
                    if (realmRoundDetailsModel?.roundData?.get(i)?.isCompleted == true) {
                        val par = realmRoundDetailsModel?.roundData?.get(i)!!.par!!
                        avgScore += realmRoundDetailsModel?.roundData?.get(i)!!.strokes!! - par
                        totalScore += realmRoundDetailsModel?.roundData?.get(i)?.strokes ?: 0
                        isAnyHoleComplete = true
                    }
                    // The current hole counts as visited only once it is completed. Other holes
                    // count as soon as isHoleVisited is set.
                    if (courseCurrentHoleIndex + 9 == i) {
                        if (realmRoundDetailsModel?.roundData?.get(i)?.isCompleted == true) {
                            totalHoleVisited++
                        }
                        val shotCount = realmRoundDetailsModel?.roundData?.get(i)?.allShots?.size!!
                        if (shotCount > 0) {
                            totalLoggedClub = shotCount
                        }
                    } else {
                        val isHoleVisited = realmRoundDetailsModel?.roundData?.get(i)?.isHoleVisited?:false
                        if (isHoleVisited) {
                            totalHoleVisited++
                        }
                    }

                }

                // With no completed hole, the header keeps whatever text it already had.
                if (isAnyHoleComplete) {
                    var averageScoreText = "$avgScore"
                    // Par-relative formatting: 0 shows "E", +4 shows "+4", anything above 99 shows
                    // "+99", and -3 shows "-3".
                    averageScoreText = when {
                        avgScore == 0 -> "E"
                        avgScore > 0 -> {
                            val signStrAvgScore = "+"
                            val finalScore = if (avgScore <= 99) avgScore else 99
                            "$signStrAvgScore${finalScore}"
                        }
                        else -> {
                            averageScoreText
                        }
                    }
                    tvHeaderCalculatedScore?.setText(averageScoreText)
                }

                tvTotalScore?.setText(totalScore.toString())
                tvTotalPutts?.setText(realmRoundDetailsModel?.totalPutts.toString())
                tvCenterFairway?.setText("${realmRoundDetailsModel?.total_fairwayCenter?.roundToInt()}%")
                tvCenterGreens?.setText("${realmRoundDetailsModel?.approach_position_green_percentage?.roundToInt()}%")
                tvHeaderTotalScore?.setText(if (totalScore == 0) "--" else totalScore.toString())

                // Shows the next shot number (logged shots + 1), and only inside the course. With
                // no location, the text is left unchanged.
                currentLocation?.apply {
                    if (isInTheCourse(latitude, longitude)) {
                        tvTotalLogClub?.setText("${totalLoggedClub + 1}")
                    }else{
                        tvTotalLogClub?.setText("--")
                    }
                }

                mSpeakerBluetoothGatt?.apply {
                    writeAvgScore()
                }
                mPlayerPlus2BluetoothGatt?.apply {
                    writeAvgScore2()
                }

                strokes = realmRoundDataModel?.strokes ?: 0
                CombineScoreFragment.putts = realmRoundDataModel?.putts ?: 0
                // With no strokes recorded, the hole defaults to par. Putts default to 2, or 0
                // when par is 0.
                if (strokes == 0) {
                    strokes = parData[courseCurrentHoleIndex]
                    if (strokes > 0)
                        CombineScoreFragment.putts = 2
                    else
                        CombineScoreFragment.putts = 0

                }
                // Tag 0 shows strokes; any other tag shows putts.
                if (btnScoreShortcut?.tag == 0) {
                    tvHoleStrokes?.setText(strokes.toString())
                } else {
                    tvHoleStrokes?.setText(CombineScoreFragment.putts.toString())
                }
                addDataToLeaderBoardSectionForUser(realmRoundDetailsModel!!)

                // With no radio button checked, the summary list is not refiltered.
                when (rgScorecardHoleType?.checkedRadioButtonId) {
                    R.id.rd_front9 -> {
                        filterSummeryList(0, 9)
                    }

                    R.id.rd_back9 -> {
                        filterSummeryList(9, 18)
                    }

                    R.id.rd_all_holes -> {
                        filterSummeryList(0, 18)
                    }

                }
                setUpPar(courseCurrentHoleIndex)
                setUpScoreWidgetUI()

            }
        }
        // observeForever is not tied to the activity lifecycle, so the observer stays registered
        // until it is removed.
        viewerViewModel?.scoreUpdateLiveData?.observeForever(scoreUpdateObserver!!)
    }

    @OptIn(DelicateCoroutinesApi::class)
    internal fun writeAvgScore() {
        // Only the newest write sequence should run, so the pending one is cancelled first.
        writeAvgScoreJob?.cancel()

        // avgScore, totalScore and totalHoleVisited are read when each write runs, not when the
        // job is launched.
        writeAvgScoreJob = GlobalScope.launch(Dispatchers.IO) {
            try {
                mSpeakerBluetoothGatt?.apply {
                    playerPlusBleWrite?.writeScore(this, avgScore)
                }
                // Spaces the three writes 50 ms apart so they are not issued back to back on one
                // GATT connection.
                delay(50)
                mSpeakerBluetoothGatt?.apply {
                    playerPlusBleWrite?.writeTotalScore(
                        this,
                        totalScore
                    )
                }
                delay(50)
                mSpeakerBluetoothGatt?.apply {
                    playerPlusBleWrite?.writeHoleCompleted(
                        this,
                        totalHoleVisited
                    )
                }
                delay(50)

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // Course map activity: the companion helper that brings the activity to the front, the delayed
    // BLE score writes, and the observers that register for service discovery and characteristic
    // write completion.

    // Sends the round summary to the PlayerPlus2, pausing between the BLE writes
    fun writeAvgScore2() {
        // Cancelling the previous job first keeps two summaries from interleaving their writes on
        // the same connection; only the latest call keeps writing.
        writeAvgScoreJob2?.cancel()
        writeAvgScoreJob2 = GlobalScope.launch(Dispatchers.IO) {
            try {
                // These per-hole lists shadow the `strokes` field inside this coroutine, so the
                // field is neither read nor changed here.
                val strokes = ArrayList<Int>()
                val putts = ArrayList<Int>()

                if (realmRoundDetailsModel != null) {
                    // If `roundData` is null, `!!` throws inside the try, so the job stops before
                    // any write is sent.
                    for (holeNo in realmRoundDetailsModel?.roundData?.indices!!) {
                        // A hole without a value is sent as 0, so both lists always have one entry
                        // per element of `roundData`.
                        strokes.add(realmRoundDetailsModel?.roundData?.get(holeNo)?.strokes ?: 0)
                        putts.add(realmRoundDetailsModel?.roundData?.get(holeNo)?.putts ?: 0)
                    }
                }

                // When the connection is null every write is skipped, but the pauses still run, so
                // the job takes about 330 ms either way.
                mPlayerPlus2BluetoothGatt?.let {
                    playerPlusBleWrite2?.writeScore(
                        it,
                        avgScore
                    )
                }
                // The pauses space out the writes, because a GATT connection handles one pending
                // operation at a time and a write issued too early can fail.
                delay(50)

                mPlayerPlus2BluetoothGatt?.let {
                    playerPlusBleWrite2?.writeTotalScore(
                        it,
                        totalScore
                    )
                }
                delay(50)

                mPlayerPlus2BluetoothGatt?.let {
                    playerPlusBleWrite2?.writeHoleCompleted(
                        it,
                        totalHoleVisited
                    )
                }
                delay(50)

                mPlayerPlus2BluetoothGatt?.let {
                    playerPlusBleWrite2?.writeStrokesData(
                        it,
                        strokes
                    )
                }
                // The stroke and putt lists get a longer pause than the single-value writes before
                // the next write.
                delay(90)

                mPlayerPlus2BluetoothGatt?.let {
                    playerPlusBleWrite2?.writePuttsData(
                        it,
                        putts
                    )
                }
                delay(90)

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    fun bleWriteFirstTime(mBluetoothGatt: BluetoothGatt, device: DeviceDetailsModel.Device?) {
        GlobalScope.launch(Dispatchers.IO) {
            bleWriteFirstTimeBody(device, mBluetoothGatt)
        }
    }

    private fun onServiceDiscovered() {
        serviceObserver = Observer { connectionModel: DeviceConnectionGattModel ->

            if(connectionModel.status == BluetoothProfile.STATE_CONNECTED) {
                // A new connected event cancels any discovery work still running, so only the
                // latest connection's body completes.
                serviceDiscoveredJob?.cancel()
                try {
                    serviceDiscoveredJob = GlobalScope.launch(Dispatchers.Main) {
                        initServicesAndWrite()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
        // `observeForever` is not tied to a lifecycle, so the observer stays registered until
        // removed; with no view model nothing is registered.
        viewerViewModel?.onServiceDiscoveredLiveData?.observeForever(serviceObserver!!)
    }

    private fun onWriteCompleteListener() {
        bleWriteObserver = Observer { writeCompleteDataModel: BleWriteCompleteModel ->
            when(writeCompleteDataModel.character.uuid){
                UUID.fromString(PlayerPlusBleWrite.HoleWriteCharacterUUID) -> {
                    // The device address is compared with the stored `androidSerialNumber`, and
                    // the first device is checked before the second.
                    if(writeCompleteDataModel.bluetoothGatt?.device?.address == com.jalsano.data.GlobalParams.mPlayerPlusDevice?.androidSerialNumber) {
                        isHoleWriteCompleted = true
                    } else if (writeCompleteDataModel.bluetoothGatt?.device?.address == com.jalsano.data.GlobalParams.mPlayerPlus2Device?.androidSerialNumber){
                        isHoleWriteCompleted2 = true
                    }
                }
                UUID.fromString(PlayerPlusBleWrite.DeviceModeChangeWriteCharacterUUID)->{
                    if(writeCompleteDataModel.bluetoothGatt?.device?.address == com.jalsano.data.GlobalParams.mPlayerPlusDevice?.androidSerialNumber) {
                        isModeWriteCompleted = true
                    } else if (writeCompleteDataModel.bluetoothGatt?.device?.address == com.jalsano.data.GlobalParams.mPlayerPlus2Device?.androidSerialNumber){
                        isModeWriteCompleted2 = true
                    }
                }
                UUID.fromString(PlayerPlusBleWrite.PARWriteCharacterUUID)->{
                    if(writeCompleteDataModel.bluetoothGatt?.device?.address == com.jalsano.data.GlobalParams.mPlayerPlusDevice?.androidSerialNumber) {
                        isParWriteCompleted = true
                    } else if (writeCompleteDataModel.bluetoothGatt?.device?.address == com.jalsano.data.GlobalParams.mPlayerPlus2Device?.androidSerialNumber){
                        isParWriteCompleted2 = true
                    }
                }
                UUID.fromString(PlayerPlusBleWrite.HCPWriteCharacterUUID)->{
                    if(writeCompleteDataModel.bluetoothGatt?.device?.address == com.jalsano.data.GlobalParams.mPlayerPlusDevice?.androidSerialNumber) {
                        isHcpWriteCompleted = true
                    } else if (writeCompleteDataModel.bluetoothGatt?.device?.address == com.jalsano.data.GlobalParams.mPlayerPlus2Device?.androidSerialNumber){
                        isHcpWriteCompleted2 = true
                    }
                }
            }
        }
        // These flags are only ever set to true here, never reset.
        viewerViewModel?.onCharacteristicWriteCompleteLiveData?.observeForever(bleWriteObserver!!)
    }

    private fun onCharacteristicChangeListener() {

        bleCharacterChangeObserver = Observer {
            if (it.uuid == PlayerPlusBleWrite.HoleWriteCharacterUUID.lowercase()) {
                try {
                    // the device sends the hole number plus 9
                    var newHoleNumber = it.value[0] - 9

                    // courseCurrentHoleIndex is zero-based and newHoleNumber is one-based, so a
                    // hole already on screen is ignored. For example, byte 12 gives hole 3, which
                    // is skipped when the index is 2.
                    when {
                        newHoleNumber != courseCurrentHoleIndex + 1 -> {
                            when {
                                // Only holes from holeStart + 1 through holeLast are accepted. The
                                // byte is signed, so raw values from 128 upward come out negative
                                // and fail this check.
                                newHoleNumber <= holeLast && holeStart + 1 <= newHoleNumber -> {
                                    setCurrentHole(
                                        newHoleNumber,
                                        isSaveScore = false
                                    )
                                }
                            }
                        }
                    }
                } catch (exp: Exception) {
                    // An empty value array throws on value[0] and ends up here, leaving the
                    // current hole unchanged.
                    exp.printStackTrace()
                }

            } else if (it.uuid == PlayerPlusBleWrite.SinglePressCharacterUUID.lowercase()) {
                when {
                    it.value[0] == 0.toByte() -> {   // short press
                        if (isViewerLoaded) {
                            nsvBottomSheet?.scrollTo(0, 0)
                            bottomSheetBehavior?.state = 4

                            var getCurrentUserRoundDetails =
                                realmDataBaseProvider?.getCurrentUserRoundDetails(
                                    GlobalParams.courseDetailsModel.userId
                                )
                            if (getCurrentUserRoundDetails != null) {
                                showDialogAccordingToRoundComplete()
                            }
                        }
                    }

                    it.value[0] == 1.toByte() -> {
                        when {
                            // The press is matched to a device by its address, and each device
                            // uses its own course data. Presses from unknown addresses are
                            // ignored.
                            it.address == GlobalParams.mPlayerPlusDevice?.androidSerialNumber -> {
                                startTtsForPlayerPlus(
                                    GlobalParams.mPlayerPlusDevice,
                                    playerPlusCourseDataModel
                                )
                            }

                            it.address == GlobalParams.mPlayerPlus2Device?.androidSerialNumber -> {
                                startTtsForPlayerPlus(
                                    GlobalParams.mPlayerPlus2Device,
                                    playerPlus2CourseDataModel
                                )
                            }

                            else -> {}
                        }
                    }
                }
            } else if (it.uuid == PlayerGoBleWrite.SinglePressCharacterUUID.lowercase()) {
                // Only button value 0 is acted on.
                when (it.value[0]) {
                    0.toByte() -> {
                        var go = GlobalParams.mPlayerGoDevice

                        if (go?.actionButton != null && go.actionButton == 1 && isViewerLoaded) {
                            startTtsForPlayerGo()
                        } else if (go?.actionButton != null && go.actionButton == 2 && isViewerLoaded) {
                            // Without a subscription, action button 2 falls back to the same
                            // speech as action button 1.
                            if (!GlobalParams.courseDetailsModel.isSubscriptionAvailable) {
                                startTtsForPlayerGo()
                            } else {
                                var announcementType = go?.announcementType
                                // The index check keeps an out-of-range announcementType from
                                // reading past soundUrlList. In that case no sound is played.
                                if (announcementType != null && announcementType in soundUrlList.indices) {
                                    var sound = File(
                                        this.cacheDir,
                                        soundUrlList[announcementType].second
                                    )
                                    // Each pair holds a URL first and a cache file name second.
                                    // The cached copy is preferred, and the URL is streamed only
                                    // when that file is missing.
                                    if (sound.exists()) {
                                        initAndStartMediaPlayer(url = sound.absolutePath)
                                    } else {
                                        initAndStartMediaPlayer(url = soundUrlList[announcementType].first)
                                    }
                                }
                            }
                        }

                    }
                }
            } else if (it.uuid == PlayerPlus2BleWrite.ScoreSaveCharacterUUID.lowercase()) {
                // The previous job is cancelled so that only the latest score-save notification is
                // handled.
                scoreSaveJob?.cancel()
                isFromPlayerPLus2 = false
                scoreSaveJob = CoroutineScope(Dispatchers.Main).launch {
                    handleCharacteristicChange(it)
                }
            } else if (it.uuid == PlayerPlus2BleWrite.ActionButtonWriteCharacterUUID.lowercase()) {
                if (GlobalParams.courseDetailsModel.isPromptToScoringScreen) {
                    // courseCurrentHoleIndex + 2 is the next hole's one-based number. For example,
                    // index 4 (hole 5) moves to hole 6, but only if totalHole is at least 6.
                    if (courseCurrentHoleIndex + 2 <= GlobalParams.courseDetailsModel.totalHole) {
                        when {
                            GlobalParams.mPlayerPlus2Device?.scoredisplay != null && GlobalParams.mPlayerPlus2Device?.scoredisplay == 1 && isAutoAdvancedEnable -> {
                                // isHoleLoaded is cleared before the switch so the new hole starts
                                // out as not yet loaded.
                                isHoleLoaded = false
                                setCurrentHole(
                                    courseCurrentHoleIndex + 2,
                                    isSaveScore = true
                                )
                            }
                        }
                    }
                }
            } else if (it.uuid == PlayerPlusBleWrite.FirmwareUpdateNotifyCharacterUUID.lowercase()) {

            } else if (it.uuid == PlayerPlusBleWrite.FirmwareLeUpdateNotifyCharacterUUID.lowercase()) {

            }
        }

        // observeForever delivers updates whatever the lifecycle state, so this observer stays
        // registered until it is removed explicitly. The !! holds because the observer was
        // assigned just above.
        viewerViewModel?.onCharacteristicChangedLiveData?.observeForever(bleCharacterChangeObserver!!)
    }

    /**
     * When both filePath and url are given, filePath wins.
     */
    private fun initAndStartMediaPlayer(url: String? = null, filePath: String? = null) {
        // This runs on the IO dispatcher because prepare() blocks until the source is ready.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                // Stop the previous sound if it is playing
                if (mediaPlayer != null && mediaPlayer?.isPlaying == true) {
                    mediaPlayer?.stop()
                    mediaPlayer?.reset()
                }

                // Create a new MediaPlayer and start playing the sound
                mediaPlayer = MediaPlayer()
                if (!filePath.isNullOrEmpty()) {
                    mediaPlayer?.setDataSource(filePath)
                } else if (!url.isNullOrEmpty()) {
                    val parse = Uri.parse(url)
                    mediaPlayer?.setDataSource(
                        this@CombineCourseMapActivity,
                        parse
                    )
                }
                mediaPlayer?.setAudioAttributes(
                    AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build()
                )
                // If neither source was set, prepare() throws, and the exception is only logged.
                mediaPlayer?.prepare()
                mediaPlayer?.start()
            } catch (exp: Exception) {
                exp.printStackTrace()
            }
        }

    }

    // Cancels pending writes and sends the hole number, par, handicap, hazards,
    // average score and distances to the speaker, pausing between each write.
    fun writeOnHoleChange(){
        isHoleWriting = true
        // Cancelling both jobs keeps an older write sequence from interleaving with this one.
        // Cancellation takes effect at the next delay, so a write already in progress still
        // finishes.
        writeDistanceJob?.cancel()
        holeWriteJob?.cancel()
        holeWriteJob = GlobalScope.launch(Dispatchers.IO) {
            delay(80)
            mSpeakerBluetoothGatt?.let {
                // The hole number is sent as the index plus 10, so index 0 is sent as 10.
                playerPlusBleWrite?.writeHoleNumber(courseCurrentHoleIndex+10, it)
            }
            delay(45)
            // Round data is read at the index plus 9. With 18 entries, index 8 reads entry 17 and
            // index 9 skips par and handicap. Null round data counts as size 0 and is skipped.
            if (!(courseCurrentHoleIndex + 9 >= realmRoundDetailsModel?.roundData?.size?:0
                    || courseCurrentHoleIndex <= -1)
            ) {
                val parValue = realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex+9)?.par
                val hcpValue = realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex+9)?.hcp

                mSpeakerBluetoothGatt?.let {
                    // A null par or handicap falls back to parData or hcpData at the unshifted
                    // index.
                    playerPlusBleWrite?.writePar(it, parValue ?: parData[courseCurrentHoleIndex])
                }
                delay(45)
                mSpeakerBluetoothGatt?.let {
                    playerPlusBleWrite?.writeHcp(it, hcpValue ?:hcpData[courseCurrentHoleIndex] )
                }

                delay(45)
            }

            // Hazards that are zero or missing are skipped along with their pause.
            if ((playerPlusCourseDataModel?.hazard1?:0)>0){
                mSpeakerBluetoothGatt?.let {
                    playerPlusBleWrite?.writeHazard1(it, playerPlusCourseDataModel?.hazard1?:0)
                }
                delay(90)
            }

            if ((playerPlusCourseDataModel?.hazard2?:0)>0){
                mSpeakerBluetoothGatt?.let {
                    playerPlusBleWrite?.writeHazard2(it, playerPlusCourseDataModel?.hazard2?:0)
                }
                delay(90)
            }
            if ((playerPlusCourseDataModel?.hazard3?:0)>0){
                mSpeakerBluetoothGatt?.let {
                    playerPlusBleWrite?.writeHazard3(it, playerPlusCourseDataModel?.hazard3?:0)
                }
                delay(90)
            }
            if ((playerPlusCourseDataModel?.hazard4?:0)>0){
                mSpeakerBluetoothGatt?.let {
                    playerPlusBleWrite?.writeHazard4(it, playerPlusCourseDataModel?.hazard4?:0)
                }
                delay(90)
            }

            writeAvgScore()
            delay(200)

            mSpeakerBluetoothGatt?.let {
                playerPlusBleWrite?.writeCenterDistance(it, center)
            }
            delay(90)
            mSpeakerBluetoothGatt?.let {
                playerPlusBleWrite?.writeFrontDistance(it, front)
            }
            delay(90)
            mSpeakerBluetoothGatt?.let {
                playerPlusBleWrite?.writeBackDistance(it, back)
            }
            delay(90)

            // The flags are cleared only when a job runs to the end. A cancelled job leaves them
            // set.
            isHoleWriting=false
            isDistanceWriting=false
        }
    }

    // Cancels pending writes, then sends the current hole's data to the device one write at a time.
    fun writeOnHoleChange2() {
        isHoleWriting2 = true
        writeDistanceJob2?.cancel()
        holeWriteJob2?.cancel()
        // Cancelling both jobs first means a new hole change never interleaves its writes with a
        // half-finished sequence for the previous hole or a pending distance update.
        holeWriteJob2 = GlobalScope.launch(Dispatchers.IO) {
            val skipNum = 80L
            // A change that arrives within this first pause cancels the job before anything is
            // written, so rapid hole switching only sends the last hole.
            delay(skipNum)
            if (GlobalParams.courseDetailsModel.isPromptToScoringScreen && GlobalParams.mPlayerPlus2Device?.scoredisplay == 1) {
                // The prompt flag is cleared on both branches, so the screen jump is sent at most
                // once per prompt.
                GlobalParams.courseDetailsModel.isPromptToScoringScreen = false
                mPlayerPlus2BluetoothGatt?.let {
                    playerPlusBleWrite2?.writeActionButtonJumpScreen(
                        it,
                        0x01
                    )
                }
                delay(45)
            } else {
                GlobalParams.courseDetailsModel.isPromptToScoringScreen = false
            }
            mPlayerPlus2BluetoothGatt?.let {
                playerPlusBleWrite2?.writeHoleNumber(
                    courseCurrentHoleIndex + 10,
                    it
                )
            }
            delay(45)
            // The round data is read at index + 9, e.g. index 8 reads entry 17, so with 18 entries
            // index 9 and above skip the handicap write. If that entry has no hcp, hcpData at the
            // plain index is sent instead.
            if (courseCurrentHoleIndex + 9 < (realmRoundDetailsModel?.roundData?.size
                    ?: 0) && courseCurrentHoleIndex > -1
            ) {
                val hcpValue = realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex + 9)?.hcp
                mPlayerPlus2BluetoothGatt?.let {
                    playerPlusBleWrite2?.writeHcp(
                        it,
                        hcpValue ?: hcpData[courseCurrentHoleIndex]
                    )
                }
                delay(45)
            }
            // With no icon, Pair(0, 0) is still written so the device replaces the previous hole's
            // icon. Each slot's write is skipped, though its delay still runs, when the GATT or
            // writer is null.
            if ((playerPlus2CourseDataModel?.hazardIcon1 ?: 0) > 0) {
                mPlayerPlus2BluetoothGatt?.let {
                    playerPlusBleWrite2?.writeHazardIcon1(
                        it,
                        Pair(1, playerPlus2CourseDataModel?.hazardIcon1 ?: 0)
                    )
                }
                delay(90)
            } else {
                mPlayerPlus2BluetoothGatt?.let {
                    playerPlusBleWrite2?.writeHazardIcon1(
                        it,
                        Pair(0, 0)
                    )
                }
                delay(40)
            }
            if ((playerPlus2CourseDataModel?.hazardIcon2 ?: 0) > 0) {
                mPlayerPlus2BluetoothGatt?.let {
                    playerPlusBleWrite2?.writeHazardIcon2(
                        it,
                        Pair(1, playerPlus2CourseDataModel?.hazardIcon2 ?: 0)
                    )
                }
                delay(90)
            } else {
                mPlayerPlus2BluetoothGatt?.let {
                    playerPlusBleWrite2?.writeHazardIcon2(
                        it,
                        Pair(0, 0)
                    )
                }
                delay(50)
            }
            if ((playerPlus2CourseDataModel?.hazardIcon3 ?: 0) > 0) {
                mPlayerPlus2BluetoothGatt?.let {
                    playerPlusBleWrite2?.writeHazardIcon3(
                        it,
                        Pair(1, playerPlus2CourseDataModel?.hazardIcon3 ?: 0)
                    )
                }
                delay(90)
            } else {
                mPlayerPlus2BluetoothGatt?.let {
                    playerPlusBleWrite2?.writeHazardIcon3(
                        it,
                        Pair(0, 0)
                    )
                }
                delay(50)
            }
            if ((playerPlus2CourseDataModel?.hazardIcon4 ?: 0) > 0) {
                mPlayerPlus2BluetoothGatt?.let {
                    playerPlusBleWrite2?.writeHazardIcon4(
                        it,
                        Pair(1, playerPlus2CourseDataModel?.hazardIcon4 ?: 0)
                    )
                }
                delay(90)
            } else {
                mPlayerPlus2BluetoothGatt?.let {
                    playerPlusBleWrite2?.writeHazardIcon4(
                        it,
                        Pair(0, 0)
                    )
                }
                delay(50)
            }
            writeAvgScore2()
            delay(200)

            // Distances go out last, using the current center, front and back fields.
            mPlayerPlus2BluetoothGatt?.let {
                playerPlusBleWrite2?.writeCenterDistance(
                    it,
                    center
                )
            }
            delay(90)

            mPlayerPlus2BluetoothGatt?.let {
                playerPlusBleWrite2?.writeFrontDistance(
                    it,
                    front
                )
            }
            delay(90)

            mPlayerPlus2BluetoothGatt?.let {
                playerPlusBleWrite2?.writeBackDistance(
                    it,
                    back
                )
            }
            delay(90)

            // Both flags are cleared only when the whole sequence finishes.
            isHoleWriting2 = false
            isDistanceWriting2 = false

        }
    }

    // Sends distance, hazard, mode, hole, par and handicap values to the speaker
    // one after another, pausing between the writes.
    private fun writeDistance() {
        // The job is kept in writeDistanceJob so it can be cancelled. On GlobalScope it is not
        // tied to the activity's lifecycle and keeps running after the activity finishes.
        writeDistanceJob = GlobalScope.launch(Dispatchers.IO) {
            try {

                // This flag stays true until the final step of the try block. Any exception,
                // including a cancellation, skips that reset.
                this@CombineCourseMapActivity.isDistanceWriting = true

                // center
                mSpeakerBluetoothGatt?.apply {
                    playerPlusBleWrite?.writeCenterDistance(
                        this,
                        this@CombineCourseMapActivity.playerPlusCourseDataModel?.center ?: 0
                    )
                }
                // Android's BluetoothGatt handles one pending operation at a time, so the writes
                // are spaced apart.
                delay(90)

                // front
                mSpeakerBluetoothGatt?.apply {
                    playerPlusBleWrite?.writeFrontDistance(
                        this,
                        this@CombineCourseMapActivity.playerPlusCourseDataModel?.front ?: 0
                    )
                }
                delay(90)

                // back
                mSpeakerBluetoothGatt?.apply {
                    playerPlusBleWrite?.writeBackDistance(
                        this,
                        this@CombineCourseMapActivity.playerPlusCourseDataModel?.back ?: 0
                    )
                }
                delay(90)

                // driving
                mSpeakerBluetoothGatt?.apply {
                    // The distance is rounded before conversion, so 152.6 becomes 153. A NaN
                    // distance makes roundToInt throw, which ends the whole sequence.
                    playerPlusBleWrite?.writeDrivingDistance(
                        this, getDeviceUnitDistance(
                            drivingDistance.roundToInt(),
                            GlobalParams.mPlayerPlusDevice
                        )
                    )
                }
                delay(90)

                // hazard1

                if (hazard1 > 0) {
                    mSpeakerBluetoothGatt?.apply {
                        playerPlusBleWrite?.writeHazard1(this, hazard1)
                    }
                    delay(90)
                }

                if (hazard2 > 0) {
                    // hazard2
                    mSpeakerBluetoothGatt?.apply {
                        playerPlusBleWrite?.writeHazard2(this, hazard2)
                    }
                    delay(90)
                }

                if (hazard3 > 0) {
                    // hazard3
                    mSpeakerBluetoothGatt?.apply {
                        playerPlusBleWrite?.writeHazard3(this, hazard3)
                    }
                    delay(90)
                }

                if (hazard4 > 0) {
                    // hazard4
                    mSpeakerBluetoothGatt?.apply {
                        playerPlusBleWrite?.writeHazard4(this, hazard4)
                    }
                    delay(90)
                }

                // Each of the four steps below runs only while its completed flag is false.
                if (!isModeWriteCompleted) {
                    // mode
                    mSpeakerBluetoothGatt?.apply {
                        playerPlusBleWrite?.changeDeviceMode(
                            this,
                            GlobalParams.courseDetailsModel.golfMode ?: 2
                        )
                    }
                    delay(35)
                }

                if (!isHoleWriteCompleted) {
                    // holenumber
                    mSpeakerBluetoothGatt?.apply {
                        // The hole number sent is the index plus 10, so index 0 goes out as 10.
                        playerPlusBleWrite?.writeHoleNumber(courseCurrentHoleIndex + 10, this)
                    }
                    delay(40)
                }

                // An index past the list skips the write. With 18 entries, index 18 sends nothing.
                if (!isParWriteCompleted && (courseCurrentHoleIndex) < parData.size) {
                    // par
                    mSpeakerBluetoothGatt?.apply {
                        playerPlusBleWrite?.writePar(this, parData[courseCurrentHoleIndex])
                    }
                    delay(45)
                }

                if (!isHcpWriteCompleted && (courseCurrentHoleIndex) < hcpData.size) {
                    // hcp
                    mSpeakerBluetoothGatt?.apply {
                        playerPlusBleWrite?.writeHcp(this, hcpData[courseCurrentHoleIndex])
                    }
                    delay(45)
                }

                this@CombineCourseMapActivity.isDistanceWriting = false

            } catch (ex: Exception) {
                // Cancelling the job during a delay throws CancellationException, which this catch
                // also takes.
                ex.printStackTrace()
            }
        }
    }

    // Writes the round timer, distances, club suggestion, hazards, mode, hole, par and
    // handicap values to the device one after another on a background coroutine and
    // prints any failure.
    private fun writeDistance2() {
        // Each call starts a new coroutine on the IO dispatcher and stores it in
        // writeDistanceJob2.
        writeDistanceJob2 = GlobalScope.launch(Dispatchers.IO) {
            try {
                isDistanceWriting2 = true
                // The delays space out the GATT writes, because Android runs one GATT operation at
                // a time on a connection.
                delay(20)

                // The round timer is sent at most once per activity instance. The flag is set
                // before the write, so a throwing write is not retried.
                if (!isWriteRoundTimer && realmRoundDetailsModel != null && mPlayerPlus2BluetoothGatt != null) {
                    isWriteRoundTimer = true

                    // A null createdAt gives a null triple, so hours, minutes and seconds are all
                    // sent as 0.
                    val triple = realmRoundDetailsModel?.createdAt?.calculateTime()
                    playerPlusBleWrite2?.writeRoundTimer(
                        mPlayerPlus2BluetoothGatt!!,
                        arrayListOf(triple?.first ?: 0, triple?.second ?: 0, triple?.third ?: 0)
                    )
                    delay(90)
                }

                // With no course data model, center, front and back are each sent as 0.
                if (mPlayerPlus2BluetoothGatt != null) {
                    playerPlusBleWrite2?.writeCenterDistance(
                        mPlayerPlus2BluetoothGatt!!,
                        playerPlus2CourseDataModel?.center ?: 0
                    )
                }

                delay(90)

                if (mPlayerPlus2BluetoothGatt != null) {
                    playerPlusBleWrite2?.writeFrontDistance(
                        mPlayerPlus2BluetoothGatt!!,
                        playerPlus2CourseDataModel?.front ?: 0
                    )
                }

                delay(90)

                if (mPlayerPlus2BluetoothGatt != null) {
                    playerPlusBleWrite2?.writeBackDistance(
                        mPlayerPlus2BluetoothGatt!!,
                        playerPlus2CourseDataModel?.back ?: 0
                    )
                }

                delay(90)

                // Only a value of exactly 1 sends the club text. A null device or any other value
                // sends the stop command with 0, followed by a shorter 40 ms wait.
                if (GlobalParams.mPlayerPlus2Device?.clubSuggestions == 1) {
                    if (mPlayerPlus2BluetoothGatt != null) {
                        playerPlusBleWrite2?.writeUserSuggestedClub(
                            mPlayerPlus2BluetoothGatt!!,
                            userSuggestClub.toByteArray()
                        )
                    }
                    delay(90)
                } else {
                    if (mPlayerPlus2BluetoothGatt != null) {
                        playerPlusBleWrite2?.writeUserStopClubSuggestion(
                            mPlayerPlus2BluetoothGatt!!,
                            0
                        )
                    }
                    delay(40)
                }

                if (mPlayerPlus2BluetoothGatt != null) {
                    playerPlusBleWrite2?.writeDrivingDistance(
                        mPlayerPlus2BluetoothGatt!!,
                        playerPlus2CourseDataModel?.drivingDistance ?: 0
                    )
                }

                delay(90)

                // A hazard of 0 or less sends nothing and adds no delay, so the sequence gets
                // shorter.
                if (hazard1 > 0) {
                    if (mPlayerPlus2BluetoothGatt != null) {
                        playerPlusBleWrite2?.writeHazard1(mPlayerPlus2BluetoothGatt!!, hazard1)
                    }
                    delay(90)
                }

                if (hazard2 > 0) {
                    if (mPlayerPlus2BluetoothGatt != null) {
                        playerPlusBleWrite2?.writeHazard2(mPlayerPlus2BluetoothGatt!!, hazard2)
                    }
                    delay(90)
                }

                if (hazard3 > 0) {
                    if (mPlayerPlus2BluetoothGatt != null) {
                        playerPlusBleWrite2?.writeHazard3(mPlayerPlus2BluetoothGatt!!, hazard3)
                    }
                    delay(90)
                }

                if (hazard4 > 0) {
                    if (mPlayerPlus2BluetoothGatt != null) {
                        playerPlusBleWrite2?.writeHazard4(mPlayerPlus2BluetoothGatt!!, hazard4)
                    }
                    delay(90)
                }

                // This method only reads the completion flags, so each of these writes repeats on
                // every call while its flag is false.
                if (!isModeWriteCompleted2) {
                    if (mPlayerPlus2BluetoothGatt != null) {
                        playerPlusBleWrite2?.changeDeviceMode(
                            mPlayerPlus2BluetoothGatt!!,
                            GlobalParams.courseDetailsModel.golfMode ?: 2
                        )
                    }
                    delay(35)
                }

                if (!isHoleWriteCompleted2) {
                    if (mPlayerPlus2BluetoothGatt != null) {
                        playerPlusBleWrite2?.writeHoleNumber(
                            courseCurrentHoleIndex + 10,
                            mPlayerPlus2BluetoothGatt!!
                        )
                    }
                    delay(40)
                }

                if (!isParWriteCompleted2) {
                    if (mPlayerPlus2BluetoothGatt != null) {
                        playerPlusBleWrite2?.writePar(
                            mPlayerPlus2BluetoothGatt!!,
                            parData
                        )
                    }
                    delay(90)
                }

                // The bound check avoids IndexOutOfBoundsException when hcpData has fewer entries
                // than the current hole index. par is sent as the whole list, so it needs no such
                // check.
                if (!isHcpWriteCompleted2 && courseCurrentHoleIndex < hcpData.size) {
                    if (mPlayerPlus2BluetoothGatt != null) {
                        playerPlusBleWrite2?.writeHcp(
                            mPlayerPlus2BluetoothGatt!!,
                            hcpData[courseCurrentHoleIndex]
                        )
                    }
                    delay(45)
                }

                isDistanceWriting2 = false
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }

        }
    }

    //endregion

    private fun observeSettingWrite() {
        viewerViewModel?.onSettingsWriteObserver?.observeForever {
            // Announcement-type writes are ignored here.
            if (it.type != "announcementType") {
                when (it.slug) {
                    DeviceSlug.player_p -> {
                        // Each slug has its own jobs, so a new player_p write restarts only
                        // player_p's pending writes, never player_p2's.
                        settingWriteJob?.cancel()
                        writeDistanceJob?.cancel()
                        settingsWriting = true
                        settingWriteJob = lifecycleScope.launch {
                            resetSettingWriteFlags()

                        }
                    }

                    DeviceSlug.player_p2 -> {
                        settingWriteJob2?.cancel()
                        writeDistanceJob2?.cancel()
                        settingsWriting2 = true
                        settingWriteJob2 = lifecycleScope.launch {
                            resetSettingWriteFlagsAfterClubSuggestion(it)

                        }
                    }

                    else -> {
                    }
                }
            }

        }
    }

    private fun onDeviceConnectedListener() {

        viewerViewModel?.deviceConnectedLiveData?.observe(
            this
        ) {
            when (it.status) {
                BluetoothProfile.STATE_CONNECTING -> {}
                BluetoothProfile.STATE_CONNECTED -> {
                    // Only the player plus device posts a reconnect status; the toast below shows
                    // for any device.
                    if (it.gatt.device.address == GlobalParams.mPlayerPlusDevice?.androidSerialNumber) {
                        if (GlobalParams.mPlayerPlusDevice != null) {
                            viewerViewModel?.deviceReconnectLiveData?.postValue(ReconnectStatus.CONNECTED)
                        }
                    }
                    showToast("Connected")
                }

                BluetoothProfile.STATE_DISCONNECTING -> {}
                BluetoothProfile.STATE_DISCONNECTED -> {
                    // Null serial numbers never match here, because the address is compared by
                    // equality against a non-null value. Only the first matching branch runs.
                    when (it.gatt.device.address) {
                        GlobalParams.mPlayerPlusDevice?.androidSerialNumber -> {
                            mSpeakerBluetoothGatt = null
                            isModeWriteCompleted = false
                            // DISCONNECTED is posted only while serialNo is null.
                            if (serialNo == null) {
                                viewerViewModel?.deviceReconnectLiveData?.postValue(ReconnectStatus.DISCONNECTED)
                            }
                        }

                        GlobalParams.mRingerDevice?.androidSerialNumber -> {
                            mRingerBluetoothGatt = null
                        }

                        GlobalParams.mPlayerGoDevice?.androidSerialNumber -> {
                            mSpeakerGoBluetoothGatt = null
                        }

                        GlobalParams.mPlayerPlus2Device?.androidSerialNumber -> {
                            mPlayerPlus2BluetoothGatt = null
                            isWriteRoundTimer = false
                        }

                    }

                    showToast("Disconnected")
                }

            }
        }

    }

    private fun onBluetoothStateChangeListener() {
        viewerViewModel?.onClassicStateChangeLiveData?.observe(
            this
        ) {
            // A null value or any other adapter state leaves the GATT references untouched.
            if (it != null && it == BluetoothAdapter.STATE_OFF) {
                mSpeakerBluetoothGatt = null
                mRingerBluetoothGatt = null
                mSpeakerGoBluetoothGatt = null
                mPlayerPlus2BluetoothGatt = null
                isModeWriteCompleted = false

                if (GlobalParams.mPlayerPlusDevice != null)
                    viewerViewModel?.deviceReconnectLiveData?.postValue(ReconnectStatus.DISCONNECTED)
                // The toast needs both the player plus and ringer devices to be set.
                if (GlobalParams.mPlayerPlusDevice != null && GlobalParams.mRingerDevice != null)
                    showToast("Disconnected")
            }
        }
    }

    /** Handling font scaling of system affecting application UI */
    override fun attachBaseContext(newBase: Context?) {

        // Built from the incoming configuration with fontScale pinned to 1.0, so the system
        // font-size setting never enlarges the UI text. It runs before super.attachBaseContext so
        // the override is in place before resources are first used.
        val override = Configuration(newBase?.resources?.configuration)
        override.fontScale = 1.0f
        applyOverrideConfiguration(override)
        super.attachBaseContext(newBase)
    }

    /**
     * Converts only when the device's units flag disagrees with the user's metric: units 1 with
     * "yards" gives meters, units 0 with "meters" gives yards. Any other pairing, or a null
     * device, returns the distance unchanged.
     */
    private fun getDeviceUnitDistance(distance: Int, device: DeviceDetailsModel.Device?): Int {
        var distance = distance
        device?.let {
            // Side effect on the passed device: deviceUnit defaults to the user's metric and is
            // replaced below when a conversion happens.
            it.deviceUnit = GlobalParams.userSettingModel.metrics.toString()
            if (it.units == 1 && GlobalParams.userSettingModel.metrics == "yards") {
                distance = distance.toMeters()
                it.deviceUnit = "meters"
            } else if (it.units == 0 && GlobalParams.userSettingModel.metrics == "meters") {
                distance = distance.metersToYards()
                it.deviceUnit = "yards"
            }
        }
        return distance
    }

    internal fun updateScore(strokes: Int, putts: Int, index: Int) {
        try {
            val par = parData[index]
            val actualUserScore = strokes
            var scoreModel: ScoreDataModel? = null

            scoreModel = ScoreDataModel()
            scoreModel.strokes = strokes
            // The handicap allowance and every stored stat below come from the round entry at
            // index + 9, while par comes from parData[index]; index 0 reads roundData[9]. A
            // missing allowance counts as 0, so strokes 5 with allowance 1 gives net 4.
            scoreModel.net_strokes = strokes - (realmRoundDetailsModel?.roundData?.get(index +9)?.handicap_allowances ?: 0)
            // A putts value of -1 is stored as 0 putts. Any other value is capped one below
            // strokes: strokes 4 with putts 5 stores 3.
            if (putts == -1) {
                scoreModel.putts = 0
            } else {
                if (putts < strokes) {
                    scoreModel.putts = putts
                } else {
                    scoreModel.putts = strokes - 1
                }
            }
            scoreModel.par = par
            scoreModel.isPuttsGiven = true

            // carry over the stored fairway and approach values of the round entry at index + 9
            scoreModel.fairwayRight = realmRoundDetailsModel?.roundData?.get(index +9)?.fairwayRight ?: 0
            scoreModel.fairwayLeft = realmRoundDetailsModel?.roundData?.get(index +9)?.fairwayLeft ?: 0
            scoreModel.fairwayCenter = realmRoundDetailsModel?.roundData?.get(index +9)?.fairwayCenter ?: 0
            scoreModel.isFairwaysGiven = realmRoundDetailsModel?.roundData?.get(index +9)?.isFairwaysGiven == true

            scoreModel.approach_position_green = realmRoundDetailsModel?.roundData?.get(index +9)?.approach_position_green ?: 0
            scoreModel.approach_position_left = realmRoundDetailsModel?.roundData?.get(index +9)?.approach_position_left ?: 0
            scoreModel.approach_position_long = realmRoundDetailsModel?.roundData?.get(index +9)?.approach_position_long ?: 0
            scoreModel.approach_position_short = realmRoundDetailsModel?.roundData?.get(index +9)?.approach_position_short ?: 0
            scoreModel.approach_position_right = realmRoundDetailsModel?.roundData?.get(index +9)?.approach_position_right ?: 0
            scoreModel.isGirGiven = realmRoundDetailsModel?.roundData?.get(index +9)?.isGirGiven == true

            // set other values

            scoreModel.isCompleted = strokes > 0
            // An ace clears every other gross flag, so a hole-in-one on a par 3 sets user_ace
            // only, not user_albatross. Otherwise par - strokes picks the flag: par 4 in 3 is a
            // birdie, par 4 in 7 is user_over.
            scoreModel.user_ace = if (actualUserScore == 1) 1 else 0
            scoreModel.user_par =
                if (par - actualUserScore == 0 && scoreModel.user_ace == 0) 1 else 0
            scoreModel.user_birdie =
                if (par - actualUserScore == 1 && scoreModel.user_ace == 0) 1 else 0
            scoreModel.user_eagle =
                if (par - actualUserScore == 2 && scoreModel.user_ace == 0) 1 else 0
            scoreModel.user_albatross =
                if (par - actualUserScore == 3 && scoreModel.user_ace == 0) 1 else 0
            scoreModel.user_bogey =
                if (par - actualUserScore == -1 && scoreModel.user_ace == 0) 1 else 0
            scoreModel.user_double_bogey =
                if (par - actualUserScore == -2 && scoreModel.user_ace == 0) 1 else 0
            scoreModel.user_triple_bogey =
                if (par - actualUserScore == -3 && scoreModel.user_ace == 0) 1 else 0
            scoreModel.user_over =
                if (par - actualUserScore < -3 && scoreModel.user_ace == 0) 1 else 0
            // The net flags use the same rules on net_strokes. With par 4, strokes 5 and allowance
            // 1, net is 4, so gross is a bogey and net is a par.
            scoreModel.net_user_ace = if (scoreModel.net_strokes == 1) 1 else 0
            scoreModel.net_user_par =
                if (par - scoreModel.net_strokes == 0 && scoreModel.net_user_ace == 0) 1 else 0
            scoreModel.net_user_birdie =
                if (par - scoreModel.net_strokes == 1 && scoreModel.net_user_ace == 0) 1 else 0
            scoreModel.net_user_eagle =
                if (par - scoreModel.net_strokes == 2 && scoreModel.net_user_ace == 0) 1 else 0
            scoreModel.net_user_albatross =
                if (par - scoreModel.net_strokes == 3 && scoreModel.net_user_ace == 0) 1 else 0
            scoreModel.net_user_bogey =
                if (par - scoreModel.net_strokes == -1 && scoreModel.net_user_ace == 0) 1 else 0
            scoreModel.net_user_double_bogey =
                if (par - scoreModel.net_strokes == -2 && scoreModel.net_user_ace == 0) 1 else 0
            scoreModel.net_user_triple_bogey =
                if (par - scoreModel.net_strokes == -3 && scoreModel.net_user_ace == 0) 1 else 0
            scoreModel.net_user_over =
                if (par - scoreModel.net_strokes < -3 && scoreModel.net_user_ace == 0) 1 else 0

            // Greens in regulation are inferred only when the entry did not already record them. A
            // par in two putts, a birdie in one putt, or a birdie in two putts on a par 5 marks
            // the approach as on the green.
            if(!scoreModel.isGirGiven) {
                if(scoreModel.user_par == 1 && scoreModel.putts == 2) { //on the green
                    scoreModel.approach_position_green = 1
                    scoreModel.isGirGiven = true
                } else if(scoreModel.user_birdie == 1 && scoreModel.putts == 1) {
                    scoreModel.approach_position_green = 1

                    scoreModel.isGirGiven = true
                } else if(scoreModel.par == 5) {
                    if(scoreModel.user_birdie == 1 && scoreModel.putts == 2) { //on the green
                        scoreModel.approach_position_green = 1

                        scoreModel.isGirGiven = true
                    }
                }
            }

            realmDataBaseProvider?.insertOrUpdateScore(
                scoreModel,
                GlobalParams.courseDetailsModel.roundId,
                realmRoundDetailsModel?.roundData?.get(index +9)?._id!!,
                true
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun selectMenu(index: Int) {
        // This is set before the bounds check, so an out-of-range index still updates
        // isScoreSectionOpened. It is true only for page 1 when isPreviousHole is false.
        isScoreSectionOpened = index == 1 && !isPreviousHole
        if (index < menuItemList.size) {
            // The device container and the pager are shown in turn: opening a menu page hides the
            // container and brings the pager back.
            if (deviceContainer != null) {
                if (deviceContainer?.visibility == View.VISIBLE) {
                    deviceContainer?.visibility = View.GONE
                }
            }

            viewPager?.let {
                if (it.visibility != View.VISIBLE) {
                    it.visibility = View.VISIBLE
                }
            }
            viewPager?.setCurrentItem(index, true)

            // set and refresh data
            menuItemList.forEachIndexed { pos, _ ->
                menuItemList[pos].isClicked = pos == index
            }
            // Exactly one menu item keeps clicked set, the one at index.
            selectMenuAdapter?.notifyDataSetChanged()
        }
    }

    internal fun startToEndShortcutTransition(
        startCl: ConstraintLayout, endCl: ConstraintLayout
    ) {
        // The incoming layout is remembered as the current shortcut panel before the slide starts.
        selectedShortCutCl = endCl
        // Both animations are stored in shared fields, so a new transition replaces the listeners
        // of any earlier one.
        animationStart = AnimationUtils.loadAnimation(this, R.anim.exit_to_left)
        animationEnd = AnimationUtils.loadAnimation(this, R.anim.enter_from_right)

        animationStart?.setAnimationListener(ShortcutTransitionHideStartListener(startCl))
        animationEnd?.setAnimationListener(ShortcutTransitionShowEndListener(endCl, this, startCl))

        startCl.startAnimation(animationStart)
        endCl.startAnimation(animationEnd)

    }

    /**
     * The parameters are taken in reverse order, with the panel leaving first and the panel coming
     * back second.
     */
    private fun endToStartShortcutTransition(
        endCl: ConstraintLayout, startCl: ConstraintLayout
    ) {
        animationStart = AnimationUtils.loadAnimation(this, R.anim.enter_from_left)
        animationEnd = AnimationUtils.loadAnimation(this, R.anim.exit_to_right)

        animationStart?.setAnimationListener(ShortcutTransitionStartListener(startCl, this, endCl))
        animationEnd?.setAnimationListener(ShortcutTransitionEndListener(endCl))

        startCl.startAnimation(animationStart)
        endCl.startAnimation(animationEnd)

    }

    private fun addClubData(data: GolfClubModel) {

        clubList.clear()

        // The old selection is dropped because the pages are rebuilt from scratch.
        selectedClubID = null

        val selectedClubList = arrayListOf<GolfClubModel.Data>()
        selectedClubList.clear()
        data.data.forEach {
            // A null isSelected counts as not selected.
            if (it.isSelected == true) {
                selectedClubList.add(it)
            }
        }
        if (selectedClubList.isNotEmpty()) {
            // Selected clubs are packed three per page, and any remainder goes on a last page
            // padded with nulls. Seven selected clubs give pages [0,1,2], [3,4,5] and
            // [6,null,null].
            val pageCount = selectedClubList.size / 3
            val remainingItemCount = selectedClubList.size % 3
            if (pageCount > 0) {
                // One full page is built exactly as the loop below would build it with i = 0.
                if (pageCount == 1) {
                    clubList.add(
                        ClubSelectionModel(
                            selectedClubList[0]._id,
                            selectedClubList[0].short_title,
                            selectedClubList[0].short_image,
                            selectedClubList[0].title,
                            false,
                            selectedClubList[0].dark_image,
                            selectedClubList[0].light_image,
                            selectedClubList[1]._id,
                            selectedClubList[1].short_title,
                            selectedClubList[1].short_image,
                            selectedClubList[1].title,
                            false,
                            selectedClubList[1].dark_image,
                            selectedClubList[1].light_image,
                            selectedClubList[2]._id,
                            selectedClubList[2].short_title,
                            selectedClubList[2].short_image,
                            selectedClubList[2].title,
                            false,
                            selectedClubList[2].dark_image,
                            selectedClubList[2].light_image
                        )
                    )
                }
                if (pageCount > 1) {
                    var i = 0
                    for (x in 1..pageCount) {

                        clubList.add(
                            ClubSelectionModel(
                                selectedClubList[i]._id,
                                selectedClubList[i].short_title,
                                selectedClubList[i].short_image,
                                selectedClubList[i].title,
                                false,
                                selectedClubList[i].dark_image,
                                selectedClubList[i].light_image,
                                selectedClubList[i + 1]._id,
                                selectedClubList[i + 1].short_title,
                                selectedClubList[i + 1].short_image,
                                selectedClubList[i + 1].title,
                                false,
                                selectedClubList[i + 1].dark_image,
                                selectedClubList[i + 1].light_image,
                                selectedClubList[i + 2]._id,
                                selectedClubList[i + 2].short_title,
                                selectedClubList[i + 2].short_image,
                                selectedClubList[i + 2].title,
                                false,
                                selectedClubList[i + 2].dark_image,
                                selectedClubList[i + 2].light_image
                            )
                        )
                        i += 3
                    }
                }
            }

            if (remainingItemCount > 0) {
                val index = pageCount * 3
                if (remainingItemCount == 1) {

                    clubList.add(
                        ClubSelectionModel(
                            selectedClubList[index]._id,
                            selectedClubList[index].short_title,
                            selectedClubList[index].short_image,
                            selectedClubList[index].title,
                            false,
                            selectedClubList[index].dark_image,
                            selectedClubList[index].light_image,
                            null,
                            null,
                            null,
                            null,
                            false,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            false,
                            null,
                            null
                        )
                    )
                }

                if (remainingItemCount == 2) {

                    clubList.add(
                        ClubSelectionModel(
                            selectedClubList[index]._id,
                            selectedClubList[index].short_title,
                            selectedClubList[index].short_image,
                            selectedClubList[index].title,
                            false,
                            selectedClubList[index].dark_image,
                            selectedClubList[index].light_image,
                            selectedClubList[index + 1]._id,
                            selectedClubList[index + 1].short_title,
                            selectedClubList[index + 1].short_image,
                            selectedClubList[index + 1].title,
                            false,
                            selectedClubList[index + 1].dark_image,
                            selectedClubList[index + 1].light_image,
                            null,
                            null,
                            null,
                            null,
                            false,
                            null,
                            null
                        )
                    )
                }
            }
        } else {
            // With no club selected, the pager still gets one all-null page, so clubList is never
            // empty after this call.
            clubList.add(
                ClubSelectionModel(
                    null,
                    null,
                    null,
                    null,
                    false,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    false,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    false,
                    null,
                    null
                )
            )
        }
        // The adapter is refreshed after clubList is rebuilt, so the pager sees the new pages and
        // the reset selection.
        selectClubViewPagerAdapter?.notifyDataSetChanged()
    }

    // Removes the device whose serial number matches serialNo and disconnects it.
    private fun removeFleetDevices() {
        // 4 = collapsed
        bottomSheetBehavior?.state = 4
        // Matches serial numbers case-insensitively and takes only the first match. A null
        // serialNo matches nothing, so the call does nothing.
        val deviceModel = GlobalParams.deviceDetailsModel?.devices?.firstOrNull {
            it.serialNumber.equals(serialNo, ignoreCase = true)
        }
        deviceModel?.let { model ->
            GlobalParams.deviceDetailsModel?.devices?.remove(model)
            // A null slug or one not in DeviceSlug throws here, after the device is already
            // removed from the list. The caller's catch logs it.
            when (DeviceSlug.valueOf(model.slug!!)) {
                DeviceSlug.player_p -> {
                    GlobalParams.mPlayerPlusDevice = null
                    // Both write jobs are cancelled so no further hole or distance writes run for
                    // the removed device.
                    holeWriteJob?.cancel()
                    writeDistanceJob?.cancel()
                    mSpeakerBluetoothGatt = null
                }

                DeviceSlug.ringer -> {
                    GlobalParams.mRingerDevice = null
                    mRingerBluetoothGatt = null
                }

                DeviceSlug.player_go -> {
                    GlobalParams.mPlayerGoDevice = null
                    mSpeakerGoBluetoothGatt = null
                }

                else -> {
                }
            }
            BleProvider.disconnect(model.androidSerialNumber!!) {}
            attachDeviceFragment()
            // serialNo is cleared only when a matching device was found and handled.
            serialNo = null
        }
    }

    private fun observeFleetDevices() {
        // The channel name is prefixed with the user id, so only this user's delete events arrive.
        SocketManager.onMessageReceived(
            "${GlobalParams.courseDetailsModel.userId}deleteFleetDevice"
        ) {
            // removeFleetDevices changes views and the bottom sheet, so it runs on the UI thread.
            runOnUiThread {
                try {
                    // The payload must be JSON with a "serialnumber" key. Malformed input throws
                    // and is only logged.
                    serialNo = JSONObject(it).getString("serialnumber")
                    removeFleetDevices()
                } catch (e: Exception) {
                    e.printStackTrace()

                }
            }
        }
    }
    private fun observeReconnectionAll() {
        reconnectObserver = Observer {
            when (it) {
                ReconnectStatus.TIMEOUT -> {
                    btnShortcutReconnect?.isClickable = true
                    btnShortcutReconnect?.isEnabled = true
                    btnShortcutReconnect?.text = getString(R.string.reconnect)
                }
                ReconnectStatus.RECONNECT -> {
                    // Any running reconnect is cancelled first so that at most one reconnect
                    // coroutine is active.
                    reconnectJob?.cancel()
                    reconnectJob = lifecycleScope.launch {
                        ReconnectionTimeoutTask(this@CombineCourseMapActivity)()
                    }
                }
                ReconnectStatus.DISCONNECTED -> {
                    clShortcutReconnect?.visibility = View.VISIBLE
                }
                ReconnectStatus.CONNECTED -> {
                    reconnectJob?.cancel()
                    // The button is reset only if the reconnect banner was showing.
                    if (clShortcutReconnect?.visibility == View.VISIBLE) {
                        clShortcutReconnect?.visibility = View.GONE
                        btnShortcutReconnect?.isClickable = true
                        btnShortcutReconnect?.isEnabled = true
                        btnShortcutReconnect?.text = getString(R.string.reconnect)
                    }
                }
                else -> {

                }
            }
        }
        // observeForever is not tied to the activity lifecycle. The observer is kept in a field so
        // the same instance can be removed. If viewerViewModel is null, nothing is registered.
        viewerViewModel?.deviceReconnectLiveData?.observeForever(reconnectObserver!!)
    }

    private fun setUpBatteryOptimizationDialog() {
        // Shown only when the app is not exempt from battery optimization and the activity is
        // still running.
        if (!isIgnoreBatteryOptimization() && isActivityRunning) {
            val dialog = Dialog(this)
            dialog.setContentView(R.layout.battery_optimization_dialog_layout)
            val dialogButtonNo: AppCompatButton =
                dialog.findViewById(R.id.btn_close) as AppCompatButton
            val showDialogTitle: TextView =
                dialog.findViewById(R.id.for_optimum) as TextView
            val btnShow: AppCompatButton = dialog.findViewById(R.id.btn_turn_on)
            val btnSkip: AppCompatButton = dialog.findViewById(R.id.btn_skip)
            // The skip button stays hidden even though its text is set below.
            btnSkip.visibility = View.GONE
            showDialogTitle.text = GlobalParams.languageModel?.for_optimum_results_use_of_the_app_requires
            btnSkip.text = GlobalParams.languageModel?.hide_message
            btnShow.text = GlobalParams.languageModel?.turn_on
            dialogButtonNo.text = GlobalParams.languageModel?.close
            dialogButtonNo.setOnClickListener {
                dialog.dismiss()
            }
            btnShow.setOnClickListener {
                dialog.dismiss()
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                // The "package:" URI opens this app's own details page in system settings.
                intent.data = Uri.parse("package:$packageName")
                startActivity(intent)
            }
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            dialog.window?.setDimAmount(0.5f)
            // Passing the flag as both value and mask turns blur-behind on without touching other
            // flags.
            dialog.window?.setFlags(
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND
            )
            dialog.show()
        }
    }

    private fun courseSurveyApiCall(lang: String) {
        try {
            CustomApiCallWithHeader(
                this@CombineCourseMapActivity,
                "https://api.golfservice.example/api/survey-master/list?lang=" + lang.replace("-","") + "&courseId=" + GlobalParams.courseDetailsModel.courseId,
                JsonObject(),
                GlobalParams.courseDetailsModel.accessToken,
                CustomApiCallWithHeader.RESTActions.GET,
                object : CustomApiCallWithHeader.ResponseCallback {
                    override fun onSuccess(response: String, statusCode: Int) {
                        // Only a 200 response is handled. Other statuses and onFailure leave
                        // surveyDataModel unchanged.
                        if (statusCode == 200) {
                            try {
                                surveyDataModel = MyUtils().getObjectFromJson(
                                    response,
                                    CourseSurveyDataModel::class.java
                                ) as CourseSurveyDataModel?
                                if (!GlobalParams.userSettingModel.isSurveyShow || surveyDataModel?.show_survey_popup == false) {
                                    surveyDataModel = null
                                    return
                                }
                                if (surveyDataModel?.data?.isNotEmpty() == true) {
                                    for (i in surveyDataModel?.data!!.indices) {
                                        val answer = arrayListOf<AnswerDataModel>()
                                        if (surveyDataModel?.data!![i]?.answer?.isNotEmpty() == true) {
                                            for (j in surveyDataModel?.data!![i]?.answer!!) {
                                                answer.add(
                                                    AnswerDataModel(
                                                        j?.option ?: "",
                                                        "",
                                                        false,
                                                        j?.value ?: 1.0
                                                    )
                                                )
                                            }
                                        } else {
                                            // A question with no options still gets one blank
                                            // placeholder answer with value 0.0, so every question
                                            // has a non-empty answer list.
                                            answer.add(AnswerDataModel("", "", false, 0.0))
                                        }

                                        // Inserts each question's answer list at index i, so
                                        // position i matches question i only while this list
                                        // starts out empty.
                                        answerDataModel.add(i, answer)
                                    }
                                } else {
                                    surveyDataModel = null
                                }

                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }
                        }
                    }

                    override fun onFailure(error: Exception?) {

                    }

                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns false without showing anything when no survey has been loaded; true once the dialog
     * is shown.
     */
    private fun showSurveyDialog(): Boolean {
        if (surveyDataModel == null) {
            return false
        }
        val surveyDialog = Dialog(this).apply {
            setContentView(R.layout.course_survey_dialog_layout)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Back press and outside taps cannot close the dialog; it closes only through the skip
            // or submit paths.
            setCancelable(false)
        }
        val surveyRecyclerView =
            surveyDialog.findViewById<RecyclerView>(R.id.rv_survey_question)

        val skip = surveyDialog.findViewById<AppCompatButton>(R.id.btn_did_not_play)
        val submit = surveyDialog.findViewById<AppCompatButton>(R.id.btn_submit)

        //PostRound

        val rl_post_round: RelativeLayout? =
            surveyDialog.findViewById(R.id.rl_post_round)

        val tv_post_round_text: TextView? = surveyDialog.findViewById(R.id.tv_post_round_text)
        val iv_post_round: ShapeableImageView? =
            surveyDialog.findViewById(R.id.iv_post_round)

        when {
            !GlobalParams.userSettingModel.postRoundEmail && GlobalParams.userSettingModel.isPostRoundShow -> {
                rl_post_round?.visibility = View.VISIBLE
                tv_post_round_text?.text = GlobalParams.languageModel?.to_receive_your_post_round
                if (GlobalParams.userSettingModel.postRoundEmail) {
                    rl_post_round?.tag = 1
                    iv_post_round?.setImageResource(R.drawable.tick_square)
                    userPostScoreUpdate(true, surveyDialog)
                } else {
                    rl_post_round?.tag = 0
                    iv_post_round?.setImageResource(R.drawable.tick_square_empty)
                }
                rl_post_round?.setOnClickListener {
                    // Tag 0 means unchecked, so a click asks for the opposite state; the tag and
                    // icon only change after a 200 response.
                    if (rl_post_round.tag == 0) {
                        userPostScoreUpdate(true, surveyDialog)
                    } else {
                        userPostScoreUpdate(false, surveyDialog)
                    }
                }
            }
            else -> {
                rl_post_round?.visibility = View.GONE
            }
        }

        val h1 = surveyDialog.findViewById<TextView>(R.id.h1)
        val h2 = surveyDialog.findViewById<TextView>(R.id.h2)
        h1.text = GlobalParams.languageModel?.how_was_the_course
        h2.text = GlobalParams.languageModel?.were_on_a_mission_to_help_golfers
        submit.text = GlobalParams.languageModel?.submit
        skip.text = GlobalParams.languageModel?.didnt_play_today

        val data = surveyDataModel?.data!!

        //Internal Function
        val setAnswerData = { mainPosition: Int, subPosition: Int, text: String, isChecked: Boolean ->
            when (surveyDataModel?.data?.get(mainPosition)?.answer_type) {
                "single" -> {
                    // Single-choice: clear every option of the question first, so at most one
                    // stays selected.
                    answerDataModel[mainPosition].map { it.isSelected = false }
                    answerDataModel[mainPosition][subPosition].isSelected = isChecked
                    surveyAdapter?.notifyDataSetChanged()
                }
                "multi" -> {
                    answerDataModel[mainPosition][subPosition].isSelected = isChecked
                    surveyAdapter?.notifyDataSetChanged()
                }
                "textbox" -> {
                    // No notifyDataSetChanged here, so the list is not rebound on each text
                    // change.
                    answerDataModel[mainPosition][subPosition].answerText = text
                    answerDataModel[mainPosition][subPosition].isSelected = isChecked
                }
                else -> {}
            }
        }

        surveyAdapter = SurveyAdapter(data,
            answerDataModel, this, object : SurveyAdapter.SurveyClickListener {
                override fun onClickSurvey(
                    mainPosition: Int,
                    subPosition: Int,
                    text: String,
                    isChecked: Boolean
                ) {
                    setAnswerData(mainPosition, subPosition, text, isChecked)
                }
            })
        surveyRecyclerView.addItemDecoration(
            RecyclerViewItemDecoration(
                this, R.drawable.divider
            )
        )
        surveyRecyclerView.adapter = surveyAdapter

        skip.setOnClickListener {
            when {
                // With post-round email on and shown, skipping saves the setting and goes on to
                // postRoundApiCall; otherwise the round ends here.
                GlobalParams.userSettingModel.postRoundEmail && GlobalParams.userSettingModel.isPostRoundShow -> {
                    userPostScoreUpdate(surveyDialog)
                }
                else -> {
                    surveyDialog.dismiss()
                    onRoundEnding(GlobalParams.courseDetailsModel.roundId, false)
                }
            }
        }
        submit.setOnClickListener {

            // Nothing is sent until every question counts as answered.
            if (answerDataModel.isAllAnswered()) {
                if (GlobalParams.userSettingModel.postRoundEmail && GlobalParams.userSettingModel.isPostRoundShow) {
                    val jsonObject = JsonObject()
                    jsonObject.addProperty(
                        "customize_settings.post_round_email",
                        GlobalParams.userSettingModel.postRoundEmail
                    )
                    // The setting is saved without waiting for it; the survey is sent straight
                    // after.
                    userProfileUpdateWithOutProgressBar(jsonObject)
                }
                surveyCreateApiCall(surveyDialog)

            } else {
                showToast("Please, answer all the questions.")
            }
        }
        surveyDialog.show()

        return true
    }
    /**
     * Returns false when post-round is not shown or the email is already on; true once the dialog
     * is shown.
     */
    private fun showPostRoundDialog(): Boolean {
        if (!GlobalParams.userSettingModel.isPostRoundShow) {
            return false
        }
        if (GlobalParams.userSettingModel.postRoundEmail) {
            return false
        }
        val postRoundDialog = Dialog(this).apply {
            setContentView(R.layout.post_round_survey_dialog_layout)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Not cancelable, so the dialog only closes through Not now or Send to me.
            setCancelable(false)
        }
        val btnSkip = postRoundDialog.findViewById<AppCompatButton>(R.id.btn_not_now)
        val btnSendToMe = postRoundDialog.findViewById<AppCompatButton>(R.id.btn_send_to_me)
        val postRoundText = postRoundDialog.findViewById<TextView>(R.id.tv_post_round_text)

        postRoundText.text = GlobalParams.languageModel?.to_receive_your_post_round
        btnSendToMe.text = GlobalParams.languageModel?.send_to_me
        btnSkip.text = GlobalParams.languageModel?.not_now

        btnSkip.setOnClickListener {
            // Ends the round with the third argument true, then closes the dialog.
            onRoundEnding(
                GlobalParams.courseDetailsModel.roundId,
                false,
                true
            )
            postRoundDialog.dismiss()
        }
        btnSendToMe.setOnClickListener {
            // Set the flag before the call, because userPostScoreUpdate(dialog) reads it from
            // GlobalParams.
            GlobalParams.userSettingModel.postRoundEmail = true
            userPostScoreUpdate(postRoundDialog)
        }
        postRoundDialog.show()
        return true
    }
    /**
     * Sends clickCheck as the post-round email setting. Only a 200 response moves the checkbox to
     * tag 1 with a ticked icon, or tag 0 with an empty one; otherwise it stays as it was.
     */
    private fun userPostScoreUpdate(
        clickCheck: Boolean,
        dialog: Dialog?
    ) {

        val rl_post_round: RelativeLayout? = dialog?.findViewById(R.id.rl_post_round)
        val iv_post_round: ShapeableImageView? = dialog?.findViewById(R.id.iv_post_round)

        try {
            progressBar?.show()

            val inputJsonObject = JsonObject()
            inputJsonObject.addProperty("customize_settings.post_round_email", clickCheck)

            CustomApiCallWithHeader(
                this,
                "https://api.scorecard.example/api/user/update-profile",
                inputJsonObject,
                GlobalParams.courseDetailsModel.accessToken,
                CustomApiCallWithHeader.RESTActions.POST,
                CombineCourseMapActivityPostScoreCallback(clickCheck, rl_post_round, iv_post_round, this))

        } catch (e: Exception) {
            e.printStackTrace()
            progressBar?.dismiss()
        }
    }
    /**
     * Unlike the overload above, this sends the current GlobalParams flag, so callers must set it
     * first.
     */
    private fun userPostScoreUpdate(dialog: Dialog) {
        try {
            progressBar?.show()
            val input = JsonObject()
            input.addProperty(
                "customize_settings.post_round_email",
                GlobalParams.userSettingModel.postRoundEmail
            )
            CustomApiCallWithHeader(
                this,
                "https://api.scorecard.example/api/user/update-profile",
                input,
                GlobalParams.courseDetailsModel.accessToken,
                CustomApiCallWithHeader.RESTActions.POST,
                object :
                    CustomApiCallWithHeader.ResponseCallback {
                    override fun onSuccess(response: String?, statusCode: Int) {
                        if (statusCode == 200) {
                            // On 200 the progress bar is left showing and the dialog is handed on
                            // to postRoundApiCall.
                            postRoundApiCall(dialog)
                        } else {
                            showToast(response?.let { runCatching { JSONObject(it).getString("message") }.getOrNull() } ?: "Unable to Post Score")
                            progressBar?.dismiss()
                        }
                    }

                    override fun onFailure(e: Exception?) {
                        showToast(GlobalParams.languageModel?.no_internet_connection ?: "")
                        progressBar?.dismiss()
                    }
                })

        } catch (e: Exception) {
            e.printStackTrace()
            progressBar?.dismiss()
        }

    }
    private fun surveyCreateApiCall(
        dialog: Dialog
    ) {
        progressBar?.show()
        // Minutes elapsed since the round was created, rounded down; a round started 5,400,000 ms
        // ago gives 90.
        val roundTime = TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis()- (realmRoundDetailsModel?.roundCreatedTimeMillis ?: 0L))

        val response = JsonObject()
        val jsonArray = JsonArray()

        response.addProperty("golfCourseId", GlobalParams.courseDetailsModel.courseId)
        response.addProperty("course_name", GlobalParams.courseDetailsModel.courseName)
        response.addProperty("roundTime", roundTime.toInt())
        response.addProperty("totalScore", realmRoundDetailsModel?.totalStrokes ?: 0)
        // Questions and answers are matched by index, so answerDataModel must be in the same order
        // as surveyDataModel.data.
        surveyDataModel?.data?.indices!!.let {

            for (index in it) {
                var text = ""
                var value = 0.0
                var answerObject = JsonObject()
                answerDataModel.let {
                    // A question with no answer list is still sent, with an empty text_answer,
                    // value 0.0 and an empty answer object.
                    if (answerDataModel.size > index) {
                        answerDataModel[index].forEach { model ->
                            if (surveyDataModel?.data?.get(index)?.answer_type == "textbox") {
                                text = model.answerText
                            } else {
                                // If several options are selected, value holds the last selected
                                // option's value.
                                if (model.isSelected) {
                                    value = model.value
                                }
                                // Every option is listed under its label, selected or not, e.g.
                                // {"Good": true, "Poor": false}.
                                answerObject.addProperty(model.answer, model.isSelected)
                            }
                        }
                    }
                }
                val jsonObject = JsonObject()
                jsonObject.addProperty("_id", surveyDataModel?.data?.get(index)?._id ?: "")
                jsonObject.addProperty(
                    "question",
                    surveyDataModel?.data?.get(index)?.question ?: ""
                )
                jsonObject.addProperty(
                    "questionType",
                    surveyDataModel?.data?.get(index)?.answer_type ?: ""
                )
                jsonObject.addProperty(
                    "category",
                    surveyDataModel?.data?.get(index)?.category ?: ""
                )
                jsonObject.addProperty("text_answer", text)
                jsonObject.addProperty("value", value)

                jsonObject.add("answer", answerObject)
                jsonArray.add(jsonObject)
            }
        }
        response.add("surveyFeedback", jsonArray)
        CustomApiCallWithHeader(
            this,
            "https://api.scorecard.example/api/user-survey/create",
            response,
            GlobalParams.courseDetailsModel.accessToken,
            CustomApiCallWithHeader.RESTActions.POST,
            object : CustomApiCallWithHeader.ResponseCallback {
                override fun onSuccess(response: String?, statusCode: Int) {
                    // When post-round email is on, the dialog and progress bar are passed on to
                    // postRoundApiCall; otherwise the round ends here.
                    if (GlobalParams.userSettingModel.postRoundEmail && GlobalParams.userSettingModel.isPostRoundShow) {
                        postRoundApiCall(dialog)
                    } else {
                        dialog.dismiss()
                        progressBar?.dismiss()
                        onRoundEnding(GlobalParams.courseDetailsModel.roundId, false)
                    }

                }

                // The dialog stays open so the survey can be submitted again.
                override fun onFailure(e: Exception?) {
                    progressBar?.dismiss()
                    showToast("No Internet!")
                }
            })

    }

    private fun addDataToLeaderBoardSectionForUser(data: RealmRoundDetailsModel) {

        // The list is cleared first, so it only ever holds this user's single entry ranked "1".
        leaderBoardDataList.clear()
        val mAvg = data.calculateAvgScore()

        var totalHole = GlobalParams.courseDetailsModel.totalHole
        if (GlobalParams.courseDetailsModel.isNineHole!!) {
            // When the round is nine holes, any course total of 9 or more becomes 9, and smaller
            // totals stay as they are. For example, 18 becomes 9 and 7 stays 7.
            totalHole = if ((GlobalParams.courseDetailsModel.roundType == "BACK 9" && GlobalParams.courseDetailsModel.totalHole > 9) || GlobalParams.courseDetailsModel.totalHole >= 9) {
                9
            } else {
                GlobalParams.courseDetailsModel.totalHole
            }
        }
        // The row shows "F" once the holes counted in mAvg.third equal totalHole, and otherwise
        // shows that count. For example, 9 of 9 shows "F" and 5 shows "5". Building playerName
        // throws if last_name is null; an empty last name shows "-" instead of an initial.
        leaderBoardDataList.add(
            TournamentLeaderBoardDataModel(
                position = "1",
                userImage = data?.user_profile?.profile_image ?: "",
                positionProgressArrow = R.drawable.arrow_up,
                rank = 1,
                userName = "${data?.user_profile?.first_name} ${if (data?.user_profile?.last_name?.length!! > 0) data?.user_profile?.last_name?.first().toString() + "." else "-"}",
                handicap = "",
                tot = mAvg.first ?: 0,
                net_tot = mAvg.first ?: 0,
                thru = if (totalHole == mAvg.third) "F" else mAvg.third.toString(),
                tournament_round_sequence = 0,
                total_all_hole_played = mAvg.third,
                hole_played = data.totalStrokes > 0,
                r1 = mAvg.second,
                userId = data.userId
            )
        )
        tournamentLeaderBoardAdapter =
            TournamentLeaderBoardAdapter(leaderBoardDataList)

        rvLeaderBoard?.adapter = tournamentLeaderBoardAdapter

        // No more than 4 rows are ever shown before scrolling. This method adds one entry, so the
        // height fits 1 row.
        val itemCount = if (leaderBoardDataList.size < 4) {
            leaderBoardDataList.size
        } else 4

        rvLeaderBoard?.let { setRecyclerViewHeight(it,itemCount) }
    }

    /**
     * The height is one row measured unconstrained, multiplied by the count, so every row is
     * assumed to be the same height. For example, a 60px row with 3 items gives 180px.
     */
    private fun setRecyclerViewHeight(recyclerView: RecyclerView, numberOfItems: Int) {
        val inflater = LayoutInflater.from(this)
        val itemView =
            inflater.inflate(R.layout.leader_board_dialog_single_block, null)

        val viewHolder = TournamentLeaderBoardAdapter.ViewHolder(itemView)
        viewHolder.itemView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val itemHeight = viewHolder.itemView.measuredHeight

        val layoutParams = recyclerView.layoutParams
        layoutParams.height = itemHeight * numberOfItems

        recyclerView.layoutParams = layoutParams
    }
    /**
     * from is inclusive and to is exclusive, and both are indices into roundData, not hole
     * numbers. For example, (0, 9) takes indices 0 to 8. This throws if roundData is null.
     */
    private fun filterSummeryList(from: Int, to: Int) {
        if (realmRoundDetailsModel != null) {
            summeryList.clear()
            realmRoundDetailsModel?.roundData?.indices!!.forEach { it ->
                if (from <= it && it < to) {
                    // set initial stat for all
                    val girIcon = R.drawable.gir_dash_mark

                    val girThickIcon = R.drawable.gir_dash_mark

                    // Score-type counts are reported only for completed holes; every other hole
                    // contributes 0.
                    val usrAce =
                        if (realmRoundDetailsModel?.roundData?.get(it)?.isCompleted == true) realmRoundDetailsModel?.roundData?.get(
                            it
                        )?.user_ace ?: 0
                        else 0

                    val usrAlbatross =
                        if (realmRoundDetailsModel?.roundData?.get(it)?.isCompleted == true) realmRoundDetailsModel?.roundData?.get(
                            it
                        )?.user_albatross ?: 0
                        else 0

                    val usrBirdie =
                        if (realmRoundDetailsModel?.roundData?.get(it)?.isCompleted == true) realmRoundDetailsModel?.roundData?.get(
                            it
                        )?.user_birdie ?: 0
                        else 0

                    val usrBogey =
                        if (realmRoundDetailsModel?.roundData?.get(it)?.isCompleted == true) realmRoundDetailsModel?.roundData?.get(
                            it
                        )?.user_bogey ?: 0
                        else 0

                    val usrDoubleBogey =
                        if (realmRoundDetailsModel?.roundData?.get(it)?.isCompleted == true) realmRoundDetailsModel?.roundData?.get(
                            it
                        )?.user_double_bogey ?: 0
                        else 0

                    val usrEagle =
                        if (realmRoundDetailsModel?.roundData?.get(it)?.isCompleted == true) realmRoundDetailsModel?.roundData?.get(
                            it
                        )?.user_eagle ?: 0
                        else 0

                    val usrOver =
                        if (realmRoundDetailsModel?.roundData?.get(it)?.isCompleted == true) realmRoundDetailsModel?.roundData?.get(
                            it
                        )?.user_over ?: 0
                        else 0

                    val usrPar =
                        if (realmRoundDetailsModel?.roundData?.get(it)?.isCompleted == true) realmRoundDetailsModel?.roundData?.get(
                            it
                        )?.user_par ?: 0
                        else 0

                    val usrTripleBogey =
                        if (realmRoundDetailsModel?.roundData?.get(it)?.isCompleted == true) realmRoundDetailsModel?.roundData?.get(
                            it
                        )?.user_triple_bogey ?: 0
                        else 0

                    // If more than one fairway flag is 1, right wins over left, and left wins over
                    // center. With no flag set, or fairways not given, the dash mark is used.
                    val girData =
                        if (realmRoundDetailsModel?.roundData?.get(it)?.isFairwaysGiven == true) when {
                            realmRoundDetailsModel?.roundData?.get(it)?.fairwayRight == 1 -> R.drawable.fairway_right_svg
                            realmRoundDetailsModel?.roundData?.get(it)?.fairwayLeft == 1 -> R.drawable.fairway_left_svg
                            realmRoundDetailsModel?.roundData?.get(it)?.fairwayCenter == 1 -> R.drawable.fairway_center_svg
                            else -> girIcon
                        } else girIcon

                    // handle with gir
                    val girThinData =
                        if (realmRoundDetailsModel?.roundData?.get(it)?.isGirGiven == true) {
                            // A given GIR shows the thick mark only when approach_position_green
                            // is 1, and a cross for any other value.
                            if (realmRoundDetailsModel?.roundData?.get(it)?.approach_position_green == 1) R.drawable.gir_thik_mark else R.drawable.cross_icon
                        } else girThickIcon
                    val puttsData =
                        if (realmRoundDetailsModel?.roundData?.get(it)?.isPuttsGiven == true) {
                            // A value of -1 marks putts as not given. When putts are given, they
                            // must be non-null.
                            realmRoundDetailsModel?.roundData?.get(it)?.putts!!
                        } else -1
                    summeryList.add(
                        ScoreCardSummeryModel(
                            hole = realmRoundDetailsModel?.roundData?.get(it)?.hole!!,
                            par = realmRoundDetailsModel?.roundData?.get(it)?.par!!,
                            score = realmRoundDetailsModel?.roundData?.get(it)?.strokes!!,
                            fairway = girData,
                            gir = girThinData,
                            putts = puttsData,
                            user_ace = usrAce,
                            user_albatross = usrAlbatross,
                            user_birdie = usrBirdie,
                            user_bogey = usrBogey,
                            user_double_bogey = usrDoubleBogey,
                            user_eagle = usrEagle,
                            user_over = usrOver,
                            user_par = usrPar,
                            user_triple_bogey = usrTripleBogey,
                            isHoleVisited = realmRoundDetailsModel?.roundData?.get(it)?.isHoleVisited!!,
                            isHoleCompleted = realmRoundDetailsModel?.roundData?.get(it)?.isCompleted!!
                        )
                    )
                }
            }

            scorecardSummeryAdapter?.notifyDataSetChanged()

        }
        calculateAvgScore()
    }

    private fun calculateAvgScore() {
        var total_out_par = 0
        var total_out_score = 0
        var total_out_putts = 0
        var total_out_hole_fw = 0
        var total_out_fw = 0
        var total_out_girs = 0
        var total_out_gir = 0

        // Only completed holes count toward any total, so unfinished holes don't lower the
        // averages.
        summeryList.forEach {
            if (it.isHoleCompleted) {
                val total = it.score + it.par
                total_out_score += it.score
                if (it.putts >= 0) total_out_putts += it.putts
                // This counts completed holes, the GIR denominator.
                total_out_gir++

                if (it.par > 3)
                    total_out_fw++

                if (it.fairway == R.drawable.fairway_center_svg)
                    total_out_hole_fw++

                if (it.gir == R.drawable.gir_thik_mark)
                    total_out_girs++

                total_out_par += it.par
            }
        }

        tvTotalOutPar?.text = total_out_par.toString()
        tvTotalOutScore?.text = total_out_score.toString()
        tvTotalOutPutts?.text = total_out_putts.toString()
        tvTotalOutHoleFairway?.text = total_out_hole_fw.toString()
        tvTotalOutFairway?.text = total_out_fw.toString()
        tvTotalOutHoleGir?.text = total_out_girs.toString()
        tvTotalOutGir?.text = total_out_gir.toString()
    }

    private fun setUpScorecardWidget() {
        // Resets to the all-holes range 0 to 18 and checks the matching radio button, so the list
        // and the selection agree.
        start = 0
        end = 18
        rgScorecardHoleType?.check(R.id.rd_all_holes)

        filterSummeryList(start, end)
    }

    private fun postRoundApiCall(dialog: Dialog) {
        val jsonObject = JsonObject()
        jsonObject.addProperty("round_id", realmRoundDetailsModel?._id)

        CustomApiCallWithHeader(
            this,
            "https://api.golfapp.example/api/user-golf-round/post/round/mail",
            jsonObject,
            GlobalParams.courseDetailsModel.accessToken,
            CustomApiCallWithHeader.RESTActions.POST,
            PostRoundApiCallback(dialog, this)
        )
    }

    private fun setUpScoreWidgetUI() {
        // A set scoreSaveHoleIndex is offset by 9 into roundData, so index 0 reads roundData[9];
        // with no index, roundData[0] is read.
        val scoreModel =  realmRoundDetailsModel?.roundData?.get(if (scoreSaveHoleIndex != null) scoreSaveHoleIndex!! + 9 else 0)
        widgetStrokes = scoreModel?.strokes ?: 0
        widgetPutts = scoreModel?.putts ?: 0

        // Zero strokes means no score is stored yet, so the widget starts at this hole's par from
        // parData, or 0 if parData has no entry for it.
        if (widgetStrokes == 0) {
            widgetStrokes = if (scoreSaveHoleIndex!! < parData.size) parData[scoreSaveHoleIndex!!] else 0
            // A prefilled par score starts at 2 putts; with no par, putts stay 0.
            widgetPutts = if (widgetStrokes > 0) 2 else 0
        }

        tvStrokes?.text = widgetStrokes.toString()
        tvPutts?.text = widgetPutts.toString()
        tvScorecardHole?.text =
            GlobalParams.languageModel?.hole?.uppercase() + " " + (scoreSaveHoleIndex?.plus(10)).toString()
        tvScorecardPar?.text =
            (GlobalParams.languageModel?.par ?: "PAR") + " " + scoreModel?.par

        // A completed hole is locked: only Edit shows, and the four steppers are dimmed and
        // unclickable until editing reopens them.
        if (scoreModel?.isCompleted == true) {
            btnEditScore?.visibility = View.VISIBLE
            btnSaveScore?.visibility = View.INVISIBLE

            rlMinusScore?.alpha = 0.2F
            rlPlusScore?.alpha = 0.2F
            rlPlusPutts?.alpha = 0.2F
            rlMinusPutts?.alpha = 0.2F

            rlMinusScore?.isClickable = false
            rlPlusScore?.isClickable = false
            rlPlusPutts?.isClickable = false
            rlMinusPutts?.isClickable = false
        } else {
            btnEditScore?.visibility = View.INVISIBLE
            btnSaveScore?.visibility = View.VISIBLE

            rlMinusScore?.alpha = 1F
            rlPlusScore?.alpha = 1F
            rlPlusPutts?.alpha = 1F
            rlMinusPutts?.alpha = 1F

            rlMinusScore?.isClickable = true
            rlPlusScore?.isClickable = true
            rlPlusPutts?.isClickable = true
            rlMinusPutts?.isClickable = true
        }

        setScoreSymbolToUI()
    }

    private fun setScoreSymbolToUI() {
        val scoreSymbol = checkSymbolAccordingToScore(widgetStrokes,
            parData[scoreSaveHoleIndex ?: 0]
        )

        // A positive value is a drawable resource; otherwise the image is cleared to transparent.
        if (scoreSymbol > 0)
            ivStrokes?.setImageResource(scoreSymbol)
        else ivStrokes?.setImageResource(R.color.transparent)
    }

    private fun setCalibrateTapChangeListener() {
        val viewer = course3DViewer?.viewer

        viewer?.setCalibrateTapListener { location ->
            this.runOnUiThread {
                calibrateTapLocation = location
                // Swipe is disabled only when the panel first appears; later taps just replace the
                // stored location.
                if (clCalibrate != null && clCalibrate?.visibility != View.VISIBLE) {
                    clCalibrate?.visibility = View.VISIBLE
                    bottomSheetBehavior?.isSwipeEnabled(false)
                }
            }
        }
    }

    /**
     * Flips between the true-distance and straight-line looks. The tag starts out unset, so the
     * first call takes the else branch and shows true distance.
     */
    private fun observeTrueDistanceButtonClick() {
        // Any metrics value other than "meters", including an empty one, shows yards.
        tvTrueUnit?.text =
            if (GlobalParams.userSettingModel.metrics != "meters") "Y" else "M"
        tvTrueUnit2?.text =
            if (GlobalParams.userSettingModel.metrics != "meters") "Y" else "M"

        // Tag 0: true distance is shown, so switch to straight-line distance (tag 1), and back.
        if (clTrueDistanceWidget?.tag == 0) {
            clTrueDistanceWidget?.tag = 1
            viewRootsTrueDistance?.backgroundTintList =
                AppCompatResources.getColorStateList(DatePickerPackage.context, R.color.c_FF)
            rlIconTrueDistance?.backgroundTintList =
                AppCompatResources.getColorStateList(DatePickerPackage.context, R.color.c_OD_10)
            icTrueDistance?.imageTintList =
                AppCompatResources.getColorStateList(DatePickerPackage.context, R.color.c_OD)
            tvTrueTitle?.text = "STRAIGHT"
            tvTrueTitle?.setTextColor(DatePickerPackage.context.getColor(R.color.c_OD))
            tvTrueSubTitle?.text = "LINE DISTANCE"
            tvTrueSubTitle?.setTextColor(DatePickerPackage.context.getColor(R.color.c_OD))
            tvTrueCenterDistance?.setTextColor(DatePickerPackage.context.getColor(R.color.c_OD))
            tvTrueCenterDistance?.text = this.center1TrueDistance
            tvCenterText?.setTextColor(DatePickerPackage.context.getColor(R.color.c_OD))
            tvTrueUnit?.setTextColor(DatePickerPackage.context.getColor(R.color.c_OD))
            tvTrueUnit2?.setTextColor(DatePickerPackage.context.getColor(R.color.c_OD))
            tvTrueAddition?.setTextColor(DatePickerPackage.context.getColor(R.color.c_OD))
            tvTrueAddition?.text = this.AdjTrueDistance
            tvAdj?.setTextColor(DatePickerPackage.context.getColor(R.color.c_OD))
            // Straight-line mode hides the adjustment row, although tvTrueAddition still receives
            // AdjTrueDistance.
            if (viewTrueDivider?.isVisible == true) {
                viewTrueDivider?.isVisible = false
                tvAdj?.isVisible = false
                tvTrueAddition?.isVisible = false
                tvTrueUnit2?.isVisible = false
            }
        } else {
            clTrueDistanceWidget?.tag = 0
            viewRootsTrueDistance?.backgroundTintList =
                AppCompatResources.getColorStateList(DatePickerPackage.context, R.color.blue)
            rlIconTrueDistance?.backgroundTintList =
                AppCompatResources.getColorStateList(DatePickerPackage.context, R.color.c_FF_10)
            icTrueDistance?.imageTintList =
                AppCompatResources.getColorStateList(DatePickerPackage.context, R.color.c_FF)
            tvTrueTitle?.text = "TRUE"
            tvTrueTitle?.setTextColor(DatePickerPackage.context.getColor(R.color.c_FF))
            tvTrueSubTitle?.text = "DISTANCE"
            tvTrueSubTitle?.setTextColor(DatePickerPackage.context.getColor(R.color.c_FF))
            tvTrueCenterDistance?.setTextColor(DatePickerPackage.context.getColor(R.color.c_FF))
            tvTrueCenterDistance?.text = this.centerTrueDistance
            tvTrueAddition?.text = this.AdjTrueDistance
            tvCenterText?.setTextColor(DatePickerPackage.context.getColor(R.color.c_FF))
            tvTrueUnit?.setTextColor(DatePickerPackage.context.getColor(R.color.c_FF))
            tvTrueUnit2?.setTextColor(DatePickerPackage.context.getColor(R.color.c_FF))
            tvTrueAddition?.setTextColor(DatePickerPackage.context.getColor(R.color.c_FF))
            tvAdj?.setTextColor(DatePickerPackage.context.getColor(R.color.c_FF))
            // The adjustment row is shown again only if it was hidden, so repeated calls don't
            // toggle it back off.
            if (viewTrueDivider?.isVisible == false) {
                viewTrueDivider?.isVisible = true
                tvAdj?.isVisible = true
                tvTrueAddition?.isVisible = true
                tvTrueUnit2?.isVisible = true
            }
        }
    }

    /**
     * Back presses are swallowed here because super is never called.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
    }

    private fun observeTrueDistanceRecycleClick() {
        // The emitted value is ignored, and every emission redraws the whole list.
        viewerViewModel?.trueDistanceRecyclerLiveData?.observe(this) { distanceTrueHazard ->
            trueDistanceDataAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Sends the volume step to the device dynamic_volume times, paced 60 ms apart. For example,
     * dynamic_volume 3 with isUp true writes 5 three times over about 200 ms, then sets isSoundUp
     * to true.
     */
    private fun writeVolume(isUp: Boolean) {
        // Stops the distance and hole writes so their packets don't interleave with the volume
        // writes on the same GATT.
        writeDistanceJob2?.cancel()
        holeWriteJob?.cancel()
        writeVolumeJob = GlobalScope.launch(Dispatchers.IO) {
            // Stays true while the volume writes run; every exit path below sets it back to false.
            settingsWriting2 = true
            delay(20)
            val mPlayerPlusDevice = GlobalParams.mPlayerPlus2Device
            if (mPlayerPlusDevice != null) {
                val gatt = mPlayerPlus2BluetoothGatt
                if (gatt != null) {
                    // dynamic_volume must be non-null whenever a device and GATT exist. A value of
                    // 0 writes nothing and leaves isSoundUp unchanged.
                    for (i in 0 until mPlayerPlusDevice.dynamic_volume!!) {
                        // Lowering writes 4 only if the last change raised the volume. Lowering
                        // while already down sends nothing but still waits out each step.
                        if (isSoundUp && !isUp) {
                            playerPlusBleWrite2?.writeVolume(
                                gatt,
                                4
                            )
                        } else if (isUp) {
                            playerPlusBleWrite2?.writeVolume(
                                gatt,
                                5
                            )
                        }

                        val dynamicVolume = mPlayerPlusDevice.dynamic_volume
                        // isSoundUp flips only after the final step, so it holds the previous
                        // direction for the whole loop.
                        if (dynamicVolume != null && i == dynamicVolume - 1) {
                            isSoundUp = isUp
                        }
                        // Gap between consecutive GATT writes.
                        delay(60)
                    }
                    settingsWriting2 = false
                }
                else {
                    settingsWriting2 = false
                }
            }else{
                settingsWriting2 = false
            }
        }
    }
}
