package com.jalsano.ui.fragments.main

import android.bluetooth.BluetoothGatt
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import coil.load
import com.jalsano.R
import com.jalsano.data.DeviceDetailsModel
import com.jalsano.data.DeviceSlug
import com.jalsano.data.DropdownItemDataModel
import com.jalsano.data.GlobalParams
import com.google.android.material.imageview.ShapeableImageView
import java.util.ArrayList

/**
 * Screen showing the settings of the selected device. The same controls are reused across models,
 * even though each model encodes some settings differently.
 */
class DevicesFragment : Fragment() {

    private var ivLight: ImageView? = null
    private var ivDark: ImageView? = null
    private var tvHowMuchVolume: TextView? = null
    private var clVolume: ConstraintLayout? = null

    private var rgTimeFormat: RadioGroup? = null
    private var rgCenterDistance: RadioGroup? = null
    private var rgLowPower: RadioGroup? = null
    private var rgDynamicAudioIncrease: RadioGroup? = null
    private var rgCenterDistancePlayMaker: RadioGroup? = null
    private var rdVolume2: RadioButton? = null
    private var rdVolume4: RadioButton? = null
    private var rdVolume6: RadioButton? = null
    private var rdVolume8: RadioButton? = null
    private var rgUnit: RadioGroup? = null
    private var rdScoringOff: RadioButton? = null
    private var rdScoringSimple: RadioButton? = null
    private var rdScoringAdvance: RadioButton? = null
    private var rgShotTrack: RadioGroup? = null
    private var rgDST: RadioGroup? = null
    private var rgHazardScreen: RadioGroup? = null
    private var rgIdle: RadioGroup? = null
    private var rgWatchFaceShotCut: RadioGroup? = null
    /**
     * Unlike most controls here, this one is lateinit and has no null check, so reading it before
     * assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var rgBluetooth: RadioGroup
    private var rgChooseDynamicDisplay: RadioGroup? = null
    private var rgChooseMapColor: RadioGroup? = null
    private var rgAutoDisplayScore: RadioGroup? = null

    private lateinit var deviceText: ShapeableImageView
    private lateinit var deviceDescText: TextView
    private lateinit var serialNoText: TextView
    private lateinit var osVersion: TextView

    private var ivDeviceImage: ShapeableImageView? = null

    /**
     * A non-null connection for the shown model makes setUpUserDevices call onBLEConnect(); a null
     * one calls onBLEDisconnect().
     */
    private var mPlayerPlusGatt: BluetoothGatt? = null
    private var mPlayMakerBluetoothGatt: BluetoothGatt? = null
    private var mSpeakerGoBluetoothGatt: BluetoothGatt? = null
    private var mRingerBluetoothGatt: BluetoothGatt? = null
    var mSpeakerBluetoothGatt: BluetoothGatt? = null

    var imgChooseAcBtn: ImageView? = null
    var tvActionButton: TextView? = null
    var tvActionButtonType: TextView? = null
    var tvLanguage: TextView? = null
    var tvLanguagePlaymaker: TextView? = null

    private var actionButtonList = ArrayList<DropdownItemDataModel>()
    val actionTypeList = ArrayList<DropdownItemDataModel>()
    private val languageList = ArrayList<DropdownItemDataModel>()

    private var unitChangeListener: RadioGroup.OnCheckedChangeListener? = null
    /**
     * Raised by setUpUserDevices for the time it spends writing device values into the controls.
     */
    private var isManualUiSetUp = false


