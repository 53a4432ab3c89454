package com.jalsano.ui

import android.bluetooth.BluetoothGatt
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.jalsano.R
import com.jalsano.ble.BleProvider
import com.jalsano.ble.DeviceCourseDataModel
import com.jalsano.ble.PlayerGoBleWrite
import com.jalsano.ble.PlayerPlus2BleWrite
import com.jalsano.ble.PlayerPlusBleWrite
import com.jalsano.ble.RingerBleWrite
import com.jalsano.data.GlobalParams
import com.jalsano.ui.fragments.main.DevicesFragment
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.jalsano.utils.MyTtsUtils
import com.facebook.react.ReactActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * React-hosted screen that binds the already-connected BLE devices listed in GlobalParams to their
 * writers and sets up text-to-speech.
 */
class CombineCourseMapActivity : ReactActivity() {

    private var myTtsUtils: MyTtsUtils? = null
    private var playerPlusBleWrite: PlayerPlusBleWrite? = null
    private var playerPlusBleWrite2: PlayerPlus2BleWrite? = null

    /// Viewer View Model
    private var viewerViewModel: ViewerViewModel? = null
    val bleProvider: BleProvider = BleProvider

    /// Scores Data Model
    private var playerPlusCourseDataModel: DeviceCourseDataModel? = null
    private var playerPlus2CourseDataModel: DeviceCourseDataModel? = null
    private var mSpeakerBluetoothGatt: BluetoothGatt? = null
    private var mSpeakerGoBluetoothGatt: BluetoothGatt? = null
    private var mPlayerPlus2BluetoothGatt: BluetoothGatt? = null
    private var mRingerBluetoothGatt: BluetoothGatt? = null

    /**
     * Replaces whatever is in device_fragment_container with a new DevicesFragment.
     */
    private fun attachDeviceFragment() {
        val fragment = DevicesFragment()
        val fragmentManager: FragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
            .replace(R.id.device_fragment_container, fragment)

        fragmentTransaction.commit()
        fragmentTransaction.addToBackStack(null)
    }

    /**
     * Looks up a GATT handle for each device present in GlobalParams. A handle stays null when its
     * device or MAC is absent, so later null checks skip that device.
     */
    private fun initBLE() {
        mSpeakerBluetoothGatt = null
        mRingerBluetoothGatt = null
        mSpeakerGoBluetoothGatt = null
        // Only an initialized provider holds GATT instances to look up. Otherwise it is
        // initialized here and no device is bound on this call.
        if (bleProvider.isInitialized) {
                bleProvider.setViewModel(viewerViewModel!!)

                //in case of playerPlus device
                if(GlobalParams.mPlayerPlusDevice!= null) {
                    playerPlusBleWrite = PlayerPlusBleWrite()
                    playerPlusCourseDataModel = DeviceCourseDataModel()

                    val playerPlusMac =
                        GlobalParams.mPlayerPlusDevice?.androidSerialNumber

                    mSpeakerBluetoothGatt = playerPlusMac?.let { mac ->
                        bleProvider.findGattInstance(
                            mac,
                            0
                        )
                    }

                    // findGattInstance can return null, so setup runs only when a handle was
                    // found.
                    if ((mSpeakerBluetoothGatt != null)) {
                        playerPlusBleWrite?.initBleServicesAndCharacteristic(mSpeakerBluetoothGatt!!)
                    }
                }

                //in case of ringer device
                if(GlobalParams.mRingerDevice != null) {
                    val ringerMac =
                        GlobalParams.mRingerDevice?.androidSerialNumber
                    mRingerBluetoothGatt = ringerMac?.let { mac ->
                        bleProvider.findGattInstance(
                            mac,
                            0
                        )
                    }

                    if ((mRingerBluetoothGatt != null)) {
                        RingerBleWrite.initServicesCharacteristic(mRingerBluetoothGatt!!)
                    }

                    // Runs on IO so the 50 ms pause does not block the main thread. The coroutine
                    // is tied to the activity lifecycle and is cancelled with it.
                    lifecycleScope.launch(Dispatchers.IO) {
                        mRingerBluetoothGatt?.let { gatt ->
                            RingerBleWrite.setRingerSettingNotification(gatt)
                            // small delay between two notifications
                            delay(50)
                            RingerBleWrite.setRingerAnnouncementNotification(gatt)
                        }
                    }

                }

                //in case of playerGo device
                if(GlobalParams.mPlayerGoDevice!= null) {
                    val playerGoMac =
                        GlobalParams.mPlayerGoDevice?.androidSerialNumber

                    mSpeakerGoBluetoothGatt = playerGoMac?.let { mac ->
                        bleProvider.findGattInstance(
                            mac,
                            0
                        )
                    }

                    if ((mSpeakerGoBluetoothGatt != null)) {
                        PlayerGoBleWrite.setNotification(mSpeakerGoBluetoothGatt!!)
                    }
                }

                //in case of playerPlus2 device
                if(GlobalParams.mPlayerPlus2Device!= null) {
                    // If a PlayerPlus device was also set, this replaces the writer created above.
                    // Both writers are then set up on the PlayerPlus2 handle.
                    playerPlusBleWrite = PlayerPlusBleWrite()
                    playerPlusBleWrite2 = PlayerPlus2BleWrite()
                    playerPlus2CourseDataModel = DeviceCourseDataModel()

                    val playerPlus2Mac =
                        GlobalParams.mPlayerPlus2Device?.androidSerialNumber

                    mPlayerPlus2BluetoothGatt = playerPlus2Mac?.let { mac ->
                        bleProvider.findGattInstance(
                            mac,
                            0
                        )
                    }

                    if ((mPlayerPlus2BluetoothGatt != null)) {
                        playerPlusBleWrite?.initBleServicesAndCharacteristic(mPlayerPlus2BluetoothGatt!!)
                        playerPlusBleWrite2?.initBleServicesAndCharacteristic(mPlayerPlus2BluetoothGatt!!)
                    }
                }
        } else {
            // check if react context is init or not
            val reactContext = GlobalParams.reactContext

            // With no React context the provider stays uninitialized, but the listeners below are
            // still registered.
            if (reactContext != null) {
                bleProvider.init(reactContext)
                bleProvider.setViewModel(viewerViewModel!!)
            }
        }

        // Registered on every call, whichever branch ran above.
        onDeviceConnectedListener()
        onServiceDiscovered()
        onWriteCompleteListener()
        onCharacteristicChangeListener()
        onScoreUpdateListener()
        onBluetoothStateChangeListener()
        observeSettingWrite()
        observeReconnectionAll()
    }

    /**
     * MyTtsUtils is initialized only once. The PlayerPlus device's language is applied on every
     * call, so a changed language takes effect on the next call.
     */
    private fun initTTS() {
        myTtsUtils = MyTtsUtils
        if (myTtsUtils != null && !myTtsUtils!!.isInitialized) {
            myTtsUtils?.init(this)

            //language setting
            if (GlobalParams.mPlayerPlusDevice != null) {
                myTtsUtils?.setUpTTsLanguage(GlobalParams.mPlayerPlusDevice?.language!!)
            }

        }else{
            //language setting
            if (GlobalParams.mPlayerPlusDevice != null) {
                myTtsUtils?.setUpTTsLanguage(GlobalParams.mPlayerPlusDevice?.language!!)
            }
        }
    }

}
