/*
 * Caches a settings service and three of its characteristics (settings, round history and
 * announcement) for one gatt, then offers reads, notification setup and a settings write against
 * them. initServicesCharacteristic must run first; until it finds the service, every other method
 * does nothing. Reads call readCharacteristic on the gatt directly, while notifications and the
 * write go through a new BleReadWriteProvider each call. Only the settings characteristic is
 * written; round history and announcement are only read or notified.
 */
package com.jalsano.ble

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService

import java.util.UUID

object RingerBleWrite {

    //Ringer Settings Service
    private const val RingerSettingsServiceUUID = "2EB78B30-4DFF-419E-97D0-6E4BF9E46754"
    const val RingerSettingsCharacterUUID = "2EB78B33-4DFF-419E-97D0-6E4BF9E46754"
    private const val RingerRoundHistoryCharacterUUID = "2EB78B35-4DFF-419E-97D0-6E4BF9E46754"
    private const val RingerAnnouncementCharacterUUID = "2EB78B32-4DFF-419E-97D0-6E4BF9E46754"

    /**
     * Holds the service itself; the three characteristics below are looked up inside it.
     */
    private var ringerSettingsServiceCharacteristic: BluetoothGattService? = null
    private var ringerSettingsCharacteristic: BluetoothGattCharacteristic? = null
    private var ringerRoundHistoryCharacteristic: BluetoothGattCharacteristic? = null
    private var ringerAnnouncementCharacteristic: BluetoothGattCharacteristic? = null

    /**
     * Reassigns every field on each call: a null gatt or a missing service nulls all four, and a
     * malformed UUID, caught below, leaves later fields at their previous values.
     */
    fun initServicesCharacteristic(bluetoothGatt: BluetoothGatt?) {
        try {
            ringerSettingsServiceCharacteristic =
                bluetoothGatt?.getService(UUID.fromString(RingerSettingsServiceUUID))
            ringerSettingsCharacteristic = ringerSettingsServiceCharacteristic?.getCharacteristic(
                UUID.fromString(RingerSettingsCharacterUUID)
            )

            ringerRoundHistoryCharacteristic = ringerSettingsServiceCharacteristic?.getCharacteristic(
                UUID.fromString(RingerRoundHistoryCharacterUUID)
            )

            ringerAnnouncementCharacteristic = ringerSettingsServiceCharacteristic?.getCharacteristic(
                UUID.fromString(RingerAnnouncementCharacterUUID)
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun readRingerSettings(bleGatt: BluetoothGatt?) {
        // Only this read is wrapped in try/catch. Here and in the other two reads,
        // readCharacteristic's Boolean result, which tells whether the read started, is discarded.
        try {
            if (ringerSettingsCharacteristic != null && bleGatt != null) {
                bleGatt.readCharacteristic(ringerSettingsCharacteristic)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Each notification setter covers one characteristic, so a caller wanting all three must call
     * all three.
     */
    fun setRingerSettingNotification(bleGatt: BluetoothGatt?) {
        if (ringerSettingsCharacteristic != null && bleGatt != null) {
            BleReadWriteProvider().setBleNotificationCharacteristic(
                ringerSettingsCharacteristic!!,
                bleGatt
            )
        }
    }

    fun setRoundHistoryNotification(bleGatt: BluetoothGatt?) {
        if (ringerRoundHistoryCharacteristic != null && bleGatt != null) {
            BleReadWriteProvider().setBleNotificationCharacteristic(
                ringerRoundHistoryCharacteristic!!,
                bleGatt
            )
        }
    }

    fun setRingerAnnouncementNotification(bleGatt: BluetoothGatt?) {
        if (ringerAnnouncementCharacteristic != null && bleGatt != null) {
            BleReadWriteProvider().setBleNotificationCharacteristic(
                ringerAnnouncementCharacteristic!!,
                bleGatt
            )
        }
    }

    fun readRingerAnnouncementData(bleGatt: BluetoothGatt?) {
        if (ringerAnnouncementCharacteristic != null && bleGatt != null) {
            bleGatt.readCharacteristic(ringerAnnouncementCharacteristic)
        }
    }

    fun readRoundHistoryData(bleGatt: BluetoothGatt?) {
        if (ringerRoundHistoryCharacteristic != null && bleGatt != null) {
            bleGatt.readCharacteristic(ringerRoundHistoryCharacteristic)
        }
    }

    /**
     * Writes go to the same settings characteristic that readRingerSettings reads and
     * setRingerSettingNotification watches.
     */
    fun writeRingerSettings(byteArray: ByteArray, bleGatt: BluetoothGatt?) {
        if (ringerSettingsCharacteristic != null && bleGatt != null) {
            BleReadWriteProvider().writeBleDataWithResponse(
                bleGatt,
                ringerSettingsCharacteristic!!,
                byteArray
            )
        }
    }
}