    // Fills the screen controls from the selected device's settings.
    private fun setUpUserDevices(selectedDevice: DeviceDetailsModel.Device?) {
        // A null device leaves every control untouched. For any value not listed in a when below,
        // that control keeps whatever it showed before.
        selectedDevice?.let {
            // True only while this method writes values into the controls. It is reset at the end,
            // after onClicks() and unitChangeListener() have run.
            isManualUiSetUp = true
            // This must run before the action button lookup further down, because that loop only
            // finds entries this call has put in actionButtonList.
            addDataToActionButtonList()
            // A null slug falls through to the empty else branch. A slug that is not the exact
            // name of a DeviceSlug constant makes valueOf throw IllegalArgumentException.
            when (it.slug?.let { it1 -> DeviceSlug.valueOf(it1) }) {
                DeviceSlug.player_p -> {
                    // Theme codes are reversed between models. On player_p and player_p2, 0 is
                    // Light and 1 is Dark. On playmaker_plus and ringer, 0 is Dark and 1 is Light.
                    when (it.theme) {
                        0 -> {
                            // Select the second radio button (Light)
                            ivDark?.setImageResource(R.drawable.radio_btn)
                            ivLight?.setImageResource(R.drawable.radio_btn_selected)
                        }

                        1 -> {
                            // Select the first radio button (Dark)
                            ivDark?.setImageResource(R.drawable.radio_btn_selected)
                            ivLight?.setImageResource(R.drawable.radio_btn)
                        }
                    }
                    // On the player models 0 means 24-hour. On playmaker_plus and ringer, 0 means
                    // 12-hour.
                    when (it.timeFormat) {
                        0 -> {
                            rgTimeFormat?.check(R.id.rd_24h) // Select 24-hour
                        }

                        1 -> {
                            rgTimeFormat?.check(R.id.rd_12h) // Select 12-hour
                        }
                    }
                    // Center distance codes differ per model. Here 0 is Past 250, 1 is Always and
                    // 2 is Never. On ringer, 0 is Never, 1 is Past 250 and 2 is Always.
                    when (it.centerDistance) {
                        0 -> {
                            rgCenterDistance?.check(R.id.rd_past_250) // Select Past 250
                        }

                        1 -> {
                            rgCenterDistance?.check(R.id.rd_always) // Select Always
                        }

                        2 -> {
                            rgCenterDistance?.check(R.id.rd_never) // Select Never
                        }
                    }
                    deviceText.setImageResource(R.drawable.player_plus_text)
                    // For player_p, the connected look depends only on whether
                    // mSpeakerBluetoothGatt is non-null.
                    if (mSpeakerBluetoothGatt == null) {
                        onBLEDisconnect()
                    } else {
                        onBLEConnect()
                    }
                }

                DeviceSlug.player_p2 -> {
                    when (it.theme) {
                        0 -> {
                            // Select the second radio button (Light)
                            ivDark?.setImageResource(R.drawable.radio_btn)
                            ivLight?.setImageResource(R.drawable.radio_btn_selected)
                        }

                        1 -> {
                            // Select the first radio button (Dark)
                            ivDark?.setImageResource(R.drawable.radio_btn_selected)
                            ivLight?.setImageResource(R.drawable.radio_btn)
                        }
                    }
                    when (it.timeFormat) {
                        0 -> {
                            rgTimeFormat?.check(R.id.rd_24h) // Select 24-hour
                        }

                        1 -> {
                            rgTimeFormat?.check(R.id.rd_12h) // Select 12-hour
                        }
                    }
                    when (it.centerDistance) {
                        0 -> {
                            rgCenterDistance?.check(R.id.rd_past_250) // Select Past 250
                        }

                        1 -> {
                            rgCenterDistance?.check(R.id.rd_always) // Select Always
                        }

                        2 -> {
                            rgCenterDistance?.check(R.id.rd_never) // Select Never
                        }
                    }
                    deviceText.setImageResource(R.drawable.player_plus_2_text)
                    if (mPlayerPlusGatt == null) {
                        onBLEDisconnect()
                    } else {
                        onBLEConnect()
                    }
                }

                DeviceSlug.playmaker_plus -> {
                    when (it.theme) {
                        0 -> {
                            // Select the first radio button (Dark)
                            ivDark?.setImageResource(R.drawable.radio_btn_selected)
                            ivLight?.setImageResource(R.drawable.radio_btn)
                        }

                        1 -> {
                            // Select the second radio button (Light)
                            ivDark?.setImageResource(R.drawable.radio_btn)
                            ivLight?.setImageResource(R.drawable.radio_btn_selected)
                        }
                    }
                    when (it.timeFormat) {
                        0 -> {
                            rgTimeFormat?.check(R.id.rd_12h) // Select 12-hour
                        }

                        1 -> {
                            rgTimeFormat?.check(R.id.rd_24h) // Select 24-hour
                        }
                    }
                    // Playmaker uses its own group, rgCenterDistancePlayMaker, with codes 0 Never,
                    // 1 Past 250 and 2 Always. rgCenterDistance is not touched for this model.
                    when (it.centerDistance) {
                        0 -> {
                            rgCenterDistancePlayMaker?.check(R.id.rd_never_playmaker) // Select Never
                        }

                        1 -> {
                            rgCenterDistancePlayMaker?.check(R.id.rd_past_250_playmaker) // Select Past 250
                        }

                        2 -> {
                            rgCenterDistancePlayMaker?.check(R.id.rd_always_playmaker) // Select Always
                        }
                    }
                    when (it.shortcuts) {
                        0 -> {
                            rgWatchFaceShotCut?.check(R.id.rd_watch_face_shortcuts_off) // Select Off
                        }

                        1 -> {
                            rgWatchFaceShotCut?.check(R.id.rd_watch_face_shortcuts_on) // Select On
                        }
                    }
                    when (it.bluetooth) {
                        0 -> {
                            // rgBluetooth is lateinit and called without a null check, so it must
                            // be set before a playmaker_plus device reaches this line.
                            rgBluetooth.check(R.id.rd_bluetooth_off) // Select Off
                        }

                        1 -> {
                            rgBluetooth.check(R.id.rd_bluetooth_on) // Select On
                        }
                    }
                    when (it.mapColor) {
                        0 -> {
                            rgChooseMapColor?.check(R.id.rd_choose_map_color_dark) // Select Dark
                        }

                        1 -> {
                            rgChooseMapColor?.check(R.id.rd_choose_map_color_light) // Select Light
                        }
                    }
                    when (it.dynamicDisplay) {
                        0 -> {
                            rgChooseDynamicDisplay?.check(R.id.rd_choose_dynamic_display_off) // Select Off
                        }

                        1 -> {
                            rgChooseDynamicDisplay?.check(R.id.rd_choose_dynamic_display_on) // Select On
                        }
                    }
                    deviceText.setImageResource(R.drawable.playmaker_text)
                    if (mPlayMakerBluetoothGatt == null) {
                        onBLEDisconnect()
                    } else {
                        onBLEConnect()
                    }
                }

                DeviceSlug.ringer -> {
                    when (it.theme) {
                        0 -> {
                            // Select the first radio button (Dark)
                            ivDark?.setImageResource(R.drawable.radio_btn_selected)
                            ivLight?.setImageResource(R.drawable.radio_btn)
                        }

                        1 -> {
                            // Select the second radio button (Light)
                            ivDark?.setImageResource(R.drawable.radio_btn)
                            ivLight?.setImageResource(R.drawable.radio_btn_selected)
                        }
                    }
                    when (it.timeFormat) {
                        0 -> {
                            rgTimeFormat?.check(R.id.rd_12h) // Select 12-hour
                        }

                        1 -> {
                            rgTimeFormat?.check(R.id.rd_24h) // Select 24-hour
                        }
                    }
                    when (it.centerDistance) {
                        0 -> {
                            rgCenterDistance?.check(R.id.rd_never) // Select Never
                        }

                        1 -> {
                            rgCenterDistance?.check(R.id.rd_past_250) // Select Past 250
                        }

                        2 -> {
                            rgCenterDistance?.check(R.id.rd_always) // Select Always
                        }
                    }
                    deviceText.setImageResource(R.drawable.ringer_text)
                    if (mRingerBluetoothGatt == null) {
                        onBLEDisconnect()
                    } else {
                        onBLEConnect()
                    }
                }

                // player_go sets only the name image and connection state. Theme, time format and
                // center distance keep their previous selection.
                DeviceSlug.player_go -> {
                    deviceText.setImageResource(R.drawable.player_go_text)
                    if (mSpeakerGoBluetoothGatt == null) {
                        onBLEDisconnect()
                    } else {
                        onBLEConnect()
                    }
                }

                else -> {}
            }
            // deviceDescText, serialNoText and osVersion are lateinit and written for every
            // non-null device, whatever its slug.
            deviceDescText.text = selectedDevice.subTitle
            serialNoText.text =
                GlobalParams.languageModel?.serial_number + " " + selectedDevice.serialNumber
            osVersion.text =
                GlobalParams.languageModel?.player_os_version + " " + selectedDevice.osVersion
            // Coil swaps the image in with a crossfade and shows the app icon if the load fails.
            ivDeviceImage?.load(selectedDevice.image) {
                crossfade(true)
                error(R.drawable.jalsano_icon_svg)
            }
            // Items are matched by value, and only the first match is marked selected because of
            // the break. With no match, the label and icon stay as they were.
            selectedDevice.actionButton?.let {
                for (item in actionButtonList) {
                    if (it == item.value) {
                        item.isSelected = true
                        tvActionButton?.text = item.name
                        val imageRes: Int? = item.icon
                        // An entry without an icon changes the label but leaves the previous icon
                        // in place.
                        imageRes?.let { imgChooseAcBtn?.setImageResource(it) }
                        break
                    }
                }
            }
            // actionTypeList and languageList are not filled here, so these lookups only find what
            // is already in them.
            selectedDevice.announcementType?.let {
                for (item in actionTypeList) {
                    if (it == item.value) {
                        item.isSelected = true
                        tvActionButtonType?.text = item.name
                        break
                    }
                }
            }
            selectedDevice.language?.let {
                for (item in languageList) {
                    if (it == item.value) {
                        item.isSelected = true
                        tvLanguagePlaymaker?.text = item.name
                        // The same language name is written to both labels, so whichever layout is
                        // showing stays in step.
                        tvLanguage?.text = item.name
                        break
                    }
                }
            }
            when (it.lowPowerMode) {
                0 -> {
                    rgLowPower?.check(R.id.rd_low_power_off)
                }

                1 -> {
                    rgLowPower?.check(R.id.rd_low_power_on)
                }
            }
            // The listener is removed before the check below so that the programmatic selection
            // does not reach it. Nothing in this method attaches it again before
            // unitChangeListener() runs near the end.
            rgUnit?.setOnCheckedChangeListener(null)
            when (it.units) {
                0 -> {
                    rgUnit?.check(R.id.rd_yard)
                }

                1 -> {
                    rgUnit?.check(R.id.rd_mtr)
                }
            }
            // These buttons are set one by one, and each case sets all three so that exactly one
            // is checked. The codes are 0 Simple, 1 Advanced and 2 Off.
            when (it.scoringMode) {
                0 -> {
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
            when (it.shotTrackingMode) {
                0 -> {
                    rgShotTrack?.check(R.id.rd_shot_track_off) // Select Off
                }

                1 -> {
                    rgShotTrack?.check(R.id.rd_shot_track_on) // Select On
                }
            }
            when (it.timeChange) {
                0 -> {
                    rgDST?.check(R.id.rd_standard) // Select Off
                }

                1 -> {
                    rgDST?.check(R.id.rd_dst) // Select On
                }
            }
            when (it.idleMode) {
                0 -> {
                    rgIdle?.check(R.id.rd_idle_mode_off)
                }

                1 -> {
                    rgIdle?.check(R.id.rd_idle_mode_on)
                }
            }
            when (it.hazards) {
                0 -> {
                    rgHazardScreen?.check(R.id.rd_hazard_off)
                }

                1 -> {
                    rgHazardScreen?.check(R.id.rd_hazard_on)
                }
            }
            when (it.scoredisplay) {
                0 -> {
                    rgAutoDisplayScore?.check(R.id.rd_auto_display_score_off)
                }

                1 -> {
                    rgAutoDisplayScore?.check(R.id.rd_auto_display_score_on)
                }
            }
            // The volume picker and its heading are shown only when dynamic audio is 1. Any other
            // value leaves their visibility unchanged.
            when (it.dynamic_audio) {
                0 -> {
                    rgDynamicAudioIncrease?.check(R.id.rd_dynamic_audio_increase_off)
                    tvHowMuchVolume?.visibility = View.GONE
                    clVolume?.visibility = View.GONE
                }

                1 -> {
                    rgDynamicAudioIncrease?.check(R.id.rd_dynamic_audio_increase_on)
                    tvHowMuchVolume?.visibility = View.VISIBLE
                    clVolume?.visibility = View.VISIBLE
                }
            }
            // dynamic_volume holds the level itself, one of 2, 4, 6 or 8, not an index. Each case
            // clears the other three buttons, and any other value leaves them as they were.
            when (it.dynamic_volume) {
                2 -> {
                    rdVolume2?.isChecked = true
                    rdVolume4?.isChecked = false
                    rdVolume6?.isChecked = false
                    rdVolume8?.isChecked = false
                }

                4 -> {
                    rdVolume2?.isChecked = false
                    rdVolume4?.isChecked = true
                    rdVolume6?.isChecked = false
                    rdVolume8?.isChecked = false
                }

                6 -> {
                    rdVolume2?.isChecked = false
                    rdVolume4?.isChecked = false
                    rdVolume6?.isChecked = true
                    rdVolume8?.isChecked = false
                }

                8 -> {
                    rdVolume2?.isChecked = false
                    rdVolume4?.isChecked = false
                    rdVolume6?.isChecked = false
                    rdVolume8?.isChecked = true
                }
            }
            // Click handling is set up only after all values above are in place.
            onClicks()
            unitChangeListener()
            // Only reached when every step above completes. If any of them throws, the flag stays
            // true.
            isManualUiSetUp = false
        }
    }

}
