package com.jalsano.ui.fragments.tournament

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

class TournamentDevicesFragment : Fragment() {

    /**
     * Read by initDevice during onViewCreated, so it must be assigned before the view is created
     * to take effect on first setup.
     */
    var selectedDevice: DeviceDetailsModel.Device? = null
    private var isDeviceRegistered: Boolean = false

    private var h1: TextView? = null
    private var h2: TextView? = null
    private var tvDesc2: TextView? = null
    private var ivDeviceImage: ShapeableImageView? = null

    private var deviceText2: ShapeableImageView? = null
    private var deviceImage2: ImageView? = null

    private var ctx: Context? = null

    private var updateOsVersionText: TextView? = null
    private var osVersion: TextView? = null
    private var updateIndicatorView: View? = null
    private var btnUpdate: AppCompatButton? = null

    private var actionButtonSpinnerIcon: ImageView? = null
    private var actionButtonTypeSpinnerIcon: ImageView? = null
    private var actionTypeUpperDivider: View? = null
    private var btnBack: TextView? = null
    var btnDisconnect: AppCompatButton? = null
    private lateinit var btnGetYours: AppCompatButton
    var btnPlaySound: AppCompatButton? = null
    private lateinit var btnRegister: AppCompatButton
    var chooseActionTypeText: TextView? = null
    private var chooseLanguageText: TextView? = null
    private var chooseTheme: TextView? = null
    private var chooseUnit: TextView? = null
    private var chooseYourDisplayTimeText: TextView? = null
    private var chooseYourTimeUpperDivider: View? = null
    private var clActivityDisplay: ConstraintLayout? = null
    private var clAddDevice: ConstraintLayout? = null
    private var clBluetooth: ConstraintLayout? = null
    private var clCenterOnly: ConstraintLayout? = null
    private var clChooseDynamicDisplay: ConstraintLayout? = null
    private var clChooseMapColor: ConstraintLayout? = null
    private var clChooseYourScoring: ConstraintLayout? = null
    private var clDayLight: ConstraintLayout? = null
    private var clDeviceSelectionSection: ConstraintLayout? = null
    private var clGender: ConstraintLayout? = null
    private var clHazard: ConstraintLayout? = null
    private var clHeight: ConstraintLayout? = null
    private var clIdleMode: ConstraintLayout? = null
    private var clLanguage: ConstraintLayout? = null
    private var clLanguageAndTimeFormat: ConstraintLayout? = null
    private var clLiveSync: ConstraintLayout? = null
    private var clPlaySoundBlock: ConstraintLayout? = null
    private var clPlayerGo: ConstraintLayout? = null
    private var clRoundTimer: ConstraintLayout? = null
    private var clScoreDisplay: ConstraintLayout? = null
    private var clScreenBrightness: ConstraintLayout? = null
    private var clSeekbar: ConstraintLayout? = null
    private var clShotTracking: ConstraintLayout? = null
    private var clStatusBar: ConstraintLayout? = null
    private var clSyncHealthInformation: ConstraintLayout? = null
    private var clThemeAndLow: ConstraintLayout? = null
    private var clTimeChange: ConstraintLayout? = null
    private var clUnitsAndCenterDistanceOnly: ConstraintLayout? = null
    private var clUpdate: ConstraintLayout? = null
    private var clWatchFaceShortcuts: ConstraintLayout? = null
    private var clWatchFaces: ConstraintLayout? = null
    private var clWeight: ConstraintLayout? = null
    private var clWeightHeight: ConstraintLayout? = null
    private var darkModeText: TextView? = null
    private var deviceDesc2: TextView? = null
    private var deviceDescText: TextView? = null
    private var deviceText: ShapeableImageView? = null
    private var displayDistanceText: TextView? = null
    private var findPlayerPlus: TextView? = null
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
    private var lightModeText: TextView? = null
    private var llWarning: LinearLayoutCompat? = null
    private var lowPowerText: TextView? = null
    private var lowPowerUpperDivider: View? = null
    private var pBtnUpdate: AppCompatButton? = null
    private var popUpWindow: PopupWindow? = null
    private var progressSeekbar: SeekBar? = null
    private var pvDeviceImage: ShapeableImageView? = null
    private var rd12H: RadioButton? = null
    private var rd24H: RadioButton? = null
    private var rdAlways: RadioButton? = null
    private var rdGenderFemale: RadioButton? = null
    private var rdGenderMale: RadioButton? = null
    private var rdGenderRatherNotSay: RadioButton? = null
    private var rdMtr: RadioButton? = null
    private var rdNever: RadioButton? = null
    private var rdOff: RadioButton? = null
    private var rdOn: RadioButton? = null
    private var rdPast250: RadioButton? = null
    private var rdScoringAdvance: RadioButton? = null
    private var rdScoringOff: RadioButton? = null
    private var rdScoringSimple: RadioButton? = null
    private var rdSyncHealthInformation: AppCompatButton? = null
    private var rdYds: RadioButton? = null
    private var recViewWatchFaces: RecyclerView? = null
    private var rgBluetooth: RadioGroup? = null
    private var rgCenterDistance: RadioGroup? = null
    private var rgCenterDistancePlayMaker: RadioGroup? = null
    private var rgChooseDynamicDisplay: RadioGroup? = null
    private var rgChooseMapColor: RadioGroup? = null
    private var rgDST: RadioGroup? = null
    private var rgDayLight: RadioGroup? = null
    private var rgHazardScreen: RadioGroup? = null
    private var rgIdle: RadioGroup? = null
    private var rgLiveSync: RadioGroup? = null
    private var rgLowPower: RadioGroup? = null
    private var rgShotTrack: RadioGroup? = null
    private var rgTimeFormat: RadioGroup? = null
    private var rgUnit: RadioGroup? = null
    private var rgWatchFaceShotCut: RadioGroup? = null
    private var rlActionButtonSpinner: RelativeLayout? = null
    private var rlActionButtonType: RelativeLayout? = null
    private var rlBT: RelativeLayout? = null
    private var rlBack: RelativeLayout? = null
    private var rlBatteryBackground: RelativeLayout? = null
    private var rlCourseName: RelativeLayout? = null
    private var rlDark: RelativeLayout? = null
    private var rlLanguageSpinner: RelativeLayout? = null
    private var rlLanguageSpinnerPlayMaker: RelativeLayout? = null
    private var rlLight: RelativeLayout? = null
    private var rlNotification: RelativeLayout? = null
    private var rlPlayMaker: RelativeLayout? = null
    private var rlPlayer: RelativeLayout? = null
    private var rlPlayerGo: RelativeLayout? = null
    private var rlRinger: RelativeLayout? = null
    private var screenBAndLowPowerDivider: View? = null
    private var seekbarBrightness: SeekBar? = null
    private var serialNoText: TextView? = null
    var tvActionButton: TextView? = null
    var tvActionButtonType: TextView? = null
    private var tvActivityDisplay: TextView? = null
    private var tvAddPlayerText: TextView? = null
    private var tvBattery: TextView? = null
    private var tvBattery2: TextView? = null
    private var tvBluetooth: TextView? = null
    private var tvChooseActionButtonText: TextView? = null
    private var tvChooseCourScoring: TextView? = null
    private var tvChooseDynamicDisplay: TextView? = null
    private var tvChooseMapColor: TextView? = null
    private var tvDesc1: TextView? = null
    private var tvDeviceConnection: TextView? = null
    private var tvDst: TextView? = null
    private var tvGo: TextView? = null
    private var tvHazardScreen: TextView? = null
    var tvHeight: TextView? = null
    private var tvHeightTitle: TextView? = null
    private var tvIdleMode: TextView? = null
    var tvLanguage: TextView? = null
    var tvLanguagePlaymaker: TextView? = null
    private var tvLearnMore: TextView? = null
    private var tvLiveSync: TextView? = null
    private var tvPlayMakerText: TextView? = null
    private var tvPlayerGoText: TextView? = null
    private var tvPlayerText: TextView? = null
    private var tvProgressPercent: TextView? = null
    private var tvReportBug: TextView? = null
    private var tvRingerText: TextView? = null
    private var tvRoundTimer: TextView? = null
    private var tvScoreDisplay: TextView? = null
    private var tvStatusBar: TextView? = null
    private var tvSyncHealthInformation: TextView? = null
    private var tvWatchFaceShortcuts: TextView? = null
    private var tvWatchFacesButton: TextView? = null
    var tvWeight: TextView? = null
    private var tvWeightTitle: TextView? = null
    private var unitsAndCenterDistanceDivider: View? = null

