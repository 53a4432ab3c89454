package com.jalsano.ui.fragments.main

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
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.jalsano.utils.toNeededString
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DevicesFragment : Fragment() {
    private var viewerViewModel : ViewerViewModel? = null
    private lateinit var osVersion : TextView
    private lateinit var serialNoText : TextView
    private var rgLowPower : RadioGroup? = null
    private var ctx : Context? = null
    private var tvBattery : TextView? = null
    private var rlBatteryBackground : RelativeLayout? = null
    private var ivDark : ImageView? = null
    private var ivLight : ImageView? = null

    var playerPlusBleWrite = PlayerPlusBleWrite()

    private var isManualUiSetUp = false

    private var selectedGatt: BluetoothGatt?= null

    private fun onReadCompleteListener(){

        viewerViewModel?.onCharacteristicReadCompleteLiveData?.observe(viewLifecycleOwner) {
            isManualUiSetUp = true
            if (it.uuid == PlayerPlusBleWrite.serialNoReadCharacterUUID.lowercase()) {
                serialNoText.text = "${GlobalParams.languageModel?.serial_number} ${it.value.toNeededString()}"
                // The firmware read starts only after the serial number arrives, so the two GATT
                // reads never overlap.
                readFirmwareVersion()
            } else if (it.uuid == PlayerPlusBleWrite.firmwareReadCharacterUUID.lowercase()) {
                osVersion.text = "${GlobalParams.languageModel?.player_os_version} ${it.value.toNeededString()}"
                // Dispatchers.Main posts this work instead of running it inline, so it runs after
                // the observer returns and after the flag is reset.
                CoroutineScope(Dispatchers.Main).launch {
                    onOsVersionReadComplete()
                }
            }else if (it.uuid == PlayerPlusBleWrite.deviceBatteryReadCharacterUUID.lowercase()){
                // This needs at least one byte and reads it as a signed Byte. For example, 0x55
                // shows "85%".
                val battery = "${it.value[0]}%"
                tvBattery?.text = battery

                // The three ranges (>20 green, 11..20 yellow, <=10 red) cover every byte value, so
                // exactly one applies. Negative values fall in red.
                if (it.value[0] > 20) {
                    rlBatteryBackground?.backgroundTintList =
                        AppCompatResources.getColorStateList(ctx!!, R.color.green)
                    tvBattery?.setTextColor(ctx?.getColor(R.color.green)!!)
                } else if (it.value[0] in 11..20) {
                    rlBatteryBackground?.backgroundTintList =
                        AppCompatResources.getColorStateList(ctx!!, R.color.yellow)
                    tvBattery?.setTextColor(ctx?.getColor(R.color.yellow)!!)
                } else if (it.value[0] <= 10){
                    rlBatteryBackground?.backgroundTintList =
                        AppCompatResources.getColorStateList(ctx!!, R.color.red)
                    tvBattery?.setTextColor(ctx?.getColor(R.color.red)!!)
                }
            }else if (it.uuid == PlayerPlusBleWrite.deviceModeChangeWriteCharacterUUID.lowercase()){
                // 0 selects light and 1 selects dark. Any other byte leaves both images unchanged.
                when(it.value[0]){
                    0.toByte() -> {
                        ivDark?.setImageResource(R.drawable.radio_btn)
                        ivLight?.setImageResource(R.drawable.radio_btn_selected)
                    }
                    1.toByte() -> {
                        ivLight?.setImageResource(R.drawable.radio_btn)
                        ivDark?.setImageResource(R.drawable.radio_btn_selected)
                    }
                }
            }else if (it.uuid == PlayerPlusBleWrite.lowPowerModeWriteCharacterUUID.lowercase()){
                // Bytes other than 0 or 1 leave the radio group unchanged.
                when(it.value[0]){
                    0.toByte() -> {
                        rgLowPower?.check(R.id.rd_low_power_off)
                    }
                    1.toByte() -> {
                        rgLowPower?.check(R.id.rd_low_power_on)
                    }
                }
                CoroutineScope(Dispatchers.Main).launch {
                    onLowPowerReadComplete()
                }
            }else if(it.uuid == "2EB78B33-4DFF-419E-97D0-6E4BF9E46754".lowercase()){
                // Ringer settings characteristic
                extractRingerSettings(it.value)
            }
            // The flag is true only while this block updates views. A return or exception before
            // this line would leave it true.
            isManualUiSetUp = false
        }
    }

    private fun readFirmwareVersion(){
        CoroutineScope(Dispatchers.IO).launch {
            // Nothing is read when no GATT connection is selected.
            selectedGatt?.let { playerPlusBleWrite.readFirmwareVersion(it) }
        }
    }

}
