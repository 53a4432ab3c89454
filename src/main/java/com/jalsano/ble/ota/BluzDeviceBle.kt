/*
 * Turns a GATT connection into the blocking byte stream that IBluzIO callers expect.
 * setServiceAndCharacter must come before connect, because every callback matches against those
 * UUIDs. Each connect goes through connection, service discovery, enabling rx notifications, then
 * an MTU request, and only onReady makes a device usable. Notifications feed the received queue
 * that reads block on. Each written chunk waits on writeLatch, which is released by
 * onCharacteristicWrite, by a disconnect of the I/O device, or by release. Several devices may be
 * connected, but I/O always goes to the one that became ready last.
 */
package com.jalsano.ble.ota

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Build
import com.jalsano.ble.BleReadWriteProvider
import java.io.IOException
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * An IBluzDevice on a BLE GATT connection: the phone writes to the tx characteristic (with
 * response, one chunk of MTU - 3 bytes at a time) and reads what the device notifies on the rx
 * characteristic. A device counts as connected once the rx notifications are on and the MTU is
 * settled. Multi-byte reads are little-endian, as GATT values are.
 */
@SuppressLint("MissingPermission")
class BluzDeviceBle(private val context: Context) : IBluzDevice {

    /**
     * These stay null until setServiceAndCharacter runs. UUID.fromString throws for a malformed
     * string.
     */
    private var serviceUuid: UUID? = null
    private var txUuid: UUID? = null
    private var rxUuid: UUID? = null
    private var connectionListener: IBluzDevice.OnConnectionListener? = null
    private var discoveryListener: IBluzDevice.OnDiscoveryListener? = null
    private val gatts = ConcurrentHashMap<String, BluetoothGatt>()
    /**
     * Guarded by synchronized. The sizes passed to listeners are read after the lock is released.
     */
    private val connectedDevices = ArrayList<BluetoothDevice>()

    /**
     * The GATT of the device that most recently became ready. All I/O uses it, and it is cleared
     * when that device disconnects or on release.
     */
    @Volatile private var ioGatt: BluetoothGatt? = null
    @Volatile private var txCharacteristic: BluetoothGattCharacteristic? = null
    /**
     * Starts at 20, the payload of the default 23-byte MTU. It changes only after a successful MTU
     * exchange, and one value is shared by all devices.
     */
    @Volatile private var payloadSize = 20
    /**
     * Unbounded, and filled only from rx notifications, in arrival order.
     */
    private val received = LinkedBlockingQueue<Byte>()
    /**
     * Set per chunk by writeChunk and counted down from the GATT callback thread.
     */
    @Volatile private var writeLatch: CountDownLatch? = null
    @Volatile private var writeStatus = BluetoothGatt.GATT_SUCCESS

    override fun setServiceAndCharacter(service: String, txChar: String, rxChar: String) {
        serviceUuid = UUID.fromString(service)
        txUuid = UUID.fromString(txChar)
        rxUuid = UUID.fromString(rxChar)
    }

    override fun setOnConnectionListener(listener: IBluzDevice.OnConnectionListener?) {
        connectionListener = listener
    }

    override fun setOnDiscoveryListener(mOnDiscoveryListener: IBluzDevice.OnDiscoveryListener?) {
        discoveryListener = mOnDiscoveryListener
    }

