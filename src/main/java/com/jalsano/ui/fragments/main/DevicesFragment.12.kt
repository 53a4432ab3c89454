package com.jalsano.ui.fragments.main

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
import java.util.ArrayList

/**
 * Settings screen for the selected device. setUpOnDeviceSelectionChange decides which sections
 * show, which tile is highlighted and which labels are used for each DeviceSlug.
 */
class DevicesFragment : Fragment() {

    private var layoutNoDevice: ConstraintLayout? = null
    private var layoutDevice: LinearLayout? = null

    /**
     * Holds player_p until a device has been selected. After that it holds the slug of the last
     * device passed to setUpOnDeviceSelectionChange.
     */
    private var selectedDeviceSlug: DeviceSlug = DeviceSlug.player_p
    private var clThemeAndLow: ConstraintLayout? = null
    private lateinit var clWatchFaceShortcuts: ConstraintLayout
    private lateinit var clWeightHeight: ConstraintLayout
    private lateinit var clGender: ConstraintLayout
    private lateinit var clBluetooth: ConstraintLayout
    private lateinit var clSyncHealthInformation: ConstraintLayout
    private var clLiveSync: ConstraintLayout? = null
    private var clLanguage: ConstraintLayout? = null
    private var clScoreDisplay: ConstraintLayout? = null
    private var clRoundTimer: ConstraintLayout? = null
    private var clAutoDisplayScore: ConstraintLayout? = null
    private var clStatusBar: ConstraintLayout? = null
    private var clActivityDisplay: ConstraintLayout? = null
    private var clTimeChange: ConstraintLayout? = null
    private var clEqMode: ConstraintLayout? = null
    private var ctx: Context? = null
    private var tvBattery: TextView? = null

    internal lateinit var btnPlaySound: AppCompatButton
    private lateinit var findPlayerPlus: TextView
    private lateinit var deviceText: ShapeableImageView
    private var ivPlayerText2: ShapeableImageView? = null
    private var tvPlayerText: TextView? = null
    private var tvRingerText: TextView? = null
    private var tvPlayerGoText: TextView? = null
    private var tvPlayMakerText: TextView? = null
    private var ivPlayerPlus: ShapeableImageView? = null
    private var ivPlayMaker: ShapeableImageView? = null
    private var tvGo: TextView? = null
    /**
     * Set from the selected device's isPlayingSound each time the selection changes. It matches
     * the label written to btnPlaySound.
     */
    internal var isMusicPlaying = false
    private var clIdleMode: ConstraintLayout? = null
    private var clHazard: ConstraintLayout? = null
    private var rlLanguageSpinner: RelativeLayout? = null
    private var clChooseYourScoring: ConstraintLayout? = null
    private var clShotTracking: ConstraintLayout? = null
    private lateinit var chooseYourTimeUpperDivider: View
    private lateinit var chooseLanguageText: TextView
    internal var actionTypeUpperDivider: View? = null
    internal var chooseActionTypeText: TextView? = null
    private lateinit var screenBAndLowPowerDivider: View
    private var lowPowerUpperDivider: View? = null
    private lateinit var clChooseMapColor: ConstraintLayout
    private var clLanguageAndTimeFormat: ConstraintLayout? = null
    private var clDynamicAudioIncrease: ConstraintLayout? = null
    private var clScreenBrightness: ConstraintLayout? = null
    private var clDayLight: ConstraintLayout? = null
    internal var rlActionButtonType: RelativeLayout? = null
    private var layoutActionIconHolder: LinearLayout? = null
    private lateinit var clChooseDynamicDisplay: ConstraintLayout
    private var rgCenterDistance: RadioGroup? = null
    private lateinit var displayDistanceText: TextView
    private var clUnitsAndCenterDistanceOnly: ConstraintLayout? = null
    private var clCenterOnly: ConstraintLayout? = null
    private lateinit var unitsAndCenterDistanceDivider: View
    private var clPlaySoundBlock: ConstraintLayout? = null
    private var clPlayerGo: ConstraintLayout? = null
    private var rlPlayMaker: RelativeLayout? = null
    private var rlPlayerGo: RelativeLayout? = null
    private var rlPlayer: RelativeLayout? = null
    private var rlPlayer2: RelativeLayout? = null
    private var rlRinger: RelativeLayout? = null
    private var iconDark: ImageView? = null
    private var iconLight: ImageView? = null
    private lateinit var chooseTheme: TextView
    private var rlDark: RelativeLayout? = null
    private var rlLight: RelativeLayout? = null
    private var rgLowPower: RadioGroup? = null
    private lateinit var lowPowerText: TextView
    private var adapterWatchFace: AdapterWatchFace? = null
    private var recViewWatchFaces: RecyclerView? = null
    private lateinit var clWatchFaces: ConstraintLayout
    /**
     * This one list instance is cleared and refilled on every playmaker_plus selection. The
     * watch-face click handler reads and updates it in place, so it is never replaced.
     */
    private val watchFacesList: ArrayList<WatchFaceItemModel> = ArrayList()

