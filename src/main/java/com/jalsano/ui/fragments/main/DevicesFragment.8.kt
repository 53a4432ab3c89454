package com.jalsano.ui.fragments.main

import android.bluetooth.BluetoothGatt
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

/**
 * Settings screen for the selected device. Each field maps to a number whose meaning depends on
 * the device slug, so the same control can send different values and keys for different devices.
 */
class DevicesFragment : Fragment() {

    private var rgDST: RadioGroup? = null
    private var rgDayLight: RadioGroup? = null
    private var rgIdle: RadioGroup? = null
    private lateinit var btnPlaySound: AppCompatButton
    private var rgHazardScreen: RadioGroup? = null
    private lateinit var rgBluetooth: RadioGroup
    private lateinit var rgLiveSync: RadioGroup
    private var rgAutoDisplayScore: RadioGroup? = null
    private var rgWatchFaceShotCut: RadioGroup? = null
    private lateinit var btnUpdate: AppCompatButton

    private lateinit var rdGenderMale: RadioButton
    private lateinit var rdGenderFemale: RadioButton
    private lateinit var rdGenderRatherNotSay: RadioButton
    private lateinit var clWeight: ConstraintLayout
    private lateinit var clHeight: ConstraintLayout

    private lateinit var tvReportBug: TextView

    var selectedDevice: DeviceDetailsModel.Device? = null

    lateinit var btnDisconnect: AppCompatButton

    private var isConnected = false

    private var isMusicPlaying = false
    var mediaPlayer: MediaPlayer? = null

    private var rlDark: RelativeLayout? = null
    private var rlLight: RelativeLayout? = null
    private var ivDark: ImageView? = null
    private var ivLight: ImageView? = null

    private var iconDark: ImageView? = null
    private var iconLight: ImageView? = null

    private var rlLanguageSpinner: RelativeLayout? = null
    private var rlLanguageSpinnerPlayMaker: RelativeLayout? = null
    private var rlActionButtonSpinner: RelativeLayout? = null
    var rlActionButtonType: RelativeLayout? = null

    private var rgLowPower: RadioGroup? = null
    private var rgTimeFormat: RadioGroup? = null
    private var rgShotTrack: RadioGroup? = null
    private var rgCenterDistance: RadioGroup? = null
    private var rgCenterDistancePlayMaker: RadioGroup? = null

    private var rgChooseDynamicDisplay: RadioGroup? = null

    private var rdScoringSimple: RadioButton? = null
    private var rdScoringOff: RadioButton? = null
    private var rdScoringAdvance: RadioButton? = null

    private var rgChooseMapColor: RadioGroup? = null

    private var tvHowMuchVolume: TextView? = null
    private var clVolume: ConstraintLayout? = null
    private var rgDynamicAudioIncrease: RadioGroup? = null

    private var rgClubSuggestions: RadioGroup? = null

    private var rdVolume2: RadioButton? = null
    private var rdVolume4: RadioButton? = null
    private var rdVolume6: RadioButton? = null
    private var rdVolume8: RadioButton? = null

    private var seekbarBrightness: SeekBar? = null

    private var checkForPlaymaker: Boolean? = null

    private var actionButtonList = ArrayList<DropdownItemDataModel>()
    val actionTypeList = ArrayList<DropdownItemDataModel>()
    private var mPlayerPlusGatt: BluetoothGatt? = null
    var isUnitInMeter = false
    private val languageList = ArrayList<DropdownItemDataModel>()

    private var ctx: Context? = null

