package com.jalsano.ui.fragments.main

import android.bluetooth.BluetoothGatt
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.jalsano.R
import com.jalsano.ble.BleDeviceReadModel
import com.jalsano.ble.PlayerPlus2BleWrite
import com.jalsano.ble.PlayerPlusBleWrite
import com.jalsano.ble.RingerBleWrite
import com.jalsano.data.DeviceDetailsModel
import com.jalsano.data.DeviceSlug
import com.jalsano.data.DropdownItemDataModel
import com.jalsano.data.GlobalParams
import com.jalsano.data.WatchFaceItemModel
import com.jalsano.ui.adapter.AdapterWatchFace
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.jalsano.utils.StringUtils
import com.google.android.material.imageview.ShapeableImageView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Device screen with two states. With at least one registered device it wires the BLE and LiveData
 * listeners and fills the settings UI. Otherwise it shows the "not registered" layout. Both states
 * share the purchase and register buttons.
 */
class DevicesFragment : Fragment() {

    private var ctx: Context? = null
    private lateinit var btnGetYours: AppCompatButton
    private lateinit var btnRegister: AppCompatButton
    /**
     * initDevice reads this when the view is created, so it must be assigned before then for the
     * registered layout to be chosen.
     */
    internal var selectedDevice: DeviceDetailsModel.Device? = null

    private var isDeviceRegistered: Boolean = false
    private var isManualUiSetUp: Boolean = false
    private var deviceImage2: ImageView? = null
    private var deviceText2: ShapeableImageView? = null
    /**
     * Starts as player_p. The purchase button opens the URL for whichever slug this holds when
     * clicked.
     */
    private var selectedDeviceSlug: DeviceSlug = DeviceSlug.player_p
    private var layoutNoDevice: ConstraintLayout? = null
    private var clAddDevice: ConstraintLayout? = null
    private var ivDeviceImage: ShapeableImageView? = null
    private var deviceText: ShapeableImageView? = null
    private var deviceDescText: TextView? = null
    private var deviceDesc2: TextView? = null
    private var serialNoText: TextView? = null
    private var osVersion: TextView? = null
    private var tvDeviceConnection: TextView? = null
    private var layoutDevice: LinearLayout? = null
    private var pvDeviceImage: ShapeableImageView? = null
    private var clDeviceSelectionSection: ConstraintLayout? = null
    private var rlActionButtonSpinner: RelativeLayout? = null
    internal var tvActionButton: TextView? = null
    internal var tvActionButtonType: TextView? = null

    internal var rlActionButtonType: RelativeLayout? = null
    internal var isMusicPlaying: Boolean = false
    internal var imgChooseAcBtn: ImageView? = null
    private var clTimeChange: ConstraintLayout? = null
    private var clLanguageAndTimeFormat: ConstraintLayout? = null
    private var clVolume: ConstraintLayout? = null
    private var lowPowerUpperDivider: View? = null
    private var clLiveSync: ConstraintLayout? = null
    private var clSyncHealthInformation: ConstraintLayout? = null
    private var clShotTracking: ConstraintLayout? = null
    private var clPlaySoundBlock: ConstraintLayout? = null
    private var clChooseDynamicDisplay: ConstraintLayout? = null
    private var tvChooseDynamicDisplay: TextView? = null
    private var clAutoDisplayScore: ConstraintLayout? = null
    private var rgAutoDisplayScore: RadioGroup? = null
    internal var btnPlaySound: AppCompatButton? = null
    internal var btnDisconnect: AppCompatButton? = null

    internal var isUnitInMeter: Boolean = false

    private var actionButtonTypeSpinnerIcon: ImageView? = null
    private var actionButtonSpinnerIcon: ImageView? = null
    private var languageSpinnerIcon: ImageView? = null
    private var lowPowerText: TextView? = null
    private var darkModeText: TextView? = null
    private var lightModeText: TextView? = null

    internal var actionTypeUpperDivider: View? = null

