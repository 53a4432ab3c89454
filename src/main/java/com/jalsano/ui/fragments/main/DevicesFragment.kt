/*
 * Shows one registered device at a time, fills its controls from that device's model, and turns
 * control changes into setting-write requests. Android calls onCreate, onCreateView and
 * onViewCreated in turn, which run initViewModel, initView and then initDevice. initDevice
 * resolves GATT handles through initBlE, registers observers on the activity-scoped
 * ViewerViewModel, and picks either the settings layout or the purchase layout. Tile taps call
 * setUpOnDeviceSelectionChange to choose the visible sections, then setUpUserDevices to load the
 * values and attach the listeners; each listener stores a number on selectedDevice and passes a
 * key and that number to onDeviceSettingsChangeToReact. BLE reads and notifications arrive through
 * ViewModel LiveData and update the device models held in GlobalParams; when the affected model is
 * the selected one, the screen is filled again. isManualUiSetUp is raised around the programmatic
 * fills, so listeners fired by check() calls do not send writes back.
 */
package com.jalsano.ui.fragments.main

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
import android.media.AudioAttributes
import android.widget.Toast
import androidx.appcompat.content.res.AppCompatResources
import androidx.lifecycle.ViewModelProvider
import coil.Coil
import coil.request.ImageRequest
import com.jalsano.ble.BleProvider
import com.jalsano.utils.startBlinking
import java.io.File
import kotlinx.coroutines.GlobalScope
import coil.load
import java.util.ArrayList
import com.jalsano.utils.toNeededString
import com.jalsano.utils.extractPlaymakerSettings
import com.jalsano.utils.extractRingerSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import android.os.Build
import com.jalsano.ui.ReportProblemActivity
import com.jalsano.ui.custom.SingleClickListener
import com.jalsano.ui.fragments.bottomsheet.EnterWeightHeightFragment
import com.jalsano.ui.fragments.bottomsheet.ItemBottomSheetDialogFragment
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothProfile
import com.jalsano.OtaReactModule
import com.jalsano.utils.MyUtils
import android.view.View.GONE
import android.view.View.VISIBLE

/**
 * Device screen with two states. With at least one registered device it wires the BLE and LiveData
 * listeners and fills the settings UI. Otherwise it shows the "not registered" layout. Both states
 * share the purchase and register buttons.
 *
 * Holds references to the device settings screen's views. Nullable fields may stay null, while
 * every lateinit field must be assigned by initView before anything reads it.
 *
 * Screen for the registered devices. Holds one GATT handle per device type, looked up from
 * BleProvider, and tints its views by connection state.
 *
 * Screen showing the settings of the selected device. The same controls are reused across models,
 * even though each model encodes some settings differently.
 *
 * Settings screen for the selected device. Each field maps to a number whose meaning depends on
 * the device slug, so the same control can send different values and keys for different devices.
 *
 * Fragment whose no-device view highlights one of several device cards and fills in a shared
 * image, text and description for the chosen one.
 *
 * Settings screen for the selected device. setUpOnDeviceSelectionChange decides which sections
 * show, which tile is highlighted and which labels are used for each DeviceSlug.
 */
class DevicesFragment : Fragment() {
    /**
     * Set in onAttach and never cleared. The many ctx!! and ctx?.getColor(...)!! calls throw while
     * it is null, so the color, connect and tile-styling code needs the fragment to be attached.
     */
    private var ctx: Context? = null
    private lateinit var btnGetYours: AppCompatButton
    private lateinit var btnRegister: AppCompatButton
    /**
     * Assigned by reference from the GlobalParams device fields, so when a click listener writes a
     * setting into it, the shared global model changes too. The listeners read this field, not a
     * parameter, which is why tile clicks assign it before calling setUpUserDevices.
     */
    internal var selectedDevice: DeviceDetailsModel.Device? = null

    /**
     * Computed once in onViewCreated from the registered device count. It decides whether
     * initDevice wires the BLE and LiveData observers at all.
     */
    private var isDeviceRegistered: Boolean = false
    /**
     * While true, onDeviceSettingsChangeToReact drops every write. setUpUserDevices and both BLE
     * observers raise it before calling check() or setting isChecked, because those calls fire the
     * same listeners a user tap would. They lower it when done.
     */
    private var isManualUiSetUp: Boolean = false
    private var deviceImage2: ImageView? = null
    private var deviceText2: ShapeableImageView? = null
    /**
     * Read only by the btnGetYours click handler to choose the store link. setUpDeviceNotRegister
     * and setUpOnDeviceSelectionChange keep it current. The default is player_p until one of them
     * runs.
     */
    private var selectedDeviceSlug: DeviceSlug = DeviceSlug.player_p
    private var layoutNoDevice: ConstraintLayout? = null
    private var clAddDevice: ConstraintLayout? = null
    private var ivDeviceImage: ShapeableImageView? = null
    private lateinit var deviceText: ShapeableImageView
    private lateinit var deviceDescText: TextView
    private var deviceDesc2: TextView? = null
    private lateinit var serialNoText: TextView
    private lateinit var osVersion: TextView
    private lateinit var tvDeviceConnection: TextView
    private var layoutDevice: LinearLayout? = null
    private lateinit var pvDeviceImage: ShapeableImageView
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
    private lateinit var clSyncHealthInformation: ConstraintLayout
    private var clShotTracking: ConstraintLayout? = null
    private var clPlaySoundBlock: ConstraintLayout? = null
    private lateinit var clChooseDynamicDisplay: ConstraintLayout
    private lateinit var tvChooseDynamicDisplay: TextView
    private var clAutoDisplayScore: ConstraintLayout? = null
    private var rgAutoDisplayScore: RadioGroup? = null
    lateinit var btnPlaySound: AppCompatButton
    lateinit var btnDisconnect: AppCompatButton

    internal var isUnitInMeter: Boolean = false

    private var actionButtonTypeSpinnerIcon: ImageView? = null
    private var actionButtonSpinnerIcon: ImageView? = null
    private var languageSpinnerIcon: ImageView? = null
    private lateinit var lowPowerText: TextView
    private lateinit  var darkModeText: TextView
    private lateinit var lightModeText: TextView

    internal var actionTypeUpperDivider: View? = null

    private var rlLanguageSpinner: RelativeLayout? = null
    private var rlLanguageSpinnerPlayMaker: RelativeLayout? = null
    private lateinit  var chooseYourDisplayTimeText: TextView
    internal var chooseActionTypeText: TextView? = null
    private lateinit  var chooseTheme: TextView
    private lateinit  var displayDistanceText: TextView
    /**
     * OTA status observer. It is registered with observeForever, so no lifecycle removes it.
     * observeUpdateStatus removes the previous instance before adding a new one, and onDestroy
     * removes the last one.
     */
    private var observer: Observer<Pair<Int, Int>>? = null

    private lateinit var tvProgressPercent: TextView
    private lateinit var progressSeekbar: SeekBar
    private lateinit var clSeekbar: ConstraintLayout
    private lateinit var chooseLanguageText: TextView
    internal var tvLanguage: TextView? = null
    private var clScreenBrightness: ConstraintLayout? = null
    private var clStatusBar: ConstraintLayout? = null
    private var clHazard: ConstraintLayout? = null
    private var clEqMode: ConstraintLayout? = null
    private var clRoundTimer: ConstraintLayout? = null
    private var clActivityDisplay: ConstraintLayout? = null
    private var clScoreDisplay: ConstraintLayout? = null

    private lateinit var clWatchFaceShortcuts: ConstraintLayout
    private var rgWatchFaceShotCut: RadioGroup? = null
    private var clDynamicAudioIncrease: ConstraintLayout? = null
    private lateinit var clWatchFaces: ConstraintLayout
    private var clChooseYourScoring: ConstraintLayout? = null
    private var rdScoringOff: RadioButton? = null
    private var rdScoringSimple: RadioButton? = null
    private var rdScoringAdvance: RadioButton? = null
    internal var tvLanguagePlaymaker: TextView? = null
    private lateinit  var chooseYourTimeUpperDivider: View
    private lateinit var screenBAndLowPowerDivider: View
    private lateinit var clGender: ConstraintLayout
    private lateinit var clWeightHeight: ConstraintLayout
    private lateinit var clWeight: ConstraintLayout
    private lateinit var clHeight: ConstraintLayout

    /**
     * A single writer shared by the Player Plus and Player Plus 2 handles. initBlE and the
     * service-discovery observer both initialize it, and readFirmwareVersion uses it for whichever
     * handle selectedGatt holds.
     */
    internal var playerPlusBleWrite = PlayerPlusBleWrite()
    private var playerPlus2BleWrite = PlayerPlus2BleWrite()

    private lateinit var tvLiveSync: TextView
    private lateinit var rgLiveSync: RadioGroup
    private var rgClubSuggestions: RadioGroup? = null
    private var clLanguage: ConstraintLayout? = null
    private lateinit var tvSyncHealthInformation: TextView
    private lateinit var rdSyncHealthInformation: AppCompatButton

    private lateinit var rdMtr: RadioButton
    private lateinit var rdYds: RadioButton
    private lateinit var clBluetooth: ConstraintLayout
    private lateinit var rgBluetooth: RadioGroup
    private lateinit var tvBluetooth: TextView
    private lateinit var h1: TextView
    private lateinit var h2: TextView

    private var ivPlayerImage: ImageView? = null
    private var tvAddPlayerText: TextView? = null
    private lateinit var tvReportBug: TextView
    private lateinit var tvLearnMore: TextView
    private lateinit  var rdPast250: RadioButton
    private lateinit  var rdAlways: RadioButton
    private lateinit var rlCourseName: RelativeLayout
    private var clThemeAndLow: ConstraintLayout? = null
    private lateinit var unitsAndCenterDistanceDivider: View
    private var clUnitsAndCenterDistanceOnly: ConstraintLayout? = null
    private var rgUnit: RadioGroup? = null
    private var tvHowMuchVolume: TextView? = null
    internal lateinit var tvHeight: TextView
    private var tvHeightTitle: TextView? = null
    private var rlDark: RelativeLayout? = null
    private var ivDark: ImageView? = null
    private var iconDark: ImageView? = null
    private lateinit  var rdNever: RadioButton
    private var tvWeightTitle: TextView? = null
    private var rlLight: RelativeLayout? = null
    private var ivLight: ImageView? = null
    private var iconLight: ImageView? = null
    private var rdVolume2: RadioButton? = null
    private var rdVolume4: RadioButton? = null
    private lateinit  var rdOff: RadioButton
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
    private lateinit var findPlayerPlus: TextView
    private lateinit var tvDesc1: TextView
    private lateinit var tvDesc2: TextView
    private var recViewWatchFaces: RecyclerView? = null
    private var adapterWatchFace: AdapterWatchFace? = null
    /**
     * A one-shot latch for the OTA progress layout. 0 means the progress views have not been
     * swapped in for the current run yet, and 1 means they have. Statuses 1 and 0 reset it to 0.
     */
    private var uiChanges: Int = 0
    private lateinit var rlNotification: RelativeLayout
    private var rdVolume8: RadioButton? = null
    private var layoutActionIconHolder: LinearLayout? = null
    private lateinit var pBtnUpdate: AppCompatButton
    private var clUpdate: ConstraintLayout? = null
    private lateinit var llWarning: LinearLayoutCompat
    private lateinit var tvWatchFacesButton: TextView
    private var tvBattery2: TextView? = null
    private var tvBattery: TextView? = null
    private lateinit var tvWatchFaceShortcuts: TextView

    // Dropdown list
    private var actionButtonList = ArrayList<DropdownItemDataModel>()
    /**
     * The three dropdown lists are rebuilt by addDataToActionButtonList for the selected device.
     * These same list objects are passed to ItemBottomSheetDialogFragment.newInstance and scanned
     * by setUpUserDevices to mark the item that matches the stored value.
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
    /**
     * Owned by this fragment. The play-sound button toggles it, initMediaPlayer replaces it, and
     * onDestroy stops, resets and releases it.
     */
    internal var mediaPlayer: MediaPlayer? = null
    private lateinit  var chooseUnit: TextView
    /**
     * Set true after the user changes PlayMaker units on this screen, and reset to false when
     * PlayMaker settings arrive from the device.
     */
    private var isUnitChangedManually: Boolean = false
    private lateinit var rlBT: RelativeLayout
    private var tvIdleMode: TextView? = null
    private var rlBatteryBackground: RelativeLayout? = null
    private var rgDynamicAudioIncrease: RadioGroup? = null
    private var rlPlayerGo: RelativeLayout? = null
    private var clPlayerGo: ConstraintLayout? = null
    private var tvChooseCourScoring: TextView? = null
    private var rgChooseMapColor: RadioGroup? = null
    private lateinit var tvChooseMapColor: TextView
    private var rlPlayMaker: RelativeLayout? = null
    private var rlRinger: RelativeLayout? = null
    private lateinit var rlBack: RelativeLayout
    private var rgTimeFormat: RadioGroup? = null
    private lateinit var rd24H: RadioButton
    private lateinit var rd12H: RadioButton
    private var rlPlayer2: RelativeLayout? = null
    private var rlPlayer: RelativeLayout? = null
    private var rgDayLight: RadioGroup? = null
    private lateinit  var rdOn: RadioButton
    private lateinit var clChooseMapColor: ConstraintLayout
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
    private lateinit var rdGenderFemale: RadioButton
    private lateinit var rdGenderMale: RadioButton
    internal lateinit var tvWeight: TextView
    private lateinit var rdGenderRatherNotSay: RadioButton
    private var tvDst: TextView? = null
    private var rgDST: RadioGroup? = null
    private lateinit var btnBack: TextView
    private lateinit var btnUpdate: AppCompatButton

    // BLE services/read/write
    private var mSpeakerGoBluetoothGatt: BluetoothGatt? = null
    /**
     * Each handle is looked up by the model's androidSerialNumber through
     * BleProvider.findGattInstance. Null means no connection was found or a disconnect event
     * cleared it. setUpUserDevices picks connected or disconnected styling from the handle that
     * matches the selected slug.
     */
    private var mRingerBluetoothGatt: BluetoothGatt? = null
    private var mPlayMakerBluetoothGatt: BluetoothGatt? = null
    private var mPlayerPlusGatt: BluetoothGatt? = null
    /**
     * Player Plus handle. It is also the first value of selectedGatt in initBlE.
     */
    internal var mSpeakerBluetoothGatt: BluetoothGatt? = null
    /**
     * Handle used for the serial, firmware and mode read chain. It is set in initBlE to the Player
     * Plus handle and re-chosen by slug on service discovery. Tile taps do not change it.
     */
    private var selectedGatt: BluetoothGatt? = null
    /**
     * Started after a connect or disconnect request from btnDisconnect, and cancelled when a
     * STATE_DISCONNECTED event arrives.
     */
    internal var connectTimeoutJob: Job? = null
    /**
     * Null until a tile is tapped. True only after the PlayMaker tile, false after the Ringer,
     * Player Plus, Player Plus 2 and Player Go tiles.
     */
    private var checkForPlaymaker: Boolean? = null
    /**
     * Flipped only by onBLEConnect and onBLEDisconnect. btnDisconnect reads it to decide between
     * disconnecting and connecting.
     */
    private var isConnected: Boolean = false

    private lateinit var updateIndicatorView: View
    private var updateOsVersionText: TextView? = null

    /**
     * Kept so the observeForever registration can be removed again, both before re-registering and
     * in onDestroy.
     */
    private var characterChangeObserver: Observer<BleDeviceReadModel>? = null
    /**
     * Rebuilt by unitChangeListener. setUpUserDevices detaches it from rgUnit before setting the
     * stored unit.
     */
    private var unitChangeListener: RadioGroup.OnCheckedChangeListener? = null

    /**
     * Shared with the host activity because it is obtained through
     * ViewModelProvider(requireActivity()). It stays null if no activity was present in onCreate,
     * and then every viewerViewModel?. call in this class does nothing.
     */
    private var viewerViewModel: ViewerViewModel? = null
    /**
     * observeUpdateStatus acts only while this is non-null and showing.
     */
    private var popUpWindow: PopupWindow? = null

    override fun onAttach(context: Context) {
        // The context is stored before super.onAttach, so it is available from onCreate onward.
        ctx = context
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate. By this point the activity is attached, so requireActivity
        // inside initViewModel does not throw.
        initViewModel()
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching to container, as the Fragment contract requires. initView
        // then binds every field before onViewCreated, whose initDevice reads the lateinit views.
        val view = inflater.inflate(R.layout.fragment_devices, container, false)
        initView(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A null details model or a null device list counts as zero devices. Example: devices with
        // 2 entries gives true, and null gives false.
        isDeviceRegistered = (GlobalParams.deviceDetailsModel?.devices?.size ?: 0) > 0
        initDevice()
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * The call order matters. initBlE assigns the GATT handles and selectedDevice before anything
     * reads them. setUpLanguage sets the texts before the fills. The observers are registered
     * before the ringer read below, so its result has a listener when it completes.
     */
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
            // Only a selected Player Plus is filled here, and initBlE has already run
            // setUpOnDeviceSelectionChange for it. Any other slug, or a null selectedDevice, falls
            // back to the purchase layout for player_p. An unknown slug string makes
            // DeviceSlug.valueOf throw IllegalArgumentException.
            when (selectedDevice?.slug?.let { DeviceSlug.valueOf(it) }) {
                DeviceSlug.player_p -> {
                    setUpUserDevices(selectedDevice)
                    selectedDevice?.let { setUpOnDeviceSelectionChange(it) }
                }

                else -> {
                    setUpDeviceNotRegister(DeviceSlug.player_p)
                }
            }
            // Starts the ringer settings read off the main thread. The result comes back through
            // onCharacteristicReadCompleteLiveData into the ringer branch of
            // onReadCompleteListener. Without a ringer handle, nothing is read.
            lifecycleScope.launch(Dispatchers.IO) {
                mRingerBluetoothGatt?.let { gatt ->
                    RingerBleWrite.readRingerSettings(gatt)
                }
            }

        } else {
            setUpDeviceNotRegister(DeviceSlug.player_p)
        }
        // These three run in both states, so the purchase buttons, the device tiles and the
        // profile-driven tile visibility work even with no device registered.
        setUpNoDevice()
        onClicksDeviceSelection()
        onProfileChangeListener()
    }

