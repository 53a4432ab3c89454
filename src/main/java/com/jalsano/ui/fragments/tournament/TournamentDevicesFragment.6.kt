package com.jalsano.ui.fragments.tournament

import android.content.Context
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.jalsano.R
import com.jalsano.ble.BleDeviceReadModel
import com.jalsano.ble.PlayerPlusBleWrite
import com.jalsano.data.DeviceDetailsModel
import com.jalsano.data.DeviceSlug
import com.jalsano.data.GlobalParams
import com.jalsano.ui.viewmodel.TournamentViewerViewModel
import kotlinx.coroutines.launch

class TournamentDevicesFragment : Fragment() {
    private var viewerViewModel: TournamentViewerViewModel? = null
    private var characterChangeObserver: Observer<BleDeviceReadModel>? = null
    private var ctx: Context? = null
    private var tvBattery: TextView? = null
    private var rlBatteryBackground: RelativeLayout? = null
    private var isManualUiSetUp = false
    private var isUnitChangedManually = true
    private var ivLight: ImageView? = null
    private var ivDark: ImageView? = null
    private var rgLowPower: RadioGroup? = null
    var selectedDevice: DeviceDetailsModel.Device? = null

    private fun onCharacterChangeListener() {
        characterChangeObserver = Observer {
            // This is true only while one notification is being applied, and is reset after the
            // when, so UI changes made here can be told apart from user input.
            isManualUiSetUp = true
            // UUIDs are compared in lowercase, so a branch matches only if the incoming uuid
            // string is lowercase too. Every branch that reads value[0] needs at least one byte;
            // an empty value throws IndexOutOfBoundsException.
            when (it.uuid) {
                PlayerPlusBleWrite.serialNoReadCharacterUUID.lowercase() -> {

                }

                PlayerPlusBleWrite.firmwareReadCharacterUUID.lowercase() -> {

                }

                PlayerPlusBleWrite.deviceBatteryReadCharacterUUID.lowercase() -> {
                    if (selectedDevice?.peripheralName == it.deviceName) {
                        // value[0] is a signed Byte, so readings above 127 come out negative, for
                        // example 0xC8 gives -56, and fall into the red branch below.
                        val battery = "${it.value[0].toInt()}%"
                        // The three ranges cover every Byte value: 21 and up is green, 11 to 20 is
                        // yellow, 10 and below is red. For example 85 gives green and the text
                        // "85%".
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
                    // The cached battery level is updated even when this device is not the one on
                    // screen. Player Plus is checked first, so a Ringer with the same peripheral
                    // name is not updated.
                    if (GlobalParams.mPlayerPlusDevice?.peripheralName == it.deviceName) {
                        GlobalParams.mPlayerPlusDevice?.battery = it.value[0]
                    } else if (GlobalParams.mRingerDevice?.peripheralName == it.deviceName) {
                        GlobalParams.mRingerDevice?.battery = it.value[0]
                    }
                }

                PlayerPlusBleWrite.deviceModeChangeWriteCharacterUUID.lowercase() -> {
//                Receive Notification that the theme setting is changed on the PlayerPlus code
//                Update theme on UI if currently displayed device is PlayerPlus
                    if (selectedDevice?.slug?.let { DeviceSlug.valueOf(it) } == DeviceSlug.player_p) {
                        // Only 0 and 1 move the radio icons; any other byte leaves them unchanged.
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
                    // The raw theme byte is cached even when the Player Plus is not the device on
                    // screen.
                    GlobalParams.mPlayerPlusDevice?.theme = it.value[0].toInt()
                }

                PlayerPlusBleWrite.lowPowerModeWriteCharacterUUID.lowercase() -> {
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

                PlayerPlusBleWrite.displayModeWriteCharacterUUID.lowercase() -> {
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

                PlayerPlusBleWrite.lowPowerModeWriteCharacterUUID.lowercase() -> {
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

                "2EB78B33-4DFF-419E-97D0-6E4BF9E46754".lowercase() -> {
//                Ringer Settings received
                    extractRingerSettings(it.value)
                }

                "2E31421D-B466-4113-A1F7-B037EEA994A6".lowercase() -> {
                    when (it.value[0]) {
                        (0).toByte() -> {
                            lifecycleScope.launch { }
                        }
                    }
                }

                "D2D572D3-623E-494D-8C91-04FD603D3267".lowercase() -> {
//                Playmaker Settings received
                    extractPlaymakerSettings(it.value)
                }
            }
            isManualUiSetUp = false
        }
        // observeForever is not tied to the fragment lifecycle, so this observer keeps firing
        // while the fragment is stopped, until removeObserver is called with the reference kept in
        // characterChangeObserver.
        viewerViewModel?.onCharacteristicChangedLiveData?.observeForever(characterChangeObserver!!)
    }

    private fun extractRingerSettings(it: ByteArray) {
        // If the parser returns null, no Ringer field is changed and the UI is not redrawn.
        com.jalsano.utils.extractRingerSettings(it)?.let { settings ->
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
            selectedDevice?.slug?.let { slug ->
                if (DeviceSlug.valueOf(slug) == DeviceSlug.ringer) {
                    // The on-screen device is replaced with the cached Ringer object, so the
                    // redraw uses the values just copied in.
                    selectedDevice = GlobalParams.mRingerDevice
                    setUpUserDevices(selectedDevice)
                }
            }
        }
    }

    private fun extractPlaymakerSettings(it: ByteArray) {
        //                Playmaker Settings received
        com.jalsano.utils.extractPlaymakerSettings(it).also { settings ->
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
                    // This is cleared before the redraw, so units set from device data are marked
                    // as not changed by hand.
                    isUnitChangedManually = false
                    setUpUserDevices(selectedDevice)
                }
            }
        }
    }

}
