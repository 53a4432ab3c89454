package com.jalsano.ui.fragments.main

import android.bluetooth.BluetoothGatt
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.jalsano.ble.BleProvider
import com.jalsano.data.DeviceDetailsModel
import com.jalsano.data.DeviceSlug
import com.jalsano.data.GlobalParams
import com.jalsano.ui.viewmodel.ViewerViewModel

class DevicesFragment : Fragment() {

    private var clAddDevice: ConstraintLayout? = null

    private var viewerViewModel: ViewerViewModel? = null

    var selectedDevice: DeviceDetailsModel.Device? = null

    private var mPlayMakerBluetoothGatt: BluetoothGatt? = null
    private var mRingerBluetoothGatt: BluetoothGatt? = null
    var mSpeakerBluetoothGatt: BluetoothGatt? = null
    private var mPlayerPlusGatt: BluetoothGatt? = null
    private var mSpeakerGoBluetoothGatt: BluetoothGatt? = null
    /**
     * Null until a tile is tapped. True only after the PlayMaker tile, false after the Ringer,
     * Player Plus and Player Go tiles. The Player Plus 2 tile leaves it as it was.
     */
    private var checkForPlaymaker: Boolean? = null

    private var rlRinger: RelativeLayout? = null
    private var rlPlayMaker: RelativeLayout? = null
    private var rlPlayer: RelativeLayout? = null
    private var clPlayerGo: ConstraintLayout? = null

    private var rlPlayer2: RelativeLayout? = null

    /**
     * Wires each device tile. A registered device is looked up by serial, made the selection and
     * shown. An unregistered one only opens the not-registered flow, so selectedDevice and the
     * GATT fields keep their earlier values.
     */
    private fun onClicksDeviceSelection() {
        rlRinger?.setOnClickListener {
            checkForPlaymaker = false
            if (GlobalParams.mRingerDevice != null) {
                // A device with no serial number sets this field to null, dropping any earlier
                // instance.
                mRingerBluetoothGatt =
                    GlobalParams.mRingerDevice?.androidSerialNumber?.let {
                        BleProvider.findGattInstance(
                            it,
                            0
                        )
                    }
                selectedDevice = GlobalParams.mRingerDevice

                setUpOnDeviceSelectionChange(selectedDevice)
                setUpUserDevices(GlobalParams.mRingerDevice)
            } else {
                setUpDeviceNotRegister(DeviceSlug.ringer)
            }
        }

        rlPlayMaker?.setOnClickListener {
            checkForPlaymaker = true
            // The elvis branch runs when mPlayMakerDevice is null.
            GlobalParams.mPlayMakerDevice?.let { device ->
                mPlayMakerBluetoothGatt =
                    device.androidSerialNumber?.let { it1 ->
                        BleProvider.findGattInstance(it1, 0)
                    }
                selectedDevice = device

                setUpOnDeviceSelectionChange(device)

                setUpUserDevices(selectedDevice)
            } ?: setUpDeviceNotRegister(DeviceSlug.playmaker_plus)
        }

        rlPlayer?.setOnClickListener {
            checkForPlaymaker = false
            if (GlobalParams.mPlayerPlusDevice != null) {
                // Player Plus stores its GATT in the public mSpeakerBluetoothGatt, not in a
                // Player-named field.
                GlobalParams.mPlayerPlusDevice?.let { device ->
                    mSpeakerBluetoothGatt = device.androidSerialNumber?.let { it1 ->
                        BleProvider.findGattInstance(
                            it1,
                            0
                        )
                    }
                    selectedDevice = GlobalParams.mPlayerPlusDevice

                    setUpOnDeviceSelectionChange(selectedDevice)
                    setUpUserDevices(device)
                }
            } else {
                setUpDeviceNotRegister(DeviceSlug.player_p)
            }

        }

        rlPlayer2?.setOnClickListener {
            if (GlobalParams.mPlayerPlus2Device != null) {
                GlobalParams.mPlayerPlus2Device?.let { device ->
                    mPlayerPlusGatt = device.androidSerialNumber?.let { it1 ->
                        BleProvider.findGattInstance(it1, 0)
                    }
                    selectedDevice = GlobalParams.mPlayerPlus2Device


                    setUpOnDeviceSelectionChange(selectedDevice)

                    setUpUserDevices(device)
                }

            } else {
                setUpDeviceNotRegister(DeviceSlug.player_p2)
            }
        }

        clPlayerGo?.setOnClickListener {
            checkForPlaymaker = false
            if (GlobalParams.mPlayerGoDevice != null) {

                GlobalParams.mPlayerGoDevice?.let { device ->
                    mSpeakerGoBluetoothGatt = device.androidSerialNumber?.let { it1 ->
                        BleProvider.findGattInstance(
                            it1,
                            0
                        )
                    }
                    selectedDevice = GlobalParams.mPlayerGoDevice

                    setUpOnDeviceSelectionChange(selectedDevice)

                    setUpUserDevices(device)
                }

            } else {
                setUpDeviceNotRegister(DeviceSlug.player_go)
            }

        }

        clAddDevice?.setOnClickListener {
            // postValue hands the value to the main thread later, so observers see it only after
            // this handler returns.
            viewerViewModel?.onShowRegisterDialog?.postValue(true)
        }
    }
}
