/*
 * Keeps one Bluetooth LE connection per device address and turns the platform's asynchronous GATT
 * callbacks back into the React callbacks that started them. The JS-facing connect, disconnect and
 * requestMtu calls park their Callback in a map keyed by address, and gattCallback removes and
 * invokes it exactly once when the matching answer arrives. The overloads without a Callback are
 * for native callers, which only watch the ViewerViewModel LiveData. reactContext is shared by
 * every path: the adapter is looked up through it and events are sent on it. A scan fills
 * scanResults, and later lookups of a device and its JSON rely on that map.
 */
package com.jalsano.ble

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableMap
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.klaviyo.analytics.Klaviyo
import com.klaviyo.analytics.model.ProfileKey
import io.invertase.firebase.common.SharedUtils
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * The app's Bluetooth central: scan, GATT connections kept by device address, and the GATT
 * callbacks passed on to the ViewerViewModel LiveData and to JS as "onBLEAction" events
 * (201 connection state, 202 services discovered, 203 read, 204 notification, 205 write done).
 * Callers must hold the Bluetooth permissions on versions that require them.
 */
@SuppressLint("MissingPermission")
object BleProvider {

    /**
     * Each scan runs for this many milliseconds. The devices found are reported only after it
     * ends.
     */
    private const val SCAN_PERIOD = 5000L
    /**
     * The request code passed to ActivityCompat.requestPermissions. Its result reaches the
     * activity's onRequestPermissionsResult under this code.
     */
    private const val PERMISSION_REQUEST_CODE = 1001

    /**
     * This context is where the Bluetooth system service comes from and where events are sent.
     * While it is null there is no adapter, and sendEvent drops everything.
     */
    private var reactContext: ReactContext? = null
    private var viewerViewModel: ViewerViewModel? = null
    /**
     * This is the application context that stateReceiver is registered on. Being non-null also
     * marks that init has completed.
     */
    private var receiverContext: Context? = null
    /**
     * The getter runs on every access, so the manager always follows the latest reactContext.
     */
    private val bluetoothManager: BluetoothManager?
        get() = reactContext?.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?
    private val bluetoothAdapter: BluetoothAdapter?
        get() = bluetoothManager?.adapter
    /**
     * Every access creates a new Handler on the main looper. Posted work therefore always runs on
     * the main thread.
     */
    private val handler: Handler
        get() = Handler(Looper.getMainLooper())

    /** The GATT registry: one connection per device address. */
    private val gattMap = ConcurrentHashMap<String, BluetoothGatt>()
    /**
     * These are one-shot callbacks keyed by address. A second call for the same address replaces
     * the stored callback, and the earlier one is then never invoked.
     */
    private val connectCallbacks = ConcurrentHashMap<String, Callback>()
    private val disconnectCallbacks = ConcurrentHashMap<String, Callback>()
    private val mtuCallbacks = ConcurrentHashMap<String, Callback>()
    /**
     * Holds the addresses whose GATT reported STATE_CONNECTED and has not disconnected since. An
     * entry in gattMap without one here is still connecting.
     */
    private val connectedAddresses = ConcurrentHashMap.newKeySet<String>()
    /**
     * The callers waiting for the scan in progress. The list is non-empty exactly while a scan
     * runs.
     */
    private val scanCallbacks = ArrayList<Callback>()
    /**
     * Holds the latest result per address. Insertion order is kept, so the scan JSON lists devices
     * in the order they were first seen.
     */
    private val scanResults = LinkedHashMap<String, ScanResult>()

    /**
     * Renames the property getter on the JVM because it would otherwise clash with the
     * isInitialized() function.
     */
    @get:JvmName("isInitializedProperty")
    val isInitialized: Boolean
        get() = receiverContext != null && bluetoothAdapter != null

    /**
     * The function form of the property. It is true only after init has registered the receiver
     * while an adapter existed.
     */
    fun isInitialized(): Boolean = isInitialized

