package com.jalsano.ui

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothProfile
import androidx.lifecycle.Observer
import com.jalsano.ble.BleWriteCompleteModel
import com.jalsano.ble.DeviceConnectionGattModel
import com.jalsano.ble.DeviceCourseDataModel
import com.jalsano.ble.PlayerPlus2BleWrite
import com.jalsano.ble.PlayerPlusBleWrite
import com.jalsano.data.DeviceDetailsModel
import com.jalsano.data.GlobalParams
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.facebook.react.ReactActivity
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CourseMapActivity : ReactActivity() {
    internal var mPlayerPlus2BluetoothGatt: BluetoothGatt? = null

    private var serviceDiscoveredJob: Job? = null
    internal var writeAvgScoreJob2: Job? = null
    internal var writeDistanceJob2: Job? = null

    private var isHoleWriteCompleted = false
    private var isHoleWriteCompleted2 = false

    private var isModeWriteCompleted = false
    private var isModeWriteCompleted2 = false

    private var isParWriteCompleted = false
    private var isParWriteCompleted2 = false

    private var isHcpWriteCompleted = false
    private var isHcpWriteCompleted2 = false

    internal var isDistanceWriting2 = false
    internal var settingsWriting2 = false

    internal var playerPlusBleWrite2: PlayerPlus2BleWrite? = null
    internal var playerPlus2CourseDataModel: DeviceCourseDataModel? = null
    internal var viewerViewModel: ViewerViewModel? = null

    private var serviceObserver: Observer<DeviceConnectionGattModel>? = null
    private var bleWriteObserver: Observer<BleWriteCompleteModel>? = null

    private fun onServiceDiscovered() {
        serviceObserver = Observer { data ->
            if (data.status == BluetoothProfile.STATE_CONNECTED) {
                // Cancel any earlier run so that repeated connected events leave only one
                // onServiceDiscoveredAction in progress.
                serviceDiscoveredJob?.cancel()
                try {
                    serviceDiscoveredJob = GlobalScope.launch(Dispatchers.Main) { onServiceDiscoveredAction(this@CourseMapActivity) }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // observeForever is not bound to the activity lifecycle, so this observer keeps receiving
        // updates until it is removed explicitly.
        viewerViewModel?.onServiceDiscoveredLiveData?.observeForever(serviceObserver!!)
    }

    private fun onWriteCompleteListener() {
        bleWriteObserver = Observer { bleModel ->
            when (bleModel.character.uuid) {
                UUID.fromString(PlayerPlusBleWrite.holeWriteCharacterUUID) -> {
                    // Completion flags are matched by comparing the GATT device address with each
                    // device's androidSerialNumber. The first device is checked first, and a write
                    // from any other address sets no flag.
                    if (bleModel.bluetoothGatt?.device?.address == GlobalParams.mPlayerPlusDevice?.androidSerialNumber) isHoleWriteCompleted = true
                    else if (bleModel.bluetoothGatt?.device?.address == GlobalParams.mPlayerPlus2Device?.androidSerialNumber) isHoleWriteCompleted2 = true
                }
                UUID.fromString(PlayerPlusBleWrite.deviceModeChangeWriteCharacterUUID) -> {
                    if (bleModel.bluetoothGatt?.device?.address == GlobalParams.mPlayerPlusDevice?.androidSerialNumber) isModeWriteCompleted = true
                    else if (bleModel.bluetoothGatt?.device?.address == GlobalParams.mPlayerPlus2Device?.androidSerialNumber) isModeWriteCompleted2 = true
                }
                UUID.fromString(PlayerPlusBleWrite.pARWriteCharacterUUID) -> {
                    if (bleModel.bluetoothGatt?.device?.address == GlobalParams.mPlayerPlusDevice?.androidSerialNumber) isParWriteCompleted = true
                    else if (bleModel.bluetoothGatt?.device?.address == GlobalParams.mPlayerPlus2Device?.androidSerialNumber) isParWriteCompleted2 = true
                }
                UUID.fromString(PlayerPlusBleWrite.hCPWriteCharacterUUID) -> {
                    if (bleModel.bluetoothGatt?.device?.address == GlobalParams.mPlayerPlusDevice?.androidSerialNumber) isHcpWriteCompleted = true
                    else if (bleModel.bluetoothGatt?.device?.address == GlobalParams.mPlayerPlus2Device?.androidSerialNumber) isHcpWriteCompleted2 = true
                }
                // The weather characteristic sets a single global flag, whichever device reported
                // the write.
                UUID.fromString("D2D572DD-623E-494D-8C91-04FD603D3267") -> {
                    GlobalParams.weatherDataWritten = true
                }
            }
        }
        viewerViewModel?.onCharacteristicWriteCompleteLiveData?.observeForever(bleWriteObserver!!)
    }

    /** This Method will write the score data for only Player Plus 2 [Player 2]*/
    internal fun writeAvgScore2() {
        // Cancel the distance job and any earlier score job so their writes to the same GATT do
        // not interleave with this sequence.
        writeDistanceJob2?.cancel()
        writeAvgScoreJob2?.cancel()
        writeAvgScoreJob2 = GlobalScope.launch(Dispatchers.IO) {
            try {
                // Stays true until all five writes have been issued.
                settingsWriting2 = true

                // Total calculate average score
                mPlayerPlus2BluetoothGatt?.let {
                    // With no course data, zeros and empty lists are still written.
                    playerPlusBleWrite2?.writeScore(it, playerPlus2CourseDataModel?.avgScore ?: 0)
                }
                // Android GATT handles one outstanding operation at a time, so writes are spaced
                // out. The list writes below get 90 ms instead of 50.
                delay(50)

                // Total calculate total score
                mPlayerPlus2BluetoothGatt?.let {
                    playerPlusBleWrite2?.writeTotalScore(it, playerPlus2CourseDataModel?.totalScore ?: 0)
                }
                delay(50)

                // Total hole visited
                mPlayerPlus2BluetoothGatt?.let {
                    playerPlusBleWrite2?.writeHoleCompleted(it, playerPlus2CourseDataModel?.totalHoleVisited ?: 0)
                }
                delay(50)

                // Total strokes
                mPlayerPlus2BluetoothGatt?.let {
                    playerPlusBleWrite2?.writeStrokesData(it, playerPlus2CourseDataModel?.strokesList ?: arrayListOf())
                }
                delay(90)

                // Total putts
                mPlayerPlus2BluetoothGatt?.let {
                    playerPlusBleWrite2?.writePuttsData(it, playerPlus2CourseDataModel?.puttsList ?: arrayListOf())
                }
                delay(90)

                // The distance job was cancelled above, so its flag is cleared here as well.
                isDistanceWriting2 = false
                settingsWriting2 = false
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    internal fun bleWriteFirstTime(mDBluetoothGatt: BluetoothGatt, deviceDetail: DeviceDetailsModel.Device?) {
        // GlobalScope on the IO dispatcher, so the first-time write keeps running after the
        // activity is finished.
        GlobalScope.launch(Dispatchers.IO) {
            bleWriteFirstTimeAction(deviceDetail, this@CourseMapActivity, mDBluetoothGatt)
        }
    }

}
