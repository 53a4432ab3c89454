package com.jalsano.ui.fragments.main

import android.bluetooth.BluetoothGatt
import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import coil.Coil
import coil.request.ImageRequest
import com.jalsano.R
import com.jalsano.ble.BleProvider
import com.jalsano.ble.PlayerPlus2BleWrite
import com.jalsano.ble.PlayerPlusBleWrite
import com.jalsano.data.DeviceDetailsModel
import com.jalsano.data.DeviceSlug
import com.jalsano.data.GlobalParams
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.jalsano.utils.startBlinking
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Screen for the registered devices. Holds one GATT handle per device type, looked up from
 * BleProvider, and tints its views by connection state.
 */
class DevicesFragment() : Fragment() {

    private lateinit var viewerViewModel: ViewerViewModel
    private var ctx: Context? = null
    var mediaPlayer: MediaPlayer? = null
    lateinit var btnDisconnect: AppCompatButton
    private lateinit var rlBT: RelativeLayout
    private lateinit var rlNotification: RelativeLayout
    private var rlBatteryBackground: RelativeLayout? = null
    private var tvBattery: TextView? = null
    private var ivPlayerImage: ImageView? = null
    private var ivRingerImage: ImageView? = null
    private var ivPlayerGo: ImageView? = null
    var mSpeakerBluetoothGatt: BluetoothGatt? = null //mPlayer Plus
    private var mRingerBluetoothGatt: BluetoothGatt? = null //mPlayerRing Plus
    private var mSpeakerGoBluetoothGatt: BluetoothGatt? = null //mPlayerGo Plus
    private var mPlayMakerBluetoothGatt: BluetoothGatt? = null //mPlayMaker Plus
    private var mPlayerPlusGatt: BluetoothGatt? = null //mPlayerPLus2
    var selectedDevice: DeviceDetailsModel.Device? = null
    private var selectedGatt: BluetoothGatt? = null
    var playerPlusBleWrite = PlayerPlusBleWrite()
    private var playerPlus2BleWrite = PlayerPlus2BleWrite()
    private var isConnected =
        false
    private lateinit var updateIndicatorView: View

    /**
     * Both branches call onBLEConnect or onBLEDisconnect, so the view fields and ctx must already
     * be set before this runs.
     */
    private fun initBlE() {
        if (BleProvider.isInitialized()) {

            GlobalParams.mPlayerPlusDevice?.let {
                val deviceAddress = it.androidSerialNumber
                mSpeakerBluetoothGatt = deviceAddress?.let { it1 ->
                    BleProvider.findGattInstance(
                        it1, 0
                    )
                }
                selectedGatt = mSpeakerBluetoothGatt
                ivPlayerImage?.apply {
                    val imageProvider = it.image
                    val imageLoader = Coil.imageLoader(context)
                    val request = ImageRequest.Builder(context)
                        .data(imageProvider)
                        .target(this)
                    request.crossfade(true)
                    imageLoader.enqueue(request.build())
                }
                mSpeakerBluetoothGatt?.let { bluetoothGatt ->
                    playerPlusBleWrite.initBleServicesAndCharacteristic(bluetoothGatt)
                }

            }
            GlobalParams.mRingerDevice?.let {
                val deviceAddress = it.androidSerialNumber
                mRingerBluetoothGatt = deviceAddress?.let { it1 ->
                    BleProvider.findGattInstance(
                        it1, 0
                    )
                }
                ivRingerImage?.apply {
                    val imageProvider = it.image
                    val imageLoader = Coil.imageLoader(context)
                    val request = ImageRequest.Builder(context)
                        .data(imageProvider)
                        .target(this)
                    request.crossfade(true)
                    imageLoader.enqueue(request.build())
                }
            }
            GlobalParams.mPlayerGoDevice?.let {
                val deviceAddress = it.androidSerialNumber
                mSpeakerGoBluetoothGatt = deviceAddress?.let { it1 ->
                    BleProvider.findGattInstance(
                        it1, 0
                    )
                }
                ivPlayerGo?.apply {
                    val imageProvider = it.image
                    val imageLoader = Coil.imageLoader(context)
                    val request = ImageRequest.Builder(context)
                        .data(imageProvider)
                        .target(this)
                    request.crossfade(true)
                    imageLoader.enqueue(request.build())
                }

            }
            GlobalParams.mPlayMakerDevice?.let {
                val deviceAddress = it.androidSerialNumber
                mPlayMakerBluetoothGatt = deviceAddress?.let { it1 ->
                    BleProvider.findGattInstance(
                        it1, 0
                    )
                }
            }
            // This branch loads into the same ivPlayerImage as the mPlayerPlusDevice branch. When
            // both devices are set, this later request is the one enqueued last.
            GlobalParams.mPlayerPlus2Device?.let {
                val deviceAddress = it.androidSerialNumber
                mPlayerPlusGatt = deviceAddress?.let { it1 -> BleProvider.findGattInstance(it1, 0) }
                ivPlayerImage?.apply {
                    val imageProvider = it.image
                    val imageLoader = Coil.imageLoader(this.context)
                    val request = ImageRequest.Builder(this.context)
                        .data(imageProvider)
                        .target(this)
                    request.crossfade(true)
                    imageLoader.enqueue(request.build())
                }
                // One GATT handle is given to both writers, so Plus and Plus2 writes go through
                // the same connection.
                mPlayerPlusGatt?.let { bluetoothGatt ->
                    playerPlusBleWrite.initBleServicesAndCharacteristic(bluetoothGatt)
                    playerPlus2BleWrite.initBleServicesAndCharacteristic(bluetoothGatt)
                }
            }
            // Runs before selectedDevice is assigned below, so the firmware-update check in
            // onBLEConnect sees whatever selection was already held.
            onBLEConnect()
        } else {
            onBLEDisconnect()
        }
        when {
            GlobalParams.mPlayerPlusDevice != null -> {
                selectedDevice = GlobalParams.mPlayerPlusDevice
                selectedDevice?.let {
                    setUpOnDeviceSelectionChange(
                            it
                    )
                }
            }
            else -> {
                setUpDeviceNotRegister(DeviceSlug.player_p)
            }
        }
    }


