package com.jalsano.utils

import com.jalsano.data.DeviceDetailsModel
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Calendar

/** The settings that the device fragments read back from a Ringer or PlayMaker are the ones the app wrote. */
class DeviceSettingsBytesTest {

    @Test
    fun ringerSettingsReadBackAsWritten() {
        val written = DeviceDetailsModel.Device(screenBrightness = 3, theme = 1, actionButton = 5, units = 0, language = 9,
            idleMode = 1, timeFormat = 0, timeChange = 1, scoringMode = 2, shotTrackingMode = 1, centerDistance = 3, hazards = 1)

        assertEquals(written, written.getByteArray().extractRingerSettings())
    }

    @Test
    fun playMakerSettingsReadBackAsWritten() {
        val written = DeviceDetailsModel.Device(daylight = 1, language = 2, screenBrightness = 3, bluetooth = 1, shortcuts = 4,
            displayedTime = 1, watchFacesStyle = 5, actionButton = 2, mapColor = 6, units = 1, centerDistance = 0,
            dynamicDisplay = 1, activityUnits = 0, weight = 300, height = 180, gender = 1, activityDisplay = 1)

        // theme has no byte of its own: it reads byte 0 with daylight
        assertEquals(written.copy(theme = 1), written.getByteArrayForPlayMaker().extractPlaymakerSettings())
    }

    @Test
    fun currentTimeForTheDevicesCarriesTheYearLowByteFirst() {
        val bytes = StringUtils().getByteArrayDateTime()

        val year = (bytes[0].toInt() and 0xFF) or ((bytes[1].toInt() and 0xFF) shl 8)
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), year)
    }
}