    private var rlLanguageSpinner: RelativeLayout? = null
    private var rlLanguageSpinnerPlayMaker: RelativeLayout? = null
    private var chooseYourDisplayTimeText: TextView? = null
    internal var chooseActionTypeText: TextView? = null
    private var chooseTheme: TextView? = null
    private var displayDistanceText: TextView? = null
    /**
     * android.util.Pair is used here, not kotlin.Pair, so values are read through .first and
     * .second fields.
     */
    private var observer: Observer<Pair<Int, Int>>? = null

    private var tvProgressPercent: TextView? = null
    private var progressSeekbar: SeekBar? = null
    private var clSeekbar: ConstraintLayout? = null
    private var chooseLanguageText: TextView? = null
    internal var tvLanguage: TextView? = null
    private var clScreenBrightness: ConstraintLayout? = null
    private var clStatusBar: ConstraintLayout? = null
    private var clHazard: ConstraintLayout? = null
    private lateinit var clEqMode: ConstraintLayout
    private lateinit var clRoundTimer: ConstraintLayout
    private lateinit var clActivityDisplay: ConstraintLayout
    private lateinit var clScoreDisplay: ConstraintLayout

    private var clWatchFaceShortcuts: ConstraintLayout? = null
    private var rgWatchFaceShotCut: RadioGroup? = null
    private var clDynamicAudioIncrease: ConstraintLayout? = null
    private var clWatchFaces: ConstraintLayout? = null
    private var clChooseYourScoring: ConstraintLayout? = null
    private var rdScoringOff: RadioButton? = null
    private var rdScoringSimple: RadioButton? = null
    private var rdScoringAdvance: RadioButton? = null
    internal var tvLanguagePlaymaker: TextView? = null
    private var chooseYourTimeUpperDivider: View? = null
    private var screenBAndLowPowerDivider: View? = null
    private var clGender: ConstraintLayout? = null
    private var clWeightHeight: ConstraintLayout? = null
    private var clWeight: ConstraintLayout? = null
    private var clHeight: ConstraintLayout? = null

    /**
     * Each fragment instance holds its own writer objects; they are not shared across instances.
     */
    internal var playerPlusBleWrite = PlayerPlusBleWrite()
    private var playerPlus2BleWrite = PlayerPlus2BleWrite()

    private var tvLiveSync: TextView? = null
    private var rgLiveSync: RadioGroup? = null
    private var rgClubSuggestions: RadioGroup? = null
    private var clLanguage: ConstraintLayout? = null
    private var tvSyncHealthInformation: TextView? = null
    private var rdSyncHealthInformation: AppCompatButton? = null

    private var rdMtr: RadioButton? = null
    private var rdYds: RadioButton? = null
    private var clBluetooth: ConstraintLayout? = null
    private var rgBluetooth: RadioGroup? = null
    private var tvBluetooth: TextView? = null
    private var h1: TextView? = null
    private var h2: TextView? = null

