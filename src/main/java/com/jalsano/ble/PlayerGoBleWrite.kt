/*
 * Looks up a fixed service and characteristic on each call, with no caching, and enables
 * notifications through a new BleReadWriteProvider. The gatt must already expose the service,
 * since only a missing characteristic is checked.
 */
package com.jalsano.ble

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic

import java.util.UUID

object PlayerGoBleWrite {

    private const val SinglePressServiceUUID = "BCE91FCB-709A-4851-93A3-0DF96DC218F3"
    const val SinglePressCharacterUUID = "2E31421D-B466-4113-A1F7-B037EEA994A6"


    fun setNotification(gatt: BluetoothGatt) {
        val settingsService = gatt.getService(UUID.fromString(SinglePressServiceUUID))
        val settingsCharacteristic =
            settingsService.getCharacteristic(UUID.fromString(SinglePressCharacterUUID))
        if (settingsCharacteristic != null) {
            BleReadWriteProvider().setBleNotificationCharacteristic(settingsCharacteristic, gatt)
        }
    }
}