    private fun setUpNoDevice() {
        // Opens the store page for selectedDeviceSlug with ACTION_VIEW. player_p2 and any other
        // slug do nothing, and so does a null URL or a null ctx. If no app on the phone can handle
        // the link, startActivity throws ActivityNotFoundException.
        btnGetYours.setOnClickListener {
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
            // postValue can be called from any thread. The registration dialog itself is shown by
            // whatever observes onShowRegisterDialog.
            viewerViewModel?.onShowRegisterDialog?.postValue(true)
        }
    }

    private fun onProfileChangeListener() {
        viewerViewModel?.profileSetUpLiveData?.observe(viewLifecycleOwner) {
            // The Player Go card is hidden only when no Player Go is registered and the course
            // flag is false. A registered Player Go stays visible whatever the flag says.
            if (GlobalParams.mPlayerGoDevice == null && !GlobalParams.courseDetailsModel.isPlayerGoVisible) {
                clPlayerGo?.visibility = View.GONE
            } else {
                clPlayerGo?.visibility = View.VISIBLE
            }
            // Shows or hides the PlayMaker tile on every profile update, based on the profile's
            // enable_playmaker_plus flag.
            if (it.data.enable_playmaker_plus) {
                rlPlayMaker?.visibility = View.VISIBLE
            } else {
                rlPlayMaker?.visibility = View.GONE
            }
        }
    }

    // function for adding data to the list
    private fun addDataToActionButtonList() {
        // All three lists are cleared first, so switching devices never mixes entries from two
        // models. A null selectedDevice leaves all three empty, and a null result from StringUtils
        // leaves that one list empty.
        actionButtonList.clear()
        actionTypeList.clear()
        languageList.clear()
        selectedDevice?.let { StringUtils().getActionButtonList(it)?.let { it1 -> actionButtonList.addAll(it1) } }
        selectedDevice?.let { StringUtils().getActionButtonTypeList(it)?.let { it1 -> actionTypeList.addAll(it1) } }
        selectedDevice?.let { StringUtils().getLanguageList(it)?.let { it1 -> languageList.addAll(it1) } }
    }

    // Binds the layout's views to their fields.
    private fun initView(view: View?) {
        // The nullable fields tolerate a null view and ids absent from the layout, because
        // findViewById returns null for them and every later use goes through ?.
        layoutDevice = view?.findViewById(R.id.layout_player)
        layoutNoDevice = view?.findViewById(R.id.cl_no_device)
        ivLight = view?.findViewById(R.id.iv_light_mode)
        ivDark = view?.findViewById(R.id.iv_dark_mode)
        rlDark = view?.findViewById(R.id.rl_dark)
        rlLight = view?.findViewById(R.id.rl_light)
        ivDeviceImage=view?.findViewById(R.id.device_image)
        clShotTracking=view?.findViewById(R.id.cl_shot_tracking)
        clChooseYourScoring=view?.findViewById(R.id.cl_choose_your_scoring)
        clStatusBar=view?.findViewById(R.id.cl_status_bar)
        clScoreDisplay=view?.findViewById(R.id.cl_score_display)
        clActivityDisplay=view?.findViewById(R.id.cl_activity_display)
        rlLanguageSpinner=view?.findViewById(R.id.rl_language_spinner)
        rlLanguageSpinnerPlayMaker=view?.findViewById(R.id.rl_language_spinner_playmaker)
        tvLanguage=view?.findViewById(R.id.tv_language)
        tvLanguagePlaymaker=view?.findViewById(R.id.tv_language_playmaker)
        languageSpinnerIcon=view?.findViewById(R.id.language_spinner_icon)
        layoutActionIconHolder=view?.findViewById(R.id.layout_action_icon_holder)
        imgChooseAcBtn=view?.findViewById(R.id.img_choose_ac_btn)
        rlActionButtonSpinner=view?.findViewById(R.id.rl_action_button)
        tvActionButton=view?.findViewById(R.id.tv_action_button)
        actionButtonSpinnerIcon=view?.findViewById(R.id.action_button_spinner_icon)
        rlActionButtonType=view?.findViewById(R.id.rl_action_button_type)
        tvActionButtonType=view?.findViewById(R.id.tv_action_button_type)
        actionButtonTypeSpinnerIcon=view?.findViewById(R.id.action_button_type_spinner_icon)
        // The !! throws if view is null. Kotlin then treats view as non-null, so the lookups that
        // follow call view.findViewById directly and assign into lateinit and nullable fields
        // alike.
        deviceDescText = view?.findViewById(R.id.tv_device_desc)!!
        deviceText =
            view.findViewById(R.id.device_text)!!
        serialNoText = view.findViewById(R.id.tv_serial_no)
        osVersion = view.findViewById(R.id.tv_os_version)
        updateOsVersionText = view.findViewById(R.id.tv_device_update_desc)
        btnUpdate = view.findViewById(R.id.btn_update)
        findPlayerPlus = view.findViewById(R.id.tv_find_your_player)!!
        btnPlaySound = view.findViewById(R.id.btn_play_sound)
        chooseTheme = view.findViewById(R.id.choose_color_text)!!
        darkModeText = view.findViewById(R.id.tv_dark_mode)!!
        lightModeText = view.findViewById(R.id.tv_light_mode)!!
        lowPowerText = view.findViewById(R.id.low_power_mode_text)!!
        rdOn = view.findViewById(R.id.rd_low_power_on)!!
        rdOff = view.findViewById(R.id.rd_low_power_off)!!
        chooseUnit = view.findViewById(R.id.choose_your_unit_text)!!
        rdYds = view.findViewById(R.id.rd_yard)
        rdMtr = view.findViewById(R.id.rd_mtr)
        displayDistanceText = view.findViewById(R.id.display_distance_text)!!
        rdPast250 = view.findViewById(R.id.rd_past_250)!!
        rdAlways = view.findViewById(R.id.rd_always)
        rdNever = view.findViewById(R.id.rd_never)!!
        chooseYourDisplayTimeText = view.findViewById(R.id.choose_how_time_text)!!
        tvChooseMapColor = view.findViewById(R.id.tv_choose_map_color)
        tvChooseDynamicDisplay = view.findViewById(R.id.tv_choose_dynamic_display)

        chooseLanguageText = view.findViewById(R.id.choose_language_text)!!
        rd12H = view.findViewById(R.id.rd_12h)!!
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
        clDeviceSelectionSection=view.findViewById(R.id.cl_1)
        rlRinger=view.findViewById(R.id.rl_ringer)
        rlPlayer=view.findViewById(R.id.rl_player)
        rlPlayer2=view.findViewById(R.id.rl_player_2)
        clAddDevice=view.findViewById(R.id.cl_add_device)
        chooseYourTimeUpperDivider=view.findViewById(R.id.view_divider3)
        unitsAndCenterDistanceDivider=view.findViewById(R.id.view_divider2)
        screenBAndLowPowerDivider=view.findViewById(R.id.dvdr_scrn_b_nd_lw_pwr_mde)
        ivPlayerImage=view.findViewById(R.id.iv_player_image)
        ivRingerImage=view.findViewById(R.id.iv_ringer_image)
        tvPlayerText=view.findViewById(R.id.tv_player_text)
        tvRingerText=view.findViewById(R.id.tv_ringer_text)
        ivPlayerPlus=view.findViewById(R.id.iv_player_plus)
        btnRegister=view.findViewById(R.id.btn_register)
        lowPowerUpperDivider=view.findViewById(R.id.view_divider)
        actionTypeUpperDivider=view.findViewById(R.id.view_divider4)
        clThemeAndLow=view.findViewById(R.id.cl_theme_and_low_power)
        clUnitsAndCenterDistanceOnly=view.findViewById(R.id.cl_units_and_center_distance_only)
        clCenterOnly=view.findViewById(R.id.cl_center_only)
        clLanguageAndTimeFormat=view.findViewById(R.id.cl_language_and_time_format)
        clLanguage=view.findViewById(R.id.cl_language)
        clLiveSync=view.findViewById(R.id.cl_live_sync)
        clScreenBrightness=view.findViewById(R.id.cl_screen_brightness)
        clDayLight=view.findViewById(R.id.cl_day_light)
        clPlaySoundBlock=view.findViewById(R.id.cl_play_sound_block)
        clUpdate=view.findViewById(R.id.cl_update)
        deviceImage2=view.findViewById(R.id.device_image2)
        deviceText2=view.findViewById(R.id.player_text2)
        deviceDesc2=view.findViewById(R.id.tv_device_desc2)
        clPlayerGo=view.findViewById(R.id.cl_player_go)
        tvPlayerGoText=view.findViewById(R.id.tv_player_go_text)
        rlPlayerGo=view.findViewById(R.id.rl_player_go)
        tvGo=view.findViewById(R.id.tv_go)
        ivPlayerGo=view.findViewById(R.id.iv_player_go_image)
        chooseActionTypeText=view.findViewById(R.id.choose_action_button_type)
        tvChooseActionButtonText=view.findViewById(R.id.choose_action_button)
        tvAddPlayerText=view.findViewById(R.id.text_add_player)
        seekbarBrightness=view.findViewById(R.id.seekbar_brightness)
        recViewWatchFaces=view.findViewById(R.id.recViewWatchFaces)
        clRoundTimer=view.findViewById(R.id.cl_round_timer)
        rgWatchFaceShotCut=view.findViewById(R.id.rg_watch_face_shortcuts)
        rgChooseMapColor=view.findViewById(R.id.rg_choose_map_color)
        rgChooseDynamicDisplay=view.findViewById(R.id.rg_choose_dynamic_display)
        rgDayLight=view.findViewById(R.id.rg_day_light)
        rlPlayMaker=view.findViewById(R.id.rl_play_maker)
        tvPlayMakerText=view.findViewById(R.id.tv_play_maker_text)
        ivPlayMaker=view.findViewById(R.id.iv_play_maker)
        tvLiveSync=view.findViewById(R.id.tv_live_sync)
        tvSyncHealthInformation=view.findViewById(R.id.tv_sync_health_information)
        tvBluetooth=view.findViewById(R.id.tv_bluetooth)
        tvChooseCourScoring=view.findViewById(R.id.tv_choose_your_scoring)
        tvDst=view.findViewById(R.id.tv_dst)
        tvIdleMode=view.findViewById(R.id.tv_idle_mode)
        tvHazardScreen=view.findViewById(R.id.tv_hazard_screen)
        tvWatchFacesButton=view.findViewById(R.id.tv_watch_faces_button)
        tvScoreDisplay=view.findViewById(R.id.tv_score_display)
        tvStatusBar=view.findViewById(R.id.tv_status_bar)
        tvActivityDisplay=view.findViewById(R.id.tv_activity_display)
        tvRoundTimer=view.findViewById(R.id.tv_round_timer)
        tvWatchFaceShortcuts=view.findViewById(R.id.tv_watch_face_shortcuts)
        clWatchFaceShortcuts=view.findViewById(R.id.cl_watch_face_shortcuts)
        clChooseMapColor=view.findViewById(R.id.cl_choose_map_color)
        clChooseDynamicDisplay=view.findViewById(R.id.cl_choose_dynamic_display)
        tvBattery2=view.findViewById(R.id.tv_battery2)
        rdSyncHealthInformation=view.findViewById(R.id.rd_sync_health_information)
        rgLiveSync=view.findViewById(R.id.rg_live_sync)
        rgBluetooth=view.findViewById(R.id.rg_bluetooth)
        clSyncHealthInformation=view.findViewById(R.id.cl_sync_health_information)
        clBluetooth=view.findViewById(R.id.cl_bluetooth)
        clWatchFaces=view.findViewById(R.id.cl_watch_faces)
        ivPlayerText2=view.findViewById(R.id.iv_player_text_2)
        clAutoDisplayScore=view.findViewById(R.id.cl_auto_display_score)
        rgAutoDisplayScore=view.findViewById(R.id.rg_auto_display_score)
        clDynamicAudioIncrease=view.findViewById(R.id.cl_dynamic_audio_increase)
        rgDynamicAudioIncrease=view.findViewById(R.id.rg_dynamic_audio_increase)
        rdVolume2=view.findViewById(R.id.volume_2)
        rdVolume4=view.findViewById(R.id.volume_4)
        rdVolume6=view.findViewById(R.id.volume_6)
        rdVolume8=view.findViewById(R.id.volume_8)
        clEqMode=view.findViewById(R.id.cl_eq_mode)
        tvHowMuchVolume=view.findViewById(R.id.tv_how_much_volume)
        clVolume=view.findViewById(R.id.cl_volume)
        rgClubSuggestions=view.findViewById(R.id.rg_club_suggestions)
        clGender=view.findViewById(R.id.cl_gender)
        clWeightHeight=view.findViewById(R.id.cl_weight_height)
        clWeight=view.findViewById(R.id.cl_weight)
        clHeight=view.findViewById(R.id.cl_height)
        tvWeight=view.findViewById(R.id.tv_weight)
        tvWeightTitle=view.findViewById(R.id.tv_weight_title)
        tvHeight=view.findViewById(R.id.tv_height)
        tvHeightTitle=view.findViewById(R.id.tv_height_title)
        rdGenderMale=view.findViewById(R.id.rd_gender_male)
        rdGenderFemale=view.findViewById(R.id.rd_gender_female)
        rdGenderRatherNotSay=view.findViewById(R.id.rd_gender_rather_not_say)

    }

    private fun initBlE() {
        // When BleProvider has not been initialized, no handles are looked up, every handle keeps
        // its current value, and only the disconnected styling is applied.
        if (BleProvider.isInitialized()) {

            GlobalParams.mPlayerPlusDevice?.let {
                val deviceAddress = it.androidSerialNumber
                // The Bluetooth address stored in androidSerialNumber is the lookup key. A null
                // address leaves the handle null.
                mSpeakerBluetoothGatt = deviceAddress?.let { it1 ->
                    BleProvider.findGattInstance(
                        it1, 0
                    )
                }
                // selectedGatt starts as the Player Plus handle. readFirmwareVersion uses it after
                // the serial number has been read.
                selectedGatt = mSpeakerBluetoothGatt
                // Loads the model's image into its tile through Coil, with a crossfade, on Coil's
                // own dispatcher.
                ivPlayerImage?.apply {
                    val imageProvider = it.image
                    val imageLoader = Coil.imageLoader(context)
                    val request = ImageRequest.Builder(context)
                        .data(imageProvider)
                        .target(this)
                    request.crossfade(true)
                    imageLoader.enqueue(request.build())
                }
                // The write helper's services and characteristics are set up only when a handle
                // was found.
                mSpeakerBluetoothGatt?.let { bluetoothGatt ->
                    playerPlusBleWrite.initBleServicesAndCharacteristic(bluetoothGatt)
                }

            }
            GlobalParams.mRingerDevice?.let {
                val deviceAddress = it.androidSerialNumber
                mRingerBluetoothGatt = deviceAddress?.let { it1 ->
                    BleProvider.findGattInstance(
                        it1, 0
                    )
                }
                ivRingerImage?.apply {
                    val imageProvider = it.image
                    val imageLoader = Coil.imageLoader(context)
                    val request = ImageRequest.Builder(context)
                        .data(imageProvider)
                        .target(this)
                    request.crossfade(true)
                    imageLoader.enqueue(request.build())
                }
            }
            GlobalParams.mPlayerGoDevice?.let {
                val deviceAddress = it.androidSerialNumber
                mSpeakerGoBluetoothGatt = deviceAddress?.let { it1 ->
                    BleProvider.findGattInstance(
                        it1, 0
                    )
                }
                ivPlayerGo?.apply {
                    val imageProvider = it.image
                    val imageLoader = Coil.imageLoader(context)
                    val request = ImageRequest.Builder(context)
                        .data(imageProvider)
                        .target(this)
                    request.crossfade(true)
                    imageLoader.enqueue(request.build())
                }

            }
            GlobalParams.mPlayMakerDevice?.let {
                val deviceAddress = it.androidSerialNumber
                mPlayMakerBluetoothGatt = deviceAddress?.let { it1 ->
                    BleProvider.findGattInstance(
                        it1, 0
                    )
                }
            }
            GlobalParams.mPlayerPlus2Device?.let {
                val deviceAddress = it.androidSerialNumber
                mPlayerPlusGatt = deviceAddress?.let { it1 -> BleProvider.findGattInstance(it1, 0) }
                // Player Plus 2 targets the same ivPlayerImage tile as Player Plus. When both are
                // registered, both requests are enqueued for that one ImageView.
                ivPlayerImage?.apply {
                    val imageProvider = it.image
                    val imageLoader = Coil.imageLoader(this.context)
                    val request = ImageRequest.Builder(this.context)
                        .data(imageProvider)
                        .target(this)
                    request.crossfade(true)
                    imageLoader.enqueue(request.build())
                }
                // The Player Plus 2 handle initializes both writers, so the shared Player Plus
                // writer and the Player Plus 2 writer can both address this device.
                mPlayerPlusGatt?.let { bluetoothGatt ->
                    playerPlusBleWrite.initBleServicesAndCharacteristic(bluetoothGatt)
                    playerPlus2BleWrite.initBleServicesAndCharacteristic(bluetoothGatt)
                }
            }
            // Connected styling is applied as soon as the provider is initialized, even if none of
            // the handles above was found. setUpUserDevices later corrects it per model.
            onBLEConnect()
        } else {
            onBLEDisconnect()
        }
        when {
            // Player Plus is preferred as the initial selection. Without one, the purchase layout
            // for player_p is shown, even if other models are registered.
            GlobalParams.mPlayerPlusDevice != null -> {
                selectedDevice = GlobalParams.mPlayerPlusDevice
                selectedDevice?.let {
                    setUpOnDeviceSelectionChange(
                            it
                    )
                }
            }
            else -> {
                setUpDeviceNotRegister(DeviceSlug.player_p)
            }
        }
    }

