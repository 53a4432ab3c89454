/*
 * Shows the user's registered tournament devices under the slugs player_p, ringer, player_go and
 * playmaker_plus, and lets the user pick one and change its settings. When the view is created, it
 * counts the devices in GlobalParams and looks up a cached BluetoothGatt for each one through
 * BleProvider. setUpOnDeviceSelectionChange then chooses which sections are visible, and
 * setUpUserDevices copies the stored settings into the controls. Reads and notifications arrive as
 * TournamentViewerViewModel LiveData, are copied onto the shared GlobalParams device objects, and
 * are drawn again. A control the user changes calls onDeviceSettingsChangeToReact, which sets
 * onSettingsWriteObserver, and that observer passes each request to
 * TournamentDevicesFragmentSettingChangeAction; isManualUiSetUp blocks requests while code itself
 * moves the controls.
 */
package com.jalsano.ui.fragments.tournament

import com.jalsano.ble.PlayerGoBleWrite
import com.jalsano.ble.PlayMakerBleReadNWrite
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
import com.jalsano.ble.PlayerPlusBleWrite
import com.jalsano.ble.RingerBleWrite
import com.jalsano.data.DeviceDetailsModel
import com.jalsano.data.DeviceSlug
import com.jalsano.data.DropdownItemDataModel
import com.jalsano.data.GlobalParams
import com.jalsano.data.WatchFaceItemModel
import com.jalsano.ui.adapter.AdapterWatchFace
import com.jalsano.ui.viewmodel.TournamentViewerViewModel
import com.jalsano.utils.StringUtils
import com.google.android.material.imageview.ShapeableImageView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import android.media.AudioAttributes
import android.widget.Toast
import androidx.appcompat.content.res.AppCompatResources
import androidx.lifecycle.ViewModelProvider
import coil.load
import com.jalsano.ble.BleProvider
import com.jalsano.utils.startBlinking
import java.io.File
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.isActive
import com.jalsano.utils.MyUtils
import java.util.ArrayList
import kotlin.math.roundToInt
import com.jalsano.utils.toNeededString
import com.jalsano.utils.extractPlaymakerSettings
import com.jalsano.utils.extractRingerSettings
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import android.os.Build
import com.jalsano.ui.ReportProblemActivity
import com.jalsano.ui.custom.SingleClickListener
import com.jalsano.ui.fragments.bottomsheet.EnterWeightHeightFragment
import com.jalsano.ui.fragments.bottomsheet.ItemBottomSheetDialogFragment
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import com.jalsano.OtaReactModule

/**
 * Holds references to the views of this screen. Non-null lateinit fields must exist in the layout.
 * Nullable fields may be absent, so every use of them has to null-check. Reading any lateinit
 * field before initView has assigned it throws UninitializedPropertyAccessException.
 *
 * Tournament devices fragment. Wires the click listeners of the ringer, playmaker,
 * player and player-go rows and the add-device row, and selects the matching
 * Bluetooth device for each.
 *
 * Settings screen for the selected device. Every control writes its value into selectedDevice and
 * then reports it through onDeviceSettingsChangeToReact under a key that depends on the device
 * slug, so the same UI choice can be stored under different keys and with different numbers per
 * device.
 *
 * Shows the settings for the selected tournament device. Each device type sees only the sections
 * that apply to it.
 */
class TournamentDevicesFragment : Fragment() {
    /**
     * The device whose settings are on screen. It holds a reference to one of the GlobalParams
     * device objects, so every field a listener assigns here also changes that shared object. It
     * stays null until initBlE or a device row selects something.
     */
    var selectedDevice: DeviceDetailsModel.Device? = null
    /**
     * True when GlobalParams.deviceDetailsModel lists at least one device. onViewCreated sets it
     * just before initDevice, which uses it to decide whether any GATT lookup or observer
     * registration happens at all.
     */
    private var isDeviceRegistered: Boolean = false

    private lateinit var h1: TextView
    private lateinit var h2: TextView
    private lateinit var tvDesc2: TextView
    private var ivDeviceImage: ShapeableImageView? = null

    private var deviceText2: ShapeableImageView? = null
    private var deviceImage2: ImageView? = null

    /**
     * Context saved in onAttach. Most colour and resource calls unwrap it with !!, so they throw
     * if they run before onAttach has stored it.
     */
    private var ctx: Context? = null

    private var updateOsVersionText: TextView? = null
    private lateinit var osVersion: TextView
    private lateinit var updateIndicatorView: View
    private lateinit var btnUpdate: AppCompatButton

    private var actionButtonSpinnerIcon: ImageView? = null
    private var actionButtonTypeSpinnerIcon: ImageView? = null
    private var actionTypeUpperDivider: View? = null
    private lateinit var btnBack: TextView
    internal lateinit var btnDisconnect: AppCompatButton
    private lateinit var btnGetYours: AppCompatButton
    internal lateinit var btnPlaySound: AppCompatButton
    private lateinit var btnRegister: AppCompatButton
    var chooseActionTypeText: TextView? = null
    private lateinit var chooseLanguageText: TextView
    private lateinit var chooseTheme: TextView
    private lateinit var chooseUnit: TextView
    private lateinit var chooseYourDisplayTimeText: TextView
    private lateinit var chooseYourTimeUpperDivider: View
    private var clActivityDisplay: ConstraintLayout? = null
    private var clAddDevice: ConstraintLayout? = null
    private lateinit var clBluetooth: ConstraintLayout
    private var clCenterOnly: ConstraintLayout? = null
    private lateinit var clChooseDynamicDisplay: ConstraintLayout
    private lateinit var clChooseMapColor: ConstraintLayout
    private var clChooseYourScoring: ConstraintLayout? = null
    private var clDayLight: ConstraintLayout? = null
    private var clDeviceSelectionSection: ConstraintLayout? = null
    private lateinit var clGender: ConstraintLayout
    private var clHazard: ConstraintLayout? = null
    private lateinit var clHeight: ConstraintLayout
    private var clIdleMode: ConstraintLayout? = null
    private var clLanguage: ConstraintLayout? = null
    private var clLanguageAndTimeFormat: ConstraintLayout? = null
    private var clLiveSync: ConstraintLayout? = null
    private var clPlaySoundBlock: ConstraintLayout? = null
    private var clPlayerGo: ConstraintLayout? = null
    private var clRoundTimer: ConstraintLayout? = null
    private var clScoreDisplay: ConstraintLayout? = null
    private var clScreenBrightness: ConstraintLayout? = null
    private lateinit var clSeekbar: ConstraintLayout
    private var clShotTracking: ConstraintLayout? = null
    private var clStatusBar: ConstraintLayout? = null
    private lateinit var clSyncHealthInformation: ConstraintLayout
    private var clThemeAndLow: ConstraintLayout? = null
    private var clTimeChange: ConstraintLayout? = null
    private var clUnitsAndCenterDistanceOnly: ConstraintLayout? = null
    private var clUpdate: ConstraintLayout? = null
    private lateinit var clWatchFaceShortcuts: ConstraintLayout
    private lateinit var clWatchFaces: ConstraintLayout
    private lateinit var clWeight: ConstraintLayout
    private lateinit var clWeightHeight: ConstraintLayout
    private lateinit var darkModeText: TextView
    private var deviceDesc2: TextView? = null
    private lateinit var deviceDescText: TextView
    private lateinit var deviceText: ShapeableImageView
    private lateinit var displayDistanceText: TextView
    private lateinit var findPlayerPlus: TextView
    private var iconDark: ImageView? = null
    private var iconLight: ImageView? = null
    var imgChooseAcBtn: ImageView? = null
    private var ivDark: ImageView? = null
    private var ivLight: ImageView? = null
    private var ivPlayMaker: ShapeableImageView? = null
    private var ivPlayerGo: ImageView? = null
    private var ivPlayerImage: ImageView? = null
    private var ivPlayerPlus: ShapeableImageView? = null
    private var ivRingerImage: ImageView? = null
    private var languageSpinnerIcon: ImageView? = null
    private var layoutActionIconHolder: LinearLayout? = null
    private var layoutDevice: LinearLayout? = null
    private var layoutNoDevice: ConstraintLayout? = null
    private lateinit var lightModeText: TextView
    private lateinit var llWarning: LinearLayoutCompat
    private lateinit var lowPowerText: TextView
    private var lowPowerUpperDivider: View? = null
    private lateinit var pBtnUpdate: AppCompatButton
    private var popUpWindow: PopupWindow? = null
    private lateinit var progressSeekbar: SeekBar
    private lateinit var pvDeviceImage: ShapeableImageView
    private lateinit var rd12H: RadioButton
    private lateinit var rd24H: RadioButton
    private lateinit var rdAlways: RadioButton
    private lateinit var rdGenderFemale: RadioButton
    private lateinit var rdGenderMale: RadioButton
    private lateinit var rdGenderRatherNotSay: RadioButton
    private lateinit var rdMtr: RadioButton
    private lateinit var rdNever: RadioButton
    private lateinit var rdOff: RadioButton
    private lateinit var rdOn: RadioButton
    private lateinit var rdPast250: RadioButton
    private var rdScoringAdvance: RadioButton? = null
    private var rdScoringOff: RadioButton? = null
    private var rdScoringSimple: RadioButton? = null
    private lateinit var rdSyncHealthInformation: AppCompatButton
    private lateinit var rdYds: RadioButton
    private var recViewWatchFaces: RecyclerView? = null
    private lateinit var rgBluetooth: RadioGroup
    private var rgCenterDistance: RadioGroup? = null
    private var rgCenterDistancePlayMaker: RadioGroup? = null
    private var rgChooseDynamicDisplay: RadioGroup? = null
    private var rgChooseMapColor: RadioGroup? = null
    private var rgDST: RadioGroup? = null
    private var rgDayLight: RadioGroup? = null
    private var rgHazardScreen: RadioGroup? = null
    private var rgIdle: RadioGroup? = null
    private lateinit var rgLiveSync: RadioGroup
    private var rgLowPower: RadioGroup? = null
    private var rgShotTrack: RadioGroup? = null
    private var rgTimeFormat: RadioGroup? = null
    private var rgUnit: RadioGroup? = null
    private var rgWatchFaceShotCut: RadioGroup? = null
    private var rlActionButtonSpinner: RelativeLayout? = null
    private var rlActionButtonType: RelativeLayout? = null
    private lateinit var rlBT: RelativeLayout
    private lateinit var rlBack: RelativeLayout
    private var rlBatteryBackground: RelativeLayout? = null
    private lateinit var rlCourseName: RelativeLayout
    private var rlDark: RelativeLayout? = null
    private var rlLanguageSpinner: RelativeLayout? = null
    private var rlLanguageSpinnerPlayMaker: RelativeLayout? = null
    private var rlLight: RelativeLayout? = null
    private lateinit var rlNotification: RelativeLayout
    private var rlPlayMaker: RelativeLayout? = null
    private var rlPlayer: RelativeLayout? = null
    private var rlPlayerGo: RelativeLayout? = null
    private var rlRinger: RelativeLayout? = null
    private lateinit var screenBAndLowPowerDivider: View
    private var seekbarBrightness: SeekBar? = null
    private lateinit var serialNoText: TextView
    var tvActionButton: TextView? = null
    var tvActionButtonType: TextView? = null
    private var tvActivityDisplay: TextView? = null
    private var tvAddPlayerText: TextView? = null
    private var tvBattery: TextView? = null
    private var tvBattery2: TextView? = null
    private lateinit var tvBluetooth : TextView
    private var tvChooseActionButtonText: TextView? = null
    private var tvChooseCourScoring: TextView? = null
    private lateinit var tvChooseDynamicDisplay : TextView
    private lateinit var tvChooseMapColor : TextView
    private lateinit var tvDesc1: TextView
    private lateinit var tvDeviceConnection: TextView
    private var tvDst: TextView? = null
    private var tvGo: TextView? = null
    private var tvHazardScreen: TextView? = null
    lateinit var  tvHeight: TextView
    private lateinit var tvHeightTitle: TextView
    private var tvIdleMode: TextView? = null
    var tvLanguage: TextView? = null
    var tvLanguagePlaymaker: TextView? = null
    private lateinit var tvLearnMore : TextView
    private lateinit var tvLiveSync : TextView
    private var tvPlayMakerText: TextView? = null
    private var tvPlayerGoText: TextView? = null
    private var tvPlayerText: TextView? = null
    private lateinit var tvProgressPercent: TextView
    private lateinit var tvReportBug: TextView
    private var tvRingerText: TextView? = null
    private var tvRoundTimer: TextView? = null
    private var tvScoreDisplay: TextView? = null
    private var tvStatusBar: TextView? = null
    private lateinit var tvSyncHealthInformation : TextView
    private lateinit var tvWatchFaceShortcuts : TextView
    private lateinit var tvWatchFacesButton : TextView
    lateinit var  tvWeight: TextView
    private lateinit var tvWeightTitle: TextView
    private lateinit var unitsAndCenterDistanceDivider: View

    // BLE
    private var mSpeakerGoBluetoothGatt: BluetoothGatt? = null
    /**
     * Cached GATT of the player_p device, found by its androidSerialNumber, or null when
     * BleProvider has none. In setUpUserDevices, whether it is null decides between the connected
     * and disconnected look for player_p.
     */
    var mSpeakerBluetoothGatt: BluetoothGatt? = null

    /**
     * Slug whose store link btnGetYours opens. It is set both when a registered device is shown
     * and when a not-registered panel is shown, and starts as player_p.
     */
    private var selectedDeviceSlug = DeviceSlug.player_p

    /**
     * OTA status observer registered with observeForever on OtaReactModule.updateStatusLiveData.
     * An observer registered that way has no lifecycle owner, so the reference is kept for
     * observeUpdateStatus and onDestroy to remove it.
     */
    private var observer: Observer<Pair<Int, Int>>? = null

    /**
     * Observer for characteristic-change notifications, also registered with observeForever and so
     * never removed automatically; onDestroyView removes it and sets this field to null.
     */
    private var characterChangeObserver: Observer<BleDeviceReadModel>? = null

    /**
     * The units listener attached to rgUnit at the moment. setUpUserDevices detaches it before its
     * programmatic check() on rgUnit and then installs a new one through unitChangeListener().
     */
    private var unitChangeListener: RadioGroup.OnCheckedChangeListener? = null

    /**
     * One-time switch for the OTA popup. It is 0 until the first progress event hides the setup
     * views, then 1, so later progress events only move the bar. A status 1 or status 0 event sets
     * it back to 0.
     */
    private var uiChanges: Int = 0
    /**
     * Raised while code, not the user, sets the controls. setUpUserDevices and both characteristic
     * observers set it on entry and clear it on exit. While it is true,
     * onDeviceSettingsChangeToReact drops every request, so check() calls that fire listeners are
     * not sent as writes. The listeners still assign their field on selectedDevice before that
     * call.
     */
    private var isManualUiSetUp: Boolean = false
    /**
     * GATT used for the chained serial, firmware and mode reads. initBlE sets it to the player_p
     * connection and uses the ringer's only when that is null. After that, each service-discovery
     * event sets it from the selected slug.
     */
    private var selectedGatt: BluetoothGatt? = null

    /**
     * Cached GATT of the playmaker_plus device. setUpUserDevices uses whether it is null to choose
     * the connected look for that slug.
     */
    private var mPlayMakerBluetoothGatt: BluetoothGatt? = null
    /**
     * Cached GATT of the ringer device. initDevice uses it to ask for the ringer settings, and it
     * is the fallback for selectedGatt.
     */
    private var mRingerBluetoothGatt: BluetoothGatt? = null

    /**
     * View model shared at activity scope, so it outlives this fragment's views. If onCreate ran
     * without an activity it stays null, and every ?. call on it is skipped.
     */
    private var viewerViewModel: TournamentViewerViewModel? = null

    /**
     * Set by onBLEConnect and onBLEDisconnect. The btnDisconnect handler reads it to choose
     * between asking for a disconnect and starting a connect.
     */
    private var isConnected: Boolean = false

    /**
     * True when the selected device's units value is 1, meaning meters. It labels weight and
     * height, chooses whether they are shown metric or split into feet and inches, and tells the
     * weight and height input sheets which unit to use.
     */
    var isUnitInMeter: Boolean = false
    /**
     * Whether the play-sound button is in its stop state. Each time a device is selected it is
     * restored from that device's isPlayingSound flag.
     */
    var isMusicPlaying: Boolean = false
    /**
     * True only during the setUpUserDevices call that the units listener makes for playmaker_plus;
     * that is the one case in which stored weight and height are converted.
     * extractPlaymakerSettings clears it so that values read from the device are shown unchanged.
     */
    private var isUnitChangedManually: Boolean = false

    /**
     * Null until a device row is tapped. After that it is true only after the playmaker_plus row,
     * and only true makes the action-button sheet open with its extra argument.
     */
    private var checkForPlaymaker: Boolean? = null

    /**
     * Job from the most recent startConnectionTimeoutJob call. The connection-state observer
     * cancels it when a disconnect status arrives.
     */
    var connectTimeoutJob: Job? = null

    /**
     * Player for the selected device's cached sound file. initMediaPlayer replaces it on each
     * play, and onDestroy stops, resets and releases it.
     */
    var mediaPlayer: MediaPlayer? = null

    // Declare list for the spinner

