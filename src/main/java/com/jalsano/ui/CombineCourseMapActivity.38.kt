package com.jalsano.ui

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.res.Configuration
import androidx.lifecycle.lifecycleScope
import com.jalsano.data.DeviceDetailsModel
import com.jalsano.data.DeviceSlug
import com.jalsano.data.GlobalParams
import com.jalsano.data.ReconnectStatus
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.jalsano.utils.metersToYards
import com.jalsano.utils.showToast
import com.jalsano.utils.toMeters
import com.facebook.react.ReactActivity
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class CombineCourseMapActivity : ReactActivity() {

    //region ========== variables ==========
    //---------------------------------------------------------------------------------------------------------
    private var settingsWriting: Boolean = false
    private var settingsWriting2: Boolean = false

    //region ========== ViewModel ==========
    private var viewerViewModel: ViewerViewModel? = null
    //endregion

    //region ========== Settings writing ==========
    private var settingWriteJob: Job? = null
    private var settingWriteJob2: Job? = null
    private var writeDistanceJob: Job? = null
    private var writeDistanceJob2: Job? = null
    private var isModeWriteCompleted = false
    //endregion

    private var isWriteRoundTimer = false
    private var serialNo: String? = null

    //region Bluetooth gatt
    private var mSpeakerBluetoothGatt: BluetoothGatt? = null
    private var mPlayerPlus2BluetoothGatt: BluetoothGatt? = null
    private var mSpeakerGoBluetoothGatt: BluetoothGatt? = null
    private var mRingerBluetoothGatt: BluetoothGatt? = null
    //endregion


    private fun observeSettingWrite() {
        viewerViewModel?.onSettingsWriteObserver?.observeForever {
            // Announcement-type writes are ignored here.
            if (it.type != "announcementType") {
                when (it.slug) {
                    DeviceSlug.player_p -> {
                        // Each slug has its own jobs, so a new player_p write restarts only
                        // player_p's pending writes, never player_p2's.
                        settingWriteJob?.cancel()
                        writeDistanceJob?.cancel()
                        settingsWriting = true
                        settingWriteJob = lifecycleScope.launch {
                            settingWriteObserverPlayerP(this@CombineCourseMapActivity)

                        }
                    }

                    DeviceSlug.player_p2 -> {
                        settingWriteJob2?.cancel()
                        writeDistanceJob2?.cancel()
                        settingsWriting2 = true
                        settingWriteJob2 = lifecycleScope.launch {
                            settingWriteObserverPlayerP2(it, this@CombineCourseMapActivity)

                        }
                    }

                    else -> {
                    }
                }
            }

        }
    }

    private fun onDeviceConnectedListener() {

        viewerViewModel?.deviceConnectedLiveData?.observe(
            this
        ) {
            when (it.status) {
                BluetoothProfile.STATE_CONNECTING -> {}
                BluetoothProfile.STATE_CONNECTED -> {
                    // Only the player plus device posts a reconnect status; the toast below shows
                    // for any device.
                    if (it.gatt.device.address == GlobalParams.mPlayerPlusDevice?.androidSerialNumber) {
                        if (GlobalParams.mPlayerPlusDevice != null) {
                            viewerViewModel?.deviceReconnectLiveData?.postValue(ReconnectStatus.CONNECTED)
                        }
                    }
                    showToast("Connected")
                }

                BluetoothProfile.STATE_DISCONNECTING -> {}
                BluetoothProfile.STATE_DISCONNECTED -> {
                    // Null serial numbers never match here, because the address is compared by
                    // equality against a non-null value. Only the first matching branch runs.
                    when (it.gatt.device.address) {
                        GlobalParams.mPlayerPlusDevice?.androidSerialNumber -> {
                            mSpeakerBluetoothGatt = null
                            isModeWriteCompleted = false
                            // DISCONNECTED is posted only while serialNo is null.
                            if (serialNo == null) {
                                viewerViewModel?.deviceReconnectLiveData?.postValue(ReconnectStatus.DISCONNECTED)
                            }
                        }

                        GlobalParams.mRingerDevice?.androidSerialNumber -> {
                            mRingerBluetoothGatt = null
                        }

                        GlobalParams.mPlayerGoDevice?.androidSerialNumber -> {
                            mSpeakerGoBluetoothGatt = null
                        }

                        GlobalParams.mPlayerPlus2Device?.androidSerialNumber -> {
                            mPlayerPlus2BluetoothGatt = null
                            isWriteRoundTimer = false
                        }

                    }

                    showToast("Disconnected")
                }

            }
        }

    }

    private fun onBluetoothStateChangeListener() {
        viewerViewModel?.onClassicStateChangeLiveData?.observe(
            this
        ) {
            // A null value or any other adapter state leaves the GATT references untouched.
            if (it != null && it == BluetoothAdapter.STATE_OFF) {
                mSpeakerBluetoothGatt = null
                mRingerBluetoothGatt = null
                mSpeakerGoBluetoothGatt = null
                isModeWriteCompleted = false

                if (GlobalParams.mPlayerPlusDevice != null)
                    viewerViewModel?.deviceReconnectLiveData?.postValue(ReconnectStatus.DISCONNECTED)
                // The toast needs both the player plus and ringer devices to be set.
                if (GlobalParams.mPlayerPlusDevice != null && GlobalParams.mRingerDevice != null)
                    showToast("Disconnected")
            }
        }
    }


    /** Handling font scaling of system affecting application UI */
    override fun attachBaseContext(newBase: Context?) {

        // Built from the incoming configuration with fontScale pinned to 1.0, so the system
        // font-size setting never enlarges the UI text. It runs before super.attachBaseContext so
        // the override is in place before resources are first used.
        val override = Configuration(newBase?.resources?.configuration)
        override.fontScale = 1.0f
        applyOverrideConfiguration(override)
        super.attachBaseContext(newBase)
    }

    /**
     * Converts only when the device's units flag disagrees with the user's metric: units 1 with
     * "yards" gives meters, units 0 with "meters" gives yards. Any other pairing, or a null
     * device, returns the distance unchanged.
     */
    private fun getDeviceUnitDistance(distance: Int, device: DeviceDetailsModel.Device?): Int {
        var distance = distance
        device?.let {
            // Side effect on the passed device: deviceUnit defaults to the user's metric and is
            // replaced below when a conversion happens.
            it.deviceUnit = GlobalParams.userSettingModel.metrics.toString()
            if (it.units == 1 && GlobalParams.userSettingModel.metrics == "yards") {
                distance = toMeters(distance)
                it.deviceUnit = "meters"
            } else if (it.units == 0 && GlobalParams.userSettingModel.metrics == "meters") {
                distance = distance.metersToYards()
                it.deviceUnit = "yards"
            }
        }
        return distance
    }

}
