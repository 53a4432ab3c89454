package com.jalsano.ui.fragments.tournament

import android.bluetooth.BluetoothGatt
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.jalsano.ble.BleProvider
import com.jalsano.data.DeviceDetailsModel
import com.jalsano.data.DeviceSlug
import com.jalsano.data.GlobalParams
import com.jalsano.ui.viewmodel.TournamentViewerViewModel

/**
 * Tournament devices fragment. Wires the click listeners of the ringer, playmaker,
 * player and player-go rows and the add-device row, and selects the matching
 * Bluetooth device for each.
 */
class TournamentDevicesFragment : Fragment() {

    private var mRingerBluetoothGatt: BluetoothGatt? = null
    private var mPlayMakerBluetoothGatt: BluetoothGatt? = null
    internal var mSpeakerBluetoothGatt: BluetoothGatt? = null
    private var mSpeakerGoBluetoothGatt: BluetoothGatt? = null

    private var clPlayerGo: ConstraintLayout? = null

    private var clAddDevice: ConstraintLayout? = null
    private var rlRinger: RelativeLayout? = null
    private var rlPlayMaker: RelativeLayout? = null
    private var rlPlayer: RelativeLayout? = null
    internal var selectedDevice: DeviceDetailsModel.Device? = null

    private var viewerViewModel: TournamentViewerViewModel? = null
    private var checkForPlaymaker: Boolean? = null

    /**
     * Sets the row listeners. Each row sets checkForPlaymaker, which is true only for the
     * playmaker row, so later code can tell that choice apart. A row with no registered device
     * goes to the not-registered flow for its own slug.
     */
    private fun onClicksDeviceSelection() {

        rlRinger?.setOnClickListener {
            checkForPlaymaker = false
            if (GlobalParams.mRingerDevice != null) {
                // Stays null when the device has no androidSerialNumber. Each row writes only its
                // own Gatt field, so switching rows keeps the other devices' Gatt references.
                mRingerBluetoothGatt =
                    GlobalParams.mRingerDevice?.androidSerialNumber?.let { it1 ->
                        BleProvider.findGattInstance(it1, 0)
                    }
                // The field is set before the setup calls so that code reading selectedDevice sees
                // the new choice.
                selectedDevice = GlobalParams.mRingerDevice
                setUpOnDeviceSelectionChange(selectedDevice)
                setUpUserDevices(GlobalParams.mRingerDevice)
            } else {
                setUpDeviceNotRegister(DeviceSlug.ringer)
            }
        }

        rlPlayMaker?.setOnClickListener {
            checkForPlaymaker = true
            // The device is read once into it, so the Gatt, the selection and the setup all use
            // the same device.
            GlobalParams.mPlayMakerDevice?.let {
                mPlayMakerBluetoothGatt = it.androidSerialNumber?.let { it1 ->
                    BleProvider.findGattInstance(it1, 0)
                }
                selectedDevice = it
                setUpOnDeviceSelectionChange(it)
                setUpUserDevices(selectedDevice)
            } ?: setUpDeviceNotRegister(DeviceSlug.playmaker_plus)
        }

        rlPlayer?.setOnClickListener {
            checkForPlaymaker = false
            if (GlobalParams.mPlayerPlusDevice != null) {
                GlobalParams.mPlayerPlusDevice?.let {
                    mSpeakerBluetoothGatt = it.androidSerialNumber?.let { it1 ->
                        BleProvider.findGattInstance(it1, 0)
                    }
                    selectedDevice = GlobalParams.mPlayerPlusDevice
                    setUpOnDeviceSelectionChange(selectedDevice)
                    setUpUserDevices(it)
                }
            } else {
                setUpDeviceNotRegister(DeviceSlug.player_p)
            }
        }

        clPlayerGo?.setOnClickListener {
            checkForPlaymaker = false
            if (GlobalParams.mPlayerGoDevice != null) {
                GlobalParams.mPlayerGoDevice?.let {
                    mSpeakerGoBluetoothGatt = it.androidSerialNumber?.let { it1 ->
                        BleProvider.findGattInstance(it1, 0)
                    }
                    selectedDevice = GlobalParams.mPlayerGoDevice
                    setUpOnDeviceSelectionChange(selectedDevice)
                    setUpUserDevices(it)
                }
            } else {
                setUpDeviceNotRegister(DeviceSlug.player_go)
            }
        }


        clAddDevice?.setOnClickListener {
            // postValue lets observers get the request on the main thread.
            viewerViewModel?.onShowRegisterDialog?.postValue(true)
        }

    }

}
