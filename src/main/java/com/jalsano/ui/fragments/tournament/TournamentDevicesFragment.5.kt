package com.jalsano.ui.fragments.tournament

import android.bluetooth.BluetoothGatt
import android.content.Context
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.Fragment
import com.jalsano.R
import com.jalsano.ble.PlayerPlusBleWrite
import com.jalsano.data.GlobalParams
import com.jalsano.ui.viewmodel.TournamentViewerViewModel
import com.jalsano.utils.toNeededString
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TournamentDevicesFragment : Fragment() {

    private var playerPlusBleWrite = PlayerPlusBleWrite()

    private var ctx: Context? = null
    private var viewerViewModel: TournamentViewerViewModel? = null
    private var selectedGatt: BluetoothGatt? = null

    private lateinit var serialNoText: TextView

    private var tvBattery: TextView? = null

    private var rlBatteryBackground: RelativeLayout? = null

    private var ivDark: ImageView? = null

    private var ivLight: ImageView? = null

    private var rgLowPower: RadioGroup? = null

    private lateinit var osVersion: TextView

    private var isManualUiSetUp = false

    private fun readFirmwareVersion() {
        // The BLE read runs on an IO coroutine, off the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            selectedGatt?.let {
                playerPlusBleWrite.readFirmwareVersion(it)
            }
        }
    }


    // Updates the device views from each completed characteristic read.
    private fun onReadCompleteListener() {
        viewerViewModel?.onCharacteristicReadCompleteLiveData?.observe(viewLifecycleOwner) {
            // The flag is true only while this block applies read values, so anything triggered
            // from here, such as rgLowPower.check, runs with it set. It is cleared again at the
            // end.
            isManualUiSetUp = true

            // Each constant is lowercased before matching, so it.uuid must arrive lowercase. Any
            // other uuid matches no branch and is ignored.
            when (it.uuid) {

                // The serial read chains the firmware read, so the firmware version is requested
                // only after a serial number arrives.
                PlayerPlusBleWrite.serialNoReadCharacterUUID.lowercase() -> {
                    serialNoText.text =
                        "${GlobalParams.languageModel?.serial_number} ${toNeededString(it.value)}"
                    // After setting the serial number making call to get the firmware version
                    readFirmwareVersion()
                }

                PlayerPlusBleWrite.firmwareReadCharacterUUID.lowercase() -> {
                    osVersion.text = "${GlobalParams.languageModel?.player_os_version} ${
                        toNeededString(it.value)
                    }"

                    CoroutineScope(Dispatchers.Main).launch {
                        refreshOsVersion()
                    }
                }

                PlayerPlusBleWrite.deviceBatteryReadCharacterUUID.lowercase() -> {
                    // The first byte is the percentage, read as a signed Byte. value must hold at
                    // least one byte.
                    tvBattery?.text = "${it.value[0].toInt()}%"

                    // Above 20 is green, 11 to 20 is yellow, and 10 or below is red; for example,
                    // 15 shows yellow.
                    if (it.value[0] > 20) {
                        rlBatteryBackground?.backgroundTintList = AppCompatResources.getColorStateList(ctx!!, R.color.green)
                        tvBattery?.setTextColor(ctx?.getColor(R.color.green)!!)
                    } else if (it.value[0] in 11..20) {
                        rlBatteryBackground?.backgroundTintList = AppCompatResources.getColorStateList(ctx!!, R.color.yellow)
                        tvBattery?.setTextColor(ctx?.getColor(R.color.yellow)!!)
                    } else if (it.value[0] <= 10) {
                        rlBatteryBackground?.backgroundTintList = AppCompatResources.getColorStateList(ctx!!, R.color.red)
                        tvBattery?.setTextColor(ctx?.getColor(R.color.red)!!)
                    }
                }

                PlayerPlusBleWrite.deviceModeChangeWriteCharacterUUID.lowercase() -> {
                    // 0x00 selects the light option and 0x01 the dark one. Any other value leaves
                    // both images unchanged.
                    when (it.value[0]) {
                        0x00.toByte() -> {
                            ivDark?.setImageResource(R.drawable.radio_btn)
                            ivLight?.setImageResource(R.drawable.radio_btn_selected)
                        }

                        0x01.toByte() -> {
                            ivLight?.setImageResource(R.drawable.radio_btn)
                            ivDark?.setImageResource(R.drawable.radio_btn_selected)
                        }
                    }
                }

                PlayerPlusBleWrite.lowPowerModeWriteCharacterUUID.lowercase() -> {
                    // Only 0x00 and 0x01 change the checked button. Other values keep the current
                    // selection.
                    when (it.value[0]) {
                        0x00.toByte() -> {
                            rgLowPower?.check(R.id.rd_low_power_off)
                        }

                        0x01.toByte() -> {
                            rgLowPower?.check(R.id.rd_low_power_on)
                        }
                    }

                    CoroutineScope(Dispatchers.Main).launch {
                        refreshLowPowerMode()
                    }
                }

                "2EB78B33-4DFF-419E-97D0-6E4BF9E46754".lowercase() -> {
                    extractRingerSettings(it.value)
                }
            }

            isManualUiSetUp = false
        }
    }
}
