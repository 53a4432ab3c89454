package com.jalsano.ui

import android.bluetooth.BluetoothGatt

import kotlinx.coroutines.delay

internal suspend fun prepareRegisterWriteForSpeaker(
    mActivity: CourseMapActivity,
    gatt: BluetoothGatt
) {
    // Stop the running write jobs before switching the device mode.
    mActivity.holeWriteJob?.cancel()
    mActivity.writeDistanceJob?.cancel()
    mActivity.writeAvgScoreJob?.cancel()
    // The flag is set before the 20 ms pause, so it is already true when mode 1 is sent.
    mActivity.settingsWriting = true
    delay(20)
    mActivity.playerPlusBleWrite?.changeDeviceMode(gatt, 1)
}
