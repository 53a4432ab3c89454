/*
 * Waits three seconds, then finds the GATT connection for each paired device kept in GlobalParams
 * (two PlayerPlus units, Ringer, PlayerGo, PlayMaker) by its serial number and stores it on the
 * activity. Each connection must be found before its services are initialised. First-time writes
 * to the PlayerPlus units come only after all devices are set up, and hole data follows only once
 * the viewer has loaded.
 */
package com.jalsano.ui

import com.jalsano.ble.BleProvider
import com.jalsano.ble.PlayMakerBleReadNWrite
import com.jalsano.ble.RingerBleWrite
import com.jalsano.data.GlobalParams
import kotlinx.coroutines.delay

internal suspend fun CourseMapActivity.runServiceDiscoveredSetup() {
    isHoleWriting = true
    isHoleWriting2 = true
    // PlayerPlus plus 1
    delay(3000)
    GlobalParams.mPlayerPlusDevice?.let {
        // A device with a null serial, or one that has no connection found, leaves this field
        // null, so the init below is skipped.
        mSpeakerBluetoothGatt = it.androidSerialNumber?.let { serial -> bleProvider.findGattInstance(serial, 0) }
        mSpeakerBluetoothGatt?.let { gatt ->
            playerPlusBleWrite?.initBleServicesAndCharacteristic(gatt)
        }
    }
    // RINGER
    GlobalParams.mRingerDevice?.let {
        mRingerBluetoothGatt = it.androidSerialNumber?.let { serial -> bleProvider.findGattInstance(serial, 0) }
        mRingerBluetoothGatt?.let { gatt -> RingerBleWrite.initServicesCharacteristic(gatt) }
    }
    // PlayerGo
    GlobalParams.mPlayerGoDevice?.let {
        mSpeakerGoBluetoothGatt = it.androidSerialNumber?.let { serial -> bleProvider.findGattInstance(serial, 0) }
    }
    // PlayMaker
    GlobalParams.mPlayMakerDevice?.let {
        mPlayMakerBluetoothGatt = it.androidSerialNumber?.let { serial -> BleProvider.findGattInstance(serial, 0) }
        mPlayMakerBluetoothGatt?.let {
            PlayMakerBleReadNWrite.initServicesCharacteristic(it)
            PlayMakerBleReadNWrite.setPlaymakerSettingNotification(it)
            // Waits one second after turning on setting notifications before reading the round
            // event, so the two GATT requests are not sent back to back.
            delay(1000)
            PlayMakerBleReadNWrite.readPlaymakerRoundEvent(it)
        }
    }
    // PlayerPlus plus 2
    GlobalParams.mPlayerPlus2Device?.let {
        mPlayerPlus2BluetoothGatt = it.androidSerialNumber?.let { serial -> bleProvider.findGattInstance(serial, 0) }
        mPlayerPlus2BluetoothGatt?.let { gatt ->
            playerPlusBleWrite?.initBleServicesAndCharacteristic(gatt)
            playerPlusBleWrite2?.initBleServicesAndCharacteristic(gatt)
        }
    }
    // The first-time writes use the fields set above, so any PlayerPlus unit whose connection was
    // not found gets no write.
    delay(20)
    mSpeakerBluetoothGatt?.let { bleWriteFirstTime(it, GlobalParams.mPlayerPlusDevice) }
    mPlayerPlus2BluetoothGatt?.let { bleWriteFirstTime(it, GlobalParams.mPlayerPlus2Device) }
    delay(800)
    // When the viewer has not loaded yet, no hole data is sent from here.
    if (isViewerLoaded) {
        writeOnHoleChange()
        writeOnHoleChange2()
    }
}