    private var actionButtonList = ArrayList<DropdownItemDataModel>()
    /**
     * Announcement-type options for the selected device, rebuilt by addDataToActionButtonList; the
     * type sheet lists these items.
     */
    val actionTypeList = ArrayList<DropdownItemDataModel>()
    /**
     * Language options for the selected device. The same list feeds both language sheets, and
     * setUpUserDevices marks the saved language in it.
     */
    private val languageList = ArrayList<DropdownItemDataModel>()

    /**
     * Items shown by adapterWatchFace. It is cleared and refilled in place and the adapter is then
     * notified, so the adapter and the selection loop always work on this same instance.
     */
    private val watchFacesList = ArrayList<WatchFaceItemModel>()
    /**
     * Reads and writes player_p characteristics. initBlE and the service-discovery observer call
     * initBleServicesAndCharacteristic on it with the player_p GATT, and readFirmwareVersion goes
     * through it using selectedGatt.
     */
    var playerPlusBleWrite = PlayerPlusBleWrite()

    /**
     * A new one is built each time playmaker_plus is selected. It is null before that, so the
     * notify calls on it do nothing for the other slugs.
     */
    private var adapterWatchFace: AdapterWatchFace? = null

    /**
     * Watches the profile set-up data for as long as the view exists. The player_go row is hidden
     * only when there is no player_go device and the course does not ask for it to be shown. The
     * playmaker_plus row follows the profile's enable_playmaker_plus flag.
     */
    private fun onProfileChangeListener() {
        viewerViewModel?.profileSetUpLiveData?.observe(viewLifecycleOwner) { model ->
            if (GlobalParams.mPlayerGoDevice == null && !GlobalParams.courseDetailsModel.isPlayerGoVisible)
                clPlayerGo?.visibility = View.GONE
            else clPlayerGo?.visibility = View.VISIBLE
            rlPlayMaker?.visibility = if (model.data.enable_playmaker_plus) View.VISIBLE else View.GONE
        }
    }

    /**
     * Stores the context before calling super, so ctx is already set for onCreate and every later
     * callback.
     */
    override fun onAttach(context: Context) {
        ctx = context
        super.onAttach(context)
    }

    /**
     * Fetches the view model before any view exists, because everything initDevice registers from
     * onViewCreated goes through viewerViewModel.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        initViewModel()
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates without attaching to the container. initView binds every field here, so the
        // lateinit views are set before onViewCreated runs.
        val view = inflater.inflate(R.layout.fragment_devices, container, false)
        //UI
        initView(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A null model or a null device list counts as zero devices.
        val size = GlobalParams.deviceDetailsModel?.devices?.size ?: 0
        isDeviceRegistered = size > 0
        // All device set-up runs before super.onViewCreated. viewLifecycleOwner is already
        // available at this point, and the observers registered by initDevice need it.
        initDevice()

        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Order matters. initBlE picks the first device and caches the GATTs, the language strings go
     * in, and then the observers for reads, notifications, bonding, connection state, service
     * discovery, OTA availability and OTA status are registered. The settings-write observer is
     * registered last, and only after that are the player_p settings copied into the controls.
     */
    private fun initDevice() {
        // With no registered device, no GATT lookup or observer is set up; only the not-registered
        // panel, the store and register buttons, the row clicks and the profile observer work.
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

            // initBlE has already made the player_p device the selection when one exists. This
            // branch fills its controls and then sets up its sections again; any other case,
            // including no player_p device, shows the player_p not-registered panel.
            if (this.selectedDevice?.slug?.let { DeviceSlug.valueOf(it) } == DeviceSlug.player_p) {

                setUpUserDevices(this.selectedDevice)
                setUpOnDeviceSelectionChange(this.selectedDevice)
            } else {
                setUpDeviceNotRegister(DeviceSlug.player_p)
            }

            // Asks the ringer for its settings off the main thread, and only when a ringer GATT is
            // cached. A reply carrying RingerSettingsCharacterUUID is handled by either
            // characteristic observer, and both pass it to extractRingerSettings.
            lifecycleScope.launch(Dispatchers.IO) {
                mRingerBluetoothGatt?.let { RingerBleWrite.readRingerSettings(it) }
            }
        } else {
            setUpDeviceNotRegister(DeviceSlug.player_p)
        }
        // These three run whether or not devices are registered, so the store button, register
        // button, device rows and profile observer always work.
        setUpNoDevice()
        onClicksDeviceSelection()

