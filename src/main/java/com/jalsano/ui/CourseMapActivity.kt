package com.jalsano.ui

import android.app.Dialog
import android.bluetooth.BluetoothGatt
import android.content.BroadcastReceiver
import android.content.Intent
import android.location.Location
import android.media.MediaPlayer
import android.os.CountDownTimer
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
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
import com.jalsano.ble.BleWriteCompleteModel
import com.jalsano.ble.DeviceConnectionGattModel
import com.jalsano.ble.DeviceCourseDataModel
import com.jalsano.ble.PlayerPlus2BleWrite
import com.jalsano.ble.PlayerPlusBleWrite
import com.jalsano.data.CourseGpsModel
import com.jalsano.data.CourseSurveyDataModel
import com.jalsano.data.CurrentWeatherDataModel
import com.jalsano.data.GolfClubModel
import com.jalsano.data.GpsVectorDetailsResponseModel
import com.jalsano.data.LatLng
import com.jalsano.data.MenuDataModel
import com.jalsano.data.NumberDataModel
import com.jalsano.data.ReconnectStatus
import com.jalsano.data.RoundDetailsModel
import com.jalsano.data.ScorecardDetailsResponseModel
import com.jalsano.data.TournamentRoundDataModel
import com.jalsano.data.TournamentTypesEnum
import com.jalsano.data.UserProfileResponseModel
import com.jalsano.realm.RealmDataBaseProvider
import com.jalsano.realm.RealmRoundDataModel
import com.jalsano.realm.RealmRoundDetailsModel
import com.jalsano.ui.adapter.HoleViewAdapter
import com.jalsano.ui.adapter.LeftSideDrawerAdapter
import com.jalsano.ui.adapter.MenuAdapter
import com.jalsano.ui.adapter.MenuViewPagerAdapter
import com.jalsano.ui.adapter.ScoreMemberAdapter
import com.jalsano.ui.adapter.ScorecardSummeryAdapter
import com.jalsano.ui.adapter.SelectClubViewPagerAdapter
import com.jalsano.ui.adapter.SelectHoleNumberAdapter
import com.jalsano.ui.adapter.SurveyAdapter
import com.jalsano.ui.adapter.TournamentLeaderBoardAdapter
import com.jalsano.ui.adapter.TournamentRoundAdapter
import com.jalsano.ui.adapter.TrueDistanceDataAdapter
import com.jalsano.ui.custom.CustomBottomSheetBehavior
import com.jalsano.ui.custom.CustomProgressDialog
import com.jalsano.ui.custom.CustomSwitch
import com.jalsano.ui.custom.TextViewOutline
import com.jalsano.ui.fragments.bottomsheet.EditWidgetsFragment
import com.jalsano.ui.fragments.bottomsheet.LeaderBoardFragment
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.jalsano.utils.MyTtsUtils
import com.jalsano.utils.UserSpeedCalculator
import com.facebook.react.ReactActivity
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.navigation.NavigationView
import com.google.android.material.radiobutton.MaterialRadioButton
import com.elritor.viewer.Course3DRendererBase
import com.elritor.viewer.Course3DViewer
import com.elritor.viewer.parcer.ClubDataModel
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import kotlinx.coroutines.Job

/**
 * Extends React Native's ReactActivity. Lifecycle overrides here must call through to super, or
 * Android throws SuperNotCalledException.
 */
class CourseMapActivity : ReactActivity() {

    //hole data current
    private var holeData: RoundDetailsModel.RoundData? = null

    private var selectHoleAdapter: SelectHoleNumberAdapter? = null
    private var scorecardSummeryAdapter: ScorecardSummeryAdapter? = null
    private var tournamentLeaderBoardAdapter: TournamentLeaderBoardAdapter? = null
    private var drawerAdapter: LeftSideDrawerAdapter? = null
    private var holeViewAdapter1: HoleViewAdapter? = null
    private var holeViewAdapter2: HoleViewAdapter? = null
    private var viewPagerAdapter: MenuViewPagerAdapter? = null
    private var surveyAdapter: SurveyAdapter? = null
    private var selectClubViewPagerAdapter: SelectClubViewPagerAdapter? = null
    private var trueDistanceDataAdapter: TrueDistanceDataAdapter? = null
    private var scoreMemberAdapter: ScoreMemberAdapter? = null
    private var selectMenuAdapter: MenuAdapter? = null
    var leaderBoardTypeAdapter: TournamentRoundAdapter? = null


