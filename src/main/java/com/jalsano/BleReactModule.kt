/*
 * Bridges JavaScript calls from React Native to native Bluetooth LE, text-to-speech,
 * keep-screen-on, local notification and round-screen code. Most BLE methods follow one path. They
 * look up a GATT connection by peripheral string through BleProvider, resolve a service and
 * characteristic from UUID strings, and pass the actual read, write or notification setup to a new
 * BleReadWriteProvider. A missing connection, missing characteristic or thrown exception is
 * reported to JS as an "onBLEAction" event with event 404, not through a callback. The companion
 * object holds the state shared with native screens: a round flag and one finish callback that all
 * four destroy methods fire.
 */
package com.jalsano

import com.jalsano.ble.PlayMakerBleReadNWrite
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.WindowManager

import androidx.core.app.NotificationCompat

import com.jalsano.ble.BleProvider
import com.jalsano.ble.BleReadWriteProvider
import com.jalsano.data.GlobalParams
import com.jalsano.data.playmaker.WeatherDataModel
import com.jalsano.ui.CombineCourseMapActivity
import com.jalsano.ui.CourseMapActivity
import com.jalsano.ui.HistoryCourseActivity
import com.jalsano.ui.TournamentMapActivity
import com.jalsano.utils.getByteArray
import com.jalsano.utils.getByteArrayForPlayMaker
import com.jalsano.utils.MyTtsUtils
import com.jalsano.utils.MyUtils
import com.jalsano.utils.PrefUtils
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.WritableMap

import io.invertase.firebase.common.SharedUtils

import java.util.UUID

/**
 * The constructor context is nullable and is passed straight to the React base class; members use
 * reactApplicationContext from that base.
 */