    // BLE
    private var mSpeakerGoBluetoothGatt: BluetoothGatt? = null
    var mSpeakerBluetoothGatt: BluetoothGatt? = null

    /**
     * Decides which link btnGetYours opens. It starts as player_p, matching the device set up by
     * default in initDevice.
     */
    private var selectedDeviceSlug = DeviceSlug.player_p

    /**
     * Uses android.util.Pair rather than Kotlin's Pair, so the LiveData it observes must emit the
     * same type.
     */
    private var observer: Observer<Pair<Int, Int>>? = null

    private var characterChangeObserver: Observer<BleDeviceReadModel?>? = null

    private var unitChangeListener: RadioGroup.OnCheckedChangeListener? = null

    private var uiChanges: Int = 0
    private var isManualUiSetUp: Boolean = false
    private var selectedGatt: BluetoothGatt? = null

    private var mPlayMakerBluetoothGatt: BluetoothGatt? = null
    private var mRingerBluetoothGatt: BluetoothGatt? = null

    private var viewerViewModel: TournamentViewerViewModel? = null

    private var isConnected: Boolean = false

    var isUnitInMeter: Boolean = false
    var isMusicPlaying: Boolean = false
    private var isUnitChangedManually: Boolean = false

    private var checkForPlaymaker: Boolean? = null

