/*
 * Runs a firmware update of a BLE device for the React Native side. startScanAndConnect finds and
 * connects the device, and the connection listener then downloads the firmware file. OTAManager
 * callbacks (onStatus, onProgress, onError) carry the update through prepare and upgrade. Each
 * state change and progress step goes to JavaScript as an "onNativeAction" event. The shared
 * GlobalParams.firmwareUpdateSlug is set when the UUIDs are chosen and cleared on timeout, error
 * or completion.
 */
package com.jalsano.ble.ota

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.util.Log
import com.jalsano.ble.BleProvider
import com.jalsano.data.DeviceSlug
import com.jalsano.data.GlobalParams
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableMap
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import io.invertase.firebase.common.SharedUtils
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONArray

class OtaUpdateManager(private val context: Context) : OTAManager.OTAListener {

    /**
     * Connector to the device; it is replaced in initBluzDevice, and mOTAManager is built on its
     * io channel.
     */
    private var mBluzConnector: IBluzDevice? = null
    /**
     * Counts rescans started when the serial number is not found; the scan callback compares it
     * against 5.
     */
    private var retryLimit = 0
    private var mOTAManager: OTAManager? = null
    private var mBluetoothDevice: BluetoothDevice? = null
    /**
     * Ordinal of the last state passed to onStatus; onDisconnected compares it with
     * STATE_TRANSFERRED (5).
     */
    private var status = OtaUpdateStatus.STATE_UNKNOWN.ordinal
    private var firmwareFile: File? = null
    /**
     * Download address saved by startScanAndConnect and read by downloadFirmware; an empty string
     * means no address was given.
     */
    private var url: String = ""
    /**
     * Pending 12-second connection timeout, cancelled when onConnected fires.
     */
    private var timeoutJob: Job? = null

    private val mOnDiscoveryListener = IBluzDevice.OnDiscoveryListener { bluetoothDevice, _ ->
    }

    private val mOnConnectionListener = object : IBluzDevice.OnConnectionListener {
        override fun onConnected(bluetoothDevice: BluetoothDevice?) {
            // Stopping the timeout first keeps it from reporting state 9 and clearing the slug
            // after a successful connect.
            timeoutJob?.cancel()
            sendOtaStateEvent(10)
            mBluetoothDevice = bluetoothDevice
            // Connecting is what starts the download, which in turn leads to prepare and upgrade.
            downloadFirmware()
        }

        override fun onDisconnected(bluetoothDevice: BluetoothDevice?) {
            mBluetoothDevice = null
            // A drop after the transfer has finished is not reported; only earlier disconnects
            // send state 9.
            if (status != OtaUpdateStatus.STATE_TRANSFERRED.ordinal) {
                sendOtaStateEvent(9)
            }
        }
    }

    /**
     * The connector and OTA manager exist before any public method can be called.
     */
    init {
        initBluzDevice(context)
    }

    fun startScanAndConnect(deviceName: String, serialNo: String, url: String) {
        sendOtaStateEvent(8)
        // The work and any retries run in a Main-thread coroutine, so this call returns at once.
        CoroutineScope(Dispatchers.Main).launch {
            this@OtaUpdateManager.url = url
            // Must run before connecting, so that the connector uses the right service and
            // characteristics and the slug is set.
            setServiceAndCharacterUUID(deviceName)
            //disconnect the device if it is already connected
            mBluzConnector?.connectedDeviceList?.let {
                for (device in it) {
                    if (device.name.equals(deviceName, true)) {
                        mBluzConnector?.disconnect(device)
                    }
                }
            }

            // Waits 5 seconds after the disconnects before choosing between a scan and a direct
            // connect.
            delay(5000L)

            if (mBluetoothDevice == null) {
                //if device is not in cache/or not discovered connect it
                BleProvider.startScan { it ->
                    val scanArray = (JSONArray(it).getString(0))
                    // The scan result is a JSON array whose first element is itself a JSON array
                    // string of device objects with serialNo, name and address fields.
                    val array = JSONArray(scanArray)
                    Log.d("ScanArray", array.toString())
                    if (array.length() > 0) {
                        for (index in 0 until array.length()) {
                            val device = array.getJSONObject(index)
                            // A device is used only when both its serial number and its name
                            // match, ignoring case; the first such match connects and ends the
                            // loop.
                            if (device.getString("serialNo").equals(serialNo, true)) {
                                if (device.getString("name")
                                        .equals(deviceName, ignoreCase = true)
                                ) {
                                    val btDevice =
                                        BleProvider.getBluetoothDeviceFromPeripheral(device.getString("address"))
                                    mBluzConnector?.connect(btDevice)
                                    startConnectionTimeout()
                                    break
                                }

                            } else if (index == array.length() - 1) {
                                // Reached only when the last entry's serial number differs. After
                                // five rescans it reports state 9 and clears the slug; before that
                                // it starts the whole procedure again.
                                if (retryLimit == 5) {
                                    sendOtaStateEvent(9)
                                    GlobalParams.firmwareUpdateSlug = null
                                } else {
                                    startScanAndConnect(deviceName, serialNo, url)
                                    retryLimit++
                                }
                            }
                        }
                    }

                }
            } else if (mBluetoothDevice?.name == deviceName) {
                //connect it
                mBluzConnector?.connect(mBluetoothDevice)
                // A device kept from an earlier connection with the same name is reconnected
                // without scanning.
                startConnectionTimeout()
            }
        }
    }

