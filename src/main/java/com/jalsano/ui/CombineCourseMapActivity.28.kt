package com.jalsano.ui

import android.Manifest
import android.bluetooth.BluetoothGatt
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.media.MediaPlayer
import android.os.CountDownTimer
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.core.app.ActivityCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.jalsano.BleReactModule
import com.jalsano.ble.BleDeviceReadModel
import com.jalsano.ble.BleWriteCompleteModel
import com.jalsano.ble.DeviceConnectionGattModel
import com.jalsano.data.GlobalParams
import com.jalsano.data.ReconnectStatus
import com.jalsano.locationService.LocationUpdateService
import com.jalsano.realm.RealmRoundDetailsModel
import com.jalsano.socket.SocketManager
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.jalsano.utils.isIgnoreBatteryOptimization
import com.facebook.react.ReactActivity
import com.elritor.viewer.Course3DViewer
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Resume and destroy handling of the course map: resumes the 3D viewer's renderer after a delay,
// updates the battery-restriction button, and releases the viewer, media, service, observers
// and Bluetooth connections.
class CombineCourseMapActivity : ReactActivity() {

    companion object {
        private var instance: CombineCourseMapActivity? = null
    }
    var realmRoundDetailsModel: RealmRoundDetailsModel? = null
    var isViewerLoaded: Boolean = false
    var isHoleLoaded: Boolean = false
    var isLocationFunctionExecuting: Boolean = false
    var isRoundEnding: Boolean = false
    var isActivityRunning: Boolean = true
    var course3DViewer: Course3DViewer? = null
    var mSpeakerBluetoothGatt: BluetoothGatt? = null
    var mRingerBluetoothGatt: BluetoothGatt? = null
    var mSpeakerGoBluetoothGatt: BluetoothGatt? = null
    private lateinit var serviceIntent: Intent
    var viewerViewModel: ViewerViewModel? = null
    private var btnBatteryRestricted: AppCompatButton? = null
    private var mediaPlayer: MediaPlayer? = null
    private var activityJob: Job? = null
    private var locationJob: Job? = null

    private var observer: Observer<Location>? = null

    private var serviceObserver: Observer<DeviceConnectionGattModel>? = null

    private var autoHoleTimerObserver: Observer<Long>? = null

    private var scoreUpdateObserver: Observer<RealmRoundDetailsModel>? = null

    private var bleWriteObserver: Observer<BleWriteCompleteModel>? = null

    private var bleCharacterChangeObserver: Observer<BleDeviceReadModel>? = null

    private var reconnectObserver: Observer<ReconnectStatus>? = null

    private val autoHoleTimerLiveData = MutableLiveData<Long>()

    private var autoHoleTimer: CountDownTimer? = null

    private var serialNo: String? = null

    override fun onResume() {
        // The renderer is un-paused two seconds after resume, not at once; lifecycleScope cancels
        // this job if the activity is destroyed before the delay ends.
        activityJob = lifecycleScope.launch {
            delay(2000)
            // isActivityRunning only becomes true after the delay, so during those two seconds it
            // keeps its previous value.
            isActivityRunning = true
            if (course3DViewer != null && course3DViewer?.viewer != null)
                if (course3DViewer?.viewer?.renderer?.isActivityPause == true) {
                    course3DViewer?.viewer?.renderer?.isActivityPause = false
                }
        }

        // The button shows while the app is still under battery optimization and hides once it is
        // exempt; nothing happens if the button was never assigned.
        if (!isIgnoreBatteryOptimization(this)) {
            if (btnBatteryRestricted != null && btnBatteryRestricted?.visibility != View.VISIBLE)
                btnBatteryRestricted?.visibility = View.VISIBLE
        } else {
            if (btnBatteryRestricted != null && btnBatteryRestricted?.visibility == View.VISIBLE)
                btnBatteryRestricted?.visibility = View.GONE
        }
        if(serialNo!=null)
        {
            removeFleetDevices()
        }
        super.onResume()

    }


    override fun onDestroy() {
        // The static instance is cleared first so it does not keep a destroyed activity reachable.
        instance = null
        BleReactModule.ongoingRoundAvailable = false
        super.onDestroy()
        locationJob?.cancel()
        SocketManager.disconnect()
        BleReactModule.finishCallback = null
        GlobalParams.centralPathList.clear()
        isLocationFunctionExecuting = true
        isViewerLoaded = false
        isHoleLoaded = false
        realmRoundDetailsModel = null
        course3DViewer?.viewer?.onDestroy()
        // Stop, then reset, then release; after release the player cannot be reused, and the field
        // still points to it.
        mediaPlayer?.stop()
        mediaPlayer?.reset()
        mediaPlayer?.release()
        // serviceIntent is lateinit, so it must be assigned before destroy or this throws.
        stopService(serviceIntent)

        // These devices are process-wide and would otherwise keep this round's references after
        // the activity is gone.
        GlobalParams.mPlayerPlusDevice=null
        GlobalParams.mPlayerPlus2Device=null
        GlobalParams.mRingerDevice=null
        GlobalParams.mPlayerGoDevice=null
        GlobalParams.mPlayMakerDevice=null


        autoHoleTimer?.cancel()
        // Each observer is removed only if it was created; a null view model skips its removals.
        observer?.let { LocationUpdateService.liveData.removeObserver(it) }

        serviceObserver?.let { viewerViewModel?.onServiceDiscoveredLiveData?.removeObserver(it) }
        autoHoleTimerObserver?.let { autoHoleTimerLiveData.removeObserver(it) }

        scoreUpdateObserver?.let { viewerViewModel?.scoreUpdateLiveData?.removeObserver(it) }
        bleWriteObserver?.let { viewerViewModel?.onCharacteristicWriteCompleteLiveData?.removeObserver(it) }
        bleCharacterChangeObserver?.let { viewerViewModel?.onCharacteristicChangedLiveData?.removeObserver(it) }
        reconnectObserver?.let { viewerViewModel?.deviceReconnectLiveData?.removeObserver(it) }

        // GATT connections are only disconnected, not closed, and only when no round end is in
        // progress and BLUETOOTH_CONNECT is granted.
        if (!isRoundEnding) {
            if (ActivityCompat.checkSelfPermission(
                    this,
                    Manifest.permission.BLUETOOTH_CONNECT
                ) == PackageManager.PERMISSION_GRANTED
            ) {

                mSpeakerBluetoothGatt?.disconnect()
                mRingerBluetoothGatt?.disconnect()
                mSpeakerGoBluetoothGatt?.disconnect()
            }
        }
        // This only requests a collection; the runtime may ignore it.
        Runtime.getRuntime().gc()
    }


}
