/*
 * Disables the fragment's connect/disconnect button with a busy label while a Bluetooth connection
 * is connecting or disconnecting, then re-enables it labelled for connecting. Any other state
 * leaves the button untouched.
 */
package com.jalsano.ui.fragments.main

import android.bluetooth.BluetoothProfile
import com.jalsano.R
import com.jalsano.data.GlobalParams
import kotlinx.coroutines.delay

suspend fun DevicesFragment.connectionTimeout(state: Int) {
    when (state) {
        BluetoothProfile.STATE_CONNECTING -> {
            btnDisconnect.text = GlobalParams.languageModel?.connecting ?: getString(R.string.connecting)
            btnDisconnect.isClickable = false
            btnDisconnect.isEnabled = false
        }
        BluetoothProfile.STATE_DISCONNECTING -> {
            btnDisconnect.text = getString(R.string.disconnecting)
            btnDisconnect.isClickable = false
            btnDisconnect.isEnabled = false
        }
    }

    // Restore the button once the connection attempt has timed out
    delay(20000)

    // The same state is checked again after the wait, so the button is reset even if the
    // connection changed during those 20 seconds.
    when (state) {
        BluetoothProfile.STATE_CONNECTING -> {
            btnDisconnect.text = GlobalParams.languageModel?.connect ?: getString(R.string.connect)
            btnDisconnect.isClickable = true
            btnDisconnect.isEnabled = true
        }

        BluetoothProfile.STATE_DISCONNECTING -> {
            btnDisconnect.text = GlobalParams.languageModel?.connect ?: getString(R.string.connect)
            btnDisconnect.isClickable = true
            btnDisconnect.isEnabled = true
            // Runs only after the full wait. A cancelled coroutine never reaches it, because delay
            // stops on cancellation.
            onBLEDisconnect()

        }
    }
}