    /**
     * Unless onConnected cancels it within 12 seconds, this reports state 9 and clears the slug.
     */
    private fun startConnectionTimeout() {
        timeoutJob = CoroutineScope(Dispatchers.Main).launch {
            delay(12000L)
            sendOtaStateEvent(9)
            GlobalParams.firmwareUpdateSlug = null
        }
    }

    /**
     * Releases any earlier connector and OTA manager before building new ones; when called from
     * init, both are still null.
     */
    private fun initBluzDevice(context: Context) {
        mBluzConnector?.release()

        mOTAManager?.let {
            it.cancel()
            it.release()
        }

        mBluzConnector = BluzDeviceBle(context)
        mBluzConnector?.setOnDiscoveryListener(mOnDiscoveryListener)
        mBluzConnector?.setOnConnectionListener(mOnConnectionListener)

        // OTAManager talks over the connector's io, and making this class its listener routes
        // onStatus, onProgress and onError back here.
        mOTAManager = OTAManager(mBluzConnector?.io)
        mOTAManager?.listener = this
    }

    fun setServiceAndCharacterUUID(deviceName: String) {
        // Both recognised names get the same three UUIDs and the LCD_UPDATE slug; any other name
        // leaves the connector and the slug unchanged.
        if (deviceName.equals("Player+ LE", true)) {
            mBluzConnector?.setServiceAndCharacter(
                "e49a2023-f69a-11e8-8eb2-f2801f1b9fd1",
                "e49a2024-f69a-11e8-8eb2-f2801f1b9fd1",
                "e49a2025-f69a-11e8-8eb2-f2801f1b9fd1"
            )
            GlobalParams.firmwareUpdateSlug = DeviceSlug.LCD_UPDATE
        } else if (deviceName.equals("Player+2 LE", true)) {
            mBluzConnector?.setServiceAndCharacter(
                "e49a2023-f69a-11e8-8eb2-f2801f1b9fd1",
                "e49a2024-f69a-11e8-8eb2-f2801f1b9fd1",
                "e49a2025-f69a-11e8-8eb2-f2801f1b9fd1"
            )
            GlobalParams.firmwareUpdateSlug = DeviceSlug.LCD_UPDATE
        }
    }

