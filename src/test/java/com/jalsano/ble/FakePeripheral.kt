/*
 * Builds a simulated BLE device for Robolectric tests. At construction it registers one scan
 * result that advertises the name and serial number, and installs a connection interceptor on the
 * shadow device. On connect, the interceptor keeps the new BluetoothGatt, attaches the given
 * services and posts the connection callback to the main looper, so a test must idle that looper
 * before the connection is reported.
 */
package com.jalsano.ble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.os.Handler
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.util.UUID

/**
 * The device side of the test: a Player+ or Ringer that advertises its name and serial number
 * (manufacturer data) to Robolectric's LE scanner and answers a GATT connection with its services.
 */
class FakePeripheral(adapter: BluetoothAdapter, val name: String, val address: String, serialNo: String,
                     services: Map<String, List<String>>) {
    val device = adapter.getRemoteDevice(address)
    var gatt: BluetoothGatt? = null

    init {
        shadowOf(device).setName(name)
        val nameBytes = name.toByteArray()
        val maker = byteArrayOf(0xFF.toByte(), 0xFF.toByte()) + serialNo.toByteArray()
        // The advertisement is a run of standard length-type-value structures: flags, then the
        // complete local name (0x09), then manufacturer data (0xFF). Each length byte counts its
        // type byte plus its data, so "Player+ LE" (10 bytes) gets 11, and a 6-character serial in
        // the 8-byte maker field gets 9.
        val advert = byteArrayOf(2, 0x01, 0x06, (nameBytes.size + 1).toByte(), 0x09) + nameBytes +
                byteArrayOf((maker.size + 1).toByte(), 0xFF.toByte()) + maker
        shadowOf(adapter.bluetoothLeScanner)
            .addScanResult(ScanResult(device, ScanRecord.parseFromBytes(advert), -60, 0L))
        shadowOf(device).setGattConnectionInterceptor { newGatt ->
            gatt = newGatt
            services.forEach { (service, characteristics) ->
                val gattService = BluetoothGattService(UUID.fromString(service), BluetoothGattService.SERVICE_TYPE_PRIMARY)
                characteristics.forEach {
                    val characteristic = BluetoothGattCharacteristic(UUID.fromString(it),
                        BluetoothGattCharacteristic.PROPERTY_READ or BluetoothGattCharacteristic.PROPERTY_WRITE or
                                BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                        BluetoothGattCharacteristic.PERMISSION_READ or BluetoothGattCharacteristic.PERMISSION_WRITE)
                    // Each characteristic gets the client configuration descriptor, so enabling
                    // notifications on it has a descriptor to write.
                    characteristic.addDescriptor(BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE))
                    gattService.addCharacteristic(characteristic)
                }
                shadowOf(newGatt).addDiscoverableService(gattService)
            }
            // The radio answers later, not inside connectGatt.
            Handler(Looper.getMainLooper()).post { shadowOf(newGatt).notifyConnection(address) }
        }
    }

    /**
     * Null until a connection has been intercepted.
     */
    val lastWrite: ByteArray? get() = gatt?.let { shadowOf(it).latestWrittenBytes }

    companion object {
        val CCCD: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }
}
