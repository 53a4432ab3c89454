package com.jalsano.ui

import android.app.Activity
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothProfile
import android.content.Intent
import android.os.Build
import androidx.lifecycle.Observer
import com.jalsano.ble.BleWriteCompleteModel
import com.jalsano.ble.DeviceConnectionGattModel
import com.jalsano.ble.PlayerPlus2BleWrite
import com.jalsano.ble.PlayerPlusBleWrite
import com.jalsano.data.DeviceDetailsModel
import com.jalsano.realm.RealmRoundDetailsModel
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.facebook.react.ReactActivity
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Course map activity: the companion helper that brings the activity to the front, the delayed
// BLE score writes, and the observers that register for service discovery and characteristic
// write completion.
class CombineCourseMapActivity : ReactActivity() {

    var viewerViewModel : ViewerViewModel? = null
    private var serviceObserver: Observer<DeviceConnectionGattModel>? =null
    private var serviceDiscoveredJob: Job? = null
    var mPlayerPlus2BluetoothGatt: BluetoothGatt? = null
    var playerPlusBleWrite2: PlayerPlus2BleWrite? = null
    private var bleWriteObserver: Observer<BleWriteCompleteModel>? = null
    var realmRoundDetailsModel: RealmRoundDetailsModel? = null
    var writeAvgScoreJob2: Job? = null

    private var totalScore = 0
    private var totalHoleVisited = 0
    private var strokes = 0
    private var avgScore = 0

    private var isHoleWriteCompleted : Boolean = false
    private var isModeWriteCompleted : Boolean = false
    private var isParWriteCompleted : Boolean = false
    private var isHcpWriteCompleted : Boolean = false
    private var isHoleWriteCompleted2 : Boolean = false
    private var isModeWriteCompleted2 : Boolean = false
    private var isParWriteCompleted2 : Boolean = false
    private var isHcpWriteCompleted2 : Boolean = false