    /**
     * This is a var, so it can be given a whole new list. Anything still holding the old list will
     * not see later changes.
     */
    private var clubDataList: ArrayList<ClubDataModel> = ArrayList()
    /**
     * Because this is a val, the list can only be cleared and refilled, never swapped. Every
     * holder of the reference sees each change.
     */
    private val greenCenterArrayList = ArrayList<Location>()

    //flyover
    private var imgArrow: ShapeableImageView? = null
    private var rvTrueDistance: RecyclerView? = null
    private var ivLight: ShapeableImageView? = null
    private var ivDark: ShapeableImageView? = null
    private var ivClassic: ShapeableImageView? = null
    private var llDistances: LinearLayoutCompat? = null
    private var tvAdj: TextView? = null
    private var tvCenterText: TextView? = null
    private var tvBack: TextView? = null
    private var tvCenter: TextView? = null
    private var tvFront: TextView? = null
    private var ivCrossFlyOver: ImageView? = null
    private var rlIconTrueDistance: RelativeLayout? = null
    private var ivPauseFlyOver: ImageView? = null
    private var ivReloadFlyOver: ImageView? = null
    var llFlyOver: LinearLayout? = null
    private var rlArrow: RelativeLayout? = null
    private var viewFlyover: View? = null
    private var tvHcp: TextView? = null
    private var tvPar: TextView? = null
    var tvDrivingDistance: TextView? = null
    private var rlDistances: RelativeLayout? = null
    private var rlDistancesBack: RelativeLayout? = null
    private var tvFlyoverText: TextView? = null
    private var viewRootsTrueDistance: View? = null
    var course3DViewer: Course3DViewer? = null

    //left drawer
    private var rlDrawer: RelativeLayout? = null
    private var recDrawer: RecyclerView? = null
    private var rlMenuScoreShortcut: RelativeLayout? = null
    private var rlMenuScorecardShortcut: RelativeLayout? = null
    private var rlMenuDeviceShortcut: RelativeLayout? = null
    private var rlMenuDistanceShortcut: RelativeLayout? = null
    private var rlMenuSummeryShortcut: RelativeLayout? = null
    private var rlDrawer2: RelativeLayout? = null
    private var tvhFairway: TextView? = null
    private var tvhGreens: TextView? = null
    private var tvhStrokes: TextView? = null
    private var ivStrokes: ShapeableImageView? = null
    private var tvhPutts: TextView? = null
    private var tvCenterFairway: TextView? = null
    private var tvCenterGreens: TextView? = null
    private var viewDividerMember: View? = null
    private var rvMember: RecyclerView? = null
    private var rlMember: RelativeLayout? = null
    private var rlMemberNext: RelativeLayout? = null
    private var rlMinusPutts: RelativeLayout? = null
    private var rlPlusPutts: RelativeLayout? = null
    private var tvPutts: TextView? = null
    private var rlMemberPrevious: RelativeLayout? = null
    private var rvMember2: RecyclerView? = null
    private var viewLastDivider2: View? = null
    var tvTotText: TextView? = null
    private var tvDrivingUnit: TextView? = null
    private var tvTotalScore: TextView? = null
    private var tvTotalOutFairway: TextView? = null
    private var tvTotalOutGir: TextView? = null
    private var tvTotalPutts: TextView? = null
    private var tvTotalOutScore: TextView? = null
    private var tvTotalOutHoleFairway: TextView? = null
    private var tvTotalOutHoleGir: TextView? = null
    private var tvTotalOutPutts: TextView? = null
    private var tvTotalOutPar: TextView? = null
    private var scoreText1: TextView? = null
    private var puttsText1: TextView? = null
    private var tvCourseName1: TextView? = null
    private var middleText: TextView? = null
    private var offText2: TextView? = null
    private var onText2: TextView? = null
    private var offText3: TextView? = null
    private var onText3: TextView? = null
    private var viewFontCenter: View? = null
    var viewBlank: View? = null
    private var offText4: TextView? = null
    private var onText4: TextView? = null
    private var frontText: TextView? = null
    private var offText5: TextView? = null
    private var onText5: TextView? = null
    private var backText: TextView? = null
    private var offText6: TextView? = null
    private var onText6: TextView? = null
    private var offText7: TextView? = null
    private var onText7: TextView? = null
    var tvTotalLogClub: TextView? = null
    private var tvUnitSmallFront: TextView? = null
    private var viewFrontCenterBack: View? = null
    private var tvUnitSmallMiddle: TextView? = null
    private var viewCenterBack: View? = null
    private var tvUnitSmallBack: TextView? = null
    private var offText8: TextView? = null
    private var onText8: TextView? = null
    private var rgMetrics: RadioGroup? = null
    private var metersText: MaterialRadioButton? = null
    private var yardsText: MaterialRadioButton? = null
    private var tvGreenText: TextView? = null
    private var tvTrueUnit: TextView? = null
    private var tvTrueUnit2: TextView? = null