    /**
     * Every call rebuilds the screen for one device. The slug must be non-null and exactly match a
     * DeviceSlug constant name. A null slug throws NullPointerException and an unknown name throws
     * IllegalArgumentException from valueOf.
     */
    private fun setUpOnDeviceSelectionChange(selectedDevice: DeviceDetailsModel.Device) {
        // The device layout is shown before the slug is parsed. If parsing throws, the screen has
        // already switched away from the no-device layout.
        layoutDevice?.visibility = View.VISIBLE
        layoutNoDevice?.visibility = View.GONE
        selectedDeviceSlug = DeviceSlug.valueOf(selectedDevice.slug!!)

        // The battery value is followed by a percent sign, so 85 becomes "85%".
        val strBattery = "${selectedDevice.battery}" + "%"
        tvBattery?.text = strBattery
        // The button label follows the device's reported sound state. "Stop Sound" is used while
        // it plays. Otherwise the localized play_sound text is used, or "Play Sound" when no
        // language model is loaded.
        if (selectedDevice.isPlayingSound) {
            isMusicPlaying = true
            btnPlaySound.text = "Stop Sound"
        } else {
            isMusicPlaying = false
            btnPlaySound.text = GlobalParams.languageModel?.play_sound ?: "Play Sound"
        }

        // Views keep their state across calls. Any view a branch does not set keeps whatever the
        // previously selected device left on it, so a new section has to be set in every branch.
        // Slugs without a branch change only the battery text and sound button above.
        when (DeviceSlug.valueOf(selectedDevice.slug!!)) {
            DeviceSlug.player_p -> {

                // Exactly one device tile is drawn with box_fill_12 and the rest with
                // box_outline_12. Each branch fills its own tile.
                rlPlayer?.setBackgroundResource(R.drawable.box_fill_12)
                rlRinger?.setBackgroundResource(R.drawable.box_outline_12)
                clPlayerGo?.setBackgroundResource(R.drawable.box_outline_12)
                rlPlayMaker?.setBackgroundResource(R.drawable.box_outline_12)
                rlPlayer2?.setBackgroundResource(R.drawable.box_outline_12)

                deviceText.setImageResource(R.drawable.player_plus_text)
                ivPlayerText2?.setImageResource(R.drawable.player_plus_2_text)
                // Labels and icons are recoloured only when isDarkMode is 0 or 2. For any other
                // value they keep the colours from the last call. The selected tile's label gets
                // c_OD and the others get c_FF.
                if (GlobalParams.courseDetailsModel.isDarkMode == 0 || GlobalParams.courseDetailsModel.isDarkMode == 2) {
                    // The !! means ctx must be non-null whenever this block runs. A null ctx
                    // throws here.
                    tvPlayerText?.setTextColor(ctx?.getColor(R.color.c_OD)!!)
                    tvRingerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvPlayerGoText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvPlayMakerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)

                    ivPlayMaker?.setImageResource(R.drawable.path_plus)
                    ivPlayerPlus?.setImageResource(R.drawable.path_plus_black)
                    rlPlayerGo?.backgroundTintList = ctx?.getColorStateList(R.color.c_FF)
                    tvGo?.setTextColor(ctx?.getColor(R.color.c_OD)!!)

                }

                // There is no fallback here. With no language model, null is set, and a TextView
                // shows that as empty text.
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

                clPlaySoundBlock?.visibility = View.VISIBLE
                clThemeAndLow?.visibility = View.VISIBLE
                lowPowerUpperDivider?.visibility = View.VISIBLE
                rgLowPower?.visibility = View.VISIBLE
                screenBAndLowPowerDivider.visibility = View.VISIBLE
                lowPowerText.visibility = View.VISIBLE

                actionTypeUpperDivider?.visibility = View.VISIBLE
                chooseActionTypeText?.visibility = View.VISIBLE

                // The localized text is used when present, with the bundled string resource as
                // fallback.
                chooseActionTypeText?.text = GlobalParams.languageModel?.announcement_type ?:
                    getString(R.string.announcement_types)

                rlActionButtonType?.visibility = View.VISIBLE

                clUnitsAndCenterDistanceOnly?.visibility = View.VISIBLE

                layoutActionIconHolder?.visibility = View.GONE
                clCenterOnly?.visibility = View.GONE
                clLanguageAndTimeFormat?.visibility = View.VISIBLE
                clAutoDisplayScore?.visibility = View.GONE
                clDynamicAudioIncrease?.visibility = View.GONE
                clLanguage?.visibility = View.GONE
                clLiveSync?.visibility = View.GONE
                clScreenBrightness?.visibility = View.GONE
                clDayLight?.visibility = View.GONE
                clSyncHealthInformation.visibility = View.GONE
                clBluetooth.visibility = View.GONE
                clWatchFaces.visibility = View.GONE
                clGender.visibility = View.GONE
                clWeightHeight.visibility = View.GONE
                clWatchFaceShortcuts.visibility = View.GONE
                clChooseMapColor.visibility = View.GONE
                clChooseDynamicDisplay.visibility = View.GONE

                rgCenterDistance?.visibility = View.VISIBLE
                displayDistanceText.visibility = View.VISIBLE
                unitsAndCenterDistanceDivider.visibility = View.VISIBLE

                clStatusBar?.visibility = View.GONE
                clScoreDisplay?.visibility = View.GONE
                clActivityDisplay?.visibility = View.GONE
                clEqMode?.visibility = View.GONE

                chooseTheme.visibility = View.VISIBLE
                rlDark?.visibility = View.VISIBLE
                rlLight?.visibility = View.VISIBLE
                iconDark?.visibility = View.VISIBLE
                iconLight?.visibility = View.VISIBLE
            }
            // The ringer hides the play-sound block and all low-power controls. It shows the
            // scoring, timing, hazard, idle and language sections instead.
            DeviceSlug.ringer -> {
                rlPlayer?.setBackgroundResource(R.drawable.box_outline_12)
                rlRinger?.setBackgroundResource(R.drawable.box_fill_12)
                clPlayerGo?.setBackgroundResource(R.drawable.box_outline_12)
                rlPlayMaker?.setBackgroundResource(R.drawable.box_outline_12)
                rlPlayer2?.setBackgroundResource(R.drawable.box_outline_12)
                deviceText.setImageResource(R.drawable.ringer_text)
                ivPlayerText2?.setImageResource(R.drawable.player_plus_2_text)
                if (GlobalParams.courseDetailsModel.isDarkMode == 0 || GlobalParams.courseDetailsModel.isDarkMode == 2) {
                    tvPlayerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvRingerText?.setTextColor(ctx?.getColor(R.color.c_OD)!!)
                    tvPlayerGoText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvPlayMakerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)

                    ivPlayMaker?.setImageResource(R.drawable.path_plus)
                    ivPlayerPlus?.setImageResource(R.drawable.path_plus)
                    rlPlayerGo?.backgroundTintList = ctx?.getColorStateList(R.color.c_FF)
                    tvGo?.setTextColor(ctx?.getColor(R.color.c_OD)!!)

                }

                clPlaySoundBlock?.visibility = View.GONE
                clThemeAndLow?.visibility = View.VISIBLE
                lowPowerUpperDivider?.visibility = View.GONE
                rgLowPower?.visibility = View.GONE
                screenBAndLowPowerDivider.visibility = View.GONE
                lowPowerText.visibility = View.GONE

                // INVISIBLE rather than GONE keeps the divider's space in the layout while the
                // action-type controls are hidden.
                actionTypeUpperDivider?.visibility = View.INVISIBLE
                layoutActionIconHolder?.visibility = View.GONE
                chooseActionTypeText?.visibility = View.GONE
                rlActionButtonType?.visibility = View.GONE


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
                clAutoDisplayScore?.visibility = View.GONE
                clDynamicAudioIncrease?.visibility = View.GONE
                clLanguage?.visibility = View.GONE
                clLiveSync?.visibility = View.GONE
                clScreenBrightness?.visibility = View.GONE
                clDayLight?.visibility = View.GONE
                clSyncHealthInformation.visibility = View.GONE
                clBluetooth.visibility = View.GONE
                clWatchFaces.visibility = View.GONE
                clGender.visibility = View.GONE
                clWeightHeight.visibility = View.GONE
                clWatchFaceShortcuts.visibility = View.GONE
                clChooseMapColor.visibility = View.GONE
                clChooseDynamicDisplay.visibility = View.GONE

                rgCenterDistance?.visibility = View.VISIBLE
                displayDistanceText.visibility = View.VISIBLE
                unitsAndCenterDistanceDivider.visibility = View.VISIBLE

                clStatusBar?.visibility = View.GONE
                clScoreDisplay?.visibility = View.GONE
                clActivityDisplay?.visibility = View.GONE
                clEqMode?.visibility = View.GONE

                chooseTheme.visibility = View.VISIBLE
                rlDark?.visibility = View.VISIBLE
                rlLight?.visibility = View.VISIBLE
                iconDark?.visibility = View.VISIBLE
                iconLight?.visibility = View.VISIBLE

            }
            // player_go hides the whole theme-and-low-power block. It shows the action-type
            // chooser with a label chosen by actionButton.
            DeviceSlug.player_go -> {
                clPlayerGo?.setBackgroundResource(R.drawable.box_fill_12)
                rlRinger?.setBackgroundResource(R.drawable.box_outline_12)
                rlPlayer?.setBackgroundResource(R.drawable.box_outline_12)
                rlPlayMaker?.setBackgroundResource(R.drawable.box_outline_12)
                rlPlayer2?.setBackgroundResource(R.drawable.box_outline_12)
                deviceText.setImageResource(R.drawable.player_go_text)
                ivPlayerText2?.setImageResource(R.drawable.player_plus_2_text)
                if (GlobalParams.courseDetailsModel.isDarkMode == 0 || GlobalParams.courseDetailsModel.isDarkMode == 2) {
                    tvPlayerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvRingerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvPlayerGoText?.setTextColor(ctx?.getColor(R.color.c_OD)!!)
                    tvPlayMakerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)

                    ivPlayMaker?.setImageResource(R.drawable.path_plus)
                    ivPlayerPlus?.setImageResource(R.drawable.path_plus)
                    rlPlayerGo?.backgroundTintList = ctx?.getColorStateList(R.color.c_OD)
                    tvGo?.setTextColor(ctx?.getColor(R.color.c_FF)!!)

                }

