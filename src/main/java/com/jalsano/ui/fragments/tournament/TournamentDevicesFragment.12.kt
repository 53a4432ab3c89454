package com.jalsano.ui.fragments.tournament

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.jalsano.R
import com.jalsano.data.DeviceDetailsModel
import com.jalsano.data.DeviceSlug
import com.jalsano.data.GlobalParams
import com.jalsano.data.WatchFaceItemModel
import com.jalsano.ui.adapter.AdapterWatchFace
import com.jalsano.utils.MyUtils
import com.google.android.material.imageview.ShapeableImageView

/**
 * Shows the settings for the selected tournament device. Each device type sees only the sections
 * that apply to it.
 */
class TournamentDevicesFragment : Fragment() {
    private lateinit var chooseYourTimeUpperDivider: View
    private lateinit var screenBAndLowPowerDivider: View
    private var actionTypeUpperDivider: View? = null
    private var lowPowerUpperDivider: View? = null
    private lateinit var lowPowerText: TextView
    private lateinit var chooseTheme: TextView
    private var chooseActionTypeText: TextView? = null
    private lateinit var displayDistanceText: TextView
    private lateinit var chooseLanguageText: TextView
    /**
     * Colour lookups force this to be non-null and throw when it is null.
     */
    private var ctx: Context? = null
    private lateinit var deviceText: ShapeableImageView
    private var tvPlayerText: TextView? = null
    private var tvRingerText: TextView? = null
    private var tvPlayerGoText: TextView? = null
    private var tvPlayMakerText: TextView? = null
    private var tvGo: TextView? = null
    private var tvBattery: TextView? = null
    private var ivPlayerPlus: ShapeableImageView? = null
    private var ivPlayMaker: ShapeableImageView? = null
    private var rlPlayer: RelativeLayout? = null
    private var rlRinger: RelativeLayout? = null
    private var rlPlayerGo: RelativeLayout? = null
    private var rlPlayMaker: RelativeLayout? = null
    private var iconDark: ImageView? = null
    private var iconLight: ImageView? = null
    /**
     * Mirrors the selected device's isPlayingSound flag, so the sound button text and this flag
     * always change together.
     */
    var isMusicPlaying = false
    /**
     * Stays player_p until a device is selected; after that it always holds the slug of the last
     * device passed in.
     */
    private var selectedDeviceSlug: DeviceSlug = DeviceSlug.player_p
    private lateinit var btnPlaySound: AppCompatButton
    private var clPlaySoundBlock: ConstraintLayout? = null
    private var adapterWatchFace: AdapterWatchFace? = null

    /**
     * This single list is shared with the watch-face adapter, and it is only ever cleared and
     * refilled in place.
     */
    private val watchFacesList = arrayListOf<WatchFaceItemModel>()
    private var clPlayerGo: ConstraintLayout? = null
    private lateinit var unitsAndCenterDistanceDivider: View

    private lateinit var clSyncHealthInformation: ConstraintLayout
    private lateinit var clBluetooth: ConstraintLayout
    private lateinit var clGender: ConstraintLayout
    private lateinit var clWeightHeight: ConstraintLayout
    private lateinit var clWatchFaceShortcuts: ConstraintLayout
    private lateinit var clWatchFaces: ConstraintLayout
    private lateinit var clChooseMapColor: ConstraintLayout
    private var clScoreDisplay: ConstraintLayout? = null
    private var clActivityDisplay: ConstraintLayout? = null
    private var clStatusBar: ConstraintLayout? = null
    private var clDayLight: ConstraintLayout? = null
    private var clLiveSync: ConstraintLayout? = null
    private var clLanguage: ConstraintLayout? = null
    private var clIdleMode: ConstraintLayout? = null
    private var clHazard: ConstraintLayout? = null
    private var clTimeChange: ConstraintLayout? = null
    private var clScreenBrightness: ConstraintLayout? = null
    private var clLanguageAndTimeFormat: ConstraintLayout? = null
    private var clCenterOnly: ConstraintLayout? = null
    private var clUnitsAndCenterDistanceOnly: ConstraintLayout? = null
    private var clChooseYourScoring: ConstraintLayout? = null
    private var clShotTracking: ConstraintLayout? = null
    private var clRoundTimer: ConstraintLayout? = null
    private var recViewWatchFaces: RecyclerView? = null
    private var clThemeAndLow: ConstraintLayout? = null
    private var layoutDevice: LinearLayout? = null
    private var layoutNoDevice: ConstraintLayout? = null
    private var layoutActionIconHolder: LinearLayout? = null
    private var rgLowPower: RadioGroup? = null
    private var rgCenterDistance: RadioGroup? = null
    private lateinit var clChooseDynamicDisplay: ConstraintLayout
    private var rlActionButtonType: RelativeLayout? = null
    private var rlLanguageSpinner: RelativeLayout? = null
    private var rlDark: RelativeLayout? = null
    private var rlLight: RelativeLayout? = null
    private lateinit var findPlayerPlus: TextView

