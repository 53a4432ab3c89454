/*
 * Applies one dropdown choice in two passes. The first pass goes by the item's type: it writes the
 * item's label to the matching view and its value to the fragment's selected device. The second
 * pass goes by the item's slug and stores that device in the matching GlobalParams slot. Player Go
 * action button changes also rebuild the action type list and reset the announcement type. After a
 * short suspend, every call sends the choice to React Native as an onNativeAction event.
 */
package com.jalsano.ui.fragments.tournament

import com.jalsano.R
import com.jalsano.data.DeviceSlug
import com.jalsano.data.DropdownItemDataModel
import com.jalsano.data.GlobalParams
import com.jalsano.utils.MyTtsUtils
import com.jalsano.utils.StringUtils
import com.facebook.react.bridge.Arguments
import io.invertase.firebase.common.SharedUtils
import kotlinx.coroutines.delay

/** Applies a changed device setting to the fragment and reports it to React Native. */
internal class TournamentDevicesFragmentSettingChangeAction(
    private val item: DropdownItemDataModel,
    private val fragment: TournamentDevicesFragment,
) {
    suspend fun run() {
        when (item.type) {
            "language" -> {
                fragment.tvLanguage?.text = item.name
                fragment.selectedDevice?.language = item.value
                // Only this branch passes the language to TTS setup. The !! throws when no device
                // is selected.
                MyTtsUtils.setUpTTsLanguage(fragment.selectedDevice?.language!!)
            }

            "announcementType" -> {
                fragment.tvActionButtonType?.text = item.name
                fragment.selectedDevice?.announcementType = item.value
            }

            "playmaker_language" -> {
                fragment.tvLanguagePlaymaker?.text = item.name
                // Playmaker language writes the device language without any TTS setup.
                fragment.selectedDevice?.language = item.value
            }

            "actionButton" -> {
                fragment.tvActionButton?.text = item.name
                fragment.selectedDevice?.actionButton = item.value
            }

            // RINGER
            "ringer_actionButton" -> {
                fragment.tvActionButton?.text = item.name
                fragment.selectedDevice?.actionButton = item.value
            }

            "ringer_language" -> {
                fragment.tvLanguage?.text = item.name
                fragment.selectedDevice?.language = item.value
            }

            "playmaker_actionButton" -> {
                fragment.tvActionButton?.text = item.name
                fragment.selectedDevice?.actionButton = item.value
                if (item.icon != null) {
                    // The icon value is converted to an Int and used as the image resource id.
                    val resourceId = item.icon?.toInt()
                    fragment.imgChooseAcBtn?.setImageResource(resourceId!!)
                }
            }

        }

        // Types with no match above change nothing, but the slug pass and the event still run for
        // them.
        when (item.slug) {
            DeviceSlug.player_p -> {
                GlobalParams.mPlayerPlusDevice = fragment.selectedDevice
                fragment.chooseActionTypeText?.text = GlobalParams.languageModel?.choose_action_button
            }

            DeviceSlug.ringer -> {
                GlobalParams.mRingerDevice = fragment.selectedDevice
                fragment.chooseActionTypeText?.text = GlobalParams.languageModel?.choose_action_button
            }

            DeviceSlug.player_go -> {
                if (item.type == "actionButton") {
                    fragment.actionTypeList.clear()
                    fragment.selectedDevice?.let { device ->
                        StringUtils().getActionButtonTypeList(device)?.let { fragment.actionTypeList.addAll(it) }
                    }
                    // Value 1 picks the audible prompt and 2 the celebration prompt. Other values
                    // keep the previous prompt text.
                    when (item.value) {
                        1 -> fragment.chooseActionTypeText?.text =
                            GlobalParams.languageModel?.choose_audible ?: fragment.getString(
                                R.string.choose_audible
                            )

                        2 -> fragment.chooseActionTypeText?.text =
                            GlobalParams.languageModel?.choose_celebration ?: fragment.getString(
                                R.string.choose_celebration
                            )
                    }
                    // Resetting to 0 makes the let below run whenever a device is selected. That
                    // let marks the first list entry with value 0 as selected and shows its name.
                    fragment.selectedDevice?.announcementType = 0

                    fragment.selectedDevice?.announcementType?.let { _ ->
                        fragment.actionTypeList.find { it.value == 0 }?.let { data ->
                            data.isSelected = true
                            fragment.tvActionButtonType?.text = data.name
                        }
                    }
                }
                // The device is stored here for every player_go item, not just action button
                // changes.
                GlobalParams.mPlayerGoDevice = fragment.selectedDevice
            }

            DeviceSlug.playmaker_plus -> {
                GlobalParams.mPlayMakerDevice = fragment.selectedDevice
            }

            else -> {}
        }
        delay(30)
        val writableMap = Arguments.createMap()
        // Event code 301 tags a setting change. The receiver gets the item type under action and
        // the item value under data.
        writableMap.putInt("event", 301)
        writableMap.putString("id", item.id)
        writableMap.putString("action", item.type)
        writableMap.putInt("data", item.value)
        SharedUtils.sendEvent(GlobalParams.reactContext, "onNativeAction", writableMap)
    }
}