    /**
     * Attaches every settings handler. Each handler first updates selectedDevice and then forwards
     * the same field and value under a device-specific key. selectedDevice must be set before any
     * handler fires, because the !! on the sent value throws when it is null. Handlers that use
     * ctx!! also need ctx to be set.
     */
    private fun onClicks() {

        rlDark?.setOnClickListener {
            // The theme value is device-specific: player_p and player_p2 store dark as 1, while
            // ringer and playmaker_plus store dark as 0. Each family also uses its own key.
            // DeviceSlug.valueOf throws IllegalArgumentException if the slug is not an exact
            // constant name. A null slug, or a slug outside these cases, only changes the radio
            // images.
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

        // Mirror of the dark handler with the values swapped: light is 0 for player_p and
        // player_p2 and 1 for ringer and playmaker_plus. iconDark and iconLight below repeat these
        // two handlers, so any change to the mapping must be made in all four places.
        rlLight?.setOnClickListener {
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
            ItemBottomSheetDialogFragment.newInstance(languageList).show(childFragmentManager, "")
        }
        rlLanguageSpinnerPlayMaker?.setOnClickListener {
            ItemBottomSheetDialogFragment.newInstance(languageList).show(childFragmentManager, "")
        }
        rlActionButtonSpinner?.setOnClickListener {

            val actionButtonBottomSheetFragment = ItemBottomSheetDialogFragment.newInstance(actionButtonList)

            // For playmaker, a second instance is built with the extra true flag. The default
            // instance created above is shown only in the else branch.
            if (checkForPlaymaker == true) ItemBottomSheetDialogFragment.newInstance(actionButtonList, true).show(childFragmentManager, "") else {
                actionButtonBottomSheetFragment.show(childFragmentManager, "")
            }
        }
        rlActionButtonType?.setOnClickListener {
            ItemBottomSheetDialogFragment.newInstance(actionTypeList).show(childFragmentManager, "")
        }

        // The same three choices are encoded differently per device. For ringer, past 250 is 1,
        // always is 2 and never is 0, sent as "ringer_centerDistance". For every other slug, past
        // 250 is 0, always is 1 and never is 2, sent as "centerDistance".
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

        // The playmaker group uses the ringer encoding (past 250 is 1, always is 2, never is 0)
        // under its own key, not the encoding of the shared group above.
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

        // If checkedId matches neither option, lowPowerMode keeps its previous value and that
        // value is still sent. The same applies to every two-option group below.
        rgLowPower?.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.rd_low_power_on) {
                selectedDevice?.lowPowerMode = 1
            } else if (checkedId == R.id.rd_low_power_off) {
                selectedDevice?.lowPowerMode = 0
            }
            onDeviceSettingsChangeToReact("lowPowerMode", selectedDevice?.lowPowerMode!!)
        }

        // player_p and player_p2 write timeFormat with 12h as 1 and 24h as 0. Every other slug
        // writes displayedTime with 12h as 0 and 24h as 1. Within that second branch,
        // playmaker_plus sends "playmaker_displayedTime" and every other slug sends
        // "ringer_timeFormat".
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