    private fun initMediaPlayer(fileName: String) {
        // Looks the sound file up by name in the app cache directory. If ctx is null, the parent
        // is null and the name is taken as a relative path. When no file exists, nothing happens,
        // although the caller has already switched the button label.
        val file = File(ctx?.cacheDir, fileName)
        if (file.exists()) {
            // The previous player is released on the main thread. The field is then replaced by
            // a new instance once it is prepared.
            mediaPlayer?.release()
            mediaPlayer = null
            // prepare() below is synchronous and blocks until the file is ready, so the
            // setup runs off the main thread.
            GlobalScope.launch(Dispatchers.IO) {
                val player = MediaPlayer()
                player.setDataSource(file.absolutePath)
                player.setAudioAttributes(
                    AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()
                )
                player.prepare()
                // Looping keeps the sound going until the play-sound button stops it or a PlayerGo
                // single-press notification calls stopSoundPlayback.
                player.isLooping = true
                // The field is published and playback starts on the main thread, where the button
                // handler reads and stops mediaPlayer.
                withContext(Dispatchers.Main) {
                    mediaPlayer = player
                    player.start()
                }
            }
        }
    }

    fun onBLEConnect() {
        // The button stays usable in both states. Its label and isConnected tell btnDisconnect
        // which action the next tap performs.
        btnDisconnect.isClickable = true
        btnDisconnect.isEnabled = true
        btnDisconnect.text = GlobalParams.languageModel?.disconnect
        rlBT.backgroundTintList = AppCompatResources.getColorStateList(ctx!!, R.color.blue2)
        // A pending firmware update turns the notification badge red. The blinking indicator is
        // shown only for a PlayMaker. When no update is flagged, the indicator's visibility is
        // left as it was.
        if ((selectedDevice != null) && selectedDevice!!.firmwareUpdate == true) {
            rlNotification.backgroundTintList =
                AppCompatResources.getColorStateList(ctx!!, R.color.red)
            val deviceType = selectedDevice?.slug?.let { DeviceSlug.valueOf(it) }
            if(deviceType  == DeviceSlug.playmaker_plus){
                updateIndicatorView.visibility = View.VISIBLE
                updateIndicatorView.startBlinking()
            } else {
                updateIndicatorView.visibility = View.GONE
            }
        } else {
            rlNotification.backgroundTintList = AppCompatResources.getColorStateList(ctx!!, R.color.black)
        }
        // The battery badge is shown green on connect until a battery read or notification
        // recolors it by its thresholds.
        rlBatteryBackground?.backgroundTintList = AppCompatResources.getColorStateList(ctx!!, R.color.green)
        tvBattery?.setTextColor(ctx?.getColor(R.color.green)!!)
        isConnected = true
    }

    fun onBLEDisconnect() {
        btnDisconnect.isClickable = true
        btnDisconnect.isEnabled = true
        btnDisconnect.text =
            GlobalParams.languageModel?.connect ?: resources.getString(R.string.connect)
        rlBT.backgroundTintList = AppCompatResources.getColorStateList(ctx!!, R.color.black)
        rlNotification.backgroundTintList = AppCompatResources.getColorStateList(ctx!!, R.color.black)
        rlBatteryBackground?.backgroundTintList = AppCompatResources.getColorStateList(ctx!!, R.color.black)
        tvBattery?.setTextColor(ctx?.getColor(R.color.black)!!)
        // The battery text is reset to 0% so a stale reading does not stay on screen while
        // disconnected.
        tvBattery?.text = "0%"
        isConnected = false
    }

    private fun initViewModel() {
        if (activity != null) {
            // Activity scope lets this fragment share onSettingsWriteObserver,
            // onShowRegisterDialog and the BLE LiveData with other parts of the same activity.
            viewerViewModel =
                ViewModelProvider(requireActivity()).get(ViewerViewModel::class.java)
        } else {
            Toast.makeText(ctx, "Null Activity", Toast.LENGTH_SHORT).show()
        }
    }