class BleReactModule(reactCxt: ReactApplicationContext?) :
    ReactContextBaseJavaModule(reactCxt) {

    companion object{
        /**
         * isInTheRound returns this flag to JS as it stands; this class only reads it.
         */
        var isOngoingRoundAvailable = false
        /**
         * A single slot, so a new assignment replaces the old listener. Whatever is stored here
         * receives the call from every destroy method below.
         */
        var finishCallback:FinishCallback?=null
    }
    override fun getName(): String {
        return "BleReactModule"
    }


    /**
     * Nothing happens when no callback is set. An exception thrown by onFinished is only printed,
     * and JS is not told of it.
     */
    @ReactMethod
    fun destroyCourseMapActivity(){
        try {
            finishCallback?.onFinished()
        }catch (e:Exception){
            e.printStackTrace()
        }
    }
    @ReactMethod
    fun isInTheRound(callback:Callback?) {
        // The current activity may be null and is passed on as is to whichever bringToFront runs.
        val currentActivity = currentActivity
        // Only the first screen found with a live instance is raised, checked in this order:
        // course map, combined map, tournament map, history. If several instances exist at once,
        // the later ones stay where they are.
        if (CourseMapActivity.instance != null) {
            CourseMapActivity.bringToFront(currentActivity)
        }else if(CombineCourseMapActivity.instance!=null){
            CombineCourseMapActivity.bringToFront(currentActivity)
        }else if(TournamentMapActivity.instance!=null){
            TournamentMapActivity.bringToFront(currentActivity)
        }else if(HistoryCourseActivity.instance!=null){
            HistoryCourseActivity.bringToFront(currentActivity)
        }
        // The callback runs whether or not any screen was raised, so JS always gets the flag.
        callback?.invoke(isOngoingRoundAvailable)

    }
    /**
     * This fires the same shared callback as destroyCourseMapActivity, so the method name does not
     * decide which screen reacts.
     */
    @ReactMethod
    fun destroyTournamentMapActivity(){
        try {
            finishCallback?.onFinished()
        }catch (e:Exception){
            e.printStackTrace()
        }
    }
    /**
     * This fires the same shared finish callback as the other destroy methods.
     */
    @ReactMethod
    fun destroyCombineCourseMapActivity(){
        try {
            finishCallback?.onFinished()
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * This fires the same shared finish callback as the other destroy methods.
     */
    @ReactMethod
    fun destroyHistoryCourseActivity(){
        try {
            finishCallback?.onFinished()
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    @ReactMethod
    fun initBLE() {
        // Each service is initialized only when it reports it is not yet initialized, so a repeat
        // call does not initialize it again.
        if (!BleProvider.isInitialized())
            BleProvider.init(reactApplicationContext)
        if (!MyTtsUtils.isInitialized)
            MyTtsUtils.init(reactApplicationContext)
        // This runs on every call, even when both services were already initialized, and so clears
        // this app's shown notifications each time.
        resetBadge()

    }

    @ReactMethod
    fun setReactContext() {
        BleProvider.setReactContext(reactApplicationContext)
    }

    @ReactMethod
    fun connectBLE(peripheral: String?, callback: Callback?) {
        // A null peripheral or callback makes the !! throw inside the bridge call; no 404 event is
        // sent in that case.
        BleProvider.connect(peripheral!!, reactApplicationContext, callback!!)
    }

    @ReactMethod
    fun connectIfAlreadyConnect(peripheral: String?) {
        BleProvider.connectIfAlreadyConnect(peripheral!!, reactApplicationContext)
    }

    @ReactMethod
    fun onConnectTimeout(peri: String?) {
        try {
            // A failure to disconnect is only printed.
            BleProvider.disconnectGatt(peri!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    @ReactMethod
    fun isBleInit(callback: Callback) {
        callback.invoke(BleProvider.isInitialized())
    }

    @ReactMethod
    fun disconnect(peripheral: String?, callback: Callback?) {
        try {
            // A null peripheral becomes an empty string. A null callback throws inside the try and
            // is only printed, so JS gets no reply.
            BleProvider.disconnect(peripheral ?: "", callback!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @ReactMethod
    fun startScan(callback: Callback?) {
        BleProvider.startScan(callback!!)
    }

    @ReactMethod
    fun checkIsBtON(callback: Callback?) {
        BleProvider.checkIfBluetoothON(callback!!)
    }

    @ReactMethod
    fun checkIsScanPermissionGiven(callback: Callback?) {
        BleProvider.checkIsScanPermissionGiven(reactApplicationContext, callback)
    }

    @ReactMethod
    fun checkIsConnectPermissionGiven(callback: Callback?) {
        BleProvider.checkIsConnectPermissionGiven(reactApplicationContext, callback)
    }

    @ReactMethod
    fun requestPermission() {
        BleProvider.requestPermission(reactApplicationContext)
    }

    @ReactMethod
    fun turnOnBluetooth() {
        BleProvider.turnOnBluetooth(reactApplicationContext)
    }

    @ReactMethod
    fun getAllConnectedDevice(callback: Callback?) {
        BleProvider.getAllConnectedDevice(callback!!)
    }

    @ReactMethod
    fun getAllClassicConnectedDevice(callback: Callback?) {
        BleProvider.getAllClassicConnectedDevice(callback!!, reactApplicationContext)
    }

    @ReactMethod
    fun writeCharacter(peripheral: String, serUUID: String, chrUUID: String, value: Int?) {
        val gatt = BleProvider.findGattInstance(peripheral, 0)
        if (gatt != null) {
            try {
                // If the service is absent, getService can yield null and the next call throws.
                // The catch then turns that into a 404 event, the same as a bad UUID string or a
                // missing characteristic.
                val ser = gatt.getService(UUID.fromString(serUUID))
                val chr = ser.getCharacteristic(UUID.fromString(chrUUID))!!
                // With a null value nothing is written and no event is sent, so the call ends
                // silently.
                if(value!=null) {
                    BleReadWriteProvider().writeBleData(gatt, chr, value)
                }
            } catch (e: Exception) {
                val fm = Arguments.createMap()
                fm.putInt("event", 404)
                sendEvent(fm)
            }

        } else {
            val fm = Arguments.createMap()
            fm.putInt("event", 404)
            sendEvent(fm)
        }
    }

    @ReactMethod
    fun writeByteCharacter(peripheral: String?, serUUID: String?, chrUUID: String?, message: ReadableArray) {
        val gatt = BleProvider.findGattInstance(peripheral!!, 0)
        if (gatt != null) {
            try {
                // The array is converted before any lookup, so a bad entry fails before the device
                // is touched. toByte keeps only the low 8 bits, so 255 becomes -1 and 256 becomes
                // 0.
                val msg = ByteArray(message.size())
                for (i in 0 until message.size()) {
                    msg[i] = message.getInt(i).toByte()
                }

                val ser = gatt.getService(UUID.fromString(serUUID))
                val chr = ser.getCharacteristic(UUID.fromString(chrUUID))!!

                BleReadWriteProvider().writeBleDataByte(gatt, chr, msg)
            } catch (e: Exception) {
                val fm = Arguments.createMap()
                fm.putInt("event", 404)
                sendEvent(fm)
            }

        } else {
            val fm = Arguments.createMap()
            fm.putInt("event", 404)
            sendEvent(fm)
        }
    }

    @ReactMethod
    fun setNotificationCharacter(peripheral: String?, serUUID: String?, chrUUID: String?) {
        val gatt = BleProvider.findGattInstance(peripheral!!, 0)
        if (gatt != null) {
            try {
                val ser = gatt.getService(UUID.fromString(serUUID))
                val chr = ser.getCharacteristic(UUID.fromString(chrUUID))!!

                // Note the argument order: characteristic first, then gatt, unlike the read and
                // write calls.
                BleReadWriteProvider().setBleNotificationCharacteristic(chr, gatt)
            } catch (e: Exception) {
                val fm = Arguments.createMap()
                fm.putInt("event", 404)
                sendEvent(fm)
            }

        } else {
            val fm = Arguments.createMap()
            fm.putInt("event", 404)
            sendEvent(fm)
        }
    }

    @ReactMethod
    fun readCharacter(peripheral: String?, serUUID: String?, chrUUID: String?) {
        val gatt = BleProvider.findGattInstance(peripheral!!, 0)
        if (gatt != null) {
            try {
                val ser = gatt.getService(UUID.fromString(serUUID))
                val chr = ser.getCharacteristic(UUID.fromString(chrUUID))!!

                // On success this method sends nothing back to JS itself.
                BleReadWriteProvider().readBleData(gatt, chr)
            } catch (e: Exception) {
                val fm = Arguments.createMap()
                fm.putInt("event", 404)
                sendEvent(fm)
            }

        } else {
            val fm = Arguments.createMap()
            fm.putInt("event", 404)
            sendEvent(fm)
        }
    }

    @ReactMethod
    fun writeRingerSettings(peripheral: String, serUUID: String, chrUUID: String, data: String) {
        val gatt = BleProvider.findGattInstance(peripheral, 0)
        if (gatt != null) {
            try {

                // A parse result of null and a parse exception both end in the same 404 event.
                val ringerData = MyUtils().jsonToDevice(data)
                if (ringerData != null) {
                    val ser = gatt.getService(UUID.fromString(serUUID))
                    val chr = ser.getCharacteristic(UUID.fromString(chrUUID))!!

                    // Unlike writeCharacter, this uses the with-response write, on bytes built by
                    // getByteArray.
                    BleReadWriteProvider().writeBleDataWithResponse(gatt, chr, ringerData.getByteArray())
                } else {
                    val fm = Arguments.createMap()
                    fm.putInt("event", 404)
                    sendEvent(fm)
                }
            } catch (e: Exception) {
                val fm = Arguments.createMap()
                fm.putInt("event", 404)
                sendEvent(fm)
            }

        } else {
            val fm = Arguments.createMap()
            fm.putInt("event", 404)
            sendEvent(fm)
        }
    }

    @ReactMethod
    fun turnScreen(turn: Int) {
        val activity = reactApplicationContext
        // Window flags are changed on the UI thread, which Android requires for view and window
        // changes.
        activity.runOnUiQueueThread {
            try {
                // Only 1 keeps the screen on. Any other value, such as 0 or 2, clears the flag.
                if (turn == 1) {
                    // With no current activity, neither branch changes anything.
                    reactApplicationContext.currentActivity?.run { window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) }
                } else {
                    reactApplicationContext.currentActivity?.run { window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    @ReactMethod
    fun speakTTS(s: String) {
        MyTtsUtils.say(s)
    }

    @ReactMethod
    fun setPeripheralAddress(id: String, peripheral: String) {
        // A device is updated only when it exists and its _id equals id. If both devices share
        // that id, both get the same address.
        if (GlobalParams.mPlayerPlusDevice != null && GlobalParams.mPlayerPlusDevice?._id == id) GlobalParams.mPlayerPlusDevice?.androidSerialNumber = peripheral
        if (GlobalParams.mRingerDevice != null && GlobalParams.mRingerDevice?._id == id) GlobalParams.mRingerDevice?.androidSerialNumber = peripheral
    }

    /**
     * Every failure report in this class goes through here as an "onBLEAction" event.
     */
    fun sendEvent(params: WritableMap) {
        SharedUtils.sendEvent(reactApplicationContext, "onBLEAction", params)
    }

    @ReactMethod
    fun disconnectAllDevices() {
        BleProvider.deleteGatt()
    }

    @ReactMethod
    fun requestMTU(mtu: Int, peripheral: String, callback: Callback) {
        // When no connection is found, the 404 event is sent but the callback is never invoked.
        val gatt = BleProvider.findGattInstance(peripheral, 0)
        if (gatt != null) {
            BleProvider.requestMtu(mtu, gatt, callback)
        } else {
            val fm = Arguments.createMap()
            fm.putInt("event", 404)
            sendEvent(fm)
        }
    }

    @ReactMethod
    fun localPush(title: String, message: String) {
        val notificationManager =
            reactApplicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val appContext = reactApplicationContext
        // Tapping the notification opens MainActivity with extra "value" set to 504.
        val resultIntent = Intent(appContext, MainActivity::class.java)
        resultIntent.putExtra("value", 504)
        // Request code 0 with the same intent each time means repeated pushes share one
        // PendingIntent.
        val pending = PendingIntent.getActivity(appContext, 0, resultIntent, PendingIntent.FLAG_IMMUTABLE)
        val builder = NotificationCompat.Builder(appContext, "tracking_channel")
            .setSmallIcon(R.drawable.noti_icons)
            .setColor(Color.BLACK)
            .setContentTitle(title)
            .setContentText(message)
            .setContentIntent(pending)
            .setAutoCancel(true)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
        // A fixed id means each new push replaces the one still shown instead of adding another.
        val notificationId = 504

        // The channel is created on every call. Android keeps the existing channel's settings when
        // the id is already registered.
        val notificationChannel = NotificationChannel("tracking_channel", "notification", NotificationManager.IMPORTANCE_HIGH)
        notificationManager.createNotificationChannel(notificationChannel)

        notificationManager.notify(notificationId, builder.build())
    }

    /**
     * This cancels all notifications posted by the app, including the 504 push from localPush.
     */
    private fun resetBadge() {
        val notificationManager =
            reactApplicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancelAll()
    }

    @ReactMethod
    fun setProfileForNotification(email: String, phone: String, firstName: String) {
        BleProvider.setProfileForNotification(email, phone, firstName)
    }

    @ReactMethod
    fun resetProfileForNotification() {
        BleProvider.resetProfileForNotification()
    }

    /**
     * One map serves all three failure paths; each path puts event 404 before sending.
     */
    @ReactMethod
    fun writePlayMakerSettings(peripheral: String, serUUID: String, chrUUID: String, data: String) {
        val fm = Arguments.createMap()
        val gatt = BleProvider.findGattInstance(peripheral, 0)
        if (gatt != null) {
            try {
                val ringerData = MyUtils().jsonToDeviceForPlaymaker(data)
                if (ringerData != null) {
                    val ser = gatt.getService(UUID.fromString(serUUID))
                    val chr = ser.getCharacteristic(UUID.fromString(chrUUID))!!
                    BleReadWriteProvider().writeBleDataWithResponse(gatt, chr, ringerData.getByteArrayForPlayMaker())
                } else {
                    fm.putInt("event", 404)
                    sendEvent(fm)
                }
            } catch (e: Exception) {
                fm.putInt("event", 404)
                sendEvent(fm)
            }

        } else {
            fm.putInt("event", 404)
            sendEvent(fm)
        }
    }

    @ReactMethod
    fun writePlayMakerWeatherData(peripheral: String) {
        // The connection is not checked here. A null gatt fails at the !! inside the try and
        // becomes a 404 event.
        val gatt = BleProvider.findGattInstance(peripheral, 0)
        try {
            val prefUtils = PrefUtils()
            // The weather JSON comes from preferences, not from the caller. An unparsable value
            // throws and takes the 404 path.
            val data: WeatherDataModel =
                MyUtils().getObjectFromJson(prefUtils.getWeatherData(reactApplicationContext), WeatherDataModel::class.java)
            // The service and characteristic UUIDs are fixed constants, unlike the other write
            // methods, which take them as parameters.
            val ser = gatt!!.getService(UUID.fromString(PlayMakerBleReadNWrite.SETTINGS_SERVICE_UUID))
            val chr = ser.getCharacteristic(UUID.fromString(PlayMakerBleReadNWrite.WEATHER_INFO_CHARACTER_UUID))!!
            val byteArray = data.forecastHourly.getByteArrayForPlayMaker()
            // A null byte array also takes the 404 path. Unlike the other BLE methods, this catch
            // also prints the stack trace.
            BleReadWriteProvider().writeBleDataWithResponse(gatt, chr, byteArray!!)

        } catch (e: Exception) {
            e.printStackTrace()
            val fm = Arguments.createMap()
            fm.putInt("event", 404)
            sendEvent(fm)
        }

    }


    /**
     * This is the listener type stored in finishCallback and fired by every destroy method.
     */
    interface FinishCallback{
        fun onFinished()
    }
}
