/*
 * Waits five seconds, then rebuilds the socket if it is still disconnected. connection is reset
 * either way.
 */
package com.jalsano.ui

import android.util.Log
import com.jalsano.data.GlobalParams
import com.jalsano.socket.SocketManager
import kotlinx.coroutines.delay

internal suspend fun reconnectSocket(activity: TournamentMapActivity) {
    delay(5000)
    Log.d("Reconnect", "Reconnect")
    if (!activity.isConnectedSocket) {
        SocketManager.initSocket(GlobalParams.courseDetailsModel.accessToken ?: "")
        // Observers are registered on the new socket before connect is called.
        activity.onAllSocketObserver()
        SocketManager.connect()
    }
    activity.connection = false
}