    // Fills the screen controls from the selected device's settings.
    private fun setUpUserDevices(selectedDevice: DeviceDetailsModel.Device?) {
        // A null device changes nothing. isManualUiSetUp is raised for the whole fill, so every
        // check() call below reaches the listeners without producing a write.
        selectedDevice?.let {
            isManualUiSetUp = true
            addDataToActionButtonList()
            // A null slug goes to the else branch, and an unknown slug string makes
            // DeviceSlug.valueOf throw. Each branch decodes the numbers by that model's own
            // encoding.
            when (it.slug?.let { it1 -> DeviceSlug.valueOf(it1) }) {
                DeviceSlug.player_p -> {
                    // Player models store 1 for dark and 0 for light. Any other value leaves both
                    // radio images as they were.
                    when (it.theme) {
                        0 -> {
                            // Select the second radio button (Light)
                            ivDark?.setImageResource(R.drawable.radio_btn)
                            ivLight?.setImageResource(R.drawable.radio_btn_selected)
                        }

                        1 -> {
                            // Select the first radio button (Dark)
                            ivDark?.setImageResource(R.drawable.radio_btn_selected)
                            ivLight?.setImageResource(R.drawable.radio_btn)
                        }
                    }
                    // Player Plus stores 0 for 24-hour and 1 for 12-hour, the reverse of the
                    // ringer. The rgTimeFormat listener writes the same numbers back.
                    when (it.timeFormat) {
                        0 -> {
                            rgTimeFormat?.check(R.id.rd_24h) // Select 24-hour
                        }

                        1 -> {
                            rgTimeFormat?.check(R.id.rd_12h) // Select 12-hour
                        }
                    }
                    // The player encoding is Past 250 = 0, Always = 1, Never = 2, the same numbers
                    // the non-ringer branch of the rgCenterDistance listener sends.
                    when (it.centerDistance) {
                        0 -> {
                            rgCenterDistance?.check(R.id.rd_past_250) // Select Past 250
                        }

                        1 -> {
                            rgCenterDistance?.check(R.id.rd_always) // Select Always
                        }

                        2 -> {
                            rgCenterDistance?.check(R.id.rd_never) // Select Never
                        }
                    }
                    deviceText.setImageResource(R.drawable.player_plus_text)
                    // The connection styling follows this model's own handle. For example, if the
                    // Ringer is connected but Player Plus is not, selecting Player Plus shows the
                    // disconnected state.
                    if (mSpeakerBluetoothGatt == null) {
                        onBLEDisconnect()
                    } else {
                        onBLEConnect()
                    }
                }

                DeviceSlug.player_p2 -> {
                    // Player Plus 2 uses exactly the Player Plus encoding. Only the label image
                    // and the handle checked, mPlayerPlusGatt, differ.
                    when (it.theme) {
                        0 -> {
                            // Select the second radio button (Light)
                            ivDark?.setImageResource(R.drawable.radio_btn)
                            ivLight?.setImageResource(R.drawable.radio_btn_selected)
                        }

                        1 -> {
                            // Select the first radio button (Dark)
                            ivDark?.setImageResource(R.drawable.radio_btn_selected)
                            ivLight?.setImageResource(R.drawable.radio_btn)
                        }
                    }
                    when (it.timeFormat) {
                        0 -> {
                            rgTimeFormat?.check(R.id.rd_24h) // Select 24-hour
                        }

                        1 -> {
                            rgTimeFormat?.check(R.id.rd_12h) // Select 12-hour
                        }
                    }
                    when (it.centerDistance) {
                        0 -> {
                            rgCenterDistance?.check(R.id.rd_past_250) // Select Past 250
                        }

                        1 -> {
                            rgCenterDistance?.check(R.id.rd_always) // Select Always
                        }

                        2 -> {
                            rgCenterDistance?.check(R.id.rd_never) // Select Never
                        }
                    }
                    deviceText.setImageResource(R.drawable.player_plus_2_text)
                    if (mPlayerPlusGatt == null) {
                        onBLEDisconnect()
                    } else {
                        onBLEConnect()
                    }
                }

                DeviceSlug.playmaker_plus -> {
                    // PlayMaker reverses the theme: 0 is dark and 1 is light. This matches the
                    // playmaker_theme values sent by the theme click listeners.
                    when (it.theme) {
                        0 -> {
                            // Select the first radio button (Dark)
                            ivDark?.setImageResource(R.drawable.radio_btn_selected)
                            ivLight?.setImageResource(R.drawable.radio_btn)
                        }

                        1 -> {
                            // Select the second radio button (Light)
                            ivDark?.setImageResource(R.drawable.radio_btn)
                            ivLight?.setImageResource(R.drawable.radio_btn_selected)
                        }
                    }
                    // PlayMaker keeps its clock in displayedTime, with 0 for 12-hour and 1 for
                    // 24-hour. This is the field the rgTimeFormat listener writes for it.
                    when (it.displayedTime) {
                        0 -> {
                            rgTimeFormat?.check(R.id.rd_12h) // Select 12-hour
                        }

                        1 -> {
                            rgTimeFormat?.check(R.id.rd_24h) // Select 24-hour
                        }
                    }
                    // PlayMaker has its own radio group, encoded Never = 0, Past 250 = 1, Always =
                    // 2, matching rgCenterDistancePlayMaker's listener.
                    when (it.centerDistance) {
                        0 -> {
                            rgCenterDistancePlayMaker?.check(R.id.rd_never_playmaker) // Select Never
                        }

                        1 -> {
                            rgCenterDistancePlayMaker?.check(R.id.rd_past_250_playmaker) // Select Past 250
                        }

                        2 -> {
                            rgCenterDistancePlayMaker?.check(R.id.rd_always_playmaker) // Select Always
                        }
                    }
                    when (it.shortcuts) {
                        0 -> {
                            rgWatchFaceShotCut?.check(R.id.rd_watch_face_shortcuts_off) // Select Off
                        }

                        1 -> {
                            rgWatchFaceShotCut?.check(R.id.rd_watch_face_shortcuts_on) // Select On
                        }
                    }
                    // rgBluetooth is lateinit, so it is called without ?. and must have been bound
                    // by initView.
                    when (it.bluetooth) {
                        0 -> {
                            rgBluetooth.check(R.id.rd_bluetooth_off) // Select Off
                        }

                        1 -> {
                            rgBluetooth.check(R.id.rd_bluetooth_on) // Select On
                        }
                    }
                    when (it.mapColor) {
                        0 -> {
                            rgChooseMapColor?.check(R.id.rd_choose_map_color_dark) // Select Dark
                        }

                        1 -> {
                            rgChooseMapColor?.check(R.id.rd_choose_map_color_light) // Select Light
                        }
                    }
                    when (it.dynamicDisplay) {
                        0 -> {
                            rgChooseDynamicDisplay?.check(R.id.rd_choose_dynamic_display_off) // Select Off
                        }

                        1 -> {
                            rgChooseDynamicDisplay?.check(R.id.rd_choose_dynamic_display_on) // Select On
                        }
                    }
                    deviceText.setImageResource(R.drawable.playmaker_text)
                    if (mPlayMakerBluetoothGatt == null) {
                        onBLEDisconnect()
                    } else {
                        onBLEConnect()
                    }
                }

                DeviceSlug.ringer -> {
                    // The ringer uses the same theme numbers as PlayMaker, 0 for dark and 1 for
                    // light.
                    when (it.theme) {
                        0 -> {
                            // Select the first radio button (Dark)
                            ivDark?.setImageResource(R.drawable.radio_btn_selected)
                            ivLight?.setImageResource(R.drawable.radio_btn)
                        }

                        1 -> {
                            // Select the second radio button (Light)
                            ivDark?.setImageResource(R.drawable.radio_btn)
                            ivLight?.setImageResource(R.drawable.radio_btn_selected)
                        }
                    }
                    // The ringer uses 0 for 12-hour and 1 for 24-hour.
                    when (it.timeFormat) {
                        0 -> {
                            rgTimeFormat?.check(R.id.rd_12h) // Select 12-hour
                        }

                        1 -> {
                            rgTimeFormat?.check(R.id.rd_24h) // Select 24-hour
                        }
                    }
                    // The ringer's center distance shares the player radio group, but with the
                    // ringer encoding: Never = 0, Past 250 = 1, Always = 2. The ringer branch of
                    // rgCenterDistance sends the same numbers.
                    when (it.centerDistance) {
                        0 -> {
                            rgCenterDistance?.check(R.id.rd_never) // Select Never
                        }

                        1 -> {
                            rgCenterDistance?.check(R.id.rd_past_250) // Select Past 250
                        }

                        2 -> {
                            rgCenterDistance?.check(R.id.rd_always) // Select Always
                        }
                    }
                    deviceText.setImageResource(R.drawable.ringer_text)
                    if (mRingerBluetoothGatt == null) {
                        onBLEDisconnect()
                    } else {
                        onBLEConnect()
                    }
                }

                DeviceSlug.player_go -> {
                    // Player Go only gets its label and connection styling here. Its other
                    // controls keep whatever state the previous device left, apart from the shared
                    // settings set below.
                    deviceText.setImageResource(R.drawable.player_go_text)
                    if (mSpeakerGoBluetoothGatt == null) {
                        onBLEDisconnect()
                    } else {
                        onBLEConnect()
                    }
                }

                else -> {}
            }
            // The remaining fills run for every model. Fields the model lacks simply match no
            // when-branch and leave their controls unchanged.
            deviceDescText.text = selectedDevice.subTitle
            serialNoText.text =
                GlobalParams.languageModel?.serial_number + " " + selectedDevice.serialNumber
            osVersion.text =
                GlobalParams.languageModel?.player_os_version + " " + selectedDevice.osVersion
            // Coil loads the image URL with a crossfade and falls back to the app icon if loading
            // fails.
            ivDeviceImage?.load(selectedDevice.image) {
                crossfade(true)
                error(R.drawable.jalsano_icon_svg)
            }
            selectedDevice.actionButton?.let {
                // The first item whose value equals the stored code is marked and shown, then the
                // loop stops. When no item matches, the label and icon keep the previous device's
                // text.
                for (item in actionButtonList) {
                    if (it == item.value) {
                        item.isSelected = true
                        tvActionButton?.text = item.name
                        val imageRes: Int? = item.icon
                        imageRes?.let { imgChooseAcBtn?.setImageResource(it) }
                        break
                    }
                }
            }
            selectedDevice.announcementType?.let {
                // The announcement type is matched against actionTypeList in the same way, setting
                // only the label text.
                for (item in actionTypeList) {
                    if (it == item.value) {
                        item.isSelected = true
                        tvActionButtonType?.text = item.name
                        break
                    }
                }
            }
            selectedDevice.language?.let {
                // Both language labels are written, because the model decides which of the two
                // spinners setUpOnDeviceSelectionChange shows.
                for (item in languageList) {
                    if (it == item.value) {
                        item.isSelected = true
                        tvLanguagePlaymaker?.text = item.name
                        tvLanguage?.text = item.name
                        break
                    }
                }
            }
            // Low power uses 0 for off and 1 for on for every model.
            when (it.lowPowerMode) {
                0 -> {
                    rgLowPower?.check(R.id.rd_low_power_off)
                }

                1 -> {
                    rgLowPower?.check(R.id.rd_low_power_on)
                }
            }
            // The unit listener is removed before the stored unit is set. For a PlayMaker that
            // listener calls setUpUserDevices again, which would check the unit again and recurse.
            // unitChangeListener re-attaches it at the end.
            rgUnit?.setOnCheckedChangeListener(null)
            // Units are 0 for yards and 1 for meters, matching what unitChangeListener writes.
            when (it.units) {
                0 -> {
                    rgUnit?.check(R.id.rd_yard)
                }

                1 -> {
                    rgUnit?.check(R.id.rd_mtr)
                }
            }
            // Scoring uses three separate RadioButtons, so all three are set explicitly. 0 is
            // simple, 1 is advanced, 2 is off.
            when (it.scoringMode) {
                0 -> {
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
            // Shot tracking, time change, idle mode, hazards and auto score display each use 0 for
            // off or standard and 1 for on or DST.
            when (it.shotTrackingMode) {
                0 -> {
                    rgShotTrack?.check(R.id.rd_shot_track_off) // Select Off
                }

                1 -> {
                    rgShotTrack?.check(R.id.rd_shot_track_on) // Select On
                }
            }
            when (it.timeChange) {
                0 -> {
                    rgDST?.check(R.id.rd_standard) // Select Off
                }

                1 -> {
                    rgDST?.check(R.id.rd_dst) // Select On
                }
            }
            when (it.idleMode) {
                0 -> {
                    rgIdle?.check(R.id.rd_idle_mode_off)
                }

                1 -> {
                    rgIdle?.check(R.id.rd_idle_mode_on)
                }
            }
            when (it.hazards) {
                0 -> {
                    rgHazardScreen?.check(R.id.rd_hazard_off)
                }

                1 -> {
                    rgHazardScreen?.check(R.id.rd_hazard_on)
                }
            }
            when (it.scoredisplay) {
                0 -> {
                    rgAutoDisplayScore?.check(R.id.rd_auto_display_score_off)
                }

                1 -> {
                    rgAutoDisplayScore?.check(R.id.rd_auto_display_score_on)
                }
            }
            // Dynamic audio also shows or hides the volume title and volume row, the same way its
            // listener does.
            when (it.dynamic_audio) {
                0 -> {
                    rgDynamicAudioIncrease?.check(R.id.rd_dynamic_audio_increase_off)
                    tvHowMuchVolume?.visibility = View.GONE
                    clVolume?.visibility = View.GONE
                }

                1 -> {
                    rgDynamicAudioIncrease?.check(R.id.rd_dynamic_audio_increase_on)
                    tvHowMuchVolume?.visibility = View.VISIBLE
                    clVolume?.visibility = View.VISIBLE
                }
            }
            // The stored value is the volume level itself: 2, 4, 6 or 8 selects the matching
            // button. Any other value leaves the buttons unchanged.
            when (it.dynamic_volume) {
                2 -> {
                    rdVolume2?.isChecked = true
                    rdVolume4?.isChecked = false
                    rdVolume6?.isChecked = false
                    rdVolume8?.isChecked = false
                }

                4 -> {
                    rdVolume2?.isChecked = false
                    rdVolume4?.isChecked = true
                    rdVolume6?.isChecked = false
                    rdVolume8?.isChecked = false
                }

                6 -> {
                    rdVolume2?.isChecked = false
                    rdVolume4?.isChecked = false
                    rdVolume6?.isChecked = true
                    rdVolume8?.isChecked = false
                }

                8 -> {
                    rdVolume2?.isChecked = false
                    rdVolume4?.isChecked = false
                    rdVolume6?.isChecked = false
                    rdVolume8?.isChecked = true
                }
            }
            // Listeners are attached again on every fill. Each set...Listener call replaces the
            // previous listener, so they never stack. The flag is lowered only after the unit
            // listener is back.
            onClicks()
            unitChangeListener()
            isManualUiSetUp = false
        }
    }

    private fun onReadCompleteListener(){

        // The read results form a chain: serial number, then firmware, then low power, then LED
        // mode. Each step starts only after the previous result arrives, which keeps one GATT read
        // in flight at a time. The UUID constants are lowercased for comparison, so the reported
        // uuid must be lowercase to match.
        viewerViewModel?.onCharacteristicReadCompleteLiveData?.observe(viewLifecycleOwner) {
            isManualUiSetUp = true
            // Shows the serial number as the localized prefix, a space and the decoded value, then
            // starts the firmware read.
            if (it.uuid == PlayerPlusBleWrite.SerialNoReadCharacterUUID.lowercase()) {
                serialNoText.text = "${GlobalParams.languageModel?.serial_number} ${it.value.toNeededString()}"
                readFirmwareVersion()
            } else if (it.uuid == PlayerPlusBleWrite.FirmwareReadCharacterUUID.lowercase()) {
                osVersion.text = "${GlobalParams.languageModel?.player_os_version} ${it.value.toNeededString()}"
                // This launches in a new Main-dispatcher scope, not lifecycleScope, so the next
                // read request is not cancelled with the view.
                CoroutineScope(Dispatchers.Main).launch {
                    requestLowPowerModeRead()
                }
            }else if (it.uuid == PlayerPlusBleWrite.DeviceBatteryReadCharacterUUID.lowercase()){
                // The first byte is the battery percent, printed as a signed decimal. For example,
                // 57 shows as 57%.
                val battery = "${it.value[0]}%"
                tvBattery?.text = battery

                // Thresholds are 21 and above green, 11 to 20 yellow, 10 and below red. For
                // example, 15 is yellow. Bytes compare as signed values, so only raw values 0 to
                // 127 keep their meaning.
                if (it.value[0] > 20) {
                    rlBatteryBackground?.backgroundTintList =
                        AppCompatResources.getColorStateList(ctx!!, R.color.green)
                    tvBattery?.setTextColor(ctx?.getColor(R.color.green)!!)
                } else if (it.value[0] in 11..20) {
                    rlBatteryBackground?.backgroundTintList =
                        AppCompatResources.getColorStateList(ctx!!, R.color.yellow)
                    tvBattery?.setTextColor(ctx?.getColor(R.color.yellow)!!)
                } else if (it.value[0] <= 10){
                    rlBatteryBackground?.backgroundTintList =
                        AppCompatResources.getColorStateList(ctx!!, R.color.red)
                    tvBattery?.setTextColor(ctx?.getColor(R.color.red)!!)
                }
            }else if (it.uuid == PlayerPlusBleWrite.DeviceModeChangeWriteCharacterUUID.lowercase()){
                // The mode byte uses the player encoding: 0 selects the light image and 1 the dark
                // one. Any other byte leaves both images unchanged.
                when(it.value[0]){
                    0.toByte() -> {
                        ivDark?.setImageResource(R.drawable.radio_btn)
                        ivLight?.setImageResource(R.drawable.radio_btn_selected)
                    }
                    1.toByte() -> {
                        ivLight?.setImageResource(R.drawable.radio_btn)
                        ivDark?.setImageResource(R.drawable.radio_btn_selected)
                    }
                }
            }else if (it.uuid == PlayerPlusBleWrite.LowPowerModeWriteCharacterUUID.lowercase()){
                // After the low-power state is shown, the LED mode read is requested as the last
                // link of the chain.
                when(it.value[0]){
                    0.toByte() -> {
                        rgLowPower?.check(R.id.rd_low_power_off)
                    }
                    1.toByte() -> {
                        rgLowPower?.check(R.id.rd_low_power_on)
                    }
                }
                CoroutineScope(Dispatchers.Main).launch {
                    requestLedModeRead()
                }
            }else if(it.uuid == RingerBleWrite.RingerSettingsCharacterUUID.lowercase()){
                // Ringer settings characteristic
                extractRingerSettings(it.value)
            }
            // The flag is lowered after each event. A nested setUpUserDevices call from the ringer
            // branch will already have lowered it.
            isManualUiSetUp = false
        }
    }

    private fun readFirmwareVersion(){
        // The read targets selectedGatt. With no handle, nothing is requested and the chain stops
        // at the serial number.
        CoroutineScope(Dispatchers.IO).launch {
            selectedGatt?.let { playerPlusBleWrite.readFirmwareVersion(it) }
        }
    }

    private fun onCharacterChangeListener() {
        // observeForever keeps notifications coming while the view is stopped. Removing the
        // previous observer first means calling this again still leaves exactly one registered.
        characterChangeObserver?.let { viewerViewModel?.onCharacteristicChangedLiveData?.removeObserver(it) }
        characterChangeObserver = Observer {
            isManualUiSetUp = true
            if (it.uuid == PlayerPlusBleWrite.SerialNoReadCharacterUUID.lowercase()) {

            } else if (it.uuid == PlayerPlusBleWrite.FirmwareReadCharacterUUID.lowercase()) {

            } else if (it.uuid == PlayerPlusBleWrite.DeviceBatteryReadCharacterUUID.lowercase()) {
                // Notifications arrive for every connected device. The on-screen battery changes
                // only when the sender's name matches the selected peripheral.
                if (selectedDevice?.peripheralName == it.deviceName) {
                    val bPercentage = it.value[0]
                    val showBatteryPercentage = "$bPercentage%"
                    if (bPercentage > 20) {
                        rlBatteryBackground?.backgroundTintList =
                            AppCompatResources.getColorStateList(ctx!!, R.color.green)
                        tvBattery?.setTextColor(ctx?.getColor(R.color.green)!!)
                    } else if (bPercentage in 11..20) {
                        rlBatteryBackground?.backgroundTintList =
                            AppCompatResources.getColorStateList(ctx!!, R.color.yellow)
                        tvBattery?.setTextColor(ctx?.getColor(R.color.yellow)!!)
                    } else if (bPercentage <= 10) {
                        rlBatteryBackground?.backgroundTintList =
                            AppCompatResources.getColorStateList(ctx!!, R.color.red)
                        tvBattery?.setTextColor(ctx?.getColor(R.color.red)!!)
                    }
                    tvBattery?.text = showBatteryPercentage.toString()
                }

                // The percentage is also stored on the matching global model by address, so
                // setUpOnDeviceSelectionChange shows the last known value when the user switches
                // tiles. Only Player Plus, Ringer and Player Plus 2 are updated, and the first
                // address match wins.
                if (it.address == GlobalParams.Companion.mPlayerPlusDevice?.androidSerialNumber)
                    GlobalParams.Companion.mPlayerPlusDevice?.battery = it.value[0].toInt()
                else if (it.address == GlobalParams.Companion.mRingerDevice?.androidSerialNumber)
                    GlobalParams.Companion.mRingerDevice?.battery = it.value[0].toInt()
                else if (it.address == GlobalParams.Companion.mPlayerPlus2Device?.androidSerialNumber)
                    GlobalParams.Companion.mPlayerPlus2Device?.battery = it.value[0].toInt()
            } else if (it.uuid == PlayerPlusBleWrite.DeviceModeChangeWriteCharacterUUID.lowercase()) {
                // The radio images are redrawn only for the two player models, because they use
                // the encoding where 0 is light and 1 is dark.
                if (selectedDevice?.slug?.let { slug -> DeviceSlug.valueOf(slug) } == DeviceSlug.player_p ||
                    selectedDevice?.slug?.let { slug -> DeviceSlug.valueOf(slug) } == DeviceSlug.player_p2
                ) {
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
                // The theme byte is stored on whichever player model sent it, matched by address.
                if (it.address == GlobalParams.Companion.mPlayerPlusDevice?.androidSerialNumber)
                    GlobalParams.Companion.mPlayerPlusDevice?.theme = it.value[0].toInt()
                else if (it.address == GlobalParams.Companion.mPlayerPlus2Device?.androidSerialNumber)
                    GlobalParams.Companion.mPlayerPlus2Device?.theme = it.value[0].toInt()
            } else if (it.uuid == PlayerPlusBleWrite.LowPowerModeWriteCharacterUUID.lowercase()) {
                // The low-power notification sets the radio group for any selected model. It runs
                // inside the isManualUiSetUp window, so no write is echoed.
                when (it.value[0]) {
                    0x00.toByte() -> {
                        rgLowPower?.check(R.id.rd_low_power_off)
                    }

                    0x01.toByte() -> {
                        rgLowPower?.check(R.id.rd_low_power_on)
                    }
                }
            } else if (it.uuid == PlayerPlusBleWrite.DisplayModeWriteCharacterUUID.lowercase()) {
                // The display-mode notification redraws the theme images only when Player Plus is
                // selected, using the same 0 = light, 1 = dark encoding.
                if (selectedDevice?.slug?.let { slug -> DeviceSlug.valueOf(slug) } == DeviceSlug.player_p) {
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
                GlobalParams.Companion.mPlayerPlusDevice?.theme = it.value[0].toInt()
            } else if (it.uuid == PlayerPlusBleWrite.LowPowerModeWriteCharacterUUID.lowercase()) {
                when (it.value[0]) {
                    0x00.toByte() -> {
                        rgLowPower?.check(R.id.rd_low_power_off)
                    }

                    0x01.toByte() -> {
                        rgLowPower?.check(R.id.rd_low_power_on)
                    }
                }
            } else if (it.uuid == RingerBleWrite.RingerSettingsCharacterUUID.lowercase()) {
                // Ringer settings notifications go through the same decoder as the ringer read
                // result.
                extractRingerSettings(it.value)
            } else if (it.uuid == PlayerGoBleWrite.SinglePressCharacterUUID.lowercase()) {
                // Only a first byte of 0x00 stops the sound and rebuilds the device UI, and it does so
                // inside a coroutine tied to this fragment's lifecycle.
                if (it.value[0] == 0x00.toByte()) {
                    lifecycleScope.launch {
                        stopSoundPlayback()
                        setUpUserDevices(selectedDevice)
                    }
                }
            } else if (it.uuid == PlayMakerBleReadNWrite.SETTINGS_CHARACTER_UUID.lowercase()) {
                // PlayMaker settings notifications update the global PlayMaker model, and the
                // screen too if PlayMaker is selected.
                extractPlaymakerSettings(it.value)
            }

            isManualUiSetUp = false
        }
        // The !! is sound here because the observer was assigned just above.
        viewerViewModel?.onCharacteristicChangedLiveData?.observeForever(
            characterChangeObserver!!
        )
    }

    /** Applies ringer settings read from the device **/
    private fun extractRingerSettings(it: ByteArray) {
        // The decoder returns null when it cannot produce a model, and then nothing changes.
        // Otherwise twelve fields are copied into the global Ringer model.
        it.extractRingerSettings()?.let { model ->
            GlobalParams.Companion.mRingerDevice?.theme = model.theme
            GlobalParams.Companion.mRingerDevice?.units = model.units
            GlobalParams.Companion.mRingerDevice?.actionButton = model.actionButton
            GlobalParams.Companion.mRingerDevice?.language = model.language
            GlobalParams.Companion.mRingerDevice?.centerDistance = model.centerDistance
            GlobalParams.Companion.mRingerDevice?.shotTrackingMode = model.shotTrackingMode
            GlobalParams.Companion.mRingerDevice?.scoringMode = model.scoringMode
            GlobalParams.Companion.mRingerDevice?.timeChange = model.timeChange
            GlobalParams.Companion.mRingerDevice?.timeFormat = model.timeFormat
            GlobalParams.Companion.mRingerDevice?.screenBrightness = model.screenBrightness
            GlobalParams.Companion.mRingerDevice?.idleMode = model.idleMode
            GlobalParams.Companion.mRingerDevice?.hazards = model.hazards

            /** show those settings if this device is as pre-selected device */
            if (selectedDevice?.slug?.let { slug -> DeviceSlug.valueOf(slug) } == DeviceSlug.ringer) {
                // selectedDevice is pointed at the updated global model before the fill, because
                // setUpUserDevices and its listeners read the field. These calls happen inside an
                // observer's isManualUiSetUp window, so the fill sends nothing back.
                selectedDevice = GlobalParams.Companion.mRingerDevice
                setUpUserDevices(selectedDevice)
            }
        }
    }

    private fun extractPlaymakerSettings(bytes: ByteArray) {
        // also runs the block on the decoded model and copies eighteen of its fields into the
        // global PlayMaker model.
        bytes.extractPlaymakerSettings().also {
            val playMaker = it
            GlobalParams.Companion.mPlayMakerDevice?.theme = playMaker.theme
            GlobalParams.Companion.mPlayMakerDevice?.daylight = playMaker.daylight
            GlobalParams.Companion.mPlayMakerDevice?.language = playMaker.language
            GlobalParams.Companion.mPlayMakerDevice?.screenBrightness = playMaker.screenBrightness
            GlobalParams.Companion.mPlayMakerDevice?.bluetooth = playMaker.bluetooth
            GlobalParams.Companion.mPlayMakerDevice?.shortcuts = playMaker.shortcuts
            GlobalParams.Companion.mPlayMakerDevice?.displayedTime = playMaker.displayedTime
            GlobalParams.Companion.mPlayMakerDevice?.watchFacesStyle = playMaker.watchFacesStyle
            GlobalParams.Companion.mPlayMakerDevice?.actionButton = playMaker.actionButton
            GlobalParams.Companion.mPlayMakerDevice?.mapColor = playMaker.mapColor
            GlobalParams.Companion.mPlayMakerDevice?.units = playMaker.units
            GlobalParams.Companion.mPlayMakerDevice?.centerDistance = playMaker.centerDistance
            GlobalParams.Companion.mPlayMakerDevice?.dynamicDisplay = playMaker.dynamicDisplay
            GlobalParams.Companion.mPlayMakerDevice?.activityUnits = playMaker.activityUnits
            GlobalParams.Companion.mPlayMakerDevice?.activityDisplay = playMaker.activityDisplay
            GlobalParams.Companion.mPlayMakerDevice?.weight = playMaker.weight
            GlobalParams.Companion.mPlayMakerDevice?.height = playMaker.height
            GlobalParams.Companion.mPlayMakerDevice?.gender = playMaker.gender
        }

        // The screen is refilled only when PlayMaker is the selected device. isUnitChangedManually
        // is cleared because the units now come from the device.
        if (selectedDevice?.slug?.let { slug -> DeviceSlug.valueOf(slug) } == DeviceSlug.playmaker_plus) {
            selectedDevice = GlobalParams.Companion.mPlayMakerDevice
            isUnitChangedManually = false
            setUpUserDevices(selectedDevice)
        }
    }

    private fun onClicksDeviceSelection() {
        // Each tile follows the same steps: set checkForPlaymaker, look the model's handle up
        // again, select the model, show its sections, then fill its values. An unregistered model
        // gets the purchase layout for its own slug instead.
        rlRinger?.setOnClickListener {
            checkForPlaymaker = false
            if (GlobalParams.mRingerDevice != null) {
                mRingerBluetoothGatt =
                    GlobalParams.mRingerDevice?.androidSerialNumber?.let {
                        BleProvider.findGattInstance(
                            it,
                            0
                        )
                    }
                selectedDevice = GlobalParams.mRingerDevice

                // setUpOnDeviceSelectionChange runs first, to pick sections, battery text and
                // sound label. setUpUserDevices then fills the values and attaches listeners that
                // act on the selectedDevice just assigned.
                selectedDevice?.let { setUpOnDeviceSelectionChange(it) }
                setUpUserDevices(GlobalParams.mRingerDevice)
            } else {
                setUpDeviceNotRegister(DeviceSlug.ringer)
            }
        }

        rlPlayMaker?.setOnClickListener {
            checkForPlaymaker = true
            // The Elvis fallback runs only when no PlayMaker is registered. The let block returns
            // Unit, which is never null.
            GlobalParams.mPlayMakerDevice?.let { device ->
                mPlayMakerBluetoothGatt =
                    device.androidSerialNumber?.let { it1 ->
                        BleProvider.findGattInstance(it1, 0)
                    }
                selectedDevice = device

                setUpOnDeviceSelectionChange(device)

                setUpUserDevices(selectedDevice)
            } ?: setUpDeviceNotRegister(DeviceSlug.playmaker_plus)
        }

        rlPlayer?.setOnClickListener {
            checkForPlaymaker = false
            if (GlobalParams.mPlayerPlusDevice != null) {
                GlobalParams.mPlayerPlusDevice?.let { device ->
                    mSpeakerBluetoothGatt = device.androidSerialNumber?.let { it1 ->
                        BleProvider.findGattInstance(
                            it1,
                            0
                        )
                    }
                    selectedDevice = GlobalParams.mPlayerPlusDevice

                    selectedDevice?.let { setUpOnDeviceSelectionChange(it) }
                    setUpUserDevices(device)
                }
            } else {
                setUpDeviceNotRegister(DeviceSlug.player_p)
            }

        }

        rlPlayer2?.setOnClickListener {
            checkForPlaymaker = false
            if (GlobalParams.mPlayerPlus2Device != null) {
                GlobalParams.mPlayerPlus2Device?.let { device ->
                    mPlayerPlusGatt = device.androidSerialNumber?.let { it1 ->
                        BleProvider.findGattInstance(it1, 0)
                    }
                    selectedDevice = GlobalParams.mPlayerPlus2Device


                    selectedDevice?.let { setUpOnDeviceSelectionChange(it) }

                    setUpUserDevices(device)
                }

            } else {
                setUpDeviceNotRegister(DeviceSlug.player_p2)
            }
        }

        // Player Go listens on its outer card, clPlayerGo, which onProfileChangeListener can hide.
        clPlayerGo?.setOnClickListener {
            checkForPlaymaker = false
            if (GlobalParams.mPlayerGoDevice != null) {

                GlobalParams.mPlayerGoDevice?.let { device ->
                    mSpeakerGoBluetoothGatt = device.androidSerialNumber?.let { it1 ->
                        BleProvider.findGattInstance(
                            it1,
                            0
                        )
                    }
                    selectedDevice = GlobalParams.mPlayerGoDevice

                    selectedDevice?.let { setUpOnDeviceSelectionChange(it) }

                    setUpUserDevices(device)
                }

            } else {
                setUpDeviceNotRegister(DeviceSlug.player_go)
            }

        }

        clAddDevice?.setOnClickListener {
            // The add-device tile raises the same register-dialog event as btnRegister.
            viewerViewModel?.onShowRegisterDialog?.postValue(true)
        }
    }

    private fun onClicks() {

        rlDark?.setOnClickListener {
            // The stored number and the key depend on the model. Player models store 1 under
            // theme, while ringer and PlayMaker store 0 under ringer_theme or playmaker_theme. The
            // !! throws if no device is selected, but the radio images below change for any slug.
            when (selectedDevice?.slug?.let { DeviceSlug.valueOf(it) }) {
                DeviceSlug.player_p, DeviceSlug.player_p2 -> {
                    selectedDevice?.theme = 1
                    onDeviceSettingsChangeToReact("theme", selectedDevice?.theme!!)
                }

                DeviceSlug.ringer -> {
                    selectedDevice?.theme = 0
                    onDeviceSettingsChangeToReact("ringer_theme", selectedDevice?.theme!!)
                }

                DeviceSlug.playmaker_plus -> {
                    selectedDevice?.theme = 0
                    onDeviceSettingsChangeToReact("playmaker_theme", selectedDevice?.theme!!)
                }

                else -> {

                }
            }

            ivLight?.setImageResource(R.drawable.radio_btn)
            ivDark?.setImageResource(R.drawable.radio_btn_selected)
        }

        rlLight?.setOnClickListener {
            // This is the mirror of the dark handler. Player models store 0 and the other two
            // store 1, under the same per-model keys.
            when (selectedDevice?.slug?.let { DeviceSlug.valueOf(it) }) {
                DeviceSlug.player_p, DeviceSlug.player_p2 -> {
                    selectedDevice?.theme = 0
                    onDeviceSettingsChangeToReact("theme", selectedDevice?.theme!!)
                }

                DeviceSlug.ringer -> {
                    selectedDevice?.theme = 1
                    onDeviceSettingsChangeToReact("ringer_theme", selectedDevice?.theme!!)
                }

                DeviceSlug.playmaker_plus -> {
                    selectedDevice?.theme = 1
                    onDeviceSettingsChangeToReact("playmaker_theme", selectedDevice?.theme!!)
                }

                else -> {

                }
            }

            ivLight?.setImageResource(R.drawable.radio_btn_selected)
            ivDark?.setImageResource(R.drawable.radio_btn)
        }

        iconDark?.setOnClickListener {
            // The dark icon repeats the dark-row handler, so tapping either one has the same
            // effect.
            when (selectedDevice?.slug?.let { DeviceSlug.valueOf(it) }) {
                DeviceSlug.player_p, DeviceSlug.player_p2 -> {
                    selectedDevice?.theme = 1
                    onDeviceSettingsChangeToReact("theme", selectedDevice?.theme!!)
                }

                DeviceSlug.ringer -> {
                    selectedDevice?.theme = 0
                    onDeviceSettingsChangeToReact("ringer_theme", selectedDevice?.theme!!)
                }

                DeviceSlug.playmaker_plus -> {
                    selectedDevice?.theme = 0
                    onDeviceSettingsChangeToReact("playmaker_theme", selectedDevice?.theme!!)
                }

                else -> {

                }
            }

            ivLight?.setImageResource(R.drawable.radio_btn)
            ivDark?.setImageResource(R.drawable.radio_btn_selected)

        }

        iconLight?.setOnClickListener {
            // The light icon repeats the light-row handler.
            when (selectedDevice?.slug?.let { DeviceSlug.valueOf(it) }) {
                DeviceSlug.player_p, DeviceSlug.player_p2 -> {
                    selectedDevice?.theme = 0
                    onDeviceSettingsChangeToReact("theme", selectedDevice?.theme!!)
                }

                DeviceSlug.ringer -> {
                    selectedDevice?.theme = 1
                    onDeviceSettingsChangeToReact("ringer_theme", selectedDevice?.theme!!)
                }

                DeviceSlug.playmaker_plus -> {
                    selectedDevice?.theme = 1
                    onDeviceSettingsChangeToReact("playmaker_theme", selectedDevice?.theme!!)
                }

                else -> {

                }
            }

            ivDark?.setImageResource(R.drawable.radio_btn)
            ivLight?.setImageResource(R.drawable.radio_btn_selected)

        }
        rlLanguageSpinner?.setOnClickListener {
            // Both language spinners open a sheet over the same languageList, whose selected item
            // setUpUserDevices has marked.
            ItemBottomSheetDialogFragment.newInstance(languageList).show(childFragmentManager, "")
        }
        rlLanguageSpinnerPlayMaker?.setOnClickListener {
            ItemBottomSheetDialogFragment.newInstance(languageList).show(childFragmentManager, "")
        }
        rlActionButtonSpinner?.setOnClickListener {

            val actionButtonBottomSheetFragment = ItemBottomSheetDialogFragment.newInstance(actionButtonList)

            if (checkForPlaymaker == true) ItemBottomSheetDialogFragment.newInstance(actionButtonList, true).show(childFragmentManager, "") else {
                actionButtonBottomSheetFragment.show(childFragmentManager, "")
            }
        }
        rlActionButtonType?.setOnClickListener {
            ItemBottomSheetDialogFragment.newInstance(actionTypeList).show(childFragmentManager, "")
        }

        // The shared radio group sends different numbers and keys per model. For example, Always
        // on a ringer sends 2 under ringer_centerDistance, while on Player Plus it sends 1 under
        // centerDistance. These match the decoding in setUpUserDevices.
        rgCenterDistance?.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.rd_past_250) {
                if (selectedDevice?.slug?.let { DeviceSlug.valueOf(it) } == DeviceSlug.ringer) {
                    selectedDevice?.centerDistance = 1
                    onDeviceSettingsChangeToReact("ringer_centerDistance", selectedDevice?.centerDistance!!)
                } else {
                    selectedDevice?.centerDistance = 0
                    onDeviceSettingsChangeToReact("centerDistance", selectedDevice?.centerDistance!!)
                }
            } else if (checkedId == R.id.rd_always) {

                if (selectedDevice?.slug?.let { DeviceSlug.valueOf(it) } == DeviceSlug.ringer) {
                    selectedDevice?.centerDistance = 2
                    onDeviceSettingsChangeToReact("ringer_centerDistance", selectedDevice?.centerDistance!!)
                } else {
                    selectedDevice?.centerDistance = 1
                    onDeviceSettingsChangeToReact("centerDistance", selectedDevice?.centerDistance!!)
                }

            } else if (checkedId == R.id.rd_never) {
                if (selectedDevice?.slug?.let { DeviceSlug.valueOf(it) } == DeviceSlug.ringer) {
                    selectedDevice?.centerDistance = 0
                    onDeviceSettingsChangeToReact("ringer_centerDistance", selectedDevice?.centerDistance!!)
                } else {
                    selectedDevice?.centerDistance = 2
                    onDeviceSettingsChangeToReact("centerDistance", selectedDevice?.centerDistance!!)
                }

            }
        }

        // PlayMaker center distance always goes under playmaker_centerDistance: Never = 0, Past
        // 250 = 1, Always = 2.
        rgCenterDistancePlayMaker?.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.rd_past_250_playmaker) {
                selectedDevice?.centerDistance = 1
                onDeviceSettingsChangeToReact("playmaker_centerDistance", selectedDevice?.centerDistance!!)
            } else if (checkedId == R.id.rd_always_playmaker) {
                selectedDevice?.centerDistance = 2
                onDeviceSettingsChangeToReact("playmaker_centerDistance", selectedDevice?.centerDistance!!)
            } else if (checkedId == R.id.rd_never_playmaker) {
                selectedDevice?.centerDistance = 0
                onDeviceSettingsChangeToReact("playmaker_centerDistance", selectedDevice?.centerDistance!!)
            }
        }

        // Low power is sent under one key for all models. An unknown checked id keeps the stored
        // value. A null lowPowerMode, or no selected device, makes the !! throw.
        rgLowPower?.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.rd_low_power_on) {
                selectedDevice?.lowPowerMode = 1
            } else if (checkedId == R.id.rd_low_power_off) {
                selectedDevice?.lowPowerMode = 0
            }
            onDeviceSettingsChangeToReact("lowPowerMode", selectedDevice?.lowPowerMode!!)
        }

        // Player models store timeFormat, with 12-hour = 1 and 24-hour = 0, under timeFormat.
        // Every other model stores displayedTime, with 12-hour = 0 and 24-hour = 1: PlayMaker
        // sends it under playmaker_displayedTime, and the rest under ringer_timeFormat.
        rgTimeFormat?.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.rd_12h) {
                if (selectedDevice?.slug?.let { DeviceSlug.valueOf(it) } != DeviceSlug.player_p && selectedDevice?.slug?.let { DeviceSlug.valueOf(it) } != DeviceSlug.player_p2
                ) {
                    selectedDevice?.displayedTime = 0
                    if (selectedDevice?.slug?.let { DeviceSlug.valueOf(it) } == DeviceSlug.playmaker_plus) {
                        onDeviceSettingsChangeToReact("playmaker_displayedTime", selectedDevice?.displayedTime!!)

                    } else {
                        onDeviceSettingsChangeToReact("ringer_timeFormat", selectedDevice?.displayedTime!!)
                    }
                } else {
                    selectedDevice?.timeFormat = 1
                    onDeviceSettingsChangeToReact("timeFormat", selectedDevice?.timeFormat!!)
                }
            } else if (checkedId == R.id.rd_24h) {
                if (selectedDevice?.slug?.let { DeviceSlug.valueOf(it) } != DeviceSlug.player_p && selectedDevice?.slug?.let { DeviceSlug.valueOf(it) } != DeviceSlug.player_p2
                ) {
                    selectedDevice?.displayedTime = 1
                    if (selectedDevice?.slug?.let { DeviceSlug.valueOf(it) } == DeviceSlug.playmaker_plus) {
                        onDeviceSettingsChangeToReact("playmaker_displayedTime", selectedDevice?.displayedTime!!)

                    } else {
                        onDeviceSettingsChangeToReact("ringer_timeFormat", selectedDevice?.displayedTime!!)
                    }
                } else {
                    selectedDevice?.timeFormat = 0
                    onDeviceSettingsChangeToReact("timeFormat", selectedDevice?.timeFormat!!)
                }
            }
        }

        // Shot tracking is always sent under the ringer key. Off is 0 and on is 1.
        rgShotTrack?.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.rd_shot_track_off) {
                selectedDevice?.shotTrackingMode = 0
            } else if (checkedId == R.id.rd_shot_track_on) {
                selectedDevice?.shotTrackingMode = 1
            }
            onDeviceSettingsChangeToReact("ringer_shotTrackingMode", selectedDevice?.shotTrackingMode!!)
        }

        btnDisconnect.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(v: View) {
                // Tapping with no selected device does nothing. A connected device is disconnected
                // by its address and a timeout job with state 3 starts. Otherwise a connect is
                // attempted and a job with state 1 starts. A null or empty address skips the
                // BleProvider call, but the job still starts.
                if (selectedDevice != null) {
                    if (isConnected) {
                        selectedDevice?.androidSerialNumber?.let {
                            if (it.isNotEmpty()) {
                                BleProvider.disconnect(it) {
                                }
                            }
                        }
                        startConnectionTimeoutJob(3)
                    } else {
                        // From Android 12, connecting needs the runtime BLUETOOTH_CONNECT
                        // permission. Without it, the permission is requested and no connection or
                        // timeout job starts.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            if (BleProvider.checkIsConnectPermissionGiven(ctx!!)) {
                                // With Bluetooth off, the user is asked to turn it on, and no
                                // connection or timeout job starts on this tap.
                                if (BleProvider.checkIfBluetoothON() == true) {
                                    selectedDevice?.androidSerialNumber?.let {
                                        if (it.isNotEmpty()) {
                                            BleProvider.connect(ctx!!, it, true)
                                        }
                                    }
                                    startConnectionTimeoutJob(1)
                                } else {
                                    BleProvider.turnOnBluetooth(ctx!!)
                                }
                            } else {
                                BleProvider.requestConnectPermission(requireActivity())
                            }
                        } else {
                            if (BleProvider.checkIfBluetoothON() == true) {
                                selectedDevice?.androidSerialNumber?.let {
                                    if (it.isNotEmpty()) {
                                        BleProvider.connect(ctx!!, it, true)
                                    }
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

        btnPlaySound.setOnClickListener {
            // The button toggles isMusicPlaying. Stopping resets the player only if it is actually
            // playing. Starting plays the model's soundName file from the cache, if one is set.
            if (isMusicPlaying) {
                isMusicPlaying = false
                if (mediaPlayer?.isPlaying == true) {
                    mediaPlayer?.stop()
                    mediaPlayer?.reset()
                }
                btnPlaySound.text = "Play Sound"
            } else {
                isMusicPlaying = true
                btnPlaySound.text = "Stop Sound"
                selectedDevice?.soundName?.let { initMediaPlayer(it) }
            }
            // The per-model isPlayingSound flags let setUpOnDeviceSelectionChange restore the
            // button label after a tile switch. Only the selected player model can stay true.
            // Other slugs leave all three flags unchanged.
            when (selectedDevice?.slug?.let { DeviceSlug.valueOf(it) }) {
                DeviceSlug.player_p -> {
                    GlobalParams.mPlayerPlusDevice?.isPlayingSound = isMusicPlaying
                    GlobalParams.mPlayerPlus2Device?.isPlayingSound = false
                    GlobalParams.mPlayerGoDevice?.isPlayingSound = false
                }

                DeviceSlug.player_go -> {
                    GlobalParams.mPlayerGoDevice?.isPlayingSound = isMusicPlaying
                    GlobalParams.mPlayerPlusDevice?.isPlayingSound = false
                    GlobalParams.mPlayerPlus2Device?.isPlayingSound = false
                }
                DeviceSlug.player_p2 -> {
                    GlobalParams.mPlayerPlusDevice?.isPlayingSound = false
                    GlobalParams.mPlayerPlus2Device?.isPlayingSound = isMusicPlaying
                    GlobalParams.mPlayerGoDevice?.isPlayingSound = false
                }
                else -> {}
            }
        }

        // The three scoring buttons keep one another exclusive by hand. Unchecking the other two
        // fires their listeners with false, which return without sending. The values are simple =
        // 0, advanced = 1, off = 2.
        rdScoringSimple?.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                selectedDevice?.scoringMode = 0
                rdScoringAdvance?.isChecked = false
                rdScoringOff?.isChecked = false
                onDeviceSettingsChangeToReact("ringer_scoringMode", selectedDevice?.scoringMode!!)
            }
        }

        rdScoringAdvance?.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                selectedDevice?.scoringMode = 1
                rdScoringSimple?.isChecked = false
                rdScoringOff?.isChecked = false
                onDeviceSettingsChangeToReact("ringer_scoringMode", selectedDevice?.scoringMode!!)
            }
        }

        rdScoringOff?.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                selectedDevice?.scoringMode = 2
                rdScoringSimple?.isChecked = false
                rdScoringAdvance?.isChecked = false
                onDeviceSettingsChangeToReact("ringer_scoringMode", selectedDevice?.scoringMode!!)
            }
        }

        // Standard time is 0 and DST is 1. An unknown id sends the unchanged stored value.
        rgDST?.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.rd_standard) {
                selectedDevice?.timeChange = 0
            } else if (checkedId == R.id.rd_dst) {
                selectedDevice?.timeChange = 1
            }
            onDeviceSettingsChangeToReact("ringer_timeChange", selectedDevice?.timeChange!!)
        }

        // Idle mode off is 0 and on is 1, sent under ringer_idleMode.
        rgIdle?.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.rd_idle_mode_off) {
                selectedDevice?.idleMode = 0
            } else if (checkedId == R.id.rd_idle_mode_on) {
                selectedDevice?.idleMode = 1
            }
            onDeviceSettingsChangeToReact("ringer_idleMode", selectedDevice?.idleMode!!)
        }

        // Hazard screen off is 0 and on is 1, sent under ringer_hazards.
        rgHazardScreen?.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.rd_hazard_off) {
                selectedDevice?.hazards = 0
            } else if (checkedId == R.id.rd_hazard_on) {
                selectedDevice?.hazards = 1
            }
            onDeviceSettingsChangeToReact("ringer_hazards", selectedDevice?.hazards!!)
        }

        btnUpdate.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(v: View) {

                // Records which update the OTA observer is following. Player Plus gets
                // SPEAKER_UPDATE and every other slug gets RINGER_FIRMWARE. A non-null value also
                // makes onServiceDiscoveredStateListener skip its handle refresh.
                if (selectedDevice?.slug?.let {
                        DeviceSlug.valueOf(it)
                    } == DeviceSlug.player_p) {
                    GlobalParams.firmwareUpdateSlug = DeviceSlug.SPEAKER_UPDATE
                } else {
                    GlobalParams.firmwareUpdateSlug = DeviceSlug.RINGER_FIRMWARE
                }
            }
        })

        // Auto score display on is 1 and off is 0.
        rgAutoDisplayScore?.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.rd_auto_display_score_on) {
                selectedDevice?.scoredisplay = 1
            } else if (checkedId == R.id.rd_auto_display_score_off) {
                selectedDevice?.scoredisplay = 0
            }
            onDeviceSettingsChangeToReact("scoredisplay", selectedDevice?.scoredisplay!!)
        }

        // Turning dynamic audio on shows the volume title and row, and turning it off hides both.
        // The value is sent under dynamic_audio.
        rgDynamicAudioIncrease?.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.rd_dynamic_audio_increase_on) {
                selectedDevice?.dynamic_audio = 1
                tvHowMuchVolume?.visibility = View.VISIBLE
                clVolume?.visibility = View.VISIBLE

            } else if (checkedId == R.id.rd_dynamic_audio_increase_off) {
                selectedDevice?.dynamic_audio = 0
                tvHowMuchVolume?.visibility = View.GONE
                clVolume?.visibility = View.GONE
            }
            if (mPlayerPlusGatt != null) {
                if (DeviceSlug.valueOf(selectedDevice?.slug!!) == DeviceSlug.player_p2) {
                }
            }
            onDeviceSettingsChangeToReact("dynamic_audio", selectedDevice?.dynamic_audio!!)
        }

        // The volume buttons are separate RadioButtons handled by click, so each handler unchecks
        // the other three. The stored value is the level itself, for example 6 for the third
        // button.
        rdVolume2?.setOnClickListener {
            rdVolume2?.isChecked = true
            rdVolume4?.isChecked = false
            rdVolume6?.isChecked = false
            rdVolume8?.isChecked = false
            selectedDevice?.dynamic_volume = 2
            onDeviceSettingsChangeToReact("dynamic_volume", selectedDevice?.dynamic_volume!!)
        }
        rdVolume4?.setOnClickListener {
            rdVolume2?.isChecked = false
            rdVolume4?.isChecked = true
            rdVolume6?.isChecked = false
            rdVolume8?.isChecked = false
            selectedDevice?.dynamic_volume = 4
            onDeviceSettingsChangeToReact("dynamic_volume", selectedDevice?.dynamic_volume!!)
        }
        rdVolume6?.setOnClickListener {
            rdVolume2?.isChecked = false
            rdVolume4?.isChecked = false
            rdVolume6?.isChecked = true
            rdVolume8?.isChecked = false
            selectedDevice?.dynamic_volume = 6
            onDeviceSettingsChangeToReact("dynamic_volume", selectedDevice?.dynamic_volume!!)

        }
        rdVolume8?.setOnClickListener {
            rdVolume2?.isChecked = false
            rdVolume4?.isChecked = false
            rdVolume6?.isChecked = false
            rdVolume8?.isChecked = true
            selectedDevice?.dynamic_volume = 8
            onDeviceSettingsChangeToReact("dynamic_volume", selectedDevice?.dynamic_volume!!)

        }

        // Bluetooth on is 1 and off is 0, sent under playmaker_bluetooth.
        rgBluetooth.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.rd_bluetooth_on) {
                selectedDevice?.bluetooth = 1
            } else if (checkedId == R.id.rd_bluetooth_off) {
                selectedDevice?.bluetooth = 0
            }
            onDeviceSettingsChangeToReact("playmaker_bluetooth", selectedDevice?.bluetooth!!)
        }

        // Live sync on is 1 and off is 0, sent under playmaker_live_sync.
        rgLiveSync.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.rd_live_sync_on) {
                selectedDevice?.live_sync = 1
            } else if (checkedId == R.id.rd_live_sync_off) {
                selectedDevice?.live_sync = 0
            }
            onDeviceSettingsChangeToReact("playmaker_live_sync", selectedDevice?.live_sync!!)
        }

        // Watch-face shortcuts on is 1 and off is 0, sent under playmaker_shortcuts.
        rgWatchFaceShotCut?.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.rd_watch_face_shortcuts_on) {
                selectedDevice?.shortcuts = 1
            } else if (checkedId == R.id.rd_watch_face_shortcuts_off) {
                selectedDevice?.shortcuts = 0
            }
            onDeviceSettingsChangeToReact("playmaker_shortcuts", selectedDevice?.shortcuts!!)
        }

        // Map color dark is 0 and light is 1, sent under playmaker_mapColor.
        rgChooseMapColor?.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.rd_choose_map_color_dark) {
                selectedDevice?.mapColor = 0
            } else if (checkedId == R.id.rd_choose_map_color_light) {
                selectedDevice?.mapColor = 1
            }
            onDeviceSettingsChangeToReact("playmaker_mapColor", selectedDevice?.mapColor!!)
        }

        // Daylight off is 0 and on is 1, sent under playmaker_daylight.
        rgDayLight?.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.rd_day_light_off) {
                selectedDevice?.daylight = 0
            } else if (checkedId == R.id.rd_day_light_on) {
                selectedDevice?.daylight = 1
            }
            onDeviceSettingsChangeToReact("playmaker_daylight", selectedDevice?.daylight!!)
        }

        // Dynamic display off is 0 and on is 1, sent under playmaker_dynamicDisplay.
        rgChooseDynamicDisplay?.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.rd_choose_dynamic_display_off) {
                selectedDevice?.dynamicDisplay = 0
            } else if (checkedId == R.id.rd_choose_dynamic_display_on) {
                selectedDevice?.dynamicDisplay = 1
            }
            onDeviceSettingsChangeToReact("playmaker_dynamicDisplay", selectedDevice?.dynamicDisplay!!)
        }

        // Club suggestions on is 1 and off is 0, sent under clubSuggestions.
        rgClubSuggestions?.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.rd_club_suggestions_on) {
                selectedDevice?.clubSuggestions = 1
            } else if (checkedId == R.id.rd_club_suggestions_off) {
                selectedDevice?.clubSuggestions = 0
            }
            onDeviceSettingsChangeToReact("clubSuggestions", selectedDevice?.clubSuggestions!!)
        }

            // The listeners below are attached alongside the club suggestion listener
            seekbarBrightness?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                // Each progress step sends a write, whether or not the user caused it, because b
                // is not checked. Steps 0 to 9 map as 2 + i × 0.22, truncated: 0 gives 2 and 9
                // gives 3. Higher steps map as 13 + i × 0.6: 10 gives 19 and 50 gives 43.
                override fun onProgressChanged(seekBar: SeekBar?, i: Int, b: Boolean) {
                    if (i in 0..9) {
                        selectedDevice?.brightness = (2 + (i * 0.22)).toInt()
                    } else {
                        selectedDevice?.brightness = (13 + (i * 0.6)).toInt()
                    }
                    onDeviceSettingsChangeToReact("playmaker_brightness", selectedDevice?.brightness!!)
                }

                // The start and stop tracking callbacks do nothing, so writes come only from
                // onProgressChanged.
                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                }

            })

            // Gender uses three separate RadioButtons kept exclusive by hand. Male is 1, female 0,
            // rather-not-say 2, all sent under playmaker_gender.
            rdGenderMale.setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    rdGenderFemale.isChecked = false
                    rdGenderRatherNotSay.isChecked = false
                    selectedDevice?.gender = 1
                    onDeviceSettingsChangeToReact("playmaker_gender", selectedDevice?.gender!!)
                }
            }
            rdGenderFemale.setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    rdGenderMale.isChecked = false
                    rdGenderRatherNotSay.isChecked = false
                    selectedDevice?.gender = 0
                    onDeviceSettingsChangeToReact("playmaker_gender", selectedDevice?.gender!!)
                }
            }
            rdGenderRatherNotSay.setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    rdGenderMale.isChecked = false
                    rdGenderFemale.isChecked = false
                    selectedDevice?.gender = 2
                    onDeviceSettingsChangeToReact("playmaker_gender", selectedDevice?.gender!!)
                }
            }

            clWeight.setOnClickListener {
                // The weight sheet gets the current unit flag and a handler holding this fragment,
                // which receives the entered value.
                EnterWeightHeightFragment.newInstance(
                    EnterWeightHeightFragment.Companion.TYPE.WEIGHT, isUnitInMeter,
                    WeightChangeHandler(this@DevicesFragment)
                ).show(childFragmentManager, "")
            }

            clHeight.setOnClickListener {
                // The height sheet works the same way, with a height-specific handler.
                EnterWeightHeightFragment.newInstance(
                    EnterWeightHeightFragment.Companion.TYPE.HEIGHT,
                    isUnitInMeter,
                    HeightChangeHandler(this@DevicesFragment)
                ).show(childFragmentManager, "")
            }

    }

    // Applies the localized texts to the screen widgets; languageModelExtras texts override the older ones.
    private fun setUpLanguage() {
        // With no languageModel, this whole block is skipped and the layout's own texts stay.
        // Inside, GlobalParams.languageModel and it refer to the same object.
        GlobalParams.languageModel?.let {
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

            displayDistanceText.text =
                GlobalParams.languageModel?.display_center_distance_only
            rdPast250.text = GlobalParams.languageModel?.past_250
            rdAlways.text = GlobalParams.languageModel?.always
            rdNever.text = GlobalParams.languageModel?.never

            chooseYourDisplayTimeText.text =
                GlobalParams.languageModel?.choose_how_time_is_displayed

            tvLearnMore.text = GlobalParams.languageModel?.learn_more
            tvReportBug.text = GlobalParams.languageModel?.report_a_problem

            // The time labels join a number with the localized word, for example "12 " followed by
            // hour.
            rd12H.text = "12 " + GlobalParams.languageModel?.hour
            rd24H.text = "24 " + GlobalParams.languageModel?.hour
            tvChooseActionButtonText?.text =
                GlobalParams.languageModel?.choose_action_button
            tvAddPlayerText?.text =
                GlobalParams.languageModel?.add_new_device

        }

        // This block runs after the first one, so its texts replace the earlier play-sound,
        // find-player and time-display labels; if languageModelExtras is null, the first set stays.
        GlobalParams.languageModelExtras?.let {
            btnPlaySound.text = it.find_watch
            findPlayerPlus.text = it.find_your_playmaker
            tvLiveSync.text = it.live_sync
            tvSyncHealthInformation.text = it.sync_health_information
            rdSyncHealthInformation.text = it.sync_all_rounds
            tvBluetooth.text = it.bluetooth
            tvWatchFacesButton.text = it.watch_faces
            tvWatchFaceShortcuts.text = it.watch_face_shortcuts
            // If the extras lack a time-display text, the older model's text is used again, so the
            // label does not become empty.
            chooseYourDisplayTimeText.text =
                it.choose_time_display ?: GlobalParams.languageModel?.choose_how_time_is_displayed


            tvChooseMapColor.text = it.choose_map_color
            tvChooseDynamicDisplay.text = it.choose_dynamic_display
        }

    }

    private fun addBluetoothClassicStateListener() {

        // Only a full adapter switch-off has an effect here. STATE_ON and the transitional states
        // are ignored.
        viewerViewModel?.onClassicStateChangeLiveData
            ?.observe(viewLifecycleOwner) { state ->
                if (state == BluetoothAdapter.STATE_ON) {

                } else if (state == BluetoothAdapter.STATE_OFF) {
                    // The disconnect notice goes through the same gate as every write, so it is
                    // dropped while no device is selected or a fill is running. Four handles are
                    // then cleared, and onBLEDisconnect sets the button label once more after the
                    // fallback set here.
                    onDeviceSettingsChangeToReact("disconnect", 0)
                    mSpeakerBluetoothGatt = null
                    mRingerBluetoothGatt = null
                    mSpeakerGoBluetoothGatt = null
                    mPlayMakerBluetoothGatt = null
                    btnDisconnect.text =
                        GlobalParams.languageModel?.connect ?: "Connect"
                    onBLEDisconnect()
                }
            }
    }

    private fun onServiceDiscoveredStateListener() {
        // Each discovery resolves every registered model's handle again and re-chooses
        // selectedGatt.
        viewerViewModel?.onServiceDiscoveredLiveData?.observe(viewLifecycleOwner) {

            // During a firmware update, firmwareUpdateSlug is non-null and this refresh is skipped
            // entirely.
            if (GlobalParams.firmwareUpdateSlug == null) {
                if (GlobalParams.mPlayerPlusDevice != null) {
                    mSpeakerBluetoothGatt = GlobalParams.mPlayerPlusDevice?.androidSerialNumber?.let {
                        BleProvider.findGattInstance(it, 0)
                    }
                    mSpeakerBluetoothGatt?.let {
                        // The shared Player Plus writer is initialized with each player handle
                        // found. Player Plus 2 reuses the same writer.
                        playerPlusBleWrite.initBleServicesAndCharacteristic(it)
                    }

                }
                if (GlobalParams.mPlayerPlus2Device != null) {

                    mPlayerPlusGatt = GlobalParams.mPlayerPlus2Device?.androidSerialNumber?.let {
                        BleProvider.findGattInstance(
                            it, 0
                        )
                    }

                    mPlayerPlusGatt?.let {
                        playerPlusBleWrite.initBleServicesAndCharacteristic(it)
                    }
                }

                if (GlobalParams.mRingerDevice != null)
                    mRingerBluetoothGatt = GlobalParams.mRingerDevice?.androidSerialNumber?.let {
                        BleProvider.findGattInstance(it, 0)
                    }
                if (GlobalParams.mPlayerGoDevice != null)
                    mSpeakerGoBluetoothGatt = GlobalParams.mPlayerGoDevice?.androidSerialNumber?.let {
                        BleProvider.findGattInstance(it, 0)
                    }

                if (GlobalParams.mPlayMakerDevice != null)
                    mPlayMakerBluetoothGatt =
                        GlobalParams.mPlayMakerDevice?.androidSerialNumber?.let {
                            BleProvider.findGattInstance(it, 0)
                        }
                // selectedGatt follows the selected slug. Player Plus 2 and unknown slugs leave it
                // unchanged.
                when (selectedDevice?.slug?.let { DeviceSlug.valueOf(it) }) {
                    DeviceSlug.player_p -> {
                        selectedGatt = mSpeakerBluetoothGatt
                    }

                    DeviceSlug.ringer -> {
                        selectedGatt = mRingerBluetoothGatt
                    }

                    DeviceSlug.player_go -> {
                        selectedGatt = mSpeakerGoBluetoothGatt
                    }

                    DeviceSlug.playmaker_plus -> {
                        selectedGatt = mPlayMakerBluetoothGatt
                    }

                    else -> {

                    }
                }
            }
        }
    }

    private fun addBleConnectionStateListener() {
        viewerViewModel?.deviceConnectedLiveData?.observe(viewLifecycleOwner) {
            // Only the disconnected and connected states are handled. Other statuses change
            // nothing.
            when (it.status) {
                BluetoothProfile.STATE_DISCONNECTED -> {
                    // Any disconnect cancels the pending timeout, whichever device it came from.
                    connectTimeoutJob?.cancel()
                    // when compares the address with each handle's address in order, and the first
                    // match is cleared. A null handle yields a null branch value, which never
                    // matches a real address.
                    when (it.gatt.device.address) {
                        mSpeakerBluetoothGatt?.device?.address -> {
                            mSpeakerBluetoothGatt = null
                        }

                        mRingerBluetoothGatt?.device?.address -> {
                            mRingerBluetoothGatt = null
                        }

                        mSpeakerGoBluetoothGatt?.device?.address -> {
                            mSpeakerGoBluetoothGatt = null
                        }

                        mPlayMakerBluetoothGatt?.device?.address -> {
                            mPlayMakerBluetoothGatt = null
                        }
                    }

                    // androidSerialNumber is compared with the GATT device address. Only a
                    // disconnect of the selected device restyles the screen.
                    if (selectedDevice?.androidSerialNumber == it.gatt.device.address) {
                         onBLEDisconnect()
                    }
                }

                BluetoothProfile.STATE_CONNECTED -> {
                    // The connected follow-up runs in lifecycleScope, so it is cancelled if the
                    // fragment is destroyed first.
                    lifecycleScope.launch { onBleConnectDelayed() }
                }
            }
        }
    }

    private fun startConnectionTimeoutJob(state: Int) {
        // The job is stored so a disconnect event can cancel it. lifecycleScope also cancels it on
        // destroy.
        connectTimeoutJob = lifecycleScope.launch { connectionTimeout(state) }
    }

    internal fun onDeviceSettingsChangeToReact(key: String, value: Int) {
        // Writes are dropped during programmatic fills and when nothing is selected. Setting value
        // must happen on the main thread, and the observer in onSettingChangeObserver is called at
        // once if active. The slug !! and DeviceSlug.valueOf throw for a null or unknown slug.
        if (!isManualUiSetUp && selectedDevice != null) {
            viewerViewModel?.onSettingsWriteObserver?.value = DropdownItemDataModel(
                selectedDevice?._id ?: "",
                key,
                value,
                DeviceSlug.valueOf(selectedDevice?.slug!!),
                key
            )
        }
    }

    private fun onSettingChangeObserver() {
        // Each posted setting starts its own coroutine in lifecycleScope. While the view is
        // inactive, LiveData delivers only the latest value, so rapid changes collapse to the last
        // one.
        viewerViewModel?.onSettingsWriteObserver?.observe(viewLifecycleOwner) { settings ->
            lifecycleScope.launch { onSettingChange(settings) }
        }
    }

    override fun onDestroy() {

        // The player is stopped, reset and released. Its field is not nulled, since the fragment
        // is being destroyed.
        mediaPlayer?.stop()
        mediaPlayer?.reset()
        mediaPlayer?.release()
        // Both forever-observers are removed here. The viewLifecycleOwner observers go away with
        // the view by themselves.
        observer?.let { OtaReactModule.updateStatusLiveData.removeObserver(it) }
        characterChangeObserver?.let { viewerViewModel?.onCharacteristicChangedLiveData?.removeObserver(it) }
        super.onDestroy()

    }

     // Shows the no-device layout and highlights the card, image and text of the chosen device.
     private fun setUpDeviceNotRegister(slug: DeviceSlug){
        // Swaps to the purchase layout and records the slug for btnGetYours. Exactly one card gets
        // the filled background and the others are outlined.
        layoutDevice?.visibility=View.GONE
        layoutNoDevice?.visibility=View.VISIBLE
        selectedDeviceSlug=slug
        when(selectedDeviceSlug) {
            DeviceSlug.player_p  -> {
                rlPlayer?.setBackgroundResource(R.drawable.box_fill_12)
                clPlayerGo?.setBackgroundResource(R.drawable.box_outline_12)
                rlRinger?.setBackgroundResource(R.drawable.box_outline_12)
                rlPlayMaker?.setBackgroundResource(R.drawable.box_outline_12)
                deviceImage2?.setImageResource(R.drawable.player_plus_image)
                deviceText2?.setImageResource(R.drawable.player_plus_text)
                rlPlayer2?.setBackgroundResource(R.drawable.box_outline_12)
                deviceImage2?.setImageResource(R.drawable.player_plus_image)
                ivPlayerText2?.setImageResource(R.drawable.player_plus_2_text)
                // Text and icon colors change only when isDarkMode is 0 or 2. Any other value
                // keeps the colors the previous call left.
                if (GlobalParams.courseDetailsModel.isDarkMode==0 || GlobalParams.courseDetailsModel.isDarkMode==2){
                    tvPlayerText?.setTextColor(ctx?.getColor(R.color.c_OD)!!)
                    tvRingerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvPlayerGoText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvPlayMakerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    ivPlayMaker?.setImageResource(R.drawable.path_plus)
                    ivPlayerPlus?.setImageResource(R.drawable.path_plus_black)

                    rlPlayerGo?.setBackgroundTintList(ctx?.getColorStateList(R.color.c_FF))
                    tvGo?.setTextColor(ctx?.getColor(R.color.c_OD)!!)
                }
                // The description text comes from string resources here, not from
                // GlobalParams.languageModel.
                deviceDesc2?.text = ctx?.getString(R.string.smart_magnetic_gps_speaker)
                btnGetYours.text = ctx?.resources?.getString(R.string.get_yours)
            }
            DeviceSlug.ringer  -> {
                rlPlayer?.setBackgroundResource(R.drawable.box_outline_12)
                clPlayerGo?.setBackgroundResource(R.drawable.box_outline_12)
                rlRinger?.setBackgroundResource(R.drawable.box_fill_12)
                rlPlayMaker?.setBackgroundResource(R.drawable.box_outline_12)
                deviceImage2?.setImageResource(R.drawable.ringer_image)
                deviceText2?.setImageResource(R.drawable.ringer_text)
                rlPlayer2?.setBackgroundResource(R.drawable.box_outline_12)
                deviceImage2?.setImageResource(R.drawable.ringer_image)
                ivPlayerText2?.setImageResource(R.drawable.player_plus_2_text)
                if (GlobalParams.courseDetailsModel.isDarkMode==0 || GlobalParams.courseDetailsModel.isDarkMode==2) {
                    tvPlayerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvRingerText?.setTextColor(ctx?.getColor(R.color.c_OD)!!)
                    tvPlayerGoText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvPlayMakerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    ivPlayMaker?.setImageResource(R.drawable.path_plus)
                    ivPlayerPlus?.setImageResource(R.drawable.path_plus)

                    rlPlayerGo?.setBackgroundTintList(ctx?.getColorStateList(R.color.c_FF))
                    tvGo?.setTextColor(ctx?.getColor(R.color.c_OD)!!)
                }
                deviceDesc2?.text = ctx?.getString(R.string.smart_magnetic_gps_display)
                btnGetYours.text = ctx?.resources?.getString(R.string.get_yours)
            }
            DeviceSlug.player_go  -> {
                clPlayerGo?.setBackgroundResource(R.drawable.box_fill_12)
                rlPlayMaker?.setBackgroundResource(R.drawable.box_outline_12)
                deviceText2?.setImageResource(R.drawable.player_go_text)
                rlRinger?.setBackgroundResource(R.drawable.box_outline_12)
                rlPlayer?.setBackgroundResource(R.drawable.box_outline_12)
                rlPlayer2?.setBackgroundResource(R.drawable.box_outline_12)
                ivPlayerText2?.setImageResource(R.drawable.player_plus_2_text)
                deviceImage2?.setImageResource(R.drawable.player_go_image)
                deviceText2?.setImageResource(R.drawable.player_go_text)
                if (GlobalParams.courseDetailsModel.isDarkMode==0 || GlobalParams.courseDetailsModel.isDarkMode==2) {
                    tvPlayerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvRingerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvPlayerGoText?.setTextColor(ctx?.getColor(R.color.c_OD)!!)
                    tvPlayMakerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    ivPlayMaker?.setImageResource(R.drawable.path_plus)
                    ivPlayerPlus?.setImageResource(R.drawable.path_plus)

                    rlPlayerGo?.setBackgroundTintList(ctx?.getColorStateList(R.color.c_OD))
                    tvGo?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                }
                deviceDesc2?.text = ctx?.getString(R.string.smart_magnetic_gps_speaker)
                btnGetYours.text = ctx?.resources?.getString(R.string.get_yours)
            }
            DeviceSlug.playmaker_plus  -> {
                clPlayerGo?.setBackgroundResource(R.drawable.box_outline_12)
                rlPlayMaker?.setBackgroundResource(R.drawable.box_fill_12)
                rlRinger?.setBackgroundResource(R.drawable.box_outline_12)
                rlPlayer?.setBackgroundResource(R.drawable.box_outline_12)
                deviceImage2?.setImageResource(R.drawable.ic_playmaker)
                deviceText2?.setImageResource(R.drawable.playmaker_text)
                rlPlayer2?.setBackgroundResource(R.drawable.box_outline_12)
                ivPlayerText2?.setImageResource(R.drawable.player_plus_2_text)
                if (GlobalParams.courseDetailsModel.isDarkMode==0 || GlobalParams.courseDetailsModel.isDarkMode==2) {
                    tvPlayerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvRingerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvPlayerGoText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvPlayMakerText?.setTextColor(ctx?.getColor(R.color.c_OD)!!)
                    ivPlayMaker?.setImageResource(R.drawable.path_plus_black)
                    ivPlayerPlus?.setImageResource(R.drawable.path_plus)

                    rlPlayerGo?.setBackgroundTintList(ctx?.getColorStateList(R.color.c_OD))
                    tvGo?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                }
                deviceDesc2?.text = ctx?.getString(R.string.smart_golf_watch)
                // PlayMaker uses a different get-yours string from the other models.
                btnGetYours.text = ctx?.resources?.getString(R.string.get_yours2)
            }
            // This branch also resets rlPlayMaker, tvPlayMakerText and ivPlayMaker, so switching
            // here from playmaker_plus clears that card.
            DeviceSlug.player_p2 -> {
                // Player Plus 2 gets the filled background here. Its purchase button still does
                // nothing, because btnGetYours has no player_p2 branch.
                rlPlayer2?.setBackgroundResource(R.drawable.box_fill_12)
                rlPlayMaker?.setBackgroundResource(R.drawable.box_outline_12)
                rlPlayer?.setBackgroundResource(R.drawable.box_outline_12)
                clPlayerGo?.setBackgroundResource(R.drawable.box_outline_12)
                rlRinger?.setBackgroundResource(R.drawable.box_outline_12)
                deviceImage2?.setImageResource(R.drawable.player_plus_image)
                ivPlayerText2?.setImageResource(R.drawable.player_plus_2_text_black)
                if (GlobalParams.courseDetailsModel.isDarkMode==0 || GlobalParams.courseDetailsModel.isDarkMode==2) {
                    tvPlayerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvRingerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvPlayerGoText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvPlayMakerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    ivPlayMaker?.setImageResource(R.drawable.path_plus)
                    ivPlayerPlus?.setImageResource(R.drawable.path_plus)

                    rlPlayerGo?.setBackgroundTintList(ctx?.getColorStateList(R.color.c_FF))
                    tvGo?.setTextColor(ctx?.getColor(R.color.c_OD)!!)
                }
                deviceDesc2?.text = ctx?.getString(R.string.smart_magnetic_gps_speaker)
                deviceText2?.setImageResource(R.drawable.player_plus_2_text)
                btnGetYours.text = ctx?.resources?.getString(R.string.get_yours)
            }
            else -> {}
        }
    }

    private fun setUpOnDeviceSelectionChange(selectedDevice: DeviceDetailsModel.Device) {
        // Swaps to the settings layout. The slug !! and DeviceSlug.valueOf throw for a null or
        // unknown slug, before any other view changes.
        layoutDevice?.visibility = View.VISIBLE
        layoutNoDevice?.visibility = View.GONE
        selectedDeviceSlug = DeviceSlug.valueOf(selectedDevice.slug!!)

        // The battery shown is the model's last stored value, kept current by the
        // characteristic-change observer. For example, a stored 42 shows as 42%.
        val strBattery = "${selectedDevice.battery}" + "%"
        tvBattery?.text = strBattery
        // The label follows the model's isPlayingSound flag, so returning to a device that is
        // still playing shows Stop Sound.
        if (selectedDevice.isPlayingSound) {
            isMusicPlaying = true
            btnPlaySound.text = "Stop Sound"
        } else {
            isMusicPlaying = false
            btnPlaySound.text = GlobalParams.languageModel?.play_sound ?: "Play Sound"
        }

        // Each branch sets the visibility of most sections explicitly, so switching models seldom
        // leaves another model's sections on screen.
        when (DeviceSlug.valueOf(selectedDevice.slug!!)) {
            DeviceSlug.player_p -> {

                rlPlayer?.setBackgroundResource(R.drawable.box_fill_12)
                rlRinger?.setBackgroundResource(R.drawable.box_outline_12)
                clPlayerGo?.setBackgroundResource(R.drawable.box_outline_12)
                rlPlayMaker?.setBackgroundResource(R.drawable.box_outline_12)
                rlPlayer2?.setBackgroundResource(R.drawable.box_outline_12)

                deviceText.setImageResource(R.drawable.player_plus_text)
                ivPlayerText2?.setImageResource(R.drawable.player_plus_2_text)
                if (GlobalParams.courseDetailsModel.isDarkMode == 0 || GlobalParams.courseDetailsModel.isDarkMode == 2) {
                    tvPlayerText?.setTextColor(ctx?.getColor(R.color.c_OD)!!)
                    tvRingerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvPlayerGoText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvPlayMakerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)

                    ivPlayMaker?.setImageResource(R.drawable.path_plus)
                    ivPlayerPlus?.setImageResource(R.drawable.path_plus_black)
                    rlPlayerGo?.backgroundTintList = ctx?.getColorStateList(R.color.c_FF)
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

                clPlaySoundBlock?.visibility = View.VISIBLE
                clThemeAndLow?.visibility = View.VISIBLE
                lowPowerUpperDivider?.visibility = View.VISIBLE
                rgLowPower?.visibility = View.VISIBLE
                screenBAndLowPowerDivider.visibility = View.VISIBLE
                lowPowerText.visibility = View.VISIBLE

                actionTypeUpperDivider?.visibility = View.VISIBLE
                chooseActionTypeText?.visibility = View.VISIBLE

                // Player Plus always shows the announcement-type row, using the localized label or
                // the string resource.
                chooseActionTypeText?.text = GlobalParams.languageModel?.announcement_type ?:
                    getString(R.string.announcement_types)

                rlActionButtonType?.visibility = View.VISIBLE

                clUnitsAndCenterDistanceOnly?.visibility = View.VISIBLE

                layoutActionIconHolder?.visibility = View.GONE
                clCenterOnly?.visibility = View.GONE
                clLanguageAndTimeFormat?.visibility = View.VISIBLE
                clAutoDisplayScore?.visibility = View.GONE
                clDynamicAudioIncrease?.visibility = View.GONE
                clLanguage?.visibility = View.GONE
                clLiveSync?.visibility = View.GONE
                clScreenBrightness?.visibility = View.GONE
                clDayLight?.visibility = View.GONE
                clSyncHealthInformation.visibility = View.GONE
                clBluetooth.visibility = View.GONE
                clWatchFaces.visibility = View.GONE
                clGender.visibility = View.GONE
                clWeightHeight.visibility = View.GONE
                clWatchFaceShortcuts.visibility = View.GONE
                clChooseMapColor.visibility = View.GONE
                clChooseDynamicDisplay.visibility = View.GONE

                rgCenterDistance?.visibility = View.VISIBLE
                displayDistanceText.visibility = View.VISIBLE
                unitsAndCenterDistanceDivider.visibility = View.VISIBLE

                clStatusBar?.visibility = View.GONE
                clScoreDisplay?.visibility = View.GONE
                clActivityDisplay?.visibility = View.GONE
                clEqMode?.visibility = View.GONE

                chooseTheme.visibility = View.VISIBLE
                rlDark?.visibility = View.VISIBLE
                rlLight?.visibility = View.VISIBLE
                iconDark?.visibility = View.VISIBLE
                iconLight?.visibility = View.VISIBLE
            }
            DeviceSlug.ringer -> {
                rlPlayer?.setBackgroundResource(R.drawable.box_outline_12)
                rlRinger?.setBackgroundResource(R.drawable.box_fill_12)
                clPlayerGo?.setBackgroundResource(R.drawable.box_outline_12)
                rlPlayMaker?.setBackgroundResource(R.drawable.box_outline_12)
                rlPlayer2?.setBackgroundResource(R.drawable.box_outline_12)
                deviceText.setImageResource(R.drawable.ringer_text)
                ivPlayerText2?.setImageResource(R.drawable.player_plus_2_text)
                if (GlobalParams.courseDetailsModel.isDarkMode == 0 || GlobalParams.courseDetailsModel.isDarkMode == 2) {
                    tvPlayerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvRingerText?.setTextColor(ctx?.getColor(R.color.c_OD)!!)
                    tvPlayerGoText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvPlayMakerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)

                    ivPlayMaker?.setImageResource(R.drawable.path_plus)
                    ivPlayerPlus?.setImageResource(R.drawable.path_plus)
                    rlPlayerGo?.backgroundTintList = ctx?.getColorStateList(R.color.c_FF)
                    tvGo?.setTextColor(ctx?.getColor(R.color.c_OD)!!)

                }

                clPlaySoundBlock?.visibility = View.GONE
                clThemeAndLow?.visibility = View.VISIBLE
                lowPowerUpperDivider?.visibility = View.GONE
                rgLowPower?.visibility = View.GONE
                screenBAndLowPowerDivider.visibility = View.GONE
                lowPowerText.visibility = View.GONE

                // INVISIBLE keeps the divider's space in the layout, while GONE removes it.
                actionTypeUpperDivider?.visibility = View.INVISIBLE
                layoutActionIconHolder?.visibility = View.GONE
                chooseActionTypeText?.visibility = View.GONE
                rlActionButtonType?.visibility = View.GONE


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
                clAutoDisplayScore?.visibility = View.GONE
                clDynamicAudioIncrease?.visibility = View.GONE
                clLanguage?.visibility = View.GONE
                clLiveSync?.visibility = View.GONE
                clScreenBrightness?.visibility = View.GONE
                clDayLight?.visibility = View.GONE
                clSyncHealthInformation.visibility = View.GONE
                clBluetooth.visibility = View.GONE
                clWatchFaces.visibility = View.GONE
                clGender.visibility = View.GONE
                clWeightHeight.visibility = View.GONE
                clWatchFaceShortcuts.visibility = View.GONE
                clChooseMapColor.visibility = View.GONE
                clChooseDynamicDisplay.visibility = View.GONE

                rgCenterDistance?.visibility = View.VISIBLE
                displayDistanceText.visibility = View.VISIBLE
                unitsAndCenterDistanceDivider.visibility = View.VISIBLE

                clStatusBar?.visibility = View.GONE
                clScoreDisplay?.visibility = View.GONE
                clActivityDisplay?.visibility = View.GONE
                clEqMode?.visibility = View.GONE

                chooseTheme.visibility = View.VISIBLE
                rlDark?.visibility = View.VISIBLE
                rlLight?.visibility = View.VISIBLE
                iconDark?.visibility = View.VISIBLE
                iconLight?.visibility = View.VISIBLE

            }
            DeviceSlug.player_go -> {
                clPlayerGo?.setBackgroundResource(R.drawable.box_fill_12)
                rlRinger?.setBackgroundResource(R.drawable.box_outline_12)
                rlPlayer?.setBackgroundResource(R.drawable.box_outline_12)
                rlPlayMaker?.setBackgroundResource(R.drawable.box_outline_12)
                rlPlayer2?.setBackgroundResource(R.drawable.box_outline_12)
                deviceText.setImageResource(R.drawable.player_go_text)
                ivPlayerText2?.setImageResource(R.drawable.player_plus_2_text)
                if (GlobalParams.courseDetailsModel.isDarkMode == 0 || GlobalParams.courseDetailsModel.isDarkMode == 2) {
                    tvPlayerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvRingerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvPlayerGoText?.setTextColor(ctx?.getColor(R.color.c_OD)!!)
                    tvPlayMakerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)

                    ivPlayMaker?.setImageResource(R.drawable.path_plus)
                    ivPlayerPlus?.setImageResource(R.drawable.path_plus)
                    rlPlayerGo?.backgroundTintList = ctx?.getColorStateList(R.color.c_OD)
                    tvGo?.setTextColor(ctx?.getColor(R.color.c_FF)!!)

                }

                findPlayerPlus.text = GlobalParams.languageModel?.find_your_playerGo ?:
                        "Find Your Player Go"

                clShotTracking?.visibility = View.GONE
                clChooseYourScoring?.visibility = View.GONE
                clTimeChange?.visibility = View.GONE
                clHazard?.visibility = View.GONE
                clIdleMode?.visibility = View.GONE
                layoutActionIconHolder?.visibility = View.GONE
                clPlaySoundBlock?.visibility = View.VISIBLE
                clThemeAndLow?.visibility = View.GONE

                actionTypeUpperDivider?.visibility = View.VISIBLE
                chooseActionTypeText?.visibility = View.VISIBLE

                // Player Go's row title depends on the stored action button: 1 gives the audible
                // title and 2 the celebration title. Any other value keeps the previous title.
                when (selectedDevice.actionButton) {
                    1 -> {
                        chooseActionTypeText?.text = GlobalParams.languageModel?.choose_audible ?:
                                getString(R.string.choose_audible)
                    }
                    2 -> {
                        chooseActionTypeText?.text = GlobalParams.languageModel?.choose_celebration ?:
                                getString(R.string.choose_celebration)
                    }
                }

                rlActionButtonType?.visibility = View.VISIBLE
                clUnitsAndCenterDistanceOnly?.visibility = View.GONE
                clCenterOnly?.visibility = View.GONE
                clLanguageAndTimeFormat?.visibility = View.GONE
                clAutoDisplayScore?.visibility = View.GONE
                clDynamicAudioIncrease?.visibility = View.GONE
                clLanguage?.visibility = View.GONE
                clLiveSync?.visibility = View.GONE
                clScreenBrightness?.visibility = View.GONE
                clDayLight?.visibility = View.GONE
                clSyncHealthInformation.visibility = View.GONE
                clBluetooth.visibility = View.GONE
                clWatchFaces.visibility = View.GONE
                clGender.visibility = View.GONE
                clWeightHeight.visibility = View.GONE
                clWatchFaceShortcuts.visibility = View.GONE
                clChooseMapColor.visibility = View.GONE
                clChooseDynamicDisplay.visibility = View.GONE

                rgCenterDistance?.visibility = View.VISIBLE
                displayDistanceText.visibility = View.VISIBLE
                unitsAndCenterDistanceDivider.visibility = View.VISIBLE

                clRoundTimer?.visibility = View.GONE
                clStatusBar?.visibility = View.GONE
                clScoreDisplay?.visibility = View.GONE
                clActivityDisplay?.visibility = View.GONE
                clEqMode?.visibility = View.GONE

                chooseTheme.visibility = View.VISIBLE
                rlDark?.visibility = View.VISIBLE
                rlLight?.visibility = View.VISIBLE
                iconDark?.visibility = View.VISIBLE
                iconLight?.visibility = View.VISIBLE

            }
            DeviceSlug.playmaker_plus -> {
                clPlayerGo?.setBackgroundResource(R.drawable.box_outline_12)
                rlRinger?.setBackgroundResource(R.drawable.box_outline_12)
                rlPlayer?.setBackgroundResource(R.drawable.box_outline_12)
                rlPlayMaker?.setBackgroundResource(R.drawable.box_fill_12)
                deviceText.setImageResource(R.drawable.player_go_text)
                rlPlayer2?.setBackgroundResource(R.drawable.box_outline_12)
                deviceText.setImageResource(R.drawable.player_plus_text)
                ivPlayerText2?.setImageResource(R.drawable.player_plus_2_text)
                if (GlobalParams.courseDetailsModel.isDarkMode == 0 || GlobalParams.courseDetailsModel.isDarkMode == 2) {
                    tvPlayerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvRingerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvPlayerGoText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvPlayMakerText?.setTextColor(ctx?.getColor(R.color.c_OD)!!)

                    ivPlayMaker?.setImageResource(R.drawable.path_plus_black)
                    ivPlayerPlus?.setImageResource(R.drawable.path_plus)
                    rlPlayerGo?.backgroundTintList = ctx?.getColorStateList(R.color.c_OD)
                    tvGo?.setTextColor(ctx?.getColor(R.color.c_FF)!!)

                }

                // PlayMaker shows the action icon holder, language, brightness, daylight, watch
                // faces, gender and weight/height. It hides the theme, low-power and
                // center-distance rows on this shared layout.
                layoutActionIconHolder?.visibility = View.VISIBLE
                clPlaySoundBlock?.visibility = View.GONE
                clThemeAndLow?.visibility = View.VISIBLE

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
                clGender.visibility = View.VISIBLE
                clWeightHeight.visibility = View.VISIBLE

                rlLanguageSpinner?.visibility = View.GONE
                chooseLanguageText.visibility = View.GONE
                chooseYourTimeUpperDivider.visibility = View.GONE

                lowPowerText.visibility = View.GONE
                rgLowPower?.visibility = View.GONE
                // These dividers are INVISIBLE rather than GONE, so the layout keeps their space.
                screenBAndLowPowerDivider.visibility = View.INVISIBLE

                clShotTracking?.visibility = View.GONE
                clChooseYourScoring?.visibility = View.GONE
                clTimeChange?.visibility = View.GONE
                clIdleMode?.visibility = View.GONE
                clHazard?.visibility = View.GONE

                actionTypeUpperDivider?.visibility = View.INVISIBLE
                chooseActionTypeText?.visibility = View.GONE
                rlActionButtonType?.visibility = View.GONE

                clRoundTimer?.visibility = View.GONE
                clWatchFaceShortcuts.visibility = View.GONE
                clChooseMapColor.visibility = View.GONE
                clChooseDynamicDisplay.visibility = View.GONE

                lowPowerUpperDivider?.visibility = View.GONE
                rgCenterDistance?.visibility = View.GONE
                displayDistanceText.visibility = View.GONE
                unitsAndCenterDistanceDivider.visibility = View.INVISIBLE
                clStatusBar?.visibility = View.GONE
                clScoreDisplay?.visibility = View.GONE
                clActivityDisplay?.visibility = View.GONE

                chooseTheme.visibility = View.GONE
                rlDark?.visibility = View.GONE
                rlLight?.visibility = View.GONE
                iconDark?.visibility = View.GONE
                iconLight?.visibility = View.GONE


                // The watch-face list is built from the global PlayMaker model's watchFacesStyle
                // and refilled in place.
                val utils: MyUtils = MyUtils()
                val watchFacesItemListInner =
                    utils.getWatchFaceItemList(
                        GlobalParams.mPlayMakerDevice?.watchFacesStyle)
                watchFacesList.clear()
                watchFacesList.addAll(watchFacesItemListInner)
                // Mark the chosen watch face as selected and send it to the device
                this.adapterWatchFace =
                    AdapterWatchFace(watchFacesList) { selectedValue ->
                        watchFacesList.forEach { item ->
                            println("executed----")
                            // A tap marks only the item whose value equals the chosen one. For
                            // example, choosing 3 deselects all others, redraws the list and sends
                            // 3 under playmaker_watchFacesStyle.
                            item.isSelected = selectedValue == item.value
                        }
                        this.adapterWatchFace?.notifyDataSetChanged()
                        onDeviceSettingsChangeToReact("playmaker_watchFacesStyle", selectedValue)
                    }
                // A new adapter is attached on every PlayMaker selection, replacing the old one.
                this.recViewWatchFaces?.adapter = this.adapterWatchFace

                clEqMode?.visibility = View.GONE
            }
            DeviceSlug.player_p2 -> {
                rlPlayer2?.setBackgroundResource(R.drawable.box_fill_12)
                rlPlayer?.setBackgroundResource(R.drawable.box_outline_12)
                rlRinger?.setBackgroundResource(R.drawable.box_outline_12)
                rlPlayMaker?.setBackgroundResource(R.drawable.box_outline_12)
                clPlayerGo?.setBackgroundResource(R.drawable.box_outline_12)
                deviceText.setImageResource(R.drawable.player_plus_2_text)
                ivPlayerText2?.setImageResource(R.drawable.player_plus_2_text_black)
                if (GlobalParams.courseDetailsModel.isDarkMode == 0 || GlobalParams.courseDetailsModel.isDarkMode == 2) {
                    tvPlayerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvRingerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvPlayerGoText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvPlayMakerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)

                    ivPlayMaker?.setImageResource(R.drawable.path_plus)
                    ivPlayerPlus?.setImageResource(R.drawable.path_plus)
                    rlPlayerGo?.backgroundTintList = ctx?.getColorStateList(R.color.c_FF)
                    tvGo?.setTextColor(ctx?.getColor(R.color.c_OD)!!)

                }

                findPlayerPlus.text = GlobalParams.languageModel?.find_your_player

                clShotTracking?.visibility = View.GONE
                clChooseYourScoring?.visibility = View.GONE
                clTimeChange?.visibility = View.GONE
                clHazard?.visibility = View.GONE
                clIdleMode?.visibility = View.GONE
                chooseYourTimeUpperDivider.visibility = View.GONE
                rlLanguageSpinner?.visibility = View.GONE
                chooseLanguageText.visibility = View.GONE

                // These two sections are hidden here and shown again further down. The later
                // assignment wins, so both end up visible.
                clUnitsAndCenterDistanceOnly?.visibility = View.GONE
                clCenterOnly?.visibility = View.GONE
                clLanguageAndTimeFormat?.visibility = View.GONE
                clLanguage?.visibility = View.GONE
                clLiveSync?.visibility = View.GONE
                clSyncHealthInformation.visibility = View.GONE
                clBluetooth.visibility = View.GONE
                clWatchFaces.visibility = View.GONE
                clWatchFaceShortcuts.visibility = View.GONE
                clChooseMapColor.visibility = View.GONE
                clChooseDynamicDisplay.visibility = View.GONE

                clRoundTimer?.visibility = View.GONE
                clActivityDisplay?.visibility = View.GONE
                clStatusBar?.visibility = View.GONE
                clScoreDisplay?.visibility = View.GONE

                clPlaySoundBlock?.visibility = View.VISIBLE
                clThemeAndLow?.visibility = View.VISIBLE
                lowPowerUpperDivider?.visibility = View.VISIBLE
                rgLowPower?.visibility = View.VISIBLE
                lowPowerText.visibility = View.VISIBLE

                // The announcement-type row appears only when the stored action button is 9.
                // INVISIBLE keeps the divider's space when it is hidden.
                when (selectedDevice.actionButton) {
                    9 -> {
                        actionTypeUpperDivider?.visibility = View.VISIBLE
                        chooseActionTypeText?.visibility = View.VISIBLE
                        rlActionButtonType?.visibility = View.VISIBLE
                    }
                    else -> {
                        actionTypeUpperDivider?.visibility = View.INVISIBLE
                        chooseActionTypeText?.visibility = View.GONE
                        rlActionButtonType?.visibility = View.GONE
                    }
                }

                chooseActionTypeText?.text = GlobalParams.languageModel?.announcement_type ?:
                        getString(R.string.announcement_types)

                // Player Plus 2 ends with units, time format, auto score and dynamic audio
                // visible, and EQ hidden.
                clUnitsAndCenterDistanceOnly?.visibility = View.VISIBLE
                clLanguageAndTimeFormat?.visibility = View.VISIBLE
                clAutoDisplayScore?.visibility = View.VISIBLE
                clDynamicAudioIncrease?.visibility = View.VISIBLE
                clEqMode?.visibility = View.GONE

                layoutActionIconHolder?.visibility = View.GONE

            }
            else -> {}
        }
    }

    private fun observeUpdateStatus() {
        // Registered with observeForever, so the previous instance is removed first. Events are
        // ignored unless the update popup is showing. The first value of the pair is the status
        // and the second the percentage.
        observer?.let { OtaReactModule.updateStatusLiveData.removeObserver(it) }
        observer = Observer {
            if (popUpWindow != null && popUpWindow!!.isShowing) {
                when (it.first) {
                    // update in progress: show the progress bar and percentage
                    2 -> {
                        // The layout swap runs once per update run. Later progress events only
                        // move the bar. For RINGER_FIRMWARE the warning goes, otherwise the
                        // course-name row goes.
                        if (uiChanges == 0) {
                            uiChanges = 1
                            if (GlobalParams.firmwareUpdateSlug == DeviceSlug.RINGER_FIRMWARE) {
                                pBtnUpdate.visibility = GONE
                                llWarning.visibility = GONE
                            } else {
                                rlCourseName.visibility = GONE
                                pBtnUpdate.visibility = GONE
                            }
                            clSeekbar.visibility = VISIBLE
                            rlBack.visibility = GONE
                            tvDesc1.visibility = GONE
                            tvDesc2.visibility = GONE
                            llWarning.visibility=GONE
                        }
                        // For example, Pair(2, 45) sets the bar to 45 and the label to 45%.
                        progressSeekbar.progress = it.second
                        tvProgressPercent.text = "${it.second}%"
                    }
                    1 -> {
                        // Status 1 resets the latch and bar and brings back the descriptions and
                        // back row, ready for another run.
                        uiChanges = 0
                        progressSeekbar.progress = 0
                        clSeekbar.visibility = GONE
                        tvDesc1.visibility = VISIBLE
                        tvDesc2.visibility = VISIBLE
                        rlBack.visibility = VISIBLE
                    }
                    // update failed
                    0 -> {
                        // Status 0 shows the failure image and texts and resets the latch, so a
                        // retry swaps the layout again.
                        pvDeviceImage.scaleType=ImageView.ScaleType.FIT_CENTER
                        pvDeviceImage.setImageResource(R.drawable.redcross)
                        h1.text = getString(R.string.update)
                        h2.text = getString(R.string.failed)
                        tvDeviceConnection.visibility = VISIBLE
                        btnBack.visibility = VISIBLE
                        clSeekbar.visibility = GONE
                        rlBack.visibility = VISIBLE
                        pBtnUpdate.visibility = GONE
                        llWarning.visibility=GONE
                        tvDesc1.visibility = GONE
                        tvDesc2.visibility = GONE
                        uiChanges = 0
                    }
                }
            }

        }
        // The !! is sound because the observer was assigned just above.
        OtaReactModule.updateStatusLiveData.observeForever(observer!!)
    }

    private fun onUpdateAvailable() {
        // An available update re-runs the section layout only for a selected Player Plus or
        // Ringer, using the global model for that slug.
        OtaReactModule.updateAvailableLiveData.observe(viewLifecycleOwner) {
            if (selectedDevice?.slug?.let { DeviceSlug.valueOf(it) } == DeviceSlug.player_p) GlobalParams.mPlayerPlusDevice?.let { setUpOnDeviceSelectionChange(it) }
            else if (selectedDevice?.slug?.let { DeviceSlug.valueOf(it) } == DeviceSlug.ringer) GlobalParams.mRingerDevice?.let { setUpOnDeviceSelectionChange(it) }
        }
    }

     private fun unitChangeListener() {
        unitChangeListener = null
        // Yards store 0 with the text yards, and meters store 1 with the text meters. The write
        // key depends on the model: ringer_units, playmaker_units or units.
        unitChangeListener = RadioGroup.OnCheckedChangeListener { group, i ->
            if (i == R.id.rd_yard) {
                selectedDevice?.units = 0
                selectedDevice?.deviceUnit = "yards"
            } else if (i == R.id.rd_mtr) {
                selectedDevice?.units = 1
                selectedDevice?.deviceUnit = "meters"
            }
            if (selectedDevice?.slug?.let { DeviceSlug.valueOf(it) } == DeviceSlug.ringer) onDeviceSettingsChangeToReact("ringer_units",
                selectedDevice?.units!!) else if (selectedDevice?.slug?.let { DeviceSlug.valueOf(it) } == DeviceSlug.playmaker_plus) {
                // For PlayMaker the screen is filled again after the write. setUpUserDevices
                // detaches this listener before setting the unit, so the refill cannot call it
                // again.
                onDeviceSettingsChangeToReact("playmaker_units", selectedDevice?.units!!);
                isUnitChangedManually = true
                setUpUserDevices(selectedDevice)
            } else onDeviceSettingsChangeToReact("units", selectedDevice?.units!!)
        }
        // Attached last, after setUpUserDevices has set the stored unit, so that initial check
        // sends nothing.
        rgUnit?.setOnCheckedChangeListener(unitChangeListener)
    }
}
