/*
 * Holds device records as plain data classes with no behaviour beyond the generated equals,
 * hashCode, toString and copy. The outer model wraps a mutable list of Device entries, and each
 * Device mixes read-only values with var settings that callers can change in place.
 */
package com.jalsano.data

import java.util.ArrayList

/**
 * The devices list has no default, so it must always be passed in. Adding or removing entries
 * after construction changes this model's equality.
 */
data class DeviceDetailsModel(
    val devices: ArrayList<Device>
) {
    /**
     * Every parameter has a default, so Device() builds a complete record. Nullable Int settings
     * default to null, except scoredisplay and dynamic_audio at 0 and dynamic_volume at 2.
     * Changing any var changes hashCode, so a Device used as a hash key can become unreachable.
     */
    data class Device(
        val _id: String = "",
        var actionButton: Int? = null,
        var androidSerialNumber: String? = null,
        val androidVoice: String = "",
        var announcementType: Int? = null,
        val bluetoothDeviceName: List<String>? = null,
        var brightness: Int = 0,
        var centerDistance: Int? = null,
        val connected: Boolean = false,
        var courseUpdate: Boolean = false,
        val deviceName: String = "",
        var firmwareUpdate: Boolean = false,
        var firmwareVersion: String = "",
        var hazards: Int? = null,
        var idleMode: Int? = null,
        val image: String = "",
        val iosSerialNumber: String = "",
        val iosVoice: String = "",
        var language: Int? = null,
        var lowPowerMode: Int? = null,
        val osVersion: String = "",
        val peripheralName: String = "",
        var scoringMode: Int? = null,
        var screenBrightness: Int? = null,
        val serialNumber: String = "",
        var shotTrackingMode: Int? = null,
        val slug: String? = null,
        val subTitle: String = "",
        var theme: Int? = null,
        var timeChange: Int? = null,
        var timeFormat: Int? = null,
        var timeMode: Int? = null,
        var timeZone: Int? = null,
        val title: String? = null,
        var units: Int? = null,
        var battery: Int = 0,
        var deviceUnit: String = "yards",
        var isPlayingSound: Boolean = false,
        var soundName: String? = null,
        var scoredisplay: Int? = 0,
        var dynamic_audio: Int? = 0,
        var dynamic_volume: Int? = 2,
        var bluetooth: Int? = null,
        var shortcuts: Int? = null,
        var displayedTime: Int? = null,
        var watchFacesStyle: Int? = null,
        var mapColor: Int? = null,
        var centerOnly: Int? = null,
        var dynamicDisplay: Int? = null,
        var activityUnits: Int? = null,
        var activityDisplay: Int? = null,
        var clubSuggestions: Int? = null,
        var live_sync: Int = 0,
        var daylight: Int = 0,
        var height: Int = 0,
        var weight: Int = 0,
        var gender: Int = 0
    )
}
