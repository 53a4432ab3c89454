/*
 * After a 7-second wait, and only if the socket is not yet connected, it starts the socket with
 * the course access token, registers the observers and connects. It clears the connection flag in
 * every case.
 */
package com.jalsano.ui

import com.jalsano.data.GlobalParams
import com.jalsano.socket.SocketManager
import kotlinx.coroutines.delay

internal suspend fun TournamentMapActivity.connectSocketAfterDelay() {
    delay(7000)
    if (!isConnectedSocket) {
        // A missing token is passed on as an empty string.
        SocketManager.initSocket(GlobalParams.courseDetailsModel.accessToken ?: "")
        onAllSocketObserver()
        SocketManager.connect()
    }
    connection = false
}
