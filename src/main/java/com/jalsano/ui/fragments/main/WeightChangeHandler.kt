/*
 * Shows and stores the picked weight, then reports it to React in pounds.
 */
package com.jalsano.ui.fragments.main

import kotlin.math.roundToInt

class WeightChangeHandler(private val fragment: DevicesFragment) : (String?, String?) -> Unit {
    override fun invoke(selectedFirst: String?, selectedSecond: String?) {
        fragment.tvWeight.text = selectedFirst

        fragment.selectedDevice?.weight = selectedFirst?.toInt() ?: 0

        // Kilograms become pounds, e.g. 70 × 2.20462 = 154.32, rounded to 154; in imperial, the
        // picked value is used when no device is selected.
        val valueWeight = if (fragment.isUnitInMeter) {
            // Metric system (kilograms)
            ((selectedFirst?.toInt() ?: 0) * 2.20462).roundToInt()

        } else {
            // Imperial system (pounds)
            fragment.selectedDevice?.weight ?: (selectedFirst?.toInt() ?: 0)
        }

        fragment.onDeviceSettingsChangeToReact("playmaker_weight", valueWeight!!)
    }
}
