package com.jalsano.ui.fragments.tournament

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import com.jalsano.data.GlobalParams
import com.jalsano.ui.viewmodel.TournamentViewerViewModel

// This file shows part 9 of 13 of the class TournamentDevicesFragment. This part
// sets the text of the screen's labels from the loaded language models and handles
// the Bluetooth classic state change that disconnects the device. It uses these
// members declared in other parts:
//   fun onBLEDisconnect()
//   fun onDeviceSettingsChangeToReact(key: String, value: Int)
class TournamentDevicesFragment : Fragment() {


    private lateinit var deviceDescText: TextView
    private lateinit var btnUpdate: AppCompatButton
    private lateinit var findPlayerPlus: TextView
    internal lateinit var btnPlaySound: AppCompatButton
    internal lateinit var btnDisconnect: AppCompatButton
    private lateinit var chooseTheme: TextView
    private lateinit var darkModeText: TextView
    private lateinit var lightModeText: TextView
    private lateinit var lowPowerText: TextView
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
    private lateinit var tvLearnMore : TextView
    private lateinit var tvReportBug : TextView
    private lateinit var rd12H : RadioButton
    private lateinit var rd24H : RadioButton

    private var viewerViewModel: TournamentViewerViewModel? = null
    internal var mSpeakerBluetoothGatt: BluetoothGatt? = null
    private var mRingerBluetoothGatt: BluetoothGatt? = null
    private var mSpeakerGoBluetoothGatt: BluetoothGatt? = null
    private var mPlayMakerBluetoothGatt: BluetoothGatt? = null

    private var tvChooseActionButtonText: TextView? = null
    private var tvAddPlayerText: TextView? = null

    private lateinit var tvLiveSync : TextView
    private lateinit var tvSyncHealthInformation : TextView
    private lateinit var rdSyncHealthInformation : AppCompatButton
    private lateinit var tvBluetooth : TextView
    private lateinit var tvWatchFacesButton : TextView
    private lateinit var tvWatchFaceShortcuts : TextView
    private lateinit var tvChooseMapColor : TextView
    private lateinit var tvChooseDynamicDisplay : TextView

    /**
     * Every lateinit view must be bound before this runs, or the first access throws
     * UninitializedPropertyAccessException. The two nullable views are only updated when they
     * exist.
     */
    private fun setUpLanguage() {
        if (GlobalParams.languageModel != null) {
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
            displayDistanceText.text = GlobalParams.languageModel?.display_center_distance_only

            rdPast250.text = GlobalParams.languageModel?.past_250
            rdAlways.text = GlobalParams.languageModel?.always
            rdNever.text = GlobalParams.languageModel?.never

            chooseYourDisplayTimeText.text = GlobalParams.languageModel?.choose_how_time_is_displayed

            tvLearnMore.text = GlobalParams.languageModel?.learn_more
            tvReportBug.text = GlobalParams.languageModel?.report_a_problem

            rd12H.text = "12 " + GlobalParams.languageModel?.hour
            rd24H.text = "24 " + GlobalParams.languageModel?.hour

            tvChooseActionButtonText?.text = GlobalParams.languageModel?.choose_action_button
            tvAddPlayerText?.text = GlobalParams.languageModel?.add_new_device
        }

        // The local val lets the smart cast skip the safe calls, which the first block needs
        // because it reads the global property on every line.
        val languageModel2 = GlobalParams.languageModel2
        if (languageModel2 != null) {

            // This block runs after the first one, so its strings replace the earlier labels on
            // btnPlaySound, findPlayerPlus and chooseYourDisplayTimeText. If languageModel2 is
            // null, those views keep the first block's text.
            btnPlaySound.text = languageModel2.find_watch
            findPlayerPlus.text = languageModel2.find_your_playmaker
            tvLiveSync.text = languageModel2.live_sync
            tvSyncHealthInformation.text = languageModel2.sync_health_information
            rdSyncHealthInformation.text = languageModel2.sync_all_rounds
            tvBluetooth.text = languageModel2.bluetooth

            tvWatchFacesButton.text = languageModel2.watch_faces
            tvWatchFaceShortcuts.text = languageModel2.watch_face_shortcuts
            // If languageModel2 has no choose_time_display, the label falls back to the first
            // model's string rather than being set to null.
            chooseYourDisplayTimeText.text = languageModel2.choose_time_display
                ?: GlobalParams.languageModel?.choose_how_time_is_displayed
            tvChooseMapColor.text = languageModel2.choose_map_color
            tvChooseDynamicDisplay.text = languageModel2.choose_dynamic_display
        }
    }

    private fun addBluetoothClassicStateListener() {
        // Observing with viewLifecycleOwner removes the observer when the view is destroyed. This
        // must be called while a view exists. If viewerViewModel is null, no listener is added.
        viewerViewModel?.onClassicStateChangeLiveData?.observe(viewLifecycleOwner) { code ->
            when (code) {
                // A bonded state needs no action here.
                BluetoothDevice.BOND_BONDED -> {

                }

                // When the bond is lost, the disconnect setting is sent first. Then all four GATT
                // references are cleared, the button label is reset, and onBLEDisconnect runs
                // last.
                BluetoothDevice.BOND_NONE -> {
                    onDeviceSettingsChangeToReact("disconnect", 0)
                    mSpeakerBluetoothGatt = null
                    mRingerBluetoothGatt = null
                    mSpeakerGoBluetoothGatt = null
                    mPlayMakerBluetoothGatt = null
                    // Uses the literal "Connect" when no language model is loaded or it has no
                    // connect string.
                    btnDisconnect.text = GlobalParams.languageModel?.connect ?: "Connect"
                    onBLEDisconnect()
                }

            }
        }
    }

}
