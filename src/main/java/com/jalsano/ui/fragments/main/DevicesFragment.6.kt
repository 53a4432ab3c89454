package com.jalsano.ui.fragments.main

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
import com.jalsano.ui.viewmodel.ViewerViewModel
import kotlinx.coroutines.launch

class DevicesFragment : Fragment() {
    private var selectedDevice: DeviceDetailsModel.Device? = null
    private var isManualUiSetUp: Boolean = false
    private var isUnitChangedManually: Boolean = false
    private var characterChangeObserver: Observer<BleDeviceReadModel>? = null
    private var ctx: Context? = null
    private var tvBattery: TextView? = null
    private var rlBatteryBackground: RelativeLayout? = null
    private var ivLight: ImageView? = null
    private var ivDark: ImageView? = null
    private var rgLowPower: RadioGroup? = null
    private var viewerViewModel: ViewerViewModel? = null

    private fun onCharacterChangeListener() {
        characterChangeObserver = Observer {
            isManualUiSetUp = true
            // Every handled notification runs with isManualUiSetUp true, which is reset at the
            // end, so code reading the flag can tell device-driven UI changes from user input. The
            // checks compare against lowercased constants and are case-sensitive, so the incoming
            // uuid must already be lowercase.
            if (it.uuid == PlayerPlusBleWrite.serialNoReadCharacterUUID.lowercase()) {

            } else if (it.uuid == PlayerPlusBleWrite.firmwareReadCharacterUUID.lowercase()) {

            } else if (it.uuid == PlayerPlusBleWrite.deviceBatteryReadCharacterUUID.lowercase()) {
                if (selectedDevice?.peripheralName == it.deviceName) {
                    // The first byte is read as a signed Byte, so an empty value throws here.
                    // Example: 15 shows "15%" in yellow, 21 shows green, and 10 or below shows
                    // red.
                    val bPercentage = it.value[0]
                    val showBatteryPercentage = "$bPercentage%"
                    if (bPercentage > 20) {
                        // The ctx!! calls throw if the fragment has no context stored.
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

                // Only the first device whose androidSerialNumber matches the notification's
                // address gets the battery value. With no match, no global device is updated.
                if (it.address == GlobalParams.Companion.mPlayerPlusDevice?.androidSerialNumber)
                    GlobalParams.Companion.mPlayerPlusDevice?.battery = it.value[0]
                else if (it.address == GlobalParams.Companion.mRingerDevice?.androidSerialNumber)
                    GlobalParams.Companion.mRingerDevice?.battery = it.value[0]
                else if (it.address == GlobalParams.Companion.mPlayerPlus2Device?.androidSerialNumber)
                    GlobalParams.Companion.mPlayerPlus2Device?.battery = it.value[0]
            } else if (it.uuid == PlayerPlusBleWrite.deviceModeChangeWriteCharacterUUID.lowercase()) {
                // DeviceSlug.valueOf throws IllegalArgumentException for a slug that is not an
                // exact enum constant name.
                if (selectedDevice?.slug?.let { slug -> DeviceSlug.valueOf(slug) } == DeviceSlug.player_p ||
                    selectedDevice?.slug?.let { slug -> DeviceSlug.valueOf(slug) } == DeviceSlug.player_p2
                ) {
                    // Byte 0x00 selects the light image and 0x01 the dark one. Any other value
                    // leaves both images unchanged, but it is still stored as the theme below.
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
                if (it.address == GlobalParams.Companion.mPlayerPlusDevice?.androidSerialNumber)
                    GlobalParams.Companion.mPlayerPlusDevice?.theme = it.value[0].toInt()
                else if (it.address == GlobalParams.Companion.mPlayerPlus2Device?.androidSerialNumber)
                    GlobalParams.Companion.mPlayerPlus2Device?.theme = it.value[0].toInt()
            } else if (it.uuid == PlayerPlusBleWrite.lowPowerModeWriteCharacterUUID.lowercase()) {
                // Byte 0x00 checks the off option and 0x01 the on option. Other values leave the
                // group unchanged.
                when (it.value[0]) {
                    0x00.toByte() -> {
                        rgLowPower?.check(R.id.rd_low_power_off)
                    }

                    0x01.toByte() -> {
                        rgLowPower?.check(R.id.rd_low_power_on)
                    }
                }
            } else if (it.uuid == PlayerPlusBleWrite.displayModeWriteCharacterUUID.lowercase()) {
                // Only player_p updates the images for this characteristic.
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
            } else if (it.uuid == PlayerPlusBleWrite.lowPowerModeWriteCharacterUUID.lowercase()) {
                when (it.value[0]) {
                    0x00.toByte() -> {
                        rgLowPower?.check(R.id.rd_low_power_off)
                    }

                    0x01.toByte() -> {
                        rgLowPower?.check(R.id.rd_low_power_on)
                    }
                }
            } else if (it.uuid == "2EB78B33-4DFF-419E-97D0-6E4BF9E46754".lowercase()) {
                // The whole payload is handed on, and the ringer settings are parsed from it.
                extractRingerSettings(it.value)
            } else if (it.uuid == "2E31421D-B466-4113-A1F7-B037EEA994A6".lowercase()) {
                // Only a first byte of 0x00 rebuilds the device UI, and it does so inside a
                // coroutine tied to this fragment's lifecycle.
                if (it.value[0] == 0x00.toByte()) {
                    lifecycleScope.launch {
                        setUpUserDevices(selectedDevice)
                    }
                }
            } else if (it.uuid == "D2D572D3-623E-494D-8C91-04FD603D3267".lowercase()) {
                extractPlaymakerSettings(it.value)
            }

            isManualUiSetUp = false
        }
        // observeForever is not bound to a lifecycle. The observer is kept in a field so that this
        // same instance can later be passed to removeObserver.
        viewerViewModel?.onCharacteristicChangedLiveData?.observeForever(
            characterChangeObserver!!
        )
    }

    /** Applies ringer settings read from the device **/
    private fun extractRingerSettings(it: ByteArray) {
        // A null parse result leaves both the global ringer and the screen untouched.
        com.jalsano.utils.extractRingerSettings(it)?.let { model ->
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
                // The selection is swapped for the global ringer instance so that the redraw shows
                // the values just stored.
                selectedDevice = GlobalParams.Companion.mRingerDevice
                setUpUserDevices(selectedDevice)
            }
        }
    }

    private fun extractPlaymakerSettings(bytes: ByteArray) {
        // The parsed model is used without a null check, and each field is copied onto the global
        // PlayMaker device only when that device exists.
        com.jalsano.utils.extractPlaymakerSettings(bytes).also {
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

        if (selectedDevice?.slug?.let { slug -> DeviceSlug.valueOf(slug) } == DeviceSlug.playmaker_plus) {
            selectedDevice = GlobalParams.Companion.mPlayMakerDevice
            // The manual-unit flag is cleared before the redraw so the units shown come from the
            // device settings just read.
            isUnitChangedManually = false
            setUpUserDevices(selectedDevice)
        }
    }

}
