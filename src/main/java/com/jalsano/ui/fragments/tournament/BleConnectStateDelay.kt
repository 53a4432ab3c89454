package com.jalsano.ui.fragments.tournament

import kotlinx.coroutines.delay

/**
 * Helpers for [TournamentDevicesFragment]:
 * BLE connect state handling.
 */

internal suspend fun TournamentDevicesFragment.delayBleConnectCallback() {
    // Waits two seconds before treating the device as connected.
    delay(2000)
    // Cancelled first so the pending timeout cannot fire after connecting.
    connectTimeoutJob?.cancel()
    onBLEConnect()
}
