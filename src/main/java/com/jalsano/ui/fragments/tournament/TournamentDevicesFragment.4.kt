package com.jalsano.ui.fragments.tournament

import android.bluetooth.BluetoothGatt
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import coil.load
import com.jalsano.R
import com.jalsano.data.DeviceDetailsModel
import com.jalsano.data.DeviceSlug
import com.jalsano.data.DropdownItemDataModel
import com.jalsano.data.GlobalParams
import com.jalsano.data.WatchFaceItemModel
import com.jalsano.ui.adapter.AdapterWatchFace
import com.jalsano.utils.MyUtils
import com.google.android.material.imageview.ShapeableImageView
import java.util.ArrayList
import kotlin.math.roundToInt

// This file shows part 4 of 13 of TournamentDevicesFragment. This part applies a selected
// device's saved settings to the screen controls and then refreshes the connection state.
// Members used here, declared in other parts:
//   private fun addDataToActionButtonList()
//   fun onBLEConnect()
//   fun onBLEDisconnect()
//   private fun onClicks()
//   private fun unitChangeListener()
class TournamentDevicesFragment : Fragment() {

    private lateinit var tvHeightTitle: TextView
    private lateinit var tvWeightTitle: TextView
    private lateinit var deviceText: ShapeableImageView




    var isUnitInMeter = false

    lateinit var  tvHeight: TextView
    lateinit var  tvWeight: TextView
    private lateinit var deviceDescText: TextView
    private lateinit var serialNoText: TextView
    private lateinit var osVersion: TextView

    private var ivDark: ImageView? = null
    private var ivLight: ImageView? = null

    private var rgLowPower: RadioGroup? = null

    private var rgUnit: RadioGroup? = null


    private var unitChangeListener: RadioGroup.OnCheckedChangeListener? = null
    private var rdScoringSimple: RadioButton? = null
    private var rdScoringAdvance: RadioButton? = null
    private var rdScoringOff: RadioButton? = null

    private var rgShotTrack: RadioGroup? = null
    private var rgDST: RadioGroup? = null
    private var rgHazardScreen: RadioGroup? = null


    private var rgCenterDistancePlayMaker: RadioGroup? = null
    private var rgCenterDistance: RadioGroup? = null

    private var rgTimeFormat: RadioGroup? = null



    private var rgWatchFaceShotCut: RadioGroup? = null
    private lateinit var rgBluetooth : RadioGroup


    private var rgChooseMapColor: RadioGroup? = null
    private var rgChooseDynamicDisplay: RadioGroup? = null
    private var rgDayLight: RadioGroup? = null
    private var rgIdle: RadioGroup? = null


    private lateinit var rdGenderMale: RadioButton
    private lateinit var rdGenderFemale: RadioButton
    private lateinit var rdGenderRatherNotSay: RadioButton


    private var actionButtonList: ArrayList<DropdownItemDataModel> = arrayListOf()
    val actionTypeList: ArrayList<DropdownItemDataModel> = arrayListOf()


    private val languageList : ArrayList<DropdownItemDataModel> = arrayListOf()

    private val watchFacesList: ArrayList<WatchFaceItemModel> = arrayListOf()


    private var adapterWatchFace: AdapterWatchFace? = null

    var tvActionButton: TextView? = null
    var tvActionButtonType: TextView? = null

    var tvLanguage: TextView? = null
    var tvLanguagePlaymaker: TextView? = null

    private var seekbarBrightness: SeekBar? = null


    private var isManualUiSetUp = false




    var imgChooseAcBtn: ImageView? = null


    private var mRingerBluetoothGatt: BluetoothGatt? = null
    var mSpeakerBluetoothGatt: BluetoothGatt? = null
    private var mPlayMakerBluetoothGatt: BluetoothGatt? = null
    private var mSpeakerGoBluetoothGatt: BluetoothGatt? = null
    private var isUnitChangedManually = false

    private var ivDeviceImage: ShapeableImageView? = null

