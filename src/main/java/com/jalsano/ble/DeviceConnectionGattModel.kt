/*
 * Pairs a GATT connection with an integer status code.
 */
package com.jalsano.ble

import android.bluetooth.BluetoothGatt

data class DeviceConnectionGattModel(val gatt: BluetoothGatt, val status: Int)