                // Falls back to a literal English label when the language model lacks the entry.
                findPlayerPlus.text = GlobalParams.languageModel?.find_your_playerGo ?:
                        "Find Your Player Go"

                clShotTracking?.visibility = View.GONE
                clChooseYourScoring?.visibility = View.GONE
                clTimeChange?.visibility = View.GONE
                clHazard?.visibility = View.GONE
                clIdleMode?.visibility = View.GONE
                layoutActionIconHolder?.visibility = View.GONE
                clPlaySoundBlock?.visibility = View.VISIBLE
                clThemeAndLow?.visibility = View.GONE

                actionTypeUpperDivider?.visibility = View.VISIBLE
                chooseActionTypeText?.visibility = View.VISIBLE

                // Only 1 and 2 set a label. For any other actionButton value, the chooser keeps
                // the text from the previous selection.
                when (selectedDevice.actionButton) {
                    1 -> {
                        chooseActionTypeText?.text = GlobalParams.languageModel?.choose_audible ?:
                                getString(R.string.choose_audible)
                    }
                    2 -> {
                        chooseActionTypeText?.text = GlobalParams.languageModel?.choose_celebration ?:
                                getString(R.string.choose_celebration)
                    }
                }

                rlActionButtonType?.visibility = View.VISIBLE
                clUnitsAndCenterDistanceOnly?.visibility = View.GONE
                clCenterOnly?.visibility = View.GONE
                clLanguageAndTimeFormat?.visibility = View.GONE
                clAutoDisplayScore?.visibility = View.GONE
                clDynamicAudioIncrease?.visibility = View.GONE
                clLanguage?.visibility = View.GONE
                clLiveSync?.visibility = View.GONE
                clScreenBrightness?.visibility = View.GONE
                clDayLight?.visibility = View.GONE
                clSyncHealthInformation.visibility = View.GONE
                clBluetooth.visibility = View.GONE
                clWatchFaces.visibility = View.GONE
                clGender.visibility = View.GONE
                clWeightHeight.visibility = View.GONE
                clWatchFaceShortcuts.visibility = View.GONE
                clChooseMapColor.visibility = View.GONE
                clChooseDynamicDisplay.visibility = View.GONE

