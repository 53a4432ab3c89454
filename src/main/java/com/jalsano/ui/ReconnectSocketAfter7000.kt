/*
 * Waits seven seconds. If the socket is still not connected, it sets the socket up again with the
 * stored token, registers observers again and connects. It then clears the connection flag either
 * way.
 */
package com.jalsano.ui

import android.util.Log
import com.jalsano.data.GlobalParams
import com.jalsano.socket.SocketManager
import kotlinx.coroutines.delay

internal suspend fun CourseMapActivity.reconnectSocketAfter7000() {
    delay(7000)
    Log.d("Reconnect", "Reconnect")
    if (!isConnectedSocket) {
        SocketManager.initSocket(GlobalParams.courseDetailsModel.accessToken ?: "")
        onAllSocketObserver()
        SocketManager.connect()
    }
    connection = false
}
