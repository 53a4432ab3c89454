/*
 * Drives the connect button through a timed lock. It disables the button and shows a connecting or
 * disconnecting label, suspends for a fixed interval, then re-enables the button with the connect
 * label. The state passed in selects both halves. For a disconnect, the fragment's onBLEDisconnect
 * runs only after the restore, so disconnect handling happens when the wait ends.
 */
package com.jalsano.ui.fragments.tournament

import android.bluetooth.BluetoothProfile
import com.jalsano.R
import com.jalsano.data.GlobalParams
import kotlinx.coroutines.delay

/** Locks the connect button while connecting or disconnecting and restores it after ten seconds. */
internal class TournamentDevicesFragmentConnectionTimeoutJob(
    private val state: Int,
    private val fragment: TournamentDevicesFragment,
) {
    suspend fun run() {
        // Only the connecting and disconnecting states change the button. Any other state still
        // waits the full interval and then leaves the button untouched. The disconnecting label
        // reads only the string resource, with no language model override.
        when (state) {
            BluetoothProfile.STATE_CONNECTING -> {
                val connecting = GlobalParams.languageModel?.connecting ?: fragment.getString(R.string.connecting)
                fragment. btnDisconnect.text = connecting
                fragment. btnDisconnect.isClickable = false
                fragment. btnDisconnect.isEnabled = false
            }

            BluetoothProfile.STATE_DISCONNECTING -> {
                fragment. btnDisconnect.text = fragment.getString(R.string.disconnecting)
                fragment. btnDisconnect.isClickable = false
                fragment. btnDisconnect.isEnabled = false
            }
        }
        delay(10000)

        when (state) {
            BluetoothProfile.STATE_CONNECTING -> {
                val connect = GlobalParams.languageModel?.connect ?: fragment.getString(R.string.connect)
                fragment.  btnDisconnect.text = connect
                fragment.  btnDisconnect.isClickable = true
                fragment. btnDisconnect.isEnabled = true
            }

            BluetoothProfile.STATE_DISCONNECTING -> {
                val connect = GlobalParams.languageModel?.connect ?: fragment.getString(R.string.connect)
                fragment.  btnDisconnect.text = connect
                fragment.  btnDisconnect.isClickable = true
                fragment.  btnDisconnect.isEnabled = true
                fragment.  onBLEDisconnect()
            }
        }
    }
}