    private var ivPlayerImage: ImageView? = null
    private var tvAddPlayerText: TextView? = null
    private var tvReportBug: TextView? = null
    private var tvLearnMore: TextView? = null
    private var rdPast250: RadioButton? = null
    private var rdAlways: RadioButton? = null
    private var rlCourseName: RelativeLayout? = null
    private var clThemeAndLow: ConstraintLayout? = null
    private var unitsAndCenterDistanceDivider: View? = null
    private var clUnitsAndCenterDistanceOnly: ConstraintLayout? = null
    private var rgUnit: RadioGroup? = null
    private var tvHowMuchVolume: TextView? = null
    internal var tvHeight: TextView? = null
    private var tvHeightTitle: TextView? = null
    private var rlDark: RelativeLayout? = null
    private var ivDark: ImageView? = null
    private var iconDark: ImageView? = null
    private var rdNever: RadioButton? = null
    private var tvWeightTitle: TextView? = null
    private var rlLight: RelativeLayout? = null
    private var ivLight: ImageView? = null
    private var iconLight: ImageView? = null
    private var rdVolume2: RadioButton? = null
    private var rdVolume4: RadioButton? = null
    private var rdOff: RadioButton? = null
    private var rdVolume6: RadioButton? = null
    private var ivPlayerText2: ShapeableImageView? = null
    private var ivRingerImage: ImageView? = null
    private var tvRingerText: TextView? = null
    private var ivPlayerPlus: ShapeableImageView? = null
    private var tvPlayerText: TextView? = null
    private var ivPlayMaker: ShapeableImageView? = null
    private var tvPlayMakerText: TextView? = null
    private var tvPlayerGoText: TextView? = null
    private var tvGo: TextView? = null
    private var ivPlayerGo: ImageView? = null
    private var findPlayerPlus: TextView? = null
    private var tvDesc1: TextView? = null
    private var tvDesc2: TextView? = null
    private var recViewWatchFaces: RecyclerView? = null
    private var adapterWatchFace: AdapterWatchFace? = null
    private var uiChanges: Int = 0
    private var rlNotification: RelativeLayout? = null
    private var rdVolume8: RadioButton? = null
    private var layoutActionIconHolder: LinearLayout? = null
    private var pBtnUpdate: AppCompatButton? = null
    private var clUpdate: ConstraintLayout? = null
    private var llWarning: LinearLayoutCompat? = null
    private var tvWatchFacesButton: TextView? = null
    private var tvBattery2: TextView? = null
    private var tvBattery: TextView? = null
    private var tvWatchFaceShortcuts: TextView? = null

    // Dropdown list
    private var actionButtonList = ArrayList<DropdownItemDataModel>()
    /**
     * This is a val filled in place, so anything holding this list reference sees the refreshed
     * contents after addDataToActionButtonList.
     */
    internal val actionTypeList = ArrayList<DropdownItemDataModel>()
    private val languageList = ArrayList<DropdownItemDataModel>()

    // watchFaces
    private val watchFacesList = ArrayList<WatchFaceItemModel>()

    private var rgIdle: RadioGroup? = null
    private var rgChooseDynamicDisplay: RadioGroup? = null
    private var rgHazardScreen: RadioGroup? = null
    private var rgLowPower: RadioGroup? = null
    private var rgShotTrack: RadioGroup? = null
    internal var mediaPlayer: MediaPlayer? = null
    private var chooseUnit: TextView? = null
    private var isUnitChangedManually: Boolean = false
    private var rlBT: RelativeLayout? = null
    private var tvIdleMode: TextView? = null
    private var rlBatteryBackground: RelativeLayout? = null
    private var rgDynamicAudioIncrease: RadioGroup? = null
    private var rlPlayerGo: RelativeLayout? = null
    private var clPlayerGo: ConstraintLayout? = null
    private var tvChooseCourScoring: TextView? = null
    private var rgChooseMapColor: RadioGroup? = null
    private var tvChooseMapColor: TextView? = null
    private var rlPlayMaker: RelativeLayout? = null
    private var rlRinger: RelativeLayout? = null
    private var rlBack: RelativeLayout? = null
    private var rgTimeFormat: RadioGroup? = null
    private var rd24H: RadioButton? = null
    private var rd12H: RadioButton? = null
    private var rlPlayer2: RelativeLayout? = null
    private var rlPlayer: RelativeLayout? = null
    private var rgDayLight: RadioGroup? = null
    private var rdOn: RadioButton? = null
    private var clChooseMapColor: ConstraintLayout? = null
    private var rgCenterDistance: RadioGroup? = null
    private var rgCenterDistancePlayMaker: RadioGroup? = null
    private var tvStatusBar: TextView? = null
    private var clCenterOnly: ConstraintLayout? = null
    private var tvChooseActionButtonText: TextView? = null
    private var tvRoundTimer: TextView? = null
    private var tvActivityDisplay: TextView? = null
    private var clDayLight: ConstraintLayout? = null
    private var clIdleMode: ConstraintLayout? = null
    private var seekbarBrightness: SeekBar? = null
    private var tvHazardScreen: TextView? = null
    private var tvScoreDisplay: TextView? = null
    private var rdGenderFemale: RadioButton? = null
    private var rdGenderMale: RadioButton? = null
    internal var tvWeight: TextView? = null
    private var rdGenderRatherNotSay: RadioButton? = null
    private var tvDst: TextView? = null
    private var rgDST: RadioGroup? = null
    private var btnBack: TextView? = null
    private var btnUpdate: AppCompatButton? = null


