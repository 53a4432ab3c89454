package com.jalsano.ui.fragments.main

import android.widget.SeekBar
import com.jalsano.data.DeviceDetailsModel

class ScreenBrightnessSeekListener(private val fragment: DevicesFragment) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            // Snaps user drags down to a multiple of 10, e.g. 47 becomes 40.
            val roundedProgress = (progress / 10) * 10 // Rounds down to a multiple of 10
            seekBar?.progress = roundedProgress
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    /**
     * The value is sent only when the touch ends, not on every step. Nothing is sent if no device is
     * selected.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        fragment.selectedDevice?.screenBrightness = seekBar?.progress
        val brightness = fragment.selectedDevice?.screenBrightness ?: return
        fragment.onDeviceSettingsChangeToReact("playmaker_screenBrightness", brightness)
    }
}
