/*
 * Carries one value read from a BLE characteristic, together with the device name, UUID string and
 * characteristic it came from. equals and hashCode are written by hand so the byte array is
 * compared by content.
 */
package com.jalsano.ble

import android.bluetooth.BluetoothGattCharacteristic

data class BleDeviceReadModel(
    val deviceName: String,
    val uuid: String,
    val value: ByteArray,
    val bluetoothGattCharacteristic: BluetoothGattCharacteristic,
    val address: String? = null
) {
    // address is not part of equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as BleDeviceReadModel

        if (deviceName != other.deviceName) return false
        if (uuid != other.uuid) return false
        // A data class's generated equals compares arrays by reference, so two reads with equal
        // bytes would not be equal.
        if (!value.contentEquals(other.value)) return false
        if (bluetoothGattCharacteristic != other.bluetoothGattCharacteristic) return false

        return true
    }

    override fun hashCode(): Int {
        var result = deviceName.hashCode()
        result = 31 * result + uuid.hashCode()
        // Uses the same fields as equals, so equal models give equal hash codes.
        result = 31 * result + value.contentHashCode()
        result = 31 * result + bluetoothGattCharacteristic.hashCode()
        return result
    }
}
