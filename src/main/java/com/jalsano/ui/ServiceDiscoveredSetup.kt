/*
 * Runs once BLE services have been discovered. It looks up the GATT connections for the
 * PlayerPlus, Ringer and PlayerGo devices by serial number. It then sets up services and
 * characteristics for the PlayerPlus and Ringer connections. Next it sends a first write to the
 * PlayerPlus and PlayerPlus2 connections and, if the viewer is loaded, writes the current hole.
 * Fixed delays separate these stages.
 */
package com.jalsano.ui

import com.jalsano.ble.RingerBleWrite
import com.jalsano.data.GlobalParams
import kotlinx.coroutines.delay

internal suspend fun TournamentMapActivity.setUpBleAfterServiceDiscovered() {
    isHoleWriting = true
    delay(3000)

    // initializing all devices
    GlobalParams.mPlayerPlusDevice?.let {
        // A device without a serial number, or with no matching instance, leaves this connection
        // null, so the setup and first write below are skipped.
        mSpeakerBluetoothGatt =
            it.androidSerialNumber?.let { serialNumber ->
                bleProvider.findGattInstance(serialNumber, 0)
            }

        mSpeakerBluetoothGatt?.let { gatt ->
            playerPlusBleWrite?.initBleServicesAndCharacteristic(gatt)
        }
    }

    GlobalParams.mRingerDevice?.let {
        mRingerBluetoothGatt =
            it.androidSerialNumber?.let { serialNumber ->
                bleProvider.findGattInstance(serialNumber, 0)
            }
        mRingerBluetoothGatt?.let { gatt ->
            RingerBleWrite.initServicesCharacteristic(
                gatt
            )
        }
    }

    GlobalParams.mPlayerGoDevice?.let {
        mSpeakerGoBluetoothGatt = it.androidSerialNumber?.let { serialNumber ->
            bleProvider.findGattInstance(serialNumber, 0)
        }
    }
    delay(20)

    mSpeakerBluetoothGatt?.let {
        bleWriteFirstTime(it, GlobalParams.mPlayerPlusDevice)
    }
    // This connection is not looked up here, so the first write happens only if it was set
    // earlier.
    mPlayerPlus2BluetoothGatt?.let {
        bleWriteFirstTime(it, GlobalParams.mPlayerPlus2Device)
    }

    delay(700)

    if (isViewerLoaded) {
        writeOnHoleChange()
    }
}
