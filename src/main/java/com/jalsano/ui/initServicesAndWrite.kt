/*
 * Finds the GATT connection for each device set in GlobalParams and prepares its services or
 * notifications. It then sends a first write to both Player Plus connections and writes hole data
 * once the viewer has loaded. Fixed waits separate the stages: 3 s before lookup, 20 ms before the
 * first writes and 800 ms before hole data. isHoleWriting is set at the start and is not cleared
 * here.
 */
package com.jalsano.ui

import com.jalsano.ble.PlayerGoBleWrite
import com.jalsano.ble.RingerBleWrite
import com.jalsano.data.GlobalParams
import kotlinx.coroutines.delay

internal suspend fun CombineCourseMapActivity.initServicesAndWrite() {
    isHoleWriting = true

    delay(3000L)

    if(GlobalParams.mPlayerPlusDevice != null) {
        // If the serial number or the lookup result is missing, the field becomes null, and that
        // device's setup and writes are skipped.
        mSpeakerBluetoothGatt = GlobalParams.mPlayerPlusDevice?.androidSerialNumber
            ?.let { bleProvider.findGattInstance(it, 0) }

        mSpeakerBluetoothGatt?.apply {
            playerPlusBleWrite?.initBleServicesAndCharacteristic(this)
        }
    }

    if(GlobalParams.mPlayerPlus2Device != null) {
        mPlayerPlus2BluetoothGatt = GlobalParams.mPlayerPlus2Device?.androidSerialNumber
            ?.let { bleProvider.findGattInstance(it, 0) }

        mPlayerPlus2BluetoothGatt?.apply {
            // This connection is prepared by both write helpers.
            playerPlusBleWrite?.initBleServicesAndCharacteristic(this)
            playerPlusBleWrite2?.initBleServicesAndCharacteristic(this)
        }
    }

    if(GlobalParams.mRingerDevice != null) {
        mRingerBluetoothGatt = GlobalParams.mRingerDevice?.androidSerialNumber
            ?.let { bleProvider.findGattInstance(it, 0) }

        mRingerBluetoothGatt?.apply {
            RingerBleWrite.initServicesCharacteristic(this)
        }
    }

    if(GlobalParams.mPlayerGoDevice != null) {
        mSpeakerGoBluetoothGatt = GlobalParams.mPlayerGoDevice?.androidSerialNumber
            ?.let { bleProvider.findGattInstance(it, 0) }

        mSpeakerGoBluetoothGatt?.apply {
            PlayerGoBleWrite.setNotification(this)
        }
    }

    delay(20L)

    mSpeakerBluetoothGatt?.apply {
        bleWriteFirstTime(this, GlobalParams.mPlayerPlusDevice)
    }
    mPlayerPlus2BluetoothGatt?.apply {
        bleWriteFirstTime(this, GlobalParams.mPlayerPlus2Device)
    }

    delay(800L)

    // Hole data is written only once the viewer has loaded
    if(isViewerLoaded) {
        writeOnHoleChange()
        writeOnHoleChange2()
    }
}
