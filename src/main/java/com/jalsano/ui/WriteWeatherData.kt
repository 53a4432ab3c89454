/*
 * Forwards the raw weather bytes unchanged, together with the activity's PlayMaker GATT.
 */
package com.jalsano.ui

import com.jalsano.ble.PlayMakerBleReadNWrite

/**
 * Write weather data
 *
 */
fun CourseMapActivity.writeWeatherData(value: ByteArray) {
    PlayMakerBleReadNWrite.writePlaymakerWeatherData(value, mPlayMakerBluetoothGatt)
}
