/*
 * Turns the one or two strings from a height dialog into the selected device's height and reports
 * it under playmaker_height, sent as inches in both unit modes.
 */
package com.jalsano.ui.fragments.tournament

import kotlin.math.roundToInt

/**
 * Helpers for [TournamentDevicesFragment]:
 * numeric input dialogs for height/weight.
 */

internal class HeightInputHandler(private val owner: TournamentDevicesFragment) : (String?, String?) -> Unit {
    override fun invoke(first: String?, second: String?) {
        if (owner.isUnitInMeter) {
            owner.tvHeight.setText(first)
            owner.selectedDevice?.height = first?.toInt() ?: 0
        } else {
            // Feet and inches combine into total inches, e.g. 5 and 10 give 5*12+10 = 70.
            val totalInInch = (first?.toInt() ?: 0) * 12 + (second?.toInt() ?: 0)
            val format = "${first}' ${second}''"
            owner.tvHeight.setText(format)
            owner.selectedDevice?.height = totalInInch
        }

        // Metric heights are divided by 2.54, e.g. 180 gives 70.87, which rounds to 71.
        val heightToSend = if (owner.isUnitInMeter) {
            ((owner.selectedDevice?.height ?: 0) / 2.54).roundToInt()
        } else {
            owner.selectedDevice?.height ?: 0
        }
        owner.onDeviceSettingsChangeToReact(
            "playmaker_height",
            heightToSend
        )
    }
}
