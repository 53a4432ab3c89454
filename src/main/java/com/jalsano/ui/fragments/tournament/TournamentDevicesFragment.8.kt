package com.jalsano.ui.fragments.tournament

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.jalsano.R
import com.jalsano.ble.BleProvider
import com.jalsano.data.DeviceDetailsModel
import com.jalsano.data.DeviceSlug
import com.jalsano.data.DropdownItemDataModel
import com.jalsano.data.GlobalParams
import com.jalsano.ui.ReportProblemActivity
import com.jalsano.ui.custom.SingleClickListener
import com.jalsano.ui.fragments.bottomsheet.EnterWeightHeightFragment
import com.jalsano.ui.fragments.bottomsheet.ItemBottomSheetDialogFragment
import java.util.ArrayList

/**
 * Settings screen for the selected device. Every control writes its value into selectedDevice and
 * then reports it through onDeviceSettingsChangeToReact under a key that depends on the device
 * slug, so the same UI choice can be stored under different keys and with different numbers per
 * device.
 */
class TournamentDevicesFragment : Fragment() {

    lateinit var btnDisconnect: AppCompatButton

    internal lateinit var btnPlaySound: AppCompatButton
    private lateinit var btnUpdate: AppCompatButton

    private var ivLight: ImageView? = null
    private var ivDark: ImageView? = null
    private var iconDark: ImageView? = null
    private var iconLight: ImageView? = null
    private var rlLight: RelativeLayout? = null
    private var rlDark: RelativeLayout? = null
    private var rgChooseDynamicDisplay: RadioGroup? = null
    private var rgDayLight: RadioGroup? = null
    private var rgChooseMapColor: RadioGroup? = null
    private var rgDST: RadioGroup? = null
    private var rgHazardScreen: RadioGroup? = null
    private var rdScoringAdvance: RadioButton? = null
    private var rdScoringSimple: RadioButton? = null
    private var rdScoringOff: RadioButton? = null
    private var rgIdle: RadioGroup? = null
    private var rlLanguageSpinner: RelativeLayout? = null
    private var rlLanguageSpinnerPlayMaker: RelativeLayout? = null
    private var rlActionButtonSpinner: RelativeLayout? = null
    private var rlActionButtonType: RelativeLayout? = null
    private var rgShotTrack: RadioGroup? = null
    private lateinit var rgLiveSync: RadioGroup
    private lateinit var rgBluetooth: RadioGroup
    private var rgLowPower: RadioGroup? = null
    private var rgTimeFormat: RadioGroup? = null
    private var rgWatchFaceShotCut: RadioGroup? = null

    private var rgCenterDistance: RadioGroup? = null
    private var rgCenterDistancePlayMaker: RadioGroup? = null
    private var seekbarBrightness: SeekBar? = null
    private lateinit var rdGenderMale: RadioButton
    private lateinit var rdGenderFemale: RadioButton
    private lateinit var rdGenderRatherNotSay: RadioButton

    private lateinit var clHeight: ConstraintLayout
    private lateinit var clWeight: ConstraintLayout

    private lateinit var tvReportBug: TextView


    /**
     * The connect and permission paths assert this is non-null, so it must be set before the
     * connect button is usable.
     */
    private var ctx: Context? = null

    private var checkForPlaymaker: Boolean? = null

    private var actionButtonList = ArrayList<DropdownItemDataModel>()

    internal val actionTypeList = ArrayList<DropdownItemDataModel>()

    private val languageList = ArrayList<DropdownItemDataModel>()


    /**
     * Decides what btnDisconnect does. When true, a click disconnects; when false, a click runs
     * the permission and Bluetooth checks and then connects.
     */
    private var isConnected = false

    internal var mediaPlayer: MediaPlayer? = null
    internal var isMusicPlaying = false

    /**
     * Assumed set before any listener fires. Each handler writes through ?. and then reads the
     * value back with !!, which throws when no device is selected.
     */
    internal var selectedDevice: DeviceDetailsModel.Device? = null
    internal var isUnitInMeter = false

