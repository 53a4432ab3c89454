package com.jalsano.ui.fragments.tournament

/**
 * Helpers for [TournamentDevicesFragment]:
 * low power/LED mode read triggers.
 */

internal fun TournamentDevicesFragment.readLowPowerMode() {
    // Does nothing when no speaker GATT connection exists.
    mSpeakerBluetoothGatt?.let { gatt ->
        playerPlusBleWrite.readDeviceLowPowerMode(gatt)
    }
}
