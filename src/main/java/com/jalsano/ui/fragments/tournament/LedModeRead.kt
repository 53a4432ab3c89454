package com.jalsano.ui.fragments.tournament

/**
 * Helpers for [TournamentDevicesFragment]:
 * low power/LED mode read triggers.
 */

internal fun TournamentDevicesFragment.readLedMode() {
    // Does nothing when no speaker GATT connection exists.
    mSpeakerBluetoothGatt?.let { gatt ->
        playerPlusBleWrite.readDeviceLEDMode(gatt)
    }
}