    // BLE services/read/write
    private var mSpeakerGoBluetoothGatt: BluetoothGatt? = null
    private var mRingerBluetoothGatt: BluetoothGatt? = null
    private var mPlayMakerBluetoothGatt: BluetoothGatt? = null
    private var mPlayerPlusGatt: BluetoothGatt? = null
    internal var mSpeakerBluetoothGatt: BluetoothGatt? = null
    /**
     * Holds whichever device GATT the current selection points to, alongside the per-device GATT
     * fields above.
     */
    private var selectedGatt: BluetoothGatt? = null
    internal var connectTimeoutJob: Job? = null
    private var checkForPlaymaker: Boolean? = null
    private var isConnected: Boolean = false

    private var updateIndicatorView: View? = null
    private var updateOsVersionText: TextView? = null

    private var characterChangeObserver: Observer<BleDeviceReadModel>? = null
    private var unitChangeListener: RadioGroup.OnCheckedChangeListener? = null

    private var viewerViewModel: ViewerViewModel? = null
    private var popUpWindow: PopupWindow? = null

    override fun onAttach(context: Context) {
        // startActivity calls go through this context. While it is null, the purchase button click
        // does nothing.
        ctx = context
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // This runs before super.onCreate, so the view model is set before any view-stage observer
        // reads it. If it stays null, every viewerViewModel?. call in this class silently does
        // nothing.
        initViewModel()
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        // onCreateView runs before onViewCreated, so initView must set the lateinit buttons before
        // setUpNoDevice uses them.
        val view = inflater.inflate(R.layout.fragment_devices, container, false)
        initView(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A null deviceDetailsModel or null devices list counts as zero devices, so the screen
        // falls back to the not-registered layout instead of failing.
        isDeviceRegistered = (GlobalParams.deviceDetailsModel?.devices?.size ?: 0) > 0
        initDevice()
        super.onViewCreated(view, savedInstanceState)
    }


    private fun initDevice() {
        if (isDeviceRegistered) {
            initBlE()
            setUpLanguage()
            onReadCompleteListener()
            onCharacterChangeListener()
            addBluetoothClassicStateListener()
            addBleConnectionStateListener()
            onServiceDiscoveredStateListener()
            onUpdateAvailable()
            observeUpdateStatus()
            onSettingChangeObserver()
            // DeviceSlug.valueOf throws IllegalArgumentException when the slug string is not
            // exactly an enum constant name. A null selectedDevice or null slug skips the call and
            // lands in else.
            when (selectedDevice?.slug?.let { DeviceSlug.valueOf(it) }) {
                // Only a player_p slug gets the full device settings UI. Every other slug,
                // including valid ones, shows the not-registered layout for player_p.
                DeviceSlug.player_p -> {
                    setUpUserDevices(selectedDevice)
                    setUpOnDeviceSelectionChange(selectedDevice)
                }

                else -> {
                    setUpDeviceNotRegister(DeviceSlug.player_p)
                }
            }
            // The ringer settings read runs on the IO dispatcher, off the main thread. It is
            // skipped when no ringer GATT is held, and it is cancelled when the fragment's
            // lifecycle ends.
            lifecycleScope.launch(Dispatchers.IO) {
                mRingerBluetoothGatt?.let { gatt ->
                    RingerBleWrite.readRingerSettings(gatt)
                }
            }

        } else {
            setUpDeviceNotRegister(DeviceSlug.player_p)
        }
        // These three calls run in both branches, so the purchase and register buttons and the
        // profile observer work whether or not a device is registered.
        setUpNoDevice()
        onClicksDeviceSelection()
        onProfileChangeListener()
    }

    private fun setUpNoDevice() {
        btnGetYours.setOnClickListener {
            // Each slug opens its own purchase URL from courseDetailsModel in an external viewer
            // via ACTION_VIEW. A null URL or any slug not listed makes the click a no-op.
            when (selectedDeviceSlug) {
                DeviceSlug.player_p -> {
                    if (GlobalParams.courseDetailsModel.player_plus_url != null) {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = GlobalParams.courseDetailsModel.player_plus_url?.let { it1 ->
                            Uri.parse(
                                it1
                            )
                        }
                        ctx?.startActivity(intent)
                    }
                }

                DeviceSlug.ringer -> {
                    if (GlobalParams.courseDetailsModel.ringer_url != null) {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = GlobalParams.courseDetailsModel.ringer_url?.let { it1 ->
                            Uri.parse(
                                it1
                            )
                        }
                        ctx?.startActivity(intent)
                    }
                }

                DeviceSlug.player_go -> {
                    if (GlobalParams.courseDetailsModel.player_go_url != null) {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = GlobalParams.courseDetailsModel.player_go_url?.let { it1 ->
                            Uri.parse(
                                it1
                            )
                        }
                        ctx?.startActivity(intent)
                    }
                }

                DeviceSlug.playmaker_plus -> {
                    if (GlobalParams.courseDetailsModel.playmaker_plus_url != null) {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data =
                            GlobalParams.courseDetailsModel.playmaker_plus_url?.let { it1 ->
                                Uri.parse(
                                    it1
                                )
                            }
                        ctx?.startActivity(intent)
                    }
                }

                else -> {}
            }
        }

        btnRegister.setOnClickListener {
            // postValue is used so the flag can be set from any thread. Observers receive it later
            // on the main thread, and only the latest value is delivered if several posts happen
            // first.
            viewerViewModel?.onShowRegisterDialog?.postValue(true)
        }
    }

    private fun onProfileChangeListener() {
        // This is bound to viewLifecycleOwner, so the observer is removed with the view and
        // registered again on each view creation without stacking duplicates.
        viewerViewModel?.profileSetUpLiveData?.observe(viewLifecycleOwner) {
            // The Player Go row is hidden only when no Player Go device is held and the course
            // flag is off. Either condition alone keeps it visible.
            if (GlobalParams.mPlayerGoDevice == null && !GlobalParams.courseDetailsModel.isPlayerGoVisible) {
                clPlayerGo?.visibility = View.GONE
            } else {
                clPlayerGo?.visibility = View.VISIBLE
            }
            // The Playmaker row visibility follows the profile's enable_playmaker_plus flag on
            // every profile update.
            if (it.data.enable_playmaker_plus) {
                rlPlayMaker?.visibility = View.VISIBLE
            } else {
                rlPlayMaker?.visibility = View.GONE
            }
        }
    }

    // function for adding data to the list
    private fun addDataToActionButtonList() {
        // All three lists are cleared before refilling, so repeated calls never duplicate entries.
        // If selectedDevice is null or StringUtils returns null for a list, that list stays empty.
        actionButtonList.clear()
        actionTypeList.clear()
        languageList.clear()
        selectedDevice?.let { StringUtils().getActionButtonList(it)?.let { it1 -> actionButtonList.addAll(it1) } }
        selectedDevice?.let { StringUtils().getActionButtonTypeList(it)?.let { it1 -> actionTypeList.addAll(it1) } }
        selectedDevice?.let { StringUtils().getLanguageList(it)?.let { it1 -> languageList.addAll(it1) } }
    }

}