    //quick score dialog
    private var mediaPlayer: MediaPlayer? = null
    private var rlScore: RelativeLayout? = null
    private var rlPlusScore: RelativeLayout? = null
    private var rlMinusScore: RelativeLayout? = null
    private var tvCourseName: TextView? = null
    private var tvHoleStrokes: TextView? = null
    private var btnSaveScore: AppCompatButton? = null
    private var btnScoreShortcut: AppCompatButton? = null
    private var btnEditScore: AppCompatButton? = null
    private var viewScoreShortcut: View? = null
    private var scoreSaveFromShortCut = false
    private var oneTimeScoreAnimation = false

    /**
     * Starts at 0 before any mode is chosen, so 0 must stay a meaningful mode value.
     */
    private var mode = 0
    private var rvSelectMenu: RecyclerView? = null
    private val menuItemList: ArrayList<MenuDataModel> = ArrayList()
    private var viewPager: ViewPager2? = null
    private var dialog: Dialog? = null
    var realmDataBaseProvider: RealmDataBaseProvider? = null
    private var rlNoSubscription: RelativeLayout? = null
    private var clTrueDistanceWidget: ConstraintLayout? = null
    private var clTrueDistance: ConstraintLayout? = null
    private var clTrueDistanceText: ConstraintLayout? = null
    private var tvTrueTitle: TextView? = null
    private var tvTrueSubTitle: TextView? = null
    private var rlTrueDistanceCross: RelativeLayout? = null
    private var rlCrossTrueDistanceWidget: RelativeLayout? = null
    var rvLeaderBoardType: RecyclerView? = null
    var selectedShortCutCl: ConstraintLayout? = null
    private var rlCrossScore: RelativeLayout? = null
    private var clScoreSection: ConstraintLayout? = null
    private var ivClassicSmall: ShapeableImageView? = null
    private var ivDarkSmall: ShapeableImageView? = null
    private var ivLightSmall: ShapeableImageView? = null
    private var llFlyoverWidget: LinearLayoutCompat? = null
    private var tvTrueCenterDistance: TextView? = null

    private var selectedTittle: String? = null
    private var selectedShortTittle: String? = null
    private var isHoleViewVisible = false
    private var isGreenCenterMatch = false
    private var isGreenViewEnabled = false
    var isFromPlayerPLus2 = false


    var connection = false

    private var start = 0
    private var end = 0

    private var front = 0
    private var back = 0
    private var center = 0


