package com.jalsano.ui.fragments.tournament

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
import coil.load
import com.jalsano.R
import com.jalsano.ble.BleProvider
import com.jalsano.ble.PlayerPlusBleWrite
import com.jalsano.data.DeviceDetailsModel
import com.jalsano.data.DeviceSlug
import com.jalsano.data.GlobalParams
import com.jalsano.ui.viewmodel.TournamentViewerViewModel
import com.jalsano.utils.startBlinking
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class TournamentDevicesFragment : Fragment() {

    private var viewerViewModel: TournamentViewerViewModel? = null
    private var ctx: Context? = null
    private var selectedDevice: DeviceDetailsModel.Device? = null

    private lateinit var btnDisconnect: AppCompatButton
    private lateinit var rlBT: RelativeLayout
    private var rlBatteryBackground: RelativeLayout? = null
    private lateinit var rlNotification: RelativeLayout
    private lateinit var updateIndicatorView: View
    private var tvBattery: TextView? = null

    private var ivPlayerImage: ImageView? = null
    private var ivPlayerGo: ImageView? = null
    private var ivRingerImage: ImageView? = null

    private var isConnected = false
    private var mediaPlayer: MediaPlayer? = null
    private var mSpeakerBluetoothGatt: BluetoothGatt? = null
    private var mSpeakerGoBluetoothGatt: BluetoothGatt? = null
    private var mRingerBluetoothGatt: BluetoothGatt? = null
    private var mPlayMakerBluetoothGatt: BluetoothGatt? = null
    private var selectedGatt: BluetoothGatt? = null

    var playerPlusBleWrite = PlayerPlusBleWrite()

    /**
     * Player+ takes precedence for selectedGatt; the ringer's GATT is used only when no Player+
     * GATT was found, and the PlayerGo and PlayMaker GATTs never become selectedGatt.
     */
    private fun initBlE() {
        if (BleProvider.isInitialized()) {
            GlobalParams.mPlayerPlusDevice?.let { device ->
                mSpeakerBluetoothGatt =
                    device.androidSerialNumber?.let { BleProvider.findGattInstance(it, 0) }
                selectedGatt = mSpeakerBluetoothGatt
                ivPlayerImage?.let { view ->
                    view.load(device.image) {
                        crossfade(true)
                    }
                }
                mSpeakerBluetoothGatt?.let {
                    playerPlusBleWrite.initBleServicesAndCharacteristic(it)
                }
            }
            GlobalParams.mRingerDevice?.let { device ->
                mRingerBluetoothGatt =
                    device.androidSerialNumber?.let { BleProvider.findGattInstance(it, 0) }
                if (selectedGatt == null) {
                    selectedGatt = mRingerBluetoothGatt
                }
                ivRingerImage?.let { view ->
                    view.load(device.image) {
                        crossfade(true)
                    }
                }
            }
            GlobalParams.mPlayerGoDevice?.let { device ->
                mSpeakerGoBluetoothGatt =
                    device.androidSerialNumber?.let { BleProvider.findGattInstance(it, 0) }
                ivPlayerGo?.let { view ->
                    view.load(device.image) {
                        crossfade(true)
                    }
                }
            }
            GlobalParams.mPlayMakerDevice?.let { device ->
                mPlayMakerBluetoothGatt =
                    device.androidSerialNumber?.let { BleProvider.findGattInstance(it, 0) }
            }
            // Runs whenever BleProvider is initialized, even if no registered device yielded a
            // GATT, so the UI can show connected with every GATT still null.
            onBLEConnect()
        } else {
            onBLEDisconnect()
        }

        // Select the Player+ device, or show it as not registered
        if (GlobalParams.mPlayerPlusDevice != null) {
            // selectedDevice is assigned only after onBLEConnect has run above, so the firmware
            // check there reads whatever device was selected before this call, which is null on
            // the first call.
            GlobalParams.mPlayerPlusDevice?.let {
                selectedDevice = it
                setUpOnDeviceSelectionChange(it)
            }
        } else {
            setUpDeviceNotRegister(DeviceSlug.player_p)
        }
    }

    private fun initViewModel() {
        if (activity != null) {
            // Scoped to the activity, so this fragment shares one TournamentViewerViewModel
            // instance with the activity and any other fragment that asks for it there.
            viewerViewModel = ViewModelProvider(
                requireActivity(),
            )[TournamentViewerViewModel::class.java]
        } else {
            Toast.makeText(ctx, "Null Activity", Toast.LENGTH_SHORT).show()
        }
    }

    private fun initMediaPlayer(fileName: String) {
        val tempFile = File(ctx?.cacheDir, fileName)
        // Plays only a file already present in the cache directory; a missing file leaves any
        // current playback running.
        if (tempFile.exists()) {
            // MediaPlayer.prepare() is synchronous and blocks until the source is ready, so the
            // setup runs on the IO dispatcher.
            GlobalScope.launch(Dispatchers.IO) {
                // The previous player is stopped and reset only if it is still playing, and is
                // then replaced by a new instance.
                if (mediaPlayer?.isPlaying == true) {
                    mediaPlayer?.stop()
                    mediaPlayer?.reset()
                }
                mediaPlayer = MediaPlayer()
                mediaPlayer?.setDataSource(tempFile.absolutePath)
                mediaPlayer?.setAudioAttributes(AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build())
                mediaPlayer?.prepare()
                // Loops until stopped, so playback continues until a later call replaces the
                // player.
                mediaPlayer?.isLooping = true
                mediaPlayer?.start()
            }
        }
    }

    internal fun onBLEConnect() {
        btnDisconnect.isClickable = true
        btnDisconnect.isEnabled = true
        btnDisconnect.text = GlobalParams.languageModel?.disconnect
        // ctx must be set before any connect or disconnect call, or the !! here throws.
        rlBT.backgroundTintList =
            AppCompatResources.getColorStateList(ctx!!, R.color.blue2)
        if (selectedDevice != null && selectedDevice?.firmwareUpdate == true) {
            rlNotification.backgroundTintList =
                AppCompatResources.getColorStateList(ctx!!, R.color.red)
            // valueOf throws IllegalArgumentException if slug does not exactly match a DeviceSlug
            // constant name.
            if (selectedDevice?.slug?.let { DeviceSlug.valueOf(it) } == DeviceSlug.playmaker_plus) {
                updateIndicatorView.visibility = View.VISIBLE
                updateIndicatorView.startBlinking()
            } else {
                updateIndicatorView.visibility = View.GONE
            }
        } else {
            rlNotification.backgroundTintList =
                AppCompatResources.getColorStateList(ctx!!, R.color.black)
        }
        if (rlBatteryBackground != null) {
            rlBatteryBackground?.backgroundTintList =
                AppCompatResources.getColorStateList(ctx!!, R.color.green)
        }
        if (tvBattery != null) {
            tvBattery?.setTextColor(ctx?.getColor(R.color.green)!!)
        }
        isConnected = true
    }

    internal fun onBLEDisconnect() {
        btnDisconnect.isClickable = true
        btnDisconnect.isEnabled = true
        // Falls back to the string resource when no language model has been loaded.
        btnDisconnect.text = GlobalParams.languageModel?.connect ?: resources.getString(R.string.connect)

        rlBT.backgroundTintList =
            AppCompatResources.getColorStateList(ctx!!, R.color.black)
        rlNotification.backgroundTintList =
            AppCompatResources.getColorStateList(ctx!!, R.color.black)
        if (rlBatteryBackground != null) {
            rlBatteryBackground?.backgroundTintList =
                AppCompatResources.getColorStateList(ctx!!, R.color.black)
        }
        if (tvBattery != null) {
            tvBattery?.setTextColor(ctx?.getColor(R.color.black)!!)
        }
        // The battery text is reset on every disconnect, whether or not tvBattery was bound.
        tvBattery?.text = "0%"
        isConnected = false
    }

}
