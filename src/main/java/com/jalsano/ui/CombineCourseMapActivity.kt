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
    var settingsWriting = false
    var settingsWriting2 = false
    /**
     * Holding each Job is the only way to cancel the running coroutine later or to check whether
     * it is still active before another one starts.
     */
    private var settingWriteJob: Job? = null
    private var settingWriteJob2: Job? = null
    var isDistanceWriting = false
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
    private var drawerLayout: DrawerLayout? = null
    private var navView: NavigationView? = null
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
    private var gpsVectorModel: GpsVectorDetailsResponseModel? = null

    var strCourseGPSDetailsAPIResponse: String? = null
    var strCourseScoreCardApiResponse: String? = null
    var strCourseGPSVectorDetailsApiResponse: String? = null

    private var selectedClubIconLight: String? = null
    private var selectedClubIconDark: String? = null
    private var clubSuggestionText: TextView? = null
    private var classicModeText: TextView? = null
    private var lightModeText: TextView? = null
    private var darkModeText: TextView? = null
    private var colorModeText: TextView? = null
    var hcpData: java.util.ArrayList<Int> = java.util.ArrayList()

    var parData: java.util.ArrayList<Int> = java.util.ArrayList()
    /**
     * Each value is keyed by a String and is an array whose individual slots may be null, so
     * readers must handle a missing entry per slot.
     */
    private val parDataMap = HashMap<String, Array<Int?>>()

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
    private var flyoverWidgetSwitch: CustomSwitch? = null
    var isFromPlayerPLus2: Boolean = false
    private var isFromShortcut = false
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
    private var autoHoleText: TextView? = null
    private var autoHoleDescText: TextView? = null
    /**
     * This LiveData is created once with the activity. The observers are kept in fields so the
     * same instances can be passed back to removeObserver, which matches by identity.
     */
    private val autoHoleTimerLiveData = MutableLiveData<Long>()
    var courseGpsList: ArrayList<CourseGpsModel.GPS> = ArrayList()
    private var viewFontCenter: View? = null
    private var frontText: TextView? = null
    private var backText: TextView? = null
    private var middleText: TextView? = null
    private var viewCenterBack: View? = null
    private var viewFrontCenterBack: View? = null
    var tvTotalLogClub: TextView? = null
    var totalLoggedClub: Int = 0
    var drivingDistance = 0.0f
    private var loggedClubDrivingDistance: Int = 0
    private var strRoundCreatedResponse: String? = null
    var isAutoAdvancedEnable: Boolean = false
    private var metersText: MaterialRadioButton? = null
    private var yardsText: MaterialRadioButton? = null
    private var viewTrueDivider: View? = null
    private var autoHoleSwitch: CustomSwitch? = null
    private var viewRootsTrueDistance: View? = null
    private var dropDownTrueDistance: RelativeLayout? = null
    private var incompleteIndicatorText: TextView? = null
    private var incompleteIndicatorDescText: TextView? = null
    private var scoreIndicatorSwitch: CustomSwitch? = null
    private var clubSuggestionSwitch: CustomSwitch? = null
    private var clClubSuggestion: ConstraintLayout? = null
    private var trueDistanceSwitch: CustomSwitch? = null
    private var chooseYourDistance: TextView? = null
    private var rgMetrics: RadioGroup? = null
    private var tvGreenText: TextView? = null
    private var scoreDisplaySwitch: CustomSwitch? = null
    private var showTotalScoreText: TextView? = null
    private var showClubText: TextView? = null
    private var settingText: TextView? = null
    private var totalScore: Int = 0

    private var isModeWriteCompleted2 = false
    private var isParWriteCompleted = false
    private var isParWriteCompleted2 = false
    private var isHcpWriteCompleted2 = false
    private var isHoleWriteCompleted = false
    private var isHoleWriteCompleted2 = false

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
    private var rvHoleView1: RecyclerView? = null
    /**
     * This is the same RecyclerView type as rvHoleView1, written fully qualified.
     */
    private var rvHoleView2: androidx.recyclerview.widget.RecyclerView? = null
    private var viewPagerAdapter: MenuViewPagerAdapter? = null
    private var selectMenuAdapter: MenuAdapter? = null
    private var viewPager: ViewPager2? = null
    var selectClubViewPager: ViewPager2? = null
    private var tournamentLeaderBoardAdapter: TournamentLeaderBoardAdapter? = null
    private var holeViewAdapter1: HoleViewAdapter? = null
    private var holeViewAdapter2: HoleViewAdapter? = null
    private var selectHoleAdapter: SelectHoleNumberAdapter? = null
    var holeStart = 0
    var holeLast = 0
    private val holeNumberList = ArrayList<NumberDataModel>()
    private val menuItemList = ArrayList<MenuDataModel>()
    private var viewPagerHoleList = ArrayList<ArrayList<NumberDataModel>>()
    private var clCalibrate: ConstraintLayout? = null
    private var btnCalibrateYes: AppCompatButton? = null
    private var calibrateTapLocation: Location? = null
    var progressBar: CustomProgressDialog? = null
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
    private var mode: Int = 0
    private var showDynamicShortcutsText: TextView? = null
    private var dynamicShortcutsSwitch: CustomSwitch? = null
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
    private var ivClassic: ShapeableImageView? = null
    private var ivClassicSmall: ShapeableImageView? = null
    private var ivLight: ShapeableImageView? = null
    private var ivLightSmall: ShapeableImageView? = null
    private var ivDark: ShapeableImageView? = null
    private var ivDarkSmall: ShapeableImageView? = null
    /**
     * BleProvider is referenced without a constructor call, so it is a Kotlin object. Every holder
     * of bleProvider shares the same single instance and its state.
     */
    val bleProvider = BleProvider
    private var tvReportBug: TextView? = null
    private var dialog: Dialog? = null
    private var popupWindow: PopupWindow? = null
    private val clubSuggestionList = ArrayList<UserProfileResponseModel.Data.SelectedGolfclubId>()
    private var userSuggestClub: String = ""
    private var selectedClubID: String? = null
    var oneTimeDynamicShortcutAnimation = true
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
    private var dualDistanceText: TextView? = null
    private var metricsText: TextView? = null
    private var flyoverWidgetText: TextView? = null
    private var tvTrueUnit2: TextView? = null
    private var dynamicShortcutsText: TextView? = null
    private var drawerAdapter: LeftSideDrawerAdapter? = null
    private var recDrawer: RecyclerView? = null

    private var rlNoSubscription: RelativeLayout? = null
    var viewerViewModel: ViewerViewModel? = null
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Typed on CardView? to match cardBottomSheet, which is itself nullable.
     */
    private var bottomSheetBehavior: CustomBottomSheetBehavior<CardView?>? = null
    private var cardBottomSheet: CardView? = null
    private var btnEditScore: AppCompatButton? = null
    var btnShortcutTrack: AppCompatButton? = null
    private var btnEndRound: AppCompatButton? = null
    private var btnBatteryRestricted: AppCompatButton? = null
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
     * This is lateinit, so reading serviceIntent before it is assigned throws
     * UninitializedPropertyAccessException instead of yielding null.
     */
    private lateinit var serviceIntent: Intent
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
    private var llFlyOver: LinearLayout? = null
    private var llFlyoverWidget: LinearLayoutCompat? = null
    private var weatherDataModel: CurrentWeatherDataModel? = null
    var btnPauseRound: AppCompatButton? = null
    var btnSubscribeToPremium: AppCompatButton? = null
    var btnShortcutReconnect: AppCompatButton? = null
    var isScoreSectionOpened: Boolean = false
    private var rgLeaderBoardType: RadioGroup? = null
    private var tvTotalPutts: TextView? = null
    private var oneTimeScoreAnimation: Boolean = false
    private var deviceContainer: FragmentContainerView? = null
    private var clWidget: ConstraintLayout? = null
    private var tvTotalOutHoleFairway: TextView? = null
    private var tvTotalOutHoleGir: TextView? = null
    private var bleWriteObserver: Observer<BleWriteCompleteModel>? = null
    private var answerDataModel = ArrayList<ArrayList<AnswerDataModel>>()
    private var isModeWriteCompleted = false
    private var reconnectObserver: Observer<ReconnectStatus>? = null
    var isRoundEnding: Boolean = false
    private var front: Int = 0
    private var center: Int = 0
    private var back: Int = 0
    private var showSideWidgetText: TextView? = null
    private var soundUrlList = ArrayList<Pair<String, String>>()
    private var serviceObserver: Observer<DeviceConnectionGattModel>? = null
    private var myTtsUtils: MyTtsUtils? = null
    private var ttsJob: Job? = null
    private var scoreDisplayText: TextView? = null
    private var bleCharacterChangeObserver: Observer<BleDeviceReadModel>? = null
    private var activityJob: Job? = null
    private var reconnectJob: Job? = null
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
    private var approachAssistSwitch: CustomSwitch? = null
    private var approachAssistText: TextView? = null
    private var clMenu: ConstraintLayout? = null
    private var strElevationJSON: String? = null
    private var offText8: TextView? = null
    private var offText7: TextView? = null
    private var offText6: TextView? = null
    private var offText5: TextView? = null
    private var offText4: TextView? = null
    private var offText3: TextView? = null
    private var offText2: TextView? = null
    private var onText8: TextView? = null
    private var onText7: TextView? = null
    private var onText6: TextView? = null
    private var onText5: TextView? = null
    private var onText4: TextView? = null
    private var onText3: TextView? = null
    private var onText2: TextView? = null

    //endregion
}
