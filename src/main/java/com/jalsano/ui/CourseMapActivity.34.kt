package com.jalsano.ui

import android.Manifest
import android.bluetooth.BluetoothGatt
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.media.MediaPlayer
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.core.app.ActivityCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.jalsano.BleReactModule
import com.jalsano.RealmReactModule
import com.jalsano.ble.BleDeviceReadModel
import com.jalsano.ble.BleWriteCompleteModel
import com.jalsano.ble.DeviceConnectionGattModel
import com.jalsano.ble.PlayerPlusBleWrite
import com.jalsano.data.GlobalParams
import com.jalsano.data.MenuDataModel
import com.jalsano.data.ReconnectStatus
import com.jalsano.data.RoundDetailsModel
import com.jalsano.locationService.LocationUpdateService
import com.jalsano.realm.RealmRoundDetailsModel
import com.jalsano.ui.adapter.MenuAdapter
import com.jalsano.ui.custom.CustomBottomSheetBehavior
import com.jalsano.ui.custom.CustomProgressDialog
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.jalsano.utils.isIgnoreBatteryOptimization
import com.facebook.react.ReactActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.elritor.viewer.Course3DViewer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CourseMapActivity : ReactActivity() {

    var course3DViewer: Course3DViewer? = null
    private val autoHoleTimerLiveData: MutableLiveData<Long> = MutableLiveData()
    var isScoreSectionOpened = false
    var isHoleWriting = false
    private var autoHoleTimerObserver: Observer<Long>? = null
    private var scoreUpdateObserver: Observer<RealmRoundDetailsModel>? = null
    private var bleWriteObserver: Observer<BleWriteCompleteModel>? = null
    private var bleCharacterChangeObserver: Observer<BleDeviceReadModel>? = null
    private var receiver: BroadcastReceiver? = null
    private var internetBroadcastReceiver: BroadcastReceiver? = null
    private var saveRoundDataObserver: Observer<RoundDetailsModel.Data>? = null
    private var reconnectObserver: Observer<ReconnectStatus>? = null

    private var autoHoleTimer: CountDownTimer? = null
    private var onSaveScoreTimer: CountDownTimer? = null

    var realmRoundDetailsModel: RealmRoundDetailsModel? = null
    var courseCurrentHoleIndex =0

    private var broadcastReceiver: BroadcastReceiver? = null
    private var btnBatteryRestricted: AppCompatButton? = null
    private var serialNo: String? = null
    private var alertSync: AlertDialog? = null

    private var isPreviousHole = false
    var isEndGame = false

    private var bottomSheetBehavior: CustomBottomSheetBehavior? = null
    private var nsvBottomSheet: LinearLayout? = null
    private var viewPager: ViewPager2? = null
    private val menuItemList = ArrayList<MenuDataModel>()
    private var selectMenuAdapter: MenuAdapter? = null
    var viewerViewModel: ViewerViewModel? = null
    var progressBar: CustomProgressDialog? = null
    private var serviceIntent: Intent? = null
    private var locationJob: Job? = null
    var isLocationFunctionExecuting = false
    var isViewerLoaded = false
    var isHoleLoaded = false
    var writeDistanceJob: Job? = null
    var holeWriteJob: Job? = null
    var mSpeakerBluetoothGatt: BluetoothGatt? = null
    var playerPlusBleWrite: PlayerPlusBleWrite? = null
    private var mediaPlayer: MediaPlayer? = null
    private var observer: Observer<Location>? = null
    private var serviceObserver: Observer<DeviceConnectionGattModel>? = null
    private var prepareObserver: Observer<Boolean>? = null
    private var i1 = 0

    private fun addScoreCardHoleSelectListener() {
        viewerViewModel?.onSelectScorecardHoleLiveData?.observe(this) {
            // The emitted hole is 1-based while courseCurrentHoleIndex is 0-based, e.g. index 2
            // matches hole 3, so reselecting the current hole does not reload it.
            if (courseCurrentHoleIndex + 1 != it)
                setCurrentHole(it, false)
            nsvBottomSheet?.post { nsvBottomSheet?.scrollTo(0, 0) }
            for (i in menuItemList.indices) {
                menuItemList[i].isClicked = false
            }
            // Read before setCurrentItem(1) below, so it reflects whether page 1 was already
            // showing in an expanded sheet.
            isScoreSectionOpened =
                !isPreviousHole && viewPager?.currentItem == 1 && bottomSheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED
            viewPager?.setCurrentItem(1, true)
            // Assumes the menu holds at least two items; page 1 and menu item 1 are kept in step.
            menuItemList[1].isClicked = true
            selectMenuAdapter?.notifyDataSetChanged()
        }
    }

    private var isActivityRunning = true
    val onPrepareViewerLiveData = MutableLiveData<Boolean>()
    var isDestroyManually = false

    private var activityJob: Job? = null
    override fun onPause() {
        activityJob?.cancel()
        isActivityRunning = false
        val renderer = course3DViewer?.viewer?.renderer
        if (renderer != null) {
            if (!renderer.isActivityPause)
                renderer.isActivityPause = true
        }
        super.onPause()
    }

    override fun onResume() {
        try {
            // Unpausing the renderer waits 2 s after resume; onPause cancels this job, so leaving
            // again within that window keeps the renderer paused.
            activityJob = lifecycleScope.launch {
                delay(2000)
                isActivityRunning = true
                if (course3DViewer != null) {
                    val renderer = course3DViewer?.viewer?.renderer
                    if (renderer != null) {
                        if (renderer.isActivityPause)
                            renderer.isActivityPause = false
                    }
                }
            }
            if (!isIgnoreBatteryOptimization()) {
                // Visibility is written only when it changes, tracking whether battery
                // optimisation is ignored.
                if (btnBatteryRestricted != null && btnBatteryRestricted!!.visibility != View.VISIBLE) {
                    btnBatteryRestricted?.visibility = View.VISIBLE
                }
            } else {
                if (btnBatteryRestricted != null && btnBatteryRestricted!!.visibility == View.VISIBLE) {
                    btnBatteryRestricted?.visibility = View.GONE
                }
            }

            // The end-game dialog is shown again on each resume until isEndGame is cleared.
            if(isEndGame)
                showEndGameDialog()

            if (serialNo != null) {
                removeFleetDevices()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        trueDistanceFrontCenterBackUiSet()
        super.onResume()
    }

    override fun onDestroy() {
        if (progressBar != null && progressBar!!.isShowing)
            progressBar!!.dismiss()
        listOfTournamentTypes?.clear()
        listOfTournamentTypes = null
        // Static state is cleared so nothing outside keeps pointing at this destroyed activity or
        // its round.
        instance = null
        BleReactModule.isOngoingRoundAvailable = false
        BleReactModule.finishCallback = null
        Log.d("Activity", "Destroy")

        if (serviceIntent != null)
            stopService(serviceIntent)

        GlobalParams.leaderBoardList.clear()
        GlobalParams.centralPathList.clear()
        GlobalParams.offset = null
        if (alertSync != null && alertSync!!.isShowing)
            alertSync?.dismiss()

        // Set to true here, together with clearing the loaded flags and the round model.
        isLocationFunctionExecuting = true
        isViewerLoaded = false
        isHoleLoaded = false
        realmRoundDetailsModel = null

        locationJob?.cancel()
        if (!isDestroyManually) {
            if (ActivityCompat.checkSelfPermission(
                    this,
                    Manifest.permission.BLUETOOTH_CONNECT
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                // Set before the distance and hole write jobs are cancelled, then the speaker mode
                // write runs; only when not destroyed manually and BLUETOOTH_CONNECT is granted.
                isHoleWriting = true
                writeDistanceJob?.cancel()
                holeWriteJob?.cancel()
                // Put the connected speaker back into device mode 1
                CoroutineScope(Dispatchers.IO).launch {
                    mSpeakerBluetoothGatt?.let { playerPlusBleWrite?.changeDeviceMode(it, 1) }
                }
            }
        }

        // The player is stopped and reset before release; each step is skipped when it was never
        // created.
        mediaPlayer?.stop()
        mediaPlayer?.reset()
        mediaPlayer?.release()
        autoHoleTimer?.cancel()
        onSaveScoreTimer?.cancel()
        course3DViewer?.viewer?.onDestroy()
        // LocationUpdateService.liveData is held by the class and outlives the activity, so its
        // observer is removed explicitly.
        if (observer != null)
            LocationUpdateService.liveData.removeObserver(observer!!)
        if (serviceObserver != null)
            // The view-model LiveData may outlive this activity; each stored observer is detached
            // so no callbacks reach it after destroy.
            viewerViewModel?.onServiceDiscoveredLiveData?.removeObserver(serviceObserver!!)

        if (autoHoleTimerObserver != null)
            autoHoleTimerLiveData.removeObserver(autoHoleTimerObserver!!)
        if (scoreUpdateObserver != null)
            viewerViewModel?.scoreUpdateLiveData?.removeObserver(scoreUpdateObserver!!)

        if (bleWriteObserver != null)
            viewerViewModel?.onCharacteristicWriteCompleteLiveData?.removeObserver(bleWriteObserver!!)

        if (bleCharacterChangeObserver != null)
            viewerViewModel?.onCharacteristicChangedLiveData?.removeObserver(
                bleCharacterChangeObserver!!
            )
        if (prepareObserver != null)
            onPrepareViewerLiveData.removeObserver(prepareObserver!!)

        if (reconnectObserver != null)
            viewerViewModel?.deviceReconnectLiveData?.removeObserver(reconnectObserver!!)

        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, hence the null checks.
        if (receiver != null)
            unregisterReceiver(receiver)
        if (internetBroadcastReceiver != null)
            unregisterReceiver(internetBroadcastReceiver)


        if (saveRoundDataObserver != null)
            viewerViewModel?.saveRoundDataLiveData?.removeObserver(saveRoundDataObserver!!)
        // Drops the shared reference so the view model is not reachable through RealmReactModule
        // after this activity ends.
        RealmReactModule.viewerViewModel = null
        if (broadcastReceiver != null)
            unregisterReceiver(broadcastReceiver)
        Runtime.getRuntime().gc()
        super.onDestroy()
    }

}
