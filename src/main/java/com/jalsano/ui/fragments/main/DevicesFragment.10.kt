package com.jalsano.ui.fragments.main

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothProfile
import android.media.MediaPlayer
import android.util.Pair
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.jalsano.OtaReactModule
import com.jalsano.ble.BleDeviceReadModel
import com.jalsano.ble.BleProvider
import com.jalsano.ble.PlayerPlusBleWrite
import com.jalsano.data.DeviceDetailsModel
import com.jalsano.data.DeviceSlug
import com.jalsano.data.DropdownItemDataModel
import com.jalsano.data.GlobalParams
import com.jalsano.ui.viewmodel.ViewerViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class DevicesFragment : Fragment() {
    private var viewerViewModel: ViewerViewModel? = null
    private var mPlayerPlusGatt: BluetoothGatt? = null
    private var mRingerBluetoothGatt: BluetoothGatt? = null
    private var mSpeakerGoBluetoothGatt: BluetoothGatt? = null
    private var mPlayMakerBluetoothGatt: BluetoothGatt? = null
    internal var mediaPlayer: MediaPlayer? = null

    private var selectedGatt: BluetoothGatt? = null
    internal var mSpeakerBluetoothGatt: BluetoothGatt? = null

    internal var playerPlusBleWrite = PlayerPlusBleWrite()

    internal var connectTimeoutJob: Job? = null

    internal var selectedDevice: DeviceDetailsModel.Device? = null

    private var observer: Observer<Pair<Int, Int>>? = null

    private var characterChangeObserver: Observer<BleDeviceReadModel>? = null

    private fun onServiceDiscoveredStateListener() {
        // Uses viewLifecycleOwner, which throws until the fragment's view exists, so this must be
        // called after the view is created; the observer ends with the view.
        viewerViewModel?.onServiceDiscoveredLiveData?.observe(viewLifecycleOwner) {

            // Gatt lookups are skipped entirely while a firmware update slug is set.
            if (GlobalParams.firmwareUpdateSlug == null) {
                if (GlobalParams.mPlayerPlusDevice != null) {
                    // The Player Plus device is looked up into mSpeakerBluetoothGatt, which is
                    // what the player_p branch below selects.
                    mSpeakerBluetoothGatt = GlobalParams.mPlayerPlusDevice?.androidSerialNumber?.let {
                        BleProvider.findGattInstance(it, 0)
                    }
                    mSpeakerBluetoothGatt?.let {
                        playerPlusBleWrite.initBleServicesAndCharacteristic(it)
                    }

                }
                // Both Player Plus gatts go to the same writer, this one after the first.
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
                // DeviceSlug.valueOf throws for a slug that names no constant; a null slug leaves
                // selectedGatt unchanged.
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
            when (it.status) {
                BluetoothProfile.STATE_DISCONNECTED -> {
                    // Any disconnect cancels the timeout job, not only the selected device's.
                    connectTimeoutJob?.cancel()
                    // The first branch whose address matches wins; a null gatt yields a null
                    // branch value and never matches.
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

                    // androidSerialNumber holds the device address, the same value passed to
                    // findGattInstance.
                    if (selectedDevice?.androidSerialNumber == it.gatt.device.address) {
                         onBLEDisconnect()
                    }
                }

                BluetoothProfile.STATE_CONNECTED -> {
                    lifecycleScope.launch { handleBleReconnect(this@DevicesFragment) }
                }
            }
        }
    }

    private fun startConnectionTimeoutJob(state: Int) {
        // The job is kept so a later disconnect can cancel it.
        connectTimeoutJob = lifecycleScope.launch { runConnectionTimeout(state, this@DevicesFragment) }
    }

    internal fun onDeviceSettingsChangeToReact(key: String, value: Int) {
        // A write is posted only when isManualUiSetUp is false and a device is selected; slug must
        // then be non-null or this throws. Setting value needs the main thread.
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


    private var isManualUiSetUp = false
    private fun onSettingChangeObserver() {
        viewerViewModel?.onSettingsWriteObserver?.observe(viewLifecycleOwner) { settings ->
            lifecycleScope.launch { writeSettingChange(settings, this@DevicesFragment) }
        }
    }

    override fun onDestroy() {

        mediaPlayer?.stop()
        mediaPlayer?.reset()
        mediaPlayer?.release()
        // These two observers are removed here by hand, unlike the viewLifecycleOwner ones.
        observer?.let { OtaReactModule.updateStatusLiveData.removeObserver(it) }
        characterChangeObserver?.let { viewerViewModel?.onCharacteristicChangedLiveData?.removeObserver(it) }
        super.onDestroy()

    }

}
