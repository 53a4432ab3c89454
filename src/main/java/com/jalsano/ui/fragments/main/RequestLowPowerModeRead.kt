/*
 * Asks playerPlusBleWrite to read the low power mode, but only when a GATT connection exists.
 */
package com.jalsano.ui.fragments.main

suspend fun DevicesFragment.requestLowPowerModeRead() {
    mSpeakerBluetoothGatt?.let { gatt ->
        playerPlusBleWrite.readDeviceLowPowerMode(gatt)
    }
}
