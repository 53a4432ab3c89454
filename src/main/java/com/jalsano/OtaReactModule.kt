/*
 * Carries over-the-air update state between JavaScript and native observers. JavaScript reports
 * update availability, status and progress. These are written into GlobalParams devices and posted
 * to the shared LiveData in the companion object. startUpdate announces the OTA state to
 * JavaScript, records the context and update slug in GlobalParams, then hands scanning and
 * connection to a new OtaUpdateManager. Status is kept on the instance, so each progress report
 * carries the latest status.
 */
package com.jalsano

import android.util.Pair

import androidx.lifecycle.MutableLiveData

import com.jalsano.ble.ota.OtaUpdateManager
import com.jalsano.data.DeviceSlug
import com.jalsano.data.GlobalParams
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

import io.invertase.firebase.common.SharedUtils

import org.json.JSONObject

class OtaReactModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String {
        return "OtaReactModule"
    }

    /**
     * This holds the last status from JavaScript. It starts at 3 until updateStatus is called and
     * is paired with every percentage report.
     */
    var status: Int = 3
    private var percentage: Int = 0

    companion object {
        /**
         * These are static, so observers subscribe without a module instance. postValue allows
         * posting from the bridge thread, and only the latest pending value reaches observers.
         */
        var updateStatusLiveData = MutableLiveData<Pair<Int, Int>>()
        var updateAvailableLiveData = MutableLiveData<DeviceSlug>()
    }

    @ReactMethod
    fun updateAvailable(s: String) {
        // Malformed JSON or a missing key throws and is only printed. Fields assigned before the
        // failure stay assigned.
        try {
            val deviceDetails = JSONObject(s)
            val deviceSlug = deviceDetails.getString("slug")
            // A player_p report is copied onto both the player-plus and ringer devices. A null
            // device is skipped, and slugs other than player_p and ringer are ignored.
            if (deviceSlug == "player_p") {
                GlobalParams.mPlayerPlusDevice?.apply {
                    this.firmwareUpdate = deviceDetails.getBoolean("firmwareUpdate")
                }
                GlobalParams.mPlayerPlusDevice?.apply {
                    this.firmwareVersion = deviceDetails.getString("firmwareVersion")
                }
                GlobalParams.mPlayerPlusDevice?.apply {
                    this.courseUpdate = deviceDetails.getBoolean("courseUpdate")
                }
                GlobalParams.mRingerDevice?.apply {
                    this.firmwareUpdate = deviceDetails.getBoolean("firmwareUpdate")
                }
                GlobalParams.mRingerDevice?.apply {
                    this.firmwareVersion = deviceDetails.getString("firmwareVersion")
                }
                GlobalParams.mRingerDevice?.apply {
                    this.courseUpdate = deviceDetails.getBoolean("courseUpdate")
                }
                updateAvailableLiveData.postValue(DeviceSlug.player_p)
            } else if (deviceSlug == "ringer") {
                GlobalParams.mRingerDevice?.apply {
                    this.firmwareUpdate = deviceDetails.getBoolean("firmwareUpdate")
                }
                GlobalParams.mRingerDevice?.apply {
                    this.firmwareVersion = deviceDetails.getString("firmwareVersion")
                }
                GlobalParams.mRingerDevice?.apply {
                    this.courseUpdate = deviceDetails.getBoolean("courseUpdate")
                }
                updateAvailableLiveData.postValue(DeviceSlug.ringer)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @ReactMethod
    fun updateStatus(status: Int) {
        this.status = status
        // A new status resets progress, so observers see, for example, (2, 0) until the next
        // percentage arrives.
        percentage = 0
        updateStatusLiveData.postValue(Pair(status, percentage))
    }

    @ReactMethod
    fun updatePercentage(percentage: Int) {
        this.percentage = percentage
        updateStatusLiveData.postValue(Pair(status, percentage))
    }

    @ReactMethod
    fun startUpdate(deviceName: String, serialNo: String, url: String) {
        // JavaScript receives the state event before any scanning begins.
        sendOtaStateEvent()
        GlobalParams.reactContext = reactApplicationContext
        GlobalParams.firmwareUpdateSlug = DeviceSlug.SPEAKER_UPDATE
        val updateManager = OtaUpdateManager(reactApplicationContext)
        // The service and characteristic are set from the device name before the scan starts.
        updateManager.setServiceAndCharacterUUID(deviceName)
        updateManager.startScanAndConnect(deviceName,serialNo,url)
    }

    private fun sendOtaStateEvent() {
        val params = Arguments.createMap()
        params.putInt("event", 124)
        params.putInt("state", 7)
        SharedUtils.sendEvent(
            reactApplicationContext,
            "onNativeAction", params
        )
    }

}
