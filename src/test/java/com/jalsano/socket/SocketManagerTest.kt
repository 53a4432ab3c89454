package com.jalsano.socket

import com.google.gson.JsonObject
import com.jalsano.apiService.awaitMain
import com.jalsano.apiService.startStandIns
import com.jalsano.apiService.stopAll
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** SocketManager against the socket.io stand-in on the API_HOST: a team event comes back as {teamId}continued. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SocketManagerTest {
    private val servers = startStandIns()

    @After
    fun stop() {
        // Closes the socket before the servers stop, which also covers a test that fails before
        // reaching its own socketClose.
        SocketManager.socketClose()
        servers.stopAll()
    }

    @Test
    fun teamEventIsRelayedAndAWrongTokenIsRefused() {
        val statuses = mutableListOf<SocketManager.SocketStatus>()
        SocketManager.initSocket("no-such-token")
        // The status callback may run off the test thread, so the list is only touched under its
        // lock.
        SocketManager.onConnectionStatusChange { synchronized(statuses) { statuses.add(it) } }
        SocketManager.connect()
        awaitMain { synchronized(statuses) { statuses.isNotEmpty() } }
        assertEquals(SocketManager.SocketStatus.Error, statuses.first())
        SocketManager.socketClose()

        var relayed: String? = null
        SocketManager.initSocket("token-alex")
        // The listeners are set before connect, so neither the Connected status nor the relayed
        // reply can arrive before they exist.
        SocketManager.onConnectionStatusChange { if (it == SocketManager.SocketStatus.Connected) {
            SocketManager.sendMessage("continue-round", JsonObject().apply { addProperty("team_id", "T7") })
        } }
        SocketManager.onMessageReceived("T7continued") { relayed = it }
        SocketManager.connect()
        awaitMain { relayed != null }
        assertTrue(relayed!!.contains("\"team_id\":\"T7\""))
    }
}
