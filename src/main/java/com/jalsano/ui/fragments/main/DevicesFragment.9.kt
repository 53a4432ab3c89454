package com.jalsano.ui.fragments.main

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import com.jalsano.data.GlobalParams
import com.jalsano.ui.viewmodel.ViewerViewModel

class DevicesFragment : Fragment() {

    var mSpeakerBluetoothGatt: BluetoothGatt? = null
    private var mRingerBluetoothGatt: BluetoothGatt? = null
    private var mSpeakerGoBluetoothGatt: BluetoothGatt? = null
    private var mPlayMakerBluetoothGatt: BluetoothGatt? = null

    private var viewerViewModel: ViewerViewModel? = null


    private lateinit var btnUpdate: AppCompatButton

    lateinit var btnPlaySound: AppCompatButton

    private lateinit var findPlayerPlus: TextView

    lateinit var btnDisconnect: AppCompatButton

    private lateinit var deviceDescText: TextView

    private lateinit var chooseTheme: TextView
    private lateinit var darkModeText: TextView
    private lateinit var lightModeText: TextView
    private lateinit var lowPowerText: TextView
    private lateinit var rd12H: RadioButton
    private lateinit var rd24H: RadioButton
    private lateinit var rdOn: RadioButton
    private lateinit var rdOff: RadioButton

    private lateinit var chooseUnit: TextView
    private lateinit var rdYds: RadioButton
    private lateinit var rdMtr: RadioButton

    private lateinit var displayDistanceText: TextView
    private lateinit var rdPast250: RadioButton
    private lateinit var rdAlways: RadioButton
    private lateinit var rdNever: RadioButton

    private lateinit var chooseYourDisplayTimeText: TextView


    private lateinit var tvLearnMore: TextView
    private lateinit var tvReportBug: TextView
    private var tvAddPlayerText: TextView? = null

    private lateinit var tvLiveSync: TextView
    private lateinit var tvSyncHealthInformation: TextView
    private lateinit var tvWatchFacesButton: TextView
    private lateinit var tvWatchFaceShortcuts: TextView
    private lateinit var tvBluetooth: TextView
    private lateinit var tvChooseDynamicDisplay: TextView
    private lateinit var tvChooseMapColor: TextView

    private var tvChooseActionButtonText: TextView? = null

    private lateinit var rdSyncHealthInformation: AppCompatButton


    // Applies the localized texts to the screen widgets; languageModel2 texts override the older ones.
    private fun setUpLanguage() {
        // If languageModel is null, the whole block is skipped and the widgets keep whatever text
        // they already had.
        GlobalParams.languageModel?.let {
            deviceDescText.text = GlobalParams.languageModel?.smart_magnetic_gps_speaker
            btnUpdate.text = GlobalParams.languageModel?.update
            findPlayerPlus.text = GlobalParams.languageModel?.find_your_player

            btnPlaySound.text = GlobalParams.languageModel?.play_sound

            chooseTheme.text = GlobalParams.languageModel?.choose_color_theme

            darkModeText.text = GlobalParams.languageModel?.dark_mode
            lightModeText.text = GlobalParams.languageModel?.light_mode
            lowPowerText.text = GlobalParams.languageModel?.low_power_mode

            rdOn.text = GlobalParams.languageModel?.on
            rdOff.text = GlobalParams.languageModel?.off

            chooseUnit.text = GlobalParams.languageModel?.choose_your_units
            rdYds.text = GlobalParams.languageModel?.yards
            rdMtr.text = GlobalParams.languageModel?.meters

            displayDistanceText.text =
                GlobalParams.languageModel?.display_center_distance_only
            rdPast250.text = GlobalParams.languageModel?.past_250
            rdAlways.text = GlobalParams.languageModel?.always
            rdNever.text = GlobalParams.languageModel?.never

            chooseYourDisplayTimeText.text =
                GlobalParams.languageModel?.choose_how_time_is_displayed

            tvLearnMore.text = GlobalParams.languageModel?.learn_more
            tvReportBug.text = GlobalParams.languageModel?.report_a_problem

            rd12H.text = "12 " + GlobalParams.languageModel?.hour
            rd24H.text = "24 " + GlobalParams.languageModel?.hour
            // These two views are nullable, so a view that was never bound is skipped.
            tvChooseActionButtonText?.text =
                GlobalParams.languageModel?.choose_action_button
            tvAddPlayerText?.text =
                GlobalParams.languageModel?.add_new_device

        }

        // This block runs after the first one, so its texts replace the earlier play-sound,
        // find-player and time-display labels; if languageModel2 is null, the first set stays.
        GlobalParams.languageModel2?.let {
            btnPlaySound.text = it.find_watch
            findPlayerPlus.text = it.find_your_playmaker
            tvLiveSync.text = it.live_sync
            tvSyncHealthInformation.text = it.sync_health_information
            rdSyncHealthInformation.text = it.sync_all_rounds
            tvBluetooth.text = it.bluetooth
            tvWatchFacesButton.text = it.watch_faces
            tvWatchFaceShortcuts.text = it.watch_face_shortcuts
            chooseYourDisplayTimeText.text =
                it.choose_time_display ?: GlobalParams.languageModel?.choose_how_time_is_displayed


            tvChooseMapColor.text = it.choose_map_color
            tvChooseDynamicDisplay.text = it.choose_dynamic_display
        }

    }




    private fun addBluetoothClassicStateListener() {

        // Tied to viewLifecycleOwner, so the observer is removed with the view; this must only be
        // called while the fragment's view exists.
        viewerViewModel?.getOnClassicStateChangeLiveData()
            ?.observe(viewLifecycleOwner) { state ->
                if (state == BluetoothAdapter.STATE_ON) {

                } else if (state == BluetoothAdapter.STATE_OFF) {
                    // The disconnect notice is sent before the GATT references are cleared.
                    onDeviceSettingsChangeToReact("disconnect", 0)
                    // All four handles are dropped together, so no device counts as connected
                    // after the adapter goes off.
                    mSpeakerBluetoothGatt = null
                    mRingerBluetoothGatt = null
                    mSpeakerGoBluetoothGatt = null
                    mPlayMakerBluetoothGatt = null
                    btnDisconnect.text =
                        GlobalParams.languageModel?.connect ?: "Connect"
                    // Runs last, after the handles and the button label have been reset.
                    onBLEDisconnect()
                }
            }
    }

}