    private fun setUpUserDevices(selectedDevice: DeviceDetailsModel.Device?) {
        // Stays true while the controls are set from saved data. It is reset at the end whether or
        // not a device was given.
        isManualUiSetUp = true
        if (selectedDevice != null){

            // Runs before the action-button match below, which searches actionButtonList.
            addDataToActionButtonList()
            // valueOf needs the slug to match a DeviceSlug constant name exactly, or it throws
            // IllegalArgumentException. A null slug falls through to the else branch.
            when(selectedDevice.slug?.let { DeviceSlug.valueOf(it) }){
                DeviceSlug.player_p -> {
                    // Theme codes are per device: for player_p, 0 selects Light, while ringer and
                    // playmaker_plus use 0 for Dark.
                    when(selectedDevice.theme){
                        0 ->{
                            ivDark?.setImageResource(R.drawable.radio_btn)
                            ivLight?.setImageResource(R.drawable.radio_btn_selected)
                        }
                        1 ->{
                            ivDark?.setImageResource(R.drawable.radio_btn_selected)
                            ivLight?.setImageResource(R.drawable.radio_btn)
                        }
                    }
                    // For player_p, 0 means 24h, while ringer and playmaker_plus use 0 for 12h.
                    when(selectedDevice.timeFormat){
                        0 -> rgTimeFormat?.check(R.id.rd_24h)
                        1 -> rgTimeFormat?.check(R.id.rd_12h)
                    }


                    // Center distance codes also differ by device: player_p maps 0, 1, 2 to past
                    // 250, always, never, while ringer and playmaker map them to never, past 250,
                    // always.
                    when(selectedDevice.centerDistance){
                        0 ->  rgCenterDistance?.check(R.id.rd_past_250)
                        1 ->  rgCenterDistance?.check(R.id.rd_always)
                        2 ->  rgCenterDistance?.check(R.id.rd_never)
                    }

                    when(selectedDevice.scoringMode){
                        0 ->  rgWatchFaceShotCut?.check(R.id.rd_watch_face_shortcuts_on)
                        1 ->  rgWatchFaceShotCut?.check(R.id.rd_watch_face_shortcuts_off)
                    }


                    deviceText.setImageResource(R.drawable.player_plus_text)

                    // Each device type checks its own GATT handle. A null handle shows the
                    // disconnected state for the selected device.
                    if (mSpeakerBluetoothGatt == null){
                        onBLEDisconnect()
                    }else{
                        onBLEConnect()
                    }
                }
                DeviceSlug.ringer -> {
                    when(selectedDevice.theme){
                        0 ->{
                            ivDark?.setImageResource(R.drawable.radio_btn_selected)
                            ivLight?.setImageResource(R.drawable.radio_btn)

                        }
                        1 ->{
                            ivDark?.setImageResource(R.drawable.radio_btn)
                            ivLight?.setImageResource(R.drawable.radio_btn_selected)

                        }
                    }

                    when(selectedDevice.timeFormat){
                        0 -> rgTimeFormat?.check(R.id.rd_12h)
                        1 -> rgTimeFormat?.check(R.id.rd_24h)
                    }



                    when(selectedDevice.centerDistance){
                        0 ->  rgCenterDistance?.check(R.id.rd_never)
                        1 ->  rgCenterDistance?.check(R.id.rd_past_250)
                        2 ->  rgCenterDistance?.check(R.id.rd_always)
                    }

                    when(selectedDevice.scoringMode){
                        0 ->  rgWatchFaceShotCut?.check(R.id.rd_watch_face_shortcuts_on)
                        1 ->  rgWatchFaceShotCut?.check(R.id.rd_watch_face_shortcuts_off)
                    }



                    deviceText.setImageResource(R.drawable.ringer_text)

                    if (mRingerBluetoothGatt == null){
                        onBLEDisconnect()
                    }else{
                        onBLEConnect()
                    }

                }
                DeviceSlug.player_go -> {
                    when(selectedDevice.scoringMode){
                        0 ->  rgWatchFaceShotCut?.check(R.id.rd_watch_face_shortcuts_on)
                        1 ->  rgWatchFaceShotCut?.check(R.id.rd_watch_face_shortcuts_off)
                    }
                    deviceText.setImageResource(R.drawable.player_go_text)

                    if (mSpeakerGoBluetoothGatt == null){
                        onBLEDisconnect()
                    }else{
                        onBLEConnect()
                    }
                }
                DeviceSlug.playmaker_plus -> {

                    when(selectedDevice.theme){
                        0 ->{
                            ivDark?.setImageResource(R.drawable.radio_btn_selected)
                            ivLight?.setImageResource(R.drawable.radio_btn)

                        }
                        1 ->{
                            ivDark?.setImageResource(R.drawable.radio_btn)
                            ivLight?.setImageResource(R.drawable.radio_btn_selected)


                        }
                    }

                    // playmaker_plus takes the time format from displayedTime rather than
                    // timeFormat.
                    when(selectedDevice.displayedTime){
                        0 -> rgTimeFormat?.check(R.id.rd_12h)
                        1 -> rgTimeFormat?.check(R.id.rd_24h)
                    }

                    when(selectedDevice.centerDistance){
                        // playmaker_plus has its own center-distance group and radio ids.
                        0 ->  rgCenterDistancePlayMaker?.check(R.id.rd_never_playmaker)
                        1 ->  rgCenterDistancePlayMaker?.check(R.id.rd_past_250_playmaker)
                        2 ->  rgCenterDistancePlayMaker?.check(R.id.rd_always_playmaker)
                    }

                    // For playmaker_plus the shortcut code comes from shortcuts, and 0 means off.
                    when(selectedDevice.shortcuts){
                        0 ->  rgWatchFaceShotCut?.check(R.id.rd_watch_face_shortcuts_off)
                        1 ->  rgWatchFaceShotCut?.check(R.id.rd_watch_face_shortcuts_on)
                    }

                    when(selectedDevice.bluetooth){
                        0 ->  rgBluetooth.check(R.id.rd_bluetooth_off)
                        1 ->  rgBluetooth.check(R.id.rd_bluetooth_on)
                    }
                    when(selectedDevice.mapColor){
                        0 ->  rgChooseMapColor?.check(R.id.rd_choose_map_color_dark)
                        1 ->  rgChooseMapColor?.check(R.id.rd_choose_map_color_light)
                    }
                    when(selectedDevice.dynamicDisplay){
                        0 ->  rgChooseDynamicDisplay?.check(R.id.rd_choose_dynamic_display_off)
                        1 ->  rgChooseDynamicDisplay?.check(R.id.rd_choose_dynamic_display_on)
                    }
                    when(selectedDevice.daylight){
                        0 ->  rgDayLight?.check(R.id.rd_day_light_off)
                        1 ->  rgDayLight?.check(R.id.rd_day_light_on)
                    }



                    // The three radios are set one by one so exactly one ends up checked. A code
                    // outside 0..2 leaves them as they were.
                    when(selectedDevice.gender){
                        0 ->  {
                            rdGenderFemale.isChecked = true
                            rdGenderMale.isChecked = false
                            rdGenderRatherNotSay.isChecked = false
                        }

                        1 ->  {
                            rdGenderFemale.isChecked = false
                            rdGenderMale.isChecked = true
                            rdGenderRatherNotSay.isChecked = false
                        }
                        2 ->  {
                            rdGenderFemale.isChecked = false
                            rdGenderMale.isChecked = false
                            rdGenderRatherNotSay.isChecked = true
                        }

                    }

                    isUnitInMeter = selectedDevice.units == 1

                    // A units value of 1 means metric, so the conversion below assumes the stored
                    // values are imperial. For example, 180 lb / 2.20462 = 81.6, which rounds to
                    // 82 kg, and 70 in * 2.54 = 177.8, which rounds to 178 cm. The values are
                    // written back into selectedDevice, so every call made while
                    // isUnitChangedManually is true converts them again.
                    if (isUnitInMeter){
                        if (isUnitChangedManually){
                            selectedDevice.weight = (selectedDevice.weight / 2.20462).roundToInt()
                            selectedDevice.height = (selectedDevice.height * 2.54).roundToInt()
                        }

                        tvWeightTitle.text = getString(R.string.weight) +" (KG)"
                        tvHeightTitle.text = getString(R.string.height) +" (CM)"

                        tvHeight.text = selectedDevice.height.toString()
                        tvWeight.text = selectedDevice.weight.toString()

                    }else{
                        if (isUnitChangedManually){
                            selectedDevice.weight = (selectedDevice.weight * 2.20462).roundToInt()
                            selectedDevice.height = (selectedDevice.height / 2.54).roundToInt()
                        }
                        tvWeightTitle.text = getString(R.string.weight) +" (LB)"
                        tvHeightTitle.text = getString(R.string.height) +" (FT)"

                        // In imperial mode the height is kept in whole inches and shown as feet
                        // and inches. For example, 70 gives 5' 10''.
                        val height = selectedDevice.height
                        val feet = height / 12
                        val inches = height % 12

                        tvHeight.text = "$feet' $inches''"
                        tvWeight.text = selectedDevice.weight.toString()

                    }
                    // The local list shadows the field. this.watchFacesList is the field, which is
                    // cleared and refilled before the adapter is notified.
                    val watchFacesList = MyUtils().getWatchFaceItemList(selectedDevice.watchFacesStyle)
                    this.watchFacesList.clear()

                    this.watchFacesList.addAll(watchFacesList)

                    adapterWatchFace?.notifyDataSetChanged()

                    deviceText.setImageResource(R.drawable.playmaker_text)

                    // A null brightness leaves the seek bar where it was.
                    selectedDevice.screenBrightness?.let {
                        seekbarBrightness?.progress = it
                    }
                    if (mPlayMakerBluetoothGatt == null){
                        onBLEDisconnect()
                    }else{
                        onBLEConnect()
                    }
                }
                else -> {}
            }

            deviceDescText.text = selectedDevice.subTitle
            // If GlobalParams.languageModel is null, Kotlin's String?.plus turns the label into
            // the text "null".
            serialNoText.text =
                GlobalParams.languageModel?.serial_number + " " + selectedDevice.serialNumber

            osVersion.text =
                GlobalParams.languageModel?.player_os_version + " " + selectedDevice.osVersion
            ivDeviceImage?.let {
                // If the image fails to load, the jalsano icon is shown instead.
                it.load(selectedDevice.image) {
                    crossfade(true)
                    error(R.drawable.jalsano_icon_svg)
                }
            }


            selectedDevice.actionButton?.let {
                // Marks only the first item whose value matches. Flags set on other items earlier
                // are not cleared, and no match leaves the label and icon unchanged.
                for (item in actionButtonList) {
                    if (it == item.value) {
                        item.selected = true
                        tvActionButton?.text = item.name
                        // A null icon keeps the current image.
                        item.icon?.let {r ->
                            imgChooseAcBtn?.setImageResource(r)
                        }
                        break
                    }
                }
            }
            selectedDevice.announcementType?.let {
                for (item in actionTypeList) {
                    if (it == item.value) {
                        item.selected = true
                        tvActionButtonType?.text = item.name
                        break
                    }
                }
            }

            selectedDevice.language?.let {
                // Both language labels get the same name because only one of them applies to a
                // given device.
                for (item in languageList) {
                    if (it == item.value) {
                        item.selected = true
                        tvLanguagePlaymaker?.text = item.name
                        tvLanguage?.text = item.name
                        break
                    }
                }
            }

            // A code with no branch in these when blocks leaves that control as it was.
            when(selectedDevice.lowPowerMode){
                0 -> rgLowPower?.check(R.id.rd_low_power_off)
                1 -> rgLowPower?.check(R.id.rd_low_power_on)

            }



            // check() fires the group's OnCheckedChangeListener. The listener is detached first so
            // applying the saved unit is not handled as a user change; unitChangeListener() runs
            // right after the check.
            rgUnit?.setOnCheckedChangeListener(null)

            when(selectedDevice.units){
                0 -> rgUnit?.check(R.id.rd_yard)
                1 -> rgUnit?.check(R.id.rd_mtr)
            }
            unitChangeListener()

            // The scoring radios are set directly instead of through a group, so all three are
            // written explicitly.
            when(selectedDevice.scoringMode){
                0 ->  {
                    rdScoringSimple?.isChecked = true
                    rdScoringAdvance?.isChecked = false
                    rdScoringOff?.isChecked = false
                }
                1 -> {
                    rdScoringSimple?.isChecked = false
                    rdScoringAdvance?.isChecked = true
                    rdScoringOff?.isChecked = false
                }
                2 -> {
                    rdScoringSimple?.isChecked = false
                    rdScoringAdvance?.isChecked = false
                    rdScoringOff?.isChecked = true
                }
            }




            when(selectedDevice.shotTrackingMode){
                0 ->  rgShotTrack?.check(R.id.rd_shot_track_off)
                1 -> rgShotTrack?.check(R.id.rd_shot_track_on)
            }

            when(selectedDevice.timeChange){
                0 ->  rgDST?.check(R.id.rd_standard)
                1 -> rgDST?.check(R.id.rd_dst)
            }

            when(selectedDevice.idleMode){
                0 ->  rgIdle?.check(R.id.rd_idle_mode_off)
                1 -> rgIdle?.check(R.id.rd_idle_mode_on)
            }

            when(selectedDevice.hazards){
                0 -> rgHazardScreen?.check(R.id.rd_hazard_off)
                1 -> rgHazardScreen?.check(R.id.rd_hazard_on)
            }


            // Runs only after every control has been set from the device.
            onClicks()
        }
        isManualUiSetUp = false
    }


}