    /**
     * Plays only if fileName already exists in the cache directory. Otherwise nothing happens.
     */
    private fun initMediaPlayer(fileName: String) {
        val file = File(ctx?.cacheDir, fileName)
        if (file.exists()) {
            // prepare() below is synchronous and blocks until the file is ready, so the whole
            // setup runs off the main thread.
            GlobalScope.launch(Dispatchers.IO) {
                // The previous player is stopped only if it is still playing. The field is then
                // replaced by a new instance.
                if (mediaPlayer?.isPlaying == true) {
                    mediaPlayer?.stop()
                    mediaPlayer?.reset()
                }
                mediaPlayer = MediaPlayer()
                mediaPlayer?.setDataSource(file.absolutePath)
                mediaPlayer?.setAudioAttributes(
                    AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()
                )
                mediaPlayer?.prepare()
                // Looping is set before start, so the track repeats until the player is stopped.
                mediaPlayer?.isLooping = true
                mediaPlayer?.start()
            }
        }
    }

    /**
     * Requires ctx and the lateinit views to be set. Otherwise ctx!! throws NullPointerException,
     * or a view access throws UninitializedPropertyAccessException.
     */
    fun onBLEConnect() {
        btnDisconnect.isClickable = true
        btnDisconnect.isEnabled = true
        btnDisconnect.text = GlobalParams.languageModel?.disconnect
        rlBT.backgroundTintList = AppCompatResources.getColorStateList(ctx!!, R.color.blue2)
        if ((selectedDevice != null) && selectedDevice!!.firmwareUpdate == true) {
            rlNotification.backgroundTintList =
                AppCompatResources.getColorStateList(ctx!!, R.color.red)
            // valueOf throws IllegalArgumentException if slug is not the exact name of a
            // DeviceSlug constant. A null slug skips the call and gives a null deviceType.
            val deviceType = selectedDevice?.slug?.let { DeviceSlug.valueOf(it) }
            // The blinking indicator is shown only for playmaker_plus devices that need a firmware
            // update.
            if(deviceType  == DeviceSlug.playmaker_plus){
                updateIndicatorView.visibility = View.VISIBLE
                updateIndicatorView.startBlinking()
            } else {
                updateIndicatorView.visibility = View.GONE
            }
        } else {
            rlNotification.backgroundTintList = AppCompatResources.getColorStateList(ctx!!, R.color.black)
        }
        rlBatteryBackground?.backgroundTintList = AppCompatResources.getColorStateList(ctx!!, R.color.green)
        tvBattery?.setTextColor(ctx?.getColor(R.color.green)!!)
        isConnected = true
    }

    fun onBLEDisconnect() {
        btnDisconnect.isClickable = true
        btnDisconnect.isEnabled = true
        // Falls back to the bundled string when the language model, or its connect text, is null.
        btnDisconnect.text =
            GlobalParams.languageModel?.connect ?: resources.getString(R.string.connect)
        rlBT.backgroundTintList = AppCompatResources.getColorStateList(ctx!!, R.color.black)
        rlNotification.backgroundTintList = AppCompatResources.getColorStateList(ctx!!, R.color.black)
        rlBatteryBackground?.backgroundTintList = AppCompatResources.getColorStateList(ctx!!, R.color.black)
        tvBattery?.setTextColor(ctx?.getColor(R.color.black)!!)
        // No battery reading exists while disconnected, so the label is reset.
        tvBattery?.text = "0%"
        isConnected = false
    }

    private fun initViewModel() {
        // The ViewModel is scoped to the activity, so it is shared with the other fragments of
        // that activity. Without an activity, viewerViewModel stays uninitialized, and any later
        // read throws.
        if (activity != null) {
            viewerViewModel =
                ViewModelProvider(requireActivity()).get(ViewerViewModel::class.java)
        } else {
            Toast.makeText(ctx, "Null Activity", Toast.LENGTH_SHORT).show()
        }
    }

}