    fun downloadFirmware() {
        if (url != "") {
            var fileName = "firmware.bin"
            try {
                val regex = url.split("/")
                fileName = regex.get(4)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The file is stored in the app's OBB directory, and any earlier file with that name
            // is removed first.
            val outputFile = File(context.obbDir, fileName)
            if(outputFile.exists()) {
                outputFile.delete()
            }
            // The call goes through the listener, which is this object, so onStatus records state
            // 6 and sends state event 1.
            mOTAManager?.listener?.onStatus(OtaUpdateStatus.STATE_DOWNLOADING.ordinal)
            // Network and file work run on the IO dispatcher, so the later onError calls here come
            // from that thread.
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    val url = URL(url)
                    val urlConnection =
                        FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpURLConnection
                    urlConnection.requestMethod = "GET"
                    if (urlConnection.responseCode == 200) {
                        val localOutput = File(context.obbDir, fileName)
                        try {
                            // Copies the body in 4096-byte chunks until read returns -1; the
                            // streams close and the connection disconnects even if copying throws.
                            urlConnection.inputStream.use { inputStream ->
                                FileOutputStream(localOutput).use { localFileOutputStream ->
                                    val buffer = ByteArray(4096)
                                    var len = inputStream.read(buffer)
                                    while (len != -1) {
                                        localFileOutputStream.write(buffer, 0, len)
                                        len = inputStream.read(buffer)
                                    }
                                }
                            }
                        } finally {
                            urlConnection.disconnect()
                        }
                        firmwareFile = localOutput
                        // The OTA manager gets the saved path and then prepare; a later
                        // STATE_PREPARED callback to onStatus calls upgrade.
                        mOTAManager?.setOTAFile(firmwareFile?.absolutePath)
                        delay(50)
                        mOTAManager?.prepare()
                        delay(30)
                        Log.d("OtaVersion", mOTAManager?.otaVersion.toString())
                    } else {
                        // Any status other than 200 is reported with code 404.
                        mOTAManager?.listener?.onError(404, "No Internet")
                    }

                } catch (e: Exception) {
                    // Exceptions from connecting, reading or writing are all reported as code 404
                    // with the exception message.
                    mOTAManager?.listener?.onError(404, e.message)
                    e.printStackTrace()
                }
            }
        } else {
            mOTAManager?.listener?.onError(404, "Invalid URL")
        }

    }


    override fun onStatus(state: Int) {
        // The state is stored first, so onDisconnected always sees the latest one.
        status = state

        // A state outside 0..6 makes this index throw.
        when (OtaUpdateStatus.values()[state]) {
            OtaUpdateStatus.STATE_UNKNOWN -> {
                if (status == 2) {
                    GlobalParams.firmwareUpdateSlug = null
                    sendOtaStateEvent(2)
                }
            }
            OtaUpdateStatus.STATE_DOWNLOADING -> {
                sendOtaStateEvent(1)
                when (GlobalParams.firmwareUpdateSlug) {
                    DeviceSlug.LCD_UPDATE -> {
                    }
                    null -> {
                    }
                    else -> {
                    }
                }
            }
            OtaUpdateStatus.STATE_PREPARED -> {
                // STATE_PREPARED has ordinal 3, so state 3 is sent just before the upgrade starts.
                sendOtaStateEvent(OtaUpdateStatus.STATE_PREPARED.ordinal)
                mOTAManager?.upgrade()
            }
            OtaUpdateStatus.STATE_PREPARING -> {
                when (GlobalParams.firmwareUpdateSlug) {
                    DeviceSlug.LCD_UPDATE -> {
                    }
                    null -> {

                    }
                    else -> {

                    }
                }
            }
            OtaUpdateStatus.STATE_TRANSFERRING -> {
                // Sends state 4, the ordinal of STATE_TRANSFERRING.
                sendOtaStateEvent(OtaUpdateStatus.STATE_TRANSFERRING.ordinal)

            }
            OtaUpdateStatus.STATE_TRANSFERRED -> {
                // Completion clears the slug and deletes the downloaded file.
                sendOtaStateEvent(6)
                GlobalParams.firmwareUpdateSlug = null
                firmwareFile?.delete()
            }
            else -> {

            }
        }
    }

    /**
     * Any error ends the update: the slug is cleared, state 2 is sent and the downloaded file is
     * deleted; the error code is used as the log tag.
     */
    override fun onError(errcode: Int, errmsg: String?) {
        GlobalParams.firmwareUpdateSlug = null
        sendOtaStateEvent(2)
        firmwareFile?.delete()
        Log.e(errcode.toString(), errmsg.toString())
    }

    override fun onProgress(progress: Int, total: Int) {
        val writableMap = Arguments.createMap()
        writableMap.putInt("event", 125)
        // Truncated percentage: progress 512 of total 2048 gives 0.25 × 100 = 25. With a total of
        // 0 the double division yields NaN or infinity, which toInt turns into 0 or Int.MAX_VALUE.
        writableMap.putInt("percentage", ((progress.toDouble() / total) * 100).toInt())
        sendEvent(writableMap)
    }

    override fun onAudioDataReceived(psn: Int, len: Int, data: ByteArray?) {}
    override fun onRemoteStatusReceived(status: RemoteStatus?) {}

    /**
     * State changes go out as event 124 with a state number; onProgress uses event 125 with a
     * percentage.
     */
    private fun sendOtaStateEvent(value: Int) {
        val writableMap = Arguments.createMap()
        writableMap.putInt("event", 124)
        writableMap.putInt("state", value)
        sendEvent(writableMap)
    }

    /**
     * The constructor's Context must be a ReactContext; any other Context makes this cast throw.
     */
    private fun sendEvent(params: WritableMap) {
        SharedUtils.sendEvent(
            context as ReactContext,
            "onNativeAction",
            params
        )
    }
}