        onProfileChangeListener()
    }

    /**
     * btnGetYours opens the store link for whichever slug selectedDeviceSlug holds, as an
     * ACTION_VIEW intent. When that slug's link is null, or the slug has no branch, the tap does
     * nothing.
     */
    private fun setUpNoDevice() {
        btnGetYours.setOnClickListener {
            when (selectedDeviceSlug) {
                DeviceSlug.player_p -> {
                    if (GlobalParams.courseDetailsModel.player_plus_url != null) ctx?.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            GlobalParams.courseDetailsModel.player_plus_url?.let { Uri.parse(it) }
                        )
                    )
                }

                DeviceSlug.ringer -> {
                    if (GlobalParams.courseDetailsModel.ringer_url != null) ctx?.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            GlobalParams.courseDetailsModel.ringer_url?.let { Uri.parse(it) }
                        )
                    )
                }

                DeviceSlug.player_go -> {
                    if (GlobalParams.courseDetailsModel.player_go_url != null) ctx?.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            GlobalParams.courseDetailsModel.player_go_url?.let { Uri.parse(it) }
                        )
                    )
                }

                DeviceSlug.playmaker_plus -> {
                    if (GlobalParams.courseDetailsModel.playmaker_plus_url != null) ctx?.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            GlobalParams.courseDetailsModel.playmaker_plus_url?.let { Uri.parse(it) }
                        )
                    )
                }

                else -> {}
            }

        }
        // Like the add-device row, the register button only posts true to onShowRegisterDialog;
        // postValue may be called from any thread.
        btnRegister.setOnClickListener {
            viewerViewModel?.onShowRegisterDialog?.postValue(true)
        }
    }

    /**
     * Rebuilds the action-button, announcement-type and language lists from StringUtils for the
     * selected device. A null selectedDevice or a null list from StringUtils leaves that list
     * empty. setUpUserDevices calls this before it searches the lists for the saved choices.
     */
    private fun addDataToActionButtonList() {
        actionButtonList.clear()
        actionTypeList.clear()
        languageList.clear()
        selectedDevice?.let { StringUtils().getActionButtonList(it)?.let { it1 -> actionButtonList.addAll(it1) } }
        selectedDevice?.let { StringUtils().getActionButtonTypeList(it)?.let { it1 -> actionTypeList.addAll(it1) } }

        selectedDevice?.let { StringUtils().getLanguageList(it)?.let { it1 -> languageList.addAll(it1) } }

    }

    /**
     * Binds every view field to the inflated layout. Fields found through view?. stay null when
     * view is null or the id is not in the layout, which is why they are declared nullable and
     * used with ?. everywhere.
     */
    private fun initView(view: View?) {
        layoutDevice = view?.findViewById(R.id.layout_player)
        layoutNoDevice = view?.findViewById(R.id.cl_no_device)
        ivLight = view?.findViewById(R.id.iv_light_mode)
        ivDark = view?.findViewById(R.id.iv_dark_mode)
        rlDark = view?.findViewById(R.id.rl_dark)
        rlLight = view?.findViewById(R.id.rl_light)
        ivDeviceImage = view?.findViewById(R.id.device_image)
        clShotTracking = view?.findViewById(R.id.cl_shot_tracking)
        clChooseYourScoring = view?.findViewById(R.id.cl_choose_your_scoring)
        clStatusBar = view?.findViewById(R.id.cl_status_bar)
        clScoreDisplay = view?.findViewById(R.id.cl_score_display)
        clActivityDisplay = view?.findViewById(R.id.cl_activity_display)
        rlLanguageSpinner = view?.findViewById(R.id.rl_language_spinner)
        rlLanguageSpinnerPlayMaker = view?.findViewById(R.id.rl_language_spinner_playmaker)
        tvLanguage = view?.findViewById(R.id.tv_language)
        tvLanguagePlaymaker = view?.findViewById(R.id.tv_language_playmaker)
        languageSpinnerIcon = view?.findViewById(R.id.language_spinner_icon)
        layoutActionIconHolder = view?.findViewById(R.id.layout_action_icon_holder)
        imgChooseAcBtn = view?.findViewById(R.id.img_choose_ac_btn)
        rlActionButtonSpinner = view?.findViewById(R.id.rl_action_button)
        tvActionButton = view?.findViewById(R.id.tv_action_button)
        actionButtonSpinnerIcon = view?.findViewById(R.id.action_button_spinner_icon)
        rlActionButtonType = view?.findViewById(R.id.rl_action_button_type)
        tvActionButtonType = view?.findViewById(R.id.tv_action_button_type)
        actionButtonTypeSpinnerIcon = view?.findViewById(R.id.action_button_type_spinner_icon)
        // Throws when view is null; past this line view is smart-cast to non-null
        deviceDescText = view?.findViewById<TextView>(R.id.tv_device_desc)!!
        // From here on view is non-null. The !! calls turn a missing id into an immediate
        // NullPointerException instead of a later lateinit failure.
        deviceText = view.findViewById<ShapeableImageView>(R.id.device_text)!!
        serialNoText = view.findViewById(R.id.tv_serial_no)
        osVersion = view.findViewById(R.id.tv_os_version)
        updateOsVersionText = view.findViewById(R.id.tv_device_update_desc)
        btnUpdate = view.findViewById(R.id.btn_update)
        findPlayerPlus = view.findViewById<TextView>(R.id.tv_find_your_player)!!
        btnPlaySound = view.findViewById(R.id.btn_play_sound)
        chooseTheme = view.findViewById<TextView>(R.id.choose_color_text)!!
        darkModeText = view.findViewById<TextView>(R.id.tv_dark_mode)!!
        lightModeText = view.findViewById<TextView>(R.id.tv_light_mode)!!
        lowPowerText = view.findViewById<TextView>(R.id.low_power_mode_text)!!
        rdOn = view.findViewById<RadioButton>(R.id.rd_low_power_on)!!
        rdOff = view.findViewById<RadioButton>(R.id.rd_low_power_off)!!
        chooseUnit = view.findViewById<TextView>(R.id.choose_your_unit_text)!!
        rdYds = view.findViewById(R.id.rd_yard)
        rdMtr = view.findViewById(R.id.rd_mtr)
        displayDistanceText = view.findViewById<TextView>(R.id.display_distance_text)!!
        rdPast250 = view.findViewById<RadioButton>(R.id.rd_past_250)!!
        rdAlways = view.findViewById(R.id.rd_always)
        rdNever = view.findViewById<RadioButton>(R.id.rd_never)!!
        chooseYourDisplayTimeText = view.findViewById<TextView>(R.id.choose_how_time_text)!!
        tvChooseMapColor = view.findViewById(R.id.tv_choose_map_color)
        tvChooseDynamicDisplay = view.findViewById(R.id.tv_choose_dynamic_display)
        chooseLanguageText = view.findViewById<TextView>(R.id.choose_language_text)!!
        rd12H = view.findViewById<RadioButton>(R.id.rd_12h)!!
        rd24H = view.findViewById(R.id.rd_24h)
        btnDisconnect = view.findViewById(R.id.btn_disconnect)
        tvLearnMore = view.findViewById(R.id.tv_learn_more)
        tvReportBug = view.findViewById(R.id.tv_report_bug)
        iconDark = view.findViewById(R.id.icon_dark)
        iconLight = view.findViewById(R.id.icon_light)
        tvBattery = view.findViewById(R.id.tv_battery)
        rlBatteryBackground = view.findViewById(R.id.card_battery_background)
        rgUnit = view.findViewById(R.id.rg_units)
        rgLowPower = view.findViewById(R.id.rg_low_power)
        rgCenterDistance = view.findViewById(R.id.rg_center_distance)
        rgCenterDistancePlayMaker = view.findViewById(R.id.rg_center_distance_playmaker)
        rgTimeFormat = view.findViewById(R.id.rg_time_format)
        rgShotTrack = view.findViewById(R.id.rg_shot_track)
        rgDST = view.findViewById(R.id.rg_dst)
        rgIdle = view.findViewById(R.id.rg_idle_mode)
        rgHazardScreen = view.findViewById(R.id.rg_hazard_screen)
        rdScoringSimple = view.findViewById(R.id.rd_choose_your_scoring_simple)
        rdScoringAdvance = view.findViewById(R.id.rd_choose_your_scoring_advanced)
        rdScoringOff = view.findViewById(R.id.rd_choose_your_scoring_off)
        clTimeChange = view.findViewById(R.id.cl_time_change)
        clIdleMode = view.findViewById(R.id.cl_idle_mode)
        clHazard = view.findViewById(R.id.cl_hazard_screen)
        rlBT = view.findViewById(R.id.rl_bt_icon)
        rlNotification = view.findViewById(R.id.rl_notification_icon)
        btnGetYours = view.findViewById(R.id.btn_get_yours)
        updateIndicatorView = view.findViewById(R.id.update_indicator_view)
        clDeviceSelectionSection = view.findViewById(R.id.cl_1)
        rlRinger = view.findViewById(R.id.rl_ringer)
        rlPlayer = view.findViewById(R.id.rl_player)
        clAddDevice = view.findViewById(R.id.cl_add_device)
        chooseYourTimeUpperDivider = view.findViewById(R.id.view_divider3)
        unitsAndCenterDistanceDivider = view.findViewById(R.id.view_divider2)
        screenBAndLowPowerDivider = view.findViewById(R.id.dvdr_scrn_b_nd_lw_pwr_mde)
        ivPlayerImage = view.findViewById(R.id.iv_player_image)
        ivRingerImage = view.findViewById(R.id.iv_ringer_image)
        tvPlayerText = view.findViewById(R.id.tv_player_text)
        tvRingerText = view.findViewById(R.id.tv_ringer_text)
        ivPlayerPlus = view.findViewById(R.id.iv_player_plus)
        btnRegister = view.findViewById(R.id.btn_register)
        lowPowerUpperDivider = view.findViewById(R.id.view_divider)
        actionTypeUpperDivider = view.findViewById(R.id.view_divider4)
        clThemeAndLow = view.findViewById(R.id.cl_theme_and_low_power)
        clUnitsAndCenterDistanceOnly = view.findViewById(R.id.cl_units_and_center_distance_only)
        clCenterOnly = view.findViewById(R.id.cl_center_only)
        clLanguageAndTimeFormat = view.findViewById(R.id.cl_language_and_time_format)
        clLanguage = view.findViewById(R.id.cl_language)
        clLiveSync = view.findViewById(R.id.cl_live_sync)
        clScreenBrightness = view.findViewById(R.id.cl_screen_brightness)
        clDayLight = view.findViewById(R.id.cl_day_light)
        clPlaySoundBlock = view.findViewById(R.id.cl_play_sound_block)
        clUpdate = view.findViewById(R.id.cl_update)
        deviceImage2 = view.findViewById(R.id.device_image2)
        deviceText2 = view.findViewById(R.id.player_text2)
        deviceDesc2 = view.findViewById(R.id.tv_device_desc2)
        clPlayerGo = view.findViewById(R.id.cl_player_go)
        tvPlayerGoText = view.findViewById(R.id.tv_player_go_text)
        rlPlayerGo = view.findViewById(R.id.rl_player_go)
        tvGo = view.findViewById(R.id.tv_go)
        ivPlayerGo = view.findViewById(R.id.iv_player_go_image)
        chooseActionTypeText = view.findViewById(R.id.choose_action_button_type)
        tvChooseActionButtonText = view.findViewById(R.id.choose_action_button)
        tvAddPlayerText = view.findViewById(R.id.text_add_player)
        seekbarBrightness = view.findViewById(R.id.seekbar_brightness)
        recViewWatchFaces = view.findViewById(R.id.recViewWatchFaces)
        clRoundTimer = view.findViewById(R.id.cl_round_timer)
        rgWatchFaceShotCut = view.findViewById(R.id.rg_watch_face_shortcuts)
        rgChooseMapColor = view.findViewById(R.id.rg_choose_map_color)
        rgChooseDynamicDisplay = view.findViewById(R.id.rg_choose_dynamic_display)
        rgDayLight = view.findViewById(R.id.rg_day_light)
        rlPlayMaker = view.findViewById(R.id.rl_play_maker)
        tvPlayMakerText = view.findViewById(R.id.tv_play_maker_text)
        ivPlayMaker = view.findViewById(R.id.iv_play_maker)
        tvLiveSync = view.findViewById(R.id.tv_live_sync)
        tvSyncHealthInformation = view.findViewById(R.id.tv_sync_health_information)
        tvBluetooth = view.findViewById(R.id.tv_bluetooth)
        tvChooseCourScoring = view.findViewById(R.id.tv_choose_your_scoring)
        tvDst = view.findViewById(R.id.tv_dst)
        tvIdleMode = view.findViewById(R.id.tv_idle_mode)
        tvHazardScreen = view.findViewById(R.id.tv_hazard_screen)
        tvWatchFacesButton = view.findViewById(R.id.tv_watch_faces_button)
        tvScoreDisplay = view.findViewById(R.id.tv_score_display)
        tvStatusBar = view.findViewById(R.id.tv_status_bar)
        tvActivityDisplay = view.findViewById(R.id.tv_activity_display)
        tvRoundTimer = view.findViewById(R.id.tv_round_timer)
        tvWatchFaceShortcuts = view.findViewById(R.id.tv_watch_face_shortcuts)
        clWatchFaceShortcuts = view.findViewById(R.id.cl_watch_face_shortcuts)
        clChooseMapColor = view.findViewById(R.id.cl_choose_map_color)
        clChooseDynamicDisplay = view.findViewById(R.id.cl_choose_dynamic_display)
        tvBattery2 = view.findViewById(R.id.tv_battery2)
        rdSyncHealthInformation = view.findViewById(R.id.rd_sync_health_information)
        rgLiveSync = view.findViewById(R.id.rg_live_sync)
        rgBluetooth = view.findViewById(R.id.rg_bluetooth)
        clSyncHealthInformation = view.findViewById(R.id.cl_sync_health_information)
        clBluetooth = view.findViewById(R.id.cl_bluetooth)
        clWatchFaces = view.findViewById(R.id.cl_watch_faces)
        clGender = view.findViewById(R.id.cl_gender)
        clWeightHeight = view.findViewById(R.id.cl_weight_height)
        clWeight = view.findViewById(R.id.cl_weight)
        clHeight = view.findViewById(R.id.cl_height)

        tvWeight = view.findViewById(R.id.tv_weight)
        tvWeightTitle = view.findViewById(R.id.tv_weight_title)


        tvHeight = view.findViewById(R.id.tv_height)
        tvHeightTitle = view.findViewById(R.id.tv_height_title)


        rdGenderMale = view.findViewById(R.id.rd_gender_male)
        rdGenderFemale = view.findViewById(R.id.rd_gender_female)
        rdGenderRatherNotSay = view.findViewById(R.id.rd_gender_rather_not_say)
    }

    /**
     * Works only when BleProvider is initialized; otherwise nothing is looked up and the
     * disconnected look is shown. For each registered device in GlobalParams, it finds the cached
     * GATT keyed by androidSerialNumber and loads the device image into its row with a crossfade.
     */
    private fun initBlE() {
        if (BleProvider.isInitialized()) {
            GlobalParams.mPlayerPlusDevice?.let { device ->
                mSpeakerBluetoothGatt =
                    device.androidSerialNumber?.let { BleProvider.findGattInstance(it, 0) }
                // selectedGatt takes the player_p connection first even if it is null; the ringer
                // block below then fills it only in that case.
                selectedGatt = mSpeakerBluetoothGatt
                ivPlayerImage?.let { view ->
                    view.load(device.image) {
                        crossfade(true)
                    }
                }
                // Only the player_p writer is prepared here. The ringer, player_go and
                // playmaker_plus GATTs are only stored for later selection and reads.
                mSpeakerBluetoothGatt?.let {
                    playerPlusBleWrite.initBleServicesAndCharacteristic(it)
                }
            }
            GlobalParams.mRingerDevice?.let { device ->
                mRingerBluetoothGatt =
                    device.androidSerialNumber?.let { BleProvider.findGattInstance(it, 0) }
                if (selectedGatt == null) {
                    selectedGatt = mRingerBluetoothGatt
                }
                ivRingerImage?.let { view ->
                    view.load(device.image) {
                        crossfade(true)
                    }
                }
            }
            GlobalParams.mPlayerGoDevice?.let { device ->
                mSpeakerGoBluetoothGatt =
                    device.androidSerialNumber?.let { BleProvider.findGattInstance(it, 0) }
                ivPlayerGo?.let { view ->
                    view.load(device.image) {
                        crossfade(true)
                    }
                }
            }
            GlobalParams.mPlayMakerDevice?.let { device ->
                mPlayMakerBluetoothGatt =
                    device.androidSerialNumber?.let { BleProvider.findGattInstance(it, 0) }
            }
            // Runs whenever BleProvider is initialized, whether or not any lookup found a GATT.
            // setUpUserDevices later sets the look again from the selected slug's own GATT.
            onBLEConnect()
        } else {
            onBLEDisconnect()
        }

        // Select the Player+ device, or show it as not registered
        if (GlobalParams.mPlayerPlusDevice != null) {
            GlobalParams.mPlayerPlusDevice?.let {
                selectedDevice = it
                setUpOnDeviceSelectionChange(it)
            }
        } else {
            setUpDeviceNotRegister(DeviceSlug.player_p)
        }
    }

    /**
     * Uses the host activity's TournamentViewerViewModel so its LiveData is shared beyond this
     * fragment. Without an activity it only shows a toast and leaves viewerViewModel null.
     */
    private fun initViewModel() {
        if (activity != null) {
            viewerViewModel = ViewModelProvider(
                requireActivity(),
            )[TournamentViewerViewModel::class.java]
        } else {
            Toast.makeText(ctx, "Null Activity", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Plays the named file from the app cache directory on a loop. When no such file exists, it
     * returns at once and leaves the current player as it was.
     */
    private fun initMediaPlayer(fileName: String) {
        // With ctx null the parent directory is null, and java.io.File then treats the name as a
        // path relative to the working directory.
        val tempFile = File(ctx?.cacheDir, fileName)
        if (tempFile.exists()) {
            // prepare() blocks until the file is read, so the whole swap of players runs on
            // Dispatchers.IO inside lifecycleScope.
            lifecycleScope.launch(Dispatchers.IO) {
                // The previous player is stopped and reset only if it is still playing, and is
                // then released and replaced by a new instance.
                if (mediaPlayer?.isPlaying == true) {
                    mediaPlayer?.stop()
                    mediaPlayer?.reset()
                }
                mediaPlayer?.release()
                mediaPlayer = MediaPlayer()
                mediaPlayer?.setDataSource(tempFile.absolutePath)
                mediaPlayer?.setAudioAttributes(AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build())
                mediaPlayer?.prepare()
                // If the scope was cancelled while prepare() was blocking, for example because the
                // fragment was destroyed, the new player is released and never started.
                if (!isActive) {
                    mediaPlayer?.release()
                    return@launch
                }
                // Looping keeps the sound playing until something stops or resets the player.
                mediaPlayer?.isLooping = true
                mediaPlayer?.start()
            }
        }
    }

    /**
     * Shows the connected look: the button is enabled and labelled with the disconnect string, the
     * Bluetooth badge is blue and the battery is green. The notification badge turns red when the
     * selected device has a firmware update, and only playmaker_plus also shows the blinking
     * indicator. With no update, the indicator keeps whatever visibility it had.
     */
    internal fun onBLEConnect() {
        btnDisconnect.isClickable = true
        btnDisconnect.isEnabled = true
        btnDisconnect.text = GlobalParams.languageModel?.disconnect
        rlBT.backgroundTintList =
            AppCompatResources.getColorStateList(ctx!!, R.color.blue2)
        if (selectedDevice != null && selectedDevice?.firmwareUpdate == true) {
            rlNotification.backgroundTintList =
                AppCompatResources.getColorStateList(ctx!!, R.color.red)
            if (selectedDevice?.slug?.let { DeviceSlug.valueOf(it) } == DeviceSlug.playmaker_plus) {
                updateIndicatorView.visibility = View.VISIBLE
                updateIndicatorView.startBlinking()
            } else {
                updateIndicatorView.visibility = View.GONE
            }
        } else {
            rlNotification.backgroundTintList =
                AppCompatResources.getColorStateList(ctx!!, R.color.black)
        }
        if (rlBatteryBackground != null) {
            rlBatteryBackground?.backgroundTintList =
                AppCompatResources.getColorStateList(ctx!!, R.color.green)
        }
        if (tvBattery != null) {
            tvBattery?.setTextColor(ctx?.getColor(R.color.green)!!)
        }
        isConnected = true
    }

    /**
     * Shows the disconnected look: black badges and battery, battery text 0%, and the button
     * enabled with the connect label so the user can reconnect.
     */
    internal fun onBLEDisconnect() {
        btnDisconnect.isClickable = true
        btnDisconnect.isEnabled = true
        // Uses the string resource when no language model is loaded.
        btnDisconnect.text = GlobalParams.languageModel?.connect ?: resources.getString(R.string.connect)

        rlBT.backgroundTintList =
            AppCompatResources.getColorStateList(ctx!!, R.color.black)
        rlNotification.backgroundTintList =
            AppCompatResources.getColorStateList(ctx!!, R.color.black)
        if (rlBatteryBackground != null) {
            rlBatteryBackground?.backgroundTintList =
                AppCompatResources.getColorStateList(ctx!!, R.color.black)
        }
        if (tvBattery != null) {
            tvBattery?.setTextColor(ctx?.getColor(R.color.black)!!)
        }
        // The battery reads 0% after every disconnect. Selecting a device writes its stored
        // battery value back, and the next battery read or notification replaces it.
        tvBattery?.text = "0%"
        isConnected = false
    }

    // Applies a selected device's saved settings to the screen controls and then refreshes the
    // connection state.
    private fun setUpUserDevices(selectedDevice: DeviceDetailsModel.Device?) {
        // From here until the end of the method, programmatic control changes are not sent as
        // writes. The flag is cleared at the end even when selectedDevice is null.
        isManualUiSetUp = true
        if (selectedDevice != null){

            // Rebuilt first, so the action-button, announcement-type and language loops below
            // search this device's lists and not the previous one's.
            addDataToActionButtonList()
            // Each slug numbers the same choice differently. Theme 0 is light for player_p but
            // dark for ringer and playmaker_plus, and time format 0 is 24h for player_p but 12h
            // for the ringer. The branches below have to stay in step with the mappings in the
            // onClicks listeners, or a redraw would show the opposite choice.
            when(selectedDevice.slug?.let { DeviceSlug.valueOf(it) }){
                DeviceSlug.player_p -> {
                    when(selectedDevice.theme){
                        0 ->{
                            ivDark?.setImageResource(R.drawable.radio_btn)
                            ivLight?.setImageResource(R.drawable.radio_btn_selected)
                        }
                        1 ->{
                            ivDark?.setImageResource(R.drawable.radio_btn_selected)
                            ivLight?.setImageResource(R.drawable.radio_btn)
                        }
                    }
                    when(selectedDevice.timeFormat){
                        0 -> rgTimeFormat?.check(R.id.rd_24h)
                        1 -> rgTimeFormat?.check(R.id.rd_12h)
                    }


                    // player_p center distance: 0 past 250, 1 always, 2 never. This matches the
                    // non-ringer branch of the rgCenterDistance listener.
                    when(selectedDevice.centerDistance){
                        0 ->  rgCenterDistance?.check(R.id.rd_past_250)
                        1 ->  rgCenterDistance?.check(R.id.rd_always)
                        2 ->  rgCenterDistance?.check(R.id.rd_never)
                    }

                    when(selectedDevice.scoringMode){
                        0 ->  rgWatchFaceShotCut?.check(R.id.rd_watch_face_shortcuts_on)
                        1 ->  rgWatchFaceShotCut?.check(R.id.rd_watch_face_shortcuts_off)
                    }


                    deviceText.setImageResource(R.drawable.player_plus_text)

                    // The connected look depends only on whether a GATT for this slug is cached,
                    // not on isConnected.
                    if (mSpeakerBluetoothGatt == null){
                        onBLEDisconnect()
                    }else{
                        onBLEConnect()
                    }
                }
                DeviceSlug.ringer -> {
                    when(selectedDevice.theme){
                        0 ->{
                            ivDark?.setImageResource(R.drawable.radio_btn_selected)
                            ivLight?.setImageResource(R.drawable.radio_btn)

                        }
                        1 ->{
                            ivDark?.setImageResource(R.drawable.radio_btn)
                            ivLight?.setImageResource(R.drawable.radio_btn_selected)

                        }
                    }

                    when(selectedDevice.timeFormat){
                        0 -> rgTimeFormat?.check(R.id.rd_12h)
                        1 -> rgTimeFormat?.check(R.id.rd_24h)
                    }



                    // Ringer center distance: 0 never, 1 past 250, 2 always. This matches the
                    // ringer branch of the rgCenterDistance listener.
                    when(selectedDevice.centerDistance){
                        0 ->  rgCenterDistance?.check(R.id.rd_never)
                        1 ->  rgCenterDistance?.check(R.id.rd_past_250)
                        2 ->  rgCenterDistance?.check(R.id.rd_always)
                    }

                    when(selectedDevice.scoringMode){
                        0 ->  rgWatchFaceShotCut?.check(R.id.rd_watch_face_shortcuts_on)
                        1 ->  rgWatchFaceShotCut?.check(R.id.rd_watch_face_shortcuts_off)
                    }



                    deviceText.setImageResource(R.drawable.ringer_text)

                    if (mRingerBluetoothGatt == null){
                        onBLEDisconnect()
                    }else{
                        onBLEConnect()
                    }

                }
                // player_go sets no theme, time format or center distance here; only the settings
                // shared by all slugs below apply to it.
                DeviceSlug.player_go -> {
                    when(selectedDevice.scoringMode){
                        0 ->  rgWatchFaceShotCut?.check(R.id.rd_watch_face_shortcuts_on)
                        1 ->  rgWatchFaceShotCut?.check(R.id.rd_watch_face_shortcuts_off)
                    }
                    deviceText.setImageResource(R.drawable.player_go_text)

                    if (mSpeakerGoBluetoothGatt == null){
                        onBLEDisconnect()
                    }else{
                        onBLEConnect()
                    }
                }
                DeviceSlug.playmaker_plus -> {

                    when(selectedDevice.theme){
                        0 ->{
                            ivDark?.setImageResource(R.drawable.radio_btn_selected)
                            ivLight?.setImageResource(R.drawable.radio_btn)

                        }
                        1 ->{
                            ivDark?.setImageResource(R.drawable.radio_btn)
                            ivLight?.setImageResource(R.drawable.radio_btn_selected)


                        }
                    }

                    // playmaker_plus keeps its time choice in displayedTime, not timeFormat, with
                    // 0 as 12h and 1 as 24h.
                    when(selectedDevice.displayedTime){
                        0 -> rgTimeFormat?.check(R.id.rd_12h)
                        1 -> rgTimeFormat?.check(R.id.rd_24h)
                    }

                    // playmaker_plus uses its own center-distance group, numbered like the ringer:
                    // 0 never, 1 past 250, 2 always.
                    when(selectedDevice.centerDistance){
                        0 ->  rgCenterDistancePlayMaker?.check(R.id.rd_never_playmaker)
                        1 ->  rgCenterDistancePlayMaker?.check(R.id.rd_past_250_playmaker)
                        2 ->  rgCenterDistancePlayMaker?.check(R.id.rd_always_playmaker)
                    }

                    // Here shortcuts 0 is off and 1 is on, the same numbering the
                    // rgWatchFaceShotCut listener writes.
                    when(selectedDevice.shortcuts){
                        0 ->  rgWatchFaceShotCut?.check(R.id.rd_watch_face_shortcuts_off)
                        1 ->  rgWatchFaceShotCut?.check(R.id.rd_watch_face_shortcuts_on)
                    }

                    when(selectedDevice.bluetooth){
                        0 ->  rgBluetooth.check(R.id.rd_bluetooth_off)
                        1 ->  rgBluetooth.check(R.id.rd_bluetooth_on)
                    }
                    when(selectedDevice.mapColor){
                        0 ->  rgChooseMapColor?.check(R.id.rd_choose_map_color_dark)
                        1 ->  rgChooseMapColor?.check(R.id.rd_choose_map_color_light)
                    }
                    when(selectedDevice.dynamicDisplay){
                        0 ->  rgChooseDynamicDisplay?.check(R.id.rd_choose_dynamic_display_off)
                        1 ->  rgChooseDynamicDisplay?.check(R.id.rd_choose_dynamic_display_on)
                    }
                    when(selectedDevice.daylight){
                        0 ->  rgDayLight?.check(R.id.rd_day_light_off)
                        1 ->  rgDayLight?.check(R.id.rd_day_light_on)
                    }



                    // Gender 0 is female, 1 male and 2 rather not say. Each button is set on its
                    // own, and a value outside 0 to 2 leaves all three unchanged.
                    when(selectedDevice.gender){
                        0 ->  {
                            rdGenderFemale.isChecked = true
                            rdGenderMale.isChecked = false
                            rdGenderRatherNotSay.isChecked = false
                        }

                        1 ->  {
                            rdGenderFemale.isChecked = false
                            rdGenderMale.isChecked = true
                            rdGenderRatherNotSay.isChecked = false
                        }
                        2 ->  {
                            rdGenderFemale.isChecked = false
                            rdGenderMale.isChecked = false
                            rdGenderRatherNotSay.isChecked = true
                        }

                    }

                    // Only units 1 counts as meters; every other value, including 0, is shown in
                    // imperial units.
                    isUnitInMeter = selectedDevice.units == 1

                    // Weight and height are stored in the unit of the current setting: kg and cm
                    // for meters, pounds and total inches otherwise. Only the units listener
                    // raises isUnitChangedManually, so stored values are converted only when the
                    // user switches units.
                    if (isUnitInMeter){
                        // Switching to meters from 154 lb and 70 in gives round(154 / 2.20462) =
                        // 70 kg and round(70 × 2.54) = 178 cm.
                        if (isUnitChangedManually){
                            selectedDevice.weight = (selectedDevice.weight / 2.20462).roundToInt()
                            selectedDevice.height = (selectedDevice.height * 2.54).roundToInt()
                        }

                        tvWeightTitle.text = getString(R.string.weight) +" (KG)"
                        tvHeightTitle.text = getString(R.string.height) +" (CM)"

                        tvHeight.text = selectedDevice.height.toString()
                        tvWeight.text = selectedDevice.weight.toString()

                    }else{
                        // Switching to yards from 70 kg and 178 cm gives round(70 × 2.20462) = 154
                        // lb and round(178 / 2.54) = 70 in.
                        if (isUnitChangedManually){
                            selectedDevice.weight = (selectedDevice.weight * 2.20462).roundToInt()
                            selectedDevice.height = (selectedDevice.height / 2.54).roundToInt()
                        }
                        tvWeightTitle.text = getString(R.string.weight) +" (LB)"
                        tvHeightTitle.text = getString(R.string.height) +" (FT)"

                        // Height is kept as total inches and split with integer division. For
                        // example, 70 gives 70 / 12 = 5 feet and 70 % 12 = 10 inches, shown as 5'
                        // 10''.
                        val height = selectedDevice.height
                        val feet = height / 12
                        val inches = height % 12

                        tvHeight.text = "$feet' $inches''"
                        tvWeight.text = selectedDevice.weight.toString()

                    }
                    // Built from the stored watchFacesStyle and copied into the field list. The
                    // adapter, if one exists, is then redrawn so the saved style shows as
                    // selected.
                    val watchFacesList = MyUtils().getWatchFaceItemList(selectedDevice.watchFacesStyle)
                    this.watchFacesList.clear()

                    this.watchFacesList.addAll(watchFacesList)

                    adapterWatchFace?.notifyDataSetChanged()

                    deviceText.setImageResource(R.drawable.playmaker_text)

                    // A null brightness leaves the seek bar where it was. Setting progress from
                    // code sends nothing, because only onStopTrackingTouch reports brightness.
                    selectedDevice.screenBrightness?.let {
                        seekbarBrightness?.progress = it
                    }
                    if (mPlayMakerBluetoothGatt == null){
                        onBLEDisconnect()
                    }else{
                        onBLEConnect()
                    }
                }
                else -> {}
            }

            // The description, serial number, OS version and image are set the same way for every
            // slug. The read observer later replaces the serial and OS text with values read from
            // the device.
            deviceDescText.text = selectedDevice.subTitle
            serialNoText.text =
                GlobalParams.languageModel?.serial_number + " " + selectedDevice.serialNumber

            osVersion.text =
                GlobalParams.languageModel?.player_os_version + " " + selectedDevice.osVersion
            ivDeviceImage?.let {
                // If the image fails to load, the jalsano icon is shown instead.
                it.load(selectedDevice.image) {
                    crossfade(true)
                    error(R.drawable.jalsano_icon_svg)
                }
            }


            // Marks the first list item whose value equals the saved action button, then shows its
            // name and, if it has one, its icon. A saved value with no match leaves the label and
            // icon as they were.
            selectedDevice.actionButton?.let {
                for (item in actionButtonList) {
                    if (it == item.value) {
                        item.isSelected = true
                        tvActionButton?.text = item.name
                        item.icon?.let {r ->
                            imgChooseAcBtn?.setImageResource(r)
                        }
                        break
                    }
                }
            }
            // Same search for the announcement type, which only changes the text label.
            selectedDevice.announcementType?.let {
                for (item in actionTypeList) {
                    if (it == item.value) {
                        item.isSelected = true
                        tvActionButtonType?.text = item.name
                        break
                    }
                }
            }

            // The matching language name goes to both language labels at once, whichever one is
            // visible.
            selectedDevice.language?.let {
                for (item in languageList) {
                    if (it == item.value) {
                        item.isSelected = true
                        tvLanguagePlaymaker?.text = item.name
                        tvLanguage?.text = item.name
                        break
                    }
                }
            }

            // Low power 0 is off and 1 is on for every slug; this matches the rgLowPower listener.
            when(selectedDevice.lowPowerMode){
                0 -> rgLowPower?.check(R.id.rd_low_power_off)
                1 -> rgLowPower?.check(R.id.rd_low_power_on)

            }



            // The units listener is detached before check(), so this programmatic change cannot
            // reach it. For playmaker_plus, that listener would otherwise call setUpUserDevices
            // again and convert weight and height. unitChangeListener() then attaches a new
            // listener.
            rgUnit?.setOnCheckedChangeListener(null)

            when(selectedDevice.units){
                0 -> rgUnit?.check(R.id.rd_yard)
                1 -> rgUnit?.check(R.id.rd_mtr)
            }
            unitChangeListener()

            // scoringMode 0 is simple, 1 advanced and 2 off. All three buttons are set each time,
            // so only the saved one stays checked.
            when(selectedDevice.scoringMode){
                0 ->  {
                    rdScoringSimple?.isChecked = true
                    rdScoringAdvance?.isChecked = false
                    rdScoringOff?.isChecked = false
                }
                1 -> {
                    rdScoringSimple?.isChecked = false
                    rdScoringAdvance?.isChecked = true
                    rdScoringOff?.isChecked = false
                }
                2 -> {
                    rdScoringSimple?.isChecked = false
                    rdScoringAdvance?.isChecked = false
                    rdScoringOff?.isChecked = true
                }
            }




            // The ringer-only groups below are set for every slug. For slugs whose sections are
            // hidden, the value only sits in the hidden control.
            when(selectedDevice.shotTrackingMode){
                0 ->  rgShotTrack?.check(R.id.rd_shot_track_off)
                1 -> rgShotTrack?.check(R.id.rd_shot_track_on)
            }

            when(selectedDevice.timeChange){
                0 ->  rgDST?.check(R.id.rd_standard)
                1 -> rgDST?.check(R.id.rd_dst)
            }

            when(selectedDevice.idleMode){
                0 ->  rgIdle?.check(R.id.rd_idle_mode_off)
                1 -> rgIdle?.check(R.id.rd_idle_mode_on)
            }

            when(selectedDevice.hazards){
                0 -> rgHazardScreen?.check(R.id.rd_hazard_off)
                1 -> rgHazardScreen?.check(R.id.rd_hazard_on)
            }


            // Attaches every settings listener after the controls hold the saved values. On the
            // first call no listener exists yet, so none of the check() calls above reach one; on
            // later calls the raised flag keeps them from sending.
            onClicks()
        }
        // Cleared last, after onClicks, so every change the user makes from now on is reported.
        isManualUiSetUp = false
    }

    /**
     * Reads the firmware version on the IO dispatcher through selectedGatt, and does nothing when
     * no GATT is selected. The value comes back through onReadCompleteListener, which then starts
     * the next read.
     */
    private fun readFirmwareVersion() {
        CoroutineScope(Dispatchers.IO).launch {
            selectedGatt?.let {
                playerPlusBleWrite.readFirmwareVersion(it)
            }
        }
    }

    // Updates the device views from each completed characteristic read.
    private fun onReadCompleteListener() {
        // Reads are chained. The serial number result starts the firmware read, the firmware
        // result starts readLowPowerMode, and the low-power result starts readLedMode, so each
        // request is sent only after the previous reply has arrived. The observer follows the view
        // lifecycle.
        viewerViewModel?.onCharacteristicReadCompleteLiveData?.observe(viewLifecycleOwner) {
            // The whole handler runs with isManualUiSetUp raised, so its check() calls do not turn
            // into writes.
            isManualUiSetUp = true

            // Each known UUID constant is lowercased before comparing, and the incoming uuid is
            // matched as it arrives; an unknown UUID changes nothing.
            when (it.uuid) {

                PlayerPlusBleWrite.SerialNoReadCharacterUUID.lowercase() -> {
                    serialNoText.text =
                        "${GlobalParams.languageModel?.serial_number} ${it.value.toNeededString()}"
                    // After setting the serial number making call to get the firmware version
                    readFirmwareVersion()
                }

                PlayerPlusBleWrite.FirmwareReadCharacterUUID.lowercase() -> {
                    osVersion.text = "${GlobalParams.languageModel?.player_os_version} ${
                        it.value.toNeededString()
                    }"

                    CoroutineScope(Dispatchers.Main).launch {
                        readLowPowerMode()
                    }
                }

                PlayerPlusBleWrite.DeviceBatteryReadCharacterUUID.lowercase() -> {
                    // The first byte is the percentage, and its colour follows the thresholds
                    // below. For example, 45 is green (above 20), 15 is yellow (11 to 20) and 8 is
                    // red (10 or less).
                    tvBattery?.text = "${it.value[0].toInt()}%"

                    if (it.value[0] > 20) {
                        rlBatteryBackground?.backgroundTintList = AppCompatResources.getColorStateList(ctx!!, R.color.green)
                        tvBattery?.setTextColor(ctx?.getColor(R.color.green)!!)
                    } else if (it.value[0] in 11..20) {
                        rlBatteryBackground?.backgroundTintList = AppCompatResources.getColorStateList(ctx!!, R.color.yellow)
                        tvBattery?.setTextColor(ctx?.getColor(R.color.yellow)!!)
                    } else if (it.value[0] <= 10) {
                        rlBatteryBackground?.backgroundTintList = AppCompatResources.getColorStateList(ctx!!, R.color.red)
                        tvBattery?.setTextColor(ctx?.getColor(R.color.red)!!)
                    }
                }

                // The theme byte uses the player_p numbering, 0 light and 1 dark; any other byte
                // changes nothing.
                PlayerPlusBleWrite.DeviceModeChangeWriteCharacterUUID.lowercase() -> {
                    when (it.value[0]) {
                        0x00.toByte() -> {
                            ivDark?.setImageResource(R.drawable.radio_btn)
                            ivLight?.setImageResource(R.drawable.radio_btn_selected)
                        }

                        0x01.toByte() -> {
                            ivLight?.setImageResource(R.drawable.radio_btn)
                            ivDark?.setImageResource(R.drawable.radio_btn_selected)
                        }
                    }
                }

                // Low power 0 is off and 1 is on. The check() cannot send, but the rgLowPower
                // listener still sets selectedDevice.lowPowerMode.
                PlayerPlusBleWrite.LowPowerModeWriteCharacterUUID.lowercase() -> {
                    when (it.value[0]) {
                        0x00.toByte() -> {
                            rgLowPower?.check(R.id.rd_low_power_off)
                        }

                        0x01.toByte() -> {
                            rgLowPower?.check(R.id.rd_low_power_on)
                        }
                    }

                    CoroutineScope(Dispatchers.Main).launch {
                        readLedMode()
                    }
                }

                // Ringer settings arriving as a read are parsed exactly as when they arrive as a
                // notification.
                RingerBleWrite.RingerSettingsCharacterUUID.lowercase() -> {
                    extractRingerSettings(it.value)
                }
            }

            isManualUiSetUp = false
        }
    }

    /**
     * Handles notifications the devices send on their own. It is registered with observeForever,
     * so it also runs while the fragment is stopped, until onDestroyView removes it. It raises
     * isManualUiSetUp for the same reason the read observer does.
     */
    private fun onCharacterChangeListener() {
        characterChangeObserver = Observer {
            isManualUiSetUp = true
            when (it.uuid) {
                PlayerPlusBleWrite.SerialNoReadCharacterUUID.lowercase() -> {

                }

                PlayerPlusBleWrite.FirmwareReadCharacterUUID.lowercase() -> {

                }

                PlayerPlusBleWrite.DeviceBatteryReadCharacterUUID.lowercase() -> {
                    // Only a notification from the selected device changes the battery views,
                    // matched by peripheralName; the thresholds are the same as for reads.
                    if (selectedDevice?.peripheralName == it.deviceName) {
                        val battery = "${it.value[0].toInt()}%"
                        when {
                            it.value[0] > 20 -> {
                                rlBatteryBackground?.backgroundTintList =
                                    AppCompatResources.getColorStateList(ctx!!, R.color.green)
                                tvBattery?.setTextColor(ctx?.getColor(R.color.green)!!)
                            }

                            it.value[0] in 11..20 -> {
                                rlBatteryBackground?.backgroundTintList =
                                    AppCompatResources.getColorStateList(ctx!!, R.color.yellow)
                                tvBattery?.setTextColor(ctx?.getColor(R.color.yellow)!!)
                            }

                            it.value[0] <= 10 -> {
                                rlBatteryBackground?.backgroundTintList =
                                    AppCompatResources.getColorStateList(ctx!!, R.color.red)
                                tvBattery?.setTextColor(ctx?.getColor(R.color.red)!!)
                            }
                        }
                        tvBattery?.text = battery
                    }
                    // The reading is also stored on the matching player_p or ringer object, so
                    // selecting that device later shows it. Readings from other devices are not
                    // stored here.
                    if (GlobalParams.mPlayerPlusDevice?.peripheralName == it.deviceName) {
                        GlobalParams.mPlayerPlusDevice?.battery = it.value[0].toInt()
                    } else if (GlobalParams.mRingerDevice?.peripheralName == it.deviceName) {
                        GlobalParams.mRingerDevice?.battery = it.value[0].toInt()
                    }
                }

                // The byte is always stored as the player_p theme, but the radio images change
                // only while player_p is the selected device.
                PlayerPlusBleWrite.DeviceModeChangeWriteCharacterUUID.lowercase() -> {
//                Receive Notification that the theme setting is changed on the PlayerPlus code
//                Update theme on UI if currently displayed device is PlayerPlus
                    if (selectedDevice?.slug?.let { DeviceSlug.valueOf(it) } == DeviceSlug.player_p) {
                        when (it.value[0]) {
                            0.toByte() -> {
                                ivDark?.setImageResource(R.drawable.radio_btn)
                                ivLight?.setImageResource(R.drawable.radio_btn_selected)
                            }

                            1.toByte() -> {
                                ivLight?.setImageResource(R.drawable.radio_btn)
                                ivDark?.setImageResource(R.drawable.radio_btn_selected)
                            }
                        }
                    }
                    GlobalParams.mPlayerPlusDevice?.theme = it.value[0].toInt()
                }

                // Changes the low-power buttons for whichever device is selected: 0 off, 1 on.
                PlayerPlusBleWrite.LowPowerModeWriteCharacterUUID.lowercase() -> {
//                Receive Notification that the Power setting is changed on the PlayerPlus code
//                Update Power on UI
                    when (it.value[0]) {
                        0.toByte() -> {
                            rgLowPower?.check(R.id.rd_low_power_off)
                        }

                        1.toByte() -> {
                            rgLowPower?.check(R.id.rd_low_power_on)
                        }

                    }
                }

                // Handled exactly like the mode-change characteristic: the theme images change for
                // a selected player_p, and the byte is stored as the player_p theme.
                PlayerPlusBleWrite.DisplayModeWriteCharacterUUID.lowercase() -> {
//                Receive Notification that the theme setting is changed on the PlayerPlus code
//                Update theme on UI if currently displayed device is PlayerPlus
                    if (selectedDevice?.slug?.let { DeviceSlug.valueOf(it) } == DeviceSlug.player_p) {
                        when (it.value[0]) {
                            0.toByte() -> {
                                ivDark?.setImageResource(R.drawable.radio_btn)
                                ivLight?.setImageResource(R.drawable.radio_btn_selected)
                            }

                            1.toByte() -> {
                                ivLight?.setImageResource(R.drawable.radio_btn)
                                ivDark?.setImageResource(R.drawable.radio_btn_selected)
                            }
                        }
                    }
                    GlobalParams.mPlayerPlusDevice?.theme = it.value[0].toInt()
                }

                PlayerPlusBleWrite.LowPowerModeWriteCharacterUUID.lowercase() -> {
//                Receive Notification that the Power setting is changed on the PlayerPlus code
//                Update Power on UI
                    when (it.value[0]) {
                        0.toByte() -> {
                            rgLowPower?.check(R.id.rd_low_power_off)
                        }

                        1.toByte() -> {
                            rgLowPower?.check(R.id.rd_low_power_on)
                        }

                    }
                }

                RingerBleWrite.RingerSettingsCharacterUUID.lowercase() -> {
//                Ringer Settings received
                    extractRingerSettings(it.value)
                }

                // A single press with byte 0 stops the sound. The stop is launched in
                // lifecycleScope, so it is cancelled along with the fragment; other byte values do
                // nothing.
                PlayerGoBleWrite.SinglePressCharacterUUID.lowercase() -> {
                    when (it.value[0]) {
                        (0).toByte() -> {
                            lifecycleScope.launch { stopMusicOnCharacterChange() }
                        }
                    }
                }

                // Playmaker settings arriving as a notification are parsed and, if playmaker_plus
                // is selected, drawn again.
                PlayMakerBleReadNWrite.SETTINGS_CHARACTER_UUID.lowercase() -> {
//                Playmaker Settings received
                    extractPlaymakerSettings(it.value)
                }
            }
            isManualUiSetUp = false
        }
        // observeForever has no owner, so the observer stays registered until it is removed by
        // hand; characterChangeObserver keeps the reference needed for that.
        viewerViewModel?.onCharacteristicChangedLiveData?.observeForever(characterChangeObserver!!)
    }

    /**
     * Copies the parsed ringer fields onto the shared ringer object and, when the ringer is the
     * selected device, draws its settings again. A null result from parsing changes nothing.
     */
    private fun extractRingerSettings(it: ByteArray) {
        // The call on the byte array resolves to the imported ByteArray extension, not to this
        // member, because this member takes the array as an argument.
        it.extractRingerSettings()?.let { settings ->
            GlobalParams.mRingerDevice?.apply {
                theme = settings.theme
                units = settings.units
                actionButton = settings.actionButton
                language = settings.language
                centerDistance = settings.centerDistance
                shotTrackingMode = settings.shotTrackingMode
                scoringMode = settings.scoringMode
                timeChange = settings.timeChange
                timeFormat = settings.timeFormat
                screenBrightness = settings.screenBrightness
                idleMode = settings.idleMode
                hazards = settings.hazards
            }
            // selectedDevice is set to the shared ringer object before the redraw, so the controls
            // show the values just copied.
            selectedDevice?.slug?.let { slug ->
                if (DeviceSlug.valueOf(slug) == DeviceSlug.ringer) {
                    selectedDevice = GlobalParams.mRingerDevice
                    setUpUserDevices(selectedDevice)
                }
            }
        }
    }

    /**
     * Copies every parsed playmaker field onto the shared playmaker_plus object. When that device
     * is selected, it draws it again with unit conversion turned off.
     */
    private fun extractPlaymakerSettings(it: ByteArray) {
        //                Playmaker Settings received
        it.extractPlaymakerSettings().also { settings ->
            GlobalParams.mPlayMakerDevice?.apply {
                theme = settings.theme
                daylight = settings.daylight
                language = settings.language
                screenBrightness = settings.screenBrightness
                bluetooth = settings.bluetooth
                shortcuts = settings.shortcuts
                displayedTime = settings.displayedTime
                watchFacesStyle = settings.watchFacesStyle
                actionButton = settings.actionButton
                mapColor = settings.mapColor

                units = settings.units
                centerDistance = settings.centerDistance
                dynamicDisplay = settings.dynamicDisplay
                activityUnits = settings.activityUnits
                activityDisplay = settings.activityDisplay
                weight = settings.weight
                height = settings.height
                gender = settings.gender
            }
            selectedDevice?.slug?.let { slug ->
                if (DeviceSlug.valueOf(slug) == DeviceSlug.playmaker_plus) {
                    selectedDevice = GlobalParams.mPlayMakerDevice
                    // Values from the device are already in the stored unit, so no weight or
                    // height conversion may run during this redraw.
                    isUnitChangedManually = false
                    setUpUserDevices(selectedDevice)
                }
            }
        }
    }

    /**
     * Each row tap looks up that device's GATT again, makes the device the selection, shows its
     * sections, and then fills its controls; a row for an unregistered device shows that slug's
     * not-registered panel. setUpOnDeviceSelectionChange runs first because, for playmaker_plus,
     * it builds the watch-face adapter that setUpUserDevices refreshes.
     */
    private fun onClicksDeviceSelection() {

        rlRinger?.setOnClickListener {
            // checkForPlaymaker is set before any branch, so it changes even when the tapped
            // device is not registered.
            checkForPlaymaker = false
            if (GlobalParams.mRingerDevice != null) {
                mRingerBluetoothGatt =
                    GlobalParams.mRingerDevice?.androidSerialNumber?.let { it1 ->
                        BleProvider.findGattInstance(it1, 0)
                    }
                selectedDevice = GlobalParams.mRingerDevice
                setUpOnDeviceSelectionChange(selectedDevice)
                setUpUserDevices(GlobalParams.mRingerDevice)
            } else {
                setUpDeviceNotRegister(DeviceSlug.ringer)
            }
        }

        // The ?: branch runs only when mPlayMakerDevice is null, because the let block ends with
        // setUpUserDevices, which returns Unit and never null.
        rlPlayMaker?.setOnClickListener {
            checkForPlaymaker = true
            GlobalParams.mPlayMakerDevice?.let {
                mPlayMakerBluetoothGatt = it.androidSerialNumber?.let { it1 ->
                    BleProvider.findGattInstance(it1, 0)
                }
                selectedDevice = it
                setUpOnDeviceSelectionChange(it)
                setUpUserDevices(selectedDevice)
            } ?: setUpDeviceNotRegister(DeviceSlug.playmaker_plus)
        }

        rlPlayer?.setOnClickListener {
            checkForPlaymaker = false
            if (GlobalParams.mPlayerPlusDevice != null) {
                GlobalParams.mPlayerPlusDevice?.let {
                    mSpeakerBluetoothGatt = it.androidSerialNumber?.let { it1 ->
                        BleProvider.findGattInstance(it1, 0)
                    }
                    selectedDevice = GlobalParams.mPlayerPlusDevice
                    setUpOnDeviceSelectionChange(selectedDevice)
                    setUpUserDevices(it)
                }
            } else {
                setUpDeviceNotRegister(DeviceSlug.player_p)
            }
        }

        clPlayerGo?.setOnClickListener {
            checkForPlaymaker = false
            if (GlobalParams.mPlayerGoDevice != null) {
                GlobalParams.mPlayerGoDevice?.let {
                    mSpeakerGoBluetoothGatt = it.androidSerialNumber?.let { it1 ->
                        BleProvider.findGattInstance(it1, 0)
                    }
                    selectedDevice = GlobalParams.mPlayerGoDevice
                    setUpOnDeviceSelectionChange(selectedDevice)
                    setUpUserDevices(it)
                }
            } else {
                setUpDeviceNotRegister(DeviceSlug.player_go)
            }
        }


        // The add-device row, like btnRegister, only posts a request for the register dialog.
        clAddDevice?.setOnClickListener {
            viewerViewModel?.onShowRegisterDialog?.postValue(true)
        }

    }

    /**
     * Runs at the end of every setUpUserDevices call. Each call replaces the earlier listeners
     * instead of adding more. Most listeners assign selectedDevice with ?. and then read the value
     * back with !!, which throws if no device is selected when the event fires.
     */
    private fun onClicks() {
        // Dark is theme 1 under key theme for player_p, 0 under playmaker_theme for
        // playmaker_plus, and 0 under ringer_theme for every other slug, player_go included. The
        // radio images switch whatever the slug.
        rlDark?.setOnClickListener {
            if (selectedDevice?.slug?.let { DeviceSlug.valueOf(it) } == DeviceSlug.player_p) {
                selectedDevice?.theme = 1
                onDeviceSettingsChangeToReact("theme", selectedDevice?.theme!!)
            } else if (selectedDevice?.slug?.let { DeviceSlug.valueOf(it) } == DeviceSlug.playmaker_plus) {
                selectedDevice?.theme = 0
                onDeviceSettingsChangeToReact("playmaker_theme", selectedDevice?.theme!!)
            } else {
                selectedDevice?.theme = 0
                onDeviceSettingsChangeToReact("ringer_theme", selectedDevice?.theme!!)
            }
            ivLight?.setImageResource(R.drawable.radio_btn)
            ivDark?.setImageResource(R.drawable.radio_btn_selected)
        }

        // Light is theme 0 under theme for player_p, 1 under playmaker_theme for playmaker_plus,
        // and 1 under ringer_theme for every other slug.
        rlLight?.setOnClickListener {
            if (selectedDevice?.slug?.let { DeviceSlug.valueOf(it) } == DeviceSlug.player_p) {
                selectedDevice?.theme = 0
                onDeviceSettingsChangeToReact("theme", selectedDevice?.theme!!)
            } else if (selectedDevice?.slug?.let { DeviceSlug.valueOf(it) } == DeviceSlug.playmaker_plus) {
                selectedDevice?.theme = 1
                onDeviceSettingsChangeToReact("playmaker_theme", selectedDevice?.theme!!)
            } else {
                selectedDevice?.theme = 1
                onDeviceSettingsChangeToReact("ringer_theme", selectedDevice?.theme!!)
            }
            ivDark?.setImageResource(R.drawable.radio_btn)
            ivLight?.setImageResource(R.drawable.radio_btn_selected)
        }

        // The dark and light icons send exactly what the dark and light rows send.
        iconDark?.setOnClickListener {
            if (selectedDevice?.slug?.let { DeviceSlug.valueOf(it) } == DeviceSlug.player_p) {
                selectedDevice?.theme = 1
                onDeviceSettingsChangeToReact("theme", selectedDevice?.theme!!)
            } else if (selectedDevice?.slug?.let { DeviceSlug.valueOf(it) } == DeviceSlug.playmaker_plus) {
                selectedDevice?.theme = 0
                onDeviceSettingsChangeToReact("playmaker_theme", selectedDevice?.theme!!)
            } else {
                selectedDevice?.theme = 0
                onDeviceSettingsChangeToReact("ringer_theme", selectedDevice?.theme!!)
            }
            ivLight?.setImageResource(R.drawable.radio_btn)
            ivDark?.setImageResource(R.drawable.radio_btn_selected)
        }

        iconLight?.setOnClickListener {
            if (selectedDevice?.slug?.let { DeviceSlug.valueOf(it) } == DeviceSlug.player_p) {
                selectedDevice?.theme = 0
                onDeviceSettingsChangeToReact("theme", selectedDevice?.theme!!)
            } else if (selectedDevice?.slug?.let { DeviceSlug.valueOf(it) } == DeviceSlug.playmaker_plus) {
                selectedDevice?.theme = 1
                onDeviceSettingsChangeToReact("playmaker_theme", selectedDevice?.theme!!)
            } else {
                selectedDevice?.theme = 1
                onDeviceSettingsChangeToReact("ringer_theme", selectedDevice?.theme!!)
            }
            ivDark?.setImageResource(R.drawable.radio_btn)
            ivLight?.setImageResource(R.drawable.radio_btn_selected)
        }

        // Both language spinners open the same item sheet on languageList in the child fragment
        // manager; this listener does not read back the choice.
        rlLanguageSpinner?.setOnClickListener {
            val bottomSheet = ItemBottomSheetDialogFragment.newInstance(languageList)
            bottomSheet.show(childFragmentManager, "")
        }

        rlLanguageSpinnerPlayMaker?.setOnClickListener {
            val bottomSheet = ItemBottomSheetDialogFragment.newInstance(languageList)
            bottomSheet.show(childFragmentManager, "")
        }

        // With checkForPlaymaker true the sheet is created with an extra true argument; a null or
        // false value creates the plain form.
        rlActionButtonSpinner?.setOnClickListener {
            if (checkForPlaymaker == true) {
                val bottomSheet = ItemBottomSheetDialogFragment.newInstance(actionButtonList, true)
                bottomSheet.show(childFragmentManager, "")
            } else {
                val bottomSheet = ItemBottomSheetDialogFragment.newInstance(actionButtonList)
                bottomSheet.show(childFragmentManager, "")
            }

        }

        rlActionButtonType?.setOnClickListener {
            val bottomSheet = ItemBottomSheetDialogFragment.newInstance(actionTypeList)
            bottomSheet.show(childFragmentManager, "")
        }

        // For the ringer: past 250 is 1, always 2 and never 0, under ringer_centerDistance. Every
        // other slug uses past 250 as 0, always 1 and never 2, under centerDistance.
        rgCenterDistance?.setOnCheckedChangeListener { _, i ->
            when (i) {
                R.id.rd_past_250 -> {
                    if (selectedDevice?.slug?.let { DeviceSlug.valueOf(it) } == DeviceSlug.ringer) {
                        selectedDevice?.centerDistance = 1
                        onDeviceSettingsChangeToReact(
                            "ringer_centerDistance",
                            selectedDevice?.centerDistance!!
                        )
                    } else {
                        selectedDevice?.centerDistance = 0
                        onDeviceSettingsChangeToReact(
                            "centerDistance",
                            selectedDevice?.centerDistance!!
                        )
                    }

                }

                R.id.rd_always -> {
                    if (selectedDevice?.slug?.let { DeviceSlug.valueOf(it) } == DeviceSlug.ringer) {
                        selectedDevice?.centerDistance = 2
                        onDeviceSettingsChangeToReact(
                            "ringer_centerDistance",
                            selectedDevice?.centerDistance!!
                        )
                    } else {
                        selectedDevice?.centerDistance = 1
                        onDeviceSettingsChangeToReact(
                            "centerDistance",
                            selectedDevice?.centerDistance!!
                        )
                    }

                }

                R.id.rd_never -> {
                    if (selectedDevice?.slug?.let { DeviceSlug.valueOf(it) } == DeviceSlug.ringer) {
                        selectedDevice?.centerDistance = 0
                        onDeviceSettingsChangeToReact(
                            "ringer_centerDistance",
                            selectedDevice?.centerDistance!!
                        )
                    } else {
                        selectedDevice?.centerDistance = 2
                        onDeviceSettingsChangeToReact(
                            "centerDistance",
                            selectedDevice?.centerDistance!!
                        )
                    }

                }
            }
        }

        // playmaker_plus center distance: never 0, past 250 1, always 2, all under
        // playmaker_centerDistance.
        rgCenterDistancePlayMaker?.setOnCheckedChangeListener { _, i ->
            when (i) {
                R.id.rd_past_250_playmaker -> {
                    selectedDevice?.centerDistance = 1
                    onDeviceSettingsChangeToReact(
                        "playmaker_centerDistance",
                        selectedDevice?.centerDistance!!
                    )
                }
                R.id.rd_always_playmaker -> {
                    selectedDevice?.centerDistance = 2
                    onDeviceSettingsChangeToReact(
                        "playmaker_centerDistance",
                        selectedDevice?.centerDistance!!
                    )

                }

                R.id.rd_never_playmaker -> {
                    selectedDevice?.centerDistance = 0
                    onDeviceSettingsChangeToReact(
                        "playmaker_centerDistance",
                        selectedDevice?.centerDistance!!
                    )
                }
            }
        }

        // Low power uses the key lowPowerMode for every slug. An id that matches neither button
        // still sends the value already stored.
        rgLowPower?.setOnCheckedChangeListener { _, i ->
            when (i) {
                R.id.rd_low_power_on -> {
                    selectedDevice?.lowPowerMode = 1
                }
                R.id.rd_low_power_off -> {
                    selectedDevice?.lowPowerMode = 0
                }
            }
            onDeviceSettingsChangeToReact(
                "lowPowerMode",
                selectedDevice?.lowPowerMode!!
            )
        }

        // Player_p stores the choice in timeFormat with 12h=1 and 24h=0. Playmaker_plus stores it
        // in displayedTime and other slugs in timeFormat, both with 12h=0 and 24h=1, each under
        // its own key.
        rgTimeFormat?.setOnCheckedChangeListener { _, i ->
            when (i) {
                // The three 12h branches send 1 under timeFormat for player_p, 0 under
                // playmaker_displayedTime for playmaker_plus, and 0 under ringer_timeFormat for
                // the rest.
                R.id.rd_12h -> {
                    if (selectedDevice?.slug?.let { DeviceSlug.valueOf(it) } == DeviceSlug.player_p) {
                        selectedDevice?.timeFormat = 1
                        onDeviceSettingsChangeToReact(
                            "timeFormat",
                            selectedDevice?.timeFormat!!
                        )
                    } else if (selectedDevice?.slug?.let { DeviceSlug.valueOf(it) } == DeviceSlug.playmaker_plus) {
                        selectedDevice?.displayedTime = 0
                        onDeviceSettingsChangeToReact(
                            "playmaker_displayedTime",
                            selectedDevice?.displayedTime!!
                        )
                    } else {
                        selectedDevice?.timeFormat = 0
                        onDeviceSettingsChangeToReact(
                            "ringer_timeFormat",
                            selectedDevice?.timeFormat!!
                        )
                    }
                }

                // The 24h branches send the opposite numbers under the same three keys.
                R.id.rd_24h -> {
                    if (selectedDevice?.slug?.let { DeviceSlug.valueOf(it) } == DeviceSlug.player_p) {
                        selectedDevice?.timeFormat = 0
                        onDeviceSettingsChangeToReact(
                            "timeFormat",
                            selectedDevice?.timeFormat!!
                        )
                    } else if (selectedDevice?.slug?.let { DeviceSlug.valueOf(it) } == DeviceSlug.playmaker_plus) {
                        selectedDevice?.displayedTime = 1
                        onDeviceSettingsChangeToReact(
                            "playmaker_displayedTime",
                            selectedDevice?.displayedTime!!
                        )
                    } else {
                        selectedDevice?.timeFormat = 1
                        onDeviceSettingsChangeToReact(
                            "ringer_timeFormat",
                            selectedDevice?.timeFormat!!
                        )
                    }

                }
            }
        }

        // Shot tracking is sent under ringer_shotTrackingMode whatever the slug, 0 off and 1 on.
        rgShotTrack?.setOnCheckedChangeListener { _, i ->
            when (i) {
                R.id.rd_shot_track_off -> {
                    selectedDevice?.shotTrackingMode = 0
                }
                R.id.rd_shot_track_on -> {
                    selectedDevice?.shotTrackingMode = 1
                }
            }
            onDeviceSettingsChangeToReact(
                "ringer_shotTrackingMode",
                selectedDevice?.shotTrackingMode!!
            )
        }

        // When connected, it asks BleProvider to disconnect the selected device by
        // androidSerialNumber and starts a timeout with state 3. Otherwise it connects, or first
        // asks for the permission or for Bluetooth to be turned on, and starts a timeout with
        // state 1 after a connect attempt. The disconnect status cancels that timeout.
        btnDisconnect.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(v: View) {
                selectedDevice?.let {

                    if (isConnected) {
                        if (selectedDevice != null && selectedDevice!!.androidSerialNumber != null && selectedDevice!!.androidSerialNumber!!.isNotEmpty()) {
                            BleProvider.disconnect(selectedDevice!!.androidSerialNumber!!) { }

                        }
                        startConnectionTimeoutJob(3)
                    } else {
                        // The connect-permission check runs only on API level S and later. Below
                        // that, the handler goes straight to the Bluetooth-on check.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            if (BleProvider.checkIsConnectPermissionGiven(ctx!!)) {
                                // The result is compared with true, so a null answer is handled
                                // like Bluetooth off and leads to turnOnBluetooth.
                                if (BleProvider.checkIfBluetoothON() == true) {
                                    if (selectedDevice != null && selectedDevice!!.androidSerialNumber != null && selectedDevice!!.androidSerialNumber!!.isNotEmpty()) {
                                        BleProvider.connect(
                                            ctx!!,
                                            selectedDevice!!.androidSerialNumber!!,
                                            true
                                        )
                                    }
                                    // The timeout starts even when the serial number is empty and
                                    // no connect call was made.
                                    startConnectionTimeoutJob(1)
                                } else {
                                    BleProvider.turnOnBluetooth(ctx!!)
                                }

                            } else {
                                BleProvider.requestConnectPermission(requireActivity())
                            }
                        } else {
                            if (BleProvider.checkIfBluetoothON() == true) {
                                if (selectedDevice != null && selectedDevice!!.androidSerialNumber != null && selectedDevice!!.androidSerialNumber!!.isNotEmpty()) {
                                    BleProvider.connect(
                                        ctx!!,
                                        selectedDevice!!.androidSerialNumber!!,
                                        true
                                    )
                                }
                                startConnectionTimeoutJob(1)
                            } else {
                                BleProvider.turnOnBluetooth(ctx!!)
                            }
                        }

                    }
                }
            }
        })

        tvReportBug.setOnClickListener {
            startActivity(Intent(ctx, ReportProblemActivity::class.java))
        }

        // Toggles local playback of the selected device's sound file. The flag and label change
        // before initMediaPlayer runs, and nothing plays when soundName is null or the cached file
        // is absent.
        btnPlaySound.setOnClickListener {
            if (isMusicPlaying) {
                isMusicPlaying = false
                // Only a player that is playing is stopped and reset; a player that is not playing
                // is left as it is.
                if (mediaPlayer != null && mediaPlayer!!.isPlaying) {
                    mediaPlayer?.stop()
                    mediaPlayer?.reset()
                }
                // The stop path uses a fixed English label, while setUpOnDeviceSelectionChange
                // uses the language model's play_sound when one is loaded.
                btnPlaySound.text = "Play Sound"
            } else {
                isMusicPlaying = true
                btnPlaySound.text = "Stop Sound"
                selectedDevice?.soundName?.let { it1 -> initMediaPlayer(it1) }

            }
            // The playing flag is stored on the shared device so setUpOnDeviceSelectionChange can
            // restore the label later. Marking one of player_p and player_go clears the other, and
            // other slugs store nothing.
            when (selectedDevice?.slug.let { it1 -> if (it1 != null) DeviceSlug.valueOf(it1) else null }) {
                DeviceSlug.player_p -> {
                    GlobalParams.mPlayerPlusDevice?.isPlayingSound = isMusicPlaying
                    GlobalParams.mPlayerGoDevice?.isPlayingSound = false

                }
                DeviceSlug.player_go -> {
                    GlobalParams.mPlayerGoDevice?.isPlayingSound = isMusicPlaying
                    GlobalParams.mPlayerPlusDevice?.isPlayingSound = false
                }
                else -> {

                }
            }
        }
        // The three scoring buttons keep each other exclusive by hand. A button that becomes
        // checked unchecks the other two, whose listeners ignore the unchecked event. The value
        // goes under ringer_scoringMode: 0 simple, 1 advanced, 2 off.
        rdScoringSimple?.setOnCheckedChangeListener { _, check ->
            if (check) {
                selectedDevice?.scoringMode = 0
                rdScoringAdvance?.isChecked = false
                rdScoringOff?.isChecked = false
                onDeviceSettingsChangeToReact(
                    "ringer_scoringMode",
                    selectedDevice?.scoringMode!!
                )
            }
        }

        rdScoringAdvance?.setOnCheckedChangeListener { _, check ->
            if (check) {
                selectedDevice?.scoringMode = 1
                rdScoringSimple?.isChecked = false
                rdScoringOff?.isChecked = false
                onDeviceSettingsChangeToReact(
                    "ringer_scoringMode",
                    selectedDevice?.scoringMode!!
                )
            }
        }

        rdScoringOff?.setOnCheckedChangeListener { _, check ->
            if (check) {
                selectedDevice?.scoringMode = 2
                rdScoringSimple?.isChecked = false
                rdScoringAdvance?.isChecked = false
                onDeviceSettingsChangeToReact(
                    "ringer_scoringMode",
                    selectedDevice?.scoringMode!!
                )
            }
        }

        // Standard time is 0 and DST is 1, under ringer_timeChange for every slug.
        rgDST?.setOnCheckedChangeListener { _, i ->
            when (i) {
                R.id.rd_standard -> {
                    selectedDevice?.timeChange = 0
                }
                R.id.rd_dst -> {
                    selectedDevice?.timeChange = 1
                }
            }
            onDeviceSettingsChangeToReact("ringer_timeChange", selectedDevice?.timeChange!!)
        }

        // Idle mode off is 0 and on is 1, under ringer_idleMode for every slug.
        rgIdle?.setOnCheckedChangeListener { _, i ->
            when (i) {
                R.id.rd_idle_mode_off -> {
                    selectedDevice?.idleMode = 0
                }
                R.id.rd_idle_mode_on -> {
                    selectedDevice?.idleMode = 1
                }
            }
            onDeviceSettingsChangeToReact("ringer_idleMode", selectedDevice?.idleMode!!)
        }

        // Hazard screen off is 0 and on is 1, under ringer_hazards for every slug.
        rgHazardScreen?.setOnCheckedChangeListener { _, i ->
            when (i) {
                R.id.rd_hazard_off -> {
                    selectedDevice?.hazards = 0
                }
                R.id.rd_hazard_on -> {
                    selectedDevice?.hazards = 1
                }
            }
            onDeviceSettingsChangeToReact("ringer_hazards", selectedDevice?.hazards!!)
        }

        // Only records which firmware update is wanted: SPEAKER_UPDATE for player_p and
        // RINGER_FIRMWARE for every other slug. While firmwareUpdateSlug is set, service-discovery
        // events stop refreshing the cached GATTs, and the OTA popup chooses which views to hide
        // based on it.
        btnUpdate.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(v: View) {
                if (selectedDevice?.slug?.let { DeviceSlug.valueOf(it) } == DeviceSlug.player_p) {
                    GlobalParams.firmwareUpdateSlug = DeviceSlug.SPEAKER_UPDATE
                } else {
                    GlobalParams.firmwareUpdateSlug = DeviceSlug.RINGER_FIRMWARE
                }
            }
        })

        // Bluetooth on is 1 and off is 0, under playmaker_bluetooth.
        rgBluetooth.setOnCheckedChangeListener { _, i ->
            when (i) {
                R.id.rd_bluetooth_on -> {
                    selectedDevice?.bluetooth = 1
                }
                R.id.rd_bluetooth_off -> {
                    selectedDevice?.bluetooth = 0
                }
            }
            onDeviceSettingsChangeToReact(
                "playmaker_bluetooth",
                selectedDevice?.bluetooth!!
            )
        }

        // Live sync on is 1 and off is 0, under playmaker_live_sync.
        rgLiveSync.setOnCheckedChangeListener { _, i ->
            when (i) {
                R.id.rd_live_sync_on -> {
                    selectedDevice?.live_sync = 1
                }
                R.id.rd_live_sync_off -> {
                    selectedDevice?.live_sync = 0
                }
            }
            onDeviceSettingsChangeToReact(
                "playmaker_live_sync",
                selectedDevice?.live_sync!!
            )
        }

        // Shortcuts on is 1 and off is 0, under playmaker_shortcuts whatever the slug.
        // setUpUserDevices checks this group for other slugs too, and those checks set
        // selectedDevice.shortcuts without sending.
        rgWatchFaceShotCut?.setOnCheckedChangeListener { _, i ->
            when (i) {
                R.id.rd_watch_face_shortcuts_on -> {
                    selectedDevice?.shortcuts = 1
                }
                R.id.rd_watch_face_shortcuts_off -> {
                    selectedDevice?.shortcuts = 0
                }
            }
            onDeviceSettingsChangeToReact(
                "playmaker_shortcuts",
                selectedDevice?.shortcuts!!
            )
        }

        // Map colour dark is 0 and light is 1, under playmaker_mapColor.
        rgChooseMapColor?.setOnCheckedChangeListener { _, i ->
            when (i) {
                R.id.rd_choose_map_color_dark -> {
                    selectedDevice?.mapColor = 0
                }
                R.id.rd_choose_map_color_light -> {
                    selectedDevice?.mapColor = 1
                }
            }
            onDeviceSettingsChangeToReact(
                "playmaker_mapColor",
                selectedDevice?.mapColor!!
            )
        }

        // Daylight off is 0 and on is 1, under playmaker_daylight.
        rgDayLight?.setOnCheckedChangeListener { _, i ->
            when (i) {
                R.id.rd_day_light_off -> {
                    selectedDevice?.daylight = 0
                }
                R.id.rd_day_light_on -> {
                    selectedDevice?.daylight = 1
                }
            }
            onDeviceSettingsChangeToReact(
                "playmaker_daylight",
                selectedDevice?.daylight!!
            )
        }

        // Dynamic display off is 0 and on is 1, under playmaker_dynamicDisplay.
        rgChooseDynamicDisplay?.setOnCheckedChangeListener { _, i ->
            when (i) {
                R.id.rd_choose_dynamic_display_off -> {
                    selectedDevice?.dynamicDisplay = 0
                }
                R.id.rd_choose_dynamic_display_on -> {
                    selectedDevice?.dynamicDisplay = 1
                }
            }
            onDeviceSettingsChangeToReact(
                "playmaker_dynamicDisplay",
                selectedDevice?.dynamicDisplay!!
            )
        }

        // Brightness is snapped while dragging and sent once, when the drag ends.
        seekbarBrightness?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, value: Int, fromUser: Boolean) {
                // Snap user changes to steps of 10
                if (fromUser) {
                    val progress = value
                    // Integer division rounds down to the step: 37 becomes 30 and 99 becomes 90.
                    // Setting progress from code calls onProgressChanged again with fromUser
                    // false, so the snap does not repeat.
                    val newProgress = progress / 10 * 10
                    seekBar?.progress = newProgress
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // Nothing is sent if no device is selected or seekBar is null.
                selectedDevice?.screenBrightness = seekBar?.progress
                // Sends the snapped value under playmaker_screenBrightness.
                val brightness = selectedDevice?.screenBrightness ?: return
                onDeviceSettingsChangeToReact("playmaker_screenBrightness", brightness)
            }
        })

        // Gender buttons are kept exclusive by hand like the scoring buttons. Male sends 1, female
        // 0 and rather not say 2, under playmaker_gender.
        rdGenderMale.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                rdGenderFemale.isChecked = false
                rdGenderRatherNotSay.isChecked = false
                selectedDevice?.gender = 1
                onDeviceSettingsChangeToReact("playmaker_gender", selectedDevice?.gender!!)
            }
        }

        rdGenderFemale.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                rdGenderMale.isChecked = false
                rdGenderRatherNotSay.isChecked = false
                selectedDevice?.gender = 0
                onDeviceSettingsChangeToReact("playmaker_gender", selectedDevice?.gender!!)
            }

        }

        rdGenderRatherNotSay.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                rdGenderMale.isChecked = false
                rdGenderFemale.isChecked = false
                selectedDevice?.gender = 2
                onDeviceSettingsChangeToReact("playmaker_gender", selectedDevice?.gender!!)
            }
        }

        // The sheet receives the current unit from isUnitInMeter and a handler constructed with
        // this fragment.
        clWeight.setOnClickListener {
            EnterWeightHeightFragment.newInstance(
                EnterWeightHeightFragment.Companion.TYPE.WEIGHT,
                isUnitInMeter,
                WeightInputHandler(this)
            ).show(childFragmentManager, "")
        }

        // The height sheet takes the same unit flag, so it works in cm or in imperial units to
        // match what setUpUserDevices shows.
        clHeight.setOnClickListener {
            EnterWeightHeightFragment.newInstance(
                EnterWeightHeightFragment.Companion.TYPE.HEIGHT,
                isUnitInMeter,
                HeightInputHandler(this)
            ).show(childFragmentManager, "")
        }
    }

    // Sets the text of the screen's labels from the loaded language models and handles
    // the Bluetooth classic state change that disconnects the device.
    private fun setUpLanguage() {
        // Without a language model this whole block is skipped, and the labels keep the text from
        // the layout.
        if (GlobalParams.languageModel != null) {
            deviceDescText.text = GlobalParams.languageModel?.smart_magnetic_gps_speaker
            btnUpdate.text = GlobalParams.languageModel?.update
            findPlayerPlus.text = GlobalParams.languageModel?.find_your_player
            btnPlaySound.text = GlobalParams.languageModel?.play_sound

            chooseTheme.text = GlobalParams.languageModel?.choose_color_theme
            darkModeText.text = GlobalParams.languageModel?.dark_mode
            lightModeText.text = GlobalParams.languageModel?.light_mode
            lowPowerText.text = GlobalParams.languageModel?.low_power_mode

            rdOn.text = GlobalParams.languageModel?.on
            rdOff.text = GlobalParams.languageModel?.off


            chooseUnit.text = GlobalParams.languageModel?.choose_your_units
            rdYds.text = GlobalParams.languageModel?.yards
            rdMtr.text = GlobalParams.languageModel?.meters
            displayDistanceText.text = GlobalParams.languageModel?.display_center_distance_only

            rdPast250.text = GlobalParams.languageModel?.past_250
            rdAlways.text = GlobalParams.languageModel?.always
            rdNever.text = GlobalParams.languageModel?.never

            chooseYourDisplayTimeText.text = GlobalParams.languageModel?.choose_how_time_is_displayed

            tvLearnMore.text = GlobalParams.languageModel?.learn_more
            tvReportBug.text = GlobalParams.languageModel?.report_a_problem

            // The hour labels are built as the number, a space and the model's hour word; for
            // example, an hour word of hours gives 12 hours.
            rd12H.text = "12 " + GlobalParams.languageModel?.hour
            rd24H.text = "24 " + GlobalParams.languageModel?.hour

            tvChooseActionButtonText?.text = GlobalParams.languageModel?.choose_action_button
            tvAddPlayerText?.text = GlobalParams.languageModel?.add_new_device
        }

        // Read into a local once, so the null check and the uses below see the same object.
        val languageModelExtras = GlobalParams.languageModelExtras
        if (languageModelExtras != null) {

            // This block runs after the first one, so its strings replace the earlier labels on
            // btnPlaySound, findPlayerPlus and chooseYourDisplayTimeText. If languageModelExtras is
            // null, those views keep the first block's text.
            btnPlaySound.text = languageModelExtras.find_watch
            findPlayerPlus.text = languageModelExtras.find_your_playmaker
            tvLiveSync.text = languageModelExtras.live_sync
            tvSyncHealthInformation.text = languageModelExtras.sync_health_information
            rdSyncHealthInformation.text = languageModelExtras.sync_all_rounds
            tvBluetooth.text = languageModelExtras.bluetooth

            tvWatchFacesButton.text = languageModelExtras.watch_faces
            tvWatchFaceShortcuts.text = languageModelExtras.watch_face_shortcuts
            // If languageModelExtras has no choose_time_display, the label falls back to the first
            // model's string rather than being set to null.
            chooseYourDisplayTimeText.text = languageModelExtras.choose_time_display
                ?: GlobalParams.languageModel?.choose_how_time_is_displayed
            tvChooseMapColor.text = languageModelExtras.choose_map_color
            tvChooseDynamicDisplay.text = languageModelExtras.choose_dynamic_display
        }
    }

    /**
     * Only BOND_NONE acts. It reports a disconnect with value 0, forgets all four cached GATTs and
     * shows the disconnected look. BOND_BONDED and other codes do nothing.
     */
    private fun addBluetoothClassicStateListener() {
        viewerViewModel?.onClassicStateChangeLiveData?.observe(viewLifecycleOwner) { code ->
            when (code) {
                BluetoothDevice.BOND_BONDED -> {

                }

                BluetoothDevice.BOND_NONE -> {
                    // This request is dropped like any other when isManualUiSetUp is set or no
                    // device is selected.
                    onDeviceSettingsChangeToReact("disconnect", 0)
                    mSpeakerBluetoothGatt = null
                    mRingerBluetoothGatt = null
                    mSpeakerGoBluetoothGatt = null
                    mPlayMakerBluetoothGatt = null
                    // The literal is used when no language model is loaded; onBLEDisconnect,
                    // called next, sets the label again with its own fallback.
                    btnDisconnect.text = GlobalParams.languageModel?.connect ?: "Connect"
                    onBLEDisconnect()
                }

            }
        }
    }

    /**
     * After each service discovery, every registered device's GATT is looked up again and the
     * player_p writer is prepared again, and then selectedGatt follows the selected slug. The
     * whole step is skipped while a firmware update slug is set.
     */
    private fun onServiceDiscoveredStateListener() {
        viewerViewModel?.onServiceDiscoveredLiveData?.observe(viewLifecycleOwner) {
            if (GlobalParams.firmwareUpdateSlug != null) return@observe
            GlobalParams.mPlayerPlusDevice?.let {
                mSpeakerBluetoothGatt = it.androidSerialNumber?.let { deviceMacId ->
                    BleProvider.findGattInstance(deviceMacId, 0)
                }
                mSpeakerBluetoothGatt?.let { deviceGatt ->
                    playerPlusBleWrite.initBleServicesAndCharacteristic(deviceGatt)
                }
            }

            GlobalParams.mRingerDevice?.let {
                mRingerBluetoothGatt = it.androidSerialNumber?.let { deviceMacId ->
                    BleProvider.findGattInstance(deviceMacId, 0)
                }
            }

            GlobalParams.mPlayerGoDevice?.let {
                mSpeakerGoBluetoothGatt = it.androidSerialNumber?.let { deviceMacId ->
                    BleProvider.findGattInstance(deviceMacId, 0)
                }
            }

            GlobalParams.mPlayMakerDevice?.let {
                mPlayMakerBluetoothGatt = it.androidSerialNumber?.let { deviceMacId ->
                    BleProvider.findGattInstance(deviceMacId, 0)
                }
            }

            // A selection with no slug, or a slug outside these four, leaves selectedGatt as it
            // was.
            when (selectedDevice?.slug?.let { DeviceSlug.valueOf(it) }) {
                DeviceSlug.player_p -> selectedGatt = mSpeakerBluetoothGatt
                DeviceSlug.ringer -> selectedGatt = mRingerBluetoothGatt
                DeviceSlug.player_go -> selectedGatt = mSpeakerGoBluetoothGatt
                DeviceSlug.playmaker_plus -> selectedGatt = mPlayMakerBluetoothGatt
                else -> {

                }
            }
        }
    }

    private fun addBleConnectionStateListener() {
        // Follows the view lifecycle, so connection changes that happen while the view does not
        // exist are not applied here.
        viewerViewModel?.deviceConnectedLiveData?.observe(viewLifecycleOwner) {
            when (it.status) {
                // Disconnected: forget the cached GATT that matches the device
                0 -> {
                    connectTimeoutJob?.cancel()
                    val gatt: BluetoothGatt = it.gatt
                    val deviceMacId = gatt.device.address
                    if (deviceMacId == mSpeakerBluetoothGatt?.device?.address) mSpeakerBluetoothGatt =
                        null
                    else if (deviceMacId == mRingerBluetoothGatt?.device?.address) mRingerBluetoothGatt =
                        null
                    else if (deviceMacId == mSpeakerGoBluetoothGatt?.device?.address) mSpeakerGoBluetoothGatt =
                        null
                    else if (deviceMacId == mPlayMakerBluetoothGatt?.device?.address) mPlayMakerBluetoothGatt =
                        null

                    // androidSerialNumber is compared with the GATT's MAC address, so the
                    // disconnected look appears only when the selected device is the one that
                    // dropped.
                    if (selectedDevice?.androidSerialNumber == it.gatt.device.address) {
                        onBLEDisconnect()
                    }
                }
                // A new connection is handed to delayBleConnectCallback in lifecycleScope; every
                // other state is ignored.
                BluetoothProfile.STATE_CONNECTED -> {
                    lifecycleScope.launch {
                        delayBleConnectCallback()
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Runs the timeout in lifecycleScope, so it ends with the fragment. The state is 1 after a
     * connect request and 3 after a disconnect request, and the job is kept so the disconnect
     * status can cancel it.
     */
    private fun startConnectionTimeoutJob(
        state: Int
    ) {
        connectTimeoutJob = lifecycleScope.launch {
            TournamentDevicesFragmentConnectionTimeoutJob(state, this@TournamentDevicesFragment).run()
        }
    }

    /**
     * Builds one write request and sets it synchronously on onSettingsWriteObserver. LiveData
     * requires that to happen on the main thread, and every caller here is a view listener or a
     * LiveData observer. Nothing is sent while isManualUiSetUp is true or no device is selected.
     * The key is passed twice, the id becomes an empty string when null, and slug!! throws for a
     * device with no slug.
     */
    internal fun onDeviceSettingsChangeToReact(key: String, value: Int) {
        if (!isManualUiSetUp) {
            selectedDevice?.let {
                viewerViewModel?.onSettingsWriteObserver?.value =
                    DropdownItemDataModel(
                        selectedDevice?._id.orEmpty(),
                        key,
                        value,
                        DeviceSlug.valueOf(selectedDevice?.slug!!),
                        key
                    )

            }
        }
    }

    /**
     * Each request set by onDeviceSettingsChangeToReact starts a
     * TournamentDevicesFragmentSettingChangeAction in lifecycleScope with this fragment. The view
     * model outlives the view, and LiveData gives a newly registered observer the last value set,
     * so a recreated view receives the last request again.
     */
    private fun onSettingChangeObserver() {
        viewerViewModel?.onSettingsWriteObserver?.observe(viewLifecycleOwner) {
            lifecycleScope.launch {
                TournamentDevicesFragmentSettingChangeAction(it, this@TournamentDevicesFragment).run()
            }
        }
    }

    override fun onDestroyView() {
        // onViewCreated registers a new observer each time, so the current one goes with the view.
        characterChangeObserver?.let { viewerViewModel?.onCharacteristicChangedLiveData?.removeObserver(it) }
        characterChangeObserver = null
        super.onDestroyView()
    }

    /**
     * Releases the media player and removes both observers registered with observeForever.
     * characterChangeObserver is normally already null here because onDestroyView cleared it.
     */
    override fun onDestroy() {
        if (this.mediaPlayer != null) {
            mediaPlayer?.stop();
        }

        if (this.mediaPlayer != null) {
            mediaPlayer?.reset()
        }

        if (this.mediaPlayer != null) {
            mediaPlayer?.release()
        }

        if (observer != null) {
            OtaReactModule.updateStatusLiveData.removeObserver(observer!!)
        }

        if (characterChangeObserver != null) {
            viewerViewModel?.onCharacteristicChangedLiveData?.removeObserver(characterChangeObserver!!)
        }
        super.onDestroy()
    }

    // Shows the panel for an unregistered device and highlights the selected slug's box, image and texts.
    private fun setUpDeviceNotRegister(slug: DeviceSlug) {
        // The not-registered panel replaces the device layout. selectedDeviceSlug is updated so
        // btnGetYours opens the store link for this slug.
        layoutDevice?.visibility = View.GONE
        layoutNoDevice?.visibility = View.VISIBLE
        selectedDeviceSlug = slug
        when (slug) {
            DeviceSlug.ringer -> {
                rlPlayer?.setBackgroundResource(R.drawable.box_outline_12)
                clPlayerGo?.setBackgroundResource(R.drawable.box_outline_12)
                rlRinger?.setBackgroundResource(R.drawable.box_fill_12)
                rlPlayMaker?.setBackgroundResource(R.drawable.box_outline_12)

                deviceImage2?.setImageResource(R.drawable.ringer_image)
                deviceText2?.setImageResource(R.drawable.ringer_text)
                // Row text and icon colours change only when courseDetailsModel.isDarkMode is 0 or
                // 2; for any other value they keep their current colours.
                if (GlobalParams.courseDetailsModel.isDarkMode == 0 || GlobalParams.courseDetailsModel.isDarkMode == 2) {
                    tvPlayerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvRingerText?.setTextColor(ctx?.getColor(R.color.c_OD)!!)
                    tvPlayerGoText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvPlayMakerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    ivPlayMaker?.setImageResource(R.drawable.path_plus)
                    ivPlayerPlus?.setImageResource(R.drawable.path_plus)
                    rlPlayerGo?.backgroundTintList =
                        ctx?.getColorStateList(R.color.c_FF)
                    tvGo?.setTextColor(ctx?.getColor(R.color.c_OD)!!)
                }
                deviceDesc2?.text = ctx?.getString(R.string.smart_magnetic_gps_display);
                btnGetYours.text = ctx?.resources?.getString(R.string.get_yours);
            }
            DeviceSlug.player_p -> {
                rlPlayer?.setBackgroundResource(R.drawable.box_fill_12)
                clPlayerGo?.setBackgroundResource(R.drawable.box_outline_12)
                rlRinger?.setBackgroundResource(R.drawable.box_outline_12)
                rlPlayMaker?.setBackgroundResource(R.drawable.box_outline_12)

                deviceImage2?.setImageResource(R.drawable.player_plus_image)
                deviceText2?.setImageResource(R.drawable.player_plus_text)
                if (GlobalParams.courseDetailsModel.isDarkMode == 0 || GlobalParams.courseDetailsModel.isDarkMode == 2) {
                    tvPlayerText?.setTextColor(ctx?.getColor(R.color.c_OD)!!)
                    tvRingerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvPlayerGoText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvPlayMakerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    ivPlayMaker?.setImageResource(R.drawable.path_plus)
                    ivPlayerPlus?.setImageResource(R.drawable.path_plus_black)
                    rlPlayerGo?.backgroundTintList =
                        ctx?.getColorStateList(R.color.c_FF)
                    tvGo?.setTextColor(ctx?.getColor(R.color.c_OD)!!)
                }
                deviceDesc2?.text = ctx?.getString(R.string.smart_magnetic_gps_speaker);
                btnGetYours.text = ctx?.resources?.getString(R.string.get_yours);
            }
            DeviceSlug.player_go -> {
                clPlayerGo?.setBackgroundResource(R.drawable.box_fill_12)
                rlPlayMaker?.setBackgroundResource(R.drawable.box_outline_12)
                rlRinger?.setBackgroundResource(R.drawable.box_outline_12)
                rlPlayer?.setBackgroundResource(R.drawable.box_outline_12)

                deviceImage2?.setImageResource(R.drawable.player_go_image)
                deviceText2?.setImageResource(R.drawable.player_go_text)
                if (GlobalParams.courseDetailsModel.isDarkMode == 0 || GlobalParams.courseDetailsModel.isDarkMode == 2) {
                    tvPlayerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvRingerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvPlayerGoText?.setTextColor(ctx?.getColor(R.color.c_OD)!!)
                    tvPlayMakerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    ivPlayMaker?.setImageResource(R.drawable.path_plus)
                    ivPlayerPlus?.setImageResource(R.drawable.path_plus)
                    rlPlayerGo?.backgroundTintList =
                        ctx?.getColorStateList(R.color.c_OD)
                    tvGo?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                }
                deviceDesc2?.text = ctx?.getString(R.string.smart_magnetic_gps_speaker);
                btnGetYours.text = ctx?.resources?.getString(R.string.get_yours);
            }
            DeviceSlug.playmaker_plus -> {
                clPlayerGo?.setBackgroundResource(R.drawable.box_outline_12)
                rlPlayMaker?.setBackgroundResource(R.drawable.box_fill_12)
                rlRinger?.setBackgroundResource(R.drawable.box_outline_12)
                rlPlayer?.setBackgroundResource(R.drawable.box_outline_12)
                deviceImage2?.setImageResource(R.drawable.ic_playmaker)
                deviceText2?.setImageResource(R.drawable.playmaker_text)
                if (GlobalParams.courseDetailsModel.isDarkMode == 0 || GlobalParams.courseDetailsModel.isDarkMode == 2) {
                    tvPlayerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvRingerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvPlayerGoText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvPlayMakerText?.setTextColor(ctx?.getColor(R.color.c_OD)!!)
                    ivPlayMaker?.setImageResource(R.drawable.path_plus_black)
                    ivPlayerPlus?.setImageResource(R.drawable.path_plus)
                    rlPlayerGo?.backgroundTintList =
                        ctx?.getColorStateList(R.color.c_OD)
                    tvGo?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                }
                deviceDesc2?.text = ctx?.getString(R.string.smart_golf_watch);
                // Only playmaker_plus uses get_yours2 for the button; the other three slugs use
                // get_yours.
                btnGetYours.text = ctx?.resources?.getString(R.string.get_yours2);
            }
            else -> {}
        }
    }

    // Highlights the selected device and shows only the settings sections that apply to it.
    private fun setUpOnDeviceSelectionChange(selectedDevice: DeviceDetailsModel.Device?) {
        // Shows the device layout in place of the not-registered panel.
        layoutDevice?.visibility = View.VISIBLE
        layoutNoDevice?.visibility = View.GONE

        // Throws NullPointerException if the device or its slug is null. After this line the
        // parameter, which hides the field of the same name, is smart-cast to non-null.
        selectedDeviceSlug = selectedDevice?.slug?.let { DeviceSlug.valueOf(it) }!!

        // Shows the stored battery value, for example 76 as 76%, until a live reading replaces it.
        val batteryString = selectedDevice.battery.toString() + "%"
        tvBattery?.text = batteryString

        // isPlayingSound is nullable, and only true restores the stop label; null or false shows
        // the play label.
        if (selectedDevice.isPlayingSound == true) {
            isMusicPlaying = true
            btnPlaySound.text = "Stop Sound"
        } else {
            isMusicPlaying = false
            val playSound = GlobalParams.languageModel?.play_sound ?: "Play Sound"
            btnPlaySound.text = playSound
        }

        // Each branch highlights its row and sets the visibility of every settings section
        // explicitly, so moving from one slug to another does not leave the previous slug's
        // sections showing.
        when (DeviceSlug.valueOf(selectedDevice.slug)) {
            DeviceSlug.player_p -> {
                rlPlayer?.setBackgroundResource(R.drawable.box_fill_12)
                rlRinger?.setBackgroundResource(R.drawable.box_outline_12)
                clPlayerGo?.setBackgroundResource(R.drawable.box_outline_12)
                rlPlayMaker?.setBackgroundResource(R.drawable.box_outline_12)
                deviceText.setImageResource(R.drawable.player_plus_text);
                if (GlobalParams.courseDetailsModel.isDarkMode == 0 || GlobalParams.courseDetailsModel.isDarkMode == 2) {
                    tvPlayerText?.setTextColor(ctx?.getColor(R.color.c_OD)!!)
                    tvRingerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvPlayerGoText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvPlayMakerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    ivPlayMaker?.setImageResource(R.drawable.path_plus);
                    ivPlayerPlus?.setImageResource(R.drawable.path_plus_black)
                    rlPlayerGo?.backgroundTintList = ctx?.getColorStateList(R.color.c_FF);
                    tvGo?.setTextColor(ctx?.getColor(R.color.c_OD)!!)

                }
                findPlayerPlus.text = GlobalParams.languageModel?.find_your_player
                clShotTracking?.visibility = View.GONE
                clChooseYourScoring?.visibility = View.GONE
                clTimeChange?.visibility = View.GONE
                clHazard?.visibility = View.GONE
                clIdleMode?.visibility = View.GONE
                clRoundTimer?.visibility = View.GONE
                chooseYourTimeUpperDivider.visibility = View.GONE
                rlLanguageSpinner?.visibility = View.GONE
                chooseLanguageText.visibility = View.GONE

                clPlaySoundBlock?.visibility = View.VISIBLE;
                clThemeAndLow?.visibility = View.VISIBLE;
                lowPowerUpperDivider?.visibility = View.VISIBLE;
                rgLowPower?.visibility = View.VISIBLE;
                screenBAndLowPowerDivider.visibility = View.VISIBLE;
                lowPowerText.visibility = View.VISIBLE;
                actionTypeUpperDivider?.visibility = View.VISIBLE;
                chooseActionTypeText?.visibility = View.VISIBLE;
                // The announcement-type label uses the string resource when no language model is
                // loaded.
                chooseActionTypeText?.text = GlobalParams.languageModel?.announcement_type
                    ?: getString(R.string.announcement_types);
                rlActionButtonType?.visibility = View.VISIBLE;
                clUnitsAndCenterDistanceOnly?.visibility = View.VISIBLE;
                layoutActionIconHolder?.visibility = View.GONE;
                clCenterOnly?.visibility = View.GONE;
                clLanguageAndTimeFormat?.visibility = View.VISIBLE
                clLanguage?.visibility = View.GONE
                clLiveSync?.visibility = View.GONE
                clScreenBrightness?.visibility = View.GONE
                clDayLight?.visibility = View.GONE
                clSyncHealthInformation.visibility = View.GONE
                clBluetooth.visibility = View.GONE
                clWatchFaces.visibility = View.GONE
                clGender.visibility = View.GONE;
                clWeightHeight.visibility = View.GONE;
                clWatchFaceShortcuts.visibility = View.GONE
                clChooseMapColor.visibility = View.GONE
                clChooseDynamicDisplay.visibility = View.GONE
                rgCenterDistance?.visibility = View.VISIBLE;
                displayDistanceText.visibility = View.VISIBLE;
                unitsAndCenterDistanceDivider.visibility = View.VISIBLE
                clStatusBar?.visibility = View.GONE;
                clScoreDisplay?.visibility = View.GONE;
                clActivityDisplay?.visibility = View.GONE;
                chooseTheme.visibility = View.VISIBLE;
                rlDark?.visibility = View.VISIBLE;
                rlLight?.visibility = View.VISIBLE;
                iconDark?.visibility = View.VISIBLE
                iconLight?.visibility = View.VISIBLE
            }
            DeviceSlug.ringer -> {
                rlPlayer?.setBackgroundResource(R.drawable.box_outline_12)
                rlRinger?.setBackgroundResource(R.drawable.box_fill_12)
                clPlayerGo?.setBackgroundResource(R.drawable.box_outline_12);
                rlPlayMaker?.setBackgroundResource(R.drawable.box_outline_12)
                deviceText.setImageResource(R.drawable.ringer_text);
                if (GlobalParams.courseDetailsModel.isDarkMode == 0 || GlobalParams.courseDetailsModel.isDarkMode == 2) {
                    tvPlayerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvRingerText?.setTextColor(ctx?.getColor(R.color.c_OD)!!)
                    tvPlayerGoText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvPlayMakerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    ivPlayMaker?.setImageResource(R.drawable.path_plus);
                    ivPlayerPlus?.setImageResource(R.drawable.path_plus)
                    rlPlayerGo?.backgroundTintList = ctx?.getColorStateList(R.color.c_FF);
                    tvGo?.setTextColor(ctx?.getColor(R.color.c_OD)!!)
                }
                clPlaySoundBlock?.visibility = View.GONE;
                clThemeAndLow?.visibility = View.VISIBLE;
                lowPowerUpperDivider?.visibility = View.GONE;
                rgLowPower?.visibility = View.GONE;
                screenBAndLowPowerDivider.visibility = View.GONE;
                lowPowerText.visibility = View.GONE;
                actionTypeUpperDivider?.visibility = View.INVISIBLE;
                layoutActionIconHolder?.visibility = View.GONE;
                chooseActionTypeText?.visibility = View.GONE;
                rlActionButtonType?.visibility = View.GONE;
                clRoundTimer?.visibility = View.GONE
                chooseYourTimeUpperDivider.visibility = View.VISIBLE
                rlLanguageSpinner?.visibility = View.VISIBLE
                chooseLanguageText.visibility = View.VISIBLE
                clShotTracking?.visibility = View.VISIBLE
                clChooseYourScoring?.visibility = View.VISIBLE
                clTimeChange?.visibility = View.VISIBLE
                clHazard?.visibility = View.VISIBLE
                clIdleMode?.visibility = View.VISIBLE
                clUnitsAndCenterDistanceOnly?.visibility = View.VISIBLE
                clCenterOnly?.visibility = View.GONE
                clLanguageAndTimeFormat?.visibility = View.VISIBLE
                clLanguage?.visibility = View.GONE
                clLiveSync?.visibility = View.GONE
                clScreenBrightness?.visibility = View.GONE
                clDayLight?.visibility = View.GONE
                clSyncHealthInformation.visibility = View.GONE
                clBluetooth.visibility = View.GONE
                clWatchFaces.visibility = View.GONE
                clGender.visibility = View.GONE;
                clWeightHeight.visibility = View.GONE;
                clWatchFaceShortcuts.visibility = View.GONE
                clChooseMapColor.visibility = View.GONE
                clChooseDynamicDisplay.visibility = View.GONE
                rgCenterDistance?.visibility = View.VISIBLE;
                displayDistanceText.visibility = View.VISIBLE;
                unitsAndCenterDistanceDivider.visibility = View.VISIBLE
                clStatusBar?.visibility = View.GONE;
                clScoreDisplay?.visibility = View.GONE;
                clActivityDisplay?.visibility = View.GONE;
                chooseTheme.visibility = View.VISIBLE;
                rlDark?.visibility = View.VISIBLE;
                rlLight?.visibility = View.VISIBLE
                iconDark?.visibility = View.VISIBLE
                iconLight?.visibility = View.VISIBLE
            }
            DeviceSlug.player_go -> {
                clPlayerGo?.setBackgroundResource(R.drawable.box_fill_12);
                rlRinger?.setBackgroundResource(R.drawable.box_outline_12)
                rlPlayer?.setBackgroundResource(R.drawable.box_outline_12)
                rlPlayMaker?.setBackgroundResource(R.drawable.box_outline_12)
                deviceText.setImageResource(R.drawable.player_go_text)
                if (GlobalParams.courseDetailsModel.isDarkMode == 0 || GlobalParams.courseDetailsModel.isDarkMode == 2) {
                    tvPlayerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvRingerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvPlayerGoText?.setTextColor(ctx?.getColor(R.color.c_OD)!!)
                    tvPlayMakerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    ivPlayMaker?.setImageResource(R.drawable.path_plus);
                    ivPlayerPlus?.setImageResource(R.drawable.path_plus)
                    rlPlayerGo?.backgroundTintList = ctx?.getColorStateList(R.color.c_OD);
                    tvGo?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                }
                findPlayerPlus.text = GlobalParams.languageModel?.find_your_playerGo ?: "Find Your Player Go"
                clShotTracking?.visibility = View.GONE
                clChooseYourScoring?.visibility = View.GONE
                clTimeChange?.visibility = View.GONE
                clHazard?.visibility = View.GONE
                clIdleMode?.visibility = View.GONE
                layoutActionIconHolder?.visibility = View.GONE
                clPlaySoundBlock?.visibility = View.VISIBLE;
                clThemeAndLow?.visibility = View.GONE;
                actionTypeUpperDivider?.visibility = View.VISIBLE;
                chooseActionTypeText?.visibility = View.VISIBLE;
                // player_go labels the type section after its action button: 1 shows the audible
                // label, 2 the celebration label, and any other value keeps the previous text.
                when (selectedDevice.actionButton) {
                    1 -> {
                        chooseActionTypeText?.text = GlobalParams.languageModel?.choose_audible
                            ?: getString(R.string.choose_audible)
                    }
                    2 -> {
                        chooseActionTypeText?.text = GlobalParams.languageModel?.choose_celebration
                            ?: getString(R.string.choose_celebration)
                    }
                    else -> {}
                }
                rlActionButtonType?.visibility = View.VISIBLE;
                clUnitsAndCenterDistanceOnly?.visibility = View.GONE
                clCenterOnly?.visibility = View.GONE
                clLanguageAndTimeFormat?.visibility = View.GONE
                clLanguage?.visibility = View.GONE
                clLiveSync?.visibility = View.GONE
                clScreenBrightness?.visibility = View.GONE
                clDayLight?.visibility = View.GONE
                clSyncHealthInformation.visibility = View.GONE
                clBluetooth.visibility = View.GONE
                clWatchFaces.visibility = View.GONE
                clGender.visibility = View.GONE;
                clWeightHeight.visibility = View.GONE;
                clWatchFaceShortcuts.visibility = View.GONE
                clChooseMapColor.visibility = View.GONE
                clChooseDynamicDisplay.visibility = View.GONE
                rgCenterDistance?.visibility = View.VISIBLE;
                displayDistanceText.visibility = View.VISIBLE;
                unitsAndCenterDistanceDivider.visibility = View.VISIBLE
                clRoundTimer?.visibility = View.GONE
                clStatusBar?.visibility = View.GONE;
                clScoreDisplay?.visibility = View.GONE;
                clActivityDisplay?.visibility = View.GONE;
                chooseTheme.visibility = View.VISIBLE;
                rlDark?.visibility = View.VISIBLE;
                rlLight?.visibility = View.VISIBLE
                iconDark?.visibility = View.VISIBLE
                iconLight?.visibility = View.VISIBLE
            }
            DeviceSlug.playmaker_plus -> {
                clPlayerGo?.setBackgroundResource(R.drawable.box_outline_12);
                rlRinger?.setBackgroundResource(R.drawable.box_outline_12)
                rlPlayer?.setBackgroundResource(R.drawable.box_outline_12)
                rlPlayMaker?.setBackgroundResource(R.drawable.box_fill_12)
                deviceText.setImageResource(R.drawable.player_go_text)
                if (GlobalParams.courseDetailsModel.isDarkMode == 0 || GlobalParams.courseDetailsModel.isDarkMode == 2) {
                    tvPlayerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvRingerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvPlayerGoText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvPlayMakerText?.setTextColor(ctx?.getColor(R.color.c_OD)!!)
                    ivPlayMaker?.setImageResource(R.drawable.path_plus_black);
                    ivPlayerPlus?.setImageResource(R.drawable.path_plus)
                    rlPlayerGo?.backgroundTintList = ctx?.getColorStateList(R.color.c_OD);
                    tvGo?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                }
                // playmaker_plus shows its own language, brightness, daylight, watch-face, gender
                // and weight/height sections, and hides the theme rows and the shared
                // center-distance group.
                layoutActionIconHolder?.visibility = View.VISIBLE;
                clPlaySoundBlock?.visibility = View.GONE;
                clThemeAndLow?.visibility = View.VISIBLE;
                clUnitsAndCenterDistanceOnly?.visibility = View.VISIBLE
                clCenterOnly?.visibility = View.GONE
                clLanguageAndTimeFormat?.visibility = View.VISIBLE
                clLanguage?.visibility = View.VISIBLE
                clScreenBrightness?.visibility = View.VISIBLE
                clDayLight?.visibility = View.VISIBLE
                clLiveSync?.visibility = View.GONE
                clSyncHealthInformation.visibility = View.GONE
                clBluetooth.visibility = View.GONE
                clWatchFaces.visibility = View.VISIBLE
                clGender.visibility = View.VISIBLE;
                clWeightHeight.visibility = View.VISIBLE;
                rlLanguageSpinner?.visibility = View.GONE
                chooseLanguageText.visibility = View.GONE
                chooseYourTimeUpperDivider.visibility = View.GONE
                lowPowerText.visibility = View.GONE
                rgLowPower?.visibility = View.GONE
                screenBAndLowPowerDivider.visibility = View.GONE
                clShotTracking?.visibility = View.GONE
                clChooseYourScoring?.visibility = View.GONE
                clTimeChange?.visibility = View.GONE
                clIdleMode?.visibility = View.GONE
                clHazard?.visibility = View.GONE
                actionTypeUpperDivider?.visibility = View.INVISIBLE;
                chooseActionTypeText?.visibility = View.GONE;
                rlActionButtonType?.visibility = View.GONE;
                clRoundTimer?.visibility = View.GONE
                clWatchFaceShortcuts.visibility = View.GONE
                clChooseMapColor.visibility = View.GONE
                clChooseDynamicDisplay.visibility = View.GONE
                lowPowerUpperDivider?.visibility = View.GONE
                rgCenterDistance?.visibility = View.GONE;
                displayDistanceText.visibility = View.GONE;
                unitsAndCenterDistanceDivider.visibility = View.INVISIBLE
                clStatusBar?.visibility = View.GONE;
                clScoreDisplay?.visibility = View.GONE;
                clActivityDisplay?.visibility = View.GONE;
                chooseTheme.visibility = View.GONE;
                rlDark?.visibility = View.GONE;
                rlLight?.visibility = View.GONE
                iconDark?.visibility = View.GONE
                iconLight?.visibility = View.GONE

                // The watch-face list is rebuilt from the shared playmaker_plus object, and a new
                // adapter is attached each time. Its callback marks only the tapped value as
                // selected, redraws the list and sends playmaker_watchFacesStyle.
                val myUtils = MyUtils()
                val watchFaceItemList = myUtils.getWatchFaceItemList(
                    GlobalParams.mPlayMakerDevice?.watchFacesStyle
                )
                watchFacesList.clear()
                watchFacesList.addAll(watchFaceItemList)
                adapterWatchFace = AdapterWatchFace(watchFacesList) {
                    for (item in watchFacesList) {
                        println("executed----")
                        item.isSelected = if (it == item.value) true else false;
                    }
                    adapterWatchFace?.notifyDataSetChanged()
                    onDeviceSettingsChangeToReact("playmaker_watchFacesStyle", it)
                }
                recViewWatchFaces?.adapter = adapterWatchFace
            }
            else -> {}
        }
    }

    // Updates the popup for OTA status: 2 shows progress, 1 resets the progress view, 0 shows the failure state.
    private fun observeUpdateStatus() {
        // Removes any earlier observer first, so repeated calls leave exactly one registered.
        observer?.let { OtaReactModule.updateStatusLiveData.removeObserver(it) }
        observer = Observer<Pair<Int, Int>> {
            // Events that arrive while no popup is showing are ignored entirely, including the
            // reset of uiChanges.
            if (popUpWindow != null && popUpWindow!!.isShowing) {
                // Status 2 carries a percentage in second. The setup views are hidden only on the
                // first such event, and each event moves the bar and the percent text; for
                // example, (2, 45) shows 45%.
                if (it.first == 2) {
                    if (uiChanges == 0) {
                        uiChanges = 1

                        // A ringer update hides the update button and the warning; any other
                        // update hides the course name and the update button.
                        if (GlobalParams.firmwareUpdateSlug == DeviceSlug.RINGER_FIRMWARE) {
                            pBtnUpdate.visibility = View.GONE
                            llWarning.visibility = View.GONE
                        } else {
                            rlCourseName.visibility = View.GONE
                            pBtnUpdate.visibility = View.GONE
                        }
                        clSeekbar.visibility = View.VISIBLE
                        rlBack.visibility = View.GONE
                        tvDesc1.visibility = View.GONE
                        tvDesc2.visibility = View.GONE
                        llWarning.visibility = View.GONE
                    }

                    progressSeekbar.progress = it.second
                    tvProgressPercent.text = "${it.second}%"
                    return@Observer

                } else if (it.first == 1) {
                    // Status 1 sets the progress view back to its start and makes the next status
                    // 2 event hide the setup views again.
                    uiChanges = 0

                    progressSeekbar.progress = 0

                    clSeekbar.visibility = View.GONE
                    tvDesc1.visibility = View.VISIBLE
                    tvDesc2.visibility = View.VISIBLE

                    rlBack.visibility = View.VISIBLE

                } else if (it.first == 0) {

                    // Status 0 shows the failed state, with the red cross image and the back
                    // button, and sets the latch back to 0.
                    pvDeviceImage.scaleType = ImageView.ScaleType.FIT_CENTER
                    pvDeviceImage.setImageResource(R.drawable.redcross)

                    h1.text = getString(R.string.update)
                    h2.text = getString(R.string.failed)
                    tvDeviceConnection.visibility = View.VISIBLE

                    btnBack.visibility = View.VISIBLE

                    clSeekbar.visibility = View.GONE
                    rlBack.visibility = View.VISIBLE

                    pBtnUpdate.visibility = View.GONE
                    llWarning.visibility = View.GONE
                    tvDesc1.visibility = View.GONE
                    tvDesc2.visibility = View.GONE

                    uiChanges = 0

                }
            }
        }
        OtaReactModule.updateStatusLiveData.observeForever(observer!!)
    }

    /**
     * On each update-available event, the sections of the selected player_p or ringer device are
     * drawn again from the shared object; other slugs ignore it.
     */
    private fun onUpdateAvailable() {
        OtaReactModule.updateAvailableLiveData.observe(
            viewLifecycleOwner
        )
        {
            if (selectedDevice?.slug?.let { it1 -> DeviceSlug.valueOf(it1) } == DeviceSlug.player_p) {
                setUpOnDeviceSelectionChange(GlobalParams.mPlayerPlusDevice)
            } else if (selectedDevice?.slug?.let { it1 -> DeviceSlug.valueOf(it1) } == DeviceSlug.ringer) {
                setUpOnDeviceSelectionChange(GlobalParams.mRingerDevice)
            }
        }
    }

    /**
     * Builds a new units listener and attaches it to rgUnit. Yards sets units 0 and meters sets
     * units 1, together with the deviceUnit text. The ringer sends ringer_units, playmaker_plus
     * sends playmaker_units and then draws again with conversion, and every other slug sends
     * units.
     */
    private fun unitChangeListener() {
        unitChangeListener = null
        unitChangeListener = RadioGroup.OnCheckedChangeListener { _, i ->

            if (i == R.id.rd_yard) {
                selectedDevice?.units = 0
                selectedDevice?.deviceUnit = "yards"
            } else if (i == R.id.rd_mtr) {
                selectedDevice?.units = 1
                selectedDevice?.deviceUnit = "meters"
            }
            if (selectedDevice?.slug?.let { it1 -> DeviceSlug.valueOf(it1) } == DeviceSlug.ringer) {
                onDeviceSettingsChangeToReact(
                    "ringer_units",
                    selectedDevice?.units!!
                )
            } else {
                if (selectedDevice?.slug?.let { it1 -> DeviceSlug.valueOf(it1) } == DeviceSlug.playmaker_plus) {
                    onDeviceSettingsChangeToReact("playmaker_units", selectedDevice?.units!!)
                    // The flag is raised only around this redraw, so setUpUserDevices converts the
                    // stored weight and height to the new unit. setUpUserDevices detaches this
                    // listener before checking rgUnit, so the redraw does not call back into it.
                    isUnitChangedManually = true
                    setUpUserDevices(selectedDevice)
                    isUnitChangedManually = false
                } else {
                    onDeviceSettingsChangeToReact(
                        "units",
                        selectedDevice?.units!!
                    )
                }

            }


        }
         rgUnit?.setOnCheckedChangeListener(unitChangeListener)
    }
}
