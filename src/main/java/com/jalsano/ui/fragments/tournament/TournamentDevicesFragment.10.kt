package com.jalsano.ui.fragments.tournament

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
import com.jalsano.ui.viewmodel.TournamentViewerViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class TournamentDevicesFragment : Fragment() {

    var playerPlusBleWrite = PlayerPlusBleWrite()
    private var viewerViewModel: TournamentViewerViewModel? = null
    private var selectedDevice: DeviceDetailsModel.Device? = null
    private var selectedGatt: BluetoothGatt? = null
    private var mSpeakerBluetoothGatt: BluetoothGatt? = null
    private var mRingerBluetoothGatt: BluetoothGatt? = null
    private var mSpeakerGoBluetoothGatt: BluetoothGatt? = null
    private var mPlayMakerBluetoothGatt: BluetoothGatt? = null
    private var mediaPlayer: MediaPlayer? = null

    private var observer: Observer<Pair<Int, Int>>? = null
    private var characterChangeObserver: Observer<BleDeviceReadModel>? = null

    private fun onServiceDiscoveredStateListener() {
        // viewLifecycleOwner throws if read before the view exists, so this must run after
        // onCreateView.
        viewerViewModel?.onServiceDiscoveredLiveData?.observe(viewLifecycleOwner) {
            // While a firmware update slug is set, this leaves every cached GATT and selectedGatt
            // as they were.
            if (GlobalParams.firmwareUpdateSlug != null) return@observe
            GlobalParams.mPlayerPlusDevice?.let {
                mSpeakerBluetoothGatt = it.androidSerialNumber?.let { deviceMacId ->
                    BleProvider.findGattInstance(deviceMacId, 0)
                }
                // Only the player_p GATT gets its services and characteristics prepared here; the
                // other devices are only looked up.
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

            // A null slug falls to else and keeps the previous selectedGatt; a slug that names no
            // DeviceSlug constant makes valueOf throw IllegalArgumentException.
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
        viewerViewModel?.deviceConnectedLiveData?.observe(viewLifecycleOwner) {
            when (it.status) {
                // Disconnected: forget the cached GATT that matches the device
                0 -> {
                    // Any pending connection timeout is cancelled on every disconnect, not only
                    // the selected device's.
                    connectTimeoutJob?.cancel()
                    val gatt: BluetoothGatt = it.gatt
                    val deviceMacId = gatt.device.address
                    // The else-if chain clears only the first field whose address matches.
                    if (deviceMacId == mSpeakerBluetoothGatt?.device?.address) mSpeakerBluetoothGatt =
                        null
                    else if (deviceMacId == mRingerBluetoothGatt?.device?.address) mRingerBluetoothGatt =
                        null
                    else if (deviceMacId == mSpeakerGoBluetoothGatt?.device?.address) mSpeakerGoBluetoothGatt =
                        null
                    else if (deviceMacId == mPlayMakerBluetoothGatt?.device?.address) mPlayMakerBluetoothGatt =
                        null

                    // androidSerialNumber holds the MAC address, the same key passed to
                    // findGattInstance.
                    if (selectedDevice?.androidSerialNumber == it.gatt.device.address) {
                        onBLEDisconnect()
                    }
                }
                BluetoothProfile.STATE_CONNECTED -> {
                    lifecycleScope.launch {
                        handleConnectedState()
                    }
                }
                else -> {}
            }
        }
    }

    private var connectTimeoutJob: Job? = null

    private fun startConnectionTimeoutJob(
        state: Int
    ) {
        // The job runs in the fragment's lifecycleScope, so it is cancelled when the fragment is
        // destroyed.
        connectTimeoutJob = lifecycleScope.launch {
            awaitConnectionTimeout(state)
        }
    }

    private var isManualUiSetUp = false

    private fun onDeviceSettingsChangeToReact(key: String, value: Int) {
        // While isManualUiSetUp is true, setting changes are not sent on.
        if (!isManualUiSetUp) {
            selectedDevice?.let {
                // Setting this value triggers onSettingChangeObserver, which applies the change;
                // the !! throws if the slug is null.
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

    private fun onSettingChangeObserver() {
        viewerViewModel?.onSettingsWriteObserver?.observe(viewLifecycleOwner) {
            lifecycleScope.launch {
                applySettingChange(it)
            }
        }
    }

    override fun onDestroy() {
        // The player is stopped, then reset, then released; release must come last.
        if (this.mediaPlayer != null) {
            mediaPlayer?.stop();
        }

        if (this.mediaPlayer != null) {
            mediaPlayer?.reset()
        }

        if (this.mediaPlayer != null) {
            mediaPlayer?.release()
        }

        // These observers are removed by hand because they are not tied to a lifecycle owner.
        if (observer != null) {
            OtaReactModule.updateStatusLiveData.removeObserver(observer!!)
        }

        if (characterChangeObserver != null) {
            viewerViewModel?.onCharacteristicChangedLiveData?.removeObserver(characterChangeObserver!!)
        }
        super.onDestroy()
    }

}