    override fun connect(btDevice: BluetoothDevice?) {
        val device = btDevice ?: return
        // The previous GATT is closed and dropped from the map here, so if it was connected the
        // listeners are told of the disconnect here too.
        val old = gatts.remove(device.address)
        old?.close()
        if (old != null && synchronized(connectedDevices) { connectedDevices.remove(device) }) {
            if (ioGatt == old) ioGatt = null
            connectionListener?.onDisconnected(device)
            discoveryListener?.onConnectionStateChanged(device, connectedDevices.size)
        }
        val gatt = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE)
        } else {
            device.connectGatt(context, false, gattCallback)
        }
        if (gatt != null) gatts[device.address] = gatt
    }

    override fun disconnect(btDevice: BluetoothDevice?) {
        // Only asks for a disconnect. The cleanup happens when STATE_DISCONNECTED arrives.
        btDevice?.let { gatts[it.address]?.disconnect() }
    }

    override fun getIO(): IBluzIO = io

    override fun release() {
        gatts.values.forEach {
            it.disconnect()
            it.close()
        }
        gatts.clear()
        synchronized(connectedDevices) { connectedDevices.clear() }
        ioGatt = null
        connectionListener = null
        discoveryListener = null
        // Fails any chunk still waiting, so a blocked writer throws at once instead of after the
        // timeout.
        writeStatus = BluetoothGatt.GATT_FAILURE
        writeLatch?.countDown()
    }

    override fun getConnectedDeviceList(): ArrayList<BluetoothDevice> =
        synchronized(connectedDevices) { ArrayList(connectedDevices) }

    private fun onReady(gatt: BluetoothGatt) {
        ioGatt = gatt
        txCharacteristic = gatt.getService(serviceUuid)?.getCharacteristic(txUuid)
        // Bytes left over from an earlier session are discarded before reads start.
        received.clear()
        synchronized(connectedDevices) { connectedDevices.add(gatt.device) }
        connectionListener?.onConnected(gatt.device)
        discoveryListener?.onConnectionStateChanged(gatt.device, connectedDevices.size)
    }

    private fun requestMtuOrReady(gatt: BluetoothGatt) {
        // If the MTU request cannot be sent, the device becomes ready with the current
        // payloadSize.
        if (!gatt.requestMtu(MTU)) onReady(gatt)
    }

    private val gattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices()
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The entry is removed only if it is still this GATT, so the GATT of a reconnect
                // survives.
                gatts.remove(gatt.device.address, gatt)
                gatt.close()
                val wasConnected = synchronized(connectedDevices) { connectedDevices.remove(gatt.device) }
                // A write waiting on this device fails immediately instead of waiting for the
                // ten-second timeout.
                if (ioGatt == gatt) {
                    ioGatt = null
                    writeStatus = BluetoothGatt.GATT_FAILURE
                    writeLatch?.countDown()
                }
                if (wasConnected) {
                    connectionListener?.onDisconnected(gatt.device)
                    discoveryListener?.onConnectionStateChanged(gatt.device, connectedDevices.size)
                }
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            val service = gatt.getService(serviceUuid)
            val rx = service?.getCharacteristic(rxUuid)
            // A missing service, tx or rx is handled by disconnecting, which leads into the
            // STATE_DISCONNECTED path.
            if (status != BluetoothGatt.GATT_SUCCESS || rx == null || service.getCharacteristic(txUuid) == null) {
                gatt.disconnect()
                return
            }
            // Without the descriptor, notifications are enabled locally and the MTU step follows
            // at once. Otherwise the MTU step waits for onDescriptorWrite on the rx descriptor.
            if (rx.getDescriptor(CCCD) == null) {
                gatt.setCharacteristicNotification(rx, true)
                requestMtuOrReady(gatt)
            } else {
                BleReadWriteProvider().setBleNotificationCharacteristic(rx, gatt)
            }
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            if (descriptor.uuid == CCCD && descriptor.characteristic.uuid == rxUuid) {
                if (status == BluetoothGatt.GATT_SUCCESS) requestMtuOrReady(gatt) else gatt.disconnect()
            }
        }

        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
            // For example, an MTU of 247 gives 244-byte chunks. A failed exchange keeps the
            // previous size.
            if (status == BluetoothGatt.GATT_SUCCESS) payloadSize = mtu - 3
            // Stops a later MTU change on the device that is already ready from calling onReady a
            // second time.
            if (ioGatt != gatt) onReady(gatt)
        }

        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic,
                                             value: ByteArray) {
            if (characteristic.uuid == rxUuid) value.forEach { received.put(it) }
        }

        @Deprecated("Deprecated in Java")
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            @Suppress("DEPRECATION")
            onCharacteristicChanged(gatt, characteristic, characteristic.value ?: ByteArray(0))
        }

        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic,
                                           status: Int) {
            // Only writes to tx release the waiting chunk.
            if (characteristic.uuid == txUuid) {
                writeStatus = status
                writeLatch?.countDown()
            }
        }
    }

    private val io = object : IBluzIO {
        // Blocks up to the timeout for the first byte only. After that it takes just what is
        // already queued, so it may return fewer than readLength bytes.
        override fun read(buffer: ByteArray, offset: Int, readLength: Int): Int {
            if (readLength <= 0) return 0
            buffer[offset] = next()
            var count = 1
            while (count < readLength) {
                buffer[offset + count] = received.poll() ?: break
                count++
            }
            return count
        }

        override fun read(): Int = next().toInt() and 0xFF

        // Kotlin evaluates left to right, so the first byte is the lowest. The bytes 01 02 00 00
        // give 513.
        override fun readInt(): Int = read() or (read() shl 8) or (read() shl 16) or (read() shl 24)

        override fun readShort(): Short = (read() or (read() shl 8)).toShort()

        // With payloadSize 244, 500 bytes go out as chunks of 244, 244 and 12, each acknowledged
        // before the next is sent.
        override fun write(data: ByteArray) {
            var start = 0
            while (start < data.size) {
                val end = minOf(start + payloadSize, data.size)
                writeChunk(data.copyOfRange(start, end))
                start = end
            }
        }

        // Each chunk is acknowledged before write returns, so nothing is left to flush.
        override fun flush() {}

        // Waits up to TIMEOUT_SECONDS for a byte and throws IOException when none arrives.
        private fun next(): Byte =
            received.poll(TIMEOUT_SECONDS, TimeUnit.SECONDS) ?: throw IOException("Read timeout")

        private fun writeChunk(chunk: ByteArray) {
            val gatt = ioGatt ?: throw IOException("Not connected")
            val tx = txCharacteristic ?: throw IOException("No tx characteristic")
            // Each chunk gets a fresh latch. The status is reset so that a failure from an earlier
            // chunk is not reported again. If no write callback comes, the await times out after
            // ten seconds.
            val latch = CountDownLatch(1)
            writeLatch = latch
            writeStatus = BluetoothGatt.GATT_SUCCESS
            BleReadWriteProvider().writeBleDataWithResponse(gatt, tx, chunk)
            if (!latch.await(TIMEOUT_SECONDS, TimeUnit.SECONDS)) throw IOException("Write timeout")
            if (writeStatus != BluetoothGatt.GATT_SUCCESS) throw IOException("Write failed: $writeStatus")
        }
    }

    private companion object {
        /**
         * The MTU requested after notifications are on.
         */
        const val MTU = 247
        const val TIMEOUT_SECONDS = 10L
        val CCCD: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }
}