    /**
     * Must run after every lateinit view is bound, or the first access throws
     * UninitializedPropertyAccessException. Nullable views that were never bound are skipped
     * silently, and their settings then can't be changed.
     */
    private fun onClicks() {
        rlDark?.setOnClickListener {
            // DeviceSlug.valueOf throws IllegalArgumentException for a slug that matches no enum
            // constant. The theme numbers are reversed between devices: for player_p, dark is 1
            // and light is 0; for playmaker_plus and every other slug, dark is 0 and light is 1.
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

        // Tapping the icon does the same thing as tapping rlDark. Keep the two handlers in step.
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

        // Tapping the icon does the same thing as tapping rlLight. Keep the two handlers in step.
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

        rlLanguageSpinner?.setOnClickListener {
            val bottomSheet = ItemBottomSheetDialogFragment.newInstance(languageList)
            bottomSheet.show(childFragmentManager, "")
        }

        // This opens the same languageList as the other language row, so both rows edit one shared
        // list.
        rlLanguageSpinnerPlayMaker?.setOnClickListener {
            val bottomSheet = ItemBottomSheetDialogFragment.newInstance(languageList)
            bottomSheet.show(childFragmentManager, "")
        }

        rlActionButtonSpinner?.setOnClickListener {
            // A null flag is treated like false, and the sheet opens without the extra argument.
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

        // The numbers depend on the device. Ringer uses never=0, past 250=1, always=2. Other slugs
        // use past 250=0, always=1, never=2. The playmaker group below follows the ringer
        // numbering but reports under its own key.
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

        // An id outside the two cases leaves the field unchanged and still sends it. This includes
        // the -1 that RadioGroup.clearCheck delivers, so the old value is sent again. The other
        // on/off groups below work the same way.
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

        // Player_p stores the choice in timeFormat with 12h=1 and 24h=0. Playmaker_plus and other
        // slugs store it in displayedTime with 12h=0 and 24h=1, each under its own key.
        rgTimeFormat?.setOnCheckedChangeListener { _, i ->
            when (i) {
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
                        selectedDevice?.displayedTime = 0
                        onDeviceSettingsChangeToReact(
                            "ringer_timeFormat",
                            selectedDevice?.displayedTime!!
                        )
                    }
                }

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
                        selectedDevice?.displayedTime = 1
                        onDeviceSettingsChangeToReact(
                            "ringer_timeFormat",
                            selectedDevice?.displayedTime!!
                        )
                    }

                }
            }
        }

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

        // SingleClickListener is used so a quick double tap doesn't start two connect or
        // disconnect attempts.
        btnDisconnect.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(v: View?) {
                selectedDevice?.let {

                    if (isConnected) {
                        if (selectedDevice != null && selectedDevice!!.androidSerialNumber != null && selectedDevice!!.androidSerialNumber!!.isNotEmpty()) {
                            BleProvider.disconnect(selectedDevice!!.androidSerialNumber!!) { }

                        }
                        // The timeout job starts even when no disconnect call was made because the
                        // serial number was missing or empty. The argument is 3 here and 1 for
                        // connects.
                        startConnectionTimeoutJob(3)
                    } else {
                        // From Android 12 (API 31), connecting needs the runtime BLUETOOTH_CONNECT
                        // permission. Older versions skip this check and only need Bluetooth to be
                        // on.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            if (BleProvider.checkIsConnectPermissionGiven(ctx!!)) {
                                // Only an explicit true counts as on. A null result is handled
                                // like off and asks the user to turn Bluetooth on.
                                if (BleProvider.checkIfBluetoothON() == true) {
                                    if (selectedDevice != null && selectedDevice!!.androidSerialNumber != null && selectedDevice!!.androidSerialNumber!!.isNotEmpty()) {
                                        BleProvider.connect(
                                            ctx!!,
                                            selectedDevice!!.androidSerialNumber!!,
                                            true
                                        )
                                    }
                                    // This starts regardless of whether connect was called. A
                                    // device with no serial number still gets a timeout.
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

        btnPlaySound.setOnClickListener {
            // The flag flips before the player is touched. The player is stopped and reset only
            // while it reports isPlaying, so a sound that has already finished is left as it is.
            if (isMusicPlaying) {
                isMusicPlaying = false
                if (mediaPlayer != null && mediaPlayer!!.isPlaying) {
                    mediaPlayer?.stop()
                    mediaPlayer?.reset()
                }
                btnPlaySound.text = "Play Sound"
            } else {
                isMusicPlaying = true
                btnPlaySound.text = "Stop Sound"
                // With no soundName, the button still reads "Stop Sound" and isMusicPlaying is
                // true, but nothing plays.
                selectedDevice?.soundName?.let { it1 -> initMediaPlayer(it1) }

            }
            // Plain let (not ?.) is used so that a null slug maps to null and lands in the empty
            // else branch. It still throws for an unknown slug. At most one of the two global
            // devices is marked as playing.
            when (selectedDevice?.slug.let { it1 -> if (it1 != null) DeviceSlug.valueOf(it1) else null }) {
                DeviceSlug.player_p -> {
                    GlobalParams.mPlayerPlusDevice?.playingSound = isMusicPlaying
                    GlobalParams.mPlayerGoDevice?.playingSound = false

                }
                DeviceSlug.player_go -> {
                    GlobalParams.mPlayerGoDevice?.playingSound = isMusicPlaying
                    GlobalParams.mPlayerPlusDevice?.playingSound = false
                }
                else -> {

                }
            }
        }
        // These three buttons keep themselves mutually exclusive by hand. Unchecking the others
        // fires their listeners with check=false, and those listeners ignore it. Values: simple=0,
        // advance=1, off=2.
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

        // The standard setting is 0 and DST is 1.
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

        btnUpdate.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(v: View?) {
                // This only records which firmware target to use. Player_p maps to SPEAKER_UPDATE,
                // and every other slug, or no device at all, maps to RINGER_FIRMWARE.
                if (selectedDevice?.slug?.let { DeviceSlug.valueOf(it) } == DeviceSlug.player_p) {
                    GlobalParams.firmwareUpdateSlug = DeviceSlug.SPEAKER_UPDATE
                } else {
                    GlobalParams.firmwareUpdateSlug = DeviceSlug.RINGER_FIRMWARE
                }
            }
        })

        // rgBluetooth and rgLiveSync are lateinit. Unlike the nullable groups, they must be bound
        // before this runs.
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

        // The map colour numbers are dark=0 and light=1, the same as the playmaker theme, and the
        // reverse of player_p's theme.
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

        seekbarBrightness?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Setting progress from code calls back in with fromUser=false, so the snap doesn't
            // loop.
            override fun onProgressChanged(seekBar: SeekBar?, value: Int, fromUser: Boolean) {
                // Snap user changes to steps of 10
                if (fromUser) {
                    val progress = value
                    // Integer division rounds down. For example, 47 becomes 40, and 99 becomes 90,
                    // so the top value is reachable only if max is a multiple of 10.
                    val newProgress = progress / 10 * 10
                    seekBar?.progress = newProgress
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            // The value is sent once, when the drag ends, not on every step.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // seekBar is nullable in this signature. A null here makes the !! below throw.
                selectedDevice?.screenBrightness = seekBar?.progress
                onDeviceSettingsChangeToReact(
                    "playmaker_screenBrightness",
                    selectedDevice?.screenBrightness!!
                )
            }
        })

        // Exclusivity is kept by hand, as with the scoring buttons. The values are male=1,
        // female=0, rather not say=2.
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

        // The result callback ignores both values, so nothing entered in the sheet reaches
        // selectedDevice from here.
        clWeight.setOnClickListener {
            EnterWeightHeightFragment.newInstance(
                EnterWeightHeightFragment.Companion.TYPE.WEIGHT,
                isUnitInMeter
            ) { _, _ ->
            }.show(childFragmentManager, "")
        }

        // The height callback also discards its values. isUnitInMeter only chooses the units shown
        // in the sheet.
        clHeight.setOnClickListener {
            EnterWeightHeightFragment.newInstance(
                EnterWeightHeightFragment.Companion.TYPE.HEIGHT,
                isUnitInMeter
            ) { _, _ ->
            }.show(childFragmentManager, "")
        }
    }
}