    // Highlights the selected device and shows only the settings sections that apply to it.
    private fun setUpOnDeviceSelectionChange(selectedDevice: DeviceDetailsModel.Device?) {
        // The device panel is shown and the no-device panel hidden on every call, even though a
        // null device then throws below.
        layoutDevice?.visibility = View.VISIBLE
        layoutNoDevice?.visibility = View.GONE

        // A null device or slug throws here through the !!, and a slug that is not exactly the
        // name of a DeviceSlug constant makes valueOf throw IllegalArgumentException. After this
        // line selectedDevice is known to be non-null, which is why the lines below dereference it
        // directly.
        selectedDeviceSlug = selectedDevice?.slug?.let { DeviceSlug.valueOf(it) }!!

        // For example, a battery value of 85 is shown as "85%".
        val batteryString = selectedDevice.battery.toString() + "%"
        tvBattery?.text = batteryString

        // A null isPlayingSound counts as not playing, so the button offers to play.
        if (selectedDevice.isPlayingSound == true) {
            isMusicPlaying = true
            btnPlaySound.text = "Stop Sound"
        } else {
            isMusicPlaying = false
            // Falls back to a fixed English label when languageModel or its entry is null.
            val playSound = GlobalParams.languageModel?.play_sound ?: "Play Sound"
            btnPlaySound.text = playSound
        }

        // Each branch sets the visibility of every section itself because views keep their last
        // state between calls; switching from one device to another must hide what the previous
        // branch showed. Any slug not listed here leaves the layout exactly as the last selection
        // left it.
        when (DeviceSlug.valueOf(selectedDevice.slug)) {
            // player_p keeps the play-sound block, low power, announcement type, units and center
            // distance, and theme. It hides the scoring, timing and watch sections.
            DeviceSlug.player_p -> {
                rlPlayer?.setBackgroundResource(R.drawable.box_fill_12)
                rlRinger?.setBackgroundResource(R.drawable.box_outline_12)
                clPlayerGo?.setBackgroundResource(R.drawable.box_outline_12)
                rlPlayMaker?.setBackgroundResource(R.drawable.box_outline_12)
                deviceText.setImageResource(R.drawable.player_plus_text);
                // Text colours and icons change only when isDarkMode is 0 or 2. For any other
                // value they keep the colours set before, which may belong to a previously
                // selected device.
                if (GlobalParams.courseDetailsModel.isDarkMode == 0 || GlobalParams.courseDetailsModel.isDarkMode == 2) {
                    // If ctx is null, the !! throws before any colour is applied.
                    tvPlayerText?.setTextColor(ctx?.getColor(R.color.c_OD)!!)
                    tvRingerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvPlayerGoText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvPlayMakerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    ivPlayMaker?.setImageResource(R.drawable.path_plus);
                    ivPlayerPlus?.setImageResource(R.drawable.path_plus_black)
                    rlPlayerGo?.backgroundTintList = ctx?.getColorStateList(R.color.c_FF);
                    tvGo?.setTextColor(ctx?.getColor(R.color.c_OD)!!)

                }
                // With no languageModel the text is set to null, which a TextView shows as empty.
                findPlayerPlus.text = GlobalParams.languageModel?.find_your_player
                clShotTracking?.visibility = View.GONE
                clChooseYourScoring?.visibility = View.GONE
                clTimeChange?.visibility = View.GONE
                clHazard?.visibility = View.GONE
                clIdleMode?.visibility = View.GONE
                clRoundTimer?.visibility = View.GONE
                chooseYourTimeUpperDivider.visibility = View.GONE
                rlLanguageSpinner?.visibility = View.GONE
                chooseLanguageText.visibility = View.GONE

                // The sound block is visible only for player_p and player_go.
                clPlaySoundBlock?.visibility = View.VISIBLE;
                clThemeAndLow?.visibility = View.VISIBLE;
                lowPowerUpperDivider?.visibility = View.VISIBLE;
                rgLowPower?.visibility = View.VISIBLE;
                screenBAndLowPowerDivider.visibility = View.VISIBLE;
                lowPowerText.visibility = View.VISIBLE;
                actionTypeUpperDivider?.visibility = View.VISIBLE;
                chooseActionTypeText?.visibility = View.VISIBLE;
                // Falls back to the bundled string resource when no languageModel is loaded.
                chooseActionTypeText?.text = GlobalParams.languageModel?.announcement_type
                    ?: getString(R.string.announcement_types);
                rlActionButtonType?.visibility = View.VISIBLE;
                clUnitsAndCenterDistanceOnly?.visibility = View.VISIBLE;
                layoutActionIconHolder?.visibility = View.GONE;
                clCenterOnly?.visibility = View.GONE;
                clLanguageAndTimeFormat?.visibility = View.VISIBLE
                clLanguage?.visibility = View.GONE
                clLiveSync?.visibility = View.GONE
                clScreenBrightness?.visibility = View.GONE
                clDayLight?.visibility = View.GONE
                clSyncHealthInformation.visibility = View.GONE
                clBluetooth.visibility = View.GONE
                clWatchFaces.visibility = View.GONE
                clGender.visibility = View.GONE;
                clWeightHeight.visibility = View.GONE;
                clWatchFaceShortcuts.visibility = View.GONE
                clChooseMapColor.visibility = View.GONE
                clChooseDynamicDisplay.visibility = View.GONE
                rgCenterDistance?.visibility = View.VISIBLE;
                displayDistanceText.visibility = View.VISIBLE;
                unitsAndCenterDistanceDivider.visibility = View.VISIBLE
                clStatusBar?.visibility = View.GONE;
                clScoreDisplay?.visibility = View.GONE;
                clActivityDisplay?.visibility = View.GONE;
                chooseTheme.visibility = View.VISIBLE;
                rlDark?.visibility = View.VISIBLE;
                rlLight?.visibility = View.VISIBLE;
                iconDark?.visibility = View.VISIBLE
                iconLight?.visibility = View.VISIBLE
            }
            // ringer hides the sound block, low power and action type. It shows language, shot
            // tracking, scoring, time change, hazard and idle mode.
            DeviceSlug.ringer -> {
                rlPlayer?.setBackgroundResource(R.drawable.box_outline_12)
                rlRinger?.setBackgroundResource(R.drawable.box_fill_12)
                clPlayerGo?.setBackgroundResource(R.drawable.box_outline_12);
                rlPlayMaker?.setBackgroundResource(R.drawable.box_outline_12)
                deviceText.setImageResource(R.drawable.ringer_text);
                if (GlobalParams.courseDetailsModel.isDarkMode == 0 || GlobalParams.courseDetailsModel.isDarkMode == 2) {
                    tvPlayerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvRingerText?.setTextColor(ctx?.getColor(R.color.c_OD)!!)
                    tvPlayerGoText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvPlayMakerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    ivPlayMaker?.setImageResource(R.drawable.path_plus);
                    ivPlayerPlus?.setImageResource(R.drawable.path_plus)
                    rlPlayerGo?.backgroundTintList = ctx?.getColorStateList(R.color.c_FF);
                    tvGo?.setTextColor(ctx?.getColor(R.color.c_OD)!!)
                }
                clPlaySoundBlock?.visibility = View.GONE;
                clThemeAndLow?.visibility = View.VISIBLE;
                lowPowerUpperDivider?.visibility = View.GONE;
                rgLowPower?.visibility = View.GONE;
                screenBAndLowPowerDivider.visibility = View.GONE;
                lowPowerText.visibility = View.GONE;
                // INVISIBLE rather than GONE, so the divider still takes up its space in the
                // layout.
                actionTypeUpperDivider?.visibility = View.INVISIBLE;
                layoutActionIconHolder?.visibility = View.GONE;
                chooseActionTypeText?.visibility = View.GONE;
                rlActionButtonType?.visibility = View.GONE;
                clRoundTimer?.visibility = View.GONE
                chooseYourTimeUpperDivider.visibility = View.VISIBLE
                rlLanguageSpinner?.visibility = View.VISIBLE
                chooseLanguageText.visibility = View.VISIBLE
                clShotTracking?.visibility = View.VISIBLE
                clChooseYourScoring?.visibility = View.VISIBLE
                clTimeChange?.visibility = View.VISIBLE
                clHazard?.visibility = View.VISIBLE
                clIdleMode?.visibility = View.VISIBLE
                clUnitsAndCenterDistanceOnly?.visibility = View.VISIBLE
                clCenterOnly?.visibility = View.GONE
                clLanguageAndTimeFormat?.visibility = View.VISIBLE
                clLanguage?.visibility = View.GONE
                clLiveSync?.visibility = View.GONE
                clScreenBrightness?.visibility = View.GONE
                clDayLight?.visibility = View.GONE
                clSyncHealthInformation.visibility = View.GONE
                clBluetooth.visibility = View.GONE
                clWatchFaces.visibility = View.GONE
                clGender.visibility = View.GONE;
                clWeightHeight.visibility = View.GONE;
                clWatchFaceShortcuts.visibility = View.GONE
                clChooseMapColor.visibility = View.GONE
                clChooseDynamicDisplay.visibility = View.GONE
                rgCenterDistance?.visibility = View.VISIBLE;
                displayDistanceText.visibility = View.VISIBLE;
                unitsAndCenterDistanceDivider.visibility = View.VISIBLE
                clStatusBar?.visibility = View.GONE;
                clScoreDisplay?.visibility = View.GONE;
                clActivityDisplay?.visibility = View.GONE;
                chooseTheme.visibility = View.VISIBLE;
                rlDark?.visibility = View.VISIBLE;
                rlLight?.visibility = View.VISIBLE
                iconDark?.visibility = View.VISIBLE
                iconLight?.visibility = View.VISIBLE
            }
            // player_go hides the theme-and-low-power group but keeps the action-button block,
            // which is labelled according to actionButton.
            DeviceSlug.player_go -> {
                clPlayerGo?.setBackgroundResource(R.drawable.box_fill_12);
                rlRinger?.setBackgroundResource(R.drawable.box_outline_12)
                rlPlayer?.setBackgroundResource(R.drawable.box_outline_12)
                rlPlayMaker?.setBackgroundResource(R.drawable.box_outline_12)
                deviceText.setImageResource(R.drawable.player_go_text)
                if (GlobalParams.courseDetailsModel.isDarkMode == 0 || GlobalParams.courseDetailsModel.isDarkMode == 2) {
                    tvPlayerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvRingerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvPlayerGoText?.setTextColor(ctx?.getColor(R.color.c_OD)!!)
                    tvPlayMakerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    ivPlayMaker?.setImageResource(R.drawable.path_plus);
                    ivPlayerPlus?.setImageResource(R.drawable.path_plus)
                    rlPlayerGo?.backgroundTintList = ctx?.getColorStateList(R.color.c_OD);
                    tvGo?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                }
                // Falls back to a fixed English label when languageModel or its entry is null.
                findPlayerPlus.text = GlobalParams.languageModel?.find_your_playerGo ?: "Find Your Player Go"
                clShotTracking?.visibility = View.GONE
                clChooseYourScoring?.visibility = View.GONE
                clTimeChange?.visibility = View.GONE
                clHazard?.visibility = View.GONE
                clIdleMode?.visibility = View.GONE
                layoutActionIconHolder?.visibility = View.GONE
                clPlaySoundBlock?.visibility = View.VISIBLE;
                clThemeAndLow?.visibility = View.GONE;
                actionTypeUpperDivider?.visibility = View.VISIBLE;
                chooseActionTypeText?.visibility = View.VISIBLE;
                // Only values 1 and 2 change the label. Any other value keeps the text from the
                // previous selection, for example the announcement-type label set in the player_p
                // branch.
                when (selectedDevice.actionButton) {
                    1 -> {
                        chooseActionTypeText?.text = GlobalParams.languageModel?.choose_audible
                            ?: getString(R.string.choose_audible)
                    }
                    2 -> {
                        chooseActionTypeText?.text = GlobalParams.languageModel?.choose_celebration
                            ?: getString(R.string.choose_celebration)
                    }
                    else -> {}
                }
                rlActionButtonType?.visibility = View.VISIBLE;
                clUnitsAndCenterDistanceOnly?.visibility = View.GONE
                clCenterOnly?.visibility = View.GONE
                clLanguageAndTimeFormat?.visibility = View.GONE
                clLanguage?.visibility = View.GONE
                clLiveSync?.visibility = View.GONE
                clScreenBrightness?.visibility = View.GONE
                clDayLight?.visibility = View.GONE
                clSyncHealthInformation.visibility = View.GONE
                clBluetooth.visibility = View.GONE
                clWatchFaces.visibility = View.GONE
                clGender.visibility = View.GONE;
                clWeightHeight.visibility = View.GONE;
                clWatchFaceShortcuts.visibility = View.GONE
                clChooseMapColor.visibility = View.GONE
                clChooseDynamicDisplay.visibility = View.GONE
                rgCenterDistance?.visibility = View.VISIBLE;
                displayDistanceText.visibility = View.VISIBLE;
                unitsAndCenterDistanceDivider.visibility = View.VISIBLE
                clRoundTimer?.visibility = View.GONE
                clStatusBar?.visibility = View.GONE;
                clScoreDisplay?.visibility = View.GONE;
                clActivityDisplay?.visibility = View.GONE;
                chooseTheme.visibility = View.VISIBLE;
                rlDark?.visibility = View.VISIBLE;
                rlLight?.visibility = View.VISIBLE
                iconDark?.visibility = View.VISIBLE
                iconLight?.visibility = View.VISIBLE
            }
            // playmaker_plus shows the action icons, language, brightness, daylight, watch faces,
            // gender and weight/height. It hides distance, theme and sound.
            DeviceSlug.playmaker_plus -> {
                clPlayerGo?.setBackgroundResource(R.drawable.box_outline_12);
                rlRinger?.setBackgroundResource(R.drawable.box_outline_12)
                rlPlayer?.setBackgroundResource(R.drawable.box_outline_12)
                rlPlayMaker?.setBackgroundResource(R.drawable.box_fill_12)
                deviceText.setImageResource(R.drawable.player_go_text)
                if (GlobalParams.courseDetailsModel.isDarkMode == 0 || GlobalParams.courseDetailsModel.isDarkMode == 2) {
                    tvPlayerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvRingerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvPlayerGoText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvPlayMakerText?.setTextColor(ctx?.getColor(R.color.c_OD)!!)
                    ivPlayMaker?.setImageResource(R.drawable.path_plus_black);
                    ivPlayerPlus?.setImageResource(R.drawable.path_plus)
                    rlPlayerGo?.backgroundTintList = ctx?.getColorStateList(R.color.c_OD);
                    tvGo?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                }
                // This is the only branch that makes the action icon holder visible; every other
                // branch hides it.
                layoutActionIconHolder?.visibility = View.VISIBLE;
                clPlaySoundBlock?.visibility = View.GONE;
                clThemeAndLow?.visibility = View.VISIBLE;
                clUnitsAndCenterDistanceOnly?.visibility = View.VISIBLE
                clCenterOnly?.visibility = View.GONE
                clLanguageAndTimeFormat?.visibility = View.VISIBLE
                clLanguage?.visibility = View.VISIBLE
                clScreenBrightness?.visibility = View.VISIBLE
                clDayLight?.visibility = View.VISIBLE
                clLiveSync?.visibility = View.GONE
                clSyncHealthInformation.visibility = View.GONE
                clBluetooth.visibility = View.GONE
                // Watch faces are visible only for playmaker_plus. The list below is filled from
                // GlobalParams.mPlayMakerDevice rather than from the selectedDevice argument.
                clWatchFaces.visibility = View.VISIBLE
                clGender.visibility = View.VISIBLE;
                clWeightHeight.visibility = View.VISIBLE;
                rlLanguageSpinner?.visibility = View.GONE
                chooseLanguageText.visibility = View.GONE
                chooseYourTimeUpperDivider.visibility = View.GONE
                lowPowerText.visibility = View.GONE
                rgLowPower?.visibility = View.GONE
                screenBAndLowPowerDivider.visibility = View.GONE
                clShotTracking?.visibility = View.GONE
                clChooseYourScoring?.visibility = View.GONE
                clTimeChange?.visibility = View.GONE
                clIdleMode?.visibility = View.GONE
                clHazard?.visibility = View.GONE
                // INVISIBLE rather than GONE, so the divider still takes up its space in the
                // layout.
                actionTypeUpperDivider?.visibility = View.INVISIBLE;
                chooseActionTypeText?.visibility = View.GONE;
                rlActionButtonType?.visibility = View.GONE;
                clRoundTimer?.visibility = View.GONE
                clWatchFaceShortcuts.visibility = View.GONE
                clChooseMapColor.visibility = View.GONE
                clChooseDynamicDisplay.visibility = View.GONE
                lowPowerUpperDivider?.visibility = View.GONE
                rgCenterDistance?.visibility = View.GONE;
                displayDistanceText.visibility = View.GONE;
                // INVISIBLE rather than GONE, so the divider still takes up its space in the
                // layout.
                unitsAndCenterDistanceDivider.visibility = View.INVISIBLE
                clStatusBar?.visibility = View.GONE;
                clScoreDisplay?.visibility = View.GONE;
                clActivityDisplay?.visibility = View.GONE;
                chooseTheme.visibility = View.GONE;
                rlDark?.visibility = View.GONE;
                rlLight?.visibility = View.GONE
                iconDark?.visibility = View.GONE
                iconLight?.visibility = View.GONE

                // A new adapter is built every time this device is selected, so the selection
                // state always starts from the device's stored watchFacesStyle.
                val myUtils = MyUtils()
                val watchFaceItemList = myUtils.getWatchFaceItemList(
                    GlobalParams.mPlayMakerDevice?.watchFacesStyle
                )
                // The list is cleared and refilled in place so that watchFacesList stays the same
                // instance the new adapter holds.
                watchFacesList.clear()
                watchFacesList.addAll(watchFaceItemList)
                // The click callback marks only the item whose value equals the clicked value as
                // selected, refreshes the whole list, and then sends the choice under the key
                // "playmaker_watchFacesStyle".
                adapterWatchFace = AdapterWatchFace(watchFacesList) {
                    for (item in watchFacesList) {
                        println("executed----")
                        item.selected = if (it == item.value) true else false;
                    }
                    adapterWatchFace?.notifyDataSetChanged()
                    onDeviceSettingsChangeToReact("playmaker_watchFacesStyle", it)
                }
                recViewWatchFaces?.adapter = adapterWatchFace
            }
            else -> {}
        }
    }

}