    //playMaker variables
    private var isHcpWriteCompleted = false
    private var isParWriteCompleted = false
    private var isModeWriteCompleted = false
    private var isHoleWriteCompleted = false
    /**
     * Each Job field starts null. Once set, it still holds the Job after that job completes or is
     * cancelled. Use isActive, not a null check, to tell whether work is running. Cancel the old
     * Job before replacing it, because dropping the reference does not stop the coroutine.
     */
    var holeWriteJob: Job? = null
    private var settingWriteJob: Job? = null
    private var holeChangeWriteJob: Job? = null
    var writeDistanceJob: Job? = null
    var writeAvgScoreJob: Job? = null
    private var isSoundUp = false
    private var isWriteRoundTimer = false
    private var playmakerHoleNumber = 0
    var isTapPresentOnViewer = false
    var writeAvgScoreJob2: Job? = null
    var holeWriteJob2: Job? = null
    private var settingWriteJob2: Job? = null
    private var holeChangeWriteJob2: Job? = null
    var writeDistanceJob2: Job? = null
    private var writeVolumeJob: Job? = null
    var playerPlus2CourseDataModel: DeviceCourseDataModel? = null
    var isHoleWriting = false
    var isHoleWriting2 = false
    var isDistanceWriting = false
    var isDistanceWriting2 = false
    var settingsWriting = false
    var settingsWriting2 = false
    private var isHcpWriteCompleted2 = false
    private var isParWriteCompleted2 = false
    private var isHoleWriteCompleted2 = false
    private var isModeWriteCompleted2 = false
    var isLocationFunctionExecuting = false
    var playerPlusStroke: Int? = null
    var playerPlusPutts: Int? = null
    /**
     * The plain field holds a PlayerPlusBleWrite and the "2" field holds a PlayerPlus2BleWrite.
     * The two types differ, so one cannot stand in for the other.
     */
    var playerPlusBleWrite: PlayerPlusBleWrite? = null
    var playerPlusBleWrite2: PlayerPlus2BleWrite? = null
    /**
     * Each field is a separate GATT client, and closing one leaves the others open. disconnect()
     * alone does not free a client; close() does, and a closed instance cannot be reconnected.
     */
    var mPlayMakerBluetoothGatt: BluetoothGatt? = null
    var mPlayerPlus2BluetoothGatt: BluetoothGatt? = null
    var mRingerBluetoothGatt: BluetoothGatt? = null
    var mSpeakerBluetoothGatt: BluetoothGatt? = null
    var mSpeakerGoBluetoothGatt: BluetoothGatt? = null
    private var serialNo: String? = null
    private var deviceContainer: FragmentContainerView? = null
    private var serviceIntent: Intent? = null
    private var serviceDiscoveredJob: Job? = null
    private var reconnectJob: Job? = null
    private var readShotOrScoreTimeoutJob: Job? = null
    var isAutoAdvancedEnable = false
    private var isTeamResume = false

    //location
    var tapStartLocation: Location? = null
    var isUserInCourse = false
    /**
     * Stays null until a fix is stored. Code reading it before then must handle null.
     */
    var currentLocation: Location? = null
    var isPauseFlyOver = false
    private var booleanValues = false
    private var locationJob: Job? = null
    private var userSpeedCalculator: UserSpeedCalculator? = null

    var isHoleLoaded = false
    private var isFromShortcut = false

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException. Check
     * ::viewerViewModel.isInitialized on any path that can run earlier.
     */
    lateinit var viewerViewModel: ViewerViewModel
    private var ttsJob: Job? = null
    private var activityJob: Job? = null
    private var viewerModeChangeJob: Job? = null
    var isScoreSectionOpened = false
    private var viewNotch: ShapeableImageView? = null

    //Set hole data
    var holeStart = 0
    var holeLast = 0
    private var previousHoleIndex: Int? = null

    private var i1 = 0
    private var i2 = 0
    private var i3 = 0
    private var i4 = 0
    var courseCurrentHoleIndex = 0
    private var incompleteIndicatorText: TextView? = null
    private var rlCrossScorecard: RelativeLayout? = null
    private var viewGreenView: View? = null
    private var clMenu: ConstraintLayout? = null

    /**
     * 0.0, 0.0 is itself a real coordinate. These two values alone cannot tell "no fix yet" apart
     * from a fix at that point, but currentLocation being null can.
     */
    var currentLat = 0.0
    var currentLon = 0.0
    private var isScoreSaveFromWidget = false
    private var totalScore = 0
    private var myTtsUtils: MyTtsUtils? = null