        rgShotTrack?.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.rd_shot_track_off) {
                selectedDevice?.shotTrackingMode = 0
            } else if (checkedId == R.id.rd_shot_track_on) {
                selectedDevice?.shotTrackingMode = 1
            }
            onDeviceSettingsChangeToReact("ringer_shotTrackingMode", selectedDevice?.shotTrackingMode!!)
        }

        // When connected, this disconnects by serial and starts the timeout job with 3. Otherwise
        // it connects and starts the job with 1. Nothing happens when no device is selected. The
        // timeout job still starts when the serial is null or empty, even though no BLE call was
        // made.
        btnDisconnect.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(v: View?) {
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
                        // From Android 12 (API 31), connecting needs the runtime Bluetooth connect
                        // permission. Without it, the handler asks for the permission and the user
                        // must tap again. Before API 31, only the adapter state is checked. If
                        // Bluetooth is off, the handler asks to turn it on and does not connect in
                        // that tap.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            if (BleProvider.checkIsConnectPermissionGiven(ctx!!)) {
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

        // This button toggles play and stop. Stop and reset are called only when the player is
        // actually playing. Playback starts only if the device has a soundName, even though the
        // label switches to "Stop Sound" either way.
        btnPlaySound.setOnClickListener {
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
            // At most one of the three global Player devices is flagged as playing. The selected
            // one takes isMusicPlaying and the other two are cleared. Any other slug leaves all
            // three flags unchanged.
            when (selectedDevice?.slug?.let { DeviceSlug.valueOf(it) }) {
                DeviceSlug.player_p -> {
                    GlobalParams.mPlayerPlusDevice?.playingSound = isMusicPlaying
                    GlobalParams.mPlayerPlus2Device?.playingSound = false
                    GlobalParams.mPlayerGoDevice?.playingSound = false
                }

                DeviceSlug.player_go -> {
                    GlobalParams.mPlayerGoDevice?.playingSound = isMusicPlaying
                    GlobalParams.mPlayerPlusDevice?.playingSound = false
                    GlobalParams.mPlayerPlus2Device?.playingSound = false
                }
                DeviceSlug.player_p2 -> {
                    GlobalParams.mPlayerPlusDevice?.playingSound = false
                    GlobalParams.mPlayerPlus2Device?.playingSound = isMusicPlaying
                    GlobalParams.mPlayerGoDevice?.playingSound = false
                }
                else -> {}
            }
        }

        // The three scoring buttons are kept exclusive by hand. Unchecking the other two fires
        // their listeners with isChecked false, and the isChecked guard makes those calls do
        // nothing, so only one setting is sent per selection. The values are simple 0, advanced 1
        // and off 2.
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

        rgDST?.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.rd_standard) {
                selectedDevice?.timeChange = 0
            } else if (checkedId == R.id.rd_dst) {
                selectedDevice?.timeChange = 1
            }
            onDeviceSettingsChangeToReact("ringer_timeChange", selectedDevice?.timeChange!!)
        }

        rgIdle?.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.rd_idle_mode_off) {
                selectedDevice?.idleMode = 0
            } else if (checkedId == R.id.rd_idle_mode_on) {
                selectedDevice?.idleMode = 1
            }
            onDeviceSettingsChangeToReact("ringer_idleMode", selectedDevice?.idleMode!!)
        }

        rgHazardScreen?.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.rd_hazard_off) {
                selectedDevice?.hazards = 0
            } else if (checkedId == R.id.rd_hazard_on) {
                selectedDevice?.hazards = 1
            }
            onDeviceSettingsChangeToReact("ringer_hazards", selectedDevice?.hazards!!)
        }

        btnUpdate.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(v: View?) {

                // Only player_p selects SPEAKER_UPDATE. Every other slug, and a null slug or
                // device, selects RINGER_FIRMWARE.
                if (selectedDevice?.slug?.let {
                        DeviceSlug.valueOf(it)
                    } == DeviceSlug.player_p) {
                    GlobalParams.firmwareUpdateSlug = DeviceSlug.SPEAKER_UPDATE
                } else {
                    GlobalParams.firmwareUpdateSlug = DeviceSlug.RINGER_FIRMWARE
                }
            }
        })

        rgAutoDisplayScore?.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.rd_auto_display_score_on) {
                selectedDevice?.scoredisplay = 1
            } else if (checkedId == R.id.rd_auto_display_score_off) {
                selectedDevice?.scoredisplay = 0
            }
            onDeviceSettingsChangeToReact("scoredisplay", selectedDevice?.scoredisplay!!)
        }

        // Switching dynamic audio on shows the volume label and choices, and switching it off
        // hides them. This must stay in step with dynamic_audio so that hidden volume buttons
        // cannot send a level.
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

        // The volume buttons react to clicks, not to checked changes, so setting isChecked on the
        // others sends nothing. Exclusivity is kept by hand, and the label number (2, 4, 6 or 8)
        // is sent as the value as it stands.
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

        // rgBluetooth and rgLiveSync are lateinit, so they must be bound before onClicks runs, or
        // access throws UninitializedPropertyAccessException.
        rgBluetooth.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.rd_bluetooth_on) {
                selectedDevice?.bluetooth = 1
            } else if (checkedId == R.id.rd_bluetooth_off) {
                selectedDevice?.bluetooth = 0
            }
            onDeviceSettingsChangeToReact("playmaker_bluetooth", selectedDevice?.bluetooth!!)
        }

        rgLiveSync.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.rd_live_sync_on) {
                selectedDevice?.live_sync = 1
            } else if (checkedId == R.id.rd_live_sync_off) {
                selectedDevice?.live_sync = 0
            }
            onDeviceSettingsChangeToReact("playmaker_live_sync", selectedDevice?.live_sync!!)
        }

        rgWatchFaceShotCut?.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.rd_watch_face_shortcuts_on) {
                selectedDevice?.shortcuts = 1
            } else if (checkedId == R.id.rd_watch_face_shortcuts_off) {
                selectedDevice?.shortcuts = 0
            }
            onDeviceSettingsChangeToReact("playmaker_shortcuts", selectedDevice?.shortcuts!!)
        }

        rgChooseMapColor?.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.rd_choose_map_color_dark) {
                selectedDevice?.mapColor = 0
            } else if (checkedId == R.id.rd_choose_map_color_light) {
                selectedDevice?.mapColor = 1
            }
            onDeviceSettingsChangeToReact("playmaker_mapColor", selectedDevice?.mapColor!!)
        }

        rgDayLight?.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.rd_day_light_off) {
                selectedDevice?.daylight = 0
            } else if (checkedId == R.id.rd_day_light_on) {
                selectedDevice?.daylight = 1
            }
            onDeviceSettingsChangeToReact("playmaker_daylight", selectedDevice?.daylight!!)
        }

        rgChooseDynamicDisplay?.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.rd_choose_dynamic_display_off) {
                selectedDevice?.dynamicDisplay = 0
            } else if (checkedId == R.id.rd_choose_dynamic_display_on) {
                selectedDevice?.dynamicDisplay = 1
            }
            onDeviceSettingsChangeToReact("playmaker_dynamicDisplay", selectedDevice?.dynamicDisplay!!)
        }

        rgClubSuggestions?.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.rd_club_suggestions_on) {
                selectedDevice?.clubSuggestions = 1
            } else if (checkedId == R.id.rd_club_suggestions_off) {
                selectedDevice?.clubSuggestions = 0
            }
            onDeviceSettingsChangeToReact("clubSuggestions", selectedDevice?.clubSuggestions!!)

            // The listeners below are only attached once a club suggestion option has been chosen
            seekbarBrightness?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, i: Int, b: Boolean) {
                    if (i in 0..9) {
                        // Splits the bar into two linear ranges: 0..9 gives 2 + 0.22·i truncated,
                        // so 0 gives 2 and 9 gives 3 (3.98 truncated); from 10 upward it is 13 +
                        // 0.6·i truncated, so 10 gives 19 and 20 gives 25. The value jumps from 3
                        // to 19 between steps 9 and 10, and every progress change is sent at once,
                        // including each step of a drag.
                        selectedDevice?.brightness = (2 + (i * 0.22)).toInt()
                    } else {
                        selectedDevice?.brightness = (13 + (i * 0.6)).toInt()
                    }
                    onDeviceSettingsChangeToReact("playmaker_brightness", selectedDevice?.brightness!!)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                }

            })

            // Gender is encoded as male 1, female 0 and rather not say 2. Unchecking the other two
            // fires their listeners with isChecked false, which the guard ignores, so each choice
            // sends exactly once.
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
                EnterWeightHeightFragment.newInstance(
                    EnterWeightHeightFragment.Companion.TYPE.WEIGHT, isUnitInMeter
                ) { item, _ ->
                    tvWeight.text = item
                    // The entered weight is scaled by 10, so "72" is stored as the string "720"
                    // and sent as the integer 720. toInt throws NumberFormatException on a
                    // non-integer entry such as "72.5".
                    selectedDevice?.weight = "${item.toInt() * 10}"
                    onDeviceSettingsChangeToReact("playmaker_weight", item.toInt() * 10)
                }.show(childFragmentManager, "")
            }

            clHeight.setOnClickListener {
                EnterWeightHeightFragment.newInstance(
                    EnterWeightHeightFragment.Companion.TYPE.HEIGHT,
                    isUnitInMeter
                ) { item, _ ->
                    tvHeight.text =
                        if (isUnitInMeter) "${item.uppercase().replace("CM", "", true)} cm"
                        else item.uppercase()
                    // Metric input is parsed as a float and truncated, so "172.5" becomes 172.
                    // Other input is turned into inches by feetAndInchToInch and then truncated.
                    // The label strips any "cm" suffix, in any letter case, and appends " cm" in
                    // metric mode.
                    selectedDevice?.height = if (isUnitInMeter) item.toFloat().toInt() else appExtensionFunction.feetAndInchToInch(item).toInt()
                    onDeviceSettingsChangeToReact("playmaker_height", selectedDevice?.height!!)
                }.show(childFragmentManager, "")
            }
        }

    }
}
