/*
 * Runs a fixed sequence of BLE writes to one device through playerPlusBleWrite and
 * playerPlusBleWrite2, with short delays between steps. The slug picks per-device state. For
 * player_p or player_p2 it first raises that device's hole-writing flag and cancels its distance
 * and hole jobs, and later writes its average score. After the last delay it clears that device's
 * distance and hole writing flags. Mode, notification, total-hole, center-distance and unit writes
 * run for every slug.
 */
package com.jalsano.ui

import android.bluetooth.BluetoothGatt
import com.jalsano.data.DeviceDetailsModel
import com.jalsano.data.DeviceSlug
import com.jalsano.data.GlobalParams
import kotlinx.coroutines.delay

// Sends the initial setup writes to the device, pausing between consecutive BLE writes.
suspend fun TournamentMapActivity.bleWriteFirstTimeBody(
    device: DeviceDetailsModel.Device?,
    gatt: BluetoothGatt?
) {
    // Stays empty when device or its slug is null or empty.
    var slug = ""
    if (!device?.slug.isNullOrEmpty()) {
        slug = device?.slug!!
    }
    // A slug that names no DeviceSlug constant, including when device or its slug is null or
    // empty, matches no slug branch.
    when (deviceSlugOf(slug)) {
        DeviceSlug.player_p -> {
            isHoleWriting = true
            writeDistanceJob?.cancel()
            holeWriteJob?.cancel()
        }
        DeviceSlug.player_p2 -> {
            isHoleWriting2 = true
            writeDistanceJob2?.cancel()
            holeWriteJob2?.cancel()
            gatt?.let {
                playerPlusBleWrite2?.setActionButtonNotification(it)
                delay(50)
            }
        }
        else -> {}
    }

    gatt?.let {
        // A null golfMode is sent as mode 2.
        playerPlusBleWrite?.changeDeviceMode(
            it,
            GlobalParams.courseDetailsModel.golfMode ?: 2
        )
    }
    delay(45)
    gatt?.let { playerPlusBleWrite?.setHoleNotificationOn(it) }
    delay(50)
    gatt?.let {
        playerPlusBleWrite?.setSinglePressNotification(it)
    }

    delay(50)
    gatt?.let {
        playerPlusBleWrite2?.setScoreSaveNotification(it)
    }

    delay(50)

    // Hole range picks the value, for example start 0 and last 18 gives 1, start 0 and last 9
    // gives 0, start 9 and last 18 gives 2, and any other start gives 1.
    gatt?.let {
        when {
            holeLast > 9 && holeStart == 0 -> playerPlusBleWrite?.writeTotalHole(
                it,
                1
            )
            holeLast < 10 && holeStart == 0 -> playerPlusBleWrite?.writeTotalHole(
                it,
                0
            )
            holeStart == 9 && holeLast > 9 -> playerPlusBleWrite?.writeTotalHole(
                it,
                2
            )
            else -> playerPlusBleWrite?.writeTotalHole(
                it,
                1
            )
        }
    }

    delay(50)
    // Both writes are skipped unless device and gatt are present, and null centerDistance or units
    // default to 2 and 0.
    if (device != null && gatt != null) {
        playerPlusBleWrite?.writePlayerCenterDistanceOnly(
            gatt,
            device.centerDistance ?: 2
        )
        delay(40)
        playerPlusBleWrite?.writePlayerUnit(gatt, device.units ?: 0)
    }

    delay(40)
    when (deviceSlugOf(slug)) {
        DeviceSlug.player_p -> {
            writeAvgScore()
        }
        DeviceSlug.player_p2 -> {
            writeAvgScore2()
        }
        else -> {}
    }

    // The writing flags stay set through this final wait and are cleared only after it.
    delay(180)
    when (deviceSlugOf(slug)) {
        DeviceSlug.player_p -> {
            isDistanceWriting = false
            isHoleWriting = false
        }
        DeviceSlug.player_p2 -> {
            isDistanceWriting2 = false
            isHoleWriting2 = false
        }
        else -> {}
    }
}