    private var viewTrueDivider: View? = null
    var rgScorecardHoleType: RadioGroup? = null
    private var clPostRoundSurvey: ConstraintLayout? = null
    private var switchPostRoundSurvey: CustomSwitch? = null
    private var surveyDataModel: CourseSurveyDataModel? = null
    private var btnCalibrate: AppCompatButton? = null
    private var clCalibrate: ConstraintLayout? = null
    private var ivDrawer: ShapeableImageView? = null
    private var rlSummery: RelativeLayout? = null
    private var rlScoreBack: RelativeLayout? = null
    private var rlSummeryBack: RelativeLayout? = null
    private var rvScorecardSummery: RecyclerView? = null
    private var tvScorecardPar: TextView? = null
    private var motionScoreShortcut: MotionLayout? = null
    private var tvPlayerText: TextView? = null
    private var tvStrokes: TextView? = null
    private var tvThruText: TextView? = null
    private var rlScorePlus: RelativeLayout? = null
    private var rlScoreMinus: RelativeLayout? = null
    private var tvScoreShortcutText: TextView? = null
    private var btnSummeryShortcutNext: AppCompatButton? = null
    private var tvScorecardHole: TextView? = null
    private var value = 0.0

    private var navView: NavigationView? = null
    private var clViewer: ConstraintLayout? = null
    private var nsvScorecard: NestedScrollView? = null
    private var nsvBottomSheet: LinearLayout? = null
    private var rlMember2: RelativeLayout? = null
    private var rlShortcutReconnectDevice: RelativeLayout? = null

    private var strokes = 0
    private var userProfileResponseModel: UserProfileResponseModel? = null
    private var drawerLayout: DrawerLayout? = null
    private var tvReportBug: TextView? = null
    private var tvTrueAddition: TextViewOutline? = null
    private var trueDistanceSwitch: CustomSwitch? = null
    private var showTotalScoreText: TextView? = null
    private var scoreDisplaySwitch: CustomSwitch? = null
    private var scoreDisplayText: TextView? = null
    private var icTrueDistance: ShapeableImageView? = null
    private var approachAssistSwitch: CustomSwitch? = null
    private var approachAssistText: TextView? = null
    private var scoreIndicatorSwitch: CustomSwitch? = null
    private var incompleteIndicatorDescText: TextView? = null
    private var flyoverWidgetSwitch: CustomSwitch? = null
    private var flyoverWidgetText: TextView? = null
    private var clubSuggestionSwitch: CustomSwitch? = null
    private var clubSuggestionText: TextView? = null
    private var autoHoleSwitch: CustomSwitch? = null
    private var autoHoleText: TextView? = null
    private var autoHoleDescText: TextView? = null
    private var dynamicShortcutsSwitch: CustomSwitch? = null
    private var dynamicShortcutsText: TextView? = null
    private var metricsText: TextView? = null
    private var settingText: TextView? = null
    private var colorModeText: TextView? = null
    private var darkModeText: TextView? = null
    private var lightModeText: TextView? = null
    private var classicModeText: TextView? = null
    private var dualDistanceText: TextView? = null
    private var chooseYourDistance: TextView? = null
    private var showSideWidgetText: TextView? = null
    private var showDynamicShortcutsText: TextView? = null
    private var showClubText: TextView? = null
    private val clubSuggestionList: ArrayList<UserProfileResponseModel.Data.SelectedGolfclubId> =
        ArrayList()
    private var clClubSuggestion: ConstraintLayout? = null
    var selectClubViewPager: ViewPager2? = null
    private var golfClubModel: GolfClubModel? = null
    private var selectedClubID: String? = null
    private var selectedClubIconDark: String? = null
    private var selectedClubIconLight: String? = null
    private var cardBottomSheet: CardView? = null
    private var btnCalibrateYes: AppCompatButton? = null
    private var btnCalibrateNo: AppCompatButton? = null
    private var isCalibrate = false
    private var tvHeaderTotalScore: TextView? = null
    private var tvHeaderCalculatedScore: TextView? = null
    private var clHeaderBackground: ConstraintLayout? = null
    private var headerIcon: ShapeableImageView? = null
    private var icDropDrown: ShapeableImageView? = null
    private var rlScorecardNext: RelativeLayout? = null
    private var rlScorecardPrevious: RelativeLayout? = null
    private var rlEditWidgets: RelativeLayout? = null
    private var editWidgets: EditWidgetsFragment? = null

