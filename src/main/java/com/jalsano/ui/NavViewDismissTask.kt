/*
 * Ends the round from a confirm dialog. It closes the dialog, locks the pause button, sets the
 * ending flags and cancels pending write jobs. It then sends the speaker device mode on the IO
 * dispatcher and closes the socket and the activity.
 */
package com.jalsano.ui

import androidx.appcompat.app.AlertDialog
import com.jalsano.socket.SocketManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class NavViewDismissTask(private val alert: AlertDialog, private val activity: TournamentMapActivity) {
    suspend fun run() {
        alert.dismiss()
        activity.btnPauseRound.isClickable = false
        activity.btnPauseRound.isEnabled = false
        activity.isRoundEnding = true
        activity.isDestroyManually = true
        activity.isHoleWriting = true
        activity.writeDistanceJob?.cancel()
        activity.holeWriteJob?.cancel()
        CoroutineScope(Dispatchers.IO).launch {
            activity.mSpeakerBluetoothGatt?.let {
                activity.playerPlusBleWrite?.changeDeviceMode(it, 1)
            }
        }
        // Gives the launched mode write a 20 ms head start before the socket and activity close.
        delay(20)
        activity.offSocket()
        SocketManager.disconnect()
        activity.finish()
    }
}