                rgCenterDistance?.visibility = View.VISIBLE
                displayDistanceText.visibility = View.VISIBLE
                unitsAndCenterDistanceDivider.visibility = View.VISIBLE

                clRoundTimer?.visibility = View.GONE
                clStatusBar?.visibility = View.GONE
                clScoreDisplay?.visibility = View.GONE
                clActivityDisplay?.visibility = View.GONE
                clEqMode?.visibility = View.GONE

                chooseTheme.visibility = View.VISIBLE
                rlDark?.visibility = View.VISIBLE
                rlLight?.visibility = View.VISIBLE
                iconDark?.visibility = View.VISIBLE
                iconLight?.visibility = View.VISIBLE

            }
            // playmaker_plus shows the watch faces, profile (gender, weight/height) and display
            // sections. It hides the theme chooser and distance controls.
            DeviceSlug.playmaker_plus -> {
                clPlayerGo?.setBackgroundResource(R.drawable.box_outline_12)
                rlRinger?.setBackgroundResource(R.drawable.box_outline_12)
                rlPlayer?.setBackgroundResource(R.drawable.box_outline_12)
                rlPlayMaker?.setBackgroundResource(R.drawable.box_fill_12)
                deviceText.setImageResource(R.drawable.player_go_text)
                rlPlayer2?.setBackgroundResource(R.drawable.box_outline_12)
                // This replaces the image set two lines above, so player_plus_text is the one
                // shown.
                deviceText.setImageResource(R.drawable.player_plus_text)
                ivPlayerText2?.setImageResource(R.drawable.player_plus_2_text)
                if (GlobalParams.courseDetailsModel.isDarkMode == 0 || GlobalParams.courseDetailsModel.isDarkMode == 2) {
                    tvPlayerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvRingerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvPlayerGoText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvPlayMakerText?.setTextColor(ctx?.getColor(R.color.c_OD)!!)

                    ivPlayMaker?.setImageResource(R.drawable.path_plus_black)
                    ivPlayerPlus?.setImageResource(R.drawable.path_plus)
                    rlPlayerGo?.backgroundTintList = ctx?.getColorStateList(R.color.c_OD)
                    tvGo?.setTextColor(ctx?.getColor(R.color.c_FF)!!)

                }

                // The action icon holder is made visible only in this branch. Every other branch
                // hides it.
                layoutActionIconHolder?.visibility = View.VISIBLE
                clPlaySoundBlock?.visibility = View.GONE
                clThemeAndLow?.visibility = View.VISIBLE

                clUnitsAndCenterDistanceOnly?.visibility = View.VISIBLE
                clCenterOnly?.visibility = View.GONE
                clLanguageAndTimeFormat?.visibility = View.VISIBLE
                clLanguage?.visibility = View.VISIBLE
                clScreenBrightness?.visibility = View.VISIBLE
                clDayLight?.visibility = View.VISIBLE
                clLiveSync?.visibility = View.GONE
                clSyncHealthInformation.visibility = View.GONE
                clBluetooth.visibility = View.GONE
                clWatchFaces.visibility = View.VISIBLE
                clGender.visibility = View.VISIBLE
                clWeightHeight.visibility = View.VISIBLE

                rlLanguageSpinner?.visibility = View.GONE
                chooseLanguageText.visibility = View.GONE
                chooseYourTimeUpperDivider.visibility = View.GONE

                lowPowerText.visibility = View.GONE
                rgLowPower?.visibility = View.GONE
                // INVISIBLE keeps the divider's height so the sections around it do not shift.
                screenBAndLowPowerDivider.visibility = View.INVISIBLE

                clShotTracking?.visibility = View.GONE
                clChooseYourScoring?.visibility = View.GONE
                clTimeChange?.visibility = View.GONE
                clIdleMode?.visibility = View.GONE
                clHazard?.visibility = View.GONE

                actionTypeUpperDivider?.visibility = View.INVISIBLE
                chooseActionTypeText?.visibility = View.GONE
                rlActionButtonType?.visibility = View.GONE

                clRoundTimer?.visibility = View.GONE
                clWatchFaceShortcuts.visibility = View.GONE
                clChooseMapColor.visibility = View.GONE
                clChooseDynamicDisplay.visibility = View.GONE

                lowPowerUpperDivider?.visibility = View.GONE
                rgCenterDistance?.visibility = View.GONE
                displayDistanceText.visibility = View.GONE
                unitsAndCenterDistanceDivider.visibility = View.INVISIBLE
                clStatusBar?.visibility = View.GONE
                clScoreDisplay?.visibility = View.GONE
                clActivityDisplay?.visibility = View.GONE

                chooseTheme.visibility = View.GONE
                rlDark?.visibility = View.GONE
                rlLight?.visibility = View.GONE
                iconDark?.visibility = View.GONE
                iconLight?.visibility = View.GONE


                // The list is rebuilt from the current watchFacesStyle of mPlayMakerDevice on each
                // selection. A new adapter is created each time, so older adapters are dropped.
                val utils: MyUtils = MyUtils()
                val watchFacesItemListInner =
                    utils.getWatchFaceItemList(
                        GlobalParams.mPlayMakerDevice?.watchFacesStyle)
                // Clearing first means repeated selections replace the entries instead of
                // appending duplicates.
                watchFacesList.clear()
                watchFacesList.addAll(watchFacesItemListInner)
                // Mark the chosen watch face as selected and send it to the device
                this.adapterWatchFace =
                    AdapterWatchFace(watchFacesList) { selectedValue ->
                        watchFacesList.forEach { item ->
                            println("executed----")
                            // After a click, exactly the items whose value equals selectedValue
                            // are marked. If nothing matches, every item ends up unselected.
                            item.selected = selectedValue == item.value
                        }
                        // A full refresh is used because any number of items may have changed
                        // their selected flag.
                        this.adapterWatchFace?.notifyDataSetChanged()
                        // The change is reported under the key "playmaker_watchFacesStyle" after
                        // the list has been redrawn.
                        onDeviceSettingsChangeToReact("playmaker_watchFacesStyle", selectedValue)
                    }
                // Attaching the new adapter replaces the one set by an earlier playmaker_plus
                // selection.
                this.recViewWatchFaces?.adapter = this.adapterWatchFace

                clEqMode?.visibility = View.GONE
            }
            // player_p2 keeps the play-sound and low-power controls and adds auto score display
            // and dynamic audio. Its action-type controls depend on actionButton.
            DeviceSlug.player_p2 -> {
                rlPlayer2?.setBackgroundResource(R.drawable.box_fill_12)
                rlPlayer?.setBackgroundResource(R.drawable.box_outline_12)
                rlRinger?.setBackgroundResource(R.drawable.box_outline_12)
                rlPlayMaker?.setBackgroundResource(R.drawable.box_outline_12)
                clPlayerGo?.setBackgroundResource(R.drawable.box_outline_12)
                deviceText.setImageResource(R.drawable.player_plus_2_text)
                // Only this branch uses the black variant for the second tile's image. All other
                // branches reset it to player_plus_2_text.
                ivPlayerText2?.setImageResource(R.drawable.player_plus_2_text_black)
                if (GlobalParams.courseDetailsModel.isDarkMode == 0 || GlobalParams.courseDetailsModel.isDarkMode == 2) {
                    tvPlayerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvRingerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvPlayerGoText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)
                    tvPlayMakerText?.setTextColor(ctx?.getColor(R.color.c_FF)!!)

                    ivPlayMaker?.setImageResource(R.drawable.path_plus)
                    ivPlayerPlus?.setImageResource(R.drawable.path_plus)
                    rlPlayerGo?.backgroundTintList = ctx?.getColorStateList(R.color.c_FF)
                    tvGo?.setTextColor(ctx?.getColor(R.color.c_OD)!!)

                }

                // Same as player_p: with no language model this sets null, which shows as empty
                // text.
                findPlayerPlus.text = GlobalParams.languageModel?.find_your_player

                clShotTracking?.visibility = View.GONE
                clChooseYourScoring?.visibility = View.GONE
                clTimeChange?.visibility = View.GONE
                clHazard?.visibility = View.GONE
                clIdleMode?.visibility = View.GONE
                chooseYourTimeUpperDivider.visibility = View.GONE
                rlLanguageSpinner?.visibility = View.GONE
                chooseLanguageText.visibility = View.GONE

                // These two sections are set VISIBLE again further down in this branch. The later
                // assignment is what takes effect.
                clUnitsAndCenterDistanceOnly?.visibility = View.GONE
                clCenterOnly?.visibility = View.GONE
                clLanguageAndTimeFormat?.visibility = View.GONE
                clLanguage?.visibility = View.GONE
                clLiveSync?.visibility = View.GONE
                clSyncHealthInformation.visibility = View.GONE
                clBluetooth.visibility = View.GONE
                clWatchFaces.visibility = View.GONE
                clWatchFaceShortcuts.visibility = View.GONE
                clChooseMapColor.visibility = View.GONE
                clChooseDynamicDisplay.visibility = View.GONE

                clRoundTimer?.visibility = View.GONE
                clActivityDisplay?.visibility = View.GONE
                clStatusBar?.visibility = View.GONE
                clScoreDisplay?.visibility = View.GONE

                clPlaySoundBlock?.visibility = View.VISIBLE
                clThemeAndLow?.visibility = View.VISIBLE
                lowPowerUpperDivider?.visibility = View.VISIBLE
                rgLowPower?.visibility = View.VISIBLE
                lowPowerText.visibility = View.VISIBLE

                // The action-type controls appear only when actionButton is 9. Every other value
                // hides them.
                when (selectedDevice.actionButton) {
                    9 -> {
                        actionTypeUpperDivider?.visibility = View.VISIBLE
                        chooseActionTypeText?.visibility = View.VISIBLE
                        rlActionButtonType?.visibility = View.VISIBLE
                    }
                    else -> {
                        actionTypeUpperDivider?.visibility = View.INVISIBLE
                        chooseActionTypeText?.visibility = View.GONE
                        rlActionButtonType?.visibility = View.GONE
                    }
                }

                // The label is written even when the controls are hidden, so it is already correct
                // if they appear.
                chooseActionTypeText?.text = GlobalParams.languageModel?.announcement_type ?:
                        getString(R.string.announcement_types)

                // This overrides the GONE set earlier in this branch for these two sections.
                clUnitsAndCenterDistanceOnly?.visibility = View.VISIBLE
                clLanguageAndTimeFormat?.visibility = View.VISIBLE
                clAutoDisplayScore?.visibility = View.VISIBLE
                clDynamicAudioIncrease?.visibility = View.VISIBLE
                clEqMode?.visibility = View.GONE

                layoutActionIconHolder?.visibility = View.GONE

            }
            else -> {}
        }
    }
}