    private var widgetStrokes = 0
    private var widgetPutts = 0

    var progressBar: CustomProgressDialog? = null

    var currentUserRealmRoundDetailsModel: RealmRoundDetailsModel? = null


    /**
     * This list is public and val. Outside code can change its contents but cannot replace it, so
     * clear it before refilling or old tee points stay mixed in.
     */
    val teeBoxLocationList: ArrayList<LatLng> = ArrayList()
    private val autoHoleTeeBoxLocationList: ArrayList<LatLng> = ArrayList()
    /**
     * Each inner list is one ring of points. An empty outer list means no ring has been added.
     */
    val perimeterArrayList: ArrayList<ArrayList<LatLng>> = ArrayList()
    private val backgroundList: ArrayList<LatLng> = ArrayList()

    private var backgroundLatLngString: String = ""
    private var perimeterLatLngString: String = ""

    //holeNumberRv
    private var rvHoleNumber: RecyclerView? = null
    private val holeNumberList: ArrayList<NumberDataModel> = ArrayList()

    private var clHoleView: ConstraintLayout? = null
    private var rgHoleView: RadioGroup? = null
    private var rvHoleView1: RecyclerView? = null
    private var rvHoleView2: RecyclerView? = null

    private var rvLeaderBoard: RecyclerView? = null
    private var rlLeaderBoardCross: RelativeLayout? = null


    private var bottomSheetBehavior: CustomBottomSheetBehavior? = null

    private var clendLayout: LinearLayout? = null
    private var clShortcutReconnect: ConstraintLayout? = null
    var clTrack: ConstraintLayout? = null
    var btnStartShot: AppCompatButton? = null
    var btnShortcutTrack: AppCompatButton? = null
    var btnShortcutReconnect: AppCompatButton? = null
    var btnPauseRound: AppCompatButton? = null
    var btnSubscribeToPremium: AppCompatButton? = null
    private var btnBatteryRestricted: AppCompatButton? = null
    private var btnEndRound: AppCompatButton? = null
    private var btnViewAll: AppCompatButton? = null
    private var btnViewAllScorecard: AppCompatButton? = null
    private var clScorecardSection: ConstraintLayout? = null
    private var viewPagerHoleList: ArrayList<ArrayList<NumberDataModel>> = ArrayList()


    /**
     * A dialog or popup still showing when the activity is destroyed is reported by Android as a
     * leaked window. Dismiss these before teardown.
     */
    private var alertLocationDialog: AlertDialog? = null
    private var alertSync: AlertDialog? = null
    private var registerDialog: Dialog? = null
    private var popupWindow: PopupWindow? = null

    private var animationStart: Animation? = null
    private var animationEnd: Animation? = null

    private var llLeaderBordType: LinearLayoutCompat? = null
    private var clWidget: ConstraintLayout? = null
    /**
     * LiveData.removeObserver needs the exact instance that was registered, and a fresh lambda
     * matches nothing. Keep these references until the observers are removed.
     */
    private var scoreUpdateObserver: Observer<RealmRoundDetailsModel>? = null
    private var saveRoundDataObserver: Observer<RoundDetailsModel.Data>? = null
    private var prepareObserver: Observer<Boolean>? = null
    private var bleCharacterChangeObserver: Observer<BleDeviceReadModel>? = null
    private var bleWriteObserver: Observer<BleWriteCompleteModel>? = null
    private var serviceObserver: Observer<DeviceConnectionGattModel>? = null

