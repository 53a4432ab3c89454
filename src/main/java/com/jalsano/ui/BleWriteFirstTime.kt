/*
 * Runs the first-time BLE setup for a found device over one GATT connection, as a single
 * suspending pass. It first marks the matching player model as hole-writing and cancels that
 * model's pending jobs. It then sends mode, notification, hole-count, distance and unit writes
 * with short delays between them, writes the average score, and clears that model's writing flags.
 * When gatt is null, every GATT write is skipped, but the delays and flag changes still run.
 */
package com.jalsano.ui

import android.bluetooth.BluetoothGatt

import com.jalsano.data.DeviceDetailsModel
import com.jalsano.data.DeviceSlug
import com.jalsano.data.GlobalParams

import kotlinx.coroutines.delay

/** The DeviceSlug named by slug, or null for a null or unknown slug. */
internal fun deviceSlugOf(slug: String?): DeviceSlug? =
    DeviceSlug.values().firstOrNull { it.name == slug }

suspend fun CourseMapActivity.bleWriteFirstTimeAction(foundDevice: DeviceDetailsModel.Device?, gatt: BluetoothGatt?) {
    // A null or unknown slug maps to null, so else sees it as well as other
    // DeviceSlug constants.
    when (deviceSlugOf(foundDevice?.slug)) {
        // player_p uses the unsuffixed flags and jobs, and player_p2 uses the ones ending in 2.
        // Each flag set here stays true until the end of this function.
        DeviceSlug.player_p -> {
            isHoleWriting = true
            if (writeDistanceJob != null) {
                writeDistanceJob?.cancel()
            }
            if (holeWriteJob != null) {
                holeWriteJob?.cancel()
            }
        }

        DeviceSlug.player_p2 -> {
            isHoleWriting2 = true
            if (writeDistanceJob2 != null) {
                writeDistanceJob2?.cancel()
            }
            if (holeWriteJob2 != null) {
                holeWriteJob2?.cancel()
            }

            // The course name is only sent when a connection is available
            if (gatt != null) {
                // The course name goes out in two parts, s1 flagged true and s2 flagged false. A
                // null part is sent as an empty string.
                playerPlusBleWrite2?.setActionButtonNotification(gatt)
                delay(50)
                playerPlusBleWrite2?.writeCourseName(
                    gatt, Pair(
                        GlobalParams.courseDetailsModel.s1 ?: "", true
                    )
                )
                delay(100)
                playerPlusBleWrite2?.writeCourseName(
                    gatt, Pair(
                        GlobalParams.courseDetailsModel.s2 ?: "", false
                    )
                )
                delay(100)
            }
        }

        else -> {

        }
    }

    gatt?.let {
        // When golfMode is null, mode 2 is sent.
        playerPlusBleWrite?.changeDeviceMode(
            it,
            GlobalParams.courseDetailsModel.golfMode ?: 2
        )
    }
    delay(45)
    gatt?.let { playerPlusBleWrite?.setHoleNotificationOn(it) }
    delay(50)
    gatt?.let { playerPlusBleWrite?.setSinglePressNotification(it) }
    delay(50)
    gatt?.let { playerPlusBleWrite2?.setScoreSaveNotification(it) }
    delay(50)

    gatt?.let {
        // holeStart 0 with holeLast above 9 (for example 18) writes 1. holeStart 0 with holeLast
        // at most 9 writes 0. holeStart 9 with holeLast above 9 writes 2. Any other pair writes
        // nothing.
        when {
            ((holeLast > 9) && (holeStart == 0)) -> {
                playerPlusBleWrite?.writeTotalHole(it, 1)
            }

            ((holeLast < 10) && (holeStart == 0)) -> {

                playerPlusBleWrite?.writeTotalHole(it, 0)
            }

            ((holeStart == 9) && (holeLast > 9)) -> {

                playerPlusBleWrite?.writeTotalHole(it, 2)
            }
            else -> {}
        }
    }


    delay(50)
    // Both writes need a device and a connection. A null centerDistance is sent as 2, and null
    // units as 0.
    foundDevice?.let {
        gatt?.let { it1 ->
            playerPlusBleWrite?.writePlayerCenterDistanceOnly(
                it1,
                it.centerDistance ?: 2
            )
            delay(40)
            playerPlusBleWrite?.writePlayerUnit(
                it1,
                foundDevice.units ?: 0
            )
        }
    }
    delay(40)
    when (deviceSlugOf(foundDevice?.slug)) {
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
    // After a 180 ms pause, both writing flags of the matching model are cleared, including
    // isDistanceWriting, which this function never set.
    when (deviceSlugOf(foundDevice?.slug)) {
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
