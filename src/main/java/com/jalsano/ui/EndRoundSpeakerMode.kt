/*
 * Sends a device-mode change with value 1 to the connected speaker, and does nothing when no
 * speaker connection is held.
 */
package com.jalsano.ui

internal fun TournamentMapActivity.changeSpeakerDeviceModeOnEndRound() {
    mSpeakerBluetoothGatt?.let { gatt ->
        playerPlusBleWrite?.changeDeviceMode(
            gatt,
            1
        )
    }
}
