/*
 * Waits two seconds, cancels any pending connect timeout job, then runs onBLEConnect.
 */
package com.jalsano.ui.fragments.main

import kotlinx.coroutines.delay

suspend fun DevicesFragment.onBleConnectDelayed() {
    delay(2000)
    connectTimeoutJob?.cancel()
    onBLEConnect()
}
