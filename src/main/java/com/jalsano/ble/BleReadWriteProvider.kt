/*
 * Wraps Android BluetoothGatt calls that turn on notifications, write characteristics and read
 * them. Each call sits in a try/catch that prints the exception and does not rethrow it. Each
 * write picks the array-taking writeCharacteristic on API 33 and newer, or the deprecated
 * set-value-then-write form below that. The write overloads take different inputs: a decimal
 * string or an Int converted by convertToByteArray, raw bytes for a known characteristic, or
 * service and characteristic UUID strings that are looked up on the GATT first. Nothing checks the
 * return value of gatt.writeCharacteristic.
 */
package com.jalsano.ble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.os.Build
import com.jalsano.utils.convertToByteArray
import java.util.UUID

/**
 * The Bluetooth-standard Client Characteristic Configuration Descriptor. Writing to it on the
 * remote device turns notifications for the characteristic on or off.
 */
private val CLIENT_CONFIG_DESCRIPTOR_UUID: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

/**
 * Most writes catch every exception and then return true, so their Boolean result does not report
 * whether the write was sent or failed.
 */
class BleReadWriteProvider {

    // If the characteristic has no such descriptor, the descriptor write is skipped and only local
    // notification delivery is enabled.
    fun setBleNotificationCharacteristic(charData: BluetoothGattCharacteristic,
        gatt: BluetoothGatt) {
        try {


            // Writes the notification-enable value to the client configuration descriptor of the
            // characteristic, before local delivery is switched on below.
            charData.getDescriptor(CLIENT_CONFIG_DESCRIPTOR_UUID)?.let {
                // Below API 33, the value is stored on the descriptor object and then written. On
                // API 33 and newer, it is passed in the call.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    it.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    gatt.writeDescriptor(it)
                } else {
                    gatt.writeDescriptor(it, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                }
            }
            // Only registers the characteristic locally so that change callbacks are delivered; it
            // sends nothing to the device.
            gatt.setCharacteristicNotification(charData, true) //Write to Char  To enable Notification
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @SuppressLint("MissingPermission")
    fun writeBleData(gatt: BluetoothGatt, ch: BluetoothGattCharacteristic,

        strData: String): Boolean {
        try {
            // For example, "5" parses to 5. A non-numeric or empty string throws
            // NumberFormatException, which is caught, so nothing is written and the method still
            // returns true.
            val data = strData.toInt().convertToByteArray()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // On API 33 and newer, the bytes and write type go in the call, so no value is
                // left stored on the characteristic.
                gatt.writeCharacteristic(ch, data, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT)
            } else {
                // Below API 33, writeType and value must be set on the shared characteristic
                // object before writeCharacteristic, which reads them from it.
                @Suppress("DEPRECATION")
                ch.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                @Suppress("DEPRECATION")
                ch.value = data
                @Suppress("DEPRECATION")
                gatt.writeCharacteristic(ch)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return true
    }

    @SuppressLint("MissingPermission")
    fun writeBleData(gatt: BluetoothGatt, serUUID: String,
                     chrUUID: String, strData: ByteArray): Boolean {
        try {
            // A malformed UUID string throws and is caught, and a missing service or
            // characteristic skips the write; both return false.
            val service = gatt.getService(UUID.fromString(serUUID))
            if (service != null) {
                val ch = service
                    .getCharacteristic(UUID.fromString(chrUUID))
                if (ch != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        gatt.writeCharacteristic(ch, strData, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT)
                    } else {
                        @Suppress("DEPRECATION")
                        ch.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                        @Suppress("DEPRECATION")
                        ch.value = strData
                        @Suppress("DEPRECATION")
                        gatt.writeCharacteristic(ch)
                    }
                } else {
                    return false
                }
            } else {
                return false
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }

        // True means only that a write call was made without throwing, not that the device
        // accepted it.
        return true
    }

    @SuppressLint("MissingPermission")
    fun writeBleData(gatt: BluetoothGatt, ch: BluetoothGattCharacteristic,
                     strData: Int
    ): Boolean {
        try {
            // The Int is converted as given, with no string parsing step, so unlike the String
            // overload this step cannot fail on bad text.
            val data = strData.convertToByteArray()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                gatt.writeCharacteristic(ch, data, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT)
            } else {
                @Suppress("DEPRECATION")
                ch.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                @Suppress("DEPRECATION")
                ch.value = data
                @Suppress("DEPRECATION")
                gatt.writeCharacteristic(ch)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return true
    }

    @SuppressLint("MissingPermission")
    fun writeBleData(gatt: BluetoothGatt, ch: BluetoothGattCharacteristic,
                     byteArray: ByteArray
    ): Boolean {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                gatt.writeCharacteristic(ch, byteArray, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT)
            } else {
                @Suppress("DEPRECATION")
                ch.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                @Suppress("DEPRECATION")
                ch.value = byteArray
                @Suppress("DEPRECATION")
                gatt.writeCharacteristic(ch)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return true
    }

    // The only method that uses the no-response write type, which asks the peripheral not to
    // acknowledge each write.
    @SuppressLint("MissingPermission")
    fun writeBleDataByte(gatt: BluetoothGatt, ch: BluetoothGattCharacteristic,
                     byteArray: ByteArray
    ): Boolean {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                gatt.writeCharacteristic(ch, byteArray, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE)
            } else {
                @Suppress("DEPRECATION")
                ch.writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                @Suppress("DEPRECATION")
                ch.value = byteArray
                @Suppress("DEPRECATION")
                gatt.writeCharacteristic(ch)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return true
    }


    // Same steps and default (acknowledged) write type as the ByteArray overload of writeBleData.
    @SuppressLint("MissingPermission")
    fun writeBleDataWithResponse(gatt: BluetoothGatt, ch: BluetoothGattCharacteristic,
                     byteArray: ByteArray
    ): Boolean {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                gatt.writeCharacteristic(ch, byteArray, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT)
            } else {
                @Suppress("DEPRECATION")
                ch.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                @Suppress("DEPRECATION")
                ch.value = byteArray
                @Suppress("DEPRECATION")
                gatt.writeCharacteristic(ch)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return true
    }

    @SuppressLint("MissingPermission")
    fun readBleData(gatt: BluetoothGatt, ch: BluetoothGattCharacteristic) {
        try {
            // Only starts the read; the value arrives later through the GATT callback, not as a
            // return value here.
            gatt.readCharacteristic(ch)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