    var connectTimeoutJob: Job? = null

    var mediaPlayer: MediaPlayer? = null

    // Declare list for the spinner

    private var actionButtonList = ArrayList<DropdownItemDataModel>()
    val actionTypeList = ArrayList<DropdownItemDataModel>()
    private val languageList = ArrayList<DropdownItemDataModel>()

    private val watchFacesList = ArrayList<WatchFaceItemModel>()
    var playerPlusBleWrite = PlayerPlusBleWrite()

    private var adapterWatchFace: AdapterWatchFace? = null

    private fun onProfileChangeListener() {
        // Bound to viewLifecycleOwner, so the observer is dropped when the view is destroyed and
        // never touches stale views. This must only be called once the view exists, because
        // viewLifecycleOwner throws before onCreateView returns.
        viewerViewModel?.profileSetUpLiveData?.observe(viewLifecycleOwner) { model ->
            if (GlobalParams.mPlayerGoDevice == null && !GlobalParams.courseDetailsModel.isPlayerGoVisible)
                clPlayerGo?.visibility = View.GONE
            else clPlayerGo?.visibility = View.VISIBLE
            rlPlayMaker?.visibility = if (model.data.enable_playmaker_plus) View.VISIBLE else View.GONE
        }
    }

    override fun onAttach(context: Context) {
        // Kept so that click handlers can start activities. It stays null until the fragment is
        // attached.
        ctx = context
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The view model is created before super.onCreate, so it exists by the time any view or
        // lifecycle callback runs.
        initViewModel()
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_devices, container, false)
        //UI
        initView(view)
        return view
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A missing details model or device list counts as zero devices, so it is treated as not
        // registered.
        val size = GlobalParams.deviceDetailsModel?.devices?.size ?: 0
        // Decides the whole setup path in initDevice: full BLE and listener setup when true, and
        // only the not-registered layout when false.
        isDeviceRegistered = size > 0
        // Runs after onCreateView, so initView has already bound the views. That includes the
        // lateinit buttons used in setUpNoDevice, which would otherwise throw
        // UninitializedPropertyAccessException.
        initDevice()

        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Listeners are registered before the selected device is set up, so state emitted during setup
     * reaches them. setUpNoDevice, onClicksDeviceSelection and onProfileChangeListener run whether
     * or not a device is registered.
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

            // The slug must match a DeviceSlug constant name exactly, or valueOf throws
            // IllegalArgumentException. A null selectedDevice or null slug compares unequal to
            // player_p and falls to the not-registered branch.
            if (this.selectedDevice?.slug?.let { DeviceSlug.valueOf(it) } == DeviceSlug.player_p) {

                setUpUserDevices(this.selectedDevice)
                setUpOnDeviceSelectionChange(this.selectedDevice)
            } else {
                setUpDeviceNotRegister(DeviceSlug.player_p)
            }

            // Runs on the IO dispatcher to keep the BLE read off the main thread. It does nothing
            // when no ringer GATT is held, and it is cancelled when the fragment's lifecycle is
            // destroyed.
            lifecycleScope.launch(Dispatchers.IO) {
                mRingerBluetoothGatt?.let { RingerBleWrite.readRingerSettings(it) }
            }
        } else {
            setUpDeviceNotRegister(DeviceSlug.player_p)
        }
        setUpNoDevice()
        onClicksDeviceSelection()

        onProfileChangeListener()
    }

    private fun setUpNoDevice() {
        btnGetYours.setOnClickListener {
            // Opens the store link for whichever slug is currently selected. That is player_p
            // until selection changes it. A null URL, a null ctx or any other slug leaves the
            // click with no effect.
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
        btnRegister.setOnClickListener {
            // postValue may be called from any thread. Several posts made before the main thread
            // dispatches are merged into one delivery.
            viewerViewModel?.onShowRegisterDialog?.postValue(true)
        }
    }

    private fun addDataToActionButtonList() {
        // All three lists are cleared first, so repeated calls replace their contents rather than
        // append duplicates. A null selectedDevice, or a null list returned for it, leaves that
        // list empty.
        actionButtonList.clear()
        actionTypeList.clear()
        languageList.clear()
        selectedDevice?.let { StringUtils().getActionButtonList(it)?.let { it1 -> actionButtonList.addAll(it1) } }
        selectedDevice?.let { StringUtils().getActionButtonTypeList(it)?.let { it1 -> actionTypeList.addAll(it1) } }

        selectedDevice?.let { StringUtils().getLanguageList(it)?.let { it1 -> languageList.addAll(it1) } }

    }
}
