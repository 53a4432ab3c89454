/*
 * An extension on CombineCourseMapActivity that runs a fixed, timed series of BLE setup writes for
 * the given device. For player_p2 it first sets its hole-writing flag, cancels that device's
 * pending distance and hole jobs, and writes the two course names. Mode, notification, par,
 * total-hole and center-distance writes follow for every slug. It then writes the average score
 * for the device's slug and finally clears that slug's writing flags.
 */
package com.jalsano.ui

import android.bluetooth.BluetoothGatt

import com.jalsano.data.DeviceDetailsModel
import com.jalsano.data.DeviceSlug
import com.jalsano.data.GlobalParams

import kotlinx.coroutines.delay

// Sends the initial setup writes to the device; the delays space out consecutive BLE writes.
suspend fun CombineCourseMapActivity.bleWriteFirstTimeBody(
    device: DeviceDetailsModel.Device?,
    bluetoothGatt: BluetoothGatt?
) {
    when (deviceSlugOf(device?.slug)) {
        DeviceSlug.player_p -> {
            // The flag set here stays true for the whole sequence and is only reset in the last
            // when block.
            isHoleWriting = true
            writeDistanceJob?.cancel()
            holeWriteJob?.cancel()
        }

        DeviceSlug.player_p2 -> {
            isHoleWriting2 = true
            writeDistanceJob2?.cancel()
            holeWriteJob2?.cancel()
            bluetoothGatt?.let {
                playerPlusBleWrite2?.setActionButtonNotification(it)
                delay(50)
                // The course name is sent as two writes: s1 flagged true, then s2 flagged false,
                // with null parts sent as empty strings.
                playerPlusBleWrite2?.writeCourseName(
                    it, Pair(GlobalParams.courseDetailsModel.s1 ?: "", true)
                )
                delay(100)
                playerPlusBleWrite2?.writeCourseName(
                    it, Pair(GlobalParams.courseDetailsModel.s2 ?: "", false)
                )
                delay(100)
            }
        }

        else -> {

        }
    }
    // A null golfMode falls back to mode 2.
    bluetoothGatt?.let { playerPlusBleWrite?.changeDeviceMode(it, GlobalParams.courseDetailsModel.golfMode ?: 2) }
    delay(45)
    bluetoothGatt?.let { playerPlusBleWrite?.setHoleNotificationOn(it) }
    delay(50)
    bluetoothGatt?.let { playerPlusBleWrite?.setSinglePressNotification(it) }
    delay(50)
    delay(50)
    bluetoothGatt?.let { playerPlusBleWrite2?.setScoreSaveNotification(it) }
    delay(50)
    mPlayerPlus2BluetoothGatt?.let { playerPlusBleWrite2?.writePar(it, parData) }
    delay(90)
    bluetoothGatt?.let { playerPlusBleWrite?.writeTotalHole(it, 2) }
    delay(50)
    // The center distance is written only when both the stored device and the gatt are non-null; a
    // null centerDistance becomes 2.
    GlobalParams.mPlayerPlusDevice?.let {
        bluetoothGatt?.let { it1 ->
            playerPlusBleWrite?.writePlayerCenterDistanceOnly(
                it1, it.centerDistance ?: 2
            )
        }
    }
    delay(40)
    when (deviceSlugOf(device?.slug)) {
        DeviceSlug.player_p -> {
            writeAvgScore()
        }

        DeviceSlug.player_p2 -> {
            writeAvgScore2()
        }

        else -> {

        }
    }
    delay(180)
    // Only the flags of the matching slug are cleared, and any other slug changes no flags.
    when (deviceSlugOf(device?.slug)) {
        DeviceSlug.player_p -> {
            isDistanceWriting = false
            isHoleWriting = false
        }

        DeviceSlug.player_p2 -> {
            isDistanceWriting2 = false
            isHoleWriting2 = false
        }

        else -> {

        }
    }
}
