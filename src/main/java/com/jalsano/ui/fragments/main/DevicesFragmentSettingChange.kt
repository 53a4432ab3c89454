/*
 * Applies a dropdown choice to the selected device and its labels, stores the device in the
 * matching global slot, then reports the choice to the React Native side. The first branch, on the
 * item's type, updates a label and one device field. The second branch, on the item's slug,
 * decides which global reference receives selectedDevice and what heading the action-type text
 * shows. Both branches work on the fragment's shared selectedDevice, so each global slot points at
 * that same object.
 */
package com.jalsano.ui.fragments.main

import android.view.View
import com.jalsano.R
import com.jalsano.data.DropdownItemDataModel
import com.jalsano.data.DeviceSlug
import com.jalsano.data.GlobalParams
import com.jalsano.utils.MyTtsUtils
import com.jalsano.utils.StringUtils
import com.facebook.react.bridge.Arguments
import io.invertase.firebase.common.SharedUtils
import kotlinx.coroutines.delay

suspend fun DevicesFragment.onSettingChange(item: DropdownItemDataModel) {
    when (item.type) {
        "language" -> {
            tvLanguage?.text = item.name
            selectedDevice?.language = item.value
            // The !! throws if no device is selected, after the label has already changed. The
            // other branches skip the device update through ?. instead.
            MyTtsUtils.setUpTTsLanguage(selectedDevice?.language!!)
        }
        "announcementType" -> {
            tvActionButtonType?.text = item.name
            selectedDevice?.announcementType = item.value
        }
        "playmaker_language" -> {
            tvLanguagePlaymaker?.text = item.name
            selectedDevice?.language = item.value
        }
        "actionButton" -> {
            tvActionButton?.text = item.name
            selectedDevice?.actionButton = item.value
            // valueOf throws if the slug string is not a DeviceSlug name, and !! throws when no
            // device is selected.
            if (DeviceSlug.valueOf(selectedDevice?.slug!!) == DeviceSlug.player_p2) {
                // Value 9 shows the announcement-type row. Any other value hides it, keeping the
                // divider's space (INVISIBLE) but collapsing the text and row (GONE).
                if (item.value == 9) {
                    actionTypeUpperDivider?.visibility = View.VISIBLE
                    chooseActionTypeText?.visibility = View.VISIBLE
                    chooseActionTypeText?.text = GlobalParams.languageModel?.announcement_type ?: getString(
                        R.string.announcement_types)
                    rlActionButtonType?.visibility = View.VISIBLE
                } else {
                    actionTypeUpperDivider?.visibility = View.INVISIBLE
                    chooseActionTypeText?.visibility = View.GONE
                    chooseActionTypeText?.text = GlobalParams.languageModel?.announcement_type ?: getString(
                        R.string.announcement_types)
                    rlActionButtonType?.visibility = View.GONE
                }
            }
        }
        "ringer_actionButton" -> {
            tvActionButton?.text = item.name
            selectedDevice?.actionButton = item.value
        }
        "ringer_language" -> {
            tvLanguage?.text = item.name
            selectedDevice?.language = item.value
        }
        "playmaker_actionButton" -> {
            tvActionButton?.text = item.name
            selectedDevice?.actionButton = item.value
            item.icon?.let { imgChooseAcBtn?.setImageResource(it) }
        }
    }

    // The item's slug, not the device's, picks this branch, and slugs without a case leave the
    // globals unchanged. For player_p2 this overwrites the heading set above, and a null
    // languageModel makes that text null.
    when (item.slug) {
        DeviceSlug.player_p -> {
            GlobalParams.mPlayerPlusDevice = selectedDevice
            chooseActionTypeText?.text = GlobalParams.languageModel?.choose_action_button
        }
        DeviceSlug.player_p2 -> {
            GlobalParams.mPlayerPlus2Device = selectedDevice
            chooseActionTypeText?.text = GlobalParams.languageModel?.announcement_type
        }
        DeviceSlug.ringer -> {
            GlobalParams.mRingerDevice = selectedDevice
            chooseActionTypeText?.text = GlobalParams.languageModel?.choose_action_button
        }

        DeviceSlug.player_go -> {
            if (item.type == "actionButton") {
                actionTypeList.clear()
                // Rebuilds the choices for the new action button. A null result from
                // getActionButtonTypeList leaves the list empty.
                selectedDevice?.let { actionTypeList.addAll(StringUtils().getActionButtonTypeList(it) ?: arrayListOf()) }
                // Only values 1 and 2 change the heading. Other values keep the previous text.
                if (item.value == 1) {
                    chooseActionTypeText?.text = GlobalParams.languageModel?.choose_audible ?: getString(
                        R.string.choose_audible)
                } else if (item.value == 2) {
                    chooseActionTypeText?.text = GlobalParams.languageModel?.choose_celebration ?: getString(
                        R.string.choose_celebration)
                }
                selectedDevice?.announcementType = 0
                // Because the type was just reset to 0, this passes whenever a device is selected.
                // The list entry with value 0, if there is one, is then marked selected and shown.
                if (selectedDevice?.announcementType != null) {
                    val model = actionTypeList.find { it.value == 0 }
                    model?.apply {
                        this.isSelected = true
                        tvActionButtonType?.text = model.name
                    }
                }
            }
            GlobalParams.mPlayerGoDevice = selectedDevice
        }

        DeviceSlug.playmaker_plus -> GlobalParams.mPlayMakerDevice = selectedDevice
        else -> {}
    }

    delay(30)
    // Sends event 301 named onNativeAction through the React context held in GlobalParams. It
    // carries the item's id, its type as the action and its value as data.
    val params = Arguments.createMap().apply {
        putInt("event", 301)
        putString("id", item.id)
        putString("action", item.type)
        putInt("data", item.value)
    }
    SharedUtils.sendEvent(GlobalParams.reactContext, "onNativeAction", params)
}
