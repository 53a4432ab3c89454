package com.jalsano.ui

import android.bluetooth.BluetoothGatt

import kotlinx.coroutines.delay

internal suspend fun prepareRegisterWriteForPlayerPlus2(
    mActivity: CourseMapActivity,
    gatt: BluetoothGatt
) {
    // Stop the running write jobs before switching the device mode.
    mActivity.holeWriteJob2?.cancel()
    mActivity.writeDistanceJob2?.cancel()
    mActivity.writeAvgScoreJob2?.cancel()
    // Same order for the second device, using its own jobs, flag and writer.
    mActivity.settingsWriting2 = true
    delay(20)
    mActivity.playerPlusBleWrite2?.changeDeviceMode(gatt, 1)
}
