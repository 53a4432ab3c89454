package com.jalsano.ui

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.content.Context
import android.content.res.Configuration
import androidx.lifecycle.lifecycleScope
import com.jalsano.ble.BleProvider
import com.jalsano.ble.DeviceConnectionGattModel
import com.jalsano.data.DeviceDetailsModel
import com.jalsano.data.DeviceSlug
import com.jalsano.data.DropdownItemDataModel
import com.jalsano.data.GlobalParams
import com.jalsano.data.ReconnectStatus
import com.jalsano.ui.custom.CustomBottomSheetBehavior
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.jalsano.utils.metersToYards
import com.jalsano.utils.showToast
import com.jalsano.utils.toMeters
import com.facebook.react.ReactActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class CourseMapActivity : ReactActivity() {

    internal var mSpeakerBluetoothGatt: BluetoothGatt? = null
    internal var mRingerBluetoothGatt: BluetoothGatt? = null
    internal var mSpeakerGoBluetoothGatt: BluetoothGatt? = null
    internal var mPlayMakerBluetoothGatt: BluetoothGatt? = null
    internal var mPlayerPlus2BluetoothGatt: BluetoothGatt? = null
    private var isModeWriteCompleted: Boolean = false
    private var bottomSheetBehavior: CustomBottomSheetBehavior? = null
    private var serialNo: String? = null
    private var isWriteRoundTimer: Boolean = false

    internal var settingsWriting = false
    private var settingWriteJob: Job? = null
    internal var holeWriteJob: Job? = null
    internal var writeDistanceJob: Job? = null
    internal var writeAvgScoreJob: Job? = null
    internal var viewerViewModel: ViewerViewModel? = null
    internal var settingsWriting2 = false
    private var settingWriteJob2: Job? = null
    internal var holeWriteJob2: Job? = null
    internal var writeDistanceJob2: Job? = null
    internal var writeAvgScoreJob2: Job? = null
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
                            GlobalParams.weatherDataWritten = false
                            GlobalParams.roundDataReceivedFromRN = false

                        }

                        GlobalParams.mPlayerPlus2Device?.androidSerialNumber -> {
                            mPlayerPlus2BluetoothGatt = null
                            GlobalParams.courseDetailsModel.promptToScoringScreen = false
                            isWriteRoundTimer = false
                        }


                    }
                    // The toast appears for every disconnect, including addresses that match no
                    // known device.
                    showToast(this, GlobalParams.languageModel?.disconnected ?: "Disconnected")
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
                    showToast(this, GlobalParams.languageModel?.connected ?: "Connected")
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
                isModeWriteCompleted = false
                // Post the reconnect status and notify the user
                if (GlobalParams.mPlayerPlusDevice != null)
                    viewerViewModel?.deviceReconnectLiveData?.postValue(ReconnectStatus.DISCONNECTED)
                // The toast is shown only when both the player_p and ringer devices are set.
                if (GlobalParams.mPlayerPlusDevice != null && GlobalParams.mRingerDevice != null)
                    showToast(this, GlobalParams.languageModel?.disconnected ?: "Disconnected")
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


}