    /**
     * unregisterReceiver needs the same instance that was registered. Unregistering one that was
     * never registered throws IllegalArgumentException.
     */
    private var broadcastReceiver: BroadcastReceiver? = null
    private var internetBroadcastReceiver: BroadcastReceiver? = null
    private var receiver: BroadcastReceiver? = null

    private var isCheckForLeftDrawer = false
    var isEndGame = false
    var isDestroyManually = false
    private var isPreviousHole = false
    private var isPlayMakerRoundEvent = false

    private var clLeaderBoardSection: ConstraintLayout? = null

    private var isShotDataReceived = false
    private var isScoreDataReceived = false

    //realm
    var realmRoundDetailsModel: RealmRoundDetailsModel? = null
    private var realmRoundDataModel: RealmRoundDataModel? = null

    private var scoreSaveJob: Job? = null
    private var scoreSaveHoleIndex: Int? = null
    private var isPreviousRoundAvailable = false
    var scorecardDetailsResponseModel: ScorecardDetailsResponseModel? = null
    var playerPlusCourseDataModel: DeviceCourseDataModel? = null
    var courseGpsList: ArrayList<CourseGpsModel.GPS> = ArrayList()
    var strCourseGPSVectorDetailsApiResponse: String? = null
    var strCourseGPSDetailsAPIResponse: String? = null
    var strCourseScoreCardApiResponse: String? = null
    private var strElevationJSON: String? = null
    private var elevationApiResult: String? = null
    private var gpsVectorModel: GpsVectorDetailsResponseModel? = null
    private var file: File? = null
    private var parData: ArrayList<Int> = ArrayList()
    private var hcpData: ArrayList<Int> = ArrayList()
    /**
     * A key that is absent yields null from get(), and putting an existing key replaces its array.
     * Array<Int> holds boxed Integers, not a primitive int array.
     */
    private val parDataMap = HashMap<String, Array<Int>>()
    private var observer: Observer<Location>? = null
    private var isNewWeatherTokenGenerated = false
    private var weatherDataModel: CurrentWeatherDataModel? = null

    private var calibrateTapLocation: Location? = null

    //location
    var drivingDistance = 0.0F
    /**
     * drivingDistance and currentUserDrivingDistance are Float, while the logged-club fields below
     * are Int. Mixing them promotes to Float, but Int-by-Int division truncates: 250 / 3 gives 83.
     * Dividing an Int by 0 throws ArithmeticException.
     */
    var currentUserDrivingDistance = 0.0F
    private var loggedClubDrivingDistance = 0
    var totalLoggedClub = 0
    private var avgScore = 0

    /**
     * setValue must run on the main thread. From a timer or background thread, use postValue,
     * which only delivers the latest value if several arrive before it runs.
     */
    private val autoHoleTimerLiveData = MutableLiveData<Long>()
    private var autoHoleTimerObserver: Observer<Long>? = null
    private var reconnectObserver: Observer<ReconnectStatus>? = null
    /**
     * A CountDownTimer keeps firing after the activity goes away unless cancel() is called. After
     * cancel(), onFinish is not delivered.
     */
    private var autoHoleTimer: CountDownTimer? = null
    private var onSaveScoreTimer: CountDownTimer? = null
    private var holeNumberIndex: Int = 0

    var isViewerLoaded = false

    private var totalHoleCompleted = 0

    private var totalHoleVisited = 0

    private var viewerMode: Course3DRendererBase.ViewerMode? = null

    /**
     * Companion fields are shared by every instance of this activity. They outlive any single
     * instance for as long as the process lives. The activity stays reachable through instance
     * until the field is set to something else.
     */
    companion object {
        private var instance: CourseMapActivity? = null

        //tournament leaderBoard
        private var listOfTournamentTypes: ArrayList<TournamentRoundDataModel>? = null
        private var leaderBoardUpdateListener: LeaderBoardFragment.LeaderBoardUpdateListener? = null
        /**
         * Because this sits in the companion, a choice made here carries over to the next instance
         * of the activity. It starts at gross only when the process starts fresh.
         */
        private var tournamentTypes = TournamentTypesEnum.gross
    }

}