    companion object {
        var instance: CombineCourseMapActivity? = null

        /* Bring this activity to the front if it has already been created */
        fun bringToFront(currentActivity: Activity?) {
            if (currentActivity == null) {
                return
            }
            if (instance != null) {
                // Below API 30 this does nothing, even when an instance exists.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    val intent = Intent(currentActivity, CombineCourseMapActivity::class.java)
                    // Reorders the existing instance to the top of its task instead of creating a
                    // new one.
                    intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    currentActivity.startActivity(intent)
                }
            }
        }
    }

    // Sends the round summary to the PlayerPlus2, pausing between the BLE writes
    fun writeAvgScore2() {
        // Cancelling the previous job first keeps two summaries from interleaving their writes on
        // the same connection; only the latest call keeps writing.
        writeAvgScoreJob2?.cancel()
        writeAvgScoreJob2 = GlobalScope.launch(Dispatchers.IO) {
            try {
                // These per-hole lists shadow the `strokes` field inside this coroutine, so the
                // field is neither read nor changed here.
                val strokes = ArrayList<Int>()
                val putts = ArrayList<Int>()

                if (realmRoundDetailsModel != null) {
                    // If `roundData` is null, `!!` throws inside the try, so the job stops before
                    // any write is sent.
                    for (holeNo in realmRoundDetailsModel?.roundData?.indices!!) {
                        // A hole without a value is sent as 0, so both lists always have one entry
                        // per element of `roundData`.
                        strokes.add(realmRoundDetailsModel?.roundData?.get(holeNo)?.strokes ?: 0)
                        putts.add(realmRoundDetailsModel?.roundData?.get(holeNo)?.putts ?: 0)
                    }
                }

                // When the connection is null every write is skipped, but the pauses still run, so
                // the job takes about 330 ms either way.
                mPlayerPlus2BluetoothGatt?.let {
                    playerPlusBleWrite2?.writeScore(
                        it,
                        avgScore
                    )
                }
                // The pauses space out the writes, because a GATT connection handles one pending
                // operation at a time and a write issued too early can fail.
                delay(50)

                mPlayerPlus2BluetoothGatt?.let {
                    playerPlusBleWrite2?.writeTotalScore(
                        it,
                        totalScore
                    )
                }
                delay(50)

                mPlayerPlus2BluetoothGatt?.let {
                    playerPlusBleWrite2?.writeHoleCompleted(
                        it,
                        totalHoleVisited
                    )
                }
                delay(50)

                mPlayerPlus2BluetoothGatt?.let {
                    playerPlusBleWrite2?.writeStrokesData(
                        it,
                        strokes
                    )
                }
                // The stroke and putt lists get a longer pause than the single-value writes before
                // the next write.
                delay(90)

                mPlayerPlus2BluetoothGatt?.let {
                    playerPlusBleWrite2?.writePuttsData(
                        it,
                        putts
                    )
                }
                delay(90)

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    fun bleWriteFirstTime(mBluetoothGatt: BluetoothGatt, device: DeviceDetailsModel.Device) {
        GlobalScope.launch(Dispatchers.IO) {
            bleWriteFirstTimeBody(device, this@CombineCourseMapActivity, mBluetoothGatt)
        }
    }

    private fun onServiceDiscovered() {
        serviceObserver = Observer { connectionModel: DeviceConnectionGattModel ->

            if(connectionModel.status == BluetoothProfile.STATE_CONNECTED) {
                // A new connected event cancels any discovery work still running, so only the
                // latest connection's body completes.
                serviceDiscoveredJob?.cancel()
                try {
                    serviceDiscoveredJob = GlobalScope.launch(Dispatchers.Main) {
                        onServiceDiscoveredBody(this@CombineCourseMapActivity)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
        // `observeForever` is not tied to a lifecycle, so the observer stays registered until
        // removed; with no view model nothing is registered.
        viewerViewModel?.onServiceDiscoveredLiveData?.observeForever(serviceObserver!!)
    }

    private fun onWriteCompleteListener() {
        bleWriteObserver = Observer { writeCompleteDataModel: BleWriteCompleteModel ->
            when(writeCompleteDataModel.character.uuid){
                UUID.fromString(PlayerPlusBleWrite.holeWriteCharacterUUID) -> {
                    // The device address is compared with the stored `androidSerialNumber`, and
                    // the first device is checked before the second.
                    if(writeCompleteDataModel.bluetoothGatt?.device?.address == com.jalsano.data.GlobalParams.mPlayerPlusDevice?.androidSerialNumber) {
                        isHoleWriteCompleted = true
                    } else if (writeCompleteDataModel.bluetoothGatt?.device?.address == com.jalsano.data.GlobalParams.mPlayerPlus2Device?.androidSerialNumber){
                        isHoleWriteCompleted2 = true
                    }
                }
                UUID.fromString(PlayerPlusBleWrite.deviceModeChangeWriteCharacterUUID)->{
                    if(writeCompleteDataModel.bluetoothGatt?.device?.address == com.jalsano.data.GlobalParams.mPlayerPlusDevice?.androidSerialNumber) {
                        isModeWriteCompleted = true
                    } else if (writeCompleteDataModel.bluetoothGatt?.device?.address == com.jalsano.data.GlobalParams.mPlayerPlus2Device?.androidSerialNumber){
                        isModeWriteCompleted2 = true
                    }
                }
                UUID.fromString(PlayerPlusBleWrite.pARWriteCharacterUUID)->{
                    if(writeCompleteDataModel.bluetoothGatt?.device?.address == com.jalsano.data.GlobalParams.mPlayerPlusDevice?.androidSerialNumber) {
                        isParWriteCompleted = true
                    } else if (writeCompleteDataModel.bluetoothGatt?.device?.address == com.jalsano.data.GlobalParams.mPlayerPlus2Device?.androidSerialNumber){
                        isParWriteCompleted2 = true
                    }
                }
                UUID.fromString(PlayerPlusBleWrite.hCPWriteCharacterUUID)->{
                    if(writeCompleteDataModel.bluetoothGatt?.device?.address == com.jalsano.data.GlobalParams.mPlayerPlusDevice?.androidSerialNumber) {
                        isHcpWriteCompleted = true
                    } else if (writeCompleteDataModel.bluetoothGatt?.device?.address == com.jalsano.data.GlobalParams.mPlayerPlus2Device?.androidSerialNumber){
                        isHcpWriteCompleted2 = true
                    }
                }
            }
        }
        // These flags are only ever set to true here, never reset.
        viewerViewModel?.onCharacteristicWriteCompleteLiveData?.observeForever(bleWriteObserver!!)
    }
}
