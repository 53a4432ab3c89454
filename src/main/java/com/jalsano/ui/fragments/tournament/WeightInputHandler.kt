/*
 * Stores a weight typed in a dialog on the selected device and reports it under playmaker_weight,
 * converted to pounds in metric mode.
 */
package com.jalsano.ui.fragments.tournament

import kotlin.math.roundToInt

/**
 * Helpers for [TournamentDevicesFragment]:
 * numeric input dialogs for height/weight.
 */

internal class WeightInputHandler(private val owner: TournamentDevicesFragment) : (String?, String?) -> Unit {
    override fun invoke(first: String?, second: String?) {
        owner.tvWeight.setText(first)
        owner.selectedDevice?.weight = first?.toInt() ?: 0

        // Metric input is multiplied by 2.20462, e.g. 80 gives 176.37, which rounds to 176;
        // otherwise the stored value is sent unchanged.
        val weightToSend = if (owner.isUnitInMeter) {
            ((first?.toInt() ?: 0) * 2.20462).roundToInt()
        } else {
            owner.selectedDevice?.weight ?: 0
        }
        owner.onDeviceSettingsChangeToReact(
            "playmaker_weight",
            weightToSend
        )
    }
}