    /** Keeps the context the adapter comes from and listens to the adapter's on/off state. */
    fun init(context: ReactContext) {
        // reactContext is updated on every call. The receiver is registered only once per
        // application context, and never when there is no adapter, in which case isInitialized
        // stays false.
        reactContext = context
        if (receiverContext == context.applicationContext || bluetoothAdapter == null) return
        receiverContext = context.applicationContext
        receiverContext?.registerReceiver(stateReceiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
    }

    fun setReactContext(context: ReactContext) {
        reactContext = context
    }

    fun setViewModel(viewModel: ViewerViewModel) {
        viewerViewModel = viewModel
    }

    /**
     * Posts the new adapter state (such as STATE_ON or STATE_OFF). It posts ERROR when the extra
     * is missing and null when there is no intent.
     */
    private val stateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val state = intent?.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
            viewerViewModel?.onClassicStateChangeLiveData?.postValue(state)
        }
    }

    // ---- scan ----

    /** Scans for SCAN_PERIOD, then gives the callback one JSON array string of the devices found. */
    fun startScan(callback: Callback) {
        // If there is no adapter or it is off, the callback gets an empty array "[]" at once and
        // no scan starts.
        val scanner = bluetoothAdapter?.takeIf { it.isEnabled }?.bluetoothLeScanner
        if (scanner == null) {
            callback.invoke(JSONArray().toString())
            return
        }
        scanCallbacks.add(callback)
        // A caller that arrives during a running scan does not start another one. It waits and
        // receives the same device list as the first caller.
        if (scanCallbacks.size > 1) return
        // Clears the earlier results so that only this scan's devices are reported.
        // getBluetoothDeviceFromPeripheral then falls back to getRemoteDevice for devices dropped
        // from the map.
        scanResults.clear()
        scanner.startScan(scanCallback)
        // A failure in stopScan is only printed, so the waiting callers are still answered.
        handler.postDelayed({
            try {
                scanner.stopScan(scanCallback)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val devices = JSONArray()
            scanResults.values.forEach { devices.put(deviceJson(it.device, it)) }
            // The callers are copied and the list cleared before any is invoked. A callback that
            // starts a new scan therefore begins a fresh one instead of joining this one.
            val callbacks = ArrayList(scanCallbacks)
            scanCallbacks.clear()
            callbacks.forEach { it.invoke(devices.toString()) }
        }, SCAN_PERIOD)
    }

    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            // Results are keyed by address, so repeated advertisements from the same device
            // overwrite its entry with the newest rssi.
            scanResults[result.device.address] = result
            viewerViewModel?.scanDeviceLiveData?.postValue(result)
        }
    }

    /** name, serialNo (the advertised manufacturer data as text), address, rssi. */
    private fun deviceJson(device: BluetoothDevice, result: ScanResult?): JSONObject {
        val record = result?.scanRecord
        val maker = record?.manufacturerSpecificData
        // Uses the first entry of the manufacturer data, which is the one with the lowest company
        // key because SparseArray is sorted. Its bytes are decoded with the default charset and
        // trimmed, and the result is empty when there is no such data.
        val serialNo = if (maker != null && maker.size() > 0) String(maker.valueAt(0)).trim() else ""
        // The name falls back from the device name to the advertised name to an empty string. rssi
        // is 0 when there is no scan result.
        return JSONObject()
            .put("name", device.name ?: record?.deviceName ?: "")
            .put("serialNo", serialNo)
            .put("address", device.address)
            .put("rssi", result?.rssi ?: 0)
    }

    fun getBluetoothDeviceFromPeripheral(address: String): BluetoothDevice? {
        // Prefers the device seen in the scan. Otherwise it asks the adapter, which throws for a
        // malformed address, so the result is null in that case.
        return scanResults[address]?.device ?: try {
            bluetoothAdapter?.getRemoteDevice(address)
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    // ---- connections ----

    /** Native callers: the result comes through the ViewerViewModel LiveData. */
    fun connect(context: Context, address: String, autoConnect: Boolean) {
        // An unknown address returns without any LiveData post. Closing the previous GATT first
        // keeps at most one per address.
        val device = getBluetoothDeviceFromPeripheral(address) ?: return
        gattMap.remove(address)?.close()
        // From API 23 the connection is forced onto LE transport, which matters for dual-mode
        // devices.
        val gatt = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            device.connectGatt(context, autoConnect, gattCallback, BluetoothDevice.TRANSPORT_LE)
        } else {
            device.connectGatt(context, autoConnect, gattCallback)
        }
        if (gatt != null) gattMap[address] = gatt
    }

    /** JS: the callback gets (true, address) once services are discovered, or (false, address). */
    fun connect(address: String, context: ReactContext, callback: Callback) {
        reactContext = context
        val device = getBluetoothDeviceFromPeripheral(address)
        if (device == null) {
            callback.invoke(false, address)
            return
        }
        // Succeeds at once only when the device is already fully connected. An address that is
        // still connecting starts over with a new GATT.
        if (gattMap.containsKey(address) && connectedAddresses.contains(address)) {
            callback.invoke(true, address)
            return
        }
        // The callback is stored before connecting. onServicesDiscovered answers it with (status
        // == GATT_SUCCESS), or a disconnect answers it with false.
        connectCallbacks[address] = callback
        connect(context, address, false)
    }

    /** Opens a GATT for a device the phone is already connected to but this app holds none for. */
    fun connectIfAlreadyConnect(address: String, context: ReactContext) {
        // Any GATT the app already holds for this address, connected or not, makes this call do
        // nothing.
        if (gattMap.containsKey(address)) return
        val connected = bluetoothManager?.getConnectedDevices(BluetoothProfile.GATT)
        if (connected?.any { it.address == address } == true) connect(context, address, false)
    }

    /**
     * Returns the GATT whether or not it has finished connecting.
     */
    fun findGattInstance(address: String, type: Int): BluetoothGatt? = gattMap[address]

    /**
     * The callback is answered with (true, address) when STATE_DISCONNECTED arrives for this
     * device. With no GATT it is answered with (false, address) at once.
     */
    fun disconnect(address: String, callback: Callback) {
        val gatt = gattMap[address]
        if (gatt == null) {
            callback.invoke(false, address)
            return
        }
        disconnectCallbacks[address] = callback
        gatt.disconnect()
    }

    /** Gives up a connection attempt (JS's connect timeout): no callback, no event. */
    fun disconnectGatt(address: String) {
        // The pending connect callback is removed first, so it is never answered.
        connectCallbacks.remove(address)
        connectedAddresses.remove(address)
        gattMap.remove(address)?.let {
            it.disconnect()
            it.close()
        }
    }

    /** Disconnects and forgets every device. */
    fun deleteGatt() {
        // Pending connect callbacks are dropped without being invoked. The values are copied
        // before disconnecting so that the map can be cleared afterwards.
        connectCallbacks.clear()
        ArrayList(gattMap.values).forEach {
            it.disconnect()
            it.close()
        }
        gattMap.clear()
        connectedAddresses.clear()
    }

    /**
     * Lists only the GATTs that are fully connected. A device missing from the last scan is
     * reported with rssi 0.
     */
    fun getAllConnectedDevice(callback: Callback) {
        val devices = JSONArray()
        gattMap.values.filter { connectedAddresses.contains(it.device.address) }
            .forEach { devices.put(deviceJson(it.device, scanResults[it.device.address])) }
        callback.invoke(devices.toString())
    }

    /** Classic (A2DP) devices connected to the phone, such as a Ringer's speaker. */
    fun getAllClassicConnectedDevice(callback: Callback, context: ReactContext) {
        val adapter = bluetoothAdapter
        // The profile proxy arrives asynchronously. The callback is invoked from
        // onServiceConnected, and the proxy is released once the list has been read.
        val listener = object : BluetoothProfile.ServiceListener {
            override fun onServiceConnected(profile: Int, proxy: BluetoothProfile) {
                val devices = JSONArray()
                proxy.connectedDevices.forEach { devices.put(deviceJson(it, null)) }
                adapter?.closeProfileProxy(profile, proxy)
                callback.invoke(devices.toString())
            }

            override fun onServiceDisconnected(profile: Int) {}
        }
        // If there is no adapter or the proxy cannot be requested, the callback gets an empty
        // array, because onServiceConnected will not be called.
        if (adapter == null || !adapter.getProfileProxy(context, listener, BluetoothProfile.A2DP)) {
            callback.invoke(JSONArray().toString())
        }
    }

    /** The callback gets (mtu, status) when the device answers. */
    fun requestMtu(mtu: Int, gatt: BluetoothGatt, callback: Callback) {
        // The callback is stored before the request so that onMtuChanged can find it. If the
        // request cannot be sent, the callback gets the requested mtu with GATT_FAILURE at once.
        mtuCallbacks[gatt.device.address] = callback
        if (!gatt.requestMtu(mtu)) {
            mtuCallbacks.remove(gatt.device.address)
            callback.invoke(mtu, BluetoothGatt.GATT_FAILURE)
        }
    }

    private val gattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            val address = gatt.device.address
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                connectedAddresses.add(address)
                // Service discovery is posted to the main thread instead of being started inside
                // the binder callback.
                handler.post { gatt.discoverServices() }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                connectedAddresses.remove(address)
                gattMap.remove(address, gatt)
                gatt.close()
                connectCallbacks.remove(address)?.invoke(false, address)
                disconnectCallbacks.remove(address)?.invoke(true, address)
            }
            // The LiveData post and event 201 go out for every state, including intermediate ones
            // such as connecting.
            viewerViewModel?.deviceConnectedLiveData?.postValue(DeviceConnectionGattModel(gatt, newState))
            sendEvent(201, gatt) { it.putInt("state", newState) }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            // The round screens read it as the connection state: connected once the services are known.
            val state = if (status == BluetoothGatt.GATT_SUCCESS) BluetoothProfile.STATE_CONNECTED else BluetoothProfile.STATE_DISCONNECTED
            viewerViewModel?.onServiceDiscoveredLiveData?.postValue(DeviceConnectionGattModel(gatt, state))
            // The JS connect is answered here rather than on STATE_CONNECTED, so it succeeds only
            // once the services are usable.
            connectCallbacks.remove(gatt.device.address)
                ?.invoke(status == BluetoothGatt.GATT_SUCCESS, gatt.device.address)
            sendEvent(202, gatt) { it.putInt("status", status) }
        }

        override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic,
                                          value: ByteArray, status: Int) {
            // A failed read produces neither a LiveData post nor an event.
            if (status != BluetoothGatt.GATT_SUCCESS) return
            viewerViewModel?.onCharacteristicReadCompleteLiveData?.postValue(readModel(gatt, characteristic, value))
            sendEvent(203, gatt) { putCharacteristic(it, characteristic, value) }
        }

        // This is the platform's older callback form. It forwards the characteristic's cached
        // value, or an empty array when that is null, to the overload above.
        @Deprecated("Deprecated in Java")
        override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic,
                                          status: Int) {
            @Suppress("DEPRECATION")
            onCharacteristicRead(gatt, characteristic, characteristic.value ?: ByteArray(0), status)
        }

        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic,
                                             value: ByteArray) {
            viewerViewModel?.onCharacteristicChangedLiveData?.postValue(readModel(gatt, characteristic, value))
            sendEvent(204, gatt) { putCharacteristic(it, characteristic, value) }
        }

        @Deprecated("Deprecated in Java")
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            @Suppress("DEPRECATION")
            onCharacteristicChanged(gatt, characteristic, characteristic.value ?: ByteArray(0))
        }

        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic,
                                           status: Int) {
            // Event 205 is sent whatever the status and carries no value. The LiveData post
            // happens only on success.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                viewerViewModel?.onCharacteristicWriteCompleteLiveData
                    ?.postValue(BleWriteCompleteModel(gatt.device.name ?: "", characteristic, gatt))
            }
            sendEvent(205, gatt) { putCharacteristic(it, characteristic, null) }
        }

        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
            viewerViewModel?.onDeviceMtuChangedLiveData?.postValue(mtu)
            // The LiveData is posted on every MTU change. A JS callback exists only if requestMtu
            // started the change.
            mtuCallbacks.remove(gatt.device.address)?.invoke(mtu, status)
        }
    }

    private fun readModel(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray) =
        BleDeviceReadModel(gatt.device.name ?: "", characteristic.uuid.toString(), value,
            characteristic, gatt.device.address)

    /**
     * "service" is put as null when the characteristic has no service.
     */
    private fun putCharacteristic(map: WritableMap, characteristic: BluetoothGattCharacteristic, value: ByteArray?) {
        map.putString("service", characteristic.service?.uuid?.toString())
        map.putString("characteristic", characteristic.uuid.toString())
        if (value != null) {
            val array = Arguments.createArray()
            // Bytes are sent as unsigned values, so the byte -1 becomes 255.
            value.forEach { array.pushInt(it.toInt() and 0xFF) }
            map.putArray("value", array)
        }
    }

    /**
     * Without a React context the event is dropped. Any failure while building or sending it is
     * only printed.
     */
    private fun sendEvent(event: Int, gatt: BluetoothGatt, fill: (WritableMap) -> Unit) {
        val context = reactContext ?: return
        try {
            val map = Arguments.createMap()
            map.putInt("event", event)
            map.putString("peripheral", gatt.device.address)
            fill(map)
            SharedUtils.sendEvent(context, "onBLEAction", map)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // ---- adapter and permissions ----

    fun checkIfBluetoothON(): Boolean? = bluetoothAdapter?.isEnabled

    fun checkIfBluetoothON(callback: Callback) {
        // A missing adapter counts as off.
        callback.invoke(checkIfBluetoothON() == true)
    }

    fun turnOnBluetooth(context: Context) {
        try {
            val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            // Prefers the React context's current activity. Starting from a non-activity context
            // needs FLAG_ACTIVITY_NEW_TASK.
            val activity = (context as? ReactContext)?.currentActivity ?: context as? Activity
            if (activity != null) {
                activity.startActivity(intent)
            } else {
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun isGranted(context: Context, permission: String) =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * Before Android 12 there is no runtime connect permission, so the check is true.
     */
    fun checkIsConnectPermissionGiven(context: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.S || isGranted(context, Manifest.permission.BLUETOOTH_CONNECT)

    fun checkIsConnectPermissionGiven(context: ReactContext, callback: Callback?) {
        callback?.invoke(checkIsConnectPermissionGiven(context))
    }

    fun checkIsScanPermissionGiven(context: ReactContext, callback: Callback?) {
        // Android 12 and later use BLUETOOTH_SCAN. Older versions need fine location to scan.
        val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) Manifest.permission.BLUETOOTH_SCAN
        else Manifest.permission.ACCESS_FINE_LOCATION
        callback?.invoke(isGranted(context, permission))
    }

    /** Asks for the scan and connect permissions (location before Android 12). */
    fun requestPermission(context: ReactContext) {
        // Without a current activity no request is made.
        val activity = context.currentActivity ?: return
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        } else {
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
        }
        ActivityCompat.requestPermissions(activity, permissions, PERMISSION_REQUEST_CODE)
    }

    fun requestConnectPermission(activity: Activity) {
        // Below Android 12 this does nothing, because the permission does not exist there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ActivityCompat.requestPermissions(
                activity, arrayOf(Manifest.permission.BLUETOOTH_CONNECT), PERMISSION_REQUEST_CODE
            )
        }
    }

    // ---- notification profile ----

    fun setProfileForNotification(email: String, phone: String, firstName: String) {
        // Sets the Klaviyo profile's email, phone and first name.
        Klaviyo.setEmail(email)
        Klaviyo.setPhoneNumber(phone)
        Klaviyo.setProfileAttribute(ProfileKey.FIRST_NAME, firstName)
    }

    fun resetProfileForNotification() {
        Klaviyo.resetProfile()
    }
}
