/*
 * Turns a picked height, in centimeters for metric or feet plus inches otherwise, into a label and
 * a stored device height, then reports it to React in inches.
 */
package com.jalsano.ui.fragments.main

import kotlin.math.roundToInt

class HeightChangeHandler(private val fragment: DevicesFragment) : (String?, String?) -> Unit {
    override fun invoke(selectedFirst: String?, selectedSecond: String?) {
        var finalHeight = 0

        if (fragment.isUnitInMeter) {
            fragment.tvHeight.text = selectedFirst
            fragment.selectedDevice?.height = selectedFirst?.toInt() ?: 0
        } else {
            // Inches
            finalHeight = ((selectedFirst?.toInt()?.times(12) ?: 0) + (selectedSecond?.toInt() ?: 0))
            fragment.tvHeight.text = "$selectedFirst' $selectedSecond''"
            fragment.selectedDevice?.height = finalHeight
        }

        // Both branches give inches: 180 cm is 180 / 2.54 = 70.87, rounded to 71; 5 ft 11 in was
        // already stored as 5 × 12 + 11 = 71.
        val valueHeight = if (fragment.isUnitInMeter) {
            // Metric system (Centimeters)
            ((fragment.selectedDevice?.height ?: 0) / 2.54).roundToInt()

        } else {
            // Imperial system (Inches)
            fragment.selectedDevice?.height ?: 0
        }

        // With no device selected, valueHeight falls back to 0 in both unit systems.
        fragment.onDeviceSettingsChangeToReact("playmaker_height", valueHeight)
    }
}
