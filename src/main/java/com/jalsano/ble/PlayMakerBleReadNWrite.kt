/*
 * Caches one GATT service and four of its characteristics, found by the fixed UUID strings below.
 * Settings reads, writes and notification setup, weather writes, round-history writes and
 * round-event reads are each handed to a new BleReadWriteProvider per call.
 * initServicesCharacteristic must run first, against a gatt that already exposes the service.
 * Until then every other method finds its characteristic null and returns without doing anything
 * or reporting it.
 */
package com.jalsano.ble

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService

import java.util.UUID

object PlayMakerBleReadNWrite {

    /**
     * The four characteristic UUIDs are looked up inside this service, not on the gatt itself.
     */
    const val SETTINGS_SERVICE_UUID = "D2D572D0-623E-494D-8C91-04FD603D3267"
    const val SETTINGS_CHARACTER_UUID = "D2D572D3-623E-494D-8C91-04FD603D3267"
    const val ROUND_HISTORY_CHARACTER_UUID = "D2D572D5-623E-494D-8C91-04FD603D3267"
    const val WEATHER_INFO_CHARACTER_UUID = "D2D572DD-623E-494D-8C91-04FD603D3267"
    const val ROUND_EVENT_CHARACTER_UUID = "D2D572DA-623E-494D-8C91-04FD603D3267"

    private var settingsService: BluetoothGattService? = null
    private var settingsCharacteristic: BluetoothGattCharacteristic? = null
    private var roundHistoryCharacteristic: BluetoothGattCharacteristic? = null
    private var weatherInfoCharacteristic: BluetoothGattCharacteristic? = null
    private var roundEventCharacteristic: BluetoothGattCharacteristic? = null

    /**
     * Reassigns all five fields on each call, so a null gatt or a missing service nulls every
     * characteristic. The catch covers UUID.fromString, which throws on a malformed string; a
     * throw partway leaves earlier fields updated and later ones as they were.
     */
    fun initServicesCharacteristic(bluetoothGatt: BluetoothGatt?) {
        try {
            settingsService = bluetoothGatt?.getService(UUID.fromString(SETTINGS_SERVICE_UUID))

            settingsCharacteristic =
                settingsService?.getCharacteristic(UUID.fromString(SETTINGS_CHARACTER_UUID))

            roundHistoryCharacteristic =
                settingsService?.getCharacteristic(UUID.fromString(ROUND_HISTORY_CHARACTER_UUID))

            weatherInfoCharacteristic =
                settingsService?.getCharacteristic(UUID.fromString(WEATHER_INFO_CHARACTER_UUID))

            roundEventCharacteristic =
                settingsService?.getCharacteristic(UUID.fromString(ROUND_EVENT_CHARACTER_UUID))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun readPlaymakerSettings(bluetoothGatt: BluetoothGatt?) {
        if (bluetoothGatt != null && settingsCharacteristic != null) {
            // The !! is needed because a var property of an object cannot be smart-cast after its
            // null check.
            BleReadWriteProvider().readBleData(bluetoothGatt, settingsCharacteristic!!)
        }
    }

    fun writePlaymakerSettings(byteArray: ByteArray, bluetoothGatt: BluetoothGatt?) {
        if (bluetoothGatt != null && settingsCharacteristic != null) {
            BleReadWriteProvider().writeBleDataWithResponse(bluetoothGatt, settingsCharacteristic!!, byteArray)
        }
    }

    fun writePlaymakerWeatherData(byteArray: ByteArray, bluetoothGatt: BluetoothGatt?) {
        if (bluetoothGatt != null && weatherInfoCharacteristic != null) {
            BleReadWriteProvider().writeBleDataWithResponse(bluetoothGatt, weatherInfoCharacteristic!!, byteArray)
        }
    }

    fun setPlaymakerSettingNotification(bluetoothGatt: BluetoothGatt?) {
        if (bluetoothGatt != null && settingsCharacteristic != null) {
            BleReadWriteProvider().setBleNotificationCharacteristic(settingsCharacteristic!!, bluetoothGatt)
        }
    }

    /**
     * Writes only to the round-history characteristic; the round-event characteristic is only
     * read, through readPlaymakerRoundEvent.
     */
    fun writeDataToPlaymaker(gatt: BluetoothGatt?, byteArray: ByteArray) {
        if (gatt != null && roundHistoryCharacteristic != null) {
            BleReadWriteProvider().writeBleDataWithResponse(gatt, roundHistoryCharacteristic!!, byteArray)
        }
    }

    fun readPlaymakerRoundEvent(gatt: BluetoothGatt?) {
        if (gatt != null && roundEventCharacteristic != null) {
            BleReadWriteProvider().readBleData(gatt, roundEventCharacteristic!!)
        }
    }
}
