/*
 * Pairs a device name with a written characteristic and its GATT connection, which may be null.
 */
package com.jalsano.ble

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic

data class BleWriteCompleteModel(val deviceName: String,
                                 val character: BluetoothGattCharacteristic,
                                 val bluetoothGatt: BluetoothGatt?)
