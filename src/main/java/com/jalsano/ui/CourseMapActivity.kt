package com.jalsano.ui

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.location.LocationManager
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.cardview.widget.CardView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.elritor.google.maps.android.PolyUtil
import com.elritor.viewer.Course3DRendererBase
import com.elritor.viewer.Course3DRendererBase.ViewerMode
import com.elritor.viewer.Course3DViewer
import com.elritor.viewer.HoleWithinCourse
import com.elritor.viewer.common.Viewer
import com.elritor.viewer.parcer.ClubDataModel
import com.facebook.react.ReactActivity
import com.facebook.react.ReactInstanceManager
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.navigation.NavigationView
import com.google.android.material.radiobutton.MaterialRadioButton
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.henninghall.date_picker.DatePickerPackage
import com.jalsano.BleReactModule
import com.jalsano.R
import com.jalsano.RealmReactModule
import com.jalsano.apiService.CustomApiCall
import com.jalsano.apiService.CustomApiCallWithHeader
import com.jalsano.apiService.CustomApiCallWithHeader.RESTActions
import com.jalsano.apiService.CustomApiCallWithHeader.ResponseCallback
import com.jalsano.apiService.CustomApiCallWithMultipart
import com.jalsano.apiService.WeatherApiCall
import com.jalsano.ble.BleDeviceReadModel
import com.jalsano.ble.BleProvider
import com.jalsano.ble.BleWriteCompleteModel
import com.jalsano.ble.DeviceConnectionGattModel
import com.jalsano.ble.DeviceCourseDataModel
import com.jalsano.ble.PlayMakerBleReadNWrite
import com.jalsano.ble.PlayerGoBleWrite
import com.jalsano.ble.PlayerPlus2BleWrite
import com.jalsano.ble.PlayerPlusBleWrite
import com.jalsano.ble.RingerBleWrite
import com.jalsano.data.AnswerDataModel
import com.jalsano.data.ClubSelectionModel
import com.jalsano.data.CourseDetailsModel
import com.jalsano.data.CourseGpsModel
import com.jalsano.data.CourseSurveyDataModel
import com.jalsano.data.CurrentWeatherDataModel
import com.jalsano.data.DeviceDetailsModel
import com.jalsano.data.DeviceSlug
import com.jalsano.data.DropdownItemDataModel
import com.jalsano.data.EditWidgets
import com.jalsano.data.FriendsSearchModel
import com.jalsano.data.GetTrackLineModel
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
import com.jalsano.data.NumberDataModel
import com.jalsano.data.ReconnectStatus
import com.jalsano.data.RoundDetailsModel
import com.jalsano.data.ScoreAllShortsDataModel
import com.jalsano.data.ScoreCardSummeryModel
import com.jalsano.data.ScoreDataModel
import com.jalsano.data.ScorecardDetailsResponseModel
import com.jalsano.data.TournamentLeaderBoardDataModel
import com.jalsano.data.TournamentRoundDataModel
import com.jalsano.data.TournamentTypesEnum
import com.jalsano.data.TrueDistanceEnum
import com.jalsano.data.UserProfileResponseModel
import com.jalsano.data.WidgetEnum
import com.jalsano.data.playmaker.CourseDetailsPlaymaker
import com.jalsano.data.playmaker.WeatherDataModel
import com.jalsano.locationService.LocationUpdateService
import com.jalsano.realm.OnRealmDataSetChangeListener
import com.jalsano.realm.RealmAllRoundDataModel
import com.jalsano.realm.RealmDataBaseProvider
import com.jalsano.realm.RealmRoundDataModel
import com.jalsano.realm.RealmRoundDetailsModel
import com.jalsano.realm.RealmTransactionType
import com.jalsano.socket.SocketManager
import com.jalsano.socket.SocketManager.SocketStatus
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
import com.jalsano.ui.custom.GridSpacingItemDecoration
import com.jalsano.ui.custom.RecyclerViewItemDecoration
import com.jalsano.ui.custom.ScoreSaveDialog
import com.jalsano.ui.custom.SimpleSpacingItemDecoration
import com.jalsano.ui.custom.SingleClickListener
import com.jalsano.ui.custom.TextViewOutline
import com.jalsano.ui.fragments.bottomsheet.EditWidgetsFragment
import com.jalsano.ui.fragments.bottomsheet.LeaderBoardFragment
import com.jalsano.ui.fragments.bottomsheet.ScorecardWidgetFragment
import com.jalsano.ui.fragments.bottomsheet.VerifyScorecardFragment
import com.jalsano.ui.fragments.main.DevicesFragment
import com.jalsano.ui.fragments.main.DistancesFragment
import com.jalsano.ui.fragments.main.ScoreCardFragment
import com.jalsano.ui.fragments.main.ScoreFragment
import com.jalsano.ui.fragments.main.SummeryFragment
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.jalsano.utils.HoleTrackProvider
import com.jalsano.utils.Intersection
import com.jalsano.utils.MyTtsUtils
import com.jalsano.utils.MyUtils
import com.jalsano.utils.PlayMakerUtils
import com.jalsano.utils.PrefUtils
import com.jalsano.utils.TrueDistanceCalculation
import com.jalsano.utils.UrlBuilder
import com.jalsano.utils.UserSpeedCalculator
import com.jalsano.utils.WeatherProvider
import com.jalsano.utils.calculateAvgScore
import com.jalsano.utils.calculateOffset
import com.jalsano.utils.calculateTime
import com.jalsano.utils.checkBackHolesCompleted
import com.jalsano.utils.checkLastHoleScore
import com.jalsano.utils.checkSymbolAccordingToScore
import com.jalsano.utils.formatCustom
import com.jalsano.utils.getByteArrayForPlayMaker
import com.jalsano.utils.getFullForm
import com.jalsano.utils.getTournamentTypesString
import com.jalsano.utils.getUserClub
import com.jalsano.utils.getUserSmallTittleClub
import com.jalsano.utils.gone
import com.jalsano.utils.isAllAnswered
import com.jalsano.utils.isConnected
import com.jalsano.utils.isConnectionAvailable
import com.jalsano.utils.isCurrentHoleCompletedForAll
import com.jalsano.utils.isGPSEnabled
import com.jalsano.utils.isGrossCheck
import com.jalsano.utils.isGuestInRound
import com.jalsano.utils.isIgnoreBatteryOptimization
import com.jalsano.utils.isPtsCheck
import com.jalsano.utils.isUserInteractionEnabled
import com.jalsano.utils.listOfWidget
import com.jalsano.utils.metersToYards
import com.jalsano.utils.show
import com.jalsano.utils.showNewRoundDialog
import com.jalsano.utils.showToast
import com.jalsano.utils.sortLeaderData
import com.jalsano.utils.sortPTSLeaderData
import com.jalsano.utils.toByteArray
import com.jalsano.utils.toClubMaxDistance
import com.jalsano.utils.toClubMinDistance
import com.jalsano.utils.toHazardIconValue
import com.jalsano.utils.toJson
import com.jalsano.utils.toJsonWithTrack
import com.jalsano.utils.toMeters
import com.jalsano.utils.toTrackJson
import io.invertase.firebase.common.SharedUtils
import io.realm.RealmList
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.UnsupportedEncodingException
import java.net.HttpURLConnection
import java.net.URL
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.time.Duration
import java.time.LocalDateTime
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.Pair
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.bson.codecs.ObjectIdGenerator
import org.json.JSONException
import org.json.JSONObject

/**
 * Extends React Native's ReactActivity. Lifecycle overrides here must call through to super, or
 * Android throws SuperNotCalledException.
 */
/**
 * Screen for a round in progress. It hosts the 3D course viewer and the distance, score,
 * scorecard, leaderboard and true-distance panels. Most round state lives in GlobalParams rather
 * than in this instance, so a new instance picks up and overwrites what an earlier one left.
 */
/**
 * Lint's permission check is silenced, so Bluetooth permission must already be granted before any
 * GATT call here runs.
 */
@Suppress("DEPRECATION", "MissingPermission")
class CourseMapActivity : ReactActivity() {

    //hole data current
    private var holeData: RoundDetailsModel.RoundData? = null

    private var selectHoleAdapter: SelectHoleNumberAdapter? = null
    private var scorecardSummeryAdapter: ScorecardSummeryAdapter? = null
    private var tournamentLeaderBoardAdapter: TournamentLeaderBoardAdapter? = null
    private var drawerAdapter: LeftSideDrawerAdapter? = null
    private lateinit var holeViewAdapter1: HoleViewAdapter
    private lateinit var holeViewAdapter2: HoleViewAdapter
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
    private lateinit var ivLight: ShapeableImageView
    private lateinit var ivDark: ShapeableImageView
    private lateinit var ivClassic: ShapeableImageView
    var llDistances: LinearLayoutCompat? = null
    private var tvAdj: TextView? = null
    private var tvCenterText: TextView? = null
    private var tvBack: TextView? = null
    private var tvCenter: TextView? = null
    private var tvFront: TextView? = null
    private var ivCrossFlyOver: ImageView? = null
    private var rlIconTrueDistance: RelativeLayout? = null
    internal var ivPauseFlyOver: ImageView? = null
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
    private lateinit var viewLastDivider2: View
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
    private lateinit var middleText: TextView
    private lateinit var offText2: TextView
    private lateinit var onText2: TextView
    private lateinit var offText3: TextView
    private lateinit var onText3: TextView
    private var viewFontCenter: View? = null
    lateinit var viewBlank: View
    private lateinit var offText4: TextView
    private lateinit var onText4: TextView
    private lateinit var frontText: TextView
    private lateinit var offText5: TextView
    private lateinit var onText5: TextView
    private lateinit var backText: TextView
    private lateinit var offText6: TextView
    private lateinit var onText6: TextView
    private lateinit var offText7: TextView
    private lateinit var onText7: TextView
    var tvTotalLogClub: TextView? = null
    private var tvUnitSmallFront: TextView? = null
    private var viewFrontCenterBack: View? = null
    private var tvUnitSmallMiddle: TextView? = null
    private var viewCenterBack: View? = null
    private var tvUnitSmallBack: TextView? = null
    private lateinit var offText8: TextView
    private lateinit var onText8: TextView
    private lateinit var rgMetrics: RadioGroup
    private lateinit var metersText: MaterialRadioButton
    private lateinit var yardsText: MaterialRadioButton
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
     *
     * Copied into courseDetailsModel.darkMode in init. It is 0 unless it is set before init runs.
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
    private lateinit var ivClassicSmall: ShapeableImageView
    private lateinit var ivDarkSmall: ShapeableImageView
    private lateinit var ivLightSmall: ShapeableImageView
    private var llFlyoverWidget: LinearLayoutCompat? = null
    private var tvTrueCenterDistance: TextView? = null

    private var selectedTittle: String? = null
    private var selectedShortTittle: String? = null
    private var isHoleViewVisible = false
    private var isGreenCenterMatch = false
    private var isGreenViewEnabled = false
    var isFromPlayerPLus2 = false

    var connection = false

    /**
     * The hole range worked out by setUpHoleTypeBeforeAutoHole.
     */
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
    /**
     * Busy flags for the mSpeakerBluetoothGatt device. While any is set, GPS updates skip
     * writeDistance for that device.
     */
    var isHoleWriting = false
    /**
     * The same busy flags for the second device, kept apart so one device's pending write never
     * blocks the other.
     */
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
     * Null until initViewModel assigns it; every use goes through ?. so earlier paths do nothing.
     */
    var viewerViewModel: ViewerViewModel? = null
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
    /**
     * Zero-based: 0..8 are holes 1 to 9.
     *
     * This is a zero-based position in courseGpsList, and it is checked against the list's size
     * before use.
     *
     * This index is zero-based: it is read directly from hcpData and gets 1 added to form a hole
     * number.
     */
    var courseCurrentHoleIndex = 0
    private lateinit var incompleteIndicatorText: TextView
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
    private lateinit var clPostRoundSurvey: ConstraintLayout
    private lateinit var switchPostRoundSurvey: CustomSwitch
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
    /**
     * Offset added to front, center and back only when both true-distance settings are on.
     */
    private var value = 0.0

    private lateinit var navView: NavigationView
    private var clViewer: ConstraintLayout? = null
    private var nsvScorecard: NestedScrollView? = null
    private var nsvBottomSheet: LinearLayout? = null
    private var rlMember2: RelativeLayout? = null
    private var rlShortcutReconnectDevice: RelativeLayout? = null

    private var strokes = 0
    private var userProfileResponseModel: UserProfileResponseModel? = null
    private var drawerLayout: DrawerLayout? = null
    private lateinit var tvReportBug: TextView
    private var tvTrueAddition: TextViewOutline? = null
    private lateinit var trueDistanceSwitch: CustomSwitch
    private lateinit var showTotalScoreText: TextView
    private lateinit var scoreDisplaySwitch: CustomSwitch
    private lateinit var scoreDisplayText: TextView
    private var icTrueDistance: ShapeableImageView? = null
    private lateinit var approachAssistSwitch: CustomSwitch
    private lateinit var approachAssistText: TextView
    private lateinit var scoreIndicatorSwitch: CustomSwitch
    private lateinit var incompleteIndicatorDescText: TextView
    private lateinit var flyoverWidgetSwitch: CustomSwitch
    private lateinit var flyoverWidgetText: TextView
    private lateinit var clubSuggestionSwitch: CustomSwitch
    private lateinit var clubSuggestionText: TextView
    private lateinit var autoHoleSwitch: CustomSwitch
    private lateinit var autoHoleText: TextView
    private lateinit var autoHoleDescText: TextView
    private lateinit var dynamicShortcutsSwitch: CustomSwitch
    private lateinit var dynamicShortcutsText: TextView
    private lateinit var metricsText: TextView
    private lateinit var settingText: TextView
    private lateinit var colorModeText: TextView
    private lateinit var darkModeText: TextView
    private lateinit var lightModeText: TextView
    private lateinit var classicModeText: TextView
    private lateinit var dualDistanceText: TextView
    private lateinit var chooseYourDistance: TextView
    private lateinit var showSideWidgetText: TextView
    private lateinit var showDynamicShortcutsText: TextView
    private lateinit var showClubText: TextView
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
    private lateinit var rvHoleView1: RecyclerView
    private lateinit var rvHoleView2: RecyclerView

    private var rvLeaderBoard: RecyclerView? = null
    private var rlLeaderBoardCross: RelativeLayout? = null

    private var bottomSheetBehavior: CustomBottomSheetBehavior<LinearLayout>? = null

    private lateinit var clendLayout: LinearLayout
    private var clShortcutReconnect: ConstraintLayout? = null
    var clTrack: ConstraintLayout? = null
    var btnStartShot: AppCompatButton? = null
    var btnShortcutTrack: AppCompatButton? = null
    var btnShortcutReconnect: AppCompatButton? = null
    /**
     * Unlike the other views, this button is not private and can be reached from outside the
     * class.
     */
    lateinit var btnPauseRound: AppCompatButton
    var btnSubscribeToPremium: AppCompatButton? = null
    private var btnBatteryRestricted: AppCompatButton? = null
    /**
     * Must be initialised before addDataToLeaderBoard runs, since the current player's branch
     * writes to it.
     */
    private lateinit var btnEndRound: AppCompatButton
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
    /**
     * When true, a group member ends the round the same way the creator does.
     */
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
    // Fallback par and handicap values per hole
    private var parData: ArrayList<Int> = ArrayList()
    private var hcpData: ArrayList<Int> = ArrayList()
    /**
     * A key that is absent yields null from get(), and putting an existing key replaces its array.
     * Array<Int> holds boxed Integers, not a primitive int array.
     *
     * The same par map is handed to the viewer on every mode re-initialisation.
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

    var availableLastGreenDialog = true

    val bleProvider = BleProvider

    private var userSuggestClub = ""

    var oneTimeDynamicShortcutAnimation = true

    private var isChangingFromUser = true

    var listOfShortcuts = ArrayList<ConstraintLayout>()

    private val clubList = ArrayList<ClubSelectionModel>()

    private var initialTransition = true

    //List of sound URLs paired with their file names
    private var soundUrlList = ArrayList<Pair<String, String>>()

    var isRoundEnding = true

    var isConnectedSocket= true

    var isActivityRunning = true

    val onPrepareViewerLiveData =  MutableLiveData<Boolean>()

    /**
     * Holds one inner list per question, indexed by question position and then option position,
     * matching surveyDataModel.data.
     */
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

    private var hazardDistance1 = 0

    private var hazardDistance2 = 0

    private var hazardDistance3 = 0

    private var hazard1: Int = 0

    private var hazard2: Int = 0

    private var hazard3: Int = 0

    private var hazard4: Int = 0

    private var strokesSum: Int = 0

    private var parDiffSum: Int = 0

    private var completedHoles: Int = 0

    private var holeParDiff: Int = 0

    private val GPS_DETAILS = "GPS_DETAILS"

    private val COURSE_ID = "COURSE_ID"

    private val kGolfCourseLayer = "ELEVATION"

    private var distance2: Int = 0

    private var distance1: Int = 0

    private var counter1 = 0

    private var counter2 = 0

    private var counter3 = 0

    private var counter4 = 0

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
        BleReactModule.finishCallback = object : BleReactModule.FinishCallback {
            override fun onFinished() {
                finish()
                BleReactModule.finishCallback = null
            }
        }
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

    /**
     * Reads the launch extras into GlobalParams, binds views and wires adapters. findViewById
     * returns null until the content view is set, so this must run after it.
     */
    private fun init() {
        // GlobalParams and the companion outlive this activity, so the leaderboard and tournament
        // types are emptied before the new round fills them.
        GlobalParams.leaderBoardList.clear()
        listOfTournamentTypes = ArrayList()
        val reactInstanceManager: ReactInstanceManager = getReactInstanceManager()
        // currentReactContext can still be null if the React context has not been created yet.
        GlobalParams.reactContext = reactInstanceManager.currentReactContext

        //INTENT-TYPE
        val courseJson = intent.extras?.getString("course")
        if (courseJson != null) {
            try {
                // If parsing throws, courseDetailsModel keeps whatever value it held before, and
                // the activity is finished after the toast.
                GlobalParams.courseDetailsModel = MyUtils().getObjectFromJson(courseJson, CourseDetailsModel::class.java)
                GlobalParams.courseDetailsModel.accessToken = intent.extras?.getString("accessToken")
                // Bundle.getInt returns 0 for a missing key, so the fallback of 2 applies only
                // when the intent has no extras at all.
                GlobalParams.courseDetailsModel.golfMode = intent.extras?.getInt("golfMode") ?: 2
                GlobalParams.courseDetailsModel.isSubscriptionAvailable =
                    intent.extras?.getBoolean("isSubscriptionAvailable") ?: false
                GlobalParams.courseDetailsModel.isDarkMode = mode
            } catch (e: Exception) {
                e.printStackTrace()
                showToast(GlobalParams.languageModel?.unable_to_load ?: "Unable to load course")
                finish()
            }
        } else {
            // No course JSON means a fresh model built from the separate team, user and language
            // extras.
            GlobalParams.courseDetailsModel = CourseDetailsModel()
            GlobalParams.courseDetailsModel.accessToken = intent.extras?.getString("accessToken")
            GlobalParams.courseDetailsModel.golfMode = intent.extras?.getInt("golfMode") ?: 2
            GlobalParams.courseDetailsModel.isSubscriptionAvailable =
                intent.extras?.getBoolean("isSubscriptionAvailable") ?: false
            GlobalParams.courseDetailsModel.teamId = intent.extras?.getString("team_id")
            GlobalParams.courseDetailsModel.userId = intent.extras?.getString("user_id")
            // The intent's language code is used only when the new model does not already carry
            // one.
            if (GlobalParams.courseDetailsModel.languageCode == null) {
                GlobalParams.courseDetailsModel.languageCode = intent.extras?.getString("languageCode")
            }
            // A round counts as a group round only when both a team id and an access token are
            // present.
            if (GlobalParams.courseDetailsModel.teamId != null && GlobalParams.courseDetailsModel.accessToken != null) {
                GlobalParams.courseDetailsModel.is_group = true
            }
            GlobalParams.courseDetailsModel.isDarkMode = mode
        }

        val devicesJson = intent.extras?.getString("devices")
        if (devicesJson != null) {
            try {
                // Every device slot is cleared first, so a device missing from this launch's list
                // is not carried over from an earlier round.
                GlobalParams.mPlayerPlusDevice = null
                GlobalParams.mPlayerGoDevice = null
                GlobalParams.mRingerDevice = null
                GlobalParams.mPlayMakerDevice = null
                GlobalParams.mPlayerPlus2Device = null
                GlobalParams.deviceDetailsModel = MyUtils().getObjectFromJson(devicesJson, DeviceDetailsModel::class.java)
                if (!GlobalParams.deviceDetailsModel?.devices.isNullOrEmpty()) {
                    for (device in GlobalParams.deviceDetailsModel?.devices!!) {
                        // A null slug throws here. So does a slug with no DeviceSlug constant,
                        // because valueOf throws for unknown names. Either way the outer catch
                        // ends the loop, and devices later in the list are not assigned while
                        // earlier assignments stay.
                        when (DeviceSlug.valueOf(device.slug!!)) {
                            DeviceSlug.player_p -> {
                                GlobalParams.mPlayerPlusDevice = device
                            }

                            DeviceSlug.ringer -> {
                                GlobalParams.mRingerDevice = device
                            }

                            DeviceSlug.player_go -> {
                                GlobalParams.mPlayerGoDevice = device
                                // Without a subscription, actionButton 1 sets announcementType 1
                                // and actionButton 2 sets it to 0. Any other actionButton leaves
                                // announcementType as it came in the JSON.
                                if (!GlobalParams.courseDetailsModel.isSubscriptionAvailable) {
                                    when (GlobalParams.mPlayerGoDevice?.actionButton) {
                                        1 -> GlobalParams.mPlayerGoDevice?.announcementType = 1
                                        2 -> GlobalParams.mPlayerGoDevice?.announcementType = 0
                                    }
                                }
                            }

                            DeviceSlug.player_p2 -> {
                                GlobalParams.mPlayerPlus2Device = device
                            }

                            else -> {}
                        }
                        // Checked outside the when above, which ignores playmaker_plus through its
                        // empty else branch.
                        if (DeviceSlug.valueOf(device.slug) == DeviceSlug.playmaker_plus) {
                            GlobalParams.mPlayMakerDevice = device
                            GlobalParams.mPlayMakerDevice?.let {
                                // Units other than 0: convert pounds to kilograms and inches to centimetres
                                it.weight = if (it.units == 0) it.weight else (it.weight / 2.20462).roundToInt()
                                it.height = if (it.units == 0) it.height else (it.height * 2.54).roundToInt()
                            }
                            // True only when the playmaker device reports connected. A missing or
                            // null flag gives false.
                            GlobalParams.isRoundDataReceivedFromRN = GlobalParams.mPlayMakerDevice?.connected == true
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // A new calculator per init, so speed state from an earlier round is not reused.
        userSpeedCalculator = UserSpeedCalculator()
        rlNoSubscription = findViewById(R.id.rl_no_subscription)
        btnSubscribeToPremium = findViewById(R.id.btn_subscribe_to_premium)
        motionScoreShortcut = findViewById(R.id.motion_score_shortcut)
        // Without a subscription the score widgets are replaced by the subscribe prompt
        if (!GlobalParams.courseDetailsModel.isSubscriptionAvailable) {
            rlNoSubscription?.visibility = View.VISIBLE
            motionScoreShortcut?.visibility = View.GONE
            // These two fields are assigned further down in this method, so here they hold
            // whatever an earlier assignment left.
            clScoreSection?.visibility = View.GONE
            rlCrossScore?.visibility = View.GONE
            isScoreSectionOpened = false
        }
        isPreviousRoundAvailable = intent.extras?.getBoolean("isPreviousRoundAvailable") ?: false
        isTeamResume = intent.extras?.getBoolean("isTeamResume") ?: false
        // getBoolean returns false for a missing key, so the elvis fallback only matters when
        // extras are null.
        isCheckForLeftDrawer = intent.extras?.getBoolean("checkForLeftDrawer") ?: false
        // The progress dialog is shown at once while the course and views load.
        progressBar = CustomProgressDialog(this).apply { show() }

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
        // Throws if the layout has no nsv_bottom_sheet, because the bottom-sheet behaviour needs
        // that view.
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
        viewNotch = findViewById(R.id.view_notch)
        viewFontCenter = findViewById(R.id.view_font_center)
        viewCenterBack = findViewById(R.id.view_center_back)
        viewFlyover = findViewById(R.id.view_flyover)
        viewGreenView = findViewById(R.id.view_green)
        deviceContainer = findViewById(R.id.device_fragment_container)
        llFlyoverWidget = findViewById(R.id.ll_flyover_widget)

        // The end-round dialog is built once here and reused. A transparent window background lets
        // the layout's own shape show, and the width fills the screen.
        dialog = Dialog(this).apply { setContentView(R.layout.end_round_dialog_layout) }
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
            WindowManager.LayoutParams.FLAG_BLUR_BEHIND
        )

        btnShortcutReconnect = findViewById(R.id.btn_device_reconnect)
        clShortcutReconnect = findViewById(R.id.cl_device_reconnect)
        rlShortcutReconnectDevice = findViewById(R.id.rl_device_reconnect)
        viewScoreShortcut = findViewById(R.id.view_score_onclick)
        rlDistances = findViewById(R.id.rl_distance)
        rlDistancesBack = findViewById(R.id.rl_distance_back)
        rlScoreBack = findViewById(R.id.rl_score_back)
        rlSummeryBack = findViewById(R.id.rl_summery_back)
        rlScore = findViewById(R.id.rl_score)
        rlSummery = findViewById(R.id.rl_summery)
        listOfShortcuts = arrayListOf(
            findViewById<ConstraintLayout>(R.id.cl_menu_shortcut),
            findViewById<ConstraintLayout>(R.id.cl_distance),
            findViewById<ConstraintLayout>(R.id.cl_score),
            findViewById<ConstraintLayout>(R.id.cl_summery)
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
        // The tag holds the button's current state, starting at 0.
        btnScoreShortcut?.tag = 0
        btnSummeryShortcutNext?.tag = 0
        btnShortcutTrack?.tag = 0
        tvHeaderCalculatedScore = findViewById(R.id.tv_header_calculated_score)
        tvHeaderTotalScore = findViewById(R.id.tv_header_total_score)
        tvScoreShortcutText = findViewById(R.id.score_text)
        selectClubViewPager = findViewById(R.id.viewpager_select_club)
        selectClubViewPagerAdapter = SelectClubViewPagerAdapter(
            clubList,
            object : SelectClubViewPagerAdapter.OnClubSelectedListener {
                // At most one club can be selected across the whole list. Every flag is cleared
                // first and then only the tapped slot is set. A subPosition outside 1 to 3 leaves
                // all flags cleared and the selected club fields unchanged.
                override fun onSelectClub(position: Int, subPosition: Int) {
                    for (model in clubList) {
                        model.isFirst = false
                        model.isSecond = false
                        model.isThird = false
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
                    // A full refresh is needed because the previous selection may sit on a
                    // different page than the new one.
                    selectClubViewPagerAdapter?.notifyDataSetChanged()
                }
            },
            true,
            this
        )
        selectClubViewPager?.adapter = selectClubViewPagerAdapter
        rlMenuDistanceShortcut = findViewById(R.id.rl_menu_distance)
        rlMenuScoreShortcut = findViewById(R.id.rl_menu_score)
        rlMenuSummeryShortcut = findViewById(R.id.rl_menu_summery)
        rlMenuScorecardShortcut = findViewById(R.id.rl_menu_scorecard)
        rlMenuDeviceShortcut = findViewById(R.id.rl_menu_device)

        // Cleared first so that running init again does not append duplicate entries.
        soundUrlList.clear()
        val soundArray: Array<String> = resources.getStringArray(R.array.sound_array)
        for (sound in soundArray) {
            // Each sound is paired with the last path segment of its URL
            soundUrlList.add(Pair(sound, sound.split("/").last()))
        }
        viewBlank = findViewById(R.id.view_blank)
        btnBatteryRestricted = findViewById(R.id.btn_battery_restricted)
        // A missing access token is passed as an empty string.
        SocketManager.initSocket(GlobalParams.courseDetailsModel.accessToken ?: "")
        SocketManager.connect()
        // The status listeners are registered after connect has been called.
        onSocketConnectionChange()
        onInternetConnectionStatusChange()
        tvFlyoverText = findViewById(R.id.tv_flyover_text)
        tvGreenText = findViewById(R.id.tv_green_text)
        rlEditWidgets = findViewById(R.id.rl_widget)
        clWidget = findViewById(R.id.cl_widget)
        recDrawer = findViewById(R.id.rv_slide)
        rlArrow = findViewById(R.id.rl_arrow)
        imgArrow = findViewById(R.id.img_arrow)
        clViewer = findViewById(R.id.cl_viewer)
        scoreText1 = findViewById(R.id.score_text_1)
        puttsText1 = findViewById(R.id.putts_text_1)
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
        rvMember = findViewById(R.id.rv_member)
        ivStrokes = findViewById(R.id.iv_strokes)
        rlMember = findViewById(R.id.rl_member)
        viewDividerMember = findViewById(R.id.view_divider)

        // Sorted by calculatedScore, highest first. The sort is stable, so equal scores keep their
        // order. The list is refilled in place because the adapters below hold this same list
        // object. An empty list stays empty.
        val sortedLeaderBoard = GlobalParams.leaderBoardList.sortedWith(compareByDescending { it.calculatedScore })
        GlobalParams.leaderBoardList.clear()
        GlobalParams.leaderBoardList.addAll(sortedLeaderBoard)
        scoreMemberAdapter = ScoreMemberAdapter(
            GlobalParams.leaderBoardList,
            object : ScoreMemberAdapter.OnLeaderSelectListener {
                override fun onSelectLeader(position: Int) {
                    // Both member lists share this adapter, so a selection made in either one goes
                    // through the same handler.
                    scoreWidgetMemberSelection(position)
                }
            }
        )
        rvMember?.adapter = scoreMemberAdapter

        clLeaderBoardSection = findViewById(R.id.cl_leaderboard)
        rvLeaderBoard = findViewById(R.id.rv_leader_board)
        tvTotText = findViewById(R.id.tv_tot_text)
        rlLeaderBoardCross = findViewById(R.id.rl_cross_leaderboard)
        btnViewAll = findViewById(R.id.btn_view_all)
        tvPlayerText = findViewById(R.id.tv_player_text)
        tvThruText = findViewById(R.id.tv_thru_text)
        llLeaderBordType = findViewById(R.id.ll_leader_board_type)
        rvLeaderBoardType = findViewById(R.id.rv_leader_board_type)
        // listOfTournamentTypes was set to a new list at the start of init, so the non-null
        // assertion holds here.
        leaderBoardTypeAdapter = TournamentRoundAdapter(
            listOfTournamentTypes!!,
            object : TournamentRoundAdapter.OnItemClickListener {
                override fun onItemClick(position: Int) {
                    val clickedType = listOfTournamentTypes?.get(position)
                    // Tapping the type that is already selected does nothing. Otherwise the tapped
                    // slug becomes the only clicked type.
                    if (clickedType != null && !clickedType.isClicked) {
                        listOfTournamentTypes?.let { types ->
                            for (type in types) {
                                type.isClicked = clickedType.slug == type.slug
                            }
                        }
                        // Throws if the tapped type has no slug.
                        tournamentTypes = clickedType.slug!!
                        // A null team id is looked up as an empty string. When no team is found,
                        // the leaderboard rows are left as they were.
                        val teamDetails = realmDataBaseProvider?.getCurrentTeamDetails(
                            GlobalParams.courseDetailsModel.teamId ?: ""
                        )
                        if (teamDetails != null) {
                            addDataToLeaderBoardSection(teamDetails)
                        }
                        leaderBoardTypeAdapter?.notifyDataSetChanged()
                        // Points-based types label the total column PTS and the others TOT.
                        if (tournamentTypes.isPtsCheck()) {
                            tvTotText?.text = getString(R.string.pts).uppercase(Locale.ROOT)
                        } else {
                            tvTotText?.text = getString(R.string.tot).uppercase(Locale.ROOT)
                        }
                        rvLeaderBoardType?.scrollToPosition(position)
                    }
                }
            },
            2
        )
        rvLeaderBoardType?.adapter = leaderBoardTypeAdapter
        // Set back to gross after the adapter is built, so a new screen always starts on gross
        // whatever type was picked last time.
        tournamentTypes = TournamentTypesEnum.gross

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
        // Uses the same adapter and list as rvMember, so both member strips always show the same
        // players and selection.
        rvMember2?.adapter = scoreMemberAdapter
        scorecardSummeryAdapter = ScorecardSummeryAdapter(
            summeryList,
            this,
            object : ScorecardSummeryAdapter.OnSelectScorecardHoleListener {
                override fun onSelectScorecard(position: Int) {
                    // Jumps to the hole page without animation.
                    viewPager?.setCurrentItem(position, false)
                }
            }
        ).apply { setShortcut() }
        rvScorecardSummery?.adapter = scorecardSummeryAdapter

        // The scorecard list shows three summary rows at a time
        val summaryRow: View = LayoutInflater.from(this).inflate(R.layout.scorecard_summery_single_block_2, null)
        val holder = ScorecardSummeryAdapter.ViewHolder(summaryRow)
        holder.itemView.measure(0, 0)
        val measuredHeight = holder.itemView.measuredHeight
        val params = nsvScorecard?.layoutParams
        params?.height = measuredHeight * 3
        nsvScorecard?.layoutParams = params

        clCalibrate = findViewById(R.id.cl_calibrate)
        btnCalibrate = findViewById(R.id.btn_calibrate)
        btnCalibrate?.tag = 0
        btnCalibrateYes = findViewById(R.id.btn_calibrate_yes)
        btnCalibrateNo = findViewById(R.id.btn_calibrate_no)
        // Set as soon as the screen is initialised, so BleReactModule treats a round as ongoing
        // from here on.
        BleReactModule.isOngoingRoundAvailable = true

        clTrueDistanceText = findViewById(R.id.cl_true_distance_text)
        rlTrueDistanceCross = findViewById(R.id.rl_true_distance_cross)
        rvTrueDistance = findViewById(R.id.rv_true_distance)
        clTrueDistanceWidget = findViewById(R.id.cl_true_distance_widget)
        rlCrossTrueDistanceWidget = findViewById(R.id.rl_cross_true_distance_widget)
        // The tag holds the widget's state, starting at 0.
        clTrueDistanceWidget?.tag = 0
        icDropDrown = findViewById(R.id.ic_drop_drown)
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
        rvTrueDistance?.addItemDecoration(GridSpacingItemDecoration(2, 32, false))
        // Toggles the tapped true-distance factor and its background colour
        trueDistanceDataAdapter = TrueDistanceDataAdapter(GlobalParams.listTureDistance, false) { trueDistanceEnum, i ->
            when (trueDistanceEnum) {
                TrueDistanceEnum.WIND -> {
                    if (GlobalParams.listTureDistance[i].isSelectedTrueDistance) {
                        GlobalParams.listTureDistance[i].isSelectedTrueDistance = false
                        GlobalParams.listTureDistance[i].bgColor = R.color.c_D8
                    } else {
                        GlobalParams.listTureDistance[i].isSelectedTrueDistance = true
                        GlobalParams.listTureDistance[i].bgColor = R.color.c_D8
                    }
                }

                TrueDistanceEnum.SLOPE -> {
                    if (GlobalParams.listTureDistance[i].isSelectedTrueDistance) {
                        GlobalParams.listTureDistance[i].isSelectedTrueDistance = false
                        GlobalParams.listTureDistance[i].bgColor = R.color.c_FF_10
                    } else {
                        GlobalParams.listTureDistance[i].isSelectedTrueDistance = true
                        GlobalParams.listTureDistance[i].bgColor = R.color.c_OD_10
                    }
                }

                TrueDistanceEnum.HUMIDITY -> {
                    if (GlobalParams.listTureDistance[i].isSelectedTrueDistance) {
                        GlobalParams.listTureDistance[i].isSelectedTrueDistance = false
                        GlobalParams.listTureDistance[i].bgColor = R.color.c_FF_10
                    } else {
                        GlobalParams.listTureDistance[i].isSelectedTrueDistance = true
                        GlobalParams.listTureDistance[i].bgColor = R.color.c_OD_10
                    }
                }

                TrueDistanceEnum.ELEVATION -> {
                    if (GlobalParams.listTureDistance[i].isSelectedTrueDistance) {
                        GlobalParams.listTureDistance[i].isSelectedTrueDistance = false
                        GlobalParams.listTureDistance[i].bgColor = R.color.c_FF_10
                    } else {
                        GlobalParams.listTureDistance[i].isSelectedTrueDistance = true
                        GlobalParams.listTureDistance[i].bgColor = R.color.c_OD_10
                    }
                }

                TrueDistanceEnum.TEMPERATURE -> {
                    if (GlobalParams.listTureDistance[i].isSelectedTrueDistance) {
                        GlobalParams.listTureDistance[i].isSelectedTrueDistance = false
                        GlobalParams.listTureDistance[i].bgColor = R.color.c_FF_10
                    } else {
                        GlobalParams.listTureDistance[i].isSelectedTrueDistance = true
                        GlobalParams.listTureDistance[i].bgColor = R.color.c_OD_10
                    }
                }

                else -> {}
            }
            // Only the tapped cell is redrawn, because selection of one factor does not affect the
            // others.
            trueDistanceDataAdapter?.notifyItemChanged(i)
        }
        rvTrueDistance?.adapter = trueDistanceDataAdapter
    }

    /**
     * Starting at pos, skips members already selected and selects the first unselected one, but
     * only if its round details exist. An out-of-range pos does nothing, and recursion depth is
     * bounded by the list size.
     */
    private fun scoreWidgetMemberSelection(pos: Int) {
        if (pos > -1 && pos < GlobalParams.leaderBoardList.size) {
            if (!GlobalParams.leaderBoardList[pos].isSelected) {
                // roundId changes only when the member's round details are found.
                val data = realmDataBaseProvider?.getCurrentRoundDetails(GlobalParams.leaderBoardList[pos].roundId)
                if (data != null) {
                    GlobalParams.courseDetailsModel.roundId = GlobalParams.leaderBoardList[pos].roundId
                    // Clearing all flags first leaves exactly one member selected.
                    GlobalParams.leaderBoardList.forEach {
                        it.isSelected = false
                    }
                    GlobalParams.leaderBoardList[pos].isSelected = true
                    if (GlobalParams.courseDetailsModel.is_creator) {
                        // Only the creator's viewer flag follows the round; a null isRoundSave
                        // counts as false.
                        GlobalParams.courseDetailsModel.isViewer = data.isRoundSave ?: false
                    }
                    scoreMemberAdapter?.notifyDataSetChanged()
                    viewerViewModel?.scoreUpdateLiveData?.postValue(data)
                    viewerViewModel?.onUserChangeLiveData?.postValue(data)
                }
            } else {
                // Selected member is skipped; try the next one
                scoreWidgetMemberSelection(pos + 1)
            }
        }
    }

    private fun scoreInsertDismissListener(isScoreDialog: Boolean) {
        if (isScoreSaveFromWidget) {
            // Auto-advance is skipped only when the saved hole index plus one equals holeLast,
            // e.g. index 17 with holeLast 18. A null index always takes the advance path.
            if ((scoreSaveHoleIndex == null) || (holeLast != scoreSaveHoleIndex?.plus(1))) {
                if (GlobalParams.courseDetailsModel.is_creator) {
                    // A creator with leaderboard entries advances only once every team member has
                    // completed the saved hole. Missing team data blocks the advance.
                    if (leaderBoardDataList.size > 0) {
                        val teamData =
                            realmDataBaseProvider?.getCurrentTeamDetails(GlobalParams.courseDetailsModel.teamId ?: "")
                        var isValidateUser = if (teamData != null) {
                            // A null saved index is checked as hole 0.
                            teamData.isCurrentHoleCompletedForAll(scoreSaveHoleIndex ?: 0)
                        } else {
                            false
                        }
                        if (isValidateUser) {
                            rlScorecardNext?.performClick()
                        }
                    } else {
                        rlScorecardNext?.performClick()
                    }
                } else {
                    rlScorecardNext?.performClick()
                }
            }
        }
        if (isScoreDialog) {
            clScoreSection?.visibility = View.VISIBLE
            rlCrossScore?.visibility = View.VISIBLE
        }
        // Both flags are reset on every dismissal, whether or not anything advanced.
        isScoreSaveFromWidget = false
        scoreSaveFromShortCut = false
    }

    /**
     * Add data to leaderboard tournament types
     */
    private fun addDataToLeaderboardTypes() {
        GlobalParams.courseDetailsModel.scoring_options?.forEach {
            // valueOf throws IllegalArgumentException for an option string that matches no
            // constant. List order follows scoring_options.
            when (TournamentTypesEnum.valueOf(it)) {
                TournamentTypesEnum.gross -> {
                    // Only gross starts selected. Only gross and net have an English fallback
                    // label; the others fall back to an empty label.
                    listOfTournamentTypes?.add(
                        TournamentRoundDataModel(
                            GlobalParams.languageModel?.gross ?: "Gross",
                            isClicked = true, slug = TournamentTypesEnum.gross
                        )
                    )
                }
                TournamentTypesEnum.net -> {
                    listOfTournamentTypes?.add(
                        TournamentRoundDataModel(
                            GlobalParams.languageModel?.net
                                ?: "Net", isClicked = false, slug = TournamentTypesEnum.net
                        )
                    )
                }
                TournamentTypesEnum.modified_stableford_net -> {
                    listOfTournamentTypes?.add(
                        TournamentRoundDataModel(
                            GlobalParams.languageModel?.modified_stableford_net ?: "",
                            isClicked = false, slug = TournamentTypesEnum.modified_stableford_net
                        )
                    )
                }
                TournamentTypesEnum.modified_stableford_gross -> {
                    listOfTournamentTypes?.add(
                        TournamentRoundDataModel(
                            GlobalParams.languageModelExtras?.modified_stableford_gross ?: "",
                            isClicked = false, slug = TournamentTypesEnum.modified_stableford_gross
                        )
                    )
                }
                TournamentTypesEnum.stableford_gross -> {
                    listOfTournamentTypes?.add(
                        TournamentRoundDataModel(
                            GlobalParams.languageModelExtras?.stableford_gross ?: "",
                            isClicked = false, slug = TournamentTypesEnum.stableford_gross
                        )
                    )
                }
                TournamentTypesEnum.stableford_net -> {
                    listOfTournamentTypes?.add(
                        TournamentRoundDataModel(
                            GlobalParams.languageModelExtras?.stableford_net ?: "",
                            isClicked = false, slug = TournamentTypesEnum.stableford_net
                        )
                    )
                }
                else -> {}
            }
        }
        // Notified once, after all entries are added.
        leaderBoardTypeAdapter?.notifyDataSetChanged()
    }

    private fun createWindDirection(distance: Double) {
        // This local shadows the property. It stays null when the player is off the course and the
        // hole index has no tee box, and then nothing is updated.
        var currentLocation: Location? = null
        if (isInTheCourse(currentLat, currentLon)) {
            currentLocation = this.currentLocation
        } else if (courseCurrentHoleIndex < teeBoxLocationList.size && courseCurrentHoleIndex > -1) {
            // Outside the course: measure from the current hole's tee box
            currentLocation = Location("").apply {
                // A missing coordinate becomes 0.0.
                latitude = teeBoxLocationList[courseCurrentHoleIndex].lat ?: 0.0
                longitude = teeBoxLocationList[courseCurrentHoleIndex].lng ?: 0.0
            }
        }

        // Needs a source location, the flag position and round details. With the global
        // true-distance setting off, nothing is recalculated.
        if (currentLocation != null && course3DViewer?.viewer?.renderer?.flagLocationGPS != null && realmRoundDetailsModel != null) {
            if (GlobalParams.userSettingModel.isEnableGlobalTrueDistance) {
                trueDistanceCalculation.holeDirCalculation(
                    source = currentLocation,
                    destination = course3DViewer?.viewer?.renderer?.flagLocationGPS!!
                )
                trueDistanceCalculation.weatherDataCalculation(realmRoundDetailsModel = realmRoundDetailsModel)
                if (GlobalParams.courseDetailsModel.isSubscriptionAvailable) {
                    course3DViewer?.viewer?.setCurrentHoleInWeather()
                }
                val windValue = trueDistanceCalculation.windDirCalculation(
                    currentLocation,
                    course3DViewer?.viewer?.renderer?.flagLocationGPS,
                    distance,
                    course3DViewer?.viewer?.userElevation ?: 0.0,
                    course3DViewer?.viewer?.userFlagElevation ?: 0.0,
                    holeNumberIndex + 1,
                    realmRoundDetailsModel
                )
                // Stored even when NaN.
                value = windValue
                // roundToInt throws on NaN, so both operands are checked before any rounding.
                if (!windValue.isNaN() && !distance.isNaN()) {
                    trueDistanceDataAdapter?.notifyDataSetChanged()
                    // E.g. distance 150.4 and windValue 7.3 give 157.7, shown as "158";
                    // center1TrueDistance becomes "150".
                    centerTrueDistance =
                        (windValue + distance).roundToInt().toString()
                    AdjTrueDistance =
                        Math.rint((windValue + distance).roundToInt() - distance).formatCustom()
                    center1TrueDistance = distance.toInt().toString()

                    // Call the function to set true distance in TextViewOutline
                    trueDistanceTextSet((windValue + distance).roundToInt(), distance)
                    // Posts (adjusted total, rounded raw distance), e.g. (158, 150).
                    viewerViewModel?.trueDistanceRecyclerLiveData?.postValue(
                        Pair(
                            (windValue + distance).roundToInt(),
                            distance.roundToInt()
                        )
                    )
                } else {
                    Log.e(
                        "createWindDirection",
                        "NaN detected in value or i3. value=$windValue, i3=$distance"
                    )
                }
            }
        }
    }

    /**
     * Set true distance in the true distance widget
     */
    private fun trueDistanceTextSet(centerDistance: Int, adjustedDistance: Double) {
        // The tag is compared by value with a boxed 0. Any other tag, null included, shows the
        // plain distance.
        if (clTrueDistanceWidget?.tag == 0) {
            tvTrueCenterDistance?.text = centerDistance.toString()
            // E.g. 158 - 150.4 = 7.6, rounded to 8.0 before formatting.
            val addition = Math.rint(centerDistance - adjustedDistance).formatCustom()
            tvTrueAddition?.text = addition
        } else {
            // This truncates (150.9 gives 150), while the recycler pair rounds the same distance
            // (151).
            tvTrueCenterDistance?.text = adjustedDistance.toInt().toString()
        }
    }

  /**
   * When expanded with more than 6 items the drawer shows 3.5 items and scrolls; with 6 or fewer
   * it is round(size / 2) items wide and fixed, e.g. 5 items gives 2.5, which rounds to 3;
   * collapsed it is always one item wide.
   */
  private fun leftSideDrawer(size: Int) {
    drawerAdapter =
      LeftSideDrawerAdapter(drawerItemList, size) { slug ->
        if (booleanValues) {
          leftSideDrawer(2)
          imgArrow?.rotation = 0f
          rlEditWidgets?.setBackgroundResource(R.drawable.capsule_34_with_outline)
        }
        selectWidget(slug)
      }

    recDrawer?.adapter = drawerAdapter

    if (booleanValues) {
      if (size > 6) {
        recDrawer?.let { setRecyclerViewWidth(it, 3, true) }

        recDrawer?.isNestedScrollingEnabled = true
        recDrawer?.let { it.isUserInteractionEnabled(true) }
      } else {
        recDrawer?.let { setRecyclerViewWidth(it, (size / 2.0).roundToInt()) }
        recDrawer?.isNestedScrollingEnabled = false
        recDrawer?.let { it.isUserInteractionEnabled(false) }
      }
    } else {
      recDrawer?.let { setRecyclerViewWidth(it, 1) }
      recDrawer?.isNestedScrollingEnabled = false
      recDrawer?.let { it.isUserInteractionEnabled(false) }
    }
  }

  internal fun calculateSpeedAndUpdateCommute(location: Location) {
    currentUserRealmRoundDetailsModel?.let { model ->
      val isUpdatedCommute = model.isUpdatedCommute
      // Only -1 skips the driving check; null or any other value still lets the commute be marked
      // DRIVING.
      if (isUpdatedCommute == null || isUpdatedCommute != -1) {
        userSpeedCalculator?.run {
          if (isUserDriving(location)) {
            // Update commute status to DRIVING and sync at 1
            realmDataBaseProvider?.updateSyncCommute(
              model._id!!,
              "DRIVING",
              1
            )
          }
        }
      }
    }
  }

  // Sizes the drawer to fit the given number of measured items, optionally plus half an item
  private fun setRecyclerViewWidth(recyclerView: RecyclerView, numberOfItems: Int, halfView: Boolean = false) {
    // One item is inflated and measured without constraints to get the item width, e.g. 100 px
    // with 3 items and halfView gives 350 px.
    val itemView = LayoutInflater.from(this).inflate(R.layout.item_edit_widgets_layout, null)
    val viewHolder = LeftSideDrawerAdapter.ViewH(itemView)
    viewHolder.itemView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
    val size = viewHolder.itemView.measuredWidth
    val layoutParams = recyclerView.layoutParams
    layoutParams.width = if (halfView){
      size * numberOfItems + (size / 2)
    }else{
      size * numberOfItems
    }
    recyclerView.layoutParams = layoutParams
  }

  private fun attachDeviceFragment() {
    val fragmentTransaction = supportFragmentManager.beginTransaction()
    fragmentTransaction.replace(
      R.id.device_fragment_container,
      DevicesFragment()
    ).commit()
    fragmentTransaction.addToBackStack(null)
  }

  private fun initBLE() {
    onDeviceConnectedListener()
    onServiceDiscovered()
    onWriteCompleteListener()
    onCharacteristicChangeListener()
    onBluetoothStateChangeListener()

    observeSettingWrite()
    observeReconnectionAll()

    // The gatt references are cleared so a repeated call never reuses handles from an earlier run
    // before the lookups below.
    playerPlusBleWrite = PlayerPlusBleWrite()
    playerPlusBleWrite2 = PlayerPlus2BleWrite()
    mSpeakerBluetoothGatt = null
    mRingerBluetoothGatt = null
    mSpeakerGoBluetoothGatt = null
    mPlayMakerBluetoothGatt = null
    mPlayerPlus2BluetoothGatt = null
    if (bleProvider.isInitialized) {
      // viewerViewModel must already be set, or this throws.
      bleProvider.setViewModel(viewerViewModel!!)

      GlobalParams.mPlayerPlusDevice?.let { device ->
        playerPlusCourseDataModel = DeviceCourseDataModel()
        mSpeakerBluetoothGatt =
          device.androidSerialNumber?.let {
            bleProvider.findGattInstance(
              it, 0
            )
          }
        mSpeakerBluetoothGatt?.let { gatt ->
          playerPlusBleWrite?.initBleServicesAndCharacteristic(gatt)
          playerPlusBleWrite2?.initBleServicesAndCharacteristic(gatt)
        }
        if (mSpeakerBluetoothGatt == null) {
          // Only one reconnect job is kept, so a later device that also needs reconnecting cancels
          // this one.
          reconnectJob?.cancel()
          reconnectJob = lifecycleScope.launch {
            connectPlayerPlusIfPermitted(device, this@CourseMapActivity)
          }
        }
      }

      GlobalParams.mRingerDevice?.let { device ->
        mRingerBluetoothGatt =
          device.androidSerialNumber?.let {
            bleProvider.findGattInstance(
              it, 0
            )
          }
        mRingerBluetoothGatt?.let { gatt -> RingerBleWrite.initServicesCharacteristic(gatt) }

        // Android GATT runs one request at a time, so the two notification setups are spaced 50 ms
        // apart instead of being sent back to back.
        lifecycleScope.launch(Dispatchers.IO) {
          mRingerBluetoothGatt?.let { gatt ->
            RingerBleWrite.setRingerSettingNotification(gatt)
            delay(50)
            RingerBleWrite.setRingerAnnouncementNotification(gatt)
          }
        }
      }

      GlobalParams.mPlayerGoDevice?.let { device ->
        mSpeakerGoBluetoothGatt =
          device.androidSerialNumber?.let {
            bleProvider.findGattInstance(
              it, 0
            )
          }
        mSpeakerGoBluetoothGatt?.let {
          PlayerGoBleWrite.setNotification(it)
        }
        if (mSpeakerGoBluetoothGatt == null) {
          reconnectJob?.cancel()
          reconnectJob = lifecycleScope.launch {
            connectPlayerGoIfPermitted(device, this@CourseMapActivity)
          }
        }
      }

      GlobalParams.mPlayMakerDevice?.let { device ->
        mPlayMakerBluetoothGatt =
          device.androidSerialNumber?.let {
            bleProvider.findGattInstance(
              it, 0
            )
          }
        // This is called even when no gatt was found for the serial number, so it receives null
        // then.
        PlayMakerBleReadNWrite.initServicesCharacteristic(mPlayMakerBluetoothGatt)
      }
      GlobalParams.mPlayerPlus2Device?.let { device ->
        playerPlus2CourseDataModel = DeviceCourseDataModel()
        mPlayerPlus2BluetoothGatt =
          device.androidSerialNumber?.let {
            bleProvider.findGattInstance(
              it, 0
            )
          }
        mPlayerPlus2BluetoothGatt?.let { gatt ->
          playerPlusBleWrite?.initBleServicesAndCharacteristic(gatt)
          playerPlusBleWrite2?.initBleServicesAndCharacteristic(gatt)
        }
        if (mPlayerPlus2BluetoothGatt == null) {
          reconnectJob?.cancel()
          reconnectJob = lifecycleScope.launch {
            connectPlayerPlus2IfPermitted(
              device,
              this@CourseMapActivity
            )
          }
          // PlayMaker notifications are set here only when the PlayerPlus2 gatt is missing.
          mPlayMakerBluetoothGatt?.let {
            PlayMakerBleReadNWrite.initServicesCharacteristic(it)
            PlayMakerBleReadNWrite.setPlaymakerSettingNotification(it)
          }
        }
      }
    } else {
      // With no React context the provider stays uninitialised and nothing else happens.
      GlobalParams.reactContext?.let {
        bleProvider.init(it)
        bleProvider.setViewModel(viewerViewModel!!)
      }
    }
  }

  private fun initTTS() {
    myTtsUtils = MyTtsUtils
    // A first setup requires the device language to be non-null; later calls fall back to 0.
    if (myTtsUtils!=null && !myTtsUtils!!.isInitialized) {

      myTtsUtils?.init(this)
      GlobalParams.mPlayerPlusDevice?.let { device -> myTtsUtils?.setUpTTsLanguage(device.language!!) }
    }
    else{
      GlobalParams.mPlayerPlusDevice?.let { device -> myTtsUtils?.setUpTTsLanguage(device.language ?: 0) }

    }
  }

    // Refreshes round, hole, club and leaderboard state whenever a Realm transaction completes.
    private fun initRealm() {
        // Each call creates a new provider and listener, replacing the previous provider
        // reference.
        realmDataBaseProvider = RealmDataBaseProvider()
        realmDataBaseProvider?.init(object : OnRealmDataSetChangeListener {
            override fun onDataSetChangedSuccess(type: RealmTransactionType) {
                when (type) {
                    RealmTransactionType.INSERT -> {
                        try {
                            realmRoundDetailsModel = realmDataBaseProvider?.getCurrentRoundDetails(
                                    GlobalParams.courseDetailsModel.roundId
                                )
                            currentUserRealmRoundDetailsModel = realmRoundDetailsModel

                            // The bounds check keeps get() from throwing. When the round has fewer
                            // holes, realmRoundDataModel keeps its previous value.
                            if (courseCurrentHoleIndex < (realmRoundDetailsModel?.roundData?.size
                                    ?: 0)) {
                                realmRoundDataModel =
                                    realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex)
                            }
                            viewerViewModel?.scoreUpdateLiveData?.postValue(realmRoundDetailsModel)
                            // parData must have an entry for the current hole. If it doesn't, this
                            // throws, and the preference saves and widget setup below are skipped.
                            viewerViewModel?.holeChangeLiveData?.postValue(
                                HoleParLiveDataModel(
                                    courseCurrentHoleIndex,
                                    parData[courseCurrentHoleIndex]
                                )
                            )

                            // teamId and userId are copied into the global model before it is
                            // serialized below, so the saved course details include them.
                            GlobalParams.courseDetailsModel.teamId =
                                realmRoundDetailsModel?.team_id
                            GlobalParams.courseDetailsModel.userId =
                                realmRoundDetailsModel?.userId

                            PrefUtils().saveRoundId(
                                GlobalParams.courseDetailsModel.roundId,
                                this@CourseMapActivity
                            )
                            Gson().toJson(GlobalParams.courseDetailsModel).let { data ->
                                PrefUtils().saveCourseDetails(data, this@CourseMapActivity)
                            }
                            setUpScorecardWidget()
                            setUpScoreWidgetUI()
                            // Hole visits are recorded only once a round exists in Realm.
                            if (realmRoundDetailsModel != null) {
                                updateUserHoleVisit(courseCurrentHoleIndex)
                            }

                            // The true-distance setting and weather are pushed to the viewer only
                            // when the global true-distance option is on.
                            if (GlobalParams.userSettingModel.isEnableGlobalTrueDistance) {
                                course3DViewer?.viewer?.setTrueDistanceToViewer(
                                    GlobalParams.userSettingModel.isEnableTrueDistance
                                )
                                setWeatherDataToViewer(realmRoundDetailsModel)

                            }

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    RealmTransactionType.UPDATE -> {
                        try {
                            // Player-plus stroke and putt overrides are cleared on every update,
                            // so they apply to a single save only.
                            playerPlusPutts = null
                            playerPlusStroke = null

                            realmRoundDetailsModel = realmDataBaseProvider?.getCurrentRoundDetails(GlobalParams.courseDetailsModel.roundId
                                )
                            // Unlike the INSERT path, this read has no bounds check. A hole index
                            // past roundData throws here, and the dialog and leaderboard steps are
                            // skipped.
                            realmRoundDataModel =
                                realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex)
                            if (!isFromPlayerPLus2) {
                                isFromPlayerPLus2 = false

                                // When the save came from the widget, scoreSaveHoleIndex must
                                // already be set. Otherwise this throws, the catch below swallows
                                // it, and no dialog or socket update happens for this save.
                                var index = if (isScoreSaveFromWidget) scoreSaveHoleIndex!! else courseCurrentHoleIndex
                                val size = realmRoundDetailsModel?.roundData?.size ?: 0
                                if (index < size) {
                                    val data: RealmRoundDataModel? = realmRoundDetailsModel?.roundData?.get(index)
                                    // An eagle flag always earns the double circle, but an ace
                                    // only does when the hole is a par 3. An ace on a par 4 falls
                                    // through to the birdie and bogey checks below.
                                    val isScore = if (data?.user_eagle == 1) true else if (data?.user_ace == 1) data.par == 3 else false
                                    // A dark mode value of 2 picks the light drawable, and any
                                    // other value picks the black variant. A result of 0 means no
                                    // score marker is drawn.
                                    val scoreDrawable = if (isScore) if (GlobalParams.courseDetailsModel.isDarkMode == 2) R.drawable.double_circle else R.drawable.double_circle_black else if (data?.user_birdie == 1) if (GlobalParams.courseDetailsModel.isDarkMode == 2) R.drawable.circle else R.drawable.circle_black else if (data?.user_bogey == 1) if (GlobalParams.courseDetailsModel.isDarkMode == 2) R.drawable.square else R.drawable.square_black else if (data?.user_double_bogey == 1 || data?.user_triple_bogey == 1 || data?.user_over == 1) if (GlobalParams.courseDetailsModel.isDarkMode == 2) R.drawable.double_square else R.drawable.double_square_black else 0

                                    // Check if the score section is visible
                                    val isScoreSectionVisible = clScoreSection?.visibility == View.VISIBLE
                                    // Hide the score section and cross score if visible
                                    if (isScoreSectionVisible) {
                                        clScoreSection?.visibility = View.GONE
                                        rlCrossScore?.visibility = View.GONE
                                    }

                                    // Prepare the ScoreSaveDialog
                                    val scoreSaveDialog = ScoreSaveDialog(this@CourseMapActivity)

                                    scoreSaveDialog.setDataModel(
                                        ScoreSaveDialog.ScoreDataModel(
                                            name = realmRoundDetailsModel?.user_profile?.first_name ?: "",
                                            img = realmRoundDetailsModel?.user_profile?.profile_image ?: "",
                                            hole = data?.hole ?: 0,
                                            score = data?.strokes ?: 0,
                                            putts = data?.putts ?: 0,
                                            symbol = scoreDrawable,
                                            withPutts = true
                                        )
                                    )

                                    // Handle the logic based on the number of players
                                    if (GlobalParams.leaderBoardList.size <= 1) {
                                        scoreSaveDialog.show()
                                    } else {
                                        scoreInsertDismissListener(isScoreSectionVisible)
                                    }
                                    // Send user data
                                    sendUserDataToSocket(if (isScoreSaveFromWidget) scoreSaveHoleIndex!! else courseCurrentHoleIndex)
                                    sendUserTrackDataToSocket(if (isScoreSaveFromWidget) scoreSaveHoleIndex!! else courseCurrentHoleIndex)

                                    // Attaching the listener after show() still works because
                                    // dismissal happens later, on user action. In the multi-player
                                    // case it never fires, since the dialog stays hidden.
                                    scoreSaveDialog.setOnDismissListener{
                                        scoreInsertDismissListener(isScoreSectionVisible)
                                    }
                                }
                            }
                            viewerViewModel?.scoreUpdateLiveData?.postValue(realmRoundDetailsModel)
                            // The leaderboard is rebuilt only for group rounds that already have a
                            // team.
                            if (GlobalParams.courseDetailsModel.is_group && GlobalParams.courseDetailsModel.teamId != null) {
                                addDataToLeaderBoard()

                            }
                            if (GlobalParams.leaderBoardList.size>1) {
                                if(GlobalParams.courseDetailsModel.is_creator) {
                                    // Only the round creator advances the selection. It moves to
                                    // the next leaderboard member and wraps around: with 3 members
                                    // and index 2 selected, index 0 is selected next.
                                    val indexOfSelected =
                                        GlobalParams.leaderBoardList.mapIndexedNotNull { index, item ->
                                            index.takeIf {
                                                item.isSelected
                                            }
                                        }

                                    // If no member is selected, indexOfSelected is empty and this
                                    // throws. The catch then ends the update with the selection
                                    // unchanged.
                                    if (indexOfSelected[0] < GlobalParams.leaderBoardList.size - 1) {
                                        scoreWidgetMemberSelection(indexOfSelected[0] + 1)
                                    } else {
                                        scoreWidgetMemberSelection(0)
                                    }
                                }
                            }

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    RealmTransactionType.VISIT -> {
                        // Visit events that arrive before the 3D viewer has loaded are ignored
                        // entirely.
                        if (isViewerLoaded){
                        try {
                            realmRoundDetailsModel = realmDataBaseProvider?.getCurrentRoundDetails(GlobalParams.courseDetailsModel.roundId)
                            if (courseCurrentHoleIndex < (realmRoundDetailsModel?.roundData?.size ?: 0)
                            ) {
                                realmRoundDataModel = realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex)
                            }
                            viewerViewModel?.scoreUpdateLiveData?.postValue(realmRoundDetailsModel)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        }
                    }

                    RealmTransactionType.CLUB_UPDATE -> {
                        println("club updated")
                        try {
                            realmRoundDetailsModel = realmDataBaseProvider?.getCurrentRoundDetails(GlobalParams.courseDetailsModel.roundId
                                )
                            viewerViewModel?.scoreUpdateLiveData?.postValue(realmRoundDetailsModel)
                            golfClubModel?.let {
                                addClubData(it)
                            }
                            btnShortcutTrack?.text = GlobalParams.languageModel?.track
                            selectClubViewPager?.visibility = View.GONE
                            llDistances?.visibility = View.VISIBLE
                            // Tag 0 marks the shortcut button as back in its track state, matching
                            // the text set above.
                            btnShortcutTrack?.tag = 0
                            this@CourseMapActivity.showToast(
                                GlobalParams.languageModel?.club_logged_successfully!!
                            )
                            sendUserDataToSocket(courseCurrentHoleIndex)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    RealmTransactionType.CLUB_DELETE -> {
                        try {
                            realmRoundDetailsModel = realmDataBaseProvider?.getCurrentRoundDetails(GlobalParams.courseDetailsModel.roundId
                                )
                            viewerViewModel?.scoreUpdateLiveData?.postValue(realmRoundDetailsModel)
                            golfClubModel?.let {
                                addClubData(it)
                            }
                            sendUserDataToSocket(courseCurrentHoleIndex)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    RealmTransactionType.SET_START_LOCATION -> {
                        try {
                            realmRoundDetailsModel = realmDataBaseProvider?.getCurrentRoundDetails(GlobalParams.courseDetailsModel.roundId
                                )
                            viewerViewModel?.scoreUpdateLiveData?.postValue(realmRoundDetailsModel)
                            sendUserDataToSocket(courseCurrentHoleIndex)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    RealmTransactionType.INSERT_MULTI -> {
                        try {
                            Log.d("roundId", GlobalParams.courseDetailsModel.roundId)
                            realmRoundDetailsModel = realmDataBaseProvider?.getCurrentRoundDetails(GlobalParams.courseDetailsModel.roundId
                                )
                            currentUserRealmRoundDetailsModel = realmRoundDetailsModel
                            if (courseCurrentHoleIndex < (realmRoundDetailsModel?.roundData?.size
                                    ?: 0)
                            ) {
                                realmRoundDataModel =
                                    realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex)
                            }
                            viewerViewModel?.scoreUpdateLiveData?.postValue(realmRoundDetailsModel)
                            viewerViewModel?.holeChangeLiveData?.postValue(
                                HoleParLiveDataModel(
                                    courseCurrentHoleIndex,
                                    parData[courseCurrentHoleIndex]
                                )
                            )

                            // Only teamId is refreshed here. userId keeps whatever value the
                            // global model already had.
                            GlobalParams.courseDetailsModel.teamId =
                                realmRoundDetailsModel?.team_id

                            // The round id and the course JSON are saved together, so the stored
                            // preferences describe the same round.
                            Gson().toJson(GlobalParams.courseDetailsModel).let { data ->

                                PrefUtils().saveRoundId(
                                    GlobalParams.courseDetailsModel.roundId,
                                    this@CourseMapActivity
                                )

                                PrefUtils().saveCourseDetails(data, this@CourseMapActivity)
                            }

                            addDataToLeaderBoard()
                            setUpScorecardWidget()
                            setUpScoreWidgetUI()

                            if (realmRoundDetailsModel != null) {
                                updateUserHoleVisit(courseCurrentHoleIndex)
                            }

                            if (GlobalParams.userSettingModel.isEnableGlobalTrueDistance) {
                                course3DViewer?.viewer?.setTrueDistanceToViewer(
                                    GlobalParams.userSettingModel.isEnableTrueDistance
                                )
                                setWeatherDataToViewer(realmRoundDetailsModel)
                            }

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    RealmTransactionType.HOLE_UPDATE -> {
                        try {
                            // Only refresh the hole score when the loaded hole belongs to the current round
                            if (holeData?.roundId == GlobalParams.courseDetailsModel.roundId) {
                                val realmDetails = realmDataBaseProvider?.getCurrentRoundDetails(
                                        GlobalParams.courseDetailsModel.roundId
                                    )

                                viewerViewModel?.scoreUpdateLiveData?.postValue(realmDetails)

                                val roundData =
                                    realmDetails?.roundData?.get(courseCurrentHoleIndex)
                                strokes = roundData?.strokes ?: 0
                                ScoreFragment.putts = roundData?.putts ?: 0

                                // A stroke count of 0 means no score has been entered yet. The
                                // display then defaults to par with 2 putts, so an unplayed par 4
                                // shows 4 strokes and 2 putts. A par of 0 gives 0 putts.
                                if (strokes == 0) {
                                    strokes = parData[courseCurrentHoleIndex]
                                    if (strokes > 0) {
                                        ScoreFragment.putts = 2
                                    } else
                                        ScoreFragment.putts = 0
                                }

                                // A shortcut tag of 0 shows strokes in the hole counter, and any
                                // other tag shows putts.
                                if (btnScoreShortcut != null && btnScoreShortcut!!.tag == 0) {
                                    tvHoleStrokes?.text = strokes.toString()
                                } else {
                                    tvHoleStrokes?.text = ScoreFragment.putts.toString()
                                }
                            }

                            addDataToLeaderBoard()

                            // With no team id, the lookup uses an empty id. The listener is
                            // notified only when team details are found.
                            val data =
                                realmDataBaseProvider?.getCurrentTeamDetails(
                                    GlobalParams.courseDetailsModel.teamId ?: ""
                                )
                            if (data != null) {
                                leaderBoardUpdateListener?.onUpdate(data)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    RealmTransactionType.COMMUTE_UPDATE -> {
                        try {
                            realmRoundDetailsModel = realmDataBaseProvider?.getCurrentUserRoundDetails(
                                    GlobalParams.courseDetailsModel.userId
                                )

                            currentUserRealmRoundDetailsModel = realmRoundDetailsModel
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // The API call sits outside the try block, so it runs even when reading
                        // the user's round from Realm failed.
                        commuteUpdateApiCall()
                    }

                    RealmTransactionType.HOLE_UPDATE_PLAYMAKER -> {
                        try {

                            val realmDetails = realmDataBaseProvider?.getCurrentRoundDetails(
                                    GlobalParams.courseDetailsModel.roundId
                                )

                            viewerViewModel?.scoreUpdateLiveData?.postValue(realmDetails)

                            val roundData =
                                realmDetails?.roundData?.get(courseCurrentHoleIndex)
                            strokes = roundData?.strokes ?: 0
                            ScoreFragment.putts = roundData?.putts ?: 0

                            if (strokes == 0) {
                                // Same default as the hole update above: an unscored hole shows
                                // par strokes and 2 putts.
                                strokes = parData[courseCurrentHoleIndex]
                                if (strokes > 0) {
                                    ScoreFragment.putts = 2
                                } else
                                    ScoreFragment.putts = 0
                            }

                            if (btnScoreShortcut != null && btnScoreShortcut!!.tag == 0) {
                                tvHoleStrokes?.text = strokes.toString()
                            } else {
                                tvHoleStrokes?.text = ScoreFragment.putts.toString()
                            }

                            addDataToLeaderBoard()

                            var data =
                                realmDataBaseProvider?.getCurrentTeamDetails(
                                    GlobalParams.courseDetailsModel.teamId ?: ""
                                )
                            if (data != null) {
                                leaderBoardUpdateListener?.onUpdate(data!!)
                            }

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    RealmTransactionType.SHORTCUT_UPDATE -> {
                        try {
                            if (GlobalParams.courseDetailsModel.is_group) {
                                currentUserRealmRoundDetailsModel = realmDataBaseProvider?.getCurrentUserRoundDetails(
                                        GlobalParams.courseDetailsModel.userId
                                    )
                                // The displayed round is refreshed only when it is the current
                                // user's own round. When another player's round is shown and a
                                // speaker is connected, the average scores are written to the
                                // speaker instead.
                                if (currentUserRealmRoundDetailsModel?._id == realmRoundDetailsModel?._id) {
                                    realmRoundDetailsModel = realmDataBaseProvider?.getCurrentRoundDetails(
                                            GlobalParams.courseDetailsModel.roundId
                                        )

                                    if (courseCurrentHoleIndex < (realmRoundDetailsModel?.roundData?.size
                                            ?: 0)
                                    ) {
                                        realmRoundDataModel =
                                            realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex)
                                    }
                                    viewerViewModel?.scoreUpdateLiveData?.postValue(
                                        realmRoundDetailsModel
                                    )
                                } else if (mSpeakerBluetoothGatt != null) {
                                    writeAvgScore()
                                    writeAvgScore2()
                                }

                                // Hole updates are sent only when a team exists and the socket is
                                // connected. Otherwise only the local leaderboard is refreshed.
                                if (GlobalParams.courseDetailsModel.teamId != null && SocketManager.isConnected()) {
                                    // The hole index must be within the current user's rounds on
                                    // both ends. A null round makes the size check throw, and the
                                    // catch skips the socket send.
                                    if (courseCurrentHoleIndex < currentUserRealmRoundDetailsModel?.roundData?.size!!
                                        && courseCurrentHoleIndex > -1
                                    ) {
                                        val roundData =
                                            currentUserRealmRoundDetailsModel?.roundData?.get(
                                                courseCurrentHoleIndex
                                            )

                                        // The hole record is sent as {"roundData":[hole fields
                                        // plus team_id and round_id]} under the "holes-update"
                                        // event. round_id is the current user's round id.
                                        roundData?.toJson()?.apply {
                                            addProperty(
                                                "team_id",
                                                GlobalParams.courseDetailsModel.teamId
                                            )
                                            addProperty(
                                                "round_id",
                                                currentUserRealmRoundDetailsModel?._id
                                            )
                                        }?.let {
                                            val array = JsonArray().apply {
                                                add(it)
                                            }
                                            val data = JsonObject().apply {
                                                add("roundData", array)
                                            }
                                            SocketManager.sendMessage("holes-update", data)
                                        }
                                    }
                                }
                                addDataToLeaderBoard()
                            } else {

                                // Solo rounds skip the socket and speaker steps and only refresh
                                // the local view. The hole read here has no bounds check, so an
                                // out-of-range index ends this branch in the catch.
                                realmRoundDetailsModel = realmDataBaseProvider?.getCurrentRoundDetails(GlobalParams.courseDetailsModel.roundId
                                    )

                                realmRoundDataModel =
                                    realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex)

                                viewerViewModel?.scoreUpdateLiveData?.postValue(realmRoundDetailsModel)

                            }

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    else -> {}
                }
            }

            // Failed transactions are only logged. Round, hole and widget state keep their
            // previous values.
            override fun onDataSetChangedFailure(type: RealmTransactionType, e: Exception) {
                val realmError=e.toString()
                Log.d("realmError",realmError)
            }
        })
    }

    //endregion

    //region commute api call
    private fun commuteUpdateApiCall(
        shouldEndRound: Boolean = false
    ) {

        // With no round details for the current user, nothing is sent and the round is not ended.
        currentUserRealmRoundDetailsModel?.let {

            // -1 marks the commute as already synced
            if (it.isUpdatedCommute == -1) {
                // The commute is already synced, so no request is sent, but an end-round request
                // is still honoured.
                if (shouldEndRound)
                    doEndRound()
                return
            }

            var obj: JsonObject?
            try {
                // The progress dialog is shown before the body is built, so a null _id or commute
                // throws here and the catch below dismisses it.
                progressBar?.show()
                obj = JsonObject()
                obj?.addProperty(
                    "round_id",
                    it._id!!
                )
                obj?.addProperty(
                    "commute",
                    it.commute!!
                )

                CustomApiCallWithHeader(this,
                    "https://api.golfrounds.example/api/user-golf-round/commute/update",
                    obj,
                    GlobalParams.courseDetailsModel.accessToken,
                    CustomApiCallWithHeader.RESTActions.PUT,
                    object : CustomApiCallWithHeader.ResponseCallback {
                        override fun onSuccess(response: String, statusCode: Int) {
                            progressBar?.dismiss()
                            // Only status 200 ends the round and marks the commute synced. Any
                            // other status leaves isUpdatedCommute unchanged, so a later call
                            // sends the update again.
                            if (statusCode == 200) {
                                if (shouldEndRound)
                                    doEndRound()

                                currentUserRealmRoundDetailsModel?.let {
                                    // Storing -1 makes later calls take the early return above.
                                    realmDataBaseProvider?.updateSyncCommute(it._id!!, null, -1)
                                }

                            }
                        }

                        // On failure the round is not ended and the sync flag is not set.
                        override fun onFailure(e: Exception) {
                            progressBar?.dismiss()
                        }
                    })
            } catch (e: Exception) {
                progressBar?.dismiss()
                e.printStackTrace()
            }
        }
    }

    private fun doEndRound() {

        // A creator whose team has a guest sees the guest dialog instead of ending the round.
        // Otherwise the whole team's game is ended.
        if (GlobalParams.courseDetailsModel.is_creator) {
            val teamDetails = realmDataBaseProvider?.getCurrentTeamDetails(
                GlobalParams.courseDetailsModel.teamId!!
            )

            if (teamDetails != null && teamDetails.isGuestInRound()) {
                showGuestUserInformationDialog()
            } else {
                val obj = JsonObject()
                obj.addProperty(
                    "team_id",
                    GlobalParams.courseDetailsModel.teamId
                )
                multiUserEndRoundApiCall(obj, "https://api.golfrounds.example/api/team/game/end")
            }
        } else if (GlobalParams.courseDetailsModel.is_group) {
            val currentUserRoundDetails = realmDataBaseProvider?.getCurrentUserRoundDetails(
                GlobalParams.courseDetailsModel.userId
            )

            val obj = JsonObject()
            // If no round details are found, round_id is added as a JSON null.
            obj.addProperty(
                "round_id",
                currentUserRoundDetails?._id
            )

            multiUserEndRoundApiCall(obj, "https://api.golfrounds.example/api/team/round/end")
        } else
            endRoundApiCall()
    }

    //endregion

    //region set type of hole
    internal fun setHoleType() {

        // The active range is holeStart inclusive to holeLast exclusive. With 18 holes this gives
        // 0..18 for a full round, 0..9 for a front nine and 9..18 for a back nine. A back nine on
        // a course of 9 or fewer holes falls back to 0..size, and an empty list gives 0..0.
        holeStart = 0
        holeLast = courseGpsList.size

        if (GlobalParams.courseDetailsModel.isNineHole!!) {
            if (GlobalParams.courseDetailsModel.roundType == "BACK 9" && (courseGpsList.size > 9)) {
                holeStart = 9
            } else {
                holeStart = 0
                holeLast = if (courseGpsList.size < 9) {
                    courseGpsList.size
                } else 9
            }
        }
    }

    //endregion

    //region location update
    private fun initLocation() {

        // Both fine and coarse permission are required. If either is missing, the activity opens
        // the location settings screen and closes.
        if (checkCallingOrSelfPermission(
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
            || checkCallingOrSelfPermission(
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            progressBar?.dismiss()
            showToast("Location Permission is denied.")

            startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            finish()
        } else {
            try {
                // objClass is assigned before the service is started.
                LocationUpdateService.objClass = javaClass
                serviceIntent = Intent(this, LocationUpdateService::class.java)
                ContextCompat.startForegroundService(this, serviceIntent!!)
            } catch (e: Exception) {
                showToast("Unable to start location service")
                finish()
                e.printStackTrace()
            }
            getCurrentLocation()
        }
    }

    private fun getCurrentLocation() {

        observer = Observer {
            // Updates that arrive while isLocationFunctionExecuting is true are dropped, not
            // queued.
            if (!isLocationFunctionExecuting) {
                locationJob = CoroutineScope(Dispatchers.Main).launch {
                    onCurrentLocation(it)
                }
            }
        }
        // observeForever is not tied to the activity lifecycle. The observer is kept in a field so
        // it can be passed to removeObserver.
        LocationUpdateService.liveData.observeForever(observer!!)
    }

    internal fun updateHoleTrackPath() {

        if (isInThePerimeter(currentLat,  currentLon, courseCurrentHoleIndex)) {

            var distanceOfTeeBox: Float? = null
            // Track points only away from the green and when a tee box location is known for the hole
            if (course3DViewer?.viewer?.renderer != null && course3DViewer?.viewer?.renderer
                    ?.isInTheGreen(currentLocation) == false
                && autoHoleTeeBoxLocationList.isNotEmpty() && courseCurrentHoleIndex < autoHoleTeeBoxLocationList.size
            ) {
                distanceOfTeeBox =
                    currentLocation?.distanceTo(Location("").apply {
                        // A missing tee box coordinate is replaced with 0.0.
                        latitude = autoHoleTeeBoxLocationList[courseCurrentHoleIndex].lat ?: 0.0
                        longitude = autoHoleTeeBoxLocationList[courseCurrentHoleIndex].lng ?: 0.0
                    })

                 // Completed holes, and holes whose completion flag is null, record no track
                 // points.
                 realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex)?.isCompleted?.let { isHoleCompleted ->
                    if (isHoleCompleted.not()) {
                        // distanceTo returns metres. A point more than 50 m from the tee box is
                        // passed as true, and a point at 50 m or less is passed as false.
                        if ((distanceOfTeeBox?.roundToInt() ?: 0) > 50) {
                            val model =
                                holeTrackProvider.handlingLocations(currentLocation!!, true)
                            model.location?.let { location ->

                                realmDataBaseProvider?.insertTrackDataInHole(
                                    realmRoundDetailsModel?.roundData?.get(
                                        courseCurrentHoleIndex
                                    )?._id ?: "",
                                    location.latitude,
                                    location.longitude,
                                    model.dotType ?: ""
                                )
                            }
                        } else {
                            val model =
                                holeTrackProvider.handlingLocations(currentLocation!!, false)
                            model.location?.let { location ->
                               realmDataBaseProvider?.insertTrackDataInHole(
                                    realmRoundDetailsModel?.roundData?.get(
                                        courseCurrentHoleIndex
                                    )?._id ?: "",
                                    location.latitude,
                                    location.longitude,
                                    model.dotType ?: ""
                                )
                            }
                        }
                    }
                }
            }
        }

    }
    //endregion

    fun startBackgroundDataChange() {
        // This runs only while isActivityRunning is false; when it is true, no distances are sent
        // from here.
        if (!isActivityRunning) {
            // This starts as the device's own fix and is replaced by a tee-box point only when
            // that fix is outside the course.
            var centerLocation = currentLocation
            // Outside the course, distances are measured from the current hole's tee box
            if (!isInTheCourse(currentLocation?.latitude, currentLocation?.longitude)) {
                // teeBoxLocationList is used while it covers the current hole index; past its end,
                // the same index is read from autoHoleTeeBoxLocationList.
                if (courseCurrentHoleIndex < teeBoxLocationList.size){
                    centerLocation = Location("")
                    centerLocation.latitude = teeBoxLocationList[courseCurrentHoleIndex].lat ?: 0.0
                    centerLocation.longitude = teeBoxLocationList[courseCurrentHoleIndex].lng ?: 0.0
                } else{
                    centerLocation = Location("")
                    centerLocation.latitude = autoHoleTeeBoxLocationList[courseCurrentHoleIndex].lat ?: 0.0
                    centerLocation.longitude = autoHoleTeeBoxLocationList[courseCurrentHoleIndex].lng ?: 0.0
                }
            }

            // Nothing is sent when the hole index is beyond courseGpsList or there is no fix yet.
            // A fix is needed even when distances are measured from the tee box.
            if (courseCurrentHoleIndex < courseGpsList.size){
                if (currentLocation != null){
                    val frontLocation = Location("")
                    frontLocation.latitude = courseGpsList[courseCurrentHoleIndex].frontLat
                    frontLocation.longitude = courseGpsList[courseCurrentHoleIndex].frontLon
                    val backLocation = Location("")
                    backLocation.latitude = courseGpsList[courseCurrentHoleIndex].backLat
                    backLocation.longitude = courseGpsList[courseCurrentHoleIndex].backLon
                    val cLocation = Location("")
                    cLocation.latitude = courseGpsList[courseCurrentHoleIndex].centerLat
                    cLocation.longitude = courseGpsList[courseCurrentHoleIndex].centerLon

                    // Each distance is null when the viewer or renderer is absent. toInt()
                    // truncates, so 152.9 becomes 152.
                    val frontDistance = course3DViewer?.viewer?.renderer?.distance(centerLocation, frontLocation)?.toInt()
                    val backDistance = course3DViewer?.viewer?.renderer?.distance(centerLocation, backLocation)?.toInt()
                    val centerDistance = course3DViewer?.viewer?.renderer?.distance(centerLocation, cLocation)?.toInt()

                    // The listener takes front, center, back, which is not the order the values
                    // are computed in.
                    course3DViewer?.viewer?.onGPSDistancesUpdatedListener?.onGPSDistancesUpdated(frontDistance, centerDistance, backDistance)

                    // A marker distance is 0 when a coordinate is null, when either coordinate is
                    // exactly 0.0, or when no renderer is available. Receivers cannot tell these
                    // cases apart from each other.
                    val toMarkerDistance1 = if (courseGpsList[courseCurrentHoleIndex].customLat1 != null && courseGpsList[courseCurrentHoleIndex].customLon1 != null) {
                        val toMarkerLatLng = Location("")
                        toMarkerLatLng.latitude = courseGpsList[courseCurrentHoleIndex].customLat1 ?: 0.0
                        toMarkerLatLng.longitude = courseGpsList[courseCurrentHoleIndex].customLon1 ?: 0.0
                        if (toMarkerLatLng.latitude == 0.0 || toMarkerLatLng.longitude == 0.0) 0 else {
                            course3DViewer?.viewer?.renderer?.distance(centerLocation, toMarkerLatLng)?.toInt() ?: 0
                        }
                    } else {
                        0 // Default value when no custom lat/lon is available
                    }
                    val toMarkerDistance2 = if (courseGpsList[courseCurrentHoleIndex].customLat2 != null && courseGpsList[courseCurrentHoleIndex].customLon2 != null) {
                        val toMarkerLatLng = Location("")
                        toMarkerLatLng.latitude = courseGpsList[courseCurrentHoleIndex].customLat2 ?: 0.0
                        toMarkerLatLng.longitude = courseGpsList[courseCurrentHoleIndex].customLon2 ?: 0.0
                        if (toMarkerLatLng.latitude == 0.0 || toMarkerLatLng.longitude == 0.0) 0 else {
                            course3DViewer?.viewer?.renderer?.distance(centerLocation, toMarkerLatLng)?.toInt() ?: 0
                        }
                    } else {
                        0 // Default value when no custom lat/lon is available
                    }
                    val toMarkerDistance3 = if (courseGpsList[courseCurrentHoleIndex].customLat3 != null && courseGpsList[courseCurrentHoleIndex].customLon3 != null) {
                        val toMarkerLatLng = Location("")
                        toMarkerLatLng.latitude = courseGpsList[courseCurrentHoleIndex].customLat3 ?: 0.0
                        toMarkerLatLng.longitude = courseGpsList[courseCurrentHoleIndex].customLon3 ?: 0.0
                        if (toMarkerLatLng.latitude == 0.0 || toMarkerLatLng.longitude == 0.0) 0 else {
                            course3DViewer?.viewer?.renderer?.distance(centerLocation, toMarkerLatLng)?.toInt() ?: 0
                        }
                    } else {
                        0 // Default value when no custom lat/lon is available
                    }
                    val toMarkerDistance4 = if (courseGpsList[courseCurrentHoleIndex].customLat4 != null && courseGpsList[courseCurrentHoleIndex].customLon4 != null) {
                        val toMarkerLatLng = Location("")
                        toMarkerLatLng.latitude = courseGpsList[courseCurrentHoleIndex].customLat4 ?: 0.0
                        toMarkerLatLng.longitude = courseGpsList[courseCurrentHoleIndex].customLon4 ?: 0.0
                        if (toMarkerLatLng.latitude == 0.0 || toMarkerLatLng.longitude == 0.0) 0 else {
                            course3DViewer?.viewer?.renderer?.distance(centerLocation, toMarkerLatLng)?.toInt() ?: 0
                        }
                    } else {
                        0 // Default value when no custom lat/lon is available
                    }
                    // All four marker distances are delivered in one call, with 0 standing for
                    // each absent marker.
                    course3DViewer?.viewer?.onHazardDistanceChangeListener?.onHazardDistanceChange(toMarkerDistance1, toMarkerDistance2, toMarkerDistance3, toMarkerDistance4)
                }
            }
        }
    }

    private fun initBottomHoleView() {
        rgHoleView = findViewById(R.id.rg_hole_view)
        rvHoleView1 = findViewById(R.id.rv_hole_view1)
        rvHoleView2 = findViewById(R.id.rv_hole_view2)

        // viewPagerHoleList must already hold at least one row. Row positions here are zero-based,
        // so position 0 selects hole 1.
        holeViewAdapter1 = HoleViewAdapter(this, viewPagerHoleList[0], object : HoleViewAdapter.OnHoleViewClickListener{
            override fun onHoleViewClick(position: Int) {
                setCurrentHole(position + 1, false)
                // Clearing every entry in both rows keeps a single highlighted hole across the two
                // lists. That is why both adapters are refreshed below.
                run loop@{
                    viewPagerHoleList.forEach { arrayList: ArrayList<NumberDataModel> ->
                        arrayList.forEach {
                            it.isClicked = false
                        }
                    }
                }

                viewPagerHoleList[0][position].isClicked = true
                holeViewAdapter1.notifyDataSetChanged()
                holeViewAdapter2.notifyDataSetChanged()
                // The sheet collapses after a pick so the selected hole is visible.
                bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
            }

        })
        rvHoleView1.adapter = holeViewAdapter1

        // A separate second row exists only for courses with more than nine GPS entries. Its
        // position 0 maps to hole 10.
        holeViewAdapter2 = if (courseGpsList.size > 9){
            HoleViewAdapter(this, viewPagerHoleList[1], object : HoleViewAdapter.OnHoleViewClickListener{
                override fun onHoleViewClick(position: Int) {
                    setCurrentHole(position + 10, false)
                    run loop@{
                        viewPagerHoleList.forEach { arrayList: ArrayList<NumberDataModel> ->
                            arrayList.forEach {
                                it.isClicked = false
                            }
                        }
                    }

                    viewPagerHoleList[1][position].isClicked = true
                    holeViewAdapter1.notifyDataSetChanged()
                    holeViewAdapter2.notifyDataSetChanged()
                    bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
                }
            })
        }  else {
            // With nine or fewer holes, this adapter is built over the same first-row list as
            // holeViewAdapter1.
            HoleViewAdapter(this, viewPagerHoleList[0], object : HoleViewAdapter.OnHoleViewClickListener{
                override fun onHoleViewClick(position: Int) {
                    holeNumberIndex = position
                    setCurrentHole(position + 10, false)
                    run loop@{
                        viewPagerHoleList.forEach { arrayList: ArrayList<NumberDataModel> ->
                            arrayList.forEach {
                                it.isClicked = false
                            }
                        }
                    }

                    viewPagerHoleList[1][position].isClicked = true
                    holeViewAdapter1.notifyDataSetChanged()
                    holeViewAdapter2.notifyDataSetChanged()
                }
            })
        }

        rvHoleView2.adapter = holeViewAdapter2

        // This switches which row is visible: rvHoleView1 for the front nine and rvHoleView2 for
        // the back nine.
        rgHoleView?.setOnCheckedChangeListener{ _, id ->
            if (id == R.id.rd_front_9){
                // isNineHole must be set before the user changes the selection, because the !!
                // throws on null.
                if (GlobalParams.courseDetailsModel.isNineHole!!){
                    if (GlobalParams.courseDetailsModel.roundType == "FRONT 9"){
                        rvHoleView2.visibility = View.GONE
                        rvHoleView1.visibility = View.VISIBLE
                    }else{
                        // In a nine-hole round, only the half named by roundType can be shown.
                        // Re-checking the other button fires this listener again with that id.
                        rgHoleView?.check(R.id.rd_back_9)
                    }
                }else{
                    rvHoleView2.visibility = View.GONE
                    rvHoleView1.visibility = View.VISIBLE
                }
            }else if (id == R.id.rd_back_9){
                if (GlobalParams.courseDetailsModel.isNineHole!!){
                    if (GlobalParams.courseDetailsModel.roundType == "BACK 9"){
                        rvHoleView1.visibility = View.GONE
                        rvHoleView2.visibility = View.VISIBLE
                    }else{
                        rgHoleView?.check(R.id.rd_front_9)
                    }
                }else{
                    // The back nine is shown only when courseGpsList has more than nine entries;
                    // otherwise the selection returns to the front nine.
                    if (courseGpsList.size > 9){
                        rvHoleView1.visibility = View.GONE
                        rvHoleView2.visibility = View.VISIBLE
                    } else {
                        rgHoleView?.check(R.id.rd_front_9)
                    }
                }
            }
        }
    }

    // Binds the views inside the navigation drawer
    private fun initNavView() {
        // Every lookup is scoped to navView, which must be assigned before this runs or the
        // lateinit access throws.
        btnEndRound = navView.findViewById(R.id.btn_end_round)
        btnPauseRound = navView.findViewById(R.id.btn_pause_round)
        clendLayout = navView.findViewById(R.id.cl_button)
        // The pause button's tag starts as the Int 0, so reading it never returns the null an
        // unset tag would give.
        btnPauseRound.tag = 0
        rgMetrics = navView.findViewById(R.id.rg_metrics)

        approachAssistSwitch = navView.findViewById(R.id.switch_approach_assist)
        clubSuggestionSwitch = navView.findViewById(R.id.switch_club_suggestion)
        scoreDisplaySwitch = navView.findViewById(R.id.switch_score_display)
        flyoverWidgetSwitch = navView.findViewById(R.id.switch_flyover_widget)
        dynamicShortcutsSwitch = navView.findViewById(R.id.switch_dynamic_shortcuts)
        autoHoleSwitch = navView.findViewById(R.id.switch_auto_hole_advance)
        scoreIndicatorSwitch = navView.findViewById(R.id.switch_incomplete_indicator)
        trueDistanceSwitch = navView.findViewById(R.id.switch_true_distance)
        // clTrueDistance and clClubSuggestion are nullable, so a drawer layout without these ids
        // leaves them null instead of failing.
        clTrueDistance = navView.findViewById(R.id.cl_true_distance)
        tvReportBug = navView.findViewById(R.id.tv_report_bug)

        ivClassic = navView.findViewById(R.id.iv_classic)
        ivClassicSmall = navView.findViewById(R.id.viewer_classic)
        ivDark = navView.findViewById(R.id.iv_dark)
        ivDarkSmall = navView.findViewById(R.id.viewer_dark)
        ivLight = navView.findViewById(R.id.iv_light)
        ivLightSmall = navView.findViewById(R.id.viewer_light)
        clClubSuggestion = navView.findViewById(R.id.cl_club_suggestion)
        clPostRoundSurvey = navView.findViewById(R.id.cl_post_round_survey)
        viewLastDivider2 = navView.findViewById(R.id.view_last_divider_2)
        switchPostRoundSurvey = navView.findViewById(R.id.switch_post_round_survey)

        // The off and on labels are bound in numbered pairs, and each pair shares its suffix with
        // its ids.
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
    }

    // Unlocks the drawer while open and locks it closed once dismissed
    private fun drawerListener() {
        // The listener is attached only if drawerLayout is already set when this runs. If it is
        // null at that point, the lock handling is never installed.
        drawerLayout?.let { dl ->
            dl.addDrawerListener(object : DrawerLayout.DrawerListener {
                // The callbacks read the property again rather than using dl, so clearing
                // drawerLayout later turns them into no-ops.
                override fun onDrawerOpened(drawerView: View) {
                    // While open, the drawer is unlocked so the user can swipe or tap outside to
                    // dismiss it.
                    drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
                }

                override fun onDrawerClosed(drawerView: View) {
                    // Once closed, the drawer stays locked shut, so a swipe cannot reopen it. Only
                    // a programmatic open can show it again.
                    drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                }

                // The interface requires all four callbacks, and only open and close matter here.
                override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                    // no-op
                }

                override fun onDrawerStateChanged(newState: Int) {
                    // no-op
                }
            })
        }
    }

    // onClickNavView wires up the click and change listeners of the activity's controls: the round
    // buttons, the settings switches, the unit radio group and the viewer mode icons.
    private fun onClickNavView() {
        btnEndRound.setOnClickListener {
            viewerViewModel?.endRoundLiveData?.postValue(false)
        }

        btnPauseRound.setOnClickListener {

            // If the provider or the user's round details are null, this defaults to false, so the
            // scores count as synced and no warning is shown.
            val isAnyScoreNotSync = realmDataBaseProvider?.getCurrentUserRoundDetails(GlobalParams.courseDetailsModel.userId)?.roundData?.any { !it.isSync } ?: false
            val isScoreSync = !isAnyScoreNotSync

            // In a group round, unsynced scores have to be synced or dropped first
            if(GlobalParams.courseDetailsModel.is_group && isScoreSync.not()) {
                alertSync = AlertDialog.Builder(this@CourseMapActivity).create()
                alertSync?.setTitle(GlobalParams.languageModel?.sync_scores_warning ?: "Sync Scores Warning")
                alertSync?.setMessage(GlobalParams.languageModel?.some_of_your_scores_havent_been_synced ?: "Some of your scores haven't been synced due to a poor internet connection. Please ensure you have a stable internet connection and press \"Yes\" to try syncing the scores again. If you press \"No,\" the unsynced scores will be lost.")
                alertSync?.setButton(DialogInterface.BUTTON_POSITIVE, "Yes") { dialog, _ ->
                    if (SocketManager.isConnected()) {
                        alertSync?.dismiss()
                        syncMultipleUserData(true)
                    } else {
                        showToast(GlobalParams.languageModel?.no_internet_connection ?: "No Connection!")
                    }
                }
                alertSync?.setButton(DialogInterface.BUTTON_NEGATIVE, "No") { dialog, which ->
                    if (btnPauseRound.tag == 0) {
                        lifecycleScope.launch {
                            NavViewStopAndDeleteTeam(this@CourseMapActivity).run()
                        }
                    } else {
                        lifecycleScope.launch {
                            NavViewStopAndDeleteTeamAsViewer(this@CourseMapActivity).run()
                        }
                    }
                }
                alertSync?.show()

            }
            else {
                // The button's tag picks the action: 0 runs the start action, any other value runs
                // the pause action.
                if (btnPauseRound.tag == 0) {
                    lifecycleScope.launch {
                        NavViewStopNoDelete(this@CourseMapActivity).run()
                    }
                } else {
                    lifecycleScope.launch {
                        navigateAfterPause()
                    }
                }
            }
        }

        switchPostRoundSurvey.setOnCheckedChangeListener { _, isChecked ->

            val jsonObject = JsonObject()
            jsonObject.addProperty("customize_settings.survey_popup", isChecked)
            userProfileUpdate(jsonObject)
        }

        btnSubscribeToPremium?.setOnClickListener {
            lifecycleScope.launch {
                NavViewSubscribeStop(this@CourseMapActivity).run()
            }
        }

        rgMetrics.setOnCheckedChangeListener { _, selectedId ->

            if (isViewerLoaded) {
                when (selectedId) {

                    R.id.rd_yds -> {
                        // The global setting is written before onUnitChange so that it reads the
                        // new unit. In setMeasurementSystem, false means yards and true means
                        // meters. If selectedId matches neither button, the previous value is sent
                        // again.
                        GlobalParams.userSettingModel.metrics = "yards"
                        course3DViewer?.viewer?.setMeasurementSystem(false)
                    }

                    R.id.rd_meter -> {
                        GlobalParams.userSettingModel.metrics = "meters"
                        course3DViewer?.viewer?.setMeasurementSystem(true)
                    }
                }

                onUnitChange()

                val jsonObject = JsonObject()
                jsonObject.addProperty("customize_settings.metrics", GlobalParams.userSettingModel.metrics)
                userProfileUpdate(jsonObject)
            }
        }

        approachAssistSwitch.setOnCheckedChangeListener { _, isChecked ->

            if (isViewerLoaded) {
                // Tap overlays and the distance marker are cleared before the feature is toggled,
                // so nothing drawn under the old setting stays on the viewer.
                isTapPresentOnViewer = false
                course3DViewer?.viewer?.removeAllDotArrays()
                course3DViewer?.viewer?.removeAllSmoothLines()
                course3DViewer?.viewer?.removeDistanceMarker()

                course3DViewer?.viewer?.setApproachAssistEnabled(isChecked)
                GlobalParams.userSettingModel.approachAssist = isChecked

                val jsonObject = JsonObject()
                jsonObject.addProperty("customize_settings.approach_assist", GlobalParams.userSettingModel.approachAssist)
                userProfileUpdate(jsonObject)
            }
        }

        clubSuggestionSwitch.setOnCheckedChangeListener { _, isChecked ->

            if (isViewerLoaded) {
                isTapPresentOnViewer = false
                course3DViewer?.viewer?.removeAllDotArrays()
                course3DViewer?.viewer?.removeAllSmoothLines()
                course3DViewer?.viewer?.removeDistanceMarker()

                course3DViewer?.viewer?.setClubSuggestionEnabled(isChecked)
                GlobalParams.userSettingModel.clubSuggestion = isChecked

                val jsonObject = JsonObject()
                jsonObject.addProperty("customize_settings.club_suggestion", GlobalParams.userSettingModel.clubSuggestion)
                userProfileUpdate(jsonObject)
            }

        }

        scoreDisplaySwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isViewerLoaded) {
                // A false flag suppresses the motion transition for exactly one callback, because
                // it is set back to true right after. The transition runs only when the switch
                // disagrees with the stored scoreDisplay value, so it never re-runs the current
                // state.
                if (isChangingFromUser) {
                    if (isChecked) {
                        if (!GlobalParams.userSettingModel.scoreDisplay) {
                            motionScoreShortcut?.transitionToEnd()
                        }
                    } else {
                        if (GlobalParams.userSettingModel.scoreDisplay) {
                            motionScoreShortcut?.transitionToStart()
                        }
                    }
                }
                isChangingFromUser = true
            }
        }

        flyoverWidgetSwitch.setOnCheckedChangeListener { _, isChecked ->

            if (isChecked) {
                booleanValues = false
                imgArrow?.rotation = 0f
                leftSideDrawer(2)
                rlEditWidgets?.setBackgroundResource(R.drawable.capsule_34_with_outline)
                clWidget?.visibility = View.VISIBLE
            } else {
                clWidget?.visibility = View.GONE
            }

            GlobalParams.userSettingModel.flyoverWidget = isChecked
            val jsonObject = JsonObject()
            jsonObject.addProperty("customize_settings.flyover_suggestion", GlobalParams.userSettingModel.flyoverWidget)
            userProfileUpdate(jsonObject)

        }

        dynamicShortcutsSwitch.setOnCheckedChangeListener { _, isChecked ->

            if (isViewerLoaded) {
                GlobalParams.userSettingModel.dynamicShortcuts = isChecked
                if (isChecked) {
                    // Turning shortcuts on re-arms the one-time shortcut animation.
                    oneTimeDynamicShortcutAnimation = true
                } else {
                    // Turning shortcuts off puts the shortcut UI back to its default: no selected
                    // shortcut, all shortcuts hidden, course text and distances shown, the club
                    // pager hidden, and the track button reset to tag 0.
                    selectedShortCutCl = null
                    listOfShortcuts.forEach { constraintLayout ->
                        constraintLayout.visibility = View.GONE
                    }
                    findViewById<ConstraintLayout>(R.id.cl_course_text).visibility = View.VISIBLE
                    golfClubModel?.let { addClubData(it) }
                    btnShortcutTrack?.text = GlobalParams.languageModel?.track
                    selectClubViewPager?.visibility = View.GONE
                    llDistances?.visibility = View.VISIBLE
                    btnShortcutTrack?.tag = 0

                }
                val jsonObject = JsonObject()
                jsonObject.addProperty("customize_settings.dynamic_shortcut", GlobalParams.userSettingModel.dynamicShortcuts)
                userProfileUpdate(jsonObject)
            }
        }

        autoHoleSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isViewerLoaded) {
                // Any running timer is cancelled first so that two auto-hole timers never run at
                // once. When enabled, a fresh timer is set up with 1000.
                autoHoleTimer?.cancel()
                GlobalParams.userSettingModel.autoHoleAdvance = isChecked
                isAutoAdvancedEnable = GlobalParams.userSettingModel.autoHoleAdvance
                val jsonObject = JsonObject()
                jsonObject.addProperty("customize_settings.auto_hole", GlobalParams.userSettingModel.autoHoleAdvance)
                userProfileUpdate(jsonObject)
                if (isChecked)
                    setUpAutoHoleTimer(1000)
                else
                    autoHoleTimer?.cancel()

            }
        }
        scoreIndicatorSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isViewerLoaded) {
                GlobalParams.userSettingModel.scoreIndicator = isChecked
                val jsonObject = JsonObject()
                jsonObject.addProperty("customize_settings.score_indicator", GlobalParams.userSettingModel.scoreIndicator)
                userProfileUpdate(jsonObject)
                // The hole UI is rebuilt for the current hole so the indicator change shows at
                // once.
                setUpUiAccordingOnHoleChange(holeNumberIndex)
            }
        }

        trueDistanceSwitch.setOnCheckedChangeListener { _, isChecked ->

            if (isViewerLoaded) {
                GlobalParams.userSettingModel.isEnableTrueDistance = isChecked
                course3DViewer?.viewer?.setTrueDistanceToViewer(GlobalParams.userSettingModel.isEnableGlobalTrueDistance)
                // Both states refresh the front/center/back UI, but only enabling also pushes the
                // round's weather data to the viewer.
                if (isChecked) {
                    trueDistanceFrontCenterBackUiSet()
                    setWeatherDataToViewer(realmRoundDetailsModel)
                } else {
                    trueDistanceFrontCenterBackUiSet()
                }
                val jsonObject = JsonObject()
                jsonObject.addProperty("customize_settings.true_distance", GlobalParams.userSettingModel.isEnableTrueDistance)
                userProfileUpdate(jsonObject)
            }
        }

        tvReportBug.setOnClickListener {
            // The drawer is closed before the report screen opens.
            drawerLayout?.closeDrawer(Gravity.START)
            val intent1 = Intent(this@CourseMapActivity, ReportProblemActivity::class.java)
            startActivity(intent1)
        }

        ivDark.setOnClickListener {
            // Each mode has a large and a small icon with identical handlers. The guard skips
            // re-applying the mode that is already active, while a null viewerMode lets any mode
            // through.
            if(viewerMode != ViewerMode.dark) {
                setUpChangingModeType(ViewerMode.dark)
            }
        }
        ivDarkSmall.setOnClickListener {
            if(viewerMode != ViewerMode.dark) {
                setUpChangingModeType(ViewerMode.dark)
            }
        }
        ivLight.setOnClickListener {
            if(viewerMode != ViewerMode.light) {
                setUpChangingModeType(ViewerMode.light)
            }
        }
        ivLightSmall.setOnClickListener {
            if(viewerMode != ViewerMode.light) {
                setUpChangingModeType(ViewerMode.light)
            }
        }
        ivClassic.setOnClickListener {
            if(viewerMode != ViewerMode.classic) {
                setUpChangingModeType(ViewerMode.classic)
            }
        }
        ivClassicSmall.setOnClickListener {
            if(viewerMode != ViewerMode.classic) {
                setUpChangingModeType(ViewerMode.classic)
            }
        }
    }

    /**
     * A null round sends nothing. Missing forecast fields fall back to false, 0.0 or an empty
     * direction.
     */
    private fun setWeatherDataToViewer(realmRoundDetailsModel: RealmRoundDetailsModel?) {
        realmRoundDetailsModel?.let { round ->
            val weatherData = JsonObject().apply {
                // isWeatherAvailable
                addProperty("isWeatherAvailable", round.weather_forecast?.isWeatherAvailable == true)
                // humidity
                addProperty("humidity", round.weather_forecast?.humidity ?: 0.0)
                // temperature
                addProperty("temperature", round.weather_forecast?.temp ?: 0.0)
                // windSpeed
                addProperty("windSpeed", round.weather_forecast?.wind_speed ?: 0.0)
                // windDir
                addProperty("windDir", round.weather_forecast?.compassDirection ?: "")
            }
            // The viewer receives the weather as a serialised JSON string.
            course3DViewer?.viewer?.setWeatherData(weatherData.toString())
        }
    }

    private fun onShortcutMotionListener() {
        motionScoreShortcut?.setTransitionListener(object : MotionLayout.TransitionListener {
            override fun onTransitionStarted(
                motionLayout: MotionLayout?,
                startId: Int,
                endId: Int
            ) {
                // Hidden during any transition. It is shown again only when the motion settles on
                // the end state.
                viewScoreShortcut?.visibility = View.GONE
            }

            override fun onTransitionChange(
                motionLayout: MotionLayout?,
                startId: Int,
                endId: Int,
                progress: Float
            ) {
            }

            override fun onTransitionCompleted(
                motionLayout: MotionLayout?,
                currentId: Int
            ) {
                // The first completed transition only sets up the layout, so it neither changes
                // the setting nor updates the profile. Every later completion is treated as a user
                // toggle.
                if (!initialTransition) {
                    // Held false only while the switch is set from this listener, then set back to
                    // true afterwards.
                    isChangingFromUser = false
                    GlobalParams.userSettingModel.scoreDisplay =
                        motionLayout != null && currentId == motionLayout.endState
                    scoreDisplaySwitch.isChecked = GlobalParams.userSettingModel.scoreDisplay
                    // The profile is pushed only once the viewer has loaded. Before that, the
                    // setting changes locally only.
                    if (isViewerLoaded) {
                        val jsonObject = JsonObject()
                        jsonObject.addProperty(
                            "customize_settings.score_suggestion",
                            GlobalParams.userSettingModel.scoreDisplay
                        )
                        jsonObject.addProperty(
                            "customize_settings.flyover_suggestion",
                            GlobalParams.userSettingModel.flyoverWidget
                        )
                        userProfileUpdateWithOutProgressBar(jsonObject)
                    }
                    isChangingFromUser = true
                }
                initialTransition = false
                if (motionLayout != null && motionLayout.endState == currentId) {
                    viewScoreShortcut?.visibility = View.VISIBLE
                }
            }

            override fun onTransitionTrigger(
                motionLayout: MotionLayout?,
                triggerId: Int, positive: Boolean,
                progress: Float
            ) {
            }

        })
    }

    private fun setUpChangingModeType(mode: Course3DRendererBase.ViewerMode) {
        when (mode) {
            Course3DRendererBase.ViewerMode.classic -> {
                // Classic mode passes an empty string to setUpUIAccordingToMode, where light and
                // dark pass their own names.
                setUpUIAccordingToMode("")
                changeViewerMode(Course3DRendererBase.ViewerMode.classic)
                GlobalParams.userSettingModel.viewerMode = "clasic_mode"
                val jsonObject = JsonObject()
                jsonObject.addProperty("personalize_experince", GlobalParams.userSettingModel.viewerMode)
                userProfileUpdate(jsonObject)
            }
            Course3DRendererBase.ViewerMode.light -> {
                setUpUIAccordingToMode("light_mode")
                changeViewerMode(Course3DRendererBase.ViewerMode.light)
                GlobalParams.userSettingModel.viewerMode = "light_mode"
                val jsonObject = JsonObject()
                jsonObject.addProperty("personalize_experince", GlobalParams.userSettingModel.viewerMode)
                userProfileUpdate(jsonObject)
                viewerMode = Course3DRendererBase.ViewerMode.light
            }
            Course3DRendererBase.ViewerMode.dark -> {
                setUpUIAccordingToMode("dark_mode")
                changeViewerMode(Course3DRendererBase.ViewerMode.dark)
                GlobalParams.userSettingModel.viewerMode = "dark_mode"
                val jsonObject = JsonObject()
                jsonObject.addProperty("personalize_experince", GlobalParams.userSettingModel.viewerMode)
                userProfileUpdate(jsonObject)
            }
            else -> {

            }
        }
    }

    private fun changeViewerMode(mode: Course3DRendererBase.ViewerMode) {
        // Cancels a pending mode change so only the most recent one re-initialises the viewer.
        // Fast toggling cannot interleave two initWithMode runs.
        viewerModeChangeJob?.cancel()
        viewerModeChangeJob = lifecycleScope.launch {
            popupWindow?.dismiss()
            val viewer = course3DViewer?.viewer
            // Metric units apply only when metrics is exactly "meters". Any other value, including
            // null, means non-metric.
            viewer?.initWithMode(
                getVectorObj(),
                false,
                GlobalParams.userSettingModel.metrics == "meters",
                parDataMap,
                null,
                mode
            )
            // Elevation data is applied only when the GPS, vector and elevation responses are all
            // present.
            if (strCourseGPSDetailsAPIResponse != null && strCourseGPSVectorDetailsApiResponse != null && strElevationJSON != null) {
                course3DViewer?.viewer?.setCourseVectorElevationData(getVectorObjForCourseElevation(), true)
            }
            // The stored index is 0-based and the hole number is 1-based, so index 0 selects hole
            // 1.
            setCurrentHole(courseCurrentHoleIndex + 1,true)
            course3DViewer?.viewer?.setMeasurementSystem(
                GlobalParams.userSettingModel.metrics == "meters"
            )
        }
    }

    private fun showEndRoundDialog() {
        // When dialog is null, isShowing is null, which is not false, so nothing is filled in or
        // shown. An already visible dialog is also left alone.
        if (dialog?.isShowing == false) {
            val h1 = dialog?.findViewById<TextView>(R.id.h1)
            val h2 = dialog?.findViewById<TextViewOutline>(R.id.h2)
            val btnYes = dialog?.findViewById<AppCompatButton>(R.id.btn_yes)
            val btnNo = dialog?.findViewById<AppCompatButton>(R.id.btn_no)
            val rl_usga = dialog?.findViewById<RelativeLayout>(R.id.rl_usga)
            val tv_usga = dialog?.findViewById<TextView>(R.id.tv_usga)
            h1?.text = GlobalParams.languageModel?.do_you_want_to
            if (GlobalParams.courseDetailsModel.is_group) {
                if (GlobalParams.courseDetailsModel.is_creator) {
                    h2?.text = getString(R.string.end_the_game)
                } else {
                    h2?.text = getString(R.string.end_the_round)
                }
            } else {
                h2?.text = GlobalParams.languageModel?.save_your_score
            }

            if (GlobalParams.courseDetailsModel.USGA) {
                rl_usga?.visibility = View.VISIBLE
                tv_usga?.text = GlobalParams.languageModel?.your_score_will_post_automatically
            }
            btnYes?.text = GlobalParams.languageModel?.yes
            btnNo?.text = GlobalParams.languageModel?.no

            btnYes?.setOnClickListener {
                dialog?.dismiss()
                if (GlobalParams.courseDetailsModel.is_creator) {
                    // For a creator, teamId must be set, or this throws.
                    val currentTeamDetails = realmDataBaseProvider?.getCurrentTeamDetails(GlobalParams.courseDetailsModel.teamId!!)

                    //check guest in round
                    if (currentTeamDetails != null && currentTeamDetails.isGuestInRound()) {
                        showGuestUserInformationDialog()
                    } else {
                        val jsonObj = JsonObject()
                        jsonObj.addProperty("team_id", GlobalParams.courseDetailsModel.teamId)
                        multiUserEndRoundApiCall(jsonObj, "https://api.roundtracker.example/api/team/game/end")
                    }
                } else {
                    if (GlobalParams.courseDetailsModel.is_group) {
                        val currentRound = realmDataBaseProvider?.getCurrentUserRoundDetails(GlobalParams.courseDetailsModel.userId)
                        var jsonObj = JsonObject()
                        // If no current round is found, round_id is sent as JSON null.
                        jsonObj.addProperty("round_id", currentRound?._id)
                        multiUserEndRoundApiCall(jsonObj, "https://api.roundtracker.example/api/team/round/end")
                    } else {
                        endRoundApiCall()
                    }
                }
            }

            btnNo?.setOnClickListener {
                // In a team group, No only closes the drawer and the dialog. In every other case,
                // No still ends the round locally.
                if (GlobalParams.courseDetailsModel.is_group && GlobalParams.courseDetailsModel.teamId != null) {
                    if (drawerLayout?.isDrawerOpen(GravityCompat.START) == true) {
                        drawerLayout?.closeDrawer(GravityCompat.START)
                    }
                    dialog?.dismiss()
                } else {
                    dialog?.dismiss()
                    // Throws if the language model or its message is null.
                    showToast(GlobalParams.languageModel?.round_end_successfully!!)
                    onRoundEnding("")
                }

            }
            dialog?.show()
        }
    }

    private fun showIncompleteRoundDialog() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.incomplete_round_dialog_layout)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        dialog.window?.setFlags(
            WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
            WindowManager.LayoutParams.FLAG_BLUR_BEHIND
        )
        val h1 = dialog.findViewById<TextView>(R.id.h1)
        val btnInputMissingScore = dialog.findViewById<AppCompatButton>(R.id.btn_input_missing_score)
        val btnPostRoundAnyway = dialog.findViewById<AppCompatButton>(R.id.btn_post_round_anyway)
        h1.text = GlobalParams.languageModel?.your_current_round_is_incomplete
        btnInputMissingScore.text = GlobalParams.languageModel?.input_Missing_scores
        btnPostRoundAnyway.text = GlobalParams.languageModel?.post_round_anyway

        btnPostRoundAnyway.setOnClickListener {
            dialog.dismiss()
            // Creator is checked before group, so a creator always ends the whole team game by
            // team_id. A group member ends only their own round by round_id.
            if (GlobalParams.courseDetailsModel.is_creator) {
                val endRoundObj = JsonObject().apply {
                    addProperty("team_id", GlobalParams.courseDetailsModel.teamId)
                }
                multiUserEndRoundApiCall(
                    endRoundObj,
                    "https://api.example/api/team/game/end"
                )
            } else if (GlobalParams.courseDetailsModel.is_group) {
                val teamRoundData =
                    realmDataBaseProvider?.getCurrentUserRoundDetails(GlobalParams.courseDetailsModel.userId)
                val endRoundObj = JsonObject().apply {
                    // If no round details are found, round_id is added as JSON null.
                    addProperty("round_id", teamRoundData?._id)
                }
                multiUserEndRoundApiCall(
                    endRoundObj,
                    "https://api.example/api/team/round/end"
                )
            } else {
                this.endRoundApiCall()
            }
        }
        btnInputMissingScore.setOnClickListener {
            dialog.dismiss()
            val d = realmDataBaseProvider?.getCurrentUserRoundDetails(
                GlobalParams.courseDetailsModel.userId
            )
            // d may be null if no round details exist for the user.
            VerifyScorecardFragment(d).show(supportFragmentManager, "")
        }
        dialog.show()
    }

    /**
     * h3 stays hidden. Okay always ends the whole team game by team_id, without the creator check.
     */
    private fun showGuestUserInformationDialog() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.guest_dialog_layout)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        dialog.window?.setFlags(
            WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
            WindowManager.LayoutParams.FLAG_BLUR_BEHIND
        )
        val h1 = dialog.findViewById<TextView>(R.id.h1)
        val h2 = dialog.findViewById<TextView>(R.id.h2)
        val h3 = dialog.findViewById<TextView>(R.id.h3)
        h1.visibility = View.VISIBLE
        h2.visibility = View.VISIBLE
        h3.visibility = View.GONE
        val btnOkay = dialog.findViewById<AppCompatButton>(R.id.btn_okay)
        btnOkay.setOnClickListener {
            dialog.dismiss()
            val teamJsonObj = JsonObject().apply {
                addProperty("team_id", GlobalParams.courseDetailsModel.teamId)
            }
            multiUserEndRoundApiCall(teamJsonObj, "https://api.example/api/team/game/end")
        }
        dialog.show()
    }

    /**
     * Work runs in lifecycleScope, so it is cancelled if the activity is destroyed first.
     */
    internal fun onRoundEnding(
        roundId: String,
        clearAllData: Boolean = true,
        sendEvent: Boolean = true
    ) {
        lifecycleScope.launch {
            onRoundEndingBody(
                clearAllData,
                sendEvent,
                roundId
            )
        }
    }

    internal fun onGroupEndRound(
        teamId: String, clearAllData: Boolean = true,
        sendEvent: Boolean = true
    ) {
        lifecycleScope.launch {
            onGroupEndRoundBody(
                clearAllData,
                teamId,
                sendEvent
            )
        }
    }

    internal fun onGroupCandidateEndRound(
        teamId: String, clearAllData: Boolean = true,
        sendEvent: Boolean = true
    ) {
        lifecycleScope.launch {
            onGroupCandidateEndRoundBody(
                clearAllData,
                teamId,
                sendEvent
            )
        }
    }

    /**
     * true ends the round at once. false first checks the stored round's completeness, then picks
     * a dialog.
     */
    private fun onEndRoundListener() {
        viewerViewModel?.endRoundLiveData?.observe(
            this
        ) {
            if (it) {
                if (GlobalParams.courseDetailsModel.is_creator) {
                    val endRoundObj = JsonObject().apply {
                        addProperty("team_id", GlobalParams.courseDetailsModel.teamId)
                    }
                    multiUserEndRoundApiCall(
                        endRoundObj,
                        "https://api.example/api/team/game/end"
                    )
                } else if (GlobalParams.courseDetailsModel.is_group) {
                    val teamRoundData =
                        realmDataBaseProvider?.getCurrentUserRoundDetails(GlobalParams.courseDetailsModel.userId)
                    val endRoundObj = JsonObject().apply {
                        addProperty("round_id", teamRoundData?._id)
                    }
                    multiUserEndRoundApiCall(
                        endRoundObj,
                        "https://api.example/api/team/round/end"
                    )
                } else {
                    this.endRoundApiCall()
                }
            } else {
                val r = realmDataBaseProvider?.getCurrentUserRoundDetails(
                    GlobalParams.courseDetailsModel.userId
                )
                if (r == null) {
                    // Requires languageModel and unable_to_save to be loaded, or the !! throws.
                    // The activity closes because there is no round to save.
                    showToast(GlobalParams.languageModel?.unable_to_save!!)
                    finish()
                } else {
                    showDialogAccordingToRoundComplete(r)
                }
            }
        }
    }

    /**
     * Picks the 0-based hole index range [startHole, endHole) to check. Example: 18 holes,
     * nine-hole "BACK 9" gives 9..17, and "FRONT 9" gives 0..8. A nine-hole round on more than
     * nine holes with any other roundType leaves 0..0, an empty range.
     */
    private fun showDialogAccordingToRoundComplete(realmRoundDetailsModel: RealmRoundDetailsModel) {
        var startHole = 0
        var endHole = 0
        if (GlobalParams.courseDetailsModel.isNineHole == true) {
            if (GlobalParams.courseDetailsModel.totalHole > 9) {
                if (GlobalParams.courseDetailsModel.roundType == "FRONT 9") {
                    startHole = 0
                    endHole = 9
                } else if (GlobalParams.courseDetailsModel.roundType == "BACK 9") {
                    startHole = 9
                    endHole = GlobalParams.courseDetailsModel.totalHole
                }
            } else {
                startHole = 0
                endHole = GlobalParams.courseDetailsModel.totalHole
            }
        } else {
            endHole = GlobalParams.courseDetailsModel.totalHole
            startHole = 0
        }

        // True only if the range has holes and none of them is marked incomplete
        var isHoleFirstComplete = false
        // Ends true only if the range has at least one entry and no entry has isCompleted ==
        // false. A null isCompleted counts as complete. The !! requires roundData to be non-null.
        for ((index, value) in realmRoundDetailsModel.roundData?.withIndex()!!) {
            if (index in startHole until endHole) {
                if (value.isCompleted == false) {
                    isHoleFirstComplete = false
                    break
                }
                isHoleFirstComplete = true
            }
        }
        // True if at least one hole in the range is not marked incomplete
        var isHoleAfterCompleted = false
        for ((index, value) in realmRoundDetailsModel.roundData?.withIndex()!!) {
            if (index in startHole until endHole) {
                // Null counts as completed here too; only an explicit false is incomplete.
                if (value.isCompleted != false) {
                    isHoleAfterCompleted = true
                    break
                }
            }
        }
        // Example for holes 0..8: hole 3 false and the rest true shows the incomplete dialog when
        // a subscription is available. All true, all false, an empty range, or no subscription
        // shows the plain end-round dialog.
        if (!isHoleFirstComplete && GlobalParams.courseDetailsModel.isSubscriptionAvailable) {
            if (isHoleAfterCompleted) {
                showIncompleteRoundDialog()
            } else {
                showEndRoundDialog()
            }
        } else {
            showEndRoundDialog()
        }
    }

    /**
     * On a combine course this offers a jump to the next course. Otherwise it turns the current
     * round into a full-length round over every hole.
     */
    private fun onContinueRoundListener() {
        viewerViewModel?.continueRoundLiveData?.observe(
            this
        ) {
            if (GlobalParams.courseDetailsModel.isCombine) {
                val builder = AlertDialog.Builder(
                    this
                )
                builder.setTitle("Do you want to navigate to the next combine course?")
                builder.setPositiveButton(
                    "Yes"
                ) { dialog, which ->

                    isRoundEnding = false
                    isDestroyManually = true
                    bottomSheetBehavior?.state =
                        BottomSheetBehavior.STATE_COLLAPSED
                    val courseMapAcitvity = Intent(
                        this,
                        CombineCourseMapActivity::class.java
                    )
                    courseMapAcitvity.putExtra(
                        "isDarkMode",
                        GlobalParams.courseDetailsModel.isDarkMode
                    )
                    courseMapAcitvity.putExtra("fistTimeStart", true)
                    courseMapAcitvity.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    this.startActivity(courseMapAcitvity)
                    finish()

                }
                builder.setNegativeButton(
                    "No"
                ) { dialog, which -> builder.create().dismiss() }
                val dialog = builder.create()
                dialog.show()
            } else {
                // Posted so the scroll reset runs after the views queued on the UI thread are laid
                // out.
                nsvBottomSheet?.post {
                    nsvBottomSheet?.scrollTo(
                        0,
                        0
                    )
                }
                // Clearing nine-hole mode and roundType makes the round span holeStart 0 to every
                // GPS entry.
                GlobalParams.courseDetailsModel.isNineHole = false
                GlobalParams.courseDetailsModel.roundType = ""
                holeStart = 0
                holeLast = courseGpsList.size
                holeNumberIndex = courseCurrentHoleIndex
                // Hole numbers are 1-based and the index is 0-based: index 4 is shown as hole 5.
                addDataToHoleNumber(courseCurrentHoleIndex + 1)
                addDataToHoleView(
                    courseGpsList.size,
                    courseCurrentHoleIndex + 1
                )
                setUpHoleTypeBeforeAutoHole()
                // Must follow the reset above so the stored roundType becomes the empty value for
                // this roundId.
                realmDataBaseProvider?.changeRoundType(
                    GlobalParams.courseDetailsModel.roundType,
                    GlobalParams.courseDetailsModel.roundId
                )
                // Copied to a local so the null check and the writes see the same non-null value;
                // the mutable property cannot be smart cast.
                val gatt = mSpeakerBluetoothGatt
                if (gatt != null) {
                    // holeStart was reset to 0 above, so only codes 1 or 0 are written here.
                    // Example: 18 GPS entries write 1; 9 entries, or an empty list, write 0.
                    if (holeLast > 9 && holeStart == 0) {
                        playerPlusBleWrite?.writeTotalHole(
                            gatt,
                            1
                        )
                    } else if (holeLast < 10 && holeStart == 0) {
                        playerPlusBleWrite?.writeTotalHole(
                            gatt,
                            0
                        )
                    } else if (holeStart == 9 && holeLast > 9) {
                        playerPlusBleWrite?.writeTotalHole(
                            gatt,
                            2
                        )
                    }
                }
                // The whole course model is saved to preferences so the full-round change persists
                // with it.
                val newRoundData = Gson().toJson(GlobalParams.courseDetailsModel)
                val prefUtils = PrefUtils()
                prefUtils.saveCourseDetails(newRoundData, this)
            }
        }
    }

    private fun onClickFlyoverSection() {

        ivReloadFlyOver?.setOnClickListener {
            // Runs in lifecycleScope, so an unfinished reload is cancelled when the activity is
            // destroyed.
            lifecycleScope.launch {
                resumeFlyover()
            }
        }

        ivCrossFlyOver?.setOnClickListener {
            // Closing the flyover returns the camera to the overall hole view and resets the pause
            // state, so the next flyover starts playing with the pause icon shown.
            llFlyOver?.visibility = View.GONE
            course3DViewer?.viewer?.setNavigationMode(Course3DRendererBase.NavigationMode.OverallHole3)
            ivPauseFlyOver?.setImageResource(R.drawable.pause_button)
            isPauseFlyOver = false
            isGreenViewEnabled = false
        }

        ivPauseFlyOver?.setOnClickListener {
            // isPauseFlyOver and the icon must change together; the icon shows the action a tap
            // will take, not the current mode.
            if (!isPauseFlyOver) {
                course3DViewer?.viewer?.setNavigationMode(Course3DRendererBase.NavigationMode.FlyoverPause)
                ivPauseFlyOver?.setImageResource(R.drawable.play_button)
                isPauseFlyOver = true
            } else {
                course3DViewer?.viewer?.setNavigationMode(Course3DRendererBase.NavigationMode.Flyover)
                ivPauseFlyOver?.setImageResource(R.drawable.pause_button)
                isPauseFlyOver = false
            }
        }
    }

    private fun initBottomSheet() {
        rvHoleNumber = findViewById(R.id.rv_hole_number)
        selectHoleAdapter = SelectHoleNumberAdapter(
            holeNumberList,
            object : SelectHoleNumberAdapter.OnClickListenerOnHole {
                override fun onHoleNumberClick(position: Int) {
                    // Tapping the already-clicked entry, the current hole, toggles the hole grid;
                    // tapping any other entry switches to that hole without saving the score.
                    if (position in 0 until holeNumberList.size) {
                        if (holeNumberList[position].isClicked) {
                            // The grid opens only with a subscription; otherwise tapping the
                            // current hole does nothing.
                            if (GlobalParams.courseDetailsModel.isSubscriptionAvailable) {
                                if (!isHoleViewVisible) {
                                    viewPager?.visibility = View.GONE
                                    clMenu?.visibility = View.GONE
                                    clHoleView?.visibility = View.VISIBLE
                                    // Holes above 9 open on the back-nine grid, the rest on the
                                    // front nine, with the radio button kept in step.
                                    if (holeNumberList[position].value!! > 9) {
                                        rvHoleView1.visibility =
                                            View.GONE
                                        rvHoleView2.visibility =
                                            View.VISIBLE
                                        rgHoleView?.check(R.id.rd_back_9)
                                    } else {
                                        rvHoleView2.visibility =
                                            View.GONE
                                        rvHoleView1.visibility =
                                            View.VISIBLE
                                        rgHoleView?.check(R.id.rd_front_9)
                                    }
                                    isHoleViewVisible = true

                                    // The device panel is hidden while the grid is up; the menu
                                    // entry at position 4 shows it again.
                                    if (deviceContainer?.visibility == View.VISIBLE) {
                                        deviceContainer?.visibility = View.GONE
                                    }
                                    bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
                                } else {
                                    // A second tap collapses the sheet, and the collapsed callback
                                    // restores the pager and menu.
                                    bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
                                }
                            }
                        } else {
                            setCurrentHole(holeNumberList[position].value!!, isSaveScore = false)
                        }
                    }
                }

            })
        rvHoleNumber?.adapter = selectHoleAdapter

        rvSelectMenu = findViewById(R.id.rv_menu)
        rvSelectMenu?.isNestedScrollingEnabled = false
        selectMenuAdapter = MenuAdapter(menuItemList, object : MenuAdapter.MenuOnClickListener {
            override fun onMenuClick(position: Int) {
                // Taps on the entry that is already selected, or outside the list, are ignored.
                if (position > -1 && position < menuItemList.size && !menuItemList[position].isClicked) {
                    // Entry 4 shows the device panel in place of the pager and becomes the only
                    // clicked entry; entries below 4 go to selectMenu, and entries above 4 do
                    // nothing.
                    if (position == 4) {
                        isScoreSectionOpened = false
                        viewPager?.visibility = View.GONE
                        deviceContainer?.visibility = View.VISIBLE
                        menuItemList.forEachIndexed { index, menuDataModel ->
                            menuItemList[index].isClicked = index == position
                        }
                        selectMenuAdapter?.notifyDataSetChanged()
                    } else if (position < 4) {
                        selectMenu(position)
                    }
                }
            }
        })
        rvSelectMenu?.addItemDecoration(SimpleSpacingItemDecoration(5, 10, true))
        rvSelectMenu?.adapter = selectMenuAdapter
    }

    private fun bottomSheetStateCallBack() {
        bottomSheetBehavior?.addBottomSheetCallback(object :
            BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_DRAGGING -> {
                        // Without a subscription the sheet may not be pulled open
                        if (!GlobalParams.courseDetailsModel.isSubscriptionAvailable) {
                            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
                        }
                    }
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        // The score section counts as open only on pager page 1 and only when not
                        // viewing a previous hole.
                        isScoreSectionOpened =
                            !isPreviousHole && viewPager?.currentItem == 1

                    }
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        isScoreSectionOpened = false
                        // Undoes what opening the hole grid hid, so the sheet always collapses
                        // back to the pager and menu.
                        if (isHoleViewVisible) {
                            viewPager?.visibility = View.VISIBLE
                            clMenu?.visibility = View.VISIBLE
                            clHoleView?.visibility = View.GONE
                            isHoleViewVisible = false
                        }
                        // The shortcut flag lasts only until the sheet next collapses.
                        isFromShortcut = false
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {

            }

        })
    }

    private fun addDataToHoleNumber(currentHole: Int) {
        holeNumberList.clear()
        // Only holes holeStart+1..holeLast are listed; the list is empty when holeLast is not
        // above holeStart. At most the entry equal to currentHole is marked clicked.
        for (i in holeStart + 1..holeLast) {
            if (i == currentHole) {
                holeNumberList.add(NumberDataModel(i, isClicked = true))
            } else {
                holeNumberList.add(NumberDataModel(i, isClicked = false))
            }
        }
        rvHoleNumber?.adapter = selectHoleAdapter
        rvHoleNumber?.scrollToPosition(holeNumberIndex - 1)
        selectHoleAdapter?.notifyDataSetChanged()
    }

    // Splits the holes into pages of nine, with a shorter last page for the remainder
    private fun addDataToHoleView(count: Int, currentHole: Int) {
        viewPagerHoleList.clear()
        // Always true right after clear(), so the pages are rebuilt on every call.
        if (viewPagerHoleList.isEmpty()) {
            val ls1 = count / 9
            val ls2 = count % 9
            var vi = 9
            var index1 = 0
            if (ls1 > 0) {
                if (ls1 == 1) {
                    val list = arrayListOf<NumberDataModel>()
                    list.clear()
                    for (j in 1 until 10) {
                        if (j == currentHole) {
                            list.add(NumberDataModel(j, isClicked = true))
                        } else {
                            list.add(NumberDataModel(j, isClicked = false))
                        }
                    }
                    viewPagerHoleList.add(list)
                }
                if (ls1 > 1) {
                    for (k in 1..ls1) {
                        val list = arrayListOf<NumberDataModel>()
                        list.clear()
                        for (l in 1 until 10) {
                            // index1 grows by 9 per page, so page k holds holes 9(k-1)+1 through
                            // 9k.
                            if (l + index1 == currentHole) {
                                list.add(NumberDataModel(l + index1, isClicked = true))
                            } else {
                                list.add(NumberDataModel(l + index1, isClicked = false))
                            }
                        }
                        index1 += vi
                        viewPagerHoleList.add(list)
                    }
                }

            }
            if (ls2 > 0) {
                // The remainder page continues after the full pages, so with count 13 it starts at
                // 1 + 9 = 10.
                index1 = ls1 * vi
                val list = arrayListOf<NumberDataModel>()
                list.clear()
                for (k in 1..ls2) {
                    if (k + index1 == currentHole) {
                        list.add(NumberDataModel(k + index1, isClicked = true))
                    } else {
                        list.add(NumberDataModel(k + index1, isClicked = false))
                    }
                }
                viewPagerHoleList.add(list)
            }
            initBottomHoleView()
        }
    }

    /**
     * Builds the tab menu once; later calls do nothing while the list holds items. Tab order is
     * distances, score, summary, scorecard or leaderboard, devices.
     */
    private fun addMenuItemData() {

        if (menuItemList.isEmpty()) {

            if (GlobalParams.languageModel != null) {
                // Only the first tab starts checked, so the menu opens on distances.
                menuItemList.add(MenuDataModel(GlobalParams.languageModel?.distances!!, R.drawable.distance_svg,isClicked = true,R.drawable.distance_svg_selected, GlobalParams.courseDetailsModel.isDarkMode))
                menuItemList.add(MenuDataModel(GlobalParams.languageModel?.score!!, R.drawable.score_svg, isClicked = false,R.drawable.score_svg_selected, GlobalParams.courseDetailsModel.isDarkMode))

                menuItemList.add(MenuDataModel(GlobalParams.languageModel?.summary!!, R.drawable.summery_svg,false,R.drawable.summery_svg_selected, GlobalParams.courseDetailsModel.isDarkMode))

                // A solo round (not a group and no team id) shows the scorecard tab; a group or
                // team round shows the leaderboard in its place.
                if (!GlobalParams.courseDetailsModel.is_group && GlobalParams.courseDetailsModel.teamId == null) {
                    menuItemList.add(MenuDataModel(GlobalParams.languageModel?.scorecard!!, R.drawable.leaderboard_svg,false, R.drawable.leaderboard_svg_selected, GlobalParams.courseDetailsModel.isDarkMode))
                } else {
                    // Unlike the other labels, the leaderboard label has a fixed fallback when the
                    // translation is missing.
                    menuItemList.add(MenuDataModel(GlobalParams.languageModel?.leaderboard ?: "LEADERBOARD", R.drawable.leaderboard_svg,false,  R.drawable.leaderboard_svg_selected, GlobalParams.courseDetailsModel.isDarkMode))
                }

                menuItemList.add(MenuDataModel(GlobalParams.languageModel?.devices!!, R.drawable.device_svg,false, R.drawable.device_svg_selected, GlobalParams.courseDetailsModel.isDarkMode))

                selectMenuAdapter?.notifyDataSetChanged()

            } else {
                // Without a language model the same five tabs are built with fixed English labels.
                menuItemList.add(MenuDataModel("DISTANCES", R.drawable.distance_svg,true, R.drawable.distance_svg_selected, GlobalParams.courseDetailsModel.isDarkMode))
                menuItemList.add(MenuDataModel("SCORE", R.drawable.score_svg,false,  R.drawable.score_svg_selected, GlobalParams.courseDetailsModel.isDarkMode))

                menuItemList.add(MenuDataModel("SUMMARY", R.drawable.summery_svg,false,  R.drawable.summery_svg_selected,GlobalParams.courseDetailsModel.isDarkMode))

                if (!GlobalParams.courseDetailsModel.is_group && GlobalParams.courseDetailsModel.teamId == null) {
                    menuItemList.add(MenuDataModel("SCORECARD", R.drawable.leaderboard_svg,false, R.drawable.leaderboard_svg_selected,GlobalParams.courseDetailsModel.isDarkMode))
                } else {
                    menuItemList.add(MenuDataModel("LEADERBOARD", R.drawable.leaderboard_svg,false,  R.drawable.leaderboard_svg_selected,GlobalParams.courseDetailsModel.isDarkMode))
                }

                menuItemList.add(MenuDataModel("DEVICES", R.drawable.device_svg,false,  R.drawable.device_svg_selected,GlobalParams.courseDetailsModel.isDarkMode))

                selectMenuAdapter?.notifyDataSetChanged()
            }

        }

    }

    /**
     * Pages are added in the same order as the first four menu tabs, so a tab position maps to the
     * page at that index.
     */
    private fun initMenuViewPager() {
        val fragments = arrayListOf<Fragment>()
        fragments.add(DistancesFragment())
        fragments.add(ScoreFragment())
        fragments.add(SummeryFragment())
        fragments.add(ScoreCardFragment())

        viewPagerAdapter = MenuViewPagerAdapter(fragments, supportFragmentManager, lifecycle)
        viewPager?.adapter = viewPagerAdapter
        // Swiping is turned off, so pages change only when the code sets the current item.
        viewPager?.isUserInputEnabled = false
    }

    /**
     * Sends reqBody to the URL built for actionCode and handles the reply according to that same
     * code; unknown codes are ignored.
     */
    private fun restApiCall(actionCode: GlobalConstants, reqBody: JsonObject) {
        try {
            CustomApiCall(applicationContext, UrlBuilder().buildUrl(type = actionCode), reqBody,
                    RestApiCall(actionCode, this@CourseMapActivity))

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Loads every player's round for the team, keeps them locally and restores this user's round,
     * or ends the round when none exists.
     */
    private fun userTeamDetailsApiCall(teamId: String) {

        try {
            val reqBody = JsonObject()

            // GET request authorised with the stored access token; the empty body is passed only
            // to satisfy the constructor.
            CustomApiCallWithHeader(this@CourseMapActivity, "https://api.example/api/team/details/$teamId", reqBody,
                    GlobalParams.courseDetailsModel.accessToken,
                    CustomApiCallWithHeader.RESTActions.GET,
                    object : CustomApiCallWithHeader.ResponseCallback {
                        override fun onSuccess(response: String?, httpRetCode: Int) {
                            if (httpRetCode == 200 && response != null) {
                                try {

                                    // The local round store is emptied before the response is
                                    // parsed, so a parse failure below still leaves it empty and
                                    // only this team's rounds can be stored afterwards.
                                    realmDataBaseProvider?.deleteAll()

                                    val data = JSONObject(response).getJSONArray("data")
                                    if (data.length() > 0) {
                                        // Store every player's round of the team locally
                                        for (i in 0 until data.length()) {
                                            with(GlobalParams.courseDetailsModel) {
                                                // Rows are stored under the team id held in the
                                                // course details, not the teamId parameter; while
                                                // that field is null nothing is inserted.
                                                this.teamId?.let {
                                                    realmDataBaseProvider?.insertRoundDetailsWithNoCallBack(it, data.getJSONObject(i))
                                                }
                                            }
                                        }

                                        // A team round without an entry for this user is treated
                                        // the same as an empty team: the game counts as ended.
                                        if (GlobalParams.courseDetailsModel.userId != null)
                                            realmRoundDetailsModel = realmDataBaseProvider?.getCurrentUserRoundDetails(GlobalParams.courseDetailsModel.userId)

                                        if (realmRoundDetailsModel != null) {
                                            // The stored round is applied to the course details
                                            // before the profile and leaderboard calls are made.
                                            patchCourseDetails(realmRoundDetailsModel!!)

                                            userProfileApiCall()
                                            addDataToLeaderBoard()
                                        } else {
                                            showToast(GlobalParams.languageModel?.this_game_is_ended_by_the_leader?:"This game has been ended.")
                                            progressBar?.dismiss()
                                            onGroupEndRound(teamId)
                                        }

                                    } else {
                                        showToast(GlobalParams.languageModel?.this_game_is_ended_by_the_leader?:"This game has been ended.")
                                        progressBar?.dismiss()
                                        onGroupEndRound(teamId)
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    showToast(GlobalParams.languageModel?.unable_to_load ?: "Something went wrong!")
                                    progressBar?.dismiss()
                                    finish()
                                }

                            } else if (httpRetCode == 400) {
                                // A 400 is read as an ended game; the server's "message" is shown
                                // when the body holds one, otherwise the fixed text.
                                val message = if (response != null) {
                                    runCatching { JSONObject(response).getString("message") }.getOrNull()
                                } else {
                                    null
                                }
                                showToast(message ?: "This game has been ended.")
                                progressBar?.dismiss()
                                onGroupEndRound(teamId)
                            } else {
                                // Any other status code, and a network failure below, closes the
                                // activity instead of ending the round.
                                showToast("Something went wrong!")
                                progressBar?.dismiss()
                                finish()
                            }
                        }

                        override fun onFailure(e: Exception) {
                            showToast(GlobalParams.languageModel?.no_internet_connection?: "No Internet!")
                            progressBar?.dismiss()
                            finish()
                        }
                    })

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Touches the lateinit buttons and layout, so views must be bound first. Writes into the
     * shared GlobalParams model, overwriting any earlier round's state.
     */
    private fun patchCourseDetails(roundDetails: RealmRoundDetailsModel) {
        GlobalParams.courseDetailsModel.isDarkMode = mode
        GlobalParams.courseDetailsModel.roundId = roundDetails._id ?: ""
        GlobalParams.courseDetailsModel.courseId = roundDetails.courseId
        GlobalParams.courseDetailsModel.s1 = roundDetails.courseTitle
        GlobalParams.courseDetailsModel.s2 = roundDetails.courseSubtitle
        GlobalParams.courseDetailsModel.courseName = roundDetails.courseName
        GlobalParams.courseDetailsModel.is_group = true
        GlobalParams.courseDetailsModel.playedBy = roundDetails.commute
        GlobalParams.courseDetailsModel.teeBoxOrder = roundDetails.teeBoxOrder?.toInt() ?: 0
        GlobalParams.courseDetailsModel.roundType = roundDetails.roundType ?: ""

        // A null user_profile means not the creator.
        GlobalParams.courseDetailsModel.is_creator = roundDetails.user_profile?.is_creator == true
        GlobalParams.courseDetailsModel.isPlayMakerRound =
            !roundDetails.playmaker_round_id.isNullOrBlank()
        // Creators of a PlayMaker round are always viewers; otherwise a null isRoundSave counts as
        // not saved.
        GlobalParams.courseDetailsModel.isViewer =
            if (GlobalParams.courseDetailsModel.is_creator && GlobalParams.courseDetailsModel.isPlayMakerRound) true else roundDetails.isRoundSave == true
        GlobalParams.courseDetailsModel.USGA = roundDetails.hdcp_required
        // Falls back to "men" when no gender is stored.
        GlobalParams.courseDetailsModel.gender = roundDetails.gender ?: "men"
        GlobalParams.courseDetailsModel.isCombine = false
        if (GlobalParams.courseDetailsModel.is_creator) {
            btnEndRound.text =
                GlobalParams.languageModel?.end_game ?: getString(R.string.end_game)
        }
        // The end button is hidden only when clendLayout is already shown and the user is a
        // viewer.
        if (clendLayout.visibility == View.VISIBLE) {
            if (GlobalParams.courseDetailsModel.isViewer) {
                btnEndRound.visibility = View.GONE
            }
        }
        // Never reset to the non-viewer text here, so a later non-viewer patch keeps "back" and
        // tag 1.
        if (GlobalParams.courseDetailsModel.isViewer) {
            btnPauseRound.text = getString(R.string.back)
            btnPauseRound.tag = 1
        }

        // Exact, case-sensitive match on the round type. A null round type arrives here as "",
        // which falls to the 18-hole branch.
        when (GlobalParams.courseDetailsModel.roundType) {
            "FRONT 9" -> {
                GlobalParams.courseDetailsModel.isNineHole = true
                GlobalParams.courseDetailsModel.selectedHole = 1
            }

            "BACK 9" -> {
                GlobalParams.courseDetailsModel.isNineHole = true
                // The back nine starts at hole 10.
                GlobalParams.courseDetailsModel.selectedHole = 10
            }

            else -> {
                GlobalParams.courseDetailsModel.isNineHole = false
                GlobalParams.courseDetailsModel.selectedHole = 1
            }
        }

        if (GlobalParams.courseDetailsModel.scoring_options == null) {
            GlobalParams.courseDetailsModel.scoring_options = arrayListOf()
        }
        // Cleared and refilled so options from a previous round never remain. A null source list
        // leaves it empty.
        GlobalParams.courseDetailsModel.scoring_options?.clear()
        roundDetails.scoring_options?.forEach {
            GlobalParams.courseDetailsModel.scoring_options?.add(it)
        }
    }

    /**
     * Calling the course scorecard details
     */
    private fun callCourseScoreCardDetailsApi() {
        val hashMap = JsonObject()
        // detailLevel is always sent. id_course is omitted when courseId is null.
        hashMap.addProperty("detailLevel", 1)
        if (GlobalParams.courseDetailsModel.courseId != null) {
            hashMap.addProperty("id_course", GlobalParams.courseDetailsModel.courseId)
        }
        // Only these three checked exceptions are caught and logged. Any others propagate to the
        // caller.
        try {
            restApiCall(GlobalConstants.COURSE_SCORECARD_DETAILS, hashMap)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
        }
    }

    /**
     * Calling the course elevation details
     */
    private fun callElevationDetailsApi() {
        progressBar?.show()
        val hashMap = JsonObject()
        if (GlobalParams.courseDetailsModel.courseId != null) {
            hashMap.addProperty("id_course", GlobalParams.courseDetailsModel.courseId)
        }
        try {
            CustomApiCall(
                applicationContext,
                UrlBuilder().buildUrl(GlobalConstants.COURSE_ELEVATION_DATA_DETAILS),
                hashMap,
                object : CustomApiCall.ResponseCallback {
                    override fun onSuccess(response: String, code: Int) {
                        // Only a 200 reply leads on to the second fetch. Any other code still
                        // releases onPrepareViewerLiveData.
                        if (code == 200) reqCurseElevationJSON(response)
                        else {
                            elevationApiResult = ""
                            onPrepareViewerLiveData.postValue(true)
                        }
                    }

                    override fun onFailure(e: Exception) {
                        elevationApiResult = ""
                        onPrepareViewerLiveData.postValue(true)
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun reqCurseElevationJSON(response: String) {
        try {
            val jsonObject = JSONObject(response)
            // Two-step fetch where the first reply only carries jsonFullUrl, and this call loads
            // that URL. A missing key yields an empty URL.
            CustomApiCall(this,
                jsonObject.optString("jsonFullUrl"),
                object : CustomApiCall.ResponseCallback {
                    // Every outcome posts true, so observers are released either way. An empty
                    // strElevationJSON is the only sign that no data came back.
                    override fun onSuccess(response: String, code: Int) {
                        if (code == 200) {
                            // Set only on a 200 reply, so any other result keeps the previous
                            // value, initially "".
                            strElevationJSON = response
                            elevationApiResult = ""
                            onPrepareViewerLiveData.postValue(true)
                        } else {
                            elevationApiResult = ""
                            onPrepareViewerLiveData.postValue(true)
                        }
                    }

                    override fun onFailure(e: Exception) {
                        elevationApiResult = ""
                        onPrepareViewerLiveData.postValue(true)
                    }

                })
        } catch (e: JSONException) {
            e.printStackTrace()
            elevationApiResult = ""
            onPrepareViewerLiveData.postValue(true)
        }
    }

    /**
     * Calling the course gps vector details
     */
    private fun callGpsVectorDetailsAPI() {
        val hashMap = JsonObject()
        if (GlobalParams.courseDetailsModel.courseId != null) {
            hashMap.addProperty("id_course", GlobalParams.courseDetailsModel.courseId)
        }
        try {
            restApiCall(GlobalConstants.COURSE_GPS_VECTOR_DETAILS, hashMap)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
        }
    }

    /**
     * Calling the course gps details
     */
    private fun callGpsDetailsApi() {
        val hashMap = JsonObject()
        if (GlobalParams.courseDetailsModel.courseId != null) {
            hashMap.addProperty("id_course", GlobalParams.courseDetailsModel.courseId)
        }
        try {
            restApiCall(GlobalConstants.COURSE_GPS_DETAILS, hashMap)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
        }
    }

    // Builds the round-creation request from the course, weather and player data and posts it.
    private fun createRoundDetailsAPI() {
        try {
            val requestBodyJsonObject = JsonObject()

            val courseDetailsModel = GlobalParams.courseDetailsModel
            requestBodyJsonObject.addProperty("courseId", courseDetailsModel.courseId)
            requestBodyJsonObject.addProperty("courseName", courseDetailsModel.courseName)
            requestBodyJsonObject.addProperty("courseTitle", courseDetailsModel.s1)
            requestBodyJsonObject.addProperty("courseSubtitle",  courseDetailsModel.s2)
            requestBodyJsonObject.addProperty("courseLatitude", courseDetailsModel.lat)
            requestBodyJsonObject.addProperty("courseLongitude",  courseDetailsModel.lng)
            requestBodyJsonObject.addProperty("teeBox", courseDetailsModel.teeBoxName)
            requestBodyJsonObject.addProperty("gender", courseDetailsModel.gender)
            requestBodyJsonObject.addProperty("teeBoxOrder", courseDetailsModel.teeBoxOrder)
            // teeBoxLocationList must hold an entry at courseCurrentHoleIndex; otherwise the
            // exception lands in the catch below and no request is sent.
            requestBodyJsonObject.addProperty(
                "teeBoxLatitude",
                teeBoxLocationList[courseCurrentHoleIndex].lat
            )
            requestBodyJsonObject.addProperty(
                "teeBoxLongitude",
                teeBoxLocationList[courseCurrentHoleIndex].lng
            )
            // totalTime, commute and the top-level elevation are fixed values at round creation.
            requestBodyJsonObject.addProperty("totalTime", "")
            // The hole count comes from the course GPS list, which also bounds the roundData loop
            // below.
            requestBodyJsonObject.addProperty("totalHoles", courseGpsList.size)
            requestBodyJsonObject.addProperty("courseCity", courseDetailsModel.city)
            requestBodyJsonObject.addProperty("courseState", courseDetailsModel.stateShort)
            requestBodyJsonObject.addProperty("roundType", courseDetailsModel.roundType)
            requestBodyJsonObject.addProperty(
                "commute",
                "WALKING"
            )
            requestBodyJsonObject.addProperty("isCombine", courseDetailsModel.isCombine)
            requestBodyJsonObject.addProperty("is_group", courseDetailsModel.is_group)
            requestBodyJsonObject.addProperty("hdcp_required", courseDetailsModel.USGA)
            requestBodyJsonObject.addProperty(
                "invitation_code",
                courseDetailsModel.invitation_code ?: ""
            )
            requestBodyJsonObject.addProperty("elevation", 0)

            val usgaDetails = JsonObject()
            usgaDetails.addProperty(
                "courseId",
                courseDetailsModel.USGADetails?.courseId ?: ""
            )
            usgaDetails.addProperty(
                "course_name",
                courseDetailsModel.USGADetails?.course_name ?: ""
            )
            usgaDetails.addProperty(
                "facility_id",
                courseDetailsModel.USGADetails?.facility_id ?: ""
            )
            usgaDetails.addProperty(
                "gender",
                courseDetailsModel.USGADetails?.gender ?: ""
            )
            usgaDetails.addProperty(
                "golferId",
                courseDetailsModel.USGADetails?.golferId ?: ""
            )
            usgaDetails.addProperty(
                "state",
                courseDetailsModel.USGADetails?.state ?: ""
            )
            usgaDetails.addProperty(
                "teeSetId",
                courseDetailsModel.USGADetails?.teeSetId ?: ""
            )
            usgaDetails.addProperty(
                "igolfCourseId",
                courseDetailsModel.USGADetails?.igolfCourseId ?: ""
            )
            usgaDetails.addProperty(
                "scoreType",
                courseDetailsModel.USGADetails?.scoreType ?: ""
            )

            requestBodyJsonObject.add("USGADetails", usgaDetails)

            val weatherForecast = JsonObject()
            weatherForecast.addProperty(
                "temp",
                trueDistanceCalculation.celsiusToFahrenheit(
                    Math.rint(weatherDataModel?.currentWeather?.temperature ?: 0.0)
                )
            )
            weatherForecast.addProperty(
                "feels_like",
                weatherDataModel?.currentWeather?.temperatureApparent ?: 0.0
            )
            weatherForecast.addProperty("pressure", weatherDataModel?.currentWeather?.pressure ?: 0.0)
            // Humidity arrives as a fraction and is sent as a percentage, so 0.65 becomes 65.0.
            weatherForecast.addProperty("humidity", (weatherDataModel?.currentWeather?.humidity ?: 0.0) * 100.0)
            weatherForecast.addProperty("dew_point", weatherDataModel?.currentWeather?.temperatureDewPoint ?: 0.0)
            weatherForecast.addProperty("visibility", weatherDataModel?.currentWeather?.visibility ?: 0.0)
            weatherForecast.addProperty("wind_speed", weatherDataModel?.currentWeather?.windSpeed ?: 0.0)
            weatherForecast.addProperty("wind_deg", weatherDataModel?.currentWeather?.windDirection ?: 0.0)
            weatherForecast.addProperty(
                "elevation",
                course3DViewer?.viewer?.userElevation.toString()
            )
            // Without weather data every weather field above falls back to 0, and this flag lets
            // the receiver tell that apart from real zero readings.
            weatherForecast.addProperty("isWeatherAvailable", weatherDataModel != null)
            weatherForecast.addProperty(
                "compassDirection",
                trueDistanceCalculation.getWindDirection(weatherDataModel?.currentWeather?.windDirection ?: 0)
            )
            requestBodyJsonObject.add("weather_forecast", weatherForecast)

            // Members and guests are left out of the request when their lists are null or empty.
            if (!courseDetailsModel.members.isNullOrEmpty()) {
                val members = JsonArray()
                for (member in courseDetailsModel.members!!) {
                    members.add(member)
                }
                requestBodyJsonObject.add("members", members)
            }

            if (!courseDetailsModel.guest.isNullOrEmpty()) {
                val guest = JsonArray()
                for (guestModelItem in courseDetailsModel.guest!!) {
                    val guestObject = JsonObject()
                    guestObject.addProperty("name", guestModelItem.name)
                    guestObject.addProperty("country_code", guestModelItem.country_code)
                    guestObject.addProperty("phone", guestModelItem.phone)
                    guest.add(guestObject)
                }
                requestBodyJsonObject.add("guest", guest)
            }

            // Unlike members and guests, scoring_options is sent even when its list is empty.
            if (courseDetailsModel.scoring_options != null) {

                val guest = JsonArray()
                courseDetailsModel.scoring_options?.forEach {
                    val guestObject = JsonObject()
                    // Each scoring option is sent as its slug plus the label derived from it.
                    guestObject.addProperty("slug", it)
                    guestObject.addProperty("label", it.getTournamentTypesString())
                    guest.add(guestObject)
                }
                requestBodyJsonObject.add("scoring_options", guest)
            }

            val roundData = JsonArray()
            // Index i covers hole i + 1 in every per-hole list, so parData and hcpData must hold
            // at least courseGpsList.size entries or this throws and no request is sent.
            for (i in courseGpsList.indices) {
                val gpsObject = JsonObject()
                gpsObject.addProperty("hole", i + 1)
                gpsObject.addProperty("par", parData[i])
                // The hcp from courseDetailsModel.hcpList wins when it has an entry for this hole
                // and that entry is non-null; otherwise hcpData supplies it.
                if (courseDetailsModel.hcpList != null && i < courseDetailsModel.hcpList?.size!!) {
                    gpsObject.addProperty("hcp", courseDetailsModel.hcpList?.get(i) ?: hcpData[i])
                } else
                    gpsObject.addProperty("hcp", hcpData[i])
                // When totalYardsHole is null, Gson stores this field as JSON null.
                gpsObject.addProperty("tBoxDistance", courseDetailsModel.totalYardsHole?.get(i))

                // Holes with no tee box location are sent with start coordinates 0, 0.
                if (i < teeBoxLocationList.size) {
                    gpsObject.addProperty("startLat", teeBoxLocationList[i].lat)
                    gpsObject.addProperty("startLon", teeBoxLocationList[i].lng)
                } else {
                    gpsObject.addProperty("startLat", 0)
                    gpsObject.addProperty("startLon", 0)
                }
                roundData.add(gpsObject)
            }
            requestBodyJsonObject.add("roundData", roundData)

            CustomApiCallWithHeader(
                this,
                "https://api.roundtracker.example/api/user-golf-round/create",
                requestBodyJsonObject,
                courseDetailsModel.accessToken,
                CustomApiCallWithHeader.RESTActions.POST,
                object : CustomApiCallWithHeader.ResponseCallback {

                    override fun onSuccess(response: String?, statusCode: Int) {

                        // Only status 200 counts as success; any other code shows the failure
                        // toast and closes the screen.
                        if (statusCode == 200) {
                            val apiResponse = MyUtils().getObjectFromJson(
                                response,
                                RoundDetailsModel::class.java
                            )
                            GlobalParams.courseDetailsModel.roundId = apiResponse.data._id
                            GlobalParams.courseDetailsModel.userId = apiResponse.data.userId
                            // Local round data is cleared before the new round is inserted, so
                            // only the round just created is kept.
                            realmDataBaseProvider?.deleteAll()
                            val responseObject = if (response != null) JSONObject(response) else null
                            val getDataObject = responseObject?.getJSONObject("data")
                            if (getDataObject != null) {
                                if (GlobalParams.courseDetailsModel.is_group) {
                                    GlobalParams.courseDetailsModel.teamId = apiResponse.data.team_id
                                    GlobalParams.courseDetailsModel.is_creator = apiResponse.data.user_profile.is_creator
                                    // Only the round's creator gets the end-game label on this
                                    // button.
                                    if (GlobalParams.courseDetailsModel.is_creator) {
                                        btnEndRound.text = GlobalParams.languageModel?.end_game
                                            ?: getString(R.string.end_game)
                                    }

                                    // A group round needs a team id both for its local storage key
                                    // and for the observers below; without one the round is
                                    // abandoned.
                                    if (GlobalParams.courseDetailsModel.teamId != null) {
                                        realmDataBaseProvider?.insertMultiRoundDetails(GlobalParams.courseDetailsModel.teamId!!, getDataObject)
                                        observeNewUserJoin()
                                        observeScoreChange()
                                        observeGameOver()
                                        onUserChangeListener()
                                        observeUserEndRound()
                                        observeContinueRound()
                                        observeTrailLine()
                                    } else {
                                        progressBar?.dismiss()
                                        showToast(
                                            GlobalParams.languageModel?.fail_to_create_round!!
                                        )
                                        finish()
                                    }
                                } else {
                                    realmDataBaseProvider?.insertRoundDetails(getDataObject)
                                }
                                // Runs for both group and solo rounds.
                                observeFleetDevices()

                            } else {
                                progressBar?.dismiss()
                                showToast(GlobalParams.languageModel?.fail_to_create_round!!)
                                finish()
                            }
                            bottomSheetStateCallBack()
                            if (GlobalParams.userSettingModel.isEnableGlobalTrueDistance) {
                                val trueDistanceCount =
                                    PrefUtils().getTrueDistanceCount(this@CourseMapActivity)
                                // The true-distance hint is shown at most three times: stored
                                // counts 0, 1 and 2 show it and save 1, 2 and 3.
                                if (trueDistanceCount < 3) {
                                    PrefUtils().saveTrueDistanceCount(
                                        trueDistanceCount + 1,
                                        this@CourseMapActivity
                                    )
                                    clTrueDistanceText.show()
                                }
                            }
                            progressBar?.dismiss()
                            // Set only after the round is created and stored.
                            isViewerLoaded = true
                            courseSurveyApiCall(userProfileResponseModel?.data?.language ?: "")
                            lifecycleScope.launch {
                                showLocationTurnOnDialogDelayed()
                            }

                            // Team members are asked for the team details only after the team id
                            // from the response has been stored.
                            if (GlobalParams.courseDetailsModel.is_group) {
                                val newRoundCreateRequestBody = JsonObject()
                                newRoundCreateRequestBody.addProperty(
                                    "team_id",
                                    GlobalParams.courseDetailsModel.teamId
                                )
                                SocketManager.sendMessage(
                                    "team-details",
                                    newRoundCreateRequestBody
                                )
                            }
                        } else {
                            progressBar?.dismiss()
                            showToast(GlobalParams.languageModel?.fail_to_create_round!!)
                            finish()
                        }
                    }

                    // A transport failure is handled the same way as a non-200 response.
                    override fun onFailure(e: Exception) {
                        progressBar?.dismiss()
                        showToast(GlobalParams.languageModel?.fail_to_create_round!!)
                        finish()
                    }
                }
            )
        } catch (e: Exception) {
            // Any exception while building the request is only printed and no request is sent.
            e.printStackTrace()
        }
    }

    // Wires the listeners of the map screen's buttons, shortcuts and widgets.
    private fun onClicks() {
        viewRootsTrueDistance?.setOnClickListener {
            observeTrueDistanceButtonClick()
        }

        // Scrolling to one past the last visible position brings the next member into view.
        rlMemberNext?.setOnClickListener {
            // Jump one position past the last visible member
            val lastVisiblePosition =
                (rvMember2?.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
            rvMember2?.scrollToPosition(lastVisiblePosition + 1)

        }
        // Scrolling to one before the first visible position brings the previous member into view.
        rlMemberPrevious?.setOnClickListener {
            // Jump one position before the first visible member
            val firstVisiblePosition =
                (rvMember2?.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
            rvMember2?.scrollToPosition(firstVisiblePosition - 1)

        }
        // The dialog gets a callback that checks a radio button here, plus the currently checked
        // id. It receives 0 when the group is missing.
        btnViewAllScorecard?.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(v: View) {
                ScorecardWidgetFragment(
                    { checkedId: Int -> rgScorecardHoleType?.check(checkedId) },
                    rgScorecardHoleType?.checkedRadioButtonId ?: 0
                ).show(supportFragmentManager, "")
            }
        })
        rgScorecardHoleType?.setOnCheckedChangeListener { group, checkedId ->
            if (checkedId == R.id.rd_front9) {
                // On a nine-hole round of a course with more than 9 holes, Front 9 cannot show the
                // front half when the round played the back. The selection is bounced to Back 9
                // and the listener runs again for that choice.
                if (GlobalParams.courseDetailsModel.isNineHole == true && GlobalParams.courseDetailsModel.totalHole > 9) {
                    if (GlobalParams.courseDetailsModel.roundType?.equals("BACK 9") == true) {
                        rgScorecardHoleType?.check(R.id.rd_back9)
                    }
                } else {
                    // filterSummeryList takes a start index and an exclusive end, e.g. (0, 9)
                    // covers holes 1 to 9. A course with 9 or fewer holes shows all of them.
                    if (GlobalParams.courseDetailsModel.totalHole > 9) {
                        filterSummeryList(0, 9)
                    } else {
                        filterSummeryList(0, GlobalParams.courseDetailsModel.totalHole)
                    }
                }
            } else if (checkedId == R.id.rd_back9) {
                if (GlobalParams.courseDetailsModel.isNineHole == true && GlobalParams.courseDetailsModel.totalHole > 9) {
                    if (GlobalParams.courseDetailsModel.roundType?.equals("FRONT 9") == true) {
                        rgScorecardHoleType?.check(R.id.rd_front9)
                    }
                } else {
                    // A course with fewer than 10 holes has no back nine, so the choice falls back
                    // to Front 9.
                    if (GlobalParams.courseDetailsModel.totalHole < 10) {
                        rgScorecardHoleType?.check(R.id.rd_front9)
                    } else {
                        filterSummeryList(9, GlobalParams.courseDetailsModel.totalHole)
                    }
                }
            } else if (checkedId == R.id.rd_all_holes) {
                // A nine-hole round has no all-holes view, so the selection is redirected to the
                // half that was played. If roundType is neither label, the radio stays checked and
                // no filter runs.
                if (GlobalParams.courseDetailsModel.isNineHole == true) {
                    if (GlobalParams.courseDetailsModel.roundType?.equals("BACK 9") == true) {
                        rgScorecardHoleType?.check(R.id.rd_back9)
                    } else if (GlobalParams.courseDetailsModel.roundType?.equals("FRONT 9") == true) {
                        rgScorecardHoleType?.check(R.id.rd_front9)
                    }
                } else {
                    if (GlobalParams.courseDetailsModel.totalHole < 10) {
                        rgScorecardHoleType?.check(R.id.rd_front9)
                    } else {
                        filterSummeryList(0, GlobalParams.courseDetailsModel.totalHole)
                    }
                }
            }
        }
        rlCrossScorecard?.setOnClickListener {
            clScorecardSection?.visibility = View.GONE
            btnViewAllScorecard?.visibility = View.GONE
            rlCrossScorecard?.visibility = View.GONE
            rgScorecardHoleType?.visibility = View.GONE
        }
        btnViewAll?.setOnClickListener( object : SingleClickListener(){
            override fun onSingleClick(v: View) {
                var leaderBoardRealmData: RealmAllRoundDataModel? = null
                // A group round loads the team's rounds by teamId, with an empty id when it is
                // null. A solo round wraps the current round details into a one-item list, so the
                // leaderboard receives the same shape either way.
                if (GlobalParams.courseDetailsModel.is_group) {
                    leaderBoardRealmData =
                        realmDataBaseProvider?.getCurrentTeamDetails(GlobalParams.courseDetailsModel.teamId ?: "")
                }else{
                    leaderBoardRealmData = RealmAllRoundDataModel().apply {
                        this.roundList = RealmList()
                        this.roundList?.add(realmRoundDetailsModel)
                    }
                }
                LeaderBoardFragment(
                    leaderBoardRealmData, { selectWidget(WidgetEnum.reset); LeaderBoardRefresh(this@CourseMapActivity)() }
                ).show(supportFragmentManager, "")
            }
        })
        rlLeaderBoardCross?.setOnClickListener {
            selectWidget(WidgetEnum.reset)
        }
        rlScorecardPrevious?.setOnClickListener {
            // Comparing index + 1 with holeStart + 1 is the same as index > holeStart, so this
            // steps back one hole. From the first hole it wraps to holeLast - 1, e.g. holeStart 9
            // and holeLast 18 turns index 9 into 17. scoreSaveHoleIndex must already be set.
            if (scoreSaveHoleIndex?.plus(1)!! > holeStart + 1){
                scoreSaveHoleIndex = scoreSaveHoleIndex?.minus(1)
            } else if (scoreSaveHoleIndex?.plus(1) == holeStart+1){
                scoreSaveHoleIndex = holeLast - 1
            }
            setUpScoreWidgetUI()
        }
        rlScorecardNext?.setOnClickListener {
            // holeLast is exclusive. This steps forward one hole and wraps from holeLast - 1 back
            // to holeStart, e.g. with range 0..<9, index 8 goes to 0.
            if (scoreSaveHoleIndex!! + 1 < holeLast) {
                scoreSaveHoleIndex = scoreSaveHoleIndex?.plus(1)
            } else if (scoreSaveHoleIndex?.plus(1) == holeLast) {
                scoreSaveHoleIndex = holeStart
            }
            setUpScoreWidgetUI()
        }
        btnSaveScore?.setOnClickListener {
            // Nothing is saved until at least one stroke is entered. scoreSaveHoleIndex must be
            // set by then.
            if (widgetStrokes > 0) {
                isScoreSaveFromWidget = true
                updateScore(
                    widgetStrokes,
                    widgetPutts,
                    scoreSaveHoleIndex!!,
                    realmRoundDetailsModel
                )
            }
        }
        // Edit mode unlocks the four +/- controls by restoring full opacity and making them
        // clickable.
        btnEditScore?.setOnClickListener {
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
            val putts = widgetPutts
            // Putts stay between 0 and strokes - 1, so a hole always has at least one non-putt
            // stroke. With 4 strokes, putts can go down only while they are 1 to 3.
            if (putts in 1..<widgetStrokes) {
                widgetPutts--
                tvPutts?.text = "$widgetPutts"
            }
        }
        rlPlusPutts?.setOnClickListener {
            val putts = widgetPutts
            // Putts can rise only while they are below strokes - 1. With 4 strokes the maximum is
            // 3.
            if (putts in 0..<widgetStrokes - 1) {
                widgetPutts++
                tvPutts?.text = "$widgetPutts"
            }
        }
        rlMinusScore?.setOnClickListener {
            val strokes = widgetStrokes
            // Strokes stay in 1..99: decrement only from 2 and up, increment only below 99. After
            // each change putts are clamped to strokes - 1, e.g. lowering 3 strokes with 2 putts
            // gives 2 strokes and 1 putt.
            if (strokes in 2..<100) {
                widgetStrokes--
                tvStrokes?.text = "$widgetStrokes"
                if (widgetPutts >= widgetStrokes) {
                    widgetPutts = widgetStrokes - 1
                    tvPutts?.text = "$widgetPutts"
                }
                setScoreSymbolToUI()
            }
        }
        rlPlusScore?.setOnClickListener {
            val strokes = widgetStrokes
            if (strokes in 0..<99) {
                widgetStrokes++
                tvStrokes?.text = "$widgetStrokes"
                if (widgetPutts >= widgetStrokes) {
                    widgetPutts = widgetStrokes - 1
                    tvPutts?.text = "$widgetPutts"
                }
                setScoreSymbolToUI()
            }
        }
        // Arrow rotation 0 means the drawer is collapsed. Expanding shows every drawer item, and
        // collapsing shows only 2.
        rlArrow?.setOnClickListener {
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
        // Each back button reuses the matching shortcut's click handler so both paths restore the
        // same state.
        rlDistancesBack?.setOnClickListener {
            rlDistances?.performClick()
        }
        rlScoreBack?.setOnClickListener {
            rlScore?.performClick()
        }
        rlSummeryBack?.setOnClickListener {
            rlSummery?.performClick()
        }
        rlScoreMinus?.setOnClickListener {
            // Tag 0 means the shortcut is editing strokes and tag 1 means it is editing putts. The
            // same 1..99 and 0..strokes-1 ranges apply, but putts live in the shared
            // ScoreFragment.putts.
            if (btnScoreShortcut?.tag == 0) {
                if (strokes in 2..<100) {
                    strokes -= 1
                    tvHoleStrokes?.text = "$strokes"
                    if (ScoreFragment.putts >= strokes) {
                        ScoreFragment.putts = strokes - 1
                    }
                }
            } else {
                if (ScoreFragment.putts in 1..<strokes) {
                    ScoreFragment.putts -= 1
                    tvHoleStrokes?.text = "${ScoreFragment.putts}"
                }
            }
        }
        rlScorePlus?.setOnClickListener {
            if (btnScoreShortcut?.tag == 0) {
                if (strokes in 0..<99) {
                    strokes += 1
                    tvHoleStrokes?.text = "$strokes"
                    if (ScoreFragment.putts >= strokes) {
                        ScoreFragment.putts = strokes - 1
                    }
                }

            } else {
                if (ScoreFragment.putts in 0..<strokes - 1) {
                    ScoreFragment.putts += 1
                    tvHoleStrokes?.text = "${ScoreFragment.putts}"
                }
            }
        }
        rlDistances?.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(v: View) {
                    // listOfShortcuts holds the menu at 0, distances at 1, score at 2 and summary
                    // at 3. These back handlers animate from the end shortcut to the menu.
                    val currentShortcut = listOfShortcuts[0]
                    val  endShortcut = listOfShortcuts[1]
                    endToStartShortcutTransition(endShortcut, currentShortcut)
                    golfClubModel?.let { addClubData(it) }
                    // Leaving distances resets the track button to tag 0 and swaps the club picker
                    // back for the distance readout.
                    btnShortcutTrack?.text = GlobalParams.languageModel?.track
                    selectClubViewPager?.visibility = View.GONE
                    llDistances?.visibility = View.VISIBLE
                    btnShortcutTrack?.tag = 0
            }
        })

        rlScore?.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(v: View) {
                    val currentShortcut = listOfShortcuts[0]
                    val  endShortcut = listOfShortcuts[2]
                    endToStartShortcutTransition(endShortcut, currentShortcut)
                    // Resetting strokes here stops a value from a previously opened hole from
                    // carrying over when this hole has no saved data.
                    strokes = 0
                    // The current hole's saved strokes and putts are loaded when roundData reaches
                    // this index. Otherwise strokes stays at the 0 set just above.
                    if (realmRoundDetailsModel != null && courseCurrentHoleIndex < realmRoundDetailsModel?.roundData?.size!!) {
                        realmRoundDataModel = realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex)
                        strokes = realmRoundDataModel?.strokes ?: 0
                        ScoreFragment.putts = realmRoundDataModel?.putts ?: 0
                    }
                    // An unscored hole starts at par with 2 putts. If the par is 0, putts start at
                    // 0 so they never reach strokes. parData must have an entry for
                    // courseCurrentHoleIndex.
                    if (strokes == 0) {
                        strokes = parData[courseCurrentHoleIndex]
                        if (strokes > 0) {
                            ScoreFragment.putts = 2
                        } else {
                            ScoreFragment.putts = 0
                        }
                    }
                    val toUpperCase = (GlobalParams.languageModel?.score ?: "Score").uppercase()
                    btnScoreShortcut?.text = toUpperCase
                    btnScoreShortcut?.tag = 0
                    tvScoreShortcutText?.text = toUpperCase
                    tvHoleStrokes?.text = "$strokes"
            }
        })
        rlSummery?.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(v: View) {
                val currentShortcut = listOfShortcuts[0]
                val  endShortcut = listOfShortcuts[3]
                endToStartShortcutTransition(endShortcut, currentShortcut)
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
                // The score shortcut toggles the bottom sheet only when the calibration panel
                // exists and is hidden, the subscription is available, and the shortcut's motion
                // has reached its end state.
                if (clCalibrate != null && clCalibrate?.visibility != View.VISIBLE &&
                    GlobalParams.courseDetailsModel.isSubscriptionAvailable
                ) {
                    if (motionScoreShortcut?.currentState == motionScoreShortcut?.endState) {
                        if (bottomSheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED) {
                            // Scrolling to the top before collapsing means the sheet opens at its
                            // top the next time it expands.
                            nsvBottomSheet?.scrollTo(0,0)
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
                val currentShortcut = listOfShortcuts[0]
                val  endShortcut = listOfShortcuts[1]
                startToEndShortcutTransition(currentShortcut, endShortcut)
            }
        })
        rlMenuScoreShortcut?.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(v: View) {
                val currentShortcut = listOfShortcuts[0]
                val  endShortcut = listOfShortcuts[2]
                startToEndShortcutTransition(currentShortcut, endShortcut)
            }
        })
        rlMenuSummeryShortcut?.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(v: View) {
                val currentShortcut = listOfShortcuts[0]
                val  endShortcut = listOfShortcuts[3]
                startToEndShortcutTransition(currentShortcut, endShortcut)
            }
        })
        rlMenuScorecardShortcut?.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(v: View) {
                // The hole view is hidden and the menu restored before the sheet expands, so the
                // sheet opens on the menu.
                if (isHoleViewVisible){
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
                if (isHoleViewVisible){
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
                // Marks menu item 4 alone as clicked so the menu highlight matches the container
                // being shown.
                for (i in 0 until menuItemList.size) {
                    menuItemList[i].isClicked = i == 4
                }
                selectMenuAdapter?.notifyDataSetChanged()

            }
        })
        // Tag 0 shows the fairway and greens page. Each press swaps to the other summary page and
        // flips the tag.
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
                    scoreSaveFromShortCut = true
                    // Each press switches between stroke and putt entry and saves both values, so
                    // whatever was just edited is stored on the switch.
                    if (btnScoreShortcut?.tag == 0) {
                        val puttsString = (GlobalParams.languageModel?.putts ?: "Putts").uppercase()
                        btnScoreShortcut?.text = puttsString
                        btnScoreShortcut?.tag = 1
                        tvScoreShortcutText?.text = puttsString
                        tvHoleStrokes?.text = "${ScoreFragment.putts}"
                        updateScore(strokes, ScoreFragment.putts,courseCurrentHoleIndex, realmRoundDetailsModel)
                    } else {
                        val scoreString = (GlobalParams.languageModel?.score ?: "Score").uppercase()
                        btnScoreShortcut?.text = scoreString
                        btnScoreShortcut?.tag = 0
                        tvScoreShortcutText?.text = scoreString
                        tvHoleStrokes?.text = "$strokes"
                        updateScore(strokes, ScoreFragment.putts,courseCurrentHoleIndex, realmRoundDetailsModel)
                    }
            }
        })
        btnStartShot?.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(v: View) {
                    btnStartShot?.visibility = View.GONE
                    clTrack?.visibility = View.VISIBLE
                    // The custom start is recorded only when both the round and a location fix
                    // exist. The current hole must already have an _id.
                    if (realmRoundDetailsModel != null && currentLocation != null) {
                        realmDataBaseProvider?.setCustomStartLocation(
                            currentLocation!!,
                            realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex)?._id!!
                        )
                    }
            }
        })
        btnShortcutTrack?.setOnClickListener {
                // Tracking takes two taps. Tag 0 reveals the club picker and relabels the button
                // to log, and tag 1 records the shot at the current location.
                if (btnShortcutTrack?.tag == 0) {
                    llDistances?.visibility = View.INVISIBLE
                    selectClubViewPager?.visibility = View.VISIBLE
                    btnShortcutTrack?.tag = 1
                    btnShortcutTrack?.text = GlobalParams.languageModel?.log
                } else {
                    if (currentLocation != null && realmRoundDetailsModel != null) {
                        val latitude = currentLocation?.latitude
                        val longitude = currentLocation?.longitude

                        if (isInTheCourse(
                                latitude,
                                longitude
                            ) && GlobalParams.courseDetailsModel.teeBoxList != null
                        ) {
                            if (selectedClubID != null && courseCurrentHoleIndex < (GlobalParams.courseDetailsModel.teeBoxList?.size
                                    ?: 0)
                            ) {
                                // A hole holds at most 9 shots. At the limit, the club selection
                                // is reset through addClubData and the shot is refused.
                                if (realmRoundDetailsModel?.roundData?.get(
                                        courseCurrentHoleIndex
                                    )?.allShots?.size!! < 9
                                ) {
                                    var myAllShot = ScoreAllShortsDataModel()
                                    // The distance is measured from the hole's last logged shot.
                                    // With no shots yet, it is measured from the hole's stored
                                    // start position. It is 0 when the hole index is past the end
                                    // of roundData.
                                    val distanceBetween =
                                        if (courseCurrentHoleIndex < (realmRoundDetailsModel?.roundData?.size
                                                ?: 0)
                                        ) if ((realmRoundDetailsModel?.roundData?.get(
                                                courseCurrentHoleIndex
                                            )?.allShots?.size ?: 0) > 0
                                        ) {
                                            MyUtils().distanceBetween(
                                                true,
                                                realmRoundDetailsModel?.roundData?.get(
                                                    courseCurrentHoleIndex
                                                )?.allShots?.last()?.lat?.toDouble()!!,
                                                realmRoundDetailsModel?.roundData?.get(
                                                    courseCurrentHoleIndex
                                                )?.allShots?.last()?.lng?.toDouble()!!,
                                                currentLocation!!.latitude,
                                                currentLocation!!.longitude
                                            )
                                        } else {
                                            MyUtils().distanceBetween(
                                                true,
                                                realmRoundDetailsModel?.roundData?.get(
                                                    courseCurrentHoleIndex
                                                )?.startLat!!,
                                                realmRoundDetailsModel?.roundData?.get(
                                                    courseCurrentHoleIndex
                                                )?.startLon!!,
                                                currentLocation!!.latitude,
                                                currentLocation!!.longitude
                                            )
                                        } else 0
                                    // Distances are capped at 999, so a bad fix far from the last
                                    // shot is stored as 999.
                                    myAllShot.distance = minOf(999, distanceBetween)
                                    myAllShot.clubId = selectedClubID
                                    myAllShot.lat = currentLocation?.latitude.toString()
                                    myAllShot.lng = currentLocation?.longitude.toString()
                                    myAllShot.roundId = GlobalParams.courseDetailsModel.roundId
                                    myAllShot.holeId =
                                        realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex)?._id
                                    // Each shot gets a fresh ObjectId hex string as its key.
                                    myAllShot._id = ObjectIdGenerator().generate().toString()
                                    myAllShot.club_name = selectedTittle
                                    myAllShot.short_title = selectedShortTittle
                                    myAllShot.clubIcon = selectedClubIconLight
                                    myAllShot.clubIconLight = selectedClubIconLight
                                    myAllShot.clubIconDark = selectedClubIconDark

                                    //Intersection code
                                    if (courseCurrentHoleIndex < GlobalParams.centralPathList.size) {
                                        val intersectResult = Intersection().getIntersection(
                                            GlobalParams.centralPathList[courseCurrentHoleIndex] as String,
                                            LatLng(
                                                currentLocation!!.latitude,
                                                currentLocation!!.longitude
                                            ),
                                            LatLng(
                                                GlobalParams.courseDetailsModel.autoHoleTeeBoxLocationList1?.get(courseCurrentHoleIndex)?.lat!!,
                                                GlobalParams.courseDetailsModel.autoHoleTeeBoxLocationList1?.get(courseCurrentHoleIndex)?.lng!!
                                            )
                                        )
                                        myAllShot.side = intersectResult.side

                                        myAllShot.centerIntersectDistance = intersectResult.distance

                                        myAllShot.intersectionLat = intersectResult.intersectionLatLng.lat
                                        myAllShot.intersectionLng = intersectResult.intersectionLatLng.lng
                                    }
                                    //Intersection ends
                                    if (distanceBetween > 0) {
                                        realmDataBaseProvider?.insertClub(myAllShot)
                                    } else {
                                        showToast(
                                            GlobalParams.languageModel?.you_cant_log_0_track_distance
                                            ?: "You can't log 0 track distance"
                                        )
                                    }
                                } else {
                                    golfClubModel?.let { addClubData(it) }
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
                            // Outside the course the shot is not logged. The shortcut returns to
                            // the distances view in tag 0, the same state rlDistances sets up.
                            showToast(
                                GlobalParams.languageModel?.your_location_is_outside_of_the_course ?: "Your location is outside of the course"
                            )
                            golfClubModel?.let { addClubData(it) }
                            btnShortcutTrack?.text = GlobalParams.languageModel?.track
                            selectClubViewPager?.visibility = View.GONE
                            llDistances?.visibility = View.VISIBLE
                            btnShortcutTrack?.tag = 0
                        }
                    }
                }
        }
        btnShortcutReconnect?.setOnClickListener {
            // The reconnect request goes through LiveData, so observers act on it. postValue also
            // allows posting from off the main thread.
            viewerViewModel?.deviceReconnectLiveData?.postValue(ReconnectStatus.RECONNECT)

        }
        // Closing the reconnect panel re-enables the reconnect button and restores its label for
        // the next attempt.
        rlShortcutReconnectDevice?.setOnClickListener {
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
        // Clears any calibration offset and re-posts the last fix, so observers show the
        // uncorrected position at once. Calibration mode ends and sheet swiping is allowed again.
        btnCalibrate?.setOnClickListener {
            GlobalParams.offset = null
            LocationUpdateService.myLocation?.let {
                LocationUpdateService.liveData.postValue(it)
            }
            course3DViewer?.viewer?.setCalibrateToViewer(false)
            bottomSheetBehavior?.isSwipeEnabled(true)
            btnCalibrate?.visibility = View.GONE
            isCalibrate = false
        }
        btnCalibrateYes?.setOnClickListener {
            // Calibration needs a tapped point, and both the device location and the tap must lie
            // inside the course. The stored offset is then computed from the current location to
            // the tapped one.
            if (calibrateTapLocation != null &&
                isInTheCourse(
                    currentLocation?.latitude,
                    currentLocation?.longitude
                ) &&
                isInTheCourse(
                    calibrateTapLocation?.latitude,
                    calibrateTapLocation?.longitude
                )
            ) {
                GlobalParams.offset =
                    currentLocation?.let { calibrateTapLocation?.let { it1 ->
                        it.calculateOffset(
                            it1
                        )
                    } }
                // Re-posting the last known location lets observers apply the new offset straight
                // away rather than waiting for the next fix.
                LocationUpdateService.myLocation?.let {
                    LocationUpdateService.liveData.postValue(it)
                }
                bottomSheetBehavior?.isSwipeEnabled(true)
                btnCalibrate?.visibility = View.VISIBLE
                clCalibrate?.visibility = View.GONE
                course3DViewer?.viewer?.setCalibrateToViewer(false)
                isCalibrate = false
            } else {
                // The toast tells the two failures apart: a missing tap versus a point outside the
                // course.
                if (calibrateTapLocation != null)
                    showToast(
                        GlobalParams.languageModel?.your_location_is_outside_of_the_course ?: "",
                        true
                    )
                else
                    showToast("Tap Location is Empty.")
            }
        }
        // Declining leaves GlobalParams.offset untouched and only leaves calibration mode.
        btnCalibrateNo?.setOnClickListener {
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
        // Tapping the front/centre/back distances opens menu 0 in the expanded sheet, but only
        // with an active subscription.
        viewFrontCenterBack?.setOnClickListener {
            if (GlobalParams.courseDetailsModel.isSubscriptionAvailable) {
                selectMenu(0)
                bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }

    }

    /**
     * A function that manages the command action of a widget.
     * @param type it is parameter of WidgetEnum type.
     */
    private fun selectWidget(type: WidgetEnum) {
        when (type) {
            WidgetEnum.reset -> {
                // Reset toggles the camera. From the whole-hole or green view it starts the
                // flyover and shows its controls. From any other mode it returns to the whole-hole
                // view and hides the flyover bar.
                if (course3DViewer?.viewer?.navigationMode == Course3DRendererBase.NavigationMode.OverallHole3 || course3DViewer?.viewer?.navigationMode == Course3DRendererBase.NavigationMode.GreenView) {
                    isGreenViewEnabled = false
                    course3DViewer?.viewer?.navigationMode =
                        Course3DRendererBase.NavigationMode.Flyover
                    ivPauseFlyOver?.setImageResource(R.drawable.pause_button)
                    ivReloadFlyOver?.show()
                    ivPauseFlyOver?.show()
                    llFlyOver?.show()
                } else {
                    course3DViewer?.viewer?.navigationMode =
                        Course3DRendererBase.NavigationMode.OverallHole3
                    ivPauseFlyOver?.setImageResource(R.drawable.pause_button)
                    llFlyOver?.gone()
                }
            }
            WidgetEnum.score -> {
                // Every panel widget runs reset first. That changes the camera mode too, so
                // opening a panel during the flyover also stops it.
                selectWidget(WidgetEnum.reset)
                clScoreSection?.show()
                rlCrossScore?.show()
                isScoreSectionOpened = true
            }
            WidgetEnum.fit -> {
                // The toggle follows isGreenViewEnabled, not the viewer's current mode. Reset
                // clears the flag only when it leaves green view for the flyover.
                if (!isGreenViewEnabled) {
                    course3DViewer?.viewer?.navigationMode =
                        Course3DRendererBase.NavigationMode.GreenView
                    isGreenViewEnabled = true
                    // The flyover bar stays visible in green view, but its pause and reload
                    // buttons are hidden.
                    llFlyOver?.show()
                    ivReloadFlyOver?.gone()
                    ivPauseFlyOver?.gone()
                } else {
                    isGreenViewEnabled = false
                    llFlyOver?.gone()
                    course3DViewer?.viewer?.navigationMode =
                        Course3DRendererBase.NavigationMode.OverallHole3
                }
            }
            WidgetEnum.leaderboard -> {
                selectWidget(WidgetEnum.reset)
                clLeaderBoardSection?.visibility = View.VISIBLE
                rlLeaderBoardCross?.visibility = View.VISIBLE
                llLeaderBordType?.visibility = View.VISIBLE
                btnViewAll?.visibility = View.VISIBLE
            }
            WidgetEnum.trueDistance -> {
                selectWidget(WidgetEnum.reset)
                clTrueDistanceWidget.show()
                rlCrossTrueDistanceWidget.show()
            }
            WidgetEnum.scorecard -> {
                selectWidget(WidgetEnum.reset)
                clScorecardSection?.visibility = View.VISIBLE
                btnViewAllScorecard?.visibility = View.VISIBLE
                rlCrossScorecard?.visibility = View.VISIBLE
                rgScorecardHoleType?.visibility = View.VISIBLE
            }
            WidgetEnum.calibrate -> {
                // Each tap flips calibration. The same flag is then passed to the viewer below.
                isCalibrate = !isCalibrate
                btnCalibrate?.visibility = View.GONE
                clCalibrate?.visibility = View.GONE
                // With the offset cleared, the last known location is posted again so observers
                // recompute from the raw position. Nothing is posted when no location is known
                // yet.
                GlobalParams.offset = null
                val location = LocationUpdateService.myLocation
                if (location != null) {
                    LocationUpdateService.liveData.postValue(location)
                }
                bottomSheetBehavior?.isSwipeEnabled(true)
                course3DViewer?.viewer?.setCalibrateToViewer(isCalibrate)
            }
            WidgetEnum.editWidgets -> {
                val onChanged: (ArrayList<EditWidgets>) -> Unit = {

                    val uploadItem = JsonObject()
                    val itemList = JsonArray()

                    for (item in it) {
                        // Gson stores a null slug as JSON null, so the uploaded array keeps one
                        // element per widget.
                        itemList.add(item.slug?.name)
                    }

                    uploadItem.add("moduler_widget", itemList)
                    userProfileUpdateWithOutProgressBar(jsonObject = uploadItem)
                    drawerItemList = it
                    drawerItemList.add(
                        EditWidgets(
                            R.drawable.ic_edit,
                            GlobalParams.languageModel?.edit_widgets ?: "EDIT WIDGETS",
                            WidgetEnum.editWidgets
                        )
                    )
                    val isRotationValue = imgArrow?.rotation?.toInt() == 0
                    if (isRotationValue) {
                        // The edit entry was appended after the upload, so it is never saved but
                        // always ends the drawer list. When the arrow's rotation is 0 the drawer
                        // gets 2, otherwise the full count including that entry.
                        leftSideDrawer(2)
                    } else {
                        leftSideDrawer(drawerItemList.size)
                    }
                }
                // The fragment receives the chosen widgets without the edit entry. The callback
                // adds it back.
                val finalFilteredList = ArrayList<EditWidgets>().apply {
                    addAll(drawerItemList.filter { it.slug != WidgetEnum.editWidgets })
                }
                // Widgets that are available but not yet in the drawer
                val widgetList = GlobalParams.languageModel?.listOfWidget(
                    GlobalParams.userSettingModel.isLeaderBoardWidget
                )?.filter { widgets -> !drawerItemList.any { it.slug == widgets.slug } } as ArrayList<EditWidgets>
                // The fragment is built anew on every tap and shown with an empty tag.
                editWidgets = EditWidgetsFragment(onChanged, finalFilteredList, widgetList)
                editWidgets?.show(supportFragmentManager, "")
            }
            WidgetEnum.hideScoreSection -> {
                clScoreSection?.visibility = View.GONE
                rlCrossScore?.visibility = View.GONE
                isScoreSectionOpened = false
                clLeaderBoardSection?.visibility = View.GONE
                rlLeaderBoardCross?.visibility = View.GONE
                llLeaderBordType?.visibility = View.GONE
                btnViewAll?.visibility = View.GONE
                clScorecardSection?.visibility = View.GONE
                btnViewAllScorecard?.visibility = View.GONE
                rlCrossScorecard?.visibility = View.GONE
                rgScorecardHoleType?.visibility = View.GONE
                clTrueDistanceWidget.gone()
                rlCrossTrueDistanceWidget.gone()
                // The divider colour is reset only when true distance is off. isDarkMode values
                // other than 0, 1 or 2 leave it unchanged.
                if (!GlobalParams.userSettingModel.isEnableTrueDistance)
                    when (GlobalParams.courseDetailsModel.isDarkMode) {
                        0 -> viewFrontCenterBack?.setBackgroundColor(getColor(R.color.c_1A))
                        1 -> viewFrontCenterBack?.setBackgroundColor(getColor(R.color.c_F3))
                        2 -> viewFrontCenterBack?.setBackgroundColor(getColor(R.color.c_FF))
                    }
            }
            else -> {

            }
        }
    }

    /**
     * Sends the current user's stored round, marked finished, and ends the round only after a 200
     * response.
     */
    private fun endRoundApiCall() {
        try {
            progressBar?.show()
            var time = System.currentTimeMillis()
            // With no round creation time, the elapsed time is measured from 0.
            var minute = time - (realmRoundDetailsModel?.roundCreatedTimeMillis ?: 0L)
            // TimeUnit.convert truncates, so 5,400,000 ms gives 90 minutes and 119,999 ms gives 1.
            var totalMinute = TimeUnit.MINUTES.convert(minute, TimeUnit.MILLISECONDS)
            var realmJson =
                realmDataBaseProvider?.getCurrentUserRoundDetails(GlobalParams.courseDetailsModel.userId)
                    ?.toJson()
            // finishScorecard and totalTime are added to the stored round before it is sent.
            realmJson?.addProperty("finishScorecard", true)
            realmJson?.addProperty("totalTime", totalMinute.toInt())

            // The multiple-round endpoint takes a list, so the single round is sent as {"data":
            // [round]}.
            var array = JsonArray()
            array.add(realmJson)
            var jsonMain = JsonObject()
            jsonMain.add("data", array)
            Log.d("realmJson", realmJson.toString())
            CustomApiCallWithHeader(
                this,
                "https://api.example/api/user-golf-round/multiple-round",
                jsonMain,
                GlobalParams.courseDetailsModel?.accessToken,
                CustomApiCallWithHeader.RESTActions.POST,
                object : CustomApiCallWithHeader.ResponseCallback {
                    override fun onSuccess(response: String, statusCode: Int) {
                        // Only 200 counts as saved; any other status, including other 2xx codes,
                        // shows unable_to_save and leaves the round open.
                        if (statusCode == 200) {
                            progressBar?.dismiss()
                            this@CourseMapActivity.showToast(
                                GlobalParams.languageModel?.round_end_successfully!!
                            )
                            // The || short-circuits: showPostRoundDialog is not called when
                            // showSurveyDialog returns true. The extra true, false arguments are
                            // passed whenever either dialog is to be shown.
                            if (showSurveyDialog() || showPostRoundDialog()) {
                                onRoundEnding(GlobalParams.courseDetailsModel.roundId, true, false)
                            } else {
                                onRoundEnding(GlobalParams.courseDetailsModel.roundId)
                            }
                        } else {
                            progressBar?.dismiss()
                            this@CourseMapActivity.showToast(
                                GlobalParams.languageModel?.unable_to_save!!
                            )
                        }
                    }

                    override fun onFailure(e: Exception) {
                        progressBar?.dismiss()
                        this@CourseMapActivity.showToast(
                            GlobalParams.languageModel?.unable_to_save!!
                        )
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Posts a caller-built group end-round body to the given endpoint, then ends the group or
     * member round depending on is_creator.
     */
    private fun multiUserEndRoundApiCall(obj: JsonObject, endPoint: String) {
        try {
            progressBar?.show()
            CustomApiCallWithHeader(
                this,
                endPoint,
                obj,
                GlobalParams.courseDetailsModel?.accessToken,
                CustomApiCallWithHeader.RESTActions.POST,
                object : CustomApiCallWithHeader.ResponseCallback {
                    override fun onSuccess(response: String, statusCode: Int) {
                        if (statusCode == 200) {
                            // Socket listeners are removed before the disconnect, and only once
                            // the server has accepted the end of the round.
                            offSocket()
                            SocketManager.disconnect()
                            progressBar?.dismiss()
                            if (showSurveyDialog() || showPostRoundDialog()) {
                                // The creator ends the whole group round; any other player ends
                                // only their own part of it.
                                if (GlobalParams.courseDetailsModel.is_creator) {
                                    this@CourseMapActivity.showToast(
                                        GlobalParams.languageModel?.game_end_successfully!!
                                    )
                                    // With no teamId, no group ending call is made, though the
                                    // progress dialog is already dismissed.
                                    GlobalParams.courseDetailsModel.teamId?.let {
                                        onGroupEndRound(
                                            it,
                                            true,
                                            false
                                        )
                                    }
                                } else {
                                    this@CourseMapActivity.showToast(
                                        GlobalParams.languageModel?.round_end_successfully!!
                                    )
                                    GlobalParams.courseDetailsModel.teamId?.let {
                                        onGroupCandidateEndRound(
                                            it,
                                            true,
                                            false
                                        )
                                    }
                                }
                            } else {
                                if (GlobalParams.courseDetailsModel.is_creator) {
                                    GlobalParams.courseDetailsModel.teamId?.let {
                                        onGroupEndRound(it)
                                    }
                                } else {
                                    GlobalParams.courseDetailsModel.teamId?.let {
                                        onGroupCandidateEndRound(it)
                                    }
                                }
                            }
                        } else {
                            progressBar?.dismiss()
                            this@CourseMapActivity.showToast(
                                GlobalParams.languageModel?.unable_to_save!!
                            )
                        }
                    }

                    override fun onFailure(e: Exception) {
                        progressBar?.dismiss()
                        this@CourseMapActivity.showToast(
                            GlobalParams.languageModel?.unable_to_save!!
                        )
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Restores the stored round matching the saved round id before loading the profile, or closes
     * the screen if it cannot be found.
     */
    private fun userPreviousRoundApiCall() {
        if (isPreviousRoundAvailable) {
            val roundList = realmDataBaseProvider?.getAllRoundDetails()
            if (!roundList.isNullOrEmpty()) {
                // A missing stored round id becomes the empty string, which the next check treats
                // as no round to resume.
                GlobalParams.courseDetailsModel.roundId = PrefUtils().getRoundId(this) ?: ""
                if (GlobalParams.courseDetailsModel.roundId != "") {
                    try {
                        realmRoundDetailsModel =
                            roundList.single { it._id == GlobalParams.courseDetailsModel.roundId }
                        userProfileApiCall()
                    } catch (e: Exception) {
                        progressBar?.dismiss()
                        e.printStackTrace()
                        showToast(
                            GlobalParams.languageModel?.unable_to_load ?: "Unable to find round"
                        )
                        finish()
                    }
                } else {
                    progressBar?.dismiss()
                    showToast(
                        GlobalParams.languageModel?.unable_to_load ?: "Unable to find round"
                    )
                    finish()
                }
            } else {
                // With no stored rounds, the flag is cleared and the screen loads as a fresh
                // round.
                isPreviousRoundAvailable = false
                userProfileApiCall()
            }
        } else {
            userProfileApiCall()
        }
    }

    private fun userProfileApiCall() {
        try{
            val requestBody = JsonObject()
            CustomApiCallWithHeader(
                this,
                "https://api.service.example/api/user-details",
                requestBody,
                GlobalParams.courseDetailsModel.accessToken,
                CustomApiCallWithHeader.RESTActions.GET,
                object : CustomApiCallWithHeader.ResponseCallback {
                    override fun onSuccess(response: String, statusCode: Int) {
                        // A non-200 status is handled the same way as a transport failure: the
                        // progress dialog is dismissed, a toast is shown and the activity
                        // finishes.
                        if (statusCode == 200) {
                            try {

                                // Runs first because addDataToWidget reads the
                                // userProfileResponseModel field directly.
                                userProfileResponseModel = MyUtils().getObjectFromJson(response, UserProfileResponseModel::class.java)

                                //Add the Find Device sound URL and its file name to the soundUrl list
                                userProfileResponseModel?.data?.settings?.find_device_sound_url?.let {
                                    // Keeps the text after the last slash as the file name. For
                                    // example, "a/b/beep.mp3" gives "beep.mp3", and a URL with no
                                    // slash is used whole.
                                    val soundName = it.split("/").last()
                                    soundUrlList.add(
                                        Pair(
                                            it,
                                            soundName
                                        )
                                    )

                                    //Also set the sound name to the device models
                                    GlobalParams.mPlayerPlusDevice?.soundName = soundName
                                    GlobalParams.mPlayerPlus2Device?.soundName = soundName
                                    GlobalParams.mPlayerGoDevice?.soundName = soundName
                                }

                                //To check if PlayerGO device has to visible to user or not
                                GlobalParams.courseDetailsModel.isPlayerGoVisible =
                                    userProfileResponseModel?.data?.controls?.display_player_go?.lowercase() == "yes"

                                userProfileResponseModel?.data?.selected_golfclub_ids?.let {
                                    if (it.isNotEmpty()) {
                                        // Appends rather than replaces, so every successful
                                        // profile response adds its clubs to the list again.
                                        clubSuggestionList.addAll(
                                            userProfileResponseModel?.data?.selected_golfclub_ids
                                                ?: listOf()
                                        )
                                    }
                                }

                                setUpUIAccordingToMode(userProfileResponseModel?.data?.personalize_experince ?: "")

                                // If the parsed model is null, this throws. The catch below then
                                // closes the activity, but only after setUpUIAccordingToMode has
                                // already run.
                                setGlobalUserSettings(userProfileResponseModel!!)

                                viewerViewModel?.profileSetUpLiveData?.postValue(userProfileResponseModel)

                                clubDetailsApiCall()
                                callCourseScoreCardDetailsApi()

                                callGpsDetailsApi()
                                callGpsVectorDetailsAPI()
                                callElevationDetailsApi()
                                addDataToWidget()
                            } catch (e: Exception) {
                                e.printStackTrace()
                                Log.e("Unable to fetch profile", response.toString())

                                progressBar?.dismiss()

                                // Falls back to English text when no language model is loaded.
                                showToast(GlobalParams.languageModel?.fail_to_fetch_profile?:"Unable to fetch profile")

                                finish()
                            }

                        } else {
                            Log.e("Unable to fetch profile", response.toString())
                            progressBar?.dismiss()
                            showToast(GlobalParams.languageModel?.fail_to_fetch_profile?:"Unable to fetch profile")

                            finish()
                        }
                    }

                    override fun onFailure(e: Exception) {
                        progressBar?.dismiss()

                        showToast(GlobalParams.languageModel?.fail_to_fetch_profile?:"Unable to fetch profile")

                        finish()
                    }
                })
        } catch (e: Exception) {
            // Runs if building the request throws before any callback. The activity closes without
            // a toast.
            finish()
            e.printStackTrace()
        }
    }

    private fun addDataToWidget() {
        // With no moduler_widget the method returns here. The drawer list stays empty,
        // leftSideDrawer is not called and no score popup appears.
        val modulerWidget = userProfileResponseModel?.data?.moduler_widget ?: return
        modulerWidget.forEach {
            // WidgetEnum.valueOf throws IllegalArgumentException for any slug not in the enum.
            // That exception reaches the catch in onSuccess, which dismisses the progress dialog,
            // shows a toast and finishes the activity.
            when (WidgetEnum.valueOf(it!!)) {
                WidgetEnum.leaderboard -> {
                    // The leaderboard entry is added only when the user setting allows it. A
                    // configured slug can therefore be dropped here.
                    if(GlobalParams.userSettingModel.isLeaderBoardWidget)
                        drawerItemList.add(
                            EditWidgets(
                                R.drawable.leaderboard_svg,
                                (GlobalParams.languageModel?.leaderboard?:"Leaderboard").uppercase(),
                                WidgetEnum.leaderboard
                            )
                        )
                }

                WidgetEnum.score -> {
                    drawerItemList.add(
                        EditWidgets(
                            R.drawable.score_svg,
                            (GlobalParams.languageModel?.score?:"Score").uppercase(),
                            WidgetEnum.score
                        )
                    )
                }

                WidgetEnum.greenView -> {
                    drawerItemList.add(
                        EditWidgets(
                            R.drawable.ic_greenview,
                            (GlobalParams.languageModel?.green_view?:"Green View").uppercase(),
                            WidgetEnum.greenView
                        )
                    )

                }

                WidgetEnum.scorecard -> {
                    drawerItemList.add(
                        EditWidgets(
                            R.drawable.scorecard_svg,
                            (GlobalParams.languageModel?.scorecard?:"Scorecard").uppercase(),
                            WidgetEnum.scorecard
                        )
                    )
                }

                WidgetEnum.flyover -> {
                    drawerItemList.add(
                        EditWidgets(
                            R.drawable.ic_flyover,
                            (GlobalParams.languageModel?.flyover?:"Flyover").uppercase(),
                            WidgetEnum.flyover
                        )
                    )
                }

                else -> {}
            }
        }

        //Default case if no widget was added from moduler_widget
        if(drawerItemList.isEmpty()){
            // Reached only when no slug produced an entry. Leaderboard and score become the
            // default pair.
            drawerItemList.add(
                EditWidgets(
                    R.drawable.leaderboard_svg,
                    GlobalParams.languageModel?.leaderboard?:"Leaderboard",
                    WidgetEnum.leaderboard
                )
            )

            drawerItemList.add(
                EditWidgets(
                    R.drawable.score_svg,
                    GlobalParams.languageModel?.score?:"Score",
                    WidgetEnum.score
                )
            )
        }
        else if(drawerItemList.size==1){
            //Add the first default widget that is not already in the list
            val list = GlobalParams.languageModel?.listOfWidget(
                GlobalParams.userSettingModel.isLeaderBoardWidget,
                trueDistance = true
            )

            // If languageModel is null, this throws and the activity finishes through the same
            // catch. Only the first widget not already listed is added, so a single configured
            // widget gets exactly one companion.
            for (widget in list!!) {
                if (!drawerItemList.contains(widget)) {
                    drawerItemList.add(widget)
                    break
                }
            }
        }

        // The edit entry is appended after all other widgets, so it is always the last item in the
        // drawer.
        drawerItemList.add(
            EditWidgets(
                R.drawable.ic_edit,
                (GlobalParams.languageModel?.edit_widgets?:"EDIT WIDGETS").uppercase(),
                WidgetEnum.editWidgets
            )
        )

        leftSideDrawer(2)

        //If widget score is selected and a subscription is available then show score popup
        if(drawerItemList.firstOrNull{it.slug == WidgetEnum.score}!=null && GlobalParams.courseDetailsModel.isSubscriptionAvailable)
            showScorePopUp()
    }

    /**
     * Function to show Score pop up
     */
    private fun showScorePopUp(){
        //Show the score section and hide the leaderboard and scorecard sections
        clScoreSection?.visibility = View.VISIBLE
        rlCrossScore?.visibility = View.VISIBLE
        clLeaderBoardSection?.visibility = View.GONE
        rlLeaderBoardCross?.visibility = View.GONE
        llLeaderBordType?.visibility = View.GONE
        btnViewAll?.visibility = View.GONE
        clScorecardSection?.visibility = View.GONE
        btnViewAllScorecard?.visibility = View.GONE
        rlCrossScorecard?.visibility = View.GONE
        rgScorecardHoleType?.visibility = View.GONE
        // Marks the score section as the visible one. Leaderboard and scorecard controls are
        // hidden above, so only one section shows at a time.
        isScoreSectionOpened = true
    }

    /**
     * Keeps the course viewer mode, the settings drawer controls and the profile-update requests that
     * feed viewerViewModel and GlobalParams.
     */
    /**
     * Any mode other than "dark_mode" or "light_mode", including an empty string, falls back to
     * classic. Exactly one of the three radio images ends up selected.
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

    private fun userProfileUpdate(jsonObject: JsonObject) {
        try {

            // Every outcome below (200, any other status, or failure) dismisses this dialog, so a
            // new path must dismiss it too.
            progressBar?.show()

            CustomApiCallWithHeader(
                this@CourseMapActivity,
                "https://api.course-viewer.example/api/user/update-profile",
                jsonObject,
                GlobalParams.courseDetailsModel.accessToken,
                RESTActions.POST,
                object :
                    ResponseCallback {
                    override fun onSuccess(response: String, statusCode: Int) {
                        if (statusCode == 200) {
                            userProfileResponseModel = MyUtils().getObjectFromJson(
                                response,
                                UserProfileResponseModel::class.java
                            )
                            // Observers get the freshly parsed model before the drawer closes and
                            // the survey controls are updated.
                            viewerViewModel?.profileSetUpLiveData?.postValue(userProfileResponseModel)
                            progressBar?.dismiss()
                            drawerLayout?.closeDrawer(GravityCompat.START)
                            // A null at any level or any value other than "yes" (case ignored)
                            // counts as disabled. For example, "YES" enables it.
                            val enablePostRoundSurvey =
                                userProfileResponseModel?.data?.controls?.enable_post_round_survey?.equals(
                                    "yes",
                                    ignoreCase = true
                                ) == true
                            // The survey row and its divider are always shown or hidden together.
                            if (enablePostRoundSurvey) {
                                clPostRoundSurvey.visibility = View.VISIBLE
                                viewLastDivider2.visibility = View.VISIBLE
                            } else {
                                clPostRoundSurvey.visibility = View.GONE
                                viewLastDivider2.visibility = View.GONE
                            }
                            val surveyPopup =
                                userProfileResponseModel?.data?.customize_settings?.survey_popup == true
                            switchPostRoundSurvey.isChecked = surveyPopup
                            // The survey is shown only when it is enabled and the user turned the popup on
                            GlobalParams.userSettingModel.isSurveyShow =
                                enablePostRoundSurvey && surveyPopup
                        } else {
                            // On a non-200 status the previous model, possibly null, is posted
                            // again so observers still get a value and can restore their state.
                            viewerViewModel?.profileSetUpLiveData?.postValue(
                                userProfileResponseModel
                            )
                            progressBar?.dismiss()
                            this@CourseMapActivity.showToast(
                                GlobalParams.languageModel?.unable_to_update_profile!!
                            )
                            // The switch is turned off whenever the update does not succeed,
                            // whatever it showed before.
                            switchPostRoundSurvey.isChecked = false
                        }

                    }

                    override fun onFailure(e: Exception) {
                        // Same handling as a non-200 status: repost the last model, dismiss, toast
                        // and turn the switch off.
                        viewerViewModel?.profileSetUpLiveData?.postValue(userProfileResponseModel)
                        progressBar?.dismiss()
                        this@CourseMapActivity.showToast(
                            GlobalParams.languageModel?.unable_to_update_profile!!
                        )
                        switchPostRoundSurvey.isChecked = false

                    }

                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun trueDistanceFrontCenterBackUiSet() {
        // Both the per-user and the global true-distance flags must be on. If either is off, the
        // colours come from the course's isDarkMode value.
        if (GlobalParams.userSettingModel.isEnableTrueDistance && GlobalParams.userSettingModel.isEnableGlobalTrueDistance) {

            viewNotch?.setBackgroundColor(getColor(R.color.c_FF_10))
            viewCenterBack?.setBackgroundColor(getColor(R.color.c_FF_10))
            viewFontCenter?.setBackgroundColor(getColor(R.color.c_FF_10))
            viewFrontCenterBack?.setBackgroundColor(getColor(R.color.blue))
            frontText.setTextColor(getColor(R.color.c_FF))
            middleText.setTextColor(getColor(R.color.c_FF))
            backText.setTextColor(getColor(R.color.c_FF))

            tvFront?.setTextColor(getColor(R.color.c_FF))
            tvBack?.setTextColor(getColor(R.color.c_FF))
            tvCenter?.setTextColor(getColor(R.color.c_FF))
            tvUnitSmallMiddle?.setTextColor(getColor(R.color.c_FF))

        } else {
            // These three separators get the same colour for every isDarkMode value.
            viewNotch?.setBackgroundColor(getColor(R.color.c_36))
            viewCenterBack?.setBackgroundColor(getColor(R.color.c_36))
            viewFontCenter?.setBackgroundColor(getColor(R.color.c_36))

            // Only 0, 1 and 2 are handled. Any other value leaves the panel background and the
            // text colours as they were.
            when (GlobalParams.courseDetailsModel.isDarkMode) {
                // Values 1 and 2 both use black text and differ only in panel background. Value 0
                // uses light text on a dark panel.
                1 -> {
                    viewFrontCenterBack?.setBackgroundColor(getColor(R.color.c_F3))
                    frontText.setTextColor(getColor(R.color.black))
                    middleText.setTextColor(getColor(R.color.black))
                    backText.setTextColor(getColor(R.color.black))

                    tvFront?.setTextColor(getColor(R.color.black))
                    tvBack?.setTextColor(getColor(R.color.black))
                    tvCenter?.setTextColor(getColor(R.color.black))
                    tvUnitSmallMiddle?.setTextColor(getColor(R.color.black))

                }

                2 -> {
                    viewFrontCenterBack?.setBackgroundColor(getColor(R.color.c_FF))
                    frontText.setTextColor(getColor(R.color.black))
                    middleText.setTextColor(getColor(R.color.black))
                    backText.setTextColor(getColor(R.color.black))

                    tvFront?.setTextColor(getColor(R.color.black))
                    tvBack?.setTextColor(getColor(R.color.black))
                    tvCenter?.setTextColor(getColor(R.color.black))
                    tvUnitSmallMiddle?.setTextColor(getColor(R.color.black))

                }

                0 -> {
                    viewFrontCenterBack?.setBackgroundColor(getColor(R.color.c_1A))
                    frontText.setTextColor(getColor(R.color.c_FF))
                    middleText.setTextColor(getColor(R.color.c_FF))
                    backText.setTextColor(getColor(R.color.c_FF))

                    tvFront?.setTextColor(getColor(R.color.c_FF))
                    tvBack?.setTextColor(getColor(R.color.c_FF))
                    tvCenter?.setTextColor(getColor(R.color.c_FF))
                    tvUnitSmallMiddle?.setTextColor(getColor(R.color.c_FF))

                }
            }

        }
    }

    /**
     * Silent variant: it only replaces userProfileResponseModel on a 200 response. It shows no
     * dialog, posts nothing to viewerViewModel, changes no views and ignores failures.
     */
    private fun userProfileUpdateWithOutProgressBar(jsonObject: JsonObject) {
        try {

            CustomApiCallWithHeader(
                this@CourseMapActivity,
                "https://api.course-viewer.example/api/user/update-profile",
                jsonObject,
                GlobalParams.courseDetailsModel.accessToken,
                RESTActions.POST,
                object :
                    ResponseCallback {
                    override fun onSuccess(response: String, statusCode: Int) {
                        // On a non-200 status the last stored model is kept.
                        if (statusCode == 200) {
                            userProfileResponseModel = MyUtils().getObjectFromJson(
                                response,
                                UserProfileResponseModel::class.java
                            )
                        }
                    }

                    override fun onFailure(e: Exception) {

                    }

                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Applies the user settings from the server's profile response to the global settings
     * and to the settings screen.
     * @param userProfileResponseModel User Profile Response
     * */
    private fun setGlobalUserSettings(userProfileResponseModel: UserProfileResponseModel?) {
        userProfileResponseModel?.let {
            GlobalParams.userSettingModel.isEnableGlobalTrueDistance =
                it.data.enable_true_distance == true
            GlobalParams.userSettingModel.isEmailExist = it.data.email.isNotEmpty()
            GlobalParams.userSettingModel.metrics = it.data.customize_settings.metrics
            // The double-bang throws if the profile carries no metrics value, so that value must
            // be present before the device unit is set from it.
            GlobalParams.mPlayerGoDevice?.deviceUnit = GlobalParams.userSettingModel.metrics!!
            GlobalParams.userSettingModel.activeSlope =
                it.data.customize_settings.active_slope
            GlobalParams.userSettingModel.approachAssist =
                it.data.customize_settings.approach_assist
            GlobalParams.userSettingModel.clubSuggestion =
                it.data.customize_settings.club_suggestion
            GlobalParams.userSettingModel.viewerMode = it.data.personalize_experince
            GlobalParams.userSettingModel.scoreDisplay =
                it.data.customize_settings.score_suggestion
            GlobalParams.userSettingModel.flyoverWidget =
                it.data.customize_settings.flyover_suggestion
            GlobalParams.userSettingModel.isEnableTrueDistance =
                it.data.customize_settings.true_distance
            GlobalParams.userSettingModel.dynamicShortcuts =
                it.data.customize_settings.dynamic_shortcut
            GlobalParams.userSettingModel.autoHoleAdvance =
                it.data.customize_settings.auto_hole
            GlobalParams.userSettingModel.scoreIndicator =
                it.data.customize_settings.score_indicator
            GlobalParams.userSettingModel.postRoundEmail = it.data.customize_settings.post_round_email
            // Matching is case-insensitive, so "YES" also counts as "yes". A null or any other
            // value hides the survey row.
            val showSurvey = it.data.controls.enable_post_round_survey?.equals("yes",true) == true
            if (showSurvey) {
                clPostRoundSurvey.visibility = View.VISIBLE
                viewLastDivider2.visibility = View.VISIBLE
            } else {
                clPostRoundSurvey.visibility = View.GONE
                viewLastDivider2.visibility = View.GONE
            }
            val isActive = it.data.customize_settings.survey_popup
            switchPostRoundSurvey.isChecked = isActive
            // The survey shows only when the server control allows it and the user's own
            // survey_popup setting is also on.
            GlobalParams.userSettingModel.isSurveyShow = showSurvey && isActive
            GlobalParams.userSettingModel.isPostRoundShow =
                it.data.controls.post_round_email_analytics?.equals("yes",true)==true
            // The leaderboard widget stays off for combined courses, whatever the server control
            // says.
            GlobalParams.userSettingModel.isLeaderBoardWidget =
                it.data.controls.display_leaderboard_widget?.equals("yes",true)==true &&
                        !GlobalParams.courseDetailsModel.isCombine
            isAutoAdvancedEnable = GlobalParams.userSettingModel.autoHoleAdvance
            GlobalParams.userSettingModel.view3D =
                it.data.customize_settings.view_3D
            GlobalParams.userSettingModel.language = it.data.language

            // Only the exact string "meters" selects meters. Null or any other value falls back to
            // yards.
            if (GlobalParams.userSettingModel.metrics == "meters") {
                rgMetrics.check(R.id.rd_meter)
            } else {
                rgMetrics.check(R.id.rd_yds)
            }

            // This block only turns switches on, never off, so a switch that is already checked
            // stays checked when its setting is false. The double-bang requires approachAssist to
            // be non-null.
            if (GlobalParams.userSettingModel.approachAssist!!) {
                approachAssistSwitch.isChecked = true
            }
            // On USGA courses club suggestion is forced to false in the global model too, not just
            // hidden in the UI.
            if (GlobalParams.userSettingModel.clubSuggestion == true
                && !GlobalParams.courseDetailsModel.USGA
            ) {
                clubSuggestionSwitch.isChecked = true

            }else{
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
            clWidget?.visibility = View.VISIBLE

            // if Course Is USGA
            if (GlobalParams.courseDetailsModel.USGA) {
                clClubSuggestion?.alpha = 0.5F
                clubSuggestionSwitch.isClickable = false
                clubSuggestionSwitch.isEnabled = false
                clubSuggestionSwitch.isChecked = false

            }
            // Both the user's true distance choice and the account-level flag must be on for the
            // switch to start checked.
            if (GlobalParams.userSettingModel.isEnableTrueDistance &&
                GlobalParams.userSettingModel.isEnableGlobalTrueDistance
            ) {
                trueDistanceSwitch.isChecked = true
                trueDistanceFrontCenterBackUiSet()
            }

            GlobalParams.courseDetailsModel.device_sound_url =
                it.data.settings.find_device_sound_url
            GlobalParams.courseDetailsModel.player_plus_url =
                it.data.settings.player_plus_webpage_url
            GlobalParams.courseDetailsModel.ringer_url =
                it.data.settings.ringer_webpage_url
            GlobalParams.courseDetailsModel.player_go_url =
                it.data.settings.player_go_webpage_url
            GlobalParams.courseDetailsModel.playmaker_plus_url =
                it.data.settings.playmaker_plus_webpage_url
            if (userProfileResponseModel.data.enable_true_distance == false) {
                clTrueDistance?.visibility = View.GONE
                GlobalParams.userSettingModel.isEnableTrueDistance = false
                viewFrontCenterBack?.setBackgroundColor(
                    MyUtils().getColorFromTheme(
                        DatePickerPackage.context!!, R.attr.c_1A_F3_FF
                    )
                )
            } else {
                clTrueDistance?.visibility = View.VISIBLE
            }
        }
        // This runs even when the response is null, so the nav view is still wired up after a
        // failed profile load.
        initialTransition = false
        onClickNavView()
    }

    /**
     * Fetches the user's golf club list and posts it to the viewer model
     * */
    private fun clubDetailsApiCall() {
        try {
            val jsonObject = JsonObject()
            // A GET with an empty JSON body, authorised with the stored course access token.
            CustomApiCallWithHeader(
                this,
                "https://api.fairway.example/api/user/golfclub/list",
                jsonObject,
                GlobalParams.courseDetailsModel.accessToken,
                CustomApiCallWithHeader.RESTActions.GET,
                apiCalluser = object : CustomApiCallWithHeader.ResponseCallback {
                    override fun onSuccess(response: String, statusCode: Int) {
                        // Only status 200 is parsed. Any other status shows the localised "unable
                        // to load" text, or a fixed English fallback when no language model is
                        // loaded.
                        when (statusCode) {
                            200 -> {
                                golfClubModel = MyUtils().getObjectFromJson(
                                    response,
                                    GolfClubModel::class.java
                                )
                                // postValue hands the value to the main thread, so this callback
                                // may run on any thread. Nothing is posted when no view model is
                                // attached.
                                viewerViewModel?.let {
                                    it.clubUpdateLiveData?.postValue(golfClubModel)
                                }

                            }
                            else -> {
                                showToast(
                                    GlobalParams.languageModel?.unable_to_load
                                        ?: "Unable To Fetch Clubs"
                                )
                            }
                        }
                    }

                    override fun onFailure(e: Exception) {
                        // Network failures always show fixed English text and never the localised
                        // message.
                        showToast("Unable To Fetch Clubs")
                    }

                })
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * fetches the course survey and prepares the default answers for each question
     */
    private fun courseSurveyApiCall(preferredLanguage: String) {
        try {
            // Hyphens are removed from the language code, so "en-US" is sent as "enUS".
            CustomApiCallWithHeader(
                this,
                "https://api.fairway.example/api/survey-master/list?lang=" + preferredLanguage.replace(
                    "-",
                    ""
                ) + "&courseId=" + GlobalParams.courseDetailsModel.courseId,
                JsonObject(),
                GlobalParams.courseDetailsModel.accessToken,
                CustomApiCallWithHeader.RESTActions.GET,
                object : CustomApiCallWithHeader.ResponseCallback {
                    override fun onSuccess(response: String, statusCode: Int) {
                        // Responses with any status other than 200 are ignored and leave
                        // surveyDataModel unchanged.
                        if (statusCode ==200) {
                            try {
                                //bind survey data to model
                                surveyDataModel = MyUtils().getObjectFromJson(
                                    response, CourseSurveyDataModel::class.java
                                )

                                if (surveyDataModel != null) {
                                    // An empty question list clears the model as if no survey had
                                    // been returned.
                                    if ((surveyDataModel?.data?.size ?: 0) > 0) {
                                        //pre init answer data
                                        for (i in surveyDataModel?.data?.indices!!) {
                                            val answerList: ArrayList<AnswerDataModel> =
                                                ArrayList<AnswerDataModel>()

                                            //questions without answers get one empty placeholder answer
                                            val isAnswered: Boolean =
                                                surveyDataModel?.data?.get(i)?.answer != null && !surveyDataModel?.data?.get(
                                                    i
                                                )?.answer.isNullOrEmpty()
                                            if (isAnswered) {
                                                for (answer in surveyDataModel?.data?.get(i)?.answer!!) {
                                                    answerList.add(
                                                        AnswerDataModel(
                                                            answer?.option ?: "", "", false, answer?.value ?: 1.0
                                                        )
                                                    )
                                                }
                                            } else {
                                                answerList.add(
                                                    AnswerDataModel("", "", false, 0.0)
                                                )
                                            }
                                            // The answer list for question i is inserted at index
                                            // i, matching the question order.
                                            answerDataModel.add(i, answerList)
                                        }
                                    } else {
                                        surveyDataModel = null
                                    }

                                    // Setting survey_popup to false discards the survey. With no
                                    // profile, profile data or settings, the survey is kept.
                                    var defaultLanguage = false
                                    if (userProfileResponseModel != null && userProfileResponseModel!!.data!=null && userProfileResponseModel!!.data!!.customize_settings != null) {
                                        defaultLanguage =
                                            !userProfileResponseModel!!.data!!.customize_settings!!.survey_popup
                                    }
                                    if (defaultLanguage) {
                                        surveyDataModel = null
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }

                    override fun onFailure(e: Exception) {
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * uploads the course picture and deletes the local file afterwards
     */
    private fun sendCoursePictureApiCall() {
        try {
            if (file != null) {
                CustomApiCallWithMultipart(
                    this,
                    "https://api.fairway.example/api/golfcourseimage/create",
                    GlobalParams.courseDetailsModel.courseId,
                    GlobalParams.courseDetailsModel.courseName,
                    GlobalParams.userSettingModel.viewerMode,
                    file,
                    GlobalParams.courseDetailsModel.accessToken,
                    object : CustomApiCallWithMultipart.ResponseCallback {
                        override fun onSuccess(response: String, statusCode: Int) {
                            // The local file is deleted on success and on failure, so a failed
                            // upload cannot be resent from the same file.
                            file?.delete()
                        }

                        override fun onFailure(e: Exception) {
                            file?.delete()
                        }
                    })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * function to show viewer when all data is ready
     */
    private fun observeViewerResponseReady() {
        prepareObserver = Observer<Boolean> {
            // The Boolean value is ignored; each emission re-checks all four responses, so the
            // viewer loads only once the last of them has arrived.
            if (strCourseScoreCardApiResponse != null && strCourseGPSDetailsAPIResponse != null && strCourseGPSVectorDetailsApiResponse != null && elevationApiResult != null) {
                // loadDataViewer always runs on the UI thread.
                runOnUiThread {
                    try {
                        loadDataViewer()
                    } catch (e: Exception) {
                        // If the viewer cannot load, the user sees a toast, the progress dialog is
                        // closed, and the activity finishes.
                        Log.e("unable_to_load", e.message.toString())
                        showToast(
                            GlobalParams.languageModel?.unable_to_load ?: "Something went wrong!"
                        )
                        progressBar?.dismiss()
                        finish()
                        e.printStackTrace()
                    }
                }
            }
        }
        // observeForever is not tied to the lifecycle, so the observer stays registered until it
        // is removed through the stored prepareObserver.
        onPrepareViewerLiveData.observeForever(
            prepareObserver!!
        )
    }

    /**
     * builds the par and hcp lists from the scorecard and passes the par list to the device course data models
     */
    internal fun createParDataAndHcpData(selectedYardPosition: String) {
        // Only the first scorecard entry is used. "wmn" picks the women's list and any other value
        // falls back to men's. A null scorecard, empty list or null parHole makes the cast throw.
        parData = if (selectedYardPosition == "men")
            scorecardDetailsResponseModel?.menScorecardList?.get(0)?.parHole as ArrayList<Int>
        else if (selectedYardPosition == "wmn")
            scorecardDetailsResponseModel?.wmnScorecardList?.get(0)?.parHole as ArrayList<Int>
        else  //for men
            scorecardDetailsResponseModel?.menScorecardList?.get(0)?.parHole as ArrayList<Int>

        // Handicap uses the course gender rather than selectedYardPosition, so par and handicap
        // can come from different scorecard lists.
        hcpData = if (GlobalParams.courseDetailsModel.gender == "men")
            scorecardDetailsResponseModel?.menScorecardList?.get(0)?.hcpHole as ArrayList<Int>
        else if (GlobalParams.courseDetailsModel.gender == "wmn")
            scorecardDetailsResponseModel?.wmnScorecardList?.get(0)?.hcpHole as ArrayList<Int>
        else  //for men
            scorecardDetailsResponseModel?.menScorecardList?.get(0)?.hcpHole as ArrayList<Int>

        // Only the par list is passed to the device models; the handicap list stays in this
        // activity.
        if (playerPlusCourseDataModel != null) {
            playerPlusCourseDataModel?.parList = parData
        }
        if (playerPlus2CourseDataModel != null) {
            playerPlus2CourseDataModel?.parList = parData
        }
    }

    private fun loadDataViewer() {
        if (courseGpsList.isNotEmpty()) {
            // get teebox list
            addDataToTeeBoxList()
        }
        if (!strCourseGPSVectorDetailsApiResponse.isNullOrEmpty()) {
            gpsVectorModel = MyUtils().getObjectFromJson(strCourseGPSVectorDetailsApiResponse!!, GpsVectorDetailsResponseModel::class.java)
            if (gpsVectorModel?.vectorGPSObject != null) {
                // get course background list
                addDataToCourseBackgroundList()
                addDataPerimeterList()
                addDataToGreenCenterList()
                // verify the green center data
                checkingIsGreenCenterMatch()
                // get courseCentralPath list
                addDataToCourseCentralPathList()
            }
        }

        // Throws if courseId is null. The viewer reads par values by course id.
        parDataMap[GlobalParams.courseDetailsModel.courseId!!] = parData.toTypedArray()
        addMenuItemData()
        setDynamicBottomSheetPeekHeight()
        course3DViewer?.viewer?.initWithMode(getVectorObj(), false, true, parDataMap, null, this.viewerMode)
        // Elevation is only pushed when the GPS, vector and elevation strings are all present.
        if (strCourseGPSDetailsAPIResponse != null && strCourseGPSVectorDetailsApiResponse != null && strElevationJSON != null)
            course3DViewer?.viewer?.setCourseVectorElevationData(getVectorObjForCourseElevation(), true)
        var userCurrentHole = GlobalParams.courseDetailsModel.selectedHole
        // Check if its back 9 and the course has more than 9 holes.
        holeNumberIndex = if (GlobalParams.courseDetailsModel.isNineHole == true && GlobalParams.courseDetailsModel.roundType == "BACK 9" && courseGpsList.size > 9) {
            userCurrentHole - 10
        } else {
            userCurrentHole - 1
        }
        calculateClubData()
        // need to set club suggestion here
        course3DViewer?.viewer?.isApproachAssistEnabled = GlobalParams.userSettingModel.approachAssist
        course3DViewer?.viewer?.isActiveSlopEnabled = false //-- disabled for now
        course3DViewer?.viewer?.isClubSuggestionEnabled = GlobalParams.userSettingModel.clubSuggestion
        currentLocation?.let { course3DViewer?.viewer?.setCurrentLocationGPS(it, false) }
        // Only the exact value "meters" selects metric. Any other value, including null, gives
        // imperial.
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
        onClubListUpdateListener()
        // Hole numbers shown to the user are 1-based, so the index is incremented.
        addDataToHoleNumber(courseCurrentHoleIndex + 1)
        addDataToHoleView(courseGpsList.size, courseCurrentHoleIndex + 1)
        onSaveScoreListener()
        onEndRoundListener()
        onContinueRoundListener()
        initMenuViewPager()
        downloadSound(0)
        setUpPar(courseCurrentHoleIndex)
        addDataToLeaderboardTypes()
//         Calling weather API to fetch the temprature data
        if (isPreviousRoundAvailable || GlobalParams.courseDetailsModel.teamId != null) {
            if (GlobalParams.courseDetailsModel.is_group) {
                observeNewUserJoin()
                observeScoreChange()
                observeGameOver()
                onUserChangeListener()
                observeUserEndRound()
                observeContinueRound()
                observeTrailLine()
            }
            observeFleetDevices()
            bottomSheetStateCallBack()
            if (realmRoundDetailsModel != null) {
                updateUserHoleVisit(courseCurrentHoleIndex)
            }
            setUpScorecardWidget()
            setUpScoreWidgetUI()
            if (GlobalParams.userSettingModel.isEnableGlobalTrueDistance) {
                this@CourseMapActivity.course3DViewer?.viewer?.setTrueDistanceToViewer(GlobalParams.userSettingModel.isEnableTrueDistance)
                setWeatherDataToViewer(realmRoundDetailsModel)
            }
            lifecycleScope.launch {
                realmRoundDetailsModel?.let {
                    viewerViewModel?.scoreUpdateLiveData?.postValue(it)
                }
                // The score update is posted first and the hole change 50 ms later. The posting
                // order is kept by the delay.
                delay(50)
                // Throws if parData has no entry for the current hole index.
                viewerViewModel?.holeChangeLiveData?.postValue(HoleParLiveDataModel(courseCurrentHoleIndex, parData[courseCurrentHoleIndex]))
                if (GlobalParams.courseDetailsModel.teamId != null) {
                    viewerViewModel?.onNewUserAddObserver?.postValue(true)
                }
                if (GlobalParams.courseDetailsModel.isViewer) {
                    viewerViewModel?.onUserChangeLiveData?.postValue(realmRoundDetailsModel)
                }
                val lang = userProfileResponseModel?.data?.language ?: ""
                courseSurveyApiCall(lang)
                progressBar?.dismiss()
                // Set only on this path. The new-round path leaves it false here.
                isViewerLoaded = true
                delay(50)
                // The location dialog comes after the progress bar is dismissed and the viewer is
                // marked loaded.
                setUpLocationTurnOnDialog()
            }
        } else {
            WeatherProvider().processWeatherApiCall(
                ctx = this@CourseMapActivity,
                location = Location("").apply {
                    // A missing course coordinate becomes 0.0, so weather is requested for that
                    // point.
                    latitude = GlobalParams.courseDetailsModel.lat ?: 0.0
                    longitude = GlobalParams.courseDetailsModel.lng ?: 0.0
                },
                lifecycleScope = lifecycleScope
            ) { weatherApiResponseModel ->
                weatherDataModel = weatherApiResponseModel
                createRoundDetailsAPI()
            }
        }
    }

    private fun setDynamicBottomSheetPeekHeight() {
        // set peek height
        bottomSheetBehavior?.peekHeight = cardBottomSheet!!.height - clMenu!!.height
        // set viewer height
        val params = clViewer!!.layoutParams as ConstraintLayout.LayoutParams
        // The bottom margin is the peek height less 100 px. Both heights are 0 until the views
        // have been laid out, which would leave the peek at 0.
        params.setMargins(0, 0, 0, (cardBottomSheet!!.height - clMenu!!.height) - 100)
        clViewer?.layoutParams = params
    }

    private fun setCurrentHoleFirstTime() {
        var hole = GlobalParams.courseDetailsModel.selectedHole
        if (currentLocation != null && isInTheCourse(currentLocation?.latitude, currentLocation?.longitude)) {
            for (index in perimeterArrayList.indices) {
                // Only perimeters in holeStart until holeLast count. The first one that holds the
                // location and is at or after the selected hole wins. Earlier holes are skipped,
                // so a player is never moved back.
                if (currentLocation != null && isInThePerimeter(currentLocation!!.latitude, currentLocation?.longitude!!, index) && holeStart <= index && index < holeLast) {
                    if ((index + 1) >= hole) {
                        hole = index + 1
                        break
                    } else {
                        continue
                    }
                } else if (index == perimeterArrayList.lastIndex && (isTeamResume || isPreviousRoundAvailable)) {
                    val list = ArrayList<Pair<Int, Float?>>()
                    //check for nearest teebox from user current location
                    for (teeBoxIndex in teeBoxLocationList.indices) {
                        if (holeStart <= teeBoxIndex && teeBoxIndex < holeLast) {
                            val teeBoxLocation = Location("").apply {
                                // A tee box with a missing coordinate is measured from 0.0.
                                latitude = teeBoxLocationList[teeBoxIndex].lat ?: 0.0
                                longitude = teeBoxLocationList[teeBoxIndex].lng ?: 0.0
                            }
                            // The list holds at most one pair: the nearest tee box so far, as a
                            // 1-based hole number and its distance in metres.
                            if (list.isEmpty()) {
                                list.add(Pair(teeBoxIndex + 1, currentLocation?.distanceTo(teeBoxLocation)))
                            } else if (currentLocation?.distanceTo(teeBoxLocation)!! <= list[0].second!!) {
                                list[0] = Pair(teeBoxIndex + 1, currentLocation?.distanceTo(teeBoxLocation))
                            }
                        }
                    }
                    //updating hole value from teebox nearest compare
                    if (list.isNotEmpty()) {
                        hole = list[0].first
                    }
                }
            }
        }
        // Falls back to the selected hole when no perimeter or tee box matched.
        setCurrentHole(hole, true)
    }

    private fun onUnitChange() {
        // Any metrics value other than "meters", including null, shows yards.
        val unit: String = when (GlobalParams.userSettingModel?.metrics) {
            "meters" -> "M"
            else -> "Y"
        }
        tvUnitSmallMiddle?.text = unit
        tvUnitSmallFront?.text = unit
        tvUnitSmallBack?.text = unit
        tvDrivingUnit?.text = unit

        val data = realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex)
        // This is reset first so that a hole with no round data reports zero logged shots.
        totalLoggedClub = 0
        if (data != null) {
            totalLoggedClub = data.allShots?.size ?: 0
            tvDrivingDistance?.text = drivingDistance.roundToInt().toString()
        }

        // This throws if the user settings or their metrics value is null.
        GlobalParams.mPlayerGoDevice?.deviceUnit =
            GlobalParams.userSettingModel?.metrics!!

    }

    private fun checkTeeBoxIsValid() {
        if (teeBoxLocationList.isNotEmpty()) {
            // A tee box at latitude 0.0 and longitude 0.0 counts as missing. Only the first entry
            // is checked.
            if (teeBoxLocationList[0].lat == 0.0 && teeBoxLocationList[0].lng == 0.0) {
                progressBar?.dismiss()
                showToast(
                    GlobalParams.languageModel?.there_is_no_such_teeBox!!
                )
                // The map cannot open without a tee box, so the activity closes after the message.
                finish()
            }
        } else {
            progressBar?.dismiss()
            showToast(
                GlobalParams.languageModel?.there_is_no_such_teeBox!!
            )
            finish()
        }

    }

    internal fun setTeeBox() {
        // Out-of-range hole indexes leave the GPS position unchanged.
        if (courseCurrentHoleIndex < teeBoxLocationList.size && courseCurrentHoleIndex > -1) {
            val location = Location("")
            location.latitude = teeBoxLocationList[courseCurrentHoleIndex].lat ?: 0.0
            location.longitude = teeBoxLocationList[courseCurrentHoleIndex].lng ?: 0.0
            course3DViewer?.viewer?.setCurrentLocationGPS(
                location, false
            )
        }
    }

    internal fun setCurrentHole(hole: Int, isSaveScore: Boolean) {
        // The overall view is used when there is no fix or the player is outside the course.
        val isOverall = currentLocation == null || !(isInTheCourse(
            currentLocation?.latitude, currentLocation?.longitude
        ))

        // Before switching holes, the hole being left is recorded as visited, but only when saving
        // scores and its index is inside the round data.
        if (isSaveScore && realmRoundDetailsModel != null && courseCurrentHoleIndex < (realmRoundDetailsModel?.roundData?.size ?: 0)) {
            realmDataBaseProvider?.changeIsHoleVisitFromAutoHole(
                GlobalParams.courseDetailsModel.roundId,
                realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex)?._id ?: ""
            )
        }
        course3DViewer?.viewer?.setCurrentHole(
            hole,
            Course3DRendererBase.NavigationMode.OverallHole3,
            isOverall,
        GlobalParams.courseDetailsModel.teeBoxOrder, isSaveScore
        )

    }

    private fun setUpPar(holeIndex: Int) {
        tvCourseName?.text = GlobalParams.courseDetailsModel.s1
        if (GlobalParams.courseDetailsModel.s2 != null) tvCourseName1?.text =
            GlobalParams.courseDetailsModel.s2
        else {
            // A name longer than three words is split: the first three go on the first line and
            // the rest on the second. A lone "-" as the fourth word is dropped, so "Pine Valley
            // Golf - East" gives "Pine Valley Golf" and " East".
            val name = GlobalParams.courseDetailsModel.s1?.split(" ")
            if (name != null) {
                if (name.size > 3) {
                    tvCourseName?.text = "${name[0]} ${name[1]} ${name[2]}"
                    var s3 = ""
                    for (i in name.indices) {
                        if (i == 3 && name[i] != "-") s3 += name[i]
                        else if (i > 3) s3 += " ${name[i]}"
                    }
                    tvCourseName1?.text = s3
                } else tvCourseName1?.visibility = View.GONE

            }
        }

        if (realmRoundDetailsModel != null && holeIndex < realmRoundDetailsModel!!.roundData!!.size && holeIndex > -1) {
            val par = GlobalParams.languageModel?.par ?: "PAR"
            tvPar?.text =
                "$par ${realmRoundDetailsModel?.roundData?.get(holeIndex)?.par}"
            val sHcp = GlobalParams.languageModel?.hcp ?: "HCP"

            tvHcp?.text =
                "$sHcp ${realmRoundDetailsModel?.roundData?.get(holeIndex)?.hcp}"

            playerPlusCourseDataModel?.par =
                (realmRoundDetailsModel?.roundData?.get(holeIndex)?.par ?: 0)
            playerPlusCourseDataModel?.hcp = (realmRoundDetailsModel?.roundData?.get(holeIndex)?.hcp ?: 0)

            playerPlus2CourseDataModel?.par =
                (realmRoundDetailsModel?.roundData?.get(holeIndex)?.par ?: 0)
            playerPlus2CourseDataModel?.hcp = (realmRoundDetailsModel?.roundData?.get(holeIndex)?.hcp ?: 0)
        }

        if (holeIndex < holeNumberList.size && holeIndex > -1) {
            // Hole values above 9 belong to the back-nine page and radio button; 9 and below
            // belong to the front nine.
            if (holeNumberList[holeIndex].value!! > 9) {

                // All items on both pages are cleared first, so only one hole stays marked after
                // both adapters refresh.
                for (i in viewPagerHoleList.indices)
                    for (item in viewPagerHoleList[i]) item.isClicked = false

                // Back-nine items are indexed from zero on the second page, so hole index 12
                // selects item 3 there.
                viewPagerHoleList[1][courseCurrentHoleIndex - 9].isClicked = true
                holeViewAdapter1.notifyDataSetChanged()
                holeViewAdapter2.notifyDataSetChanged()
                rgHoleView?.check(R.id.rd_back_9)

            } else {

                for (i in viewPagerHoleList.indices)
                    for (item in viewPagerHoleList[i]) item.isClicked = false

                viewPagerHoleList[0][courseCurrentHoleIndex].isClicked = true
                holeViewAdapter1.notifyDataSetChanged()
                holeViewAdapter2.notifyDataSetChanged()
                rgHoleView?.check(R.id.rd_front_9)
            }
        }
    }

    private fun navigationModeChangeListener() {

        course3DViewer?.viewer?.setNavigationModeChangedListener {
            // The viewer callback's work is posted to the UI thread so view and viewer updates
            // happen there.
            runOnUiThread {
                try {

                    if (currentLocation != null) {
                        if (isInTheCourse(
                                currentLocation?.latitude, currentLocation?.longitude
                            )
                        ) course3DViewer?.viewer?.setCurrentLocationGPS(
                            currentLocation, false
                        )
                        else setTeeBox()
                    }
                } catch (e: Exception) {
                    // On any failure while placing the player, the camera falls back to the
                    // current hole's tee box.
                    setTeeBox()
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Registers the GPS distance callback. Only the label updates are posted to the UI thread; the
     * field updates, per-device conversion and BLE writes run on the callback's own thread.
     */
    private fun distanceChangeListener() {

        // Local to each call, so onUnitChange runs on the first callback after every registration,
        // not once per activity.
        var onetime = 0
        course3DViewer?.viewer?.setOnGPSDistancesUpdatedListener { frontDistance, centerDistance, backDistance ->
            runOnUiThread {
                if (GlobalParams.userSettingModel.isEnableTrueDistance && GlobalParams.userSettingModel.isEnableGlobalTrueDistance) {

                    // A NaN offset leaves the labels showing their previous values rather than
                    // NaN-derived text.
                    if (!value.isNaN()) {
                        // The offset is added before rounding, e.g. 150 + 3.6 = 153.6 shows as
                        // 154.
                        tvFront?.text = (frontDistance + value).roundToInt().toString()
                        tvCenter?.text = (centerDistance + value).roundToInt().toString()
                        tvBack?.text = (backDistance + value).roundToInt().toString()
                    } else {
                        Log.e("createWindDirection", "NaN detected in value or i3. value=$value, i3=$backDistance")
                    }
                } else {
                    // If true distance is off, display the raw values
                    tvFront?.text = frontDistance.toString()
                    tvCenter?.text = centerDistance.toString()
                    tvBack?.text = backDistance.toString()
                }

                // Call the method to create wind direction based on the center distance
                createWindDirection(centerDistance.toDouble())
                if (onetime == 0) {
                    onetime++
                    onUnitChange()
                }
                val elevation=course3DViewer?.viewer?.userElevation
                Log.d("elevation1",elevation.toString())
                val elevation1=course3DViewer?.viewer?.userFlagElevation
                Log.d("elevation2",elevation1.toString())
            }

            // Fields keep the unadjusted distances, whatever the true-distance settings.
            front = frontDistance
            center = centerDistance
            back = backDistance

            // Each device model gets the same adjusted distance, converted with its own device's
            // unit. A null model is skipped.
            playerPlusCourseDataModel?.let {
                it.front = getDeviceUnitDistance(
                    (if (GlobalParams.userSettingModel.isEnableTrueDistance && GlobalParams.userSettingModel.isEnableGlobalTrueDistance) {
                        (frontDistance + value).roundToInt()
                    } else {
                        frontDistance
                    }), GlobalParams.mPlayerPlusDevice
                )
                it.center = getDeviceUnitDistance(
                    (if (GlobalParams.userSettingModel.isEnableTrueDistance && GlobalParams.userSettingModel.isEnableGlobalTrueDistance) {
                        (centerDistance + value).roundToInt()
                    } else {
                        centerDistance
                    }), GlobalParams.mPlayerPlusDevice
                )
                it.back = getDeviceUnitDistance(
                    (if (GlobalParams.userSettingModel.isEnableTrueDistance && GlobalParams.userSettingModel.isEnableGlobalTrueDistance) {
                        (backDistance + value).roundToInt()
                    } else {
                        backDistance
                    }), GlobalParams.mPlayerPlusDevice
                )
            }

            playerPlus2CourseDataModel?.let {
                it.front = getDeviceUnitDistance(
                    (if (GlobalParams.userSettingModel.isEnableTrueDistance && GlobalParams.userSettingModel.isEnableGlobalTrueDistance) {
                        (frontDistance + value).roundToInt()
                    } else {
                        frontDistance
                    }), GlobalParams.mPlayerPlus2Device
                )
                it.center = getDeviceUnitDistance(
                    (if (GlobalParams.userSettingModel.isEnableTrueDistance && GlobalParams.userSettingModel.isEnableGlobalTrueDistance) {
                        (centerDistance + value).roundToInt()
                    } else {
                        centerDistance
                    }), GlobalParams.mPlayerPlus2Device
                )
                it.back = getDeviceUnitDistance(
                    (if (GlobalParams.userSettingModel.isEnableTrueDistance && GlobalParams.userSettingModel.isEnableGlobalTrueDistance) {
                        (backDistance + value).roundToInt()
                    } else {
                        backDistance
                    }), GlobalParams.mPlayerPlus2Device
                )
            }
            // The club lookup is given meters. When metrics is not "meters", the center distance
            // is converted first. It uses the unadjusted center distance even when true distance
            // is on.
            userSuggestClub = if (GlobalParams.userSettingModel.metrics == "meters") {
                centerDistance.getUserSmallTittleClub(clubDataList)!!
            } else {
                centerDistance.toMeters().getUserSmallTittleClub(clubDataList)!!

            }
            // Call writeDistance only if all required conditions are met
            if (mSpeakerBluetoothGatt != null &&
                isViewerLoaded &&
                !isHoleWriting &&
                !isDistanceWriting &&
                !settingsWriting
            ) {
                // Sent only once the viewer is loaded and this device has no hole, distance or
                // settings write in progress. Otherwise this update is dropped, not queued.
                writeDistance()
            }

            // Call writeDistance2 only if all required conditions are met
            if (mPlayerPlus2BluetoothGatt != null &&
                isViewerLoaded &&
                !isHoleWriting2 &&
                !isDistanceWriting2 &&
                !settingsWriting2
            ) {
                writeDistance2()
            }
        }
    }

    /**
     * Hazard distances are passed through without the true-distance offset and only converted per
     * device unit.
     */
    private fun onHazardDistanceChangeListener() {

        course3DViewer?.viewer?.setHazardDistanceListener { hazard1Distance, hazard2Distance, hazard3Distance, hazard4Distance ->
            hazard1 = hazard1Distance
            hazard2 = hazard2Distance
            hazard3 = hazard3Distance
            hazard4 = hazard4Distance
            playerPlusCourseDataModel?.let {
                it.hazard1 = getDeviceUnitDistance(hazard1Distance, GlobalParams.mPlayerPlusDevice)
                it.hazard2 = getDeviceUnitDistance(hazard2Distance, GlobalParams.mPlayerPlusDevice)
                it.hazard3 = getDeviceUnitDistance(hazard3Distance, GlobalParams.mPlayerPlusDevice)
                it.hazard4 = getDeviceUnitDistance(hazard4Distance, GlobalParams.mPlayerPlusDevice)
            }

            playerPlus2CourseDataModel?.let {
                it.hazard1 = getDeviceUnitDistance(hazard1Distance, GlobalParams.mPlayerPlus2Device)
                it.hazard2 = getDeviceUnitDistance(hazard2Distance, GlobalParams.mPlayerPlus2Device)
                it.hazard3 = getDeviceUnitDistance(hazard3Distance, GlobalParams.mPlayerPlus2Device)
                it.hazard4 = getDeviceUnitDistance(hazard4Distance, GlobalParams.mPlayerPlus2Device)
            }
        }
    }

    private fun onSlopDistanceChangeListener() {
        course3DViewer?.viewer?.setOnGPSSlopDistancesUpdatedListener { frontDistance, centerDistance, backDistance ->
            runOnUiThread {
            }
        }
    }

    /**
     * Nothing is registered while the 3D viewer or its inner viewer is null.
     */
    private fun onHoleChangeListener() {
        course3DViewer?.viewer?.setCurrentHoleChangedListener(object :
            Viewer.CurrentHoleChangedListener {
            override fun onHoleChanged(hole: HoleWithinCourse?, isSaveScore: Boolean) {
                if (realmRoundDetailsModel != null) {
                    // Keep this before the reassignment at 132 so the hole being left is recorded.
                    // The visit update runs through runOnUiThread, which runs at once on the UI
                    // thread and is otherwise posted.
                    previousHoleIndex = courseCurrentHoleIndex
                    runOnUiThread {
                        updateUserHoleVisit(hole?.holeNumber?.minus(1), false)
                    }
                }
                // Per-hole state is cleared before the stored data for the new hole is loaded
                // below. That way nothing from the previous hole carries over.
                playerPlusStroke = null
                playerPlusPutts = null
                oneTimeScoreAnimation = false
                isHoleWriteCompleted = false
                isParWriteCompleted = false
                isHcpWriteCompleted = false
                strokes = 0
                totalLoggedClub = 0
                availableLastGreenDialog = true
                loggedClubDrivingDistance = 0
                totalHoleVisited = 0
                // Viewer hole numbers start at 1 and indexes start at 0, so hole 10 gives index 9.
                // A null hole falls back to index 0, and a hole number of 0 would give -1.
                courseCurrentHoleIndex = hole?.holeNumber?.minus(1) ?: 0
                // The device course models keep hole numbers starting at 1.
                playerPlusCourseDataModel?.hole = courseCurrentHoleIndex + 1
                playerPlus2CourseDataModel?.hole = courseCurrentHoleIndex + 1
                // Only the first hole change sets this, and later changes leave it alone.
                if (scoreSaveHoleIndex == null) {
                    scoreSaveHoleIndex = courseCurrentHoleIndex
                }
                if (GlobalParams.courseDetailsModel.is_group) {
                    // Group rounds drop tracked locations on every hole change.
                    holeTrackProvider.invalidateLocations()
                }
                // With a nonzero holeStart, indexes 9 to 17 map to 0 to 8, so index 12 gives 3.
                // Any front-nine index gives 0.
                holeNumberIndex = if (holeStart == 0) {
                    courseCurrentHoleIndex
                } else {
                    if (courseCurrentHoleIndex > 8) {
                        courseCurrentHoleIndex - 9
                    } else {
                        0
                    }
                }
                setUpHoleTypeBeforeAutoHole()
                setHazardIconToDataModel()

                // The round is reloaded only if one was already loaded. Strokes, putts and logged
                // shots for the new hole are then taken from the stored data.
                runOnUiThread {
                    realmRoundDetailsModel?.let {
                        realmRoundDetailsModel = realmDataBaseProvider?.getCurrentRoundDetails(
                            GlobalParams.courseDetailsModel.roundId
                        )
                        if (realmRoundDetailsModel != null) {
                            // This bounds check keeps get() within the round data. roundData must
                            // not be null here, because the !! throws.
                            if (courseCurrentHoleIndex > -1 && courseCurrentHoleIndex < realmRoundDetailsModel?.roundData?.size!!) {
                                realmRoundDataModel =
                                    realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex)
                                if (realmRoundDataModel != null) {
                                    // On a completed hole the score section is never treated as
                                    // open. Otherwise it counts as open only when page 1 is shown
                                    // and the sheet is expanded.
                                    isPreviousHole = realmRoundDataModel?.isCompleted == true
                                    isScoreSectionOpened = if (!isPreviousHole) {
                                        viewPager?.currentItem == 1 && bottomSheetBehavior?.state == STATE_EXPANDED
                                    } else {
                                        false
                                    }
                                    strokes = realmRoundDataModel?.strokes ?: 0

                                    // This throws if the stored putts are null.
                                    ScoreFragment.putts = realmRoundDataModel?.putts!!
                                    totalLoggedClub = realmRoundDataModel?.allShots?.size ?: 0

                                    if (realmRoundDataModel?.isCustomStartLocation == true) {
                                        clTrack?.visibility = VISIBLE
                                        btnStartShot?.visibility = GONE
                                    }
                                    if (listOfShortcuts.isNotEmpty() && GlobalParams.userSettingModel.dynamicShortcuts) {
                                        golfClubModel?.let { it1 -> addClubData(it1) }
                                        // The branches below read positions 0 to 3, so a non-empty
                                        // list must hold all four shortcuts.
                                        if (selectedShortCutCl == listOfShortcuts[1]) {
                                            golfClubModel?.let { it1 -> addClubData(it1) }
                                            btnShortcutTrack?.text = GlobalParams.languageModel?.track
                                            selectClubViewPager?.visibility = GONE
                                            llDistances?.visibility = VISIBLE
                                            btnShortcutTrack?.tag = 0
                                        } else if (selectedShortCutCl == listOfShortcuts[2]) {
                                            endToStartShortcutTransition(
                                                listOfShortcuts[2]!!, listOfShortcuts[1]!!
                                            )
                                            strokes = 0
                                            if (realmRoundDetailsModel != null && courseCurrentHoleIndex < realmRoundDetailsModel?.roundData?.size!!) {
                                                realmRoundDataModel =
                                                    realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex)
                                                strokes = realmRoundDataModel?.strokes ?: 0
                                                ScoreFragment.putts = realmRoundDataModel?.putts ?: 0
                                            }
                                            // When no strokes are stored, the hole's par is used
                                            // and putts default to 2. They default to 0 when par
                                            // is not positive, so par 4 shows 4 strokes and 2
                                            // putts.
                                            if (strokes == 0) {
                                                strokes = parData[courseCurrentHoleIndex]
                                                if (strokes > 0) {
                                                    ScoreFragment.putts = 2
                                                } else {
                                                    ScoreFragment.putts = 0
                                                }
                                            }
                                            var score =
                                                if (GlobalParams.languageModel?.score == null) {
                                                    "Score"
                                                } else {
                                                    GlobalParams.languageModel?.score
                                                }
                                            btnScoreShortcut?.text = score
                                            btnScoreShortcut?.tag = 0
                                            score = score?.uppercase()
                                            tvScoreShortcutText?.text = score
                                            tvHoleStrokes?.text = strokes.toString()
                                        } else if (selectedShortCutCl == listOfShortcuts[3]) {
                                            endToStartShortcutTransition(
                                                listOfShortcuts[3]!!, listOfShortcuts[1]!!
                                            )
                                            tvhFairway?.visibility = VISIBLE
                                            tvhGreens?.visibility = VISIBLE
                                            tvCenterFairway?.visibility = VISIBLE
                                            tvCenterGreens?.visibility = VISIBLE
                                            btnSummeryShortcutNext?.tag = 0
                                            tvhStrokes?.visibility = GONE
                                            tvhPutts?.visibility = GONE
                                            tvTotalScore?.visibility = GONE
                                            tvTotalPutts?.visibility = GONE

                                        } else if (selectedShortCutCl == listOfShortcuts[0]) {
                                            rlMenuDistanceShortcut?.performClick()
                                        }
                                    }
                                }
                                // totalHoleVisited was zeroed at 131, so this count is fresh for
                                // each hole change and not added to the old one.
                                realmRoundDetailsModel?.roundData?.indices!!.forEach {
                                    if (realmRoundDetailsModel?.roundData?.get(it)?.isCompleted == true) {
                                        totalHoleVisited++
                                    }
                                }
                            }

                            // If no scorecard radio button matches, both stay 0 and the summary is
                            // filtered with an empty range. Front nine gives 0 and 9, back nine 9
                            // and 18, all holes 0 and 18.
                            var start = 0
                            var end = 0

                            val type = rgScorecardHoleType?.checkedRadioButtonId
                            when (type) {
                                R.id.rd_front9 -> {
                                    start = 0
                                    end = 9
                                }

                                R.id.rd_back9 -> {
                                    start = 9
                                    end = 18
                                }

                                R.id.rd_all_holes -> {
                                    start = 0
                                    end = 18
                                }
                            }
                            filterSummeryList(start, end)
                        }
                    }
                    if (!isSaveScore && currentLocation != null && isInTheCourse(
                            currentLat,
                            currentLon
                        ) && GlobalParams.userSettingModel.autoHoleAdvance && isViewerLoaded
                    ) {
                        // setValue needs the main thread, which is why this sits inside
                        // runOnUiThread. It only starts when the change did not come from saving a
                        // score, a location fix exists inside the course, auto advance is on and
                        // the viewer has loaded.
                        autoHoleTimerLiveData.value = 15000
                    }
                    if (popupWindow != null && popupWindow!!.isShowing) popupWindow?.dismiss()
                    llFlyOver?.visibility = GONE
                    if (parData.isNotEmpty()) {
                        if (strokes == 0) {
                            // This guards the -1 index that hole number 0 would produce.
                            strokes = if (courseCurrentHoleIndex > -1) {
                                parData[courseCurrentHoleIndex]
                            } else {
                                0
                            }
                            if (strokes > 0) {
                                ScoreFragment.putts = 2
                            } else {
                                ScoreFragment.putts = 0
                            }
                        }
                        // The tag is read before 296 resets it to 0. The label keeps the putts
                        // view for this change, but the next change shows strokes.
                        if (btnScoreShortcut?.tag == 0) {
                            tvHoleStrokes?.text = strokes.toString()
                        } else {

                            tvHoleStrokes?.text = ScoreFragment.putts.toString()
                        }
                        var score = GlobalParams.languageModel?.score ?: "Score"
                        btnScoreShortcut?.text = score.uppercase()
                        btnScoreShortcut?.tag = 0
                        score = score.uppercase()
                        tvScoreShortcutText?.text = score
                        setUpPar(holeIndex = courseCurrentHoleIndex)
                        if (holeNumberList.isNotEmpty() && holeNumberIndex < holeNumberList.size) {
                            setUpUiAccordingOnHoleChange(holeNumberIndex)
                        }
                    }
                    // The label shows one more than the logged count, so 3 logged shots show 4.
                    tvTotalLogClub?.text = (totalLoggedClub + 1).toString()
                    // Clicking No ends an open calibration whenever the hole changes.
                    if (clCalibrate?.visibility == VISIBLE) {
                        btnCalibrateNo?.performClick()
                    }
                }
                // This runs outside the UI block, so it may fire before that block finishes.
                // postValue is safe from any thread. parData must have an entry at the current
                // index.
                if (parData.isNotEmpty() && viewerViewModel?.holeChangeLiveData != null) {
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
                // Each write runs on IO in its own new scope, not tied to the activity.
                // Cancellation is cooperative, so a cancelled job that never suspends still runs
                // to the end.
                holeChangeWriteJob = CoroutineScope(Dispatchers.IO).launch {
                    finishHoleChangeForSpeaker()
                }
                holeChangeWriteJob2?.cancel()
                holeChangeWriteJob2 = CoroutineScope(Dispatchers.IO).launch {
                    finishHoleChangeForPlayerPlus2()
                }
            }

            // A failed hole load is ignored, and the current state stays as it was.
            override fun onHoleFailed() {}
        })
    }

    private fun onScoreUpdateListener() {
        scoreUpdateObserver = Observer { realmRoundDetailsModel ->
            this.realmRoundDetailsModel = realmRoundDetailsModel
            if ((this.realmRoundDetailsModel?.roundData?.size ?: 0) > 0) {
                if (courseCurrentHoleIndex < (this.realmRoundDetailsModel?.roundData?.size
                        ?: 0)
                ) {
                    realmRoundDataModel =
                            this.realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex)
                }
                //calculate score
                totalScore = 0
                totalHoleCompleted = this.realmRoundDetailsModel?.totalHoleCompleted ?: 0
                avgScore = 0
                totalLoggedClub = 0
                totalHoleVisited = 0
                var isHoleCompleted = false
                // Guarded by the size check above, so roundData is non-null and non-empty here.
                this.realmRoundDetailsModel?.roundData?.indices!!.forEach { i ->
                    //calculate total score
                    if (this.realmRoundDetailsModel?.roundData?.get(i)?.isCompleted == true) {
                        // Running score against par over completed holes only, e.g. strokes 5 on a
                        // par 4 and 3 on a par 4 give 0, shown as "E".
                        avgScore += (this.realmRoundDetailsModel?.roundData?.get(i)?.strokes?.minus(
                                this.realmRoundDetailsModel?.roundData?.get(i)?.par!!
                        ))!!
                        totalScore += this.realmRoundDetailsModel?.roundData?.get(i)?.strokes ?: 0
                        isHoleCompleted = true
                    }
                    // The current hole counts as visited only once completed; every other hole
                    // counts as soon as it is marked visited.
                    if (courseCurrentHoleIndex == i) {
                        if (this.realmRoundDetailsModel?.roundData?.get(i)?.isCompleted == true) totalHoleVisited += 1
                        // Only the current hole's shot count is kept, not a total across holes.
                        if (this.realmRoundDetailsModel?.roundData?.get(i)?.allShots?.size!! > 0
                        ) totalLoggedClub =
                                (this.realmRoundDetailsModel?.roundData?.get(i)?.allShots?.size ?: 0)
                    } else {
                        if (this.realmRoundDetailsModel?.roundData?.get(i)?.isHoleVisited == true) totalHoleVisited += 1
                    }
                }
                //write total score
                if (isHoleCompleted) {
                    val str = when {
                        avgScore == 0 -> "E"
                        // Over-par scores are capped at "+99"; under-par values are shown
                        // uncapped, with their own minus sign.
                        avgScore > 0 -> "+" + avgScore.coerceAtMost(99)
                        else -> avgScore.toString()
                    }
                    tvHeaderCalculatedScore?.text = str
                } else {
                    tvHeaderCalculatedScore?.text = "--"
                }
                // A zero total means nothing scored yet, so the header shows "--" instead of 0.
                tvHeaderTotalScore?.text = if (totalScore == 0) "--" else totalScore.toString()

                tvTotalScore?.text = totalScore.toString()
                tvTotalPutts?.text = this.realmRoundDetailsModel?.totalPutts.toString()
                tvCenterFairway?.text =
                        this.realmRoundDetailsModel?.total_fairwayCenter?.roundToInt()
                                .toString() + "%"
                tvCenterGreens?.text =
                        this.realmRoundDetailsModel?.approach_position_green_percentage?.roundToInt()
                                .toString() + "%"

                //show plus one total log club at current hole
                currentLocation?.let {
                    val lat = currentLocation?.latitude!!
                    val lon = currentLocation?.longitude!!
                    if (isInTheCourse(lat, lon)) {
                        // Shows the number of the next shot to log, e.g. 3 logged shots shows 4,
                        // and only while the position is inside the course.
                        tvTotalLogClub?.text = (totalLoggedClub + 1).toString() + ""
                    } else {
                        tvTotalLogClub?.text = "--"
                    }
                }

                //set up score fragment ui
                this.realmRoundDetailsModel?.let { realmRoundDetailsModel ->
                    isPreviousHole =
                            this.realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex)?.isCompleted
                                    ?: false
                    //hole is open or not
                    isScoreSectionOpened =
                            if (!isPreviousHole) {
                                (if (viewPager?.currentItem == 1) bottomSheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED else {
                                    false
                                })
                            } else {
                                false
                            }
                    //score data
                    strokes =
                            this.realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex)?.strokes
                                    ?: 0
                    ScoreFragment.putts =
                            this.realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex)?.putts
                                    ?: 0
                    // Zero strokes means the hole has no entry yet, so the par is offered as the
                    // default with 2 putts. Without a known par, both stay 0.
                    if (strokes == 0) {
                        strokes = if (courseCurrentHoleIndex < parData.size) {
                            parData[courseCurrentHoleIndex]
                        } else {
                            0
                        }
                        if (strokes > 0) {
                            ScoreFragment.putts = 2
                        } else {
                            ScoreFragment.putts = 0
                        }
                    }
                    //set up stroke and putts data
                    if (btnScoreShortcut?.tag == 0) {
                        tvHoleStrokes?.text = strokes.toString()
                    } else {
                        tvHoleStrokes?.text = ScoreFragment.putts.toString()
                    }
                    //update UI when score update inside realm
                    if (this.realmRoundDetailsModel?.roundData?.get(
                                    scoreSaveHoleIndex ?: 0
                            )?.isLastUpdatedHole == true
                    ) {
                        setUpScoreWidgetUI()
                    }
                }
                //update current user score on connected devices
                if (this.realmRoundDetailsModel?.userId == GlobalParams.courseDetailsModel.userId) {
                    this.currentUserRealmRoundDetailsModel = this.realmRoundDetailsModel
                    val listData = arrayListOf<Int>()
                    val listPuttsData = arrayListOf<Int>()
                    // These locals shadow the fields of the same names, so the fields keep their
                    // old values.
                    var parDiffSum = 0
                    var strokesSum = 0
                    var completedHoles = 0
                    this.currentUserRealmRoundDetailsModel?.roundData?.indices?.forEach { i ->
                        listData.add(currentUserRealmRoundDetailsModel?.roundData?.get(i)?.strokes
                                ?: 0)
                        listPuttsData.add(currentUserRealmRoundDetailsModel?.roundData?.get(i)?.putts
                                ?: 0)
                        if (currentUserRealmRoundDetailsModel?.roundData?.get(i)?.isCompleted == true) {
                            // A missing par counts as 0, so the hole adds its full stroke count to
                            // the difference.
                            val holeParDiff =
                                    (currentUserRealmRoundDetailsModel?.roundData?.get(i)?.strokes?.minus(
                                            (currentUserRealmRoundDetailsModel?.roundData?.get(i)?.par
                                                    ?: 0)
                                    ))
                                            ?: 0
                            // Same rule as the header score: strokes minus par summed over
                            // completed holes, e.g. 6 on a par 5 and 4 on a par 4 give +1.
                            parDiffSum += holeParDiff
                            strokesSum +=
                                    (currentUserRealmRoundDetailsModel?.roundData?.get(i)?.strokes
                                            ?: 0)
                            completedHoles += 1
                        }
                    }
                    // Both device models receive the same totals and lists, so either connected
                    // device shows the same round.
                    playerPlusCourseDataModel?.apply {
                        avgScore = parDiffSum
                        totalScore = strokesSum
                        totalHoleVisited = completedHoles
                        strokesList = listData
                        puttsList = listPuttsData
                    }
                    playerPlus2CourseDataModel?.apply {
                        avgScore = parDiffSum
                        totalScore = strokesSum
                        totalHoleVisited = completedHoles
                        strokesList = listData
                        puttsList = listPuttsData
                    }
                    //blue tooth write supported player plus
                    mSpeakerBluetoothGatt?.let {
                        writeAvgScore()
                    }
                    //blue tooth write supported player plus
                    mPlayerPlus2BluetoothGatt?.let {
                        writeAvgScore2()
                    }
                }
                setUpUiAccordingOnHoleChange(holeNumberIndex)
                addDataToLeaderBoard()
                when (rgScorecardHoleType?.checkedRadioButtonId) {
                    R.id.rd_front9 -> {
                        // On courses with fewer than 9 holes, the front-nine view covers every
                        // hole.
                        if (GlobalParams.courseDetailsModel.totalHole < 9) {
                            filterSummeryList(0, GlobalParams.courseDetailsModel.totalHole)
                        } else {
                            filterSummeryList(0, 9)
                        }
                    }
                    R.id.rd_back9 -> {
                        // The back-nine and all-holes views always use fixed hole ranges, whatever
                        // the course's hole count.
                        filterSummeryList(9, 18)
                    }
                    R.id.rd_all_holes -> {
                        filterSummeryList(0, 18)
                    }
                }
                setUpPar(courseCurrentHoleIndex)
            }
        }
        // observeForever is not tied to the activity lifecycle. The observer is kept in a field
        // because removeObserver needs this same instance to stop updates.
        viewerViewModel?.scoreUpdateLiveData?.observeForever(scoreUpdateObserver!!)
    }

    /*_________________________________________________________________________________________*/
    /*__________________________________FLYOVER FINISH LISTENER_______________________________*/
    /*_________________________________________________________________________________________*/
    private fun flyoverFinishListener() {
        course3DViewer?.let { viewer ->
            viewer.viewer?.setFlyoverFinishListener {
                // The flyover finish callback is not guaranteed to arrive on the main thread, so
                // the view and flag updates are posted to it.
                runOnUiThread {
                    llFlyOver?.visibility = View.GONE
                    isGreenViewEnabled = false
                }
            }
        }
    }

    /*_________________________________________________________________________________________*/
    /*__________________________________SCORE SAVE STATUS LISTENER_____________________________*/
    /*_________________________________________________________________________________________*/
    private fun onSaveScoreListener() {
        viewerViewModel?.saveScoreLiveData?.observe(this) { isFavouriteScreenShow ->
            if (isFavouriteScreenShow) {
                // courseCurrentHoleIndex is zero-based and holeLast is compared as a one-based
                // hole number. For example, index 8 with holeLast 9 is the last hole.
                if (courseCurrentHoleIndex + 1 != holeLast) {
                    autoHoleTimer?.cancel()
                    // Posting 60000 ms restarts the auto-advance countdown at 60 seconds after a
                    // score is saved on any hole but the last.
                    autoHoleTimerLiveData.value = 60000L
                } else if (courseCurrentHoleIndex + 1 == holeLast) {
                    // Saving on the last hole opens menu 3 instead of starting the countdown.
                    selectMenu(3)
                }
            } else {
                // Leaderboard data is only pushed for group rounds that carry a team id.
                if (GlobalParams.courseDetailsModel.is_group && GlobalParams.courseDetailsModel.teamId != null) {
                    addDataToLeaderBoard()
                }
                if (courseCurrentHoleIndex + 1 == holeLast) {
                    selectMenu(3)
                }
            }
        }
    }

    /*_________________________________________________________________________________________*/
    /*__________________________________LAST HOLE GREEN LISTENER_______________________________*/
    /*_________________________________________________________________________________________*/
    private fun onEnterLastHoleGreenListener() {
        course3DViewer?.let { viewer ->
            viewer.viewer?.setGPSInLastHoleGreenListener {
                runOnUiThread {
                    if (availableLastGreenDialog) {
                        // A null drawer compares unequal to false, so the popup is shown only when
                        // a drawer exists and is closed.
                        if (drawerLayout?.isOpen == false) {
                            // The flag is cleared before showing, so the popup appears at most
                            // once for this activity instance.
                            availableLastGreenDialog = false
                            showLastHoleGreenPopUp()
                        }
                    }
                }
            }
        }
    }

    private fun showLastHoleGreenPopUp() {
        // The bottom sheet is collapsed first so it does not sit over the popup.
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
        val popupView: View = layoutInflater.inflate(R.layout.last_hole_pop_up_window, null, false)
        // create the popup window
        popupWindow =
            PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        val ivClose = popupView.findViewById<ShapeableImageView>(R.id.iv_close)
        ivClose.setOnClickListener {
            popupWindow?.dismiss()
        }
        // The popup is placed 100 px below the header and centred horizontally.
        popupWindow?.showAsDropDown(clHeaderBackground, 0, 100, Gravity.CENTER_HORIZONTAL);
        // If you want to dismiss the pop-up window when user touch outside of it
        popupWindow?.isOutsideTouchable = true
        popupWindow?.isFocusable = true
        // Touches outside the popup dismiss it. Returning false lets the popup's normal handling
        // still receive every touch.
        popupWindow?.setTouchInterceptor { v, event -> // if user touch outside of pop-up window then just dismiss the pop-up window
            if (event.action == MotionEvent.ACTION_OUTSIDE) {
                popupWindow?.dismiss()
            }
            // the touch is not consumed
            false
        }
    }

    /*_________________________________________________________________________________________*/
    /*______________________________SETUP UI ACCORDING ON HOLE CHANGE_________________________*/
    /*_________________________________________________________________________________________*/
    private fun setUpUiAccordingOnHoleChange(indexHole: Int) {
        // An index at or beyond the list size leaves the list unchanged.
        if (indexHole < holeNumberList.size) {
            for (i in holeNumberList.indices) {
                val isHoleIncomplete: Boolean
                if (previousHoleIndex != null && GlobalParams.userSettingModel.scoreIndicator) {
                    // logic of back 9 hole
                    isHoleIncomplete = if (GlobalParams.courseDetailsModel.roundType == "BACK 9") {
                        (i + 9).let { holeIndex ->
                            previousHoleIndex != null && holeIndex == previousHoleIndex && realmRoundDetailsModel?.roundData?.get(
                                holeIndex
                            )?.isCompleted == false
                        }
                    } else {
                        // Only the previously played hole can be flagged, and only while its round
                        // data says it is not completed.
                        previousHoleIndex != null && i == previousHoleIndex && realmRoundDetailsModel?.roundData?.get(
                            i
                        )?.isCompleted == false
                    }
                } else {
                    // With no previous hole or the score indicator off, every hole's incomplete
                    // flag is cleared.
                    isHoleIncomplete = false
                }
                // Every item is reset so that exactly one hole ends up marked as clicked.
                holeNumberList[i].isClicked = false
                holeNumberList[i].isHoleIncomplete = isHoleIncomplete
            }
            holeNumberList[indexHole].isClicked = true
            rvHoleNumber?.adapter = selectHoleAdapter
            // The list scrolls to the item before the selected one. For example, hole index 4
            // scrolls to position 3.
            rvHoleNumber?.scrollToPosition(indexHole - 1)
            selectHoleAdapter?.notifyDataSetChanged()
        }
    }

    /*_________________________________________________________________________________________*/
    /*_____________________________CLUB LIST UPDATE LISTENER___________________________________*/
    /*_________________________________________________________________________________________*/
    private fun onClubListUpdateListener() {
        viewerViewModel?.clubUpdateLiveData?.observe(this) { it ->
            golfClubModel = it
            calculateClubData()
        }
    }

    private fun getVectorObj(): Map<String, String> {
        val vectorObj = HashMap<String, String>()
        // Each !! throws if the course id or either GPS response has not been loaded yet.
        vectorObj[GlobalParams.courseDetailsModel.courseId!!] = strCourseGPSVectorDetailsApiResponse!!
        vectorObj[GPS_DETAILS] = strCourseGPSDetailsAPIResponse!!
        vectorObj[COURSE_ID] = GlobalParams.courseDetailsModel.courseId!!
        return vectorObj
    }

    private fun getVectorObjForCourseElevation(): Map<String, String> {
        val vectorObj = HashMap<String, String>()
        // toString() turns a null course id into the key "null" instead of throwing.
        vectorObj[GlobalParams.courseDetailsModel.courseId.toString()] = strCourseGPSVectorDetailsApiResponse!!
        vectorObj[GPS_DETAILS] = strCourseGPSDetailsAPIResponse!!
        vectorObj[kGolfCourseLayer] = strElevationJSON!!
        return vectorObj
    }

    /*
     * Fills the tee box, course background, central path, perimeter and green centre
     * lists from the course vector GPS data, and works out the hole range and whether
     * the green centres match.
     */
    /**
     * helps in adding the proper data to the tee box location list based on user's preferred tee box (tee box order) .
     */
    private fun addDataToTeeBoxList() {
        // Always holds tee 1 for every hole, whatever tee order the user picked.
        autoHoleTeeBoxLocationList.clear()
        for (gps in courseGpsList) {
            var location = LatLng(gps.teeLat1 ?: 0.0, gps.teeLon1 ?: 0.0)
            autoHoleTeeBoxLocationList.add(location)
        }

        GlobalParams.courseDetailsModel.autoHoleTeeBoxLocationList1 = autoHoleTeeBoxLocationList

        // teeBoxOrder is zero-based, so 0 selects tee 1. Orders of 4 or more, and negative ones,
        // fall to the else branch and use tee 5.
        when (GlobalParams.courseDetailsModel.teeBoxOrder + 1) {
            1 -> {
                teeBoxLocationList.clear()
                for (gps in courseGpsList) {
                    var location = LatLng(gps.teeLat1 ?: 0.0, gps.teeLon1 ?: 0.0)
                    teeBoxLocationList.add(location)
                }

                // An empty course list leaves the previously stored teeBoxList in place instead of
                // clearing it.
                if (teeBoxLocationList.isNotEmpty())
                    GlobalParams.courseDetailsModel.teeBoxList = teeBoxLocationList
            }

            2 -> {
                teeBoxLocationList.clear()
                for (gps in courseGpsList) {
                    // A tee set to 0.0, 0.0 counts as absent and falls back to tee 1. A null tee
                    // also falls back to tee 1.
                    if (gps.teeLat2 != null && gps.teeLon2 != null) {

                        if (gps.teeLat2 == 0.0 && gps.teeLon2 == 0.0) {
                            var location = LatLng(gps.teeLat1 ?: 0.0, gps.teeLon1 ?: 0.0)
                            teeBoxLocationList.add(location)
                        } else {
                            var location = LatLng(gps.teeLat2 ?: 0.0, gps.teeLon2 ?: 0.0)
                            teeBoxLocationList.add(location)
                        }
                    } else {
                        var location = LatLng(gps.teeLat1 ?: 0.0, gps.teeLon1 ?: 0.0)
                        teeBoxLocationList.add(location)
                    }
                }

                if (teeBoxLocationList.isNotEmpty())
                    GlobalParams.courseDetailsModel.teeBoxList = teeBoxLocationList
            }

            3 -> {
                teeBoxLocationList.clear()
                for (gps in courseGpsList) {
                    // An all-zero tee 3 steps down to tee 2, then to tee 1. A null tee 3 goes
                    // straight to tee 2 without that check, and a null tee 2 becomes 0.0, 0.0.
                    if (gps.teeLat3 != null && gps.teeLon3 != null) {
                        if (gps.teeLat3 == 0.0 && gps.teeLon3 == 0.0) {
                            if (gps.teeLat2 == 0.0 && gps.teeLon2 == 0.0) {
                                var location = LatLng(gps.teeLat1 ?: 0.0, gps.teeLon1 ?: 0.0)
                                teeBoxLocationList.add(location)
                            } else {
                                var location = LatLng(gps.teeLat2 ?: 0.0, gps.teeLon2 ?: 0.0)
                                teeBoxLocationList.add(location)
                            }
                        } else {
                            var location = LatLng(gps.teeLat3 ?: 0.0, gps.teeLon3 ?: 0.0)
                            teeBoxLocationList.add(location)
                        }
                    } else {
                        var location = LatLng(gps.teeLat2 ?: 0.0, gps.teeLon2 ?: 0.0)
                        teeBoxLocationList.add(location)
                    }
                }

                if (teeBoxLocationList.isNotEmpty())
                    GlobalParams.courseDetailsModel.teeBoxList = teeBoxLocationList
            }

            4 -> {
                teeBoxLocationList.clear()
                for (gps in courseGpsList) {

                    // Same fallback one level deeper. A null tee 4 uses tee 3 directly.
                    if (gps.teeLat4 != null && gps.teeLon4 != null) {
                        if (gps.teeLat4 == 0.0 && gps.teeLon4 == 0.0) {
                            if (gps.teeLat3 == 0.0 && gps.teeLon3 == 0.0) {
                                if (gps.teeLat2 == 0.0 && gps.teeLon2 == 0.0) {
                                    var location = LatLng(gps.teeLat1 ?: 0.0, gps.teeLon1 ?: 0.0)
                                    teeBoxLocationList.add(location)
                                } else {
                                    var location = LatLng(gps.teeLat2 ?: 0.0, gps.teeLon2 ?: 0.0)
                                    teeBoxLocationList.add(location)
                                }
                            } else {
                                var location = LatLng(gps.teeLat3 ?: 0.0, gps.teeLon3 ?: 0.0)
                                teeBoxLocationList.add(location)
                            }
                        } else {
                            var location = LatLng(gps.teeLat4 ?: 0.0, gps.teeLon4 ?: 0.0)
                            teeBoxLocationList.add(location)
                        }
                    } else {
                        var location = LatLng(gps.teeLat3 ?: 0.0, gps.teeLon3 ?: 0.0)
                        teeBoxLocationList.add(location)
                    }
                }

                if (teeBoxLocationList.isNotEmpty())
                    GlobalParams.courseDetailsModel.teeBoxList = teeBoxLocationList
            }

            else -> {
                teeBoxLocationList.clear()
                for (gps in courseGpsList) {
                    // A null tee 5 uses tee 4 directly, skipping the zero checks below it.
                    if (gps.teeLat5 != null && gps.teeLon5 != null) {
                        if (gps.teeLat5 == 0.0 && gps.teeLon5 == 0.0) {
                            if (gps.teeLat4 == 0.0 && gps.teeLon4 == 0.0) {
                                if (gps.teeLat3 == 0.0 && gps.teeLon3 == 0.0) {
                                    if (gps.teeLat2 == 0.0 && gps.teeLon2 == 0.0) {
                                        var location = LatLng(gps.teeLat1 ?: 0.0, gps.teeLon1 ?: 0.0)
                                        teeBoxLocationList.add(location)
                                    } else {
                                        var location = LatLng(gps.teeLat2 ?: 0.0, gps.teeLon2 ?: 0.0)
                                        teeBoxLocationList.add(location)
                                    }
                                } else {
                                    var location = LatLng(gps.teeLat3 ?: 0.0, gps.teeLon3 ?: 0.0)
                                    teeBoxLocationList.add(location)
                                }
                            } else {
                                var location = LatLng(gps.teeLat4 ?: 0.0, gps.teeLon4 ?: 0.0)
                                teeBoxLocationList.add(location)
                            }
                        } else {
                            var location = LatLng(gps.teeLat5 ?: 0.0, gps.teeLon5 ?: 0.0)
                            teeBoxLocationList.add(location)
                        }
                    } else {
                        var location = LatLng(gps.teeLat4 ?: 0.0, gps.teeLon4 ?: 0.0)
                        teeBoxLocationList.add(location)
                    }
                }

                if (teeBoxLocationList.isNotEmpty())
                    GlobalParams.courseDetailsModel.teeBoxList = teeBoxLocationList
            }
        }
    }

    /**
     * helps in adding the data to course background list
     */
    private fun addDataToCourseBackgroundList() {
        backgroundList.clear()
        // Only the first background shape is read.
        backgroundLatLngString =
            gpsVectorModel?.vectorGPSObject?.background?.shapes?.shape?.get(0)?.points.toString()
        if (backgroundLatLngString != "") {
            // Points are comma-separated "lon lat" pairs, so "-80.1 26.2,-80.2 26.3" gives
            // LatLng(26.2, -80.1) and LatLng(26.2 → 26.3, -80.2).
            var holeList = backgroundLatLngString.split(",")
            for (i in holeList.indices) {
                val latlongList = holeList[i].split(" ")
                backgroundList.add(
                    LatLng(
                        latlongList[1].toDouble(),
                        latlongList[0].toDouble()
                    )
                )
            }
            // An empty result leaves the previously stored backgroundList unchanged.
            if (backgroundList.isNotEmpty())
                GlobalParams.courseDetailsModel.backgroundList = backgroundList
        }

    }

    /**
     * helps in adding the data to course central path list
     */
    private fun addDataToCourseCentralPathList() {
        GlobalParams.centralPathList.clear()
        // Throws if the vector data or its hole list is null. The entries follow hole order, one
        // per hole.
        for (holes in gpsVectorModel?.vectorGPSObject?.holes?.hole!!) {
            val centralPathLatLngString =
                holes.centralpath?.shapes?.shape?.get(0)?.points.toString()
            GlobalParams.centralPathList.add(centralPathLatLngString)
        }

    }

    /**
     * helps in adding the data to perimeter list
     */
    private fun addDataPerimeterList() {
        perimeterArrayList.clear()
        for (holes in gpsVectorModel?.vectorGPSObject?.holes?.hole!!) {
            // Throws if a hole has no perimeter points. Only the first perimeter shape is used.
            perimeterLatLngString = holes.perimeter?.shapes?.shape?.get(0)?.points!!
            var latLongList: ArrayList<LatLng> = ArrayList()

            if (perimeterLatLngString != "") {
                val holeList = perimeterLatLngString.split(",")
                for (i in holeList.indices) {
                    val latlongList = holeList[i].split(" ")
                    latLongList.add(
                        LatLng(
                            latlongList[1].toDouble(),
                            latlongList[0].toDouble()
                        )
                    )
                }
            }
            // An empty point string still adds an empty list, so the index here always matches the
            // hole index.
            perimeterArrayList.add(latLongList)
        }
    }

    /**
     * helps in adding the data to green center list
     */
    private fun addDataToGreenCenterList() {
        greenCenterArrayList.clear()
        for (holes in gpsVectorModel?.vectorGPSObject?.holes?.hole!!) {
            var greenCenterPoint =
                holes.greencenter?.shapes?.shape?.get(0)?.points?.split(" ")
            val location = Location("")
            // Index 1 is latitude and index 0 is longitude. Throws if the pair is missing or not
            // numeric.
            location.latitude = greenCenterPoint?.get(1)?.toDouble()!!
            location.longitude = greenCenterPoint!![0].toDouble()
            greenCenterArrayList.add(location)
        }
    }

    /**
     * sets the start and end hole; on an 18 hole course whose back nine shares the front nine's
     * greens, the range is limited to the nine the current hole is in
     */
    private fun setUpHoleTypeBeforeAutoHole() {
        start = holeStart
        end = holeLast
        // Reads isGreenCenterMatch, so checkingIsGreenCenterMatch must run first or the split is
        // never applied.
        if (GlobalParams.courseDetailsModel.isNineHole == false && holeLast > 9 && isGreenCenterMatch) {
            // With holeLast = 18: index 4 gives start = holeStart and end = 9. Index 12 gives
            // start = 9 and end = 18.
            if (courseCurrentHoleIndex in 0..8) {
                start = holeStart
                end = 9
            } else {
                start = 9
                end = holeLast
            }
        }

    }

    /**
     * checks whether the green center of the tenth hole lies within 15 metres of the first hole's green center
     */
    private fun checkingIsGreenCenterMatch() {
        // Indexes 0 and 9 are holes 1 and 10. The size check keeps index 9 in bounds on courses
        // with fewer than ten green centres.
        if (holeLast>9 && 9 < greenCenterArrayList.size) {
            // distanceTo returns metres.
            val dist = greenCenterArrayList[0].distanceTo(greenCenterArrayList[9])
            // Only ever sets the flag to true. A larger distance leaves any earlier value as it
            // is.
            if (dist < 15.0f) {
                isGreenCenterMatch = true
            }
        }
    }

    //endregion

    //region AutoHole
    fun onStartAutoAdvance(lat: Double, lon: Double) {
        if (perimeterArrayList.isNotEmpty() && autoHoleTeeBoxLocationList.isNotEmpty()) {
            // Auto-advance only runs for hole indexes inside the start (inclusive) to end
            // (exclusive) window, and never while the score section is open.
            if (start <= courseCurrentHoleIndex && courseCurrentHoleIndex < end && !isScoreSectionOpened) {
                // courseCurrentHoleIndex is zero-based and setAutoHole takes a one-based hole
                // number, so index 0 (hole 1) advances with setAutoHole(2).
                if ((courseCurrentHoleIndex + 1) == 1) {
                    // Advance only once the player has left the current hole's perimeter and is
                    // either within auto_Hole_Distance of the next tee box or inside the next
                    // hole's perimeter.
                    if (!isInThePerimeter(lat, lon, courseCurrentHoleIndex)) {
                        if (MyUtils().distanceBetween(
                                true,
                                autoHoleTeeBoxLocationList[courseCurrentHoleIndex + 1].lat?.toDouble()
                                    ?: 0.0,
                                autoHoleTeeBoxLocationList[courseCurrentHoleIndex + 1].lng?.toDouble()
                                    ?: 0.0,
                                lat,
                                lon
                            ) <= GlobalParams.Auto_Hole_Distance || isInThePerimeter(
                                lat,
                                lon,
                                courseCurrentHoleIndex + 1
                            )
                        ) {
                            setAutoHole(courseCurrentHoleIndex + 2)
                        }

                    }
                } else if (courseCurrentHoleIndex + 1 != GlobalParams.courseDetailsModel.totalHole && (courseCurrentHoleIndex + 1) < autoHoleTeeBoxLocationList.size) {
                    if (!isInThePerimeter(lat, lon, courseCurrentHoleIndex)) {
                        if (MyUtils().distanceBetween(
                                true,
                                autoHoleTeeBoxLocationList[courseCurrentHoleIndex + 1].lat?.toDouble()
                                    ?: 0.0,
                                autoHoleTeeBoxLocationList[courseCurrentHoleIndex + 1].lng?.toDouble()
                                    ?: 0.0,
                                lat,
                                lon
                            ) <= GlobalParams.Auto_Hole_Distance || isInThePerimeter(
                                lat,
                                lon,
                                courseCurrentHoleIndex + 1
                            )
                        ) {
                            setAutoHole(courseCurrentHoleIndex + 2)
                        }
                    }
                }

                // On the 18th hole, go back to hole 1 once the back holes are completed
                if (courseCurrentHoleIndex + 1 == 18 && GlobalParams.courseDetailsModel.roundType == "") {
                    // Wrapping from hole 18 to hole 1 uses tee box 0 and perimeter 0, and needs
                    // the back holes to be completed.
                    if (!isInThePerimeter(lat, lon, courseCurrentHoleIndex)) {
                        if (MyUtils().distanceBetween(
                                true,
                                autoHoleTeeBoxLocationList[0].lat?.toDouble() ?: 0.0,
                                autoHoleTeeBoxLocationList[0].lng?.toDouble() ?: 0.0,
                                lat,
                                lon
                            ) <= GlobalParams.Auto_Hole_Distance || isInThePerimeter(lat, lon, 0)
                        ) {
                            if (realmRoundDetailsModel != null && realmRoundDetailsModel!!.checkBackHolesCompleted(
                                )
                            ) {
                                setAutoHole(1)
                            }
                        }
                    }
                }
            }
        }
    }

    private fun setAutoHole(hole: Int) {
        if (isAutoAdvancedEnable) {
            // With a connected PlayerPlus2 whose scoredisplay is 1, the device is prompted to show
            // scoring instead and the hole is not changed.
            if (GlobalParams.mPlayerPlus2Device != null && GlobalParams.mPlayerPlus2Device!!.isConnectionAvailable(
                    mPlayerPlus2BluetoothGatt
                )
            ) {
                val device = GlobalParams.mPlayerPlus2Device
                if (device?.scoredisplay != null && device.scoredisplay == 1) {
                    // isPromptToScoringScreen makes the prompt go out once; later calls just
                    // return.
                    if (!GlobalParams.courseDetailsModel.isPromptToScoringScreen) {
                        GlobalParams.courseDetailsModel.isPromptToScoringScreen = true
                        // Pending setting and distance writes are cancelled and settingsWriting2
                        // stays true around the write, so the jump-screen command is not
                        // interleaved with them. The 50 ms delays space it from neighbouring
                        // writes.
                        settingWriteJob2?.cancel()
                        writeDistanceJob2?.cancel()
                        settingsWriting2 = true
                        CoroutineScope(Dispatchers.IO).launch {
                            delay(50)
                            mPlayerPlus2BluetoothGatt?.let {
                                playerPlusBleWrite2?.writeActionButtonJumpScreen(it, 0x05)
                            }
                            delay(50)
                            // All three write flags are cleared after the command, including ones
                            // set by the cancelled jobs.
                            settingsWriting2 = false
                            isDistanceWriting2 = false
                            isHoleWriting2 = false
                        }
                    }
                    return
                }
            }
            // Cleared before switching so the new hole is treated as not yet loaded.
            isHoleLoaded = false
            setCurrentHole(hole, true)
        } else {
            // With auto-advance off, the scoring prompt can still be sent, but the hole never
            // changes here.
            if (GlobalParams.mPlayerPlus2Device != null && GlobalParams.mPlayerPlus2Device!!.isConnectionAvailable(
                    mPlayerPlus2BluetoothGatt
                ) && !isAutoAdvancedEnable
            ) {
                val device = GlobalParams.mPlayerPlus2Device
                if (device?.scoredisplay != null && device.scoredisplay == 1) {
                    if (!GlobalParams.courseDetailsModel.isPromptToScoringScreen) {
                        GlobalParams.courseDetailsModel.isPromptToScoringScreen = true
                        settingWriteJob2?.cancel()
                        writeDistanceJob2?.cancel()
                        settingsWriting2 = true
                        CoroutineScope(Dispatchers.IO).launch {
                            delay(50)
                            mPlayerPlus2BluetoothGatt?.let {
                                playerPlusBleWrite2?.writeActionButtonJumpScreen(it, 0x05)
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

    //endregion

    //region AutoAdvance Timer
    private fun autoHoleTimerObserve() {
        autoHoleTimerObserver = Observer { totalTime: Long ->
            setUpAutoHoleTimer(totalTime)
        }
        // observeForever is not tied to the activity lifecycle; the observer is kept so the same
        // instance can be passed to removeObserver.
        autoHoleTimerLiveData.observeForever(autoHoleTimerObserver!!)
    }

    private fun setUpAutoHoleTimer(totalTime: Long) {
        // Cancel first so only one countdown ever runs.
        autoHoleTimer?.cancel()
        // When the setting is on, automatic advancing stays off while the countdown runs.
        if (GlobalParams.userSettingModel.autoHoleAdvance) isAutoAdvancedEnable = false
        // Totals over 15000 ms collapse the sheet and move to the next hole at once (index 2 gives
        // hole 4).
        if (totalTime > 15000) {
            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
            setCurrentHole(courseCurrentHoleIndex + 2, true)
        }
        autoHoleTimer = HoleAutoAdvanceTimer(totalTime, this)
        // The timer is always created but only started when the setting is on.
        if (GlobalParams.userSettingModel.autoHoleAdvance) autoHoleTimer?.start()
    }

    //endregion

    //region Check IsInThePerimeterArc
    fun isInThePerimeter(
        lat: Double, lon: Double, holeIndex: Int
    ): Boolean {
        // An index with no perimeter returns false instead of throwing.
        return if (perimeterArrayList.isNotEmpty() && holeIndex < perimeterArrayList.size) isInThePolygon(
            LatLng(lat, lon), perimeterArrayList[holeIndex]
        ) else false
    }

    //endregion

    //region Check IsInTheCourse
    fun isInTheCourse(lat: Double?, lon: Double?): Boolean {
        // Null coordinates or an empty course outline give false.
        return if (backgroundList.isNotEmpty() && lat != null && lon != null) isInThePolygon(
            LatLng(lat, lon), backgroundList
        )
        else false
    }

    //endregion

    //region Check Boundary Arc
    private fun isInThePolygon(
        latLng: LatLng, list: MutableList<LatLng>
    ): Boolean {
        // Null latitudes or longitudes become 0.0, both for the point and for the polygon
        // vertices.
        val polygonCoordinates: MutableList<com.elritor.LatLng> = java.util.ArrayList()
        polygonCoordinates.clear()
        for (latLngItem in list) {
            polygonCoordinates.add(
                com.elritor.LatLng(
                    latLngItem.lat?.toDouble() ?: 0.0, latLngItem.lng?.toDouble() ?: 0.0
                )
            )
        }
        // The last argument is false, so the test is not geodesic.
        return PolyUtil.containsLocation(
            latLng.lat?.toDouble() ?: 0.0, latLng.lng?.toDouble() ?: 0.0,
            polygonCoordinates, false
        )
    }

    //endregion

    fun navigateToReactNative(params: WritableMap?) {
        // Release the 3D viewer before finishing so nothing keeps a reference to it.
        course3DViewer?.viewer?.removeDistanceMarker()
        course3DViewer?.viewer?.onDestroy()
        course3DViewer = null
        SharedUtils.sendEvent(GlobalParams.reactContext, "onNativeAction", params)
        finish()
    }

    private fun initRegisterDialog() {
        registerDialog = Dialog(this)
        registerDialog?.setContentView(R.layout.pause_round_dialog_layout)
        registerDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        registerDialog?.window?.setLayout(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        registerDialog?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
            WindowManager.LayoutParams.FLAG_BLUR_BEHIND
        )
        val ok = registerDialog?.findViewById<AppCompatButton>(R.id.btn_ok)
        val cancel = registerDialog?.findViewById<AppCompatButton>(R.id.btn_cancel)
        val texTitle = registerDialog?.findViewById<TextView>(R.id.h1)

        texTitle?.text = GlobalParams.languageModel?.to_connect_your
        ok?.text = GlobalParams.languageModel?.ok
        cancel?.text = GlobalParams.languageModel?.cancel
        ok?.setOnClickListener {
            mSpeakerBluetoothGatt?.let {
                lifecycleScope.launch {
                    prepareRegisterWriteForSpeaker(this@CourseMapActivity, it)
                }
            }
            mPlayerPlus2BluetoothGatt?.let {
                lifecycleScope.launch {
                    prepareRegisterWriteForPlayerPlus2(this@CourseMapActivity, it)
                }
            }
            // Both flags are set before navigating, and the Bluetooth disconnects run in their own
            // coroutines without being awaited.
            isRoundEnding = true

            isDestroyManually = true

            val map = Arguments.createMap().apply {
                putInt("event", 304)

                putString(
                    "id",
                    GlobalParams.courseDetailsModel.roundId
                )

            }
            // The dialog is dismissed before handing event 304 and the round id to React Native.
            registerDialog?.dismiss()
            navigateToReactNative(map)

        }
        cancel?.setOnClickListener {
            registerDialog?.dismiss()
        }
        // The observer follows this activity's lifecycle, and the isShowing check keeps repeated
        // emissions from reopening a dialog that is already open.
        viewerViewModel?.onShowRegisterDialog?.observe(this) {
            if (registerDialog != null && !registerDialog!!.isShowing) {
                registerDialog?.show()
            }
        }
    }

    /**
     * The viewer is switched to screenshot mode with auto zoom off and the location marker hidden.
     * The 50 ms pause lets a frame render before courseScreenshot is read. The marker is shown
     * again and the upload call runs even when no screenshot was produced.
     */
    private fun captureCourseImage() {
        CoroutineScope(Dispatchers.Main).launch {
            course3DViewer?.getViewer()?.setAutoZoomEnabled(false)
            course3DViewer?.getViewer()?.renderer?.screenShot = true
            course3DViewer?.getViewer()?.setLocationVisible(false)
            // Give the renderer a frame to produce the screenshot
            delay(50)
            if (course3DViewer?.getViewer()?.renderer?.courseScreenshot != null) {
                val bmp: Bitmap =
                    Bitmap.createBitmap(course3DViewer?.getViewer()?.renderer?.courseScreenshot!!)
                // The millisecond timestamp gives each capture its own cache file, and file always
                // points at the latest one.
                val fileName = System.currentTimeMillis().toString() + ".jpeg"
                file = File(cacheDir, fileName)
                file?.createNewFile()
                val bos = ByteArrayOutputStream()
                // JPEG quality is on a 0 to 100 scale, so 60 trades detail for a smaller upload.
                bmp.compress(Bitmap.CompressFormat.JPEG, 60, bos)
                val bitMapData = bos.toByteArray()
                val fos = FileOutputStream(file)
                fos.write(bitMapData)
                fos.flush()
                fos.close()
            }
            course3DViewer?.getViewer()?.setLocationVisible(true)
            sendCoursePictureApiCall()
        }
    }

    private fun updateUserHoleVisit(index: Int?, isAsync: Boolean = true) {

        index?.let { idx ->
            try {
                // Comparing with false skips the update both for visited holes and when the hole
                // entry is null.
                if (realmRoundDetailsModel?.roundData?.get(idx)?.isHoleVisited == false) {
                    if (isAsync) {
                        realmDataBaseProvider?.changeIsHoleVisit(
                            GlobalParams.courseDetailsModel.roundId,
                            realmRoundDetailsModel?.roundData?.get(idx)?._id!!
                        )
                    } else {
                        realmDataBaseProvider?.changeIsHoleVisitNotAsync(
                            GlobalParams.courseDetailsModel.roundId,
                            realmRoundDetailsModel?.roundData?.get(idx)?._id!!
                        )
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    private fun onReceiveBroadcastFromViewer() {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                try {
                    if (intent?.action == "ViewerTapIntent") {
                        // Without a GPS fix, start the tap from the current hole's tee box
                        tapStartLocation = currentLocation ?: Location("").apply {
                            latitude =
                                autoHoleTeeBoxLocationList[courseCurrentHoleIndex].lat ?: 0.0
                            longitude =
                                autoHoleTeeBoxLocationList[courseCurrentHoleIndex].lng ?: 0.0
                        }
                        tapStartLocation?.let {
                            val tapStartBundle = Bundle()
                            tapStartBundle.putInt("first", 0)
                            it.extras = tapStartBundle
                        }
                        isTapPresentOnViewer = true
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        broadcastReceiver = receiver
        // The export flag exists from API 33 (androidx.core 1.6 has no registerReceiver with flags).
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(
            receiver,
            IntentFilter("ViewerTapIntent"),
            Context.RECEIVER_EXPORTED
        ) else registerReceiver(receiver, IntentFilter("ViewerTapIntent"))
    }

    private fun calculateClubData() {
        // The lists are rebuilt only when there is club data. Otherwise the viewer below receives
        // whatever clubDataList already held.
        if (golfClubModel != null && golfClubModel?.data != null && golfClubModel?.data!!.isNotEmpty()) {
            clubDataList.clear()
            clubList.clear()
            golfClubModel?.data!!.forEach {
                // Only selected clubs reach the viewer.
                if (it.isSelected) {
                    val item = ClubDataModel().apply {
                        clubTittle = it.title
                        clubName = it.short_title
                        announcementName = it.announcement_name
                        // Distances are rounded to whole units, so 152.6 becomes 153. The min and
                        // max bounds come from the same distance adjusted by club title.
                        distance = it.distance.roundToInt()
                        minDistance = it.distance.toClubMinDistance(it.title).roundToInt()
                        maxDistance = it.distance.toClubMaxDistance(it.title).roundToInt()
                    }
                    clubDataList.add(item)
                }
            }
            addClubData(golfClubModel!!)
        }

        course3DViewer?.getViewer()?.setClubData(clubDataList)

    }

    /**
     * The lateinit views must be assigned before setUpLanguage runs, or the first access throws
     * UninitializedPropertyAccessException. The nullable views are updated only when they are set.
     */
    // Loads the language resource for the course and applies its translated strings
    // to the screen's labels and buttons.
    private fun setUpLanguage() {
        // When no language code is set, nothing here runs. The labels keep their current text and
        // the GlobalParams models keep whatever they held before.
        if (GlobalParams.courseDetailsModel.languageCode != null) {
            // The language code is used directly as a raw resource name. If no file matches,
            // getIdentifier returns 0 and openRawResource then throws Resources.NotFoundException.
            val resId = resources.getIdentifier(
                GlobalParams.courseDetailsModel.languageCode, "raw", packageName
            )
            // use closes the reader even if reading fails. trimIndent removes any indentation
            // shared by every line before parsing.
            val json = resources.openRawResource(resId)
                .bufferedReader().use { reader -> reader.readText() }
                .trimIndent()
            // The same JSON is parsed twice, once per model class. Each class picks out its own
            // keys from the one file.
            val model = MyUtils().getObjectFromJson(json, LanguageModel::class.java)
            val modelExtras = MyUtils().getObjectFromJson(json, LanguageModelExtras::class.java)
            // Both models are stored in GlobalParams, replacing earlier ones, so other code
            // reading them sees this language.
            GlobalParams.languageModel = model
            GlobalParams.languageModelExtras = modelExtras
            frontText.setText(model.front)
            middleText.setText(model.middle)
            backText.setText(model.back)
            settingText.setText(model.settings)
            colorModeText.setText(model.color_mode)
            darkModeText.setText(model.dark_mode)
            classicModeText.setText(model.classic_mode)
            lightModeText.setText(model.light_mode)
            metricsText.setText(model.metrics)
            chooseYourDistance.setText(model.choose_how_your_distances_are_displayed)
            approachAssistText.setText(model.approach_assist)
            dualDistanceText.setText(model.dual_distances_with_guide_lines_to_plan_approach_shots)
            clubSuggestionText.setText(model.club_suggestion)
            showClubText.setText(model.show_club_recommendations_for_each_distance)
            // Every off/on toggle pair gets the same two strings, so one translation change
            // affects all of them.
            offText2.setText(model.off)
            onText2.setText(model.on)
            offText3.setText(model.off)
            onText3.setText(model.on)
            metersText.setText(model.meters)
            yardsText.setText(model.yards)
            btnEndRound.setText(model.end_round)
            btnPauseRound.setText(model.pause_round)
            tvReportBug.setText(model.report_a_problem)
            // These radio buttons are looked up on every call, so their ids must exist in the
            // current content view.
            findViewById<RadioButton>(R.id.rd_front_9).setText(model.front_9)
            findViewById<RadioButton>(R.id.rd_back_9).setText(model.back_9)
            offText4.setText(model.off)
            onText4.setText(model.on)
            offText5.setText(model.off)
            onText5.setText(model.on)
            offText6.setText(model.off)
            onText6.setText(model.on)
            offText7.setText(model.off)
            onText7.setText(model.on)
            offText8.setText(model.off)
            onText8.setText(model.on)
            scoreDisplayText.setText(model.score_display)
            showTotalScoreText.setText(model.show_total_score)
            flyoverWidgetText.setText(model.flyover_widget)
            showSideWidgetText.setText(model.show_side_widget_for_flyover_and_greenview)
            dynamicShortcutsText.setText(model.dynamic_shortcuts)
            showDynamicShortcutsText.setText(model.show_dynamic_shortcut)
            autoHoleText.setText(model.auto_hole_advance)
            autoHoleDescText.setText(model.automatically_identify_and_navigate)
            incompleteIndicatorText.setText(model.missed_score_indicator)
            incompleteIndicatorDescText.setText(model.highlight_incomplete_holes_with_red_indicators)
            // Safe calls leave any unset nullable view untouched.
            tvFlyoverText?.setText(model.flyover)
            tvGreenText?.setText(model.green_view)
            tvhFairway?.setText(model.fairway)
            tvhGreens?.setText(model.greens)
            // The score string is used for both the header and scoreText1.
            tvhStrokes?.setText(model.score)
            tvhPutts?.setText(model.putts)
            scoreText1?.setText(model.score)
            puttsText1?.setText(model.putts)
            btnShortcutTrack?.setText(model.track)
            btnStartShot?.setText(model.start_shot)
            btnViewAll?.setText(model.view_all)
            btnSaveScore?.setText(model.save)
            tvPlayerText?.setText(model.player)
            tvThruText?.setText(model.thru)
        }
    }

    private fun addScoreCardHoleSelectListener() {
        viewerViewModel?.onSelectScorecardHoleLiveData?.observe(this) {
            // The emitted hole is 1-based while courseCurrentHoleIndex is 0-based, e.g. index 2
            // matches hole 3, so reselecting the current hole does not reload it.
            if (courseCurrentHoleIndex + 1 != it)
                setCurrentHole(it, false)
            nsvBottomSheet?.post { nsvBottomSheet?.scrollTo(0, 0) }
            for (i in menuItemList.indices) {
                menuItemList[i].isClicked = false
            }
            // Read before setCurrentItem(1) below, so it reflects whether page 1 was already
            // showing in an expanded sheet.
            isScoreSectionOpened =
                !isPreviousHole && viewPager?.currentItem == 1 && bottomSheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED
            viewPager?.setCurrentItem(1, true)
            // Assumes the menu holds at least two items; page 1 and menu item 1 are kept in step.
            menuItemList[1].isClicked = true
            selectMenuAdapter?.notifyDataSetChanged()
        }
    }

    override fun onPause() {
        activityJob?.cancel()
        isActivityRunning = false
        val renderer = course3DViewer?.viewer?.renderer
        if (renderer != null) {
            if (!renderer.isActivityPause)
                renderer.isActivityPause = true
        }
        super.onPause()
    }

    override fun onResume() {
        try {
            // Unpausing the renderer waits 2 s after resume; onPause cancels this job, so leaving
            // again within that window keeps the renderer paused.
            activityJob = lifecycleScope.launch {
                delay(2000)
                isActivityRunning = true
                // The end-game dialog is shown again on each resume until isEndGame is cleared.
                if(isEndGame)
                    showEndGameDialog()
                if (course3DViewer != null) {
                    val renderer = course3DViewer?.viewer?.renderer
                    if (renderer != null) {
                        if (renderer.isActivityPause)
                            renderer.isActivityPause = false
                    }
                }
            }
            if (!isIgnoreBatteryOptimization()) {
                // Visibility is written only when it changes, tracking whether battery
                // optimisation is ignored.
                if (btnBatteryRestricted != null && btnBatteryRestricted!!.visibility != View.VISIBLE) {
                    btnBatteryRestricted?.visibility = View.VISIBLE
                }
            } else {
                if (btnBatteryRestricted != null && btnBatteryRestricted!!.visibility == View.VISIBLE) {
                    btnBatteryRestricted?.visibility = View.GONE
                }
            }

            if (serialNo != null) {
                removeFleetDevices()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        trueDistanceFrontCenterBackUiSet()
        super.onResume()
    }

    override fun onDestroy() {
        if (progressBar != null && progressBar!!.isShowing)
            progressBar!!.dismiss()
        listOfTournamentTypes?.clear()
        listOfTournamentTypes = null
        // Static state is cleared so nothing outside keeps pointing at this destroyed activity or
        // its round.
        instance = null
        BleReactModule.isOngoingRoundAvailable = false
        BleReactModule.finishCallback = null
        Log.d("Activity", "Destroy")

        if (serviceIntent != null)
            stopService(serviceIntent)

        GlobalParams.leaderBoardList.clear()
        GlobalParams.centralPathList.clear()
        GlobalParams.offset = null
        if (alertSync != null && alertSync!!.isShowing)
            alertSync?.dismiss()

        // Set to true here, together with clearing the loaded flags and the round model.
        isLocationFunctionExecuting = true
        isViewerLoaded = false
        isHoleLoaded = false
        realmRoundDetailsModel = null

        locationJob?.cancel()
        if (!isDestroyManually) {
            if (ActivityCompat.checkSelfPermission(
                    this,
                    Manifest.permission.BLUETOOTH_CONNECT
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                // Set before the distance and hole write jobs are cancelled, then the speaker mode
                // write runs; only when not destroyed manually and BLUETOOTH_CONNECT is granted.
                isHoleWriting = true
                writeDistanceJob?.cancel()
                holeWriteJob?.cancel()
                // Put the connected speaker back into device mode 1
                CoroutineScope(Dispatchers.IO).launch {
                    mSpeakerBluetoothGatt?.let { playerPlusBleWrite?.changeDeviceMode(it, 1) }
                }
            }
        }

        // The player is stopped and reset before release; each step is skipped when it was never
        // created.
        mediaPlayer?.stop()
        mediaPlayer?.reset()
        mediaPlayer?.release()
        autoHoleTimer?.cancel()
        onSaveScoreTimer?.cancel()
        course3DViewer?.viewer?.onDestroy()
        // LocationUpdateService.liveData is held by the class and outlives the activity, so its
        // observer is removed explicitly.
        if (observer != null)
            LocationUpdateService.liveData.removeObserver(observer!!)
        if (serviceObserver != null)
            // The view-model LiveData may outlive this activity; each stored observer is detached
            // so no callbacks reach it after destroy.
            viewerViewModel?.onServiceDiscoveredLiveData?.removeObserver(serviceObserver!!)

        if (autoHoleTimerObserver != null)
            autoHoleTimerLiveData.removeObserver(autoHoleTimerObserver!!)
        if (scoreUpdateObserver != null)
            viewerViewModel?.scoreUpdateLiveData?.removeObserver(scoreUpdateObserver!!)

        if (bleWriteObserver != null)
            viewerViewModel?.onCharacteristicWriteCompleteLiveData?.removeObserver(bleWriteObserver!!)

        if (bleCharacterChangeObserver != null)
            viewerViewModel?.onCharacteristicChangedLiveData?.removeObserver(
                bleCharacterChangeObserver!!
            )
        if (prepareObserver != null)
            onPrepareViewerLiveData.removeObserver(prepareObserver!!)

        if (reconnectObserver != null)
            viewerViewModel?.deviceReconnectLiveData?.removeObserver(reconnectObserver!!)

        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, hence the null checks.
        if (receiver != null)
            unregisterReceiver(receiver)
        if (internetBroadcastReceiver != null)
            unregisterReceiver(internetBroadcastReceiver)

        if (saveRoundDataObserver != null)
            viewerViewModel?.saveRoundDataLiveData?.removeObserver(saveRoundDataObserver!!)
        // Drops the shared reference so the view model is not reachable through RealmReactModule
        // after this activity ends.
        RealmReactModule.viewerViewModel = null
        if (broadcastReceiver != null)
            unregisterReceiver(broadcastReceiver)
        Runtime.getRuntime().gc()
        super.onDestroy()
    }

    /**
     * Cancels any running announcement, stops current audio, then builds the spoken
     * text for the selected device's announcement type and reads it aloud.
     */
    private fun startTtsForPlayerPlus(
        device: DeviceDetailsModel.Device?,
        dataModel: DeviceCourseDataModel?
    ) {
        // Cancelling first lets a newer request replace one still in progress.
        ttsJob?.cancel()
        ttsJob = CoroutineScope(Dispatchers.IO).launch {
            // ✅ Stop MediaPlayer if playing
            if (mediaPlayer?.isPlaying == true) {
                mediaPlayer?.stop()
                // After stop, reset returns the player to idle, so it must be set up again before
                // the next playback.
                mediaPlayer?.reset()
            }

            // ✅ Stop TTS if active
            if (myTtsUtils?.isTtsActive() == true) {
                myTtsUtils?.stopTts()
            }

            // ✅ Setup language
            device?.let { myTtsUtils?.setUpTTsLanguage(it.language!!) }

            // Spoken when the announcement type is unknown or not supported by the device
            val defaultAnnouncement =
                "Front ${dataModel?.front} Center ${dataModel?.center} ${device?.deviceUnit} Back ${dataModel?.back}"

            // A null device yields a null type and falls to the default text; a numeric match
            // means device is non-null, so the branches use it without safe calls.
            val announcementText = when (device?.announcementType) {

                0 -> {
                    defaultAnnouncement

                }

                1 -> {
                    "Center ${dataModel?.center} ${device.deviceUnit}"

                }

                2 -> {
                    var clubName = dataModel?.center?.let { it.getUserClub(clubDataList) }
                    // Club lookup is done on the meter value, so a yards center is converted
                    // first.
                    if (device.deviceUnit.equals("yards")) {
                        clubName = dataModel?.center?.let { it.toMeters().getUserClub(clubDataList) }
                    }

                    if (clubName != "") {
                        "Center ${dataModel?.center} ${device.deviceUnit} , $clubName"
                    } else {
                        "Center ${dataModel?.center} ${device.deviceUnit} , No Club"
                    }

                }

                3 -> {
                    // A null center or no matching club ends as "No Club".
                    var clubName = dataModel?.center?.let { it.getUserClub(clubDataList) } ?: ""
                    if (device.deviceUnit.equals("yards")) {
                        clubName = dataModel?.center?.toMeters()?.let { it.getUserClub(clubDataList) } ?: ""
                    }
                    if (clubName == "") clubName = "No Club"
                    clubName

                }

                4 -> {
                    "Driving Distance ${dataModel?.drivingDistance} ${device.deviceUnit}"

                }

                5 -> {
                    var totalStrokes = 0
                    var totalPar = 0

                    // Only completed holes count; a missing strokes or par adds 0.
                    currentUserRealmRoundDetailsModel?.roundData?.forEach { hole ->
                        if (hole.isCompleted == true) {
                            totalStrokes += hole?.strokes ?: 0
                            totalPar += hole?.par ?: 0
                        }
                    }
                    // Example: 40 strokes over par 36 gives 4, spoken as "4 over par"; -2 is
                    // spoken as "2 under par".
                    val relativeScore = totalStrokes - totalPar

                    // Zero strokes means nothing played yet, even if par was summed.
                    if (totalStrokes == 0) {
                        "No Score"
                    } else {
                        when {
                            relativeScore > 0 -> "Current Score - $relativeScore over par"
                            relativeScore < 0 -> "Current Score - ${-relativeScore} under par"
                            else -> "Current Score - Even par"
                        }
                    }
                }

                6 -> {
                    // Throws if slug is null or does not match a DeviceSlug name exactly.
                    if (DeviceSlug.valueOf(device.slug!!) == DeviceSlug.player_p2) {
                        val startTime = currentUserRealmRoundDetailsModel?.createdAt
                        val totalTime = startTime.calculateTime()
                        val hours = totalTime.first
                        val minutes = totalTime.second

                        // Below one hour only minutes are spoken.
                        if (hours > 0) {
                            "$hours hours and $minutes minutes"
                        } else {
                            "$minutes minutes"
                        }

                    } else {
                        defaultAnnouncement
                    }
                }

                7 -> {
                    if (DeviceSlug.valueOf(device.slug!!) == DeviceSlug.player_p2) {
                        // Builds four "type,distance" pairs separated by commas; a missing type or
                        // distance leaves an empty slot rather than dropping the pair.
                        var hazardInfo = ""

                        hazardInfo += (dataModel?.hazardType1?.let { it.getFullForm() } ?: "") + ","
                        hazardInfo += "${dataModel?.hazard1 ?: ""},"
                        hazardInfo += (dataModel?.hazardType2?.let { it.getFullForm() } ?: "") + ","
                        hazardInfo += "${dataModel?.hazard2 ?: ""},"
                        hazardInfo += (dataModel?.hazardType3?.let { it.getFullForm() } ?: "") + ","
                        hazardInfo += "${dataModel?.hazard3 ?: ""},"
                        hazardInfo += (dataModel?.hazardType4?.let { it.getFullForm() } ?: "") + ","
                        hazardInfo += "${dataModel?.hazard4 ?: ""}"

                        // Every comma and every '0' character is stripped before the blank test,
                        // so all-missing fields (",,,,,,,") or zero-only distances announce "No
                        // Hazard".
                        if (hazardInfo.trim(',').replace(",", "").replace("0", "").isBlank()) {
                            "No Hazard"
                        } else {
                            hazardInfo
                        }
                    } else {
                        defaultAnnouncement
                    }
                }

                else -> {
                    defaultAnnouncement
                }
            }

            // ✅ Check if music is playing before TTS
            myTtsUtils?.isMusicPlaying = myTtsUtils?.audioManager?.isMusicActive == true

            // ✅ Use 'say' method with calculated text
            myTtsUtils?.say(announcementText)
        }
    }

    /**
     * Builds one spoken phrase for the current hole from the Player Go announcement type and
     * speaks it. Any earlier announcement job is cancelled first.
     */
    private fun startTtsForPlayerGo() {
        ttsJob?.cancel()
        ttsJob = CoroutineScope(Dispatchers.IO).launch() {
            // Stops sound playback and any ongoing speech so the new phrase does not overlap them.
            if (mediaPlayer?.isPlaying == true) {
                mediaPlayer?.stop()
                mediaPlayer?.reset()
            }

            if (myTtsUtils?.isTtsActive() == true) {
                myTtsUtils?.stopTts()
            }

            // The TTS language is set only while a Player Go device is present, falling back to
            // "en_us" when the course gives no language code.
            GlobalParams.mPlayerGoDevice?.let {
                myTtsUtils?.setUpTTsLanguage(GlobalParams.courseDetailsModel.languageCode ?: "en_us")
            }

            // This default phrase is what gets spoken when the announcement type is null, outside
            // 1 to 4, or when type 3 cannot compute its phrase.
            var distance = "Center ${
                getDeviceUnitDistance(
                    center, GlobalParams.mPlayerGoDevice
                )
            } ${GlobalParams.mPlayerGoDevice?.deviceUnit}"

            // Without a subscription the device's stored announcement type is overwritten with 1,
            // so only front/center/back is announced.
            if (!GlobalParams.courseDetailsModel.isSubscriptionAvailable) {
                GlobalParams.mPlayerGoDevice?.announcementType = 1
            }
            // Announcement type: 1 front/center/back, 2 center with club, 3 driving distance, 4 club only
            when (GlobalParams.mPlayerGoDevice?.announcementType) {
                1 -> {
                    distance = "Front ${
                        getDeviceUnitDistance(
                            front, GlobalParams.mPlayerGoDevice
                        )
                    } Center ${
                        getDeviceUnitDistance(
                            center, GlobalParams.mPlayerGoDevice
                        )
                    } ${GlobalParams.mPlayerGoDevice?.deviceUnit} Back ${
                        getDeviceUnitDistance(
                            back, GlobalParams.mPlayerGoDevice
                        )
                    }"
                }

                2 -> {
                    var club =
                        getDeviceUnitDistance(center, GlobalParams.mPlayerGoDevice).getUserClub(clubDataList)

                    // With yards the club is looked up again on the distance converted to meters,
                    // replacing the first lookup.
                    if (GlobalParams.mPlayerGoDevice?.deviceUnit == "yards") {
                       club =
                            getDeviceUnitDistance(center, GlobalParams.mPlayerGoDevice).toMeters().getUserClub(clubDataList)
                    }
                    // An empty club result is spoken as "No Club".
                    if (club != "") {
                        distance = ("Center ${
                            getDeviceUnitDistance(
                                center, GlobalParams.mPlayerGoDevice
                            )
                        } ${GlobalParams.mPlayerGoDevice?.deviceUnit}${" , " + club}")
                    } else {

                        distance = ("Center ${
                            getDeviceUnitDistance(
                                center, GlobalParams.mPlayerGoDevice
                            )
                        } ${GlobalParams.mPlayerGoDevice?.deviceUnit}${" , " + "No Club"}")
                    }
                }

                3 -> {
                    // Driving distance is spoken only when the current hole has a tee box entry
                    // and a location is known.
                    if (courseCurrentHoleIndex < teeBoxLocationList.size && currentLocation != null) {
                        if (teeBoxLocationList.isNotEmpty() && teeBoxLocationList.size > courseCurrentHoleIndex) {

                            val distanced =
                                drivingDistance.roundToInt()
                            distance = ("Driving Distance $distanced ${GlobalParams.mPlayerGoDevice?.deviceUnit}")
                        }
                    }
                }

                4 -> {
                    // This type passes the stored center value directly, not the device-unit
                    // distance used by type 2.
                    var cClub: String = center.getUserClub(clubDataList)!!

                    if (GlobalParams.mPlayerGoDevice?.deviceUnit == "yards") {
                      cClub = center.toMeters().getUserClub(clubDataList)!!
                    }
                    cClub = if (cClub == "") {
                        "No Club"
                    } else cClub

                    distance = cClub
                }
            }
            // Tells the TTS helper whether music is active before speaking.
            if (myTtsUtils != null) {
                myTtsUtils?.isMusicPlaying = (myTtsUtils?.audioManager?.isMusicActive == true)
            }

            myTtsUtils?.say(distance)
        }

    }

    /**
     * Downloads sounds one at a time into cacheDir. Each pair holds the URL first and the file
     * name second. The next index starts only after a successful download or a cached hit. A
     * non-200 response or an exception ends the chain.
     */
    private fun downloadSound(index: Int) {
        if (index < soundUrlList.size) {
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    val fileName = soundUrlList[index].second
                    val file = File(cacheDir, fileName)
                    if (!file.exists()) {
                        val url = URL(soundUrlList[index].first)
                        val connection =
                            FirebasePerfUrlConnection.instrument(
                                url.openConnection(),
                            ) as HttpURLConnection
                        connection.requestMethod = "GET"
                        if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                            val inputStream = connection.inputStream
                            val outputStream = FileOutputStream(file)
                            val buffer = ByteArray(4096)
                            var bytesRead: Int
                            // Copies in 4 KB chunks until read returns -1.
                            while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                                outputStream.write(buffer, 0, bytesRead)
                            }
                            outputStream.close()
                            inputStream.close()
                            connection.disconnect()
                            downloadSound(index + 1)
                        }
                    } else
                        downloadSound(index + 1)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Cancels pending distance and score writes so only this job writes to the speaker GATT.
     * Missing model values are written as 0.
     */
    fun writeAvgScore() {
        writeDistanceJob?.cancel()
        writeAvgScoreJob?.cancel()

        writeAvgScoreJob = GlobalScope.launch(Dispatchers.IO) {
            try {

                settingsWriting = true
                mSpeakerBluetoothGatt?.let {
                    playerPlusBleWrite?.writeScore(it, playerPlusCourseDataModel?.avgScore ?: 0)
                }
                // Android GATT runs one operation at a time. The 50 ms gaps space out the three
                // writes.
                delay(50)

                mSpeakerBluetoothGatt?.let {
                    playerPlusBleWrite?.writeTotalScore(it, playerPlusCourseDataModel?.totalScore ?: 0)
                }
                delay(50)

                mSpeakerBluetoothGatt?.let {
                    playerPlusBleWrite?.writeHoleCompleted(it, playerPlusCourseDataModel?.totalHoleVisited ?: 0)
                }
                delay(50)
                // Both write flags are cleared only after all three writes complete.
                isDistanceWriting = false
                settingsWriting = false

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun onServiceDiscovered() {
        serviceObserver = Observer { data ->
            if (data.status == BluetoothProfile.STATE_CONNECTED) {
                // Cancel any earlier run so that repeated connected events leave only one
                // runServiceDiscoveredSetup in progress.
                serviceDiscoveredJob?.cancel()
                try {
                    serviceDiscoveredJob = GlobalScope.launch(Dispatchers.Main) { runServiceDiscoveredSetup() }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // observeForever is not bound to the activity lifecycle, so this observer keeps receiving
        // updates until it is removed explicitly.
        viewerViewModel?.onServiceDiscoveredLiveData?.observeForever(serviceObserver!!)
    }

    private fun onWriteCompleteListener() {
        bleWriteObserver = Observer { bleModel ->
            when (bleModel.character.uuid) {
                UUID.fromString(PlayerPlusBleWrite.HoleWriteCharacterUUID) -> {
                    // Completion flags are matched by comparing the GATT device address with each
                    // device's androidSerialNumber. The first device is checked first, and a write
                    // from any other address sets no flag.
                    if (bleModel.bluetoothGatt?.device?.address == GlobalParams.mPlayerPlusDevice?.androidSerialNumber) isHoleWriteCompleted = true
                    else if (bleModel.bluetoothGatt?.device?.address == GlobalParams.mPlayerPlus2Device?.androidSerialNumber) isHoleWriteCompleted2 = true
                }
                UUID.fromString(PlayerPlusBleWrite.DeviceModeChangeWriteCharacterUUID) -> {
                    if (bleModel.bluetoothGatt?.device?.address == GlobalParams.mPlayerPlusDevice?.androidSerialNumber) isModeWriteCompleted = true
                    else if (bleModel.bluetoothGatt?.device?.address == GlobalParams.mPlayerPlus2Device?.androidSerialNumber) isModeWriteCompleted2 = true
                }
                UUID.fromString(PlayerPlusBleWrite.PARWriteCharacterUUID) -> {
                    if (bleModel.bluetoothGatt?.device?.address == GlobalParams.mPlayerPlusDevice?.androidSerialNumber) isParWriteCompleted = true
                    else if (bleModel.bluetoothGatt?.device?.address == GlobalParams.mPlayerPlus2Device?.androidSerialNumber) isParWriteCompleted2 = true
                }
                UUID.fromString(PlayerPlusBleWrite.HCPWriteCharacterUUID) -> {
                    if (bleModel.bluetoothGatt?.device?.address == GlobalParams.mPlayerPlusDevice?.androidSerialNumber) isHcpWriteCompleted = true
                    else if (bleModel.bluetoothGatt?.device?.address == GlobalParams.mPlayerPlus2Device?.androidSerialNumber) isHcpWriteCompleted2 = true
                }
                // The weather characteristic sets a single global flag, whichever device reported
                // the write.
                UUID.fromString(PlayMakerBleReadNWrite.WEATHER_INFO_CHARACTER_UUID) -> {
                    GlobalParams.isWeatherDataWritten = true
                }
            }
        }
        viewerViewModel?.onCharacteristicWriteCompleteLiveData?.observeForever(bleWriteObserver!!)
    }

    /** This Method will write the score data for only Player Plus 2 [Player 2]*/
    internal fun writeAvgScore2() {
        // Cancel the distance job and any earlier score job so their writes to the same GATT do
        // not interleave with this sequence.
        writeDistanceJob2?.cancel()
        writeAvgScoreJob2?.cancel()
        writeAvgScoreJob2 = GlobalScope.launch(Dispatchers.IO) {
            try {
                // Stays true until all five writes have been issued.
                settingsWriting2 = true

                // Total calculate average score
                mPlayerPlus2BluetoothGatt?.let {
                    // With no course data, zeros and empty lists are still written.
                    playerPlusBleWrite2?.writeScore(it, playerPlus2CourseDataModel?.avgScore ?: 0)
                }
                // Android GATT handles one outstanding operation at a time, so writes are spaced
                // out. The list writes below get 90 ms instead of 50.
                delay(50)

                // Total calculate total score
                mPlayerPlus2BluetoothGatt?.let {
                    playerPlusBleWrite2?.writeTotalScore(it, playerPlus2CourseDataModel?.totalScore ?: 0)
                }
                delay(50)

                // Total hole visited
                mPlayerPlus2BluetoothGatt?.let {
                    playerPlusBleWrite2?.writeHoleCompleted(it, playerPlus2CourseDataModel?.totalHoleVisited ?: 0)
                }
                delay(50)

                // Total strokes
                mPlayerPlus2BluetoothGatt?.let {
                    playerPlusBleWrite2?.writeStrokesData(it, playerPlus2CourseDataModel?.strokesList ?: arrayListOf())
                }
                delay(90)

                // Total putts
                mPlayerPlus2BluetoothGatt?.let {
                    playerPlusBleWrite2?.writePuttsData(it, playerPlus2CourseDataModel?.puttsList ?: arrayListOf())
                }
                delay(90)

                // The distance job was cancelled above, so its flag is cleared here as well.
                isDistanceWriting2 = false
                settingsWriting2 = false
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    internal fun bleWriteFirstTime(mDBluetoothGatt: BluetoothGatt, deviceDetail: DeviceDetailsModel.Device?) {
        // GlobalScope on the IO dispatcher, so the first-time write keeps running after the
        // activity is finished.
        GlobalScope.launch(Dispatchers.IO) {
            bleWriteFirstTimeAction(deviceDetail, mDBluetoothGatt)
        }
    }

    /**
     * Registers one observer that routes each BLE characteristic change by its UUID. UUIDs are
     * compared in lowercase, so each known UUID is lowercased before matching.
     */
    private fun onCharacteristicChangeListener() {
        bleCharacterChangeObserver = Observer { model ->
            when (model.uuid) {
                PlayerPlusBleWrite.HoleWriteCharacterUUID.lowercase() -> {
                    try {
                        val selectedHole: Byte = model.value[0]
                        // The device sends a 1-based hole number. It is applied only if it differs
                        // from the current hole (courseCurrentHoleIndex is 0-based) and lies in
                        // holeStart+1..holeLast. A short payload throws and is only logged.
                        if (selectedHole.toInt() != courseCurrentHoleIndex + 1 && holeStart + 1 <= selectedHole && selectedHole <= holeLast) {
                            setCurrentHole(selectedHole.toInt(), false)
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }

                PlayerPlusBleWrite.SinglePressCharacterUUID.lowercase() -> {
                    when (model.value[0]) {
                        0.toByte() -> {
                            // Ignored until the viewer has loaded, so the sheet and dialog are
                            // never touched before that.
                            if (isViewerLoaded) {
                                nsvBottomSheet?.scrollTo(0, 0)
                                bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
                                val model1 = realmDataBaseProvider?.getCurrentUserRoundDetails(
                                    GlobalParams.courseDetailsModel.userId
                                )
                                model1?.let { showDialogAccordingToRoundComplete(it) }
                            }
                        }

                        1.toByte() -> {
                            // The sender's address picks the matching device and its course data.
                            // An address that matches neither device is ignored.
                            if (model.address == GlobalParams.mPlayerPlusDevice?.androidSerialNumber) {
                                startTtsForPlayerPlus(
                                    GlobalParams.mPlayerPlusDevice,
                                    playerPlusCourseDataModel
                                )
                            } else if (model.address == GlobalParams.mPlayerPlus2Device?.androidSerialNumber) {
                                startTtsForPlayerPlus(
                                    GlobalParams.mPlayerPlus2Device,
                                    playerPlus2CourseDataModel
                                )
                            }
                        }
                    }
                }

                PlayerGoBleWrite.SinglePressCharacterUUID.lowercase() -> {
                    val actionButton = model.value[0]
                    when {
                        // With actionButton setting 1, a press always speaks via TTS. With setting
                        // 2, it speaks only when there is no subscription.
                        actionButton == 0.toByte() && GlobalParams.mPlayerGoDevice?.actionButton != null && GlobalParams.mPlayerGoDevice?.actionButton == 1 && isViewerLoaded -> {
                            startTtsForPlayerGo()
                        }

                        actionButton == 0.toByte() && GlobalParams.mPlayerGoDevice?.actionButton != null && GlobalParams.mPlayerGoDevice?.actionButton == 2 && isViewerLoaded -> {
                            if (!GlobalParams.courseDetailsModel.isSubscriptionAvailable) {
                                startTtsForPlayerGo()
                            } else {
                                val playerGoAnnouncementType =
                                    GlobalParams.mPlayerGoDevice?.announcementType
                                // announcementType indexes soundUrlList, so it is bounds-checked.
                                // Each pair holds the remote URL first and the cache file name
                                // second.
                                if (playerGoAnnouncementType != null && playerGoAnnouncementType < soundUrlList.size) {
                                    // Play the cached sound file if present, otherwise the remote one
                                    val outputFile = File(cacheDir, soundUrlList[playerGoAnnouncementType].second)
                                    if (outputFile.exists()) {
                                        initAndStartMediaPlayer(url = outputFile.absolutePath)
                                    } else {
                                        initAndStartMediaPlayer(
                                            url = soundUrlList[playerGoAnnouncementType].first
                                        )
                                    }
                                }
                            }
                        }
                    }
                }

                PlayerPlus2BleWrite.ScoreSaveCharacterUUID.lowercase() -> {
                    // Cancels any pending save so only the latest score-save notification is
                    // handled.
                    scoreSaveJob?.cancel()
                    isFromPlayerPLus2 = false
                    scoreSaveJob = CoroutineScope(Dispatchers.Main).launch {
                        handleCharacteristicChange(model)
                    }
                }

                PlayerPlus2BleWrite.ActionButtonWriteCharacterUUID.lowercase() -> {
                    // courseCurrentHoleIndex + 2 is the 1-based number of the next hole. The move
                    // happens only while that hole is within totalHole and the scoring prompt,
                    // score display 1 and auto-advance are all on.
                    if (GlobalParams.courseDetailsModel.isPromptToScoringScreen &&
                        courseCurrentHoleIndex + 2 <= GlobalParams.courseDetailsModel.totalHole && GlobalParams.mPlayerPlus2Device != null && GlobalParams.mPlayerPlus2Device?.scoredisplay != null && GlobalParams.mPlayerPlus2Device?.scoredisplay == 1 && isAutoAdvancedEnable
                    ) {
                        isHoleLoaded = false
                        setCurrentHole(courseCurrentHoleIndex + 2, true)
                    }
                }

                PlayMakerBleReadNWrite.ROUND_HISTORY_CHARACTER_UUID.lowercase() -> {
                    // Every packet on this service is dropped until round data has arrived from
                    // React Native.
                    if (!GlobalParams.isRoundDataReceivedFromRN) {
                        // If Round start data is yet to be received from RN don't process the other
                        // services.
                        return@Observer
                    }
                    // An 18-byte packet with type 0x04 at byte 10 ends the round. It is checked
                    // before the isPlayMakerRoundEvent guard, so it is never dropped.
                    if (model.value.size == 18 && model.value[10] == 0x04.toByte()) {
                        showScoreSaveDialog = false
                        isPlayMakerRoundEvent = false
                        if (!currentUserRealmRoundDetailsModel?.playmaker_round_id.isNullOrBlank()) {
                            doEndRound()
                        }
                        return@Observer
                    }

                    // While a round event is being handled, all other packets on this service are
                    // dropped.
                    if (isPlayMakerRoundEvent) {
                        return@Observer
                    }

                    val stringBuilder = StringBuilder()
                    stringBuilder.append("value----> ").append(" size:---- ").append(model.value.size).append("-----")
                    stringBuilder.append(model.value.joinToString())
                    println(stringBuilder.toString())
                    // A 27-byte packet with type 0x03 starts a new round. The score and shot flags
                    // are reset first so that stale state does not carry over.
                    if (model.value.size == 27 && model.value[10] == 0x03.toByte()) {
                        showScoreSaveDialog = false
                        isScoreDataReceived = false
                        startSShotReading = true
                        isShotDataReceived = false
                        manageNewRoundEvent(model.value)
                        return@Observer
                    }
                    if (model.value.size == 30 && model.value[10] == 0x06.toByte()) {
                        showScoreSaveDialog = false
                        try {
                            playMakerUtils.processLiveShotData(
                                model.value,
                                golfClubModel,
                                currentUserRealmRoundDetailsModel,
                                courseCurrentHoleIndex,
                                realmDataBaseProvider,
                                this@CourseMapActivity
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        return@Observer
                    }
                    // A 19-byte score packet has this layout: byte 12 is the hole, 13 the par, 15
                    // the score, 16 putts in its low 6 bits, 17 fairway and 18 approach.
                    if (model.value.size == 19 && model.value[10] == 0x02.toByte()) {
                        try {
                            val par = model.value[13]
                            val holeNumber = model.value[12]
                            val putts = model.value[16].toInt()
                            // Bytes are signed, so negative values get 256 added to read the
                            // unsigned 8 bits. The top two bits are then dropped. Example: -61
                            // becomes 195, which is "11000011"; dropping two bits gives "000011",
                            // so 3 putts.
                            val puttsValue =
                                if (putts < 0) (256 + putts).toString(2).padStart(8, '0') else putts.toString(
                                    2
                                ).padStart(8, '0')
                            val puttDataValue = puttsValue.drop(2).toInt(2)
                            val indexOfCurrentHole = holeNumber - 1
                            val fairWayValue = model.value[17].toInt()
                            val approachValue = model.value[18].toInt()
                            val scoreValue = model.value[15]
                            var roundHoleDataPerHole: RealmRoundDataModel? = null
                            // Holes 1 to 19 map to indexes 0..18. If roundData is shorter than the
                            // index, get throws and the packet is only logged.
                            if (indexOfCurrentHole < 19 && indexOfCurrentHole >= 0) {
                                roundHoleDataPerHole =
                                    currentUserRealmRoundDetailsModel?.roundData?.get(
                                        indexOfCurrentHole
                                    )
                            }
                            if (indexOfCurrentHole in 0..18) {
                                if (roundHoleDataPerHole != null) {
                                    roundHoleDataPerHole.par = par.toInt()
                                }
                                // The map moves only when the device reports a different hole, so
                                // repeated scores for one hole do not reload it.
                                if (playmakerHoleNumber != holeNumber.toInt()) {
                                    playmakerHoleNumber = holeNumber.toInt()
                                    setCurrentHole(playmakerHoleNumber, isSaveScore = false)
                                }
                                showScoreSaveDialog = false
                                updateScoreForPlayMaker(
                                    scoreValue.toInt(),
                                    puttDataValue,
                                    indexOfCurrentHole,
                                    fairWayValue,
                                    approachValue,
                                    currentUserRealmRoundDetailsModel
                                )
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        return@Observer
                    }
                    // Type 0x07 also goes through manageNewRoundEvent, but unlike 0x03 it leaves
                    // the score and shot flags as they are.
                    if (model.value.size > 17 && model.value[10] == 0x07.toByte()) {
                        showScoreSaveDialog = false

                        manageNewRoundEvent(model.value)
                    }
                }

            }
        }
        bleCharacterChangeObserver?.let {
            // observeForever ignores lifecycle, so this observer keeps receiving until it is
            // explicitly removed.
            viewerViewModel?.onCharacteristicChangedLiveData?.observeForever(it)
        }

    }

    /**
     * Runs on the IO dispatcher because prepare() blocks while the source loads. Failures are only
     * logged.
     */
    private fun initAndStartMediaPlayer(url: String? = null, filePath: String? = null) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                // Stop and reset the previous player if it is still playing
                if (mediaPlayer?.isPlaying == true) {
                    mediaPlayer?.stop()
                    mediaPlayer?.reset()
                }
                mediaPlayer = MediaPlayer()  // Create a new MediaPlayer object
                // filePath takes precedence over url. If both are empty, no data source is set and
                // prepare() throws into the catch.
                if (!filePath.isNullOrEmpty()) {
                    mediaPlayer?.setDataSource(filePath)
                } else {
                    if (!url.isNullOrEmpty()) {
                        // Parse the URL
                        val uri: Uri = Uri.parse(url)

                        // Set the data source with the URI and context
                        mediaPlayer?.setDataSource(this@CourseMapActivity, uri)
                    }
                }
                mediaPlayer?.setAudioAttributes(
                    AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build()
                )
                mediaPlayer?.prepare()
                mediaPlayer?.start()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    /**
     * Write values on hole change: cancels pending write jobs, then sends hole, par,
     * handicap, hazard and distance values to the speaker device in timed steps.
     */
    internal fun writeOnHoleChange() {
        isHoleWriting = true
        writeAvgScoreJob?.cancel()
        writeDistanceJob?.cancel()
        // A previous hole sequence still running stops at its next delay, so its values for the
        // old hole are not sent after this one starts.
        holeWriteJob?.cancel()
        // Runs off the main thread. Every delay is a cancellation point, so a later hole change
        // that cancels this job stops it before its next write.
        holeWriteJob = GlobalScope.launch(Dispatchers.IO) {
            // The pauses space the writes apart. A full run waits about 0.9 s (80 + 3×45 + 4×50 +
            // 200 + 3×90 = 885 ms), or 90 ms less when the par and handicap step is skipped.
            delay(80L)
            mSpeakerBluetoothGatt?.let {
                // The hole number sent is one-based: index 0 is sent as hole 1.
                playerPlusBleWrite?.writeHoleNumber(courseCurrentHoleIndex + 1, it)
            }
            delay(45)
            // Par and handicap are sent only for an index inside roundData. A null par or hcp in
            // that entry falls back to parData or hcpData at the same index.
            if (courseCurrentHoleIndex < (realmRoundDetailsModel?.roundData?.size
                    ?: 0) && courseCurrentHoleIndex > -1
            ) {
                val par =
                    realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex)?.par
                val handicap =
                    realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex)?.hcp
                mSpeakerBluetoothGatt?.let {
                    playerPlusBleWrite?.writePar(it, par ?: parData[courseCurrentHoleIndex])
                }
                delay(45L)
                mSpeakerBluetoothGatt?.let {
                    playerPlusBleWrite?.writeHcp(
                        it,
                        handicap ?: hcpData[courseCurrentHoleIndex]
                    )
                }
                delay(45)
            }

            // A positive icon is sent as (1, icon). Otherwise (0, 0) is written, so all four
            // hazard slots are rewritten on every hole change.
            if ((playerPlusCourseDataModel?.hazardIcon1 ?: 0) > 0) {
                mSpeakerBluetoothGatt?.let {
                    playerPlusBleWrite?.writeHazardIcon1(
                        it, Pair(
                            1,
                            playerPlusCourseDataModel?.hazardIcon1 ?: 0
                        )
                    )
                }
                delay(50L)
            } else {
                mSpeakerBluetoothGatt?.let { playerPlusBleWrite?.writeHazardIcon1(it, Pair(0, 0)) }
                delay(40L)
            }

            if ((playerPlusCourseDataModel?.hazardIcon2 ?: 0) > 0) {
                mSpeakerBluetoothGatt?.let {
                    playerPlusBleWrite?.writeHazardIcon2(
                        it, Pair(
                            1,
                            playerPlusCourseDataModel?.hazardIcon2 ?: 0
                        )
                    )
                }
                delay(50L)
            } else {
                mSpeakerBluetoothGatt?.let { playerPlusBleWrite?.writeHazardIcon2(it, Pair(0, 0)) }
                delay(50L)
            }

            if ((playerPlusCourseDataModel?.hazardIcon3 ?: 0) > 0) {
                mSpeakerBluetoothGatt?.let {
                    playerPlusBleWrite?.writeHazardIcon3(
                        it, Pair(
                            1,
                            playerPlusCourseDataModel?.hazardIcon3 ?: 0
                        )
                    )
                }
                delay(50L)
            } else {
                mSpeakerBluetoothGatt?.let { playerPlusBleWrite?.writeHazardIcon3(it, Pair(0, 0)) }
                delay(50L)
            }

            if ((playerPlusCourseDataModel?.hazardIcon4 ?: 0) > 0) {
                mSpeakerBluetoothGatt?.let {
                    playerPlusBleWrite?.writeHazardIcon4(
                        it, Pair(
                            1,
                            playerPlusCourseDataModel?.hazardIcon4 ?: 0
                        )
                    )
                }
                delay(50L)
            } else {
                mSpeakerBluetoothGatt?.let { playerPlusBleWrite?.writeHazardIcon4(it, Pair(0, 0)) }
                delay(50L)
            }

            writeAvgScore()
            delay(200L)

            // Distances absent from the course model are sent as 0.
            mSpeakerBluetoothGatt?.let {
                playerPlusBleWrite?.writeCenterDistance(
                    it,
                    playerPlusCourseDataModel?.center ?: 0
                )
            }
            delay(90L)

            mSpeakerBluetoothGatt?.let {
                playerPlusBleWrite?.writeFrontDistance(
                    it,
                    playerPlusCourseDataModel?.front ?: 0
                )
            }
            delay(90L)
            mSpeakerBluetoothGatt?.let {
                playerPlusBleWrite?.writeBackDistance(
                    it,
                    playerPlusCourseDataModel?.back ?: 0
                )
            }
            delay(90L)
            // Reached only when the sequence completes, so a cancelled run leaves these flags set
            // until a later run finishes. This also clears isDistanceWriting and settingsWriting,
            // which this method never sets.
            isHoleWriting = false
            isDistanceWriting = false
            settingsWriting = false
        }

    }

    // Copies the current hole's hazard names and icon codes onto both player data models.
    private fun setHazardIconToDataModel(){
        // An empty list or an out-of-range index changes nothing, so both models keep the previous
        // hole's hazard values.
        if(courseGpsList.isNotEmpty() && courseCurrentHoleIndex < courseGpsList.size && courseCurrentHoleIndex > -1){
            if(courseGpsList[courseCurrentHoleIndex].customName1 != null){
                // The ?. calls skip a null model on their own, so one device's model is still
                // updated when the other is absent.
                playerPlusCourseDataModel?.hazardType1 = courseGpsList[courseCurrentHoleIndex].customName1 ?: ""
                // Only a positive icon code is kept. Zero, a negative result or a null one is
                // stored as 0, so -1 becomes 0 and 3 stays 3.
                playerPlusCourseDataModel?.hazardIcon1 = if((courseGpsList[courseCurrentHoleIndex].customName1?.toHazardIconValue() ?: 0) > 0 )courseGpsList[courseCurrentHoleIndex].customName1?.toHazardIconValue() ?: 0 else 0
                playerPlus2CourseDataModel?.hazardType1 = courseGpsList[courseCurrentHoleIndex].customName1 ?: ""
                playerPlus2CourseDataModel?.hazardIcon1 = if((courseGpsList[courseCurrentHoleIndex].customName1?.toHazardIconValue() ?: 0) > 0)courseGpsList[courseCurrentHoleIndex].customName1?.toHazardIconValue() ?: 0 else 0
            }else{
                // A missing name clears the slot to "" and 0, so a hazard from an earlier hole
                // does not carry over into this one.
                playerPlusCourseDataModel?.hazardType1 = ""
                playerPlusCourseDataModel?.hazardIcon1 = 0
                playerPlus2CourseDataModel?.hazardType1 = ""
                playerPlus2CourseDataModel?.hazardIcon1 = 0
            }
            // Slots 2 to 4 follow the same rule as slot 1: the name is copied as is, and the icon
            // is kept only when positive.
            if(courseGpsList[courseCurrentHoleIndex].customName2 != null){
                playerPlusCourseDataModel?.hazardType2 = courseGpsList[courseCurrentHoleIndex].customName2 ?: ""
                playerPlusCourseDataModel?.hazardIcon2 = if((courseGpsList[courseCurrentHoleIndex].customName2?.toHazardIconValue() ?: 0) > 0 ) courseGpsList[courseCurrentHoleIndex].customName2?.toHazardIconValue() ?: 0 else 0
                playerPlus2CourseDataModel?.hazardType2 = courseGpsList[courseCurrentHoleIndex].customName2 ?: ""
                playerPlus2CourseDataModel?.hazardIcon2 = if((courseGpsList[courseCurrentHoleIndex].customName2?.toHazardIconValue() ?: 0) > 0) courseGpsList[courseCurrentHoleIndex].customName2?.toHazardIconValue() ?: 0 else 0
            }else{
                playerPlusCourseDataModel?.hazardType2 = ""
                playerPlusCourseDataModel?.hazardIcon2 = 0
                playerPlus2CourseDataModel?.hazardType2 = ""
                playerPlus2CourseDataModel?.hazardIcon2 = 0
            }
            if(courseGpsList[courseCurrentHoleIndex].customName3 != null){
                playerPlusCourseDataModel?.hazardType3 = courseGpsList[courseCurrentHoleIndex].customName3 ?: ""
                playerPlusCourseDataModel?.hazardIcon3 = if((courseGpsList[courseCurrentHoleIndex].customName3?.toHazardIconValue() ?: 0) > 0)courseGpsList[courseCurrentHoleIndex].customName3?.toHazardIconValue() ?: 0 else 0
                playerPlus2CourseDataModel?.hazardType3 = courseGpsList[courseCurrentHoleIndex].customName3 ?: ""
                playerPlus2CourseDataModel?.hazardIcon3 = if((courseGpsList[courseCurrentHoleIndex].customName3?.toHazardIconValue() ?: 0) > 0)courseGpsList[courseCurrentHoleIndex].customName3?.toHazardIconValue() ?: 0 else 0
            }else{
                playerPlusCourseDataModel?.hazardType3 = ""
                playerPlusCourseDataModel?.hazardIcon3 = 0
                playerPlus2CourseDataModel?.hazardType3 = ""
                playerPlus2CourseDataModel?.hazardIcon3 = 0
            }
            if(courseGpsList[courseCurrentHoleIndex].customName4 != null){
                playerPlusCourseDataModel?.hazardType4 = courseGpsList[courseCurrentHoleIndex].customName4 ?: ""
                playerPlusCourseDataModel?.hazardIcon4 = if((courseGpsList[courseCurrentHoleIndex].customName4?.toHazardIconValue() ?: 0) > 0)courseGpsList[courseCurrentHoleIndex].customName4?.toHazardIconValue() ?: 0 else 0
                playerPlus2CourseDataModel?.hazardType4 = courseGpsList[courseCurrentHoleIndex].customName4 ?: ""
                playerPlus2CourseDataModel?.hazardIcon4 = if((courseGpsList[courseCurrentHoleIndex].customName4?.toHazardIconValue() ?: 0) > 0)courseGpsList[courseCurrentHoleIndex].customName4?.toHazardIconValue() ?: 0 else 0
            }else{
                playerPlusCourseDataModel?.hazardType4 = ""
                playerPlusCourseDataModel?.hazardIcon4 = 0
                playerPlus2CourseDataModel?.hazardType4 = ""
                playerPlus2CourseDataModel?.hazardIcon4 = 0
            }
        }
    }

    // Sends the distance, hazard, mode, hole, par and handicap values to the
    // speaker device one after another, pausing between the writes.
    private fun writeDistance() {
        // The launched job is kept in writeDistanceJob so callers can cancel it. Each delay is a
        // point where cancellation takes effect.
        writeDistanceJob = GlobalScope.launch(Dispatchers.IO) {
            try {
                isDistanceWriting = true
                mSpeakerBluetoothGatt?.let {
                    // When no course model is set, center, front and back are each sent as 0.
                    playerPlusBleWrite?.writeCenterDistance(it, playerPlusCourseDataModel?.center ?: 0)
                }
                // Android GATT handles one operation at a time, so each write is followed by a
                // pause before the next starts. The pause is taken even when the GATT or writer is
                // null and the write is skipped.
                delay(90)
                mSpeakerBluetoothGatt?.let {
                    playerPlusBleWrite?.writeFrontDistance(it, playerPlusCourseDataModel?.front ?: 0)
                }
                delay(90)
                mSpeakerBluetoothGatt?.let {
                    playerPlusBleWrite?.writeBackDistance(it, playerPlusCourseDataModel?.back ?: 0)
                }
                delay(90)
                mSpeakerBluetoothGatt?.let {
                    // Group rounds send currentUserDrivingDistance, and other rounds send
                    // drivingDistance. Both are rounded to whole numbers, so 245.6 is sent as 246
                    // before unit conversion.
                    if (GlobalParams.courseDetailsModel.is_group)
                        playerPlusBleWrite?.writeDrivingDistance(
                            it,
                            getDeviceUnitDistance(
                                currentUserDrivingDistance.roundToInt(),
                                GlobalParams.mPlayerPlusDevice
                            ))
                    else
                        playerPlusBleWrite?.writeDrivingDistance(
                            it,
                            getDeviceUnitDistance(
                                drivingDistance.roundToInt(),
                                GlobalParams.mPlayerPlusDevice
                            ))
                }
                delay(90)
                // Only positive hazard values are sent. A zero or negative value skips both the
                // write and its pause.
                if (hazard1 > 0) {
                    mSpeakerBluetoothGatt?.let {
                        playerPlusBleWrite?.writeHazard1(it, hazard1)
                    }
                    delay(90)
                }
                if(hazard2 >0) {
                    mSpeakerBluetoothGatt?.let {
                        playerPlusBleWrite?.writeHazard2(it, hazard2)
                    }
                    delay(90)
                }
                if(hazard3 >0) {
                    mSpeakerBluetoothGatt?.let {
                        playerPlusBleWrite?.writeHazard3(it, hazard3)
                    }
                    delay(90)
                }
                if(hazard4 >0) {
                    mSpeakerBluetoothGatt?.let {
                        playerPlusBleWrite?.writeHazard4(it, hazard4)
                    }
                    delay(90)
                }

                //Send the Mode command
                if (!isModeWriteCompleted) {
                    mSpeakerBluetoothGatt?.let {
                        playerPlusBleWrite?.changeDeviceMode(
                            it,
                            GlobalParams.courseDetailsModel.golfMode ?: 2
                        )
                    }
                    delay(45)
                }

                //Send the Hole command (just after mode)
                if (!isHoleWriteCompleted) {
                    mSpeakerBluetoothGatt?.let {
                        // The index is 0-based, but the hole number sent is 1-based, so index 0 is
                        // sent as hole 1.
                        playerPlusBleWrite?.writeHoleNumber(
                            courseCurrentHoleIndex + 1,
                            it
                        )
                    }
                    delay(40)
                }

                //Send the par of the current hole
                if (!isParWriteCompleted && courseCurrentHoleIndex < parData.size

                ) {
                    mSpeakerBluetoothGatt?.let {
                        playerPlusBleWrite?.writePar(
                            it,
                            parData[courseCurrentHoleIndex]
                        )
                    }
                    delay(45)
                }

                //Send the handicap of the current hole
                if (!isHcpWriteCompleted && courseCurrentHoleIndex < hcpData.size
                ) {
                    mSpeakerBluetoothGatt?.let {
                        playerPlusBleWrite?.writeHcp(
                            it,
                            hcpData[courseCurrentHoleIndex]
                        )
                    }
                    delay(45)
                }

                isDistanceWriting = false
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Pushes the current hole's screen state to the device as one ordered sequence of writes on
     * the IO dispatcher. A newer call cancels the older sequence and any pending average-score or
     * distance writes, so two sequences never interleave on the same gatt.
     */
    fun writeOnHoleChange2() {
        isHoleWriting2 = true
        writeAvgScoreJob2?.cancel()
        writeDistanceJob2?.cancel()
        holeWriteJob2?.cancel()
        holeWriteJob2 = GlobalScope.launch(Dispatchers.IO) {
            // This delay is also the first cancellation point. Rapid hole changes therefore end
            // older jobs before they write anything.
            delay(80)
            if (GlobalParams.courseDetailsModel.isPromptToScoringScreen && GlobalParams.mPlayerPlus2Device != null && GlobalParams.mPlayerPlus2Device?.scoredisplay != null && GlobalParams.mPlayerPlus2Device?.scoredisplay == 1) {
                // The prompt is one-shot and is cleared in both branches. It jumps to the scoring
                // screen only when scoredisplay is 1.
                GlobalParams.courseDetailsModel.isPromptToScoringScreen = false
                mPlayerPlus2BluetoothGatt?.let {
                    playerPlusBleWrite2?.writeActionButtonJumpScreen(it, 1)
                }
                delay(45)
            } else {
                GlobalParams.courseDetailsModel.isPromptToScoringScreen = false
            }

            mPlayerPlus2BluetoothGatt?.let {
                // The device numbers holes from 1, so index 0 is sent as hole 1.
                playerPlusBleWrite2?.writeHoleNumber(courseCurrentHoleIndex + 1, it)
            }
            delay(45)

            var holeRealHcp: Int? = null
            // Par and handicap are sent only for an index inside roundData. The stored per-hole
            // hcp wins, and hcpData is the fallback when it is null.
            if (courseCurrentHoleIndex < (realmRoundDetailsModel?.roundData?.size
                    ?: 0) && courseCurrentHoleIndex > -1
            ) {
                holeRealHcp = realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex)?.hcp
                mPlayerPlus2BluetoothGatt?.let {
                    playerPlusBleWrite2?.writePar(it, parData)
                }
                delay(90)
                mPlayerPlus2BluetoothGatt?.let {
                    playerPlusBleWrite2?.writeHcp(
                        it,
                        holeRealHcp ?: hcpData[courseCurrentHoleIndex]
                    )
                }
                delay(45)
            }

            // A positive count sends Pair(1, count). Zero or a null model sends Pair(0, 0), which
            // clears the icon left by the previous hole.
            if (playerPlus2CourseDataModel?.hazardIcon1?:0 > 0) {
                mPlayerPlus2BluetoothGatt?.let {
                    playerPlusBleWrite2?.writeHazardIcon1(
                        it,
                        Pair(1, playerPlus2CourseDataModel?.hazardIcon1?:0)
                    )
                }
                delay(90)
            } else {
                mPlayerPlus2BluetoothGatt?.let {
                    playerPlusBleWrite2?.writeHazardIcon1(it, Pair(0, 0))
                }
                delay(60)
            }
            if (playerPlus2CourseDataModel?.hazardIcon2?:0 > 0) {
                mPlayerPlus2BluetoothGatt?.let {
                    playerPlusBleWrite2?.writeHazardIcon2(
                        it,
                        Pair(1, playerPlus2CourseDataModel?.hazardIcon2?:0)
                    )
                }
                delay(90)
            } else {
                mPlayerPlus2BluetoothGatt?.let {
                    playerPlusBleWrite2?.writeHazardIcon2(it, Pair(0, 0))
                }
                delay(60)
            }
            if (playerPlus2CourseDataModel?.hazardIcon3?:0 > 0) {
                mPlayerPlus2BluetoothGatt?.let {
                    playerPlusBleWrite2?.writeHazardIcon3(
                        it,
                        Pair(1, playerPlus2CourseDataModel?.hazardIcon3?:0)
                    )
                }
                delay(90)
            } else {
                mPlayerPlus2BluetoothGatt?.let {
                    playerPlusBleWrite2?.writeHazardIcon3(it, Pair(0, 0))
                }
                delay(60)
            }
            if (playerPlus2CourseDataModel?.hazardIcon4?:0 > 0) {
                mPlayerPlus2BluetoothGatt?.let {
                    playerPlusBleWrite2?.writeHazardIcon4(
                        it,
                        Pair(1, playerPlus2CourseDataModel?.hazardIcon4?:0)
                    )
                }
                delay(90)
            } else {
                mPlayerPlus2BluetoothGatt?.let {
                    playerPlusBleWrite2?.writeHazardIcon4(
                        it, Pair(0, 0)
                    )
                }
                delay(60)
            }

            writeAvgScore2()

            delay(200)
            // A null model sends 0 for each distance.
            mPlayerPlus2BluetoothGatt?.let { playerPlusBleWrite2?.writeCenterDistance(it, playerPlus2CourseDataModel?.center?:0) }
            delay(90)
            mPlayerPlus2BluetoothGatt?.let {
                playerPlusBleWrite2?.writeFrontDistance(
                    it,
                    playerPlus2CourseDataModel?.front?:0
                )
            }
            delay(90)
            mPlayerPlus2BluetoothGatt?.let { playerPlusBleWrite2?.writeBackDistance(it, playerPlus2CourseDataModel?.back?:0) }
            delay(90)
            // These flags are cleared only when the whole sequence finishes. A cancelled job
            // leaves them set, and its replacement clears them.
            isHoleWriting2 = false
            isDistanceWriting2 = false
            settingsWriting2 = false
        }
    }

    /**
     * Writes the course data (round timer, distances, club suggestion, hazards,
     * mode, hole, par, handicap) to the device over Bluetooth in timed steps.
     */
    private fun writeDistance2() {
        // The job is kept in writeDistanceJob2 so it can be cancelled, and it runs on the IO
        // dispatcher, off the main thread.
        writeDistanceJob2 = GlobalScope.launch(Dispatchers.IO) {
            try {
                // Set the flag to true to indicate distance writing is in progress
                isDistanceWriting2 = true

                delay(20L)
                // Set the round start time on the device once
                if (!isWriteRoundTimer) {
                    // The round timer is sent at most once per activity instance. The flag is set
                    // only when both the model and the GATT are present, and it is set before the
                    // write, so a write that throws is not retried.
                    realmRoundDetailsModel?.let { model ->
                        mPlayerPlus2BluetoothGatt?.let { gatt ->
                            isWriteRoundTimer = true
                            // If createdAt is null, every field falls back to 0, so the device
                            // receives 0, 0, 0.
                            val timeArray =
                                model.createdAt?.calculateTime()
                            playerPlusBleWrite2?.writeRoundTimer(
                                gatt, arrayListOf(
                                    timeArray?.first ?: 0,
                                    timeArray?.second ?: 0,
                                    timeArray?.third ?: 0
                                )
                            )
                            delay(90L)
                        }
                    }
                }

                // Write the center distance
                mPlayerPlus2BluetoothGatt?.let { gatt ->
                    playerPlusBleWrite2?.writeCenterDistance(
                        gatt,
                        playerPlus2CourseDataModel?.center ?: 0
                    )
                }
                // BluetoothGatt handles one operation at a time, so each write is followed by a
                // fixed pause before the next one is issued.
                delay(90L)

                // Write the front distance
                mPlayerPlus2BluetoothGatt?.let { gatt ->
                    playerPlusBleWrite2?.writeFrontDistance(
                        gatt,
                        playerPlus2CourseDataModel?.front ?: 0
                    )
                }
                delay(90L)

                // Write the back distance
                mPlayerPlus2BluetoothGatt?.let { gatt ->
                    playerPlusBleWrite2?.writeBackDistance(
                        gatt,
                        playerPlus2CourseDataModel?.back ?: 0
                    )
                }
                delay(90L)

                /*Club Suggestion*/
                val mDeviceModel: DeviceDetailsModel.Device? = GlobalParams.mPlayerPlus2Device
                // Suggestions are sent only when clubSuggestions is exactly 1. Null or any other
                // value sends the stop command with 0 instead.
                if (mDeviceModel != null && mDeviceModel.clubSuggestions != null && mDeviceModel.clubSuggestions == 1) {
                    mPlayerPlus2BluetoothGatt?.let { gatt ->
                        playerPlusBleWrite2?.writeUserSuggestedClub(
                            gatt,
                            userSuggestClub.toByteArray()
                        )
                    }
                    delay(90L)
                } else {
                    mPlayerPlus2BluetoothGatt?.let { gatt ->
                        playerPlusBleWrite2?.writeUserStopClubSuggestion(
                            gatt,
                            0
                        )
                    }
                    delay(40L)
                }

                // Write the driving distance
                mPlayerPlus2BluetoothGatt?.let { gatt ->
                    playerPlusBleWrite2?.writeDrivingDistance(
                        gatt,
                        getDeviceUnitDistance(
                            playerPlus2CourseDataModel?.drivingDistance ?: 0,
                            GlobalParams.mPlayerPlus2Device
                        )
                    )
                }
                delay(90L)

                // A hazard that is zero, negative or missing is not written at all, and its pause
                // is skipped too.
                if ((playerPlus2CourseDataModel?.hazard1 ?: 0) > 0) {
                    mPlayerPlus2BluetoothGatt?.let { gatt ->
                        playerPlusBleWrite2?.writeHazard1(
                            gatt,
                            playerPlus2CourseDataModel?.hazard1 ?: 0
                        )
                    }
                    delay(90L)
                }
                if ((playerPlus2CourseDataModel?.hazard2 ?: 0) > 0) {
                    mPlayerPlus2BluetoothGatt?.let { gatt ->
                        playerPlusBleWrite2?.writeHazard2(
                            gatt,
                            playerPlus2CourseDataModel?.hazard2 ?: 0
                        )
                    }
                    delay(90L)
                }
                if ((playerPlus2CourseDataModel?.hazard3 ?: 0) > 0) {
                    mPlayerPlus2BluetoothGatt?.let { gatt ->
                        playerPlusBleWrite2?.writeHazard3(
                            gatt,
                            playerPlus2CourseDataModel?.hazard3 ?: 0
                        )
                    }
                    delay(90L)
                }

                if ((playerPlus2CourseDataModel?.hazard4 ?: 0) > 0) {
                    mPlayerPlus2BluetoothGatt?.let { gatt ->
                        playerPlusBleWrite2?.writeHazard4(
                            gatt,
                            playerPlus2CourseDataModel?.hazard4 ?: 0
                        )
                    }
                    delay(90L)
                }

                // Mode, hole, par and handicap are written only while their completion flags are
                // false.
                if (!isModeWriteCompleted2) {
                    mPlayerPlus2BluetoothGatt?.let { gatt ->
                        playerPlusBleWrite2?.changeDeviceMode(
                            gatt,
                            playerPlus2CourseDataModel?.golfMode ?: 3
                        )
                    }
                    delay(35L)
                }

                // Without a hole from the model, the zero-based index is turned into a hole
                // number, so index 0 gives hole 1.
                if (!isHoleWriteCompleted2) {
                    mPlayerPlus2BluetoothGatt?.let { gatt ->
                        playerPlusBleWrite2?.writeHoleNumber(
                            playerPlus2CourseDataModel?.hole ?: (courseCurrentHoleIndex + 1),
                            gatt
                        )
                    }
                    delay(40)
                }

                // Without a model par list, the local parData is sent in its place.
                if (!isParWriteCompleted2) {
                    mPlayerPlus2BluetoothGatt?.let { gatt ->
                        playerPlusBleWrite2?.writePar(
                            gatt, playerPlus2CourseDataModel?.parList ?: parData
                        )
                    }
                    delay(90L)
                }
                // Without a model value, the handicap comes from hcpData at the current index. An
                // index past the end sends 0: index 5 with 4 entries gives 0.
                if (!isHcpWriteCompleted2) {
                    mPlayerPlus2BluetoothGatt?.let { gatt ->
                        playerPlusBleWrite2?.writeHcp(
                            gatt, playerPlus2CourseDataModel?.hcp
                                ?: (if (courseCurrentHoleIndex < hcpData.size) hcpData[courseCurrentHoleIndex] else 0)
                        )
                    }
                    delay(45L)
                }

                // Set the flag to false once the distance writing is complete
                isDistanceWriting2 = false
            } catch (exception: Exception) {
                // Cancelling writeDistanceJob2 during a delay also lands here, since
                // CancellationException is an Exception. Either way the reset above is skipped, so
                // isDistanceWriting2 stays true after a failed or cancelled run.
                exception.printStackTrace()
            }
        }
    }

    private fun observeSettingWrite() {
        // observeForever keeps this observer active regardless of the activity lifecycle until it
        // is removed.
        viewerViewModel?.onSettingsWriteObserver?.observeForever { dropdownItemDataModel: DropdownItemDataModel ->
            when (dropdownItemDataModel.slug) {
                DeviceSlug.player_p -> {
                    // Connection and announcement events do not open a write window; every other
                    // setting change for this device does.
                    if (dropdownItemDataModel.type != "announcementType" &&
                        dropdownItemDataModel.type != "connect" && dropdownItemDataModel.type != "disconnect" &&
                        dropdownItemDataModel.type != "ringer_disconnect" && dropdownItemDataModel.type != "ringer_connect"
                    ) {
                        // A new setting change cancels the running timer, so the window restarts
                        // from the latest change. For example, changes at 0 s and 4 s keep
                        // settingsWriting true until 14 s. A pending distance write for the same
                        // device is also dropped.
                        if (settingWriteJob != null) {
                            settingWriteJob?.cancel()
                        }
                        if (writeDistanceJob != null) {
                            writeDistanceJob?.cancel()
                        }
                        settingsWriting = true
                        settingWriteJob = lifecycleScope.launch {
                            // Cancel the settings write coroutine after 10 seconds
                            kotlinx.coroutines.delay(1000 * 10)
                            settingsWriting = false
                            settingWriteJob?.cancel()
                            coroutineContext.cancel()
                        }
                    }
                }

                DeviceSlug.player_p2 -> {
                    // Same rule as player_p, tracked with the separate "2" flag and jobs so the
                    // two devices never reset each other's window.
                    if (dropdownItemDataModel.type != "announcementType" &&
                        dropdownItemDataModel.type != "connect" && dropdownItemDataModel.type != "disconnect" &&
                        dropdownItemDataModel.type != "ringer_disconnect" && dropdownItemDataModel.type != "ringer_connect"
                    ) {
                        if (settingWriteJob2 != null) {
                            settingWriteJob2?.cancel()
                        }
                        if (writeDistanceJob2 != null) {
                            writeDistanceJob2?.cancel()
                        }
                        settingsWriting2 = true
                        settingWriteJob2 = lifecycleScope.launch {
                            // Cancel the settings write coroutine after 10 seconds
                            kotlinx.coroutines.delay(1000 * 10)
                            settingsWriting2 = false
                            settingWriteJob2?.cancel()
                            coroutineContext.cancel()
                        }
                    }
                }

                else -> {}
            }
        }
    }

    //remove fleet devices
    private fun removeFleetDevices() {
        // The sheet is collapsed even when no device ends up being removed.
        if (bottomSheetBehavior != null)
            bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_COLLAPSED

        GlobalParams.deviceDetailsModel?.let { deviceDetailsModel ->
            var device =
                if (deviceDetailsModel.devices.isNotEmpty()) {
                    // Serial numbers are matched ignoring case. With no match, nothing below runs
                    // and serialNo is kept.
                    deviceDetailsModel.devices.find { it.serialNumber.equals(serialNo, true) }
                } else null

            if (device != null) {
                // The device leaves the list before the disconnect request is sent.
                deviceDetailsModel.devices.remove(device)
                // valueOf throws for a slug that is not a DeviceSlug name, and !! throws when the
                // slug is null.
                when (DeviceSlug.valueOf(device.slug!!)) {
                    DeviceSlug.player_p -> {
                        GlobalParams.mPlayerPlusDevice = null
                        holeWriteJob?.cancel()
                        writeDistanceJob?.cancel()
                        writeAvgScoreJob?.cancel()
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

                    DeviceSlug.player_p2 -> {
                        GlobalParams.mPlayerPlus2Device = null
                        holeWriteJob2?.cancel()
                        writeDistanceJob2?.cancel()
                        writeAvgScoreJob2?.cancel()
                        mPlayerPlus2BluetoothGatt = null
                    }

                    DeviceSlug.playmaker_plus -> {
                        GlobalParams.mPlayMakerDevice = null
                        mPlayMakerBluetoothGatt = null
                    }

                    else -> {}
                }
                // Disconnection is keyed by androidSerialNumber, the same value compared with the
                // GATT device address in the connection observer.
                BleProvider.disconnect(device.androidSerialNumber!!) {}
                attachDeviceFragment()
                serialNo = null
            }
        }
    }

    // Observe the deviceConnectedLiveData to listen for device connection events
    private fun onDeviceConnectedListener() {
        viewerViewModel?.deviceConnectedLiveData?.observe(this) { deviceConnectionGattModel: DeviceConnectionGattModel ->
            when (deviceConnectionGattModel.status) {
                // Handle disconnection status
                BluetoothGatt.STATE_DISCONNECTED -> {
                    val address = deviceConnectionGattModel.gatt.device.address
                    // Update the connection state of the device matching the address
                    when (address) {
                        GlobalParams.mPlayerPlusDevice?.androidSerialNumber -> {
                            mSpeakerBluetoothGatt = null
                            isModeWriteCompleted = false
                            // Post DISCONNECTED reconnect status if serialNo is null
                            if (serialNo == null)
                                viewerViewModel?.deviceReconnectLiveData?.postValue(ReconnectStatus.DISCONNECTED)
                        }

                        GlobalParams.mRingerDevice?.androidSerialNumber -> {
                            mRingerBluetoothGatt = null
                        }

                        GlobalParams.mPlayerGoDevice?.androidSerialNumber -> {
                            mSpeakerGoBluetoothGatt = null
                        }

                        GlobalParams.mPlayMakerDevice?.androidSerialNumber -> {
                            mPlayMakerBluetoothGatt = null
                            GlobalParams.isWeatherDataWritten = false
                            GlobalParams.isRoundDataReceivedFromRN = false

                        }

                        GlobalParams.mPlayerPlus2Device?.androidSerialNumber -> {
                            mPlayerPlus2BluetoothGatt = null
                            GlobalParams.courseDetailsModel.isPromptToScoringScreen = false
                            isWriteRoundTimer = false
                        }

                    }
                    // The toast appears for every disconnect, including addresses that match no
                    // known device.
                    showToast(GlobalParams.languageModel?.disconnected ?: "Disconnected")
                }
                // Handle connected status
                BluetoothGatt.STATE_CONNECTED -> {
                    val address = deviceConnectionGattModel.gatt.device.address
                    // CONNECTED is posted to deviceReconnectLiveData only for the player_p device.
                    if (address == GlobalParams.mPlayerPlusDevice?.androidSerialNumber) {
                        if (GlobalParams.mPlayerPlusDevice != null) {
                            viewerViewModel?.deviceReconnectLiveData?.postValue(ReconnectStatus.CONNECTED)
                        }
                    }
                    showToast(GlobalParams.languageModel?.connected ?: "Connected")
                }
            }
        }
    }

    // Observe the onClassicStateChangeLiveData to listen for Bluetooth state change events
    private fun onBluetoothStateChangeListener() {
        viewerViewModel?.onClassicStateChangeLiveData?.observe(this) { state ->
            // Reset device connection status if Bluetooth is off
            if (state == BluetoothAdapter.STATE_OFF) {
                mSpeakerBluetoothGatt = null
                mRingerBluetoothGatt = null
                mSpeakerGoBluetoothGatt = null
                mPlayMakerBluetoothGatt = null
                mPlayerPlus2BluetoothGatt = null
                isModeWriteCompleted = false
                // Post the reconnect status and notify the user
                if (GlobalParams.mPlayerPlusDevice != null)
                    viewerViewModel?.deviceReconnectLiveData?.postValue(ReconnectStatus.DISCONNECTED)
                // The toast is shown only when both the player_p and ringer devices are set.
                if (GlobalParams.mPlayerPlusDevice != null && GlobalParams.mRingerDevice != null)
                    showToast(GlobalParams.languageModel?.disconnected ?: "Disconnected")
            }
        }
    }

    /**
     * Font scale is pinned to 1.0 so the system font-size setting never enlarges text here. The
     * override has to be applied before resources are first read, so it comes ahead of
     * super.attachBaseContext.
     */
    override fun attachBaseContext(newBase: Context?) {
        val overrideConfiguration = Configuration(newBase?.resources?.configuration)
        overrideConfiguration.fontScale = 1.0f
        applyOverrideConfiguration(overrideConfiguration)
        super.attachBaseContext(newBase)
    }

    /**
     * A null device returns the distance unchanged. Otherwise device.deviceUnit is overwritten as
     * a side effect.
     */
    private fun getDeviceUnitDistance(distance: Int, device: DeviceDetailsModel.Device?): Int {
        var newDistance = distance
        device?.let {
            it.deviceUnit = GlobalParams.userSettingModel.metrics.toString()
            // The value is converted only when the device's units disagree with the user setting.
            // For example, units 1 with "yards" turns 150 into 150.toMeters() and sets deviceUnit
            // to "meters". Matching settings leave 150 as is and deviceUnit equal to the user's
            // metric.
            if (it.units == 1 && GlobalParams.userSettingModel.metrics == "yards") {
                newDistance = newDistance.toMeters()
                it.deviceUnit = "meters"
            } else if (it.units == 0 && GlobalParams.userSettingModel.metrics == "meters") {
                newDistance = newDistance.metersToYards()
                it.deviceUnit = "yards"
            }
        }
        return newDistance
    }

    /**
     * Builds the gross and net scoring flags for one hole from strokes and putts. Fairway and
     * approach values are copied from the stored round data for that hole.
     */
    fun updateScore(
        strokes: Int,
        putts: Int,
        index: Int,
        realmRoundDetailsModel: RealmRoundDetailsModel?
    ) {
        // Any failure, such as an index outside parData or a missing round row, is only printed,
        // and no score is stored for that hole.
        try {
            val par = parData.get(index)
            val scoreDataModel = ScoreDataModel()
            scoreDataModel.apply {
                this.strokes = strokes
                // Net strokes subtract this hole's handicap allowance, or 0 without round data.
                // For example, 5 strokes with an allowance of 1 gives 4.
                this.net_strokes = strokes - (realmRoundDetailsModel?.roundData?.get(index)?.handicap_allowances ?: 0)
                // A putts value of -1 stores 0. Otherwise putts are capped one below strokes, so
                // strokes 4 with putts 5 stores 3.
                this.putts = if (putts == -1) 0 else if (putts < strokes) putts else strokes - 1
                this.par = par
                this.isPuttsGiven = true
                this.fairwayRight = realmRoundDetailsModel?.roundData?.get(index)?.fairwayRight ?: 0
                this.fairwayLeft = realmRoundDetailsModel?.roundData?.get(index)?.fairwayLeft ?: 0
                this.fairwayCenter = realmRoundDetailsModel?.roundData?.get(index)?.fairwayCenter ?: 0
                this.isFairwaysGiven =
                    realmRoundDetailsModel?.roundData?.get(index)?.isFairwaysGiven == true
                this.approach_position_green =
                    realmRoundDetailsModel?.roundData?.get(index)?.approach_position_green ?: 0
                this.approach_position_left =
                    realmRoundDetailsModel?.roundData?.get(index)?.approach_position_left ?: 0
                this.approach_position_long =
                    realmRoundDetailsModel?.roundData?.get(index)?.approach_position_long ?: 0
                this.approach_position_short =
                    realmRoundDetailsModel?.roundData?.get(index)?.approach_position_short ?: 0
                this.approach_position_right =
                    realmRoundDetailsModel?.roundData?.get(index)?.approach_position_right ?: 0
                this.isGirGiven =
                    realmRoundDetailsModel?.roundData?.get(index)?.isGirGiven == true
                this.isCompleted = strokes > 0

                // An ace overrides every other gross category. Otherwise the flag is chosen by par
                // minus strokes: par 4 with 6 strokes gives -2, which is a double bogey.
                this.user_ace = if (strokes == 1) 1 else 0
                this.user_par = if (par - strokes == 0 && this.user_ace == 0) 1 else 0
                this.user_birdie = if (par - strokes == 1 && this.user_ace == 0) 1 else 0
                this.user_eagle = if (par - strokes == 2 && this.user_ace == 0) 1 else 0
                this.user_albatross = if (par - strokes == 3 && this.user_ace == 0) 1 else 0
                this.user_bogey = if (par - strokes == -1 && this.user_ace == 0) 1 else 0
                this.user_double_bogey = if (par - strokes == -2 && this.user_ace == 0) 1 else 0
                this.user_triple_bogey = if (par - strokes == -3 && this.user_ace == 0) 1 else 0
                this.user_over = if (par - strokes < -3 && this.user_ace == 0) 1 else 0

                // The net flags follow the gross rules but use net_strokes. A net score of 1
                // counts as a net ace even when gross strokes are higher.
                this.net_user_ace = if (this.net_strokes == 1) 1 else 0
                this.net_user_par = if (par - this.net_strokes == 0 && this.net_user_ace == 0) 1 else 0
                this.net_user_birdie =
                    if (par - this.net_strokes == 1 && this.net_user_ace == 0) 1 else 0
                this.net_user_eagle =
                    if (par - this.net_strokes == 2 && this.net_user_ace == 0) 1 else 0
                this.net_user_albatross =
                    if (par - this.net_strokes == 3 && this.net_user_ace == 0) 1 else 0
                this.net_user_bogey =
                    if (par - this.net_strokes == -1 && this.net_user_ace == 0) 1 else 0
                this.net_user_double_bogey =
                    if (par - this.net_strokes == -2 && this.net_user_ace == 0) 1 else 0
                this.net_user_triple_bogey =
                    if (par - this.net_strokes == -3 && this.net_user_ace == 0) 1 else 0
                this.net_user_over =
                    if (par - this.net_strokes < -3 && this.net_user_ace == 0) 1 else 0
            }
            // A green in regulation that was not recorded is inferred from the score. A par with 2
            // putts or a birdie with 1 putt means the green was reached. On a par 5, a birdie with
            // 2 putts also counts.
            if (!scoreDataModel.isGirGiven) {
                if (scoreDataModel.user_par == 1 && scoreDataModel.putts == 2) {
                    scoreDataModel.approach_position_green = 1
                    scoreDataModel.isGirGiven = true
                } else if (scoreDataModel.user_birdie == 1 && scoreDataModel.putts == 1) {
                    scoreDataModel.approach_position_green = 1
                    scoreDataModel.isGirGiven = true
                } else if (scoreDataModel.par == 5 && scoreDataModel.user_birdie == 1) {
                    if (scoreDataModel.putts == 2) {
                        scoreDataModel.approach_position_green = 1
                        scoreDataModel.isGirGiven = true
                    }
                }
            }
            // The !! throws when the round row or its id is missing. The catch then swallows it,
            // and the score is not saved.
            realmDataBaseProvider?.insertOrUpdateScore(
                scoreDataModel,
                GlobalParams.courseDetailsModel.roundId,
                realmRoundDetailsModel?.roundData?.get(index)?._id!!,
                GlobalParams.courseDetailsModel.isCombine
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same scoring as updateScore. Here fairway and approach arrive as codes and do not come from
     * stored round data.
     */
    private fun updateScoreForPlayMaker(
        strokes: Int,
        putts: Int,
        index: Int,
        fairway: Int,
        approach: Int,
        realmRoundDetailsModel: RealmRoundDetailsModel?
    ) {
        try {
            val par = parData.get(index)
            val scoreDataModel = ScoreDataModel()
            scoreDataModel.apply {
                this.strokes = strokes
                this.net_strokes = strokes - (realmRoundDetailsModel?.roundData?.get(index)?.handicap_allowances ?: 0)
                this.putts = if (putts == -1) 0 else if (putts < strokes) putts else strokes - 1
                this.par = par
                this.isPuttsGiven = true
                // Fairway codes are 1 for left, 2 for centre and 3 for right. Any other value sets
                // no fairway flag.
                this.fairwayLeft = if (fairway == 1) 1 else 0
                this.fairwayCenter = if (fairway == 2) 1 else 0
                this.fairwayRight = if (fairway == 3) 1 else 0
                // Approach codes are 5 for green, 3 for left, 1 for long, 2 for short and 4 for
                // right.
                this.approach_position_green = if (approach == 5) 1 else 0
                this.approach_position_left = if (approach == 3) 1 else 0
                this.approach_position_long = if (approach == 1) 1 else 0
                this.approach_position_short = if (approach == 2) 1 else 0
                this.approach_position_right = if (approach == 4) 1 else 0
                this.isFairwaysGiven = fairway >= 1 && fairway < 4
                // girGiven is true for any approach code from 1 to 5, not only the green.
                // Inference below therefore runs only when no code was given.
                this.isGirGiven = approach >= 1 && approach < 6
                this.isCompleted = strokes > 0

                this.user_ace = if (strokes == 1) 1 else 0
                this.user_par = if (par - strokes == 0 && this.user_ace == 0) 1 else 0
                this.user_birdie = if (par - strokes == 1 && this.user_ace == 0) 1 else 0
                this.user_eagle = if (par - strokes == 2 && this.user_ace == 0) 1 else 0
                this.user_albatross = if (par - strokes == 3 && this.user_ace == 0) 1 else 0
                this.user_bogey = if (par - strokes == -1 && this.user_ace == 0) 1 else 0
                this.user_double_bogey = if (par - strokes == -2 && this.user_ace == 0) 1 else 0
                this.user_triple_bogey = if (par - strokes == -3 && this.user_ace == 0) 1 else 0
                this.user_over = if (par - strokes < -3 && this.user_ace == 0) 1 else 0

                this.net_user_ace = if (this.net_strokes == 1) 1 else 0
                this.net_user_par = if (par - this.net_strokes == 0 && this.net_user_ace == 0) 1 else 0
                this.net_user_birdie =
                    if (par - this.net_strokes == 1 && this.net_user_ace == 0) 1 else 0
                this.net_user_eagle =
                    if (par - this.net_strokes == 2 && this.net_user_ace == 0) 1 else 0
                this.net_user_albatross =
                    if (par - this.net_strokes == 3 && this.net_user_ace == 0) 1 else 0
                this.net_user_bogey =
                    if (par - this.net_strokes == -1 && this.net_user_ace == 0) 1 else 0
                this.net_user_double_bogey =
                    if (par - this.net_strokes == -2 && this.net_user_ace == 0) 1 else 0
                this.net_user_triple_bogey =
                    if (par - this.net_strokes == -3 && this.net_user_ace == 0) 1 else 0
                this.net_user_over =
                    if (par - this.net_strokes < -3 && this.net_user_ace == 0) 1 else 0
            }
            if (!scoreDataModel.isGirGiven) {
                if (scoreDataModel.user_par == 1 && scoreDataModel.putts == 2) {
                    scoreDataModel.approach_position_green = 1
                    scoreDataModel.isGirGiven = true
                } else if (scoreDataModel.user_birdie == 1 && scoreDataModel.putts == 1) {
                    scoreDataModel.approach_position_green = 1
                    scoreDataModel.isGirGiven = true
                } else if (scoreDataModel.par == 5 && scoreDataModel.user_birdie == 1) {
                    if (scoreDataModel.putts == 2) {
                        scoreDataModel.approach_position_green = 1
                        scoreDataModel.isGirGiven = true
                    }
                }
            }
            // Unlike updateScore, this call passes no isCombine argument.
            realmDataBaseProvider?.insertOrUpdateScore(
                scoreDataModel,
                GlobalParams.courseDetailsModel.roundId,
                realmRoundDetailsModel?.roundData?.get(index)?._id!!
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun selectMenu(position: Int) {
        // This flag is set before the range check, so it changes even when the position is
        // ignored.
        isScoreSectionOpened = position == 1 && !isPreviousHole
        // Positions beyond the menu are ignored and leave the current views unchanged.
        if (position < menuItemList.size) {
            if (deviceContainer?.visibility == View.VISIBLE)
                deviceContainer?.visibility = View.GONE
            if (viewPager?.visibility != View.VISIBLE)
                viewPager?.visibility = View.VISIBLE
            // Passing false makes the tab switch jump directly instead of scrolling smoothly.
            viewPager?.setCurrentItem(position, false)
            viewPager?.scrollTo(0, 0)
            // Exactly one menu item ends up marked as clicked.
            menuItemList.indices.forEach {
                menuItemList[it].isClicked = it == position
            }
            selectMenuAdapter?.notifyDataSetChanged()
        }
    }

    internal fun startToEndShortcutTransition(
        activeLayout: ConstraintLayout,
        inactiveLayout: ConstraintLayout
    ) {
        // Remembers the layout that is being brought into view.
        selectedShortCutCl = inactiveLayout
        // The animation fields are replaced on every call, so they always hold the latest
        // transition.
        animationStart =
            AnimationUtils.loadAnimation(this@CourseMapActivity, R.anim.exit_to_left)
        animationEnd =
            AnimationUtils.loadAnimation(this@CourseMapActivity, R.anim.enter_from_right)

        animationStart?.setAnimationListener(ShortcutFadeOutListener(activeLayout))
        animationEnd?.setAnimationListener(
            ShortcutFadeInListener(
                inactiveLayout,
                this,
                activeLayout
            )
        )

        // Both animations start together, so the outgoing and incoming layouts slide at the same
        // time.
        activeLayout.startAnimation(animationStart)
        inactiveLayout.startAnimation(animationEnd)
    }

    /**
     * Parameters are in the reverse order of startToEndShortcutTransition. Here activeLayout
     * enters from the left while inactiveLayout exits to the right.
     */
    private fun endToStartShortcutTransition(
        inactiveLayout: ConstraintLayout,
        activeLayout: ConstraintLayout
    ) {
        animationStart =
            AnimationUtils.loadAnimation(this@CourseMapActivity, R.anim.enter_from_left)
        animationEnd = AnimationUtils.loadAnimation(this@CourseMapActivity, R.anim.exit_to_right)

        animationStart?.setAnimationListener(
            ShortcutSwapStartListener(
                activeLayout,
                this,
                inactiveLayout
            )
        )
        animationEnd?.setAnimationListener(ShortcutSwapEndListener(inactiveLayout))

        activeLayout.startAnimation(animationStart)
        inactiveLayout.startAnimation(animationEnd)
    }

 /**
  * Rebuilds clubList as rows of three selected clubs for the pager. For example, 7 selected clubs
  * give two full rows (0-2, 3-5) and one row holding only club 6, with the other two slots null.
  * No selected clubs gives one all-null row, so the pager always has at least one page.
  */
 private fun addClubData(clubs: GolfClubModel) {
        // Cleared first so repeated calls replace the rows instead of appending to them; the
        // selection is reset as well, since the old ID may no longer be on screen.
        clubList.clear()

        selectedClubID = null

        val tempList = arrayListOf<GolfClubModel.Data>()

        tempList.clear()

        // Only clubs flagged isSelected become buttons; their order in clubs.data is kept.
        clubs.data.forEach {
            if (it.isSelected)
                tempList.add(it)
        }

        if (tempList.isNotEmpty()) {

            //number of full rows of 3 buttons
            val multipleButtonCount = tempList.size / 3

            //for remaining Buttons
            val remainingButtonCount = tempList.size % 3

            if (multipleButtonCount > 0) {

                // With exactly one full row this fills the same row the loop below would build for
                // tempButtonCount = 3.
                if (multipleButtonCount == 1) {
                    clubList.add(
                        ClubSelectionModel(
                            tempList[0]._id,
                            tempList[0].short_title,
                            tempList[0].short_image,
                            tempList[0].title,
                            false,
                            tempList[0].dark_image,
                            tempList[0].light_image,
                            tempList[1]._id,
                            tempList[1].short_title,
                            tempList[1].short_image,
                            tempList[1].title,
                            false,
                            tempList[1].dark_image,
                            tempList[1].light_image,
                            tempList[2]._id,
                            tempList[2].short_title,
                            tempList[2].short_image,
                            tempList[2].title,
                            false,
                            tempList[2].dark_image,
                            tempList[2].light_image
                        )
                    )
                }

                if (multipleButtonCount > 1) {
                    // tempButtonCount is always one past the last index of the current row, so the
                    // row reads indices tempButtonCount-3 to tempButtonCount-1: 0-2, then 3-5, and
                    // so on.
                    var tempButtonCount = 3
                    for (i in 1..multipleButtonCount) {
                        clubList.add(
                            ClubSelectionModel(
                                tempList[tempButtonCount - 3]._id,
                                tempList[tempButtonCount - 3].short_title,
                                tempList[tempButtonCount - 3].short_image,
                                tempList[tempButtonCount - 3].title,
                                false,
                                tempList[tempButtonCount - 3].dark_image,
                                tempList[tempButtonCount - 3].light_image,
                                tempList[tempButtonCount - 2]._id,
                                tempList[tempButtonCount - 2].short_title,
                                tempList[tempButtonCount - 2].short_image,
                                tempList[tempButtonCount - 2].title,
                                false,
                                tempList[tempButtonCount - 2].dark_image,
                                tempList[tempButtonCount - 2].light_image,
                                tempList[tempButtonCount - 1]._id,
                                tempList[tempButtonCount - 1].short_title,
                                tempList[tempButtonCount - 1].short_image,
                                tempList[tempButtonCount - 1].title,
                                false,
                                tempList[tempButtonCount - 1].dark_image,
                                tempList[tempButtonCount - 1].light_image
                            )
                        )
                        tempButtonCount += 3
                    }
                }
            }

            if (remainingButtonCount > 0) {

                // The leftover clubs start right after the last full row; with 8 clubs this is
                // index 6, giving a row of clubs 6 and 7.
                val startCounter = multipleButtonCount * 3

                if (remainingButtonCount == 1) {
                    clubList.add(
                        ClubSelectionModel(
                            tempList[startCounter]._id,
                            tempList[startCounter].short_title,
                            tempList[startCounter].short_image,
                            tempList[startCounter].title,
                            false,
                            tempList[startCounter].dark_image,
                            tempList[startCounter].light_image,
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

                if (remainingButtonCount == 2) {
                    clubList.add(
                        ClubSelectionModel(
                            tempList[startCounter]._id,
                            tempList[startCounter].short_title,
                            tempList[startCounter].short_image,
                            tempList[startCounter].title,
                            false,
                            tempList[startCounter].dark_image,
                            tempList[startCounter].light_image,
                            tempList[startCounter + 1]._id,
                            tempList[startCounter + 1].short_title,
                            tempList[startCounter + 1].short_image,
                            tempList[startCounter + 1].title,
                            false,
                            tempList[startCounter + 1].dark_image,
                            tempList[startCounter + 1].light_image,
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
        // The adapter holds clubList itself, so it is only told to refresh; before the adapter
        // exists this does nothing.
        selectClubViewPagerAdapter?.notifyDataSetChanged()
    }

    private fun observeNewUserJoin() {
        // The event name is the team ID followed by "joined", so only joins for the current team
        // arrive here.
        SocketManager.onMessageReceived("${GlobalParams.courseDetailsModel.teamId}joined") {
            runOnUiThread {
                try {
                    val userDetails: RoundDetailsModel.Data = MyUtils().getObjectFromJson<RoundDetailsModel.Data>(it, RoundDetailsModel.Data::class.java)
                    // The user's own join is ignored; only other players are stored and pushed to
                    // the leaderboard.
                    if (userDetails.userId != GlobalParams.courseDetailsModel.userId) {
                        realmDataBaseProvider?.insertRoundDetailsWithNoCallBack(
                            GlobalParams.courseDetailsModel.teamId ?: "",
                            JSONObject(it)
                        )

                        // Updated live data
                        addDataToLeaderBoard()

                        // Update leader board on screen
                        val roundDetailsModel = realmDataBaseProvider?.getCurrentTeamDetails(
                            GlobalParams.courseDetailsModel.teamId ?: ""
                        )

                        // The leaderboard is refreshed from what was just stored, not from the raw
                        // message.
                        if (roundDetailsModel != null)
                            leaderBoardUpdateListener?.onUpdate(roundDetailsModel)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun observeTrailLine() {
        SocketManager.onMessageReceived("${GlobalParams.courseDetailsModel.userId}trail_logged") {
            // lifecycleScope runs on the main thread and is cancelled once the activity is
            // destroyed, so trails arriving after that are not stored.
            lifecycleScope.launch {
                try {
                    val res = MyUtils().getObjectFromJson<GetTrackLineModel>(it, GetTrackLineModel::class.java)
                    realmDataBaseProvider?.insertTrailWithNoCallBack(res.data)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun observeScoreChange() {
        SocketManager.onMessageReceived("${GlobalParams.courseDetailsModel.teamId}updatedholes") {
            runOnUiThread {
                try {
                    val jsonArray = JSONObject(it).getJSONArray("roundData")
                    for (i in 0 until jsonArray.length()) {
                        Log.d("HoleUpdate", it)

                        val tempObject = MyUtils().getObjectFromJson<RoundDetailsModel.RoundData>(
                            jsonArray.get(i).toString(),
                            RoundDetailsModel.RoundData::class.java
                        )

                        // holeData is overwritten for each element, so after the loop it holds
                        // only the last element, and only if that element belongs to the current
                        // round.
                        if (tempObject.roundId == GlobalParams.courseDetailsModel.roundId) {
                            holeData = tempObject
                        }else{
                            holeData = null
                        }

                        // Holes from any round are stored as long as they carry a round ID;
                        // entries without one are skipped.
                        if (tempObject.roundId != null) {
                            realmDataBaseProvider?.insertHoleData(JSONObject(jsonArray.get(i).toString()))
                        }

                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        }
    }

    private fun observeFleetDevices() {
        SocketManager.onMessageReceived("${GlobalParams.courseDetailsModel.userId}deleteFleetDevice") {
            runOnUiThread {
                try {
                    // A message without "serialnumber" throws and is caught below, so no device is
                    // removed.
                    serialNo = JSONObject(it).getString("serialnumber")
                    removeFleetDevices()
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }

        }
    }

    private fun sendUserDataToSocket(position: Int) {
        if (GlobalParams.courseDetailsModel.teamId != null && SocketManager.isConnected()) {
            var roundData: RealmRoundDataModel? = null

            var holeDataJson: JsonObject? = null

            // Positions past the end of the stored round data send nothing.
            if (position < realmRoundDetailsModel?.roundData?.size!!) {
                roundData = realmRoundDetailsModel?.roundData?.get(position)

                holeDataJson = roundData?.toJson()

                // team_id and round_id are added to the hole JSON so the payload has the shape
                // {"roundData": [hole]} that the "holes-update" event receives.
                holeDataJson?.addProperty("team_id", GlobalParams.courseDetailsModel.teamId)
                holeDataJson?.addProperty("round_id", GlobalParams.courseDetailsModel.roundId)

                val jsonArray = JsonArray()
                jsonArray.add(holeDataJson)

                val gsonObject = JsonObject()

                gsonObject.add("roundData", jsonArray)

                if (holeDataJson != null) {
                    SocketManager.sendMessage("holes-update", gsonObject)
                }

            }
        }
    }

    private fun sendUserTrackDataToSocket(position: Int, isSync: Boolean = false) {
        if (SocketManager.isConnected()) {
            val loggedInUserDetails =
                realmDataBaseProvider?.getCurrentUserRoundDetails(GlobalParams.courseDetailsModel.userId)

            val jsonArray = JsonArray()

            // In sync mode every hole whose trail is not yet marked isSyncTrail is sent in one
            // message; otherwise only the hole at position.
            if (isSync) {

                // toList() takes a copy, so the loop walks a fixed list of holes.
                loggedInUserDetails?.roundData?.toList()?.forEach {
                    if (!it.isSyncTrail) {
                        jsonArray.add(it.toTrackJson())
                    }
                }

            } else {
                if (position < loggedInUserDetails?.roundData?.size!!) {
                    jsonArray.add(loggedInUserDetails?.roundData?.get(position)?.toTrackJson())
                }
            }

            val gsonObject = JsonObject()

            gsonObject.add("data", jsonArray)

            // The message is sent even when the array is empty, for example when every trail is
            // already synced.
            SocketManager.sendMessage("store-trail", gsonObject)
        }

    }

    private fun observeGameOver() {
        SocketManager.onMessageReceived("${GlobalParams.courseDetailsModel.teamId}gameover") {

            // Set on the socket callback's thread before the dialog is posted, so isEndGame is
            // already true by the time the dialog appears.
            isEndGame = true
            runOnUiThread {
                showEndGameDialog()
            }

        }
    }

    private fun showEndGameDialog() {
        try {
            // The creator ended the game, so only other players see this; nothing is shown once
            // the activity has been closed by hand or is no longer running.
            if (!GlobalParams.courseDetailsModel.is_creator && !isDestroyManually && isActivityRunning) {
            val dialog = AlertDialog.Builder(this@CourseMapActivity).create()
            dialog.apply {
                setTitle("This Game is Ended by the Leader.")
                setMessage("Please, return to the round details.")
                setButton(DialogInterface.BUTTON_POSITIVE, "Ok") { dialogInterface, i ->
                    if (GlobalParams.courseDetailsModel.isViewer) {
                        onGroupEndRound(
                            GlobalParams.courseDetailsModel.teamId ?: ""
                        )
                    } else if (showSurveyDialog() || showPostRoundDialog()) {
                        onGroupEndRound(
                            GlobalParams.courseDetailsModel.teamId ?: "",
                            true,
                            false
                        )
                    } else {
                        onGroupEndRound(
                            GlobalParams.courseDetailsModel.teamId ?: ""
                        )
                    }
                }
                // Not cancelable, so the round can only be left through Ok and one of the
                // onGroupEndRound calls.
                setCancelable(false)
                show()
            }
        }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /*
     * Method used to set data in leaderboard Model.
     * */
    private fun addDataToLeaderBoard() {
        // get round data from realm
        val realmAllRoundDataModelCurrent =
            this.realmDataBaseProvider?.getCurrentTeamDetails(GlobalParams.courseDetailsModel.teamId ?: "")
        if (realmAllRoundDataModelCurrent != null) {
            // Clearing happens only when team details are found. A null lookup leaves the previous
            // leaderboard untouched.
            GlobalParams.leaderBoardList.clear()
            if (realmAllRoundDataModelCurrent.roundList != null) {
                for (arrayIndex in realmAllRoundDataModelCurrent.roundList!!.indices) {
                    // Computed once per round and shared by both branches. The second and third
                    // values are truncated by toInt().
                    val score = realmAllRoundDataModelCurrent.roundList?.get(arrayIndex).calculateAvgScore()
                    // Every round needs a non-null id, or this comparison throws before either
                    // branch runs.
                    if (GlobalParams.courseDetailsModel.roundId == realmAllRoundDataModelCurrent.roundList?.get(arrayIndex)?._id!!) {
                        // Only the current player's round gets true in the sixth argument. It also
                        // counts as joined when its userId matches the course's userId.
                        GlobalParams.leaderBoardList.add(
                            LeaderBoardDataModel(realmAllRoundDataModelCurrent.roundList?.get(arrayIndex)?._id
                                ?: "",
                                realmAllRoundDataModelCurrent.roundList?.get(arrayIndex)?.userId
                                    ?: "",
                                realmAllRoundDataModelCurrent.roundList?.get(arrayIndex)?.user_profile?.first_name
                                    ?: "",
                                realmAllRoundDataModelCurrent.roundList?.get(arrayIndex)?.user_profile?.last_name
                                    ?: "",
                                realmAllRoundDataModelCurrent.roundList?.get(arrayIndex)?.user_profile?.profile_image
                                    ?: "",
                                true,
                                realmAllRoundDataModelCurrent.roundList?.get(arrayIndex)?.user_profile?.is_creator
                                    ?: false,
                                realmAllRoundDataModelCurrent.roundList?.get(arrayIndex)?.isRoundSave == true,
                                realmAllRoundDataModelCurrent.roundList?.get(arrayIndex)?.user_profile?.has_joined == true || realmAllRoundDataModelCurrent.roundList?.get(arrayIndex)?.user_profile?.is_creator == true || realmAllRoundDataModelCurrent.roundList?.get(arrayIndex)?.userId == GlobalParams.courseDetailsModel.userId,
                                score.first,
                                score.second.toInt(),
                                false,
                                realmAllRoundDataModelCurrent.roundList?.get(arrayIndex)?.user_profile?.is_guest
                                    ?: false,
                                score.third.toInt(),
                                realmAllRoundDataModelCurrent.roundList?.get(arrayIndex)?.checkLastHoleScore() == true
                            )
                        )
                        // Show the end round button to the current player unless creator or viewer
                        if (!GlobalParams.courseDetailsModel.is_creator) {
                            // The button is not touched for a creator, so its visibility stays
                            // whatever it already was.
                            if (!GlobalParams.courseDetailsModel.isViewer) {
                                btnEndRound.visibility=View.VISIBLE
                            } else {
                                btnEndRound.visibility=View.GONE
                            }
                        }
                    } else {
                        // Rounds of other players must carry an id, a user id and a profile image.
                        // A null in any of these throws here instead of falling back to an empty
                        // string.
                        GlobalParams.leaderBoardList.add(
                            LeaderBoardDataModel(
                                realmAllRoundDataModelCurrent.roundList?.get(arrayIndex)?._id!!,
                                realmAllRoundDataModelCurrent.roundList?.get(arrayIndex)?.userId!!,
                                realmAllRoundDataModelCurrent.roundList?.get(arrayIndex)?.user_profile?.first_name
                                    ?: "",

                                realmAllRoundDataModelCurrent.roundList?.get(arrayIndex)?.user_profile?.last_name
                                    ?: "",

                                realmAllRoundDataModelCurrent.roundList?.get(arrayIndex)?.user_profile?.profile_image!!,

                                false,
                                realmAllRoundDataModelCurrent.roundList?.get(arrayIndex)?.user_profile?.is_creator
                                    ?: false,
                                realmAllRoundDataModelCurrent.roundList?.get(arrayIndex)?.isRoundSave == true,
                                realmAllRoundDataModelCurrent.roundList?.get(arrayIndex)?.user_profile?.has_joined == true || realmAllRoundDataModelCurrent.roundList?.get(arrayIndex)?.user_profile?.is_creator == true,
                                score.first,
                                score.second.toInt(),
                                false,
                                realmAllRoundDataModelCurrent.roundList?.get(arrayIndex)?.user_profile?.is_guest
                                    ?: false,
                                score.third.toInt(),
                                (realmAllRoundDataModelCurrent.roundList?.get(
                                    arrayIndex
                                )?.checkLastHoleScore() == true))
                        )
                    }
                }
                if (!GlobalParams.leaderBoardList.isEmpty()) {

                    // The sort is stable, so players with equal lastHoleScoreFound keep their
                    // round-list order. Descending puts true before false.
                    val sortedListBoards = GlobalParams.leaderBoardList.sortedWith(compareByDescending<LeaderBoardDataModel> { it.isLastHoleScoreGiven })

                    // Sorting makes a copy, then the list is refilled in place so the same list
                    // object is kept.
                    GlobalParams.leaderBoardList.clear()

                    GlobalParams.leaderBoardList.addAll(sortedListBoards)

                    // The two member rows and the divider appear only with at least two entries.
                    // Nothing here hides them again when the count drops.
                    if (GlobalParams.leaderBoardList.size > 1) {
                        rlMember?.visibility = View.VISIBLE
                        rlMember2?.visibility = View.VISIBLE
                        viewDividerMember?.visibility = View.VISIBLE
                    }
                    // The paging arrows appear only with six or more entries.
                    if (GlobalParams.leaderBoardList.size > 5) {
                        rlMemberPrevious?.visibility = View.VISIBLE
                        rlMemberNext?.visibility = View.VISIBLE
                    }
                    scoreMemberAdapter?.notifyDataSetChanged()
                }
            }
            // This also runs when roundList is null.
            addDataToLeaderBoardSection(realmAllRoundDataModelCurrent)
        }
        // Posted even when no team details were found.
        viewerViewModel?.onNewUserAddObserver?.postValue(true)
    }

    /**
     * Reapplies the score controls and the current hole's strokes whenever the observed user's
     * round changes. This only applies to group rounds.
     */
    private fun onUserChangeListener() {
        viewerViewModel?.onUserChangeLiveData?.observe(this) { roundDetailsModel ->
            if (GlobalParams.courseDetailsModel.is_group) {
                // The member list is refreshed before any per-hole values are read.
                scoreMemberAdapter?.notifyDataSetChanged()
                var realmRoundDataModel: RealmRoundDataModel? = null
                if (roundDetailsModel != null) {
                    // roundData is indexed by the current hole, so it must hold at least
                    // courseCurrentHoleIndex + 1 entries. With no round details the model stays
                    // null, and strokes and putts fall back to 0 and then to par.
                    realmRoundDataModel = roundDetailsModel.roundData?.get(courseCurrentHoleIndex)
                }
                if (!GlobalParams.courseDetailsModel.is_creator) {
                    if (realmRoundDetailsModel?.userId == GlobalParams.courseDetailsModel.userId) {
                        if (GlobalParams.courseDetailsModel.isViewer) {
                            // The overlay and the replayed click are skipped while
                            // oneTimeDynamicShortcutAnimation is still true.
                            if (!oneTimeDynamicShortcutAnimation) {
                                viewBlank.visibility = View.VISIBLE

                                // Clicking the selected shortcut's panel again makes it redraw
                                // with the new data. Shortcut 0 has no action here. A match reads
                                // listOfShortcuts at index 1 to 3 in order.
                                selectedShortCutCl?.let {
                                    when {
                                        it == listOfShortcuts[1] -> {
                                            rlDistances?.performClick()
                                        }
                                        it == listOfShortcuts[2] -> {
                                            rlScore?.performClick()
                                        }
                                        it == listOfShortcuts[3] -> {
                                            rlSummery?.performClick()
                                        }
                                        else -> {}
                                    }
                                }
                            }
                            // A viewer of their own round can't end it, save or edit. The half
                            // alpha shows the buttons as disabled.
                            btnEndRound.visibility = View.GONE
                            btnSaveScore?.isClickable = false
                            btnSaveScore?.isEnabled = false
                            btnSaveScore?.alpha = 0.5f
                            btnEditScore?.isClickable = false
                            btnEditScore?.isEnabled = false
                            btnEditScore?.alpha = 0.5f
                        } else {
                            btnSaveScore?.isClickable = true
                            btnSaveScore?.isEnabled = true
                            btnSaveScore?.alpha = 1F
                            btnEditScore?.isClickable = true
                            btnEditScore?.isEnabled = true
                            btnEditScore?.alpha = 1F
                            btnEndRound.visibility = View.VISIBLE
                            viewBlank.visibility = View.GONE
                        }
                    } else {
                        // This is another member's round, so save and edit are always disabled.
                        // Only End Round depends on viewer status.
                        if (!oneTimeDynamicShortcutAnimation) {
                            viewBlank.visibility = View.VISIBLE

                            selectedShortCutCl?.let {
                                when {
                                    it == listOfShortcuts[1] -> {
                                        rlDistances?.performClick()
                                    }
                                    it == listOfShortcuts[2] -> {
                                        rlScore?.performClick()
                                    }
                                    it == listOfShortcuts[3] -> {
                                        rlSummery?.performClick()
                                    }
                                    else -> {}
                                }
                            }
                        }
                        btnSaveScore?.isClickable = false
                        btnSaveScore?.isEnabled = false
                        btnSaveScore?.alpha = 0.5f
                        btnEditScore?.isClickable = false
                        btnEditScore?.isEnabled = false
                        btnEditScore?.alpha = 0.5f
                        if (GlobalParams.courseDetailsModel.isViewer) {
                            btnEndRound.visibility = View.GONE
                        } else {
                            btnEndRound.visibility = View.VISIBLE
                        }
                    }

                    strokes = realmRoundDataModel?.strokes ?: 0
                    // putts is read through the ScoreFragment class, so it is shared by every
                    // ScoreFragment and not held per instance.
                    ScoreFragment.putts = realmRoundDataModel?.putts ?: 0

                    // Zero strokes means no score is stored for this hole, so the hole's par is
                    // shown instead, with two putts. For example, par 4 shows 4 strokes and 2
                    // putts. If par is 0 the putts stay 0. parData must hold an entry for
                    // courseCurrentHoleIndex.
                    if (strokes == 0) {
                        strokes = parData[courseCurrentHoleIndex]
                        if (strokes > 0) {
                            ScoreFragment.putts = 2
                        } else {
                            ScoreFragment.putts = 0
                        }
                    }
                    tvHoleStrokes?.text = strokes.toString()
                } else {
                    if (GlobalParams.courseDetailsModel.isViewer) {
                        if (!oneTimeDynamicShortcutAnimation) {
                            viewBlank.visibility = View.VISIBLE

                            selectedShortCutCl?.let {
                                when {
                                    it == listOfShortcuts[1] -> {
                                        rlDistances?.performClick()
                                    }
                                    it == listOfShortcuts[2] -> {
                                        rlScore?.performClick()
                                    }
                                    it == listOfShortcuts[3] -> {
                                        rlSummery?.performClick()
                                    }
                                    else -> {}
                                }
                            }
                        }
                        btnSaveScore?.isClickable = false
                        btnSaveScore?.isEnabled = false
                        btnSaveScore?.alpha = 0.5f
                        btnEditScore?.isClickable = false
                        btnEditScore?.isEnabled = false
                        btnEditScore?.alpha = 0.5f
                    } else {
                        viewBlank.visibility = View.GONE
                        btnSaveScore?.isClickable = true
                        btnSaveScore?.isEnabled = true
                        btnSaveScore?.alpha = 1F
                        btnEditScore?.isClickable = true
                        btnEditScore?.isEnabled = true
                        btnEditScore?.alpha = 1F
                    }

                    strokes = realmRoundDataModel?.strokes ?: 0
                    ScoreFragment.putts = realmRoundDataModel?.putts ?: 0

                    // For the creator the selected panel is clicked again without checking
                    // oneTimeDynamicShortcutAnimation.
                    selectedShortCutCl?.let {
                        when {
                            it == listOfShortcuts[1] -> {
                                rlDistances?.performClick()
                            }
                            it == listOfShortcuts[2] -> {
                                rlScore?.performClick()
                            }
                            it == listOfShortcuts[3] -> {
                                rlSummery?.performClick()
                            }
                            else -> {}
                        }
                    }
                    if (strokes == 0) {
                        strokes = parData[courseCurrentHoleIndex]
                        if (strokes > 0) {
                            ScoreFragment.putts = 2
                        } else {
                            ScoreFragment.putts = 0
                        }
                    }
                    tvHoleStrokes?.text = strokes.toString()
                }
                if (roundDetailsModel != null) {
                    // A null isCompleted counts as not completed.
                    isPreviousHole = if (realmRoundDataModel?.isCompleted == true) true else false
                    // The score section counts as open only when the hole is not completed, the
                    // pager is on page 1 and the bottom sheet is fully expanded. Any null here
                    // counts as closed.
                    isScoreSectionOpened =
                        !(isPreviousHole || viewPager == null || viewPager?.currentItem != 1 || bottomSheetBehavior == null || bottomSheetBehavior?.state != BottomSheetBehavior.STATE_EXPANDED)
                }
                if (scorecardDetailsResponseModel != null) {
                    roundDetailsModel?.gender?.let {
                        createParDataAndHcpData(it)
                        setUpPar(courseCurrentHoleIndex)

                        // postValue delivers on a later main-thread pass, and only the latest
                        // posted value is kept. Par is read after createParDataAndHcpData rebuilds
                        // parData for the player's gender.
                        viewerViewModel?.holeChangeLiveData?.postValue(
                            HoleParLiveDataModel(
                                courseCurrentHoleIndex,
                                parData[courseCurrentHoleIndex]
                            )
                        )
                    }
                }
                // This runs last so the widget sees the strokes, putts and par set above.
                setUpScoreWidgetUI()
            }
        }
    }

    // Marks the local round as ended when another team member ends theirs.
    private fun observeUserEndRound() {
        // The channel name is the team id followed by "endround", so only end-round events for
        // this team reach this handler.
        SocketManager.onMessageReceived("${GlobalParams.courseDetailsModel.teamId}endround") {
            runOnUiThread {
                try {
                    // Messages that arrive before the viewer has loaded are dropped, not queued,
                    // so an early end-round from a teammate is never applied.
                    if (isViewerLoaded) {
                        val data = MyUtils().getObjectFromJson(it, RoundDetailsModel.Data::class.java)
                        // The sender also gets its own end-round message; only a different user's
                        // message marks the local round as ended.
                        if (data.userId != GlobalParams.courseDetailsModel.userId) {
                            // The current hole index is used as an index into the received
                            // roundData. If it is out of range, this throws, the catch below logs
                            // it, and the round is not marked ended.
                            holeData = data.roundData[courseCurrentHoleIndex]
                            realmDataBaseProvider?.setIsUserEndedTheRound(data._id)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun setUpBatteryOptimizationDialog() {
        // Unlike setUpLocationTurnOnDialog, this checks no saved preference, so the dialog returns
        // on every call until the exemption is granted.
        if (isIgnoreBatteryOptimization().not() && isActivityRunning) {
            val dialog = Dialog(this)
            dialog.setContentView(R.layout.battery_optimization_dialog_layout)

            val btnClose = dialog.findViewById<AppCompatButton>(R.id.btn_close)
            val btnAccept = dialog.findViewById<AppCompatButton>(R.id.btn_turn_on)
            val btnSkip = dialog.findViewById<AppCompatButton>(R.id.btn_skip)
            val forOptimum = dialog.findViewById<TextView>(R.id.for_optimum)
            // The hide option is removed here, so this dialog cannot be suppressed for good.
            btnSkip.visibility = View.GONE
            forOptimum.text = GlobalParams.languageModel?.for_optimum_results_use_of_the_app_requires
            btnSkip.text = GlobalParams.languageModel?.hide_message
            btnAccept.text = GlobalParams.languageModel?.turn_on
            btnClose.text = GlobalParams.languageModel?.close

            btnClose.setOnClickListener {
                dialog.dismiss()
            }
            btnAccept.setOnClickListener {
                dialog.dismiss()
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                // The "package:" URI opens this app's own details page, not the general settings
                // list.
                val uri = Uri.parse("package:$packageName")
                intent.data = uri
                startActivity(intent)
            }

            // A transparent window background lets the layout's own background show. The
            // MATCH_PARENT width makes the dialog fill the screen horizontally.
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

            dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            dialog.window?.setDimAmount(0.5f)

            dialog.window?.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND)
            dialog.show()
        }
    }

    fun setUpLocationTurnOnDialog() {
        // The battery dialog appears only when the app is not exempt from battery optimization,
        // the activity is running, and the user has not chosen to hide it before. When it appears,
        // the GPS check waits until it is dismissed so the two dialogs never stack. Otherwise the
        // GPS alert is shown straight away.
        if (isIgnoreBatteryOptimization().not() && isActivityRunning &&
            PrefUtils().getBatteryOptimization(this).not()) {
            val dialog = Dialog(this)
            dialog.setContentView(R.layout.battery_optimization_dialog_layout)

            val btnClose = dialog.findViewById<AppCompatButton>(R.id.btn_close)
            val btnAccept = dialog.findViewById<AppCompatButton>(R.id.btn_turn_on)
            val btnSkip = dialog.findViewById<AppCompatButton>(R.id.btn_skip)
            val forOptimum = dialog.findViewById<TextView>(R.id.for_optimum)
            btnSkip.visibility = View.VISIBLE
            forOptimum.text = GlobalParams.languageModel?.for_optimum_results_use_of_the_app_requires
            btnSkip.text = GlobalParams.languageModel?.hide_message
            btnAccept.text = GlobalParams.languageModel?.turn_on
            btnClose.text = GlobalParams.languageModel?.close

            btnClose.setOnClickListener {
                dialog.dismiss()
            }
            btnAccept.setOnClickListener {
                dialog.dismiss()
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                val uri = Uri.parse("package:$packageName")
                intent.data = uri
                startActivity(intent)
            }
            btnSkip.setOnClickListener {
                dialog.dismiss()
                // Saving true makes the condition above fail on later calls, so this dialog stays
                // hidden for good and the GPS alert is shown directly instead.
                PrefUtils().saveBatteryOptimization(true, this)
            }

            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

            dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            dialog.window?.setDimAmount(0.5f)

            dialog.window?.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND)
            // This runs on every dismissal, whether by close, turn on, hide or back. GPS is
            // checked again at that moment, not when the dialog opened.
            dialog.setOnDismissListener {
                if (isGPSEnabled().not()) {
                    val alert = AlertDialog.Builder(this).create()
                    alert.setTitle("Location Services Are Off")
                    alert.setMessage("Turn on location services to allow Fairway Pro to determine your location for the best GPS experience.")
                    alert.setButton(AlertDialog.BUTTON_POSITIVE, "Cancel") { _, _ ->
                        alert.dismiss()
                    }
                    alert.setButton(AlertDialog.BUTTON_NEGATIVE, "Settings") { _, _ ->
                        startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                        alert.dismiss()
                    }
                    alert.show()
                }
            }
            dialog.show()
        } else if (isGPSEnabled().not() && isActivityRunning) {
            val alert = AlertDialog.Builder(this).create()
            alert.setTitle("Location Services Are Off")
            alert.setMessage("Turn on location services to allow Fairway Pro to determine your location for the best GPS experience.")
            alert.setButton(AlertDialog.BUTTON_POSITIVE, "Cancel") { _, _ ->
                alert.dismiss()
            }
            alert.setButton(AlertDialog.BUTTON_NEGATIVE, "Settings") { _, _ ->
                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                alert.dismiss()
            }
            alert.show()
        }

        // This notice and the USGA one below do not depend on the branches above, so they can open
        // on top of the battery or GPS dialogs and on top of each other.
        if (GlobalParams.courseDetailsModel.isCombine && isPreviousRoundAvailable.not()) {
            val dialog = Dialog(this)
            dialog.setContentView(R.layout.guest_dialog_layout)

            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

            dialog.window?.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND)

            val h1 = dialog.findViewById<TextView>(R.id.h1)
            val h2 = dialog.findViewById<TextView>(R.id.h2)
            val h3 = dialog.findViewById<TextView>(R.id.h3)
            h1.visibility = View.GONE
            h2.visibility = View.GONE
            h3.visibility = View.VISIBLE

            val btnOky = dialog.findViewById<AppCompatButton>(R.id.btn_okay)

            btnOky.setOnClickListener {
                dialog.dismiss()
            }

            dialog.show()
        }

        if (GlobalParams.courseDetailsModel.USGA) {
            val dialog = Dialog(this)
            dialog.setContentView(R.layout.guest_dialog_layout)

            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

            dialog.window?.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND)
            val h1 = dialog.findViewById<TextView>(R.id.h1)
            val h2 = dialog.findViewById<TextView>(R.id.h2)
            val h3 = dialog.findViewById<TextView>(R.id.h3)
            h1.visibility = View.GONE
            h2.visibility = View.VISIBLE
            h3.visibility = View.GONE

            h2.text = GlobalParams.languageModel?.use_of_club_suggestion_feature
            val btnOky = dialog.findViewById<AppCompatButton>(R.id.btn_okay)
            btnOky?.text = GlobalParams.languageModel?.ok
            btnOky.setOnClickListener {
                dialog.dismiss()
            }

            dialog.show()
        }
    }

    private fun registerLocationBroadcastReceiver() {
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent?.action == LocationManager.PROVIDERS_CHANGED_ACTION) {
                    runOnUiThread {
                        try {
                            // isActivityRunning stops the alert from opening after the activity
                            // has stopped running.
                            if (this@CourseMapActivity.isGPSEnabled().not() && isActivityRunning) {
                                // PROVIDERS_CHANGED can fire several times in a row. The null
                                // check keeps it to one alert, and clearing the field on dismiss
                                // lets the next change show a new one.
                                if (alertLocationDialog == null) {
                                    alertLocationDialog = AlertDialog.Builder(this@CourseMapActivity).create()
                                    alertLocationDialog?.setTitle("Location Services Are Off")
                                    alertLocationDialog?.setMessage("Turn on location services to allow Fairway Pro to determine your location for the best GPS experience.")
                                    alertLocationDialog?.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel") { _, _ ->
                                        alertLocationDialog?.dismiss()
                                    }
                                    alertLocationDialog?.setButton(AlertDialog.BUTTON_POSITIVE, "Settings") { _, _ ->
                                        startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                                    }
                                    alertLocationDialog?.setOnDismissListener {
                                        alertLocationDialog = null
                                    }
                                    alertLocationDialog?.show()
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
        // From API 33 the receiver is not exported, so other apps cannot send to it, while the system's
        // provider-change broadcast still arrives.
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(receiver, IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION),
            Context.RECEIVER_NOT_EXPORTED) else registerReceiver(receiver, IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION))
    }

    /**
     * Only hole entries whose isSyncTrail flag is false are sent. For example, 18 entries with 5
     * unsynced give a "data" array of 5. If no round or database is available, the array is empty
     * and is still posted.
     */
    private fun syncTrailUserData() {
        val roundData = realmDataBaseProvider?.getCurrentUserRoundDetails(GlobalParams.courseDetailsModel.userId)
        val localRoundData = JsonArray()
        val roundListData = roundData?.roundData ?: listOf()
        roundListData.forEach {
            if (it.isSyncTrail.not()) {
                localRoundData.add(it.toTrackJson())
            }
        }

        val jsonObj = JsonObject().apply {
            add("data", localRoundData)
        }

        CustomApiCallWithHeader(this,
            "https://api.fairwaypro.example/api/user-golf-round/trail/line",
            jsonObj, GlobalParams.courseDetailsModel.accessToken,
            CustomApiCallWithHeader.RESTActions.POST,
            TrailSyncCallback(this))
    }

    /**
     * Posts every hole whose score or trail is unsynced to the team endpoint, then refreshes local
     * state from the reply. Does nothing unless a team id is set and the socket is connected. With
     * isProgress true a progress dialog is shown and, on success, the paused-round step runs.
     */
    private fun syncMultipleUserData(isProgress : Boolean = false, isRetry : Boolean = false) {
        if (GlobalParams.courseDetailsModel.teamId != null &&  SocketManager.isConnected()) {
            if(isProgress) {
                progressBar?.show()
            }
            val currentTeamDetailsRealmModel = realmDataBaseProvider?.getCurrentTeamDetails(GlobalParams.courseDetailsModel.teamId!!)
            if (currentTeamDetailsRealmModel !=null) {
                val ob = JsonObject()
                val roundData = JsonArray()

                for (model in currentTeamDetailsRealmModel.roundList!!) {
                    for (data in model.roundData!!) {
                        // Only holes whose score or trail is not yet synced are sent
                        if (!data.isSync || !data.isSyncTrail) {
                            val obData = data.toJsonWithTrack()
                            obData.addProperty("team_id", GlobalParams.courseDetailsModel.teamId)
                            obData.addProperty("round_id", GlobalParams.courseDetailsModel.roundId)
                            roundData.add(obData)
                        }
                    }
                }
                // The request body is {"roundData": [...]}, and each entry carries team_id and
                // round_id.
                ob.add("roundData",roundData)
                CustomApiCallWithHeader(this@CourseMapActivity,
                    "https://api.example/api/team/details/${GlobalParams.courseDetailsModel.teamId}",
                    ob , GlobalParams.courseDetailsModel.accessToken , CustomApiCallWithHeader.RESTActions.POST,
                    object : CustomApiCallWithHeader.ResponseCallback{
                        override fun onSuccess(response: String?, statusCode: Int) {

                            if (statusCode == 200 && !response.isNullOrEmpty()) {
                                val jsonObject = org.json.JSONObject(response)
                                val dataArray = jsonObject.getJSONArray("data")
                                if(dataArray.length() > 0) {
                                    for (i in 0 until dataArray.length()){
                                        GlobalParams.courseDetailsModel.teamId?.let {
                                            realmDataBaseProvider?.insertRoundDetailsWithNoCallBack(it,dataArray.getJSONObject(i))
                                        }
                                    }
                                }
                                // The leaderboard and current round are read back from Realm after
                                // the server rows are stored, so the UI reflects the server's
                                // copy.
                                addDataToLeaderBoard()
                                val currentRoundDetailsModel = realmDataBaseProvider?.getCurrentRoundDetails(GlobalParams.courseDetailsModel.roundId)
                                // Only the creator's viewer flag is recomputed. It is true when
                                // the creator's round has a non-blank playmaker_round_id,
                                // otherwise it follows whether the round is saved.
                                if(GlobalParams.courseDetailsModel.is_creator) {

                                    if (currentRoundDetailsModel?.user_profile?.is_creator == true && currentRoundDetailsModel.playmaker_round_id != null && currentRoundDetailsModel.playmaker_round_id?.isNotBlank() == true) {
                                        GlobalParams.courseDetailsModel.isViewer = true
                                    } else {
                                        GlobalParams.courseDetailsModel.isViewer = currentRoundDetailsModel?.isRoundSave == true
                                    }
                                }
                                viewerViewModel?.scoreUpdateLiveData?.postValue(currentRoundDetailsModel)
                                if (GlobalParams.courseDetailsModel.isViewer) {
                                    viewerViewModel?.onUserChangeLiveData?.postValue(currentRoundDetailsModel)
                                }
                                // The hole index can run past the server's roundData. In that case
                                // there is no model, so strokes and putts fall back to 0.
                                val roundDataModel = if (courseCurrentHoleIndex < (currentRoundDetailsModel?.roundData?.size
                                        ?: 0) && currentRoundDetailsModel?.roundData != null
                                ) {
                                    currentRoundDetailsModel.roundData?.get(courseCurrentHoleIndex)
                                } else {
                                    null
                                }
                                strokes =
                                    roundDataModel?.strokes ?: 0
                                ScoreFragment.putts =
                                    roundDataModel?.putts ?: 0
                                // With no strokes recorded for the hole, the widget defaults to
                                // par with 2 putts. For example, par 4 gives 4 strokes and 2
                                // putts. A par of 0 leaves both at 0.
                                if (strokes == 0) {
                                    strokes = parData[courseCurrentHoleIndex]
                                    if (strokes > 0) {
                                        ScoreFragment.putts = 2
                                    } else {
                                        ScoreFragment.putts = 0
                                    }
                                }
                                // A tag of 0 on the shortcut button shows strokes; any other tag
                                // shows putts.
                                if (btnScoreShortcut?.tag == 0) {
                                    tvHoleStrokes?.text =
                                        strokes.toString()
                                } else {
                                    tvHoleStrokes?.text =
                                        ScoreFragment.putts.toString()
                                }
                                setUpScoreWidgetUI()
                                // If the local round is FRONT 9 or BACK 9 but the server reports
                                // an empty round type, the round is widened to the full course.
                                // The range becomes 0 to courseGpsList.size. Hole numbers passed
                                // on are 1-based, hence the +1.
                                if (currentRoundDetailsModel?.roundType != GlobalParams.courseDetailsModel.roundType && (GlobalParams.courseDetailsModel.roundType  == "FRONT 9" || GlobalParams.courseDetailsModel.roundType == "BACK 9") && currentRoundDetailsModel?.roundType == "") {
                                    GlobalParams.courseDetailsModel.isNineHole = false
                                    GlobalParams.courseDetailsModel.roundType = ""
                                    holeStart = 0
                                    holeLast = courseGpsList.size
                                    holeNumberIndex = courseCurrentHoleIndex
                                    addDataToHoleNumber(courseCurrentHoleIndex + 1)
                                    addDataToHoleView(
                                        courseGpsList.size, courseCurrentHoleIndex + 1
                                    )
                                    setUpHoleTypeBeforeAutoHole()
                                }
                                if (isProgress) {
                                    progressBar?.dismiss()
                                    // A tag of 0 on the pause button takes the full-round pause
                                    // path; any other tag takes the nine-hole path.
                                    if (btnPauseRound.tag == 0) {
                                        lifecycleScope.launch {
                                            endRoundAfterSync()
                                        }
                                    } else {
                                        lifecycleScope.launch {
                                            endRoundAfterTeamSync()
                                        }
                                    }
                                }
                            } else if (statusCode == 400) {
                                // A 400 retries once, with isProgress false. The retry shows no
                                // dialog and does not go on to the paused-round step.
                                if (isProgress) {
                                    progressBar?.dismiss()
                                }
                                if (!isRetry) lifecycleScope.launch {
                                    syncMultipleUserData(isRetry = true)
                                }
                            } else {
                                if (isProgress) {
                                    progressBar?.dismiss()
                                }
                                this@CourseMapActivity.showToast(GlobalParams.languageModel?.unable_to_save?:"Unable to save")
                            }
                        }

                        override fun onFailure(e: Exception?) {
                            if (isProgress) {
                                progressBar?.dismiss()
                                this@CourseMapActivity.showToast(GlobalParams.languageModel?.no_internet_connection ?: "No Internet!")
                            }
                        }
                    })
            }
        }
    }

    /**
     * Registers every socket listener. This is called again after each socket rebuild.
     */
    internal fun onAllSocketObserver() {
        observeNewUserJoin()
        observeScoreChange()
        observeFleetDevices()
        observeGameOver()
        observeUserEndRound()
        onSocketConnectionChange()
        observeContinueRound()
        observeTrailLine()
    }

    /**
     * Connected acts only on a transition from a lost socket. It resends track data and resyncs,
     * but only once the viewer is loaded. Disconnected and Error close the socket and run their
     * handler only while connection is false. Setting connection to true stops a second status
     * event from repeating this.
     */
    private fun onSocketConnectionChange() {
        SocketManager.onConnectionStatusChange {
            Log.e("SocketStatus", it.toString())
            when (it) {
                SocketStatus.Connected -> {
                    // Connected work is posted to the UI thread before touching state.
                    runOnUiThread {
                        if(!isConnectedSocket) {
                            isConnectedSocket = true
                            if (isViewerLoaded) {
                                sendUserTrackDataToSocket(courseCurrentHoleIndex, true)
                                syncMultipleUserData()
                            }
                        }
                    }
                }

                SocketStatus.Disconnected -> {
                    isConnectedSocket = false
                    if(!connection) {
                        connection = true
                        SocketManager.socketClose()
                        lifecycleScope.launch {
                            reconnectSocketAfter5000()
                        }
                    }
                }
                SocketStatus.Error -> {
                    isConnectedSocket = false
                    if(!connection) {
                        connection = true
                        SocketManager.socketClose()
                        lifecycleScope.launch {
                            reconnectSocketAfter7000()
                        }
                    }
                }

                else -> {}
            }
        }
    }

    /**
     * Rebuilds the socket when the network returns, but only if the socket was lost and no rebuild
     * is under way. Order matters: close the old socket, init a new one with the token,
     * re-register the observers on it, then connect. connection is held true for the duration of
     * the rebuild.
     */
    private fun onInternetConnectionStatusChange() {
        internetBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                val isNetworkAvailable = this@CourseMapActivity.isConnected()
                if (isNetworkAvailable) {
                    if(!isConnectedSocket && !connection) {
                        Log.e("Internet", "Connected")
                        syncTrailUserData()

                        connection = true
                        SocketManager.socketClose()
                        SocketManager.initSocket(GlobalParams.courseDetailsModel.accessToken ?: "")
                        // The new socket has no listeners until the observers are registered
                        // again.
                        onAllSocketObserver()
                        SocketManager.connect()
                        connection =  false
                    }
                }
            }
        }

        // The export flag applies from API 33; older levels register without it.
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(
            internetBroadcastReceiver, IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"), Context.RECEIVER_EXPORTED
        ) else registerReceiver(internetBroadcastReceiver, IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"))
    }

    /**
     * Event names embed the team id or user id. They must be removed while those ids still match
     * the names used at registration.
     */
    internal fun offSocket() {
        SocketManager.onSocketOff("connect")
        SocketManager.onSocketOff("disconnect")
        SocketManager.onSocketOff("connect_error")
        SocketManager.onSocketOff("${GlobalParams.courseDetailsModel.teamId}endround")
        SocketManager.onSocketOff("${GlobalParams.courseDetailsModel.teamId}gameover")
        SocketManager.onSocketOff("${GlobalParams.courseDetailsModel.teamId}updatedholes")
        SocketManager.onSocketOff("${GlobalParams.courseDetailsModel.teamId}joined")
        SocketManager.onSocketOff("${GlobalParams.courseDetailsModel.userId}trail_logged")
    }

    private fun observeReconnectionAll() {
        reconnectObserver = Observer<ReconnectStatus> { onChange ->
            when (onChange) {
                ReconnectStatus.CONNECTED -> {
                    // A pending reconnect attempt is no longer needed once connected.
                    reconnectJob?.cancel()
                    // The button is reset only if the banner was showing, restoring its click
                    // state and label.
                    if (clShortcutReconnect?.visibility == View.VISIBLE) {
                        clShortcutReconnect?.visibility = View.GONE
                        btnShortcutReconnect?.isClickable = true
                        btnShortcutReconnect?.isEnabled = true
                        btnShortcutReconnect?.text =
                            GlobalParams.languageModel?.reconnect ?: getString(R.string.reconnect)
                    }
                }
                ReconnectStatus.DISCONNECTED -> clShortcutReconnect?.visibility = View.VISIBLE
                ReconnectStatus.RECONNECT -> {
                    // Cancel any earlier attempt first so that only one reconnect coroutine runs
                    // at a time.
                    reconnectJob?.cancel()
                    // lifecycleScope cancels this job when the activity is destroyed.
                    reconnectJob = lifecycleScope.launch {
                        runReconnectionTimeout(this@CourseMapActivity)
                    }
                }
                ReconnectStatus.TIMEOUT -> {
                    btnShortcutReconnect?.isClickable = true
                    btnShortcutReconnect?.isEnabled = true
                    btnShortcutReconnect?.text =
                        GlobalParams.languageModel?.reconnect ?: getString(R.string.reconnect)
                }
                else -> {}
            }
        }
        // observeForever keeps delivering while the activity is stopped, so the observer is kept
        // in a field; the same instance is needed to remove it with removeObserver.
        viewerViewModel?.deviceReconnectLiveData?.observeForever(reconnectObserver!!)
    }

    private fun showSurveyDialog(): Boolean {
        // Returns false without showing anything when no survey is loaded, so the caller can take
        // another path.
        if (surveyDataModel == null) {
            return false
        }
        val mContext = this
        val dialog = Dialog(mContext)
        dialog.setContentView(R.layout.course_survey_dialog_layout)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // The user cannot dismiss the dialog with back or an outside tap and must choose a button.
        dialog.setCancelable(false)
        val rvQuestionSurvey: RecyclerView = dialog.findViewById(R.id.rv_survey_question)
        val tvTitle = dialog.findViewById<TextView>(R.id.h1)
        val tvTitle2 = dialog.findViewById<TextView>(R.id.h2)
        val relPostRound = dialog.findViewById<RelativeLayout>(R.id.rl_post_round)
        val tvPostRoundText = dialog.findViewById<TextView>(R.id.tv_post_round_text)
        val ivPostRound = dialog.findViewById<ShapeableImageView>(R.id.iv_post_round)
        if (!GlobalParams.userSettingModel.postRoundEmail && GlobalParams.userSettingModel.isPostRoundShow) {

            relPostRound?.visibility = View.VISIBLE
            tvPostRoundText?.text = GlobalParams.languageModel?.to_receive_your_post_round
            // The tag mirrors the checkbox: 1 checked, 0 unchecked
            if (!GlobalParams.userSettingModel.postRoundEmail) {
                relPostRound?.tag = 1
                ivPostRound?.setImageResource(R.drawable.tick_square)

                // Opening the dialog already sends post_round_email = true, so the box starts
                // checked on the server as well as on screen.
                userPostScoreUpdate(true, dialog)
            } else {
                relPostRound?.tag = 0
                ivPostRound?.setImageResource(R.drawable.tick_square_empty)

            }
            relPostRound?.setOnClickListener {
                // Tag 0 requests true and tag 1 requests false. The tag and icon change only after
                // a successful response, so a failed request leaves the box as it was.
                if (relPostRound.tag == 0) {
                    userPostScoreUpdate(true, dialog)
                } else {
                    userPostScoreUpdate(false, dialog)
                }
            }

        } else {
            relPostRound?.visibility = View.GONE
        }

        tvTitle.text = GlobalParams.languageModel?.how_was_the_course
        tvTitle2.text = GlobalParams.languageModel?.were_on_a_mission_to_help_golfers
        val btnDidNotPlay = dialog.findViewById<AppCompatButton>(R.id.btn_did_not_play)
        val btnSubmit = dialog.findViewById<AppCompatButton>(R.id.btn_submit)
        btnSubmit.text = GlobalParams.languageModel?.submit
        btnDidNotPlay.text = GlobalParams.languageModel?.didnt_play_today
        val listQuestions: java.util.ArrayList<CourseSurveyDataModel.Data> =
            surveyDataModel?.data!!
        // This is the same list object, not a copy, so the adapter and the click handler below
        // read and write shared answer state.
        val listAnswer = answerDataModel
        surveyAdapter = SurveyAdapter(
            listQuestions,
            listAnswer,
            mContext,
            object : SurveyAdapter.SurveyClickListener {
                override fun onClickSurvey(
                    main: Int,
                    sub: Int,
                    text: String,
                    isSelected: Boolean
                ) {

                    // main and sub index answerDataModel directly, so the answers must line up
                    // with the questions. Unknown answer types are ignored.
                    when (surveyDataModel?.data?.get(main)?.answer_type) {
                        "single" -> {
                            // A deselect is ignored, so a single-choice question always keeps one
                            // selected option once it has one.
                            if (isSelected) {
                                answerDataModel[main].forEach {
                                    it.isSelected = false
                                }
                                answerDataModel[main][sub].isSelected = true
                                surveyAdapter?.notifyDataSetChanged()
                            }
                        }
                        "multi" -> {
                            answerDataModel[main][sub].isSelected = isSelected
                            surveyAdapter?.notifyDataSetChanged()
                        }
                        "textbox" -> {
                            // Unlike the other types, this does not refresh the adapter, so the
                            // row being typed in is not rebound.
                            answerDataModel[main][sub].answerText = text
                            answerDataModel[main][sub].isSelected = isSelected
                        }
                    }
                }
            })
        rvQuestionSurvey.addItemDecoration(
            RecyclerViewItemDecoration(
                mContext,
                R.drawable.divider
            )
        )
        rvQuestionSurvey.adapter = surveyAdapter

        btnDidNotPlay.setOnClickListener {

            if (GlobalParams.userSettingModel.postRoundEmail && GlobalParams.userSettingModel.isPostRoundShow) {

                userPostScoreUpdate(dialog)
            } else {

                dialog.dismiss()
                // A group creator, or any member when isEndGame is set, ends the group round.
                // Other members end only their own part. If teamId is null, nothing is ended.
                if (GlobalParams.courseDetailsModel.is_group) {
                    if (GlobalParams.courseDetailsModel.is_creator || isEndGame) {
                        GlobalParams.courseDetailsModel.teamId?.let {
                            onGroupEndRound(it, false)
                        }
                    } else {
                        GlobalParams.courseDetailsModel.teamId?.let {
                            onGroupCandidateEndRound(it, false)
                        }
                    }

                } else {
                    // A solo round is ended by roundId.
                    onRoundEnding(
                        GlobalParams.courseDetailsModel.roundId,
                        false
                    )
                }

            }
        }
        btnSubmit.setOnClickListener {
            // Submission needs every question answered.
            if (answerDataModel.isAllAnswered()) {
                if (GlobalParams.userSettingModel.postRoundEmail && GlobalParams.userSettingModel.isPostRoundShow) {
                    var json: JsonObject = JsonObject()
                    // This settings update is sent without a progress bar and does not wait for a
                    // result. The survey is created alongside it.
                    json.addProperty("customize_settings.post_round_email", true)
                    userProfileUpdateWithOutProgressBar(json)
                }
                surveyCreateApiCall(dialog)

            } else {
                showToast(
                    GlobalParams.languageModel?.please_answer_all_the_questions ?: "Please, answer all the questions."
                )
            }
        }
        dialog.show()
        return true
    }

    private fun showPostRoundDialog(): Boolean {
        // Shown only when the post-round feature is on and email is not already enabled. Returns
        // true only when the dialog is shown.
        if (!GlobalParams.userSettingModel.isPostRoundShow) {
            return false
        }
        if (GlobalParams.userSettingModel.postRoundEmail) {
            return false
        }
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.post_round_survey_dialog_layout)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog.setCancelable(false)
        val btnNotNow = dialog.findViewById<AppCompatButton>(R.id.btn_not_now)
        val btnSend = dialog.findViewById<AppCompatButton>(R.id.btn_send_to_me)
        val tvPostRoundText = dialog.findViewById<TextView>(R.id.tv_post_round_text)
        tvPostRoundText.text = GlobalParams.languageModel?.to_receive_your_post_round
        btnSend.text = GlobalParams.languageModel?.send_to_me
        btnNotNow.text = GlobalParams.languageModel?.not_now
        btnNotNow.setOnClickListener {
            dialog.dismiss()
            if (GlobalParams.courseDetailsModel.is_group) {
                if (GlobalParams.courseDetailsModel.is_creator || isEndGame) {
                    GlobalParams.courseDetailsModel.teamId?.let {
                        onGroupEndRound(it, false)
                    }
                } else {
                    GlobalParams.courseDetailsModel.teamId?.let {
                        onGroupCandidateEndRound(it, false)
                    }
                }

            } else {
                onRoundEnding(
                    GlobalParams.courseDetailsModel.roundId,
                    false
                )
            }
        }
        btnSend.setOnClickListener {
            // This is set locally before the request is sent and is not reverted if the request
            // fails.
            GlobalParams.userSettingModel.postRoundEmail = true
            userPostScoreUpdate(dialog)
        }
        dialog.show()
        return true
    }

    private fun userPostScoreUpdate(clickCheck: Boolean, dialog: Dialog?) {
        var relPostRound: RelativeLayout? = null
        var ivPostRound: ShapeableImageView? = null

        relPostRound = dialog?.findViewById(R.id.rl_post_round)
        ivPostRound = dialog?.findViewById(R.id.iv_post_round)
        try {
            // The progress bar is dismissed on response, on error and on an exception thrown while
            // building the call.
            progressBar?.show()
            val json = JsonObject()
            json.addProperty("customize_settings.post_round_email", clickCheck)
            CustomApiCallWithHeader(
                this,
                "https://api.example/api/user/update-profile",
                json,
                GlobalParams.courseDetailsModel.accessToken,
                CustomApiCallWithHeader.RESTActions.POST,
                PostScoreUpdateCallback(clickCheck, relPostRound, ivPostRound, this)
            )
        } catch (e: Exception) {
            e.printStackTrace()
            progressBar?.dismiss()
        }
    }

    private fun surveyCreateApiCall(dialog: Dialog) {
        progressBar?.show()

        // Elapsed round time in whole minutes, truncated. A round created 5,700,000 ms ago gives
        // 95.
        val minutes = TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - (realmRoundDetailsModel?.roundCreatedTimeMillis ?: 0L))
        val surveyFeedback = JsonObject()
        val surveyFeedbackList = JsonArray()

        surveyFeedback.addProperty("golfCourseId",GlobalParams.courseDetailsModel.courseId)
        surveyFeedback.addProperty("course_name",GlobalParams.courseDetailsModel.courseName)
        surveyFeedback.addProperty("roundTime",minutes.toInt())
        surveyFeedback.addProperty("totalScore",realmRoundDetailsModel?.totalStrokes?:0)

        // Survey questions must already be loaded. A null survey model or data list throws here.
        for (i in surveyDataModel?.data?.indices!!) {

            val answer = JsonObject()
            val surveyData = JsonObject()

            var textAnswer = ""
            var answerScore = 0.0

            // There may be fewer answer lists than questions. An unanswered question still gets
            // sent, with empty text, a 0.0 value and an empty answer object.
            if(answerDataModel.size > i) {
                for ((index, value) in answerDataModel[i].withIndex()) {

                    // For textbox questions the last entry's text is kept. Other questions send
                    // every option as option → selected, and take the value of the last selected
                    // option.
                    if (surveyDataModel?.data?.get(i)?.answer_type == "textbox") {
                        textAnswer = value.answerText
                    } else {
                        if (value.isSelected) {
                            answerScore = value.value
                        }
                        answer.addProperty(value.answer, value.isSelected)
                    }

                }
            }

            surveyData.addProperty("_id", surveyDataModel?.data?.get(i)?._id ?: "")
            surveyData.addProperty("question", surveyDataModel?.data?.get(i)?.question ?: "")
            surveyData.addProperty("questionType", surveyDataModel?.data?.get(i)?.answer_type ?: "")
            surveyData.addProperty("category", surveyDataModel?.data?.get(i)?.category ?: "")
            surveyData.addProperty("text_answer", textAnswer)
            surveyData.addProperty("value",answerScore)
            surveyData.add("answer", answer)

            surveyFeedbackList.add(surveyData)
        }

        surveyFeedback.add("surveyFeedback", surveyFeedbackList)

        CustomApiCallWithHeader(
            this,
            "https://api.golfapp.example/api/user-survey/create",
            surveyFeedback,
            GlobalParams.courseDetailsModel.accessToken,
            CustomApiCallWithHeader.RESTActions.POST,
            object : CustomApiCallWithHeader.ResponseCallback {
                // Any response that reaches onSuccess moves on, whatever the status code. When the
                // post-round email is on and shown, postRoundApiCall takes over the dialog and
                // progress bar.
                override fun onSuccess(response: String?, statusCode: Int) {
                    if (GlobalParams.userSettingModel.postRoundEmail && GlobalParams.userSettingModel.isPostRoundShow) {
                        postRoundApiCall(dialog)
                    } else {
                        // Both are dismissed before the round-ending call starts.
                        dialog.dismiss()
                        progressBar?.dismiss()
                        if (GlobalParams.courseDetailsModel.is_group) {
                            // A group member who is not the creator, with the game not being
                            // ended, takes the candidate path. The creator, or anyone once
                            // isEndGame is set, ends the whole group round. Nothing runs if teamId
                            // is null.
                            if (!GlobalParams.courseDetailsModel.is_creator && !isEndGame) {
                                GlobalParams.courseDetailsModel.teamId?.let {
                                    onGroupCandidateEndRound(it, false)
                                }
                            } else {
                                GlobalParams.courseDetailsModel.teamId?.let {
                                    onGroupEndRound(it, false)
                                }
                            }
                        } else {
                            onRoundEnding(GlobalParams.courseDetailsModel.roundId, false)
                        }
                    }
                }

                // The survey dialog stays open on failure, so it can be submitted again.
                override fun onFailure(error: Exception) {
                    progressBar?.dismiss()
                    showToast(GlobalParams.languageModel?.no_internet_connection ?: "No Internet!")
                }
            })

    }

    /**
     * Stores the current post-round email choice on the profile, then continues with
     * postRoundApiCall using the same dialog.
     */
    private fun userPostScoreUpdate(dialog: Dialog) {
        try {
            progressBar?.show()
            val userPostRoundObj = JsonObject()
            // The dotted name is sent as one literal JSON key.
            userPostRoundObj.addProperty(
                "customize_settings.post_round_email",
                GlobalParams.userSettingModel.postRoundEmail
            )

            CustomApiCallWithHeader(
                this,
                "https://api.golfapp.example/api/user/update-profile",
                userPostRoundObj,
                GlobalParams.courseDetailsModel.accessToken,
                CustomApiCallWithHeader.RESTActions.POST,
                object : CustomApiCallWithHeader.ResponseCallback {
                    override fun onSuccess(response: String?, statusCode: Int) {
                        postRoundApiCall(dialog)
                    }

                    override fun onFailure(error: Exception) {
                        progressBar?.dismiss()
                        showToast(
                            GlobalParams.languageModel?.no_internet_connection
                                ?: ""
                        )
                    }
                })

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun addFriendsObserver() {
        // Registers this screen as the receiver of friend selections. An empty selection makes no
        // request.
        FriendsActivity.addFriendListener = object : FriendsActivity.AddFriendListener {
            override fun addFriend(friend: ArrayList<FriendsSearchModel.Data>) {
                if (friend.isNotEmpty()) {
                    addFriendsApiCall(friend)
                }
            }
        }
    }

    private fun observeContinueRound() {
        SocketManager.onMessageReceived(
            GlobalParams.courseDetailsModel.teamId + "continued"
        ) {
            // The steps below rebuild hole views and the leaderboard, so they run on the UI
            // thread.
            runOnUiThread {

                val roundDetails = realmDataBaseProvider?.getCurrentTeamDetails(GlobalParams.courseDetailsModel.teamId ?: "")

                // The team continues past nine holes: clear the round type and rebuild the full-course holes
                roundDetails?.let {
                    // Throws if the stored team has no round list.
                    for (round in it.roundList!!) {
                        realmDataBaseProvider?.changeRoundType("",round._id?:"",)
                    }
                    GlobalParams.courseDetailsModel.isNineHole = false
                    GlobalParams.courseDetailsModel.roundType = ""
                    // The hole range is widened to the whole course, from 0 to the number of GPS
                    // holes.
                    holeStart = 0
                    holeLast = courseGpsList.size
                    // Keeps the hole index in step with the current course hole, so the view stays
                    // on the same hole.
                    holeNumberIndex = courseCurrentHoleIndex
                    // Hole numbers are 1-based. Index 8 shows as hole 9.
                    addDataToHoleNumber(courseCurrentHoleIndex+1)
                    addDataToHoleView(courseGpsList.size, courseCurrentHoleIndex+1)
                    setUpHoleTypeBeforeAutoHole()
                    addDataToLeaderBoard()
                }

            }
        }
    }

    private fun addFriendsApiCall(selectedFriends: ArrayList<FriendsSearchModel.Data>) {

        val addFriend = JsonObject()
        val members = JsonArray()

        for (friends in selectedFriends) {
            // A friend's user_id is sent when present, and _id otherwise.
            if (friends.user_id == null) {
                members.add(friends._id)
            } else {
                members.add(friends.user_id)
            }
        }
        addFriend.addProperty("team_id", GlobalParams.courseDetailsModel.teamId)
        addFriend.add("members", members)

        CustomApiCallWithHeader(
            this,
            "https://api.golfapp.example/api/team/add/members",
            addFriend,
            GlobalParams.courseDetailsModel.accessToken,
            CustomApiCallWithHeader.RESTActions.POST,
            object : CustomApiCallWithHeader.ResponseCallback {
                override fun onSuccess(response: String?, statusCode: Int) {
                    try {
                        // Only 200 counts as added. Any other code shows a toast.
                        if (statusCode == 200) {
                            Log.d("FriendsAdd", statusCode.toString())
                        } else {
                            showToast("Unable to add friends")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(error: Exception) {
                    showToast(
                        GlobalParams.languageModel?.no_internet_connection
                            ?: "No Internet Connection!"
                    )
                }
            })

    }

    internal fun addDataToLeaderBoardSection(realmAllRoundDataModel: RealmAllRoundDataModel) {
        val roundModelList = ArrayList<TournamentLeaderBoardDataModel>()
        if (realmAllRoundDataModel.roundList?.size ?: 0 > 0) {
            // The list is cleared only when roundList has entries. A null or empty list leaves the
            // previous rows and adapter in place.
            leaderBoardDataList.clear()
            realmAllRoundDataModel.roundList?.forEachIndexed { index, roundDataRealm ->
                val resultData = roundDataRealm.calculateAvgScore(
                    tournamentTypes.isGrossCheck()
                )

                // The label comes from the position in roundList before sorting, with a leading
                // zero: the first round becomes "01".
                val roundModel = TournamentLeaderBoardDataModel(
                    position = "0${index + 1}",
                    userImage = roundDataRealm.user_profile?.profile_image ?: "",
                    positionProgressArrow = R.drawable.arrow_up,
                    rank = 1,
                    userName = "${roundDataRealm.user_profile?.first_name} ${if ((roundDataRealm.user_profile?.last_name?.length ?: 0) > 0) roundDataRealm.user_profile?.last_name?.first()!! + "." else ""}",
                    handicap = if (tournamentTypes == TournamentTypesEnum.gross) "" else if ((roundDataRealm.user_profile?.handicap ?: 0.0) >= 0) "${roundDataRealm.user_profile?.handicap ?: 0.0}" else "+${abs(roundDataRealm.user_profile?.handicap ?: 0.0)}",
                    tot = resultData.first ?: 0,
                    net_tot = resultData.first ?: 0,
                    thru = if (resultData.third == holeLast) "F" else "${resultData.third}",
                    r1 = resultData.second,
                    hole_played = roundDataRealm.totalStrokes > 0,
                    total_all_hole_played = resultData.third,
                    userId = roundDataRealm.userId,
                    tournament_round_sequence = 0,
                    pts = when (tournamentTypes) {
                        // Only the four Stableford types carry points; every other type gets 0.
                        TournamentTypesEnum.stableford_gross -> roundDataRealm.total_scoring_value?.stableford_gross
                            ?: 0
                        TournamentTypesEnum.stableford_net -> roundDataRealm.total_scoring_value?.stableford_net
                            ?: 0
                        TournamentTypesEnum.modified_stableford_gross -> roundDataRealm.total_scoring_value?.modified_stableford_gross
                            ?: 0
                        TournamentTypesEnum.modified_stableford_net -> roundDataRealm.total_scoring_value?.modified_stableford_net
                            ?: 0
                        else -> {
                            0
                        }
                    },
                    isPts = tournamentTypes.isPtsCheck()
                )
                roundModelList.add(roundModel)
            }

            val sortedList = if (tournamentTypes.isPtsCheck())
                roundModelList.sortPTSLeaderData()
            else
                roundModelList.sortLeaderData()
            leaderBoardDataList.addAll(sortedList)
            // The new adapter wraps the same leaderBoardDataList that was just refilled.
            tournamentLeaderBoardAdapter = TournamentLeaderBoardAdapter(leaderBoardDataList)
            rvLeaderBoard?.adapter = tournamentLeaderBoardAdapter

            // Show at most four rows
            val maxHeight =
                if (leaderBoardDataList.size < 4) leaderBoardDataList.size else 4
            // With fewer than four entries the list shrinks to fit them; with more, it stays four
            // rows tall.
            rvLeaderBoard?.let { setRecyclerViewHeight(it, maxHeight) }
        }
    }

    /**
     * The list height comes from one inflated row measured at its natural size, so every row is
     * assumed to be that tall. For example, a 60 px row and 4 rows give 240 px.
     */
    private fun setRecyclerViewHeight(recyclerView: RecyclerView, numberOfItems: Int) {
        val itemView = LayoutInflater.from(this)
            .inflate(R.layout.leader_board_dialog_single_block, null)
        val itemViewHolder = TournamentLeaderBoardAdapter.ViewHolder(itemView)
        itemViewHolder.itemView.measure(
            View.MeasureSpec.UNSPECIFIED,
            View.MeasureSpec.UNSPECIFIED
        )
        val itemHeight = itemViewHolder.itemView.measuredHeight

        val layoutParams = recyclerView.layoutParams
        layoutParams.height = itemHeight * numberOfItems
        recyclerView.layoutParams = layoutParams
    }

    //--------------------------------------------------------------------

    // Rebuilds the summary rows for holes with index in [start, end) and refreshes the totals.
    private fun filterSummeryList(start: Int, end: Int) {
        if (realmRoundDetailsModel != null) {
            summeryList.clear()
            // The !! throws if roundData is null even though the model itself is present.
            for (i in realmRoundDetailsModel?.roundData?.indices!!) {
                // The range is half-open: start 9 and end 18 keep indices 9 through 17, which are
                // the back nine.
                if (i in start until end) {
                    var fairway: Int
                    var gir: Int
                    var fairway_right: Int?
                    var fairway_left: Int?
                    var fairway_center: Int?
                    var approach_position_green: Int?
                    val realmHoleData = realmRoundDetailsModel?.roundData?.get(i)
                    // Only completed holes feed the outcome counters (ace, birdie, par and so on);
                    // a visited but unfinished hole contributes zero to each.
                    val isCompleted: Boolean = realmHoleData?.isCompleted == true

                    val user_ace: Int =
                        if (isCompleted) realmHoleData?.user_ace ?: 0 else 0
                    val user_albatross: Int =
                        if (isCompleted) realmHoleData?.user_albatross ?: 0 else 0
                    val user_birdie: Int =
                        if (isCompleted) realmHoleData?.user_birdie ?: 0 else 0
                    val user_bogey: Int =
                        if (isCompleted) realmHoleData?.user_bogey ?: 0 else 0
                    val user_double_bogey: Int =
                        if (isCompleted) realmHoleData?.user_double_bogey ?: 0 else 0
                    val user_eagle: Int =
                        if (isCompleted) realmHoleData?.user_eagle ?: 0 else 0
                    val user_over: Int =
                        if (isCompleted) realmHoleData?.user_over ?: 0 else 0
                    val user_par: Int =
                        if (isCompleted) realmHoleData?.user_par ?: 0 else 0
                    val user_triple_bogey: Int =
                        if (isCompleted) realmHoleData?.user_triple_bogey ?: 0 else 0

                    if (realmHoleData?.isFairwaysGiven == true) {
                        fairway_right = realmHoleData?.fairwayRight
                        fairway_left = realmHoleData?.fairwayLeft
                        fairway_center = realmHoleData?.fairwayCenter
                        // Precedence is right, then left, then center; a hole with several flags
                        // set shows only the first match, and a hole with none set shows the dash.
                        fairway = if (fairway_right == 1) {
                            R.drawable.fairway_right_svg

                        } else {
                            if (fairway_left == 1) {
                                R.drawable.fairway_left_svg
                            } else {
                                if (fairway_center == 1) {
                                    R.drawable.fairway_center_svg
                                } else {
                                    R.drawable.gir_dash_mark
                                }
                            }
                        }
                    } else {
                        fairway = R.drawable.gir_dash_mark
                    }

                    if (realmHoleData?.isGirGiven == true) {
                        approach_position_green = realmHoleData?.approach_position_green
                        gir = if (approach_position_green == 1) R.drawable.gir_thik_mark
                        else R.drawable.cross_icon
                    } else {
                        gir = R.drawable.gir_dash_mark
                    }
                    // -1 marks putts as not recorded, because zero is a valid putt count.
                    val putts: Int = if (realmHoleData?.isPuttsGiven == true) realmHoleData?.putts!! else -1

                    // Each !! here throws if the stored hole lacks that field, so every row in
                    // range needs hole, par, strokes, isHoleVisited and isCompleted set.
                    summeryList.add(
                        ScoreCardSummeryModel(

                            realmHoleData?.hole!!, realmHoleData?.par!!, realmHoleData?.strokes!!,
                            fairway, gir, putts, user_ace, user_albatross, user_birdie,
                            user_bogey, user_double_bogey, user_eagle, user_over, user_par,
                            user_triple_bogey, realmHoleData?.isHoleVisited!!, realmHoleData?.isCompleted!!
                        )
                    )

                }
            }
            scorecardSummeryAdapter?.notifyDataSetChanged()
        }
        // Totals are recomputed even when there is no round model, so they then reflect whatever
        // rows summeryList already holds.
        calculateAvgScore()
    }

    private fun calculateAvgScore() {
        var par = 0
        var scrored = 0
        var total_putts = 0
        var Total_GIR = 0
        var Total_PAR3 = 0
        var fairway = 0
        var plusPar3 = 0
        for (i in summeryList.indices) {

            val model = summeryList[i]
            if (model.isHoleCompleted) {
                val score = model.score
                val par1 = model.par
                scrored += score
                if (model.putts >= 0) total_putts += model.putts
                // This counter ends up as the number of completed holes, which is shown as the GIR
                // total.
                Total_GIR++
                if (par1 > 3) {
                    Total_PAR3++
                }
                val fairway1 = model.fairway
                val gir_mark = model.gir
                // A fairway hit is read back from the drawable id, so only the center icon counts,
                // while left and right count as misses.
                fairway += if (fairway1 == R.drawable.fairway_center_svg) 1 else 0
                // A green in regulation is likewise read from the tick icon.
                plusPar3 += if (gir_mark == R.drawable.gir_thik_mark) 1 else 0
                par += model.par

            }
        }
        tvTotalOutPar?.text = par.toString()
        tvTotalOutScore?.text = scrored.toString()
        tvTotalOutPutts?.text = total_putts.toString()
        tvTotalOutHoleFairway?.text = fairway.toString()
        tvTotalOutFairway?.text = Total_PAR3.toString()
        tvTotalOutHoleGir?.text = plusPar3.toString()
        tvTotalOutGir?.text = Total_GIR.toString()
    }

    //This function have data to be filter according to FRONT 9 and BACK 9
    private fun setUpScorecardWidget() {

        var start = 0
        var end = GlobalParams.courseDetailsModel.totalHole
        if (GlobalParams.courseDetailsModel.isNineHole == true) {
            // roundType is matched against exact upper-case strings; any other value falls through
            // to all holes.
            if ("BACK 9" == GlobalParams.courseDetailsModel.roundType) {
                start = 9
                end = GlobalParams.courseDetailsModel.totalHole
                rgScorecardHoleType?.check(R.id.rd_back9)
            } else if ("FRONT 9" == GlobalParams.courseDetailsModel.roundType) {
                start = 0
                end = 9
                rgScorecardHoleType?.check(R.id.rd_front9)
            } else {
                start = 0
                end = GlobalParams.courseDetailsModel.totalHole
                rgScorecardHoleType?.check(R.id.rd_all_holes)
            }
        } else {
            // A combined course shows only the first nine holes.
            if (GlobalParams.courseDetailsModel.isCombine) {
                rgScorecardHoleType?.check(R.id.rd_front9)
                start = 0
                end = 9
            } else {
                start = 0
                // Here end keeps totalHole, so short courses check the front 9 button but still
                // list every hole.
                if (GlobalParams.courseDetailsModel.totalHole < 10) {
                    rgScorecardHoleType?.check(R.id.rd_front9)
                }
            }
        }

        filterSummeryList(start, end)
    }

    private fun postRoundApiCall(dialog: Dialog) {
        val json = JsonObject()
        json.addProperty("round_id", currentUserRealmRoundDetailsModel?._id)

        CustomApiCallWithHeader(
            this,
            "https://api.scorecard.example/api/user-golf-round/post/round/mail",
            json,
            GlobalParams.courseDetailsModel.accessToken,
            CustomApiCallWithHeader.RESTActions.POST,
            PostRoundApiCall(dialog, this)
        )
    }

    private fun generateWeatherKitToken(location: Location) {
        // This flag makes the non-200 retry loop between weatherApiCall and here end after one new
        // token per activity instance.
        if (isNewWeatherTokenGenerated) return
        val weatherApi = WeatherApiCall()
        weatherApi.generateWeatherKitToken(
            this,
            "https://api.scorecard.example/api/utils/ios/weather/token",
            GlobalParams.courseDetailsModel.accessToken,
            object : WeatherApiCall.ResponseCallback {
                override fun onSuccess(response: String?, statusCode: Int) {
                    if (statusCode == 200 && response != null) {
                        val responseJson = JSONObject(response)
                        if (responseJson.has("data")) {
                            val dataJson = responseJson.getJSONObject("data")
                            if (dataJson.has("token")) {
                                val token = dataJson.getString("token")
                                val prefUtils = PrefUtils()
                                // The token is stored before the forecast call so later calls in
                                // processWeatherApiCall reuse it.
                                prefUtils.saveWeatherToken(this@CourseMapActivity, token)
                                isNewWeatherTokenGenerated = true
                                weatherApiCall(token,location)
                            }
                        }
                    }
                }

                override fun onFailure(e: Exception) {
                }
            })
    }

    private fun weatherApiCall(bearerToken: String, location: Location, dataSets: String = "forecastHourly" , timeZone: String= ""){
        val url = "https://weatherkit.apple.com/api/v1/weather/en/${location.latitude}/${location.longitude}?dataSets=${dataSets}&timeZone=${timeZone}"
        WeatherApiCall(this,url, bearerToken,object : WeatherApiCall.ResponseCallback {
            override fun onSuccess(response: String?, statusCode: Int) {
                if (statusCode == 200) {
                    val prefUtils = PrefUtils()
                    prefUtils.saveWeatherData(this@CourseMapActivity, response!!)
                    // This timestamp is what shouldHitApi measures the 24-hour window from.
                    val currentDateTime = LocalDateTime.now()
                    prefUtils.saveCurrentDateTime(this@CourseMapActivity, currentDateTime)

                    val weatherDataModel: WeatherDataModel? =
                        MyUtils().getObjectFromJson(response, WeatherDataModel::class.java)

                    viewerViewModel?.weatherDataLiveData?.postValue(weatherDataModel)
                }else{
                    // A non-200 reply requests a new token, and that request calls back here once
                    // with the new token.
                    generateWeatherKitToken(location)
                }
            }

            override fun onFailure(e: Exception) {
            }
        })
    }

     internal fun processWeatherApiCall(location: Location){

        // Weather is skipped once already written, without a PlayMaker connection or profile, or
        // when the profile data disables PlayMaker Plus. Profile data that is null does not block
        // it.
        if (GlobalParams.isWeatherDataWritten || mPlayMakerBluetoothGatt == null || userProfileResponseModel == null
            || (userProfileResponseModel?.data != null && !userProfileResponseModel!!.data!!.enable_playmaker_plus)
        ) {
            return
        }

        val prefUtils = PrefUtils()

        // The observer is registered before any value is posted, so both cached and fetched data
        // reach the PlayMaker.
        observeWeatherData()
        val isWeatherApiCallRequired = shouldHitApi(prefUtils, this)

        // Recent saved data is reused without a network call. If nothing was saved, this falls
        // through to a fetch.
        if (!isWeatherApiCallRequired) {
            val weatherData = prefUtils.getWeatherData(this)
            if (weatherData != null) {
                viewerViewModel?.weatherDataLiveData?.postValue(
                    MyUtils().getObjectFromJson(
                        weatherData,
                        WeatherDataModel::class.java
                    )
                )
                return
            }
        }
        val weatherToken = prefUtils.getWeatherToken(this)
        // With a stored token the forecast call is made with it. Because launch returns a Job, the
        // right-hand check is always false, so a new token is requested only when none is stored,
        // or later by weatherApiCall after a non-200 reply.
        if (weatherToken == null || lifecycleScope.launch { weatherApiCall(weatherToken, location) } == null) {
            lifecycleScope.launch { generateWeatherKitToken(location) }
        }
    }

    // Weather data is refetched when none was saved yet or the saved copy is older than 24 hours.
    private fun shouldHitApi(prefUtils: PrefUtils, activity: CourseMapActivity): Boolean {
        var isWeatherApiCallRequired = true
        val previousDateTime = prefUtils.getDateTime(activity)
        if (previousDateTime != null) {
            val currentDateTime = LocalDateTime.now()
            val duration = Duration.between(previousDateTime, currentDateTime)
            val hours = duration.toHours()
            // toHours truncates, so 24h59m gives 24 and does not refetch, while 25h0m gives 25 and
            // does. A saved time in the future gives a negative value and never refetches.
            isWeatherApiCallRequired = hours > 24L
        }
        return isWeatherApiCallRequired
    }

    private fun setUpScoreWidgetUI() {
        // Any failure, such as a hole index outside roundData, is printed and leaves the widget
        // showing its previous values.
        try {
            val currentRoundData = realmRoundDetailsModel?.roundData?.get(scoreSaveHoleIndex ?: 0)
            widgetStrokes = currentRoundData?.strokes ?: 0
            widgetPutts = currentRoundData?.putts ?: 0
            // Zero strokes means no score yet, so par and 2 putts are suggested. For example, par
            // 4 shows 4 and 2, and a hole past the end of parData shows 0 and 0.
            if (widgetStrokes == 0) {
                widgetStrokes = if (scoreSaveHoleIndex!! < parData.size) {
                    parData[scoreSaveHoleIndex!!]
                } else {
                    0
                }
                widgetPutts = if (widgetStrokes > 0) 2 else 0
            }
            tvStrokes?.text = widgetStrokes.toString()
            tvPutts?.text = widgetPutts.toString()
            // The hole number is shown 1-based, so index 2 shows hole 3.
            tvScorecardHole?.text = "${GlobalParams.languageModel?.hole?.uppercase()} ${(scoreSaveHoleIndex?.plus(1)).toString()}"
            tvScorecardPar?.text = "${GlobalParams.languageModel?.par ?: "PAR"} ${currentRoundData?.par}"

            // Completed holes are read-only until Edit is used. The steppers are dimmed to 0.2 and
            // stop taking clicks.
            if (currentRoundData?.isCompleted == true) {
                btnEditScore?.visibility = View.VISIBLE
                btnSaveScore?.visibility = View.INVISIBLE
                rlMinusScore?.alpha = 0.2f
                rlPlusScore?.alpha = 0.2f
                rlMinusPutts?.alpha = 0.2f
                rlPlusPutts?.alpha = 0.2f
                rlMinusScore?.isClickable = false
                rlPlusScore?.isClickable = false
                rlMinusPutts?.isClickable = false
                rlPlusPutts?.isClickable = false
            } else {
                btnEditScore?.visibility = View.INVISIBLE
                btnSaveScore?.visibility = View.VISIBLE
                rlMinusScore?.alpha = 1f
                rlPlusScore?.alpha = 1f
                rlMinusPutts?.alpha = 1f
                rlPlusPutts?.alpha = 1f
                rlMinusScore?.isClickable = true
                rlPlusScore?.isClickable = true
                rlMinusPutts?.isClickable = true
                rlPlusPutts?.isClickable = true
            }

            setScoreSymbolToUI()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    private fun observeWeatherData() {
        viewerViewModel?.weatherDataLiveData?.observe(this) { response ->
            val weatherDataModel = response
            // The course city is preferred. Otherwise the city is looked up from the forecast's
            // coordinates.
            val cityName = GlobalParams.courseDetailsModel.city?:playMakerUtils.getCityName(this,weatherDataModel.forecastHourly.metadata.latitude,weatherDataModel.forecastHourly.metadata.longitude)
            val byteArrayForWeatherData =
                weatherDataModel.forecastHourly.getByteArrayForPlayMaker(
                    cityName = cityName
                )

            // A null payload sends nothing to the PlayMaker.
            if (byteArrayForWeatherData != null) {
                lifecycleScope.launch {
                    writeWeatherData(byteArrayForWeatherData)
                }
            }
        }
    }

    private fun setCalibrateTapChangeListener() {
        course3DViewer?.viewer?.setCalibrateTapListener {
            // The handler runs on the UI thread whatever thread the viewer calls back on.
            runOnUiThread {
                onCalibrateTap(it)
            }
        }
    }

    // Stores the tapped calibration point and shows the calibrate panel if it is hidden.
    private fun onCalibrateTap(calibrateTapLocation: Location) {
        Log.i("location", "${calibrateTapLocation.latitude} + ${calibrateTapLocation.longitude}")
        this.calibrateTapLocation = calibrateTapLocation
        if (clCalibrate != null && clCalibrate?.visibility != View.VISIBLE) {
            clCalibrate?.visibility = View.VISIBLE
            // Swiping is turned off while the calibrate panel is shown.
            bottomSheetBehavior?.isSwipeEnabled(false)
        }
    }

    private fun setScoreSymbolToUI() {
        // Hole 0 is used when no save index is set. A symbol of 0 or less clears the image.
        val symbol = checkSymbolAccordingToScore(widgetStrokes, parData[scoreSaveHoleIndex ?: 0])
        if (symbol > 0) {
            ivStrokes?.setImageResource(symbol)
        } else {
            ivStrokes?.setImageResource(R.color.transparent)
        }
    }

    private fun writeVolume(isUp: Boolean) {
        // Other queued writes to the same GATT are cancelled first so their writes do not
        // interleave with the volume steps.
        writeDistanceJob2?.cancel()
        holeWriteJob?.cancel()
        writeVolumeJob = GlobalScope.launch(Dispatchers.IO) {
            // settingsWriting2 stays true while steps are being sent and is reset on every exit
            // path.
            settingsWriting2 = true
            delay(20)
            val device = GlobalParams.mPlayerPlus2Device
            if (device == null) {
                settingsWriting2 = false
                return@launch
            }
            val gatt = mPlayerPlus2BluetoothGatt
            if (gatt == null) {
                settingsWriting2 = false
                return@launch
            }
            // Each pass sends one step, with 100 ms between writes. A step count of zero sends
            // nothing and leaves isSoundUp unchanged.
            val steps = device.dynamic_volume!!
            // The device changes volume one step per write.
            for (index in 0 until steps) {
                // Lowering only writes if the last recorded state was up. Raising always writes.
                if (isSoundUp && !isUp) {
                    playerPlusBleWrite2?.writeVolume(gatt, 4)
                } else if (isUp) {
                    playerPlusBleWrite2?.writeVolume(gatt, 5)
                }
                val volume = device.dynamic_volume
                // isSoundUp changes only after the last step has been sent.
                if (volume != null && index == volume - 1) {
                    isSoundUp = isUp
                }
                delay(100)
            }
            settingsWriting2 = false
        }
    }

    /**
     * Packets run through two phases, score then shot. Each phase ends after 7 seconds without a
     * packet, and the timeout re-enters this method with an empty array.
     */
    private fun processEndRoundData(value: ByteArray) {
        // An empty array comes from the timeout. Cancelling here stops a finished phase from
        // leaving a stale timer running.
        if (value.isEmpty()) {
            readShotOrScoreTimeoutJob?.cancel()
        }
        // An 18-byte packet with 4 at index 10 is answered by a write to the device. It is not
        // appended to the collected data.
        if (value.size == 18 && value[10] == 4.toByte()) {
            mPlayMakerBluetoothGatt?.let { gatt ->
                playMakerUtils.finalDataAfterAppend.clear()
                val bytes = playMakerUtils.createFDTP(value)
                PlayMakerBleReadNWrite.writeDataToPlaymaker(gatt, bytes)
                println("end->>>>>")
            }
            return
        }
        // Every packet, including the empty one from a timeout, is appended before the phase
        // checks run.
        playMakerUtils.appendData(value)
        if (!isScoreDataReceived) {
            // Restarting the timer on each packet means the 7 seconds count from the last packet,
            // not the first.
            readShotOrScoreTimeoutJob?.cancel()
            // Score data is treated as complete once no packet arrives for 7 seconds.
            readShotOrScoreTimeoutJob = CoroutineScope(Dispatchers.Main).launch {
                delay(7000)
                isScoreDataReceived = true
                println("value----> score: ---${playMakerUtils.finalDataAfterAppend.size} --}")
                processEndRoundData(ByteArray(0))
            }
            return
        }
        // This runs once, on the call that closes the score phase. It clears the buffer and asks
        // the device for shot data.
        if (startSShotReading) {
            mPlayMakerBluetoothGatt?.let { gatt ->
                playMakerUtils.finalDataAfterAppend.clear()
                val bytes = playMakerUtils.createFDTP(null, false)
                PlayMakerBleReadNWrite.writeDataToPlaymaker(gatt, bytes)
            }
            startSShotReading = false
            return
        }
        // Once shot data is complete, later calls only append and change no state.
        if (!isShotDataReceived) {
            readShotOrScoreTimeoutJob?.cancel()
            // Shot data is treated as complete once no packet arrives for 7 seconds.
            readShotOrScoreTimeoutJob = CoroutineScope(Dispatchers.Main).launch {
                delay(7000)
                isShotDataReceived = true
                println("value----> shot: ---${playMakerUtils.finalDataAfterAppend.size} --}")
                processEndRoundData(ByteArray(0))
            }
        }
    }

    private fun getCourseResponseCodeDetails(courseId: String) {
        lifecycleScope.launch {
            getCourseDetails(courseId)
        }
    }

    fun getCourseDetails(courseId: String) {
        val jsonObject = JsonObject()
        jsonObject.addProperty("id_course", courseId)
        jsonObject.addProperty("detailLevel", "2")
        CustomApiCall(
            this,
            UrlBuilder().buildUrl(GlobalConstants.COURSE_DETAILS),
            jsonObject,
            object : CustomApiCall.ResponseCallback {
                override fun onSuccess(response: String, statusCode: Int) {
                    // Only a 200 response is parsed. Each successful call adds an entry to the
                    // list, and failures are ignored.
                    if (statusCode == 200) {
                        try {
                            println("response----> $response")
                            val courseDetails = MyUtils().getObjectFromJson(
                                response,
                                CourseDetailsPlaymaker::class.java
                            )
                            listOfCourseDetailsPlaymaker.add(courseDetails)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }

                override fun onFailure(e: Exception) {
                }
            })
    }

    private fun manageNewRoundEvent(value: ByteArray) {
        // The flag is set even when the event is ignored below. Only the dialog action clears it.
        isPlayMakerRoundEvent = true
        val playMakerDevice = GlobalParams.mPlayMakerDevice
        if (playMakerDevice != null && playMakerDevice.live_sync == 0) {
            return
        }
        val roundId = playMakerUtils.getRoundId(value)
        // An event carrying the round already stored is not treated as a new round.
        if (roundId == currentUserRealmRoundDetailsModel?.playmaker_round_id) {
            return
        }
        showNewRoundDialog {
            isPlayMakerRoundEvent = false
            btnPauseRound.performClick()
        }
    }

    private fun onReadCompleteListener() {
        viewerViewModel?.onCharacteristicReadCompleteLiveData?.observe(this, Observer { model ->
            val uuid = PlayMakerBleReadNWrite.ROUND_EVENT_CHARACTER_UUID.lowercase(Locale.ROOT)
            if (model.uuid == uuid && model.value.isNotEmpty()) {
                val playMakerDevice = GlobalParams.mPlayMakerDevice
                // Only devices with live_sync equal to 1 report round end this way. A stored round
                // id must also exist.
                if (playMakerDevice != null && playMakerDevice.live_sync == 1) {
                    val roundId = currentUserRealmRoundDetailsModel?.playmaker_round_id
                    // A first byte of 0 means the device has ended the running round.
                    if (!roundId.isNullOrBlank() && model.value[0] == 0.toByte()) {
                        showToast("This game has been ended.")
                        GlobalParams.courseDetailsModel.teamId?.let { teamId ->
                            onGroupEndRound(teamId)
                        }
                    }
                }
            }
        })
    }

    private fun scoreSyncFromRNObserver() {
        saveRoundDataObserver = Observer {
            // Each emitted round is written under the userId from GlobalParams, together with the
            // club model held at that moment, which may be null.
            realmDataBaseProvider?.insertDataInRealmFromReact(GlobalParams.courseDetailsModel.userId, it, golfClubModel)
        }
        // observeForever is not bound to this activity's lifecycle, so rounds keep being saved
        // even while the activity is stopped.
        viewerViewModel?.saveRoundDataLiveData?.observeForever(saveRoundDataObserver!!)
    }

    //region Observe True Distance Button Click
    private fun observeTrueDistanceButtonClick() {
        // True Distance Unit of measurement
        val unit = if (GlobalParams.userSettingModel.metrics != "meters"){
            "Y"
        } else {
            "M"
        }
        tvTrueUnit?.text = unit
        tvTrueUnit2?.text = unit

        // The tag records which mode is showing. 0 means TRUE is showing, so this press switches
        // to STRAIGHT and stores 1. Any other tag, including null before the first press, takes
        // the else branch and shows TRUE.
        val isNegative = clTrueDistanceWidget?.tag == 0
        if (isNegative) {
            clTrueDistanceWidget?.tag = 1

            viewRootsTrueDistance?.backgroundTintList = (AppCompatResources.getColorStateList(DatePickerPackage.context, R.color.c_FF))
            rlIconTrueDistance?.backgroundTintList = (AppCompatResources.getColorStateList(DatePickerPackage.context, R.color.c_OD_10))
            icTrueDistance?.imageTintList = (AppCompatResources.getColorStateList(DatePickerPackage.context, R.color.c_OD))
            tvTrueTitle?.text = "STRAIGHT"
            tvTrueTitle?.setTextColor(DatePickerPackage.context.getColor(R.color.c_OD))
            tvTrueSubTitle?.text = "LINE DISTANCE"
            tvTrueSubTitle?.setTextColor(DatePickerPackage.context.getColor(R.color.c_OD))
            tvTrueCenterDistance?.setTextColor(DatePickerPackage.context.getColor(R.color.c_OD))
            // Straight mode shows center1TrueDistance, while true mode shows centerTrueDistance.
            // The adjustment text is the same in both modes.
            tvTrueCenterDistance?.text = center1TrueDistance
            tvCenterText?.setTextColor(DatePickerPackage.context.getColor(R.color.c_OD))
            tvTrueUnit?.setTextColor(DatePickerPackage.context.getColor(R.color.c_OD))
            tvTrueUnit2?.setTextColor(DatePickerPackage.context.getColor(R.color.c_OD))
            tvTrueAddition?.setTextColor(DatePickerPackage.context.getColor(R.color.c_OD))
            tvTrueAddition?.text = AdjTrueDistance
            tvAdj?.setTextColor(DatePickerPackage.context.getColor(R.color.c_OD))

            // Straight mode hides the adjustment divider, label, value and second unit. The check
            // makes this run only when they are currently visible.
            if (viewTrueDivider?.isVisible == true) {
                viewTrueDivider?.visibility = View.GONE
                tvAdj?.visibility = View.GONE
                tvTrueAddition?.visibility = View.GONE
                tvTrueUnit2?.visibility = View.GONE
            }
        }
        else {
            clTrueDistanceWidget?.tag = 0
            viewRootsTrueDistance?.backgroundTintList = (AppCompatResources.getColorStateList(DatePickerPackage.context, R.color.blue))
            rlIconTrueDistance?.backgroundTintList = (AppCompatResources.getColorStateList(DatePickerPackage.context, R.color.c_FF_10))
            icTrueDistance?.imageTintList = (AppCompatResources.getColorStateList(DatePickerPackage.context, R.color.c_FF))
            tvTrueTitle?.text = "TRUE"
            tvTrueTitle?.setTextColor(DatePickerPackage.context.getColor(R.color.c_FF))
            tvTrueSubTitle?.text = "DISTANCE"
            tvTrueSubTitle?.setTextColor(DatePickerPackage.context.getColor(R.color.c_FF))
            tvTrueCenterDistance?.setTextColor(DatePickerPackage.context.getColor(R.color.c_FF))
            tvTrueCenterDistance?.text = centerTrueDistance
            tvTrueAddition?.text = AdjTrueDistance
            tvCenterText?.setTextColor(DatePickerPackage.context.getColor(R.color.c_FF))
            tvTrueUnit?.setTextColor(DatePickerPackage.context.getColor(R.color.c_FF))
            tvTrueUnit2?.setTextColor(DatePickerPackage.context.getColor(R.color.c_FF))
            tvTrueAddition?.setTextColor(DatePickerPackage.context.getColor(R.color.c_FF))
            tvAdj?.setTextColor(DatePickerPackage.context.getColor(R.color.c_FF))

            // The reverse of the hide above. The adjustment row is shown again only if it was
            // hidden.
            if (viewTrueDivider?.isVisible == false) {
                viewTrueDivider?.visibility = View.VISIBLE
                tvAdj?.visibility = View.VISIBLE
                tvTrueAddition?.visibility = View.VISIBLE
                tvTrueUnit2?.visibility = View.VISIBLE
            }
        }

    }

    //endregion

    private fun observeTrueDistanceRecycleClick() {
        // This observer is bound to this activity's lifecycle. Every emission rebinds the whole
        // list rather than single items.
        viewerViewModel?.trueDistanceRecyclerLiveData?.observe(this) {
            trueDistanceDataAdapter?.notifyDataSetChanged()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
    }

    /**
     * Companion fields are shared by every instance of this activity. They outlive any single
     * instance for as long as the process lives. The activity stays reachable through instance
     * until the field is set to something else.
     */
    companion object {
        var instance: CourseMapActivity? = null

        //tournament leaderBoard
        var listOfTournamentTypes: ArrayList<TournamentRoundDataModel>? = null
        var leaderBoardUpdateListener: LeaderBoardFragment.LeaderBoardUpdateListener? = null
        /**
         * Because this sits in the companion, a choice made here carries over to the next instance
         * of the activity. It starts at gross only when the process starts fresh.
         */
        var tournamentTypes = TournamentTypesEnum.gross

        fun bringToFront(currentActivity: Activity?) {
            if (currentActivity != null) {
                // The activity is brought forward only on API 30 or higher and only while an
                // instance is recorded. In every other case this call does nothing.
                if (Build.VERSION.SDK_INT >= 30) {
                    if (instance != null) {
                        val activityIntent = Intent(currentActivity, CourseMapActivity::class.java)
                        // REORDER_TO_FRONT moves an existing CourseMapActivity in the task to the
                        // top instead of stacking a new copy.
                        activityIntent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                        currentActivity.apply { startActivity(activityIntent) }
                    }
                }
            }
        }
    }
}
