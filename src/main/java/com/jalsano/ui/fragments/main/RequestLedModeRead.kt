/*
 * Asks playerPlusBleWrite to read the LED mode, but only when a GATT connection exists.
 */
package com.jalsano.ui.fragments.main

suspend fun DevicesFragment.requestLedModeRead() {
    mSpeakerBluetoothGatt?.let { gatt ->
        playerPlusBleWrite.readDeviceLEDMode(gatt)
    }
}
